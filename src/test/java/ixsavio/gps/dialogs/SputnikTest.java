package ixsavio.gps.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.gps.SPUTNIK;

/** Окно спутников показывает список из on_GPS_ChangeSputnik: номер, сигнал, используемые жирным */
@RunWith(RobolectricTestRunner.class)
public class SputnikTest {

    @Test
    public void showsDeliveredSatellites() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        frag_Dialog_Sputnik f = new frag_Dialog_Sputnik();
        f.show(a.getFragmentManager(), "s");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<SPUTNIK> l = new ArrayList<>();
        l.add(new SPUTNIK(5, 1, 41, 120, 30, true));
        l.add(new SPUTNIK(70, 3, 22, 10, 5, false));
        frag_Dialog_Sputnik.set_Sputniki(l);

        AlertDialog d = (AlertDialog) f.getDialog();
        ListView lv = d.findViewById(R.id.lv_Sputnik);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("41", ((TextView) row.findViewById(R.id.tv_Sput_SNR)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.tv_Sput_iD)).getTypeface().getStyle());
        assertEquals(a.getString(R.string.Sput_Used_Vis, 1, 2), ((TextView) d.findViewById(R.id.tv_Sput)).getText().toString());
    }
}
