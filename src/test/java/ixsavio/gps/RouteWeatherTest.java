/*
 * Checks the route weather menu of gps_Route end to end. The first request runs with no server and
 * must fail and close its dialog; then a local HTTPS stub (FileServer) on port 443 serves files
 * from test resources, a forecast time is picked, and wind direction, speed and temperature land
 * in every PPM and are saved to the route's GPX file. stop() shuts the stub after each test so the
 * port is free for the next. until() is the shared polling helper, because the network work
 * finishes off the main thread.
 */
package ixsavio.gps;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import ixsavio.base.Files;
import ixsavio.base.R;
import webstub.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Погода по маршруту (меню экрана маршрута): прогноз с https www.avia-meteo.ru (webstub) ложится в ППМ */
@RunWith(RobolectricTestRunner.class)
public class RouteWeatherTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer srv;

	@After
	public void stop() {
		// srv is null when the test fails before the stub starts, hence the check.
		if (srv != null) srv.stop(0);
	}

	@Test
	public void routeWeatherFillsPoints() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pathIxsaVio", tmp.getRoot() + "/").putString("T", "1").commit();
		StringBuilder gpx = new StringBuilder("<gpx><rte>"); // у аэродромов, высоты: земля, между SFC и FL20, FL50
		// Heights in ele are 0, 300 and 1500, so the three points take different levels of the
		// forecast.
		String[][] p = {{"UUEE", "55.97", "37.41", "0"}, {"UUDD", "55.41", "37.9", "300"}, {"UUWW", "55.6", "37.27", "1500"}};
		for (String[] q : p) gpx.append("<rtept lat=\"").append(q[1]).append("\" lon=\"").append(q[2]).append("\"><name>").append(q[0])
				.append("</name><ele>").append(q[3]).append("</ele></rtept>");
		gps_Route r = RouteTest.open(tmp.getRoot(), "wx.gpx", gpx.append("</rte></gpx>").toString());

		// No server listens yet, so the request must fail and the dialog must close by itself.
		AlertDialog d0 = meteo(r); // сервер не отвечает: ошибка, окно закрывается
		assertTrue(until(() -> !d0.isShowing()));
		// The certificate store comes from test resources, and the served files from route_wx.
		srv = FileServer.start(new File("src/test/resources/route_wx"), 443, new File("src/test/resources/stub.p12"), "ixsavio");
		AlertDialog dlg = meteo(r);
		ListView lv = dlg.findViewById(R.id.lv);
		until(() -> lv.getCount() > 1);
		assertTrue(String.valueOf(lv.getAdapter().getItem(1)), lv.getAdapter().getItem(1).toString().startsWith("14.12.2026, "));
		((Switch) dlg.findViewById(R.id.sw_U)).setChecked(false); // скорость ветра не берём
		lv.performItemClick(null, 1, 1); // 15 UTC
		// Picking a time closes the dialog once the points have been filled.
		until(() -> !dlg.isShowing());
		// ветер навигационный (мет. + 180), интерполяция по высоте, температура в °F
		String got = "";
		for (PPM m : r.route.ppms) got += m.Name + " " + m.Vet + " " + m.U + " " + m.th + "; ";
		// U is 0.0 at every point because the wind-speed switch was turned off; Vet is whole
		// degrees and th is kept as text.
		assertEquals("UUEE 170 0.0 28; UUDD 180 0.0 25; UUWW 90 0.0 10; ", got);
		File f = new File(tmp.getRoot(), "Routes/wx.gpx"); // маршрут сохранён с погодой
		// Saving is asynchronous, so the file is reloaded until it has three points and the first
		// one carries temperature 28.
		assertTrue(until(() -> { ROUTE b = Files.load_Route_GPX(f.getPath(), r); return b != null && b.ppms.size() == 3 && "28".equals(b.ppms.get(0).th); }));
	}

	static AlertDialog meteo(gps_Route r) {
		shadowOf(r).clickMenuItem(R.id.menu_load_meteo);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Polls up to 200 times with 50 ms waits (about 10 s), idling the looper each time, and
	 * returns the final check, so callers may assert or ignore the result.
	 */
	static boolean until(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		return ok.getAsBoolean();
	}
}
