/*
 * Lists the .pnd navigation databases in the GPSMap folder and, when one is tapped, offers rename
 * or delete. Both actions close every open database in gps_Map.nav_dbs before touching the file.
 * Afterwards, refresh rebuilds the list and, if the host is the map, reopens the databases. Names
 * in the list have no extension; file() adds the folder and the extension back.
 */
package ixsavio.base.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

/**
 * Управление навигационными базами GPSMap/*.pnd: по нажатию на базу - переименовать или удалить
 * (массив list_Act_Uprav_DB). Открытые базы закрываются, после изменения карта их перечитывает.
 */
public class frag_Dialog_Uprav_DB extends DialogFragment {

	/**
	 * Backs the list view. refresh refills it in place, so the open dialog shows the current
	 * files.
	 */
	ArrayAdapter<String> a_DB;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_uprav_db, new LinearLayout(getActivity()), false);
		ListView lv = view.findViewById(R.id.lv_PND);
		a_DB = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list_PND());
		lv.setAdapter(a_DB);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final String name = a_DB.getItem(position);
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.uprav_DB_tl_Act) + " " + name)
						.setItems(R.array.list_Act_Uprav_DB, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// Item 0 of list_Act_Uprav_DB renames; any other item deletes.
								if (which == 0) rename(name);
								else delete(name);
							}
						}).create().show();
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.GPS_menu_Uprav_DB)
				.setView(view)
				.setPositiveButton(R.string.st_Close, null)
				.create();
	}

	void rename(final String name) {
		final EditText et = new EditText(getActivity());
		et.setText(name);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.DB_set_Name_DB)
				.setView(et)
				.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						String nn = et.getText().toString().trim();
						// A blank name is rejected before any file is touched.
						if (nn.isEmpty()) {
							myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, myToast.LONG).show();
							return;
						}
						File f = file(nn);
						// An existing target, including the current name left unchanged, stops the
						// rename so no database is overwritten.
						if (f.exists()) {
							myToast.make_Red(getActivity(), R.string.DB_exist_file_DB, myToast.LONG).show();
							return;
						}
						// Open handles are closed first so the file is not in use while it is
						// renamed.
						close_nav_dbs();
						if (file(name).renameTo(f)) myToast.make_Green(getActivity(), R.string.st_Ok, myToast.LONG).show();
						else myToast.make_Red(getActivity(), R.string.st_Error, myToast.LONG).show();
						refresh();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create().show();
	}

	void delete(final String name) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.st_Del)
				.setMessage(getString(R.string.uprav_Budut_Del) + "\n" + name)
				.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						close_nav_dbs();
						// deleteDatabase removes the database file together with its journal and
						// related side files, and reports whether anything was deleted.
						if (SQLiteDatabase.deleteDatabase(file(name))) myToast.make_Green(getActivity(), R.string.st_Ok, myToast.LONG).show();
						else myToast.make_Red(getActivity(), R.string.st_Error, myToast.LONG).show();
						refresh();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create().show();
	}

	/**
	 * Runs after every change. It lists the folder again, then closes and possibly reopens the
	 * databases through reload_nav_dbs.
	 */
	void refresh() {
		a_DB.clear();
		a_DB.addAll(list_PND());
		reload_nav_dbs(getActivity());
	}

	static File file(String name) {
		return new File(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pnd");
	}

	/** имена баз GPSMap/*.pnd без расширения, по алфавиту */
	static ArrayList<String> list_PND() {
		ArrayList<String> l = new ArrayList<>();
		File[] fl = new File(IxsaVio.pathIxsaVio + "GPSMap").listFiles();
		// Keeps only names ending in .pnd and strips the four-character extension, so "base.pnd"
		// becomes "base". A missing folder gives null and so an empty list.
		if (fl != null) for (File f : fl) if (f.getName().endsWith(".pnd")) l.add(f.getName().substring(0, f.getName().length() - 4));
		java.util.Collections.sort(l);
		return l;
	}

	/** закрыть открытые базы (как frag_Dialog_Load_DB после загрузки) */
	static void close_nav_dbs() {
		if (gps_Map.nav_dbs != null) for (SQLiteDatabase db : gps_Map.nav_dbs) if (db != null) db.close();
		// Nulling the array marks that nothing is open, so a second call does nothing.
		gps_Map.nav_dbs = null;
	}

	/** закрыть базы и, если окно - карта, открыть их заново */
	static void reload_nav_dbs(Activity act) {
		close_nav_dbs();
		// Only a gps_Map host can reopen the databases.
		if (act instanceof gps_Map) ((gps_Map) act).load_nav_dbs();
	}
}
