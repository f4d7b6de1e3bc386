/*
 * Lets the user pick one settings file name from a list and send that file through the system
 * share chooser. initLoad must run before the dialog is created, because onCreateDialog reads the
 * static name array that initLoad sets.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Отправка сохранённого файла настроек (.xml из pathIxsaVio); список задаёт initLoad.
 */
public class frag_Dialog_Share_Opt extends DialogFragment {
	/**
	 * Static, so every instance shares the list passed to initLoad, and it stays until the next
	 * call.
	 */
	static String[] saNames;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.op_Share_Opt)
				.setItems(saNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/xml")
								.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + saNames[i])
								.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + IxsaVio.pathIxsaVio + saNames[i]));
						startActivity(Intent.createChooser(intent, getString(R.string.st_Share)));
					}
				}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	public static void initLoad(String[] files) {
		frag_Dialog_Share_Opt.saNames = files;
	}
}
