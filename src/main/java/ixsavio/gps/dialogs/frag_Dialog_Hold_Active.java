/*
 * Builds a four-point racetrack holding route over a fix and makes it the active guidance. `init`
 * sets a static name, point and course before showing. A course of 360 or more preselects left
 * turns, and a negative course leaves the course field empty. The course field shows and accepts a
 * magnetic value, converted to and from true through `GM.dM` at the fix, and the leg time defaults
 * to 90 or 60 seconds depending on current height. `create_Hold` places the outbound point from
 * speed and time, offsets a second point by the turn width, and stores the result in
 * `gps_Map.hp_Route` with point 3 active.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

/**
 * Активная зона ожидания над точкой: маршрут gps_Map.hp_Route из 4 ППМ (P1, точка, P2, точка),
 * как в frag_Dialog_View_Obj (HOLD). Курс - истинный курс входа, -1 - не задан, от 360 - левые развороты.
 */
public class frag_Dialog_Hold_Active extends DialogFragment {

    /**
     * Static, so these survive into `onCreateDialog`; each `init` overwrites them for all
     * instances.
     */
    static String name;
    static GeoPoint gp;
    static float course;
    EditText et_MK, et_T;
    Switch sw_Left;

    public static void init(String name, GeoPoint gp, float course) {
        frag_Dialog_Hold_Active.name = name;
        frag_Dialog_Hold_Active.gp = new GeoPoint(gp);
        frag_Dialog_Hold_Active.course = course;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_hold_pattern, new ScrollView(getActivity()), false);
        et_MK = v.findViewById(R.id.et_MK);
        et_T = v.findViewById(R.id.et_T);
        sw_Left = v.findViewById(R.id.sw_Left);
        sw_Left.setChecked(course >= 360);
        if (course >= 0)
            et_MK.setText(String.format(Locale.ROOT, "%.0f", F.to360(course - ((gps_Map) getActivity()).GM.dM(gp))));
        et_T.setText(gps_Map.cur_H > 4250 ? "90" : "60");

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.GPS_Hold_Pattern) + ": " + name)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The magnetic entry goes back to true by adding `dM`. Any parse
                            // failure, or any exception inside `create_Hold`, is caught and
                            // reported as a red toast.
                            create_Hold(F.parseDeg(et_MK.getText().toString()) + ((gps_Map) getActivity()).GM.dM(gp),
                                    Double.parseDouble(et_T.getText().toString()), sw_Left.isChecked());
                        } catch (Exception e) {
                            myToast.make_Red(getActivity(), R.string.err_Create_Hold, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null).create();
    }

    /** K - истинный курс входа на точку, t - время участка, с. */
    void create_Hold(double K, double t, boolean left) {
        gps_Map map = (gps_Map) getActivity();
        // The current route is stopped only when `dp_Route` is set.
        if (gps_Map.dp_Route != null) map.stopRoute(false);
        ROUTE hp = new ROUTE();
        hp.ppms = new ArrayList<>();
        hp.name = name;
        // Keeps the currently active route and point indices in the hold route before they are
        // overwritten below.
        hp.rou_Active = gps_Map.N_rou_Active;
        hp.ppm_Active = gps_Map.N_ppm_Active;

        PPM p1 = new PPM();
        p1.Name = "P1";
        // Ground speed under 2 m/s counts as not moving. A fixed 450 or 425, chosen by the same
        // height threshold as the leg time, is then divided by 3.6 instead. E.g. 125 m/s over 60 s
        // gives D = 7500 m.
        double V = (gps_Map.cur_W < 2) ? ((gps_Map.cur_H > 4250) ? 450d : 425d) / 3.6d : gps_Map.cur_W; // м/с
        double D = V * t;
        // точка на обратном курсе, с поправкой на схождение меридианов
        p1.GP = gp.destinationPoint(D, (float) (K + 180));
        // The bearing from the first estimate back to the fix is reflected about K. This moves P1
        // so that its track to the fix comes out at K to first order.
        p1.GP = gp.destinationPoint(D, (float) (2 * K - p1.GP.bearingTo(gp) + 180));
        p1.H = gps_Map.cur_H;
        // Bank is derived from speed; anything above 25 or below 1 degree is forced to 25.
        p1.Kren = Math.toDegrees(Math.atan(V * 9.4247779846191406 / 180.0 / F.G));
        if (p1.Kren > 25 || p1.Kren < 1) p1.Kren = 25;
        // P2 sits this far abeam P1, i.e. twice the turn radius for speed V at the chosen bank.
        double R = 2 * V * V / F.G / Math.tan(Math.toRadians(p1.Kren)); // смещение на ширину разворота
        p1.V = V * 3.6d;
        p1.Turn = 2;
        hp.ppms.add(p1);

        PPM fix = new PPM();
        fix.Name = name;
        fix.GP = new GeoPoint(gp);
        fix.H = p1.H;
        fix.V = p1.V;
        fix.Kren = p1.Kren;
        fix.Turn = 2;
        hp.ppms.add(fix);

        PPM p2 = new PPM();
        p2.Name = "P2";
        // The offset goes to the left of the inbound course for left turns and to the right
        // otherwise; only left patterns set `P2.Vet` to 1.
        p2.GP = p1.GP.destinationPoint(R, (float) (left ? K - 90 : K + 90));
        if (left) p2.Vet = 1;
        p2.H = p1.H;
        p2.V = p1.V;
        p2.Kren = p1.Kren;
        p2.Turn = 2;
        hp.ppms.add(p2);
        // The same `fix` object is added twice, so points 1 and 3 share one PPM, and editing
        // either changes both.
        hp.ppms.add(fix);

        gps_Map.hp_Route = hp;
        // -1 leaves no entry of `routes` active, so dialogs that look up the active route by
        // `N_rou_Active` find none. Guidance starts toward the fix at index 3.
        gps_Map.N_rou_Active = -1;
        gps_Map.N_ppm_Active = 3;
        hp.set_LZP(map);
        map.setTitleText();
        map.mapView.invalidate();
    }
}
