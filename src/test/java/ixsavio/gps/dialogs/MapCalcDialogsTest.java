/*
 * Tests the map's calculation dialogs on the gps_Map m and route that MapDlgBase prepares, using
 * its menu, set, ok, dialog and idle helpers. Each test first sets the static aircraft state in
 * gps_Map (cur_GP, cur_W, cur_H, cur_K) and then reads what the dialog writes back into static
 * fields: GP_TNV with one active mode flag, area_AXP, winds in route points, dH and cur_V_route.
 * Switching to another release mode clears the previous flag. The SafeZoomButtonsShadow config
 * keeps MapView zoom calls harmless.
 */
package ixsavio.gps.dialogs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.annotation.Config;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.SafeZoomButtonsShadow;
import ixsavio.gps.gps_Map;

/** Расчётные диалоги карты: точки сброса/выброски/цели, ветер, пролёт. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapCalcDialogsTest extends MapDlgBase {

    @Test
    public void releasePointsLieBeforeTargetOnLeg() {
        gps_Map.routes.get(0).ppms.get(2).target = true;
        // The target flag must be set before set_Near_Target so that point 2 is picked as the
        // target.
        m.set_Near_Target();
        gps_Map.cur_GP = new GeoPoint(55.0, 37.9);
        gps_Map.cur_W = 100; gps_Map.cur_H = 1000;
        GeoPoint tar = gps_Map.routes.get(0).ppms.get(2).GP;

        AlertDialog d = menu(R.id.menu_bomba, "Bomba"); // без ветра: A = W*sqrt(2H/g) ~ 1430 м
        ((RadioButton) d.findViewById(R.id.rb_H_gps)).setChecked(true);
        set(d, R.id.et_H, 0);
        ok(d);
        assertTrue(gps_Map.bo_bomba);
        // Worked number: W 100 m/s, H 1000 m gives a fall time of sqrt(2000 / 9.81) ≈ 14.3 s, so
        // about 1428 m west of the target.
        assertEquals(1430, tar.distanceTo(gps_Map.GP_TNV), 60);
        assertEquals(270, tar.bearingTo(gps_Map.GP_TNV), 1);

        ok(menu(R.id.menu_add_des, "Desant_1")); // выброска немного раньше цели
        assertTrue(gps_Map.bo_desant_1 && !gps_Map.bo_bomba);
        // The longitude bound is loose; the real check is that the release point stays within 1000
        // m of the target.
        assertTrue(gps_Map.GP_TNV.getLongitude() < 39 && tar.distanceTo(gps_Map.GP_TNV) < 1000);

        ok(menu(R.id.menu_desant_2, "Desant_2"));
        assertTrue(gps_Map.bo_desant_2 && !gps_Map.bo_desant_1);
        assertTrue(gps_Map.GP_TNV.getLongitude() < 39 && tar.distanceTo(gps_Map.GP_TNV) < 1000);

        d = menu(R.id.menu_target_point, "Target_Point"); // цель в 1000 м к северу от ППМ
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        set(d, R.id.et_D, 1000); set(d, R.id.et_Az, 0);
        ok(d);
        assertTrue(gps_Map.bo_tar_point);
        // With rb_IK the entered distance and azimuth place the point from the target: 1000 m due
        // north.
        assertEquals(1000, tar.distanceTo(gps_Map.GP_TNV), 1);
        assertEquals(0, tar.bearingTo(gps_Map.GP_TNV), 0.1);
    }

    @Test
    public void bombingWithPartialNumberIsSwitchedOff() {
        gps_Map.routes.get(0).ppms.get(2).target = true;
        m.set_Near_Target();
        gps_Map.cur_GP = new GeoPoint(55.0, 37.9);
        gps_Map.cur_W = 100; gps_Map.cur_H = 1000;
        ok(menu(R.id.menu_add_des, "Desant_1"));
        assertNotNull(gps_Map.GP_TNV);

        AlertDialog d = menu(R.id.menu_bomba, "Bomba");
        set(d, R.id.etGPS_T, "."); // недописанное число
        ok(d);
        // An unparsable partial number switches off every release mode instead of keeping the old
        // one.
        assertFalse(gps_Map.bo_bomba || gps_Map.bo_desant_1);
        assertNull(gps_Map.GP_TNV); // точки выброски не остаются на карте
    }

    @Test
    public void axpWithZeroSpacingHasNoRuns() {
        gps_Map.cur_GP = new GeoPoint(55.0, 37.0);
        AlertDialog d = menu(R.id.menu_axp, "AXP");
        set(d, R.id.et_IK, 0); set(d, R.id.et_Zax, 0); set(d, R.id.et_L, 2000); set(d, R.id.et_W, 1000);
        ok(d);
        // Zero spacing between runs must give an empty point array.
        assertEquals(0, gps_Map.area_AXP.GPs.length);
    }

    @Test
    public void windFromHeadingAndDriftGoesToRoute() {
        gps_Map.cur_GP = new GeoPoint(55.0, 37.5);
        gps_Map.cur_K = 90; gps_Map.cur_W = 100; gps_Map.cur_H = 1000; // 360 км/ч
        // Worked number: airspeed 400 km/h against ground speed 360 km/h on the same course leaves
        // a 40 km/h headwind, stored as 40 / 3.6 ≈ 11.1 m/s.
        AlertDialog d = menu(R.id.menu_vet_mk_w, "Vet_MK_W"); // ИК 90, V 400 км/ч -> встречный 40 км/ч
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        set(d, R.id.etGPS_Calc_MKW_MK, 90); set(d, R.id.etGPS_Calc_MKW_V, 400);
        ok(d);
        ok(dialog("frag_Dialog_Set_Veter"));
        PPM p = gps_Map.routes.get(0).ppms.get(2);
        assertEquals(270, p.Vet); // навигационный: дует на запад
        assertEquals(40 / 3.6, p.U, 0.1);

        d = menu(R.id.menu_vet_diss, "Vet_DISS"); // УС +10
        set(d, R.id.etGPS_Calc_US, 10); set(d, R.id.etGPS_Calc_V, 400);
        ok(d);
        ok(dialog("frag_Dialog_Set_Veter"));
        assertEquals(206 - m.GM.dM(gps_Map.cur_GP), p.Vet, 2); // МК 80 при ФПУ 90: дует на ЮЮЗ (магн.)
    }

    @Test
    public void axpProletQfeSyncAndCalcMenu() {
        gps_Map.cur_GP = new GeoPoint(55.0, 37.0);
        AlertDialog d = menu(R.id.menu_axp, "AXP"); // галсы 2000 м, шаг 500 м, полоса 1000 м
        set(d, R.id.et_IK, 0); set(d, R.id.et_Zax, 500); set(d, R.id.et_L, 2000); set(d, R.id.et_W, 1000);
        ok(d);
        // Each 2000 m run with a point every 500 m has 2000 / 500 + 1 = 5 points.
        assertEquals(2 * 5, gps_Map.area_AXP.GPs.length); // 2 галса по 5 точек (через 500 м)

        gps_Map.routes.get(0).ppms.get(2).GP = new GeoPoint(56.0, 38.0); // поворот на P1
        d = menu(R.id.menu_prolet, "Prolet"); // пролёт с радиусом: 300 км/ч, крен 15
        ((RadioButton) d.findViewById(R.id.rb_R)).setChecked(true);
        set(d, R.id.et_W, 300); set(d, R.id.et_Kren, 15);
        ok(d);
        // The entered speed becomes the route turn speed, and the turn at P1 gets a turn point.
        assertEquals(300, gps_Map.cur_V_route);
        assertNotNull(gps_Map.routes.get(0).ppms.get(1).dop_GP);

        gps_Map.cur_H = 1000;
        d = menu(R.id.menu_sync_h, "Sync_H"); // GPS-высота: сдвиг до введённой
        ((RadioButton) d.findViewById(R.id.rb_H_gps)).setChecked(true);
        set(d, R.id.et_dH, 1200);
        ok(d);
        // Worked number: entered 1200 minus GPS height 1000 gives a shift of 200.
        assertEquals(200, gps_Map.dH, 1e-6);

        ROUTE ils = new ROUTE(); ils.ppms = new ArrayList<>();
        PPM thr = new PPM(); thr.GP = new GeoPoint(55.0, 38.0); thr.Name = "RW09"; thr.H = 150; ils.ppms.add(thr);
        gps_Map.ils_Route = ils;
        d = menu(R.id.menu_qfe_fakt, "QFE_Fakt");
        // The actual height field is prefilled from the approach threshold height 150; clearing
        // and picking terrain from item 0 of the point list must bring back the same 150.
        assertEquals("150", ((TextView) d.findViewById(R.id.et_Ht)).getText().toString());
        d.findViewById(R.id.bt_Clear_H).performClick();
        d.findViewById(R.id.bt_Terr).performClick(); // высота торца из ППМ захода
        idle();
        shadowOf(dialog("frag_Dialog_Hrel_PPM")).clickOnItem(0);
        idle();
        assertEquals("150", ((TextView) d.findViewById(R.id.et_Ht)).getText().toString());
        set(d, R.id.et_Hv, 1000); set(d, R.id.et_Pv, 1000);
        d.findViewById(R.id.bt_Calc).performClick();
        assertTrue(((TextView) d.findViewById(R.id.tv_Info)).getText().toString().contains("QNH = 1000"));
        // Reset so the static approach route does not leak into later tests.
        gps_Map.ils_Route = null;

        d = menu(R.id.menu_razrez, "Razrez_GPS"); // разрез P0 - P2 (P2 сдвинут выше)
        ((android.widget.Spinner) d.findViewById(R.id.sp_P2)).setSelection(2);
        ok(d);
        String url = shadowOf(m).getNextStartedActivity().getStringExtra("URL");
        assertTrue(url, url.contains("lat1=55.0&lon1=37.0") && url.contains("lat2=56.0&lon2=38.0"));

        final ArrayList<Object> got = new ArrayList<>();
        // The handler collects each message's obj on the main looper; it is reset to null at the
        // end so other tests do not feed it.
        IxsaVio.handlerCalc = new Handler(Looper.getMainLooper(), msg -> got.add(msg.obj));
        d = menu(R.id.menu_navcalc, "NavCalc");
        ListView lv = d.findViewById(R.id.lv_Calc);
        shadowOf(lv).performItemClick(0); // навигационные -> первый расчёт
        shadowOf(lv).performItemClick(0);
        idle();
        // The first calculation sends its title string through handlerCalc.
        assertEquals(m.getString(R.string.menu_Navig_NTS), got.get(0));
        IxsaVio.handlerCalc = null;
    }
}
