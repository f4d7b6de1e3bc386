/*
 * Lists timing records from the xron table as formatted time, type name and, for a landing that
 * follows a take-off, the flight time between them, and totals those flights for the current time
 * window. The window t_beg..t_end is set from the options menu or from dialogs. Every change ends
 * in put_Data_to_Adapter, which rebuilds the shared list al from a fresh query and refreshes the
 * adapter and the total line. The database handle lives in gps_Map.xron_time and is opened here
 * only when it is still null. Context-menu deletion finds the row id through al, so al must match
 * the rows on screen.
 */
package ixsavio.gps;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.dialogs.frag_Dialog_Add_Rec;
import ixsavio.gps.dialogs.frag_Dialog_Xron_Del;
import ixsavio.gps.dialogs.frag_Dialog_Xron_Sel;

/**
 * Журнал хронометража: записи таблицы xron (время, тип из xron_Type), выборка по времени,
 * итог налёта (взлёт - посадка).
 */
public class gps_Xron extends Activity {
	/**
	 * Zero or negative disables that side of the filter; when both are positive their order does
	 * not matter, because the query takes their min and max.
	 */
	public long t_beg, t_end; // границы выборки, мс; <=0 - без границы
	/**
	 * Backing rows for the adapter, with keys id, T, Type and Fly; a list position is also the
	 * index into al, which context deletion relies on.
	 */
	final ArrayList<Map<String, String>> al = new ArrayList<>();
	SimpleAdapter sa;
	TextView tv_Total;
	String[] types;
	final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, so the layout is inflated
		// with it.
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xron);
		setTitle(R.string.menu_Xron);
		// БД хронометража открывает карта; без карты открываем её здесь
		if (gps_Map.xron_time == null) {
			gps_Map.xron_time = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks"
					+ File.separator + "xron.db", null);
			// Time holds epoch milliseconds, which df.format and the menu bounds assume.
			gps_Map.xron_time.execSQL("CREATE TABLE IF NOT EXISTS xron (_id INTEGER PRIMARY KEY AUTOINCREMENT, Time INTEGER, Type INTEGER)");
		}
		types = getResources().getStringArray(R.array.xron_Type);
		tv_Total = findViewById(R.id.tv_Xron_Total);
		ListView lv = findViewById(R.id.lv_Xron);
		lv.setEmptyView(findViewById(R.id.tv_Xron_Empty));
		// строка: время записи, тип, время полёта (у посадки)
		sa = new SimpleAdapter(this, al, R.layout.item_total_time, new String[]{"T", "Type", "Fly"},
				new int[]{R.id.tv_TT_Name, R.id.tv_TT_RVP, R.id.tv_TT_OVP});
		lv.setAdapter(sa);
		registerForContextMenu(lv);
		put_Data_to_Adapter();
	}

	public void put_Data_to_Adapter() {
		al.clear();
		String sql = "SELECT _id, Time, Type FROM xron";
		String[] args = null;
		if (t_beg > 0 && t_end > 0) {
			sql += " WHERE Time BETWEEN ? AND ?";
			// Example: t_beg 100 and t_end 50 give BETWEEN 50 AND 100.
			args = new String[]{String.valueOf(Math.min(t_beg, t_end)), String.valueOf(Math.max(t_beg, t_end))};
		} else if (t_beg > 0) {
			sql += " WHERE Time >= ?";
			args = new String[]{String.valueOf(t_beg)};
		} else if (t_end > 0) {
			sql += " WHERE Time <= ?";
			args = new String[]{String.valueOf(t_end)};
		}
		// Chronological order is required, because take-offs are paired with the next landing as
		// rows are read.
		Cursor c = gps_Map.xron_time.rawQuery(sql + " ORDER BY Time", args);
		long t_vzl = 0, sum = 0;
		int n = 0;
		while (c.moveToNext()) {
			long t = c.getLong(1);
			int type = c.getInt(2);
			Map<String, String> m = new HashMap<>();
			m.put("id", c.getString(0));
			m.put("T", df.format(t));
			// A type code outside the xron_Type array is shown as its number.
			m.put("Type", type >= 0 && type < types.length ? types[type] : String.valueOf(type));
			m.put("Fly", "");
			// A later take-off replaces an unpaired earlier one, so take-off, take-off, landing
			// counts one flight from the second take-off.
			if (type == 0) t_vzl = t; // взлёт
			else if (type == 1 && t_vzl > 0) { // посадка после взлёта - полёт
				m.put("Fly", toHM(t - t_vzl));
				sum += t - t_vzl;
				n++;
				t_vzl = 0;
			}
			al.add(m);
		}
		c.close();
		// Example: flights of 3000000 and 2400000 ms give n 2 and a total of toHM(5400000), which
		// is 1:30.
		tv_Total.setText((t_beg > 0 ? df.format(t_beg) : "...") + " - " + (t_end > 0 ? df.format(t_end) : "...")
				+ "\n" + getString(R.string.xron_Total, n, toHM(sum)));
		sa.notifyDataSetChanged();
	}

	/**
	 * Hours do not wrap at 24: 95400000 ms gives 26 hours and 1590 % 60 = 30 minutes, so 26:30.
	 */
	static String toHM(long ms) {
		return String.format(Locale.US, "%d:%02d", ms / 3600000, ms / 60000 % 60);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gps_xron, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// cal starts at now; the window cases move it back to form the start bound, while now
		// stays the end bound.
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		switch (item.getItemId()) {
			case R.id.menu_add:
				new frag_Dialog_Add_Rec().show(getFragmentManager(), "frag_Dialog_Add_Rec");
				return true;
			case R.id.menu_del:
				new frag_Dialog_Xron_Del().show(getFragmentManager(), "frag_Dialog_Xron_Del");
				return true;
			case R.id.menu_Manual_Sel:
				new frag_Dialog_Xron_Sel().show(getFragmentManager(), "frag_Dialog_Xron_Sel");
				return true;
			case R.id.menu_Reset_Sel:
				t_beg = t_end = 0;
				// Uses break rather than return, so the list reloads with no bounds.
				break;
			case R.id.menu_Last_Day:
				cal.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.menu_Last_Week:
				cal.add(Calendar.DAY_OF_MONTH, -7);
				break;
			case R.id.menu_Last_Month:
				cal.add(Calendar.MONTH, -1);
				break;
			case R.id.menu_Last_Year:
				cal.add(Calendar.YEAR, -1);
				break;
			case R.id.menu_Cur_Month: // с начала месяца (года) до сейчас
			case R.id.menu_Cur_Year:
				// Month uses day 1 of the month and year uses day 1 of the year; the steps below
				// then move the time back to midnight.
				cal.set(item.getItemId() == R.id.menu_Cur_Year ? Calendar.DAY_OF_YEAR : Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				break;
			case R.id.menu_Share_CSV:
				share_CSV();
				return true;
			default:
				return false;
		}
		// Every window case except reset ends at the moment the menu was opened.
		if (item.getItemId() != R.id.menu_Reset_Sel) {
			t_beg = cal.getTimeInMillis();
			t_end = now;
		}
		put_Data_to_Adapter();
		return true;
	}

	/** Выборка в CSV (время;тип;полёт) и отправка файла */
	void share_CSV() {
		StringBuilder sb = new StringBuilder();
		// Exports al as it is shown, so the current window applies; there is no header row, and
		// Fly is empty for rows that are not landings.
		for (Map<String, String> m : al)
			sb.append(m.get("T")).append(';').append(m.get("Type")).append(';').append(m.get("Fly")).append('\n');
		// The same file is overwritten on every export.
		String fn = IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron.csv";
		try {
			Files.writeFile(fn, sb.toString());
		} catch (IOException e) {
			myToast.make_Red(this, R.string.st_Error, myToast.SHORT).show();
			// On a write failure no share intent is sent.
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "xron.csv");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fn));
		startActivity(Intent.createChooser(share, getString(R.string.st_Share)));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.gps_xron_cm, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_del_rec) return super.onContextItemSelected(item);
		int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// The row is deleted by its _id, not by its list position, and the list is then reloaded
		// from the database.
		gps_Map.xron_time.delete("xron", "_id = ?", new String[]{al.get(pos).get("id")});
		put_Data_to_Adapter();
		return true;
	}
}
