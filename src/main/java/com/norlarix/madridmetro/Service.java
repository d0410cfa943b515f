/*
 * Shows one of three panels, chosen in onStart by Global.webservice: a schematic map image, the
 * settings panel, or a terms page in a WebView. The theme is kept in SharedPreferences and applied
 * through AppCompatDelegate, followed by recreate(). The other settings are fetched through DBOps
 * in onCreate, changed in Global fields by the toggle handlers, and written back through DBOps in
 * onPause, but only in settings mode. A change of language or station-search mode sets
 * restartMain, and onStop then relaunches Main so the change takes effect.
 */
package com.norlarix.madridmetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Service extends AppCompatActivity {
	
	DBOps db = new DBOps(this);
	Spinner langSpinner;
	/**
	 * Either empty or "Y"; once set it stays "Y" for this instance, so each onStop after it
	 * relaunches Main.
	 */
	String restartMain = "";
    SharedPreferences defaultSettings;
    TextView themeLabel;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);

        // "theme" holds "light" or "dark", or is absent when the system setting is followed.
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        themeLabel = findViewById(R.id.themeLabel);

        // An absent key yields "", which takes the same default label path as an unrecognised
        // value.
        String theme = defaultSettings.getString("theme", "");
        if (theme != null && !theme.equals("")) {
            switch (theme) {
                case "dark":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                    break;
                case "light":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                    break;
                default:
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                    break;
            }
        } else {
            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
        }

		// Failures in either step are only printed, so the screen still builds with whatever
		// Global values already exist.
		try { db.createDataBase(); } catch (IOException e) { e.printStackTrace(); }
		try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
		db.getUserSettings();
		db.close();
				
        langSpinner = findViewById(R.id.langSpinner);
        
        // These indices assume the spinner's entries are in this order; if langset matches none,
        // the spinner keeps its initial selection.
        if (Global.langset.equals("Default")) {langSpinner.setSelection(0);}
        if (Global.langset.equals("English")) {langSpinner.setSelection(1);}
        if (Global.langset.equals("Español")) {langSpinner.setSelection(2);}
        if (Global.langset.equals("Català")) {langSpinner.setSelection(3);}
        
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	// Captured when the listener is created, so every comparison is against the language
        	// in use when the screen opened. The Spinner also reports its initial selection, which
        	// matches this value and so triggers nothing.
        	String langtemp = Global.langset;
        	
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Global.langset = langSpinner.getSelectedItem().toString();
				// On a real change, a toast confirms the new language, Global.tooltip is set to 1,
				// Global.linenames is replaced with an empty list, and Main is flagged for
				// restart.
				if (!langtemp.equals(Global.langset)) {
					Global.tooltip = 1;
					Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.langmess), Global.langset), Toast.LENGTH_SHORT).show();
					Global.linenames = new ArrayList<>();
					restartMain = "Y";
				}
				// else, same language: do nothing
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still shows the (empty) options menu.
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		WebView webView = findViewById(R.id.webview);
		WebView mapView = findViewById(R.id.mapview);
		RelativeLayout settingsView = findViewById(R.id.RLsettings);
		// A plain WebViewClient keeps pages loading inside this WebView instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		mapView.getSettings().setJavaScriptEnabled(true);
		if (Global.webservice.equals("tflSmap")) {
			setTitle(getResources().getString(R.string.tflSmap));
			
			int sx;
			int sy;
			int dx;
			int dy;
						
			// An empty coordinate counts as 0; a non-numeric one throws NumberFormatException.
			if (!Global.tmpsx.equals("")) {sx = Integer.parseInt(Global.tmpsx);} else {sx = 0;}
			if (!Global.tmpsy.equals("")) {sy = Integer.parseInt(Global.tmpsy);} else {sy = 0;}
			if (!Global.tmpdx.equals("")) {dx = Integer.parseInt(Global.tmpdx);} else {dx = 0;}
			if (!Global.tmpdy.equals("")) {dy = Integer.parseInt(Global.tmpdy);} else {dy = 0;}
			
			int startX = 0;
			int startY = 0;
			int initScale = 100;//percentage
			
			// The four conditions are mutually exclusive and cover every case, so exactly one runs
			// and picks the top-left of the box holding both points, less a 50-pixel margin.
			// Example: start (300,200), destination (100,400) matches the last case, giving startX
			// 50 and startY 150. A coordinate under 50 gives a negative offset.
			if (sx <= dx && sy <= dy) {startX = sx - 50; startY = sy - 50;}
			if (sx > dx && sy > dy) {startX = dx - 50; startY = dy - 50;}
			if (sx <= dx && sy > dy) {startX = sx - 50; startY = dy - 50;}
			if (sx > dx && sy <= dy) {startX = dx - 50; startY = sy - 50;}
			
			webView.setVisibility(View.GONE);
			settingsView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
            mapView.setInitialScale(initScale);
            mapView.getSettings().setUseWideViewPort(true);
            mapView.getSettings().setBuiltInZoomControls(true);
            // The schematic map shipped in assets; it is scrolled to the corner once loaded.
            final int scrollX = startX, scrollY = startY;
            mapView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.scrollTo(scrollX, scrollY);
                }
            });
            mapView.loadUrl("file:///android_asset/smap.png");
		}
		if (Global.webservice.equals("settings")) {
			setTitle(getResources().getString(R.string.ServTitleSettings));
			mapView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			settingsView.setVisibility(View.VISIBLE);
			
			ToggleButton vibrationToggle = findViewById(R.id.toggleVibration);
			ToggleButton toggleToast = findViewById(R.id.toggleToast);
			ToggleButton toggleStnSearch = findViewById(R.id.toggleStnSearch);
			
			// The toggles are synced from Global on every onStart, so they match values loaded or
			// changed elsewhere.
			if (Global.toggleVibration.equals("ON")) {vibrationToggle.setChecked(true);} else {vibrationToggle.setChecked(false);}
			if (Global.toggleToast.equals("ON")) {toggleToast.setChecked(true);} else {toggleToast.setChecked(false);}
			if (Global.toggleEnhStationSearch.equals("E")) {toggleStnSearch.setChecked(true);} else {toggleStnSearch.setChecked(false);}
		}
		if (Global.webservice.equals("terms")) {
			setTitle(getResources().getString(R.string.ServTitleTerms));
			webView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			settingsView.setVisibility(View.GONE);
			webView.loadUrl("https://terms.example/eula");
		}
	}

    public void changeTheme(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.changeTheme));
        // The item order fixes the index that which receives: 0 light, 1 dark, 2 follow system.
        builder.setItems(new CharSequence[]
                        {getResources().getString(R.string.themeLight), getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)},
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            defaultSettings.edit().putString("theme", "light").apply();
                            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            // recreate() rebuilds the activity so the new night mode applies;
                            // onCreate then sets the label again from the stored preference.
                            recreate();
                            break;
                        case 1:
                            defaultSettings.edit().putString("theme", "dark").apply();
                            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            recreate();
                            break;
                        case 2:
                            //default to MODE_NIGHT_FOLLOW_SYSTEM
                            defaultSettings.edit().remove("theme").apply();
                            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                            recreate();
                            break;
                        default:
                            break;
                    }
                }
            }
        );
        builder.show();
    }
	
	/**
	 * Stores "ON" or "OFF", the exact strings RouteList compares against before vibrating.
	 */
	public void toggleVibration(View v) {
		if (((ToggleButton) v).isChecked()) {
			Global.toggleVibration = "ON";
		} else {
			Global.toggleVibration = "OFF";
		}
	}
	
	public void toggleToast(View v) {
		if (((ToggleButton) v).isChecked()) {
			Global.toggleToast = "ON";
		} else {
			Global.toggleToast = "OFF";
		}
	}
	
	/**
	 * Stores "E" when checked and "S" otherwise, and flags Main for restart, as the station-search
	 * mode changed.
	 */
	public void toggleStnSearch(View v) {
		if (((ToggleButton) v).isChecked()) {
			Global.toggleEnhStationSearch = "E";
		} else {
			Global.toggleEnhStationSearch = "S";
		}
		restartMain = "Y";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the settings panel changes these values, so the map and terms screens skip the
		// write.
		if (Global.webservice.equals("settings")) {
			try { db.openDataBase(); } catch (SQLException e) { e.printStackTrace(); }
			db.saveUserSettings();
			db.close();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish() ends this screen directly, and onStop then still performs any pending Main
			// restart.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (restartMain.equals("Y")) {
			//restart Main so that the changed language or station search setting takes effect
			Intent tmpintent = new Intent(getApplicationContext(), Main.class);
			// CLEAR_TOP brings back an existing Main by clearing the activities above it in the
			// task, rather than adding another Main on top.
			tmpintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tmpintent);
		}
    }
}
