/*
 * Shows a non-cancelable progress dialog that runs one background loader, chosen by the integer
 * "id" in the static bundle, and then reacts to its result. init must fill that bundle before the
 * dialog is shown, because onCreateDialog reads bun at once. Loaders report through the static
 * handler: data with "end" set goes to loadFinished, and any other data goes to setProgress to
 * update the text. On rotation, onSaveInstanceState sets "start" so the recreated dialog
 * reattaches to the running loader. The Cancel button clears the matching static work flags and
 * destroys the loader.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ixsavio.base.R;
import ixsavio.base.concat_DB;
import ixsavio.base.concat_TRK;
import ixsavio.base.create_Table;
import ixsavio.base.load_Cache_Map;
import ixsavio.base.load_FiF_DB;
import ixsavio.base.load_OurAP;
import ixsavio.base.load_XPlane;
import ixsavio.base.load_aopaDB;
import ixsavio.base.myToast;
import ixsavio.gps.delete_Cache;
import ixsavio.gps.dialogs.frag_Dialog_Route_Hbez;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.load_H_rel;
import ixsavio.gps.load_Layer;
import ixsavio.gps.load_Prof_Route;
import ixsavio.gps.load_Prof_Trk;
import ixsavio.pog.Sput;

public class frag_Dialog_Load_DB extends DialogFragment implements LoaderManager.LoaderCallbacks<String> {
	/**
	 * Single text line showing the current message and, for type 1 updates, a "cur/total" counter
	 * after it.
	 */
	TextView 									tv_msg;
	/**
	 * Shared entry point for loader reports; it is replaced in every onCreateDialog, so posts
	 * reach the dialog instance that exists now.
	 */
	public static Handler 						handler;
	/**
	 * Static so that init can fill it before the fragment exists; the keys read here are "id",
	 * "start", "beep" and "show_Calc".
	 */
	static Bundle 								bun;
	/**
	 * Message from the last type 0 update, kept so that type 1 updates can append their counters
	 * to it.
	 */
	String 										st_msg="";
	int 										cur_1, cur_2;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater 							inflater = getActivity().getLayoutInflater();
		View 									view = inflater.inflate(R.layout.dialog_load_own_db, new LinearLayout(getActivity()), false);
		
		tv_msg = view.findViewById(R.id.tv_Own);
		
		// After recreation the saved state already holds a type 0 snapshot, so the text is
		// restored and bun is rebuilt from it, replacing the static copy.
		if (savedInstanceState!=null) {
			setProgress(savedInstanceState);
			bun = new Bundle();
			bun.putAll(savedInstanceState);
		}

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages that arrive after the dialog is gone are dropped.
				if (getDialog()==null)return false; 
				if (msg.getData().getBoolean("end", false)) loadFinished(msg.getData().getString("end_data", "ok"));
				else setProgress(msg.getData());
				return false;
			}
		}); 
		
		// A first start calls forceLoad to begin the work; after a restore "start" is true and
		// initLoader only reattaches the loader already registered under this id.
		if (bun.getBoolean("start", false)) {
	        getLoaderManager().initLoader(bun.getInt("id"), bun, this);
		}
		else {
	        getLoaderManager().initLoader(bun.getInt("id"), bun, this).forceLoad();
		}
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.GPS_Load_Dialog_Title)
			.setView(view)
			.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                myToast.make_Red(getActivity(), R.string.break_User, myToast.LONG).show();
	                // cases 2..5 fall through: each stage also stops the later ones
	                switch (bun.getInt("id", 0)) {
	                    case 0:		load_XPlane.work=false;
	                    			break;
						case 1:		load_OurAP.work=false;
									break;
	                    case 2:		concat_DB.work=false;
	                    case 3:		load_aopaDB.work=false;
	                    case 4:		load_Cache_Map.work=false;
	                    case 5:		delete_Cache.work=false;
	                    case 10:	create_Table.work=false;
	                    			break;
						case 12:	load_FiF_DB.work=false;
									break;
	                }
	                // Ids with no case in the switch above (6 to 9 and 11) are stopped only by
	                // destroying the loader here.
	                if (getLoaderManager().getLoader(bun.getInt("id")) != null) {
	                    getLoaderManager().destroyLoader(bun.getInt("id"));
	                }

	                dialog.cancel();
	            }
	        }).setCancelable(false)
			.create();

	}
	
	/**
	 * Stores the bundle with "start" set and a type 0 progress snapshot, so that onCreateDialog
	 * can hand it to both setProgress and initLoader after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle bun_1) {
		super.onSaveInstanceState(bun_1);
		bun_1.putAll(bun);
		bun_1.putBoolean("start", true);	
		bun_1.putInt("type", 0);
		bun_1.putString("msg", st_msg+" ");
		bun_1.putInt("cur_1", cur_1);
		bun_1.putInt("cur_2", cur_2);
	}
	
	/**
	 * Maps the id to its loader and returns null for unknown ids; ids 5 and 8 are built without
	 * the argument bundle.
	 */
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		switch (id) {
		    case 0:
		    	return new load_XPlane(getActivity(), args);
		    case 1:
		    	return new load_OurAP(getActivity(), args);
                case 2:
		    	return new concat_DB(getActivity(), args);
			    case 3:
		    	return new load_aopaDB(getActivity(), args);
		    case 4:
                    return new load_Cache_Map(getActivity(), args);
		    case 5:
                    return new delete_Cache(getActivity());
                case 6:
                    return new load_H_rel(getActivity(), args);
                case 7:
                    return new load_Prof_Route(getActivity(), args);
                case 8:
                    return new load_Prof_Trk(getActivity());
                case 9:
                    return new concat_TRK(getActivity(), args);
                case 10:
                    return new create_Table(getActivity(), args);
				case 11:
                    return new load_Layer(getActivity(), args);
				case 12:
					return new load_FiF_DB(getActivity(), args);
		    default: return null;
		}
	}

	/**
	 * Only releases the loader; the outcome is handled in loadFinished, which is reached through a
	 * handler message with "end" set.
	 */
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
        getLoaderManager().destroyLoader(bun.getInt("id", 0));
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

    /**
     * Must run before each show, and the bundle it copies must hold "id".
     */
    public static void init(Bundle bun_1) {
		bun=new Bundle();
		bun.putAll(bun_1);
	}
	
	/**
	 * Handles the result string: a "break" prefix closes the dialog with no follow-up. Otherwise
	 * an "ok" prefix gives a green toast and anything else shows the string itself in red; then
	 * the id-specific step runs and the dialog closes.
	 */
	void loadFinished(String str_End) {
		if (getLoaderManager().getLoader(bun.getInt("id")) != null) {
			getLoaderManager().destroyLoader(bun.getInt("id"));
		}
		
		if (str_End.startsWith("break")) {
			getDialog().cancel();
			return;
		}
		
		else if (str_End.startsWith("ok")) {
			myToast.make_Green(getActivity(), getString(R.string.st_Ok), myToast.LONG).show();
		}
		else myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
	
        switch (bun.getInt("id", 0)) {
        			case 0:
	                case 1:
                    case 2:
					case 3:
					case 12:
                                    if (bun.getBoolean("beep", false)) {
										try {
											RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
										} catch (Exception e) {
										}
									}
									// Every open navigation database is closed and the list is
									// dropped, so that load_nav_dbs opens them again when the host
									// is gps_Map.
									if (gps_Map.nav_dbs!=null) {
										for (SQLiteDatabase nav_db:gps_Map.nav_dbs) {
											if (nav_db!=null){
												nav_db.close();
											}
										}
									}
									gps_Map.nav_dbs=null;
			                         if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                                     	((gps_Map)getActivity()).load_nav_dbs();
			                         }
						 			 break;
                        // Assumes the host activity is gps_Map; the current map is reloaded by its
                        // name.
                        case 5:      ((gps_Map) getActivity()).LoadMap(gps_Map.nameMap);
						             break;
                        // Assumes a gps_Route host, and shows frag_Dialog_Route_Hbez afterwards
                        // only when "show_Calc" is set.
                        case 6:     ((gps_Route)getActivity()).put_PPM_to_Data();
                                    if (bun.getBoolean("show_Calc", false)) {
                                        DialogFragment f_d_Route_Hbez = new frag_Dialog_Route_Hbez();
                                        f_d_Route_Hbez.show(getFragmentManager(), "frag_Dialog_Route_Hbez");
                                    }
                                    break;
                        case 7:
                        // A result ending in ".png" names a picture, and its first two characters
                        // are dropped to get the path. For example, "ok/x/prof.png" gives
                        // "/x/prof.png" with the title "prof.png", shown offline in Sput.
                        case 8:     if (str_End.endsWith(".png")) {
                                        String fName = str_End.substring(2);
                                        Intent intent = new Intent(getActivity(), Sput.class);
                                        intent.putExtra("fName", fName);
                                        intent.putExtra("URL", "");
                                        intent.putExtra("Start", "");
                                        intent.putExtra("End", "");
                                        intent.putExtra("Begin", "");
                                        intent.putExtra("offLine", true);
                                        intent.putExtra("Title", fName.substring(fName.lastIndexOf(File.separator)+1));
                                        startActivity(intent);
                                        break;
                                    }
                                    // no picture: just redraw the map
						case 11:	if (getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) {
                                        ((gps_Map)getActivity()).mapView.invalidate();
									}
									 break;
	}
        getDialog().cancel();
	}
	
	void setProgress (Bundle bun_1) {		
		// Type 0 replaces the message and counters, and type 1 (the default) keeps the message and
		// appends the counters. For example, msg "Loading" is stored as "Loading "; then cur_1 3
		// and cur_2 10 show "Loading 3/10".
		switch (bun_1.getInt("type", 1)) {
			case 0:
                st_msg=bun_1.getString("msg", "")+" ";
				cur_1 = bun_1.getInt("cur_1");
				cur_2 = bun_1.getInt("cur_2");
				tv_msg.setText(st_msg);
				break;
                case 1:
                	cur_1 = bun_1.getInt("cur_1");
                	cur_2 = bun_1.getInt("cur_2");
				tv_msg.setText(st_msg.concat(cur_1+"/"+cur_2));
				break;
		}
	}
}
