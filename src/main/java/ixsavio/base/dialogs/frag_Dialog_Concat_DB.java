/*
 * Shows every .pnd name from frag_Dialog_Uprav_DB.list_PND as a multi-choice list with a name
 * field for the new base. On OK it validates the choice, asks for confirmation, and then hands the
 * work to frag_Dialog_Load_DB. The parameters go through the static init(Bundle) before the new
 * fragment is shown: id 2, the new name, and the full paths of the checked files.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Объединение отмеченных баз GPSMap/*.pnd в новую: concat_DB (Load_DB id 2) переносит объекты и
 * удаляет исходные файлы.
 */
public class frag_Dialog_Concat_DB extends DialogFragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_concat_db, new LinearLayout(getActivity()), false);
		final EditText et_NameDB = view.findViewById(R.id.et_NameDB);
		final ListView lv = view.findViewById(R.id.lv_PND);
		final ArrayList<String> names = frag_Dialog_Uprav_DB.list_PND();
		final FragmentManager fm = getFragmentManager(); // окно уже закрыто, когда подтверждают
		lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.DB_concat_Set_DB)
				.setView(view)
				.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final ArrayList<String> list = new ArrayList<>();
						StringBuilder sb = new StringBuilder();
						SparseBooleanArray ch = lv.getCheckedItemPositions();
						// Walks the positions in display order, so list holds the checked paths in
						// that order and sb gathers their names one per line for the confirmation
						// text.
						for (int i = 0; i < names.size(); i++) if (ch.get(i)) {
							list.add(frag_Dialog_Uprav_DB.file(names.get(i)).getPath());
							sb.append(names.get(i)).append("\n");
						}
						final String name = et_NameDB.getText().toString().trim();
						// At least two checked bases are needed. Each failed check shows a long
						// red toast and returns, and since the button has already closed this
						// dialog, the user has to reopen it.
						if (list.size() < 2) {
							myToast.make_Red(getActivity(), R.string.DB_not_check_DB_error, myToast.LONG).show();
							return;
						}
						if (name.isEmpty()) {
							myToast.make_Red(getActivity(), R.string.DB_null_Name_DB, myToast.LONG).show();
							return;
						}
						// новая база создаётся с нуля: имя не должно совпадать с существующей
						if (frag_Dialog_Uprav_DB.file(name).exists()) {
							myToast.make_Red(getActivity(), R.string.DB_exist_file_DB, myToast.LONG).show();
							return;
						}
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.DB_concat_Name)
								.setMessage(getString(R.string.DB_check_DB_1) + "\n" + sb + getString(R.string.DB_check_DB_2) + " " + name)
								.setPositiveButton(R.string.st_Ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int w) {
										// Open navigation databases are closed before the loader
										// is started on these files.
										frag_Dialog_Uprav_DB.close_nav_dbs();
										Bundle b = new Bundle();
										b.putInt("id", 2);
										b.putString("name", name);
										b.putStringArrayList("list_db", list);
										// init must come before show, because the loader receives
										// its parameters through this static call rather than
										// through fragment arguments.
										frag_Dialog_Load_DB.init(b);
										new frag_Dialog_Load_DB().show(fm, "frag_Dialog_Load_DB");
									}
								})
								.setNegativeButton(R.string.st_Cancel, null)
								.create().show();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}
}
