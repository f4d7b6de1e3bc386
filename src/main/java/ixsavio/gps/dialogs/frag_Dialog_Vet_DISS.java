/*
 * Builds a wind calculation dialog from three inputs: an angle in degrees (etUS), an entered speed
 * and an optional temperature. These are combined with the current track, height and ground speed
 * held in gps_Map's static fields. onCreateDialog only inflates the form and labels the speed and
 * temperature fields with the units from F.getV and F.getT. All computation runs in the positive
 * button's listener, which hands a text report and numeric results to frag_Dialog_Set_Veter. That
 * dialog opens whether or not the calculation threw.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Vist;

public class frag_Dialog_Vet_DISS extends DialogFragment {
	/**
	 * These views are looked up once in onCreateDialog and read later by the click listener, so
	 * they are assigned before any button can be pressed.
	 */
	TextView tv_V, tv_t;
	EditText etV, etUS, etTemperature;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		LayoutInflater ltInflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams") View view = ltInflater.inflate(R.layout.dialog_calc_gps_vet_diss,
				new LinearLayout(getActivity()), false);
		tv_V = view.findViewById(R.id.tv_GPS_Calc_V);
		tv_V.setText(String.format(getString(R.string.st_tv_GPS_Calc_V), F.getV(getActivity())));
		tv_t = view.findViewById(R.id.tv_GPS_Calc_t);
		tv_t.setText(getString(R.string.st_tv_T).concat(", ")
				.concat(F.getT()).concat("\u00B0"));
		etUS = view.findViewById(R.id.etGPS_Calc_US);
		etV = view.findViewById(R.id.etGPS_Calc_V);
		etTemperature = view.findViewById(R.id.etGPS_Calc_t);
		adb.setTitle(R.string.GPS_Calc_VetW_Title).setView(view)
				.setPositiveButton(R.string.st_Ras, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String res = "";
						try {
							// M comes from GM.dM at cur_GP and cur_H divided by 1000, and is
							// subtracted from cur_K to get Kc; for example cur_K 95 and M 5 give
							// 90 before F.to360.
							double M = ((gps_Map) getActivity()).GM.dM(gps_Map.cur_GP,
									gps_Map.cur_H / 1000.0);
							double Kc = F.to360(gps_Map.cur_K - M);
							// A type_H below 2 selects cur_H, otherwise cur_H_bar; dH is added in
							// both cases.
							double Hist = (gps_Map.type_H < 2 ? gps_Map.cur_H
									: gps_Map.cur_H_bar) + gps_Map.dH;
							// An empty or non-numeric speed makes parseDouble throw here, before
							// res is filled, so the result dialog then shows only the error text.
							double V_ist, V = F.toV(Double.parseDouble(etV.getText().toString()),
									F.getV(getActivity()), "m/s");

							// With no temperature the entered speed is used unchanged as V_ist.
							// Otherwise Vist.TAS gets the temperature converted with "K", and its
							// fifth argument is false when gps_Map.dVsj is set and true when it is
							// not.
							if (etTemperature.getText().toString().length() > 0)
								if (gps_Map.dVsj) {
									V_ist = Vist.TAS(V, Hist,
											F.toT(
													Double.parseDouble(etTemperature.getText().toString()),
													F.getT(), "K"), 0, false, null);
								} else {
									V_ist = Vist.TAS(V, Hist, F.toT(
											Double.parseDouble(etTemperature.getText().toString()),
											F.getT(), "K"), 0, true, null);
								}
							else
								V_ist = V;
							// Echoes the inputs in display units; the line with the entered speed
							// appears only when a temperature was given, and the m/s values V_ist
							// and cur_W are converted back and rounded.
							res = getString(R.string.st_Dano)
									.concat(":\n")
									.concat(getString(R.string.st_USf)).concat(" = ").concat(etUS.getText().toString()).concat("\u00B0.\n")
									.concat(getString(R.string.GPS_FIPU)).concat(" = ").concat(String.valueOf(F.Round(gps_Map.cur_K, 10))).concat("\u00B0.\n")
									.concat(getString(R.string.GPS_FMPU)).concat(" = ").concat(String.valueOf(F.Round(Kc, 10))).concat("\u00B0")
									.concat(etTemperature.getText().toString().length() > 0 ? ".\n" + getString(R.string.st_Vpr)
											+ " = " + etV.getText().toString() + F.getV(getActivity()) : "").concat(".\n")
									.concat(getString(R.string.st_Vist)).concat(" = ").concat(String.valueOf(Math.round(F.toV(V_ist, "m/s",
									F.getV(getActivity()))))).concat(F.getV(getActivity())).concat(".\n")
									.concat(getString(R.string.GPS_W)).concat(" = ").concat(String.valueOf(Math.round(F.toV(gps_Map.cur_W,
									"m/s", F.getV(getActivity()))))).concat(F.getV(getActivity())).concat(".\n\n")
									.concat(getString(R.string.st_Resh)).concat(":\n");

							// Расчет ветра

							double Vb[] = F.getVet_W(F.to360((Kc - Double.parseDouble(
									etUS.getText().toString()))), Kc, V_ist * 3.6, gps_Map.cur_W * 3.6);
							// Vb comes from F.getVet_W with F.to360(Kc − etUS), Kc and both speeds
							// times 3.6 (m/s to km/h); for example Kc 90 and 10 give 80, and 10
							// m/s gives 36. Vb[1] and Vb[3] are read as km/h, and Vb[2] is a
							// direction also shown as F.to360(Vb[2] − 180), so 270 prints 90.
							res = res.concat("MK\u0441\u043b = ")
									.concat(String.valueOf(Math.round(F.to360((Kc - Double.parseDouble(
											etUS.getText().toString()))))))
									.concat("\u00B0.\n")
									.concat("dU = ")
									.concat(String.valueOf(Math.round(F.toV(Vb[1],
											"km/h", F.getV(getActivity()))))).concat(F.getV(getActivity())).concat(".\n")
									.concat(getString(R.string.st_Wind)).concat(" = ").concat(String.valueOf(Math.round(Vb[2])))
									.concat("\u00B0(").concat(getString(R.string.st_nav)).concat(") = ")
									.concat(String.valueOf(Math.round(F.to360(Vb[2] - 180))))
									.concat("\u00B0(").concat(getString(R.string.st_met)).concat(").\n")
									.concat("U = ").concat(String.valueOf(Math.round(Vb[3])))
									.concat(getString(R.string.st_kmh)).concat(" (")
									.concat(String.valueOf(Math.round(F.toU(Vb[3], "km/h",
											"m/s")))).concat(getString(R.string.st_ms)).concat(", ")
									.concat(String.valueOf(Math.round(F.toU(Vb[3], "km/h",
											"kt")))).concat(getString(R.string.st_kt)).concat(").");
							// The new dialog gets no arguments, so its data arrives only through
							// this static init, which must run before show.
							frag_Dialog_Set_Veter.init(res, Vb[2], Vb[3], V_ist * 3.6);


						} catch (Exception e) {
							// Any exception, such as an empty angle field, keeps the part of res
							// already built, appends the error string and passes -1 for all three
							// numbers.
							frag_Dialog_Set_Veter.init(res + getString(R.string.ras_msg_Err), -1, -1, -1);
						}
						frag_Dialog_Set_Veter dlg = new frag_Dialog_Set_Veter();
						dlg.show(getFragmentManager(), "frag_Dialog_Set_Veter");
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {

					// Cancel just closes; setCancelable(false) stops the back key and outside taps
					// from closing the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false);
		return adb.create();
	}
}
