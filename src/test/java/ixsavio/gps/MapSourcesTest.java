/*
 * Drives the map activity end to end under Robolectric with native graphics. Tile PNGs of known
 * colors are written into a folder served by a local HTTP stub, a source is chosen through the
 * map-selection dialog, and the rendered bitmap is sampled just inside a tile's north-west corner.
 * The tile helpers at the bottom compute both the expected server paths and the sampled points, so
 * the two always agree. setUp must run first: it points the data folder at the temporary root,
 * starts the server and resets static gps_Map state shared between tests. stop() shuts the server
 * down unless a test already stopped it and set srv to null.
 */
package ixsavio.gps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.YandexUtils;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Link_Maps;
import ixsavio.base.load_URL_Tile;
import webstub.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.gps.gps_MapTest.draw;
import static ixsavio.gps.gps_MapTest.png;

/**
 * Подложки карты из выбора карт (frag_Dialog_Set_Map): онлайн-плитки с местного сервера (webstub, хосты
 * из src/test/resources/hosts), кэш района в папке/RMap/MBTiles без сервера, удаление кэша, слой OZI.
 * Угол плитки проверяется по её ожидаемым координатам.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SafeZoomButtonsShadow.class)
public class MapSourcesTest {
	/**
	 * Fresh root for each test. It becomes the app data folder and also holds the www folder that
	 * the stub serves.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Local tile server. Tests that stop it early set it to null, so stop() does not stop it a
	 * second time.
	 */
	HttpServer srv;
	/**
	 * put() writes each tile here under a path that begins with the host name.
	 */
	File www;
	/**
	 * Central point for the tile tests. At zoom 10 tx and ty place it in tile x 618, y 320.
	 */
	static final double LAT = 55.75, LON = 37.6;

	@Before
	public void setUp() throws Exception {
		// Set before any activity is built, so the app sees mounted storage from its first check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app(tmp.getRoot());
		www = tmp.newFolder("www");
		// Port 80, so plain http addresses without a port reach the stub.
		srv = FileServer.start(www, 80);
		// gps_Map keeps these as statics that outlive an activity, so leftovers from earlier tests
		// are cleared here.
		gps_Map.ozi_maps = null;
		gps_Map.simLoc = null; // карта без ВС и имитации других тестов: не поворачивается и не следует
		gps_Map.bo_simTimer = false;
		gps_Map.trk_cache = gps_Map.trk_view = null; // без треков и маршрутов других тестов
		gps_Map.routes.clear();
		gps_Map.N_rou_Active = -1;
	}

	@After
	public void stop() {
		if (srv != null) srv.stop(0);
	}

	@Test
	public void onlineSourcesShowTheirTiles() throws Exception {
		// Tile of LAT/LON at zoom 10 is x 618, y 320.
		int z = 10, x = tx(LON, z), y = ty(LAT, z);
		// Tile index in the elliptical Mercator grid used by the Yandex entries. It may differ
		// from the spherical y above, so those entries get their own path.
		long[] yt = YandexUtils.getTile(YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(new double[]{LON, LAT})), z);
		String zxy = "10/" + x + "/" + y + ".png", xyz = "x=" + x + "&y=" + y + "&z=10", yxy = "10/" + yt[0] + "/" + yt[1] + ".png";
		// At zoom 10, x/1024 and y/1024 are both 0, which gives z11/0/x618/0/y320.png.
		String q = "", gsh = "z11/" + x / 1024 + "/x" + x + "/" + y / 1024 + "/y" + y + ".png"; // квадключ Bing, папки ГенШтаба
		// Builds the quadkey one digit per zoom level, from the top bit down. Each digit is the x
		// bit plus 2 times the y bit, so zoom 10 gives 10 digits.
		for (int i = z; i > 0; i--) q += (char) ('0' + ((x >> (i - 1)) & 1) + 2 * ((y >> (i - 1)) & 1));
		// Even indices hold names and odd indices hold the server path or null. The order must
		// match the dialog list, because pick() selects by position.
		String[] maps = { // все онлайн-карты списка по порядку групп: имя - файл плитки на сервере
				"SkyVector_Hi", "t.skyvector.com/hi/2001/0/" + x + "/" + y + ".jpg", "SkyVector_Lo", "t.skyvector.com/lo/2001/2/" + x + "/" + y + ".jpg",
				"SkyVector_VFR", "t.skyvector.com/vfr/2001/3/" + x + "/" + y + ".jpg", "ARCGIS_Nav", "arcgis.example/nav/" + zxy,
				"PHK_2016_exCCCP", "phk.example/2016/" + zxy, "PHK_2019_exCCCP", "phk.example/2019/" + zxy,
				"MVL_Russia", "mvl.example/russia/" + zxy, "BAI_Online", "bai.example/" + zxy,
				"GenSHtab_Multi", "203.0.113.95.example/multi/" + gsh, "GSH_TopoMapper", "topomapper.example/" + xyz,
				"GenSHtab_20km", "203.0.113.95.example/20km/" + gsh, "GenSHtab_10km", "203.0.113.95.example/10km/" + gsh,
				"GenSHtab_5km", "203.0.113.95.example/5km/" + gsh, "GenSHtab_1km", "tiles.example/gsh/" + xyz, // ссылка вместо адреса по умолчанию
				"GosGisCentr_2km", "gosgiscentr.example/2km/" + xyz, "GosGisCentr_1km", "gosgiscentr.example/1km/" + xyz,
				"GosGisCentr_500m", "gosgiscentr.example/500m/" + xyz,
				"OpenTopoMap", null, // адрес osmdroid https://opentopomap.org/ - сертификат заглушки не для него
				"Topo_MSR (OSM)", "topo-msr.example/" + zxy, "MapNik (OSM)", "a.tile.openstreetmap.org/" + zxy,
				"YandexMap", "yandex.example/map/" + yxy, "GoogleMap", "mt0.google.com/vt/lyrs=m&" + xyz,
				"GoogleTopo", "mt0.google.com/vt/lyrs=p&" + xyz, "BingMap", "ak.dynamic.t0.tiles.virtualearth.net/comp/ch/" + q,
				"CartoDB_Light", "a.basemaps.cartocdn.com/light_all/" + zxy, "CartoDB_Dark", "a.basemaps.cartocdn.com/dark_all/" + zxy,
				"GoogleSat", "mt0.google.com/vt/lyrs=s&" + xyz, "GoogleHybrid", "mt0.google.com/vt/lyrs=y&" + xyz,
				"YandexSat", "yandex.example/sat/" + yxy, "ARCGIS_Sat", "arcgis.example/sat/" + zxy,
				"BingSat", "ak.dynamic.t0.tiles.virtualearth.net/comp/ch/" + q};
		// Uses the same color rule as the main loop. MapNik sits at index 38 and gets rgb(103,
		// 152, 128) whichever host serves it.
		int k = Arrays.asList(maps).indexOf("MapNik (OSM)"), mapnik = Color.rgb(255 - k * 4, k * 4, 128);
		// The tile may also be requested from the b and c hosts, so all three hosts get the same
		// picture.
		for (String h : new String[]{"b", "c"}) put(h + ".tile.openstreetmap.org/" + zxy, mapnik);
		// The link replaces the default address of GenSHtab_1km. cache_Type 2 stores downloaded
		// tiles in MBTiles, which the offline check at the end relies on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("link_GenSHtab_1km", "http://tiles.example/gsh/").putInt("cache_Type", 2).commit();
		gps_Map m = openMap();
		// North-west corner of tile (618, 320) at zoom 10, the point shows() samples around.
		GeoPoint nw = new GeoPoint(lat(y, z), lon(x, z));
		// Converts the elliptical tile back to its corner. The array is in lon, lat order, which
		// is why the GeoPoint below takes the values swapped.
		double[] ll = YandexUtils.mercatorToGeo(YandexUtils.tileToMercator(new long[]{(long) YandexUtils.ReGetTile(yt, z)[0], (long) YandexUtils.ReGetTile(yt, z)[1]}));

		// ссылки SkyVector из диалога ссылок
		waitFor(() -> load_URL_Tile.work ? null : true);
		// The wait just before lets any running load_URL_Tile job finish before the links are
		// changed.
		new frag_Dialog_Link_Maps().show(m.getFragmentManager(), "frag_Dialog_Link_Maps");
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((Switch) d.findViewById(R.id.sw_Auto)).setChecked(true);
		((EditText) d.findViewById(R.id.et_Hi)).setText("http://t.skyvector.com/hi/2001/");
		((EditText) d.findViewById(R.id.et_Lo)).setText("http://t.skyvector.com/lo/2001/");
		((EditText) d.findViewById(R.id.et_VFR)).setText("http://t.skyvector.com/vfr/2001/");
		// With sw_Auto on, saving these bases makes the three SkyVector_ sources request the paths
		// listed for them in maps.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The counts sum to 31, the number of pairs in maps. i runs over the whole array across
		// groups, while c restarts in each group.
		int[] n = {8, 9, 9, 5}; // карт в группах списка
		for (int g = 0, i = 0; g < 4; g++)
			for (int c = 0; c < n[g]; c++, i += 2) {
				// continue still runs the update clause, so i moves past the skipped entry and
				// later names stay aligned.
				if (maps[i + 1] == null) continue;
				// Gives each source a distinct color from its index: i 0 gives rgb(255, 0, 128)
				// and i 60 gives rgb(15, 240, 128), all within 0..255.
				int color = Color.rgb(255 - i * 4, i * 4, 128);
				put(maps[i + 1], color);
				pick(m, g, c);
				// Confirms the click hit the intended entry before the picture is checked.
				assertEquals(maps[i], gps_Map.nameMap);
				shows(m, z, maps[i].startsWith("Yandex") ? new GeoPoint(ll[1], ll[0]) : nw, color); // Яндекс: эллиптический Меркатор, свой угол плитки
			}

		// скачанные плитки - в кэше MBTiles (настройка "cache_Type" = 2): MapNik без сервера
		srv.stop(0);
		// Nulling srv keeps stop() from stopping it again.
		srv = null;
		// Group 2, child 2 is MapNik (OSM). With the server gone, its tile can only come from the
		// MBTiles cache filled while the loop ran.
		pick(m, 2, 2);
		shows(m, z, nw, mapnik);
		// The cache file is named after the tile source and sits in GPSMap/Tiles under the data
		// folder.
		assertTrue(new File(tmp.getRoot(), "GPSMap/Tiles/Mapnik.mbtiles").exists());
	}

	@Test
	public void areaCachesAndShowsWithoutServer() throws Exception {
		// Colors are indexed by zoom. Only zoom 5 (red) and zoom 6 (blue) are served, so a picture
		// shows which zoom's tile was drawn.
		int[] col = {0, 0, 0, 0, 0, Color.RED, Color.BLUE};
		// Serves both zooms on the a, b and c hosts, so the download succeeds whichever host is
		// chosen.
		for (int z = 5; z <= 6; z++)
			for (String h : new String[]{"a", "b", "c"})
				put(h + ".tile.openstreetmap.org/" + z + "/" + tx(LON, z) + "/" + ty(LAT, z) + ".png", col[z]);
		File own = tmp.newFolder("own"); // своя папка плиток (Настройки - Общие - папка плиток)
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("path_Tiles", own.getPath()).commit();
		gps_Map m = openMap();
		shadowOf(m).clickMenuItem(R.id.menu_create_cache);
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_min_Lat)).setText("55.7");
		((EditText) d.findViewById(R.id.et_max_Lat)).setText("55.8");
		((EditText) d.findViewById(R.id.et_min_Lon)).setText("37.5");
		((EditText) d.findViewById(R.id.et_max_Lon)).setText("37.7");
		// The zoom spinners start at the map's minimum zoom, so the item index is zoom minus z0.
		int z0 = m.mapView.getMinZoomLevel();
		((Spinner) d.findViewById(R.id.sp_Z_1)).setSelection(5 - z0);
		((Spinner) d.findViewById(R.id.sp_Z_2)).setSelection(6 - z0);
		// Turns on all three outputs: folder cache, RMap (.sqlitedb) and MBTiles. Each one is read
		// back offline below.
		for (int id : new int[]{R.id.sw_Cache, R.id.sw_RMap, R.id.sw_MBTiles}) ((Switch) d.findViewById(id)).setChecked(true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Loading runs behind frag_Dialog_Load_DB. Its removal marks the end of the download.
		waitFor(() -> m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB") == null ? true : null);
		File tiles = new File(own, "Mapnik");
		// Folder cache layout is source name/z/x/y with a .png.tile suffix, under the path_Tiles
		// folder set above.
		assertTrue(new File(tiles, "6/" + tx(LON, 6) + "/" + ty(LAT, 6) + ".png.tile").exists());

		srv.stop(0);
		srv = null;
		pick(m, 2, 2); // MapNik (OSM) из кэша в папке
		// Each zoom must show its own color at its own tile corner, with no server running.
		for (int z = 5; z <= 6; z++) shows(m, z, new GeoPoint(lat(ty(LAT, z), z), lon(tx(LON, z), z)), col[z]);
		GeoPoint nw6 = new GeoPoint(lat(ty(LAT, 6), 6), lon(tx(LON, 6), 6));
		for (int i = 1; i <= 2; i++) { // свои карты: Mapnik.mbtiles, Mapnik.sqlitedb (RMap)
			// c = -1 clicks group 4 itself, which opens a file picker instead of expanding. Items
			// 1 and 2 are the two files written by the area cache.
			pick(m, 4, -1);
			ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_PickFolder);
			lv.performItemClick(null, i, i);
			ShadowLooper.idleMainLooper();
			// The message shows the actual name if the assertion fails.
			assertTrue(gps_Map.nameMap, gps_Map.nameMap.endsWith(i == 1 ? "Mapnik.mbtiles" : "Mapnik.sqlitedb"));
			shows(m, 6, nw6, Color.BLUE);
		}

		pick(m, 2, 2);
		// Deletes the cache of the current source, MapNik, after confirmation.
		shadowOf(m).clickMenuItem(R.id.menu_del_cache);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion runs in the background. First wait for the folder to disappear, then for the
		// progress dialog to close.
		waitFor(() -> tiles.exists() ? null : true);
		waitFor(() -> m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB") == null ? true : null);
		assertFalse(tiles.exists());
	}

	@Test
	public void oziLayerShowsAndFades() throws Exception {
		// The archive goes into GPSMap/Maps. The layer list row clicked below is expected to be
		// this file.
		File maps = new File(tmp.getRoot(), "GPSMap/Maps");
		maps.mkdirs();
		// The archive is a zip holding the calibration and its image. try-with-resources closes it
		// before the map reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(maps, "layer.pmz")))) {
			zip.putNextEntry(new ZipEntry("ozi.map")); // калибровка OZI: 256x256 px на 55..56 с.ш., 37..38 в.д.
			// Written as Windows-1251 bytes with CRLF line ends. Each MMPXY pixel corner pairs by
			// number with an MMPLL longitude, latitude.
			zip.write(("OziExplorer Map Data File Version 2.2\r\nlayer\r\nC:\\maps\\ozi.png\r\n" // имя картинки - только в пути Windows
					+ "MMPXY,1,0,0\r\nMMPXY,2,255,0\r\nMMPXY,3,255,255\r\nMMPXY,4,0,255\r\n"
					+ "MMPLL,1,  37.000000,  56.000000\r\nMMPLL,2,  38.000000,  56.000000\r\n"
					+ "MMPLL,3,  38.000000,  55.000000\r\nMMPLL,4,  37.000000,  55.000000\r\n").getBytes("cp1251"));
			zip.putNextEntry(new ZipEntry("ozi.png"));
			zip.write(png(Color.rgb(0, 128, 255)));
		}
		gps_Map m = openMap();
		// At zoom 7 one degree of longitude is 128 * 256 / 360 ≈ 91 px, so the square and its
		// surroundings fit on screen.
		m.mapView.getController().setZoom(7);
		m.mapView.getController().setCenter(new GeoPoint(55.5, 37.5));
		pick(m, 5, -1); // слои
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_PickFolder);
		lv.performItemClick(null, 1, 1);
		waitFor(() -> gps_Map.ozi_maps != null && gps_Map.ozi_maps.size() > 0 ? true : null);
		waitFor(() -> m.getFragmentManager().findFragmentByTag("frag_Dialog_Load_DB") == null ? true : null);
		// The sample points are the square's centre and a point 0.6 degree west of the centre,
		// just outside the 37° edge.
		Point in = m.mapView.getProjection().toPixels(new GeoPoint(55.5, 37.5), null);
		Point out = m.mapView.getProjection().toPixels(new GeoPoint(55.5, 36.9), null);
		Point ne = m.mapView.getProjection().toPixels(new GeoPoint(56.0, 38.0), null); // угол MMPXY 2
		Bitmap b = draw(m);
		assertEquals(Color.rgb(0, 128, 255), b.getPixel(in.x, in.y));
		// East is +x and south is +y. 4 px inside the corner must show the layer color and 4 px
		// outside must not, so the image edge lands on the calibrated corner.
		assertEquals(Color.rgb(0, 128, 255), b.getPixel(ne.x - 4, ne.y + 4));
		assertNotEquals(Color.rgb(0, 128, 255), b.getPixel(ne.x + 4, ne.y - 4));
		assertNotEquals(Color.rgb(0, 128, 255), b.getPixel(out.x, out.y));

		shadowOf(m).clickMenuItem(R.id.menu_layers); // список слоёв - строка - прозрачность 50%
		ShadowLooper.idleMainLooper();
		ListView layers = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Clicking the first layer row opens a popup menu for that layer.
		layers.performItemClick(layers.getAdapter().getView(0, null, layers), 0, 0);
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		// Fires the alpha item through the popup's listener.
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(R.id.menu_layer_Alpha));
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.sb)).setProgress(50);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Progress 50 is expected to become alpha 128 out of 255.
		assertEquals(128, gps_Map.ozi_maps.get(0).getAlpha());
		int px = draw(m).getPixel(in.x, in.y);
		// At half transparency the pixel differs from both the pure layer color and the background
		// sampled earlier outside the layer. Since the layer is blue 255 over red 0, blue still
		// outweighs red.
		assertNotEquals(Color.rgb(0, 128, 255), px);
		assertNotEquals(b.getPixel(out.x, out.y), px);
		assertTrue(Color.blue(px) > Color.red(px));
	}

	// ---------- помощники ----------
	/** Папка данных root в настройках (как после первого запуска) и разрешения приложения */
	public static Application app(File root) {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the same key and trailing-slash form that the pathIxsaVio dialog saves.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pathIxsaVio", root + "/").commit();
		// Granted up front, so no permission request interrupts the activities the tests build.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	gps_Map openMap() {
		// The map is reached through the home screen: build it and tap its first grid tile.
		IxsaVio home = Robolectric.buildActivity(IxsaVio.class).setup().get();
		home.findViewById(R.id.iv_mainGrid_0).performClick();
		// The intent started by the tap builds gps_Map, so the map gets the same extras as in the
		// app.
		gps_Map m = Robolectric.buildActivity(gps_Map.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		m.iv_To.setVisibility(View.VISIBLE); // курсор: карта не следует за ВС
		return m;
	}

	/** Выбор карты: группа g, пункт c (c < 0 - сама группа: свой файл / слои) */
	static void pick(gps_Map m, int g, int c) {
		// Opens the map-selection dialog from the options menu.
		shadowOf(m).clickMenuItem(R.id.menu_set_map);
		ShadowLooper.idleMainLooper();
		// The list is found by type inside the dialog's view tree.
		ExpandableListView elv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ExpandableListView.class);
		// Children appear in the flat list only while their group is expanded. Clicking a group (c
		// < 0) needs no expansion.
		if (c >= 0) elv.expandGroup(g);
		// Packed positions encode group and child. getFlatListPosition turns them into the row
		// index that performItemClick expects.
		long pos = c < 0 ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, c);
		elv.performItemClick(null, elv.getFlatListPosition(pos), 0);
		ShadowLooper.idleMainLooper();
	}

	/** Плитка цвета color стоит юго-восточнее точки nw (её угла), северо-западнее - нет */
	static void shows(gps_Map m, int z, GeoPoint nw, int color) {
		// Centres on the corner so both sample points are on screen.
		m.mapView.getController().setZoom(z);
		m.mapView.getController().setCenter(nw);
		// Screen pixel of the corner. +3,+3 falls inside the expected tile and -3,-3 falls in the
		// tile diagonally north-west.
		Point p = m.mapView.getProjection().toPixels(nw, null);
		// Redraws until the tile arrives, because downloads and cache reads finish asynchronously.
		Bitmap b = waitFor(() -> {
			Bitmap t = draw(m);
			return t.getPixel(p.x + 3, p.y + 3) == color ? t : null;
		});
		// The north-west neighbour is never served with this color, so a match there would mean
		// the tile is drawn in the wrong place.
		assertNotEquals(color, b.getPixel(p.x - 3, p.y - 3));
	}

	/**
	 * path begins with the host name. Parent folders are created as needed, and an existing file
	 * is overwritten.
	 */
	void put(String path, int color) throws Exception {
		File f = new File(www, path);
		// Creates the host and path folders under www before writing.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(png(color));
		}
	}

	/**
	 * Web Mercator tile column: lon 37.6 at zoom 10 gives floor(217.6 / 360 * 1024) = 618.
	 */
	static int tx(double lon, int z) { return (int) Math.floor((lon + 180) / 360 * (1 << z)); }
	/**
	 * Tile row counted from the top, growing southwards. Lat 55.75 at zoom 10 gives about 320.1,
	 * floored to 320.
	 */
	static int ty(double lat, int z) {
		double r = Math.toRadians(lat);
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}
	/**
	 * Inverse of tx, giving the tile's west edge: x 618 at zoom 10 gives 37.265625.
	 */
	static double lon(int x, int z) { return x * 360.0 / (1 << z) - 180; }
	/**
	 * Latitude of the north edge of row y. lat(320, 10) lies just north of 55.75, because row 320
	 * contains that latitude.
	 */
	static double lat(int y, int z) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / (1 << z))))); }

	/**
	 * Depth-first search that checks v itself first and returns the first match, or null.
	 */
	public static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Polls s until it returns non-null, where null means not ready yet. The main looper is idled
	 * before each try so posted work runs.
	 */
	public static <T> T waitFor(Supplier<T> s) {
		// 100 tries with 100 ms sleeps give about 10 s before failing.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			T t = s.get();
			if (t != null) return t;
			// An interrupt ends polling early and falls through to the failure.
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		}
		// Always fails with the message timeout. The return below is never reached, but the method
		// must return a value.
		assertNotNull("timeout", null);
		return null;
	}
}
