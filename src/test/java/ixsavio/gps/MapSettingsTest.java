/*
 * Sets map-screen options through the same preference dialogs a user would use, opened with
 * helpers from OptionDialogsTest. It then builds gps_Map and checks the resulting views, stored
 * values and drawn pixels. setUp points IxsaVio at a temporary folder and the default preferences.
 * It also empties the static route and touch lists, since gps_Map keeps them between tests.
 */
package ixsavio.gps;

import static ixsavio.gps.OptionDialogsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;

/** Настройки экрана карты из диалогов настроек: ночной режим, кнопка метки, цвета и шрифты полей. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapSettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        IxsaVio.pathIxsaVio = tmp.getRoot().getPath() + File.separator;
        // These options are written before any map is built, so both tests open the map with
        // offline on, zoom 4 and the same db_Tap value.
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).putInt("zoom_Map", 4).putInt("db_Tap", 20).apply();
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.touch_RWEs.clear();
    }

    @Test
    public void nightModeAndWidgetStylesApplyOnResume() {
        Options a = options("frag_Opt_GPS");
        AlertDialog d = open(a, "p_Night_Mode");
        tap(d, R.id.rb_1);
        colour(d, R.id.bt_color_1, 0xFF00FF00); // затемнение зелёным: красного и синего нет
        ok(d);
        d = open(a, "p_size_GPS_Font"); text(d, R.id.et_Scale, "30"); text(d, R.id.et_ZT, "20"); ok(d);
        d = open(a, "p_GPS_Vid"); tap(d, R.id.sw_Acc); tap(d, R.id.sw_UTC_Time); tap(d, R.id.sw_Round_MK); ok(d);
        // These colour and fast-menu values are written straight to preferences; com_Fast_Menu
        // lists commands 26 and 3.
        IxsaVio.Options.edit().putInt("color_GPS_dM_fon", 0xFF123456).putInt("color_GPS_ILS_calc", 0xFFFF0000) // как frag_Opt_Color
                .putString("com_Fast_Menu", "26,3").putBoolean("show_F_Menu_P", true).putInt("color_F_Menu_Text", 0xFF00FF00).apply(); // и opt_F_Menu
        // The map is built only after every option is stored, so the checks below test values as
        // read when it starts.
        gps_Map m = map();
        float sd = m.getResources().getDisplayMetrics().scaledDensity;
        // Sizes are stored in sp and read back in px, so 30 becomes 30 * scaledDensity.
        assertEquals(30 * sd, m.tv_Scale.getTextSize(), 0.01);
        assertEquals(0xFF123456, ((android.graphics.drawable.ColorDrawable) m.tv_dM.getBackground()).getColor());
        // Tapping sw_Acc hid the accuracy field, and tapping sw_UTC_Time showed the UTC clock,
        // whose text ends in UTC.
        assertEquals(View.GONE, m.tv_Acc.getVisibility());
        assertEquals(View.VISIBLE, m.tv_UTC.getVisibility());
        assertTrue(m.tv_UTC.getText().toString().endsWith("UTC"));
        android.view.ViewGroup fm = m.findViewById(R.id.ll_F_Menu); // быстрое меню: команда 26 - авто-ветер
        // There is one child per command in the list 26,3; the first must carry the configured
        // text colour, and clicking it must turn auto_veter_On on.
        assertEquals(2, fm.getChildCount());
        assertEquals(0xFF00FF00, ((TextView) fm.getChildAt(0)).getCurrentTextColor());
        fm.getChildAt(0).performClick();
        assertTrue(IxsaVio.Options.getBoolean("auto_veter_On", false));
        // With sw_Round_MK tapped, 123.44 is shown as 123 followed by the degree sign in row 2 of
        // listGPS.
        m.setCourse(123.44, "");
        assertEquals("123" + ixsavio.base.F.s_GRD, gps_Map.listGPS.get(2).get("V"));
        // строка закрепа: ключ порядка скрыт, расчёт после знака - цветом "calc"
        gps_Map.aa_ILS.add("000P1☼45°");
        TextView row = (TextView) gps_Map.aa_ILS.getView(0, null, m.lv_GPS_ILS);
        Spanned t = (Spanned) row.getText();
        assertEquals("P1☼45°", t.toString());
        assertEquals(0xFFFF0000, t.getSpans(2, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        // The row text uses the size of 20 entered in et_ZT, again scaled by scaledDensity.
        assertEquals(20 * sd, row.getTextSize(), 0.01);
        View root = m.getWindow().getDecorView();
        // The whole window is drawn into a bitmap, so the night colour is visible in the pixel at
        // the centre of the map view.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int[] at = new int[2];
        m.mapView.getLocationInWindow(at);
        int px = b.getPixel(at[0] + m.mapView.getWidth() / 2, at[1] + m.mapView.getHeight() / 2); // серый фон плиток через фильтр
        // With the green darkening colour, a grey background keeps only its green channel: red
        // plus blue must be 0, and green must still be above 0x40.
        assertEquals(0, Color.red(px) + Color.blue(px));
        assertTrue(Color.green(px) > 0x40);

        IxsaVio.Options.edit().putInt("Night_Mode", 0).apply(); // сброс виден после возврата на карту
        // A pause and resume is enough for Night_Mode 0 to leave the parent of scr_FL with no
        // layer.
        m.onPause(); m.onResume();
        assertEquals(View.LAYER_TYPE_NONE, ((View) m.scr_FL.getParent()).getLayerType());
    }

    @Test
    public void markButtonSavesPositionIntoChosenDatabase() throws Exception {
        // Two databases are open in nav_dbs, with nav.pnd second; only nav.pnd sits in the GPSMap
        // folder, and the asserts below require the mark to land in it after item 0 is chosen.
        File f = new File(tmp.newFolder("GPSMap"), "nav.pnd");
        gps_Map.nav_dbs = new ArrayList<>();
        gps_Map.nav_dbs.add(load_Objects.createDB(tmp.newFile("other.pnd").getPath()));
        SQLiteDatabase db = load_Objects.createDB(f.getPath());
        gps_Map.nav_dbs.add(db);
        Options a = options("frag_Opt_GPS");
        AlertDialog d = open(a, "p_Mark");
        tap(d, R.id.sw_Mark);
        ((Spinner) d.findViewById(R.id.sp_Mode)).setSelection(1); // метка с записью в базу
        tap(d, R.id.bt_set_DB);
        // bt_set_DB opens a separate list dialog; clicking its first item picks the database
        // before the settings dialog d is confirmed.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        ok(d);

        gps_Map m = map();
        assertEquals(View.VISIBLE, m.iv_Mark.getVisibility());
        gps_Map.cur_GP = new GeoPoint(55.5, 37.25);
        m.iv_Mark.performClick();
        // The short sleep and idle give the mark's write time to finish before the table is read.
        Thread.sleep(200);
        idle();
        // One tapped position is recorded, and the first wps row must hold the name M-1, type USER
        // and the exact coordinates of cur_GP.
        assertEquals(1, gps_Map.touch_RWEs.size());
        try (Cursor c = db.rawQuery("SELECT Name, Type, Lat, Lon FROM wps", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("M-1", c.getString(0));
            assertEquals("USER", c.getString(1));
            assertEquals(55.5, c.getDouble(2), 1e-6);
            assertEquals(37.25, c.getDouble(3), 1e-6);
        }
    }
}
