/*
 * Asks for an orbit radius and replaces navigation with a one-point route centred on a chosen
 * point. `init` must run before showing to set the name prefix and the centre. The radius field
 * works in the user's distance unit and is converted to whole metres on OK. `fly_Orbita` stops any
 * current route, inserts the new route first in `gps_Map.routes` and makes it active. It stores
 * the radius both in `gps_Map.R_Orbita` and in Options, which prefills the field next time.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

/**
 * Полёт по орбите вокруг точки: маршрут из одного ППМ в центре и радиус gps_Map.R_Orbita (м),
 * по которым оверлей ведёт по окружности.
 */
public class frag_Dialog_Fly_Orbita extends DialogFragment {

    String prefix = "";
    GeoPoint centre;
    EditText et_R;

    /**
     * The centre is copied, so later changes to the caller's point don't move the orbit.
     */
    public void init(String namePrefix, GeoPoint centre) {
        prefix = namePrefix;
        this.centre = new GeoPoint(centre);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fly_orbita, new ScrollView(getActivity()), false);
        et_R = v.findViewById(R.id.et_R);
        et_R.setHint("R, " + F.getS(getActivity()));
        // Prefill: the last saved radius in metres (default 5000), converted to the display unit
        // and shown with one decimal.
        et_R.setText(String.format(Locale.ROOT, "%.1f", F.toS(IxsaVio.Options.getInt("R_Orbita", 5000), "m", F.getS(getActivity()))));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.GPS_Fly_Orbita) + ": " + prefix)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field or a missing centre does nothing. Otherwise the entry is
                        // converted back to metres and rounded, e.g. 5.0 in a kilometre unit
                        // becomes 5000.
                        if (et_R.length() > 0 && centre != null)
                            fly_Orbita((int) Math.round(F.toS(Double.parseDouble(et_R.getText().toString()), F.getS(getActivity()), "m")));
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null).create();
    }

    void fly_Orbita(int R) {
        // Radii that round to zero or below are ignored, e.g. an entry of 0.4 m.
        if (R < 1) return;
        gps_Map map = (gps_Map) getActivity();
        ROUTE route = new ROUTE();
        route.ppms = new ArrayList<>();
        PPM ppm = new PPM();
        // The point name carries the radius in display units after the prefix and "R", e.g.
        // "R5000" when the unit is metres.
        ppm.Name = prefix + "R" + Math.round(F.toS(R, "m", F.getS(map)));
        ppm.GP = new GeoPoint(centre);
        route.ppms.add(ppm);
        // `R_Orbita` is assigned only after this call, so the reset here cannot wipe the new
        // radius; moving that assignment above this line would.
        map.stopRoute(true); // сбрасывает и R_Orbita
        // Inserted at index 0 so that `N_rou_Active = 0` points at it; existing routes shift up by
        // one.
        gps_Map.routes.add(0, route);
        gps_Map.N_rou_Active = 0;
        gps_Map.N_ppm_Active = 0;
        gps_Map.R_Orbita = R;
        route.set_LZP(map);
        IxsaVio.Options.edit().putInt("R_Orbita", R).apply();
        overlayRoute.D_last = 0;
        map.setTitleText();
        map.mapView.invalidate();
    }
}
