/*
 * Shows a form of font sizes, label line width and length, the background frame width and two bold
 * switches, all read from and written to the shared preferences object IxsaVio.Options.
 * onCreateDialog fills each widget from its stored key and wires seek bar listeners that keep the
 * three int fields and their labels in step. The positive button's handler then reads every widget
 * and writes or removes each key. The neutral button removes the stored font sizes, both bold
 * flags and both label line values, but leaves ramka_Fon untouched. The negative button closes
 * without writing anything.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Dialog that edits font sizes, label line width and length, the background frame width and two
 * bold switches, all kept in IxsaVio.Options. Nothing is written until OK is pressed; Cancel and
 * the Auto button leave the fields unsaved.
 */
public class frag_Dialog_size_Font extends DialogFragment {

    SeekBar sb_Ramka;
    EditText et_Title;
    EditText et_Time;
    EditText et_LBU;
    EditText et_Info;
    EditText et_ZT;
    EditText et_PPM;
    EditText et_Min_S;
    EditText et_VPP;
    EditText et_Zax;
    EditText et_AP;
    EditText et_dialog_AP;
    EditText et_WP;
    EditText et_Area;
    EditText et_AW;
    EditText et_TT;
    EditText et_Action;
    EditText et_Scale;
    Switch sw_Bold;
    Switch sw_Bold_PPM;
    TextView tv_Ramka;
    TextView tv_W_Label;
    SeekBar sb_W_Label;
    TextView tv_L_Label;
    SeekBar sb_L_Label;
    /**
     * Working pixel values for the three seek bars; the listeners overwrite them while dragging
     * and the OK handler reads them, so they are the only link between the bars and what gets
     * saved.
     */
    int ramka;
    int w_Label;
    int l_Label;

    public frag_Dialog_size_Font(){}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The throwaway ScrollView is passed only so the inflated root's layout params resolve;
        // with attachToRoot false the view is attached to the dialog through setView instead.
        View applyView = getActivity().getLayoutInflater().inflate(R.layout.dialog_size_font, new ScrollView(getActivity()), false);
        et_Title = applyView.findViewById(R.id.et_Title);
        et_Time = applyView.findViewById(R.id.et_Time);
        et_LBU = applyView.findViewById(R.id.et_LBU);
        et_Info = applyView.findViewById(R.id.et_Info);
        et_ZT = applyView.findViewById(R.id.et_ZT);
        et_Min_S = applyView.findViewById(R.id.et_Min_S);
        et_AP = applyView.findViewById(R.id.et_AP);
        et_dialog_AP = applyView.findViewById(R.id.et_dialog_AP);
        et_WP = applyView.findViewById(R.id.et_WP);
        et_Area = applyView.findViewById(R.id.et_Area);
        et_AW = applyView.findViewById(R.id.et_AW);
        et_PPM = applyView.findViewById(R.id.et_PPM);
        et_TT = applyView.findViewById(R.id.et_TT);
        et_Action = applyView.findViewById(R.id.et_Act);
        et_Scale = applyView.findViewById(R.id.et_Scale);
        et_VPP = applyView.findViewById(R.id.et_VPP);
        et_Zax = applyView.findViewById(R.id.et_Zax);

        // An absent key shows as "0", and OK removes a key whose text is "0" or empty, so an unset
        // size round-trips through the dialog without being written.
        et_Title.setText(IxsaVio.Options.getString("size_GPS_Title_Font","0"));
        et_Time.setText(IxsaVio.Options.getString("size_GPS_Time_Font","0"));
        et_LBU.setText(IxsaVio.Options.getString("size_GPS_LBU_Font","0"));
        et_Info.setText(IxsaVio.Options.getString("size_GPS_Info_Font","0"));
        et_ZT.setText(IxsaVio.Options.getString("size_GPS_ZT_Font","0"));
        et_Min_S.setText(IxsaVio.Options.getString("size_GPS_Min_S_Font","0"));
        et_AP.setText(IxsaVio.Options.getString("size_GPS_AP_Font","0"));
        et_dialog_AP.setText(IxsaVio.Options.getString("size_Dialog_AP_Font","0"));
        et_WP.setText(IxsaVio.Options.getString("size_GPS_WP_Font","0"));
        et_Area.setText(IxsaVio.Options.getString("size_GPS_Area_Font","0"));
        et_AW.setText(IxsaVio.Options.getString("size_GPS_AW_Font","0"));
        et_PPM.setText(IxsaVio.Options.getString("size_GPS_PPM_Font","0"));
        et_TT.setText(IxsaVio.Options.getString("size_GPS_TT_Font","0"));
        et_Action.setText(IxsaVio.Options.getString("size_Dialog_Action_Font","0"));
        et_Scale.setText(IxsaVio.Options.getString("size_GPS_Scale_Font","0"));
        et_VPP.setText(IxsaVio.Options.getString("size_Dialog_VPP_Font","0"));
        et_Zax.setText(IxsaVio.Options.getString("size_Dialog_Zax_Font","0"));

        // Блок "ширина линии метки"
        w_Label = IxsaVio.Options.getInt("width_Line_Min_S",0);
        tv_W_Label = applyView.findViewById(R.id.tv_W_Label);
        // The label reads "(Npx)" for a positive width and shows the default string for 0, because
        // 0 means the key is absent.
        tv_W_Label.setText(getString(R.string.tl_Width_Min_S).concat(" ("));
        if(w_Label > 0){
            tv_W_Label.append(w_Label + "px");
        }else {
            tv_W_Label.append(getString(R.string.st_Default));
        }
        tv_W_Label.append(")");
        sb_W_Label = applyView.findViewById(R.id.sb_W_Label);
        // The width bar moves in steps of four, so a saved width of 3 puts the thumb at progress
        // 12.
        sb_W_Label.setProgress(w_Label*4);
        sb_W_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division maps progress 12 to 15 all to 3px and 0 to 3 to 0, which the
                // label shows as default and OK turns into a removed key.
                w_Label=progress/4;
                tv_W_Label.setText(getString(R.string.tl_Width_Min_S).concat(" ("));
                if(w_Label > 0){
                    tv_W_Label.append(w_Label + "px");
                }else {
                    tv_W_Label.append(getString(R.string.st_Default));
                }
                tv_W_Label.append(")");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

        // Блок "длина черты метки"
        l_Label = IxsaVio.Options.getInt("len_Line_Min_S",0);
        tv_L_Label = applyView.findViewById(R.id.tv_L_Label);
        tv_L_Label.setText(getString(R.string.tl_Len_Min_S).concat(" ("));
        if(l_Label > 0){
            tv_L_Label.append(l_Label + "px");
        }else {
            tv_L_Label.append(getString(R.string.st_Default));
        }
        tv_L_Label.append(")");
        sb_L_Label = applyView.findViewById(R.id.sb_L_Label);
        // The length bar is one to one: progress 25 means 25px, and progress 0 means default.
        sb_L_Label.setProgress(l_Label);
        sb_L_Label.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                l_Label=progress;
                tv_L_Label.setText(getString(R.string.tl_Len_Min_S).concat(" ("));
                if(l_Label > 0){
                    tv_L_Label.append(l_Label + "px");
                }else {
                    tv_L_Label.append(getString(R.string.st_Default));
                }
                tv_L_Label.append(")");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

        // Блок "ширина рамки"
        ramka = IxsaVio.Options.getInt("ramka_Fon",2);
        tv_Ramka = applyView.findViewById(R.id.tv_Ramka);
        // Unlike the two label lines, the frame label always prints a pixel count, 2 when
        // ramka_Fon has never been saved.
        tv_Ramka.setText(getString(R.string.tl_Ramka_Fon).concat(" (").concat(ramka + "px)"));
        sb_Ramka = applyView.findViewById(R.id.sb_Ramka);
        // Same four-to-one scale as the width bar, so the default of 2 places the thumb at
        // progress 8.
        sb_Ramka.setProgress(ramka*4);
        sb_Ramka.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to progress 0 to 3 yields 0px, and because only the value 2 is removed
                // on OK, 0 is stored like any other value.
                ramka=progress/4;
                tv_Ramka.setText(getString(R.string.tl_Ramka_Fon).concat(" (").concat(ramka + "px)"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });
        // Блок "bold Font info"
        sw_Bold = applyView.findViewById(R.id.sw_Bold);
        // Both switches start unchecked when their key is absent.
        sw_Bold.setChecked( IxsaVio.Options.getBoolean("bold_Font_GPS",false));
        sw_Bold_PPM = applyView.findViewById(R.id.sw_Bold_PPM);
        sw_Bold_PPM.setChecked( IxsaVio.Options.getBoolean("bold_Font_PPM",false));

        // The button handlers read the widgets only at click time, so the values saved are
        // whatever the fields and bars hold at that moment.
        return
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.tl_GPS_Info_Font_dialog)
            .setView(applyView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Each size field follows one rule: empty text or exactly "0" removes the key,
                    // and anything else is stored as the raw typed string without parsing, so "05"
                    // is kept as "05".
                    String Info_WP = et_Title.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Title_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_Title_Font", Info_WP).apply();
                    }
                    Info_WP = et_Time.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Time_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_Time_Font", Info_WP).apply();
                    }
                    Info_WP = et_LBU.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_LBU_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_LBU_Font", Info_WP).apply();
                    }
                    Info_WP = et_Info.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Info_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_Info_Font", Info_WP).apply();
                    }
                    Info_WP = et_ZT.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_ZT_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_ZT_Font", Info_WP).apply();
                    }
                    Info_WP = et_Min_S.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Min_S_Font").apply();
                    }else {
                        // Reads the field again instead of using Info_WP; both hold the same text
                        // at this point.
                        IxsaVio.Options.edit().putString("size_GPS_Min_S_Font", et_Min_S.getText().toString()).apply();
                    }
                    Info_WP = et_AP.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_AP_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_AP_Font", Info_WP).apply();
                    }
                    Info_WP = et_dialog_AP.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_Dialog_AP_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_Dialog_AP_Font", Info_WP).apply();
                    }
                    Info_WP = et_WP.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_WP_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_WP_Font", Info_WP).apply();
                    }
                    Info_WP = et_Area.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Area_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_Area_Font", Info_WP).apply();
                    }
                    Info_WP = et_AW.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_AW_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_AW_Font", Info_WP).apply();
                    }
                    Info_WP = et_PPM.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_PPM_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_PPM_Font", Info_WP).apply();
                    }
                    Info_WP = et_TT.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_TT_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_TT_Font", Info_WP).apply();
                    }
                    Info_WP = et_Action.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_Dialog_Action_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_Dialog_Action_Font", Info_WP).apply();
                    }
                    Info_WP = et_Scale.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_GPS_Scale_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_GPS_Scale_Font", Info_WP).apply();
                    }
                    Info_WP = et_VPP.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_Dialog_VPP_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_Dialog_VPP_Font", Info_WP).apply();
                    }
                    Info_WP = et_Zax.getText().toString();
                    if(Info_WP.length() < 1 || Info_WP.equals("0")){
                        IxsaVio.Options.edit().remove("size_Dialog_Zax_Font").apply();
                    }else {
                        IxsaVio.Options.edit().putString("size_Dialog_Zax_Font", Info_WP).apply();
                    }
                    // Width and length are stored only when positive, so 0 brings back the default
                    // both here and in the label.
                    if (w_Label > 0) {
                        IxsaVio.Options.edit().putInt("width_Line_Min_S", w_Label).apply();
                    } else {
                        IxsaVio.Options.edit().remove("width_Line_Min_S").apply();
                    }
                    if (l_Label > 0) {
                        IxsaVio.Options.edit().putInt("len_Line_Min_S", l_Label).apply();
                    } else {
                        IxsaVio.Options.edit().remove("len_Line_Min_S").apply();
                    }
                    // Frame width 2 is not stored but removed, since reading the key later with
                    // default 2 gives the same result; for example 3 is stored, while 2 removes
                    // the key.
                    if (ramka != 2) {
                        IxsaVio.Options.edit().putInt("ramka_Fon", ramka).apply();
                    } else {
                        IxsaVio.Options.edit().remove("ramka_Fon").apply();
                    }
                    // A bold flag is kept only while true; unchecking removes it, and the read
                    // default of false restores the unchecked state.
                    if (!sw_Bold.isChecked()) {
                        IxsaVio.Options.edit().remove("bold_Font_GPS").apply();
                    } else {
                        IxsaVio.Options.edit().putBoolean("bold_Font_GPS", true).apply();
                    }
                    if (!sw_Bold_PPM.isChecked()) {
                        IxsaVio.Options.edit().remove("bold_Font_PPM").apply();
                    } else {
                        IxsaVio.Options.edit().putBoolean("bold_Font_PPM", true).apply();
                    }
                }
            })
            .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Restores defaults by deleting keys. bold_Font_GPS is removed twice, and
                    // ramka_Fon is not in the list, so a saved frame width survives Auto.
                    IxsaVio.Options.edit().remove("bold_Font_GPS").apply();
                    IxsaVio.Options.edit().remove("bold_Font_PPM").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Title_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Time_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_LBU_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Info_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_ZT_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Min_S_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_WP_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_AP_Font").apply();
                    IxsaVio.Options.edit().remove("size_Dialog_AP_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Area_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_AW_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_PPM_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_TT_Font").apply();
                    IxsaVio.Options.edit().remove("size_GPS_Scale_Font").apply();
                    IxsaVio.Options.edit().remove("size_Dialog_Action_Font").apply();
                    IxsaVio.Options.edit().remove("width_Line_Min_S").apply();
                    IxsaVio.Options.edit().remove("len_Line_Min_S").apply();
                    IxsaVio.Options.edit().remove("bold_Font_GPS").apply();
                    IxsaVio.Options.edit().remove("size_Dialog_VPP_Font").apply();
                    IxsaVio.Options.edit().remove("size_Dialog_Zax_Font").apply();
                    // Closes the dialog after the removals; the widgets are not refreshed because
                    // the dialog goes away.
                    dialog.cancel();
                }
            })
            .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Closes without writing; values typed or dragged since opening are dropped,
                    // because only the OK handler saves.
                    dialog.cancel();
                }
            })
            .setCancelable(false)
            .create();
    }
}
