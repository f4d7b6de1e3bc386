/*
 * Edits the default parameters for new waypoints. Options keeps them in base units, while the
 * dialog shows them in the display units returned by F.getV, F.getH and F.getGt. Loading converts
 * from base to display units and rounds to whole numbers. Save parses each field with num and
 * converts back, so sV, sH, sGt and gtBase, set once in onCreateDialog, must stay the same between
 * the two steps.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Параметры нового ППМ по умолчанию (Find, Add_PPM, Files): V в км/ч, H в м, расход в кг/ч
 * (кг/км при расходе на километр), крен; на экране - в выбранных единицах.
 */
public class frag_Dialog_Default_PPM extends DialogFragment {
    EditText et_V, et_H, et_Gt, et_Kren;
    Spinner sp_Turn;
    Switch sw_Vis_Name;
    /**
     * Unit labels from F, used both as captions and as conversion units; gtBase is the unit the
     * consumption value is stored in.
     */
    String sV, sH, sGt, gtBase;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_default_ppm, new ScrollView(getActivity()), false);
        sV = F.getV(getActivity());
        sH = F.getH(getActivity());
        sGt = F.getGt(getActivity());
        // A consumption label containing "км" or "km" is treated as per-kilometre and stored in
        // kg/km; any other label is stored in kg/h.
        gtBase = (sGt.contains("км") || sGt.contains("km")) ? "kg/km" : "kg/h";
        ((TextView) v.findViewById(R.id.tv_V)).setText(getString(R.string.op_dp_V) + ", " + sV);
        ((TextView) v.findViewById(R.id.tv_H)).setText(getString(R.string.op_dp_H) + ", " + sH);
        ((TextView) v.findViewById(R.id.tv_Gt)).setText(getString(R.string.op_dp_Gt) + ", " + sGt);
        et_V = (EditText) v.findViewById(R.id.et_V);
        // The value is rounded for display, so with km/h selected a stored 250.4 reads 250 and is
        // saved back as 250.
        et_V.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("PPM_default_V", 0f), "km/h", sV))));
        et_H = (EditText) v.findViewById(R.id.et_H);
        et_H.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("PPM_default_H", 0f), "m", sH))));
        et_Gt = (EditText) v.findViewById(R.id.et_Gt);
        et_Gt.setText(String.valueOf(Math.round(F.toGt(IxsaVio.Options.getFloat("PPM_default_Gt", 0f), gtBase, sGt))));
        et_Kren = (EditText) v.findViewById(R.id.et_Kren);
        // The bank angle is shown without any unit conversion.
        et_Kren.setText(String.valueOf(Math.round(IxsaVio.Options.getFloat("PPM_default_Kren", 0f))));
        sp_Turn = (Spinner) v.findViewById(R.id.sp_Turn);
        sp_Turn.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.PPM_Turn)));
        // The spinner index is stored as is, so the order of R.array.PPM_Turn must stay fixed.
        sp_Turn.setSelection(IxsaVio.Options.getInt("PPM_default_Turn", 0));
        sw_Vis_Name = (Switch) v.findViewById(R.id.sw_Vis_Name);
        sw_Vis_Name.setChecked(IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_PPM_Default)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IxsaVio.Options.edit()
                                .putFloat("PPM_default_V", (float) F.toV(num(et_V), sV, "km/h"))
                                .putFloat("PPM_default_H", (float) F.toH(num(et_H), sH, "m"))
                                .putFloat("PPM_default_Gt", (float) F.toGt(num(et_Gt), sGt, gtBase))
                                .putFloat("PPM_default_Kren", (float) Math.max(-89d, Math.min(89d, num(et_Kren))))
                                .putInt("PPM_default_Turn", sp_Turn.getSelectedItemPosition())
                                .putBoolean("PPM_default_Vis_Name", sw_Vis_Name.isChecked()).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without saving anything.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    // Пустое поле - 0, как в Add_PPM
    static double num(EditText et) {
        try {
            // A comma is accepted as the decimal separator, so "12,5" parses as 12.5; text that
            // still fails to parse, such as "abc", also gives 0.
            return et.length() > 0 ? Double.parseDouble(et.getText().toString().replace(',', '.')) : 0d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
