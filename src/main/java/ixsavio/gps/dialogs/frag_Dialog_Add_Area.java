/*
 * Shows a dialog that adds a new polygon area to one of the map's navigation databases, or edits
 * an existing row in its `areas` table, and saves the result through
 * `load_Objects.add_Area_to_DB`. `init` must run before the dialog is shown, because
 * `onCreateDialog` reads `bun` for the database index, the row id and a default position. The
 * polygon's points live in the static `al_GPs` list, which outlives the fragment.
 * `frag_Dialog_Add_GP` is opened from here to add or edit points, and any message sent to
 * `h_Data_to_GPs` rebuilds the point spinner from that list. On save, the form fields, colour and
 * spinners are packed into an `AREA` and the map is redrawn.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AREA;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

//=============================================================================================================
public class frag_Dialog_Add_Area extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the arguments given to `init` (keys "dbs", "id", "Lat", "Lon"), plus the restored
     * field texts after a configuration change; being static, one copy is shared by every
     * instance.
     */
    static Bundle bun;
    EditText etName, etLat, etLon, etW, etInfo;
    Spinner sp_dbs, sp_Show, sp_Line, sp_Type;
    TextView tv_color;
    /**
     * ARGB colour of the area, used as the default when no saved colour is found.
     */
    int color = 0xff484848;

    /**
     * Static so that code outside this fragment can post to it and see the same adapter and
     * points; `al_GPs` keeps its points between dialog instances until cleared.
     */
    static Handler h_Data_to_GPs;
    static ArrayAdapter<String> a_GPs, a_dbs;
    static ArrayList<GeoPoint> al_GPs = new ArrayList<GeoPoint>();
    Spinner sp_GPs;

    /**
     * `GP_format` is a 1-based index into `R.array.GP_opt`, `dbs` an index into `gps_Map.nav_dbs`,
     * and `id_area` the row `_id` being edited, or -1 for a new area.
     */
    int GP_format, id_area, dbs;
    Button bt_color;

//=============================================================================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_add_area, new LinearLayout(getActivity()), false);

        // The "lpGP" preference is stored as a string holding a 0-based choice, so one is added;
        // an empty value falls back to format 1.
        String tmp = IxsaVio.Options.getString("lpGP","0");
        if(!tmp.isEmpty())
            GP_format = Integer.parseInt(tmp) + 1;
        else
            GP_format = 1;

        etName =(EditText) v.findViewById(R.id.et_Name);
        etLat =(EditText) v.findViewById(R.id.et_Lat);
        etLon =(EditText) v.findViewById(R.id.et_Lon);
        etW =(EditText) v.findViewById(R.id.et_W);
        etInfo =(EditText) v.findViewById(R.id.et_Info);

        // Restored state replaces `bun` entirely; this keeps "dbs", "id", "Lat" and "Lon" only
        // because `onSaveInstanceState` copied `bun` into the saved state first.
        if(savedInstanceState != null && savedInstanceState.size() > 0) {
            bun = new Bundle();
            bun.putAll(savedInstanceState);
            etName.setText(bun.getString("etName", ""));
            etLat.setText(bun.getString("etLat", ""));
            etLon.setText(bun.getString("etLon", ""));
            etW.setText(bun.getString("etW", ""));
            etInfo.setText(bun.getString("etInfo", ""));
            color = bun.getInt("color", 0xff484848);

        }

        sp_dbs = (Spinner)v.findViewById(R.id.sp_NameDB);
        // Closed and drop-down rows both come from `super.getView`, so both use the
        // `simple_spinner_item` layout at text size 22.
        a_dbs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(22f);
                return tv;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(22f);
                return v;
            }
        };

        // Lists only the file name of each database path, in the same order as `nav_dbs`, so a
        // spinner position can be used directly as an index into it.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            a_dbs.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());
        }
        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the chosen database; the save step writes to `nav_dbs.get(dbs)`.
                dbs = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_Show = (Spinner)v.findViewById(R.id.sp_Show);
        sp_Line = (Spinner)v.findViewById(R.id.sp_Line);
        sp_Type = (Spinner)v.findViewById(R.id.sp_Type);

        a_GPs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(18f);
                // White text applies only to the closed spinner view; drop-down rows keep the
                // layout's default colour.
                v.setTextColor(0xffffffff);
                return v;
            }
            @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(18f);
                return v;
            }
        };
        sp_GPs = (Spinner)v.findViewById(R.id.sp_GPs);
        sp_GPs.setAdapter(a_GPs);

        Button bt_gp_Add = (Button) v.findViewById(R.id.bt_gp_Add);
        bt_gp_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add passes -1 as the second argument, whereas Edit passes the selected index
                // twice.
                frag_Dialog_Add_GP.init(sp_GPs.getSelectedItemPosition(), -1);
                new frag_Dialog_Add_GP().show(getFragmentManager(), "frag_Dialog_Add_GP");
            }
        });

        Button bt_gp_Edit = (Button) v.findViewById(R.id.bt_gp_Edit);
        bt_gp_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_Dialog_Add_GP.init(sp_GPs.getSelectedItemPosition(), sp_GPs.getSelectedItemPosition());
                new frag_Dialog_Add_GP().show(getFragmentManager(), "frag_Dialog_Add_GP");
            }
        });

        Button bt_gp_Del = (Button) v.findViewById(R.id.bt_gp_Del);
        bt_gp_Del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `getSelectedItemPosition` returns -1 when the spinner is empty, so this check
                // stops `remove` from being called with an invalid index.
                if(sp_GPs.getSelectedItemPosition() < 0) return;
                al_GPs.remove(sp_GPs.getSelectedItemPosition());
                put_Data_to_GPs();
            }
        });

        Button bt_gp_Zam = (Button) v.findViewById(R.id.bt_gp_Zam);
        bt_gp_Zam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the polygon by appending a new point equal to the first; with no points
                // there is nothing to close.
                if(al_GPs.size() < 1) return;
                al_GPs.add(new GeoPoint(al_GPs.get(0)));
                put_Data_to_GPs();
            }
        });

        tv_color = (TextView) v.findViewById(R.id.tv_color);
        tv_color.setOnClickListener(this);

        bt_color = (Button) v.findViewById(R.id.bt_color);
        bt_color.setOnClickListener(this);
        bt_color.setBackgroundColor(color);
        // Shows the colour as hexadecimal, e.g. the default gives " #FF484848".
        tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
//--------------------------------------
        Button bt_Convert_GP = (Button) v.findViewById(R.id.bt_Convert_GP);
        // `GP_format` is 1-based, so one is subtracted to index the option names.
        bt_Convert_GP.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));
        bt_Convert_GP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From the formats 1, 2 and 5 the button cycles 1→2→5→1. A start value of 3, taken
                // from the preference, moves to 4 and then to 5.
                GP_format++;
                if(GP_format == 3) GP_format = 5;   // форматы 3 и 4 пропускаются
                if(GP_format == 6) GP_format = 1;

                Button bt = (Button) v;;
                bt.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format - 1]));

                // Empty fields become "0" so that `parseDeg` always has text to parse before the
                // value is reformatted in the new format.
                if(etLat.getText().length() < 1) etLat.setText("0");
                if(etLon.getText().length() < 1) etLon.setText("0");

                etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
            }
        });

        // On a fresh dialog the shared list is emptied. After a configuration change the static
        // list still holds the user's points, so it is kept.
        if(savedInstanceState == null) al_GPs.clear();
        // A missing "id" defaults to -1, which selects the add path below.
        dbs = bun.getInt("dbs", 0);
        id_area = bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);
//----------------------------------
        h_Data_to_GPs = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                put_Data_to_GPs();
                return false;
            }
        });
//-----------------------------------------------------------------
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // A new area starts with the latitude and longitude passed to `init`, or 0 when they are
        // absent.
        if(id_area < 0) {
            adb.setTitle(R.string.GPS_Add_Area_Dialog_Title);
            etLat.setText(F.DegToStr(bun.getDouble("Lat", 0), GP_format, false));
            etLon.setText(F.DegToStr(bun.getDouble("Lon", 0), GP_format, false));
        }else{
            adb.setTitle(R.string.GPS_Edit_Area_Dialog_Title);
            // Reads columns by position: 1 name, 2 type, 3 info, 4 latitude, 5 longitude, 6 width,
            // 7 colour, 8 display code, 13 point blob.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = " + id_area, null);
            if (c.moveToFirst()) {
                // The row belongs to this database, so the database choice is locked while
                // editing.
                sp_dbs.setEnabled(false);
                etName.setText(c.getString(1));

                // Coordinates come from the row only when the fields are still empty, so text
                // restored after a configuration change is kept.
                if(etLat.getText().length() < 1)
                    etLat.setText(F.DegToStr(Double.parseDouble(c.getString(4)), GP_format, false));
                if(etLon.getText().length() < 1)
                    etLon.setText(F.DegToStr(Double.parseDouble(c.getString(5)), GP_format, false));

                etW.setText(c.getString(6));
                etInfo.setText(c.getString(3));

                color = c.getInt(7);
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));

                // Later matches overwrite earlier ones. A type that matches no prefix, including
                // the saved "FIR-UIR", stays at index 0. The saved "TMA" matches the "TM"
                // prefix and reloads as index 8.
                sp_Type.setSelection(0);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("FVR")) sp_Type.setSelection(1);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("DA"))  sp_Type.setSelection(3);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("PR"))  sp_Type.setSelection(2);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("RE"))  sp_Type.setSelection(4);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("MIL")) sp_Type.setSelection(5);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("CTR")) sp_Type.setSelection(6);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("CTA")) sp_Type.setSelection(7);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("TM"))  sp_Type.setSelection(8);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("UN"))  sp_Type.setSelection(9);
                if(c.getString(2).toUpperCase(Locale.getDefault()).startsWith("US"))  sp_Type.setSelection(10);

                sp_Show.setSelection(c.getInt(8) % 10);
                sp_Line.setSelection(c.getInt(8) / 10);

                // The blob holds big-endian float pairs, latitude then longitude, 8 bytes per
                // point. If its length is not a multiple of 8, e.g. 12 bytes, the second pass
                // reads past the end. The `EOFException` then lands in the catch and the list is
                // emptied.
                DataInputStream dis= new DataInputStream(new ByteArrayInputStream(c.getBlob(13)));
                try {
                    int count = dis.available();     // количество байт
                    // Points are loaded only into an empty list, so points kept from before a
                    // configuration change win over the stored ones.
                    if(count > 3 && al_GPs.isEmpty()){
                        for(int i = 0; i < count; i+=8) {
                            al_GPs.add(new GeoPoint(dis.readFloat(), dis.readFloat()));
                        }
                    }
                } catch (IOException ex) {
                    al_GPs.clear();
                }
            }else id_area = -1;
            c.close();
        }
//-----------------------------------------------------------------
        if (gps_Map.touch_RWEs.size() > 1 && al_GPs.size() < 1) {
            for( RWE rwe : gps_Map.touch_RWEs) {
                al_GPs.add(rwe.GP);
            }
        }
        if(al_GPs.size() > 0)
            put_Data_to_GPs();
//-----------------------------------------------------------------
        adb.setView(v);
        adb.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A name and at least one point are required. Otherwise only the red toast appears
                // and nothing is written.
                if(etName.getText().length() < 1 || al_GPs.size() < 1) {
                    myToast.make_Red(getActivity(), R.string.err_Create_Area, Toast.LENGTH_LONG).show();
                    return;
                }
                // Records the path of the chosen database under "last_DB_Use" in the preferences.
                IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(sp_dbs.getSelectedItemPosition()).getPath()).apply();

                AREA area = new AREA();
                area.GPs = al_GPs.toArray(new GeoPoint[0]);
                // Both coordinate fields are filled on open, so the centre of the points is used
                // only when the user has emptied one of them.
                if(etLat.getText().length() >= 1 && etLon.getText().length() >= 1) {
                    double tmpLat, tmpLon;
                    tmpLat = F.parseDeg(etLat.getText().toString());
                    tmpLon = F.parseDeg(etLon.getText().toString());
                    area.GP = new GeoPoint(tmpLat, tmpLon);
                }else {
                    // центр по всем точкам, кроме замыкающей
                    double sLat = 0, sLon = 0;
                    int n = area.GPs.length;
                    if (n > 1 && area.GPs[n - 1].equals(area.GPs[0])) n--;
                    for (int i = 0; i < n; i++) {
                        sLat += area.GPs[i].getLatitude();;
                        sLon += area.GPs[i].getLongitude();;
                    }
                    // The average excludes the last point when it repeats the first, as the close
                    // button adds, so the closing point is not counted twice. Three points A, B,
                    // A give the centre (A+B)/2.
                    sLat /= (double) n;
                    sLon /= (double) n;
                    area.GP = new GeoPoint(sLat, sLon);
                }
                area.Name = etName.getText().toString();
                area.Info = etInfo.getText().toString();
                // An empty width field gives a width of 7; any other text is parsed as an integer.
                if(etW.getText().length() < 1) area.width = 7;
                else area.width = Integer.parseInt(etW.getText().toString());
                area.color = color;
                // Inverse of the split on load: line index 2 and show index 3 give 23.
                area.show = sp_Line.getSelectedItemPosition() * 10 + sp_Show.getSelectedItemPosition();
                // The index order here matches the prefix order used when loading: index 2
                // saves "Prohibited" and reloads from "PR" as index 2.
                if(sp_Type.getSelectedItemPosition() == 0) area.Type = "FIR-UIR";
                if(sp_Type.getSelectedItemPosition() == 1) area.Type = "FVR";
                if(sp_Type.getSelectedItemPosition() == 2) area.Type = "Prohibited";
                if(sp_Type.getSelectedItemPosition() == 3) area.Type = "Danger";
                if(sp_Type.getSelectedItemPosition() == 4) area.Type = "Restricted";
                if(sp_Type.getSelectedItemPosition() == 5) area.Type = "Military";
                if(sp_Type.getSelectedItemPosition() == 6) area.Type = "CTR";
                if(sp_Type.getSelectedItemPosition() == 7) area.Type = "CTA";
                if(sp_Type.getSelectedItemPosition() == 8) area.Type = "TMA";
                if(sp_Type.getSelectedItemPosition() == 9) area.Type = "UnKnow";
                if(sp_Type.getSelectedItemPosition() == 10) area.Type = "User";

                // Passes `id_area`, which is -1 for a new area or a missing row.
                load_Objects.add_Area_to_DB(gps_Map.nav_dbs.get(dbs), area, id_area);
                // Clearing the touched points stops them seeding the next dialog's polygon. The
                // cast requires the host activity to be a `gps_Map`.
                gps_Map.touch_RWEs.clear();
                ((gps_Map) getActivity()).mapView.invalidate();

                // Notifies the near-objects dialog, if it has set its handler, so that it can
                // refresh.
                if(frag_Dialog_Near_Obj.handler != null)
                    frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
            }
        });
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back and outside touches do not close the dialog; only the two buttons do.
        adb.setCancelable(false);
        return adb.create();

    }
//=============================================================================================================
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The `init` arguments are copied first so that they survive recreation; the current field
        // texts and colour are then added. The points are not saved here, as they stay in the
        // static list.
        outState.putAll(bun);
        outState.putString("etName", etName.getText().toString());
        outState.putString("etLat", etLat.getText().toString());
        outState.putString("etLon", etLon.getText().toString());
        outState.putString("etW", etW.getText().toString());
        outState.putString("etInfo", etInfo.getText().toString());
        outState.putInt("color", color);
    }
//=============================================================================================================
    public static void init(Bundle bundle){
        bun = new Bundle();
        bun.putAll(bundle);
    }

    /**
     * Serves both the colour swatch button and the hex text. It opens a picker with an alpha
     * slider, and each change updates `color`, the swatch and the hex label together.
     */
    @Override
    public void onClick(View v) {

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(v.getContext(), color);
        colorPickerDialog.setAlphaSliderVisible(true);
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int _color) {
                color = _color;
                bt_color.setBackgroundColor(color);
                tv_color.setText(String.format(" #%s", Integer.toHexString(color).toUpperCase()));
            }
        });
        colorPickerDialog.show();
    }
//=============================================================================================================
    void put_Data_to_GPs(){
        a_GPs.clear();
        for(int i = 0; i < al_GPs.size(); i++){
            a_GPs.add((i + 1) + ": " + F.GeoPointToStr(al_GPs.get(i), GP_format));
        }
        a_GPs.notifyDataSetChanged();
        sp_GPs.setSelection(al_GPs.size() - 1);
    }
//=============================================================================================================

}
