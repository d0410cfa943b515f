/*
 * Shows the station rows in Global.stnlineslist, with a search box that narrows them by name. It
 * titles the screen after the caller named in Global.lineDetailsCallingActivity. A tap either
 * writes the picked name to the source or destination side and closes, or hands the station to
 * StationDetails through Global.
 */
package com.norlarix.madridmetro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Lists Global.stnlineslist, which DBOps.lineDetails filled before this screen starts: a line's
 * stations (Main), a route leg's stations (RouteList) or the station picker (MainSpinnerTouch).
 */
public class LineDetails extends AppCompatActivity {

	/**
	 * Kept as a field so the text watcher and the click listener work on the same adapter and its
	 * filtered rows.
	 */
	SpLineAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_details);

		if (Global.lineDetailsCallingActivity.equals("Main")) {
			setTitle(Global.linenam);
		}
		if (Global.lineDetailsCallingActivity.equals("RouteList")) {
			// RLTitle is filled with the names of the leg's two end stations.
			setTitle(String.format(getResources().getString(R.string.RLTitle), Global.stnrfnam, Global.stnrtnam));
		}
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			// Global.spinner tells which side is being picked, so the title asks for the
			// destination or for the source.
			setTitle(getResources().getString(Global.spinner.equals("D") ? R.string.MainTypeD : R.string.MainTypeS));
		}

		adapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd, new String[] {"name"}, new int[] {R.id.nam});
		ListView list = findViewById(R.id.listLineDetails);
		list.setAdapter(adapter);

		EditText searchStation = findViewById(R.id.searchStation);
		searchStation.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a new filter. Android's Filter runs it off the UI thread
				// and publishes the matching rows afterwards.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter, not from Global.stnlineslist, because after
				// filtering the positions count only the rows shown.
				HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(position);
				// The header row and the closing empty row carry no station.
				if (map.get("stn") == null) {
					return;
				}
				if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
					// Main.onStart selects the chosen name on that side.
					if (Global.spinner.equals("S")) {
						Global.sname = map.get("name");
					}
					if (Global.spinner.equals("D")) {
						Global.dname = map.get("name");
					}
					// Closing returns to the screen that opened the picker. No other state is
					// touched.
					finish();
				} else {
					// StationDetails reads the whole row map and the name from these shared
					// fields, so both are set before it starts.
					Global.stationMap = map;
					Global.station = map.get("name");
					Intent intent = new Intent(LineDetails.this, StationDetails.class);
					startActivity(intent);
				}
			}
		});
	}
}
