/*
 * A dialog that picks the altitude source mode, shifts the GPS height or sets the barometric
 * reference pressure Po, and stores a history option. It reads and writes static fields of gps_Map
 * (type_H, dH, Po, cur_H, cur_P, cur_H_bar, baro_To, H_rel) and keeps settings in IxsaVio.Options.
 * onCreateDialog binds every widget, wires the listeners, checks the radio button that matches
 * type_H and only then calls show_UI, which touches all widgets and sets P_format for the Save
 * handler. After each change, when the host activity is exactly gps_Map, its map view is
 * invalidated and setH is called so the shown height follows the new values.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

/**
 * The five mode radio buttons share this class's onClick, which switches on the view id; the other
 * buttons use their own anonymous listeners.
 */
public class frag_Dialog_Sync_H extends DialogFragment implements View.OnClickListener {

    Switch sw_Vis;
    Spinner sp_Hist;
    EditText et_dH;
    /**
     * One radio button for each value of gps_Map.type_H, from 0 to 4, in declaration order.
     */
    RadioButton rb_H_gps, rb_H_ist, rb_H_bar, rb_H_bar_ist,
            rb_P_bar;
    /**
     * Spinner labels read from the same array the adapter is built from, so adapter positions
     * index this array directly.
     */
    String[] s_mode_H_ras;
    TextView tv_dH, tv_Po;
    Button bt_QFE, bt_QNH, bt_QNE, bt_H0, bt_P;
    /**
     * Unit text taken from the R.array.P_opt entry chosen by format; show_UI sets it, and Save
     * uses it as the source unit when turning typed pressure into hPa.
     */
    String P_format = "";
    /**
     * Index from 0 to 2 into R.array.P_opt, cycled by bt_P; show_UI also uses it to choose how
     * many decimals Po shows.
     */
    int format = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        /*Кастомизирование внешнего вида диалога*/
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_sync_h, new LinearLayout(getActivity()), false);

        /*текст высоты*/
        tv_dH    = view.findViewById(R.id.tv_dH);
        /*Изменение высоты из диалогового окна*/
        tv_Po    = view.findViewById(R.id.tv_Po);
        et_dH    = view.findViewById(R.id.et_dH);
        sp_Hist  = view.findViewById(R.id.sp_Hist);
        s_mode_H_ras = this.getResources().getStringArray(R.array.mode_Hist);
        sp_Hist.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.mode_Hist)) {
            // Builds a plain TextView when nothing is recycled; the cast of a recycled view holds
            // only while the adapter recycles views it made here. The colour is opaque amber ARGB,
            // and setTextSize with one argument means sp.
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                if(convertView == null)
                    convertView = new TextView(getActivity());
                TextView tv = (TextView)convertView;
                tv.setText(s_mode_H_ras[position]);
                tv.setTextColor(0xFFFFA000);
                tv.setTextSize(18);
                return convertView;
            }

            // Same look as getView, so the open drop-down list matches the closed spinner.
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                if(convertView == null)
                    convertView = new TextView(getActivity());
                TextView tv = (TextView)convertView;
                tv.setText(s_mode_H_ras[position]);
                tv.setTextColor(0xFFFFA000);
                tv.setTextSize(18);
                return convertView;
            }
        });
        // Default position 0 matches Save, which removes the key instead of storing 0.
        sp_Hist.setSelection(IxsaVio.Options.getInt("type_H_ist",0));
        // The unit choice is stored as text; null or empty gives index 0, and any other value is
        // parsed as the index that show_UI uses into R.array.P_opt.
        String str_format = IxsaVio.Options.getString("P", "0");
        if (str_format == null || str_format.isEmpty()) format = 0;
        else format = Integer.parseInt(str_format);

        bt_P     = view.findViewById(R.id.bt_P);
        bt_P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0, 1, 2, 0 without saving the choice; show_UI then clears the input and
                // shows Po again in the new unit.
                format++;
                if (format > 2) format = 0;
                show_UI();
            }
        });
        bt_H0   = view.findViewById(R.id.bt_H0);
        bt_H0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Сброс сдвига*/
                if (gps_Map.cur_H == 0.) gps_Map.dH = 0.;
                else gps_Map.dH = -gps_Map.cur_H;
                // getClass().equals matches only gps_Map itself, not subclasses.
                if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                    ((ixsavio.gps.gps_Map) getActivity()).mapView.invalidate();
                    ((ixsavio.gps.gps_Map) getActivity()).setH();
                }
                // These buttons live inside the custom view, not among the AlertDialog buttons, so
                // the dialog has to be closed by hand.
                getDialog().cancel();
            }
        });
        bt_QFE   = view.findViewById(R.id.bt_QFE);
        bt_QFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QFE sets Po to the current pressure, so the ratio Po / cur_P is 1 and the
                // barometric height depends only on baro_To and the exponents. The 0.0065 divisor
                // is the standard-atmosphere lapse rate in kelvin per metre.
                gps_Map.Po = gps_Map.cur_P;
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(
                        gps_Map.Po * Math.pow(gps_Map.baro_To,
                                F.sP) / gps_Map.cur_P,
                        F.msP)) / 0.0065;
                if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                    ((ixsavio.gps.gps_Map) getActivity()).mapView.invalidate();
                    ((ixsavio.gps.gps_Map) getActivity()).setH();
                }
                getDialog().cancel();
            }
        });
        bt_QNH    = view.findViewById(R.id.bt_QNH);
        bt_QNH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // H_rel above 9000 is treated as missing terrain data, so it falls back to Po =
                // cur_P and shows a red toast. Otherwise cur_P is reduced through H_rel: with
                // H_rel 0 the ratio baro_To / baro_To is 1, so Po equals cur_P.
                if (gps_Map.H_rel > 9000.) {
                    gps_Map.Po = gps_Map.cur_P;
                    myToast.make_Red(getActivity(), R.string.no_Data_Terrain_syncH,
                            Toast.LENGTH_SHORT).show();
                }
                else gps_Map.Po = gps_Map.cur_P * Math.pow(
                        (gps_Map.baro_To / (gps_Map.baro_To - gps_Map.H_rel * 0.0065)),
                        F.sP);
                // cur_H_bar is recomputed from the new Po with the same formula the other pressure
                // paths use.
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(
                        gps_Map.Po * Math.pow(gps_Map.baro_To,
                                F.sP) / gps_Map.cur_P,
                        F.msP)) / 0.0065;
                if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                    ((ixsavio.gps.gps_Map) getActivity()).mapView.invalidate();
                    ((ixsavio.gps.gps_Map) getActivity()).setH();
                }
                getDialog().cancel();
            }
        });
        bt_QNE    = view.findViewById(R.id.bt_QNE);
        bt_QNE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1013.25 hPa is the standard sea-level pressure used for QNE.
                gps_Map.Po = 1013.25;
                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(
                        gps_Map.Po * Math.pow(gps_Map.baro_To,
                                F.sP) / gps_Map.cur_P,
                        F.msP)) / 0.0065;
                if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                    ((ixsavio.gps.gps_Map) getActivity()).mapView.invalidate();
                    ((ixsavio.gps.gps_Map) getActivity()).setH();
                }
                getDialog().cancel();
            }
        });

        // The switch state is saved and the map redrawn at once, so neither Cancel nor Reset
        // undoes it.
        sw_Vis   = view.findViewById(R.id.sw_Visual);
        sw_Vis.setChecked(IxsaVio.Options.getBoolean("Ele_Maps_Visual", false));
        sw_Vis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                IxsaVio.Options.edit()
                        .putBoolean("Ele_Maps_Visual", b)
                        .apply();
                if (getActivity().getClass().equals(gps_Map.class)) {
                    ((gps_Map) getActivity()).mapView.invalidate();
                }
            }
        });
        rb_H_gps = view.findViewById(R.id.rb_H_gps);
        rb_H_gps.setOnClickListener(this);
        rb_H_ist = view.findViewById(R.id.rb_H_ist);
        rb_H_ist.setOnClickListener(this);
        rb_H_bar = view.findViewById(R.id.rb_H_bar);
        rb_H_bar.setOnClickListener(this);
        rb_H_bar_ist = view.findViewById(R.id.rb_H_bar_ist);
        rb_H_bar_ist.setOnClickListener(this);
        rb_P_bar = view.findViewById(R.id.rb_P_bar);
        rb_P_bar.setOnClickListener(this);

        // Restores the radio state from the live mode; a type_H outside 0 to 4 leaves no button
        // checked.
        switch (gps_Map.type_H) {
            case 0:
                rb_H_gps.setChecked(true);
                break;
            case 1:
                rb_H_ist.setChecked(true);
                break;
            case 2:
                rb_H_bar.setChecked(true);
                et_dH.setText("");
                break;
            case 3:
                rb_H_bar_ist.setChecked(true);
                et_dH.setText("");
                break;
            case 4:
                rb_P_bar.setChecked(true);
                break;
        }
        // Runs last because it needs every widget bound and sets P_format before Save can run.
        show_UI();


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Dial_dH_Title)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {      /*Сохранение сдвига*/
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty field leaves Po and dH untouched; only the history option is
                        // saved. Text that is not a number, such as "-" alone, is ignored the
                        // same way.
                        if (et_dH.getText().length() > 0) try {
                            // In both barometric modes the field holds a pressure in the P_format
                            // unit, which is converted to hPa for Po before cur_H_bar is updated.
                            if (rb_H_bar.isChecked() || rb_H_bar_ist.isChecked()) {
                                gps_Map.Po = F.toP(
                                        Double.parseDouble(et_dH.getText().toString()),
                                        P_format, "hPa");
                                gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(
                                        gps_Map.Po * Math.pow(gps_Map.baro_To,
                                                F.sP) / gps_Map.cur_P,
                                        F.msP)) / 0.0065;
                            }
                            // In GPS mode the field holds a height in the user's unit, converted
                            // to metres. For example, with cur_H 120 m and 150 m typed, dH becomes
                            // 30. Modes 1 and 4 disable the field, so neither branch applies
                            // there.
                            if (rb_H_gps.isChecked()) {
                                gps_Map.dH = F.toH(
                                        Double.parseDouble(et_dH.getText().toString()),
                                        F.getH(getActivity()), "m")
                                        - gps_Map.cur_H;
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        /*Сохранение опции выбора режима точности и накопления истории смещений*/
                        if (sp_Hist.getSelectedItemPosition() < 1) {
                            // Position 0 is stored as an absent key, so the default in the restore
                            // step yields 0 again.
                            IxsaVio.Options.edit()
                                    .remove("type_H_ist")
                                    .apply();
                        } else {
                            IxsaVio.Options.edit()
                                    .putInt("type_H_ist", sp_Hist.getSelectedItemPosition())
                                    .apply();
                        }
                        // type_H_ras is set on the activity directly, so the new history choice
                        // takes effect without a reload.
                        if (getActivity().getClass().equals(gps_Map.class)) {
                            ((gps_Map) getActivity()).type_H_ras = sp_Hist.getSelectedItemPosition();
                            ((gps_Map) getActivity()).mapView.invalidate();
                            ((gps_Map) getActivity()).setH();
                        }
                    }
                })
                .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {      /*Сброс сдвига*/
                    // Clears the GPS shift and returns Po to standard pressure; AlertDialog
                    // buttons close the dialog on their own, so no cancel call is needed.
                    public void onClick(DialogInterface dialog, int id) {
                        gps_Map.dH = 0.;
                        gps_Map.Po = 1013.25;
                        gps_Map.cur_H_bar = (gps_Map.baro_To - Math.pow(
                                gps_Map.Po * Math.pow(gps_Map.baro_To,
                                        F.sP) / gps_Map.cur_P,
                                F.msP)) / 0.0065;
                        if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                            ((ixsavio.gps.gps_Map) getActivity()).mapView.invalidate();
                            ((ixsavio.gps.gps_Map) getActivity()).setH();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {      /*Просто закрытие окна*/
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without touching Po, dH or the history option; mode and switch
                        // changes made earlier are already saved.
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Each case returns early when the tapped button is already checked and type_H already holds
     * its mode, so tapping the current mode again does nothing. Otherwise the mode is saved at
     * once, before Save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_H_gps: {
                if (rb_H_gps.isChecked() && (ixsavio.gps.gps_Map.type_H == 0)) {
                    return;
                }
                IxsaVio.Options.edit()
                        .putInt("type_H", 0)
                        .apply();
                gps_Map.type_H = 0;
                // Leaving or entering the GPS-based modes 0 and 1 drops any shift; the barometric
                // modes 2 to 4 keep dH.
                gps_Map.dH = 0.;  /*сброс смещения*/
                break;
            }
            case R.id.rb_H_ist: {
                if (rb_H_ist.isChecked() && (ixsavio.gps.gps_Map.type_H == 1)) {
                    return;
                }
                IxsaVio.Options.edit()
                        .putInt("type_H", 1)
                        .apply();
                gps_Map.type_H = 1;
                gps_Map.dH = 0.;  /*сброс смещения*/
                break;
            }
            case R.id.rb_H_bar: {
                if (rb_H_bar.isChecked() && (ixsavio.gps.gps_Map.type_H == 2)) {
                    return;
                }
                IxsaVio.Options.edit()
                        .putInt("type_H", 2)
                        .apply();
                gps_Map.type_H = 2;
                break;
            }
            case R.id.rb_H_bar_ist: {
                if (rb_H_bar_ist.isChecked() && (ixsavio.gps.gps_Map.type_H == 3)) {
                    return;
                }
                IxsaVio.Options.edit()
                        .putInt("type_H", 3)
                        .apply();
                gps_Map.type_H = 3;
                break;
            }
            case R.id.rb_P_bar: {
                if (rb_P_bar.isChecked() && (ixsavio.gps.gps_Map.type_H == 4)) {
                    return;
                }
                IxsaVio.Options.edit()
                        .putInt("type_H", 4)
                        .apply();
                gps_Map.type_H = 4;
                break;
            }
        }
        // Shows the widgets for the new mode, then redraws the host map.
        show_UI();
        /*обновление только актвити gps_Map*/
        if (getActivity().getClass().equals(gps_Map.class)) {
            ((gps_Map) getActivity()).mapView.invalidate();
            ((gps_Map) getActivity()).setH();
        }
    }

    void show_UI() {
        // Cleared on every redraw so text typed for one mode or unit is never applied under
        // another.
        et_dH.setText("");
        P_format = getResources().getStringArray(R.array.P_opt)[format];
        // Keeps only the text between the first "(" and the last character, so a label shaped like
        // "Name (unit)" gives "unit"; a label without "(" is used whole.
        if (P_format.contains("(")) {
            P_format = P_format.substring(P_format.indexOf("(") + 1,
                    P_format .length() - 1);
        }
        switch (gps_Map.type_H) {
            // GPS mode: the field edits the height, and tv_Po shows the current shift converted
            // from metres to the user's unit, rounded to whole numbers.
            case 0:
                bt_P.setVisibility(View.GONE);
                bt_QFE.setVisibility(View.GONE);
                bt_QNH.setVisibility(View.GONE);
                bt_QNE.setVisibility(View.GONE);
                bt_H0.setVisibility(View.VISIBLE);
                et_dH.setEnabled(true);
                tv_dH.setText(getString(R.string.GPS_Dial_dH_Msg)
                        .concat(", ")
                        .concat(F.getH(getActivity())));
                tv_Po.setText(String.format(Locale.ROOT, "dH=%.0f",
                        F.toH(gps_Map.dH,
                                "m",
                                F.getH(getActivity()))));

                break;
            // Modes 1 and 4 are read-only here; H0 is INVISIBLE rather than GONE, so it still
            // takes up its space.
            case 1:
            case 4:
                bt_P.setVisibility(View.GONE);
                bt_QFE.setVisibility(View.GONE);
                bt_QNH.setVisibility(View.GONE);
                bt_QNE.setVisibility(View.GONE);
                bt_H0.setVisibility(View.INVISIBLE);
                tv_Po.setText("");
                et_dH.setEnabled(false);
                tv_dH.setText(getString(R.string.GPS_Dial_dH_ist_Msg));
                break;
            // Barometric modes: format 0 shows one decimal, 1 shows none and 2 shows two, each
            // after converting Po from hPa to the chosen unit.
            case 2:
            case 3:
                et_dH.setEnabled(true);
                switch (format) {
                    case 1:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.0f",
                                F.toP(gps_Map.Po,
                                        "hPa", P_format)));
                        break;
                    case 0:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.1f",
                                F.toP(gps_Map.Po,
                                        "hPa", P_format)));
                        break;
                    case 2:
                        tv_Po.setText(String.format(Locale.ROOT, "Po=%.2f",
                                F.toP(gps_Map.Po,
                                        "hPa", P_format)));
                }
                bt_QFE.setVisibility(View.VISIBLE);
                bt_QNH.setVisibility(View.VISIBLE);
                bt_QNE.setVisibility(View.VISIBLE);
                bt_H0.setVisibility(View.GONE);
                bt_P.setVisibility(View.VISIBLE);
                // The unit button shows the active unit, and tapping it moves to the next one.
                bt_P.setText(P_format);
                tv_dH.setText(getString(R.string.GPS_Dial_dH_bar));
                break;
        }
    }

}
