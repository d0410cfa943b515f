/*
 * Prints what Main shows at startup: stations are first written to the "localPreferences" file as
 * an earlier run would save them, Main is started under Robolectric and the main looper idled,
 * then the title, the station count and, for each side, the chosen station with its visible badges
 * are printed.
 */
package com.norlarix.madridmetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: Main created, started and resumed under Robolectric, then prints what its
 * screen shows. Not part of the test run; see README. -Dsource=NAME and -Ddestination=NAME act as
 * the stations saved by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // An absent property writes an empty name; commit writes synchronously, so the values are
        // stored before Main reads them.
        context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putString("sname", System.getProperty("source", ""))
                .putString("dname", System.getProperty("destination", "")).commit();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner source = main.findViewById(R.id.sourceval);
        System.out.println("Main: " + main.getTitle());
        // One is subtracted for the "select" entry.
        System.out.println("Stations listed: " + (source.getCount() - 1) + " (after \"select\")");
        print(main, "Source", R.id.sourceval, new int[] {R.id.sa1, R.id.sb1, R.id.sc1, R.id.sd1, R.id.se1, R.id.sf1,
                R.id.sg1, R.id.sh1, R.id.si1, R.id.sj1, R.id.sk1, R.id.sl1, R.id.sm1, R.id.sn1, R.id.so1, R.id.sp1, R.id.szone});
        print(main, "Destination", R.id.destinationval, new int[] {R.id.da1, R.id.db1, R.id.dc1, R.id.dd1, R.id.de1, R.id.df1,
                R.id.dg1, R.id.dh1, R.id.di1, R.id.dj1, R.id.dk1, R.id.dl1, R.id.dm1, R.id.dn1, R.id.do1, R.id.dp1, R.id.dzone});
    }

    /**
     * Prints each visible badge in array order, trimmed and bracketed, so a badge reading "  1  "
     * prints as [1]; hidden badges are skipped.
     */
    private static void print(Main main, String side, int spinner, int[] badges) {
        StringBuilder shown = new StringBuilder();
        for (int id : badges) {
            TextView badge = main.findViewById(id);
            if (badge.getVisibility() == View.VISIBLE) {
                shown.append(" [").append(badge.getText().toString().trim()).append("]");
            }
        }
        System.out.println(side + ": " + ((Spinner) main.findViewById(spinner)).getSelectedItem() + shown);
    }
}
