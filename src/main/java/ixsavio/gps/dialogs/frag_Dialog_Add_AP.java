/*
 * Shows a form that inserts or updates one row of the airports table in a database from
 * gps_Map.nav_dbs, together with a list of runway-end entries (RWE) held in memory. init stores
 * the caller's Bundle, and onCreateDialog fills the fields either from the existing row or from
 * the Bundle's Lat and Lon. The add, edit and delete buttons change rwes through edit_RWE and
 * redraw the spinner with put_RWEs. Only Save packs the fields and rwes into an AP and passes it
 * to load_Objects.add_AP_to_DB, then redraws the map and notifies frag_Dialog_Near_Obj.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/**
 * Новый или изменяемый аэродром в таблице airports вместе со списком торцов ВПП (RWE) и связью (Com).
 * Bundle как у frag_Dialog_Add_WP: dbs, id (-1 - новый), Lat, Lon.
 */
public class frag_Dialog_Add_AP extends DialogFragment {

    /**
     * Copy of the caller's arguments; init must run before the dialog is shown because
     * onCreateDialog reads dbs, id, Lat and Lon from it. It is static, so every instance shares it
     * and each init replaces it.
     */
    static Bundle bun;
    /** Тип и применение в базе, в порядке массивов ap_Type и ap_Usage. */
    static final String[] TYPES = {"Civil", "Military", "CivMil", "DOS", "AON", "User"};
    /**
     * Both arrays are indexed by spinner position: save stores TYPES[sp_Type position] and
     * USAGES[sp_Usage position], so their order must match the spinners' entries. USAGES position
     * 0 is also chosen when the stored usage contains neither HEL nor SEA.
     */
    static final String[] USAGES = {"", "Heliport", "Seabase"};

    EditText etID, etName, etTown, etLat, etLon, etH, etUTC, etInfo, etCom;
    Spinner sp_Type, sp_Usage, sp_RWE, sp_Show, sp_Show_RWE, sp_dbs;
    ArrayAdapter<String> a_RWE;
    /**
     * Working list of runway ends. The add, edit and delete buttons change only this list, and it
     * reaches the database only when save calls ap.set_rwes(rwes).
     */
    final ArrayList<RWE> rwes = new ArrayList<>();
    /**
     * id_ap is the airports _id being edited, or -1 for a new row; GP_format is the format index
     * passed to every F.DegToStr call.
     */
    int id_ap, GP_format;

    public static void init(Bundle bundle) {
        bun = new Bundle();
        bun.putAll(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_ap, new ScrollView(getActivity()), false);
        etID = v.findViewById(R.id.et_apID);
        etName = v.findViewById(R.id.et_apName);
        etTown = v.findViewById(R.id.et_apTown);
        etLat = v.findViewById(R.id.et_Lat);
        etLon = v.findViewById(R.id.et_Lon);
        etH = v.findViewById(R.id.et_apH);
        etH.setHint("H, " + F.getH(getActivity()));
        etUTC = v.findViewById(R.id.et_UTC);
        etInfo = v.findViewById(R.id.et_apInfo);
        etCom = v.findViewById(R.id.et_Com);
        sp_Type = v.findViewById(R.id.sp_Type);
        sp_Usage = v.findViewById(R.id.sp_Usage);
        sp_Show = v.findViewById(R.id.sp_Show);
        sp_Show_RWE = v.findViewById(R.id.sp_Show_RWE);
        sp_dbs = v.findViewById(R.id.sp_NameDB);
        sp_dbs.setAdapter(frag_Dialog_Add_WP.dbs_Adapter(getActivity()));
        sp_RWE = v.findViewById(R.id.sp_RWE);
        a_RWE = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        sp_RWE.setAdapter(a_RWE);

        String tmp = IxsaVio.Options.getString("lpGP", "0");
        // An empty preference gives format 1; otherwise the stored index is shifted by one, so "0"
        // gives 1 and "2" gives 3.
        GP_format = tmp.isEmpty() ? 1 : Integer.parseInt(tmp) + 1;
        int dbs = bun.getInt("dbs", 0);
        id_ap = bun.getInt("id", -1);
        sp_dbs.setSelection(dbs);
        // New airports start on the last type, User; an existing row overrides this below.
        sp_Type.setSelection(TYPES.length - 1);
        if (id_ap >= 0) {
            // Columns are read by position from SELECT *, so the indexes 1 to 13 below depend on
            // the column order of the airports table.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = ?", new String[]{String.valueOf(id_ap)});
            if (c.moveToFirst()) {
                // The row lives in this database, so the target database cannot be switched while
                // editing.
                sp_dbs.setEnabled(false);
                etID.setText(c.getString(1));
                etName.setText(c.getString(2));
                etTown.setText(c.getString(3));
                etLat.setText(F.DegToStr(c.getDouble(4), GP_format, false));
                etLon.setText(F.DegToStr(c.getDouble(5), GP_format, false));
                etH.setText(String.valueOf(Math.round(F.toH(c.getInt(6), "m", F.getH(getActivity())))));
                String t = c.getString(7).toUpperCase(Locale.ROOT), u = c.getString(8).toUpperCase(Locale.ROOT);
                // Maps the stored type onto TYPES by substring, ignoring case: "CIV/MIL" gives 2
                // (CivMil), "Military" gives 1, "DOS" 3, "AON" 4, and anything else falls back to
                // 5 (User).
                sp_Type.setSelection(t.contains("CIV") ? (t.contains("MIL") ? 2 : 0) : t.contains("MIL") ? 1 : t.contains("DOS") ? 3 : t.contains("AON") ? 4 : 5);
                sp_Usage.setSelection(u.contains("HEL") ? 1 : u.contains("SEA") ? 2 : 0);
                etInfo.setText(c.getString(9));
                etCom.setText(c.getString(10));
                etUTC.setText(c.getString(11));
                // Column 12 packs two settings as tens and units, each reduced to 0..3: a stored
                // 23 selects 2 and 3, while 57 selects 1 and 3.
                sp_Show.setSelection(c.getInt(12) / 10 % 4);
                sp_Show_RWE.setSelection(c.getInt(12) % 10 % 4);
                AP ap = new AP();
                // The runway blob is decoded through a temporary AP, and its entries are copied
                // into the editable rwes list.
                ap.set_rwes(c.getBlob(13));
                rwes.addAll(Arrays.asList(ap.rwes()));
            } else id_ap = -1;
            c.close();
        }
        // Also reached when the requested _id is not found, because the branch above then resets
        // id_ap to -1. The form then opens as a new airport at the Bundle's Lat and Lon, which
        // default to 0.
        if (id_ap < 0) {
            etLat.setText(F.DegToStr(bun.getDouble("Lat", 0), GP_format, false));
            etLon.setText(F.DegToStr(bun.getDouble("Lon", 0), GP_format, false));
        }
        // Fills the runway spinner from rwes; for a new airport the list is empty.
        put_RWEs();

        v.findViewById(R.id.bt_ap_Add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                edit_RWE(-1);
            }
        });
        v.findViewById(R.id.bt_ap_Edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                // getSelectedItemPosition returns -1 when the spinner is empty, so edit and delete
                // do nothing without a selected runway.
                if (sp_RWE.getSelectedItemPosition() >= 0) edit_RWE(sp_RWE.getSelectedItemPosition());
            }
        });
        v.findViewById(R.id.bt_ap_Del).setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                if (sp_RWE.getSelectedItemPosition() < 0) return;
                rwes.remove(sp_RWE.getSelectedItemPosition());
                // Rebuilding the adapter after the removal keeps spinner positions equal to rwes
                // indexes, which edit and delete rely on.
                put_RWEs();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(id_ap < 0 ? R.string.GPS_Add_AP_Dialog_Title : R.string.GPS_Edit_AP_Dialog_Title)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null)
                .setCancelable(false).create();
    }

    void save() {
        AP ap = new AP();
        try {
            // Any parse failure, including a malformed height, sets GP to null, so the check below
            // rejects the form.
            ap.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
            // An empty height stores 0. Otherwise the number goes through F.toH with the unit from
            // F.getH and "m", and is then rounded.
            ap.H = etH.length() < 1 ? 0 : (int) Math.round(F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m"));
        } catch (Exception e) {
            ap.GP = null;
        }
        // An ID and valid coordinates are the only required entries; on failure a red toast
        // appears and nothing is written.
        if (etID.length() < 1 || ap.GP == null) {
            myToast.make_Red(getActivity(), R.string.DB_err_add_AP, Toast.LENGTH_LONG).show();
            return;
        }
        ap.iD = etID.getText().toString().trim();
        ap.Name = etName.getText().toString().trim();
        ap.Town = etTown.getText().toString().trim();
        ap.Type = TYPES[sp_Type.getSelectedItemPosition()];
        ap.Usage = USAGES[sp_Usage.getSelectedItemPosition()];
        ap.Info = etInfo.getText().toString();
        ap.Com = etCom.getText().toString().trim();
        ap.UTC = etUTC.getText().toString().trim();
        // Inverse of the split done on load: positions 2 and 3 are stored as 23.
        ap.show = sp_Show.getSelectedItemPosition() * 10 + sp_Show_RWE.getSelectedItemPosition();
        ap.set_rwes(rwes);
        int dbs = sp_dbs.getSelectedItemPosition();
        // Records the path of the database written to under the last_DB_Use preference.
        IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(dbs).getPath()).apply();
        load_Objects.add_AP_to_DB(gps_Map.nav_dbs.get(dbs), ap, id_ap);
        ((gps_Map) getActivity()).mapView.invalidate();
        // The map redraw above needs the host activity to be gps_Map. frag_Dialog_Near_Obj
        // receives message 0 only when its handler is set.
        if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
    }

    void put_RWEs() {
        a_RWE.clear();
        // Each entry is built from iD, MK with a degree sign and L followed by " m"; for example,
        // "09: 92°, 2500 m".
        for (RWE r : rwes) a_RWE.add(r.iD + ": " + r.MK + "\u00B0, " + r.L + " m");
        a_RWE.notifyDataSetChanged();
        // Selects the last entry, so a runway just added is the one shown.
        sp_RWE.setSelection(rwes.size() - 1);
    }

    /** Торец ВПП: порог (точка 1) и противоположный конец (точка 2), из них длина и курс. */
    void edit_RWE(final int pos) {
        // pos -1 creates a new entry, and any other pos edits rwes.get(pos). Only the first point
        // is kept, so the second is rebuilt for display.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_rwe, new ScrollView(getActivity()), false);
        final EditText[] et = new EditText[10];
        // The order of ids sets each field's index in et: 0 iD, 1-2 first point, 3-4 second point,
        // 5 H, 6 dL, 7 MK, 8 UNG, 9 Info. Both val and the OK handler use the same indexes.
        int[] ids = {R.id.et_iD, R.id.et_Lat, R.id.et_Lon, R.id.et_Lat2, R.id.et_Lon2, R.id.et_H, R.id.et_dL, R.id.et_MK, R.id.et_UNG, R.id.et_Info};
        for (int i = 0; i < ids.length; i++) et[i] = v.findViewById(ids[i]);
        et[5].setHint("H, " + F.getH(getActivity()));
        if (pos >= 0) {
            RWE r = rwes.get(pos);
            // The second point is reconstructed by moving L along IK from GP, which reverses the
            // distanceTo and bearingTo calls made on OK.
            GeoPoint gp2 = r.GP.destinationPoint(r.L, (float) r.IK);
            String[] val = {r.iD, F.DegToStr(r.GP.getLatitude(), GP_format, false), F.DegToStr(r.GP.getLongitude(), GP_format, false),
                    F.DegToStr(gp2.getLatitude(), GP_format, false), F.DegToStr(gp2.getLongitude(), GP_format, false),
                    String.valueOf(Math.round(F.toH(r.H, "m", F.getH(getActivity())))), String.valueOf(r.dL), String.valueOf(r.MK), r.UNG, r.Info};
            for (int i = 0; i < val.length; i++) et[i].setText(val[i]);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(pos < 0 ? R.string.GPS_Add_RWE_Dialog_Title : R.string.GPS_Edit_RWE_Dialog_Title)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RWE r = new RWE();
                        try {
                            r.GP = new GeoPoint(F.parseDeg(et[1].getText().toString()), F.parseDeg(et[2].getText().toString()));
                            GeoPoint gp2 = new GeoPoint(F.parseDeg(et[3].getText().toString()), F.parseDeg(et[4].getText().toString()));
                            // L and IK are not typed in; they are derived from the two points as
                            // the distance and the bearing from point 1 to point 2.
                            r.L = r.GP.distanceTo(gp2);
                            r.IK = r.GP.bearingTo(gp2);
                            // Empty height and dL fields become 0; the height goes through F.toH
                            // from the user's unit to "m".
                            r.H = et[5].length() < 1 ? 0 : F.toH(Double.parseDouble(et[5].getText().toString()), F.getH(getActivity()), "m");
                            r.dL = et[6].length() < 1 ? 0 : Integer.parseInt(et[6].getText().toString());
                            // When MK is left empty, it is IK minus GM.dM at the first point,
                            // rounded and passed to F.to360. For example, IK 95.4 and a GM.dM
                            // value of 8 give round(87.4) = 87 before F.to360.
                            r.MK = et[7].length() < 1 ? F.to360((int) Math.round(r.IK - ((gps_Map) getActivity()).GM.dM(r.GP)))
                                    : Integer.parseInt(et[7].getText().toString());
                        } catch (Exception e) {
                            // A parse failure shows the airport error toast and leaves rwes
                            // unchanged.
                            myToast.make_Red(getActivity(), R.string.DB_err_add_AP, Toast.LENGTH_LONG).show();
                            return;
                        }
                        r.iD = et[0].getText().toString().trim();
                        r.UNG = et[8].getText().toString().trim();
                        r.Info = et[9].getText().toString();
                        // An edit replaces the entry in place, so its position and the spinner
                        // order stay the same.
                        if (pos < 0) rwes.add(r);
                        else rwes.set(pos, r);
                        put_RWEs();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, null).show();
    }
}
