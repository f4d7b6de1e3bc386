/*
 * Collects the settings for building an offline tile cache of the current map: a
 * latitude/longitude box, a zoom range, and the sources to use (cache, an .sqlitedb file, an
 * .mbtiles file). It passes them in a bundle with id 4 to the loader dialog. The box is prefilled
 * from gps_Map.touch_RWEs when that list holds at least two points. The two file buttons open the
 * file picker with codes 7 and 8 and the default paths kept in the static path fields. Those paths
 * are rebuilt from the tile source name each time the dialog is created, so the host activity must
 * be a gps_Map.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.RWE;
import ixsavio.gps.gps_Map;

//====================================================================================================================================
// Fragment_Create_Cache
//====================================================================================================================================
public class frag_Dialog_Create_Cache extends DialogFragment {

	// Gui
	Switch sw_Cache;
	Switch sw_RMap;
	Switch sw_MBTiles;

	Button bt_RMap;
	Button bt_MBTiles;

	TextView tv_Info;

	EditText et_Lat_min;
	EditText et_Lat_max;
	EditText et_Lon_min;
	EditText et_Lon_max;

	// min_Z
	Spinner sp_Z_1;
	// max_Z
	Spinner sp_Z_2; 

	// Vars
	public static String path_RMap;
	/**
	 * Default files are pathIxsaVio + GPSMap/Maps/<tile source name> with .sqlitedb or .mbtiles;
	 * being static, they outlive this dialog instance.
	 */
	public static String path_MBTiles;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Getting the layout inflater to inflate the view in an alert dialog
		LayoutInflater li = getActivity().getLayoutInflater();

		// Inflate the xml
		View dialodView = li.inflate(R.layout.dialog_create_cache,
				new ScrollView(getActivity()), false);

		//----------------------------------------------------------------------------------
		// TITLE
		//----------------------------------------------------------------------------------
		tv_Info = (TextView) dialodView.findViewById(R.id.tv_Info);
		tv_Info.setText(getString(R.string.GPS_Current_Map_Name).concat(" ").
				concat(gps_Map.nameMap));

		//----------------------------------------------------------------------------------
		// Coordinates
		//----------------------------------------------------------------------------------
		et_Lat_min = (EditText) dialodView.findViewById(R.id.et_min_Lat);
		et_Lat_max = (EditText) dialodView.findViewById(R.id.et_max_Lat);
		et_Lon_min = (EditText) dialodView.findViewById(R.id.et_min_Lon);
		et_Lon_max = (EditText) dialodView.findViewById(R.id.et_max_Lon);

		// The bounds start outside every valid coordinate (lat ±100, lon ±200), so the first point
		// always replaces them. E.g. the points (50.1, 30.2) and (50.3, 30.0) give latitudes 50.1
		// to 50.3 and longitudes 30.0 to 30.2.
		if ((gps_Map.touch_RWEs.size() > 1))	{

			double LatMin = 100;
			double LonMin = 200;
			double LatMax = -100;
			double LonMax = -200;

			for (RWE rwe : gps_Map.touch_RWEs){

				LatMin = Math.min(LatMin, rwe.GP.getLatitude());
				LonMin = Math.min(LonMin, rwe.GP.getLongitude());
				LatMax = Math.max(LatMax, rwe.GP.getLatitude());
				LonMax = Math.max(LonMax, rwe.GP.getLongitude());
			}

			// A field stays empty only when no point lowered or raised its sentinel. Values pass
			// through F.Round with the factor 1000000.
			if (LatMin < 100) et_Lat_min.setText(String.valueOf(F.Round(LatMin, 1000000)));
			if (LonMin < 200) et_Lon_min.setText(String.valueOf(F.Round(LonMin, 1000000)));

			if (LatMax > -100) et_Lat_max.setText(String.valueOf(F.Round(LatMax, 1000000)));
			if (LonMax > -200) et_Lon_max.setText(String.valueOf(F.Round(LonMax, 1000000)));
		}

		//----------------------------------------------------------------------------------
		// ZOOM
		//----------------------------------------------------------------------------------
		sp_Z_1 = (Spinner) dialodView.findViewById(R.id.sp_Z_1);
		sp_Z_2 = (Spinner) dialodView.findViewById(R.id.sp_Z_2);

		//----------------------------------------------------------------------------------
		// Zoom levels adapter
		//----------------------------------------------------------------------------------
		final ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item){

			// Cust View
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				return v;
			} // END_Cust View

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// The drop-down rows are built with the superclass getView, so open and closed
				// spinners show the same single-line item at text size 22.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(22);
				return v;
			}
		};

		// Lists one entry per zoom from the map's minimum up to, but not including, its maximum,
		// so position p stands for zoom min + p. E.g. with minimum 2, position 0 reads "Z = 2".
		for (int z = ((gps_Map) getActivity()).mapView.getMinZoomLevel();
				z < ((gps_Map) getActivity()).mapView.getMaxZoomLevel(); z++) adapter.add("Z = " +z);

		// Both spinners share one adapter, so they always offer the same levels.
		sp_Z_1.setAdapter(adapter);
		sp_Z_2.setAdapter(adapter);

		//----------------------------------------------------------------------------------
		// Source
		//----------------------------------------------------------------------------------
		sw_Cache = (Switch) dialodView.findViewById(R.id.sw_Cache);
		sw_RMap = (Switch) dialodView.findViewById(R.id.sw_RMap);
		sw_MBTiles = (Switch) dialodView.findViewById(R.id.sw_MBTiles);

		// Vars
		path_MBTiles = IxsaVio.pathIxsaVio +"GPSMap" +File.separator +"Maps" +File.separator 
				+((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() +".mbtiles";

		// Vars
		path_RMap = IxsaVio.pathIxsaVio +"GPSMap" +File.separator +"Maps" +File.separator 
				+((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() +".sqlitedb";

		//----------------------------------------------------------------------------------
		//bt_RMap
		//----------------------------------------------------------------------------------
		bt_RMap = (Button) dialodView.findViewById(R.id.bt_RMap);
		bt_RMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The RMap button opens the picker with code 7 and the .sqlitedb default; the
				// MBTiles button uses code 8 and the .mbtiles default.
				frag_Dialog_Pick_File.init(7, path_RMap);

				(new frag_Dialog_Pick_File()).show(getFragmentManager(),
						"frag_Dialog_Pick_File");
			}
		});

		//----------------------------------------------------------------------------------
		//bt_MBTiles
		//----------------------------------------------------------------------------------
		bt_MBTiles = (Button) dialodView.findViewById(R.id.bt_MBTiles);
		bt_MBTiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				frag_Dialog_Pick_File.init(8, path_MBTiles);

				(new frag_Dialog_Pick_File()).show(getFragmentManager(),
						"frag_Dialog_Pick_File");
			}
		});

		//----------------------------------------------------------------------------------
		// Alert Dialog Builder
		//----------------------------------------------------------------------------------
		return new AlertDialog.Builder(getActivity())

		// Title
		.setTitle(R.string.GPS_menu_Create_Map)
		.setView(dialodView)

		// Create
		.setPositiveButton(R.string.st_Create,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Check
				if ((et_Lat_min.getText().toString().length() < 1)
						|| (et_Lat_max.getText().toString().length() < 1)
						|| (et_Lon_min.getText().toString().length() < 1)
						|| (et_Lon_max.getText().toString().length() < 1))	{

					// Any empty coordinate field aborts with an error toast; the texts are not
					// otherwise checked before F.parseDeg parses them.
					myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
					return;
				}

				// Parameters for the loader dialog
				Bundle b = new Bundle();
				// The zoom spinners may be set in either order: the smaller and larger positions
				// are taken and offset by the map's minimum zoom. E.g. minimum 2 with positions 5
				// and 3 gives min_Z 5 and max_Z 7.
				b.putInt("id", 4);

				//----------------------------------------------------------------------------------
				// Spinner`s
				//----------------------------------------------------------------------------------
				// min_Z
				b.putInt("min_Z", Math.min(sp_Z_1.getSelectedItemPosition(), sp_Z_2.getSelectedItemPosition()) +
						((gps_Map) getActivity()).mapView.getMinZoomLevel());
				// max_Z
				b.putInt("max_Z", Math.max(sp_Z_1.getSelectedItemPosition(), sp_Z_2.getSelectedItemPosition()) +
						((gps_Map) getActivity()).mapView.getMinZoomLevel());

				//----------------------------------------------------------------------------------
				// Coordinates
				//----------------------------------------------------------------------------------
				b.putDouble("min_Lat", F.parseDeg(et_Lat_min.getText().toString()));
				// Each coordinate is stored as typed, with no swap when a min field exceeds its
				// max.
				b.putDouble("max_Lat", F.parseDeg(et_Lat_max.getText().toString()));
				b.putDouble("min_Lon", F.parseDeg(et_Lon_min.getText().toString()));
				b.putDouble("max_Lon", F.parseDeg(et_Lon_max.getText().toString()));

				//----------------------------------------------------------------------------------
				// Source
				//----------------------------------------------------------------------------------
				b.putBoolean("bo_cache", sw_Cache.isChecked());
				b.putBoolean("bo_RMap", sw_RMap.isChecked());
				// The three source switches are passed as they stand; nothing here requires at
				// least one of them to be on.
				b.putBoolean("bo_MBTiles", sw_MBTiles.isChecked());

				// init must run before show, because it is the only path by which this bundle
				// reaches the loader dialog.
				frag_Dialog_Load_DB.init(b);

				// DialogFragment show Fragment
				(new frag_Dialog_Load_DB()).show(getFragmentManager(), "frag_Dialog_Load_DB");
			}
		})

		// Cancel
		.setNegativeButton(R.string.st_Cancel,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
				}
		}).setCancelable(false).create();
	}

} // END_CLASS
