/*
 * Asks for a name in a bare EditText. If the name is non-empty and no such file exists, it creates
 * an empty .pnd database under GPSMap, closes the handle that createDB returns, shows a green OK
 * toast and reloads the list of navigation databases.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.load_Objects;

/** Новая пустая навигационная база GPSMap/имя.pnd; существующую не трогаем. */
public class frag_Dialog_Create_DB extends DialogFragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText et_NameDB = new EditText(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.DB_set_Name_DB)
				.setMessage(R.string.DB_msg_create_DB)
				.setView(et_NameDB)
				.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String name = et_NameDB.getText().toString().trim();
						if (name.isEmpty()) myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, myToast.LONG).show();
						// createDB очищает таблицы существующего файла
						else if (frag_Dialog_Uprav_DB.file(name).exists()) myToast.make_Red(getActivity(), R.string.DB_exist_file_DB, myToast.LONG).show();
						else {
							// Creates GPSMap if it is absent so that createDB can make the file;
							// the result is ignored, since an existing directory is fine.
							frag_Dialog_Uprav_DB.file(name).getParentFile().mkdirs();
							// This path is built directly from pathIxsaVio, while the existence
							// check used file(name), so both must resolve to the same file for the
							// check to protect it.
							load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pnd").close();
							myToast.make_Green(getActivity(), R.string.st_Ok, myToast.LONG).show();
							// Reloads the list so that the new base is offered at once.
							frag_Dialog_Uprav_DB.reload_nav_dbs(getActivity());
						}
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}
}
