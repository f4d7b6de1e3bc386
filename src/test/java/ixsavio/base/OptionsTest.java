/*
 * Robolectric tests for the Options settings activity. Each test opens it on a given fragment, or
 * on the header list when none is given, acts through click, dialog buttons or list items, and
 * reads results back from IxsaVio.Options or from files in the temporary data root. setUp resets
 * the statics those checks depend on before every test. click is public and static so NavDBTest
 * can drive its own screen with it.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.base.NavDBTest.dialog;
import static ixsavio.base.NavDBTest.press;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixsavio.osm.OpenStreetMapTileProviderConstants;

/** Экран настроек: заголовки, экраны, диалоги, профиль настроек, цвет, язык. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The statics persist across tests, so the preferences handle, version string and data
        // root are reset each time.
        IxsaVio.Options = null;
        IxsaVio.version = "IxsaVio 7.3";
        IxsaVio.pathIxsaVio = tmp.getRoot().getPath() + File.separator;
        OpenStreetMapTileProviderConstants.TILE_PATH_BASE = tmp.getRoot(); // как после запуска IxsaVio
    }

    private Options options(String fragment) {
        Intent i = new Intent();
        // Without EXTRA_SHOW_FRAGMENT the activity shows the header list.
        if (fragment != null) i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        return Robolectric.buildActivity(Options.class, i).setup().get();
    }

    private PreferenceFragment screen(Options a) {
        List<android.app.Fragment> fs = a.getFragmentManager().getFragments();
        // After a header click the shown screen is the last fragment added.
        return (PreferenceFragment) fs.get(fs.size() - 1);
    }

    // Нажатие на пункт экрана, как пальцем
    public static void click(PreferenceFragment f, String key) {
        // Finds the adapter position whose item is the very same Preference object and calls
        // onItemClick as a tap would. An unknown key matches nothing and nothing happens. The idle
        // runs any dialog the click posted.
        PreferenceScreen ps = f.getPreferenceScreen();
        ListAdapter ad = ps.getRootAdapter();
        Preference p = f.findPreference(key);
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) == p) ps.onItemClick(null, null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyScreenOpensFromItsHeader() {
        Options a = options(null);
        List<PreferenceActivity.Header> hs = new ArrayList<>();
        // The header list is loaded straight from R.xml.options so each header can be clicked with
        // its real index.
        a.loadHeadersFromResource(R.xml.options, hs);
        int n = 0;
        for (int i = 0; i < hs.size(); i++) {
            if (hs.get(i).fragment == null) continue;
            a.onHeaderClick(hs.get(i), i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(hs.get(i).fragment, screen(a).getClass().getName());
            assertEquals(a.getString(hs.get(i).titleRes), a.getTitle().toString());
            n++;
        }
        // Seven headers open a fragment. A new settings screen changes this count.
        assertEquals(7, n);
    }

    @Test
    public void profileSavedAndLoadedBack() {
        Options a = options("ixsavio.base.frag_Opt_General");
        // V and track_Width are set before saving so the profile file has known values to restore.
        IxsaVio.Options.edit().putString("V", "3").putInt("track_Width", 4).apply();
        click(screen(a), "pr_General_Save_All_Opt");
        AlertDialog d = dialog(a, "frag_Dialog_Save_Opt");
        ((EditText) d.findViewById(R.id.et_Name)).setText("prof");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(tmp.getRoot(), "prof.xml").exists());

        // Values are changed and one key removed. Loading must restore V and track_Width but leave
        // the current pathIxsaVio.
        IxsaVio.Options.edit().putString("V", "0").remove("track_Width").putString("pathIxsaVio", IxsaVio.pathIxsaVio).apply();
        click(screen(a), "pr_General_Load_Opt");
        d = dialog(a, "frag_Dialog_Load_Opt");
        // prof.xml is the first entry in the profile list.
        shadowOf(d).clickOnItem(0);
        assertEquals("3", IxsaVio.Options.getString("V", ""));
        assertEquals(IxsaVio.pathIxsaVio, IxsaVio.Options.getString("pathIxsaVio", "")); // папка данных остаётся
        assertEquals(4, IxsaVio.Options.getInt("track_Width", 0));
    }

    @Test
    public void colourPickerChangesColour() {
        Options a = options("ixsavio.base.frag_Opt_Color");
        PreferenceFragment f = screen(a);
        click(f, "color_GPS_Zag_text");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sb_color_A)).setProgress(0x80);
        ((SeekBar) d.findViewById(R.id.sb_color_R)).setProgress(0x12);
        ((SeekBar) d.findViewById(R.id.sb_color_G)).setProgress(0x34);
        ((SeekBar) d.findViewById(R.id.sb_color_B)).setProgress(0x56);
        // The A, R, G and B bars give 0x80, 0x12, 0x34 and 0x56, stored as the int 0x80123456 and
        // shown as "#80123456".
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80123456, IxsaVio.Options.getInt("color_GPS_Zag_text", 0));
        assertEquals("#80123456", f.findPreference("color_GPS_Zag_text").getSummary().toString());
    }

    @Test
    public void englishChosenShowsEnglish() {
        Options a = options(null);
        List<PreferenceActivity.Header> hs = new ArrayList<>();
        a.loadHeadersFromResource(R.xml.options, hs);
        // The language header has no screen of its own. Clicking it shows frag_Dialog_Lang.
        for (PreferenceActivity.Header h : hs) if (h.id == R.id.hd_LangF) a.onHeaderClick(h, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // List position 2 is expected to store "en" under Lang.
        ixsavio.gps.MapSourcesTest.find(dialog(a, "frag_Dialog_Lang").getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        assertEquals("en", IxsaVio.Options.getString("Lang", ""));
        // A fresh activity shows English titles, and the header summary shows the chosen language
        // name.
        Options e = options("ixsavio.base.frag_Opt_General");
        assertEquals("About", screen(e).findPreference("pr_General_About").getTitle().toString());
        ListAdapter hl = options(null).getListView().getAdapter(); // заголовок "Язык" показывает выбранный
        for (int i = 0; i < hl.getCount(); i++)
            if (((PreferenceActivity.Header) hl.getItem(i)).id == R.id.hd_LangF)
                assertEquals("English", ((PreferenceActivity.Header) hl.getItem(i)).getSummary(a.getResources()));
    }

    @Test
    public void trackAndIconDialogsSaveTheirKeys() {
        Options a = options("ixsavio.base.frag_Opt_GPS");
        click(screen(a), "p_Track");
        AlertDialog d = dialog(a, "frag_Dialog_Track");
        ((EditText) d.findViewById(R.id.et_W_Track)).setText("3");
        ((Switch) d.findViewById(R.id.sw_Track_Rec_Visual)).setChecked(false);
        // Width 3 is stored as an int. Turning the switch off is expected to store true under
        // track_Rec_Vis.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, IxsaVio.Options.getInt("track_Width", 0));
        assertTrue(IxsaVio.Options.getBoolean("track_Rec_Vis", false));

        click(screen(a), "p_Size_Icon_Obj");
        d = dialog(a, "frag_Dialog_Size_Icon_Obj");
        ((EditText) d.findViewById(R.id.et_Size_AP)).setText("2.5");
        // Only the AP size is typed. The WP size is expected to be saved as 1.19.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2.5f, IxsaVio.Options.getFloat("size_icon_AP", 0), 0);
        assertEquals(1.19f, IxsaVio.Options.getFloat("size_icon_WP", 0), 0);
    }

    @Test
    public void newPointDefaultsStoredInBaseUnits() {
        Options a = options("ixsavio.base.frag_Opt_Ras");
        // With V set to 3 (knots), 100 typed is stored as 100 × 1.852 = 185.2. A bank of 120 is
        // expected to be stored as 89.
        IxsaVio.Options.edit().putString("V", "3").apply(); // узлы
        click(screen(a), "ppm_Default");
        AlertDialog d = dialog(a, "frag_Dialog_Default_PPM");
        ((EditText) d.findViewById(R.id.et_V)).setText("100");
        ((EditText) d.findViewById(R.id.et_Kren)).setText("120");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(185.2f, IxsaVio.Options.getFloat("PPM_default_V", 0), 0.01f);
        assertEquals(89f, IxsaVio.Options.getFloat("PPM_default_Kren", 0), 0);
        click(screen(a), "ppm_Default");
        d = dialog(a, "frag_Dialog_Default_PPM");
        ((EditText) d.findViewById(R.id.et_H)).setText("-"); // только знак
        // A lone "-" is stored as height 0. V is not retyped and stays 185.2 after the second
        // save.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0f, IxsaVio.Options.getFloat("PPM_default_H", 1), 0);
        assertEquals(185.2f, IxsaVio.Options.getFloat("PPM_default_V", 0), 0.01f);
    }

    @Test
    public void profileSharedAsFile() throws Exception {
        // The empty day.xml is the only profile listed.
        new File(tmp.getRoot(), "day.xml").createNewFile();
        Options a = options("ixsavio.base.frag_Opt_General");
        click(screen(a), "pr_General_Share_Opt");
        shadowOf(dialog(a, "frag_Dialog_Load_Opt")).clickOnItem(0);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + IxsaVio.pathIxsaVio + "day.xml", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void crashIsLoggedForErrorSend() {
        // The handler installed by IxsaVio writes its log into pathIxsaVio taken from default
        // preferences, with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pathIxsaVio", IxsaVio.pathIxsaVio).apply();
        // Cleared before the home screen starts, so the handler called next is the one IxsaVio
        // installs. The old handler is restored afterwards so later tests are unaffected.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        Robolectric.buildActivity(IxsaVio.class).setup();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(old);
        // Exactly one error-*.log is expected for the single exception.
        File[] logs = tmp.getRoot().listFiles((dir, name) -> name.startsWith("error-") && name.endsWith(".log"));
        assertEquals(1, logs.length);
    }

    // Долгое нажатие на "Выход": вместо выхода диалог "Ячейка 7", выбранная команда встаёт в ячейку
    @Test
    public void homeCellReassignedByLongPress() {
        // Cell 7 starts as Exit. A one-second press, made by advancing the looper clock between
        // DOWN and UP, must open the cell dialog instead of finishing the activity. A later short
        // click then runs the newly assigned journal command, gps_Xron.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pathIxsaVio", IxsaVio.pathIxsaVio).apply();
        IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
        android.view.View exit = home.findViewById(R.id.tv_mainGrid_7);
        long t = android.os.SystemClock.uptimeMillis();
        exit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        exit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ячейка 7", shadowOf(d).getTitle().toString());
        shadowOf(d).clickOnItem(6); // журнал
        exit.performClick();
        assertEquals(ixsavio.gps.gps_Xron.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
