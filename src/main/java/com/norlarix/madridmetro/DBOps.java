/*
 * Ships a prebuilt SQLite database as an app asset. The database is copied into the app's database
 * directory on first run, or again when DB_VERSION rises, and every metro query then goes through
 * a second read-write connection opened by openDataBase. Callers run createDataBase and then
 * openDataBase before any query method, and route searches also need createEmptyRoutetables on
 * that same connection first. searchRoutes walks each pair of source and destination lines,
 * sending shared lines to directRoute and differing pairs to indirectRoute; these write rows into
 * temporary tables through updateRouteListDet and updateRouteListHeader, and searchRoutes reads
 * the tables back, sorted, as display rows. Most input and output passes through static fields of
 * Global, such as the selected stations, the excluded lines and the via-station list that
 * lineDetails rebuilds.
 */
package com.norlarix.madridmetro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper only to create the database file and to detect version changes. All
 * queries go through the separate connection held in DB, which is why close shuts both
 * connections.
 */
public class DBOps extends SQLiteOpenHelper{

    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.norlarix.madridmetro/databases/";
    /**
     * Passed to SQLiteOpenHelper and stored in the database file. Raising it makes the next
     * getWritableDatabase call run onUpgrade, which replaces the whole file with the asset copy.
     */
    private static int DB_VERSION = 1;

    /**
     * Used both as the asset file name that copyDataBase reads and as the database file name, so
     * the asset must carry exactly this name.
     */
    private static String DB_NAME = "madrid1";


    /**
     * Connection opened by openDataBase and null until then, so every query method depends on
     * openDataBase having run. Temporary tables created through it last only as long as this
     * connection.
     */
    private SQLiteDatabase DB;

    /**
     * Gives access to the assets, the platform database path and the string resources that
     * searchRoutes formats.
     */
    private final Context myContext;

    /**
     * Scratch map, replaced for each display row that searchRoutes adds.
     */
    HashMap<String, String> map;
    /**
     * Replaced at the start of each searchRoutes call and then returned, so a list handed out by
     * an earlier search is not changed by later ones.
     */
    ArrayList<HashMap<String, String>> mylist2;

    /**
     * Scratch values shared between searchRoutes and the route builders. dirline, fline and tline
     * carry the line, or the pair of lines, under test into directRoute and indirectRoute; sname,
     * dname, sstnr and dstnr hold a leg's values until they are written.
     */
    String dirlinnam = "", fline = "", tline = "", flinnam = "", tlinnam = "",
            dirline = "",
            constnname = "", constn = "", sstnr = "", dstnr = "",
            sname = "", dname = "";
    /**
     * counter numbers routes while they are built, and searchRoutes resets it to 0 before
     * renumbering the rows it reads back. changes and stops hold the current route's totals until
     * updateRouteListHeader stores them.
     */
    int counter = 0, stops = 0, changes = 0;
    /**
     * Keys of routes already written: the first letter of the line for a direct route, and line
     * letters plus connection stations for routes with changes. Lines that share a first letter
     * count as one line here. Nothing in this class clears the list, so keys persist for the life
     * of the instance.
     */
    List<String> dupCheck = new ArrayList<String>();
    /**
     * Comma-joined line codes of the route being built, newest first: legs on a1 and then c2 give
     * "c2,a1,". updateRouteListDet prepends to it, and updateRouteListHeader stores it and then
     * empties it, so each route's legs must be written before its header.
     */
    String routeLines = "";



    /*******
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources
     * @param contxt
     */
    public DBOps(Context contxt) {
        // Passes no cursor factory. The helper opens nothing at this point; the file is first
        // touched by createDataBase.
        super(contxt, DB_NAME, null, DB_VERSION);
        this.myContext = contxt;

    }

    /**
     * Runs inside getWritableDatabase when the stored version is below DB_VERSION. The whole file
     * is replaced by the asset copy, including the userparams table written by saveUserSettings
     * and the include flags written by updateLineInclusion, so those are lost on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(getClass().getSimpleName(), "Inside OnUpgrade");
        myContext.deleteDatabase(DB_NAME) ; //Deleting the database
        Log.i(getClass().getSimpleName(), "Existing Database Deleted");
        try {
            Log.i(DBOps.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion );

            Log.i(getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
            copyDataBase();

        } catch (IOException e) {

            // The IOException is wrapped in an Error because this override cannot declare a
            // checked exception its parent method does not declare.
            throw new Error("Error copying database");

        }
    }

    /**
     * Left empty because the schema comes from the asset copy. On a fresh install,
     * getWritableDatabase therefore leaves an empty file behind for copyDataBase to overwrite.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    /*******
     * Creates an empty database on the system and rewrites it with your own database.
     * @throws IOException
     */
    public void createDataBase() throws IOException{

        Log.i(getClass().getSimpleName(), "Check if DB already exists");

        //If database not exists copy it from the assets
        boolean mDataBaseExist = checkDataBase();
        if(mDataBaseExist){
            Log.i(getClass().getSimpleName(), "DB Already exists");
            Log.i(getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
            // Opening the database writable is what lets SQLiteOpenHelper compare versions and
            // call onUpgrade. The returned handle is not kept.
            this.getWritableDatabase(); //Method call to onUpgrade

        }
        else{
            Log.i(getClass().getSimpleName(), "DB Does not Exist, to be created");
            //By calling this method an empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.

            Log.i(getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
            // Creates the databases directory and an empty file, so that the FileOutputStream in
            // copyDataBase has a parent directory to write into.
            this.getWritableDatabase();

            // Releases the helper's handle on the empty file before the copy writes its bytes over
            // it.
            this.close();

            try {

                Log.i(getClass().getSimpleName(), "Copy Database being called from createDB");
                copyDataBase();

            } catch (IOException e) {

                throw new Error("Error copying database");

            }
        }

    }

    /*******
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        // Replaces the hard-coded default with the path the platform reports for DB_NAME.
        // copyDataBase and openDataBase do the same before using DB_PATH.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        try{
            // An SQLiteException means the file is missing or cannot be opened. Both cases count
            // as no database, so an unreadable file gets copied over again.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){

            //database does't exist yet.

        }

        if(checkDB != null){

            checkDB.close();

        }

        // True only when the read-only open succeeded. The probe connection is closed first so it
        // does not stay open.
        return checkDB != null;
    }

    /*******
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase() throws IOException{

        Log.i(getClass().getSimpleName(), "Inside copyDatabase");

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(DB_PATH);


        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop. Each pass writes only the
        // bytes actually read, so a 2,500-byte asset is written as 1024, 1024 and 452 bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }


        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        Log.i(getClass().getSimpleName(), "Copy Database completed");

    }


    /**
     * Opens a second, read-write connection on the copied file and keeps it in DB. The helper's
     * own connection is not used for queries.
     */
    public void openDataBase() throws SQLException {

        Log.i(getClass().getSimpleName(), "Inside openDatabse DB being opened");
        //Open the database

        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        Log.i(getClass().getSimpleName(), "DB opened");

    }

    @Override
    public synchronized void close() {
        Log.i(getClass().getSimpleName(), "Inside close, DB being closed");
        // Closing DB also drops every temporary table made on it: routelist, routelistdet,
        // fconnections, tconnections, nearstation and circlestations. super.close then closes any
        // connection the helper opened.
        if(DB != null)
            DB.close();

        super.close();
        Log.i(getClass().getSimpleName(), "Database Closed");
    }


    /**
     * Looks up the station picked in the source or destination picker, chosen by Global.spinner
     * being "S" or "D". Its number, coordinates, zone and usable lines go into the matching Global
     * fields. Each code in Global.linesAll is also a column of stations, holding the station's
     * position on that line or an empty string when the station is not on it.
     */
    public void spinnerStationSelect() {

        List<String> stnline = new ArrayList<String>();

        String sqry = "";

        String spnr = "";
        if (Global.spinner.equals("S"))
            spnr = Global.sname;

        if (Global.spinner.equals("D"))
            spnr = Global.dname;

        sqry = "SELECT * FROM stations where name = ?";

        String stnlat = "", stnlon = "",
                stnx="", stny="", stnzone ="", stnn = "";
        Cursor cur = DB.rawQuery(sqry, new String[] {String.valueOf(spnr)});
        if (cur != null) {

            if (cur.moveToFirst()) {
                stnn = cur.getString(cur.getColumnIndex("stn"));

                stnlat = cur.getString(cur.getColumnIndex("latitude"));
                stnlon = cur.getString(cur.getColumnIndex("longitude"));

                stnzone = cur.getString(cur.getColumnIndex("zone"));
                stnx = cur.getString(cur.getColumnIndex("x"));
                stny = cur.getString(cur.getColumnIndex("y"));

                int lnall = Global.linesAll.size();

                for(int l=0; l<lnall; l++) {

                    String linenr = Global.linesAll.get(l);
                    String linecheck = cur.getString(cur.getColumnIndex(linenr));

                    // A line is kept only if the station has a position on it and the line is not
                    // excluded. A station with positions on a1 and c2, while c2 is excluded,
                    // yields [a1].
                    if (!linecheck.equals("") && !Global.linesExcluded.contains(linenr))
                        stnline.add(linenr);
                }
            }
            cur.close();
        }




        // When no station row matches the name, these Global fields are still overwritten, with
        // empty strings and an empty list. A spinner value other than "S" or "D" stores nothing.
        if (Global.spinner.equals("S")) {
            Global.sstn = stnn;
            Global.sline = stnline;
            Global.slat = stnlat;
            Global.slon = stnlon;
            Global.szone = stnzone;
            Global.sx = stnx;
            Global.sy = stny;


        }
        if (Global.spinner.equals("D")) {
            Global.dstn = stnn;
            Global.dline = stnline;
            Global.dlat = stnlat;
            Global.dlon = stnlon;
            Global.dzone = stnzone;
            Global.dx = stnx;
            Global.dy = stny;



        }
    }




    /**
     * Builds the candidate routes between Global.sstn and Global.dstn and returns them as display
     * rows keyed "1" to "6" plus "rL". It needs Global.sline, dline, linesExcluded and vialist
     * filled. The list starts with a title row; each route then adds a counter row, one row per
     * leg, a totals row and an empty end marker, so a one-change route adds five rows.
     */
    public ArrayList<HashMap<String, String>> searchRoutes() {

        mylist2 = new ArrayList<HashMap<String, String>> ();
        map = new HashMap<String, String>();

        List<String> sline1 = new ArrayList<String>();

        List<String> dline2 = new ArrayList<String>();

        int sl = 0, dl = 0;

        // Fresh lists for each search. updateRouteListDet adds every line that any route uses to
        // routesLines.
        Global.routesLines = new ArrayList<String>();
        Global.routesLinesExcl = new ArrayList<String>();
        Global.linefiltration = new ArrayList<>();

        String lines = "", slines = "", dlines = "";



        // A null line list leaves that side's size at 0, so no direct or indirect pairs are tried.
        if(Global.sline != null) {
            sline1.addAll(Global.sline);
            sl = sline1.size();
        }
        if(Global.dline != null) {
            dline2.addAll(Global.dline);
            dl = dline2.size();
        }

        lines = "(' ')";

        // Turns a list's toString into an SQL IN list. "[a1, c2]" becomes "('a1, c2]", then "('a1,
        // c2')", then "('a1',' c2')", and dropping the spaces gives "('a1','c2')". An empty list
        // gives "('')". The same conversion is applied to the source and destination lines below.
        String lex = Global.linesExcluded.toString();
        if(lex != null && !lex.equals(""))
            lines = lex.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ",
                    "");

        slines = sline1.toString();
        if(slines != null && !slines.equals(""))
            slines = slines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ",
                    "");
        else
            slines = "(' ')";

        //Indirect routes
        String fcon = "CREATE TEMPORARY TABLE fconnections AS "
                + "SELECT * FROM connections "
                + "WHERE fline in "+slines+" " //Source Lines
                + "AND fline NOT IN "+lines+" " //Ignore Excluded Lines
                + "AND tline NOT IN "+lines; //Ignore Excluded Lines
        // fconnections keeps the connections that leave a source line, and tconnections below
        // keeps those that arrive on a destination line; indirectRoute joins the two for
        // two-change routes. Both are temporary and created without IF NOT EXISTS, so each
        // connection can run this method once before it has to be reopened.
        DB.execSQL(fcon);

        String sql = "";

        dlines = dline2.toString();
        if(dlines != null && !dlines.equals(""))
            dlines = dlines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ",
                    "");
        else
            dlines = "(' ')";

        String tcon = "CREATE TEMPORARY TABLE tconnections AS "
                + "SELECT * FROM connections "
                + "WHERE tline in "+dlines+" " //Destination lines
                + "AND fline NOT IN "+lines+" " //Ignore Excluded Lines
                + "AND tline NOT IN "+lines; //Ignore Excluded Lines
        DB.execSQL(tcon);

        dirline = "";

        //Direct Routes logic
        for(int slIndex=0; slIndex < sl; slIndex++) {
            // Every line shared by both stations is offered to directRoute, which itself drops a
            // second line with the same first letter.
            if(sline1.get(slIndex) != null && !sline1.get(slIndex).equals(""))
                for(int dlIndex=0; dlIndex < dl; dlIndex++) {
                    if(dline2.get(dlIndex) != null && !dline2.get(dlIndex).equals("")) {
                        if(sline1.get(slIndex).equals(dline2.get(dlIndex))) {
                            dirline = sline1.get(slIndex);

                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "line: " + dirline);

                            directRoute();
                        }
                    }
                }
        }


        //Indirect Routes logic
        for(int slIndex=0; slIndex < sl; slIndex++) {
            // Each pair of different source and destination lines goes to indirectRoute, which
            // tries one-change routes and then two-change routes for that pair. All direct routes
            // have already been written by this point.
            if(sline1.get(slIndex) != null && !sline1.get(slIndex).equals(""))
                for(int dlIndex=0; dlIndex < dl; dlIndex++) {
                    if(dline2.get(dlIndex) != null && !dline2.get(dlIndex).equals("")) {
                        fline = ""; tline = "";
                        if(!sline1.get(slIndex).equals(dline2.get(dlIndex))) {

                            fline = sline1.get(slIndex);
                            tline = dline2.get(dlIndex);

                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "Fline: " + fline
                                        + " Tline: " + tline);

                            indirectRoute();

                        }
                    }
                }
        }


        // The title row carries the localized column headings in keys 1 to 3 and leaves the other
        // keys empty.
        map = new HashMap<String, String>();
        map.put("1", myContext.getResources().getString(R.string.sRline));
        map.put("2", myContext.getResources().getString(R.string.sRfrom));
        map.put("3", myContext.getResources().getString(R.string.sRto));
        map.put("4", "");
        map.put("5", "");
        map.put("6", "");
        map.put("rL", "");
        mylist2.add(map);


        // Numbering restarts so the displayed counter runs 1, 2, 3 in sorted order, independent of
        // the ids stored while building.
        counter =0;
        sql = "";

        // The route tables hold text, so CAST is needed for numeric order; as text, "10" sorts
        // before "9". When both flags are "Y", the changes-first query, assigned second, wins.
        // LIMIT Global.limit caps how many routes are read back.
        if(Global.sortByStops.equals("Y"))
            sql = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit;
        if(Global.sortByChanges.equals("Y"))
            sql = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;

        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "Start read Routes from Temp table");

        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {

            while (cur.moveToNext()) {
                counter = counter + 1;

                String rcounter = "", rchanges = "", rstops = "", rrouteLines="";

                rcounter = cur.getString(cur.getColumnIndex("counter"));
                rchanges = cur.getString(cur.getColumnIndex("changes"));
                rstops = cur.getString(cur.getColumnIndex("stops"));
                rrouteLines = cur.getString(cur.getColumnIndex("routeLines"));


                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rrouteLines);
                mylist2.add(map);


                // Fetches the legs stored under the route's build-time id, which rcounter holds
                // from the routelist row just read.
                sql = "SELECT * FROM routelistdet WHERE counter = '"+ rcounter +"'";
                Cursor cur1 = DB.rawQuery(sql, null);
                if (cur1 != null) {

                    while (cur1.moveToNext()) {

                        String rlinnam = "", rsname = "", rdname = "", rsstnr = "", rdstnr = "", rdline ="";

                        rlinnam = cur1.getString(cur1.getColumnIndex("linnam"));
                        rsname = cur1.getString(cur1.getColumnIndex("sname"));
                        rdname = cur1.getString(cur1.getColumnIndex("dname"));
                        rsstnr = cur1.getString(cur1.getColumnIndex("sstnr"));
                        rdstnr = cur1.getString(cur1.getColumnIndex("dstnr"));
                        rdline = cur1.getString(cur1.getColumnIndex("line"));


                        map = new HashMap<String, String>();

                        map.put("1", rlinnam);
                        map.put("2", rsname);
                        map.put("3", rdname);
                        map.put("4", rsstnr);
                        map.put("5", rdstnr);
                        map.put("6", rdline);
                        map.put("rL", rrouteLines);
                        mylist2.add(map);


                    }

                    cur1.close();

                }

                // The totals row fills the localized changes and stops formats. rL repeats the
                // route's line list on every row of the route, so any single row identifies its
                // lines.
                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), rchanges));
                map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), rstops));
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rrouteLines);
                mylist2.add(map);


                //Place holder to identify the end of a route
                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", "");
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rrouteLines);
                mylist2.add(map);

            }
            cur.close();
        }

        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "End of reading Routes from Temp table");

        // Count of the routes read back and displayed.
        Global.counter = Integer.toString(counter);

        return mylist2;

    } //Search Routes End



    /**
     * Finds routes from fline to tline with one change and, unless enough routes already exist,
     * with two changes. Each route is written through updateRouteListDet and
     * updateRouteListHeader. A position is a station's value in the column named after a line, and
     * the difference between two positions on one line gives a stop count.
     */
    private void indirectRoute() {

        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "Start Indirect Route class");

        //Get Station record in fline tline

        String sconstl = "", sconstt = ""; //Source station position on fline / tline
        String dconstl = "", dconstt = ""; //Destination station position on tline / fline
        Cursor cur;


        String sql = "SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
        cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String statn = cur.getString(cur.getColumnIndex("stn"));

                // sconstl and sconstt are the source's positions on fline and tline; dconstl and
                // dconstt are the destination's positions on tline and fline. An empty value means
                // the station is not on that line, and the skip checks below use this to decide
                // whether they apply.
                if(statn.equals(Global.sstn)) {
                    sconstl = cur.getString(cur.getColumnIndex(fline));
                    sconstt = cur.getString(cur.getColumnIndex(tline));
                }
                if(statn.equals(Global.dstn)) {
                    dconstl = cur.getString(cur.getColumnIndex(tline));
                    dconstt = cur.getString(cur.getColumnIndex(fline));
                }
            }
            cur.close();
        }




        // These locals shadow the fields of the same names. A language of "es" or "ca" picks the
        // matching translated column; any other language uses the name column.
        String flinnam = "", tlinnam = "";

        //Get line name

        sql = "SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'";
        cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {


                String nline = cur.getString(cur.getColumnIndex("line"));

                if(nline.equals(fline)) {
                    flinnam = cur.getString(cur.getColumnIndex("name"));
                    if (Global.language.equals("es"))
                        flinnam = cur.getString(cur.getColumnIndex("namees"));
                    if (Global.language.equals("ca"))
                        flinnam = cur.getString(cur.getColumnIndex("nameca"));
                }

                if(nline.equals(tline)) {
                    tlinnam = cur.getString(cur.getColumnIndex("name"));
                    if (Global.language.equals("es"))
                        tlinnam = cur.getString(cur.getColumnIndex("namees"));
                    if (Global.language.equals("ca"))
                        tlinnam = cur.getString(cur.getColumnIndex("nameca"));
                }


            }
            cur.close();
        }



        //ONE CHANGE INDIRECT
        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "Reading One Change Connection");


        //Check if any excluded lines are in the onechange connection

        String lines = "(' ')"; String lex = "";
        lex = Global.linesExcluded.toString();
        if(lex != null && !lex.equals(""))
            lines = lex.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ",
                    "");
        // Lists every station where fline meets tline, leaving out connections that involve
        // excluded lines.
        String cqry = ("SELECT * FROM connections where fline = '"+ fline  +"' "
                + "AND tline ='"+ tline  +"' "
                + "AND fline NOT IN "+lines+" " //Ignore Excluded Lines
                + "AND tline NOT IN "+lines); //Ignore Excluded Lines

        cur = DB.rawQuery(cqry, null);
        if (cur != null) {

            String flinkl = "", flinkt = "", //Linking station position on fline / tline
                    constnname = "";

            while (cur.moveToNext()) {


                // A change at the source or destination station itself adds nothing, so such
                // connections are skipped.
                String constn = cur.getString(cur.getColumnIndex("constn"));

                //Exclude connection with source constn or dest constn
                if((!(constn.equals(Global.sstn)) && !(constn.equals(Global.dstn)))) {

                    // flinkl and flinkt are the change station's positions on fline and tline.
                    sql = ("SELECT * FROM stations where stn = '"+ constn  +"'");
                    Cursor cur1 = DB.rawQuery(sql, null);
                    if (cur1 != null) {
                        if (cur1.moveToFirst()) {
                            constnname = cur1.getString(cur1.getColumnIndex("name"));
                            flinkl = cur1.getString(cur1.getColumnIndex(fline));
                            flinkt = cur1.getString(cur1.getColumnIndex(tline));
                        }
                        cur1.close();
                    }

                    //Skip if the destination lies on fline between source and connection
                    if(!dconstt.equals("")) {
                        // If the destination is also on fline and lies strictly between the source
                        // and the change station, riding fline alone reaches it first. With source
                        // 3, change 8 and destination 5: 5 > 3 and 5 < 8, so the route is skipped.
                        int src = Integer.parseInt(sconstl);
                        int dst = Integer.parseInt(dconstt);
                        int lnk = Integer.parseInt(flinkl);
                        if((dst > src && dst < lnk) || (dst > lnk && dst < src)) {
                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
                            continue; //skip
                        }
                    }

                    //Skip if the source lies on tline between connection and destination
                    if(!sconstt.equals("")) {
                        // Likewise, if the source is on tline strictly between the change station
                        // and the destination, boarding tline at the source is shorter. With
                        // change 2, destination 6 and source 4, the route is skipped.
                        int src = Integer.parseInt(sconstt);
                        int dst = Integer.parseInt(dconstl);
                        int lnk = Integer.parseInt(flinkt);
                        if((src > lnk && src < dst) || (src > dst && src < lnk)) {
                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
                            continue;
                        }
                    }



                    //Avoid Indirect Routes from same station on different lines

                    if(!(sconstl.equals(flinkl)) && !(dconstl.equals(flinkt))) {

                        // Equal positions on one line mean the same station, so the check above
                        // drops routes with an empty leg. The duplicate key is the two lines'
                        // first letters plus the connection station, so "ac" with station 215
                        // gives "ac215", and another pair of same-letter lines changing at that
                        // station is not added again.
                        if(!dupCheck.contains(fline.substring(0, 1) + tline.substring(0, 1) + constn)) {

                            dupCheck.add(fline.substring(0, 1) + tline.substring(0, 1) + constn);

                            counter = counter + 1;
                            changes = 0;
                            stops = 0;
                            sname = Global.sname;
                            dname = Global.dname;

                            // A Global.vialist entry for the source on fline, or for the
                            // destination on tline, replaces the shown station name with its
                            // vianame. The loop stops once mcount reaches 2.
                            int v = 0, mcount = 0;
                            Integer vialistSize = Global.vialist.size();
                            for (v=0 ; v < vialistSize; v++) {
                                HashMap<String, String> viamap = Global.vialist.get(v);
                                String viastn = viamap.get("stn");
                                String viastnline = viamap.get("line");
                                if (viastn.equals(Global.sstn) && viastnline.equals(fline)) {
                                    sname = viamap.get("vianame");
                                    mcount = mcount + 1;
                                }
                                if (viastn.equals(Global.dstn) && viastnline.equals(tline)) {
                                    dname = viamap.get("vianame");
                                    mcount = mcount + 1;
                                }
                                if(mcount == 2)
                                    break;
                            }

                            // First leg: along fline from the source to the change station,
                            // positions sconstl to flinkl.
                            updateRouteListDet(Integer.toString(counter), flinnam, sname, constnname, sconstl, flinkl, fline);
                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "InDir "
                                        + Integer.toString(counter) + "', '" + flinnam + "', '"
                                        + sname + "', '" + constnname + "', '"
                                        + sconstl + "', '" + flinkl + "', '" + fline);

                            changes = changes + 1;

                            vialistSize = Global.vialist.size();
                            for (v=0 ; v < vialistSize; v++) {
                                HashMap<String, String> viamap = Global.vialist.get(v);
                                String viastn = viamap.get("stn");
                                String viastnline = viamap.get("line");
                                // The change station's name on the second leg may differ because
                                // of a via entry on tline, so it is looked up again; the first
                                // leg's row already holds the earlier name.
                                if (viastn.equals(constn) && viastnline.equals(tline)) {
                                    constnname = viamap.get("vianame");
                                    break;
                                }
                            }
                            updateRouteListDet(Integer.toString(counter), tlinnam, constnname, dname, flinkt, dconstl, tline);
                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "InDir "
                                        + Integer.toString(counter) + "', '" + tlinnam + "', '"
                                        + constnname + "', '" + dname + "', '"
                                        + flinkt + "', '" + dconstl + "', '" + tline);

                            // The stops of the two legs are added together: source 3 to change 8
                            // on fline, then change 2 to destination 6 on tline, gives 5 + 4 = 9.
                            stops = (Math.abs(Integer.parseInt(sconstl) - Integer.parseInt(flinkl))) + (Math.abs(Integer.parseInt(flinkt) - Integer.parseInt(dconstl)));

                            //Circle lines: take the shorter way round
                            if(Global.circlelines.contains(fline) || Global.circlelines.contains(tline)) {
                                // On a circle line, a leg longer than half the loop is counted the
                                // other way round: with 20 stations, a 15-stop leg becomes 20 - 15
                                // = 5. Only the lines coded f1 and l1 get counts here, from
                                // circleL6count and circleL12count. Integer division makes half of
                                // 21 equal 10.
                                int st1, st2;
                                st1 = Math.abs(Integer.parseInt(sconstl) - Integer.parseInt(flinkl));
                                st2 = Math.abs(Integer.parseInt(flinkt) - Integer.parseInt(dconstl));
                                if(fline.equals("f1"))
                                    if(st1 > Global.circleL6count/2)
                                        st1 = Global.circleL6count - st1;
                                if(fline.equals("l1"))
                                    if(st1 > Global.circleL12count/2)
                                        st1 = Global.circleL12count - st1;
                                if(tline.equals("f1"))
                                    if(st2 > Global.circleL6count/2)
                                        st2 = Global.circleL6count - st2;
                                if(tline.equals("l1"))
                                    if(st2 > Global.circleL12count/2)
                                        st2 = Global.circleL12count - st2;
                                stops = st1 + st2;
                            }

                            // Stores changes = 1, the stops and the routeLines gathered from the
                            // two legs, then resets routeLines.
                            updateRouteListHeader(Integer.toString(counter), changes, stops);
                        }
                        else {
                            if (Global.log == 1)
                                Log.i(getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn);

                        }

                    }
                }
                else
                {
                    if (Global.log == 1)
                        Log.i(getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn);
                }
            }
            cur.close();
        }
        else {
            if (Global.log == 1)
                Log.i(getClass().getSimpleName(),"No One Change Connection found");
        }

        // The two-change search is skipped when the display limit is 20 or less and at least 20
        // routes already exist. With limit 10 and counter 20 it is skipped; with limit 30 it runs.
        if (!(Global.limit <=20 && counter >=20)) {


            //TWO CHANGE INDIRECT


            if (Global.log == 1)
                Log.i(getClass().getSimpleName(), "Reading Two Change Connections");


            // Joins fconnections to tconnections on the middle line: f leaves fline for the middle
            // line at fconstn, and t leaves the middle line for tline at tconstn. SQLite accepts
            // the column aliases used in the WHERE clause.
            sql = ("SELECT f.fline AS 'ffline', "
                    + "f.tline AS 'ftline', "
                    + "f.constn AS 'fconstn', "
                    + "t.fline AS 'tfline', "
                    + "t.tline AS 'ttline', "
                    + "t.constn AS 'tconstn' "
                    + "FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline "
                    + "WHERE ffline = '"+ fline  +"' AND ttline = '"+ tline  +"'");

            cur = DB.rawQuery(sql, null);
            if (cur != null) {

                String fconstnl = "", tconstnt = "", fconstnname = "",
                        fconstnt = "", tconstnl = "", sconstnt = "",
                        tconstnname = "", dconstnt = "", flinkname = "";

                while (cur.moveToNext()) {

                    String fconstn ="", tconstn = "", fconstnline = "";

                    fconstn = cur.getString(cur.getColumnIndex("fconstn"));
                    fconstnline = cur.getString(cur.getColumnIndex("ftline"));
                    tconstn = cur.getString(cur.getColumnIndex("tconstn"));

                    // The middle line's display name, chosen by language like the others.
                    sql = ("SELECT * FROM lines where line = '"+ fconstnline  +"'");
                    Cursor cur2 = DB.rawQuery(sql, null);
                    if (cur2 != null) {

                        if (cur2.moveToFirst()) {
                            flinkname = cur2.getString(cur2.getColumnIndex("name"));
                            if (Global.language.equals("es"))
                                flinkname = cur2.getString(cur2.getColumnIndex("namees"));
                            if (Global.language.equals("ca"))
                                flinkname = cur2.getString(cur2.getColumnIndex("nameca"));

                        }

                        cur2.close();
                    }


                    //Exclude connection with source constn or dest constn
                    if((!(fconstn.equals(Global.sstn)) && !(fconstn.equals(Global.dstn))
                            && !(tconstn.equals(Global.sstn)) && !(tconstn.equals(Global.dstn)))
                            && !(fconstn.equals(tconstn))
                            ) {

                        // Reached only when neither change is at the source or destination and the
                        // two changes are different stations. One query fetches both change
                        // stations and both endpoints. fconstnl and fconstnt are the first
                        // change's positions on fline and the middle line; tconstnl and tconstnt
                        // are the second change's positions on the middle line and tline; sconstnt
                        // and dconstnt are the source and destination on the middle line.
                        sql = ("SELECT * FROM stations where stn = '"+ fconstn  +"' OR stn = '"+ tconstn  +"' "
                                + "OR stn = '"+ Global.sstn  +"' OR stn = '"+ Global.dstn  +"'");
                        Cursor cur1 = DB.rawQuery(sql, null);
                        if (cur1 != null) {
                            while (cur1.moveToNext()) {
                                String cn1 = cur1.getString(cur1.getColumnIndex("stn"));
                                if(cn1.equals(fconstn)) {

                                    fconstnname = cur1.getString(cur1.getColumnIndex("name"));
                                    fconstnl = cur1.getString(cur1.getColumnIndex(fline));
                                    fconstnt = cur1.getString(cur1.getColumnIndex(fconstnline));

                                }

                                if(cn1.equals(tconstn)) {
                                    tconstnname = cur1.getString(cur1.getColumnIndex("name"));
                                    tconstnl = cur1.getString(cur1.getColumnIndex(fconstnline));
                                    tconstnt = cur1.getString(cur1.getColumnIndex(tline));
                                }

                                if(cn1.equals(Global.sstn)) {

                                    sconstnt = cur1.getString(cur1.getColumnIndex(fconstnline));

                                }

                                if(cn1.equals(Global.dstn)) {

                                    dconstnt = cur1.getString(cur1.getColumnIndex(fconstnline));

                                }
                            }
                            cur1.close();
                        }

                        //Skip if the destination lies on fline between source and first change
                        if(!dconstt.equals("")) {
                            // Same test as in the one-change case, using the first change: skip if
                            // the destination lies on fline between the source and the first
                            // change.
                            int src = Integer.parseInt(sconstl);
                            int dst = Integer.parseInt(dconstt);
                            int lnk = Integer.parseInt(fconstnl);
                            if((dst > src && dst < lnk) || (dst > lnk && dst < src)) {
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "Skip: " + flinnam + Global.sname + fconstnname + sconstl + fconstnl + fline);
                                continue; //skip
                            }
                        }

                        //Skip if the source lies on tline between second change and destination
                        if(!sconstt.equals("")) {
                            // Skip if the source lies on tline between the second change and the
                            // destination, since boarding tline directly would be shorter.
                            int src = Integer.parseInt(sconstt);
                            int dst = Integer.parseInt(dconstl);
                            int lnk = Integer.parseInt(tconstnt);
                            if((src > lnk && src < dst) || (src > dst && src < lnk)) {
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "Skip: " + tlinnam + tconstnname + Global.dname + tconstnt + dconstl + tline);
                                continue;
                            }
                        }

                        //Skip if the source lies on the middle line between both changes
                        if(!sconstnt.equals("")) {
                            // If the source lies on the middle line between the two changes,
                            // starting on the middle line is shorter. With first change 2, second
                            // change 9 and source 5, the route is skipped.
                            int from = Integer.parseInt(fconstnt);
                            int stn = Integer.parseInt(sconstnt);
                            int to = Integer.parseInt(tconstnl);
                            if((stn > from && stn < to) || (stn > to && stn < from)) {
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "Skip: S " + flinkname + fconstnname + tconstnname + fconstnt + tconstnl + fconstnline);
                                continue;
                            }
                        }

                        //Skip if the destination lies on the middle line between both changes
                        if(!dconstnt.equals("")) {
                            // The same test for the destination: ending on the middle line would
                            // beat transferring to tline.
                            int from = Integer.parseInt(fconstnt);
                            int stn = Integer.parseInt(dconstnt);
                            int to = Integer.parseInt(tconstnl);
                            if((stn > from && stn < to) || (stn > to && stn < from)) {
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "Skip: D " + flinkname + fconstnname + tconstnname + fconstnt + tconstnl + fconstnline);
                                continue;
                            }
                        }



                        //Avoid Indirect Routes from same station on different lines

                        if(!(sconstl.equals(fconstnl)) && !(fconstnt.equals(tconstnl)) && !(tconstnt.equals(dconstl))) {

                            // All three legs must join different positions, otherwise a leg would
                            // be empty. The key joins fline's first letter, the first change, the
                            // middle line's first letter, the second change and tline's first
                            // letter.
                            if(!dupCheck.contains(fline.substring(0, 1) + fconstn + fconstnline.substring(0, 1) + tconstn + tline.substring(0, 1))) {

                                dupCheck.add(fline.substring(0, 1) + fconstn + fconstnline.substring(0, 1) + tconstn + tline.substring(0, 1));


                                // A new route starts: counter advances, the totals reset, and the
                                // endpoint names are adjusted from vialist as in the one-change
                                // case.
                                counter = counter + 1;
                                changes = 0;
                                stops = 0;
                                sname = Global.sname;
                                dname = Global.dname;

                                int v = 0, mcount = 0;
                                Integer vialistSize = Global.vialist.size();
                                for (v=0 ; v < vialistSize; v++) {
                                    HashMap<String, String> viamap = Global.vialist.get(v);
                                    String viastn = viamap.get("stn");
                                    String viastnline = viamap.get("line");
                                    if (viastn.equals(Global.sstn) && viastnline.equals(fline)) {
                                        sname = viamap.get("vianame");
                                        mcount = mcount + 1;
                                    }
                                    if (viastn.equals(Global.dstn) && viastnline.equals(tline)) {
                                        dname = viamap.get("vianame");
                                        mcount = mcount + 1;
                                    }
                                    if(mcount == 2)
                                        break;
                                }

                                // Three legs follow: fline from the source to the first change;
                                // the middle line between the changes, with the first change's
                                // name looked up again for that line; and tline to the
                                // destination.
                                updateRouteListDet(Integer.toString(counter), flinnam, sname, fconstnname, sconstl, fconstnl
                                        , fline);
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "InDir "
                                            + Integer.toString(counter) + "', '" + flinnam + "', '"
                                            + sname + "', '" + fconstnname + "', '"
                                            + sconstl + "', '" + fconstnl + "', '" + fline);

                                changes = changes + 1;


                                vialistSize = Global.vialist.size();
                                for (v=0 ; v < vialistSize; v++) {
                                    HashMap<String, String> viamap = Global.vialist.get(v);
                                    String viastn = viamap.get("stn");
                                    String viastnline = viamap.get("line");
                                    if (viastn.equals(fconstn) && viastnline.equals(fconstnline)) {
                                        fconstnname = viamap.get("vianame");
                                        break;
                                    }
                                }
                                updateRouteListDet(Integer.toString(counter), flinkname, fconstnname, tconstnname, fconstnt, tconstnl
                                        , fconstnline);
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "InDir "
                                            + Integer.toString(counter) + "', '" + flinkname + "', '"
                                            + fconstnname + "', '" + tconstnname + "', '"
                                            + fconstnt + "', '" + tconstnl + "', '" + fconstnline);



                                changes = changes + 1;


                                vialistSize = Global.vialist.size();
                                for (v=0 ; v < vialistSize; v++) {
                                    HashMap<String, String> viamap = Global.vialist.get(v);
                                    String viastn = viamap.get("stn");
                                    String viastnline = viamap.get("line");
                                    if (viastn.equals(tconstn) && viastnline.equals(tline)) {
                                        tconstnname = viamap.get("vianame");
                                        break;
                                    }
                                }
                                updateRouteListDet(Integer.toString(counter), tlinnam, tconstnname, dname, tconstnt, dconstl, tline);
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "InDir "
                                            + Integer.toString(counter) + "', '" + tlinnam + "', '"
                                            + tconstnname + "', '" + dname + "', '"
                                            + tconstnt + "', '" + dconstl + "', '" + tline);

                                // The stops of all three legs are added: 3 to 8, 2 to 9 and 4 to 1
                                // give 5 + 7 + 3 = 15.
                                stops = (Math.abs(Integer.parseInt(sconstl) - Integer.parseInt(fconstnl))) + (Math.abs(Integer.parseInt(fconstnt) - Integer.parseInt(tconstnl))) + (Math.abs(Integer.parseInt(tconstnt) - Integer.parseInt(dconstl)));

                                //Circle lines: take the shorter way round
                                if(Global.circlelines.contains(fline) || Global.circlelines.contains(fconstnline) || Global.circlelines.contains(tline)) {
                                    // This block runs if any of the three lines is a circle line,
                                    // but each leg is shortened only when its own line is f1 or
                                    // l1.
                                    int st1, st2, st3;
                                    st1 = Math.abs(Integer.parseInt(sconstl) - Integer.parseInt(fconstnl));
                                    st2 = Math.abs(Integer.parseInt(fconstnt) - Integer.parseInt(tconstnl));
                                    st3 = Math.abs(Integer.parseInt(tconstnt) - Integer.parseInt(dconstl));
                                    if(fline.equals("f1"))
                                        if(st1 > Global.circleL6count/2)
                                            st1 = Global.circleL6count - st1;
                                    if(fline.equals("l1"))
                                        if(st1 > Global.circleL12count/2)
                                            st1 = Global.circleL12count - st1;
                                    if(fconstnline.equals("f1"))
                                        if(st2 > Global.circleL6count/2)
                                            st2 = Global.circleL6count - st2;
                                    if(fconstnline.equals("l1"))
                                        if(st2 > Global.circleL12count/2)
                                            st2 = Global.circleL12count - st2;
                                    if(tline.equals("f1"))
                                        if(st3 > Global.circleL6count/2)
                                            st3 = Global.circleL6count - st3;
                                    if(tline.equals("l1"))
                                        if(st3 > Global.circleL12count/2)
                                            st3 = Global.circleL12count - st3;
                                    stops = st1 + st2 + st3;
                                }

                                // Stores changes = 2 with the summed stops and the three legs'
                                // lines.
                                updateRouteListHeader(Integer.toString(counter), changes, stops);
                            }
                            else {
                                if (Global.log == 1)
                                    Log.i(getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + fconstn + fconstnline + tconstn + tline);
                            }

                        }


                    }
                    else
                    {
                        if (Global.log == 1)
                            Log.i(getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + fconstn + "-" + fconstnline + "-" + tconstn + "-" + tline);
                    }
                }
                cur.close();
            }

        }



        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "End Indirect Route class");

    } //indirect Route Ends


    /**
     * Inserts one leg through placeholders, in routelistdet's column order: route id, line name,
     * from name, to name, from position, to position and line code. String.valueOf turns a null
     * into the text "null" rather than storing NULL.
     */
    private void updateRouteListDet(String id, String linnam, String sname, String dname, String sstnr, String dstnr, String line) {

        String sql = "INSERT INTO routelistdet VALUES"
                + " (?, ?, ?, ?, ?, ?, ? )";
        DB.execSQL(sql, new Object[] {String.valueOf(id), String.valueOf(linnam), String.valueOf(sname),
                String.valueOf(dname), String.valueOf(sstnr), String.valueOf(dstnr), String.valueOf(line)});


        // Also records the leg's line in the route's line list, and adds it to Global.routesLines
        // once.
        routeLines = line + "," + routeLines;
        if(!Global.routesLines.contains(line))
            Global.routesLines.add(line);



    }

    /**
     * Writes the route's header with every value as quoted text, which is why searchRoutes casts
     * changes and stops when sorting. It must follow the route's legs, because it consumes
     * routeLines and then clears it for the next route.
     */
    private void updateRouteListHeader(String id, int changes, int stops) {

        String sql = "INSERT INTO routelist VALUES"
                + " ('"+id+"', '"+changes+"', '"+stops+"', '"+routeLines+"' )";
        DB.execSQL(sql);

        routeLines = "";


    }


    /**
     * Writes a route that stays on dirline from the source to the destination, with no changes.
     */
    private void directRoute() {

        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "Start Direct Route class");
        // Keyed only by the line's first letter, so if both stations share a1 and a2, only the
        // first of them becomes a direct route.
        if (dupCheck.contains(dirline.substring(0, 1))) {
            if (Global.log == 1)
                Log.i(getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);


            return;

        }
        else //for duplicate prevention
            dupCheck.add(dirline.substring(0, 1));





        //Get source station record
        String sql = "SELECT * FROM stations where stn = '" + Global.sstn + "'";
        // sstnr and dstnr are the two stations' positions on dirline. Both stations are on it,
        // because searchRoutes passes only lines the two share.
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst())  {
                sstnr = cur.getString(cur.getColumnIndex(dirline));
            }
            cur.close();
        }

        //Get destination station record
        sql = "SELECT * FROM stations where stn = '" + Global.dstn + "'";
        cur = DB.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst())  {
                dstnr = cur.getString(cur.getColumnIndex(dirline));
            }
            cur.close();
        }
        counter = counter + 1;



        //Get line name
        sql = ("SELECT * FROM lines where line = '"+ dirline  +"'");
        cur = DB.rawQuery(sql, null);
        if (cur != null) {

            if (cur.moveToFirst()) {

                dirlinnam = cur.getString(cur.getColumnIndex("name"));
                if (Global.language.equals("es"))
                    dirlinnam = cur.getString(cur.getColumnIndex("namees"));
                if (Global.language.equals("ca"))
                    dirlinnam = cur.getString(cur.getColumnIndex("nameca"));
            }

            cur.close();
        }

        // The displayed names start from the picker names and may be replaced by via entries for
        // this line, as in indirectRoute.
        sname = Global.sname;
        dname = Global.dname;

        int v = 0, mcount = 0;
        Integer vialistSize = Global.vialist.size();
        for (v=0 ; v < vialistSize; v++) {
            HashMap<String, String> viamap = Global.vialist.get(v);
            String viastn = viamap.get("stn");
            String viastnline = viamap.get("line");
            if (viastn.equals(Global.sstn) && viastnline.equals(dirline)) {
                sname = viamap.get("vianame");
                mcount = mcount + 1;
            }
            if (viastn.equals(Global.dstn) && viastnline.equals(dirline)) {
                dname = viamap.get("vianame");
                mcount = mcount + 1;
            }
            if(mcount == 2)
                break;
        }

        updateRouteListDet(Integer.toString(counter),dirlinnam, sname, dname, sstnr, dstnr, dirline);
        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "Dir "
                    + Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname  + "', '" + dname  + "', '"
                    + sstnr + "', '" + dstnr + "', '" + dirline + "' )");




        changes = 0; stops = 0;
        // Positions 4 and 17 give 13 stops; on the line coded f1 with circleL6count 20, 13 > 10,
        // so the count becomes 20 - 13 = 7.
        stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));

        //Circle lines: take the shorter way round
        if(Global.circlelines.contains(dirline)) {
            if(dirline.equals("f1"))
                if(stops > Global.circleL6count/2)
                    stops = Global.circleL6count - stops;
            if(dirline.equals("l1"))
                if(stops > Global.circleL12count/2)
                    stops = Global.circleL12count - stops;
        }

        updateRouteListHeader(Integer.toString(counter), changes, stops);

        if (Global.log == 1)
            Log.i(getClass().getSimpleName(), "End Direct Route class");

    } //Direct Route Ends




    /**
     * Appends station rows to Global.stnlineslist, with the set depending on
     * Global.lineDetailsCallingActivity. "Main" lists a line's stations, "RouteList" lists one
     * leg's stations between stnrf and stnrt, and "MainSpinnerTouch" or "" builds the station
     * picker in Global.stations. It also reloads Global.vialist, which route building reads.
     */
    public void lineDetails() {

        String sql = "";

        Global.linemap = new HashMap<String, String>();

        //Line details

        String lnname = "", lnfrom = "", lnto = "", linnamfr = "", linnamto = "";

        // In the line views, the first row names the line and its two end stations. The inner
        // joins leave the names empty when a line's branfrom or branto has no station row.
        if(Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {

            sql = "SELECT a.line AS 'line', a.name AS 'linename', a.namees AS 'linenamees', a.nameca AS 'linenameca',"
                    + "a.branfrom AS 'branfrom', b.name AS 'branfromname',"
                    + "a.branto AS 'branto', c.name AS 'brantoname',"
                    + "a.include AS 'include' "
                    + "FROM lines AS a "
                    + "INNER JOIN stations AS b ON b.stn = a.branfrom "
                    + "INNER JOIN stations AS c ON c.stn = a.branto "
                    + " where a.line = '" + Global.line + "'";

            Cursor cur = DB.rawQuery(sql, null);
            if (cur != null) {

                if (cur.moveToFirst()) {

                    lnname = cur.getString(cur.getColumnIndex("linename"));
                    linnamfr = cur.getString(cur.getColumnIndex("branfromname"));
                    linnamto = cur.getString(cur.getColumnIndex("brantoname"));

                    if (Global.language.equals("es"))
                        lnname = cur.getString(cur.getColumnIndex("linenamees"));
                    if (Global.language.equals("ca"))
                        lnname = cur.getString(cur.getColumnIndex("linenameca"));

                }

                cur.close();
            }


            // Any ascdesc other than "ASC" or "" reverses the ends, so "DESC" shows branto ->
            // branfrom.
            if(!Global.ascdesc.equals("ASC") && !Global.ascdesc.equals("")) {
                lnfrom = linnamto;
                lnto = linnamfr;
            }
            else {
                lnfrom = linnamfr;
                lnto = linnamto;
            }


            Global.linenam = lnname;

            Global.linemap.put("name", lnname + " (" + lnfrom + " -> " + lnto + ")");
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");

            Global.stnlineslist.add(Global.linemap);

        }



        // Rebuilt on every call from viastn joined to stations, with one map per via entry holding
        // the station, the line and the via station's name.
        Global.vialist  = new  ArrayList<HashMap<String, String>>();

        sql = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn";
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {

                HashMap<String, String> viamap = new HashMap<String, String>();
                viamap.put("stn", cur.getString(cur.getColumnIndex("stn")));
                viamap.put("line", cur.getString(cur.getColumnIndex("line")));
                viamap.put("vianame", cur.getString(cur.getColumnIndex("vianame")));
                Global.vialist.add(viamap);


            }
            cur.close();
        }



        sql = "SELECT * FROM stations ";
        // Main: only stations with a position on the line, in position order; CAST keeps 10 after
        // 9.
        if(Global.lineDetailsCallingActivity.equals("Main"))
            sql = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST(" + Global.line + " AS INTEGER) ";
        if(Global.lineDetailsCallingActivity.equals("RouteList")) {
            // RouteList: positions from stnrf to stnrt, ordered by ascdesc. The range is empty
            // unless stnrf is numerically no greater than stnrt.
            sql = "SELECT * FROM stations WHERE CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " AND CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt + " ORDER BY CAST(" + Global.line + " AS INTEGER) " + Global.ascdesc ;
            //Circle lines: list the stations the shorter way round
            if(Global.circlelines.contains(Global.line)) {
                // On a circle line, a range longer than half the loop is listed the other way
                // round, through a temporary circlestations table. With ASC, stnrf 3, stnrt 18 and
                // 20 stations: 15 > 10 and st1 3 < st2 18, so the else branch inserts 3, 2, 1,
                // then 20, 19, 18, and switches ascdesc to DESC.
                int st1, st2, count=0;
                st1 = Integer.parseInt(Global.stnrf);
                st2 = Integer.parseInt(Global.stnrt);
                String sf, st;
                sf = Global.stnrf;
                st = Global.stnrt;
                // DESC swaps both pairs, so st1 and sf refer to the station the listing starts
                // from.
                if(Global.ascdesc.equals("DESC")) {
                    st1 = Integer.parseInt(Global.stnrt);
                    st2 = Integer.parseInt(Global.stnrf);
                    sf = Global.stnrt;
                    st = Global.stnrf;
                }
                if(Global.line.equals("f1"))
                    count = Global.circleL6count;
                if(Global.line.equals("l1"))
                    count = Global.circleL12count;
                if(Math.abs(st1-st2) > count/2) {
                    // "WHERE 0" copies the columns of stations with no rows. The table is created
                    // without IF NOT EXISTS, so it can be made once per connection.
                    sql = "CREATE TEMPORARY TABLE circlestations AS SELECT * FROM stations WHERE 0";
                    DB.execSQL(sql);
                    // DESC with stnrf 3 and stnrt 18 gives st1 18 > st2 3, so stations 18, 19, 20
                    // and then 1, 2, 3 are inserted, and ascdesc becomes ASC.
                    if(st1 > st2) {
                        sql = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= '"+sf+"' ORDER BY CAST(" + Global.line + " AS INTEGER) ASC";
                        DB.execSQL(sql);

                        sql = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) <= '"+st+"' ORDER BY CAST(" + Global.line + " AS INTEGER) ASC";
                        DB.execSQL(sql);

                        Global.ascdesc = "ASC";
                    }
                    else {
                        sql = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) <= '"+sf+"' ORDER BY CAST(" + Global.line + " AS INTEGER) DESC";
                        DB.execSQL(sql);

                        sql = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= '"+st+"' ORDER BY CAST(" + Global.line + " AS INTEGER) DESC";
                        DB.execSQL(sql);

                        Global.ascdesc = "DESC";
                    }

                    // Reading the temporary table replaces the range query built above.
                    sql = "SELECT * FROM circlestations";
                }
            }
        }
        if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
            Global.stations.clear();
            Global.stations.add("select");
            // Picker mode resets Global.stations with "select" as its first entry, and takes live
            // stations with stn below 1000, ordered by name.
            sql = "SELECT * FROM stations  WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y' order by name";
        }
        cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {

                Global.linemap = new HashMap<String, String>();

                String sname = cur.getString(cur.getColumnIndex("name"));
                String sstn = cur.getString(cur.getColumnIndex("stn"));


                String linefilterout = ""; //Station is a via station on this line
                // Line views leave out a station that has a via entry on the line being viewed.
                if(Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) { //Station Line Filter
                    for (int v=0 ; v < Global.vialist.size(); v++) {
                        HashMap<String, String> viamap = Global.vialist.get(v);
                        String viastn = viamap.get("stn");
                        String viastnline = viamap.get("line");
                        if (viastn.equals(sstn) && viastnline.equals(Global.line)) {
                            linefilterout = "Y";
                            break;
                        }
                    }
                }



                Global.linemap.put("stn", sstn);
                Global.linemap.put("name", sname);


                String fline ="";
                // lineExcl gathers the first letter of every line serving the station, for the
                // badges below. linestdb turns true once any serving line is not excluded.
                boolean linestdb = false; //Station has at least one line that is not excluded
                int lnall = Global.linesAll.size();

                List<String> lineExcl = new ArrayList<String>();
                for(int l=0; l<lnall; l++) {

                    fline = Global.linesAll.get(l);
                    String linecheck = cur.getString(cur.getColumnIndex(fline));
                    // Each serving line's position goes into the row under that line's code.
                    if(!linecheck.equals("")) {
                        lineExcl.add(fline.substring(0, 1));
                        Global.linemap.put(fline, linecheck);

                        //to filter stations without lines excluded
                        if(!Global.linesExcluded.contains(fline))
                            linestdb = true;
                    }
                }

                // For letters a to p, a badge with the short name from Global.shortnameMap is set,
                // padded by two spaces, or by one for j, k and l; a letter with no serving line
                // gets "". Letters outside a to p get no badge.
                if(lineExcl.contains("a"))
                    Global.linemap.put("a", "  "+Global.shortnameMap.get("a")+"  ");
                else Global.linemap.put("a", "");
                if(lineExcl.contains("b"))
                    Global.linemap.put("b", "  "+Global.shortnameMap.get("b")+"  ");
                else Global.linemap.put("b", "");
                if(lineExcl.contains("c"))
                    Global.linemap.put("c", "  "+Global.shortnameMap.get("c")+"  ");
                else Global.linemap.put("c", "");
                if(lineExcl.contains("d"))
                    Global.linemap.put("d", "  "+Global.shortnameMap.get("d")+"  ");
                else Global.linemap.put("d", "");
                if(lineExcl.contains("e"))
                    Global.linemap.put("e", "  "+Global.shortnameMap.get("e")+"  ");
                else Global.linemap.put("e", "");
                if(lineExcl.contains("f"))
                    Global.linemap.put("f", "  "+Global.shortnameMap.get("f")+"  ");
                else Global.linemap.put("f", "");
                if(lineExcl.contains("g"))
                    Global.linemap.put("g", "  "+Global.shortnameMap.get("g")+"  ");
                else Global.linemap.put("g", "");
                if(lineExcl.contains("h"))
                    Global.linemap.put("h", "  "+Global.shortnameMap.get("h")+"  ");
                else Global.linemap.put("h", "");
                if(lineExcl.contains("i"))
                    Global.linemap.put("i", "  "+Global.shortnameMap.get("i")+"  ");
                else Global.linemap.put("i", "");
                if(lineExcl.contains("j"))
                    Global.linemap.put("j", " "+Global.shortnameMap.get("j")+" ");
                else Global.linemap.put("j", "");
                if(lineExcl.contains("k"))
                    Global.linemap.put("k", " "+Global.shortnameMap.get("k")+" ");
                else Global.linemap.put("k", "");
                if(lineExcl.contains("l"))
                    Global.linemap.put("l", " "+Global.shortnameMap.get("l")+" ");
                else Global.linemap.put("l", "");
                if(lineExcl.contains("m"))
                    Global.linemap.put("m", "  "+Global.shortnameMap.get("m")+"  ");
                else Global.linemap.put("m", "");
                if(lineExcl.contains("n"))
                    Global.linemap.put("n", "  "+Global.shortnameMap.get("n")+"  ");
                else Global.linemap.put("n", "");
                if(lineExcl.contains("o"))
                    Global.linemap.put("o", "  "+Global.shortnameMap.get("o")+"  ");
                else Global.linemap.put("o", "");
                if(lineExcl.contains("p"))
                    Global.linemap.put("p", "  "+Global.shortnameMap.get("p")+"  ");
                else Global.linemap.put("p", "");

                String slati = cur.getString(cur.getColumnIndex("latitude"));
                Global.linemap.put("lat", slati);

                String slong = cur.getString(cur.getColumnIndex("longitude"));
                Global.linemap.put("lon", slong);

                String sx = cur.getString(cur.getColumnIndex("x"));
                Global.linemap.put("xcoord", sx);

                String sy = cur.getString(cur.getColumnIndex("y"));
                Global.linemap.put("ycoord", sy);

                String live = cur.getString(cur.getColumnIndex("live"));
                Global.linemap.put("live", live);


                // Line views append every row not dropped by the via filter. The picker appends
                // only stations with a usable line, and also adds their names to Global.stations.
                if(Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
                    if(linefilterout.equals("Y")) //Station Line Filter
                        continue;
                    else
                        Global.stnlineslist.add(Global.linemap);
                }
                if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
                    if(linestdb) {
                        Global.stnlineslist.add(Global.linemap);
                        Global.stations.add(sname);
                    }
                }

            }


            // A blank row closes the list after all the stations.
            Global.linemap = new HashMap<String, String>();
            Global.linemap.put("name", "");
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");
            Global.stnlineslist.add(Global.linemap);

            cur.close();
        }


    }


    /**
     * Finds the picker station closest to Global.lastKnownLat and lastKnownLon and stores its name
     * in Global.nearbystation; when no station qualifies, the old value stays. nearstation is
     * created without IF NOT EXISTS, so this can run once per connection.
     */
    public void searchStationNearby() {



        String sql = "CREATE TEMPORARY TABLE nearstation (name,diffsum)";
        DB.execSQL(sql);

        sql = "SELECT * FROM stations";
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {


                    String name = cur.getString(cur.getColumnIndex("name"));

                    // Only names in Global.stations, the list built by lineDetails in picker mode,
                    // are considered.
                    if(Global.stations.contains(name)) { //only valid source destination stations


                        // The distance is the sum of the absolute latitude and longitude
                        // differences in degrees and is used only for ranking: differences of 0.02
                        // and 0.01 give 0.03.
                        double diff = Math.abs(cur.getDouble(cur.getColumnIndex("latitude")) - Global.lastKnownLat)
                                + Math.abs(cur.getDouble(cur.getColumnIndex("longitude")) - Global.lastKnownLon);

                        sql = "INSERT into nearstation(name,diffsum) VALUES(?,"
                                + "?)";
                        DB.execSQL(sql, new Object[] {String.valueOf(name), diff});


                    }

                } while (cur.moveToNext());
            }
            cur.close();
        }


        sql = "SELECT * FROM nearstation ORDER by diffsum";
        cur = DB.rawQuery(sql, null);
        if (cur != null) {



            if (cur.moveToFirst()) {

                // The first row after sorting has the smallest diffsum.
                Global.nearbystation = cur.getString(cur.getColumnIndex("name"));
            }

            cur.close();
        }
    }


    /**
     * The untyped columns keep the text values they receive, so numbers need CAST when sorted.
     * This must run once on the current connection before searchRoutes.
     */
    public void createEmptyRoutetables() {

        String sql = "CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)";
        DB.execSQL(sql);

        sql = "CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)";
        DB.execSQL(sql);

    }


    public void saveUserSettings() {

        // Settings live in fixed slots 10 to 14 of userparams. INSERT OR REPLACE on the primary
        // key overwrites the earlier value, so each slot holds a single row.
        String sql = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
        DB.execSQL(sql);

        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')");
        DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')");

    }


    /**
     * The table is created first, so a fresh copy returns no rows instead of failing. Slots with
     * no row leave the Global defaults unchanged.
     */
    public void getUserSettings() {

        String sql = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
        DB.execSQL(sql);

        sql = "SELECT * FROM userparams";
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {

                    if (cur.getInt(cur.getColumnIndex("_id")) == 10)
                        Global.toggleVibration = cur.getString(cur.getColumnIndex("value"));
                    if (cur.getInt(cur.getColumnIndex("_id")) == 11)
                        Global.toggleToast = cur.getString(cur.getColumnIndex("value"));
                    if (cur.getInt(cur.getColumnIndex("_id")) == 12)
                        Global.langset = cur.getString(cur.getColumnIndex("value"));
                    // Slot 13 is parsed as an integer only when it is non-empty; a non-numeric
                    // value makes Integer.parseInt throw NumberFormatException.
                    if (cur.getInt(cur.getColumnIndex("_id")) == 13) {
                        String tip = cur.getString(cur.getColumnIndex("value"));
                        if(tip != null && !tip.equals(""))
                            Global.tooltip = Integer.parseInt(tip);
                    }
                    if (cur.getInt(cur.getColumnIndex("_id")) == 14)
                        Global.toggleEnhStationSearch = cur.getString(cur.getColumnIndex("value"));

                } while (cur.moveToNext());
            }
            cur.close();
        }
    }


    /**
     * Returns one entry per first letter of the line codes, taking the name from the first row
     * with that letter. Locale.UK keeps the uppercasing independent of the device locale.
     */
    public ArrayList<HashMap<String, String>> fetchLines() {

        ArrayList<HashMap<String, String>> linelist = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> linemap = new HashMap<String, String>();
        List<String> lincodes = new ArrayList<String>();

        String sql = "SELECT * from lines";
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {

                String line = cur.getString(cur.getColumnIndex("line"));
                String linename = cur.getString(cur.getColumnIndex("name"));
                if (Global.language.equals("es"))
                    linename = cur.getString(cur.getColumnIndex("namees"));
                if (Global.language.equals("ca"))
                    linename = cur.getString(cur.getColumnIndex("nameca"));

                //One entry per line letter
                String lincode = line.substring(0, 1);
                // A later line sharing a letter already listed is skipped, so branches appear
                // once.
                if(lincodes.contains(lincode))
                    continue;

                linemap = new HashMap<String, String>();
                linemap.put("lincode", lincode.toUpperCase(Locale.UK));
                linemap.put("name", linename);
                linelist.add(linemap);
                lincodes.add(lincode);

            }
            cur.close();
        }

        return linelist;
    }


    /**
     * Reads every line, with its end stations' names, into Global.lineinclusion. Each code is
     * appended to Global.linesAll, its first letter is mapped to its short name, and
     * Global.linesExcluded is brought in line with the include column. The inner joins drop any
     * line whose branfrom or branto is not a station.
     */
    public void fetchLineInclusion() {

        ArrayList<HashMap<String, String>> inclusionlist = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> inclmap = new HashMap<String, String>();

        String sql = "SELECT a.line AS 'line', a.name AS 'linename', a.namees AS 'linenamees',a.nameca AS 'linenameca',"
                + "a.branfrom AS 'branfrom', b.name AS 'branfromname', "
                + "a.branto AS 'branto', c.name AS 'brantoname', "
                + "a.include AS 'include',  a.shortname AS 'lineshortname' "
                + "FROM lines AS a "
                + "INNER JOIN stations AS b ON b.stn = a.branfrom "
                + "INNER JOIN stations AS c ON c.stn = a.branto ";
        Cursor cur = DB.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {

                String line = cur.getString(cur.getColumnIndex("line"));
                String linename = cur.getString(cur.getColumnIndex("linename"));
                String branfromname = cur.getString(cur.getColumnIndex("branfromname"));
                String brantoname = cur.getString(cur.getColumnIndex("brantoname"));
                if (Global.language.equals("es"))
                    linename = cur.getString(cur.getColumnIndex("linenamees"));
                if (Global.language.equals("ca"))
                    linename = cur.getString(cur.getColumnIndex("linenameca"));
                String include = cur.getString(cur.getColumnIndex("include"));
                String shortname = cur.getString(cur.getColumnIndex("lineshortname"));

                String branch = branfromname + " -> " + brantoname;

                inclmap = new HashMap<String, String>();
                inclmap.put("line", line);
                inclmap.put("linename", linename);
                inclmap.put("branch", branch);
                inclmap.put("include", include);
                inclmap.put("changed", "");
                inclusionlist.add(inclmap);

                Global.linesAll.add(line);
                // Lines sharing a first letter share one map entry, and the last row read wins.
                Global.shortnameMap.put(line.substring(0, 1), shortname);

                // "OFF" adds the line to the excluded list and "ON" removes it; any other value
                // leaves the line's exclusion unchanged.
                if(include.equals("OFF") && !Global.linesExcluded.contains(line))
                    Global.linesExcluded.add(line);
                if(include.equals("ON") && Global.linesExcluded.contains(line))
                    Global.linesExcluded.remove(line);

            }
            cur.close();
        }

        Global.lineinclusion = inclusionlist;
    }


    /**
     * Writes include values from Global.lineinclusion back to the lines table, so they persist
     * until onUpgrade recopies the file.
     */
    public void updateLineInclusion() {

        if(Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
            int lnsize = Global.lineinclusion.size();
            for (int l=0; l < lnsize; l++) {
                HashMap<String, String> inclmap = Global.lineinclusion.get(l);
                // Only entries marked "Y" are written. Clearing the mark afterwards stops a repeat
                // call from writing them again.
                if(inclmap.get("changed").equals("Y")) {
                    String line = inclmap.get("line");
                    String include = inclmap.get("include");
                    String sql = "UPDATE lines SET include = '" + include + "' WHERE line = '" + line + "'";
                    DB.execSQL(sql);
                    inclmap.put("changed", "");
                }
            }
        }
    }



}
