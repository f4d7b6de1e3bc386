/*
 * Copies rows of the wps, airports, areas, aws and holds tables from SQLite sources into a
 * database obtained from load_Objects.createDB, on the loader's background thread. Progress and
 * the final outcome go to frag_Dialog_Load_DB.handler. The constructor takes its inputs from a
 * Bundle, and loadInBackground then runs one of two modes. In query mode each listed SQL query
 * runs against an open database from gps_Map.nav_dbs. In merge mode every listed database file is
 * read whole into one new file and then deleted. Each row is rebuilt as a WP, AP, AREA, AW or HOLD
 * object and written by the matching load_Objects helper, while the static flag work is checked
 * once per row so clearing it stops the copy.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.HOLD;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;

/**
 * loadInBackground returns one of "ok", "error", "break", or "" as the loader result. endLoad is
 * only ever called with "ok", "error" or "break", so the dialog gets "error" where the loader
 * returns "".
 */
public class concat_DB extends AsyncTaskLoader<String> {

    /**
     * Static, so one flag is shared by every instance, and creating any new instance sets it back
     * to true, including during a run already in progress. volatile makes a false written by
     * another thread visible to the background loops without locking.
     */
    public static volatile boolean work;
    /**
     * Base name of the merged file in merge mode. An empty value makes the constructor read the
     * query list instead, and it rules merge mode out.
     */
    private String name = "";
    /**
     * Holds SQL query strings when name is empty (key list_sql) and database file paths otherwise
     * (key list_db). It stays null when no Bundle is given, and then both mode checks fail.
     */
    private ArrayList<String> names;
    /**
     * Destination path for query mode; the empty default rules that mode out.
     */
    private String toDbPath = "";
    /**
     * Index into gps_Map.nav_dbs of the query-mode source. The default -1, used when the key is
     * absent, rules that mode out.
     */
    private int fromDb = -1;
    /**
     * Used only to look up the string resources that label each table section in the progress
     * messages.
     */
    Resources res;

    /**
     * Only stores the arguments; no database is opened until loadInBackground. Example: name
     * "route", a list_db of two paths and no from_db leave fromDb at -1, so merge mode runs. A
     * null Bundle keeps every default and leads to the final error branch.
     */
    public concat_DB(Context context, Bundle args) {
        super(context);
        res = context.getResources();
        if (args != null) {
            name = args.getString("name","");
            fromDb = args.getInt("from_db",-1);
            toDbPath = args.getString("to_db","");
            // getStringArrayList returns null when the chosen key is missing, which leaves names
            // null.
            if (name.isEmpty()) names = args.getStringArrayList("list_sql");
            else names = args.getStringArrayList("list_db");
        }
        // Reset here so that a stop request left over from an earlier run does not end this run at
        // its first row.
        work = true;
    }

    /**
     * Sends the result word under "end" = true and "end_data". With no handler set, the result
     * exists only as the loader's return value.
     */
    private void endLoad(String data) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("end", true);
            bundle.putString("end_data", data);
            msg.setData(bundle);
            // sendMessage queues the message for the handler's own thread, so this background
            // thread does not wait for the dialog.
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

    /**
     * The query-mode check comes first, so that mode runs whenever fromDb, toDbPath and names are
     * all set, even if name is also set. Each table section sends one type 0 message, carrying a
     * label and cur_1/cur_2 at 0, then type 1 messages with the zero-based cursor position in
     * cur_1 and the row count in cur_2. For a three-row result, cur_1 goes 0, 1, 2 with cur_2 at
     * 3.
     */
    @Override
    public String loadInBackground() {
        // Query mode needs an index of 0 or more, a destination path and at least one query.
        if (fromDb >= 0 && !toDbPath.isEmpty() && names != null && names.size() > 0) {
            Cursor cursor;
            SQLiteDatabase fromDB, toDB;
            try {
                // The source is taken from the shared list of open databases in gps_Map; an
                // unusable index throws and ends in the "error" result below.
                fromDB = gps_Map.nav_dbs.get(fromDb);
                toDB = load_Objects.createDB(toDbPath);
                // Queries run in list order, each in its own transaction. An exception in a later
                // query leaves the rows of earlier queries already committed.
                for (String sql : names) {
                    // Empty entries are skipped. A non-empty query that contains none of the five
                    // "FROM table" markers is also passed over without any message.
                    if (sql.isEmpty()) continue;
                    // Matching is by case-sensitive substring and the first match wins, so "from
                    // wps" matches nothing. A query naming both wps and airports is read as wps
                    // rows. Each branch reads fixed column indexes starting at 1, so the query
                    // must return the columns in the order the branch expects, with column 0
                    // unused, like _id in the airports query of merge mode.
                    if (sql.contains("FROM wps")) {
                        // The static handler is re-checked before every message, so the copy still
                        // runs without updates when it is null.
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", res.getString(R.string.db_Own_WP) + ": ");
                            bundle.putInt("cur_1", 0);
                            bundle.putInt("cur_2", 0);
                            msg.setData(bundle);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        // Opened before the query so that all rows of this query are written as
                        // one batch and committed together at the end of the branch.
                        toDB.beginTransaction();
                        cursor = fromDB.rawQuery(sql, null);
                        // moveToFirst is false on an empty result. No rows are copied then, but
                        // the empty transaction is still committed below.
                        if (cursor.moveToFirst()) {
                            do {
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                                // Checked after the progress message and before the insert, so the
                                // row just reported is not copied. Rows already inserted for this
                                // query are committed rather than rolled back, and the destination
                                // is closed before "break" is returned.
                                if (!work) {
                                    cursor.close();
                                    toDB.setTransactionSuccessful();
                                    toDB.endTransaction();
                                    toDB.close();
                                    endLoad("break");
                                    return "break";
                                }
                                WP wp = new WP();
                                // Columns 1 to 10 feed the WP fields in order. Columns 6 and 7
                                // become the GeoPoint's latitude and longitude, and column 0 is
                                // not read.
                                wp.Name = cursor.getString(1);
                                wp.Sign = cursor.getString(2);
                                wp.Freq = cursor.getString(3);
                                wp.Type = cursor.getString(4);
                                wp.Usage = cursor.getString(5);
                                wp.GP = new GeoPoint(cursor.getDouble(6), cursor.getDouble(7));
                                wp.H = cursor.getInt(8);
                                wp.Info = cursor.getString(9);
                                wp.show = cursor.getInt(10);
                                load_Objects.add_WP_to_DB(toDB, wp, -1);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        toDB.setTransactionSuccessful();
                        toDB.endTransaction();
                    } else if (sql.contains("FROM airports")) {
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", res.getString(R.string.db_Own_AP) + ": ");
                            bundle.putInt("cur_1", 0);
                            bundle.putInt("cur_2", 0);
                            msg.setData(bundle);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        toDB.beginTransaction();
                        cursor = fromDB.rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                                if (!work) {
                                    cursor.close();
                                    toDB.setTransactionSuccessful();
                                    toDB.endTransaction();
                                    toDB.close();
                                    endLoad("break");
                                    return "break";
                                }
                                AP ap = new AP();
                                ap.iD = cursor.getString(1);
                                ap.Name = cursor.getString(2);
                                ap.Town = cursor.getString(3);
                                ap.GP = new GeoPoint(cursor.getDouble(4), cursor.getDouble(5));
                                ap.H = cursor.getInt(6);
                                ap.Type = cursor.getString(7);
                                ap.Usage = cursor.getString(8);
                                ap.Info = cursor.getString(9);
                                ap.Com = cursor.getString(10);
                                ap.UTC = cursor.getString(11);
                                ap.show = cursor.getInt(12);
                                ap.set_rwes(cursor.getBlob(13));
                                load_Objects.add_AP_to_DB(toDB, ap, -1);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        toDB.setTransactionSuccessful();
                        toDB.endTransaction();
                    } else if (sql.contains("FROM areas")) {
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", res.getString(R.string.db_Own_Area) + ": ");
                            bundle.putInt("cur_1", 0);
                            bundle.putInt("cur_2", 0);
                            msg.setData(bundle);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        toDB.beginTransaction();
                        cursor = fromDB.rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                                if (!work) {
                                    cursor.close();
                                    toDB.setTransactionSuccessful();
                                    toDB.endTransaction();
                                    toDB.close();
                                    endLoad("break");
                                    return "break";
                                }
                                AREA area = new AREA();
                                area.Name = cursor.getString(1);
                                area.Type = cursor.getString(2);
                                area.Info = cursor.getString(3);
                                area.GP = new GeoPoint(cursor.getDouble(4), cursor.getDouble(5));
                                area.width = cursor.getInt(6);
                                area.color = cursor.getInt(7);
                                area.show = cursor.getInt(8);
                                // contour points are stored as pairs of floats (lat, lon)
                                byte[] in_arr = cursor.getBlob(13);
                                // A null blob makes this constructor throw a NullPointerException,
                                // which is not an IOException. It escapes to the outer catch and
                                // ends the whole run with "error".
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(in_arr);
                                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                                // Held as doubles for GeoPoint, but each value comes from a 4-byte
                                // float, so the points have only float precision.
                                double lat = 0.0, lon = 0.0;
                                ArrayList<GeoPoint> t_gps = new ArrayList<>();
                                try {
                                    // For a ByteArrayInputStream, available() is the count of
                                    // unread bytes, which here is the whole blob length.
                                    int s = dataInputStream.available();
                                    // A blob of 0 to 3 bytes cannot hold even one float, so the
                                    // area is written with no contour points.
                                    if (s > 3) {
                                        // Each pass reads 8 bytes as two big-endian floats. A
                                        // 24-byte blob gives passes at 0, 8 and 16, so three
                                        // points. A 20-byte blob also makes a pass at 16: latitude
                                        // takes bytes 16 to 19, and the longitude read runs out
                                        // and throws EOFException.
                                        for (int i = 0; i < s; i += 8) {
                                            lat = dataInputStream.readFloat();
                                            lon = dataInputStream.readFloat();
                                            t_gps.add(new GeoPoint(lat, lon));
                                        }
                                    }
                                } catch (IOException e) {
                                    // After a short read every point is dropped, not just the
                                    // incomplete pair, and the area is still written with an empty
                                    // contour.
                                    t_gps.clear();
                                }
                                // An empty list gives a zero-length array, so GPs is set even when
                                // no point was decoded.
                                area.GPs = t_gps.toArray(new GeoPoint[0]);
                                load_Objects.add_Area_to_DB(toDB, area, -1L);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        toDB.setTransactionSuccessful();
                        toDB.endTransaction();
                    } else if (sql.contains("FROM aws")) {
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", res.getString(R.string.st_AWs) + ": ");
                            bundle.putInt("cur_1", 0);
                            bundle.putInt("cur_2", 0);
                            msg.setData(bundle);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        toDB.beginTransaction();
                        cursor = fromDB.rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                                if (!work) {
                                    cursor.close();
                                    toDB.setTransactionSuccessful();
                                    toDB.endTransaction();
                                    toDB.close();
                                    endLoad("break");
                                    return "break";
                                }
                                AW aw = new AW();
                                aw.Name = cursor.getString(1);
                                aw.way_2 = cursor.getInt(2) == 2;
                                aw.Usage = cursor.getString(3);
                                aw.Info = cursor.getString(4);
                                aw.P1 = cursor.getString(5);
                                aw.P2 = cursor.getString(6);
                                aw.GP1 = new GeoPoint(cursor.getDouble(7), cursor.getDouble(8));
                                aw.GP2 = new GeoPoint(cursor.getDouble(9), cursor.getDouble(10));
                                aw.color = cursor.getInt(11);
                                aw.width = cursor.getInt(12);
                                aw.show = cursor.getInt(13);
                                load_Objects.add_AW_to_DB(toDB, aw, -1);
                                // In this branch and the holds branch, a second type 1 message
                                // with the same position and count follows each insert.
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        toDB.setTransactionSuccessful();
                        toDB.endTransaction();
                    } else if (sql.contains("FROM holds")) {
                        if (frag_Dialog_Load_DB.handler != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            bundle.putString("msg", res.getString(R.string.st_Holds) + ": ");
                            bundle.putInt("cur_1", 0);
                            bundle.putInt("cur_2", 0);
                            msg.setData(bundle);
                            frag_Dialog_Load_DB.handler.sendMessage(msg);
                        }
                        toDB.beginTransaction();
                        cursor = fromDB.rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            do {
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                                if (!work) {
                                    cursor.close();
                                    toDB.setTransactionSuccessful();
                                    toDB.endTransaction();
                                    toDB.close();
                                    endLoad("break");
                                    return "break";
                                }
                                HOLD hold = new HOLD();
                                hold.Name = cursor.getString(1);
                                hold.GP = new GeoPoint(cursor.getDouble(2), cursor.getDouble(3));
                                hold.MK = cursor.getDouble(4);
                                hold.DT = cursor.getInt(5);
                                hold.V = cursor.getDouble(6);
                                hold.Kren = cursor.getInt(7);
                                hold.Info = cursor.getString(8);
                                hold.show = cursor.getInt(9);
                                load_Objects.add_Hold_to_DB(toDB, hold, -1);
                                if (frag_Dialog_Load_DB.handler != null) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    bundle.putInt("cur_1", cursor.getPosition());
                                    bundle.putInt("cur_2", cursor.getCount());
                                    msg.setData(bundle);
                                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        toDB.setTransactionSuccessful();
                        toDB.endTransaction();
                    }
                }
                // Reached only when every query ran without an exception. Only the destination is
                // closed; the source stays in gps_Map's list.
                toDB.close();
                endLoad("ok");
                return "ok";
            } catch (Exception ignored) {
            }
            // Reached only through the catch above, since the normal path of the try block returns
            // "ok" itself.
            endLoad("error");
            return "error";
        } else if (names != null && names.size() >= 1 && name.length() >= 1){
            Cursor cursor;
            // toDB starts as null so the catch block can tell whether the destination was ever
            // created.
            SQLiteDatabase fromDB, toDB = null;
            try {
                // The result file is named from "name" and placed in the GPSMap folder under
                // IxsaVio.pathIxsaVio, with the .pnd extension.
                toDB = load_Objects.createDB(IxsaVio.pathIxsaVio + "GPSMap/" + name + ".pnd");
                // Only one transaction is open at a time, and it covers one source file. It is
                // committed and reopened at the end of each pass of the loop below.
                toDB.beginTransaction();
                // Files are merged in list order. Within each file the tables are read in the
                // order wps, aws, airports, holds, areas.
                for (String s : names) {
                    // openOrCreateDatabase creates an empty database when the path does not exist.
                    // Its first query then fails on the missing wps table, which ends the run with
                    // "error".
                    fromDB = SQLiteDatabase.openOrCreateDatabase(s, null);
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", "DB: " + new File(s).getName() + "\n" + res.getString(R.string.db_Own_WP) + ": ");
                        bundle.putInt("cur_1", 0);
                        bundle.putInt("cur_2", 0);
                        msg.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // SELECT * relies on the wps table's own column order matching the indexes
                    // read below, with column 0 skipped.
                    cursor = fromDB.rawQuery("SELECT * FROM wps", null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Here progress is reported after each insert, so every row already
                            // reported has been copied. On stop, the rows read from this file so
                            // far are committed and both databases are closed. The current source
                            // file is not deleted, since the return comes before deleteDatabase.
                            if (!work) {
                                cursor.close();
                                toDB.setTransactionSuccessful();
                                toDB.endTransaction();
                                toDB.close();
                                fromDB.close();
                                endLoad("break");
                                return "break";
                            }
                            WP wp = new WP();
                            wp.Name = cursor.getString(1);
                            wp.Sign = cursor.getString(2);
                            wp.Freq = cursor.getString(3);
                            wp.Type = cursor.getString(4);
                            wp.Usage = cursor.getString(5);
                            wp.GP = new GeoPoint(cursor.getDouble(6), cursor.getDouble(7));
                            wp.H = cursor.getInt(8);
                            wp.Info = cursor.getString(9);
                            wp.show = cursor.getInt(10);
                            load_Objects.add_WP_to_DB(toDB, wp, -1);
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", cursor.getPosition());
                                bundle.putInt("cur_2", cursor.getCount());
                                msg.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                    // Each section label is the source file name, a newline, then the table's
                    // resource string, so the dialog can show which file is being read.
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", "DB: " + new File(s).getName() + "\n" + res.getString(R.string.st_AWs) + ": ");
                        bundle.putInt("cur_1", 0);
                        bundle.putInt("cur_2", 0);
                        msg.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Airway rows are decoded with the same column indexes as in query mode;
                    // SELECT * must give that order.
                    cursor = fromDB.rawQuery("SELECT * FROM aws", null);
                    if (cursor.moveToFirst()) {
                        do {
                            if (!work) {
                                cursor.close();
                                toDB.setTransactionSuccessful();
                                toDB.endTransaction();
                                toDB.close();
                                fromDB.close();
                                endLoad("break");
                                return "break";
                            }
                            AW aw = new AW();
                            aw.Name = cursor.getString(1);
                            aw.way_2 = cursor.getInt(2) == 2;
                            aw.Usage = cursor.getString(3);
                            aw.Info = cursor.getString(4);
                            aw.P1 = cursor.getString(5);
                            aw.P2 = cursor.getString(6);
                            aw.GP1 = new GeoPoint(cursor.getDouble(7), cursor.getDouble(8));
                            aw.GP2 = new GeoPoint(cursor.getDouble(9), cursor.getDouble(10));
                            aw.color = cursor.getInt(11);
                            aw.width = cursor.getInt(12);
                            aw.show = cursor.getInt(13);
                            load_Objects.add_AW_to_DB(toDB, aw, -1);
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", cursor.getPosition());
                                bundle.putInt("cur_2", cursor.getCount());
                                msg.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", "DB: " + new File(s).getName() + "\n" + res.getString(R.string.db_Own_AP) + ": ");
                        bundle.putInt("cur_1", 0);
                        bundle.putInt("cur_2", 0);
                        msg.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Airports are queried with an explicit column list, so indexes 1 to 13 match
                    // whatever the table's physical order. Column 0 is _id and is not read.
                    cursor = fromDB.rawQuery("SELECT _id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, show, rwes FROM airports", null);
                    if (cursor.moveToFirst()) {
                        do {
                            if (!work) {
                                cursor.close();
                                toDB.setTransactionSuccessful();
                                toDB.endTransaction();
                                toDB.close();
                                fromDB.close();
                                endLoad("break");
                                return "break";
                            }
                            AP ap = new AP();
                            ap.iD = cursor.getString(1);
                            ap.Name = cursor.getString(2);
                            ap.Town = cursor.getString(3);
                            ap.GP = new GeoPoint(cursor.getDouble(4), cursor.getDouble(5));
                            ap.H = cursor.getInt(6);
                            ap.Type = cursor.getString(7);
                            ap.Usage = cursor.getString(8);
                            ap.Info = cursor.getString(9);
                            ap.Com = cursor.getString(10);
                            ap.UTC = cursor.getString(11);
                            ap.show = cursor.getInt(12);
                            ap.set_rwes(cursor.getBlob(13));
                            load_Objects.add_AP_to_DB(toDB, ap, -1);
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", cursor.getPosition());
                                bundle.putInt("cur_2", cursor.getCount());
                                msg.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", "DB: " + new File(s).getName() + "\n" + res.getString(R.string.st_Holds) + ": ");
                        bundle.putInt("cur_1", 0);
                        bundle.putInt("cur_2", 0);
                        msg.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Like wps and aws, holds rely on SELECT * returning the columns in the order
                    // the indexes expect.
                    cursor = fromDB.rawQuery("SELECT * FROM holds", null);
                    if (cursor.moveToFirst()) {
                        do {
                            if (!work) {
                                cursor.close();
                                toDB.setTransactionSuccessful();
                                toDB.endTransaction();
                                toDB.close();
                                fromDB.close();
                                endLoad("break");
                                return "break";
                            }
                            HOLD hold = new HOLD();
                            hold.Name = cursor.getString(1);
                            hold.GP = new GeoPoint(cursor.getDouble(2), cursor.getDouble(3));
                            hold.MK = cursor.getDouble(4);
                            hold.DT = cursor.getInt(5);
                            hold.V = cursor.getDouble(6);
                            hold.Kren = cursor.getInt(7);
                            hold.Info = cursor.getString(8);
                            hold.show = cursor.getInt(9);
                            load_Objects.add_Hold_to_DB(toDB, hold, -1);
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", cursor.getPosition());
                                bundle.putInt("cur_2", cursor.getCount());
                                msg.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("msg", "DB: " + new File(s).getName() + "\n" + res.getString(R.string.db_Own_Area) + ": ");
                        bundle.putInt("cur_1", 0);
                        bundle.putInt("cur_2", 0);
                        msg.setData(bundle);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    // Areas also use SELECT *, so the source table must hold the contour blob at
                    // column 13, as in query mode.
                    cursor = fromDB.rawQuery("SELECT * FROM areas", null);
                    if (cursor.moveToFirst()) {
                        do {
                            if (!work) {
                                cursor.close();
                                toDB.setTransactionSuccessful();
                                toDB.endTransaction();
                                toDB.close();
                                fromDB.close();
                                endLoad("break");
                                return "break";
                            }
                            AREA area = new AREA();
                            area.Name = cursor.getString(1);
                            area.Type = cursor.getString(2);
                            area.Info = cursor.getString(3);
                            area.GP = new GeoPoint(cursor.getDouble(4), cursor.getDouble(5));
                            area.width = cursor.getInt(6);
                            area.color = cursor.getInt(7);
                            area.show = cursor.getInt(8);
                            // contour points are stored as pairs of floats (lat, lon)
                            byte[] in_arr = cursor.getBlob(13);
                            // Decoding matches query mode: 8 bytes per point, every point dropped
                            // on a truncated pair, and a null blob escaping to the outer catch.
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(in_arr);
                            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                            double lat = 0.0, lon = 0.0;
                            ArrayList<GeoPoint> t_gps = new ArrayList<>();
                            try {
                                int s1 = dataInputStream.available();
                                // Named s1 because s is already the file path of the enclosing
                                // loop, and Java does not allow a local to be redeclared in a
                                // nested scope.
                                if (s1 > 3) {
                                    for (int i = 0; i < s1; i += 8) {
                                        lat = dataInputStream.readFloat();
                                        lon = dataInputStream.readFloat();
                                        t_gps.add(new GeoPoint(lat, lon));
                                    }
                                }
                            } catch (IOException e) {
                                t_gps.clear();
                            }
                            area.GPs = t_gps.toArray(new GeoPoint[0]);
                            load_Objects.add_Area_to_DB(toDB, area, -1L);
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                bundle.putInt("cur_1", cursor.getPosition());
                                bundle.putInt("cur_2", cursor.getCount());
                                msg.setData(bundle);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                    // Each source file is closed and then deleted as soon as its five tables have
                    // been read. Its rows are committed before the delete, and a new transaction
                    // is started for the next file.
                    cursor.close();
                    fromDB.close();
                    toDB.setTransactionSuccessful();
                    toDB.endTransaction();
                    // deleteDatabase removes the database file and its journal side files. Its
                    // boolean result is ignored, so a delete that fails does not stop the merge.
                    SQLiteDatabase.deleteDatabase(new File(s));
                    // After the last file this transaction stays open with no writes and is
                    // committed just after the loop.
                    toDB.beginTransaction();
                }
                // The last transaction on the new file is committed after every source has been
                // merged.
                toDB.setTransactionSuccessful();
                toDB.endTransaction();
                toDB.close();
                endLoad("ok");
            } catch (Exception ignored) {
                // Any exception, such as a missing table, a null blob or an I/O failure, ends the
                // merge and reports "error". The rest of the files in the list are not processed.
                // The failed file's rows are rolled back; the files merged before it stay committed.
                if (toDB != null) {
                    // Guarded by inTransaction because endTransaction throws when no transaction
                    // is open, and that would escape this catch block.
                    if (toDB.inTransaction()) toDB.endTransaction();
                    toDB.close();
                }
                endLoad("error");
                return "error";
            }
            // The normal path returns here, after endLoad("ok") in the try block; the catch block
            // returns "error" on its own.
            return "ok";
        }
        // Reached when neither mode's inputs are complete, such as with a null Bundle, a missing
        // list or an empty name with no query-mode source. The dialog is told "error" while the
        // loader result is the empty string.
        endLoad("error");
        return "";
    }
}
