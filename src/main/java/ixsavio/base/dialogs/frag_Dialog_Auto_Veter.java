/*
 * Shows and saves the Auto_Veter settings: four on/off switches and six numeric fields, all kept
 * in IxsaVio.Options. Opening reads each key with its default and turns stored units into the ones
 * typed by the user; Save turns them back and writes each value, removing the key when a switch is
 * off or a field is empty. The switches are written before the numeric parsing, so a bad number in
 * a field cannot stop them being saved.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Auto_Veter extends DialogFragment {

	Switch sw_On, sw_Full, sw_US, sw_Arrow;
	EditText et_H_min, et_T_min, et_T_act, et_UO, et_Max, et_Size;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_auto_veter, new LinearLayout(getActivity()), false);

		sw_On = view.findViewById(R.id.sw_On);
		// A missing key means off, matching Save below, which removes the key instead of storing
		// false.
		sw_On.setChecked(IxsaVio.Options.getBoolean("auto_veter_On", false));
		sw_Full = view.findViewById(R.id.sw_Full);
		sw_Full.setChecked(IxsaVio.Options.getBoolean("auto_veter_Full", false));
		sw_US = view.findViewById(R.id.sw_US);
		sw_US.setChecked(IxsaVio.Options.getBoolean("auto_veter_US", false));
		sw_Arrow = view.findViewById(R.id.sw_Arrow);
		sw_Arrow.setChecked(IxsaVio.Options.getBoolean("auto_veter_Arrow", false));

		TextView tv = view.findViewById(R.id.tv_H);
		// The label shows the string F.getH returns, and the same string is given to F.toH below,
		// so label and number are built from one value.
		tv.setText(getString(R.string.opt_Auto_Veter_Hmin).concat(", ").concat(F.getH(getActivity())));
		et_H_min = view.findViewById(R.id.et_H);
		// Stored under auto_veter_H_min with default 0, passed to F.toH with "m" and that string,
		// then rounded to a whole number; a save without editing writes the rounded figure back.
		et_H_min.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("auto_veter_H_min", (float) 0.), "m", F.getH(getActivity())))));

		et_T_min = view.findViewById(R.id.et_T);
		// Stored in milliseconds, shown in seconds: the default 15000 displays as 15, and integer
		// division drops any remainder.
		et_T_min.setText(String.valueOf(IxsaVio.Options.getLong("auto_veter_T_min", 15 * 1000) / 1000));

		et_T_act = view.findViewById(R.id.et_T_act);
		// Stored in milliseconds, shown in minutes: the default 600000 displays as 10, while a
		// stored 90000 would display as 1 and save back as 60000.
		et_T_act.setText(String.valueOf(IxsaVio.Options.getLong("auto_veter_T_act", 10 * 60 * 1000) / 60000));

		et_UO = view.findViewById(R.id.et_UO);
		et_UO.setText(String.valueOf(IxsaVio.Options.getFloat("auto_veter_UO", (float) 20.)));

		et_Max = view.findViewById(R.id.et_Max);
		et_Max.setText(String.valueOf(IxsaVio.Options.getInt("auto_veter_Acc_Max", 12)));

		et_Size = view.findViewById(R.id.et_Size_Font);
		et_Size.setText(String.valueOf(IxsaVio.Options.getInt("Auto_Veter_font_size", 14)));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.GPS_Auto_Veter)
				.setView(view)
				.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
					// Switches go first and outside the try, so they are saved even when a field
					// below holds text that cannot be parsed.
					public void onClick(DialogInterface dialog, int id) {
						if (sw_On.isChecked())
							IxsaVio.Options.edit().putBoolean("auto_veter_On", true).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_On").apply();
						if (sw_Full.isChecked())
							IxsaVio.Options.edit().putBoolean("auto_veter_Full", true).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_Full").apply();
						if (sw_US.isChecked())
							IxsaVio.Options.edit().putBoolean("auto_veter_US", true).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_US").apply();
						if (sw_Arrow.isChecked())
							IxsaVio.Options.edit().putBoolean("auto_veter_Arrow", true).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_Arrow").apply();
						// The height is converted back from the displayed unit into metres. An empty
						// field removes the key, which brings
						// the read default back.
						try {
						if (et_H_min.getText().length() > 0)
							IxsaVio.Options.edit().putFloat("auto_veter_H_min", (float) F.toH(Float.parseFloat(et_H_min.getText().toString()), F.getH(getActivity()), "m")).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_H_min").apply();
						// Seconds typed become milliseconds again: 20 is saved as 20000.
						if (et_T_min.getText().length() > 0)
							IxsaVio.Options.edit().putLong("auto_veter_T_min", Long.parseLong(et_T_min.getText().toString()) * 1000).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_T_min").apply();
						// Minutes typed become milliseconds: 5 is saved as 300000.
						if (et_T_act.getText().length() > 0)
							IxsaVio.Options.edit().putLong("auto_veter_T_act", Long.parseLong(et_T_act.getText().toString()) * 60000).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_T_act").apply();
						if (et_UO.getText().length() > 0)
							IxsaVio.Options.edit().putFloat("auto_veter_UO", Float.parseFloat(et_UO.getText().toString())).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_UO").apply();
						// Integer.parseInt rejects a decimal point, so 12.5 here throws and also
						// skips the font size write after it.
						if (et_Max.getText().length() > 0)
							IxsaVio.Options.edit().putInt("auto_veter_Acc_Max", Integer.parseInt(et_Max.getText().toString())).apply();
						else
							IxsaVio.Options.edit().remove("auto_veter_Acc_Max").apply();
						if (et_Size.getText().length() > 0)
							IxsaVio.Options.edit().putInt("Auto_Veter_font_size", Integer.parseInt(et_Size.getText().toString())).apply();
						else
							IxsaVio.Options.edit().remove("Auto_Veter_font_size").apply();
						} catch (NumberFormatException e) {
							// Text that is not a number stops here; the remaining values keep their stored values.
						}
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closes without writing, so every edit in the dialog is dropped.
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}

}
