/*
 * Collects a minimum temperature, a barometric pressure and two switches, stores them in
 * IxsaVio.Options, and optionally computes safe heights for each leg of the active route. init
 * sets the static full_calc flag before the dialog is built. That flag picks the button label,
 * whether Cancel exists, and whether OK only saves or also writes results into gps_Route's list.
 * The two static calculators read their inputs back from Options and from the static ppms, so they
 * depend on a dialog having set ppms first.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Route_Hbez extends DialogFragment {

    TextView tv_t_min;
    TextView tv_P;
    EditText et_t_min;
    EditText et_P;
    Switch sw_M_ta;
    Switch sw_FL;

    /**
     * Set only through init. True turns OK into a full per-leg calculation and makes the
     * calculators return their intermediate lines too.
     */
    static boolean full_calc;
    /**
     * Points of the active route, shared by the static calculators, which index it by leg number.
     */
    static ArrayList<PPM> ppms;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_route_h_bez, new LinearLayout(getActivity()), false);

        tv_t_min = view.findViewById(R.id.tv_t_min);
        tv_t_min.setText(getString(R.string.st_tv_HM_to).concat(", ").concat(F.getT()).concat("°"));
        tv_P = view.findViewById(R.id.tv_P);
        tv_P.setText(getString(R.string.st_tv_HE_P).concat(", ").concat(F.getP(getActivity())));

        et_t_min = view.findViewById(R.id.et_t_min);
        // Fields and switches start from the last saved values; both switches default to on.
        et_t_min.setText(IxsaVio.Options.getString("Hbez_Tmin", ""));
        et_P = view.findViewById(R.id.et_P);
        et_P.setText(IxsaVio.Options.getString("Hbez_Ppr", ""));

        sw_M_ta = view.findViewById(R.id.sw_M_ta);
        sw_M_ta.setChecked(IxsaVio.Options.getBoolean("Hbez_Hmta", true));
        sw_FL = view.findViewById(R.id.sw_FL);
        sw_FL.setChecked(IxsaVio.Options.getBoolean("Hbez_FL", true));

        // This requires N_rou_Active to name an existing route when the dialog is created.
        ppms = gps_Map.routes.get(gps_Map.N_rou_Active).ppms;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_VetW_Title)
                .setView(view)
                .setPositiveButton(!full_calc ? android.R.string.ok : R.string.st_Ras,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Empty or non-numeric fields get standard-atmosphere defaults
                                // before saving: 15 °C and 760 mmHg, each converted to the user's units.
                                if (!F.isNumber(et_t_min.getText().toString())) {
                                    et_t_min.setText(String.format(Locale.ROOT, "%.1f", F.toT(15, "C", F.getT())));
                                }
                                if (!F.isNumber(et_P.getText().toString())) {
                                    et_P.setText(String.valueOf(Math.round(F.toP(760, "мм.рт.ст.", F.getP(getActivity())))));
                                }
                                // The values are saved before any calculation because
                                // calc_Hbez_mta and calc_Hbez_FL read Options, not these views.
                                IxsaVio.Options.edit().putString("Hbez_Tmin", et_t_min.getText().toString()).apply();
                                IxsaVio.Options.edit().putString("Hbez_Ppr", et_P.getText().toString()).apply();
                                IxsaVio.Options.edit().putBoolean("Hbez_Hmta", sw_M_ta.isChecked()).apply();
                                IxsaVio.Options.edit().putBoolean("Hbez_FL", sw_FL.isChecked()).apply();

                                // In save-only mode the dialog just closes after saving.
                                if (!full_calc) {
                                    return;
                                }

                                // Walks every point index except the last, overwriting the "O"
                                // entry of the listRoute row with the same index; the host
                                // activity must be a gps_Route.
                                for (int i = 0; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1; i++) {
                                    Map<String, String> m = ((gps_Route) getActivity()).listRoute.get(i);
                                    // A disabled calculator returns "", and trim removes the
                                    // leftover blank lines, so only the enabled result remains.
                                    m.put("O", (calc_Hbez_mta(i, getActivity()) + "\n\n" + calc_Hbez_FL(i, getActivity())).trim());
                                    ((gps_Route) getActivity()).listRoute.set(i, m);
                                }
                                ((gps_Route) getActivity()).adapter.notifyDataSetChanged();
                                dialog.cancel();
                            }
                        });
        // Cancel exists only in full mode; in save-only mode the single button is the only way
        // out.
        if (full_calc) {
            builder.setNegativeButton(R.string.st_Cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Returns "" when the "Hbez_Hmta" switch is off. Otherwise it classifies the terrain of leg i,
     * picks a clearance (MOC), and returns the temperature-corrected lowest safe height as text.
     */
    public static String calc_Hbez_mta(int i, Context context) {
        if (!IxsaVio.Options.getBoolean("Hbez_Hmta", true)) {
            return "";
        }
        // Option "H" equal to "1" selects feet: Hr_max is divided by 0.3048 below, and the
        // clearance uses feet values.
        boolean GPS_units_H = IxsaVio.Options.getString("H", "0").equals("1");
        // The saved minimum temperature is converted from the user's unit to Celsius for the
        // correction factor.
        double Hmin = F.toT(Double.parseDouble(IxsaVio.Options.getString("Hbez_Tmin", "0")), F.getT(), "C");

        double dh;
        double moc = 1000.0;

        // The spread between the highest and lowest terrain on the leg decides plain, hills or
        // mountains.
        dh = ppms.get(i).Hr_max - ppms.get(i).Hr_min;

        StringBuilder r = new StringBuilder(context.getString(R.string.menu_H_Hm)).append(".").append("\n");

        if (dh < 200 && ppms.get(i).Hr_max < 1000.0) {
            r.append(context.getString(R.string.st_Ravnina));
        }
        if (dh >= 200 && dh < 500 && ppms.get(i).Hr_max < 1000.0) {
            r.append(context.getString(R.string.st_Holm));
        }
        // Mountains are a spread of 500 or more, or a maximum terrain height above 999, and get a
        // clearance of 2000 ft or 600 m. Other terrain gets 1000 ft or 300 m.
        if (dh >= 500 || ppms.get(i).Hr_max > 999.0) {
            r.append(context.getString(R.string.st_Gora));
            if (GPS_units_H) {
                moc = 2000.0;
            } else {
                moc = 600.0;
            }
        } else if (!GPS_units_H) {
            moc = 300.0;
        }
        r.append(".");
        // Hbez below is (Hr_max + MOC) * 285 / (Hmin + 273). In metres with Hr_max 500, MOC 300
        // and Hmin -15, this is 800 * 285 / 258, about 884; at 12 °C the factor is 1.
        r.append("\n");
        // obstacle height plus MOC, corrected for the minimum temperature
        double Hbez = ((GPS_units_H ? ppms.get(i).Hr_max / 0.3048 : ppms.get(i).Hr_max) + moc) * (285.0 / (Hmin + 273.0));

        if (full_calc) {
            r.append(context.getString(R.string.st_MOC)).append(" = ").append(Math.round(moc)).append(F.getH(context)).append(".");
            r.append("\n").append(context.getString(R.string.st_Hbez_Low_FL)).append(" = ").append(Math.round(Hbez)).append(F.getH(context)).append(".");
        } else {
            // The short form drops the terrain heading and keeps only the result line.
            r.setLength(0);
            r.append(context.getString(R.string.st_Hbez_Low_FL)).append(" = ").append(Math.round(Hbez)).append(F.getH(context)).append(".");
        }

        return r.toString();
    }

    /**
     * Returns "" when the "Hbez_FL" switch is off. Otherwise it computes a pressure- and
     * temperature-corrected safe height and the first flight level at or above it, with odd or
     * even levels chosen by the leg's K.
     */
    public static String calc_Hbez_FL(int i, Context context) {
        if (!IxsaVio.Options.getBoolean("Hbez_FL", true)) {
            return "";
        }
        boolean GPS_units_H = IxsaVio.Options.getString("H", "0").equals("1");
        double Hmin = F.toT(Double.parseDouble(IxsaVio.Options.getString("Hbez_Tmin", "0")), F.getT(), "C");
        // The saved pressure is converted to mmHg so it can be compared with the 760 standard.
        double Ppr = F.toP(Double.parseDouble(IxsaVio.Options.getString("Hbez_Ppr", "0")), F.getP(context), "мм.рт.ст.");
        // Always uses the mountain clearance, whatever the terrain of the leg.
        int moc = GPS_units_H ? 2000 : 600;
        StringBuilder r = new StringBuilder(context.getString(R.string.st_MOC)).append(" = ").append(moc).append(F.getH(context)).append(".");
        r.append("\n");
        // Each mmHg below 760 adds 11 m or 36.09 ft. For example, 740 mmHg gives 20 * 11 = 220 m;
        // a pressure above 760 makes this negative.
        double dHbar = (760.0 - Ppr) * (GPS_units_H ? 36.09 : 11.0);
        r.append(context.getString(R.string.st_dH_baro)).append(" = ").append(Math.round(dHbar)).append(F.getH(context)).append(".");
        r.append("\n");
        double dHmin = (GPS_units_H ? ppms.get(i).Hr_max / 0.3048 : ppms.get(i).Hr_max) + moc + dHbar;

        // The same temperature factor as calc_Hbez_mta, applied to terrain plus clearance plus the
        // pressure correction.
        double Hbez = dHmin * (285.0 / (Hmin + 273.0));

        r.append(context.getString(R.string.st_Hbez_QNE)).append(" = ").append(Math.round(Hbez)).append(F.getH(context)).append(".");
        r.append("\n");

        // In short form the MOC, pressure and height lines are dropped and only the flight level
        // line is kept.
        if (!full_calc) {
            r.setLength(0);
        }

        int FL;
        // A K below 180 gives odd levels 10, 30, 50 and so on; otherwise even levels 20, 40, 60
        // and so on. In feet, an Hbez of 4350 needs a level of at least 43.5, which gives FL50 for
        // K 90 and FL60 for K 200.
        if (ppms.get(i).K < 180) {
            FL = 10;
            if (GPS_units_H) {
                while (FL < (Hbez / 100.0)) {
                    FL += 20;
                }
            } else {
                // In metre mode each candidate level is compared through F.FL, the same value
                // printed with the metre suffix.
                while (F.FL(FL) < Hbez) {
                    FL += 20;
                }
            }
            r.append(context.getString(R.string.st_Hbez_FL_QNE_0)).append(FL).append(" (").append(F.FL(FL)).append(context.getString(R.string.st_m)).append(")").append(".");
        } else {
            FL = 20;

            if (GPS_units_H) {
                while (FL < (Hbez / 100.0)) {
                    FL += 20;
                }
            } else {
                while (F.FL(FL) < Hbez) {
                    FL += 20;
                }
            }

            r.append(context.getString(R.string.st_Hbez_FL_QNE_180)).append(FL).append(" (").append(F.FL(FL)).append(context.getString(R.string.st_m)).append(")").append(".");
        }

        return r.toString();
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads full_calc for the
     * button label and the Cancel button.
     */
    public static void init(boolean full_calc) {
        frag_Dialog_Route_Hbez.full_calc = full_calc;
    }
}
