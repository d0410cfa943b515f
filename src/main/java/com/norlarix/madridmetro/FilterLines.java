package com.norlarix.madridmetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;

/**
 * A toggle per line of Global.lineinclusion. SpAdapter keeps Global.linesExcluded and the entries'
 * "changed" marks; the save button writes the changed entries to the database.
 */
public class FilterLines extends AppCompatActivity {

	DBOps db = new DBOps(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_lines);

		Global.SpAdapterCallingActivity = "FilterLines";
		// fnam holds the line code, which SpAdapter's toggle listener matches against "line".
		SpAdapter adapter = new SpAdapter(this, Global.lineinclusion, R.layout.listrows,
				new String[] {"linename", "line", "branch", "include"},
				new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});
		ListView list = findViewById(R.id.listFilterLines);
		list.setAdapter(adapter);
	}

	public void saveLines(View v) {
		try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
		db.updateLineInclusion();
		boolean routeList = Global.FilterLineCallingActivity.equals("RouteList");
		if (routeList) {
			// The stations' lines are read again without the excluded ones for the new route search.
			Global.spinner = "S";
			db.spinnerStationSelect();
			Global.spinner = "D";
			db.spinnerStationSelect();
		}
		db.close();

		// The calling screen starts again, so that its stations, badges and routes follow the change.
		Intent intent = new Intent(this, routeList ? RouteList.class : Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {db.close();}
	}
}
