/*
 * Runs the main screen of a metro route planner. Two spinners, both backed by Global.stations,
 * pick a source and a destination station, and each pick shows that station's line badges and zone
 * under its spinner. State passes mostly through static fields on Global, which DBOps both reads
 * and fills; the database is opened before a query and closed right after. onCreate applies the
 * stored theme and language before inflating the layout, onStart restores the chosen stations, the
 * result limit and the ad, and onPause writes the choices back to preferences and the database.
 * Searches, line views, settings and web pages open other activities without Intent extras, so
 * those screens depend on the Global values set here.
 */
package com.norlarix.madridmetro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Main extends AppCompatActivity {
    /**
     * Installer package name taken in onStart, with "not found" used when the platform reports
     * none. It is therefore non-null once onStart has run, which the menu's contains() tests
     * depend on.
     */
    String installSource;
    String manufacturer;
    /**
     * Snapshot of the active network, read again before each action that needs a connection; null
     * means there is no connection.
     */
    NetworkInfo ni;
    ConnectivityManager cm;
    /**
     * Private preference file that keeps the theme, the first-run flag and the last source and
     * destination names across launches.
     */
    SharedPreferences defaultSettings;
    /**
     * Both spinners share spinneradapter, so a single getPosition lookup gives an index that is
     * valid for either spinner. The autocomplete box has its own adapter over the same
     * Global.stations list.
     */
    ArrayAdapter<String> spinneradapter;
    ArrayAdapter<String> autocompadapter;
    AutoCompleteTextView typeSearch;
    /**
     * Built at construction with this activity as its context. It is opened and closed around each
     * query instead of being held open between them.
     */
    DBOps db = new DBOps(this);
    ImageButton sourceButton;
    ImageButton destinationButton;
    Spinner sourspinner;
    Spinner destspinner;
    InputMethodManager imm;
    LocationManager locationManager;
    LocationListener locLis;
    Location lastKnownLocation;
    private AdView adView;
    int androidVers;
    ProgressBar pb;
    /**
     * typeSource or typeDestination sets one of these to "X" and the other to empty, which marks
     * the spinner that the next autocomplete pick will move. Both start empty.
     */
    String typeSour="",typeDest="";
    /**
     * Geo URI handed to stationMap, built by a long press on the source or destination button.
     */
    String mapS="";
    /**
     * Destination badge views, one for each line letter from a to p, plus the zone label. The
     * destination spinner's listener hides them all and then shows only those that match the
     * station's lines.
     */
    TextView da1,db1,dc1,dd1,de1,df1,dg1,dh1,di1,dj1,dk1,dl1,dm1,dn1,do1,dp1,dzone;
    /**
     * Source badge views, with the same layout and rules as the destination set.
     */
    TextView sa1,sb1,sc1,sd1,se1,sf1,sg1,sh1,si1,sj1,sk1,sl1,sm1,sn1,so1,sp1,szone;
    /**
     * Tooltip overlays pointing at the type, nearby, menu and filter controls. showTooltips
     * reveals one per start and dismissTooltips hides them all.
     */
    ImageView sourceButtontt,sourceTypett,destinationButtontt,destinationTypett,menutt,filtertt;
    Vibrator Vib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are read before setContentView because the theme chosen here has to be in
        // place before the first inflation.
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        // Because of NightMode Settings from Settings
        String theme = defaultSettings.getString("theme", "");

        // A missing or empty theme leaves the night mode unchanged. "light" and "dark" force a
        // mode, and any other stored value follows the system setting.
        if (theme != null && !theme.equals("")) {
            switch (theme) {
                case "light":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "dark":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }


        Vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Global.circlelines.add("f1");
        Global.circlelines.add("l1");

        // createDataBase has to run before openDataBase. Failures in either step are only printed,
        // and onCreate carries on.
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        // Global.langset is read right after this call, so the settings load must come before the
        // locale block.
        db.getUserSettings();

        // Change Language
        Locale locale = Locale.getDefault();
        // Example: "Default" keeps the device locale, "Español" gives es, "Català" gives ca, and
        // any other value, such as "Deutsch", drops to the else branch and gives English.
        if (!Global.langset.equals("Default")) {
            if (Global.langset.equals("Español")) {
                locale = new Locale("es");
            } else if (Global.langset.equals("Català")) {
                locale = new Locale("ca");
            } else {
                locale = new Locale("en");
            }
        }
        // The base context's resources are updated before setContentView so that the inflated
        // layout and later getString calls resolve in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        // Records the two-letter code that is now in effect, for example "es", for other screens
        // to read.
        Global.language = Locale.getDefault().getLanguage();

        setContentView(R.layout.main);

        // setColour looks up views, so it can only run after setContentView.
        setColour();

        // The line inclusion list is fetched only when it is null or empty, so a second onCreate
        // in the same process reuses the list already loaded.
        if (Global.lineinclusion == null || Global.lineinclusion.size() <= 0)
            db.fetchLineInclusion();

         // Clearing the caller marker means it no longer equals "MainSpinnerTouch", so the first
         // enhancedStationSearch afterwards clears and reloads Global.stnlineslist.
         Global.lineDetailsCallingActivity="";

         db.lineDetails();

        // The adapters wrap Global.stations as it stands after the database calls above. Both
        // spinners use spinneradapter, so their positions match.
        spinneradapter = new ArrayAdapter<>(this, R.layout.list_item, Global.stations);
        autocompadapter = new ArrayAdapter<>(this, R.layout.list_item, Global.stations);

        sourspinner = findViewById(R.id.sourceval);
        destspinner = findViewById(R.id.destinationval);
        typeSearch = findViewById(R.id.typeSearch);

        sourspinner.setAdapter(spinneradapter);
        destspinner.setAdapter(spinneradapter);

        sourceButtontt=findViewById(R.id.sourceButtontt);
        sourceTypett=findViewById(R.id.sourceTypett);
        destinationButtontt=findViewById(R.id.destinationButtontt);
        destinationTypett=findViewById(R.id.destinationTypett);
        menutt=findViewById(R.id.menutt);
        filtertt=findViewById(R.id.filtertt);

        // The stored name is used only when Global holds no real choice. A station already picked
        // earlier in this process takes priority over the saved one.
        if (Global.sname.equals("") || Global.sname.equals("select")) {
            String sname = defaultSettings.getString("sname", "");

            if (sname != null && !sname.equals(""))
                Global.sname = sname;
        }

        if (Global.dname.equals("") || Global.dname.equals("select")) {
            String dname = defaultSettings.getString("dname", "");

            if (dname != null && !dname.equals(""))
                Global.dname = dname;
        }

        typeSearch.setAdapter(autocompadapter);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The picked text comes from the adapter's own list, so getPosition finds it. Moving a
        // spinner triggers that spinner's selection listener, which loads the badges. If neither
        // marker is "X", the box closes without moving anything.
        typeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                String selAuto = typeSearch.getText().toString();
                int spinnerPosition = spinneradapter.getPosition(selAuto);
                if (typeSour.equals("X"))
                    sourspinner.setSelection(spinnerPosition);

                if (typeDest.equals("X"))
                    destspinner.setSelection(spinnerPosition);


                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
            }
        });

        // onCreate's database work ends here. The listeners below reopen the database for each of
        // their own queries.
        db.close();

        sa1 = findViewById(R.id.sa1);
        sb1 = findViewById(R.id.sb1);
        sc1 = findViewById(R.id.sc1);
        sd1 = findViewById(R.id.sd1);
        se1 = findViewById(R.id.se1);
        sf1 = findViewById(R.id.sf1);
        sg1 = findViewById(R.id.sg1);
        sh1 = findViewById(R.id.sh1);
        si1 = findViewById(R.id.si1);
        sj1 = findViewById(R.id.sj1);
        sk1 = findViewById(R.id.sk1);
        sl1 = findViewById(R.id.sl1);
        sm1 = findViewById(R.id.sm1);
        sn1 = findViewById(R.id.sn1);
        so1 = findViewById(R.id.so1);
        sp1 = findViewById(R.id.sp1);
        szone = findViewById(R.id.szone);

        da1 = findViewById(R.id.da1);
        db1 = findViewById(R.id.db1);
        dc1 = findViewById(R.id.dc1);
        dd1 = findViewById(R.id.dd1);
        de1 = findViewById(R.id.de1);
        df1 = findViewById(R.id.df1);
        dg1 = findViewById(R.id.dg1);
        dh1 = findViewById(R.id.dh1);
        di1 = findViewById(R.id.di1);
        dj1 = findViewById(R.id.dj1);
        dk1 = findViewById(R.id.dk1);
        dl1 = findViewById(R.id.dl1);
        dm1 = findViewById(R.id.dm1);
        dn1 = findViewById(R.id.dn1);
        do1 = findViewById(R.id.do1);
        dp1 = findViewById(R.id.dp1);
        dzone = findViewById(R.id.dzone);


        // Everything is hidden first so that badges from the previously selected station do not
        // stay visible. This also hides the autocomplete box and the keyboard.
        sourspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       final View view, int sspinnerpos, long id) {

                sa1.setVisibility(View.GONE);
                sb1.setVisibility(View.GONE);
                sc1.setVisibility(View.GONE);
                sd1.setVisibility(View.GONE);
                se1.setVisibility(View.GONE);
                sf1.setVisibility(View.GONE);
                sg1.setVisibility(View.GONE);
                sh1.setVisibility(View.GONE);
                si1.setVisibility(View.GONE);
                sj1.setVisibility(View.GONE);
                sk1.setVisibility(View.GONE);
                sl1.setVisibility(View.GONE);
                sm1.setVisibility(View.GONE);
                sn1.setVisibility(View.GONE);
                so1.setVisibility(View.GONE);
                sp1.setVisibility(View.GONE);
                szone.setVisibility(View.GONE);
                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);


                // The "select" entry means no choice. In that case nothing is loaded and every
                // badge stays hidden.
                String scheck = sourspinner.getSelectedItem().toString();

                if (!scheck.equals("select")) {
                    // Global.spinner, sname and sspinnerpos are set before the argument-less
                    // spinnerStationSelect call. The source results are then read from
                    // Global.sline and Global.szone after it.
                    Global.spinner = "S";
                    Global.sname = scheck;
                    Global.sspinnerpos = sspinnerpos;

                    try {
                        db.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }

                    db.spinnerStationSelect();

                    db.close();

                    // Entries of length zero are skipped, because substring(0, 1) on an empty
                    // string would throw.
                    if (Global.sline != null) {
                        int ssize = Global.sline.size();
                        for (int s = 0; s < ssize; s++) {

                            if (Global.sline.get(s).length() != 0) {
                                // The first letter of a line code picks the badge. Example: "c1"
                                // gives "c", so sc1 becomes visible with two spaces,
                                // shortnameMap.get("c") and two spaces. Two codes with the same
                                // letter simply rewrite the same badge.
                                String sl = Global.sline.get(s).substring(0, 1);

                                if (sl.equals("a")) {
                                    sa1.setVisibility(View.VISIBLE);
                                    sa1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("b")) {
                                    sb1.setVisibility(View.VISIBLE);
                                    sb1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("c")) {
                                    sc1.setVisibility(View.VISIBLE);
                                    sc1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("d")) {
                                    sd1.setVisibility(View.VISIBLE);
                                    sd1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("e")) {
                                    se1.setVisibility(View.VISIBLE);
                                    se1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("f")) {
                                    sf1.setVisibility(View.VISIBLE);
                                    sf1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("g")) {
                                    sg1.setVisibility(View.VISIBLE);
                                    sg1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("h")) {
                                    sh1.setVisibility(View.VISIBLE);
                                    sh1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                if (sl.equals("i")) {
                                    si1.setVisibility(View.VISIBLE);
                                    si1.setText("  " + Global.shortnameMap.get(sl) + "  ");
                                }
                                // Badges j to p are padded with one space on each side, while a to
                                // i use two.
                                if (sl.equals("j")) {
                                    sj1.setVisibility(View.VISIBLE);
                                    sj1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("k")) {
                                    sk1.setVisibility(View.VISIBLE);
                                    sk1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("l")) {
                                    sl1.setVisibility(View.VISIBLE);
                                    sl1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("m")) {
                                    sm1.setVisibility(View.VISIBLE);
                                    sm1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("n")) {
                                    sn1.setVisibility(View.VISIBLE);
                                    sn1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("o")) {
                                    so1.setVisibility(View.VISIBLE);
                                    so1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }
                                if (sl.equals("p")) {
                                    sp1.setVisibility(View.VISIBLE);
                                    sp1.setText(" " + Global.shortnameMap.get(sl) + " ");
                                }

                            }
                        }

                    }

                    // The zone label is shown only when the query left a non-empty zone.
                    if (!Global.szone.equals("")) {
                        szone.setVisibility(View.VISIBLE);
                        szone.setText("Zone " + Global.szone);
                    }

                    // Tooltips are cleared only after a real station has been chosen, not when
                    // "select" is picked.
                    dismissTooltips();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Mirrors the source listener, using "D", dname, dspinnerpos, Global.dline, Global.dzone
        // and the d-prefixed views.
        destspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       final View view, int dspinnerpos, long id) {


                da1.setVisibility(View.GONE);
                db1.setVisibility(View.GONE);
                dc1.setVisibility(View.GONE);
                dd1.setVisibility(View.GONE);
                de1.setVisibility(View.GONE);
                df1.setVisibility(View.GONE);
                dg1.setVisibility(View.GONE);
                dh1.setVisibility(View.GONE);
                di1.setVisibility(View.GONE);
                dj1.setVisibility(View.GONE);
                dk1.setVisibility(View.GONE);
                dl1.setVisibility(View.GONE);
                dm1.setVisibility(View.GONE);
                dn1.setVisibility(View.GONE);
                do1.setVisibility(View.GONE);
                dp1.setVisibility(View.GONE);
                dzone.setVisibility(View.GONE);
                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);

                String scheck = destspinner.getSelectedItem().toString();

                if (!scheck.equals("select")) {
                    Global.spinner = "D";
                    Global.dname = scheck;
                    Global.dspinnerpos = dspinnerpos;

                    try {
                        db.openDataBase();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }

                    db.spinnerStationSelect();

                    db.close();

                    if (Global.dline != null) {
                        int dsize = Global.dline.size();
                        for (int s = 0; s < dsize; s++) {

                            if (Global.dline.get(s).length() != 0) {
                                // Example: a destination line "p1" gives "p", so dp1 is shown with
                                // single-space padding.
                                String dl = Global.dline.get(s).substring(0, 1);

                                if (dl.equals("a")) {
                                    da1.setVisibility(View.VISIBLE);
                                    da1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("b")) {
                                    db1.setVisibility(View.VISIBLE);
                                    db1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("c")) {
                                    dc1.setVisibility(View.VISIBLE);
                                    dc1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("d")) {
                                    dd1.setVisibility(View.VISIBLE);
                                    dd1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("e")) {
                                    de1.setVisibility(View.VISIBLE);
                                    de1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("f")) {
                                    df1.setVisibility(View.VISIBLE);
                                    df1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("g")) {
                                    dg1.setVisibility(View.VISIBLE);
                                    dg1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("h")) {
                                    dh1.setVisibility(View.VISIBLE);
                                    dh1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("i")) {
                                    di1.setVisibility(View.VISIBLE);
                                    di1.setText("  " + Global.shortnameMap.get(dl) + "  ");
                                }
                                if (dl.equals("j")) {
                                    dj1.setVisibility(View.VISIBLE);
                                    dj1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("k")) {
                                    dk1.setVisibility(View.VISIBLE);
                                    dk1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("l")) {
                                    dl1.setVisibility(View.VISIBLE);
                                    dl1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("m")) {
                                    dm1.setVisibility(View.VISIBLE);
                                    dm1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("n")) {
                                    dn1.setVisibility(View.VISIBLE);
                                    dn1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("o")) {
                                    do1.setVisibility(View.VISIBLE);
                                    do1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }
                                if (dl.equals("p")) {
                                    dp1.setVisibility(View.VISIBLE);
                                    dp1.setText(" " + Global.shortnameMap.get(dl) + " ");
                                }

                            }
                        }

                    }


                    if (!Global.dzone.equals("")) {
                        dzone.setVisibility(View.VISIBLE);
                        dzone.setText("Zone " + Global.dzone);
                    }

                    dismissTooltips();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Request code 0 is not handled by any callback in this class. nearbyStation and onStart
        // each check the permission again before using location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locLis = new LocationListener() {
            // The fix itself is not stored: it is logged when Global.log is 1 and then the
            // listener unregisters itself. nearbyStation reads position only through
            // getLastKnownLocation.
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.


                if (Global.log == 1)
                    Log.i(getClass().getSimpleName(), "Inside onLocation Changed - New loc found");

                // Stop listening to the location updates after getting a value (once)
                locationManager.removeUpdates(this);
            }

            // The listener also unregisters when the network provider is switched off. onStart
            // registers it again on the next start if the provider is enabled.
            @Override
            public void onProviderDisabled(String provider) {
                locationManager.removeUpdates(this);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        //SourceButton Click
        sourceButton = findViewById(R.id.sourceButton);

        // A short tap sets the source to the station closest to the last known position.
        sourceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nearbySource();
            }
        });

        // A long press opens the source station on a map, but only if its coordinates are known.
        // Returning true consumes the press, so no click follows it.
        sourceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global.slat.equals("") && !Global.slon.equals("")) {
                    // Example: latitude "1.5" and longitude "2.5" give the URI "geo:1.5,2.5".
                    mapS = "geo:" + Global.slat + "," + Global.slon;
                    stationMap();
                }
                return true;
            }
        });

        destinationButton = findViewById(R.id.destinationButton);
        destinationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nearbyDestination();
            }
        });

        destinationButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global.dlat.equals("") && !Global.dlon.equals("")) {
                    mapS = "geo:" + Global.dlat + "," + Global.dlon;
                    stationMap();
                }
                return true;
            }

        });

        // The radio buttons reflect the stored sort choice. onRadioButtonClicked keeps the two
        // flags opposite to each other.
        RadioButton rb = findViewById(R.id.byStops);
        if (Global.sortByStops.equals("Y"))
            rb.setChecked(true);

        rb = findViewById(R.id.byChanges);
        if (Global.sortByChanges.equals("Y"))
            rb.setChecked(true);

        // In enhanced mode the touch listeners take the place of the spinner dropdown. Returning
        // true consumes every touch, so the spinner popup does not open, and only ACTION_DOWN
        // opens the line list, once per touch.
        if (Global.toggleEnhStationSearch.equals("E")) {
            sourspinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Global.spinner="S";
                        enhancedStationSearch();
                    }
                    return true;
                }
            });
            destspinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Global.spinner="D";
                        enhancedStationSearch();
                    }
                    return true;
                }
            });
        }

        // Starts the ads library with an empty completion callback. The ad request itself is built
        // in onStart.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    /**
     * Opens the line list so the user can pick a station for the side named by Global.spinner,
     * which the caller sets before calling this.
     */
    protected void enhancedStationSearch() {
        // The cached line list is kept only when the previous caller was this same search. Any
        // other caller, such as LineButton or onCreate, causes it to be cleared and reloaded.
        if (!Global.lineDetailsCallingActivity.equals("MainSpinnerTouch"))
            Global.stnlineslist.clear();

        Global.lineDetailsCallingActivity="MainSpinnerTouch";
        Global.ascdesc="ASC";

        // The list is reloaded only when empty, so repeated spinner touches reuse the data loaded
        // the first time.
        if (Global.stnlineslist.size() == 0) {
            try {
                db.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db.lineDetails();

            db.close();
        }

        Intent i = new Intent(this, LineDetails.class);
        startActivity(i);

    }

    /**
     * nearbyStation fills Global.nearbystation. An empty result means no station was found or
     * there was no position, and the code then does nothing more.
     */
    public void nearbySource() {
        nearbyStation();

        if (!Global.nearbystation.equals("")) {
            // getPosition returns -1 when the name is not in the list. The spinner is then left
            // alone, but the vibration and the toast still happen.
            int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
            if (spinnerPosition >= 0) {
                sourspinner.setSelection(spinnerPosition);
                Global.sspinnerpos = spinnerPosition;
            }

            if (Global.toggleVibration.equals("ON"))
                Vib.vibrate(50);

            // The resource string is a format pattern, and the station name fills its placeholder.
            Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbySource), Global.nearbystation), Toast.LENGTH_SHORT).show();
        }
    }

    public void nearbyDestination() {
        nearbyStation();

        if (!Global.nearbystation.equals("")) {
            int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
            if (spinnerPosition >= 0){
                destspinner.setSelection(spinnerPosition);
                Global.dspinnerpos=spinnerPosition;
            }

            if (Global.toggleVibration.equals("ON"))
                Vib.vibrate(50);

            Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbyDest), Global.nearbystation), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without the permission the lookup is skipped and lastKnownLocation keeps whatever an earlier
     * call stored. A SecurityException shows a toast and leaves the field unchanged.
     */
    public void nearbyStation() //Based on last known location
    {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Only the network provider's cached fix is read. It can be null when the provider
                // holds no fix yet, which leads to the toast in the else branch.
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.permitlocation), Toast.LENGTH_SHORT).show();
            }
        }

        if (lastKnownLocation != null) {
            // The coordinates are staged in Global before the argument-less searchStationNearby
            // call. The callers then read its answer from Global.nearbystation.
            Global.lastKnownLat = lastKnownLocation.getLatitude();
            Global.lastKnownLon = lastKnownLocation.getLongitude();

            try {
                db.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db.searchStationNearby();

            db.close();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.MainGeoNotAvailable), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both displayed names are read before anything changes. Example: source "A" and destination
     * "B" become sname "B" and dname "A". The spinners are then moved, and their listeners reload
     * the badges for the swapped stations.
     */
    public void swapButton(View v) {
        sourspinner = findViewById(R.id.sourceval);
        destspinner = findViewById(R.id.destinationval);

        String stemp = sourspinner.getSelectedItem().toString();
        Global.sname = destspinner.getSelectedItem().toString();
        Global.dname = stemp;

        int sspinnerPosition = spinneradapter.getPosition(Global.sname);
        if (sspinnerPosition >= 0) {
            sourspinner.setSelection(sspinnerPosition);
            Global.sspinnerpos = sspinnerPosition;
        }

        int dspinnerPosition = spinneradapter.getPosition(Global.dname);
        if (dspinnerPosition >= 0) {
            destspinner.setSelection(dspinnerPosition);
            Global.dspinnerpos = dspinnerPosition;
        }

    }

    /**
     * In enhanced mode this opens the line list for the source side. Otherwise it shows the
     * autocomplete box, marked for the source spinner, with its text cleared and a source hint.
     */
    public void typeSource(View v) {

        dismissTooltips();

        if (Global.toggleEnhStationSearch.equals("E")) {
            Global.spinner="S";
            enhancedStationSearch();
        } else {
            typeSour = "X";
            typeDest = "";
            typeSearch.setVisibility(View.VISIBLE);
            typeSearch.setText("");
            typeSearch.setHint(getResources().getString(R.string.MainTypeS));
            imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Destination version of typeSource, marking the destination spinner as the one the
     * autocomplete pick will move.
     */
    public void typeDestination(View v) {

        dismissTooltips();

        if (Global.toggleEnhStationSearch.equals("E")) {
            Global.spinner="D";
            enhancedStationSearch();
        } else {
            typeSour = "";
            typeDest = "X";
            typeSearch.setText("");
            typeSearch.setHint(getResources().getString(R.string.MainTypeD));
            typeSearch.setVisibility(View.VISIBLE);
            imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Checks that both sides hold a real station, maps the limit spinner label to Global.limit and
     * opens the route list.
     */
    public void searchButton(View v) {

        if (Global.toggleVibration.equals("ON"))
            Vib.vibrate(50);

        sourspinner = findViewById(R.id.sourceval);
        destspinner = findViewById(R.id.destinationval);

        String sstn = "";
        if (sourspinner != null)
            sstn = sourspinner.getSelectedItem().toString();

        String dstn = "";
        if (destspinner != null)
            dstn = destspinner.getSelectedItem().toString();

        // A search needs both Global.sstn and Global.dstn to be non-empty and neither spinner to
        // show "select". Otherwise only a toast appears.
        if (Global.sstn.equals("") || Global.dstn.equals("") || sstn.equals("select") || dstn.equals("select"))
            Toast.makeText(getBaseContext(), getResources().getString(R.string.MainSelStations), Toast.LENGTH_SHORT).show();
        else {
            // The progress bar stays visible until onStop hides it, which happens once the route
            // list covers this screen.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            Spinner limSpinner = findViewById(R.id.limitSpinner);
            String limSelect = limSpinner.getSelectedItem().toString();

            // "upto 10" gives 10, "upto 20" gives 20 and "all" gives 200. Any other label leaves
            // Global.limit unchanged. onStart maps these same three values back to spinner
            // positions 0 to 2.
            if (limSelect.equals("upto 10"))
                Global.limit = 10;
            if (limSelect.equals("upto 20"))
                Global.limit = 20;
            if (limSelect.equals("all"))
                Global.limit = 200;

            // RouteList gets no extras, so it relies on the Global values set by this screen.
            Intent i = new Intent(this, RouteList.class);
            startActivity(i);
        }
    }

    /**
     * The background colour follows the current minute, in fifteen four-minute buckets covering 0
     * to 59, so exactly one branch matches. Example: minute 22 falls in 20 to 23 and gives g1back.
     */
    private void setColour() {
        Calendar cal = Calendar.getInstance();

        int minute = cal.get(Calendar.MINUTE);

        RelativeLayout rl = findViewById(R.id.rl);
        ScrollView sv = findViewById(R.id.scrollView1);

        if (minute >= 0 && minute <= 3) {
            rl.setBackgroundColor(getResources().getColor(R.color.a1back));
            sv.setBackgroundColor(getResources().getColor(R.color.a1back));
        }

        if (minute >= 4 && minute <= 7) {
            rl.setBackgroundColor(getResources().getColor(R.color.b1back));
            sv.setBackgroundColor(getResources().getColor(R.color.b1back));
        }

        if (minute >= 8 && minute <= 11) {
            rl.setBackgroundColor(getResources().getColor(R.color.c1back));
            sv.setBackgroundColor(getResources().getColor(R.color.c1back));
        }

        if (minute >= 12 && minute <= 15) {
            rl.setBackgroundColor(getResources().getColor(R.color.d1back));
            sv.setBackgroundColor(getResources().getColor(R.color.d1back));
        }

        if (minute >= 16 && minute <= 19) {
            rl.setBackgroundColor(getResources().getColor(R.color.e1back));
            sv.setBackgroundColor(getResources().getColor(R.color.e1back));
        }

        if (minute >= 20 && minute <= 23) {
            rl.setBackgroundColor(getResources().getColor(R.color.g1back));
            sv.setBackgroundColor(getResources().getColor(R.color.g1back));
        }

        if (minute >= 24 && minute <= 27) {
            rl.setBackgroundColor(getResources().getColor(R.color.h1back));
            sv.setBackgroundColor(getResources().getColor(R.color.h1back));
        }

        if (minute >= 28 && minute <= 31) {
            rl.setBackgroundColor(getResources().getColor(R.color.i1back));
            sv.setBackgroundColor(getResources().getColor(R.color.i1back));
        }

        if (minute >= 32 && minute <= 35) {
            rl.setBackgroundColor(getResources().getColor(R.color.j1back));
            sv.setBackgroundColor(getResources().getColor(R.color.j1back));
        }

        if (minute >= 36 && minute <= 39) {
            rl.setBackgroundColor(getResources().getColor(R.color.k1back));
            sv.setBackgroundColor(getResources().getColor(R.color.k1back));
        }

        if (minute >= 40 && minute <= 43) {
            rl.setBackgroundColor(getResources().getColor(R.color.l1back));
            sv.setBackgroundColor(getResources().getColor(R.color.l1back));
        }

        if (minute >= 44 && minute <= 47) {
            rl.setBackgroundColor(getResources().getColor(R.color.m1back));
            sv.setBackgroundColor(getResources().getColor(R.color.m1back));
        }

        if (minute >= 48 && minute <= 51) {
            rl.setBackgroundColor(getResources().getColor(R.color.n1back));
            sv.setBackgroundColor(getResources().getColor(R.color.n1back));
        }

        if (minute >= 52 && minute <= 55) {
            rl.setBackgroundColor(getResources().getColor(R.color.o1back));
            sv.setBackgroundColor(getResources().getColor(R.color.o1back));
        }

        if (minute >= 56 && minute <= 59) {
            rl.setBackgroundColor(getResources().getColor(R.color.p1back));
            sv.setBackgroundColor(getResources().getColor(R.color.p1back));
        }

    }

    /**
     * Each line button stores its line code in Global.line and hands off to LineButton. The same
     * pattern repeats for lines a1 to p1.
     */
    public void a1Button(View v) {
        Global.line = "a1";
        LineButton(v);
    }

    public void b1Button(View v) {
        Global.line = "b1";
        LineButton(v);
    }

    public void c1Button(View v) {
        Global.line = "c1";
        LineButton(v);
    }

    public void d1Button(View v) {
        Global.line = "d1";
        LineButton(v);
    }

    public void e1Button(View v) {
        Global.line = "e1";
        LineButton(v);
    }

    public void f1Button(View v) {
        Global.line = "f1";
        LineButton(v);
    }

    public void g1Button(View v) {
        Global.line = "g1";
        LineButton(v);
    }

    public void h1Button(View v) {
        Global.line = "h1";
        LineButton(v);
    }

    public void i1Button(View v) {
        Global.line = "i1";
        LineButton(v);
    }

    public void j1Button(View v) {
        Global.line = "j1";
        LineButton(v);
    }

    public void k1Button(View v) {
        Global.line = "k1";
        LineButton(v);
    }

    public void l1Button(View v) {
        Global.line = "l1";
        LineButton(v);
    }

    public void m1Button(View v) {
        Global.line = "m1";
        LineButton(v);
    }

    public void n1Button(View v) {
        Global.line = "n1";
        LineButton(v);
    }

    public void o1Button(View v) {
        Global.line = "o1";
        LineButton(v);
    }

    public void p1Button(View v) {
        Global.line = "p1";
        LineButton(v);
    }

    /**
     * A fresh list and the caller marker "Main" make lineDetails load the stations of Global.line.
     * Because the marker is no longer "MainSpinnerTouch", the next enhanced search reloads its own
     * list.
     */
    public void LineButton(View v) {

        Global.stnlineslist=new ArrayList<String>();
        Global.lineDetailsCallingActivity = "Main";

        try {
            db.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        db.lineDetails();

        db.close();

        if (Global.toggleVibration.equals("ON"))
            Vib.vibrate(50);

        Intent i = new Intent(this, LineDetails.class);
        startActivity(i);
    }

    /**
     * The station coordinates are copied into the tmp fields and the service mode is set in
     * Global. The Service activity receives no extras, so those values are its only input from
     * here.
     */
    public void tflSmap(View v) {
        Global.tmpsx = Global.sx;
        Global.tmpsy = Global.sy;
        Global.tmpdx = Global.dx;
        Global.tmpdy = Global.dy;
        Global.webservice = "tflSmap";
        Intent i = new Intent(this, Service.class);
        startActivity(i);
    }


    /**
     * Runs on every return to this screen, not only after onCreate, so choices made on other
     * screens through Global are shown again here.
     */
    @Override
    public void onStart() {
        super.onStart();

        // getPosition returns -1 for names missing from the list. Such names leave the spinner and
        // the stored position unchanged.
        if (spinneradapter != null) {
            if (!Global.sname.equals("") && !Global.sname.equals("select")) {
                int schkpos = spinneradapter.getPosition(Global.sname);
                if (schkpos >= 0) {
                    sourspinner.setSelection(schkpos);
                    Global.sspinnerpos = schkpos;
                }
            }

            if (!Global.dname.equals("") && !Global.dname.equals("select")) {
                int dchkpos = spinneradapter.getPosition(Global.dname);

                if (dchkpos >= 0) {
                    destspinner.setSelection(dchkpos);
                    Global.dspinnerpos = dchkpos;
                }
            }
        }

        Spinner limSpinner = findViewById(R.id.limitSpinner);

        // Position 0 is 10, 1 is 20 and 2 is 200, matching the label mapping in searchButton. Any
        // other limit leaves the spinner where it is.
        if (Global.limit == 10)
            limSpinner.setSelection(0);

        if (Global.limit == 20)
            limSpinner.setSelection(1);

        if (Global.limit == 200)
            limSpinner.setSelection(2);


        // The about dialog keeps appearing on each start until OK is pressed. The terms button
        // opens the terms page but leaves the first-run flag set.
        if (defaultSettings.getBoolean("isFirstRun", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.aboutApp));
            builder.setMessage(R.string.appinfo);
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    defaultSettings.edit().putBoolean("isFirstRun", false).commit();
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.ServTitleTerms), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without an active network the terms button does nothing, and the dialog
                    // still closes.
                    ni = cm.getActiveNetworkInfo();
                    if (ni != null)
                        termsOfUsage();
                }
            });

            builder.show();
        }

        adView = this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();

        manufacturer = Build.MANUFACTURER;
        androidVers = Build.VERSION.SDK_INT;
        String packageName = getApplicationInfo().packageName;
        // The platform returns null for an app with no recorded installer, and that case is stored
        // as "not found".
        installSource = getPackageManager().getInstallerPackageName(packageName);
        if (installSource == null) {
            installSource = "not found";
        }

        // With no active network, location updates are not requested and the ad is hidden further
        // down.
        ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Register the listener with the Location Manager to receive location updates
                List<String> providerlist = locationManager.getAllProviders();
                // The provider is checked for existence before asking whether it is enabled. A
                // minimum time and distance of 0 ask for the first fix as soon as possible, and
                // the listener removes itself after that fix.
                if (providerlist.contains(LocationManager.NETWORK_PROVIDER)) {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        try {
                            // A SecurityException is ignored, so a revoked permission simply
                            // results in no location updates.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locLis);
                        } catch (SecurityException e) {
                        }
                    }
                }
            }

            // Below Gingerbread the ad view is hidden and no request is sent.
            if (androidVers < Build.VERSION_CODES.GINGERBREAD) {
                adView.setVisibility(View.GONE);
            } else {
                adView.loadAd(adRequest);

                adView.setVisibility(View.VISIBLE);

            }
        }
        if (ni == null) {
            adView.setVisibility(View.GONE);
        }

        // Shows at most one tooltip per start and moves the tooltip counter on.
        showTooltips();

        // The gear icon changes when any line is excluded, so the user can see that a filter is
        // active.
        ImageButton fil=findViewById(R.id.filter);
        if (Global.linesExcluded != null && Global.linesExcluded.size() > 0)
            fil .setImageResource(R.drawable.geared);
        else
            fil .setImageResource(R.drawable.gear);


    }

    protected void termsOfUsage() {
        Global.webservice = "terms";
        Intent i = new Intent(this, Service.class);
        startActivity(i);
    }


    @Override
    public void onStop() {
        super.onStop();
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        dismissTooltips();

        // A first fix that has not arrived yet is not waited for; the next onStart registers again.
        locationManager.removeUpdates(locLis);
    }

    @Override
    public void onResume() {
        // Resumes the ad only if onStart has already found the view.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, so it stops before the activity finishes pausing.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        // showTooltips stops incrementing once the counter reaches maxtips + 1. This bound still
        // allows that value, so the final counter is saved with the other user settings.
        if (Global.tooltip <= Global.maxtips + 1) {
            try {
                db.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db.saveUserSettings();

            db.close();
        }

        // Empty names and "select" are not written, so the last real station saved earlier
        // survives in the preferences.
        if (!Global.sname.equals("") && !Global.sname.equals("select"))
            defaultSettings.edit().putString("sname", Global.sname).commit();

        if (!Global.dname.equals("") && !Global.dname.equals("select"))
            defaultSettings.edit().putString("dname", Global.dname).commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the database if a query left it open, and releases the ad view.
        if (db != null) {
            db.close();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Any other item is passed to the superclass.
        switch (item.getItemId()) {

            case R.id.aboutApp:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.aboutApp));
                builder.setMessage(R.string.appinfo);
                builder.setIcon(R.mipmap.ic_launcher);

                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getResources().getString(R.string.ServTitleTerms), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ni = cm.getActiveNetworkInfo();
                        if (ni != null)
                            termsOfUsage();
                    }
                });

                builder.show();
                return true;

            case R.id.terms:
                ni = cm.getActiveNetworkInfo();
                if (ni != null)
                    termsOfUsage();
                return true;

            case R.id.settings:
                Global.webservice = "settings";
                Intent intent = new Intent(this, Service.class);
                startActivity(intent);
                return true;

            case R.id.shareApp:
                // Each contains() test replaces the link chosen before it, so the last matching
                // store marker in the installer name wins. An installer string that matches none
                // of them keeps the default store link.
                String linksh = "<https://play.google.com/store/apps/details?id=com.norlarix.madridmetro>";
                if (installSource.contains("amazon")) {
                    linksh = "<http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.madridmetro>";
                }
                if (installSource.contains("nokia") || installSource.contains("opera")) {
                    linksh = "<http://apps.opera.com/badge.php?a=c&v=dark_v2&did=YOUR_VENDOR_ID&pid=YOUR_APP_ID>";
                }
                if (installSource.contains("samsung")) {
                    linksh = "<http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.madridmetro>";
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText) + linksh);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            // Follows the same marker order as the share link, with the last match winning.
            case R.id.otherApps:
                String linkapps = "market://search?q=pub:ExamplePublisher";
                if (installSource.contains("amazon")) {
                    linkapps = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.madridmetro&showAll=1";
                }
                if (installSource.contains("nokia") || installSource.contains("opera")) {
                    linkapps = "http://apps.opera.com/en_gb/catalog.php?vendor_id=YOUR_VENDOR_ID";
                }
                if (installSource.contains("samsung")) {
                    linkapps = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID";
                }

                Intent viewIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(linkapps));
                startActivity(viewIntent);
                return true;

            // The subject prefix names the store from the installer marker. Only three markers are
            // tested here, so any other installer keeps the plain "Android" prefix.
            case R.id.contactDev:

                String subject = "Android - " + getResources().getString(R.string.app_name);

                if (installSource.contains("amazon")) {
                    subject = "Android Amazon - " + getResources().getString(R.string.app_name);
                }
                if (installSource.contains("nokia")) {
                    subject = "Android Nokia - " + getResources().getString(R.string.app_name);
                }
                if (installSource.contains("samsung")) {
                    subject = "Android Samsung - " + getResources().getString(R.string.app_name);
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@example.com"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // A chooser lets the user pick a mail app instead of relying on a default handler.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Whichever button is checked sets its flag to "Y" and the other to "N". A click on a button
     * that ends up unchecked changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.byStops:
                if (checked) {
                    Global.sortByStops = "Y";
                    Global.sortByChanges = "N";
                }
                break;
            case R.id.byChanges:
                if (checked) {
                    Global.sortByChanges = "Y";
                    Global.sortByStops = "N";
                }
                break;

        }
    }

    /**
     * Opens mapS in a map app, but only when a network is active.
     */
    public void stationMap() {

        ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            if (Global.toggleVibration.equals("ON"))
                Vib.vibrate(100);

            Intent mapintent = new Intent(Intent.ACTION_VIEW);
            mapintent.setData(Uri.parse(mapS));
            // resolveActivity returns null when no installed app handles geo URIs. The intent is
            // then not started, which avoids an ActivityNotFoundException, and no message is
            // shown.
            if (mapintent.resolveActivity(this.getPackageManager()) != null) {
                startActivity(mapintent);
            }

        } else {
            Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * The counter cycles through six overlays three times over values 1 to 18. Example: a value of
     * 8 shows sourceButtontt and raises the counter to 9. Values above 18, up to maxtips, show
     * nothing but still advance the counter.
     */
    public void showTooltips() {
        if (Global.tooltip <= Global.maxtips) {
            if (Global.tooltip == 1 || Global.tooltip == 7 || Global.tooltip == 13)
                sourceTypett.setVisibility(View.VISIBLE);
            if (Global.tooltip == 2 || Global.tooltip == 8 || Global.tooltip == 14)
                sourceButtontt.setVisibility(View.VISIBLE);
            if (Global.tooltip == 3 || Global.tooltip == 9 || Global.tooltip == 15)
                destinationTypett.setVisibility(View.VISIBLE);
            if (Global.tooltip == 4 || Global.tooltip == 10 || Global.tooltip == 16)
                destinationButtontt.setVisibility(View.VISIBLE);
            if (Global.tooltip == 5 || Global.tooltip == 11 || Global.tooltip == 17)
                menutt.setVisibility(View.VISIBLE);
            if (Global.tooltip == 6 || Global.tooltip == 12 || Global.tooltip == 18)
                filtertt.setVisibility(View.VISIBLE);

            Global.tooltip++;
        }

    }

    /**
     * Hides all six overlays, whichever one showTooltips revealed.
     */
    public void dismissTooltips() {

        sourceButtontt.setVisibility(View.GONE);
        sourceTypett.setVisibility(View.GONE);
        destinationButtontt.setVisibility(View.GONE);
        destinationTypett.setVisibility(View.GONE);
        menutt.setVisibility(View.GONE);
        filtertt.setVisibility(View.GONE);

    }

    /**
     * Marks this screen as the caller so FilterLines can tell where it was opened from, and then
     * opens it.
     */
    public void filterLines(View v){
        Global.FilterLineCallingActivity="Main";
        Intent i = new Intent(this, FilterLines.class);
        startActivity(i);
    }


}
