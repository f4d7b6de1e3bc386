/*
 * Builds a map object database from a local navigation SQLite file on a loader worker thread. The
 * constructor reads a Bundle that says which object kinds to load and which countries to filter
 * on. loadInBackground then copies aerodromes with their runways and radio frequencies, waypoints,
 * navaids and airspace polygons into a new .pnd database through load_Objects, with each category
 * in its own transaction on the output database. Progress and the final outcome are posted as
 * Messages to frag_Dialog_Load_DB.handler, and the loader result itself is always an empty string.
 * The static work flag is the cancel switch: once it is cleared, the next row closes the output
 * and deletes its file.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.GeoMag;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/**
 * Each instance handles one load. Every setting is fixed in the constructor, so a different
 * selection needs a new loader.
 */
public class load_FiF_DB
        extends AsyncTaskLoader<String> {

    /**
     * Polled once per row in every loop of loadInBackground; another thread sets it false to
     * cancel. volatile makes that write visible to the worker without locking. Being static, it is
     * shared by all instances, and the constructor sets it true only when a Bundle is given.
     */
    public static volatile boolean work;
    /**
     * Category switches read from the Bundle. Aerodromes, navaids, waypoints, RNAV and terminal
     * points default to true; the airspace kinds from bo_P to bo_ZC default to false. With a null
     * Bundle every flag stays false.
     */
    private boolean bo_AP;
    private boolean bo_RNT;
    private boolean bo_WP;
    private boolean bo_RNAV;
    private boolean bo_TWPT;
    private boolean bo_P;
    private boolean bo_D;
    private boolean bo_R;
    private boolean bo_CTR;
    private boolean bo_CTA;
    private boolean bo_TMA;
    private boolean bo_ZC;
    /**
     * Output file name without the .pnd extension. It stays empty when no Bundle is given, which
     * makes loadInBackground stop at once with an error.
     */
    private String sName = "";
    /**
     * Holds the raw FIR selection only while the constructor builds sql_FIR. It is then
     * overwritten with the localised label used in airspace progress messages.
     */
    private String st_area;
    /**
     * SQL fragment appended to every category query: either empty or "AND (...)". loadInBackground
     * renames its column before the airspace queries.
     */
    private String sql_FIR;
    /**
     * Localised texts are fetched once, so the worker only joins strings. st_zapret is the message
     * used when any exception ends the load.
     */
    private String st_err;
    private String st_err_db;
    private String st_ap;
    private String st_rnt;
    private String st_wp;
    private String st_zapret;

    /**
     * Reads every setting once. With a null Bundle no field is assigned and work is left as it
     * was.
     */
    public load_FiF_DB(Context context, Bundle bun) {
        super(context);
        if (bun != null) {
            bo_AP = bun.getBoolean("AP", true);
            bo_RNT = bun.getBoolean("RNT", true);
            bo_WP = bun.getBoolean("WP", true);
            bo_RNAV = bun.getBoolean("RNAV", true);
            bo_TWPT = bun.getBoolean("TWPT", true);
            bo_P = bun.getBoolean("Proh", false);
            bo_D = bun.getBoolean("Dang", false);
            bo_R = bun.getBoolean("Rest", false);
            bo_CTR = bun.getBoolean("CTR", false);
            bo_CTA = bun.getBoolean("CTA", false);
            bo_TMA = bun.getBoolean("TMA", false);
            bo_ZC = bun.getBoolean("ZC", false);
            // getString with a default gives "" for a missing key, so st_area is not null when
            // isEmpty is called below.
            st_area = bun.getString("FIR", "");
            sName = bun.getString("name", "");
            // Empty FIR text means no country filter, so every query ends right after its own
            // WHERE terms.
            if (st_area.isEmpty()) sql_FIR = "";
            else {
                // Each "[ code ]" group in the FIR text yields one LIKE term. For "[ UU ] [ UL ]"
                // the loop builds " OR countryCode LIKE 'UU' OR countryCode LIKE 'UL'", and
                // substring(4) drops the leading " OR ", giving "AND (countryCode LIKE 'UU' OR
                // countryCode LIKE 'UL')". Single quotes inside a code are doubled so they stay
                // inside the SQL literal. A non-empty value needs at least one bracketed group,
                // because substring(4) relies on that leading text.
                Matcher m = Pattern.compile("\\[ (.+?) ]", Pattern.DOTALL).matcher(st_area);
                StringBuilder sb = new StringBuilder();
                while (m.find())
                    sb.append(" OR countryCode LIKE '").append(m.group(1).replace("'", "''")).append("'");
                sql_FIR = "AND (" + sb.substring(4) + ")";
            }
            st_err = context.getString(R.string.st_Error);
            st_err_db = context.getString(R.string.DB_null_Name_DB);
            st_ap = context.getString(R.string.db_Own_AP) + ":";
            st_rnt = context.getString(R.string.db_OurAP_RNT) + ":";
            st_wp = context.getString(R.string.db_Own_WP) + ":";
            // From here st_area is a progress label; the FIR text it held has already been turned
            // into sql_FIR.
            st_area = context.getString(R.string.db_Own_Area) + ":";
            st_zapret = context.getString(R.string.file_Read_Error);
            // Re-arms cancellation for this run, so a false left by an earlier cancel does not
            // stop the first row.
            work = true;
        }
    }

    /**
     * Runs the category passes in a fixed order: aerodromes, waypoints, RNAV and terminal points,
     * navaids, then three airspace passes. Each pass opens a transaction on db_Write and queries
     * db_Link. It sends a type-0 progress message with the row count, then a type-1 message per
     * row, converts each row and commits. Skipped rows use continue, which in a do-while jumps to
     * moveToNext, so the cursor still advances. The outcome reaches the UI only through endLoad.
     */
    @Override
    public String loadInBackground() {

        String sp, des, s;
        Cursor curAP = null, curRNT = null;
        Cursor curRwe, curCom;
        AP ap;
        SQLiteDatabase db_Link = null;
        SQLiteDatabase db_Write;
        int i, k;
        AREA ar;
        WP ww;
        // While this stays empty the load ends with "ok"; any text in it becomes the error detail.
        StringBuilder sb = new StringBuilder();
        // An empty name means no Bundle or no file name was given, so nothing is opened or
        // created.
        if (sName.isEmpty()) {
            endLoad(st_err + "\n" + st_err_db);
            return "";
        }
        try {
            // The output is IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pnd", created through
            // load_Objects. The source is gpsilsvor.db in the same base folder, opened with
            // openOrCreateDatabase. A missing source therefore yields an empty database, the first
            // query on it throws, and the catch reports the read error.
            db_Write = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + sName + ".pnd");
            db_Link = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "gpsilsvor.db", null);

//          грузим данные по аэродрому из sqlite--------------------------------------------------------------------------------
            if (bo_AP) {
                // Aerodromes come from item_type 8 rows. Each is written with its runways and
                // frequency list, all inside one transaction for the whole pass.
                db_Write.beginTransaction();
                curAP = db_Link.rawQuery("SELECT text_res1, notes, latitude, longitude, elev FROM wp_item WHERE item_type = 8 " +
                        sql_FIR, null);
                // The row count goes out once as cur_1. cur_2 is the cursor position, which is -1
                // before moveToFirst, so the dialog starts from before the first row.
                i = curAP.getCount();
                // A message is built only when the dialog has a handler registered. The static
                // field is read again on each use, so progress starts flowing whenever a handler
                // appears.
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_ap);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curAP.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                // One runway list, one frequency buffer and one GeoMag are created per pass and
                // reused for every aerodrome.
                ArrayList<RWE> ar_rwes = new ArrayList<>();
                StringBuilder sbCom = new StringBuilder();
                GeoMag gm = new GeoMag();
                if (curAP.moveToFirst()) {
                    do {
                        // Cancel path, checked once per row. The open pass is marked successful
                        // and ended, the output database is closed, its file is deleted with
                        // SQLiteDatabase.deleteDatabase, and endLoad reports "break". Passes
                        // committed earlier are lost with the same file.
                        if (!work) {
                            curAP.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        // Per-row progress: cur_2 is the zero-based index of the row about to be
                        // converted.
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curAP.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        // A fresh AP is built for each row, and every aerodrome from this source
                        // gets Type "Civ".
                        ap = new AP();
                        ap.iD = curAP.getString(0);
                        // notes is split at its first '-'. The text after the dash becomes the
                        // name; the text before it, minus the character just before the dash,
                        // becomes the town. For "Town - Field", k = 5, Town = "Town" and Name = "
                        // Field" with its leading space. With no dash, or a dash at index 0, both
                        // get the whole notes text.
                        sp = curAP.getString(1);
                        k = sp.indexOf('-');
                        if (k > 0) {
                            ap.Name = sp.substring(k + 1);
                            ap.Town = sp.substring(0, k - 1);
                        } else {
                            ap.Town = sp;
                            ap.Name = sp;
                        }
                        ap.GP = new GeoPoint(curAP.getDouble(2), curAP.getDouble(3));
                        // Elevation is scaled by 0.3048 (feet to metres) in float and rounded, so
                        // 500 gives 152.4 and is stored as 152.
                        ap.H = Math.round(curAP.getInt(4) * 0.3048f);
                        ap.Type = "Civ";
                        // Runways are item_type 7 rows tied to the aerodrome by text_res1. LIKE
                        // without wildcards matches the id text, ignoring ASCII case. Sorting by
                        // true_direction fixes the order in which runways are added.
                        curRwe = db_Link.rawQuery("SELECT name, notes, latitude, longitude, elev, true_direction, rwy_length, " +
                                "double_res1 FROM wp_item WHERE item_type = 7 AND text_res1 LIKE ? ORDER BY true_direction",
                                new String[]{String.valueOf(ap.iD)});
                        // The list is shared by all aerodromes, so it is cleared before this
                        // aerodrome's runways are collected and then handed to set_rwes.
                        ar_rwes.clear();
                        if (curRwe.moveToFirst()) {
                            do {
                                // Same cancel path as the outer loop, but the runway cursor is
                                // also closed.
                                if (!work) {
                                    curAP.close();
                                    curRwe.close();
                                    db_Write.setTransactionSuccessful();
                                    db_Write.endTransaction();
                                    db_Write.close();
                                    sp = db_Write.getPath();
                                    SQLiteDatabase.deleteDatabase(new File(sp));
                                    endLoad("break" + "\n" + st_err_db);
                                    return "";
                                }
                                sp = curRwe.getString(1);
                                // The first runway whose notes start with "Wa" sets Usage to
                                // "Sea". Once Usage is non-empty, later runways do not change it.
                                if (ap.Usage.isEmpty() && sp.startsWith("Wa")) ap.Usage = "Sea";
                                des = curRwe.getString(0);
                                RWE rwe = new RWE();
                                // The runway id is name from index 4 on, so a name needs at least
                                // four characters.
                                rwe.iD = des.substring(4);
                                rwe.GP = new GeoPoint(curRwe.getDouble(2), curRwe.getDouble(3));
                                // Runway elevation uses the same 0.3048 scaling but keeps the
                                // fraction. Length and width are scaled and rounded to whole
                                // metres, so 10000 becomes 3048.
                                rwe.H = curRwe.getDouble(4) * 0.3048;
                                rwe.IK = curRwe.getDouble(5);
                                rwe.L = (int) Math.round(curRwe.getDouble(6) * 0.30480000376701355);
                                // MK takes IK minus the gm.dM value at the runway point, passes it
                                // through F.to360, and rounds the result to int.
                                rwe.MK = (int) Math.round(F.to360(rwe.IK - gm.dM(rwe.GP)));
                                // Info reads like "RW<id>: <notes>, L=3048m, W=45m.", with length
                                // and width in whole metres.
                                rwe.Info = "RW" + rwe.iD + ": " + sp + ", L=" + rwe.L + "m, W=" +
                                        Math.round(curRwe.getDouble(7) * 0.30480000376701355) + "m.";
                                // The descent angle comes from item_type 0 rows whose name ends
                                // with the runway id and whose text_res1 matches the aerodrome.
                                // Only the first match is used, via F.Round with 1000; "3.0" is
                                // stored when there is none.
                                curCom = db_Link.rawQuery("SELECT descent_angle FROM wp_item WHERE item_type = 0 AND name LIKE ? " +
                                        "AND text_res1 LIKE ?", new String[]{"%" + rwe.iD, String.valueOf(ap.iD)});
                                if (curCom.moveToFirst()) {
                                    rwe.UNG = String.valueOf(F.Round(curCom.getDouble(0), 1000));
                                } else rwe.UNG = "3.0";
                                curCom.close();
                                ar_rwes.add(rwe);
                            } while (curRwe.moveToNext());
                        }
                        curRwe.close();
                        ap.set_rwes(ar_rwes);
                        // Resetting the length drops the previous aerodrome's frequency lines.
                        sbCom.setLength(0);
                        // Each frequency row becomes one line, "<type>: <frequency>", with commas
                        // turned into dots, plus " (<name>)" when name is non-empty. For example,
                        // commtype 39, frequency "118,1" and name "Tower" give "TWR: 118.1
                        // (Tower)". trim then removes the final newline.
                        curCom = db_Link.rawQuery("SELECT commtype, name, frequency FROM comunication WHERE icao LIKE ?",
                                new String[]{String.valueOf(ap.iD)});
                        if (curCom.moveToFirst()) {
                            do {
                                sbCom.append(get_Type(curCom.getInt(0))).append(": ").append(
                                        curCom.getString(2).replace(',', '.'));
                                des = curCom.getString(1);
                                if (des != null && !des.isEmpty()) sbCom.append(" ").append("(").append(des).append(")");
                                sbCom.append("\n");
                            } while (curCom.moveToNext());
                        }
                        curCom.close();
                        ap.Com = sbCom.toString().trim();
                        // Written inside the open transaction; nothing is committed until
                        // setTransactionSuccessful and endTransaction after the loop.
                        load_Objects.add_AP_to_DB(db_Write, ap, -1);
                    } while (curAP.moveToNext());
                }
                // Normal end of the pass. Marking success before endTransaction commits every row
                // written since beginTransaction; without it, endTransaction would roll them back.
                curAP.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим путевые точки из db_Link--------------------------------------------------------------------------------
            if (bo_WP) {
                db_Write.beginTransaction();
                // Waypoints are item_type 5 rows, except those with item_type_detail 7.
                curRNT = db_Link.rawQuery("SELECT name, latitude, longitude, item_type_detail, countryCode FROM wp_item WHERE " +
                        "item_type = 5 AND NOT item_type_detail = 7 " + sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_wp);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        // Every waypoint from this pass is typed FIX.
                        ww = new WP();
                        ww.Name = curRNT.getString(0);
                        // Empty names are skipped, after their progress message has already gone
                        // out.
                        if (ww.Name.isEmpty()) continue;
                        ww.GP = new GeoPoint(curRNT.getDouble(1), curRNT.getDouble(2));
                        ww.Type = "FIX";
                        // item_type_detail 9 marks a waypoint "BOTH"; any other value gives "LOW".
                        // Info holds the country code.
                        if (curRNT.getInt(3) != 9) ww.Usage = "LOW";
                        else ww.Usage = "BOTH";
                        ww.Info = curRNT.getString(4);
                        load_Objects.add_WP_to_DB(db_Write, ww, -1);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим RNAV_NAV--------------------------------------------------------------------------------
            if (bo_RNAV || bo_TWPT) {
                // One query serves both RNAV and terminal points (item_type 6). The name pattern
                // decides the kind of each row, and rows of a disabled kind are skipped.
                db_Write.beginTransaction();
                curRNT = db_Link.rawQuery("SELECT name, notes, latitude, longitude, text_res1 FROM wp_item WHERE item_type = 6 " +
                        sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_wp);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        ww = new WP();
                        ww.Name = curRNT.getString(0);
                        if (ww.Name.isEmpty()) continue;
                        // A run of five non-digit characters anywhere in the name makes it RNAV:
                        // "ABCDE" matches, while "AB123" and "ABCD1" do not and become TWPT. The
                        // pattern is compiled again for every row.
                        Matcher m = Pattern.compile("\\D{5}").matcher(ww.Name);
                        if (m.find()) {
                            if (!bo_RNAV) continue; else {
                                ww.Type = "RNAV";
                                ww.Usage = "RNAV";
                            }
                        } else {
                            if (!bo_TWPT) continue; else {
                                ww.Type = "TWPT";
                                ww.Usage = "TERMINAL";
                            }
                        }
                        ww.GP = new GeoPoint(curRNT.getDouble(2), curRNT.getDouble(3));
                        // Info is text_res1, a comma and space, then notes.
                        ww.Info = curRNT.getString(4).concat(", ").concat(curRNT.getString(1));
                        load_Objects.add_WP_to_DB(db_Write, ww, -1);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим данные по НП sqlite--------------------------------------------------------------------------------
            if (bo_RNT) {
                db_Write.beginTransaction();
                // Navaids: item_type 1 rows become VOR-DME and item_type 4 rows become NDB. The
                // display name comes from notes and the ident (Sign) from name.
                curRNT = db_Link.rawQuery("SELECT item_type, name, notes, latitude, longitude, countryCode FROM wp_item WHERE " +
                        "(item_type = 1 OR item_type = 4) " + sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_rnt);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        ww = new WP();
                        // Name starts as the notes text, which may carry a frequency that is cut
                        // out below.
                        ww.Name = curRNT.getString(2);
                        if (ww.Name.isEmpty()) continue;
                        Matcher m;
                        if (curRNT.getInt(0) == 1) {
                            // A space followed by ddd,dd is taken as the frequency. For "Alpha
                            // 113,60", Freq becomes "113.60" and Name becomes "Alpha ", cut at the
                            // start of the digits so the space stays. Without a match, Name keeps
                            // the full notes text.
                            m = Pattern.compile(" (\\d{3},\\d{2})").matcher(ww.Name);
                            if (m.find()) {
                                ww.Freq = m.group(1);
                                if (ww.Freq == null) continue;
                                ww.Freq = ww.Freq.replace(',', '.');
                                ww.Name = ww.Name.substring(0, m.start(1));
                            }
                            ww.Sign = curRNT.getString(1);
                            ww.Type = "VOR-DME";
                            ww.Usage = "BOTH";
                        } else {
                            // An NDB frequency is a space, three or four digits, then ",0", and
                            // only the digits are kept. "Beacon 345,0" gives Freq "345" and Name
                            // "Beacon ".
                            m = Pattern.compile(" (\\d{3,4}),0").matcher(ww.Name);
                            if (m.find()) {
                                ww.Freq = m.group(1);
                                if (ww.Freq == null) continue;
                                ww.Freq = ww.Freq.replace(',', '.');
                                ww.Name = ww.Name.substring(0, m.start(1));
                            }
                            ww.Sign = curRNT.getString(1);
                            ww.Type = "NDB";
                            // Names containing " Lom", " Lmm", " Rw" or " Mkr" (case-sensitive)
                            // are marked TERMINAL. The check runs on the name after the frequency
                            // has been cut off.
                            if (ww.Name.contains(" Lom") || ww.Name.contains(" Lmm") || ww.Name.contains(" Rw") ||
                                    ww.Name.contains(" Mkr")) ww.Usage = "TERMINAL";
                            else ww.Usage = "BOTH";
                        }
                        ww.GP = new GeoPoint(curRNT.getDouble(3), curRNT.getDouble(4));
                        // Info holds the country code for both navaid kinds.
                        ww.Info = curRNT.getString(5);
                        load_Objects.add_WP_to_DB(db_Write, ww, -1);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим зоны запрета из db_Link--------------------------------------------------------------------------------
            sql_FIR = sql_FIR.replaceAll("countryCode", "country_code");
            // Prohibited, danger and restricted areas share one query (airspaces type 1). Their
            // styles are read from IxsaVio.Options before the transaction opens.
            if (bo_P || bo_D || bo_R) {
                int colP, widthP, showP, colD, widthD, showD, colR, widthR, showR, colUn, widthUn, showUn;
                ArrayList<GeoPoint> gm = new ArrayList<>();
                colP = IxsaVio.Options.getInt("color_def_Area_P", 0xFFFF0040);
                s = IxsaVio.Options.getString("width_def_Area_P", "7");
                if (s.isEmpty()) widthP = 7; else widthP = Integer.parseInt(s);
                showP = IxsaVio.Options.getInt("line_def_Area_P", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_P", 0);
                colD = IxsaVio.Options.getInt("color_def_Area_D", 0xFFFF9900);
                s = IxsaVio.Options.getString("width_def_Area_D", "7");
                if (s.isEmpty()) widthD = 7; else widthD = Integer.parseInt(s);
                showD = IxsaVio.Options.getInt("line_def_Area_D", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_D", 0);
                colR = IxsaVio.Options.getInt("color_def_Area_R", 0xFF0099FF);
                s = IxsaVio.Options.getString("width_def_Area_R", "7");
                if (s.isEmpty()) widthR = 7; else widthR = Integer.parseInt(s);
                showR = IxsaVio.Options.getInt("line_def_Area_R", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_R", 0);
                colUn = IxsaVio.Options.getInt("color_def_Area_Un", 0xFF484848);
                s = IxsaVio.Options.getString("width_def_Area_Un", "7");
                if (s.isEmpty()) widthUn = 7; else widthUn = Integer.parseInt(s);
                showUn = IxsaVio.Options.getInt("line_def_Area_Un", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_Un", 0);
                db_Write.beginTransaction();
                // Class values other than 21, 22 and 26 are kept as "UnKnow" with the Un style,
                // whatever the three flags say.
                curRNT = db_Link.rawQuery("SELECT _id, name, code, bottom, top, bottom_type, top_type, country_code, class "
                        + "FROM airspaces WHERE type = 1 " + sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_area);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        ar = new AREA();
                        // Area name is country_code, an underscore, then code.
                        ar.Name = curRNT.getString(7) + "_" + curRNT.getString(2);
                        // Here class 21 gives Restricted, 22 Danger and 26 Prohibited. A continue
                        // inside the switch leaves the do-while iteration, skipping rows whose
                        // kind is switched off.
                        switch (curRNT.getInt(8)) {
                            case 21: {
                                if (!bo_R) continue;
                                ar.Type = "Restricted";
                                ar.width = widthR;
                                ar.color = colR;
                                ar.show = showR;
                                break;
                            }
                            case 22: {
                                if (!bo_D) continue;
                                ar.Type = "Danger";
                                ar.width = widthD;
                                ar.color = colD;
                                ar.show = showD;
                                break;
                            }
                            case 26: {
                                if (!bo_P) continue;
                                ar.Type = "Prohibited";
                                ar.width = widthP;
                                ar.color = colP;
                                ar.show = showP;
                                break;
                            }
                            default: {
                                ar.Type = "UnKnow";
                                ar.width = widthUn;
                                ar.color = colUn;
                                ar.show = showUn;
                            }
                        }
                        // Vertical limits text: a negative bottom prints GRD and a top above
                        // 100000 prints UNLD. Other values are rounded and get FL when their type
                        // column is 2, otherwise m. Bottom -1 with top 95 and top_type 2 gives
                        // "<name>, H=GRD-95FL".
                        double bottom = curRNT.getDouble(3);
                        double top = curRNT.getDouble(4);
                        des = curRNT.getString(1);
                        StringBuilder sbInfo = new StringBuilder(des).append(", ").append("H=");
                        if (bottom < 0) sbInfo.append("GRD"); else {
                            sbInfo.append(Math.round(bottom));
                            if (curRNT.getInt(5) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        sbInfo.append("-");
                        if (top > 100000) sbInfo.append("UNLD"); else {
                            sbInfo.append(Math.round(top));
                            if (curRNT.getInt(6) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        ar.Info = sbInfo.toString();
                        // The vertex list is reused for every area, so it is cleared before each
                        // area's vertices are read.
                        gm.clear();
                        // Vertices come from airspaces_coord in item_order. main_id is the area's
                        // integer _id, joined into the SQL text.
                        curCom = db_Link.rawQuery("SELECT latitude, longitude FROM airspaces_coord WHERE main_id = " +
                                curRNT.getInt(0) + " ORDER BY item_order", null);
                        if (curCom.moveToFirst()) {
                            do {
                                gm.add(new GeoPoint(curCom.getDouble(0), curCom.getDouble(1)));
                            } while (curCom.moveToNext());
                        }
                        curCom.close();
                        // Areas with no vertices are not written.
                        if (gm.size() < 1) continue;
                        // GP is the plain average of the vertex coordinates, taken before the ring
                        // is closed so the first vertex is counted once. Vertices (50,30) and
                        // (52,34) give (51,32).
                        double lati = 0, longi = 0;
                        for (GeoPoint gc : gm) {
                            lati += gc.getLatitude();
                            longi += gc.getLongitude();
                        }
                        lati /= gm.size();
                        longi /= gm.size();
                        ar.GP = new GeoPoint(lati, longi);
                        // Appending the first vertex closes the ring, so GPs holds one point more
                        // than the source rows.
                        gm.add(gm.get(0));
                        ar.GPs = gm.toArray(new GeoPoint[0]);
                        load_Objects.add_Area_to_DB(db_Write, ar, -1L);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим СТА--------------------------------------------------------------------------------
            if (bo_CTA || bo_CTR || bo_TMA) {
                // Controlled areas (airspaces type 2) follow the same flow with TMA, CTR, CTA and
                // unknown styles. This query has no class column, so the kind comes from the name.
                int colTMA, widthTMA, showTMA, colCTR, widthCTR, showCTR, colCTA, widthCTA, showCTA, colUn, widthUn, showUn;
                ArrayList<GeoPoint> gm = new ArrayList<>();
                colTMA = IxsaVio.Options.getInt("color_def_Area_TMA", 0xFF800080);
                s = IxsaVio.Options.getString("width_def_Area_TMA", "7");
                if (s.isEmpty()) widthTMA = 7; else widthTMA = Integer.parseInt(s);
                showTMA = IxsaVio.Options.getInt("line_def_Area_TMA", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_TMA", 0);
                colCTR = IxsaVio.Options.getInt("color_def_Area_CTR", 0xFF800020);
                s = IxsaVio.Options.getString("width_def_Area_CTR", "7");
                if (s.isEmpty()) widthCTR = 7; else widthCTR = Integer.parseInt(s);
                showCTR = IxsaVio.Options.getInt("line_def_Area_CTR", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_CTR", 0);
                colCTA = IxsaVio.Options.getInt("color_def_Area_CTA", 0xFF400080);
                s = IxsaVio.Options.getString("width_def_Area_CTA", "7");
                if (s.isEmpty()) widthCTA = 7; else widthCTA = Integer.parseInt(s);
                showCTA = IxsaVio.Options.getInt("line_def_Area_CTA", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_CTA", 0);
                colUn = IxsaVio.Options.getInt("color_def_Area_Un", 0xFF484848);
                s = IxsaVio.Options.getString("width_def_Area_Un", "7");
                if (s.isEmpty()) widthUn = 7; else widthUn = Integer.parseInt(s);
                showUn = IxsaVio.Options.getInt("line_def_Area_Un", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_Un", 0);
                db_Write.beginTransaction();
                curRNT = db_Link.rawQuery("SELECT _id, name, code, bottom, top, bottom_type, top_type " + "FROM airspaces " +
                        "WHERE type = 2 " + sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_area);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        ar = new AREA();
                        ar.Name = curRNT.getString(1);
                        // The checks run in the order " CTA", " TMA", " CTR", so a name containing
                        // both " CTA" and " TMA" becomes CTA, and each label needs a leading
                        // space. Names matching none are kept as UnKnow, whatever the flags.
                        if (ar.Name.contains(" CTA")) {
                            if (!bo_CTA) continue;
                            ar.Type = "CTA";
                            ar.width = widthCTA;
                            ar.color = colCTA;
                            ar.show = showCTA;
                        } else if (ar.Name.contains(" TMA")) {
                            if (!bo_TMA) continue;
                            ar.Type = "TMA";
                            ar.width = widthTMA;
                            ar.color = colTMA;
                            ar.show = showTMA;
                        } else if (ar.Name.contains(" CTR")) {
                            if (!bo_CTR) continue;
                            ar.Type = "CTR";
                            ar.width = widthCTR;
                            ar.color = colCTR;
                            ar.show = showCTR;
                        } else {
                            ar.Type = "UnKnow";
                            ar.width = widthUn;
                            ar.color = colUn;
                            ar.show = showUn;
                        }
                        double bottom = curRNT.getDouble(3);
                        double top = curRNT.getDouble(4);
                        // Unlike the type 1 pass, Info here starts with code rather than name.
                        sp = curRNT.getString(2);
                        StringBuilder sbInfo = new StringBuilder(sp).append(", ").append("H=");
                        if (bottom < 0) sbInfo.append("GRD"); else {
                            sbInfo.append(Math.round(bottom));
                            if (curRNT.getInt(5) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        sbInfo.append("-");
                        if (top > 100000) sbInfo.append("UNLD"); else {
                            sbInfo.append(Math.round(top));
                            if (curRNT.getInt(6) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        ar.Info = sbInfo.toString();
                        gm.clear();
                        curCom = db_Link.rawQuery("SELECT latitude, longitude FROM airspaces_coord WHERE main_id = " +
                                curRNT.getInt(0) + " ORDER BY item_order", null);
                        if (curCom.moveToFirst()) {
                            do {
                                gm.add(new GeoPoint(curCom.getDouble(0), curCom.getDouble(1)));
                            } while (curCom.moveToNext());
                        }
                        curCom.close();
                        if (gm.size() < 1) continue;
                        double lati = 0, longi = 0;
                        for (GeoPoint gc : gm) {
                            lati += gc.getLatitude();
                            longi += gc.getLongitude();
                        }
                        lati /= gm.size();
                        longi /= gm.size();
                        ar.GP = new GeoPoint(lati, longi);
                        gm.add(gm.get(0));
                        ar.GPs = gm.toArray(new GeoPoint[0]);
                        load_Objects.add_Area_to_DB(db_Write, ar, -1L);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
//          грузим ЗОС--------------------------------------------------------------------------------
            if (bo_ZC) {
                // FIR and UIR boundaries (airspaces type 7) share one style, read from the FIR
                // preferences, and have no per-kind switch.
                int cF, wF, sF;
                ArrayList<GeoPoint> gm = new ArrayList<>();
                cF = IxsaVio.Options.getInt("color_def_Area_FIR", 0xFF00B000);
                s = IxsaVio.Options.getString("width_def_Area_FIR", "7");
                if (s.isEmpty()) wF = 7; else wF = Integer.parseInt(s);
                sF = IxsaVio.Options.getInt("line_def_Area_FIR", 0) * 10 + IxsaVio.Options.getInt("show_def_Area_FIR", 0);
                db_Write.beginTransaction();
                curRNT = db_Link.rawQuery("SELECT _id, name, code, bottom, top, bottom_type, top_type " + "FROM airspaces " +
                        "WHERE type = 7 " + sql_FIR, null);
                i = curRNT.getCount();
                if (frag_Dialog_Load_DB.handler != null) {
                    Message msg = new Message();
                    Bundle bun = new Bundle();
                    bun.putInt("type", 0);
                    bun.putString("msg", st_area);
                    bun.putInt("cur_1", i);
                    bun.putInt("cur_2", curRNT.getPosition());
                    msg.setData(bun);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
                if (curRNT.moveToFirst()) {
                    do {
                        if (!work) {
                            curRNT.close();
                            db_Write.setTransactionSuccessful();
                            db_Write.endTransaction();
                            db_Write.close();
                            sp = db_Write.getPath();
                            SQLiteDatabase.deleteDatabase(new File(sp));
                            endLoad("break" + "\n" + st_err_db);
                            return "";
                        }
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bun = new Bundle();
                            bun.putInt("type", 1);
                            bun.putInt("cur_1", i);
                            bun.putInt("cur_2", curRNT.getPosition());
                            msg.setData(bun);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        ar = new AREA();
                        ar.Name = curRNT.getString(1);
                        // Any name without " FIR" is typed UIR.
                        if (ar.Name.contains(" FIR")) ar.Type = "FIR"; else ar.Type = "UIR";
                        double bottom = curRNT.getDouble(3);
                        double top = curRNT.getDouble(4);
                        sp = curRNT.getString(2);
                        StringBuilder sbInfo = new StringBuilder(sp).append(", ").append("H=");
                        if (bottom < 0) sbInfo.append("GRD"); else {
                            sbInfo.append(Math.round(bottom));
                            if (curRNT.getInt(5) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        sbInfo.append("-");
                        if (top > 100000) sbInfo.append("UNLD"); else {
                            sbInfo.append(Math.round(top));
                            if (curRNT.getInt(6) == 2) sbInfo.append("FL"); else sbInfo.append("m");
                        }
                        ar.width = wF;
                        ar.color = cF;
                        ar.show = sF;
                        ar.Info = sbInfo.toString();
                        gm.clear();
                        curCom = db_Link.rawQuery("SELECT latitude, longitude FROM airspaces_coord WHERE main_id = " +
                                curRNT.getInt(0) + " ORDER BY item_order", null);
                        if (curCom.moveToFirst()) {
                            do {
                                gm.add(new GeoPoint(curCom.getDouble(0), curCom.getDouble(1)));
                            } while (curCom.moveToNext());
                        }
                        curCom.close();
                        if (gm.size() < 1) continue;
                        double lati = 0, longi = 0;
                        for (GeoPoint gc : gm) {
                            lati += gc.getLatitude();
                            longi += gc.getLongitude();
                        }
                        lati /= gm.size();
                        longi /= gm.size();
                        ar.GP = new GeoPoint(lati, longi);
                        gm.add(gm.get(0));
                        ar.GPs = gm.toArray(new GeoPoint[0]);
                        load_Objects.add_Area_to_DB(db_Write, ar, -1L);
                    } while (curRNT.moveToNext());
                }
                curRNT.close();
                db_Write.setTransactionSuccessful();
                db_Write.endTransaction();
            }
            // Reached only after every enabled pass has committed; closing here releases the
            // output database.
            db_Write.close();
            // An empty sb reports "ok"; otherwise its text follows the error heading.
            if (sb.length() < 1) endLoad("ok");
            else endLoad(st_err + "\n" + sb.toString());
            return "";
        } catch (Exception e) {
            // any failure is reported as a read error below
        }
        // Reached only through the catch, since every path through the try block returns.
        endLoad(st_err + "\n" + st_zapret);
        return "";
    }

    /**
     * Sends the final Message, with end set to true and the outcome text under end_data. It is
     * used for success ("ok"), cancel and errors alike. With no handler registered, the outcome is
     * dropped.
     */
    private void endLoad(String s) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putBoolean("end", true);
            bun.putString("end_data", s);
            msg.setData(bun);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

    /**
     * Maps the commtype of a frequency row to the three-letter label that starts its line in Com.
     * Codes 24, 43 and 49 all give INF.
     */
    private String get_Type(int i) {
        String s;
        switch (i) {
            case 1: {
                s = "TMA";
                break;
            }
            case 3: {
                s = "AIR";
                break;
            }
            case 4: {
                s = "APP";
                break;
            }
            case 5: {
                s = "ARR";
                break;
            }
            case 6: {
                s = "ASO";
                break;
            }
            case 7: {
                s = "ATI";
                break;
            }
            case 8: {
                s = "AWI";
                break;
            }
            case 9: {
                s = "AWO";
                break;
            }
            case 10: {
                s = "AWS";
                break;
            }
            case 11: {
                s = "CLD";
                break;
            }
            case 14: {
                s = "CTL";
                break;
            }
            case 15: {
                s = "DEP";
                break;
            }
            case 16: {
                s = "DIR";
                break;
            }
            case 18: {
                s = "EMR";
                break;
            }
            case 19: {
                s = "FSS";
                break;
            }
            case 20: {
                s = "GSO";
                break;
            }
            case 21: {
                s = "GND";
                break;
            }
            case 22: {
                s = "GRD";
                break;
            }
            case 23: {
                s = "ARE";
                break;
            }
            case 24:
            case 43:
            case 49: {
                s = "INF";
                break;
            }
            case 25: {
                s = "CMD";
                break;
            }
            case 26: {
                s = "MUL";
                break;
            }
            case 27: {
                s = "OPS";
                break;
            }
            case 29: {
                s = "RDO";
                break;
            }
            case 30: {
                s = "RDR";
                break;
            }
            case 32: {
                s = "RMP";
                break;
            }
            case 36: {
                s = "TML";
                break;
            }
            case 37: {
                s = "TRS";
                break;
            }
            case 39: {
                s = "TWR";
                break;
            }
            case 41: {
                s = "UNI";
                break;
            }
            case 42: {
                s = "MET";
                break;
            }
            case 44: {
                s = "CNT";
                break;
            }
            case 45: {
                s = "CTA";
                break;
            }
            // Any code not listed above, such as 0, 2 or 12, still produces a line, labelled UNK.
            default: {
                s = "UNK";
            }
        }
        return s;
    }
}
