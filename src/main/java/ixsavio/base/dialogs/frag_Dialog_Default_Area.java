/*
 * Loads the stored default drawing settings for each area row from IxsaVio.Options into a dialog
 * view. The user can change them, and they are written back only when the positive button is
 * pressed. onCreateDialog inflates the layout, fills each spinner, width field and color button
 * from Options, and registers this fragment as the click listener for every color button and hex
 * label. A click records the view's id in the id field and opens a ColorPickerDialog;
 * onColorChanged later reads that same id to decide which color field and row to update, so those
 * two calls must come in that order. Saving removes any key whose value equals its load-time
 * fallback, and the neutral button removes all of them.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Dialog for editing the default drawing settings of each area kind (P, D, R, M, FIR, FVR, CTR,
 * CTA, TMA, Un) and of AW. Every kind has a show spinner, a line spinner, a width field and a
 * color. All of them are backed by keys in IxsaVio.Options named show_def_*, line_def_*,
 * width_def_* and color_def_*.
 */
public class frag_Dialog_Default_Area extends DialogFragment
		implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener {
	/**
	 * Id of the button or label clicked last. onClick sets it and onColorChanged reads it to send
	 * the picked color to the right row; it keeps its value until the next click.
	 */
	int id;
	/**
	 * Working copies of the colors, one per row. They are loaded from Options in onCreateDialog
	 * and replaced by onColorChanged, and they reach Options only in the positive button handler,
	 * which compares each one with the same literal used as its load fallback.
	 */
	int color_P, color_D, color_R, color_M;
	int color_FIR, color_FVR, color_CTR, color_CTA, color_TMA, color_Un;
	int color_AW;
	/**
	 * Picker opened most recently by onClick; each click replaces it with a new one.
	 */
	ColorPickerDialog cpd;
	
	/**
	 * Width fields hold raw text. Nothing here parses it; the text is stored as a string exactly
	 * as typed.
	 */
	EditText et_w_P, et_w_D, et_w_R, et_w_M;
	EditText et_w_FIR, et_w_FVR, et_w_CTR, et_w_CTA, et_w_TMA, et_w_Un;
	EditText et_w_AW;
	
	/**
	 * Each spinner's selected position is stored as an int. Position 0 is what a missing key loads
	 * as, so saving position 0 removes the key instead of writing it.
	 */
	Spinner sp_P_show, sp_P_line;
	Spinner sp_D_show, sp_D_line;
	Spinner sp_R_show, sp_R_line;
	Spinner sp_M_show, sp_M_line;
	Spinner sp_FIR_show, sp_FIR_line;
	Spinner sp_FVR_show, sp_FVR_line;
	Spinner sp_CTR_show, sp_CTR_line;
	Spinner sp_CTA_show, sp_CTA_line;
	Spinner sp_TMA_show, sp_TMA_line;
	Spinner sp_Un_show,  sp_Un_line;
	Spinner sp_AW_show,  sp_AW_line;
	
	/**
	 * Each row has a label showing its color in hex and a button painted with that color; clicking
	 * either one opens the picker for that row.
	 */
	TextView tv_P, tv_D, tv_R, tv_M;
	TextView tv_FIR, tv_FVR, tv_CTR, tv_CTA, tv_TMA, tv_Un;
	TextView tv_AW;
	Button bt_P, bt_D, bt_R, bt_M;
	Button bt_FIR, bt_FVR, bt_CTR, bt_CTA, bt_TMA, bt_Un;
	Button bt_AW;

	/**
	 * Builds the dialog's view and fills every control from Options, then returns an AlertDialog
	 * with save, neutral and cancel buttons. The color fields are reloaded here, so each run
	 * replaces any colors that were picked but not saved with the stored ones.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		 LayoutInflater inflater = getActivity().getLayoutInflater();
         // The LinearLayout is passed only as the parent for inflation, so the layout root gets
         // LinearLayout layout params. Because attachToRoot is false, the view is not added to
         // that parent; it is handed to the builder instead.
         LinearLayout layout = new LinearLayout(getActivity());
         // The layout must contain every id looked up below. findViewById returns null for an id
         // it cannot find, and the call that follows would then throw NullPointerException.
         View view = inflater.inflate(R.layout.dialog_own_db_area, layout, false);
         
         // Positions are read as ints with fallback 0, which matches the save rule that removes
         // the key for position 0.
         sp_P_show = (Spinner) view.findViewById(R.id.sp_P_show);
         sp_P_show.setSelection(IxsaVio.Options.getInt("show_def_Area_P",0));
         sp_P_line = (Spinner) view.findViewById(R.id.sp_P_line);
         sp_P_line.setSelection(IxsaVio.Options.getInt("line_def_Area_P",0));

         sp_D_show = (Spinner) view.findViewById(R.id.sp_D_show);
         sp_D_show.setSelection(IxsaVio.Options.getInt("show_def_Area_D",0));
         sp_D_line = (Spinner) view.findViewById(R.id.sp_D_line);
         sp_D_line.setSelection(IxsaVio.Options.getInt("line_def_Area_D",0));

         sp_R_show = (Spinner) view.findViewById(R.id.sp_R_show);
         sp_R_show.setSelection(IxsaVio.Options.getInt("show_def_Area_R",0));
         sp_R_line = (Spinner) view.findViewById(R.id.sp_R_line);
         sp_R_line.setSelection(IxsaVio.Options.getInt("line_def_Area_R",0));

         sp_M_show = (Spinner) view.findViewById(R.id.sp_M_show);
         sp_M_show.setSelection(IxsaVio.Options.getInt("show_def_Area_M",0));
         sp_M_line = (Spinner) view.findViewById(R.id.sp_M_line);
         sp_M_line.setSelection(IxsaVio.Options.getInt("line_def_Area_M",0));

         sp_FIR_show = (Spinner) view.findViewById(R.id.sp_FIR_show);
         sp_FIR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_FIR",0));
         sp_FIR_line = (Spinner) view.findViewById(R.id.sp_FIR_line);
         sp_FIR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_FIR",0));

         sp_FVR_show = (Spinner) view.findViewById(R.id.sp_FVR_show);
         sp_FVR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_FVR",0));
         sp_FVR_line = (Spinner) view.findViewById(R.id.sp_FVR_line);
         sp_FVR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_FVR",0));

         sp_CTR_show = (Spinner) view.findViewById(R.id.sp_CTR_show);
         sp_CTR_show.setSelection(IxsaVio.Options.getInt("show_def_Area_CTR",0));
         sp_CTR_line = (Spinner) view.findViewById(R.id.sp_CTR_line);
         sp_CTR_line.setSelection(IxsaVio.Options.getInt("line_def_Area_CTR",0));

         sp_CTA_show = (Spinner) view.findViewById(R.id.sp_CTA_show);
         sp_CTA_show.setSelection(IxsaVio.Options.getInt("show_def_Area_CTA",0));
         sp_CTA_line = (Spinner) view.findViewById(R.id.sp_CTA_line);
         sp_CTA_line.setSelection(IxsaVio.Options.getInt("line_def_Area_CTA",0));

         sp_TMA_show = (Spinner) view.findViewById(R.id.sp_TMA_show);
         sp_TMA_show.setSelection(IxsaVio.Options.getInt("show_def_Area_TMA",0));
         sp_TMA_line = (Spinner) view.findViewById(R.id.sp_TMA_line);
         sp_TMA_line.setSelection(IxsaVio.Options.getInt("line_def_Area_TMA",0));
  
         sp_Un_show = (Spinner) view.findViewById(R.id.sp_Un_show);
         sp_Un_show.setSelection(IxsaVio.Options.getInt("show_def_Area_Un",0));
         sp_Un_line = (Spinner) view.findViewById(R.id.sp_Un_line);
         sp_Un_line.setSelection(IxsaVio.Options.getInt("line_def_Area_Un",0));

         sp_AW_show = (Spinner) view.findViewById(R.id.sp_AW_show);
         // The AW keys leave out the "Area_" part used by the other ten rows (for example
         // show_def_AW). The save and neutral handlers use the same shortened names, so a new key
         // must follow whichever pattern its row uses.
         sp_AW_show.setSelection(IxsaVio.Options.getInt("show_def_AW",0));
         sp_AW_line = (Spinner) view.findViewById(R.id.sp_AW_line);
         sp_AW_line.setSelection(IxsaVio.Options.getInt("line_def_AW",0));

         // Widths are stored as strings with fallback "7". The save handler removes the key when
         // the text is empty or exactly "7", so both cases reload as "7"; for example, clearing
         // the P field and saving removes width_def_Area_P, and the next opening shows 7 again.
         et_w_P = (EditText) view.findViewById(R.id.et_w_P);
    	 et_w_P.setText(IxsaVio.Options.getString("width_def_Area_P","7"));
    	 et_w_D = (EditText) view.findViewById(R.id.et_w_D);
     	 et_w_D.setText(IxsaVio.Options.getString("width_def_Area_D","7"));
     	 et_w_R = (EditText) view.findViewById(R.id.et_w_R);
     	 et_w_R.setText(IxsaVio.Options.getString("width_def_Area_R","7"));
    	 et_w_M = (EditText) view.findViewById(R.id.et_w_M);
     	 et_w_M.setText(IxsaVio.Options.getString("width_def_Area_M","7"));
     	 et_w_FIR = (EditText) view.findViewById(R.id.et_w_FIR);
    	 et_w_FIR.setText(IxsaVio.Options.getString("width_def_Area_FIR","7"));
     	 et_w_FVR = (EditText) view.findViewById(R.id.et_w_FVR);
     	 et_w_FVR.setText(IxsaVio.Options.getString("width_def_Area_FVR","7"));
     	et_w_CTR = (EditText) view.findViewById(R.id.et_w_CTR);
    	 et_w_CTR.setText(IxsaVio.Options.getString("width_def_Area_CTR","7"));
     	 et_w_CTA = (EditText) view.findViewById(R.id.et_w_CTA);
     	 et_w_CTA.setText(IxsaVio.Options.getString("width_def_Area_CTA","7"));
     	et_w_TMA = (EditText) view.findViewById(R.id.et_w_TMA);
    	 et_w_TMA.setText(IxsaVio.Options.getString("width_def_Area_TMA","7"));
     	 et_w_Un = (EditText) view.findViewById(R.id.et_w_Un);
     	 et_w_Un.setText(IxsaVio.Options.getString("width_def_Area_Un","7"));
    	 et_w_AW = (EditText) view.findViewById(R.id.et_w_AW);
     	 et_w_AW.setText(IxsaVio.Options.getString("width_def_AW","7"));
     	 
     	 // Each fallback here must match the literal the positive handler compares against for the
     	 // same key. If one is changed without the other, an unchanged color would be written as a
     	 // stored key instead of being left absent.
     	 color_P = IxsaVio.Options.getInt("color_def_Area_P",-65472);
		 color_D = IxsaVio.Options.getInt("color_def_Area_D",-26368);
     	 color_R = IxsaVio.Options.getInt("color_def_Area_R",-16737793);
     	 color_M = IxsaVio.Options.getInt("color_def_Area_M",-3604333);
     	 color_FIR = IxsaVio.Options.getInt("color_def_Area_FIR",-16732160);
		 color_FVR = IxsaVio.Options.getInt("color_def_Area_FVR",-16732032);
     	 color_CTR = IxsaVio.Options.getInt("color_def_Area_CTR",-8388576);
     	 color_CTA = IxsaVio.Options.getInt("color_def_Area_CTA",-12582784);
     	 color_TMA = IxsaVio.Options.getInt("color_def_Area_TMA",-8388480);
		 color_Un = IxsaVio.Options.getInt("color_def_Area_Un",-12040120);
     	 color_AW = IxsaVio.Options.getInt("color_def_AW",-268435201);
    	 
		 // The label and the button of a row both use this fragment as their listener, and onClick
		 // treats their two ids as the same row.
		 tv_P = (TextView) view.findViewById(R.id.tv_P);
		 tv_P.setOnClickListener(this);
		 bt_P = (Button) view.findViewById(R.id.bt_P);
		 bt_P.setOnClickListener(this);
		 bt_P.setBackgroundColor(color_P);
		 // Integer.toHexString prints the int's two's-complement bits without leading zeros. So an
		 // opaque color such as -16777216 shows as " #FF000000", while a color whose alpha byte is
		 // 0 prints fewer than eight digits.
		 tv_P.setText(" #"+Integer.toHexString(color_P).toUpperCase());
		 
		 tv_D = (TextView) view.findViewById(R.id.tv_D);
		 tv_D.setOnClickListener(this);
		 bt_D = (Button) view.findViewById(R.id.bt_D);
		 bt_D.setOnClickListener(this);
		 bt_D.setBackgroundColor(color_D);
		 tv_D.setText(" #"+Integer.toHexString(color_D).toUpperCase());
		 
		 tv_R = (TextView) view.findViewById(R.id.tv_R);
		 tv_R.setOnClickListener(this);
		 bt_R = (Button) view.findViewById(R.id.bt_R);
		 bt_R.setOnClickListener(this);
		 bt_R.setBackgroundColor(color_R);
		 tv_R.setText(" #"+Integer.toHexString(color_R).toUpperCase());
		 
		 tv_M = (TextView) view.findViewById(R.id.tv_M);
		 tv_M.setOnClickListener(this);
		 bt_M = (Button) view.findViewById(R.id.bt_M);
		 bt_M.setOnClickListener(this);
		 bt_M.setBackgroundColor(color_M);
		 tv_M.setText(" #"+Integer.toHexString(color_M).toUpperCase());
		 
		 tv_FIR = (TextView) view.findViewById(R.id.tv_FIR);
		 tv_FIR.setOnClickListener(this);
		 bt_FIR = (Button) view.findViewById(R.id.bt_FIR);
		 bt_FIR.setOnClickListener(this);
		 bt_FIR.setBackgroundColor(color_FIR);
		 tv_FIR.setText(" #"+Integer.toHexString(color_FIR).toUpperCase());
		 
		 tv_FVR = (TextView) view.findViewById(R.id.tv_FVR);
		 tv_FVR.setOnClickListener(this);
		 bt_FVR = (Button) view.findViewById(R.id.bt_FVR);
		 bt_FVR.setOnClickListener(this);
		 bt_FVR.setBackgroundColor(color_FVR);
		 tv_FVR.setText(" #"+Integer.toHexString(color_FVR).toUpperCase());
		 
		 tv_CTR = (TextView) view.findViewById(R.id.tv_CTR);
		 tv_CTR.setOnClickListener(this);
		 bt_CTR = (Button) view.findViewById(R.id.bt_CTR);
		 bt_CTR.setOnClickListener(this);
		 bt_CTR.setBackgroundColor(color_CTR);
		 tv_CTR.setText(" #"+Integer.toHexString(color_CTR).toUpperCase());
		 
		 tv_CTA = (TextView) view.findViewById(R.id.tv_CTA);
		 tv_CTA.setOnClickListener(this);
		 bt_CTA = (Button) view.findViewById(R.id.bt_CTA);
		 bt_CTA.setOnClickListener(this);
		 bt_CTA.setBackgroundColor(color_CTA);
		 tv_CTA.setText(" #"+Integer.toHexString(color_CTA).toUpperCase());
		 
		 tv_TMA = (TextView) view.findViewById(R.id.tv_TMA);
		 tv_TMA.setOnClickListener(this);
		 bt_TMA = (Button) view.findViewById(R.id.bt_TMA);
		 bt_TMA.setOnClickListener(this);
		 bt_TMA.setBackgroundColor(color_TMA);
		 tv_TMA.setText(" #"+Integer.toHexString(color_TMA).toUpperCase());
		 
		 tv_Un = (TextView) view.findViewById(R.id.tv_Un);
		 tv_Un.setOnClickListener(this);
		 bt_Un = (Button) view.findViewById(R.id.bt_Un);
		 bt_Un.setOnClickListener(this);
		 bt_Un.setBackgroundColor(color_Un);
		 tv_Un.setText(" #"+Integer.toHexString(color_Un).toUpperCase());

		 tv_AW = (TextView) view.findViewById(R.id.tv_AW);
		 tv_AW.setOnClickListener(this);
		 bt_AW = (Button) view.findViewById(R.id.bt_AW);
		 bt_AW.setOnClickListener(this);
		 bt_AW.setBackgroundColor(color_AW);
		 tv_AW.setText(" #"+Integer.toHexString(color_AW).toUpperCase());
		 
        // The positive button saves every row, the neutral button clears every stored default, and
        // the negative button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
               .setTitle(R.string.menu_OwnDB_Area)
               .setView(view)
               .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                   // Writes all four settings of all eleven rows, and each put or remove gets its
                   // own editor and apply() call. The id parameter here hides the fragment's id
                   // field; this handler uses neither.
                   public void onClick(DialogInterface dialog, int id) {
                	   // A color equal to its load fallback is removed rather than stored, so
                	   // Options keeps keys only for changed colors; reading a removed key gives
                	   // back that same fallback.
                	   if(color_P!=-65472)
                		   IxsaVio.Options.edit().putInt("color_def_Area_P",color_P).apply();
                	   else
                   	       IxsaVio.Options.edit().remove("color_def_Area_P").apply();
                	   if(color_D!=-26368)
             		       IxsaVio.Options.edit().putInt("color_def_Area_D",color_D).apply();
                       else
                   	       IxsaVio.Options.edit().remove("color_def_Area_D").apply();
                	   if(color_R!=-16737793)
                   		   IxsaVio.Options.edit().putInt("color_def_Area_R",color_R).apply();
                       else
                       	   IxsaVio.Options.edit().remove("color_def_Area_R").apply();
                       if(color_M!=-3604333)
                   		   IxsaVio.Options.edit().putInt("color_def_Area_M",color_M).apply();
                       else
                       	   IxsaVio.Options.edit().remove("color_def_Area_M").apply();
                       if(color_FIR!=-16732160)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_FIR",color_FIR).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_FIR").apply();
                       if(color_FVR!=-16732032)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_FVR",color_FVR).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_FVR").apply();
                       if(color_CTR!=-8388576)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_CTR",color_CTR).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_CTR").apply();
                       if(color_CTA!=-12582784)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_CTA",color_CTA).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_CTA").apply();
                       
                       if(color_TMA!=-8388480)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_TMA",color_TMA).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_TMA").apply();
                       if(color_Un!=-12040120)
                    	   IxsaVio.Options.edit().putInt("color_def_Area_Un",color_Un).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_Area_Un").apply();
                       if(color_AW!=-268435201)
                    	   IxsaVio.Options.edit().putInt("color_def_AW",color_AW).apply();
                       else
                    	   IxsaVio.Options.edit().remove("color_def_AW").apply();
                       
                       // The field text is saved as a string without changes, and only the empty
                       // string and "7" count as the default. For example, " 7" with a leading
                       // space differs from "7", so it is stored.
                       String et = et_w_P.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_P",et).apply();
                       else
                        	   IxsaVio.Options.edit().remove("width_def_Area_P").apply();
                       et = et_w_D.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_D",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_D").apply();
                       et = et_w_R.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_R",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_R").apply();
                       et = et_w_M.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_M",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_M").apply();
                       et = et_w_FIR.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_FIR",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_FIR").apply();
                       et = et_w_FVR.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_FVR",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_FVR").apply();
                       et = et_w_CTR.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_CTR",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_CTR").apply();
                       et = et_w_CTA.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_CTA",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_CTA").apply();
                       et = et_w_TMA.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_TMA",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_TMA").apply();
                       et = et_w_Un.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_Area_Un",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_Area_Un").apply();
                       et = et_w_AW.getText().toString();
                       if(!et.isEmpty() && !et.equals("7"))
                    	   IxsaVio.Options.edit().putString("width_def_AW",et).apply();
                       else
                    	   IxsaVio.Options.edit().remove("width_def_AW").apply();
                       
                       // Position 0 and -1 (AdapterView.INVALID_POSITION, returned when nothing is
                       // selected) both pass the < 1 test and remove the key. Selecting position
                       // 2, for example, stores 2.
                       if(sp_P_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_P").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_P",sp_P_show.getSelectedItemPosition()).apply();
                       // The line spinner follows the same rule as the show spinner, under its own
                       // line_def_ key.
                       if(sp_P_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_P").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_P",sp_P_line.getSelectedItemPosition()).apply();
                       
                       if(sp_D_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_D").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_D",sp_D_show.getSelectedItemPosition()).apply();
                       if(sp_D_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_D").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_D",sp_D_line.getSelectedItemPosition()).apply();
                       
                       if(sp_R_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_R").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_R",sp_R_show.getSelectedItemPosition()).apply();
                       if(sp_R_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_R").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_R",sp_R_line.getSelectedItemPosition()).apply();
                       
                       if(sp_M_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_M").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_M",sp_M_show.getSelectedItemPosition()).apply();
                       if(sp_M_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_M").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_M",sp_M_line.getSelectedItemPosition()).apply();
                       
                       if(sp_FIR_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_FIR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_FIR",sp_FIR_show.getSelectedItemPosition()).apply();
                       if(sp_FIR_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_FIR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_FIR",sp_FIR_line.getSelectedItemPosition()).apply();
                       
                       if(sp_FVR_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_FVR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_FVR",sp_FVR_show.getSelectedItemPosition()).apply();
                       if(sp_FVR_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_FVR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_FVR",sp_FVR_line.getSelectedItemPosition()).apply();
                       
                       if(sp_CTR_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_CTR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_CTR",sp_CTR_show.getSelectedItemPosition()).apply();
                       if(sp_CTR_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_CTR").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_CTR",sp_CTR_line.getSelectedItemPosition()).apply();
                       
                       if(sp_CTA_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_CTA").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_CTA",sp_CTA_show.getSelectedItemPosition()).apply();
                       if(sp_CTA_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_CTA").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_CTA",sp_CTA_line.getSelectedItemPosition()).apply();
                       
                       if(sp_TMA_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_TMA").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_TMA",sp_TMA_show.getSelectedItemPosition()).apply();
                       if(sp_TMA_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_TMA").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_TMA",sp_TMA_line.getSelectedItemPosition()).apply();
                       
                       if(sp_Un_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_Area_Un").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_Area_Un",sp_Un_show.getSelectedItemPosition()).apply();
                       if(sp_Un_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_Area_Un").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_Area_Un",sp_Un_line.getSelectedItemPosition()).apply();

                       if(sp_AW_show.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("show_def_AW").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("show_def_AW",sp_AW_show.getSelectedItemPosition()).apply();
                       if(sp_AW_line.getSelectedItemPosition()<1)
                    	   IxsaVio.Options.edit().remove("line_def_AW").apply();
                    	else
                    		IxsaVio.Options.edit().putInt("line_def_AW",sp_AW_line.getSelectedItemPosition()).apply();

                   }
               })
               .setNeutralButton(R.string.st_Auto, new DialogInterface.OnClickListener() {
        	   // Removes all 44 keys (eleven rows, four settings each), so every control loads its
        	   // fallback the next time the dialog opens. The values currently shown in this
        	   // dialog are not saved.
        	   public void onClick(DialogInterface dialog, int id) {
            	   IxsaVio.Options.edit().remove("color_def_Area_P").apply();
            	   IxsaVio.Options.edit().remove("color_def_Area_D").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_R").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_M").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_FIR").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_FVR").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_CTR").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_CTA").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_TMA").apply();
                   IxsaVio.Options.edit().remove("color_def_Area_Un").apply();
                   IxsaVio.Options.edit().remove("color_def_AW").apply();                
                  
                   // The width keys are removed here as well, so every width field shows "7" again
                   // when the dialog next opens.
                   IxsaVio.Options.edit().remove("width_def_Area_P").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_D").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_R").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_M").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_FIR").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_FVR").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_CTR").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_CTA").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_TMA").apply();
                   IxsaVio.Options.edit().remove("width_def_Area_Un").apply();
                   IxsaVio.Options.edit().remove("width_def_AW").apply();
                   
                   IxsaVio.Options.edit().remove("show_def_Area_P").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_D").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_R").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_M").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_FIR").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_FVR").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_CTR").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_CTA").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_TMA").apply();
                   IxsaVio.Options.edit().remove("show_def_Area_Un").apply();
                   IxsaVio.Options.edit().remove("show_def_AW").apply();
                   
                   IxsaVio.Options.edit().remove("line_def_Area_P").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_D").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_R").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_M").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_FIR").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_FVR").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_CTR").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_CTA").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_TMA").apply();
                   IxsaVio.Options.edit().remove("line_def_Area_Un").apply();
                   IxsaVio.Options.edit().remove("line_def_AW").apply();
            	   
            	   
            	   // cancel() closes the dialog once the removals are queued, and nothing further
            	   // is written. The fragment's color fields still hold the colors shown, but they
            	   // are reloaded from Options at the next onCreateDialog.
            	   dialog.cancel();
               }
           })
           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	   // Leaves IxsaVio.Options untouched, so the colors picked in this session are
        	   // dropped.
        	   public void onClick(DialogInterface dialog, int id) {
            	   dialog.cancel();
               }
           })
           .setCancelable(false)
           .create();
      
	}
    
	

	/**
	 * Handles clicks on the 22 color buttons and labels. It records which view was clicked, looks
	 * up that row's current working color and opens a picker set to that color.
	 */
	@Override
	public void onClick(View view) {
		// Stays 0 if the id matches no case below. The picker then starts from 0, and
		// onColorChanged ignores the result because its switch uses the same cases.
		int color = 0;
		
		// Must be stored before the picker opens, because onColorChanged relies on it to find the
		// row.
		id = view.getId();
		// A row's button id and label id share one case, so both open the picker for the same
		// color.
		switch (id){
		case R.id.bt_P:
		case R.id.tv_P:
			color = color_P;
			break;
			
		case R.id.bt_D:
		case R.id.tv_D:
			color = color_D;
			break;
			
		case R.id.bt_R:
		case R.id.tv_R:
			color = color_R;
			break;
			
		case R.id.bt_M:
		case R.id.tv_M:
			color = color_M;
			break;
			
		case R.id.bt_FIR:
		case R.id.tv_FIR:
			color = color_FIR;
			break;

		case R.id.bt_FVR:
		case R.id.tv_FVR:
			color = color_FVR;
			break;
			
		case R.id.bt_CTR:
		case R.id.tv_CTR:
			color = color_CTR;
			break;
			
		case R.id.bt_CTA:
		case R.id.tv_CTA:
			color = color_CTA;
			break;
			
		case R.id.bt_TMA:
		case R.id.tv_TMA:
			color = color_TMA;
			break;
			
		case R.id.bt_Un:
		case R.id.tv_Un:
			color = color_Un;
			break;
			
		case R.id.bt_AW:
		case R.id.tv_AW:
			color = color_AW;
			break;
		}
		// The picker starts at the row's current working color, including any earlier pick that
		// has not been saved yet.
		cpd = new ColorPickerDialog(view.getContext(), color);
		// With the alpha slider visible, a picked color can carry any alpha value, and the label
		// then shows it in its leading hex digits.
		cpd.setAlphaSliderVisible(true);
		// The picked color comes back to this fragment through onColorChanged.
		cpd.setOnColorChangedListener(this);
	    cpd.show(); 
	}



	/**
	 * Called by the ColorPickerDialog opened in onClick. It stores the picked color in the field
	 * for the row recorded in id, then repaints that row's button and rewrites its hex label.
	 * Nothing is written to IxsaVio.Options here; the chosen colors persist only when the positive
	 * button's handler runs.
	 */
	@Override
	public void onColorChanged(int color) {
		// Uses the same case grouping as onClick; id holds the value recorded by the most recent
		// onClick.
		switch (id){
		case R.id.bt_P:
		case R.id.tv_P:
			// Updating the field makes the next click on this row start the picker at this color,
			// and it gives the positive button the value to compare with the fallback.
			color_P = color;
			bt_P.setBackgroundColor(color);
			// For example, a picked color of -65536 is labelled " #FFFF0000".
			tv_P.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_D:
		case R.id.tv_D:
			color_D = color;
			bt_D.setBackgroundColor(color);
			tv_D.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_R:
		case R.id.tv_R:
			color_R = color;
			bt_R.setBackgroundColor(color);
			tv_R.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_M:
		case R.id.tv_M:
			color_M = color;
			bt_M.setBackgroundColor(color);
			tv_M.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_FIR:
		case R.id.tv_FIR:
			color_FIR = color;
			bt_FIR.setBackgroundColor(color);
			tv_FIR.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;

		case R.id.bt_FVR:
		case R.id.tv_FVR:
			color_FVR = color;
			bt_FVR.setBackgroundColor(color);
			tv_FVR.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;

		case R.id.bt_CTR:
		case R.id.tv_CTR:
			color_CTR = color;
			bt_CTR.setBackgroundColor(color);
			tv_CTR.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;

		case R.id.bt_CTA:
		case R.id.tv_CTA:
			color_CTA = color;
			bt_CTA.setBackgroundColor(color);
			tv_CTA.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_TMA:
		case R.id.tv_TMA:
			color_TMA = color;
			bt_TMA.setBackgroundColor(color);
			tv_TMA.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		case R.id.bt_Un:
		case R.id.tv_Un:
			color_Un = color;
			bt_Un.setBackgroundColor(color);
			tv_Un.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
			
		// This is the last case. A new row needs matching cases here and in onClick, plus load,
		// save and neutral-reset code for its four keys.
		case R.id.bt_AW:
		case R.id.tv_AW:
			color_AW = color;
			bt_AW.setBackgroundColor(color);
			tv_AW.setText(" #"+Integer.toHexString(color).toUpperCase());
			break;
		}
	}
}
