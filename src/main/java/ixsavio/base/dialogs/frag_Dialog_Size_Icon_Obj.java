/*
 * Edits six icon size factors through six text fields, matched by index across keys, def and ids.
 * Each field starts with the saved value or its default. Save stores, removes or keeps each key,
 * and Reset removes all of them so that every size reverts to def.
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

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Размеры значков объектов на карте (overlayObj): доля размера экрана, float.
 */
public class frag_Dialog_Size_Icon_Obj extends DialogFragment {
    /**
     * keys, def and ids are parallel and the loops hard-code 6, so adding an icon means extending
     * all three arrays and both loops.
     */
    static final String[] keys = {"size_icon_AP", "size_icon_WP", "size_icon_Hold", "size_icon_OBST", "size_icon_RNT", "size_icon_Town"};
    static final float[] def = {1.75f, 1.19f, 3.0f, 1.39f, 1.54f, 1.57f};
    static final int[] ids = {R.id.et_Size_AP, R.id.et_Size_WP, R.id.et_Size_Hold, R.id.et_Size_OBST, R.id.et_Size_RNT, R.id.et_Size_Town};
    final EditText[] et = new EditText[6];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_size_icon_obj, new ScrollView(getActivity()), false);
        for (int i = 0; i < 6; i++) {
            et[i] = (EditText) v.findViewById(ids[i]);
            // A key that was never saved shows its default, so the Hold field reads 3.0.
            et[i].setText(String.valueOf(IxsaVio.Options.getFloat(keys[i], def[i])));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_p_GPS_Icon_Obj)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Пустое поле - значение по умолчанию
                        for (int i = 0; i < 6; i++) {
                            // Removing the key makes readers fall back to the default in def.
                            if (et[i].length() < 1) IxsaVio.Options.edit().remove(keys[i]).apply();
                            else try {
                                // Float.parseFloat takes "1.5" but throws on "1,5", so a comma
                                // entry leaves that key untouched.
                                IxsaVio.Options.edit().putFloat(keys[i], Float.parseFloat(et[i].getText().toString())).apply();
                            } catch (NumberFormatException e) {
                                // Некорректное значение - прежнее значение сохраняется
                            }
                        }
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset ignores whatever is in the fields; like the other buttons, it also
                        // closes the dialog.
                        for (String k : keys) IxsaVio.Options.edit().remove(k).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
