/*
 * Prepares every dialog test by pointing the app's settings and working folder at a temporary
 * directory and creating an empty navigation base. It installs the route P0-P1-P2 in gps_Map's
 * static state and only then builds the gps_Map activity, so the map starts with that data. Helper
 * methods open dialogs from the options menu or as fragments. They fetch each dialog by tag after
 * draining the main looper, because a shown DialogFragment is attached only when the looper runs.
 */
package ixsavio.gps.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_MapTest;
import ixsavio.gps.load_Objects;

/** Общая подготовка: карта с маршрутом P0(55,37) - P1(55,38) - P2(55,39) и пустой базой. */
public abstract class MapDlgBase {
    /**
     * Each test gets a fresh folder, so base files and saved lists never carry over.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    gps_Map m;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Statics and preferences are prepared before the activity is built, so its start already
        // sees them.
        db = mapWithRoute(tmp.getRoot());
        m = Robolectric.buildActivity(gps_Map.class).setup().get();
        idle();
    }

    /** Настройки в dir, пустая база dir/my.pnd (её и возвращает) и маршрут P0 - P1 - P2 - для карты. */
    public static SQLiteDatabase mapWithRoute(File dir) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        IxsaVio.pathIxsaVio = dir.getPath() + File.separator;
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).apply();
        SQLiteDatabase db = load_Objects.createDB(new File(dir, "my.pnd").getPath());
        // nav_dbs is static and is replaced rather than cleared, which drops bases left by an
        // earlier test.
        gps_Map.nav_dbs = new ArrayList<>();
        gps_Map.nav_dbs.add(db);
        // gps_MapTest.route also makes this route active, with point 1 as the active point.
        gps_MapTest.route(55.0, 37.0, 38.0, 39.0);
        return db;
    }

    public static void idle() {
        // Runs every task already due on the main looper, including fragment commits and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog d, int button) {
        // The click is followed by idle, so whatever dialog or change the button starts has been
        // applied by the time the caller checks it.
        d.getButton(button).performClick();
        idle();
    }

    static void ok(AlertDialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Пункт меню карты (R.menu.gps_map) -> диалог с тегом "frag_Dialog_" + name. */
    AlertDialog menu(int id, String name) {
        // A PopupMenu on the map view supplies a plain Menu for the activity to inflate into. The
        // three calls follow the order the system uses, so items changed in onPrepareOptionsMenu
        // behave as they would on a device.
        Menu menu = new PopupMenu(m, m.mapView).getMenu();
        m.onCreateOptionsMenu(menu);
        m.onPrepareOptionsMenu(menu);
        m.onOptionsItemSelected(menu.findItem(id));
        return dialog("frag_Dialog_" + name);
    }

    /** Открыть диалог, которого нет в меню, как его открывает вызывающее окно. */
    AlertDialog open(DialogFragment f) {
        // The tag is the fragment's simple class name, the same string that dialog() and the tests
        // use to find it again.
        String tag = f.getClass().getSimpleName();
        f.show(m.getFragmentManager(), tag);
        return dialog(tag);
    }

    AlertDialog dialog(String tag) {
        // show only schedules the fragment transaction. Idling first lets findFragmentByTag see
        // the fragment; without it the lookup returns null and the cast fails.
        idle();
        return (AlertDialog) ((DialogFragment) m.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * String.valueOf lets numbers and empty strings go into a field alike, and an empty string
     * clears the field.
     */
    static void set(AlertDialog d, int id, Object v) {
        ((EditText) d.findViewById(id)).setText(String.valueOf(v));
    }
}
