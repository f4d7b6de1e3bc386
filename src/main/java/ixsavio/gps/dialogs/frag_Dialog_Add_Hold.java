/*
 * Builds the dialog for adding or editing a holding-pattern record in the holds table of one of
 * the databases in gps_Map.nav_dbs. The static Bundle bun, filled by init() or rebuilt from saved
 * state, supplies the database index, record id, default coordinates and name; an id below zero
 * means a new record. onCreateDialog links the views and fills them from bun or from the stored
 * row. Save converts the entered values back to stored units and passes a HOLD to
 * load_Objects.add_Hold_to_DB, then redraws the map. onSaveInstanceState writes bun and the field
 * texts so that a recreated dialog starts from them.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.io.File;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.HOLD;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import ixsavio.ras.GK;

public class frag_Dialog_Add_Hold extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    EditText et_Name, et_Lat, et_Lon, et_DT, et_V, et_MK, etInfo, et_Kren;
    Spinner sp_dbs, sp_gk_sys, sp_show;
    RadioButton rb_IK, rb_MK, rb_L, rb_R, rb_D, rb_T;
    TextView tv_V;
    Switch sw_Edit;
    ArrayAdapter<String> a_dbs;
    /**
     * Static, so it is shared by every instance; it holds the keys dbs, id, Lat, Lon and name, and
     * after recreation the saved field texts as well.
     */
    static Bundle bun;
    /**
     * dbs indexes gps_Map.nav_dbs; id_hold is the edited row's _id, or -1 for a new hold;
     * GP_format is a 1-based index into R.array.GP_opt.
     */
    int dbs, id_hold, GP_format;      // GP_format - формат отображения ГП
    String s; // Формат ввода/вывода координат

    @Override
    public Dialog onCreateDialog(Bundle sIS) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_add_hold, new LinearLayout(getActivity()),
                false);

        s = IxsaVio.Options.getString("lpGP", "0"); // загружаем формат ввода/вывода
        // Stored option is 0-based while GP_format is 1-based; an empty option gives 1.
        if ((s != null) && (!s.isEmpty())) GP_format = Integer.parseInt(s)+1;
        else GP_format = 1;

        sp_dbs = view.findViewById(R.id.sp_NameDB);
        a_dbs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int p, View cView, ViewGroup prnt) {
                @SuppressLint("ViewHolder") View view = super.getView(p, cView, prnt);
                ((TextView) view).setTextSize(22f);
                return view;
            }

            @Override
            public View getDropDownView(int p, View cView, ViewGroup prnt) {
                @SuppressLint("ViewHolder") View view = super.getView(p, cView, prnt);
                ((TextView) view).setTextSize(22f);
                return view;
            }
        };
        // One entry per database in list order, so a spinner position is also an index into
        // gps_Map.nav_dbs.
        for (int i = 0; i < gps_Map.nav_dbs.size(); i++) a_dbs.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());
        sp_dbs.setAdapter(a_dbs);
        sp_dbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps dbs in step with the spinner; Save writes to the database at this index.
                dbs = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Names the coordinate system of typed coordinates; Save converts positions 1 to 4 to
        // WGS84 and takes any other position as WGS84 already.
        sp_gk_sys = view.findViewById(R.id.sp_GK_Sys);
        sp_gk_sys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.GK_Sys)) {
            @Override
            public View getView(int p, View cView, ViewGroup prnt) {
                @SuppressLint("ViewHolder") View view = super.getView(p, cView, prnt);
                ((TextView) view).setTextSize(22f);
                return view;
            }

            @Override
            public View getDropDownView(int p, View cView, ViewGroup prnt) {
                @SuppressLint("ViewHolder") View view = super.getView(p, cView, prnt);
                ((TextView) view).setTextSize(22f);
                return view;
            }
        });

        rb_IK = view.findViewById(R.id.rb_IK);
        rb_MK = view.findViewById(R.id.rb_MK);
        rb_L = view.findViewById(R.id.rb_Left);
        rb_R = view.findViewById(R.id.rb_Right);
        // Only the distance/time pair gets the listener; toggling it clears et_DT and switches its
        // input type through set_DT_Input(true).
        rb_D = view.findViewById(R.id.rb_D_ob);  rb_D.setOnCheckedChangeListener(this);
        rb_T = view.findViewById(R.id.rb_TM);    rb_T.setOnCheckedChangeListener(this);

        sp_show = view.findViewById(R.id.sp_Show);

        et_Name = view.findViewById(R.id.et_Name);
        et_Lat = view.findViewById(R.id.et_Lat);
        et_Lon = view.findViewById(R.id.et_Lon);
        et_MK = view.findViewById(R.id.et_MK);
        et_DT = view.findViewById(R.id.et_D);
        et_Kren = view.findViewById(R.id.et_Kren);
        et_V = view.findViewById(R.id.et_V);
        etInfo = view.findViewById(R.id.et_Info);

        // Определяем и отображаем единицу измерения расстояния
        rb_D.setText(getString(R.string.hp_D_seg).concat(", ").concat(F.getS(getActivity())));

        // Определяем и отображаем единицу измерения скорости
        tv_V = view.findViewById(R.id.tv_V);
        tv_V.setText(getString(R.string.st_tvNTS_V).concat(", ").concat(F.getV(getActivity())));

        sw_Edit = view.findViewById(R.id.sw_Edit);
        Button btConvert = view.findViewById(R.id.bt_Convert_GP);
        btConvert.setText(String.format(getString(R.string.DB_convert_GP),
                getResources().getStringArray(R.array.GP_opt)[GP_format-1]));
        btConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the formats 1, 2, 5 and back to 1, skipping 3 and 4: from 2 the increment
                // gives 3, which becomes 5; from 5 it gives 6, which wraps to 1.
                if (++GP_format == 3) GP_format = 5;
                if (GP_format == 6) GP_format = 1;
                ((Button) v).setText(String.format(getString(R.string.DB_convert_GP),
                        getResources().getStringArray(R.array.GP_opt)[GP_format-1]));
                // проверяем _LatLon
                if (et_Lat.getText().length() < 1) et_Lat.setText("0");
                // An empty field becomes "0" so that parseDeg always gets a number to convert.
                if (et_Lon.getText().length() < 1) et_Lon.setText("0");
                // конвертируем
                et_Lat.setText(F.DegToStr(F.parseDeg(et_Lat.getText().toString()), GP_format, false));
                et_Lon.setText(F.DegToStr(F.parseDeg(et_Lon.getText().toString()), GP_format, false));
            }
        });

        Button btClear = view.findViewById(R.id.bt_Clear);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_Name.getText().clear();
            }
        });

        // On recreation bun is replaced by the saved copy. That copy already holds the keys from
        // init, because onSaveInstanceState writes bun before the field texts.
        if ((sIS != null) && (sIS.size() > 0)) {
            bun = new Bundle();
            bun.putAll(sIS);
            et_Name.setText(bun.getString("et_Name", ""));
            et_Lat.setText(bun.getString("et_Lat", ""));
            et_Lon.setText(bun.getString("et_Lon", ""));
            et_MK.setText(bun.getString("et_MK", ""));
            et_DT.setText(bun.getString("et_DT", ""));
            et_V.setText(bun.getString("et_V", ""));
            etInfo.setText(bun.getString("etInfo", ""));
            sw_Edit.setChecked(bun.getBoolean("sw_Edit", false));
            if (bun.getBoolean("rb_MK", false)) rb_MK.setChecked(true);
            else rb_IK.setChecked(true);
            if (bun.getBoolean("rb_L", false)) rb_L.setChecked(true);
            else rb_R.setChecked(true);
            if (bun.getBoolean("rb_D", false)) rb_D.setChecked(true);
            else rb_T.setChecked(true);
        }
        // Runs on both paths, so bun must hold data here, either from init() or from the restored
        // state.
        dbs = bun.getInt("dbs", 0);
        id_hold = bun.getInt("id", -1);

        sp_dbs.setSelection(dbs);
        sw_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set_Enabled_LatLon();
            }
        });
        // Sets the initial enabled state; the listener above only reacts to later changes.
        set_Enabled_LatLon();

        AlertDialog.Builder adb_builder = new AlertDialog.Builder(getActivity());

        if (id_hold < 0) { // Добавляем новую зону ожидания
            adb_builder.setTitle(R.string.GPS_Add_Area_Dialog_Title);
            double lat = bun.getDouble("Lat", 0), lon = bun.getDouble("Lon", 0);
            // The key name, when present, overrides the default, which is built from hemisphere
            // letters and rounded coordinates.
            String namePoint = bun.getString("name", (lat < 0 ? "S" : "N") + F.RoundToStr(lat, 10) +
                    (lon < 0 ? "W" : "E") + F.RoundToStr(lon, 10));
            et_Name.setText(namePoint);
            et_Lat.setText(F.DegToStr(lat, GP_format, false));
            et_Lon.setText(F.DegToStr(lon, GP_format, false));
            // The course type defaults from the option sw_Type_Kurs, where 1 selects the magnetic
            // course.
            if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) rb_MK.setChecked(true);
            else rb_IK.setChecked(true);
            rb_T.setChecked(true);
            rb_R.setChecked(true);
        } else { // Редактируем зону ожидания
            adb_builder.setTitle(R.string.GPS_Edit_Area_Dialog_Title);
            // Reads columns by position: 1 name, 2 latitude, 3 longitude, 4 course, 5 time or
            // distance, 6 speed in km/h, 7 bank, 8 info, 9 show index.
            Cursor c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM holds WHERE _id = " + id_hold, null);
            if (c.moveToFirst()) {
                // The database cannot be changed while editing, because id_hold identifies a row
                // only in this database.
                sp_dbs.setEnabled(false);
                et_Name.setText(c.getString(1));
                // Copies the stored position into bun, so that saving with the edit switch off
                // keeps this location.
                bun.putDouble("Lat", c.getDouble(2));
                bun.putDouble("Lon", c.getDouble(3));
                // Fills only empty fields, so coordinate text restored after recreation is not
                // overwritten.
                if (et_Lat.getText().length() < 1) et_Lat.setText(F.DegToStr(c.getDouble(2), GP_format, false));
                if (et_Lon.getText().length() < 1) et_Lon.setText(F.DegToStr(c.getDouble(3), GP_format, false));
                double azi = c.getDouble(4);
                rb_IK.setChecked(true);                         // Сразу устанавливаем, что это ИК
                // The stored course encodes the turn side: below 360 is a right turn, and a left
                // turn has 360 added, as Save does. F.to360 brings the value back into range for
                // display.
                if (azi < 360) rb_R.setChecked(true);           // Устанавливаем правые/левые
                else rb_L.setChecked(true);
                et_MK.setText(F.RoundToStr(F.to360(azi), 10));

                // A negative value is a time in negative seconds; a zero or positive value is a
                // distance in metres.
                double dt = c.getInt(5); // Время облёта
                if (dt < 0) {
                    rb_T.setChecked(true);
                    // Negative seconds divided by -3600 give hours, so -90 becomes 0.025 h, which
                    // is then formatted with gps_Map.f_Time.
                    et_DT.setText(F.TimeToStr(dt/(-3600d), gps_Map.f_Time));
                } else {
                    rb_D.setChecked(true);
                    et_DT.setText(String.valueOf(F.toS(dt,"m", F.getS(getActivity()))));
                }

                et_V.setText(String.valueOf(F.toV(c.getDouble(6),"km/h", F.getV(getActivity()))));
                et_Kren.setText(String.valueOf(c.getInt(7)));
                etInfo.setText(c.getString(8));
                sp_show.setSelection(c.getInt(9));
            } else id_hold = -1; // Если что не так, то сделаем как будто создаём новый
            c.close();
        }

        // Passes false so that the value just loaded stays in et_DT and only the keyboard type is
        // set.
        set_DT_Input(false); // устанавливаем способ ввода значения дальности.

        adb_builder.setView(view);
        adb_builder.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without a name a red toast is shown and nothing is written.
                if (et_Name.getText().toString().length() < 1) {
                    myToast.make_Red(getActivity(), R.string.err_Create_Hold,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Stores the path of the chosen database under last_DB_Use.
                IxsaVio.Options.edit().putString("last_DB_Use", gps_Map.nav_dbs.get(sp_dbs.getSelectedItemPosition())
                        .getPath()).apply();

                HOLD hold = new HOLD();
                hold.Name = et_Name.getText().toString();

                // Typed coordinates are used only when the switch is on and both fields are
                // filled. Otherwise the position comes from bun's Lat/Lon, and if those are
                // missing, from the current position gps_Map.cur_GP.
                if ((sw_Edit.isChecked()) && (et_Lat.getText().length() >= 1) && (et_Lon.getText().length() >= 1)) {
                    switch (sp_gk_sys.getSelectedItemPosition()) {
                        case 1:
                            hold.GP = GK.SK42_to_WGS84(F.parseDeg(et_Lat.getText().toString()),
                                    F.parseDeg(et_Lon.getText().toString()));
                            break;
                        case 2:
                            hold.GP = GK.SK95_to_WGS84(F.parseDeg(et_Lat.getText().toString()),
                                    F.parseDeg(et_Lon.getText().toString()));
                            break;
                        case 3:
                            hold.GP = GK.PZ90_to_WGS84(F.parseDeg(et_Lat.getText().toString()),
                                    F.parseDeg(et_Lon.getText().toString()));
                            break;
                        case 4:
                            hold.GP = GK.PK_to_WGS84(F.parseDeg(et_Lat.getText().toString()),
                                    F.parseDeg(et_Lon.getText().toString()));
                            break;
                        default: hold.GP = new GeoPoint(F.parseDeg(et_Lat.getText().toString()),
                                F.parseDeg(et_Lon.getText().toString()));
                            break;
                    }
                } else hold.GP = new GeoPoint(bun.getDouble("Lat", gps_Map.cur_GP.getLatitude()),
                        bun.getDouble("Lon", gps_Map.cur_GP.getLongitude()));


                // For a magnetic course, the value of GM.dM at the hold's position is added; with
                // an empty course field the stored course is that value alone, or 0 for a true
                // course.
                double mk_p = 0;
                if (rb_MK.isChecked()) mk_p = ((gps_Map) getActivity()).GM.dM(hold.GP);
                if (et_MK.getText().length() < 1) hold.MK = F.to360(mk_p);
                else hold.MK = F.to360(Double.parseDouble(et_MK.getText().toString())+mk_p);
                // Marks a left turn by adding 360, which is the encoding the edit path decodes.
                if (rb_L.isChecked()) hold.MK += 360;

                // An empty field stores -90, meaning 90 seconds. Times are parsed to hours and
                // multiplied by -3600, so 0.025 h gives -90; distances are converted from the
                // display unit to metres.
                if (et_DT.getText().length() < 1) hold.DT = -90;
                else if (rb_T.isChecked()) hold.DT = (int) (F.parseTime(et_DT.getText().toString()) * -3600);
                else hold.DT = (int) F.toS(Double.parseDouble(et_DT.getText().toString()),
                            F.getS(getActivity()),"m");

                // Если скорость не указана, то 450 км/ч
                if (et_V.getText().length() < 1) hold.V = 450d;
                else hold.V = F.toV(Double.parseDouble(et_V.getText().toString()), F.getV(getActivity()), "km/h");

                // Если крена нет, то считаем его из скорости и угловой скорости
                if (et_Kren.getText().length() < 1) {
                    // Bank from speed and turn rate: tan(bank) = V·ω/g. The constant divided by
                    // 180 gives 0.0524, so 450 km/h (125 m/s) → 6.5 after the multiply, atan(6.5/9.81) ≈
                    // 34°, truncated to an int.
                    double vi = 9.42477798461914d, kr, g = F.G;
                    // With the default speed of 450 km/h: 450 / 3.6 = 125 m/s, multiplied by the
                    // constant gives about 1178, and dividing by 180 gives about 6.54.
                    vi = hold.V / 3.6d * vi / 180;
                    kr = Math.atan(vi/g);
                    hold.Kren = (int) Math.toDegrees(kr);
                } else hold.Kren = Integer.parseInt(et_Kren.getText().toString());

                // The show value is the spinner position, the same number the edit path passes to
                // setSelection.
                hold.show = sp_show.getSelectedItemPosition();
                hold.Info = etInfo.getText().toString();
                // Passes id_hold, which is -1 for a new hold or the edited row's _id; this
                // includes the case where the row lookup failed and the id was reset to -1.
                load_Objects.add_Hold_to_DB(gps_Map.nav_dbs.get(dbs), hold, id_hold);
                // Необходимо обновить данные на карте
                ((gps_Map) getActivity()).mapView.invalidate();
                // Notifies the nearby-objects dialog only while its static handler exists.
                if (frag_Dialog_Near_Obj.handler != null) frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);
            }
        });
        adb_builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
        });
        // The dialog cannot be dismissed with back or an outside tap, so only the two buttons
        // close it.
        adb_builder.setCancelable(false);

        return adb_builder.create();
    }

    /** Смена способа ввода дальности (время или расстояние). */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {set_DT_Input(true);}

    /** Сохранение данных, если пользователь изменил конфигурацию устройства. */
    @Override
    public void onSaveInstanceState(Bundle SIS) {
        super.onSaveInstanceState(SIS);
        // bun goes in first so the current field texts replace any keys of the same name, while
        // dbs, id, Lat and Lon carry over unchanged.
        SIS.putAll(bun);
        SIS.putString("et_Name", et_Name.getText().toString());
        SIS.putString("et_Lat", et_Lat.getText().toString());
        SIS.putString("et_Lon", et_Lon.getText().toString());
        SIS.putString("et_DT", et_DT.getText().toString());
        SIS.putString("et_MK", et_MK.getText().toString());
        SIS.putString("et_Kren", et_Kren.getText().toString());
        SIS.putString("et_V", et_V.getText().toString());
        SIS.putString("etInfo", etInfo.getText().toString());
        SIS.putBoolean("sw_Edit", sw_Edit.isChecked());
        SIS.putBoolean("rb_MK", rb_MK.isChecked());
        // Only one button of each pair is saved; on restore, a false value selects the other
        // button through the else branches.
        SIS.putBoolean("rb_D", rb_D.isChecked());
        SIS.putBoolean("rb_L", rb_L.isChecked());
    }

    /** Разрешаем ввод/вывод координат, если свитчер включён. */
    private void set_Enabled_LatLon() {
        if (sw_Edit.isChecked()) {
            et_Lat.setEnabled(true);
            et_Lon.setEnabled(true);
        } else {
            et_Lat.setEnabled(false);
            et_Lon.setEnabled(false);
        }
    }

    /** Определяем значение для редактирования.
     * @param bData - исходные данные для диалога
     */
    public static void init(Bundle bData) {
        // Copies the data into a fresh Bundle, replacing what any earlier dialog left, and must
        // run before a new dialog is created.
        bun = new Bundle();
        bun.putAll(bData);
    }



    /** Устанавливает тип ввода для дальности - время или дистанция.
     * @param reset - сбросить все введённые значения
     */
    void set_DT_Input(boolean reset) {
        // Clears the field only when switching modes, because a value typed for one unit would be
        // wrong for the other.
        if (reset) et_DT.getText().clear();
        // Distance takes a decimal number from the numeric keyboard.
        if (rb_D.isChecked()) et_DT.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else {
            et_DT.setInputType(InputType.TYPE_CLASS_TEXT);
            // Time is entered as text, prefilled with "0:" as the start of the time string that
            // F.parseTime reads on save.
            if (reset) et_DT.setText("0:");
        }
    }


}
