/*
 * Lists the lines that serve the station in Global.stationMap, with buttons that open the station
 * on a map. Each time the screen starts, it builds a heading row and then one row per line for
 * which stationMap has a non-empty value under the lowercased line code, adding a via note from
 * Global.vialist. Line names come from Global.linenames, or are read from the database once and
 * cached there. Rows are drawn by SpAdapter, and stnMap and googMap read coordinates from the same
 * station map.
 */
package com.norlarix.madridmetro;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StationDetails extends AppCompatActivity {

	DBOps db = new DBOps(StationDetails.this);
	Vibrator Vib;
	ConnectivityManager cm;
	NetworkInfo ni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_details);

		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// With no selected station there is nothing to show, so the screen closes before the
		// lookups below.
		if (Global.stationMap == null) {
			finish();
			return;
		}
		setTitle(String.format(getResources().getString(R.string.SDTitle),Global.station));

		ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();

		if (Global.linenames != null && Global.linenames.size()>0) {
			linenames = Global.linenames;
		} else {
			// An SQLException from opening is only printed, and fetchLines is still called. A null
			// result is not cached, so the next start tries the database again.
			try {
				db.openDataBase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			linenames = db.fetchLines();
			db.close();
			if (linenames != null) {
				Global.linenames = linenames;
			}
		}

		String stn = "";
		String lin = "";

		Map<String, String> lie = new HashMap<String, String>();
		Map<String, String> vie = new HashMap<String, String>();

		ArrayList<HashMap<String, String>> lil = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> lid = new HashMap<String, String>();
		// The heading row fills only key 1; SpAdapter draws position 0 on this screen as a medium
		// heading in the original text colour.
		lid.put("1", String.format(getResources().getString(R.string.SDLines),Global.station));
		lil.add(lid);
		
		if (linenames != null) {
			int nol = linenames.size();
			for (int i = 0; i < nol; i++) {
				lie = linenames.get(i);
				lin = lie.get("lincode");
				String linenam = lie.get("name");
				String tmplin = lin.toLowerCase(Locale.UK);
				// Global.vialist must be set before this screen starts. Each via line is cut to
				// its first character and compared case-sensitively with the lowercased code, so
				// via line "a7" matches code "a". The first entry for this station and line wins.
				Integer noofvia = Global.vialist.size();
				String via = "";
				Integer j = 0;
				while (j < noofvia) {
					vie = Global.vialist.get(j);
					stn = vie.get("stn");
					String tmplin2 = vie.get("line");
					if (tmplin2.length() > 1)
						tmplin2 = tmplin2.substring(0, 1);
					if (stn.equals(Global.stationMap.get("stn"))
							&& tmplin2.equals(tmplin)) {
						via = "via " + vie.get("vianame");
						break;
					}
					j = j + 1;
				}

				// A non-empty value under the lowercased line code means the station is on that
				// line.
				String sta = Global.stationMap.get(tmplin);

				if (sta != null && !sta.equals("")) {
					lid = new HashMap<String, String>();
					lid.put("1", linenam);
					lid.put("2", via);
					// The empty third column makes SpAdapter draw the line cell in medium white
					// text.
					lid.put("3", "");
					lil.add(lid);
				}
			}
		}
		ListView lv2 = findViewById(R.id.listStationDetails);

		// This must be set before the adapter draws rows, because SpAdapter reads it on every
		// getView.
		Global.SpAdapterCallingActivity = "StationDetails";
		SpAdapter adapter2 = new SpAdapter(this, lil, R.layout.liststndet, new String[] {
				"1", "2", "3" }, new int[] { R.id.line, R.id.fnam, R.id.tnam });
		lv2.setAdapter(adapter2);

		if ((Global.stationMap.get("live")).equals("N")) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.underconsS), Toast.LENGTH_SHORT).show();
		}
	}

	public void stnMap(View v) {

		// The station point is copied into both the tmpsx/tmpsy and tmpdx/tmpdy slots, and Service
		// opens only when both coordinates are present.
		Global.tmpsx = Global.stationMap.get("xcoord");
		Global.tmpdx = Global.tmpsx;
		Global.tmpsy = Global.stationMap.get("ycoord");
		Global.tmpdy = Global.tmpsy;

		if (Global.tmpsx == null || Global.tmpsy == null) {
			return;
		}

		Global.webservice = "tflSmap";
		Intent myIntent = new Intent(StationDetails.this, Service.class);
		startActivity(myIntent);
	}

	public void googMap(View v) {

		String lat = Global.stationMap.get("lat");
		String longitude = Global.stationMap.get("lon");
		if (lat == null || longitude == null) {
			return;
		}

		// This builds a URI such as geo:1.5,2.5. The intent is sent only when a network is
		// reported and an installed app resolves it, so a missing handler raises no error.
		String uri = "geo:" + lat + "," + longitude;

		ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			// Vibrates for 100 ms only when the vibration setting is ON.
			if (Global.toggleVibration.equals("ON")) {
	            Vib.vibrate(100);
	          }
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} else {
			Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown",Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
