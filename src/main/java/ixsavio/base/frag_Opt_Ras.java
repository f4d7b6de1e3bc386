/*
 * Shows the calculation settings and keeps each on-screen summary in step with the value stored in
 * IxsaVio.Options. onCreate inflates R.xml.opt_ras and fills summaries for five list and five text
 * preferences. It registers this fragment as their change listener and as the click listener for
 * eight action entries. onPreferenceChange rebuilds the summary from the new value and stores it.
 * onPreferenceClick opens a dialog fragment, resets the three sun values, or wipes the saved
 * recent calculations. Every field is assigned only in onCreate, so both callbacks rely on it
 * having run first.
 */
package ixsavio.base;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import ixsavio.base.dialogs.frag_Dialog_Auto_Veter;
import ixsavio.base.dialogs.frag_Dialog_CSV_Default;
import ixsavio.base.dialogs.frag_Dialog_Default_PPM;
import ixsavio.base.dialogs.frag_Dialog_IShR;
import ixsavio.base.dialogs.frag_Dialog_Zax_ILS;
import ixsavio.base.dialogs.frag_Dialog_table_GPS;

/**
 * Settings screen for calculation options. Every change is written straight into IxsaVio.Options
 * under the preference key, so other screens read the same keys and defaults as this one.
 */
public class frag_Opt_Ras extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * List settings whose stored value is a decimal index into the entries array. The summary
     * shows the entry at that index.
     */
    ListPreference lp_Bomb, lpTime, lpGP, lpdM, lpdVsj;
    /**
     * Free-text settings. The summary is the current-value label, " - ", then the text, for
     * example the label followed by " - 22" for the default list font size.
     */
    EditTextPreference size_List_Font, size_Rez_Text, Ref_Atm, Razm_Sun, Ugol_S;
    /**
     * Action entries with no value of their own. onPreferenceClick tells them apart by comparing
     * the clicked preference with these fields.
     */
    Preference default_Sun, opt_IShR, opt_CSV, auto_Veter, table_GPS, zax_Default, ppm_Default, clear_Last_Calc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_ras);

        lpdVsj = (ListPreference) findPreference("dVsj");
        try{
            // The stored value "2" shows entries[2]. A missing value reaches Integer.parseInt as
            // null and, like any non-numeric text, throws NumberFormatException, so the first
            // entry is shown instead. A stored index must lie within 0..entries.length-1.
            lpdVsj.setSummary(lpdVsj.getEntries()[Integer.parseInt(lpdVsj.getValue())]);
        } catch(NumberFormatException nfe){
            lpdVsj.setSummary(lpdVsj.getEntries()[0]);
        }
        lpdVsj.setOnPreferenceChangeListener(this);

        lp_Bomb = (ListPreference) findPreference("lp_Bomb");
        try{
            // Each list setting below repeats the same index-to-summary step, with the first entry
            // as the fallback.
            lp_Bomb.setSummary(lp_Bomb.getEntries()[Integer.parseInt(lp_Bomb.getValue())]);
        } catch(NumberFormatException nfe){
            lp_Bomb.setSummary(lp_Bomb.getEntries()[0]);
        }
        lp_Bomb.setOnPreferenceChangeListener(this);

        lpTime = (ListPreference) findPreference("lpTime");
        try{
            lpTime.setSummary(lpTime.getEntries()[Integer.parseInt(lpTime.getValue())]);
        } catch(NumberFormatException nfe){
            lpTime.setSummary(lpTime.getEntries()[0]);
        }
        lpTime.setOnPreferenceChangeListener(this);

        lpGP = (ListPreference) findPreference("lpGP");
        try{
            lpGP.setSummary(lpGP.getEntries()[Integer.parseInt(lpGP.getValue())]);
        } catch(NumberFormatException nfe){
            lpGP.setSummary(lpGP.getEntries()[0]);
        }
        lpGP.setOnPreferenceChangeListener(this);

        lpdM = (ListPreference) findPreference("dM");
        try{
            lpdM.setSummary(lpdM.getEntries()[Integer.parseInt(lpdM.getValue())]);
        } catch(NumberFormatException nfe){
            lpdM.setSummary(lpdM.getEntries()[0]);
        }
        lpdM.setOnPreferenceChangeListener(this);

        size_List_Font = (EditTextPreference) findPreference("size_List_Ras_Font");
        // Text fields are loaded from IxsaVio.Options with the same defaults that default_Sun
        // writes back, so a key that was never saved shows the default value.
        size_List_Font.setText(IxsaVio.Options.getString("size_List_Ras_Font", "22"));
        // The label comes from a string resource, and the text is the value just loaded above, so
        // an unsaved key shows its default here too.
        size_List_Font.setSummary(getString(R.string.st_Opt_CurValue) + " - " + size_List_Font.getText());
        size_List_Font.setOnPreferenceChangeListener(this);

        size_Rez_Text = (EditTextPreference) findPreference("size_Rez_Text");
        size_Rez_Text.setText(IxsaVio.Options.getString("size_Rez_Text", "20"));
        size_Rez_Text.setSummary(getString(R.string.st_Opt_CurValue) + " - " + size_Rez_Text.getText());
        size_Rez_Text.setOnPreferenceChangeListener(this);

        Ref_Atm = (EditTextPreference) findPreference("Ref_Atm");
        // Ref_Atm and Razm_Sun are colon-separated text. They are stored and shown exactly as
        // typed, and nothing on this screen parses them.
        Ref_Atm.setText(IxsaVio.Options.getString("Ref_Atm", "0:35:24"));
        Ref_Atm.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Ref_Atm.getText());
        Ref_Atm.setOnPreferenceChangeListener(this);

        Razm_Sun = (EditTextPreference) findPreference("Razm_Sun");
        Razm_Sun.setText(IxsaVio.Options.getString("Razm_Sun", "0:31:50"));
        Razm_Sun.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Razm_Sun.getText());
        Razm_Sun.setOnPreferenceChangeListener(this);

        Ugol_S = (EditTextPreference) findPreference("Ugol_S");
        Ugol_S.setText(IxsaVio.Options.getString("Ugol_S", "6"));
        Ugol_S.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Ugol_S.getText());
        Ugol_S.setOnPreferenceChangeListener(this);

        // Clicking default_Sun writes back the same three defaults that onCreate uses for Ref_Atm,
        // Razm_Sun and Ugol_S.
        default_Sun = findPreference("default_Sun");
        default_Sun.setOnPreferenceClickListener(this);

        clear_Last_Calc = findPreference("clear_Last_Calc");
        clear_Last_Calc.setOnPreferenceClickListener(this);

        opt_IShR = findPreference("opt_IShR");
        opt_IShR.setOnPreferenceClickListener(this);

        opt_CSV = findPreference("opt_CSV");
        opt_CSV.setOnPreferenceClickListener(this);

        auto_Veter = findPreference("auto_Veter");
        auto_Veter.setOnPreferenceClickListener(this);

        table_GPS = findPreference("table_GPS");
        table_GPS.setOnPreferenceClickListener(this);

        zax_Default = findPreference("zax_Default");
        zax_Default.setOnPreferenceClickListener(this);

        ppm_Default = findPreference("ppm_Default");
        ppm_Default.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, not only at creation, so it is shown again whenever
        // this screen comes back to the front.
        getActivity().setTitle(getString(R.string.tl_ps_Ras));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The type is matched by exact class name, so only plain ListPreference and
        // EditTextPreference objects are handled. Any other type falls through to return false,
        // which the preference framework treats as rejecting the change.
        if(preference.getClass().getName().equals("android.preference.ListPreference")){
            ListPreference lp =(ListPreference)preference;
            // The framework calls this listener before it stores the new value, so the summary is
            // built from newValue, not getValue(). Choosing index "3" shows entries[3].
            lp.setSummary(lp.getEntries()[Integer.parseInt(newValue.toString())]);
            // Returning true after this lets the preference also keep the value itself, alongside
            // the copy written to IxsaVio.Options.
            IxsaVio.Options.edit().putString(preference.getKey(), newValue.toString()).apply();
            return true;
        }

        if(preference.getClass().getName().equals("android.preference.EditTextPreference")){
            EditTextPreference etp =(EditTextPreference)preference;
            // String.valueOf accepts any object, so the text is stored and shown exactly as
            // entered.
            String name =String.valueOf(newValue);
            etp.setSummary(getString(R.string.st_Opt_CurValue) + " - " + name);
            IxsaVio.Options.edit().putString(preference.getKey(), name).apply();
            return true;
        }
        return false;
    }

    public boolean onPreferenceClick(Preference preference) {

        // Each dialog branch creates a new dialog fragment, shows it with its class name as the
        // tag, and reports the click as handled.
        if (preference.equals(zax_Default)) {
            frag_Dialog_Zax_ILS dzi = new frag_Dialog_Zax_ILS();
            dzi.show(getFragmentManager(), "frag_Dialog_Zax_ILS");
            return true;
        }
        if (preference.equals(ppm_Default)) {
            frag_Dialog_Default_PPM dpp = new frag_Dialog_Default_PPM();
            dpp.show(getFragmentManager(), "frag_Dialog_Default_PPM");
            return true;
        }
        if (preference.equals(auto_Veter)) {
            frag_Dialog_Auto_Veter dam = new frag_Dialog_Auto_Veter();
            dam.show(getFragmentManager(), "frag_Dialog_Auto_Veter");
            return true;
        }
        if (preference.equals(default_Sun)) {
            // Each key gets its own edit and apply. The three fields are then set directly so the
            // screen shows the restored values and summaries at once.
            IxsaVio.Options.edit().putString("Ref_Atm", "0:35:24").apply();
            IxsaVio.Options.edit().putString("Razm_Sun", "0:31:50").apply();
            IxsaVio.Options.edit().putString("Ugol_S", "6").apply();

            Ref_Atm.setText("0:35:24");
            Ref_Atm.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Ref_Atm.getText());
            Razm_Sun.setText("0:31:50");
            Razm_Sun.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Razm_Sun.getText());
            Ugol_S.setText("6");
            Ugol_S.setSummary(getString(R.string.st_Opt_CurValue) + " - " + Ugol_S.getText());
            return true;
        }
        if (preference.equals(clear_Last_Calc)) {
            // Removes the keys last_Calc0 through last_Calc9. IxsaVio.calcLast is cleared too, so
            // the stored keys and that list are emptied together.
            for (int i = 0; i < 10; i++) IxsaVio.Options.edit().remove("last_Calc" + i).apply();
            IxsaVio.calcLast.clear();
            myToast.make_Green(preference.getContext(), getString(R.string.pog_List_Clear), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (preference.equals(opt_CSV)) {
            frag_Dialog_CSV_Default dCSV = new frag_Dialog_CSV_Default();
            dCSV.show(getFragmentManager(), "frag_Dialog_CSV_Default");
            return true;
        }
        if (preference.equals(table_GPS)) {
            frag_Dialog_table_GPS dgps = new frag_Dialog_table_GPS();
            dgps.show(getFragmentManager(), "frag_Dialog_table_GPS");
            return true;
        }
        if (preference.equals(opt_IShR)) {
            frag_Dialog_IShR dish = new frag_Dialog_IShR();
            dish.show(getFragmentManager(), "frag_Dialog_IShR");
        }
        // Reached after the opt_IShR branch and for any preference not matched above.
        return false;
    }
}
