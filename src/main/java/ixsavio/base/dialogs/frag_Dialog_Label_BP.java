/*
 * Edits the display settings of five numbered slots, each kept in IxsaVio.Options under keys built
 * from the slot's spinner position, such as "label_BP_3_Font". set_View copies one slot's stored
 * values, or the defaults for absent keys, into the form whenever the number spinner changes. The
 * color pickers and Clear change only the form and the color fields. Save parses the form, and
 * only after every number has parsed does it write each setting, mostly removing the key when a
 * field holds the same default that set_View reads back. Storage is the only state carried between
 * slots, so switching slots drops unsaved edits.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * The fields hold the views of one inflated layout plus the colors being edited; onCreateDialog
 * sets them and set_View and onClick use them, so both of those need onCreateDialog to have run
 * first.
 */
public class frag_Dialog_Label_BP extends DialogFragment implements View.OnClickListener {

    /**
     * Only the visible spinner labels use this prefix; storage keys use the zero-based position,
     * so the label "№-1" reads and writes slot 0.
     */
    static final String numberPrefix = "№-";

    EditText et_D, et_Size, et_Line, et_Text_1, et_Text_2;
    Switch sw_D_Time, sw_On, sw_Bold;
    Spinner sp_Num, sp_Type;
    TextView tv_D, tv_color_1, tv_color_2, tv_color_3;
    Button bt_Save, bt_Clear, bt_color_1, bt_color_2, bt_color_3;

    /**
     * These are the ARGB colors currently shown in the form: set_View loads them, the pickers and
     * Clear replace them, and Save writes them.
     */
    int color_1, color_2, color_3;
    ArrayAdapter <String> numberAdapter;
    /**
     * A new picker replaces this on each color click, and its listener writes straight into the
     * matching color field.
     */
    ColorPickerDialog cpd;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway LinearLayout only lets the inflater resolve layout parameters; with
        // attachToRoot false the view stays detached so the AlertDialog can take it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_label_bp, new LinearLayout(getActivity()), false);

        tv_color_1 = (TextView) v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = (Button) v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);

        tv_color_2 = (TextView) v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = (Button) v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);

        tv_color_3 = (TextView) v.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = (Button) v.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);

        sw_D_Time = (Switch) v.findViewById(R.id.sw_D_Time);
        sw_On = (Switch) v.findViewById(R.id.sw_On);
        sw_Bold = (Switch) v.findViewById(R.id.sw_Bold);
        tv_D = (TextView) v.findViewById(R.id.tv_D);
        // The header is the label_BP_D string, a comma and a space, then whatever F.getS returns
        // for this activity; set_View passes that same value to F.toS when it fills et_D.
        tv_D.setText(getString(R.string.label_BP_D).concat(", ").concat(F.getS(getActivity())));
        et_D = (EditText) v.findViewById(R.id.et_D);
        et_Text_1 = (EditText) v.findViewById(R.id.et_Text_1);
        et_Text_2 = (EditText) v.findViewById(R.id.et_Text_2);
        et_Line = (EditText) v.findViewById(R.id.et_Line);
        et_Size = (EditText) v.findViewById(R.id.et_Size_Font);

        sp_Num = (Spinner) v.findViewById(R.id.sp_Num);
        // Rows show 18 sp text when the spinner is closed, and 22 sp text with 5 px of bottom
        // padding in the open list.
        numberAdapter = new ArrayAdapter <String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                v.setPadding(0, 0, 0, 5);
                return v;
            }
        };

        // The counter is increased before use, so the five labels run from "№-1" to "№-5" while
        // the positions stay 0 to 4.
        for (int i = 0; i < 5; ) {
            i++;
            numberAdapter.add(numberPrefix + i);
        }
        sp_Num.setAdapter(numberAdapter);

        // Picking another slot reloads every field from storage for that position, so unsaved
        // edits to the previous slot are lost.
        sp_Num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                set_View(position);
            }

            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });

        sp_Type = (Spinner) v.findViewById(R.id.sp_Type);
        // Type names come from the PPM_Label array and only the selected index is stored, so
        // reordering that array changes what saved slots mean.
        ArrayAdapter <String> spinnerTypeAdapter = new ArrayAdapter <String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Label)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(0xffffa0a0);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                ((TextView) v).setTextColor(0xffffa0a0);
                return v;
            }
        };
        sp_Type.setAdapter(spinnerTypeAdapter);

        bt_Save = (Button) v.findViewById(R.id.bt_Save);
        bt_Save.setOnClickListener(this);
        bt_Clear = (Button) v.findViewById(R.id.bt_Clear);
        bt_Clear.setOnClickListener(this);

        // Loads the slot selected at creation, which is position 0 on a spinner just given a
        // non-empty adapter.
        set_View(sp_Num.getSelectedItemPosition());

        // The dialog is not cancelable, so only Close ends it; Close saves nothing, and Save keeps
        // the dialog open.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.labels_BP).setView(v)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Reads each key for slot num with the same default that Save and Clear treat as unset, and
     * writes nothing to storage. Example: with no "label_BP_2_W_Line" stored, set_View(2) puts "7"
     * in the width field.
     */
    void set_View(int num) {
        color_1 = IxsaVio.Options.getInt("color_Label_BP_" + num + "_Text_1", 0xffff0000);
        color_2 = IxsaVio.Options.getInt("color_Label_BP_" + num + "_Text_2", 0xffff0000);
        color_3 = IxsaVio.Options.getInt("color_Label_BP_" + num + "_Line", 0xff400000);
        // Integer.toHexString of an opaque color gives eight digits, so 0xffff0000 shows as "
        // #FFFF0000"; a color whose alpha is below 0x10 shows fewer digits because leading zeros
        // are dropped.
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
        sp_Type.setSelection(IxsaVio.Options.getInt("label_BP_" + num + "_Type", 0));
        // The stored integer goes to F.toS with "m" first and the F.getS value second; Save calls
        // F.toS with those two swapped.
        et_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("label_BP_" + num + "_D", 0),
                "m", F.getS(getActivity()))));
        et_Line.setText(String.valueOf(IxsaVio.Options.getInt("label_BP_" + num + "_W_Line", 7)));
        et_Text_1.setText(IxsaVio.Options.getString("label_BP_" + num + "_Text_1", ""));
        et_Text_2.setText(IxsaVio.Options.getString("label_BP_" + num + "_Text_2", ""));
        // The float default prints as "14.0", not "14"; see the Save check on et_Size.
        et_Size.setText(String.valueOf(IxsaVio.Options.getFloat("label_BP_" + num + "_Font", 14f)));
        sw_D_Time.setChecked(IxsaVio.Options.getBoolean("label_BP_" + num + "_D_Time", true));
        sw_Bold.setChecked(IxsaVio.Options.getBoolean("label_BP_" + num + "_Bold", false));
        sw_On.setChecked(IxsaVio.Options.getBoolean("label_BP_" + num + "_Show", false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // The picker starts at the form's current color; a choice updates color_1, its
                // swatch background and its hex text, and storage waits for Save.
                cpd = new ColorPickerDialog(v.getContext(), color_1);
                // With the alpha slider shown, a picked color can be translucent, which is why the
                // hex text and Save keep all 32 bits.
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        frag_Dialog_Label_BP.this.color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        frag_Dialog_Label_BP.this.tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                cpd.show();
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                // Same flow as color_1, applied to color_2 and its swatch and text.
                cpd = new ColorPickerDialog(v.getContext(), color_2);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        frag_Dialog_Label_BP.this.color_2 = color;
                        frag_Dialog_Label_BP.this.bt_color_2.setBackgroundColor(color_2);
                        frag_Dialog_Label_BP.this.tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                cpd.show();
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                // Same flow for color_3, whose default is 0xff400000 rather than 0xffff0000.
                cpd = new ColorPickerDialog(v.getContext(), color_3);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        frag_Dialog_Label_BP.this.color_3 = color;
                        frag_Dialog_Label_BP.this.bt_color_3.setBackgroundColor(color_3);
                        frag_Dialog_Label_BP.this.tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                cpd.show();
                break;
            // Clear shows the slot's defaults (blank fields count as defaults); storage is
            // unchanged until Save.
            case R.id.bt_Clear:
                et_Text_1.getText().clear();
                et_Text_2.getText().clear();
                et_D.getText().clear();
                et_Line.getText().clear();
                et_Size.getText().clear();
                sp_Type.setSelection(0);
                sw_D_Time.setChecked(true);
                sw_Bold.setChecked(false);
                sw_On.setChecked(false);
                // These reset values equal set_View's defaults, so a Save after Clear removes the
                // three color keys.
                color_1 = 0xffff0000;
                color_2 = 0xffff0000;
                color_3 = 0xff400000;
                tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                break;
            case R.id.bt_Save:
                // Writes go to the slot selected now, which is also the slot set_View last loaded.
                int num = sp_Num.getSelectedItemPosition();
                // A blank field or exactly "0" skips parsing and leaves d at 0. Any other text
                // must parse as a double, or the field shows an error and break leaves onClick
                // with nothing written.
                double d = 0;
                if (et_D.getText().length() > 0 && !et_D.getText().toString().equals("0")) {
                    try {
                        d = Double.parseDouble(et_D.getText().toString());
                    } catch (NumberFormatException e) {
                        et_D.setError(getString(R.string.label_BP_D));
                        break;
                    }
                }
                // A blank width or size falls back to 7 or 14. A bad number in either shows a red
                // error toast and breaks out before any key is touched.
                int line = 7;
                float size = 14f;
                try {
                    if (et_Line.getText().length() > 0) line = Integer.parseInt(et_Line.getText().toString());
                    if (et_Size.getText().length() > 0) size = Float.parseFloat(et_Size.getText().toString());
                } catch (NumberFormatException e) {
                    myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Default colors are not stored
                if (color_1 == 0xffff0000) IxsaVio.Options.edit().remove("color_Label_BP_" + num + "_Text_1").apply();
                else IxsaVio.Options.edit().putInt("color_Label_BP_" + num + "_Text_1", color_1).apply();
                // Text 2 shares text 1's default color, so a match again removes the key rather
                // than storing it.
                if (color_2 == 0xffff0000) IxsaVio.Options.edit().remove("color_Label_BP_" + num + "_Text_2").apply();
                else IxsaVio.Options.edit().putInt("color_Label_BP_" + num + "_Text_2", color_2).apply();
                // A picked line color equal to its default deletes the key, which gives the same
                // color when set_View reads it back.
                if (color_3 == 0xff400000) IxsaVio.Options.edit().remove("color_Label_BP_" + num + "_Line").apply();
                else IxsaVio.Options.edit().putInt("color_Label_BP_" + num + "_Line", color_3).apply();
                // The default type is not stored
                if (sp_Type.getSelectedItemPosition() == 0) IxsaVio.Options.edit().remove("label_BP_" + num + "_Type").apply();
                else IxsaVio.Options.edit().putInt("label_BP_" + num + "_Type", sp_Type.getSelectedItemPosition()).apply();
                // Converts from the user's unit back to metres and truncates to int; for example
                // 1.9 of a unit that equals 1000 m stores 1900. A value that is not a number is
                // rejected before anything is stored.
                if (et_D.getText().length() < 1 || et_D.getText().toString().equals("0"))
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_D").apply();
                else IxsaVio.Options.edit().putInt("label_BP_" + num + "_D", (int) F
                        .toS(d, F
                                .getS(getActivity()), "m")).apply();
                // Only the exact text "7" counts as the default, so "07" is stored as 7;
                // non-integer text is rejected before anything is stored.
                if (et_Line.getText().length() < 1 || et_Line.getText().toString().equals("7"))
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_W_Line").apply();
                else IxsaVio.Options.edit().putInt("label_BP_" + num + "_W_Line", line).apply();
                // Only the exact text "14" counts as the default. set_View shows the default as
                // "14.0", so saving an untouched slot stores 14.0 under the Font key, which reads
                // back as the same 14f.
                if (et_Size.getText().length() < 1 || et_Size.getText().toString().equals("14"))
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_Font").apply();
                else IxsaVio.Options.edit().putFloat("label_BP_" + num + "_Font", size).apply();
                // Text is stored verbatim with no trimming, so a single space is saved; only an
                // empty field removes the key.
                if (et_Text_1.getText().length() < 1)
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_Text_1").apply();
                else IxsaVio.Options.edit().putString("label_BP_" + num + "_Text_1",
                        et_Text_1.getText().toString()).apply();
                if (et_Text_2.getText().length() < 1)
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_Text_2").apply();
                else IxsaVio.Options.edit().putString("label_BP_" + num + "_Text_2",
                        et_Text_2.getText().toString()).apply();
                // D_Time defaults to true, so only false is ever written; Bold and Show below
                // default to false, so only true is written.
                if (sw_D_Time.isChecked())
                    IxsaVio.Options.edit().remove("label_BP_" + num + "_D_Time").apply();
                else IxsaVio.Options.edit().putBoolean("label_BP_" + num + "_D_Time", false).apply();
                if (!sw_Bold.isChecked()) IxsaVio.Options.edit().remove("label_BP_" + num + "_Bold").apply();
                else IxsaVio.Options.edit().putBoolean("label_BP_" + num + "_Bold", true).apply();
                if (!sw_On.isChecked()) IxsaVio.Options.edit().remove("label_BP_" + num + "_Show").apply();
                else IxsaVio.Options.edit().putBoolean("label_BP_" + num + "_Show", true).apply();
                // The confirmation follows the last write, and each key was written in its own
                // apply call.
                myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
                break;
            default:

        }
    }

}
