/*
 * Edits the colors and line widths of three grid lines, kept in the preferences
 * "color_Setka_Line/Rad/Dec" and "Width_Setka_Line/Rad/Dec". The dialog loads these into fields,
 * which the color pickers and seek bars then change. Save writes the six fields; Reset writes
 * black and 1 px without reading them; Cancel writes nothing. The fragment is the click listener
 * for the three color buttons and their labels, and onClick tells them apart by view id.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

public class frag_Dialog_Setka extends DialogFragment implements OnClickListener {

    /**
     * These are working copies, changed by the pickers and seek bars; the preferences change only
     * when Save or Reset is pressed.
     */
    int color_1, color_2, color_3, w_Line, w_Rad, w_Dec;
    TextView tv_color_1, tv_color_2, tv_color_3, tv_W_Line, tv_W_Rad, tv_W_Dec;
    Button bt_color_1, bt_color_2, bt_color_3;
    SeekBar sb_Line, sb_Rad, sb_Dec;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_setka, new ScrollView(getActivity()), false);

        // A color never saved defaults to opaque black.
        color_1 = IxsaVio.Options.getInt("color_Setka_Line", Color.BLACK);
        color_2 = IxsaVio.Options.getInt("color_Setka_Rad", Color.BLACK);
        color_3 = IxsaVio.Options.getInt("color_Setka_Dec", Color.BLACK);

        tv_color_1 = (TextView) view.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = (Button) view.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // The label shows the ARGB value in hex, e.g. Color.BLACK gives " #FF000000". Leading
        // zeros are dropped, so 0x00FF0000 shows " #FF0000".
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

        w_Line = IxsaVio.Options.getInt("Width_Setka_Line", 1);
        tv_W_Line = (TextView) view.findViewById(R.id.tv_W_Line);
        tv_W_Line.setText(getString(R.string.opt_Width_Line_Setka).concat(" (").concat(w_Line + "px)"));
        sb_Line = (SeekBar) view.findViewById(R.id.sb_W_Line);
        // Progress is five times the width in pixels, e.g. 1 px gives progress 5. Going back uses
        // integer division: progress 17 gives 3 px, and progress 0 to 4 gives 0 px.
        sb_Line.setProgress(w_Line * 5);
        sb_Line.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is attached after setProgress, so it runs only on later changes;
                // each change updates the field and the "(Npx)" label.
                w_Line = progress / 5;
                tv_W_Line.setText(getString(R.string.opt_Width_Line_Setka).concat(" (").concat(w_Line + "px)"));
            }
        });

        // The radial line width uses the same scale of five progress steps per pixel.
        w_Rad = IxsaVio.Options.getInt("Width_Setka_Rad", 1);
        tv_W_Rad = (TextView) view.findViewById(R.id.tv_W_Rad);
        tv_W_Rad.setText(getString(R.string.opt_Width_Rad_Setka).concat(" (").concat(w_Rad + "px)"));
        sb_Rad = (SeekBar) view.findViewById(R.id.sb_W_Rad);
        sb_Rad.setProgress(w_Rad * 5);
        sb_Rad.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Rad = progress / 5;
                tv_W_Rad.setText(getString(R.string.opt_Width_Rad_Setka).concat(" (").concat(w_Rad + "px)"));
            }
        });

        // The third width, Dec, uses the same five-steps-per-pixel scale.
        w_Dec = IxsaVio.Options.getInt("Width_Setka_Dec", 1);
        tv_W_Dec = (TextView) view.findViewById(R.id.tv_W_Dec);
        tv_W_Dec.setText(getString(R.string.opt_Width_Dec_Setka).concat(" (").concat(w_Dec + "px)"));
        sb_Dec = (SeekBar) view.findViewById(R.id.sb_W_Dec);
        sb_Dec.setProgress(w_Dec * 5);
        sb_Dec.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Dec = progress / 5;
                tv_W_Dec.setText(getString(R.string.opt_Width_Dec_Setka).concat(" (").concat(w_Dec + "px)"));
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.opt_GPS_Setka)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Each value is applied as its own edit; the stored preferences keep their
                        // old values until this button is pressed.
                        IxsaVio.Options.edit().putInt("color_Setka_Line", color_1).apply();
                        IxsaVio.Options.edit().putInt("color_Setka_Rad", color_2).apply();
                        IxsaVio.Options.edit().putInt("color_Setka_Dec", color_3).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Line", w_Line).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Rad", w_Rad).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Dec", w_Dec).apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Writes the same defaults used by the getInt calls above (black, 1 px),
                        // ignoring the working values and the seek bar positions.
                        IxsaVio.Options.edit().putInt("color_Setka_Line", Color.BLACK).apply();
                        IxsaVio.Options.edit().putInt("color_Setka_Rad", Color.BLACK).apply();
                        IxsaVio.Options.edit().putInt("color_Setka_Dec", Color.BLACK).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Line", 1).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Rad", 1).apply();
                        IxsaVio.Options.edit().putInt("Width_Setka_Dec", 1).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing is written, so the preferences keep the values they had before
                        // the dialog opened.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * A button and its label open the same picker, seeded with that line's current working color
     * and with the alpha slider shown. Each picked color updates the field, the button background
     * and the hex label; it is stored only if Save is pressed later.
     */
    public void onClick(View v) {
        ColorPickerDialog colorPickerDialog = null;
        switch (v.getId()) {
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                colorPickerDialog = new ColorPickerDialog(v.getContext(), color_1);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int tColor) {
                        color_1 = tColor;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(" #".concat(Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                colorPickerDialog = new ColorPickerDialog(v.getContext(), color_2);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int tColor) {
                        color_2 = tColor;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(" #".concat(Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                colorPickerDialog = new ColorPickerDialog(v.getContext(), color_3);
                colorPickerDialog.setAlphaSliderVisible(true);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int tColor) {
                        color_3 = tColor;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(" #".concat(Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;
        }
        // A view id other than the six handled above leaves the picker null, and nothing is shown.
        if (colorPickerDialog != null) colorPickerDialog.show();
    }
}
