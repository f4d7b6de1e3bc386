/*
 * Builds a settings dialog that loads distances, heights, switches, spinner modes, a width value,
 * a waypoint type, vibration parameters and fourteen colours from IxsaVio.Options, lets the user
 * edit them, and writes them back when Save is pressed. onCreateDialog fills every view from the
 * store and wires the listeners, so it has to run before onClick, which uses the views and color_N
 * fields it sets up. The color_N fields and w_Peleng are working copies shared by the colour
 * pickers, the seek bar and the Save handler. Nothing reaches the store until Save; Reset removes
 * the keys and Cancel writes nothing. Distances and heights are stored in metres and shown in the
 * units F reports.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Implements View.OnClickListener only for the 28 colour views: each of the fourteen colour slots
 * registers both its hex text view and its swatch button with this, and onClick tells them apart
 * by view id.
 */
public class frag_Dialog_Svetofor extends DialogFragment implements View.OnClickListener  {
    /**
     * Switches whose checked state mirrors boolean options; the Save handler stores true only for
     * those checked on, except sw_OBST_ZP, whose read default is true and which is stored only as
     * false.
     */
    Switch sw_Off, sw_Krest, sw_Plane_Hide, sw_OBST_ZP, sw_AP_no_VPP;
    /**
     * Labels for the numeric fields; each gets its string resource plus ", " and the unit name
     * from F, so the unit shown matches the one the field's value was converted to.
     */
    TextView tv_Sign_1, tv_Sign_2, tv_Sign_3, tv_W_Peleng,
    tv_Sign_B_1, tv_Sign_B_2, tv_Sign_B_3, tv_Vibro_D,
    tv_Sign_RWE_1,tv_Sign_RWE_2, tv_Sign_RWE_3,
    tv_OBST_D, tv_OBST_dH,tv_VPP_D, tv_VPP_H, tv_WP_D;
    /**
     * Numeric input fields, filled in display units on open and parsed by the Save handler;
     * et_Vibro_dT holds seconds, et_Vibro_Povtor a whole count, and the rest hold distances or
     * heights.
     */
    EditText et_Sign_1, et_Sign_2, et_Sign_3, et_Sign_B_1, et_Sign_B_2, et_Sign_B_3,
            et_Sign_RWE_1,et_Sign_RWE_2,et_Sign_RWE_3,
            et_VPP_D,et_VPP_H,et_WP_D,
            et_OBST_D, et_OBST_dH, et_Vibro_D, et_Vibro_dT ,et_Vibro_Povtor;
    /**
     * sp_Vibro and sp_Beep share one adapter; each spinner's stored value is its selected
     * position, with position 0 kept as an absent key.
     */
    Spinner sp_Peleng,sp_Vibro,sp_Beep, sp_Type;
    /**
     * Seek bar that edits w_Peleng; progress and width are tied by progress = (width - 5) * 4.
     */
    SeekBar sb_Peleng;
    /**
     * Working width value, read from width_OBST_Peleng, updated on every seek bar change and
     * always written by Save, even when unchanged.
     */
    int w_Peleng;
    /**
     * Icons for the waypoint type spinner. Position i here must correspond to entry i of
     * R.array.wp_Type, since the build loop indexes both with the same i, and that loop runs over
     * this array's length, so the string array needs at least as many entries.
     */
    int[] type_image = {R.drawable.fix, R.drawable.fix_nr, R.drawable.ndb, R.drawable.ndb_dme,
            R.drawable.vor, R.drawable.dme, R.drawable.vor_dme, R.drawable.oprs,
            R.drawable.oprm, R.drawable.rsbn, R.drawable.rnav, R.drawable.rnav_nr,
            R.drawable.wpt, R.drawable.twpt, R.drawable.tacan, R.drawable.vortac,
            R.drawable.obst, R.drawable.obst_lt, R.drawable.desant,
            R.drawable.target, R.drawable.town_s, R.drawable.town_m, R.drawable.town_l,
            R.drawable.user};
    /**
     * Rows for sp_Type; each map holds "text" (the type name with one leading space) and "image"
     * (its index into type_image), in the same order as type_image.
     */
    ArrayList<Map<String, Object>> dataType;


    /**
     * Text views that show each working colour as " #" plus its hex digits; tapping one opens the
     * same picker as the matching button.
     */
    TextView  tv_color_1,tv_color_2,tv_color_3,tv_color_4,   tv_color_5,
            tv_color_6,tv_color_7, tv_color_8,tv_color_9,
            tv_color_10,tv_color_11, tv_color_12,tv_color_13,
            tv_color_14;

    /**
     * Buttons whose background is the working colour of their slot, repainted by the picker
     * callbacks.
     */
    Button bt_color_1,bt_color_2,bt_color_3,
            bt_color_4, bt_color_5, bt_color_6,
            bt_color_7,bt_color_8, bt_color_9,
            bt_color_10,bt_color_11,bt_color_12,
            bt_color_13,bt_color_14;

    /**
     * Working colours, loaded in onCreateDialog and replaced by picker callbacks; they are written
     * to the store only by Save, and only when they differ from the default literal for their key.
     */
    int   color_1,color_2,color_3,color_4, color_5,
            color_6,color_7, color_8,color_9,
            color_10,color_11, color_12,color_13,
            color_14;

    /**
     * Builds the whole dialog: inflates the layout, loads every option into the views and working
     * fields, attaches the seek bar, spinner and vibration test listeners, and returns an
     * AlertDialog whose Save, Reset and Cancel buttons decide what reaches the store. Each call
     * reads the store afresh, so whatever was last saved or reset is what the next dialog shows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // svg only serves as the parent for inflation, so the layout's root parameters are
        // resolved against a ScrollView; with attachToRoot false the view is not added to it, and
        // the dialog receives v, not svg.
        ScrollView svg = new ScrollView(getActivity());
        View v = inflater.inflate(R.layout.dialog_svetofor, svg, false);

        // Each default literal below reappears in the Save handler, which removes a key whose
        // colour still equals it; a default changed in one place and not the other would get the
        // old default written out as a user choice.
        color_1 = IxsaVio.Options.getInt("color_Svet_Sign_1", -2147418368);
        color_2 = IxsaVio.Options.getInt("color_Svet_Sign_2", -2130706688);
        // Same default as Screen_FL; the save handler compares against it.
        color_3 = IxsaVio.Options.getInt("color_Svet_Sign_3", 0x80FF0000);

        // Colours 4 to 7 form the OBST group; Color.YELLOW and Color.WHITE are framework
        // constants, and the Save handler compares against the same constants.
        color_4 = IxsaVio.Options.getInt("color_OBST_Sign_Text", Color.YELLOW);
        color_5 = IxsaVio.Options.getInt("color_OBST_Sign_Calc", Color.WHITE);
        color_6 = IxsaVio.Options.getInt("color_OBST_Sign_Fon", -251723776);
        color_7 = IxsaVio.Options.getInt("color_OBST_Peleng", -251723536);

        // Colours 8 to 10 form the color_Near_AP_VPP group and 11 to 13 the color_Near_WP group;
        // colours 8 and 11 share one default literal but are stored under separate keys.
        color_8 = IxsaVio.Options.getInt("color_Near_AP_VPP_text", -10485600);
        color_9 = IxsaVio.Options.getInt("color_Near_AP_VPP_calc", Color.BLUE);
        color_10 = IxsaVio.Options.getInt("color_Near_AP_VPP_fon", -1056993280);

        color_11 = IxsaVio.Options.getInt("color_Near_WP_text", -10485600);
        color_12 = IxsaVio.Options.getInt("color_Near_WP_calc", -2883584);
        color_13 = IxsaVio.Options.getInt("color_Near_WP_fon", -1073692480);
        // Colour 14 stands alone, stored under color_Krest_poor_GPS.
        color_14 = IxsaVio.Options.getInt("color_Krest_poor_GPS", -1325457376);

        // Every slot follows the same steps: register the text view and button with onClick, paint
        // the button with the colour and print its hex. Integer.toHexString treats the int as
        // unsigned and drops leading zeros, so Color.WHITE (-1) shows as " #FFFFFFFF" while a
        // colour with alpha 0 and value 0x00FF0000 shows only six digits, " #FF0000".
        tv_color_1 = v.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = v.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = v.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = v.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = v.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = v.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = v.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);
        bt_color_4 = v.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);
        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

        tv_color_5 = v.findViewById(R.id.tv_color_5);
        tv_color_5.setOnClickListener(this);
        bt_color_5 = v.findViewById(R.id.bt_color_5);
        bt_color_5.setOnClickListener(this);
        bt_color_5.setBackgroundColor(color_5);

        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
        // The same steps repeat for the remaining slots; adding a slot needs its own field pair,
        // default literal, Save comparison, Reset removal and onClick case.
        tv_color_6 = v.findViewById(R.id.tv_color_6);
        tv_color_6.setOnClickListener(this);
        bt_color_6 = v.findViewById(R.id.bt_color_6);
        bt_color_6.setOnClickListener(this);
        bt_color_6.setBackgroundColor(color_6);
        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));

        tv_color_7 = v.findViewById(R.id.tv_color_7);
        tv_color_7.setOnClickListener(this);
        bt_color_7 = v.findViewById(R.id.bt_color_7);
        bt_color_7.setOnClickListener(this);
        bt_color_7.setBackgroundColor(color_7);
        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));

        tv_color_8 = v.findViewById(R.id.tv_color_8);
        tv_color_8.setOnClickListener(this);
        bt_color_8 = v.findViewById(R.id.bt_color_8);
        bt_color_8.setOnClickListener(this);
        bt_color_8.setBackgroundColor(color_8);
        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));

        tv_color_9 = v.findViewById(R.id.tv_color_9);
        tv_color_9.setOnClickListener(this);
        bt_color_9 = v.findViewById(R.id.bt_color_9);
        bt_color_9.setOnClickListener(this);
        bt_color_9.setBackgroundColor(color_9);
        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));

        tv_color_10 = v.findViewById(R.id.tv_color_10);
        tv_color_10.setOnClickListener(this);
        bt_color_10 = v.findViewById(R.id.bt_color_10);
        bt_color_10.setOnClickListener(this);
        bt_color_10.setBackgroundColor(color_10);
        tv_color_10.setText(String.format(" #%s", Integer.toHexString(color_10).toUpperCase()));

        tv_color_11 = v.findViewById(R.id.tv_color_11);
        tv_color_11.setOnClickListener(this);
        bt_color_11 = v.findViewById(R.id.bt_color_11);
        bt_color_11.setOnClickListener(this);
        bt_color_11.setBackgroundColor(color_11);
        tv_color_11.setText(String.format(" #%s", Integer.toHexString(color_11).toUpperCase()));

        tv_color_12 = v.findViewById(R.id.tv_color_12);
        tv_color_12.setOnClickListener(this);
        bt_color_12 = v.findViewById(R.id.bt_color_12);
        bt_color_12.setOnClickListener(this);
        bt_color_12.setBackgroundColor(color_12);
        tv_color_12.setText(String.format(" #%s", Integer.toHexString(color_12).toUpperCase()));

        tv_color_13 = v.findViewById(R.id.tv_color_13);
        tv_color_13.setOnClickListener(this);
        bt_color_13 = v.findViewById(R.id.bt_color_13);
        bt_color_13.setOnClickListener(this);
        bt_color_13.setBackgroundColor(color_13);
        tv_color_13.setText(String.format(" #%s", Integer.toHexString(color_13).toUpperCase()));

        tv_color_14 = v.findViewById(R.id.tv_color_14);
        tv_color_14.setOnClickListener(this);
        bt_color_14 = v.findViewById(R.id.bt_color_14);
        bt_color_14.setOnClickListener(this);
        bt_color_14.setBackgroundColor(color_14);
        tv_color_14.setText(String.format(" #%s", Integer.toHexString(color_14).toUpperCase()));



        // An absent key reads as false, and Save removes the key when the switch is off, so absent
        // and off mean the same.
        sw_Off = v.findViewById(R.id.sw_Off);
        boolean off = IxsaVio.Options.getBoolean("sw_Svet_Off", false);
        sw_Off.setChecked(off);


        // Each distance pair below works the same way: the label shows the distance unit from
        // F.getS, and the field shows the stored metre value converted by F.toS from "m" to that
        // unit; an absent key shows the conversion of 0.
        tv_Sign_1 = v.findViewById(R.id.tv_Sign_1);
        tv_Sign_1.setText(getString(R.string.tl_Svet_Sign_1).concat(", ").concat(F.getS(getActivity())));
        et_Sign_1 = v.findViewById(R.id.et_Sign_1);
        // Save parses this text back with Double.parseDouble and converts it the other way, from
        // the F.getS unit to "m", so a value left untouched still goes through both conversions
        // before it is stored again.
        et_Sign_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_1_D", 0), "m", F.getS(getActivity()))));

        tv_Sign_2 = v.findViewById(R.id.tv_Sign_2);
        tv_Sign_2.setText(getString(R.string.tl_Svet_Sign_2).concat(", ").concat(F.getS(getActivity())));
        et_Sign_2 = v.findViewById(R.id.et_Sign_2);
        et_Sign_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_2_D", 0), "m", F.getS(getActivity()))));

        tv_Sign_3 = v.findViewById(R.id.tv_Sign_3);
        tv_Sign_3.setText(getString(R.string.tl_Svet_Sign_3).concat(", ").concat(F.getS(getActivity())));
        et_Sign_3 = v.findViewById(R.id.et_Sign_3);
        et_Sign_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_3_D", 0), "m", F.getS(getActivity()))));


        // The _B keys form a second group of three distances, loaded and saved exactly like the _D
        // group above.
        tv_Sign_B_1 = v.findViewById(R.id.tv_Sign_B_1);
        tv_Sign_B_1.setText(getString(R.string.tl_Svet_Sign_B_1).concat(", ").concat(F.getS(getActivity())));
        et_Sign_B_1 = v.findViewById(R.id.et_Sign_B_1);
        et_Sign_B_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_1_B", 0), "m", F.getS(getActivity()))));

        tv_Sign_B_2 = v.findViewById(R.id.tv_Sign_B_2);
        tv_Sign_B_2.setText(getString(R.string.tl_Svet_Sign_B_2).concat(", ").concat(F.getS(getActivity())));
        et_Sign_B_2 = v.findViewById(R.id.et_Sign_B_2);
        et_Sign_B_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_2_B", 0), "m", F.getS(getActivity()))));

        tv_Sign_B_3 = v.findViewById(R.id.tv_Sign_B_3);
        tv_Sign_B_3.setText(getString(R.string.tl_Svet_Sign_B_3).concat(", ").concat(F.getS(getActivity())));
        et_Sign_B_3 = v.findViewById(R.id.et_Sign_B_3);
        et_Sign_B_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_3_B", 0), "m", F.getS(getActivity()))));

        // Third group of three distances, under the Svet_Sign_RWE_n_D keys.
        tv_Sign_RWE_1 = v.findViewById(R.id.tv_Sign_RWE_1);
        tv_Sign_RWE_1.setText(getString(R.string.tl_Svet_Sign_RWE_1).concat(", ").concat(F.getS(getActivity())));
        et_Sign_RWE_1 = v.findViewById(R.id.et_Sign_RWE_1);
        et_Sign_RWE_1.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_1_D", 0), "m", F.getS(getActivity()))));

        tv_Sign_RWE_2 = v.findViewById(R.id.tv_Sign_RWE_2);
        tv_Sign_RWE_2.setText(getString(R.string.tl_Svet_Sign_RWE_2).concat(", ").concat(F.getS(getActivity())));
        et_Sign_RWE_2 = v.findViewById(R.id.et_Sign_RWE_2);
        et_Sign_RWE_2.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_2_D", 0), "m", F.getS(getActivity()))));

        tv_Sign_RWE_3 = v.findViewById(R.id.tv_Sign_RWE_3);
        tv_Sign_RWE_3.setText(getString(R.string.tl_Svet_Sign_RWE_3).concat(", ").concat(F.getS(getActivity())));
        et_Sign_RWE_3 = v.findViewById(R.id.et_Sign_RWE_3);
        et_Sign_RWE_3.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Svet_Sign_RWE_3_D", 0), "m", F.getS(getActivity()))));

        tv_OBST_D = v.findViewById(R.id.tv_Sign_OBST_D);
        tv_OBST_D.setText(getString(R.string.tl_Sign_OBST_D).concat(", ").concat(F.getS(getActivity())));
        et_OBST_D = v.findViewById(R.id.et_Sign_OBST_D);
        et_OBST_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("Sign_OBST_D", 0), "m", F.getS(getActivity()))));

        // The height difference switches to F.getH and F.toH, the height unit, while the OBST
        // distance above uses the distance unit.
        tv_OBST_dH = v.findViewById(R.id.tv_Sign_OBST_dH);
        tv_OBST_dH.setText(getString(R.string.tl_Sign_OBST_dH).concat(", ").concat(F.getH(getActivity())));
        et_OBST_dH = v.findViewById(R.id.et_Sign_OBST_dH);
        et_OBST_dH.setText(String.valueOf(F.toH(IxsaVio.Options.getFloat("Sign_OBST_dH", 0), "m", F.getH(getActivity()))));





        // The VPP pair mixes units: the label for et_VPP_D uses the distance unit and the one for
        // et_VPP_H the height unit.
        tv_VPP_D = v.findViewById(R.id.tv_VPP_D);
        tv_VPP_D.setText(getString(R.string.tl_VPP_D).concat(", ").concat(F.getS(getActivity())));
        tv_VPP_H = v.findViewById(R.id.tv_VPP_H);
        tv_VPP_H.setText(getString(R.string.tl_VPP_H).concat(", ").concat(F.getH(getActivity())));

        et_VPP_D = v.findViewById(R.id.et_VPP_D);
        et_VPP_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("near_AP_VPP_D", 0), "m", F.getS(getActivity()))));

        et_VPP_H = v.findViewById(R.id.et_VPP_H);
        // Unlike the other fields, the height is rounded with Math.round before display, so a
        // stored value that converts to 152.4 shows as 152; saving without editing then stores the
        // conversion of 152, not the original.
        et_VPP_H.setText(String.valueOf(Math.round(F.toH(IxsaVio.Options.getFloat("near_AP_VPP_H", 0), "m", F.getH(getActivity())))));


        sw_OBST_ZP = v.findViewById(R.id.sw_OBST_Zakrep);
        // This switch reads as true when the key is absent; Save mirrors that by removing the key
        // when checked and storing false only when unchecked.
        boolean zp = IxsaVio.Options.getBoolean("sw_OBST_Zakrep", true);
        sw_OBST_ZP.setChecked(zp);

        // The spinner for mode_OBST_Peleng is looked up under the layout id sp_NameDB.
        sp_Peleng = v.findViewById(R.id.sp_NameDB);
        // Anonymous ArrayAdapter that restyles each row from the base class with a fixed text
        // colour and size 18, which TextView.setTextSize(float) takes as sp; the cast to TextView
        // holds because the root of simple_spinner_item is a TextView.
        sp_Peleng.setAdapter(new ArrayAdapter<String>(
            getActivity(), android.R.layout.simple_spinner_item,getResources().getStringArray((R.array.OBST_mode_Peleng)) ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View first = super.getView(position, convertView, parent);
                TextView it = (TextView)first;
                it.setTextColor(-24576);
                it.setTextSize(18f);
                return first;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View first = super.getView(position, convertView, parent);
                TextView it = (TextView)first;
                it.setTextColor(-24576);
                it.setTextSize(18f);
                return first;
            }
        });

        // The position is stored as an int; an absent key means position 0, which Save also
        // records by removing the key.
        sp_Peleng.setSelection(IxsaVio.Options.getInt("mode_OBST_Peleng", 0));

        // Default width 15 gives progress (15 - 5) * 4 = 40 below; w_Peleng itself changes only
        // when the seek bar reports a change.
        w_Peleng = IxsaVio.Options.getInt("width_OBST_Peleng", 15);
        tv_W_Peleng = v.findViewById(R.id.tv_W_Peleng);
        // OBST_width_Peleng is used as a format string filled with the int width; the seek bar
        // callback repeats the same call.
        tv_W_Peleng.setText(String.format(getString(R.string.OBST_width_Peleng), w_Peleng));
        sb_Peleng = v.findViewById(R.id.sb_Peleng);
        // four seek bar steps per width unit, width starts at 5
        sb_Peleng.setProgress((w_Peleng-5)*4);

        // The listener is attached after setProgress, so loading the stored width does not fire
        // onProgressChanged; for any width of 5 or more the callback would recompute the same
        // value anyway.
        sb_Peleng.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Inverse of the progress formula using integer division, so four progress values
                // map to each width: progress 40 to 43 all give 15, and progress 0 gives the
                // minimum width 5.
                w_Peleng = (i / 4) + 5;
                tv_W_Peleng.setText(String.format(getString(R.string.OBST_width_Peleng), w_Peleng));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sw_AP_no_VPP = v.findViewById(R.id.sw_AP_no_VPP);
        // Absent key reads as false; Save removes it when the switch is off.
        boolean novpp = IxsaVio.Options.getBoolean("sw_AP_no_VPP", false);
        sw_AP_no_VPP.setChecked(novpp);



        tv_WP_D = v.findViewById(R.id.tv_WP_D);
        tv_WP_D.setText(getString(R.string.tl_WP_D).concat(", ").concat(F.getS(getActivity())));

        et_WP_D = v.findViewById(R.id.et_WP_D);
        et_WP_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("near_WP_D", 0), "m", F.getS(getActivity()))));

        sp_Type = v.findViewById(R.id.sp_Type);
        // dataType is a new list on each onCreateDialog, so rows do not accumulate when the dialog
        // is rebuilt.
        dataType = new ArrayList<>();
        // Binds "image" to R.id.iv and "text" to R.id.tv of item_pickfolder. Because "image" holds
        // an Integer, SimpleAdapter passes it to setViewImage(ImageView, int), and the override
        // then loads type_image[value] into the view.
        SimpleAdapter adt = new SimpleAdapter(getActivity(), dataType,
                R.layout.item_pickfolder, new String[]{"image", "text"}, new int[]{R.id.iv, R.id.tv}) {
            @Override
            public void setViewImage(ImageView imageView, int value) {
                super.setViewImage(imageView, value);
                // The loop below puts only values 0 to type_image.length - 1 into dataType, so the
                // lookup stays inside the array.
                if (value > -1)
                    imageView.setImageResource(type_image[value]);
                // Every icon gets a white background, whatever it draws.
                imageView.setBackgroundColor(Color.WHITE);
            }
        };

        // p stays 0, the first type, when no entry equals the stored name; with several equal
        // entries the last one wins because the loop keeps overwriting p.
        int p = 0;
        for (int i = 0; i < type_image.length; i++) {
            Map<String, Object> m = new HashMap<>();
            String name = getResources().getStringArray(R.array.wp_Type)[i];
            // The leading space is only for display; Save trims it before storing, so the stored
            // name can match the array entry again here.
            m.put("text", " ".concat(name));
            // An absent key reads as "USER", which selects the entry with exactly that text if the
            // array has one, else position 0.
            String opt = IxsaVio.Options.getString("near_WP_Type", "USER");
            if (name.equals(opt))
                p = i;
            m.put("image", i);
            dataType.add(m);
        }

        sp_Type.setAdapter(adt);
        // setSelection runs after the adapter is attached, so position p already exists in the
        // spinner's list.
        sp_Type.setSelection(p);





        // Both spinners list R.array.mode_Vibrate through one shared adapter, so changing that
        // array or its styling affects both; their selections are stored separately under
        // mode_Vibro and mode_Beep.
        sp_Vibro = v.findViewById(R.id.sp_Vibro);
        sp_Beep = v.findViewById(R.id.sp_Beep);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,getResources().getStringArray((R.array.mode_Vibrate)) ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View first = super.getView(position, convertView, parent);
                TextView it = (TextView)first;
                it.setTextColor(-24576);
                it.setTextSize(18f);
                return first;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View first = super.getView(position, convertView, parent);
                TextView it = (TextView)first;
                it.setTextColor(-24576);
                it.setTextSize(18f);
                return first;
            }
        };
        sp_Vibro.setAdapter(adapter);
        sp_Beep.setAdapter(adapter);
        // Each absent key means position 0, the same position Save turns back into an absent key.
        sp_Vibro.setSelection(IxsaVio.Options.getInt("mode_Vibro", 0));
        sp_Beep.setSelection(IxsaVio.Options.getInt("mode_Beep", 0));

        // Distance field for vibro_D, loaded and saved like the other distances.
        tv_Vibro_D = v.findViewById(R.id.tv_Vibro_D);
        tv_Vibro_D.setText(getString(R.string.tl_Vibro_D).concat(", ").concat(F.getS(getActivity())));

        et_Vibro_D = v.findViewById(R.id.et_Vibro_D);
        et_Vibro_D.setText(String.valueOf(F.toS(IxsaVio.Options.getFloat("vibro_D", 0), "m", F.getS(getActivity()))));

        // vibro_dT is stored as milliseconds but shown in seconds: the default 500 shows as "0.5";
        // Save multiplies by 1000 and rounds.
        et_Vibro_dT = v.findViewById(R.id.et_Vibro_dT);
        et_Vibro_dT.setText(String.valueOf(IxsaVio.Options.getInt("vibro_dT",500)/1000.0f));

        et_Vibro_Povtor = v.findViewById(R.id.et_Vibro_Povtor);
        // Repeat count, default 3, shown and stored as a plain int.
        et_Vibro_Povtor.setText(String.valueOf(IxsaVio.Options.getInt("vibro_Povtor",3)));



        // Local button that plays a test pattern from the current field values without touching
        // the store.
        Button bt_Vibro = v.findViewById(R.id.bt_Vibro);
        bt_Vibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside this listener v names the Vibrator and shadows the layout view v of
                // onCreateDialog.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Devices without the service or without a vibrator get a red toast instead of a
                // pattern.
                if (v == null || !v.hasVibrator()) {
                    myToast.make_Red(getActivity(), R.string.vibro_Error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The repeat count is read from the field as typed, not from the stored option, so
                // unsaved edits take effect in the test. A field that is not a number makes the
                // test do nothing.
                try {
                int povtor = Integer.parseInt(et_Vibro_Povtor.getText().toString());
                // Besides ignoring a non-positive count, this keeps the pattern at two or more
                // entries, so pattern[0] below always exists.
                if (povtor < 1) return;
                float time = Float.parseFloat(et_Vibro_dT.getText().toString());
                // Seconds to milliseconds: "0.5" gives 500 and "0.25" gives 250.
                long dtime = Math.round(time*1000);

                // no initial delay, then equal on/off intervals for each repeat
                long[] pattern = new long[povtor*2];
                // For povtor 3 and dtime 500 the array is {0, 500, 500, 500, 500, 500}. In the
                // platform's waveform format, entries alternate off and on starting with off, so
                // this plays three 500 ms pulses separated by 500 ms pauses.
                pattern[0]=0;
                for (int i =1; i<pattern.length; i++)
                    pattern[i]=dtime;

                // API 26 and later take the pattern through VibrationEffect.createWaveform; older
                // releases use the long[] overload. In both, -1 as the repeat index plays the
                // pattern once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } else {
                    v.vibrate(pattern, -1);
                }
                } catch (NumberFormatException e) {
                    // Nothing plays.
                }
            }
        });

        // Both switches below read as false when absent and are stored only when on.
        sw_Plane_Hide = v.findViewById(R.id.sw_Plane_Hide);
        sw_Plane_Hide.setChecked(IxsaVio.Options.getBoolean("sw_Plane_Hide", false));

        sw_Krest = v.findViewById(R.id.sw_Krest);
        boolean krest = IxsaVio.Options.getBoolean("sw_Krest_Show", false);
        sw_Krest.setChecked(krest);


        // The returned dialog has three buttons, and each closes the dialog after its handler
        // runs, as AlertDialog buttons do.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.tl_opt_Svetofor)
            .setView(v)

            .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                 // Save handler. Each key gets its own edit().apply(), so each write is queued
                 // separately and earlier writes stay in place when later steps stop. Work goes in
                 // phases: the numeric fields inside the try, then waypoint type, switches and
                 // spinners, then the width, then the colours; only the first phase can be cut
                 // short by unparsable text.
                 @Override
                 public void onClick(DialogInterface dialog, int which) {

                 // An empty field removes the key so readers fall back to their default; a
                 // non-empty one is converted from the display unit to metres before storing. Text
                 // that is not a number stops the numbers here; the remaining ones keep their
                 // stored values.
                 try {
                 if (et_Sign_1.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_1_D").apply();
                 else {
                     // Reverse of the load conversion: the text is read in the unit F.getS reports
                     // and converted to "m" before being stored as a float.
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_1.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_1_D", fd).apply();
                 }

                 if (et_Sign_2.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_2_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_2.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_2_D", fd).apply();
                 }

                 if (et_Sign_3.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_3_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_3.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_3_D", fd).apply();
                 }


                 if (et_Sign_B_1.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_1_B").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_B_1.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_1_B", fd).apply();
                 }

                 if (et_Sign_B_2.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_2_B").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_B_2.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_2_B", fd).apply();
                 }

                 if (et_Sign_B_3.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_3_B").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_B_3.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_3_B", fd).apply();
                 }




                 if (et_Sign_RWE_1.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_RWE_1_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_RWE_1.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_1_D", fd).apply();
                 }

                 if (et_Sign_RWE_2.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_RWE_2_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_RWE_2.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_2_D", fd).apply();
                 }

                 if (et_Sign_RWE_3.length() < 1 ) IxsaVio.Options.edit().remove("Svet_Sign_RWE_3_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Sign_RWE_3.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Svet_Sign_RWE_3_D", fd).apply();
                 }


                 if (et_OBST_D.length() < 1 ) IxsaVio.Options.edit().remove("Sign_OBST_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_OBST_D.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Sign_OBST_D", fd).apply();
                 }

                 if (et_OBST_dH.length() < 1 ) IxsaVio.Options.edit().remove("Sign_OBST_dH").apply();
                 else {
                     // Height fields convert with F.toH and the height unit instead.
                     float fd = (float) F.toH(Double.parseDouble(et_OBST_dH.getText().toString()), F.getH(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("Sign_OBST_dH", fd).apply();
                 }

                 // Order matters for bad input: with "12a" in et_VPP_D, the nine sign distances,
                 // Sign_OBST_D and Sign_OBST_dH are already written, while near_AP_VPP_D and every
                 // field after it keep their stored values.
                 if (et_VPP_D.length() < 1 ) IxsaVio.Options.edit().remove("near_AP_VPP_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_VPP_D.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("near_AP_VPP_D", fd).apply();
                 }

                 if (et_VPP_H.length() < 1 ) IxsaVio.Options.edit().remove("near_AP_VPP_H").apply();
                 else {
                     // The height is parsed as a double, so a decimal typed here is kept, even
                     // though the field is shown rounded on load.
                     float fd = (float) F.toH(Double.parseDouble(et_VPP_H.getText().toString()), F.getH(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("near_AP_VPP_H", fd).apply();
                 }

                 if (et_WP_D.length() < 1 ) IxsaVio.Options.edit().remove("near_WP_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_WP_D.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("near_WP_D", fd).apply();
                 }

                 if (et_Vibro_D.length() < 1 ) IxsaVio.Options.edit().remove("vibro_D").apply();
                 else {
                     float fd = (float) F.toS(Double.parseDouble(et_Vibro_D.getText().toString()), F.getS(getActivity()), "m");
                     IxsaVio.Options.edit().putFloat("vibro_D", fd).apply();
                 }

                 if (et_Vibro_dT.length() < 1 ) IxsaVio.Options.edit().remove("vibro_dT").apply();
                 else {
                     // Seconds back to milliseconds: "0.75" becomes 750. Empty text removes the
                     // key, so the next load shows the default 0.5.
                     int t = Math.round(Float.parseFloat(et_Vibro_dT.getText().toString())*1000);
                     IxsaVio.Options.edit().putInt("vibro_dT", t).apply();
                 }

                 if (et_Vibro_Povtor.length() < 1 ) IxsaVio.Options.edit().remove("vibro_Povtor").apply();
                 else {
                     // Stored as typed, with no range applied; a value below 1 makes the test
                     // button return without vibrating.
                     int fd = Integer.parseInt(et_Vibro_Povtor.getText().toString());
                     IxsaVio.Options.edit().putInt("vibro_Povtor", fd).apply();
                 }
                 } catch (NumberFormatException e) {
                     // The remaining distances and vibration values keep their stored values.
                 }

                 // The spinner position indexes dataType directly, since the adapter was built
                 // over that list.
                 Map<String, Object> m = dataType.get(sp_Type.getSelectedItemPosition());
                 // trim() strips the display space added when the row was built, so "USER" rather
                 // than " USER" is stored.
                 String opt = m.get("text").toString().trim();
                 IxsaVio.Options.edit().putString("near_WP_Type", opt).apply();


                 // Default-false switches: the key is removed when off and set to true when on, so
                 // readers with a false default see the same result either way.
                 if (!sw_Plane_Hide.isChecked()) IxsaVio.Options.edit().remove("sw_Plane_Hide").apply();
                 else IxsaVio.Options.edit().putBoolean("sw_Plane_Hide", true).apply();

                 if (!sw_Krest.isChecked()) IxsaVio.Options.edit().remove("sw_Krest_Show").apply();
                 else IxsaVio.Options.edit().putBoolean("sw_Krest_Show", true).apply();

                 if (!sw_Off.isChecked()) IxsaVio.Options.edit().remove("sw_Svet_Off").apply();
                 else IxsaVio.Options.edit().putBoolean("sw_Svet_Off", true).apply();

                 // Reversed for this default-true switch: checked removes the key, unchecked
                 // stores false.
                 if (sw_OBST_ZP.isChecked()) IxsaVio.Options.edit().remove("sw_OBST_Zakrep").apply();
                 else IxsaVio.Options.edit().putBoolean("sw_OBST_Zakrep", false).apply();

                 if (!sw_AP_no_VPP.isChecked()) IxsaVio.Options.edit().remove("sw_AP_no_VPP").apply();
                 else IxsaVio.Options.edit().putBoolean("sw_AP_no_VPP", true).apply();

                 // Position 0 matches each spinner's read default, so it is stored as an absent
                 // key; other positions are stored as ints.
                 if (sp_Peleng.getSelectedItemPosition() < 1)
                     IxsaVio.Options.edit().remove("mode_OBST_Peleng").apply();
                 else
                     IxsaVio.Options.edit().putInt("mode_OBST_Peleng",sp_Peleng.getSelectedItemPosition()).apply();

                 if (sp_Vibro.getSelectedItemPosition() < 1)
                     IxsaVio.Options.edit().remove("mode_Vibro").apply();
                 else
                     IxsaVio.Options.edit().putInt("mode_Vibro",sp_Vibro.getSelectedItemPosition()).apply();

                 if (sp_Beep.getSelectedItemPosition() < 1)
                     IxsaVio.Options.edit().remove("mode_Beep").apply();
                 else
                     IxsaVio.Options.edit().putInt("mode_Beep",sp_Beep.getSelectedItemPosition()).apply();

                 // Written unconditionally, so after the first Save the key exists even at the
                 // default 15; only Reset removes it.
                 IxsaVio.Options.edit().putInt("width_OBST_Peleng", w_Peleng).apply();

                 // colours equal to the defaults are not stored
                 if (color_1 == -2147418368) IxsaVio.Options.edit().remove("color_Svet_Sign_1").apply();
                 else IxsaVio.Options.edit().putInt("color_Svet_Sign_1", color_1).apply();
                 if (color_2 == -2130706688) IxsaVio.Options.edit().remove("color_Svet_Sign_2").apply();
                 else IxsaVio.Options.edit().putInt("color_Svet_Sign_2", color_2).apply();
                 // Same literal as the default at load time, or the default colour would be written out.
                 if (color_3 == 0x80FF0000) IxsaVio.Options.edit().remove("color_Svet_Sign_3").apply();
                 else IxsaVio.Options.edit().putInt("color_Svet_Sign_3", color_3).apply();

                 // The framework constants here are the same ones used as read defaults in
                 // onCreateDialog, so an unchanged colour leaves its key absent.
                 if (color_4 == Color.YELLOW) IxsaVio.Options.edit().remove("color_OBST_Sign_Text").apply();
                 else IxsaVio.Options.edit().putInt("color_OBST_Sign_Text", color_4).apply();
                 if (color_5 == Color.WHITE) IxsaVio.Options.edit().remove("color_OBST_Sign_Calc").apply();
                 else IxsaVio.Options.edit().putInt("color_OBST_Sign_Calc", color_5).apply();
                 if (color_6 == -251723776) IxsaVio.Options.edit().remove("color_OBST_Sign_Fon").apply();
                 else IxsaVio.Options.edit().putInt("color_OBST_Sign_Fon", color_6).apply();
                 if (color_7 == -251723536) IxsaVio.Options.edit().remove("color_OBST_Peleng").apply();
                 else IxsaVio.Options.edit().putInt("color_OBST_Peleng", color_7).apply();

                 // Colours 8 and 11 are compared to the same literal, each against its own key.
                 if (color_8 == -10485600) IxsaVio.Options.edit().remove("color_Near_AP_VPP_text").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_text", color_8).apply();
                 if (color_9 == Color.BLUE) IxsaVio.Options.edit().remove("color_Near_AP_VPP_calc").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_calc", color_9).apply();
                 if (color_10 == -1056993280) IxsaVio.Options.edit().remove("color_Near_AP_VPP_fon").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_AP_VPP_fon", color_10).apply();
                 if (color_11 == -10485600) IxsaVio.Options.edit().remove("color_Near_WP_text").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_WP_text", color_11).apply();
                 if (color_12 == -2883584) IxsaVio.Options.edit().remove("color_Near_WP_calc").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_WP_calc", color_12).apply();
                 if (color_13 == -1073692480) IxsaVio.Options.edit().remove("color_Near_WP_fon").apply();
                 else IxsaVio.Options.edit().putInt("color_Near_WP_fon", color_13).apply();
                 // color_14 pairs with color_Krest_poor_GPS, which Reset also removes.
                 if (color_14 == -1325457376) IxsaVio.Options.edit().remove("color_Krest_poor_GPS").apply();
                 else IxsaVio.Options.edit().putInt("color_Krest_poor_GPS", color_14).apply();

             }
            })
            .setNeutralButton(R.string.st_btn_Reset, new DialogInterface.OnClickListener() {
                // Reset handler: removes every key that onCreateDialog reads, so each reader falls
                // back to its default and the next opening of the dialog shows defaults. Edits
                // made in the open dialog, including picked colours, are dropped without being
                // written.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IxsaVio.Options.edit().remove("sw_Svet_Off").apply();
                    IxsaVio.Options.edit().remove("sw_OBST_Zakrep").apply();
                    IxsaVio.Options.edit().remove("sw_AP_no_VPP").apply();

                    IxsaVio.Options.edit().remove("mode_OBST_Peleng").apply();
                    IxsaVio.Options.edit().remove("mode_Vibro").apply();
                    IxsaVio.Options.edit().remove("mode_Beep").apply();
                    IxsaVio.Options.edit().remove("vibro_D").apply();
                    IxsaVio.Options.edit().remove("vibro_dT").apply();
                    IxsaVio.Options.edit().remove("vibro_Povtor").apply();

                    IxsaVio.Options.edit().remove("width_OBST_Peleng").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_1_D").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_2_D").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_3_D").apply();

                    IxsaVio.Options.edit().remove("Svet_Sign_1_B").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_2_B").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_3_B").apply();

                    IxsaVio.Options.edit().remove("Svet_Sign_RWE_1_D").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_RWE_2_D").apply();
                    IxsaVio.Options.edit().remove("Svet_Sign_RWE_3_D").apply();


                    // Since Save never stores a colour equal to its default, removing the colour
                    // keys gives the same stored state as saving every default.
                    IxsaVio.Options.edit().remove("color_Svet_Sign_1").apply();
                    IxsaVio.Options.edit().remove("color_Svet_Sign_2").apply();
                    IxsaVio.Options.edit().remove("color_Svet_Sign_3").apply();

                    IxsaVio.Options.edit().remove("color_OBST_Sign_Text").apply();
                    IxsaVio.Options.edit().remove("color_OBST_Sign_Calc").apply();
                    IxsaVio.Options.edit().remove("color_OBST_Sign_Fon").apply();
                    IxsaVio.Options.edit().remove("color_OBST_Peleng").apply();

                    IxsaVio.Options.edit().remove("color_Near_AP_VPP_fon").apply();
                    IxsaVio.Options.edit().remove("color_Near_AP_VPP_text").apply();
                    IxsaVio.Options.edit().remove("color_Near_AP_VPP_calc").apply();

                    IxsaVio.Options.edit().remove("Sign_OBST_D").apply();
                    IxsaVio.Options.edit().remove("Sign_OBST_dH").apply();
                    IxsaVio.Options.edit().remove("near_AP_VPP_D").apply();
                    IxsaVio.Options.edit().remove("near_AP_VPP_H").apply();

                    IxsaVio.Options.edit().remove("color_Near_WP_fon").apply();
                    IxsaVio.Options.edit().remove("color_Near_WP_text").apply();
                    IxsaVio.Options.edit().remove("color_Near_WP_calc").apply();

                 IxsaVio.Options.edit().remove("color_Krest_poor_GPS").apply();

                    IxsaVio.Options.edit().remove("near_WP_D").apply();
                 // near_WP_Type goes back to the read default "USER".
                 IxsaVio.Options.edit().remove("near_WP_Type").apply();
                 IxsaVio.Options.edit().remove("sw_Plane_Hide").apply();

                 IxsaVio.Options.edit().remove("sw_Krest_Show").apply();
                 

                }
            })
            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                // Cancel writes nothing, so colours picked into the color_N fields and values
                // typed into the fields are lost when the dialog closes.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
            })
            .setCancelable(false)
            .create();
    }

    /**
     * Shared click handler for the colour views. The tapped view's id picks the slot; its button
     * and text view lead to the same case, which opens a ColorPickerDialog seeded with the slot's
     * working colour, with the alpha slider shown so translucent colours can be chosen. The
     * callback replaces the working colour and repaints the button and hex text; nothing is
     * written to the store until Save.
     */
    @Override
    public void onClick(View view) {
        // Stays null when the id matches no case, so a click from any other view shows nothing.
        Dialog diag = null;
        int id = view.getId();
        switch (id){
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // Slot 1, saved under color_Svet_Sign_1.
                diag =  new ColorPickerDialog(view.getContext(), color_1);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        // The callback writes the field that onCreateDialog and Save share and
                        // repaints the slot's two views; each case must name its own slot's field
                        // and views, or a pick would show in one slot and be saved under another.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        // Same hex format as on load, so a picked value reads the same way as a
                        // loaded one.
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                // Slot 2, saved under color_Svet_Sign_2; same flow as slot 1.
                diag =  new ColorPickerDialog(view.getContext(), color_2);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);

                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                // Slot 3, saved under color_Svet_Sign_3.
                diag =  new ColorPickerDialog(view.getContext(), color_3);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);

                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_3 = color;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_4:
            case R.id.tv_color_4:
                // Slot 4, saved under color_OBST_Sign_Text.
                diag =  new ColorPickerDialog(view.getContext(), color_4);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_4 = color;
                        bt_color_4.setBackgroundColor(color_4);
                        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_5:
            case R.id.tv_color_5:
                // Slot 5, saved under color_OBST_Sign_Calc.
                diag =  new ColorPickerDialog(view.getContext(), color_5);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_5 = color;
                        bt_color_5.setBackgroundColor(color_5);
                        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_6:
            case R.id.tv_color_6:

                // Slot 6, saved under color_OBST_Sign_Fon.
                diag =  new ColorPickerDialog(view.getContext(), color_6);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_6 = color;
                        bt_color_6.setBackgroundColor(color_6);
                        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_7:
            case R.id.tv_color_7:
                // Slot 7, saved under color_OBST_Peleng.
                diag =  new ColorPickerDialog(view.getContext(), color_7);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_7 = color;
                        bt_color_7.setBackgroundColor(color_7);
                        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_8:
            case R.id.tv_color_8:
                // Slot 8, saved under color_Near_AP_VPP_text.
                diag =  new ColorPickerDialog(view.getContext(), color_8);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_8 = color;
                        bt_color_8.setBackgroundColor(color_8);
                        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_9:
            case R.id.tv_color_9:
                // Slot 9, saved under color_Near_AP_VPP_calc.
                diag =  new ColorPickerDialog(view.getContext(), color_9);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_9 = color;
                        bt_color_9.setBackgroundColor(color_9);
                        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_10:
            case R.id.tv_color_10:
                // Slot 10, saved under color_Near_AP_VPP_fon.
                diag =  new ColorPickerDialog(view.getContext(), color_10);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_10 = color;
                        bt_color_10.setBackgroundColor(color_10);
                        tv_color_10.setText(String.format(" #%s", Integer.toHexString(color_10).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_11:
            case R.id.tv_color_11:
                // Slot 11, saved under color_Near_WP_text.
                diag =  new ColorPickerDialog(view.getContext(), color_11);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_11 = color;
                        bt_color_11.setBackgroundColor(color_11);
                        tv_color_11.setText(String.format(" #%s", Integer.toHexString(color_11).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_12:
            case R.id.tv_color_12:
                // Slot 12, saved under color_Near_WP_calc.
                diag =  new ColorPickerDialog(view.getContext(), color_12);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_12 = color;
                        bt_color_12.setBackgroundColor(color_12);
                        tv_color_12.setText(String.format(" #%s", Integer.toHexString(color_12).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_13:
            case R.id.tv_color_13:
                // Slot 13, saved under color_Near_WP_fon.
                diag =  new ColorPickerDialog(view.getContext(), color_13);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_13 = color;
                        bt_color_13.setBackgroundColor(color_13);
                        tv_color_13.setText(String.format(" #%s", Integer.toHexString(color_13).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_14:
            case R.id.tv_color_14:
                // Slot 14, saved under color_Krest_poor_GPS.
                diag =  new ColorPickerDialog(view.getContext(), color_14);
                ((ColorPickerDialog) diag).setAlphaSliderVisible(true);
                ((ColorPickerDialog) diag).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        color_14 = color;
                        bt_color_14.setBackgroundColor(color_14);
                        tv_color_14.setText(String.format(" #%s", Integer.toHexString(color_14).toUpperCase()));
                    }
                });
                break;
        }
        // Only a matched slot reaches show(), with its listener already attached.
        if (diag != null)
            diag.show();
    }
}
