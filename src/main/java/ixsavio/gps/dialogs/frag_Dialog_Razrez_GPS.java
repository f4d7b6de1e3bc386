/*
 * Builds a cross-section weather request between two points. The dialog fills two spinners from
 * one shared list of candidate points: the active route's points first, then the touched map
 * points. Picking a point, or pressing the format button, writes its latitude and longitude into
 * editable fields in the current coordinate format. OK reads the four coordinates, a height and a
 * time offset, builds a gramet query URL and a title, and starts Sput with them.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Sput;

public class frag_Dialog_Razrez_GPS extends DialogFragment {

    /**
     * Coordinate display format code passed to F.DegToStr. It starts at the saved "lpGP" option
     * plus one, and GP_format - 1 indexes R.array.GP_opt for the button label.
     */
    int GP_format;
    /**
     * Spinner labels, kept in step with al_gp so that adapter position i names the point
     * al_gp.get(i).
     */
    ArrayAdapter<String> a_p;
    /**
     * Points that can be chosen, in adapter order; both spinner listeners index it by the selected
     * position.
     */
    ArrayList<GeoPoint> al_gp;

    TextView tv_H;
    Spinner sp_P1;
    Spinner sp_P2;
    Spinner sp_Time;
    EditText et_Lat1;
    EditText et_Lon1;
    EditText et_Lat2;
    EditText et_Lon2;
    EditText et_H;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_razrez_gps, new LinearLayout(getActivity()), false);
        // A saved "lpGP" of "0" gives format 1, so the label lookup below reads GP_opt[0].
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

        tv_H = view.findViewById(R.id.tv_H);
        // The label ends with the height unit from F.getH, the same unit the OK handler assumes
        // for et_H.
        tv_H.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(getActivity())));

        et_Lat1 = view.findViewById(R.id.et_Lat1);
        et_Lon1 = view.findViewById(R.id.et_Lon1);
        et_Lat2 = view.findViewById(R.id.et_Lat2);
        et_Lon2 = view.findViewById(R.id.et_Lon2);
        et_H = view.findViewById(R.id.et_H);

        sp_P1 = view.findViewById(R.id.sp_P1);
        sp_P2 = view.findViewById(R.id.sp_P2);
        sp_Time = view.findViewById(R.id.sp_Time);

        // Both the closed spinner view and its drop-down rows are built through getView and set to
        // text size 22.
        a_p = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };

        al_gp = new ArrayList<>();

        // A negative N_rou_Active adds no route points; otherwise every point of the active route
        // is added, name and position together.
        if (gps_Map.N_rou_Active >= 0) {
            for (PPM ppm : gps_Map.routes.get(gps_Map.N_rou_Active).ppms) {
                al_gp.add(ppm.GP);
                a_p.add(ppm.Name);
            }
        }

        // Touched map points come after any route points and are labelled by their iD.
        if (gps_Map.touch_RWEs.size() > 0) {
            for (RWE rwe : gps_Map.touch_RWEs) {
                al_gp.add(rwe.GP);
                a_p.add(rwe.iD);
            }
        }

        // Both spinners share one adapter, so both offer the same list in the same order.
        sp_P1.setAdapter(a_p);
        sp_P2.setAdapter(a_p);
        sp_P1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen point's latitude and longitude in the format in force at that
                // moment.
                et_Lat1.setText(F.DegToStr(al_gp.get(position).getLatitude(), GP_format, false));
                et_Lon1.setText(F.DegToStr(al_gp.get(position).getLongitude(), GP_format, false));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_P2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                et_Lat2.setText(F.DegToStr(al_gp.get(position).getLatitude(), GP_format, false));
                et_Lon2.setText(F.DegToStr(al_gp.get(position).getLongitude(), GP_format, false));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button bt_Convert_GP = view.findViewById(R.id.bt_Convert_GP);
        bt_Convert_GP.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the format through the cycle 1, 2, 5, 1. For example, 2 becomes 3 and is
                // moved to 5, and 5 becomes 6 and wraps to 1, so codes 3 and 4 are never reached
                // here.
                GP_format += 1;
                if (GP_format == 3) {
                    GP_format = 5;
                }
                if (GP_format == 6) {
                    GP_format = 1;
                }
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

                // Empty fields are set to "0" first so that F.parseDeg always gets some text, and
                // all four fields are then rewritten in the new format.
                if (et_Lat1.getText().length() < 1) {
                    et_Lat1.setText("0");
                }
                if (et_Lon1.getText().length() < 1) {
                    et_Lon1.setText("0");
                }
                if (et_Lat2.getText().length() < 1) {
                    et_Lat2.setText("0");
                }
                if (et_Lon2.getText().length() < 1) {
                    et_Lon2.setText("0");
                }
                // Each field is parsed in whatever format it holds and written back in the new
                // one, so hand-typed values are converted too.
                et_Lat1.setText(F.DegToStr(F.parseDeg(et_Lat1.getText().toString()), GP_format, false));
                et_Lon1.setText(F.DegToStr(F.parseDeg(et_Lon1.getText().toString()), GP_format, false));
                et_Lat2.setText(F.DegToStr(F.parseDeg(et_Lat2.getText().toString()), GP_format, false));
                et_Lon2.setText(F.DegToStr(F.parseDeg(et_Lon2.getText().toString()), GP_format, false));
            }
        });

        // The first spinner starts at the first point and the second at the last point of the
        // combined list.
        sp_P1.setSelection(0);
        sp_P2.setSelection(al_gp.size() - 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Pog_Dial_Raz_GP)
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // OK does nothing unless all four coordinate fields have text; the
                                // dialog still closes.
                                if (et_Lat1.getText().toString().length() >= 1 &&
                                        et_Lon1.getText().toString().length() >= 1 &&
                                        et_Lat2.getText().toString().length() >= 1 &&
                                        et_Lon2.getText().toString().length() >= 1) {
                                    String surl;

                                    // With et_H empty the height sent is 3000; otherwise the
                                    // entered value is converted by F.toH from the unit shown in
                                    // tv_H to "m".
                                    double h = 3000;
                                    if (et_H.getText().toString().length() > 0) {
                                        h = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m");
                                    }

                                    double lat1 = F.parseDeg(et_Lat1.getText().toString());
                                    double lon1 = F.parseDeg(et_Lon1.getText().toString());
                                    double lat2 = F.parseDeg(et_Lat2.getText().toString());
                                    double lon2 = F.parseDeg(et_Lon2.getText().toString());

                                    // Each name is a hemisphere letter plus rounded degrees. For
                                    // example, lat 55.7, lon 37.6 gives "N56E38", and lat -33.9,
                                    // lon 18.4 gives "S-34E18" because Math.round keeps the sign.
                                    String name1 = (lat1 < 0 ? "S" : "N") + Math.round(lat1) + (lon1 < 0 ? "W" : "E") + Math.round(lon1);
                                    String name2 = (lat2 < 0 ? "S" : "N") + Math.round(lat2) + (lon2 < 0 ? "W" : "E") + Math.round(lon2);

                                    // Both altitudes are 0, and hini and hfin both take the
                                    // selected time position. tref is the current Unix time in
                                    // seconds, and hl is the height rounded to a whole number.
                                    surl = "http://ogimet.com/display_gramet.php?lang=en&name1=" + name1 +
                                            "&lat1=" + String.valueOf(lat1) +
                                            "&lon1=" + String.valueOf(lon1) +
                                            "&alt1=0" +
                                            "&name2=" + name2 +
                                            "&lat2=" + String.valueOf(lat2) +
                                            "&lon2=" + String.valueOf(lon2) +
                                            "&alt2=0&hini=" + String.valueOf(sp_Time.getSelectedItemPosition()) +
                                            "&tref=" + Long.toString(System.currentTimeMillis() / 1000)
                                            + "&hfin=" + String.valueOf(sp_Time.getSelectedItemPosition()) +
                                            "&hl=" + Math.round(h);

                                    String sTitle = name1 + "-" + name2;

                                    Intent sActivity = new Intent(getActivity(), Sput.class);
                                    // The image path is built from the same title shown to the
                                    // user, so two requests with the same rounded endpoints share
                                    // one file name.
                                    sActivity.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + sTitle + ".png");
                                    sActivity.putExtra("URL", surl);
                                    sActivity.putExtra("Start", "tmp/gramet");
                                    sActivity.putExtra("End", ".png");
                                    sActivity.putExtra("Begin", "http://ogimet.com/");
                                    sActivity.putExtra("offLine", false);
                                    sActivity.putExtra("Title", sTitle);

                                    // Sput receives the URL together with the prefix, start and
                                    // end strings and the target file; any download happens there,
                                    // not in this dialog.
                                    startActivity(sActivity);
                                }
                            }
                        })
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // Back presses and outside touches do not close the dialog; only its buttons do.
        builder.setCancelable(false);

        return builder.create();
    }
}
