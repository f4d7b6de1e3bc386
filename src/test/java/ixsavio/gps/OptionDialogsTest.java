/*
 * Robolectric tests that open the settings screens of the Options activity, change values in each
 * preference dialog, and check both the saved SharedPreferences keys and the values the map,
 * overlay, route, tile source and launch activity later read back. setUp points the shared static
 * options, data folder and tile folder at a fresh temporary folder and clears static route state.
 * Each dialog is opened by clicking its preference and then confirmed through helpers that idle
 * the main looper. The reader activities are built only after the dialogs have saved, so they
 * start from the stored values.
 */
package ixsavio.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.OptionsTest;
import ixsavio.base.R;
import ixsavio.osm.OpenStreetMapTileProviderConstants;

/** Диалоги настроек: открытие с пункта экрана, сохранение ключа и чтение его картой/оверлеем. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class OptionDialogsTest {
    /**
     * A fresh folder for each test keeps files such as error-1.log and magvar.pnt from leaking
     * into other tests, because pathIxsaVio and TILE_PATH_BASE are both pointed at it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SharedPreferences o;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        o = IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        IxsaVio.version = "IxsaVio 7.3";
        IxsaVio.pathIxsaVio = tmp.getRoot().getPath() + File.separator;
        OpenStreetMapTileProviderConstants.TILE_PATH_BASE = tmp.getRoot();
        o.edit().putBoolean("cbp_GPS_Offline", true).putInt("zoom_Map", 4).apply();
        // The routes list and the active index are static. They persist between tests in the same
        // JVM, so they are reset before each test.
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
    }

    /**
     * Builds a fully set-up Options activity whose EXTRA_SHOW_FRAGMENT names a fragment class in
     * ixsavio.base, so only that settings screen is shown.
     */
    static Options options(String screen) {
        Intent i = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "ixsavio.base." + screen);
        return Robolectric.buildActivity(Options.class, i).setup().get();
    }

    /**
     * Robolectric queues main-looper work instead of running it. Clicks that post dismissals or
     * saves take effect only after this call.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Нажатие на пункт экрана; возвращает открытый им диалог. */
    static AlertDialog open(Options a, String key) {
        // Takes the last PreferenceFragment in the list. If there is none, f stays null and the
        // click helper receives null.
        List<Fragment> fs = a.getFragmentManager().getFragments();
        PreferenceFragment f = null;
        for (Fragment x : fs) if (x instanceof PreferenceFragment) f = (PreferenceFragment) x;
        OptionsTest.click(f, key);
        // Re-reads the fragment list after the click and expects the newly shown DialogFragment to
        // be last. The cast fails if the click opened no dialog.
        fs = a.getFragmentManager().getFragments();
        return (AlertDialog) ((DialogFragment) fs.get(fs.size() - 1)).getDialog();
    }

    /**
     * The positive button is clicked first and the looper is idled afterwards, so the dialog's
     * save logic and dismissal finish before any preference is asserted.
     */
    static void ok(AlertDialog d) { d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }
    static void tap(AlertDialog d, int id) { d.findViewById(id).performClick(); idle(); }
    static void text(AlertDialog d, int id, String s) { ((EditText) d.findViewById(id)).setText(s); }
    static void seek(AlertDialog d, int id, int p) { ((SeekBar) d.findViewById(id)).setProgress(p); }

    /** Выбор цвета кнопкой диалога через окно палитры. */
    static void colour(AlertDialog d, int id, int c) {
        // Opens the palette window from the given button and fills its four channel seek bars from
        // one ARGB int. For 0x80123456 this gives A=0x80 (128), R=0x12 (18), G=0x34 (52) and
        // B=0x56 (86). The unsigned shift keeps alpha at 128 rather than a negative value.
        tap(d, id);
        AlertDialog p = (AlertDialog) ShadowDialog.getLatestDialog();
        seek(p, R.id.sb_color_A, c >>> 24); seek(p, R.id.sb_color_R, (c >> 16) & 255);
        seek(p, R.id.sb_color_G, (c >> 8) & 255); seek(p, R.id.sb_color_B, c & 255);
        ok(p);
    }

    static gps_Map map() {
        // The map is built and idled only after all dialogs have saved, so its start-up reads the
        // new preferences.
        gps_Map m = Robolectric.buildActivity(gps_Map.class).setup().get();
        idle();
        return m;
    }

    @Test
    public void gpsDialogsSaveWhatTheMapLoads() {
        Options a = options("frag_Opt_GPS");
        AlertDialog d = open(a, "p_Vid_Route");
        tap(d, R.id.bt_Add_Label); // метка БП: "Очистить" и "Сохранить" возвращают умолчания
        AlertDialog l = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("frag_Dialog_Label_BP")).getDialog();
        text(l, R.id.et_Text_1, "L1"); tap(l, R.id.bt_Save);
        assertEquals("L1", o.getString("label_BP_0_Text_1", ""));
        // Clear followed by Save removes the key instead of storing an empty string, as the
        // contains check confirms.
        tap(l, R.id.bt_Clear); tap(l, R.id.bt_Save);
        assertFalse(o.contains("label_BP_0_Text_1"));
        l.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle();
        // Sets the route colour through the palette rather than the preference, so the map's later
        // color_Route check covers the dialog path end to end.
        colour(d, R.id.bt_color_1, 0x80123456);
        seek(d, R.id.sb_LZP, 30);
        ok(d);
        assertEquals(0x80123456, o.getInt("color_GPS_Route", 0));

        d = open(a, "p_Minute_S"); tap(d, R.id.rb_2); ok(d);
        d = open(a, "p_GPS_Path"); tap(d, R.id.sw_Path); seek(d, R.id.sb_Width, 12); ok(d);
        d = open(a, "p_Xron"); tap(d, R.id.sw_GPS); ok(d);
        d = open(a, "p_GPS_minZ"); seek(d, R.id.sb_AP, 50); ok(d);
        d = open(a, "p_size_GPS_Font"); text(d, R.id.et_AP, "20"); ok(d);
        d = open(a, "p_GPS_Lock_WP");
        ((ListView) d.findViewById(R.id.lv_Lock)).performItemClick(null, 0, 0);
        ok(d);
        d = open(a, "p_GPS_Ele_Maps"); text(d, R.id.et_Sign_1, "300"); ok(d);
        d = open(a, "p_Svetofor"); text(d, R.id.et_Sign_1, "5"); ok(d);
        d = open(a, "p_Fly_Route"); tap(d, R.id.rb_2); ((Spinner) d.findViewById(R.id.sp_AP)).setSelection(0); ok(d);
        d = open(a, "p_Fly_ILS"); text(d, R.id.et_PTP, "150"); ok(d);
        d = open(a, "p_Type_Kurs"); tap(d, R.id.rb_UK); tap(d, R.id.rb_Value_dA); text(d, R.id.et_dAu_UK, "5"); ok(d);
        d = open(a, "p_Type_H"); tap(d, R.id.rb_H_bar); ok(d);
        assertEquals(2, o.getInt("n_Minute_S", 0));
        assertTrue(o.getBoolean("GPS_Path", false));
        assertEquals(300f, o.getFloat("HMap_Sign_0_dH", 0), 0);
        assertEquals("1", o.getString("lp_Prolet_PPM", ""));
        assertEquals(0, o.getInt("name_AP_to_PPM", 2)); // имя аэродрома в ППМ (View_Obj)
        assertEquals(2, o.getInt("type_H", 0));

        // Some of the worked values below: the progress of 50 on minimum zoom becomes minZ_AP 9,
        // the entry of 5 for the traffic-light distance becomes D_Sign_1 5000, and the increment
        // of 5 under the dA option becomes dM -5.
        gps_Map.dM = 0; gps_Map.type_H = 0; // диалоги ставят и сами; карта должна взять их из настроек
        gps_Map m = map();
        assertEquals(0x80123456, gps_Map.color_Route);
        assertEquals(2, gps_Map.n_Minute_S);
        assertTrue(gps_Map.bo_path);
        assertTrue(gps_Map.bo_xron_GPS);
        assertEquals(9, gps_Map.minZ_AP);
        // A font size of 20 is stored unscaled, and the map multiplies it by the display's
        // scaledDensity.
        assertEquals(20 * m.getResources().getDisplayMetrics().scaledDensity, gps_Map.size_Font_AP, 0.01);
        assertFalse(gps_Map.bo_Lock_WP[0]);
        assertEquals(300, m.h_map_ele[0], 0);
        assertEquals(5000, gps_Map.D_Sign_1, 0.5);
        assertEquals(1, gps_Map.n_Prolet_PPM);
        assertEquals(150, gps_Map.D_PTP, 0.5);
        assertEquals(-5, gps_Map.dM, 0);
        assertEquals(2, gps_Map.type_H);
    }

    @Test
    public void screenAndOverlayDialogsSaveWhatTheirReadersUse() {
        Options a = options("frag_Opt_GPS");
        AlertDialog d = open(a, "p_Svetofor");
        // Only the text of the colour label is read here. The later contains check shows that OK
        // without a change writes no color_Svet_Sign_3 key.
        assertEquals(" #80FF0000", ((TextView) d.findViewById(R.id.tv_color_3)).getText().toString()); // как рисует Screen_FL
        text(d, R.id.et_Vibro_dT, ""); tap(d, R.id.bt_Vibro); // пустое поле - проверка молчит
        // With 0.5 s and 2 repeats, the test vibration pattern is a 0 ms delay followed by three
        // 500 ms steps.
        text(d, R.id.et_Vibro_dT, "0.5"); text(d, R.id.et_Vibro_Povtor, "2"); tap(d, R.id.bt_Vibro);
        assertArrayEquals(new long[]{0, 500, 500, 500}, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        ok(d);
        assertFalse(o.contains("color_Svet_Sign_3"));
        d = open(a, "p_GPS_Setka"); seek(d, R.id.sb_W_Line, 15); colour(d, R.id.bt_color_1, 0xFF00FF00); ok(d);
        d = open(a, "p_Ki_13"); tap(d, R.id.sw_Ki_13); text(d, R.id.et_Grad, "45"); ok(d);
        // A slider progress of 80 is shown as 8% in the summary. The plane bitmap is then diagonal
        // * 0.08 wide.
        d = open(a, "p_GPS_plane_Icon"); seek(d, R.id.sbPlane_Size, 80); ok(d);
        assertTrue(ixsavio.base.frag_Opt_GPS.p_GPS_plane_Icon.getSummary().toString().endsWith("(8%)"));
        // The limit distance is entered as 2 and stored as 2000.
        d = open(a, "p_Ogr_D"); text(d, R.id.et_Ogr1_D, "2"); ok(d);
        d = open(a, "p_Night_Mode"); tap(d, R.id.rb_3); ok(d);
        d = open(a, "p_Mark"); tap(d, R.id.sw_Mark); text(d, R.id.et_Pref, "P-"); ok(d);
        d = open(a, "p_Link_Maps"); tap(d, R.id.sw_Auto); text(d, R.id.et_Hi, "http://127.0.0.1/hi/"); ok(d);
        assertEquals(3, o.getInt("Width_Setka_Line", 0));
        assertTrue(o.getBoolean("sw_Ki_13", false));
        assertEquals(2000, o.getFloat("Ogr1_D", 0), 0.5);
        assertEquals(3, o.getInt("Night_Mode", 0));
        assertTrue(o.getBoolean("GPS_btn_Mark", false));
        assertEquals("P-", o.getString("mark_WP_Name_Prefix", ""));
        assertEquals("http://127.0.0.1/hi/", o.getString("link_Hi", ""));

        // Screen_FL is built straight from the activity context. Its fields are set in the
        // constructor from the preferences that the dialogs saved, for example a grid-line slider
        // of 15 giving w_Line 3.
        Screen_FL fl = new Screen_FL(a, null);
        assertEquals(3, fl.w_Line);
        assertEquals(0xFF00FF00, fl.color_Line);
        assertEquals(45, fl.ki_13_grad, 0);
        assertEquals((int) (Screen_FL.diagonal * 0.08f), Screen_FL.getPlane("default", a).getWidth());
        // With this link saved, the tile for zoom 5, x 3, y 4 becomes the saved base followed by
        // 10/3/4.jpg, so the zoom in the URL is not the MapTile zoom.
        assertEquals("http://127.0.0.1/hi/10/3/4.jpg",
                ixsavio.osm.TileSourceFactory.SkyVector_Hi.getTileURLString(new org.osmdroid.tileprovider.MapTile(5, 3, 4)));
    }

    @Test
    public void calculationDialogsSaveWhatMapAndRouteRead() throws Exception {
        // The file is written into pathIxsaVio before the map is built, because the step_dm
        // assertion on the map relies on it.
        java.nio.file.Files.write(new File(tmp.getRoot(), "magvar.pnt").toPath(), new byte[]{4, 0});
        Options a = options("frag_Opt_Ras");
        AlertDialog d = open(a, "auto_Veter"); tap(d, R.id.sw_On); ok(d);
        d = open(a, "zax_Default"); text(d, R.id.et_ILS_H, "500"); ok(d);
        d = open(a, "table_GPS"); tap(d, R.id.sw_dM);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Закрыть" сохраняет
        // Row 3 of the CSV list is clicked. Afterwards CSV_item3 is false and CSV_item4 is true,
        // so row positions and key numbers are offset by one.
        d = open(a, "opt_CSV"); ((ListView) d.findViewById(R.id.lv_CSV)).performItemClick(null, 3, 3); ok(d);
        d = open(a, "opt_IShR"); text(d, R.id.et_Pad, "40"); text(d, R.id.et_Dano, "18"); ok(d);
        assertTrue(o.getBoolean("check_file_dM", false));
        assertFalse(o.getBoolean("CSV_item3", true));
        assertTrue(o.getBoolean("CSV_item4", false));
        assertEquals("18", o.getString("size_Dano_Font", ""));

        gps_Map m = map();
        assertTrue(gps_Map.bo_auto_vet);
        // An ILS point built with no explicit height takes the 500 saved as the approach default.
        assertEquals(500, m.ils_PPM(new GeoPoint(55.0, 37.0), "ILS", 0, 0).H, 0);
        assertEquals(4, m.step_dm);

        // gps_Route needs an active route with a points list. An empty route is added and made
        // active so that the activity can be set up and report pad_del 40 from et_Pad.
        ROUTE r = new ROUTE();
        r.name = "r.gpx";
        r.ppms = new java.util.ArrayList<>();
        gps_Map.routes.add(r);
        gps_Map.N_rou_Active = 0;
        gps_Route g = Robolectric.buildActivity(gps_Route.class).setup().get();
        assertEquals(40, g.pad_del);
    }

    @Test
    public void ilsSpeedInKnotsSavedAsKmh() {
        // The V unit is set before the screen is built, so the dialog reads and writes speeds in
        // that unit.
        o.edit().putString("V", "3").apply(); // узлы
        Options a = options("frag_Opt_Ras");
        AlertDialog d = open(a, "zax_Default"); text(d, R.id.et_ILS_V, "100"); ok(d);
        // 100 knots times 1.852 gives 185.2 km/h stored. Reopening converts back and shows 100.
        assertEquals(185.2, o.getFloat("ILS_V", 0), 0.01); // карта берёт км/ч
        d = open(a, "zax_Default");
        assertEquals("100", ((EditText) d.findViewById(R.id.et_ILS_V)).getText().toString());
    }

    @Test
    public void generalDialogsFolderDeleteAndErrorSend() throws Exception {
        // An error log must exist in pathIxsaVio for the send dialog to attach it below.
        new File(tmp.getRoot(), "error-1.log").createNewFile();
        o.edit().putInt("color_GPS_Route", 1).putString("V", "3").apply();
        Options a = options("frag_Opt_General");
        AlertDialog d = open(a, "pr_General_Del_Opt"); ok(d); // по умолчанию - только цвета
        assertFalse(o.contains("color_GPS_Route"));
        // V survives the default delete while the colour key is removed.
        assertEquals("3", o.getString("V", ""));

        d = open(a, "pr_General_Err_Send");
        ((ListView) d.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        text(d, R.id.et_Text_1, "crash");
        ok(d);
        // The started activity wraps the real send intent in EXTRA_INTENT. The text comes from
        // et_Text_1, and the attachment is a file URI to the log in the data folder.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("crash", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file://" + IxsaVio.pathIxsaVio + "error-1.log", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        String dir = new File(tmp.getRoot(), "fly").getPath() + File.separator;
        d = open(a, "pathIxsaVio"); text(d, R.id.et_PickFolder_path, dir); ok(d);
        assertEquals(dir, o.getString("pathIxsaVio", ""));
        // Clearing the static forces the IxsaVio launch to take the folder from the pathIxsaVio
        // preference saved just above.
        IxsaVio.pathIxsaVio = null;
        Robolectric.buildActivity(IxsaVio.class).setup();
        assertEquals(dir, IxsaVio.pathIxsaVio); // запуск читает новую папку
    }
}
