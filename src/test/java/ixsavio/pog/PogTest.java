/*
 * Runs the weather screen end to end against two local file servers, plain HTTP on port 80 and
 * HTTPS on port 443, both serving the same resource folder. The test fills an in-memory navigation
 * database with two airports and puts it in gps_Map.nav_dbs. It then opens Pog from home grid cell
 * 4 and makes each METAR/TAF/NOTAM request through meteo(), which reads the text from the Rez
 * intent. Downloads are cached under Weather/ in the temporary root. The order of steps matters:
 * the online NOTAM request writes the copy that is read back once the HTTP server is stopped, and
 * the cache is deleted only at the very end.
 */
package ixsavio.pog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.base.frag_Opt_Pog;
import ixsavio.gps.gps_Map;
import ixsavio.ras.CalcTest;
import ixsavio.ras.Rez;
import webstub.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.gps.MapSourcesTest.app;
import static ixsavio.gps.MapSourcesTest.waitFor;

/**
 * Погода с главного экрана: METAR/TAF/NOTAM двух аэродромов с местного сервера (webstub, hosts-файл из
 * src/test/resources), ошибка загрузки и последняя копия, прогноз GFS, разрез-картинка и метеокарта из
 * загруженного списка в Sput, удаление кэша.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PogTest {
	/**
	 * The temporary root serves as the app's storage, so Weather/ and MeteoMaps.txt are created
	 * fresh for each run.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * srv is the HTTP server and srvs the HTTPS one; they are kept as fields so that stop() can
	 * close them even when an assertion fails mid-test.
	 */
	HttpServer srv, srvs;

	@After
	public void stop() {
		// A null check is needed because a failure before the servers start leaves the fields
		// null; stop(0) closes the port at once, without a grace delay.
		if (srv != null) srv.stop(0);
		if (srvs != null) srvs.stop(0);
	}

	@Test
	public void weatherFromHomeGrid() throws Exception {
		File www = new File("src/test/resources/www");
		srv = FileServer.start(www, 80);
		srvs = FileServer.start(www, 443, new File("src/test/resources/stub.p12"), "ixsavio");
		Application app = app(tmp.getRoot());
		IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
		// create(null) gives an in-memory database that lives only as long as this object.
		SQLiteDatabase db = SQLiteDatabase.create(null); // навигационная БД с двумя аэродромами
		// The full column set is declared, but only iD, Name, Lat, Lon and H are filled below; the
		// rest stay NULL.
		db.execSQL("CREATE TABLE airports (_id INTEGER PRIMARY KEY, iD TEXT, Name TEXT, Town TEXT, Lat REAL, Lon REAL, H INTEGER, Type TEXT, Usage TEXT, Info TEXT, Com TEXT, UTC TEXT, show INTEGER, rwes BLOB)");
		db.execSQL("INSERT INTO airports (iD, Name, Lat, Lon, H) VALUES ('UUEE', 'Sheremetyevo', 55.97, 37.41, 190), ('UUDD', 'Domodedovo', 55.41, 37.9, 179)");
		// nav_dbs is static, so whatever is set here stays visible to every activity built later
		// in this test.
		gps_Map.nav_dbs = new ArrayList<>();
		gps_Map.nav_dbs.add(db);

		home.findViewById(R.id.iv_mainGrid_4).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(Pog.class.getName(), in.getComponent().getClassName());
		ActivityController<Pog> pc = Robolectric.buildActivity(Pog.class, in).setup();
		Pog pog = pc.get();
		AutoCompleteTextView ap = pog.findViewById(R.id.actvAP);
		// Airport suggestions come from the injected database, each formed as the ident, a space,
		// then the name.
		assertEquals("UUEE Sheremetyevo", ap.getAdapter().getItem(0));

		// The full suggestion text is entered here and only the ident on later calls, so the field
		// accepts both forms.
		String rez = meteo(pog, "UUEE Sheremetyevo", R.id.btnMT);
		assertTrue(rez, rez.startsWith("METAR UUEE 141230Z 27005MPS"));
		assertTrue(rez, rez.contains(pog.getString(R.string.st_Wind) + ": 270° - 5"));
		assertTrue(rez, rez.contains("Температура: -2°C")); // METAR без Q/A: последняя группа перед "="
		assertTrue(rez, rez.contains("TAF UUEE 141100Z 1412/1512"));
		// btnLoad fetches METAR and TAF for the given airport, the same as btnMT.
		rez = meteo(pog, "UUDD", R.id.btnLoad);
		assertTrue(rez, rez.startsWith("METAR UUDD 141230Z 18003MPS") && rez.contains("180° - 3"));
		assertFalse(rez, rez.contains(pog.getString(R.string.wx_events) + " \n")); // пустые "Явления" после NOSIG=
		// Each download is cached as METAR-<ident>.txt under Weather/, and this file is what the
		// last-copy fallback uses.
		assertTrue(new File(tmp.getRoot(), "Weather/METAR-UUDD.txt").exists());
		rez = meteo(pog, "UUDD", R.id.btnTAF); // только TAF и расшифровка; облачность в конце строки и перед "="
		assertTrue(rez, rez.startsWith("TAF UUDD 141100Z 1412/1512") && rez.contains(pog.getString(R.string.wx_wind_gusts) + " 12"));
		assertTrue(rez, rez.contains("на 600м. ") && rez.contains("на 450м, кучево-дождевая. "));
		rez = meteo(pog, "UUEE", R.id.btnNOTAM);
		assertTrue(rez, rez.startsWith("A0123/24 NOTAMN\nQ) UUWV/MRLC/IV/NBO/A/000/999/") && rez.contains("A) UUEE\n") && rez.contains("E) RWY 06R/24L CLSD"));
		// An unknown ident with no cached copy yields exactly the no-internet message, with no
		// other text around it.
		rez = meteo(pog, "ZZZZ", R.id.btnLoad); // сервер не знает аэродром, копии нет
		assertEquals(pog.getString(R.string.st_Pog_No_Internet_Error), rez);

		// прогноз GFS по координатам аэродрома (https)
		((TextView) pog.findViewById(R.id.actvAP)).setText("UUEE");
		pog.findViewById(R.id.btnGFS).performClick();
		// GFS loads over HTTPS by the airport's coordinates; the test waits until the dialog
		// fragment is set.
		waitFor(() -> pog.f_d_GFS);
		assertTrue(new File(tmp.getRoot(), "Weather/GFS-UUEE.txt").exists());
		// Idling the main looper lets the dialog show, so that its list view exists before an item
		// is clicked.
		ShadowLooper.idleMainLooper();
		shadowOf(((AlertDialog) pog.f_d_GFS.getDialog()).getListView()).performItemClick(1); // 15 UTC: ff_FL240 пустой
		rez = shadowOf(pog).getNextStartedActivity().getStringExtra("Rez");
		// An empty level gives the no-direction and no-speed placeholders in place of numbers.
		assertTrue(rez, rez.contains("(FL240) " + pog.getString(R.string.st_Wind) + " " + pog.getString(R.string.wx_wind_no_dir) + " - " + pog.getString(R.string.wx_wind_no_speed)));

		((TextView) pog.findViewById(R.id.mactvRaz)).setText("UUEE, UUDD");
		// A cross-section takes comma-separated airports, and its picture is cached as the idents
		// joined by a dash.
		pog.findViewById(R.id.btnRaz).performClick();
		Sput sput = Robolectric.buildActivity(Sput.class, shadowOf(pog).getNextStartedActivity()).setup().get();
		// Sput.bmp is static, so it is read straight from the class once loading finishes.
		waitFor(() -> Sput.bmp);
		assertEquals(40, Sput.bmp.getWidth());
		assertTrue(new File(tmp.getRoot(), "Weather/UUEE-UUDD.png").exists());

		// настройки погоды: удалить кэш
		in = new Intent(app, Options.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, frag_Opt_Pog.class.getName());
		// EXTRA_SHOW_FRAGMENT opens Options directly on frag_Opt_Pog, so that fragment is the
		// first and only one in the manager.
		Options opt = Robolectric.buildActivity(Options.class, in).setup().get();
		PreferenceFragment f = (PreferenceFragment) opt.getFragmentManager().getFragments().get(0);
		// список метеокарт: загрузить в настройках, вернуться в Pog, открыть карту
		Preference maps = f.findPreference("load_MeteoMaps");
		// The preference click listener is called directly, without going through the preference
		// list UI.
		maps.getOnPreferenceClickListener().onPreferenceClick(maps);
		File mm = new File(tmp.getRoot(), "MeteoMaps.txt");
		// waitFor needs a non-null result, so the file is returned only once the downloaded list
		// has content.
		waitFor(() -> mm.length() > 0 ? mm : null);
		// Pausing and resuming the still-open Pog makes it pick up the newly loaded map list.
		pc.pause().resume();
		LinearLayout ll = pog.findViewById(R.id.ll_Maps);
		TextView row = (TextView) ll.getChildAt(1);
		assertEquals("Карта особых явлений", row.getText().toString());
		row.performClick();
		sput = Robolectric.buildActivity(Sput.class, shadowOf(pog).getNextStartedActivity()).setup().get();
		waitFor(() -> Sput.bmp);
		assertEquals("Карта особых явлений", sput.getTitle().toString());
		assertTrue(new File(tmp.getRoot(), "Weather/sigwx.png").exists());
		// This map's picture gets a 404 and has no cached copy, so Sput shows a toast and finishes
		// itself.
		ll.getChildAt(2).performClick(); // картинка отвечает 404, копии нет: сообщение, окно закрыто
		Sput none = Robolectric.buildActivity(Sput.class, shadowOf(pog).getNextStartedActivity()).setup().get();
		waitFor(() -> none.isFinishing() ? none : null);
		// CalcTest.toast() reads the text of the latest toast, which is shared with the calculator
		// tests.
		assertEquals(pog.getString(R.string.st_Pog_No_Internet_Error), CalcTest.toast());
		// сервер недоступен: NOTAM из последней копии
		srv.stop(0);
		rez = meteo(pog, "UUEE", R.id.btnNOTAM);
		// A fallback copy is prefixed with the last-copy notice, followed by the saved text.
		assertTrue(rez, rez.startsWith(pog.getString(R.string.st_Pog_Load_Last_Copy)) && rez.contains("E) RWY 06R/24L CLSD"));

		Preference del = f.findPreference("delCash");
		del.getOnPreferenceClickListener().onPreferenceClick(del);
		// The first idle shows the confirmation dialog, and the second lets the deletion run after
		// the positive button is pressed.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The Weather folder is emptied but kept, so list() returns an empty array rather than
		// null.
		assertEquals(0, new File(tmp.getRoot(), "Weather").list().length);
		assertFalse(new File(tmp.getRoot(), "Weather/METAR-UUDD.txt").exists());
	}

	/** Ввести аэродром, нажать кнопку, дождаться экрана Rez; вернуть его текст */
	static String meteo(Pog pog, String ap, int btn) {
		((TextView) pog.findViewById(R.id.actvAP)).setText(ap);
		pog.findViewById(btn).performClick();
		// The result screen's intent is started from a background load, so the test waits for it
		// rather than reading it at once.
		Intent rez = waitFor(() -> shadowOf(pog).getNextStartedActivity());
		assertEquals(Rez.class.getName(), rez.getComponent().getClassName());
		return rez.getStringExtra("Rez");
	}
}
