/*
 * Live list of satellites showing constellation flag, number, signal level, azimuth and elevation,
 * plus a used/visible count. The static `list` holds the latest copy; `set_Sputniki` replaces it
 * and, when a dialog is open, redraws it through the static `shown` reference. `onCreateDialog`
 * sets `shown` and fills the adapter from the current list, so data received before opening
 * appears at once. `onDestroyView` clears `shown`, so updates stop reaching a closed view.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.gps.SPUTNIK;

/**
 * Спутники внешнего GPS: список, что EXT_GPS отдаёт в on_GPS_ChangeSputnik. Карта открывает
 * диалог и передаёт каждый новый список в set_Sputniki (поток интерфейса).
 */
public class frag_Dialog_Sputnik extends DialogFragment {

    /**
     * Null when no dialog view exists; only the most recently created instance is tracked.
     */
    static frag_Dialog_Sputnik shown; // открытый диалог
    /**
     * A copy, so the adapter never holds the caller's list.
     */
    static final ArrayList<SPUTNIK> list = new ArrayList<>();
    ArrayAdapter<SPUTNIK> adapter;
    TextView tv_Sput;

    /** Новый список спутников (из on_GPS_ChangeSputnik) */
    public static void set_Sputniki(ArrayList<SPUTNIK> sputniki) {
        // The lock is on the source list, so the copy is consistent only if its producer also
        // synchronizes on that list.
        list.clear();
        synchronized (sputniki) {
            list.addAll(sputniki);
        }
        if (shown != null) shown.show_List();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_sputnik, new LinearLayout(getActivity()), false);
        tv_Sput = v.findViewById(R.id.tv_Sput);
        adapter = new ArrayAdapter<SPUTNIK>(getActivity(), R.layout.item_sputnik, R.id.tv_Sput_iD) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View view = super.getView(pos, convertView, parent);
                SPUTNIK s = getItem(pos);
                int flag;
                switch (s.get_Type()) {
                    // Type 1 ids above 32 get the SBAS flag and the rest the USA flag; types not
                    // listed get the neutral flag.
                    case 1: flag = s.get_iD() > 32 ? R.drawable.ic_flag_sbas : R.drawable.ic_flag_usa; break;
                    case 3: flag = R.drawable.ic_flag_russia; break;
                    case 4: flag = R.drawable.ic_flag_japan; break;
                    case 5: flag = R.drawable.ic_flag_china; break;
                    case 6: flag = R.drawable.ic_flag_galileo; break;
                    default: flag = R.drawable.ic_flag_no;
                }
                ((ImageView) view.findViewById(R.id.iv_Flag)).setImageResource(flag);
                TextView tv = view.findViewById(R.id.tv_Sput_iD);
                tv.setText(String.valueOf(s.get_iD()));
                // спутники в решении выделены жирным
                tv.setTypeface(null, s.get_Use() ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) view.findViewById(R.id.tv_Sput_SNR)).setText(String.valueOf(s.get_SNR()));
                ((TextView) view.findViewById(R.id.tv_Sput_Az)).setText(s.get_Az() + "°");
                ((TextView) view.findViewById(R.id.tv_Sput_Elev)).setText(s.get_Elev() + "°");
                return view;
            }
        };
        ((ListView) v.findViewById(R.id.lv_Sputnik)).setAdapter(adapter);
        // Set before `show_List` and before the dialog exists, so updates arriving from now on
        // redraw this instance.
        shown = this;
        show_List();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_Sputniki)
                .setView(v)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After the dialog closes, `onDestroyView` clears `shown`.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        shown = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds the adapter from `list` each time. It needs `adapter` and `tv_Sput`, which exist
     * only after `onCreateDialog`.
     */
    void show_List() {
        adapter.clear();
        adapter.addAll(list);
        int used = 0;
        for (SPUTNIK s : list) if (s.get_Use()) used++;
        // E.g. 8 of 12 satellites in use formats `Sput_Used_Vis` with 8 and 12.
        tv_Sput.setText(getString(R.string.Sput_Used_Vis, used, list.size()));
    }
}
