/*
 * Writes a small elevation grid file and checks two consumers of it. The first is the route menu
 * that fills minimum and maximum relative heights. The second is the track profile, which is
 * rendered to a PNG and handed to Sput. Static caches on gps_Map are cleared first so the grid is
 * loaded fresh. Background loaders are awaited with waitFor, which polls until its lambda returns
 * non-null.
 */
package ixsavio.gps;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.pog.Sput;

import static ixsavio.gps.MapSourcesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Высоты рельефа из сетки .pna: относительные высоты по маршруту (load_H_rel) и профиль трека (load_Prof_Trk).
 * Сетка 10x10 ячеек по 0.1° от 55 с.ш., 37 в.д.; высота ячейки = 1000 + 10 * номер столбца.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SafeZoomButtonsShadow.class)
public class HeightLoadersTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void heightsComeFromGrid() throws Exception {
		Application app = MapSourcesTest.app(tmp.getRoot());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("track_Auto", true).commit();
		new File(tmp.getRoot(), "GPSMap").mkdirs();
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(tmp.getRoot(), "GPSMap/h.pna")))) {
			// The header is five doubles followed by rows of shorts; with a 0.1 step from 37, the
			// longitudes 37.25, 37.45 and 37.65 fall in columns 2, 4 and 6.
			for (double v : new double[]{10, 10, 55, 37, 0.1}) o.writeDouble(v);
			// Each value depends only on the column: for example, column 2 is 1000 + 10*2 = 1020 m
			// in every row.
			for (int r = 0; r < 10; r++) for (int c = 0; c < 10; c++) o.writeShort(1000 + 10 * c);
		}
		// Clearing the static caches forces the next loader to open the grid just written instead
		// of reusing data left by another test.
		gps_Map.alt_dbs = null;
		gps_Map.nav_dbs = null;
		gps_Map.trk_cache = null;

		// маршрут: относительные высоты в полосе ±5 км - столбцы 2..7
		gps_Route r = RouteTest.open(tmp.getRoot(), "r.gpx", "<gpx><rte><rtept lat=\"55.5\" lon=\"37.25\"><name>A</name></rtept>"
				+ "<rtept lat=\"55.5\" lon=\"37.75\"><name>B</name></rtept></rte></gpx>");
		shadowOf(r).clickMenuItem(R.id.menu_set_h_rel);
		ShadowLooper.idleMainLooper();
		// The ternary maps a false condition to null, because waitFor keeps polling while the
		// lambda returns null.
		waitFor(() -> gps_Map.alt_dbs != null && gps_Map.alt_dbs.size() > 0 ? true : null);
		DialogFragment h = (DialogFragment) r.getFragmentManager().findFragmentByTag("frag_Dialog_get_Hrel");
		((AlertDialog) h.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> r.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB") == null ? true : null);
		// With the band covering columns 2 to 7, the minimum is 1000 + 10*2 = 1020 and the maximum
		// is 1000 + 10*7 = 1070.
		assertEquals(1020, r.route.ppms.get(0).Hr_min, 0);
		assertEquals(1070, r.route.ppms.get(0).Hr_max, 0);

		// профиль записанного трека на высоте 2000 м над столбцами 2, 4, 6
		gps_Map m = Robolectric.buildActivity(gps_Map.class).setup().get();
		GeoPoint[] p = {new GeoPoint(55.5, 37.25), new GeoPoint(55.5, 37.45), new GeoPoint(55.5, 37.65)};
		for (GeoPoint g : p)
			gps_Map.trk_cache.execSQL("INSERT INTO trk (Lat, Lon, H) VALUES (?, ?, 2000)", new Object[]{g.getLatitude(), g.getLongitude()});
		Bundle b = new Bundle();
		b.putInt("id", 8);
		frag_Dialog_Load_DB.init(b);
		new frag_Dialog_Load_DB().show(m.getFragmentManager(), "frag_Dialog_Load_DB");
		// waitFor returns the first non-null value, here the started intent, which must name Sput
		// and carry the PNG path in fName.
		Intent in = waitFor(() -> shadowOf(m).getNextStartedActivity());
		assertEquals(Sput.class.getName(), in.getComponent().getClassName());
		Bitmap png = BitmapFactory.decodeFile(in.getStringExtra("fName"));
		double d1 = p[0].distanceTo(p[1]);
		// The middle point's x is its share of the track distance across 2000 px; the points lie
		// on one latitude 0.2° apart, so both legs are equal and x = 1000.
		int x = (int) Math.round(2000 * d1 / (d1 + p[1].distanceTo(p[2])));
		// The scale maps the 2000 m maximum to 1000 px above a baseline at y 1100, so the 1040 m
		// terrain under the middle point tops out at 1100 - 520 = 580.
		int top = 1100 - 1040 * 1000 / 2000; // рельеф 1040 м при наибольшей высоте 2000 м
		// The pixel five rows below the top must have the terrain fill colour and the pixel five
		// rows above must not, which pins the drawn edge within a few pixels.
		assertEquals(0xFF8B4512, png.getPixel(x, top + 5));
		assertNotEquals(0xFF8B4512, png.getPixel(x, top - 5));
		// The cache is dropped again so a later test does not reuse this test's track rows.
		gps_Map.trk_cache = null;
	}
}
