/*
 * Builds a dialog that picks one of four Night_Mode values with radio buttons and a colour through
 * the colour picker, both loaded from IxsaVio.Options. The picked colour stays in the color field
 * until Save. Save writes both keys every time, defaults included. Reset removes both keys, so the
 * next load falls back to mode 0 and 0xFF003040. Cancel only dismisses.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

public class frag_Dialog_Night_Mode extends DialogFragment implements View.OnClickListener{

    RadioButton rb_0;
    RadioButton rb_1;
    RadioButton rb_2;
    RadioButton rb_3;
    TextView tv_color;
    Button bt_color;
    /**
     * check holds the loaded mode; on Save it is overwritten by the checked button, so with none
     * checked the loaded value is written back unchanged.
     */
    int check = 0;
    int color = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The ScrollView is only a parent for resolving layout parameters; the inflated view is
        // not attached to it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_night_mode, new ScrollView(getActivity()), false);


        rb_0 = (RadioButton) v.findViewById(R.id.rb_0);
        rb_1 = (RadioButton) v.findViewById(R.id.rb_1);
        rb_2 = (RadioButton) v.findViewById(R.id.rb_2);
        rb_3 = (RadioButton) v.findViewById(R.id.rb_3);
        check = IxsaVio.Options.getInt("Night_Mode", 0);
        switch (check){
            case 0: rb_0.setChecked(true); break;
            case 1: rb_1.setChecked(true); break;
            case 2: rb_2.setChecked(true); break;
            // A stored value outside 0..3 leaves every button unchecked.
            case 3: rb_3.setChecked(true); break;
        }

        color = IxsaVio.Options.getInt("color_GPS_Night_Mode", 0xFF003040);

        // The layout reuses the ids tv_color_1 and bt_color_1 for its single swatch.
        tv_color = v.findViewById(R.id.tv_color_1);
        tv_color.setOnClickListener(this);
        bt_color = v.findViewById(R.id.bt_color_1);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        // Example: the default 0xFF003040 is shown as " #FF003040"; toHexString would drop leading
        // zeros of a colour with zero alpha.
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_lp_Night_Mode)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IxsaVio.Options.edit().putInt("color_GPS_Night_Mode", color).apply();
                        // These are independent ifs, not else-if, so if several buttons report
                        // checked the highest index wins.
                        if(rb_0.isChecked()) check = 0;
                        if(rb_1.isChecked()) check = 1;
                        if(rb_2.isChecked()) check = 2;
                        if(rb_3.isChecked()) check = 3;
                        IxsaVio.Options.edit().putInt("Night_Mode", check).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        IxsaVio.Options.edit().remove("color_GPS_Night_Mode").apply();
                        // Removing rather than writing defaults lets the getInt defaults in
                        // onCreateDialog decide the values on the next load.
                        IxsaVio.Options.edit().remove("Night_Mode").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        // There is no id check, so both registered views open the same picker, seeded with the
        // working colour.
        ColorPickerDialog cpd = new ColorPickerDialog(v.getContext(), color);
        cpd.setAlphaSliderVisible(true);
        cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            public void onColorChanged(int colorx) {
                // The pick is kept only in the field and the swatch until Save.
                color = colorx;
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
            }
        });
        cpd.show();
    }
}
