/*
 * Shows a dialog that chooses how course is reckoned (option sw_Type_Kurs 0, 1 or 2, via rb_IK,
 * rb_MK, rb_UK) and edits an offset and an anchor point for it. onCreateDialog fills the widgets
 * from the shared IxsaVio.Options preferences and from static gps_Map state. The three offset
 * buttons go through onClick and only fill the et_dAu field. OK and the neutral button both call
 * setType_Kurs, which writes the choice back to the options and to gps_Map.dM and redraws the map
 * when the host is gps_Map. The neutral button then sets and saves gps_Map.GP_opor, which must
 * come after setType_Kurs because that call clears it.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.GeoMag;
import ixsavio.gps.gps_Map;

/**
 * The class is its own View.OnClickListener so the three bt_UK_* buttons share one handler; every
 * widget field is bound in onCreateDialog and is null before it runs.
 */
public class frag_Dialog_Type_Kurs extends DialogFragment implements View.OnClickListener {
    Switch sw_ChO_PPM, sw_IL_76;
    EditText et_Lat, et_Lon, et_dAu;
    TextView tv_Opor; // event на click - очистить координаты
    GeoMag gm;

    RadioButton rb_IK, rb_MK, rb_UK, rb_Value_dA, rb_Value_UK;

    Button bt_UK_0, bt_UK_IK, bt_UK_MK;

    /**
     * GP_format is the lpGP option plus one, so the default "0" gives 1; n is a scratch route
     * point index reused by every handler.
     */
    int GP_format, n;

    public frag_Dialog_Type_Kurs() { // требуется пустой конструктор
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The ScrollView is passed only so inflate can build layout params; attachToRoot false
        // keeps the view detached until the AlertDialog takes it through setView.
        ViewGroup nullParent = new ScrollView(getActivity());
        View v = inflater.inflate(R.layout.dialog_type_kurs, nullParent, false);

        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

        sw_ChO_PPM = (Switch) v.findViewById(R.id.sw_ChO_PPM);
        sw_ChO_PPM.setChecked(IxsaVio.Options.getBoolean("sw_ChO_PPM", true));

        sw_IL_76 = (Switch) v.findViewById(R.id.sw_IL_76);
        sw_IL_76.setChecked(IxsaVio.Options.getBoolean("ISR_IL_76", false));

        et_dAu = (EditText) v.findViewById(R.id.et_dAu_UK);

        et_Lat = (EditText) v.findViewById(R.id.et_Lat);
        et_Lon = (EditText) v.findViewById(R.id.et_Lon);
        // The coordinate fields prefer the saved anchor, then a point of the active route, then
        // the current position.
        if (gps_Map.GP_opor != null) {
            et_Lat.setText(F.DegToStr(gps_Map.GP_opor.getLatitude(), GP_format, false));
            et_Lon.setText(F.DegToStr(gps_Map.GP_opor.getLongitude(), GP_format, false));
        } else {
            if ((gps_Map.N_rou_Active >= 0) && (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() >= 1)) {
                n = gps_Map.N_ppm_Active - 1;
                // With N_ppm_Active 3 this picks index 2; with 0, or with the switch off, it falls
                // back to the first route point at index 0.
                if ((n < 0) || (!sw_ChO_PPM.isChecked())) n = 0;
                et_Lat.setText(F.DegToStr(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLatitude(), GP_format, false));
                et_Lon.setText(F.DegToStr(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLongitude(), GP_format, false));
            } else {
                et_Lat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
                et_Lon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
            }
        }

        rb_IK = (RadioButton) v.findViewById(R.id.rb_IK);
        rb_MK = (RadioButton) v.findViewById(R.id.rb_MK);
        rb_UK = (RadioButton) v.findViewById(R.id.rb_UK);
        rb_Value_dA = (RadioButton) v.findViewById(R.id.rb_Value_dA);
        rb_Value_UK = (RadioButton) v.findViewById(R.id.rb_Value_UK);

        // Each branch re-reads the option; a value other than 0, 1 or 2 leaves all three course
        // buttons unchecked but still checks rb_Value_UK.
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 0) rb_IK.setChecked(true);
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) rb_MK.setChecked(true);
        if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 2) {
            rb_UK.setChecked(true);
            rb_Value_dA.setChecked(true);
            // The field shows -dM so it round-trips with setType_Kurs, which stores the negated
            // field value: a dM of -30 shows as 30.0.
            et_dAu.setText(String.format(Locale.ROOT, "%.1f", -gps_Map.dM));
        } else {
            rb_Value_UK.setChecked(true);
        }

        bt_UK_0 = (Button) v.findViewById(R.id.bt_UK_0);
        bt_UK_0.setOnClickListener(this);
        bt_UK_IK = (Button) v.findViewById(R.id.bt_UK_IK);
        bt_UK_IK.setOnClickListener(this);
        bt_UK_MK = (Button) v.findViewById(R.id.bt_UK_MK);
        bt_UK_MK.setOnClickListener(this);

        tv_Opor = (TextView) v.findViewById(R.id.tv_Opor);
        tv_Opor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty fields the neutral button and bt_UK_MK fall back to the current
                // position.
                et_Lat.setText("");
                et_Lon.setText("");
            }
        });

        // One gm per dialog, shared by the neutral button and bt_UK_MK.
        gm = new GeoMag();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.opt_tl_Type_Kurs)
                .setView(v)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setType_Kurs();
                            }
                        }
                )
                .setNeutralButton(R.string.GPS_Mode_GPK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myToast.make_Blue(getActivity(), R.string.GPK_Change_ChO, Toast.LENGTH_SHORT).show();

                                setType_Kurs();

                                // опорная точка: ППМ маршрута, введённые координаты или текущее место
                                if ((gps_Map.N_rou_Active >= 0) && (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() >= 1) && sw_ChO_PPM.isChecked()) {
                                    n = gps_Map.N_ppm_Active - 1;
                                    if (n < 0) n = 0;
                                    // A new GeoPoint is built so the setAltitude call below
                                    // changes the anchor and not the route point.
                                    gps_Map.GP_opor = new GeoPoint(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP);
                                } else {
                                    // Only when both fields hold text are they parsed; one empty
                                    // field means the current position is used.
                                    if ((et_Lat.getText().length() > 0) && (et_Lon.getText().length() > 0))
                                        gps_Map.GP_opor = new GeoPoint(F.parseDeg(et_Lat.getText().toString()),
                                                F.parseDeg(et_Lon.getText().toString()));
                                    else gps_Map.GP_opor = new GeoPoint(gps_Map.cur_GP);
                                }

                                // The altitude slot of GP_opor carries the gm.dM value at the
                                // anchor and is saved next to the coordinates as GP_opor_dM.
                                gps_Map.GP_opor.setAltitude(gm.dM(gps_Map.GP_opor.getLatitude(),
                                        gps_Map.GP_opor.getLongitude()));
                                // These are the keys setType_Kurs removes, so a saved anchor
                                // survives only when it is set through the neutral button.
                                IxsaVio.Options.edit().putFloat("GP_opor_Lat", (float) gps_Map.GP_opor.getLatitude()).apply();
                                IxsaVio.Options.edit().putFloat("GP_opor_Lon", (float) gps_Map.GP_opor.getLongitude()).apply();
                                IxsaVio.Options.edit().putFloat("GP_opor_dM", (float) gps_Map.GP_opor.getAltitude()).apply();

                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.st_Cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                )
                .create();
    }

    @Override
    public void onClick(View v) {
        // Any offset button switches the dialog to conditional course with a direct offset value,
        // so setType_Kurs later stores the field negated.
        rb_UK.setChecked(true);
        rb_Value_dA.setChecked(true);
        switch (v.getId()) {
            case R.id.bt_UK_0:
                // bt_UK_0 copies gps_Map.cur_K, while bt_UK_IK writes zero, which yields dM = 0
                // just as IK does.
                et_dAu.setText(String.format(Locale.ROOT, "%.1f", gps_Map.cur_K));
                break;
            case R.id.bt_UK_IK:
                et_dAu.setText("0");
                break;
            case R.id.bt_UK_MK:
                // Starts from the current position and replaces it with the typed coordinates when
                // both fields are filled.
                GeoPoint dGP = new GeoPoint(gps_Map.cur_GP);
                if ((et_Lat.getText().length() > 0) && (et_Lon.getText().length() > 0))
                    dGP.setCoords(F.parseDeg(et_Lat.getText().toString()),
                            F.parseDeg(et_Lon.getText().toString()));
                double mk;
                // With the switch on, a route point wins over dGP, chosen by the same index rule
                // as in onCreateDialog.
                if ((gps_Map.N_rou_Active > -1) && (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() > 0) && sw_ChO_PPM.isChecked()) {
                    n = gps_Map.N_ppm_Active - 1;
                    if (n < 0) n = 0;
                    mk = gm.dM(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLatitude(),
                            gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).GP.getLongitude());
                } else
                    mk = gm.dM(dGP.getLatitude(), dGP.getLongitude());
                // The field gets -mk, so setType_Kurs turns it back into dM = mk: an mk of 7.5
                // shows as -7.5.
                et_dAu.setText(String.format(Locale.ROOT, "%.1f", -mk));
                break;
        }
    }

    /**
     * Clears the saved anchor, saves both switches and the course type, and recomputes gps_Map.dM
     * for IK and conditional course; MK leaves gps_Map.dM as it was.
     */
    void setType_Kurs() {
        // сброс сохранённой опорной точки
        IxsaVio.Options.edit().remove("GP_opor_Lat").apply();
        IxsaVio.Options.edit().remove("GP_opor_Lon").apply();
        IxsaVio.Options.edit().remove("GP_opor_dM").apply();

        IxsaVio.Options.edit().putBoolean("sw_ChO_PPM", sw_ChO_PPM.isChecked()).apply();
        IxsaVio.Options.edit().putBoolean("ISR_IL_76", sw_IL_76.isChecked()).apply();
        // Nulling GP_opor here is why the neutral button must set its anchor only after this call.
        gps_Map.GP_opor = null;
        if (rb_IK.isChecked()) { // ИК
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 0).apply();
            gps_Map.dM = 0;
        }
        if (rb_MK.isChecked()) { // МК
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 1).apply();
        }
        if (rb_UK.isChecked()) { // Условный курс
            IxsaVio.Options.edit().putInt("sw_Type_Kurs", 2).apply();
            // An empty field is written back as "0" so parseDouble below gets a number.
            if (et_dAu.getText().length() < 1) et_dAu.setText("0");
            // The base is cur_K, or K of the chosen route point when the switch is on; it matters
            // only when rb_Value_UK is checked.
            double dAu = gps_Map.cur_K;

            if ((gps_Map.N_rou_Active > -1) && (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() > 0) && sw_ChO_PPM.isChecked()) {
                n = gps_Map.N_ppm_Active - 1;
                if (n < 0) n = 0;
                dAu = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(n).K;
            }
            //условный курс
            double dM = -(rb_Value_dA.isChecked() ?
                    (Double.parseDouble(et_dAu.getText().toString()))
                    : (Double.parseDouble(et_dAu.getText().toString()) - dAu));
            // With rb_Value_UK, field 100 and base 80 give dM = -(100 - 80) = -20; with
            // rb_Value_dA, field 30 gives -30; text parseDouble cannot read throws
            // NumberFormatException before anything is stored.
            IxsaVio.Options.edit().putFloat("Type_Kurs_dA", (float) dM).apply();
            gps_Map.dM = dM;
        }

        // обновление отображения курса на карте
        if (getActivity().getClass().equals(gps_Map.class)) {
            // Runs only when the host's class is exactly gps_Map, since getClass is compared:
            // tv_dM turns red for MK and blue otherwise, is cleared, and the map view is
            // invalidated to redraw.
            if (rb_MK.isChecked()) ((gps_Map) getActivity()).tv_dM.setTextColor(0xFFFF0000);
            else ((gps_Map) getActivity()).tv_dM.setTextColor(0xFF0000FF);

            ((gps_Map) getActivity()).tv_dM.setText("");
            if (gps_Map.N_rou_Active < 0) ((gps_Map) getActivity()).setBearing(-1d, -1d);
            ((gps_Map) getActivity()).mapView.invalidate();
        }
    }
}
