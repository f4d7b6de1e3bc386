/*
 * Dialog that records the actual fuel and cargo at one route point and recalculates the route from
 * that point. `init` must run before the dialog is shown, because `pos_PPM` is a static shared by
 * every instance. It picks the point for the title and is passed to `calc_Route` as the third
 * argument. Both fields are prefilled from and saved back to Options under `fakt_G_Fuel` and
 * `fakt_G_Cargo`, so the last entered values reappear for any point.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Route;

/**
 * Фактические данные на ППМ: топливо на борту и нагрузка. С этого ППМ расчёт маршрута ведётся
 * от фактического остатка топлива (gps_Route.calc_Route, id_Fakt_PPM).
 */
public class frag_Dialog_Fakt_Data_PPM extends DialogFragment {
	/**
	 * Static, so it survives into `onCreateDialog`, but the next `init` call overwrites it. It is
	 * zero-based and shown plus one in the title, e.g. 0 gives "1. name".
	 */
	static int pos_PPM;
	EditText et_Fuel, et_Cargo;

	public static void init(int posPPM) {
		pos_PPM = posPPM;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fakt_data_ppm, new LinearLayout(getActivity()), false);
		et_Fuel = (EditText) v.findViewById(R.id.etGToplivo);
		et_Cargo = (EditText) v.findViewById(R.id.etGGruz);
		et_Fuel.setText(IxsaVio.Options.getString("fakt_G_Fuel", ""));
		et_Cargo.setText(IxsaVio.Options.getString("fakt_G_Cargo", ""));
		// The host must be a `gps_Route`; the cast throws for any other activity.
		final gps_Route act = (gps_Route) getActivity();
		return new AlertDialog.Builder(act)
				.setTitle((pos_PPM + 1) + ". " + act.route.ppms.get(pos_PPM).Name)
				.setView(v)
				.setPositiveButton(R.string.GPS_Calc_Route, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// пустое поле - данных нет
						IxsaVio.Options.edit().putString("fakt_G_Fuel", et_Fuel.getText().toString().trim())
								.putString("fakt_G_Cargo", et_Cargo.getText().toString().trim()).apply();
						// The values are saved before `calc_Route` runs, so the calculation sees
						// the new strings. The profile is whatever `n_Prof` holds, 0 if unset.
						act.calc_Route(false, IxsaVio.Options.getInt("n_Prof", 0), pos_PPM);
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}
}
