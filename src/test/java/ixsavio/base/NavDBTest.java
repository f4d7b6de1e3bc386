package ixsavio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ixsavio.gps.gps_MapTest.draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.osmdroid.util.GeoPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import ixsavio.gps.SafeZoomButtonsShadow;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import webstub.FileServer;

/** Навигационные базы: импорт X-Plane/OurAirports/АОПА, объединение, создание/переименование/удаление, ASC->PNA. */
@RunWith(RobolectricTestRunner.class)
public class NavDBTest {
    /**
     * The temporary folder becomes the app data root. Every file the tests write or check lives
     * under it, and the rule deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Ends with a separator, so paths are built by plain string concatenation.
     */
    String root;
    Options opt;
    /**
     * Only the X-Plane download test starts this server. In every other test it stays null.
     */
    HttpServer srv;

    @After
    public void stop() {
        // stop(0) closes the server without waiting, so a later test can bind port 80 again.
        if (srv != null) srv.stop(0);
        gps_Map.nav_dbs = null; // базы карты - из временной папки этого теста
        gps_Map.alt_dbs = null;
    }

    @Before
    public void setUp() {
        // Clears the preferences handle kept by an earlier test, so each test starts from the
        // settings its own activity loads.
        IxsaVio.Options = null;
        root = tmp.getRoot().getPath() + File.separator;
        // All derived paths (GPSMap, NavData, gpsilsvor.db, error_import.log) resolve inside the
        // temporary root.
        IxsaVio.pathIxsaVio = root;
        // GPSMap is where built .pnd and converted .pna files appear, and where count and rows
        // open them.
        new File(root + "GPSMap").mkdirs();
        open();
    }

    // экран настроек баз (пункт импорта FiF есть, только если gpsilsvor.db уже лежит)
    void open() {
        // EXTRA_SHOW_FRAGMENT makes the activity open straight on the database screen instead of
        // the header list.
        Intent i = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "ixsavio.base.frag_Opt_navDB");
        // Replaces opt, so click and dialog lookups made after a reopen see the new screen.
        opt = Robolectric.buildActivity(Options.class, i).setup().get();
    }

    // нажатие на пункт экрана баз
    void click(String key) {
        // The database screen is taken to be the first fragment of the activity.
        OptionsTest.click((PreferenceFragment) opt.getFragmentManager().getFragments().get(0), key);
    }

    // страница navDB, открытая пунктом key
    navDB page(String key) {
        click(key);
        // Robolectric records the intent sent by the click but does not start the activity.
        // getNextStartedActivity takes that intent and the page is built from it by hand.
        return Robolectric.buildActivity(navDB.class, shadowOf(opt).getNextStartedActivity()).setup().get();
    }

    // пункт меню страницы navDB
    static void menu(navDB a, int id) {
        // The click goes straight to the content fragment, bypassing the action bar. RoboMenuItem
        // only carries the id that the fragment switches on.
        a.getFragmentManager().findFragmentById(android.R.id.content).onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    static void idle() {
        // Runs whatever the click posted to the main looper, such as fragment transactions and
        // dialog shows, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ждём, пока загрузчик не закроет своё окно
    static void waitLoader(Activity a, String tag) throws InterruptedException {
        // Polls up to 1000 times, 20 ms apart, about 20 s in all. Each pass idles the main looper
        // so that a background loader's posted result can dismiss its dialog. The loop leaves as
        // soon as the tagged fragment is gone.
        for (int i = 0; i < 1000 && a.getFragmentManager().findFragmentByTag(tag) != null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Reached with the fragment still present only after the full timeout, which fails the
        // test.
        assertTrue("loader finished", a.getFragmentManager().findFragmentByTag(tag) == null);
    }

    static void build(navDB a) throws InterruptedException {
        // The idle lets the loader dialog be added first. Without it waitLoader could find no
        // fragment yet and return before the build starts.
        a.findViewById(R.id.bt_Load).performClick();
        idle();
        waitLoader(a, "frag_Dialog_Load_DB");
    }

    long count(String name, String table) {
        // openDatabase fails when the file is missing, so count also checks that the base was
        // created. queryNumEntries fails when the table is missing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "GPSMap/" + name + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        long n = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    static void write(String path, String text) throws IOException {
        // Creating parent folders lets tests write straight into NavData subfolders that do not
        // exist yet.
        new File(path).getParentFile().mkdirs();
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }

    static AlertDialog dialog(Activity a, String tag) {
        // Throws when no fragment has that tag, so a dialog that never appeared fails the test at
        // this point.
        return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void press(AlertDialog d, int button) {
        // The button constant comes from DialogInterface, for example BUTTON_POSITIVE. The idle
        // runs what the click handler posts.
        d.getButton(button).performClick();
        idle();
    }

    /**
     * Builds an X-Plane style navdb.s3db, zips it with a FIR list, serves it, and checks download,
     * FIR choice and the filtered build.
     */
    @Test
    public void xPlaneDownloadedAndImported() throws Exception {
        // navdb.zip (navdb.s3db) на сервере navdata.example: webstub.FileServer, хост - в test hosts
        File www = tmp.newFolder("www"), dl = new File(www, "navdata.example/download");
        dl.mkdirs();
        // Columns are left untyped. SQLite accepts any value, so only the names the importer
        // queries matter.
        SQLiteDatabase x = SQLiteDatabase.openOrCreateDatabase(new File(dl, "navdb.s3db").getPath(), null);
        x.execSQL("CREATE TABLE tbl_airports (icao_code, airport_identifier, airport_name, airport_ref_latitude, airport_ref_longitude, longest_runway_surface_code, elevation)");
        x.execSQL("CREATE TABLE tbl_runways (airport_identifier, runway_identifier, runway_latitude, runway_longitude, runway_magnetic_bearing, runway_true_bearing, landing_threshold_elevation, runway_length, runway_width)");
        x.execSQL("CREATE TABLE tbl_gls (airport_identifier, runway_identifier, gls_approach_slope)");
        x.execSQL("CREATE TABLE tbl_airport_communication (airport_identifier, communication_type, communication_frequency, callsign)");
        x.execSQL("CREATE TABLE tbl_terminal_ndbnavaids (airport_identifier, ndb_name)");
        x.execSQL("CREATE TABLE tbl_enroute_waypoints (icao_code, waypoint_identifier, waypoint_type, waypoint_usage, waypoint_latitude, waypoint_longitude)");
        x.execSQL("CREATE TABLE tbl_enroute_airways (icao_code, route_identifier, seqno, waypoint_identifier, waypoint_latitude, waypoint_longitude, waypoint_description_code, route_type, flightlevel, direction_restriction, minimum_altitude1, maximum_altitude)");
        // Two airports are under UU and one under ED. Because only UU is picked later, the build
        // is expected to keep two.
        x.execSQL("INSERT INTO tbl_airports VALUES ('UU','UUEE','SHEREMETYEVO',55.97,37.41,'H',622), ('UU','UUDD','DOMODEDOVO',55.41,37.90,'H',588), ('ED','EDDF','FRANKFURT',50.03,8.56,'H',364)");
        x.execSQL("INSERT INTO tbl_runways VALUES ('UUEE','RW06L',55.96,37.39,62,72,620,12139,197), ('UUEE','RW24R',55.98,37.44,242,252,600,12139,197), ('UUDD','RW14L',55.42,37.88,137,147,580,11483,197)");
        x.execSQL("INSERT INTO tbl_airport_communication VALUES ('UUEE','TWR',131.5,'TOWER'), ('UUDD','TWR',118.6,'TOWER')");
        x.execSQL("INSERT INTO tbl_enroute_waypoints VALUES ('UU','ABC','W','L',55.5,37.5), ('UU','DEF','W','L',55.8,38.0), ('UU','GHI','W','L',56.0,38.5)");
        // Airway A1 has three points ordered by seqno, and the build is expected to hold two aws
        // rows for it.
        x.execSQL("INSERT INTO tbl_enroute_airways VALUES ('UU','A1',10,'ABC',55.5,37.5,'E C','R','L',NULL,3000,24000), ('UU','A1',20,'DEF',55.8,38.0,'E C','R','L',NULL,3000,24000), ('UU','A1',30,'GHI',56.0,38.5,' E ','R','L',NULL,3000,24000)");
        x.execSQL("CREATE TABLE tbl_restrictive_airspace (icao_code, restrictive_airspace_designation, restrictive_airspace_name, restrictive_type, boundary_via, latitude, longitude, arc_origin_latitude, arc_origin_longitude, arc_distance, lower_limit, upper_limit)");
        // Two areas of three points each, one of type R and one of type P. The last point of each
        // has boundary_via 'GE'. Both are expected in areas because the restricted and prohibited
        // switches are on.
        x.execSQL("INSERT INTO tbl_restrictive_airspace VALUES ('UU','R1','ZONE R1','R','G ',55.0,37.0,0,0,0,'GND','FL100'), ('UU','R1','ZONE R1','R','G ',55.0,37.5,0,0,0,'GND','FL100'), ('UU','R1','ZONE R1','R','GE',55.5,37.5,0,0,0,'GND','FL100'), "
                + "('UU','P2','ZONE P2','P','G ',56.0,37.0,0,0,0,'GND','UNL'), ('UU','P2','ZONE P2','P','G ',56.0,37.5,0,0,0,'GND','UNL'), ('UU','P2','ZONE P2','P','GE',56.5,37.5,0,0,0,'GND','UNL')");
        x.close();
        // Besides the database, the archive carries FIR_country.txt, which maps codes to names. It
        // gives the FIR dialog its two entries.
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dl, "navdb.zip")));
        z.putNextEntry(new ZipEntry("navdb.s3db"));
        // Read only after x.close(), so the zipped copy holds the complete database.
        z.write(java.nio.file.Files.readAllBytes(new File(dl, "navdb.s3db").toPath()));
        z.putNextEntry(new ZipEntry("FIR_country.txt"));
        z.write("UU;Moscow\nED;Langen\n".getBytes());
        z.close();
        srv = FileServer.start(www, 80);

        navDB a = page("pr_BD_XPlane");
        // Downloads and unpacks the archive. The asserts below expect the .s3db to be extracted
        // and the .zip to be deleted.
        menu(a, R.id.menu_OwnDB_Load);
        waitLoader(a, "frag_Dialog_Load_Files");
        assertTrue(new File(root + "NavData/XPlaneDB/navdb.s3db").exists());
        assertFalse(new File(root + "NavData/XPlaneDB/navdb.zip").exists());

        // меню РПИ: профиль 3, отмечена Москва
        menu(a, R.id.menu_OwnDB_FIR);
        // Selecting index 2 on the spinner is the third profile, whose text is stored under
        // RPI_Text_2. Clicking item 0 checks UU, and the saved text reads "[ UU ] - Moscow".
        AlertDialog fir = dialog(a, "frag_Dialog_RPI");
        ((android.widget.Spinner) fir.findViewById(R.id.sp_Prof)).setSelection(2);
        ListView lv = fir.findViewById(R.id.lv);
        assertEquals(2, lv.getCount());
        lv.performItemClick(null, 0, 0);
        press(fir, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[ UU ] - Moscow", IxsaVio.Options.getString("RPI_Text_2", ""));
        ((EditText) a.findViewById(R.id.et_Name)).setText("own");
        ((android.widget.Switch) a.findViewById(R.id.sw_AW)).setChecked(true);
        ((android.widget.Switch) a.findViewById(R.id.sw_RNT)).setChecked(false);
        ((android.widget.Switch) a.findViewById(R.id.sw_Rest)).setChecked(true);
        ((android.widget.Switch) a.findViewById(R.id.sw_Proh)).setChecked(true);
        // Airways, restricted and prohibited zones are switched on and RNT is off before building
        // a base named own.
        build(a);

        // Frankfurt is left out by the UU filter. All three waypoints are kept.
        assertEquals(2, count("own", "airports"));
        assertEquals(3, count("own", "wps"));
        assertEquals(2, count("own", "aws"));
        assertEquals(2, count("own", "areas"));
        // The switch state survives in preferences under ownDB_swAW.
        assertTrue(IxsaVio.Options.getBoolean("ownDB_swAW", false));
    }

    /**
     * Writes OurAirports CSV files with a quoted header and checks the airports, runways,
     * frequencies and navaids that reach the built base.
     */
    @Test
    public void ourAirportsImportBuildsDB() throws Exception {
        String d = root + "NavData/OurARPTs/";
        // Three airports, two of them in RU. Picking the first country is expected to keep only
        // UUEE and UUDD.
        write(d + "airports.csv", "\"id\",\"ident\",\"type\",\"name\",\"latitude_deg\",\"longitude_deg\",\"elevation_ft\",\"continent\",\"iso_country\",\"iso_region\",\"municipality\",\"scheduled_service\",\"gps_code\",\"iata_code\",\"local_code\",\"home_link\",\"wikipedia_link\",\"keywords\"\n"
                + "1,\"UUEE\",\"large_airport\",\"Sheremetyevo Airport\",55.97,37.41,622,\"EU\",\"RU\",\"RU-MOS\",\"Moscow\",\"yes\",\"UUEE\",\"SVO\",\"\",\"\",\"\",\"\"\n"
                + "2,\"UUDD\",\"medium_airport\",\"Domodedovo, Moscow Airport\",55.41,37.90,588,\"EU\",\"RU\",\"RU-MOS\",\"Moscow\",\"yes\",\"UUDD\",\"DME\",\"\",\"\",\"\",\"\"\n"
                + "3,\"EDDF\",\"large_airport\",\"Frankfurt Airport\",50.03,8.56,364,\"EU\",\"DE\",\"DE-HE\",\"Frankfurt\",\"yes\",\"EDDF\",\"FRA\",\"\",\"\",\"\",\"\"\n");
        // One runway row holds both ends (le_ and he_), which AP.set_rwes is expected to decode
        // into two runway ends.
        write(d + "runways.csv", "\"id\",\"airport_ref\",\"airport_ident\",\"length_ft\",\"width_ft\",\"surface\",\"lighted\",\"closed\",\"le_ident\",\"le_latitude_deg\",\"le_longitude_deg\",\"le_elevation_ft\",\"le_heading_degT\",\"le_displaced_threshold_ft\",\"he_ident\",\"he_latitude_deg\",\"he_longitude_deg\",\"he_elevation_ft\",\"he_heading_degT\",\"he_displaced_threshold_ft\"\n"
                + "1,1,\"UUEE\",12139,197,\"CON\",1,0,\"06L\",55.96,37.39,622,72,0,\"24R\",55.98,37.44,600,252,0\n");
        write(d + "airport-frequencies.csv", "\"id\",\"airport_ref\",\"airport_ident\",\"type\",\"description\",\"frequency_mhz\"\n1,1,\"UUEE\",\"TWR\",\"TOWER\",131.5\n");
        // The single navaid is the only source of the one expected wps row.
        write(d + "navaids.csv", "\"id\",\"filename\",\"ident\",\"name\",\"type\",\"frequency_khz\",\"latitude_deg\",\"longitude_deg\",\"elevation_ft\",\"iso_country\",\"dme_frequency_khz\",\"dme_channel\",\"dme_latitude_deg\",\"dme_longitude_deg\",\"dme_elevation_ft\",\"slaved_variation_deg\",\"magnetic_variation_deg\",\"usageType\",\"power\",\"associated_airport\"\n"
                + "1,\"MR\",\"MR\",\"MOSCOW\",\"VOR-DME\",113700,55.5,37.6,600,\"RU\",,,,,,,,\"BOTH\",\"HIGH\",\"\"\n");
        write(d + "countries.csv", "\"id\",\"code\",\"name\"\n1,\"RU\",\"Russia\"\n2,\"DE\",\"Germany\"\n");

        navDB a = page("pr_BD_OurAP");
        // страны - из countries.csv через пункт меню
        menu(a, R.id.menu_OurAP_Countries);
        // The country list is read as the newest dialog because no fragment tag is used for it.
        AlertDialog c = (AlertDialog) ShadowDialog.getLatestDialog();
        c.getListView().performItemClick(c.getListView(), 0, 0);
        press(c, DialogInterface.BUTTON_POSITIVE);
        ((EditText) a.findViewById(R.id.et_Name)).setText("our");
        build(a);

        assertEquals(2, count("our", "airports"));
        assertEquals(1, count("our", "wps"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "GPSMap/our.pnd", null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor cr = db.rawQuery("SELECT rwes, Com FROM airports WHERE iD='UUEE'", null);
        assertTrue(cr.moveToFirst());
        ixsavio.gps.AP ap = new ixsavio.gps.AP();
        ap.set_rwes(cr.getBlob(0));
        assertEquals(2, ap.rwes().length);
        assertTrue(cr.getString(1).startsWith("TWR: 131.5"));
        cr.close();
        db.close();
        // The builder's scratch database must be gone once the build finishes.
        assertFalse(new File(d + "db_temp.db").exists());
    }

    /**
     * Builds from an AOPA XML export plus KML folders for areas and points, and checks counts,
     * airways and type mapping.
     */
    @Test
    public void aopaImportBuildsDB() throws Exception {
        String d = root + "NavData/maps_aopa/";
        // Two airports and one vert entry. All three are expected in airports, and the type
        // военный is expected as "Military".
        write(d + "aopa_export.xml", "<export><airport><code>ЬЖЛЬ</code><code_icao>UUMO</code_icao><name>Остафьево</name><city>Москва</city>"
                + "<lat>55.51</lat><lon>37.51</lon><height>171</height><type>гражданский</type></airport>"
                + "<airport><code>ЬЖЛК</code><name>Кубинка</name><lat>55.61</lat><lon>36.65</lon><height>186</height><type>военный</type></airport>"
                + "<vert><code>ЬЖЛВ</code><name>Вертодром</name><lat>55.70</lat><lon>37.60</lon><type>АОН</type></vert></export>");
        // One closed polygon ring, whose last coordinate repeats the first, gives the one expected
        // areas row.
        write(d + "areas_p/doc.kml", "<kml><Document><Placemark><name>UUP1</name><description>Запретная</description><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>37.0,55.0,0 37.5,55.0,0 37.5,55.5,0 37.0,55.0,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>");
        // The two points become wps. The LineString joins them, so aws is expected to read
        // ABC-DEF.
        write(d + "points_vt/doc.kml", "<kml><Placemark><name>ABC</name><Point><coordinates>37.5,55.5,0</coordinates></Point></Placemark>"
                + "<Placemark><name>DEF</name><Point><coordinates>38.0,55.8,0</coordinates></Point></Placemark>"
                + "<Placemark><name>R11</name><LineString><coordinates>37.5,55.5,0 38.0,55.8,0</coordinates></LineString></Placemark></kml>");

        navDB a = page("pr_BD_aopa");
        ((EditText) a.findViewById(R.id.et_Name)).setText("aopa");
        build(a);

        assertEquals(3, count("aopa", "airports"));
        assertEquals(1, count("aopa", "areas"));
        assertEquals(2, count("aopa", "wps"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "GPSMap/aopa.pnd", null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("ABC-DEF", DatabaseUtils.stringForQuery(db, "SELECT P1||'-'||P2 FROM aws", null));
        assertEquals("Military", DatabaseUtils.stringForQuery(db, "SELECT Type FROM airports WHERE Name='Кубинка'", null));
        db.close();
    }

    /**
     * The FiF import reads gpsilsvor.db from the data root and builds the fixed-name base FiF_DB.
     */
    @Test
    public void fifImportBuildsDB() throws Exception {
        SQLiteDatabase f = SQLiteDatabase.openOrCreateDatabase(root + "gpsilsvor.db", null);
        f.execSQL("CREATE TABLE wp_item (item_type, item_type_detail, countryCode, text_res1, name, notes, latitude, longitude, elev, true_direction, rwy_length, double_res1, descent_angle)");
        f.execSQL("CREATE TABLE comunication (icao, commtype, name, frequency)");
        // Two rows of item_type 8, one of 7 and one of 5. The build is expected to yield two
        // airports and one waypoint.
        f.execSQL("INSERT INTO wp_item VALUES (8,0,'UU','UUEE','','Moscow - Sheremetyevo',55.97,37.41,622,0,0,0,0), (8,0,'UU','UUDD','','Moscow - Domodedovo',55.41,37.90,588,0,0,0,0), "
                + "(7,0,'UU','UUEE','UUEE06L','Concrete',55.96,37.39,620,72,12139,197,0), (5,1,'UU','','ABC','',55.5,37.5,0,0,0,0,0)");
        // The frequency is stored as text with a comma decimal separator.
        f.execSQL("INSERT INTO comunication VALUES ('UUEE',1,'TOWER','131,5')");
        f.close();
        // Reopening is needed because setUp built the screen before gpsilsvor.db existed.
        open();

        click("pr_Import_FiF");
        // This flow's loader runs on the Options activity, so the wait targets opt rather than a
        // navDB page.
        press(dialog(opt, "frag_Dialog_FiF"), DialogInterface.BUTTON_POSITIVE);
        waitLoader(opt, "frag_Dialog_Load_DB");

        assertEquals(2, count("FiF_DB", "airports"));
        assertEquals(1, count("FiF_DB", "wps"));
    }

    @Test
    public void twoDatabasesMergeIntoOne() throws Exception {
        // Each source base holds one point with the same coordinates but a different name.
        for (String n : new String[]{"a", "b"}) wpDB(n);
        mergeAB();

        // Both points survive the merge, and the source files are removed.
        assertEquals(2, count("ab", "wps"));
        assertFalse(new File(root + "GPSMap/a.pnd").exists());
        assertFalse(new File(root + "GPSMap/b.pnd").exists());
    }

    // вторая база без таблиц: объединение прерывается, объекты первой (уже удалённой) остаются в новой
    @Test
    public void mergeStoppedByBrokenDatabaseKeepsEarlierObjects() throws Exception {
        // Only a.pnd is a real base. b.pnd has a single unrelated table.
        wpDB("a");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(root + "GPSMap/b.pnd", null);
        db.execSQL("create table x (y)");
        db.close();
        mergeAB();

        // a.pnd is already deleted when the merge stops on b.pnd, and its point is found in ab.
        assertFalse(new File(root + "GPSMap/a.pnd").exists());
        assertEquals(1, count("ab", "wps"));
    }

    // база n.pnd с одной точкой WP_n
    void wpDB(String n) {
        // createDB is expected to create the file with the tables count and rows query.
        SQLiteDatabase db = load_Objects.createDB(root + "GPSMap/" + n + ".pnd");
        ixsavio.gps.WP wp = new ixsavio.gps.WP();
        wp.Name = "WP_" + n;
        wp.GP = new org.osmdroid.util.GeoPoint(55.0, 37.0);
        load_Objects.add_WP_to_DB(db, wp, -1);
        db.close();
    }

    // объединить a.pnd и b.pnd в ab через диалог настроек
    void mergeAB() throws Exception {
        click("pr_BD_Concat");
        AlertDialog d = dialog(opt, "frag_Dialog_Concat_DB");
        ListView lv = d.findViewById(R.id.lv_PND);
        // GPSMap holds only a.pnd and b.pnd in these tests, so list positions 0 and 1 cover both.
        lv.setItemChecked(0, true);
        lv.setItemChecked(1, true);
        ((EditText) d.findViewById(R.id.et_NameDB)).setText("ab");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The merge asks for a second confirmation, read as the newest dialog, before the loader
        // starts.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitLoader(opt, "frag_Dialog_Load_DB");
    }

    /**
     * Walks one base through create, rename and delete using the add dialog and the management
     * list.
     */
    @Test
    public void databaseCreatedRenamedDeleted() {
        click("pr_BD_Add");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText("new");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // A new base is expected to have its tables in place but no rows.
        assertEquals(0, count("new", "airports"));

        click("pr_Uprav_DB");
        AlertDialog u = dialog(opt, "frag_Dialog_Uprav_DB");
        ListView lv = u.findViewById(R.id.lv_PND);
        // The new base is the only entry, so position 0 opens its action menu.
        shadowOf(lv).performItemClick(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // переименовать
        AlertDialog r = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(r).getView()).setText("renamed");
        press(r, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root + "GPSMap/new.pnd").exists());
        // The renamed file opens and still has the wps table, with no rows.
        assertEquals(0, count("renamed", "wps"));

        shadowOf(lv).performItemClick(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // удалить
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root + "GPSMap/renamed.pnd").exists());
        // The management list is expected to refresh itself to empty after the delete.
        assertEquals(0, lv.getAdapter().getCount());
    }

    /**
     * Converts an ESRI ASCII grid to .pna, then checks the file layout and the height the map
     * reads from it.
     */
    @Test
    @Config(shadows = SafeZoomButtonsShadow.class)
    public void elevationGridConvertsToPNA() throws Exception {
        // A 3×2 grid starting at 37.0/55.0 with 0.5° cells, uneven spacing and fractional values,
        // so parsing and rounding are both exercised.
        write(root + "NavData/EleMaps/N55E037.asc", "ncols 3\nnrows 2\nxllcorner 37.0\nyllcorner 55.0\ncellsize 0.5\nNODATA_value -9999\n"
                + "100  150.4 200\n 210 220.6 -5\n");
        navDB a = page("pr_Load_PNA");
        menu(a, R.id.menu_ASC_to_PNA);
        waitLoader(a, "frag_Dialog_Load_Files");

        // The expected .pna layout is five doubles (ncols, nrows, y corner, x corner, step)
        // followed by ncols·nrows shorts in file order.
        DataInputStream in = new DataInputStream(new FileInputStream(root + "GPSMap/N55E037.pna"));
        assertEquals(3.0, in.readDouble(), 0);   // ncols
        assertEquals(2.0, in.readDouble(), 0);   // nrows
        assertEquals(55.0, in.readDouble(), 0);  // y
        assertEquals(37.0, in.readDouble(), 0);  // x
        assertEquals(0.5, in.readDouble(), 0);   // шаг
        short[] h = new short[6];
        for (int i = 0; i < 6; i++) h[i] = in.readShort();
        in.close();
        // Fractions are rounded to nearest: 150.4 becomes 150 and 220.6 becomes 221. The negative
        // value -5 is kept.
        assertEquals("[100, 150, 200, 210, 221, -5]", java.util.Arrays.toString(h));

        // карта берёт высоты из сетки: рельеф под 55.6/37.6 - 150 м, высота над рельефом (type_H 1) на табло
        IxsaVio.Options.edit().putInt("type_H", 1).commit();
        // With type_H 1 and cur_H 1000 over 150 m of terrain, H_rel comes out as -150 and display
        // slot 7 reads 1000 − 150 = 850.
        gps_Map m = map();
        assertEquals(1, gps_Map.alt_dbs.size());
        gps_Map.cur_H = 1000;
        draw(m);
        assertEquals(-150, gps_Map.H_rel, 0);
        assertEquals("850", gps_Map.listGPS.get(7).get("V"));
    }

    // карта с нав. базами открыта так же, как с главного экрана; ждём загрузки *.pnd и *.pna
    static gps_Map map() throws InterruptedException {
        // Clearing the loaded base lists makes the new map scan GPSMap again.
        gps_Map.nav_dbs = null;
        gps_Map.alt_dbs = null;
        gps_Map.simLoc = null; // положение - из настроек, не от имитатора прошлых тестов
        // Offline mode at zoom 9, centred on 55.6/37.6, which is inside both the test grid and the
        // test objects.
        IxsaVio.Options.edit().putBoolean("cbp_GPS_Offline", true).putInt("zoom_Map", 9)
                .putFloat("cur_Lat", 55.6f).putFloat("cur_Lon", 37.6f).commit();
        gps_Map m = Robolectric.buildActivity(gps_Map.class).setup().get();
        idle();
        // The map loads .pnd and .pna files in the background under this dialog tag.
        waitLoader(m, "frag_Dialog_Load_Objects");
        return m;
    }

    // импорт файлов из GPSMap: Настройки -> Импорт -> отметить файлы -> имя базы -> Импорт
    void importFiles(String pnd, String... names) throws InterruptedException {
        // Each file whose list label equals one of names gets one click, which checks it. The base
        // name needs the .pnd suffix typed in.
        click("pr_BD_Import");
        AlertDialog d = dialog(opt, "frag_Dialog_Pick_File");
        ListView lv = d.findViewById(R.id.lv_PickFolder);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            for (String n : names) if (n.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("text"))) shadowOf(lv).performItemClick(i);
        ((EditText) d.findViewById(R.id.et_Name_File)).setText(pnd + ".pnd");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The import loader runs on the Options activity, so it is waited for there.
        waitLoader(opt, "frag_Dialog_Load_Objects");
    }

    /**
     * Imports text files, then checks the log entry for the bad object, map search, the
     * nearby-objects lists and drawing of the airport layer.
     */
    @Test
    @Config(shadows = SafeZoomButtonsShadow.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void importedObjectsFoundOnMap() throws Exception {
        // Text import format: a block starts with AP_BEG or WP_BEG, followed by key=value lines.
        write(root + "GPSMap/pts.txt", "AP_BEG\nID=UUEE\nName=Sheremetyevo\nTown=Moscow\nType=CIV\nGP=55.97 37.41\nH=622\n\n"
                + "WP_BEG\nName=ABC\nType=FIX\nUsage=BOTH\nH=0\nGP=55.5 37.5\n");
        // последний объект файла с ошибкой (H=12m): в журнал error_import.log, импорт доходит до конца
        write(root + "GPSMap/bad.txt", "WP_BEG\nName=BAD\nType=FIX\nUsage=BOTH\nH=12m\nGP=55 37\n");
        // Both files go into the one base imp. Only the good airport is counted.
        importFiles("imp", "pts.txt", "bad.txt");
        assertEquals(1, count("imp", "airports"));
        assertTrue(Files.readFile(root + "error_import.log").contains("Name=BAD"));
        gps_Map m = map();
        assertEquals(1, gps_Map.nav_dbs.size());

        // поиск (команда карты 8): две буквы - список из баз
        m.exe_Command(8);
        // Command 8 opens the search dialog. The text is typed one letter at a time, as a user
        // would.
        idle();
        AutoCompleteTextView t = dialog(m, "frag_Dialog_Find").findViewById(R.id.actv_GPS_Find);
        t.setText("U");
        t.setText("UU");
        // Only UUEE matches "UU". The waypoint ABC is not listed.
        assertEquals(1, t.getAdapter().getCount());
        assertTrue(((java.util.Map<?, ?>) t.getAdapter().getItem(0)).get("Zag").toString().startsWith("UUEE"));
        t.setText("A");
        t.setText("AB");
        assertEquals("ABC", ((java.util.Map<?, ?>) t.getAdapter().getItem(0)).get("Zag"));

        // ближайшие объекты в радиусе 100 км (пункт меню карты)
        m.onOptionsItemSelected(new RoboMenuItem(R.id.menu_near_obj));
        // Each tab is expected to list exactly one object: the airport in tab_AP and ABC in
        // tab_WP.
        idle();
        AlertDialog n = dialog(m, "frag_Dialog_Near_Obj");
        assertEquals(1, ((ListView) n.findViewById(R.id.tab_AP)).getAdapter().getCount());
        assertEquals(1, ((ListView) n.findViewById(R.id.tab_WP)).getAdapter().getCount());

        // слой объектов рисует аэродром; выключенная база - нет
        m.iv_To.setVisibility(android.view.View.VISIBLE);
        // The airport is centred and its screen pixel sampled. Turning off base 0 in bo_dbs must
        // change that pixel's colour.
        m.mapView.getController().setCenter(new GeoPoint(55.97, 37.41));
        android.graphics.Point p = m.mapView.getProjection().toPixels(new GeoPoint(55.97, 37.41), null);
        int on = draw(m).getPixel(p.x, p.y);
        gps_Map.bo_dbs[0] = false;
        assertNotEquals(on, draw(m).getPixel(p.x, p.y));
    }

    // строки выборки из базы GPSMap/<name>.pnd
    String rows(String name, String sql) {
        // Dumps each column as a string followed by '|', one line per row, with null as "null".
        // Two bases compare equal only when rows and their order match.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "GPSMap/" + name + ".pnd", null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append('|');
            sb.append('\n');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    /**
     * Exports one base in five formats, re-imports each file and compares row dumps against the
     * source.
     */
    @Test
    public void exportImportsBackEqual() throws Exception {
        // аэродромы подряд и последним в файле - так их видит импорт KML
        write(root + "GPSMap/src.txt", "AP_BEG\nID=UUDD\nName=Domodedovo\nTown=\nType=CIV\nGP=55.41 37.9\nH=588\n\n"
                + "AP_BEG\nID=UUEE\nName=Sheremetyevo\nTown=\nType=CIV\nGP=55.97 37.41\nH=622\nCOM=TWR: 131.5\n"
                + "RWE1.ID=06L\nRWE1.GP=55.96 37.39\nRWE1.H=620\nRWE1.L=3700\nRWE1.tTRK=72\nRWE1.mTRK=62\n\n"
                + "AP_BEG\nID=UUWW\nName=Vnukovo\nTown=\nType=CIV\nGP=55.6 37.3\nH=200\n\n"
                + "WP_BEG\nName=MOSCOW\nID=MR\nType=VOR\nUsage=BOTH\nFreq=113.7\nH=0\nGP=55.5 37.6\n");
        // Four objects, three of them airports. One airport carries COM and one runway end.
        importFiles("src", "src.txt");
        assertEquals(3, count("src", "airports"));
        IxsaVio.version = "IxsaVio v.7.3"; // ставит главный экран
        // торцы ВПП из KML возвращаются точками FIX - их не сравниваем
        String[] q = {"SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H FROM wps WHERE Type <> 'FIX'",
                "SELECT iD, Name, Town, Lat, Lon, H, Type, Usage, Com FROM airports"};
        // форматы выгрузки и что каждый несёт (точки, аэродромы)
        String[] ext = {".txt", ".udb.txt", ".wpt", ".kml", ".gpx"};
        // kinds[t] is how many of the queries q are compared for format t: 2 compares points and
        // airports, 1 compares points only.
        int[] kinds = {2, 2, 1, 2, 1};
        for (int t = 0; t < 5; t++) {
            click("pr_BD_Export");
            AlertDialog d = dialog(opt, "frag_Dialog_Export_DB");
            ListView lv = d.findViewById(R.id.lv_PND);
            // Earlier iterations add b0, b1 and so on to the list, so every item is set explicitly
            // and only src.pnd stays checked.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) lv.setItemChecked(i, "src.pnd".equals(lv.getAdapter().getItem(i)));
            ((EditText) d.findViewById(R.id.et_Name)).setText("e" + t);
            android.widget.Spinner sp = d.findViewById(R.id.sp_Type); // формат - по надписи
            // The format is picked by the spinner label ending in "(.ext)", not by position.
            for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).toString().endsWith("(" + ext[t] + ")")) sp.setSelection(i);
            press(d, DialogInterface.BUTTON_POSITIVE);
            waitLoader(opt, "frag_Dialog_Load_Objects");
            // The export e<t> is re-imported into b<t>. The assert message names the format and
            // the query index.
            importFiles("b" + t, "e" + t + ext[t]);
            for (int k = 0; k < kinds[t]; k++) assertEquals(ext[t] + " " + k, rows("src", q[k]), rows("b" + t, q[k]));
        }
    }
}
