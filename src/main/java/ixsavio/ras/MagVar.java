/*
 * Computes the geomagnetic field and magnetic declination for a date, position and height, and
 * converts a course between its true and magnetic forms. Coordinates are typed in, taken from the
 * device's last known location, or picked from an autocomplete search over the airports, waypoints
 * and areas tables of each database in gps_Map.nav_dbs. put_Data_To_Adapter fills list_Find, the
 * adapter shows it, and the click handler uses the stored database index, kind and row id to
 * reload that row into the fields. The calculate menu item runs GeoMag and opens Rez with a text
 * report. onResume sets the date to today and subscribes to location updates, and onPause
 * unsubscribes.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.GeoMag;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;
import ixsavio.gps.overlayInfo;

public class MagVar extends Activity implements LocationListener, DatePicker.OnDateChangedListener{
	
	String st;
	/**
	 * lat and lon hold degrees parsed from the fields. H holds the scaled height first and is then
	 * reused for the yearly rate of change, so it only keeps the height until gm2 runs.
	 */
	double lat, lon, H, MK, dM;
	Intent intent;
	DatePicker dp;
	EditText et_Lat, et_Lon, et_H, et_MK;
	TextView tv_Week, tvH;
	RadioButton rb_IK, rb_MK;
	LocationManager LM_dM;
	AutoCompleteTextView actv;
	SimpleAdapter saList;
	/**
	 * Shared by put_Data_To_Adapter, which fills it, the adapter filter, which returns it
	 * unchanged, and the click handler, which reads its keys dbs, Vid and Num.
	 */
	ArrayList<HashMap<String, Object>> list_Find = new ArrayList<>();
	/**
	 * Database index, object kind (0 airport, 1 waypoint, 2 area) and row id of the last picked
	 * suggestion; -1 when nothing valid is picked.
	 */
	int n_dbs = -1, vid = -1, num = -1;
	Calendar calendar;
	private SimpleDateFormat df_EE;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	switch (item.getItemId()) {
    	case R.id.menu_back:
    		finish();
    		return true;

    	case R.id.menu_opt:
    		startActivity(new Intent(getBaseContext(), Options.class));
    		return true;
    		
    	case R.id.menu_calc:
    		
    		// st is rebuilt on every run, so the catch below appends the error text to whatever
    		// part of the report was built before the failure.
    		st = "";
    		try{
	    		if(et_H.getText().length() < 1)
	    			H = 0.0;
	    		else
	    			H = F.toH(Double.parseDouble(et_H.getText().toString()), F.getH(this), "m") / 1000.0;
	    		
	    		// -1.0 marks that no course was entered. Only values above -1 are treated as a
	    		// course below.
	    		if(et_MK.getText().length() < 1)
	    			MK = -1.0;
	    		else
	    			MK = Double.parseDouble(et_MK.getText().toString());
	    		
	    		// The stored option is an index used both into R.array.dM_opt for the report text
	    		// and as the model argument of GeoMag.
	    		int model = Integer.parseInt( IxsaVio.Options.getString("dM", "0") );
	    		
	    		st = getString(R.string.dM_Calc_Model) + " " + getResources().getStringArray(R.array.dM_opt)[model] + ".";
	    		
	    		// getMonth is zero-based, so one is added before printing, and day and month get a
	    		// leading zero: day 5 with month index 2 prints as 05.03.
	    		st = st + "\n\n" + getString(R.string.st_Dano) + ":\n" + "Дата = " + (dp.getDayOfMonth() < 10 ? "0" : "") +
	    				dp.getDayOfMonth() + "." + (dp.getMonth() + 1 < 10 ? "0" : "") + (dp.getMonth() + 1) + "." + dp.getYear() + ".\n" +
	    				"Широта = " + et_Lat.getText().toString() + ".\n" +
	    				"Долгота = " + et_Lon.getText().toString() + ".\n" +
	    				"Высота = " + et_H.getText().toString() + F.getH(this);
	    		
				if(MK > -1.0)
					st = st + ".\n" + (rb_IK.isChecked() ? getString(R.string.st_IK_s) : getString(R.string.st_MK_s)) + " " + "=" + " " +et_MK.getText().toString() + "°";
				st = st + ".\n\n" + getString(R.string.st_Resh) + ":\n";
				
				lat = F.parseDeg(et_Lat.getText().toString());
				lon = F.parseDeg(et_Lon.getText().toString());
				
				GeoMag gm = new GeoMag(dp.getDayOfMonth(), dp.getMonth(), dp.getYear(), model);
				
				gm.calculate(lat, lon, H, 1);
				
				dM = gm.getDeclination();
				st = st + "B = " + F.Round(gm.getIntensity(), 10) + "мТл.\n" +
	    				"Bx = " + F.Round(gm.getBx(), 10) + "мТл.\n" +
	    				"By = " + F.Round(gm.getBy(), 10) + "мТл.\n" +
	    				"Bz = " + F.Round(gm.getBz(), 10) + "мТл.\n\n" +
	    				"dM = " + (dM > 0.0 ? "+" : "") + F.Round(dM, 100) + "° = " + (dM > 0.0 ? "+" : "") + F.DegToStr(dM, 3);
	    		
				GeoMag gm2 = new GeoMag(dp.getDayOfMonth(), dp.getMonth(), dp.getYear()+1, model);
	    		// The rate is the declination for the same day one year later minus the current
	    		// one. For example, 10.35 and 10.20 give +0.15°/year, which is stored in H.
	    		H = gm2.dM(lat, lon, H) - dM;
				st = st + 
    				".\nСкорость изменения = " + (H > 0.0 ? "+" : "") + F.Round(H, 1000) + "°/год = " +
    				(H > 0.0 ? "+" : "") + F.DegToStr(H, 3) + "/год.";
				
				// With the magnetic button checked the entered value is a magnetic course and the
				// true course is MK + dM. Otherwise it is true and the magnetic course is MK − dM.
				// For example, MK 350 with dM +7.5 gives a true course of 357.5.
				if(MK > -1.0){
					st = st + "\n\n";
					if(rb_MK.isChecked())
						st += getString(R.string.st_IK_s) + " = " + F.Round(F.to360(MK + dM), 10);
					else
						st += getString(R.string.st_MK_s) + " = " + F.Round(F.to360(MK - dM), 10);
					st += "°.";
				}
    		}
    		catch(Exception ex){
    			st += getString(R.string.ras_msg_Err);
    		}
    		
    		// Rez is opened even after an exception, so the user sees the partial report followed
    		// by the error message.
    		intent = new Intent(this, Rez.class);
    		intent.putExtra("Title", getString(R.string.menu_Navig_dM));
	    	intent.putExtra("Rez", st);
    		startActivity(intent);
    		
    		return true;
    		
    	default:
    		return false;
    	}
    }
	
	public void del_OnClick(View v){
		et_Lat.getText().clear();
		et_Lon.getText().clear();
		et_H.getText().clear();
	}
	
	/**
	 * Reads a cached fix only, without waiting for a new one. The simulated location is used only
	 * when no LocationManager is held.
	 */
	public void gps_OnClick(View v){
		Location loc = null;
		try{
			if(LM_dM != null)
				loc = LM_dM.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			else if(gps_Map.simLoc != null)
				loc = gps_Map.simLoc;
		}catch(SecurityException ex){
			// Dropping the manager after a permission failure also makes onPause skip
			// removeUpdates.
			LM_dM = null;
		}
		
		if(loc == null){
			myToast.make_Red(this, R.string.st_Sun_No_Position, Toast.LENGTH_SHORT).show();
			return;
		}
    	
		et_Lat.setText(String.valueOf(loc.getLatitude()));
		et_Lon.setText(String.valueOf(loc.getLongitude()));
		// The altitude is passed with "м" as its source unit and converted to the unit chosen in
		// the options.
		et_H.setText(String.valueOf(F.toH(loc.getAltitude(), "м", F.getH(this))));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView for it to apply to the
		// inflated layout.
		if(IxsaVio.Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_dm);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		setTitle(R.string.menu_Navig_dM);

		dp = (DatePicker)findViewById(R.id.dp_Date);
		// Registers this activity as the date listener. The real date is set in onResume, which
		// also creates the calendar that onDateChanged needs.
		dp.init(0,0,0,this);
		
		rb_IK = (RadioButton)findViewById(R.id.rb_IK);
		rb_MK = (RadioButton)findViewById(R.id.rb_MK);
		rb_MK.setChecked(true);
		tv_Week = (TextView)findViewById(R.id.tv_Week);
		et_Lat = (EditText)findViewById(R.id.etdM_B);
		et_Lon = (EditText)findViewById(R.id.etdM_L);
		et_H = (EditText)findViewById(R.id.etdM_H);
		et_MK = (EditText)findViewById(R.id.etdM_MK);
		
		tvH = (TextView)findViewById(R.id.tv_dM_H);
		tvH.setText( getString(R.string.st_tv_dM_H).concat(", ").concat( F.getH(this) ) );
		
		actv = (AutoCompleteTextView) findViewById(R.id.actv_dM_Aer);
		// The filter does no matching of its own. For any non-null text it returns all of
		// list_Find, which put_Data_To_Adapter has already narrowed with SQL.
		saList = new SimpleAdapter(this, list_Find, R.layout.item_wp_gps, new String[] {"Zag", "MK", "Inf"}, new int[] {R.id.tv_WP_Zag, R.id.tv_WP_MK, R.id.tv_WP_Info}){
			@Override
			public Filter getFilter(){
				return new Filter(){
					@Override
					protected FilterResults performFiltering(CharSequence constraint){
						FilterResults fResults = new FilterResults();
						if(constraint != null){
							fResults.values = list_Find;
							fResults.count = list_Find.size();
						}
						return fResults;
					}
					
					@Override
					protected void publishResults(CharSequence constraint, FilterResults results){
						// An empty result invalidates the adapter, which hides the dropdown once
						// the list has been cleared.
						if(results != null && results.count > 0)
							notifyDataSetChanged();
						else
							notifyDataSetInvalidated();
					}
				};
			}
		};
		actv.setAdapter(saList);
    	// Matches the two-character minimum the text watcher uses before querying.
    	actv.setThreshold(2);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Cursor cur = null;
				String st;
				// Guards against a position that no longer exists in list_Find after a later
				// search cleared or refilled it.
				if(position < 0 || position >= list_Find.size()){
					actv.setText("");
					num = -1;
					vid = -1;
					n_dbs = -1;
					myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
					return;
				}
				
	    		HashMap<String, Object> tmp_Map = list_Find.get(position);
	    		n_dbs = Integer.parseInt( tmp_Map.get("dbs").toString() );
				vid = Integer.parseInt( tmp_Map.get("Vid").toString() );
				num = Integer.parseInt( tmp_Map.get("Num").toString() );
				
	    		switch(vid){
	    		case 1: //waypoints
	    			// Waypoint columns are name, lat, lon and height, in that order, so indices 1
	    			// to 3 fill the fields and index 0 becomes the shown text.
	    			st = "SELECT Name, Lat, Lon, H FROM wps WHERE _id = " + num;
	    			cur = gps_Map.nav_dbs.get(n_dbs).rawQuery(st,null);
	    			
	    			if (!cur.moveToFirst()){
	    				actv.setText("");
	    				myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
	    			}
	    			else{
						et_Lat.setText(cur.getString(1));
		    			et_Lon.setText(cur.getString(2));
		    			et_H.setText(cur.getString(3));
						actv.setText(cur.getString(0));
	    			}
	    			break;
	    			
	    		case 2: //areas
	    			// Areas have no height column, so the height field is emptied here and later
	    			// set to "0".
	    			st = "SELECT Name, Lat, Lon FROM areas WHERE _id = " + num;
	    			cur = gps_Map.nav_dbs.get(n_dbs).rawQuery(st,null);
	    			
	    			if (!cur.moveToFirst()){
	    				actv.setText("");
	    				myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
	    			}
	    			else{
						et_Lat.setText(cur.getString(1));
		    			et_Lon.setText(cur.getString(2));
		    			et_H.setText("");
						actv.setText(cur.getString(0));
	    			}
	    			break;
	    			
	    		case 0: // airports
	    			cur = gps_Map.nav_dbs.get(n_dbs).rawQuery("SELECT * FROM airports WHERE _id = ?", new String[] {num + ""});
	    			
	    			if (!cur.moveToFirst()){
	    				actv.setText("");
	    				myToast.make_Red(view.getContext(), R.string.GPS_Error_DB, Toast.LENGTH_SHORT).show();
	    			}
	    			else{
						// In the airports table, columns 4 to 6 hold lat, lon and height, and
						// columns 1 to 3 hold code, name and town. The town is appended only when
						// it differs from the name.
						et_Lat.setText(cur.getString(4));
		    			et_Lon.setText(cur.getString(5));
		    			et_H.setText(cur.getString(6));			
						
		    			actv.setText(cur.getString(1).concat(" ").concat(cur.getString(2)).concat(!cur.getString(2).equals(cur.getString(3)) ? (" " + cur.getString(3)) : ""));
	    			}
					break;
	    		}
	    		
	    		// Leaves a 0 height so that a later calculation does not start from an empty
	    		// height field.
	    		if(et_H.getText().length() < 1)
    		    	et_H.setText("0");
				
				// cur stays null when Vid matches none of the cases, so the check avoids closing a
				// cursor that was never opened.
				if(cur != null && !cur.isClosed())
					cur.close();			
			}
		});	
	    	
		actv.addTextChangedListener(new TextWatcher() {
			int	beforeLength;
		    int currentLength;
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				currentLength = s.length();
		        
				// Only a change of exactly one character is handled. Whole-text replacements, such
				// as the setText calls in the click handler or a paste, do not start a new search.
				if(!(Math.abs(currentLength - beforeLength) == 1))
		        	return;
				
		        // Falling below two characters clears the results and refilters, so the stale
		        // dropdown disappears.
		        if(currentLength < 2 && list_Find.size() > 0){
		        	list_Find.clear();
		        	saList.getFilter().filter(s.toString(), actv);
				}
		        
		        if(currentLength >= 2)
		        	put_Data_To_Adapter(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				beforeLength = s.length();				
			}
			
			@Override
			public void afterTextChanged(Editable s){
			}
		});

		// Landscape shows the full weekday name and portrait the short form.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			df_EE = new SimpleDateFormat("EEEE", Locale.getDefault());
		else
			df_EE = new SimpleDateFormat("EE", Locale.getDefault());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		calendar = Calendar.getInstance();
		// Setting today's date fires onDateChanged when the date changes, which refreshes the
		// weekday label.
		dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		LM_dM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if(LM_dM != null)	
			try{
				List<String> providers = LM_dM.getAllProviders();
    	
				// Updates are requested from each provider that exists and is enabled, at the
				// interval in "GPS_Freq_Update" (500 by default) and with no minimum distance. The
				// callbacks below do nothing. The fields get a position only through
				// getLastKnownLocation in gps_OnClick.
				if(providers.contains(LocationManager.GPS_PROVIDER) && LM_dM.isProviderEnabled(LocationManager.GPS_PROVIDER))
					LM_dM.requestLocationUpdates(LocationManager.GPS_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500) , 0f, (LocationListener) this);				
				
				if(providers.contains(LocationManager.NETWORK_PROVIDER) && LM_dM.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					LM_dM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update", 500), 0f, (LocationListener) this);
				
			}catch(SecurityException ex){
    			LM_dM = null;
    		}
		
		tvH.setText( getString(R.string.st_tv_dM_H).concat(", ").concat( F.getH(this) ) );
		
		// Without loaded databases the search has nothing to query, so the loader dialog is opened
		// with all object kinds enabled.
		if(gps_Map.nav_dbs == null){
			Bundle bndl = new Bundle();
	    	
			bndl.putBoolean("nav", true);
			bndl.putBoolean("AP", true);
			bndl.putBoolean("WP", true);
			bndl.putBoolean("Area", true);
	    	frag_Dialog_Load_Objects.init(bndl);
			
			new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
		}
	}
    
	@Override
	protected void onPause(){
		super.onPause();
		
		// Pairs with the subscription made in onResume. It is skipped when the manager was dropped
		// after a SecurityException.
		if(LM_dM != null)
			LM_dM.removeUpdates((LocationListener) this);
	}
	
	@Override
	public void onLocationChanged(Location location){		
	}

	@Override
	public void onProviderDisabled(String provider){		
	}

	@Override
	public void onProviderEnabled(String provider){		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){		
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){
		// calendar is created in onResume, so this handler depends on that call having run first.
		calendar.set(year, monthOfYear, dayOfMonth);
		tv_Week.setText(df_EE.format(calendar.getTime()));
	}
	
	private void put_Data_To_Adapter(String q){
		// Cleared first so the results of the previous query never mix with the new ones. When no
		// databases are loaded, the empty list is published.
		list_Find.clear();
		
		if(gps_Map.nav_dbs == null){
			saList.getFilter().filter(q, actv);
			return;
		}
		
		HashMap<String, Object> map;
		// The stored option plus one is passed to F.GeoPointToStr to format the coordinates.
		int lpGP = Integer.parseInt( IxsaVio.Options.getString("lpGP", "0") ) + 1;
		Cursor cur;
		// prefix pattern for the LIKE clauses
		String like = q + "%";
	
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){
			AP ap;
			cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM airports WHERE iD LIKE ? OR Name LIKE ? OR Town LIKE ?", new String[] {like, like, like});
			// One AP object is reused for all rows. Each row's values are copied into a new map
			// before the next row overwrites the fields.
			ap = new AP();
			ap.GP = new GeoPoint(0.0, 0.0);
			if(cur.moveToFirst()){		
				do{
					ap.iD = cur.getString(1);
					ap.Name = cur.getString(2);
					ap.Town = cur.getString(3);
					ap.Type = cur.getString(7);
					ap.GP.setLatitude(cur.getDouble(4));
					ap.GP.setLongitude(cur.getDouble(5));
				
					map = new HashMap<>();
					map.put("Zag", ap.iD + " " + ap.Name + ( ap.Name.equals(ap.Town) ? "" : (" " + ap.Town ) ));
					// Bearing from the current map position to the object, minus gps_Map.dM plus
					// overlayInfo.dA_2 and passed through F.to360, together with the distance
					// converted to the user's unit.
					map.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(this), 
							F.to360(gps_Map.cur_GP.bearingTo(ap.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(ap.GP),"m", F.getS(this))) );
					map.put("Inf", getString(R.string.GPS_Vid_AP) + ", " + (ap.Type.length() < 1 ? "" : ("<" + ap.Type + ">, ")) +
							F.GeoPointToStr(ap.GP, lpGP) + "\n(" + new File( gps_Map.nav_dbs.get(i).getPath() ).getName() + ")");
					
					// dbs, Vid and Num are the keys onItemClick uses to run the query again
					// against the same database and table.
					map.put("dbs", i);
					map.put("Vid", 0);
					map.put("Num", cur.getInt(0));
					map.put("name", ap.iD);
					map.put("Lat", ap.GP.getLatitude());
					map.put("Lon", ap.GP.getLongitude());
	    	
					list_Find.add(map);
				} while(cur.moveToNext());
			}
			cur.close();	    	    			
		} // ________________ AP_____________________	
		
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){
			WP wp;
			cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM wps WHERE Name LIKE ? OR Sign LIKE ?", new String[] {like, like});
			wp = new WP();
			wp.GP = new GeoPoint(0.0, 0.0);

			if(cur.moveToFirst()){
				do{
					// Waypoints whose Usage contains "LAND", ignoring case, are left out of the
					// results.
					if( cur.getString(5).toUpperCase().contains("LAND") )
						continue;
					
					wp.Name = cur.getString(1);
					wp.Sign = cur.getString(2);	
					wp.Type = cur.getString(4);
					wp.Usage = cur.getString(5);
					wp.Freq = cur.getString(3);
					wp.GP.setCoords( cur.getDouble(6), cur.getDouble(7) );
			    	
					map = new HashMap<>();				
					if(!wp.Sign.isEmpty()){
						// With a sign present, the option picks the title: 1 gives Name-Sign, 2
						// gives Sign, 3 gives Sign-Name, and any other value gives Name.
						switch( IxsaVio.Options.getInt("name_RNT_to_PPM",0) ){
						case 1:
							map.put("Zag", wp.Name + "-" + wp.Sign );
							break;
						case 2:
							map.put("Zag", wp.Sign );
							break;
						case 3:
							map.put("Zag", wp.Sign + "-" + wp.Name );
							break;
						case 0:
						default:
							map.put("Zag", wp.Name );
							break;
						}
					}
					else
						map.put("Zag", wp.Name);
					
					map.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(this), 
							F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(wp.GP),"m", F.getS(this))) );
					map.put("Inf", getString(R.string.GPS_Vid_WP) + ", Name: " + wp.Name +
						" <" + wp.Type + ">, " +
						( wp.Sign.isEmpty()  ? "" : ("[" + wp.Sign +  "], ")  ) +
						( wp.Freq.isEmpty()  ? "" : ("[" + wp.Freq +  "], ")  ) +
						F.GeoPointToStr(wp.GP,lpGP) +
						( wp.Usage.isEmpty() ? "" : (", " + wp.Usage) ) +
						"\n(" + new File( gps_Map.nav_dbs.get(i).getPath() ).getName() + ")");
					
					map.put("dbs", i);
					map.put("Vid", 1);
					map.put("Num", cur.getInt(0));
					map.put("name", wp.Name);
					map.put("Lat", wp.GP.getLatitude());
					map.put("Lon", wp.GP.getLongitude());
	    	
					list_Find.add(map);
				} while(cur.moveToNext());	    	    			
			}
			cur.close();
		} // ________________ WP_____________________
		
		for(int i = 0; i < gps_Map.nav_dbs.size(); i++){
			WP wp;
			// In the areas table, column 1 is the name, column 2 the type, and columns 4 and 5 the
			// coordinates. No column is read into Sign.
			cur = gps_Map.nav_dbs.get(i).rawQuery("SELECT * FROM areas WHERE Name LIKE ?", new String[] {like});
			wp = new WP();
			wp.GP = new GeoPoint(0.0, 0.0);

			if(cur.moveToFirst()){		
				do{
					wp.Name = cur.getString(1);
					wp.Type = cur.getString(2);
					wp.GP.setLatitude( cur.getDouble(4) );
					wp.GP.setLongitude( cur.getDouble(5) );
			    	
					map = new HashMap<>();
					map.put("Zag", (wp.Sign.isEmpty() ? "" : (wp.Sign + " ")) + wp.Name );
					map.put("MK", String.format(Locale.ROOT, "%1.0f\u00b0/%2.0f" + F.getS(this), 
							F.to360(gps_Map.cur_GP.bearingTo(wp.GP) - gps_Map.dM + overlayInfo.dA_2),
							F.toS(gps_Map.cur_GP.distanceTo(wp.GP),"m", F.getS(this))) );
					map.put("Inf", getString(R.string.GPS_Vid_Area) + ", " +
						( wp.Type.isEmpty() ? "" : ("<" + wp.Type + ">, ") ) +
						F.GeoPointToStr(wp.GP,lpGP) +
						"\n(" + new File( gps_Map.nav_dbs.get(i).getPath() ).getName() + ")");
					
					map.put("dbs", i);
					map.put("Vid", 2);
					map.put("Num", cur.getInt(0));
					map.put("name", wp.Sign);
					map.put("Lat", wp.GP.getLatitude());
					map.put("Lon", wp.GP.getLongitude());
	    	
					list_Find.add(map);
				} while(cur.moveToNext());	    	    			
			}
			cur.close();
		} // ________________ Areas_____________________
		// Publishing goes through the filter, which returns all of list_Find and notifies the
		// adapter, so the dropdown shows airports, then waypoints, then areas.
		saList.getFilter().filter(q, actv);
	}

}// class end
