/*
 * Builds a five-tab dialog of checkable lists whose checked states mirror gps_Map's static boolean
 * arrays. Each list is filled from its array. A row click, or Set All and Off All acting on
 * whichever tab is current, writes the new state back to the array, records it in IxsaVio.Options
 * and invalidates mapView. The database tab is filled only when gps_Map.nav_dbs and bo_dbs are
 * both non-null, and its state is saved as one set of disabled paths rather than as per-index
 * keys.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.gps.gps_Map;

/**
 * Dialog that toggles which map object kinds (airports, waypoints, areas, airways, attached
 * databases) gps_Map draws. Every change writes the static gps_Map flag array, persists it in
 * IxsaVio.Options and redraws mapView, so the host activity must be a gps_Map.
 */
public class frag_Dialog_Show_Obj extends DialogFragment {
	ListView	lv_AP, lv_WP, lv_Area, lv_AW, lv_DB;
	Button		bt_Set_All, bt_Off_All;
	/**
	 * Scratch value shared by every row listener; each listener writes it and uses it at once, so
	 * it holds nothing between clicks.
	 */
	boolean		isCheck;
	TabHost		tabHost;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// The throwaway TabHost serves only as the parent that resolves the root's layout params;
		// attachToRoot is false, so the view is returned detached and handed to the builder below.
		View view = inflater.inflate(R.layout.dialog_show_obj, new TabHost(getActivity()), false);
		tabHost = (TabHost) view.findViewById(R.id.tabHost);
		// A TabHost found with findViewById must be set up before addTab, or adding tabs fails.
		tabHost.setup();

		// Tabs are added in a fixed order, so tab index 0 to 4 means airports, waypoints, areas,
		// airways and databases; the Set All and Off All handlers depend on this numbering.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab1");
		tabSpec.setIndicator(getString(R.string.st_AirField));
		tabSpec.setContent(R.id.tab_AP);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tab2");
		tabSpec.setIndicator(getString(R.string.st_navWPT));
		tabSpec.setContent(R.id.tab_WP);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tab3");
		tabSpec.setIndicator(getString(R.string.db_Own_Area));
		tabSpec.setContent(R.id.tab_Area);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tab4");
		tabSpec.setIndicator(getString(R.string.st_AW));
		tabSpec.setContent(R.id.tab_AW);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tab5");
		tabSpec.setIndicator(getString(R.string.st_DB));
		tabSpec.setContent(R.id.tab_DB);
		tabHost.addTab(tabSpec);

		// Reopens the tab last stored under show_Obj_Type, falling back to the airport tab (0)
		// when no value is stored.
		tabHost.setCurrentTab(IxsaVio.Options.getInt("show_Obj_Type", 0));

		// AirPorts
		lv_AP = (ListView) view.findViewById(R.id.tab_AP);
		final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.Airport));
		lv_AP.setAdapter(adapter2);
		lv_AP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Flag index i, list row i and the suffix of the preference key all refer to the same
		// entry, so the flag arrays and string arrays must stay in the same order.
		for (int i = 0; i < gps_Map.bo_Airport.length; i++) {
			lv_AP.setItemChecked(i, gps_Map.bo_Airport[i]);
		}

		lv_AP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Reads the new state from the list's checked-position array after ListView has
				// toggled the row.
				isCheck = lv_AP.getCheckedItemPositions().valueAt(i);
				gps_Map.bo_Airport[i] = isCheck;
				// The key is the kind prefix plus the row index, so row 2 is saved as Airport2;
				// apply writes in the background and does not block the click.
				IxsaVio.Options.edit().putBoolean("Airport" + i, isCheck).apply();
				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		// nav_Usage
		lv_WP = (ListView) view.findViewById(R.id.tab_WP);
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.WP));
		lv_WP.setAdapter(adapter1);
		lv_WP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		for (int i = 0; i < gps_Map.bo_WP.length; i++) {
			lv_WP.setItemChecked(i, gps_Map.bo_WP[i]);
		}

		lv_WP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				isCheck = lv_WP.getCheckedItemPositions().valueAt(i);
				gps_Map.bo_WP[i] = isCheck;
				// Waypoint rows use the Usage prefix, the same prefix that Set All and Off All use
				// for this tab.
				IxsaVio.Options.edit().putBoolean("Usage" + i, isCheck).apply();
				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		// Areas
		lv_Area = (ListView) view.findViewById(R.id.tab_Area);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.Area));
		lv_Area.setAdapter(adapter3);
		lv_Area.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		for (int i = 0; i < gps_Map.bo_Area.length; i++) {
			lv_Area.setItemChecked(i, gps_Map.bo_Area[i]);
		}

		lv_Area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				isCheck = lv_Area.getCheckedItemPositions().valueAt(i);
				gps_Map.bo_Area[i] = isCheck;
				IxsaVio.Options.edit().putBoolean("Area" + i, isCheck).apply();
				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		// AirWay
		lv_AW = (ListView) view.findViewById(R.id.tab_AW);
		final ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.AW));
		lv_AW.setAdapter(adapter4);
		lv_AW.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		for (int i = 0; i < gps_Map.bo_AW.length; i++) {
			lv_AW.setItemChecked(i, gps_Map.bo_AW[i]);
		}

		lv_AW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				isCheck = lv_AW.getCheckedItemPositions().valueAt(i);
				gps_Map.bo_AW[i] = isCheck;
				IxsaVio.Options.edit().putBoolean("Airway" + i, isCheck).apply();
				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		// Zachytene databazy
		lv_DB = (ListView) view.findViewById(R.id.tab_DB);
		// When either static is null, lv_DB gets no adapter or listener and the database tab stays
		// empty.
		if (gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
			String[] txt_dbs = new String[gps_Map.nav_dbs.size()];
			// Only the file-name part of each path is shown, so /maps/nav.db is listed as nav.db.
			for (int i = 0; i < txt_dbs.length; i++)
				txt_dbs[i] = new File(gps_Map.nav_dbs.get(i).getPath()).getName();

			ArrayAdapter<String> adapter5 = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_multiple_choice, txt_dbs);
			lv_DB.setAdapter(adapter5);
			lv_DB.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			// Both the setup loop and the listener index nav_dbs and bo_dbs by the same position,
			// so the two must have equal length.
			for (int i = 0; i < gps_Map.bo_dbs.length; i++)
				lv_DB.setItemChecked(i, gps_Map.bo_dbs[i]);

			lv_DB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
					isCheck = lv_DB.getCheckedItemPositions().valueAt(i);
					gps_Map.bo_dbs[i] = isCheck;

					// Store the paths of the disabled databases
					Set<String> set = new HashSet<>();
					// The whole set is rebuilt from every flag on each click instead of being
					// edited. For example, with three databases and only the second unchecked, the
					// saved set holds just that database's path.
					for (int j = 0; j < gps_Map.nav_dbs.size(); j++) {
						if (!gps_Map.bo_dbs[j])
							set.add(gps_Map.nav_dbs.get(j).getPath());
					}

					IxsaVio.Options.edit().putStringSet("nav_DB", set).apply();
					((gps_Map) getActivity()).mapView.invalidate();
				}

			});
		}

		bt_Set_All = (Button) view.findViewById(R.id.bt_Set_All);
		bt_Set_All.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Only the current tab is affected; the other lists keep their checks.
				if (tabHost.getCurrentTab() == 0) {
					for (int i = 0; i < gps_Map.bo_Airport.length; i++) {
						gps_Map.bo_Airport[i] = true;
						lv_AP.setItemChecked(i, true);
						// Turning a row on removes its key instead of storing true, so after Set
						// All no per-item key remains for this kind.
						IxsaVio.Options.edit().remove("Airport" + i).apply();
					}
				}

				if (tabHost.getCurrentTab() == 1) {
					for (int i = 0; i < gps_Map.bo_WP.length; i++) {
						gps_Map.bo_WP[i] = true;
						lv_WP.setItemChecked(i, true);
						IxsaVio.Options.edit().remove("Usage" + Integer.toString(i)).apply();
					}
				}

				if (tabHost.getCurrentTab() == 2) {
					for (int i = 0; i < gps_Map.bo_Area.length; i++) {
						gps_Map.bo_Area[i] = true;
						lv_Area.setItemChecked(i, true);
						IxsaVio.Options.edit().remove("Area" + Integer.toString(i)).apply();
					}
				}

				if (tabHost.getCurrentTab() == 3) {
					for (int i = 0; i < gps_Map.bo_AW.length; i++) {
						gps_Map.bo_AW[i] = true;
						lv_AW.setItemChecked(i, true);
						IxsaVio.Options.edit().remove("Airway" + Integer.toString(i)).apply();
					}
				}

				// Removing nav_DB entirely means no database path is recorded as disabled.
				if (tabHost.getCurrentTab() == 4 && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
					for (int i = 0; i < gps_Map.bo_dbs.length; i++) {
						gps_Map.bo_dbs[i] = true;
						lv_DB.setItemChecked(i, true);
					}
					IxsaVio.Options.edit().remove("nav_DB").apply();
				}

				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		bt_Off_All = (Button) view.findViewById(R.id.bt_Off_All);
		bt_Off_All.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Off All stores an explicit false under every index, the reverse of Set All,
				// which removes keys.
				if (tabHost.getCurrentTab() == 0) {
					for (int i = 0; i < gps_Map.bo_Airport.length; i++) {
						gps_Map.bo_Airport[i] = false;
						lv_AP.setItemChecked(i, false);
						IxsaVio.Options.edit().putBoolean("Airport" + i, false).apply();
					}
				}

				if (tabHost.getCurrentTab() == 1) {
					for (int i = 0; i < gps_Map.bo_WP.length; i++) {
						gps_Map.bo_WP[i] = false;
						lv_WP.setItemChecked(i, false);
						IxsaVio.Options.edit().putBoolean("Usage" + Integer.toString(i), false).apply();
					}
				}

				if (tabHost.getCurrentTab() == 2) {
					for (int i = 0; i < gps_Map.bo_Area.length; i++) {
						gps_Map.bo_Area[i] = false;
						lv_Area.setItemChecked(i, false);
						IxsaVio.Options.edit().putBoolean("Area" + Integer.toString(i), false).apply();
					}
				}

				if (tabHost.getCurrentTab() == 3) {
					for (int i = 0; i < gps_Map.bo_AW.length; i++) {
						gps_Map.bo_AW[i] = false;
						lv_AW.setItemChecked(i, false);
						IxsaVio.Options.edit().putBoolean("Airway" + Integer.toString(i), false).apply();
					}
				}

				// Every attached database's path goes into the disabled set, so the saved set
				// covers all of nav_dbs.
				if (tabHost.getCurrentTab() == 4 && gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
					Set<String> set = new HashSet<>();
					for (int i = 0; i < gps_Map.bo_dbs.length; i++) {
						gps_Map.bo_dbs[i] = false;
						lv_DB.setItemChecked(i, false);
						set.add(gps_Map.nav_dbs.get(i).getPath());
					}

					IxsaVio.Options.edit().putStringSet("nav_DB", set).apply();
					((gps_Map) getActivity()).mapView.invalidate();

				}

				((gps_Map) getActivity()).mapView.invalidate();
			}
		});

		// With setCancelable(false), back presses and outside taps do not close the dialog; only
		// the two buttons do.
		builder.setTitle(R.string.GPS_Show_Obj)
				.setView(view)
				// Add action buttons
				.setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int id) {
						// Changes are already saved on each click, so closing needs no extra save
						// step.
						di.cancel();
					}
				})
				.setNegativeButton(R.string.GPS_menu_Uprav_DB, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int id) {

						// The database editor is shown through the same fragment manager before
						// this dialog is cancelled.
						DialogFragment fr = new frag_Dialog_Uprav_DB();
						fr.show(getFragmentManager(), "frag_Dialog_Uprav_DB");
						di.cancel();

					}
				}).setCancelable(false);

		 return builder.create();
   }
}
