/*
 * Track settings dialog. It loads line width, corridor width, point and visibility switches and
 * two colours from IxsaVio.Options into the form, and lets the colour buttons change the colours
 * through a picker. Everything is written back in one editor commit only when Save is pressed. The
 * colours live in fields between picker calls, so Cancel drops them together with the other edits.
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
import android.widget.ScrollView;
import android.widget.Switch;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Запись и показ трека (overlayObj, create_ShPP, Pick_File, Load_Files): толщина, точки,
 * полоса (м), видимость, имя по взлёту, переход к открытому треку, цвета.
 */
public class frag_Dialog_Track extends DialogFragment implements View.OnClickListener {
    EditText et_W_Track, et_Polosa;
    Switch sw_Point, sw_Rec_Visual, sw_Start_Show, sw_Save_Vzl, sw_Open_Move;
    Button bt_color_Track, bt_color_View;
    /**
     * Working copies of the two colours. The picker changes them and Save writes them, so they
     * must be read from preferences before the buttons are shown.
     */
    int color_Track, color_View;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_track, new ScrollView(getActivity()), false);
        et_W_Track = (EditText) v.findViewById(R.id.et_W_Track);
        et_W_Track.setText(String.valueOf(IxsaVio.Options.getInt("track_Width", 7)));
        et_Polosa = (EditText) v.findViewById(R.id.et_Polosa);
        et_Polosa.setText(String.valueOf(IxsaVio.Options.getInt("track_Polosa", 0)));
        sw_Point = (Switch) v.findViewById(R.id.sw_Track_Point);
        sw_Point.setChecked(IxsaVio.Options.getBoolean("track_Point", true));
        // track_Rec_Vis = true - записываемый трек не рисуется
        sw_Rec_Visual = (Switch) v.findViewById(R.id.sw_Track_Rec_Visual);
        // The switch shows the opposite of the stored flag. Switch on means the recording track is
        // drawn, which is stored as track_Rec_Vis false. Save inverts it back.
        sw_Rec_Visual.setChecked(!IxsaVio.Options.getBoolean("track_Rec_Vis", false));
        sw_Start_Show = (Switch) v.findViewById(R.id.sw_Start_Show);
        sw_Start_Show.setChecked(IxsaVio.Options.getBoolean("track_Start_Show", false));
        sw_Save_Vzl = (Switch) v.findViewById(R.id.sw_Save_Vzl);
        sw_Save_Vzl.setChecked(IxsaVio.Options.getBoolean("track_Save_Vzl", false));
        sw_Open_Move = (Switch) v.findViewById(R.id.sw_Open_Move);
        sw_Open_Move.setChecked(IxsaVio.Options.getBoolean("track_Open_Move", false));
        color_Track = IxsaVio.Options.getInt("color_GPS_Track", 0xFFFF00FF);
        color_View = IxsaVio.Options.getInt("color_GPS_Track_View", 0xFF0000FF);
        bt_color_Track = (Button) v.findViewById(R.id.bt_color_Track);
        bt_color_Track.setBackgroundColor(color_Track);
        bt_color_Track.setOnClickListener(this);
        bt_color_View = (Button) v.findViewById(R.id.bt_color_View);
        bt_color_View.setBackgroundColor(color_View);
        bt_color_View.setOnClickListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.op_Track)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty fields get the same defaults used when reading, 7 and 0, so the
                        // parseInt calls below have digits to read.
                        if (et_W_Track.length() < 1) et_W_Track.setText("7");
                        if (et_Polosa.length() < 1) et_Polosa.setText("0");
                        // All values go through one editor and one apply, so the keys change
                        // together.
                        IxsaVio.Options.edit()
                                .putInt("track_Width", Integer.parseInt(et_W_Track.getText().toString()))
                                .putInt("track_Polosa", Integer.parseInt(et_Polosa.getText().toString()))
                                .putBoolean("track_Point", sw_Point.isChecked())
                                .putBoolean("track_Rec_Vis", !sw_Rec_Visual.isChecked())
                                .putBoolean("track_Start_Show", sw_Start_Show.isChecked())
                                .putBoolean("track_Save_Vzl", sw_Save_Vzl.isChecked())
                                .putBoolean("track_Open_Move", sw_Open_Move.isChecked())
                                .putInt("color_GPS_Track", color_Track)
                                .putInt("color_GPS_Track_View", color_View).apply();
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

    @Override
    public void onClick(final View v) {
        // One listener serves both colour buttons. The clicked view decides which colour the
        // picker starts from and which field it updates.
        ColorPickerDialog cpd = new ColorPickerDialog(v.getContext(), v == bt_color_Track ? color_Track : color_View);
        cpd.setAlphaSliderVisible(true);
        cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            public void onColorChanged(int color) {
                if (v == bt_color_Track) color_Track = color;
                else color_View = color;
                // Repainting the button gives an instant preview. Nothing is saved until Save.
                v.setBackgroundColor(color);
            }
        });
        cpd.show();
    }
}
