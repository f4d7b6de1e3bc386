/*
 * Lets the user pick an aerodrome, or a route between two aerodromes, and fetch weather for it.
 * onResume does one of two things: it starts loading the navigation databases, or it fills the
 * shared autocomplete adapter from them. It then rebuilds the weather-map list from MeteoMaps.txt.
 * Button clicks go through find_AP, which turns the first word of the input into a WP. load_Meteo
 * then hands a URL and that WP to frag_Dialog_Load_Meteo, while load_Razrez and the map rows open
 * Sput with six fields describing the image. Accepted requests are kept in the preferences as
 * last-ten lists, which show_Last offers back.
 */
package ixsavio.pog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;
import ixsavio.pog.dialogs.frag_Dialog_GFS;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;

/**
 * Погода: аэродром из навигационных БД (или код ИКАО), загрузка и расшифровка METAR/TAF/NOTAM (load_Meteo,
 * ответ в Rez), прогноз GFS, разрез по маршруту между аэродромами и метеокарты из MeteoMaps.txt (картинка в Sput).
 */
public class Pog extends Activity implements View.OnClickListener {
	/** Серверы METAR (lp_Server_METAR - индекс), к адресу добавляется код ИКАО */
	static final String[] srv_METAR = {"http://meteo.example/metar/", "http://wx.example/metar/"};
	/** Сервер NOTAM (JSON со строками rows), к адресу добавляется код ИКАО */
	static final String srv_NOTAM = "http://meteo.example/notam/";
	public frag_Dialog_GFS f_d_GFS;
	/**
	 * One adapter serves both the aerodrome field and the route field, so refilling it in
	 * setAdapter updates both.
	 */
	ArrayAdapter<String> adapter;
	AutoCompleteTextView actvAP;
	MultiAutoCompleteTextView mactvRaz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pog);
		setTitle(R.string.Pog_Title);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
		actvAP = findViewById(R.id.actvAP);
		actvAP.setAdapter(adapter);
		mactvRaz = findViewById(R.id.mactvRaz);
		mactvRaz.setAdapter(adapter);
		// CommaTokenizer lets the route field complete each comma-separated aerodrome on its own,
		// matching the comma split in load_Razrez.
		mactvRaz.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		for (int id : new int[]{R.id.btnLoad, R.id.btnTAF, R.id.btnMT, R.id.btnM36, R.id.btnGFS, R.id.btnNOTAM, R.id.btnLast,
				R.id.btnRaz, R.id.btnLast_Raz})
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When nav_dbs is null the load dialog is shown instead, since setAdapter would iterate
		// nav_dbs.
		if (gps_Map.nav_dbs == null) { // навигационные БД не загружены
			Bundle state = new Bundle();
			state.putBoolean("nav", true);
			state.putBoolean("AP", true);
			state.putBoolean("WP", false);
			state.putBoolean("Area", false);
			frag_Dialog_Load_Objects.init(state);
			new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
		} else setAdapter();
		// Runs on every resume, so the list reflects the file as it is now, for example after
		// returning from Options.
		show_Maps();
	}

	/** Метеокарты из MeteoMaps.txt (Опции - Погода), строка "Название|файл|URL|Start|End|Begin"; нажатие открывает Sput */
	void show_Maps() {
		LinearLayout ll = findViewById(R.id.ll_Maps);
		// Keeps the first child and drops the rest, so repeated resumes rebuild the list without
		// duplicating rows.
		ll.removeViews(1, ll.getChildCount() - 1);
		try {
			for (String line : Files.readFile(new File(IxsaVio.pathIxsaVio + "MeteoMaps.txt")).split("\n")) {
				// The -1 limit keeps trailing empty fields, so a line ending in an empty Begin
				// still yields six parts; shorter lines are skipped.
				final String[] m = line.split("\\|", -1);
				if (m.length < 6) continue;
				TextView tv = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, ll, false);
				tv.setText(m[0]);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open_Sput(m);
					}
				});
				ll.addView(tv);
			}
		} catch (IOException e) { } // список не загружен
		ll.setVisibility(ll.getChildCount() > 1 ? View.VISIBLE : View.GONE);
	}

	/** Картинка в Sput: m = название, файл в Weather/, URL, Start, End, Begin */
	void open_Sput(String[] m) {
		Intent in = new Intent(this, Sput.class);
		// The image file sits under Weather/ with the name from the second field; offLine false
		// makes Sput download it rather than only open the file.
		in.putExtra("fName", IxsaVio.pathIxsaVio + "Weather/" + m[1]);
		in.putExtra("URL", m[2]);
		in.putExtra("Start", m[3]);
		in.putExtra("End", m[4]);
		in.putExtra("Begin", m[5]);
		in.putExtra("offLine", false);
		in.putExtra("Title", m[0]);
		startActivity(in);
	}

	/** Список аэродромов "код название" из всех открытых БД */
	public void setAdapter() {
		adapter.clear();
		// Every open database contributes, so the same code in two databases appears twice.
		// Columns are read by position from SELECT *, so column 1 must be the code and column 2
		// the name, as find_AP also assumes.
		for (SQLiteDatabase nav_db : gps_Map.nav_dbs) {
			Cursor curs = nav_db.rawQuery("SELECT * FROM airports", null);
			while (curs.moveToNext())
				adapter.add(curs.getString(1) + " " + curs.getString(2));
			curs.close();
		}
		adapter.notifyDataSetChanged();
	}

	/** Аэродром по первому слову строки (код); нет в БД - только код */
	WP find_AP(String s) {
		s = s.trim();
		if (s.isEmpty()) return null;
		// Only the first word counts, so a suggestion "CODE Name" picked from the list gives just
		// CODE, uppercased to match iD.
		String code = s.split("\\s+")[0].toUpperCase();
		WP wp = new WP();
		wp.Sign = code;
		// The first database with a match wins. If none matches, or nav_dbs is null, the WP keeps
		// only Sign and GP stays null, which the GFS case and load_Razrez reject.
		if (gps_Map.nav_dbs != null) for (SQLiteDatabase nav_db : gps_Map.nav_dbs) {
			Cursor curs = nav_db.rawQuery("SELECT * FROM airports WHERE iD = ?", new String[]{code});
			if (curs.moveToFirst()) {
				wp.Name = curs.getString(2);
				wp.GP = new GeoPoint(curs.getDouble(4), curs.getDouble(5));
				wp.H = curs.getInt(6);
				if (curs.getString(11) != null) wp.Freq = curs.getString(11); // часовой пояс аэродрома
				curs.close();
				return wp;
			}
			curs.close();
		}
		return wp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLoad: load_Meteo(0); break;  // METAR
			case R.id.btnTAF: load_Meteo(1); break;
			case R.id.btnMT: load_Meteo(2); break;    // METAR+TAF
			case R.id.btnM36: load_Meteo(3); break;   // все METAR за сутки и более
			case R.id.btnGFS: load_Meteo(4); break;
			case R.id.btnNOTAM: load_Meteo(5); break;
			case R.id.btnLast: show_Last("last_AP", R.string.Pog_Last_tl, actvAP); break;
			case R.id.btnLast_Raz: show_Last("last_Route", R.string.Pog_Last_Raz_tl, mactvRaz); break;
			case R.id.btnRaz: load_Razrez(); break;
		}
	}

	void load_Meteo(int id) {
		WP wp = find_AP(actvAP.getText().toString());
		// Blank input gives null. GFS also needs coordinates, while METAR, TAF and NOTAM work on
		// the bare code.
		if (wp == null || (id == 4 && wp.GP == null)) {
			myToast.make_Red(this, R.string.Pog_Dial_NoAP_Title, Toast.LENGTH_SHORT).show();
			return;
		}
		// The whole trimmed text is stored, not just the code, so the recall list shows what was
		// typed.
		add_Last("last_AP", actvAP.getText().toString().trim());
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("name", wp.Sign);
		b.putString("title", getString(R.string.Pog_pd_tl));
		b.putString("msg", wp.Sign + " " + wp.Name);
		// GFS is requested by latitude and longitude, NOTAM by code on srv_NOTAM.
		if (id == 4)
			b.putString("url", "https://www.avia-meteo.ru/?m=jsn_wt_ga&Lat=" + wp.GP.getLatitude() + "&Lon=" + wp.GP.getLongitude());
		else if (id == 5)
			b.putString("url", srv_NOTAM + wp.Sign);
		else {
			// lp_Server_METAR is stored as a string. A non-numeric value or an index past the end
			// falls back to server 0: "1" picks the second entry, "5" the first.
			int n = 0;
			try {
				n = Integer.parseInt(IxsaVio.Options.getString("lp_Server_METAR", "0"));
			} catch (NumberFormatException e) { }
			b.putString("url", srv_METAR[n < srv_METAR.length ? n : 0] + wp.Sign);
		}
		// The bundle and WP go in through init before show, because the dialog is created with its
		// no-argument constructor.
		frag_Dialog_Load_Meteo.init(b, wp);
		new frag_Dialog_Load_Meteo().show(getFragmentManager(), "frag_Dialog_Load_Meteo");
	}

	/** Вертикальный разрез (gramet) между двумя аэродромами, как в frag_Dialog_Razrez_GPS */
	void load_Razrez() {
		// Only the first two comma-separated parts are used; with a single part both WPs stay null
		// and the toast is shown.
		String[] s = mactvRaz.getText().toString().split(",");
		WP wp1 = s.length > 1 ? find_AP(s[0]) : null, wp2 = s.length > 1 ? find_AP(s[1]) : null;
		if (wp1 == null || wp2 == null || wp1.GP == null || wp2.GP == null) {
			myToast.make_Red(this, R.string.Pog_Dial_NoAP_Title, Toast.LENGTH_SHORT).show();
			return;
		}
		add_Last("last_Route", mactvRaz.getText().toString().trim());
		// Both ends are requested at altitude 0, and tref is the current Unix time in seconds.
		String surl = "http://ogimet.com/display_gramet.php?lang=en&name1=" + wp1.Sign +
				"&lat1=" + wp1.GP.getLatitude() + "&lon1=" + wp1.GP.getLongitude() + "&alt1=0" +
				"&name2=" + wp2.Sign + "&lat2=" + wp2.GP.getLatitude() + "&lon2=" + wp2.GP.getLongitude() +
				"&alt2=0&hini=0&tref=" + System.currentTimeMillis() / 1000 + "&hfin=0&hl=3000";
		String sTitle = wp1.Sign + "-" + wp2.Sign;
		// The six fields follow open_Sput's order: title, file name, page URL, the start and end
		// markers around the image address, then the prefix added to the cut address. The file is
		// named after the route, e.g. AAAA-BBBB.png, so each route keeps its own picture.
		open_Sput(new String[]{sTitle, sTitle + ".png", surl, "tmp/gramet", ".png", "http://ogimet.com/"});
	}

	/** Последние 10 запросов: key0..key9, новый - первым */
	void add_Last(String key, String s) {
		// Removing an equal entry first keeps duplicates out. The new entry goes to index 0 and at
		// most ten are written back, so the oldest of eleven drops off. Example: with ten stored,
		// key0 gets the new string and key9 gets the former key8.
		ArrayList<String> al = get_Last(key);
		al.remove(s);
		al.add(0, s);
		for (int i = 0; i < al.size() && i < 10; i++)
			IxsaVio.Options.edit().putString(key + i, al.get(i)).apply();
	}

	ArrayList<String> get_Last(String key) {
		ArrayList<String> al = new ArrayList<>();
		// Empty values are skipped, so gaps among key0..key9 close up on the next add_Last.
		for (int i = 0; i < 10; i++) {
			String s = IxsaVio.Options.getString(key + i, "");
			if (!s.isEmpty()) al.add(s);
		}
		return al;
	}

	void show_Last(String key, int title, final TextView tv) {
		// With no history the dialog opens with an empty list. Choosing an item only fills the
		// field; the request still needs its button.
		final String[] items = get_Last(key).toArray(new String[0]);
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv.setText(items[which]);
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the options item is handled; other items return false.
		if (item.getItemId() != R.id.menu_opt) return false;
		startActivity(new Intent(this, Options.class));
		return true;
	}
}
