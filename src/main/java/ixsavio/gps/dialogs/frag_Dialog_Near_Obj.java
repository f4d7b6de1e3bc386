/*
 * Shows a dialog that lists navigation objects near the current position, in four tabs: airfields,
 * waypoints, areas and route points. onCreateDialog builds the tabs and binds each ListView to a
 * SimpleAdapter over its own list of maps keyed Zag, MK and Inf. It then fills all four lists once
 * through put_Data_In_Adapter. The Find button and message 0 on the static handler run that fill
 * again, and message 1 closes the dialog. The search radius lives in the near_Obj_R preference in
 * metres, and both the button and the fill read it. Tapping a row passes its dbs, Vid and Num
 * values to frag_Dialog_View_Obj.init and then shows that dialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class frag_Dialog_Near_Obj extends DialogFragment
{
    /**
     * Static, so other code can post to it while the dialog is open. what 0 refreshes the lists
     * and what 1 cancels the dialog. The Close button sets it back to null.
     */
    public static Handler handler;
    TextView tv_R;
    EditText et_R;
    Button bt_Find;
    TabHost tabHost;
    /**
     * Each adapter keeps a reference to its list object, so put_Data_In_Adapter clears and refills
     * the same list and then calls notifyDataSetChanged. Assigning a new list would leave the
     * adapter showing the old one.
     */
    ArrayList<HashMap<String, Object>> list_AP;
    ListView lv_AP;
    SimpleAdapter sa_AP;
    ArrayList<HashMap<String, Object>> list_WP;
    ListView lv_WP;
    SimpleAdapter sa_WP;
    ArrayList<HashMap<String, Object>> list_Area;
    ListView lv_Area;
    SimpleAdapter sa_Area;
    ArrayList<HashMap<String, Object>> list_PPM;
    ListView lv_PPM;
    SimpleAdapter sa_PPM;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A throwaway TabHost is given as parent so the inflater can build layout params for the
        // root without attaching it anywhere.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_near_obj, new TabHost(getActivity()), false);
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame (rectangle);
        // The content is kept at least 90% of the visible window height, e.g. a 1000 px visible
        // frame gives a 900 px minimum.
        v.setMinimumHeight ((int) (0.9f * (float) rectangle.height ()));

        tv_R = (TextView) v.findViewById (R.id.tv_R);
        tv_R.setText (getString (R.string.near_Obj_R).concat (", ").concat (F.getS (getActivity ())));
        et_R = (EditText) v.findViewById (R.id.et_R);
        // The stored radius is in metres, with a default of 100000. It goes through F.toS from "m"
        // to the unit string from F.getS and is rounded for display, so the edit box is not in
        // metres unless that unit is metres.
        et_R.setText (String.valueOf (Math.round (F.toS ((double) IxsaVio.Options.getLong ("near_Obj_R", 100000L), "m", F.getS (getActivity ())))));

        bt_Find = (Button) v.findViewById (R.id.bt_Find);
        bt_Find.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    // An empty box removes the preference so that the 100000 m default applies
                    // again, and the box is refilled with that default.
                    if (et_R.getText ().length () < 1)
                    {
                        IxsaVio.Options.edit ().remove ("near_Obj_R").apply ();
                        et_R.setText (String.valueOf (Math.round (F.toS (IxsaVio.Options.getLong ("near_Obj_R", 100000L), "m", F.getS (getActivity ())))));
                    } else
                        IxsaVio.Options.edit ().putLong ("near_Obj_R", Math.round (F.toS (Double.parseDouble (et_R.getText ().toString ()), F.getS (getActivity ()), "m"))).apply ();
                    put_Data_In_Adapter ();
                }
            }
        );

    // Tab
        tabHost = (TabHost) v.findViewById(R.id.tabHost);
        // setup must run before addTab because this TabHost comes from an inflated layout rather
        // than a TabActivity. Each tab's content id is one of the four ListViews found below.
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
        tabSpec.setIndicator(getString(R.string.st_AirField));
        tabSpec.setContent(R.id.tab_AP);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tab2");
        tabSpec.setIndicator(getString(R.string.st_navWPT));
        tabSpec.setContent(R.id.tab_WP);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tab3");
        tabSpec.setIndicator(getString(R.string.db_Own_Area));
        tabSpec.setContent(R.id.tab_Area);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tab4");
        tabSpec.setIndicator(getString(R.string.GPS_PPM_Type));
        tabSpec.setContent(R.id.tab_PPM);
        tabHost.addTab(tabSpec);

    // Ariа Fields list
        list_AP = new ArrayList<>();
        // Every list uses the same row layout. Zag fills the title, MK fills the bearing/distance
        // text and Inf fills the detail line. The other map keys (dist, dbs, Vid, Num) are not
        // displayed and are used for sorting and for opening an object.
        sa_AP = new SimpleAdapter(getActivity(), list_AP, R.layout.item_wp_gps, new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv_AP = (ListView) v.findViewById (R.id.tab_AP);
        lv_AP.setAdapter (sa_AP);
        lv_AP.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    HashMap<String, Object> tmp_Map = list_AP.get (position);
                    // For airfield rows, dbs is the index into gps_Map.nav_dbs, Vid is 0 and Num
                    // is the row _id. String.valueOf followed by parseInt turns the boxed Integer
                    // values back into ints.
                    frag_Dialog_View_Obj.init (Integer.parseInt (String.valueOf (tmp_Map.get ("dbs"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Vid"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Num"))));
                    new frag_Dialog_View_Obj ().show (getFragmentManager (), "frag_Dialog_View_Obj");
                }
            }
        );

    // WPT list
        list_WP = new ArrayList<>();
        sa_WP = new SimpleAdapter(getActivity(), list_WP, R.layout.item_wp_gps, new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv_WP = (ListView) v.findViewById (R.id.tab_WP);
        lv_WP.setAdapter (sa_WP);
        lv_WP.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    HashMap<String, Object> tmp_Map = list_WP.get (position);
                    // Waypoint rows carry Vid 1, with dbs and Num meaning the same as for
                    // airfields.
                    frag_Dialog_View_Obj.init (Integer.parseInt (String.valueOf (tmp_Map.get ("dbs"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Vid"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Num"))));
                    new frag_Dialog_View_Obj ().show (getFragmentManager (), "frag_Dialog_View_Obj");
                }
            }
        );

    // Areas list
        list_Area = new ArrayList<>();
        sa_Area = new SimpleAdapter(getActivity(), list_Area, R.layout.item_wp_gps, new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv_Area = (ListView) v.findViewById (R.id.tab_Area);
        lv_Area.setAdapter (sa_Area);
        lv_Area.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    HashMap<String, Object> tmp_Map = list_Area.get (position);
                    // Area rows carry Vid 2. More than one branch in the fill can add an area, but
                    // each branch exits the row right after adding, so an area appears at most
                    // once per database.
                    frag_Dialog_View_Obj.init (Integer.parseInt (String.valueOf (tmp_Map.get ("dbs"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Vid"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Num"))));
                    new frag_Dialog_View_Obj ().show (getFragmentManager (), "frag_Dialog_View_Obj");
                }
            }
        );

    // PPM list
        list_PPM = new ArrayList<>();
        sa_PPM = new SimpleAdapter(getActivity(), list_PPM, R.layout.item_wp_gps, new String[]{"Zag", "MK", "Inf"}, new int[]{R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info});
        lv_PPM = (ListView) v.findViewById (R.id.tab_PPM);
        lv_PPM.setAdapter (sa_PPM);
        lv_PPM.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    HashMap<String, Object> tmp_Map = list_PPM.get (position);
                    // Route point rows carry Vid 3. For these, dbs is the index into
                    // gps_Map.routes and Num is the zero-based point index inside that route, not
                    // a database id.
                    frag_Dialog_View_Obj.init (Integer.parseInt (String.valueOf (tmp_Map.get ("dbs"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Vid"))), Integer.parseInt (String.valueOf (tmp_Map.get ("Num"))));
                    new frag_Dialog_View_Obj ().show (getFragmentManager (), "frag_Dialog_View_Obj");
                }
            }
        );

        handler = new Handler (new Handler.Callback ()
        {
            @Override
            public boolean handleMessage (Message msg)
            {
                // Messages that arrive after the dialog is gone are ignored instead of touching
                // views that no longer exist.
                if (getDialog() == null)
                    return false;
                switch (msg.what)
                {
                    case 0:
                        put_Data_In_Adapter ();
                        break;
                    case 1:
                        getDialog().cancel();
                        break;
                }
                // The callback returns false in every case.
                return false;
            }
        });

        // The first fill runs before the AlertDialog exists. It only needs the lists and adapters
        // created above.
        put_Data_In_Adapter ();

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.GPS_Near)
            .setView(v)
            .setNegativeButton (R.string.st_Close, new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int id)
                    {
                        // The handler is cleared before cancelling so that later posts from other
                        // code find no target.
                        handler = null;
                        dialog.cancel ();
                    }
                }
            )
            .setCancelable (false)
            .create ();
    }

    /**
     * Rebuilds all four lists from scratch around gps_Map.cur_GP. Each category first selects by a
     * latitude/longitude box in SQL, then filters by exact distance, then sorts by distance.
     */
    void put_Data_In_Adapter ()
    {
        // When no database is open only a warning toast is shown. The method still goes on, and
        // the route point tab is filled from gps_Map.routes regardless.
        if (gps_Map.nav_dbs == null || gps_Map.nav_dbs.size () < 1)
            myToast.make_Red (getActivity (), R.string.GPS_No_DB, Toast.LENGTH_LONG).show ();
        Cursor tmp_Cursor;

        double tmp_R = (double) IxsaVio.Options.getLong ("near_Obj_R", 100000L);    // m
        // The box edges are the points reached by going tmp_R metres north, south, east and west
        // from the current position. At latitude 0 with the default 100000 m, each edge lies about
        // 0.9° away.
        double tmp_LatMax = gps_Map.cur_GP.destinationPoint (tmp_R, (float) (0.)).getLatitude ();
        double tmp_LatMin = gps_Map.cur_GP.destinationPoint (tmp_R, (float) (180.)).getLatitude ();
        double tmp_LonMax = gps_Map.cur_GP.destinationPoint (tmp_R, (float) (90.)).getLongitude ();
        double tmp_LonMin = gps_Map.cur_GP.destinationPoint (tmp_R, (float) (270.)).getLongitude ();
        // destinationPoint does not wrap, so an edge beyond ±180° is brought back into range.
        if (tmp_LonMax > 180.) tmp_LonMax -= 360.;
        if (tmp_LonMin < -180.) tmp_LonMin += 360.;
        // One GeoPoint is reused for every database row to avoid creating an object per row. Its
        // coordinates are overwritten before each distance and bearing call.
        GeoPoint tmp_OGP = new GeoPoint (0., 0.);
        DataInputStream tmp_DIS;
        HashMap<String, Object> tmp_HashMap;

    // Ariа Fields
        list_AP.clear ();
        if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size () > 0)
            for (int i = 0; i < gps_Map.nav_dbs.size (); i++)
                if (gps_Map.bo_dbs == null || gps_Map.bo_dbs [i])
                {
                    // The database file name is appended to each detail line so that matches from
                    // different databases can be told apart.
                    String tail_Name = " (" + new File (gps_Map.nav_dbs.get (i).getPath ()).getName () + ")";
                    // When the search box crosses the ±180° meridian, the east edge is wrapped
                    // above to a negative longitude and the west edge stays positive. So
                    // LonMin > 0 with LonMax < 0 marks that case, and the query takes a different
                    // longitude condition.
                    if (tmp_LonMin > 0. && tmp_LonMax < 0.)
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports " +
                            "WHERE lon_max > " + tmp_LonMin + " OR lon_min < " + tmp_LonMax + " AND lat_max > " + tmp_LatMin + " AND lat_min < " + tmp_LatMax, null);
                    else
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC FROM airports " +
                            "WHERE lon_max > " + tmp_LonMin + " AND lon_min < " + tmp_LonMax + " AND lat_max > " + tmp_LatMin + " AND lat_min < " + tmp_LatMax, null);
                    // The airports table is matched through its own lat/lon min and max columns.
                    // Rows that pass the box but lie farther than tmp_R from the reference
                    // coordinates are dropped below.
                    if (tmp_Cursor.moveToFirst ())
                        do
                        {
                            tmp_OGP.setCoords (tmp_Cursor.getDouble (4), tmp_Cursor.getDouble (5));
                            int tmp_distance = gps_Map.cur_GP.distanceTo (tmp_OGP);
                            // The bounding box is coarser than a circle, so this drop of corner
                            // hits is needed. Without it, objects up to about 1.4 × tmp_R away
                            // would be listed.
                            if ((double) tmp_distance > tmp_R)
                                continue;
                            tmp_HashMap = new HashMap<> ();
                            tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                            // The bearing, offset by gps_Map.dM and overlayInfo.dA_2, goes through
                            // F.to360. The distance goes through F.toS into the display unit, then
                            // the unit string is appended. For example, values 45.3 and 12.7
                            // format as "45°/13" before the unit.
                            tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (tmp_OGP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                            // The Usage and UTC parts are left out when their columns hold an
                            // empty string. The other parts are always present.
                            tmp_HashMap.put ("Inf", "Name: " + tmp_Cursor.getString (2) + ", Town: " + tmp_Cursor.getString (3) + (tmp_Cursor.getString (7).equals ("") ? "" : ", Usage: " + tmp_Cursor.getString (7)) + ", " + getString (R.string.st_Type) + " " + tmp_Cursor.getString (6) + (tmp_Cursor.getString (8).equals ("") ? "" : ", UTC: " + tmp_Cursor.getString (8)) + tail_Name);
                            // The distance stays an Integer in metres so that the comparator below
                            // orders by the true distance, whatever display unit is chosen.
                            tmp_HashMap.put ("dist", tmp_distance);
                            tmp_HashMap.put ("dbs", i);
                            tmp_HashMap.put ("Vid", 0);
                            tmp_HashMap.put ("Num", tmp_Cursor.getInt (0));
                            list_AP.add (tmp_HashMap);
                        } while (tmp_Cursor.moveToNext ());
                    tmp_Cursor.close ();
                }
        Collections.sort(list_AP, new Comparator<Map<String, Object>> ()
            {
                @Override
                public int compare (Map<String, Object> o1, Map<String, Object> o2)
                {
                    // Ascending by metres. For example, 300 against 1200 gives −900, so the 300 m
                    // entry comes first.
                    return Integer.parseInt (o1.get ("dist").toString ()) - Integer.parseInt (o2.get ("dist").toString ());
                }
            }
        );
        sa_AP.notifyDataSetChanged();

    // WPT
        list_WP.clear ();
        if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size () > 0)
            for (int i = 0; i < gps_Map.nav_dbs.size (); i++)
                if (gps_Map.bo_dbs == null || gps_Map.bo_dbs [i])
                {
                    String tail_Name = " (" + new File (gps_Map.nav_dbs.get (i).getPath ()).getName () + ")";
                    // In the wrapped case the waypoint longitude test is split into two BETWEEN
                    // ranges, one running up to 180 and one starting from −180.
                    if (tmp_LonMin > 0. && tmp_LonMax < 0.)
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT * FROM wps " +
                            "WHERE Lat BETWEEN " + tmp_LatMin + " AND " + tmp_LatMax + " AND (Lon BETWEEN " + tmp_LonMin + " AND 180 OR Lon BETWEEN -180 AND " + tmp_LonMax + ")", null);
                    else
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT * FROM wps " +
                            "WHERE Lat BETWEEN " + tmp_LatMin + " AND " + tmp_LatMax + " AND Lon BETWEEN " + tmp_LonMin + " AND " + tmp_LonMax, null);
                    if (tmp_Cursor.moveToFirst ())
                        do
                        {
                            // Column 5 is shown as Usage in the detail line. Rows whose usage
                            // contains LAND in any letter case are left out of this tab.
                            if (tmp_Cursor.getString (5).toUpperCase ().contains ("LAND"))
                                continue;
                            tmp_OGP.setLatitude (tmp_Cursor.getDouble (6));
                            tmp_OGP.setLongitude (tmp_Cursor.getDouble (7));
                            int tmp_distance = gps_Map.cur_GP.distanceTo (tmp_OGP);
                            if ((double) tmp_distance > tmp_R)
                                continue;
                            tmp_HashMap = new HashMap<> ();
                            // The name_RNT_to_PPM option chooses how column 1 and column 2 are
                            // combined in the title: 1 gives "c1-c2", 2 gives c2 alone, 3 gives
                            // "c2-c1", and any other value gives c1. If column 2 is empty, the
                            // title is always c1.
                            if (!tmp_Cursor.getString (2).isEmpty ())
                                switch (IxsaVio.Options.getInt ("name_RNT_to_PPM", 0))
                                {
                                    case 1:
                                        tmp_HashMap.put ("Zag", tmp_Cursor.getString (1) + "-" + tmp_Cursor.getString (2));
                                        break;
                                    case 2:
                                        tmp_HashMap.put ("Zag", tmp_Cursor.getString (2));
                                        break;
                                    case 3:
                                        tmp_HashMap.put ("Zag", tmp_Cursor.getString (2) + "-" + tmp_Cursor.getString (1));
                                        break;
                                    default:
                                        tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                                }
                            else
                                tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                            tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (tmp_OGP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                            // Sign and FREQ appear only when columns 2 and 3 are non-empty. Type
                            // and Usage are always shown.
                            tmp_HashMap.put ("Inf", getString (R.string.st_Type) + " " + tmp_Cursor.getString (4) + ", Usage: " + tmp_Cursor.getString (5) + (tmp_Cursor.getString (2).equals ("") ? "" : ", Sign: " + tmp_Cursor.getString (2)) + (tmp_Cursor.getString (3).equals ("") ? "" : ", FREQ: " + tmp_Cursor.getString (3)) + tail_Name);
                            tmp_HashMap.put ("dist", tmp_distance);
                            tmp_HashMap.put ("dbs", i);
                            tmp_HashMap.put ("Vid", 1);
                            tmp_HashMap.put ("Num", tmp_Cursor.getInt (0));
                            list_WP.add (tmp_HashMap);
                        } while (tmp_Cursor.moveToNext ());
                    tmp_Cursor.close ();
                }
        Collections.sort(list_WP, new Comparator<Map<String, Object>> ()
            {
                @Override
                public int compare (Map<String, Object> o1, Map<String, Object> o2)
                {
                    return Integer.parseInt (o1.get ("dist").toString ()) - Integer.parseInt (o2.get ("dist").toString ());
                }
            }
        );
        sa_WP.notifyDataSetChanged();

    // Areas
        list_Area.clear ();
        if (gps_Map.nav_dbs != null && gps_Map.nav_dbs.size () > 0)
            for (int i = 0; i < gps_Map.nav_dbs.size (); i++)
                if (gps_Map.bo_dbs == null || gps_Map.bo_dbs [i])
                {
                    String tail_Name = " (" + new File (gps_Map.nav_dbs.get (i).getPath ()).getName () + ")";
                    if (tmp_LonMin > 0. && tmp_LonMax < 0.)
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT _id, Name, Type, Lat, Lon, lat_max, lat_min, lon_max, lon_min, gps FROM areas " +
                            "WHERE (lon_max > " + tmp_LonMin + " OR lon_min < " + tmp_LonMax + ") AND lat_max > " + tmp_LatMin + " AND lat_min < " + tmp_LatMax, null);
                    else
                        tmp_Cursor = gps_Map.nav_dbs.get (i).rawQuery ("SELECT _id, Name, Type, Lat, Lon, lat_max, lat_min, lon_max, lon_min, gps FROM areas " +
                            "WHERE lon_max > " + tmp_LonMin + " AND lon_min < " + tmp_LonMax + " AND lat_max > " + tmp_LatMin + " AND lat_min < " + tmp_LatMax, null);
                    if (tmp_Cursor.moveToFirst ())
                        do
                        {
                            tmp_OGP.setLatitude (tmp_Cursor.getDouble (3));
                            tmp_OGP.setLongitude (tmp_Cursor.getDouble (4));
                            int tmp_distance = gps_Map.cur_GP.distanceTo (tmp_OGP);
                            // First test: if the area's reference point (columns 3 and 4) is
                            // within tmp_R, the area is added at once and its outline is not read.
                            if ((double) tmp_distance < tmp_R)
                            {
                                tmp_HashMap = new HashMap<> ();
                                tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                                tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (tmp_OGP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                                tmp_HashMap.put ("Inf", getString (R.string.st_Type).concat (" ").concat (tmp_Cursor.getString (2)).concat (tail_Name));
                                tmp_HashMap.put ("dist", tmp_distance);
                                tmp_HashMap.put ("dbs", i);
                                tmp_HashMap.put ("Vid", 2);
                                tmp_HashMap.put ("Num", tmp_Cursor.getInt (0));
                                list_Area.add (tmp_HashMap);
                                continue;
                            }
                            // Column 9 holds the outline as a sequence of float pairs, latitude
                            // then longitude, 8 bytes per vertex. available() gives the total byte
                            // count because the stream wraps an in-memory array.
                            tmp_DIS = new DataInputStream (new ByteArrayInputStream (tmp_Cursor.getBlob (9)));
                            int tmp_end;
                            try
                            {
                                tmp_end = tmp_DIS.available ();
                            } catch (IOException e)
                            {
                                continue;
                            }
                            GeoPoint tmp_FGP = new GeoPoint (tmp_OGP);  // Точка m1
                            // At least 16 bytes, i.e. two vertices, are needed before any segment
                            // exists. Shorter outlines never get a vertex or segment check, so
                            // such an area appears only through the first test.
                            if (tmp_end > 15)
                            {
                                try
                                {
                                    for (int j = 0; j < tmp_end; )
                                    {
                                        GeoPoint tmp_PGP = new GeoPoint (tmp_FGP);  // Точка m1 (предыдущая из цикла)
                                        tmp_FGP.setLatitude (tmp_DIS.readFloat ());
                                        tmp_FGP.setLongitude (tmp_DIS.readFloat ());
                                        j += 8;
                                        // Second test: a vertex within tmp_R adds the area with
                                        // the GPS_Vid_Area label in the detail line.
                                        int tmp_vertex_distance = tmp_FGP.distanceTo (gps_Map.cur_GP);
                                        if (tmp_vertex_distance < tmp_R)
                                        {
                                            tmp_HashMap = new HashMap<> ();
                                            tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                                            // The title, bearing/distance text and dist value
                                            // still use the reference point rather than the
                                            // matching vertex. Entries found through their outline
                                            // are therefore sorted by the reference point's
                                            // distance.
                                            tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (tmp_OGP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                                            tmp_HashMap.put ("Inf", getString (R.string.GPS_Vid_Area).concat (", ").concat (getString (R.string.st_Type)).concat (" ").concat (tmp_Cursor.getString (2)).concat (tail_Name));
                                            tmp_HashMap.put ("dist", tmp_distance);
                                            tmp_HashMap.put ("dbs", i);
                                            tmp_HashMap.put ("Vid", 2);
                                            tmp_HashMap.put ("Num", tmp_Cursor.getInt (0));
                                            list_Area.add (tmp_HashMap);
                                            break;
                                        } else if (j < 9)
                                            continue;         // на первой итерации не проверяем площади, там нет еще второй точки для проверки
                                    // текущая точка вне окрестности отрезка - переходим к следующему
                                        if (gps_Map.cur_GP.getLatitude () > Math.max (tmp_PGP.destinationPoint (tmp_R, (float) (0.)).getLatitude (), tmp_FGP.destinationPoint (tmp_R, (float) (0.)).getLatitude ())
                                            || gps_Map.cur_GP.getLatitude () < Math.min (tmp_PGP.destinationPoint (tmp_R, (float) (180.)).getLatitude (), tmp_FGP.destinationPoint (tmp_R, (float) (180.)).getLatitude ())
                                            || gps_Map.cur_GP.getLongitude () > Math.max (tmp_PGP.destinationPoint (tmp_R, (float) (90.)).getLongitude (), tmp_FGP.destinationPoint (tmp_R, (float) (90.)).getLongitude ())
                                            || gps_Map.cur_GP.getLongitude () < Math.min (tmp_PGP.destinationPoint (tmp_R, (float) (270.)).getLongitude (), tmp_FGP.destinationPoint (tmp_R, (float) (270.)).getLongitude ()))
                                            continue;
                                    // расстояние от текущей точки до прямой, проходящей через отрезок
                                        if (Math.abs (tmp_PGP.distanceTo (gps_Map.cur_GP) * Math.sin (Math.toRadians (tmp_PGP.bearingTo (gps_Map.cur_GP) - tmp_PGP.bearingTo (tmp_FGP)))) < tmp_R)
                                        {
                                            tmp_HashMap = new HashMap<> ();
                                            tmp_HashMap.put ("Zag", tmp_Cursor.getString (1));
                                            tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (tmp_OGP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                                            tmp_HashMap.put ("Inf", getString (R.string.st_Type).concat (" ").concat (tmp_Cursor.getString (2)).concat (tail_Name));
                                            tmp_HashMap.put ("dist", tmp_distance);
                                            tmp_HashMap.put ("dbs", i);
                                            tmp_HashMap.put ("Vid", 2);
                                            tmp_HashMap.put ("Num", tmp_Cursor.getInt (0));
                                            list_Area.add (tmp_HashMap);
                                            // Leaving the vertex loop after a match keeps each
                                            // area to one entry per database row.
                                            break;
                                        }
                                    }
                                } catch (IOException e)
                                {
                                    // конец данных полигона
                                }
                            }
                        } while (tmp_Cursor.moveToNext ());
                    tmp_Cursor.close ();
                }
        Collections.sort(list_Area, new Comparator<Map<String, Object>> ()
            {
                @Override
                public int compare (Map<String, Object> o1, Map<String, Object> o2)
                {
                    return Integer.parseInt (o1.get ("dist").toString ()) - Integer.parseInt (o2.get ("dist").toString ());
                }
            }
        );
        sa_Area.notifyDataSetChanged();

    // PPM
        list_PPM.clear ();
        // Route points come from gps_Map.routes in memory, not from a database. Every point of
        // every route is checked with the same radius.
        if (gps_Map.routes != null && gps_Map.routes.size () > 0)
            for (int i = 0; i < gps_Map.routes.size (); i++)
                for (int j = 0; j < gps_Map.routes.get (i).ppms.size (); j++)
                {
                    int tmp_distance = gps_Map.cur_GP.distanceTo (gps_Map.routes.get (i).ppms.get (j).GP);
                    if ((double) tmp_distance > tmp_R)
                        continue;
                    tmp_HashMap = new HashMap<> ();
                    tmp_HashMap.put ("Zag", gps_Map.routes.get (i).ppms.get (j).Name);
                    tmp_HashMap.put ("MK", String.format (Locale.ROOT, "%1.0f°/%2.0f", F.to360 (gps_Map.cur_GP.bearingTo (gps_Map.routes.get (i).ppms.get (j).GP) - gps_Map.dM + overlayInfo.dA_2), F.toS ((double) tmp_distance, "m", F.getS (getActivity ()))) + F.getS (getActivity ()));
                    // The detail shows the one-based point number after the numero sign. It then
                    // shows the route's file name, or, for an unnamed route, the without_Name text
                    // followed by the first and last point names in parentheses.
                    tmp_HashMap.put ("Inf", "\u2116: " + (j + 1) + ", ROU: " + (gps_Map.routes.get (i).name.length () > 0 ? new File (gps_Map.routes.get (i).name).getName () : getString (R.string.without_Name) + "(" + gps_Map.routes.get (i).ppms.get (0).Name + "-" + gps_Map.routes.get (i).ppms.get (gps_Map.routes.get (i).ppms.size () - 1).Name + ")"));
                    tmp_HashMap.put ("dist", tmp_distance);
                    tmp_HashMap.put ("dbs", i);
                    tmp_HashMap.put ("Vid", 3);
                    tmp_HashMap.put ("Num", j);
                    list_PPM.add (tmp_HashMap);
                }
        Collections.sort(list_PPM, new Comparator<Map<String, Object>> ()
            {
                @Override
                public int compare (Map<String, Object> o1, Map<String, Object> o2)
                {
                    return Integer.parseInt (o1.get ("dist").toString ()) - Integer.parseInt (o2.get ("dist").toString ());
                }
            }
        );
        // After the last sort the fourth adapter is told to redraw. All four tabs now reflect the
        // radius that was current at the time of this call.
        sa_PPM.notifyDataSetChanged();
    }
}
