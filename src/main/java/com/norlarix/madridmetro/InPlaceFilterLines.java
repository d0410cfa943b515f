/*
 * Builds one checkbox row per line that the found routes use and hands the rows to SpAdapter in
 * its in-place mode. Each row takes its display name from Global.lineinclusion and its on/off
 * state from Global.routesLinesExcl, so reopening the screen shows the earlier choices.
 */
package com.norlarix.madridmetro;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * A checkbox per line used by the found routes. SpAdapter keeps Global.routesLinesExcl, and
 * RouteList.onStart hides the routes that use an unchecked line.
 */
public class InPlaceFilterLines extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_place_filter_lines);

		// The shared list is emptied first, so rows from an earlier opening are not shown twice.
		Global.linefiltration.clear();
		for (String line : Global.routesLines) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("line", line);
			// The code is the fallback name when no inclusion entry matches. If several entries
			// match, the inner loop keeps the name of the last one.
			map.put("linename", line);
			for (HashMap<String, String> incl : Global.lineinclusion) {
				if (line.equals(incl.get("line"))) {
					map.put("linename", incl.get("linename"));
				}
			}
			// A line unchecked earlier stays unchecked, because routesLinesExcl outlives this
			// screen.
			map.put("include", Global.routesLinesExcl.contains(line) ? "OFF" : "ON");
			map.put("changed", "");
			Global.linefiltration.add(map);
		}

		Global.SpAdapterCallingActivity = "InPlaceFilterLines";
		SpAdapter adapter = new SpAdapter(this, Global.linefiltration, R.layout.listrows,
				new String[] {"linename", "line", "include"},
				new int[] {R.id.line, R.id.fnam, R.id.onofftext});
		ListView list = findViewById(R.id.listInPlaceFilterLines);
		list.setAdapter(adapter);
	}
}
