/*
 * Drives the gps_Map activity end to end and checks each time that the expected DialogFragment is
 * showing. It covers every options-menu item, a set of numbered quick commands, the layer list
 * popup, a forecast download from a local HTTPS stub, a course-to-point dialog and configured
 * taps. setUp builds static state on gps_Map before the activity starts: a route with a target
 * point and one OZI map. opens() is the shared check that finds a dialog by tag, asserts it is
 * visible and dismisses it, so each step starts clean.
 */
package ixsavio.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.gps.dialogs.MapDlgBase.idle;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.MapDlgBase;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;
import webstub.FileServer;

/** Меню карты, быстрые команды и касания открывают свои диалоги. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    gps_Map m;

    @Before
    public void setUp() {
        MapDlgBase.mapWithRoute(tmp.getRoot());
        // The target flag is set before the activity starts, so set_Near_Target has a target in
        // the route built by mapWithRoute.
        gps_Map.routes.get(0).ppms.get(2).target = true;
        gps_Map.ozi_maps = new ArrayList<>();
        gps_Map.ozi_maps.add(new OZI_MAP("L1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new double[]{56, 36, 0, 0, 54, 38}, new int[]{0, 0, -1, 0, 8, 8, 0, 8}));
        m = Robolectric.buildActivity(gps_Map.class).setup().get();
        m.set_Near_Target();
        idle();
        m.iv_To.setVisibility(android.view.View.VISIBLE); // курсор у первого участка маршрута
        // cur_GP is set after the activity exists; flySetCourseGuidesToChosenPoint compares the
        // new active point against this same coordinate.
        gps_Map.cur_GP = new GeoPoint(55.01, 37.5);
    }

    /**
     * Idles so pending transactions run, and requires a fragment with the tag whose dialog is
     * showing, using the tag as the failure message. It then dismisses the fragment with state
     * loss allowed and idles again, so the next lookup cannot find this one.
     */
    void opens(String tag) {
        idle();
        DialogFragment d = (DialogFragment) m.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, d != null && d.getDialog() != null && d.getDialog().isShowing());
        d.dismissAllowingStateLoss();
        idle();
    }

    @Test
    public void menuItemsAndCommandsOpenTheirDialogs() throws Exception {
        // The PopupMenu serves only as a source of an empty Menu that onCreateOptionsMenu can
        // inflate into.
        Menu menu = new PopupMenu(m, m.mapView).getMenu();
        assertTrue(m.onCreateOptionsMenu(menu));
        // onPrepareOptionsMenu runs before the loop, so enabled states reflect the route and
        // target set up earlier; the loop then requires every item to be enabled.
        m.onPrepareOptionsMenu(menu);
        // Each pair links a menu id to the suffix of the dialog tag it must open; both
        // create-route items open the same Create_Route dialog.
        Object[][] items = {{R.id.menu_add_wp, "Add_WP"}, {R.id.menu_add_ap, "Add_AP"}, {R.id.menu_add_aw, "Add_AW"},
                {R.id.menu_add_area, "Add_Area"}, {R.id.menu_add_hold, "Add_Hold"}, {R.id.menu_add_there, "Otnosit_Obj"},
                {R.id.menu_add_label, "Put_Label"}, {R.id.menu_add_peleng, "Peleng"}, {R.id.menu_add_rls, "Add_RLS"},
                {R.id.menu_del_rls, "Del_RLS"}, {R.id.menu_create_route_aw, "Create_Route"}, {R.id.menu_create_route_str, "Create_Route"},
                {R.id.menu_multi_route, "Multi_Route"}, {R.id.menu_tt, "TT"}, {R.id.menu_move_ppm, "Move_PPM"},
                {R.id.menu_polosa, "Polosa"}, {R.id.menu_prolet, "Prolet"}, {R.id.menu_fly_mk, "Fly_MK_zad"},
                {R.id.menu_parad, "Parad"}, {R.id.menu_vet_diss, "Vet_DISS"}, {R.id.menu_vet_mk_w, "Vet_MK_W"},
                {R.id.menu_awerage_wind, "Awerage_Wind"}, {R.id.menu_sync_h, "Sync_H"}, {R.id.menu_qfe_fakt, "QFE_Fakt"},
                {R.id.menu_axp, "AXP"}, {R.id.menu_bomba, "Bomba"}, {R.id.menu_add_des, "Desant_1"},
                {R.id.menu_desant_2, "Desant_2"}, {R.id.menu_target_point, "Target_Point"}, {R.id.menu_navcalc, "NavCalc"},
                {R.id.menu_razrez, "Razrez_GPS"}, {R.id.menu_set_map, "Set_Map"}, {R.id.menu_show_obj, "Show_Obj"},
                {R.id.menu_near_obj, "Near_Obj"}, {R.id.menu_create_cache, "Create_Cache"}, {R.id.menu_del_cache, "Cache_Map_Del"},
                {R.id.menu_packet_del, "Packet_Del"}, {R.id.menu_save_list, "Save_List"}, {R.id.menu_t_vzl, "Date_Time"},
                {R.id.menu_sim, "Sim"}, {R.id.menu_sputnik, "Sputnik"}};
        for (Object[] it : items) {
            MenuItem item = menu.findItem((Integer) it[0]);
            assertTrue((String) it[1], item != null && item.isEnabled());
            assertTrue(m.onOptionsItemSelected(item));
            opens("frag_Dialog_" + it[1]);
        }
        // The Bomba dialog reference stays assigned on the activity after its dialog was
        // dismissed.
        assertNotNull(m.f_d_Bomba);
        // быстрые команды по номеру строки list_Commands
        int[] com = {5, 7, 8, 14, 44, 58, 73, 16, 24, 43, 62, 81, 83};
        String[] tag = {"Set_Map", "Near_Obj", "Find", "TT", "Bomba", "Sim", "Add_WP", "Fly_Route", "ILS_Opt", "Ki_13",
                "Vet_DISS", "Otnosit_Obj", "QFE_Fakt"};
        for (int i = 0; i < com.length; i++) {
            m.exe_Command(com[i]);
            opens("frag_Dialog_" + tag[i]);
        }
        // слои: строка списка -> layer_map_cm -> прозрачность
        m.exe_Command(69);
        idle();
        ListView layers = MapSourcesTest.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(layers).performItemClick(0);
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The popup listener is called directly with the alpha item, which must open the SeekBar
        // dialog.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.menu_layer_Alpha));
        opens("frag_Dialog_SeekBar");

        // прогноз GFS в точке курсора с https www.avia-meteo.ru (webstub)
        HttpServer srv = FileServer.start(new File("src/test/resources/www"), 443, new File("src/test/resources/stub.p12"), "ixsavio");
        ixsavio.base.Files.checkFolder(); // папки, как при запуске с главного экрана
        try {
            m.exe_Command(41);
            // The forecast loads in the background, so the loop idles and sleeps up to 200 times
            // 50 ms, about 10 s, until f_d_GFS is assigned.
            for (int i = 0; i < 200 && m.f_d_GFS == null; i++) { idle(); Thread.sleep(50); }
            idle();
            ListView lv = ((AlertDialog) m.f_d_GFS.getDialog()).getListView();
            // The stub data yields two list rows, and the first must contain the text of the
            // served report.
            assertEquals(2, lv.getCount());
            assertTrue(lv.getItemAtPosition(0).toString().contains("27005MPS 9999 BKN020"));
        } finally { srv.stop(0); }
    }

    @Test
    public void flySetCourseGuidesToChosenPoint() {
        // type is static, so it is reset here to keep a value left by another test from switching
        // the dialog to its route-point mode.
        frag_Dialog_View_Obj.type = 0; // с карты, не с точки маршрута
        assertTrue(m.menu_Action(R.id.menu_fly_mk));
        idle();
        DialogFragment d = (DialogFragment) m.getFragmentManager().findFragmentByTag("frag_Dialog_Fly_MK_zad");
        ((EditText) d.getDialog().findViewById(R.id.et_Otn_Az)).setText("90");
        d.getDialog().findViewById(R.id.bt_Ok).performClick(); // на точку курсора с курсом 90°
        idle();
        // The active index moves to 1, and that point's distance of 0 to the setUp coordinate
        // shows it was placed exactly on cur_GP.
        assertEquals(1, gps_Map.N_ppm_Active);
        GeoPoint to = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).GP;
        assertEquals(0, to.distanceTo(new GeoPoint(55.01, 37.5)));
    }

    @Test
    public void configuredTapRunsItsCommand() {
        // долгое касание времени (элемент 2, касание 1) - выбор карты (команда 5)
        IxsaVio.Options.edit().putInt("comm_2_1", 5).apply();
        assertTrue(m.tv_Time.performLongClick());
        opens("frag_Dialog_Set_Map");
        // без назначенной команды касание не занято
        assertFalse(m.tv_LBU_L.performLongClick());

        // касание карты: на ППМ - View_Obj, мимо объектов - команда короткого касания карты
        IxsaVio.Options.edit().putInt("comm_0_0", 5).putInt("dX_Tap", 0).apply();
        m.mapView.getController().setZoom(8);
        m.mapView.getController().setCenter(new GeoPoint(55.0, 38.0));
        // The tap pixel comes from the projection after centring on 55, 38, so the first tap lands
        // exactly on that coordinate.
        android.graphics.Point p = m.mapView.getProjection().toPixels(new GeoPoint(55.0, 38.0), null);
        // Action 1 is ACTION_UP; this tap must open View_Obj, while the second tap, 100 px lower,
        // misses all objects and falls back to the bound command.
        assertTrue(m.o_Tap.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, 1, p.x, p.y, 0), m.mapView));
        opens("frag_Dialog_View_Obj");
        assertTrue(m.o_Tap.onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0, 1, p.x, p.y + 100, 0), m.mapView));
        opens("frag_Dialog_Set_Map");

        // строка закрепа в lv_GPS_ILS -> popup_zakrep -> удалить; строка захода без действий
        gps_Map.zakrep.clear();
        gps_Map.zakrep.add(new ZAKREP("Z", new GeoPoint(55, 37), 0));
        gps_Map.aa_ILS.clear();
        gps_Map.aa_ILS.add("dH=∠+5");
        gps_Map.aa_ILS.add("000Z☼");
        // Row 0 opens popup_zakrep and row 1 opens nothing, so the latest popup is still row 0's
        // menu when its delete item is clicked.
        m.ils_Row_Click(m.lv_GPS_ILS, 0);
        m.ils_Row_Click(m.lv_GPS_ILS, 1);
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.menu_zakrep_Del));
        assertTrue(gps_Map.zakrep.isEmpty());
    }
}
