/*
 * Edits four font sizes and five switches for the indicator panel, using parallel arrays that pair
 * each widget id with its Options key. Save writes positive sizes and checked switches and removes
 * the key otherwise. When the host is an ind_Panel, it then either recreates the activity or calls
 * setInd_Panel to apply the changes.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;

/**
 * Шрифты ячеек панели индикаторов (книжная и альбомная), жирность и табло справа в альбомной.
 * Размер 0 или пусто = шрифт по умолчанию (ключ удаляется).
 */
public class frag_Dialog_Tablo extends DialogFragment {

    // поля размеров и их ключи
    static final String[] keys_Font = {"Tablo_Port_Font_Zag", "Tablo_Port_Font_Val", "Tablo_Land_Font_Zag", "Tablo_Land_Font_Val"};
    /**
     * The fifth key is the right-hand placement switch, not a bold flag; sw[4] maps to it, and the
     * save code compares that switch.
     */
    static final String[] keys_Bold = {"tablo_Port_Zag_Bold", "tablo_Port_Val_Bold", "tablo_Land_Zag_Bold", "tablo_Land_Val_Bold", "land_tablo_Right"};
    EditText[] et = new EditText[4];
    Switch[] sw = new Switch[5];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_tablo_ind, new ScrollView(getActivity()), false);
        int[] id_et = {R.id.et_port_Zag, R.id.et_port_Val, R.id.et_land_Zag, R.id.et_land_Val};
        int[] id_sw = {R.id.sw_Port_Zag_Bold, R.id.sw_Port_Val_Bold, R.id.sw_Land_Zag_Bold, R.id.sw_Land_Val_Bold, R.id.sw_Land_Right};
        for (int i = 0; i < 4; i++) {
            et[i] = v.findViewById(id_et[i]);
            int n = IxsaVio.Options.getInt(keys_Font[i], 0);
            // A missing or zero size shows as an empty field.
            et[i].setText(n > 0 ? String.valueOf(n) : "");
        }
        for (int i = 0; i < 5; i++) {
            sw[i] = v.findViewById(id_sw[i]);
            sw[i].setChecked(IxsaVio.Options.getBoolean(keys_Bold[i], false));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Tablo_Cells)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Read before the loop below rewrites it, so it still holds the placement
                        // in effect before this save.
                        boolean right = IxsaVio.Options.getBoolean("land_tablo_Right", false);
                        for (int i = 0; i < 4; i++) {
                            int n;
                            try {
                                // Empty, non-numeric, zero or negative input leaves n at 0 or
                                // below and removes the key, so "" and "0" both restore the
                                // default font.
                                n = Integer.parseInt(et[i].getText().toString().trim());
                            } catch (NumberFormatException e) {
                                n = 0;
                            }
                            if (n > 0) IxsaVio.Options.edit().putInt(keys_Font[i], n).apply();
                            else IxsaVio.Options.edit().remove(keys_Font[i]).apply();
                        }
                        for (int i = 0; i < 5; i++) {
                            // An unchecked switch removes its key rather than storing false; this
                            // reads the same, since every reader above defaults to false.
                            if (sw[i].isChecked()) IxsaVio.Options.edit().putBoolean(keys_Bold[i], true).apply();
                            else IxsaVio.Options.edit().remove(keys_Bold[i]).apply();
                        }
                        // With any other host activity, the values are only saved.
                        if (getActivity() instanceof ind_Panel) {
                            // другая разметка табло нужна заново созданному экрану
                            if (right != sw[4].isChecked()) getActivity().recreate();
                            else ((ind_Panel) getActivity()).setInd_Panel();
                        }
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
