package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Раскладка табло, сделанная в ind_Panel, сохраняется под ключами, что читает карта ("ind"+ячейка) */
@RunWith(RobolectricTestRunner.class)
public class ind_PanelTest {

    @Test
    public void arrangementSavedUnderMapKeys() {
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ind_Panel a = Robolectric.buildActivity(ind_Panel.class).setup().get();
        GridView gv = a.findViewById(R.id.ind_gv_GPS);

        // долгое касание: 4 столбца × 3 ряда (режим 12)
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(12);
        assertEquals(12, IxsaVio.Options.getInt("indmode_gvGPS", -9));
        assertEquals(12, a.listGPS.size());

        // в ячейку 2 - индикатор 5 (D), ячейка 5 с ним освобождается
        gv.performItemClick(null, 2, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        assertEquals(5, IxsaVio.Options.getInt("ind2", -9));
        assertEquals(-1, IxsaVio.Options.getInt("ind5", -9));
        assertTrue(a.listGPS.get(2).get("Z").startsWith("D "));
        assertEquals("", a.listGPS.get(5).get("Z"));
    }

    @Test
    public void cellFontsApplied() {
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ind_Panel a = Robolectric.buildActivity(ind_Panel.class).setup().get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tablo_cell));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_port_Val)).setText("30");
        ((Switch) d.findViewById(R.id.sw_Port_Val_Bold)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30, IxsaVio.Options.getInt("Tablo_Port_Font_Val", 0));
        GridView gv = a.findViewById(R.id.ind_gv_GPS);
        TextView tv = gv.getAdapter().getView(0, null, gv).findViewById(R.id.tv_GPS_Value);
        assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, tv.getTypeface().getStyle());
    }
}
