/*
 * Creates a new object at a point offset from a base point by an azimuth and a distance. init must
 * store the base point in the static GP before the dialog is shown. On OK the inputs are checked,
 * the magnetic declination is added if magnetic course is chosen, and the computed point replaces
 * GP. The selected type is then saved, and either the matching add-object dialog opens with a
 * Bundle of coordinates, or, for the last type, a PPM is inserted into the active route.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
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

public class frag_Dialog_Otnosit_Obj extends DialogFragment {
	Spinner sp_Obj;
	Button bt_180;
	EditText et_Az, et_D;
	TextView tv_D;

	/**
	 * Static, so it is shared between instances and survives until the next init. The OK handler
	 * overwrites it with the computed destination.
	 */
	static GeoPoint GP;
	private static final String st_180="180";

	RadioButton rb_IK, rb_MK;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {


		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_otnosit_obj, new ScrollView(getActivity()), false);

		sp_Obj = (Spinner) view.findViewById(R.id.sp_Obj);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(getActivity(), 
						android.R.layout.simple_spinner_item) { 
			@Override 
			public View getView(int position, View convertView, ViewGroup parent) { 
				View view;
				view = super.getView(position, convertView, parent);
				((TextView)view).setTextSize(22);
				((TextView)view).setTextColor(-32768);
				return view; 
			} 

			@Override 
			public View getDropDownView(int position, View convertView, ViewGroup parent) { 
				View view;
				view = super.getView(position, convertView, parent);

				TextView tv1= (TextView) view.findViewById(android.R.id.text1);
				tv1.setTextSize(22);

				return view; 
			} 
		}; 
		adapter.addAll(getResources().getStringArray(R.array.list_Otnosit_Obj));
		sp_Obj.setAdapter(adapter);

		// Restores the last chosen object type. Position 0 is never stored, so it comes back
		// through the default.
		sp_Obj.setSelection( IxsaVio.Options.getInt("type_Otnosit_Obj",0) );

		rb_IK = (RadioButton) view.findViewById(R.id.rb_IK);
		rb_MK = (RadioButton) view.findViewById(R.id.rb_MK);
		
		// A stored value of 1 selects rb_MK; any other value selects rb_IK.
		if ( IxsaVio.Options.getInt("sw_Type_Kurs",0) == 1 ) rb_MK.setChecked(true);
		else rb_IK.setChecked(true);

		tv_D = (TextView) view.findViewById(R.id.tv_Otn_D);
		// The distance label names the current distance unit from F.getS, the same unit the entry
		// is later converted from.
		tv_D.setText(
				getString(R.string.st_D).concat(", ")
				.concat(F.getS(getActivity())));
		et_Az = (EditText) view.findViewById(R.id.et_Otn_Az);
		et_D = (EditText) view.findViewById(R.id.et_Otn_D);
		bt_180 = (Button) view.findViewById(R.id.bt_180);
		bt_180.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reverses the entered azimuth. For example, 270 becomes 270 + 180 = 450 before
				// F.to360 normalizes it. An empty field gets 180.
				if (et_Az.getText().length()>0)
					et_Az.setText(String.valueOf
							(F.to360( Double.parseDouble(et_Az.getText().toString()) + 180 ) ));
				else et_Az.setText(st_180);

			}

		});


		return new AlertDialog.Builder(getActivity())
		.setTitle(getResources().getStringArray(R.array.list_Actions_WP)[11] )
		.setView(view)

		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				// Positions 0 to 2 need at least one navigation database. Positions 3 and 4 are
				// allowed without one.
				if ( gps_Map.nav_dbs.size()<1 
						&& 
						sp_Obj.getSelectedItemPosition()<3 ){
					myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG ).show();
					return;		
				}
				if (et_D.getText().length()<1
						||
						et_Az.getText().length()<1 ){
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG ).show();
					return;		
				}

				double d_D, d_Az;
				try {
					d_D=Double.parseDouble(et_D.getText().toString());
					d_Az=Double.parseDouble(et_Az.getText().toString());
				} catch (NumberFormatException e) {
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_LONG ).show();
					return;
				}

				// dM stays 0 for rb_IK. For rb_MK the declination at the base point is added to
				// the entered azimuth; for example, 90 with dM 10 gives a bearing of 100.
				double	dM=0;
				if (rb_MK.isChecked()) dM=((gps_Map) getActivity()).GM.dM(GP);


				// F.toS converts the distance from the display unit to metres before osmdroid's
				// destinationPoint applies it along the bearing.
				GP=GP.destinationPoint( 
						F.toS
						(d_D,
								F.getS(getActivity()), 
								"m"),
								(float) (d_Az+dM) );

				// Every add-dialog gets the last used database, id -1, the computed coordinates
				// and show_GP false.
				Bundle b = new Bundle();
				b.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use",0) );
				b.putInt("id", -1);
				b.putDouble("Lat", GP.getLatitude());
				b.putDouble("Lon", GP.getLongitude());
				b.putBoolean("show_GP", false);

				// Position 0 removes the key rather than storing 0, so the getInt default supplies
				// it next time.
				if (sp_Obj.getSelectedItemPosition()<1 ) IxsaVio.Options.edit().remove("type_Otnosit_Obj").apply();
				else IxsaVio.Options.edit().putInt("type_Otnosit_Obj",sp_Obj.getSelectedItemPosition()).apply();

				switch ( sp_Obj.getSelectedItemPosition() ){
				case 0:
					frag_Dialog_Add_WP.init(b);
					new frag_Dialog_Add_WP().show(getFragmentManager(), "frag_Dialog_Add_WP");
					break;
				case 1:
					frag_Dialog_Add_AP.init(b);
					new frag_Dialog_Add_AP().show(getFragmentManager(), "frag_Dialog_Add_AP");
					break;
				case 2:
					frag_Dialog_Add_Area.init(b);
					new frag_Dialog_Add_Area().show(getFragmentManager(), "frag_Dialog_Add_Area");
					break;
				case 3:
					frag_Dialog_Add_Hold.init(b);
					new frag_Dialog_Add_Hold().show(getFragmentManager(), "frag_Dialog_Add_Hold");
					break;
				case 4:
					// With no active route, an empty route is inserted at index 0 and made active,
					// with PPM index 0. Existing routes shift up, but no active index needs
					// adjusting.
					if (gps_Map.N_rou_Active < 0) { 
						gps_Map.routes.add(0, new ROUTE());//создаем маршрут
						//создаем пустой массив ППМ в маршруте
						gps_Map.routes.get(0).ppms=new ArrayList<PPM>();

						gps_Map.N_ppm_Active=0;
						gps_Map.N_rou_Active=0;
					}

					PPM ppm = new PPM();
					ppm.GP = new GeoPoint(GP);
					// The name numbers the new point after the current count; a route with 3 PPMs
					// gets "-4".
					ppm.Name=getString(R.string.GPS_PPM_Type) +"-"
							+(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()+1);
					ppm.vis_Name=true;

					// An active PPM index below 1 appends the point. Otherwise the point is
					// inserted at the active index, which pushes the active PPM back; with active
					// 2 in five points, the new point becomes index 2.
					if (gps_Map.N_ppm_Active<1) gps_Map.routes.get(gps_Map.N_rou_Active).ppms.add(ppm);
					else  gps_Map.routes.get(gps_Map.N_rou_Active).ppms.add(gps_Map.N_ppm_Active, ppm);
					((gps_Map) getActivity()).set_Near_Target();
					gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(getActivity());

					// A size below 2 after the add means the route has just received its first
					// point, so the PPM plus and minus controls are shown.
					if (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size()<2)
					{
						((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
						((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
					}
					((gps_Map) getActivity()).mapView.invalidate();

					// Tells the near-object dialog, if one has a handler registered, to refresh
					// after the route changed.
					if (frag_Dialog_Near_Obj.handler!=null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);

					break;
				default:
					break;
				}
				
			}
		})
		.setNegativeButton(R.string.st_Cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
			}
		})
		.create();
	}

	/**
	 * Must be called before the dialog is shown, since the OK handler reads GP without a null
	 * check.
	 */
	public static void init(GeoPoint _GP) {
		GP = _GP;
	}


}
