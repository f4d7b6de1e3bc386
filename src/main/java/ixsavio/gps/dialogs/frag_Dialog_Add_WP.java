/*
 * Shows a form that inserts or updates one row of the wps table in a database chosen from
 * gps_Map.nav_dbs. init stores the caller's Bundle. onCreateDialog fills the fields from the
 * existing row, or for a new point from the Bundle with a generated default name. Save builds a WP
 * and passes it to load_Objects.add_WP_to_DB. The static helpers type_Code, index_Of and
 * dbs_Adapter are also used by the airport and airway dialogs to match stored texts to spinner
 * entries and to list the databases.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/**
 * Новая или изменяемая точка в таблице wps. Bundle: dbs (индекс nav_dbs), id (-1 - новая),
 * Lat, Lon, name, show_GP (false - координаты заданы вызывающим и не правятся).
 */
public class frag_Dialog_Add_WP extends DialogFragment {

    /**
     * Copy of the caller's arguments made by init, which must run before the dialog is shown; all
     * instances share it.
     */
    static Bundle bun;
    EditText etName, etSign, etFreq, etLat, etLon, etH, etInfo;
    Spinner sp_Type, sp_Usage, sp_Show, sp_dbs;
    int id_wp, GP_format;

    public static void init(Bundle bundle) {
        bun = new Bundle();
        bun.putAll(bundle);
    }

    /** Тип в базе пишется через дефис ("VOR-DME"), в списке wp_Type - как "VOR/DME", "FIX_NR". */
    static String type_Code(String item) {
        // "VOR/DME" and "FIX_NR" become "VOR-DME" and "FIX-NR", so list entries and stored texts
        // can be compared in one form.
        return item.replace('/', '-').replace('_', '-');
    }

    /** Индекс элемента, равного значению из базы, иначе первого, с которого оно начинается; иначе def. */
    static int index_Of(String[] items, String value, int def) {
        // The stored value is upper-cased before comparison; the list items are only passed
        // through type_Code.
        String v = type_Code(value.toUpperCase(Locale.ROOT));
        for (int i = 0; i < items.length; i++) if (v.equals(type_Code(items[i]))) return i;
        // Runs only after the exact pass fails, so an exact match wins over an earlier, shorter
        // prefix. With items "VOR" and "VOR/DME", "vor-dme" gives 1 and "VORTAC" gives 0.
        for (int i = 0; i < items.length; i++) if (v.startsWith(type_Code(items[i]))) return i;
        return def;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_wp, new ScrollView(getActivity()), false);
        etName = v.findViewById(R.id.et_Name);
        etSign = v.findViewById(R.id.et_Sign);
        etFreq = v.findViewById(R.id.et_Freq);
        etLat = v.findViewById(R.id.et_Lat);
        etLon = v.findViewById(R.id.et_Lon);
        etH = v.findViewById(R.id.et_H);
        etH.setHint("H, " + F.getH(getActivity()));
        etInfo = v.findViewById(R.id.et_Info);
        sp_Type = v.findViewById(R.id.sp_Type);
        sp_Usage = v.findViewById(R.id.sp_Usage);
        sp_Show = v.findViewById(R.id.sp_Show);
        sp_dbs = v.findViewById(R.id.sp_NameDB);
        sp_dbs.setAdapter(dbs_Adapter(getActivity()));

        String tmp = IxsaVio.Options.getString("lpGP", "0");
        GP_format = tmp.isEmpty() ? 1 : Integer.parseInt(tmp) + 1;
        final String[] types = getResources().getStringArray(R.array.wp_Type);
        final String[] usages = getResources().getStringArray(R.array.wp_Usage);

        int dbs = bun.getInt("dbs", 0);
        id_wp = bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);
        // New points start on the USER type and BOTH usage, or on the first entry if these are
        // absent.
        sp_Type.setSelection(index_Of(types, "USER", 0));
        sp_Usage.setSelection(index_Of(usages, "BOTH", 0));
        if (id_wp >= 0) {
            // Columns are read by position from SELECT *, so the indexes below follow the column
            // order of wps.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM wps WHERE _id = ?", new String[]{String.valueOf(id_wp)});
            if (c.moveToFirst()) {
                // The row lives in this database, so the target database cannot be switched while
                // editing.
                sp_dbs.setEnabled(false);
                etName.setText(c.getString(1));
                etSign.setText(c.getString(2));
                etFreq.setText(c.getString(3));
                // An unmatched stored text keeps the default selection chosen above.
                sp_Type.setSelection(index_Of(types, c.getString(4), sp_Type.getSelectedItemPosition()));
                sp_Usage.setSelection(index_Of(usages, c.getString(5), sp_Usage.getSelectedItemPosition()));
                etLat.setText(F.DegToStr(c.getDouble(6), GP_format, false));
                etLon.setText(F.DegToStr(c.getDouble(7), GP_format, false));
                etH.setText(String.valueOf(Math.round(F.toH(c.getInt(8), "m", F.getH(getActivity())))));
                etInfo.setText(c.getString(9));
                // Only the units digit of column 10 is used; a stored 12 selects 2.
                sp_Show.setSelection(c.getInt(10) % 10);
            } else id_wp = -1;
            c.close();
        }
        // Also reached when the requested _id is not found, because id_wp is then reset to -1.
        if (id_wp < 0) {
            String name = bun.getString("name", "");
            if (name.isEmpty()) {
                // имя по умолчанию: префикс и номер следующей записи
                Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT count(*) FROM wps", null);
                // The default name is the prefix plus the row count plus one, so a table of 12
                // rows gives the prefix followed by 13.
                name = getString(R.string.name_WP_Prefix) + (c.moveToFirst() ? c.getInt(0) + 1 : 1);
                c.close();
            }
            etName.setText(name);
            etLat.setText(F.DegToStr(bun.getDouble("Lat", 0), GP_format, false));
            etLon.setText(F.DegToStr(bun.getDouble("Lon", 0), GP_format, false));
            // New points start with show position 1.
            sp_Show.setSelection(1);
        }
        // show_GP false locks the coordinates that the caller passed in Lat and Lon.
        if (!bun.getBoolean("show_GP", true)) {
            etLat.setEnabled(false);
            etLon.setEnabled(false);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(id_wp < 0 ? R.string.GPS_Add_WP_Dialog_Title : R.string.GPS_Edit_WP_Dialog_Title)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        save(types, usages);
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .setCancelable(false).create();
    }

    void save(String[] types, String[] usages) {
        WP wp = new WP();
        try {
            // Any parse failure, including a malformed height, sets GP to null, so the check below
            // rejects the form.
            wp.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
            // An empty height stores 0. Otherwise the number goes through F.toH with the unit from
            // F.getH and "m", and is then rounded.
            wp.H = etH.length() < 1 ? 0 : (int) Math.round(F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m"));
        } catch (Exception e) {
            wp.GP = null;
        }
        if (etName.length() < 1 || wp.GP == null) {
            myToast.make_Red(getActivity(), R.string.DB_err_add_WP, Toast.LENGTH_LONG).show();
            return;
        }
        wp.Name = etName.getText().toString().trim();
        wp.Sign = etSign.getText().toString().trim();
        wp.Freq = etFreq.getText().toString().trim();
        // The type is stored in dashed form, so "VOR/DME" is written as "VOR-DME"; usage is stored
        // as listed.
        wp.Type = type_Code(types[sp_Type.getSelectedItemPosition()]);
        wp.Usage = usages[sp_Usage.getSelectedItemPosition()];
        wp.Info = etInfo.getText().toString();
        // Saved as the plain position.
        wp.show = sp_Show.getSelectedItemPosition();
        int dbs = sp_dbs.getSelectedItemPosition();
        // Records the path of the database written to under the last_DB_Use preference.
        IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(dbs).getPath()).apply();
        load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(dbs), wp, id_wp);
        ((gps_Map) getActivity()).mapView.invalidate();
        // The map redraw above needs the host activity to be gps_Map; frag_Dialog_Near_Obj is
        // notified only when its handler is set.
        if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
    }

    /** Список имён файлов навигационных баз для выбора базы записи. */
    static ArrayAdapter<String> dbs_Adapter(android.content.Context ctx) {
        ArrayAdapter<String> a = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item);
        // Only file names are shown, in nav_dbs order, so a spinner position is also the nav_dbs
        // index that the dialogs use.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) a.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }
}
