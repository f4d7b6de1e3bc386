/*
 * Search-as-you-type over every navigation database, listing airports and waypoints whose fields
 * start with the typed text, then acting on the tapped entry. Each text change calls `find`, which
 * clears and refills two parallel lists through `add`: `names` for display and `gps` for
 * coordinates. The adapter is then filled from `names`, so one list position indexes both.
 * `select` either posts the point to `frag_Dialog_Add_Label`'s handler or recentres the map,
 * depending on the static `mode` set before showing.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

/**
 * Быстрый поиск аэродромов (iD, Name, Town) и точек (Name, Sign) во всех навигационных базах.
 * mode 2 - найденный объект уходит в frag_Dialog_Add_Label (Bundle Lat, Lon, Name),
 * иначе карта центрируется на нём.
 */
public class frag_Dialog_Find_Fast extends DialogFragment {

    /**
     * Static and shared by all instances, so set it before `show`. A value of 2 sends the result
     * to the label dialog; any other value moves the map.
     */
    public static int mode;
    final ArrayList<String> names = new ArrayList<>();
    /**
     * Kept in step with `names`: entry i of each comes from the same cursor row.
     */
    final ArrayList<GeoPoint> gps = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_find_fast, new LinearLayout(getActivity()), false);
        EditText et_Find = v.findViewById(R.id.et_Find);
        ListView lv = v.findViewById(R.id.lv_Find);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        lv.setAdapter(adapter);
        et_Find.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                find(s.toString().trim());
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                select(pos);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Find_Object)
                .setView(v)
                .setNegativeButton(R.string.st_Cancel, null).create();
    }

    /**
     * Runs on every keystroke on the UI thread and queries each database synchronously.
     */
    void find(String st) {
        names.clear();
        gps.clear();
        adapter.clear();
        // Fewer than two characters, or no databases loaded, leaves the list empty. E.g. "U" shows
        // nothing, while "UU" searches.
        if (st.length() < 2 || gps_Map.nav_dbs == null) return;
        // The trailing % makes LIKE a prefix match, and the text is bound as a parameter rather
        // than spliced into the SQL.
        String p = st + "%";
        // The 100 cap is checked only before each database, and one database can add up to 50
        // airports plus 50 waypoints. So 99 names found so far can grow to 199.
        for (int i = 0; i < gps_Map.nav_dbs.size() && names.size() < 100; i++) {
            // Column order matters: `add` reads column 0 as the name, 1 as the second label, and 2
            // and 3 as latitude and longitude.
            add(gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Name, Lat, Lon FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ? LIMIT 50",
                    new String[]{p, p, p}));
            add(gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Sign, Lat, Lon FROM wps WHERE Name LIKE ? OR Sign LIKE ? LIMIT 50",
                    new String[]{p, p}));
        }
        adapter.addAll(names);
    }

    void add(Cursor c) {
        while (c.moveToNext()) {
            String n = c.getString(0), s = c.getString(1);
            // The second column is shown in parentheses only when it is non-empty and differs from
            // the first. E.g. iD "ABCD" with Name "Town" gives "ABCD (Town)", and a waypoint with
            // a null Sign gives just its Name.
            names.add(s == null || s.isEmpty() || s.equals(n) ? n : n + " (" + s + ")");
            gps.add(new GeoPoint(c.getDouble(2), c.getDouble(3)));
        }
        // Each cursor is closed here, so callers must pass a fresh query and not reuse it.
        c.close();
    }

    void select(int pos) {
        // `pos` is a list position, valid because the adapter, `names` and `gps` are rebuilt
        // together.
        GeoPoint gp = gps.get(pos);
        if (mode == 2) {
            // With no label dialog listening, the selection is dropped, although the caller still
            // dismisses this dialog.
            if (frag_Dialog_Add_Label.handler == null) return;
            String tmp = IxsaVio.Options.getString("lpGP", "0");
            // The stored `lpGP` index is shifted by one for `F.DegToStr`. An empty value gives 1,
            // as does the default "0".
            int GP_format = tmp.isEmpty() ? 1 : Integer.parseInt(tmp) + 1;
            Bundle b = new Bundle();
            b.putString("Lat", F.DegToStr(gp.getLatitude(), GP_format, false));
            b.putString("Lon", F.DegToStr(gp.getLongitude(), GP_format, false));
            // The label gets the display string, including any parenthesised second field.
            b.putString("Name", names.get(pos));
            Message msg = frag_Dialog_Add_Label.handler.obtainMessage();
            msg.setData(b);
            frag_Dialog_Add_Label.handler.sendMessage(msg);
        } else
            ((gps_Map) getActivity()).mapView.getController().setCenter(gp);
    }
}
