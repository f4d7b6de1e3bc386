package ixsavio.gps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void logFromHomeGrid() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pathIxsaVio", tmp.getRoot() + "/").commit();
		gps_Map.xron_time = null;
		IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
		home.findViewById(R.id.iv_mainGrid_6).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		gps_Xron x = Robolectric.buildActivity(gps_Xron.class, in).setup().get();
		ListView lv = x.findViewById(R.id.lv_Xron);
		assertEquals(0, lv.getAdapter().getCount()); // пустая БД - пустой список

		long now = System.currentTimeMillis(), h = 3600000L;
		rec(now - 3 * h, 0); rec(now - 3 * h + 600000, 2); rec(now - 3 * h / 2, 1); // полёт 1:30 с ППМ
		rec(now - 40 * 24 * h, 0); rec(now - 40 * 24 * h + h, 1);                 // старый полёт 1:00
		x.put_Data_to_Adapter();
		assertEquals(5, lv.getAdapter().getCount());
		TextView tv = x.findViewById(R.id.tv_Xron_Total);
		assertTrue(tv.getText().toString().contains(x.getString(R.string.xron_Total, 2, "2:30")));

		shadowOf(x).clickMenuItem(R.id.menu_Last_Week);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(tv.getText().toString().contains(x.getString(R.string.xron_Total, 1, "1:30")));

		// запись вручную (тип по умолчанию), время приходит из frag_Dialog_Date_Time
		shadowOf(x).clickMenuItem(R.id.menu_add);
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Message m = new Message();
		m.obj = now - h;
		frag_Dialog_Add_Rec.handler.sendMessage(m);
		ShadowLooper.idleMainLooper();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(4, lv.getAdapter().getCount());

		// удалить всё в выбранном диапазоне (неделя): остаётся старый полёт
		shadowOf(x).clickMenuItem(R.id.menu_del);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, lv.getAdapter().getCount());
		shadowOf(x).clickMenuItem(R.id.menu_Reset_Sel);
		assertEquals(2, lv.getAdapter().getCount());
	}

	static void rec(long t, int type) {
		ContentValues cv = new ContentValues();
		cv.put("Time", t);
		cv.put("Type", type);
		gps_Map.xron_time.insert("xron", null, cv);
	}
}
