/*
 * Acts as a menu for navigation database tasks. Each entry either starts the navDB activity on a
 * named screen or opens a dialog fragment. onCreate looks up twelve entries by key and makes this
 * fragment their click listener. It drops one entry from the screen when a database file is
 * absent. onPreferenceClick compares the clicked preference with the fields set in onCreate and
 * acts on the match. For the file-picker entries, frag_Dialog_Pick_File.init has to run before
 * that dialog is created and shown.
 */
package ixsavio.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import java.io.File;

import ixsavio.base.dialogs.frag_Dialog_Concat_DB;
import ixsavio.base.dialogs.frag_Dialog_Create_DB;
import ixsavio.base.dialogs.frag_Dialog_Export_DB;
import ixsavio.base.dialogs.frag_Dialog_FiF;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;

public class frag_Opt_navDB extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * onPreferenceClick matches clicks against these fields, so each one must be assigned in
     * onCreate before any click arrives.
     */
    Preference pr_BD_XPlane, pr_Load_PNA, pr_ASC_to_PNA, pr_aopa, pr_OurAP, pr_BD_Share;
    Preference pr_CreateDB, pr_Uprav_DB, pr_ConcatDB, pr_Import, pr_Import_FiF, pr_Export;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // With setRetainInstance(true), this fragment object is kept when its activity is
        // re-created, for example on rotation, instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opt_navdb);

        pr_BD_XPlane = findPreference("pr_BD_XPlane");
        pr_BD_XPlane.setOnPreferenceClickListener(this);

        // Several field names differ from their keys, for example pr_OurAP uses pr_BD_OurAP and
        // pr_CreateDB uses pr_BD_Add. Match keys against R.xml.opt_navdb, not against field names.
        pr_OurAP = findPreference("pr_BD_OurAP");
        pr_OurAP.setOnPreferenceClickListener(this);

        pr_aopa = findPreference("pr_BD_aopa");
        pr_aopa.setOnPreferenceClickListener(this);

        pr_Load_PNA = findPreference("pr_Load_PNA");
        pr_Load_PNA.setOnPreferenceClickListener(this);

        pr_ASC_to_PNA = findPreference("pr_ASC_to_PNA");
        pr_ASC_to_PNA.setOnPreferenceClickListener(this);

        pr_CreateDB = findPreference("pr_BD_Add");
        pr_CreateDB.setOnPreferenceClickListener(this);

        pr_ConcatDB = findPreference("pr_BD_Concat");
        pr_ConcatDB.setOnPreferenceClickListener(this);

        pr_BD_Share = findPreference("pr_BD_Share");
        pr_BD_Share.setOnPreferenceClickListener(this);

        pr_Uprav_DB = findPreference("pr_Uprav_DB");
        pr_Uprav_DB.setOnPreferenceClickListener(this);

        pr_Import = findPreference("pr_BD_Import");
        pr_Import.setOnPreferenceClickListener(this);

        pr_Import_FiF = findPreference("pr_Import_FiF");
        pr_Import_FiF.setOnPreferenceClickListener(this);

        // The import entry is removed from category pc_BD when gpsilsvor.db is missing under
        // IxsaVio.pathIxsaVio, so it cannot be picked without that file. pr_Import_FiF still holds
        // the object, but it can no longer be clicked.
        if (!new File(IxsaVio.pathIxsaVio + "gpsilsvor.db").exists()) {
            ((PreferenceCategory)findPreference("pc_BD")).removePreference(pr_Import_FiF);
        }

        pr_Export = findPreference("pr_BD_Export");
        pr_Export.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.tl_ps_BD));
   }

    public boolean onPreferenceClick(Preference preference) {

        // The checks are separate ifs, not else-if. Each field refers to a different entry, so a
        // click runs at most one branch. The first four branches start navDB with a "frag" extra
        // that names the screen to open.
        if (preference.equals(pr_BD_XPlane)) {
            Intent i = new Intent(getActivity(), navDB.class);
            i.putExtra("frag", "f_XPlane");
            getActivity().startActivity(i);
        }

        if(preference.equals(pr_OurAP)) {
            Intent i = new Intent(getActivity(), navDB.class);
            i.putExtra("frag", "f_ourAirports");
            getActivity().startActivity(i);
        }

        if(preference.equals(pr_aopa)) {
            Intent i = new Intent(getActivity(), navDB.class);
            i.putExtra("frag", "f_aopaDB");
            getActivity().startActivity(i);
        }

        if (preference.equals(pr_Load_PNA)) {
            Intent i = new Intent(getActivity(), navDB.class);
            i.putExtra("frag", "f_eleMaps");
            getActivity().startActivity(i);
        }

        if (preference.equals(pr_ASC_to_PNA)) {
            // init receives a number and a start path before the dialog is constructed, so the new
            // dialog works from the values set here. This branch passes the base folder
            // IxsaVio.pathIxsaVio itself.
            frag_Dialog_Pick_File.init(6, IxsaVio.pathIxsaVio);
            frag_Dialog_Pick_File dPF = new frag_Dialog_Pick_File();
            dPF.show(getFragmentManager(), "frag_Dialog_Pick_File");
        }

        if (preference.equals(pr_CreateDB)) {
            frag_Dialog_Create_DB CDDB = new frag_Dialog_Create_DB();
            CDDB.show(getFragmentManager(), "frag_Dialog_Create_DB");
        }

        if (preference.equals(pr_ConcatDB)) {
            frag_Dialog_Concat_DB cdb = new frag_Dialog_Concat_DB();
            cdb.show(getFragmentManager(), "frag_Dialog_Concat_DB");
        }

        if (preference.equals(pr_BD_Share)) {
            // Same order as above: init first, then create and show. The path here is the GPSMap
            // folder under IxsaVio.pathIxsaVio.
            frag_Dialog_Pick_File.init(9, IxsaVio.pathIxsaVio + "GPSMap");
            frag_Dialog_Pick_File dPF = new frag_Dialog_Pick_File();
            dPF.show(getFragmentManager(), "frag_Dialog_Pick_File");
        }

        if (preference.equals(pr_Uprav_DB)) {
            frag_Dialog_Uprav_DB udb = new frag_Dialog_Uprav_DB();
            udb.show(getFragmentManager(), "frag_Dialog_Uprav_DB");
        }

        if(preference.equals(pr_Import)) {
            // Unlike the other picker branches, the path passed here names a file, import_file.pnd
            // inside GPSMap, rather than a folder.
            frag_Dialog_Pick_File.init(10, IxsaVio.pathIxsaVio + "GPSMap/import_file.pnd");
            frag_Dialog_Pick_File dPF = new frag_Dialog_Pick_File();
            dPF.show(getFragmentManager(), "frag_Dialog_Pick_File");
        }

        // This branch can only fire when gpsilsvor.db existed while onCreate ran, because
        // otherwise the entry is no longer on screen.
        if(preference.equals(pr_Import_FiF)) {
            frag_Dialog_FiF diff = new frag_Dialog_FiF();
            diff.show(getFragmentManager(), "frag_Dialog_FiF");
        }

        if (preference.equals(pr_Export)) {
            frag_Dialog_Export_DB dExDB = new frag_Dialog_Export_DB();
            dExDB.show(getFragmentManager(), "frag_Dialog_Export_DB");
        }
        // Returns false whichever branch ran, so the framework sees the click as not consumed by
        // this listener.
        return false;
    }
}
