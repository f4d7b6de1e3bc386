/*
 * Builds the ILS options dialog. onCreateDialog inflates the layout, reads each setting from
 * IxsaVio.Options, converts the stored metres into the user's units through F, and fills the
 * views; Save converts the text back and writes it. The four colours and the marker radius sit in
 * fields while the dialog is open. The colour pickers and the seek bar change those fields, and
 * they are persisted only on Save, so Cancel discards them. The class is also the click listener
 * for several switches, which show an explanatory toast, and for the colour labels and buttons,
 * which open a ColorPickerDialog.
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Options dialog for ILS settings. Values are kept in IxsaVio.Options in metres and shown in the
 * user's height (F.getH) or distance (F.getS) units. The fragment also handles clicks on the
 * switches and colour controls.
 */
public class frag_Dialog_ILS_Opt extends DialogFragment implements
View.OnClickListener {
	EditText
		et_H_RWE,
		et_LBU,
		et_D,
		et_PTP,
		et_KRM,
		et_GRM,
		et_dX;
	TextView
		tv_R_ILS,
		tv_H_RWE,
		tv_LBU,
		tv_D,
		tv_PTP,
		tv_dX,
		tv_color_1,
		tv_color_2,
		tv_color_3,
		tv_color_4;
	SeekBar
		sb_ILS;
	Spinner
		sp_Type;
	Switch
		sw_H_RWE,
		sw_AutoSave,
		sw_Off_MKobr,
		sw_Torec,
		sw_Minus_D,
		sw_ILS_List;
	Button
		bt_color_1,
		bt_color_2,
		bt_color_3,
		bt_color_4;
	/**
	 * Pending values edited in the dialog. They are loaded from Options in onCreateDialog, changed
	 * by the colour pickers and the seek bar, and written back only by the Save button.
	 */
	int
		color_1,
		color_2,
		color_3,
		color_4,
		r_ILS;
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Passing a throwaway LinearLayout as parent lets the layout's root params resolve, while
		// false keeps the view unattached so AlertDialog.setView can own it.
		final View frag_Opt = getActivity().getLayoutInflater().inflate(R.layout.dialog_ils_opt, new LinearLayout(getActivity()), false);
		// Defaults apply when a key is absent, which is the state Reset and several Save branches
		// deliberately produce by removing keys.
		color_1 = IxsaVio.Options.getInt("color_KGS_ILS_text", 0xffffffff);
		color_2 = IxsaVio.Options.getInt("color_KGS_ILS_calc", 0xffffe000);
		color_3 = IxsaVio.Options.getInt("color_KGS_ILS_fon", 0xc0007500);
		color_4 = IxsaVio.Options.getInt("color_GPS_ILS", 0x4000ff00);
		tv_color_1 = (TextView) frag_Opt.findViewById(R.id.tv_color_1);
		tv_color_1.setOnClickListener(this);
		bt_color_1 = (Button) frag_Opt.findViewById(R.id.bt_color_1);
		bt_color_1.setOnClickListener(this);
		bt_color_1.setBackgroundColor(color_1);
		// The label shows the ARGB value in upper-case hex, e.g. 0xc0007500 becomes " #C0007500";
		// toHexString drops leading zeros, so an alpha below 0x10 gives fewer than eight digits.
		tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
		tv_color_2 = (TextView) frag_Opt.findViewById(R.id.tv_color_2);
		tv_color_2.setOnClickListener(this);
		bt_color_2 = (Button) frag_Opt.findViewById(R.id.bt_color_2);
		bt_color_2.setOnClickListener(this);
		bt_color_2.setBackgroundColor(color_2);
		tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
		tv_color_3 = (TextView) frag_Opt.findViewById(R.id.tv_color_3);
		tv_color_3.setOnClickListener(this);
		bt_color_3 = (Button) frag_Opt.findViewById(R.id.bt_color_3);
		bt_color_3.setOnClickListener(this);
		bt_color_3.setBackgroundColor(color_3);
		tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
		tv_color_4 = (TextView) frag_Opt.findViewById(R.id.tv_color_4);
		tv_color_4.setOnClickListener(this);
		bt_color_4 = (Button) frag_Opt.findViewById(R.id.bt_color_4);
		bt_color_4.setOnClickListener(this);
		bt_color_4.setBackgroundColor(color_4);
		tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

		sw_H_RWE = (Switch) frag_Opt.findViewById(R.id.sw_H_RWE);
		// sp_H_ILS, sp_ILS_MKobr, ILS_Minus_D and ILS_To_Torec register this class as click
		// listener to show a help toast; sw_AutoSave and sw_ILS_List do not.
		sw_H_RWE.setChecked(IxsaVio.Options.getBoolean("sp_H_ILS", false));
		sw_H_RWE.setOnClickListener(this);
		sw_AutoSave = (Switch) frag_Opt.findViewById(R.id.sw_AutoSave);
		sw_AutoSave.setChecked(IxsaVio.Options.getBoolean("zaxod_AutoSave", false));
		sw_Off_MKobr = (Switch) frag_Opt.findViewById(R.id.sw_Off_MKobr);
		sw_Off_MKobr.setChecked(IxsaVio.Options.getBoolean("sp_ILS_MKobr", false));
		sw_Off_MKobr.setOnClickListener(this);
		sw_Minus_D = (Switch) frag_Opt.findViewById(R.id.sw_Minus_D);
		sw_Minus_D.setChecked(IxsaVio.Options.getBoolean("ILS_Minus_D", false));
		sw_Minus_D.setOnClickListener(this);
		sw_Torec = (Switch) frag_Opt.findViewById(R.id.sw_Torec);
		sw_Torec.setChecked(IxsaVio.Options.getBoolean("ILS_To_Torec", false));
		sw_Torec.setOnClickListener(this);
		sw_ILS_List = (Switch) frag_Opt.findViewById(R.id.sw_ILS_List);
		// sw_ILS_List defaults to true, unlike the other switches, which is why Save stores it
		// inverted.
		sw_ILS_List.setChecked(IxsaVio.Options.getBoolean("sw_ILS_List", true));
		sp_Type = (Spinner) frag_Opt.findViewById(R.id.sp_Type);
		sp_Type.setAdapter(new ArrayAdapter<String>(
		getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mode_ILS)) {
			// Both overrides set the text to 18 sp, so the closed spinner and its drop-down list
			// use the same larger size.
			@Override public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(18);
				return v;
			}
			@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(18);
				return v;
			}
		});
		sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The height switch is enabled only in the first mode; pos -1, meaning no
				// selection, also enables it.
				sw_H_RWE.setEnabled(pos <= 0);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_Type.setSelection(IxsaVio.Options.getInt("mode_ILS", 0));
		// Sets the enabled state at once rather than waiting for the selection listener to be
		// called for the restored position.
		sw_H_RWE.setEnabled(sp_Type.getSelectedItemPosition() <= 0);
		tv_H_RWE = (TextView) frag_Opt.findViewById(R.id.tv_H_RWE);
		tv_H_RWE.setText(String.format(getString(R.string.opt_Fly_ILS_H_RWE), F.getH(getActivity())));
		tv_LBU = (TextView) frag_Opt.findViewById(R.id.tv_LBU);
		tv_LBU.setText(String.format(getString(R.string.opt_Fly_ILS_LBU), F.getS(getActivity())));
		tv_D = (TextView) frag_Opt.findViewById(R.id.tv_D);
		tv_D.setText(String.format(getString(R.string.opt_Fly_ILS_D), F.getS(getActivity())));
		tv_PTP = (TextView) frag_Opt.findViewById(R.id.tv_PTP);
		tv_PTP.setText(String.format(getString(R.string.tv_ILS_PTP), F.getH(getActivity())));
		tv_dX = (TextView) frag_Opt.findViewById(R.id.tv_dX);
		tv_dX.setText(getString(R.string.dX_Labels_ILS).concat(", ").concat(F.getS(getActivity())));
		et_H_RWE = (EditText) frag_Opt.findViewById(R.id.et_H_RWE);
		// Height values are rounded to whole units for display, while distance values from F.toS
		// are shown as returned.
		et_H_RWE.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getInt("ILS_H_RWE", 900), "m", F.getH(getActivity())))));
		et_LBU = (EditText) frag_Opt.findViewById(R.id.et_LBU);
		et_LBU.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_LBU", 1200), "m", F.getS(getActivity()))));
		et_D = (EditText) frag_Opt.findViewById(R.id.et_D);
		et_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ILS_D", 30000), "m", F.getS(getActivity()))));
		et_PTP = (EditText) frag_Opt.findViewById(R.id.et_PTP);
		et_PTP.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("D_PTP", 200), "m", F.getH(getActivity())))));
		et_dX = (EditText) frag_Opt.findViewById(R.id.et_dX);
		et_dX.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("dX_labels_ILS", 0), "m", F.getS(getActivity()))));
		et_KRM = (EditText) frag_Opt.findViewById(R.id.et_A_KRM);
		et_KRM.setText(String.valueOf(IxsaVio.Options.getFloat("ILS_Max_A_KRM", 2f)));
		et_GRM = (EditText) frag_Opt.findViewById(R.id.et_A_GRM);
		et_GRM.setText(String.valueOf(IxsaVio.Options.getFloat("ILS_Max_A_GRM", .25f)));
		// Default radius derived from the screen diagonal
		if ((r_ILS = IxsaVio.Options.getInt("radius_ILS", 0)) < 1) {
			// With no saved radius, the value is the screen diagonal in pixels divided by 121,
			// e.g. 1080×1920 gives sqrt(4852800) ≈ 2202.9, and 2202.9/121 ≈ 18.2 rounds to 18 px.
			r_ILS = Math.round((float) Math.sqrt(
				getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().widthPixels
					+ getResources().getDisplayMetrics().heightPixels * getResources().getDisplayMetrics().heightPixels
				) / 121f);
		}
		tv_R_ILS = (TextView) frag_Opt.findViewById(R.id.tv_R_ILS);
		tv_R_ILS.setText(getString(R.string.tl_GPS_Radius_ILS).concat(" (").concat(r_ILS + "px)"));
		sb_ILS = (SeekBar) frag_Opt.findViewById(R.id.sb_ILS);
		// The seek bar works at double the radius resolution: radius 18 is set as progress 36, and
		// on the way back progress is halved with integer division, so 37 also gives 18.
		sb_ILS.setProgress(r_ILS * 2);
		sb_ILS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				r_ILS = progress / 2;
				tv_R_ILS.setText(getString(R.string.tl_GPS_Radius_ILS).concat(" (").concat(r_ILS + "px)"));
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		Button bt_Def = (Button) frag_Opt.findViewById(R.id.bt_Zax_Default);
		bt_Def.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Opens a second dialog on top of this one; this dialog's pending values are
				// untouched.
				new frag_Dialog_Zax_ILS().show(getFragmentManager(), "frag_Dialog_Zax_ILS");
			}
		});
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.tl_opt_GPS_Fly_ILS)
			.setView(frag_Opt)
			.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface settingsDialog, int which) {
					// Pattern for numeric fields: empty text removes the key so the getInt default
					// applies on the next read; text that fails F.isNumber leaves the stored value
					// unchanged; otherwise the value is converted from the user's unit to metres
					// and rounded to int, e.g. 2.5 rounds to 3.
					if (et_H_RWE.getText().length() < 1) {
						IxsaVio.Options.edit().remove("ILS_H_RWE").apply();
					} else if (F.isNumber(et_H_RWE.getText().toString())) {
						IxsaVio.Options.edit()
							.putInt("ILS_H_RWE", Math.round((float) F.toH(Double.parseDouble(et_H_RWE.getText().toString()), F.getH(getActivity()), "m"))).apply();
					}
					if (et_LBU.getText().length() < 1) {
						IxsaVio.Options.edit().remove("ILS_LBU").apply();
					} else if (F.isNumber(et_LBU.getText().toString())) {
						IxsaVio.Options.edit()
							.putInt("ILS_LBU", Math.round((float) F.toS(Double.parseDouble(et_LBU.getText().toString()), F.getS(getActivity()), "m"))).apply();
					}
					if (et_D.getText().length() < 1) {
						IxsaVio.Options.edit().remove("ILS_D").apply();
					} else if (F.isNumber(et_D.getText().toString())) {
						IxsaVio.Options.edit()
							.putInt("ILS_D", Math.round((float) F.toS(Double.parseDouble(et_D.getText().toString()), F.getS(getActivity()), "m"))).apply();
					}
					// D_PTP is the only converted value stored as a float, so it keeps fractions
					// of a metre, although the field shows it rounded.
					if (et_PTP.getText().length() < 1) {
						IxsaVio.Options.edit().remove("D_PTP").apply();
					} else if (F.isNumber(et_PTP.getText().toString())) {
						IxsaVio.Options.edit()
							.putFloat("D_PTP", (float) F.toH(Double.parseDouble(et_PTP.getText().toString()), F.getH(getActivity()), "m")).apply();
					}
					// Angle fields go straight to F.parseDeg without the F.isNumber check; only
					// empty text removes the key.
					if (et_KRM.getText().length() < 1) {
						IxsaVio.Options.edit().remove("ILS_Max_A_KRM").apply();
					} else {
						IxsaVio.Options.edit()
							.putFloat("ILS_Max_A_KRM", (float) F.parseDeg(et_KRM.getText().toString())).apply();
					}
					if (et_GRM.getText().length() < 1) {
						IxsaVio.Options.edit().remove("ILS_Max_A_GRM").apply();
					} else {
						IxsaVio.Options.edit()
							.putFloat("ILS_Max_A_GRM", (float) F.parseDeg(et_GRM.getText().toString())).apply();
					}
					// Position 0 is stored as an absent key, which reads back as the default 0, so
					// both states are equivalent.
					if (sp_Type.getSelectedItemPosition() == 0) {
						IxsaVio.Options.edit().remove("mode_ILS").apply();
					} else {
						IxsaVio.Options.edit()
							.putInt("mode_ILS", sp_Type.getSelectedItemPosition()).apply();
					}
					// Switch keys are removed when off and stored as true when on; since they are
					// read with default false, both forms give the same result.
					if (!sw_H_RWE.isChecked()) {
						IxsaVio.Options.edit().remove("sp_H_ILS").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("sp_H_ILS", true).apply();
					}
					if (!sw_Off_MKobr.isChecked()) {
						IxsaVio.Options.edit().remove("sp_ILS_MKobr").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("sp_ILS_MKobr", true).apply();
					}
					if (!sw_Minus_D.isChecked()) {
						IxsaVio.Options.edit().remove("ILS_Minus_D").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("ILS_Minus_D", true).apply();
					}
					if (!sw_Torec.isChecked()) {
						IxsaVio.Options.edit().remove("ILS_To_Torec").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("ILS_To_Torec", true).apply();
					}
					if (!sw_AutoSave.isChecked()) {
						IxsaVio.Options.edit().remove("zaxod_AutoSave").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("zaxod_AutoSave", true).apply();
					}
					// Inverted because this switch defaults to true: checked removes the key, and
					// unchecked stores an explicit false.
					if (sw_ILS_List.isChecked()) {
						IxsaVio.Options.edit().remove("sw_ILS_List").apply();
					} else {
						IxsaVio.Options.edit().putBoolean("sw_ILS_List", false).apply();
					}
					// Zero and empty text both remove the key, matching the read default of 0.
					// Only the exact string "0" is caught here; "0.0" goes through conversion and
					// stores 0.
					if (et_dX.getText().length() < 1 || et_dX.getText().toString().equals("0")) {
						IxsaVio.Options.edit().remove("dX_labels_ILS").apply();
					} else if (F.isNumber(et_dX.getText().toString())) {
						IxsaVio.Options.edit().putInt("dX_labels_ILS", Math.round((float) F
							.toS(Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m"
						))).apply();
					}
					// Colours and radius are written on every Save, even when unchanged, so after
					// a Save they no longer fall back to defaults. r_ILS then holds the
					// screen-derived value or the seek bar value.
					IxsaVio.Options.edit().putInt("color_KGS_ILS_text", color_1).apply();
					IxsaVio.Options.edit().putInt("color_KGS_ILS_calc", color_2).apply();
					IxsaVio.Options.edit().putInt("color_KGS_ILS_fon", color_3).apply();
					IxsaVio.Options.edit().putInt("color_GPS_ILS", color_4).apply();
					IxsaVio.Options.edit().putInt("radius_ILS", r_ILS).apply();
				}
			})
			.setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Removes every key this dialog reads, 19 in all, so each one returns to its
					// default. The radius is recomputed from the screen size on the next open. The
					// open views are not refreshed, and the button closes the dialog anyway.
					IxsaVio.Options.edit().remove("ILS_H_RWE").apply();
					IxsaVio.Options.edit().remove("mode_ILS").apply();
					IxsaVio.Options.edit().remove("ILS_LBU").apply();
					IxsaVio.Options.edit().remove("ILS_D").apply();
					IxsaVio.Options.edit().remove("D_PTP").apply();
					IxsaVio.Options.edit().remove("sp_H_ILS").apply();
					IxsaVio.Options.edit().remove("sp_ILS_MKobr").apply();
					IxsaVio.Options.edit().remove("ILS_Minus_D").apply();
					IxsaVio.Options.edit().remove("ILS_To_Torec").apply();
					IxsaVio.Options.edit().remove("dX_labels_ILS").apply();
					IxsaVio.Options.edit().remove("color_KGS_ILS_text").apply();
					IxsaVio.Options.edit().remove("color_KGS_ILS_calc").apply();
					IxsaVio.Options.edit().remove("color_KGS_ILS_fon").apply();
					IxsaVio.Options.edit().remove("color_GPS_ILS").apply();
					IxsaVio.Options.edit().remove("radius_ILS").apply();
					IxsaVio.Options.edit().remove("ILS_Max_A_KRM").apply();
					IxsaVio.Options.edit().remove("ILS_Max_A_GRM").apply();
					IxsaVio.Options.edit().remove("zaxod_AutoSave").apply();
					IxsaVio.Options.edit().remove("sw_ILS_List").apply();
				}
			})
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Nothing is written, so edits to fields, colours and radius are lost.
					dialog.cancel();
				}
			})
			.setCancelable(false)
			.create();
	}
	@Override public void onClick(View v) {
		// A switch click fills message and a colour click fills cpd; ids not listed leave both
		// empty, so nothing happens.
		String message = "";
		ColorPickerDialog cpd = null;
		switch (v.getId()) {
			// The switch has already toggled when this runs; the toast only explains the option.
			case R.id.sw_H_RWE:
				message = getString(R.string.sum_sp_H_ILS);
				break;
			case R.id.sw_Off_MKobr:
				message = getString(R.string.sum_opt_ILS_MKobr);
				break;
			case R.id.sw_Minus_D:
				message = getString(R.string.sum_opt_ILS_Minus_D);
				break;
			case R.id.sw_Torec:
				message = getString(R.string.sum_opt_ILS_Torec);
				break;
			// The button and its hex label open the same picker, starting from the pending colour
			// with the alpha slider shown, since the stored values carry alpha.
			case R.id.bt_color_1:
			case R.id.tv_color_1:
				cpd = new ColorPickerDialog(v.getContext(), color_1);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override public void onColorChanged(int color) {
						// The picker updates only the field and the swatch and label views; the
						// colour reaches Options only if Save is pressed later.
						color_1 = color;
						bt_color_1.setBackgroundColor(color_1);
						tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
					}
				});
				break;
			case R.id.bt_color_2:
			case R.id.tv_color_2:
				cpd = new ColorPickerDialog(v.getContext(), color_2);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override public void onColorChanged(int color) {
						color_2 = color;
						bt_color_2.setBackgroundColor(color_2);
						tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
					}
				});
				break;
			case R.id.bt_color_3:
			case R.id.tv_color_3:
				cpd = new ColorPickerDialog(v.getContext(), color_3);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override public void onColorChanged(int color) {
						color_3 = color;
						bt_color_3.setBackgroundColor(color_3);
						tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
					}
				});
				break;
			case R.id.bt_color_4:
			case R.id.tv_color_4:
				cpd = new ColorPickerDialog(v.getContext(), color_4);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override public void onColorChanged(int color) {
						color_4 = color;
						bt_color_4.setBackgroundColor(color_4);
						tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
					}
				});
				break;
		}
		// Only the switch cases set a message, so colour clicks show no toast.
		if (message.length() > 0) myToast.make_Blue(getActivity(), message, Toast.LENGTH_LONG).show();
		// The picker opens after the switch statement, so each colour case only configures it.
		if (cpd != null) cpd.show();
	}
}
