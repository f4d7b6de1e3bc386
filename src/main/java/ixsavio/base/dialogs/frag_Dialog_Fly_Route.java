/*
 * Builds a settings dialog that loads route and flight preferences from IxsaVio.Options into
 * switches, radio buttons, text fields and spinners, then writes them back on demand.
 * onCreateDialog inflates the layout and fills each widget from its key, with a hard-coded default
 * for each. It then returns an AlertDialog whose three buttons act on the widgets later. Save
 * reads every widget and writes or removes each key. Reset removes the keys without reading the
 * widgets, and Cancel only dismisses. The widgets live in instance fields, which is how the button
 * listeners reach them after onCreateDialog has returned.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * This dialog edits the route and flight options kept in IxsaVio.Options. Each Save applies every
 * key in its own editor. A throw part-way through therefore leaves the earlier keys written and
 * the later ones unchanged.
 */
public class frag_Dialog_Fly_Route extends DialogFragment {

    /**
     * Each switch mirrors one boolean key; being fields, they are read by the Save listener after
     * onCreateDialog has returned.
     */
    Switch sw_Ttar ,sw_Multi ,sw_AutoSave ,sw_AutoSave_full_Name,
            sw_AutoSet ,sw_T_KPM ,sw_Auto_Zoom ,sw_Minus_D ,
            sw_Tzad, sw_Save_Peleng, sw_Save_RLS, sw_Save_ZT ,sw_Label_D_PPM;
    /**
     * et_Max text is stored unchanged as a string, et_Kren is parsed as a float, and et_auto_R and
     * et_auto_D pass through F.toS both when loaded and when saved.
     */
    EditText et_Max, et_auto_R ,et_auto_D ,et_Kren;
    /**
     * Spinner positions are stored as ints: the AP and RNT positions directly, the two zoom
     * positions offset by 5.
     */
    Spinner sp_AP, sp_RNT ,sp_Z_1 ,sp_Z_2;
    /**
     * rb_1..rb_4 map to lp_Prolet_PPM values 0..3, the four pairs from rb_D_PPM to rb_Wp each map
     * to one boolean key, and rb_Fly_New, rb_Fly_Ins and rb_Fly_MC map to fly_it_Mode 0, 1 and 2.
     */
    RadioButton rb_1, rb_2, rb_3, rb_4 ,rb_D_PPM ,rb_D_TNM,
            rb_LUR_PPM ,rb_LUR_TNM ,rb_LBU_LBP ,rb_LBU_LZP,
            rb_dW, rb_Wp ,
            rb_Fly_New ,rb_Fly_Ins, rb_Fly_MC;
    /**
     * Default text for etp_Max_Acc, used both when the key is absent on load and when the field is
     * left empty on Save.
     */
    static final String st_21 = "21";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView supplies layout parameters only; with attachToRoot false it never holds
        // the view, and the inflated view alone is handed to the dialog.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ScrollView root = new ScrollView(getActivity());
        View view = inflater.inflate(R.layout.dialog_fly_route, root, false);
        rb_1 = view.findViewById(R.id.rb_1);
        rb_2 = view.findViewById(R.id.rb_2);
        rb_3 = view.findViewById(R.id.rb_3);
        rb_4 = view.findViewById(R.id.rb_4);
        // lp_Prolet_PPM is kept as a string and parsed here; a number outside 0..3 matches no case
        // and leaves all four buttons unchecked.
        int k = Integer.parseInt(IxsaVio.Options.getString("lp_Prolet_PPM", "0"));
        switch (k) {
            case 0: rb_1.setChecked(true); break;
            case 1: rb_2.setChecked(true); break;
            case 2: rb_3.setChecked(true); break;
            case 3: rb_4.setChecked(true); break;
        }
        rb_D_PPM = view.findViewById(R.id.rb_D_PPM);
        rb_D_TNM = view.findViewById(R.id.rb_D_TNM);
        // Each pair is decided by its key read with the same default that Save treats as absent;
        // dist_LUR_PPM defaults to false, so a missing key checks rb_D_TNM.
        if (IxsaVio.Options.getBoolean("dist_LUR_PPM", false))
            rb_D_PPM.setChecked(true);
        else rb_D_TNM.setChecked(true);
        rb_LUR_PPM = view.findViewById(R.id.rb_LUR_PPM);
        rb_LUR_TNM = view.findViewById(R.id.rb_LUR_TNM);
        // time_LUR_PPM defaults to true, so a missing key checks rb_LUR_PPM.
        if (IxsaVio.Options.getBoolean("time_LUR_PPM", true))
            rb_LUR_PPM.setChecked(true);
        else rb_LUR_TNM.setChecked(true);
        rb_LBU_LBP = view.findViewById(R.id.rb_LBU_LBP);
        rb_LBU_LZP = view.findViewById(R.id.rb_LBU_LZP);
        if (IxsaVio.Options.getBoolean("BP_LBU_LBP", true))
            rb_LBU_LBP.setChecked(true);
        else rb_LBU_LZP.setChecked(true);
        rb_dW = view.findViewById(R.id.rb_dW);
        rb_Wp = view.findViewById(R.id.rb_Wp);
        // A missing fly_Tz_dW reads true and checks rb_dW; Save removes the key again if rb_dW
        // stays checked.
        if (IxsaVio.Options.getBoolean("fly_Tz_dW", true)) rb_dW.setChecked(true);
        else rb_Wp.setChecked(true);
        sw_Tzad = view.findViewById(R.id.sw_Tzad);
        sw_Tzad.setChecked(IxsaVio.Options.getBoolean("list_Tzad", true));
        sw_Minus_D = view.findViewById(R.id.sw_Minus_D);
        sw_Minus_D.setChecked(IxsaVio.Options.getBoolean("route_Minus_D", false));
        sw_AutoSet = view.findViewById(R.id.sw_AutoSet);
        sw_AutoSet.setChecked(IxsaVio.Options.getBoolean("route_AutoSet", false));
        sw_Multi = view.findViewById(R.id.sw_MultiRoutes);
        sw_Multi.setChecked(IxsaVio.Options.getBoolean("route_Multi", false));
        rb_Fly_New = view.findViewById(R.id.rb_Fly_New);
        rb_Fly_Ins = view.findViewById(R.id.rb_Fly_Ins);
        rb_Fly_MC = view.findViewById(R.id.rb_Fly_MC);

        // Only 0 and 2 select their own buttons; 1, a missing key and any other number all check
        // rb_Fly_Ins. Because Save removes the key for rb_Fly_Ins, a stored 7 that is opened and
        // saved becomes absent and reads back as 1.
        int mode = IxsaVio.Options.getInt("fly_it_Mode", 1);
        switch (mode) {
            case 0: rb_Fly_New.setChecked(true); break;
            case 2: rb_Fly_MC.setChecked(true); break;
            default: rb_Fly_Ins.setChecked(true); break;
        }
        sw_Auto_Zoom = view.findViewById(R.id.sw_Auto_Zoom);
        sw_Auto_Zoom.setChecked(IxsaVio.Options.getBoolean("auto_Zoom_Map", false));
        sw_AutoSave = view.findViewById(R.id.sw_AutoSave);
        sw_AutoSave.setChecked(IxsaVio.Options.getBoolean("route_AutoSave", false));
        sw_AutoSave_full_Name = view.findViewById(R.id.sw_AutoSave_full_Name);
        sw_AutoSave_full_Name.setChecked(IxsaVio.Options.getBoolean("route_AutoSave_full_Name", false));
        sw_Save_ZT = view.findViewById(R.id.sw_Save_ZT);
        sw_Save_ZT.setChecked(IxsaVio.Options.getBoolean("route_Save_ZT", false));
        sw_Save_Peleng = view.findViewById(R.id.sw_Save_Peleng);
        sw_Save_Peleng.setChecked(IxsaVio.Options.getBoolean("route_Save_Peleng", false));
        sw_Save_RLS = view.findViewById(R.id.sw_Save_RLS);
        sw_Save_RLS.setChecked(IxsaVio.Options.getBoolean("route_Save_RLS", false));
        sw_Label_D_PPM = view.findViewById(R.id.sw_Label_D_PPM);
        sw_Label_D_PPM.setChecked(IxsaVio.Options.getBoolean("label_D_PPM", false));
        sw_Ttar = view.findViewById(R.id.sw_Tar);
        // The listener is attached before setChecked, which does not fire an OnClickListener, so
        // the toast appears only on user taps; by then the switch has toggled, so isChecked gives
        // the new state.
        sw_Ttar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_Ttar.isChecked()) myToast.make_Blue(getActivity(), R.string.cbp_Ttar_On, Toast.LENGTH_LONG).show();
                else myToast.make_Blue(getActivity(), R.string.cbp_Ttar_Off, Toast.LENGTH_LONG).show();
            }
        });
        sw_Ttar.setChecked(IxsaVio.Options.getBoolean("cbp_GPS_TOT", true));
        sw_T_KPM = view.findViewById(R.id.sw_T_KPM);
        sw_T_KPM.setChecked(IxsaVio.Options.getBoolean("route_T_KPM", false));
        et_Max = view.findViewById(R.id.et_Max);
        // etp_Max_Acc is kept as a string, so it is shown as is without any numeric parsing.
        et_Max.setText(IxsaVio.Options.getString("etp_Max_Acc", st_21));
        et_Kren = view.findViewById(R.id.et_Kren);
        // A missing key uses the default 85 and shows as "85.0".
        et_Kren.setText(String.valueOf(IxsaVio.Options.getFloat("route_Max_Kren", (float) 85)));
        TextView tv_Metric_R = view.findViewById(R.id.tv_auto_R);
        // The label is the resource string joined with ", " and the value of F.getS for this
        // activity; the same F.getS value is passed to F.toS for the field below and again on
        // Save.
        tv_Metric_R.setText(getString(R.string.tv_Route_ppm_R_auto).concat(", ").concat(F.getS(getActivity())));
        et_auto_R = view.findViewById(R.id.et_auto_R);
        // Here the stored int goes to F.toS with "m" before F.getS; Save passes these two
        // arguments in the opposite order.
        et_auto_R.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ppm_R_auto", 10000), "m", F.getS(getActivity()) )));
        TextView tv_Metric_D = view.findViewById(R.id.tv_auto_D);
        tv_Metric_D.setText(getString(R.string.tv_Route_ppm_D_auto).concat(", ").concat(F.getS(getActivity())));
        et_auto_D = view.findViewById(R.id.et_auto_D);
        // ppm_D_auto defaults to 0, while ppm_R_auto above defaults to 10000.
        et_auto_D.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("ppm_D_auto", 0), "m", F.getS(getActivity()) )));
        //  Диапазон автомасштаба (Z = 5..21)
        sp_Z_1 = (Spinner) view.findViewById(R.id.sp_Z_1);
        sp_Z_2 = (Spinner) view.findViewById(R.id.sp_Z_2);
        // Each row is drawn from its position as "Z = p+5", not from the added string, so position
        // 0 reads Z = 5 and position 16 reads Z = 21.
        ArrayAdapter<String> adapter_az = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int p, View convertView, ViewGroup parent) {
                // A recycled row is reused and cast to TextView, which holds because this adapter
                // only ever creates TextViews.
                if (convertView == null)  convertView = new TextView(getActivity());
                TextView tv = (TextView) convertView;
                tv.setText(String.format(Locale.getDefault(),"Z = %d", p+5));
                tv.setTextSize(22);
                convertView.setPadding(0, 0, 5, 0);
                return convertView;
            }
            @Override
            public View getDropDownView(int p, View convertView, ViewGroup parent) {
                if (convertView == null)  convertView = new TextView(getActivity());
                TextView tv = (TextView) convertView;
                tv.setText(String.format(Locale.getDefault(),"Z = %d", p+5));
                tv.setTextSize(22);
                convertView.setPadding(0, 0, 5, 0);
                return convertView;
            }
        };
        // The loop adds 17 strings, for zooms 5..21; their count sets the number of positions, and
        // their text matches what the rows draw.
        for (int p = 5; p < 22; p++) { adapter_az.add("Z = " + p); }
        sp_Z_1.setAdapter(adapter_az);
        // Both spinners share one adapter, so they offer identical rows.
        sp_Z_2.setAdapter(adapter_az);
        // The position is the zoom minus 5: the default 7 selects position 2 and 16 selects
        // position 11; Save adds the 5 back.
        sp_Z_1.setSelection(IxsaVio.Options.getInt("min_Auto_Zoom", 7) - 5);
        sp_Z_2.setSelection(IxsaVio.Options.getInt("max_Auto_Zoom", 16) - 5);
        sp_AP = (Spinner) view.findViewById(R.id.sp_AP);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.list_AP_to_PPM)) {
            @Override
            public View getView(int p, View convertView, ViewGroup parent) {
                View view = super.getView(p, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(0xFFFF8000);
                tv.setTextSize(18);
                return view;
            }
            @Override
            public View getDropDownView(int p, View convertView, ViewGroup parent) {
                // The drop-down rows call super.getView rather than super.getDropDownView, so the
                // open list uses the same layout, colour and size as the closed spinner.
                View view = super.getView(p, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(0xFFFF8000);
                tv.setTextSize(18);
                return view;
            }
        };
        sp_AP.setAdapter(adapter);
        // The AP selection defaults to position 2 when the key is absent.
        sp_AP.setSelection(IxsaVio.Options.getInt("name_AP_to_PPM", 2));
        sp_RNT = (Spinner) view.findViewById(R.id.sp_RNT);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.list_RNT_to_PPM)) {
            @Override
            public View getView(int p, View convertView, ViewGroup parent) {
                View view = super.getView(p, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.YELLOW);
                tv.setTextSize(18);
                return view;
            }
            @Override
            public View getDropDownView(int p, View convertView, ViewGroup parent) {
                View view = super.getView(p, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.YELLOW);
                tv.setTextSize(18);
                return view;
            }
        };
        sp_RNT.setAdapter(adapter1);
        // name_RNT_to_PPM defaults to 0, the same position at which Save removes the key.
        sp_RNT.setSelection(IxsaVio.Options.getInt("name_RNT_to_PPM", 0));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_fly_route)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field is refilled with "21" before being stored, so etp_Max_Acc
                        // is never saved as an empty string.
                        int n = et_Max.getText().toString().length();
                        if (n < 1) {
                            et_Max.setText(st_21);
                        }
                        // Only the checked button writes, and rb_1 removes the key, which loads
                        // back as "0". If none is checked, because the stored value was outside
                        // 0..3 and the user touched nothing, the key stays as it was.
                        if (rb_1.isChecked()) IxsaVio.Options.edit().remove("lp_Prolet_PPM").apply();
                        if (rb_2.isChecked()) IxsaVio.Options.edit().putString("lp_Prolet_PPM", "1").apply();
                        if (rb_3.isChecked()) IxsaVio.Options.edit().putString("lp_Prolet_PPM", "2").apply();
                        if (rb_4.isChecked()) IxsaVio.Options.edit().putString("lp_Prolet_PPM", "3").apply();
                        // Where a choice equals the loader default, Save removes the key instead
                        // of writing it, so an absent key and the default are the same state.
                        // rb_LUR_PPM removes time_LUR_PPM (default true), and rb_D_TNM removes
                        // dist_LUR_PPM (default false).
                        if (rb_LUR_PPM.isChecked()) IxsaVio.Options.edit().remove("time_LUR_PPM").apply();
                        else IxsaVio.Options.edit().putBoolean("time_LUR_PPM", false).apply();
                        if (rb_D_TNM.isChecked()) IxsaVio.Options.edit().remove("dist_LUR_PPM").apply();
                        else IxsaVio.Options.edit().putBoolean("dist_LUR_PPM", true).apply();
                        // BP_LBU_LBP is always written, even when it equals its load default true.
                        IxsaVio.Options.edit().putBoolean("BP_LBU_LBP", rb_LBU_LBP.isChecked()).apply();
                        if (rb_dW.isChecked()) IxsaVio.Options.edit().remove("fly_Tz_dW").apply();
                        else IxsaVio.Options.edit().putBoolean("fly_Tz_dW", false).apply();
                        if (sw_Tzad.isChecked()) IxsaVio.Options.edit().remove("list_Tzad").apply();
                        else IxsaVio.Options.edit().putBoolean("list_Tzad", false).apply();
                        // rb_Fly_New stores 0 and rb_Fly_MC stores 2; any other state, including
                        // rb_Fly_Ins, removes the key so it reads as 1.
                        if (rb_Fly_New.isChecked()) IxsaVio.Options.edit().putInt("fly_it_Mode", 0).apply();
                        else if (rb_Fly_MC.isChecked()) IxsaVio.Options.edit().putInt("fly_it_Mode", 2).apply();
                        else IxsaVio.Options.edit().remove("fly_it_Mode").apply();
                        IxsaVio.Options.edit().putString("etp_Max_Acc", et_Max.getText().toString()).apply();
                        // Input is parsed as a double and converted to metres. The cast to int
                        // then drops any fraction, so 1234.9 m is stored as 1234. Empty or
                        // non-numeric text keeps the stored values.
                        try {
                        IxsaVio.Options.edit().putInt("ppm_R_auto", (int)F.toS(
                                Double.parseDouble(et_auto_R.getText().toString()),
                                F.getS(getActivity()), "m")).apply();
                        // When et_auto_R fails to parse, the throw skips this line as well; when
                        // only et_auto_D fails, ppm_R_auto has already been written.
                        IxsaVio.Options.edit().putInt("ppm_D_auto", (int)F.toS(
                                Double.parseDouble(et_auto_D.getText().toString()),
                                F.getS(getActivity()), "m")).apply();
                        } catch (NumberFormatException e) {
                            // The distances keep their stored values.
                        }
                        IxsaVio.Options.edit().putBoolean("cbp_GPS_TOT", sw_Ttar.isChecked()).apply();
                        // route_AutoSave is removed when off, which reads as its default false;
                        // the switches below are written outright in either state.
                        if (!sw_AutoSave.isChecked()) {
                            IxsaVio.Options.edit().remove("route_AutoSave").apply();
                        } else IxsaVio.Options.edit().putBoolean("route_AutoSave", true).apply();
                        IxsaVio.Options.edit().putBoolean("route_AutoSave_full_Name", sw_AutoSave_full_Name.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_AutoSet", sw_AutoSet.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_Multi", sw_Multi.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_Save_ZT", sw_Save_ZT.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_Save_Peleng", sw_Save_Peleng.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_Save_RLS", sw_Save_RLS.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_Minus_D", sw_Minus_D.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("label_D_PPM", sw_Label_D_PPM.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("route_T_KPM", sw_T_KPM.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("auto_Zoom_Map", sw_Auto_Zoom.isChecked()).apply();
                        // Positions 0..16 become zoom levels 5..21, and each spinner is written on
                        // its own.
                        IxsaVio.Options.edit().putInt("min_Auto_Zoom", sp_Z_1.getSelectedItemPosition()+5).apply();
                        IxsaVio.Options.edit().putInt("max_Auto_Zoom", sp_Z_2.getSelectedItemPosition()+5).apply();
                        float kr;
                        try {
                        // The length test sends empty text to 85 without parsing; text such as
                        // "abc" goes to the catch, which reuses the stored value, or 85 if there
                        // is none.
                        if (et_Kren.getText().length() > 0) kr = Float.parseFloat(et_Kren.getText().toString());
                        else kr = (float) 85;
                        } catch (NumberFormatException e) {
                            // Text that is not a number keeps the stored bank.
                            kr = IxsaVio.Options.getFloat("route_Max_Kren", 85);
                        }
                        // Only the upper bound is clamped: 95 becomes 89.9, while 60 or 89.9 pass
                        // unchanged.
                        if (kr > 89.9) kr = (float) 89.9;
                        // Exactly 85, from an empty field or the untouched "85.0", removes the
                        // key, and the loader's default 85 then supplies it; 60 is stored as 60.
                        if (kr != 85)
                            IxsaVio.Options.edit().putFloat("route_Max_Kren", kr).apply();
                        else IxsaVio.Options.edit().remove("route_Max_Kren").apply();
                        // name_RNT_to_PPM is removed at position 0, the loader's default.
                        if (sp_RNT.getSelectedItemPosition() != 0)
                            IxsaVio.Options.edit().putInt("name_RNT_to_PPM", sp_RNT.getSelectedItemPosition()).apply();
                        else IxsaVio.Options.edit().remove("name_RNT_to_PPM").apply();
                        // name_AP_to_PPM is removed at position 2, which the loader returns for a
                        // missing key.
                        if (sp_AP.getSelectedItemPosition() != 2)
                            IxsaVio.Options.edit().putInt("name_AP_to_PPM", sp_AP.getSelectedItemPosition()).apply();
                        else IxsaVio.Options.edit().remove("name_AP_to_PPM").apply();
                    }
                })

                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset removes every key this dialog loads. The next opening then shows
                        // the loader defaults for all of them. Field contents are not read.
                        IxsaVio.Options.edit().remove("lp_Prolet_PPM").apply();
                        IxsaVio.Options.edit().remove("etp_Max_Acc").apply();
                        IxsaVio.Options.edit().remove("ppm_R_auto").apply();
                        IxsaVio.Options.edit().remove("ppm_D_auto").apply();
                        IxsaVio.Options.edit().remove("cbp_GPS_TOT").apply();
                        IxsaVio.Options.edit().remove("time_LUR_PPM").apply();
                        IxsaVio.Options.edit().remove("dist_LUR_PPM").apply();
                        IxsaVio.Options.edit().remove("BP_LBU_LBP").apply();
                        IxsaVio.Options.edit().remove("fly_Tz_dW").apply();
                        IxsaVio.Options.edit().remove("list_Tzad").apply();
                        IxsaVio.Options.edit().remove("route_AutoSave").apply();
                        IxsaVio.Options.edit().remove("route_AutoSave_full_Name").apply();
                        IxsaVio.Options.edit().remove("route_AutoSet").apply();
                        IxsaVio.Options.edit().remove("route_Multi").apply();
                        // With fly_it_Mode and lp_Prolet_PPM gone, the next load checks rb_Fly_Ins
                        // and rb_1.
                        IxsaVio.Options.edit().remove("fly_it_Mode").apply();
                        IxsaVio.Options.edit().remove("route_Save_ZT").apply();
                        IxsaVio.Options.edit().remove("route_Save_Peleng").apply();
                        IxsaVio.Options.edit().remove("route_Save_RLS").apply();
                        IxsaVio.Options.edit().remove("route_Minus_D").apply();
                        IxsaVio.Options.edit().remove("label_D_PPM").apply();
                        IxsaVio.Options.edit().remove("route_T_KPM").apply();
                        IxsaVio.Options.edit().remove("auto_Zoom_Map").apply();
                        IxsaVio.Options.edit().remove("min_Auto_Zoom").apply();
                        IxsaVio.Options.edit().remove("max_Auto_Zoom").apply();
                        // With route_Max_Kren and both zoom keys gone, the next load shows 85.0
                        // and zoom positions 2 and 11.
                        IxsaVio.Options.edit().remove("route_Max_Kren").apply();
                        IxsaVio.Options.edit().remove("name_RNT_to_PPM").apply();
                        IxsaVio.Options.edit().remove("name_AP_to_PPM").apply();
                    }
                })

                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel writes nothing, and since every key is read again on the next
                        // onCreateDialog, unsaved widget changes are lost.
                        dialog.dismiss();
                    }
                })

                .setCancelable(false).create();
    }

}
