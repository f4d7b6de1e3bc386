/*
 * Runs the whole gps_Map activity under Robolectric with native graphics. It checks what reaches
 * the screen and the static map state: tiles from an MBTiles file, drawn routes, the aircraft
 * icon, the indicator panel and values computed from positions. Positions arrive by four paths:
 * the shadow LocationManager, the simulator dialog, a Bluetooth socket feed and UDP packets. Each
 * path is followed by idling the main looper so that posted updates run. setUp resets the statics
 * gps_Map keeps between activities, and background tile loading and NMEA reading are waited for by
 * polling with short sleeps.
 */
package ixsavio.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.gps.OptionDialogsTest.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.DBTileProvider;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.time.Duration;
import java.util.ArrayList;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;
import ixsavio.gps.dialogs.frag_Dialog_Sim;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SafeZoomButtonsShadow.class)
public class gps_MapTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context c = RuntimeEnvironment.getApplication();
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(c);
        IxsaVio.pathIxsaVio = tmp.getRoot().getPath() + File.separator;
        // zoom_Map 4 is the zoom level the MBTiles test writes its tiles for.
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).putInt("zoom_Map", 4).apply();
        // routes, N_rou_Active, simLoc and xron_time are static and outlive an activity, so they
        // are reset before every test.
        gps_Map.routes.clear();
        gps_Map.N_rou_Active = -1;
        gps_Map.simLoc = null;
        gps_Map.xron_time = null;
    }

    /** Активный маршрут P0, P1... по широте lat с долготами lon (ППМ 1 активный) */
    public static ROUTE route(double lat, double... lon) {
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        for (int i = 0; i < lon.length; i++) {
            PPM p = new PPM();
            p.GP = new GeoPoint(lat, lon[i]);
            p.Name = "P" + i;
            r.ppms.add(p);
        }
        r.set_LZP(RuntimeEnvironment.getApplication());
        // The list is cleared first, so the new route is always the only one, at index 0, and
        // active.
        gps_Map.routes.clear();
        gps_Map.routes.add(r);
        gps_Map.N_rou_Active = 0;
        gps_Map.N_ppm_Active = 1;
        return r;
    }

    static byte[] png(int color) {
        // 256 × 256 is the standard tile size, and a solid colour makes any pixel of a loaded tile
        // testable.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    public static Bitmap draw(gps_Map m) {
        // The bitmap takes the size of mapView, which must already be laid out.
        Bitmap b = Bitmap.createBitmap(m.mapView.getWidth(), m.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-m.mapView.getScrollX(), -m.mapView.getScrollY()); // как родитель при отрисовке
        m.mapView.draw(c);
        return b;
    }

    @Test
    public void mapShowsTilesOfMbtilesFile() throws Exception {
        File f = new File(tmp.getRoot(), "map.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        // The tiles table has the MBTiles columns. Zoom 4 has 2^4 = 16 columns and 16 rows, so 256
        // tiles cover the world.
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++)
            db.execSQL("INSERT INTO tiles VALUES (4, ?, ?, ?)", new Object[]{x, y, png(Color.GREEN)});
        db.close();
        IxsaVio.Options.edit().putString("nameMap", f.getPath()).apply();

        gps_Map m = map();
        // Setting nameMap to the file makes the map use a DBTileProvider.
        assertTrue(m.mapView.getTileProvider() instanceof DBTileProvider);
        int px = 0;
        // Up to 50 rounds of 100 ms give the provider thread about 5 s. Each round drains the
        // looper, redraws and samples a pixel a quarter of the way in from the top left.
        for (int i = 0; i < 50 && px != Color.GREEN; i++) { // плитки грузятся в потоке поставщика
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            px = draw(m).getPixel(m.mapView.getWidth() / 4, m.mapView.getHeight() / 4);
        }
        assertEquals(Color.GREEN, px);
    }

    @Test
    public void loadedRouteIsDrawn() {
        IxsaVio.Options.edit().putInt("color_GPS_Route", Color.RED).putInt("color_GPS_Act_PPM", Color.RED).apply();
        // The route runs along the equator from -5° to 5°. Both the route colour and the
        // active-point colour are red, so the leg is red whichever colour applies.
        route(0, -5, 5);
        gps_Map m = map();
        m.iv_To.setVisibility(android.view.View.VISIBLE); // курсорный режим: карта стоит
        m.mapView.getController().setCenter(new GeoPoint(0, 0));
        Bitmap b = draw(m);
        // 0°, 2.5° lies on the leg and 40 px below it is off the line, so the two pixels must
        // differ.
        Point p = m.mapView.getProjection().toPixels(new GeoPoint(0, 2.5), null);
        int on = b.getPixel(p.x, p.y), off = b.getPixel(p.x, p.y + 40);
        assertTrue(Color.red(on) > 100 && Color.green(on) < 80 && Color.blue(on) < 80);
        assertNotEquals(on, off);
    }

    @Test
    public void gpsFixMovesAircraftAndPanel() {
        LocationManager lm = gps();
        gps_Map m = map();
        // 50 m/s is 180 km/h, the text expected in cell 6.
        fix(lm, 55.75, 37.62, 1200, 50, 5); // 180 км/ч

        assertEquals(55.75, gps_Map.cur_GP.getLatitude(), 1e-6);
        assertEquals(37.62, gps_Map.cur_GP.getLongitude(), 1e-6);
        assertEquals(50, gps_Map.cur_W, 1e-6);
        assertEquals(1200, gps_Map.cur_H, 1e-6);
        // карта следует за ВС и повёрнута по курсу: ВС - ниже центра на (h*scr_Down - h/2)
        assertEquals(-90f, m.mapView.getMapOrientation(), 0.01f);
        // Every position carries bearing 90, so the map turns by -90. The aircraft's vertical
        // offset on screen then shows up along x, while y stays level with the centre.
        Point p = m.mapView.getProjection().toPixels(gps_Map.cur_GP, null);
        Point c = m.mapView.getProjection().toPixels(m.mapView.getMapCenter(), null);
        int h = m.mapView.getHeight();
        assertEquals(Math.round(h * m.scr_Down) - h / 2, c.x - p.x, 3);
        assertEquals(0, c.y - p.y, 3);
        // ячейки табло: скорость (индикатор 6) и высота (7)
        assertEquals("180", gps_Map.listGPS.get(6).get("V"));
        assertEquals("1200", gps_Map.listGPS.get(7).get("V"));
    }

    // фикс через менеджер положения (моменты через 1 с - мимо фильтра minTime)
    long t_fix;
    LocationManager gps() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission and an enabled GPS provider are both set before the map is
        // built, so its location request is accepted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    void fix(LocationManager lm, double lat, double lon, double h, float w, float acc) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(h);
        l.setSpeed(w);
        l.setBearing(90f);
        l.setAccuracy(acc);
        // t_fix is an instance field, so each test starts at 0 and its locations carry elapsed
        // times of 1 s, 2 s and so on, also given in nanoseconds.
        l.setTime(System.currentTimeMillis() + (t_fix += 1000));
        l.setElapsedRealtimeNanos(t_fix * 1000_000L);
        shadowOf(lm).simulateLocation(l);
        // The looper is drained so the listener's work is done before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Самолёт в точке ВС по фиксу; скрыт при точности хуже 21 м ("Скрыть самолёт") и при "Без самолёта" */
    @Test
    public void aircraftIconAtFix() {
        IxsaVio.Options.edit().putInt("color_GPS_Default_AirCraft", Color.MAGENTA).putFloat("icon_Plane_Size", 0.3f)
                .putBoolean("sw_Plane_Hide", true).apply();
        LocationManager lm = gps();
        gps_Map m = map();
        assertFalse(m.scr_FL.show_Plane); // положения ещё нет
        fix(lm, 55.75, 37.62, 0, 50, 5);
        // draw must come before painting scr_FL, because it sets overlayInfo.w2 and h2.
        draw(m); // точка ВС на экране: overlayInfo.w2/h2
        Bitmap b = Bitmap.createBitmap(m.scr_FL.getWidth(), m.scr_FL.getHeight(), Bitmap.Config.ARGB_8888);
        m.scr_FL.draw(new Canvas(b));
        // 20 px right of and 3 px below that point falls on the wing at icon size 0.3.
        assertEquals(Color.MAGENTA, b.getPixel(overlayInfo.w2 + 20, overlayInfo.h2 + 3)); // крыло
        // Accuracy 30 is worse than the 21 m limit, so the plane is hidden again.
        fix(lm, 55.75, 37.62, 0, 50, 30);
        assertFalse(m.scr_FL.show_Plane);
        IxsaVio.Options.edit().putBoolean("sw_Plane_Not", true).apply();
        fix(lm, 55.75, 37.62, 0, 50, 5);
        assertFalse(m.scr_FL.show_Plane);
    }

    /** Остаток до точек по экватору (P0 0°, P1 1°, P2 2° - цель) от ВС на 0.5° при 100 м/с и расходе 360 кг/ч */
    @Test
    public void remainingDistanceTimeFuelToPoints() {
        ROUTE r = route(0, 0, 1, 2);
        // Every point gets Gt 360, the rate that gt_ost is expected to follow.
        for (PPM p : r.ppms) p.Gt = 360;
        r.ppms.get(2).target = true;
        LocationManager lm = gps();
        gps_Map m = map();
        m.set_Near_Target();
        m.menu_Action(R.id.menu_add_zt); // закреп: строки в lv_GPS_ILS
        fix(lm, 0, 0.5, 0, 100, 5);
        // 0.5° of the equator is 0.008727 rad × 6378137 m = 55660 m, and P2 is 1.5° away, three
        // times that.
        double d1 = Math.toRadians(0.5) * 6378137, d2 = 3 * d1; // 55660 и 166979 м
        assertEquals(d1, r.ppms.get(1).d_ost, 2); // distanceTo - целые метры
        assertEquals(d2, r.ppms.get(2).d_ost, 2);
        // At 100 m/s, 166979 m takes 1669.8 s, which is 0.4638 h.
        assertEquals(d2 / 100 / 3600, r.ppms.get(2).t_ost, 1e-5); // 0,4638 ч
        // 360 kg/h × 0.4638 h ≈ 167 kg, the same as d2 / 1000.
        assertEquals(d2 / 1000, r.ppms.get(2).gt_ost, 0.01); // 360 кг/ч · t
        draw(m);
        // 0.4638 h is 27 min 50 s, the text shown in cell 4.
        assertEquals("0:27:50", gps_Map.listGPS.get(4).get("V")); // "Т тек." до цели
    }

    @Test
    public void autoWindFromTurn() {
        LocationManager lm = gps();
        IxsaVio.Options.edit().putBoolean("auto_veter_On", true).apply();
        gps_Map m = map();
        // вираж с истинной 50 м/с при ветре 12 м/с "на восток" (навигационное 90°)
        long t = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // At heading i × 30° the ground vector is the 50 m/s air vector plus 12 m/s east.
            // Speed and bearing are taken from that vector, so the twelve positions make one full
            // circle.
            double h = Math.toRadians(i * 30), gx = 50 * Math.sin(h) + 12, gy = 50 * Math.cos(h);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(55);
            l.setLongitude(37);
            l.setAltitude(500);
            l.setAccuracy(5);
            l.setSpeed((float) Math.hypot(gx, gy));
            l.setBearing((float) Math.toDegrees(Math.atan2(gx, gy)));
            l.setTime(t + i * 2000);
            l.setElapsedRealtimeNanos(i * 2000_000_000L); // иначе фильтр minTime пропускает лишь первую
            shadowOf(lm).simulateLocation(l);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(m.cur_Vet);
        assertEquals(90, m.cur_Vet.get_Az(), 1);
        assertEquals(12, m.cur_Vet.get_U(), 0.2);
    }

    @Test
    public void simulatorFliesTheAircraft() {
        gps_Map m = map();
        frag_Dialog_Sim sim = new frag_Dialog_Sim();
        sim.show(m.getFragmentManager(), "frag_Dialog_Sim");
        shadowOf(Looper.getMainLooper()).idle();
        // IK and W are set on the fragment after it is shown, and the switch then starts the
        // simulator.
        sim.IK = 90; // на восток 100 м/с
        sim.W = 100;
        ((Switch) sim.getDialog().findViewById(R.id.sw_Sim)).setChecked(true);
        GeoPoint from = new GeoPoint(gps_Map.cur_GP);
        // idleFor moves the looper clock 10 s and runs the simulator's posted steps. At 100 m/s
        // that is 1000 m east, with 150 m allowed for step timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1000, from.distanceTo(gps_Map.cur_GP), 150);
        assertEquals(90, from.bearingTo(gps_Map.cur_GP), 2);
        assertEquals(100, gps_Map.cur_W, 1e-6);
        sim.dismiss(); // закрытый имитатор продолжает полёт
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After dismiss, a further 10 s adds another 1000 m.
        assertEquals(2000, from.distanceTo(gps_Map.cur_GP), 250);
        // The timer and the static flag are stopped by hand, so the simulator doesn't keep running
        // into later tests.
        m.simTimer.cancel();
        gps_Map.bo_simTimer = false;
    }

    @Test
    public void stopRouteClearsListOnlyInSingleRouteMode() {
        gps_Map m = map();
        for (boolean multi : new boolean[]{false, true}) {
            IxsaVio.Options.edit().putBoolean("route_Multi", multi).apply();
            gps_Map.routes.clear();
            ROUTE r = new ROUTE();
            r.ppms = new ArrayList<>();
            // A bare route is enough. stopRoute(true) clears the active index in both modes and
            // empties the list only when route_Multi is false.
            gps_Map.routes.add(r); // Pick_File ждёт пустой список, Multi_Route - прежний
            gps_Map.N_rou_Active = 0;
            m.stopRoute(true);
            assertEquals(-1, gps_Map.N_rou_Active);
            assertEquals(multi ? 1 : 0, gps_Map.routes.size());
        }
    }

    /** Пролёт последней точки активного маршрута, когда ни один маршрут не показан на карте */
    @Test
    public void lastPointPassedWithNoRouteShown() {
        IxsaVio.Options.edit().putBoolean("route_Multi", true).apply();
        // route() clears the list, so b is created first. a then becomes the only and active
        // route, and b is added back behind it.
        ROUTE b = route(1, 0, 1);
        ROUTE a = route(0, 0, 1); // активен a, его последняя точка P1 (0°, 1°)
        gps_Map.routes.add(b);
        // With both routes hidden, drawing has no visible route to use.
        a.vis = b.vis = false;
        LocationManager lm = gps();
        gps_Map m = map();
        // 0.995° is short of P1 at 1° and 1.01° is past it. The second position sees the distance
        // grow after the last point, and the active index ends at 0.
        fix(lm, 0, 0.995, 0, 50, 5);
        draw(m);
        fix(lm, 0, 1.01, 0, 50, 5); // точка пройдена, расстояние растёт
        draw(m);
        assertEquals(0, gps_Map.N_ppm_Active);
    }

    @Test
    public void firstHomeCellOpensMap() {
        // commit writes synchronously, so the home activity created next reads this path.
        IxsaVio.Options.edit().putString("pathIxsaVio", IxsaVio.pathIxsaVio).commit();
        IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
        home.findViewById(R.id.iv_mainGrid_0).performClick();
        // Clicking the first grid cell starts gps_Map, and the map is then built from that same
        // intent.
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(gps_Map.class.getName(), in.getComponent().getClassName());
        gps_Map m = Robolectric.buildActivity(gps_Map.class, in).setup().get();
        assertEquals(8, m.gv_GPS.getAdapter().getCount()); // табло по умолчанию: 4 x 2
        // Starting the map creates Tracks/xron.db under the working folder.
        assertTrue(new File(tmp.getRoot(), "Tracks/xron.db").exists());
    }

    /** Раскладка из ind_Panel (4 x 3, высота в ячейке 2) и вид ячейки видны на карте после возврата, как в превью */
    @Test
    public void panelArrangedInIndPanelShowsOnMap() {
        IxsaVio.Options.edit().putInt("color_Cell_7_Value_text", Color.RED).putInt("color_GPS_Value_fon", Color.GREEN)
                .putBoolean("tablo_Port_Val_Bold", true).putInt("Tablo_Port_Font_Val", 22).apply();
        // The map is built, paused and stopped, as when the user leaves it for ind_Panel, and is
        // later resumed through restart.
        ActivityController<gps_Map> c = Robolectric.buildActivity(gps_Map.class).setup().pause().stop();
        ind_Panel p = Robolectric.buildActivity(ind_Panel.class).setup().get();
        GridView gv = p.findViewById(R.id.ind_gv_GPS);
        // A long click on cell 0 opens the layout list, and item 12 is then chosen in it.
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(12);
        // Clicking cell 2 opens the indicator list, and item 7 puts height there. The header H
        // plus the height unit confirms this below.
        gv.performItemClick(null, 2, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(7);
        p.finish();
        gps_Map m = c.restart().resume().get();
        assertEquals(4, m.gv_GPS.getNumColumns());
        assertEquals(12, m.gv_GPS.getAdapter().getCount());
        TextView z = m.gv_GPS.getAdapter().getView(2, null, m.gv_GPS).findViewById(R.id.tv_GPS_Zag);
        assertEquals("H " + F.getH(m), z.getText().toString());
        assertEquals("", gps_Map.listGPS.get(7).get("Z"));
        for (GridView g : new GridView[]{gv, m.gv_GPS}) { // превью и карта
            TextView v = g.getAdapter().getView(2, null, g).findViewById(R.id.tv_GPS_Value);
            assertEquals(Color.RED, v.getCurrentTextColor());
            assertEquals(Color.GREEN, ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());
            assertTrue(v.getTypeface().isBold());
            // The font size is in sp, so the expected pixel size is 22 × scaledDensity.
            assertEquals(22 * m.getResources().getDisplayMetrics().scaledDensity, v.getTextSize(), 0.1f);
        }
    }

    /**
     * The GGA line gives 48°07.038' N = 48.1173°, 11°31.000' E = 11.51667° and 545.4 m, and RMC
     * gives 22.4 knots. GSV lists four satellites with SNR 46 first, and GSA marks 01 and 12 as
     * used.
     */
    static final String NMEA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
            + "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n"
            + "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75\r\n"
            + "$GPGSA,A,3,01,12,,,,,,,,,,,2.5,1.3,2.1*36\r\n";

    // NMEA (шлёт send) двигают ВС на карте
    void nmeaFix(Callable<?> send) throws Exception {
        // 22.4 knots × 0.5144444 = 11.5236 m/s.
        float w = 22.4f * 0.5144444f;
        // Zeroing cur_W and cur_H keeps a value left by another test from ending the loop early.
        gps_Map.cur_W = gps_Map.cur_H = 0; // от прошлого теста
        // Each round sends, waits 100 ms for the reader thread and advances the looper 600 ms. The
        // loop stops when the speed matches or after 50 rounds.
        for (int i = 0; i < 50 && Math.abs(gps_Map.cur_W - w) > 1e-3; i++) {
            send.call();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // One more wait and drain lets updates posted after the speed matched finish before the
        // other fields are checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(w, gps_Map.cur_W, 1e-3);
        assertEquals(48.1173, gps_Map.cur_GP.getLatitude(), 1e-4);
        assertEquals(11.51667, gps_Map.cur_GP.getLongitude(), 1e-4);
        assertEquals(545.4, gps_Map.cur_H, 1e-6);
        assertEquals(764426119000L, gps_Map.cur_T_mc); // 23.03.1994 12:35:19 UTC
    }

    @Test
    public void bluetoothGpsMovesAircraftAndFillsSatellites() throws Exception {
        String mac = "00:11:22:33:44:55";
        // type_GPS 1 together with BT_GPS_MAC selects the Bluetooth source for that device.
        IxsaVio.Options.edit().putInt("type_GPS", 1).putString("BT_GPS_MAC", mac).apply();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        // Bytes written to the feeder come out of the input stream of the shadow socket for that
        // device and UUID.
        OutputStream feed = shadowOf(ba.getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        gps_Map m = map();
        frag_Dialog_Sputnik s = new frag_Dialog_Sputnik();
        s.show(m.getFragmentManager(), "frag_Dialog_Sputnik");
        // испорченная строка (буква в числе) не останавливает чтение
        feed.write(("$GPGGA,123519,48O7.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n" + NMEA).getBytes("US-ASCII"));
        feed.flush();
        // The data is already in the stream, so send does nothing and the loop only waits.
        nmeaFix(() -> null);
        ListView lv = s.getDialog().findViewById(R.id.lv_Sputnik);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("46", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_Sput_SNR)).getText().toString());
        // Two of the four listed satellites are marked as used by GSA.
        assertEquals(m.getString(R.string.Sput_Used_Vis, 2, 4), ((TextView) s.getDialog().findViewById(R.id.tv_Sput)).getText().toString());
        m.stop_GPS();
        feed.close();
    }

    @Test
    public void udpGpsMovesAircraft() throws Exception {
        int port;
        // A socket bound to port 0 gets a free port from the system, and it is closed so the map
        // can bind that port.
        try (DatagramSocket probe = new DatagramSocket(0)) { port = probe.getLocalPort(); }
        // type_GPS 3 selects UDP, with an empty UDP_IP and the probed port.
        IxsaVio.Options.edit().putInt("type_GPS", 3).putString("UDP_IP", "").putString("UDP_Port", "" + port).apply();
        gps_Map m = map();
        byte[] b = NMEA.getBytes("US-ASCII");
        try (DatagramSocket out = new DatagramSocket()) {
            DatagramPacket d = new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port);
            // The packet is sent every round, so a packet lost before the map's receiver is ready
            // doesn't fail the test.
            nmeaFix(() -> { out.send(d); return null; });
            m.stop_GPS();
            out.send(d); // будим поток приёма после stop
        }
    }
}
