/*
 * Places a computed point on the map from a bearing, a distance and offsets that the user enters
 * relative to the target waypoint of the active route. onCreateDialog builds the form and its
 * three buttons, and onResume fills the form from stored preferences. The enable button stores the
 * form through save_Opt, then calls getGP_Tar, which chains destinationPoint steps and writes the
 * results into static fields of gps_Map before the map is redrawn. State is shared through the
 * gps_Map statics (GP_TNV, GP_NBP, labels_BP, bo_* flags) and through ils_Rez.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.LABEL_BP;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

@SuppressWarnings("All")
public
class frag_Dialog_Target_Point extends DialogFragment {
    RadioButton rb_IK, rb_MK, rb_p_dX, rb_m_dX, rb_L_dY, rb_R_dY;
    TextView tv_D, tv_Ao, tv_dX, tv_dY;
    EditText et_Az, et_D, et_Ao, et_dX, et_dY;
    Switch sw_ILS, sw_Mem;
    /**
     * Filled by getGP_Tar with four formatted result lines, and emptied when that computation
     * throws.
     */
    public ArrayList<String> ils_Rez = new ArrayList<>();
    /**
     * Copied from sw_ILS each time the enable button runs with a target set.
     */
    public boolean show_Rez = false;

    @Override
    public
    Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater i = getActivity().getLayoutInflater();
        // Passing a ScrollView parent with attachToRoot false gives the inflated view layout
        // parameters but leaves it unattached, so AlertDialog.setView can own it.
        View v_Content = i.inflate(R.layout.dialog_target_point, new ScrollView(getActivity()), false);

        sw_ILS = (Switch) v_Content.findViewById(R.id.sw_ILS);
        sw_Mem = (Switch) v_Content.findViewById(R.id.sw_Mem_Az);
        rb_IK = (RadioButton) v_Content.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) v_Content.findViewById(R.id.rb_MK);
        rb_p_dX = (RadioButton) v_Content.findViewById(R.id.rb_plus_dX);
        rb_m_dX = (RadioButton) v_Content.findViewById(R.id.rb_minus_dX);
        rb_L_dY = (RadioButton) v_Content.findViewById(R.id.rb_L_dY);
        rb_R_dY = (RadioButton) v_Content.findViewById(R.id.rb_R_dY);

        tv_D = (TextView) v_Content.findViewById(R.id.tv_D);
        // Each label gets the text returned by F.getH appended after a comma.
        tv_D.setText(getString(R.string.st_D).concat(", ").concat(F.getH(getActivity())));
        tv_Ao = (TextView) v_Content.findViewById(R.id.tv_Ao);
        tv_Ao.setText(getString(R.string.st_tv_Des_Ao).concat(", ").concat(F.getH(getActivity())));
        tv_dX = (TextView) v_Content.findViewById(R.id.tv_dX);
        tv_dX.setText(String.format(", %s", F.getH(getActivity())));
        tv_dY = (TextView) v_Content.findViewById(R.id.tv_dY);
        tv_dY.setText(String.format(", %s", F.getH(getActivity())));
        et_Az = (EditText) v_Content.findViewById(R.id.et_Az);
        et_D = (EditText) v_Content.findViewById(R.id.et_D);
        et_Ao = (EditText) v_Content.findViewById(R.id.et_Ao);
        et_dX = (EditText) v_Content.findViewById(R.id.et_dX);
        et_dY = (EditText) v_Content.findViewById(R.id.et_dY);

        return new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.GPS_Calc_Tar_Point)
                .setView(v_Content)
                .setPositiveButton(R.string.st_Enable, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public
                            void onClick(DialogInterface dialog, int whichButton) {
                                // save_Opt runs before blank fields are replaced with "0", so a
                                // blank field is stored blank, and onResume later shows it blank
                                // because the key then exists.
                                save_Opt();
                                // Clearing both points first means no stale point stays drawn when
                                // there is no target or getGP_Tar fails.
                                gps_Map.GP_TNV = null;
                                gps_Map.GP_NBP = null;

                                // The index must be at least 1 because getGP_Tar reads the
                                // waypoint at N_ppm_Target - 1.
                                if (gps_Map.N_ppm_Target > 0) {
                                    gps_Map.bo_desant_2 = false;
                                    gps_Map.bo_desant_1 = false;
                                    gps_Map.bo_tar_point = true;
                                    gps_Map.bo_bomba = false;
                                    // Blank fields become "0" so that parseDouble in getGP_Tar
                                    // does not throw on an empty string; non-numeric text still
                                    // throws and reaches its catch block.
                                    if (et_Az.getText().toString().length() < 1) {
                                        et_Az.setText("0");
                                    }
                                    if (et_D.getText().toString().length() < 1) {
                                        et_D.setText("0");
                                    }
                                    if (et_Ao.getText().toString().length() < 1) {
                                        et_Ao.setText("0");
                                    }
                                    if (et_dX.getText().toString().length() < 1) {
                                        et_dX.setText("0");
                                    }
                                    if (et_dY.getText().toString().length() < 1) {
                                        et_dY.setText("0");
                                    }

                                    show_Rez = sw_ILS.isChecked();

                                    getGP_Tar(getActivity());
                                }
                                ((gps_Map) getActivity()).mapView.invalidate();
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(R.string.st_Disable, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public
                            void onClick(DialogInterface dialog, int whichButton) {
                                save_Opt();
                                gps_Map.GP_TNV = null;
                                gps_Map.GP_NBP = null;

                                gps_Map.bo_tar_point = false;
                                // Called after the flag is cleared, as getGP_Tar does after it
                                // updates the points.
                                overlayRoute.addLBP();
                                ((gps_Map) getActivity()).mapView.invalidate();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.st_Close, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public
                            void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                .create();
    }

    @Override
    public
    void onResume() {
        super.onResume();
        // A stored value replaces whatever the field holds each time the dialog resumes; "0" is
        // shown only when the key is absent.
        et_Az.setText(IxsaVio.Options.getString("GPS_Tar_Point_Az", "0"));
        et_D.setText(IxsaVio.Options.getString("GPS_Tar_Point_D", "0"));
        et_Ao.setText(IxsaVio.Options.getString("GPS_Tar_Point_Ao", "0"));
        et_dX.setText(IxsaVio.Options.getString("GPS_Tar_Point_dX", "0"));
        et_dY.setText(IxsaVio.Options.getString("GPS_Tar_Point_dY", "0"));

        // A stored 1 selects rb_IK and a stored 2 selects rb_MK, both with sw_Mem on. When the key
        // is missing, sw_Type_Kurs decides, with 1 meaning rb_MK. Any other value leaves every
        // control unchanged.
        switch (IxsaVio.Options.getInt("memory_Tar_Type_Az", 0)) {
            case 1:
                sw_Mem.setChecked(true);
                rb_IK.setChecked(true);
                break;
            case 2:
                sw_Mem.setChecked(true);
                rb_MK.setChecked(true);
                break;
            case 0:
                sw_Mem.setChecked(false);
                if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
                    rb_MK.setChecked(true);
                } else {
                    rb_IK.setChecked(true);
                }
                break;
        }
        // With no stored value, the plus dX and L dY buttons are selected.
        if (IxsaVio.Options.getBoolean("GPS_Tar_Point_p_dX", true)) {
            rb_p_dX.setChecked(true);
        } else {
            rb_m_dX.setChecked(true);
        }
        if (IxsaVio.Options.getBoolean("GPS_Tar_Point_L_dY", true)) {
            rb_L_dY.setChecked(true);
        } else {
            rb_R_dY.setChecked(true);
        }
        sw_ILS.setChecked(IxsaVio.Options.getBoolean("GPS_Tar_ILS", false));
    }

    public
    void getGP_Tar(Context context) {
        try {
            PPM pp_Target_Cur;
            PPM pp_Target_Prev;
            double Target_Az;
            GeoPoint Target_Center;

            // Out-of-range route or waypoint indices throw here and end in the catch block.
            pp_Target_Prev = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target - 1);
            pp_Target_Cur = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Target);

            // AzPPM is the bearing in degrees from the target waypoint back to the previous one;
            // every later offset except the first is measured from it.
            double AzPPM = pp_Target_Cur.GP.bearingTo(pp_Target_Prev.GP);
            double mk = 0;
            // mk stays 0 unless rb_MK is chosen, and it is then added to the entered azimuth.
            if (rb_MK.isChecked()) mk = ((gps_Map) context).GM.dM(pp_Target_Cur.GP);

            double CL = Double.parseDouble(et_D.getText().toString());
            CL = F.toH(CL, F.getH(context), "m");
            double Az = Double.parseDouble(et_Az.getText().toString()) + mk;

            // Example: if Az is 0, mk is 0 and 1000 reaches destinationPoint, this point lies 1000
            // m due north of the target waypoint.
            Target_Center = pp_Target_Cur.GP.destinationPoint(CL, (float) (Az));
            double Ao = Double.parseDouble(et_Ao.getText().toString());
            Ao = F.toH(Ao, F.getH(context), "m");
            // Ao shifts the point along AzPPM, which is the direction from the target waypoint
            // toward the previous waypoint.
            Target_Center = Target_Center.destinationPoint(Ao, (float) (AzPPM));

            int d = 1;
            double dX = Double.parseDouble(et_dX.getText().toString());
            dX = F.toH(dX, F.getH(context), "m");
            // rb_m_dX makes the dX distance negative before it is passed to destinationPoint.
            if (rb_m_dX.isChecked()) d = -1;
            Target_Center = Target_Center.destinationPoint(dX * d, (float) (AzPPM));

            d = 1;
            double dY = Double.parseDouble(et_dY.getText().toString());
            dY = F.toH(dY, F.getH(context), "m");
            if (rb_R_dY.isChecked()) d = -1;
            // dY is applied at AzPPM + 90, and rb_R_dY makes it negative; the result is the final
            // point GP_TNV.
            gps_Map.GP_TNV = Target_Center.destinationPoint(dY * d, (float) (AzPPM + 90));
            // GP_NBP lies along AzPPM from GP_TNV at the length of the leg between the two
            // waypoints, so the pair repeats that leg shifted to GP_TNV.
            gps_Map.GP_NBP = gps_Map.GP_TNV.destinationPoint(pp_Target_Cur.GP.distanceTo(pp_Target_Prev.GP), (float) (AzPPM));

            // Indices 0 to 4 of labels_BP are read, so the array needs at least five entries. Each
            // shown label is placed D meters from GP_TNV along AzPPM, and each hidden label loses
            // its point.
            for (int i = 0; i < 5; i++) {
                if (gps_Map.labels_BP[i].show) {
                    gps_Map.labels_BP[i].GP = gps_Map.GP_TNV.destinationPoint(gps_Map.labels_BP[i].D, (float) (AzPPM));
                    if (pp_Target_Cur.d_ost > 0) {
                        // Only updated when the waypoint has a positive d_ost; the label keeps
                        // what remains after its own distance D.
                        gps_Map.labels_BP[i].d_ost = pp_Target_Cur.d_ost - gps_Map.labels_BP[i].D;
                    }
                    // Example: with D 3600 and cur_W 10, 3600 / 10 / 3600 = 0.1 is subtracted from
                    // the waypoint's t_ost.
                    if (pp_Target_Cur.t_ost > 0 && gps_Map.cur_W > 2)
                        gps_Map.labels_BP[i].t_ost = pp_Target_Cur.t_ost - gps_Map.labels_BP[i].D / gps_Map.cur_W / 3600;
                    else pp_Target_Cur.t_ost = 0;
                } else {
                    gps_Map.labels_BP[i].GP = null;
                }
            }

            // Результаты по ИЛС
            Az = pp_Target_Cur.GP.bearingTo(gps_Map.GP_TNV) - AzPPM + 180;
            // Az becomes the angle of GP_TNV seen from the target waypoint, measured from AzPPM +
            // 180; L is the sideways part of the distance and PL the part along that direction.
            // Example: AzPPM 180 and GP_TNV at bearing 90 and 1000 m gives Az = 90, so L = 1000
            // and PL is about 0.
            double L = pp_Target_Cur.GP.distanceTo(gps_Map.GP_TNV) * Math.sin(Math.toRadians(Az));
            double PL = pp_Target_Cur.GP.distanceTo(gps_Map.GP_TNV) * Math.cos(Math.toRadians(Az));

            ils_Rez.clear();
            // Locale.ROOT keeps a dot as the decimal separator whatever the device language is;
            // distances pass through F.toS with "m" and the text returned by F.getS.
            ils_Rez.add(String.format(Locale.ROOT, "-10A=\u2297%03.0f\u00b0", pp_Target_Cur.GP.bearingTo(gps_Map.GP_TNV)));
            ils_Rez.add(String.format(Locale.ROOT, "-10D=\u2297%.3f", F.toS(pp_Target_Cur.GP.distanceTo(gps_Map.GP_TNV), "m", F.getS(context))));
            // The sign of L only chooses which of the two string resources labels the line; the
            // absolute value is what is printed.
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (L < 0 ? context.getString(R.string.GPS_st_L) : context.getString(R.string.GPS_st_R)) + "=\u2297%.3f", F.toS(Math.abs(L), "m", F.getS(context))));
            ils_Rez.add(String.format(Locale.ROOT, "-10" + (PL < 0 ? context.getString(R.string.GPS_st_NL) : context.getString(R.string.GPS_st_PL)) + "=\u2297%.3f", F.toS(Math.abs(PL), "m", F.getS(context))));

            overlayRoute.addLBP();

        } catch (Exception e) {
            // Any exception (bad number, bad index, missing point) clears both points, the flag
            // and the results, leaving the dialog with nothing shown.
            gps_Map.GP_TNV = null;
            gps_Map.GP_NBP = null;
            gps_Map.bo_tar_point = false;
            ils_Rez.clear();
            overlayRoute.addLBP();
        }
    }

    /**
     * Each value is written with its own edit() and apply(). Removing memory_Tar_Type_Az when
     * sw_Mem is off makes onResume fall back to sw_Type_Kurs.
     */
    void save_Opt() {
        if (sw_Mem.isChecked()) {
            if (rb_IK.isChecked()) {
                IxsaVio.Options.edit().putInt("memory_Tar_Type_Az", 1).apply();

            } else {
                IxsaVio.Options.edit().putInt("memory_Tar_Type_Az", 2).apply();
            }
        } else IxsaVio.Options.edit().remove("memory_Tar_Type_Az").apply();

        IxsaVio.Options.edit().putString("GPS_Tar_Point_Az", et_Az.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_D", et_D.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_Ao", et_Ao.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_dX", et_dX.getText().toString()).apply();
        IxsaVio.Options.edit().putString("GPS_Tar_Point_dY", et_dY.getText().toString()).apply();

        IxsaVio.Options.edit().putBoolean("GPS_Tar_Point_p_dX", rb_p_dX.isChecked()).apply();
        IxsaVio.Options.edit().putBoolean("GPS_Tar_Point_L_dY", rb_L_dY.isChecked()).apply();

        // Removing the key when the switch is off gives the same result in onResume as storing
        // false, because its default is false.
        if (sw_ILS.isChecked()) IxsaVio.Options.edit().putBoolean("GPS_Tar_ILS", true).apply();
        else IxsaVio.Options.edit().remove("GPS_Tar_ILS").apply();
    }
}
