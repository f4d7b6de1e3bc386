/*
 * Shows the available map sources as an expandable list grouped by the resource array
 * map_Group_list and hands the chosen one to the gps_Map activity. Picking a named source calls
 * LoadMap with that row's text and closes the dialog. Groups 4 and 5 have no rows; tapping either
 * header opens a file-picker dialog started in the last used map or layer folder instead.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Set_Map extends DialogFragment {

    /**
     * Source names per group, stored at the same positions as their rows, so a click's group and
     * child indexes read the name straight from here.
     */
    ArrayList<ArrayList<String>> alMaps;

    public frag_Dialog_Set_Map(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ExpandableListView elv=new ExpandableListView(getActivity());
        String[] groupList=getResources().getStringArray(R.array.map_Group_list);

        alMaps=new ArrayList<>();

        alMaps.add(new ArrayList<String>());
        // These strings serve both as the displayed labels and as the values passed to LoadMap, so
        // renaming one changes what is requested.
        alMaps.get(0).add("SkyVector_Hi");
        alMaps.get(0).add("SkyVector_Lo");
        alMaps.get(0).add("SkyVector_VFR");
        alMaps.get(0).add("ARCGIS_Nav");
        alMaps.get(0).add("PHK_2016_exCCCP");
        alMaps.get(0).add("PHK_2019_exCCCP");
        alMaps.get(0).add("MVL_Russia");
        alMaps.get(0).add("BAI_Online");

        alMaps.add(new ArrayList<String>());
        alMaps.get(1).add("GenSHtab_Multi");
        alMaps.get(1).add("GSH_TopoMapper");
        alMaps.get(1).add("GenSHtab_20km");
        alMaps.get(1).add("GenSHtab_10km");
        alMaps.get(1).add("GenSHtab_5km");
        alMaps.get(1).add("GenSHtab_1km");
        alMaps.get(1).add("GosGisCentr_2km");
        alMaps.get(1).add("GosGisCentr_1km");
        alMaps.get(1).add("GosGisCentr_500m");

        alMaps.add(new ArrayList<String>());
        alMaps.get(2).add("OpenTopoMap");
        alMaps.get(2).add("Topo_MSR (OSM)");
        alMaps.get(2).add("MapNik (OSM)");
        alMaps.get(2).add("YandexMap");
        alMaps.get(2).add("GoogleMap");
        alMaps.get(2).add("GoogleTopo");
        alMaps.get(2).add("BingMap");
        alMaps.get(2).add("CartoDB_Light");
        alMaps.get(2).add("CartoDB_Dark");

        alMaps.add(new ArrayList<String>());
        alMaps.get(3).add("GoogleSat");
        alMaps.get(3).add("GoogleHybrid");
        alMaps.get(3).add("YandexSat");
        alMaps.get(3).add("ARCGIS_Sat");
        alMaps.get(3).add("BingSat");

        // Groups 4 and 5 stay empty so that their headers act as buttons handled in onGroupClick.
        alMaps.add(new ArrayList<String>());//свой
        alMaps.add(new ArrayList<String>());//слои

        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        // The group count comes from the resource array, while children are read from alMaps by
        // the same index. The array must therefore hold at most six entries; a seventh would throw
        // IndexOutOfBoundsException, while fewer entries simply leave the extra lists unshown.
        for (int i=0;i<groupList.length;i++) {
            Map<String, String> curGroupMap = new HashMap<>();
            groupData.add(curGroupMap);
            curGroupMap.put("G", groupList[i]);
            List<Map<String, String>> children = new ArrayList<>();
            for (int j=0;j<alMaps.get(i).size();j++) {
                Map<String, String> curChildMap = new HashMap<>();
                children.add(curChildMap);
                curChildMap.put("M", alMaps.get(i).get(j));
            }
            childData.add(children);
        }
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(getActivity(),
                groupData,android.R.layout.simple_expandable_list_item_1,
                new String[] {"G"},new int[] {android.R.id.text1},childData,
                android.R.layout.simple_expandable_list_item_1,new String[] { "M" },new int[] { android.R.id.text1}){
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                     ViewGroup parent) {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                // Headers 0 to 5 each get their own colour, and any other position keeps the
                // layout's default.
                switch (groupPosition){
                    case 0:
                        ((TextView )v).setTextColor(0xFF0080FF);
                        break;
                    case 1:
                        ((TextView )v).setTextColor(0xFFFF2020);
                        break;
                    case 2:
                        ((TextView )v).setTextColor(0xFF80FF00);
                        break;
                    case 3:
                        ((TextView )v).setTextColor(0xFF00FFFF);
                        break;
                    case 4:
                        ((TextView )v).setTextColor(0xFFE62074);
                        break;
                    case 5:
                        ((TextView )v).setTextColor(0xFFEEAE20);
                        break;
                }
                TextView tv=(TextView)v;
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextSize(20);
                return v;
            }
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                TextView tv=(TextView)v;
                tv.setTextSize(18);
                return  v;
            }
        };
        elv.setAdapter(adapter);

        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The picker is configured through its static init with a mode number and the last
                // folder saved in Options, falling back to the GPSMap/Maps folder under
                // pathIxsaVio.
                if(groupPosition==4){//выбор файла своей карты
                    frag_Dialog_Pick_File.init(5, IxsaVio.Options.getString("folder_Last_Map", IxsaVio.pathIxsaVio + "GPSMap/Maps" + File.separator));
                } else if (groupPosition==5) {//выбор файла слоёв
                    frag_Dialog_Pick_File.init(12, IxsaVio.Options.getString("folder_Last_Layer", IxsaVio.pathIxsaVio + "GPSMap/Maps" + File.separator));
                }else return false;
                frag_Dialog_Pick_File dpf = new frag_Dialog_Pick_File();
                dpf.show(getFragmentManager(), "frag_Dialog_Pick_File");
                // This list closes once the picker has been shown, so only the picker stays on
                // screen.
                getDialog().cancel();
                return false;
            }
        });

        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ((gps_Map)getActivity()).LoadMap(alMaps.get(groupPosition).get(childPosition));
                getDialog().cancel();
                return false;
            }
        });

        // With setCancelable(false), only a pick, a file-group header or the Cancel button closes
        // the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_List_Map)
                .setView(elv)

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

}
