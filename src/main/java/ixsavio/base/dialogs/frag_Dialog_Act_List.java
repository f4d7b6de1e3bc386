/*
 * Builds a five-tab dialog where the user ticks which actions are enabled in each group, and
 * stores the ticks as boolean preferences in IxsaVio.Options. Each tab holds a multiple-choice
 * ListView filled from a string array resource, and on creation each row is checked from a key
 * made of the group prefix and the row index. Set All and Off All change only the rows of the tab
 * being shown, and nothing is written until Save, which walks all five lists; Cancel leaves the
 * stored keys as they were.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Act_List extends DialogFragment {

	/**
	 * One list per tab, in tab order AP, WP, AW, Hold, PPM; the button and Save handlers read them
	 * after onCreateDialog returns, so they are fields rather than locals.
	 */
	ListView lv_AP, lv_WP, lv_AW, lv_Hold, lv_PPM;
	Button bt_Set_All, bt_Off_All;
	TabHost tabHost;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The new TabHost only supplies layout parameters for the inflated root; with attachToRoot
		// false the view comes back unattached and is handed to the dialog later through setView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_act_list, new TabHost(getActivity()), false);

		tabHost = view.findViewById(R.id.tabHost);
		// setup() must run before addTab when the TabHost comes from an inflated layout rather
		// than a TabActivity; addTab fails without it.
		tabHost.setup();

		// Tabs are added in this order, so indexes 0 to 4 are what getCurrentTab returns in the
		// button handlers below; each tab's content is the ListView with the same id.
		TabSpec tab1 = tabHost.newTabSpec("tab1");
		tab1.setIndicator(getString(R.string.st_AirField));
		tab1.setContent(R.id.tab_AP);
		tabHost.addTab(tab1);

		TabSpec tab2 = tabHost.newTabSpec("tab2");
		tab2.setIndicator(getString(R.string.st_navWPT));
		tab2.setContent(R.id.tab_WP);
		tabHost.addTab(tab2);

		TabSpec tab3 = tabHost.newTabSpec("tab3");
		tab3.setIndicator(getString(R.string.st_AW));
		tab3.setContent(R.id.tab_AW);
		tabHost.addTab(tab3);

		TabSpec tab4 = tabHost.newTabSpec("tab4");
		tab4.setIndicator(getString(R.string.GPS_Hold_Pattern));
		tab4.setContent(R.id.tab_Hold);
		tabHost.addTab(tab4);

		TabSpec tab5 = tabHost.newTabSpec("tab5");
		tab5.setIndicator(getString(R.string.GPS_PPM_Type));
		tab5.setContent(R.id.tab_PPM);
		tabHost.addTab(tab5);

		int i;
		lv_AP = view.findViewById(R.id.tab_AP);
		// Row i of the array maps to key act_AP_i, so reordering or inserting entries in
		// list_Actions_AP changes which stored flag belongs to which row; a missing key reads as
		// false, so rows start unchecked.
		lv_AP.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_AP)));
		// Set before the loop because setItemChecked has no effect while the choice mode is none.
		lv_AP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (i = 0; i < lv_AP.getAdapter().getCount(); i++)
			lv_AP.setItemChecked(i, IxsaVio.Options.getBoolean("act_AP_" + i, false));

		lv_WP = view.findViewById(R.id.tab_WP);
		// Same pattern with prefix act_WP_; the tabs below repeat it with act_AW_, act_Hold_ and
		// act_PPM_.
		lv_WP.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_WP)));
		lv_WP.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (i = 0; i < lv_WP.getAdapter().getCount(); i++)
			lv_WP.setItemChecked(i, IxsaVio.Options.getBoolean("act_WP_" + i, false));

		lv_AW = view.findViewById(R.id.tab_AW);
		lv_AW.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_AW)));
		lv_AW.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (i = 0; i < lv_AW.getAdapter().getCount(); i++)
			lv_AW.setItemChecked(i, IxsaVio.Options.getBoolean("act_AW_" + i, false));

		lv_Hold = view.findViewById(R.id.tab_Hold);
		lv_Hold.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_Hold)));
		lv_Hold.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (i = 0; i < lv_Hold.getAdapter().getCount(); i++)
			lv_Hold.setItemChecked(i, IxsaVio.Options.getBoolean("act_Hold_" + i, false));

		lv_PPM = view.findViewById(R.id.tab_PPM);
		lv_PPM.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_Actions_PPM)));
		lv_PPM.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (i = 0; i < lv_PPM.getAdapter().getCount(); i++)
			lv_PPM.setItemChecked(i, IxsaVio.Options.getBoolean("act_PPM_" + i, false));

		bt_Set_All = view.findViewById(R.id.bt_Set_All);
		// Checks every row of the visible tab only, matching the tab index from the addTab order
		// above; the change lives in the ListView until Save is pressed.
		bt_Set_All.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i;
				if (tabHost.getCurrentTab() == 0) {
					for (i = 0; i < lv_AP.getAdapter().getCount(); i++)
						lv_AP.setItemChecked(i, true);
				}
				if (tabHost.getCurrentTab() == 1) {
					for (i = 0; i < lv_WP.getAdapter().getCount(); i++)
						lv_WP.setItemChecked(i, true);
				}
				if (tabHost.getCurrentTab() == 2) {
					for (i = 0; i < lv_AW.getAdapter().getCount(); i++)
						lv_AW.setItemChecked(i, true);
				}
				if (tabHost.getCurrentTab() == 3) {
					for (i = 0; i < lv_Hold.getAdapter().getCount(); i++)
						lv_Hold.setItemChecked(i, true);
				}
				if (tabHost.getCurrentTab() == 4) {
					for (i = 0; i < lv_PPM.getAdapter().getCount(); i++)
						lv_PPM.setItemChecked(i, true);
				}
			}
		});

		bt_Off_All = view.findViewById(R.id.bt_Off_All);
		// Mirror of Set All: clears every row of the visible tab, again without writing any
		// preference.
		bt_Off_All.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i;
				if (tabHost.getCurrentTab() == 0) {
					for (i = 0; i < lv_AP.getAdapter().getCount(); i++)
						lv_AP.setItemChecked(i, false);
				}
				if (tabHost.getCurrentTab() == 1) {
					for (i = 0; i < lv_WP.getAdapter().getCount(); i++)
						lv_WP.setItemChecked(i, false);
				}
				if (tabHost.getCurrentTab() == 2) {
					for (i = 0; i < lv_AW.getAdapter().getCount(); i++)
						lv_AW.setItemChecked(i, false);
				}
				if (tabHost.getCurrentTab() == 3) {
					for (i = 0; i < lv_Hold.getAdapter().getCount(); i++)
						lv_Hold.setItemChecked(i, false);
				}
				if (tabHost.getCurrentTab() == 4) {
					for (i = 0; i < lv_PPM.getAdapter().getCount(); i++)
						lv_PPM.setItemChecked(i, false);
				}
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_Of_Actions)
				.setView(view)
				.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
					// Writes all five groups, not only the visible tab. A flag is either stored as
					// true or its key removed, never stored as false; since loading reads a
					// missing key as false, both restore the same way. Each write calls apply on
					// its own editor, so the writes are queued one by one rather than batched.
					public void onClick(DialogInterface dialog, int id) {
						int i;
						for (i = 0; i < lv_AP.getAdapter().getCount(); i++) {
							if (!lv_AP.getCheckedItemPositions().valueAt(i))
								IxsaVio.Options.edit().remove("act_AP_" + i).apply();
							else
								IxsaVio.Options.edit().putBoolean("act_AP_" + i, true).apply();
						}
						for (i = 0; i < lv_WP.getAdapter().getCount(); i++) {
							if (!lv_WP.getCheckedItemPositions().valueAt(i))
								IxsaVio.Options.edit().remove("act_WP_" + i).apply();
							else
								IxsaVio.Options.edit().putBoolean("act_WP_" + i, true).apply();
						}
						for (i = 0; i < lv_AW.getAdapter().getCount(); i++) {
							if (!lv_AW.getCheckedItemPositions().valueAt(i))
								IxsaVio.Options.edit().remove("act_AW_" + i).apply();
							else
								IxsaVio.Options.edit().putBoolean("act_AW_" + i, true).apply();
						}
						for (i = 0; i < lv_Hold.getAdapter().getCount(); i++) {
							if (!lv_Hold.getCheckedItemPositions().valueAt(i))
								IxsaVio.Options.edit().remove("act_Hold_" + i).apply();
							else
								IxsaVio.Options.edit().putBoolean("act_Hold_" + i, true).apply();
						}
						for (i = 0; i < lv_PPM.getAdapter().getCount(); i++) {
							if (!lv_PPM.getCheckedItemPositions().valueAt(i))
								IxsaVio.Options.edit().remove("act_PPM_" + i).apply();
							else
								IxsaVio.Options.edit().putBoolean("act_PPM_" + i, true).apply();
						}
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					// Closes without touching any preference, so ticks and Set All or Off All
					// changes are dropped.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}

}
