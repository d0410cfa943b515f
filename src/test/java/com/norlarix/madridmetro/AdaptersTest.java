/*
 * Binds SpAdapter and SpLineAdapter rows through the real row layouts and checks what each binding
 * and click writes back into Global. The filter tests drive the toggle and checkbox listeners and
 * read the exclusion lists, the "changed" marks and the toast count. The colour test checks how
 * the line cell is coloured from the line name. The station test checks greying by the "live" flag
 * and filtering by name.
 */
package com.norlarix.madridmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** SpAdapter and SpLineAdapter rows, bound through the app's row layouts as the screens bind them. */
public class AdaptersTest extends MetroTestBase {

    @Test
    public void filterLinesToggleKeepsExcludedLinesAndHintsOnce() {
        // j1 starts OFF and is already in linesExcluded, as fetchLineInclusion leaves a saved
        // exclusion.
        Global.lineinclusion.add(line("a1", "Line 1", "ON"));
        Global.lineinclusion.add(line("j1", "Line 10", "OFF"));
        Global.linesExcluded.add("j1");
        Global.SpAdapterCallingActivity = "FilterLines";
        SpAdapter adapter = new SpAdapter(app(), Global.lineinclusion, R.layout.listrows,
                new String[] {"linename", "line", "branch", "include"},
                new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});

        View line1 = adapter.getView(0, null, parent());
        ToggleButton toggle1 = line1.findViewById(R.id.onoff);
        // Both rows are bound before any change, so each toggle's state comes only from its
        // "include" value.
        ToggleButton toggle10 = adapter.getView(1, null, parent()).findViewById(R.id.onoff);
        assertEquals(View.VISIBLE, toggle1.getVisibility());
        assertEquals(View.GONE, line1.findViewById(R.id.checkBox).getVisibility());
        assertTrue(toggle1.isChecked());
        assertFalse(toggle10.isChecked());

        // Switching a1 off appends it after the existing exclusion, marks its entry OFF and "Y",
        // and shows the save hint once.
        toggle1.setChecked(false);
        assertEquals(Arrays.asList("j1", "a1"), Global.linesExcluded);
        assertEquals("OFF", Global.lineinclusion.get(0).get("include"));
        assertEquals("Y", Global.lineinclusion.get(0).get("changed"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Line filter changed. Press Save to keep it.", ShadowToast.getTextOfLatestToast());

        // Back on in the same row, then bound again as the list does: nothing more changes.
        toggle1.setChecked(true);
        assertEquals(Arrays.asList("j1"), Global.linesExcluded);
        assertEquals("ON", Global.lineinclusion.get(0).get("include"));
        // Binding the same recycled row again must not fire the listener a second time. The
        // exclusion list stays as ["j1"].
        toggle1 = adapter.getView(0, line1, parent()).findViewById(R.id.onoff);
        assertTrue(toggle1.isChecked());
        assertEquals(Arrays.asList("j1"), Global.linesExcluded);
        // Switching j1 on in its own row empties the list and marks that entry as changed too.
        toggle10.setChecked(true);
        assertEquals(Arrays.asList(), Global.linesExcluded);
        assertEquals(Arrays.asList("ON", "Y"), Arrays.asList(Global.lineinclusion.get(1).get("include"),
                Global.lineinclusion.get(1).get("changed")));
        // The count is still 1 after three toggles, so the hint appears only once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void inPlaceFilterCheckboxKeepsRouteLineExclusions() {
        // In-place entries carry no "branch", so only three keys are bound.
        Global.linefiltration.add(line("b1", "Line 2", "ON"));
        Global.linefiltration.add(line("c1", "Line 3", "ON"));
        Global.SpAdapterCallingActivity = "InPlaceFilterLines";
        SpAdapter adapter = new SpAdapter(app(), Global.linefiltration, R.layout.listrows,
                new String[] {"linename", "line", "include"}, new int[] {R.id.line, R.id.fnam, R.id.onofftext});

        View row = adapter.getView(0, null, parent());
        CheckBox box = row.findViewById(R.id.checkBox);
        // In this mode the row shows the checkbox and hides the toggle, the reverse of the
        // FilterLines rows.
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.onoff).getVisibility());
        assertTrue(box.isChecked());

        // Unchecking adds the code to routesLinesExcl and marks the entry, just as the toggle does
        // for linesExcluded.
        box.setChecked(false);
        assertEquals(Arrays.asList("b1"), Global.routesLinesExcl);
        assertEquals(Arrays.asList("OFF", "Y"), Arrays.asList(Global.linefiltration.get(0).get("include"),
                Global.linefiltration.get(0).get("changed")));

        box.setChecked(true);
        assertEquals(Arrays.asList(), Global.routesLinesExcl);
        // This mode shows no save hint, because there is nothing to save.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void lineCellIsColouredByLineName() {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // Position 0 holds the header text "Line", so the colours are checked from position 1 on.
        for (String name : new String[] {"Line", "Line 1", "Line 10", "Line 12", "Ramal"}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("1", name);
            row.put("2", "Sol");
            row.put("3", "Ópera");
            rows.add(row);
        }
        Global.SpAdapterCallingActivity = "RouteList";
        SpAdapter adapter = new SpAdapter(app(), rows, R.layout.listrows, new String[] {"1", "2", "3"},
                new int[] {R.id.line, R.id.fnam, R.id.tnam});

        assertEquals(colour(R.color.a1), background(adapter, 1));
        assertEquals(colour(R.color.j1), background(adapter, 2));
        assertNotEquals(colour(R.color.a1), colour(R.color.j1));
        assertEquals(colour(R.color.l1), background(adapter, 3));
        // "Ramal" is not of the "Line n" form, yet it gets its own colour, m1.
        assertEquals(colour(R.color.m1), background(adapter, 4));
    }

    @Test
    public void stationListFiltersByNameAndGreysClosedStations() throws Exception {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Comillas is the only row with live "N".
        for (String[] station : new String[][] {{"Sol", "Y"}, {"Gran Vía", "Y"}, {"Consolación", "Y"}, {"Comillas", "N"}}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", station[0]);
            row.put("live", station[1]);
            rows.add(row);
        }
        SpLineAdapter adapter = new SpLineAdapter(app(), rows, R.layout.listrowd, new String[] {"name"},
                new int[] {R.id.nam});

        View closed = adapter.getView(3, null, parent());
        assertEquals("Comillas", nameOf(closed).getText().toString());
        assertEquals(Color.LTGRAY, nameOf(closed).getCurrentTextColor());
        // Reusing the grey row for the live station Sol resets the text colour, so recycled rows
        // do not stay grey.
        assertNotEquals(Color.LTGRAY, nameOf(adapter.getView(0, closed, parent())).getCurrentTextColor());

        // Lower-case "sol" matches "Sol" and the inner "sol" of "Consolación", in list order, so
        // the match ignores case and finds substrings.
        filter(adapter, "sol");
        assertEquals(2, adapter.getCount());
        assertEquals("Sol", nameOf(adapter.getView(0, null, parent())).getText().toString());
        assertEquals("Consolación", nameOf(adapter.getView(1, null, parent())).getText().toString());

        // An empty search brings back all four rows.
        filter(adapter, "");
        assertEquals(4, adapter.getCount());
    }

    /**
     * Builds an entry with the five keys the inclusion and filtration lists use, unchanged to
     * begin with.
     */
    private static HashMap<String, String> line(String code, String name, String include) {
        HashMap<String, String> entry = new HashMap<>();
        entry.put("line", code);
        entry.put("linename", name);
        entry.put("branch", "");
        entry.put("include", include);
        entry.put("changed", "");
        return entry;
    }

    private int background(SpAdapter adapter, int position) {
        View row = adapter.getView(position, null, parent());
        // The line cell's background is read as a ColorDrawable, which is how the adapter is
        // expected to set it.
        return ((ColorDrawable) row.findViewById(R.id.line).getBackground()).getColor();
    }

    /**
     * The one-argument getColor needs no theme, so it is enough to compare with the adapter's
     * colour.
     */
    @SuppressWarnings("deprecation")
    private static int colour(int id) {
        return app().getResources().getColor(id);
    }

    private static FrameLayout parent() {
        // Every getView call gets a fresh parent, so no row is attached to an earlier one.
        return new FrameLayout(app());
    }

    private static TextView nameOf(View row) {
        return row.findViewById(R.id.nam);
    }

    /** Filters as LineDetails' search box does and waits for the result to be published. */
    private static void filter(SpLineAdapter adapter, String text) throws InterruptedException {
        // The one-element array lets the listener lambda set a flag that the wait below can read.
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        // Filtering runs asynchronously, so the counts are read only after the listener reports
        // the result.
        idleUntil(() -> done[0]);
    }
}
