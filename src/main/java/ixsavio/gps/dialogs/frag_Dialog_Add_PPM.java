/*
 * Shows a dialog to add or edit one route point (PPM) of a route. The static init(mode, num_ppm,
 * num_rou) must run before the dialog is shown: it picks the route and builds a working PPM,
 * either copied from an existing point or filled with defaults from preferences. onCreateDialog
 * fills the fields from that working copy, converting stored units into the user's display units.
 * The OK handler parses the fields back into stored units, then appends, replaces or inserts the
 * point in route.ppms and refreshes the host activity. All of this state sits in static fields, so
 * init, the dialog and the label list share a single instance.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.ras.GK;

/**
 * Implements View.OnClickListener only for the three label buttons; every other control gets its
 * own anonymous listener.
 */
public class frag_Dialog_Add_PPM extends DialogFragment implements View.OnClickListener {
	/**
	 * Working copy being edited. It reaches route.ppms only in the OK handler, so Cancel leaves
	 * the route untouched.
	 */
	static PPM ppm;
	/**
	 * mode 0 appends, 1 replaces the point at num_ppm, 2 inserts at num_ppm. num_rou -2 selects
	 * gps_Map.ils_Route, -1 selects gps_Map.dp_Route, and any other value is an index into
	 * gps_Map.routes.
	 */
	static int mode, num_ppm, num_rou;
	static ROUTE route;
	/**
	 * 1-based index into R.array.GP_opt, used as the format code for F.DegToStr. The convert
	 * button steps it 1 → 2 → 5 → 1; a starting value of 3 or 4 from preferences first moves on to
	 * 4 or 5.
	 */
	static int GP_format;
	String st; 
	/**
	 * True between onResume and onPause.
	 */
	static boolean visual; 

	TextView tvth, tvGt, tvVet, tvU, tv_Vy, tv_dH, tv_dD, tv_Hr_min, tv_Hr_max, tv_dHpr, tv_D4, tvH, tv_Kren;
	TextView tv_Name, tv_Prolet, tv_UNG, tvV; 
	EditText etName, etV, etH, etKr, etth, etGt, etVet, etU, et_Vy, et_dH, et_dD;
	EditText etLat, etLon, et_UNG;
	EditText et_Hr_min, et_Hr_max, et_dHpr, et_D4, et_t_zad;
	Switch sw_Edit, swVis, sw_ILS; 
	Button bt_Conv, bt_Abs, bt_Add_Label, bt_Del_Label, bt_Edit_Label;
	
	Spinner sp_gk_sys, sp_Turn; 
	Spinner sp_Label;
	/**
	 * Static so the static put_Data_to_Label can refill it; it stays null until the first
	 * onCreateDialog.
	 */
	static ArrayAdapter<String> aa_Label;
	
 	@Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
 		// Inflates against a throwaway LinearLayout with attachToRoot false, so the layout params
 		// are resolved without attaching the view anywhere.
 		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_change_ppm, new LinearLayout(getActivity()), false);

 		// The preference holds a 0-based string, hence the +1: "0" gives format 1, and an empty
 		// string falls back to 1.
 		st = IxsaVio.Options.getString("lpGP", "0");
 		if (!st.isEmpty()) GP_format = Integer.parseInt(st) + 1;
 		else GP_format = 1;
 		sw_Edit = (Switch) view.findViewById(R.id.sw_Edit);
 		// After recreation the indices and the edit switch come from the bundle. ppm and route are
 		// not in the bundle and rely on the static fields still holding them.
 		if (savedInstanceState != null && savedInstanceState.size() > 0) {
 			mode = savedInstanceState.getInt("mode", 0); 
 			num_ppm = savedInstanceState.getInt("num_ppm", -1);
 			num_rou = savedInstanceState.getInt("num_rou", -1);
 			sw_Edit.setChecked(savedInstanceState.getBoolean("sw_Edit", false));
 		}

 		etName = (EditText) view.findViewById(R.id.etGPS_PPM_Name); 
 		etLat = (EditText) view.findViewById(R.id.etGPS_PPM_Lat);
 		etLon = (EditText) view.findViewById(R.id.etGPS_PPM_Lon);
 		etV = (EditText) view.findViewById(R.id.etGPS_PPM_V); 
		et_Vy = (EditText) view.findViewById(R.id.et_Vy); 
		et_dH = (EditText) view.findViewById(R.id.et_dH); 
		et_dD  = (EditText) view.findViewById(R.id.et_dD); 
 		etH = (EditText) view.findViewById(R.id.etGPS_PPM_H); 
 		etKr = (EditText) view.findViewById(R.id.etGPS_PPM_Kr);
		etth = (EditText) view.findViewById(R.id.etGPS_PPM_t); 
		etGt = (EditText) view.findViewById(R.id.etGPS_PPM_Gt); 
		etVet = (EditText) view.findViewById(R.id.etGPS_PPM_Vet);
		etU = (EditText) view.findViewById(R.id.etGPS_PPM_U); 
		et_Hr_min = (EditText) view.findViewById(R.id.et_Hr_min);
		et_Hr_max = (EditText) view.findViewById(R.id.et_Hr_max);
		et_dHpr = (EditText) view.findViewById(R.id.et_dHpr);
		et_D4 = (EditText) view.findViewById(R.id.et_D4);
		et_UNG = (EditText) view.findViewById(R.id.et_UNG);
		et_t_zad = (EditText) view.findViewById(R.id.et_t_zad);
		et_t_zad.setInputType(InputType.TYPE_CLASS_DATETIME); 
		swVis = (Switch) view.findViewById(R.id.sw_Vis);
		sw_ILS = (Switch) view.findViewById(R.id.sw_ILS); 
		tvV = (TextView) view.findViewById(R.id.tv_GPS_PPM_V);
		// ILS points get a plain speed caption; other routes use the calculated-speed caption
		// format.
		if (num_rou == -2) tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(getActivity())));
 		else tvV.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
 		tv_Vy = (TextView) view.findViewById(R.id.tv_Vy); 
 		tv_Vy.setText(String.format(getString(R.string.ppm_VNAV_Vy), F.getVy(getActivity()))); 
		tv_dH = (TextView) view.findViewById(R.id.tv_dH); 
		tv_dH.setText(String.format(getString(R.string.ppm_VNAV_dH), F.getH(getActivity())));
		tv_dD = (TextView) view.findViewById(R.id.tv_dD); 
		tv_dD.setText(String.format(getString(R.string.ppm_VNAV_dD), F.getS(getActivity())));
		tvH = (TextView) view.findViewById(R.id.tv_GPS_PPM_H);
		tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(getActivity())));
		tvth = (TextView) view.findViewById(R.id.tv_GPS_PPM_t);
		tvth.setText(getString(R.string.st_tv_T).concat(", ").concat(F.getT()).concat("°"));
		tvGt = (TextView) view.findViewById(R.id.tv_GPS_PPM_Gt);
		tvGt.setText(getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt(getActivity())));
		tvVet = (TextView) view.findViewById(R.id.tv_GPS_PPM_Vet);
		tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(getActivity())));
		tvU = (TextView) view.findViewById(R.id.tv_GPS_PPM_U);
		tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(getActivity())));
		tv_Hr_min = (TextView) view.findViewById(R.id.tv_Hr_min); 
		tv_Hr_min.setText(getString(R.string.ppm_Hr_min).concat(", ").concat(F.getH(getActivity())));
		tv_Hr_max = (TextView) view.findViewById(R.id.tv_Hr_max); 
		tv_Hr_max.setText(getString(R.string.ppm_Hr_max).concat(", ").concat(F.getH(getActivity())));
		tv_dHpr = (TextView) view.findViewById(R.id.tv_dHpr); 
		tv_dHpr.setText(getString(R.string.ppm_dH_pr).concat(", ").concat(F.getH(getActivity())));
		tv_D4 = (TextView) view.findViewById(R.id.tv_D4);
		tv_D4.setText(getString(R.string.st_tv_KR_D4).concat(", ").concat(F.getS(getActivity()))); 
		tv_Kren = (TextView) view.findViewById(R.id.tv_Kren);
		tv_Prolet = (TextView) view.findViewById(R.id.tv_Prolet); 
		tv_Name = (TextView) view.findViewById(R.id.tv_Name); 
		tv_UNG = (TextView) view.findViewById(R.id.tv_UNG);

		// Stored values are in fixed units (km/h, m/s, m, kg/h) and are converted to the units the
		// F getters report for display.
		etName.setText(ppm.Name);
		if (ppm.GP != null) {
			// Coordinates are filled only into empty fields and only when the point already has a
			// position.
			if (etLat.getText().length() < 1) etLat.setText(F.DegToStr(ppm.GP.getLatitude(), GP_format, false));
			if (etLon.getText().length() < 1) etLon.setText(F.DegToStr(ppm.GP.getLongitude(), GP_format, false));
		}
		etV.setText(String.valueOf(Math.round(F.toV(ppm.V, "km/h", F.getV(getActivity())))));
		et_Vy.setText(String.valueOf(F.toVy(ppm.Vy, "m/s", F.getVy(getActivity()))));
		et_dH.setText(String.valueOf(F.toH(ppm.dH, "m", F.getH(getActivity()))));
		et_dD.setText(String.valueOf(F.toS(ppm.dD, "m", F.getS(getActivity()))));
		etH.setText(String.valueOf(Math.round(F.toH(ppm.H, "m", F.getH(getActivity())))));
		etKr.setText(String.valueOf(Math.round(ppm.Kren)));
		// The OK handler stores 30 when the time field is empty, and 30 is not below 24, so such a
		// point shows a blank time field here.
		if (Math.abs(ppm.t_zad) < 24d) et_t_zad.setText(F.TimeToStr(ppm.t_zad, 3));
		etth.setText(ppm.th);
		etGt.setText(String.valueOf(Math.round(F.toGt(ppm.Gt, "kg/h", F.getGt(getActivity())))));
		etVet.setText(String.valueOf(F.toVeter(ppm.Vet, "nav", F.getVeter(getActivity()))));
		etU.setText(String.valueOf(Math.round(F.toU(ppm.U, "m/s", F.getU(getActivity())))));
		et_Hr_min.setText(String.valueOf(Math.round(F.toH(ppm.Hr_min, "m", F.getH(getActivity())))));
		et_Hr_max.setText(String.valueOf(Math.round(F.toH(ppm.Hr_max, "m", F.getH(getActivity())))));
		et_dHpr.setText(String.valueOf(Math.round(F.toH(ppm.dHpr, "m", F.getH(getActivity())))));
		swVis.setChecked(ppm.vis_Name);
		
		bt_Abs = (Button) view.findViewById(R.id.bt_Abs); 
		set_Tzad();  
		bt_Abs.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Toggles between absolute and relative set time. In parade mode the entered time
				// is also shifted by gps_Map.time_4_parad and wrapped. For example, 23.0 relative
				// with an offset of 2 gives 25.0, which is at least 24, so it becomes 1.0. An
				// empty field counts as 0.
				ppm.t_zad_abs = !ppm.t_zad_abs; 
				if (gps_Map.bo_parad) {
					double tt_zad, tt_zad1;
					if (et_t_zad.getText().length() < 1) tt_zad = 0d;
					else tt_zad = F.parseTime(et_t_zad.getText().toString());
					if (ppm.t_zad_abs) {
						tt_zad1 = (tt_zad + gps_Map.time_4_parad);
						if (tt_zad1 < 0d) tt_zad1 = tt_zad1 + 24d;
					} else {
						tt_zad1 = (tt_zad - gps_Map.time_4_parad);
						if (tt_zad1 <= -24d) tt_zad1 = tt_zad1 + 24d;
					}
					if (tt_zad1 >= 24d) tt_zad1 = tt_zad1 - 24d;
					et_t_zad.setText(F.TimeToStr(tt_zad1, 3));
				}
				// Refreshes the button caption to match the new absolute/relative state.
				set_Tzad(); 
			} 
		});

 		bt_Conv = (Button) view.findViewById(R.id.bt_Convert_GP); 
 		bt_Conv.setText(String.format(getString(R.string.DB_convert_GP), 
 		getResources().getStringArray(R.array.GP_opt)[GP_format - 1])); 
		bt_Conv.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Steps 3 and 6 are remapped, so formats 3 and 4 are skipped in the cycle.
				GP_format++; 
				if (GP_format == 3) GP_format = 5;
				if (GP_format == 6) GP_format = 1;
				((Button) v).setText(String.format(getString(R.string.DB_convert_GP), 
				getResources().getStringArray(R.array.GP_opt)[GP_format - 1])); 
				// Empty coordinates are set to "0" so parseDeg has text to parse. Both values are
				// then re-rendered in the newly chosen format.
				if (etLat.getText().length() < 1) etLat.setText("0");
				if (etLon.getText().length() < 1) etLon.setText("0");
				etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false)); 
				etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
			} 
		});

		sp_gk_sys =  (Spinner) view.findViewById(R.id.sp_GK_Sys); 
		// The position chosen here picks the datum conversion in the OK handler. Positions 1–4
		// call the matching GK method; any other position keeps the typed degrees as they are.
		sp_gk_sys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.GK_Sys)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				return v;
			}
		});

 		sp_Turn =  (Spinner) view.findViewById(R.id.sp_Turn); 
 		sp_Turn.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Turn)) {
 			@Override
 			public View getView(int position, View convertView, ViewGroup parent) {
 				View v = super.getView(position, convertView, parent);
 				((TextView) v).setTextSize(20);
 				return v;
 			}

 			@Override
 			public View getDropDownView(int position, View convertView, ViewGroup parent) {
 				View v = super.getView(position, convertView, parent);
 				((TextView) v).setTextSize(20);
 				return v;
 			}
 		});
 		// Turn is stored as the spinner position index.
 		sp_Turn.setSelection(ppm.Turn);  

 		aa_Label = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
 			@Override
 			public View getView(int position, View convertView, ViewGroup parent) {
 				View v = super.getView(position, convertView, parent);
 				((TextView) v).setTextSize(20);
 				return v;
 			}
 			@Override
 			public View getDropDownView(int position, View convertView, ViewGroup parent) {
 				View v = super.getView(position, convertView, parent);
 				((TextView) v).setTextSize(20);
 				return v;
 			}
 		};
 		// Filled before the adapter is attached, so the spinner shows the point's labels from the
 		// start.
 		put_Data_to_Label(getActivity());
 		sp_Label = (Spinner) view.findViewById(R.id.sp_Label); 
 		sp_Label.setAdapter(aa_Label);
 		bt_Add_Label = (Button) view.findViewById(R.id.bt_Add_Label); 
 		bt_Add_Label.setOnClickListener(this);
 		bt_Edit_Label = (Button) view.findViewById(R.id.bt_Edit_Label); 
 		bt_Edit_Label.setOnClickListener(this);
 		bt_Del_Label = (Button) view.findViewById(R.id.bt_Del_Label); 
 		bt_Del_Label.setOnClickListener(this);

 		// ILS route. The navigation fields are hidden. D4 and the angle field show the last
 		// point's Vet (a distance in metres) and Vy (an angle in degrees).
 		if (num_rou == -2) {
			etth.setVisibility(View.GONE);
			etGt.setVisibility(View.GONE);
			etVet.setVisibility(View.GONE);
			etU.setVisibility(View.GONE);
			et_Hr_min.setVisibility(View.GONE);
			et_Hr_max.setVisibility(View.GONE);
			et_dHpr.setVisibility(View.GONE);
			et_D4.setText(String.valueOf(
					F.toS(route.ppms.get(route.ppms.size() - 1).Vet, "m", F.getS(getActivity()))));
			et_UNG.setText(String.valueOf(route.ppms.get(route.ppms.size() - 1).Vy));
			tv_dHpr.setVisibility(View.GONE);
			tv_Hr_max.setVisibility(View.GONE);
			tv_Hr_min.setVisibility(View.GONE);
			tvGt.setVisibility(View.GONE);
			tvth.setVisibility(View.GONE);
			tvU.setVisibility(View.GONE);
			tvVet.setVisibility(View.GONE);
			sw_ILS.setChecked(route.ppms.get(route.ppms.size() - 1).target); 
			// Counted from the end of the route. With 5 points, num_ppm 3 and 4 hide the turn
			// controls, and num_ppm 4 also hides name, bank, speed and the descent fields.
			if (num_ppm > route.ppms.size() - 3) {
	 			tv_Prolet.setVisibility(View.GONE);
				sp_Turn.setVisibility(View.GONE);
			}
			if (num_ppm > route.ppms.size() - 2) {
				tv_Name.setVisibility(View.GONE);
				etName.setVisibility(View.GONE);
				tv_Kren.setVisibility(View.GONE);
				etKr.setVisibility(View.GONE);
				tv_Vy.setVisibility(View.GONE);
				tv_dH.setVisibility(View.GONE);
				tv_dD.setVisibility(View.GONE);
				et_Vy.setVisibility(View.GONE);
				et_dH.setVisibility(View.GONE);
				et_dD.setVisibility(View.GONE);
				etV.setVisibility(View.GONE);
				tvV.setVisibility(View.GONE);
			}
		} else {
			et_D4.setVisibility(View.GONE);
			tv_D4.setVisibility(View.GONE);
			et_UNG.setVisibility(View.GONE);
			tv_UNG.setVisibility(View.GONE);
			sw_ILS.setVisibility(View.GONE);
		}
		
		sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				set_Enabled_LatLon();
			} 
		});
		// A point with no coordinates yet turns on editing at once, so both fields can be typed.
		// The explicit call after this covers the case where the switch state did not change.
		if (etLat.getText().length() < 1 && etLon.getText().length() < 1) sw_Edit.setChecked(true);
		set_Enabled_LatLon();
		
	    return new AlertDialog.Builder(getActivity())
	            .setTitle(getString(R.string.GPS_PPM_Type) + " " + ppm.Name)
	            .setView(view)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// An AlertDialog button closes the dialog anyway, so in this case the
	                	// point is not saved and the user only sees the toast.
	                	if (etLat.getText().length() < 1 || etLon.getText().length() < 1) {
                    		myToast.make_Red(getActivity(), R.string.st_Error_Coords, Toast.LENGTH_LONG).show();
                    		return; 
	                	}
                		ppm.Name = etName.getText().toString();
                		// With the switch off, ppm.GP keeps the position copied in init, and the
                		// text fields are not reparsed.
                		if (sw_Edit.isChecked()) {
		  		    		switch(sp_gk_sys.getSelectedItemPosition()) {
		  		    		default:
		  				    	ppm.GP = new GeoPoint(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
		  		    			break;
		  		    		case 1:
		  				    	ppm.GP = GK.SK42_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString())); 
		  		    			break;
		  		    		case 2:
		  				    	ppm.GP = GK.SK95_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
		  		    			break;
		  		    		case 3:
		  				    	ppm.GP = GK.PZ90_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
		  		    			break;
		  		    		case 4:
		  				    	ppm.GP = GK.PK_to_WGS84(F.parseDeg(etLat.getText().toString()), F.parseDeg(etLon.getText().toString()));
		  		    			break;
		  		    		}
		  		    	} 
                		// Each field below converts from display units back to stored units, and
                		// an empty field stores 0.
                		if (etV.getText().length() > 0) ppm.V = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(getActivity()), "km/h");
						else ppm.V = 0d;
						if (etH.getText().length() > 0) ppm.H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
						else ppm.H = 0;
						// For the final ILS point the height is also written straight into the
						// route's own object, because mode 1 does not replace that object below.
						if (num_rou == -2 && num_ppm == route.ppms.size() - 1 && etH.getText().length() > 0) {
							route.ppms.get(num_ppm).H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
						}
						if (et_Vy.getText().length() > 0) ppm.Vy = F.toVy(Double.parseDouble(et_Vy.getText().toString()), F.getVy(getActivity()), "m/s");
						else ppm.Vy = 0d;
						if (et_dH.getText().length() > 0) ppm.dH = F.toH(Double.parseDouble(et_dH.getText().toString()), F.getH(getActivity()), "m");
						else ppm.dH = 0d;
						if (et_dD.getText().length() > 0) ppm.dD = F.toS(Double.parseDouble(et_dD.getText().toString()), F.getS(getActivity()), "m");
						else ppm.dD = 0d;
						if (etKr.getText().length() > 0) ppm.Kren = Double.parseDouble(etKr.getText().toString());
						else ppm.Kren = 0d;
						// An empty time stores 30, which lies outside the 0–24 hour range and is
						// shown as blank on the next edit.
						if (et_t_zad.length() > 0) ppm.t_zad = F.parseTime(et_t_zad.getText().toString()); 
						else ppm.t_zad = 30d;
						// The second-to-last ILS point always gets a non-negative bank. Every bank
						// is then clamped to ±89: for example, -95 becomes -89.
						if (num_rou == -2 && num_ppm == gps_Map.ils_Route.ppms.size() - 2) ppm.Kren = Math.abs(ppm.Kren);
						if (ppm.Kren > 89d) ppm.Kren = 89d;
						if (ppm.Kren < -89d) ppm.Kren = -89d;							
						ppm.Turn = sp_Turn.getSelectedItemPosition();
						ppm.th = etth.getText().toString();
						st = F.getGt(getActivity()); 
						// Per-distance fuel units (Cyrillic or Latin "km" in the unit name)
						// convert to kg/km; all other units convert to kg/h.
						if (st.contains("км") || st.contains("km")) {
							if (etGt.getText().length() > 0) ppm.Gt = F.toGt(Double.parseDouble(etGt.getText().toString()), st, "kg/km");
							else ppm.Gt = 0d;
						} else {
							if (etGt.getText().length() > 0) ppm.Gt = F.toGt(Double.parseDouble(etGt.getText().toString()), st, "kg/h");
							else ppm.Gt = 0d;
						}
						// The int cast truncates the converted wind value.
						if (etVet.getText().length() > 0) ppm.Vet = (int) F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(getActivity()), "nav");
						else ppm.Vet = 0;
						if (etU.getText().length() > 0) ppm.U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(getActivity()), "m/s");
						else ppm.U = 0d;
						// Empty or unparsable text falls into the catch and stores 0. The int cast
						// truncates: 152.7 m becomes 152.
						try {ppm.Hr_min = (int) F.toH(Double.parseDouble(et_Hr_min.getText().toString()), F.getH(getActivity()), "m");
						} catch (Exception e) {ppm.Hr_min = 0;}
						try {ppm.Hr_max = (int) F.toH(Double.parseDouble(et_Hr_max.getText().toString()), F.getH(getActivity()), "m");
						} catch (Exception e) {ppm.Hr_max = 0;}
						try {ppm.dHpr = (int) F.toH(Double.parseDouble(et_dHpr.getText().toString()), F.getH(getActivity()), "m");
						} catch (Exception e) {ppm.dHpr = 0;}
						ppm.vis_Name = swVis.isChecked();
						// When D4 is given, the auxiliary point dop_GP of the second-to-last point
						// is cleared. If that point is the one being edited, it is cleared on the
						// working copy, which later replaces it. D4 is stored in metres, rounded,
						// in the last point's Vet.
						if (num_rou == -2 && et_D4.getText().length() > 0) {
							if (num_ppm != route.ppms.size() - 2) route.ppms.get(route.ppms.size() - 2).dop_GP = null;
							else ppm.dop_GP = null;
							route.ppms.get(route.ppms.size() -1).Vet = Math.round((float) F.toS(Double.parseDouble(et_D4.getText().toString()), F.getS(getActivity()), "m"));
						}
						// The last ILS point keeps the angle in Vy and derives U = H −
						// tan(angle)·3000. For example, H 500 m and 3° give 500 − 0.0524·3000 ≈
						// 342.8.
						if (num_rou == -2 && et_UNG.getText().length() > 0) {
							route.ppms.get(route.ppms.size() -1).Vy = Double.parseDouble(et_UNG.getText().toString());
							route.ppms.get(route.ppms.size() -1).U = route.ppms.get(route.ppms.size() -1).H - 
									Math.tan(Math.toRadians(route.ppms.get(route.ppms.size() - 1).Vy)) * 3000d;
						}
						// Recomputes U after the final point's height changes, using the angle
						// that may have just been updated above.
						if (num_rou == -2 && num_ppm == route.ppms.size() - 1 && etH.getText().length() > 0) {
							route.ppms.get(num_ppm).H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(getActivity()), "m");
							route.ppms.get(num_ppm).U = route.ppms.get(num_ppm).H - Math.tan(Math.toRadians(route.ppms.get(num_ppm).Vy)) * 3000d;
						}
                		// Visible only on ILS routes. The last point's target flag and the global
                		// gps_Map.bo_ILS both follow the switch.
                		if (sw_ILS.getVisibility() == View.VISIBLE) {
                			route.ppms.get(route.ppms.size() - 1).target = sw_ILS.isChecked();
                			gps_Map.bo_ILS = sw_ILS.isChecked(); 
                		}
		                // Mode 1 on the final ILS point skips set(), because its height, U, Vy,
		                // Vet and target were written into the existing object above.
		                switch (mode) {
		                case 0:
	                		route.ppms.add(ppm); 
		                	break; 
		                case 1: 
		                	if (num_rou > -2 || num_ppm < route.ppms.size() - 1) route.ppms.set(num_ppm, ppm); 
		                	break; 
		                case 2: 
		                	// Inserts before the point at num_ppm, shifting it and all later
		                	// points one place toward the end.
		                	route.ppms.add(num_ppm, ppm); 
		                	break; 
		                }

                		// From the route editor, the route is recalculated and the list refilled.
                		// Otherwise the host is taken to be gps_Map: set_LZP is given the extra
                		// true argument for ILS, the nearby-objects handler is notified if it
                		// exists, and the map is redrawn.
                		if (getActivity().getClass().equals(gps_Route.class)) {
	                		((gps_Route) getActivity()).route.set_LZP(getActivity()); 
	                		((gps_Route) getActivity()).put_PPM_to_Data();  
                		} else { 
		                	if (num_rou == -2) route.set_LZP(getActivity(), true);
	                		else route.set_LZP(getActivity());
		        			if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
			                ((gps_Map) getActivity()).mapView.invalidate();
                		} 
	                }
	            })
	            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int whichButton) { 
						// setCancelable(false) blocks back and outside taps, so this button is the
						// only way to close without saving.
						dialog.cancel();
	                }
	            })
	      		.setCancelable(false)
	            .create();
	}
 	/**
 	 * Marks the dialog as on screen for the static flag.
 	 */
 	public void onResume() {
 		super.onResume();
 		visual = true; 
 	}
 	public void onPause() {
 		super.onPause();
 		visual = false; 
 	}
 	@Override
 	public void onSaveInstanceState(Bundle savedInstanceState) {
 		super.onSaveInstanceState(savedInstanceState); 
 		savedInstanceState.putInt("mode", mode);
 		savedInstanceState.putInt("num_ppm", num_ppm);
 		savedInstanceState.putInt("num_rou", num_rou);
 		savedInstanceState.putBoolean("sw_Edit", sw_Edit.isChecked());
 	}
 	@Override
 	public void onClick(View v) { 
 		switch (v.getId()) {
 		case R.id.bt_Add_Label: 
 			frag_Dialog_Add_Label.init(-1, false);
 			DialogFragment df = new frag_Dialog_Add_Label(); 
 			df.show(getFragmentManager(), "frag_Dialog_Add_Label");
 			break;
 		case R.id.bt_Edit_Label: 
 			frag_Dialog_Add_Label.init(sp_Label.getSelectedItemPosition(), false); 
 			df = new frag_Dialog_Add_Label(); 
 			df.show(getFragmentManager(), "frag_Dialog_Add_Label");
 			break;
 		case R.id.bt_Del_Label: 
 			// A position below 0 means nothing is selected, for example when the list is empty.
 			if (sp_Label.getSelectedItemPosition() < 0) {
 				myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
 				break;
 			}
 	 		ppm.labels.remove(sp_Label.getSelectedItemPosition()); 
 	 		put_Data_to_Label(getActivity()); 
 			break;
 		}
 	}
 	/**
 	 * Captions the button from the current absolute/relative flag and moves focus to the time
 	 * field.
 	 */
 	private void set_Tzad() {
 		if (ppm.t_zad_abs) bt_Abs.setText(getString(R.string.ABS_type_Tzad_PPM));
 		else bt_Abs.setText(getString(R.string.OTN_type_Tzad_PPM));
 		et_t_zad.requestFocus();
 	}
 	private void set_Enabled_LatLon() { 
 		if (sw_Edit.isChecked()) {
 			etLat.setEnabled(true); 
 			etLon.setEnabled(true); 
 		} else {
 			etLat.setEnabled(false); 
 			etLon.setEnabled(false); 
 		} 
 	} 
 
 	/**
 	 * Must run before the dialog is shown. In mode 1, num_ppm must be a valid index, and the
 	 * chosen point is copied field by field into a fresh PPM. The labels list and the GeoPoints
 	 * are copied into new objects, so dialog edits do not reach the route before OK.
 	 */
 	public static void init(int mode, int num_ppm, int num_rou) {
 		frag_Dialog_Add_PPM.mode = mode;
 		frag_Dialog_Add_PPM.num_ppm = num_ppm;
 		frag_Dialog_Add_PPM.num_rou = num_rou;
 		if (num_rou == -2) route = gps_Map.ils_Route;
 		else if (num_rou == -1) route = gps_Map.dp_Route;
 		else route = gps_Map.routes.get(frag_Dialog_Add_PPM.num_rou);
 		
 		frag_Dialog_Add_PPM.ppm = new PPM();
 		if (frag_Dialog_Add_PPM.mode == 1) { 
 			if (route.ppms.get(num_ppm).labels != null)
 				frag_Dialog_Add_PPM.ppm.labels = new ArrayList<>(route.ppms.get(num_ppm).labels);
	 		frag_Dialog_Add_PPM.ppm.GP = new GeoPoint(route.ppms.get(num_ppm).GP);
	 		if (route.ppms.get(num_ppm).dop_GP != null) frag_Dialog_Add_PPM.ppm.dop_GP = new GeoPoint(route.ppms.get(num_ppm).dop_GP);
	 		frag_Dialog_Add_PPM.ppm.Name = route.ppms.get(num_ppm).Name;
	 		frag_Dialog_Add_PPM.ppm.Gt = route.ppms.get(num_ppm).Gt;
	 		frag_Dialog_Add_PPM.ppm.H = route.ppms.get(num_ppm).H;
	 		frag_Dialog_Add_PPM.ppm.Kren = route.ppms.get(num_ppm).Kren;
	 		frag_Dialog_Add_PPM.ppm.t_zad = route.ppms.get(num_ppm).t_zad;
	 		frag_Dialog_Add_PPM.ppm.t_zad_abs = route.ppms.get(num_ppm).t_zad_abs; 
	 		frag_Dialog_Add_PPM.ppm.th = route.ppms.get(num_ppm).th;
	 		frag_Dialog_Add_PPM.ppm.Turn = route.ppms.get(num_ppm).Turn;
	 		frag_Dialog_Add_PPM.ppm.target = route.ppms.get(num_ppm).target; 
	 		frag_Dialog_Add_PPM.ppm.U = route.ppms.get(num_ppm).U;
	 		frag_Dialog_Add_PPM.ppm.V = route.ppms.get(num_ppm).V; 
			frag_Dialog_Add_PPM.ppm.Vy = route.ppms.get(num_ppm).Vy;
			frag_Dialog_Add_PPM.ppm.dH = route.ppms.get(num_ppm).dH;
			frag_Dialog_Add_PPM.ppm.dD = route.ppms.get(num_ppm).dD;
	 		frag_Dialog_Add_PPM.ppm.Vet = route.ppms.get(num_ppm).Vet;
	 		frag_Dialog_Add_PPM.ppm.Hr_min = route.ppms.get(num_ppm).Hr_min;
	 		frag_Dialog_Add_PPM.ppm.Hr_max = route.ppms.get(num_ppm).Hr_max;
	 		frag_Dialog_Add_PPM.ppm.dHpr = route.ppms.get(num_ppm).dHpr; 
	 		frag_Dialog_Add_PPM.ppm.vis_Name = route.ppms.get(num_ppm).vis_Name;
 		}
 		else {
 			// ppm already refers to the new PPM created above, so this sets the same object as the
 			// following lines.
 			ppm.V = IxsaVio.Options.getFloat("PPM_default_V", 0F); 
 			frag_Dialog_Add_PPM.ppm.H = IxsaVio.Options.getFloat("PPM_default_H", 0F);
 			frag_Dialog_Add_PPM.ppm.Gt = IxsaVio.Options.getFloat("PPM_default_Gt", 0F); 
 			frag_Dialog_Add_PPM.ppm.Kren = IxsaVio.Options.getFloat("PPM_default_Kren", 0F); 
 			frag_Dialog_Add_PPM.ppm.Turn = IxsaVio.Options.getInt("PPM_default_Turn", 0); 
 			frag_Dialog_Add_PPM.ppm.vis_Name = IxsaVio.Options.getBoolean("PPM_default_Vis_Name", false);
 	  		// In add/insert mode a valid num_ppm starts the new point at that existing point's
 	  		// position; with -1 the PPM's own initial position is kept.
 	  		if (num_ppm >= 0) frag_Dialog_Add_PPM.ppm.GP = new GeoPoint(route.ppms.get(num_ppm).GP);
 		}
 	}
 	
 	/**
 	 * Does nothing until onCreateDialog has created the adapter. Each label is listed as "n.
 	 * name", where name comes from R.array.PPM_Label indexed by the label's Type. Labels of types
 	 * 2 and 0 give "1. " plus entry 2 and "2. " plus entry 0.
 	 */
 	static void put_Data_to_Label(Context c) { 
 		if (aa_Label == null) return; 
 		aa_Label.clear();  
 		if (frag_Dialog_Add_PPM.ppm.labels != null) 
 	  		for (int i = 0; i < frag_Dialog_Add_PPM.ppm.labels.size(); i++) {    
 	  			aa_Label.add((i+1) + ". " + c.getResources().getStringArray(R.array.PPM_Label)[frag_Dialog_Add_PPM.ppm.labels.get(i).Type]);
 	  		}
 		aa_Label.notifyDataSetChanged();
 	} 
}
