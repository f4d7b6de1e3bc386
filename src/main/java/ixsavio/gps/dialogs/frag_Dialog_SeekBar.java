/*
 * Shows a slider dialog that edits either the alpha or the mask value of one entry in
 * gps_Map.ozi_maps. init must be called before the dialog is shown, because it stores the title,
 * list index and mode in static fields that onCreateDialog reads. Those fields are shared by every
 * instance and keep the last values passed. The slider position is the stored value divided by
 * 2.55, and the label shows the value converted back. Only Save writes the value back and redraws
 * the host activity's mapView.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_SeekBar extends DialogFragment {
    static String sTitle;
    static int n_ozi;
    /**
     * A mode below 1 selects alpha, and any other mode selects mask.
     */
    static int mode;
    SeekBar sb;
    TextView tv;
    /**
     * Holds the value in the stored scale. The slider updates it, and the Save button applies it.
     */
    int value;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutDialog = inflater.inflate(R.layout.dialog_seekbar,
                new LinearLayout(getActivity()), false);
        tv = (TextView) layoutDialog.findViewById(R.id.tv);
        sb = (SeekBar) layoutDialog.findViewById(R.id.sb);

        if (mode < 1) value = gps_Map.ozi_maps.get(n_ozi).getAlpha();
        else value = gps_Map.ozi_maps.get(n_ozi).getMask();
        tv.setText(getString(R.string.st_Opt_CurValue).concat(" ").concat("=").concat(" ").concat(String.valueOf(value)));
        // The stored value is converted to a slider position, for example 128/2.55 = 50.2 rounds
        // to 50, and 50*2.55 = 127.5 rounds back to 128. The listener is attached after this call,
        // so the original value stays exact if the user saves without moving the slider.
        sb.setProgress(Math.round(value / 2.55f));

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A slider position of 100 gives 255, and 0 gives 0. Small stored values such as 1
                // map to position 0 and come back as 0 once the slider moves.
                value = Math.round(progress * 2.55f);
                tv.setText(getString(R.string.st_Opt_CurValue).concat(" ").concat("=").concat(" ").concat(String.valueOf(value)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(sTitle)
                .setMessage(gps_Map.ozi_maps.get(n_ozi).getName())
                .setView(layoutDialog)
                .setPositiveButton(R.string.st_Save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (mode < 1) gps_Map.ozi_maps.get(n_ozi).setAlpha(value);
                                else gps_Map.ozi_maps.get(n_ozi).setMask(value);
                                ((gps_Map) getActivity()).mapView.invalidate();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel leaves the map entry unchanged, because the slider only ever changed
                    // the local value field.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
    }

    public static void init(String sTitle, int n_ozi, int mode) {
        frag_Dialog_SeekBar.sTitle = sTitle;
        frag_Dialog_SeekBar.n_ozi = n_ozi;
        frag_Dialog_SeekBar.mode = mode;
    }
}
