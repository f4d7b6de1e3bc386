/*
 * Lets the user pick a start and end time for the timing log shown by `gps_Xron`. Tapping either
 * label opens `frag_Dialog_Date_Time` in mode 3 or 4 with the current value. The chosen time comes
 * back through the static handler: `what` 0 for the start, anything else for the end, with the
 * time in `obj`. OK writes both times to the activity in ascending order and reloads its data.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.R;
import ixsavio.gps.gps_Xron;

/**
 * Выбор диапазона времени журнала хронометража; начало и конец задаются в frag_Dialog_Date_Time
 * (режимы 3 и 4).
 */
public class frag_Dialog_Xron_Sel extends DialogFragment implements View.OnClickListener {
	/** what 0 - начало, 1 - конец; obj - Long, мс */
	public static Handler handler;
	/**
	 * Uses the device locale and time zone, and only for the two labels.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
	TextView tv_Beg, tv_End;
	long time_beg, time_end;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		@SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_xron_sel,
				new LinearLayout(getActivity()), false);
		tv_Beg = view.findViewById(R.id.tv_Date_Beg);
		tv_End = view.findViewById(R.id.tv_Date_End);
		tv_Beg.setOnClickListener(this);
		tv_End.setOnClickListener(this);
		final gps_Xron act = (gps_Xron) getActivity();
		// без границы - текущее время
		long now = Calendar.getInstance().getTimeInMillis();
		// A bound of 0 or less means none is set, so the current time is shown; on first open both
		// labels show now.
		time_beg = act.t_beg > 0 ? act.t_beg : now;
		time_end = act.t_end > 0 ? act.t_end : now;
		set_Date_Time();
		// Replaced each time a dialog is built. Messages that arrive once the dialog is gone are
		// dropped by the `getDialog` check.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Anything other than a Long in `obj` is ignored. Returning false lets the
				// Handler's own `handleMessage` also run.
				if (getDialog() == null || !(msg.obj instanceof Long)) return false;
				if (msg.what == 0) time_beg = (Long) msg.obj;
				else time_end = (Long) msg.obj;
				set_Date_Time();
				return false;
			}
		});
		// Not cancelable, so back and outside taps don't close it; only the two buttons do.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_Manual_Sel)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order is fixed here, e.g. start 12:00 and end 10:00 are stored as
						// 10:00 to 12:00.
						act.t_beg = Math.min(time_beg, time_end);
						act.t_end = Math.max(time_beg, time_end);
						act.put_Data_to_Adapter();
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}

	@Override
	public void onClick(View v) {
		// Mode 3 edits the start and mode 4 the end; the picked value returns through `handler`.
		if (v == tv_Beg) frag_Dialog_Date_Time.init(time_beg, 3);
		else frag_Dialog_Date_Time.init(time_end, 4);
		new frag_Dialog_Date_Time().show(getFragmentManager(), "frag_Dialog_Date_Time");
	}

	void set_Date_Time() {
		tv_Beg.setText(getString(R.string.xron_Date_beg) + " " + df.format(time_beg));
		tv_End.setText(getString(R.string.xron_Date_end) + " " + df.format(time_end));
	}
}
