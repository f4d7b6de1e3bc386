/*
 * Shows a folder browser dialog whose job is set by a numeric mode given to init before it is
 * shown: loading or saving routes and tracks, loading maps, converting, sharing, importing,
 * concatenating, deleting files or adding a layer. The static path and mode drive everything.
 * onResume normalizes the path, put_Data_in_Adapter lists its subfolders and the files whose
 * extensions suit the mode, and a click on a row climbs, descends, marks a file or acts on it at
 * once. Each row's integer icon code also holds its selection state. The buttons added for each
 * mode read the marked rows or the typed name and pass the work to gps_Map, gps_Route or other
 * dialogs.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;

public class frag_Dialog_Pick_File extends DialogFragment {
	/**
	 * Static, so all instances share them; init sets them before the dialog is shown, and
	 * navigation keeps rewriting st_path, so the folder last browsed stays in the class. After
	 * onResume st_path ends with the separator, and file rows are joined to it by plain
	 * concatenation.
	 */
	static String st_title, st_path;
	/**
	 * Mode from init, 0 to 12. It picks the title, the visible buttons, the file filter in
	 * put_Data_in_Adapter and what a click on a file row does.
	 */
	static int type;
	/**
	 * Set true in onResume and false in onPause.
	 */
	public static boolean visual;
	/**
	 * Icon code written into a file row when it is marked. Code 2 shows the delete icon and is
	 * what the delete-files button looks for. Code 3 shows a check mark and is what the load,
	 * convert, share, import and concatenate buttons look for. The first configuration switch sets
	 * it per mode; modes it leaves alone keep 2.
	 */
	int im_type = 2;
	EditText et_File;
	TextView tv_Path, tv_File;
	ListView lv_Folders;
	/**
	 * The adapter is built on dataFolder, so the list is cleared and refilled in place and never
	 * replaced. dataRoot holds the entries listed at '/' on API 19 and later.
	 */
	ArrayList<Map<String, Object>> dataFolder = new ArrayList<>(), dataRoot;
	/**
	 * Scratch map reused while building or editing rows; it carries nothing from one call to the
	 * next.
	 */
	Map<String, Object> m;
	SimpleAdapter sa_Folders;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = null;
		if (getActivity() != null) inflater = getActivity().getLayoutInflater();
		View v = null;
		// The throwaway LinearLayout is passed only so the root's layout parameters resolve;
		// attachToRoot is false, so the view is handed to the dialog unattached.
		if (inflater != null) v = inflater.inflate(R.layout.dialog_pick_file, new LinearLayout(getActivity()), false);
		if (v != null)
		{
			Rect rectangle = new Rect();
			if (getActivity() != null)
			{
				Window window = getActivity().getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				// Sets the minimum height to 90% of the visible window height; a 1800 px visible
				// frame gives 1620 px.
				v.setMinimumHeight(Math.round(rectangle.height() * 0.9f));
			}
		}

		//get Root for 4.4
		dataRoot = new ArrayList<>();
		// On API 19 and later the root is not read from disk: put_Data_in_Adapter shows these rows
		// instead. Each row has folder code 1, so a click appends its text to '/'.
		if (Build.VERSION.SDK_INT >= 19)
		{
			m = new HashMap<>();
			m.put("text", "mnt");
			m.put("image", 1);
			dataRoot.add(m);

			m = new HashMap<>();
			m.put("text", "sdcard");
			m.put("image", 1);
			dataRoot.add(m);

			// Externals ...
			if (v != null) for (File p: v.getContext().getExternalFilesDirs(null))
			{
				if (p != null)
				{
					m = new HashMap<>();
					// Keeps the text between the leading slash and /Android/data. For example,
					// /storage/emulated/0/Android/data/x/files becomes storage/emulated/0, and
					// clicking that row at '/' opens /storage/emulated/0/.
					String ss = p.getAbsolutePath(), s0 = ss.substring(1, ss.indexOf("/Android/data"));
					m.put("text", s0);
					m.put("image", 1);
					dataRoot.add(m);
				}
			}
		}

		//Layout
		tv_Path = v.findViewById(R.id.tv_Path);
		tv_File = v.findViewById(R.id.tv_File);
		et_File = v.findViewById(R.id.et_Name_File);

		final Button bt_Del_Files = v.findViewById(R.id.bt_Del_File);
		bt_Del_Files.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes each row with code 2 in the current folder and adds a line per name with
				// an ok or error label. The toast is red if any line carries the error label.
				// Rebuilding the list afterwards drops the deleted names and clears all marks.
				StringBuilder sb = new StringBuilder(getActivity().getString(R.string.st_Route_Del));
				for (Map<String, Object> map : dataFolder) if (Integer.parseInt(""+map.get("image")) == 2)
				{
					if (Files.deleteDirOrFile(new File(st_path + map.get("text"))))
					{
						sb.append("\n").append(map.get("text")).append(" - ").append(getActivity().getString(R.string.st_Ok));
					}
					else
					{
						sb.append("\n").append(map.get("text")).append(" - ").append(getActivity().getString(R.string.st_Error));
					}
				}
				if (sb.toString().contains(getActivity().getString(R.string.st_Error)))
				{
					myToast.make_Red(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					myToast.make_Green(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
				}
				put_Data_in_Adapter();
			}
		});

		final Button bt_Del_Dir = v.findViewById(R.id.bt_Del_Dir);
		bt_Del_Dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only supplies the folder name for the prompt; split drops trailing empty pieces,
				// so /a/b/c/ gives c.
				String[] sa = st_path.split(File.separator);

				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.pick_File_Del_D)
						.setMessage(getString(R.string.pick_File_Del_Folder)+" "+sa[sa.length-1])
						.setIcon(android.R.drawable.ic_delete)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if (Files.deleteDirOrFile(new File(st_path)))
								{
									myToast.make_Green(getActivity(), getActivity().getString(R.string.st_Ok), Toast.LENGTH_SHORT).show();
									// After a delete this climbs to the parent: /a/b/c/ loses its
									// trailing separator, then its last name, and the separator is
									// added back, giving /a/b/. On failure the path stays as it
									// was.
									st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
									st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
									st_path = st_path + File.separator;

								}
								else
								{
									myToast.make_Red(getActivity(), getActivity().getString(R.string.st_Error), Toast.LENGTH_SHORT).show();
								}
								put_Data_in_Adapter();
							}
						}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				}).create().show();
			}
		});

		final Button bt_Set_All = v.findViewById(R.id.bt_Set_All);
		bt_Set_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks each file row (each code above 1) with im_type; the up row (0) and folder
				// rows (1) are left alone.
				for (int i = 0; i<dataFolder.size(); i++) if (Integer.parseInt(""+dataFolder.get(i).get("image")) > 1)
				{
					m = dataFolder.get(i);
					m.put("image", im_type);
					dataFolder.set(i, m);
				}
				sa_Folders.notifyDataSetChanged();
			}
		});

		final Button bt_Off_All = v.findViewById(R.id.bt_Off_All);
		bt_Off_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unmarks each file row by recomputing its type icon from the name; rows that were
				// not marked get the same code back.
				for (int i = 0; i<dataFolder.size(); i++) if (Integer.parseInt(""+dataFolder.get(i).get("image")) > 1)
				{
					m = dataFolder.get(i);
					m.put("image", get_Icon(String.valueOf(m.get("text"))));
					dataFolder.set(i, m);
				}
				sa_Folders.notifyDataSetChanged();
			}
		});

		lv_Folders = v.findViewById(R.id.lv_PickFolder);
		sa_Folders = new SimpleAdapter(getActivity(), dataFolder, R.layout.item_pickfolder,
				new String[]{ "image", "text" }, new int[]{ R.id.iv, R.id.tv })
		{
			@Override
			public void setViewImage(ImageView v, int image) {
				super.setViewImage(v, image);
				if (image == 0) v.setImageResource(R.drawable.ic_up_folder);
				if (image == 1) v.setImageResource(R.drawable.ic_folder);
				if (image == 2) v.setImageResource(android.R.drawable.ic_delete);
				if (image == 3) v.setImageResource(R.drawable.ic_check_on);
				if (image == 4) v.setImageResource(R.mipmap.ic_route);
				if (image == 5) v.setImageResource(R.mipmap.ic_rou_map);
				if (image == 6) v.setImageResource(R.mipmap.ic_txt);
				if (image == 7) v.setImageResource(R.mipmap.ic_rmap);
				if (image == 8) v.setImageResource(R.mipmap.ic_mbtiles);
				if (image == 9) v.setImageResource(R.mipmap.ic_terra);
				if (image == 10) v.setImageResource(R.mipmap.ic_kml);
			}
		};
		lv_Folders.setAdapter(sa_Folders);

		lv_Folders.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's code decides the action; each branch below tests it together with the
				// mode.
				int image = Integer.parseInt(String.valueOf(dataFolder.get(position).get("image")));
				// At the top of the tree ('/' or a path ending in mnt/), the up row shows a
				// warning toast. The climb further down still runs, and from '/' it stays at '/'.
				if ((st_path.length()<2 || st_path.endsWith("mnt/")) && image < 1)
				{
					myToast.make_Red(getActivity(), R.string.pick_file_Root_Folder, Toast.LENGTH_LONG).show();
				}
				// Load route
				if (image > 1 && type == 0)
				{
					if (IxsaVio.Options.getBoolean("route_Multi", false) && getActivity().getClass().equals(gps_Map.class))
					{
						m = dataFolder.get(position);
						// Codes above 3 are unmarked file icons, so the row takes im_type (3 in
						// this mode); a marked row gets its type icon back from get_Icon.
						if (Integer.parseInt(String.valueOf(m.get("image"))) > 3) m.put("image", im_type);
							else m.put("image", get_Icon(String.valueOf(m.get("text"))));
						dataFolder.set(position, m);
						sa_Folders.notifyDataSetChanged();
					}
					else
					{
						ROUTE route =  Files.load_Route_GPX(st_path + dataFolder.get(position).get("text"), getActivity());
						// If the load fails, the dialog stays open and nothing changes.
						if (route == null) return;
						//4pt
						if (route.go_4PT)
						{
							// A route with go_4PT is kept apart in gps_Map.ils_Route and is only
							// taken when the host is gps_Map.
							if (!getActivity().getClass().equals(gps_Map.class)) return;
							gps_Map.ils_Route = route;
							gps_Map.ils_Route.set_LZP(getActivity(), true);
						}
						else
						{
							// The running route is stopped before the new one is inserted.
							if (getActivity().getClass().equals(gps_Map.class)) ((gps_Map)getActivity()).stopRoute(true);
							route.set_LZP(getActivity());
							// The single-route path puts the new route at index 0 and makes it
							// active.
							gps_Map.N_rou_Active = 0;
							gps_Map.routes.add(0, route);
							// For a route read from a .txt file, the file is deleted and the name
							// loses its four-character extension, so route.txt becomes route. The
							// same id 4, mode 0 request that the mode 1 save button sends then
							// goes to frag_Dialog_Load_Files.
							if (route.name.endsWith(".txt"))
							{
								Files.deleteDirOrFile(route.name);
								route.name = route.name.substring(0, route.name.length()-4);
								Bundle b = new Bundle();
								b.putInt("id", 4);
								b.putInt("mode", 0);
								frag_Dialog_Load_Files.init(b);
								new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
							}
						}
						// On the map host: show the point buttons, choose the active point (the
						// nearest with route_AutoSet, else the first), then refresh the target,
						// title, view and setH.
						if (getActivity().getClass().equals(gps_Map.class))
						{
							((gps_Map)getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
							((gps_Map)getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
							//auto ppm
							if (IxsaVio.Options.getBoolean("route_AutoSet", false)) ((gps_Map)getActivity()).set_Near_PPM();
								else gps_Map.N_ppm_Active = 0;
							((gps_Map)getActivity()).set_Near_Target();
							((gps_Map)getActivity()).set_GP_opor();
							((gps_Map)getActivity()).setTitleText();
							((gps_Map)getActivity()).mapView.invalidate();
							((gps_Map)getActivity()).setH();
						}
						if (getActivity().getClass().equals(gps_Route.class))
						{
							// The title becomes the file name after the last separator.
							getActivity().setTitle(route.name.substring(route.name.lastIndexOf(File.separator)+1));
							((gps_Route)getActivity()).route = route;
							((gps_Route)getActivity()).put_PPM_to_Data();
						}
						if (getActivity().getClass().equals(IxsaVio.class))
						{
							startActivity(new Intent(getActivity(), gps_Route.class));
						}

						getDialog().cancel();
					}
					// In mode 0 a file row never reaches the folder logic below.
					return;
				}

				// Pick file name
				if (image > 1 && (type == 1 || type == 3 || type == 7 || type == 8))
				{
					et_File.setText(String.valueOf(dataFolder.get(position).get("text")));
				}
				// Load track
				if (image > 1 && type == 2)
				{
					// The full track path goes to frag_Dialog_Load_Files with id 5, and this
					// dialog closes.
					Bundle b = new Bundle();
					b.putInt("id", 5);
					b.putString("name", st_path + dataFolder.get(position).get("text"));
					frag_Dialog_Load_Files.init(b);
					new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
					getDialog().cancel();
					return;
				}
				else if (image > 1 && (type == 4 || type == 6 || type == 9 || type == 10 || type == 11))
				{
					m = dataFolder.get(position);
					// Same toggle as in mode 0. In mode 4 im_type is 2, so marked rows wait for
					// the delete-files button; the other modes mark with 3.
					if (Integer.parseInt(String.valueOf(m.get("image"))) > 3) m.put("image", im_type);
						else m.put("image", get_Icon(String.valueOf(m.get("text"))));

					dataFolder.set(position, m);
					sa_Folders.notifyDataSetChanged();
					return;
				}
				else if (image > 1 && type == 5)
				{
					((gps_Map)getActivity()).LoadMap(st_path + dataFolder.get(position).get("text"));
					// Remembers the folder under folder_Last_Map after handing the full path to
					// the host's LoadMap.
					IxsaVio.Options.edit().putString("folder_Last_Map", st_path).apply();

					getDialog().cancel();
					return;
				}
				else if (image > 1 && type == 12)
				{
					// The full path goes to frag_Dialog_Load_DB with id 11 and is copied to
					// gps_Map.s_name_layer; the folder is saved as folder_Last_Layer.
					Bundle b = new Bundle();
					b.putInt("id", 11);
					b.putString("path", st_path + dataFolder.get(position).get("text"));
					frag_Dialog_Load_DB.init(b);
					new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
					gps_Map.s_name_layer = b.getString("path", "");
					IxsaVio.Options.edit().putString("folder_Last_Layer", st_path).apply();
					getDialog().cancel();
					return;
				}

				//Change folder
				else if (image < 1)
				{
					// Climbs one level and keeps climbing while the result cannot be listed. /a/b/
					// becomes /a, and if /a lists, the path ends as /a/. Climbing from /x/ shrinks
					// the path to an empty string, whose length ends the loop, giving '/'.
					while (true)
					{
						st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
						if (st_path.contains(File.separator)) st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
						if (new File(st_path).listFiles() != null || st_path.length()<=1) break;
					}
					st_path = st_path + File.separator;
				}

				if (image == 1)
				{
					// A folder row descends by appending its name: /sdcard/ plus gpx gives
					// /sdcard/gpx/.
					st_path = st_path + dataFolder.get(position).get("text") + File.separator;
				}
				// Each path that reaches here rebuilds the list, which also clears every mark.
				put_Data_in_Adapter();
			}
		});

		//Configure
		switch (type)
		{
			// Per-mode title and visibility. The name field is hidden where no name is typed, and
			// set-all and clear-all are hidden where rows are not marked. Only mode 4 keeps both
			// delete buttons.
			case 0:
				st_title = getString(R.string.GPS_Load_Route);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				// In mode 0, set-all and clear-all stay only when rows can be marked: multi-route
				// is on and the host is gps_Map.
				if (!IxsaVio.Options.getBoolean("route_Multi", false) || !getActivity().getClass().equals(gps_Map.class))
				{
					bt_Set_All.setVisibility(View.GONE);
					bt_Off_All.setVisibility(View.GONE);
				}
				im_type = 3;
				break;
			case 1:
				st_title = getString(R.string.GPS_Save_Route);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;
			case 2:
				st_title = getString(R.string.GPS_Load_Track);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;
			case 3:
				st_title = getString(R.string.GPS_Save_Track);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;
			case 4:
				st_title = getString(R.string.GPS_Del_GPX);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				im_type = 2;
				break;

			case 5:
				st_title = getString(R.string.GPS_List_Map);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;
			case 6:
				st_title = getString(R.string.pickFile_tl_ASC_to_PNA);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				im_type = 3;
				break;
			case 7:
				st_title = getString(R.string.GPS_Save_map_RMap);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;
			case 8:
				st_title = getString(R.string.GPS_Save_map_MBTiles);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				bt_Set_All.setVisibility(View.GONE);
				bt_Off_All.setVisibility(View.GONE);
				break;

			case 9:
				st_title= getString(R.string.pr_BD_Share);
				tv_File.setVisibility(View.GONE);
				et_File.setVisibility(View.GONE);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				im_type = 3;
				break;
			case 10:
				st_title= getString(R.string.pr_BD_Import);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				im_type = 3;
				break;

			case 11:
				st_title= getString(R.string.concat_Track);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE); bt_Set_All.setVisibility(View.GONE); bt_Off_All.setVisibility(View.GONE);
				im_type = 3;
				break;

			case 12:
				st_title = getString(R.string.add_layer_to_Map);
				bt_Del_Files.setVisibility(View.GONE);
				bt_Del_Dir.setVisibility(View.GONE);
				im_type = 3;
				break;
		}

		//Create form
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(st_title).setView(v);

		//Configure
		switch (type)
		{
			case 0:
				alertDialogBuilder.setNeutralButton(R.string.st_New, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// New creates an empty route with an empty point list, puts it at index 0
						// and makes it active.
						ROUTE route = new ROUTE();
						route.ppms = new ArrayList<>();
						// On the map the running route is stopped and the editor opens. In
						// gps_Route and on the start screen the list is cleared first unless
						// multi-route is on.
						if (getActivity().getClass().equals(gps_Map.class))
						{
							((gps_Map)getActivity()).stopRoute(true);
							gps_Map.N_rou_Active = 0;
							gps_Map.N_ppm_Active = 0;
							gps_Map.routes.add(0, route);
							startActivity(new Intent(getActivity(), gps_Route.class));
						}
						if (getActivity().getClass().equals(gps_Route.class))
						{
							if (!IxsaVio.Options.getBoolean("route_Multi", false)) gps_Map.routes.clear();
							gps_Map.N_rou_Active = 0;
							gps_Map.routes.add(0, route);
							((gps_Route)getActivity()).route = route;
							((gps_Route)getActivity()).put_PPM_to_Data();
						}
						if (getActivity().getClass().equals(IxsaVio.class))
						{
							if (!IxsaVio.Options.getBoolean("route_Multi", false)) gps_Map.routes.clear();
							gps_Map.N_rou_Active = 0;
							gps_Map.routes.add(0, route);
							startActivity(new Intent(getActivity(), gps_Route.class));
						}
					}
				});
				// The Load button exists only when mode 0 marks rows instead of loading on click.
				if (IxsaVio.Options.getBoolean("route_Multi", false) && getActivity().getClass().equals(gps_Map.class))
				{
					alertDialogBuilder.setPositiveButton(R.string.st_Load, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							((gps_Map)getActivity()).stopRoute(true);
							// load selected routes not loaded yet
							for (Map<String, Object> map : dataFolder) if (Integer.parseInt(String.valueOf(map.get("image"))) == 3)
							{
								String name = st_path + map.get("text");
								boolean ok = false;
								for (ROUTE rr : gps_Map.routes) if (rr.name.equals(name))
								{
									ok = true;
									break;
								}
								if (!ok)
								{
									ROUTE route = Files.load_Route_GPX(name, getActivity());
									if (route == null) continue;
									//4pt
									if (route.go_4PT)
									{
										gps_Map.ils_Route = route;
										gps_Map.ils_Route.set_LZP(getActivity(), true);
									}
									else
									{
										route.set_LZP(getActivity());
										// Unlike the single-route click, the new routes are
										// appended at the end.
										gps_Map.routes.add(route);
										if (route.name.endsWith(".txt"))
										{
											// N_rou_Active points at this route while the mode 0
											// save request is built, then is set to -1; the
											// selection after the loop sets the final value.
											gps_Map.N_rou_Active = gps_Map.routes.size()-1;
											Files.deleteDirOrFile(route.name);
											route.name = route.name.substring(0, route.name.length()-4);
											Bundle b = new Bundle();
											b.putInt("id", 4);
											b.putInt("mode", 0);
											frag_Dialog_Load_Files.init(b);
											new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
											gps_Map.N_rou_Active = -1;
										}
									}
								}
							}

							//active
							if (gps_Map.routes.size() < 1 && gps_Map.ils_Route == null) return;
							// The first route becomes active, or -1 when only ils_Route was
							// loaded; the return above leaves the map as it was if nothing loaded
							// at all.
							if (gps_Map.routes.size() > 0) gps_Map.N_rou_Active = 0;
								else gps_Map.N_rou_Active = -1;

							((gps_Map)getActivity()).iv_PPM_Plus.setVisibility(View.VISIBLE);
							((gps_Map)getActivity()).iv_PPM_Minus.setVisibility(View.VISIBLE);
							//auto ppm
							if (gps_Map.N_rou_Active < 0 && gps_Map.ils_Route != null && IxsaVio.Options.getBoolean("ILS_To_Torec", false)) ((gps_Map)getActivity()).set_Near_PPM();
								else if (IxsaVio.Options.getBoolean("route_AutoSet", false)) ((gps_Map)getActivity()).set_Near_PPM();
								else gps_Map.N_ppm_Active = 0;
							((gps_Map)getActivity()).set_Near_Target();
							((gps_Map)getActivity()).set_GP_opor();
							((gps_Map)getActivity()).setTitleText();
							((gps_Map)getActivity()).mapView.invalidate();
							((gps_Map)getActivity()).setH();
						}
					});
				}
				break;

			case 1:
				alertDialogBuilder.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// An empty name stops the save. The path goes to ils_Route when it exists
						// and no route is active, else to the active route, and then the id 4,
						// mode 0 request is sent.
						if (et_File.getText().toString().length()<1) return;
						if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) gps_Map.ils_Route.name = st_path + et_File.getText().toString();
							else gps_Map.routes.get(gps_Map.N_rou_Active).name = st_path + et_File.getText().toString();
						Bundle b = new Bundle();
						b.putInt("id", 4);
						b.putInt("mode", 0);
						frag_Dialog_Load_Files.init(b);
						new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
						if (getActivity().getClass().equals(gps_Map.class))
						{
							((gps_Map)getActivity()).setTitleText();
							((gps_Map)getActivity()).mapView.invalidate();
						}
						if (getActivity().getClass().equals(gps_Route.class))
						{
							// Shows the file name part of the active route's new path.
							getActivity().setTitle(gps_Map.routes.get(gps_Map.N_rou_Active).name.substring(gps_Map.routes.get(gps_Map.N_rou_Active).name.lastIndexOf(File.separator)+1));
						}
					}
				});
				break;

			case 3:
				alertDialogBuilder.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (et_File.getText().toString().length()<1) return;
						Bundle b = new Bundle();
						b.putInt("id", 4);
						b.putInt("mode", 2);
						// Colons in the typed name become dashes; the full path goes with id 4,
						// mode 2.
						b.putString("name", st_path + et_File.getText().toString().replaceAll(":", "-"));

						frag_Dialog_Load_Files.init(b);
						new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
					}
				});
				// Auto time
				alertDialogBuilder.setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Auto name: reads the UTC column of table trk in gps_Map.trk_cache. With
						// track_Save_Vzl on, the first row's time is used; otherwise the last
						// row's.
						Cursor c = gps_Map.trk_cache.rawQuery("SELECT UTC FROM trk", null);
						Calendar date = Calendar.getInstance();

						if (IxsaVio.Options.getBoolean("track_Save_Vzl", false))
						{
							try
							{
								// The parsed time is shifted by the default zone's raw offset,
								// which leaves out daylight saving. An empty table or a parse
								// failure keeps the current time.
								if (c.moveToFirst())
								date.setTimeInMillis(((gps_Map)getActivity()).df_Track.parse(c.getString(0)).getTime() + (TimeZone.getDefault().getRawOffset()));
							} catch (ParseException e)
							{
								date = Calendar.getInstance();
							}
						}
						if (!IxsaVio.Options.getBoolean("track_Save_Vzl", false))
						{
							try
							{
								if (c.moveToLast())
								date.setTimeInMillis(((gps_Map)getActivity()).df_Track.parse(c.getString(0)).getTime() + (TimeZone.getDefault().getRawOffset()));
							} catch (ParseException e)
							{
								date = Calendar.getInstance();
							}
						}
						c.close();

						Bundle b = new Bundle();
						b.putInt("id", 4);
						b.putInt("mode", 2);
						// The name is that time in df_Track format with Z removed and colons
						// turned into dashes, appended to the current folder.
						b.putString("name", st_path.concat(((gps_Map)getActivity()).df_Track.format(date.getTimeInMillis()).replace("Z", "").replaceAll(":", "-")));

						frag_Dialog_Load_Files.init(b);
						new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");

						((gps_Map)getActivity()).mapView.invalidate();
					}
				});
				break;

			case 6:
				alertDialogBuilder.setPositiveButton(R.string.convert_GP, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ArrayList<String> Files = new ArrayList<>();
						// Collects the full paths of rows marked 3 and sends them with id 2 and
						// close false.
						for (Map<String, Object> map : dataFolder) if (Integer.parseInt(""+map.get("image")) == 3)
						{
							Files.add(st_path +map.get("text"));
						}
						Bundle b = new Bundle();
						b.putInt("id", 2);
						b.putBoolean("close", false);
						b.putStringArrayList("files", Files);
						frag_Dialog_Load_Files.init(b);
						new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
					}
				});
				break;

			case 7:
				alertDialogBuilder.setPositiveButton(R.string.st_Set, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (et_File.getText().toString().length()<1) return;
						// Only stores the full path in a static field of frag_Dialog_Create_Cache;
						// an empty name leaves it unchanged.
						frag_Dialog_Create_Cache.path_RMap = st_path + et_File.getText().toString();
					}
				});
				break;
			case 8:
				alertDialogBuilder.setPositiveButton(R.string.st_Set, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (et_File.getText().toString().length()<1) return;
						frag_Dialog_Create_Cache.path_MBTiles = st_path + et_File.getText().toString();
					}
				});
				break;

			case 9:
				alertDialogBuilder.setPositiveButton(R.string.st_Share, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ArrayList<Uri> uris = new ArrayList<Uri>();
						for (Map<String, Object> map : dataFolder) if (Integer.parseInt(""+map.get("image")) == 3)
						{
							uris.add(Uri.parse("file://"+ st_path +map.get("text")));
						}

						if (uris.size() < 1)
						{
							myToast.make_Red(getActivity(), R.string.st_Not_Select, Toast.LENGTH_LONG).show();
							return;
						}

						Intent shareIntent;
						// One file uses ACTION_SEND with a single stream; several use
						// ACTION_SEND_MULTIPLE with the whole list. All are typed text/plain.
						if (uris.size() == 1)
						{
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
						}
						else
						{
							shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						}
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - PND files");
						startActivity(Intent.createChooser(shareIntent, getString(R.string.st_Share)));
					}
				});
				break;

			case 10:
				alertDialogBuilder.setPositiveButton(R.string.st_Import, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// An empty target name stops the import. Otherwise the name goes as
						// file_pnd and the marked paths as al_files.
						if (et_File.getText().toString().length()<1) return;
						ArrayList<String> Files = new ArrayList<>();
						for (Map<String, Object> map : dataFolder) if (Integer.parseInt(""+map.get("image")) == 3)
						{
							Files.add(st_path +map.get("text"));
						}
						Bundle b = new Bundle();
						b.putBoolean("nav", false);
						b.putBoolean("find", false);
						b.putBoolean("import", true);
						b.putString("file_pnd", et_File.getText().toString());
						b.putStringArrayList("al_files", Files);
						frag_Dialog_Load_Objects.init(b);
						new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
					}
				});
				break;

			case 11:
				alertDialogBuilder.setPositiveButton(R.string.st_Concat, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String s_name = et_File.getText().toString().replaceAll(":", "-");
						// An empty name falls back to auto_Concat_track.gpx in the current folder;
						// marked tracks go to frag_Dialog_Load_DB with id 9.
						if (s_name.isEmpty()) s_name = "auto_Concat_track.gpx";

						ArrayList<String> Files = new ArrayList<String>();
						for (Map<String, Object> map : dataFolder) if (Integer.parseInt(""+map.get("image")) == 3)
						{
							Files.add(st_path +map.get("text"));
						}
						Bundle b = new Bundle();
						b.putInt("id", 9);
						b.putString("name", st_path + s_name);
						b.putStringArrayList("list_trk", Files);
						frag_Dialog_Load_DB.init(b);
						new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
					}
				});
				break;
		}

		alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		}).setCancelable(false);

		return alertDialogBuilder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		visual = true;
		// init may pass a file path instead of a folder. In that case its name fills the name
		// field and its parent becomes the folder: /sdcard/routes/a.gpx gives a.gpx and
		// /sdcard/routes.
		File f = new File(st_path);
		if (!f.isDirectory())
		{
			et_File.setText(f.getName());
			st_path = f.getParent();
		}

		// The trailing separator is added because rows are joined to the path by plain
		// concatenation.
		if (!st_path.endsWith(File.separator)) st_path = st_path + File.separator;
		put_Data_in_Adapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		visual = false;
	}

	void put_Data_in_Adapter()
	{
		dataFolder.clear();
		// On API 19 and later '/' shows the fixed dataRoot rows. Any other folder starts with the
		// up row, then the sorted subfolders, then the sorted files that suit the mode.
		if (st_path.equals("/") && Build.VERSION.SDK_INT >= 19)
		{
			dataFolder.addAll(dataRoot);
		}
		else
		{
			m = new HashMap<>();
			m.put("text", "...");
			m.put("image", 0);
			dataFolder.add(m);

			// folders
			ArrayList<String> dir = new ArrayList<>();
			File[] sdFiles = new File(st_path).listFiles();
			// An unreadable folder gives null, which yields only the up row.
			if (sdFiles != null) for (File pathname : sdFiles) if (pathname.isDirectory()) dir.add(pathname.getName());
			Collections.sort(dir);
			for (String aDir : dir)
			{
				m = new HashMap<>();
				m.put("text", aDir);
				m.put("image", 1);
				dataFolder.add(m);
			}

			// files
			dir.clear();
			if (sdFiles != null) for (File f : sdFiles) if (f.isFile())
			{
				// Extension filter per mode; only names that end with one of the listed suffixes
				// are shown.
				switch (type)
				{

					case 0: // Route
						if (f.getName().endsWith(".gpx") || f.getName().endsWith(".txt")) dir.add(f.getName());
						break;
					case 1: // Save route
					case 2: // Load track
					case 3: // Save track
					case 4: // Del gpx
					case 11: // Concate tracks
						if (f.getName().endsWith(".gpx")) dir.add(f.getName());
						break;

					case 5: // Load map
						if (f.getName().endsWith(".sqlitedb") || f.getName().endsWith(".mbtiles")) dir.add(f.getName());
						break;
					case 6: // Convert
						if (f.getName().endsWith(".asc")) dir.add(f.getName());
						break;
					case 7: // Save map to RMap
						if (f.getName().endsWith(".sqlitedb")) dir.add(f.getName());
						break;
					case 8: // Save map to MBTiles
						if (f.getName().endsWith(".mbtiles")) dir.add(f.getName());
						break;
					case 9: // Share
						if (f.getName().endsWith(".pnd") || f.getName().endsWith(".pna") || f.getName().endsWith(".txt") || f.getName().endsWith(".gpx") || f.getName().endsWith(".wpt")|| f.getName().endsWith(".kml")) dir.add(f.getName());
						break;
					case 10: // Import
						if (f.getName().endsWith(".txt") || f.getName().endsWith(".gpx") || f.getName().endsWith(".wpt")|| f.getName().endsWith(".kml")) dir.add(f.getName());
						break;

					case 12: // Import PoiLayer
						if (f.getName().endsWith(".pmz") || f.getName().endsWith(".pmz.zip") || f.getName().endsWith(".kmz")) dir.add(f.getName());
						break;
				}
			}

			Collections.sort(dir);
			for (String aDir : dir)
			{
				m = new HashMap<>();
				m.put("text", aDir);
				// Files start unmarked, with the type icon from get_Icon.
				m.put("image", get_Icon(aDir));
				dataFolder.add(m);
			}
		}
		sa_Folders.notifyDataSetChanged();
		// The path label always shows the folder just listed.
		tv_Path.setText(st_path);
	}

	int get_Icon(String s)
	{
		int image;
		// Maps a file name to an icon code from 4 to 10, with anything unmatched, .gpx included,
		// getting 4. The marking code treats codes above 3 as unmarked, so these values must stay
		// above 3.
		if (s.endsWith(".pmz") || s.endsWith(".pmz.zip")) image = 5;
			else if (s.endsWith(".txt")) image = 6;
			else if (s.endsWith(".sqlitedb")) image = 7;
			else if (s.endsWith(".mbtiles")) image = 8;
			else if (s.endsWith(".pna") || s.endsWith(".asc")) image = 9;
			else if (s.endsWith(".kml") || s.endsWith(".kmz")) image = 10;
			else image = 4;

		return image;
	}

	public static void init(int i, String s)
	{
		// Must be called before the dialog is shown. A path given here replaces any folder kept
		// from earlier browsing.
		type = i;
		st_path = s;
	}
}
