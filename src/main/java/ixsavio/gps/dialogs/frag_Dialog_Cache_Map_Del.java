/*
 * Asks for confirmation and then deletes the cached tile data of the tile source currently shown
 * on the map. It removes the .sqlitedb and .mbtiles files named after that source under the tile
 * base path. If a file or folder with the bare source name still exists there, the loader dialog
 * is opened with id 5. Otherwise the current map is reloaded and a success toast is shown. The
 * host activity must be a gps_Map, because the click handler casts to it for the tile source name
 * and for the reload.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;

import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.osm.OpenStreetMapTileProviderConstants;

//==============================================================================================================
// frag.Dialog_Cache_Map_Del
//==============================================================================================================
public class frag_Dialog_Cache_Map_Del extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//----------------------------------------------------------------------------------------------
		return new AlertDialog.Builder(getActivity())

		// Title
		.setTitle(R.string.GPS_tl_Delete_Cache)

		// Icon
		.setIcon(android.R.drawable.ic_delete)

		// Message
		.setMessage(getString(R.string.GPS_msg_Delete_Cache) +" " +gps_Map.nameMap +"?")

		// OK
		.setPositiveButton(R.string.st_Del,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Both file variants are removed, so neither cached copy of the source is left.
				// The result of deleteDatabase is ignored, so a file that is already missing is
				// not an error.
				getActivity().deleteDatabase(OpenStreetMapTileProviderConstants.TILE_PATH_BASE +"/" +((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() +".sqlitedb");
				getActivity().deleteDatabase(OpenStreetMapTileProviderConstants.TILE_PATH_BASE +"/" +((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name() +".mbtiles");

				// This path has no extension, so it is the plain source-named entry beside the two
				// database files; whether it exists decides between the loader dialog and an
				// immediate reload.
				File f = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
						((gps_Map) getActivity()).mapView.getTileProvider().getTileSource().name());

				if (f.exists()) {
					
					Bundle b = new Bundle();
					// The parameters reach the loader dialog through its static init call, which
					// has to run before show.
					b.putInt("id", 5);
					frag_Dialog_Load_DB.init(b);
					(new frag_Dialog_Load_DB()).show(getFragmentManager(),"frag_Dialog_Load_DB");

				}else{

					((gps_Map) getActivity()).LoadMap(gps_Map.nameMap);
					myToast.make_Green(getActivity(), getString(R.string.st_Ok), myToast.LONG).show();
				}
			}
		})

		// Cancel
		.setNegativeButton(R.string.st_Cancel,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		}).create();
	}

} // END_CLASS
