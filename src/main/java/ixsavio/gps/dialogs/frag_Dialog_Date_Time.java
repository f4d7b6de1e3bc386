/*
 * Lets the user pick a date and a time down to the second, then hands the chosen moment in
 * milliseconds to a destination picked by a mode number. A caller must call the static init first,
 * because it sets the shared static calendar and mode that everything else reads. onCreateDialog
 * builds the pickers and buttons, and onResume loads the calendar into them. From then on the date
 * and number listeners write every change back into that same calendar. On Save, modes 0 to 4 send
 * the value as Message.obj to another dialog's static handler, with what choosing 0 or 1, while
 * modes 5 and 6 store it in a gps_Map field and redraw the map view.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Date_Time extends DialogFragment implements OnValueChangeListener, OnDateChangedListener
{
	DatePicker dp;
	NumberPicker np_Hour, np_Min, np_Sec;
	/**
	 * Two-digit labels shown by the minute and second pickers, where the index equals the picker
	 * value.
	 */
	String[] sTime = new String[60];
	TextView tv_Week;
	/**
	 * Static and shared between init and the dialog instance; it stays null until init runs, so
	 * the listeners and set_Date_Time depend on init having been called.
	 */
	static Calendar calendar;
	private static int mode;
	private SimpleDateFormat df_EE;
	
	@Override
	public Dialog onCreateDialog(Bundle icicle)
	{
		LayoutInflater conct_li = getActivity().getLayoutInflater();
		View view = conct_li.inflate(R.layout.dialog_date_time, new LinearLayout(getActivity()), false);
		
		dp = (DatePicker) view.findViewById(R.id.dp_Date);
		
		// Pads values below 10 with a leading zero, so 7 becomes "07" and 42 stays "42".
		for(int i=0; i<60; i++)
			sTime[i] = (i<10 ? "0":"") + i ;
		
		// The hour picker has no displayed values, so it shows plain numbers 0 to 23.
		np_Hour = (NumberPicker) view.findViewById(R.id.np_Hour);
		np_Hour.setMinValue(0);
		np_Hour.setMaxValue(23);
		np_Hour.setOnValueChangedListener(this);

		np_Min = (NumberPicker) view.findViewById(R.id.np_Min);
		np_Min.setMinValue(0);
		np_Min.setMaxValue(59);
		np_Min.setDisplayedValues(sTime);
		np_Min.setOnValueChangedListener(this);
		
		np_Sec = (NumberPicker) view.findViewById(R.id.np_Sec);
		np_Sec.setMinValue(0);
		np_Sec.setMaxValue(59);
		np_Sec.setDisplayedValues(sTime);
		np_Sec.setOnValueChangedListener(this);
		
		tv_Week = (TextView) view.findViewById(R.id.tv_Week);
		
		Button btTek = (Button) view.findViewById(R.id.bt_Ttek);
		btTek.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Uses the device clock, or, when gps_Map.cur_T_mc is positive, that value plus
				// the default zone's raw offset; for example, a zone at +3 h adds 10800000 ms. The
				// raw offset leaves out daylight saving.
				calendar = Calendar.getInstance();
				if(gps_Map.cur_T_mc>0) calendar.setTimeInMillis(gps_Map.cur_T_mc +
						TimeZone.getDefault().getRawOffset());
				set_Date_Time();
			}
		});
		Button btSec0 = (Button) view.findViewById(R.id.bt_Sec0);
		btSec0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// NumberPicker.setValue does not fire onValueChange, so the calendar field is set
				// here by hand to stay in step.
				np_Sec.setValue(0);
				calendar.set(Calendar.SECOND, 0);
			}
		});
		Button btMin0 = (Button) view.findViewById(R.id.bt_Min_0);
		btMin0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				np_Min.setValue(0);
				calendar.set(Calendar.MINUTE, 0);
			}
		});

		
		// Landscape shows the full weekday name ("EEEE"), while portrait shows the short form
		// ("EE").
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			 df_EE = new SimpleDateFormat("EEEE", Locale.getDefault());
		else df_EE = new SimpleDateFormat("EE", Locale.getDefault());
		
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		
		// Modes 5 and 6 get their own title suffix, and every other mode gets the generic time
		// label.
		if(mode==5)
			builder.setTitle( getString(R.string.st_Date) + ", " +
				getString(R.string.isr_tv_time_Vzl) );
		else if(mode==6)
			builder.setTitle( getString(R.string.st_Date) + ", " +
				getString(R.string.track_Time_Pos) );
		else 
			builder.setTitle( getString(R.string.st_Date) + ", " +
				getString(R.string.st_Time) );
		
				builder.setView(view)
				.setPositiveButton(R.string.st_Save,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Message msg;
								// Each mode routes the picked milliseconds to a different
								// receiver; an unknown mode just closes the dialog without
								// delivering anything.
								switch (mode)
								{
								case 0: // frag_Dialog_Add_Rec.handler
									// If the receiving dialog has no handler, Save closes without
									// sending anything.
									if (frag_Dialog_Add_Rec.handler == null)
										return;
									msg = new Message();
									msg.obj = (Long) calendar.getTimeInMillis();
									frag_Dialog_Add_Rec.handler.sendMessage(msg);

									break;

								case 1: // frag_Dialog_Xron_Del.handler
									if (frag_Dialog_Xron_Del.handler == null)
										return;
									msg = new Message();
									msg.obj = (Long) calendar.getTimeInMillis();
									msg.what = 0;
									frag_Dialog_Xron_Del.handler.sendMessage(msg);

									break;

								case 2: // frag_Dialog_Xron_Del.handler
									if (frag_Dialog_Xron_Del.handler == null)
										return;
									msg = new Message();
									msg.obj = (Long) calendar.getTimeInMillis();
									msg.what = 1;
									frag_Dialog_Xron_Del.handler.sendMessage(msg);

									break;

								case 3: // frag_Dialog_Xron_Sel.handler
									if (frag_Dialog_Xron_Sel.handler == null)
										return;
									msg = new Message();
									msg.obj = (Long) calendar.getTimeInMillis();
									msg.what = 0;
									frag_Dialog_Xron_Sel.handler.sendMessage(msg);

									break;

								case 4: // frag_Dialog_Xron_Sel.handler
									if (frag_Dialog_Xron_Sel.handler == null)
										return;
									msg = new Message();
									msg.obj = (Long) calendar.getTimeInMillis();
									msg.what = 1;
									frag_Dialog_Xron_Sel.handler.sendMessage(msg);

									break;
									
								// Modes 5 and 6 cast the host activity to gps_Map, so they need to
								// be shown from that activity.
								case 5:
									((gps_Map) getActivity()).T_vzl = calendar.getTimeInMillis();
									((gps_Map) getActivity()).mapView.invalidate();

									break;
									
								case 6:
									((gps_Map) getActivity()).T_pos = calendar.getTimeInMillis();
									((gps_Map) getActivity()).mapView.invalidate();

									break;

								default:
									break;
								}
							}
						})
				.setNegativeButton(R.string.st_Cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						})
				.setCancelable(false)
				;
		
		// Reset exists only for the two map modes; it sets the stored time to 0 and then closes
		// the dialog.
		if(	mode==5 || mode==6 )
			builder.setNeutralButton(R.string.st_btn_Reset,
				new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						switch (mode)
						{
						case 5:
							((gps_Map) getActivity()).T_vzl = 0;
							((gps_Map) getActivity()).mapView.invalidate();
							break;
							
						case 6:
							((gps_Map) getActivity()).T_pos = 0;
							((gps_Map) getActivity()).mapView.invalidate();
							break;
						}
						dialog.cancel();
					}
				});
		return builder.create();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The placeholder date 0/0/0 only attaches the listener; set_Date_Time then loads the real
		// values. This runs on every resume, so the pickers are reloaded from the calendar each
		// time.
		dp.init(0, 0, 0, (OnDateChangedListener) this);
		set_Date_Time();
	}

	@Override
	public void onDateChanged( DatePicker view, int year, int monthOfYear,
		int dayOfMonth )
	{
		// Leaves the hour, minute and second untouched; the month is 0-based, as both DatePicker
		// and Calendar use it.
		calendar.set(year, monthOfYear, dayOfMonth);
		tv_Week.setText( df_EE.format(calendar.getTime()) );
	}

	@Override
	public void onValueChange(NumberPicker p, int i, int ii)
	{
		// Reads all three pickers no matter which one changed, so the picker and value parameters
		// are not needed.
		calendar.set(Calendar.HOUR_OF_DAY, np_Hour.getValue());
		calendar.set(Calendar.MINUTE, np_Min.getValue());
		calendar.set(Calendar.SECOND, np_Sec.getValue());
	}
	
	/**
	 * Устанавливаем данные при старте и по кнопке текущего времени
	 */
	void set_Date_Time()
	{
		dp.updateDate(
			calendar.get(Calendar.YEAR), 
			calendar.get(Calendar.MONTH), 
			calendar.get(Calendar.DAY_OF_MONTH)
			);
		
		tv_Week.setText( df_EE.format(calendar.getTime()) );
		
		// HOUR_OF_DAY gives 0 to 23, which matches the hour picker's range.
		np_Hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		np_Min.setValue(calendar.get(Calendar.MINUTE));
		np_Sec.setValue(calendar.get(Calendar.SECOND));
	}

	/**
	 * @param _date ноль (текущее время) или зафиксированная дата в мс
	 * @param _mode режим диалога
	 */
	public static void init(long _date, int _mode)
	{
		// A date of 0 or below means the current time; a positive value is used as exact
		// milliseconds.
		calendar = Calendar.getInstance();
		if( _date>0 )
			calendar.setTimeInMillis(_date);
		mode = _mode;
	}
}
