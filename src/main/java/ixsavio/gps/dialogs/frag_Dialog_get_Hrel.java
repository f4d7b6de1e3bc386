/*
 * Shows a dialog that takes a strip half-width in the user's distance unit, converts it to whole
 * metres and starts the shared loader dialog with task id 6. The metres value and the calc switch
 * state travel to the loader in a Bundle. The app-wide options keep the default distance and the
 * switch state, so the dialog reopens with the last saved values.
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
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

/**
 * Полуширина полосы dL для расчёта относительных высот рельефа и препятствий по маршруту
 * (load_H_rel, id 6 в frag_Dialog_Load_DB). dL в Bundle - в метрах.
 */
public class frag_Dialog_get_Hrel extends DialogFragment {
	EditText et_DL;
	Switch sw_Default, sw_Calc;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_h_rel, new LinearLayout(getActivity()), false);
		final String unit = F.getS(getActivity());
		((TextView) v.findViewById(R.id.tv_DL)).setText(getString(R.string.get_Hrel_dL) + ", " + unit);
		et_DL = (EditText) v.findViewById(R.id.et_DL);
		// The stored value is in metres, with 5000 when unset. It is converted to the display unit
		// and passed through F.Round(…, 100) before it is shown.
		et_DL.setText(String.valueOf(F.Round(F.toS(IxsaVio.Options.getInt("Hrel_dL", 5000), "m", unit), 100)));
		sw_Default = (Switch) v.findViewById(R.id.sw_Default);
		sw_Calc = (Switch) v.findViewById(R.id.sw_Calc);
		sw_Calc.setChecked(IxsaVio.Options.getBoolean("Hrel_show_Calc", false));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.GPS_Calc_Route_Hbez)
				.setView(v)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String s = et_DL.getText().toString().trim();
						// Empty or unparsable input closes the dialog without saving options or
						// starting the loader.
						if (s.isEmpty()) return;
						double d;
						try { d = Double.parseDouble(s); } catch (NumberFormatException e) { return; }
						// Converts back from the display unit to metres and rounds to an int,
						// which is the unit both the option and the Bundle use.
						int dL = (int) Math.round(F.toS(d, unit, "m"));
						// The distance becomes the new default only while sw_Default is on; the
						// calc switch state is saved on every confirm.
						if (sw_Default.isChecked()) IxsaVio.Options.edit().putInt("Hrel_dL", dL).apply();
						IxsaVio.Options.edit().putBoolean("Hrel_show_Calc", sw_Calc.isChecked()).apply();
						Bundle b = new Bundle();
						b.putInt("id", 6);
						b.putInt("dL", dL);
						b.putBoolean("show_Calc", sw_Calc.isChecked());
						// The Bundle goes to the loader through this static init call, not as
						// fragment arguments, so init must run before show.
						frag_Dialog_Load_DB.init(b);
						new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}
}
