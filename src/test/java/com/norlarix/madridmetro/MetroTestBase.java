package com.norlarix.madridmetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared by the tests: each starts as a first run, with Global as the app starts it (its static
 * fields outlive a test), and drives the screens the way the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MetroTestBase {

    @Before
    public void resetGlobal() throws Exception {
        byte[] bytes = Global.class.getResourceAsStream("Global.class").readAllBytes();
        Class<?> fresh = new ClassLoader(null) {
            Class<?> load() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.load();
        for (Field field : Global.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            Object value = fresh.getDeclaredField(field.getName()).get(null);
            if (value instanceof ArrayList) value = new ArrayList<>((ArrayList<?>) value);
            if (value instanceof HashMap) value = new HashMap<>((HashMap<?, ?>) value);
            field.set(null, value);
        }
        Locale.setDefault(Locale.ENGLISH);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The user has allowed location, so Main asks for nothing at start.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, as a Filter publishes from its own thread. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue("finished in time", done.getAsBoolean());
    }

    static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    /** Picks a station in a spinner as the user does; the item listener runs on layout. */
    static void pick(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        spinner.setSelection(Global.stations.indexOf(name));
        idle();
    }

    /** Starts the activity that the given one started last, from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void clickText(Activity activity, String label) {
        clickText(activity.getWindow().getDecorView(), label);
    }

    /** Clicks the view under root that shows this text, as the user taps a button's word. */
    static void clickText(View root, String label) {
        View view = find(root, label);
        org.junit.Assert.assertNotNull(label, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row maps a list shows. */
    @SuppressWarnings("unchecked")
    static List<HashMap<String, String>> rows(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((HashMap<String, String>) adapter.getItem(i));
        return rows;
    }

    /** Taps the first row whose value under key is the given text. */
    static void tapRow(Activity activity, int listId, String key, String value) {
        List<HashMap<String, String>> rows = rows(activity, listId);
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).get(key))) {
                ListView list = activity.findViewById(listId);
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        org.junit.Assert.fail("no row " + key + "=" + value);
    }
}
