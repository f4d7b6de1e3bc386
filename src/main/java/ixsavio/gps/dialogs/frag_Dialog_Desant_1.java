/*
 * Dialog for the bo_desant_1 map mode. It loads saved inputs into its fields, parses and converts
 * them when the positive button is pressed, saves them back, and then calls getGP_Des. getGP_Des
 * computes GP_TNV and GP_NBP, positions label points and the radius on the shared static gps_Map
 * state, and builds the ils_Rez text lines. The neutral button switches the mode off, and every
 * result is cleared whenever parsing or the calculation fails. The hosting activity must be a
 * gps_Map, because the handlers cast getActivity() to it.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

/**
 * The fields below are filled from onCreateDialog and onResume, and getGP_Des reads them later, so
 * the dialog must be created and resumed before the positive button can run the calculation.
 */
public class frag_Dialog_Desant_1 extends DialogFragment {

    /**
     * Working values for the calculation. After parsing, Vet is in the "met" form, U is in m/s,
     * and Ao and Hc are in metres. Hc of 9999 marks the synchronized-height choice, and ZPU holds
     * the bearing from the target route point back toward the previous one.
     */
    double Vy, Vx, t_stab, t_zap, Vet, U, Ao, ZPU, Hc;
    EditText etDes_Vet, etDes_U, etDes_dH, etDes_Ao, etDes_t_stab, etDes_t_zap, etDes_Vy, etDes_Vx, et_H;
    CheckBox cb_Auto_Ao, cb_Auto_dH;
    RadioButton rb_H_sync, rb_H_gps;
    LinearLayout ll_H;
    Switch sw_ILS;
    TextView tv_Des_Vet, tv_Des_U, tv_Des_dH, tv_Des_Ao, tv_H;
    Button bt_Sloy_1, bt_Sloy_2;
    /**
     * Rebuilt from empty on every getGP_Des run; show_Rez copies the switch state when the
     * positive button applies the mode.
     */
    public ArrayList<String> ils_Rez = new ArrayList<>();
    public boolean show_Rez = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway LinearLayout only supplies layout parameters; attachToRoot is false, so
        // the view is handed to the AlertDialog unattached.
        final View inflater = getActivity().getLayoutInflater().inflate(R.layout.dialog_calc_gps_desant, new LinearLayout(getActivity()), false);
        ll_H = inflater.findViewById(R.id.ll_H);
        rb_H_sync = inflater.findViewById(R.id.rb_H_ist);
        // The two radio buttons only toggle the visibility of the manual height row; the chosen
        // source is read from rb_H_sync at apply time.
        rb_H_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.GONE);
            }
        });
        rb_H_gps = inflater.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.VISIBLE);
            }
        });
        cb_Auto_Ao = inflater.findViewById(R.id.cb_GPS_Auto_Ao);
        cb_Auto_dH = inflater.findViewById(R.id.cb_GPS_Auto_dH);
        sw_ILS = inflater.findViewById(R.id.sw_ILS);

        tv_Des_Vet = inflater.findViewById(R.id.tv_GPS_Des_Vet);
        tv_Des_U = inflater.findViewById(R.id.tv_GPS_Des_U);
        tv_Des_dH = inflater.findViewById(R.id.tv_GPS_Des_dH);
        tv_Des_Ao = inflater.findViewById(R.id.tv_GPS_Des_Ao);
        tv_H = inflater.findViewById(R.id.tv_H);

        // Each caption gets the user's current unit appended; the Ao caption also uses the height
        // unit from F.getH.
        tv_Des_Vet.setText(getString(R.string.st_tv_Des_Vet).concat(", ").concat(F.getVeter(getActivity())));
        tv_Des_U.setText(getString(R.string.st_tv_Des_U).concat(", ").concat(F.getU(getActivity())));
        tv_Des_dH.setText(getString(R.string.st_tv_Des_HPad).concat(", ").concat(F.getH(getActivity())));
        tv_Des_Ao.setText(getString(R.string.st_tv_Des_Ao).concat(", ").concat(F.getH(getActivity())));
        tv_H.setText(getString(R.string.bomba_Hc).concat(", ").concat(F.getH(getActivity())));

        etDes_Vet = inflater.findViewById(R.id.etGPS_Des_Vet);
        etDes_U = inflater.findViewById(R.id.etGPS_Des_U);
        etDes_dH = inflater.findViewById(R.id.etGPS_Des_dH);
        etDes_Ao = inflater.findViewById(R.id.etGPS_Des_Ao);
        etDes_t_stab = inflater.findViewById(R.id.etGPS_Des_t_stab);
        etDes_t_zap = inflater.findViewById(R.id.etGPS_Des_t_zap);
        etDes_Vy = inflater.findViewById(R.id.etGPS_Des_Vy);
        etDes_Vx = inflater.findViewById(R.id.etGPS_Des_Vx);
        et_H = inflater.findViewById(R.id.et_H);
        bt_Sloy_1=inflater.findViewById(R.id.btGPS_Des_Sloy_1);
        bt_Sloy_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Copies layer 1's averaged wind from the host activity's f_d_Awerage_Wind, converted
            // from "nav" and "km/h" to the user's units and rounded to whole numbers.
            etDes_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity())))));
            etDes_U.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_1, "km/h", F.getU(getActivity())))));
                               }
        });
        bt_Sloy_2=inflater.findViewById(R.id.btGPS_Des_Sloy_2);
        bt_Sloy_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Same as the layer 1 button, but uses the sr_Vet_2 and sr_U_2 values.
            etDes_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
            etDes_U.setText(String.valueOf(Math.round(F.toU(((gps_Map) getActivity()).f_d_Awerage_Wind.sr_U_2, "km/h", F.getU(getActivity())))));
            }
        });


        // The dialog is not cancelable, so it closes only through its three buttons.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.GPS_Calc_Des_1)
                .setView(inflater)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty fields are filled with defaults before parsing, so parseDouble
                        // sees text. A non-numeric entry in the speed, time, wind or Ao fields
                        // ends the handler without applying anything.
                        if (etDes_Vet.getText().length() < 1)
                            etDes_Vet.setText("0");
                        if (etDes_U.getText().length() < 1)
                            etDes_U.setText("0");
                        if (etDes_Vy.getText().length() < 1)
                            etDes_Vy.setText("5");
                        if (etDes_Vx.getText().length() < 1)
                            etDes_Vx.setText("0");
                        if (etDes_t_stab.getText().length() < 1)
                            etDes_t_stab.setText("3");
                        if (etDes_t_zap.getText().length() < 1)
                            etDes_t_zap.setText("0.7");

                        try {
                            // Vy, Vx, t_stab and t_zap are used as typed, while wind and Ao are
                            // converted from the user's units to the forms getGP_Des expects.
                            Vy = Double.parseDouble(etDes_Vy.getText().toString());
                            Vx = Double.parseDouble(etDes_Vx.getText().toString());
                            t_stab = Double.parseDouble(etDes_t_stab.getText().toString());
                            t_zap = Double.parseDouble(etDes_t_zap.getText().toString());
                            Vet = F.toVeter(Double.parseDouble(etDes_Vet.getText().toString()), F.getVeter(getActivity()), "met");
                            U = F.toU(Double.parseDouble(etDes_U.getText().toString()), F.getU(getActivity()), "m/s");
                            // An empty Ao becomes 0; if automatic Ao is checked, getGP_Des
                            // overwrites it anyway.
                            if (etDes_Ao.getText().length() > 0)
                                Ao = F.toH(Double.parseDouble(etDes_Ao.getText().toString()), F.getH(getActivity()), "m");
                            else
                                Ao = 0;
                        } catch (NumberFormatException e) {
                            return;
                        }

                        // Saving runs only after a successful parse and stores the text as shown,
                        // including any defaults filled in above. dH and Hc are saved without
                        // being validated here.
                        IxsaVio.Options.edit().putString("GPS_Des_Veter", etDes_Vet.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_U", etDes_U.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_dH", etDes_dH.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Ao", etDes_Ao.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_t_s", etDes_t_stab.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_t_z", etDes_t_zap.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Vy", etDes_Vy.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Vx", etDes_Vx.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Des_Hc", et_H.getText().toString()).apply();

                        IxsaVio.Options.edit().putBoolean("GPS_Auto_Ao", cb_Auto_Ao.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Auto_dH", cb_Auto_dH.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Des_1_ILS", sw_ILS.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("GPS_Des_H_sync", rb_H_sync.isChecked()).apply();

                        // A target index of at least 1 is required because getGP_Des reads the
                        // route points at N_ppm_Target - 1 and N_ppm_Target.
                        if (gps_Map.N_ppm_Target > 0) {
                            // These mode flags are exclusive: enabling this mode switches off the
                            // other three.
                            gps_Map.bo_desant_2 = false;
                            gps_Map.bo_bomba = false;
                            gps_Map.bo_tar_point = false;
                            gps_Map.bo_desant_1 = true;
                            show_Rez = sw_ILS.isChecked();
                            // A non-numeric height switches the mode off and clears the result,
                            // the same way a failure inside getGP_Des does.
                            try {
                            if (rb_H_sync.isChecked()) {
                                // Any value of 9000 or more makes getGP_Des take the height from
                                // the current altitude plus dH instead of subtracting Hc.
                                Hc = 9999;
                            } else {
                                if (et_H.getText().toString().trim().isEmpty()) {
                                    // An empty height counts as 0, so the full current height
                                    // cur_H is used.
                                    Hc = 0;
                                } else
                                    Hc = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m");
                            }
                            getGP_Des(getActivity());
                            } catch (NumberFormatException e) {
                                clear_GP();
                            }
                        }
                        ((gps_Map) getActivity()).mapView.invalidate();
                        // The map is redrawn even when no target is set, and the dialog is closed
                        // afterwards.
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling clears both computed points and the radius, then rebuilds the
                        // label overlay so nothing stale is drawn.
                        gps_Map.bo_desant_1 = false;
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
                .setCancelable(false)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes and reloads the saved strings into the fields. The
        // fallbacks for Vy, t_stab and t_zap match the defaults the positive button fills in.
        etDes_Vet.setText(IxsaVio.Options.getString("GPS_Des_Veter", "0"));
        etDes_U.setText(IxsaVio.Options.getString("GPS_Des_U", "0"));
        etDes_dH.setText(IxsaVio.Options.getString("GPS_Des_dH", ""));
        etDes_Ao.setText(IxsaVio.Options.getString("GPS_Des_Ao", ""));
        etDes_t_stab.setText(IxsaVio.Options.getString("GPS_Des_t_s", "3"));
        etDes_t_zap.setText(IxsaVio.Options.getString("GPS_Des_t_z", "0.7"));
        etDes_Vy.setText(IxsaVio.Options.getString("GPS_Des_Vy", "5"));
        etDes_Vx.setText(IxsaVio.Options.getString("GPS_Des_Vx", "0"));
        et_H.setText(IxsaVio.Options.getString("GPS_Des_Hc", "0"));
        cb_Auto_Ao.setChecked(IxsaVio.Options.getBoolean("GPS_Auto_Ao", true));
        cb_Auto_dH.setChecked(IxsaVio.Options.getBoolean("GPS_Auto_dH", true));
        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Des_1_ILS", false));
        rb_H_sync.setChecked(IxsaVio.Options.getBoolean("GPS_Des_H_sync", true));
        // The row is only hidden here; the radio listeners handle later changes.
        if (rb_H_sync.isChecked())
            ll_H.setVisibility(View.GONE);
    }

    /**
     * Computes the result in one pass. It reduces the chosen height by fixed margins and dH, then
     * turns the remaining height into drift time via Vy. From the target point it offsets GP_TNV
     * by wind drift, Ao along ZPU and the stabilization path against the wind. It then places
     * GP_NBP and the labels and formats the position relative to the leg. Any exception, such as a
     * bad dH or a route index out of range, ends in clear_GP.
     */
    public void getGP_Des(Context context) {
        double dist_TNV, dist_NP, dist_Wind;

        try {
            ils_Rez.clear();
            if (cb_Auto_Ao.isChecked()) {
                // Auto Ao from the current speed. For example, with cur_W = 50 and t_stab = 3: 420
                // - 180 = 240, and 240*240/848 ≈ 67.9. Then sqrt(486) ≈ 22.0, so (208 - 67.9 +
                // 22.0) * 0.7 ≈ 113.5, and adding 50 * 0.7 = 35 gives Ao ≈ 148.5.
                Ao = 420 - gps_Map.cur_W * 3.6;
                Ao = (208 - Ao * Ao / 848 + Math.sqrt(gps_Map.cur_W * 9.72)) * (0.25 + 0.15 * t_stab) + gps_Map.cur_W * t_zap;
            }
            // определяем учитываемую высоту
            if (Hc < 9000)
                dist_NP = gps_Map.cur_H - Hc;
            else {
                // type_H below 2 uses cur_H; any other value uses the barometric cur_H_bar. Both
                // get dH added.
                if (gps_Map.type_H < 2)
                    dist_NP = gps_Map.cur_H + gps_Map.dH;
                else
                    dist_NP = gps_Map.cur_H_bar + gps_Map.dH;
            }
            // The first result line shows the height before the margin and dH are subtracted,
            // converted to the user's height unit.
            ils_Rez.add(String.format(Locale.ROOT, "-10(H)=\u2297%.0f", F.toH(dist_NP, "m", F.getH(context))));

            // считаем высоту отрыва
            dist_NP = dist_NP - 50;
            // Auto dH subtracts 35 m per second of stabilization and writes the remainder into the
            // dH field. For example, 1000 m gives 1000 - 50 = 950, and with t_stab = 3 that
            // becomes 950 - 105 = 845.
            if (cb_Auto_dH.isChecked()) {
                dist_NP = dist_NP - 35 * t_stab;
                etDes_dH.setText(String.valueOf(Math.round(F.toH(dist_NP, "m", F.getH(context)))));
            }
            else
                if (etDes_dH.getText().length() > 0)
                    dist_NP = dist_NP - F.toH(Double.parseDouble(etDes_dH.getText().toString()), F.getH(context), "m");

            // снос ветром за время снижения
            dist_NP = Math.abs(dist_NP);
            // The descent time is the height divided by Vy, and the drift is that time multiplied
            // by U. For example, 845 / 5 * 4 = 676 m.
            dist_Wind = dist_NP / Vy * U;
            // Throws if the active route has too few points; the outer catch then clears the
            // results.
            PPM last_ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
            PPM next_ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);

            // The radius is reset first so that a Vx of 0 or less leaves it at 0. For example,
            // with Vx = 2: 845 / 5 * 2 = 338.
            gps_Map.radius_KBK = 0;
            if (Vx > 0)
                gps_Map.radius_KBK = (int) Math.round(dist_NP / Vy * Vx);
            // The previous point's dop_GP is used only when Turn is 2, or when Turn is 0 and the
            // route speed is positive. Otherwise the bearing is taken to the previous point
            // itself.
            if ((gps_Map.cur_V_route > 0 && last_ppm.Turn == 0) || last_ppm.Turn == 2) {
                if (last_ppm.dop_GP != null)
                    ZPU = next_ppm.GP.bearingTo(last_ppm.dop_GP);
                else
                    ZPU = next_ppm.GP.bearingTo(last_ppm.GP);
            } else
                ZPU = next_ppm.GP.bearingTo(last_ppm.GP);
            // смещаем точку от ППМ на снос ветром, относ и путь за время стабилизации
            gps_Map.GP_TNV = next_ppm.GP.destinationPoint(dist_Wind, (float) (Vet));
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(Ao, (float) (ZPU));
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(U * t_stab + 2, (float) (Vet + 180));
            // dist_NP is reused here as the leg length, so GP_NBP lies one leg length from GP_TNV
            // back along ZPU.
            dist_NP = next_ppm.GP.distanceTo(last_ppm.GP);
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(dist_NP, (float) (ZPU));

            // Exactly five label slots are processed, so labels_BP must hold at least five
            // entries. Hidden labels lose their point.
            for (int i = 0; i < 5; i++) {
                if (gps_Map.labels_BP[i].show) {
                    // Each shown label sits D metres from GP_TNV along ZPU, and its d_ost is the
                    // target's d_ost reduced by D.
                    gps_Map.labels_BP[i].GP = gps_Map.GP_TNV.destinationPoint(gps_Map.labels_BP[i].D, (float) (ZPU));
                    if (next_ppm.d_ost > 0)
                        gps_Map.labels_BP[i].d_ost = next_ppm.d_ost - gps_Map.labels_BP[i].D;
                    if (next_ppm.t_ost > 0 && gps_Map.cur_W > 2)
                        gps_Map.labels_BP[i].t_ost = next_ppm.t_ost - gps_Map.labels_BP[i].D / gps_Map.cur_W / 3600;
                    else
                        next_ppm.t_ost = 0;
                } else
                    gps_Map.labels_BP[i].GP = null;
            }

            // смотрим ее координаты
            dist_NP = next_ppm.GP.bearingTo(gps_Map.GP_TNV);
            // Adding 180 to ZPU gives the forward course, so this is the bearing to GP_TNV
            // relative to the course. For example, with ZPU = 270 and a bearing of 100: 100 - 270
            // + 180 = 10°.
            dist_NP = dist_NP - ZPU + 180;
            dist_TNV = next_ppm.GP.distanceTo(gps_Map.GP_TNV);

            // The sine gives the lateral offset and the cosine the offset along the course. With
            // 1000 m at 10°, LAT ≈ 173.6 (right, since it is positive) and LON ≈ 984.8.
            double LAT = dist_TNV * Math.sin(Math.toRadians(dist_NP));
            double LON = dist_TNV * Math.cos(Math.toRadians(dist_NP));
            // The bearing is zero-padded to three digits with no decimals; Locale.ROOT keeps the
            // decimal point fixed in the lines below.
            ils_Rez.add(String.format(Locale.ROOT, "-10A=\u2297%03.0f°", next_ppm.GP.bearingTo(gps_Map.GP_TNV)));
            ils_Rez.add(String.format(Locale.ROOT, "-10D=\u2297%.3f", F.toS(dist_TNV, "m", F.getS(context))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (LAT < 0 ? context.getString(R.string.GPS_st_L) : context.getString(R.string.GPS_st_R)) + "=\u2297%.3f", F.toS(Math.abs(LAT), "m", F.getS(context))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (LON < 0 ? context.getString(R.string.GPS_st_NL) : context.getString(R.string.GPS_st_PL)) + "=\u2297%.3f", F.toS(Math.abs(LON), "m", F.getS(context))));


            // The label overlay is rebuilt only after every label point has been updated.
            overlayRoute.addLBP();

        } catch (Exception e) {
            clear_GP();
        }

    }

    // расчет не удался: точки, метки и результаты сбрасываются, режим выключается
    private void clear_GP() {
        gps_Map.GP_TNV = null;
        gps_Map.GP_NBP = null;
        gps_Map.bo_desant_1 = false;
        ils_Rez.clear();
        for (int i = 0; i < 5; i++)
            gps_Map.labels_BP[i].GP = null;
        // The overlay is rebuilt after the label points are nulled, so the cleared labels stop
        // being drawn.
        overlayRoute.addLBP();
    }

}
