/*
 * Builds bearing lines as AREA objects, appends them to the shared gps_Map.pelengs list and
 * invalidates the map so they are drawn. The fields start from saved preferences and from the
 * waypoint gps_Map.ppm_end. OK turns the typed azimuth and distance into one line through that
 * waypoint and saves the choices back. Mark makes one line per consecutive pair of touch_RWEs
 * points. Cross fills the azimuth and distance from the current position. The color picker sets
 * the color field that both line builders read.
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
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.gps_Map;

import static android.widget.Toast.LENGTH_LONG;
import static ixsavio.base.myToast.make_Red;
import static ixsavio.gps.gps_Map.pelengs;
import static ixsavio.gps.gps_Map.touch_RWEs;

public class frag_Dialog_Peleng extends DialogFragment implements View.OnClickListener {
    Button bt_Cross;
    Button bt_Mark;
    Button bt_color;
    EditText et_Az;
    EditText et_D;
    EditText et_Name;
    EditText et_W;
    Spinner sp_line;
    EditText et_dX;
    TextView tv_D;
    TextView tv_dX;    
    /**
     * ARGB color for new lines, set in onCreateDialog and replaced by the picker callback.
     */
    int color;
    /**
     * Bearing correction from GM.dM at the relevant point when rb_MK is checked, zero otherwise.
     * It is shared by the handlers, so each one sets it before use.
     */
    double dM;
    RadioButton rb_IK;
    RadioButton rb_MK;
    RadioButton rb_Ot;
    RadioButton rb_Na;
    TextView tv_color;
    Switch sw_dA;
    Switch sw_Arrow;
    Switch sw_Az;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_peleng, new ScrollView(getActivity()), false);

        rb_IK = (RadioButton) view.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) view.findViewById(R.id.rb_MK);
        // Only a stored value of 1 selects rb_MK; any other value, including the default 0,
        // selects rb_IK.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) rb_MK.setChecked(true);
        else rb_IK.setChecked(true);

        rb_Na = (RadioButton) view.findViewById(R.id.rb_Na);
        rb_Ot = (RadioButton) view.findViewById(R.id.rb_Ot);
        if (IxsaVio.Options.getBoolean("peleng_Na", true)) rb_Na.setChecked(true);
        else rb_Ot.setChecked(true);

        sw_dA = (Switch) view.findViewById(R.id.sw_dA);
        sw_dA.setChecked(IxsaVio.Options.getBoolean("peleng_dA", false));
        sw_Arrow = (Switch) view.findViewById(R.id.sw_Arrow);
        sw_Arrow.setChecked(IxsaVio.Options.getBoolean("peleng_Arrow", false));
        sw_Az = (Switch) view.findViewById(R.id.sw_Az);
        sw_Az.setChecked(IxsaVio.Options.getBoolean("peleng_Az", false));

        tv_D = (TextView) view.findViewById(R.id.tv_Otn_D);
        tv_D.setText(getString(R.string.peleng_D_Route).concat(", ").concat(F.getS(getActivity())));

        et_Az = (EditText) view.findViewById(R.id.et_Otn_Az);
        et_Name = (EditText) view.findViewById(R.id.et_Name);
        et_Name.setText(gps_Map.ppm_end.Name);

        et_D = (EditText) view.findViewById(R.id.et_Otn_D);
        et_D.setText(IxsaVio.Options.getString("peleng_Dist", "50"));
        et_W = (EditText) view.findViewById(R.id.et_areaW);
        et_W.setText(IxsaVio.Options.getString("peleng_Width", "7"));

        tv_dX = (TextView) view.findViewById(R.id.tv_dX);
        tv_dX.setText(getString(R.string.dX_Labels_ILS).concat(", ").concat(F.getS(getActivity())));
        et_dX = (EditText) view.findViewById(R.id.et_dX);
        // The offset is stored in "m" and passed through F.toS to the unit from F.getS, the
        // reverse of the conversion done on OK.
        et_dX.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("peleng_dX", 0), "m", F.getS(getActivity()))));

        bt_Cross = (Button) view.findViewById(R.id.bt_Cross);
        bt_Cross.setOnClickListener(this);
        bt_Mark = (Button) view.findViewById(R.id.bt_Mark);
        bt_Mark.setOnClickListener(this);
        // Mark needs at least two touched points to form a segment, so the button is hidden
        // otherwise.
        if (touch_RWEs.size() < 2) bt_Mark.setVisibility(View.GONE);

        sp_line = (Spinner) view.findViewById(R.id.sp_Line);
        color = 0xd0800080;
        tv_color = (TextView) view.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);
        bt_color = (Button) view.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

        AlertDialog.Builder ddlg_Peleng = new AlertDialog.Builder(getActivity());
        ddlg_Peleng.setTitle(getResources().getStringArray(R.array.list_Actions_WP)[12]).setView(view);
        ddlg_Peleng.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With an empty distance or azimuth, a red error shows and no line is added.
                // AlertDialog buttons still dismiss the dialog, so the entry does not stay open.
                if (et_D.getText().length() < 1 || et_Az.getText().length() < 1) {
                    make_Red(getActivity(), R.string.st_Error, LENGTH_LONG).show();
                    return;
                }
                // Blank width and offset get the defaults 7 and 0 so the parses below do not fail
                // on empty text.
                if (et_W.getText().length() < 1) et_W.setText("7");
                if (et_dX.getText().length() < 1) et_dX.setText("0");

                // Cross subtracts dM when filling the field, and adding it here undoes that. A
                // field of 100 with dM 5 gives dir 105.
                if (rb_MK.isChecked()) dM = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
                else dM = 0;
                final double dir = F.parseDeg(et_Az.getText().toString()) + dM;

                AREA are = new AREA();
                GeoPoint ppp;
                // With rb_Ot the far point lies along dir from the waypoint (type MPS). Otherwise
                // it lies along dir + 180, so the line runs toward the waypoint on course dir
                // (type MPR). In both cases the distance is converted to "m" through F.toS first.
                if (rb_Ot.isChecked()) {
                    ppp = gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (dir));
                    are.Type = "MPS";
                } else {
                    if (!sw_dA.isChecked())
                        ppp = gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (dir + 180));
                    else {
                        // Correct the direction by the difference between the course and the back bearing from the far point
                        double dif = dir - gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (dir + 180)).bearingTo(gps_Map.ppm_end.GP);
                        // Turning the outbound bearing by dif brings the far point's bearing back
                        // to the waypoint closer to dir. For dir 90 and a back bearing of 88, dif
                        // is 2 and the point goes along 272 instead of 270.
                        ppp = gps_Map.ppm_end.GP.destinationPoint(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"), (float) (dif + dir + 180));
                    }
                    are.Type = "MPR";
                }

                are.Name = et_Name.getText().toString().concat(" ").concat(F.RoundToStr(dir, 0)).concat("°");
                if (sw_Arrow.isChecked()) are.Type = are.Type.concat("_Arrow");
                if (sw_Az.isChecked()) are.Type = are.Type.concat("_Az");
                // Intermediate points every 10 km along the line
                ArrayList<GeoPoint> aps = new ArrayList<>();
                aps.add(gps_Map.ppm_end.GP);
                // distanceTo gives whole metres, and points are added strictly below dist. 25 km
                // yields start, 10 km, 20 km and end; exactly 10 km yields only the two ends.
                final int dist = gps_Map.ppm_end.GP.distanceTo(ppp);
                // d is measured from the waypoint to ppp, not taken from dir, so the points follow
                // whichever direction placed ppp, including the +180 and sw_dA cases.
                double d = gps_Map.ppm_end.GP.bearingTo(ppp);
                for (int i = 10000; i < dist; i += 10000) aps.add(gps_Map.ppm_end.GP.destinationPoint(i, (float) (d)));
                aps.add(ppp);
                are.GPs = aps.toArray(new GeoPoint[0]);

                are.color = color;
                are.width = Integer.parseInt(et_W.getText().toString());

                // lp is the lpGP preference plus one, passed as the precision to F.GeoPointToStr.
                // Info quotes the azimuth as typed, without dM.
                final int lp = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
                are.Info = gps_Map.ppm_end.Name.concat(": GP = ").concat(F.GeoPointToStr(gps_Map.ppm_end.GP, lp)).concat(", A = ").concat(et_Az.getText().toString()).concat("°");
                are.radius = F.toS(Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m");

                // Spinner position times ten: the third entry (position 2) gives 20.
                are.show = (sp_line.getSelectedItemPosition()) * 10;

                IxsaVio.Options.edit().putString("peleng_Dist", et_D.getText().toString()).apply();
                IxsaVio.Options.edit().putString("peleng_Width", et_W.getText().toString()).apply();
                IxsaVio.Options.edit().putBoolean("peleng_dA", sw_dA.isChecked()).apply();
                IxsaVio.Options.edit().putBoolean("peleng_Arrow", sw_Arrow.isChecked()).apply();
                IxsaVio.Options.edit().putBoolean("peleng_Az", sw_Az.isChecked()).apply();
                IxsaVio.Options.edit().putBoolean("peleng_Na", rb_Na.isChecked()).apply();
                // The cast drops the fraction, so a radius of 12.7 m is saved as 12.
                IxsaVio.Options.edit().putInt("peleng_dX", (int) are.radius).apply();

                pelengs.add(are);
                ((gps_Map) getActivity()).mapView.invalidate();
            }
        })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return ddlg_Peleng.create();
    }

    @Override
    public void onClick(View v) {
        AREA are;
        switch (v.getId()) {
            case R.id.bt_Cross:
                // Cross takes the distance from cur_GP to the waypoint, in the unit from F.getS.
                // It takes the bearing toward the waypoint for rb_Na or away from it for rb_Ot,
                // minus dM and normalised by F.to360.
                if (rb_MK.isChecked()) dM = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
                else dM = 0;
                et_D.setText(F.RoundToStr(F.toS(gps_Map.cur_GP.distanceTo(gps_Map.ppm_end.GP), "m", F.getS(getActivity())), 100));
                if (rb_Na.isChecked())
                    et_Az.setText(F.RoundToStr(F.to360(gps_Map.cur_GP.bearingTo(gps_Map.ppm_end.GP) - dM), 100));
                else et_Az.setText(F.RoundToStr(F.to360(gps_Map.ppm_end.GP.bearingTo(gps_Map.cur_GP) - dM), 100));
                break;
            case R.id.bt_Mark:
                // n touched points give n − 1 lines, each from sp to fp, with dM taken at sp.
                for (int i = 0; i < touch_RWEs.size() - 1; i++) {
                    are = new AREA();
                    final GeoPoint sp = touch_RWEs.get(i).GP;
                    final GeoPoint fp = touch_RWEs.get(i + 1).GP;

                    if (rb_MK.isChecked()) dM = ((gps_Map) getActivity()).GM.dM(sp);
                    else dM = 0;
                    double dir = sp.bearingTo(fp);

                    // No dM is added to dir here, so the line follows sp to fp exactly; only the
                    // name shows the bearing minus dM.
                    are.Name = et_Name.getText().toString().concat(" ").concat(F.RoundToStr(F.to360(dir - dM), 0)).concat("°");

                    // rb_Ot only picks the type here, and sw_dA is not consulted.
                    if (rb_Ot.isChecked()) are.Type = "MPS";
                    else are.Type = "MPR";
                    if (sw_Arrow.isChecked()) are.Type = are.Type.concat("_Arrow");
                    if (sw_Az.isChecked()) are.Type = are.Type.concat("_Az");

                    ArrayList<GeoPoint> aps = new ArrayList<>();
                    aps.add(sp);

                    final int dist = sp.distanceTo(fp);
                    for (int ii = 10000; ii < dist; ii += 10000) aps.add(sp.destinationPoint(ii, (float) (dir)));
                    aps.add(fp);
                    are.GPs = aps.toArray(new GeoPoint[0]);

                    are.color = color;
                    // Blank width and offset fall back to the same defaults as OK before parsing.
                    if (et_W.getText().length() < 1) et_W.setText("7");
                    if (et_dX.getText().length() < 1) et_dX.setText("0");
                    are.width = Integer.parseInt(et_W.getText().toString());

                    final int lp = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
                    // Info uses the waypoint's name with the coordinates of sp and the azimuth
                    // field as typed, which is not checked for emptiness here.
                    are.Info = gps_Map.ppm_end.Name.concat(": GP = ").concat(F.GeoPointToStr(sp, lp)).concat(", A = ").concat(et_Az.getText().toString()).concat("°");
                    are.radius = F.toS(Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m");

                    are.show = (sp_line.getSelectedItemPosition()) * 10;

                    pelengs.add(are);
                }
                ((gps_Map) getActivity()).mapView.invalidate();
                // Mark closes the dialog itself and, unlike OK, saves no preferences.
                getDialog().cancel();
                break;
            case R.id.bt_color:
                // The picker starts from the current color with an alpha slider. Its callback
                // updates color, the button background and the hex label, so lines built
                // afterwards use the new value.
                ColorPickerDialog cpd = new ColorPickerDialog(v.getContext(), color);
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int _color) {
                        color = _color;
                        bt_color.setBackgroundColor(color);
                        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
                    }
                });
                cpd.show();
                break;
        }
    }

}
