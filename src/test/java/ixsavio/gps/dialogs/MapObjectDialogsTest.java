/*
 * Exercises the dialogs that create, list, save and delete map objects, both in the shared base db
 * and in gps_Map's static lists of pelengs, radars and routes. Most tests open a dialog through
 * the options menu with menu(), fill fields with set() and confirm with ok(). They then count rows
 * or read single values with DatabaseUtils. Objects stored in a base are reached through action(),
 * which opens the object's view window and runs one of its actions. A few dialogs are opened
 * directly after a static init call, the way their callers do it.
 */
package ixsavio.gps.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.SafeZoomButtonsShadow;
import ixsavio.gps.gps_Map;

/** Диалоги объектов карты: зоны, схемы ожидания, пеленги, РЛС, списки, поиск и удаление. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapObjectDialogsTest extends MapDlgBase {

    long count(String table) {
        // queryNumEntries counts all rows of the table in the base db from MapDlgBase.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void areaAndHoldSavedFoundNearAndPacketDeleted() {
        // cur_GP is static; the near-object search below runs around this point.
        gps_Map.cur_GP = new GeoPoint(55.0, 37.5); // "здесь" - курсор
        AlertDialog d = menu(R.id.menu_add_area, "Add_Area");
        set(d, R.id.et_Name, "ZONE");
        // Each vertex goes through its own frag_Dialog_Add_GP, which bt_gp_Add opens and ok closes
        // before the next vertex is added.
        for (double[] p : new double[][]{{55.1, 37.4}, {55.1, 37.6}, {54.9, 37.6}}) { // вершины через диалог точки
            d.findViewById(R.id.bt_gp_Add).performClick();
            AlertDialog g = dialog("frag_Dialog_Add_GP");
            set(g, R.id.et_Lat, p[0]); set(g, R.id.et_Lon, p[1]);
            ok(g);
        }
        ok(d);
        assertEquals(1, count("areas"));

        d = menu(R.id.menu_add_hold, "Add_Hold");
        set(d, R.id.et_Name, "HOLD1"); set(d, R.id.et_MK, 90);
        ok(d);
        assertEquals("HOLD1", DatabaseUtils.stringForQuery(db, "SELECT Name FROM holds", null));

        d = menu(R.id.menu_near_obj, "Near_Obj");
        set(d, R.id.et_R, 50);
        // A radius of 50 around 55,37.5 lists exactly one area, the one drawn around that point.
        d.findViewById(R.id.bt_Find).performClick();
        assertEquals(1, ((ListView) d.findViewById(R.id.tab_Area)).getAdapter().getCount());
        d.dismiss();

        d = menu(R.id.menu_packet_del, "Packet_Del"); // все объекты базы, без рамки
        // bt_Del asks for confirmation in a separate AlertDialog, which is accepted as the latest
        // dialog. After that both the area and the hold are gone.
        d.findViewById(R.id.bt_Del).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, count("areas") + count("holds"));
    }

    @Test
    public void dangerAreaCentredOnVerticesKeepsTypeWhenEdited() {
        AlertDialog d = menu(R.id.menu_add_area, "Add_Area");
        set(d, R.id.et_Name, "DZ"); set(d, R.id.et_Lat, ""); set(d, R.id.et_Lon, ""); // центр - по вершинам
        for (double[] p : new double[][]{{55.1, 37.4}, {55.1, 37.6}, {54.9, 37.6}}) { // контур не замкнут
            d.findViewById(R.id.bt_gp_Add).performClick();
            AlertDialog g = dialog("frag_Dialog_Add_GP");
            set(g, R.id.et_Lat, p[0]); set(g, R.id.et_Lon, p[1]);
            ok(g);
        }
        ((android.widget.Spinner) d.findViewById(R.id.sp_Type)).setSelection(3); // Опасная
        ok(d);
        // The derived longitude is the mean of the three vertices, (37.4 + 37.6 + 37.6) / 3 =
        // 37.5333, not 37.5, the midpoint of their extent, so the repeated 37.6 counts twice.
        assertEquals(37.5333, Double.parseDouble(DatabaseUtils.stringForQuery(db, "SELECT Lon FROM areas", null)), 1e-3);

        android.os.Bundle b = new android.os.Bundle();
        // id 1 is the row just inserted, the first in an empty table, and init must run before the
        // fragment is shown.
        b.putInt("dbs", 0); b.putInt("id", 1);
        frag_Dialog_Add_Area.init(b); // правка зоны и сохранение без изменений
        ok(open(new frag_Dialog_Add_Area()));
        // Saving the unchanged form keeps Danger, so spinner index 3 comes back when an existing
        // area is loaded.
        assertEquals("Danger", DatabaseUtils.stringForQuery(db, "SELECT Type FROM areas", null));
    }

    @Test
    public void packetDelByKindLabelDeletesThatKind() {
        // The airway is inserted by SQL with the table's full column list, and a hold is then
        // added through its dialog, leaving one row of each.
        db.execSQL("INSERT INTO aws (Name, Type, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2, color, width, show)"
                + " VALUES ('B1', 2, 'BOTH', '', 'A', 'C', 55.5, 37.0, 55.5, 39.0, 0, 1, 1)");
        AlertDialog d = menu(R.id.menu_add_hold, "Add_Hold");
        set(d, R.id.et_Name, "HOLD1"); set(d, R.id.et_MK, 90);
        ok(d);
        String[][] kinds = {{m.getString(R.string.st_AW), "0 1"}, // вид по названию в списке -> осталось трасс и зон ожидания
                {m.getResources().getStringArray(R.array.list_Otnosit_Obj)[3], "0 0"}};
        for (String[] kind : kinds) {
            d = menu(R.id.menu_packet_del, "Packet_Del");
            android.widget.Spinner sp = d.findViewById(R.id.sp_Obj);
            int i = 0;
            while (!kind[0].equals(sp.getAdapter().getItem(i))) i++;
            sp.setSelection(i);
            d.findViewById(R.id.bt_Del).performClick();
            ok(ShadowAlertDialog.getLatestAlertDialog());
            d.dismiss();
            // The expected pair is airways, then holds. After the airway label only the hold is
            // left, and after the fourth list_Otnosit_Obj entry nothing is. The label doubles as
            // the failure message.
            assertEquals(kind[0], kind[1], count("aws") + " " + count("holds"));
        }
    }

    @Test
    public void pelengAndRadarSavedInListAndDeleted() throws Exception {
        gps_Map.cur_GP = new GeoPoint(55.0, 38.0);
        // pelengs and radars are static and may hold objects from earlier tests, so they are
        // emptied to make the sizes below exact.
        gps_Map.pelengs.clear(); gps_Map.radars.clear();
        AlertDialog d = menu(R.id.menu_add_peleng, "Peleng"); // от курсора на север 30 км
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        ((RadioButton) d.findViewById(R.id.rb_Ot)).setChecked(true);
        set(d, R.id.et_Name, "PL"); set(d, R.id.et_Otn_Az, 0); set(d, R.id.et_Otn_D, 30); // км
        ok(d);
        assertEquals(1, gps_Map.pelengs.size());
        GeoPoint[] g = gps_Map.pelengs.get(0).GPs;
        // A 30 km peleng split every 10 km gives four points, at 0, 10, 20 and 30 km, and the
        // first and last lie 30000 m apart within 50 m.
        assertEquals(4, g.length); // через каждые 10 км
        assertEquals(30000, g[0].distanceTo(g[3]), 50);

        d = menu(R.id.menu_add_rls, "Add_RLS");
        set(d, R.id.et_Name, "RLS1");
        ok(d);
        assertEquals(1, gps_Map.radars.size());

        new File(IxsaVio.pathIxsaVio, "GPSMap").mkdir(); // папку создаёт IxsaVio при запуске
        d = menu(R.id.menu_save_list, "Save_List");
        ((android.widget.EditText) shadowOf(d).getView()).setText("lst");
        ok(d);
        File f = new File(IxsaVio.pathIxsaVio + "GPSMap/lst.xml");
        String xml = Files.readFile(f);
        // The saved name is the entered PL followed by the azimuth 0 and a degree sign.
        assertTrue(xml.contains("<peleng name=\"PL 0°\"") && xml.contains("<rls"));
        gps_Map.pelengs.clear();
        // route_Save_Peleng is switched on before the file is read back, and loading restores
        // exactly one peleng into the emptied list.
        IxsaVio.Options.edit().putBoolean("route_Save_Peleng", true).apply();
        Files.load_Route_GPX(f.getPath(), m);
        assertEquals(1, gps_Map.pelengs.size());

        d = menu(R.id.menu_del_rls, "Del_RLS");
        // Item 0 is the only radar; it is checked in the list and removed when the dialog is
        // confirmed.
        shadowOf(d).clickOnItem(0);
        ok(d);
        assertTrue(gps_Map.radars.isEmpty());
    }

    /** Точка базы -> окно объекта -> выбранное действие. */
    AlertDialog action(int id, int n, String tag) {
        // Vid 1 reads a waypoint row of base 0 by the _id given in Num. The spinner index n picks
        // the action, and tag names the dialog that action opens.
        java.util.HashMap<String, Object> o = new java.util.HashMap<>();
        o.put("dbs", 0); o.put("Vid", 1); o.put("Num", id);
        m.viewDialog_Obj(o);
        AlertDialog v = dialog("frag_Dialog_View_Obj");
        ((android.widget.Spinner) v.findViewById(R.id.sp_Action)).setSelection(n);
        ok(v);
        return dialog(tag);
    }

    @Test
    public void waypointClonedOrbitedAndRelativePointAdded() {
        db.execSQL("INSERT INTO wps (Name, Sign, Freq, Type, Usage, Lat, Lon, H, Info, show) VALUES ('ECHO', 'EC', '', 'FIX', 'BOTH', 55.5, 37.5, 0, '', 1)");
        android.database.sqlite.SQLiteDatabase db2 = ixsavio.gps.load_Objects.createDB(new File(tmp.getRoot(), "b.pnd").getPath());
        gps_Map.nav_dbs.add(db2);
        // bo_dbs needs one flag per base in nav_dbs, so it is replaced to match the two bases.
        gps_Map.bo_dbs = new boolean[]{true, true};

        AlertDialog d = action(1, 9, "frag_Dialog_Clone_Obj"); // копия во вторую базу
        // Row 1 of lv_DBS is the second base, b.pnd. With rb_Copy the row is added there and the
        // original stays, so each base holds one ECHO.
        shadowOf((ListView) d.findViewById(R.id.lv_DBS)).performItemClick(1);
        ((RadioButton) d.findViewById(R.id.rb_Copy)).setChecked(true);
        ok(d);
        assertEquals("ECHO", DatabaseUtils.stringForQuery(db2, "SELECT Name FROM wps", null));
        assertEquals(1, count("wps"));

        d = action(1, 3, "frag_Dialog_Fly_Orbita"); // орбита R 5 км вокруг точки
        set(d, R.id.et_R, 5);
        ok(d);
        // The radius entered as 5 is stored as 5000, and the active route after the action starts
        // at the waypoint's longitude of 37.5.
        assertEquals(5000, gps_Map.R_Orbita);
        assertEquals(37.5, gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.getLongitude(), 1e-9);

        d = menu(R.id.menu_show_obj, "Show_Obj"); // вторая база скрыта
        // Clicking row 1 hides the second base and saves the nav_DB set, which keeps that base's
        // file path.
        shadowOf((ListView) d.findViewById(R.id.tab_DB)).performItemClick(1);
        assertFalse(gps_Map.bo_dbs[1]);
        assertTrue(IxsaVio.Options.getStringSet("nav_DB", null).contains(db2.getPath()));
        d.dismiss();

        gps_Map.cur_GP = new GeoPoint(55.0, 37.5);
        d = menu(R.id.menu_add_there, "Otnosit_Obj"); // ЗПТ в 10 км к северу от курсора
        ((android.widget.Spinner) d.findViewById(R.id.sp_Obj)).setSelection(0);
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        set(d, R.id.et_Otn_Az, 0); set(d, R.id.et_Otn_D, 10);
        ok(d);
        AlertDialog w = dialog("frag_Dialog_Add_WP");
        set(w, R.id.et_Name, "NORTH");
        ok(w);
        // Lat and Lon are read as whole micro-degrees with longForQuery and divided back. This
        // loses well under a metre, against the 5 m tolerance of the 10 km check.
        GeoPoint n = new GeoPoint(DatabaseUtils.longForQuery(db, "SELECT Lat * 1e6 FROM wps WHERE Name = 'NORTH'", null) / 1e6,
                DatabaseUtils.longForQuery(db, "SELECT Lon * 1e6 FROM wps WHERE Name = 'NORTH'", null) / 1e6);
        assertEquals(10000, gps_Map.cur_GP.distanceTo(n), 5);
    }

    @Test
    public void labelPutOnLegAndMovedByDistance() {
        // 55.05,37.5 lies beside the middle of the leg P0-P1, so the first choice places the label
        // there.
        gps_Map.cur_GP = new GeoPoint(55.05, 37.5); // у первого участка
        AlertDialog d = menu(R.id.menu_add_label, "Put_Label");
        ListView lv = (ListView) shadowOf(d).getView();
        shadowOf(lv).performItemClick(0); // "после P0 - D"
        ok(d);
        java.util.ArrayList<ixsavio.gps.PPM> p = gps_Map.routes.get(0).ppms;
        assertEquals(1, p.get(0).labels.size());
        // The label's D is measured from P0: half the leg along 55°, 0.5 × 111.3 km × cos 55°,
        // about 31.9 km.
        assertEquals(31960, p.get(0).labels.get(0).D, 100);

        d = menu(R.id.menu_add_label, "Put_Label"); // правка метки: 80 км после P0 -> за P1
        shadowOf((ListView) shadowOf(d).getView()).performItemClick(0);
        // The neutral button opens the selected label in frag_Dialog_Add_Label for editing.
        press(d, android.content.DialogInterface.BUTTON_NEUTRAL);
        AlertDialog l = dialog("frag_Dialog_Add_Label");
        ((RadioButton) l.findViewById(R.id.rb_0)).setChecked(true);
        ((RadioButton) l.findViewById(R.id.rb_Posle)).setChecked(true);
        set(l, R.id.et_Lat, ""); set(l, R.id.et_Lon, ""); set(l, R.id.et_D, 80);
        ok(l);
        // 80 km after P0 lies beyond P1, so the label ends up in P1's list with a D of 80000 less
        // P0's S.
        assertEquals(80000 - p.get(0).S, p.get(1).labels.get(0).D, 2);
    }

    @Test
    public void airportPicturesListedAndOpened() throws Exception {
        // path_AP is static and points at a fresh folder that holds one aerodrome folder, UUXX,
        // with an empty apt.png.
        IxsaVio.path_AP = tmp.newFolder("Airports").getPath();
        new File(IxsaVio.path_AP, "UUXX").mkdir();
        new File(IxsaVio.path_AP + "/UUXX", "apt.png").createNewFile();
        frag_Dialog_AP_Pic.init("UUXX"); // как из окна аэродрома
        AlertDialog d = open(new frag_Dialog_AP_Pic());
        ListView lv = d.findViewById(R.id.lv);
        assertEquals("apt.png", lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        // The click starts an activity whose fName extra is the picture's full path.
        android.content.Intent i = shadowOf(m).getNextStartedActivity();
        assertTrue(i.getStringExtra("fName").endsWith("UUXX/apt.png"));
    }
}
