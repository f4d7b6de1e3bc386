/*
 * Runs a search dialog that looks up airports, wps and areas in every database of gps_Map.nav_dbs
 * by name prefix as the user types, adds matching points of the current route when hosted by
 * gps_Map, and lets the user act on the chosen result. The static init must set mode, num_ppm and
 * num_rou before the dialog is built, because they pick the route and decide whether the Add
 * button appends, replaces or inserts a point. Typing feeds put_Data_To_Adapter, which fills
 * list_Find and pushes it through the adapter's filter to the dropdown. Tapping a row runs
 * get_curr_WP, which rereads the full record into curWP. The Add button, the Show on Map button
 * and the row's long press then read curWP and write into the route or into the static state of
 * gps_Map.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.overlayInfo;

@SuppressLint("InflateParams")
public class frag_Dialog_Find extends DialogFragment {
    /**
     * Rows for the dropdown, one map per result. Zag, MK and Inf are shown, color sets the title
     * text color, and dbs, Vid and Num let get_curr_WP find the record again. The list is rebuilt
     * on each search and cleared after each selection.
     */
    ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
    Button bt_Clear, bt_Add;
    ImageButton bt_Key;
    SimpleAdapter saList;
    AutoCompleteTextView actv;
    /**
     * Result of the last get_curr_WP call. It is null until a row is chosen, or when the chosen
     * position was out of range; in that case Add and Show on Map only show an error toast.
     */
    WP curWP;
    /**
     * Fetched on first use by whichever handler needs it.
     */
    InputMethodManager imm = null;
    /**
     * Copies of the last selected row's dbs, Vid and Num keys, kept across recreation by
     * onSaveInstanceState; each is -1 until a row is selected.
     */
    int dbs = -1;
    int vid = -1;
    int num = -1;
    /**
     * Static so init can set them before the fragment exists; they also stay in place for the next
     * dialog shown without a call to init.
     */
    static int mode;
    static int num_ppm, num_rou;
    ROUTE route;
    /**
     * Whether this dialog believes the soft keyboard is showing. The close and Show on Map buttons
     * toggle the keyboard only when this is true, because a toggle would otherwise open it.
     */
    boolean show_key;


    /**
     * Builds the view, restores saved indexes, picks the route to work on and wires every
     * listener; all later behaviour runs from these listeners.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_gps_find, new LinearLayout(getActivity()), false);
        // An empty bundle is skipped so the values from init are kept; after recreation the saved
        // values replace them.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            vid = savedInstanceState.getInt("vid", -1);
            dbs = savedInstanceState.getInt("dbs", -1);
            num = savedInstanceState.getInt("num", -1);
            mode = savedInstanceState.getInt("mode", 0);
            num_ppm = savedInstanceState.getInt("num_ppm", -1);
            num_rou = savedInstanceState.getInt("num_rou", -1);
        }
        // num_rou -2 selects gps_Map.ils_Route, -1 selects gps_Map.dp_Route if it exists, and 0 or
        // more indexes gps_Map.routes. Any other case gets a new empty route, which is stored only
        // if Add creates it below.
        if (num_rou == -2)
            route = gps_Map.ils_Route;
        else if (num_rou == -1 && gps_Map.dp_Route != null)
            route = gps_Map.dp_Route;
        else if (num_rou >= 0)
            route = gps_Map.routes.get(num_rou);
        else {
            // The fresh route needs its own list so that Add and the search can use route.ppms.
            route = new ROUTE();
            route.ppms = new ArrayList<>();
        }
        actv = view.findViewById(R.id.actv_GPS_Find);
        bt_Clear = view.findViewById(R.id.bt_GPS_Find_Clear);
        bt_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                actv.setText("");
                ((AlertDialog) getDialog()).setMessage(getString(R.string.GPS_Enter));
            }
        });
        bt_Add = view.findViewById(R.id.bt_GPS_Find_Add);
        // The Add label follows mode: 0 appends, 1 replaces point num_ppm, 2 inserts at num_ppm;
        // any other value keeps the layout's text.
        switch (mode) {
            case 0:
                bt_Add.setText(R.string.GPS_Add_to_Route);
                break;
            case 1:
                bt_Add.setText(R.string.GPS_Change_in_Route);
                break;
            case 2:
                bt_Add.setText(R.string.GPS_Ins_to_Route);
                break;
        }
        bt_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Add only warns until a row has been selected.
                if (curWP == null) {
                    myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                    return;
                }
                PPM ppm = new PPM();
                // In mode 1 ppm is the existing route point itself, so only its Name and GP change
                // and its other values are kept.
                if (mode == 1) ppm = route.ppms.get(num_ppm);
                ppm.Name = curWP.Name;
                ppm.GP = curWP.GP;
                switch (mode) {
                    case 0:
                        // When no index names a route and neither gps_Map.ils_Route nor
                        // gps_Map.dp_Route exists, the new route goes first in gps_Map.routes and
                        // becomes active. Setting num_rou to 0 makes later presses append to it
                        // instead of adding the route again.
                        if (num_rou < 0 && gps_Map.ils_Route == null && gps_Map.dp_Route == null) {
                            route.ppms = new ArrayList<>();
                            gps_Map.routes.add(0, route);
                            gps_Map.N_rou_Active = 0;
                            num_rou = 0;
                        }
                        // For num_rou -2, speed and height come from the ILS_V and ILS_H options,
                        // stored in km/h and metres and converted to the units the app shows. For
                        // other routes the PPM_default options are copied as they are.
                        if (num_rou == -2) {
                            ppm.V = F.toV(IxsaVio.Options.getFloat("ILS_V", 300f),
                                    "km/h", F.getV(getActivity()));
                            ppm.H = F.toH(IxsaVio.Options.getFloat("ILS_H", 300f),
                                    "m", F.getH(getActivity()));
                            ppm.Kren = IxsaVio.Options.getInt("ILS_Kren", 20);
                            ppm.Turn = 2;
                            ppm.vis_Name = false;
                            // The point goes in at gps_Map.N_ppm_Active unless that index is one
                            // of the last two, in which case it goes to the front. With 5 points,
                            // an active index of 2 inserts at 2, while 3 or 4 inserts at 0.
                            if (gps_Map.N_ppm_Active > route.ppms.size() - 3)
                                route.ppms.add(0, ppm);
                            else
                                route.ppms.add(gps_Map.N_ppm_Active, ppm);
                            ((gps_Map) getActivity()).setTitleText();
                            route.set_LZP(getActivity(), true);
                        } else {
                            ppm.V = IxsaVio.Options.getFloat("PPM_default_V", 0f);
                            ppm.H = IxsaVio.Options.getFloat("PPM_default_H", 0f);
                            ppm.Gt = IxsaVio.Options.getFloat("PPM_default_Gt", 0f);
                            ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0f);
                            ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
                            ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);
                            // Other routes receive the point at the end.
                            route.ppms.add(ppm);
                            route.set_LZP(getActivity(), false);
                        }
                        break;
                    case 1:
                        // Puts the same object back at num_ppm, since ppm was taken from that
                        // index.
                        route.ppms.set(num_ppm, ppm);
                        route.set_LZP(getActivity(), false);
                        break;
                    case 2:
                        if (num_rou == -2) {
                            ppm.V = F.toV(IxsaVio.Options.getFloat("ILS_V", 300f),
                                    "km/h", F.getV(getActivity()));
                            ppm.H = F.toH(IxsaVio.Options.getFloat("ILS_H", 300f),
                                    "m", F.getH(getActivity()));
                            ppm.Kren = IxsaVio.Options.getInt("ILS_Kren", 20);
                            ppm.Turn = 2;
                            ppm.vis_Name = false;
                            // Same rule as in mode 0 but based on num_ppm: with 5 points, num_ppm
                            // 3 or 4 inserts at the front.
                            if (num_ppm > route.ppms.size() - 3)
                                route.ppms.add(0, ppm);
                            else
                                route.ppms.add(num_ppm, ppm);
                            ((gps_Map) getActivity()).setTitleText();
                            route.set_LZP(getActivity(), true);
                        } else {
                            ppm.V = IxsaVio.Options.getFloat("PPM_default_V", 0f);
                            ppm.H = IxsaVio.Options.getFloat("PPM_default_H", 0f);
                            ppm.Gt = IxsaVio.Options.getFloat("PPM_default_Gt", 0f);
                            ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0f);
                            ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0);
                            ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);
                            // Inserts before the point at num_ppm, shifting it and every later
                            // point one place on.
                            route.ppms.add(num_ppm, ppm);
                            route.set_LZP(getActivity(), false);
                        }
                        break;
                }
                // The host is matched by exact class, so a subclass of gps_Map or gps_Route gets
                // no refresh.
                if (getActivity().getClass().equals(gps_Map.class))
                    ((gps_Map) getActivity()).set_Near_Target();
                if (getActivity().getClass().equals(gps_Route.class))
                    ((gps_Route) getActivity()).put_PPM_to_Data();
                // Resets the field and prompt so the next point can be searched. Mode 1 then
                // closes, since it replaces only one point.
                actv.setText("");
                ((AlertDialog) getDialog()).setMessage(getString(R.string.GPS_Enter));
                if (mode == 1) getDialog().cancel();
            }
        });
        bt_Key = view.findViewById(R.id.bt_Key);
        bt_Key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows or hides the keyboard and flips show_key to match. Rewriting the text with
                // its own value keeps its length, so the TextWatcher starts no new search.
                if (imm == null)
                    imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(2, 0);
                    actv.setText(actv.getText().toString());
                    show_key = !show_key;
                }
            }
        });
        // When hosted by gps_Map the Add button is hidden, so adding through it happens only on
        // other hosts.
        if (getActivity().getClass().equals(gps_Map.class))
            bt_Add.setVisibility(View.GONE);
        // Maps the Zag, MK and Inf keys of each row to the three text views of item_wp_gps. The
        // adapter holds list_Find itself, so changes to that list show after a notify.
        saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps,
                new String[]{"Zag", "MK", "Inf"},
                new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}) {
            @Override
            public Filter getFilter() {
                // Matching is done by the SQL in put_Data_To_Adapter, so this filter passes
                // list_Find through unchanged whenever a constraint is given. It exists so
                // AutoCompleteTextView updates its dropdown after each search.
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults result = new FilterResults();
                        if (constraint != null) {
                            result.values = list_Find;
                            result.count = list_Find.size();
                        }
                        return result;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                        // A count of zero, as after list_Find is cleared, reports the data as
                        // invalid rather than changed.
                        if (results != null && results.count > 0)
                            notifyDataSetChanged();
                        else
                            notifyDataSetInvalidated();
                    }
                };
            }

            @Override
            public View getView(final int pos, View inView, ViewGroup parent) {
                View v = super.getView(pos, inView, parent);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each tap first resolves the row into curWP; on any host the list is then
                        // emptied.
                        curWP = get_curr_WP(pos);
                        if (getActivity().getClass().equals(gps_Map.class) && curWP != null) {
                            // In gps_Map, any mode other than 1 opens the object dialog for the
                            // row. Mode 1 instead overwrites point num_ppm of the route with the
                            // chosen name and position, redraws the map and closes.
                            if (mode != 1) {
                                if (pos >= 0 && pos < list_Find.size())
                                    ((gps_Map) getActivity()).viewDialog_Obj(list_Find.get(pos));
                            } else {
                                // Without gps_Map.ils_Route any point can be replaced. With it,
                                // only indexes below its size minus 2 change: with 6 points,
                                // indexes 0 to 3 are replaced and 4 or 5 are left as they are, yet
                                // the map is still redrawn and the dialog closed.
                                if (gps_Map.ils_Route == null) {
                                    route.ppms.get(num_ppm).Name = curWP.Name;
                                    route.ppms.get(num_ppm).GP = curWP.GP;
                                    route.set_LZP(getActivity());
                                } else
                                if (num_ppm < gps_Map.ils_Route.ppms.size() - 2) {
                                    route.ppms.get(num_ppm).Name = curWP.Name;
                                    route.ppms.get(num_ppm).GP = curWP.GP;
                                    route.set_LZP(getActivity(), true);
                                }
                                ((gps_Map) getActivity()).mapView.invalidate();
                                getDialog().cancel();
                            }
                        }
                        list_Find.clear();
                        saList.notifyDataSetChanged();
                    }
                });
                // The long press exists only in gps_Map outside mode 1. It centres the map on the
                // result and dismisses the dialog, returning true so the press is consumed and the
                // tap handler does not also run.
                if (getActivity().getClass().equals(gps_Map.class) && mode != 1)
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            curWP = get_curr_WP(pos);
                            list_Find.clear();
                            saList.notifyDataSetChanged();
                            if (curWP == null)
                                return true;
                            // gps_Map.cur_GP is replaced with a new GeoPoint built from the result
                            // rather than sharing curWP.GP.
                            gps_Map.cur_GP = new GeoPoint(curWP.GP);
                            ((gps_Map) getActivity()).iv_To.setVisibility(View.INVISIBLE);
                            ((gps_Map) getActivity()).tv_Time.setText("");
                            ((gps_Map) getActivity()).setMapCenter();
                            ((gps_Map) getActivity()).scr_FL.invalidate();
                            ((gps_Map) getActivity()).mapView.invalidate();
                            ((gps_Map) getActivity()).iv_To.setVisibility(View.VISIBLE);
                            getDialog().dismiss();
                            return true;
                        }
                    });
                TextView tv = v.findViewById(R.id.tv_WP_Zag);
                // The color key holds an Integer, so its text form parses back to the same value:
                // 0xFFFF90FF is the int -28417, which prints and parses as -28417.
                Object val = list_Find.get(pos).get("color");
                if (val != null)
                    tv.setTextColor(Integer.parseInt(val.toString()));
                return v;
            }
        };
        actv.setAdapter(saList);
        // The dropdown is offered only once two characters are entered, matching the two-character
        // minimum in the TextWatcher.
        actv.setThreshold(2);
        // Tapping the field is taken to open the keyboard, so a later close knows it has to hide
        // it.
        actv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_key = true;
            }
        });
        // Searches only when the length changes by exactly one character, as when typing or
        // deleting a key. A paste, a same-length replacement or the setText calls in get_curr_WP
        // usually do not trigger it.
        actv.addTextChangedListener(new TextWatcher() {
            int fact, prev;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prev = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fact = s.length();
                if (Math.abs(fact - prev) == 1) {
                    // Falling below two characters empties the results and runs the filter so the
                    // dropdown refreshes empty. Going from "ab" to "abc" instead searches for
                    // "abc%".
                    if (fact < 2 && list_Find.size() > 0) {
                        list_Find.clear();
                        saList.getFilter().filter(s.toString(), actv);
                    }
                    if (fact >= 2) put_Data_To_Adapter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Find)
                .setMessage(R.string.GPS_Enter)
                .setView(view);
        // Show on Map is added only in gps_Map outside mode 1, the same case as the long press.
        if (getActivity().getClass().equals(gps_Map.class) && mode != 1)
            builder.setPositiveButton(R.string.GPS_Show_on_Map, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Builder buttons close the dialog after their handler runs, so with no
                    // selection the user sees the toast and the dialog still closes.
                    if (curWP == null) {
                        myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (imm == null)
                        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null && show_key)
                        imm.toggleSoftInput(2, 0);
                    // Moves the existing gps_Map.cur_GP object in place rather than replacing it,
                    // so every holder of that object sees the new position.
                    gps_Map.cur_GP.setCoords(curWP.GP.getLatitude(), curWP.GP.getLongitude());
                    ((gps_Map) getActivity()).iv_To.setVisibility(View.VISIBLE);
                    // Takes the result's pixel position and moves it down by half the map height
                    // minus overlayInfo.h2. gps_Map.dist_Scr then gets the ground distance from
                    // the result to the point at that pixel. With a 1000-pixel map and an h2 of
                    // 100, the offset is 400 pixels.
                    Point Click_Point = ((gps_Map) getActivity()).mapView.getProjection().toPixels(gps_Map.cur_GP, null);
                    Click_Point.offset(0, ((gps_Map) getActivity()).mapView.getHeight() / 2 - overlayInfo.h2);
                    gps_Map.dist_Scr = gps_Map.cur_GP.distanceTo(((gps_Map) getActivity()).mapView.getProjection().fromPixels(Click_Point.x, Click_Point.y));
                    ((gps_Map) getActivity()).setMapCenter();
                    ((gps_Map) getActivity()).tv_Time.setText("");
                }
            });
        builder.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (imm == null)
                    imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // toggleSoftInput would open a hidden keyboard, so it is called only when show_key
                // says the keyboard is shown.
                if (imm != null && show_key)
                    imm.toggleSoftInput(2, 0);
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with show_key false, so the buttons leave the keyboard alone until
        // the field is tapped or the key button pressed.
        show_key = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The static mode, num_ppm and num_rou are saved with the instance fields so a recreated
        // dialog can restore them in onCreateDialog.
        savedInstanceState.putInt("dbs", dbs);
        savedInstanceState.putInt("vid", vid);
        savedInstanceState.putInt("num", num);
        savedInstanceState.putInt("mode", mode);
        savedInstanceState.putInt("num_ppm", num_ppm);
        savedInstanceState.putInt("num_rou", num_rou);
    }

    /**
     * Rebuilds list_Find for the prefix find from the airports, wps and areas tables of every
     * database, then adds route points when hosted by gps_Map, and hands the list to the filter
     * for display. Rows come grouped by kind in that order, and within each kind by database.
     */
    private void put_Data_To_Adapter(String find) {
        list_Find.clear();
        Cursor c;
        // Without databases the list stays empty and the dropdown refreshes empty, even in gps_Map
        // where route points could match.
        if (gps_Map.nav_dbs == null) {
            saList.getFilter().filter(find, actv);
            return;
        }
        // Coordinate precision is the lpGP option plus one, so a stored "2" gives 3.
        int LatLonPrecision = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
        // prefix pattern passed as a bound argument
        String pattern = find + "%";
        // Being a LIKE pattern, a % or _ typed by the user also acts as a wildcard, and SQLite's
        // default LIKE ignores ASCII case.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            c = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
                    new String[]{pattern, pattern, pattern});
            // One AP per database is refilled for each row; each row map keeps strings built from
            // it, not the AP itself.
            AP airFind = new AP();
            airFind.GP = new GeoPoint(0., 0.);
            if (c.moveToFirst()) {
                do {
                    airFind.iD = c.getString(1);
                    airFind.Name = c.getString(2);
                    airFind.Town = c.getString(3);
                    airFind.Type = c.getString(7);
                    airFind.GP.setLatitude(c.getDouble(4));
                    airFind.GP.setLongitude(c.getDouble(5));
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    // The title joins code, name and town, leaving the town out when it equals the
                    // name.
                    hm.put("Zag", airFind.iD + " " + airFind.Name +
                            (airFind.Name.equals(airFind.Town) ? "" : " " + airFind.Town));
                    // MK is the bearing from gps_Map.cur_GP minus gps_Map.dM plus
                    // overlayInfo.dA_2, passed through F.to360, followed by the distance converted
                    // from metres to the unit of F.getS. A bearing of 95 with dM 5 and dA_2 0
                    // gives 90 before the slash.
                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(airFind.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(airFind.GP), "m",
                                    F.getS(getActivity()))));
                    hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " +
                            (airFind.Type.length() < 1 ? "" : "<" + airFind.Type + ">, ") +
                            F.GeoPointToStr(airFind.GP, LatLonPrecision) +
                            "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    // dbs, Vid and Num let get_curr_WP find the row again: Vid 0 means airports, 1
                    // wps, 2 areas, and 3 or 5 route points. Here Num is the row's column 0,
                    // matched as _id there.
                    hm.put("dbs", i);
                    hm.put("Vid", 0);
                    hm.put("Num", c.getInt(0));
                    hm.put("color", 0xFFFF90FF);
                    list_Find.add(hm);
                } while (c.moveToNext());
            }
            c.close();
        }
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            c = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM wps WHERE Name LIKE ? OR Sign LIKE ?",
                    new String[]{pattern, pattern});
            WP wpFind = new WP();
            wpFind.GP = new GeoPoint(0., 0.);
            if (c.moveToFirst()) {
                do {
                    // Rows whose column 5 contains LAND in any letter case are skipped. In a
                    // do-while, continue jumps to moveToNext, so the loop still advances.
                    if (c.getString(5).toUpperCase().contains("LAND")) continue;
                    wpFind.Name = c.getString(1);
                    wpFind.Sign = c.getString(2);
                    wpFind.Type = c.getString(4);
                    wpFind.Usage = c.getString(5);
                    wpFind.Freq = c.getString(3);
                    wpFind.GP.setCoords(c.getDouble(6), c.getDouble(7));
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    // When a Sign is present, option name_RNT_to_PPM picks the title: 1 gives
                    // Name-Sign, 2 Sign alone, 3 Sign-Name, and anything else Name alone.
                    if (!wpFind.Sign.isEmpty())
                        switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
                            case 1:
                                hm.put("Zag", wpFind.Name + "-" + wpFind.Sign);
                                break;
                            case 2:
                                hm.put("Zag", wpFind.Sign);
                                break;
                            case 3:
                                hm.put("Zag", wpFind.Sign + "-" + wpFind.Name);
                                break;
                            default:
                                hm.put("Zag", wpFind.Name);
                                break;
                        }
                    else hm.put("Zag", wpFind.Name);
                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(wpFind.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(wpFind.GP), "m",
                                    F.getS(getActivity()))));
                    hm.put("Inf", getString(R.string.GPS_Vid_WP) +
                            ", Name: " + wpFind.Name + " <" + wpFind.Type + ">, " +
                            (wpFind.Sign.isEmpty() ? "" : "[" + wpFind.Sign + "], ") +
                            (wpFind.Freq.equals("") ? "" : "[" + wpFind.Freq + "], ") +
                            F.GeoPointToStr(wpFind.GP, LatLonPrecision) +
                            (wpFind.Usage.equals("") ? "" : ", " + wpFind.Usage) +
                            "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    hm.put("dbs", i);
                    hm.put("Vid", 1);
                    hm.put("Num", c.getInt(0));
                    // Waypoints with a frequency get a different title color from those without
                    // one.
                    if (wpFind.Freq.isEmpty())
                        hm.put("color", 0xFFFFFF00);
                    else hm.put("color", 0xFFFFD000);
                    list_Find.add(hm);
                } while (c.moveToNext());
            }
            c.close();
        }
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
            c = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE ?", new String[]{pattern});
            WP wpFind = new WP();
            wpFind.GP = new GeoPoint(0., 0.);
            if (c.moveToFirst()) {
                do {
                    wpFind.Name = c.getString(1);
                    wpFind.Type = c.getString(2);
                    wpFind.GP.setLatitude(c.getDouble(4));
                    wpFind.GP.setLongitude(c.getDouble(5));
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("Zag", (wpFind.Sign.isEmpty() ? "" : wpFind.Sign + " ") + wpFind.Name);
                    hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(getActivity()),
                            F.to360(gps_Map.cur_GP.bearingTo(wpFind.GP) - gps_Map.dM + overlayInfo.dA_2),
                            F.toS(gps_Map.cur_GP.distanceTo(wpFind.GP), "m",
                                    F.getS(getActivity()))));
                    hm.put("Inf", getString(R.string.GPS_Vid_Area) + ", " +
                            (wpFind.Type.length() < 1 ? "" : "<" + wpFind.Type + ">, ") +
                            F.GeoPointToStr(wpFind.GP, LatLonPrecision) +
                            "\n(" + new File(gps_Map.nav_dbs.get(i).getPath()).getName() + ")");
                    hm.put("dbs", i);
                    hm.put("Vid", 2);
                    hm.put("Num", c.getInt(0));
                    // The color stored in column 7 gets its top byte forced to FF so the text is
                    // opaque; a stored 0x00FF00 becomes 0xFF00FF00.
                    hm.put("color", 0xFF000000 | c.getInt(7));
                    list_Find.add(hm);
                } while (c.moveToNext());
            }
            c.close();
        }
        // Route points are matched in Java with startsWith, which, unlike the SQL LIKE, is
        // case-sensitive and treats % and _ literally.
        if (getActivity().getClass().equals(gps_Map.class)) {
            if (route.ppms.size() > 0) {
                int i;
                for (i = 0; i < route.ppms.size(); i++) {
                    if (route.ppms.get(i).Name.startsWith(find)) {
                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put("Zag", route.ppms.get(i).Name);
                        hm.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f",
                                F.to360(gps_Map.cur_GP.bearingTo(route.ppms.get(i).GP) - gps_Map.dM + overlayInfo.dA_2),
                                F.toS(gps_Map.cur_GP.distanceTo(route.ppms.get(i).GP), "m",
                                        F.getS(getActivity())))
                                + F.getS(getActivity()));
                        // Inf gives the one-based point number and the route's file name. When the
                        // route has no name, it shows the names of the route's first and last
                        // points instead.
                        hm.put("Inf", "\u2116: " + (i + 1) + ", ROU: " +
                                (route.name.length() > 0 ? new File(route.name).getName() :
                                        getString(R.string.without_Name) + "(" + route.ppms.get(0).Name + "-" + route.ppms.get(route.ppms.size() - 1).Name + ")"));
                        // For route rows, dbs carries num_rou rather than a database index, and
                        // Num is the point index. Vid is 5 for num_rou -2 and 3 otherwise; both
                        // are read back from route.
                        hm.put("dbs", num_rou);
                        hm.put("Vid", num_rou != -2 ? 3 : 5);
                        hm.put("Num", i);
                        hm.put("color", 0xFFB0FF00);
                        list_Find.add(hm);
                    }
                }
            }
        }
        // Publishes the rebuilt list: a non-empty result is shown as changed data, an empty one as
        // invalid.
        saList.getFilter().filter(find, actv);
    }

    /**
     * Looks up the full record for the row at pos and returns it as a WP, or null if pos is out of
     * range. It sets dbs, vid and num as a side effect and shows the row info as the dialog
     * message. Vid 0, 1 and 2 are read from a database, and Vid 3 and 5 from the current route;
     * for other kinds Name stays unset and GP stays at 0,0.
     */
    WP get_curr_WP(int pos) {
        String sql;
        Cursor c = null;
        if (pos < 0 || pos >= list_Find.size()) {
            actv.setText("");
            myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
            return null;
        }
        HashMap<String, Object> hm = list_Find.get(pos);
        // The indexes are also kept in fields so onSaveInstanceState saves the last selection.
        dbs = Integer.parseInt(hm.get("dbs").toString());
        vid = Integer.parseInt(hm.get("Vid").toString());
        num = Integer.parseInt(hm.get("Num").toString());
        WP wp = new WP();
        wp.GP = new GeoPoint(0., 0.);
        wp.Info = hm.get("Inf").toString();
        // Clearing the text usually changes its length by more than one, so the TextWatcher does
        // not search again; the chosen name is written in its place below.
        actv.setText("");
        switch (vid) {
            case 0:
                // The row is found by _id, the column 0 value stored as Num. The airport record
                // also supplies height from column 6 and fills the field with code, name and town,
                // leaving the town out when it equals the name.
                sql = "SELECT * FROM airports WHERE _id = " + num;
                c = gps_Map.nav_dbs.get(dbs).rawQuery(sql, null);
                if (!c.moveToFirst()) {
                    actv.setText("");
                    myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                } else {
                    wp.Sign = c.getString(1);
                    wp.Name = c.getString(2);
                    wp.H = c.getInt(6);
                    wp.GP.setLatitude(c.getDouble(4));
                    wp.GP.setLongitude(c.getDouble(5));
                    actv.setText(wp.Sign.concat(" ").concat(wp.Name).concat(!wp.Name.equals(c.getString(3)) ? " " + c.getString(3) : ""));
                }
                break;
            // Waypoints and areas read only name and position.
            case 1:
                sql = "SELECT Name, Lat, Lon FROM wps WHERE _id = " + num;
                c = gps_Map.nav_dbs.get(dbs).rawQuery(sql, null);
                if (!c.moveToFirst()) {
                    actv.setText("");
                    myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                } else {
                    wp.Name = c.getString(0);
                    wp.GP.setCoords(c.getDouble(1), c.getDouble(2));
                    actv.setText(wp.Name);
                }
                break;
            case 2:
                sql = "SELECT Name, Lat, Lon FROM areas WHERE _id = " + num;
                c = gps_Map.nav_dbs.get(dbs).rawQuery(sql, null);
                if (!c.moveToFirst()) {
                    actv.setText("");
                    myToast.make_Red(getActivity(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
                } else {
                    wp.Name = c.getString(0);
                    wp.GP.setLatitude(c.getDouble(1));
                    wp.GP.setLongitude(c.getDouble(2));
                    actv.setText(wp.Name);
                }
                break;
            case 3:
            case 5:
                // Route rows are read straight from route at index num, the position recorded when
                // the list was built.
                wp.Name = route.ppms.get(num).Name;
                wp.GP.setCoords(route.ppms.get(num).GP.getLatitude(), route.ppms.get(num).GP.getLongitude());
                actv.setText(wp.Name);
                break;
        }
        ((AlertDialog) getDialog()).setMessage(wp.Info);
        // A cursor exists only for the database kinds; it is closed here after its values have
        // been copied out.
        if (c != null)
            if (!c.isClosed())
                c.close();
        return wp;
    }

    /**
     * Must run before the dialog is created. It sets the action mode (0 append, 1 replace, 2
     * insert), the point index num_ppm used by modes 1 and 2, and the route selector num_rou read
     * in onCreateDialog.
     */
    public static void init(int set_mode, int n_ppm, int n_rou) {
        mode = set_mode;
        num_ppm = n_ppm;
        num_rou = n_rou;
    }
}
