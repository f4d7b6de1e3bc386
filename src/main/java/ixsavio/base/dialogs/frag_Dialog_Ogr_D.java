/*
 * Builds a dialog for two settings, Ogr1 and Ogr2, each with a distance, a width, a colour and a
 * line-or-circle shape, all read from IxsaVio.Options. Distances are stored under Ogr1_D and
 * Ogr2_D and pass through F.toS with "m" and the F.getS text: one argument order when shown, the
 * reverse when saved. Colours picked in onClick stay in color_1 and color_2 until Save. Save
 * writes every key, Reset sets only the two distances to 0, and Cancel writes nothing.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

public class frag_Dialog_Ogr_D extends DialogFragment implements View.OnClickListener {

    EditText et_Ogr1_D;
    EditText et_Ogr1_W;
    EditText et_Ogr2_D;
    EditText et_Ogr2_W;
    TextView tv_Ogr1_D;
    TextView tv_Ogr2_D;
    TextView tv_color_1;
    TextView tv_color_2;
    Button bt_color_1;
    Button bt_color_2;
    RadioButton rb_Ogr1_Line;
    RadioButton rb_Ogr1_Cir;
    RadioButton rb_Ogr2_Line;
    RadioButton rb_Ogr2_Cir;
    /**
     * The initialisers repeat the load defaults and are replaced in onCreateDialog before any
     * picker can open.
     */
    int color_1 = 0x4000FF00;
    int color_2 = 0x40FF8000;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ogr_d,
                new ScrollView(getActivity()), false);
        rb_Ogr1_Line = (RadioButton) v.findViewById(R.id.rb_Ogr1_Line);
        rb_Ogr1_Cir = (RadioButton) v.findViewById(R.id.rb_Ogr1_Cir);
        // A true or missing Ogr1_Line checks the line button and false checks the circle button,
        // so one button of the pair is checked on load.
        if(IxsaVio.Options.getBoolean("Ogr1_Line", true)) rb_Ogr1_Line.setChecked(true);
        else rb_Ogr1_Cir.setChecked(true);
        rb_Ogr2_Line = (RadioButton) v.findViewById(R.id.rb_Ogr2_Line);
        rb_Ogr2_Cir = (RadioButton) v.findViewById(R.id.rb_Ogr2_Cir);
        if(IxsaVio.Options.getBoolean("Ogr2_Line", true)) rb_Ogr2_Line.setChecked(true);
        else rb_Ogr2_Cir.setChecked(true);

        color_1 = IxsaVio.Options.getInt("color_Ogr1", 0x4000FF00);
        color_2 = IxsaVio.Options.getInt("color_Ogr2", 0x40FF8000);
        tv_color_1 = v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Example: the default 0x4000FF00 is shown as " #4000FF00"; a colour with zero alpha would
        // lose its leading zeros.
        tv_color_1.setText(" #"+Integer.toHexString(color_1).toUpperCase());
        tv_color_2 = v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(" #"+Integer.toHexString(color_2).toUpperCase());

        tv_Ogr1_D = (TextView) v.findViewById(R.id.tv_Ogr1_D);
        // The label ends with the same F.getS text that is passed to F.toS when the distance
        // fields are filled and saved.
        tv_Ogr1_D.setText(getString(R.string.tl_Razm_S)+", "+ F.getS(getActivity()));
        et_Ogr1_D = (EditText) v.findViewById(R.id.et_Ogr1_D);
        // A missing key gives 0 as input; the empty-string concatenation turns the F.toS result
        // into text.
        et_Ogr1_D.setText(""+F.toS(IxsaVio.Options.getFloat("Ogr1_D", 0), "m", F.getS(getActivity())));
        tv_Ogr2_D = (TextView) v.findViewById(R.id.tv_Ogr2_D);
        tv_Ogr2_D.setText(getString(R.string.tl_Razm_S)+", "+ F.getS(getActivity()));
        et_Ogr2_D = (EditText) v.findViewById(R.id.et_Ogr2_D);
        et_Ogr2_D.setText(""+F.toS(IxsaVio.Options.getFloat("Ogr2_D", 0), "m", F.getS(getActivity())));
        et_Ogr1_W = (EditText) v.findViewById(R.id.et_Ogr1_W);
        // The width default 7 matches the text Save puts into an empty width field.
        et_Ogr1_W.setText(""+IxsaVio.Options.getInt("Ogr1_W", 7));
        et_Ogr2_W = (EditText) v.findViewById(R.id.et_Ogr2_W);
        et_Ogr2_W.setText(""+IxsaVio.Options.getInt("Ogr2_W", 7));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_GPS_Ogr_D)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Empty fields are filled with their defaults before parsing, so an empty
                        // field does not throw. Text that is not a number is caught, and from that
                        // field on the distances and widths keep their stored values.
                        if(et_Ogr1_D.length()<1) et_Ogr1_D.setText("0");
                        if(et_Ogr2_D.length()<1) et_Ogr2_D.setText("0");
                        if(et_Ogr1_W.length()<1) et_Ogr1_W.setText("7");
                        if(et_Ogr2_W.length()<1) et_Ogr2_W.setText("7");
                        try {
                        // Math.round drops the fraction before storing: a converted 12.6 becomes
                        // the int 13, which widens back to 13.0f for putFloat.
                        IxsaVio.Options.edit().putFloat("Ogr1_D",
                                Math.round((float) F.toS(
                                        Double.parseDouble(et_Ogr1_D.getText().toString()),
                                        F.getS(getActivity()), "m"))).apply();
                        IxsaVio.Options.edit().putFloat("Ogr2_D",
                                Math.round((float) F.toS(
                                        Double.parseDouble(et_Ogr2_D.getText().toString()),
                                        F.getS(getActivity()), "m"))).apply();
                        // parseInt accepts only whole numbers, so a width such as "7.5" throws
                        // here; negative whole numbers parse and are stored.
                        IxsaVio.Options.edit().putInt("Ogr1_W",
                                Integer.parseInt(et_Ogr1_W.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("Ogr2_W",
                                Integer.parseInt(et_Ogr2_W.getText().toString())).apply();
                        } catch (NumberFormatException e) {
                            // The remaining distances and widths keep their stored values.
                        }
                        // These writes sit outside the try, so colours and shapes are saved even
                        // when a number field fails to parse.
                        IxsaVio.Options.edit().putInt("color_Ogr1", color_1).apply();
                        IxsaVio.Options.edit().putInt("color_Ogr2", color_2).apply();
                        // Only the line button's state is stored; false means the circle button on
                        // the next load.
                        IxsaVio.Options.edit().putBoolean("Ogr1_Line", rb_Ogr1_Line.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("Ogr2_Line", rb_Ogr2_Line.isChecked()).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reset writes 0 rather than removing the keys, and 0 equals the load
                        // default; widths, colours and shapes keep their stored values.
                        IxsaVio.Options.edit().putFloat("Ogr1_D", 0f).apply();
                        IxsaVio.Options.edit().putFloat("Ogr2_D", 0f).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the two swatch texts and buttons leaves cpd null, so no picker
        // opens.
        ColorPickerDialog cpd = null;
        switch (v.getId()) {
            case R.id.tv_color_1:
            case R.id.bt_color_1:
                // The picker starts from the working colour, so an earlier unsaved pick is shown
                // again.
                cpd = new ColorPickerDialog(v.getContext(), color_1);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        // The new colour stays in the field and the swatch until Save writes
                        // color_Ogr1.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(" #"+Integer.toHexString(color_1).toUpperCase());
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
                        tv_color_2.setText(" #"+Integer.toHexString(color_2).toUpperCase());
                    }
                });
                break;
        }
        if (cpd != null) cpd.show();
    }
}
