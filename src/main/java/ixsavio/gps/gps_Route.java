/*
 * Shows the active route's points (route.ppms) in a drag-sortable list and runs leg calculations
 * over them. onCreate binds the activity to the shared route gps_Map.routes[gps_Map.N_rou_Active]
 * and wires the drop, remove and tap handlers. onResume reads display preferences, rebuilds the
 * adapter, and calls put_PPM_to_Data, which fills listRoute with one map per point under the keys
 * Z, D and D_CSV. calc_Route then rewrites Z and adds O and O_CSV to each row, and can write the
 * CSV file. Edit paths follow one order: change route.ppms, call route.set_LZP, call
 * put_PPM_to_Data, then recalculate when route_AutoStart exceeds 1 and the route has more than one
 * point.
 */
package ixsavio.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_Add_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Fakt_Data_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Find;
import ixsavio.gps.dialogs.frag_Dialog_IShR_Save;
import ixsavio.gps.dialogs.frag_Dialog_Load_Meteo;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Prof_Fly;
import ixsavio.gps.dialogs.frag_Dialog_Prolet;
import ixsavio.gps.dialogs.frag_Dialog_Route_Calc;
import ixsavio.gps.dialogs.frag_Dialog_Route_Hbez;
import ixsavio.gps.dialogs.frag_Dialog_Send_PPM_Data;
import ixsavio.gps.dialogs.frag_Dialog_get_Hrel;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import ixsavio.ras.Vist;

public class gps_Route extends Activity {

	/**
	 * Same object as the gps_Map.routes entry picked in onCreate, so every edit here changes the
	 * shared route directly; there is no local copy to commit or discard.
	 */
	public ROUTE route; // список ППМ маршрута
	/**
	 * Row i belongs to route.ppms[i]. put_PPM_to_Data rebuilds the whole list, while calc_Route
	 * only replaces existing entries, so the list must already be as long as the route before
	 * calc_Route runs.
	 */
	public ArrayList<Map<String, String>> listRoute; // Данные для списка
	/**
	 * Recreated on every onResume. put_PPM_to_Data and calc_Route both call notifyDataSetChanged
	 * on it, so neither may run before the first onResume.
	 */
	public SimpleAdapter adapter;
	DragSortListView lvR;
	/**
	 * Default shared preferences, loaded first in onCreate because the theme choice depends on
	 * them.
	 */
	SharedPreferences Options;
	/**
	 * Copied from preferences in onResume and read by getView. start_mode comes from
	 * route_AutoStart, drag_mode and del_mode choose the controller setup, and pad_del is the
	 * delete-button margin.
	 */
	int start_mode = 1;
	int drag_mode = 0; 
	int del_mode = 0;
	int pad_del = 0;
	/**
	 * Format argument passed to TimeToStr; the default 3 equals the default lpTime of "1" plus 2.
	 */
	int f_Time = 3;
	/**
	 * Set by most edit paths, including ones that only open a dialog that may be cancelled.
	 * Cleared when save, save-as or load is chosen, and read by back handling to decide whether to
	 * offer the save dialog.
	 */
	public boolean need_Save; // маршрут изменён и не сохранён
	GeoMag gm; // Для магнитного склонения
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.gps_route, menu);

		// With insert_SubMenu_Char on, " >" is appended to the title of every item that opens a
		// submenu.
		if(Options.getBoolean("insert_SubMenu_Char", false)) {
		    for (int i = 0; i < menu.size(); i++) {
		        MenuItem item = menu.getItem(i);
		        set_SubMenu_Char(item," >");
		    }
		}	    
    return true;
	}
	/**
	 * Recursive. Only items with a submenu are marked and then have their children visited, so
	 * plain leaf items never get the marker, while nested submenu headers at any depth do.
	 */
	void set_SubMenu_Char(MenuItem item, String str) {
	    SubMenu subMenu = item.getSubMenu();
	    if (subMenu != null){
	        item.setTitle(item.getTitle()+str);
	        for (int i = 0; i < subMenu.size(); i++) {
	            MenuItem subMenuItem = subMenu.getItem(i);
	            set_SubMenu_Char(subMenuItem, str);
	        }
	    }
	}	
	
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == R.id.menu_calc_route) {
      	// Calculation needs at least one point; on an empty route the item is ignored without any
      	// message.
      	if(route.ppms.size() < 1) return true; // Защита от глупого...
      	new frag_Dialog_Route_Calc().show(getFragmentManager(), "frag_Dialog_Route_Calc"); 
    		return true;
      } else if (id == R.id.menu_calc_h_bez) {
    		if(route.ppms.size() < 1) return true; // Защита от глупого...
    		// The dialog classes take their arguments through static init calls, so init must run
    		// before show.
    		frag_Dialog_Route_Hbez.init(true);
      	new frag_Dialog_Route_Hbez().show(getFragmentManager(), "frag_Dialog_Route_Hbez"); 
    		return true;
      } else if (id == R.id.menu_save_route) {
      	if(route.ppms.size() < 1) return true; // Защита от глупого...
      	need_Save = false;
      	// An unnamed route goes to the file picker with a proposed name built from the first and
      	// last point names; points A and B give Routes/A-B.gpx under pathIxsaVio. A named route
      	// instead opens frag_Dialog_Load_Files with the bundle below.
      	if(route.name.isEmpty()) {
        	frag_Dialog_Pick_File.init(1,IxsaVio.pathIxsaVio+"Routes"+File.separator+route.ppms.get(0).Name+"-"+route.ppms.get(route.ppms.size()-1).Name+".gpx");
      		DialogFragment df_PF = new frag_Dialog_Pick_File();
        	df_PF.show(getFragmentManager(), "frag_Dialog_Pick_File");    			
      		return false;
      	} else {
      		Bundle bun = new Bundle();
  	    	bun.putInt("id", 4);
  	    	bun.putInt("mode", 0);
  	    	frag_Dialog_Load_Files.init(bun);
  	    	new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");    			
      	}
    		return true;
      } else if (id == R.id.menu_save_route_kak) {
      	if(route.ppms.size() < 1) return true; // Защита от глупого...
      	need_Save = false;
      	// Save-as starts in the Routes folder for an unnamed route and at the current file
      	// otherwise. The picker mode is 1 here, 0 for load and 4 for delete.
      	if(route.name.length()<1) {
      		frag_Dialog_Pick_File.init(1,IxsaVio.pathIxsaVio+"Routes");
      	} else {
      		frag_Dialog_Pick_File.init(1,route.name);
      	}
      	DialogFragment df_PF = new frag_Dialog_Pick_File();
      	df_PF.show(getFragmentManager(), "frag_Dialog_Pick_File");
    		return true;
      } else if (id == R.id.menu_load_route) {
      	need_Save = false;
      	if(route.name.length()<1) {
      		frag_Dialog_Pick_File.init(0,IxsaVio.pathIxsaVio+"Routes");
      	} else {
      		frag_Dialog_Pick_File.init(0,route.name);
      	}
      	DialogFragment df_PF = new frag_Dialog_Pick_File();
      	df_PF.show(getFragmentManager(), "frag_Dialog_Pick_File");
    		return true;
      } else if (id == R.id.menu_share_route) {
        // route.name is used as a filesystem path: it must exist as a file, and it is then passed
        // on as a file URI.
        File file = new File(route.name);
        if (!file.exists()) {
        	myToast.make_Red(this, R.string.route_Not_File_Route, myToast.LONG).show();
 	    	return false;
        }
    		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain")
        			.putExtra(android.content.Intent.EXTRA_SUBJECT,"IxsaVio - "+this.getTitle())
        			.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+route.name));
        startActivity(Intent.createChooser(intent,getString(R.string.st_Share)));
      } else if (id == R.id.menu_share_csv) {
        // The CSV path is route.name with every ".gpx" replaced by ".csv", the same rule
        // calc_Route uses when it writes the file.
        File file = new File(route.name.replace(".gpx", ".csv"));
        if (!file.exists()) {
        	myToast.make_Red(this, R.string.route_Not_File_Route, myToast.LONG).show();
 	    	return false;
        }
    		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain")
        			.putExtra(android.content.Intent.EXTRA_SUBJECT,"IxsaVio - "+this.getTitle())
        			.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+route.name.replace(".gpx", ".csv")));
        startActivity(Intent.createChooser(intent,getString(R.string.st_Share)));
      } else if (id == R.id.menu_reverse_route) {
      	need_Save = true;
      	if(route.ppms.size() < 1) return true; // Защита от глупого...
      	if(gps_Map.N_ppm_Target < -1) return true; // Защита от глупого...
      	// Reversing changes every leg, so set_LZP must run before the list is rebuilt from the
      	// points.
      	Collections.reverse(route.ppms);
    		route.set_LZP(this);
    		put_PPM_to_Data();
    		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
    			// IShR_bo_CSV is forced off so that this automatic recalculation never writes the
    			// CSV file.
    			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
    			// false keeps each point's U value in the calculation; -1 matches no leg, so the
    			// fakt_* fuel values are not applied.
    			calc_Route(false,Options.getInt("n_Prof", 0), -1);
    		}
    		return true;
      } else if (id == R.id.menu_del_route) {
      	if(route.name.length()<1) {
      		frag_Dialog_Pick_File.init(4,IxsaVio.pathIxsaVio+"Routes"+File.separator);
      	} else {
      		frag_Dialog_Pick_File.init(4,route.name);
      	}
      	DialogFragment df_PF = new frag_Dialog_Pick_File();
      	df_PF.show(getFragmentManager(), "frag_Dialog_Pick_File");
    		return true;
      } else if (id == R.id.menu_clear_fly) {
      	need_Save = true;
      	for(int i=0; i<route.ppms.size(); i++) {
      		PPM tmpPPM = route.ppms.get(i);
    			tmpPPM.V = 0; tmpPPM.Gt = 0; tmpPPM.H = 0;
  				route.ppms.set(i, tmpPPM);
      	}
    		route.set_LZP(this);
    		put_PPM_to_Data();
    		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
    			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
    			calc_Route(false,Options.getInt("n_Prof", 0), -1);
    		}
    		return true;
      } else if (id == R.id.menu_reset) {
      	put_PPM_to_Data();
    		return true;
      } else if (id == R.id.menu_prolet_ppm) {
      	new frag_Dialog_Prolet().show(getFragmentManager(),"frag_Dialog_Prolet"); 
    		return true;
      } else if (id == R.id.menu_clear_meteo) {
      	need_Save = true;
      	for(int i=0; i<route.ppms.size(); i++) {
      		PPM tmpPPM = route.ppms.get(i);
      		tmpPPM.th=""; tmpPPM.Vet = 0; tmpPPM.U = 0;
  				route.ppms.set(i, tmpPPM);
      	}
    		route.set_LZP(this);
    		put_PPM_to_Data();
    		return true;
      } else if (id == R.id.menu_load_meteo) {
      	need_Save = true;
      	if(route.ppms.size() < 1) {
      		String txt = getString(R.string.st_Load_Weather_No_WPT);
      		myToast.make_Red(this, txt, myToast.SHORT).show();
      		return true;
      	}
      	Bundle bun = new Bundle();
      	bun.putInt("pos",-1);
      	DialogFragment df_LM = new frag_Dialog_Load_Meteo();
      	df_LM.show(getFragmentManager(), "frag_Dialog_Load_Meteo");    			
    		return true;
      } else if (id == R.id.menu_set_h_rel) {
      	need_Save = true;
      	// When either database is missing, the loading dialog is shown first and the requested
      	// dialog is shown right after it in the same call.
      	if(gps_Map.nav_dbs == null || gps_Map.alt_dbs == null) { // последовательность вызова окон
      		Bundle bun = new Bundle();
      		bun.putBoolean("nav", true);
      		bun.putBoolean("alt", true);
      		frag_Dialog_Load_Objects.init(bun);
      		new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
      	}
      	new frag_Dialog_get_Hrel().show(getFragmentManager(), "frag_Dialog_get_Hrel"); 
    		return true;
      } else if (id == R.id.menu_prof_fly) {
      	if(gps_Map.nav_dbs == null || gps_Map.alt_dbs == null) { // последовательность вызова окон
      		Bundle bun = new Bundle();
      		bun.putBoolean("nav", true);
      		bun.putBoolean("alt", true);
      		frag_Dialog_Load_Objects.init(bun);
      		new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
      	}
      	new frag_Dialog_Prof_Fly().show(getFragmentManager(), "frag_Dialog_Prof_Fly"); 
    		return true;
      } else if (id == R.id.menu_add_ppm) {
      	need_Save = true;
      	// Mode 0 with position -1 adds a new point; the tap dialog uses mode 1 to edit a point and
      	// mode 2 to insert one before it.
      	frag_Dialog_Add_PPM.init(0,-1,gps_Map.N_rou_Active);
      	new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
      	return true;
      } else if (id == R.id.menu_find) {
      	// Navigation objects are requested before the search dialog opens, but only if they are
      	// not loaded yet.
      	load_List_Find();
      	need_Save = true;
      	frag_Dialog_Find.init(0,-1,gps_Map.N_rou_Active);
      	new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
      	return true;
      } else if (id == R.id.menu_opt) {
      	startActivity(new Intent(getBaseContext(), Options.class));
    		return true;
      } else if (id == R.id.menu_back) {
      	// Same check as in onBackPressed.
      	if(need_Save && Options.getBoolean("route_Check_Save", false)) {
      		new frag_Dialog_IShR_Save().show(getFragmentManager(), "frag_Dialog_IShR_Save");
      	} else {
      		finish();
      	}
    		return true;
      }
      return false;
  }
	//*********************
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  	super.onCreateContextMenu(menu, v, menuInfo);
  	final MenuInflater inflater = getMenuInflater();
  	inflater.inflate(R.menu.gps_route_cm, menu);
  }
  //*********************
  @Override
	public boolean onContextItemSelected(MenuItem item) {
		// Position of the long-pressed row. It equals the index in route.ppms because rows map one
		// to one onto points.
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int id = item.getItemId();
		if (id == R.id.menu_fly_there) {
  		// Makes the chosen point the active one; the target search in calc_Route starts from this
  		// index.
  		gps_Map.N_ppm_Active = acmi.position;
  		overlayRoute.D_last = 0;
  		myToast.make_Blue(this, String.format(getString(R.string.route_set_Act_PPM),route.ppms.get(acmi.position).Name), myToast.LONG).show();
		} else if (id == R.id.menu_ppm_data) {
	  	need_Save = true;
  		frag_Dialog_Send_PPM_Data.init(acmi.position, gps_Map.N_rou_Active);
      new frag_Dialog_Send_PPM_Data().show(getFragmentManager(), "frag_Dialog_Send_PPM_Data");    			
		} else if (id == R.id.menu_fly_data) {
	  	need_Save = true;
  		// Copies V, H, Kren and Gt from the chosen point to every later point; earlier points are
  		// left as they are.
  		for(int i=acmi.position+1; i<route.ppms.size(); i++) {
  			route.ppms.get(i).V = route.ppms.get(acmi.position).V;
  			route.ppms.get(i).H = route.ppms.get(acmi.position).H;
  			route.ppms.get(i).Kren = route.ppms.get(acmi.position).Kren;
  			route.ppms.get(i).Gt = route.ppms.get(acmi.position).Gt;
  		}
		} else if (id == R.id.menu_meteo_data) {
	  	need_Save = true;
	  	double H = route.ppms.get(acmi.position).H;
  		for(int i=0; i<route.ppms.size(); i++) {
  			if(i==acmi.position) continue;
  			// Only points whose H lies within 500 of the source, bounds included, receive its th,
  			// Vet and U. For a source H of 3000 that means 2500 to 3500.
  			if(route.ppms.get(i).H < H-500 || route.ppms.get(i).H > H+500) continue;
  			route.ppms.get(i).th = route.ppms.get(acmi.position).th;
  			route.ppms.get(i).Vet = route.ppms.get(acmi.position).Vet;
  			route.ppms.get(i).U = route.ppms.get(acmi.position).U;
  		}
		} else if (id == R.id.menu_clone) {
	  	need_Save = true;
			PPM tmpPPM = new PPM();
			// Eight fields are copied, and GP is the same GeoPoint object, so both points share
			// it. The copy is inserted at the source index, which pushes the source one place
			// down.
			tmpPPM.GP = route.ppms.get(acmi.position).GP;
			tmpPPM.Gt = route.ppms.get(acmi.position).Gt;
			tmpPPM.H = route.ppms.get(acmi.position).H;
			tmpPPM.Name = route.ppms.get(acmi.position).Name;
			tmpPPM.th = route.ppms.get(acmi.position).th;
			tmpPPM.U = route.ppms.get(acmi.position).U;
			tmpPPM.V = route.ppms.get(acmi.position).V;
			tmpPPM.Vet = route.ppms.get(acmi.position).Vet;
			route.ppms.add(acmi.position, tmpPPM);
		} else if (id == R.id.menu_up) {
	  	need_Save = true;
			if(acmi.position < 1) return true; // Уже не поднять
			// The element is first inserted one place up, which shifts the original to position+1,
			// and that original is then removed. Example: position 3 is inserted at 2 and the old
			// entry, now at 4, is removed.
			route.ppms.add(acmi.position-1, route.ppms.get(acmi.position));
			route.ppms.remove(acmi.position+1);
		} else if (id == R.id.menu_down) {
	  	need_Save = true;
			// size-2 is the last index that still has a following point.
			if(acmi.position > route.ppms.size()-2) return true; // Ниже некуда
  		// The next element is inserted at position, which moves the chosen one to position+1 and
  		// the inserted one's old entry to position+2, which is then removed. Example at position
  		// 2: element 3 goes to 2, old 2 moves to 3, and old 3 sits at 4 and is removed.
  		route.ppms.add(acmi.position, route.ppms.get(acmi.position+1));
  		route.ppms.remove(acmi.position+2);
		} else if (id == R.id.menu_end) {
	  	need_Save = true;
  		// Append first, then remove at position. Appending does not shift earlier indexes, so the
  		// original is still at position.
  		route.ppms.add(route.ppms.get(acmi.position));
  		route.ppms.remove(acmi.position);
		} else if (id == R.id.menu_begin) {
	  	need_Save = true;
  		// Inserting at 0 shifts the original to position+1, which is then removed.
  		route.ppms.add(0, route.ppms.get(acmi.position));
  		route.ppms.remove(acmi.position+1);
		} else if (id == R.id.menu_target) {
	  	need_Save = true;
	  	// Toggles the flag, then recomputes the target index as the first target at or after the
	  	// active point, or -1 if there is none.
	  	route.ppms.get(acmi.position).target =! route.ppms.get(acmi.position).target;
  		gps_Map.N_ppm_Target = -1;
  		for(int i=gps_Map.N_ppm_Active; i<route.ppms.size(); i++) {
  			if(route.ppms.get(i).target) {
  				gps_Map.N_ppm_Target = i;
  				break;
  			}
  		}
		}
    // Runs after every branch, including those that did not change the point order.
    route.set_LZP(this); // участки (курс, S) после перестановки/клона
    put_PPM_to_Data();
		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
			calc_Route(false,Options.getInt("n_Prof", 0), -1);
		}
		return true;
	}
	//********************************************************************	
	@Override
	public void onCreate(Bundle bundle) {
	    // Preferences and language must be ready before setTheme, and setTheme has to run before
	    // super.onCreate and setContentView to take effect.
	    Options = PreferenceManager.getDefaultSharedPreferences(this);
	    IxsaVio.setLang(this);
	    if(Options.getBoolean("DarkTheme", true))
	    {
	         setTheme(R.style.DarkTheme);
	    }
		super.onCreate(bundle);
		setContentView(R.layout.route);
  	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Binds to the shared route, so N_rou_Active must be a valid index into gps_Map.routes
		// when this activity starts.
		route = gps_Map.routes.get(gps_Map.N_rou_Active);
		// The title is the file name after the last separator. With no separator, lastIndexOf
		// gives -1 and +1 gives 0, so the whole name is shown; an empty name gives an empty title.
		setTitle(route.name.substring(route.name.lastIndexOf(File.separator)+1));
		listRoute = new ArrayList<Map<String, String>>();
		
		// Шаблон создания DragSortListView
		need_Save = false;
    lvR = (DragSortListView) findViewById(R.id.lvR);
    // Called when a row is dropped from 'from' at 'to'. route.ppms is reordered here and the rows
    // are rebuilt from it, because the adapter shows listRoute, not the route itself.
    lvR.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(final int from, final int to) {
            	// With drag_D_Move on, the move waits for confirmation. Cancel rebuilds listRoute
            	// from the unchanged route.ppms, so the row returns to its old place.
            	if(Options.getBoolean("drag_D_Move", false)) {
            		new AlertDialog.Builder(gps_Route.this)
                .setTitle(R.string.f_Dialog_Back_Title)
                .setMessage(String.format(getString(R.string.f_Dialog_msg_Move), route.ppms.get(from).Name, from, to))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      	need_Save = true;
                      	// The point is removed first and then inserted at 'to', so 'to' counts
                      	// positions in the list after the removal.
                      	PPM tmpPPM = route.ppms.get(from); // Кого переносить
                      	route.ppms.remove(from); // Удалить из текущей позиции
                      	route.ppms.add(to,tmpPPM); // Вставить в новую позицию
                  		route.set_LZP(getBaseContext());
                  		put_PPM_to_Data();
                  		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
                  			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
                  			calc_Route(false,Options.getInt("n_Prof", 0), -1);
                  		}
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Для сброса элемента получаем записанные точки
                  		put_PPM_to_Data();
                    	adapter.notifyDataSetChanged();
                    }
                })
                .create().show();
            } else { // Двигать без диалога
            	need_Save = true;
                  	PPM tmpPPM = route.ppms.get(from); // Кого переносить
                  	route.ppms.remove(from); // Удалить из текущей позиции
                  	route.ppms.add(to,tmpPPM); // Вставить в новую позицию
              		route.set_LZP(getBaseContext());
              		put_PPM_to_Data();
              		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
              			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
            			calc_Route(false,Options.getInt("n_Prof", 0), -1);
              		}            		
            }
          }
        }
    );
 
    // Deleting clamps N_ppm_Active to the new last index, and an emptied route leaves it at -1.
    // Example: three points with active 2; after one is removed, active becomes 1. Unlike a drop,
    // removal does not trigger an automatic recalculation.
    lvR.setRemoveListener(new DragSortListView.RemoveListener() {
        @Override
        public void remove(final int which) {
        	if(Options.getBoolean("drag_D_Del", false)) {
        		new AlertDialog.Builder(gps_Route.this)
            .setTitle(R.string.f_Dialog_Back_Title)
            .setMessage(String.format(getString(R.string.f_Dialog_msg_Del), route.ppms.get(which).Name))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which2) {
                	need_Save = true;
                	route.ppms.remove(which);
            		if(gps_Map.N_ppm_Active > route.ppms.size()-1) {
            			gps_Map.N_ppm_Active = route.ppms.size()-1;
            		}
            		route.set_LZP(getBaseContext());
            		put_PPM_to_Data();
            		adapter.notifyDataSetChanged();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which2) {
                	// Для сброса элемента получаем записанные точки
              		put_PPM_to_Data();
              		adapter.notifyDataSetChanged();
                }
            })
            .create().show();
        } else { // Удалять без диалога
        	need_Save = true;
           	route.ppms.remove(which);
           	if(gps_Map.N_ppm_Active > route.ppms.size()-1) {
           		gps_Map.N_ppm_Active = route.ppms.size()-1;
           	}
         	route.set_LZP(getBaseContext());
          	put_PPM_to_Data();
          	adapter.notifyDataSetChanged();
        }
      }
    });
 
    lvR.setDragScrollProfile(new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Above w = 0.9 the scroll speed jumps to the item count times 1000, so 50 rows give
            // 50000. Below that it grows linearly as 10·w, so w = 0.5 gives 5.
            if (w > 0.9f) {
                return adapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    });
 
    // A long press opens the context menu handled in onContextItemSelected; a short tap opens the
    // action list below.
    registerForContextMenu(lvR);
		lvR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int pos_ppm, long id) {// короткий клик 
				new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.GPS_PPM_Type) 
				.setItems(getResources().getStringArray(R.array.list_Touch_PPM), 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						// The cases follow the order of the entries in R.array.list_Touch_PPM.
						switch (which) {
						case 0: // Внести "фактические" параметры полёта на ППМ
				    	frag_Dialog_Fakt_Data_PPM.init(pos_ppm);
				      new frag_Dialog_Fakt_Data_PPM().show(getFragmentManager(), "frag_Dialog_Fakt_Data_PPM");     			
							break;
						case 1: // Изменить ППМ
					  	need_Save = true;
					  	frag_Dialog_Add_PPM.init(1,pos_ppm,gps_Map.N_rou_Active);
						  new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
							break;
						case 2: // Заменить ППМ найденным
				    	load_List_Find();
					  	need_Save = true;
					  	frag_Dialog_Find.init(1,pos_ppm,gps_Map.N_rou_Active);
					  	new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
							break;
						case 3: // Найти ППМ "перед"
				    	load_List_Find();
					  	need_Save = true;
					  	frag_Dialog_Find.init(2,pos_ppm,gps_Map.N_rou_Active);
						  new frag_Dialog_Find().show(getFragmentManager(), "frag_Dialog_Find");
							break;
						case 4: // Вставить ППМ "перед"
					  	need_Save = true;
					  	frag_Dialog_Add_PPM.init(2,pos_ppm,gps_Map.N_rou_Active);
						  new frag_Dialog_Add_PPM().show(getFragmentManager(), "frag_Dialog_Add_PPM");
							break;
						case 5: // Удалить ППМ 
					  	need_Save = true;
					  	// Same deletion and active-index clamp as in the remove listener.
					  	route.ppms.remove(pos_ppm);
					  	if(gps_Map.N_ppm_Active > route.ppms.size()-1) {
					  		gps_Map.N_ppm_Active = route.ppms.size()-1;
					  	}
					  	route.set_LZP(getBaseContext());
					    put_PPM_to_Data();
					  	adapter.notifyDataSetChanged();
							break;
						}
				}})
      	.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        })
      	.setCancelable(false)
      	.create().show();
      }   
    });	  
  }

	@Override
	protected void onResume() {
	    super.onResume();
		// lpTime is stored as a string. Empty gives f_Time 3; otherwise f_Time is the value plus
		// 2, so "1" also gives 3.
		if (Options.getString("lpTime", "1") != null && !Options.getString("lpTime", "1").isEmpty()) {
			f_Time = Integer.parseInt(Options.getString("lpTime", "1"))+2;
		} else {
			f_Time = 3;
		}
		start_mode = Options.getInt("route_AutoStart", 1);
    drag_mode = Options.getInt("drag_Init_Mode", 0); 
    del_mode = Options.getInt("drag_Del_Mode", 0);
		// pad_Del_Button is also a string preference; getView uses it only when del_mode is 1.
		if (Options.getString("pad_Del_Button", "0") != null && !Options.getString("pad_Del_Button", "0").isEmpty()) {
			pad_del = Integer.parseInt(Options.getString("pad_Del_Button", "0"));
		} else {
			pad_del = 0;
		}

		// The adapter is rebuilt on every resume so that the layout side (drag_Left) and the
		// display options read above take effect after returning from settings.
		adapter = new SimpleAdapter(this, 
        listRoute,
        Options.getBoolean("drag_Left", true) ? R.layout.item_route_left : R.layout.item_route_right,
        new String[] {"Z","D","O"},
        new int[] {R.id.tvZag,R.id.tvDano,R.id.tvOtvet}
        ) {
		  // Rows are filled here from listRoute rather than by SimpleAdapter's own binding, so
		  // that visibility and colours can depend on whether O is empty.
		  public View getView(int position, View convertView, ViewGroup parent) {
			  View view = super.getView(position, convertView, parent);
		  	// Переопределяем generic view, меняем текст
			  TextView text1 = (TextView) view.findViewById(R.id.tvZag);
		  	text1.setText(listRoute.get(position).get("Z"));
		  	String dano = listRoute.get(position).get("D");
		  	if(dano == null) dano = "";
		  	String otvet = listRoute.get(position).get("O");
		  	if(otvet == null) otvet = "";
		  	TextView text2 = (TextView) view.findViewById(R.id.tvDano);
		  	// D is hidden only when start_mode is below 1 and the row has no calculated text. O is
		  	// hidden whenever it is empty, which is the state put_PPM_to_Data leaves every row in.
		  	if(start_mode < 1 && otvet.isEmpty()) {// Если маршрут не рассчитан, то строки нет!
		  		text2.setVisibility(View.GONE);
		  	} else {
		  		text2.setVisibility(View.VISIBLE);
			  	text2.setText(dano);
		  	}
		  	TextView text3 = (TextView) view.findViewById(R.id.tvOtvet);
		  	if(otvet.isEmpty()) {// Если маршрут не рассчитан, то строки нет!
			  	text3.setVisibility(View.GONE);
		  	} else {
		  		text3.setVisibility(View.VISIBLE);
			  	text3.setText(otvet);
		  	}
		  	ImageView img1 = (ImageView) view.findViewById(R.id.iv_drag);
		  	// The controls are only hidden here, matching the controller setup: the drag handle
		  	// when drag_mode is 0, and the delete button unless del_mode is 1.
		  	if(drag_mode < 1) img1.setVisibility(View.GONE); // Если Drag запрещён, то кнопка не нужна
		  	ImageView img2 = (ImageView) view.findViewById(R.id.iv_del);
		  	if(del_mode != 1) {
		  		img2.setVisibility(View.GONE); // Если Del не кнопкой, то кнопка не нужна
		  	}	else { // кнопка Удалить с заданным отступом
			  	// A nonzero pad_del becomes a right margin with the drag_Left layout and a left
			  	// margin otherwise.
			  	if(pad_del != 0) {
			  		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) img2.getLayoutParams();
			  		if(Options.getBoolean("drag_Left", true)) {
			  			relativeParams.setMargins(0, 0, pad_del, 0);
			  		} else {
			  			relativeParams.setMargins(pad_del, 0, 0, 0);
			  		}
			  		img2.setLayoutParams(relativeParams);
			  	}		  		
		  	}
		  	// Цвета некоторых полей
		  	if(route.ppms.get(position).target && gps_Map.N_ppm_Active == position)
		  		text1.setTextColor(Options.getInt("color_PPM_Zag_Act_Tar", 0xFFF000F0)); //- активная цель
		  	else if(route.ppms.get(position).target) 
		  		text1.setTextColor(Options.getInt("color_PPM_Zag_Tar", 0xFFFF4040)); //- цель
		  	else if(gps_Map.N_ppm_Active == position) 
		  		text1.setTextColor(Options.getInt("color_PPM_Zag_Act", 0xFF00F0F0)); //- активная точка
		  	else 
		  		text1.setTextColor(Options.getInt("color_PPM_Zag", Color.YELLOW)); //- маршрутная точка

	  		// Установка размера шрифта
	  		String tmpS = Options.getString("size_Dano_Font", "14"); 
	  		// An empty size string falls back to 14; any other value is parsed as an integer.
	  		if (tmpS == null || tmpS.isEmpty()) {
	  			text2.setTextSize(14);
	  		} else {
			  	text2.setTextSize(Integer.parseInt(tmpS));	  					
	  		}
		  	text2.setTextColor(Options.getInt("color_Dano_text", 0xFFBEBEBE)); // цвет текста
		  	text2.setBackgroundColor(Options.getInt("color_Dano", 0xFF006000)); // цвет фона
	  		// Установка размера шрифта
	  		tmpS = Options.getString("size_Otvet_Font", "14"); 
	  		if (tmpS == null || tmpS.isEmpty()) {
	  			text3.setTextSize(14);
	  		} else {
		  		text3.setTextSize(Integer.parseInt(tmpS));	  					
	  		}
		  	text3.setTextColor(Options.getInt("color_Otvet_text", 0xFFBEBEBE)); // цвет текста
		  	text3.setBackgroundColor(Options.getInt("color_Otvet", 0xFF000060)); // цвет фона
				// Отдаём сконфигурированный View
		    return view;
		  }
		};
	
		// Начальная инициализация DragSortController
		DragSortController controller = new DragSortController(lvR);
    // drag_mode 0 turns sorting off; 1, 2 and 3 turn it on with drag-init modes 0, 2 and 1.
    switch (drag_mode) {//Варианты включения сортировки-перемещения
    case 0:
    	controller.setSortEnabled(false);
  		break;
    case 1:
    	controller.setSortEnabled(true);
    	controller.setDragInitMode(0);
  		break;
    case 2:
    	controller.setSortEnabled(true);
    	controller.setDragInitMode(2);
  		break;
    case 3:
    	controller.setSortEnabled(true);
    	controller.setDragInitMode(1);
  		break;
    }
    // del_mode 1 uses remove mode 0 together with the iv_del button set below. del_mode 2 uses
    // remove mode 1, and getView hides the button in that case.
    switch (del_mode) {//Варианты включения удаления
    case 0:
    	controller.setRemoveEnabled(false);
  		break;
    case 1:
    	controller.setRemoveEnabled(true);
    	controller.setRemoveMode(0);
  		break;
    case 2:
    	controller.setRemoveEnabled(true);
    	controller.setRemoveMode(1);
  		break;
    }
   	controller.setDragHandleId(R.id.iv_drag);
   	controller.setClickRemoveId(R.id.iv_del);
		
		lvR.setFloatViewManager(controller);
		lvR.setOnTouchListener(controller);
		lvR.setDragEnabled(true);
		lvR.setAdapter(adapter);

		// The default latitude of 400 marks an unset reference point, since any valid latitude is
		// below it. The point is restored from preferences only if gps_Map has none yet.
		if(gps_Map.GP_opor == null && Options.getFloat("GP_opor_Lat", 400f) < 400) {// Установка опорной точки, если определена
			gps_Map.GP_opor = new GeoPoint(Options.getFloat("GP_opor_Lat", 0), Options.getFloat("GP_opor_Lon", 0));
			gps_Map.GP_opor.setAltitude(Options.getFloat("GP_opor_dM", 0));
		}
  	// Reads dM from IxsaVio.Options, a different preferences reference from this activity's own
  	// field, and parses it as an integer.
  	gm = new GeoMag(Integer.parseInt(IxsaVio.Options.getString("dM", "0")));
		// Builds the rows for the current points before any calculation; the adapter created above
		// must already exist at this point.
		put_PPM_to_Data();
		if(Options.getInt("route_AutoStart", 1)>1 && route.ppms.size()>1) {
			Options.edit().putBoolean("IShR_bo_CSV", false).apply(); // Для автоматического пересчёта
			calc_Route(false,Options.getInt("n_Prof", 0), -1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Удаление специальных признаков при выходе
		if(route.ppms.size() < 1) return;
		// Labels are removed in reverse index order, so removing one does not shift the next one
		// still to be checked. The last point loses the labels that have posle_PPM set.
		PPM endLZP = route.ppms.get(route.ppms.size()-1);
		if(endLZP.labels != null && endLZP.labels.size()>0) {
			for(int i=endLZP.labels.size()-1; i>=0; i--) {
				if(endLZP.labels.get(i).posle_PPM) endLZP.labels.remove(i);//удаление "после ППМ"
			}
		}
		// The first point loses the labels whose posle_PPM is false.
		PPM begLZP = route.ppms.get(0);
		if(begLZP.labels != null && begLZP.labels.size()>0) {
			for(int i=begLZP.labels.size()-1; i>=0; i--) {
				if(!begLZP.labels.get(i).posle_PPM) begLZP.labels.remove(i);//удаление "до ППМ"
			}
		}
		
	}
	@Override
  public void onBackPressed() {
		if(need_Save && Options.getBoolean("route_Check_Save", false)) {
			new frag_Dialog_IShR_Save().show(getFragmentManager(), "frag_Dialog_IShR_Save");
		} else {
			super.onBackPressed();
		}
	}
	//*****************************************************************
	public void put_PPM_to_Data() {
		// Занесение данных в таблицу...
		listRoute.clear();
  	// An lpGP string gives razr = value + 1, or 1 when it is empty; razr is handed to DegToStr for
  	// every coordinate.
  	String tmpS = Options.getString("lpGP", "0"); //Формат вывода координат
  	int razr=1;
  	if (tmpS == null || tmpS.isEmpty()) {
  		razr = 1;
  	} else {
  		razr = Integer.parseInt(tmpS)+1;	  					
  	}
 		// Gt values 1 or 3 set Gt_mode to 1000 and all others set it to 0. It is only passed to
 		// F.Round when the Gt text is built.
 		tmpS = IxsaVio.Options.getString("Gt", "0");// расчёт в часовом или секундном расходе горючего
  	int Gt_mode = 0;
  	if (tmpS == null || tmpS.isEmpty()) {
  		Gt_mode = 0; // часовой
  	} else {
  		Gt_mode = Integer.parseInt(tmpS);	  					
  	}
  	if(Gt_mode == 1 || Gt_mode == 3) Gt_mode = 1000; // при секундном режиме масштаб меняем
  	else Gt_mode = 0;
		for(int i=0; i<route.ppms.size(); i++) {
			final Map<String, String> m = new HashMap<String, String>();
			// Z is numbered from 1, and the same text starts the CSV row, so the first CSV column
			// is the numbered name.
			String tmpN = (i+1)+". "+route.ppms.get(i).Name;
			m.put("Z", tmpN);
			StringBuilder txt_otvet = new StringBuilder(tmpN);
			double Lat = route.ppms.get(i).GP.getLatitude();
			double Lon = route.ppms.get(i).GP.getLongitude();
			tmpN = getString(R.string.st_Lat)+"="+(Lat<0?"S":"N")+F.DegToStr(Math.abs(Lat),razr)+
					", "+getString(R.string.st_Lon)+"="+(Lon<0?"W":"E")+F.DegToStr(Math.abs(Lon),razr)+".\n";
			// Each enabled CSV_item adds a comma and a value, which keeps the row's columns in
			// line with the header built in calc_Route.
			if(Options.getBoolean("CSV_item1", true)) txt_otvet.append(",").append(Lat<0?"S":"N").append(F.DegToStr(Math.abs(Lat),razr));
			if(Options.getBoolean("CSV_item2", true)) txt_otvet.append(",").append(Lon<0?"W":"E").append(F.DegToStr(Math.abs(Lon),razr));
			// Only legs get course and distance data, because the last point has no following
			// point.
			if(i<route.ppms.size()-1) { // Вывод путевых данных
				double Ku, dM, dA, Ku_up;
				dM = gm.dM(route.ppms.get(i).GP); // Магнитное склонение
				// 600 here, and 400 elsewhere, mark a value as not computed; every use tests dA <
				// 400.
				dA = 600; // Вообще не определено
				if(gps_Map.GP_opor != null) { // Если учитываем угол схождения
					// dA is computed only when a reference point exists and sw_ChO_PPM is false.
					// It is the longitude difference to the reference times the sine of the mean
					// latitude; 10 degrees apart at a mean latitude of 30 gives 10 × 0.5 = 5.
					if(!Options.getBoolean("sw_ChO_PPM", true)) {
						dA = gps_Map.GP_opor.getLongitude() - route.ppms.get(i).GP.getLongitude();
						dA = Math.sin(Math.toRadians((gps_Map.GP_opor.getLatitude() + route.ppms.get(i).GP.getLatitude())/2)) * dA;
					}
				}
				// Если в настройках вида ИЛ-76 и вычислена поправка, то меняем знак
				if(dA<400 && Options.getBoolean("ISR_IL_76", false)) dA = -dA;
				// Расчёт Ku
				if(Options.getInt("sw_Type_Kurs", 0) == 2) {
					Ku = route.ppms.get(i).K - Options.getFloat("Type_Kurs_dA", 0);
					Ku = F.to360(Ku);
					if(dA<400) Ku_up = F.to360(Ku - dA);
					else Ku_up = 400;
				} else Ku = Ku_up = 400; // Не используется
				String suffix="", suffix2="";
				// With ISR_IL_76 the dA used in the bracketed values has its sign flipped, but
				// suffix2 and CSV column 7 negate it again, so the displayed dA keeps its computed
				// sign. Example: computed +2.0 is shown as +2.0 while the courses use -2.0.
				if(dA<400) {
					suffix = "("+Math.round(F.to360(route.ppms.get(i).K - dA))+")";
					suffix2 = "°, dA="+String.format(Locale.ROOT,"%+.1f", Options.getBoolean("ISR_IL_76", false)?-dA:dA);
				}
				// The display text lists the leg values first and then the point's V, H, th, Gt,
				// Vet and U. The label before V depends on whether th is empty.
				tmpN+=getString(R.string.GPS_ZIPU)+"="+Math.round(route.ppms.get(i).K)+suffix+"°, "+
						getString(R.string.GPS_ZMPU)+"="+Math.round(F.to360(route.ppms.get(i).K - dM))+
															(dA<400?"("+Math.round(F.to360(route.ppms.get(i).K - dM-dA))+")":"")+
															(Ku<400 ? "°, "+getString(R.string.GPS_ZUPU)+"="+Math.round(Ku):"")+
															(Ku<400 && dA<400?"("+Math.round(Ku_up)+")":"")+
															getString(R.string.isr_dM)+String.format(Locale.ROOT,"%+.1f", dM)+suffix2+
															getString(R.string.isr_S_wpt)+Math.round(F.toS(route.ppms.get(i).S,"m",F.getS(this)))+
															F.getS(this)+", Нр="+
															Math.round(F.toH(route.ppms.get(i).Hr_min,"m",F.getH(this)))+"-"+
															Math.round(F.toH(route.ppms.get(i).Hr_max,"m",F.getH(this)))+
															F.getH(this)+getString(R.string.isr_dH_obst)+Math.round(F.toH(route.ppms.get(i).dHpr,"m",F.getH(this)))+
															F.getH(this)+".\n"+(route.ppms.get(i).th.length()>0?getString(R.string.st_Vpr):getString(R.string.st_Vist))+"="+Math.round(F.toV(route.ppms.get(i).V,"km/h",F.getV(this)))+F.getV(this)+
															getString(R.string.isr_H_flight)+Math.round(F.toH(route.ppms.get(i).H,"m",F.getH(this)))+F.getH(this)+", th="+route.ppms.get(i).th+"°"+F.getT()+
															getString(R.string.isr_Gt)+F.Round(F.toGt(route.ppms.get(i).Gt,"kg/h",F.getGt(this)),Gt_mode)+F.getGt(this)+", "+
															getString(R.string.st_Wind)+"="+Math.round(F.toVeter(route.ppms.get(i).Vet,"nav",F.getVeter(this)))+"°"+F.getVeter(this)+
															", U="+Math.round(F.toU(route.ppms.get(i).U,"m/s",F.getU(this)))+F.getU(this)+".";
				// Columns 3 to 16 follow the display values. Each is written only if its CSV_item
				// flag is on, and '/-/' is written where there is no value.
				for(int k=3; k<17; k++) { // Дополнительные данные 
					if(Options.getBoolean("CSV_item"+k, true)) {
						switch (k) {
						case 3:
							txt_otvet.append(",").append(Math.round(route.ppms.get(i).K));
							if(dA<400) {
								txt_otvet.append("(").append(Math.round(F.to360(route.ppms.get(i).K - dA))).append(")°");
							} else txt_otvet.append("°");
							break;
						case 4:
							txt_otvet.append(",").append(Math.round(F.to360(route.ppms.get(i).K - dM)));
							if(dA<400) {
								txt_otvet.append("(").append(Math.round(F.to360(route.ppms.get(i).K - dM-dA))).append(")°");
							} else txt_otvet.append("°");
							break;
						case 5:
							txt_otvet.append(",").append(Ku<400?Math.round(Ku):"/-/");
							txt_otvet.append((Ku<400 && dA<400)?"("+Math.round(Ku_up)+")°":"°");
							break;
						case 6:
							txt_otvet.append(",").append(String.format(Locale.ROOT,"%+.1f°", dM));
							break;
						case 7:
							txt_otvet.append(",");
							if(dA<400) {
								txt_otvet.append(String.format(Locale.ROOT,"%+.1f°", Options.getBoolean("ISR_IL_76", false)?-dA:dA));
							} else txt_otvet.append("/-/°");
							break;
						case 8:
							txt_otvet.append(",").append(Math.round(F.toH(route.ppms.get(i).Hr_min,"m",F.getH(this)))).append("-").append(Math.round(F.toH(route.ppms.get(i).Hr_max,"m",F.getH(this))));
							break;
						case 9:
							txt_otvet.append(",").append(Math.round(F.toH(route.ppms.get(i).dHpr,"m",F.getH(this))));
							break;
						case 10:
							txt_otvet.append(",").append(Math.round(F.toS(route.ppms.get(i).S,"m",F.getS(this))));
							break;
						case 11:
							txt_otvet.append(",").append(Math.round(F.toH(route.ppms.get(i).H,"m",F.getH(this))));
							break;
						case 12:
							txt_otvet.append(",").append(!route.ppms.get(i).th.trim().isEmpty() ? Math.round(F.toV(route.ppms.get(i).V,"km/h",F.getV(this))):"/-/");
							break;
						case 13:
							txt_otvet.append(",").append(route.ppms.get(i).Gt);
							break;
						case 14:
							txt_otvet.append(",").append(!route.ppms.get(i).th.trim().isEmpty() ? route.ppms.get(i).th : "/-/").append("°");
							break;
						case 15:
							txt_otvet.append(",").append(Math.round(F.toVeter(route.ppms.get(i).Vet, "nav",F.getVeter(this)))).append("°");
							break;
						case 16:
							txt_otvet.append(",").append(Math.round(F.toU(route.ppms.get(i).U,"m/s",F.getU(this))));
							break;
						default:
							break;
						}
					}
				}
			} else {// Для конечной точки выводим пустые данные!
				// The last point gets one empty cell per enabled column from 3 to 16, so its row
				// lines up with the others.
				for(int k=3; k<17; k++) { // Дополнительные данные 
					if(Options.getBoolean("CSV_item"+k, true)) txt_otvet.append(",");
				}
			}
			m.put("D", tmpN);
			m.put("D_CSV", txt_otvet.toString());
			// O is reset, so the calculated text disappears until calc_Route runs again; O_CSV is
			// not touched here.
			m.put("O", "");
			listRoute.add(m);
		}
		adapter.notifyDataSetChanged();
	}
	//*****************************************************************
	void load_List_Find() {
  	// Loading is skipped when navigation objects are already present.
  	if(gps_Map.nav_dbs != null) return; // Радионавигационные точки уже загружены
		Bundle bun = new Bundle();
		bun.putBoolean("nav", true);
		frag_Dialog_Load_Objects.init(bun);
		new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
	}
	//*********************************
	public void calc_Route(boolean for_ALL_ROW, int Type_Calc, int id_Fakt_PPM) { // Расчёт участков маршрута
		Calendar calc_Cal = Calendar.getInstance(); // Для таймера
		// d_H_Sun is added to every F.alt result, and a sum below zero counts that second as
		// night.
		double d_H_Sun = F.get_d_H_Sun(); // Для Дня-ночи
		boolean IShR_bo_Tar = Options.getBoolean("IShR_bo_Tar"+Type_Calc, false);
		boolean IShR_Day_Night = Options.getBoolean("IShR_Day_Night", false);
		boolean IShR_bo_CSV = Options.getBoolean("IShR_bo_CSV", false);
		boolean IShR_bo_Hbez = Options.getBoolean("IShR_bo_Hbez", false);
		String tmpS = Options.getString("dVsj", "0"); 
		// An empty dVsj or "0" sets use_TAS, which selects the Vist.TAS call with false as its
		// fifth argument.
		boolean use_TAS; // "0" - без поправки на сжимаемость
		if (tmpS == null || tmpS.isEmpty()) {
			use_TAS = true;
		} else {
			use_TAS = tmpS.equals("0");
		}
		// G_mode becomes 1 when the Gt unit text contains km in either Latin or Cyrillic letters,
		// which switches the leg fuel formula below.
		int G_mode=0; // расход на км или в час
		String ss_Gt = F.getGt(this);
		if(ss_Gt.contains("км") || ss_Gt.contains("km")) {
			G_mode = 1;			
		}
		
		// The flag is consumed: it is cleared in preferences at once, while the local copy still
		// adds the Hbez lines during this run.
		if(IShR_bo_Hbez) Options.edit().putBoolean("IShR_bo_Hbez", false).apply();
		// Определение ближайшей цели от активного ППМ
		gps_Map.N_ppm_Target = -1;
		// The target is the first point flagged as target at or after the active one; -1 turns off
		// the target-relative timing.
		for(int i=gps_Map.N_ppm_Active; i<route.ppms.size(); i++) {
			if(route.ppms.get(i).target) {
				gps_Map.N_ppm_Target = i;
				break;
			}
		}
		if(IShR_bo_Tar && gps_Map.N_ppm_Target<0) IShR_Day_Night = false; // т.к. нечего рассчитывать - убираем всё про день и ночь
		StringBuilder txt_CSV = new StringBuilder();
		String tmp;
		double Gt_empty, Gt_cargo, Gt_fakt_Cargo, Gt_fuel, Gt_Line, Gt_ro;
		tmp = Options.getString("IShR_G_Empty"+Type_Calc, "");
		if (tmp == null || tmp.isEmpty()) Gt_empty = 0;
		else Gt_empty = Double.parseDouble(tmp);
		// Груз, полезная нагрузка
		tmp = Options.getString("IShR_G_Cargo"+Type_Calc, "");
		if (tmp == null || tmp.isEmpty()) Gt_cargo = 0;
		else Gt_cargo = Double.parseDouble(tmp);
		// Фактическая нагрузка
		tmp = Options.getString("fakt_G_Cargo", "");
		// -1 marks "no actual value", so the id_Fakt_PPM step can tell an entered 0 from an unset
		// field.
		if (tmp == null || tmp.isEmpty()) Gt_fakt_Cargo = -1;
		else Gt_fakt_Cargo = Double.parseDouble(tmp);
		// Топливо на полёт
		tmp = Options.getString("IShR_G_Fuel"+Type_Calc, "");
		if (tmp == null || tmp.isEmpty()) Gt_fuel = 0;
		else Gt_fuel = Double.parseDouble(tmp);
		// Фактическое топливо на борту
		tmp = Options.getString("fakt_G_Fuel", "");
		if (tmp == null || tmp.isEmpty()) Gt_Line = -1;
		else Gt_Line = Double.parseDouble(tmp);
		// Плотность горючего
		tmp = Options.getString("IShR_ro_Fuel"+Type_Calc, "");
		if (tmp == null || tmp.isEmpty()) Gt_ro = 0;
		else Gt_ro = Double.parseDouble(tmp); // кг/м3

		// Дата прохождения цели
		tmp = Options.getString("IShR_d_Tar"+Type_Calc, "");
		// The date is read by fixed positions: characters 0-1 give the day, 3-4 the month (minus 1
		// for Calendar's zero-based months), and from 6 on the year. Without a date, day/night
		// counting is off.
		if(tmp != null && IShR_Day_Night && tmp.contains("2")) {
			calc_Cal.set(Integer.parseInt(tmp.substring(6)),Integer.parseInt(tmp.substring(3,5))-1,Integer.parseInt(tmp.substring(0,2)));
		} else IShR_Day_Night = false;
		// Время прохождения цели
		tmp = Options.getString("IShR_t_Tar"+Type_Calc, "");
		double TV;
		// TV = 25 means no time is set, and any value above 24 also turns day/night counting off.
		if (tmp == null || tmp.isEmpty()) TV = 25; // не определено
		else TV = F.parseTime(tmp);
		if(Double.isNaN(TV)) TV = 25; // Если ошибка в формате
		if(TV > 24) IShR_Day_Night = false;
		if(IShR_Day_Night) {
	    	// The time string is read at fixed positions: hours from 0, minutes from 3 and seconds
	    	// from 6.
	    	calc_Cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp.substring(0,2)));
	    	calc_Cal.set(Calendar.MINUTE, Integer.parseInt(tmp.substring(3,5)));
	    	calc_Cal.set(Calendar.SECOND, Integer.parseInt(tmp.substring(6)));
	    	calc_Cal.set(Calendar.MILLISECOND, 0);
		}
		// Поправка на часовой пояс
		tmp = Options.getString("IShR_UTC_Tar"+Type_Calc, "");
		double UTC_Tar;
		if (tmp == null || tmp.isEmpty()) UTC_Tar = 0;
		else UTC_Tar = F.parseTime(tmp);
		if(Double.isNaN(UTC_Tar)) UTC_Tar = 0;
		// Время взлёта, далее - время от начала полёта
		tmp = Options.getString("IShR_t_Vzl"+Type_Calc, "");
		double t_all;
		if (tmp == null || tmp.isEmpty()) t_all = 0;
		else t_all = F.parseTime(tmp);
		// Расход на взлёт, далее - израсходованное топливо
		tmp = Options.getString("IShR_Gt_Vzl"+Type_Calc, "");
		double Gt_all;
		if (tmp == null || tmp.isEmpty()) Gt_all = 0;
		else Gt_all = Double.parseDouble(tmp);
		// Топливо задано в литрах - пересчитаем
		if(Options.getBoolean("IShR_Gt_Litr"+Type_Calc, false) && Gt_ro > 0) {
			Gt_fuel = F.toG(Gt_fuel*Gt_ro/1000,"kg",F.getG(this));
		}

		// Предварительный расчёт времени участков для отсчёта от цели
		if(TV<25 && IShR_bo_Tar && gps_Map.N_ppm_Target>-1) {
			for (int i = 0; i < route.ppms.size()-1; i++) {
				double Kmpu = route.ppms.get(i).K - gm.dM(route.ppms.get(i).GP);
				double UV = F.to360(route.ppms.get(i).Vet - Kmpu); // угол ветра
				double H2 = route.ppms.get(i).H;
				double th;
				if(route.ppms.get(i).th.length() > 0) th = F.toT(Double.parseDouble(route.ppms.get(i).th), F.getT(), "K");
				else th = -1;
				double V = route.ppms.get(i).V;
				if(th > 0 && V > 0) {
					// V is divided by 3.6 before Vist.TAS and multiplied by 3.6 after, and only
					// when th and V are both positive.
					if(use_TAS) V = Vist.TAS(V/3.6, H2, th, 0, false, null)*3.6;
					else V = Vist.TAS(V/3.6, H2, th, 0, true, null)*3.6;
				}
				double U_ppm;
				if(for_ALL_ROW) U_ppm = 0;
				else U_ppm = F.toU(route.ppms.get(i).U,"m/s","km/h");
				// W = V·cos(asin(U/V·sin UV)) + U·cos UV, where UV comes from Vet minus K less
				// gm.dM. With U = 0 this is just V.
				double W = V*Math.cos(Math.asin(U_ppm/V*Math.sin(Math.toRadians(UV)))) + U_ppm*Math.cos(Math.toRadians(UV)); // путевая скорость
				route.ppms.get(i).t_pol = Math.round(route.ppms.get(i).S/W*3.6)/3600.0;
			}
		}

		double S_all = 0, Sek_Day = 0, Sek_Night = 0; // км, секунды дня и ночи
		// Main loop: row i describes the leg from point i to point i+1. An exception anywhere
		// inside marks only that row with the error text, and the loop goes on.
		for (int i = 0; i < route.ppms.size()-1; i++) {
			final Map<String, String> tmpPPM = listRoute.get(i);
			tmp = (i+1)+". "+route.ppms.get(i).Name;
			tmpS = "";
			try {
				if(TV<25 && IShR_bo_Tar && gps_Map.N_ppm_Target>-1) { // Время пролёта ППМ относительно цели
					double time_TV = 0;
					// Before the target, time_TV is minus the sum of t_pol from i up to the
					// target; at or after it, it is plus the sum from the target up to i. Example:
					// target 2, t_pol 0.5 and 0.25, TV = 10; row 0 gets 10 − 0.75 = 9.25.
					if(i<gps_Map.N_ppm_Target) {
						for(int q=i; q<gps_Map.N_ppm_Target; q++) {
							time_TV -= route.ppms.get(q).t_pol;
						}
					} else {
						for(int q=gps_Map.N_ppm_Target; q<i; q++) {
							time_TV += route.ppms.get(q).t_pol;
						}
					}
					double TT = TV + time_TV;
					// Row 0 also subtracts the takeoff time held in t_all, and TT is then wrapped
					// into 0..24, so −1.5 becomes 22.5.
					if(i==0) TT = TT - t_all;
					while(TT < 0) TT = TT + 24;
					while(TT > 24) TT = TT - 24;
					tmp = tmp + " - " + F.TimeToStr(TT,3);
					// The leg is sampled once per second of flight time along the bearing from
					// point i to point i+1, moving distance/seconds each step. Example: 0.5 h over
					// 120000 m gives 1800 samples about 66.7 m apart.
					if(IShR_Day_Night && route.ppms.get(i).t_pol>0) {
						Calendar tek_Cal_PPM = (Calendar) calc_Cal.clone();
						// Calendar offsets are given in milliseconds as hours × 3.6E06, cast to
						// int.
						tek_Cal_PPM.add(Calendar.MILLISECOND, (int)(3.6E06*time_TV));
						double ppm_Time = route.ppms.get(i).t_pol;
						if(i==0) {
							tek_Cal_PPM.add(Calendar.MILLISECOND, (int)(t_all*-3.6E06)); // Поправка на взлёт
							ppm_Time += t_all;
						}
						double all_sec = ppm_Time*3600;
						// "Шагаем" по участку посекундно
						double sh_Pol = route.ppms.get(i).GP.bearingTo(route.ppms.get(i+1).GP);// Истинный курс
						double S_ch = route.ppms.get(i).GP.distanceTo(route.ppms.get(i+1).GP);
						double step = S_ch/all_sec; // шаг за секунду
						for(int q=0; q<all_sec; q++) {
							GeoPoint gp_Tek = route.ppms.get(i).GP.destinationPoint(q*step, (float) (sh_Pol));
							if(F.alt(gp_Tek, 
									tek_Cal_PPM.get(Calendar.YEAR), tek_Cal_PPM.get(Calendar.MONTH)+1, tek_Cal_PPM.get(Calendar.DAY_OF_MONTH),
									tek_Cal_PPM.get(Calendar.HOUR_OF_DAY), tek_Cal_PPM.get(Calendar.MINUTE),tek_Cal_PPM.get(Calendar.SECOND), UTC_Tar) + d_H_Sun < 0) {
								Sek_Night++;
							} else {
								Sek_Day++;
							}
							tek_Cal_PPM.add(Calendar.SECOND, 1);
						}
					}
				}

				// Same longitude-difference formula as in put_PPM_to_Data, but without the
				// ISR_IL_76 sign flip.
				double dA = 400; // угол схождения меридианов
				if(gps_Map.GP_opor != null && !Options.getBoolean("sw_ChO_PPM", true)) {
					dA = (gps_Map.GP_opor.getLongitude() - route.ppms.get(i).GP.getLongitude())
							* Math.sin(Math.toRadians(gps_Map.GP_opor.getLatitude() + route.ppms.get(i).GP.getLatitude())/2);
				}
				double Ku;
				if(Options.getInt("sw_Type_Kurs", 0) == 2) Ku = F.to360(route.ppms.get(i).K - Options.getFloat("Type_Kurs_dA", 0));
				else Ku = 400;
				double Kmpu = route.ppms.get(i).K - gm.dM(route.ppms.get(i).GP);
				double UV = F.to360(route.ppms.get(i).Vet - Kmpu); // угол ветра
				final double H2 = route.ppms.get(i).H;
				double th;
				if(route.ppms.get(i).th.length() > 0) th = F.toT(Double.parseDouble(route.ppms.get(i).th), F.getT(), "K");
				else th = -1;
				double V = route.ppms.get(i).V;
				if(th > 0 && V > 0) {
					if(use_TAS) {
						V = Vist.TAS(V/3.6, H2, th, 0, false, null)*3.6; // Перевод в истинную по Н и Т
					} else {
						V = Vist.TAS(V/3.6, H2, th, 0, true, null)*3.6; // Перевод в истинную по Н и Т
					}
					tmpS = getString(R.string.st_Vist)+"="+Math.round(F.toV(V,"km/h",F.getV(this)))+F.getV(this)+", ";
				} else tmpS = "";
				// CSV columns 17 to 25 are filled in the same order as the display text, and each
				// enabled column adds a comma first.
				if(Options.getBoolean("CSV_item17", true)) txt_CSV.append(",").append(Math.round(F.toV(V,"km/h",F.getV(this))));
				double U_ppm;
				if(for_ALL_ROW) U_ppm = 0;
				else U_ppm = F.toU(route.ppms.get(i).U,"m/s","km/h");
				if(U_ppm>0) tmpS = tmpS+getString(R.string.isr_UV)+Math.round(UV)+"°, ";
				if(Options.getBoolean("CSV_item18", true)) txt_CSV.append(",").append(U_ppm>0 ? Math.round(UV) : "/-/").append("°");
				double alfa; // угол сноса в радианах
				// alfa = asin(U/V·sin UV) in radians, or 0 when V is not positive. It is shown in
				// degrees and subtracted from the courses below.
				if(V>0) alfa = Math.asin(U_ppm/V*Math.sin(Math.toRadians(UV)));
				else alfa = 0;
				tmpS = tmpS+getString(R.string.isr_US)+(alfa>0?"+":"")+F.Round(Math.toDegrees(alfa),10)+"°, ";
				if(Options.getBoolean("CSV_item19", true)) txt_CSV.append(",").append(alfa>0?"+":"").append(F.Round(Math.toDegrees(alfa),10)).append("°");
				double W = Math.cos(alfa)*V + U_ppm*Math.cos(Math.toRadians(UV)); // путевая скорость
				tmpS = tmpS+getString(R.string.isr_GS)+Math.round(F.toV(W,"км/ч",F.getV(this)))+F.getV(this)+", ";
				if(Options.getBoolean("CSV_item20", true)) txt_CSV.append(",").append(Math.round(F.toV(W,"км/ч",F.getV(this))));
				double US = Math.toDegrees(alfa);
				double MK = Kmpu - US; // магнитный курс
				tmpS = tmpS+getString(R.string.isr_IK_sl)+Math.round(F.to360(route.ppms.get(i).K - US))+
						(dA<400 ? "("+Math.round(F.to360(route.ppms.get(i).K - US - dA))+")" : "")+
						getString(R.string.isr_MK_sl)+Math.round(F.to360(MK))+
						(dA<400 ? "("+Math.round(F.to360(MK - dA))+")" : "")+
						(Ku<400 ? getString(R.string.isr_UK_sl)+Math.round(F.to360(Ku - US)) : "")+
						(Ku<400 && dA<400 ? "("+Math.round(F.to360(Ku - US - dA))+")" : "");
				if(Options.getBoolean("CSV_item21", true)) txt_CSV.append(",").append(Math.round(F.to360(route.ppms.get(i).K - US)))
						.append(dA<400 ? "("+Math.round(F.to360(route.ppms.get(i).K - US - dA))+"°)" : "");
				if(Options.getBoolean("CSV_item22", true)) txt_CSV.append(",").append(Math.round(F.to360(MK)))
						.append(dA<400 ? "("+Math.round(F.to360(MK - dA))+"°)" : "");
				if(Options.getBoolean("CSV_item23", true)) txt_CSV.append(",").append(Ku<400 ? String.valueOf(Math.round(F.to360(Ku - US))) : "/-/").append("°")
						.append(Ku<400 && dA<400 ? "("+Math.round(F.to360(Ku - US - dA))+"°)" : "");
				double S_ppm = route.ppms.get(i).S/1000.0; // км
				double t_pol = route.ppms.get(i).t_pol;
				// A nonzero stored t_pol, from the pre-pass or an earlier run, is used as it is.
				// Otherwise t_pol comes from S in km and W; 120 / 240 × 3600 = 1800 s is stored as
				// 0.5.
				if(t_pol == 0 && W > 0) t_pol = Math.round(S_ppm/W*3600)/3600.0;
				tmpS = tmpS+getString(R.string.isr_t_seg_rou)+F.TimeToStr(t_pol,f_Time)+", ";
				if(Options.getBoolean("CSV_item24", true)) txt_CSV.append(",").append(F.TimeToStr(t_pol,f_Time));
				double Gt;
				// In per-km mode the point's Gt is multiplied by S_ppm·V/W, which equals S_ppm
				// when V = W; otherwise it is multiplied by t_pol. Hourly example: Gt 2000 × 0.5 =
				// 1000.
				if(G_mode != 0) Gt = route.ppms.get(i).Gt*(S_ppm*V/W); // расход на километр
				else Gt = route.ppms.get(i).Gt*t_pol; // часовой расход
				// The litre figure mass / density × 1000 is shown only when Gt_ro is positive, and
				// the per-distance figures only when S_ppm is positive.
				double Gt_L = Gt/Gt_ro*1000; // в литрах
				double Gt_seg = F.toG(Gt,"kg",F.getG(this));
				String txt_Gt = (Gt_ro>0 ? "►"+Math.round(Gt_L)+getString(R.string.st_L) : "")+
						(S_ppm>0 ? "("+F.Round(Gt_seg/S_ppm,100)+F.getG(this)+"/"+F.getS(this)+
								(Gt_ro>0 ? "►"+F.Round(Gt_L/S_ppm,100)+getString(R.string.st_L)+"/"+F.getS(this) : "")+")" : "");
				tmpS = tmpS+getString(R.string.isr_Gt_seg_rou)+Math.round(Gt_seg)+F.getG(this)+txt_Gt+", ";
				if(Options.getBoolean("CSV_item25", true)) txt_CSV.append(",").append(Math.round(Gt_seg)).append(txt_Gt);

				// Without target timing, each row shows TV plus the time elapsed so far. t_all is
				// advanced only after this, so row i shows the time at the start of its leg.
				// Example: TV 8.0, takeoff 0.25 and leg 0 t_pol 0.5 make row 1 show 8.75.
				if(TV<25 && !IShR_bo_Tar) { // Время пролёта от заданного времени
					double TT;
					if(i<1) TT = TV;
					else TT = TV + t_all;
					while(TT > 24) TT = TT - 24;
					tmp = tmp + " - " + F.TimeToStr(TT,f_Time);
					if(IShR_Day_Night && t_pol>0) {
						Calendar tek_Cal_PPM = (Calendar) calc_Cal.clone();
						double ppm_Time;
						// Row 0 counts takeoff and leg together starting from TV; later rows start
						// t_all hours into the calendar.
						if(i==0) {
							ppm_Time = t_pol + t_all;
						} else {
							tek_Cal_PPM.add(Calendar.MILLISECOND, (int)(3.6E06*t_all));
							ppm_Time = t_pol;
						}
						double all_sec = ppm_Time*3600;
						double sh_Pol = route.ppms.get(i).GP.bearingTo(route.ppms.get(i+1).GP);// Истинный курс
						double S_ch = route.ppms.get(i).GP.distanceTo(route.ppms.get(i+1).GP);
						double step = S_ch/all_sec; // шаг за секунду
						for(int q=0; q<all_sec; q++) {
							GeoPoint gp_Tek = route.ppms.get(i).GP.destinationPoint(q*step, (float) (sh_Pol));
							if(F.alt(gp_Tek, 
									tek_Cal_PPM.get(Calendar.YEAR), tek_Cal_PPM.get(Calendar.MONTH)+1, tek_Cal_PPM.get(Calendar.DAY_OF_MONTH),
									tek_Cal_PPM.get(Calendar.HOUR_OF_DAY), tek_Cal_PPM.get(Calendar.MINUTE),tek_Cal_PPM.get(Calendar.SECOND), UTC_Tar) + d_H_Sun < 0) {
								Sek_Night++;
							} else {
								Sek_Day++;
							}
							tek_Cal_PPM.add(Calendar.SECOND, 1);
						}
					}
				}
				// The running totals are updated only after the row's own time and fuel figures
				// have been built.
				Gt_all = Gt_all + Gt_seg;
				t_all = t_all + t_pol;
				S_all = S_all + S_ppm;
				// At the chosen leg, consumed fuel becomes planned fuel minus fakt_G_Fuel, and
				// cargo becomes fakt_G_Cargo, each only if that value is set.
				if(id_Fakt_PPM>-1 && id_Fakt_PPM==i) { // Расчёт топлива на основании фактических данных
					if(Gt_Line>-1) Gt_all = Gt_fuel - Gt_Line;
					if(Gt_fakt_Cargo>-1) Gt_cargo = Gt_fakt_Cargo;
				}
				tmpS = tmpS+getString(R.string.isr_t_all)+F.TimeToStr(t_all,f_Time)+getString(R.string.isr_S_all)+Math.round(F.toS(S_all,"km",F.getS(this)))+F.getS(this);
				if(IShR_Day_Night) {
					tmpS = tmpS+getString(R.string.isr_Day)+F.TimeToStr(Sek_Day/3600,f_Time)+
							getString(R.string.isr_Night)+F.TimeToStr(Sek_Night/3600,f_Time);
				}
				if(Options.getBoolean("CSV_item26", true)) txt_CSV.append(",").append(F.TimeToStr(t_all,f_Time));
				if(Options.getBoolean("CSV_item27", true)) txt_CSV.append(",").append(Math.round(F.toS(S_all,"km",F.getS(this))));
				if(Gt_all>0) {
					String txt_Gt_all = (Gt_ro>0 ? "►"+Math.round(F.toG(Gt_all,F.getG(this),"кг")/Gt_ro*1000)+getString(R.string.st_L) : "")+
							(S_all>0 ? "("+F.Round(Gt_all/S_all,100)+F.getG(this)+"/"+F.getS(this)+
									(Gt_ro>0 ? "►"+F.Round(F.toG(Gt_all,F.getG(this),"кг")/Gt_ro*1000/S_all,100)+getString(R.string.st_L)+"/"+F.getS(this) : "")+")" : "");
					tmpS = tmpS+getString(R.string.isr_Gt_izrash)+Math.round(Gt_all)+F.getG(this)+txt_Gt_all;
					if(Options.getBoolean("CSV_item28", true)) txt_CSV.append(",").append(Math.round(Gt_all)).append(F.getG(this)).append(txt_Gt_all);
				} else {
					if(Options.getBoolean("CSV_item28", true)) txt_CSV.append(",").append("/-/");
				}
				if(Gt_fuel>0) {
					String txt_Gt_ost = Gt_ro>0 ? "►"+Math.round(F.toG(Gt_fuel-Gt_all,F.getG(this),"кг")/Gt_ro*1000)+getString(R.string.st_L) : "";
					tmpS = tmpS+getString(R.string.isr_Gt_ost)+Math.round(Gt_fuel-Gt_all)+F.getG(this)+txt_Gt_ost;
					if(Options.getBoolean("CSV_item29", true)) txt_CSV.append(",").append(Math.round(Gt_fuel-Gt_all)).append(txt_Gt_ost);
				} else {
					if(Options.getBoolean("CSV_item29", true)) txt_CSV.append(",").append("/-/");
				}
				if(Gt_empty>0) {
					// Mass is empty + planned fuel − consumed + cargo; it is shown only when
					// IShR_G_Empty is positive.
					double Gt_aircraft = Gt_empty + Gt_fuel - Gt_all + Gt_cargo;
					tmpS = tmpS+getString(R.string.isr_G_aircraft)+Math.round(Gt_aircraft)+F.getG(this);
					if(Options.getBoolean("CSV_item30", true)) txt_CSV.append(",").append(Math.round(Gt_aircraft));
				} else {
					if(Options.getBoolean("CSV_item30", true)) txt_CSV.append(",").append("/-/");
				}
				// Applied only when the Hbez flag was set on entry.
				if(IShR_bo_Hbez) {
					tmpS = tmpS+".\n"+frag_Dialog_Route_Hbez.calc_Hbez_mta(i, this)+"\n"+frag_Dialog_Route_Hbez.calc_Hbez_FL(i, this);
				} else {
					tmpS = tmpS+".";
				}
				tmpPPM.put("O_CSV", txt_CSV.toString());
			} catch (Exception e) {
				tmpS = tmpS+getString(R.string.ras_msg_Err);
				tmpPPM.put("O_CSV", ","+getString(R.string.ras_msg_Err));
			}
			tmpPPM.put("Z", tmp);
			tmpPPM.put("O", tmpS);
			listRoute.set(i, tmpPPM); // Решаем проблему обновления!!!
			// The buffer is reused for each row, so it is cleared after every row.
			txt_CSV.delete(0, txt_CSV.length());
		}

		// Посадка на конечном ППМ
		tmp = Options.getString("IShR_t_Pos"+Type_Calc, "");
		if(tmp == null) tmp = "";
		double period_for_pos=0, Gt_for_pos=0;
		if(tmp.length()>0) {
			period_for_pos = F.parseTime(tmp);
		}
		tmp = Options.getString("IShR_Gt_Pos"+Type_Calc, "");
		if(tmp == null) tmp = "";
		if(tmp.length()>0) Gt_for_pos = Double.parseDouble(tmp);
		double Gt_all_pos = Gt_all + Gt_for_pos; // расход топлива на всё
		// Reads the last listRoute row, which is why at least one point is required.
		final Map<String, String> tmpPPM_1 = listRoute.get(route.ppms.size()-1);
		tmp = (route.ppms.size())+". "+route.ppms.get(route.ppms.size()-1).Name;
		if(TV<25 && IShR_bo_Tar && gps_Map.N_ppm_Target>-1) {
			double time_TV = 0; // время полёта от цели до конечного ППМ
			// In target mode, the time to the final point is the sum of t_pol from the target to
			// the last leg, plus the landing period.
			for(int q=gps_Map.N_ppm_Target; q<route.ppms.size()-1; q++) {
				time_TV += route.ppms.get(q).t_pol;
			}
			double TT = TV + time_TV + period_for_pos;
			while(TT > 24) TT = TT - 24;
			tmp = tmp + " - " + F.TimeToStr(TT,f_Time);
			if(IShR_Day_Night) {
				Calendar tek_Cal_PPM = (Calendar) calc_Cal.clone();
				tek_Cal_PPM.add(Calendar.MILLISECOND, (int)(3.6E06*time_TV));
				// Landing seconds are sampled at the final point's position only.
				for(int q=0; q<period_for_pos*3600; q++) {
					if(F.alt(route.ppms.get(route.ppms.size()-1).GP, 
							tek_Cal_PPM.get(Calendar.YEAR), tek_Cal_PPM.get(Calendar.MONTH)+1, tek_Cal_PPM.get(Calendar.DAY_OF_MONTH),
							tek_Cal_PPM.get(Calendar.HOUR_OF_DAY), tek_Cal_PPM.get(Calendar.MINUTE),tek_Cal_PPM.get(Calendar.SECOND), UTC_Tar) + d_H_Sun < 0) {
						Sek_Night++;
					} else {
						Sek_Day++;
					}
					tek_Cal_PPM.add(Calendar.SECOND, 1);
				}
			}
		}
		// The final point has no leg, so empty cells stand in for leg columns 17 to 23. A comma is
		// written only for the columns switched on by CSV_item17 to CSV_item23, so this row is as
		// wide as the others.
		for(int v=17; v<24; v++) { // Пустые поля участка
			if(Options.getBoolean("CSV_item"+v, true)) txt_CSV.append(",");
		}
		// Columns 24 and 25 carry the landing period and landing fuel, or stay empty.
		if(period_for_pos>0) {
			tmpS = "tэт="+F.TimeToStr(period_for_pos,f_Time)+", ";
			if(Options.getBoolean("CSV_item24", true)) txt_CSV.append(",").append(F.TimeToStr(period_for_pos,f_Time));
		} else {
			if(Options.getBoolean("CSV_item24", true)) txt_CSV.append(",");
			tmpS = "";
		}
		if(Gt_for_pos>0) {
			tmpS = tmpS+"Gтопл.эт="+Math.round(Gt_for_pos)+F.getG(this)+",";
			if(Options.getBoolean("CSV_item25", true)) txt_CSV.append(",").append(Math.round(Gt_for_pos));
		} else {
			if(Options.getBoolean("CSV_item25", true)) txt_CSV.append(",");
		}
		// TV plus the total elapsed time plus the landing period, wrapped below 24.
		if(TV<25 && !IShR_bo_Tar) {
			double TT = TV + t_all + period_for_pos;
			while(TT > 24) TT = TT - 24;
			tmp = tmp + " - " + F.TimeToStr(TT,f_Time);
			if(IShR_Day_Night) {
				Calendar tek_Cal_PPM = (Calendar) calc_Cal.clone();
				tek_Cal_PPM.add(Calendar.MILLISECOND, (int)(t_all*3.6E06));
				for(int q=0; q<period_for_pos*3600; q++) {
					if(F.alt(route.ppms.get(route.ppms.size()-1).GP, 
							tek_Cal_PPM.get(Calendar.YEAR), tek_Cal_PPM.get(Calendar.MONTH)+1, tek_Cal_PPM.get(Calendar.DAY_OF_MONTH),
							tek_Cal_PPM.get(Calendar.HOUR_OF_DAY), tek_Cal_PPM.get(Calendar.MINUTE),tek_Cal_PPM.get(Calendar.SECOND), UTC_Tar) + d_H_Sun < 0) {
						Sek_Night++;
					} else {
						Sek_Day++;
					}
					tek_Cal_PPM.add(Calendar.SECOND, 1);
				}
			}
		}
		// The totals on the final row include landing time and fuel, and this row's O holds the
		// summary.
		double t_all_pos = t_all + period_for_pos; // общее время с посадкой
        tmpS = tmpS+"\ntобщ="+F.TimeToStr(t_all_pos,f_Time)+", Sобщ="+Math.round(F.toS(S_all,"km",F.getS(this)))+F.getS(this);
	    if(IShR_Day_Night) {
	        tmpS = tmpS+"\nДень="+F.TimeToStr(Sek_Day/3600,f_Time)+", Ночь="+F.TimeToStr(Sek_Night/3600,f_Time);
	    }
	    if(Options.getBoolean("CSV_item26", true)) txt_CSV.append(",").append(F.TimeToStr(t_all_pos,f_Time));
	    if(Options.getBoolean("CSV_item27", true)) txt_CSV.append(",").append(Math.round(F.toS(S_all,"km",F.getS(this))));
		if(Gt_all_pos>0) {
			String txt_Gt_all = (Gt_ro>0 ? "►"+Math.round(F.toG(Gt_all_pos,F.getG(this),"кг")/Gt_ro*1000)+getString(R.string.st_L) : "")+
					(S_all>0 ? "("+F.Round(Gt_all_pos/S_all,100)+F.getG(this)+"/"+F.getS(this)+
							(Gt_ro>0 ? "►"+F.Round(F.toG(Gt_all_pos,F.getG(this),"кг")/S_all/Gt_ro*1000,100)+getString(R.string.st_L)+"/"+F.getS(this) : "")+")" : "");
			tmpS = tmpS+", Gтопл.израсх.="+Math.round(Gt_all_pos)+F.getG(this)+txt_Gt_all;
			if(Options.getBoolean("CSV_item28", true)) txt_CSV.append(",").append(Math.round(Gt_all_pos)).append(F.getG(this)).append(txt_Gt_all);
		} else {
			if(Options.getBoolean("CSV_item28", true)) txt_CSV.append(",").append("/-/");
		}
		if(Gt_fuel>0) {
			String txt_Gt_ost = Gt_ro>0 ? "►"+Math.round(F.toG(Gt_fuel-Gt_all_pos,F.getG(this),"кг")/Gt_ro*1000)+getString(R.string.st_L) : "";
			double Gt_ost = Gt_fuel - Gt_all_pos;
			tmpS = tmpS+", Gтопл.ост="+Math.round(Gt_ost)+F.getG(this)+txt_Gt_ost;
			if(Options.getBoolean("CSV_item29", true)) txt_CSV.append(",").append(Math.round(Gt_ost)).append(txt_Gt_ost);
		} else {
			if(Options.getBoolean("CSV_item29", true)) txt_CSV.append(",").append("/-/");
		}
		if(Gt_empty>0) {
			double Gt_aircraft = Gt_empty + Gt_fuel - Gt_all_pos + Gt_cargo;
			tmpS = tmpS+", Gсамол.="+Math.round(Gt_aircraft)+F.getG(this);
			if(Options.getBoolean("CSV_item30", true)) txt_CSV.append(",").append(Math.round(Gt_aircraft));
		} else {
			if(Options.getBoolean("CSV_item30", true)) txt_CSV.append(",").append("/-/");
		}
		tmpS = tmpS+".";
		tmpPPM_1.put("Z", tmp);
		tmpPPM_1.put("O", tmpS);
		tmpPPM_1.put("O_CSV", txt_CSV.toString());
		listRoute.set(route.ppms.size()-1, tmpPPM_1); // Решаем проблему обновления!!!
		adapter.notifyDataSetChanged();
		// With IShR_bo_CSV set, the header and every row are written to the .csv file next to
		// route.name; automatic recalculations have this flag cleared beforehand.
		if(IShR_bo_CSV) { // Вывод CSV данных
			txt_CSV.delete(0, txt_CSV.length()); // Очищаем буфер
			// list_CSV must hold at least 31 entries: entry 0 heads the name column and entries 1
			// to 30 the optional columns.
			String[] list = getResources().getStringArray(R.array.list_CSV);
			txt_CSV.append(list[0]);
			for(int k=1; k<31; k++) { // Заголовки столбцов с единицами измерения
				if(Options.getBoolean("CSV_item"+k, true)) {
					txt_CSV.append(",").append(list[k]);
					// The unit suffixes follow the units selected in preferences, matching the
					// converted values in the rows.
					switch (k) {
					case 8:
					case 9:
					case 11:
						txt_CSV.append(" ").append(F.getH(this));
						break;
					case 10:
					case 27:
						txt_CSV.append(" ").append(F.getS(this));
						break;
					case 12:
					case 17:
					case 20:
						txt_CSV.append(" ").append(F.getV(this));
						break;
					case 13:	
						txt_CSV.append(" ").append(F.getGt(this));
						break;
					case 14:	
						txt_CSV.append(" ").append(F.getT()).append("°");
						break;
					case 16:	
						txt_CSV.append(" ").append(F.getU(this));
						break;
					case 25:
					case 28:
					case 29:
					case 30:
						txt_CSV.append(" ").append(F.getG(this));
						break;
					default:
						break;
					}
				}
			}
			for(int k=0; k<listRoute.size(); k++) {// Строки данных ППМ
				// Each CSV line is D_CSV (columns 1-16) followed by O_CSV (columns 17-30).
				txt_CSV.append("\n").append(listRoute.get(k).get("D_CSV")).append(listRoute.get(k).get("O_CSV"));
			}
			File rou_file = new File(route.name.replace(".gpx", ".csv"));
			try { // запись файла
				// A write failure only shows a red toast; the calculated rows stay on screen.
				Files.writeFile(rou_file, txt_CSV.toString());
				myToast.make_Green(this, "Save file: "+rou_file.getName(), myToast.LONG).show();				    			
			} catch (IOException e) {
				myToast.make_Red(this, "Error write file: "+rou_file.getName(), myToast.LONG).show();
			}
		}
	}
}
