/*
 * Builds a map database file from four comma-separated airport data files on a background loader
 * thread, and reports progress and the outcome only through messages to a shared handler. Airport
 * rows are filtered by region code and the bundle's option flags and copied into a scratch SQLite
 * database. Runway ends and frequencies follow, and each keeps only rows whose airport ident is
 * already stored. A second pass reads each stored airport back, converts feet to metres, works out
 * runway length and courses, and passes the airport to load_Objects.add_AP_to_DB; navigation aids
 * may then be added directly. The static work flag is polled once per line or row, and clearing it
 * deletes both database files.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.gps.AP;
import ixsavio.gps.GeoMag;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

import static ixsavio.base.F.RoundToStr;
import static ixsavio.base.F.to360;
import static ixsavio.base.IxsaVio.pathIxsaVio;
import static ixsavio.base.dialogs.frag_Dialog_Load_DB.handler;

public class load_OurAP extends AsyncTaskLoader<String> {
	/**
	 * Cancellation flag shared across threads. The constructor sets it to true only when given a
	 * bundle, and each loop checks it before the next line or row, so clearing it from another
	 * thread stops the load and deletes the output and scratch files.
	 */
	public static volatile boolean work;
	/**
	 * Filter switches read from the bundle; a true value lets that kind of airport, runway surface
	 * or navigation aid through.
	 */
	private boolean bo_Sea, bo_Hel, bo_small_AP, bo_mid_AP, bo_big_AP, bo_civ_AP, bo_mil_AP, bo_RNT, bo_dirt_RWY;
	/**
	 * Accepted region codes and the output file name; both must be non-empty or the load stops
	 * with an error message.
	 */
	private String stFIRs = "", sName = "";
	private String st_err, st_empty_rpi, st_emty_name, st_ap, st_vpp, st_freq, st_ap_write, st_rnt;

	/**
	 * With a null bundle every field keeps its default and work is not set, so stFIRs stays empty
	 * and loadInBackground reports the empty-region error without opening any file.
	 */
	public load_OurAP(Context context, Bundle adb) {
		super(context);
		if (adb != null) {
			bo_Sea = adb.getBoolean("Sea", true);
			bo_Hel = adb.getBoolean("Hel", false);
			bo_small_AP = adb.getBoolean("small_AP", true);
			bo_mid_AP = adb.getBoolean("mid_AP", true);
			bo_big_AP = adb.getBoolean("big_AP", true);
			bo_civ_AP = adb.getBoolean("civ_AP", true);
			bo_mil_AP = adb.getBoolean("mil_AP", true);
			bo_RNT = adb.getBoolean("RNT", true);
			bo_dirt_RWY = adb.getBoolean("dirt_RWY", true);
			
			stFIRs = adb.getString("FIR", "");
			sName = adb.getString("name", "");
			
			st_err = context.getString(R.string.st_Error);
			st_empty_rpi = context.getString(R.string.ownDB_err_emty_Country);
			st_emty_name = context.getString(R.string.DB_null_Name_DB);
			st_ap = context.getString(R.string.ourAP_read_Airports);
			st_vpp = context.getString(R.string.ourAP_read_RWY);
			st_freq = context.getString(R.string.ourAP_read_Freq);
			st_ap_write = context.getString(R.string.ourAP_write_Airports);
			st_rnt = context.getString(R.string.ourAP_write_RNT);
			
			work = true;
		}
	}

	@Override
	public String loadInBackground() {
		if (stFIRs.length() < 1) {
			endLoad(st_err + "\n" + st_empty_rpi);
			return "";
		}
		if (sName.length() < 1) {
			endLoad(st_err + "\n" + st_emty_name);
			return "";
		}
		try {
			SQLiteDatabase newDB = load_Objects.createDB(pathIxsaVio + "GPSMap/" + sName + ".pnd");
			SQLiteDatabase db_temp = SQLiteDatabase.openOrCreateDatabase(pathIxsaVio + "NavData/OurARPTs/" + "db_temp.db", null);
			db_temp.execSQL("create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ident TEXT, ICAO TEXT, Name TEXT, Town TEXT, Type TEXT, Usage TEXT,"
					+ "Lat TEXT, Lon TEXT, H TEXT);");
			// Each scratch table is emptied after it is created, so rows from an earlier run
			// cannot be matched by ident in this one.
			db_temp.delete("airports", null, null);
			db_temp.execSQL("create table if not exists rw_end (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ident TEXT, iD TEXT, Lat1 TEXT, Lon1 TEXT,Lat2 TEXT, Lon2 TEXT, H TEXT, W TEXT, dL TEXT, Info TEXT);");
			db_temp.delete("rw_end", null, null);
			db_temp.execSQL("create table if not exists freq (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ident TEXT, Info TEXT);");
			db_temp.delete("freq", null, null);
			
			// открываем файлы. Ap-> vpp-> freq-> RNT
			// Ap
			db_temp.beginTransaction();
			// One transaction on the scratch database covers all three CSV passes and is committed
			// only after the frequency pass, so the inserts of all three are committed together.
			FileReader SourceFile = new FileReader(pathIxsaVio + "NavData/OurARPTs/" + "airports.csv");
			BufferedReader rSourceFile = new BufferedReader(SourceFile);
			// Type 0 messages open a phase with its caption and zeroed counters; type 1 messages
			// carry cur_1, the rows written, and cur_2, the lines read so far.
			if (handler != null) {
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("type", 0);
				b1.putString("msg", st_ap);
				b1.putInt("cur_1", 0);
				b1.putInt("cur_2", 0);
				msg1.setData(b1);
				handler.sendMessage(msg1);
			}
			// выполняем дальнейшую обработку файла
			String NewString;
			int iCounterW = 0, iCounterR = 0;
			ContentValues cv = new ContentValues();
			while (true) {
				NewString = rSourceFile.readLine();
				if (NewString == null) {
					break; // конец файла, выходим
				}
				// проверяем наличие флага на остановку потока
				if (!work) {
					rSourceFile.close();
					db_temp.setTransactionSuccessful();
					db_temp.endTransaction();
					db_temp.close();
					String s = newDB.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					s = db_temp.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					endLoad("break" + "\n");
					return "";
				}
				// новый массив для данных. Раздяляем строку по запятым.
				iCounterR++;
				if (handler != null) {
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					b1.putInt("type", 1);
					b1.putInt("cur_1", iCounterW);
					b1.putInt("cur_2", iCounterR);
					msg1.setData(b1);
					handler.sendMessage(msg1);
				}
				// Lines without a comma are skipped, and so is any line containing "closed",
				// "elevation_ft" or "Delete" anywhere, which also drops an airport whose name
				// holds one of these words.
				if (NewString.contains(",") && !NewString.contains("closed")
						&& !NewString.contains("elevation_ft")
						&& !NewString.contains("Delete")) {
					// Appending " ," keeps a trailing empty field from being dropped by split.
					// Commas inside quoted fields (names) do not split; quotes are stripped after.
					String[] sars = NewString.concat(" ,").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
					// For example a,"b,c",d becomes a,"b,c",d , and splits into a, "b,c", d and a
					// single space, leaving b,c once the quotes are removed.
					for (int q = 0; q < sars.length; q++) sars[q] = sars[q].replace("\"", "");
					// Rows with fewer than 13 fields are skipped because index 12 is read below.
					if (sars.length < 13) {
						continue;
					}
					// Column 8 must appear in stFIRs directly after the text "[ ". An empty column
					// would match any "[ " in the list, which is why the empty check follows.
					if (!stFIRs.contains("[ " + sars[8])) {
						continue;
					}
					if (sars[8].length() < 1) {
						continue;
					}
					// Column 2 is matched by substring, so a value holding both "sea" and "small"
					// is tested against both flags and must pass each.
					if (sars[2].contains("heli") && (!bo_Hel)) {
						continue;
					}
					if (sars[2].contains("sea") && (!bo_Sea)) {
						continue;
					}
					if (sars[2].contains("large") && (!bo_big_AP)) {
						continue;
					}
					if (sars[2].contains("medium") && (!bo_mid_AP)) {
						continue;
					}
					if (sars[2].contains("small") && (!bo_small_AP)) {
						continue;
					}
					
					String Usage = "";
					// Usage is set only for seaplane and heli kinds, and "heli" is tested last, so
					// it wins if both occur; other airports keep an empty Usage.
					if (sars[2].contains("seaplane")) {
						Usage = "Seabase";
					}
					if (sars[2].contains("heli")) {
						Usage = "Helicopter";
					}
					
					// The military test reads column 3 before the words are stripped from it
					// below; for example "Seaplane Base" stays Civil while "Lake Base" becomes
					// Military.
					String Type = "Civil";
					if (sars[3].contains("Base") && !sars[3].contains("Seaplane")) {
						Type = "Military";
					}
					
					if (Type.contains("Mil") && !bo_mil_AP) {
						continue;
					}
					if (Type.contains("Civ") && !bo_civ_AP) {
						continue;
					}
					if (Usage.contains("Sea") && !bo_Sea) {
						continue;
					}
					if (Usage.contains("Hel") && !bo_Hel) {
						continue;
					}
					
					cv.clear();
					// Generic words are removed one after another. For example "Riverside Air
					// Force Base" loses Air, Base and Force and trims to "Riverside". "Air" runs
					// after the longer words, so those are removed whole.
					sars[3] = sars[3].replaceAll("Airfield", "").replaceAll("Airport", "").replaceAll("Aerodrom", "")
							.replaceAll("Airstrip", "").replaceAll("Naval", "").replaceAll("Air", "").replaceAll("Base", "")
							.replaceAll("Force", "").replaceAll("Field", "").trim();
					// An empty column 12 takes the shortened name instead, and an empty column 10
					// does the same for Town.
					if (sars[12].length() < 1) {
						sars[12] = sars[3];
					}
					cv.put("ident", sars[1]);
					cv.put("ICAO", sars[12]);
					cv.put("Name", sars[3]);
					cv.put("Town", (sars[10].length() > 0) ? sars[10] : sars[3]);
					cv.put("Type", Type);
					cv.put("Usage", Usage);
					
					cv.put("Lat", sars[4]);
					cv.put("Lon", sars[5]);
					// Elevation stays in the file's units as text; an empty value becomes "0" so
					// the parse in the second pass does not fail.
					cv.put("H", (sars[6].length() > 0) ? sars[6] : "0");
					// вносим данные в базу
					db_temp.insert("airports", null, cv);
					iCounterW++;
				}
			}
			// RWY
			FileReader rwysFile = new FileReader(pathIxsaVio + "NavData/OurARPTs/" + "runways.csv");
			BufferedReader rwsFile = new BufferedReader(rwysFile);
			if (handler != null) {
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("type", 0);
				b1.putString("msg", st_vpp);
				b1.putInt("cur_1", 0);
				b1.putInt("cur_2", 0);
				msg1.setData(b1);
				handler.sendMessage(msg1);
			}
			// выполняем дальнейшую обработку файла
			String[] sars;
			iCounterR = 0;
			iCounterW = 0;
			while (true) {
				NewString = rwsFile.readLine();
				if (NewString == null) {
					break;
				}
				if (!work) {
					rwsFile.close();
					db_temp.setTransactionSuccessful();
					db_temp.endTransaction();
					db_temp.close();
					String s = newDB.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					s = db_temp.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					endLoad("break" + "\n");
					return "";
				}
				iCounterR++;
				if (handler != null) {
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					b1.putInt("type", 1);
					b1.putInt("cur_1", iCounterW);
					b1.putInt("cur_2", iCounterR);
					msg1.setData(b1);
					handler.sendMessage(msg1);
				}
				if (!NewString.contains(",")) {
					continue;
				}
				// Runway rows are split on every comma once quotes are removed, with no
				// quoted-field handling; the appended " ," keeps an empty last field in place.
				NewString = NewString.concat(" ,").replaceAll("\"", "");
				sars = NewString.split(",");
				// Rows whose column 7 contains the digit 1 are skipped.
				if (sars[7].contains("1")) {
					continue;
				}
				// A row is kept when its surface column contains ASP or CON in any case, or when
				// dirt runways are allowed.
				if (!(sars[5].toUpperCase().contains("ASP") || sars[5].toUpperCase().contains("CON") || bo_dirt_RWY)) {
					continue;
				}
				if ((sars[9].length() < 1) || (sars[10].length() < 1) || (sars[15].length() < 1) || (sars[16].length() < 1)) {
					continue; // нужны координаты обоих концов ВПП
				}
				// получаем связанный код аэропорта из ранее созданной таблицы
				Cursor crAP = db_temp.rawQuery("SELECT ident FROM airports WHERE ident LIKE ?", new String[]{sars[2]});
				// Курсор установился на первый элемент НУ или нет?
				if (!crAP.moveToFirst()) {
					// Runways of airports filtered out above have no row in the airports table and
					// are dropped here.
					crAP.close();
					continue; // не нашли код аэропорта для ВПП
				}
				// Each runway row becomes two rw_end rows, one per end. Lat1/Lon1 hold that end
				// and Lat2/Lon2 the opposite end, which is how the second pass measures length and
				// course from each end.
				cv.clear();
				cv.put("ident", sars[2]); // код аэропорта
				// 1 конец ВПП
				cv.put("iD", sars[8]); // обозначение
				cv.put("Lat1", sars[9]);
				cv.put("Lon1", sars[10]);
				cv.put("Lat2", sars[15]);
				cv.put("Lon2", sars[16]);
				cv.put("H", (sars[11].trim().length() > 0) ? sars[11].trim() : "0"); // абсолютная высота уровня моря
				cv.put("dL", (sars[13].trim().length() > 0) ? sars[13].trim() : "0");
				cv.put("W", sars[4]); // ширина
				cv.put("Info", sars[5]); // покрытие
				// вносим данные в базу
				db_temp.insert("rw_end", null, cv);
				// cv is not cleared before the second end, so ident, W and Info carry over from
				// the first insert and only the end-specific keys are replaced.
				cv.put("iD", sars[14]);
				cv.put("Lat1", sars[15]);
				cv.put("Lon1", sars[16]);
				cv.put("Lat2", sars[9]);
				cv.put("Lon2", sars[10]);
				cv.put("H", (sars[17].trim().length() > 0) ? sars[17].trim() : "0"); // абсолютная высота уровня моря
				cv.put("dL", (sars[19].trim().length() > 0) ? sars[19].trim() : "0");
				db_temp.insert("rw_end", null, cv);
				crAP.close();
				iCounterW++;
			}
			// freq
			FileReader freqFile = new FileReader(pathIxsaVio + "NavData/OurARPTs/" + "airport-frequencies.csv");
			BufferedReader frqFile = new BufferedReader(freqFile);
			if (handler != null) {
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("type", 0);
				b1.putString("msg", st_freq);
				b1.putInt("cur_1", 0);
				b1.putInt("cur_2", 0);
				msg1.setData(b1);
				handler.sendMessage(msg1);
			}
			// выполняем дальнейшую обработку файла
			iCounterR = 0;
			iCounterW = 0;
			while (true) {
				NewString = frqFile.readLine();
				if (NewString == null) {
					break;
				}
				if (!work) {
					frqFile.close();
					db_temp.setTransactionSuccessful();
					db_temp.endTransaction();
					db_temp.close();
					String s = newDB.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					s = db_temp.getPath();
					SQLiteDatabase.deleteDatabase(new File(s));
					endLoad("break" + "\n");
					return "";
				}
				// новый массив для данных. Раздяляем строку по запятым.
				iCounterR++;
				if (handler != null) {
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					b1.putInt("type", 1);
					b1.putInt("cur_1", iCounterW);
					b1.putInt("cur_2", iCounterR);
					msg1.setData(b1);
					handler.sendMessage(msg1);
				}
				if (!NewString.contains(",")) {
					continue;
				}
				// Quotes and parentheses are removed and every comma followed by a space becomes a
				// space, so text like "x, y" stays in one field while plain commas still split.
				NewString = NewString.concat(" ,").replaceAll("[\"()]", "").replaceAll(", ", " ");
				String[] sars2 = NewString.split(",");
				// обработка
				// получаем связанный код аэропорта из ранее созданной таблицы
				Cursor crAP = db_temp.rawQuery("SELECT ident FROM airports WHERE ident LIKE ?", new String[]{sars2[2]});
				// Курсор установился на первый элемент НУ или нет?
				if (!crAP.moveToFirst()) {
					crAP.close();
					continue;
				}
				cv.clear();
				cv.put("ident", sars2[2]);
				// Info joins column 3, the last field passed through RoundToStr with 1000, and the
				// second-to-last field in parentheses. Fields are counted from the end, and
				// Double.parseDouble ignores the trailing space left by the appended " ,".
				String Info = sars2[3] + ": " + RoundToStr(Double.parseDouble(sars2[sars2.length - 1]), 1000) + " (" + sars2[sars2.length - 2] + ")";
				cv.put("Info", Info);
				db_temp.insert("freq", null, cv);
				crAP.close();
				iCounterW++;
			}
			// дальше ->> заведение данных в опорную БД.
			db_temp.setTransactionSuccessful();
			db_temp.endTransaction();
			
			String st_curICAO;
			
			newDB.beginTransaction();
			
			// заведение аэропортов
			Cursor crWP = db_temp.rawQuery("SELECT * FROM airports", null);
			// In this phase cur_2 is the total airport count, so cur_1 over cur_2 gives the share
			// already written.
			int iCounter = crWP.getCount();
			// tmpAP, al_runways, gp_temp and gm are reused for every airport; each tmpAP field set
			// below is overwritten before add_AP_to_DB is called.
			AP tmpAP = new AP();
			ArrayList<RWE> al_runways = new ArrayList<>();
			GeoPoint gp_temp = new GeoPoint(0d, 0d);
			GeoMag gm = new GeoMag();
			if (handler != null) {
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("type", 0);
				b1.putString("msg", st_ap_write);
				b1.putInt("cur_1", 0);
				b1.putInt("cur_2", iCounter);
				msg1.setData(b1);
				handler.sendMessage(msg1);
			}
			if (crWP.moveToFirst()) {
				iCounterW = 0;
				do {
					// проверяем наличие флага на остановку потока
					if (!work) {
						frqFile.close();
						newDB.setTransactionSuccessful();
						newDB.endTransaction();
						crWP.close();
						newDB.close();
						String s = newDB.getPath();
						SQLiteDatabase.deleteDatabase(new File(s));
						s = db_temp.getPath();
						SQLiteDatabase.deleteDatabase(new File(s));
						
						endLoad("break" + "\n");
						return "";
					}
					if (handler != null) {
						Message msg1 = new Message();
						Bundle b1 = new Bundle();
						b1.putInt("type", 1);
						b1.putInt("cur_1", iCounterW);
						b1.putInt("cur_2", iCounter);
						msg1.setData(b1);
						handler.sendMessage(msg1);
					}
					// берем данные из курсора кода аэропорта
					StringBuilder S_C = new StringBuilder();
					// Column 2 is the ICAO column, or the shortened name when the file had none.
					// Column 1, the source ident, is the key for runways and frequencies.
					tmpAP.iD = crWP.getString(2);
					tmpAP.Name = crWP.getString(3);
					tmpAP.Town = crWP.getString(4);
					tmpAP.Type = crWP.getString(5);
					tmpAP.Usage = crWP.getString(6);
					// An airport whose latitude, longitude or elevation does not parse is skipped.
					// In a do-while, continue jumps to the moveToNext test, so the loop still
					// advances.
					try {
						double lat = Double.parseDouble(crWP.getString(7));
						double lon = Double.parseDouble(crWP.getString(8));
						tmpAP.GP = new GeoPoint(lat, lon);
						// Elevation is converted from feet; for example 1000 ft gives 304.8,
						// rounded to 305 m.
						tmpAP.H = (int) Math.round((Double.parseDouble(crWP.getString(9))) * 0.3048); // перевод ft->m
					} catch (NumberFormatException ex) {
						continue;
					}
					st_curICAO = crWP.getString(1);
					
					// берем данные ВПП
					Cursor crPW = db_temp.rawQuery("SELECT * FROM rw_end WHERE ident LIKE ?", new String[]{st_curICAO});
					al_runways.clear();
					if (crPW.moveToFirst()) {
						do {
							String st_tmpNo;
							RWE cV = new RWE();
							st_tmpNo = crPW.getString(2);
							cV.iD = st_tmpNo;
							double lat = Double.parseDouble(crPW.getString(3));
							double lon = Double.parseDouble(crPW.getString(4));
							cV.GP = new GeoPoint(lat, lon);
							lat = Double.parseDouble(crPW.getString(5));
							lon = Double.parseDouble(crPW.getString(6));
							gp_temp.setCoords(lat, lon);
							cV.H = Double.parseDouble(crPW.getString(7)) * 0.3048;  // Перевод f->m
							// Length and true course are measured from this end's point to the
							// opposite end stored in Lat2/Lon2, so the two ends of one runway get
							// courses pointing toward each other.
							cV.L = cV.GP.distanceTo(gp_temp);  // вычисляем длину в метрах
							cV.IK = cV.GP.bearingTo(gp_temp);  // вычисляем истинный курс
							// The magnetic course is the true course minus gm.dM at this end,
							// passed through to360 and rounded to a whole number.
							double mK = cV.IK - (gm.dM(cV.GP));
							cV.MK = (int) Math.round(to360(mK));
							long w = 0;
							// An empty width gives 0. dL was stored as "0" when empty, so it is
							// parsed without a check.
							if (crPW.getString(8).length() > 0) {
								w = Math.round(Double.parseDouble(crPW.getString(8)) * 0.3048);
							}
							cV.dL = Math.round(Float.parseFloat(crPW.getString(9)) * 0.3048f);
							cV.Info = "RWY" + cV.iD + ": " + "L-" + cV.L + "m, " + "W-" + w + "m, " + crPW.getString(10);
							al_runways.add(cV);
						}
						while (crPW.moveToNext()); // пока не конец
					}
					crPW.close();
					
					Cursor crFQ = db_temp.rawQuery("SELECT * FROM freq WHERE ident LIKE ?", new String[]{st_curICAO});
					if (crFQ.moveToFirst()) {
						do {
							S_C.append(crFQ.getString(2)).append("\n");
						}
						while (crFQ.moveToNext()); // пока не конец
					}
					// Frequencies are joined one per line and the final newline trimmed; an
					// airport with none gets an empty Com.
					tmpAP.Com = S_C.toString().trim();
					crFQ.close();
					tmpAP.set_rwes(al_runways);
					load_Objects.add_AP_to_DB(newDB, tmpAP, -1);
					iCounterW++;
				}
				while (crWP.moveToNext()); // пока не конец
			}
			crWP.close();
			// Navigation aids are read only when RNT is enabled. They go straight into the output
			// database, with no scratch table, and are filtered by the same region list using
			// column 9.
			if (bo_RNT) {
				// навигационные точки
				FileReader freFile = new FileReader(pathIxsaVio + "NavData/OurARPTs/" + "navaids.csv");
				// frqFile is reassigned to the navaid reader, so the close after this block closes
				// that reader, or the frequency reader when the block is skipped.
				frqFile = new BufferedReader(freFile);
				if (handler != null) {
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					b1.putInt("type", 0);
					b1.putString("msg", st_rnt);
					b1.putInt("cur_1", 0);
					b1.putInt("cur_2", 0);
					msg1.setData(b1);
					handler.sendMessage(msg1);
				}
				// выполняем дальнейшую обработку файла
				iCounterR = 0;
				iCounterW = 0;
				while (true) {
					NewString = frqFile.readLine();
					if (NewString == null) {
						break;
					}
					if (!work) {
						frqFile.close();
						newDB.setTransactionSuccessful();
						newDB.endTransaction();
						newDB.close();
						String s = newDB.getPath();
						SQLiteDatabase.deleteDatabase(new File(s));
						s = db_temp.getPath();
						SQLiteDatabase.deleteDatabase(new File(s));
						endLoad("break" + "\n");
						return "";
					}
					// новый массив для данных. Раздяляем строку по запятым.
					iCounterR++;
					if (handler != null) {
						Message msg1 = new Message();
						Bundle b1 = new Bundle();
						b1.putInt("type", 1);
						b1.putInt("cur_1", iCounterW);
						b1.putInt("cur_2", iCounterR);
						msg1.setData(b1);
						handler.sendMessage(msg1);
					}
					if (!NewString.contains(",")) {
						continue;
					}
					NewString = NewString.concat(" ,").replaceAll("\"", "");
					String[] rn = NewString.split(",");
					// теперь обработка!
					if (!stFIRs.contains("[ " + rn[9])) {
						continue;
					}
					WP cr = new WP();
					cr.Name = rn[3];
					cr.Sign = rn[2];
					cr.Type = rn[4];
					// Column 17 is cut to its first four characters before it becomes Usage.
					if (rn[17].length() > 4) {
						rn[17] = rn[17].substring(0, 4);
					}
					cr.Usage = rn[17];
					cr.Freq = rn[5];
					double lat = Double.parseDouble(rn[6]);
					double lon = Double.parseDouble(rn[7]);
					cr.GP = new GeoPoint(lat, lon);
					// An empty elevation gives 0 m; otherwise feet are converted and rounded as
					// for airports.
					if (rn[8].trim().length() > 0) {
						cr.H = (int) Math.round(Double.parseDouble(rn[8]) * 0.3048);
					} else {
						cr.H = 0;
					}
					
					load_Objects.add_WP_to_DB(newDB, cr, -1);
					iCounterW++;
					// конец обработки
				}
			}
			// Both transactions end committed and the scratch database is deleted, so only the
			// output file remains.
			newDB.setTransactionSuccessful();
			newDB.endTransaction();
			frqFile.close();
			db_temp.close();
			newDB.close();
			String s = db_temp.getPath();
			SQLiteDatabase.deleteDatabase(new File(s));
		} catch (IOException e) { // если не удалось прочесть файл
			// Only read failures are caught here, and they report the bare error text.
			endLoad(st_err);
			return "";
		}
		endLoad("ok"); // всё окей
		return "";
	}
	
	/**
	 * Sends the final message with end set and the outcome text: "ok", "break" plus a newline, or
	 * an error. Nothing is sent when no handler is registered.
	 */
	private void endLoad(String outData) {
		if (handler != null) {
			Message msg1 = new Message();
			Bundle b1 = new Bundle();
			b1.putBoolean("end", true);
			b1.putString("end_data", outData);
			msg1.setData(b1);
			handler.sendMessage(msg1);
		}
	}
}
