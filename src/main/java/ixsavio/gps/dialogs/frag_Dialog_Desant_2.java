/*
 * Computes where a parachute drop should start and end on the active route. It works from the
 * aircraft's altitude, the opening height, the free-fall and canopy descent rates and two wind
 * layers. onResume refills the basic fields from saved options, and the layer buttons copy
 * averaged wind into the wind fields. The positive button saves the basic fields, parses every
 * field into metric values held in instance fields, and then calls getGP_Des. getGP_Des reads
 * those fields plus shared static state of gps_Map, writes drop points, circle radius and label
 * positions back into gps_Map, and fills ils_Rez with four result lines; any parse or calculation
 * failure goes through clear_GP, which switches the mode off.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.LABEL_BP;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

public class frag_Dialog_Desant_2 extends DialogFragment implements View.OnClickListener {

    /**
     * Working inputs for getGP_Des, filled by the positive button after unit conversion: heights
     * in metres, wind directions converted to "met", wind speeds to m/s. Vy_p and Vy_s are the
     * free-fall and canopy descent rates, and getGP_Des divides by both of them.
     */
    double Hop, Ao, Vy_p, Vy_s, Vx, Vet_p, U_p, Vet_s, U_s;

    /**
     * Four formatted result lines, rebuilt by each successful getGP_Des run and emptied by
     * clear_GP; show_Rez copies the switch state at the moment of calculation.
     */
    public ArrayList<String> ils_Rez = new ArrayList<String>();
    public boolean show_Rez = false;

    /**
     * Separator placed between a label and its unit, plus the text defaults for the Vy_p and Ao
     * fields used in onResume.
     */
    final String st_SPS = ", ", st_65 = "65", st_150 = "150";

    // GUI
    Button bt_Sloy_1_Pad, bt_Sloy_2_Pad, bt_Sloy_1_Sn, bt_Sloy_2_Sn;
    EditText etH_OP, etAo, etVy_pad, etVy_sn, etVx, etVet_pad, etVet_sn, etU_pad, etU_sn;
    TextView tvH_OP, tvAo, tvVet_pad, tvU_pad, tvVet_sn, tvU_sn;
    Switch sw_ILS;

    // Объявим диалог
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater(); // get my layout inflater
        // Inflates against a new LinearLayout without attaching to it, so the root's layout
        // parameters are resolved while the dialog itself takes ownership of the view.
        View view = inflater.inflate(R.layout.dialog_calc_gps_desant_2, new LinearLayout(getActivity()), false);

        sw_ILS = (Switch) view.findViewById(R.id.sw_ILS);

        etH_OP = (EditText) view.findViewById(R.id.etGPS_DSp_HOP);
        etAo = (EditText) view.findViewById(R.id.etGPS_DSp_Ao);
        etVy_pad = (EditText) view.findViewById(R.id.etGPS_DSp_Vy_pad);
        etVy_sn = (EditText) view.findViewById(R.id.etGPS_DSp_Vy_sn);
        etVx = (EditText) view.findViewById(R.id.etGPS_DSp_Vx);
        etVet_pad = (EditText) view.findViewById(R.id.etGPS_DSp_Vet_pad);
        etVet_sn = (EditText) view.findViewById(R.id.etGPS_DSp_Vet_sn);
        etU_pad = (EditText) view.findViewById(R.id.etGPS_DSp_U_pad);
        etU_sn = (EditText) view.findViewById(R.id.etGPS_DSp_U_sn);

        tvH_OP = (TextView) view.findViewById(R.id.tv_GPS_DSp_HOP);
        // Each label gets the user's current unit appended, because what is typed is read in that
        // unit and converted to metric when the positive button is pressed.
        tvH_OP.setText(this.getString(R.string.st_tv_Des_HOP).concat(st_SPS).concat(F.getH(getActivity())));
        tvAo = (TextView) view.findViewById(R.id.tv_GPS_DSp_Ao);
        tvAo.setText(this.getString(R.string.st_tv_Des_Ao).concat(st_SPS).concat(F.getH(getActivity())));
        tvVet_pad = (TextView) view.findViewById(R.id.tv_GPS_DSp_Vet_pad);
        tvVet_pad.setText(this.getString(R.string.st_tv_Des_Vet_pad).concat(st_SPS).concat(F.getVeter(getActivity())));
        tvU_pad = (TextView) view.findViewById(R.id.tv_GPS_DSp_U_pad);
        tvU_pad.setText(this.getString(R.string.st_tv_Des_U_pad).concat(st_SPS).concat(F.getU(getActivity())));
        tvVet_sn = (TextView) view.findViewById(R.id.tv_GPS_DSp_Vet_sn);
        tvVet_sn.setText(this.getString(R.string.st_tv_Des_Vet_sn).concat(st_SPS).concat(F.getVeter(getActivity())));
        tvU_sn = (TextView) view.findViewById(R.id.tv_GPS_DSp_U_sn);
        tvU_sn.setText(this.getString(R.string.st_tv_Des_U_sn).concat(st_SPS).concat(F.getU(getActivity())));

        bt_Sloy_1_Pad = (Button) view.findViewById(R.id.btGPS_Sloy_1_Pad);
        bt_Sloy_1_Pad.setOnClickListener(this);
        bt_Sloy_2_Pad = (Button) view.findViewById(R.id.btGPS_Sloy_2_Pad);
        bt_Sloy_2_Pad.setOnClickListener(this);
        bt_Sloy_1_Sn = (Button) view.findViewById(R.id.btGPS_Sloy_1_Sn);
        bt_Sloy_1_Sn.setOnClickListener(this);
        bt_Sloy_2_Sn = (Button) view.findViewById(R.id.btGPS_Sloy_2_Sn);
        bt_Sloy_2_Sn.setOnClickListener(this);

        // Not cancelable, so the dialog closes only through one of its three buttons.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Spec_ParS).setView(view)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the five basic fields and the switch are persisted; the four wind
                        // fields are read below but never stored.
                        IxsaVio.Options.edit().putString("GPS_DesSp_HOP", etH_OP.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_DesSp_Ao", etAo.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_DesSp_Vy_P", etVy_pad.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_DesSp_Vy_S", etVy_sn.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_DesSp_Vx", etVx.getText().toString()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Des_1_ILS", sw_ILS.isChecked()).apply();

                        // When N_ppm_Target is 0, nothing is computed and the mode flags stay as
                        // they were, since getGP_Des needs the route point before the target.
                        if (gps_Map.N_ppm_Target > 0) {
                            // Drop mode 2 excludes the other map modes, so they are switched off
                            // before it is turned on.
                            gps_Map.bo_desant_1 = false;
                            gps_Map.bo_bomba = false;
                            gps_Map.bo_tar_point = false;
                            gps_Map.bo_desant_2 = true;

                            // Empty fields fall back to defaults (Ao 150 m, Vy_p 65, Vy_s 6);
                            // non-numeric text switches the mode off and clears the result,
                            // the same way a failure inside getGP_Des does.
                            try {
                            if (etH_OP.getText().toString().length() < 1) Hop = 0;
                            else Hop = F.toH(Double.parseDouble(etH_OP.getText().toString()), F.getH(getActivity()), "m");
                            if (etAo.getText().toString().length() < 1) Ao = 150;
                            else Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(getActivity()), "m");
                            if (etVy_pad.getText().toString().length() < 1) Vy_p = 65;
                            else Vy_p = Double.parseDouble(etVy_pad.getText().toString());
                            if (etVy_sn.getText().toString().length() < 1) Vy_s = 6;
                            else Vy_s = Double.parseDouble(etVy_sn.getText().toString());
                            if (etVx.getText().toString().length() < 1) Vx = 0;
                            else Vx = Double.parseDouble(etVx.getText().toString());


                            // Wind direction is converted from the user's unit to "met", and
                            // getGP_Des passes it directly as the bearing of a destinationPoint
                            // shift.
                            if (etVet_pad.getText().toString().length() < 1) Vet_p = 0;
                            else Vet_p = F.toVeter(Double.parseDouble(etVet_pad.getText().toString()), F.getVeter(getActivity()), "met");
                            if (etU_pad.getText().toString().length() < 1) U_p = 0;
                            else U_p = F.toU(Double.parseDouble(etU_pad.getText().toString()), F.getU(getActivity()), "m/s");


                            if (etVet_sn.getText().toString().length() < 1) Vet_s = 0;
                            else Vet_s = F.toVeter((Double.parseDouble(etVet_sn.getText().toString())), F.getVeter(getActivity()), "met");
                            if (etU_sn.getText().toString().length() < 1) U_s = 0;
                            else U_s = F.toU(Double.parseDouble(etU_sn.getText().toString()), F.getU(getActivity()), "m/s");

                            show_Rez = sw_ILS.isChecked();
                            // Must follow all the assignments above, because getGP_Des reads the
                            // instance fields rather than the text boxes.
                            getGP_Des(getActivity());
                            } catch (NumberFormatException e) {
                                clear_GP();
                            }
                        }

                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling clears both drop points and the circle radius and rebuilds the
                        // labels before the map is invalidated.
                        gps_Map.bo_desant_2 = false;
                        gps_Map.GP_TNV = null;
                        gps_Map.GP_NBP = null;
                        gps_Map.radius_KBK = 0;
                        overlayRoute.addLBP();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These defaults match the fallbacks the positive button uses for empty fields; the wind
        // fields are not touched here.
        etH_OP.setText(IxsaVio.Options.getString("GPS_DesSp_HOP", "0"));
        etAo.setText(IxsaVio.Options.getString("GPS_DesSp_Ao", st_150));
        etVy_pad.setText(IxsaVio.Options.getString("GPS_DesSp_Vy_P", st_65));
        etVy_sn.setText(IxsaVio.Options.getString("GPS_DesSp_Vy_S", "6"));
        etVx.setText(IxsaVio.Options.getString("GPS_DesSp_Vx", "0"));

        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Des_1_ILS", false));
    }

    @Override
    public void onClick(View v) {
        // Each layer button copies an averaged wind from the map activity into either the
        // free-fall (Pad) or the canopy (Sn) pair of fields. The direction is converted from "nav"
        // and the speed from km/h into the user's units, and both are rounded to whole numbers;
        // layer 1 buttons read sr_Vet_1 and sr_U_1, layer 2 buttons read sr_Vet_2 and sr_U_2.
        switch (v.getId()) {
            case R.id.btGPS_Sloy_1_Pad:
                etVet_pad.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
                etU_pad.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
                break;
            case R.id.btGPS_Sloy_1_Sn:
                etVet_sn.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
                etU_sn.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
                break;
            case R.id.btGPS_Sloy_2_Pad:
                etVet_pad.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
                etU_pad.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
                break;
            case R.id.btGPS_Sloy_2_Sn:
                etVet_sn.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
                etU_sn.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
                break;
        }
    }


    /**
     * Relies on the fields set by the positive button; any exception, including an out-of-range
     * route index, ends in clear_GP, which leaves drop mode off.
     */
    public void getGP_Des(Context context) {
        try {
            double H, dt, dlina_Pass, Z, X, Hproba, rasst_v_obl, minut_v_obl, DOST, rasst, pelg;
            PPM ppm, ppm_;

            // The altitude source is chosen by type_H: values below 2 use cur_H, any other value
            // uses cur_H_bar, and dH is added to either.
            H = (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH;
            // Hproba is the height fallen before opening. Example: H 1000 m and Hop 400 m give 600
            // m; at Vy_p 65 that is dt ≈ 9.23 s, and with U_p 10 m/s the free-fall drift is about
            // 92.3 m.
            Hproba = H - Hop;
            // рассчитаем дельту по времени
            dt = Hproba / Vy_p;
            // рассчитаем длину пути
            dlina_Pass = U_p * dt; // метры

            // снос на участке снижения под куполом
            rasst_v_obl = U_s * Hop;
            // Drift under canopy is U_s times the canopy time Hop / Vy_s. Example: U_s 5, Hop 400
            // and Vy_s 6 give 2000 / 6 ≈ 333.3; the value is used as a distance in metres.
            minut_v_obl = rasst_v_obl / Vy_s;
            // радиус круга по горизонтальной скорости купола
            if (Vx > 0) gps_Map.radius_KBK = (int) Math.round((Hop / Vy_s) * Vx);

            // ppm is the point before the target and ppm_ is the target itself; an index past the
            // end of the list throws and is caught below.
            ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
            ppm_ = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);

            // pelg points from the target back toward the previous point, so any offset along it
            // moves against the direction of travel.
            pelg = ppm_.GP.bearingTo(ppm.GP);
            // NBP starts from dop_GP instead of the previous point when dop_GP exists and either
            // Turn is 2 or the aircraft is moving with Turn 0; pelg is then re-aimed at dop_GP. In
            // every branch the point is pushed Ao metres along pelg.
            if ((gps_Map.cur_V_route > 0 && ppm.Turn == 0) || ppm.Turn == 2) {
                if (ppm.dop_GP != null) {
                    pelg = ppm_.GP.bearingTo(ppm.dop_GP);
                    gps_Map.GP_NBP = ppm.dop_GP.destinationPoint(Ao, (float) (pelg));
                } else gps_Map.GP_NBP = ppm.GP.destinationPoint(Ao, (float) (pelg));
            } else gps_Map.GP_NBP = ppm.GP.destinationPoint(Ao, (float) (pelg));
            // The point is moved along the direction Vet_p by the free-fall drift, then along
            // Vet_s by the canopy drift.
            gps_Map.GP_NBP = gps_Map.GP_NBP.destinationPoint(dlina_Pass, (float) (Vet_p));			// Корректируем с учетом ветра
            gps_Map.GP_NBP = gps_Map.GP_NBP.destinationPoint(minut_v_obl, (float) (Vet_s));            // Корректируем с учетом ветра_сна рассчитанный в пассивном масиве

            // TNV starts from the target point in each branch, Ao metres back along pelg, and then
            // receives the same two wind shifts as NBP.
            if (gps_Map.cur_V_route > 0) {
                if (ppm.dop_GP != null) gps_Map.GP_TNV = ppm_.GP.destinationPoint(Ao, (float) (pelg));
                else gps_Map.GP_TNV = ppm_.GP.destinationPoint(Ao, (float) (pelg));
            } else gps_Map.GP_TNV = ppm_.GP.destinationPoint(Ao, (float) (pelg));
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(dlina_Pass, (float) (Vet_p));                // Корректируем с учетом ветра
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(minut_v_obl, (float) (Vet_s));            // Корректируем с учетом ветра_сна рассчитанный в пассивном масиве

            // Five labels are handled. Shown ones are placed D metres from TNV along pelg, and
            // hidden ones have their point set to null. Remaining distance is reduced by D;
            // remaining time is reduced by D / cur_W / 3600, but only when cur_W exceeds 2.
            for (int i = 0; i < 5; i++) {
                if (gps_Map.labels_BP[i].show) {
                    gps_Map.labels_BP[i].GP = gps_Map.GP_TNV.destinationPoint(gps_Map.labels_BP[i].D, (float) (pelg));
                    if (ppm_.d_ost > 0) gps_Map.labels_BP[i].d_ost = ppm_.d_ost - gps_Map.labels_BP[i].D;

                    if (ppm_.t_ost > 0 && gps_Map.cur_W > 2) gps_Map.labels_BP[i].t_ost = ppm_.t_ost - (double) gps_Map.labels_BP[i].D / gps_Map.cur_W / 3600;
                    else ppm_.t_ost = 0;
                } else gps_Map.labels_BP[i].GP = null;
            }

            // смещение точки начала выброски относительно ППМ: боковое и продольное
            Z = Math.toRadians(ppm_.GP.bearingTo(gps_Map.GP_TNV) - pelg + 180);
            // Z is the angle of TNV seen from the target, measured against the leg direction pelg
            // + 180.
            rasst = ppm_.GP.distanceTo(gps_Map.GP_TNV);
            // DOST is the lateral and X the longitudinal offset of TNV from the target. Example:
            // TNV lying exactly along pelg gives Z = 180°, so DOST = 0 and X = -rasst, which
            // selects the NL text below.
            DOST = Math.sin(Z) * rasst;
            X = rasst * Math.cos(Z);

            ils_Rez.clear();
            // Bearing from the target to TNV, padded to three digits; Locale.ROOT keeps the
            // decimal separator independent of the device locale.
            ils_Rez.add(String.format(Locale.ROOT, "-10A=\u2297%03.0f\u00b0", ppm_.GP.bearingTo(gps_Map.GP_TNV)));
            // Distances are converted from metres to the user's unit. For the lateral and
            // longitudinal values, the sign picks the label text and only the magnitude is
            // printed.
            ils_Rez.add(String.format(Locale.ROOT, "-10D=\u2297%.3f", F.toS(rasst, "m", F.getS(context))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (DOST < 0 ? context.getString(R.string.GPS_st_L) : context.getString(R.string.GPS_st_R)) + "=\u2297%.3f", F.toS(Math.abs(DOST), "m", F.getS(context))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (X < 0 ? context.getString(R.string.GPS_st_NL) : context.getString(R.string.GPS_st_PL)) + "=\u2297%.3f", F.toS(Math.abs(X), "m", F.getS(context))));

            // The label overlay is rebuilt after the points change.
            overlayRoute.addLBP();
        } catch (Exception e) {
            clear_GP();
        }
    }

    /**
     * Resets the shared drop state after a failure: both points set to null, mode off, result
     * lines emptied, labels rebuilt. Unlike the Disable button, it leaves radius_KBK unchanged.
     */
    private void clear_GP() {
        gps_Map.GP_TNV = null;
        gps_Map.GP_NBP = null;
        gps_Map.bo_desant_2 = false;
        ils_Rez.clear();
        overlayRoute.addLBP();
    }
}
