/*
 * Lists the routes found between the chosen start and destination stations and opens a line-detail
 * screen for the tapped route. onCreate loads every route once through DBOps into mylist. onStart
 * rebuilds the visible list from it on each return, dropping routes that use any line in
 * Global.routesLinesExcl. A tap writes the chosen segment into Global fields before LineDetails
 * starts; that screen and this one share state only through Global. onStart also restores the
 * scroll position and refreshes the menu icons so they show which filters are active.
 */
package com.norlarix.madridmetro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RouteList extends AppCompatActivity {
	
	/**
	 * Built during field initialisation with this activity as its context; it is opened and closed
	 * around each query rather than held open.
	 */
	DBOps db = new DBOps(this);
	/**
	 * Kept so the click listener can reach the activity, since this inside the anonymous listener
	 * refers to the listener.
	 */
	private final Context myContext = this;
    int topScrollPos;
    Vibrator Vib;

    /**
     * Every route returned by the search; the filtered list is derived from it, so it is never
     * changed in place.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
    ArrayList<HashMap<String, String>> inplaceFilteredList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);
		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// if Global.sstn or Global.dstn are empty, call finish()
        if (Global.sstn.equals("") || Global.dstn.equals("")) {
        	Log.i(getClass().getSimpleName(), "Global.sstn/dstn are empty, closing RouteList activity to avoid crashes");
			finish();
			return;
        }
		
		// An SQLException is only printed, so the calls after it still run even if opening failed.
		try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
		db.createEmptyRoutetables();
		mylist = db.searchRoutes();
		db.close();
		
        if (Global.toggleToast.equals("ON")) {Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.RLShowingToast), Global.counter,Global.sname, Global.dname), Toast.LENGTH_LONG).show();}
        setTitle(String.format(getResources().getString(R.string.RLTitle),Global.sname, Global.dname));
        final ListView list = findViewById(R.id.listRoutes);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Saved before leaving so that onStart can put the list back at the same place
				// when LineDetails returns.
				topScrollPos = list.getFirstVisiblePosition(); 
				HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
            	
            	Global.line = map.get("6");//get text from 6 column
            	
            	// Row 0 is the header, and a row with an empty "6" value is skipped; only other
            	// rows open details.
            	if (position > 0 && !Global.line.equals("")) {//if not the header
            		if (Global.toggleVibration.equals("ON")) {Vib.vibrate(50);}
            		
    				String stnf = map.get("4");//get position from 4 column
    				String stnt = map.get("5");//get position from 5 column
    				
    				// Both positions must be numeric strings; anything else throws
    				// NumberFormatException here.
    				int stnfnr = Integer.parseInt(stnf);
    				int stntnr = Integer.parseInt(stnt);
    				// Orders the pair so stnrf is always the lower position. Example: from 7 to 3
    				// gives stnrf 3, stnrt 7 and DESC, while from 3 to 7 gives the same pair with
    				// ASC.
    				if (stntnr > stnfnr) {
    					Global.stnrf = stnf;
    					Global.stnrt = stnt;
    					Global.ascdesc = "ASC";
    				} else {
    					Global.stnrf = stnt;
    					Global.stnrt = stnf;
    					Global.ascdesc = "DESC";
    				}
    				Global.stnrfnam = map.get("2");
    				Global.stnrtnam = map.get("3");
    				try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
    				Global.lineDetailsCallingActivity = "RouteList";
    				// Reset to an empty list so db.lineDetails() starts fresh for this selection.
    				Global.stnlineslist = new ArrayList<>();
    				db.lineDetails();
    				db.close();
    				Intent intent = new Intent(myContext, LineDetails.class);
    				startActivity(intent);
            	}
            }
        });
	}
	
    @Override
    protected void onStart() {
	    super.onStart();
	    final ListView listView = findViewById(R.id.listRoutes);

        // exclude all the lines specified in the in-place filter
        if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
			// A new list is built on each onStart, so lines removed from the exclusions reappear.
			inplaceFilteredList = new ArrayList<>();
        	int listsize = mylist.size();
    		
    		for (int ii = 0; ii < listsize ; ii++) {
    			String contains = "";
    			HashMap<String, String> imap = mylist.get(ii);
    			String rL = imap.get("rL");
    			
	    		for (int j = 0; j < Global.routesLinesExcl.size(); j++) {
	    			String line = Global.routesLinesExcl.get(j);
	    			
	    			// only add this route to inplaceFilteredList if it doesn't contain any of the lines to be excluded
	    			if (rL != null) {
	    				// A route is dropped if its rL string contains any excluded entry as a
	    				// substring; routes with no rL value are always kept.
	    				if (rL.contains(line)) { contains = "X"; }
	    			}
	    		}
	    		if (!contains.equals("X")) {
	    			inplaceFilteredList.add(imap);
	    		}
    		}
        } else {
        	// Shares the same list object as mylist when no exclusions are set.
        	inplaceFilteredList = mylist;
        }
	    	    
		Global.SpAdapterCallingActivity = "RouteList";
	    // Map keys "1", "2" and "3" fill the line, from-name and to-name views of each row.
	    SpAdapter adapter = new SpAdapter(this, inplaceFilteredList, R.layout.listrows, new String[] { "1", "2", "3" }, new int[] {R.id.line, R.id.fnam, R.id.tnam });
	    listView.setAdapter(adapter);
	    listView.setSelection(topScrollPos);
        // Makes onPrepareOptionsMenu run again so the icons reflect filters changed in another
        // screen.
        invalidateOptionsMenu();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem filtermenuitem1 = menu.findItem(R.id.filterLin);//filter lines
		// The icon shows whether any exclusion list currently holds entries.
		if (Global.linesExcluded != null && Global.linesExcluded.size() > 0) {
        	filtermenuitem1.setIcon(R.drawable.geared);
        } else {
        	filtermenuitem1.setIcon(R.drawable.gear);
        }
	    MenuItem filtermenuitem2 = menu.findItem(R.id.filterRoutesLin);//filter route lines
	    if (Global.routesLinesExcl != null && Global.routesLinesExcl.size() > 0) {
	    	filtermenuitem2.setIcon(R.drawable.filtered);
	    } else {
	    	filtermenuitem2.setIcon(R.drawable.filter);
	    }

	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.filterLin://filter lines
			Global.FilterLineCallingActivity = "RouteList";
			Intent i = new Intent(this, FilterLines.class);
			startActivity(i);
            return true;
		case R.id.filterRoutesLin://filter route lines
			Global.FilterLineCallingActivity = "RouteList";
			Intent i2 = new Intent(this, InPlaceFilterLines.class);
			startActivity(i2);
            return true;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
            return super.onOptionsItemSelected(item);
        }
	}
	
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (db != null) {db.close();}
    }
}
