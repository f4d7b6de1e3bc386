/*
 * Builds the dialog that sets how the map locks onto waypoints: a mode spinner, a speed value with
 * a use-default switch, and a checklist of info items. Mode and checklist changes are written at
 * once to IxsaVio.Options and mirrored into static fields of gps_Map. When the host activity is
 * exactly gps_Map, it is asked to revalidate and redraw. The speed is kept in m/s in the
 * preferences and shown in the unit F.getV returns, so it is converted when the dialog opens and
 * again on OK.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Lock_WP extends DialogFragment {

	Spinner sp_Mode;
	TextView tv_W;
	EditText et_W;
	Switch sw_W;
	Button bt_Set_All;
	Button bt_Off_All;
	ListView lv_Lock;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_lock_wp, new LinearLayout(getActivity()), false);

		sp_Mode = (Spinner) inflate.findViewById(R.id.sp_Mode);
		sp_Mode.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.zakrep_Mode)) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFF0080FF);
				tv.setTextSize(18);
				return view;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(0xFF0080FF);
				tv.setTextSize(18);
				return view;
			}
		});

		sp_Mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// gps_Map.num_item_zakrep is one-based while spinner positions start at 0, so
				// position 0 stores 1. The setSelection call below subtracts 1 for the same
				// reason.
				gps_Map.num_item_zakrep = arg2 + 1;

				IxsaVio.Options.edit().putInt("num_item_zakrep", gps_Map.num_item_zakrep).apply();

				// The class test is exact, so a host that is a subclass of gps_Map is not redrawn.
				if (getActivity().getClass().equals(gps_Map.class)) ((gps_Map) getActivity()).mapView.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp_Mode.setSelection((gps_Map.num_item_zakrep - 1));

		tv_W = (TextView) inflate.findViewById(R.id.tv_W);
		tv_W.setText(
				getString(R.string.GPS_Lock_WP_W).concat(", " + F.getV(getActivity()))
				);
		
		et_W = (EditText) inflate.findViewById(R.id.et_W);
		// The stored m/s value is converted to the display unit and rounded to a whole number for
		// editing. A missing key shows 0.
		et_W.setText(String.valueOf(Math.round(F.toV(IxsaVio.Options.getFloat("lock_WP_W", 0),
				"m/s", F.getV(getActivity())))));
		

		sw_W = (Switch) inflate.findViewById(R.id.sw_W);
		sw_W.setChecked(IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false));

		// The flag array is built only while gps_Map.bo_Lock_WP is null, with one flag per entry
		// in bo_GPS_Info. Each flag defaults to true when its lock_WP<i> key is absent, and later
		// dialogs reuse the same array.
		if (gps_Map.bo_Lock_WP == null) {
			gps_Map.bo_Lock_WP = new boolean[getResources().getStringArray(R.array.bo_GPS_Info).length];
			for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++)
				gps_Map.bo_Lock_WP[i] = IxsaVio.Options.getBoolean("lock_WP" + i, true);
		}

		lv_Lock = (ListView) inflate.findViewById(R.id.lv_Lock);
		lv_Lock.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.bo_GPS_Info)));
		lv_Lock.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++)
			lv_Lock.setItemChecked(i, gps_Map.bo_Lock_WP[i]);

		lv_Lock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				boolean chp = lv_Lock.getCheckedItemPositions().valueAt(pos);

				// The tapped row updates three things together: the static flag, its lock_WP<pos>
				// preference, and the map.
				gps_Map.bo_Lock_WP[pos] = chp;
					
				IxsaVio.Options.edit().putBoolean("lock_WP" + pos, chp).apply();
				if (getActivity().getClass().equals(gps_Map.class)) {
					((gps_Map) getActivity()).check_All_Valid_Vids();
					((gps_Map) getActivity()).mapView.invalidate();
				}
			}
		});

		bt_Set_All = (Button) inflate.findViewById(R.id.bt_Set_All);
		bt_Set_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Set all and Off all write the same places as a single tap: the static array, the
				// lock_WP<i> preference and the list check mark. They then refresh the map once
				// after the loop.
				for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
					gps_Map.bo_Lock_WP[i] = true;
					IxsaVio.Options.edit().putBoolean("lock_WP"+i, true).apply();
					lv_Lock.setItemChecked(i, true);
				}
				if (getActivity().getClass().equals(gps_Map.class)) {
					((gps_Map) getActivity()).check_All_Valid_Vids();
					((gps_Map) getActivity()).mapView.invalidate();
				}

			}
		});
		
		bt_Off_All = (Button) inflate.findViewById(R.id.bt_Off_All);
		bt_Off_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				for (int i = 0; i < gps_Map.bo_Lock_WP.length; i++) {
					gps_Map.bo_Lock_WP[i] = false;
					IxsaVio.Options.edit().putBoolean("lock_WP"+i, false).apply();
					lv_Lock.setItemChecked(i, false);
				}
				if (getActivity().getClass().equals(gps_Map.class)) {
					((gps_Map) getActivity()).check_All_Valid_Vids();
					((gps_Map) getActivity()).mapView.invalidate();
				}
			
			}
		});

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_GPS_Info).setView(inflate)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// An empty field is saved as 0 instead of failing to parse. The number is
						// converted from the display unit back to m/s before storing.
						if (et_W.getText().length() < 1) et_W.setText("0");
						try {
						IxsaVio.Options.edit().putFloat("lock_WP_W",
								(float) F.toV(
										Double.parseDouble(et_W.getText().toString()),
										F.getV(getActivity()), "m/s")
								).apply();
						} catch (NumberFormatException e) {
							// Text that is not a number keeps the stored value.
						}
						
						// Unlike the mode and the checklist, which are saved as they change, the
						// switch and the speed are saved only when OK is pressed.
						IxsaVio.Options.edit().putBoolean("lock_WP_Use_Default_W", sw_W.isChecked()).apply();
		
						if (getActivity().getClass().equals(gps_Map.class)) ((gps_Map) getActivity()).mapView.invalidate();
					}
				}).setCancelable(false).create();
	}
}
