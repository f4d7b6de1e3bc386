/*
 * Presents a read-only SQLite tile database, in mbtiles or sqlitedb layout, as a bitmap tile
 * source. createFromFile picks the column names from the file ending and stores them in static
 * fields, then opens the database. It derives the zoom range from the stored minimum and maximum
 * zoom values and the tile size from the first stored image, and builds the instance, which copies
 * the column names. getInputStream converts a MapTile to the file's own row and zoom numbering and
 * returns the stored image bytes as a stream, or null.
 */
package org.osmdroid.tileprovider.tilesource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;

public class DBTileSource extends BitmapTileSourceBase {
	private static String TABLE_TILES = "tiles";
	private static String TILES_ZOOM_LEVEL = "zoom_level";
	private static String TILES_X = "tile_column";
	private static String TILES_Y = "tile_row";
	private static String TILES_TILE_DATA = "tile_data";
	private static String FILE_TYPE = "mbtiles";
	protected SQLiteDatabase database;
	private final String mTilesZoomLevel;
	private final String mTilesX;
	private final String mTilesY;
	private final String mTilesTileData;
	private final String mFileType;
	/**
	 * Defaults used when the table yields no zoom values or no decodable tile.
	 */
	private static final int minZoom = 2;
	private static final int maxZoom = 22;
	private static final int tileSizePixels = 256;

	private DBTileSource(final int pMinZoomLevel, final int pMaxZoomLevel, final int pTileSizePixels, SQLiteDatabase dbfile) {
		super("DBTiles", pMinZoomLevel, pMaxZoomLevel, pTileSizePixels, ".png");
		database = dbfile;
		mTilesZoomLevel = TILES_ZOOM_LEVEL;
		mTilesX = TILES_X;
		mTilesY = TILES_Y;
		mTilesTileData = TILES_TILE_DATA;
		mFileType = FILE_TYPE;
	}

	/**
	 * Synchronized so that the static names written here cannot change before the constructor
	 * copies them.
	 */
	public static synchronized DBTileSource createFromFile(final File pFile) {

        // These column names are static; each DBTileSource keeps its own copy taken when it is
        // created.
        if(pFile.getName().endsWith(".mbtiles")) {
		  TABLE_TILES     = "tiles";
		  TILES_ZOOM_LEVEL= "zoom_level";
		  TILES_X 	      = "tile_column";
		  TILES_Y 	      = "tile_row";
		  TILES_TILE_DATA = "tile_data";
		  FILE_TYPE       = ".mbtiles";
		}

        // A name with neither ending keeps the names left by the previous call, or the initial
        // mbtiles names.
        if(pFile.getName().endsWith(".sqlitedb")) {
		  TABLE_TILES     = "tiles";
		  TILES_ZOOM_LEVEL= "z";
		  TILES_X 	      = "x";
		  TILES_Y 	      = "y";
		  TILES_TILE_DATA = "image";
		  FILE_TYPE       = ".sqlitedb";
		}
		
        int mnZoom = minZoom;
        int mxZoom = maxZoom;
		
		// Open database - can be any file like mbtiles or sqlitedb, which contains a table tiles with zoom levels
		
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null, (SQLiteDatabase. OPEN_READONLY| SQLiteDatabase. NO_LOCALIZED_COLLATORS));
		mnZoom = getInt (database,"SELECT MIN("+TILES_ZOOM_LEVEL+") FROM "+TABLE_TILES);
		
		if(FILE_TYPE.contains("mbtiles")) {
		    // In mbtiles the stored zoom is the real zoom, and -1 means getInt found no row.
		    mnZoom = (mnZoom > -1) ? mnZoom : minZoom;
			mxZoom = maxZoom;
		};
		if(FILE_TYPE.contains("sqlitedb")) {
			// In sqlitedb the stored value is 17 minus the zoom, so the stored minimum sets the
			// maximum. Stored minimum 0 gives 17, plus the three fallback levels, so 20. mnZoom is
			// set again at the maximum step.
			mxZoom = (mnZoom > -6) ? 20-mnZoom : maxZoom;
		    mnZoom=minZoom;
		};
		
		int maxValue = getInt (database,"SELECT MAX("+TILES_ZOOM_LEVEL+") FROM "+TABLE_TILES);
		
		if(FILE_TYPE.contains("mbtiles")) {
		    // The three extra levels match the module provider's fallback to coarser tiles. Stored
		    // zooms 5..14 give a range of 5..17.
		    mxZoom = (maxValue > -1) ? maxValue + 3 : maxZoom;
		};
		if(FILE_TYPE.contains("sqlitedb")) {
		    // Stored maximum 12 in sqlitedb gives minimum zoom 17-12=5.
		    mnZoom=(maxValue > -1) ? 17-maxValue : minZoom;
		};
		
		// determine actual tile size in this database (for most databases there will be 256):

        int currentTileSize = tileSizePixels;
		// One row is decoded and its height taken as the tile size, for example 512. It stays 256
		// when there is no row or the decode fails.
		Cursor dBCurs=database.rawQuery("SELECT "+TILES_TILE_DATA+" FROM "+TABLE_TILES+" LIMIT 0,1", null);
		if (dBCurs.getCount() != 0) {
			dBCurs.moveToFirst();
		    Bitmap cT = BitmapFactory.decodeStream(new ByteArrayInputStream(dBCurs.getBlob(0)));
		    currentTileSize = (cT != null) ? cT.getHeight() : tileSizePixels;
		};
		dBCurs.close();

		return new DBTileSource(mnZoom, mxZoom, currentTileSize, database);
	};
	

	/**
	 * Returns column 0 of the first row, or -1 when the query gives no rows.
	 */
	protected static int getInt(SQLiteDatabase dataBase, String query) {
		Cursor tmpCurs=dataBase.rawQuery(query, null);
		int tmpInt=-1;
		if (tmpCurs.getCount() != 0) {
			tmpCurs.moveToFirst();
			tmpInt=tmpCurs.getInt(0);
		};
		tmpCurs.close();
		return tmpInt;
	};

	public InputStream getInputStream(final MapTile tile) {
		InputStream dBoutput = null;
		try {
			Cursor dBcurs;
            String yStr =  "";
            String zStr =  "";
            String xStr =  "";

			if (mFileType.contains("mbtiles")) {
				// source is mbt file:
				xStr = Integer.toString(tile.getX());
				// mbtiles rows count from the bottom, so y is flipped: z=3, y=2 becomes 8-2-1=5.
				yStr = Integer.toString(((int)Math.pow(2,tile.getZoomLevel()))-tile.getY()-1);
				zStr = Integer.toString(tile.getZoomLevel());
			}
			//for sqlitedb file of this kind:
			if(mFileType.contains("sqlitedb")) {
				xStr = Integer.toString(tile.getX());
				yStr = Integer.toString(tile.getY());
				// sqlitedb stores 17 minus the zoom: zoom 12 is looked up as 5.
				zStr = Integer.toString(17-tile.getZoomLevel());
			}
			
			String[] columns = {mTilesTileData};
			// The order must match the where clause: x, then y, then zoom.
			String[] args = {xStr,yStr,zStr};
			String where = mTilesX + "=? and " + mTilesY + "=? and "
					+ mTilesZoomLevel + "=?";
			// The static table name is used here. Both layouts set it to tiles.
			dBcurs = database.query(TABLE_TILES, columns, where, args, null,
					null, null);

			if (dBcurs.getCount() != 0) {
				dBcurs.moveToFirst();
				dBoutput = new ByteArrayInputStream(dBcurs.getBlob(0));
			}
			dBcurs.close();
			if (dBoutput != null)
				return dBoutput;
		} catch (final Throwable e) {
		}

		// Null on no matching row or any error.
		return null;
	}

}
