/*
 * Drives the app's user-facing jobs end to end under Robolectric, starting from Main and following
 * each intent a screen starts with the next helper, so screens open in the order the user reaches
 * them. Assertions read what the screens show: spinner selections, badge visibility, the row maps
 * behind lists, toasts, dialogs and the last started intent. Global's static fields carry state
 * between screens, and MetroTestBase resets them before every test, so tests that imitate a new
 * process clear or set those fields by hand before starting Main again; anything then restored
 * must come from saved preferences. Lifecycle steps go through ActivityController, and the main
 * looper is idled after each action so posted work lands before the checks.
 */
package com.norlarix.madridmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** One test for each job in shared/JOBS.md, started from Main as the user starts it. */
public class JobsTest extends MetroTestBase {

    /**
     * Fifteen background colours, one per four-minute slot of the hour: the index is minute / 4,
     * so minute 0 to 3 gives index 0 and minute 59 gives 59 / 4 = 14, the last entry.
     */
    private static final int[] MINUTE_COLOURS = {R.color.a1back, R.color.b1back, R.color.c1back, R.color.d1back,
            R.color.e1back, R.color.g1back, R.color.h1back, R.color.i1back, R.color.j1back, R.color.k1back,
            R.color.l1back, R.color.m1back, R.color.n1back, R.color.o1back, R.color.p1back};

    /**
     * getSelectedItem is null when nothing is selected, so this throws on an empty spinner rather
     * than returning a value.
     */
    private static String selected(Main main, int spinnerId) {
        return ((Spinner) main.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /**
     * Throws if the activity has no view with this id, which makes a wrong id fail loudly rather
     * than pass.
     */
    private static int visibility(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Registers an activity for an ACTION_VIEW intent on exactly this URI with the shadow package
     * manager, so a query for a handler of that map link finds one; a different URI string does
     * not match.
     */
    private static void allowMaps(String uri) {
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), maps);
    }

    private static String leg(HashMap<String, String> row) {
        return "[" + row.get("1") + ", " + row.get("2") + ", " + row.get("3") + ", " + row.get("4") + ", " + row.get("5") + "]";
    }

    /**
     * Leaves the RouteList intent unstarted, so callers either pass main to next or build
     * RouteList from the intent themselves to keep its controller.
     */
    private static Main searchFrom(String source, String destination) {
        Main main = startMain();
        pick(main, R.id.sourceval, source);
        pick(main, R.id.destinationval, destination);
        clickText(main, "Search routes");
        return main;
    }

    @Test
    public void start() {
        // The minute is read before and after setup because the colour may come from either side
        // of a minute change during startup.
        int before = Calendar.getInstance().get(Calendar.MINUTE);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        Main main = controller.get();
        int after = Calendar.getInstance().get(Calendar.MINUTE);

        assertTrue(app().getDatabasePath("madrid1").exists());
        Spinner source = main.findViewById(R.id.sourceval);
        // The spinner count equals Global.stations.size(), so the "select" entry is itself the
        // first element of that list; pick and the row indexes in other tests rely on this.
        assertEquals("select", source.getSelectedItem());
        assertEquals(Global.stations.size(), source.getCount());
        assertTrue(Global.stations.contains("Sol"));
        assertFalse(Global.stations.contains("Comillas"));
        assertFalse(Global.stations.contains("Noviciado"));
        // The background must be a ColorDrawable, or the cast throws before the colour check.
        int colour = ((ColorDrawable) main.findViewById(R.id.rl).getBackground()).getColor();
        assertTrue(colour == main.getResources().getColor(MINUTE_COLOURS[before / 4])
                || colour == main.getResources().getColor(MINUTE_COLOURS[after / 4]));
        assertEquals(View.VISIBLE, visibility(main, R.id.sourceTypett));
        assertEquals(View.VISIBLE, visibility(main, R.id.adView));

        // On a first run Main opens the About dialog; its negative button closes it so the picks
        // below reach the spinners.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pick(main, R.id.sourceval, "Sol");
        pick(main, R.id.destinationval, "Retiro");
        controller.pause().stop().destroy();

        // The next start, in a new process: no About dialog, the next hint, the last stations.
        ShadowAlertDialog.reset();
        // Clearing the station names and setting the hint counter back to 1 imitates the statics
        // of a new process, so the stations restored below can only come from what the first run
        // saved, and Main moves the counter on to 3.
        Global.sname = "";
        Global.dname = "";
        Global.tooltip = 1;
        Main again = startMain();
        // No About dialog on a second start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, Global.tooltip);
        assertEquals("Sol", selected(again, R.id.sourceval));
        assertEquals("Retiro", selected(again, R.id.destinationval));
    }

    @Test
    public void pickStations() {
        Main main = startMain();
        pick(main, R.id.sourceval, "Sol");
        // The badge for a line that serves the station shows padded text, while badges of lines
        // that do not serve it are GONE.
        assertEquals("  1  ", text(main, R.id.sa1));
        assertEquals(View.VISIBLE, visibility(main, R.id.sb1));
        assertEquals(View.VISIBLE, visibility(main, R.id.sc1));
        assertEquals(View.GONE, visibility(main, R.id.sd1));
        assertEquals("Zone A", text(main, R.id.szone));

        // Excluding line b1 before picking hides db1 although sb1 showed above for the same
        // station, so badges follow linesExcluded as it stands at pick time.
        Global.linesExcluded.add("b1");
        pick(main, R.id.destinationval, "Sol");
        assertEquals(View.VISIBLE, visibility(main, R.id.da1));
        assertEquals(View.GONE, visibility(main, R.id.db1));
    }

    @Test
    public void typedSearch() {
        Main main = startMain();
        // Searching only inside the destination row matters because find returns the first
        // matching view depth first, and the source row also has a "Type" button.
        clickText(main.findViewById(R.id.destinationRow), "Type");
        AutoCompleteTextView typeSearch = main.findViewById(R.id.typeSearch);
        assertEquals(View.VISIBLE, typeSearch.getVisibility());
        assertEquals("Type the destination station", typeSearch.getHint().toString());

        typeSearch.setText("Retiro");
        // The item listener is called directly with position 0 and null views, since no dropdown
        // is shown here; the result must therefore follow the typed text, not the adapter
        // position.
        typeSearch.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals("Retiro", selected(main, R.id.destinationval));
        // Only the destination changes; the source keeps its "select" entry.
        assertEquals("select", selected(main, R.id.sourceval));
        assertEquals(View.GONE, typeSearch.getVisibility());
    }

    @Test
    public void enhancedSearch() {
        // "E" turns on the enhanced station search, which opens a LineDetails list instead of the
        // spinner's own dropdown.
        Global.toggleEnhStationSearch = "E";
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        Main main = controller.get();
        // A touch down on the spinner, not a click, is what opens the search screen.
        main.findViewById(R.id.sourceval).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LineDetails details = next(main, LineDetails.class);
        assertEquals("Type the source station", details.getTitle().toString());
        // The search list has no "select" row, so Sol's row index is its station index minus one.
        HashMap<String, String> sol = rows(details, R.id.listLineDetails).get(Global.stations.indexOf("Sol") - 1);
        assertEquals("Sol", sol.get("name"));
        assertEquals("  2  ", sol.get("b"));

        // Tapping a row finishes LineDetails; Main applies the choice only when it comes back to
        // the front, which is why the controller is cycled through restart and resume next.
        tapRow(details, R.id.listLineDetails, "name", "Sol");
        assertTrue(details.isFinishing());
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Sol", selected(main, R.id.sourceval));
        assertEquals(View.VISIBLE, visibility(main, R.id.sa1));

        clickText(main.findViewById(R.id.destinationRow), "Type");
        details = next(main, LineDetails.class);
        tapRow(details, R.id.listLineDetails, "name", "Retiro");
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Retiro", selected(main, R.id.destinationval));
        // Choosing the destination this way leaves the source already picked.
        assertEquals("Sol", selected(main, R.id.sourceval));
    }

    @Test
    public void swap() {
        Main main = startMain();
        pick(main, R.id.sourceval, "Sol");
        pick(main, R.id.destinationval, "Getafe Central");
        // Swap exchanges the stations and redraws both badge rows and the source zone for the new
        // source.
        main.findViewById(R.id.swap).performClick();
        idle();
        assertEquals("Getafe Central", selected(main, R.id.sourceval));
        assertEquals("Sol", selected(main, R.id.destinationval));
        assertEquals(View.VISIBLE, visibility(main, R.id.sl1));
        assertEquals(View.GONE, visibility(main, R.id.sa1));
        assertEquals(View.VISIBLE, visibility(main, R.id.da1));
        assertEquals("Zone B1", text(main, R.id.szone));
    }

    @Test
    public void nearestStation() {
        Main main = startMain();
        // A last known network fix that the app resolves to Retiro as the nearest station.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.4215);
        here.setLongitude(-3.6849);
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        main.findViewById(R.id.destinationButton).performClick();
        idle();
        assertEquals("Retiro", selected(main, R.id.destinationval));
        assertEquals("Nearest station set as destination: Retiro", ShadowToast.getTextOfLatestToast());

        // A long click opens a geo link built from the station's stored coordinates, not from the
        // fix, so the handler is registered for that URI first.
        allowMaps("geo:40.4212,-3.6852");
        main.findViewById(R.id.destinationButton).performLongClick();
        assertEquals("geo:40.4212,-3.6852", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void routeSearch() {
        Main main = startMain();
        pick(main, R.id.sourceval, "Retiro");
        pick(main, R.id.destinationval, "Estadio Metropolitano");
        ((Spinner) main.findViewById(R.id.limitSpinner)).setSelection(0);
        clickText(main, "Search routes");
        RouteList routes = next(main, RouteList.class);

        assertEquals("Retiro to Estadio Metropolitano", routes.getTitle().toString());
        assertEquals("Showing 10 routes from Retiro to Estadio Metropolitano", ShadowToast.getTextOfLatestToast());
        List<HashMap<String, String>> rows = rows(routes, R.id.listRoutes);
        // Row 0 is the column header, row 1 names the route, the legs follow, and a summary row
        // ends each route with its changes and stops.
        assertEquals("Line", rows.get(0).get("1"));
        assertEquals("Route 1", rows.get(1).get("2"));
        // Fewest stops first: Retiro (2: 10) to Ventas (6), Line 5 (10 to 7), Line 7 (14 to 8).
        assertEquals("[Line 2, Retiro, Ventas, 10, 6]", leg(rows.get(2)));
        assertEquals("[Line 5, Ventas, Pueblo Nuevo, 10, 7]", leg(rows.get(3)));
        assertEquals("[Line 7, Pueblo Nuevo, Estadio Metropolitano, 14, 8]", leg(rows.get(4)));
        assertEquals("Changes: 2", rows.get(5).get("2"));
        assertEquals("Stops: 13", rows.get(5).get("3"));
        // Walks every summary row: the stop counts must never drop from one route to the next, and
        // there must be exactly ten; substring(7) cuts off the seven characters of "Stops: ".
        int stops = -1;
        int counted = 0;
        for (HashMap<String, String> row : rows) {
            String stopText = row.get("3");
            if (stopText.startsWith("Stops: ")) {
                int routeStops = Integer.parseInt(stopText.substring(7));
                assertTrue(routeStops >= stops);
                stops = routeStops;
                counted++;
            }
        }
        assertEquals(10, counted);
        // The list mixes routes with one change and with two.
        assertTrue(rows.toString().contains("Changes: 1"));
        assertTrue(rows.toString().contains("Changes: 2"));

        // Opened again with no source station, as after the process is recreated: it closes unsearched.
        Global.sstn = "";
        ShadowToast.reset();
        // Only create runs, so isFinishing being true shows RouteList gave up inside onCreate,
        // before any toast or adapter.
        RouteList empty = Robolectric.buildActivity(RouteList.class).create().get();
        assertTrue(empty.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(((ListView) empty.findViewById(R.id.listRoutes)).getAdapter());
    }

    @Test
    public void routeLeg() {
        RouteList routes = next(searchFrom("Retiro", "Estadio Metropolitano"), RouteList.class);
        // Tapping a leg row, found by its end station in column "3", opens that leg's stations.
        tapRow(routes, R.id.listRoutes, "3", "Manuel Becerra");
        LineDetails leg = next(routes, LineDetails.class);

        assertEquals("Retiro to Manuel Becerra", leg.getTitle().toString());
        List<HashMap<String, String>> rows = rows(leg, R.id.listLineDetails);
        // A header row with the line and its direction comes first, then each station of the leg
        // in order, then an empty row at the end.
        assertEquals("Line 2 (Cuatro Caminos -> Las Rosas)", rows.get(0).get("name"));
        assertEquals("Retiro", rows.get(1).get("name"));
        assertEquals("Príncipe de Vergara", rows.get(2).get("name"));
        assertEquals("Goya", rows.get(3).get("name"));
        assertEquals("Manuel Becerra", rows.get(4).get("name"));
        assertEquals("", rows.get(5).get("name"));
    }

    @Test
    public void line() throws InterruptedException {
        Main main = startMain();
        clickText(main, "1");
        LineDetails line = next(main, LineDetails.class);

        assertEquals("Line 1", line.getTitle().toString());
        List<HashMap<String, String>> rows = rows(line, R.id.listLineDetails);
        assertEquals("Line 1 (Pinar de Chamartín -> Valdecarros)", rows.get(0).get("name"));
        assertEquals("Pinar de Chamartín", rows.get(1).get("name"));
        assertEquals("Sol", rows.get(8).get("name"));
        assertEquals("Valdecarros", rows.get(12).get("name"));
        // Header, twelve stations and the empty closing row make 14 rows; Sol is the eighth
        // station.
        assertEquals(14, rows.size());

        ((android.widget.EditText) line.findViewById(R.id.searchStation)).setText("sol");
        ListView list = line.findViewById(R.id.listLineDetails);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Sol", rows(line, R.id.listLineDetails).get(0).get("name"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void stationDetails() {
        Main main = startMain();
        clickText(main, "3");
        LineDetails line = next(main, LineDetails.class);
        // Tapping a station in the line list opens its details.
        tapRow(line, R.id.listLineDetails, "name", "Plaza de España");
        StationDetails station = next(line, StationDetails.class);

        assertEquals("Station: Plaza de España", station.getTitle().toString());
        List<HashMap<String, String>> rows = rows(station, R.id.listStationDetails);
        assertEquals("Lines at Plaza de España", rows.get(0).get("1"));
        // One row per line after the header; the second column notes a link to another station
        // where the line has one.
        assertEquals("Line 2", rows.get(1).get("1"));
        assertEquals("via Noviciado", rows.get(1).get("2"));
        assertEquals("Line 3", rows.get(2).get("1"));
        assertEquals("Line 10", rows.get(3).get("1"));
        assertEquals(4, rows.size());

        // The button starts Service and also leaves values in Global.tmpsx and Global.tmpdy, which
        // are checked as strings.
        clickText(station, "Schematic map");
        Intent map = shadowOf(station).getNextStartedActivity();
        assertEquals(Service.class.getName(), map.getComponent().getClassName());
        assertEquals("839", Global.tmpsx);
        assertEquals("793", Global.tmpdy);
        allowMaps("geo:40.4234,-3.7122");
        clickText(station, "Street map");
        assertEquals("geo:40.4234,-3.7122", shadowOf(station).getNextStartedActivity().getDataString());

        clickText(main, "11");
        line = next(main, LineDetails.class);
        tapRow(line, R.id.listLineDetails, "name", "Comillas");
        next(line, StationDetails.class);
        // Details for a station under construction still open, but with this toast.
        assertEquals("This station is under construction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schematicMap() {
        Main main = startMain();
        pick(main, R.id.sourceval, "Sol");
        pick(main, R.id.destinationval, "Retiro");
        clickText(main, "Map");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only create runs first, so the page-load callbacks fire before start and resume, as when
        // the map loads before the screen shows.
        ActivityController<Service> controller = Robolectric.buildActivity(Service.class, intent).create();
        WebView map = controller.get().findViewById(R.id.mapview);
        shadowOf(map).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume();
        idle();

        assertEquals("Schematic map", controller.get().getTitle().toString());
        assertEquals(View.VISIBLE, map.getVisibility());
        // In map mode the settings panel stays hidden.
        assertEquals(View.GONE, visibility(controller.get(), R.id.RLsettings));
        assertEquals("file:///android_asset/smap.png", shadowOf(map).getLastLoadedUrl());
        // Sol (875, 827) and Retiro (951, 804): the corner 50 px above and left of both.
        assertEquals(825, map.getScrollX());
        // Worked numbers: x = min(875, 951) - 50 = 825 and y = min(827, 804) - 50 = 754.
        assertEquals(754, map.getScrollY());
    }

    @Test
    public void filterLines() {
        Main main = startMain();
        main.findViewById(R.id.filter).performClick();
        FilterLines filter = next(main, FilterLines.class);
        ListView list = filter.findViewById(R.id.listFilterLines);
        // Children exist because setup laid out the list; row 0 is line a1, on by default.
        ToggleButton line1 = list.getChildAt(0).findViewById(R.id.onoff);
        assertEquals("a1", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.fnam)).getText().toString());
        assertTrue(line1.isChecked());
        line1.performClick();
        // The toggle updates linesExcluded at once, before Save.
        assertTrue(Global.linesExcluded.contains("a1"));
        clickText(filter, "Save");
        assertTrue(filter.isFinishing());

        // After a restart the line stays off: no badge, no route on it, the filter icon geared.
        Global.lineinclusion.clear();
        Global.linesExcluded.clear();
        Global.sname = "";
        Main again = startMain();
        // The filter button shows the geared drawable while a line is excluded.
        assertEquals(R.drawable.geared, shadowOf(((ImageButton) again.findViewById(R.id.filter)).getDrawable()).getCreatedFromResId());
        pick(again, R.id.sourceval, "Sol");
        assertEquals(View.GONE, visibility(again, R.id.sa1));
        assertEquals(View.VISIBLE, visibility(again, R.id.sb1));
        assertFalse(Global.stations.contains("Valdecarros"));
        pick(again, R.id.destinationval, "Tribunal");
        clickText(again, "Search routes");
        RouteList routes = next(again, RouteList.class);
        assertFalse(rows(routes, R.id.listRoutes).toString().contains("Line 1,"));
        assertTrue(rows(routes, R.id.listRoutes).toString().contains("Line 10"));
    }

    @Test
    public void filterFoundRoutes() {
        Main main = searchFrom("Retiro", "Estadio Metropolitano");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // RouteList is built here rather than with next so its controller can cycle it after the
        // filter closes.
        ActivityController<RouteList> controller = Robolectric.buildActivity(RouteList.class, intent).setup();
        RouteList routes = controller.get();
        assertTrue(rows(routes, R.id.listRoutes).toString().contains("f1"));

        shadowOf(routes).clickMenuItem(R.id.filterRoutesLin);
        InPlaceFilterLines filter = next(routes, InPlaceFilterLines.class);
        ListView list = filter.findViewById(R.id.listInPlaceFilterLines);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.fnam)).getText().toString().equals("f1")) {
                assertEquals("Line 6", ((android.widget.TextView) row.findViewById(R.id.line)).getText().toString());
                ((CheckBox) row.findViewById(R.id.checkBox)).performClick();
            }
        }
        assertEquals("[f1]", Global.routesLinesExcl.toString());
        filter.finish();
        controller.pause().stop().restart().start().resume();
        idle();
        List<HashMap<String, String>> rows = rows(routes, R.id.listRoutes);
        assertFalse(rows.toString().contains("f1"));
        assertTrue(rows.toString().contains("Line 9"));
    }

    @Test
    public void settings() {
        Main main = startMain();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings menu starts Service, which shows the settings panel for this intent.
        ActivityController<Service> controller = Robolectric.buildActivity(Service.class, intent).setup();
        idle();
        Service service = controller.get();
        assertEquals("Settings", service.getTitle().toString());
        assertEquals(View.VISIBLE, visibility(service, R.id.RLsettings));

        ((ToggleButton) service.findViewById(R.id.toggleVibration)).performClick();
        ((ToggleButton) service.findViewById(R.id.toggleStnSearch)).performClick();
        ((Spinner) service.findViewById(R.id.langSpinner)).setSelection(2);
        idle();
        assertEquals("Language changed to Español", ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
        // Stopping Service after a change starts Main again.
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());

        // Main starts again with the saved settings: Spanish strings and line names, enhanced search.
        Global.toggleVibration = "ON";
        Global.toggleEnhStationSearch = "S";
        Global.langset = "Default";
        Global.lineinclusion.clear();
        Main spanish = startMain();
        assertEquals("OFF", Global.toggleVibration);
        assertEquals("E", Global.toggleEnhStationSearch);
        assertEquals("es", Global.language);
        clickText(spanish, "Buscar rutas");
        assertEquals("Selecciona las estaciones de origen y destino", ShadowToast.getTextOfLatestToast());
        clickText(spanish, "1");
        assertEquals("Línea 1", next(spanish, LineDetails.class).getTitle().toString());

        // Theme, last: under Robolectric a night mode change can recreate live activities later on.
        Service themes = Robolectric.buildActivity(Service.class, intent).setup().get();
        idle();
        clickText(themes, themes.getString(R.string.changeTheme));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("dark", themes.getSharedPreferences("localPreferences", 0).getString("theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void terms() {
        Main main = startMain();
        shadowOf(main).clickMenuItem(R.id.terms);
        // The terms screen shows a WebView loading the terms page.
        Service terms = next(main, Service.class);
        WebView web = terms.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://terms.example/eula", shadowOf(web).getLastLoadedUrl());

        // The About dialog's Terms button opens it too, only with a network.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Service.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With no active network the terms menu starts nothing.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.terms);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShareOtherAppsContact() {
        Main main = startMain();
        // Clearing dialogs first makes the latest dialog the one opened by the menu, not the
        // first-run About dialog.
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(R.id.aboutApp);
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Sharing sends text ending with the app's store link.
        shadowOf(main).clickMenuItem(R.id.shareApp);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("<https://play.google.com/store/apps/details?id=com.norlarix.madridmetro>"));

        shadowOf(main).clickMenuItem(R.id.otherApps);
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.contactDev);
        // Contact wraps the mail intent in a chooser, so the mail intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - Madrid Metro", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void harmlessMistakes() {
        Main main = startMain();
        pick(main, R.id.sourceval, "Sol");
        // Searching with only a source shows a toast and starts nothing.
        clickText(main, "Search routes");
        assertEquals("Select the source and destination stations", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With no location known, the locate button shows a toast and leaves the source as it was.
        main.findViewById(R.id.sourceButton).performClick();
        assertEquals("Your location is not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Sol", selected(main, R.id.sourceval));

        // StationDetails started with no intent finishes itself.
        StationDetails none = Robolectric.buildActivity(StationDetails.class).setup().get();
        assertTrue(none.isFinishing());
    }
}
