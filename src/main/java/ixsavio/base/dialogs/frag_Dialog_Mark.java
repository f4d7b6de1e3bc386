/*
 * Builds the settings dialog for the mark button: visibility, button mode, naming scheme, name
 * prefix, waypoint type, double-tap action and the mark database file. Controls are filled from
 * IxsaVio.Options when the dialog opens, and nothing is written until Save, except the database
 * reset button, which acts at once. Save stores only values that differ from their defaults and
 * removes the key otherwise, so readers fall back to the same defaults used here. Reset removes
 * those keys outright. A static handler refreshes the database label and is exposed so a refresh
 * can be requested from outside this dialog.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class frag_Dialog_Mark extends DialogFragment {
    /**
     * The handler is replaced each time the dialog is created. Its callback ignores messages once
     * this dialog is no longer showing.
     */
    public static Handler handler;
    Spinner sp_mode, sp_name;
    Spinner sp_tap;
    Spinner sp_type;
    EditText et_Prefix;
    TextView tv_DB;
    Switch sw_Mark_Vis;
    ArrayList<Map<String, Object>> dataType;
    /**
     * These icons are in the same order as the R.array.wp_Type strings. A position in this array
     * is what dataType stores under image, and the array's length sets how many types are listed.
     */
    int[] type_image = {R.drawable.fix, R.drawable.fix_nr, R.drawable.ndb, R.drawable.ndb_dme,
            R.drawable.vor, R.drawable.dme, R.drawable.vor_dme, R.drawable.oprs, R.drawable.oprm,
            R.drawable.rsbn, R.drawable.rnav, R.drawable.rnav_nr, R.drawable.wpt, R.drawable.twpt,
            R.drawable.tacan, R.drawable.vortac, R.drawable.obst, R.drawable.obst_lt, R.drawable.desant,
            R.drawable.target, R.drawable.town_s, R.drawable.town_m, R.drawable.town_l, R.drawable.user};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_mark_button, new ScrollView(getActivity()), false);

        sw_Mark_Vis = (Switch) inflate.findViewById(R.id.sw_Mark);
        sw_Mark_Vis.setChecked(IxsaVio.Options.getBoolean("GPS_btn_Mark", false));

        sp_mode = (Spinner) inflate.findViewById(R.id.sp_Mode);
        sp_mode.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mark_Mode)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(14);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(16);
                return view;
            }
        });
        // The default of 2 here must match the value Save treats as default, because Save removes
        // the key when position 2 is chosen.
        sp_mode.setSelection(IxsaVio.Options.getInt("mark_btn_Mode", 2));

        sp_name = (Spinner) inflate.findViewById(R.id.sp_Name);
        sp_name.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mark_Names)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(18);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(18);
                return view;
            }
        });
        sp_name.setSelection(IxsaVio.Options.getInt("mark_WP_Name", 0));

        sp_type = (Spinner) inflate.findViewById(R.id.sp_Type);
        dataType = new ArrayList<Map<String, Object>>();
        SimpleAdapter adapterType = new SimpleAdapter(getActivity(), dataType, R.layout.item_pickfolder, new String[]{"image", "text"}, new int[]{R.id.iv, R.id.tv}) {
            // SimpleAdapter passes the Integer stored under image as value. It is used as a
            // position in type_image, so the drawable there replaces whatever the base call set.
            // For example, value 23 shows R.drawable.user.
            public void setViewImage(ImageView v, int value) {
                super.setViewImage(v, value);
                if (value > -1) v.setImageResource(type_image[value]);
                v.setBackgroundColor(Color.WHITE);
            }
        };
        int iii = 0;
        String name;
        Map<String, Object> mE;
        // The wp_Type array must have at least as many entries as type_image. Each name is
        // compared with the stored type, or with USER when none is stored. If no name matches, iii
        // stays 0 and the first row is selected.
        for (int i = 0; i < type_image.length; i++) {
            mE = new HashMap<>();
            name = getResources().getStringArray(R.array.wp_Type)[i];
            // A leading space is added for display. Save trims it off before storing, so the
            // stored name compares equal here the next time the dialog opens.
            mE.put("text", " ".concat(name));
            if (name.equals(IxsaVio.Options.getString("mark_WP_Type", "USER"))) iii = i;
            mE.put("image", i);
            dataType.add(mE);
        }

        sp_type.setAdapter(adapterType);
        sp_type.setSelection(iii);

        sp_tap = (Spinner) inflate.findViewById(R.id.sp_Tap);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.list_2_Tap_Mark)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.YELLOW);
                tv.setTextSize(18);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.YELLOW);
                tv.setTextSize(18);
                return view;
            }
        };
        sp_tap.setAdapter(adapter);
        sp_tap.setSelection(IxsaVio.Options.getInt("mark_2_Tap", 0));

        tv_DB = (TextView) inflate.findViewById(R.id.tv_DB);

        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // The dialog may already be gone or hidden when a message arrives. In that case
                // the label is left alone.
                if (getDialog() == null || !getDialog().isShowing()) return false;

                String fName = IxsaVio.Options.getString("name_Mark_DB", "");

                // Only the file name part is shown, so a stored path /x/y/marks.db shows marks.db.
                // An empty or missing key shows the not-set text.
                if (fName == null || fName.length() <= 0)
                    fName = getString(R.string.DB_not_Set);
                else {
                    File tmpF = new File(fName);
                    fName = tmpF.getName();
                }

                tv_DB.setText(getString(R.string.opt_sw_Mark_Show_BD).concat("\n").concat(fName));
                return false;
            }
        });

        // Fills the label once with the current state.
        handler.sendEmptyMessage(0);

        Button bt_setDB = (Button) inflate.findViewById(R.id.bt_set_DB);
        bt_setDB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The database chooser opens over this dialog. The label changes only when a
                // message is sent to handler.
                new frag_Dialog_Set_DB_Mark().show(getFragmentManager(), "frag_Dialog_Set_DB_Mark");
            }
        });

        Button bt_Reset = (Button) inflate.findViewById(R.id.bt_Reset);
        bt_Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the database choice immediately, outside Save, and then refreshes the
                // label.
                IxsaVio.Options.edit().remove("name_Mark_DB").apply();
                handler.sendEmptyMessage(0);
            }
        });

        et_Prefix = (EditText) inflate.findViewById(R.id.et_Pref);
        et_Prefix.setText(IxsaVio.Options.getString("mark_WP_Name_Prefix", "M-"));

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_opt_Mark).setView(inflate)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Unchecked removes the key instead of storing false, so a reader
                        // defaulting to false sees the same result.
                        if (!sw_Mark_Vis.isChecked())
                            IxsaVio.Options.edit().remove("GPS_btn_Mark").apply();
                        else
                            IxsaVio.Options.edit().putBoolean("GPS_btn_Mark", true).apply();

                        // The type is stored as its display text without the leading space, not as
                        // a position.
                        IxsaVio.Options.edit().putString("mark_WP_Type",
                                dataType.get(sp_type.getSelectedItemPosition()).get("text").toString().trim()).apply();

                        // Empty text and the default M- both remove the key, so the default prefix
                        // applies again.
                        if (et_Prefix.getText().length() < 1 || et_Prefix.getText().toString().equals("M-"))
                            IxsaVio.Options.edit().remove("mark_WP_Name_Prefix").apply();
                        else
                            IxsaVio.Options.edit().putString("mark_WP_Name_Prefix", et_Prefix.getText().toString()).apply();

                        // The mode default is 2 and the name and tap defaults are 0, matching the
                        // getInt defaults used when the dialog opened.
                        if (sp_mode.getSelectedItemPosition() != 2)
                            IxsaVio.Options.edit().putInt("mark_btn_Mode", sp_mode.getSelectedItemPosition()).apply();
                        else
                            IxsaVio.Options.edit().remove("mark_btn_Mode").apply();

                        if (sp_name.getSelectedItemPosition() != 0)
                            IxsaVio.Options.edit().putInt("mark_WP_Name", sp_name.getSelectedItemPosition()).apply();
                        else
                            IxsaVio.Options.edit().remove("mark_WP_Name").apply();

                        if (sp_tap.getSelectedItemPosition() != 0)
                            IxsaVio.Options.edit().putInt("mark_2_Tap", sp_tap.getSelectedItemPosition()).apply();
                        else
                            IxsaVio.Options.edit().remove("mark_2_Tap").apply();
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset removes the same keys Save may write, but not name_Mark_DB, which
                        // only the database reset button clears.
                        IxsaVio.Options.edit().remove("GPS_btn_Mark").apply();
                        IxsaVio.Options.edit().remove("mark_btn_Mode").apply();
                        IxsaVio.Options.edit().remove("mark_2_Tap").apply();
                        IxsaVio.Options.edit().remove("mark_WP_Type").apply();
                        IxsaVio.Options.edit().remove("mark_WP_Name_Prefix").apply();
                        IxsaVio.Options.edit().remove("mark_WP_Name").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
    }
}
