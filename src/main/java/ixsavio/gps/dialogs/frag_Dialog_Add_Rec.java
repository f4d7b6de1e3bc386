/*
 * Adds one entry to the xron table: a type picked from the xron_Type list and a timestamp that
 * starts at the current time. Tapping the date opens frag_Dialog_Date_Time, which sends the chosen
 * time back through the static handler. Save inserts Time and Type and asks the host gps_Xron to
 * reload its list.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;

/**
 * Ручное добавление записи в журнал хронометража: тип из xron_Type и время (frag_Dialog_Date_Time,
 * режим 0).
 */
public class frag_Dialog_Add_Rec extends DialogFragment {
	/** Приём времени от frag_Dialog_Date_Time: msg.obj - Long, мс */
	public static Handler handler;
	/**
	 * Epoch milliseconds of the entry; the value set here is always a whole number of seconds.
	 */
	long time;
	TextView tv_Date;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		@SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_rec,
				new LinearLayout(getActivity()), false);
		final Spinner sp_Type = view.findViewById(R.id.sp_Type);
		sp_Type.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.xron_Type)));
		tv_Date = view.findViewById(R.id.tv_Date_Beg);
		// Integer division drops the milliseconds, so 12345 becomes 12000.
		time = Calendar.getInstance().getTimeInMillis() / 1000 * 1000; // целые секунды
		set_Date();
		tv_Date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is given the current value and mode 0 before it is shown.
				frag_Dialog_Date_Time.init(time, 0);
				new frag_Dialog_Date_Time().show(getFragmentManager(), "frag_Dialog_Date_Time");
			}
		});
		// The handler is replaced on every onCreateDialog, so only the latest instance receives
		// times.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Ignores messages after the dialog is gone and any message whose obj is not a
				// Long.
				if (getDialog() == null || !(msg.obj instanceof Long)) return false;
				time = (Long) msg.obj;
				set_Date();
				return false;
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.xron_Type_Rec)
				.setView(view)
				.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContentValues cv = new ContentValues();
						cv.put("Time", time);
						// Type is stored as the spinner position, so the order of xron_Type
						// defines the stored codes. The host activity must be gps_Xron for the
						// reload that follows.
						cv.put("Type", sp_Type.getSelectedItemPosition());
						gps_Map.xron_time.insert("xron", null, cv);
						((gps_Xron) getActivity()).put_Data_to_Adapter();
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false).create();
	}

	void set_Date() {
		// Formats time with seconds in the device locale.
		tv_Date.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(time));
	}
}
