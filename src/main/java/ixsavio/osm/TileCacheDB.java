/*
 * Serves and stores map tiles in one SQLite table, whose columns follow one of two layouts chosen
 * by type. Type 1 uses x, y and z as 17 minus zoom; other types use MBTiles columns with the row
 * counted from the bottom. key and where turn a MapTile into the three lookup values and the
 * matching clause. saveFile, exists, remove and the background tile loader all share them. The
 * opened database is also stored in OpenStreetMapTileProviderConstants.db.
 */
package ixsavio.osm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Кэш плиток онлайн-источника в базе (настройка "cache_Type", OpenStreetMapTileProviderConstants.type_cache):
 * 1 - RMap (.sqlitedb: x, y, z = 17 - зум, image), 2 - MBTiles (tile_column, tile_row снизу, zoom_level, tile_data).
 * Отдаёт карте сохранённые плитки и сохраняет скачанные; база открыта в OpenStreetMapTileProviderConstants.db.
 */
public class TileCacheDB extends MapTileModuleProviderBase implements IFilesystemCache {
    private final ITileSource ts;
    private final boolean rmap;
    private final String[] col;
    private final SQLiteDatabase db;

    public TileCacheDB(File f, int type, ITileSource ts) {
        // Two loader threads and a pending queue of 40 requests.
        super(2, 40);
        this.ts = ts;
        rmap = type == 1;
        col = rmap ? new String[]{"x", "y", "z", "image"} : new String[]{"tile_column", "tile_row", "zoom_level", "tile_data"};
        // Stored in the shared static as well, so other code can reach and close this database.
        db = OpenStreetMapTileProviderConstants.db = SQLiteDatabase.openOrCreateDatabase(f, null);
        // The RMap table also has an s column, which inserts here leave empty.
        db.execSQL(rmap ? "CREATE TABLE IF NOT EXISTS tiles (x integer, y integer, z integer, s integer, image blob)"
                : "CREATE TABLE IF NOT EXISTS tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
    }

    private String[] key(MapTile t) {
        int z = t.getZoomLevel();
        // Example at zoom 3 with y 2: MBTiles stores row 8 - 2 - 1 = 5, while RMap keeps y 2 and
        // stores z 14.
        return new String[]{String.valueOf(t.getX()), String.valueOf(rmap ? t.getY() : (1 << z) - t.getY() - 1),
                String.valueOf(rmap ? 17 - z : z)};
    }

    private String where() {
        return col[0] + "=? AND " + col[1] + "=? AND " + col[2] + "=?";
    }

    @Override
    public boolean saveFile(ITileSource s, MapTile t, InputStream in) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The whole tile is read into memory before the insert.
            for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            // Deleting first keeps at most one row per tile key.
            remove(s, t);
            String[] k = key(t);
            db.execSQL("INSERT INTO tiles (" + col[0] + ", " + col[1] + ", " + col[2] + ", " + col[3]
                    + ") VALUES (?, ?, ?, ?)", new Object[]{k[0], k[1], k[2], o.toByteArray()});
            return true;
        } catch (Exception e) {
            // Any read or insert failure reports that the tile was not stored.
            return false;
        }
    }

    @Override
    public boolean exists(ITileSource s, MapTile t) {
        return android.database.DatabaseUtils.queryNumEntries(db, "tiles", where(), key(t)) > 0;
    }

    @Override
    public boolean remove(ITileSource s, MapTile t) {
        return db.delete("tiles", where(), key(t)) > 0;
    }

    @Override
    public void onDetach() { } // база закрывается при следующей LoadMap

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader() {
            @Override
            protected Drawable loadTile(MapTileRequestState st) {
                // The cursor is closed by try-with-resources; a missing row yields null.
                try (Cursor c = db.query("tiles", new String[]{col[3]}, where(), key(st.getMapTile()), null, null, null)) {
                    return c.moveToFirst() ? ts.getDrawable(new ByteArrayInputStream(c.getBlob(0))) : null;
                } catch (Exception e) { // база закрыта (смена карты) или плитка не читается
                    return null;
                }
            }
        };
    }

    @Override
    public boolean getUsesDataConnection() { return false; }

    @Override
    protected String getName() { return "Tile cache DB"; }

    @Override
    protected String getThreadGroupName() { return "tilecachedb"; }

    @Override
    public int getMinimumZoomLevel() { return ts.getMinimumZoomLevel(); }

    @Override
    public int getMaximumZoomLevel() { return ts.getMaximumZoomLevel(); }

    /**
     * Calls are ignored; the source given to the constructor stays in use.
     */
    @Override
    public void setTileSource(ITileSource s) { }
}
