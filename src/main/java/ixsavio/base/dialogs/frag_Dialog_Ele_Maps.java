/*
 * Builds an options dialog that copies thirteen stored values into fields and views, lets the user
 * change them in memory, and writes them back only from a button handler. onCreateDialog inflates
 * the layout and fills the fields and views from IxsaVio.Options. It then attaches the seek bar
 * listener and the Save, Reset and Cancel handlers. onClick serves all ten colour labels and
 * buttons: it opens a ColorPickerDialog whose callback updates one colour field and its two views.
 * Save removes each key whose value equals its load default, so the store only holds values that
 * differ from those defaults.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for the elevation map options: five height thresholds with their fill colours, two on/off
 * switches and a step width. Edits stay in this fragment's fields and reach IxsaVio.Options only
 * through the Save or Reset buttons.
 */
public class frag_Dialog_Ele_Maps extends DialogFragment implements View.OnClickListener {

    /**
     * Threshold inputs, each filled with a whole number from Math.round on load and read back with
     * Double.parseDouble on Save. An empty field makes Save remove its key instead of parsing.
     */
    EditText et_Sign_1, et_Sign_2, et_Sign_3, et_Sign_4, et_Sign_5;
    TextView tv_Sign_1, tv_Sign_2, tv_Sign_3, tv_Sign_4, tv_Sign_5;
    Switch sw_Visual, sw_Layer;
    /**
     * Drives width through the listener set in onCreateDialog; its progress is never read directly
     * on Save.
     */
    SeekBar sb_Width;
    TextView tv_Width;
    /**
     * Current step width, seeded from the stored option and rewritten by the seek bar listener;
     * Save compares it with 30 to choose between removing and storing the key.
     */
    int width;

    /**
     * Working copies of the five fill colours as ARGB ints; the picker callbacks in onClick change
     * them, and only Save persists them, so Cancel leaves the stored colours as they were.
     */
    int color_1, color_2, color_3, color_4, color_5;
    TextView tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5;
    Button bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The throwaway ScrollView is passed as root with attachToRoot false, so it only supplies
        // layout parameters for the inflated view and never becomes its parent.
        View view = inflater.inflate(R.layout.dialog_convert_ele_maps, new ScrollView(getActivity()), false);

        // Each default here must equal the constant Save compares against, or saving an unchanged
        // colour would store a key instead of removing it.
        color_1 = IxsaVio.Options.getInt("color_HMap_Sign_0", 0x200000FF);
        color_2 = IxsaVio.Options.getInt("color_HMap_Sign_1", 0x60FFDD00);
        color_3 = IxsaVio.Options.getInt("color_HMap_Sign_2", 0x60FF8000);
        color_4 = IxsaVio.Options.getInt("color_HMap_Sign_3", 0x60FF0000);
        color_5 = IxsaVio.Options.getInt("color_HMap_Sign_4", 0x60FF00FF);

        tv_color_1 = (TextView) view.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);

        bt_color_1 = (Button) view.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);

        // The label shows the colour in upper-case hex, for example 0x200000FF becomes "
        // #200000FF"; the picker callback rebuilds it the same way.
        tv_color_1.setText(" #".concat(Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = (TextView) view.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);

        bt_color_2 = (Button) view.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);

        tv_color_2.setText(" #".concat(Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = (TextView) view.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);

        bt_color_3 = (Button) view.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);

        tv_color_3.setText(" #".concat(Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = (TextView) view.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);

        bt_color_4 = (Button) view.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);

        tv_color_4.setText(" #".concat(Integer.toHexString(color_4).toUpperCase()));

        tv_color_5 = (TextView) view.findViewById(R.id.tv_color_5);
        tv_color_5.setOnClickListener(this);

        bt_color_5 = (Button) view.findViewById(R.id.bt_color_5);
        bt_color_5.setOnClickListener(this);
        bt_color_5.setBackgroundColor(color_5);

        tv_color_5.setText(" #".concat(Integer.toHexString(color_5).toUpperCase()));

        tv_Sign_1 = (TextView) view.findViewById(R.id.tv_Sign_1);
        // The label ends with the F.getH value, the same value passed to F.toH for this row on
        // load and on save.
        tv_Sign_1.setText(getString(R.string.tl_Ele_Sign_1).concat(", ").concat(F.getH(getActivity())));

        et_Sign_1 = (EditText) view.findViewById(R.id.et_Sign_1);
        // The stored threshold goes through F.toH with "m" before F.getH, and Math.round makes it
        // a whole number for display. Save calls F.toH with those two arguments in the opposite
        // order. Defaults run 100, 70, 40, 10 and 0 for the five rows.
        et_Sign_1.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("HMap_Sign_0_dH", 100), "m", F.getH(getActivity())))));

        tv_Sign_2 = (TextView) view.findViewById(R.id.tv_Sign_2);
        tv_Sign_2.setText(getString(R.string.tl_Ele_Sign_2).concat(", ").concat(F.getH(getActivity())));

        et_Sign_2 = (EditText) view.findViewById(R.id.et_Sign_2);
        et_Sign_2.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("HMap_Sign_1_dH", 70), "m", F.getH(getActivity())))));

        tv_Sign_3 = (TextView) view.findViewById(R.id.tv_Sign_3);
        tv_Sign_3.setText(getString(R.string.tl_Ele_Sign_3).concat(", ").concat(F.getH(getActivity())));

        et_Sign_3 = (EditText) view.findViewById(R.id.et_Sign_3);
        et_Sign_3.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("HMap_Sign_2_dH", 40), "m", F.getH(getActivity())))));

        tv_Sign_4 = (TextView) view.findViewById(R.id.tv_Sign_4);
        tv_Sign_4.setText(getString(R.string.tl_Ele_Sign_4).concat(", ").concat(F.getH(getActivity())));

        et_Sign_4 = (EditText) view.findViewById(R.id.et_Sign_4);
        et_Sign_4.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("HMap_Sign_3_dH", 10), "m", F.getH(getActivity())))));

        tv_Sign_5 = (TextView) view.findViewById(R.id.tv_Sign_5);
        tv_Sign_5.setText(getString(R.string.tl_Ele_Sign_5).concat(", ").concat(F.getH(getActivity())));

        et_Sign_5 = (EditText) view.findViewById(R.id.et_Sign_5);
        // The fifth row defaults to 0, and Save treats the text "0" in this field like an empty
        // field.
        et_Sign_5.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("HMap_Sign_4_dH", 0), "m", F.getH(getActivity())))));

        sw_Visual = (Switch) view.findViewById(R.id.sw_Visual);
        // On only when the key exists and holds true; Save removes the key when the switch is off,
        // so false is never stored.
        sw_Visual.setChecked(IxsaVio.Options.getBoolean("Ele_Maps_Visual", false));

        sw_Layer = (Switch) view.findViewById(R.id.sw_Land);
        // The view with id sw_Land is held as sw_Layer and drives the layer_AutoSave key.
        sw_Layer.setChecked(IxsaVio.Options.getBoolean("layer_AutoSave", false));

        width = IxsaVio.Options.getInt("HMap_Maps_Step", 30);
        // A stored width under 10 falls back to 30, since (width-10)*2 below would give a negative
        // progress.
        if (width < 10) width = 30;

        tv_Width = (TextView) view.findViewById(R.id.tv_Width);
        // The same format string and single width argument are used here and in the listener, so
        // the label reads alike before and after dragging.
        tv_Width.setText(String.format(getString(R.string.tl_Ele_Maps_Step), width));
        sb_Width = (SeekBar) view.findViewById(R.id.sb_Width);

        // Two progress steps per width unit: width 30 gives progress 40, width 10 gives progress
        // 0.
        sb_Width.setProgress((width-10)*2);

        sb_Width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above using integer division, so progress 40 and 41 both
                // give width 30, and width never drops below 10.
                width = (progress/2) + 10;
                tv_Width.setText(String.format(getString(R.string.tl_Ele_Maps_Step), width));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The button handlers run when pressed and the dialog then closes, as AlertDialog buttons
        // do; Save and Reset write to IxsaVio.Options at that moment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_ele_maps)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Each key gets its own edit().apply() call. The rounded float from F.toH
                    // becomes an int through Math.round and is widened back by putFloat, so a
                    // result of 152.6 is stored as 153.0.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Проверка на пустоту
                        if (et_Sign_1.length() < 1)
                            IxsaVio.Options.edit().remove("HMap_Sign_0_dH").apply();
                        else
                            IxsaVio.Options.edit().putFloat("HMap_Sign_0_dH", Math.round((float)
                                    F.toH(Double.parseDouble(
                                            et_Sign_1.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        if (et_Sign_2.length() < 1)
                            IxsaVio.Options.edit().remove("HMap_Sign_1_dH").apply();
                        else
                            IxsaVio.Options.edit().putFloat("HMap_Sign_1_dH", Math.round((float)
                                    F.toH(Double.parseDouble(
                                            et_Sign_2.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        if (et_Sign_3.length() < 1)
                            IxsaVio.Options.edit().remove("HMap_Sign_2_dH").apply();
                        else
                            IxsaVio.Options.edit().putFloat("HMap_Sign_2_dH", Math.round((float)
                                    F.toH(Double.parseDouble(
                                            et_Sign_3.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        if (et_Sign_4.length() < 1)
                            IxsaVio.Options.edit().remove("HMap_Sign_3_dH").apply();
                        else
                            IxsaVio.Options.edit().putFloat("HMap_Sign_3_dH", Math.round((float)
                                    F.toH(Double.parseDouble(
                                            et_Sign_4.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        // Only the exact text "0" is matched, so "00" or "0.0" is parsed and
                        // stored while "0" removes the key, and loading then uses the default of
                        // 0.
                        if (et_Sign_5.length() < 1 || et_Sign_5.getText().toString().equals("0"))
                            IxsaVio.Options.edit().remove("HMap_Sign_4_dH").apply();
                        else
                            IxsaVio.Options.edit().putFloat("HMap_Sign_4_dH", Math.round((float)
                                    F.toH(Double.parseDouble(
                                            et_Sign_5.getText().toString()), F.getH(getActivity()), "m"))).apply();

                        // По умолчанию - выключено
                        if (!sw_Visual.isChecked())
                            IxsaVio.Options.edit().remove("Ele_Maps_Visual").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("Ele_Maps_Visual", true).apply();

                        // По умолчанию - выключено
                        if (!sw_Layer.isChecked())
                            IxsaVio.Options.edit().remove("layer_AutoSave").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("layer_AutoSave", true).apply();

                        // Значение по умолчанию
                        if (width == 30)
                            IxsaVio.Options.edit().remove("HMap_Maps_Step").apply();
                        else
                            IxsaVio.Options.edit().putInt("HMap_Maps_Step", width).apply();

                        // Цвета

                        // Значение по умолчанию
                        if (color_1 == 0x200000FF)
                            IxsaVio.Options.edit().remove("color_HMap_Sign_0").apply();
                        else
                            IxsaVio.Options.edit().putInt("color_HMap_Sign_0", color_1).apply();

                        // Значение по умолчанию
                        if (color_2 == 0x60FFDD00)
                            IxsaVio.Options.edit().remove("color_HMap_Sign_1").apply();
                        else
                            IxsaVio.Options.edit().putInt("color_HMap_Sign_1", color_2).apply();

                        // Значение по умолчанию
                        if (color_3 == 0x60FF8000)
                            IxsaVio.Options.edit().remove("color_HMap_Sign_2").apply();
                        else
                            IxsaVio.Options.edit().putInt("color_HMap_Sign_2", color_3).apply();

                        // Значение по умолчанию
                        if (color_4 == 0x60FF0000)
                            IxsaVio.Options.edit().remove("color_HMap_Sign_3").apply();
                        else
                            IxsaVio.Options.edit().putInt("color_HMap_Sign_3", color_4).apply();

                        // Значение по умолчанию
                        if (color_5 == 0x60FF00FF)
                            IxsaVio.Options.edit().remove("color_HMap_Sign_4").apply();
                        else
                            IxsaVio.Options.edit().putInt("color_HMap_Sign_4", color_5).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    // Removes every key the dialog reads, thirteen in all, without reading the
                    // fields, so pending edits are dropped and each value falls back to its
                    // onCreateDialog default on the next load.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        IxsaVio.Options.edit().remove("Ele_Maps_Visual").apply();
                        IxsaVio.Options.edit().remove("layer_AutoSave").apply();
                        IxsaVio.Options.edit().remove("HMap_Maps_Step").apply();
                        IxsaVio.Options.edit().remove("HMap_Sign_0_dH").apply();
                        IxsaVio.Options.edit().remove("HMap_Sign_1_dH").apply();
                        IxsaVio.Options.edit().remove("HMap_Sign_2_dH").apply();
                        IxsaVio.Options.edit().remove("HMap_Sign_3_dH").apply();
                        IxsaVio.Options.edit().remove("HMap_Sign_4_dH").apply();

                        // Clearing the colour keys brings back the defaults 0x200000FF through
                        // 0x60FF00FF the next time the dialog opens.
                        IxsaVio.Options.edit().remove("color_HMap_Sign_0").apply();
                        IxsaVio.Options.edit().remove("color_HMap_Sign_1").apply();
                        IxsaVio.Options.edit().remove("color_HMap_Sign_2").apply();
                        IxsaVio.Options.edit().remove("color_HMap_Sign_3").apply();
                        IxsaVio.Options.edit().remove("color_HMap_Sign_4").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel writes nothing, so edits held in the fields, including colours
                        // chosen in the picker, are lost with the dialog.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Each label and its button share one case, so either opens a picker seeded with that row's
     * current colour.
     */
    @Override
    public void onClick(View v) {

        // Stays null for any other view id, and the check at the end then shows nothing.
        ColorPickerDialog cpd = null;

        switch(v.getId()) {
            case R.id.tv_color_1:
            case R.id.bt_color_1:
                cpd = new ColorPickerDialog(v.getContext(), color_1);
                // The alpha slider is enabled because the colours carry transparency, such as the
                // 0x20 and 0x60 alpha bytes of the defaults.
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // The callback updates the field and both views together, keeping the
                        // button colour, the hex label and the value Save will write in step.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(" #".concat(Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;

            case R.id.tv_color_2:
            case R.id.bt_color_2:
                // Rows two to five repeat the first row's pattern; they differ only in which
                // colour field and which two views the callback updates.
                cpd = new ColorPickerDialog(v.getContext(), color_2);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(" #".concat(Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;

            case R.id.tv_color_3:
            case R.id.bt_color_3:
                cpd = new ColorPickerDialog(v.getContext(), color_3);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_3 = color;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(" #".concat(Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;

            case R.id.tv_color_4:
            case R.id.bt_color_4:
                cpd = new ColorPickerDialog(v.getContext(), color_4);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_4 = color;
                        bt_color_4.setBackgroundColor(color_4);
                        tv_color_4.setText(" #".concat(Integer.toHexString(color_4).toUpperCase()));
                    }
                });
                break;

            case R.id.tv_color_5:
            case R.id.bt_color_5:
                cpd = new ColorPickerDialog(v.getContext(), color_5);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_5 = color;
                        bt_color_5.setBackgroundColor(color_5);
                        tv_color_5.setText(" #".concat(Integer.toHexString(color_5).toUpperCase()));
                    }
                });
                break;
        }

        if (cpd != null) {
            // One show call after the switch serves all five rows.
            cpd.show();
        }
    }

}
