/*
 * Shows a non-cancelable dialog with two progress bars around one file-related background loader,
 * picked by the integer "id" in the static bundle, and then acts on the loader's result string.
 * init must fill the bundle before the dialog is shown. Loaders report through the static handler:
 * data with "end" set goes to loadFinished, and other data goes to setProgress, which updates the
 * bars and their percent and count labels. onSaveInstanceState records the bars and sets "start"
 * so the recreated dialog reattaches to the running loader. Cancel clears the matching static work
 * flag before destroying the loader.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.convert_ASC;
import ixsavio.base.load_File;
import ixsavio.base.myToast;
import ixsavio.gps.create_ShPP;
import ixsavio.gps.dialogs.frag_Dialog_AP_Pic;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_GPX_trk;
import ixsavio.gps.save_GPX;
import ixsavio.pog.Sput;
import ixsavio.pog.load_Image;

public class frag_Dialog_Load_Files extends DialogFragment implements LoaderManager.LoaderCallbacks<String> {
	/**
	 * tv_lf_msg holds the message, and each bar has a percent label (_1) and a "progress/max"
	 * label (_2).
	 */
	TextView 									tv_lf_msg, tv_pb_1_1, tv_pb_1_2, tv_pb_2_1, tv_pb_2_2 ;
	ProgressBar 								pb_1, pb_2;
	/**
	 * Static so that init can fill it before the fragment exists; the keys read here include "id",
	 * "start", "beep", "close", "id_AP", "mode", "share" and "sos".
	 */
	static Bundle 								bun;
	public static Handler 						handler;
	/**
	 * Shown as the percentage when a bar's max is zero, so no division by zero takes place.
	 */
	final String								st_100="100%";
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater 							inflater = getActivity().getLayoutInflater();
		View 									view = inflater.inflate(R.layout.dialog_load_files, new LinearLayout(getActivity()), false);
		
		tv_lf_msg = view.findViewById(R.id.tv_msg);
		
		tv_pb_1_1 = view.findViewById(R.id.tv_pb_1_1);
		tv_pb_1_2 = view.findViewById(R.id.tv_pb_1_2);
		tv_pb_2_1 = view.findViewById(R.id.tv_pb_2_1);
		tv_pb_2_2 = view.findViewById(R.id.tv_pb_2_2);
		
		pb_1 = view.findViewById(R.id.pb_lf_1);
		pb_2 = view.findViewById(R.id.pb_lf_2);
		
		// After recreation the saved type 0 snapshot restores both bars and the message, and bun
		// is rebuilt from it.
		if (savedInstanceState!=null) {
			setProgress(savedInstanceState);
			bun = new Bundle();
			bun.putAll(savedInstanceState);
		}

		// Replaced on every onCreateDialog so that posts reach the live instance; posts that
		// arrive after the dialog is gone are ignored.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (getDialog()==null)return false;
				if (msg.getData().getBoolean("end", false)) loadFinished(msg.getData().getString("end_data", "ok"));
				else setProgress(msg.getData());
				return false;
			}
		}); 
		
		// A first start calls forceLoad to begin the work; after a restore, "start" makes
		// initLoader only reattach the existing loader.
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
	                myToast.make_Red(getActivity(), getString(R.string.break_User), myToast.LONG).show();
	                switch (bun.getInt("id", 0)) {
	                    case 0:		load_File.work=false;
	                    			break;
						case 1:		load_Image.work=false;
	                                break;
	                    case 2:		convert_ASC.work=false;
		            	            break;
	                    case 3:		load_File.work=false;
	                                break;
                        case 4:     save_GPX.work=false;
                                    break;
						case 5:		load_GPX_trk.work=false;
									break;
						case 6:		create_ShPP.work=false;
									break;
	                }

	                // Cancelling id 1 also finishes the host activity, which matches what
	                // loadFinished does for a "break" result of that id.
	                if (bun.getInt("id")==1) {
						getActivity().finish();
					}
	                
	                getLoaderManager().destroyLoader(bun.getInt("id"));
	                dialog.cancel();
	            }
	        }).setCancelable(false)
			.create();

	}
	
	/**
	 * Saves a type 0 snapshot read back from the widgets, including each bar's progress and max,
	 * so the restore in onCreateDialog rebuilds the whole display.
	 */
	@Override
	public void onSaveInstanceState(Bundle bun_1) {
		super.onSaveInstanceState(bun_1);
		bun_1.putAll(bun);
		bun_1.putBoolean("start", true);	
		bun_1.putInt("type", 0);
		bun_1.putString("msg", tv_lf_msg.getText().toString());
		bun_1.putInt("cur_1", pb_1.getProgress());
		bun_1.putInt("tot_1", pb_1.getMax());
		bun_1.putInt("cur_2", pb_2.getProgress());		
		bun_1.putInt("tot_2", pb_2.getMax());
	}
	
	/**
	 * Ids 0 and 3 both use load_File and differ only in what loadFinished does afterwards; unknown
	 * ids give null.
	 */
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
	    switch (id) {
		    case 0:
		    	return new load_File(getActivity(), args);
		    case 1:
		    	return new load_Image(getActivity(), args);
			case 2:
		    	return new convert_ASC(getActivity(), args);
		    case 3:
		    	return new load_File(getActivity(), args);    
            case 4:
				return new save_GPX(getActivity(), args);
			case 5:
				return new load_GPX_trk(getActivity(), args);
			case 6:
				return new create_ShPP(getActivity(), args);
            default: return null;
		}
	}

	/**
	 * Only releases the loader; the outcome arrives through the handler's "end" message and is
	 * handled in loadFinished.
	 */
	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
        getLoaderManager().destroyLoader(bun.getInt("id", 0));
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

    public static void init(Bundle bun_1) {
		bun=new Bundle();
		bun.putAll(bun_1);
	}
	
	/**
	 * Releases the loader, beeps if "beep" is set, runs the id-specific handling of the result
	 * string and then closes the dialog. A "break" prefix is mostly handled without a message.
	 */
	void loadFinished(String str_End) {
		if (getLoaderManager().getLoader(bun.getInt("id", 0)) != null) {
			getLoaderManager().destroyLoader(bun.getInt("id", 0));
		}
		
		if (bun.getBoolean("beep", false)) {
			try {
				RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
			} catch (Exception e) {
			}
		}
		
		switch (bun.getInt("id")) {
		         // On success the host activity is finished, unless the bundle sets "close" to
		         // false.
		         case 0:	if (str_End.startsWith("ok")) {
		         					myToast.make_Green(getActivity(), getString(R.string.st_Ok), myToast.LONG).show();
									if (bun.getBoolean("close", true)) {
										getActivity().finish();
									}
		         			} else if (!str_End.startsWith("break")) myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
				                 	break;
                case 1:		     if (str_End.startsWith("break")) {
					     				getActivity().finish();
		         					} else{
		         						 try {
		         							 // An "error" prefix still carries a file path after
		         							 // its five letters: "error /x/a.jpg" decodes
		         							 // "/x/a.jpg", and the st_Pog_Load_Last_Copy toast
		         							 // appears only if that decode succeeds. Without the
		         							 // prefix, the whole string is the path.
		         							 if (str_End.startsWith("error")) {
		         								Sput.bmp = BitmapFactory.decodeFile(str_End.substring(5).trim());
		         								if (Sput.bmp!=null) myToast.make_Red(getActivity(), R.string.st_Pog_Load_Last_Copy, myToast.LONG).show();
		         							 }
		         							 else Sput.bmp = BitmapFactory.decodeFile(str_End);
		         							 if (getActivity().getClass().equals(ixsavio.pog.Sput.class)) {
		         								 ((Sput)getActivity()).initImageSV();
				                        	} 
		         						 }catch (Throwable e) {
                                          myToast.make_Red(getActivity(),R.string.st_Pog_No_Internet_Error, myToast.LONG).show();
                                          frag_Dialog_Load_Files.this.getActivity().finish();
		         						 }
		         			}
				                 	break;
                 case 2:	if (str_End.startsWith("ok")) {
		         					myToast.make_Green(getActivity(), getString(R.string.st_Ok), myToast.LONG).show();
									if (bun.getBoolean("close", true)) {
										getActivity().finish();
									}
		         			} else if (!str_End.startsWith("break")) myToast.make_Red(getActivity(), getString(R.string.st_Error), myToast.LONG).show();
						     break;
                 case 3:	if (str_End.startsWith("ok")) {
		         					myToast.make_Green(getActivity(), getString(R.string.st_Ok), myToast.LONG).show();
		         					
		         					((gps_Map)this.getActivity()).f_d_AP_Pic.getDialog().cancel();
		         					if (bun.getString("id_AP", "").length()>0) {
			         					frag_Dialog_AP_Pic.init(bun.getString("id_AP", ""));
			         					frag_Dialog_AP_Pic f_d_AP_Pic = new frag_Dialog_AP_Pic();
										((gps_Map)this.getActivity()).f_d_AP_Pic = f_d_AP_Pic;
			         					((gps_Map)this.getActivity()).f_d_AP_Pic.show(this.getFragmentManager(), "frag_Dialog_AP_Pic");         						
		         					}
		         			}else if (!str_End.startsWith("break")) myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
						     break;
				 case 4:		if (str_End.startsWith("ok")) {
									// The leading "ok" is dropped and the rest of the string is
									// shown as the message.
									myToast.make_Green(getActivity(), str_End.substring(2), Toast.LENGTH_LONG).show();
								}else if (str_End.startsWith("break")) break;
								else myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
								// Mode 2 in a gps_Map host also stops the track with
								// stop_TRK(false).
								if ((getActivity().getClass().equals(ixsavio.gps.gps_Map.class)) && bun.getInt("mode", 0)==2) {
									((gps_Map)getActivity()).stop_TRK(false);
								}
								if ((bun.getInt("mode", 0)<1) && bun.getBoolean("share", false)) {
									getDialog().cancel();
									Intent 			share 	= new Intent(Intent.ACTION_SEND);
									share.setType("text/plain");
									share.putExtra(Intent.EXTRA_SUBJECT, new File(gps_Map.routes.get(gps_Map.N_rou_Active).name).getName());
									share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+gps_Map.routes.get(gps_Map.N_rou_Active).name));
									startActivity(Intent.createChooser(share, getString(R.string.st_Share)));
									if (bun.getBoolean("sos", false)) {
										gps_Map.routes.clear();gps_Map.N_rou_Active=-1;
									}
					            }
							     break;
				 case 5:		if (str_End.startsWith("ok")) {
									myToast.make_Green(getActivity(), str_End.substring(2), Toast.LENGTH_LONG).show();
								} else {
									// Any result other than "ok" clears gps_Map.trk_view; a
									// "break" then leaves the switch without the redraw below.
									gps_Map.trk_view=null;
									if (str_End.startsWith("break")) break;
									myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
								}
								// Command 85 runs only when a track view exists and the
								// "track_Open_Move" option is on.
								if (gps_Map.trk_view!=null) {
									if (IxsaVio.Options.getBoolean("track_Open_Move", false)) ((gps_Map)getActivity()).exe_Command(85);
								}
								((gps_Map)getActivity()).mapView.invalidate();
								 break;
				 case 6:
					 	 if (str_End.startsWith("break")) break;
					 	 else if (str_End.startsWith("ok")) {
							// The "ok" prefix is dropped to get the file path, which opens offline
							// in Sput with the file name as its title.
							String 	fName = str_End.substring(2);
							Intent intent = new Intent(getActivity(), Sput.class);
							intent.putExtra("fName", fName);
							intent.putExtra("URL", "");
							intent.putExtra("Start", "");
							intent.putExtra("End", "");
							intent.putExtra("Begin", "");
							intent.putExtra("offLine", true);
							intent.putExtra("Title", fName.substring(fName.lastIndexOf(File.separator)+1));
							startActivity(intent);

					 	 } else myToast.make_Red(getActivity(), str_End, myToast.LONG).show();
			     break;
		}
		// Reached for every id, including those that leave the switch early with break.
		getDialog().cancel();
	}
	
	void setProgress (Bundle bun_1) {		
		// Type 0 sets the message and both bars in full; type 1 (the default) moves only bar 1 and
		// keeps its max.
		switch (bun_1.getInt("type", 1)) {
			case 0:
				tv_lf_msg.setText(bun_1.getString("msg", ""));
				// Both bars leave indeterminate mode so that the max and progress set below are
				// drawn.
				pb_1.setIndeterminate(false); 
				pb_2.setIndeterminate(false);
				pb_1.setMax(bun_1.getInt("tot_1"));
				pb_1.setProgress(bun_1.getInt("cur_1"));

				// The percent is rounded: progress 37 of max 120 gives 37/120*100 = 30.83, shown
				// as "31%" with "37/120" beside it. A max of 0 shows "100%".
				if (pb_1.getMax()>0) tv_pb_1_1.setText((String.valueOf(Math.round((double)pb_1.getProgress()/ (double)pb_1.getMax()*100))).concat("%"));		
				else tv_pb_1_1.setText(st_100);
				tv_pb_1_2.setText(String.valueOf(pb_1.getProgress()).concat("/"+pb_1.getMax()));
				pb_2.setMax(bun_1.getInt("tot_2"));
				pb_2.setProgress(bun_1.getInt("cur_2"));
				if (pb_2.getMax()>0) tv_pb_2_1.setText((String.valueOf(Math.round((double)pb_2.getProgress()/ (double)pb_2.getMax()*100))).concat("%"));		
				else tv_pb_2_1.setText(st_100);
				tv_pb_2_2.setText(String.valueOf(pb_2.getProgress()).concat("/"+pb_2.getMax()));
				break;
			case 1:
				pb_1.setProgress(bun_1.getInt("cur_1"));
				if (pb_1.getMax()>0) tv_pb_1_1.setText((String.valueOf(Math.round((double)pb_1.getProgress()/ (double)pb_1.getMax()*100))).concat("%"));		
				else tv_pb_1_1.setText(st_100);
				tv_pb_1_2.setText(String.valueOf(pb_1.getProgress()).concat("/"+pb_1.getMax()));
				break;
		}
	}
}
