/*
 * Edits the input data of one of seven calculation profiles and starts the route calculation.
 * `keys` and `ids` are parallel arrays: `keys[i]` plus the profile number is the Options key for
 * the field `ids[i]`. Choosing a profile in the spinner reloads the fields through `put_Prof`. The
 * positive button saves all fields for the selected profile, records it as `n_Prof`, and calls
 * `calc_Route` with -1 as the last argument. The neutral button removes only the per-profile keys.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Route;

/**
 * Исходные данные ИШР (инженерно-штурманского расчёта) по профилю n: массы, топливо, время
 * цели/взлёта, взлёт и посадка. Хранятся в Options с суффиксом номера профиля, затем расчёт
 * маршрута gps_Route.calc_Route.
 */
public class frag_Dialog_Route_Calc extends DialogFragment {
	// ключи профиля (строки) и поля ввода в том же порядке
	static final String[] keys = {"IShR_G_Empty", "IShR_G_Cargo", "IShR_G_Fuel", "IShR_ro_Fuel", "IShR_d_Tar",
			"IShR_t_Tar", "IShR_UTC_Tar", "IShR_t_Vzl", "IShR_Gt_Vzl", "IShR_t_Pos", "IShR_Gt_Pos"};
	/**
	 * Must stay in step with `keys` by index; `ets[3]` is the density field that the save check
	 * reads.
	 */
	static final int[] ids = {R.id.etGPustoy, R.id.etGGruz, R.id.etGToplivo, R.id.et_roToplivo, R.id.et_Date,
			R.id.et_TT, R.id.et_UTC, R.id.ett_Vzlet, R.id.etGt_Vzlet, R.id.ett_Pos, R.id.etGt_Pos};
	final EditText[] ets = new EditText[ids.length];
	CheckBox cb_Litr;
	Switch sw_Tar, sw_Sun, sw_csv, sw_Hbez;
	Spinner sp_Prof;
	/**
	 * Taken from `IxsaVio.Options` when the fragment object is constructed.
	 */
	final SharedPreferences Options = IxsaVio.Options;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_start_ras, new ScrollView(getActivity()), false);
		for (int i = 0; i < ids.length; i++) ets[i] = (EditText) v.findViewById(ids[i]);
		cb_Litr = (CheckBox) v.findViewById(R.id.cb_Litr);
		sw_Tar = (Switch) v.findViewById(R.id.sw_Tar);
		sw_Sun = (Switch) v.findViewById(R.id.sw_Sun);
		sw_csv = (Switch) v.findViewById(R.id.sw_csv);
		sw_Hbez = (Switch) v.findViewById(R.id.sw_Hbez);
		// These three switches are global rather than per profile, so they keep their state when
		// the profile changes.
		sw_Sun.setChecked(Options.getBoolean("IShR_Day_Night", false));
		sw_csv.setChecked(Options.getBoolean("IShR_bo_CSV", false));
		sw_Hbez.setChecked(Options.getBoolean("IShR_bo_Hbez", false));

		// профили 1..7 (номер профиля n_Prof общий с frag_Dialog_RPI)
		String[] profs = new String[7];
		// Spinner position 0..6 is the key suffix, e.g. `IShR_G_Fuel0` for the profile shown as 1.
		for (int i = 0; i < profs.length; i++) profs[i] = getString(R.string.st_Prof) + " " + (i + 1);
		sp_Prof = (Spinner) v.findViewById(R.id.sp_Prof);
		sp_Prof.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, profs));
		sp_Prof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int n, long id) {
				// Switching profile reloads the fields and discards any unsaved edits.
				put_Prof(n);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// `put_Prof` is also called directly, so the fields are filled without waiting for the
		// spinner listener.
		int n = Options.getInt("n_Prof", 0);
		sp_Prof.setSelection(n);
		put_Prof(n);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.isr_prof_title)
				.setView(v)
				.setPositiveButton(R.string.GPS_Calc_Route, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int n = sp_Prof.getSelectedItemPosition();
						// литры без плотности не пересчитать
						if (cb_Litr.isChecked() && ets[3].getText().toString().trim().isEmpty()) {
							// Returning here still closes the dialog, with nothing saved and no
							// calculation.
							myToast.make_Red(getActivity(), R.string.IShR_err_Litr_On, myToast.LONG).show();
							return;
						}
						// Everything is written in one `apply` before `calc_Route` reads `n_Prof`
						// back.
						SharedPreferences.Editor ed = Options.edit();
						// Texts are trimmed, and an empty field is stored as an empty string
						// rather than removed.
						for (int i = 0; i < keys.length; i++) ed.putString(keys[i] + n, ets[i].getText().toString().trim());
						ed.putBoolean("IShR_Gt_Litr" + n, cb_Litr.isChecked())
								.putBoolean("IShR_bo_Tar" + n, sw_Tar.isChecked())
								.putInt("n_Prof", n)
								.putBoolean("IShR_Day_Night", sw_Sun.isChecked())
								.putBoolean("IShR_bo_CSV", sw_csv.isChecked())
								.putBoolean("IShR_bo_Hbez", sw_Hbez.isChecked())
								.apply();
						((gps_Route) getActivity()).calc_Route(false, Options.getInt("n_Prof", 0), -1);
					}
				})
				.setNeutralButton(R.string.isr_Reset_Calc, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// очистка данных профиля
						int n = sp_Prof.getSelectedItemPosition();
						SharedPreferences.Editor ed = Options.edit();
						// No recalculation follows. The global switches and `n_Prof` are left as
						// they are.
						for (String k : keys) ed.remove(k + n);
						ed.remove("IShR_Gt_Litr" + n).remove("IShR_bo_Tar" + n).apply();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}

	// поля профиля n из Options
	void put_Prof(int n) {
		// Missing keys give empty fields and unchecked boxes.
		for (int i = 0; i < keys.length; i++) ets[i].setText(Options.getString(keys[i] + n, ""));
		cb_Litr.setChecked(Options.getBoolean("IShR_Gt_Litr" + n, false));
		sw_Tar.setChecked(Options.getBoolean("IShR_bo_Tar" + n, false));
	}
}
