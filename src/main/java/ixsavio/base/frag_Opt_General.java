/*
 * Builds the general options screen from opt_general. It shows three storage folders, the
 * main-grid choice, and entries for saving, loading, sharing and deleting option profiles, sending
 * errors, and an About box. For folder and profile actions, onPreferenceClick first hands data to
 * the dialog class through a static init call, and only then creates and shows the dialog. Changes
 * to the grid list go through onPreferenceChange, which refreshes the summary and writes the value
 * into IxsaVio.Options.
 */
package ixsavio.base;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixsavio.osm.OpenStreetMapTileProviderConstants;

import ixsavio.base.dialogs.frag_Dialog_Del_Opt;
import ixsavio.base.dialogs.frag_Dialog_Error_Send;
import ixsavio.base.dialogs.frag_Dialog_Load_Opt;
import ixsavio.base.dialogs.frag_Dialog_Pick_Folder;
import ixsavio.base.dialogs.frag_Dialog_Save_Opt;
import ixsavio.base.dialogs.frag_Dialog_Share_Opt;

public class frag_Opt_General extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener ,  Preference.OnPreferenceClickListener{

    Preference pr_Genegal_Save_All_Opt, pr_General_Del_Opt,pr_General_Save_Color_Opt;
    /**
     * Public and static, so code outside this fragment can reach the folder entries of the latest
     * screen; onCreate reassigns them.
     */
    static public Preference pathIxsaVio, path_Tiles,path_AP;
    Preference pr_General_Err_Send, pr_General_About;
    Preference pr_General_Share_Opt,pr_General_Load_Opt;
    ListPreference lpMainGrid;

    public frag_Opt_General() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.opt_general);

        pathIxsaVio = findPreference("pathIxsaVio");
        pathIxsaVio.setSummary(IxsaVio.pathIxsaVio);
        pathIxsaVio.setOnPreferenceClickListener(this);

        path_Tiles = findPreference("path_Tiles");
        path_Tiles.setSummary(OpenStreetMapTileProviderConstants.TILE_PATH_BASE.getPath());
        path_Tiles.setOnPreferenceClickListener(this);

        path_AP = findPreference("path_AP");
        path_AP.setSummary(IxsaVio.path_AP);
        path_AP.setOnPreferenceClickListener(this);

        lpMainGrid = (ListPreference) findPreference("lp_main_grid");
        try {
            // The stored list value is taken as an index into the entries. Integer.parseInt throws
            // NumberFormatException for non-numeric text and also for a null value, so an unset
            // grid choice falls back to the first entry's label.
            lpMainGrid.setSummary(lpMainGrid.getEntries()[Integer.parseInt(lpMainGrid.getValue())]);
        } catch (NumberFormatException e) {
            lpMainGrid.setSummary(lpMainGrid.getEntries()[0]);
        }
        lpMainGrid.setOnPreferenceChangeListener(this);

        pr_Genegal_Save_All_Opt=findPreference("pr_General_Save_All_Opt");
        pr_Genegal_Save_All_Opt.setOnPreferenceClickListener(this);

        pr_General_Save_Color_Opt=findPreference("pr_General_Save_Color_Opt");
        pr_General_Save_Color_Opt.setOnPreferenceClickListener(this);

        pr_General_Load_Opt=findPreference("pr_General_Load_Opt");
        pr_General_Load_Opt.setOnPreferenceClickListener(this);

        pr_General_Share_Opt=findPreference("pr_General_Share_Opt");
        pr_General_Share_Opt.setOnPreferenceClickListener(this);

        pr_General_Del_Opt=findPreference("pr_General_Del_Opt");
        pr_General_Del_Opt.setOnPreferenceClickListener(this);

        pr_General_Err_Send=findPreference("pr_General_Err_Send");
        pr_General_Err_Send.setOnPreferenceClickListener(this);

        pr_General_About=findPreference("pr_General_About");
        pr_General_About.setOnPreferenceClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.tl_ps_General));
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.equals(pathIxsaVio)) {
            // The number passed to initFolder says which folder is being picked: in this method 0
            // goes with pathIxsaVio, 1 with the tile path and 2 with path_AP. Each call comes
            // before the dialog is built, so the dialog starts from the current folder.
            frag_Dialog_Pick_Folder.initFolder(0,IxsaVio.pathIxsaVio);
            DialogFragment dialog = new frag_Dialog_Pick_Folder();
            dialog.show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        }else if (preference.equals(path_Tiles)) {
            frag_Dialog_Pick_Folder.initFolder(1,OpenStreetMapTileProviderConstants.TILE_PATH_BASE.getPath());
            DialogFragment dialog = new frag_Dialog_Pick_Folder();
            dialog.show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        }else if (preference.equals(path_AP)) {
            frag_Dialog_Pick_Folder.initFolder(2,IxsaVio.path_AP);
            DialogFragment dialog = new frag_Dialog_Pick_Folder();
            dialog.show(getFragmentManager(), "frag_Dialog_Pick_Folder");
            return true;
        }else if (preference.getKey().contains("pr_General_Save")) {
            frag_Dialog_Save_Opt.initSave(preference.getKey());
            DialogFragment dialog = new frag_Dialog_Save_Opt();
            dialog.show(getFragmentManager(), "frag_Dialog_Save_Opt");
            return true;
        }else if (preference.equals(pr_General_Load_Opt)) {
            // Формируем список сохраненных файлов настроек

            List<String> listProf=new ArrayList<>();

            // If there is no profile folder, or File.list returns null because the path is not a
            // readable directory, the click is consumed without a dialog or a message.
            if (IxsaVio.pathIxsaVio==null) return true;
            File sd = new File(IxsaVio.pathIxsaVio);
            String[] list = sd.list();
            if (list==null) return true;
            for (String aList : list) {
                // Only names ending in ".xml" count as saved profiles. The test is case-sensitive,
                // so "a.XML" is skipped.
                if (aList.endsWith(".xml")) listProf.add(aList);
            }

            // Natural String order is case-sensitive: "Work.xml" sorts before "home.xml" because
            // capitals come first.
            Collections.sort(listProf);

            if (listProf.size()>0) {
                frag_Dialog_Load_Opt.initLoad(listProf.toArray(new String[0]));
                DialogFragment dialog = new frag_Dialog_Load_Opt();
                dialog.show(getFragmentManager(), "frag_Dialog_Load_Opt");
            } else  myToast.make_Red(getActivity(), getString(R.string.st_No_Saved_Opt), Toast.LENGTH_SHORT).show();

        }
        // Sharing builds the same sorted .xml list as loading, but hands it to the share dialog.
        if (preference.equals(pr_General_Share_Opt)) {
            // Формируем список сохраненных файлов настроек
            List<String> listProf=new ArrayList<>();

            if (IxsaVio.pathIxsaVio==null) return true;
            File sd = new File(IxsaVio.pathIxsaVio);
            String[] list = sd.list();
            if (list==null) return true;
            for (String aList : list) {
                if (aList.endsWith(".xml")) listProf.add(aList);
            }

            Collections.sort(listProf);
            if (listProf.size()>0){
                frag_Dialog_Share_Opt.initLoad(listProf.toArray(new String[0]));
                DialogFragment dialog = new frag_Dialog_Share_Opt();
                dialog.show(getFragmentManager(), "frag_Dialog_Load_Opt");
            } else  myToast.make_Red(getActivity(), getString(R.string.st_No_Saved_Opt), Toast.LENGTH_SHORT).show();

        }
        if (preference.getKey().contains("pr_General_Del_Opt")) {
            DialogFragment dialog = new frag_Dialog_Del_Opt();
            dialog.show(getFragmentManager(), "frag_Dialog_Del_Opt");
            return true;
        }else if (preference.getKey().contains("pr_General_Err_Send")) {
            DialogFragment dialog = new frag_Dialog_Error_Send();
            dialog.show(getFragmentManager(), "frag_Dialog_Error_Send");
            return true;
        }else if (preference.getKey().contains("pr_General_About")) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The dialog is titled with IxsaVio.version. The layout is inflated against a throwaway
        // LinearLayout only so its layout parameters resolve, and it is not attached to that
        // layout because attachToRoot is false.
        AlertDialog dialog1 = new AlertDialog.Builder(getActivity())
                .setTitle(IxsaVio.version)
                .setView(inflater.inflate(R.layout.dialog_about, new LinearLayout(getActivity()), false))
                .setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog1.show();
            return true;
    }
        return false;
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only an exact ListPreference is handled. A subclass has a different class name and gets
		// false, which rejects the change.
		if (!preference.getClass().getName().equals("android.preference.ListPreference")) return false;
		ListPreference listPreference = (ListPreference) preference;
		CharSequence[] entries=listPreference.getEntries();
        // Entry values must be decimal indices into the entries: picking value "2" shows the third
        // entry's label.
        preference.setSummary(entries[Integer.parseInt(newValue.toString())]);
		// Returning true also lets the preference store the value itself; this putString writes it
		// under the same key into IxsaVio.Options.
		IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
		return true;
	}

}
