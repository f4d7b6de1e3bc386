/*
 * Drives map dialogs end to end on a live gps_Map built by MapDlgBase, opening each one the way
 * the map's own windows do. Each check then reads the database, the static route state or the map
 * view that the dialog changed. Widgets are found by id and filled, the positive button is pressed
 * through ok(), which idles the main looper, and the next dialog is looked up by its fragment tag.
 * All tests share the base's empty my.pnd database db and the route P0(55,37), P1(55,38),
 * P2(55,39), so expected coordinates come from those points.
 */
package ixsavio.gps.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;

import ixsavio.base.R;
import ixsavio.gps.AP;
import ixsavio.gps.RWE;
import ixsavio.gps.ROUTE;
import ixsavio.gps.SafeZoomButtonsShadow;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/** Диалоги карты, открытые с работающей карты так, как их открывают её окна. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapDialogsTest extends MapDlgBase {

    @Test
    public void routePointSavedAsWaypointAndFoundFast() {
        // точка маршрута -> действие "записать точку в базу" -> диалог точки -> сохранить
        HashMap<String, Object> obj = new HashMap<>();
        // With Vid 3 the object is taken from the route, and Num 2 points at P2. That is why the
        // waypoint dialog below opens prefilled with the name P2 and saves latitude 55 and
        // longitude 39.
        obj.put("dbs", 0); obj.put("Vid", 3); obj.put("Num", 2);
        m.viewDialog_Obj(obj);
        AlertDialog v = dialog("frag_Dialog_View_Obj");
        ((Spinner) v.findViewById(R.id.sp_Action)).setSelection(8);
        ok(v);
        AlertDialog d = dialog("frag_Dialog_Add_WP");
        assertEquals("P2", ((EditText) d.findViewById(R.id.et_Name)).getText().toString());
        ((EditText) d.findViewById(R.id.et_Sign)).setText("UUXX");
        ((Spinner) d.findViewById(R.id.sp_Type)).setSelection(6); // VOR/DME
        ok(d);
        // Only one row exists because the base starts empty, so moveToFirst reads the point just
        // saved. Spinner index 6 is stored as the text VOR-DME, and usage defaults to BOTH.
        Cursor c = db.rawQuery("SELECT Name, Sign, Type, Usage, Lat, Lon FROM wps", null);
        assertTrue(c.moveToFirst());
        assertEquals("P2 UUXX VOR-DME BOTH", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        assertEquals(55.0, c.getDouble(4), 1e-5);
        assertEquals(39.0, c.getDouble(5), 1e-5);
        c.close();
        // вторая база: новая точка предлагается в последнюю использованную (путь в last_DB_Use)
        gps_Map.nav_dbs.add(0, load_Objects.createDB(new File(tmp.getRoot(), "a.pnd").getPath()));
        assertEquals(1, m.get_Last_DB_Use("last_DB_Use", 0));

        // mode is static, so it is set before the dialog is shown.
        frag_Dialog_Find_Fast.mode = 0;
        new frag_Dialog_Find_Fast().show(m.getFragmentManager(), "frag_Dialog_Find_Fast");
        AlertDialog f = dialog("frag_Dialog_Find_Fast");
        ((EditText) f.findViewById(R.id.et_Find)).setText("uux");
        ListView lv = f.findViewById(R.id.lv_Find);
        assertEquals("P2 (UUXX)", lv.getAdapter().getItem(0));
        // Clicking the row centres the map on P2, which is checked through the longitude 39.
        shadowOf(lv).performItemClick(0);
        assertEquals(39.0, m.mapView.getMapCenter().getLongitude(), 1e-3);
    }

    @Test
    public void missingAerodromeDialogSurvivesPause() {
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("dbs", 0); obj.put("Vid", 0); obj.put("Num", 7); // аэродрома с таким _id в базе нет
        m.viewDialog_Obj(obj);
        // An _id that is missing from the base still yields a shown view dialog instead of an
        // exception.
        assertTrue(dialog("frag_Dialog_View_Obj").isShowing()); // диалог "нет объекта"
        // Pausing the activity with that dialog open and then draining the looper is the whole
        // check: the test passes as long as nothing throws.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
        idle();
    }

    @Test
    public void calculatedWindSetOnRemainingRoutePoints() {
        // The -1 values mark a failed calculation, so the dialog shows only the text and the
        // positive button stays hidden.
        frag_Dialog_Set_Veter.init("err", -1, -1, -1); // неудачный расчёт: только текст
        new frag_Dialog_Set_Veter().show(m.getFragmentManager(), "w");
        assertFalse(dialog("w").getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog("w").dismiss();

        // In the successful case 270.4 is stored as the whole number 270, 36 as 10.0 (divided by
        // 3.6), and 400 unchanged.
        frag_Dialog_Set_Veter.init("ok", 270.4, 36, 400);
        new frag_Dialog_Set_Veter().show(m.getFragmentManager(), "w2");
        AlertDialog d = dialog("w2");
        d.findViewById(R.id.sw_Vist).performClick();
        ok(d);
        ROUTE r = gps_Map.routes.get(0);
        // MapDlgBase leaves N_ppm_Active at 1, so P0 lies behind and keeps its Vet of 0, while P1
        // and P2 get the new values.
        assertEquals(0, r.ppms.get(0).Vet); // пройденный ППМ не меняется
        for (int i = 1; i < 3; i++) {
            assertEquals(270, r.ppms.get(i).Vet);
            assertEquals(10.0, r.ppms.get(i).U, 1e-9);
            assertEquals(400.0, r.ppms.get(i).V, 1e-9);
        }
    }

    @Test
    public void holdWithLeftTurnsLiesLeftOfInboundCourse() {
        // The hold point is at 0,0 and the inbound course 90 points east. Left turns must
        // therefore put the pattern north of the equator and the outbound end west of the point.
        frag_Dialog_Hold_Active.init("FIX", new GeoPoint(0.0, 0.0), 90f); // вход курсом 90 (на восток)
        new frag_Dialog_Hold_Active().show(m.getFragmentManager(), "frag_Dialog_Hold_Pattern");
        AlertDialog d = dialog("frag_Dialog_Hold_Pattern");
        ((EditText) d.findViewById(R.id.et_MK)).setText(String.valueOf(90 - m.GM.dM(new GeoPoint(0.0, 0.0))));
        d.findViewById(R.id.sw_Left).performClick();
        ok(d);
        ROUTE h = gps_Map.hp_Route;
        assertEquals(4, h.ppms.size());
        // The pattern becomes hp_Route with four points, apart from gps_Map.routes. N_rou_Active
        // is left at -1 and the active index is 3, the last of the four.
        assertEquals(-1, gps_Map.N_rou_Active);
        assertEquals(3, gps_Map.N_ppm_Active);
        assertTrue(h.ppms.get(0).GP.getLongitude() < 0); // P1 на обратном курсе
        assertTrue(h.ppms.get(2).GP.getLatitude() > 0);  // P2 слева (к северу)
        assertEquals(1, h.ppms.get(2).Vet);
    }

    @Test
    public void aerodromeWithRunwaySavedAndReadBack() {
        android.os.Bundle b = new android.os.Bundle();
        b.putInt("dbs", 0); b.putInt("id", -1); b.putDouble("Lat", 55.0); b.putDouble("Lon", 37.0);
        // The bundle carries id -1 and the point 55,37, the form that frag_Dialog_Otnosit_Obj
        // uses. The aerodrome row is then inserted rather than edited.
        frag_Dialog_Add_AP.init(b); // как из frag_Dialog_Otnosit_Obj
        new frag_Dialog_Add_AP().show(m.getFragmentManager(), "frag_Dialog_Add_AP");
        AlertDialog d = dialog("frag_Dialog_Add_AP");
        ((EditText) d.findViewById(R.id.et_apID)).setText("UUXX");
        d.findViewById(R.id.bt_ap_Add).performClick();
        // bt_ap_Add opens the runway dialog as a plain AlertDialog, so it is fetched as the latest
        // dialog instead of by tag.
        AlertDialog r = ShadowAlertDialog.getLatestAlertDialog();
        // The runway runs from 55,37 to 55,37.05 along one parallel. Its true course is therefore
        // 90, and its length is about 0.05 × 111.3 km × cos 55°, close to 3190 m.
        String[] val = {"09", "55", "37", "55", "37.05", "150"};
        int[] ids = {R.id.et_iD, R.id.et_Lat, R.id.et_Lon, R.id.et_Lat2, R.id.et_Lon2, R.id.et_H};
        for (int i = 0; i < ids.length; i++) ((EditText) r.findViewById(ids[i])).setText(val[i]);
        // The runway dialog is confirmed before the aerodrome dialog, so the runway is already in
        // the aerodrome's list when the aerodrome row is written.
        ok(r);
        ok(d);
        Cursor c = db.rawQuery("SELECT iD, Type, rwes FROM airports", null);
        assertTrue(c.moveToFirst());
        assertEquals("UUXX User", c.getString(0) + " " + c.getString(1));
        AP ap = new AP();
        // Runways are stored as one blob in the rwes column and decoded through AP.set_rwes to
        // compare their fields.
        ap.set_rwes(c.getBlob(2));
        c.close();
        RWE w = ap.rwes()[0];
        assertEquals("09", w.iD);
        assertEquals(3190, w.L, 5);      // 0.05° долготы на 55° с.ш.
        assertEquals(90.0, w.IK, 0.1);
        // MK is expected to be IK less GM.dM at the runway point, rounded.
        assertEquals(Math.round(w.IK - m.GM.dM(w.GP)), w.MK);
        assertEquals(150.0, w.H, 1e-6);
    }
}
