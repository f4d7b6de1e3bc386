/*
 * Builds a form dialog that creates an RLS object at a point passed in beforehand and adds it to
 * the shared list gps_Map.radars. init stores that point and a name in static fields, and
 * onCreateDialog reads them to fill the coordinate and name fields, so init must run before the
 * dialog is created. On save, the positive button reads the form, fills empty fields with
 * defaults, builds the RLS, appends it and redraws the host activity's map. Typed text, the switch
 * and the color survive recreation through onSaveInstanceState and the Bundle that onCreateDialog
 * reads back.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;
import ixsavio.gps.RLS;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Add_RLS extends DialogFragment implements
		View.OnClickListener {

	EditText et_Lat, et_Lon;
	EditText et_Name;
	EditText et_1_Az, et_2_Az, et_dAz;
	EditText et_R, et_dR, et_W;
	RadioButton rb_IK, rb_MK;
	Button bt_color;
	Switch sw_Edit;
	Spinner sp_show, sp_line;
	TextView tv_color, tv_R, tv_dR;
	/**
	 * color starts as opaque 0xFF484848 and is replaced by the color picker or a restored Bundle;
	 * GP_format is a 1-based index into the GP_opt string array that selects how coordinates are
	 * written.
	 */
	int color = 0xFF484848, GP_format;

	/**
	 * Static so that init can set them before the fragment exists; every later instance shares
	 * them until init is called again.
	 */
	static double lat;
	static double lon;
	static String s_Name;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = null;
		v = inflater.inflate(R.layout.dialog_add_rls, new LinearLayout(
				getActivity()), false);

		// The preference holds a 0-based index, so adding 1 makes it 1-based; for example "1"
		// gives format 2.
		String s = IxsaVio.Options.getString("lpGP", "0");
		if ((s != null) && (!s.isEmpty())) {
			GP_format = 1 + Integer.parseInt(s);
		} else {
			// An empty or null preference gives format 1.
			GP_format = 1;
		}

		rb_IK = (RadioButton) v.findViewById(R.id.rb_IK);
		rb_MK = (RadioButton) v.findViewById(R.id.rb_MK);

		// A stored sw_Type_Kurs of 1 preselects rb_MK, and rb_MK's state is later passed to set_dM
		// when the RLS is built.
		if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) {
			rb_MK.setChecked(true);
		} else {
			rb_IK.setChecked(true);
		}

		tv_color = (TextView) v.findViewById(R.id.tv_color);
		tv_color.setOnClickListener(this);
		bt_color = (Button) v.findViewById(R.id.bt_color);
		bt_color.setOnClickListener(this);
		bt_color.setBackgroundColor(color);
		// Shows the ARGB value as hex, so the default prints as " #FF484848".
		tv_color.setText(String.format(" #%s",
				Integer.toHexString(color).toUpperCase()));
		sw_Edit = (Switch) v.findViewById(R.id.sw_Edit);
		tv_R = (TextView) v.findViewById(R.id.tv_R);
		// Both range labels carry the unit string from F.getS, the same unit that the typed range
		// values are converted from on save.
		tv_R.setText(getString(R.string.rls_Max_R) + ", "
				+ F.getS(getActivity()));
		tv_dR = (TextView) v.findViewById(R.id.tv_dR);
		tv_dR.setText(getString(R.string.rls_dR) + ", "
				+ F.getS(getActivity()));

		et_Name = (EditText) v.findViewById(R.id.et_Name);
		et_Lat = (EditText) v.findViewById(R.id.et_Lat);
		et_Lon = (EditText) v.findViewById(R.id.et_Lon);
		et_Lat.setText(F.DegToStr(lat, GP_format, false));
		et_Lon.setText(F.DegToStr(lon, GP_format, false));
		et_1_Az = (EditText) v.findViewById(R.id.et_1_Az);
		et_2_Az = (EditText) v.findViewById(R.id.et_2_Az);
		et_dAz = (EditText) v.findViewById(R.id.et_dAz);
		et_R = (EditText) v.findViewById(R.id.et_R);
		et_dR = (EditText) v.findViewById(R.id.et_dR);
		et_W = (EditText) v.findViewById(R.id.et_W);
		sp_show = (Spinner) v.findViewById(R.id.sp_Show);
		sp_line = (Spinner) v.findViewById(R.id.sp_Line);

		Button bt_test = (Button) v.findViewById(R.id.bt_Convert_GP);
		bt_test.setText((String.format(getString(R.string.DB_convert_GP),
				getResources().getStringArray(R.array.GP_opt)[GP_format - 1])));
		bt_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the format as 1, 2, 5, then back to 1: from 2 the step to 3 is bumped to
				// 5, and from 5 the step to 6 wraps to 1. Formats 3 and 4, reachable only from the
				// preference, step to 4 and then 5.
				GP_format++;
				if (GP_format == 3) {
					GP_format = 5;
				}
				if (GP_format == 6) {
					GP_format = 1;
				}

				((Button) v).setText((String.format(
						getString(R.string.DB_convert_GP),
						getResources().getStringArray(R.array.GP_opt)[GP_format - 1])));

				// Empty fields are set to "0" so that parseDeg always gets text; both values are
				// then rewritten in the new format.
				if (et_Lat.getText().length() < 1) {
					et_Lat.setText("0");
				}
				if (et_Lon.getText().length() < 1) {
					et_Lon.setText("0");
				}
				et_Lat.setText(F.DegToStr(F
						.parseDeg(et_Lat.getText().toString()), GP_format, false));
				et_Lon.setText(F.DegToStr(F
						.parseDeg(et_Lon.getText().toString()), GP_format, false));
			}
		});

		Button bt_Lat_Clr = (Button) v.findViewById(R.id.bt_Lat_Clr);
		bt_Lat_Clr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_Lat.setText("");
			}
		});
		Button bt_Lon_Clr = (Button) v.findViewById(R.id.bt_Lon_Clr);
		bt_Lon_Clr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_Lon.setText("");
			}
		});

		// Восстанавливаем данные, сохраненные в Bundle
		if ((savedInstanceState != null) && (savedInstanceState.size() > 0)) {
			// Restored values replace the text that init filled in above, so a recreated dialog
			// keeps the user's edits rather than the static point.
			et_Name.setText(savedInstanceState.getString("et_Name", ""));
			et_Lat.setText(savedInstanceState.getString("et_Lat", ""));
			et_Lon.setText(savedInstanceState.getString("et_Lon", ""));
			et_1_Az.setText(savedInstanceState.getString("et_1_Az", ""));
			et_2_Az.setText(savedInstanceState.getString("et_2_Az", ""));
			et_dAz.setText(savedInstanceState.getString("et_dAz", ""));
			et_R.setText(savedInstanceState.getString("et_R", ""));
			et_dR.setText(savedInstanceState.getString("et_dR", ""));
			et_W.setText(savedInstanceState.getString("et_W", ""));
			sw_Edit.setChecked(savedInstanceState.getBoolean("sw_Edit", false));
			color = savedInstanceState.getInt("color", 0xFF484848);
		} else {
			// Если имя не задано, составляем его из координат
			if (s_Name.isEmpty()) {
				et_Name.setText((lat < 0 ? "S" : "N")
						+ F.RoundToStr(lat, 10)
						+ (lon < 0 ? "W" : "E")
						+ F.RoundToStr(lon, 10));
			} else {
				et_Name.setText(s_Name);
			}
		}

		Button bt_clear = (Button) v.findViewById(R.id.bt_Clear);
		bt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_Name.getText().clear();
			}
		});

		sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				set_Enabled_LatLon();
			}
		});

		// Called once directly because the listener fires only on later changes; this sets the
		// coordinate fields' initial enabled state, including a switch state restored from the
		// Bundle.
		set_Enabled_LatLon();

		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_Dialog_RLS)
				.setView(v)
				.setPositiveButton(R.string.st_Save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RLS new_rls = null; // создаем новую РЛС
								// An empty width field gives the default width of 7.
								int W = 7;
								if (et_W.getText().length() < 1) {
									W = 7;
								} else {
									W = Integer.parseInt(et_W.getText()
											.toString());
								}

								// создаем РЛС
								if (sw_Edit.isChecked()
										&& (et_Lat.getText().length() >= 1)
										&& (et_Lon.getText().length() >= 1)) {
									double In_lat = 0, In_lon = 0;
									In_lat = F.parseDeg(et_Lat
											.getText().toString());
									In_lon = F.parseDeg(et_Lon
											.getText().toString());
									new_rls = new RLS(In_lat, In_lon, color, W);
								} else {
									new_rls = new RLS(lat, lon, color, W);
								}

								// Empty azimuth fields become 0, and every azimuth passes through
								// F.to360 before it is stored. An empty step field gives 15.
								new_rls.set_beg_Az(F.to360(
										et_1_Az.getText().length() < 1 ? 0
												: Integer.parseInt(et_1_Az
														.getText().toString())));
								new_rls.set_end_Az(F.to360(
										et_2_Az.getText().length() < 1 ? 0
												: Integer.parseInt(et_2_Az
														.getText().toString())));
								new_rls.set_dAz(et_dAz.getText().length() < 1 ? 15
										: Integer.parseInt(et_dAz.getText()
												.toString()));

								// Typed range values are passed to F.toS with the current unit and
								// "m", and the result is truncated to int. The defaults 50000 and
								// 10000 are stored as they are, without that conversion.
								new_rls.set_R(et_R.getText().length() < 1 ? 50000
										: (int) F
												.toS(
														Double.parseDouble(et_R
																.getText()
																.toString()),
														F
																.getS(getActivity()),
														"m"));
								new_rls.set_dR(et_dR.getText().length() < 1 ? 10000
										: (int) F
												.toS(
														Double.parseDouble(et_dR
																.getText()
																.toString()),
														F
																.getS(getActivity()),
														"m"));
								new_rls.set_dM(rb_MK.isChecked());

								// Packs the two spinner choices into one number: line position 2
								// and show position 3 give 23.
								new_rls.set_show(sp_line
										.getSelectedItemPosition() * 10
										+ sp_show.getSelectedItemPosition());

								new_rls.create_RLS(et_Name.getText()
										.toString(), F
										.getS(getActivity()));

								// The host activity must be a gps_Map for this cast to succeed;
								// invalidating its mapView makes the new entry appear.
								gps_Map.radars.add(new_rls);
								((gps_Map) getActivity()).mapView.invalidate();
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

		dialog = builder.create();

		return dialog;
	}

	/**
	 * Сохраняем данные перед убиванием активности
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match those read in onCreateDialog; the fields are saved as raw text, so the
		// coordinates keep whatever format they were last shown in.
		outState.putString("et_Name", et_Name.getText().toString());
		outState.putString("et_Lat", et_Lat.getText().toString());
		outState.putString("et_Lon", et_Lon.getText().toString());
		outState.putString("et_1_Az", et_1_Az.getText().toString());
		outState.putString("et_2_Az", et_2_Az.getText().toString());
		outState.putString("et_dAz", et_dAz.getText().toString());
		outState.putString("et_R", et_R.getText().toString());
		outState.putString("et_dR", et_dR.getText().toString());
		outState.putString("et_W", et_W.getText().toString());
		outState.putBoolean("sw_Edit", sw_Edit.isChecked());

		outState.putInt("color", color);

	}

	@Override
	public void onClick(View v) {
		// Shared by the color label and the color button. The picker opens on the current color,
		// and each change updates the field used on save, the button background and the hex label.
		ColorPickerDialog d = new ColorPickerDialog(v.getContext(), color);
		d.setAlphaSliderVisible(true);
		d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color_new) {
				color = color_new;
				bt_color.setBackgroundColor(color);
				tv_color.setText(String.format(" #%s",
						Integer.toHexString(color).toUpperCase()));
			}
		});

		d.show();
	}

	/**
	 * Editing the coordinates is allowed only while sw_Edit is on, which matches the condition on
	 * save that uses typed coordinates.
	 */
	private void set_Enabled_LatLon() {
		if (sw_Edit.isChecked()) {
			et_Lat.setEnabled(true);
			et_Lon.setEnabled(true);
		} else {
			et_Lat.setEnabled(false);
			et_Lon.setEnabled(false);
		}
	}

	/**
	 * Must be called before the dialog is shown. It sets the point used to prefill the form and
	 * used on save when editing is off, plus the name used when nothing is restored.
	 */
	public static void init(GeoPoint gp, String name) {
		lat = gp.getLatitude();
		lon = gp.getLongitude();
		s_Name = name;
	}

}
