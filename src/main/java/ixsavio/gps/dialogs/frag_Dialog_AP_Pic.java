/*
 * Shows the chart files (pdf, jpg, png) stored for one airport and offers to download missing
 * charts from two servers. Callers must call the static init before showing the dialog; it sets
 * the static directory, the transliterated id and a fresh bundle, and all of them are shared with
 * the loader and the button handlers. On creation the dialog lists the directory and starts a
 * loader that sends HEAD requests in the background. The loader posts its result through the
 * static handler to loadFinished, which makes the download buttons visible. Those buttons pass the
 * URL and target path to frag_Dialog_Load_Files.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.pog.Sput;

/**
 * The loader result passed to onLoadFinished is not used; the buttons are shown only through the
 * handler message that the loader sends itself.
 */
public class frag_Dialog_AP_Pic extends DialogFragment implements LoaderManager.LoaderCallbacks<String> {

	/**
	 * Static airport directory, named by the original id, set by init or restored from saved
	 * state; the list, title and target paths all read it.
	 */
	static File dir;
	/**
	 * Static bundle that init, the download buttons and state restore each replace; it is the
	 * loader argument and is copied into outState on save.
	 */
	static Bundle bun;
	ListView lv;

	ArrayList<String> al_files;
	ArrayAdapter<String> aa_files;
	/**
	 * Static so the static loader class can reach it; each onCreateDialog replaces it, so messages
	 * go to the latest dialog.
	 */
	static Handler handler;

	Button bt_Jps, bt_AIP;
	/**
	 * Latin form of the airport id, used in both server URLs and in the downloaded file names.
	 */
	static String eng_id_ap;

	public frag_Dialog_AP_Pic() {

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Restores directory and id only when the statics are empty, so values set by init win
		// over saved ones.
		if(dir == null && savedInstanceState != null && savedInstanceState.getString("ap_dir") != null) {
			dir = new File(savedInstanceState.getString("ap_dir"));
			eng_id_ap = savedInstanceState.getString("ap_eng_id");
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_ap_pic,
		        new LinearLayout(getActivity()), false);

		lv = (ListView) dialogView.findViewById(R.id.lv);

		// Must run before setAdapter because it creates aa_files and al_files.
		put_Data_To_Adapter();

		lv.setAdapter(aa_files);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			        long arg3) {
				// The index arg2 is valid because al_files is the adapter's backing list.
				if(al_files.get(arg2).endsWith(".pdf")) {
					File pdf_File = new File(dir.getPath() + File.separator + al_files.get(arg2));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(pdf_File), "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, "Open PDF file");
					startActivity(chooserIntent);

				} else {
					// обычная карта
					Intent picIntent = new Intent(getActivity(), Sput.class);
					// Passes the full path and the file name as title, with the remaining keys
					// empty and offLine true.
					picIntent.putExtra("fName", dir.getPath() + File.separator + al_files.get(arg2));
					picIntent.putExtra("URL", "");
					picIntent.putExtra("Start", "");
					picIntent.putExtra("End", "");
					picIntent.putExtra("Begin", "");
					picIntent.putExtra("offLine", true);
					picIntent.putExtra("Title", al_files.get(arg2));
					startActivity(picIntent);
				}
			}
		});

		bt_Jps = (Button) dialogView.findViewById(R.id.bt_Load);
		bt_Jps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> fName = new ArrayList<String>();

				// The target is path_AP/<dir name>/Jepp_<id>.pdf, which the directory listing then
				// shows because it ends in .pdf.
				urls.add("https://charts.example/Airports/" + eng_id_ap + ".pdf");
				fName.add(IxsaVio.path_AP + File.separatorChar + dir.getName() + "/" + "Jepp_" + eng_id_ap + ".pdf");

				// A new bundle is handed to the download dialog through its static init before
				// show, which replaces the one this dialog saves.
				bun = new Bundle();
				bun.putInt("id", 3);
				bun.putString("id_AP", dir.getName());
				bun.putBoolean("close", false);

				bun.putStringArrayList("urls", urls);			// скачивание нужного файла
				bun.putStringArrayList("files", fName);
				frag_Dialog_Load_Files.init(bun);
				DialogFragment newdf = new frag_Dialog_Load_Files();
				newdf.show(getFragmentManager(), "frag_Dialog_Load_Files");
			}
		});

		bt_AIP = (Button) dialogView.findViewById(R.id.bt_Load_AIP);
		bt_AIP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> fName = new ArrayList<String>();

				urls.add("http://aip.example/download/AIP/" + eng_id_ap + ".pdf");
				fName.add(IxsaVio.path_AP + File.separatorChar + dir.getName() + "/" + "AIP_" + eng_id_ap + ".pdf");

				bun = new Bundle();
				bun.putInt("id", 3);
				bun.putString("id_AP", dir.getName());
				bun.putBoolean("close", false);

				bun.putStringArrayList("urls", urls);
				bun.putStringArrayList("files", fName);
				frag_Dialog_Load_Files.init(bun);
				DialogFragment newdf = new frag_Dialog_Load_Files();
				newdf.show(getFragmentManager(), "frag_Dialog_Load_Files");
			}
		});

		// Copying saved state into bun makes the "start" flag written by onSaveInstanceState
		// visible to the loader check below.
		if(savedInstanceState != null) {
			bun = new Bundle();
			bun.putAll(savedInstanceState);
		}
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// диалог уже закрыт а мы еще сюда попали
				if(getDialog() == null) return false;

				// Only messages carrying "end" count; a missing "end_data" falls back to "ok",
				// which contains neither flag and shows no button.
				if(msg.getData().getBoolean("end", false))
					loadFinished(msg.getData().getString("end_data", "ok"));
				return false;
			}
		});

		// "start" is true only in a bundle restored from onSaveInstanceState, so after rotation
		// a still existing loader is reattached without a new network check; otherwise forceLoad
		// starts the HEAD requests.
		if(bun.getBoolean("start", false) && getLoaderManager().getLoader(0) != null)
			getLoaderManager().initLoader(0, bun, this);
		else
			getLoaderManager().initLoader(0 , bun, this).forceLoad(); // первый старт

		// Not cancelable, so only the Close button dismisses; the title is the directory name,
		// which is still the original id.
		return (new AlertDialog.Builder(getActivity())
				.setTitle(dir.getName())
				.setView(dialogView)

				.setNegativeButton(R.string.st_Close,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				})

				.setCancelable(false)
				.create());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current bundle together with the start flag, so a recreated dialog reattaches
		// to its loader instead of repeating the requests.
		outState.putAll(bun);
		outState.putBoolean("start", true);
		if(dir != null) outState.putString("ap_dir", dir.getPath());
		outState.putString("ap_eng_id", eng_id_ap);
	}

	/**
	 * Rebuilds al_files and a fresh adapter from the directory; a missing directory gives an empty
	 * list and a red toast.
	 */
	public void put_Data_To_Adapter() {

		al_files = new ArrayList<String>();
		if(dir == null || !dir.exists()) {
			myToast.make_Red(getActivity(), getString(R.string.st_Files_for) + " " +
			        dir.getName() + " " + getString(R.string.st_not_Found), Toast.LENGTH_SHORT).show();
		} else if (dir.list() != null) {
			// dir.list() returns null when dir is not a readable directory; the list then stays
			// empty.
			for(String sFile : dir.list())
				if(sFile.endsWith(".pdf") || sFile.endsWith(".jpg") || sFile.endsWith(".png"))	// pdf, jpg или png
					al_files.add(sFile);
		}

		// Natural String order puts upper case first, so "AIP_X.pdf" comes before "Jepp_X.pdf" and
		// both before "a.jpg".
		Collections.sort(al_files);
		aa_files = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, al_files) {

			@Override
            public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// PDF entries are drawn red and images blue, matching the two ways onItemClick
				// opens them.
				if(al_files.get(position).endsWith(".pdf"))
					((TextView) view).setTextColor(0xFFFF8080);    // красный
				else
					((TextView) view).setTextColor(0xFF0080FF);    // синий
				((TextView) view).setTextSize(22);
				view.setPadding(5, 0, 0, 5);
				return view;
			}

		};
		aa_files.notifyDataSetChanged();
	}

	// Пришло название файла аэропорта на кириллице,
	// отдаст правильный URL по английски
	public static void init(String id_AP)
	{
		// Resets the shared bundle so the new airport starts without the old "start" flag.
		bun = new Bundle();

		StringBuilder sresult = new StringBuilder();
		char[] source = id_AP.toCharArray();
		// Transliterates char by char, e.g. an id of В, Ж, 1 becomes "WV1".
		for(char cc:source) {
			sresult.append(cyr_to_lat(cc));
		}
		eng_id_ap = sresult.toString();

		// The local directory keeps the original id, while URLs and file names use the Latin form.
		dir = new File(IxsaVio.path_AP + File.separator + id_AP);
	}

	@Override
	public void onLoaderReset(Loader<String> arg0) {
	}

	@Override
	public Loader<String> onCreateLoader(int arg0, Bundle arg1) {
		// The bundle is ignored; the loader reads eng_id_ap directly from the static field.
		return new check_PDF_File(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<String> arg0, String arg1) {
		// Only tears down the loader; the returned string is not used here.
		getLoaderManager().destroyLoader(0);
	}

	void loadFinished(String result) {
		// The loader may already be gone because onLoadFinished destroys it too.
		if(getLoaderManager().getLoader(0) != null)
			getLoaderManager().destroyLoader(0);

		// кнопки закачать
		if(result.contains("1"))
			bt_Jps.setVisibility(View.VISIBLE);
		// Each flag is checked on its own, so "12" shows both buttons, "2" only the AIP one and ""
		// none.
		if(result.contains("2"))
			bt_AIP.setVisibility(View.VISIBLE);
	}


	// проверить запросом HEAD, есть ли pdf файлы на серверах
	static class check_PDF_File extends AsyncTaskLoader<String> {

		check_PDF_File(Context context) {
			super(context);
		}

		@Override
		public String loadInBackground() {

			final StringBuilder st = new StringBuilder();
			try {
				HttpURLConnection urlConnection;
				URL url = new URL("https://charts.example/Airports/" + eng_id_ap + ".pdf");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("HEAD");
				// Asks for an uncompressed response, so the server does not apply a content
				// encoding.
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
				urlConnection.connect();

				int rc = urlConnection.getResponseCode();
				// The Location of a 301, 302 or 303 is requested once; a further redirect is not
				// followed and fails the 200 check below.
				if(rc == HttpURLConnection.HTTP_MOVED_PERM || rc == HttpURLConnection.HTTP_MOVED_TEMP || rc == HttpURLConnection.HTTP_SEE_OTHER) {
					String newUrl = urlConnection.getHeaderField("Location");
					urlConnection.disconnect();
					urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
					urlConnection.setRequestMethod("HEAD");
					urlConnection.setRequestProperty("Accept-Encoding", "identity");
					urlConnection.connect();
				}
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) st.append("1");
				urlConnection.disconnect();


				url = new URL("http://aip.example/download/AIP/" + eng_id_ap + ".pdf");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("HEAD");
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
				urlConnection.connect();
				rc = urlConnection.getResponseCode();
				if(rc == HttpURLConnection.HTTP_MOVED_PERM || rc == HttpURLConnection.HTTP_MOVED_TEMP || rc == HttpURLConnection.HTTP_SEE_OTHER) {
					String newUrl = urlConnection.getHeaderField("Location");
					urlConnection.disconnect();
					urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
					urlConnection.setRequestMethod("HEAD");
					urlConnection.setRequestProperty("Accept-Encoding", "identity");
					urlConnection.connect();
				}
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) st.append("2");
				urlConnection.disconnect();
			} catch(IOException e) {
				// Any I/O error clears both flags, even a "1" already found, so no button appears.
				st.setLength(0);

			}

			// Handler is null only if no dialog has been created yet; otherwise the message
			// reaches the latest dialog, whose callback ignores it once the dialog is gone.
			if(handler != null)
			{
				// закончили и пошлем-ка сообщение нашему грейту что готово
				Message message = new Message();
				Bundle bun = new Bundle();
				bun.putBoolean("end", true);
				bun.putString("end_data", st.toString());
				message.setData(bun);
				handler.sendMessage(message);
			}

			// Returned only to satisfy the loader; onLoadFinished does not read it.
			return st.toString();
		}
	}

	// перевод буквы в кириллице в латиницу
	static String cyr_to_lat(char ichar)
	{
		// Maps listed uppercase codes to one Latin letter each, for example 1042 to "W" and 1046
		// to "V"; any other char, such as a digit, is returned unchanged.
		switch(ichar) {
			case 1040: // А
				return "A";
			case 1041: // Б
				return "B";
			case 1042: // В
				return "W";
			case 1043: // Г
				return "G";
			case 1044: // Д
				return "D";
			case 1045: // Е
				return "E";
			case 1046: // Ж
				return "V";
			case 1047: // З
				return "Z";
			case 1048: // И
				return "I";
			case 1049: // Й
				return "J";
			case 1050: // К
				return "K";
			case 1051: // Л
				return "L";
			case 1052: // М
				return "M";
			case 1053: // Н
				return "N";
			case 1054: // О
				return "O";
			case 1055: // П
				return "P";
			case 1056: // Р
				return "R";
			case 1057: // С
				return "S";
			case 1058: // Т
				return "T";
			case 1059: // У
				return "U";
			case 1060: // Ф
				return "F";
			case 1061: // Х
				return "H";
			case 1062: // Ц
				return "C";
			case 1067: // Ы
				return "Y";
			case 1068: // Ь
				return "X";
			case 1071: // Я
				return "Q";
			default:
				return String.valueOf(ichar);
		}
	}
}
