/*
 * Downloads the Web Mercator tiles that cover a latitude/longitude box over a range of zoom levels
 * from the map view's online tile source into the on-disk tile cache. It can then pack the cached
 * tiles into an MBTiles database and an RMap SQLite database. The constructor takes every setting
 * from a Bundle, and loadInBackground runs the enabled phases in a fixed order: download, then
 * MBTiles, then RMap. Each phase walks the same Z/Y/X grid, posts progress to the static dialog
 * handler, and checks the static work flag before each tile. The export phases read the same
 * ".tile" files the download writes, so they only find tiles cached by this run or an earlier one.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.dialogs.frag_Dialog_Create_Cache;
import ixsavio.gps.gps_Map;
import ixsavio.osm.OpenStreetMapTileProviderConstants;

public class load_Cache_Map extends AsyncTaskLoader<String> {

    /**
     * Cancellation flag shared with other code: each tile loop checks it before every tile and
     * stops the whole load when it is false. The constructor sets it back to true, so creating a
     * new loader clears an earlier cancel.
     */
    public static volatile boolean work;

    /**
     * Tile source of the map view at construction time; it builds every download URL and every
     * cache file name, so all three phases use the same naming.
     */
    private OnlineTileSourceBase ts_base;
    /**
     * max_Z is stored one above the requested maximum, so every zoom loop uses it as an exclusive
     * bound.
     */
    private int min_Z, max_Z;
    private double min_Lat, max_Lat, min_Lon, max_Lon;
    /**
     * Phase switches: download to cache, write RMap, write MBTiles; when the Bundle is null all
     * stay false and the load only reports "ok".
     */
    private boolean bo_cache, bo_RMap, bo_MBTiles;

    /**
     * Localized prefixes for the progress text and the final error text, resolved once so the
     * background thread does not need the Context.
     */
    private String st_load_cach, st_mbtiles, st_rmap, st_err_load;
    /**
     * Tiles that failed in any phase; the count is not reset between phases, so the final message
     * reports the total.
     */
    private int err_count;
    /**
     * The tile object is replaced for every coordinate before each URL or file name is built from
     * it.
     */
    private MapTile mt = new MapTile(0, 0, 0);

    /**
     * The Context must be a gps_Map, because the tile source is read from its map view; a
     * different Context fails on the cast.
     */
    public load_Cache_Map(Context con, Bundle bnd) {
        super(con);
        ts_base = (OnlineTileSourceBase) ((gps_Map) con).mapView.getTileProvider().getTileSource();
        if (bnd != null) {
            min_Z = bnd.getInt("min_Z", 6);
            // Defaults apply only to missing keys; the bound defaults of ±100 and ±200 lie outside
            // the real latitude and longitude ranges.
            max_Z = bnd.getInt("max_Z", 8) + 1;
            min_Lat = bnd.getDouble("min_Lat", -100.0d);
            max_Lat = bnd.getDouble("max_Lat", 100.0d);
            min_Lon = bnd.getDouble("min_Lon", -200.0d);
            max_Lon = bnd.getDouble("max_Lon", 200.0d);
            bo_cache = bnd.getBoolean("bo_cache", false);
            bo_RMap = bnd.getBoolean("bo_RMap", false);
            bo_MBTiles = bnd.getBoolean("bo_MBTiles", false);
        }
        st_load_cach = con.getString(R.string.GPS_Load_Cache);
        st_mbtiles = con.getString(R.string.GPS_tl_Load_MBTiles);
        st_rmap = con.getString(R.string.GPS_tl_Load_RMap);
        st_err_load = con.getString(R.string.GPS_Count_Error_Tiles);
        work = true;
    }

    /**
     * Returns "ok", the error-count text, "Error!" when a cache folder cannot be created, or an
     * empty string on cancel, and sends the same outcome through endLoad.
     */
    @Override
    public String loadInBackground() {
        if (bo_cache) {
            Message msg;
            Bundle bnd;
            double n;
            int cur_all;
            err_count = 0;
            cur_all = 0;
            for (int Z = min_Z; Z < max_Z; Z++) {
                // n is the number of tiles along one axis at this zoom, 2 to the power Z, for
                // example 256 at Z = 8.
                n = 1 << Z;
                // Web Mercator tile row range for the latitude bounds
                double ymin = (1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) /
                        Math.PI) / 2.0 * n;
                // Rows grow southward, so the northern bound max_Lat gives the first row. For
                // example, at Z = 1 with max_Lat = 0: log(tan 0 + 1/cos 0) = 0, so (1 - 0) / 2 × 2
                // = 1 and y_min = 1.
                int y_min = (int) Math.floor(ymin);
                double ymax = (1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) /
                        Math.PI) / 2.0 * n;
                // The +1 makes the row holding min_Lat inclusive while the loop bound stays
                // exclusive.
                int y_max = (int) Math.floor(ymax) + 1;
                for (int Y = y_min; Y < y_max; Y++) {
                    // Column from longitude. For example, at Z = 1 with min_Lon = 0: (0 + 180) /
                    // 360 × 2 = 1, so x_min = 1, and max_Lon = 0 gives x_max = 2, a single column.
                    int x_min = (int) Math.floor((min_Lon + 180d) / 360d * n);
                    int x_max = (int) Math.floor((max_Lon + 180d) / 360d * n) + 1;
                    // A type 0 message starts a row: the header text plus the X range that the
                    // following type 1 messages count through.
                    if (frag_Dialog_Load_DB.handler != null) {
                        msg = new Message();
                        bnd = new Bundle();
                        bnd.putInt("type", 0);
                        // cur_all counts bytes, so dividing by 1048576 shows megabytes downloaded
                        // so far.
                        bnd.putString("msg", st_load_cach + F.RoundToStr(
                                cur_all / 1048576d, 10) + "Mb):\nZ = " + Z + "/" + (max_Z - 1) + ",\nY = " + Y + "/" + (y_max - 1) + ",\nX = ");
                        bnd.putInt("cur_1", x_min);
                        bnd.putInt("cur_2", x_max);
                        msg.setData(bnd);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    for (int X = x_min;  X < x_max; X++) {
                        if (!work) {
                            // endLoad still tells the dialog the load is over, with "break",
                            // before the loader returns an empty result.
                            endLoad("break\n");
                            return "";
                        }
                        // Each tile is a fresh MapTile that holds zoom, column and row for URL and
                        // file-name building.
                        mt = new MapTile(Z, X, Y);
                        HttpURLConnection conn = null;
                        InputStream is = null;
                        RandomAccessFile fil = null;
                        File f = null;
                        try {
                            if (frag_Dialog_Load_DB.handler != null) {
                                msg = new Message();
                                bnd = new Bundle();
                                // A type 1 message reports only the current column against x_max
                                // for the progress bar.
                                bnd.putInt("type", 1);
                                bnd.putInt("cur_1", X);
                                bnd.putInt("cur_2", x_max);
                                msg.setData(bnd);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                            conn = (HttpURLConnection) new URL(ts_base.getTileURLString(mt)).openConnection();
                            // Identity encoding asks the server for the raw tile bytes, so what is
                            // copied to disk is the image itself and the length header describes
                            // that body.
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            conn.connect();
                            is = conn.getInputStream();
                            // Sums the reported Content-Length values for the megabyte figure
                            // only; the file is written from whatever the stream returns.
                            cur_all += conn.getContentLength();
                            String fil_t = ts_base.getTileRelativeFilenameString(mt);
                            // For map names containing "Yandex", the "Mapnik" part of the path is
                            // replaced by the map name so these tiles go under their own folder;
                            // both export phases repeat this so their lookups match.
                            if (gps_Map.nameMap.contains("Yandex")) fil_t = fil_t.replace("Mapnik", gps_Map.nameMap);

                            f = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, fil_t + ".tile");
                            File fl_par = new File(f.getParent());
                            // A folder that cannot be created ends the whole load with "Error!",
                            // since no later tile could be saved either.
                            if (!fl_par.exists() && !fl_par.mkdirs()) {
                                endLoad("Error!");
                                return "Error!";
                            }
                            fil = new RandomAccessFile(f, "rw");
                            // Truncates an existing cache file so a shorter new tile leaves no old
                            // bytes at its end.
                            fil.setLength(0);
                            byte[] mBuffer = new byte[4096];
                            int size;
                            // Copies in 4 KB chunks until read reports end of stream.
                            while ((size = is.read(mBuffer)) > 0) {
                                fil.write(mBuffer, 0, size);
                            }
                            fil.close();
                        } catch (Exception ex) {
                            // A failed tile is counted and skipped, and the loop goes on to the
                            // next column.
                            err_count++;
                            if (fil != null) {
                                try { fil.close(); } catch (Exception e) { }
                                // Deletes the partly written file so the export phases never pack
                                // a truncated tile.
                                f.delete();
                            }
                        } finally {
                            // Runs on success and on failure, so every connection and stream is
                            // released before the next tile.
                            try { if (is != null) is.close(); } catch (Exception e) { }
                            if (conn != null) conn.disconnect();
                        }
                    }
                }
            }
        }
        if (bo_MBTiles) {
            // Tables are created if absent, then both are emptied, so the file holds only this
            // export.
            SQLiteDatabase db_mbtiles = SQLiteDatabase.openOrCreateDatabase (frag_Dialog_Create_Cache.path_MBTiles, null);
            db_mbtiles.execSQL ("CREATE TABLE if not exists metadata (name text, value text);");
            db_mbtiles.execSQL ("CREATE TABLE if not exists tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob);");
            db_mbtiles.execSQL("delete from metadata");
            db_mbtiles.execSQL("delete from tiles");
            ContentValues cv = new ContentValues();
            cv.put("name", "version");
            cv.put("value", "1.2");
            db_mbtiles.insert("metadata", null, cv);
            ContentValues cv2 = new ContentValues();
            cv2.put("name", "name");
            cv2.put("value", gps_Map.nameMap);
            db_mbtiles.insert("metadata", null, cv2);
            ContentValues cv3 = new ContentValues();
            cv3.put("name", "type");
            cv3.put("value", "baselayer");
            db_mbtiles.insert("metadata", null, cv3);
            ContentValues cv4 = new ContentValues();
            cv4.put("name", "format");
            // The image format is guessed once from the name the source gives for a sample tile:
            // "jpg" if that name contains ".jpg", otherwise "png".
            cv4.put("value", ts_base.getTileRelativeFilenameString(new MapTile(5, 5, 5)).contains(".jpg") ? "jpg" : "png");
            db_mbtiles.insert("metadata", null, cv4);
            ContentValues cv5 = new ContentValues();
            cv5.put("name", "description");
            cv5.put("value", "Creator - " + IxsaVio.version);
            db_mbtiles.insert("metadata", null, cv5);
            ContentValues cv6 = new ContentValues();
            cv6.put("name", "bounds");
            // Bounds are written as west, south, east, north.
            cv6.put("value", min_Lon + "," + min_Lat + "," + max_Lon + "," + max_Lat);
            db_mbtiles.insert("metadata", null, cv6);
            // One transaction wraps all tile inserts, so they are written together when it ends.
            db_mbtiles.beginTransaction();
            for (int Z = min_Z; Z < max_Z; Z++) {
                double n = 1 << Z;
                double ymin = (1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) /
                        Math.PI) / 2.0 * n;
                int y_min = (int) Math.floor(ymin);
                double ymax = (1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) /
                        Math.PI) / 2.0 * n;
                int y_max = (int) Math.floor(ymax) + 1;
                for (int Y = y_min; Y < y_max; Y++) {
                    int x_min = (int) Math.floor((min_Lon + 180d) / 360d * n);
                    int x_max = (int) Math.floor((max_Lon + 180d) / 360d * n) + 1;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bnd = new Bundle();
                        bnd.putInt("type", 0);
                        bnd.putString("msg", st_mbtiles + "\nZ = " + Z + "/" + (max_Z - 1) + ",\nY = " + Y + "/" + (y_max - 1) + ",\nX = ");
                        bnd.putInt("cur_1", x_min);
                        bnd.putInt("cur_2", x_max);
                        msg.setData(bnd);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    for (int X = x_min; X < x_max; X++) {
                        if (!work) {
                            // On cancel the transaction is ended and the file is deleted, so no
                            // partial MBTiles file is left behind.
                            db_mbtiles.setTransactionSuccessful();
                            db_mbtiles.endTransaction();
                            db_mbtiles.close();
                            SQLiteDatabase.deleteDatabase(new File(db_mbtiles.getPath()));
                            endLoad("break\n");
                            return "";
                        }
                        mt = new MapTile(Z, X, Y);
                        String fil = ts_base.getTileRelativeFilenameString(mt);
                        if (gps_Map.nameMap.contains("Yandex")) fil = fil.replace("Mapnik", gps_Map.nameMap);
                        try {
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bnd = new Bundle();
                                bnd.putInt("type", 1);
                                bnd.putInt("cur_1", X);
                                bnd.putInt("cur_2", x_max);
                                msg.setData(bnd);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                            File f = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, fil + ".tile");
                            // Tiles missing from the cache are skipped without raising err_count,
                            // so areas that were never downloaded give no error.
                            if (!f.exists()) continue;
                            RandomAccessFile raf = new RandomAccessFile(f, "r");
                            byte[] array = new byte[(int) raf.length()];
                            raf.readFully(array);
                            ContentValues cv_imp = new ContentValues();
                            cv_imp.put("zoom_level", Z);
                            cv_imp.put("tile_column", X);
                            // MBTiles rows are counted from the bottom (TMS)
                            cv_imp.put("tile_row", (int) Math.pow(2d, Z) - Y - 1);
                            cv_imp.put("tile_data", array);
                            db_mbtiles.insert("tiles", null, cv_imp);
                            raf.close();
                        } catch (Exception ex) {
                            // Read or insert failures are counted, and the export goes on with the
                            // next tile.
                            err_count++;
                        }
                    }
                }
            }
            db_mbtiles.setTransactionSuccessful();
            db_mbtiles.endTransaction();
            db_mbtiles.close();
        }
        if (bo_RMap) {
            SQLiteDatabase db_rmap = SQLiteDatabase.openOrCreateDatabase (frag_Dialog_Create_Cache.path_RMap, null);
            db_rmap.execSQL ("CREATE TABLE if not exists info (minzoom integer, maxzoom integer);");
            // Here the table stores x, y, the zoom as 17 minus Z, and a constant 0 in s.
            db_rmap.execSQL ("CREATE TABLE if not exists tiles (x integer, y integer, z integer, s integer, image blob);");
            db_rmap.execSQL("delete from info");
            db_rmap.execSQL("delete from tiles");
            ContentValues cv_ini = new ContentValues();
            // The zoom range is inverted from the exclusive max_Z: with min_Z = 6 and a stored
            // max_Z of 9, minzoom is 8 and maxzoom is 11.
            cv_ini.put("minzoom", 17 - max_Z);
            cv_ini.put("maxzoom",17 - min_Z);
            db_rmap.insert("info", null, cv_ini);
            db_rmap.beginTransaction();
            for (int Z = min_Z; Z < max_Z; Z++) {
                double n = 1 << Z;
                double ymin = (1 - Math.log(Math.tan(Math.toRadians(max_Lat)) + 1 / Math.cos(Math.toRadians(max_Lat))) /
                        Math.PI) / 2.0 * n;
                int y_min = (int) Math.floor(ymin);
                double ymax = (1 - Math.log(Math.tan(Math.toRadians(min_Lat)) + 1 / Math.cos(Math.toRadians(min_Lat))) /
                        Math.PI) / 2.0 * n;
                int y_max = (int) Math.floor(ymax) + 1;
                for (int Y = y_min; Y < y_max; Y++) {
                    int x_min = (int) Math.floor((min_Lon + 180d) / 360d * n);
                    int x_max = (int) Math.floor((max_Lon + 180d) / 360d * n) + 1;
                    if (frag_Dialog_Load_DB.handler != null) {
                        Message msg = new Message();
                        Bundle bnd = new Bundle();
                        bnd.putInt("type", 0);
                        bnd.putString("msg", st_rmap + "\nZ = " + Z + "/" + (max_Z - 1) + ",\nY = " + Y + "/" + (y_max - 1) + ",\nX = ");
                        bnd.putInt("cur_1", x_min);
                        bnd.putInt("cur_2", x_max);
                        msg.setData(bnd);
                        frag_Dialog_Load_DB.handler.sendMessage(msg);
                    }
                    for (int X = x_min; X < x_max; X++) {
                        if (!work) {
                            db_rmap.setTransactionSuccessful();
                            db_rmap.endTransaction();
                            db_rmap.close();
                            // As with MBTiles, a cancelled RMap export is removed after its
                            // transaction is closed.
                            SQLiteDatabase.deleteDatabase(new File(db_rmap.getPath()));
                            endLoad("break\n");
                            return "";
                        }
                        mt = new MapTile(Z, X, Y);
                        String fil = ts_base.getTileRelativeFilenameString(mt);
                        if (gps_Map.nameMap.contains("Yandex")) fil = fil.replace("Mapnik", gps_Map.nameMap);
                        try {
                            if (frag_Dialog_Load_DB.handler != null) {
                                Message msg = new Message();
                                Bundle bnd = new Bundle();
                                bnd.putInt("type", 1);
                                bnd.putInt("cur_1", X);
                                bnd.putInt("cur_2", x_max);
                                msg.setData(bnd);
                                frag_Dialog_Load_DB.handler.sendMessage(msg);
                            }
                            File f = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, fil + ".tile");
                            if (!f.exists()) continue;
                            RandomAccessFile raf = new RandomAccessFile(f, "r");
                            byte[] array = new byte[(int) raf.length()];
                            raf.readFully(array);
                            ContentValues cv_imp = new ContentValues();
                            cv_imp.put("x", X);
                            // Unlike MBTiles, the row is stored as is, counted from the top.
                            cv_imp.put("y", Y);
                            // RMap zoom is stored inverted
                            cv_imp.put("z", 17 - Z);
                            cv_imp.put("s", 0);
                            cv_imp.put("image", array);
                            db_rmap.insert("tiles", null, cv_imp);
                            raf.close();
                        } catch (Exception ex) {
                            err_count++;
                        }
                    }
                }
            }
            db_rmap.setTransactionSuccessful();
            db_rmap.endTransaction();
            db_rmap.close();
        }
        // Any failure in any phase turns the result into the error prefix plus the total count.
        String count_err = err_count != 0 ? st_err_load + err_count:"ok";
        endLoad(count_err);
        return count_err;
    }

    /**
     * Sends the final message, marked with "end" and carrying the outcome text, to the dialog
     * handler; it does nothing when no dialog handler is set.
     */
    private void endLoad(String msg_in) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle bnd = new Bundle();
            bnd.putBoolean("end", true);
            bnd.putString("end_data", msg_in);
            msg.setData(bnd);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }

}
