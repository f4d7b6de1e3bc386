/*
 * Lists route points with their terrain height so the user can pick one for the QFE calculation.
 * `onCreateDialog` walks the active route and then the approach route, keeping `hs` and `items`
 * parallel, so the chosen list index selects the height in metres. That height is sent as the
 * `what` of an empty message to `frag_Dialog_QFE_Fakt.handler`, if that handler is set.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

/**
 * Выбор высоты рельефа для расчёта QFE: ППМ активного маршрута и маршрута захода (ILS).
 * Высота берётся из карт высот (alt_dbs), у точек захода без карты - высота порога (H ППМ).
 * Выбранная высота, м, уходит в frag_Dialog_QFE_Fakt.handler как msg.what.
 */
public class frag_Dialog_Hrel_PPM extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<Integer> hs = new ArrayList<>();
        // Null when `N_rou_Active` is out of range, e.g. -1 while a hold pattern is active.
        ROUTE rou = (gps_Map.N_rou_Active >= 0 && gps_Map.N_rou_Active < gps_Map.routes.size()) ? gps_Map.routes.get(gps_Map.N_rou_Active) : null;
        for (ROUTE r : new ROUTE[]{rou, gps_Map.ils_Route}) {
            if (r == null) continue;
            for (PPM p : r.ppms) {
                double h = h_Terr(p.GP);
                // Approach points fall back to their own H where no height map covers them.
                // Active-route points without data are left out, so list index and point index can
                // differ.
                if (h < -9000 && r == gps_Map.ils_Route) h = p.H;
                if (h < -9000) continue;
                // Rounded to whole metres because `Message.what` is an int; the list text uses the
                // user's height unit.
                hs.add((int) Math.round(h));
                items.add(p.Name + ": " + Math.round(F.toH(h, "m", F.getH(getActivity()))) + " " + F.getH(getActivity()));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qfe_H_torca)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (frag_Dialog_QFE_Fakt.handler != null) frag_Dialog_QFE_Fakt.handler.sendEmptyMessage(hs.get(which));
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null).create();
    }

    /** Высота рельефа по первой карте высот, давшей значение; -9999 - нет данных. */
    static double h_Terr(GeoPoint gp) {
        if (gps_Map.alt_dbs != null)
            for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
                double h = gps_Map.alt_dbs.get(i).getAlt(gp);
                // The first value above -9000 wins, so earlier maps in the list take precedence
                // where maps overlap.
                if (h > -9000) return h;
            }
        return -9999;
    }
}
