/*
 * Edits the route speed, bank, Gt value and the auto switch. On OK it writes them into shared
 * gps_Map statics and preferences, reruns set_LZP on every route and refreshes the host activity.
 * The sign of cur_V_route encodes which radio button is chosen: 0 for rb_PPM, positive for rb_R
 * and negative for rb_LUR. The speed and Gt fields are loaded by passing stored values, kept in
 * "km/h" and "kg/h", through F.toV and F.toGt into the units F.getV and F.getGt return. On OK the
 * direction is reversed. The host activity must be gps_Route or gps_Map.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

import static ixsavio.gps.gps_Map.cur_Kr_route;
import static ixsavio.gps.gps_Map.cur_V_route;
import static ixsavio.gps.gps_Map.cur_W;
import static ixsavio.gps.gps_Map.default_Gt_route;
import static ixsavio.gps.gps_Map.default_V_route;
import static ixsavio.gps.gps_Map.default_kren;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Prolet extends DialogFragment {

    TextView tv_W, tv_Gt;
    EditText et_W, et_K, et_Gt;
    RadioButton rb_PPM, rb_R, rb_LUR;
    Switch sw_Auto;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_calc_gps_prolet,
                new LinearLayout(getActivity()), false);

        rb_PPM = (RadioButton) layout.findViewById(R.id.rb_PPM);
        rb_R = (RadioButton) layout.findViewById(R.id.rb_R);
        rb_LUR =  (RadioButton) layout.findViewById(R.id.rb_LUR);

        // Exactly one button is checked, chosen by the sign of cur_V_route, e.g. -80 checks
        // rb_LUR.
        rb_PPM.setChecked(cur_V_route == 0);
        rb_R.setChecked(cur_V_route > 0);
        rb_LUR.setChecked(cur_V_route < 0);

        tv_W = (TextView) layout.findViewById(R.id.tv_W);
        tv_W.setText(getString(R.string.st_V) + ", " + F.getV(getActivity()));
        tv_Gt = (TextView) layout.findViewById(R.id.tv_Gt);
        tv_Gt.setText(getString(R.string.tl_Razm_Gt) + ", " + F.getGt(getActivity()));

        et_W = (EditText) layout.findViewById(R.id.et_W);
        // A missing "GPS_Prolet_W" gives 0. The shown value is rounded to a whole number.
        et_W.setText(String.valueOf(Math.round(F.toV(
                IxsaVio.Options.getFloat("GPS_Prolet_W", 0f), "km/h",
                F.getV(getActivity())))));
        et_K = (EditText) layout.findViewById(R.id.et_Kren);
        // The bank is stored as a string and shown as is.
        et_K.setText(IxsaVio.Options.getString("et_GPS_Prolet_K", "0"));
        et_Gt = (EditText) layout.findViewById(R.id.et_Gt);
        et_Gt.setText(String.valueOf(Math.round(F.toGt(
                IxsaVio.Options.getFloat("GPS_Prolet_Gt", 0f), "kg/h",
                F.getGt(getActivity())))));

        ((Button) layout.findViewById(R.id.bt_GPG_W)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fills the speed field from cur_W, passed with "m/s" as its unit. The user can
                // still edit the field before pressing OK.
                et_W.setText(String.valueOf(Math.round(F.toV(
                        cur_W, "m/s", F.getV(getActivity())))));
            }
        });

        sw_Auto = (Switch) layout.findViewById(R.id.sw_LZP);
        sw_Auto.setChecked(IxsaVio.Options.getBoolean("GPS_Auto_Prolet", false));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_Prolet)
                .setView(layout)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Both values are reset first, so choosing rb_PPM or leaving a
                                // field empty saves them as 0. Non-numeric text in a filled field
                                // throws from parseDouble.
                                cur_V_route = 0;
                                cur_Kr_route = 0;

                                if (et_W.getText().toString().length() > 0
                                        && !rb_PPM.isChecked()) {
                                    cur_V_route = Math.round(F.toV(
                                            Double.parseDouble(et_W.getText().toString()),
                                            F.getV(getActivity()), "km/h"));
                                }

                                // The bank is taken only when a speed was set, and it is rounded
                                // to a whole number.
                                if (et_K.getText().toString().length() > 0 && cur_V_route > 0)
                                    cur_Kr_route = Math.round(Double.parseDouble(et_K.getText().toString()));
                                // The sign is applied only after the bank check, so that check
                                // sees a positive speed. For example, a speed that rounds to 120
                                // with rb_LUR checked keeps its bank and ends as -120.
                                if (rb_LUR.isChecked()) cur_V_route *= -1;

                                // The speed preference is saved whatever mode is chosen, so rb_PPM
                                // still keeps the typed speed for the next opening.
                                if (et_W.getText().toString().length() > 0)
                                    IxsaVio.Options.edit().putFloat("GPS_Prolet_W",
                                            (float) F.toV(Double.parseDouble(et_W.getText().toString()),
                                            F.getV(getActivity()), "km/h"))
                                            .apply();
                                else IxsaVio.Options.edit().remove("GPS_Prolet_W").apply();

                                // An empty or blank bank, or exactly "0", removes the key, so a
                                // later read falls back to "0". Text such as "00" is stored as
                                // typed.
                                if (et_K.getText().toString().trim().length() < 1 ||
                                        et_K.getText().toString().equals("0"))
                                    IxsaVio.Options.edit().remove("et_GPS_Prolet_K").apply();
                                else IxsaVio.Options.edit().putString("et_GPS_Prolet_K",
                                        et_K.getText().toString()).apply();

                                // An empty Gt field removes the key, so a later read gives 0.
                                if (et_Gt.getText().toString().length() > 0)
                                    IxsaVio.Options.edit().putFloat("GPS_Prolet_Gt",
                                        (float) F.toGt(Double.parseDouble(et_Gt.getText().toString()),
                                            F.getGt(getActivity()), "kg/h"))
                                        .apply();
                                else IxsaVio.Options.edit().remove("GPS_Prolet_Gt").apply();

                                // The signed speed and the bank are saved together, so the radio
                                // choice is restored from the sign next time.
                                IxsaVio.Options.edit().putLong("GPS_V_Prolet", cur_V_route).apply();
                                IxsaVio.Options.edit().putLong("GPS_Kr_Prolet", cur_Kr_route).apply();
                                IxsaVio.Options.edit().putBoolean("GPS_Auto_Prolet",
                                        sw_Auto.isChecked()).apply();

                                // apply updates the in-memory preferences at once, so these reads
                                // see the values just written, or 0 where a key was removed.
                                default_V_route = IxsaVio.Options.getFloat("GPS_Prolet_W", 0f);
                                default_Gt_route = IxsaVio.Options.getFloat("GPS_Prolet_Gt", 0f);
                                // parseDouble is used here as above, so a fractional bank is
                                // stored and accepted as a default and rounded when taken as
                                // cur_Kr_route.
                                default_kren = Double.parseDouble(
                                        IxsaVio.Options.getString("et_GPS_Prolet_K", "0"));

                                // set_LZP runs for every route only after all the statics above
                                // are updated.
                                for (int i = 0; i < routes.size(); i++)
                                    routes.get(i).set_LZP(getActivity());

                                // The class is compared exactly. Any host that is not exactly
                                // gps_Route is cast to gps_Map.
                                if (getActivity().getClass().equals(gps_Route.class))
                                    ((gps_Route) getActivity()).put_PPM_to_Data();
                                else ((gps_Map) getActivity()).mapView.invalidate();
                            }
                        })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
