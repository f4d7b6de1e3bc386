/*
 * Lets the user copy chosen flight parameters from one route point to other points of the same
 * route in gps_Map.routes. init stores the route and point indexes in static fields, so it must
 * run before the dialog is created. onCreateDialog builds an expandable list: the first group
 * holds twelve parameter rows, and the second holds every other point of the route. Each row's map
 * keeps its checked state as the string ON or OFF. A spinner with a button applies preset
 * selections, and the positive button writes the checked fields into the checked points, then
 * recalculates the route and refreshes the calling screen.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Send_PPM_Data extends DialogFragment {

    /**
     * Index of the source point and of its route in gps_Map.routes. They are static, so every
     * instance shares them, and they keep their values until init is called again.
     */
    static int num_ppm,num_rou;

    /**
     * Values kept under the "check" key of each row map; the tests below use contains(ON) rather
     * than equals.
     */
    final static String ON="1",OFF="0";

    Spinner sp_Act;
    ExpandableListView elv;
    /**
     * Child rows per group. Index 0 holds the parameter rows in a fixed order that the positive
     * button relies on, and index 1 holds the target points.
     */
    ArrayList<ArrayList<Map<String, String>>> childData;
    ArrayList<Map<String, String>> groupData;
    SimpleExpandableListAdapter adapter;
    /**
     * Scratch reference reused while building rows: each new HashMap is assigned here and then
     * added to its group.
     */
    Map<String, String> currentMap;

    public frag_Dialog_Send_PPM_Data(){
    }

    /**
     * Must be called before the dialog is shown. Nothing is checked here, so an index outside
     * gps_Map.routes or its ppms list fails later in onCreateDialog.
     */
    public static void init(int _num_ppm,int _num_rou){
        num_ppm=_num_ppm;
        num_rou=_num_rou;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a throwaway LinearLayout as parent and attachToRoot false, so layout
        // params are resolved but the view stays unattached until the AlertDialog takes it.
        View view= getActivity().getLayoutInflater().inflate(R.layout.dialog_send_ppm_data,new LinearLayout(getActivity()),false);

        Rect displayFrame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        // Forces the content to at least 90% of the visible window height; for example, a 1000px
        // frame gives a 900px minimum.
        view.setMinimumHeight((int)(displayFrame.height() * 0.9f));

        sp_Act=view.findViewById(R.id.sp_Action);
        String[] items = getResources().getStringArray(R.array.list_Act_in_Send_Data_PPM);
        sp_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv=(TextView)v;
                tv.setTextSize(18);
                // The colour bands follow the action switch below: positions 0–3 act on the
                // parameter group, 4–8 act on the point group, and 9 and beyond act on neither.
                if(position<4)tv.setTextColor(0xFF0080FF);
                else if(position<9)tv.setTextColor(Color.YELLOW);
                else tv.setTextColor(0xFFFF8000);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Drop-down rows are built with getView as well and differ only in the larger 22sp
                // text.
                View v = super.getView(position, convertView, parent);
                TextView tv=(TextView)v;
                tv.setTextSize(22);
                if(position<4)tv.setTextColor(0xFF0080FF);
                else if(position<9)tv.setTextColor(Color.YELLOW);
                else tv.setTextColor(0xFFFF8000);
                return v;
            }
        });
        // Starts on the last action in the list, which the switch maps either to collapsing the
        // groups (position 9) or to nothing, so no check marks change.
        sp_Act.setSelection(sp_Act.getAdapter().getCount()-1);

        elv=view.findViewById(R.id.elv);

        groupData=new ArrayList<>();

        currentMap = new HashMap<>();
        currentMap.put("groupName", getString(R.string.send_Data_PPM_Group_1));
        groupData.add(currentMap);
        currentMap = new HashMap<>();
        currentMap.put("groupName", getString(R.string.send_Data_PPM_Group_2));
        groupData.add(currentMap);

        childData=new ArrayList<>();
        childData.add(new ArrayList<Map<String, String>>());
        childData.add(new ArrayList<Map<String, String>>());

        // The order of these twelve rows is an index contract. The positive button reads group 0
        // entries 0 to 11 by position, so inserting or reordering rows changes which field gets
        // copied.
        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_tv_V));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_tv_H));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.VNAV_Vy));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.VNAV_dH));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.VNAV_dD));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        // Strips the ", °" suffix from the shared label so the row shows the bare name.
        currentMap.put("childName",getString(R.string.st_tvTurn_K).replace(", °",""));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.tl_PPM_Turn));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.tl_Razm_Gt));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_tv_T));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_tv_Veter));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_tv_U));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        currentMap=new HashMap<>();
        currentMap.put("childName",getString(R.string.st_cbGPS_Vis));
        currentMap.put("check",OFF);
        childData.get(0).add(currentMap);

        // all route points except the source one; "num" keeps the real index in the route
        for (int j = 0; j < gps_Map.routes.get(num_rou).ppms.size(); j++) {
            if(j!=num_ppm) {
                currentMap = new HashMap<>();
                // Label numbers are 1-based (j + 1) to match the dialog title, while "num" stores
                // the 0-based route index. "H" keeps the altitude as a string for the within-500
                // preset.
                currentMap.put("childName", String.valueOf(j + 1) + ". " + gps_Map.routes.get(num_rou).ppms.get(j).Name);
                currentMap.put("H", String.valueOf(gps_Map.routes.get(num_rou).ppms.get(j).H));
                currentMap.put("num",String.valueOf(j));
                currentMap.put("check", OFF);
                childData.get(1).add(currentMap);
            }
        }

        adapter=new SimpleExpandableListAdapter(getActivity(), groupData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { "groupName" },
                new int[] { android.R.id.text1 },
                childData,
                android.R.layout.simple_list_item_checked,
                new String[] { "childName" },
                new int[] { android.R.id.text1 }
            ){
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                     ViewGroup parent) {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                TextView tv=(TextView)v;
                tv.setTextSize(22);
                tv.setTypeface(null, Typeface.BOLD);
                if(groupPosition<1){
                    tv.setTextColor(0xFF0080FF);
                }
                else {
                    tv.setTextColor(Color.YELLOW);
                }
                return v;
            }
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                CheckedTextView ctv=(CheckedTextView)v;
                ctv.setTextSize(22);
                if(groupPosition<1){
                    ctv.setTextColor(0xFF80A0FF);
                }
                else {
                    ctv.setTextColor(0xFFFFFF60);
                }

                // Views are recycled, so the checked state is reapplied from the row map on every
                // bind instead of being left on the view.
                ctv.setChecked(childData.get(groupPosition).get(childPosition).get("check").contains(ON));
                return  v;
            }
        };
        elv.setAdapter(adapter);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the row's stored state and refreshes the adapter, which redraws the
                // check mark through getChildView; returning false leaves the click unconsumed.
                if (!childData.get(groupPosition).get(childPosition).get("check").contains(ON))
                    childData.get(groupPosition).get(childPosition).put("check",ON);
                else
                    childData.get(groupPosition).get(childPosition).put("check",OFF);
                adapter.notifyDataSetChanged();
                return false;
            }
        });

        Button bt_Act=view.findViewById(R.id.bt_Act);
        bt_Act.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (sp_Act.getSelectedItemPosition()) {
                    case 0:
                        for (int i = 0; i <childData.get(0).size(); i++) {
                            // Preset 0 checks the first eight parameters (V through Gt, indexes
                            // 0–7) and clears the rest.
                            if(i<8)childData.get(0).get(i).put("check",ON);
                            else childData.get(0).get(i).put("check",OFF);
                        }
                        break;
                    case 1:
                        // Preset 1 checks indexes 8–11 and then clears the last one, so only
                        // indexes 8, 9 and 10 end up checked.
                        for (int i = 0; i <childData.get(0).size(); i++) {
                            if(i>7)childData.get(0).get(i).put("check",ON);
                            else childData.get(0).get(i).put("check",OFF);
                        }
                        childData.get(0).get(childData.get(0).size() - 1).put("check", OFF);
                        break;
                    case 2:
                        for (int i = 0; i <childData.get(0).size(); i++) {
                            childData.get(0).get(i).put("check",ON);
                        }
                        break;
                    case 3:
                        for (int i = 0; i <childData.get(0).size(); i++) {
                            childData.get(0).get(i).put("check",OFF);
                        }
                        break;
                    case 4:
                        for (int i = 0; i <childData.get(1).size(); i++) {
                            // Because the source point is skipped, list index i maps to route
                            // index i before the source and to i + 1 after it. With five points
                            // and num_ppm 2, the list holds route points 0, 1, 3 and 4, so i >= 2
                            // selects 3 and 4, the points after the source. Preset 5 below uses i
                            // < num_ppm to select the points before it.
                            if(i>=num_ppm)childData.get(1).get(i).put("check",ON);
                            else childData.get(1).get(i).put("check",OFF);
                        }
                        break;
                    case 5:
                        for (int i = 0; i <childData.get(1).size(); i++) {
                            if(i<num_ppm)childData.get(1).get(i).put("check",ON);
                            else childData.get(1).get(i).put("check",OFF);
                        }
                        break;
                    case 6:
                        // Preset 6 checks points whose altitude lies strictly within 500 of the
                        // source's. With a source H of 3000, 2600 is checked, while 3500 and 2500
                        // are not.
                        double _H=gps_Map.routes.get(num_rou).ppms.get(num_ppm).H;
                        for (int i = 0; i <childData.get(1).size(); i++) {
                            final double hp=Double.parseDouble(childData.get(1).get(i).get("H"));
                            if(hp>_H-500 && hp<_H+500) childData.get(1).get(i).put("check",ON);
                            else childData.get(1).get(i).put("check",OFF);
                        }
                        break;
                    case 7:
                        for (int i = 0; i <childData.get(1).size(); i++) {
                            childData.get(1).get(i).put("check",ON);
                        }
                        break;
                    case 8:
                        for (int i = 0; i <childData.get(1).size(); i++) {
                            childData.get(1).get(i).put("check",OFF);
                        }
                        break;
                    case 9:
                        // Preset 9 only collapses both groups and changes no check marks.
                        elv.collapseGroup(0);
                        elv.collapseGroup(1);
                        break;
                    default:
                        break;
                }
                // Runs after every preset so the check marks reflect the new states.
                adapter.notifyDataSetChanged();
            }

        });


        // The title numbers the source point 1-based, like the target rows. With
        // setCancelable(false), only the two buttons close the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle((num_ppm+1) + ". " + gps_Map.routes.get(num_rou).ppms.get(num_ppm).Name)
                .setView(view)

                .setPositiveButton(R.string.st_Exe, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Unchecked targets are skipped. For each checked target, the real route
                        // index comes from "num", and each checked parameter row copies one field
                        // from the source. If no target is checked, nothing is copied, but the
                        // route is still recalculated below.
                        PPM ppm = gps_Map.routes.get(num_rou).ppms.get(num_ppm);
                        for (int j = 0; j < childData.get(1).size(); j++) {
                            if(childData.get(1).get(j).get("check").contains(OFF)) continue;
                            int num=Integer.parseInt(childData.get(1).get(j).get("num"));
                            if(childData.get(0).get(0).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).V = ppm.V;
                            if(childData.get(0).get(1).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).H = ppm.H;
                            if(childData.get(0).get(2).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).Vy = ppm.Vy;
                            if(childData.get(0).get(3).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).dH = ppm.dH;
                            if(childData.get(0).get(4).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).dD = ppm.dD;
                            if(childData.get(0).get(5).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).Kren = ppm.Kren;
                            if(childData.get(0).get(6).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).Turn = ppm.Turn;
                            if(childData.get(0).get(7).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).Gt = ppm.Gt;
                            if(childData.get(0).get(8).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).th = ppm.th;
                            if(childData.get(0).get(9).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).Vet = ppm.Vet;
                            if(childData.get(0).get(10).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).U = ppm.U;
                            if(childData.get(0).get(11).get("check").contains(ON))
                                gps_Map.routes.get(num_rou).ppms.get(num).vis_Name = ppm.vis_Name;
                        }
                        // This is an exact class comparison. Only a gps_Route activity takes the
                        // first branch, which recalculates its own route and refreshes its data.
                        // Any other activity, subclasses included, is cast to gps_Map and has its
                        // map view redrawn.
                        if (getActivity().getClass().equals(gps_Route.class)) {
                            ((gps_Route) getActivity()).route.set_LZP(getActivity());
                            ((gps_Route) getActivity()).put_PPM_to_Data();
                        } else {
                            gps_Map.routes.get(num_rou).set_LZP(getActivity());
                            ((gps_Map)getActivity()).mapView.invalidate();
                            dialog.cancel();
                        }
                    }
                })

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

}
