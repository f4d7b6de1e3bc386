/*
 * Builds small SQLite tile databases in a temporary folder under Robolectric, then reads them back
 * through DBTileProvider and the DBTileSource it returns. The first test pins the MBTiles rules:
 * rows are stored bottom-up (TMS) and must be flipped to osmdroid's top-down y, and the source
 * must report a fixed zoom range and tile size. The second test opens an MBTiles file and then an
 * sqlitedb file, which uses another schema. Each source must still return its own tiles.
 */
package org.osmdroid.tileprovider;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.DBTileSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DBTileProviderTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so both tests can use the same
     * m.mbtiles name without clashing.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes one solid 256×256 tile. PNG is lossless and ignores the quality 100, so any decoded
     * pixel equals color exactly; pixel (10,10) of the red tile reads back as Color.RED.
     */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    @Test
    public void mbtilesRowsCountFromTheBottom() throws Exception {
        File f = new File(tmp.getRoot(), "m.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // z=3, x=5: строка TMS 6 — это y=1 в схеме osmdroid
        db.execSQL("INSERT INTO tiles VALUES (3, 5, 6, ?)", new Object[]{png(Color.RED)});
        // A second zoom gives the table stored zooms 3 and 4; this blue tile is never read back.
        db.execSQL("INSERT INTO tiles VALUES (4, 5, 6, ?)", new Object[]{png(Color.BLUE)});
        db.close();

        DBTileProvider p = new DBTileProvider(f);
        DBTileSource s = (DBTileSource) p.getTileSource();
        // The minimum equals the lowest stored zoom_level, 3. The expected maximum, 7, is above
        // the highest stored zoom_level, 4, so the reported maximum is not just the largest zoom
        // in the table.
        assertEquals(3, s.getMinimumZoomLevel());
        assertEquals(7, s.getMaximumZoomLevel());
        assertEquals(256, s.getTileSizePixels());
        // MapTile takes zoom, x, y. Zoom 3 has 8 rows, so y = 8 - 1 - 6 = 1 names TMS row 6, which
        // holds the red tile.
        InputStream in = s.getInputStream(new MapTile(3, 5, 1));
        assertNotNull(in);
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeStream(in).getPixel(10, 10));
        // Passing the raw TMS index as y must miss. y=6 maps to row 8 - 1 - 6 = 1, and that row
        // has no tile at zoom 3.
        assertNull(s.getInputStream(new MapTile(3, 5, 6)));
    }

    @Test
    public void mbtilesStillReadAfterSqlitedbOpened() throws Exception {
        File f = new File(tmp.getRoot(), "m.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO tiles VALUES (3, 5, 6, ?)", new Object[]{png(Color.RED)});
        db.close();
        File g = new File(tmp.getRoot(), "s.sqlitedb");
        db = SQLiteDatabase.openOrCreateDatabase(g, null);
        db.execSQL("CREATE TABLE tiles (x INTEGER, y INTEGER, z INTEGER, image BLOB)");
        // The sqlitedb table keeps y unflipped, 1, where the MBTiles file stores tile_row 6 for
        // the same tile.
        db.execSQL("INSERT INTO tiles VALUES (5, 1, 14, ?)", new Object[]{png(Color.BLUE)}); // z = 17 - 3
        db.close();

        // Both providers are built before either is read, so the MBTiles source is queried after
        // the sqlitedb file was opened. Each must still give its own colour, red and blue, for the
        // same MapTile.
        DBTileSource m = (DBTileSource) new DBTileProvider(f).getTileSource();
        DBTileSource s = (DBTileSource) new DBTileProvider(g).getTileSource();
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeStream(m.getInputStream(new MapTile(3, 5, 1))).getPixel(10, 10));
        assertEquals(Color.BLUE, android.graphics.BitmapFactory.decodeStream(s.getInputStream(new MapTile(3, 5, 1))).getPixel(10, 10));
    }
}
