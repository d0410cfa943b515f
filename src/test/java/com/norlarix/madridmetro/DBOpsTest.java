/*
 * Runs DBOps against the bundled database, setting Global as the screens do before each call and
 * reading the results from Global or from the returned rows. The setup loads settings, line
 * inclusion and the picker list the way Main starts. Route tests pick both stations, search, and
 * flatten the rows into one string per route with leg positions and totals. Other tests cover line
 * details per caller, the nearest station, and the save-and-reload round trips for settings and
 * line inclusion.
 */
package com.norlarix.madridmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** DBOps against the database built from src/main/data, joined as Main, RouteList and LineDetails do. */
public class DBOpsTest extends MetroTestBase {

    /** As Main.onCreate: circle lines, settings, line inclusion, picker list and via list. */
    @Before
    public void startAsMain() throws Exception {
        // The circle-line tests below depend on f1 and l1 being registered here.
        Global.circlelines.add("f1");
        Global.circlelines.add("l1");
        Global.language = "en";
        DBOps db = open();
        db.getUserSettings();
        // Fills lineinclusion and linesExcluded from the stored states before any search.
        db.fetchLineInclusion();
        Global.lineDetailsCallingActivity = "";
        // With no caller set, lineDetails builds the picker list in Global.stations, as the picker
        // test shows.
        db.lineDetails();
        db.close();
    }

    @Test
    public void directRouteHasOneLegWithStopsFromPositions() throws Exception {
        // Rows come as a header, a "Route n" row, one row per leg, a totals row and an empty
        // separator.
        List<HashMap<String, String>> rows = search("Las Rosas", "Retiro");

        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Line", "From", "To"), cells(rows.get(0), "1", "2", "3"));
        assertEquals("Route 1", rows.get(1).get("2"));
        // Keys 4 and 5 hold the positions on the line and key 6 the line code. Stops are 10 - 1 =
        // 9.
        assertEquals(Arrays.asList("Line 2", "Las Rosas", "Retiro", "1", "10", "b1"),
                cells(rows.get(2), "1", "2", "3", "4", "5", "6"));
        assertEquals(Arrays.asList("Changes: 0", "Stops: 9"), cells(rows.get(3), "2", "3"));
        assertEquals(Arrays.asList("", "", "", "", "", ""), cells(rows.get(4), "1", "2", "3", "4", "5", "6"));
        assertEquals("1", Global.counter);
        assertEquals(Arrays.asList("b1"), Global.routesLines);
    }

    @Test
    public void oneChangeRouteJoinsLegsAtConnection() throws Exception {
        // Via Ventas: 6 - 1 = 5 on b1 plus 10 - 7 = 3 on e1, 8 stops. Via Ópera: 14 - 1 = 13 plus
        // 18 - 7 = 11, 24 stops.
        List<String> routes = routes("Las Rosas", "Pueblo Nuevo");

        assertTrue(routes.contains("Line 2: Las Rosas 1 > Ventas 6 / Line 5: Ventas 10 > Pueblo Nuevo 7"
                + " = Changes: 1, Stops: 8"));
        assertTrue(routes.contains("Line 2: Las Rosas 1 > Ópera 14 / Line 5: Ópera 18 > Pueblo Nuevo 7"
                + " = Changes: 1, Stops: 24"));
    }

    @Test
    public void twoChangeRouteHasThreeLegs() throws Exception {
        // By Manuel Becerra: 6 + 9 + 6 = 21 stops. By Cuatro Caminos: 19 + 14 + 6 = 39. Listed
        // fewest stops first.
        assertEquals(Arrays.asList(
                "Line 2: Las Rosas 1 > Manuel Becerra 7 / Line 6: Manuel Becerra 14 > Plaza Elíptica 5"
                        + " / Line 11: Plaza Elíptica 7 > La Fortuna 1 = Changes: 2, Stops: 21",
                "Line 2: Las Rosas 1 > Cuatro Caminos 20 / Line 6: Cuatro Caminos 19 > Plaza Elíptica 5"
                        + " / Line 11: Plaza Elíptica 7 > La Fortuna 1 = Changes: 2, Stops: 39"),
                routes("Las Rosas", "La Fortuna"));
        assertEquals("2", Global.counter);
    }

    @Test
    public void connectionsPassingTheOtherEndOrAtTheSamePositionAreSkipped() throws Exception {
        // Plaza de Castilla is a1 4: changing a1 -> j1 at Chamartín (a1 3) passes it on the way from 18.
        List<String> routes = routes("Estación del Arte", "Plaza de Castilla");
        // 18 - 13 = 5 on a1 plus 21 - 15 = 6 on j1, 11 stops.
        assertTrue(routes.contains("Line 1: Estación del Arte 18 > Tribunal 13 / Line 10: Tribunal 21 > Plaza de Castilla 15"
                + " = Changes: 1, Stops: 11"));
        assertFalse(routes.toString().contains("> Chamartín 3"));

        // Sol is a1 15: changing b1 -> a1 at Cuatro Caminos (a1 9) means passing Sol again on a1.
        routes = routes("Sol", "Valdecarros");
        // The direct leg counts 33 - 15 = 18 stops.
        assertTrue(routes.contains("Line 1: Sol 15 > Valdecarros 33 = Changes: 0, Stops: 18"));
        assertFalse(routes.toString().contains("Line 1: Cuatro Caminos 9 > Valdecarros 33"));

        // Noviciado and Plaza de España share b1 16: no leg from one to the other.
        routes = routes("Noviciado", "Moncloa");
        // 16 - 13 = 3 on b1 plus 18 - 13 = 5 on c1, 8 stops.
        assertTrue(routes.contains("Line 2: Noviciado 16 > Sol 13 / Line 3: Sol 13 > Moncloa 18 = Changes: 1, Stops: 8"));
        assertFalse(routes.toString().contains("Noviciado 16 > Plaza de España 16"));
    }

    @Test
    public void sameRouteIsNotListedTwice() throws Exception {
        List<String> once = routes("Laguna", "Diego de León");
        // A second fetch lists every line again, so each line pair and connection is met twice.
        DBOps db = open();
        db.fetchLineInclusion();
        db.close();
        List<String> again = routes("Laguna", "Diego de León");

        // Matching the first result shows the duplicated entries neither add routes nor change
        // their order.
        assertEquals(once, again);
        assertEquals(again.size(), new HashSet<>(again).size());
    }

    @Test
    public void circleLineStopsGoTheShortWayRound() throws Exception {
        // On a 28-station loop, 1 to 28 is 27 one way, so 28 - 27 = 1 stop. From 2 to 28 is 26, so
        // 28 - 26 = 2 stops.
        assertEquals(Arrays.asList("Line 6: Laguna 1 > Lucero 28 = Changes: 0, Stops: 1"), routes("Laguna", "Lucero"));
        assertEquals(Arrays.asList("Line 12: Parque Lisboa 2 > San Nicasio 28 = Changes: 0, Stops: 2"),
                routes("Parque Lisboa", "San Nicasio"));
        // Half the loop (14) is not shortened.
        assertEquals("Line 6: Laguna 1 > Diego de León 15 = Changes: 0, Stops: 14", routes("Laguna", "Diego de León").get(0));
    }

    @Test
    public void circleLineDetailsGoTheShortWayInTravelDirection() throws Exception {
        // From 3 to 25 ASC runs 3, 2, 1, then wraps to 28, 27, 26, 25: 6 stops instead of 22. The
        // header names the ends crossed and an empty row closes the list.
        assertEquals(Arrays.asList("Line 6 (Laguna -> Lucero)", "Oporto", "Carpetana", "Laguna", "Lucero",
                "Alto de Extremadura", "Puerta del Ángel", "Príncipe Pío", ""),
                names(details("RouteList", "f1", "3", "25", "ASC")));
        // DESC lists the same stations in reverse and swaps the ends in the header.
        assertEquals(Arrays.asList("Line 6 (Lucero -> Laguna)", "Príncipe Pío", "Puerta del Ángel",
                "Alto de Extremadura", "Lucero", "Laguna", "Carpetana", "Oporto", ""),
                names(details("RouteList", "f1", "3", "25", "DESC")));
    }

    @Test
    public void excludedLineIsLeftOutOfPickerStationLinesAndRoutes() throws Exception {
        // The exclusion is set before the picker list is built. Las Rosas is only on b1, so it
        // drops out, while Sol stays through its other lines.
        Global.linesExcluded.add("b1");
        details("", "", "", "", "");
        assertFalse(Global.stations.contains("Las Rosas"));
        assertTrue(Global.stations.contains("Sol"));

        List<HashMap<String, String>> rows = search("Sol", "Goya");
        // Sol keeps a1 and c1 without b1, and Goya is left with d1 only.
        assertEquals(Arrays.asList("a1", "c1"), Global.sline);
        assertEquals(Arrays.asList("d1"), Global.dline);
        assertTrue(Integer.parseInt(Global.counter) > 0);
        assertFalse(Global.routesLines.contains("b1"));
        // No leg row names b1 as its line.
        for (HashMap<String, String> row : rows) assertFalse(row.toString(), "b1".equals(row.get("6")));
    }

    @Test
    public void routesSortByStopsOrByChangesUpToTheLimit() throws Exception {
        List<String> byStops = routes("Estación del Arte", "Plaza de Castilla");
        // The defaults are sort by stops and a limit of 20. The Tribunal route with 11 stops comes
        // first.
        assertEquals(20, byStops.size());
        assertTrue(byStops.get(0).contains("> Tribunal 13"));
        for (int i = 1; i < byStops.size(); i++) {
            // Stop counts never fall from one route to the next.
            assertTrue(byStops.get(i), stops(byStops.get(i - 1)) <= stops(byStops.get(i)));
        }

        Global.sortByStops = "N";
        Global.sortByChanges = "Y";
        List<String> byChanges = routes("Estación del Arte", "Plaza de Castilla");
        // Sorted by changes, the direct a1 leg (18 - 4 = 14 stops, 0 changes) goes ahead of the
        // 11-stop route with one change.
        assertEquals("Line 1: Estación del Arte 18 > Plaza de Castilla 4 = Changes: 0, Stops: 14", byChanges.get(0));
        for (int i = 1; i < byChanges.size(); i++) {
            String before = byChanges.get(i - 1), route = byChanges.get(i);
            // The order is by changes first, then stops within equal changes.
            assertTrue(route, changes(before) < changes(route)
                    || changes(before) == changes(route) && stops(before) <= stops(route));
        }

        // The limit caps both the rows and the counter text.
        Global.limit = 10;
        assertEquals(10, routes("Estación del Arte", "Plaza de Castilla").size());
        assertEquals("10", Global.counter);
    }

    @Test
    public void viaStationNamesReplaceTheStationOnTheirLine() throws Exception {
        List<String> routes = routes("Las Rosas", "Plaza de España");
        // Plaza de España is shown under the via name Noviciado at b1 16: 16 - 1 = 15 stops.
        assertTrue(routes.contains("Line 2: Las Rosas 1 > Noviciado 16 = Changes: 0, Stops: 15"));
        // 13 - 1 = 12 on b1 plus 15 - 13 = 2 on c1, 14 stops.
        assertTrue(routes.contains("Line 2: Las Rosas 1 > Sol 13 / Line 3: Sol 13 > Plaza de España 15 = Changes: 1, Stops: 14"));

        // The substitution also holds when the via station is the source.
        assertTrue(routes("Plaza de España", "Las Rosas").contains("Line 2: Noviciado 16 > Las Rosas 1 = Changes: 0, Stops: 15"));
        // The leg leaving a connection on e1 at Embajadores starts at Acacias.
        assertTrue(routes("Sol", "Pueblo Nuevo").contains(
                "Line 3: Sol 13 > Embajadores 11 / Line 5: Acacias 21 > Pueblo Nuevo 7 = Changes: 1, Stops: 16"));
    }

    @Test
    public void lineDetailsListsStationsForEachCallingScreen() throws Exception {
        // The Main caller lists the whole line b1: a header naming both ends, each station, and an
        // empty row last.
        List<HashMap<String, String>> line2 = details("Main", "b1", "", "", "");
        assertEquals(Arrays.asList("Line 2 (Las Rosas -> Cuatro Caminos)", "Las Rosas", "Ventas", "Manuel Becerra",
                "Goya", "Príncipe de Vergara", "Retiro", "Banco de España", "Sol", "Ópera", "Noviciado",
                "San Bernardo", "Canal", "Cuatro Caminos", ""), names(line2));
        // Index 8 is Sol, because the header takes index 0.
        HashMap<String, String> sol = line2.get(8);
        // Sol's row has stn 8 and padded line numbers under the badge keys a, b and c. Key d is
        // empty because Sol is not on d1.
        assertEquals(Arrays.asList("8", "  1  ", "  2  ", "  3  ", ""), cells(sol, "stn", "a", "b", "c", "d"));

        // Positions 13 to 17 ASC give four stations. DESC reverses both them and the header.
        assertEquals(Arrays.asList("Line 2 (Las Rosas -> Cuatro Caminos)", "Sol", "Ópera", "Noviciado", "San Bernardo", ""),
                names(details("RouteList", "b1", "13", "17", "ASC")));
        assertEquals(Arrays.asList("Line 2 (Cuatro Caminos -> Las Rosas)", "San Bernardo", "Noviciado", "Ópera", "Sol", ""),
                names(details("RouteList", "b1", "13", "17", "DESC")));

        // The empty caller builds the picker rows and Global.stations.
        List<HashMap<String, String>> picker = details("", "", "", "", "");
        // "select" stays first and the rest are sorted by name.
        assertEquals("select", Global.stations.get(0));
        List<String> sorted = new ArrayList<>(Global.stations.subList(1, Global.stations.size()));
        sorted.sort(null);
        assertEquals(sorted, Global.stations.subList(1, Global.stations.size()));
        assertEquals(106, sorted.size()); // 107 stations below 1000, less Comillas
        assertFalse(sorted.contains("Comillas"));
        // Via stations and stations that are not live are left out of the picker.
        assertFalse(sorted.contains("Noviciado"));
        assertFalse(sorted.contains("Acacias"));
        // The picker rows line up with Global.stations without its "select" entry, so a sorted
        // index finds the row.
        HashMap<String, String> chamartin = picker.get(sorted.indexOf("Chamartín"));
        // Chamartín shows padded badges for a1 and j1 and is live.
        assertEquals(Arrays.asList("Chamartín", "  1  ", " 10 ", "Y"), cells(chamartin, "name", "a", "j", "live"));
    }

    @Test
    public void nearestStationIsALiveStationInThePicker() throws Exception {
        // Coordinates close to Retiro return Retiro itself.
        assertEquals("Retiro", nearest(40.4212, -3.6837));
        // At Noviciado (via station) and at Comillas (not live) the nearest listed stations win.
        assertEquals("Callao", nearest(40.4240, -3.7057));
        assertEquals("Usera", nearest(40.3925, -3.7134));
    }

    @Test
    public void userSettingsAreSavedAndReadBack() throws Exception {
        // Every value differs from its default, so reading it back proves it was stored.
        Global.toggleVibration = "OFF";
        Global.toggleToast = "OFF";
        Global.langset = "Català";
        Global.tooltip = 7;
        Global.toggleEnhStationSearch = "E";
        DBOps db = open();
        db.saveUserSettings();
        db.close();

        // After resetGlobal, the values can only come from the userparams table.
        resetGlobal();
        db = open();
        db.getUserSettings();
        db.close();
        assertEquals(Arrays.asList("OFF", "OFF", "Català", "7", "E"), Arrays.asList(Global.toggleVibration,
                Global.toggleToast, Global.langset, String.valueOf(Global.tooltip), Global.toggleEnhStationSearch));
    }

    @Test
    public void changedLineInclusionIsSavedAndReloaded() throws Exception {
        // Only entries marked "Y" are written. d1 is OFF in memory but not marked, so it is not
        // saved.
        entry("c1").put("include", "OFF");
        entry("c1").put("changed", "Y");
        entry("d1").put("include", "OFF"); // not marked as changed
        DBOps db = open();
        db.updateLineInclusion();
        db.close();
        // Saving clears the mark, so a second save does not write the entry again.
        assertEquals("", entry("c1").get("changed"));

        resetGlobal();
        db = open();
        db.fetchLineInclusion();
        db.close();
        assertEquals("OFF", entry("c1").get("include"));
        assertEquals("ON", entry("d1").get("include"));
        // linesExcluded is rebuilt from the saved OFF rows alone.
        assertEquals(Arrays.asList("c1"), Global.linesExcluded);
    }

    private static DBOps open() throws Exception {
        DBOps db = new DBOps(app());
        // createDataBase is called before every openDataBase.
        db.createDataBase();
        db.openDataBase();
        return db;
    }

    /** Picks both stations and searches, as Main and RouteList.onCreate do; returns the rows. */
    private static List<HashMap<String, String>> search(String source, String destination) throws Exception {
        // Each side is picked with Global.spinner and the name before spinnerStationSelect reads
        // the station's data.
        DBOps db = open();
        Global.spinner = "S";
        Global.sname = source;
        db.spinnerStationSelect();
        Global.spinner = "D";
        Global.dname = destination;
        db.spinnerStationSelect();
        db.close();
        // A fresh connection empties the route tables before searching, as the route screen does.
        db = open();
        db.createEmptyRoutetables();
        List<HashMap<String, String>> rows = db.searchRoutes();
        db.close();
        return rows;
    }

    /** Each route as "Line: from pos > to pos / ... = Changes: c, Stops: s". */
    private static List<String> routes(String source, String destination) throws Exception {
        List<String> routes = new ArrayList<>();
        StringBuilder route = new StringBuilder();
        for (HashMap<String, String> row : search(source, destination)) {
            // Leg rows carry a line code in key 6. The totals row starts key 2 with "Changes", and
            // every other row is skipped.
            if (!row.get("6").isEmpty()) {
                route.append(route.length() > 0 ? " / " : "").append(row.get("1")).append(": ")
                        .append(row.get("2")).append(' ').append(row.get("4")).append(" > ")
                        .append(row.get("3")).append(' ').append(row.get("5"));
            } else if (row.get("2").startsWith("Changes")) {
                // The totals close the current route, and the builder is cleared for the next one.
                routes.add(route + " = " + row.get("2") + ", " + row.get("3"));
                route.setLength(0);
            }
        }
        return routes;
    }

    @SuppressWarnings("unchecked")
    private static List<HashMap<String, String>> details(String caller, String line, String from, String to,
                                                         String direction) throws Exception {
        // Sets every input lineDetails reads and gives it a fresh list to fill.
        Global.lineDetailsCallingActivity = caller;
        Global.line = line;
        Global.stnrf = from;
        Global.stnrt = to;
        Global.ascdesc = direction;
        Global.stnlineslist = new ArrayList<HashMap<String, String>>();
        DBOps db = open();
        db.lineDetails();
        db.close();
        return Global.stnlineslist;
    }

    private static String nearest(double lat, double lon) throws Exception {
        // searchStationNearby takes its position from these fields and writes its answer to
        // nearbystation.
        Global.lastKnownLat = lat;
        Global.lastKnownLon = lon;
        DBOps db = open();
        db.searchStationNearby();
        db.close();
        return Global.nearbystation;
    }

    private static HashMap<String, String> entry(String line) {
        // Returns the first matching entry, even when a double fetch has listed a line twice.
        for (HashMap<String, String> entry : Global.lineinclusion) if (entry.get("line").equals(line)) return entry;
        throw new AssertionError("no line " + line);
    }

    private static List<String> names(List<HashMap<String, String>> rows) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : rows) names.add(row.get("name"));
        return names;
    }

    private static List<String> cells(HashMap<String, String> row, String... keys) {
        List<String> cells = new ArrayList<>();
        for (String key : keys) cells.add(row.get(key));
        return cells;
    }

    /**
     * Anchored at the end, the pattern reads the totals that routes() appends to each route.
     */
    private static final Pattern COUNTS = Pattern.compile("Changes: (\\d+), Stops: (\\d+)$");

    private static int changes(String route) {
        Matcher m = COUNTS.matcher(route);
        assertTrue(route, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static int stops(String route) {
        Matcher m = COUNTS.matcher(route);
        assertTrue(route, m.find());
        return Integer.parseInt(m.group(2));
    }
}
