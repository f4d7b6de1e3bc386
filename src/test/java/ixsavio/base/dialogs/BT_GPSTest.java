/*
 * Checks that choosing an external GPS receiver in the Bluetooth dialog stores the receiver type
 * and the UDP address in the shared options. It also checks that EXT_GPS afterwards sees Bluetooth
 * as usable. The test drives the dialog as a user would: it opens the dialog, picks a paired
 * device from a nested list, sets the spinner and the text field, and confirms.
 */
package ixsavio.base.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.bluetooth.EXT_GPS;

/** Выбор внешнего GPS сохраняется под ключами, что читают gps_Map и EXT_GPS */
@RunWith(RobolectricTestRunner.class)
public class BT_GPSTest {

    @Test
    public void choiceSavedForExtGps() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog and EXT_GPS both read the static IxsaVio.Options, so it must point at this
        // activity's default preferences before the dialog is shown.
        IxsaVio.Options = PreferenceManager.getDefaultSharedPreferences(a);
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        // An enabled adapter with exactly one bonded device makes item 0 of the paired list that
        // device's address.
        shadowOf(ba).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));

        new frag_Dialog_BT_GPS().show(a.getFragmentManager(), "bt");
        // Idling the main looper runs the pending fragment transaction, so the dialog exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_BT_Info).performClick(); // список сопряжённых
        // The click on the info view opened a second dialog, so the latest dialog is now that
        // list, while d still refers to the settings dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("00:11:22:33:44:55", ((TextView) d.findViewById(R.id.tv_BT_Info)).getText().toString());
        ((Spinner) d.findViewById(R.id.sp_GPS_Type)).setSelection(1);
        ((EditText) d.findViewById(R.id.et_IP)).setText("");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, IxsaVio.Options.getInt("type_GPS", 0));
        assertEquals("", IxsaVio.Options.getString("UDP_IP", "-"));
        assertTrue(new EXT_GPS(a, null, null).is_BT_PossibleEnabled());
    }
}
