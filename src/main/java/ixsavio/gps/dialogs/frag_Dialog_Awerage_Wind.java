/*
 * Edits two pairs of direction and speed values, stored as navigational degrees and km/h in the
 * preferences. load copies the stored values into the public fields. onCreateDialog shows those
 * fields converted to the user's units, and OK converts the entries back, updates the fields and
 * saves them as floats. load must run before the dialog opens, or the fields show 0.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Средний ветер двух слоёв (для БП: кнопки "слой 1/2" в Bomba, Desant_1, Desant_2).
 * Направление - навигационное, °; скорость - км/ч.
 */
public class frag_Dialog_Awerage_Wind extends DialogFragment {
    /**
     * The public fields always hold navigational degrees and km/h, whatever units the user has
     * chosen.
     */
    public double sr_Vet_1, sr_U_1, sr_Vet_2, sr_U_2;
    EditText et_Vet_1, et_U_1, et_Vet_2, et_U_2;

    /** Значения из настроек (вызывается картой при запуске). */
    public void load() {
        sr_Vet_1 = IxsaVio.Options.getFloat("sr_Vet_1", 0);
        sr_U_1 = IxsaVio.Options.getFloat("sr_U_1", 0);
        sr_Vet_2 = IxsaVio.Options.getFloat("sr_Vet_2", 0);
        sr_U_2 = IxsaVio.Options.getFloat("sr_U_2", 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_average_wind, new LinearLayout(getActivity()), false);
        et_Vet_1 = v.findViewById(R.id.et_Vet_1);
        et_U_1 = v.findViewById(R.id.et_U_1);
        et_Vet_2 = v.findViewById(R.id.et_Vet_2);
        et_U_2 = v.findViewById(R.id.et_U_2);
        // Each value is converted from "nav" or "km/h" to the user's unit and rounded for display;
        // for example, 47.6 appears as 48.
        et_Vet_1.setText(String.valueOf(Math.round(F.toVeter(sr_Vet_1, "nav", F.getVeter(getActivity())))));
        et_U_1.setText(String.valueOf(Math.round(F.toU(sr_U_1, "km/h", F.getU(getActivity())))));
        et_Vet_2.setText(String.valueOf(Math.round(F.toVeter(sr_Vet_2, "nav", F.getVeter(getActivity())))));
        et_U_2.setText(String.valueOf(Math.round(F.toU(sr_U_2, "km/h", F.getU(getActivity())))));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.map_Average_Wind)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered numbers are converted back from the user's units to "nav"
                        // and "km/h" before they are stored in the fields.
                        sr_Vet_1 = F.toVeter(num(et_Vet_1), F.getVeter(getActivity()), "nav");
                        sr_U_1 = F.toU(num(et_U_1), F.getU(getActivity()), "km/h");
                        sr_Vet_2 = F.toVeter(num(et_Vet_2), F.getVeter(getActivity()), "nav");
                        sr_U_2 = F.toU(num(et_U_2), F.getU(getActivity()), "km/h");
                        // Saved as floats under the same keys that load reads, so the next load
                        // restores these values.
                        IxsaVio.Options.edit().putFloat("sr_Vet_1", (float) sr_Vet_1).putFloat("sr_U_1", (float) sr_U_1)
                                .putFloat("sr_Vet_2", (float) sr_Vet_2).putFloat("sr_U_2", (float) sr_U_2).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .create();
    }

    static double num(EditText et) {
        // An empty field counts as 0, so clearing a field resets that value.
        return et.getText().length() > 0 ? Double.parseDouble(et.getText().toString()) : 0d;
    }
}
