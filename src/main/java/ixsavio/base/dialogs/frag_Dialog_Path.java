/*
 * Edits three GPS path options: an on/off switch, a sensitivity percentage and a line width in
 * pixels. Initial values come from IxsaVio.Options, and the two seek bar listeners keep the
 * pending values in the sens and width fields while refreshing their labels. Only the OK button
 * writes all three back, and Cancel leaves the preferences untouched.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Path extends DialogFragment {

    Switch sw_Path;
    TextView tv_Sens, tv_Width;
    SeekBar sb_Sens, sb_Width;
    /**
     * Pending values shown by the seek bars; they reach the preferences only when OK is pressed.
     */
    int sens, width;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_path,
                new ScrollView(getActivity()), false);

        sw_Path = dialog.findViewById(R.id.sw_Path);

        sw_Path.setChecked(IxsaVio.Options.getBoolean("GPS_Path", false));

        tv_Sens = dialog.findViewById(R.id.tv_Sens);
        tv_Width = dialog.findViewById(R.id.tv_Width);
        sb_Sens = dialog.findViewById(R.id.sb_Sens);
        sb_Width = dialog.findViewById(R.id.sb_Width);
        // Stored as a float but used here as a whole percent, so a saved 72.0 shows as 72% and
        // sets progress 72; the default 72 applies when nothing is saved yet.
        sens = (int) IxsaVio.Options.getFloat("Path_Sens", 72);
        tv_Sens.setText(getString(R.string.opt_Sens_Path).concat(" (").concat(sens + "%)"));
        sb_Sens.setProgress(sens);
        sb_Sens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                sens = progress;
                tv_Sens.setText(getString(R.string.opt_Sens_Path).concat(" (").concat(sens + "%)"));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        width = IxsaVio.Options.getInt("Path_Width", 7);
        tv_Width.setText(getString(R.string.width_Line).concat(" (").concat(width + "px)"));
        // The slider runs at four steps per pixel, so a width of 7 sets progress 28.
        sb_Width.setProgress(width * 4);
        sb_Width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Integer division maps progress back to pixels: 28 to 31 all give 7, and 0 to 3
                // give a width of 0.
                width = progress / 4;
                tv_Width.setText(getString(R.string.width_Line).concat(" (").concat(width + "px)"));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_p_GPS_Path)
                .setView(dialog)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each value is saved by its own edit and apply; Path_Sens is
                                // written as a float to match the getFloat read used when the
                                // dialog opens.
                                IxsaVio.Options.edit().putBoolean("GPS_Path", sw_Path.isChecked()).apply();
                                IxsaVio.Options.edit().putFloat("Path_Sens", sens).apply();
                                IxsaVio.Options.edit().putInt("Path_Width", width).apply();
                            }
                        })

                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes without saving, so the pending sens and width
                                // values are dropped.
                                dialog.cancel();
                            }
                        })
                .setCancelable(false)
                .create();
    }
}
