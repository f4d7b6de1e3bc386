/*
 * Drives the route screen gps_Route end to end under Robolectric. A GPX file is written to a
 * temporary Routes folder and opened from the home screen; the route is then edited through the
 * menu, the row context menu and the row click menu, calculated, saved and read back. The
 * preference pathIxsaVio must point at the temporary folder before open() starts the home
 * activity, because file locations are built from it. Every UI step is followed by idling the main
 * looper so dialogs appear and handlers run, and file writes are polled because they finish
 * asynchronously. Checks read the screen's listRoute rows (keys Z, D, O) and the ROUTE model
 * directly.
 */
package ixsavio.gps;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Маршрут из файла с главного экрана: участки, добавить/сдвинуть/удалить ППМ, ИШР, сохранить и прочитать */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void routeFromHomeGrid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The trailing slash matters, since paths such as Routes/r3.gpx are appended to this
		// value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pathIxsaVio", tmp.getRoot() + "/").commit();
		StringBuilder gpx = new StringBuilder("<gpx><rte>");
		String[][] p = {{"A", "55", "37"}, {"B", "55", "38"}, {"C", "56", "38"}};
		// Every rtept carries speed, ele, gt, dh and dh_pr so the round trip at the end can
		// compare them; dh 50 and dh_pr 7 differ, so mixing the two tags would show.
		for (String[] q : p) gpx.append("<rtept lat=\"").append(q[1]).append("\" lon=\"").append(q[2]).append("\"><name>").append(q[0])
				.append("</name><speed>100</speed><ele>1000</ele><gt>600</gt><dh>50</dh><dh_pr>7</dh_pr></rtept>");
		gps_Route r = open(tmp.getRoot(), "r3.gpx", gpx.append("</rte></gpx>").toString());
		assertEquals(3, r.listRoute.size());
		ROUTE rou = r.route;
		String d = r.listRoute.get(0).get("D"); // A-B: курс ~90°, S ~64 км
		// The D text must contain the A→B course rounded to whole degrees and, below, the leg S
		// rounded to kilometres.
		assertTrue(d, d.contains(r.getString(R.string.GPS_ZIPU) + "=" + Math.round(rou.ppms.get(0).GP.bearingTo(rou.ppms.get(1).GP)) + "°"));
		assertTrue(d, d.contains(r.getString(R.string.isr_S_wpt) + Math.round(rou.ppms.get(0).S / 1000.0)));

		// добавить ППМ D в конец
		shadowOf(r).clickMenuItem(R.id.menu_add_ppm);
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((Switch) dlg.findViewById(R.id.sw_Edit)).setChecked(true);
		((EditText) dlg.findViewById(R.id.etGPS_PPM_Name)).setText("D");
		((EditText) dlg.findViewById(R.id.etGPS_PPM_Lat)).setText("56");
		((EditText) dlg.findViewById(R.id.etGPS_PPM_Lon)).setText("37");
		// Idling after the positive button lets the list be rebuilt before the names are read.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1. A,2. B,3. C,4. D", names(r));
		// A вниз (контекстное меню), затем удалить D (короткое нажатие, пункт 5)
		r.onContextItemSelected(new RoboMenuItem(R.id.menu_down) {
			@Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, 0, 0); }
		});
		// участки после сдвига, вручную: B(55,38)->A(55,37) 270°, 63.85 км; A->C(56,38) 29.1°, 127.9 км
		d = r.listRoute.get(0).get("D");
		// Literal Russian labels are used here rather than resources, so these checks follow the
		// resource text.
		assertTrue(d, d.contains("ЗИПУ=270°") && d.contains("S=64км"));
		d = r.listRoute.get(1).get("D");
		assertTrue(d, d.contains("ЗИПУ=29°") && d.contains("S=128км"));
		// пункты меню строки по их названиям: вставить X перед D, затем изменить X (диалог открывает саму точку)
		dlg = rowMenu(r, 3, "Вставить точку перед");
		((EditText) dlg.findViewById(R.id.etGPS_PPM_Name)).setText("X");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		dlg = rowMenu(r, 3, "Изменить точку");
		assertEquals("X", ((EditText) dlg.findViewById(R.id.etGPS_PPM_Name)).getText().toString());
		((EditText) dlg.findViewById(R.id.etGPS_PPM_Name)).setText("Y");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Editing renamed the inserted point in place rather than adding one: five rows with Y
		// before D.
		assertEquals("1. B,2. A,3. C,4. Y,5. D", names(r));
		// Deletion takes effect without a confirmation dialog, since no button is clicked before
		// the check.
		rowMenu(r, 3, "Удалить точку");
		assertEquals("1. B,2. A,3. C,4. D", names(r));

		// ИШР профиля 0: время вылета и топливо на полёт
		shadowOf(r).clickMenuItem(R.id.menu_calc_route);
		ShadowLooper.idleMainLooper();
		dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_TT)).setText("10:00:00");
		((EditText) dlg.findViewById(R.id.etGToplivo)).setText("2000");
		((Switch) dlg.findViewById(R.id.sw_csv)).setChecked(true); // таблица CSV рядом с файлом маршрута
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Each row's Z text gets the computed time appended; the first row ends with the entered
		// departure time.
		assertTrue(r.listRoute.get(0).get("Z"), r.listRoute.get(0).get("Z").endsWith(" - 10:00:00"));
		String o = r.listRoute.get(1).get("O");
		assertTrue(o, o.contains(r.getString(R.string.isr_t_seg_rou)) && o.contains(r.getString(R.string.isr_Gt_ost)));
		// With four points left, the CSV written beside the route file must have exactly five
		// lines.
		assertEquals(5, Files.readFile(new File(tmp.getRoot(), "Routes/r3.csv")).split("\n").length);

		// выход с несохранёнными правками: "Сохранить" пишет r3.gpx, как пункт меню
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("route_Check_Save", true).commit();
		r.onBackPressed();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File r3 = new File(tmp.getRoot(), "Routes/r3.gpx");
		// The save finishes off the main thread: the file is reloaded up to 100 times with 50 ms
		// waits (about 5 s) until it holds four points.
		for (int i = 0; i < 100 && Files.load_Route_GPX(r3.getPath(), r).ppms.size() != 4; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		assertEquals("B", Files.load_Route_GPX(r3.getPath(), r).ppms.get(0).Name);
		// A completed save clears need_Save, so another back press would not ask again.
		assertFalse(r.need_Save);

		// сохранить как новый файл и прочитать обратно
		shadowOf(r).clickMenuItem(R.id.menu_save_route_kak);
		ShadowLooper.idleMainLooper();
		dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_Name_File)).setText("new.gpx");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File f = new File(tmp.getRoot(), "Routes/new.gpx");
		for (int i = 0; i < 100 && !f.exists(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		ROUTE back = Files.load_Route_GPX(f.getPath(), r);
		assertEquals(rou.ppms.size(), back.ppms.size());
		assertEquals(50, back.ppms.get(0).dH, 0); // <dh> не путается с <dh_pr>
		for (int i = 0; i < rou.ppms.size(); i++) {
			PPM a = rou.ppms.get(i), b = back.ppms.get(i);
			// One concatenated string compares all fields at once; GeoPoint's text form is part of
			// it, so coordinates must round-trip in their printed form.
			assertEquals(a.Name + a.GP + a.V + a.H + a.Gt + a.dH + a.dHpr, b.Name + b.GP + b.V + b.H + b.Gt + b.dH + b.dHpr);
		}
	}

	@Test
	public void routeFilesKeptAfterOffAll() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pathIxsaVio", tmp.getRoot() + "/").commit();
		gps_Route r = open(tmp.getRoot(), "a.gpx", "<gpx><rte><rtept lat=\"55\" lon=\"37\"><name>A</name></rtept></rte></gpx>");
		// удаление маршрутов: "снять все" - удалять нечего
		shadowOf(r).clickMenuItem(R.id.menu_del_route);
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// Off All clears every selection, so the delete that follows has nothing to remove and
		// a.gpx must remain.
		dlg.findViewById(R.id.bt_Off_All).performClick();
		dlg.findViewById(R.id.bt_Del_File).performClick();
		assertTrue(new File(tmp.getRoot(), "Routes/a.gpx").exists());
	}

	/** Routes/name с текстом gpx, открытый с главного экрана: ячейка 1, файл в списке (0 - "...", 1 - name) */
	static gps_Route open(File root, String name, String gpx) throws Exception {
		// The file is written before the home activity starts so the picker dialog lists it;
		// mkdirs does nothing if Routes already exists.
		new File(root, "Routes").mkdirs();
		Files.writeFile(new File(root, "Routes/" + name), gpx);
		IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
		home.findViewById(R.id.iv_mainGrid_1).performClick();
		ShadowLooper.idleMainLooper();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_PickFolder)).performItemClick(null, 1, 1);
		// The file pick starts gps_Route through an intent; that intent is taken from the home
		// activity and used to build the screen under test.
		return Robolectric.buildActivity(gps_Route.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	// короткое нажатие на строку и пункт её меню, выбранный по названию
	static AlertDialog rowMenu(gps_Route r, int row, String label) {
		// getView builds a row view to pass as the clicked view; the click opens the row's menu
		// dialog.
		r.lvR.performItemClick(r.lvR.getAdapter().getView(row, null, r.lvR), row, row);
		ShadowLooper.idleMainLooper();
		AlertDialog m = (AlertDialog) ShadowDialog.getLatestDialog();
		int i = 0;
		while (!label.equals(m.getListView().getAdapter().getItem(i))) i++;
		shadowOf(m).clickOnItem(i);
		ShadowLooper.idleMainLooper();
		// Returns the newest dialog: the one the item opened, or the menu itself if the item
		// opened nothing.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String names(gps_Route r) {
		StringBuilder sb = new StringBuilder();
		// Joins the Z value of each row with commas; Z holds the numbered point name.
		for (int i = 0; i < r.listRoute.size(); i++) sb.append(i > 0 ? "," : "").append(r.listRoute.get(i).get("Z"));
		return sb.toString();
	}
}
