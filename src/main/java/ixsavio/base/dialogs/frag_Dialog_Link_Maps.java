/*
 * Edits three tile address strings and an auto switch. Save always stores the switch, and only
 * when it is on does it also store the three strings and replace TileSourceFactory's static
 * SkyVector_Hi, SkyVector_Lo and SkyVector_VFR sources, built from them. With the switch off,
 * edited text is dropped and the current sources stay as they were.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import ixsavio.osm.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Link_Maps extends DialogFragment {

    EditText et_Hi, et_Lo, et_VFR;
    Switch sw_Auto;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView parent only lets the inflater resolve layout parameters; the view stays
        // detached for the AlertDialog.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_link_maps, new ScrollView(getActivity()), false);

        sw_Auto = (Switch) v.findViewById(R.id.sw_Auto);
        // A missing key reads as off.
        if (IxsaVio.Options.getBoolean("link_Maps_Auto", false)) {
            sw_Auto.setChecked(true);
        } else {
            sw_Auto.setChecked(false);
        }
        et_Hi = (EditText) v.findViewById(R.id.et_Hi);
        // Each field starts from its saved text and is empty when nothing was saved.
        et_Hi.setText(IxsaVio.Options.getString("link_Hi", ""));
        et_Lo = (EditText) v.findViewById(R.id.et_Lo);
        et_Lo.setText(IxsaVio.Options.getString("link_Lo", ""));
        et_VFR = (EditText) v.findViewById(R.id.et_VFR);
        et_VFR.setText(IxsaVio.Options.getString("link_VFR", ""));

        // Back and outside touches do not close the dialog, so it ends only through Save or
        // Cancel; the title is empty.
        return new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The switch state is saved before the check, so turning it off persists
                        // even though the text fields are then ignored.
                        IxsaVio.Options.edit().putBoolean("link_Maps_Auto", sw_Auto.isChecked()).apply();
                        if (sw_Auto.isChecked()) {
                            IxsaVio.Options.edit().putString("link_Hi", et_Hi.getText().toString()).apply();
                            // Each source takes its address from the field text as typed. Hi is
                            // built with 11 where Lo and VFR get 12; the other arguments are the
                            // same.
                            TileSourceFactory.SkyVector_Hi = new XYTileSourceSkyVector("SkyVector_Hi", 1, 11, 256, ".jpg", et_Hi.getText().toString());
                            IxsaVio.Options.edit().putString("link_Lo", et_Lo.getText().toString()).apply();
                            TileSourceFactory.SkyVector_Lo = new XYTileSourceSkyVector("SkyVector_Lo", 1, 12, 256, ".jpg", et_Lo.getText().toString());
                            IxsaVio.Options.edit().putString("link_VFR", et_VFR.getText().toString()).apply();
                            TileSourceFactory.SkyVector_VFR = new XYTileSourceSkyVector("SkyVector_VFR", 1, 12, 256, ".jpg", et_VFR.getText().toString());
                        }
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
