/*
 * Offers an import into a named database, with one switch per category preset from the default
 * SharedPreferences, then hands the choices to frag_Dialog_Load_DB. The switches are read only
 * when the positive button is pressed. Their states go into a Bundle together with the name and,
 * when sw_RPI is on, a stored text chosen by the RPI_Pos preference. The Bundle is passed through
 * frag_Dialog_Load_DB.init before that dialog is shown. The dialog reads preferences but never
 * writes them, so any change to a switch lasts only for this one import.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import ixsavio.base.R;

public class frag_Dialog_FiF extends DialogFragment {
    EditText            et_Name;
    Switch              sw_RPI, sw_AP, sw_RNT, sw_WP, sw_RNAV, sw_TWPT, sw_Proh, sw_Dang, sw_Rest,
                        sw_CTR, sw_CTA, sw_TMA, sw_ZC, sw_Beep;
    /**
     * Read once to preset the switches and again in the import handler to fetch the stored text.
     */
    SharedPreferences   Options;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Options = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        View root = li.inflate(R.layout.dialog_import_fif, new LinearLayout(getActivity()), false);

        et_Name = root.findViewById(R.id.et_Name);
        // Default database name, which the user may edit before importing.
        et_Name.setText("FiF_DB");

        sw_RPI = root.findViewById(R.id.sw_RPI);
        sw_AP = root.findViewById(R.id.sw_AP);
        sw_RNT = root.findViewById(R.id.sw_RNT);
        sw_WP = root.findViewById(R.id.sw_WP);
        sw_RNAV = root.findViewById(R.id.sw_RNAV);
        sw_TWPT = root.findViewById(R.id.sw_TWPT);
        sw_Proh = root.findViewById(R.id.sw_Proh);
        sw_Dang = root.findViewById(R.id.sw_Dang);
        sw_Rest = root.findViewById(R.id.sw_Rest);
        sw_CTR = root.findViewById(R.id.sw_CTR);
        sw_CTA = root.findViewById(R.id.sw_CTA);
        sw_TMA = root.findViewById(R.id.sw_TMA);
        sw_ZC = root.findViewById(R.id.sw_ZC);
        sw_Beep = root.findViewById(R.id.sw_Beep);

        // Each switch starts from its own ownDB_ key, defaulting to on for AP, RNT, WP and Beep
        // and to off for the rest; sw_RPI gets no stored value, so it starts in whatever state the
        // layout gives it.
        sw_AP.setChecked(Options.getBoolean("ownDB_swAP", true));
        sw_RNT.setChecked(Options.getBoolean("ownDB_swRNT", true));
        sw_WP.setChecked(Options.getBoolean("ownDB_swWP", true));
        sw_RNAV.setChecked(Options.getBoolean("ownDB_swRNAV", false));
        sw_TWPT.setChecked(Options.getBoolean("ownDB_swTWPT", false));
        sw_Proh.setChecked(Options.getBoolean("ownDB_swProh", false));
        sw_Dang.setChecked(Options.getBoolean("ownDB_swDang", false));
        sw_Rest.setChecked(Options.getBoolean("ownDB_swRest", false));
        sw_CTR.setChecked(Options.getBoolean("ownDB_swCTR", false));
        sw_CTA.setChecked(Options.getBoolean("ownDB_swCTA", false));
        sw_TMA.setChecked(Options.getBoolean("ownDB_swTMA", false));
        sw_ZC.setChecked(Options.getBoolean("ownDB_swZC", false));
        sw_Beep.setChecked(Options.getBoolean("ownDB_sw_Beep", true));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pr_BD_Import_FiF)
                .setView(root)
                .setPositiveButton(R.string.st_Import, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle args = new Bundle();

                        // The value 12 is sent unchanged with every import started from here.
                        args.putInt("id", 12);
                        // The Bundle keys drop the sw_ and ownDB_ prefixes, e.g. sw_Proh goes
                        // under "Proh", while the Beep switch goes under lowercase "beep".
                        args.putBoolean("AP", sw_AP.isChecked());
                        args.putBoolean("RNT", sw_RNT.isChecked());
                        args.putBoolean("WP", sw_WP.isChecked());
                        args.putBoolean("RNAV", sw_RNAV.isChecked());
                        args.putBoolean("TWPT", sw_TWPT.isChecked());
                        args.putBoolean("Proh", sw_Proh.isChecked());
                        args.putBoolean("Dang", sw_Dang.isChecked());
                        args.putBoolean("Rest", sw_Rest.isChecked());
                        args.putBoolean("CTR", sw_CTR.isChecked());
                        args.putBoolean("CTA", sw_CTA.isChecked());
                        args.putBoolean("TMA", sw_TMA.isChecked());
                        args.putBoolean("ZC", sw_ZC.isChecked());
                        args.putBoolean("beep", sw_Beep.isChecked());
                        args.putBoolean("beep", sw_Beep.isChecked());
                        // The key is built from RPI_Pos, e.g. RPI_Pos 3 reads "RPI_Text_3" and an
                        // unset RPI_Pos reads "RPI_Text_0"; when the switch is off, FIR is left
                        // out of the Bundle altogether.
                        if (sw_RPI.isChecked()) args.putString("FIR", Options.getString("RPI_Text_" + Options.getInt("RPI_Pos", 0), ""));
                        args.putString("name", et_Name.getText().toString());
                        // As in the export dialog, the arguments reach the loader through this
                        // static init call before the new instance is created and shown.
                        frag_Dialog_Load_DB.init(args);
                        DialogFragment dialog_Load_DB = new frag_Dialog_Load_DB();
                        dialog_Load_DB.show(getFragmentManager(), "frag_Dialog_Load_DB");
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without building a Bundle, so no import starts.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
