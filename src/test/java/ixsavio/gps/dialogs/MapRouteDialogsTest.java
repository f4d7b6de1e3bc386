/*
 * Robolectric tests that drive route dialogs on the map from its menu items and assert the static
 * route state in gps_Map. They build routes from waypoints and an airway inserted into the
 * navigation tables, switch the active route from the multi-route list, and move, time and widen
 * route points. They also mark a target point, replace a point by search, edit a point of an
 * inactive route, show table heights in feet, and set the parade and flight times. The menu,
 * dialog, OK, button and input helpers, and the map they act on, come from MapDlgBase. Route 0
 * starts with points P0, P1 and P2.
 */
package ixsavio.gps.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.SafeZoomButtonsShadow;
import ixsavio.gps.gps_Map;

/** Диалоги маршрута: построение из базы, список маршрутов, правка ППМ, время, полосы. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapRouteDialogsTest extends MapDlgBase {

    /**
     * Lists the point names of the active route. ArrayList.get throws if N_rou_Active is -1 or out
     * of range.
     */
    ArrayList<String> names() {
        ArrayList<String> n = new ArrayList<>();
        for (PPM p : gps_Map.routes.get(gps_Map.N_rou_Active).ppms) n.add(p.Name);
        return n;
    }

    /**
     * Opens the route-building dialog from a menu item and enters its text. When pick is true, it
     * clicks the first matching list row before OK.
     */
    void route(int menuId, String text, boolean pick) {
        AlertDialog d = menu(menuId, "Create_Route");
        ((EditText) d.findViewById(R.id.et_Rou)).setText(text);
        if (pick) shadowOf((ListView) d.findViewById(R.id.lv)).performItemClick(0);
        ok(d);
    }

    @Test
    public void routesBuiltFromNavDatabase() {
        String[][] wps = {{"ALPHA", "55.5", "37.0"}, {"BRAVO", "55.5", "38.0"}, {"CHARLIE", "55.5", "39.0"}};
        for (String[] w : wps)
            db.execSQL("INSERT INTO wps (Name, Sign, Freq, Type, Usage, Lat, Lon, H, Info, show) VALUES (?, '', '', 'FIX', 'BOTH', ?, ?, 0, '', 1)", w);
        db.execSQL("INSERT INTO aws (Name, Type, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2, color, width, show)"
                + " VALUES ('B1', 2, 'BOTH', '', 'ALPHA', 'CHARLIE', 55.5, 37.0, 55.5, 39.0, 0, 1, 1)");
        ixsavio.base.IxsaVio.Options.edit().putBoolean("route_Multi", true).apply(); // новые маршруты не стирают прежние

        route(R.id.menu_create_route_str, "ALPHA CHARLIE", false); // строка имён
        assertEquals("[ALPHA, CHARLIE]", names().toString());
        // The prefix BRA matches only BRAVO among the inserted waypoints, so row 0 is that point.
        route(R.id.menu_create_route_wp, "BRA", true); // поиск ЗПТ по началу имени
        assertEquals("[BRAVO]", names().toString());
        route(R.id.menu_create_route_aw, "B1", true); // трасса B1 ALFA-CHARLIE
        assertEquals("[ALPHA, CHARLIE]", names().toString());
        // Three built routes plus the starting one gives 4, because route_Multi keeps earlier
        // routes.
        assertEquals(4, gps_Map.routes.size()); // и исходный маршрут

        AlertDialog d = menu(R.id.menu_multi_route, "Multi_Route"); // сделать активным последний (исходный)
        ListView lv = (ListView) shadowOf(d).getView();
        // A long click needs a row view, so the adapter builds the row for position 3 and the
        // list's listener is invoked on it directly. The row's popup item menu_act then makes that
        // route active.
        View row = lv.getAdapter().getView(3, null, lv);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 3, 3);
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.menu_act));
        assertEquals(3, gps_Map.N_rou_Active);
        assertEquals("[P0, P1, P2]", names().toString());
    }

    @Test
    public void routePointsEditedMovedAndTimed() {
        gps_Map.cur_GP = new GeoPoint(55.2, 38.0);
        AlertDialog d = menu(R.id.menu_move_ppm, "Move_PPM"); // P1 -> курсор
        // Item 1 is P1. OK moves it to the cursor, so its latitude becomes 55.2.
        shadowOf(d).clickOnItem(1);
        ok(d);
        assertEquals(55.2, gps_Map.routes.get(0).ppms.get(1).GP.getLatitude(), 1e-9);

        d = menu(R.id.menu_polosa, "Polosa"); // полоса маршрута 2 км
        shadowOf((ListView) shadowOf(d).getView()).performItemClick(0);
        AlertDialog p = dialog("frag_Dialog_Property_Rou");
        set(p, R.id.et_Polosa, 2);
        ok(p);
        assertEquals(2000, gps_Map.routes.get(0).polosa);

        d = menu(R.id.menu_tt, "TT"); // строка ППМ -> "целевая точка"
        frag_Dialog_TT tt = (frag_Dialog_TT) m.getFragmentManager().findFragmentByTag("frag_Dialog_TT");
        ListView lv = d.findViewById(R.id.lv_TT);
        int row = 0;
        while (!"2".equals(tt.al_TT.get(row).get("n_PPM"))) row++;
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_TT_Name).performClick();
        // Item 12 of the action list opened from the name cell is chosen. The asserts show that P2
        // became the target, with N_ppm_Target 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
        idle();
        assertTrue(gps_Map.routes.get(0).ppms.get(2).target);
        assertEquals(2, gps_Map.N_ppm_Target);
        d.dismiss();

        PPM p2 = gps_Map.routes.get(0).ppms.get(2);
        m.set_Near_Target();
        assertEquals(-1, gps_Map.N_ppm_T_zad); // у новых ППМ t_zad = 30 - времени нет
        p2.t_zad = 10;
        m.set_Near_Target();
        d = menu(R.id.menu_tzad_ppm, "Tzad_PPM"); // +30 с к заданному времени
        d.findViewById(R.id.bt_P).performClick();
        ok(d);
        // bt_P adds 30 s, kept in hours as 30/3600 ≈ 0.00833, so 10 becomes about 10.00833.
        assertEquals(10 + 30 / 3600.0, p2.t_zad, 1e-6);
        PPM p1 = gps_Map.routes.get(0).ppms.get(1);
        p1.t_zad = 9;
        m.set_Near_Target();
        d = menu(R.id.menu_tzad_ppm, "Tzad_PPM"); // выбор ППМ (P1, P2) закрыт без выбора - правится P1
        d.findViewById(R.id.tv_Info).performClick();
        // The point selector is closed without a choice. The later assertion shows that P2 keeps
        // its time, so only P1 changes.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        d.findViewById(R.id.bt_P).performClick();
        ok(d);
        assertEquals(9 + 30 / 3600.0, p1.t_zad, 1e-6);
        assertEquals(10 + 30 / 3600.0, p2.t_zad, 1e-6);

        d = menu(R.id.menu_fly_mk, "Fly_MK_zad"); // на курсор курсом 90 (ИК) с 30 км
        frag_Dialog_View_Obj.type = 0;
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        ((RadioButton) d.findViewById(R.id.rb_Na)).setChecked(true);
        set(d, R.id.et_Otn_Az, 90); set(d, R.id.et_Otn_D, 30);
        d.findViewById(R.id.bt_Ok).performClick();
        idle();
        ArrayList<PPM> r = gps_Map.routes.get(gps_Map.N_rou_Active).ppms;
        // The new route's first point lies about 30 km from the cursor on a bearing of 90°, and
        // its second point is the cursor itself at latitude 55.2.
        assertEquals(30000, r.get(0).GP.distanceTo(r.get(1).GP), 30);
        assertEquals(90, r.get(0).GP.bearingTo(r.get(1).GP), 0.5);
        assertEquals(55.2, r.get(1).GP.getLatitude(), 1e-9);
    }

    @Test
    public void routePointChangedToPointFoundInRoute() {
        frag_Dialog_Find.init(1, 0, 0); // как из окна ТТ: "изменить" P0
        AlertDialog d = open(new frag_Dialog_Find());
        android.widget.AutoCompleteTextView t = d.findViewById(R.id.actv_GPS_Find);
        // The text is typed in two steps before the first suggestion row is clicked. That row
        // replaces P0's name and position with those of P2 (longitude 39.0).
        t.setText("P");
        t.setText("P2");
        t.getAdapter().getView(0, null, new android.widget.FrameLayout(m)).performClick();
        PPM p = gps_Map.routes.get(0).ppms.get(0);
        assertEquals("P2", p.Name);
        assertEquals(39.0, p.GP.getLongitude(), 1e-9);
    }

    @Test
    public void pointOfInactiveRouteEditedInItsRoute() {
        ROUTE act = gps_Map.routes.get(0);
        ROUTE other = ixsavio.gps.gps_MapTest.route(56.0, 37.0, 38.0);
        gps_Map.routes.add(0, act); // активен первый, правим точку второго
        java.util.HashMap<String, Object> obj = new java.util.HashMap<>();
        // Describes the object passed to viewDialog_Obj. The asserts below show that speed V 250
        // reaches point 1 of the other route and not the same point of the active one.
        obj.put("dbs", 1); obj.put("Vid", 3); obj.put("Num", 1);
        m.viewDialog_Obj(obj);
        AlertDialog v = dialog("frag_Dialog_View_Obj");
        ((TabHost) v.findViewById(R.id.tabHost)).setCurrentTab(1); // вкладка правки
        set(v, R.id.et_V, 250);
        ok(v);
        assertEquals(250.0, other.ppms.get(1).V, 1e-9);
        assertEquals(0.0, act.ppms.get(1).V, 1e-9);
    }

    @Test
    public void tableHeightsInHeightUnit() {
        ixsavio.base.IxsaVio.Options.edit().putString("H", "1").apply(); // высота в футах, расстояние в км
        gps_Map.cur_H = 1000;
        AlertDialog d = menu(R.id.menu_tt, "TT");
        frag_Dialog_TT tt = (frag_Dialog_TT) m.getFragmentManager().findFragmentByTag("frag_Dialog_TT");
        ListView lv = d.findViewById(R.id.lv_TT);
        for (int i = 0; i < 2; i++) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_TT_OVP).performClick(); // столбец H
        int row = 0;
        while (!"2".equals(tt.al_TT.get(row).get("n_PPM"))) row++;
        // Heights are converted with 0.3048 m per foot and rounded. With dH 0, 1000 m gives
        // 3280.84, shown as 3281.
        assertEquals(String.valueOf(Math.round((1000 + gps_Map.dH) / 0.3048)), tt.al_TT.get(row).get("OVP"));
    }

    @Test
    public void paradeAndFlightTimes() {
        AlertDialog d = menu(R.id.menu_parad, "Parad");
        double t = gps_Map.time_4_parad;
        // bt_P adds 30 s to the parade time before the dialog is closed, in hours like t_zad.
        d.findViewById(R.id.bt_P).performClick();
        press(d, DialogInterface.BUTTON_NEGATIVE); // "включить"
        assertTrue(gps_Map.bo_parad);
        assertEquals(t + 30 / 3600.0, gps_Map.time_4_parad, 1e-9);

        m.T_vzl = 1_700_000_123_000L; // 23 с
        d = menu(R.id.menu_t_vzl, "Date_Time");
        // bt_Sec0 drops the seconds. 1_700_000_123_000 ms is 23 s past a minute, so 23_000 ms are
        // removed.
        d.findViewById(R.id.bt_Sec0).performClick();
        ok(d);
        assertEquals(1_700_000_100_000L, m.T_vzl);
        m.T_pos = 1_700_000_999_000L;
        // The neutral button clears the position time to 0.
        press(menu(R.id.menu_t_pos, "Date_Time"), DialogInterface.BUTTON_NEUTRAL); // сброс
        assertEquals(0, m.T_pos);
    }
}
