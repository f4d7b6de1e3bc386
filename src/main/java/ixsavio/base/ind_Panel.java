/*
 * Shows a configurable grid of up to twelve cells, each with three text views filled from the "Z",
 * "S" and "V" keys of a map in listGPS. Which entry of the ind_Panel string array a cell position
 * shows is stored in preferences under st_ind plus the position. The layout mode is stored under
 * st_ind plus "mode_gvGPS". onResume picks the st_ind prefix from the current orientation, so
 * portrait and landscape keep separate settings, then calls setInd_Panel. setInd_Panel rebuilds
 * listGPS, and the adapter's getView applies per-entry colours, fonts and, in landscape, measured
 * widths. Menu items and grid clicks open dialogs or change the mapping, then call setInd_Panel
 * again.
 */
package ixsavio.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixsavio.base.dialogs.frag_Dialog_Act_List;
import ixsavio.base.dialogs.frag_Dialog_Color_Cells;
import ixsavio.base.dialogs.frag_Dialog_Command;
import ixsavio.base.dialogs.frag_Dialog_Tablo;
import ixsavio.base.dialogs.frag_Dialog_Tablo_D;
import ixsavio.base.dialogs.frag_Dialog_Tablo_Num_Cells;
import ixsavio.base.dialogs.frag_Dialog_opt_F_Menu;

public class ind_Panel extends Activity {

	/**
	 * Default shared preferences, loaded in onCreate; every cell mapping, layout mode, colour and
	 * font option below is read from here.
	 */
	SharedPreferences Options;
	
    /**
     * Backing list of the adapter; setInd_Panel clears and refills this same object rather than
     * replacing it, because sa_GPS keeps a reference to it.
     */
    ArrayList<Map<String, String>> listGPS;  
    HashMap<String, String> map; 
    GridView gvGPS; 
    SimpleAdapter sa_GPS; 

    /**
     * Key prefix for the mapping and mode preferences; onResume switches it between "ind" and
     * "ind_land" before anything reads it.
     */
    public String st_ind="ind"; 
    /**
     * Entry names loaded in onResume; an entry's index in this array is the value stored per cell
     * position.
     */
    public String[] list_Ind; 
    
    View decorView; 
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ind_panel, menu);
		return true;
	}
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        
    	switch (item.getItemId()) { 
		
    	// Each dialog case creates a fresh fragment and shows it under its class name as the tag.
    	case R.id.menu_act_list:
    		frag_Dialog_Act_List frag_dialogActList = new  frag_Dialog_Act_List();		
    		frag_dialogActList.show(getFragmentManager(), "frag_Dialog_Act_List");   
    		return true;	

    	case R.id.menu_back:
    		finish();
    		return true;

    	case R.id.menu_default:
    		// Removes the twelve mapping keys and the mode key for the current orientation prefix
    		// only; the other orientation keeps its settings. With the keys gone, every getInt
    		// falls back to position n showing entry n and mode 8.
    		for (int i = 0; i < 12; i++) {
    			Options.edit().remove(st_ind+i).apply();
    		}
    		Options.edit().remove(st_ind+"mode_gvGPS").apply();
    		setInd_Panel();
    		return true;

    	case R.id.menu_fast:
    		frag_Dialog_opt_F_Menu myfrag_Dialog_Left_GPS = new  frag_Dialog_opt_F_Menu();		
    		myfrag_Dialog_Left_GPS.show(getFragmentManager(), "frag_Dialog_opt_F_Menu");	
    		return true;	

		case R.id.menu_tablo_cell:
    		frag_Dialog_Tablo frag_dialogTablo = new  frag_Dialog_Tablo();		
    		frag_dialogTablo.show(getFragmentManager(), "frag_Dialog_Tablo");		
    		return true;	
    		
		case R.id.menu_tablo_d:
    		frag_Dialog_Tablo_D frag_dialogTablo_D = new  frag_Dialog_Tablo_D();		
    		frag_dialogTablo_D.show(getFragmentManager(), "frag_Dialog_Tablo_D");		
    		return true;	

		case R.id.menu_tablo_num_cell:
    		frag_Dialog_Tablo_Num_Cells frag_dialogTablo_Num_Cells = new  frag_Dialog_Tablo_Num_Cells();		
    		frag_dialogTablo_Num_Cells.show(getFragmentManager(), "frag_Dialog_Tablo_Num_Cells");		
    		return true;	

		case R.id.menu_tablo_command:
    		frag_Dialog_Command frag_dialogCommand = new  frag_Dialog_Command();		
    		frag_dialogCommand.show(getFragmentManager(), "frag_Dialog_Command");		
    		return true;	
    		
		case R.id.menu_tablo_color_cell:
			// Lets the user pick an entry from list_Ind and then opens the colour dialog for it;
			// list_Ind is only filled once onResume has run.
			new AlertDialog.Builder(this)
				.setTitle(R.string.tl_opt_GPS_Tablo_Color_Cells)	
		    	.setItems(list_Ind, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// init receives the chosen entry index before the dialog is created,
		    			// matching the "color_Cell_<index>_..." keys that getView reads.
		    			frag_Dialog_Color_Cells.init(which);
			    		frag_Dialog_Color_Cells frag_dialogColor_Cells = new  frag_Dialog_Color_Cells();		
			    		frag_dialogColor_Cells.show(getFragmentManager(), "frag_Dialog_Color_Cells");		
		            }})				
				.setNegativeButton(R.string.st_Cancel,
        				new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.dismiss();
        				}
        		})
        		.setCancelable(false)
        		.create()
        		.show();	
    		return true;	
    // Другие кейсы.
    default:
            // Не повезло, кейс не "обработан" выше.
    	return false;
    }
        }    	

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so that the language is set before any resources are loaded
		// for this activity.
		IxsaVio.setLang(this);
		super.onCreate(savedInstanceState);

		Options = PreferenceManager.getDefaultSharedPreferences(this);

		
		// Определение темы
		if (Options.getBoolean("DarkTheme", true)) {setTheme(R.style.DarkTheme);}	
		// Определение ориентации экрана
		if (Options.getInt("GPS_Screen_Mode", 0) == 1) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		// A GPS_Screen_Mode of 1 locks portrait and 2 locks landscape; any other value leaves the
		// orientation unlocked.
		if (Options.getInt("GPS_Screen_Mode", 0) == 2) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 		// не гасить экран

        // The "_r" layout is used only in landscape with land_tablo_Right set; the adapter below
        // makes the same test to choose the matching item layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        	&& Options.getBoolean("land_tablo_Right", false)) {
        	setContentView(R.layout.ind_panel_r);
        } else { 
        	setContentView(R.layout.ind_panel); 
        }

        decorView = getWindow().getDecorView();
		
		setTitle(R.string.Opt_Tl_GPS_Panel);

	    // Starts with twelve empty rows so the adapter has data before onResume calls
	    // setInd_Panel, which resizes the list to the current mode.
	    listGPS = new ArrayList<Map<String, String>>(); 

	    for (int i = 0; i < 12; i++) {
	        map = new HashMap<String, String>();
	        map.put("Z", "");
	        map.put("S", "");
	        map.put("V", ""); 
	        listGPS.add(map);
	    }
	    
	    sa_GPS = new SimpleAdapter(this, listGPS, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
		    	        	        && Options.getBoolean("land_tablo_Right", false) 	        	        
		    	        	        ? R.layout.item_gv_gps_r : R.layout.item_gv_gps,
	    		new String[] { "Z", "S", "V" }, 
	    		new int[] { R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value }) {

	    		// Fields of the anonymous adapter, so they persist across getView calls; they hold
	    		// either a font size or a measured pixel width, depending on the last branch that
	    		// ran.
	    		int width_Zag = 0;
	    		int width_Value = 0;
	    	
	    		@Override
	    	    public View getView(int pos, View convertView, ViewGroup parent) {
	    			
	    	        View view = super.getView(pos, convertView, parent);

	    	        TextView tv_item;
	    	        
	                tv_item = (TextView) view.findViewById(R.id.tv_GPS_Zag);
	                
	                // Entry index shown at this position, defaulting to the position itself; it is
	                // -1 when the position was cleared by a reassignment.
	                int sel_ind = Options.getInt(st_ind+pos,pos);
	                
	            	// Colour lookup falls back twice: the per-entry key first, then the shared
	            	// "color_GPS_..." key, then the literal default. With sel_ind 3 and neither
	            	// key set, the text is yellow.
	            	tv_item.setTextColor(Options.getInt("color_Cell_"+sel_ind+"_Zag_text",
	            			Options.getInt("color_GPS_Zag_text", Color.YELLOW)));
	            	
	            	tv_item.setBackgroundColor(Options.getInt("color_Cell_"+sel_ind+"_Zag_fon",
	            			Options.getInt("color_GPS_Zag_fon", 0xC0808080)));
	            	
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

	            		if (Options.getBoolean("tablo_Port_Zag_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		// Font-size options of 0 or less leave the layout's text size unchanged.
	            		if (Options.getInt("Tablo_Port_Font_Zag", 0)>0) {
	            			width_Zag = Options.getInt("Tablo_Port_Font_Zag", 0);
	            			tv_item.setTextSize(width_Zag);
	            		}
	            	}
		        		
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

	            		if (Options.getBoolean("tablo_Land_Zag_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		if (Options.getInt("Tablo_Land_Font_Zag", 0)>0) {
	            			width_Zag = Options.getInt("Tablo_Land_Font_Zag", 0);
	            			tv_item.setTextSize(width_Zag);
	            		}
	            		
	            		// ширина ячейки по образцу текста
	            		tv_item.setText(R.string.time_Zero_2);			    		        	        
	            		// In landscape the cell width is fixed by measuring a reference string
	            		// from resources at the chosen font size. The cell's own text is then put
	            		// back, so every row gets the same width whatever it contains.
	            		tv_item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	            		width_Zag = tv_item.getMeasuredWidth();
	            		tv_item.setWidth(width_Zag);
	        			// Restoring the text from listGPS is required; otherwise the cell would
	        			// keep showing the reference string.
	        			tv_item.setText(listGPS.get(pos).get("Z"));
	            	}
	            	
	                tv_item = (TextView) view.findViewById(R.id.tv_GPS_Solve);
	                
                	// The S cell uses its own colour keys, but its bold and font-size settings
                	// come from the same Zag options as the Z cell.
                	tv_item.setTextColor(Options.getInt("color_Cell_"+sel_ind+"_Solve_text",
	            			Options.getInt("color_GPS_Solve_text", Color.CYAN)));
	            	
                	tv_item.setBackgroundColor(Options.getInt("color_Cell_"+sel_ind+"_Solve_fon",
	            			Options.getInt("color_GPS_Solve_fon", 0xC0808080)));
	            	
	            	
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

	            		if (Options.getBoolean("tablo_Port_Zag_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		if (Options.getInt("Tablo_Port_Font_Zag", 0)>0) {
	            			width_Zag = Options.getInt("Tablo_Port_Font_Zag", 0);
	            			tv_item.setTextSize(width_Zag);
	            		}
	            	}
	            	
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

	            		if (Options.getBoolean("tablo_Land_Zag_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		if (Options.getInt("Tablo_Land_Font_Zag", 0)>0) {
	            			width_Zag = Options.getInt("Tablo_Land_Font_Zag", 0);
	            			tv_item.setTextSize(width_Zag);
	            		}
	            		
	        	        
	            		tv_item.setText(R.string.time_Zero_2);			    		        	        
	            		tv_item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	            		width_Zag = tv_item.getMeasuredWidth();
	            		tv_item.setWidth(width_Zag);
	        			tv_item.setText(listGPS.get(pos).get("S"));
	            	}
	            	
	                tv_item = (TextView) view.findViewById(R.id.tv_GPS_Value);
	                
		        	tv_item.setTextColor(Options.getInt("color_Cell_"+sel_ind+"_Value_text",
	            			Options.getInt("color_GPS_Value_text", Color.WHITE)));
		        	
		        	tv_item.setBackgroundColor(Options.getInt("color_Cell_"+sel_ind+"_Value_fon",
	            			Options.getInt("color_GPS_Value_fon", 0xC00000FF)));
	            	
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

	            		if (Options.getBoolean("tablo_Port_Val_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		if (Options.getInt("Tablo_Port_Font_Val", 0)>0) {
	            			width_Value = Options.getInt("Tablo_Port_Font_Val", 0);
	            			tv_item.setTextSize(width_Value);
	            		}
	            	}
	            	
	            	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

	            		if (Options.getBoolean("tablo_Land_Val_Bold", false)) {tv_item.setTypeface(null, Typeface.BOLD);}
	            		
	            		if (Options.getInt("Tablo_Land_Font_Val", 0)>0) {
	            			width_Value = Options.getInt("Tablo_Land_Font_Val", 0);
	            			tv_item.setTextSize(width_Value);
	            		}

	            		// The V cell is sized from a different reference string resource than the
	            		// Z and S cells.
	            		tv_item.setText(R.string.time_Zero_3);			    		        	        
	            		tv_item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	            		width_Value = tv_item.getMeasuredWidth();
	            		tv_item.setWidth(width_Value);
	        			tv_item.setText(listGPS.get(pos).get("V"));
	            	}
	            	
	        		// In landscape the grid's own width is set to the sum of the widths measured
	        		// in this call, so the column hugs its cells.
	        		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	            		
	            		gvGPS.getLayoutParams().width = width_Zag + width_Value;	            		
	            	}

	    	        return view;
	    	    }
	    	};
	    	
	    	// gvGPS is assigned after the adapter is built; getView only reads it when the grid
	    	// lays out rows, by which point the field is set.
	    	gvGPS = (GridView) findViewById(R.id.ind_gv_GPS);
	    	gvGPS.setAdapter(sa_GPS);	    	
	    	
	    	
	    	gvGPS.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		   	  		@Override 
		   	  		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) { 
			    		// A tap on a cell lets the user choose which entry that position shows.
			    		new AlertDialog.Builder(ind_Panel.this)
	    				.setTitle(R.string.tl_ind_Panel_List_Info)
	    		    	.setItems(list_Ind, new DialogInterface.OnClickListener() {
	    		    		public void onClick(DialogInterface dialog, int i) {
	    		    			// Checks all twelve position keys, not only the visible ones, and
	    		    			// sets any position already showing entry i to -1. Each entry
	    		    			// therefore ends up at no more than one position. For example,
	    		    			// picking entry 0 for position 3 clears position 0 (default 0) and
	    		    			// stores 0 at position 3.
	    		    			for (int n = 0; n < 12; n++) {
	    		    				if (Options.getInt(st_ind+n, n) == i) {Options.edit().putInt(st_ind+n, -1).apply();}
	    		    			}
	    		    			Options.edit().putInt(st_ind+position, i).apply();
	    		    			// Redraws immediately so the cleared position becomes empty and
	    		    			// the chosen one shows entry i.
	    		    			setInd_Panel();
				            }})	
	    				.setNegativeButton(R.string.st_Cancel,
	    				new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
	    					dialog.dismiss();
	    				}
	    				})
	    				.setCancelable(false)
	    				.create()
	    				.show();
		   	  		}
	    	});

		   	// A long press opens the same cell-count dialog as the menu item; returning true stops
		   	// the tap handler from also firing.
		   	gvGPS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
		   			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
		   				frag_Dialog_Tablo_Num_Cells frag_dialogTablo_Num_Cells = new  frag_Dialog_Tablo_Num_Cells();		
		   			    frag_dialogTablo_Num_Cells.show(getFragmentManager(), "frag_Dialog_Tablo_Num_Cells");		
		   			return true; } });    	
    }
    
    @Override 
    protected void onResume() { 
    	super.onResume();   // Always call the superclass method first   

		// The prefix must be chosen before setInd_Panel below, since setInd_Panel and getView read
		// all mapping keys through it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		st_ind="ind_land";
    	} else {
    		st_ind="ind";
    	}
		
        // Reloaded on every resume, so the names follow the current resources.
        list_Ind = getResources().getStringArray(R.array.ind_Panel);

        setInd_Panel();
    }
	
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	super.onWindowFocusChanged(hasFocus);

    	// Only acts on API 19 and later and only when the window gains focus, so the navigation
    	// bar is hidden again each time focus returns.
    	if (Build.VERSION.SDK_INT >= 19 && hasFocus && Options.getBoolean("sw_GPS_Hide_Nav_Button", false)) {
    		// 4096 = SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 4096);
    	}
    }    
    
    
    /**
     * Rebuilds listGPS for the current mode and mapping and notifies the adapter; it must run
     * after onCreate has set gvGPS and sa_GPS.
     */
    public void setInd_Panel() {

    	String lpTime;
        int val_i;
        int n;
    	int format;

    	// The time format passed to F.TimeToStr is the stored lpTime plus 2; with the default "1"
    	// it is 3.
    	lpTime = Options.getString("lpTime","1");
        if (lpTime != null) {val_i = Integer.parseInt(lpTime);}
        else {val_i=1;}
        format = val_i+2;

        
        val_i = 12;
        
		// The mode gives the column count and the number of cells. Modes 0–4 use a single row, 5–8
		// use two rows and 9–12 use three. For example, the default 8 gives 4 columns and 8 cells,
		// and 11 gives 3 columns and 9 cells. Any other value keeps the current columns and 12
		// cells.
		switch (Options.getInt(st_ind+"mode_gvGPS", 8)) { 
		case 0:
			gvGPS.setNumColumns(0);
			val_i = 0;
			break;
		case 1:
			gvGPS.setNumColumns(1);
			val_i = 1;
			break;
		case 2:
			gvGPS.setNumColumns(2);
			val_i = 2;
			break;
		case 3:
			gvGPS.setNumColumns(3);
			val_i = 3;
			break;
		case 4:
			gvGPS.setNumColumns(4);
			val_i = 4;
			break;
		case 5:
			gvGPS.setNumColumns(1);
			val_i = 2;
			break;
		case 6:
			gvGPS.setNumColumns(2);
			val_i = 4;
			break;
		case 7:
			gvGPS.setNumColumns(3);
			val_i = 6;
			break;
		case 8:
			gvGPS.setNumColumns(4);
			val_i = 8;
			break;
		case 9:
			gvGPS.setNumColumns(1);
			val_i = 3;
			break;
		case 10:
			gvGPS.setNumColumns(2);
			val_i = 6;
			break;
		case 11:
			gvGPS.setNumColumns(3);
			val_i = 9;
			break;
		case 12:
			gvGPS.setNumColumns(4);
			val_i = 12;
			break;

		}

        // In landscape the grid is forced to one column, keeping the mode's cell count, and is
        // hidden when that count is 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        	    && val_i>0) {gvGPS.setVisibility(View.VISIBLE); gvGPS.setNumColumns(1); }
        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        	    && val_i<1) {gvGPS.setVisibility(View.GONE); }
        
	    // The list now has exactly val_i empty rows, so positions with no entry mapped to them
	    // stay blank.
	    listGPS.clear();
	    for (n = 0; n < val_i; n++) {
	        map = new HashMap<String, String>();
	        map.put("Z", "");
	        map.put("S", "");
	        map.put("V", ""); 
	        listGPS.add(map);
	    }
	   	
        
	    for (n = 0; n < val_i; n++) {
	        map = new HashMap<String, String>();
	        map.put("Z", "");
	        map.put("S", "");
	        map.put("V", ""); 
	        listGPS.set(n, map);
	    }


	    
	    // Each block looks for the first visible position mapped to one entry index. If none is
	    // found, n equals val_i and the entry is not shown. Positions beyond val_i are never
	    // filled, even when they map to the entry.
	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==0) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", getString(R.string.GPS_RTF));
	        // Each map replaces the empty row at the found position with fixed texts for that
	        // entry; later blocks can only overwrite a row if two positions share a mapping.
	        map.put("S", F.TimeToStr(12.45, format));
	        map.put("V", F.TimeToStr(0.23, format)); 
	        listGPS.set(n, map);
	    }


	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==1) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", getString(R.string.GPS_ZMPU));
	        map.put("S", "75.8°");
	        map.put("V", "235.2°"); 
	        listGPS.set(n, map);
	    }


	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==2) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", getString(R.string.GPS_FMPU));
	        map.put("S", getString(R.string.GPS_st_R)+"8°");
	        map.put("V", "321.9°"); 
	        listGPS.set(n, map);
	    }
	    
	    
	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==3) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "Vy "+F.getVy(this));
	        map.put("S", "+5.7");
	        // The V text is the value from F.toVy passed through F.Round with 10, and then turned
	        // into a string.
	        map.put("V", ""+F.Round(F.toVy
	        		(-7.5, "м/с",
	        				F.getVy(this)), 10));
	        listGPS.set(n, map);
	    }

	    
	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==4) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", getString(R.string.GPS_Tc));
	        map.put("S", F.TimeToStr(22.17, format));
	        map.put("V", F.TimeToStr(10.43, format)); 
	        listGPS.set(n, map);
	    }


	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==5) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "D "+F.getS(this));
	        map.put("S", "106.5");
	        map.put("V", "84.21"); 
	        listGPS.set(n, map);
	    }



	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==6) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", getString(R.string.GPS_W)+" "+F.getV(this));
	        map.put("S", "");
	        // Math.round gives a long here, so the V text has no decimal part.
	        map.put("V", ""+Math.round(F.toV
	        		(250.0, "м/с",
	        				F.getV(this))));
	        listGPS.set(n, map);
	    }

	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==7) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "H "+F.getH(this));
	        map.put("S", "4500");
	        map.put("V", ""+Math.round(F.toH
	        		(11950.0, "м",
	        				F.getH(this))));
	        listGPS.set(n, map);
	    }
	    

	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==8) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "Tпол");
	        map.put("S", "09:57:48");
	        map.put("V", "1:21:39"); 
	        listGPS.set(n, map);
	    }



	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==9) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "Tв День");
	        map.put("S", "21:33:12");
	        map.put("V", "05:15:18"); 
	        listGPS.set(n, map);
	    }



	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==10) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "Gt");
	        map.put("S", "484кг");
	        map.put("V", "84.75т"); 
	        listGPS.set(n, map);
	    }


	    for (n = 0; n < val_i; n++) {if (Options.getInt(st_ind+n, n)==11) break;}
	    
	    if (n < val_i) {
	    	
	        map = new HashMap<String, String>();
	        map.put("Z", "R км");
	        map.put("S", "1.025");
	        map.put("V", "8.575"); 
	        listGPS.set(n, map);
	    }

	    
	    // One notification after all rows are set makes the grid redraw once, with getView
	    // applying colours and widths to the new texts.
	    sa_GPS.notifyDataSetChanged();
    }
    


}
