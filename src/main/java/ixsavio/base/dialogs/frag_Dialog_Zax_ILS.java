/*
 * Builds a settings dialog for the ILS defaults. onCreateDialog inflates the layout, fills each
 * label and text field from IxsaVio.Options, and attaches three buttons. Stored values go through
 * F converters on the way in, and back through the same converters with the two unit arguments
 * swapped on the way out. Save writes each field under the key it was read from and deletes the
 * key when the field is empty, so the getter's hard-coded fallback applies next time. Reset
 * deletes every key Save writes, and Cancel writes nothing; the view fields are shared between
 * onCreateDialog and the Save listener, which relies on onCreateDialog having assigned them.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Dialog for editing the stored default values of the ILS approach calculations. Every value is
 * kept in IxsaVio.Options in fixed base units (metres, km/h, whole numbers for bank), and shown
 * here in the user's chosen units.
 */
public class frag_Dialog_Zax_ILS extends DialogFragment {
	
	/**
	 * Two switches whose stored fallback is true; their checked state is read back in the Save
	 * listener.
	 */
	Switch sw_W, sw_Vis;
	/**
	 * Labels filled once from format resources with the results of F getters; nothing reads them
	 * back.
	 */
	TextView tv_ILS, tv_ILS_H,
		tv_BK_1, tv_BK_2, tv_BK_3, tv_BK_4,
		tv_RU, tv_180_1, tv_180_4;
	/**
	 * One editable field per stored key; the Save listener reads these after the dialog is shown,
	 * so each must be assigned in onCreateDialog before any button can fire.
	 */
	EditText et_ILS_H, et_ILS_L, et_ILS_V, et_ILS_Kren,
		et_BK_1_D, et_BK_1_V, et_BK_1_Kren,
		et_MK_1_D, 
		et_BK_2_V, et_BK_2_Kren,
		et_BK_Sh,
		et_BK_3_V, et_BK_3_Kren,
		et_BK_4_D, et_BK_4_V, et_BK_4_Kren,
		et_RU_1_D, et_RU_4_D, et_RU_V, et_RU_Kren,
		et_180_1_D, et_180_1_V, et_180_1_Kren,
		et_180_4_D, et_180_4_V, et_180_4_Kren;
	/**
	 * Radio pair for the zax_BK_R key; only rb_R's checked state is saved, so a checked rb_LUR is
	 * stored as false.
	 */
	RadioButton rb_R, rb_LUR;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
        // The throwaway ScrollView is passed as parent with attachToRoot false, so the inflater
        // can apply the root's layout attributes without attaching the view; setView on the
        // builder gives it its real parent.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_zax_ils, 
        								new ScrollView(getActivity()), false);
		
        tv_ILS_H = (TextView) v.findViewById(R.id.tv_ILS_H);
        // Each label's format resource must have as many placeholders as arguments passed; this
        // one takes a single F.getH result.
        tv_ILS_H.setText(String.format(
        					getString(R.string.ILS_H_kr), 
        					F.getH(getActivity())));
        et_ILS_H = (EditText) v.findViewById(R.id.et_ILS_H);
        // ILS_H is read as a float with 300 as fallback and passed to F.toH with "m" before the
        // F.getH result; the Save path passes these two unit arguments in the opposite order. The
        // key must stay a float, because Save writes it with putFloat and reading a float key with
        // getInt would throw ClassCastException.
        et_ILS_H.setText(String.valueOf(F.toH(
        							IxsaVio.Options.getFloat("ILS_H", 300), 
        							"m", F.getH(getActivity()))));
        
		tv_ILS = (TextView) v.findViewById(R.id.tv_ILS);
        // Two placeholders here, filled from F.getS then F.getV.
        tv_ILS.setText(String.format(
        					getString(R.string.zax_Data_ILS), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_ILS_L = (EditText) v.findViewById(R.id.et_ILS_L);
        // Unlike ILS_H, ILS_L is stored as an int, so distance keys are read with getInt and
        // written back after Math.round; the converted value is shown as returned, without
        // rounding.
        et_ILS_L.setText(String.valueOf(F.toS(
        							IxsaVio.Options.getInt("ILS_L", 21000), 
        							"m", F.getS(getActivity()))));
        et_ILS_V = (EditText) v.findViewById(R.id.et_ILS_V);
        // Speeds are stored as floats but shown through Math.round, so a conversion giving 299.6
        // appears as 300, and an unedited Save converts 300 back rather than the original float.
        et_ILS_V.setText(String.valueOf(Math.round(F.toV(
        							IxsaVio.Options.getFloat("ILS_V", 300), 
        							"km/h", F.getV(getActivity())))));
        et_ILS_Kren = (EditText) v.findViewById(R.id.et_ILS_Kren);
        // Integer keys are shown and stored with no unit conversion; every one of them falls back
        // to 20.
        et_ILS_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_Kren", 20)));
        
        tv_BK_1 = (TextView) v.findViewById(R.id.tv_ILS_BK_1);
        tv_BK_1.setText(String.format(
        					getString(R.string.zax_Data_ILS_BK_1), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_BK_1_D = (EditText) v.findViewById(R.id.et_ILS_BK_1_D);
        // The numeric fallbacks live only in these load calls within this dialog; the Reset
        // handler lists the same keys by name but holds no values.
        et_BK_1_D.setText(String.valueOf(F.toS(
        							IxsaVio.Options.getInt("ILS_BK_1_D", 10000), 
        							"m", F.getS(getActivity()))));
        et_BK_1_V = (EditText) v.findViewById(R.id.et_ILS_BK_1_V);
        et_BK_1_V.setText(String.valueOf(Math.round(F.toV(
        							IxsaVio.Options.getFloat("ILS_BK_1_V", 300), 
        							"km/h", F.getV(getActivity())))));
        et_BK_1_Kren = (EditText) v.findViewById(R.id.et_ILS_BK_1_Kren);
        et_BK_1_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_1_Kren", 20)));
        
        tv_BK_2 = (TextView) v.findViewById(R.id.tv_ILS_BK_2);
        tv_BK_2.setText(String.format(
        					getString(R.string.zax_Data_ILS_BK_2), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_MK_1_D = (EditText) v.findViewById(R.id.et_ILS_MK_1_D);
        et_MK_1_D.setText(String.valueOf(F.toS(
        							IxsaVio.Options.getInt("ILS_MK_1_D", 4000), 
        							"m", F.getS(getActivity()))));
        et_BK_2_V = (EditText) v.findViewById(R.id.et_ILS_BK_2_V);
        et_BK_2_V.setText(String.valueOf(Math.round(F.toV(
        							IxsaVio.Options.getFloat("ILS_BK_2_V", 300), 
        							"km/h", F.getV(getActivity())))));
        et_BK_2_Kren = (EditText) v.findViewById(R.id.et_ILS_BK_2_Kren);
        et_BK_2_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_2_Kren", 20)));
        
        tv_BK_3 = (TextView) v.findViewById(R.id.tv_ILS_BK_3);
        tv_BK_3.setText(String.format(
        					getString(R.string.zax_Data_ILS_BK_3), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_BK_Sh = (EditText) v.findViewById(R.id.et_ILS_BK_Sh);
        et_BK_Sh.setText(String.valueOf(F.toS(
        							IxsaVio.Options.getInt("ILS_BK_Sh", 12000), 
        							"m", F.getS(getActivity()))));
        et_BK_3_V = (EditText) v.findViewById(R.id.et_ILS_BK_3_V);
        et_BK_3_V.setText(String.valueOf(Math.round(F.toV(
        							IxsaVio.Options.getFloat("ILS_BK_3_V", 300), 
        							"km/h", F.getV(getActivity())))));
        et_BK_3_Kren = (EditText) v.findViewById(R.id.et_ILS_BK_3_Kren);
        et_BK_3_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_3_Kren", 20)));
        
        tv_BK_4 = (TextView) v.findViewById(R.id.tv_ILS_BK_4);
        // tv_BK_4 uses the same format resource as tv_ILS, with the same two arguments.
        tv_BK_4.setText(String.format(
        					getString(R.string.zax_Data_ILS), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_BK_4_D = (EditText) v.findViewById(R.id.et_ILS_BK_4_D);
        et_BK_4_D.setText(String.valueOf(F.toS(
        							IxsaVio.Options.getInt("ILS_BK_4_D", 21000), 
        							"m", F.getS(getActivity()))));
        et_BK_4_V = (EditText) v.findViewById(R.id.et_ILS_BK_4_V);
        et_BK_4_V.setText(String.valueOf(Math.round(F.toV(
        							IxsaVio.Options.getFloat("ILS_BK_4_V", 300), 
        							"km/h", F.getV(getActivity())))));
        et_BK_4_Kren = (EditText) v.findViewById(R.id.et_ILS_BK_4_Kren);
        et_BK_4_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_BK_4_Kren", 20)));
        
        tv_RU = (TextView) v.findViewById(R.id.tv_ILS_RU);
        // This format takes three arguments, F.getS twice and then F.getV, so the resource needs
        // three placeholders in that order.
        tv_RU.setText(String.format(
        					getString(R.string.zax_Data_ILS_RU), 
        					F.getS(getActivity()), F.getS(getActivity()), 
        					F.getV(getActivity())));
        et_RU_1_D = (EditText) v.findViewById(R.id.et_ILS_RU_1_D);
        et_RU_1_D.setText(String.valueOf(F.toS(
							IxsaVio.Options.getInt("ILS_RU_1_D", 4000), 
							"m", F.getS(getActivity()))));
        et_RU_4_D = (EditText) v.findViewById(R.id.et_ILS_RU_4_D);
        et_RU_4_D.setText(String.valueOf(F.toS(
							IxsaVio.Options.getInt("ILS_RU_4_D", 12000), 
							"m", F.getS(getActivity()))));
        et_RU_V = (EditText) v.findViewById(R.id.et_ILS_RU_V);
        et_RU_V.setText(String.valueOf(Math.round(F.toV(
							IxsaVio.Options.getFloat("ILS_RU_V", 300), 
							"km/h", F.getV(getActivity())))));
        et_RU_Kren = (EditText) v.findViewById(R.id.et_ILS_RU_Kren);
        et_RU_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_RU_Kren", 20)));
        
        tv_180_1 = (TextView) v.findViewById(R.id.tv_ILS_180_1);
        tv_180_1.setText(String.format(
        					getString(R.string.zax_Data_ILS_180_1), 
        					F.getS(getActivity()), F.getV(getActivity())));
        tv_180_4 = (TextView) v.findViewById(R.id.tv_ILS_180_4);
        // tv_180_4 also reuses the tv_ILS format resource.
        tv_180_4.setText(String.format(
        					getString(R.string.zax_Data_ILS), 
        					F.getS(getActivity()), F.getV(getActivity())));
        et_180_1_D = (EditText) v.findViewById(R.id.et_ILS_180_1_D);
        et_180_1_D.setText(String.valueOf(F.toS(
							IxsaVio.Options.getInt("ILS_180_1_D", 5000), 
							"m", F.getS(getActivity()))));
        et_180_1_V = (EditText) v.findViewById(R.id.et_ILS_180_1_V);
        et_180_1_V.setText(String.valueOf(Math.round(F.toV(
							IxsaVio.Options.getFloat("ILS_180_1_V", 300), 
							"km/h", F.getV(getActivity())))));
        et_180_1_Kren = (EditText) v.findViewById(R.id.et_ILS_180_1_Kren);
        et_180_1_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_180_1_Kren", 20)));
        et_180_4_D = (EditText) v.findViewById(R.id.et_ILS_180_4_D);
        et_180_4_D.setText(String.valueOf(F.toS(
							IxsaVio.Options.getInt("ILS_180_4_D", 15000), 
							"m", F.getS(getActivity()))));
        et_180_4_V = (EditText) v.findViewById(R.id.et_ILS_180_4_V);
        et_180_4_V.setText(String.valueOf(Math.round(F.toV(
							IxsaVio.Options.getFloat("ILS_180_4_V", 300), 
							"km/h", F.getV(getActivity())))));
        et_180_4_Kren = (EditText) v.findViewById(R.id.et_ILS_180_4_Kren);
        et_180_4_Kren.setText(String.valueOf(IxsaVio.Options.getInt("ILS_180_4_Kren", 20)));
        
        rb_R = (RadioButton) v.findViewById(R.id.rb_R);
        rb_LUR = (RadioButton) v.findViewById(R.id.rb_LUR);
        // With no stored key the fallback false checks rb_LUR, so one button of the pair is always
        // checked when the dialog opens.
        if (IxsaVio.Options.getBoolean("zax_BK_R", false)) {
        	rb_R.setChecked(true);
        } else {
        	rb_LUR.setChecked(true);
        }
        
        
        sw_W = (Switch) v.findViewById(R.id.sw_W);
        // Both switches fall back to true, which matches the Save listener deleting the key
        // instead of storing true.
        sw_W.setChecked(IxsaVio.Options.getBoolean("sw_ILS_4rt_Wfakt", true));
        sw_Vis = (Switch) v.findViewById(R.id.sw_Vis);
        sw_Vis.setChecked(IxsaVio.Options.getBoolean("sw_ILS_Vis_PPM", true));
        
        
        
		// The builder marks the dialog not cancelable; each of the three button handlers runs and
		// then the AlertDialog dismisses itself.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.zax_Default_Value)
		.setView(v)
		.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
			
			// Handles the fields in layout order, each through its own edit().apply(), so each key
			// is applied on its own. An empty field removes its key, which makes the next getter
			// call return its hard-coded fallback.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// A checked switch removes the key instead of storing true; since the getter falls
				// back to true, both give the same read result, and only false is ever written.
				if (sw_W.isChecked()) {
					IxsaVio.Options.edit().remove("sw_ILS_4rt_Wfakt").apply();
				} else {
					IxsaVio.Options.edit().putBoolean("sw_ILS_4rt_Wfakt", false).apply();
				}
				
				if (sw_Vis.isChecked()) {
					IxsaVio.Options.edit().remove("sw_ILS_Vis_PPM").apply();
				} else {
					IxsaVio.Options.edit().putBoolean("sw_ILS_Vis_PPM", false).apply();
				}
				 
				// length() < 1 means the field holds no text; such a field removes its key and is
				// not parsed.
				if (et_ILS_H.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_H").apply();
						} else {
					// The typed value is converted with the F.getH result first and "m" second,
					// the reverse of the load call, then narrowed to float for putFloat.
					IxsaVio.Options.edit().putFloat(
							"ILS_H", 
							(float) F.toH(
									Double.parseDouble(et_ILS_H.getText().toString()),
									F.getH(getActivity()), "m")).apply();
				}
				 
				if (et_ILS_L.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_L").apply();
					} else {
					// Distances go to float, then Math.round to an int, so a converted 20999.6 is
					// stored as 21000 and a converted 0.5 becomes 1.
					IxsaVio.Options.edit().putInt(
							"ILS_L",
							Math.round((float) F.toS(
									Double.parseDouble(et_ILS_L.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_ILS_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_V").apply();
					} else {
						// Speeds are not rounded on save even though they were shown rounded; the
						// float keeps whatever fraction the conversion returns.
						IxsaVio.Options.edit().putFloat(
							"ILS_V",
							(float) F.toV(
									Double.parseDouble(et_ILS_V.getText().toString()),
									F.getV(getActivity()), 
									"km/h")).apply();
				}
				 
				if (et_ILS_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_Kren").apply();
					} else {
						// Integer fields are parsed straight into putInt with no conversion, the
						// same key type the load path reads with getInt.
						IxsaVio.Options.edit().putInt(
							"ILS_Kren",
							Integer.parseInt(et_ILS_Kren.getText().toString())).apply();
				}
				 
				if (et_BK_1_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_1_D").apply();
					} else {
					// Same distance pattern as ILS_L: convert with the display unit first, round,
					// and store as int.
					IxsaVio.Options.edit().putInt(
							"ILS_BK_1_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_BK_1_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_BK_1_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_1_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_BK_1_V",
							(float) F.toV(
									Double.parseDouble(et_BK_1_V.getText().toString()),
									F.getV(getActivity()), 
									"km/h")).apply();
				}
				
				if (et_BK_1_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_1_Kren").apply();
					} else {
						// Same integer pattern as ILS_Kren.
						IxsaVio.Options.edit().putInt(
							"ILS_BK_1_Kren",
							Integer.parseInt(et_BK_1_Kren.getText().toString())).apply();
				}
				 
				if (et_MK_1_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_MK_1_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_MK_1_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_MK_1_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				
				if (et_BK_2_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_2_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_BK_2_V",
							(float) F.toV(
									Double.parseDouble(et_BK_2_V.getText().toString()),
									F.getV(getActivity()), 
									"km/h")).apply();
				}
				 
				if (et_BK_2_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_2_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_BK_2_Kren",
							Integer.parseInt(et_BK_2_Kren.getText().toString())).apply();
				}
				 
				if (et_BK_Sh.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_Sh").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_BK_Sh",
							Math.round((float) F.toS(
									Double.parseDouble(et_BK_Sh.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				
				if (et_BK_3_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_3_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_BK_3_V",
							(float) F.toV(
									Double.parseDouble(et_BK_3_V.getText().toString()),
									F.getV(getActivity()), 
									"km/h")).apply();
				}
				 
				if (et_BK_3_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_3_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_BK_3_Kren",
							Integer.parseInt(et_BK_3_Kren.getText().toString())).apply();
				}
				
				if (et_BK_4_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_4_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_BK_4_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_BK_4_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_BK_4_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_4_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_BK_4_V",
							(float) F.toV(
									Double.parseDouble(et_BK_4_V.getText().toString()),
									F.getV(getActivity()), 
									"km/h")).apply();
				}
				
				if (et_BK_4_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_BK_4_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_BK_4_Kren",
							Integer.parseInt(et_BK_4_Kren.getText().toString())).apply();
				}
				// The radio choice is always written and never removed, so after Save the key
				// exists even when its value equals the false fallback.
				IxsaVio.Options.edit().putBoolean("zax_BK_R", rb_R.isChecked()).apply();
				
				// The remaining groups follow the same pattern: an empty field removes the key,
				// distance keys are rounded to int, and speed keys stay float.
				if (et_RU_1_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_RU_1_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_RU_1_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_RU_1_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_RU_4_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_RU_4_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_RU_4_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_RU_4_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_RU_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_RU_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_RU_V",
							(float) F.toV(
									Double.parseDouble(et_RU_V.getText().toString()),
									F.getV(getActivity()), "km/h")).apply();
				}
				
				if (et_RU_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_RU_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_RU_Kren",
							Integer.parseInt(et_RU_Kren.getText().toString())).apply();
				}
				
				// Both ends of this group use the distance pattern, as in the RU group above.
				if (et_180_1_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_1_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_180_1_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_180_1_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_180_1_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_1_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_180_1_V",
							(float) F.toV(
									Double.parseDouble(et_180_1_V.getText().toString()),
									F.getV(getActivity()), "km/h")).apply();
				}
				
				if (et_180_1_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_1_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_180_1_Kren",
							Integer.parseInt(et_180_1_Kren.getText().toString())).apply();
				}
				
				if (et_180_4_D.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_4_D").apply();
					} else {
					IxsaVio.Options.edit().putInt(
							"ILS_180_4_D",
							Math.round((float) F.toS(
									Double.parseDouble(et_180_4_D.getText().toString()),
									F.getS(getActivity()), "m"))).apply();
				}
				 
				if (et_180_4_V.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_4_V").apply();
					} else {
						IxsaVio.Options.edit().putFloat(
							"ILS_180_4_V",
							(float) F.toV(
									Double.parseDouble(et_180_4_V.getText().toString()),
									F.getV(getActivity()), "km/h")).apply();
				}
				
				// This is the last key written; no later step depends on the earlier ones, so the
				// order only sets the sequence of the separate apply calls.
				if (et_180_4_Kren.getText().length() < 1) {
					IxsaVio.Options.edit().remove("ILS_180_4_Kren").apply();
					} else {
						IxsaVio.Options.edit().putInt(
							"ILS_180_4_Kren",
							Integer.parseInt(et_180_4_Kren.getText().toString())).apply();
				}
			}
		})
		.setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
			
			// Removes every key the Save listener writes, the two switch keys and the radio key
			// included, without touching the fields. Because the dialog then closes, the next
			// opening shows each getter's fallback, such as 21000 for ILS_L before conversion and
			// 20 for the integer keys.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IxsaVio.Options.edit().remove("sw_ILS_4rt_Wfakt").apply();
				IxsaVio.Options.edit().remove("sw_ILS_Vis_PPM").apply();
				IxsaVio.Options.edit().remove("ILS_H").apply();
				IxsaVio.Options.edit().remove("ILS_L").apply();
				IxsaVio.Options.edit().remove("ILS_V").apply();
				IxsaVio.Options.edit().remove("ILS_Kren").apply();
				
				IxsaVio.Options.edit().remove("ILS_BK_1_D").apply();
				IxsaVio.Options.edit().remove("ILS_BK_1_V").apply();
				IxsaVio.Options.edit().remove("ILS_BK_1_Kren").apply();
				IxsaVio.Options.edit().remove("ILS_MK_1_D").apply();
				IxsaVio.Options.edit().remove("ILS_BK_2_V").apply();
				IxsaVio.Options.edit().remove("ILS_BK_2_Kren").apply();
				IxsaVio.Options.edit().remove("ILS_BK_Sh").apply();
				IxsaVio.Options.edit().remove("ILS_BK_3_V").apply();
				IxsaVio.Options.edit().remove("ILS_BK_3_Kren").apply();
				IxsaVio.Options.edit().remove("ILS_BK_4_D").apply();
				IxsaVio.Options.edit().remove("ILS_BK_4_V").apply();
				IxsaVio.Options.edit().remove("ILS_BK_4_Kren").apply();
				// With zax_BK_R removed, the next opening checks rb_LUR through the false
				// fallback.
				IxsaVio.Options.edit().remove("zax_BK_R").apply();
				
				// The RU and 180 keys are cleared in the same way as the groups above.
				IxsaVio.Options.edit().remove("ILS_RU_1_D").apply();
				IxsaVio.Options.edit().remove("ILS_RU_4_D").apply();
				IxsaVio.Options.edit().remove("ILS_RU_V").apply();
				IxsaVio.Options.edit().remove("ILS_RU_Kren").apply();
				
				IxsaVio.Options.edit().remove("ILS_180_1_D").apply();
				IxsaVio.Options.edit().remove("ILS_180_1_V").apply();
				IxsaVio.Options.edit().remove("ILS_180_1_Kren").apply();
				IxsaVio.Options.edit().remove("ILS_180_4_D").apply();
				IxsaVio.Options.edit().remove("ILS_180_4_V").apply();
				IxsaVio.Options.edit().remove("ILS_180_4_Kren").apply();
			}
		})
		.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel writes nothing, so any edits in the fields are lost when the dialog goes
				// away.
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.create();
		
		// DialogFragment shows and dismisses the returned dialog.
		return dlg;
	}
	
	
}
