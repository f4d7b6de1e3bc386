/*
 * Builds a single-choice list of labels that can be attached to the current route for the point
 * gps_Map.ppm_end, then adds the chosen one on Paste or Edit. onCreateDialog picks the active
 * route (or the ILS route when none is active) and projects ppm_end onto every leg i→i+1. For each
 * leg where the point falls within the leg, it adds four rows: distance after point i, traverse
 * after i, distance before point i+1 and traverse before i+1. Each row's data goes into al_m at
 * the same index as the adapter row, so both buttons read al_m at the checked position. onResume
 * closes the dialog with a red toast when no leg produced rows.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.LABEL;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Put_Label extends DialogFragment {
	ListView lv;
	/**
	 * Row data kept in step with the adapter: entry k holds type, point index, distance or
	 * coordinates, and both texts for list row k.
	 */
	ArrayList<HashMap<String, Object>> al_m=null;
	HashMap<String, Object> hm;
	/**
	 * Route the labels are added to; the button handlers use the same object that was used to
	 * build the rows.
	 */
	ROUTE rou;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		lv = new ListView(getActivity());
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_single_choice);
    	lv.setAdapter(adapter);
    	lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String S;
		double dsdd_D;
		int turn_D, turn_seg_D;
		// A non-negative N_rou_Active selects a stored route; otherwise the ILS route is used, and
		// with neither there are no rows.
		if (gps_Map.N_rou_Active>-1){
			rou = gps_Map.routes.get(gps_Map.N_rou_Active);
		} else {
			if (gps_Map.ils_Route != null) {
				rou = gps_Map.ils_Route;
			} else {
				rou = null;
			}
		}
		al_m = new ArrayList<HashMap<String, Object>>();
		if (rou != null)
		if (rou.ppms.size() > 0)
		for (int i=0; i < rou.ppms.size()-1; i++){
			GeoPoint gp0;
			// The leg starts at dop_GP instead of GP when dop_GP is set and either the point's
			// Turn is 2, or Turn is 0 while cur_V_route is positive.
			if ((gps_Map.cur_V_route>0) && (rou.ppms.get(i).Turn==0)
					|| (rou.ppms.get(i).Turn==2))
			{
				if (rou.ppms.get(i).dop_GP != null){
					gp0 = rou.ppms.get(i).dop_GP;
				} else gp0 = rou.ppms.get(i).GP;

			} else gp0 = rou.ppms.get(i).GP;
			// d_alfa is the angle from the leg bearing to the bearing toward ppm_end. The loop
			// lifts negative differences by 360, so for example 10° - 350° = -340° becomes 20°.
			double dtr2 = gp0.bearingTo(rou.ppms.get(i+1).GP);
			int dsd2 = gp0.distanceTo(rou.ppms.get(i+1).GP);
			double d_alfa = dtr2 - gp0.bearingTo(gps_Map.ppm_end.GP);
			while (d_alfa < 0) {d_alfa += 360.0d;}
			// Проекция точки на участок: сколько метров от начала участка до траверза
			turn_seg_D = (int)Math.round((gp0.distanceTo(gps_Map.ppm_end.GP))
					*Math.cos(Math.toRadians(d_alfa)));
			String sRTSE="";
			// Rows are skipped when ppm_end lies behind the leg start (angle 90..270°) or when its
			// projection reaches or passes the leg end. Example: 1000 m away at 30° gives
			// round(1000·cos30°) = 866 m along the leg, so a 2000 m leg is kept and a 800 m leg is
			// not.
			if (((d_alfa >=90) && (d_alfa <= 270)) || (turn_seg_D >= dsd2)){
			} else {
				// Offset of ppm_end across the leg, 1000·sin30° = 500 m in the example. It is
				// appended to the traverse label text in the user's distance unit.
				dsdd_D = (gp0.distanceTo(gps_Map.ppm_end.GP))
						*Math.sin(Math.toRadians(d_alfa));
				sRTSE=" "+Math.round(F.toS(dsdd_D, "m", F.getS(getActivity())))+F.getS(getActivity());
				S=String.format(Locale.getDefault(),
						"%s: %s - %."+"1"+"f%s",getString(R.string.st_Posle),
						rou.ppms.get(i).Name, F.toS(turn_seg_D, "m", F.getS(getActivity())), F.getS(getActivity()));
				adapter.add(S);
				// Type 0 row anchored after point i; D is the along-leg distance from it, 866 m in
				// the example.
				hm = new HashMap<String, Object>();
				hm.put("posle", true);
				hm.put("type", 0);
				hm.put("ppm", i);
				hm.put("D", turn_seg_D); //сколько метров после ppm
				hm.put("text_1", rou.ppms.get(i).Name);
				hm.put("text_2", F.RoundToStr(F.toS(turn_seg_D, "m", F.getS(getActivity())), 10)+F.getS(getActivity()));
				al_m.add(hm);
				adapter.add(String.format(Locale.getDefault(),
						"%s: %s - %s", getString(R.string.st_Posle),
						rou.ppms.get(i).Name, getString(R.string.st_Traverse)));
				// Type 4 row that stores ppm_end's coordinates instead of a distance.
				hm = new HashMap<String, Object>();
				hm.put("posle", true);
				hm.put("type", 4);
				hm.put("ppm", i);
				hm.put("Lat", gps_Map.ppm_end.GP.getLatitude());
				hm.put("Lon", gps_Map.ppm_end.GP.getLongitude());
				hm.put("text_1", gps_Map.ppm_end.Name+sRTSE);
				hm.put("text_2", getString(R.string.st_Traverse));
				al_m.add(hm);

				//до ppm
				turn_D=dsd2-turn_seg_D; //сколько метров дальше до ppm[i+1]
				// Counted back from point i+1: with a 2000 m leg and 866 m along it, turn_D is
				// 1134 m.
				S=String.format(Locale.getDefault(),
						"%s: %s - %."+"1"+"f%s", getString(R.string.st_Pered),
						rou.ppms.get(i+1).Name, F.toS(turn_D, "m", F.getS(getActivity())), F.getS(getActivity()));
				adapter.add(S);
				hm = new HashMap<String, Object>();
				hm.put("posle", false);
				hm.put("type", 0);
				hm.put("ppm", i+1);
				hm.put("D", turn_D); //сколько метров ДО ppm
				hm.put("text_1", rou.ppms.get(i+1).Name);
				hm.put("text_2", F.RoundToStr(F.toS(turn_D, "m", F.getS(getActivity())), 10)+F.getS(getActivity()));
				al_m.add(hm);
				adapter.add(String.format(Locale.getDefault(),
						"%s: %s - %s", getString(R.string.st_Pered),
						rou.ppms.get(i+1).Name, getString(R.string.st_Traverse)));
				hm = new HashMap<String, Object>();
				hm.put("posle", false);
				hm.put("type", 4);
				hm.put("ppm", i+1);
				hm.put("Lat", gps_Map.ppm_end.GP.getLatitude());
				hm.put("Lon", gps_Map.ppm_end.GP.getLongitude());
				hm.put("text_1", gps_Map.ppm_end.Name+sRTSE);
				hm.put("text_2", getString(R.string.st_Traverse));
				al_m.add(hm);
			}
			
			
		}
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.list_Of_Actions)
		.setView(lv)
		.setPositiveButton(R.string.st_Paste, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	int n_ppm=0;
		    	if (lv.getCheckedItemPosition()<0){
					myToast.make_Red(getActivity(), R.string.not_Select_items, Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	// The checked row index is valid in al_m because rows and entries were added
		    	// pairwise in the same order.
		    	hm = al_m.get(lv.getCheckedItemPosition());
		    	LABEL DRAF_Label = new LABEL();
		    	// Values come back as Objects and are parsed from their string form. Type 4 labels
		    	// get tr_GP from the stored Lat/Lon, and all other labels get D. posle_PPM is set
		    	// to false only for "before" rows.
		    	DRAF_Label.Type = Integer.parseInt(String.valueOf(hm.get("type")));
		    	DRAF_Label.Text_1 = String.valueOf(hm.get("text_1"));
		    	DRAF_Label.Text_2 = String.valueOf(hm.get("text_2"));
		    	if (DRAF_Label.Type == 4){
		    		DRAF_Label.tr_GP = new GeoPoint(Double.parseDouble(String.valueOf(hm.get("Lat"))), Double.parseDouble(String.valueOf(hm.get("Lon"))));
		    	} else {
		    		DRAF_Label.D = Integer.parseInt(String.valueOf(hm.get("D")));
		    	}
	            if (!Boolean.parseBoolean(String.valueOf(hm.get("posle")))){
	            	DRAF_Label.posle_PPM = false;
	            }
	            DRAF_Label.show_D_Time = true;
            	n_ppm = Integer.parseInt(String.valueOf(hm.get("ppm")));
	        	
        		// Points without labels get a new list before the label is appended, so the new
        		// label is always last in that list.
        		if (rou.ppms.get(n_ppm).labels == null){
	        		rou.ppms.get(n_ppm).labels = new ArrayList<LABEL>();
	        	}
	        	rou.ppms.get(n_ppm).labels.add(DRAF_Label);
	        	
		        // set_LZP is called with the extra true argument only for the ILS route. The map
		        // redraw requires the host activity to be gps_Map.
		        rou.set_LZP(getActivity());
        		if (gps_Map.N_rou_Active<0){
		        	rou.set_LZP(getActivity(), true);
        		} else {
		        	rou.set_LZP(getActivity());
        		}
		        ((gps_Map) getActivity()).mapView.invalidate();
        		
		    }
		})
		.setNeutralButton(R.string.st_Edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
		    	int n_ppm=0;
		    	if (lv.getCheckedItemPosition()<0){
					myToast.make_Red(getActivity(), R.string.not_Select_items, Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	hm = al_m.get(lv.getCheckedItemPosition());
		    	LABEL DRAF_Label = new LABEL();
		    	DRAF_Label.Type = Integer.parseInt(String.valueOf(hm.get("type")));
		    	DRAF_Label.Text_1 = String.valueOf(hm.get("text_1"));
		    	DRAF_Label.Text_2 = String.valueOf(hm.get("text_2"));
		    	if (DRAF_Label.Type == 4){
		    		DRAF_Label.tr_GP = new GeoPoint(Double.parseDouble(String.valueOf(hm.get("Lat"))), Double.parseDouble(String.valueOf(hm.get("Lon"))));
		    	} else {
		    		DRAF_Label.D = Integer.parseInt(String.valueOf(hm.get("D")));
		    	}
	            if (!Boolean.parseBoolean(String.valueOf(hm.get("posle")))){
	            	DRAF_Label.posle_PPM = false;
	            }
	            DRAF_Label.show_D_Time = true;
            	n_ppm = Integer.parseInt(String.valueOf(hm.get("ppm")));
	        	
        		if (rou.ppms.get(n_ppm).labels == null){
	        		rou.ppms.get(n_ppm).labels = new ArrayList<LABEL>();
	        	}
	        	rou.ppms.get(n_ppm).labels.add(DRAF_Label);
	        	
        		// -2 tells frag_Dialog_Add_PPM that the point belongs to the ILS route; otherwise
        		// the active route index is passed. The label editor then opens on the last index,
        		// which is the label just added.
        		if (gps_Map.N_rou_Active<0){
		        	frag_Dialog_Add_PPM.init(1, n_ppm, -2);
        		} else {
		        	frag_Dialog_Add_PPM.init(1, n_ppm, gps_Map.N_rou_Active);
        		}
		        frag_Dialog_Add_Label.init(rou.ppms.get(n_ppm).labels.size()-1, true);
		        frag_Dialog_Add_Label  dial = new frag_Dialog_Add_Label();
		        dial.show(getFragmentManager(), "frag_Dialog_Add_Label");
		    }
		})
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.cancel();
		    }
		})
		.setCancelable(false)
		.create();
	}
	@Override
    public void onResume() {
        super.onResume();
       	// An empty list means ppm_end is not within any leg, so the dialog is cancelled as soon as
       	// it is shown.
       	if (al_m == null){
       		myToast.make_Red(getActivity(), R.string.not_Label_at_this_Point, Toast.LENGTH_SHORT).show();
	    	this.getDialog().cancel();
       	} else {
       		if (al_m.size()<1){
	    		myToast.make_Red(getActivity(), R.string.not_Label_at_this_Point, Toast.LENGTH_SHORT).show();
		    	this.getDialog().cancel();
       			
       		}
       	}
	}
	
}
