/*
 * Shows a settings screen of ten list preferences from R.xml.opt_razmer. onCreate sets each
 * summary from that preference's stored index and registers this fragment as its change listener.
 * onPreferenceChange then keeps the summary and IxsaVio.Options in step with each new choice.
 * onResume sets the activity title.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class frag_Opt_Razmer extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Each holds a decimal index into its entries array. The key passed to findPreference is the
     * same key that onPreferenceChange writes to IxsaVio.Options.
     */
    ListPreference lpV, lpS, lpH, lpVeter, lpU, lpT, lpVy, lpG, lpGt, lpP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_razmer);

        lpV = (ListPreference) findPreference("V");
        try {
            // The value "1" shows entries[1]. A missing value (null) or a non-numeric one makes
            // Integer.parseInt throw NumberFormatException, and the first entry is shown instead.
            // Stored indices must lie within the entries array.
            lpV.setSummary(lpV.getEntries()[Integer.parseInt(lpV.getValue())]);
        } catch (NumberFormatException nfe) {
            lpV.setSummary(lpV.getEntries()[0]);
        }
        lpV.setOnPreferenceChangeListener(this);

        // The same pattern repeats for keys S, H, Veter, U, T, Vy, G, Gt and P, with the first
        // entry as the fallback each time.
        lpS = (ListPreference) findPreference("S");
        try {
            lpS.setSummary(lpS.getEntries()[Integer.parseInt(lpS.getValue())]);
        } catch (NumberFormatException nfe) {
            lpS.setSummary(lpS.getEntries()[0]);
        }
        lpS.setOnPreferenceChangeListener(this);

        lpH = (ListPreference) findPreference("H");
        try {
            lpH.setSummary(lpH.getEntries()[Integer.parseInt(lpH.getValue())]);
        } catch (NumberFormatException nfe) {
            lpH.setSummary(lpH.getEntries()[0]);
        }
        lpH.setOnPreferenceChangeListener(this);

        lpVeter = (ListPreference) findPreference("Veter");
        try {
            lpVeter.setSummary(lpVeter.getEntries()[Integer.parseInt(lpVeter.getValue())]);
        } catch (NumberFormatException nfe) {
            lpVeter.setSummary(lpVeter.getEntries()[0]);
        }
        lpVeter.setOnPreferenceChangeListener(this);

        lpU = (ListPreference) findPreference("U");
        try {
            lpU.setSummary(lpU.getEntries()[Integer.parseInt(lpU.getValue())]);
        } catch (NumberFormatException nfe) {
            lpU.setSummary(lpU.getEntries()[0]);
        }
        lpU.setOnPreferenceChangeListener(this);

        lpT = (ListPreference) findPreference("T");
        try {
            lpT.setSummary(lpT.getEntries()[Integer.parseInt(lpT.getValue())]);
        } catch (NumberFormatException nfe) {
            lpT.setSummary(lpT.getEntries()[0]);
        }
        lpT.setOnPreferenceChangeListener(this);

        lpVy = (ListPreference) findPreference("Vy");
        try {
            lpVy.setSummary(lpVy.getEntries()[Integer.parseInt(lpVy.getValue())]);
        } catch (NumberFormatException nfe) {
            lpVy.setSummary(lpVy.getEntries()[0]);
        }
        lpVy.setOnPreferenceChangeListener(this);

        lpG = (ListPreference) findPreference("G");
        try {
            lpG.setSummary(lpG.getEntries()[Integer.parseInt(lpG.getValue())]);
        } catch (NumberFormatException nfe) {
            lpG.setSummary(lpG.getEntries()[0]);
        }
        lpG.setOnPreferenceChangeListener(this);

        lpGt = (ListPreference) findPreference("Gt");
        try {
            lpGt.setSummary(lpGt.getEntries()[Integer.parseInt(lpGt.getValue())]);
        } catch (NumberFormatException nfe) {
            lpGt.setSummary(lpGt.getEntries()[0]);
        }
        lpGt.setOnPreferenceChangeListener(this);

        lpP = (ListPreference) findPreference("P");
        try {
            lpP.setSummary(lpP.getEntries()[Integer.parseInt(lpP.getValue())]);
        } catch (NumberFormatException nfe) {
            lpP.setSummary(lpP.getEntries()[0]);
        }
        lpP.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is shown again each time this screen returns to
        // the front.
        getActivity().setTitle(getString(R.string.tl_ps_Razm));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The unchecked cast holds because this listener is registered only on the ten list
        // preferences above.
        ListPreference lp = (ListPreference) preference;
        // The framework calls this before it stores the choice, so the summary uses newValue
        // rather than getValue(). Picking index "4" shows entries[4].
        lp.setSummary(lp.getEntries()[Integer.parseInt(newValue.toString())]);

        // Returning true below also lets the preference keep the chosen value itself.
        IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();

        return true;
    }
}
