/*
 * Builds the weather options screen from opt_pog. It has the lp_Server_METAR list, whose summary
 * follows the chosen entry, a one-file download started through frag_Dialog_Load_Files, removal of
 * the stored last_AP and last_Route keys, and a cache-deletion dialog. Clicks go through
 * onPreferenceClick, and list changes go through onPreferenceChange, which copies the value into
 * IxsaVio.Options.
 */
package ixsavio.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Del_Cache;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class frag_Opt_Pog extends PreferenceFragment implements Preference.OnPreferenceChangeListener ,  Preference.OnPreferenceClickListener{

    Preference delLast,delCash,load_MeteoMaps;
    ListPreference lp_Server_METAR;

    public frag_Opt_Pog() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.opt_pog);

        lp_Server_METAR = (ListPreference) findPreference("lp_Server_METAR");
        try {
            // An unset or non-numeric stored value makes parseInt throw NumberFormatException, and
            // the summary then falls back to the first entry.
            lp_Server_METAR.setSummary(lp_Server_METAR.getEntries()[Integer.parseInt(lp_Server_METAR.getValue())]);
        } catch (NumberFormatException e) {

            lp_Server_METAR.setSummary(lp_Server_METAR.getEntries()[0]);
        }
        lp_Server_METAR.setOnPreferenceChangeListener(this);

        delCash=findPreference("delCash");
        delCash.setOnPreferenceClickListener(this);

        delLast=findPreference("delLast");
        delLast.setOnPreferenceClickListener(this);

        load_MeteoMaps=findPreference("load_MeteoMaps");
        load_MeteoMaps.setOnPreferenceClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.tl_ps_Pog));
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.equals(load_MeteoMaps)) {
            ArrayList<String> lUrl = new ArrayList<>();
            ArrayList<String> lFile = new ArrayList<>();
            lUrl.add("http://downloads.example/download/MeteoMaps.txt");
            // pathIxsaVio is joined directly to the file name, so it must already end with a
            // separator.
            lFile.add(IxsaVio.pathIxsaVio + "MeteoMaps.txt");

            // The urls and files lists each hold one element, at the same index. The bundle is
            // handed to the static init before the dialog is created.
            Bundle bundle = new Bundle();
            bundle.putInt("id", 0);
            bundle.putBoolean("close", false);
            bundle.putStringArrayList("urls", lUrl);
            bundle.putStringArrayList("files", lFile);
            frag_Dialog_Load_Files.init(bundle);
            DialogFragment dialog = new frag_Dialog_Load_Files();
            dialog.show(getFragmentManager(), "frag_Dialog_Load_Files");
            return true;

        }else if (preference.equals(delLast)){
            // Clears slots 0 to 9 of both key families, twenty removals in all, each through its
            // own edit and apply. A key that was never stored stays absent.
            for (int i = 0; i <10; i++) {
                IxsaVio.Options.edit().remove("last_AP"+i).apply();
                IxsaVio.Options.edit().remove("last_Route"+i).apply();
            }
            myToast.make_Green(preference.getContext(), R.string.pog_List_Clear, Toast.LENGTH_SHORT).show();
            return true;
        }else if (preference.equals(delCash)){
            DialogFragment dialog=new frag_Dialog_Del_Cache();
            dialog.show(getFragmentManager(),"frag_Dialog_Del_Cache");
        }
        return false;
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!preference.getClass().getName().equals("android.preference.ListPreference")) {
            return false;
        }
        ListPreference listPreference = (ListPreference) preference;
        CharSequence[] entries = listPreference.getEntries();
        // Entry values must be indices into the entries, so value "1" shows the second label. The
        // value is then also written under the same key to IxsaVio.Options.
        preference.setSummary(entries[Integer.parseInt(newValue.toString())]);
        IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
		return true;
	}
}
