/*
 * Builds and runs a settings dialog for the GPS map screen, backed by the app's default
 * SharedPreferences. onCreateDialog inflates the layout, reads every stored option into a spinner,
 * radio button, slider or switch, and hooks up listeners that only update labels, fields and hint
 * toasts. Slider positions are converted into stored units as the user drags and held in the int
 * and float fields. Nothing is written until the Save button runs; it copies every control back
 * into preferences. Several keys are removed instead of written when the value equals the default
 * used on load, so an absent key reads back as the same choice.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * The class implements View.OnClickListener so that one shared hint toast can serve the
 * screen-mode radio buttons and a few switches that register `this`.
 */
public class frag_Dialog_View_GPSMap extends DialogFragment implements View.OnClickListener {

    /**
     * Default shared preferences, fetched once in onCreateDialog and used both to fill the
     * controls and later by the Save handler, which runs after the method has returned.
     */
    SharedPreferences Options;

    /**
     * Screen-mode radios map to the stored GPS_Screen_Mode value 0 (auto), 1 (portrait) and 2
     * (landscape), as the comment on the load switch states.
     */
    RadioButton rb_Land, rb_Port, rb_Auto;
    RadioButton rb_Title_PPM, rb_Title_Route;
    RadioButton rb_Info_PPM, rb_Info_Route;
    /**
     * The four int sliders each have a matching int field and label; the field holds the value in
     * stored units, not the raw slider progress.
     */
    SeekBar sb_GPS_Freq, sb_R_Tap, sb_dX_Tap, sb_DB_Tap;
    /**
     * Working values written by the slider listeners and read by the Save handler; until the user
     * moves a slider they keep exactly what was loaded from preferences.
     */
    int r_tap, gps_freq, dx_tap, db_tap;
    TextView tv_GPS_Freq, tv_R_Tap, tv_dX_Tap, tv_DB_Tap, tv_scr_Down, tv_scr_Down_L;
    SeekBar sb_scr_Down, sb_scr_Down_L;
    TextView tv_B_Size_P, tv_B_Size_L;
    SeekBar sb_B_Size_P, sb_B_Size_L;
    Switch sw_cur_GP;
    Switch sw_Hide_Nav_Button, sw_Full;
    Switch sw_GPS_Time, sw_Setka, sw_Bat, sw_AP_VPP, sw_Vert_Line, sw_Hor_Line;
    Switch sw_Acc, sw_Scale, sw_Compas, sw_User, sw_R, sw_FL, sw_BUR;
    Switch sw_Round_MK, sw_Round_D, sw_Round_Time, sw_UTC_Time;
    Switch sw_GPS_Offline, sw_Scaled_Tiles;
    Switch sw_Plane_Setka, sw_Plane_Not;
    Switch sw_Smart_OBST, sw_OSM_Scale, sw_GPS_Dialog, sw_GP_Kurs, sw_GP_W;
    /**
     * Screen split percentages for portrait and landscape, in half-percent steps (value = 50 +
     * progress / 2).
     */
    float scr_down, scr_down_l;
    /**
     * Icon size percentages for portrait and landscape, in quarter-percent steps (value = progress
     * / 4).
     */
    float b_size_p, b_size_l;
    /**
     * Spinner positions are stored directly as ints, so the order of entries in each adapter
     * defines what a saved index means.
     */
    Spinner sp_AP, sp_RNT, sp_RNT_Term, sp_Cache, sp_Show;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must be assigned before any control is filled, because every setChecked, setSelection
        // and setProgress below reads from it.
        Options = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The ScrollView is only passed as the parent to inflate so the layout's root parameters
        // resolve; with attachToRoot false it is never shown, and the dialog gets myView itself.
        ScrollView scrollView = new ScrollView(getActivity());
        View myView = inflater.inflate(R.layout.dialog_view_gpsmap, scrollView, false);

        sp_Cache = ((Spinner) myView.findViewById(R.id.sp_Cache));
        // Each spinner adapter overrides both row methods only to force 18sp text; the same
        // pattern repeats for every spinner below.
        ArrayAdapter<String> CacheList = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.cache_Typs)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The dropdown row is built with super.getView, so dropdown entries use the
                // simple_spinner_item layout with the same enlarged text size.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        sp_Cache.setAdapter(CacheList);
        // An index of 0 is the default when the key is absent; the Save handler deletes the key
        // for position 0, so both paths land on the first entry.
        sp_Cache.setSelection(Options.getInt("cache_Type", 0));

        sp_Show = ((Spinner) myView.findViewById(R.id.sp_Show));
        // Built without an array resource; entries are appended in code, so their add order sets
        // the stored show_Obj_Type index (0 through 4).
        ArrayAdapter<String> ShowList = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        // Position 0, the default used on load and the value that causes the key to be removed on
        // save.
        ShowList.add(getString(R.string.st_AirField));
        ShowList.add(getString(R.string.st_navWPT));
        ShowList.add(getString(R.string.db_Own_Area));
        ShowList.add(getString(R.string.st_AW));
        ShowList.add(getString(R.string.st_DB));

        sp_Show.setAdapter(ShowList);
        sp_Show.setSelection(Options.getInt("show_Obj_Type", 0));

        sp_AP = ((Spinner) myView.findViewById(R.id.sp_AP));
        ArrayAdapter<String> APList = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.title_AP)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the closed spinner shows the colored text; the dropdown override below sets
                // size but no color. Each spinner gets its own color so they can be told apart.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(0xFF00BBFF);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        sp_AP.setAdapter(APList);
        // Default 6 here must match the check in the Save handler, which removes title_AP when
        // position 6 is chosen.
        sp_AP.setSelection(Options.getInt("title_AP", 6));

        sp_RNT = ((Spinner) myView.findViewById(R.id.sp_RNT));
        sp_RNT_Term = ((Spinner) myView.findViewById(R.id.sp_RNT_Term));
        ArrayAdapter<String> RNTList = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.title_RNT)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(0xFFFF8080);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        // A second adapter over the same title_RNT array, separate so the terminal spinner can
        // show a different text color from the en-route one.
        ArrayAdapter<String> RNTTermList = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.title_RNT)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(0xFFCCBB00);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                return v;
            }
        };
        sp_RNT.setAdapter(RNTList);
        sp_RNT_Term.setAdapter(RNTTermList);
        // Defaults 2 (en-route) and 4 (terminal) pair with the removal checks for those same
        // positions in the Save handler.
        sp_RNT.setSelection(Options.getInt("title_RNT_enroute", 2));                //указываем настроеный элемент

        sp_RNT_Term.setSelection(Options.getInt("title_RNT_terminal", 4));                //указываем настроеный элемент


        //найти экраны
        rb_Auto = (RadioButton) myView.findViewById(R.id.rb_Scr_Auto);
        rb_Port = (RadioButton) myView.findViewById(R.id.rb_Scr_Port);
        rb_Land = (RadioButton) myView.findViewById(R.id.rb_Scr_Land);
        //найти заголовки
        rb_Title_Route = (RadioButton) myView.findViewById(R.id.rb_Title_Route);
        rb_Title_PPM = (RadioButton) myView.findViewById(R.id.rb_Title_PPM);
        //найти информацию
        rb_Info_Route = (RadioButton) myView.findViewById(R.id.rb_Info_Route);
        rb_Info_PPM = (RadioButton) myView.findViewById(R.id.rb_Info_PPM);
        //показать настройки
        //экран
        switch (Options.getInt("GPS_Screen_Mode", 0)) {                                               // тип 0 авто 1- Портрет 2 - ландшафт
            // A stored value outside 0–2 leaves all three radios unchecked; Save then writes
            // nothing for this key, so the unknown value is kept.
            case 0:
                rb_Auto.setChecked(true);
                break;
            case 1:
                rb_Port.setChecked(true);
                break;
            case 2:
                rb_Land.setChecked(true);
                break;
        }
        //заголовок
        if (Options.getBoolean("GPS_Title_Route", true)) {
            rb_Title_Route.setChecked(true);
        } else {
            rb_Title_PPM.setChecked(true);
        }
        //информация
        if (Options.getBoolean("GPS_Info_Route", false)) {
            rb_Info_Route.setChecked(true);
        } else {
            rb_Info_PPM.setChecked(true);
        }
        //иконки
        rb_Auto.setOnClickListener(this);
        rb_Port.setOnClickListener(this);
        rb_Land.setOnClickListener(this);


        //Найти Ползунки
        sb_GPS_Freq = (SeekBar) myView.findViewById(R.id.sb_GPS_Freq);
        tv_GPS_Freq = (TextView) myView.findViewById(R.id.tv_GPS_Freq);
        // Default 500 ms gives progress (500 − 50) / 10 = 45; the inverse in the listener is
        // progress × 10 + 50, so only values of 50 plus a multiple of 10 map back exactly.
        gps_freq = Options.getInt("GPS_Freq_Update", 500);
        tv_GPS_Freq.setText(getString(R.string.opt_GPS_Freq) + ": " + gps_freq + "mc");
        // setProgress is called before the listener is attached, so this call does not trigger
        // onProgressChanged and does not round the loaded value; a stored 505 keeps 505 until the
        // slider is moved.
        sb_GPS_Freq.setProgress((gps_freq - 50) / 10);
        sb_GPS_Freq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 0 gives 50 ms and progress 45 gives 500 ms. The label always
                // shows the converted value, not the raw progress.
                gps_freq = progress * 10 + 50;
                tv_GPS_Freq.setText(getString(R.string.opt_GPS_Freq) + ": " + gps_freq + "mc");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_R_Tap = (SeekBar) myView.findViewById(R.id.sb_R_Tap);
        tv_R_Tap = (TextView) myView.findViewById(R.id.tv_R_Tap);
        // The slider progress is the percentage itself, with no scaling; default 10%.
        r_tap = Options.getInt("R_Tap", 10);
        tv_R_Tap.setText(getString(R.string.opt_R_Tap) + " - " + r_tap + "%");
        sb_R_Tap.setProgress(r_tap);
        sb_R_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                r_tap = progress;
                tv_R_Tap.setText(getString(R.string.opt_R_Tap) + " - " + r_tap + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_dX_Tap = (SeekBar) myView.findViewById(R.id.sb_dX_Tap);
        tv_dX_Tap = (TextView) myView.findViewById(R.id.tv_dX_Tap);
        dx_tap = Options.getInt("dX_Tap", 6);
        tv_dX_Tap.setText(getString(R.string.opt_dX_Tap) + " - " + dx_tap + "px");
        // Stored pixels are scaled by 4 for finer slider travel; default 6 px becomes progress 24.
        sb_dX_Tap.setProgress(dx_tap * 4);
        sb_dX_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division: progress 24 to 27 all yield 6 px, so four slider positions
                // share each stored value.
                dx_tap = progress / 4;
                tv_dX_Tap.setText(getString(R.string.opt_dX_Tap) + " - " + dx_tap + "px");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_DB_Tap = (SeekBar) myView.findViewById(R.id.sb_DB_Tap);
        tv_DB_Tap = (TextView) myView.findViewById(R.id.tv_DB_Tap);
        // Default 250 ms gives progress (250 − 50) / 5 = 40; the listener reverses it as progress
        // × 5 + 50.
        db_tap = Options.getInt("db_Tap", 250);
        tv_DB_Tap.setText(getString(R.string.opt_DB_Tap) + " - " + db_tap + "ms");
        sb_DB_Tap.setProgress((db_tap - 50) / 5);
        sb_DB_Tap.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                db_tap = progress * 5 + 50;
                tv_DB_Tap.setText(getString(R.string.opt_DB_Tap) + " - " + db_tap + "ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_scr_Down = (SeekBar) myView.findViewById(R.id.sb_scr_Down);
        tv_scr_Down = (TextView) myView.findViewById(R.id.tv_scr_Down);
        // Stored as a float with default 67. The label shows float concatenation such as "67.0%",
        // passed as a string argument into the resource format pattern under Locale.ROOT.
        scr_down = Options.getFloat("scr_Down", 67);
        tv_scr_Down.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3), scr_down + "%"));
        // Rounds before doubling, so the thumb lands on a whole percent: 67 gives progress 34, but
        // a stored 67.5 rounds to 18 and shows at 36 (68.0). The field keeps 67.5 until the slider
        // is moved.
        sb_scr_Down.setProgress(Math.round((scr_down - 50f)) * 2);
        sb_scr_Down.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step is 0.5%: progress 34 gives 67.0 and 35 gives 67.5.
                scr_down = 50F + ((float) progress / 2F);
                tv_scr_Down.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3), scr_down + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_scr_Down_L = (SeekBar) myView.findViewById(R.id.sb_scr_Down_L);
        tv_scr_Down_L = (TextView) myView.findViewById(R.id.tv_scr_Down_L);
        scr_down_l = Options.getFloat("scr_Down_Land", 67);
        tv_scr_Down_L.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3_L), scr_down_l + "%"));
        // Same conversion as the portrait slider above, applied to the landscape key
        // scr_Down_Land.
        sb_scr_Down_L.setProgress(Math.round((scr_down_l - 50f)) * 2);
        sb_scr_Down_L.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scr_down_l = 50F + ((float) progress / 2F);
                tv_scr_Down_L.setText(String.format(Locale.ROOT, getString(R.string.tl_cbp_GPS_2_3_L), scr_down_l + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_B_Size_P = (SeekBar) myView.findViewById(R.id.sb_B_Size_P);
        tv_B_Size_P = (TextView) myView.findViewById(R.id.tv_B_Size_P);
        b_size_p = Options.getFloat("img_Button_Size_P", 0);
        tv_B_Size_P.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_P), b_size_p + "%"));
        // Quarter-percent resolution: a stored 2.5 becomes progress 10, and progress 10 / 4 gives
        // back 2.5. The default 0 puts the thumb at the start.
        sb_B_Size_P.setProgress(Math.round(b_size_p * 4));
        sb_B_Size_P.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                b_size_p = ((float) progress / 4F);
                tv_B_Size_P.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_P), b_size_p + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sb_B_Size_L = (SeekBar) myView.findViewById(R.id.sb_B_Size_L);
        tv_B_Size_L = (TextView) myView.findViewById(R.id.tv_B_Size_L);
        b_size_l = Options.getFloat("img_Button_Size_L", 0);
        tv_B_Size_L.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_L), b_size_l + "%"));
        sb_B_Size_L.setProgress(Math.round(b_size_l * 4));
        sb_B_Size_L.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                b_size_l = ((float) progress / 4F);
                tv_B_Size_L.setText(String.format(Locale.ROOT, getString(R.string.tl_img_Button_Size_L), b_size_l + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Hide-nav, full-screen and scaled-tiles switches register `this`, so clicking them only
        // shows the shared hint toast; their state is read on Save.
        sw_Hide_Nav_Button = (Switch) myView.findViewById(R.id.sw_Hide_Nav_Button);
        sw_Hide_Nav_Button.setOnClickListener(this);
        // setChecked from code does not fire an OnClickListener, so filling switches from
        // preferences never triggers toasts.
        sw_Hide_Nav_Button.setChecked(Options.getBoolean("sw_GPS_Hide_Nav_Button", false));
        sw_cur_GP = (Switch) myView.findViewById(R.id.sw_cur_GP);
        sw_cur_GP.setChecked(Options.getBoolean("sw_GPS_cur_GP", true));
        sw_Full = (Switch) myView.findViewById(R.id.sw_Full);
        sw_Full.setOnClickListener(this);
        sw_Full.setChecked(Options.getBoolean("cbp_GPS_FullScreen", false));
        sw_Setka = (Switch) myView.findViewById(R.id.sw_Setka);
        sw_Setka.setChecked(Options.getBoolean("cbp_GPS_Setka", true));
        sw_Vert_Line = (Switch) myView.findViewById(R.id.sw_Vert_Line);
        sw_Vert_Line.setChecked(Options.getBoolean("sw_Vert_Line", true));
        sw_Hor_Line = (Switch) myView.findViewById(R.id.sw_Hor_Line);
        sw_Hor_Line.setChecked(Options.getBoolean("sw_Hor_Line", true));
        sw_Acc = (Switch) myView.findViewById(R.id.sw_Acc);
        sw_Acc.setChecked(Options.getBoolean("cbp_GPS_Acc", true));
        sw_Scale = (Switch) myView.findViewById(R.id.sw_Scale);
        sw_Scale.setChecked(Options.getBoolean("cbp_GPS_Scale", true));
        sw_Compas = (Switch) myView.findViewById(R.id.sw_Compas);
        sw_Compas.setChecked(Options.getBoolean("cbp_GPS_Compas", true));
        sw_FL = (Switch) myView.findViewById(R.id.sw_FL);
        sw_FL.setChecked(Options.getBoolean("sw_GPS_Info_FL", false));
        sw_R = (Switch) myView.findViewById(R.id.sw_R);
        sw_R.setChecked(Options.getBoolean("sw_GPS_Info_R", false));
        sw_BUR = (Switch) myView.findViewById(R.id.sw_BUR);
        sw_BUR.setChecked(Options.getBoolean("sw_GPS_Info_BUR", false));
        sw_User = (Switch) myView.findViewById(R.id.sw_User);
        sw_User.setChecked(Options.getBoolean("GPS_btn_User", false));
        //настройки нарисованного самолета
        sw_Plane_Setka = (Switch) myView.findViewById(R.id.sw_Plane_Setka);
        sw_Plane_Setka.setChecked(Options.getBoolean("sw_Plane_Setka", true));
        sw_Plane_Not = (Switch) myView.findViewById(R.id.sw_Plane_Not);
        sw_Plane_Not.setChecked(Options.getBoolean("sw_Plane_Not", false));
        //настройки округления
        sw_Round_MK = (Switch) myView.findViewById(R.id.sw_Round_MK);
        sw_Round_MK.setChecked(Options.getBoolean("GPS_Round_MK", false));
        sw_Round_D = (Switch) myView.findViewById(R.id.sw_Round_D);
        sw_Round_D.setChecked(Options.getBoolean("GPS_Round_D", false));
        sw_GPS_Time = (Switch) myView.findViewById(R.id.sw_GPS_Time);
        // A click on a Switch toggles it before the listener runs, so isChecked here is the new
        // state and the matching on/off explanation is shown.
        sw_GPS_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_GPS_Time.isChecked())
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_Time_sumOn, Toast.LENGTH_LONG).show();
                else
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_Time_sumOff, Toast.LENGTH_LONG).show();
            }
        });
        // The listener is attached first, but restoring the state here raises no toast, since only
        // user clicks reach an OnClickListener.
        sw_GPS_Time.setChecked(Options.getBoolean("cbp_GPS_Time", true));
        sw_Round_Time = (Switch) myView.findViewById(R.id.sw_Round_Time);
        sw_Round_Time.setChecked(Options.getBoolean("GPS_Round_Time", false));
        sw_UTC_Time = (Switch) myView.findViewById(R.id.sw_UTC_Time);
        sw_UTC_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_UTC_Time.isChecked())
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_UTC_sumOn, Toast.LENGTH_LONG).show();
                else
                    myToast.make_Blue(getActivity(), R.string.Opt_GPS_UTC_sumOff, Toast.LENGTH_LONG).show();
            }
        });
        sw_UTC_Time.setChecked(Options.getBoolean("cbp_GPS_UTC", false));
        //включения режима карта offline
        sw_GPS_Offline = (Switch) myView.findViewById(R.id.sw_GPS_Offline);
        // Toasts explain offline mode when it is switched on or off; the setting itself is only
        // stored on Save.
        sw_GPS_Offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sw_GPS_Offline.isChecked())
                    myToast.make_Blue(getActivity(), R.string.cbp_GPS_Offline_On, Toast.LENGTH_LONG).show();
                else
                    myToast.make_Blue(getActivity(), R.string.cbp_GPS_Offline_Off, Toast.LENGTH_LONG).show();
            }
        });
        sw_GPS_Offline.setChecked(Options.getBoolean("cbp_GPS_Offline", false));
        //зум тайлов по DPI
        sw_Scaled_Tiles = (Switch) myView.findViewById(R.id.sw_Scaled_Tiles);
        sw_Scaled_Tiles.setOnClickListener(this);
        sw_Scaled_Tiles.setChecked(Options.getBoolean("tiles_Scaled_DPI", false));
        sw_Bat = (Switch) myView.findViewById(R.id.sw_Bat);
        sw_Bat.setChecked(Options.getBoolean("sw_Bat", false));
        sw_AP_VPP = (Switch) myView.findViewById(R.id.sw_AP_VPP);
        sw_AP_VPP.setChecked(Options.getBoolean("sw_AP_VPP", false));
        sw_Smart_OBST = (Switch) myView.findViewById(R.id.sw_Smart_OBST);
        sw_Smart_OBST.setChecked(Options.getBoolean("sw_Smart_OBST", false));
        //масштабная линейка для OSM
        sw_OSM_Scale = (Switch) myView.findViewById(R.id.sw_OSM_Scale);
        sw_OSM_Scale.setChecked(Options.getBoolean("sw_OSM_Scale", false));
        sw_GPS_Dialog = (Switch) myView.findViewById(R.id.sw_GPS_Dialog);
        sw_GPS_Dialog.setChecked(Options.getBoolean("sw_GPS_Dialog", true));
        //Курс по ГП
        sw_GP_Kurs = (Switch) myView.findViewById(R.id.sw_GP_Kurs);
        sw_GP_Kurs.setChecked(Options.getBoolean("Kurs_po_GP", false));
        sw_GP_W = (Switch) myView.findViewById(R.id.sw_GP_W);
        sw_GP_W.setChecked(Options.getBoolean("W_po_GP", false));

        // Returns the dialog without showing it; the DialogFragment shows it, and all saving
        // happens in the positive button callback.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pc_GPS_Vid)
                .setView(myView)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Every write below uses its own edit().apply(). Each change becomes visible
                    // in memory as soon as apply returns, while the disk write happens in the
                    // background.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // At most one of the three radios is checked when the stored mode was
                        // valid; if none is, GPS_Screen_Mode is left unchanged.
                        if (rb_Auto.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 0).apply();
                        }
                        if (rb_Port.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 1).apply();
                        }
                        if (rb_Land.isChecked()) {
                            Options.edit().putInt("GPS_Screen_Mode", 2).apply();
                        }
                        //заголовки
                        if (rb_Title_Route.isChecked()) {
                            Options.edit().putBoolean("GPS_Title_Route", true).apply();
                        } else {
                            Options.edit().putBoolean("GPS_Title_Route", false).apply();
                        }
                        //информация
                        if (rb_Info_Route.isChecked()) {
                            Options.edit().putBoolean("GPS_Info_Route", true).apply();
                        } else {
                            Options.edit().putBoolean("GPS_Info_Route", false).apply();
                        }

                        //радиус захвата точки
                        Options.edit().putInt("R_Tap", r_tap).apply();
                        //частота обновления
                        Options.edit().putInt("GPS_Freq_Update", gps_freq).apply();
                        //дельта захвата линии
                        Options.edit().putInt("dX_Tap", dx_tap).apply();
                        //дельта двойного тапа
                        Options.edit().putInt("db_Tap", db_tap).apply();
                        //тип кэша
                        if (sp_Cache.getSelectedItemPosition() == 0)
                            Options.edit().remove("cache_Type").apply();
                        else
                            Options.edit().putInt("cache_Type", sp_Cache.getSelectedItemPosition()).apply();
                        //что показывать
                        if (sp_Show.getSelectedItemPosition() == 0)
                            Options.edit().remove("show_Obj_Type").apply();
                        else
                            Options.edit().putInt("show_Obj_Type", sp_Show.getSelectedItemPosition()).apply();
                        // Sentinel positions for removal must match the setSelection defaults on
                        // load (0, 0, 6, 2, 4); changing one without the other would make a
                        // removed key reload as a different entry.
                        if (sp_AP.getSelectedItemPosition() == 6)
                            Options.edit().remove("title_AP").apply();
                        else
                            Options.edit().putInt("title_AP", sp_AP.getSelectedItemPosition()).apply();
                        if (sp_RNT.getSelectedItemPosition() == 2)
                            Options.edit().remove("title_RNT_enroute").apply();
                        else
                            Options.edit().putInt("title_RNT_enroute", sp_RNT.getSelectedItemPosition()).apply();
                        if (sp_RNT_Term.getSelectedItemPosition() == 4)
                            Options.edit().remove("title_RNT_terminal").apply();
                        else
                            Options.edit().putInt("title_RNT_terminal", sp_RNT_Term.getSelectedItemPosition()).apply();
                        // Floats are saved as they are, even when untouched, so a loaded off-step
                        // value such as 67.5 survives a Save without the slider's rounding.
                        Options.edit().putFloat("scr_Down", scr_down).apply();
                        Options.edit().putFloat("scr_Down_Land", scr_down_l).apply();
                        //размер иконок
                        Options.edit().putFloat("img_Button_Size_P", b_size_p).apply();
                        Options.edit().putFloat("img_Button_Size_L", b_size_l).apply();
                        // Switches saved with putBoolean store their state every time; the
                        // switches around them use remove or put so that the default state leaves
                        // no key.
                        Options.edit().putBoolean("sw_GPS_Hide_Nav_Button", sw_Hide_Nav_Button.isChecked()).apply();
                        Options.edit().putBoolean("sw_GPS_cur_GP", sw_cur_GP.isChecked()).apply();
                        //кнопки показа и свитчи
                        Options.edit().putBoolean("cbp_GPS_FullScreen", sw_Full.isChecked()).apply();
                        // Grid, vertical-line and horizontal-line default to true on load, so a
                        // checked switch removes the key and only false is ever stored.
                        if (sw_Setka.isChecked())
                            Options.edit().remove("cbp_GPS_Setka").apply();
                        else
                            Options.edit().putBoolean("cbp_GPS_Setka", false).apply();
                        if (sw_Vert_Line.isChecked())
                            Options.edit().remove("sw_Vert_Line").apply();
                        else
                            Options.edit().putBoolean("sw_Vert_Line", false).apply();
                        if (sw_Hor_Line.isChecked())
                            Options.edit().remove("sw_Hor_Line").apply();
                        else
                            Options.edit().putBoolean("sw_Hor_Line", false).apply();
                        Options.edit().putBoolean("cbp_GPS_Acc", sw_Acc.isChecked()).apply();
                        Options.edit().putBoolean("sw_Bat", sw_Bat.isChecked()).apply();
                        Options.edit().putBoolean("cbp_GPS_Scale", sw_Scale.isChecked()).apply();
                        Options.edit().putBoolean("cbp_GPS_Compas", sw_Compas.isChecked()).apply();
                        // The opposite pattern for switches whose load default is false: true is
                        // stored, and unchecking removes the key so it reads back as false.
                        if (sw_FL.isChecked())
                            Options.edit().putBoolean("sw_GPS_Info_FL", true).apply();
                        else
                            Options.edit().remove("sw_GPS_Info_FL").apply();
                        if (sw_R.isChecked())
                            Options.edit().putBoolean("sw_GPS_Info_R", true).apply();
                        else
                            Options.edit().remove("sw_GPS_Info_R").apply();
                        if (sw_BUR.isChecked())
                            Options.edit().putBoolean("sw_GPS_Info_BUR", true).apply();
                        else
                            Options.edit().remove("sw_GPS_Info_BUR").apply();
                        Options.edit().putBoolean("GPS_btn_User", sw_User.isChecked()).apply();
                        //округление
                        Options.edit().putBoolean("GPS_Round_MK", sw_Round_MK.isChecked()).apply();
                        Options.edit().putBoolean("GPS_Round_D", sw_Round_D.isChecked()).apply();
                        // Load default is true, so a checked switch removes the key and unchecking
                        // stores false.
                        if (sw_GPS_Time.isChecked())
                            Options.edit().remove("cbp_GPS_Time").apply();
                        else
                            Options.edit().putBoolean("cbp_GPS_Time", false).apply();
                        if (sw_Round_Time.isChecked())
                            Options.edit().putBoolean("GPS_Round_Time", true).apply();
                        else
                            Options.edit().remove("GPS_Round_Time").apply();
                        Options.edit().putBoolean("cbp_GPS_UTC", sw_UTC_Time.isChecked()).apply();
                        Options.edit().putBoolean("cbp_GPS_Offline", sw_GPS_Offline.isChecked()).apply();
                        Options.edit().putBoolean("tiles_Scaled_DPI", sw_Scaled_Tiles.isChecked()).apply();
                        Options.edit().putBoolean("sw_Plane_Setka", sw_Plane_Setka.isChecked()).apply();
                        // Load default false; the key exists only while the switch is on.
                        if (sw_Plane_Not.isChecked())
                            Options.edit().putBoolean("sw_Plane_Not", true).apply();
                        else
                            Options.edit().remove("sw_Plane_Not").apply();
                        Options.edit().putBoolean("sw_AP_VPP", sw_AP_VPP.isChecked()).apply();
                        Options.edit().putBoolean("sw_Smart_OBST", sw_Smart_OBST.isChecked()).apply();
                        //масштабная линейка для OSM
                        Options.edit().putBoolean("sw_OSM_Scale", sw_OSM_Scale.isChecked()).apply();
                        Options.edit().putBoolean("sw_GPS_Dialog", sw_GPS_Dialog.isChecked()).apply();
                        Options.edit().putBoolean("Kurs_po_GP", sw_GP_Kurs.isChecked()).apply();
                        Options.edit().putBoolean("W_po_GP", sw_GP_W.isChecked()).apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    // Leaves preferences untouched; any slider or switch changes are lost when the
                    // dialog closes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Shared handler for the screen-mode radios and the switches that registered `this`; it
     * ignores which view was clicked and always shows the same hint toast.
     */
    @Override
    public void onClick(View v) {
        myToast.make_Blue(getActivity(), R.string.sum_p_Icon_Obj, Toast.LENGTH_LONG).show();
    }

}
