/*
 * Tests the timing log screen gps_Xron opened from home grid cell 6. Records are written through
 * gps_Map.rec_DB_trk_Or_xron, which takes its time from the static gps_Map.cur_T_mc, so rec() sets
 * that field before each call. After period filters, manual entries and deletion, the test checks
 * the list count and the total line (number of flights and summed time). open() builds gps_Map
 * without setup only to write records, and clears the static xron_time so a value left by an
 * earlier test cannot leak in.
 */
package ixsavio.gps;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Add_Rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Журнал хронометража с главного экрана: записи, выборка по времени с итогом, ручная запись, удаление */
@RunWith(RobolectricTestRunner.class)
public class XronTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	gps_Xron open() {
		MapSourcesTest.app(tmp.getRoot());
		gps_Map.xron_time = null;
		IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
		home.findViewById(R.id.iv_mainGrid_6).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(gps_Xron.class.getName(), in.getComponent().getClassName());
		// Built but not set up: only its record-writing method is used.
		map = Robolectric.buildActivity(gps_Map.class).get();
		return Robolectric.buildActivity(gps_Xron.class, in).setup().get();
	}

	@Test
	public void logFromHomeGrid() {
		gps_Xron x = open();
		ListView lv = x.findViewById(R.id.lv_Xron);
		assertEquals(0, lv.getAdapter().getCount()); // пустая БД - пустой список

		// записи пишет карта (rec_DB_trk_Or_xron) с временем GPS cur_T_mc
		long now = System.currentTimeMillis(), h = 3600000L;
		// Two flights: one from 3 h ago to 1.5 h ago with a type 2 record in between (1:30), and
		// one 40 days back lasting 1:00; the total reads 2 flights, 2:30.
		rec(now - 3 * h, 0); rec(now - 3 * h + 600000, 2); rec(now - 3 * h / 2, 1); // полёт 1:30 с ППМ
		rec(now - 40 * 24 * h, 0); rec(now - 40 * 24 * h + h, 1);                 // старый полёт 1:00
		// The list does not refresh on its own after records are written; this reloads it from the
		// database.
		x.put_Data_to_Adapter();
		assertEquals(5, lv.getAdapter().getCount());
		TextView tv = x.findViewById(R.id.tv_Xron_Total);
		assertTrue(tv.getText().toString().contains(x.getString(R.string.xron_Total, 2, "2:30")));

		shadowOf(x).clickMenuItem(R.id.menu_Last_Week);
		// The last-week filter keeps only the three records of the recent flight.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(tv.getText().toString().contains(x.getString(R.string.xron_Total, 1, "1:30")));

		// запись вручную (тип по умолчанию), время приходит из frag_Dialog_Date_Time
		shadowOf(x).clickMenuItem(R.id.menu_add);
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The time picker is bypassed: a Message whose obj is a millisecond time is posted to the
		// dialog's static handler.
		Message m = new Message();
		m.obj = now - h;
		frag_Dialog_Add_Rec.handler.sendMessage(m);
		ShadowLooper.idleMainLooper();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The new record is one hour ago, inside the week filter, so the count grows from 3 to 4.
		assertEquals(4, lv.getAdapter().getCount());

		// удалить всё в выбранном диапазоне (неделя): остаётся старый полёт
		shadowOf(x).clickMenuItem(R.id.menu_del);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Deletion covers only the current range, so the list is empty until the selection is
		// reset and the two 40-day-old records show again.
		assertEquals(0, lv.getAdapter().getCount());
		shadowOf(x).clickMenuItem(R.id.menu_Reset_Sel);
		assertEquals(2, lv.getAdapter().getCount());
	}

	/** Период вручную: начало в frag_Dialog_Date_Time (режим 3) на сутки назад */
	@Test
	public void manualRange() {
		gps_Xron x = open();
		long now = System.currentTimeMillis();
		rec(now - 3 * 86400000L, 0);
		rec(now - 3600000L, 1);
		shadowOf(x).clickMenuItem(R.id.menu_Manual_Sel);
		ShadowLooper.idleMainLooper();
		AlertDialog sel = (AlertDialog) ShadowDialog.getLatestDialog();
		sel.findViewById(R.id.tv_Date_Beg).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dt = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) dt.findViewById(R.id.dp_Date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		sel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A day is 86,400,000 ms; the window of 86,000,000 to 87,000,000 ms back shows the start
		// was set about one day earlier.
		assertTrue(x.t_beg < now - 86000000L && x.t_beg > now - 87000000L);
		// Only the record from one hour ago falls in the range; the one three days back is
		// excluded.
		assertEquals(1, ((ListView) x.findViewById(R.id.lv_Xron)).getAdapter().getCount());
	}

	/** Взлёт 08:00:00 введён вручную через выбор времени, посадка 09:00:00 записана картой: налёт 1:00 */
	@Test
	public void manualTakeOffGivesWholeHour() {
		gps_Xron x = open();
		shadowOf(x).clickMenuItem(R.id.menu_add);
		ShadowLooper.idleMainLooper();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog(); // тип по умолчанию - взлёт
		add.findViewById(R.id.tv_Date_Beg).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dt = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker h = dt.findViewById(R.id.np_Hour);
		h.setValue(8);
		((NumberPicker) dt.findViewById(R.id.np_Min)).setValue(0);
		((NumberPicker) dt.findViewById(R.id.np_Sec)).setValue(0);
		((NumberPicker.OnValueChangeListener) x.getFragmentManager().findFragmentByTag("frag_Dialog_Date_Time")).onValueChange(h, 7, 8);
		dt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
		// Truncated to whole seconds so landing minus the 08:00:00 takeoff is exactly one hour.
		rec(c.getTimeInMillis() / 1000 * 1000, 1);
		x.put_Data_to_Adapter();
		assertTrue(((TextView) x.findViewById(R.id.tv_Xron_Total)).getText().toString().contains(x.getString(R.string.xron_Total, 1, "1:00")));
	}

	gps_Map map;

	/**
	 * The time is put into the static field that the map reads, then a record of the given type is
	 * written.
	 */
	void rec(long t, int type) {
		gps_Map.cur_T_mc = t;
		map.rec_DB_trk_Or_xron(false, type);
	}
}
