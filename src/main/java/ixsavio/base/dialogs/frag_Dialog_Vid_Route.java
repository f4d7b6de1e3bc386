/*
 * Shows a settings dialog for how routes are drawn and copies the user's choices into the
 * IxsaVio.Options store. onCreateDialog inflates the layout and reads each stored value, or its
 * default, into a widget or a working field. It then wires listeners that keep those fields and
 * their captions in step as the user drags seek bars, picks spinner items or edits colors. The
 * working fields, view references and the two spinner flags are shared between onCreateDialog, its
 * anonymous listeners and onClick, so onClick depends on views that onCreateDialog has already
 * bound. Nothing is stored until Save runs; Auto removes stored keys so later reads fall back to
 * their defaults, and Cancel drops the edits.
 */
package ixsavio.base.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for editing how routes are drawn: colors, line widths, point radii, label fonts and arrow
 * marks. Edits are held in fields and written to IxsaVio.Options only when Save is pressed.
 */
public class frag_Dialog_Vid_Route extends DialogFragment implements View.OnClickListener {
    /**
     * Font size written into an empty font box on Save before parsing; it matches the default of
     * 12 used when the sizes are read.
     */
    final String defaultFontSize = "12";
    /**
     * Hex captions beside the color buttons; each caption and its button share the click handler,
     * so tapping either one opens the same picker.
     */
    TextView tv_color_1, tv_color_2, tv_color_3, tv_color_4, tv_color_5, tv_color_6, tv_color_7, tv_color_8, tv_color_9;
    /**
     * Captions that echo the current value of the matching seek bar; each onProgressChanged call
     * rebuilds its caption.
     */
    TextView tv_W_LZP, tv_W_LFP, tv_W_Act_PPM, tv_W_LBP, tv_W_A, tv_R_PPM, tv_R_TNV, tv_W_Label, tv_W_Frame, tv_W_S;
    TextView tv_dX;
    /**
     * Swatch buttons whose background shows the working color; bt_Label instead opens the label
     * dialog from onClick.
     */
    Button bt_color_1, bt_color_2, bt_color_3, bt_color_4, bt_color_5,
            bt_color_6, bt_color_7, bt_color_8, bt_color_9, bt_Label;
    EditText et_dX;
    /**
     * The numeric boxes are parsed as whole numbers on Save; et_LBU_L and et_LBU_R hold arrow text
     * that is stored as typed.
     */
    EditText et_S_Font, et_MK_Font, et_IK_Font, et_Label_Font, et_dPx_MK, et_dPx_Label, et_LBU_L, et_LBU_R;
    /**
     * Each bar's progress is its working value times a per-bar factor (2, 4, 10 or 1), so the bar
     * moves in finer steps than the value it sets.
     */
    SeekBar sb_LZP, sb_Act, sb_LFP, sb_LBP, sb_A, sb_PPM, sb_TNV, sb_Label, sb_Frame, sb_S;
    /**
     * Switch states are not mirrored into fields; Save reads isChecked directly.
     */
    Switch sw_S, sw_S_ob, sw_S_os, sw_MK, sw_IK, sw_S_Dec, sw_MK_Dec, sw_IK_Dec, sw_LBU_Bold, sw_LBU_Zerkalo, sw_LBU_km;
    Spinner sp_L, sp_R, sp_Frame;
    /**
     * Two pairs, rb_LZP/rb_ST and rb_LBU/rb_UO; on Save only the first button of each pair is
     * read, so its checked state alone decides the stored flag.
     */
    RadioButton rb_LZP, rb_ST, rb_LBU, rb_UO;
    /**
     * Working ARGB colors, replaced by the picker callbacks and written only on Save.
     */
    int color_1, color_2, color_3, color_4, color_5, color_6, color_7, color_8, color_9;
    /**
     * Working widths and radii in whole pixels, plus p_S as a percentage; the seek bar listeners
     * change them.
     */
    int w_LZP, w_LFP, w_Act, w_LBP, w_A, p_S, r_PPM, r_TNV, w_Label, w_Frame;
    /**
     * True while the next onItemSelected call of sp_L or sp_R is to be ignored.
     */
    boolean stop_L, stop_R;

    /**
     * Builds the whole dialog in one pass: load stored values, bind views and listeners, then
     * attach the Save, Auto and Cancel buttons.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ScrollView is passed only so the inflater can build layout params for the root; with
        // attachToRoot false the view is not added to it, and setView below makes it the dialog
        // content.
        View messageView = getActivity().getLayoutInflater().inflate(R.layout.dialog_vid_route, new ScrollView(getActivity()), false);
        // Both flags are raised before the spinners get their adapters. A Spinner reports its
        // initial selection through onItemSelected after layout, and without the flag that first
        // call would overwrite the stored arrow text with the array's first entry.
        stop_L = true;
        stop_R = true;

        tv_dX = messageView.findViewById(R.id.tv_dX);
        // The caption is the label string, then ", ", then the text F.getS returns for this
        // activity.
        tv_dX.setText(getString(R.string.dX_Labels_BP).concat(", ").concat(F.getS(getActivity())));

        et_dX = messageView.findViewById(R.id.et_dX);
        // The stored int, default 0, goes to F.toS with "m" and the F.getS text; Save passes the
        // same two strings in the opposite order.
        et_dX.setText(String.valueOf(F.toS(IxsaVio.Options.getInt("dX_labels_BP", 0), "m", F.getS(getActivity()))));

        et_S_Font = messageView.findViewById(R.id.et_S_Font);
        et_MK_Font = messageView.findViewById(R.id.et_MK_Font);
        et_IK_Font = messageView.findViewById(R.id.et_IK_Font);

        et_dPx_MK = messageView.findViewById(R.id.et_dPx_MK);

        et_LBU_L = messageView.findViewById(R.id.et_L);
        et_LBU_R = messageView.findViewById(R.id.et_R);

        et_Label_Font = messageView.findViewById(R.id.et_Label_Font);
        et_dPx_Label = messageView.findViewById(R.id.et_dPx_Label);

        // Each box shows its stored int or the default: 12 for font sizes and 0 for the two
        // offsets. Auto removes these keys, so the same defaults reappear after it.
        et_S_Font.setText(String.valueOf(IxsaVio.Options.getInt("size_Route_S_Font", 12)));
        et_MK_Font.setText(String.valueOf(IxsaVio.Options.getInt("size_Route_MK_Font", 12)));
        et_IK_Font.setText(String.valueOf(IxsaVio.Options.getInt("size_Route_IK_Font", 12)));
        et_dPx_MK.setText(String.valueOf(IxsaVio.Options.getInt("dPx_MK_Label", 0)));
        et_Label_Font.setText(String.valueOf(IxsaVio.Options.getInt("size_Font_Label", 12)));
        et_dPx_Label.setText(String.valueOf(IxsaVio.Options.getInt("dPx_Label", 0)));
        // The arrow strings default to a left and a right arrow character when nothing is stored.
        et_LBU_L.setText(IxsaVio.Options.getString("LBU_Left", "←"));
        et_LBU_R.setText(IxsaVio.Options.getString("LBU_Right", "→"));

        bt_Label = messageView.findViewById(R.id.bt_Add_Label);
        bt_Label.setOnClickListener(this);

        // Color.argb takes alpha first, so argb(96, 255, 255, 0) is yellow at 96 of 255 opacity,
        // about 38 percent. These defaults apply whenever the key is absent, for example after
        // Auto.
        color_1 = IxsaVio.Options.getInt("color_GPS_Route", Color.argb(96, 255, 255, 0));
        color_2 = IxsaVio.Options.getInt("color_GPS_Act_PPM", Color.argb(96, 255, 255, 0));
        color_3 = IxsaVio.Options.getInt("color_GPS_Peleng", Color.argb(96, 0, 255, 255));
        color_4 = IxsaVio.Options.getInt("color_GPS_LBP", Color.argb(96, 255, 0, 0));
        color_5 = IxsaVio.Options.getInt("color_GPS_PPM", Color.argb(64, 255, 255, 0));
        color_6 = IxsaVio.Options.getInt("color_GPS_TNV", Color.argb(64, 0, 0, 255));
        color_7 = IxsaVio.Options.getInt("color_GPS_Label_Line", Color.argb(192, 0, 0, 0));
        color_8 = IxsaVio.Options.getInt("color_GPS_A", Color.argb(48, 0, 0, 0));
        // Color.BLACK is fully opaque, unlike the translucent defaults above.
        color_9 = IxsaVio.Options.getInt("color_GPS_Line_Frame", Color.BLACK);

        // The caption and the swatch both get this fragment as their click listener; onClick maps
        // either id to the same color.
        tv_color_1 = messageView.findViewById(R.id.tv_color_1);
        tv_color_1.setOnClickListener(this);
        bt_color_1 = messageView.findViewById(R.id.bt_color_1);
        bt_color_1.setOnClickListener(this);
        bt_color_1.setBackgroundColor(color_1);
        // Integer.toHexString prints the packed ARGB int without leading zeros. So argb(96, 255,
        // 255, 0) shows as " #60FFFF00" and Color.BLACK as " #FF000000", while a color with alpha
        // below 16 shows fewer than eight digits.
        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));

        tv_color_2 = messageView.findViewById(R.id.tv_color_2);
        tv_color_2.setOnClickListener(this);
        bt_color_2 = messageView.findViewById(R.id.bt_color_2);
        bt_color_2.setOnClickListener(this);
        bt_color_2.setBackgroundColor(color_2);
        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));

        tv_color_3 = messageView.findViewById(R.id.tv_color_3);
        tv_color_3.setOnClickListener(this);
        bt_color_3 = messageView.findViewById(R.id.bt_color_3);
        bt_color_3.setOnClickListener(this);
        bt_color_3.setBackgroundColor(color_3);
        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));

        tv_color_4 = messageView.findViewById(R.id.tv_color_4);
        tv_color_4.setOnClickListener(this);
        bt_color_4 = messageView.findViewById(R.id.bt_color_4);
        bt_color_4.setOnClickListener(this);
        bt_color_4.setBackgroundColor(color_4);
        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));

        tv_color_5 = messageView.findViewById(R.id.tv_color_5);
        tv_color_5.setOnClickListener(this);
        bt_color_5 = messageView.findViewById(R.id.bt_color_5);
        bt_color_5.setOnClickListener(this);
        bt_color_5.setBackgroundColor(color_5);
        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));

        tv_color_6 = messageView.findViewById(R.id.tv_color_6);
        tv_color_6.setOnClickListener(this);
        bt_color_6 = messageView.findViewById(R.id.bt_color_6);
        bt_color_6.setOnClickListener(this);
        bt_color_6.setBackgroundColor(color_6);
        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));

        tv_color_7 = messageView.findViewById(R.id.tv_color_7);
        tv_color_7.setOnClickListener(this);
        bt_color_7 = messageView.findViewById(R.id.bt_color_7);
        bt_color_7.setOnClickListener(this);
        bt_color_7.setBackgroundColor(color_7);
        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));

        tv_color_8 = messageView.findViewById(R.id.tv_color_8);
        tv_color_8.setOnClickListener(this);
        bt_color_8 = messageView.findViewById(R.id.bt_color_8);
        bt_color_8.setOnClickListener(this);
        bt_color_8.setBackgroundColor(color_8);
        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));

        tv_color_9 = messageView.findViewById(R.id.tv_color_9);
        tv_color_9.setOnClickListener(this);
        bt_color_9 = messageView.findViewById(R.id.bt_color_9);
        bt_color_9.setOnClickListener(this);
        bt_color_9.setBackgroundColor(color_9);
        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));

        //<editor-fold desc="Spinner Arrows L">
        sp_L = messageView.findViewById(R.id.sp_L);
        // The anonymous adapter only enlarges the text: 20 sp in the closed spinner and 22 sp in
        // the open list. The cast holds because simple_spinner_item inflates a TextView.
        ArrayAdapter<String> spAA_L = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.left_Arrow)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };
        sp_L.setAdapter(spAA_L);
        // Picking an arrow only copies its text into et_LBU_L. The spinner position is never
        // stored, so on reopening the spinner starts at its first entry while the box shows the
        // stored text.
        sp_L.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // The first call after creation only clears stop_L. Each later selection replaces
                // the box's text, including text the user typed by hand.
                if (!stop_L) {
                    // The adapter holds strings, so toString returns the arrow entry itself.
                    et_LBU_L.setText(sp_L.getItemAtPosition(selectedItemPosition).toString());
                } else stop_L = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //</editor-fold>
        //<editor-fold desc="Spinner Arrows R">
        sp_R = messageView.findViewById(R.id.sp_R);
        ArrayAdapter<String> spAA_R = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.right_Arrow)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };
        sp_R.setAdapter(spAA_R);
        // Same scheme as sp_L, feeding et_LBU_R and guarded by stop_R.
        sp_R.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (!stop_R) {
                    et_LBU_R.setText(sp_R.getItemAtPosition(selectedItemPosition).toString());
                } else stop_R = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //</editor-fold>
        //<editor-fold desc="Spinner Routes Frame">
        sp_Frame = messageView.findViewById(R.id.sp_Frame);
        // Same enlarged-text adapter, filled from R.array.Route_Obram.
        ArrayAdapter<String> spAA_Routes_Frame = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.Route_Obram)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }
        };
        sp_Frame.setAdapter(spAA_Routes_Frame);
        // The stored value is a position in R.array.Route_Obram, and Save writes back
        // getSelectedItemPosition. No flag is needed because this spinner has no selection
        // listener.
        sp_Frame.setSelection(IxsaVio.Options.getInt("route_Lines_Frame", 0));
        //</editor-fold>

        w_LZP = IxsaVio.Options.getInt("width_LZP", 7);
        tv_W_LZP = messageView.findViewById(R.id.tv_W_LZP);
        // Caption format is the label, then " (", then the width and "px)".
        tv_W_LZP.setText(getString(R.string.tl_etp_Width_Line).concat(" (").concat(w_LZP + "px)"));
        sb_LZP = messageView.findViewById(R.id.sb_LZP);
        // Progress is twice the width: the default 7 px sets 14, and dragging to 15 gives 15 / 2 =
        // 7 by integer division, so two bar steps make one pixel.
        sb_LZP.setProgress(w_LZP * 2);
        sb_LZP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Odd progress rounds down, so progress 0 and 1 both give width 0.
                w_LZP = progress / 2;
                tv_W_LZP.setText(getString(R.string.tl_etp_Width_Line).concat(" (").concat(w_LZP + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same halving scheme as the line width above, for w_Act under the key width_Act_PPM.
        w_Act = IxsaVio.Options.getInt("width_Act_PPM", 7);
        tv_W_Act_PPM = messageView.findViewById(R.id.tv_W_Act_PPM);
        tv_W_Act_PPM.setText(getString(R.string.tl_etp_Width_Line_Act_PPM).concat(" (").concat(w_Act + "px)"));
        sb_Act = messageView.findViewById(R.id.sb_Act_PPM);
        sb_Act.setProgress(w_Act * 2);
        sb_Act.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Act = progress / 2;
                tv_W_Act_PPM.setText(getString(R.string.tl_etp_Width_Line_Act_PPM).concat(" (").concat(w_Act + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same halving scheme for w_LFP, default 7 px.
        w_LFP = IxsaVio.Options.getInt("width_LFP", 7);
        tv_W_LFP = messageView.findViewById(R.id.tv_W_LFP);
        tv_W_LFP.setText(getString(R.string.tl_etp_Width_Peleng).concat(" (").concat(w_LFP + "px)"));
        sb_LFP = messageView.findViewById(R.id.sb_LFP);
        sb_LFP.setProgress(w_LFP * 2);
        sb_LFP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_LFP = progress / 2;
                tv_W_LFP.setText(getString(R.string.tl_etp_Width_Peleng).concat(" (").concat(w_LFP + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same halving scheme for w_LBP, default 7 px.
        w_LBP = IxsaVio.Options.getInt("width_LBP", 7);
        tv_W_LBP = messageView.findViewById(R.id.tv_W_LBP);
        tv_W_LBP.setText(getString(R.string.tl_etp_Width_LBP).concat(" (").concat(w_LBP + "px)"));
        sb_LBP = messageView.findViewById(R.id.sb_LBP);
        sb_LBP.setProgress(w_LBP * 2);
        sb_LBP.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_LBP = progress / 2;
                tv_W_LBP.setText(getString(R.string.tl_etp_Width_LBP).concat(" (").concat(w_LBP + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same halving scheme for w_A, default 7 px.
        w_A = IxsaVio.Options.getInt("width_A", 7);
        tv_W_A = messageView.findViewById(R.id.tv_W_A);
        tv_W_A.setText(getString(R.string.tl_etp_Width_A).concat(" (").concat(w_A + "px)"));
        sb_A = messageView.findViewById(R.id.sb_A);
        sb_A.setProgress(w_A * 2);
        sb_A.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_A = progress / 2;
                tv_W_A.setText(getString(R.string.tl_etp_Width_A).concat(" (").concat(w_A + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        r_PPM = IxsaVio.Options.getInt("radius_PPM", 0);
        // A stored value below 1, including the absent-key default 0, counts as no radius chosen,
        // so one is computed from the display size.
        if (r_PPM < 1) {
            // default radius derived from the screen diagonal
            int h = getResources().getDisplayMetrics().heightPixels;
            int w = getResources().getDisplayMetrics().widthPixels;
            // On a 1080 by 1920 display: sqrt(1920² + 1080²) = sqrt(4852800) ≈ 2202.9, and divided
            // by 75 that is about 29.37, rounded to 29 px. Save then stores 29, so later openings
            // skip this branch until Auto removes the key.
            r_PPM = Math.round((float) Math.sqrt(h * h + w * w) / 75);
        }
        tv_R_PPM = messageView.findViewById(R.id.tv_R_PPM);
        tv_R_PPM.setText(getString(R.string.tl_GPS_Radius_PPM).concat(" (").concat(r_PPM + "px)"));
        sb_PPM = messageView.findViewById(R.id.sb_PPM);
        // Same halving scheme; a radius of 29 sets progress 58.
        sb_PPM.setProgress(r_PPM * 2);
        sb_PPM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                r_PPM = (progress / 2);
                tv_R_PPM.setText(getString(R.string.tl_GPS_Radius_PPM).concat(" (").concat(r_PPM + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same fallback as radius_PPM, with a smaller divisor.
        r_TNV = IxsaVio.Options.getInt("radius_TNV", 0);
        if (r_TNV < 1) {
            int h = getResources().getDisplayMetrics().heightPixels;
            int w = getResources().getDisplayMetrics().widthPixels;
            // On the same 1080 by 1920 display, 2202.9 / 121 ≈ 18.2, rounded to 18 px.
            r_TNV = Math.round((float) Math.sqrt(h * h + w * w) / 121);
        }
        tv_R_TNV = messageView.findViewById(R.id.tv_R_TNV);
        tv_R_TNV.setText(getString(R.string.tl_GPS_Radius_TNV).concat(" (").concat(r_TNV + "px)"));
        sb_TNV = messageView.findViewById(R.id.sb_TNV);
        sb_TNV.setProgress(r_TNV * 2);
        sb_TNV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                r_TNV = (progress / 2);
                tv_R_TNV.setText(getString(R.string.tl_GPS_Radius_TNV).concat(" (").concat(r_TNV + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        w_Label = IxsaVio.Options.getInt("width_Label", 7);
        tv_W_Label = messageView.findViewById(R.id.tv_W_Label);
        tv_W_Label.setText(getString(R.string.GPS_tl_Width_Label).concat(" (").concat(w_Label + "px)"));
        sb_Label = messageView.findViewById(R.id.sb_Label);
        // Label width uses a factor of 4: the default 7 px sets progress 28, and progress 29 to 31
        // still give 7, so four steps make one pixel.
        sb_Label.setProgress(w_Label * 4);
        sb_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Label = progress / 4;
                tv_W_Label.setText(getString(R.string.GPS_tl_Width_Label).concat(" (").concat(w_Label + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        w_Frame = IxsaVio.Options.getInt("width_Frame", 1);
        tv_W_Frame = messageView.findViewById(R.id.tv_W_Frame);
        tv_W_Frame.setText(getString(R.string.width_Line_frame).concat(" (").concat(w_Frame + "px)"));
        sb_Frame = messageView.findViewById(R.id.sb_Frame);
        // Frame width uses a factor of 10: the default 1 px sets progress 10, and any progress
        // from 0 to 9 gives width 0.
        sb_Frame.setProgress(w_Frame * 10);
        sb_Frame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_Frame = progress / 10;
                tv_W_Frame.setText(getString(R.string.width_Line_frame).concat(" (").concat(w_Frame + "px)"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        p_S = IxsaVio.Options.getInt("place_S", 50);
        tv_W_S = messageView.findViewById(R.id.tv_W_S);
        tv_W_S.setText(getString(R.string.place_S_route).concat(": ").concat(p_S + "%"));
        sb_S = messageView.findViewById(R.id.sb_S);
        // No scaling here: the progress is the percentage itself, default 50.
        sb_S.setProgress(p_S);
        sb_S.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p_S = progress;
                tv_W_S.setText(getString(R.string.place_S_route).concat(": ").concat(p_S + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sw_S = messageView.findViewById(R.id.sw_Route_S);
        // Each switch shows its stored flag, default off; LBU_km and LBU_Zerkalo below default to
        // on.
        sw_S.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_S", false));
        sw_S_ob = messageView.findViewById(R.id.sw_Route_S_ob);
        sw_S_ob.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false));
        sw_S_os = messageView.findViewById(R.id.sw_Route_S_os);
        sw_S_os.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false));
        sw_MK = messageView.findViewById(R.id.sw_Route_MK);
        sw_MK.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_MK", false));
        sw_IK = messageView.findViewById(R.id.sw_Route_IK);
        sw_IK.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_IK", false));

        sw_S_Dec = messageView.findViewById(R.id.sw_Route_S_Dec);
        sw_S_Dec.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false));
        sw_MK_Dec = messageView.findViewById(R.id.sw_Route_MK_Dec);
        sw_MK_Dec.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false));
        sw_IK_Dec = messageView.findViewById(R.id.sw_Route_IK_Dec);
        sw_IK_Dec.setChecked(IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false));

        sw_LBU_km = messageView.findViewById(R.id.sw_LBU_km);
        sw_LBU_km.setChecked(IxsaVio.Options.getBoolean("LBU_km", true));
        sw_LBU_Bold = messageView.findViewById(R.id.sw_LBU_Bold);
        sw_LBU_Bold.setChecked(IxsaVio.Options.getBoolean("LBU_Bold_Font", false));
        sw_LBU_Zerkalo = messageView.findViewById(R.id.sw_LBU_Zerkalo);
        sw_LBU_Zerkalo.setChecked(IxsaVio.Options.getBoolean("LBU_Zerkalo", true));

        rb_LZP = messageView.findViewById(R.id.rb_LZP);
        rb_ST = messageView.findViewById(R.id.rb_ST);
        // A stored true, or an absent key, checks the first button of the pair; false checks the
        // second.
        if (IxsaVio.Options.getBoolean("LBU_LZP", true)) rb_LZP.setChecked(true);
        else rb_ST.setChecked(true);
        rb_LBU = messageView.findViewById(R.id.rb_LBU);
        rb_UO = messageView.findViewById(R.id.rb_UO);
        if (IxsaVio.Options.getBoolean("LBU_LBU", true)) rb_LBU.setChecked(true);
        else rb_UO.setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Title, content view and three buttons; AlertDialog closes the dialog after any of these
        // button handlers returns.
        builder.setTitle(R.string.tl_GPS_Vid_Route)
                .setView(messageView)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    // Copies the working fields, widget states and texts into Options, each key
                    // through its own edit and apply.
                    public void onClick(DialogInterface dialog, int id) {
                        IxsaVio.Options.edit().putInt("color_GPS_Route", color_1).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Act_PPM", color_2).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Peleng", color_3).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_LBP", color_4).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_PPM", color_5).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_TNV", color_6).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_TNV", color_6).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Label_Line", color_7).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_A", color_8).apply();
                        IxsaVio.Options.edit().putInt("color_GPS_Line_Frame", color_9).apply();

                        // Widths and radii are stored in whole pixels as the fields hold them, not
                        // as bar progress.
                        IxsaVio.Options.edit().putInt("width_LZP", w_LZP).apply();
                        IxsaVio.Options.edit().putInt("width_Frame", w_Frame).apply();
                        IxsaVio.Options.edit().putInt("width_Act_PPM", w_Act).apply();
                        IxsaVio.Options.edit().putInt("width_LFP", w_LFP).apply();
                        IxsaVio.Options.edit().putInt("width_LBP", w_LBP).apply();
                        IxsaVio.Options.edit().putInt("width_A", w_A).apply();
                        IxsaVio.Options.edit().putInt("place_S", p_S).apply();
                        // A radius computed from the screen is stored here like a chosen one.
                        IxsaVio.Options.edit().putInt("radius_PPM", r_PPM).apply();
                        IxsaVio.Options.edit().putInt("radius_TNV", r_TNV).apply();
                        IxsaVio.Options.edit().putInt("width_Label", w_Label).apply();

                        // The frame choice is stored as the spinner position.
                        IxsaVio.Options.edit().putInt("route_Lines_Frame", sp_Frame.getSelectedItemPosition()).apply();

                        // Switch states are read at the moment Save is pressed.
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S", sw_S.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Ob", sw_S_ob.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Os", sw_S_os.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_MK", sw_MK.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_IK", sw_IK.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_S_Dec", sw_S_Dec.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_MK_Dec", sw_MK_Dec.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("sw_Route_Show_IK_Dec", sw_IK_Dec.isChecked()).apply();

                        // An empty box is filled with the default first, so the parse below yields
                        // 12 instead of throwing; these lines must stay before the try block.
                        if (et_S_Font.getText().length() < 1) et_S_Font.setText(defaultFontSize);
                        if (et_MK_Font.getText().length() < 1) et_MK_Font.setText(defaultFontSize);
                        if (et_IK_Font.getText().length() < 1) et_IK_Font.setText(defaultFontSize);
                        if (et_Label_Font.getText().length() < 1) et_Label_Font.setText(defaultFontSize);

                        // Empty offsets become 0 for the same reason.
                        if (et_dPx_MK.getText().length() < 1) et_dPx_MK.setText("0");
                        if (et_dPx_Label.getText().length() < 1) et_dPx_Label.setText("0");


                        try {
                        // Integer.parseInt accepts an optional sign, so "-3" is stored, but "12.5"
                        // or " 12" throws and jumps to the catch.
                        IxsaVio.Options.edit().putInt("size_Route_S_Font", Integer.parseInt(et_S_Font.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("size_Route_MK_Font", Integer.parseInt(et_MK_Font.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("size_Route_IK_Font", Integer.parseInt(et_IK_Font.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("size_Font_Label", Integer.parseInt(et_Label_Font.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("dPx_MK_Label", Integer.parseInt(et_dPx_MK.getText().toString())).apply();
                        IxsaVio.Options.edit().putInt("dPx_Label", Integer.parseInt(et_dPx_Label.getText().toString())).apply();
                        } catch (NumberFormatException e) {
                            // Text that is not a number stops here; the remaining sizes keep their stored values.
                        }

                        // Arrow text is stored as typed, so an empty box stores an empty string
                        // rather than the default arrow.
                        IxsaVio.Options.edit().putString("LBU_Left", et_LBU_L.getText().toString()).apply();
                        IxsaVio.Options.edit().putString("LBU_Right", et_LBU_R.getText().toString()).apply();
                        IxsaVio.Options.edit().putBoolean("LBU_km", sw_LBU_km.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("LBU_Bold_Font", sw_LBU_Bold.isChecked()).apply();
                        // Only the first radio button of each pair is read; the second is taken as
                        // its complement.
                        IxsaVio.Options.edit().putBoolean("LBU_LZP", rb_LZP.isChecked()).apply();
                        IxsaVio.Options.edit().putBoolean("LBU_LBU", rb_LBU.isChecked()).apply();

                        // When the switch is on, the key is removed rather than set, and it reads
                        // back as true through the default at load; when off, an explicit false is
                        // stored.
                        if (sw_LBU_Zerkalo.isChecked()) IxsaVio.Options.edit().remove("LBU_Zerkalo").apply();
                        else IxsaVio.Options.edit().putBoolean("LBU_Zerkalo", false).apply();


                        // An empty box or the exact text "0" removes the key, so it reads back as
                        // 0; text such as "0.0" takes the parsing branch instead.
                        if (et_dX.getText().length() < 1 || et_dX.getText().toString().equals("0")) {
                            IxsaVio.Options.edit().remove("dX_labels_BP").apply();
                        } else try {
                            // Double.parseDouble accepts a decimal such as "12.5". The result of
                            // F.toS, with the F.getS text and "m" swapped compared with load, is
                            // narrowed to float and rounded to the nearest int before storing.
                            IxsaVio.Options.edit().putInt("dX_labels_BP", Math.round((float) F.toS(Double.parseDouble(et_dX.getText().toString()), F.getS(getActivity()), "m"))).apply();
                        } catch (NumberFormatException e) {
                            // Text that is not a number keeps the stored value.
                        }
                    }
                })
                .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
                    // Removes the keys listed below, so each later read falls back to the default
                    // passed to its getter, such as the screen-based radii and the color defaults
                    // above. The working fields are left untouched and are discarded with the
                    // dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        IxsaVio.Options.edit().remove("dX_labels_BP").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Route").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Act_PPM").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Peleng").apply();
                        IxsaVio.Options.edit().remove("color_GPS_LBP").apply();
                        IxsaVio.Options.edit().remove("color_GPS_A").apply();
                        IxsaVio.Options.edit().remove("color_GPS_PPM").apply();
                        IxsaVio.Options.edit().remove("color_GPS_TNV").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Label_Line").apply();
                        IxsaVio.Options.edit().remove("color_GPS_Line_Frame").apply();

                        IxsaVio.Options.edit().remove("width_LZP").apply();
                        IxsaVio.Options.edit().remove("width_Frame").apply();
                        IxsaVio.Options.edit().remove("width_LFP").apply();
                        IxsaVio.Options.edit().remove("width_LBP").apply();
                        IxsaVio.Options.edit().remove("width_A").apply();
                        IxsaVio.Options.edit().remove("place_S").apply();
                        IxsaVio.Options.edit().remove("radius_PPM").apply();
                        IxsaVio.Options.edit().remove("radius_TNV").apply();
                        IxsaVio.Options.edit().remove("width_Label").apply();

                        IxsaVio.Options.edit().remove("sw_Route_Show_S").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Ob").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Os").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_MK").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_IK").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_S_Dec").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_MK_Dec").apply();
                        IxsaVio.Options.edit().remove("sw_Route_Show_IK_Dec").apply();

                        IxsaVio.Options.edit().remove("size_Route_S_Font").apply();
                        IxsaVio.Options.edit().remove("size_Route_MK_Font").apply();
                        IxsaVio.Options.edit().remove("size_Route_IK_Font").apply();
                        IxsaVio.Options.edit().remove("size_Font_Label").apply();
                        IxsaVio.Options.edit().remove("dPx_MK_Label").apply();
                        IxsaVio.Options.edit().remove("dPx_Label").apply();

                        IxsaVio.Options.edit().remove("LBU_Left").apply();
                        IxsaVio.Options.edit().remove("LBU_Right").apply();
                        IxsaVio.Options.edit().remove("LBU_LZP").apply();
                        IxsaVio.Options.edit().remove("LBU_km").apply();
                        IxsaVio.Options.edit().remove("LBU_Bold_Font").apply();
                        IxsaVio.Options.edit().remove("LBU_LBU").apply();
                        IxsaVio.Options.edit().remove("route_Lines_Frame").apply();
                        // Once removed, this key loads as true again.
                        IxsaVio.Options.edit().remove("LBU_Zerkalo").apply();
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    // Nothing is written, so the working fields and widget states are lost with
                    // the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Handles taps on the label button and on the nine color captions and swatches; each color
     * case opens a picker bound to one working field.
     */
    @Override
    public void onClick(View v) {
        // Stays null for the label button, so the show call at the end is skipped there.
        ColorPickerDialog colorDialog = null;
        switch (v.getId()) {
            case R.id.bt_Add_Label:
                // The label dialog opens from the same fragment manager on top of this one, and
                // this dialog stays open.
                new frag_Dialog_Label_BP().show(getFragmentManager(), "frag_Dialog_Label_BP");
                break;
            case R.id.bt_color_1:
            case R.id.tv_color_1:
                // The picker starts from the working color, not the stored one, so repeated edits
                // build on each other before Save.
                colorDialog = new ColorPickerDialog(v.getContext(), color_1);
                // The alpha slider lets the user edit the transparency byte of the ARGB value too.
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Updates the field, the swatch and the hex caption together; the color is
                        // stored only if Save is pressed later.
                        color_1 = color;
                        bt_color_1.setBackgroundColor(color_1);
                        tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_2:
            case R.id.tv_color_2:
                // Same pattern as color_1, bound to color_2 and its swatch and caption.
                colorDialog = new ColorPickerDialog(v.getContext(), color_2);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_2 = color;
                        bt_color_2.setBackgroundColor(color_2);
                        tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_3:
            case R.id.tv_color_3:
                // Same pattern, bound to color_3.
                colorDialog = new ColorPickerDialog(v.getContext(), color_3);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_3 = color;
                        bt_color_3.setBackgroundColor(color_3);
                        tv_color_3.setText(String.format(" #%s", Integer.toHexString(color_3).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_4:
            case R.id.tv_color_4:
                // Same pattern, bound to color_4.
                colorDialog = new ColorPickerDialog(v.getContext(), color_4);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_4 = color;
                        bt_color_4.setBackgroundColor(color_4);
                        tv_color_4.setText(String.format(" #%s", Integer.toHexString(color_4).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_5:
            case R.id.tv_color_5:
                // Same pattern, bound to color_5.
                colorDialog = new ColorPickerDialog(v.getContext(), color_5);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_5 = color;
                        bt_color_5.setBackgroundColor(color_5);
                        tv_color_5.setText(String.format(" #%s", Integer.toHexString(color_5).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_6:
            case R.id.tv_color_6:
                // Same pattern, bound to color_6.
                colorDialog = new ColorPickerDialog(v.getContext(), color_6);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_6 = color;
                        bt_color_6.setBackgroundColor(color_6);
                        tv_color_6.setText(String.format(" #%s", Integer.toHexString(color_6).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_7:
            case R.id.tv_color_7:
                // Same pattern, bound to color_7.
                colorDialog = new ColorPickerDialog(v.getContext(), color_7);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_7 = color;
                        bt_color_7.setBackgroundColor(color_7);
                        tv_color_7.setText(String.format(" #%s", Integer.toHexString(color_7).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_8:
            case R.id.tv_color_8:
                // Same pattern, bound to color_8.
                colorDialog = new ColorPickerDialog(v.getContext(), color_8);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_8 = color;
                        bt_color_8.setBackgroundColor(color_8);
                        tv_color_8.setText(String.format(" #%s", Integer.toHexString(color_8).toUpperCase()));
                    }
                });
                break;
            case R.id.bt_color_9:
            case R.id.tv_color_9:
                // Same pattern, bound to color_9, whose default is opaque black.
                colorDialog = new ColorPickerDialog(v.getContext(), color_9);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        color_9 = color;
                        bt_color_9.setBackgroundColor(color_9);
                        tv_color_9.setText(String.format(" #%s", Integer.toHexString(color_9).toUpperCase()));
                    }
                });
                break;
        }
        // Shows the picker only when a color case created one.
        if (colorDialog != null)
            colorDialog.show();
    }

}
