/*
 * Builds the information and action dialog for one navigation object, chosen by the static type,
 * dbs and id_obj, which init() or a restored bundle must set before onCreateDialog runs. Type 0 or
 * below reads an airport row, 1 a waypoint, 2 an area, 4 a hold and 8 or 9 an airway (taken from
 * either end) from the SQLite database gps_Map.nav_dbs.get(dbs); type 3 takes a point of a route
 * and type 5 a point of gps_Map.ils_Route. Each branch writes the object's position and name into
 * the shared static gps_Map.ppm_end, fills the action spinner and a popup action list, and builds
 * an AlertDialog; when no branch does, a database error dialog is returned. exe_Command then runs
 * the chosen action by type and list position, reading ppm_end and the same statics, so routes,
 * map state and database rows change through gps_Map. set_Hold, setInfoRWE and set_Tzad redraw
 * parts of the hold, airport and route-point views.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.RWE;
import ixsavio.gps.ZAKREP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.gps.overlayRoute;
import ixsavio.ras.Rez;

/**
 * This class is used to view the info of the objects.
 */
public class frag_Dialog_View_Obj extends DialogFragment {
	/**
	 * Text sizes for the popup action list, the runway spinner and the approach spinners; each is
	 * read from its option string and replaced by 22, 22 or 16 when below 1, so 0 or an absent
	 * option means the default.
	 */
	int size_act, size_vpp, size_zax;
	Spinner sp_Action, sp_AP_RWY, sp_AP_zax_ILS, sp_AP_ILS, sp_Turn;
	TextView tv_Info, tv_AP_MK, tv_Act, tv_t, tv_Vet;
	TextView tv_U, tv_Vy, tv_V, tv_H, tv_Kren, tv_Gt, tv_t_zad;
	Button bt_Zax, bt_Zax_ILS, bt_Corr_Glide, bt_Abs;
	EditText et_UNG, et_MKp, et_Kren, et_V, et_H, et_Vy, et_t, et_Vet, et_U, et_Gt, et_t_zad;
	RadioButton rb_IK, rb_MK;
	CheckBox cb_FL;
	Switch sw_Vis;
	TabHost tabHost;
	CheckBox sw_ILS_1, sw_ILS_2;
	/**
	 * Cursor of the latest query. Each database branch reassigns it and reads columns by position,
	 * so the column order of the SELECT (or of the table for SELECT *) must match the indexes used
	 * below.
	 */
	Cursor cur;
	/**
	 * ung first holds the GM.dM value shown as "dM" in the info text; the glide correction handler
	 * overwrites it with the computed glide angle in radians, which its Write to DB button reads
	 * later, together with Hp.
	 */
	double ung = 0, Hp = 0;

	/**
	 * Static so init() can set them before the fragment is shown. type selects the dialog branch
	 * and the exe_Command table; dbs is an index into gps_Map.nav_dbs, or for type 3 into
	 * gps_Map.routes, where a negative value means gps_Map.dp_Route; id_obj is a row _id or a
	 * point index.
	 */
	public static int type, dbs, id_obj;

	/**
	 * .gpx files found for the airport or for the selected runway. The list is cleared and
	 * refilled on each scan, and the pickers map a tapped position straight back to this list.
	 */
	ArrayList<File> ownZax;
	/**
	 * Popup list of actions opened from tv_Act; onPause dismisses it.
	 */
	AlertDialog ad_Act;
	ListView lv_Act;
	/**
	 * Fetched only when the keyboard must be forced open for the course field.
	 */
	InputMethodManager imm = null;

	AP ap;
	ImageView iv_hp;
	/**
	 * Chooses how the runway true course is printed by setInfoRWE: true gives F.Round output with
	 * a degree sign, false gives F.DegToStr output; tapping tv_AP_MK flips it.
	 */
	boolean dec = true;
	/**
	 * Working copy of the route point's t_zad_abs flag; bt_Abs toggles it and the OK handler
	 * writes it back to the point.
	 */
	boolean t_zad_abs;

	/**
	 * Creating a dialog
	 *
	 * @param bundle Bundle
	 * @return Dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		// A fresh target object for every dialog; the branches fill its GP, Name and sometimes K,
		// V, Kren, d_ost or t_ost, and exe_Command and the dialogs it opens read them through
		// gps_Map.ppm_end.
		gps_Map.ppm_end = new PPM();

		// Setting options for GP output
		final int f_GP = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;

		// After recreation the saved values replace the statics. A missing key becomes -1, and
		// id_obj -1 fails every branch guard below, so the error dialog is shown.
		if (bundle != null && bundle.size() > 0) {
			type = bundle.getInt("type", -1);
			dbs = bundle.getInt("dbs", -1);
			id_obj = bundle.getInt("id_obj", -1);
		}

		// Stays null unless a branch finds its object; null at the end selects the error dialog.
		AlertDialog dialog = null;
		// Shared adapter of sp_Action. Each branch adds the same string array it gives to the
		// popup list, so a spinner position and a list position name the same exe_Command command.
		// Closed rows get a fixed text color.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(0xFFFF8000);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Drop-down rows get larger text and bottom padding.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				v.setPadding(0, 0, 0, 5);
				return v;
			}
		};

		// Font size
		int f_size = Integer.parseInt(IxsaVio.Options.getString("size_Dialog_AP_Font", "0"));
		// Popup list text size; 22 when the option is 0 or negative.
		size_act = Integer.parseInt(IxsaVio.Options.getString("size_Dialog_Action_Font", "0"));
		if (size_act < 1) size_act = 22;

		// Creating a dialog list of action objects
		lv_Act = new ListView(getActivity());

		// Dialog for Air Port
		// ----------------------------------------------------------------------------------------
		if (type < 1 && id_obj > -1) {
			// Airport branch, reached for type 0 and for type -1; type -1 also opens the third tab
			// with the course field focused further down.
			View v_ap;

			// Runway spinner text size; 22 when the option is below 1.
			size_vpp = Integer.parseInt(IxsaVio.Options.getString("size_Dialog_VPP_Font", "0"));
			if (size_vpp < 1) size_vpp = 22;
			size_zax = Integer.parseInt(IxsaVio.Options.getString("size_Dialog_Zax_Font", "0"));
			if (size_zax < 1) size_zax = 16;

			// The column positions read below (1 iD through 13 the runway blob) follow the
			// airports table layout, since the query uses SELECT *.
			cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = " + id_obj, null);

			// No row leaves dialog null, so the error dialog is shown; the cursor is still closed
			// after this block.
			if (cur.moveToFirst()) {
				ap = new AP();
				ap.iD = cur.getString(1);
				ap.Name = cur.getString(2);
				ap.Town = cur.getString(3);
				// The target point and ap.GP refer to the same GeoPoint object.
				gps_Map.ppm_end.GP = ap.GP = new GeoPoint(cur.getDouble(4), cur.getDouble(5));
				ap.H = cur.getInt(6);
				ap.Type = cur.getString(7);
				ap.Usage = cur.getString(8);
				ap.Info = cur.getString(9);
				ap.Com = cur.getString(10);
				ap.UTC = cur.getString(11);
				ap.show = cur.getInt(12);
				// Runway ends are decoded from the blob column; later writes store ap.bytes_rwes()
				// back into the same column, so edits made through ap.rwes() reach the database
				// only through that call.
				ap.set_rwes(cur.getBlob(13));

				// Set Name AP
				switch (IxsaVio.Options.getInt("name_AP_to_PPM", 2)) {
					// name_AP_to_PPM chooses the target name: 0 the airport name, 1 name-ID, 3
					// ID-name, and any other value, including the default 2, the ID alone.
					case 0:
						gps_Map.ppm_end.Name = ap.Name;
						break;
					case 1:
						gps_Map.ppm_end.Name = ap.Name + "-" + ap.iD;
						break;
					case 3:
						gps_Map.ppm_end.Name = ap.iD + "-" + ap.Name;
						break;
					default:
						gps_Map.ppm_end.Name = ap.iD;
						break;
				}

				// Dialog Object View Layout Initialization
				v_ap = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_ap, new TabHost(getActivity()), false);

				// Rows are plain TextViews styled with size_act and the color option
				// color_Dialog_List_Act_text.
				lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.list_Actions_AP)) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = new TextView(getActivity());
							((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_AP)[position]);
						}
						((TextView) convertView).setTextSize(size_act);
						((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
						convertView.setPadding(0, 0, 0, 5);

						return convertView;
					}
				});

				// A tapped action runs at once and closes both dialogs when the option
				// act_AP_<position> is set; otherwise the tap only selects that action in
				// sp_Action, and OK runs it while the first tab is open.
				lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (IxsaVio.Options.getBoolean("act_AP_".concat(Integer.toString(position)), false)) {
							exe_Command(position);
							ad_Act.hide();
							getDialog().cancel();
						} else {
							sp_Action.setSelection(position);
							ad_Act.hide();
						}
					}
				});

				// Built once per dialog; tv_Act shows it and onPause dismisses it.
				ad_Act = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.list_Of_Actions)
						.setView(lv_Act)
						.setCancelable(true)
						.create();

				tv_Act = v_ap.findViewById(R.id.tv_Action);

				tv_Act.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ad_Act.show();
					}
				});

				// The same AP action names are added to the shared adapter here, so sp_Action
				// positions match the popup list.
				sp_Action = v_ap.findViewById(R.id.sp_Action);
				adapter.addAll(getResources().getStringArray(R.array.list_Actions_AP));
				sp_Action.setAdapter(adapter);

				// Runs command 14, which opens frag_Dialog_AP_Pic for this airport's ID.
				ImageButton ibt_Cxem = v_ap.findViewById(R.id.bt_Cxem);
				ibt_Cxem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						exe_Command(14);
					}
				});

				// Button to open the files of the current AP

				ImageButton ibt_Zax = v_ap.findViewById(R.id.ibt_Zax);
				// Airport folder GPSMap/AirPorts/<ID> under pathIxsaVio; the button is hidden when
				// the folder does not exist.
				File file_AP = new File(IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "AirPorts" + File.separator + ap.iD);
				if (!file_AP.exists()) {
					ibt_Zax.setVisibility(View.GONE);
				}

				ibt_Zax.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Existence is checked again at tap time, and a toast replaces the picker
						// when the folder is gone.
						File file_AP = new File(IxsaVio.pathIxsaVio + "GPSMap" + File.separator
								+ "AirPorts" + File.separator + ap.iD);
						if (file_AP.exists()) {
							// The picker's static init must run before show so the new fragment
							// reads the folder path.
							frag_Dialog_Pick_File.init(0, file_AP.getPath());
							new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
						} else {
							myToast.make_Green(getActivity(), R.string.st_No_Data, Toast.LENGTH_LONG).show();
						}
					}
				});

				// NOTAM load button

				Button bt_Notam = v_ap.findViewById(R.id.bt_NOTAM);
				// The NOTAM file is GPSMap/AirPorts/NOTAM/<ID>_ru.txt; without it the button is
				// hidden.
				File fileNotam = new File(IxsaVio.pathIxsaVio + "GPSMap/AirPorts/NOTAM/" + ap.iD + "_ru.txt");
				if (!fileNotam.exists()) {
					bt_Notam.setVisibility(View.GONE);
				}

				bt_Notam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Rez receives a title and the whole file text as extras; an
							// IOException only shows a read-error toast.
							Intent ra = new Intent(getActivity(), Rez.class);
							ra.putExtra("Title", "NOTAM - " + ap.iD + " " + ap.Name);
							ra.putExtra("Rez", Files.readFile(new File(IxsaVio.pathIxsaVio + "GPSMap/AirPorts/NOTAM/" + ap.iD + "_ru.txt")));
							startActivity(ra);
						} catch (IOException ignored) {
							myToast.make_Green(getActivity(), R.string.file_Read_Error, Toast.LENGTH_LONG).show();
						}
					}
				});

				// f_size 0 or below keeps the layout's own text sizes for the info views.
				tv_Info = v_ap.findViewById(R.id.tv_Info);
				if (f_size > 0) tv_Info.setTextSize(f_size);

				tv_AP_MK = v_ap.findViewById(R.id.tv_dialod_AP_MK);
				if (f_size > 0) tv_AP_MK.setTextSize(f_size);

				tv_AP_MK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches the course format and rebuilds the runway line for the selected
						// runway.
						dec = !dec;
						setInfoRWE(sp_AP_RWY.getSelectedItemPosition());
					}
				});

				TextView tv_AP_Com = v_ap.findViewById(R.id.tv_dialod_AP_Com);
				TextView tv_AP_RWY = v_ap.findViewById(R.id.tv_dialod_AP_RWY);
				if (f_size > 0) tv_AP_Com.setTextSize(f_size);
				if (f_size > 0) tv_AP_RWY.setTextSize(f_size);

				// ----------------------------------------------------------------------------------------
				ung = ((gps_Map) getActivity()).GM.dM(ap.GP);

				// Optional fields are appended only when non-empty, so the coloring patterns below
				// match only lines that are present.
				StringBuilder info = new StringBuilder("ID: ").append(ap.iD);
				if (!ap.Town.isEmpty()) info.append("\n").append(getString(R.string.st_Town)).append(": ").append((ap.Town));
				if (!ap.Type.isEmpty()) info.append("\nType: ").append(ap.Type);
				if (!ap.Usage.isEmpty()) info.append("\nUsage: ").append(ap.Usage);
				info.append("\nGP = ").append(F.GeoPointToStr(ap.GP, f_GP));
				// Height is passed to F.toH with "m" as the source unit and F.getH as the target,
				// then rounded; the same unit string is appended.
				info.append("\nH = ").append(Math.round(F.toH(ap.H, "m", F.getH(getActivity())))).append(F.getH(getActivity()));
				info.append("\ndM = ");
				// A positive dM value gets an explicit plus sign; a negative one already carries
				// its minus.
				if (ung > 0) info.append("+");
				info.append(F.RoundToStr(ung, 10)).append("\u00B0");
				if (!ap.Info.isEmpty()) info.append("\nInfo: ").append((ap.Info));
				if (!ap.UTC.isEmpty()) info.append("\nUTC: ").append((ap.UTC));
				info.append("\nDB: ").append(new File(gps_Map.nav_dbs.get(dbs).getPath()).getName());

				// Every coloring pattern below needs a following newline, so the last line (DB) is
				// never colored; each span ends at end() - 1 to leave the newline out.
				String txtInfo = info.toString().trim();
				Spannable spanRans = new SpannableString(txtInfo);
				// Example: for the text "ID: ABCD\nTown: X" the match is "ID: ABCD\n" and the bold
				// and colored span covers "ID: ABCD".
				Matcher matcher = Pattern.compile("ID:.+?\n").matcher(txtInfo);
				while (matcher.find()) {
					spanRans.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanRans.setSpan(new ForegroundColorSpan(0xFF00FFFF), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				matcher = Pattern.compile("GP.+?\n").matcher(txtInfo);
				while (matcher.find())
					spanRans.setSpan(new ForegroundColorSpan(Color.YELLOW), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				matcher = Pattern.compile("H = .+?\n").matcher(txtInfo);
				while (matcher.find())
					spanRans.setSpan(new ForegroundColorSpan(Color.GREEN), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				matcher = Pattern.compile("dM = .+?\n").matcher(txtInfo);
				while (matcher.find())
					spanRans.setSpan(new ForegroundColorSpan(0xFFFF4040), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				matcher = Pattern.compile("Info:.+?\n").matcher(txtInfo);
				while (matcher.find())
					spanRans.setSpan(new ForegroundColorSpan(0xFF00FFFF), matcher.start(), matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_Info.setText(spanRans);

				// Runs of three digits with an optional fractional part, such as 118.1, get one
				// color and parenthesised text another; an empty Com shows the no-data string.
				if (ap.Com.length() > 0) {
					Spannable span_Com = new SpannableString(ap.Com);
					matcher = Pattern.compile("\\d\\d\\d\\.?\\d?\\d?\\d?").matcher(ap.Com);
					while (matcher.find())
						span_Com.setSpan(new ForegroundColorSpan(0xFF00FFFF), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					matcher = Pattern.compile("\\(.+?\\)").matcher(ap.Com);
					while (matcher.find())
						span_Com.setSpan(new ForegroundColorSpan(Color.GREEN), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_AP_Com.setText(span_Com);
				} else
					tv_AP_Com.setText(getString(R.string.st_No_Data));

				sp_AP_RWY = v_ap.findViewById(R.id.sp_dialog_AP_RWY);
				// Both closed and drop-down runway rows use size_vpp and white text.
				ArrayAdapter<String> adapter_RWY = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(size_vpp);
						((TextView) v).setTextColor(Color.WHITE);
						return v;
					}

					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(size_vpp);
						((TextView) v).setTextColor(Color.WHITE);
						return v;
					}
				};
				// One text line per runway end (its trimmed Info, or "RW" plus its ID when Info is
				// empty) and one spinner entry per end, so spinner positions equal ap.rwes()
				// indexes.
				StringBuilder rwes = new StringBuilder();
				for (RWE rwe : ap.rwes()) {
					if (rwe.Info.isEmpty()) {
						rwes.append("RW").append(rwe.iD);
					} else
						rwes.append(rwe.Info.trim());
					rwes.append("\n");
					adapter_RWY.add(rwe.iD);
				}
				if (rwes.length() > 0) {
					Spannable span_RWes = new SpannableString(rwes.toString().trim());
					// Matches labels such as "RW24:" or "RWY06L:": R, optional W and Y, two
					// digits, an optional L, R or C, then a colon.
					matcher = Pattern.compile("RW?Y?\\d\\d[LRC]?:").matcher(rwes);
					while (matcher.find())
						span_RWes.setSpan(new ForegroundColorSpan(Color.GREEN), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_AP_RWY.setText(span_RWes);
				} else
					tv_AP_RWY.setText(getString(R.string.st_No_Data));
				adapter_RWY.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_AP_RWY.setAdapter(adapter_RWY);

				bt_Zax = v_ap.findViewById(R.id.bt_Zax);
				bt_Zax_ILS = v_ap.findViewById(R.id.bt_Zax_ILS);
				// Lists the .gpx file names found for the selected runway; the dialog title
				// carries that runway's ID.
				bt_Zax.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String[] nameZax = new String[ownZax.size()];
						for (int i = 0; i < ownZax.size(); i++) {
							nameZax[i] = ownZax.get(i).getName();
						}

						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.list_SID).concat(" ").
										concat(getString(R.string.st_VPP)).concat(ap.rwes()[sp_AP_RWY.getSelectedItemPosition()].iD))
								.setItems(nameZax, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A null route, or one whose go_4PT is false, only closes
										// the picker and leaves the current approach as it was.
										ROUTE route = Files.load_Route_GPX(ownZax.get(which).getPath(), getActivity());
										if (route == null || !route.go_4PT) {
											dialog.cancel();
										} else {
											// The loaded file becomes gps_Map.ils_Route, is
											// prepared with set_LZP(..., true), and bo_ILS copies
											// the target flag of its last point.
											gps_Map.ils_Route = route;
											gps_Map.ils_Route.set_LZP(getActivity(), true);
											gps_Map.bo_ILS = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).target;
											((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
											((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
											// With ILS_To_Torec set, the nearest point is chosen
											// by set_Near_PPM; otherwise navigation starts at
											// point 0.
											if (IxsaVio.Options.getBoolean("ILS_To_Torec", false))
												((gps_Map) getActivity()).set_Near_PPM();
											else gps_Map.N_ppm_Active = 0;
											((gps_Map) getActivity()).set_GP_opor();
											((gps_Map) getActivity()).setTitleText();
											((gps_Map) getActivity()).mapView.invalidate();
											((gps_Map) getActivity()).setH();
											// Closes this object dialog as well, after the map has
											// been updated.
											getDialog().cancel();
										}
									}
								})
								.setPositiveButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setCancelable(false)
								.create()
								.show();
					}
				});

				// On each runway selection the runway line is rebuilt and the folder for that
				// runway is scanned again, so bt_Zax shows only when that runway has .gpx files.
				sp_AP_RWY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
						setInfoRWE(index);

						// This path uses "Airports" for the folder name, while the folder button
						// above uses "AirPorts".
						File pathName = new File(IxsaVio.pathIxsaVio + "GPSMap" + File.separator
								+ "Airports" + File.separator + ap.iD + File.separator + ap.rwes()[index].iD);
						if (ownZax == null) ownZax = new ArrayList<>();
						else ownZax.clear();
						File[] listFiles = null;
						// listFiles returns null when the path is not a directory or cannot be
						// read, which leaves ownZax empty.
						if (pathName.exists()) listFiles = pathName.listFiles();
						if (listFiles != null)
							for (File f : listFiles)
								if (f.getName().endsWith(".gpx")) ownZax.add(f);
						if (ownZax.size() > 0) bt_Zax.setVisibility(View.VISIBLE);
						else bt_Zax.setVisibility(View.GONE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				// Both approach spinners share one adapter and start at the last approach type
				// saved as type_Zahod_ILS.
				sp_AP_ILS = v_ap.findViewById(R.id.sp_AP_ILS);
				sp_AP_zax_ILS = v_ap.findViewById(R.id.sp_AP_zax_ILS);
				ArrayAdapter<String> adapter_ILS = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
						getResources().getStringArray(R.array.list_Approach)) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(size_zax);
						((TextView) v).setTextColor(Color.WHITE);
						return v;
					}

					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(size_zax + 4);
						((TextView) v).setTextColor(Color.WHITE);
						return v;
					}
				};
				adapter_ILS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_AP_ILS.setAdapter(adapter_ILS);
				sp_AP_zax_ILS.setAdapter(adapter_ILS);
				sp_AP_ILS.setSelection(IxsaVio.Options.getInt("type_Zahod_ILS", 0));
				sp_AP_zax_ILS.setSelection(IxsaVio.Options.getInt("type_Zahod_ILS", 0));

				// Fills the course field from gps_Map.cur_K. When the MK radio is checked, the
				// GM.dM value at the target is subtracted first.
				Button bt_Curr_K = v_ap.findViewById(R.id.bt_Curr_K);
				bt_Curr_K.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						double mk = 0;
						if (rb_MK.isChecked())
							mk = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
						// Locale.ROOT writes '.' as the decimal separator whatever the device
						// locale, so Double.parseDouble in the OK handler can read the text back.
						et_MKp.setText(String.format(Locale.ROOT, "%.1f", F.to360(gps_Map.cur_K - mk)));
					}
				});

				// Uses the bearing from the current position to the airport point instead of the
				// current course, with the same MK adjustment.
				Button bt_Curr_P = v_ap.findViewById(R.id.bt_Curr_P);
				bt_Curr_P.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						double mk = 0;
						if (rb_MK.isChecked())
							mk = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
						et_MKp.setText(String.format(Locale.ROOT, "%.1f",
								F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - mk)));
					}
				});

				Button bt_Clear = v_ap.findViewById(R.id.bt_Clear);
				bt_Clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						et_MKp.setText("");
					}
				});

				// Estimates a glide slope from the points in gps_Map.touch_RWEs: the farthest and
				// the nearest from the selected runway threshold, with their heights, give the
				// slope.
				bt_Corr_Glide = v_ap.findViewById(R.id.bt_Cor);
				bt_Corr_Glide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Calculate correct Glide parameters
						double UNG, Dpt;
						//
						// Rounding precision of the glide angle
						int prec = 1000000;
						// Threshold of the selected runway
						GeoPoint gp1 = ap.rwes()[sp_AP_RWY.getSelectedItemPosition()].GP;
						// Maximum distance for the current runway
						double Dmax = -500;
						// Minimum distance for the current runway
						double Dmin = 50000;
						// Height at the maximum distance
						double Hmax = -500;
						// Height at the minimum distance
						double Hmin = 5000;

						// With one point, or with all points at the same distance, Dmax equals
						// Dmin and the handler stops at the no-data toast below.
						for (int k = 0; k < gps_Map.touch_RWEs.size(); k++) {
							// Distance from the threshold to the touched point,
							// keeping the farthest and the nearest one
							double d = gp1.distanceTo(gps_Map.touch_RWEs.get(k).GP);
							if (d > Dmax) {
								Dmax = d;
								Hmax = gps_Map.touch_RWEs.get(k).H;
							}
							if (d < Dmin) {
								Dmin = d;
								Hmin = gps_Map.touch_RWEs.get(k).H;
							}
						}

						// A single distance gives no slope to compute
						if (Dmax <= Dmin) {
							myToast.make_Red(getActivity(), R.string.st_No_Data, Toast.LENGTH_LONG).show();
							return;
						}
						// The message lists the four measured values first, then the computed
						// glide angle, the distance and the threshold height.
						StringBuilder info = new StringBuilder();
						info.append(getString(R.string.st_Dano)).append(":\n");
						info.append("D_max = ").append(Math.round(Dmax)).append(getString(R.string.st_m)).append(".\n");
						info.append("H_max = ").append(Math.round(Hmax)).append(getString(R.string.st_m)).append(".\n");
						info.append("D_min = ").append(Math.round(Dmin)).append(getString(R.string.st_m)).append(".\n");
						info.append("H_min = ").append(Math.round(Hmin)).append(getString(R.string.st_m)).append(".\n\n");

						info.append(getString(R.string.st_Resh)).append(":\n");
						// Calculate the new correct UNG
						ung = Math.atan((Hmax - Hmin) / (Dmax - Dmin));
						// Example: Hmax 330 m at Dmax 6000 m and Hmin 80 m at Dmin 1000 m give
						// atan(250 / 5000) = atan(0.05) ≈ 0.04996 rad ≈ 2.862°.
						UNG = Math.toDegrees(ung);
						info.append(getString(R.string.st_UNG)).append(" = ")
								.append(F.Round(UNG, prec)).append("\u00B0").append(" = ").append(F.DegToStr(UNG, 5, true)).append(".\n");
						// Distance at which the glide reaches zero height
						Dpt = Hmax / Math.tan(ung);

						// The printed distance is Dmax itself; Dpt, computed just above, is Hmax /
						// tan(ung), the distance at which the slope through the farthest point
						// reaches zero height: 330 / 0.05 = 6600 m in the example.
						info.append(getString(R.string.corr_Glide_D_UM)).append(" = ").append(Math.round(Dmax)).append(getString(R.string.st_m)).append(".\n");
						// Calculate the Hp
						Hp = (Dpt - Dmax - gps_Map.D_PTP) * Math.tan(ung);

						// Hp = (Dpt - Dmax - gps_Map.D_PTP) * tan(ung); with the example and D_PTP
						// 300 m this is (6600 - 6000 - 300) * 0.05 = 15 m.
						info.append(getString(R.string.st_H_threshold)).append(" = ").append(Math.round(Hp)).append(getString(R.string.st_m)).append(".");
						// The result dialog offers to write the angle and Hp into the selected
						// runway end; the title is the airport ID, the runway label and the runway
						// ID.
						new AlertDialog.Builder(getActivity())
								.setTitle(ap.iD + "-" + getString(R.string.GPS_RWY) + ap.rwes()[sp_AP_RWY.getSelectedItemPosition()].iD)
								.setMessage(info)
								.setPositiveButton(R.string.st_Write_to_BD, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// UNG is stored as text and H as a number; both values are
										// passed through F.Round first.
										ap.rwes()[sp_AP_RWY.getSelectedItemPosition()].UNG = String.valueOf(F.Round(Math.toDegrees(ung), 1000));
										ap.rwes()[sp_AP_RWY.getSelectedItemPosition()].H = F.Round(Hp, 10);

										// The whole runway blob is rewritten from ap.rwes(), so
										// any other changes held in ap are saved at the same time.
										ContentValues cv = new ContentValues();
										cv.put("rwes", ap.bytes_rwes());
										gps_Map.nav_dbs.get(dbs).update("airports", cv, "_id = " + id_obj, null);
										myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
									}
								})
								.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setCancelable(false)
								.create()
								.show();

						// The correction runs once per set of touched points: the button is hidden
						// and the list cleared, and the redraw removes those points from the map.
						bt_Corr_Glide.setVisibility(View.GONE);
						gps_Map.touch_RWEs.clear();
						((gps_Map) getActivity()).mapView.invalidate();
					}
				});

				// Show the glide correction button only when a correction point is present
				boolean selCor = false;
				// The button stays visible only when some touched point's iD contains the
				// st_corPoint string.
				if (gps_Map.touch_RWEs.size() > 0) {
					for (int i = 0; i < gps_Map.touch_RWEs.size(); i++) {
						if (gps_Map.touch_RWEs.get(i).iD.contains(getString(R.string.st_corPoint))) {
							selCor = true;
							break;
						}
					}
				}
				if (!selCor) bt_Corr_Glide.setVisibility(View.GONE);

				// Runway tab and approach tab each have their own box, both preset from
				// planki_ILS; OK saves the box of whichever tab is open.
				sw_ILS_1 = v_ap.findViewById(R.id.sw_dialog_AP_ILS);
				sw_ILS_2 = v_ap.findViewById(R.id.sw_AP_ILS);
				sw_ILS_1.setChecked(IxsaVio.Options.getBoolean("planki_ILS", true));
				sw_ILS_2.setChecked(IxsaVio.Options.getBoolean("planki_ILS", true));

				rb_IK = v_ap.findViewById(R.id.rb_IK);
				rb_MK = v_ap.findViewById(R.id.rb_MK);
				// sw_Type_Kurs equal to 1 preselects the MK radio; any other value selects IK.
				if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1)
					rb_MK.setChecked(true);
				else
					rb_IK.setChecked(true);

				// Course and glide angle start from the values saved on the last OK of the
				// approach tab, with "3.0" as the default angle.
				et_MKp = v_ap.findViewById(R.id.et_MKpos);
				et_MKp.setText(IxsaVio.Options.getString("glide_MK_pos_default", ""));
				et_UNG = v_ap.findViewById(R.id.et_UNG);
				et_UNG.setText(IxsaVio.Options.getString("glide_UNG_default", "3.0"));

				// setup() must run before addTab when the TabHost is taken from an inflated
				// layout.
				tabHost = v_ap.findViewById(R.id.tabHost);
				tabHost.setup();

				TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
				tabSpec.setIndicator(getString(R.string.GPS_Info));
				tabSpec.setContent(R.id.tab_Info);
				tabHost.addTab(tabSpec);
				tabSpec = tabHost.newTabSpec("tab2");
				tabSpec.setIndicator(getString(R.string.GPS_Comm));
				tabSpec.setContent(R.id.tab_Com);
				tabHost.addTab(tabSpec);
				tabSpec = tabHost.newTabSpec("tab3");
				tabSpec.setIndicator(getString(R.string.GPS_RWY));
				tabSpec.setContent(R.id.tab_RWY);
				// The runway tab is added only when runways exist, and the approach tab only when
				// none exist, so index 2 is whichever of the two was added.
				if (sp_AP_RWY.getAdapter().getCount() > 0)
					tabHost.addTab(tabSpec);
				tabSpec = tabHost.newTabSpec("tab4");
				tabSpec.setIndicator(getString(R.string.st_Approach));
				tabSpec.setContent(R.id.tab_Glide);

				// Without runways the approach tab is used, and .gpx files are looked up in the
				// airport folder itself instead of a runway subfolder.
				if (sp_AP_RWY.getAdapter().getCount() == 0) {
					tabHost.addTab(tabSpec);
					File pathName = new File(IxsaVio.pathIxsaVio + "GPSMap" + File.separator + "Airports"
							+ File.separator + ap.iD);
					// Shares ownZax with the runway scan; at most one of the two scans runs,
					// depending on whether runways exist.
					if (ownZax == null) ownZax = new ArrayList<>();
					else ownZax.clear();
					File[] listFiles = null;
					if (pathName.exists()) listFiles = pathName.listFiles();
					if (listFiles != null)
						for (File f : listFiles)
							if (f.getName().endsWith(".gpx")) ownZax.add(f);
					if (ownZax.size() > 0) bt_Zax_ILS.setVisibility(View.VISIBLE);
					else bt_Zax_ILS.setVisibility(View.GONE);
					bt_Zax_ILS.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String[] nameZax = new String[ownZax.size()];
							for (int i = 0; i < ownZax.size(); i++) {
								nameZax[i] = ownZax.get(i).getName();
							}

							new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.list_SID).concat(" ").concat(ap.iD))
									.setItems(nameZax, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											ROUTE route = Files.load_Route_GPX(ownZax.get(which).getPath(), getActivity());
											if (route == null || !route.go_4PT) {
												dialog.cancel();
											} else {
												gps_Map.ils_Route = route;
												gps_Map.ils_Route.set_LZP(getActivity(), true);
												gps_Map.bo_ILS = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).target;
												((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
												((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
												if (IxsaVio.Options.getBoolean("ILS_To_Torec", false))
													((gps_Map) getActivity()).set_Near_PPM();
												else gps_Map.N_ppm_Active = 0;
												((gps_Map) getActivity()).set_GP_opor();
												((gps_Map) getActivity()).setTitleText();
												((gps_Map) getActivity()).mapView.invalidate();
												((gps_Map) getActivity()).setH();
												getDialog().cancel();
											}
										}
									})
									.setPositiveButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									})
									.setCancelable(false)
									.create()
									.show();
						}
					});
				}
				// The option sw_AP_VPP, or type -1, opens tab index 2, which is the runway tab or
				// the approach tab as chosen above.
				if (IxsaVio.Options.getBoolean("sw_AP_VPP", false) || type == -1) {
					tabHost.setCurrentTab(2);
					if (type == -1) {
						sp_AP_zax_ILS.setSelection(0);
						// For type -1 the keyboard is forced open only when the course field
						// actually took focus.
						if (et_MKp.requestFocus()) {
							if (imm == null)
								imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null)
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				}

				// Creating a dialog
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(ap.Name + " " + ((gps_Map) getActivity()).getD_Az_t(ap.GP))
						.setView(v_ap)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							// On OK, the first tab runs the spinner's action; the runway tab and
							// the approach tab are told apart by their tags "tab3" and "tab4".
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (tabHost.getCurrentTab() == 0) {
									exe_Command(sp_Action.getSelectedItemPosition());
								}
								// The tag is null when no tab is selected, and then OK does
								// nothing more.
								String tcf = tabHost.getCurrentTabTag();
								if (tcf == null) return;
								// Runway tab: builds the approach from the selected runway end and
								// the chosen approach type, saves the type and checkbox as the new
								// defaults, and sends message 1 to the near-objects handler when
								// it exists.
								if (tcf.contains("3")) {
									((gps_Map) getActivity()).iv_To.setVisibility(View.INVISIBLE);
									((gps_Map) getActivity()).create_ILS(
											ap.rwes()[sp_AP_RWY.getSelectedItemPosition()],
											sp_AP_ILS.getSelectedItemPosition(), ap.iD, false, sw_ILS_1.isChecked());
									// Each apply() commits separately; the saved values become the
									// presets of the spinners and checkboxes next time.
									IxsaVio.Options.edit().putInt("type_Zahod_ILS", sp_AP_ILS.getSelectedItemPosition()).apply();
									IxsaVio.Options.edit().putBoolean("planki_ILS", sw_ILS_1.isChecked()).apply();
									// Notify the nearby objects dialog
									if (frag_Dialog_Near_Obj.handler != null)
										frag_Dialog_Near_Obj.handler.sendEmptyMessage(1);
								}
								// Approach tab: both the angle and the course field must be
								// non-empty, otherwise OK returns without building anything.
								if (tcf.contains("4")) {
									if (et_UNG.getText().toString().length() < 1 || et_MKp.getText().toString().length() < 1)
										return;
									IxsaVio.Options.edit().putString("glide_UNG_default", et_UNG.getText().toString()).apply();
									IxsaVio.Options.edit().putString("glide_MK_pos_default", et_MKp.getText().toString()).apply();
									((gps_Map) getActivity()).iv_To.setVisibility(View.INVISIBLE);
									// Without runways, a temporary runway end is built at the
									// airport point with the airport height, length 0 and offset
									// 0.
									double dm_ = ((gps_Map) getActivity()).GM.dM(ap.GP);
									RWE rwe = new RWE();
									rwe.UNG = et_UNG.getText().toString();
									rwe.GP = ap.GP;
									rwe.H = ap.H;
									rwe.L = 0;
									// An MK entry becomes IK by adding the GM.dM value and passing
									// the sum to F.to360; an IK entry becomes MK by subtracting
									// it. The other value is rounded to an int.
									if (rb_MK.isChecked()) {
										rwe.IK = F.to360(Double.parseDouble(et_MKp.getText().toString()) + dm_);
										rwe.MK = (int) Math.round(Double.parseDouble(et_MKp.getText().toString()));
									} else {
										rwe.IK = Double.parseDouble(et_MKp.getText().toString());
										rwe.MK = (int) Math.round(F.to360(rwe.IK - dm_));
									}
									rwe.dL = 0;
									((gps_Map) getActivity()).create_ILS(rwe, sp_AP_zax_ILS.getSelectedItemPosition(), ap.iD, false, sw_ILS_2.isChecked());
									IxsaVio.Options.edit().putInt("type_Zahod_ILS", sp_AP_zax_ILS.getSelectedItemPosition()).apply();
									IxsaVio.Options.edit().putBoolean("planki_ILS", sw_ILS_2.isChecked()).apply();
									// Notify the nearby objects dialog
									if (frag_Dialog_Near_Obj.handler != null)
										frag_Dialog_Near_Obj.handler.sendEmptyMessage(1);
								}
							}
						})
						.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setCancelable(false)
						.create();
			}
			// Closes the airport cursor whether or not the row was found.
			cur.close();
			// ----------------------------------------------------------------------------------------

		}
		// Facility Dialog
		// ----------------------------------------------------------------------------------------
		String txtInfo = "";
		// Types 1 to 7 share this path. Types 6 and 7 reach the default case: a layout with empty
		// info and an empty action spinner.
		if (type > 0 && type < 8 && id_obj > -1) {
			View v_wp = null;
			String name_p = "";
			switch (type) {
				case 1:
					// Object View
					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_wp, new LinearLayout(getActivity()), false);
					// Column positions below follow this SELECT: 0 Name, 1 Sign, 2 Freq, 3 Type, 4
					// Usage, 5 Lat, 6 Lon, 7 H, 8 Info.
					cur = gps_Map.nav_dbs.get(dbs)
							.rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, Info FROM wps WHERE _id = " + id_obj, null);
					if (cur.moveToFirst()) {
						// With a non-empty Sign, name_RNT_to_PPM chooses 1 Name-Sign, 2 Sign, 3
						// Sign-Name, and otherwise Name; with an empty Sign the name is always
						// Name.
						if (!cur.getString(1).isEmpty()) {
							switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
								case 1:
									name_p = cur.getString(0) + "-" + cur.getString(1);
									break;
								case 2:
									name_p = cur.getString(1);
									break;
								case 3:
									name_p = cur.getString(1) + "-" + cur.getString(0);
									break;
								default:
									name_p = cur.getString(0);
							}
						} else name_p = cur.getString(0);
						// ung is set here and used only for the dM line of the text.
						gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
						ung = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
						// SIGN, FREQ and Usage lines appear only when their value is non-empty; H
						// is printed as stored with the meter string, without unit conversion.
						txtInfo = "Name: " + cur.getString(0) + "\nType: " + cur.getString(3)
								+ (cur.getString(1).isEmpty() ? "" : "\nSIGN: " + cur.getString(1))
								+ (cur.getString(2).isEmpty() ? "" : "\nFREQ: " + cur.getString(2))
								+ "\nGP = " + F.GeoPointToStr(gps_Map.ppm_end.GP, f_GP)
								+ ((cur.getString(4).length() < 1) ? "" : "\nUsage: " + cur.getString(4))
								+ "\nH = " + cur.getString(7) + getActivity().getString(R.string.st_m)
								+ "\ndM = " + ((ung > 0) ? "+" : "") + F.RoundToStr(ung, 10) + "\u00B0"
								+ "\n" + getString(R.string.st_Info) + ": " + cur.getString(8)
								+ "\nDB: " + new File(gps_Map.nav_dbs.get(dbs).getPath()).getName();

						// Initialize the array of actions
						adapter.addAll(getResources().getStringArray(R.array.list_Actions_WP));
						// Waypoints and areas use the same action array, which exe_Command handles
						// in one shared case.
						lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
								getResources().getStringArray(R.array.list_Actions_WP)) {
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new TextView(getActivity());
									((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_WP)[position]);
								}
								((TextView) convertView).setTextSize(size_act);
								((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
								convertView.setPadding(0, 0, 0, 5);
								return convertView;
							}
						});

						cur.close();

					}
					// ----------------------------------------------------------------------------------------
					break;
				case 2:
					// Object View
					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_wp, new LinearLayout(getActivity()), false);
					// SELECT * is read as 1 name, 2 type, 3 info and 4 and 5 the coordinates.
					cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = " + id_obj, null);
					if (cur.moveToFirst()) {
						name_p = cur.getString(1);
						gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(4), cur.getDouble(5));
						txtInfo = getString(R.string.st_Type) + " " + cur.getString(2)
								+ "\nGP = " + F.GeoPointToStr(gps_Map.ppm_end.GP, f_GP)
								+ "\nInfo: " + cur.getString(3)
								+ "\nDB: " + new File(gps_Map.nav_dbs.get(dbs).getPath()).getName();

						// Initialize the array of actions
						adapter.addAll(getResources().getStringArray(R.array.list_Actions_WP));
						lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
								getResources().getStringArray(R.array.list_Actions_WP)) {
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new TextView(getActivity());
									((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_WP)[position]);
								}
								((TextView) convertView).setTextSize(22);
								((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
								convertView.setPadding(0, 0, 0, 5);
								return convertView;
							}
						});

						cur.close();

					}
					// ----------------------------------------------------------------------------------------
					break;
				case 3:
					// Dialog box for editing a reference point in the route
					//
					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_ppm, new LinearLayout(getActivity()), false);
					// Route point: a negative dbs takes gps_Map.dp_Route, otherwise route dbs in
					// gps_Map.routes; id_obj is the point index.
					ROUTE dp_Route;
					if (dbs < 0) dp_Route = gps_Map.dp_Route;
					else dp_Route = gps_Map.routes.get(dbs);
					PPM p = dp_Route.ppms.get(id_obj);
					name_p = p.Name;

					// The point height divided by 1000 is passed to GM.dM as its second argument.
					ung = ((gps_Map) getActivity()).GM.dM(p.GP, p.H / 1000d);

					String text_RTF = getString(R.string.st_Type) + " " + (getActivity().getString(R.string.GPS_PPM_Type));

					// Remaining time, ETA and distance are shown only for the active route, and
					// only at or after its active point.
					if (dbs == gps_Map.N_rou_Active && id_obj >= gps_Map.N_ppm_Active) {
						double RFT_24 = gps_Map.cur_T_hour + p.t_ost;
						// ETA is the current hour plus t_ost, reduced by 24 while above 24: 22.5 +
						// 3.0 = 25.5 gives 1.5. A sum of exactly 24 stays 24.
						while (RFT_24 > 24) {
							RFT_24 -= 24;
						}

						text_RTF = text_RTF + "\n" + getString(R.string.GPS_RTF) + " = "
								+ F.TimeToStr(p.t_ost, gps_Map.f_Time) + "\n" + getString(R.string.GPS_ETA) + " = "
								+ F.TimeToStr(RFT_24, gps_Map.f_Time, true) + "\nD = "
								+ F.RoundToStr(F.toS(p.d_ost, "m", F.getS(getActivity())), 10)
								+ F.getS(getActivity());
					}

					// The ROU line shows the route file name; an unnamed route shows the no-name
					// string followed by its first and last point names in parentheses.
					txtInfo = text_RTF
							+ "\nGP = " + F.GeoPointToStr(p.GP, f_GP)
							+ "\nV = " + Math.round(p.V) + getActivity().getString(R.string.st_kmh)
							+ "\nH = " + Math.round(p.H) + getActivity().getString(R.string.st_m)
							+ "\n" + getActivity().getString(R.string.st_Kren) + " = " + Math.round(p.Kren) + "\u00B0"
							+ "\ndM = " + ((ung > 0) ? "+" : "") + F.RoundToStr(ung, 10) + "\u00B0"
							+ "\nROU: "
							+ ((dp_Route.name.length() > 0) ? new File(dp_Route.name).getName() : getString(R.string.without_Name)
							+ "(" + dp_Route.ppms.get(0).Name
							+ "-" + dp_Route.ppms.get(dp_Route.ppms.size() - 1).Name + ")");

					// Установка точки отклонения от курса
					gps_Map.ppm_end.GP = p.GP;
					// The target course comes from the preceding point when there is one, else
					// from the point itself; the hold actions in exe_Command use it.
					if (id_obj > 0) {
						gps_Map.ppm_end.K = dp_Route.ppms.get(id_obj - 1).K;
					} else
						gps_Map.ppm_end.K = p.K;

					// Configuring a reference point editing dialog

					adapter.addAll(getResources().getStringArray(R.array.list_Actions_PPM));
					// List sizes here use a fixed 22 instead of size_act.
					lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
							getResources().getStringArray(R.array.list_Actions_PPM)) {
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = new TextView(getActivity());
								((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_PPM)[position]);
							}
							((TextView) convertView).setTextSize(22);
							((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
							convertView.setPadding(0, 0, 0, 5);
							return convertView;
						}
					});

					// Initializing the tabs in the reference point settings menu

					tabHost = v_wp.findViewById(R.id.tabHost);
					// setup() is required before tabs are added to a TabHost found in an inflated
					// layout.
					tabHost.setup();

					// Creating a tab
					TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
					tabSpec.setIndicator(getString(R.string.GPS_Info));
					tabSpec.setContent(R.id.tab_Info);
					tabHost.addTab(tabSpec);
					tabSpec = tabHost.newTabSpec("tab2");
					tabSpec.setIndicator(getString(R.string.st_Edit));
					tabSpec.setContent(R.id.tab_PPM);
					tabHost.addTab(tabSpec);

					// Fields show the point's values through the unit converters of F; the OK
					// handler calls the same converters with the unit arguments swapped. Tapping a
					// label clears its field.
					et_V = v_wp.findViewById(R.id.et_V);
					et_V.setText(String.valueOf(Math.round(F.toV(p.V, "km/h", F.getV(getActivity())))));
					tv_V = v_wp.findViewById(R.id.tv_V);
					tv_V.setText("V".concat(", ").concat(F.getV(getActivity())));
					tv_V.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_V.getText().clear();
						}
					});

					// H
					et_H = v_wp.findViewById(R.id.et_H);
					et_H.setText(String.valueOf(Math.round(F.toH(p.H, "m", F.getH(getActivity())))));
					tv_H = v_wp.findViewById(R.id.tv_H);
					tv_H.setText("H".concat(", ").concat(F.getH(getActivity())));
					tv_H.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_H.getText().clear();
						}
					});

					// Vy VNAV
					et_Vy = v_wp.findViewById(R.id.et_Vy);
					et_Vy.setText(String.valueOf(Math.round(F.toVy(p.Vy, "m/c", F.getVy(getActivity())))));
					tv_Vy = v_wp.findViewById(R.id.tv_Vy);
					tv_Vy.setText(String.format(getString(R.string.ppm_VNAV_Vy), F.getVy(getActivity())));
					tv_Vy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_Vy.getText().clear();
						}
					});

					// V
					et_V = v_wp.findViewById(R.id.et_V);
					et_V.setText(String.valueOf(Math.round(F.toV(p.V, "km/h", F.getV(getActivity())))));
					tv_V = v_wp.findViewById(R.id.tv_V);
					tv_V.setText("V".concat(", ").concat(F.getV(getActivity())));
					tv_V.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_V.getText().clear();
						}
					});

					// H
					et_H = v_wp.findViewById(R.id.et_H);
					et_H.setText(String.valueOf(Math.round(F.toH(p.H, "m", F.getH(getActivity())))));
					tv_H = v_wp.findViewById(R.id.tv_H);
					tv_H.setText("H".concat(", ").concat(F.getH(getActivity())));
					tv_H.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_H.getText().clear();
						}
					});

					// Kren
					et_Kren = v_wp.findViewById(R.id.et_Kren);
					// Bank angle is shown through F.Round with factor 10 and no unit conversion.
					et_Kren.setText(String.valueOf(F.Round(p.Kren, 10)));
					tv_Kren = v_wp.findViewById(R.id.tv_Kren);
					tv_Kren.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_Kren.getText().clear();
						}
					});

					// Gt
					et_Gt = v_wp.findViewById(R.id.et_Gt);
					// Fuel flow is converted from "kg/h" to the unit given by F.getGt and rounded
					// for the field.
					et_Gt.setText(String.valueOf(Math.round(F.toGt(p.Gt, "kg/h", F.getGt(getActivity())))));
					tv_Gt = v_wp.findViewById(R.id.tv_Gt);
					tv_Gt.setText(getString(R.string.st_Gt).concat(", ").concat(F.getGt(getActivity())));
					tv_Gt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_Gt.getText().clear();
						}
					});

					// Set time
					et_t_zad = v_wp.findViewById(R.id.et_t_zad);
					// A date/time input type, so the keyboard offers digits and time separators.
					et_t_zad.setInputType(InputType.TYPE_CLASS_DATETIME);
					// Only a time below 24 in absolute value is shown; the OK handler stores 30
					// for an empty field, and such a value reopens as an empty field.
					if (Math.abs(p.t_zad) < 24) et_t_zad.setText(F.TimeToStr(p.t_zad, 3));
					tv_t_zad = v_wp.findViewById(R.id.tv_t_zad);
					tv_t_zad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_t_zad.getText().clear();
						}
					});

					// Button ABS Time Selection
					bt_Abs = v_wp.findViewById(R.id.bt_Abs);

					// Edits of the flag stay local until OK, so Cancel leaves the point unchanged.
					t_zad_abs = p.t_zad_abs;
					set_Tzad();

					bt_Abs.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// When gps_Map.bo_parad is set, the entered time is converted between
							// relative and absolute by adding or subtracting gps_Map.time_4_parad,
							// and an empty field counts as 0.
							t_zad_abs = !t_zad_abs;
							if (gps_Map.bo_parad) {
								double t_zad_h;
								if (et_t_zad.getText().length() < 1)
									t_zad_h = 0;
								else
									t_zad_h = F.parseTime(et_t_zad.getText().toString());

								// Example with time_4_parad 10.0: switching to absolute turns 0.5
								// into 10.5; switching back turns 10.5 into 0.5. A relative result
								// of -9 is kept, and only -24 or less gets 24 added.
								if (t_zad_abs) {
									t_zad_h = t_zad_h + gps_Map.time_4_parad;
									if (t_zad_h < 0) t_zad_h = t_zad_h + 24;
								} else {
									t_zad_h = t_zad_h - gps_Map.time_4_parad;
									if (t_zad_h <= -24) t_zad_h = t_zad_h + 24;
								}
								// Results of 24 or more wrap once: 20 + 6 = 26 gives 2.
								if (t_zad_h >= 24) t_zad_h = t_zad_h - 24;

								et_t_zad.setText(F.TimeToStr(t_zad_h, 3));
							}
							set_Tzad();
						}
					});

					// Wind
					et_Vet = v_wp.findViewById(R.id.et_Vet);
					// Wind is converted from the "nav" form to the unit F.getVeter returns; OK
					// converts back and truncates to int.
					et_Vet.setText(String.valueOf(Math.round(F.toVeter(p.Vet, "nav", F.getVeter(getActivity())))));
					tv_Vet = v_wp.findViewById(R.id.tv_Vet);
					tv_Vet.setText(getString(R.string.st_Wind).concat(", ").concat(F.getVeter(getActivity())));
					tv_Vet.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_Vet.getText().clear();
						}
					});

					// U
					et_U = v_wp.findViewById(R.id.et_U);
					et_U.setText(String.valueOf(Math.round(F.toU(p.U, "m/c", F.getU(getActivity())))));
					tv_U = v_wp.findViewById(R.id.tv_U);
					tv_U.setText(getString(R.string.st_U).concat(", ").concat(F.getU(getActivity())));
					tv_U.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_U.getText().clear();
						}
					});

					// th
					et_t = v_wp.findViewById(R.id.et_T);
					// The th text is shown and stored as entered; an empty field keeps the old
					// value on OK.
					et_t.setText(p.th);
					tv_t = v_wp.findViewById(R.id.tv_T);
					tv_t.setText("th".concat("\u00B0").concat(F.getT()));
					tv_t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							et_t.getText().clear();
						}
					});

					sp_Turn = v_wp.findViewById(R.id.sp_Turn);
					sp_Turn.setAdapter(new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PPM_Turn)) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							((TextView) v).setTextSize(20);
							return v;
						}

						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View v = super.getView(position, convertView, parent);
							((TextView) v).setTextSize(20);
							return v;
						}
					});
					// The spinner position is the point's Turn value, so the PPM_Turn array order
					// must match the values Turn takes.
					sp_Turn.setSelection(p.Turn);

					// Show the point name on the map
					sw_Vis = v_wp.findViewById(R.id.sw_Vis);
					sw_Vis.setChecked(p.vis_Name);

					// When this box is checked on OK, the height field is parsed as an integer and
					// passed to F.FL instead of the unit converter.
					cb_FL = v_wp.findViewById(R.id.cb_FL);
					break;
				case 4:
					// Dialog box for the editing stage - HOLD
					//
					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_hold, new LinearLayout(getActivity()), false);
					// Columns used below: 1 Name, 2 Lat, 3 Lon, 4 MK, 5 DT, 6 V, 7 Kren, 8 Info.
					cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT _id, Name, Lat, Lon, MK, DT, V, Kren, Info FROM holds WHERE _id = " + id_obj, null);
					if (cur.moveToFirst()) {
						// The name goes to ppm_end at once and again later through name_p; both
						// hold the same string.
						name_p = gps_Map.ppm_end.Name = cur.getString(1);
						gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(2), cur.getDouble(3));
						gps_Map.ppm_end.K = cur.getDouble(4);
						gps_Map.ppm_end.V = cur.getDouble(6);
						gps_Map.ppm_end.Kren = cur.getInt(7);
						// A positive DT is a distance into d_ost; zero or negative is negated into
						// t_ost, and the text prints it as |DT| / 3600 hours, so the time is kept
						// in seconds. DT 0 leaves both at 0.
						int dt = cur.getInt(5);
						if (dt > 0)
							gps_Map.ppm_end.d_ost = dt;
						else
							gps_Map.ppm_end.t_ost = -dt;

						StringBuilder info = new StringBuilder(getString(R.string.st_IK_s)).append("=");
						info.append(Math.round(F.to360(gps_Map.ppm_end.K)));
						info.append("\u00B0").append(", ");
						// K below 360 marks a right-hand hold and 360 or more a left-hand one;
						// set_Hold and the hold route in exe_Command use the same rule.
						if (gps_Map.ppm_end.K < 360)
							info.append(getString(R.string.st_to_Right));
						else
							info.append(getString(R.string.st_to_Left));
						info.append(", ");
						// The hold line has no newlines of its own, so the newline-based coloring
						// later matches only inside a multi-line Info.
						if (dt < 0) {
							info.append("T=").append(F.TimeToStr(Math.abs(dt) / 3600d, gps_Map.f_Time));
						} else {
							info.append("D=").append(F.Round(F.toS(dt, "m", F.getS(getActivity())), 1000)).append(F.getS(getActivity()));
						}
						info.append(", ").append(getString(R.string.st_Vist)).append("=").append(Math.round(F.toV(gps_Map.ppm_end.V, "km/h", F.getV(getActivity())))).append(F.getV(getActivity()));
						info.append(", ").append(getString(R.string.st_Kren)).append("=").append(cur.getInt(7)).append("\u00B0");
						info.append(", ").append(cur.getString(8));

						txtInfo = info.toString();

						// Initialize the array of actions
						adapter.addAll(getResources().getStringArray(R.array.list_Actions_Hold));
						lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
								getResources().getStringArray(R.array.list_Actions_Hold)) {
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new TextView(getActivity());
									((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_Hold)[position]);
								}
								((TextView) convertView).setTextSize(22);
								((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
								convertView.setPadding(0, 0, 0, 5);
								return convertView;
							}
						});

						// Four orientation choices whose positions 0 to 3 are the cases of
						// set_Hold; each position has its own text color.
						ArrayAdapter<String> adapter_S = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View v = super.getView(position, convertView, parent);
								((TextView) v).setTextSize(16);
								if (position == 0) ((TextView) v).setTextColor(0xFFFF8000);
								if (position == 1) ((TextView) v).setTextColor(0xFF007FFF);
								if (position > 1) ((TextView) v).setTextColor(0xFFF000F0);
								return v;
							}

							@Override
							public View getDropDownView(int position, View convertView, ViewGroup parent) {
								View v = super.getView(position, convertView, parent);
								if (position == 0) ((TextView) v).setTextColor(0xFFFF8000);
								if (position == 1) ((TextView) v).setTextColor(0xFF007FFF);
								if (position > 1) ((TextView) v).setTextColor(0xFFF000F0);
								((TextView) v).setTextSize(22);
								v.setPadding(0, 0, 0, 5);
								return v;
							}
						};
						// Order: current position, north, 90° and 360°, matching set_Hold cases 0
						// to 3.
						adapter_S.add(getString(R.string.st_Pos));
						adapter_S.add(getString(R.string.st_Nord));
						adapter_S.add("90".concat("\u00B0"));
						adapter_S.add("360".concat("\u00B0"));
						Spinner sp_S = v_wp.findViewById(R.id.sp_S);
						sp_S.setAdapter(adapter_S);
						sp_S.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The choice is saved as hp_S_item and the picture redrawn and
								// rotated.
								IxsaVio.Options.edit().putInt("hp_S_item", position).apply();
								set_Hold(position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

						// Restores the last orientation; the selection listener then runs set_Hold
						// again once the spinner is laid out.
						sp_S.setSelection(IxsaVio.Options.getInt("hp_S_item", 0));

						iv_hp = v_wp.findViewById(R.id.iv_hp);
						// Makes the picture square: on the first pre-draw pass the ImageView gets
						// a height equal to its measured width.
						iv_hp.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// Removed first so the resize runs only once.
								iv_hp.getViewTreeObserver().removeOnPreDrawListener(this);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iv_hp.getWidth(), iv_hp.getWidth());
								iv_hp.setLayoutParams(params);
								// Returning false cancels this drawing pass so the next one uses
								// the new size.
								return false;
							}
						});

						// Draws the picture at once, before the spinner listener fires.
						set_Hold(sp_S.getSelectedItemPosition());

						cur.close();
					}
					break;
				case 5:
					// Dialog Edit Reference Point OTT
					//

					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_wp, new LinearLayout(getActivity()), false);

					// Approach point: id_obj indexes gps_Map.ils_Route.ppms.
					String name_ils = gps_Map.ils_Route.ppms.get(id_obj).Name;

					ung = ((gps_Map) getActivity()).GM.dM(gps_Map.ils_Route.ppms.get(id_obj).GP, gps_Map.ils_Route.ppms.get(id_obj).H / 1000.0);

					// Points other than the last show speed and bank; the last point shows only
					// position, height and dM.
					if (id_obj < gps_Map.ils_Route.ppms.size() - 1) {

						txtInfo = getString(R.string.st_Type) + " " + (getActivity().getString(R.string.GPS_PPM_Type))
								+ "\nGP = " + F.GeoPointToStr(gps_Map.ils_Route.ppms.get(id_obj).GP, f_GP)
								+ "\nV = " + (java.lang.Math.round(gps_Map.ils_Route.ppms.get(id_obj).V)) + getActivity().getString(R.string.st_kmh)
								+ "\nH = " + (java.lang.Math.round(gps_Map.ils_Route.ppms.get(id_obj).H)) + getActivity().getString(R.string.st_m)
								+ "\n" + getActivity().getString(R.string.st_Kren) + " = " + (java.lang.Math.round(gps_Map.ils_Route.ppms.get(id_obj).Kren)) + "\u00B0"
								+ "\ndM = " + ((ung > 0) ? "+" : "") + F.RoundToStr(ung, 10) + "\u00B0"
								+ "\nSID: "
								+ ((gps_Map.ils_Route.name.length() > 0) ? new File(gps_Map.ils_Route.name).getName() :
								gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-"
										+ getString(R.string.st_VPP) + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
					} else {
						txtInfo = getString(R.string.st_Type) + " " + (getActivity().getString(R.string.GPS_PPM_Type))
								+ "\nGP = " + F.GeoPointToStr(gps_Map.ils_Route.ppms.get(id_obj).GP, f_GP)
								+ "\nH = " + (java.lang.Math.round(gps_Map.ils_Route.ppms.get(id_obj).H)) + getActivity().getString(R.string.st_m)
								+ "\ndM = " + ((ung > 0) ? "+" : "") + F.RoundToStr(ung, 10) + "\u00B0"
								+ "\nSID: "
								+ ((gps_Map.ils_Route.name.length() > 0) ? new File(gps_Map.ils_Route.name).getName() :
								gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name + "-"
										+ getString(R.string.st_VPP) + gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
					}

					// As for route points, the course comes from the preceding point when there is
					// one.
					gps_Map.ppm_end.GP = gps_Map.ils_Route.ppms.get(id_obj).GP;

					if (id_obj > 0) {
						gps_Map.ppm_end.K = gps_Map.ils_Route.ppms.get(id_obj - 1).K;
					} else gps_Map.ppm_end.K = gps_Map.ils_Route.ppms.get(id_obj).K;

					// Initializing an array of actions
					adapter.addAll(getResources().getStringArray(R.array.list_Actions_ILS));
					// The ILS list is shown through the same popup; its click handler shifts
					// positions above 3 before running them.
					lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
							getResources().getStringArray(R.array.list_Actions_ILS)) {
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = new TextView(getActivity());
								((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_ILS)[position]);
							}
							((TextView) convertView).setTextSize(22);
							((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
							convertView.setPadding(0, 0, 0, 5);
							return convertView;
						}
					});
					name_p = name_ils;
					break;
				default:
					v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_wp, new LinearLayout(getActivity()), false);
					break;
			}

			// Each type checks its own option prefix (act_WP_, act_PPM_, act_Hold_); when that
			// option is set the action runs at once, otherwise the tap only selects it in
			// sp_Action. Types 6 and 7 only select.
			lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					boolean go = false;
					switch (type) {
						case 1:
							if (IxsaVio.Options.getBoolean("act_WP_".concat(Integer.toString(position)), false)) {
								go = true;
							}
							break;
						case 2:
							if (IxsaVio.Options.getBoolean("act_WP_".concat(Integer.toString(position)), false)) {
								go = true;
							}
							break;
						case 3:
							if (IxsaVio.Options.getBoolean("act_PPM_".concat(Integer.toString(position)), false)) {
								go = true;
							}
							break;
						case 4:
							if (IxsaVio.Options.getBoolean("act_Hold_".concat(Integer.toString(position)), false)) {
								go = true;
							}
							break;
						case 5:
							// For type 5, positions above 3 are raised by one before the act_PPM_
							// lookup, and the raised value is what goes to exe_Command or
							// sp_Action; the OK button passes the unshifted spinner position.
							if (position > 3) {
								position++;
							}
							if (IxsaVio.Options.getBoolean("act_PPM_".concat(Integer.toString(position)), false)) {
								go = true;
							}
							break;
					}
					if (go) {
						exe_Command(position);
						ad_Act.hide();
						getDialog().cancel();
					} else {
						sp_Action.setSelection(position);
						ad_Act.hide();
					}
				}
			});

			// Recreated for this branch; the airport branch built its own.
			ad_Act = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.list_Of_Actions)
					.setView(lv_Act)
					.setCancelable(true)
					.create();

			tv_Act = v_wp.findViewById(R.id.tv_Action);

			tv_Act.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ad_Act.show();
				}
			});

			sp_Action = v_wp.findViewById(R.id.sp_Action);
			sp_Action.setAdapter(adapter);

			// Overwrites the name set by some branches with name_p, which stays empty for types 6
			// and 7.
			gps_Map.ppm_end.Name = name_p;

			// As with the airport text, only lines followed by a newline are colored, and each
			// span stops before the newline.
			Spannable span_Info = new SpannableString(txtInfo.trim());

			// Patterns run on the untrimmed text while spans go on the trimmed one; the texts
			// built above start without leading whitespace, so the offsets agree.
			Matcher m = Pattern.compile("SIGN:.+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(0xFF00FFFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("GP.+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(Color.YELLOW), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("V = .+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(0xFF007FFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("FREQ:.+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(0xFF007FFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("H = .+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(Color.GREEN), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("dM = .+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(0xFFFF4040), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Pattern.compile("Info:.+?\n").matcher(txtInfo);
			while (m.find()) {
				span_Info.setSpan(new ForegroundColorSpan(0xFF00FFFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv_Info = v_wp.findViewById(R.id.tv_Info);
			if (f_size > 0) tv_Info.setTextSize(f_size);
			tv_Info.setText(span_Info);

			// The title is the name plus getD_Az_t for the target point.
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(name_p + " " + ((gps_Map) getActivity()).getD_Az_t(gps_Map.ppm_end.GP))
					.setView(v_wp).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Route-point edits are written to point id_obj of the route it
							// belongs to. They are saved only when the edit tab is open; otherwise
							// the selected action runs.
							if (type == 3 && tabHost.getCurrentTab() != 0) {
								// The same route rule as when the dialog was built: a negative dbs
								// means dp_Route.
								ROUTE rou = (dbs < 0) ? gps_Map.dp_Route : gps_Map.routes.get(dbs);
								double d;
								// An empty speed field leaves the stored speed unchanged; the same
								// holds for height, fuel flow, wind, U and th.
								if (et_V.length() > 0) {
									d = F.toV(Double.parseDouble(et_V.getText().toString()), F.getV(getActivity()), "km/h");
									rou.ppms.get(id_obj).V = d;
								}

								// With the FL box checked, the field must hold an integer or
								// parseInt throws.
								if (et_H.length() > 0) {
									if (cb_FL.isChecked()) {
										d = F.FL(Integer.parseInt(et_H.getText().toString()));
										rou.ppms.get(id_obj).H = d;
									} else {
										d = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(getActivity()), "m");
										rou.ppms.get(id_obj).H = d;
									}
								}

								// Unlike speed, an empty Vy or bank field stores 0.
								if (et_Vy.length() > 0) {
									d = F.toVy(Double.parseDouble(et_Vy.getText().toString()), F.getVy(getActivity()), "m/c");
									rou.ppms.get(id_obj).Vy = d;
								} else rou.ppms.get(id_obj).Vy = 0;

								if (et_Kren.length() > 0)
									rou.ppms.get(id_obj).Kren = Double.parseDouble(et_Kren.getText().toString());
								else rou.ppms.get(id_obj).Kren = 0;

								// An empty time field stores 30, outside the below-24 range that
								// the field shows.
								if (et_t_zad.length() > 0)
									rou.ppms.get(id_obj).t_zad = F.parseTime(et_t_zad.getText().toString());
								else rou.ppms.get(id_obj).t_zad = 30;

								// Saves the flag as toggled with bt_Abs, even if the time field
								// was left empty.
								rou.ppms.get(id_obj).t_zad_abs = t_zad_abs;

								if (et_Gt.length() > 0) {
									d = F.toGt(Double.parseDouble(et_Gt.getText().toString()), F.getGt(getActivity()), "kg/h");
									rou.ppms.get(id_obj).Gt = d;
								}
								if (et_Vet.length() > 0)
									rou.ppms.get(id_obj).Vet = (int) F.toVeter(Double.parseDouble(et_Vet.getText().toString()),
											F.getVeter(getActivity()), "nav");
								if (et_U.length() > 0) {
									d = F.toU(Double.parseDouble(et_U.getText().toString()), F.getU(getActivity()), "m/c");
									rou.ppms.get(id_obj).U = d;
								}
								if (et_t.length() > 0)
									rou.ppms.get(id_obj).th = et_t.getText().toString();
								rou.ppms.get(id_obj).Turn = sp_Turn.getSelectedItemPosition();
								rou.ppms.get(id_obj).vis_Name = sw_Vis.isChecked();

								// Runs once after every field has been written, so its update sees
								// the final values.
								rou.set_LZP(getActivity());
							} else {
								// Non-route types, and a route point with the info tab open, run
								// the selected action instead of saving.
								exe_Command(sp_Action.getSelectedItemPosition());
							}
							// Message 0 goes to the near-objects handler after either path.
							if (frag_Dialog_Near_Obj.handler != null)
								frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
							((gps_Map) getActivity()).mapView.invalidate();
						}
					}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setCancelable(false).create();
		}

		// Airway dialog
		// ----------------------------------------------------------------------------------------
		if (type > 7 && type < 10 && id_obj > -1) {
			// Airway branch for types 8 and 9.
			View v_wp = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_wp, new LinearLayout(getActivity()), false);
			// Column positions: 0 Name, 1 Usage, 2 Info, 3 P1, 4 P2, 5 and 6 the first point, 7
			// and 8 the second.
			cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Usage, Info, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + id_obj, null);
			if (cur.moveToFirst()) {
				// Both ends are new objects; exe_Command uses ppm_beg and ppm_end as the airway's
				// start and end.
				gps_Map.ppm_beg = new PPM();
				gps_Map.ppm_end = new PPM();
				// Type 8 runs from P1 to P2, type 9 from P2 to P1, so the "P1" and "P2" lines of
				// the text follow the chosen direction.
				if (type == 8) {
					gps_Map.ppm_beg.Name = cur.getString(3);
					gps_Map.ppm_beg.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
					gps_Map.ppm_end.Name = cur.getString(4);
					gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
				} else {
					gps_Map.ppm_beg.Name = cur.getString(4);
					gps_Map.ppm_beg.GP = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
					gps_Map.ppm_end.Name = cur.getString(3);
					gps_Map.ppm_end.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
				}

				// Initialize the array of actions
				lv_Act.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
						getResources().getStringArray(R.array.list_Actions_AW)) {
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = new TextView(getActivity());
							((TextView) convertView).setText(getResources().getStringArray(R.array.list_Actions_AW)[position]);
						}
						((TextView) convertView).setTextSize(size_act);
						((TextView) convertView).setTextColor(IxsaVio.Options.getInt("color_Dialog_List_Act_text", 0xFFFFA000));
						convertView.setPadding(0, 0, 0, 5);
						return convertView;
					}
				});

				// Option prefix act_AW_ decides between running the action at once and only
				// selecting it.
				lv_Act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (IxsaVio.Options.getBoolean("act_AW_".concat(Integer.toString(position)), false)) {
							exe_Command(position);
							ad_Act.hide();
							getDialog().cancel();
						} else {
							sp_Action.setSelection(position);
							ad_Act.hide();
						}
					}
				});
				ad_Act = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.list_Of_Actions)
						.setView(lv_Act)
						.setCancelable(true)
						.create();
				tv_Act = (TextView) v_wp.findViewById(R.id.tv_Action);
				tv_Act.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ad_Act.show();
					}
				});
				sp_Action = v_wp.findViewById(R.id.sp_Action);
				adapter.addAll(getResources().getStringArray(R.array.list_Actions_AW));
				sp_Action.setAdapter(adapter);

				// IK is the bearing from start to end, MK is that bearing minus the GM.dM value at
				// the start passed through F.to360, and D is the distance in the user's unit.
				txtInfo = "P1: " + gps_Map.ppm_beg.Name + "\nGP = " + F.GeoPointToStr(gps_Map.ppm_beg.GP, f_GP)
						+ "\nP2: " + gps_Map.ppm_end.Name + "\nGP = " + F.GeoPointToStr(gps_Map.ppm_end.GP, f_GP)
						+ "\n" + getString(R.string.st_IK_s) + " = " + F.RoundToStr(gps_Map.ppm_beg.GP.bearingTo(gps_Map.ppm_end.GP), 10) + "\u00B0"
						+ "\n" + getString(R.string.st_MK_s) + " = "
						+ F.RoundToStr(F.to360(gps_Map.ppm_beg.GP.bearingTo(gps_Map.ppm_end.GP) - ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_beg.GP)), 10) + "\u00B0"
						+ "\nD = " + F.RoundToStr(F.toS(gps_Map.ppm_beg.GP.distanceTo(gps_Map.ppm_end.GP), "m", F.getS(getActivity())), 10) + F.getS(getActivity())
						+ "\nInfo: " + cur.getString(2)
						+ "\nUsage: " + cur.getString(1)
						+ "\nDB: " + new File(gps_Map.nav_dbs.get(dbs).getPath()).getName();

				// Color
				Spannable span_Info = new SpannableString(txtInfo.trim());
				// P1 and P2 lines get one color; only lines followed by a newline match.
				Matcher m = Pattern.compile("P[12]:.+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFF00FFFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				m = Pattern.compile("GP.+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(Color.YELLOW), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The first two letters may be Cyrillic or Latin, so the MK line is matched under
				// either spelling of its label; the next pattern does the same for IK.
				m = Pattern.compile("[\u041cM][\u041aC].+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFFFF4040), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				m = Pattern.compile("[\u0418T][\u041aC].+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFF0040FF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				m = Pattern.compile("D = .+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFFFF8000), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				m = Pattern.compile("Info:.+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFF00FF00), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				m = Pattern.compile("Usage:.+?\n").matcher(txtInfo);
				while (m.find()) {
					span_Info.setSpan(new ForegroundColorSpan(0xFF007FFF), m.start(), m.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				tv_Info = v_wp.findViewById(R.id.tv_Info);
				if (f_size > 0) tv_Info.setTextSize(f_size);
				tv_Info.setText(span_Info);

				// The airway's Name column is the title; OK runs the selected action and redraws
				// the map.
				dialog = new AlertDialog.Builder(getActivity()).setTitle(cur.getString(0)).setView(v_wp)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								exe_Command(sp_Action.getSelectedItemPosition());
								((gps_Map) getActivity()).mapView.invalidate();
							}
						}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setCancelable(false).create();
			}
		}
		// ----------------------------------------------------------------------------------------

		if (dialog == null) {
			// Creating an informational dialog.
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.f_Dialog_Back_Title)
					.setMessage(R.string.GPS_Error_DB)
					.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setCancelable(false)
					.create();
		}

		// Never null: either a branch's dialog or the database error dialog.
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the popup list so it does not stay on screen over a paused fragment.
		if (ad_Act != null) ad_Act.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match those read at the start of onCreateDialog.
		outState.putInt("dbs", dbs);
		outState.putInt("type", type);
		outState.putInt("id_obj", id_obj);
	}

	/**
	 * Start editing the object
	 *
	 * @param dbs    int
	 * @param type   int
	 * @param id_obj int
	 */
	public static void init(int dbs, int type, int id_obj) {
		// Must be called before the fragment is shown; a bundle restored on recreation overrides
		// these values.
		frag_Dialog_View_Obj.dbs = dbs;
		frag_Dialog_View_Obj.type = type;
		frag_Dialog_View_Obj.id_obj = id_obj;
	}

	// T_abs
	// ----------------------------------------------------------------------------------------
	private void set_Tzad() {
		// The button text shows the absolute or relative mode, and focus returns to the time
		// field.
		if (t_zad_abs)
			bt_Abs.setText(getString(R.string.ABS_type_Tzad_PPM_short));
		else
			bt_Abs.setText(getString(R.string.OTN_type_Tzad_PPM_short));
		et_t_zad.requestFocus();
	}

	// Draw the holding pattern entry picture
	// ----------------------------------------------------------------------------------------
	void set_Hold(int type) {
		int radius, bm_H = 0;
		Bitmap bahava, bm;

		// Bearing from the target to the aircraft: the simulated location when gps_Map.cur_Acc is
		// below max_Acc, otherwise cur_GP; the target course K is subtracted and the result passed
		// through F.to360.
		float bearing = F.to360((float) ((gps_Map.cur_Acc < gps_Map.max_Acc)
				? gps_Map.ppm_end.GP.bearingTo(new GeoPoint(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude()))
				: gps_Map.ppm_end.GP.bearingTo(gps_Map.cur_GP)) - (float) gps_Map.ppm_end.K);

		// Right-hand hold: 110 to 290 picks hp_r_dir, above 290 to below 360 hp_r_off, 0 to below
		// 110 hp_r_par. Example: K 90 and the aircraft at bearing 270 give 270 - 90 = 180, so
		// hp_r_dir.
		if (gps_Map.ppm_end.K < 360) {
			if ((bearing >= 110) && (bearing <= 290)) bm_H = R.drawable.hp_r_dir;
			if ((bearing > 290) && (bearing < 360)) bm_H = R.drawable.hp_r_off;
			if ((bearing >= 0) && (bearing < 110)) bm_H = R.drawable.hp_r_par;
		} else {
			if ((bearing >= 70) && (bearing <= 250)) bm_H = R.drawable.hp_l_dir;
			if ((bearing >= 0) && (bearing < 70)) bm_H = R.drawable.hp_l_off;
			if ((bearing > 250) && (bearing <= 360)) bm_H = R.drawable.hp_l_par;
		}

		// A bearing outside every range leaves the previous picture in place.
		if (bm_H == 0) return;

		// The line runs from the centre to the edge at that bearing: x = r + r·sin, y = r − r·cos,
		// so 0° points up. With width 200, r is 100 and a bearing of 90° ends at (200, 100).
		float angle = (float) Math.toRadians(bearing);
		bm = BitmapFactory.decodeResource(getResources(), bm_H);

		// The new bitmap is a square as wide as the source picture.
		radius = bm.getWidth();
		bahava = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		radius = radius / 2;

		float cx, cy, aop_x, aop_y;
		cx = radius;
		cy = radius;
		aop_x = cx + (float) radius * (float) Math.sin(angle);
		aop_y = cy - (float) radius * (float) Math.cos(angle);
		cx = (float) Math.round(cx);
		cy = (float) Math.round(cy);
		aop_x = (float) Math.round(aop_x);
		aop_y = (float) Math.round(aop_y);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		Canvas canvas = new Canvas(bahava);
		canvas.drawBitmap(bm, 0, 0, paint);

		// The line is drawn twice, first wide in the active route color, then one pixel of black
		// over its middle.
		paint.setColor(gps_Map.color_Act_PPM);
		paint.setStrokeWidth(gps_Map.width_Act_PPM);
		canvas.drawLine(cx, cy, aop_x, aop_y, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		canvas.drawLine(cx, cy, aop_x, aop_y, paint);

		iv_hp.setImageBitmap(bahava);

		// Rotation of the whole picture follows the spinner choice; positions outside 0 to 3 leave
		// it unrotated.
		switch (type) {
			case 0: // Position
				// Rotates by 180 minus the bearing in degrees: a bearing of 90 gives 90.
				iv_hp.animate().setDuration(300).rotation(180 + (float) Math.toDegrees(-angle)).start();
				break;
			case 1: // KP
				iv_hp.animate().setDuration(300).rotation((float) gps_Map.ppm_end.K).start();
				break;
			case 2: // 90
				iv_hp.animate().setDuration(300).rotation(90).start();
				break;
			case 3: // 360
				iv_hp.animate().setDuration(300).rotation(0).start();
				break;
		}
	}

	void addZakrep_WP() {
		// A warning entry at index 0 is replaced instead of being pushed down.
		if (gps_Map.zakrep.size() > 0)
			if (gps_Map.zakrep.get(0).isWarn()) gps_Map.zakrep.remove(0);
		// The name is cut to its first 6 characters.
		String Nm = (gps_Map.ppm_end.Name.length() < 6) ? gps_Map.ppm_end.Name : gps_Map.ppm_end.Name.substring(0, 6);

		// The new entry always goes to index 0, and its four set_Vid slots get get_Valid_Vid(1) to
		// get_Valid_Vid(4).
		gps_Map.zakrep.add(0, new ZAKREP(Nm, gps_Map.ppm_end.GP, 0));
		for (int i = 0; i < 4; i++)
			gps_Map.zakrep.get(0).set_Vid(i, ((gps_Map) getActivity()).get_Valid_Vid(i + 1));
	}
	// ------------------------------------

	/**
	 * Shows the parameters of the selected runway end
	 *
	 * @param index int
	 */
	void setInfoRWE(int index) {
		// Builds one semicolon-separated line of the runway end's values and colors its six
		// segments in turn.
		double dm_airPort = ((gps_Map) getActivity()).GM.dM(ap.GP);
		// The segment coloring below finds boundaries with indexOf(";"), so a UNG value containing
		// ';' would shift the colors.
		String txtRWE = getString(R.string.st_UNG) + "=" + ap.rwes()[index].UNG
				+ "; L=" + Math.round(F.toH(ap.rwes()[index].L, "m", F.getH(getActivity()))) + F.getH(getActivity())
				+ "; dL=" + ap.rwes()[index].dL + getString(R.string.st_m)
				+ "; " + getString(R.string.st_MKpos) + "=" + Math.round(ap.rwes()[index].MK) + "\u00B0"
				+ "; " + getString(R.string.st_IKpos) + "="
				+ (dec ? (F.Round(ap.rwes()[index].IK, 10) + "\u00B0") : F.DegToStr(ap.rwes()[index].IK, 3))
				+ "; " + getString(R.string.st_GPS_dM) + ((dm_airPort > 0) ? "+" : "") + F.Round(dm_airPort, 10) + "\u00B0";
		Spannable spanRAns = new SpannableString(txtRWE);
		// Each setSpan covers the text from just after one ';' up to the next; the last segment
		// runs to the end of the string.
		spanRAns.setSpan(new ForegroundColorSpan(0xFF00FF80), 0, txtRWE.indexOf(";"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int ost = txtRWE.indexOf(";") + 1;
		spanRAns.setSpan(new ForegroundColorSpan(0xFFFFFF00), ost, txtRWE.indexOf(";", ost), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ost = txtRWE.indexOf(";", ost) + 1;
		spanRAns.setSpan(new ForegroundColorSpan(0xFF80FF00), ost, txtRWE.indexOf(";", ost), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ost = txtRWE.indexOf(";", ost) + 1;
		spanRAns.setSpan(new ForegroundColorSpan(0xFFFF8080), ost, txtRWE.indexOf(";", ost), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ost = txtRWE.indexOf(";", ost) + 1;
		spanRAns.setSpan(new ForegroundColorSpan(0xFF0090FF), ost, txtRWE.indexOf(";", ost), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ost = txtRWE.indexOf(";", ost) + 1;
		spanRAns.setSpan(new ForegroundColorSpan(0xFFD000B0), ost, txtRWE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_AP_MK.setText(spanRAns);
	}

	/**
	 * Commands accepted from the object's Dialog
	 *
	 * @param command int
	 */
	void exe_Command(int command) {
		// command is a position in the action list built for the current type; cv and tabl hold
		// the values for database writes.
		ContentValues cv = null;
		String tabl = "";
		// Types with no case here, including -1, do nothing.
		switch (type) {
			case 0: // Air Port
				switch (command) {
					case 0:
						// Actions that start navigation stop a running dp_Route first.
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						((gps_Map) getActivity()).mapView.invalidate();

						break;
					case 1:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).fly_On();

						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 2:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_MK_zad dialog_Fly_MK_zad = new frag_Dialog_Fly_MK_zad();
						dialog_Fly_MK_zad.show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
						break;
					case 3:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_Orbita create_Orbita = new frag_Dialog_Fly_Orbita();
						create_Orbita.init(ap.iD + "-", gps_Map.ppm_end.GP);
						create_Orbita.show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
						break;
					case 4:
						frag_Dialog_Put_Label put_Label = new frag_Dialog_Put_Label();
						put_Label.show(getFragmentManager(), "frag_Dialog_Put_Label");
						break;
					case 5:
						addZakrep_WP();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					// Moves the airport to gps_Map.cur_GP. The height comes from the first
					// altitude database that returns more than -5000; otherwise ap.H is kept.
					case 6:
						cv = new ContentValues();
						cv.put("Lat", gps_Map.cur_GP.getLatitude());
						cv.put("Lon", gps_Map.cur_GP.getLongitude());
						// -9999 marks "no altitude found" for the check after the loop.
						double alt = -9999;
						if (gps_Map.alt_dbs != null)
							for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
								alt = gps_Map.alt_dbs.get(i).getAlt(gps_Map.cur_GP);
								if (alt > -5000) break;
							}
						cv.put("H", ((alt > -5000) ? Math.round(alt) : ap.H));
						gps_Map.nav_dbs.get(dbs).update("airports", cv, "_id = " + id_obj, null);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					// Re-measures the selected runway end at the map point under overlayInfo.w2,
					// h2, then recomputes course and length for it and its partner.
					case 7:
						int index = sp_AP_RWY.getSelectedItemPosition();
						if (index < 0) {
							myToast.make_Red(getActivity(), getString(R.string.GPS_Err_No_RWY), Toast.LENGTH_LONG).show();
							break;
						}
						double IK;
						int L;
						// We get the current position
						gps_Map.cur_GP = (GeoPoint) ((gps_Map) getActivity()).mapView.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);

						// Height
						alt = -9999;
						// Same search as above, but the height is taken only when above -1000.
						if (gps_Map.alt_dbs != null)
							for (int i = 0; i < gps_Map.alt_dbs.size(); i++) {
								alt = gps_Map.alt_dbs.get(i).getAlt(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());
								if (alt > -5000) break;
							}
						if (alt > -1000) ap.rwes()[index].H = alt;
						ap.rwes()[index].GP = new GeoPoint(gps_Map.cur_GP);

						// Runway ends come in pairs (0,1), (2,3), ...: an even index works with
						// the next one, an odd index with the previous one. Both ends get the same
						// length, and the partner's IK is IK ± 180 passed through F.to360.
						if ((index & 1) == 0) {
							IK = gps_Map.cur_GP.bearingTo(ap.rwes()[index + 1].GP);
							L = gps_Map.cur_GP.distanceTo(ap.rwes()[index + 1].GP);
							ap.rwes()[index].IK = IK;
							ap.rwes()[index].L = L;
							ap.rwes()[index + 1].IK = F.to360(IK + 180);
							ap.rwes()[index + 1].L = L;

							double dm = ((gps_Map) getActivity()).GM.dM(gps_Map.cur_GP, (gps_Map.cur_H / 1000d));
							ap.rwes()[index].MK = (int) Math.round(F.to360(ap.rwes()[index].IK - dm));
							ap.rwes()[index + 1].MK = (int) Math.round(F.to360(ap.rwes()[index + 1].IK - dm));
						} else {
							// From the odd end of a pair, the partner's course uses IK - 180
							// instead of IK + 180.
							IK = gps_Map.cur_GP.bearingTo(ap.rwes()[index - 1].GP);
							L = gps_Map.cur_GP.distanceTo(ap.rwes()[index - 1].GP);
							ap.rwes()[index].IK = IK;
							ap.rwes()[index].L = L;
							ap.rwes()[index - 1].IK = F.to360(IK - 180);
							ap.rwes()[index - 1].L = L;

							double dm = ((gps_Map) getActivity()).GM.dM(gps_Map.cur_GP, (gps_Map.cur_H / 1000d));
							ap.rwes()[index].MK = (int) Math.round(F.to360(ap.rwes()[index].IK - dm));
							ap.rwes()[index - 1].MK = (int) Math.round(F.to360(ap.rwes()[index - 1].IK - dm));
						}

						// We save the found parameters
						cv = new ContentValues();

						// The bounding box starts at the airport point and grows over every runway
						// end; it is written together with the runway blob.
						double D_Lat_max, D_Lat_min, D_Lon_max, D_Lon_min;

						D_Lat_max = ap.GP.getLatitude();
						D_Lat_min = ap.GP.getLatitude();
						D_Lon_max = ap.GP.getLongitude();
						D_Lon_min = ap.GP.getLongitude();

						for (RWE rwe : ap.rwes()) {
							D_Lat_max = Math.max(D_Lat_max, rwe.GP.getLatitude());
							D_Lat_min = Math.min(D_Lat_min, rwe.GP.getLatitude());
							D_Lon_max = Math.max(D_Lon_max, rwe.GP.getLongitude());
							D_Lon_min = Math.min(D_Lon_min, rwe.GP.getLongitude());
						}

						cv.put("lat_max", D_Lat_max);
						cv.put("lat_min", D_Lat_min);
						cv.put("lon_max", D_Lon_max);
						cv.put("lon_min", D_Lon_min);
						cv.put("rwes", ap.bytes_rwes());


						// Only the airport row is updated; the AP object used by this dialog
						// already holds the new values.
						gps_Map.nav_dbs.get(dbs).update("airports", cv, "_id = " + id_obj, null);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 8:
						// Edit and clone dialogs receive the database index and row id through
						// their static init before show.
						Bundle bundle = new Bundle();
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Add_AP.init(bundle);
						frag_Dialog_Add_AP add_AP = new frag_Dialog_Add_AP();
						add_AP.show(getFragmentManager(), "frag_Dialog_Add_AP");
						break;
					case 9:
						bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Clone_Obj.init(bundle);
						frag_Dialog_Clone_Obj clone = new frag_Dialog_Clone_Obj();
						clone.show(getFragmentManager(), "frag_Dialog_Clone_Obj");
						break;
					// Deletes the row, redraws, and sends message 0 to the near-objects handler.
					case 10:
						tabl = "airports";
						gps_Map.nav_dbs.get(dbs).delete(tabl, "_id = " + id_obj, null);
						((gps_Map) getActivity()).mapView.invalidate();
						if (frag_Dialog_Near_Obj.handler != null)
							frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						break;
					case 11:
						frag_Dialog_Otnosit_Obj create_Otnosit = new frag_Dialog_Otnosit_Obj();
						create_Otnosit.init(gps_Map.ppm_end.GP);
						create_Otnosit.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
						break;
					case 12:
						frag_Dialog_Peleng peleng = new frag_Dialog_Peleng();
						peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
						break;
					case 13:
						frag_Dialog_Add_RLS rls = new frag_Dialog_Add_RLS();
						rls.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
						rls.show(getFragmentManager(), "frag_Dialog_Add_RLS");
						break;
					// The picture dialog is also kept in f_d_AP_Pic on the activity.
					case 14:
						frag_Dialog_AP_Pic send = new frag_Dialog_AP_Pic();
						send.init(ap.iD);
						((gps_Map) getActivity()).f_d_AP_Pic = send;
						send.show(getFragmentManager(), "frag_Dialog_AP_Pic");
						break;
					default:
						break;
				}
				break;
			case 1: // Waypoint
			case 2: // Area
				switch (command) {
					// Waypoints and areas share one command table; only move, edit and delete
					// choose by type.
					case 0:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 1:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).fly_On();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 2:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_MK_zad dialog_Fly_MK_zad = new frag_Dialog_Fly_MK_zad();
						dialog_Fly_MK_zad.show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
						break;
					case 3:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_Orbita create_Orbita = new frag_Dialog_Fly_Orbita();
						create_Orbita.init(gps_Map.ppm_end.Name + "-", gps_Map.ppm_end.GP);
						create_Orbita.show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
						break;
					case 4:
						frag_Dialog_Hold_Active hold_Active = new frag_Dialog_Hold_Active();
						hold_Active.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, -1);
						hold_Active.show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
						break;
					case 5:
						frag_Dialog_Put_Label put_Label = new frag_Dialog_Put_Label();
						put_Label.show(getFragmentManager(), "frag_Dialog_Put_Label");
						break;
					// Pinning adds no redraw here, unlike the airport version.
					case 6:
						addZakrep_WP();
						break;
					case 7:
						cv = new ContentValues();
						cv.put("Lat", gps_Map.cur_GP.getLatitude());
						cv.put("Lon", gps_Map.cur_GP.getLongitude());
						// The table is wps for type 1 and areas for type 2.
						String tabl_Save = (type == 1) ? "wps" : "areas";
						gps_Map.nav_dbs.get(dbs).update(tabl_Save, cv, "_id = " + id_obj, null);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 8:
						Bundle bundle = new Bundle();
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						if (type == 1) {
							frag_Dialog_Add_WP.init(bundle);
							frag_Dialog_Add_WP wp = new frag_Dialog_Add_WP();
							wp.show(getFragmentManager(), "frag_Dialog_Add_WP");
						}
						if (type == 2) {
							frag_Dialog_Add_Area.init(bundle);
							frag_Dialog_Add_Area area = new frag_Dialog_Add_Area();
							area.show(getFragmentManager(), "frag_Dialog_Add_Area");
						}
						break;
					case 9:
						bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Clone_Obj.init(bundle);
						frag_Dialog_Clone_Obj clone = new frag_Dialog_Clone_Obj();
						clone.show(getFragmentManager(), "frag_Dialog_Clone_Obj");
						break;
					// Deletes from the table of the current type, then notifies and redraws.
					case 10:
						if (type == 1) {
							tabl = "wps";
							gps_Map.nav_dbs.get(dbs).delete(tabl, "_id = " + id_obj, null);
						}
						if (type == 2) {
							tabl = "areas";
							gps_Map.nav_dbs.get(dbs).delete(tabl, "_id = " + id_obj, null);
						}
						if (frag_Dialog_Near_Obj.handler != null)
							frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 11:
						frag_Dialog_Otnosit_Obj create_Otnosit = new frag_Dialog_Otnosit_Obj();
						create_Otnosit.init(gps_Map.ppm_end.GP);
						create_Otnosit.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
						break;
					case 12:
						frag_Dialog_Peleng peleng = new frag_Dialog_Peleng();
						peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
						break;
					case 13:
						frag_Dialog_Add_RLS rls = new frag_Dialog_Add_RLS();
						rls.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
						rls.show(getFragmentManager(), "frag_Dialog_Add_RLS");
						break;
					default:
						break;
				}
				break;
			case 3: // ROU
				switch (command) {
					// Makes this point the active one. When it belongs to another stored route,
					// that route becomes active and visible; dp_Route (dbs below 0) only changes
					// the point index.
					case 0:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						// Activate the selected point and, if needed, its route
						gps_Map.N_ppm_Active = id_obj;
						if (dbs != gps_Map.N_rou_Active && dbs > -1) {
							gps_Map.N_rou_Active = dbs;
							gps_Map.routes.get(dbs).vis = true;
							((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
							((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
						}
						((gps_Map) getActivity()).set_Near_Target();

						((gps_Map) getActivity()).setTitleText();
						if (IxsaVio.Options.getBoolean("sw_ChO_PPM", true))
							((gps_Map) getActivity()).set_GP_opor();
						// The overlay's D_last and GPs_LFP are reset together with the change of
						// active point.
						overlayRoute.D_last = 0;
						overlayRoute.GPs_LFP.clear();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					// Mode 1 with the point index and route index is passed to
					// frag_Dialog_Add_PPM's static init before show.
					case 1:
						frag_Dialog_Add_PPM dialog_Add_PPM = new frag_Dialog_Add_PPM();
						frag_Dialog_Add_PPM.init(1, id_obj, dbs);
						dialog_Add_PPM.show(getFragmentManager(), "frag_Dialog_Add_PPM");
						break;
					case 2:
						frag_Dialog_Find dialog_Find = new frag_Dialog_Find();
						frag_Dialog_Find.init(1, id_obj, dbs);
						dialog_Find.show(getFragmentManager(), "frag_Dialog_Find");
						overlayRoute.GPs_LFP.clear();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 3:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						ROUTE route = gps_Map.routes.get(dbs);
						// Deleting a point works on gps_Map.routes, so it needs a route index of 0
						// or more.
						if (route == null) break;
						route.ppms.remove(id_obj);
						// Removing the last point stops the route instead of leaving it empty.
						if (route.ppms.size() < 1) {
							((gps_Map) getActivity()).stopRoute(true);
							break;
						}
						// For the active route, the active index is clamped to the new last point
						// before the target and reference point are refreshed.
						if (dbs == gps_Map.N_rou_Active) {
							if (gps_Map.N_ppm_Active > route.ppms.size() - 1)
								gps_Map.N_ppm_Active = route.ppms.size() - 1;
							((gps_Map) getActivity()).set_Near_Target();
							((gps_Map) getActivity()).set_GP_opor();
						}

						// Labels iterate backwards so removals do not skip entries. The new last
						// point drops labels with posle_PPM true, and the new first point drops
						// those with it false.
						PPM ppm = route.ppms.get(route.ppms.size() - 1);
						if (ppm.labels != null) if (ppm.labels.size() > 0)
							for (int i = ppm.labels.size() - 1; i >= 0; i--) {
								if (ppm.labels.get(i).posle_PPM)
									ppm.labels.remove(i);
							}
						ppm = route.ppms.get(0);
						if (ppm.labels != null) if (ppm.labels.size() > 0)
							for (int i = ppm.labels.size() - 1; i >= 0; i--) {
								if (!ppm.labels.get(i).posle_PPM) ppm.labels.remove(i);
							}
						((gps_Map) getActivity()).setTitleText();
						// Runs after point removal and label cleanup.
						route.set_LZP(getActivity());
						((gps_Map) getActivity()).mapView.invalidate();
						if (frag_Dialog_Near_Obj.handler != null)
							frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						break;
					case 4:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_MK_zad dialog_Fly_MK_zad = new frag_Dialog_Fly_MK_zad();
						dialog_Fly_MK_zad.show(getFragmentManager(), "frag_Dialog_Fly_MK_zad");
						break;
					case 5:
						frag_Dialog_Hold_Active hold_Active = new frag_Dialog_Hold_Active();
						hold_Active.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float) gps_Map.ppm_end.K);
						hold_Active.show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
						break;
					case 6:
						addZakrep_WP();
						break;
					// Moves the point to gps_Map.cur_GP in place, then rebuilds the route with
					// set_LZP.
					case 7:
						gps_Map.routes.get(dbs).ppms.get(id_obj).GP.setLatitude(gps_Map.cur_GP.getLatitude());
						gps_Map.routes.get(dbs).ppms.get(id_obj).GP.setLongitude(gps_Map.cur_GP.getLongitude());
						gps_Map.routes.get(dbs).set_LZP(getActivity());
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					// Creates a new waypoint prefilled with this point's position and name in the
					// last database used; with no databases only an error toast is shown.
					case 8:
						if (gps_Map.nav_dbs.size() < 1) {
							myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
							break;
						}
						Bundle bundle = new Bundle();
						bundle.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
						bundle.putInt("id", -1);
						bundle.putDouble("Lat", gps_Map.ppm_end.GP.getLatitude());
						bundle.putDouble("Lon", gps_Map.ppm_end.GP.getLongitude());
						bundle.putString("name", gps_Map.ppm_end.Name);
						frag_Dialog_Add_WP.init(bundle);
						frag_Dialog_Add_WP wp = new frag_Dialog_Add_WP();
						wp.show(getFragmentManager(), "frag_Dialog_Add_WP");
						break;
					case 9:
						frag_Dialog_Otnosit_Obj create_Otnosit = new frag_Dialog_Otnosit_Obj();
						create_Otnosit.init(gps_Map.ppm_end.GP);
						create_Otnosit.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
						break;
					case 10:
						frag_Dialog_Peleng peleng = new frag_Dialog_Peleng();
						peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
						break;
					case 11:
						frag_Dialog_Add_RLS rls = new frag_Dialog_Add_RLS();
						rls.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
						rls.show(getFragmentManager(), "frag_Dialog_Add_RLS");
						break;
					// Toggles the point's target flag; skipped for dp_Route, whose dbs is
					// negative.
					case 12:
						if (dbs < 0) break;
						gps_Map.routes.get(dbs).ppms.get(id_obj).target = !gps_Map.routes.get(dbs).ppms.get(id_obj).target;
						((gps_Map) getActivity()).set_Near_Target();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					default:
						break;
				}
				break;
			case 4: // HOLD
				switch (command) {
					// Builds a four-point hold route in gps_Map.hp_Route and saves the previous
					// active route and point in it.
					case 0:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						gps_Map.hp_Route = new ROUTE();
						gps_Map.hp_Route.ppms = new ArrayList<>();
						gps_Map.hp_Route.name = gps_Map.ppm_end.Name;
						gps_Map.hp_Route.rou_Active = gps_Map.N_rou_Active;
						gps_Map.hp_Route.ppm_Active = gps_Map.N_ppm_Active;

						PPM ppm = new PPM();
						ppm.Name = "P1";
						// Speed in m/s: the hold's V (km/h) divided by 3.6, else the current
						// gps_Map.cur_W when it is 2 or more, else 450 km/h above 4250 m of height
						// or 425 km/h below.
						if (gps_Map.ppm_end.V > 0) ppm.V = gps_Map.ppm_end.V / 3.6d;
						else
							ppm.V = (gps_Map.cur_W < 2) ? ((gps_Map.cur_H > 4250) ? 450d / 3.6d : 425d / 3.6d) : gps_Map.cur_W;

						// Leg length comes from the hold's distance, else speed times its time,
						// else 90 s above 4250 m or 60 s below. Example: 125 m/s with neither
						// value set at 5000 m gives 125 × 90 = 11250 m.
						double ost_D;
						// Calculate the time or distance to select the first turning point
						if (gps_Map.ppm_end.d_ost > 0) {
							// We know the distance
							ost_D = gps_Map.ppm_end.d_ost;
						} else {
							// There is no distance value
							if (gps_Map.ppm_end.t_ost > 0)
								// We know the time value
								ost_D = ppm.V * gps_Map.ppm_end.t_ost;
							else {
								// No time and no distance: 90 s or 60 s depending on the current altitude
								ost_D = ppm.V * ((gps_Map.cur_H > 4250) ? 90 : 60);
							}
						}

						// First point on the reverse course
						//
						ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ost_D, (float) (gps_Map.ppm_end.K + 180));

						// Course difference at the distance ost_D
						double dK = gps_Map.ppm_end.K - ppm.GP.bearingTo(gps_Map.ppm_end.GP);

						// We get the initial point
						//
						ppm.GP = gps_Map.ppm_end.GP.destinationPoint(ost_D, (float) (gps_Map.ppm_end.K + dK + 180));

						// Heights:
						ppm.H = gps_Map.cur_H;
						// A stored bank angle wins; otherwise it is computed from speed and F.G.
						if (gps_Map.ppm_end.Kren > 0)
							ppm.Kren = gps_Map.ppm_end.Kren;
						else {
							// Bank angle from the speed
							double i_vir = 9.4247779846191406;
							ppm.Kren = Math.toDegrees(Math.atan((ppm.V * i_vir) / 180.0 / F.G));
						}

						// Bank angles above 25 or below 1 are replaced by 25.
						if ((ppm.Kren > 25) || (ppm.Kren < 1))
							ppm.Kren = 25;  // Bank angle for the first turn

						// R = 2·V² / (F.G · tan(bank)), the sideways offset of the second turning
						// point.
						double R = ppm.V * 2 * ppm.V / F.G / Math.tan(Math.toRadians(ppm.Kren));

						// Speed goes back to km/h before being copied to the other points.
						ppm.V *= 3.6d;
						ppm.Turn = 2;

						// Adding a Base Reference Point
						gps_Map.hp_Route.ppms.add(ppm);

						// We add a reference point in the current position
						PPM ppm_add = new PPM();
						// The hold fix point reuses the route name and copies the target position,
						// so later edits of the route do not move ppm_end.
						ppm_add.Name = gps_Map.hp_Route.name;
						ppm_add.GP = new GeoPoint(gps_Map.ppm_end.GP);
						ppm_add.H = ppm.H;
						ppm_add.V = ppm.V;
						ppm_add.Kren = ppm.Kren;
						ppm_add.Turn = 2;
						gps_Map.hp_Route.ppms.add(ppm_add);

						// Second turning point, offset to the side of the turn
						//
						PPM ppm_turn = new PPM();
						ppm_turn.Name = "P2";
						// K below 360 places P2 at K + 90, otherwise at K − 90 with Vet set to 1.
						if (gps_Map.ppm_end.K < 360) {
							// Turn to the right
							ppm_turn.GP = ppm.GP.destinationPoint(R, (float) (gps_Map.ppm_end.K + 90));
						} else {
							// Left turn
							ppm_turn.GP = ppm.GP.destinationPoint(R, (float) (gps_Map.ppm_end.K - 90));
							ppm_turn.Vet = 1;
						}
						ppm_turn.H = ppm.H;
						ppm_turn.V = ppm.V;
						ppm_turn.Kren = ppm.Kren;
						ppm_turn.Turn = 2;
						gps_Map.hp_Route.ppms.add(ppm_turn);

						// Close the pattern with the holding point again
						gps_Map.hp_Route.ppms.add(ppm_add);

						// Point order is 0 P1, 1 fix, 2 P2 and 3 the same fix object as 1.
						// N_rou_Active -1 leaves the stored routes inactive, and N_ppm_Active 3
						// starts at the closing fix.
						gps_Map.N_rou_Active = -1;
						gps_Map.N_ppm_Active = 3;

						// We install labels to the points
						//
						gps_Map.hp_Route.set_LZP(getActivity());
						((gps_Map) getActivity()).setTitleText();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 1:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						frag_Dialog_Fly_Orbita create_Orbita = new frag_Dialog_Fly_Orbita();
						create_Orbita.init(gps_Map.ppm_end.Name + "-", gps_Map.ppm_end.GP);
						create_Orbita.show(getFragmentManager(), "frag_Dialog_Fly_Orbita");
						break;
					case 2:
						frag_Dialog_Put_Label put_Label = new frag_Dialog_Put_Label();
						put_Label.show(getFragmentManager(), "frag_Dialog_Put_Label");
						break;
					case 3:
						addZakrep_WP();
						break;
					// Moves the hold row to gps_Map.cur_GP.
					case 4:
						cv = new ContentValues();
						cv.put("Lat", gps_Map.cur_GP.getLatitude());
						cv.put("Lon", gps_Map.cur_GP.getLongitude());
						tabl = "holds";
						gps_Map.nav_dbs.get(dbs).update(tabl, cv, "_id = " + id_obj, null);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 5:
						Bundle bundle = new Bundle();
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Add_Hold.init(bundle);
						frag_Dialog_Add_Hold add_Hold = new frag_Dialog_Add_Hold();
						add_Hold.show(getFragmentManager(), "frag_Dialog_Add_Hold");
						break;
					case 6:
						bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Clone_Obj.init(bundle);
						frag_Dialog_Clone_Obj clone = new frag_Dialog_Clone_Obj();
						clone.show(getFragmentManager(), "frag_Dialog_Clone_Obj");
						break;
					case 7:
						tabl = "holds";
						gps_Map.nav_dbs.get(dbs).delete(tabl, "_id = " + id_obj, null);
						if (frag_Dialog_Near_Obj.handler != null)
							frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 8:
						frag_Dialog_Otnosit_Obj create_Otnosit = new frag_Dialog_Otnosit_Obj();
						create_Otnosit.init(gps_Map.ppm_end.GP);
						create_Otnosit.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
						break;
					case 9:
						frag_Dialog_Peleng peleng = new frag_Dialog_Peleng();
						peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
						break;
					case 10:
						frag_Dialog_Add_RLS rls = new frag_Dialog_Add_RLS();
						rls.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
						rls.show(getFragmentManager(), "frag_Dialog_Add_RLS");
						break;
					default:
						break;
				}
				break;
			case 8: // Airway
			case 9:
				// For airways, ppm_end is the far end and ppm_beg the near end in the chosen
				// direction. After any command the map is redrawn.
				switch (command) {
					case 0:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						break;
					case 1:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						// Replaces ppm_end by the start object, so both fields refer to the same
						// PPM.
						gps_Map.ppm_end = gps_Map.ppm_beg;
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						break;
					case 2:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						// Copies the end first, because ppm_end is overwritten by the start before
						// the second add.
						PPM ppm_tmp = new PPM();
						ppm_tmp.Name = gps_Map.ppm_end.Name;
						ppm_tmp.GP = new GeoPoint(gps_Map.ppm_end.GP);
						gps_Map.ppm_end = gps_Map.ppm_beg;
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						gps_Map.ppm_end = ppm_tmp;
						((gps_Map) getActivity()).add_PPM_to_Route(true);
						break;
					case 3:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						((gps_Map) getActivity()).fly_On();
						break;
					case 4:
						if (gps_Map.dp_Route != null) ((gps_Map) getActivity()).stopRoute(false);
						gps_Map.ppm_end = gps_Map.ppm_beg;
						((gps_Map) getActivity()).fly_On();
						break;
					// Moves the far end: Lat2/Lon2 for type 8 and Lat1/Lon1 for type 9. Command 6
					// moves the near end the other way round.
					case 5:
						cv = new ContentValues();
						if (type == 8) {
							cv.put("Lat2", gps_Map.cur_GP.getLatitude());
							cv.put("Lon2", gps_Map.cur_GP.getLongitude());
						} else {
							cv.put("Lat1", gps_Map.cur_GP.getLatitude());
							cv.put("Lon1", gps_Map.cur_GP.getLongitude());
						}
						tabl = "aws";
						gps_Map.nav_dbs.get(dbs).update(tabl, cv, "_id = " + id_obj, null);
						break;
					// Moves the near end: Lat1/Lon1 for type 8 and Lat2/Lon2 for type 9.
					case 6:
						cv = new ContentValues();
						if (type == 8) {
							cv.put("Lat1", gps_Map.cur_GP.getLatitude());
							cv.put("Lon1", gps_Map.cur_GP.getLongitude());
						} else {
							cv.put("Lat2", gps_Map.cur_GP.getLatitude());
							cv.put("Lon2", gps_Map.cur_GP.getLongitude());
						}
						tabl = "aws";
						gps_Map.nav_dbs.get(dbs).update(tabl, cv, "_id = " + id_obj, null);
						break;
					case 7:
						Bundle bundle = new Bundle();
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Add_AW.init(bundle);
						frag_Dialog_Add_AW add_AW = new frag_Dialog_Add_AW();
						add_AW.show(getFragmentManager(), "frag_Dialog_Add_AW");
						break;
					case 8:
						bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putInt("dbs", dbs);
						bundle.putInt("id", id_obj);
						frag_Dialog_Clone_Obj.init(bundle);
						frag_Dialog_Clone_Obj clone = new frag_Dialog_Clone_Obj();
						clone.show(getFragmentManager(), "frag_Dialog_Clone_Obj");
						break;
					case 9:
						tabl = "aws";
						gps_Map.nav_dbs.get(dbs).delete(tabl, "_id = " + id_obj, null);
						if (frag_Dialog_Near_Obj.handler != null)
							frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						break;
					default:
						break;
				}
				((gps_Map) getActivity()).mapView.invalidate();
				break;
			case 5: // OTT
				switch (command) {
					case 0:
						// Activating an approach point stops dp_Route. When a stored route is
						// active, its indices are kept in ils_Route and N_rou_Active becomes -1.
						if (gps_Map.dp_Route != null)
							((gps_Map) getActivity()).stopRoute(false);
						if (gps_Map.N_rou_Active > -1) {
							gps_Map.ils_Route.rou_Active = gps_Map.N_rou_Active;
							gps_Map.ils_Route.ppm_Active = gps_Map.N_ppm_Active;

							gps_Map.N_rou_Active = -1;
							((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
							((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
						}
						// id_obj indexes ils_Route.ppms, which is the active route once
						// N_rou_Active is negative.
						gps_Map.N_ppm_Active = id_obj;
						if (IxsaVio.Options.getBoolean("sw_ChO_PPM", true))
							((gps_Map) getActivity()).set_GP_opor();
						overlayRoute.GPs_LFP.clear();
						((gps_Map) getActivity()).setTitleText();
						((gps_Map) getActivity()).mapView.invalidate();
						break;
					case 1:
						frag_Dialog_Add_PPM dialog_Add_PPM = new frag_Dialog_Add_PPM();
						// Route index -2 is passed to the add dialog here, where route points pass
						// their own index.
						frag_Dialog_Add_PPM.init(1, id_obj, -2);
						dialog_Add_PPM.show(getFragmentManager(), "frag_Dialog_Add_PPM");
						break;
					case 2:
						// The last two points cannot be moved or deleted: with 6 points, indexes 4
						// and 5 are refused.
						if (id_obj > gps_Map.ils_Route.ppms.size() - 3) {
							myToast.make_Red(getActivity(), R.string.ILS_error_Edit_Torec, Toast.LENGTH_LONG).show();
						} else {
							frag_Dialog_Find dialog_Find = new frag_Dialog_Find();
							frag_Dialog_Find.init(1, id_obj, -2);
							dialog_Find.show(getFragmentManager(), "frag_Dialog_Find");
							overlayRoute.GPs_LFP.clear();
							((gps_Map) getActivity()).mapView.invalidate();
						}
						break;
					case 3:
						if (id_obj > gps_Map.ils_Route.ppms.size() - 3) {
							myToast.make_Red(getActivity(), R.string.ILS_error_Del_Torec, Toast.LENGTH_LONG).show();
						} else {
							// The active index is clamped only while the approach is the active
							// route, that is, when N_rou_Active is negative.
							gps_Map.ils_Route.ppms.remove(id_obj);

							if (gps_Map.N_rou_Active < 0) {
								if (gps_Map.N_ppm_Active > gps_Map.ils_Route.ppms.size() - 1)
									gps_Map.N_ppm_Active = gps_Map.ils_Route.ppms.size() - 1;
								((gps_Map) getActivity()).set_GP_opor();
							}
							// Same label cleanup as for route points: the last point drops
							// posle_PPM labels, the first point drops the others.
							PPM ppm = gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1);
							if (ppm.labels != null) if (ppm.labels.size() > 0)
								for (int i = ppm.labels.size() - 1; i >= 0; i--) {
									if (ppm.labels.get(i).posle_PPM) ppm.labels.remove(i);
								}
							ppm = gps_Map.ils_Route.ppms.get(0);
							if (ppm.labels != null) if (ppm.labels.size() > 0)
								for (int i = ppm.labels.size() - 1; i >= 0; i--) {
									if (!ppm.labels.get(i).posle_PPM) ppm.labels.remove(i);
								}
							((gps_Map) getActivity()).setTitleText();
							gps_Map.ils_Route.set_LZP(getActivity(), true);
							((gps_Map) getActivity()).mapView.invalidate();
							if (frag_Dialog_Near_Obj.handler != null)
								frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
						}
						break;
					case 4:
						frag_Dialog_Hold_Active hold_Active = new frag_Dialog_Hold_Active();
						hold_Active.init(gps_Map.ppm_end.Name, gps_Map.ppm_end.GP, (float) gps_Map.ppm_end.K);
						hold_Active.show(getFragmentManager(), "frag_Dialog_Hold_Pattern");
						break;
					case 5:
						addZakrep_WP();
						break;
					// Moves the approach point to gps_Map.cur_GP in place and rebuilds the
					// approach with set_LZP(..., true); no redraw is requested here.
					case 6:
						gps_Map.ils_Route.ppms.get(id_obj).GP.setLatitude(gps_Map.cur_GP.getLatitude());
						gps_Map.ils_Route.ppms.get(id_obj).GP.setLongitude(gps_Map.cur_GP.getLongitude());
						gps_Map.ils_Route.set_LZP(getActivity(), true);
						break;
					// Same new-waypoint action as for route points, with a redraw after the dialog
					// is shown.
					case 7:
						if (gps_Map.nav_dbs.size() < 1) {
							myToast.make_Red(getActivity(), R.string.DB_error_create_Obj, Toast.LENGTH_LONG).show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("dbs", ((gps_Map) getActivity()).get_Last_DB_Use("last_DB_Use", 0));
							bundle.putInt("id", -1);
							bundle.putDouble("Lat", gps_Map.ppm_end.GP.getLatitude());
							bundle.putDouble("Lon", gps_Map.ppm_end.GP.getLongitude());
							bundle.putString("name", gps_Map.ppm_end.Name);
							frag_Dialog_Add_WP.init(bundle);
							frag_Dialog_Add_WP wp = new frag_Dialog_Add_WP();
							wp.show(getFragmentManager(), "frag_Dialog_Add_WP");
							((gps_Map) getActivity()).mapView.invalidate();
						}
						break;
					case 8:
						frag_Dialog_Otnosit_Obj create_Otnosit = new frag_Dialog_Otnosit_Obj();
						create_Otnosit.init(gps_Map.ppm_end.GP);
						create_Otnosit.show(getFragmentManager(), "frag_Dialog_Otnosit_Obj");
						break;
					case 9:
						frag_Dialog_Peleng peleng = new frag_Dialog_Peleng();
						peleng.show(getFragmentManager(), "frag_Dialog_Peleng");
						break;
					case 10:
						frag_Dialog_Add_RLS rls = new frag_Dialog_Add_RLS();
						rls.init(gps_Map.ppm_end.GP, gps_Map.ppm_end.Name);
						rls.show(getFragmentManager(), "frag_Dialog_Add_RLS");
						break;
					default:
						break;
				}
				break;
		}
	}

}
