/*
 * Shows a dialog for the active route: a table of the remaining waypoints and their labels, three
 * summary cells copied from the map screen's grid, and two mirrored LBU text fields.
 * onCreateDialog only builds the views and the two adapters. put_Data_to_TT fills them, reading
 * the shared static state of gps_Map. It runs from onResume, from the checkbox, from the
 * column-mode cycling listener and after each waypoint action, and it rebuilds al_TT from scratch
 * every time. Tapping a waypoint name opens an action menu, and those actions change the gps_Map
 * route, the active index or other shared state before the table is rebuilt.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.LABEL;
import ixsavio.gps.PPM;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayRoute;

/**
 * All route data is read from and written to static fields of gps_Map. getActivity() is cast to
 * gps_Map throughout, so the dialog only works when that activity hosts it.
 */
public class frag_Dialog_TT extends DialogFragment {
    /**
     * Backing list of sa_TT, so it must be the same instance the adapter was given. put_Data_to_TT
     * clears and refills it in place rather than replacing it. getView and the name-click handler
     * index it by row position, which is why each row carries its waypoint index under n_PPM.
     */
    ArrayList<Map<String, String>> al_TT = new ArrayList<Map<String, String>>(); //Все строки для ListView
    SimpleAdapter sa_GPS, sa_TT;
    /**
     * Backing list of sa_GPS with exactly three entries (keys Z, S, V). put_Data_to_TT replaces
     * entries 0 to 2 with Map objects taken from gps_Map.listGPS.
     */
    ArrayList<Map<String, String>> listGPS = new ArrayList<Map<String, String>>(); //для GridView
    TextView tv_LBU_L, tv_LBU_R;
    /**
     * Font size for the table cells, parsed in onResume. The value 0 means keep the size defined
     * by the item layout.
     */
    float t_size = 0;
    CheckBox cb_W;
    /**
     * Placeholder for columns with no value: this one fills the H and Gt columns, and s_2MNS_DOT
     * fills the D and Vy columns.
     */
    static final String s_4MNS = "----";
    static final String s_2MNS_DOT = "--.-";

    /**
     * Only creates the views and adapters; no rows are filled here. put_Data_to_TT uses sa_TT,
     * sa_GPS and both LBU text views, so it may only run after this method, which is the case when
     * it is called from onResume.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Устанавливаем Layout в диалоговое окно
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_total_time,
                new LinearLayout(getActivity()), false);

        cb_W = (CheckBox) layout.findViewById(R.id.cb_TT_W);
        // The box is checked when the preference has never been saved.
        cb_W.setChecked(IxsaVio.Options.getBoolean("cbp_GPS_TOT",true));
        cb_W.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is stored before the rebuild so that the value persisted under
                // cbp_GPS_TOT matches the box the user sees.
                IxsaVio.Options.edit().putBoolean("cbp_GPS_TOT", cb_W.isChecked()).apply();
                put_Data_to_TT();
            }
        });

        tv_LBU_L = (TextView) layout.findViewById(R.id.tv_LBU_L);
        tv_LBU_R = (TextView) layout.findViewById(R.id.tv_LBU_R);
        // Both LBU fields use the same text and background preferences, defaulting to opaque white
        // text on translucent blue.
        tv_LBU_L.setTextColor(IxsaVio.Options.getInt("color_GPS_LBU_text", 0xFFFFFFFF));
        tv_LBU_R.setTextColor(IxsaVio.Options.getInt("color_GPS_LBU_text", 0xFFFFFFFF));
        tv_LBU_L.setBackgroundColor(IxsaVio.Options.getInt("color_GPS_LBU_fon", 0xC00000FF));
        tv_LBU_R.setBackgroundColor(IxsaVio.Options.getInt("color_GPS_LBU_fon", 0xC00000FF));

        //*************** GridView ****************
        listGPS.clear();
        // Three empty placeholders must exist before put_Data_to_TT runs, because it calls
        // listGPS.set(0..2). set on a shorter list would throw IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++){ //Только 3 боковых (СМ) значения
            Map<String, String> m = new HashMap<String, String>();
            m.put("Z", "");
            m.put("S", "");
            m.put("V", "");
            listGPS.add(m);
        }

        sa_GPS = new SimpleAdapter(getActivity(), listGPS, R.layout.item_gv_gps,
                new String[]{"Z", "S", "V"},
                new int[]{R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value}
        ) {
            // Colors are chosen by the id of the bound TextView and are read from Options on every
            // bind, so preference changes show up the next time the grid redraws.
            @Override
            public void setViewText(TextView v, String text) {
                super.setViewText(v, text);
                if (v.getId() == R.id.tv_GPS_Zag) {
                    v.setTextColor(IxsaVio.Options.getInt("color_GPS_Zag_text", 0xFFFFFF00));
                    v.setBackgroundColor(IxsaVio.Options.getInt("color_GPS_Zag_fon", 0xC0808080));
                }
                if (v.getId() == R.id.tv_GPS_Solve) {
                    v.setTextColor(IxsaVio.Options.getInt("color_GPS_Solve_text", 0xFF00FFFF));
                    v.setBackgroundColor(IxsaVio.Options.getInt("color_GPS_Solve_fon", 0xC0808080));
                }
                if (v.getId() == R.id.tv_GPS_Value) {
                    v.setTextColor(IxsaVio.Options.getInt("color_GPS_Value_text", 0xFFFFFFFF));
                    v.setBackgroundColor(IxsaVio.Options.getInt("color_GPS_Value_fon", 0xC00000FF));
                }
            }
        };
        GridView gv_GPS = (GridView) layout.findViewById(R.id.gv_GPS);
        gv_GPS.setAdapter(sa_GPS);

        //*************** ListView ****************
        ListView lv_TT = (ListView) layout.findViewById(R.id.lv_TT);
        sa_TT = new SimpleAdapter(getActivity(), al_TT, R.layout.item_total_time,
                new String[]{"Name", "RVP", "OVP"},
                new int[]{R.id.tv_TT_Name, R.id.tv_TT_RVP, R.id.tv_TT_OVP}

        ) {
            // Click listeners are attached on every bind because the ListView recycles row views.
            // The row position is captured as final so the listener reads the row it was bound
            // for.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                View tv_Name = view.findViewById(R.id.tv_TT_Name);
                tv_Name.setOnClickListener(new View.OnClickListener() { // меню действий с точкой
                    @Override
                    public void onClick(View v) {
                        // The header row stores "-1", which the check below rejects. Rows without
                        // the key, or with an empty value, are ignored.
                        String npmstr = al_TT.get(position).get("n_PPM");
                        if ( npmstr == null || npmstr.isEmpty()) return;
                        final int pos_ppm = Integer.parseInt(npmstr);
                        if (pos_ppm < 0) return;
                        // ppm_end is set before the menu opens because several actions (cases 5,
                        // 6, 8, 9 and 11) take the point's name and position from it rather than
                        // from pos_ppm.
                        gps_Map.ppm_end = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(gps_Map.ppm_end.Name)
                                .setItems(getResources().getStringArray(R.array.list_Actions_PPM), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0: //сделать активной
                                                // Makes the tapped point active, refreshes the title
                                                // and nearest target, re-sets the reference point
                                                // when sw_ChO_PPM is on (default true), and clears
                                                // overlayRoute.GPs_LFP.
                                                gps_Map.N_ppm_Active = pos_ppm;
                                                ((gps_Map) getActivity()).setTitleText();
                                                ((gps_Map) getActivity()).set_Near_Target();
                                                if (IxsaVio.Options.getBoolean("sw_ChO_PPM", true))
                                                    ((gps_Map) getActivity()).set_GP_opor();
                                                overlayRoute.GPs_LFP.clear();
                                                break;
                                            case 1:
                                                // The next dialogs take their parameters through a
                                                // static init call, so init must run before show.
                                                frag_Dialog_Add_PPM.init(1, pos_ppm, gps_Map.N_rou_Active);
                                                frag_Dialog_Add_PPM dialog_Add_PPM = new frag_Dialog_Add_PPM();
                                                dialog_Add_PPM.show(getFragmentManager(), "frag_Dialog_Add_PPM");
                                                break;
                                            case 2:
                                                frag_Dialog_Find.init(1, pos_ppm, gps_Map.N_rou_Active);
                                                frag_Dialog_Find dialog_Add = new frag_Dialog_Find();
                                                dialog_Add.show(getFragmentManager(), "frag_Dialog_Find");
                                                break;
                                            case 3: //- Удалить
                                                // The point is removed by index. When points remain,
                                                // the active index is clamped to the new last index;
                                                // for example, with 5 points and active index 4, any
                                                // removal leaves 4 points and the active index
                                                // becomes 3. When none remain, the route is stopped
                                                // instead.
                                                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.remove(pos_ppm);
                                                //Если не осталось точек в маршруте - останавливаем его
                                                if (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() > 0) {
                                                    if (gps_Map.N_ppm_Active > gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1)
                                                        gps_Map.N_ppm_Active = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() - 1;
                                                    ((gps_Map) getActivity()).set_Near_Target();
                                                    // The LZP is recomputed because removing a point
                                                    // changes the route geometry.
                                                    gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity()); //Пересчет ЛЗП при изменении положения
                                                    ((gps_Map) getActivity()).set_GP_opor();
                                                } else
                                                    ((gps_Map) getActivity()).stopRoute(true);
                                                ((gps_Map) getActivity()).setTitleText();
                                                break;
                                            case 4: //Лететь по заданому МК
                                                // The fly-course dialog receives its input through
                                                // static fields of frag_Dialog_View_Obj: type 3 and
                                                // the point's index in the active route.
                                                frag_Dialog_View_Obj.type = 3;
                                                frag_Dialog_View_Obj.id_obj = pos_ppm; //скинем индекс точки
                                                frag_Dialog_Fly_MK_zad dialog_Fly_MK_zad = new frag_Dialog_Fly_MK_zad();
                                                dialog_Fly_MK_zad.show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
                                                break;
                                            case 5: //Зона ожидания над точкой
                                                // The hold dialog gets the point's name, position
                                                // and K, with K narrowed to float.
                                                frag_Dialog_Hold_Active.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float) gps_Map.ppm_end.K);
                                                frag_Dialog_Hold_Active dialog_Hold_Active = new frag_Dialog_Hold_Active();
                                                dialog_Hold_Active.show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
                                                break;
                                            case 6: //Запомнить
                                                // If the newest entry at index 0 is flagged by
                                                // isWarn, it is dropped first so that the new entry
                                                // replaces it rather than stacking on top.
                                                if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn())
                                                    gps_Map.zakrep.remove(0);
                                                // Names longer than six characters are cut to six,
                                                // so "ABCDEFGH" becomes "ABCDEF"; shorter names are
                                                // kept whole.
                                                String Name5 = (gps_Map.ppm_end.Name.length() < 6) ? gps_Map.ppm_end.Name : gps_Map.ppm_end.Name.substring(0, 6);
                                                gps_Map.zakrep.add(0, new ZAKREP(Name5, gps_Map.ppm_end.GP, 0));
                                                // Fills view slots 0 to 3 of the new entry from
                                                // get_Valid_Vid(1) to get_Valid_Vid(4).
                                                for (int i = 0; i < 4; i++)
                                                    gps_Map.zakrep.get(0).set_Vid(i, ((gps_Map) getActivity()).get_Valid_Vid(i + 1));
                                                break;
                                            case 7: //переместить точку в текущее положение
                                                // Latitude and longitude are written into the
                                                // point's existing GP object, so any other holder of
                                                // that object sees the new position as well.
                                                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP.setLatitude(gps_Map.cur_GP.getLatitude());
                                                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).GP.setLongitude(gps_Map.cur_GP.getLongitude());
                                                //Пересчет ЛЗП при изменении положения
                                                gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());
                                                break;
                                            case 8: //записать точку в базу
                                                // Saving to the database needs at least one
                                                // navigation database; otherwise a red toast is
                                                // shown and no dialog opens.
                                                if (gps_Map.nav_dbs.size() < 1) {
                                                    myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Bundle args9 = new Bundle();
                                                    // The target database comes from the last-used
                                                    // setting, defaulting to 0, and id -1 is passed
                                                    // along with the point's coordinates and name.
                                                    args9.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
                                                    args9.putInt("id", -1);
                                                    args9.putDouble("Lat", gps_Map.ppm_end.GP.getLatitude());
                                                    args9.putDouble("Lon", gps_Map.ppm_end.GP.getLongitude());
                                                    args9.putString("name", gps_Map.ppm_end.Name);
                                                    frag_Dialog_Add_WP.init(args9);
                                                    frag_Dialog_Add_WP dialog_Add_WP = new frag_Dialog_Add_WP();
                                                    dialog_Add_WP.show(getFragmentManager(), "frag_Dialog_Add_WP");
                                                }
                                                break;
                                            case 9: //Относительно меня
                                                frag_Dialog_Otnosit_Obj.init(gps_Map.ppm_end.GP);
                                                frag_Dialog_Otnosit_Obj dialog_Otnosit_Obj = new frag_Dialog_Otnosit_Obj();
                                                dialog_Otnosit_Obj.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
                                                break;
                                            case 10: //Рассчитать пеленг
                                                frag_Dialog_Peleng dialog_peleng = new frag_Dialog_Peleng();
                                                dialog_peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
                                                break;
                                            case 11: //Объект РЛС
                                                frag_Dialog_Add_RLS.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
                                                frag_Dialog_Add_RLS dialog_Add_RLS = new frag_Dialog_Add_RLS();
                                                dialog_Add_RLS.show(getFragmentManager(), "frag_Dialog_Add_RLS");
                                                break;
                                            case 12: //Целевая точка
                                                // Toggles the point's target flag; the nearest
                                                // target is then recomputed because the set of
                                                // target points has changed.
                                                gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).target = !gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(pos_ppm).target;
                                                ((gps_Map) getActivity()).set_Near_Target();
                                                break;
                                        }
                                        // Runs after every menu choice, including those that only
                                        // open another dialog, so the table and the map always
                                        // reflect any change made to the shared state.
                                        put_Data_to_TT();
                                        ((gps_Map) getActivity()).mapView.invalidate();
                                    }
                                })
                                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With setCancelable(false), only this button or a list
                                        // choice closes the menu.
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });

                // The ETA and OVP cells share the onClick field, so tapping either one cycles the
                // OVP column mode.
                tv_Name = view.findViewById(R.id.tv_TT_RVP);
                tv_Name.setOnClickListener(onClick);

                tv_Name = view.findViewById(R.id.tv_TT_OVP);
                tv_Name.setOnClickListener(onClick);

                // TextView.setTextSize(float) interprets the value in scaled pixels. All three
                // cells are set on every bind so that recycled views never keep a stale size.
                if (t_size > 0) {
                    ((TextView) view.findViewById(R.id.tv_TT_Name)).setTextSize(t_size);
                    ((TextView) view.findViewById(R.id.tv_TT_RVP)).setTextSize(t_size);
                    ((TextView) view.findViewById(R.id.tv_TT_OVP)).setTextSize(t_size);
                }
                // A row without Type is returned with whatever background colors the recycled view
                // already had.
                String type = al_TT.get(position).get("Type");
                if (type == null) return view;
                // Type is matched with contains. The values put_Data_to_TT writes are "zag",
                // "ppm", "tar" and "lab". The header gets its own three colors, and every other
                // row resets the ETA and OVP backgrounds, which matters because views are
                // recycled.
                if (type.contains("zag")) { //Строка заголовка
                    ((TextView) view.findViewById(R.id.tv_TT_Name)).setBackgroundColor(0xFF9090D0);
                    ((TextView) view.findViewById(R.id.tv_TT_RVP)).setBackgroundColor(0xFF50B050);
                    ((TextView) view.findViewById(R.id.tv_TT_OVP)).setBackgroundColor(0xFF05B0B0);
                } else {
                    ((TextView) view.findViewById(R.id.tv_TT_RVP)).setBackgroundColor(0xFF039000);
                    ((TextView) view.findViewById(R.id.tv_TT_OVP)).setBackgroundColor(0xFF009090);
                }

                // Only the name cell's background depends on the row kind: waypoint, label or
                // target point.
                if (type.contains("ppm")) //Путевая точка
                    ((TextView) view.findViewById(R.id.tv_TT_Name)).setBackgroundColor(0xFF000090);

                if (type.contains("lab")) //Ярлычок
                    ((TextView) view.findViewById(R.id.tv_TT_Name)).setBackgroundColor(0xFF808000);

                if (type.contains("tar")) //Целевые точки
                    ((TextView) view.findViewById(R.id.tv_TT_Name)).setBackgroundColor(0xFFD00000);
                return view;
            }
        };
        // The list stays empty until put_Data_to_TT fills al_TT.
        lv_TT.setAdapter(sa_TT);

        // Стандартный диалог создания
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Dial_TT_Title)
                .setView(layout)
                .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Reloads the font size on each resume. An empty preference gives 0, which keeps the layout
     * size; any other value must parse as a float. The map is then redrawn and the table rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        String c = IxsaVio.Options.getString("size_GPS_TT_Font", "0");
        if (!c.isEmpty()) t_size = Float.parseFloat(c);
        else t_size = 0;
        ((gps_Map) getActivity()).mapView.invalidate();
        put_Data_to_TT();
    }

    /**
     * Cycles mode through 0, 1, 2, 3, 4, 5 and back to 0, then rebuilds the table so that the
     * header and every row switch together.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mode++;
            if (mode > 5) mode = 0;
            put_Data_to_TT();
        }
    };

    /**
     * Selects the quantity in the OVP column: 0 remaining time, 1 distance, 2 height, 3 vertical
     * speed, 4 the Gt value, 5 the waypoint's set time. Only the click listener changes it.
     */
    public int mode = 0;

    /**
     * Rebuilds the table for the active route. It adds a header, then one row per waypoint from
     * the one before the active point to the end, each followed by rows for its labels. The rows
     * are sorted by remaining distance, and then the three grid cells and both LBU texts are
     * refreshed. With no active route, it cancels the dialog instead.
     */
    public void put_Data_to_TT(){
        al_TT.clear();
        if (gps_Map.N_rou_Active < 0) {// Активного маршрута нет - закрываем диалог
            Dialog dialog = getDialog();
            dialog.cancel();
            return;
        }
    //Заголовок таблицы; режим столбца OVP меняется по кругу нажатием на ячейки RVP/OVP
    Map<String, String> m = new HashMap<String, String>(); //заголовок
    m.put("Type", "zag");
    // The header's distance of -1 is smaller than any non-negative distance, so the ascending sort
    // keeps it on top.
    m.put("D_ost", "-1"); //заставим двигаться заголовок вверх в окне
    m.put("n_PPM", "-1"); //у заголовка нет путевой точки
    m.put("Name", getString(R.string.st_Name));
    m.put("RVP", getString(R.string.GPS_ETA));

    switch (mode){
        case 0: m.put("OVP", getString(R.string.GPS_RTF)); break;
        case 1: m.put("OVP", "D "+F.getS(getActivity())); break;
        case 2: m.put("OVP", "H "+F.getH(getActivity())); break;
        case 3: m.put("OVP", "Vy "+F.getVy(getActivity())); break;
        case 4: m.put("OVP", "Gt "+F.getG(getActivity())); break;
        case 5: m.put("OVP", getString(R.string.Tzad_PPM_short)); break;
    }

    al_TT.add(m);

    //Проходимся по всем точкам маршрута
    for (int i = gps_Map.N_ppm_Active-1; i < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); i++) {
        // The loop starts one index before the active point so the point just passed is listed
        // too. For example, with active index 3 it shows points 2, 3, 4 and so on; with active
        // index 0 it starts at -1, and that index is skipped here.
        if (i<0) continue;
        PPM ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i);
        m = new HashMap<String, String>();

        if (ppm.target) //Целевая точка
            m.put("Type", "tar");
        else
            m.put("Type", "ppm");

        // The remaining distance is truncated to int because the comparator parses this value with
        // Integer.parseInt.
        m.put("D_ost", String.valueOf((int)ppm.d_ost));
        m.put("n_PPM", String.valueOf(i));
        m.put("Name", ppm.Name);
        double cTT;
        // The point already passed has no prediction, so every column shows dashes whatever the
        // mode.
        if (i==(gps_Map.N_ppm_Active-1)) {//пройденная точка

            m.put("RVP", "--:--:--");
            switch (mode) {
                case 0:
                    String t = "-:--:--";
                    m.put("OVP", t);
                    break;
                case 1:
                    m.put("OVP", s_2MNS_DOT);
                    break;
                case 2:
                    m.put("OVP", s_4MNS);
                    break;
                case 3:
                    m.put("OVP", s_2MNS_DOT);
                    break;
                case 4:
                    m.put("OVP", s_4MNS);
                    break;
                case 5:
                    m.put("OVP", "--:--:--");
                    break;
            }

            al_TT.add(m);

            //Теперь выводим все ярлычки пройденной путевой точки
            if (ppm.labels != null)
                for (LABEL label : ppm.labels) {
                    // For the passed point, only labels flagged posle_PPM with at least 1 left of
                    // d_ost are shown.
                    if (!label.posle_PPM || label.d_ost < 1) continue;
                    m = new HashMap<String, String>();
                    m.put("Type", "lab");
                    m.put("D_ost", String.valueOf((int) label.d_ost));
                    m.put("n_PPM", String.valueOf(i));
                    // Label text by Type: 1 gives "+dH: " plus Text_1, 2 gives "-dH: " plus
                    // Text_2, 3 and 4 give Text_1 alone, and any other type joins Text_1 and
                    // Text_2 with " / ".
                    switch (label.Type) {
                        case 1:
                            m.put("Name", "+dH: " + label.Text_1);
                            break;
                        case 2:
                            m.put("Name", "-dH: " + label.Text_2);
                            break;
                        case 3:
                        case 4:
                            m.put("Name", label.Text_1);
                            break;
                        default:
                            m.put("Name", label.Text_1 + " / " + label.Text_2);
                            break;
                    }

                    // The arrival clock time is the current hour plus the remaining hours, wrapped
                    // by 24. For example, 22.5 + 3.0 = 25.5 becomes 1.5. Because the loop tests >
                    // 24, a sum of exactly 24 stays 24.
                    cTT = gps_Map.cur_T_hour + label.t_ost;
                    while (cTT > 24) cTT -= 24;

                    m.put("RVP", F.TimeToStr(cTT, gps_Map.f_Time));

                    switch (mode) {
                        case 0:
                            m.put("OVP", F.TimeToStr(label.t_ost, gps_Map.f_Time));
                            break;
                        case 1:
                            double d = F.toS(label.d_ost, "m", F.getS(getActivity()));
                            m.put("OVP", F.RoundToStr(d, 10));
                            break;
                        case 2:
                            // The predicted height starts from cur_H when type_H is below 2 and
                            // from cur_H_bar otherwise. It adds dH and the climb cur_Vy times the
                            // remaining time in seconds (hours times 3600). For example, cur_Vy 2
                            // and t_ost 0.1 h give 360 s, adding 720.
                            double H1 = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                            H1 += gps_Map.dH + gps_Map.cur_Vy * label.t_ost * 3600;
                            // Если указана альтитуда, внесем реальную раличницу между ними и альтитудой над путевой точкой
                            if (gps_Map.type_H == 1 && (gps_Map.alt_dbs != null)) {
                                // The databases are tried in order, and the first one whose
                                // negated getAlt result is below 9000 is used. With no databases,
                                // or no match, Dh stays at or above 9000 and the plain height is
                                // shown.
                                double Dh = 9999;
                                for (int j = 0; j < gps_Map.alt_dbs.size(); j++) {
                                    Dh = -gps_Map.alt_dbs.get(j).getAlt(label.GP); //Инвертируем Dh чтобы получить значение с точным знаком
                                    if (Dh < 9000) break;
                                }
                                //Если какая-то из баз нам подошла
                                if (Dh < 9000) {
                                    H1 += Dh;
                                    // A terrain-corrected height is clamped at 0 and shown in
                                    // parentheses. The break leaves the switch, so the plain value
                                    // below is not written.
                                    if (H1 < 0) H1 = 0;
                                    m.put("OVP", "(" + Math.round(F.toH(H1, "m", F.getH(getActivity()))) + ")"); //В скобки
                                    break;
                                }
                            }
                            m.put("OVP", "" + Math.round(F.toH(H1, "m", F.getH(getActivity()))));
                            break;
                        case 3:
                            m.put("OVP", s_2MNS_DOT);
                            break;
                        case 4:
                            m.put("OVP", F.GtToStr(F.toG(label.gt_ost, "kg", F.getG(getActivity())), getActivity()));
                            break;
                        case 5:
                            m.put("OVP", "--:--:--");
                            break;
                    }
                    al_TT.add(m);
                }
        }else {// на следующие точки  - прогнозируем

            // This is the same wrap-by-24 arrival time as for labels, but it is formatted with the
            // extra true argument used only for waypoint rows.
            cTT = gps_Map.cur_T_hour + ppm.t_ost;
            while (cTT > 24) cTT -= 24;

            m.put("RVP", F.TimeToStr(cTT, gps_Map.f_Time, true)); //ETA
            switch (mode) {
                case 0: //RTF
                    m.put("OVP", F.TimeToStr(ppm.t_ost, gps_Map.f_Time));
                    break;
                case 1: //S
                    double d = F.toS(ppm.d_ost, "m", F.getS(getActivity()));
                    m.put("OVP", F.RoundToStr(d, 10));
                    break;
                case 2: //H
                    // This uses the same height prediction as for labels, here with the waypoint's
                    // own remaining time and position.
                    double H1 = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                    H1 += gps_Map.dH + gps_Map.cur_Vy * ppm.t_ost * 3600;

                    // Если указана альтитуда, внесем реальную раличницу между ними и альтитудой над путевой точкой
                    if (gps_Map.type_H == 1 && (gps_Map.alt_dbs != null)) {
                        double Dh = 9999;
                        for (int j = 0; j < gps_Map.alt_dbs.size(); j++) {
                            Dh = -gps_Map.alt_dbs.get(j).getAlt(ppm.GP); //Инвертируем Dh чтобы получить значение с точным знаком
                            if (Dh < 9000) break;
                        }
                        //Если какая-то из баз нам подошла
                        if (Dh < 9000) {
                            H1 += Dh;
                            if (H1 < 0) H1 = 0;
                            m.put("OVP", "(" + Math.round(F.toH(H1, "m", F.getH(getActivity()))) + ")"); //В скобки
                            break;
                        }
                    }
                    m.put("OVP", "" + Math.round(F.toH(H1, "m", F.getH(getActivity()))));
                    break;
                case 3: //Vy
                    // The required vertical speed is the height gap to the point times ground
                    // speed over remaining distance. It is skipped when the distance is 0 or cur_W
                    // is not above 2; the negated comparison also catches NaN. For example, H
                    // 1000, current 400, cur_W 50 and d_ost 6000 give 600*50/6000 = 5, shown with
                    // a leading "+".
                    if (ppm.d_ost == 0 || !(gps_Map.cur_W > 2))
                        m.put("OVP", s_2MNS_DOT);
                    else {
                        double b = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                        b += gps_Map.dH;
                        double v = (ppm.H - b) * gps_Map.cur_W / ppm.d_ost;
                        // Only positive values get an explicit "+"; negative values keep their own
                        // minus sign, and zero gets no sign.
                        String s = v > 0 ? "+" : "";
                        m.put("OVP", s + F.RoundToStr(F.toVy(v, "m", F.getVy(getActivity())), 10));
                    }
                    break;
                case 4: //Gt
                    double gt = F.toG(ppm.gt_ost, "kg", F.getG(getActivity()));
                    String t = F.GtToStr(gt, getActivity());
                    m.put("OVP", t);
                    break;
                case 5: //Tзад
                    // A set time of 24 or more counts as unset. Otherwise it is shown only for
                    // absolute times or when bo_parad is on.
                    if ((ppm.t_zad >= 24) || !(gps_Map.bo_parad || ppm.t_zad_abs))//нет параметров полета создания задания
                        m.put("OVP", "--:--:--");
                    else
                        if (ppm.t_zad_abs) { //Абсолютное время
                            m.put("OVP", F.TimeToStr(ppm.t_zad, 3, true));
                        } else { //Относительное время
                            // A relative set time is offset by time_4_parad and wrapped into one
                            // day. For example, 23 + 2 = 25 becomes 1, and 1 + (-2) = -1 becomes
                            // 23.
                            double tz = gps_Map.time_4_parad + ppm.t_zad; //Время на учетом времени полета по параду!
                            if (tz >= 24) tz = tz - 24;
                            if (tz < 0) tz = tz + 24;
                            m.put("OVP", F.TimeToStr(tz, 3, true));
                        }
                    break;
            }
            al_TT.add(m); //Готовим и выводим строку

            //Теперь выводим все ярлычки этой путевой точки если он больше 1 метра
            if (ppm.labels != null)
                for (LABEL label : ppm.labels) { //Перебираем массив всех ярлыков
                    // For points not yet reached, every label with at least 1 left of d_ost is
                    // listed; posle_PPM is not checked here.
                    if (label.d_ost < 1) continue;
                    m = new HashMap<String, String>();
                    m.put("Type", "lab");
                    m.put("D_ost", String.valueOf((int) label.d_ost));
                    m.put("n_PPM", String.valueOf(i));
                    switch (label.Type) {
                        case 1:
                            m.put("Name", "+dH: " + label.Text_1);
                            break;
                        case 2:
                            m.put("Name", "-dH: " + label.Text_2);
                            break;
                        case 3:
                        case 4:
                            m.put("Name", label.Text_1);
                            break;
                        default:
                            m.put("Name", label.Text_1 + " / " + label.Text_2);
                            break;
                    }

                    cTT = gps_Map.cur_T_hour + label.t_ost;
                    while (cTT > 24) cTT -= 24;

                    m.put("RVP", F.TimeToStr(cTT, gps_Map.f_Time));

                    switch (mode) {
                        case 0:
                            m.put("OVP", F.TimeToStr(label.t_ost, gps_Map.f_Time));
                            break;
                        case 1:
                            double d = F.toS(label.d_ost, "m", F.getS(getActivity()));
                            m.put("OVP", F.RoundToStr(d, 10));
                            break;
                        case 2:
                            double H1 = gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar;
                            H1 += gps_Map.dH + gps_Map.cur_Vy * label.t_ost * 3600;
                            // Если указана альтитуда, внесем реальную раличницу между ними и альтитудой над путевой точкой
                            if (gps_Map.type_H == 1 && (gps_Map.alt_dbs != null)) {
                                double Dh = 9999;
                                for (int j = 0; j < gps_Map.alt_dbs.size(); j++) {
                                    Dh = -gps_Map.alt_dbs.get(j).getAlt(label.GP); //Инвертируем Dh чтобы получить значение с точным знаком
                                    if (Dh < 9000) break;
                                }
                                //Если какая-то из баз нам подошла
                                if (Dh < 9000) {
                                    H1 += Dh;
                                    if (H1 < 0) H1 = 0;
                                    m.put("OVP", "(" + Math.round(F.toH(H1, "m", F.getH(getActivity()))) + ")"); //В скобки
                                    break;
                                }
                            }
                            m.put("OVP", "" + Math.round(F.toH(H1, "m", F.getH(getActivity()))));
                            break;
                        case 3:
                            m.put("OVP", s_2MNS_DOT);
                            break;
                        case 4:
                            m.put("OVP", F.GtToStr(F.toG(label.gt_ost, "kg", F.getG(getActivity())), getActivity()));
                            break;
                        case 5:
                            m.put("OVP", "--:--:--");
                            break;
                    }
                    al_TT.add(m); //Готовим и выводим строку
                }
        }
    }
    //Сортируем строки по оставшемуся расстоянию
    Collections.sort(al_TT, new Comparator<Map<String, String>>() {
        // Compares rows by their integer D_ost. Collections.sort is stable, so rows with equal
        // distance, such as a point and a label at the same spot, keep their insertion order. A
        // row missing D_ost compares as equal to anything.
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs) {
            String ds1 = lhs.get("D_ost");
            if (ds1 == null || ds1.isEmpty()) return 0;
            String ds2 = rhs.get("D_ost");
            if (ds2 == null || ds2.isEmpty()) return 0;
            return Integer.parseInt(ds1) - Integer.parseInt(ds2);
        }
    });
    // The adapter must be notified after al_TT changes in place, or the ListView keeps showing the
    // old rows.
    sa_TT.notifyDataSetChanged();

    // Preferences ind0 to ind11 map each field to a grid position, and each key defaults to its
    // own index, so without saved settings positions 1, 2 and 5 resolve to fields 1, 2 and 5. If
    // no key matches, i ends at 12.
    int i = 0;
    for  (i=0; i<12; i++) //Найдем индекс поля, стоящего на позиции 1
        if (IxsaVio.Options.getInt("ind"+i, i)==1) break;
    // The bounds check skips the update when no field was found or when gps_Map.listGPS is
    // shorter. The dialog then shares that Map object with the main screen rather than holding a
    // copy.
    if (i < gps_Map.listGPS.size()) listGPS.set(0, gps_Map.listGPS.get(i));

    for  (i=0; i<12; i++) //Найдем индекс поля, стоящего на позиции 2
        if (IxsaVio.Options.getInt("ind"+i, i)==2) break;
    if (i < gps_Map.listGPS.size()) listGPS.set(1, gps_Map.listGPS.get(i));

    for  (i=0; i<12; i++) //Найдем индекс поля, стоящего на позиции 5
        if (IxsaVio.Options.getInt("ind"+i, i)==5) break;
    if (i < gps_Map.listGPS.size()) listGPS.set(2, gps_Map.listGPS.get(i));

    sa_GPS.notifyDataSetChanged();

    // The LBU texts are copied from the activity's own text views as they are at the moment of
    // this rebuild.
    tv_LBU_L.setText(((gps_Map) getActivity()).tv_LBU_L.getText());
    tv_LBU_R.setText(((gps_Map) getActivity()).tv_LBU_R.getText());
}

}
