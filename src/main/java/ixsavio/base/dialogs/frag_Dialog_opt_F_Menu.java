/*
 * Edits the fast-menu settings in a dialog. Each entry of list_com is one slot holding a command
 * index as a string: the sp_Num spinner picks a slot, and the sp_Com spinner shows and changes
 * that slot's command. The switches, font size and two colours start from IxsaVio.Options, and the
 * colour pickers change only color_1 and color_2. Nothing is written back until Save, which stores
 * the remaining slots as a comma-separated string.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.colorpicker.ColorPickerDialog;

/**
 * Settings dialog for the fast menu: an ordered list of command slots plus display switches, font
 * size and two colours, all stored in IxsaVio.Options only when Save is pressed.
 */
public class frag_Dialog_opt_F_Menu extends DialogFragment implements View.OnClickListener
{
	Switch sw_Port, sw_Land, sw_Trans, sw_Bold;
	TextView tv_color_1, tv_color_2;
	Button bt_color_1, bt_color_2;
	EditText et_Size;
	/**
	 * One string per slot, each a position in R.array.list_Commands; index i matches sp_Num item
	 * i.
	 */
	ArrayList<String> list_com;
	/**
	 * Holds one label per list_com entry and is rebuilt by put_Data_to_Adapter whenever the slot
	 * list changes.
	 */
	ArrayAdapter<String> a_num;
	Spinner sp_Com, sp_Num;
	ColorPickerDialog cpd;
	
	/**
	 * Pending colours; they change on every picker callback but reach IxsaVio.Options only on
	 * Save.
	 */
	int color_1, color_2;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
	    // A temporary LinearLayout parent with attachToRoot false lets the layout root get
	    // parent-style layout params without being attached.
	    View view = inflater.inflate(R.layout.dialog_opt_f_menu,new LinearLayout(getActivity()),false);
		
	    color_1 = IxsaVio.Options.getInt("color_F_Menu_Text", Color.WHITE);
		color_2 = IxsaVio.Options.getInt("color_F_Menu_Fon", Color.BLACK);
		tv_color_1 = (TextView) view.findViewById(R.id.tv_color_1);
		tv_color_1.setOnClickListener(this);
		bt_color_1 = (Button) view.findViewById(R.id.bt_color_1);
		bt_color_1.setOnClickListener(this);
		bt_color_1.setBackgroundColor(color_1);
		// Integer.toHexString does not pad, so Color.WHITE shows " #FFFFFFFF" but a colour with
		// zero alpha shows fewer digits.
		tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
		tv_color_2 = (TextView) view.findViewById(R.id.tv_color_2);
		tv_color_2.setOnClickListener(this);
		bt_color_2 = (Button) view.findViewById(R.id.bt_color_2);
		bt_color_2.setOnClickListener(this);
		bt_color_2.setBackgroundColor(color_2);
		tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
		
		et_Size = (EditText) view.findViewById(R.id.et_Size_Font);
		et_Size.setText(String.valueOf(IxsaVio.Options.getInt("F_Menu_Size_Font", 14)));
		
		((Button) view.findViewById(R.id.bt_Add)).setOnClickListener(this);
		((Button) view.findViewById(R.id.bt_Del)).setOnClickListener(this);
		((Button) view.findViewById(R.id.bt_Del_All)).setOnClickListener(this);

	    sw_Port = (Switch) view.findViewById(R.id.sw_Port);
	    sw_Port.setChecked(IxsaVio.Options.getBoolean("show_F_Menu_P", false));
	    sw_Land = (Switch) view.findViewById(R.id.sw_Land);
	    sw_Land.setChecked(IxsaVio.Options.getBoolean("show_F_Menu_L", false));
	    sw_Trans = (Switch) view.findViewById(R.id.sw_Transparent);
	    sw_Trans.setChecked(IxsaVio.Options.getBoolean("trans_Fast_Menu", false));
	    sw_Bold = (Switch) view.findViewById(R.id.sw_Bold);
	    sw_Bold.setChecked(IxsaVio.Options.getBoolean("bold_Fast_Menu", false));
	    
	    // A stored value "3,5,7" becomes the slots ["3","5","7"]; an empty or missing value starts
	    // with no slots.
	    String st = IxsaVio.Options.getString("com_Fast_Menu", "");
	    if (st != null && st.length() > 0)
	    {
	    	list_com = new ArrayList<>(Arrays.asList(st.split(",")));
	    }
	    else
	    {
	    	list_com = new ArrayList<>();
	    }
	    
	    this.sp_Com = ((Spinner) view.findViewById(R.id.sp_Com));
	    this.sp_Com.setAdapter(new ArrayAdapter<String>(getActivity(), 
	    		android.R.layout.simple_spinner_item, 
	    		getResources().getStringArray(R.array.list_Commands))
		{
			@Override
			public View getView(int pos, View cv, ViewGroup p)
			{
        		TextView v = (TextView)super.getView(pos, cv, p);
        		v.setTextSize(16);
        		v.setTextColor(0xFFFF8000);
        		
        		return v;
			}

			@Override
			public View getDropDownView(int pos, View cv, ViewGroup p)
			{
	        	View v = super.getView(pos, cv, p);
	        	((TextView) v).setTextSize(20);
	        	v.setPadding(0, 0, 0, 5);
	        	
	        	return v;
			}
			
		});
	   	// Writes the chosen command into the slot currently picked in sp_Num, so the two spinners
	   	// stay in step.
	   	this.sp_Com.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
		    		// The write happens only when the index differs, so re-selecting the command a
		    		// slot already holds leaves the list unchanged.
		    		if (Integer.parseInt(list_com.get(sp_Num.getSelectedItemPosition())) != position)
		    		{
		    			list_com.set(sp_Num.getSelectedItemPosition(), "" + position);
		    		}
				}
	
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
	   	
	   	// sp_Com's listener reads sp_Num, so this assignment must happen before either spinner
	   	// reports a selection.
	   	this.sp_Num = ((Spinner) view.findViewById(R.id.sp_Num));
	   	a_num = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item)
	   	{
			@Override
			public View getView(int pos, View cv, ViewGroup p)
			{
        		TextView v = (TextView)super.getView(pos, cv, p);
        		v.setTextSize(18);
        		return v;
			}

			@Override
			public View getDropDownView(int pos, View cv, ViewGroup p)
			{
	        	View v = super.getView(pos, cv, p);
	        	((TextView) v).setTextSize(22);
	        	v.setPadding(0, 0, 0, 5);
	        	
	        	return v;
			}
		};
		this.sp_Num.setAdapter(a_num);
		this.sp_Num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// Shows the command stored in the newly picked slot; this in turn fires sp_Com's
				// listener, which finds the index equal and writes nothing.
				sp_Com.setSelection(Integer.parseInt(list_com.get(position)));
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		// Must run after a_num exists because it clears that adapter; it also adds a "0" slot if
		// the list is empty, so index 0 is always valid for the listeners.
		put_Data_to_Adapter();
		
	    return new AlertDialog.Builder(getActivity())
	    	.setTitle(R.string.menu_Fast)
	        .setView(view)
	        .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	// slots left at command 0 are not stored
	            	while (list_com.contains("0"))
	            	{
	            		list_com.remove("0");
	            	}
	            	
	            	if (list_com.size() > 0)
	            	{
	            		StringBuilder sb = new StringBuilder();
	            		
		            	for (String s : list_com)
		            	{
		            		sb.append(",").append(s);
		            	}
		            	// Each value was written with a leading comma, so removing the first
		            	// character turns ",3,5" into "3,5".
		            	sb.deleteCharAt(0);
		            	
		            	IxsaVio.Options.edit()
	            			.putString("com_Fast_Menu", sb.toString())
	            			.apply();
	            	}
	            	else
	            	{
	            		// With every slot at command 0, the key is removed entirely, and the next
	            		// opening then starts with an empty list.
	            		IxsaVio.Options.edit().remove("com_Fast_Menu").apply();
	            	}
	            	
	            	IxsaVio.Options.edit().putBoolean("show_F_Menu_P", sw_Port.isChecked()).apply();
	            	IxsaVio.Options.edit().putBoolean("show_F_Menu_L", sw_Land.isChecked()).apply();
	            	IxsaVio.Options.edit().putBoolean("trans_Fast_Menu", sw_Trans.isChecked()).apply();
	            	IxsaVio.Options.edit().putBoolean("bold_Fast_Menu", sw_Bold.isChecked()).apply();
	            	
	            	try
	            	{
	            		IxsaVio.Options.edit().putInt("F_Menu_Size_Font", Integer.parseInt(et_Size.getText().toString())).apply();
	            	}
	            	catch (NumberFormatException e)
	            	{
	            		// an empty or out-of-range entry keeps the stored size
	            	}
	            	// Colours are saved even if the pickers were never opened, in which case the
	            	// values read at creation are written back unchanged.
	            	IxsaVio.Options.edit().putInt("color_F_Menu_Text", color_1).apply();
	            	IxsaVio.Options.edit().putInt("color_F_Menu_Fon", color_2).apply();
	            }
	        })
	        .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	dialog.cancel();
	            }
	        })
	        .setCancelable(false)
	        .create();
	}
	
	@Override
	public void onClick(View v)
	{
		// Read before any change to the list, so Del removes the slot that was showing when the
		// button was pressed.
		int selected = sp_Num.getSelectedItemPosition();
		
		switch (v.getId())
		{
			case R.id.bt_Add:
				// A new slot starts at command 0 and is selected right away, so sp_Com then edits
				// it.
				list_com.add("0");
				put_Data_to_Adapter();
				sp_Num.setSelection(list_com.size() - 1);
				break;

			case R.id.bt_Del:
				list_com.remove(selected);
				put_Data_to_Adapter();
				// After the refresh the old position may be past the end: with three slots and the
				// third deleted, selected 2 is clamped to 1, the new last slot. Deleting the only
				// slot leaves one fresh "0" slot at position 0.
				sp_Com.setSelection(Integer.parseInt(list_com.get(selected > a_num.getCount() - 1 ? a_num.getCount() - 1 : selected)));
				break;
				
			case R.id.bt_Del_All:
				list_com.clear();
				put_Data_to_Adapter();
				// The refresh left a single "0" slot, so sp_Com is reset to command 0 to match it.
				sp_Com.setSelection(0);
				break;
			
			case R.id.bt_color_1:
			case R.id.tv_color_1:
				// The picker opens at the pending colour, not the stored one, so repeated edits
				// before Save build on each other.
				cpd = new ColorPickerDialog(v.getContext(), color_1);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
				{
					public void onColorChanged(int c)
					{
						color_1 = c;
						bt_color_1.setBackgroundColor(color_1);
						tv_color_1.setText(String.format(" #%s", Integer.toHexString(color_1).toUpperCase()));
					}
				});
				
				cpd.show();
				break;

			case R.id.bt_color_2:
			case R.id.tv_color_2:
				cpd = new ColorPickerDialog(v.getContext(), color_2);
				cpd.setAlphaSliderVisible(true);
				cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
				{
					public void onColorChanged(int c)
					{
						color_2 = c;
						bt_color_2.setBackgroundColor(color_2);
						tv_color_2.setText(String.format(" #%s", Integer.toHexString(color_2).toUpperCase()));
					}
				});
				
				cpd.show();
				break;
		}
	}
	
    /**
     * Rebuilds the slot labels from list_com and guarantees at least one slot. It returns without
     * doing anything if list_com is null.
     */
    void put_Data_to_Adapter()
    {
    	if (list_com == null)
    	{
    		return;
    	}
    	
    	if (list_com.size() < 1)
    	{
    		list_com.add("0");
    	}
    	
    	a_num.clear();
    	for (int i = 0; i < list_com.size(); i++)
    	{
    		// Labels are one-based, so slot index 0 is shown as "№-1".
    		a_num.add("№-" + (i + 1));
    	}
    	a_num.notifyDataSetChanged();
    }
}
