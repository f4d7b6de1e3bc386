/*
 * Confirmation shown when leaving `gps_Route` with an unsaved route. Save runs the activity's own
 * `menu_save_route` options-menu action, so saving goes through the same code as the menu item.
 * Exit finishes the activity without saving, and Cancel only closes the dialog.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import ixsavio.base.R;
import ixsavio.gps.gps_Route;

/**
 * Выход из gps_Route с несохранённым маршрутом: сохранить (пункт меню menu_save_route), выйти без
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
						// This dispatches the item as if it had been picked from the options menu,
						// so the host's menu handling does the saving.
						act.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_save_route, 0);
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
