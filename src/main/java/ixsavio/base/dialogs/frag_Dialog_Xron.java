/*
 * Shows an alert dialog of switches and number fields for the xron settings kept in the shared
 * IxsaVio.Options preferences. onCreateDialog inflates the layout, fills each control from
 * Options, and attaches a Save listener that reads the same controls back. Each key is stored only
 * when it differs from the default used when reading it, and is removed otherwise, so a read with
 * that default returns the same value either way. Speeds are kept in m/s and shown in the units
 * named by F.getV and F.getVy.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Settings dialog for the xron options; values are read from IxsaVio.Options when it opens and
 * written back only when Save is pressed.
 */
public class frag_Dialog_Xron
        extends DialogFragment {
    /**
     * Kept as fields so the Save listener, which runs later, reads the state the user left in the
     * controls.
     */
    Switch sw_GPS, sw_Sim, sw_Vzl, sw_dH, sw_Sun, sw_PPM;

    TextView tv_W_Vzl, tv_dH;
    EditText et_W_Vzl, et_dH, et_dt_Vzl;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The throwaway ScrollView only lets the inflater build layout params for the root; with
        // attachToRoot false the view is not added to it.
        View dialogView = inflater.inflate(R.layout.dialog_xron, new ScrollView(getActivity()), false);

        sw_GPS = dialogView.findViewById(R.id.sw_GPS);
        // The defaults passed here must match the checks in the Save listener: GPS and Sim default
        // to off, and the other switches default to on.
        sw_GPS.setChecked(IxsaVio.Options.getBoolean("xron_GPS", false));

        sw_Sim = dialogView.findViewById(R.id.sw_Sim);
        sw_Sim.setChecked(IxsaVio.Options.getBoolean("xron_Sim", false));

        sw_Vzl = dialogView.findViewById(R.id.sw_Vzl);
        sw_Vzl.setChecked(IxsaVio.Options.getBoolean("xron_Vzl", true));

        sw_dH = dialogView.findViewById(R.id.sw_dH);
        sw_dH.setChecked(IxsaVio.Options.getBoolean("xron_dH", true));

        sw_Sun = dialogView.findViewById(R.id.sw_Sun);
        sw_Sun.setChecked(IxsaVio.Options.getBoolean("xron_Sun", true));

        tv_dH = dialogView.findViewById(R.id.tv_dH);
        tv_dH.setText(getString(R.string.xron_dH)
                .concat(", ")
                .concat(F.getVy(getActivity())));

        et_dH = dialogView.findViewById(R.id.et_dH);
        // The stored m/s value is converted to the display unit and rounded to a whole number;
        // with a stored 3 and a display unit of "m/s", the field shows "3".
        et_dH.setText(String.valueOf(Math.round(
                F.toV(IxsaVio.Options.getFloat("xron_dH_Vy", 3f),
                        "m/s",
                        F.getVy(getActivity())))));

        tv_W_Vzl = dialogView.findViewById(R.id.tv_W_Vzl);
        tv_W_Vzl.setText(getString(R.string.xron_Vzl_Pos_W)
                .concat(", ")
                .concat(F.getV(getActivity())));

        et_W_Vzl = dialogView.findViewById(R.id.et_W_Vzl);
        et_W_Vzl.setText(String.valueOf(Math.round(
                F.toV(IxsaVio.Options.getFloat("xron_Vzl_W", 40f),
                        "m/s",
                        F.getV(getActivity())))));

        et_dt_Vzl = dialogView.findViewById(R.id.et_dt_Vzl);
        // Stored as a plain int with no unit conversion.
        et_dt_Vzl.setText(String.valueOf(IxsaVio.Options.getInt("xron_Vzl_dt", 20)));

        sw_PPM = dialogView.findViewById(R.id.sw_PPM);
        sw_PPM.setChecked(IxsaVio.Options.getBoolean("xron_PPM", true));

        sw_Sun = dialogView.findViewById(R.id.sw_Sun);
        sw_Sun.setChecked(IxsaVio.Options.getBoolean("xron_Sun", true));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_GPS_Xron)
                .setView(dialogView)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Each key gets its own edit and apply, so values written before a failure in
                    // a later step stay saved.
                    public void onClick(DialogInterface dialog, int id) {
                        // Off is the default here, so only true is ever written, and unchecking
                        // drops the key.
                        if (!sw_GPS.isChecked())
                            IxsaVio.Options.edit().remove("xron_GPS").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_GPS", true).apply();

                        if (!sw_Sim.isChecked())
                            IxsaVio.Options.edit().remove("xron_Sim").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_Sim", true).apply();

                        // For switches that default to on, the logic is inverted and only false is
                        // written.
                        if (sw_Vzl.isChecked())
                            IxsaVio.Options.edit().remove("xron_Vzl").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_Vzl", false).apply();

                        if (sw_dH.isChecked())
                            IxsaVio.Options.edit().remove("xron_dH").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_dH", false).apply();

                        if (sw_Sun.isChecked())
                            IxsaVio.Options.edit().remove("xron_Sun").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_Sun", false).apply();

                        if (sw_PPM.isChecked())
                            IxsaVio.Options.edit().remove("xron_PPM").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("xron_PPM", false).apply();

                        try {
                        // Starts at the default so that an empty field falls through to removing
                        // the key.
                        float Vzl_W = 40f;
                        // Typed text is converted from display units back to m/s; for a display
                        // unit of "m/s" and text "40", Vzl_W is 40f, which equals the default, so
                        // the key is removed.
                        if (et_W_Vzl.getText().length() > 0)
                            Vzl_W = (float) F.toV(Double.parseDouble(et_W_Vzl.getText().toString()),
                                    F.getV(getActivity()),
                                    "m/s");

                        // Exact float comparison against the default literal; any other converted
                        // value is stored.
                        if (Vzl_W == 40f) IxsaVio.Options.edit().remove("xron_Vzl_W").apply();
                        else IxsaVio.Options.edit().putFloat("xron_Vzl_W", Vzl_W).apply();

                        float dH_Vy = 3f;
                        // Uses the vertical-speed conversion, matching F.getVy used when the field
                        // was filled.
                        if (et_dH.getText().length() > 0)
                            dH_Vy = (float) F.toVy(Double.parseDouble(et_dH.getText().toString()),
                                    F.getVy(getActivity()),
                                    "m/s");

                        if (dH_Vy == 3f) IxsaVio.Options.edit().remove("xron_dH_Vy").apply();
                        else IxsaVio.Options.edit().putFloat("xron_dH_Vy", dH_Vy).apply();

                        // Compared as text, so an empty field or exactly "20" removes the key;
                        // other text is parsed as an int and can throw into the catch below.
                        if (et_dt_Vzl.getText().length() < 1 || et_dt_Vzl.getText().toString().equals("20"))
                            IxsaVio.Options.edit().remove("xron_Vzl_dt").apply();
                        else
                            IxsaVio.Options.edit().putInt("xron_Vzl_dt", Integer.parseInt(et_dt_Vzl.getText().toString())).apply();
                        } catch (NumberFormatException e) {
                            // Text that is not a number stops here; the remaining values keep their stored values.
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without writing anything, since all writes happen in the Save
                        // listener.
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        return builder.create();
    }
}
