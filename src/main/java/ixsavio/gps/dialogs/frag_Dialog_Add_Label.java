/*
 * Dialog for adding, editing or deleting one label attached to route point
 * frag_Dialog_Add_PPM.ppm, at index num_ppm of frag_Dialog_Add_PPM.route. The caller sets the
 * static pos and bt_del through init before showing it. onCreateDialog then fills the fields from
 * that shared state and wires the buttons. Save builds a LABEL and works out which route point it
 * belongs to. In distance mode (rb_0) it walks leg lengths S; in coordinate mode (rb_1) it
 * projects the point onto a leg. It then stores the label there and refreshes the map. The Check
 * button runs the same placement test but only writes the outcome to tv_Info, and the static
 * handler lets another dialog push found coordinates into the open fields.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import ixsavio.gps.LABEL;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Add_Label extends DialogFragment implements View.OnClickListener{

	
	/**
	 * Index into frag_Dialog_Add_PPM.ppm.labels of the label being edited; a negative value means
	 * a new label. It is static, so it keeps whatever the last init call set.
	 */
	static int pos;
	/**
	 * When true, onCreateDialog adds a Delete neutral button that removes the label at pos.
	 */
	static boolean bt_del;
	Button bt_Find, bt_Clear, bt_Check;
	ImageButton bt_Calc;
	Switch sw_D_Time;
	RadioButton rb_0, rb_1, rb_Pered, rb_Posle;
	EditText et_D, et_Text_1, et_Text_2, et_Lat, et_Lon;
	EditText et_Htek, et_Hzad, et_W, et_Vy;
	TextView  tv_D, tv_Htek, tv_Hzad, tv_W, tv_Vy, tv_Info;
	Spinner sp_Type;
	LinearLayout ll_ZD, ll_TR;
	/**
	 * Static so code outside this class can post a Message to it. Each onCreateDialog replaces it,
	 * so only the most recently created dialog's fields receive the data.
	 */
	public static Handler handler;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		
	  View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_label, new LinearLayout(getActivity()), false);
	   
	   //Основные поля
	   ll_ZD = (LinearLayout) v.findViewById(R.id.ll_ZD);
	   ll_TR = (LinearLayout) v.findViewById(R.id.ll_TR);
	   
	   sp_Type = (Spinner) v.findViewById(R.id.sp_Type);
	   // Spinner items come from R.array.PPM_Label, and the selected position is stored as
	   // LABEL.Type. getDropDownView builds its rows with super.getView, so drop-down rows use the
	   // same item layout, only with larger text.
	   ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Label)) {
		    public View getView(int position, View convertView, ViewGroup parent) {
		      View v = super.getView(position, convertView, parent);
		      ((TextView) v).setTextSize(18);
		      ((TextView) v).setTextColor(0xFFFFA0A0);
		      return v;
		    }
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		      View v = super.getView(position, convertView, parent);
		      ((TextView) v).setTextSize(22);
		      ((TextView) v).setTextColor(0xFFFFA0A0);
		      return v;
		    }
		  };    
	   sp_Type.setAdapter(adapter);

	   rb_0 = (RadioButton) v.findViewById(R.id.rb_0);
	   rb_0.setOnClickListener(this);
       rb_1 = (RadioButton) v.findViewById(R.id.rb_1); 
       rb_1.setOnClickListener(this);
       
       tv_Info = (TextView) v.findViewById(R.id.tv_Info);
       
	   tv_D = (TextView) v.findViewById(R.id.tv_D);
	   // F.getS gives the user's distance unit, which is appended to the caption so the typed
	   // distance is read in that unit.
	   tv_D.setText(getString(R.string.GPS_Label_Dist).concat(", ").concat(F.getS(getActivity())));
	   et_D = (EditText) v.findViewById(R.id.et_D);
	   
	   et_Text_1 = (EditText) v.findViewById(R.id.et_Text_1);
	   et_Text_2 = (EditText) v.findViewById(R.id.et_Text_2);
	   
	   et_Lat = (EditText) v.findViewById(R.id.et_Lat);
	   et_Lon = (EditText) v.findViewById(R.id.et_Lon);
	   
	   rb_Posle = (RadioButton) v.findViewById(R.id.rb_Posle);
	   rb_Pered = (RadioButton) v.findViewById(R.id.rb_Pered);
	   
	   sw_D_Time = (Switch) v.findViewById(R.id.sw_D_Time);
	   	
	   //Инициализация переменных
	   if (pos >=0){
		   // A non-null tr_GP marks a label placed by coordinates. Otherwise its D is kept in
		   // metres and converted into the display unit for et_D.
		   if (frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP!=null){
			   // Digits passed to DegToStr are 1 plus the integer option "lpGP"; for example, an
			   // option of "2" gives 3, and an empty option leaves 1.
			   int str_digits = 1;
			   String s = IxsaVio.Options.getString("lpGP", "0");
			   if (s!=null && !s.isEmpty()){
				   str_digits += Integer.parseInt(s);
			   }					
			   et_Lat.setText(F.DegToStr(frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP.getLatitude(), str_digits, false));
			   et_Lon.setText(F.DegToStr(frag_Dialog_Add_PPM.ppm.labels.get(pos).tr_GP.getLongitude(), str_digits, false));
			   
			   rb_1.setChecked(true);
		   }else{			   
			   et_D.setText(String.valueOf(F.toS(frag_Dialog_Add_PPM.ppm.labels.get(pos).D, "m" , F.getS(getActivity()))));
			   rb_0.setChecked(true);
		   }
		   
		   et_Text_1.setText(frag_Dialog_Add_PPM.ppm.labels.get(pos).Text_1);
		   et_Text_2.setText(frag_Dialog_Add_PPM.ppm.labels.get(pos).Text_2);

		   if (!frag_Dialog_Add_PPM.ppm.labels.get(pos).posle_PPM){
			   rb_Pered.setChecked(true);
		   }
		   
		   sw_D_Time.setChecked(frag_Dialog_Add_PPM.ppm.labels.get(pos).show_D_Time);
		   
		   sp_Type.setSelection(frag_Dialog_Add_PPM.ppm.labels.get(pos).Type);
	   }else{
		   sp_Type.setSelection(0);		   		   
	   }
	   
	   // The first route point has nothing before it, so only "after" is allowed.
	   if (frag_Dialog_Add_PPM.num_ppm==0){
		   rb_Posle.setChecked(true);
		   rb_Pered.setEnabled(false);
	   }
	   // On the last point, or with a negative num_ppm, only "before" is allowed. On a one-point
	   // route both blocks run, leaving rb_Pered checked and both radios disabled.
	   if (frag_Dialog_Add_PPM.num_ppm==frag_Dialog_Add_PPM.route.ppms.size()-1 || frag_Dialog_Add_PPM.num_ppm<0){
		   rb_Pered.setChecked(true);
		   rb_Posle.setEnabled(false);
	   }

	   //Кнопки
	   bt_Find = (Button) v.findViewById(R.id.bt_Find);
	   bt_Find.setOnClickListener(this);

	   bt_Clear = (Button) v.findViewById(R.id.bt_Clear);
	   bt_Clear.setOnClickListener(this);
	    
	   bt_Calc = (ImageButton) v.findViewById(R.id.bt_Calc);	    
	   bt_Calc.setOnClickListener(this);
		    
	   bt_Check = (Button) v.findViewById(R.id.bt_Check);	    
	   bt_Check.setOnClickListener(this);
	   
	   //Handler
	   handler = new Handler(new Handler.Callback() {
		    @Override
		    public boolean handleMessage(Message msg) {
		    	
		    	// Drops messages that arrive after this dialog has gone, so views of a closed
		    	// dialog are not touched.
		    	if (getDialog()==null) return false; 
		    	
		    	// The bundle keys "Lat", "Lon" and "Name" fill the coordinate and first text
		    	// fields; missing keys give empty text.
		    	et_Lat.setText(msg.getData().getString("Lat",""));
		    	et_Lon.setText(msg.getData().getString("Lon",""));
		    	et_Text_1.setText(msg.getData().getString("Name",""));
		    	et_Text_2.setText(R.string.st_Traverse);

		    	return false;
		    }
	   }); 
		   
	   // Runs after the radios are set so the panel matching the chosen mode is shown first.
	   set_View();
	   
	   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
       .setTitle(frag_Dialog_Add_PPM.ppm.Name + ": " + getString(R.string.GPS_tl_Label) + " №" + (pos+1))
       .setView(v)       
       		.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   //Контроль
             if (et_D.getText().length()<1 && (et_Lat.getText().length()<1 || et_Lon.getText().length()<1)){
               	myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
               	return; 		    	   
             }
	        	 
			LABEL label = new LABEL(); 
			label.Type = sp_Type.getSelectedItemPosition();
			label.Text_1 = et_Text_1.getText().toString();
			label.Text_2 = et_Text_2.getText().toString();		    	   
			// When both coordinates are filled they win over any distance; tr_GP and D are never
			// both set here.
			if (et_Lat.getText().length()>0 && et_Lon.getText().length()>0){
				label.tr_GP = new GeoPoint(F.parseDeg(et_Lat.getText().toString()), F.parseDeg(et_Lon.getText().toString()));
			}else{
				// The typed distance is converted from the display unit back to metres and rounded
				// to a whole number.
				label.D = (int) Math.round(F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"));
			}

			if (rb_Pered.isChecked()){
				label.posle_PPM=false;
			}
			label.show_D_Time = sw_D_Time.isChecked();			
			
			//Определение принадлежности ТДТ-ППМ-ТУР
			int r_ppm  = -1;
			double D = -1;
			if (et_D.getText().length()>0){
				D = F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m");
			}

			// Walks back from num_ppm, subtracting the S of each earlier point, so S of point i is
			// the leg from i to i+1. Example: num_ppm=3, D=12000, S[2]=5000, S[1]=10000. D drops
			// to 7000, then to -3000, so r_ppm=2 and D+S = 7000 m before point 2.
			if (rb_0.isChecked() && rb_Pered.isChecked()){
				if (D>=0){
				    for (int i=frag_Dialog_Add_PPM.num_ppm-1; i>=0; i--) {					    	
				    	D-=frag_Dialog_Add_PPM.route.ppms.get(i).S;
					    if (D<=0){
					    	r_ppm=i+1;
					    	if (r_ppm!=frag_Dialog_Add_PPM.num_ppm){
				    			// Only a label moved to another point gets a recomputed D; one
				    			// staying on num_ppm keeps the value from the rounding above. The
				    			// (int) cast truncates D before S is added.
				    			label.D = (int) D + frag_Dialog_Add_PPM.route.ppms.get(i).S; 
				    		}
					    	break;
					    }
				    }
				}
			}
			// Walks forward from num_ppm itself. Example: num_ppm=1, D=3000, S[1]=5000 gives
			// D=-2000 at i=1, so the label stays on point 1 with its original D. A distance longer
			// than all remaining legs leaves r_ppm at -1.
			if (rb_0.isChecked() && rb_Posle.isChecked()){
				if (D>=0){
				    for (int i=frag_Dialog_Add_PPM.num_ppm; i<frag_Dialog_Add_PPM.route.ppms.size(); i++) {					    	
				    	D-=frag_Dialog_Add_PPM.route.ppms.get(i).S;
					    if (D<=0){
					    	if (i!=frag_Dialog_Add_PPM.num_ppm){
				    			label.D = (int) D + frag_Dialog_Add_PPM.route.ppms.get(i).S; 
				    		}
					    	r_ppm=i;
					    	break;
					    }
				    }
				}
			}
			// The leg runs from the current point (dop_GP if set, else GP) to the next point. os0
			// is the leg bearing minus the bearing to the label point, and negatives are brought
			// up by 360. The point is accepted when it lies ahead (cos > 0) and its along-leg
			// projection is shorter than the leg. Example: leg 10000 m, point 4000 m away at 30°
			// gives 3464 < 10000. This mode can only assign num_ppm, never another point.
			if (rb_1.isChecked() && rb_Posle.isChecked()
					&& (et_Lat.getText().length()>0 && et_Lon.getText().length()>0)){
				GeoPoint gp0,gp1,gp2;
				gp0  = new GeoPoint(F.parseDeg(et_Lat.getText().toString()), F.parseDeg(et_Lon.getText().toString()));
				gp1 = (frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP != null) ? frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP : frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP;
				gp2 = frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm+1).GP;
				double os = gp1.bearingTo(gp2);
				D  = gp1.distanceTo(gp2);
				double os0= os - gp1.bearingTo(gp0);
				while(os0<0) os0+=360;
				double dst = gp1.distanceTo(gp0);
				if ((os0<90 || os0>270) && dst*Math.cos(Math.toRadians(os0))<D){
					//ТУР
					r_ppm = frag_Dialog_Add_PPM.num_ppm;						
				}
			}
			// Same test on the leg from the previous point to the current one; an accepted point
			// is still assigned to num_ppm.
			if (rb_1.isChecked() && rb_Pered.isChecked()
					&& (et_Lat.getText().length()>0 && et_Lon.getText().length()>0)){
				GeoPoint gp0,gp1,gp2;
				gp0  = new GeoPoint(F.parseDeg(et_Lat.getText().toString()), F.parseDeg(et_Lon.getText().toString()));
				gp1 = (frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).dop_GP != null) ? frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).dop_GP : frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).GP;
				gp2 = frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP;
				double os = gp1.bearingTo(gp2);
				D  = gp1.distanceTo(gp2);
				double os0= os - gp1.bearingTo(gp0);
				while(os0<0) os0+=360;
				double dst = gp1.distanceTo(gp0);
				if ((os0<90 || os0>270) && dst*Math.cos(Math.toRadians(os0))<D){
					//ТУР
					r_ppm = frag_Dialog_Add_PPM.num_ppm;						
				}
			}
			
			// When no point is found, the user sees a red error and nothing is stored.
			if (r_ppm<0){
				myToast.make_Red(getActivity(), R.string.label_Error_Check, Toast.LENGTH_SHORT).show();
				dialog.cancel();
				return; 		    	   
			}
			// A label kept on the current point replaces the one at pos or is appended. A label
			// moved elsewhere is removed from the current list when editing and appended to the
			// target point's list, creating that list if it is null.
			if (r_ppm==frag_Dialog_Add_PPM.num_ppm){
				if (frag_Dialog_Add_PPM.ppm.labels==null) frag_Dialog_Add_PPM.ppm.labels=new ArrayList<LABEL>();
				if (pos<0){
					frag_Dialog_Add_PPM.ppm.labels.add(label);
				}else{
					frag_Dialog_Add_PPM.ppm.labels.set(pos, label);
				}					
			}else{
	    	   	if (pos>=0) frag_Dialog_Add_PPM.ppm.labels.remove(pos);
				if (frag_Dialog_Add_PPM.route.ppms.get(r_ppm).labels==null) frag_Dialog_Add_PPM.route.ppms.get(r_ppm).labels=new ArrayList<LABEL>();
				frag_Dialog_Add_PPM.route.ppms.get(r_ppm).labels.add(label);
			}

			frag_Dialog_Add_PPM.put_Data_to_Label(getActivity());
			// Uses equals, so the map refresh runs only when the host is exactly gps_Map, not a
			// subclass. When visual is false, the edited ppm is copied back into the route.
			// num_rou == -2 selects the set_LZP overload with true.
			if (getActivity().getClass().equals(gps_Map.class)){					
				// Сохранение в памяти
				if (!frag_Dialog_Add_PPM.visual) frag_Dialog_Add_PPM.route.ppms.set(frag_Dialog_Add_PPM.num_ppm, frag_Dialog_Add_PPM.ppm);
				//Обновление Label
				if (frag_Dialog_Add_PPM.num_rou==-2){
					frag_Dialog_Add_PPM.route.set_LZP(getActivity(), true);
				}else{
					frag_Dialog_Add_PPM.route.set_LZP(getActivity());
				}
				//Перерисовка экрана
				((gps_Map) getActivity()).mapView.invalidate();
			}
		   } 
	          })
       		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {	       			
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	           }
       })
       .setCancelable(false);
       
       // Delete removes the label at pos, so init must have been given a valid index whenever
       // i_bt_del is true.
       if (bt_del)builder.setNeutralButton(R.string.st_Del, new DialogInterface.OnClickListener() {	       			
		           public void onClick(DialogInterface dialog, int id) {
		        	   frag_Dialog_Add_PPM.ppm.labels.remove(pos);
		        	   
		       		if (getActivity().getClass().equals(gps_Map.class)){					
	       				// Сохранение в памяти
	       				if (!frag_Dialog_Add_PPM.visual) frag_Dialog_Add_PPM.route.ppms.set(frag_Dialog_Add_PPM.num_ppm, frag_Dialog_Add_PPM.ppm);
	       				//Обновление Label
	       				if (frag_Dialog_Add_PPM.num_rou==-2){
	       					frag_Dialog_Add_PPM.route.set_LZP(getActivity(), true);
	       				}else{
	       					frag_Dialog_Add_PPM.route.set_LZP(getActivity());
	       				}

	       				//Перерисовка экрана
	       				((gps_Map) getActivity()).mapView.invalidate();		       			
		       		}
		       	}
		       });
	   
	   return builder.create();
	  }

	
	/**
	 * Handles the view clicks wired in onCreateDialog, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.bt_Find){
			// When nav_dbs is null, the object loader is shown first with "nav" set to true. The
			// fast search opens in mode 2 in either case.
			if (gps_Map.nav_dbs==null){
				Bundle args = new Bundle();
				args.putBoolean("nav", true);
				frag_Dialog_Load_Objects.init(args);  
	    	    (new frag_Dialog_Load_Objects()).show(getFragmentManager(), "frag_Dialog_Load_Objects");
			}			
			frag_Dialog_Find_Fast.mode=2;							
    	    (new frag_Dialog_Find_Fast()).show(getFragmentManager(), "frag_Dialog_Find_Fast");
		}
		
		if (v.getId()==R.id.bt_Clear){
			et_Lat.setText("");
			et_Lon.setText("");
		}
		
		// Switching between distance and coordinate mode swaps the visible input panel.
		if (v.getId()==R.id.rb_0 || v.getId()==R.id.rb_1){			
				set_View();		
		}

		// Opens a second dialog that derives a distance. |Htek−Hzad| in metres divided by |Vy| in
		// m/s gives seconds, and multiplying by W in m/s gives metres. Example: 1500 and 500, Vy
		// 5, W 100 give 200 s and 20000 m. The result is written to et_D in the display unit.
		if (v.getId()==R.id.bt_Calc){			
			   
			View vv = getActivity().getLayoutInflater().inflate(R.layout.dialog_calc_d_label, new LinearLayout(getActivity()), false);
			   
			tv_Htek = (TextView) vv.findViewById(R.id.tv_Htek);
			tv_Htek.setText(getString(R.string.Htek).concat(", ").concat(F.getH(getActivity())));
			tv_Hzad = (TextView) vv.findViewById(R.id.tv_Hzad);
			tv_Hzad.setText(getString(R.string.Hzad).concat(", ").concat(F.getH(getActivity())));
			tv_W = (TextView) vv.findViewById(R.id.tv_W);
			tv_W.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(getActivity())));
			tv_Vy = (TextView) vv.findViewById(R.id.tv_Vy);
			tv_Vy.setText(String.format(getString(R.string.ppm_VNAV_Vy), F.getVy(getActivity())));
					
			et_Htek = (EditText) vv.findViewById(R.id.et_Htek);
			et_Hzad = (EditText) vv.findViewById(R.id.et_Hzad);
			// Hzad is prefilled from the current point's H, and Vy from its Vy, converted to the
			// user's units.
			et_Hzad.setText(F.RoundToStr(F.toH(frag_Dialog_Add_PPM.ppm.H, "m", F.getH(getActivity())) , 0));			
			et_W = (EditText) vv.findViewById(R.id.et_W);
			et_Vy = (EditText) vv.findViewById(R.id.et_Vy);
			et_Vy.setText(F.RoundToStr(F.toVy(frag_Dialog_Add_PPM.ppm.Vy, "m/s", F.getVy(getActivity())) , 10));
	
			//Диалог
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_Manevr_dH)
				.setView(vv)
				.setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Any empty field closes the calculator without changing et_D.
						if (et_Htek.getText().length()<1 || et_Hzad.getText().length()<1 || et_W.getText().length()<1 || et_Vy.getText().length()<1){
							dialog.cancel();
							return;
						}
						
						double Htek, Hzad, W, Vy, D;
						Htek = F.toH(Double.parseDouble(et_Htek.getText().toString()), F.getH(getActivity()), "m");
						Hzad = F.toH(Double.parseDouble(et_Hzad.getText().toString()), F.getH(getActivity()), "m"); 
						 W   = F.toV(Double.parseDouble(et_W.getText().toString()), F.getV(getActivity()), "m/s");
						Vy   = F.toVy(Double.parseDouble(et_Vy.getText().toString()), F.getVy(getActivity()), "m/s");
						 // A Vy of zero yields Infinity, or NaN when Htek equals Hzad, following
						 // double arithmetic.
						 D   = Math.abs(Htek - Hzad) / Math.abs(Vy) * W;            			    	 				    	      			    	 
						
						et_D.setText(String.valueOf(F.Round(F.toS(D, "m" , F.getS(getActivity())),1000)));
						
						dialog.cancel();
					}
				})        
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.create().show();
		}
		
		// Repeats the Save placement search without storing anything. The first branch that finds
		// a point writes it to tv_Info and sets result to 0, which stops the later branches. When
		// none finds one, the error text is shown.
		if (v.getId()==R.id.bt_Check){
			double D = -1;
			if (et_D.getText().length()>0){
				D = F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m");
			}
			
			int result = 1;
			if (rb_0.isChecked() && rb_Pered.isChecked()){
				if (D>=0){
				    for (int i=frag_Dialog_Add_PPM.num_ppm-1; i>=0; i--) {					    	
				    	D-=frag_Dialog_Add_PPM.route.ppms.get(i).S;
					    if (D<=0){
					    	// Shows the point the label would fall before (i+1) and the remaining
					    	// distance D+S in the display unit, the same quantity Save stores.
					    	tv_Info.setText(getString(R.string.st_Pered).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(i+1).Name).concat(" ").concat(
					    			F.RoundToStr(F.toS(D+frag_Dialog_Add_PPM.route.ppms.get(i).S, "m" , F.getS(getActivity())), 10)).concat(F.getS(getActivity())));
					    	result=0;
					    	break;
					    }
				    }
				}
			}
			if (result==0) return;
			if (rb_0.isChecked() && rb_Posle.isChecked()){
				if (D>=0){
				    for (int i=frag_Dialog_Add_PPM.num_ppm; i<frag_Dialog_Add_PPM.route.ppms.size(); i++) {					    	
				    	D-=frag_Dialog_Add_PPM.route.ppms.get(i).S;
					    if (D<=0){
					    	tv_Info.setText(getString(R.string.st_Posle).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(i).Name).concat(" ").concat(
					    			F.RoundToStr(F.toS(D+frag_Dialog_Add_PPM.route.ppms.get(i).S, "m" , F.getS(getActivity())), 10)).concat(F.getS(getActivity())));
					    	result=0;
					    	break;
					    }
				    }
				}			
			}
			if (result==0) return;
			if (rb_1.isChecked() && rb_Posle.isChecked()
					&& (et_Lat.getText().length()>0 && et_Lon.getText().length()>0)){
				GeoPoint gp0,gp1,gp2;
				gp0  = new GeoPoint(F.parseDeg(et_Lat.getText().toString()), F.parseDeg(et_Lon.getText().toString()));
				gp1 = (frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP != null) ? frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).dop_GP : frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP;
				gp2 = frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm+1).GP;
				double os = gp1.bearingTo(gp2);
				D  = gp1.distanceTo(gp2);
				double os0= os - gp1.bearingTo(gp0);
				while(os0<0) os0+=360;
				double dst = gp1.distanceTo(gp0);
				// Reports the leg the coordinates lie alongside by naming its two end points.
				if ((os0<90 || os0>270) && dst*Math.cos(Math.toRadians(os0))<D){
					//ТУР
					tv_Info.setText(getString(R.string.st_Traverse).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Name).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm+1).Name));
					result=0;
				}
			}
			if (result==0) return;
			if (rb_1.isChecked() && rb_Pered.isChecked()
					&& (et_Lat.getText().length()>0 && et_Lon.getText().length()>0)){
				GeoPoint gp0,gp1,gp2;
				gp0  = new GeoPoint(F.parseDeg(et_Lat.getText().toString()), F.parseDeg(et_Lon.getText().toString()));
				gp1 = (frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).dop_GP != null) ? frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).dop_GP : frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).GP;
				gp2 = frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).GP;
				double os = gp1.bearingTo(gp2);
				D  = gp1.distanceTo(gp2);
				double os0= os - gp1.bearingTo(gp0);
				while(os0<0) os0+=360;
				double dst = gp1.distanceTo(gp0);
				if ((os0<90 || os0>270) && dst*Math.cos(Math.toRadians(os0))<D){
					//ТУР
					tv_Info.setText(getString(R.string.st_Traverse).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm-1).Name).concat(" ").concat(frag_Dialog_Add_PPM.route.ppms.get(frag_Dialog_Add_PPM.num_ppm).Name));
					result=0;
				}
			}

			if (result==0) return;
			tv_Info.setText(R.string.label_Error_Check);
		}
		
	}
	
	/**
	 * rb_0 checked shows ll_ZD and hides ll_TR; otherwise the reverse, so exactly one panel is
	 * visible.
	 */
	private void set_View(){
		if (rb_0.isChecked()){
			ll_ZD.setVisibility(View.VISIBLE);
			ll_TR.setVisibility(View.GONE);
		}else{
			ll_ZD.setVisibility(View.GONE);
			ll_TR.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must be called before the dialog is shown. The values live in static fields, so they apply
	 * to the next created instance.
	 */
	public static void init(int i_pos, boolean i_bt_del){
		pos = i_pos;
		bt_del = i_bt_del;
	}

}
