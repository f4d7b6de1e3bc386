/*
 * Asks for an azimuth and a distance and builds a two-point route anchored on the map's end
 * waypoint gps_Map.ppm_end, either leading away from it or arriving into it. onCreateDialog fills
 * the inputs from saved options and wires buttons that clear fields, toggle the soft keyboard or
 * copy the current course or bearing into the azimuth field. Both OK buttons call complete_MKzad,
 * which converts the entries to metres and true degrees, places the new point, installs the route
 * in gps_Map.routes or as gps_Map.dp_Route according to frag_Dialog_View_Obj.type, and refreshes
 * the map. The host activity must be a gps_Map, because several paths cast it.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

public class frag_Dialog_Fly_MK_zad extends DialogFragment {

    RadioButton rb_IK, rb_MK, rb_Na, rb_Ot, rb_Add, rb_Ins;
    TextView tv_D;
    EditText et_Az, et_D;
    Switch sw_dA;
    /**
     * Fetched lazily the first time the keyboard has to be toggled, then reused by every later
     * toggle.
     */
    InputMethodManager imm = null;
    /**
     * Tracks whether the soft keyboard is believed to be showing. toggleSoftInput flips the
     * keyboard's state, so the close paths toggle only while this is true; otherwise they would
     * open the keyboard instead of hiding it.
     */
    boolean key_show = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway ScrollView only supplies layout parameters; passing false keeps the
        // inflated view unattached, so setView can add it to the dialog.
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_fly_mk_zad, new ScrollView(getActivity()), false);

        rb_IK = (RadioButton) view.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) view.findViewById(R.id.rb_MK);

        // An option value of 1 selects magnetic course; any other value, including the default 0,
        // selects true course.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1)
            rb_MK.setChecked(true);
        else
            rb_IK.setChecked(true);

        rb_Na = (RadioButton) view.findViewById(R.id.rb_Na);
        rb_Na.setChecked(true);

        rb_Ot = (RadioButton) view.findViewById(R.id.rb_Ot);
        rb_Add = (RadioButton) view.findViewById(R.id.rb_Add);
        rb_Ins = (RadioButton) view.findViewById(R.id.rb_Ins);
        if (IxsaVio.Options.getBoolean("rb_MKzad_Create_Route", true))
            rb_Add.setChecked(true);
        else
            rb_Ins.setChecked(true);

        tv_D = (TextView) view.findViewById(R.id.tv_Otn_D);
        tv_D.setText(getString(R.string.fly_D_Route).concat(", ").concat(F.getS(getActivity())));

        et_Az = (EditText) view.findViewById(R.id.et_Otn_Az);

        et_D = (EditText) view.findViewById(R.id.et_Otn_D);
        // The distance is stored in metres and shown in the user's unit with no decimals, so the
        // default 30000 m appears as 30 when that unit is kilometres.
        et_D.setText(String.format(Locale.ROOT, "%.0f", F.toS(IxsaVio.Options.getInt("MKzad_D", 30000), "m", F.getS(getActivity()))));

        sw_dA = (Switch) view.findViewById(R.id.sw_dA);
        sw_dA.setChecked(IxsaVio.Options.getBoolean("MKzad_dA", false));

        // Buttons
        Button btn;

        btn = (Button) view.findViewById(R.id.bt_Clear_Az);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                et_Az.setText("");
            }
        });

        btn = (Button) view.findViewById(R.id.bt_Clear_D);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                et_D.setText("");
            }
        });

        btn = (Button) view.findViewById(R.id.bt_Ok);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ensures the keyboard is hidden before the dialog closes, using the same flag
                // that bt_Key flips.
                if (imm == null)
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && key_show)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                complete_MKzad();
                getDialog().cancel();
            }
        });

        btn = (Button) view.findViewById(R.id.bt_Key);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (imm == null)
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // Flipped even when no InputMethodManager was obtained, so the flag and the real
                // keyboard can disagree in that case.
                key_show = !key_show;
            }
        });

        btn = (Button) view.findViewById(R.id.bt_Curr_K);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                double MagneticDeclination = 0;
                // In magnetic mode the declination at the end waypoint is subtracted, turning the
                // true value into a magnetic one; for example, a current course of 10 with
                // declination 12 gives 358.0 after wrapping to 0–360.
                if (rb_MK.isChecked()) {
                    gps_Map h_this = ((gps_Map) getActivity());
                    MagneticDeclination = h_this.GM.dM(gps_Map.ppm_end.GP);
                }
                et_Az.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_K - MagneticDeclination)));
            }
        });

        btn = (Button) view.findViewById(R.id.bt_Curr_P);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                double MagneticDeclination = 0;
                if (rb_MK.isChecked()) {
                    gps_Map h_this = ((gps_Map) getActivity());
                    MagneticDeclination = h_this.GM.dM(gps_Map.ppm_end.GP);
                }
                // Uses the bearing from the current position to the end waypoint rather than the
                // current course, so the field holds the direct track to the target.
                et_Az.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - MagneticDeclination)));
            }
        });

        // Focusing the azimuth field and forcing the keyboard open makes the dialog ready for
        // typing; key_show records the result so the closing toggles stay in step.
        if (et_Az.requestFocus()) {
            if (imm == null)
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            key_show = true;
        } else
            key_show = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getStringArray(R.array.list_Actions_WP)[2].concat(": ").concat(gps_Map.ppm_end.Name))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        complete_MKzad();
                        if (imm != null && key_show)
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        dialog.cancel();
                    }
                })

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling still saves the Add/Insert choice: Add removes the key so the
                        // default of true applies next time, while Insert stores false.
                        if (rb_Add.isChecked())
                            IxsaVio.Options.edit().remove("rb_MKzad_Create_Route").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("rb_MKzad_Create_Route", false).apply();
                        if (imm != null && key_show)
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    void complete_MKzad() {
        if (rb_Add.isChecked())
            IxsaVio.Options.edit().remove("rb_MKzad_Create_Route").apply();
        else
            IxsaVio.Options.edit().putBoolean("rb_MKzad_Create_Route", false).apply();

        // When editing through the route dialog with no stored route index but with a draft route
        // present, the anchor becomes the draft's last point, and the draft's origin route and
        // point indices are taken as the context for the branches below.
        if (frag_Dialog_View_Obj.type == 3 && frag_Dialog_View_Obj.dbs < 0 && gps_Map.dp_Route != null) {
            gps_Map.ppm_end = gps_Map.dp_Route.ppms.get(gps_Map.dp_Route.ppms.size() - 1);
            frag_Dialog_View_Obj.dbs = gps_Map.dp_Route.rou_Active;
            frag_Dialog_View_Obj.id_obj = gps_Map.dp_Route.ppm_Active;
        }

        int ot;
        // The distance is typed in the user's unit and stored in metres; an empty field or text
        // that is not a number means 30000 m.
        try {
            ot = et_D.getText().length() < 1 ? 30000 :
                    (int) Math.round(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"));
        } catch (NumberFormatException e) {
            ot = 30000;
        }
        double MagneticDeclination = 0;
        if (rb_MK.isChecked()) {
            gps_Map h_this = ((gps_Map) getActivity());
            MagneticDeclination = h_this.GM.dM(gps_Map.ppm_end.GP);
        }
        // An empty azimuth field falls back to the bearing from the current position to the end
        // waypoint, shifted into magnetic when that mode is chosen.
        double azimut = et_Az.getText().length() < 1 ? F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - MagneticDeclination) :
                (F.parseDeg(et_Az.getText().toString()));

        PPM ppm = new PPM();
        ROUTE route = new ROUTE();
        route.ppms = new ArrayList<>();

        // In the "from" mode the end waypoint is the start of the leg and the new point lies ahead
        // of it; otherwise the new point is a start placed behind the end waypoint.
        if (rb_Ot.isChecked()) {
            // Adding the declination turns an azimuth entered as magnetic back into a true bearing
            // before the point is projected.
            ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ot, (float) (azimut + MagneticDeclination));
            ppm.Name = getString(R.string.GPS_PPM_Type);

            // лоцманим новый маршрут
            route.ppms.add(gps_Map.ppm_end);
            route.ppms.add(ppm);
        } else {
            // With the switch on, the start point is simply projected along the reciprocal
            // azimuth.
            if (sw_dA.isChecked())
                ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ot, (float) (azimut + MagneticDeclination + 180));
            else {
                double azimutTrue = azimut + MagneticDeclination;
                ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ot, (float) (azimutTrue + 180));
                // shift the start point so that the track from it into the target keeps the given azimuth
                double correction = azimutTrue - ppm.GP.bearingTo(gps_Map.ppm_end.GP);
                // Example: with a true azimuth of 90, the first guess lies on bearing 270; if the
                // bearing from that guess back to the target comes out as 88, the correction is 2
                // and the start is re-projected on bearing 272.
                ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ot, (float) (azimutTrue + correction + 180));
            }
            ppm.Name = getString(R.string.GPS_WP_Beg);

            // лоцманим новый маршрут
            route.ppms.add(ppm);
            route.ppms.add(gps_Map.ppm_end);
        }
        // Index 1 is the second point of the two-point route, which is the new point in the "from"
        // mode and the end waypoint otherwise.
        gps_Map.N_ppm_Active = 1;
        route.set_LZP(getActivity());

        // For types below 3 any running route is stopped, and the new route is put first in the
        // list and made active.
        if (frag_Dialog_View_Obj.type < 3) {
            ((gps_Map) getActivity()).stopRoute(true);

            gps_Map.routes.add(0, route);
            gps_Map.N_rou_Active = 0;

        } else if (frag_Dialog_View_Obj.type == 3 && gps_Map.routes.get(frag_Dialog_View_Obj.dbs).ppms.size() < 3
                && frag_Dialog_View_Obj.id_obj == gps_Map.routes.get(frag_Dialog_View_Obj.dbs).ppms.size() - 1) {

            gps_Map.routes.set(frag_Dialog_View_Obj.dbs, route);
            gps_Map.N_rou_Active = frag_Dialog_View_Obj.dbs;

        } else {
            // In every other case the route becomes the draft dp_Route and keeps the name and the
            // route and point indices of its origin; N_rou_Active of -1 leaves no listed route
            // active.
            if (frag_Dialog_View_Obj.type == 5)
                route.name = gps_Map.ils_Route.name;
            else
                route.name = gps_Map.routes.get(frag_Dialog_View_Obj.dbs).name;
            route.rou_Active = frag_Dialog_View_Obj.dbs;
            route.ppm_Active = frag_Dialog_View_Obj.id_obj;

            gps_Map.dp_Route = route;
            gps_Map.N_rou_Active = -1;
        }

        // The route overlay's cached values are reset before the near target, title and reference
        // point are recomputed, and the map is then redrawn.
        overlayRoute.D_last = 0;
        ((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
        ((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);

        ((gps_Map) getActivity()).set_Near_Target();

        ((gps_Map) getActivity()).setTitleText();

        overlayRoute.GPs_LFP.clear();
        ((gps_Map) getActivity()).set_GP_opor();

        ((gps_Map) getActivity()).mapView.invalidate();

        IxsaVio.Options.edit().putBoolean("MKzad_dA", sw_dA.isChecked()).apply();
        // Stores the parsed distance in metres, so the 30000 m fallback for an empty or invalid
        // entry is saved as the next default.
        IxsaVio.Options.edit().putInt("MKzad_D", ot).apply();
    }
}
