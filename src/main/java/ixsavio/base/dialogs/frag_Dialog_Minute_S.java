/*
 * Builds a dialog for minute and distance display settings: two colour swatches, a four-way radio
 * choice and six switches. Each control is filled from IxsaVio.Options using its own key and
 * default. Colours chosen in onClick change only color_1, color_2 and the on-screen swatch. The
 * button listeners created in onCreateDialog read those fields and the widgets when pressed. Save
 * writes a key only when its value differs from the default used on load, and removes it
 * otherwise, so an unchanged setting leaves no stored entry.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for the minute and distance display settings. Values are loaded from IxsaVio.Options when
 * the dialog is built and written back only by the Save button.
 */
public class frag_Dialog_Minute_S extends DialogFragment  implements View.OnClickListener {

    /**
     * Widget references are assigned in onCreateDialog and read later by the Save listener and by
     * onClick, which can only fire after that method has set the click listeners.
     */
    Switch sw_Bold_M;
    Switch sw_Bold_D;
    Switch sw_Razm_M;
    Switch sw_Razm_D;
    Switch sw_Bok_D_line;
    Switch sw_Bok_D_label;
    Button bt_color_1;
    Button bt_color_2;
    TextView tv_color_1;
    TextView tv_color_2;
    /**
     * Working colours: loaded in onCreateDialog, changed by the picker, and written to Options
     * only by Save; the 0 initialisers are replaced before any listener can read them.
     */
    int color_1 = 0;
    int color_2 = 0;
    /**
     * These four buttons stand for the stored values 0 to 3 of n_Minute_S.
     */
    RadioButton rb_0;
    RadioButton rb_1;
    RadioButton rb_2;
    RadioButton rb_3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The new LinearLayout is only a parent for resolving the layout root's layout parameters;
        // with attachToRoot false the view stays detached, so setView can host it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_minute_s, new LinearLayout(getActivity()), false);

        // These defaults must match the constants compared in the Save listener, or an unchanged
        // colour would be stored instead of removed.
        color_1 = IxsaVio.Options.getInt("color_GPS_Minute_S", 0xFF0000FF);
        color_2 = IxsaVio.Options.getInt("color_GPS_Distance_S", 0xFF404000);

        tv_color_1 = v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString drops leading zeros, so 0xFF0000FF shows as " #FF0000FF", but
        // 0x000000FF would show only " #FF".
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
        tv_color_2 = v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        rb_0 = (RadioButton) v.findViewById(R.id.rb_0);
        rb_1 = (RadioButton) v.findViewById(R.id.rb_1);
        rb_2 = (RadioButton) v.findViewById(R.id.rb_2);
        rb_3 = (RadioButton) v.findViewById(R.id.rb_3);
        // A stored value outside 0..3 checks no button here; Save then removes the key unless
        // rb_1, rb_2 or rb_3 is chosen.
        int n = IxsaVio.Options.getInt("n_Minute_S", 0);
        switch (n) {
            case 0:
                rb_0.setChecked(true);
                break;
            case 1:
                rb_1.setChecked(true);
                break;
            case 2:
                rb_2.setChecked(true);
                break;
            case 3:
                rb_3.setChecked(true);
                break;
        }

        sw_Bold_M = v.findViewById(R.id.sw_Bold_M);
        sw_Bold_M.setChecked(IxsaVio.Options.getBoolean("min_m_bold", false));
        sw_Bold_D = v.findViewById(R.id.sw_Bold_D);
        sw_Bold_D.setChecked(IxsaVio.Options.getBoolean("min_d_bold", false));
        sw_Razm_M = v.findViewById(R.id.sw_Razm_M);
        sw_Razm_M.setChecked(IxsaVio.Options.getBoolean("min_m_razm", false));
        sw_Razm_D = v.findViewById(R.id.sw_Razm_D);
        // min_d_razm is the only switch whose default is true, which is why its Save branch is
        // inverted.
        sw_Razm_D.setChecked(IxsaVio.Options.getBoolean("min_d_razm", true));
        sw_Bok_D_line = v.findViewById(R.id.sw_Bok_D_line);
        sw_Bok_D_line.setChecked(IxsaVio.Options.getBoolean("bok_d_line", false));
        sw_Bok_D_label = v.findViewById(R.id.sw_Bok_D_label);
        sw_Bok_D_label.setChecked(IxsaVio.Options.getBoolean("bok_d_label", false));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_lp_Minute_S)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // rb_0 and the no-selection case share the removal branch, since a
                                // missing key reads back as 0 on load.
                                if(rb_1.isChecked()) IxsaVio.Options.edit().putInt("n_Minute_S", 1).apply();
                                else if(rb_2.isChecked()) IxsaVio.Options.edit().putInt("n_Minute_S", 2).apply();
                                else if(rb_3.isChecked()) IxsaVio.Options.edit().putInt("n_Minute_S", 3).apply();
                                else IxsaVio.Options.edit().remove("n_Minute_S").apply();

                                // Each switch is stored only when it differs from its load default
                                // and is removed otherwise, so an unchanged switch matches what a
                                // fresh load would read.
                                if(!sw_Bold_M.isChecked()) IxsaVio.Options.edit().remove("min_m_bold").apply();
                                else IxsaVio.Options.edit().putBoolean("min_m_bold", true).apply();

                                if(!sw_Bold_D.isChecked()) IxsaVio.Options.edit().remove("min_d_bold").apply();
                                else IxsaVio.Options.edit().putBoolean("min_d_bold", true).apply();

                                if(!sw_Razm_M.isChecked()) IxsaVio.Options.edit().remove("min_m_razm").apply();
                                else IxsaVio.Options.edit().putBoolean("min_m_razm", true).apply();

                                // Checked equals the load default true, so the key is removed;
                                // unchecked stores false explicitly.
                                if(sw_Razm_D.isChecked()) IxsaVio.Options.edit().remove("min_d_razm").apply();
                                else IxsaVio.Options.edit().putBoolean("min_d_razm", false).apply();

                                if(!sw_Bok_D_line.isChecked()) IxsaVio.Options.edit().remove("bok_d_line").apply();
                                else IxsaVio.Options.edit().putBoolean("bok_d_line", true).apply();
                                if(!sw_Bok_D_label.isChecked()) IxsaVio.Options.edit().remove("bok_d_label").apply();
                                else IxsaVio.Options.edit().putBoolean("bok_d_label", true).apply();

                                // Example: an untouched 0xFF0000FF equals the default and is
                                // removed; any other pick, even one differing only in alpha such
                                // as 0x800000FF, is stored.
                                if(color_1 == 0xFF0000FF) IxsaVio.Options.edit().remove("color_GPS_Minute_S").apply();
                                else IxsaVio.Options.edit().putInt("color_GPS_Minute_S", color_1).apply();
                                if(color_2 == 0xFF404000) IxsaVio.Options.edit().remove("color_GPS_Distance_S").apply();
                                else IxsaVio.Options.edit().putInt("color_GPS_Distance_S", color_2).apply();


                            }
                        }
                )
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                            // Reset removes only the two colour keys; the radio choice and
                            // switches keep their stored values, and unsaved changes to them are
                            // dropped when the button closes the dialog.
                            IxsaVio.Options.edit().remove("color_GPS_Minute_S").apply();
                            IxsaVio.Options.edit().remove("color_GPS_Distance_S").apply();


                    }
                })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing is written to Options, so colours held in color_1 and
                                // color_2 are discarded.
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        // Only the two swatch texts and buttons use this listener; any other id leaves cpd null
        // and nothing is shown.
        ColorPickerDialog cpd = null;
        switch (v.getId()) {
            case R.id.tv_color_1:
            case R.id.bt_color_1:
                // The picker starts from the working colour rather than the stored one, so
                // reopening it shows an earlier unsaved pick.
                cpd = new ColorPickerDialog(v.getContext(), color_1);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        // Only the field and the swatch change here; the value reaches Options
                        // only when Save runs.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.tv_color_2:
            case R.id.bt_color_2:
                cpd = new ColorPickerDialog(v.getContext(), color_2);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
        }
        if (cpd != null) cpd.show();
    }
}
