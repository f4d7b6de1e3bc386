/*
 * Shows a wind calculation result and can apply it to the rest of the active route. `init` stores
 * the text, wind direction, wind speed and true airspeed in statics before showing. The apply
 * button exists only when direction and speed are non-negative and a route is active. The airspeed
 * switch is shown only when the airspeed is also positive. Applying writes the values into every
 * point from the active one to the end, then recomputes the route through `set_LZP`.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.R;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

/**
 * Результат расчёта ветра (Vet_DISS, Vet_MK_W). Ветер (навигационный, км/ч) записывается в ППМ
 * активного маршрута от активного до последнего, по желанию и истинная скорость (км/ч).
 * Отрицательные значения - расчёт не удался, только текст.
 */
public class frag_Dialog_Set_Veter extends DialogFragment {

    static String text;
    /**
     * Static and shared by instances; negative values mark a failed calculation.
     */
    static double vet, u_kmh, v_kmh;

    public static void init(String text, double windDirDeg, double windKmh, double tasKmh) {
        frag_Dialog_Set_Veter.text = text;
        vet = windDirDeg;
        u_kmh = windKmh;
        v_kmh = tasKmh;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_set_veter, new ScrollView(getActivity()), false);
        ((TextView) v.findViewById(R.id.tv_Info)).setText(text);
        final Switch sw_Vist = v.findViewById(R.id.sw_Vist);
        // Null when `N_rou_Active` is out of range, e.g. -1 during a hold pattern, which also
        // hides the apply button.
        final ROUTE route = (gps_Map.N_rou_Active >= 0 && gps_Map.N_rou_Active < gps_Map.routes.size()) ? gps_Map.routes.get(gps_Map.N_rou_Active) : null;
        boolean can = vet >= 0 && u_kmh >= 0 && route != null;
        sw_Vist.setVisibility(can && v_kmh > 0 ? View.VISIBLE : View.GONE);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_Veter)
                .setView(v)
                .setNegativeButton(R.string.st_Cancel, null);
        if (can) adb.setPositiveButton(R.string.GPS_Set_Veter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A negative `N_ppm_Active` starts at the first point. The route used is the one
                // captured when the dialog was built.
                for (int i = Math.max(gps_Map.N_ppm_Active, 0); i < route.ppms.size(); i++) {
                    // Direction is rounded to whole degrees and speed is stored in m/s. E.g. 247.6
                    // becomes 248, and 36 km/h becomes 10.
                    route.ppms.get(i).Vet = (int) Math.round(vet);
                    route.ppms.get(i).U = u_kmh / 3.6;
                    // Airspeed stays in km/h and is written only when the switch is on.
                    if (sw_Vist.isChecked() && v_kmh > 0) route.ppms.get(i).V = v_kmh;
                }
                route.set_LZP(getActivity());
                ((gps_Map) getActivity()).mapView.invalidate();
            }
        });
        return adb.create();
    }
}
