/*
 * Edits the target time t_zad of a point in the active route held in gps_Map, in hours, using
 * hour, minute and second pickers, 30-second nudge buttons and four mode radio buttons.
 * onCreateDialog wires the views, loads the point selected by gps_Map.N_ppm_T_zad and calls
 * set_Hours, which fills the pickers for the current mode and resets save_time. Each picker change
 * or button press then goes through set_Tzad, which writes into the PPM objects in place. Modes
 * rb_0 and rb_1 work on a clock time, rb_2 and rb_3 on a signed offset, and rb_1 and rb_3 apply
 * the change to every qualifying point of the route.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.PPM;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Tzad_PPM extends DialogFragment
		implements NumberPicker.OnValueChangeListener, View.OnClickListener {

	/**
	 * Shows the label of the point being edited; tapping it opens a list for choosing another
	 * point.
	 */
	TextView tv_Info;

	/**
	 * Label and route index ("num") of the edited point; set_Tzad reads "num" back to rebuild the
	 * label.
	 */
	HashMap<String, Object> hm;
	ArrayAdapter<HashMap<String, Object>> aa_ppm;

	/**
	 * The point whose t_zad is edited; reassigned when another point is picked from the list.
	 */
	PPM ppm;

	NumberPicker np_Hour, np_Min, np_Sec;
	RadioButton rb_0, rb_1, rb_2, rb_3;

	String[] sTime = new String[60];
	/**
	 * In offset modes the hour picker becomes a sign switch: value 0 shows "+0", value 1 shows
	 * "-0".
	 */
	String[] s_Shift = {"+0", "-0"};

	String[] stSp;
	/**
	 * The time or offset already applied, so set_Tzad adds only the difference since the last
	 * change.
	 */
	double save_time;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_tzad_ppm,
				new LinearLayout(getActivity()), false);

		aa_ppm = new ArrayAdapter<HashMap<String, Object>>(getActivity(),
				android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				convertView = super.getView(position, convertView, parent);
				// A local entry, so list rendering leaves the edited point's hm as it is.
				HashMap<String, Object> hm = aa_ppm.getItem(position);
				if (hm != null) {
					((TextView) convertView)
							.setText(String.valueOf(hm.get("text")));
				}
				((TextView) convertView).setTextSize(20);

				return convertView;
			}
		};

		ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms
				.get(gps_Map.N_ppm_T_zad);

		hm = new HashMap<String, Object>();
		hm.put(
				"text",
				String.valueOf(gps_Map.N_ppm_T_zad + 1).concat(".").concat(" ")
						.concat(ppm.Name).concat(", ")
						.concat(getString(R.string.Tzad_PPM_short)).concat("=")
						.concat(F.TimeToStr(ppm.t_zad, 3, true)));
		hm.put("num", gps_Map.N_ppm_T_zad);

		tv_Info = (TextView) layout.findViewById(R.id.tv_Info);
		tv_Info.setOnClickListener(this);
		if (hm != null) {
			tv_Info.setText(String.valueOf(hm.get("text")));
		}
		
		// Two-digit labels "00" to "59", shared by all three pickers.
		for (int i = 0; i < 60; i++) {
			sTime[i] = (i < 10 ? "0" : "") + String.valueOf(i);
		}
		
		np_Hour = (NumberPicker) layout.findViewById(R.id.np_Hour);
		np_Hour.setOnValueChangedListener(this);

		np_Min = (NumberPicker) layout.findViewById(R.id.np_Min);
		np_Min.setMinValue(0);
		np_Min.setMaxValue(59);
		np_Min.setDisplayedValues(sTime);
		np_Min.setOnValueChangedListener(this);
		
		np_Sec = (NumberPicker) layout.findViewById(R.id.np_Sec);
		np_Sec.setMinValue(0);
		np_Sec.setMaxValue(59);
		np_Sec.setDisplayedValues(sTime);
		np_Sec.setOnValueChangedListener(this);

		rb_0 = (RadioButton) layout.findViewById(R.id.rb_0);
		rb_0.setOnClickListener(this);
		rb_1 = (RadioButton) layout.findViewById(R.id.rb_1);
		rb_1.setOnClickListener(this);
		rb_2 = (RadioButton) layout.findViewById(R.id.rb_2);
		rb_2.setOnClickListener(this);
		rb_3 = (RadioButton) layout.findViewById(R.id.rb_3);
		rb_3.setOnClickListener(this);
		// A missing key or stored 0 falls through to the default branch and selects rb_0.
		switch (IxsaVio.Options.getInt("rb_Tzad_Abs_PPM", 0)) {
		default:
			rb_0.setChecked(true);
			break;
		case 1:
			rb_1.setChecked(true);
			break;
		case 2:
			rb_2.setChecked(true);
			break;
		case 3:
			rb_3.setChecked(true);
			break;
		}

		// Must run after the radio buttons are restored, because set_Hours chooses the picker
		// layout from the checked one.
		set_Hours();

		Button btMin = (Button) layout.findViewById(R.id.bt_M);
		btMin.setOnClickListener(this);
		Button btPlus = (Button) layout.findViewById(R.id.bt_P);
		btPlus.setOnClickListener(this);
		Button btSec = (Button) layout.findViewById(R.id.bt_Sec0);
		btSec.setOnClickListener(this);
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.tl_Dialog_Tzad_PPM)
			.setView(layout)
			.setPositiveButton(R.string.st_Close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Mode 0 is stored by removing the key, which reads back as the
							// default 0.
							if (rb_0.isChecked()) {
								IxsaVio.Options.edit().remove("rb_Tzad_Abs_PPM")
										.apply();
							}

							if (rb_1.isChecked()) {
								IxsaVio.Options.edit().putInt("rb_Tzad_Abs_PPM", 1)
										.apply();
							}

							if (rb_2.isChecked()) {
								IxsaVio.Options.edit().putInt("rb_Tzad_Abs_PPM", 2)
										.apply();
							}

							if (rb_3.isChecked()) {
								IxsaVio.Options.edit().putInt("rb_Tzad_Abs_PPM", 3)
										.apply();
							}

							dialog.cancel();
						}
					})
			.setCancelable(false)
			.create();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// NumberPicker.setValue does not fire this listener, so only user scrolling arrives here;
		// the button handlers call set_Tzad themselves.
		set_Tzad();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_Info:

			// The list holds points from the dialog's starting index to the route's end, filtered
			// by t_zad below 30 and the t_zad_abs flag.
			aa_ppm.clear();
			for (int i = gps_Map.N_ppm_T_zad; i < gps_Map.routes
					.get(gps_Map.N_rou_Active).ppms.size(); i++) {

				if (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).t_zad < 30f
						&& gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i).t_zad_abs) {

					// Locals: ppm and hm change only when an entry is picked.
					PPM ppm = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put(
							"text",
							String.valueOf(i + 1)
									.concat(".")
									.concat(" ")
									.concat(ppm.Name)
									.concat(", ")
									.concat(getString(R.string.Tzad_PPM_short))
									.concat("=")
									.concat(F.TimeToStr(ppm.t_zad, 3,
											true)));
					hm.put("num", i);
					aa_ppm.add(hm);
				}
			}

			new AlertDialog.Builder(getActivity())
					.setAdapter(aa_ppm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen entry becomes the edited point; its "num" is the
									// route index stored when the list was built.
									hm = aa_ppm.getItem(which);
									if (hm != null) {
										ppm = gps_Map.routes
												.get(gps_Map.N_rou_Active).ppms
												.get(Integer
														.parseInt(String
																.valueOf(hm
																		.get("num"))));
										tv_Info.setText(String.valueOf(hm
												.get("text")));

										// Reloads the pickers from the new point and resets
										// save_time, so later changes are measured from its value.
										set_Hours();
									}
								}
							}).create().show();
			break;

		case R.id.bt_M:
			if (rb_0.isChecked() || rb_1.isChecked()) {
				double time = 0d;
				// Subtracts 30 s and wraps below midnight: 00:00:10 gives -20/3600 h, which
				// becomes 24 - 0.00556 = 23.9944 h.
				time = (np_Hour.getValue() + (double) (np_Min.getValue()) / 60d + (double) (np_Sec.getValue() - 30) / 3600d);
				if (time < 0) {
					time = 24 + time;
				}
				stSp = F.TimeToStr(time, 3).split(":");
				np_Hour.setValue(Integer.parseInt(stSp[0]));
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			} else {
				double time;
				// Sign "+": the magnitude shrinks by 30 s; if it passes below zero, the absolute
				// value is kept and the sign flips to "-".
				if (np_Hour.getValue() < 1) {
					time = ((double) (np_Min.getValue()) / 60d + (double) (np_Sec
							.getValue() - 30) / 3600d);
					if (time < 0) {
						time = Math.abs(time);
						np_Hour.setValue(1);
					}
				} else {
					// Sign "-": moving down grows the magnitude by 30 s.
					time = ((double) (np_Min.getValue()) / 60d + (double) (np_Sec
							.getValue() + 30) / 3600d);
					if (time >= 1) {
						// One second (1/3600 h) below an hour, capping the offset at 59 min 59 s.
						time = 1 - 0.0002777777777777778;
					}
				}
				stSp = F.TimeToStr(time, 3).split(":");
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			}
			break;

		case R.id.bt_P:
			if (rb_0.isChecked() || rb_1.isChecked()) {
				double time = 0d;
				time = (np_Hour.getValue() + (double) (np_Min.getValue()) / 60d + (double) (np_Sec.getValue() + 30) / 3600d);
				if (time >= 24) {
					time = time - 24;
				}
				stSp = F.TimeToStr(time, 3).split(":");
				np_Hour.setValue(Integer.parseInt(stSp[0]));
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			} else {
				double time;
				// Sign "+": moving up grows the magnitude, with the same 59:59 cap.
				if (np_Hour.getValue() < 1) {
					time = ((double) (np_Min.getValue()) / 60d + (double) (np_Sec
							.getValue() + 30) / 3600d);
					if (time >= 1) {
						time = 1 - 0.0002777777777777778;
					}
				} else {
					// Sign "-": the magnitude shrinks by 30 s; reaching zero or below flips the
					// sign back to "+".
					time = ((double) (np_Min.getValue()) / 60d + (double) (np_Sec
							.getValue() - 30) / 3600d);
					if (time <= 0) {
						time = Math.abs(time);
						np_Hour.setValue(0);
					}
				}
				stSp = F.TimeToStr(time, 3).split(":");
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			}
			break;

		case R.id.bt_Sec0:
			np_Sec.setValue(0);

			// Clock modes: recompute from hours and minutes only, so seconds become zero.
			if (rb_0.isChecked() || rb_1.isChecked()) {
				double time = 0d;
				time = (np_Hour.getValue() + (double) (np_Min.getValue()) / 60d);
				stSp = F.TimeToStr(time, 3).split(":");
				np_Hour.setValue(Integer.parseInt(stSp[0]));
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			} else {
				double time;
				if (np_Hour.getValue() < 1) {
					time = ((double) (np_Min.getValue()) / 60d);
				} else {
					time = ((double) (np_Min.getValue()) / 60d);
					// An offset of "-" with zero minutes and seconds is shown as "+0".
					if (time == 0) {
						np_Hour.setValue(0);
					}
				}
				stSp = F.TimeToStr(time, 3).split(":");
				np_Min.setValue(Integer.parseInt(stSp[1]));
				np_Sec.setValue(Integer.parseInt(stSp[2]));

				set_Tzad();
			}
			break;

		case R.id.rb_0:
		case R.id.rb_1:
		case R.id.rb_2:
		case R.id.rb_3:
			// Switching mode reloads the pickers and resets save_time, so the first change in the
			// new mode starts from a clean base.
			set_Hours();
			break;

		}
	}

	private void set_Tzad() {
		double dt = 0d, val = 0d;

		// Minutes and seconds as fractional hours, e.g. 30 min 36 s gives 0.5 + 0.01 = 0.51.
		val = (double) (np_Min.getValue()) / 60d
				+ (double) (np_Sec.getValue()) / 3600d;

		if (rb_0.isChecked()) {
			// rb_0 sets this point's clock time directly.
			ppm.t_zad = np_Hour.getValue() + val;
		} else if (rb_1.isChecked()) {
			// rb_1 shifts every point by the change in clock time: save_time 10.0 and picker 10.5
			// give dt 0.5, so a point at 23.8 becomes 24.3 and wraps to 0.3.
			val = np_Hour.getValue() + val;
			dt = val - save_time;
			for (PPM rp : gps_Map.routes
					.get(gps_Map.N_rou_Active).ppms) {
				// Only points with t_zad below 24 and t_zad_abs set are shifted.
				if (rp.t_zad < 24 && rp.t_zad_abs) {
					rp.t_zad = rp.t_zad + dt;
					if (rp.t_zad >= 24) {
						rp.t_zad = rp.t_zad - 24;
					}
					if (rp.t_zad < 0) {
						rp.t_zad = 24 + rp.t_zad;
					}
				}
			}
			save_time = val;
		} else if (rb_2.isChecked()) {
			// Hour picker value 1 is the "-" sign, so the offset becomes negative.
			if (np_Hour.getValue() > 0)
				val = val * (-1);
			// rb_2 moves only this point, by the change from the previous offset, wrapping into 0
			// to 24.
			dt = val - save_time;
			ppm.t_zad = ppm.t_zad + dt;
			if (ppm.t_zad >= 24) {
				ppm.t_zad = ppm.t_zad - 24;
			}
			if (ppm.t_zad < 0) {
				ppm.t_zad = 24 + ppm.t_zad;
			}
			save_time = val;
		} else if (rb_3.isChecked()) {
			if (np_Hour.getValue() > 0)
				val = val * (-1);
			// rb_3 applies the same offset change to every qualifying point of the route.
			dt = val - save_time;
			for (PPM rp : gps_Map.routes
					.get(gps_Map.N_rou_Active).ppms) {
				if (rp.t_zad < 24 && rp.t_zad_abs) {
					rp.t_zad = rp.t_zad + dt;
					if (rp.t_zad >= 24) {
						rp.t_zad = rp.t_zad - 24;
					}
					if (rp.t_zad < 0) {
						rp.t_zad = 24 + rp.t_zad;
					}
				}
			}
			save_time = val;
		}

		// The label is rebuilt from the stored index plus one, so the list numbering starts at 1.
		int i = Integer.parseInt(String.valueOf(hm.get("num"))) + 1;
		hm.put(
				"text",
				String.valueOf(i)
						.concat(".")
						.concat(" ")
						.concat(ppm.Name)
						.concat(", ")
						.concat(getString(R.string.Tzad_PPM_short))
						.concat("=")
						.concat(F.TimeToStr(ppm.t_zad, 3, true)));
		if (hm != null) {
			tv_Info.setText(String.valueOf(hm.get("text")));
		}
	}

	private void set_Hours() {
		// Clock modes: labels are set before the range grows to 0..23, so the label array always
		// covers the range; then the point's time is loaded.
		if (rb_0.isChecked() || rb_1.isChecked()) {
			np_Hour.setDisplayedValues(sTime);
			np_Hour.setMinValue(0);
			np_Hour.setMaxValue(23);
			stSp = F.TimeToStr(ppm.t_zad, 3).split(":");
			np_Hour.setValue(Integer.parseInt(stSp[0]));
			np_Min.setValue(Integer.parseInt(stSp[1]));
			np_Sec.setValue(Integer.parseInt(stSp[2]));

			save_time = ppm.t_zad;
		} else {
			np_Hour.setValue(0);
			np_Min.setValue(0);
			np_Sec.setValue(0);

			// The range is narrowed to 0..1 before the two sign labels are set, since NumberPicker
			// rejects a label array shorter than its range.
			np_Hour.setMinValue(0);
			np_Hour.setMaxValue(1);
			np_Hour.setDisplayedValues(s_Shift);

			save_time = 0;
		}
	}

}
