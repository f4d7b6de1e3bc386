/*
 * Edits one rectangular pattern of parallel lines on the map, held in the shared static
 * gps_Map.area_AXP, and lays it out as points. The dialog is prefilled from the existing area, or
 * from the current map point and saved options, and then from any saved instance state. The
 * positive button rebuilds the area from the fields, calls init() to place the line points, saves
 * the values to IxsaVio.Options and redraws the map. The negative button clears the area. init()
 * turns a centre, bearing, two sizes and a spacing into runs of GeoPoints, each tagged with its
 * run number in the altitude.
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.gps_Map;

public class frag_Dialog_AXP extends DialogFragment implements View.OnClickListener {
    /**
     * One-based index into the GP_opt string array, also passed to F.DegToStr as the coordinate
     * format; it starts as the stored "lpGP" value plus one and changes with the convert button.
     */
    int GP_format;
    EditText etLat;
    EditText etLon;
    EditText etIK;
    EditText etZax;
    EditText etW;
    EditText etL;
    EditText etLine;
    Button bt_color;
    Button bt_Curr_Map;
    Button bt_Curr_K;
    TextView tv_color;
    /**
     * ARGB colour for the lines, so the top byte is alpha; 0x800000FF is also the fallback for the
     * saved option and the restored state.
     */
    int color = 0x800000FF;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ScrollView parent = new ScrollView(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_calc_gps_axp, parent, false);
        // The stored option is a zero-based string, so "0" gives format 1.
        GP_format = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
        etLat = (EditText) view.findViewById(R.id.et_Lat);
        etLon = (EditText) view.findViewById(R.id.et_Lon);
        etIK = (EditText) view.findViewById(R.id.et_IK);
        etZax = (EditText) view.findViewById(R.id.et_Zax);
        etL = (EditText) view.findViewById(R.id.et_L);
        etW = (EditText) view.findViewById(R.id.et_W);
        etLine = (EditText) view.findViewById(R.id.et_Line);
        // etL shows Type and etW shows Name, and the positive button writes them back the same
        // way, so they round-trip unchanged.
        if (gps_Map.area_AXP != null) {
            etLat.setText(F.DegToStr(gps_Map.area_AXP.GP.getLatitude(), GP_format, false));
            etLon.setText(F.DegToStr(gps_Map.area_AXP.GP.getLongitude(), GP_format, false));
            etIK.setText(gps_Map.area_AXP.Info);
            etZax.setText(String.valueOf(Math.round(gps_Map.area_AXP.radius)));
            etL.setText(gps_Map.area_AXP.Type);
            etW.setText(gps_Map.area_AXP.Name);
            etLine.setText(String.valueOf(gps_Map.area_AXP.width));
            color = gps_Map.area_AXP.color;
        } else {
            etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
            etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
            etIK.setText("0");
            etZax.setText("");
            etL.setText("");
            etW.setText("");
            etLine.setText(String.valueOf(IxsaVio.Options.getInt("AXP_Line", 7)));
            color = IxsaVio.Options.getInt("AXP_Color", 0x800000FF);
        }

        // Restored text overrides both branches above, so a recreated dialog keeps unsaved edits;
        // it runs before the colour views are set so they show the restored colour.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            etLat.setText(savedInstanceState.getString("etLat", ""));
            etLon.setText(savedInstanceState.getString("etLon", ""));
            etIK.setText(savedInstanceState.getString("etIK", "0"));
            etZax.setText(savedInstanceState.getString("etZax", ""));
            etW.setText(savedInstanceState.getString("etW", ""));
            etL.setText(savedInstanceState.getString("etL", ""));
            etLine.setText(savedInstanceState.getString("etLine", ""));
            color = savedInstanceState.getInt("color", 0x800000FF);
        }
        tv_color = (TextView) view.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);
        bt_color = (Button) view.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        // For example 0x800000FF shows as " #800000FF"; toHexString drops leading zeros, so an
        // alpha below 0x10 gives fewer than eight digits.
        tv_color.setText(String.format(Locale.ROOT, " #%s", Integer.toHexString(color).toUpperCase()));


        Button bt_Convert_GP = (Button) view.findViewById(R.id.bt_Convert_GP);
        bt_Convert_GP.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 1, 2 or 5 the format cycles 1 → 2 → 5 → 1, so formats 3 and 4 are skipped.
                GP_format++;
                if (GP_format == 3) GP_format = 5;
                if (GP_format == 6) GP_format = 1;
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
                // Empty fields become "0" so that F.parseDeg has something to read; each
                // coordinate is parsed in whatever format it shows and rewritten in the new one.
                if (etLat.getText().length() < 1) etLat.setText("0");
                if (etLon.getText().length() < 1) etLon.setText("0");
                etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));

            }
        });
        bt_Curr_Map = (Button) view.findViewById(R.id.bt_Curr_Map);
        bt_Curr_Map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
                etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
            }
        });

        bt_Curr_K = (Button) view.findViewById(R.id.bt_Curr_K);
        bt_Curr_K.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts gps_Map.cur_K, passed through F.Round with 10, into the field that init()
                // reads as the bearing.
                etIK.setText(String.valueOf(F.Round(gps_Map.cur_K, 10)));
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Calc_AXP)
                .setView(view)
                .setPositiveButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // пpoвеpим веденные данные
                        gps_Map.area_AXP = new AREA();
                        gps_Map.area_AXP.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()),
                                F.parseDeg(etLon.getText().toString()));
                        // An empty bearing becomes "0", because init() parses Info as a number.
                        gps_Map.area_AXP.Info = etIK.getText().toString();
                        if (gps_Map.area_AXP.Info.length() < 1) gps_Map.area_AXP.Info = "0";

                        // The default is written back into the field as well, so the field and the
                        // stored radius agree.
                        if (etZax.getText().toString().length() < 1) etZax.setText("25");
                        gps_Map.area_AXP.radius = Double.parseDouble(etZax.getText().toString());

                        gps_Map.area_AXP.Type = etL.getText().toString();
                        if (gps_Map.area_AXP.Type.length() < 1) gps_Map.area_AXP.Type = "1000";

                        gps_Map.area_AXP.Name = etW.getText().toString();
                        if (gps_Map.area_AXP.Name.length() < 1) gps_Map.area_AXP.Name = "1000";

                        if (etLine.getText().toString().length() < 1) etLine.setText("7");
                        // Parsing and writing back normalises the text, so "07" becomes "7".
                        gps_Map.area_AXP.width = Integer.parseInt(etLine.getText().toString());
                        etLine.setText(String.valueOf(gps_Map.area_AXP.width));
                        gps_Map.area_AXP.color = color;
                        // Must come after every assignment above, because init() reads GP, Info,
                        // Type, Name and radius, and it fills GPs.
                        init();
                        // запишем данные в настройки
                        IxsaVio.Options.edit().putBoolean("AXP", true).apply();
                        // Coordinates are saved as the displayed text in the current GP_format,
                        // not as numbers.
                        IxsaVio.Options.edit().putString("AXP_Lat", etLat.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("AXP_Lon", etLon.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("AXP_IK", gps_Map.area_AXP.Info).apply();
                        IxsaVio.Options.edit().putString("AXP_L", gps_Map.area_AXP.Type).apply();
                        IxsaVio.Options.edit().putString("AXP_W", gps_Map.area_AXP.Name).apply();
                        // The radius is saved rounded, so 12.6 is stored as "13", matching how the
                        // fields are prefilled.
                        IxsaVio.Options.edit().putString("AXP_Zax", String.valueOf(Math.round(gps_Map.area_AXP.radius))).apply();
                        IxsaVio.Options.edit().putInt("AXP_Line", gps_Map.area_AXP.width).apply();
                        IxsaVio.Options.edit().putInt("AXP_Color", gps_Map.area_AXP.color).apply();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        // The map is invalidated before closing so the new area is drawn at once.
                        dialog.cancel();

                    }
                })
                .setNegativeButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the area and the "AXP" flag are cleared; the other AXP_ options
                        // stay, so a later dialog still prefills line width and colour from them.
                        gps_Map.area_AXP = null;
                        IxsaVio.Options.edit().putBoolean("AXP", false).apply();
                        ((gps_Map) getActivity()).mapView.invalidate();
                        dialog.cancel();

                    }
                })
                .setCancelable(false)
                .create();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The raw field text is stored, even if it is not a valid number, and onCreateDialog puts
        // it back.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("etLat", etLat.getText().toString());
        savedInstanceState.putString("etLon", etLon.getText().toString());
        savedInstanceState.putString("etIK", etIK.getText().toString());
        savedInstanceState.putString("etZax", etZax.getText().toString());
        savedInstanceState.putString("etL", etL.getText().toString());
        savedInstanceState.putString("etW", etW.getText().toString());
        savedInstanceState.putString("etLine", etLine.getText().toString());
        savedInstanceState.putInt("color", color);
    }


    // Пеpеход по клинку на кнопки
    @Override
    public void onClick(final View view) {
        // Shared by tv_color and bt_color; the picker opens at the current colour with the alpha
        // slider shown, since the colour carries alpha.
        ColorPickerDialog cpd = new ColorPickerDialog(view.getContext(), color);
        cpd.setAlphaSliderVisible(true);
        cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                // Only the local field and its preview change; the area keeps its old colour until
                // the positive button is pressed.
                color = c;
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(Locale.ROOT, " #%s", Integer.toHexString(color).toUpperCase()));
            }
        });
        cpd.show();
    }

    /**
     * Rebuilds gps_Map.area_AXP.GPs from the area's other fields; the area must be non-null and
     * Info, Type and Name must parse as numbers.
     */
    public static void init() {
        double alpha = Double.parseDouble(gps_Map.area_AXP.Info);
        double W1 = Double.parseDouble(gps_Map.area_AXP.Type);
        // alpha is the bearing in degrees, W1 the run length along it and L1 the span across it;
        // the corner is found by stepping back W1/2 against the bearing, then L1/2 to the left
        // (alpha - 90), and runs are then spaced to the right (alpha + 90).
        double L1 = Double.parseDouble(gps_Map.area_AXP.Name);
        // вычислим центр первой линейки
        GeoPoint LNCenter = gps_Map.area_AXP.GP.destinationPoint(W1 / 2d, (float) (alpha + 180d));
        // вычислим левый нижний угол
        LNCenter = LNCenter.destinationPoint(L1 / 2d, (float) (alpha - 90d));

        GeoPoint GPCurr;
        ArrayList<GeoPoint> AXPs = new ArrayList<GeoPoint>();
        int start;
        // One run per radius step across the span; X starts at 0, so L1 = 1000 and radius = 25
        // give 40 runs (X = 0..975). A radius of 0 or less gives no runs.
        for (double X = 0; X < L1 && gps_Map.area_AXP.radius > 0; X = X + gps_Map.area_AXP.radius) {
            // Example: with alpha 0, W1 = L1 = 1000 and radius 25, the corner is 500 m south and
            // 500 m west of the centre; run X = 25 starts 25 m east of it and ends 1000 m north.
            GPCurr = LNCenter.destinationPoint(X, (float) (alpha + 90));
            GeoPoint GPDest = GPCurr.destinationPoint(W1, (float) (alpha));
            // The altitude carries the run number, so X = 0 gives 1 and X = 25 gives 2; rounding
            // absorbs drift in the summed X.
            GPCurr.setAltitude((Math.round((float) (X / gps_Map.area_AXP.radius))) + 1);
            GPDest.setAltitude(GPCurr.getAltitude());
            AXPs.add(GPCurr);
            // distanceTo gives whole metres, and extra points are added every 500 m strictly
            // inside the run, so a run of 1200 m gets points at 500 and 1000 between its two ends.
            start = GPCurr.distanceTo(GPDest);
            for (int k = 500; k < start; k += 500) {
                GeoPoint GPEl = GPCurr.destinationPoint(k, (float) (alpha));
                GPEl.setAltitude(GPCurr.getAltitude());
                AXPs.add(GPEl);
            }
            AXPs.add(GPDest);
        }
        // GPs is replaced on every call; with no runs it becomes an empty array.
        gps_Map.area_AXP.GPs = AXPs.toArray(new GeoPoint[0]);
    }

}
