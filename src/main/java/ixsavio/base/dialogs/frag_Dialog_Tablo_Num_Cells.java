/*
 * Single-choice dialog that sets the indicator-panel layout mode for the current orientation and
 * makes the host activity rebuild the panel at once.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.ind_Panel;

/**
 * Число ячеек и столбцов панели индикаторов: режим 0..12 (ind_Panel.setInd_Panel) под ключом
 * st_ind+"mode_gvGPS", отдельно для книжной ("ind") и альбомной ("ind_land") ориентации.
 */
public class frag_Dialog_Tablo_Num_Cells extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must be an ind_Panel. Its st_ind prefix keeps the portrait and
        // landscape modes under separate keys.
        final String st_ind = ((ind_Panel) getActivity()).st_ind;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Tablo_Num_Cells)
                .setSingleChoiceItems(R.array.opt_mode_gvGPG, IxsaVio.Options.getInt(st_ind + "mode_gvGPS", 8),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The list position is stored as the mode, so the order of
                                // opt_mode_gvGPG entries must match the modes setInd_Panel reads.
                                // With no saved value, item 8 is preselected.
                                IxsaVio.Options.edit().putInt(st_ind + "mode_gvGPS", which).apply();
                                ((ind_Panel) getActivity()).setInd_Panel();
                                // Picking an item saves and closes in one step, so the dialog
                                // needs no Save button.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
