/*
 * Lets the user pick navigation objects in one database from gps_Map.nav_dbs and then either
 * delete them or hand them to frag_Dialog_Load_DB for cloning into a new .pnd file. The filters
 * are the object kind, type, usage, a name prefix and an optional latitude/longitude box.
 * onCreateDialog inflates the form and fills the spinners, and the sp_Obj listener refills the
 * type and usage lists through put_Data_in_Type. The bt_Del handler turns the form into one to
 * five SELECT statements via get_SQL and counts their rows. It then opens a confirmation dialog
 * that reads the shared st_SQL and cursor fields and either rewrites each query into a DELETE or
 * passes the list on.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Packet_Del extends DialogFragment {

    /**
     * rb_1 and rb_2 switch the box filter to inside or outside the box; rb_3 and rb_4 choose
     * between the delete and clone actions when bt_Del is pressed.
     */
    private RadioButton rb_1, rb_2, rb_3, rb_4;
    private EditText et_Name, et_Lat_min, et_Lat_max, et_Lon_min, et_Lon_max;
    private Spinner sp_DB, sp_Obj, sp_Usage, sp_Type;

    /**
     * Holds the cursor of the last count query; the confirmation handlers close it, so it must
     * stay set until one of them runs.
     */
    Cursor cursor; //курсор
    /**
     * Filled by the bt_Del handler and read later by the confirmation dialogs; unused slots stay
     * as empty strings, which both the delete loop and the clone list rely on.
     */
    private String[] st_SQL;

    /**
     * Backing list of sa_type: each map holds a "text" label and an "image" resource id, with the
     * "all types" entry always at index 0.
     */
    private ArrayList<Map<String, Object>> dataType;
    private SimpleAdapter sa_type;
    private ArrayAdapter<String> a_usage;
    /**
     * Icon order must match the entries of R.array.wp_Type, because put_Data_in_Type pairs them by
     * index.
     */
    private final int[] type_wp_image = new int[]{R.drawable.fix, R.drawable.fix_nr, R.drawable.ndb, R.drawable.ndb_dme, R.drawable.vor, R.drawable.dme,
            R.drawable.vor_dme, R.drawable.oprs, R.drawable.oprm, R.drawable.rsbn, R.drawable.rnav, R.drawable.rnav_nr,R.drawable.wpt, R.drawable.twpt, R.drawable.tacan, R.drawable.vortac, R.drawable.obst,
            R.drawable.obst_lt, R.drawable.desant, R.drawable.target, R.drawable.user };
    /**
     * Paired by index with R.array.ap_Type; get_SQL maps airport type positions 1 to 6 onto fixed
     * Type patterns in this same order.
     */
    private final int[] type_ap_image = new int[] {R.drawable.ap_civ, R.drawable.ap_mil, R.drawable.ap_civ_mil, R.drawable.ap_dos, R.drawable.ap_aon, R.drawable.ap_user};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View dialog =
                LayoutInflater.from(getActivity()).
                        inflate(R.layout.dialog_packet_del, new LinearLayout(getActivity()),false);
        // rb_0 and rb_3 are checked on start, so the form opens with no box filter and in delete
        // mode.
        RadioButton rb_6 = dialog.findViewById(R.id.rb_0);
        rb_1 = dialog.findViewById(R.id.rb_1);
        rb_2 = dialog.findViewById(R.id.rb_2);
        rb_3 = dialog.findViewById(R.id.rb_3);
        rb_4 = dialog.findViewById(R.id.rb_4);
        rb_6.setChecked(true);
        rb_3.setChecked(true);
        et_Name = dialog.findViewById(R.id.et_Name);
        et_Lat_min = dialog.findViewById(R.id.et_min_Lat);
        et_Lat_max = dialog.findViewById(R.id.et_max_Lat);
        et_Lon_min = dialog.findViewById(R.id.et_min_Lon);
        et_Lon_max = dialog.findViewById(R.id.et_max_Lon);

        // With more than one touched point on the map, their bounding box prefills the four
        // coordinate fields. The start values lie outside the valid latitude and longitude ranges,
        // so any real point replaces them.
        if (gps_Map.touch_RWEs.size() > 1) {
            double min_Lat = 100d, max_Lat = -100d, min_Lon = 200d, max_Lon = -200d;
            for (RWE s : gps_Map.touch_RWEs) {
                min_Lat = Math.min(min_Lat,s.GP.getLatitude());
                min_Lon = Math.min(min_Lon,s.GP.getLongitude());
                max_Lat = Math.max(max_Lat,s.GP.getLatitude());
                max_Lon = Math.max(max_Lon,s.GP.getLongitude());
            }
            // A field is filled only when a point has replaced its start value; values are rounded
            // by F.Round with a factor of 1000000 before being shown.
            if (min_Lat < 100d) et_Lat_min.setText(String.valueOf(F.Round(min_Lat,1000000)));
            if (min_Lon < 200d) et_Lon_min.setText(String.valueOf(F.Round(min_Lon,1000000)));
            if (max_Lat > -100d) et_Lat_max.setText(String.valueOf(F.Round(max_Lat,1000000)));
            if (max_Lon > -200d) et_Lon_max.setText(String.valueOf(F.Round(max_Lon,1000000)));
        }

        sp_Usage = dialog.findViewById(R.id.sp_Usage);
        // Usage list; its first entry is always the "all usage" label added by put_Data_in_Type,
        // and the adapter is refilled each time the object kind changes.
        a_usage = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFFFF8000);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFFFF8000);
                return v;
            }
        };

        sp_Type = dialog.findViewById(R.id.sp_Type);
        dataType = new ArrayList<>();
        // Rows bind "image" to iv and "text" to tv; area rows carry -1 as image, which the
        // override skips, and every row gets a white background.
        sa_type = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder, new String[]{"image", "text"}, new int[]{R.id.iv, R.id.tv}){
            @Override
            public void setViewImage(ImageView v, int image) {
                super.setViewImage(v, image);
                if (image > -1) v.setImageResource(image);
                v.setBackgroundColor(Color.WHITE);
            }
        };

        sp_DB = dialog.findViewById(R.id.sp_DB);
        ArrayAdapter<String> a_dbs = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFFFF8080);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFFFF8080);
                return v;
            }
        };
        // Entries are added in nav_dbs order, so the spinner position doubles as the database
        // index n_dbs used by the delete and clone actions.
        for (int i = 0; i<gps_Map.nav_dbs.size(); i++){
            String s = new File(gps_Map.nav_dbs.get(i).getPath()).getName();
            a_dbs.add(s);
        }
        sp_DB.setAdapter(a_dbs);

        sp_Obj = dialog.findViewById(R.id.sp_Obj);
        ArrayAdapter<String> a_obj = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFF80FF80);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(0XFF80FF80);
                return v;
            }
        };

        // With the "all objects" entry at position 0, each later sp_Obj position equals the object
        // number used by get_SQL and put_Data_in_Type (1 waypoints, 2 airports, 3 areas, 4 aws, 5
        // holds).
        String[] otnosit_obj = getResources().getStringArray(R.array.list_Otnosit_Obj);
        // The fourth kind (aws, obj 4) is shown under the st_AW label and the fifth (holds, obj 5)
        // under the array's holding label.
        otnosit_obj[4] = otnosit_obj[3];
        otnosit_obj[3] = getString(R.string.st_AW);
        a_obj.add(getString(R.string.st_All_Obj));
        a_obj.addAll(otnosit_obj);
        sp_Obj.setAdapter(a_obj);

        // Each change of object kind rebuilds the type and usage lists, so their positions always
        // refer to the current kind's entries.
        sp_Obj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                put_Data_in_Type(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_Obj.setSelection(0);

        Button bt_del = dialog.findViewById(R.id.bt_Del);
        bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty coordinate field keeps the value 400. Because get_SQL adds a box
                // condition only when all four bounds are below 200, a single empty field disables
                // the box filter entirely.
                final int n_dbs = sp_DB.getSelectedItemPosition();
                int obj = sp_Obj.getSelectedItemPosition();
                int type_obj = sp_Type.getSelectedItemPosition();
                int usage_obj = sp_Usage.getSelectedItemPosition();
                double lat_min = 400.0, lat_max = 400.0, lon_min = 400.0, lon_max = 400.0;
                if (et_Lat_min.length() > 0) lat_min = F.parseDeg(et_Lat_min.getText().toString());
                if (et_Lat_max.length() > 0) lat_max = F.parseDeg(et_Lat_max.getText().toString());
                if (et_Lon_min.length() > 0) lon_min = F.parseDeg(et_Lon_min.getText().toString());
                if (et_Lon_max.length() > 0) lon_max = F.parseDeg(et_Lon_max.getText().toString());
                //создание запроса--------------------------------------------------
                st_SQL = new String[5];
                // Empty strings mark unused query slots; the delete loop skips them and the clone
                // bundle carries them as they are.
                Arrays.fill(st_SQL, "");
                int br_obj = 0;
                // "All objects" builds one query per kind 1 to 5 with type and usage forced to 0,
                // and the counts are summed. With no name and no box, every query has no WHERE
                // clause, so the whole of all five tables is selected.
                if (obj < 1) {
                    for (int i = 1; i<6; i++){
                        st_SQL[i-1] = get_SQL(i,0,0, lat_min, lat_max, lon_min, lon_max);
                        // Each count reassigns cursor, so only the last query's cursor is kept in
                        // the field.
                        cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery(st_SQL[i-1], null);
                        br_obj += cursor.getCount();
                    }
                }else {
                    // A single kind fills only st_SQL[0]; the count shown in the confirmation is
                    // that query's row count.
                    st_SQL[0] = get_SQL(obj,type_obj,usage_obj, lat_min, lat_max, lon_min, lon_max);
                    cursor = gps_Map.nav_dbs.get(n_dbs).rawQuery(st_SQL[0], null);
                    br_obj = cursor.getCount();
                }

                //-----------режим удаления-----------------------------------------------------------
                if (rb_3.isChecked()) {
                    // The user must confirm; the message shows the selected database file name and
                    // the number of rows the queries matched.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.f_Dialog_Back_Title)
                            .setIcon(android.R.drawable.ic_delete)
                            .setMessage(getString(R.string.from_BD) + " " + sp_DB.getSelectedItem() + "\n" + getString(R.string.st_Will_Obj_Del) + " " + br_obj)
                            .setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Each stored SELECT becomes a DELETE on the same table and
                                    // WHERE clause by replacing its leading "SELECT *". For
                                    // example, "SELECT * FROM wps WHERE Name LIKE 'AB%' " becomes
                                    // "DELETE FROM wps WHERE Name LIKE 'AB%' ", run in its own
                                    // transaction.
                                    for (String query : st_SQL) {
                                        if (!query.isEmpty()) {
                                            gps_Map.nav_dbs.get(n_dbs).beginTransaction();
                                            String str = query.replace("SELECT *", "DELETE");
                                            gps_Map.nav_dbs.get(n_dbs).execSQL(str);
                                            gps_Map.nav_dbs.get(n_dbs).setTransactionSuccessful();
                                            gps_Map.nav_dbs.get(n_dbs).endTransaction();
                                        }
                                    }
                                    // Closes the count cursor and redraws the map view so deleted
                                    // objects disappear.
                                    cursor.close();
                                    ((gps_Map) getActivity()).mapView.invalidate();
                                }
                            })
                            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cursor.close();
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                //-----------режим Clone-----------------------------------------------------------
                if (rb_4.isChecked()) {
                    // The target name defaults to "clone_" followed by the selected database file
                    // name, and the user may edit it.
                    final EditText et = new EditText(getActivity());
                    et.setText("clone_".concat(String.valueOf(sp_DB.getSelectedItem())));
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.st_Clone)
                            .setView(et)
                            .setMessage(getString(R.string.from_BD) + " " + new File(gps_Map.nav_dbs.get(n_dbs).getPath()).getName() + "\n" + getString(R.string.st_Will_Obj_Clone) + " " + br_obj)
                            .setIcon(android.R.drawable.ic_input_add)
                            .setPositiveButton(R.string.st_Clone, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String nameDB = et.getText().toString(); // имя DB
                                    // An empty name shows a red toast and returns without starting
                                    // the clone.
                                    if (nameDB.length() < 1) {
                                        myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Targets always land in the GPSMap folder under
                                    // IxsaVio.pathIxsaVio. For example, "test" becomes that folder
                                    // plus "test.pnd", while "clone_nav.pnd" is used unchanged
                                    // because it already ends in ".pnd".
                                    if (!nameDB.endsWith(".pnd"))
                                        nameDB = IxsaVio.pathIxsaVio + "GPSMap/" + nameDB + ".pnd";
                                    else nameDB = IxsaVio.pathIxsaVio + "GPSMap/" + nameDB;
                                    // The bundle passes mode 2, the source database index, the
                                    // target path and all five query slots, empty ones included;
                                    // it is handed over through the static init before the loader
                                    // fragment is shown.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", 2);  //режим клонирования
                                    bundle.putInt("from_db", n_dbs);  //номер БД для клона
                                    bundle.putString("to_db", nameDB);  //имя БД для клона
                                    bundle.putStringArrayList("list_sql", new ArrayList<>(Arrays.asList(st_SQL))); // список запросов
                                    frag_Dialog_Load_DB.init(bundle);
                                    new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
                                }
                            })
                            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cursor.close();
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });
        //передача данных в туре
        put_Data_in_Type(sp_Type.getSelectedItemPosition());

        // The outer dialog has only a Close button; deletion and cloning start from bt_Del inside
        // the layout, so the form stays open for further operations.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_packet_Del_Obj)
                .setView(dialog)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Rebuilds the type and usage lists for an object kind. Index 0 of both is always an "all"
     * entry, which is why get_SQL treats positions above 0 as real filters.
     */
    private void put_Data_in_Type(int position){
        dataType.clear();
        a_usage.clear();
        a_usage.add(getString(R.string.st_All_Usage));
        Map<String, Object> m = new HashMap<>();
        m.put("text", getString(R.string.st_All_Type));
        m.put("image", android.R.drawable.ic_delete);
        dataType.add(m);
        //данные для объекта
        switch (position){
            // Kinds 0 and 5 add nothing, so only the two "all" entries remain.
            case 0:  //все объекты
                break;
            case 1:  //"Путевые точки"
                // Waypoint type row i+1 is labelled with wp_Type[i]; get_SQL uses that label text
                // directly in its Type LIKE condition.
                for(int i = 0; i < type_wp_image.length; i++){
                    m = new HashMap<>();
                    m.put("text", getResources().getStringArray(R.array.wp_Type)[i]);
                    m.put("image", type_wp_image[i]);
                    dataType.add(m);
                }
                a_usage.addAll(getResources().getStringArray(R.array.wp_Usage));
                break;
            case 2:  //"Аэропорты"
                // Airport type rows 1 to 6 follow type_ap_image order; get_SQL turns these
                // positions into fixed Type patterns and does not use the labels.
                for(int i = 0; i < type_ap_image.length; i++){
                    m = new HashMap<>();
                    m.put("text", getResources().getStringArray(R.array.ap_Type)[i]);
                    m.put("image", type_ap_image[i]);
                    dataType.add(m);
                }
                a_usage.addAll(getResources().getStringArray(R.array.ap_Usage));
                break;
            case 3:  //"Территории"
                // Area rows have no icon, marked by -1, and no usage entries. Their positions 1 to
                // 11 map to fixed Type prefixes in get_SQL.
                String[] area = getResources().getStringArray(R.array.Area);
                for (String a : area) {
                    m = new HashMap<>();
                    m.put("text", a);
                    m.put("image", -1);
                    dataType.add(m);
                }
                break;
            // Airways get no type entries, only usage values; get_SQL filters them on the usage
            // label text.
            case 4:  //а/ф
                a_usage.addAll(getResources().getStringArray(R.array.aw_Usage));
                break;
            case 5:  //держатели данных
                break;
        }
        // Both adapters are notified and re-attached so the spinners show the lists for the new
        // kind.
        sa_type.notifyDataSetChanged();
        a_usage.notifyDataSetChanged();
        sp_Type.setAdapter(sa_type);
        sp_Usage.setAdapter(a_usage);
    }

    /**
     * Builds "SELECT * FROM <table> " for object number obj and appends a WHERE clause from the
     * name, type, usage and box filters, joined with AND. Coordinates are ignored unless all four
     * are below 200.
     */
    private String get_SQL(int obj, int type_obj, int usage_obj, double lat_min, double lat_max, double lon_min, double lon_max){
        //создание запроса--------------------------------------------------
        StringBuilder stb = new StringBuilder("SELECT * FROM ");
        // Set when other conditions come before the outside-box test, so that its OR chain is
        // wrapped as "AND ( ... )" and cannot escape the earlier ANDs.
        boolean yzv = false;
        StringBuilder stb1 = new StringBuilder();
        switch (obj){
            case 1:  //точки маршрута
                stb.append("wps ");
                // For waypoints the name is a prefix match with single quotes doubled. Type and
                // usage compare against the selected label text.
                if (type_obj > 0 || usage_obj > 0 || et_Name.length() > 0 || rb_1.isChecked() || rb_2.isChecked()) {
                    if (et_Name.length() > 0)
                        stb1.append("Name LIKE '").append(et_Name.getText().toString().replace("'", "''")).append("%' ");
                    if (type_obj > 0) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("Type LIKE '").append(dataType.get(type_obj).get("text")).append("' ");
                    }
                    if (usage_obj > 0) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("Usage LIKE '").append(a_usage.getItem(usage_obj)).append("' ");
                    }
                    // Inside the box means strictly between the bounds. For example, bounds 50/51
                    // and 30/31 give "Lat > 50.0 AND Lat < 51.0 AND Lon > 30.0 AND Lon < 31.0".
                    if (rb_1.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("Lat > ").append(lat_min).append(" AND Lat < ").append(lat_max).append(" AND Lon > ").append(lon_min).append(" AND Lon < ").append(lon_max);
                    }
                    // Outside the box matches a point beyond any bound. With a name "AB" first,
                    // the clause reads "Name LIKE 'AB%' AND ( Lat < 50.0 OR Lat > 51.0 OR Lon <
                    // 30.0 OR Lon > 31.0)".
                    if (rb_2.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) yzv = true;
                        if (yzv) stb1.append("AND ( ");
                        stb1.append("Lat < ").append(lat_min).append(" OR Lat > ").append(lat_max).append(" OR Lon < ").append(lon_min).append(" OR Lon > ").append(lon_max);
                        if (yzv) stb1.append(")");
                    }
                }
                break;
            case 2:  //аэропорты
                stb.append("airports ");
                // Airports match the name against column iD. Usage position 1 adds no condition,
                // just like 0, and only positions 2 and 3 filter on Usage.
                if (type_obj > 0 || usage_obj > 1 || et_Name.length() > 0 || rb_1.isChecked() || rb_2.isChecked()) {
                    if (et_Name.length() > 0)
                        stb1.append("iD LIKE '").append(et_Name.getText().toString().replace("'", "''")).append("%' ");
                    if (type_obj > 0) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        if (type_obj == 1) stb1.append("Type LIKE 'Civil' ");
                        if (type_obj == 2) stb1.append("Type LIKE 'Mil%' ");
                        if (type_obj == 3) stb1.append("Type LIKE 'CivMil' ");
                        if (type_obj == 4) stb1.append("Type LIKE 'DOS' ");
                        if (type_obj == 5) stb1.append("Type LIKE 'AON' ");
                        if (type_obj == 6) stb1.append("Type LIKE 'User' ");
                    }
                    if (usage_obj > 1) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        if (usage_obj == 2) stb1.append("Usage LIKE 'Hel%' ");
                        if (usage_obj == 3) stb1.append("Usage LIKE 'Sea%' ");
                    }
                    // Airports store their own bounds, so inside means the stored rectangle
                    // overlaps the query box: its minimum is below the box maximum and its maximum
                    // above the box minimum, on both axes.
                    if (rb_1.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("lat_min < ").append(lat_max).append(" AND lat_max > ").append(lat_min).append(" AND lon_min < ").append(lon_max).append(" AND lon_max > ").append(lon_min);
                    }
                    // Outside means the stored rectangle lies wholly beyond one side of the box,
                    // the exact negation of the overlap test.
                    if (rb_2.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) yzv = true;
                        if (yzv) stb1.append("AND ( ");
                        stb1.append("lat_min > ").append(lat_max).append(" OR lat_max < ").append(lat_min).append(" OR lon_min > ").append(lon_max).append(" OR lon_max < ").append(lon_min);
                        if (yzv) stb1.append(")");
                    }
                }
                break;
            case 3:  //территории
                stb.append("areas ");
                // Areas use the usage position only in this guard; no Usage condition is ever
                // added for them.
                if (type_obj > 0 || usage_obj > 0 || et_Name.length() > 0 || rb_1.isChecked() || rb_2.isChecked()) {
                    if (et_Name.length() > 0) stb1.append("Name LIKE '").append(et_Name.getText().toString().replace("'", "''")).append("%' ");
                    if (type_obj > 0) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        if (type_obj == 1) stb1.append("Type LIKE 'FIR%'");
                        if (type_obj == 2) stb1.append("Type LIKE 'FVR%'");
                        if (type_obj == 3) stb1.append("Type LIKE 'Proh%'");
                        if (type_obj == 4) stb1.append("Type LIKE 'Dan%'");
                        if (type_obj == 5) stb1.append("Type LIKE 'Res%'");
                        if (type_obj == 6) stb1.append("Type LIKE 'Mil%'");
                        if (type_obj == 7) stb1.append("Type LIKE 'CTR%'");
                        if (type_obj == 8) stb1.append("Type LIKE 'CTA%'");
                        if (type_obj == 9) stb1.append("Type LIKE 'TMA%'");
                        if (type_obj == 10) stb1.append("Type LIKE 'UnK%'");
                        if (type_obj == 11) stb1.append("Type LIKE 'Us%'");
                    }
                    // Same overlap test as airports, applied to the area's stored bounding
                    // rectangle.
                    if (rb_1.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("lat_min < ").append(lat_max).append(" AND lat_max > ").append(lat_min).append(" AND lon_min < ").append(lon_max).append(" AND lon_max > ").append(lon_min);
                    }
                    if (rb_2.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) yzv = true;
                        if (yzv) stb1.append("AND ( ");
                        stb1.append("lat_min > ").append(lat_max).append(" OR lat_max < ").append(lat_min).append(" OR lon_min > ").append(lon_max).append(" OR lon_max < ").append(lon_min);
                        if (yzv) stb1.append(")");
                    }
                }
                break;
            case 4:  //а/ф
                stb.append("aws ");
                // Airways carry two end points, Lat1/Lon1 and Lat2/Lon2; only name, usage and box
                // filters apply.
                if (usage_obj > 0 || et_Name.length() > 0 || rb_1.isChecked() || rb_2.isChecked()) {
                    if (et_Name.length() > 0)
                        stb1.append("Name LIKE '").append(et_Name.getText().toString().replace("'", "''")).append("%' ");
                    if (usage_obj > 0) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("Usage LIKE '").append(a_usage.getItem(usage_obj)).append("' ");//данные
                    }
                    // Inside holds when, on each axis, some end point lies below the box maximum
                    // and some end point lies above the box minimum. This is the segment's extent
                    // overlapping the box per axis.
                    if (rb_1.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) stb1.append("AND ");
                        stb1.append("(Lat1 < ").append(lat_max).append(" OR Lat2 < ").append(lat_max).append(") AND (Lat1 > ").append(lat_min).append(" OR Lat2 > ").append(lat_min)
                                .append(") AND (Lon1 < ").append(lon_max).append(" OR Lon2 < ").append(lon_max).append(") AND (Lon1 > ").append(lon_min).append(" OR Lon2 > ").append(lon_min).append(")");
                    }
                    // Outside needs both end points beyond the same side of the box on at least
                    // one axis.
                    if (rb_2.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                        if (stb1.length() > 0) yzv = true;
                        if (yzv) stb1.append("AND ( ");
                        stb1.append("(Lat1 < ").append(lat_min).append(" AND Lat2 < ").append(lat_min).append(") OR ")
                                .append("(Lat1 > ").append(lat_max).append(" AND Lat2 > ").append(lat_max).append(") OR ")
                                .append("(Lon1 < ").append(lon_min).append(" AND Lon2 < ").append(lon_min).append(") OR ")
                                .append("(Lon1 > ").append(lon_max).append(" AND Lon2 > ").append(lon_max).append(")");
                        if (yzv) stb1.append(")");
                    }
                }
                break;
            case 5:  //держатели данных
                stb.append("holds ");
                // Holds have no outer guard, so with no name and no box the query keeps no WHERE
                // clause and selects the whole table.
                if (et_Name.length() > 0) stb1.append("Name LIKE '").append(et_Name.getText().toString().replace("'", "''")).append("%' ");
                if (rb_1.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                    if (stb1.length() > 0) stb1.append("AND ");
                    stb1.append("Lat > ").append(lat_min).append(" AND Lat < ").append(lat_max).append(" AND Lon > ").append(lon_min).append(" AND Lon < ").append(lon_max);
                }
                if (rb_2.isChecked() && lat_min<200 && lat_max<200 && lon_min<200 && lon_max<200) {
                    if (stb1.length() > 0) yzv = true;
                    if (stb1.length() > 0) stb1.append("AND ( ");
                    stb1.append("Lat < ").append(lat_min).append(" OR Lat > ").append(lat_max).append(" OR Lon < ").append(lon_min).append(" OR Lon > ").append(lon_max);
                    if (yzv) stb1.append(")");
                }
                break;
            default: //все объекты
                break;
        }
        // WHERE is added only when at least one condition was built; otherwise the query covers
        // every row of the table.
        if (stb1.length() > 0) stb.append("WHERE ").append(stb1);
        // "SELECT * FROM " alone is 14 characters, so this is true only when obj matched no table,
        // and the caller then receives an empty string.
        if (stb.length() < 15) return ""; //запрос пустой
        return stb.toString();
    }
}
