package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.gps.ROUTE;
import ixsavio.gps.gps_Route;

/**
 * Выход из gps_Route с несохранённым маршрутом: сохранить (как menu_save_route), выйти без
 * сохранения или остаться.
 */
public class frag_Dialog_IShR_Save extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final gps_Route act = (gps_Route) getActivity();
		return new AlertDialog.Builder(act)
				.setTitle(R.string.GPS_Save_Dialog_Title)
				.setMessage(R.string.f_Dialog_Back_Message)
				.setPositiveButton(R.string.f_Dialog_msg_Save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ROUTE route = act.route;
						if (route.ppms.size() < 1) return;
						act.need_Save = false;
						if (route.name.isEmpty()) {
							frag_Dialog_Pick_File.init(1, IxsaVio.pathIxsaVio + "Routes" + File.separator + route.ppms.get(0).Name + "-" + route.ppms.get(route.ppms.size() - 1).Name + ".gpx");
							new frag_Dialog_Pick_File().show(getFragmentManager(), "frag_Dialog_Pick_File");
						} else {
							Bundle bun = new Bundle();
							bun.putInt("id", 4);
							bun.putInt("mode", 0);
							frag_Dialog_Load_Files.init(bun);
							new frag_Dialog_Load_Files().show(getFragmentManager(), "frag_Dialog_Load_Files");
						}
					}
				})
				.setNeutralButton(R.string.f_Dialog_msg_Exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
					}
				})
				.setNegativeButton(R.string.st_Cancel, null)
				.create();
	}
}
