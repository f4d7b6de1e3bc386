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
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void areaAndHoldSavedFoundNearAndPacketDeleted() {
        gps_Map.cur_GP = new GeoPoint(55.0, 37.5); // "здесь" - курсор
        AlertDialog d = menu(R.id.menu_add_area, "Add_Area");
        set(d, R.id.et_Name, "ZONE");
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
        d.findViewById(R.id.bt_Find).performClick();
        assertEquals(1, ((ListView) d.findViewById(R.id.tab_Area)).getAdapter().getCount());
        d.dismiss();

        d = menu(R.id.menu_packet_del, "Packet_Del"); // все объекты базы, без рамки
        d.findViewById(R.id.bt_Del).performClick();
        ok((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, count("areas") + count("holds"));
    }

    @Test
    public void pelengAndRadarSavedInListAndDeleted() throws Exception {
        gps_Map.cur_GP = new GeoPoint(55.0, 38.0);
        gps_Map.pelengs.clear(); gps_Map.radars.clear();
        AlertDialog d = menu(R.id.menu_add_peleng, "Peleng"); // от курсора на север 30 км
        ((RadioButton) d.findViewById(R.id.rb_IK)).setChecked(true);
        ((RadioButton) d.findViewById(R.id.rb_Ot)).setChecked(true);
        set(d, R.id.et_Name, "PL"); set(d, R.id.et_Otn_Az, 0); set(d, R.id.et_Otn_D, 30); // км
        ok(d);
        assertEquals(1, gps_Map.pelengs.size());
        GeoPoint[] g = gps_Map.pelengs.get(0).GPs;
        assertEquals(4, g.length); // через каждые 10 км
        assertEquals(30000, g[0].distanceTo(g[3]), 50);

        d = menu(R.id.menu_add_rls, "Add_RLS");
        set(d, R.id.et_Name, "RLS1");
        ok(d);
        assertEquals(1, gps_Map.radars.size());

        new File(IxsaVio.pathIxsaVio, "GPSMap").mkdir(); // папку создаёт IxsaVio при запуске
        d = menu(R.id.menu_save_list, "Save_List");
        findEdit(d).setText("lst");
        ok(d);
        File f = new File(IxsaVio.pathIxsaVio + "GPSMap/lst.xml");
        String xml = Files.readFile(f);
        assertTrue(xml.contains("<peleng name=\"PL 0°\"") && xml.contains("<rls"));
        gps_Map.pelengs.clear();
        IxsaVio.Options.edit().putBoolean("route_Save_Peleng", true).apply();
        Files.load_Route_GPX(f.getPath(), m);
        assertEquals(1, gps_Map.pelengs.size());

        d = menu(R.id.menu_del_rls, "Del_RLS");
        shadowOf(d).clickOnItem(0);
        ok(d);
        assertTrue(gps_Map.radars.isEmpty());
    }

    static android.widget.EditText findEdit(AlertDialog d) {
        return (android.widget.EditText) shadowOf(d).getView();
    }
}
