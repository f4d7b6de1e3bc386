/*
 * Lets the user pick one point of the active route, moves it to the current map position
 * gps_Map.cur_GP, and redraws the map.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Move_PPM extends DialogFragment {
    /**
     * Index of the chosen point; -1 leaves no row checked and makes Move do nothing.
     */
    int pos = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Single-choice rows drawn in yellow with 22 sp text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice) {
            @Override
            public View getView(int p, View cvi, ViewGroup pvg) {
                View view = super.getView(p, cvi, pvg);
                final TextView textView = (TextView) view;
                textView.setTextColor(Color.YELLOW);
                textView.setTextSize(22);
                return view;

            }
        };

        // One row per point of the active route, numbered from 1.
        for (int p = 0; p < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); p++)
            adapter.add((p + 1) + ". " + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(p).Name);

        return new AlertDialog.Builder(getActivity()).
                setTitle(R.string.tl_Move_PPM).

                setSingleChoiceItems(adapter, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int p) {
                        pos = p;
                    }
                }).

                setPositiveButton(R.string.st_Move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // With no selection, the button still closes the dialog but nothing moves.
                        if (pos < 0) return;
                        // The chosen point gets a new GeoPoint built from the current position,
                        // then the route's set_LZP runs; the cast below requires a gps_Map host.
                        gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos).GP = new GeoPoint(gps_Map.cur_GP);
                        gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());
                        ((gps_Map) getActivity()).mapView.invalidate();
                    }
                }).

                setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).setCancelable(false).

                create();


    }

}
