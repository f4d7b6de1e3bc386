/*
 * Copies or moves one navigation object (an airport, waypoint, area, hold or airway) from one open
 * database in gps_Map.nav_dbs into another picked from a single-choice list. The static init call
 * supplies the parameters before the dialog is shown: 'type' selects the table, 'dbs' the source
 * database index and 'id' the row's _id. If any of them is missing, the dialog only shows an error
 * with a Cancel button. On Save the row is read into the matching object and deleted from the
 * source unless Copy is checked. It is then inserted into the target database, after which the map
 * and the nearby-objects dialog are refreshed.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.HOLD;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

//====================================================================================================================================
// frag_Dialog_Clone_Obj
//====================================================================================================================================
public class frag_Dialog_Clone_Obj extends DialogFragment  {

	// Vars
	static Bundle bun;

	// Gui
	ListView lv_DBS;
	/**
	 * When checked, the source row is kept (copy); otherwise it is deleted before the insert
	 * (move).
	 */
	RadioButton rb_Copy;

	// Vars
	ArrayList<String> slNames = new ArrayList<String>();

	/**
	 * The table selector from the bundle: 0 airports, 1 waypoints, 2 areas, 4 holds, 8 or 9
	 * airways; -1 when absent.
	 */
	int type;
	int dbs;
	int id_obj;

	// sel_pos - position Name of DB
	int sel_pos;

	//==========================================================================
	// Init
	//==========================================================================
	static void init(Bundle sb){

		// Create bundle
		bun = new Bundle();
		// The caller's bundle is copied into a fresh static bundle; init has to be called before
		// the dialog is shown, because onCreateDialog reads bun.
		bun.putAll(sb);
	}

	//==========================================================================
	// Widget
	//==========================================================================

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Getting the layout inflater to inflate the view in an alert dialog
		LayoutInflater li = getActivity().getLayoutInflater();

		// Inflate the xml
		View dialodView = li.inflate(R.layout.dialog_clone_obj,
				new LinearLayout(getActivity()), false);

		//-----------------------------------------------------------------------------------------
		// Collect DB`s Names
		//-----------------------------------------------------------------------------------------
		slNames.clear();
		// List positions match nav_dbs indices, so a clicked position indexes the target database
		// directly; only each database's file name is displayed.
		for (int i = 0; i < gps_Map.nav_dbs.size(); i++)
			slNames.add(new File(gps_Map.nav_dbs.get(i).getPath()).getName());

		//-----------------------------------------------------------------------------------------
		// lv_DB_List
		//-----------------------------------------------------------------------------------------
		lv_DBS = (ListView) dialodView.findViewById(R.id.lv_DBS);

		// ListView
		lv_DBS.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice,
				slNames));

		lv_DBS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Records the target database index that the Save handler uses.
				sel_pos = position;
			}
		});

		//-----------------------------------------------------------------------------------------
		// rb_Copy
		//-----------------------------------------------------------------------------------------
		rb_Copy = (RadioButton) dialodView.findViewById(R.id.rb_Copy);

		//-----------------------------------------------------------------------------------------
		// Bund
		//-----------------------------------------------------------------------------------------
		type = bun.getInt("type", -1);
		dbs = bun.getInt("dbs", -1);
		// Any missing key leaves -1, which switches the dialog below to the error-only variant
		// without a Save button.
		id_obj = bun.getInt("id", -1);
		// Starts at the list's selected position, which is -1 while no row is selected, so Save
		// refuses to act until a target is clicked.
		sel_pos = lv_DBS.getSelectedItemPosition();		

		//-----------------------------------------------------------------------------------------
		// Return
		//-----------------------------------------------------------------------------------------
		if ((type > -1) && (dbs > -1) && (id_obj > -1))
			return new AlertDialog.Builder(getActivity())

			.setTitle(getResources().getStringArray(R.array.list_Actions_WP)[9])

			.setView(dialodView)

			// Ok
			.setPositiveButton(R.string.st_Save,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// -1 means no target database was chosen; the dialog still closes, with only
					// the red toast shown.
					if (sel_pos < 0){

						myToast.make_Red(getActivity() ,R.string.DB_clone_Error, Toast.LENGTH_LONG).show();
						return;
					}

					Cursor c = null;

					// Any type not listed here runs no query, leaves c null, and still refreshes
					// the map and the nearby list.
					switch (type)	{

					case 0:

						// Columns are read by position, so every case depends on its table's
						// column order; column 0 (_id) is never carried over.
						c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM airports WHERE _id = " + id_obj, null);
						if (c.moveToFirst()){

							AP ap = new AP();	

							ap.GP = new GeoPoint(0.0,0.0);
							ap.iD = c.getString(1);
							ap.Name = c.getString(2);
							ap.Town = c.getString(3);
							ap.GP.setLatitude(c.getDouble(4));
							ap.GP.setLongitude(c.getDouble(5));
							ap.H = c.getInt(6);

							ap.Type = c.getString(7);
							ap.Usage = c.getString(8);
							ap.Info = c.getString(9);
							ap.Com = c.getString(10);
							ap.UTC = c.getString(11);
							ap.show = c.getInt(12);

							// Set RWEs
							ap.set_rwes(c.getBlob(13));

							// delete old AP
							if (!rb_Copy.isChecked())
								gps_Map.nav_dbs.get(dbs).delete("airports", "_id = " + id_obj, null);

							// The insert runs after the optional delete, so a move to the same
							// database (sel_pos equal to dbs) leaves only the newly inserted row.
							load_Objects.add_AP_to_DB(gps_Map.nav_dbs.get(sel_pos), ap, -1);

						}
						break;
					case 1:

						WP wp = new WP();
						wp.GP = new GeoPoint(0.0,0.0);

						c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM wps WHERE _id = " + id_obj, null);
						if (c.moveToFirst()){

							wp.Name = c.getString(1);
							wp.Sign = c.getString(2);
							wp.Freq = c.getString(3);

							wp.Type = c.getString(4);
							wp.Usage = c.getString(5);

							wp.GP.setCoords(c.getDouble(6), c.getDouble(7));
							wp.H = c.getInt(8);

							wp.Info = c.getString(9);
							wp.show = c.getInt(10);

							// delete old WP
							if (!rb_Copy.isChecked())
								gps_Map.nav_dbs.get(dbs).delete("wps", "_id = " + id_obj, null);

							load_Objects.add_WP_to_DB(gps_Map.nav_dbs.get(sel_pos), wp, -1);

						}
						break;						

					case 2:

						c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM areas WHERE _id = " + id_obj, null);
						if (c.moveToFirst()){

							AREA area = new AREA();

							area.Name = c.getString(1);
							area.Type = c.getString(2);
							area.Info = c.getString(3);

							area.GP = new GeoPoint(c.getDouble(4), c.getDouble(5));
							area.width = c.getInt(6);
							area.color = c.getInt(7);
							area.show = c.getInt(8);

							// The outline blob is read as float pairs (latitude then longitude), 8
							// bytes per point; e.g. a 24-byte blob gives 3 points.
							DataInputStream dis = new DataInputStream(new ByteArrayInputStream(c.getBlob(13)));
							ArrayList<GeoPoint> altGPs = new ArrayList<GeoPoint>();
							try {
								// A blob shorter than 4 bytes yields no points, and a read error
								// clears the list, so the area is saved with an empty outline.
								int size = dis.available();
								if (size > 3) for (int i = 0; i < size; i = i + 8)
									altGPs.add( new GeoPoint(dis.readFloat(), dis.readFloat()) );
							} catch (IOException e) {
								altGPs.clear();
							}
							area.GPs = altGPs.toArray(new GeoPoint[0]);

							// delete old AREA
							if (!rb_Copy.isChecked())
								gps_Map.nav_dbs.get(dbs).delete("areas", "_id = " + id_obj, null);

							load_Objects.add_Area_to_DB(gps_Map.nav_dbs.get(sel_pos), area, -1L);

						}
						break;

					case 4:

						c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM holds WHERE _id = " + id_obj, null);
						if (c.moveToFirst()){

							HOLD hold = new HOLD();
							hold.Name = c.getString(1);
							hold.GP = new GeoPoint(c.getDouble(2), c.getDouble(3));
							hold.MK = c.getDouble(4);
							hold.DT = c.getInt(5);
							hold.V = c.getDouble(6);
							hold.Kren = c.getInt(7);
							hold.Info = c.getString(8);
							hold.show = c.getInt(9);

							// delete old HOLD
							if (!rb_Copy.isChecked())
								gps_Map.nav_dbs.get(dbs).delete("holds", "_id = " + id_obj, null);

							load_Objects.add_Hold_to_DB(gps_Map.nav_dbs.get(sel_pos), hold, -1);

						}
						break;

					case 8:
					case 9:

						AW aw = new AW();

						c = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT * FROM aws WHERE _id = " +id_obj, null);
						if (c.moveToFirst()){

							aw.Name = c.getString(1);
							// Column 2 holds the direction; only the value 2 marks a two-way
							// airway.
							aw.way_2 = (c.getInt(2) == 2);
							aw.Usage = c.getString(3);
							aw.Info = c.getString(4);

							aw.P1 = c.getString(5);
							aw.P2 = c.getString(6);

							aw.GP1 = new GeoPoint(c.getDouble(7), c.getDouble(8));
							aw.GP2 = new GeoPoint(c.getDouble(9), c.getDouble(10));

							aw.color = c.getInt(11);
							aw.width = c.getInt(12);

							aw.show = c.getInt(13);

							// delete old AW
							if (!rb_Copy.isChecked())
								gps_Map.nav_dbs.get(dbs).delete("aws", "_id = " + id_obj, null);

							load_Objects.add_AW_to_DB(gps_Map.nav_dbs.get(sel_pos), aw, -1);
						}						
						break;
					} // END_SWITCH

					// Each case reuses c, so one close after the switch covers whichever query
					// ran. After it, the map view is redrawn, and the nearby-objects dialog is
					// told to reload if its handler exists.
					if (c != null) c.close();

					// Map refresh
					((gps_Map) getActivity()).mapView.invalidate();

					// Near. Refresh
					if (frag_Dialog_Near_Obj.handler != null) 
						frag_Dialog_Near_Obj.handler.sendEmptyMessage(0);	

				} // END_Ok
			})

			// Cancel
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();

		else
			return new AlertDialog.Builder(getActivity())

			// Back Dialog Title
			.setTitle(R.string.f_Dialog_Back_Title)

			// Back Dialog Message
			.setMessage(R.string.GPS_Error_DB)

			// Dialog No
			.setNegativeButton(R.string.st_Cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setCancelable(false).create();
	}

} // END_CLASS
