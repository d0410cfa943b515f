package com.norlarix.madridmetro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static state shared by the screens, the adapters and DBOps. Values pass between activities
 * through these fields instead of intent extras.
 */
public class Global {

    // Screen that started the current LineDetails, FilterLines or SpAdapter use.
    public static String lineDetailsCallingActivity = "";
    public static String FilterLineCallingActivity = "";
    public static String SpAdapterCallingActivity = "";

    // Which panel Service shows: "tflSmap", "settings" or "terms".
    public static String webservice = "";

    // User settings, saved in the userparams table.
    public static String toggleVibration = "ON";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "S";
    public static String langset = "Default";
    public static int tooltip = 1;
    public static int maxtips = 20;

    // Device language in effect, for the localised line names.
    public static String language = "";

    // Route search options.
    public static String sortByStops = "Y";
    public static String sortByChanges = "N";
    public static int limit = 20;

    // "S" or "D": which side a station choice fills.
    public static String spinner = "";

    // Source station.
    public static String sname = "", sstn = "", slat = "", slon = "", szone = "", sx = "", sy = "";
    public static List<String> sline = new ArrayList<String>();
    public static int sspinnerpos = 0;

    // Destination station.
    public static String dname = "", dstn = "", dlat = "", dlon = "", dzone = "", dx = "", dy = "";
    public static List<String> dline = new ArrayList<String>();
    public static int dspinnerpos = 0;

    // Station names offered in the pickers, "select" first.
    public static ArrayList<String> stations = new ArrayList<String>();

    // Line details: the line, its name and the rows LineDetails lists (maps of station values).
    public static String line = "", linenam = "";
    public static HashMap<String, String> linemap = new HashMap<String, String>();
    @SuppressWarnings("rawtypes")
    public static ArrayList stnlineslist = new ArrayList();

    // Route leg chosen in RouteList: positions, direction and end names.
    public static String stnrf = "", stnrt = "", ascdesc = "", stnrfnam = "", stnrtnam = "";

    // Station chosen in LineDetails for StationDetails.
    public static String station = "";
    public static HashMap<String, String> stationMap = null;
    public static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();

    // Via stations: stn, line and the via station's name.
    public static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();

    // Lines: every code, badge text by first letter, inclusion and exclusions.
    public static List<String> linesAll = new ArrayList<String>();
    public static HashMap<String, String> shortnameMap = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
    public static ArrayList<String> linesExcluded = new ArrayList<String>();
    public static String toastFilterOnce = "";

    // Lines used by the found routes and those unchecked in InPlaceFilterLines.
    public static ArrayList<String> routesLines = new ArrayList<String>();
    public static ArrayList<String> routesLinesExcl = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();

    // Number of routes found, as text.
    public static String counter = "";

    // Circle lines (f1 Line 6, l1 Line 12) and their station counts.
    public static List<String> circlelines = new ArrayList<String>();
    public static int circleL6count = 28;
    public static int circleL12count = 28;

    // Nearest station search.
    public static double lastKnownLat = 0, lastKnownLon = 0;
    public static String nearbystation = "";

    // Schematic map positions handed to Service.
    public static String tmpsx = "", tmpsy = "", tmpdx = "", tmpdy = "";

    // 1 writes debug logs.
    public static int log = 0;
}
