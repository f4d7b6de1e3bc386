/*
 * Builds a new route in a dialog whose behaviour depends on the static mode set through init. In
 * modes 0 and 1 the user types a prefix and picks airports, waypoints or airway segments from a
 * search list. Each pick is appended to obj_rou, and the list is then refilled with nearby
 * continuations. In mode 2 the user types names separated by spaces, which are resolved to AREA
 * objects and shown coloured by how well they matched. Every search writes into list_Find, which
 * backs the SimpleAdapter; each row carries the database index, kind and record id needed to
 * reload its object on click. On OK the collected objects become PPM points of a new route placed
 * first in gps_Map.routes and made active.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.PPM;
import ixsavio.gps.ROUTE;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;
import ixsavio.gps.overlayRoute;

/**
 * Dialog fragment holding the route under construction in obj_rou and the search rows in
 * list_Find. Most fields are shared between the listeners and helper methods, so each helper
 * leaves them in a state the next call relies on.
 */
public class frag_Dialog_Create_Route extends DialogFragment {

	/**
	 * Shared cursor that each search helper reassigns and closes inside its database loop, so no
	 * result stays open between calls.
	 */
	Cursor cur;
	/**
	 * Reused for several purposes: first the stored coordinate-format preference, then the dialog
	 * title, and then the " (file name)" suffix of the database being scanned, which is appended
	 * to row texts.
	 */
	String sDB_Name;
	EditText et_Rou;
	TextView tv_Info;
	Button bt_Check;
	/**
	 * Static, so it applies to every instance until init is called again; the title switch treats
	 * 1 as waypoints, 2 as the name string and anything else as airways.
	 */
	private static int mode;
	/**
	 * Bound to list_Find, so rows must be changed in place on that same list and followed by
	 * notifyDataSetChanged.
	 */
	SimpleAdapter saList;
	/**
	 * list_Find is the adapter's backing list and must never be replaced, only cleared and
	 * refilled; tmp_Find holds the candidate rows produced by the last get_Obj_Of_Name call.
	 */
	ArrayList<HashMap<String, Object>> list_Find, tmp_Find;
	/**
	 * Last row map built by a search helper or read by a click; it is overwritten freely and holds
	 * nothing between calls.
	 */
	HashMap<String, Object> hm;
	ListView lv;
	SharedPreferences Options;
	InputMethodManager imm;
	/**
	 * Each list holds start and end offsets into the route text, in pairs, one pair per coloured
	 * name: even indexes are starts and odd indexes are ends. Only colored_string_Rou uses
	 * name_red.
	 */
	private ArrayList<Integer> name_ap = new ArrayList<Integer>(),
			name_aw = new ArrayList<Integer>(), name_fix = new ArrayList<Integer>(), name_red = new ArrayList<Integer>();
	/**
	 * Route being built: WP and AW objects in modes 0 and 1, AREA objects in mode 2.
	 */
	ArrayList<Object> obj_rou;
	/**
	 * When true, the TextWatcher ignores edits, so programmatic setText calls and a locked field
	 * do not start a search.
	 */
	boolean not_edit;
	/**
	 * Format code passed to F.GeoPointToStr, set to the lpGP preference plus one.
	 */
	int GP_format;
	// задаёт режим диалога перед показом
	public static void init(int mod) {
		// Must be called before the dialog is created, because onCreateDialog, onResume and the
		// click handlers all read mode.
		mode = mod;
	}

	/**
	 * Inflates the layout, wires the text watcher, the list click and the Clear, Del and Check
	 * buttons, and returns an AlertDialog whose OK handler turns obj_rou into a route.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Options = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// разметка диалога
		LinearLayout lin = new LinearLayout(getActivity());
		LayoutInflater ltInflater = getActivity().getLayoutInflater();
		final View view = ltInflater.inflate(R.layout.dialog_create_rou, lin, false);

		// The default "0" gives GP_format 1 and a stored "2" gives 3; a non-numeric stored value
		// makes parseInt throw NumberFormatException.
		sDB_Name = Options.getString("lpGP", "0");
		if (sDB_Name != null && !sDB_Name.isEmpty())
			GP_format = Integer.parseInt(sDB_Name) + 1;
		else
			GP_format = 1;
		// Fresh lists for each dialog creation; saList, created below, binds to this exact
		// list_Find instance.
		list_Find = new ArrayList<HashMap<String, Object>>();
		tmp_Find = new ArrayList<HashMap<String, Object>>();
		obj_rou = new ArrayList<Object>();

		// The view's minimum height is 90% of the visible window frame, so a 1000 px frame gives
		// 900 px.
		Rect r = new Rect();
		Window wd = getActivity().getWindow();
		wd.getDecorView().getWindowVisibleDisplayFrame(r);
		view.setMinimumHeight((int) (r.height() * 0.9f));

		// Used to force the soft keyboard in onResume and again after the first pick locks the
		// field.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_Info = (TextView) view.findViewById(R.id.tv_Info);
		et_Rou = (EditText) view.findViewById(R.id.et_Rou);
		et_Rou.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// In mode 2 onResume sets not_edit, so typing never searches; in modes 0 and 1 it
				// becomes true after the first pick, which stops further typed searches.
				if (not_edit)
					return;
				// The two-character minimum applies only in modes 0 and 1: "A" just empties the
				// list, while "AB" runs the prefix search.
				if (mode < 2 && s.length() < 2) {
					if (list_Find.size() > 0)
						list_Find.clear();
					saList.notifyDataSetChanged();
				} else
					put_1_Data_To_Adapter(s.toString());

			}
		});

		lv = (ListView) view.findViewById(R.id.lv);
		// Only the keys Zag, MK and Inf are shown; the other keys in each row (dbs, Vid, Num,
		// n_obj, name, dist) carry data for the click handler and for sorting.
		saList = new SimpleAdapter(getActivity(), list_Find, R.layout.item_wp_gps, new String[] { "Zag", "MK", "Inf" },
				new int[] { R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info });
		lv.setAdapter(saList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				// dbs indexes gps_Map.nav_dbs, Num is the record's _id, and Vid selects the table
				// and direction: 0 for airport, 1 for waypoint, 8 for an airway as stored and 9
				// for an airway reversed.
				hm = list_Find.get(pos);
				int ib = Integer.parseInt(hm.get("dbs").toString());
				int ivid = Integer.parseInt(hm.get("Vid").toString());
				int irec = Integer.parseInt(hm.get("Num").toString());
				int n_iobj;
				// Only mode-2 rows carry n_obj, the index of the obj_rou entry they were found
				// for; rows from other helpers lack it and get -1, so nothing is replaced.
				if (mode == 2) {
					if (hm.get("n_obj") != null)
						n_iobj = Integer.parseInt(hm.get("n_obj").toString());
					else
						n_iobj = -1;
				} else
					n_iobj = -1;
				Cursor cur = null;
				switch (ivid) {
				case 0:  // airports
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT iD, Lat, Lon FROM airports WHERE _id = " + irec, null);
					if (cur.moveToFirst()) {
						WP wp = new WP();
						wp.Name = cur.getString(0);
						wp.GP = new GeoPoint(cur.getDouble(1), cur.getDouble(2));
						wp.show = 0;
						// In modes 0 and 1 the pick is appended; in mode 2 only the existing AREA
						// entry is rewritten below.
						if (mode != 2)
							obj_rou.add(wp);
						// A one-element GPs array makes colored_string_Rou treat the entry as
						// resolved, and show 0 gives it the airport colour.
						if (n_iobj > -1) {  // заменяем объект из строки маршрута
							((AREA) obj_rou.get(n_iobj)).Name = wp.Name;
							((AREA) obj_rou.get(n_iobj)).GPs = new GeoPoint[1];
							((AREA) obj_rou.get(n_iobj)).GPs[0] = wp.GP;
							((AREA) obj_rou.get(n_iobj)).show = 0;

							// убираем из списка все записи с тем же именем
							for (int i = list_Find.size() - 1; i >= 0; i--)
								if (list_Find.get(i).get("name").toString().equals(wp.Name))
									list_Find.remove(i);
							// The removal loop runs backwards so that deleting a row does not
							// shift rows not yet checked; rows found for other words stay listed.
							saList.notifyDataSetChanged();
						}
					}
					break;
				case 1:  //  wps
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT Name, Sign, Lat, Lon FROM wps WHERE _id = " + irec, null);
					if (cur.moveToFirst()) {
						WP wp = new WP();
						wp.Name = cur.getString(0);
						wp.Sign= cur.getString(1);
						wp.GP = new GeoPoint(cur.getDouble(2), cur.getDouble(3));
						// show 1 marks a waypoint, which later gets the fix colour instead of the
						// airport colour used for show 0.
						wp.show = 1;
						if (mode != 2)
							obj_rou.add(wp);
						if (n_iobj > -1) {  // заменяем объект из строки маршрута
							((AREA) obj_rou.get(n_iobj)).Name = wp.Name;
							((AREA) obj_rou.get(n_iobj)).GPs = new GeoPoint[1];
							((AREA) obj_rou.get(n_iobj)).GPs[0] = wp.GP;
							((AREA) obj_rou.get(n_iobj)).show = 1;

							// убираем из списка все записи с тем же именем
							for (int i = list_Find.size() - 1; i >= 0; i--)
								if (list_Find.get(i).get("name").toString().equals(wp.Name))
									list_Find.remove(i);
							saList.notifyDataSetChanged();
						}
					}
					break;
				// The segment is kept in stored order, so P1 and GP1 are where travel starts.
				case 8:  // aw ->
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT Name, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + irec, null);
					if (cur.moveToFirst()) {
						AW aw = new AW();
						aw.Name = cur.getString(0);
						aw.P1 = cur.getString(1);
						aw.P2 = cur.getString(2);
						aw.GP1 = new GeoPoint(cur.getDouble(3), cur.getDouble(4));
						aw.GP2 = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
						obj_rou.add(aw);
						break;
					}
					break;
				// Same record read with its ends swapped, so P1 and GP1 again hold the start point
				// in the chosen direction of travel.
				case 9: // aw <-
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT Name, P1, P2, Lat1, Lon1, Lat2, Lon2 FROM aws WHERE _id = " + irec, null);
					if (cur.moveToFirst()) {
						AW aw = new AW();
						aw.Name = cur.getString(0);
						aw.P2 = cur.getString(1);
						aw.P1 = cur.getString(2);
						aw.GP2 = new GeoPoint(cur.getDouble(3), cur.getDouble(4));
						aw.GP1 = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
						obj_rou.add(aw);
					}
					break;
				default:
			}

			// Any other Vid leaves cur null, and the click then changes nothing.
			if (cur == null)
				return;

			cur.close();
			// Modes 0 and 1 redraw the route and offer continuations from the new last object;
			// mode 2 only recolours the name string.
			if (mode != 2)
				put_2_Data_To_Adapter(true);
			else
				colored_string_Rou();
		}
	});
	Button bt_Clear = (Button) view.findViewById(R.id.bt_Clear);
	bt_Clear.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Emptying obj_rou sends put_2_Data_To_Adapter down its empty branch, which clears the
			// field, restores focus and re-enables typed searches.
			obj_rou.clear();
			put_2_Data_To_Adapter(true);
		}
	});
	Button bt_Del = (Button) view.findViewById(R.id.bt_Del);
	bt_Del.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (obj_rou.size() == 0)
				return;
			// A trailing WP is dropped. A trailing AW is replaced by a WP at its start point P1,
			// so the route keeps the point where that segment was entered. Passing false keeps the
			// field locked when one object remains.
			Object o = obj_rou.get(obj_rou.size() - 1);
			if (o instanceof WP)
				obj_rou.remove(obj_rou.size() - 1);
			else if (o instanceof AW) {
				WP wp = new WP();
				wp.Name = ((AW) o).P1;
				wp.GP = new GeoPoint(((AW) o).GP1);
				obj_rou.remove(obj_rou.size() - 1);
				obj_rou.add(wp);
			}
			put_2_Data_To_Adapter(false);
		}
	});
	bt_Check = (Button) view.findViewById(R.id.bt_Check);
	bt_Check.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Re-resolves the whole string on each press. Every word is appended, including
			// unmatched ones, which are shown in red. Candidate rows are listed only for words
			// with more than one match, so the user can pick one of them.
			list_Find.clear();
			String slg = et_Rou.getText().toString().trim();
			if (slg.isEmpty())
				return;
			// двойные пробелы заменяем одним, пустые слова пропускаем
			slg = slg.replaceAll(" {2}", " ");
			String[] ar_slovo = slg.split(" ");
			obj_rou.clear();
			for (String slovo : ar_slovo) {
				if (!slovo.isEmpty()) {
					AREA obj = get_Obj_Of_Name(slovo);
					obj_rou.add(obj);
					if (tmp_Find.size() > 1)
						list_Find.addAll(tmp_Find);
				}
			}
			// Recolouring calls setText, which the watcher ignores in mode 2 because not_edit is
			// set there.
			colored_string_Rou();
			saList.notifyDataSetChanged();
		}
	});

	// Chooses the title by mode; sDB_Name is overwritten again later with database-name suffixes.
	switch (mode) {
	case 1:  //  Create_Route_WP -> только ЗПТ
		sDB_Name = getString(R.string.create_Route_WP);
		break;
	case 2:  //  строка из имён через пробел
		sDB_Name = getString(R.string.create_Route_String);
		break;
	default: //  Create_Route_AW -> только УВП
		sDB_Name = getString(R.string.create_Route_AW);
	}

	// Создаем AlertDialog
	AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(sDB_Name).setView(view)
								// Кнопка положительного ответа
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// Builds the route from obj_rou, resolving the typed string first when Check
					// was never pressed in mode 2.
					public void onClick(DialogInterface dialog, int id) {
						// останавливаем текущий маршрут
						((gps_Map) getActivity()).stopRoute(true);
						// In mode 2, if the user pressed OK without pressing Check, the string is
						// parsed here. Words that found nothing, which means null GPs, are
						// dropped rather than kept as red entries.
						if (mode == 2 && obj_rou.size() == 0 && et_Rou.getText().length() > 0) {
							String slg = et_Rou.getText().toString().trim();
							if (!slg.isEmpty()) {
								// см. описание выше
								slg = slg.replaceAll(" {2}", " ");
								String[] ar_slovo = slg.split(" ");
								for (String slovo : ar_slovo) {
									if (!slovo.isEmpty()) {
										AREA obj = get_Obj_Of_Name(slovo);
										//  собираем всех найденных
										if (obj.GPs != null) {
											obj_rou.add(obj);
											if (tmp_Find.size() > 1)
												list_Find.addAll(tmp_Find);
										}
									}
								}
							}
						}
						// With nothing collected, a toast is shown and gps_Map.routes is left
						// unchanged.
						if (obj_rou.size() < 1) {
							myToast.make_Red(getActivity(), R.string.route_Empty_String, Toast.LENGTH_LONG).show();
							return;
						}
						// Inserting at index 0 shifts existing routes up by one, and the new route
						// becomes the active one.
						gps_Map.routes.add(0, new ROUTE());
						gps_Map.routes.get(0).ppms = new ArrayList<PPM>();
						gps_Map.N_rou_Active = 0;
						// A WP adds one PPM and an AW adds two, P1 then P2. An AREA adds one only
						// if it has coordinates, so unmatched words are left out of the route.
						for (Object obj : obj_rou) {
							if (obj instanceof WP) {
								PPM pp1 = new PPM();
								pp1.Name = ((WP) obj).Name;
								// Each PPM gets default parameters from the activity before it is
								// added.
								pp1.GP = new GeoPoint(((WP) obj).GP);
								((gps_Map) getActivity()).set_Default_Param_PPM(pp1);
								gps_Map.routes.get(0).ppms.add(pp1);
							}
							if (obj instanceof AW) {
								PPM pp1 = new PPM();
								pp1.Name = ((AW) obj).P1;
								pp1.GP = new GeoPoint(((AW) obj).GP1);
								((gps_Map) getActivity()).set_Default_Param_PPM(pp1);
								gps_Map.routes.get(0).ppms.add(pp1);
								pp1 = new PPM();
								pp1.Name = ((AW) obj).P2;
								pp1.GP = new GeoPoint(((AW) obj).GP2);
								((gps_Map) getActivity()).set_Default_Param_PPM(pp1);
								gps_Map.routes.get(0).ppms.add(pp1);
							}
							if (obj instanceof AREA) {
								PPM pp1 = new PPM();
								if (((AREA) obj).GPs != null && ((AREA) obj).GPs.length >= 1) {
									pp1.Name = ((AREA) obj).Name;
									// One candidate is used as is; with several, the one nearest
									// the previous PPM is taken, or nearest the current position
									// for the first point.
									if (((AREA) obj).GPs.length == 1)
										pp1.GP = new GeoPoint(((AREA) obj).GPs[0]);
									else {
										// из нескольких вариантов берём ближайший к предыдущей точке
										GeoPoint gpc;
										int size = gps_Map.routes.get(0).ppms.size();
										if (size < 1)
											gpc = gps_Map.cur_GP;
										else
											gpc = gps_Map.routes.get(0).ppms.get(size-1).GP;
										// The starting minimum of 40,000,000 m exceeds any
										// distance between two points on Earth. With candidates at
										// 12 km and 150 km, n ends on the 12 km one; on equal
										// distances the earlier index wins because the comparison
										// is strict.
										int min_dist = 40000000, n = 0;
										for (int i = 0; i < ((AREA) obj).GPs.length; i++) {
											int m = gpc.distanceTo(((AREA) obj).GPs[i]);
											if (m < min_dist) {
												min_dist = m;
												n = i;
											}
										}
										pp1.GP = new GeoPoint(((AREA) obj).GPs[n]);
									}
									((gps_Map) getActivity()).set_Default_Param_PPM(pp1);
									gps_Map.routes.get(0).ppms.add(pp1);
								}
							}
						}

						// With route_AutoSet the activity chooses the nearest PPM; otherwise the
						// first point becomes active.
						if (IxsaVio.Options.getBoolean("route_AutoSet", false))
							((gps_Map) getActivity()).set_Near_PPM();
						else
							gps_Map.N_ppm_Active = 0;

						((gps_Map) getActivity()).set_Near_Target();

						((gps_Map) getActivity()).setTitleText();
						((gps_Map) getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
						((gps_Map) getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);

						// These steps run only after every PPM has been added, because they work
						// on the finished point list of route 0.
						gps_Map.routes.get(0).set_LZP(getActivity());
						((gps_Map) getActivity()).set_GP_opor();

						overlayRoute.GPs_LFP.clear();
						((gps_Map) getActivity()).mapView.invalidate();
					}
				}).setNegativeButton(R.string.st_Cancel,
						// по нажатию на кнопку "Отмена" - закрываем диалог
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel leaves gps_Map and its routes untouched.
								dialog.dismiss();
							}
						}
				);
		return adb.create();
	}

	// вызывается при каждом приходе на экран
	@Override
	public void onResume() {
		// Runs on every return to the screen, so the soft keyboard is toggled each time. Modes 0
		// and 1 hide Check and allow typed searches; mode 2 hides the hint and sets not_edit, so
		// names are resolved only by Check or OK.
		super.onResume();
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		if (mode != 2) {
			not_edit = false;
			bt_Check.setVisibility(View.GONE);
		} else {
			tv_Info.setVisibility(View.GONE);
			not_edit = true;
		}

	}

	// раскрашиваем строку маршрута из объектов AREA
	private void colored_string_Rou() {
		// Rebuilds the route text from AREA entries, recording each name's start offset before
		// appending it and its end offset after. For an airport "ABCD" with one point followed by
		// an unmatched "XYZ", sb becomes "ABCD XYZ ", with name_ap [0,4] and name_red [5,8].
		name_ap.clear();
		name_fix.clear();
		name_aw.clear();
		name_red.clear();
		StringBuilder sb = new StringBuilder();
		for (Object obj : obj_rou) {
			if (obj instanceof AREA) {
				if (((AREA) obj).GPs == null) {  // не найден
					name_red.add(sb.length());
					sb.append(((AREA) obj).Name);
					name_red.add(sb.length());
				} else if (((AREA) obj).GPs.length == 1) {
					if (((AREA) obj).show != 0)
						name_fix.add(sb.length());
					else
						name_ap.add(sb.length());
					sb.append(((AREA) obj).Name);
					if (((AREA) obj).show != 0)
						name_fix.add(sb.length());
					else
						name_ap.add(sb.length());
				} else {  // несколько вариантов
					name_aw.add(sb.length());
					sb.append(((AREA) obj).Name);
					name_aw.add(sb.length());
				}
				sb.append(" ");
			}
		}
		// trim only removes the trailing separator, so every recorded offset still lies inside the
		// text.
		Spannable text = new SpannableString(sb.toString().trim());
		// The four span loops cover words with several candidates, single airports, single
		// waypoints and words not found, each in its own colour.
		for (int i = 0; i < name_aw.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFFFFF000), name_aw.get(i), name_aw.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < name_ap.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFF00A0FF), name_ap.get(i), name_ap.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < name_fix.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFF00FF00), name_fix.get(i), name_fix.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < name_red.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFFFF4040), name_red.get(i), name_red.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		et_Rou.setText(text);

	}

	/**
	 * Resolves one typed word. Shorter than 4 characters, it searches waypoint Sign; exactly 4,
	 * airport iD; longer, waypoint Name and then, depending on find, airport Name. LIKE without
	 * wildcards makes each search a whole-value match that SQLite treats case-insensitively for
	 * ASCII. Each match is collected in list_wp and also as a row in tmp_Find. The returned AREA
	 * has GPs set to null when nothing matched.
	 */
	private AREA get_Obj_Of_Name(String slovo) {

		AREA obj = new AREA();
		ArrayList<WP> list_wp = new ArrayList<WP>();
		// Cleared so that tmp_Find holds only this word's rows; callers read it right after the
		// call.
		tmp_Find.clear();

		int vid = 0;
		// Искать ЗПТ по позывному
		if (slovo.length() < 4) {
			// "AB" searches waypoint Sign, "ABCD" searches airport iD, and "ABCDE" searches
			// waypoint Name.
			vid = 1;
			for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
				if (gps_Map.bo_dbs[ib]) {
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE Sign LIKE ?", new String[] { slovo });
					if (cur.moveToFirst()) {
						do {
							// Rows whose column 5 (Usage) contains LAND are skipped and produce
							// neither a candidate nor a row.
							String sType = cur.getString(5).toUpperCase();
							//  кроме LAND
							if (!sType.contains("LAND")) {
								WP wp = new WP();
								wp.Sign = cur.getString(1);
								wp.Name = cur.getString(2);
								wp.Freq = cur.getString(3);
								wp.Type = cur.getString(4);
								wp.Usage = cur.getString(5);
								wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
								wp.show = 1;
								list_wp.add(wp);

								hm = new HashMap<String, Object>();
								if (!wp.Sign.isEmpty()) {
									switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
									case 1:
										hm.put("Zag", wp.Name + "-" + wp.Sign);
										break;
									case 3:
										hm.put("Zag", wp.Sign + "-" + wp.Name);
										break;
									case 2:
										hm.put("Zag", wp.Sign);
										break;
									default:
										hm.put("Zag", wp.Name);
									}
								} else
									hm.put("Zag", wp.Name);
								hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
										F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM
												+ overlayInfo.dA_2)
										, F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
								hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name
										+ " <" + wp.Type + ">, " + (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") + (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ")
										+ F.GeoPointToStr(wp.GP, GP_format)
										+ (wp.Usage.equals("") ? "" : ", " + wp.Usage) + "\n" + sDB_Name);
								// obj_rou.size() is the index this word's AREA will take, because
								// callers add it right after the call; for the third word it is 2.
								hm.put("n_obj", obj_rou.size());
								hm.put("name", wp.Name);
								hm.put("dbs", ib);
								hm.put("Vid", vid);
								hm.put("Num", cur.getInt(0));
								tmp_Find.add(hm);
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}
		}

		// Искать аэропорт по коду
		if (slovo.length() == 4) {
			vid = 0;
			for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
				if (gps_Map.bo_dbs[ib]) {
					sDB_Name = " ("
							+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
							+ ")";
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, iD, Name, Town, Type, Lat, Lon FROM airports WHERE"
									+ " iD LIKE ?", new String[] { slovo });
					if (cur.moveToFirst()) {
						do {
							WP wp = new WP();
							wp.Name = cur.getString(1);
							wp.Sign = cur.getString(2);
							wp.Freq = cur.getString(3);
							wp.Type = cur.getString(4);
							wp.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
							list_wp.add(wp);

							hm = new HashMap<String, Object>();
							hm.put("Zag", wp.Name + " " + wp.Sign + (wp.Sign.equals(wp.Freq) ? "" : " " + wp.Freq));
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
									F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM
											+ overlayInfo.dA_2)
									, F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
							hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (wp.Type.length() < 1 ? "" : "<" + wp.Type + ">, ")
									+ F.GeoPointToStr(wp.GP, GP_format) + "\n" + sDB_Name);
							hm.put("n_obj", obj_rou.size());
							hm.put("name", wp.Name);
							hm.put("dbs", ib);
							hm.put("Vid", vid);
							hm.put("Num", cur.getInt(0));
							tmp_Find.add(hm);
						} while (cur.moveToNext());
					}
					cur.close();
				}
		}

		// Искать ЗПТ по имени
		boolean find = false;
		// Name searches always use Vid 1 for the waypoint rows; the airport fallback below
		// switches Vid to 0.
		vid = 1;
		if (slovo.length() > 4) {
			for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
				if (gps_Map.bo_dbs[ib]) {
					sDB_Name = " ("
							+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
							+ ")";
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon FROM wps WHERE"
									+ " Name LIKE ?", new String[] { slovo });
					// учитывается результат последней просмотренной базы
					find = cur.moveToFirst();
					if (find) {
						do {
							String sType = cur.getString(5).toUpperCase();
							//  кроме LAND
							if (!sType.contains("LAND")) {
								WP wp = new WP();
								wp.Name = cur.getString(1);
								wp.Sign = cur.getString(2);
								wp.Freq = cur.getString(3);
								wp.Type = cur.getString(4);
								wp.Usage = cur.getString(5);
								wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
								wp.show = 1;
								list_wp.add(wp);

								hm = new HashMap<String, Object>();
								if (!wp.Sign.isEmpty()) {
									switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
									case 1:
										hm.put("Zag", wp.Name + "-" + wp.Sign);
										break;
									case 3:
										hm.put("Zag", wp.Sign + "-" + wp.Name);
										break;
									case 2:
										hm.put("Zag", wp.Sign);
										break;
									default:
										hm.put("Zag", wp.Name);
									}
								} else
									hm.put("Zag", wp.Name);
								hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
										F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM
												+ overlayInfo.dA_2)
										, F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))
								));
								hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name
										+ " <" + wp.Type + ">, " + (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") + (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ")
										+ F.GeoPointToStr(wp.GP, GP_format)
										+ (wp.Usage.isEmpty() ? "" : ", " + wp.Usage) + "\n" + sDB_Name);
								hm.put("n_obj", obj_rou.size());
								hm.put("name", wp.Name);
								hm.put("dbs", ib);
								hm.put("Vid", vid);
								hm.put("Num", cur.getInt(0));
								tmp_Find.add(hm);
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}

		} else
			find = false;

		// иначе искать аэропорт по имени
		if (slovo.length() > 4 && !find) {
			vid = 0;
			for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
				if (gps_Map.bo_dbs[ib]) {
					sDB_Name = " ("
							+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
							+ ")";
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, iD, Name, Town, Type, Lat, Lon FROM airports WHERE"
									+ " Name LIKE ?", new String[] { slovo });
					if (cur.moveToFirst()) {
						do {
							WP wp = new WP();
							wp.Name = cur.getString(1);
							wp.Sign = cur.getString(2);
							wp.Freq = cur.getString(3);
							wp.Type = cur.getString(4);
							wp.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
							list_wp.add(wp);

							hm = new HashMap<String, Object>();
							hm.put("Zag", wp.Name + " " + wp.Sign + (wp.Sign.equals(wp.Freq) ? "" : " " + wp.Freq));
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
									F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM
											+ overlayInfo.dA_2)
									, F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
							hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (wp.Type.length() < 1 ? "" : "<" + wp.Type + ">, ")
									+ F.GeoPointToStr(wp.GP, GP_format) + "\n" + sDB_Name);
							hm.put("n_obj", obj_rou.size());
							hm.put("name", wp.Name);
							hm.put("dbs", ib);
							hm.put("Vid", vid);
							hm.put("Num", cur.getInt(0));
							tmp_Find.add(hm);
						} while (cur.moveToNext());
					}
					cur.close();
				}
		}

		// A single match takes the stored name; zero or several keep the typed word. For example,
		// 3 matches give GPs of length 3, and the entry is coloured as a multi-candidate word.
		if (list_wp.size() == 1)
			obj.Name = list_wp.get(0).Name;
		else
			obj.Name = slovo;
		if (list_wp.size() > 0) {
			obj.show =  list_wp.get(0).show;
			obj.GPs = new GeoPoint[list_wp.size()];
			for (int i = 0; i < list_wp.size(); i++)
				obj.GPs[i] = new GeoPoint(list_wp.get(i).GP);
		}
		return obj;
	}

	/**
	 * Redraws the route text from WP and AW entries and refills list_Find with continuations from
	 * the last object. An empty route resets the field and returns early. With exactly one object
	 * and i_magic true, the field is locked: it becomes unfocusable, not_edit is set and the hint
	 * is hidden, so later steps come only from list picks.
	 */
	private void put_2_Data_To_Adapter(boolean i_magic) {
		list_Find.clear();
		if (obj_rou.size() == 0) {
			tv_Info.setVisibility(View.VISIBLE);
			et_Rou.setFocusable(true);
			et_Rou.setFocusableInTouchMode(true);
			// очищаем поле
			et_Rou.getText().clear();
			not_edit = false;
			saList.notifyDataSetChanged();
			return;
		} else if (obj_rou.size() == 1 && i_magic) {
			et_Rou.setFocusable(false);
			if (imm != null)
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			not_edit = true;
			tv_Info.setVisibility(View.GONE);
		}
		StringBuilder sb = new StringBuilder();
		name_ap.clear();
		name_fix.clear();
		name_aw.clear();
		// Remembers the last airway name so that consecutive segments of one airway print it once.
		// Segments A1 X→Y and A1 Y→Z give "A1 X Y Y Z", with "A1" in the airway colour and each
		// endpoint pair in the fix colour.
		String aw = "";
		for (Object obj : obj_rou) {
			if (obj instanceof WP) {
				if (((WP) obj).show != 0)
					name_fix.add(sb.length());
				else
					name_ap.add(sb.length());
				sb.append(((WP) obj).Name);
				if (((WP) obj).show != 0)
					name_fix.add(sb.length());
				else
					name_ap.add(sb.length());
				sb.append(" ");
			}
			if (obj instanceof AW) {
				if (!((AW) obj).Name.equals(aw)) {
					aw = ((AW) obj).Name;
					name_aw.add(sb.length());
					sb.append(aw);
					name_aw.add(sb.length());
					sb.append(" ");
				}
				// Both endpoints of a segment share a single span, so "X Y" is coloured as one
				// unit.
				name_fix.add(sb.length());
				sb.append(((AW) obj).P1).append(" ").append(((AW) obj).P2);
				name_fix.add(sb.length());
				sb.append(" ");
			}
		}
		Spannable text = new SpannableString(sb.toString().trim());
		for (int i = 0; i < name_aw.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFFFFC000), name_aw.get(i), name_aw.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < name_ap.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFF00A0FF), name_ap.get(i), name_ap.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		for (int i = 0; i < name_fix.size(); i += 2) {
			text.setSpan(new ForegroundColorSpan(0xFF00FF00), name_fix.get(i), name_fix.get(i + 1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		et_Rou.setText(text);

		// варианты продолжения от последнего объекта маршрута
		Object obj = obj_rou.get(obj_rou.size() - 1);
		if (obj instanceof AW) {
			list_Find.addAll(add_AW_along(((AW) obj).Name, ((AW) obj).P1, ((AW) obj).P2));
			list_Find.addAll(add_AP_near(((AW) obj).P2, ((AW) obj).GP2));
		}
		if (obj instanceof WP) {
			if (mode == 0)
				list_Find.addAll(add_AW_near(((WP) obj).GP));
			if (mode == 1)
				list_Find.addAll(add_WP_near(((WP) obj).Name, ((WP) obj).GP));
			list_Find.addAll(add_AP_near(((WP) obj).Name, ((WP) obj).GP));
		}
		saList.notifyDataSetChanged();

	}

	/**
	 * Prefix search for modes 0 and 1: the text is upper-cased and "%" is appended, so "ab"
	 * searches "AB%". Mode 0 searches airways by Name, P1 or P2, mode 1 searches waypoints by Name
	 * or Sign, and airports are always searched by iD, Name or Town.
	 */
	private void put_1_Data_To_Adapter(String slovo) {
		list_Find.clear();
		slovo = slovo.toUpperCase();
		// read airways
	if (mode == 0)
		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if (gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2" +
								" FROM aws WHERE Name LIKE ? OR P1 LIKE ? OR P2 LIKE ?",
						new String[] { slovo + "%", slovo + "%", slovo + "%" });
				// One AW object is refilled for each row, which is fine because each list row
				// stores only strings built from it.
				AW aw = new AW();
				if (cur.moveToFirst()) {
					do {
						aw.Name = cur.getString(1);
						aw.way_2 = cur.getInt(2) == 2;
						aw.Info = cur.getString(3);
						aw.Usage = cur.getString(4);
						aw.P1 = cur.getString(5);
						aw.P2 = cur.getString(6);
						aw.GP1 = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
						aw.GP2 = new GeoPoint(cur.getDouble(9), cur.getDouble(10));

						// The forward row is offered unless P2 starts with the prefix. The
						// reversed row is offered only for Type 2 and unless P1 starts with it. A
						// two-way segment AB→CD searched with "AB" yields only "AB-CD".
						if (!aw.P2.toUpperCase().startsWith(slovo)) {
							hm = new HashMap<String, Object>();
							hm.put("Zag", cur.getString(1) + " " + aw.P1 + "-" + aw.P2);
							// MK shows the bearing from the current position to the segment start,
							// shifted by gps_Map.dM and overlayInfo.dA_2 and normalised by
							// F.to360, followed by the distance formatted by F.toS.
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
									F.to360(gps_Map.cur_GP.bearingTo(aw.GP1) - gps_Map.dM
											+ overlayInfo.dA_2)
									, F.toS(gps_Map.cur_GP.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
							hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + "\n" + sDB_Name);
							hm.put("dbs", ib);
							hm.put("Vid", 8);
							hm.put("Num", cur.getInt(0));
							list_Find.add(hm);
						}

						if (aw.way_2 && !aw.P1.toUpperCase().startsWith(slovo)) {
							hm = new HashMap<String, Object>();
							hm.put("Zag", cur.getString(1) + " " + aw.P2 + "-" + aw.P1);
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
									F.to360(gps_Map.cur_GP.bearingTo(aw.GP2) - gps_Map.dM
											+ overlayInfo.dA_2)
									, F.toS(gps_Map.cur_GP.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
							hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + "\n" + sDB_Name);
							hm.put("dbs", ib);
							hm.put("Vid", 9);
							hm.put("Num", cur.getInt(0));
							list_Find.add(hm);
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}

		// read wps
		if (mode == 1)
			for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
				if (gps_Map.bo_dbs[ib]) {
					sDB_Name = " ("
							+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
							+ ")";
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon" +
									" FROM wps WHERE Name LIKE ? OR Sign LIKE ?",
							new String[] { slovo + "%", slovo + "%" });
					WP wp = new WP();
					if (cur.moveToFirst()) {
						do {
							String sType = cur.getString(5).toUpperCase();
							//  кроме LAND
							if (!sType.contains("LAND")) {
								wp.Name = cur.getString(1);
								wp.Sign = cur.getString(2);
								wp.Freq = cur.getString(3);
								wp.Type = cur.getString(4);
								wp.Usage = cur.getString(5);
								wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
								hm = new HashMap<String, Object>();
								if (!wp.Sign.isEmpty()) {
									switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
									case 1:
										hm.put("Zag", wp.Name + "-" + wp.Sign);
										break;
									case 3:
										hm.put("Zag", wp.Sign + "-" + wp.Name);
										break;
									case 2:
										hm.put("Zag", wp.Sign);
										break;
									default:
										hm.put("Zag", wp.Name);
									}
								} else
									hm.put("Zag", wp.Name);
								hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
										F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM
												+ overlayInfo.dA_2)
										, F.toS(gps_Map.cur_GP.distanceTo(wp.GP), "m", F.getS(getActivity()))));
								hm.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name
										+ " <" + wp.Type + ">, " + (wp.Sign.isEmpty() ? "" : "[" + wp.Sign + "], ") + (wp.Freq.equals("") ? "" : "[" + wp.Freq + "], ")
										+ F.GeoPointToStr(wp.GP, GP_format)
										+ (wp.Usage.equals("") ? "" : ", " + wp.Usage) + "\n"
										+ sDB_Name);
								hm.put("dbs", ib);
								hm.put("Vid", 1);
								hm.put("Num", cur.getInt(0));
								list_Find.add(hm);
							}
						} while (cur.moveToNext());
					}
					cur.close();
				}
		// read airports
		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if (gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT _id, iD, Name, Town, Type, Lat, Lon FROM airports WHERE"
								+ " iD LIKE ? OR Name LIKE ? OR Town LIKE ?",
						new String[] { slovo + "%", slovo + "%", slovo + "%" });
				// One AP object is refilled for each row; the row keeps only the strings built
				// from it.
				AP ap = new AP();
				if (cur.moveToFirst()) {
					do {
						ap.iD = cur.getString(1);
						ap.Name = cur.getString(2);
						ap.Town = cur.getString(3);
						ap.Type = cur.getString(4);
						ap.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
						hm = new HashMap<String, Object>();
						// Town is shown only when it differs from Name.
						hm.put("Zag", ap.iD + " " + ap.Name + (ap.Name.equals(ap.Town) ? "" : " " + ap.Town));
						hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
								F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM
										+ overlayInfo.dA_2)
								, F.toS(gps_Map.cur_GP.distanceTo(ap.GP), "m", F.getS(getActivity()))));
						hm.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (ap.Type.length() < 1 ? "" : "<" + ap.Type + ">, ")
								+ F.GeoPointToStr(ap.GP, GP_format) + "\n" + sDB_Name);
						hm.put("dbs", ib);
						hm.put("Vid", 0);
						hm.put("Num", cur.getInt(0));
						list_Find.add(hm);
					} while (cur.moveToNext());
				}
				cur.close();
			}
		saList.notifyDataSetChanged();
	}

	/*
	 * Отрезки трасс за точкой p2 (без возврата к p1);
	 * отрезки трассы aw_name идут первыми
	 */
	private ArrayList<HashMap<String, Object>> add_AW_along(String aw_name, String p1, String p2) {
		// For each segment touching p2, other than one leading back to p1, s_w1 is set to that
		// segment's other end. A second query then lists segments that leave s_w1 without
		// returning to p2.
		ArrayList<HashMap<String, Object>> list_AW = new ArrayList<HashMap<String, Object>>();
		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if (gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				// отрезки, примыкающие к p2, кроме ведущих обратно в p1
				cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT P1, P2 FROM aws WHERE" +

								" (P1 LIKE ? AND P2 NOT LIKE ?)" +
								" OR" +
								" (P1 NOT LIKE ? AND P2 LIKE ? AND Type = 2)", new String[] { p2, p1, p1, p2 });
				if (cur.moveToFirst()) {
					do {
						// s_w1 - другой конец отрезка
						String s_w1 = cur.getString(0);
						// The first query matched either P1 or P2 to p2, so if P1 equals p2 the
						// other end is taken from column 1 (P2).
						String s_w2 = p2;
						if (s_w1.equals(p2)) {
							s_w1 = cur.getString(1);
						}
						Cursor cur_1 = gps_Map.nav_dbs.get(ib).rawQuery(
								"SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2" +
										" FROM aws WHERE" +

										" (P1 LIKE ? AND P2 NOT LIKE ?)" +
										" OR" +
										" (P1 NOT LIKE ? AND P2 LIKE ? AND Type = 2)", new String[] { s_w1, s_w2, s_w2, s_w1 });
						if (cur_1.moveToFirst()) {
							// One AW object is refilled for each row of cur_1; each row map keeps
							// only derived strings.
							AW aw = new AW();
							do {
								aw.Name = cur_1.getString(1);
								aw.way_2 = cur_1.getInt(2) == 2;
								aw.Info = cur_1.getString(3);
								aw.Usage = cur_1.getString(4);
								aw.P1 = cur_1.getString(5);
								aw.P2 = cur_1.getString(6);
								aw.GP1 = new GeoPoint(cur_1.getDouble(7), cur_1.getDouble(8));
								aw.GP2 = new GeoPoint(cur_1.getDouble(9), cur_1.getDouble(10));
								hm = new HashMap<String, Object>();

								// A match on P1 gives a forward row (Vid 8). Otherwise the two-way
								// clause matched on P2, so the row is reversed (Vid 9) and shows
								// P2-P1. MK is the segment's own bearing and length, not measured
								// from the current position.
								if (aw.P1.equals(s_w1)) {
									hm.put("Zag", aw.Name + " " + aw.P1 + "-" + aw.P2);
									hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
											F.to360(aw.GP1.bearingTo(aw.GP2))
											, F.toS(aw.GP1.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
									hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
									hm.put("dbs", ib);
									hm.put("Vid", 8);
									hm.put("Num", cur_1.getInt(0));
								} else {  //  aw.P2
									hm.put("Zag", aw.Name + " " + aw.P2 + "-" + aw.P1);
									hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
											F.to360(aw.GP2.bearingTo(aw.GP1))
											, F.toS(aw.GP2.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
									hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
									hm.put("dbs", ib);
									hm.put("Vid", 9);
									hm.put("Num", cur_1.getInt(0));
								}
								// Segments of the current airway are inserted at the front, so
								// continuing along it is offered first.
								if (aw.Name.equals(aw_name))
									list_AW.add(0, hm);
								else
									list_AW.add(hm);
							} while (cur_1.moveToNext());
						}
						cur_1.close();
					} while (cur.moveToNext());
				}
				cur.close();
			}
		return list_AW;
	}

	/*
	 * ЗПТ в квадрате ±200 км вокруг точки, не дальше 200 км,
	 * отсортированные по расстоянию (не более 30)
	 */
	private ArrayList<HashMap<String, Object>> add_WP_near(String name, GeoPoint gp) {

		// Builds a box from the points 200 km north, south, east and west of gp: bnds_00 and
		// bnds_10 are the north and south latitudes, and bnds_0d and bnds_1d the east and west
		// longitudes.
		ArrayList<HashMap<String, Object>> list_WP = new ArrayList<HashMap<String, Object>>();
		GeoPoint bnd = gp.destinationPoint(200000, 0);   // North
		double bnds_00 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 180);  //  South
		double bnds_10 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 90);  //  east
		double bnds_0d = bnd.getLongitude();
		bnd = gp.destinationPoint(200000, 270);  // west
		double bnds_1d = bnd.getLongitude();
		// With no databases loaded, the empty list is returned.
		if (gps_Map.nav_dbs == null || gps_Map.nav_dbs.size() <= 0)
			return list_WP;

		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if (gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				// A positive west bound with a negative east bound means the box crosses the 180th
				// meridian. For example, gp at longitude 179 gives a west bound near 176 and an
				// east bound near -178, so the longitude test is split into two ranges.
				if (bnds_1d > 0 && bnds_0d < 0)
					// квадрат пересекает 180-й меридиан
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
						"SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon" +
								" FROM wps WHERE Lat BETWEEN " + bnds_10 + " AND " + bnds_00 + " AND " +
								"(Lon BETWEEN " + bnds_1d + " AND 180 OR Lon BETWEEN -180 AND " + bnds_0d + ")", null);
				else
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Sign, Freq, Type, Usage, Lat, Lon" +
									" FROM wps WHERE Lat BETWEEN " + bnds_10 + " AND " + bnds_00 + " AND " +
									"Lon BETWEEN " + bnds_1d + " AND " + bnds_0d, null);
				if (cur.moveToFirst()) {
					do {
						WP wp = new WP();
						wp.Usage = cur.getString(5);
						// пропускаем LAND и TWPT
						if (!wp.Usage.toUpperCase().contains("LAND") && !wp.Usage.toUpperCase().contains("TWPT")) {
							wp.GP = new GeoPoint(cur.getDouble(6), cur.getDouble(7));
							// The box only pre-filters; the exact distance must also be at most
							// 200,000 m, and a point with the same name as the current one is
							// excluded.
							int dist = gp.distanceTo(wp.GP);
							wp.Name = cur.getString(1);
							if (dist <= 200000 && !name.equals(wp.Name)) {
								wp.Sign = cur.getString(2);
								wp.Freq = cur.getString(3);
								wp.Type = cur.getString(4);

								hm = new HashMap<String, Object>();
								if (!wp.Sign.isEmpty()) {
									switch (IxsaVio.Options.getInt("name_RNT_to_PPM", 0)) {
									case 1:
										hm.put("Zag", wp.Name + "-" + wp.Sign);
										break;
									case 3:
										hm.put("Zag", wp.Sign + "-" + wp.Name);
										break;
									case 2:
										hm.put("Zag", wp.Sign);
										break;
									default:
										hm.put("Zag", wp.Name);
									}
								} else
									hm.put("Zag", wp.Name);
								hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f",
										F.to360(gp.bearingTo(wp.GP) - gps_Map.dM
												+ overlayInfo.dA_2),
										F.toS(dist, "m", F.getS(getActivity()))) + F.getS(getActivity()));
								hm.put("Inf", getString(R.string.st_Type) + " " + wp.Type + ", Usage: " + wp.Usage
										+ (wp.Sign.isEmpty() ? "" : ", Sign: " + wp.Sign)
										+ (wp.Freq.isEmpty() ? "" : ", Freq: " + wp.Freq) + sDB_Name);
								// dist is stored in the row so the comparator can sort by it.
								hm.put("dist", dist);
								hm.put("dbs", ib);
								hm.put("Vid", 1);
								hm.put("Num", cur.getInt(0));
								list_WP.add(hm);
							}
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		// теперь отсортируем
		Collections.sort(list_WP, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Subtraction cannot overflow here because every dist is at most 200,000.
				return Integer.parseInt(a.get("dist").toString()) - Integer.parseInt(b.get("dist").toString());
			}
		});
		// и подрежем лишнее
		while (list_WP.size() > 30)
			list_WP.remove(list_WP.size() - 1);
		// Sorted ascending and cut from the end, so the list holds at most the 30 nearest rows,
		// nearest first.
		return list_WP;

	}

	/*
	 * аэропорты в квадрате ±200 км вокруг точки, не дальше 200 км,
	 * отсортированные по расстоянию (не более 10)
	 */
	private ArrayList<HashMap<String, Object>> add_AP_near(String name, GeoPoint gp) {
		// Filters airports with the stored lon_min, lon_max, lat_min and lat_max columns against
		// the 200 km box, then keeps those within 200 km whose iD differs from name, nearest
		// first.
		ArrayList<HashMap<String, Object>> list_AP = new ArrayList<HashMap<String, Object>>();
		GeoPoint bnd = gp.destinationPoint(200000, 0);   // North
		double bnds_00 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 180);  //  South
		double bnds_10 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 90);  //  east
		double bnds_0d = bnd.getLongitude();
		bnd = gp.destinationPoint(200000, 270);  // west
		double bnds_1d = bnd.getLongitude();
		// One GeoPoint is reused for each row through setCoords; its distance and bearing are
		// computed before the next row overwrites it.
		GeoPoint gp_ap = new GeoPoint(0.0, 0.0);

		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if ((gps_Map.bo_dbs == null) || gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				if (bnds_1d > 0 && bnds_0d < 0)
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC" +
									" FROM airports WHERE " +
									" lon_max > " + bnds_1d + " OR lon_min < " + bnds_0d +
									" AND lat_max > " + bnds_10 + " AND lat_min < " + bnds_00, null);
				else
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, iD, Name, Town, Lat, Lon, Type, Usage, UTC" +
									" FROM airports WHERE " +
									" lon_max > " + bnds_1d + " AND lon_min < " + bnds_0d +
									" AND lat_max > " + bnds_10 + " AND lat_min < " + bnds_00, null);
				if (cur.moveToFirst()) {
					do {
						gp_ap.setCoords(cur.getDouble(4), cur.getDouble(5));
						int dist = gp.distanceTo(gp_ap);
						// Excluding the iD equal to name keeps the point the route already ends on
						// out of the list; a route ending at "ABCD" does not offer "ABCD" again.
						if (dist <= 200000 && !name.equals(cur.getString(1))) {
							hm = new HashMap<String, Object>();
							hm.put("Zag", cur.getString(1));
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f",
									F.to360(gp.bearingTo(gp_ap) - gps_Map.dM
											+ overlayInfo.dA_2),
									F.toS(dist, "m", F.getS(getActivity()))) + F.getS(getActivity()));
							hm.put("Inf", "Name: " + cur.getString(2) + ", Town: " + cur.getString(3)
									+ (cur.getString(7).equals("") ? "" : ", Usage: " + cur.getString(7))
									+ getString(R.string.st_Type) + " " + cur.getString(6) + (cur.getString(8).equals("") ? "" : ", UTC: " + cur.getString(8))
									+ sDB_Name);
							hm.put("dist", dist);
							hm.put("dbs", ib);
							hm.put("Vid", 0);
							hm.put("Num", cur.getInt(0));
							list_AP.add(hm);
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		// теперь отсортируем
		Collections.sort(list_AP, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Distances are at most 200,000, so the subtraction stays within int range.
				return Integer.parseInt(a.get("dist").toString()) - Integer.parseInt(b.get("dist").toString());
			}
		});
		while (list_AP.size() > 10)
			list_AP.remove(list_AP.size() - 1);
		// At most 10 airports are returned, nearest first.
		return list_AP;
	}

	/*
	 * отрезки трасс, у которых хотя бы один конец не дальше 200 км от точки,
	 * для двусторонних - оба направления; ближайшие 40
	 */
	private ArrayList<HashMap<String, Object>> add_AW_near(GeoPoint gp) {
		// Lists airway segments with either endpoint inside the 200 km box around gp, using the
		// same split longitude test when the box crosses the 180th meridian.
		ArrayList<HashMap<String, Object>> list_AW = new ArrayList<HashMap<String, Object>>();
		GeoPoint bnd = gp.destinationPoint(200000, 0);   // North
		double bnds_00 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 180);  //  South
		double bnds_10 = bnd.getLatitude();
		bnd = gp.destinationPoint(200000, 90);  //  east
		double bnds_0d = bnd.getLongitude();
		bnd = gp.destinationPoint(200000, 270);  // west
		double bnds_1d = bnd.getLongitude();
		for (int ib = 0; ib < gps_Map.nav_dbs.size(); ib++)
			if (gps_Map.bo_dbs[ib]) {
				sDB_Name = " ("
						+ new File(gps_Map.nav_dbs.get(ib).getPath()).getName()
						+ ")";
				if (bnds_1d > 0 && bnds_0d < 0)
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2" +
									" FROM aws WHERE " +
									"(Lat1 BETWEEN " + bnds_10 + " AND " + bnds_00 +
									" AND (Lon1 BETWEEN " + bnds_1d + " AND 180 OR Lon1 BETWEEN -180 AND " + bnds_0d + "))" +
									" OR " +
									"(Lat2 BETWEEN " + bnds_10 + " AND " + bnds_00 +
									" AND (Lon2 BETWEEN " + bnds_1d + " AND 180 OR Lon2 BETWEEN -180 AND " + bnds_0d + "))", null);
				else
					cur = gps_Map.nav_dbs.get(ib).rawQuery(
							"SELECT _id, Name, Type, Info, Usage, P1, P2, Lat1, Lon1, Lat2, Lon2" +
									" FROM aws WHERE " +
									"(Lat1 BETWEEN " + bnds_10 + " AND " + bnds_00 +
									" AND Lon1 BETWEEN " + bnds_1d + " AND " + bnds_0d + ") OR " +
									"(Lat2 BETWEEN " + bnds_10 + " AND " + bnds_00 +
									" AND Lon2 BETWEEN " + bnds_1d + " AND " + bnds_0d + ")", null);
				if (cur.moveToFirst()) {
					// One AW object is refilled for each row; the rows keep only strings built
					// from it.
					AW aw = new AW();
					do {
						aw.Name = cur.getString(1);
						aw.way_2 = cur.getInt(2) == 2;
						aw.Info = cur.getString(3);
						aw.Usage = cur.getString(4);
						aw.P1 = cur.getString(5);
						aw.P2 = cur.getString(6);
						aw.GP1 = new GeoPoint(cur.getDouble(7), cur.getDouble(8));
						aw.GP2 = new GeoPoint(cur.getDouble(9), cur.getDouble(10));
						// A segment counts by its nearer end, so endpoints at 50 km and 250 km
						// give a dist of 50,000, which is kept.
						int dist = Math.min(gp.distanceTo(aw.GP1), gp.distanceTo(aw.GP2));
						if (dist <= 200000) {
							hm = new HashMap<String, Object>();
							hm.put("Zag", aw.Name + " " + aw.P1 + "-" + aw.P2);
							hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
									F.to360(aw.GP1.bearingTo(aw.GP2))
									, F.toS(aw.GP1.distanceTo(aw.GP2), "m", F.getS(getActivity()))));
							hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
							hm.put("dist", dist);
							hm.put("dbs", ib);
							hm.put("Vid", 8);
							hm.put("Num", cur.getInt(0));
							list_AW.add(hm);

							// A two-way segment also gets a reversed row with the same dist, so
							// both directions sort together.
							if (aw.way_2) {
								hm = new HashMap<String, Object>();
								hm.put("Zag", aw.Name + " " + aw.P2 + "-" + aw.P1);
								hm.put("MK", String.format(Locale.ROOT, "%1.0f°/%2.0f" + F.getS(getActivity()),
										F.to360(aw.GP2.bearingTo(aw.GP1))
										, F.toS(aw.GP2.distanceTo(aw.GP1), "m", F.getS(getActivity()))));
								hm.put("Inf", "Info: " + aw.Info + ", Usage: " + aw.Usage + sDB_Name);
								hm.put("dist", dist);
								hm.put("dbs", ib);
								hm.put("Vid", 9);
								hm.put("Num", cur.getInt(0));
								list_AW.add(hm);
							}
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		Collections.sort(list_AW, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Every dist is at most 200,000, so the subtraction cannot overflow.
				return Integer.parseInt(a.get("dist").toString()) - Integer.parseInt(b.get("dist").toString());
			}
		});
		while (list_AW.size() > 40)
			list_AW.remove(list_AW.size() - 1);
		// At most 40 rows are returned, nearest first; each direction of a two-way segment counts
		// as a separate row.
		return list_AW;
	}
}
