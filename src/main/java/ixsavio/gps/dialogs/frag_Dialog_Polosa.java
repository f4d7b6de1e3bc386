/*
 * Shows a non-cancelable dialog listing every route in the shared routes list, with two text lines
 * per route, and opens frag_Dialog_Property_Rou for the tapped row. onCreateDialog builds the
 * backing list, the adapter, the ListView and the static handler, then fills the list once through
 * put_Data_to_Adapter. Any message sent to the handler later refills the list, so edits made in
 * the property dialog show up while this dialog stays open. Row positions are used directly as
 * indices into routes and are compared with N_rou_Active.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.R;

import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Polosa extends DialogFragment {

    /**
     * Static, so frag_Dialog_Property_Rou can post to it without a reference to this fragment.
     * Each created dialog replaces the previous handler.
     */
    public static Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        listRoute = new ArrayList<Map<String, String>>();
        // The "Z" and "D" values of each row map go to text1 and text2 of the platform two-line
        // item layout.
        sa = new SimpleAdapter(getActivity(), listRoute, android.R.layout.simple_list_item_2,
                new String[] {"Z", "D"},
                new int[]   {android.R.id.text1, android.R.id.text2}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
                TextView tv2 = (TextView) view.findViewById(android.R.id.text2);
                // The title color is chosen per row: the active route index gets its own color,
                // and every other row is green or not depending on routes.get(position).vis. This
                // only works while listRoute holds routes in the same order.
                tv1.setText(listRoute.get(position).get("Z"));
                tv1.setGravity(Gravity.CENTER_HORIZONTAL);
                if (position == N_rou_Active) tv1.setTextColor(0xFF0080FF);
                else {
                    if (routes.get(position).vis) tv1.setTextColor(Color.GREEN);
                    else tv1.setTextColor(0xFFFF4040);
                }
                tv1.setTextSize(20);
                tv2.setText(listRoute.get(position).get("D"));
                tv2.setTextColor(0xFFF0F000);
                tv2.setTextSize(14);
                return view;
            }
        };
        lv = new ListView(getActivity());
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Обработчик нажатия на запись
                frag_Dialog_Property_Rou.init(position);
                // init stores the position in a static field before show, because the property
                // dialog reads its route index from that field when it builds.
                new frag_Dialog_Property_Rou().show(getFragmentManager(),
                        "frag_Dialog_Property_Rou");
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // A message that arrives after this fragment's dialog is gone does nothing. Both
                // paths return false.
                if (getDialog() == null) return false;
                put_Data_to_Adapter();
                return false;
            }
        });

        // This first fill needs listRoute and sa to exist already. Otherwise put_Data_to_Adapter
        // returns without doing anything.
        put_Data_to_Adapter();

        // Because setCancelable(false) is set, back and outside touches do not close the dialog;
        // only the Close button cancels it.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.menu_Polosa)
            .setView(lv)
            .setNegativeButton(R.string.st_Close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    })
                .setCancelable(false)
            .create();
    }

    ListView lv;
    SimpleAdapter sa;
    ArrayList<Map<String, String>> listRoute;


    /**
     * Clears listRoute and rebuilds one map per route on each call, so repeated refreshes never
     * duplicate rows.
     */
    void put_Data_to_Adapter() {

        if (listRoute == null || sa == null) return;
        listRoute.clear();
        for (int i = 0; i < routes.size(); i++) {

            HashMap<String, String> hm = new HashMap<String, String>();
            // A named route shows only its last path segment, e.g. "/x/Routes/a.gpx" gives
            // "a.gpx". An unnamed route shows the without_Name text followed by the Name of its
            // first and last ppms entries, which requires ppms to be non-empty.
            if (routes.get(i).name.length() > 0)
                hm.put("Z", (new File(routes.get(i).name)).getName());
            else hm.put("Z", getString(R.string.without_Name) + "(" + routes.get(i).ppms.get(0).Name
                    + "-" + routes.get(i).ppms.get(routes.get(i).ppms.size() - 1).Name + ")");

            // "D" joins three sentences: polosa, the type_dX_Rou label indexed by dx_type, and dx.
            // Each distance is passed to F.toS with "m" and F.getS(...) and is followed by
            // F.getS(...).
            hm.put("D", getString(R.string.opt_Polosa_Rou) + " " +
                    F.toS(routes.get(i).polosa, "m", F.getS(getActivity())) +
                    F.getS(getActivity()) + ".\n" +
                    getString(R.string.segment_Route_Type) + " " + getResources().getStringArray(R.array.type_dX_Rou)[routes.get(i).dx_type] + ".\n" +
                    getString(R.string.segment_Route_dX) + " " +
                    F.toS(routes.get(i).dx, "m", F.getS(getActivity())) +
                    F.getS(getActivity()) + ".");
            listRoute.add(hm);
            sa.notifyDataSetChanged();
        }
        // This call also covers an empty routes list, where the loop body never runs and the list
        // is left cleared.
        sa.notifyDataSetChanged();
    }
}
