/*
 * Shows a non-cancelable progress dialog while a Loader fetches weather text for a waypoint, then
 * opens the Rez activity with the result or, for GFS, hands over to frag_Dialog_GFS. The static
 * init must be called before the dialog is shown, because every method reads the static bun and wp
 * it fills. Results arrive as Messages on the static handler carrying "end" and "end_data", and
 * loadFinished then picks the title, substitutes a cached file from the Weather folder when
 * needed, and dismisses. The "start" flag saved on rotation decides whether the load is restarted
 * or only reattached.
 */
package ixsavio.pog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.pog.Pog;
import ixsavio.pog.load_Meteo;
import ixsavio.ras.Rez;

public class frag_Dialog_Load_Meteo extends DialogFragment implements
LoaderManager.LoaderCallbacks<String> {

	/**
	 * Parameters shared by every instance and kept across recreation: "id" selects the report kind
	 * in loadFinished, "msg" is the status text, "title" the dialog title and "name" the GFS cache
	 * key.
	 */
	static Bundle bun;
	/**
	 * Waypoint whose Sign and Name build titles and cache file names; it is set only by init.
	 */
	static WP wp;
	/**
	 * Static so that background code can post to the dialog currently shown; it is replaced each
	 * time onCreateDialog runs.
	 */
	public static Handler handler;

	TextView tv_msg;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_load_own_db,
				new LinearLayout(getActivity()), false);

		tv_msg = (TextView) view.findViewById(R.id.tv_Own);
		
		// After a rotation the saved state holds a copy of bun plus "start" set to true, so the
		// static bundle is rebuilt from it.
		if (savedInstanceState != null) {
			bun = new Bundle(savedInstanceState);// вот тут задаем параметры
			
			} // для загрузки

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				// Messages that arrive once the dialog is gone are ignored, so loadFinished never
				// runs without a dialog to dismiss.
				if (getDialog() == null)
					return false;

				if (message.getData().getBoolean("end", false)) {
					loadFinished(message.getData().getString("end_data", ""));
				}

				return false;
			}
		});

		// With "start" set, the loader was already running before the rotation and initLoader only
		// reconnects to it; otherwise forceLoad begins a new load at once.
		if (bun.getBoolean("start", false)) {
			// запоминаем запуск загрузки, то есть, если был поворот экрана при
			// загрузке
			getLoaderManager().initLoader(0, bun, this);
		} else {
			getLoaderManager().initLoader(0, bun, this).forceLoad();
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(
						bun.getString("title",
								getString(R.string.GPS_Load_Dialog_Title)))
				.setView(view)
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener() {
							// Cancel removes the loader registered under bun's "id" if one exists,
							// then closes the dialog; setCancelable(false) keeps back presses and
							// outside touches from closing it.
							public void onClick(DialogInterface dialog, int id) {
								Loader<String> l = getLoaderManager()
										.getLoader(bun.getInt("id"));
								if (l != null)
									getLoaderManager().destroyLoader(
											bun.getInt("id"));

								dialog.dismiss();
							}
						}).setCancelable(false).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The status text is refreshed on every resume, so a recreated dialog shows the same
		// message; it is empty when "msg" is absent.
		tv_msg.setText(bun.getString("msg", ""));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Every parameter is copied so the rebuilt dialog can restore bun, and "start" marks the
		// load as already begun.
		savedInstanceState.putAll(bun); // вот тут задаем параметры
		savedInstanceState.putBoolean("start", true); // для загрузки
	}

	@Override
	public Loader<String> onCreateLoader(int arg0, Bundle b) {

		// The loader receives the loader bundle and the static waypoint, so init must have run
		// first.
		return new load_Meteo(getActivity(), b, wp);
	}

	@Override
	public void onLoadFinished(Loader<String> arg0, String data) {
		// The data is not used here; the result reaches loadFinished through the handler's "end"
		// message instead.
		getLoaderManager().destroyLoader(bun.getInt("id", 0));
	}

	@Override
	public void onLoaderReset(Loader<String> arg0) {

	}

	/**
	 * Copies the caller's bundle and stores the waypoint; a waypoint with a Sign adds its height H
	 * to bun. When Sign and Name are both empty, Sign takes bun's "name", e.g. "ABCD", and a
	 * missing "name" leaves null, which is reset to "" so later concatenation and isEmpty calls
	 * work.
	 */
	public static void init(Bundle bun, WP wp) {
		frag_Dialog_Load_Meteo.bun = new Bundle(bun);
		frag_Dialog_Load_Meteo.wp = wp;

		if (frag_Dialog_Load_Meteo.wp.Sign.length() > 0)
			frag_Dialog_Load_Meteo.bun.putInt("H", frag_Dialog_Load_Meteo.wp.H);

		if (frag_Dialog_Load_Meteo.wp.Sign.isEmpty()
				&& frag_Dialog_Load_Meteo.wp.Name.isEmpty())
			frag_Dialog_Load_Meteo.wp.Sign = frag_Dialog_Load_Meteo.bun.getString("name");
		

		if (frag_Dialog_Load_Meteo.wp.Sign == null)
			frag_Dialog_Load_Meteo.wp.Sign = "";
	}

	/**
	 * Starts from the raw text; text containing "Sorry" is replaced by a no-airport message and
	 * empty text by a no-data message, both naming wp.Sign.
	 */
	void loadFinished(String end_data) {
		if (getLoaderManager().getLoader(0) != null)
			getLoaderManager().destroyLoader(0);
		Intent i = new Intent(getActivity(), Rez.class);
		i.putExtra("Rez", end_data);

		if (end_data.contains("Sorry")) {
			i.putExtra("Rez", getString(R.string.st_Pog_No_Data_Airport) + " "
					+ wp.Sign + " " + getString(R.string.st_Pog_No_Find_AP));
		};
		if (end_data.length() < 1) {
			i.putExtra(
					"Rez",
					getString(R.string.st_Pog_No_Data_Airport) + " " + wp.Sign
							+ " "
							+ getString(R.string.st_Pog_AP_Find_No_Data));
		};

		// Each id has its own title and cache prefix: 0 METAR, 1 TAF, 2 MT, 3 M36, 5 NOTAM, all
		// named by wp.Sign; any other id puts no Title.
		switch (bun.getInt("id", -1)) {

		case 0:
			i.putExtra("Title", "METAR - " + wp.Sign + " " + wp.Name);
			
			// Text containing "Error" is replaced by the last saved copy, here
			// Weather/METAR-ABCD.txt under pathIxsaVio for Sign "ABCD"; if that file cannot be
			// read, a no-internet message is shown instead.
			if (end_data.contains("Error")) {
				try {

					i.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n"
							+ Files.readFile(new File(IxsaVio.pathIxsaVio
									+ "Weather/METAR-" + wp.Sign + ".txt")));
				} catch (IOException e) {
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
				}			
			};
			
			break;
			
		case 1:
			i.putExtra("Title", "TAF - " + wp.Sign + " " + wp.Name);
			
			if (end_data.contains("Error")) {
				try {

					i.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n"
							+ Files.readFile(new File(IxsaVio.pathIxsaVio
									+ "Weather/TAF-" + wp.Sign + ".txt")));
				} catch (IOException e) {
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
				}			
			};
			
			break;
			
		case 2:
			i.putExtra("Title", "METAR+TAF - " + wp.Sign + " " + wp.Name);
			
			if (end_data.contains("Error")) {
				try {

					i.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n"
							+ Files.readFile(new File(IxsaVio.pathIxsaVio
									+ "Weather/MT-" + wp.Sign + ".txt")));
				} catch (IOException e) {
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
				}			
			};
			
			break;
			
		case 3:
			i.putExtra("Title", getString(R.string.st_Pog_36) + " - " + wp.Sign + " " + wp.Name);
			
			if (end_data.contains("Error")) {
				try {

					i.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n"
							+ Files.readFile(new File(IxsaVio.pathIxsaVio
									+ "Weather/M36-" + wp.Sign + ".txt")));
				} catch (IOException e) {
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
				}			
			};
			
			break;	

		// GFS opens another dialog instead of Rez; its title is bun's "name" or else the Sign
		// followed by the Name.
		case 4: // GFS
			
			bun.putString("title", bun.getString("name", (!wp.Sign.isEmpty() ? wp.Sign + " "
					: "")
					+ wp.Name)); 				
			
			// A "{" marks fresh forecast data; otherwise the cached GFS-<name>.txt is used, with
			// "default" when "name" is missing, and "begin" gets a last-copy header.
			if(end_data.contains("{")) {
				
				bun.putString("GFS", end_data);
			} else {  // пытаемся всегда дать прогноз
				bun.putString("begin", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n");
				try {

					bun.putString("GFS", Files
									.readFile(new File(IxsaVio.pathIxsaVio
											+ "Weather/GFS-" + bun.getString("name", "default") + ".txt")));
				} catch (IOException e) {
					// With no cache either, the Rez activity shows an error naming the place and
					// the method returns before the GFS dialog.
					i.putExtra("Title", "GFS - " + (!wp.Sign.isEmpty() ? wp.Sign + " "
							: "")
							+ wp.Name);
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error) + "\n"
							+ bun.getString("name","") + " " 
							+ getString(R.string.st_Pog_No_Find_Cache) + "\n\n");
					startActivity(i);
					getDialog().dismiss();
					return;
				}			
			};			
			
				frag_Dialog_GFS.init(bun, wp);

				// The GFS dialog is attached to whichever of the two host activities is showing;
				// the match is on the exact class, so a subclass gets none.
				if (getActivity().getClass().equals(gps_Map.class)) {
					((gps_Map) getActivity()).f_d_GFS = new frag_Dialog_GFS();
					((gps_Map) getActivity()).f_d_GFS.show(
							getFragmentManager(),
							"frag_Dialog_GFS");
				}
				if (getActivity().getClass().equals(Pog.class)) {
					((Pog) getActivity()).f_d_GFS = new frag_Dialog_GFS();
					((Pog) getActivity()).f_d_GFS.show(getFragmentManager(),
							"frag_Dialog_GFS");
				}

				// Return right after cancel so the shared startActivity at the end is skipped.
				getDialog().cancel();

				return; // чтобы не выскакивать в конце процедуры
			
			
			
			
		case 5:
			i.putExtra("Title", getString(R.string.st_btn_NOTAM) + " - " + wp.Sign + " " + wp.Name);
			
			if (end_data.contains("Error")) {
				try {

					i.putExtra("Rez", getString(R.string.st_Pog_Load_Last_Copy)
							+ "\n\n"
							+ Files.readFile(new File(IxsaVio.pathIxsaVio
									+ "Weather/NOTAM-" + wp.Sign + ".txt")));
				} catch (IOException e) {
					i.putExtra("Rez", getString(R.string.st_Pog_No_Internet_Error));
				}			
			};
			
			
			break;		
			
		}; 
		

		// Reached by every id except 4, which always returns earlier.
		startActivity(i);
		getDialog().dismiss();

	}

}
