/*
 * Offers two checkboxes and, on Delete, empties the weather folder, the aerodrome folder or both,
 * leaving the folders themselves in place. It then shows a green OK toast whatever was checked or
 * removed.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Удаление кэша погоды (папка Weather: METAR, TAF, MT, M36, GFS, NOTAM, картинки) и, по выбору,
 * файлов аэродромов (path_AP).
 */
public class frag_Dialog_Del_Cache extends DialogFragment {
	/**
	 * Initial state: weather checked, aerodromes unchecked. The listener keeps the array in step
	 * with the checkboxes, and the Delete handler reads it.
	 */
	final boolean[] checked = {true, false};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_Tl_Opt_Del_Weather_Cache)
				.setMultiChoiceItems(new String[]{getString(R.string.opt_Del_Pog_Cache), getString(R.string.tl_Opt_Del_AP)},
						checked, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								checked[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checked[0]) del_Content(IxsaVio.pathIxsaVio + "Weather");
						if (checked[1]) del_Content(IxsaVio.path_AP);
						myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}

	/** Удалить содержимое папки, саму папку оставить */
	static void del_Content(String dir) {
		File[] fs = new File(dir).listFiles();
		// listFiles returns null when the path is missing or is not a directory, so such a folder
		// is skipped silently.
		if (fs != null) for (File f : fs) Files.deleteDirOrFile(f);
	}
}
