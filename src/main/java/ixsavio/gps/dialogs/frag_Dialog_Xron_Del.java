/*
 * Builds a dialog that deletes rows from the xron table in gps_Map.xron_time within a time range,
 * optionally limited to one type picked in a spinner. The range starts from the gps_Xron
 * activity's t_beg and t_end, or the current time, and is changed through frag_Dialog_Date_Time,
 * whose picks return as messages to the static handler. Each change of range or type rebuilds the
 * SELECT in st_SQL and shows its row count. The delete button rewrites that same statement into a
 * DELETE, removing the rows last counted, then refreshes the activity's list.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;

public class frag_Dialog_Xron_Del extends DialogFragment implements View.OnClickListener {
	/**
	 * Public static and replaced on every onCreateDialog; what 0 sets time_beg and what 1 sets
	 * time_end, taking only Long payloads.
	 */
	public static Handler handler;
	/**
	 * Both formatters use the default locale and zone, so the labels show local date and time.
	 */
	SimpleDateFormat df_Data = new SimpleDateFormat("dd.MM.yyyy",
			Locale.getDefault());
	SimpleDateFormat df_Time = new SimpleDateFormat("HH:mm:ss",
			Locale.getDefault());
	TextView tv_Date_Beg, tv_Time_Beg, tv_Date_End, tv_Time_End, tv_Info;
	ArrayAdapter<String> a_type;
	Spinner sp_Type;
	long time_beg, time_end;
	/**
	 * Holds the SELECT last built by set_Info; the delete button reuses it, and set_Date_Time in
	 * onCreateDialog fills it before that button exists.
	 */
	private String st_SQL;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		LayoutInflater ltInflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams") View view = ltInflater.inflate(R.layout.dialog_xron_del, new LinearLayout(
				getActivity()), false);
		sp_Type = view.findViewById(R.id.sp_Type);
		a_type = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item) {
			// Both overrides cast to TextView, which is the root of simple_spinner_item, then set
			// size 20 and a fixed ARGB colour.
			@Override
			public View getView(int pos, View cnvtView, ViewGroup prnt) {
				View v = super.getView(pos, cnvtView, prnt);
				((TextView) v).setTextSize(20);
				((TextView) v).setTextColor(0xFFFFA0A0);
				return v;
			}

			@Override
			public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getDropDownView(position, cnvtView, prnt);
				((TextView) v).setTextSize(20);
				((TextView) v).setTextColor(0xFFFFA0A0);
				return v;
			}
		};
		// Position 0 is the all-types entry, so spinner position p maps to Type p − 1 in set_Info.
		a_type.add(getString(R.string.st_All_Type));
		a_type.addAll(getResources().getStringArray(R.array.xron_Type));
		sp_Type.setAdapter(a_type);
		sp_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				set_Info();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		tv_Date_Beg = view.findViewById(R.id.tv_Date_Beg);
		tv_Date_Beg.setOnClickListener(this);
		tv_Time_Beg = view.findViewById(R.id.tv_Time_Beg);
		tv_Time_Beg.setOnClickListener(this);
		tv_Date_End = view.findViewById(R.id.tv_Date_End);
		tv_Date_End.setOnClickListener(this);
		tv_Time_End = view.findViewById(R.id.tv_Time_End);
		tv_Time_End.setOnClickListener(this);
		tv_Info = view.findViewById(R.id.tv_Info);
		// Non-positive activity times fall back to now, so by default both ends are the same
		// instant.
		if (((gps_Xron) getActivity()).t_beg > 0) {
			time_beg = ((gps_Xron) getActivity()).t_beg;
		} else {
			time_beg = Calendar.getInstance().getTimeInMillis();
		}
		if (((gps_Xron) getActivity()).t_end > 0) {
			time_end = ((gps_Xron) getActivity()).t_end;
		} else {
			time_end = Calendar.getInstance().getTimeInMillis();
		}
		set_Date_Time();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Messages arriving after the dialog is gone are dropped, since set_Date_Time
				// writes to its views.
				if (getDialog() == null)
					return false;
				switch (msg.what) {
					case 0:
						if (msg.obj instanceof Long) {
							time_beg = (long) msg.obj;
						}
						break;
					case 1:
						if (msg.obj instanceof Long) {
							time_end = (long) msg.obj;
						}
						break;
				}
				// Even an unknown what or a non-Long payload still refreshes the labels and the
				// count.
				set_Date_Time();
				return false;
			}

		});
		adb.setTitle(R.string.tl_packet_Del_Rec)
				.setIcon(android.R.drawable.ic_delete)
				.setView(view)
				.setPositiveButton(R.string.st_Del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replacing "SELECT _id" with "DELETE" gives for example "DELETE FROM xron
						// WHERE Time BETWEEN 100 AND 200", the same filter whose count is on
						// screen.
						st_SQL = st_SQL.replace("SELECT _id", "DELETE");
						// The delete runs inside a transaction marked successful before
						// endTransaction, so it is committed as one step.
						gps_Map.xron_time.beginTransaction();
						gps_Map.xron_time.execSQL(st_SQL);
						gps_Map.xron_time.setTransactionSuccessful();
						gps_Map.xron_time.endTransaction();
						((gps_Xron) getActivity()).put_Data_to_Adapter();
						myToast.make_Green(getActivity(),
								R.string.st_Ok, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setCancelable(false);
		return adb.create();
	}

	@Override
	public void onClick(View v) {
		// The date and time views of one end open the same picker, seeded with that end's time and
		// code 1 for begin or 2 for end.
		switch (v.getId()) {
			case R.id.tv_Date_Beg:
			case R.id.tv_Time_Beg:
				frag_Dialog_Date_Time.init(time_beg, 1);
				break;
			case R.id.tv_Date_End:
			case R.id.tv_Time_End:
				frag_Dialog_Date_Time.init(time_end, 2);
				break;
		}
		// The picker receives its data only through the static init, so init runs before it is
		// created and shown.
		frag_Dialog_Date_Time dlg = new frag_Dialog_Date_Time();
		dlg.show(getFragmentManager(), "frag_Dialog_Date_Time");
	}

	private void set_Date_Time() {
		tv_Date_Beg.setText(df_Data.format(time_beg));
		// The parentheses hold the time minus the zone's raw offset; with +3 h, 15:00:00 shows
		// 15:00:00(12:00:00). The raw offset leaves out daylight saving.
		tv_Time_Beg.setText(df_Time.format(time_beg).concat("(")
				.concat(df_Time.format(time_beg - TimeZone.getDefault().getRawOffset()))
				.concat(")"));
		tv_Date_End.setText(df_Data.format(time_end));
		tv_Time_End.setText(df_Time.format(time_end).concat("(")
				.concat(df_Time.format(time_end - TimeZone.getDefault().getRawOffset()))
				.concat(")"));
		set_Info();
	}

	private void set_Info() {
		// min and max let the two ends be entered in either order, and BETWEEN includes both of
		// them.
		if (sp_Type.getSelectedItemPosition() < 1)
			st_SQL = "SELECT _id FROM xron WHERE Time BETWEEN " + Math.min(time_beg, time_end)
					+ " AND " + Math.max(time_beg, time_end);
		else
			st_SQL = "SELECT _id FROM xron WHERE Type = " + (sp_Type.getSelectedItemPosition() - 1)
					+ " AND Time BETWEEN " + Math.min(time_beg, time_end)
					+ " AND " + Math.max(time_beg, time_end);
		// Only the row count is read, and the cursor is closed right after.
		Cursor c = gps_Map.xron_time.rawQuery(st_SQL, null);
		tv_Info.setText(getString(R.string.st_Will_Rec_Del).concat(" ")
				.concat(String.valueOf(c.getCount())));
		c.close();
	}
}
