/*
 * Shows a form that inserts or updates one row of the aws table: a segment between two named
 * points, with its coordinates, a two-way flag, usage, colour, width and display settings.
 * onCreateDialog fills the fields from the existing row or from the Bundle. The colour button
 * changes the shared color field through set_Color. Save resolves both endpoints with get_GP
 * before passing an AW to load_Objects.add_AW_to_DB. Because of get_GP, an endpoint can be given
 * by name alone, and its coordinates are then taken from the wps table of the same database.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.AW;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/**
 * Новый или изменяемый участок воздушной трассы в таблице aws. Bundle: dbs, id (-1 - новый),
 * Lat, Lon (первая точка нового участка). Пустые координаты точки ищутся по её имени в wps.
 */
public class frag_Dialog_Add_AW extends DialogFragment {

    /**
     * Copy of the caller's arguments made by init, which must run before the dialog is shown; all
     * instances share it.
     */
    static Bundle bun;
    EditText etName, etP1, etLat1, etLon1, etP2, etLat2, etLon2, etInfo, etW;
    Switch sw_Way_2;
    Spinner sp_Usage, sp_Show, sp_Line, sp_dbs;
    TextView tv_color;
    Button bt_color;
    /**
     * color holds the current pick and is the value save writes; it starts from the default of a
     * fresh AW.
     */
    int id_aw, GP_format, color;

    public static void init(Bundle bundle) {
        bun = new Bundle();
        bun.putAll(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_aw, new ScrollView(getActivity()), false);
        etName = v.findViewById(R.id.et_Name);
        etP1 = v.findViewById(R.id.et_P1);
        etLat1 = v.findViewById(R.id.et_Lat);
        etLon1 = v.findViewById(R.id.et_Lon);
        etP2 = v.findViewById(R.id.et_P2);
        etLat2 = v.findViewById(R.id.et_Lat2);
        etLon2 = v.findViewById(R.id.et_Lon2);
        etInfo = v.findViewById(R.id.et_Info);
        etW = v.findViewById(R.id.et_W);
        sw_Way_2 = v.findViewById(R.id.sw_Way_2);
        sp_Usage = v.findViewById(R.id.sp_Usage);
        sp_Show = v.findViewById(R.id.sp_Show);
        sp_Line = v.findViewById(R.id.sp_Line);
        sp_dbs = v.findViewById(R.id.sp_NameDB);
        sp_dbs.setAdapter(frag_Dialog_Add_WP.dbs_Adapter(getActivity()));
        tv_color = v.findViewById(R.id.tv_color);
        bt_color = v.findViewById(R.id.bt_color);

        String tmp = IxsaVio.Options.getString("lpGP", "0");
        GP_format = tmp.isEmpty() ? 1 : Integer.parseInt(tmp) + 1;
        // The spinner positions follow the aw_Usage array, and save stores the text of the
        // selected entry.
        final String[] usages = getResources().getStringArray(R.array.aw_Usage);
        int dbs = bun.getInt("dbs", 0);
        id_aw = bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);
        AW aw = new AW();
        color = aw.color;
        etW.setText(String.valueOf(aw.width));
        // Preselects the entry matching USER, or the first entry if none matches.
        sp_Usage.setSelection(frag_Dialog_Add_WP.index_Of(usages, "USER", 0));
        if (id_aw >= 0) {
            // Columns are read by position from SELECT *, so the indexes below follow the column
            // order of aws.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM aws WHERE _id = ?", new String[]{String.valueOf(id_aw)});
            if (c.moveToFirst()) {
                sp_dbs.setEnabled(false);
                etName.setText(c.getString(1));
                // The switch is on only when column 2 holds 2.
                sw_Way_2.setChecked(c.getInt(2) == 2);
                // Keeps the USER preselection when the stored usage matches no entry.
                sp_Usage.setSelection(frag_Dialog_Add_WP.index_Of(usages, c.getString(3), sp_Usage.getSelectedItemPosition()));
                etInfo.setText(c.getString(4));
                etP1.setText(c.getString(5));
                etP2.setText(c.getString(6));
                etLat1.setText(F.DegToStr(c.getDouble(7), GP_format, false));
                etLon1.setText(F.DegToStr(c.getDouble(8), GP_format, false));
                etLat2.setText(F.DegToStr(c.getDouble(9), GP_format, false));
                etLon2.setText(F.DegToStr(c.getDouble(10), GP_format, false));
                color = c.getInt(11);
                etW.setText(c.getString(12));
                sp_Show.setSelection(c.getInt(13) % 10 % 4);
                sp_Line.setSelection(c.getInt(13) / 10);
            } else id_aw = -1;
            c.close();
        }
        // A new segment whose Bundle has no Lat leaves the first point blank, so save looks it up
        // by the name in etP1.
        if (id_aw < 0 && bun.containsKey("Lat")) {
            etLat1.setText(F.DegToStr(bun.getDouble("Lat", 0), GP_format, false));
            etLon1.setText(F.DegToStr(bun.getDouble("Lon", 0), GP_format, false));
        }
        // Applies the loaded or default colour to the button and label before the picker can
        // change it.
        set_Color(color);
        bt_color.setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                ColorPickerDialog cpd = new ColorPickerDialog(b.getContext(), color);
                // With the alpha slider shown, the picked colour can carry transparency, and
                // set_Color keeps that value.
                cpd.setAlphaSliderVisible(true);
                cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int c) {
                        set_Color(c);
                    }
                });
                cpd.show();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(id_aw < 0 ? R.string.GPS_Add_AW_Dialog_Title : R.string.GPS_Edit_AW_Dialog_Title)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        save(usages);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .setCancelable(false).create();
    }

    void set_Color(int c) {
        color = c;
        bt_color.setBackgroundColor(c);
        // Shows the int in hex; for example, 0xFF00FF00 is shown as " #FF00FF00". toHexString
        // drops leading zeros, so 0x0000FF00 is shown as " #FF00".
        tv_color.setText(String.format(" #%s", Integer.toHexString(c).toUpperCase()));
    }

    /** Координаты из полей, а при пустых - первой точки wps с таким именем или позывным. */
    static GeoPoint get_GP(SQLiteDatabase db, String name, EditText lat, EditText lon) {
        try {
            // Coordinates typed into both fields take priority. If either fails to parse, the
            // result is null and wps is not searched.
            if (lat.length() > 0 && lon.length() > 0)
                return new GeoPoint(F.parseDeg(lat.getText().toString()), F.parseDeg(lon.getText().toString()));
        } catch (Exception e) {
            return null;
        }
        GeoPoint gp = null;
        // When a field is blank, the first wps row whose Name or Sign equals the point name
        // supplies the coordinates; no match returns null.
        Cursor c = db.rawQuery("SELECT Lat, Lon FROM wps WHERE Name = ? OR Sign = ? LIMIT 1", new String[]{name, name});
        if (c.moveToFirst()) gp = new GeoPoint(c.getDouble(0), c.getDouble(1));
        c.close();
        return gp;
    }

    void save(String[] usages) {
        int dbs = sp_dbs.getSelectedItemPosition();
        SQLiteDatabase db = gps_Map.nav_dbs.get(dbs);
        AW aw = new AW();
        aw.P1 = etP1.getText().toString().trim();
        aw.P2 = etP2.getText().toString().trim();
        aw.GP1 = get_GP(db, aw.P1, etLat1, etLon1);
        aw.GP2 = get_GP(db, aw.P2, etLat2, etLon2);
        // Both endpoints must resolve, either typed or found in wps, or nothing is written.
        if (aw.GP1 == null || aw.GP2 == null) {
            myToast.make_Red(getActivity(), R.string.DB_err_add_AW, Toast.LENGTH_LONG).show();
            return;
        }
        aw.Name = etName.getText().toString().trim();
        aw.way_2 = sw_Way_2.isChecked();
        aw.Usage = usages[sp_Usage.getSelectedItemPosition()];
        aw.Info = etInfo.getText().toString();
        // An empty width keeps the AW default.
        if (etW.length() > 0) aw.width = Integer.parseInt(etW.getText().toString());
        aw.color = color;
        aw.show = sp_Line.getSelectedItemPosition() * 10 + sp_Show.getSelectedItemPosition();
        // Records the path of the database written to under the last_DB_Use preference.
        IxsaVio.Options.edit().putString("last_DB_Use", db.getPath()).apply();
        load_Objects.add_AW_to_DB(db, aw, id_aw);
        ((gps_Map) getActivity()).mapView.invalidate();
        // The map redraw above needs the host activity to be gps_Map. frag_Dialog_Near_Obj is
        // notified only when its handler is set.
        if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
    }
}
