/*
 * Builds a new .pnd map database from AOPA data already downloaded under NavData/maps_aopa/,
 * running as a background loader. loadInBackground opens one transaction and runs the enabled
 * stages in a fixed order: airports, the four zone folders, then the point and route folders. Each
 * stage parses its source with regular expressions, turns the matches into AP, AREA, WP or AW
 * objects and writes them through load_Objects. Progress and the final result go to
 * frag_Dialog_Load_DB.handler as messages, and the returned string is always empty. Clearing the
 * static work flag makes the running stage return false, which ends the run and deletes the
 * partial database.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/**
 * Загрузчик базы АОПА (Load_DB id 3): данные, скачанные load_File в NavData/maps_aopa/, переводит
 * в GPSMap/name.pnd.
 * aopa_export.xml: элементы airport и vert (вертодромы) с полями code_icao, code, name, name_eng,
 * city, city_eng, lat, lon, height, type; KML (папки areas_*, points_*): Placemark с Point,
 * LineString или Polygon (coordinates "lon,lat[,h] ..."). Ход и итог - в frag_Dialog_Load_DB.handler.
 */
public class load_aopaDB extends AsyncTaskLoader<String> {

	/**
	 * Static and volatile so another thread can clear it. The constructor sets it true, and every
	 * stage loop checks it once per record.
	 */
	public static volatile boolean work;

	/**
	 * Load options. A null args Bundle becomes an empty one, so every flag falls back to its
	 * default, which is mostly true.
	 */
	private final Bundle b;
	/**
	 * Resolved once from the Context in the constructor, so the background work needs no
	 * resources.
	 */
	private final String st_err, st_name, st_AP, st_ZC, st_WP, st_AW;
	/**
	 * Source folder. placemarks appends the subfolder name to it, and load_AP appends the XML file
	 * name.
	 */
	private final String path = IxsaVio.pathIxsaVio + "NavData/maps_aopa/";
	private SQLiteDatabase db;

	public load_aopaDB(Context context, Bundle args) {
		super(context);
		b = args == null ? new Bundle() : args;
		st_err = context.getString(R.string.st_Error);
		st_name = context.getString(R.string.DB_null_Name_DB);
		st_AP = context.getString(R.string.aopa_AP);
		st_ZC = context.getString(R.string.db_aopa_ZC);
		st_WP = context.getString(R.string.db_aopa_RC);
		st_AW = context.getString(R.string.st_AWs);
		// Reset on each construction, so a cancel left over from an earlier run does not stop this
		// one at once.
		work = true;
	}

	@Override
	public String loadInBackground() {
		String name = b.getString("name", "");
		// With no name the loader stops before any database file is created, and the dialog gets
		// an error.
		if (name.isEmpty()) {
			endLoad(st_err + "\n" + st_name);
			return "";
		}
		try {
			db = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pnd");
			// One transaction covers all stages, so the rows are committed together at the end.
			db.beginTransaction();
			// Each clause is true when its flag is off or its stage returned true. Because &&
			// short-circuits, a stage that returns false on cancel stops all later stages. For
			// example, cancelling during areas_uvd skips the P, D and R folders and every point
			// folder. The airport stage runs if either AP or Hel is set, and load_AP then filters
			// each element by its own flag.
			boolean ok = (!(b.getBoolean("AP", true) || b.getBoolean("Hel", true)) || load_AP())
					&& (!b.getBoolean("ZC", true) || (load_Areas("areas_uvd", "CTA") && load_Areas("areas_p", "P")
						&& load_Areas("areas_d", "D") && load_Areas("areas_r", "R")))
					&& (!b.getBoolean("RC", true) || load_Points("points_rnt", "RC", "LOW"))
					&& (!b.getBoolean("VT", true) || load_Points("points_vt", "VT", "HIGH"))
					&& (!b.getBoolean("MVL", true) || load_Points("points_mvl", "MVL", "LOW"))
					&& (!b.getBoolean("OBST", true) || load_Points("points_obst", "OBST", "BOTH"));
			// The commit also happens after a cancel. In that case the file is removed just below,
			// so no partial base remains.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			if (!ok) {
				SQLiteDatabase.deleteDatabase(new File(db.getPath())); // прервали - базу не оставляем
				endLoad("break");
				return "";
			}
		} catch (Exception e) {
			// On any exception the transaction ends without setTransactionSuccessful, so SQLite
			// rolls back everything this run wrote.
			if (db != null && db.isOpen()) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
			endLoad(st_err + "\n" + e.getMessage());
			return "";
		}
		// The "ok" text tells the dialog that every enabled stage finished.
		endLoad("ok");
		return "";
	}

	/** аэродромы (airport) и вертодромы (vert) из aopa_export.xml */
	private boolean load_AP() throws IOException {
		// The whole XML file is read into one string before matching.
		String doc = Files.readFile(path + "aopa_export.xml");
		// The backreference \1 makes each closing tag match its own opening name, airport or vert.
		// DOTALL lets a body span lines, and the lazy .*? stops at the first matching close.
		Matcher m = Pattern.compile("<(airport|vert)\\b[^>]*>(.*?)</\\1>", Pattern.DOTALL).matcher(doc);
		// EN picks the English name and city when they are present, otherwise the plain fields.
		boolean en = b.getBoolean("EN", false);
		int n = 0;
		progress(st_AP, 0);
		while (m.find()) {
			if (!work) return false;
			// The counter advances for every element, including those dropped by the filters
			// below.
			progress(null, ++n);
			boolean vert = m.group(1).equals("vert");
			if (!b.getBoolean(vert ? "Hel" : "AP", true)) continue;
			String s = m.group(2), t = tag(s, "type").toLowerCase();
			AP ap = new AP();
			// Type is found by substring in the lower-cased type text, tested in order: Military,
			// AON, AXP, else Civil. A joint or совм match then overrides the result. For example,
			// "mil joint" gives Military and then Civil-Military.
			if (t.contains("mil") || t.contains("воен")) ap.Type = "Military";
			else if (t.contains("aon") || t.contains("аон")) ap.Type = "AON";
			else if (t.contains("axp") || t.contains("ахр")) ap.Type = "AXP";
			else ap.Type = "Civil";
			if (t.contains("joint") || t.contains("совм")) ap.Type = "Civil-Military";
			boolean civ = b.getBoolean("Civ", true), mil = b.getBoolean("Mil", true);
			// Civil-Military is kept if either Civ or Mil is set. Civil needs Civ, Military needs
			// Mil, and AON or AXP need a Bundle flag named exactly after the type, defaulting to
			// true.
			if (ap.Type.equals("Civil-Military") ? !(civ || mil) : ap.Type.equals("Civil") ? !civ : ap.Type.equals("Military") ? !mil : !b.getBoolean(ap.Type, true)) continue;
			if (vert) ap.Usage = "Helicopter";
			// The ICAO code is preferred. The local code is used when ICAO is empty, and the local
			// code is also stored in Info.
			ap.iD = tag(s, "code_icao").isEmpty() ? tag(s, "code") : tag(s, "code_icao");
			ap.Name = en && !tag(s, "name_eng").isEmpty() ? tag(s, "name_eng") : tag(s, "name");
			ap.Town = en && !tag(s, "city_eng").isEmpty() ? tag(s, "city_eng") : tag(s, "city");
			// lat and lon are required. An empty or non-numeric value throws
			// NumberFormatException, which ends the whole load through the catch in
			// loadInBackground.
			ap.GP = new GeoPoint(Double.parseDouble(tag(s, "lat")), Double.parseDouble(tag(s, "lon")));
			// The height is rounded to the nearest integer. With an empty field, H keeps the AP
			// default.
			if (!tag(s, "height").isEmpty()) ap.H = (int) Math.round(Double.parseDouble(tag(s, "height")));
			ap.Info = tag(s, "code");
			ap.set_rwes(new ArrayList<RWE>());
			load_Objects.add_AP_to_DB(db, ap, -1);
		}
		return true;
	}

	/** зоны из KML папки dir; Type - как у load_XPlane, цвет и линия - настройки по умолчанию */
	private boolean load_Areas(String dir, String key) throws IOException {
		// The folder key maps to the stored Type: P is Prohibited, D is Danger, R is Restricted,
		// and anything else is CTA.
		String type = key.equals("P") ? "Prohibited" : key.equals("D") ? "Danger" : key.equals("R") ? "Restricted" : "CTA";
		// The width is read once per folder as a string. An empty value gives 7 below, and
		// non-numeric text makes parseInt throw.
		String w = IxsaVio.Options.getString("width_def_Area_" + key, "7");
		int n = 0;
		progress(st_ZC, 0);
		for (String[] pm : placemarks(dir)) {
			if (!work) return false;
			progress(null, ++n);
			// Point placemarks are skipped. Only LineString and Polygon geometries become areas.
			if (pm[2].equals("Point")) continue;
			AREA a = new AREA();
			a.Type = type;
			a.Name = pm[0];
			a.Info = pm[1];
			// Every coordinate tuple becomes an outline vertex, and the first vertex also serves
			// as the area's single point GP.
			a.GPs = coords(pm[3]).toArray(new GeoPoint[0]);
			a.GP = a.GPs[0];
			a.color = IxsaVio.Options.getInt("color_def_Area_" + key, a.color);
			a.width = w.isEmpty() ? 7 : Integer.parseInt(w);
			a.show = IxsaVio.Options.getInt("line_def_Area_" + key, 0) * 10 + IxsaVio.Options.getInt("show_def_Area_" + key, 0);
			load_Objects.add_Area_to_DB(db, a, -1);
		}
		return true;
	}

	/**
	 * Точки KML папки dir в wps; линии (трассы ВТ/МВЛ) - в aws по участкам, концы называются по
	 * точкам с теми же координатами. Препятствия: высота - третья координата, ниже OBST_H не берём.
	 */
	private boolean load_Points(String dir, String key, String usage) throws IOException {
		// The placemarks are read once and walked twice, points first and lines second. This lets
		// a line end take the name of a point anywhere in the folder.
		ArrayList<String[]> pms = placemarks(dir);
		// Maps the trimmed "lon,lat" text, without height, to a point name. A later point with the
		// same text replaces an earlier one.
		HashMap<String, String> names = new HashMap<>();
		// With the default OBST_H of 0, every obstacle with non-negative height is kept.
		int hmin = b.getInt("OBST_H", 0), n = 0;
		progress(key.equals("VT") || key.equals("MVL") ? st_AW : st_WP, 0);
		for (String[] pm : pms) {
			if (!work) return false;
			progress(null, ++n);
			if (!pm[2].equals("Point")) continue;
			// KML order is lon,lat[,h], so c[1] is latitude and c[0] is longitude.
			String[] c = pm[3].trim().split(",");
			WP wp = new WP();
			wp.Name = pm[0];
			wp.Info = pm[1];
			wp.Usage = usage;
			wp.GP = new GeoPoint(Double.parseDouble(c[1]), Double.parseDouble(c[0]));
			// For RC the type is guessed from the upper-cased name and description, tested in
			// order: VOR, DME, then NDB or ПРС, else VRP. For example, "VOR/DME" gives VOR.
			String t = (pm[0] + " " + pm[1]).toUpperCase();
			if (key.equals("OBST")) {
				wp.Type = "OBST";
				wp.H = c.length > 2 ? (int) Math.round(Double.parseDouble(c[2])) : 0;
				// A dropped obstacle is also left out of names, so a line end at its position
				// stays unnamed.
				if (wp.H < hmin) continue;
			}
			else if (key.equals("RC")) wp.Type = t.contains("VOR") ? "VOR" : t.contains("DME") ? "DME" : t.contains("NDB") || t.contains("ПРС") ? "NDB" : "VRP";
			else wp.Type = "FIX";
			// The key must be built exactly as point_Name builds it. Text is compared, not
			// numbers, so "37.5" and "37.50" do not match.
			names.put(c[0].trim() + "," + c[1].trim(), wp.Name);
			load_Objects.add_WP_to_DB(db, wp, -1);
		}
		for (String[] pm : pms) {
			if (!work) return false;
			if (!pm[2].equals("LineString")) continue;
			// Each consecutive pair of tuples becomes one AW segment. Five tuples give four
			// segments, and a single tuple gives none.
			String[] cs = pm[3].trim().split("\\s+");
			for (int i = 1; i < cs.length; i++) {
				AW aw = new AW();
				aw.Name = pm[0];
				aw.Info = pm[1];
				aw.Usage = usage;
				aw.way_2 = true;
				aw.GP1 = coords(cs[i - 1]).get(0);
				aw.GP2 = coords(cs[i]).get(0);
				aw.P1 = point_Name(names, cs[i - 1]);
				aw.P2 = point_Name(names, cs[i]);
				// The style preferences are read again for every segment, using the same
				// tens-and-units packing of show as for areas.
				aw.color = IxsaVio.Options.getInt("color_def_AW", 0xF00000FF);
				String w = IxsaVio.Options.getString("width_def_AW", "7");
				aw.width = w.isEmpty() ? 7 : Integer.parseInt(w);
				aw.show = IxsaVio.Options.getInt("line_def_Area_AW", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_AW", 0);
				load_Objects.add_AW_to_DB(db, aw, -1);
			}
		}
		return true;
	}

	/**
	 * Returns the name of a point whose trimmed lon,lat text equals the tuple's, or "" when there
	 * is none. A tuple without a comma throws ArrayIndexOutOfBoundsException.
	 */
	private static String point_Name(HashMap<String, String> names, String c) {
		String[] s = c.split(",");
		String nm = names.get(s[0].trim() + "," + s[1].trim());
		return nm == null ? "" : nm;
	}

	/** Placemark всех *.kml папки: {name, description, Point|LineString|Polygon, coordinates} */
	private ArrayList<String[]> placemarks(String dir) throws IOException {
		ArrayList<String[]> res = new ArrayList<>();
		// listFiles returns null for a missing folder. The empty result then makes the stage do
		// nothing and succeed.
		File[] fl = new File(path + dir).listFiles();
		if (fl == null) return res;
		Pattern pm = Pattern.compile("<Placemark\\b[^>]*>(.*?)</Placemark>", Pattern.DOTALL);
		// Only the first geometry of each placemark and the first coordinates element after its
		// tag are taken. A placemark without either is dropped.
		Pattern geo = Pattern.compile("<(Point|LineString|Polygon)\\b.*?<coordinates>(.*?)</coordinates>", Pattern.DOTALL);
		for (File f : fl) {
			// The suffix test is case-sensitive, so only lower-case .kml files are read.
			if (!f.getName().endsWith(".kml")) continue;
			Matcher m = pm.matcher(Files.readFile(f.getPath()));
			while (m.find()) {
				Matcher g = geo.matcher(m.group(1));
				if (g.find()) res.add(new String[]{tag(m.group(1), "name"), tag(m.group(1), "description"), g.group(1), g.group(2)});
			}
		}
		return res;
	}

	private static ArrayList<GeoPoint> coords(String s) {
		ArrayList<GeoPoint> gps = new ArrayList<>();
		// Splits on whitespace into tuples and swaps them into lat,lon order. A third height value
		// is ignored.
		for (String c : s.trim().split("\\s+")) {
			String[] v = c.split(",");
			gps.add(new GeoPoint(Double.parseDouble(v[1]), Double.parseDouble(v[0])));
		}
		return gps;
	}

	private static String tag(String s, String t) {
		// Takes the first <t>...</t> with an optional CDATA wrapper. The literal > after the name
		// keeps name from matching name_eng. The pattern is compiled on every call.
		Matcher m = Pattern.compile("<" + t + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + t + ">", Pattern.DOTALL).matcher(s);
		return m.find() ? m.group(1).trim() : "";
	}

	/** msg!=null - новый этап (type 0), иначе номер записи (type 1) */
	private void progress(String msg, int cur) {
		// Without a dialog handler, progress is simply dropped.
		if (frag_Dialog_Load_DB.handler == null) return;
		Message m = new Message();
		Bundle d = new Bundle();
		d.putInt("type", msg == null ? 1 : 0);
		if (msg != null) d.putString("msg", msg + ":");
		d.putInt("cur_1", cur);
		// cur_2 is always 0 here, so the dialog gets only a running count and no total.
		d.putInt("cur_2", 0);
		m.setData(d);
		frag_Dialog_Load_DB.handler.sendMessage(m);
	}

	/**
	 * Sends the closing message: "ok", "break" or an error text under end_data with end set to
	 * true.
	 */
	private void endLoad(String data) {
		if (frag_Dialog_Load_DB.handler == null) return;
		Message m = new Message();
		Bundle d = new Bundle();
		d.putBoolean("end", true);
		d.putString("end_data", data);
		m.setData(d);
		frag_Dialog_Load_DB.handler.sendMessage(m);
	}
}
