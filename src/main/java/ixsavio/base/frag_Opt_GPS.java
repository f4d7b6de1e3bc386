/*
 * Builds the GPS options screen from the opt_gps preference XML and sends a tap on each entry to
 * its own settings dialog. onCreate looks up every preference by key and registers this fragment
 * as the click listener of each entry it stores. It also fills the summaries of the p_Minute_S
 * entry and the plane-icon entry from values read out of IxsaVio.Options. onPreferenceClick then
 * compares the tapped preference against the stored fields one by one and shows a new dialog
 * fragment, or, for the indicator panel, starts an activity. The only state other code can reach
 * is the public static plane-icon preference.
 */
package ixsavio.base;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ixsavio.base.dialogs.frag_Dialog_BT_GPS;
import ixsavio.base.dialogs.frag_Dialog_Ele_Maps;
import ixsavio.base.dialogs.frag_Dialog_Fly_Route;
import ixsavio.base.dialogs.frag_Dialog_ILS_Opt;
import ixsavio.base.dialogs.frag_Dialog_Ki_13;
import ixsavio.base.dialogs.frag_Dialog_Link_Maps;
import ixsavio.base.dialogs.frag_Dialog_Lock_WP;
import ixsavio.base.dialogs.frag_Dialog_Mark;
import ixsavio.base.dialogs.frag_Dialog_Minute_S;
import ixsavio.base.dialogs.frag_Dialog_Night_Mode;
import ixsavio.base.dialogs.frag_Dialog_Ogr_D;
import ixsavio.base.dialogs.frag_Dialog_Path;
import ixsavio.base.dialogs.frag_Dialog_Plane_Icon;
import ixsavio.base.dialogs.frag_Dialog_Setka;
import ixsavio.base.dialogs.frag_Dialog_Size_Icon_Obj;
import ixsavio.base.dialogs.frag_Dialog_Svetofor;
import ixsavio.base.dialogs.frag_Dialog_Track;
import ixsavio.base.dialogs.frag_Dialog_Type_Kurs;
import ixsavio.base.dialogs.frag_Dialog_Vid_Route;
import ixsavio.base.dialogs.frag_Dialog_View_GPSMap;
import ixsavio.base.dialogs.frag_Dialog_Xron;
import ixsavio.base.dialogs.frag_Dialog_minZ;
import ixsavio.base.dialogs.frag_Dialog_size_Font;
import ixsavio.gps.dialogs.frag_Dialog_Sync_H;

public class frag_Opt_GPS extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Each field holds the preference found under its key in onCreate. It is used only as the
     * identity compared against in onPreferenceClick, and stays null until onCreate has run.
     */
    Preference p_Minute_S, p_GPS_Setka, p_GPS_Vid,p_GPS_Ele_Maps,pr_Ind_Panel,p_Link_Maps,p_Size_Obj;
    Preference p_Vid_Route, p_Fly_Route, p_Track, p_Xron,p_size_Font,p_GPS_Lock_WP,p_Svetofor,p_Ki_13;
    Preference p_Ogr_D,p_Night_Mode,p_GPS_Path,p_GPS_minZ,p_BT_GPS,p_Type_Kurs,p_Mark,p_Type_H,p_Fly_ILS;
    /**
     * Public and static, so code outside this fragment can reach the plane-icon entry without
     * holding the fragment. Each onCreate overwrites it with the entry of the screen being
     * created.
     */
    static public Preference p_GPS_plane_Icon;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public frag_Opt_GPS() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated from the XML before any findPreference call below.
        // Every key looked up here must exist in opt_gps, because each result is used without a
        // null check.
        addPreferencesFromResource(R.xml.opt_gps);

        p_Minute_S = findPreference("p_Minute_S");
        p_Minute_S.setOnPreferenceClickListener(this);

        // The stored choice is read with 0 as the default, so a missing setting shows the first
        // option's text. Any value other than 0 to 3 matches no case and leaves the summary the
        // XML gave.
        int nMinute_S=IxsaVio.Options.getInt("n_Minute_S", 0);
        switch (nMinute_S) {
            case 0:p_Minute_S.setSummary(R.string.minute_S_rb0);break;
            case 1:p_Minute_S.setSummary(R.string.minute_S_rb1);break;
            case 2:p_Minute_S.setSummary(R.string.minute_S_rb2);break;
            case 3:p_Minute_S.setSummary(R.string.minute_S_rb3);break;
        }

        p_GPS_Setka = findPreference("p_GPS_Setka");
        p_GPS_Setka.setOnPreferenceClickListener(this);

        p_GPS_Vid = findPreference("p_GPS_Vid");
        p_GPS_Vid.setOnPreferenceClickListener(this);

        p_GPS_Ele_Maps = findPreference("p_GPS_Ele_Maps");
        p_GPS_Ele_Maps.setOnPreferenceClickListener(this);

        pr_Ind_Panel = findPreference("pr_Ind_Panel");
        pr_Ind_Panel.setOnPreferenceClickListener(this);

        p_Link_Maps = findPreference("p_Link_Maps");
        p_Link_Maps.setOnPreferenceClickListener(this);

        p_Vid_Route = findPreference("p_Vid_Route");
        p_Vid_Route.setOnPreferenceClickListener(this);

        p_Fly_Route = findPreference("p_Fly_Route");
        p_Fly_Route.setOnPreferenceClickListener(this);

        p_Track = findPreference("p_Track");
        p_Track.setOnPreferenceClickListener(this);

        p_Xron = findPreference("p_Xron");
        p_Xron.setOnPreferenceClickListener(this);

        p_Svetofor = findPreference("p_Svetofor");
        p_Svetofor.setOnPreferenceClickListener(this);

        // The key differs from the field name: this entry is found under p_size_GPS_Font.
        p_size_Font = findPreference("p_size_GPS_Font");
        p_size_Font.setOnPreferenceClickListener(this);

        p_GPS_Lock_WP = findPreference("p_GPS_Lock_WP");
        p_GPS_Lock_WP.setOnPreferenceClickListener(this);

        p_Ogr_D=findPreference("p_Ogr_D");
        p_Ogr_D.setOnPreferenceClickListener(this);

        p_Night_Mode=findPreference("p_Night_Mode");
        p_Night_Mode.setOnPreferenceClickListener(this);

        p_GPS_Path = findPreference("p_GPS_Path");
        p_GPS_Path.setOnPreferenceClickListener(this);

        p_GPS_minZ = findPreference("p_GPS_minZ");
        p_GPS_minZ.setOnPreferenceClickListener(this);

        p_GPS_plane_Icon = findPreference("p_GPS_plane_Icon");
                // The summary is the current-value label, a dash, the stored icon name (the
                // default label when none is saved), and the stored size in brackets with a
                // percent sign. The size is kept as a fraction, so the default 0.05 is multiplied
                // by 100 to 5 before it is passed, together with 10, to F.Round.
                String lSummary=getString(R.string.st_Opt_CurValue) + " - " +
                IxsaVio.Options.getString("icon_Plane_Name",getString(R.string.st_Default)) +
                " (" + F.Round(IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f)*100,10) + "%)";
        p_GPS_plane_Icon.setSummary(lSummary);
        p_GPS_plane_Icon.setOnPreferenceClickListener(this);

        // The key differs from the field name here as well: the entry is stored under
        // p_Size_Icon_Obj.
        p_Size_Obj  = findPreference("p_Size_Icon_Obj");
        p_Size_Obj.setOnPreferenceClickListener(this);


        p_Fly_ILS = findPreference("p_Fly_ILS");
        p_Fly_ILS.setOnPreferenceClickListener(this);

        p_Ki_13 = findPreference("p_Ki_13");
        p_Ki_13.setOnPreferenceClickListener(this);

        p_BT_GPS = findPreference("p_BT_GPS");
        p_BT_GPS.setOnPreferenceClickListener(this);

        p_Type_Kurs = findPreference("p_Type_Kurs");
        p_Type_Kurs.setOnPreferenceClickListener(this);

        p_Type_H = findPreference("p_Type_H");
        p_Type_H.setOnPreferenceClickListener(this);

        p_Mark = findPreference("p_Mark");
        p_Mark.setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title in onResume rather than onCreate reapplies it each time this screen
        // returns to the foreground.
        getActivity().setTitle(getString(R.string.tl_ps_GPS));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The branches are tested in order against the fields assigned in onCreate. Each dialog
        // branch builds a fresh dialog and shows it through the fragment manager under a tag equal
        // to the dialog class name. Returning true marks the click as handled.
        if (preference.equals(p_GPS_Vid)) {
            //Настройки экрана полетного окна
            DialogFragment dialog = new frag_Dialog_View_GPSMap();
            dialog.show(getFragmentManager(), "frag_Dialog_View_GPSMap");
            return true;
        }
        if (preference.equals(p_GPS_Ele_Maps)) {
            DialogFragment dialog = new frag_Dialog_Ele_Maps();
            dialog.show(getFragmentManager(), "frag_Dialog_Ele_Maps");
            return true;
        }

        if (preference.equals(p_GPS_Setka)) {
            DialogFragment dialog = new frag_Dialog_Setka();
            dialog.show(getFragmentManager(), "frag_Dialog_Setka");
            return true;
        }

        // Because p_GPS_plane_Icon is static, this comparison uses whatever entry the latest
        // onCreate stored in it.
        if (preference.equals(p_GPS_plane_Icon)) {
            DialogFragment dialog = new frag_Dialog_Plane_Icon();
            dialog.show(getFragmentManager(), "frag_Dialog_Plane_Icon");
            return true;
        }

        if (preference.equals(p_Size_Obj)) {
            DialogFragment dialog = new frag_Dialog_Size_Icon_Obj();
            dialog.show(getFragmentManager(), "frag_Dialog_Size_Icon_Obj");
            return true;
        }

        if (preference.equals(p_GPS_Lock_WP)) {

            DialogFragment dialog = new frag_Dialog_Lock_WP();
            dialog.show(getFragmentManager(), "frag_Dialog_Lock_WP");
            return true;
        }

        if (preference.equals(p_GPS_Path)) {
            DialogFragment dialog = new frag_Dialog_Path();
            dialog.show(getFragmentManager(), "frag_Dialog_Path");
            return true;
        }

        if (preference.equals(p_Track)) {
            DialogFragment dialog = new frag_Dialog_Track();
            dialog.show(getFragmentManager(), "frag_Dialog_Track");
            return true;
        }

        if (preference.equals(p_Xron)) {
            DialogFragment dialog = new frag_Dialog_Xron();
            dialog.show(getFragmentManager(),"frag_Dialog_Xron");
            return true;
        }

        if (preference.equals(p_Ogr_D)) {
            DialogFragment dialog = new frag_Dialog_Ogr_D();
            dialog.show(getFragmentManager(), "frag_Dialog_Ogr_D");
            return true;
        }

        if (preference.equals(p_Night_Mode)) {
            DialogFragment dialog = new frag_Dialog_Night_Mode();
            dialog.show(getFragmentManager(), "frag_Dialog_Night_Mode");
            return true;
        }

        if (preference.equals(p_size_Font)) {
            DialogFragment dialog = new frag_Dialog_size_Font();
            dialog.show(getFragmentManager(), "frag_Dialog_size_Font");
            return true;
        }

        if (preference.equals(p_GPS_minZ)) {
            DialogFragment dialog = new frag_Dialog_minZ();
            dialog.show(getFragmentManager(), "frag_Dialog_minZ");
            return true;
        }

        if (preference.equals(p_Vid_Route)) {
            DialogFragment dialog = new frag_Dialog_Vid_Route();
            dialog.show(getFragmentManager(), "frag_Dialog_Vid_Route");
            return true;
        }

        if (preference.equals(p_Fly_Route)) {
            DialogFragment dialog = new frag_Dialog_Fly_Route();
            dialog.show(getFragmentManager(), "frag_Dialog_Fly_Route");
            return true;
        }

        if (preference.equals(p_Svetofor)) {
            DialogFragment dialog = new frag_Dialog_Svetofor();
            dialog.show(getFragmentManager(), "frag_Dialog_Svetofor");
            return true;
        }

        // The indicator panel is a full activity rather than a dialog, so it is started with an
        // explicit Intent built from the preference's own context.
        if (preference.equals(pr_Ind_Panel)) {
            Intent intent=new Intent(preference.getContext(),ind_Panel.class);
            startActivity(intent);
            return true;
        }

        if (preference.equals(p_Fly_ILS)) {
            DialogFragment dialog=new frag_Dialog_ILS_Opt();
            dialog.show(getFragmentManager(),"frag_Dialog_ILS_Opt");
            return true;
        }

        if (preference.equals(p_Ki_13)) {
            DialogFragment dialog=new frag_Dialog_Ki_13();
            dialog.show(getFragmentManager(),"frag_Dialog_Ki_13");
            return true;
        }

        if (preference.equals(p_BT_GPS)) {
            DialogFragment dialog=new frag_Dialog_BT_GPS();
            dialog.show(getFragmentManager(),"frag_Dialog_BT_GPS");
            return true;
        }

        if (preference.equals(p_Link_Maps)) {
            DialogFragment dialog=new frag_Dialog_Link_Maps();
            dialog.show(getFragmentManager(),"frag_Dialog_Link_Maps");
            return true;
        }

        if (preference.equals(p_Mark)) {
            DialogFragment dialog=new frag_Dialog_Mark();
            dialog.show(getFragmentManager(),"frag_Dialog_Mark");
            return true;
        }

        if (preference.equals(p_Type_Kurs)) {
            DialogFragment dialog=new frag_Dialog_Type_Kurs();
            dialog.show(getFragmentManager(),"frag_Dialog_Type_Kurs");
            return true;
        }

        if (preference.equals(p_Minute_S)) {
            DialogFragment dialog=new frag_Dialog_Minute_S();
            dialog.show(getFragmentManager(),"frag_Dialog_Minute_S");
            return true;
        }

        // This dialog class is imported from ixsavio.gps.dialogs, unlike the others, which come
        // from ixsavio.base.dialogs.
        if (preference.equals(p_Type_H)) {
            DialogFragment dialog=new frag_Dialog_Sync_H();
            dialog.show(getFragmentManager(),"frag_Dialog_Sync_H");
        }

        // Any preference not matched above reaches this line, and false leaves it to the
        // framework's default handling.
        return false;
    }

}
