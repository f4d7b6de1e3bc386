/*
 * Builds the colour settings screen from R.xml.opt_color and keeps each colour picker and
 * IxsaVio.Options in step in both directions. onCreate looks up each picker by key and hands it
 * the stored int, or the picker's own value when the key is absent. It then shows the resulting
 * value as upper-case text in the summary, and only after that registers the fragment as the
 * picker's change listener. User edits arrive in onPreferenceChange, which turns the new value
 * into an int, refreshes the summary and stores the int under the preference's key. A tap on
 * either reset button reaches onPreferenceClick, which passes fixed colours to the pickers held in
 * the fields and deletes their keys, so those fields must already have been set by onCreate; one
 * key string per colour links the XML, the lookup, the stored int and the deletion, and all four
 * must match.
 */
package ixsavio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Locale;

import ixsavio.colorpicker.ColorPickerPreference;

/**
 * Settings screen for display colours. Every colour is read from and written to IxsaVio.Options
 * under the preference's own key. The two plain preferences act as buttons that restore a group of
 * colours to built-in values.
 */
public class frag_Opt_Color extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Reset button for the larger of the two groups. onPreferenceClick recognises it by calling
     * equals against this reference, so it has to be the object findPreference returned in
     * onCreate.
     */
    Preference default_GPS_color;
    /**
     * Colour pickers, each found in onCreate under a key spelled exactly like the field name.
     * onPreferenceClick reuses these same references to pass in default colours, so they stay null
     * until onCreate has run.
     */
    ColorPickerPreference color_GPS_Zag_text, color_GPS_Zag_fon, color_GPS_Solve_text, color_GPS_Solve_fon, color_GPS_Value_text,
            color_GPS_Value_fon, color_Rez_Text, color_Rez_Fon, color_GPS_Scale_text, color_GPS_Scale_fon, color_ki_13_text, color_ki_13_fon,
            color_GPS_LBU_text, color_GPS_LBU_fon, color_GPS_Time_text, color_GPS_Time_fon, color_GPS_Info_text, color_GPS_Info_fon,
            color_GPS_FL_text, color_GPS_FL_fon, color_GPS_R_text, color_GPS_R_fon, color_GPS_ILS_text, color_GPS_ILS_calc,
            color_GPS_ILS_fon, color_ILS_fon, color_ILS_line, color_ILS_plank, color_ILS_plank2, color_Otvet,
            color_Otvet_text, color_Dialog_List_Act_text, color_ILS_Labels, color_BP_Labels, color_PPM_Zag, color_PPM_Zag_Act, color_PPM_Zag_Tar,
            color_PPM_Zag_Act_Tar, color_PPM_Segments, color_Dano, color_Dano_text, color_label_Text_1, color_label_Text_2, color_label_Fon,
            color_label_D, color_label_T, color_label_RPU, color_GPS_Path, color_GPS_Tar, color_GPS_Text_Nadpis, color_GPS_Fon_Nadpis,
            color_GPS_AP_Nadpis, color_GPS_Fon_AP, color_GPS_FIX_Nadpis, color_GPS_Fon_FIX, color_GPS_RNAV_Nadpis, color_GPS_Fon_RNAV,
            color_GPS_TWPT_Nadpis, color_GPS_Fon_TWPT, color_GPS_OBST_Nadpis, color_GPS_Fon_OBST, color_GPS_RNT_Nadpis, color_GPS_Fon_RNT,
            color_GPS_DME_Nadpis, color_GPS_Fon_DME, color_GPS_Route_Text_MK, color_GPS_Route_Text_IK, color_GPS_Route_Fon_K,
            color_GPS_Route_Text_S, color_GPS_Route_Fon_S, color_GPS_Fon_RWY_END, color_GPS_Text_RWY_END, color_GPS_PPM_Nadpis, color_GPS_PPM_Fon,
            color_BP_Info_text, color_BP_Info_calc, color_BP_Info_fon, color_R_KBK, color_GPS_Route_Polosa, color_GPS_Trk_Polosa,
            color_Auto_Veter_act, color_Auto_Veter_old, color_Auto_Veter_fon, color_GPS_Tile_fon, color_GPS_Tile_line, color_GPS_Sat_vis,
            color_GPS_Sat_work, color_GPS_Sat_acc, color_GPS_Sat_bat, color_GPS_Sat_fon, color_GPS_curK_text, color_GPS_dM_fon, color_GPS_curK_fon,
            color_GPS_Default_AirCraft;
    /**
     * Reset button for the ten colours restored in the first branch of onPreferenceClick. Like the
     * other button, it is matched by the reference stored here.
     */
    Preference default_ISR_color;


    /**
     * Binds each colour picker in the same four steps: look it up by key and cast it, load the
     * stored colour, show it in the summary, then attach this fragment as the change listener. A
     * new colour needs all four steps with one key string, plus an entry in a reset branch if a
     * button should restore it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragment creates its preference manager in its own onCreate, so this call has
        // to come before addPreferencesFromResource.
        super.onCreate(savedInstanceState);
        // Inflates the hierarchy that every findPreference below searches. If a key is missing
        // from R.xml.opt_color, findPreference returns null and the call right after it throws
        // NullPointerException.
        addPreferencesFromResource(R.xml.opt_color);

    // The reset buttons get a click listener here but never a change listener, so in this code
    // onPreferenceChange is reached only from colour pickers.
    default_ISR_color = findPreference("default_ISR_color");
    default_ISR_color.setOnPreferenceClickListener(this);

    // Same binding for the second button. Both buttons share this fragment as their listener and
    // are told apart inside onPreferenceClick.
    default_GPS_color = findPreference("default_GPS_color");
    default_GPS_color.setOnPreferenceClickListener(this);

        // The cast assumes the XML element under this key is a ColorPickerPreference; any other
        // Preference type throws ClassCastException here. The default_GPS_color button restores
        // this colour to #FFFFFF00.
        color_GPS_Zag_text = (ColorPickerPreference) findPreference("color_GPS_Zag_text");
        // The second getInt argument is the fallback. With nothing stored under the key, the
        // picker is handed its own current getValue() result, so a fresh install, or a key removed
        // by a reset button, leaves the picker on what it already holds. Example: no key stored
        // and getValue() returning 0xFFFFFF00 (the int -256) simply passes -256 back in.
        color_GPS_Zag_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Zag_text",
                color_GPS_Zag_text.getValue()));
        // getValue() is read again after onColorChanged, so the summary reflects the picker as it
        // stands once the stored colour has been passed in. Upper-casing keeps this text in the
        // same form as most of the literals the reset buttons write, such as #FFFFFF00.
        color_GPS_Zag_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Zag_text.getValue()).toUpperCase(Locale.getDefault()));
        // The listener writes every user edit to IxsaVio.Options itself. This is what makes the
        // value in the getInt call above survive the next time the screen is opened.
        color_GPS_Zag_text.setOnPreferenceChangeListener(this);

        // The default_GPS_color button resets this background to #C0808080 and removes its key.
        color_GPS_Zag_fon = (ColorPickerPreference) findPreference("color_GPS_Zag_fon");
        color_GPS_Zag_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Zag_fon",
                color_GPS_Zag_fon.getValue()));
        color_GPS_Zag_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Zag_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Zag_fon.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to #FF00FFFF.
        color_GPS_Solve_text = (ColorPickerPreference) findPreference("color_GPS_Solve_text");
        color_GPS_Solve_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Solve_text",
                color_GPS_Solve_text.getValue()));
        color_GPS_Solve_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Solve_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Solve_text.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to #C0808080, the same value as the background of the
        // block above.
        color_GPS_Solve_fon = (ColorPickerPreference) findPreference("color_GPS_Solve_fon");
        color_GPS_Solve_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Solve_fon",
                color_GPS_Solve_fon.getValue()));
        color_GPS_Solve_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Solve_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Solve_fon.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to #FFFFFFFF, which is the int -1.
        color_GPS_Value_text = (ColorPickerPreference) findPreference("color_GPS_Value_text");
        color_GPS_Value_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Value_text",
                color_GPS_Value_text.getValue()));
        color_GPS_Value_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Value_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Value_text.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to #C00000FF. Several other backgrounds in that branch
        // share this value.
        color_GPS_Value_fon = (ColorPickerPreference) findPreference("color_GPS_Value_fon");
        color_GPS_Value_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Value_fon",
                color_GPS_Value_fon.getValue()));
        color_GPS_Value_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Value_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Value_fon.setOnPreferenceChangeListener(this);

        // One of the ten colours owned by the default_ISR_color button, which resets it to
        // #FFbebebe.
        color_Rez_Text = (ColorPickerPreference) findPreference("color_Rez_Text");
        color_Rez_Text.onColorChanged(IxsaVio.Options.getInt("color_Rez_Text",
                color_Rez_Text.getValue()));
        color_Rez_Text.setSummary(ColorPickerPreference.convertToARGB(color_Rez_Text.getValue()).toUpperCase(Locale.getDefault()));
        color_Rez_Text.setOnPreferenceChangeListener(this);

        // Also restored by default_ISR_color, to #FF202020. It is the last colour handled in that
        // branch.
        color_Rez_Fon = (ColorPickerPreference) findPreference("color_Rez_Fon");
        color_Rez_Fon.onColorChanged(IxsaVio.Options.getInt("color_Rez_Fon",
                color_Rez_Fon.getValue()));
        color_Rez_Fon.setSummary(ColorPickerPreference.convertToARGB(color_Rez_Fon.getValue()).toUpperCase(Locale.getDefault()));
        color_Rez_Fon.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to the literal 0xFF000000.
        color_GPS_Scale_text = (ColorPickerPreference) findPreference("color_GPS_Scale_text");
        color_GPS_Scale_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Scale_text",
                color_GPS_Scale_text.getValue()));
        color_GPS_Scale_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Scale_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Scale_text.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to 0x80FFFFFF, the same value given to several other
        // backgrounds in that branch.
        color_GPS_Scale_fon = (ColorPickerPreference) findPreference("color_GPS_Scale_fon");
        color_GPS_Scale_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Scale_fon",
                color_GPS_Scale_fon.getValue()));
        color_GPS_Scale_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Scale_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Scale_fon.setOnPreferenceChangeListener(this);

        // default_GPS_color passes 0xFFFFFFFF to this picker on reset.
        color_GPS_LBU_text = (ColorPickerPreference) findPreference("color_GPS_LBU_text");
        color_GPS_LBU_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_LBU_text",
                color_GPS_LBU_text.getValue()));
        color_GPS_LBU_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_LBU_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_LBU_text.setOnPreferenceChangeListener(this);

        // default_GPS_color passes 0xC00000FF to this picker on reset.
        color_GPS_LBU_fon = (ColorPickerPreference) findPreference("color_GPS_LBU_fon");
        color_GPS_LBU_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_LBU_fon",
                color_GPS_LBU_fon.getValue()));
        color_GPS_LBU_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_LBU_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_LBU_fon.setOnPreferenceChangeListener(this);

        // Reset to 0xFFFFFFFF by default_GPS_color.
        color_GPS_Time_text = (ColorPickerPreference) findPreference("color_GPS_Time_text");
        color_GPS_Time_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Time_text",
                color_GPS_Time_text.getValue()));
        color_GPS_Time_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Time_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Time_text.setOnPreferenceChangeListener(this);

        // Reset to 0xC00000FF by default_GPS_color.
        color_GPS_Time_fon = (ColorPickerPreference) findPreference("color_GPS_Time_fon");
        color_GPS_Time_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Time_fon",
                color_GPS_Time_fon.getValue()));
        color_GPS_Time_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Time_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Time_fon.setOnPreferenceChangeListener(this);

        // Reset to 0xFFFFFF00 by default_GPS_color, the same value as the first colour on this
        // screen.
        color_GPS_Info_text = (ColorPickerPreference) findPreference("color_GPS_Info_text");
        color_GPS_Info_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_Info_text",
                color_GPS_Info_text.getValue()));
        color_GPS_Info_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Info_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Info_text.setOnPreferenceChangeListener(this);

        // Reset to 0xC00000FF by default_GPS_color.
        color_GPS_Info_fon = (ColorPickerPreference) findPreference("color_GPS_Info_fon");
        color_GPS_Info_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Info_fon",
                color_GPS_Info_fon.getValue()));
        color_GPS_Info_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Info_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Info_fon.setOnPreferenceChangeListener(this);

        // Reset to 0xFFFFFFFF by default_GPS_color.
        color_GPS_FL_text = (ColorPickerPreference) findPreference("color_GPS_FL_text");
        color_GPS_FL_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_FL_text",
                color_GPS_FL_text.getValue()));
        color_GPS_FL_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_FL_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_FL_text.setOnPreferenceChangeListener(this);

        // Reset to 0xC000A000 by default_GPS_color.
        color_GPS_FL_fon = (ColorPickerPreference) findPreference("color_GPS_FL_fon");
        color_GPS_FL_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_FL_fon",
                color_GPS_FL_fon.getValue()));
        color_GPS_FL_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_FL_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_FL_fon.setOnPreferenceChangeListener(this);

        // Reset to 0xFFFFFFFF by default_GPS_color.
        color_GPS_R_text = (ColorPickerPreference) findPreference("color_GPS_R_text");
        color_GPS_R_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_R_text",
                color_GPS_R_text.getValue()));
        color_GPS_R_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_R_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_R_text.setOnPreferenceChangeListener(this);

        // Reset to 0xC0905000 by default_GPS_color.
        color_GPS_R_fon = (ColorPickerPreference) findPreference("color_GPS_R_fon");
        color_GPS_R_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_R_fon",
                color_GPS_R_fon.getValue()));
        color_GPS_R_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_R_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_R_fon.setOnPreferenceChangeListener(this);

        // default_GPS_color restores this one through Color.parseColor("#ffffffff") rather than an
        // int literal.
        color_GPS_ILS_text = (ColorPickerPreference) findPreference("color_GPS_ILS_text");
        color_GPS_ILS_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_ILS_text",
                color_GPS_ILS_text.getValue()));
        color_GPS_ILS_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_ILS_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_ILS_text.setOnPreferenceChangeListener(this);

        // default_GPS_color restores this one through Color.parseColor("#ff00ffff").
        color_GPS_ILS_calc = (ColorPickerPreference) findPreference("color_GPS_ILS_calc");
        color_GPS_ILS_calc.onColorChanged(IxsaVio.Options.getInt("color_GPS_ILS_calc",
                color_GPS_ILS_calc.getValue()));
        color_GPS_ILS_calc.setSummary(ColorPickerPreference.convertToARGB(color_GPS_ILS_calc.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_ILS_calc.setOnPreferenceChangeListener(this);

        // default_GPS_color restores this one through Color.parseColor("#C00000FF").
        color_GPS_ILS_fon = (ColorPickerPreference) findPreference("color_GPS_ILS_fon");
        color_GPS_ILS_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_ILS_fon",
                color_GPS_ILS_fon.getValue()));
        color_GPS_ILS_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_ILS_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_ILS_fon.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0xFFFFFFFF. In that branch it is handled near the end,
        // after the PPM colours.
        color_BP_Info_text = (ColorPickerPreference) findPreference("color_BP_Info_text");
        color_BP_Info_text.onColorChanged(IxsaVio.Options.getInt("color_BP_Info_text",
                color_BP_Info_text.getValue()));
        color_BP_Info_text.setSummary(ColorPickerPreference.convertToARGB(color_BP_Info_text.getValue()).toUpperCase(Locale.getDefault()));
        color_BP_Info_text.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to 0xFF00FFFF.
        color_BP_Info_calc = (ColorPickerPreference) findPreference("color_BP_Info_calc");
        color_BP_Info_calc.onColorChanged(IxsaVio.Options.getInt("color_BP_Info_calc",
                color_BP_Info_calc.getValue()));
        color_BP_Info_calc.setSummary(ColorPickerPreference.convertToARGB(color_BP_Info_calc.getValue()).toUpperCase(Locale.getDefault()));
        color_BP_Info_calc.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0xC00000FF.
        color_BP_Info_fon = (ColorPickerPreference) findPreference("color_BP_Info_fon");
        color_BP_Info_fon.onColorChanged(IxsaVio.Options.getInt("color_BP_Info_fon",
                color_BP_Info_fon.getValue()));
        color_BP_Info_fon.setSummary(ColorPickerPreference.convertToARGB(color_BP_Info_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_BP_Info_fon.setOnPreferenceChangeListener(this);
        
        // Owned by the default_ISR_color button, which resets it to 0xFFFFFF00.
        color_PPM_Zag = (ColorPickerPreference) findPreference("color_PPM_Zag");
        color_PPM_Zag.onColorChanged(IxsaVio.Options.getInt("color_PPM_Zag",
                color_PPM_Zag.getValue()));
        color_PPM_Zag.setSummary(ColorPickerPreference.convertToARGB(color_PPM_Zag.getValue()).toUpperCase(Locale.getDefault()));
        color_PPM_Zag.setOnPreferenceChangeListener(this);
        
        // Owned by default_ISR_color, which resets it to 0xFF00F0F0.
        color_PPM_Zag_Act = (ColorPickerPreference) findPreference("color_PPM_Zag_Act");
        color_PPM_Zag_Act.onColorChanged(IxsaVio.Options.getInt("color_PPM_Zag_Act",
                color_PPM_Zag_Act.getValue()));
        color_PPM_Zag_Act.setSummary(ColorPickerPreference.convertToARGB(color_PPM_Zag_Act.getValue()).toUpperCase(Locale.getDefault()));
        color_PPM_Zag_Act.setOnPreferenceChangeListener(this);
        
        // Owned by default_ISR_color, which resets it to 0xFFff4040.
        color_PPM_Zag_Tar = (ColorPickerPreference) findPreference("color_PPM_Zag_Tar");
        color_PPM_Zag_Tar.onColorChanged(IxsaVio.Options.getInt("color_PPM_Zag_Tar",
                color_PPM_Zag_Tar.getValue()));
        color_PPM_Zag_Tar.setSummary(ColorPickerPreference.convertToARGB(color_PPM_Zag_Tar.getValue()).toUpperCase(Locale.getDefault()));
        color_PPM_Zag_Tar.setOnPreferenceChangeListener(this);
        
        // Owned by default_ISR_color, which resets it to 0xFFF000F0.
        color_PPM_Zag_Act_Tar = (ColorPickerPreference) findPreference("color_PPM_Zag_Act_Tar");
        color_PPM_Zag_Act_Tar.onColorChanged(IxsaVio.Options.getInt("color_PPM_Zag_Act_Tar",
                color_PPM_Zag_Act_Tar.getValue()));
        color_PPM_Zag_Act_Tar.setSummary(ColorPickerPreference.convertToARGB(color_PPM_Zag_Act_Tar.getValue()).toUpperCase(Locale.getDefault()));
        color_PPM_Zag_Act_Tar.setOnPreferenceChangeListener(this);
        
        // Although it sits among the default_ISR_color colours here, this one is reset by
        // default_GPS_color, which passes 0xFFC8C0C0.
        color_Dialog_List_Act_text = (ColorPickerPreference) findPreference("color_Dialog_List_Act_text");
        color_Dialog_List_Act_text.onColorChanged(IxsaVio.Options.getInt("color_Dialog_List_Act_text",
                color_Dialog_List_Act_text.getValue()));
        color_Dialog_List_Act_text.setSummary(ColorPickerPreference.convertToARGB(color_Dialog_List_Act_text.getValue()).toUpperCase(Locale.getDefault()));
        color_Dialog_List_Act_text.setOnPreferenceChangeListener(this);

        // Owned by default_ISR_color, which resets it through Color.parseColor("#FF006000").
        color_Dano = (ColorPickerPreference) findPreference("color_Dano");
        color_Dano.onColorChanged(IxsaVio.Options.getInt("color_Dano",
                color_Dano.getValue()));
        color_Dano.setSummary(ColorPickerPreference.convertToARGB(color_Dano.getValue()).toUpperCase(Locale.getDefault()));
        color_Dano.setOnPreferenceChangeListener(this);

        // Owned by default_ISR_color, which resets it through Color.parseColor("#FF000060").
        color_Otvet = (ColorPickerPreference) findPreference("color_Otvet");
        color_Otvet.onColorChanged(IxsaVio.Options.getInt("color_Otvet",
                color_Otvet.getValue()));
        color_Otvet.setSummary(ColorPickerPreference.convertToARGB(color_Otvet.getValue()).toUpperCase(Locale.getDefault()));
        color_Otvet.setOnPreferenceChangeListener(this);

        // Owned by default_ISR_color, which resets it to #FFbebebe, the same value as the text
        // colour in the block after next.
        color_Dano_text = (ColorPickerPreference) findPreference("color_Dano_text");
        color_Dano_text.onColorChanged(IxsaVio.Options.getInt("color_Dano_text",
                color_Dano_text.getValue()));
        color_Dano_text.setSummary(ColorPickerPreference.convertToARGB(color_Dano_text.getValue()).toUpperCase(Locale.getDefault()));
        color_Dano_text.setOnPreferenceChangeListener(this);

        // Owned by default_ISR_color, which resets it to #FFbebebe.
        color_Otvet_text = (ColorPickerPreference) findPreference("color_Otvet_text");
        color_Otvet_text.onColorChanged(IxsaVio.Options.getInt("color_Otvet_text",
                color_Otvet_text.getValue()));
        color_Otvet_text.setSummary(ColorPickerPreference.convertToARGB(color_Otvet_text.getValue()).toUpperCase(Locale.getDefault()));
        color_Otvet_text.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF406000.
        color_ILS_Labels = (ColorPickerPreference) findPreference("color_ILS_Labels");
        color_ILS_Labels.onColorChanged(IxsaVio.Options.getInt("color_ILS_Labels",
                color_ILS_Labels.getValue()));
        color_ILS_Labels.setSummary(ColorPickerPreference.convertToARGB(color_ILS_Labels.getValue()).toUpperCase(Locale.getDefault()));
        color_ILS_Labels.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xff806000.
        color_BP_Labels = (ColorPickerPreference) findPreference("color_BP_Labels");
        color_BP_Labels.onColorChanged(IxsaVio.Options.getInt("color_BP_Labels",
                color_BP_Labels.getValue()));
        color_BP_Labels.setSummary(ColorPickerPreference.convertToARGB(color_BP_Labels.getValue()).toUpperCase(Locale.getDefault()));
        color_BP_Labels.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF406000, the same as the labels two blocks above.
        color_PPM_Segments = (ColorPickerPreference) findPreference("color_PPM_Segments");
        color_PPM_Segments.onColorChanged(IxsaVio.Options.getInt("color_PPM_Segments",
                color_PPM_Segments.getValue()));
        color_PPM_Segments.setSummary(ColorPickerPreference.convertToARGB(color_PPM_Segments.getValue()).toUpperCase(Locale.getDefault()));
        color_PPM_Segments.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color through Color.parseColor("#40FF0000").
        color_GPS_Tar = (ColorPickerPreference) findPreference("color_GPS_Tar");
        color_GPS_Tar.onColorChanged(IxsaVio.Options.getInt("color_GPS_Tar",
                color_GPS_Tar.getValue()));
        color_GPS_Tar.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Tar.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Tar.setOnPreferenceChangeListener(this);
        
        // Reset by default_GPS_color through Color.parseColor("#a0ff00ff").
        color_GPS_Path = (ColorPickerPreference) findPreference("color_GPS_Path");
        color_GPS_Path.onColorChanged(IxsaVio.Options.getInt("color_GPS_Path",
                color_GPS_Path.getValue()));
        color_GPS_Path.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Path.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Path.setOnPreferenceChangeListener(this);
        
        // Reset by default_GPS_color, which passes 0xFFFF00FF.
        color_GPS_Text_Nadpis = (ColorPickerPreference) findPreference("color_GPS_Text_Nadpis");
        color_GPS_Text_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_Text_Nadpis",
                color_GPS_Text_Nadpis.getValue()));
        color_GPS_Text_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Text_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Text_Nadpis.setOnPreferenceChangeListener(this);
        
        // Reset by default_GPS_color to 0x80808080. The backgrounds of most of the label pairs
        // that follow use the same value.
        color_GPS_Fon_Nadpis = (ColorPickerPreference) findPreference("color_GPS_Fon_Nadpis");
        color_GPS_Fon_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_Nadpis",
                color_GPS_Fon_Nadpis.getValue()));
        color_GPS_Fon_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_Nadpis.setOnPreferenceChangeListener(this);
        
        // Reset by default_GPS_color to 0xFFFF00FF. It is handled near the end of that branch, not
        // beside the other label colours.
        color_GPS_PPM_Nadpis = (ColorPickerPreference) findPreference("color_GPS_PPM_Nadpis");
        color_GPS_PPM_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_PPM_Nadpis",
                color_GPS_PPM_Nadpis.getValue()));
        color_GPS_PPM_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_PPM_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_PPM_Nadpis.setOnPreferenceChangeListener(this);
        
        // Reset by default_GPS_color to 0x80808080.
        color_GPS_PPM_Fon = (ColorPickerPreference) findPreference("color_GPS_PPM_Fon");
        color_GPS_PPM_Fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_PPM_Fon",
                color_GPS_PPM_Fon.getValue()));
        color_GPS_PPM_Fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_PPM_Fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_PPM_Fon.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color via Color.parseColor("#ffff00ff").
        color_GPS_AP_Nadpis = (ColorPickerPreference) findPreference("color_GPS_AP_Nadpis");
        color_GPS_AP_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_AP_Nadpis",
                color_GPS_AP_Nadpis.getValue()));
        color_GPS_AP_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_AP_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_AP_Nadpis.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_AP = (ColorPickerPreference) findPreference("color_GPS_Fon_AP");
        color_GPS_Fon_AP.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_AP",
                color_GPS_Fon_AP.getValue()));
        color_GPS_Fon_AP.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_AP.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_AP.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color to the literal 0xFF800080.
        color_GPS_FIX_Nadpis = (ColorPickerPreference) findPreference("color_GPS_FIX_Nadpis");
        color_GPS_FIX_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_FIX_Nadpis",
                color_GPS_FIX_Nadpis.getValue()));
        color_GPS_FIX_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_FIX_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_FIX_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_FIX = (ColorPickerPreference) findPreference("color_GPS_Fon_FIX");
        color_GPS_Fon_FIX.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_FIX",
                color_GPS_Fon_FIX.getValue()));
        color_GPS_Fon_FIX.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_FIX.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_FIX.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color via Color.parseColor("#ffff4000").
        color_GPS_RNAV_Nadpis = (ColorPickerPreference) findPreference("color_GPS_RNAV_Nadpis");
        color_GPS_RNAV_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_RNAV_Nadpis",
                color_GPS_RNAV_Nadpis.getValue()));
        color_GPS_RNAV_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_RNAV_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_RNAV_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_RNAV = (ColorPickerPreference) findPreference("color_GPS_Fon_RNAV");
        color_GPS_Fon_RNAV.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_RNAV",
                color_GPS_Fon_RNAV.getValue()));
        color_GPS_Fon_RNAV.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_RNAV.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_RNAV.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color via Color.parseColor("#ff0040ff").
        color_GPS_TWPT_Nadpis = (ColorPickerPreference) findPreference("color_GPS_TWPT_Nadpis");
        color_GPS_TWPT_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_TWPT_Nadpis",
                color_GPS_TWPT_Nadpis.getValue()));
        color_GPS_TWPT_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_TWPT_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_TWPT_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_TWPT = (ColorPickerPreference) findPreference("color_GPS_Fon_TWPT");
        color_GPS_Fon_TWPT.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_TWPT",
                color_GPS_Fon_TWPT.getValue()));
        color_GPS_Fon_TWPT.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_TWPT.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_TWPT.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color via Color.parseColor("#ff800080"), which gives the same
        // int as the literal used for the FIX text.
        color_GPS_OBST_Nadpis = (ColorPickerPreference) findPreference("color_GPS_OBST_Nadpis");
        color_GPS_OBST_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_OBST_Nadpis",
                color_GPS_OBST_Nadpis.getValue()));
        color_GPS_OBST_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_OBST_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_OBST_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_OBST = (ColorPickerPreference) findPreference("color_GPS_Fon_OBST");
        color_GPS_Fon_OBST.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_OBST",
                color_GPS_Fon_OBST.getValue()));
        color_GPS_Fon_OBST.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_OBST.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_OBST.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color via Color.parseColor("#ff805d00").
        color_GPS_RNT_Nadpis = (ColorPickerPreference) findPreference("color_GPS_RNT_Nadpis");
        color_GPS_RNT_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_RNT_Nadpis",
                color_GPS_RNT_Nadpis.getValue()));
        color_GPS_RNT_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_RNT_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_RNT_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_RNT = (ColorPickerPreference) findPreference("color_GPS_Fon_RNT");
        color_GPS_Fon_RNT.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_RNT",
                color_GPS_Fon_RNT.getValue()));
        color_GPS_Fon_RNT.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_RNT.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_RNT.setOnPreferenceChangeListener(this);

        // Restored by default_GPS_color via Color.parseColor("#ff008000").
        color_GPS_DME_Nadpis = (ColorPickerPreference) findPreference("color_GPS_DME_Nadpis");
        color_GPS_DME_Nadpis.onColorChanged(IxsaVio.Options.getInt("color_GPS_DME_Nadpis",
                color_GPS_DME_Nadpis.getValue()));
        color_GPS_DME_Nadpis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_DME_Nadpis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_DME_Nadpis.setOnPreferenceChangeListener(this);
        
        // Restored by default_GPS_color to 0x80808080.
        color_GPS_Fon_DME = (ColorPickerPreference) findPreference("color_GPS_Fon_DME");
        color_GPS_Fon_DME.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_DME",
                color_GPS_Fon_DME.getValue()));
        color_GPS_Fon_DME.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_DME.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_DME.setOnPreferenceChangeListener(this);

        // default_GPS_color resets it via Color.parseColor("#ffff0000").
        color_GPS_Route_Text_MK = (ColorPickerPreference) findPreference("color_GPS_Route_Text_MK");
        color_GPS_Route_Text_MK.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Text_MK",
                color_GPS_Route_Text_MK.getValue()));
        color_GPS_Route_Text_MK.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Text_MK.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Text_MK.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#ff0000ff").
        color_GPS_Route_Text_IK = (ColorPickerPreference) findPreference("color_GPS_Route_Text_IK");
        color_GPS_Route_Text_IK.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Text_IK",
                color_GPS_Route_Text_IK.getValue()));
        color_GPS_Route_Text_IK.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Text_IK.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Text_IK.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#c0ffffff"), a value shared with the
        // two other route and runway backgrounds.
        color_GPS_Route_Fon_K = (ColorPickerPreference) findPreference("color_GPS_Route_Fon_K");
        color_GPS_Route_Fon_K.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Fon_K",
                color_GPS_Route_Fon_K.getValue()));
        color_GPS_Route_Fon_K.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Fon_K.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Fon_K.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#ff000000").
        color_GPS_Route_Text_S = (ColorPickerPreference) findPreference("color_GPS_Route_Text_S");
        color_GPS_Route_Text_S.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Text_S",
                color_GPS_Route_Text_S.getValue()));
        color_GPS_Route_Text_S.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Text_S.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Text_S.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#c0ffffff").
        color_GPS_Route_Fon_S = (ColorPickerPreference) findPreference("color_GPS_Route_Fon_S");
        color_GPS_Route_Fon_S.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Fon_S",
                color_GPS_Route_Fon_S.getValue()));
        color_GPS_Route_Fon_S.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Fon_S.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Fon_S.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#c0ffffff").
        color_GPS_Fon_RWY_END = (ColorPickerPreference) findPreference("color_GPS_Fon_RWY_END");
        color_GPS_Fon_RWY_END.onColorChanged(IxsaVio.Options.getInt("color_GPS_Fon_RWY_END",
                color_GPS_Fon_RWY_END.getValue()));
        color_GPS_Fon_RWY_END.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Fon_RWY_END.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Fon_RWY_END.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#ff0000ff").
        color_GPS_Text_RWY_END = (ColorPickerPreference) findPreference("color_GPS_Text_RWY_END");
        color_GPS_Text_RWY_END.onColorChanged(IxsaVio.Options.getInt("color_GPS_Text_RWY_END",
                color_GPS_Text_RWY_END.getValue()));
        color_GPS_Text_RWY_END.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Text_RWY_END.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Text_RWY_END.setOnPreferenceChangeListener(this);
        
        // default_GPS_color resets it via Color.parseColor("#ffff00ff").
        color_GPS_curK_text = (ColorPickerPreference) findPreference("color_GPS_curK_text");
        color_GPS_curK_text.onColorChanged(IxsaVio.Options.getInt("color_GPS_curK_text",
                color_GPS_curK_text.getValue()));
        color_GPS_curK_text.setSummary(ColorPickerPreference.convertToARGB(color_GPS_curK_text.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_curK_text.setOnPreferenceChangeListener(this);

        // default_GPS_color resets it via Color.parseColor("#ffffffff").
        color_GPS_curK_fon = (ColorPickerPreference) findPreference("color_GPS_curK_fon");
        color_GPS_curK_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_curK_fon",
                color_GPS_curK_fon.getValue()));
        color_GPS_curK_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_curK_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_curK_fon.setOnPreferenceChangeListener(this);

        // default_GPS_color resets it via Color.parseColor("#00000000"), which yields 0.
        color_ki_13_text = (ColorPickerPreference) findPreference("color_ki_13_text");
        color_ki_13_text.onColorChanged(IxsaVio.Options.getInt("color_ki_13_text",
                color_ki_13_text.getValue()));
        color_ki_13_text.setSummary(ColorPickerPreference.convertToARGB(color_ki_13_text.getValue()).toUpperCase(Locale.getDefault()));
        color_ki_13_text.setOnPreferenceChangeListener(this);

        // default_GPS_color resets it to 0x80FFFFFF.
        color_ki_13_fon = (ColorPickerPreference) findPreference("color_ki_13_fon");
        color_ki_13_fon.onColorChanged(IxsaVio.Options.getInt("color_ki_13_fon",
                color_ki_13_fon.getValue()));
        color_ki_13_fon.setSummary(ColorPickerPreference.convertToARGB(color_ki_13_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_ki_13_fon.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0x40000000. It is a different key from color_GPS_ILS_fon
        // further up.
        color_ILS_fon = (ColorPickerPreference) findPreference("color_ILS_fon");
        color_ILS_fon.onColorChanged(IxsaVio.Options.getInt("color_ILS_fon",
                color_ILS_fon.getValue()));
        color_ILS_fon.setSummary(ColorPickerPreference.convertToARGB(color_ILS_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_ILS_fon.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFFFFFFFF.
        color_ILS_line = (ColorPickerPreference) findPreference("color_ILS_line");
        color_ILS_line.onColorChanged(IxsaVio.Options.getInt("color_ILS_line",
                color_ILS_line.getValue()));
        color_ILS_line.setSummary(ColorPickerPreference.convertToARGB(color_ILS_line.getValue()).toUpperCase(Locale.getDefault()));
        color_ILS_line.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFFFF00FF.
        color_ILS_plank = (ColorPickerPreference) findPreference("color_ILS_plank");
        color_ILS_plank.onColorChanged(IxsaVio.Options.getInt("color_ILS_plank",
                color_ILS_plank.getValue()));
        color_ILS_plank.setSummary(ColorPickerPreference.convertToARGB(color_ILS_plank.getValue()).toUpperCase(Locale.getDefault()));
        color_ILS_plank.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFFFF00FF, the same as the block above.
        color_ILS_plank2 = (ColorPickerPreference) findPreference("color_ILS_plank2");
        color_ILS_plank2.onColorChanged(IxsaVio.Options.getInt("color_ILS_plank2",
                color_ILS_plank2.getValue()));
        color_ILS_plank2.setSummary(ColorPickerPreference.convertToARGB(color_ILS_plank2.getValue()).toUpperCase(Locale.getDefault()));
        color_ILS_plank2.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF000000.
        color_label_Text_1 = (ColorPickerPreference) findPreference("color_label_Text_1");
        color_label_Text_1.onColorChanged(IxsaVio.Options.getInt("color_label_Text_1",
                color_label_Text_1.getValue()));
        color_label_Text_1.setSummary(ColorPickerPreference.convertToARGB(color_label_Text_1.getValue()).toUpperCase(Locale.getDefault()));
        color_label_Text_1.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF000000.
        color_label_Text_2 = (ColorPickerPreference) findPreference("color_label_Text_2");
        color_label_Text_2.onColorChanged(IxsaVio.Options.getInt("color_label_Text_2",
                color_label_Text_2.getValue()));
        color_label_Text_2.setSummary(ColorPickerPreference.convertToARGB(color_label_Text_2.getValue()).toUpperCase(Locale.getDefault()));
        color_label_Text_2.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0x80C0C0C0.
        color_label_Fon = (ColorPickerPreference) findPreference("color_label_Fon");
        color_label_Fon.onColorChanged(IxsaVio.Options.getInt("color_label_Fon",
                color_label_Fon.getValue()));
        color_label_Fon.setSummary(ColorPickerPreference.convertToARGB(color_label_Fon.getValue()).toUpperCase(Locale.getDefault()));
        color_label_Fon.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF0000FF. That branch handles it just after the T label.
        color_label_D = (ColorPickerPreference) findPreference("color_label_D");
        color_label_D.onColorChanged(IxsaVio.Options.getInt("color_label_D",
                color_label_D.getValue()));
        color_label_D.setSummary(ColorPickerPreference.convertToARGB(color_label_D.getValue()).toUpperCase(Locale.getDefault()));
        color_label_D.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xFF0000FF.
        color_label_T = (ColorPickerPreference) findPreference("color_label_T");
        color_label_T.onColorChanged(IxsaVio.Options.getInt("color_label_T",
                color_label_T.getValue()));
        color_label_T.setSummary(ColorPickerPreference.convertToARGB(color_label_T.getValue()).toUpperCase(Locale.getDefault()));
        color_label_T.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0xC000C000.
        color_label_RPU = (ColorPickerPreference) findPreference("color_label_RPU");
        color_label_RPU.onColorChanged(IxsaVio.Options.getInt("color_label_RPU",
                color_label_RPU.getValue()));
        color_label_RPU.setSummary(ColorPickerPreference.convertToARGB(color_label_RPU.getValue()).toUpperCase(Locale.getDefault()));
        color_label_RPU.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0x20FF8000.
        color_R_KBK = (ColorPickerPreference) findPreference("color_R_KBK");
        color_R_KBK.onColorChanged(IxsaVio.Options.getInt("color_R_KBK",
                color_R_KBK.getValue()));
        color_R_KBK.setSummary(ColorPickerPreference.convertToARGB(color_R_KBK.getValue()).toUpperCase(Locale.getDefault()));
        color_R_KBK.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0x20FF6000.
        color_GPS_Route_Polosa = (ColorPickerPreference) findPreference("color_GPS_Route_Polosa");
        color_GPS_Route_Polosa.onColorChanged(IxsaVio.Options.getInt("color_GPS_Route_Polosa",
                color_GPS_Route_Polosa.getValue()));
        color_GPS_Route_Polosa.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Route_Polosa.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Route_Polosa.setOnPreferenceChangeListener(this);

        // Reset by default_GPS_color to 0x20FF0060.
        color_GPS_Trk_Polosa = (ColorPickerPreference) findPreference("color_GPS_Trk_Polosa");
        color_GPS_Trk_Polosa.onColorChanged(IxsaVio.Options.getInt("color_GPS_Trk_Polosa",
                color_GPS_Trk_Polosa.getValue()));
        color_GPS_Trk_Polosa.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Trk_Polosa.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Trk_Polosa.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFFFF0000.
        color_Auto_Veter_act = (ColorPickerPreference) findPreference("color_Auto_Veter_act");
        color_Auto_Veter_act.onColorChanged(IxsaVio.Options.getInt("color_Auto_Veter_act",
                color_Auto_Veter_act.getValue()));
        color_Auto_Veter_act.setSummary(ColorPickerPreference.convertToARGB(color_Auto_Veter_act.getValue()).toUpperCase(Locale.getDefault()));
        color_Auto_Veter_act.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFF808080.
        color_Auto_Veter_old = (ColorPickerPreference) findPreference("color_Auto_Veter_old");
        color_Auto_Veter_old.onColorChanged(IxsaVio.Options.getInt("color_Auto_Veter_old",
                color_Auto_Veter_old.getValue()));
        color_Auto_Veter_old.setSummary(ColorPickerPreference.convertToARGB(color_Auto_Veter_old.getValue()).toUpperCase(Locale.getDefault()));
        color_Auto_Veter_old.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0x80FFFFFF.
        color_Auto_Veter_fon = (ColorPickerPreference) findPreference("color_Auto_Veter_fon");
        color_Auto_Veter_fon.onColorChanged(IxsaVio.Options.getInt("color_Auto_Veter_fon",
                color_Auto_Veter_fon.getValue()));
        color_Auto_Veter_fon.setSummary(ColorPickerPreference.convertToARGB(color_Auto_Veter_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_Auto_Veter_fon.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFFd8d0d0.
        color_GPS_Tile_fon = (ColorPickerPreference) findPreference("color_GPS_Tile_fon");
        color_GPS_Tile_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Tile_fon",
                color_GPS_Tile_fon.getValue()));
        color_GPS_Tile_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Tile_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Tile_fon.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFFC8C0C0.
        color_GPS_Tile_line = (ColorPickerPreference) findPreference("color_GPS_Tile_line");
        color_GPS_Tile_line.onColorChanged(IxsaVio.Options.getInt("color_GPS_Tile_line",
                color_GPS_Tile_line.getValue()));
        color_GPS_Tile_line.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Tile_line.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Tile_line.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFF0000FF.
        color_GPS_Sat_vis = (ColorPickerPreference) findPreference("color_GPS_Sat_vis");
        color_GPS_Sat_vis.onColorChanged(IxsaVio.Options.getInt("color_GPS_Sat_vis",
                color_GPS_Sat_vis.getValue()));
        color_GPS_Sat_vis.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Sat_vis.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Sat_vis.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFF008000.
        color_GPS_Sat_work = (ColorPickerPreference) findPreference("color_GPS_Sat_work");
        color_GPS_Sat_work.onColorChanged(IxsaVio.Options.getInt("color_GPS_Sat_work",
                color_GPS_Sat_work.getValue()));
        color_GPS_Sat_work.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Sat_work.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Sat_work.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFF808000.
        color_GPS_Sat_acc = (ColorPickerPreference) findPreference("color_GPS_Sat_acc");
        color_GPS_Sat_acc.onColorChanged(IxsaVio.Options.getInt("color_GPS_Sat_acc",
                color_GPS_Sat_acc.getValue()));
        color_GPS_Sat_acc.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Sat_acc.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Sat_acc.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0xFFFF0080.
        color_GPS_Sat_bat = (ColorPickerPreference) findPreference("color_GPS_Sat_bat");
        color_GPS_Sat_bat.onColorChanged(IxsaVio.Options.getInt("color_GPS_Sat_bat",
                color_GPS_Sat_bat.getValue()));
        color_GPS_Sat_bat.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Sat_bat.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Sat_bat.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0x80FFFFFF.
        color_GPS_Sat_fon = (ColorPickerPreference) findPreference("color_GPS_Sat_fon");
        color_GPS_Sat_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_Sat_fon",
                color_GPS_Sat_fon.getValue()));
        color_GPS_Sat_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Sat_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Sat_fon.setOnPreferenceChangeListener(this);

        // Default from default_GPS_color is 0x80FFFFFF.
        color_GPS_dM_fon = (ColorPickerPreference) findPreference("color_GPS_dM_fon");
        color_GPS_dM_fon.onColorChanged(IxsaVio.Options.getInt("color_GPS_dM_fon",
                color_GPS_dM_fon.getValue()));
        color_GPS_dM_fon.setSummary(ColorPickerPreference.convertToARGB(color_GPS_dM_fon.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_dM_fon.setOnPreferenceChangeListener(this);

        // The last picker bound here. default_GPS_color resets it to 0xFF444444.
        color_GPS_Default_AirCraft = (ColorPickerPreference) findPreference("color_GPS_Default_AirCraft");
        color_GPS_Default_AirCraft.onColorChanged(IxsaVio.Options.getInt("color_GPS_Default_AirCraft",
                color_GPS_Default_AirCraft.getValue()));
        color_GPS_Default_AirCraft.setSummary(ColorPickerPreference.convertToARGB(color_GPS_Default_AirCraft.getValue()).toUpperCase(Locale.getDefault()));
        color_GPS_Default_AirCraft.setOnPreferenceChangeListener(this);
    }

    /**
     * The title is set on every resume rather than once in onCreate, so it is put back whenever
     * this fragment becomes active again in its activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getString resolves the resource for the current configuration, so the title follows the
        // device language.
        getActivity().setTitle(getString(R.string.tl_ps_Color));
    }

    /**
     * Handles edits from the colour pickers. The check at the top compares the exact runtime class
     * name, so an instance of a subclass of ColorPickerPreference would not match and its edit
     * would be neither stored nor shown.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getClass().getName().equals("ixsavio.colorpicker.ColorPickerPreference")) {

            // newValue is turned into text and parsed back as a decimal int. An Integer of -256
            // becomes "-256" and then -256 again, while a value whose text is not a plain decimal
            // number, such as "#FFFFFF00", throws NumberFormatException.
            int value = Integer.parseInt(String.valueOf(newValue));
            // Both the summary and the stored value come from the same parsed int, so what the
            // screen shows matches what is saved.
            preference.setSummary(ColorPickerPreference.convertToARGB(value).toUpperCase(Locale.getDefault()));
            // Stored under getKey(), which for these pickers is the same string onCreate passes to
            // getInt, so the value is read back on the next visit. apply() updates the in-memory
            // values at once and writes to storage in the background.
            IxsaVio.Options.edit().putInt(preference.getKey(), value).apply();

        }
        // Under the Preference contract, returning false asks the caller not to apply newValue to
        // the preference itself. The value shown on the next visit therefore comes from
        // IxsaVio.Options.
        return  false;
    }

    /**
     * Handles taps on the two reset buttons. Each restored colour goes through three steps: pass
     * the constant to the picker, write its summary text, and remove its key from IxsaVio.Options.
     * Removing the key instead of storing the default means a later getInt on it falls back to its
     * second argument, as it does in onCreate.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compared against the field set in onCreate. A tap on any other preference skips both
        // branches and returns false.
        if (preference.equals(default_ISR_color)) {
            // Цвета интерфейса Решения задач по умолчанию

            color_PPM_Zag.onColorChanged(0xFFFFFF00);
            // The summary text here is written out by hand, not built with convertToARGB from the
            // value passed just above, so when a default changes, the int and the string have to
            // be edited together.
            color_PPM_Zag.setSummary("#FFFFFF00".toUpperCase(Locale.getDefault()));
            // Each removal opens its own editor and applies a single change, so every key is
            // dropped independently of the others.
            IxsaVio.Options.edit().remove("color_PPM_Zag").apply();

            // In an ARGB int the top byte is alpha, so the FF prefix means fully opaque, as for
            // most text colours in these branches.
            color_PPM_Zag_Act.onColorChanged(0xFF00F0F0);
            color_PPM_Zag_Act.setSummary("#FF00F0F0".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_PPM_Zag_Act").apply();

            // Java hex literals ignore letter case, so 0xFFff4040 is the same int as 0xFFFF4040,
            // the summary text.
            color_PPM_Zag_Tar.onColorChanged(0xFFff4040);
            color_PPM_Zag_Tar.setSummary("#FFFF4040".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_PPM_Zag_Tar").apply();

            color_PPM_Zag_Act_Tar.onColorChanged(0xFFF000F0);
            color_PPM_Zag_Act_Tar.setSummary("#FFF000F0".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_PPM_Zag_Act_Tar").apply();

            // Color.parseColor reads "#AARRGGBB" and returns the same int as the literal
            // 0xFF006000, so the string and literal forms in these branches are interchangeable. A
            // malformed string would throw IllegalArgumentException.
            color_Dano.onColorChanged(Color.parseColor("#FF006000"));
            color_Dano.setSummary("#FF006000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Dano").apply();

            color_Otvet.onColorChanged(Color.parseColor("#FF000060"));
            color_Otvet.setSummary("#FF000060".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Otvet").apply();

            // Case does not matter to parseColor either: "#FFbebebe" and "#FFBEBEBE" give the same
            // int. Three colours in this branch share this value.
            color_Dano_text.onColorChanged(Color.parseColor("#FFbebebe"));
            color_Dano_text.setSummary("#FFBEBEBE".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Dano_text").apply();

            color_Otvet_text.onColorChanged(Color.parseColor("#FFbebebe"));
            color_Otvet_text.setSummary("#FFBEBEBE".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Otvet_text").apply();

            color_Rez_Text.onColorChanged(Color.parseColor("#FFbebebe"));
            color_Rez_Text.setSummary("#FFBEBEBE".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Rez_Text").apply();

            // Alpha FF with equal channels of 0x20 each; this is the only background restored in
            // this branch.
            color_Rez_Fon.onColorChanged(Color.parseColor("#FF202020"));
            color_Rez_Fon.setSummary("#FF202020".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Rez_Fon").apply();

            // True reports the click as handled.
            return true;

        } else if (preference.equals(default_GPS_color)) {
            // Цвета интерфейса ГНС по умолчанию
            color_GPS_Zag_text.onColorChanged(Color.parseColor("#FFFFFF00"));
            // This second branch restores far more colours than the first, and it ends without
            // returning, so control falls through to the final return.
            color_GPS_Zag_text.setSummary("#FFFFFF00".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Zag_text").apply();

            // The alpha byte C0 is 192 out of 255, so this background is about 75% opaque.
            color_GPS_Zag_fon.onColorChanged(Color.parseColor("#C0808080"));
            color_GPS_Zag_fon.setSummary("#C0808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Zag_fon").apply();

            color_GPS_Solve_text.onColorChanged(Color.parseColor("#FF00FFFF"));
            color_GPS_Solve_text.setSummary("#FF00FFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Solve_text").apply();

            color_GPS_Solve_fon.onColorChanged(Color.parseColor("#C0808080"));
            color_GPS_Solve_fon.setSummary("#C0808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Solve_fon").apply();

            color_GPS_Value_text.onColorChanged(Color.parseColor("#FFFFFFFF"));
            color_GPS_Value_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Value_text").apply();

            // parseColor("#C00000FF") gives the same int as the literal 0xC00000FF used for the
            // LBU, Time and Info backgrounds below.
            color_GPS_Value_fon.onColorChanged(Color.parseColor("#C00000FF"));
            color_GPS_Value_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Value_fon").apply();

            // The literal 0xFF000000 is the int -16777216, because the top bit is set.
            color_GPS_Scale_text.onColorChanged(0xFF000000);
            color_GPS_Scale_text.setSummary("#FF000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Scale_text").apply();

            // The alpha 0x80 is 128 out of 255, about half opaque. Because the top bit is set, the
            // int value is -2130706433.
            color_GPS_Scale_fon.onColorChanged(0x80FFFFFF);
            color_GPS_Scale_fon.setSummary("#80FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Scale_fon").apply();

            color_GPS_LBU_text.onColorChanged(0xFFFFFFFF);
            color_GPS_LBU_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_LBU_text").apply();

            // Same 0xC00000FF as the Value background above, written as a literal instead of
            // through parseColor.
            color_GPS_LBU_fon.onColorChanged(0xC00000FF);
            color_GPS_LBU_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_LBU_fon").apply();

            color_GPS_Time_text.onColorChanged(0xFFFFFFFF);
            color_GPS_Time_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Time_text").apply();

            color_GPS_Time_fon.onColorChanged(0xC00000FF);
            color_GPS_Time_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Time_fon").apply();

            color_GPS_Info_text.onColorChanged(0xFFFFFF00);
            color_GPS_Info_text.setSummary("#FFFFFF00".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Info_text").apply();

            color_GPS_Info_fon.onColorChanged(0xC00000FF);
            color_GPS_Info_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Info_fon").apply();

            color_GPS_FL_text.onColorChanged(0xFFFFFFFF);
            color_GPS_FL_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_FL_text").apply();

            // Alpha C0 again, about 75% opaque.
            color_GPS_FL_fon.onColorChanged(0xC000A000);
            color_GPS_FL_fon.setSummary("#C000A000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_FL_fon").apply();

            color_GPS_R_text.onColorChanged(0xFFFFFFFF);
            color_GPS_R_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_R_text").apply();

            // Alpha C0 again, about 75% opaque.
            color_GPS_R_fon.onColorChanged(0xC0905000);
            color_GPS_R_fon.setSummary("#C0905000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_R_fon").apply();

            // parseColor("#ffffffff") returns -1, the same int as the 0xFFFFFFFF literal used for
            // the other white text colours here.
            color_GPS_ILS_text.onColorChanged(Color.parseColor("#ffffffff"));
            color_GPS_ILS_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_ILS_text").apply();

            color_GPS_ILS_calc.onColorChanged(Color.parseColor("#ff00ffff"));
            color_GPS_ILS_calc.setSummary("#FF00FFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_ILS_calc").apply();

            color_GPS_ILS_fon.onColorChanged(Color.parseColor("#C00000FF"));
            color_GPS_ILS_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_ILS_fon").apply();

            // This value is shared with color_PPM_Segments a few steps below.
            color_ILS_Labels.onColorChanged(0xFF406000);
            color_ILS_Labels.setSummary("#FF406000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ILS_Labels").apply();

            // 0xff806000 is the same int as 0xFF806000, because hex digit case does not matter in
            // Java literals.
            color_BP_Labels.onColorChanged(0xff806000);
            color_BP_Labels.setSummary("#ff806000");
            IxsaVio.Options.edit().remove("color_BP_Labels").apply();

            color_PPM_Segments.onColorChanged(0xFF406000);
            color_PPM_Segments.setSummary("#FF406000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_PPM_Segments").apply();

            // parseColor reads eight digits with alpha first, so "#a0ff00ff" has alpha 0xA0, which
            // is 160 out of 255.
            color_GPS_Path.onColorChanged(Color.parseColor("#a0ff00ff"));
            color_GPS_Path.setSummary("#FF0000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Path").apply();

            // The alpha 0x40 is 64 out of 255, about a quarter opaque.
            color_GPS_Tar.onColorChanged(Color.parseColor("#40FF0000"));
            color_GPS_Tar.setSummary("#40FF0000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Tar").apply();

            color_GPS_Text_Nadpis.onColorChanged(0xFFFF00FF);
            color_GPS_Text_Nadpis.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Text_Nadpis").apply();

            // The alpha 0x80 is 128, about half opaque. The same value is restored for the other
            // label backgrounds below.
            color_GPS_Fon_Nadpis.onColorChanged(0x80808080);
            color_GPS_Fon_Nadpis.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_Nadpis").apply();

            color_GPS_AP_Nadpis.onColorChanged(Color.parseColor("#ffff00ff"));
            color_GPS_AP_Nadpis.setSummary("#FFFF00FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_AP_Nadpis").apply();

            color_GPS_Fon_AP.onColorChanged(0x80808080);
            color_GPS_Fon_AP.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_AP").apply();

            // Written as an int literal here, while the OBST text below reaches the same int
            // through parseColor("#ff800080").
            color_GPS_FIX_Nadpis.onColorChanged(0xFF800080);
            color_GPS_FIX_Nadpis.setSummary("#FF800080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_FIX_Nadpis").apply();

            color_GPS_Fon_FIX.onColorChanged(0x80808080);
            color_GPS_Fon_FIX.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_FIX").apply();

            color_GPS_RNAV_Nadpis.onColorChanged(Color.parseColor("#ffff4000"));
            color_GPS_RNAV_Nadpis.setSummary("#FFFF4000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_RNAV_Nadpis").apply();

            color_GPS_Fon_RNAV.onColorChanged(0x80808080);
            color_GPS_Fon_RNAV.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_RNAV").apply();

            color_GPS_TWPT_Nadpis.onColorChanged(Color.parseColor("#ff0040ff"));
            color_GPS_TWPT_Nadpis.setSummary("#FF0040FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_TWPT_Nadpis").apply();
            
            color_GPS_Fon_TWPT.onColorChanged(0x80808080);
            color_GPS_Fon_TWPT.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_TWPT").apply();

            color_GPS_OBST_Nadpis.onColorChanged(Color.parseColor("#ff800080"));
            color_GPS_OBST_Nadpis.setSummary("#FF800080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_OBST_Nadpis").apply();
            
            color_GPS_Fon_OBST.onColorChanged(0x80808080);
            color_GPS_Fon_OBST.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_OBST").apply();

            // parseColor accepts any hex digits, so "#ff805d00" gives alpha FF with the remaining
            // three bytes taken as written.
            color_GPS_RNT_Nadpis.onColorChanged(Color.parseColor("#ff805d00"));
            color_GPS_RNT_Nadpis.setSummary("#FF805D00".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_RNT_Nadpis").apply();

            color_GPS_Fon_RNT.onColorChanged(0x80808080);
            color_GPS_Fon_RNT.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_RNT").apply();

            color_GPS_DME_Nadpis.onColorChanged(Color.parseColor("#ff008000"));
            color_GPS_DME_Nadpis.setSummary("#FF008000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_DME_Nadpis").apply();
            
            color_GPS_Fon_DME.onColorChanged(0x80808080);
            color_GPS_Fon_DME.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_DME").apply();
            
            // The two route text colours are restored one after the other, each through
            // parseColor.
            color_GPS_Route_Text_MK.onColorChanged(Color.parseColor("#ffff0000"));
            color_GPS_Route_Text_MK.setSummary("#FFFF0000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Text_MK").apply();
            
            color_GPS_Route_Text_IK.onColorChanged(Color.parseColor("#ff0000ff"));
            color_GPS_Route_Text_IK.setSummary("#FFFF0000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Text_IK").apply();
            
            // The alpha c0 is 192 of 255. The S background and the runway-end background below use
            // the same string.
            color_GPS_Route_Fon_K.onColorChanged(Color.parseColor("#c0ffffff"));
            color_GPS_Route_Fon_K.setSummary("#C0FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Fon_K").apply();
            
            color_GPS_Route_Text_S.onColorChanged(Color.parseColor("#ff000000"));
            color_GPS_Route_Text_S.setSummary("#FF000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Text_S").apply();
            
            color_GPS_Route_Fon_S.onColorChanged(Color.parseColor("#c0ffffff"));
            color_GPS_Route_Fon_S.setSummary("#C0FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Fon_S").apply();
            
            color_GPS_Fon_RWY_END.onColorChanged(Color.parseColor("#c0ffffff"));
            color_GPS_Fon_RWY_END.setSummary("#C0FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Fon_RWY_END").apply();
            
            color_GPS_Text_RWY_END.onColorChanged(Color.parseColor("#ff0000ff"));
            color_GPS_Text_RWY_END.setSummary("#FF0000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Text_RWY_END").apply();

            color_GPS_curK_text.onColorChanged(Color.parseColor("#ffff00ff"));
            color_GPS_curK_text.setSummary("#FFFF00FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_curK_text").apply();

            color_GPS_curK_fon.onColorChanged(Color.parseColor("#ffffffff"));
            color_GPS_curK_fon.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_curK_fon").apply();

            // "#00000000" parses to 0, so alpha is 0 and the restored text colour is fully
            // transparent.
            color_ki_13_text.onColorChanged(Color.parseColor("#00000000"));
            color_ki_13_text.setSummary("#00000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ki_13_text").apply();

            // Same 0x80FFFFFF as the Scale background near the top of this branch.
            color_ki_13_fon.onColorChanged(0x80FFFFFF);
            color_ki_13_fon.setSummary("#80FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ki_13_fon").apply();

            // With the top bit clear, 0x40000000 is the positive int 1073741824, and its alpha is
            // 64 out of 255.
            color_ILS_fon.onColorChanged(0x40000000);
            color_ILS_fon.setSummary("#40000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ILS_fon").apply();

            color_ILS_line.onColorChanged(0xFFFFFFFF);
            color_ILS_line.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ILS_line").apply();

            // The two plank colours are restored to the same value one after the other.
            color_ILS_plank.onColorChanged(0xFFFF00FF);
            color_ILS_plank.setSummary("#FFFF00FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ILS_plank").apply();

            color_ILS_plank2.onColorChanged(0xFFFF00FF);
            color_ILS_plank2.setSummary("#FFFF00FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_ILS_plank2").apply();

            color_label_Text_1.onColorChanged(0xFF000000);
            color_label_Text_1.setSummary("#FF000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_Text_1").apply();

            color_label_Text_2.onColorChanged(0xFF000000);
            color_label_Text_2.setSummary("#FF000000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_Text_2").apply();

            // The T and D labels share 0xFF0000FF. The order of these removals does not matter,
            // because each key is dropped on its own.
            color_label_T.onColorChanged(0xFF0000FF);
            color_label_T.setSummary("#FF0000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_T").apply();

            color_label_D.onColorChanged(0xFF0000FF);
            color_label_D.setSummary("#FF0000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_D").apply();

            // The alpha 0x80 is half opaque, with the three colour bytes at 0xC0.
            color_label_Fon.onColorChanged(0x80C0C0C0);
            color_label_Fon.setSummary("#80C0C0C0".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_Fon").apply();

            // The alpha C0 is 192 of 255, so it is about 75% opaque.
            color_label_RPU.onColorChanged(0xC000C000);
            color_label_RPU.setSummary("#C000C000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_label_RPU").apply();

            // The alpha 0x20 is 32 out of 255, about 13% opaque. The two strips below use the same
            // alpha.
            color_R_KBK.onColorChanged(0x20FF8000);
            color_R_KBK.setSummary("#20FF8000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_R_KBK").apply();

            // Also alpha 0x20. Only the lower three bytes differ from the neighbouring strip
            // colours.
            color_GPS_Route_Polosa.onColorChanged(0x20FF6000);
            color_GPS_Route_Polosa.setSummary("#20FF6000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Route_Polosa").apply();

            color_GPS_Trk_Polosa.onColorChanged(0x20FF0060);
            color_GPS_Trk_Polosa.setSummary("#20FF0060".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Trk_Polosa").apply();

            // 0xFFd8d0d0 uses mixed case in its digits, and it is the same int as the upper-case
            // summary text.
            color_GPS_Tile_fon.onColorChanged(0xFFd8d0d0);
            color_GPS_Tile_fon.setSummary("#FFD8D0D0".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Tile_fon").apply();

            color_GPS_Tile_line.onColorChanged(0xFFC8C0C0);
            color_GPS_Tile_line.setSummary("#FFC8C0C0".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Tile_line").apply();

            color_Dialog_List_Act_text.onColorChanged(0xFFC8C0C0);
            color_Dialog_List_Act_text.setSummary("#FFFFA000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Dialog_List_Act_text").apply();
            
            // The satellite colours are restored in the order they were bound in onCreate.
            color_GPS_Sat_vis.onColorChanged(0xFF0000FF);
            color_GPS_Sat_vis.setSummary("#FF0000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Sat_vis").apply();

            color_GPS_Sat_work.onColorChanged(0xFF008000);
            color_GPS_Sat_work.setSummary("#FF008000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Sat_work").apply();

            color_GPS_Sat_acc.onColorChanged(0xFF808000);
            color_GPS_Sat_acc.setSummary("#FF808000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Sat_acc").apply();

            color_GPS_Sat_bat.onColorChanged(0xFFFF0080);
            color_GPS_Sat_bat.setSummary("#FFFF0080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Sat_bat").apply();

            // The satellite background uses the same half-opaque 0x80FFFFFF as the dM background
            // below.
            color_GPS_Sat_fon.onColorChanged(0x80FFFFFF);
            color_GPS_Sat_fon.setSummary("#80FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Sat_fon").apply();

            color_GPS_dM_fon.onColorChanged(0x80FFFFFF);
            color_GPS_dM_fon.setSummary("#80FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_dM_fon").apply();

            // 0xFF444444 is fully opaque, with the three colour bytes equal at 0x44.
            color_GPS_Default_AirCraft.onColorChanged(0xFF444444);
            color_GPS_Default_AirCraft.setSummary("#FF444444".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_Default_AirCraft").apply();

            // Restored here, after the satellite colours, although it was bound in onCreate next
            // to the other label colours.
            color_GPS_PPM_Nadpis.onColorChanged(0xFFFF00FF);
            color_GPS_PPM_Nadpis.setSummary("#FFFF00FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_PPM_Nadpis").apply();

            color_GPS_PPM_Fon.onColorChanged(0x80808080);
            color_GPS_PPM_Fon.setSummary("#80808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_GPS_PPM_Fon").apply();

            // The BP info trio gets the same text, calc and background values as the GPS ILS trio
            // restored earlier in this branch.
            color_BP_Info_text.onColorChanged(0xFFFFFFFF);
            color_BP_Info_text.setSummary("#FFFFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_BP_Info_text").apply();

            color_BP_Info_calc.onColorChanged(0xFF00FFFF);
            color_BP_Info_calc.setSummary("#FF00FFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_BP_Info_calc").apply();

            color_BP_Info_fon.onColorChanged(0xC00000FF);
            color_BP_Info_fon.setSummary("#C00000FF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_BP_Info_fon").apply();

            // The three wind colours are the last ones this branch restores.
            color_Auto_Veter_act.onColorChanged(0xFFFF0000);
            color_Auto_Veter_act.setSummary("#FFFF0000".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Auto_Veter_act").apply();

            color_Auto_Veter_old.onColorChanged(0xFF808080);
            color_Auto_Veter_old.setSummary("#FF808080".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Auto_Veter_old").apply();

            color_Auto_Veter_fon.onColorChanged(0x80FFFFFF);
            color_Auto_Veter_fon.setSummary("#80FFFFFF".toUpperCase(Locale.getDefault()));
            IxsaVio.Options.edit().remove("color_Auto_Veter_fon").apply();

        }
        // Reached after the default_GPS_color branch and for any other preference; false reports
        // the click as not handled.
        return false;
    }
}
