/*
 * Checks that the map view dialog writes its screen mode and grid switch back to the default
 * preferences when confirmed. It seeds a stored mode of 2, clicks the auto radio button and
 * toggles the grid, then expects mode 0 and a grid flag of false.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.R;

/** Окно вида карты на разметке dialog_view_gpsmap: выбор режима экрана (RadioGroup) и переключатель сетки сохраняются. */
@RunWith(RobolectricTestRunner.class)
public class ViewGPSMapTest {
    @Test
    public void saveScreenModeAndGrid() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences o = PreferenceManager.getDefaultSharedPreferences(a);
        // The mode is stored before the dialog is shown, so the dialog starts on that button, and
        // the later click on auto must replace it through the radio group.
        o.edit().putInt("GPS_Screen_Mode", 2).apply();          // был ландшафт
        frag_Dialog_View_GPSMap df = new frag_Dialog_View_GPSMap();
        df.show(a.getFragmentManager(), "v");
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) df.getDialog();
        d.findViewById(R.id.rb_Scr_Auto).performClick();         // ландшафт снимается группой
        d.findViewById(R.id.sw_Setka).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, o.getInt("GPS_Screen_Mode", -1));
        // The default of true in getBoolean makes this fail if the key was never written, so the
        // toggle must have stored an explicit false.
        assertFalse(o.getBoolean("cbp_GPS_Setka", true));
    }
}
