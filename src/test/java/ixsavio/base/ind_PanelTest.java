/*
 * Opens the cell-font dialog of ind_Panel from its options menu, enters a size of 30 with bold on,
 * and confirms. It then checks both the stored option and a fresh first cell from the GPS grid
 * adapter. The check on the view shows that cells built after the dialog closes use the new font.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;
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

/** Шрифты ячеек табло, заданные в ind_Panel, видны в его ячейках */
@RunWith(RobolectricTestRunner.class)
public class ind_PanelTest {

    @Test
    public void cellFontsApplied() {
        // Options is assigned before the activity is built, so anything read during setup comes
        // from this application's default preferences.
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
        // Text size is read back in pixels, so the 30 sp value is expected as 30 times
        // scaledDensity; for example, a scaledDensity of 1.5 gives 45 px, within 0.01.
        assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, tv.getTypeface().getStyle());
    }
}
