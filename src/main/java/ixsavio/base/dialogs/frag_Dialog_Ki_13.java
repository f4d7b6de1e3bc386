/*
 * Edits the ki_13 group of IxsaVio.Options through the dialog_ki_13 layout, which has two
 * switches, twelve int fields and one float field. onCreateDialog fills every field except the
 * three L_Line ones from stored values or fixed fallbacks. onResume, which runs after the dialog
 * exists, fills those three from fallbacks scaled to the screen diagonal. Save writes the
 * switches, then parses and writes the numbers in field order. Auto removes fourteen keys so that
 * later reads use the fallbacks, and Cancel only closes the dialog.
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

public class frag_Dialog_Ki_13 extends DialogFragment {
    /**
     * The Save listener reads every one of these fields back. The three L_Line fields get their
     * text in onResume, not in onCreateDialog.
     */
    EditText et_Grad, et_M_Krat, et_L_Krat, et_Size_Font, et_Size_Font_Cur_MK, et_ki_13_dPx, et_Cur_MK_dPx, et_W_Line_1, et_W_Line_5, et_W_Line_10, et_L_Line_1, et_L_Line_5, et_L_Line_10;
    Switch sw_Ki_13, sw_Ki_13_curK;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView only supplies layout params, and the inflated view is not
        // attached to it.
        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_ki_13, new ScrollView(getActivity()), false);

        sw_Ki_13 = customLayout.findViewById(R.id.sw_Ki_13);
        sw_Ki_13.setChecked(IxsaVio.Options.getBoolean("sw_Ki_13", false));

        sw_Ki_13_curK = customLayout.findViewById(R.id.sw_Ki_13_curK);
        sw_Ki_13_curK.setChecked(IxsaVio.Options.getBoolean("sw_Ki_13_curK", false));

        et_Grad = (EditText) customLayout.findViewById(R.id.et_Grad);
        et_Grad.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_Grad", 30)));

        et_M_Krat = (EditText) customLayout.findViewById(R.id.et_M_Krat);
        et_M_Krat.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_M_Krat", 5)));

        et_L_Krat = (EditText) customLayout.findViewById(R.id.et_L_Krat);
        et_L_Krat.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_L_Krat", 1)));

        et_Size_Font = (EditText) customLayout.findViewById(R.id.et_Size_Font);
        et_Size_Font.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_Size_Font", 12)));

        et_Size_Font_Cur_MK = (EditText) customLayout.findViewById(R.id.Cur_MK_Size_Font);
        et_Size_Font_Cur_MK.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_Size_Font_Cur_MK", 18)));

        et_Cur_MK_dPx = (EditText) customLayout.findViewById(R.id.et_Cur_MK_dPx);
        et_Cur_MK_dPx.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_Cur_MK_dPx", 0)));

        et_ki_13_dPx = (EditText) customLayout.findViewById(R.id.et_ki_13_dPx);
        // The float is shown through String.valueOf, so the fallback appears as "0.0". Save parses
        // it with Float.parseFloat, which accepts that form.
        et_ki_13_dPx.setText(String.valueOf(IxsaVio.Options.getFloat("ki_13_dPx", 0f)));


        et_W_Line_1 = (EditText) customLayout.findViewById(R.id.et_W_Line_1);
        et_W_Line_1.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_W_Line_1", 1)));

        et_W_Line_5 = (EditText) customLayout.findViewById(R.id.et_W_Line_5);
        et_W_Line_5.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_W_Line_5", 3)));

        et_W_Line_10 = (EditText) customLayout.findViewById(R.id.et_W_Line_10);
        et_W_Line_10.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_W_Line_10", 5)));

        // These are only looked up here. Their fallback text depends on the display size and is
        // set in onResume.
        et_L_Line_1 = (EditText) customLayout.findViewById(R.id.et_L_Line_1);
        et_L_Line_5 = (EditText) customLayout.findViewById(R.id.et_L_Line_5);
        et_L_Line_10 = (EditText) customLayout.findViewById(R.id.et_L_Line_10);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_Ki_13)
                .setView(customLayout)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switches are written before the try block, so they are saved even
                        // when a number later fails to parse.
                        IxsaVio.Options.edit().putBoolean("sw_Ki_13", sw_Ki_13.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Ki_13_curK", sw_Ki_13_curK.isChecked()).apply();
                        // Integer.parseInt throws NumberFormatException on empty or non-numeric
                        // text. It is caught, so a blank field stops the handler at that line,
                        // after any earlier keys have already been written.
                        try {
                        // Integer.parseInt also rejects decimal text such as "1.5", so these int
                        // fields accept only whole numbers. The float field is the only one that
                        // takes decimals.
                        IxsaVio.Options.edit().putInt("ki_13_Grad", Integer.parseInt(et_Grad.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_M_Krat", Integer.parseInt(et_M_Krat.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_L_Krat", Integer.parseInt(et_L_Krat.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_Size_Font", Integer.parseInt(et_Size_Font.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_Size_Font_Cur_MK", Integer.parseInt(et_Size_Font_Cur_MK.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_Cur_MK_dPx", Integer.parseInt(et_Cur_MK_dPx.getText().toString())).apply();
                        IxsaVio.Options.edit().putFloat("ki_13_dPx", Float.parseFloat(et_ki_13_dPx.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_W_Line_1", Integer.parseInt(et_W_Line_1.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_W_Line_5", Integer.parseInt(et_W_Line_5.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_W_Line_10", Integer.parseInt(et_W_Line_10.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_L_Line_1", Integer.parseInt(et_L_Line_1.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_L_Line_5", Integer.parseInt(et_L_Line_5.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("ki_13_L_Line_10", Integer.parseInt(et_L_Line_10.getText().toString())).apply();
                        } catch (NumberFormatException e) {
                            // The remaining values keep their stored values.
                        }
                    }
                })
                .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() //вычисление значений по-умолчанию
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // sw_Ki_13 keeps its stored value, while the other switch and all thirteen
                        // numeric keys are removed. The next open shows the fixed fallbacks from
                        // onCreateDialog and the diagonal-based ones from onResume. AlertDialog
                        // dismisses the dialog itself after this listener returns.
                        IxsaVio.Options.edit().remove("sw_Ki_13_curK").apply();
                        IxsaVio.Options.edit().remove("ki_13_Grad").apply();
                        IxsaVio.Options.edit().remove("ki_13_M_Krat").apply();
                        IxsaVio.Options.edit().remove("ki_13_L_Krat").apply();
                        IxsaVio.Options.edit().remove("ki_13_Size_Font").apply();
                        IxsaVio.Options.edit().remove("ki_13_Size_Font_Cur_MK").apply();
                        IxsaVio.Options.edit().remove("ki_13_W_Line_1").apply();
                        IxsaVio.Options.edit().remove("ki_13_W_Line_5").apply();
                        IxsaVio.Options.edit().remove("ki_13_W_Line_10").apply();
                        IxsaVio.Options.edit().remove("ki_13_L_Line_1").apply();
                        IxsaVio.Options.edit().remove("ki_13_L_Line_5").apply();
                        IxsaVio.Options.edit().remove("ki_13_L_Line_10").apply();
                        IxsaVio.Options.edit().remove("ki_13_Cur_MK_dPx").apply();
                        IxsaVio.Options.edit().remove("ki_13_dPx").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

//----------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        // The fields used below were found in onCreateDialog, which the DialogFragment lifecycle
        // runs before onResume, so they are already assigned here.
        super.onResume();

        // Display diagonal in pixels, from the width and height reported for the current
        // orientation. The squares are summed in int arithmetic, which stays in range for sides up
        // to 32767 px. For example, 1080 x 1920 gives sqrt(1166400 + 3686400), about 2202.9.
        float dPx = (float) Math.sqrt((getResources().getDisplayMetrics().widthPixels*getResources().getDisplayMetrics().widthPixels + getResources().getDisplayMetrics().heightPixels*getResources().getDisplayMetrics().heightPixels));

        // The fallback lengths are the diagonal divided by 120, 90 and 60, then rounded. For
        // 2202.9 that gives 18, 24 and 37. A stored value, including one written by Save,
        // overrides them, and the fields are set again on every resume.
        et_L_Line_1.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_L_Line_1", Math.round(dPx/120f))));
        et_L_Line_5.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_L_Line_5", Math.round(dPx/90f))));
        et_L_Line_10.setText(String.valueOf(IxsaVio.Options.getInt("ki_13_L_Line_10", Math.round(dPx/60f))));

    }
}
