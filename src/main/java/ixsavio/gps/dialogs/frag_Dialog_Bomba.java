/*
 * Shows a dialog for entering wind, temperature, altitude and drop parameters, stores the raw
 * entries in the IxsaVio.Options preferences, and computes map points for the route leg that ends
 * at the target point. onResume fills the inputs from those preferences. The positive button
 * writes them back, parses them into this fragment's fields and only then calls getGP_Bomba, which
 * reads those fields together with the static state of gps_Map. Results go into gps_Map.GP_TNV,
 * gps_Map.GP_NBP, the labels_BP entries and ils_Rez, followed by overlayRoute.addLBP; a failed
 * parse or calculation goes through clear_GP instead. The host activity must be a gps_Map, since
 * several handlers cast getActivity() to it.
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
import ixsavio.ras.Bomb;

public class frag_Dialog_Bomba extends DialogFragment {
    EditText et_Vet, et_U, et_Tx, et_H, et_A, et_T;
    CheckBox cb_Auto_A, cb_Auto_T;
    Switch sw_ILS;
    LinearLayout ll_H;
    RadioButton rb_H_gps, rb_H_sync;
    Button bt_Sloy_1, bt_Sloy_2;
    TextView tv_Vet, tv_U, tv_A, tv_H;
    String st_ND;
    /**
     * ils_Rez holds the formatted result lines, rebuilt by each successful calculation; show_Rez
     * copies the switch state at the last positive press.
     */
    public ArrayList<String> ils_Rez = new ArrayList<>();
    public boolean show_Rez=false;
    /**
     * Working values set by the positive button in internal units: Vet in nav degrees, U in m/s,
     * Tx in °C, A in metres, T in seconds, and Hc in metres or the 9999 sync marker; getGP_Bomba
     * overwrites A and T when their auto flags are on.
     */
    double Vet, U, Tx, T, A, Hc;
    boolean auto_A, auto_T, easy_Formula;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
        // layout parameters resolve while the view stays unattached for the AlertDialog.
        View v = li.inflate(R.layout.dialog_calc_gps_bomba,new LinearLayout(getActivity()), false);
        ll_H = v.findViewById(R.id.ll_H);
        rb_H_sync = v.findViewById(R.id.rb_H_ist);
        // The radio buttons only toggle the manual altitude row; in sync mode Hc becomes the 9999
        // marker, so the row is hidden.
        rb_H_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.GONE);
            }
        });
        rb_H_gps = v.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_H.setVisibility(View.VISIBLE);
            }
        });

       cb_Auto_A = v.findViewById(R.id.cb_Auto_A);
       cb_Auto_T = v.findViewById(R.id.cb_Auto_T);
       sw_ILS = v.findViewById(R.id.sw_ILS);
       tv_Vet = v.findViewById(R.id.tv_GPS_Vet);
       tv_U = v.findViewById(R.id.tv_GPS_U);
       tv_A = v.findViewById(R.id.tv_GPS_A);
       tv_H = v.findViewById(R.id.tv_H);

       // Each label shows the user's currently selected unit, and values are typed in that unit;
       // the positive button converts them back to internal units.
       tv_Vet.setText(getString(R.string.st_Wind) + "°" +", " + F.getVeter(getActivity()));
       tv_U.setText(getString(R.string.st_U) + ", " + F.getU(getActivity()));
       tv_A.setText(getString(R.string.tv_GPS_Bomba_A) + ", " + F.getH(getActivity()));
       tv_H.setText(getString(R.string.bomba_Hc) + ", " + F.getH(getActivity()));

        et_Vet=(EditText)v.findViewById(R.id.etGPS_Vet);
        et_U =(EditText)v.findViewById(R.id.etGPS_U);
        et_Tx = v.findViewById(R.id.etGPS_Tx);
        et_A = v.findViewById(R.id.etGPS_A);
        et_T = v.findViewById(R.id.etGPS_T);
        et_H = v.findViewById(R.id.et_H);

        bt_Sloy_1=(Button)v.findViewById(R.id.btGPS_Sloy_1);
        bt_Sloy_1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Copies the activity's averaged first-layer wind, converting direction from nav
                // degrees and speed from km/h into the user's units, rounded to whole numbers.
                et_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map)getActivity()).f_d_Awerage_Wind.sr_Vet_1, "nav", F.getVeter(getActivity()))))); // в °,
                et_U.setText(String.valueOf(Math.round(F.toU(((gps_Map)getActivity()).f_d_Awerage_Wind.sr_U_1,"km/h", F.getU(getActivity())))));
            }
        });

        // Same as the first-layer button, but for the second averaged layer.
        bt_Sloy_2=(Button)v.findViewById(R.id.btGPS_Sloy_2);
        bt_Sloy_2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                et_Vet.setText(String.valueOf(Math.round(F.toVeter(((gps_Map)getActivity()).f_d_Awerage_Wind.sr_Vet_2, "nav", F.getVeter(getActivity())))));
                et_U.setText(String.valueOf(Math.round(F.toU(((gps_Map)getActivity()).f_d_Awerage_Wind.sr_U_2,"km/h", F.getU(getActivity())))));
            }});

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_Spec_Bomb)
                .setView(v)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The raw text is stored rather than parsed values, so onResume restores
                        // exactly what was typed, including text that later fails to parse.
                        IxsaVio.Options.edit().putString("GPS_Bomba_Veter", et_Vet.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_U", et_U.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_Tx", et_Tx.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_A", et_A.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_T", et_T.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("GPS_Bomba_Hc", et_H.getText().toString()).apply();

                        // A boolean key is removed when its value equals the default that the
                        // later getBoolean calls use (true for the auto flags and H_sync, false
                        // for ILS). The auto flags are read back further down in this handler,
                        // which works because apply() updates the in-memory preferences at once.
                        if (cb_Auto_A.isChecked()) IxsaVio.Options.edit().remove("GPS_Bomba_Auto_A").apply();
                        else IxsaVio.Options.edit().putBoolean("GPS_Bomba_Auto_A", false).apply();

                        if (cb_Auto_T.isChecked()) IxsaVio.Options.edit().remove("GPS_Bomba_Auto_T").apply();
                        else IxsaVio.Options.edit().putBoolean("GPS_Bomba_Auto_T", false).apply();

                        if (!sw_ILS.isChecked()) IxsaVio.Options.edit().remove("GPS_Bomba_ILS").apply();
                        else IxsaVio.Options.edit().putBoolean("GPS_Bomba_ILS", true).apply();

                        if (rb_H_sync.isChecked())IxsaVio.Options.edit().remove("GPS_Bomba_H_sync").apply();
                        else IxsaVio.Options.edit().putBoolean("GPS_Bomba_H_sync", false).apply();

                        // getGP_Bomba reads the point before the target, so a target index of 0
                        // skips the calculation; the map is still redrawn. Choosing this mode
                        // switches the other three map modes off.
                        if (gps_Map.N_ppm_Target > 0) {
                            gps_Map.bo_desant_2 = false;
                            gps_Map.bo_desant_1 = false;
                            gps_Map.bo_tar_point = false;
                            gps_Map.bo_bomba = true;
                            try {
                            show_Rez = sw_ILS.isChecked();
                            // Empty fields fall back to the same defaults onResume uses (0, 0,
                            // 20.6 °C, 0, 0). Each entry is converted from the user's unit into
                            // the unit the calculation expects.
                            if (et_Vet.getText().toString().trim().length() < 1) Vet = 0;
                            else
                                Vet = F.toVeter(Double.parseDouble(et_Vet.getText().toString()), F.getVeter(getActivity()), "nav"); // в °

                            if (et_U.getText().toString().trim().length() < 1) U = 0;//default U = 0 m/sец
                            else
                                U = F.toU(Double.parseDouble(et_U.getText().toString()), F.getU(getActivity()), "m/s"); // в м/с

                            if (et_Tx.getText().toString().length() < 1) Tx = 20.6;//default Tx = 20.6
                            else
                                Tx = Double.parseDouble(et_Tx.getText().toString()); // в °C

                            if (et_A.getText().toString().length() < 1) A = 0;//default A = 0 м
                            else
                                A = F.toH(Double.parseDouble(et_A.getText().toString()), F.getH(getActivity()), "m"); // в м

                            if (et_T.getText().toString().length() < 1) T = 0;//default T = 0 c
                            else
                                T = Double.parseDouble(et_T.getText().toString()); // в сек.

                            auto_T = IxsaVio.Options.getBoolean("GPS_Bomba_Auto_T", true);
                            auto_A = IxsaVio.Options.getBoolean("GPS_Bomba_Auto_A", true);
                            // An lp_Bomb value of "0" selects the simple temperature-corrected
                            // formula; any other value selects Bomb.calc.
                            easy_Formula = IxsaVio.Options.getString("lp_Bomb", "0").equals("0");

                            // 9999 is a marker: getGP_Bomba treats any Hc of 9000 or more as a
                            // request to use the current altitude plus dH, rather than subtracting
                            // Hc.
                            if (rb_H_sync.isChecked()) Hc = 9999;
                            else if(et_H.getText().toString().trim().isEmpty()) Hc=0;//пустое поле
                            else Hc = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m"); // v м

                            getGP_Bomba(getActivity());
                            } catch (NumberFormatException e) {
                                // An unparsable field abandons the calculation and removes the
                                // previous points, so stale ones are not drawn.
                                clear_GP();
                            }
                        }
                        // перерисуем
                        ((gps_Map)getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }//onClick
                })//.OnPositive
                .setNeutralButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Disable drops both points and the mode but leaves ils_Rez unchanged.
                        gps_Map.bo_bomba = false;
                        gps_Map.GP_TNV = null;
                        gps_Map.GP_NBP = null;
                        overlayRoute.addLBP();
                        ((gps_Map)getActivity()).mapView.invalidate();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Close only dismisses. Because setCancelable(false) is set below, these
                        // buttons are the only way out of the dialog.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    } //OnCreateDialog

    @Override
    public void onResume(){
        super.onResume();

        // onResume runs after onCreateDialog has created the views, so the fields exist here; the
        // defaults match the fallbacks in the positive handler.
        et_Vet.setText(IxsaVio.Options.getString("GPS_Bomba_Veter","0"));
        et_U.setText(IxsaVio.Options.getString("GPS_Bomba_U","0"));
        et_Tx.setText(IxsaVio.Options.getString("GPS_Bomba_Tx","20.6"));
        et_A.setText(IxsaVio.Options.getString("GPS_Bomba_A","0"));
        et_T.setText(IxsaVio.Options.getString("GPS_Bomba_T","0"));
        et_H.setText(IxsaVio.Options.getString("GPS_Bomba_Hc","0"));

        cb_Auto_A.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_Auto_A", true));
        cb_Auto_T.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_Auto_T", true));
        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Bomba_ILS", false));
        // setChecked does not fire the click listeners, so the altitude row is hidden by hand
        // below when sync is selected.
        if (IxsaVio.Options.getBoolean("GPS_Bomba_H_sync", true)) rb_H_sync.setChecked(true);
        else rb_H_gps.setChecked(true);
        if (rb_H_sync.isChecked()) ll_H.setVisibility(View.GONE);
    } // onResume

    /**
     * Relies on Vet, U, Tx, A, T, Hc, auto_A, auto_T and easy_Formula having been set by the
     * positive button. Any exception inside, such as a bad index or a null point, ends in
     * clear_GP.
     */
    public void getGP_Bomba(Context ctx) {
        try {
            PPM pt_Prev = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
            PPM pt_Target = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);

            // brn_Cur is the bearing from the target back to the previous point, the reverse of
            // the leg course, and d_Target_Rou is the leg length.
            double brn_Cur = pt_Target.GP.bearingTo(pt_Prev.GP);
            double d_Target_Rou = pt_Target.GP.distanceTo(pt_Prev.GP);

            // When the previous point has a dop_GP and its Turn is 2, or its Turn is 0 while
            // cur_V_route is positive, the leg is measured from dop_GP instead.
            if ((gps_Map.cur_V_route > 0 && pt_Prev.Turn == 0) || (pt_Prev.Turn == 2))
                if (pt_Prev.dop_GP != null) {
                    brn_Cur = pt_Target.GP.bearingTo(pt_Prev.dop_GP);
                    d_Target_Rou = pt_Target.GP.distanceTo(pt_Prev.dop_GP);
                }

            // 1. первым делом выясним какое А мы должны выдержать
            double angle = Vet - F.to360(brn_Cur + 180);
            // Example: cur_W=50 and U=10 give 40 when angle is 0 and 60 when angle is 180.
            double W_gand = Math.sqrt(Math.pow(gps_Map.cur_W, 2) + Math.pow(U, 2) - 2 * gps_Map.cur_W * U * Math.cos(Math.toRadians(angle))); // Теорема косинусов а2=в2+с2-2вс*cos(A); W_gand= скорость с учетом ветра, gps_Map.cur_W-наша скорость, U-скорость ветра
            double H;
            // Below 9000, H is the height above the entered Hc. Otherwise it is the current
            // altitude, true or barometric according to type_H, plus dH.
            if (Hc < 9000) H = (gps_Map.cur_H-Hc); //введенная Hc
            else H = (gps_Map.type_H < 2 ? gps_Map.cur_H: gps_Map.cur_H_bar) + gps_Map.dH; // истинная или барометрическая
            // Example: H=500 with g about 9.81 gives sqrt(101.9), about 10.1 s.
            double t_Fall = Math.sqrt(H * 2 / F.G); // sqrt(2H/g)
            double d_Fall = t_Fall; // без пересчета остается время падения
            if (easy_Formula) { //по примитивной формуле
                // Example: H=500 and Tx=30.193 give a factor of 2.5e-5*500*10=0.125, so
                // T=1.125*t_Fall, A=0.875*W_gand*t_Fall and d_Fall=0.125*W_gand*t_Fall. At
                // Tx=20.193 the correction vanishes and d_Fall is 0.
                if (auto_T) T=t_Fall*(1+(2.5e-5 * H * (Tx-20.193)));
                if (auto_A) A = W_gand * t_Fall * (1 - (2.5e-5 * H * (Tx - 20.193)));
                d_Fall = W_gand * t_Fall - A; //Дальность полета
            } else { // по классической формуле
                if (auto_T || auto_A) {
                    // The speed is scaled by 3.6 (m/s to km/h). The returned array supplies T at
                    // index 0, A at index 1 and the fall distance at index 2.
                    double[] rez = Bomb.calc(0, W_gand * 3.6, H, Tx);
                    if (auto_T) T = rez[0];
                    if (auto_A) A = rez[1];
                    d_Fall = rez[2]; //Дальность полета
                }
            }

            // 2. узнаем РК который должны лететь против ветра
            angle = F.to360(angle);
            long Koef = 1;//Поправка знака РК
            // Angles past 180 are mirrored and the sign is kept in Koef, so the acos term stays
            // within its range and Rk points to the correct side.
            if (angle > 180) {
                Koef = -1;
                angle = 360 - angle;
            }
            double Rk = 0;
            // Example: angle=90, cur_W=50 and U=10 give W_gand≈50.99, cos≈200/1019.8≈0.196 and
            // acos≈78.7°, so Rk≈180-90-78.7=11.3°.
            if(U<=0 || W_gand<=0) Rk=0; //Защита от нулей
            else Rk=(180-angle-Math.toDegrees(Math.acos((Math.pow(U,2) + Math.pow(W_gand, 2) - Math.pow(gps_Map.cur_W, 2)) / 2 / U / W_gand)));
            // Next, TNV is the target moved by the wind drift U*T on bearing Vet+180, and NBP is
            // then placed A metres from TNV on brn_Cur-Rk; the two +180 terms add a full turn.
            Rk *= Koef;
            // 3. Вычисляем точку начала висения
            gps_Map.GP_TNV = pt_Target.GP.destinationPoint(U * T, (float) ((Vet + 180))); // Точка начала висения

            // 4. Вычисляем НБП и ТНБП
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(A, (float) ((brn_Cur + 180 - Rk + 180)));
            // Вычислим разницу пеленгов и поправим ТНВ
            double dif = (brn_Cur + 180 - Rk) - gps_Map.GP_NBP.bearingTo(gps_Map.GP_TNV);
            // dif is the gap between the intended heading brn_Cur+180-Rk and the bearing measured
            // from NBP to TNV. TNV is shifted A metres on the dif-corrected heading, and NBP is
            // then recomputed d_Target_Rou-A metres from it along brn_Cur, back toward the leg
            // start.
            gps_Map.GP_TNV = gps_Map.GP_TNV.destinationPoint(A, (float) ((brn_Cur + 180 - Rk + dif + 180)));
            // TNP
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(d_Target_Rou - A, (float) (brn_Cur));

            // Exactly five label slots are visited, so labels_BP needs at least five entries.
            // Shown labels sit D metres from TNV toward the leg start; hidden labels get a null
            // position.
            for (int i = 0; i < 5; i++) {
                if (gps_Map.labels_BP[i].show) {
                    gps_Map.labels_BP[i].GP = gps_Map.GP_TNV.destinationPoint(gps_Map.labels_BP[i].D, (float) (brn_Cur));

                    if (pt_Target.d_ost > 0) gps_Map.labels_BP[i].d_ost = pt_Target.d_ost - gps_Map.labels_BP[i].D;
                    // When the target's t_ost is not positive or cur_W is 2 or less, it is the
                    // target's own t_ost that is set to 0, not the label's.
                    if ((pt_Target.t_ost>0) && (gps_Map.cur_W > 2)) {
                        gps_Map.labels_BP[i].t_ost = pt_Target.t_ost - gps_Map.labels_BP[i].D / gps_Map.cur_W / 3600;
                    }
                    else pt_Target.t_ost = 0;
                } else {
                    gps_Map.labels_BP[i].GP = null;
                }
            }
            // расчет дальности стрельбы по ИЛС
            double tar_d = gps_Map.cur_GP.distanceTo(pt_Target.GP);
            // The list is rebuilt from scratch on every run, with heights and distances converted
            // from metres to the user's units.
            ils_Rez.clear();

            ils_Rez.add(String.format(Locale.ROOT, "-10(H)=⊗%.0f", F.toH(H,"m",F.getH(ctx)) ));

            // The slant range combines A and H. Example: A=300 and H=400 give 500.
            ils_Rez.add(String.format(Locale.ROOT, ctx.getString(R.string.bomba_list_slant_range), F.toS(Math.sqrt(A*A+(H*H)), "m", F.getS(ctx)) ));
            ils_Rez.add(String.format(Locale.ROOT, ctx.getString(R.string.bomba_list_slant_target), F.toS(Math.sqrt(tar_d*tar_d + (H*H)), "m", F.getS(ctx)) ));

            ils_Rez.add(String.format(Locale.ROOT, "-10A=⊗%.3f", F.toS(A,"m",F.getS(ctx)) ));
            ils_Rez.add(String.format(Locale.ROOT, "-10Δ=⊗%.2f", F.toS(d_Fall,"m",F.getS(ctx)) ));
            double g1 = Math.atan2(d_Fall,H);//Угол тангенса Gamma
            ils_Rez.add(String.format(Locale.ROOT, "-10γ=⊗%.2f°",Math.toDegrees(g1) ));
            // The cross-track offset of TNV from the leg line: its distance from the target times
            // the sine of the difference between brn_Cur and the bearing to TNV, taken as an
            // absolute value.
            ils_Rez.add(String.format(Locale.ROOT, "-10δ=⊗%.3f", F.toS(Math.abs(pt_Target.GP.distanceTo(gps_Map.GP_TNV) * Math.sin(Math.toRadians(brn_Cur - pt_Target.GP.bearingTo(gps_Map.GP_TNV)))),"m",F.getS(ctx))));
            ils_Rez.add(String.format(Locale.ROOT, "-10T=⊗%.1fc", T));
            // Example: A=300 and H=400 give atan2≈36.87°.
            double g2 = Math.atan2(A,H);//Угол тангенса Fi
            ils_Rez.add(String.format(Locale.ROOT, "-10Φ=⊗%.2f°",Math.toDegrees(g2) ));

            overlayRoute.addLBP();
            // Returning here skips clear_GP, which is reached only after a caught exception.
            return;
        } catch (Exception e) {
            // ошибка расчета - точки сбрасываются ниже
        }

        clear_GP();
    } //getGP_Bomba

    // расчет не удался, сбрасываем точки
    private void clear_GP() {
        // clear_GP runs after a parse failure in the positive button and from getGP_Bomba's catch.
        // It clears the points, the mode and the result lines, then calls addLBP so the labels
        // follow the cleared state.
        gps_Map.GP_TNV = null;
        gps_Map.GP_NBP = null;
        gps_Map.bo_bomba = false;

        if (ils_Rez != null) ils_Rez.clear();

        overlayRoute.addLBP();
    }

} // frag_Dialog_Bomba
