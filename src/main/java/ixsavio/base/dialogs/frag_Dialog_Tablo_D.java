/*
 * Dialog that chooses, with radio buttons, what the "D" cell shows. It preselects the saved choice
 * and, on Save, stores the chosen button's position under "GPS_Tablo_D".
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Что показывает ячейка "D": 0 до ППМ, 1 по линии пути, 2 по гипотенузе до ППМ разворота,
 * 3 до ППМ разворота, 4 до заданного ППМ, 5 до конца маршрута (ключ "GPS_Tablo_D").
 */
public class frag_Dialog_Tablo_D extends DialogFragment {

    RadioGroup rg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_tablo_d, new ScrollView(getActivity()), false);
        rg = v.findViewById(R.id.rg_Tablo_D);
        int n = IxsaVio.Options.getInt("GPS_Tablo_D", 0);
        // The stored value is a child index of the radio group, so the button at that position is
        // checked. An out-of-range value leaves no button checked.
        if (n >= 0 && n < rg.getChildCount()) rg.check(rg.getChildAt(n).getId());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Tablo_D)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The checked button's position among the group's children becomes the
                        // value. With nothing checked, indexOfChild finds no match and gives -1.
                        int n = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
                        // Index 0 and -1 both remove the key, so a later getInt falls back to the
                        // default 0.
                        if (n > 0) IxsaVio.Options.edit().putInt("GPS_Tablo_D", n).apply();
                        else IxsaVio.Options.edit().remove("GPS_Tablo_D").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
