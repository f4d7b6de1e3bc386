/*
 * Serves map tiles from a local tile database on the module provider's loader threads, and falls
 * back to an enlarged piece of a coarser tile when the requested tile is not stored. The
 * constructor keeps a DBTileSource, and each loader made by getTileLoader asks that source for the
 * tile's bytes and decodes them. On a miss it tries the parent tile one, two and then three levels
 * up, crops the half, quarter or eighth that covers the request and scales it to full size. The
 * zoom range is read from the source, and no data connection is used.
 */
package org.osmdroid.tileprovider.modules;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.DBTileSource;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class DBTileModuleProvider extends MapTileModuleProviderBase {

	private DBTileSource tileSource;

	public DBTileModuleProvider(final DBTileSource pTileSource) {
		super(8, 40);
		tileSource=pTileSource;
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader();
	}

	@Override
	public int getMinimumZoomLevel() {
		return tileSource.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return tileSource.getMaximumZoomLevel();
	}

	@Override
	public void setTileSource(ITileSource tileSource) {
		// Any other kind of source is ignored, so the current database source stays in use.
		if (tileSource instanceof DBTileSource) {
			this.tileSource=(DBTileSource)tileSource;
		};
	}

	@Override
	protected String getName() {
		return "DBTiles File Archive Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "dbtilesarchive";
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	/**
	 * This class is the module specific implementation of the TileLoader.
	 *
	 */
	private class TileLoader extends MapTileModuleProviderBase.TileLoader {
		/**
		 * Scratch bitmaps, canvas, rectangles and paint kept on this loader and overwritten by
		 * each fallback crop.
		 */
		Bitmap bigTile;
		Bitmap newTile;
	    Canvas cTMP;
	    Rect rectSrc = new Rect();
	    Rect rectDst = new Rect();
	    Paint paint = new Paint();
		@Override
		public Drawable loadTile(MapTileRequestState aState) {

			// Without storage the loader gives up before it queries the database.
			if (!MapTileFileStorageProviderBase.isSdCardAvailable()) {
				return null;
			}

			// Load maps tile from database:
			
			MapTile currentTile = aState.getMapTile();
			
			InputStream fileInputStream = null;
			Drawable result = null;

			try {
				// The exact tile is tried first. A hit returns whatever getDrawable yields, even
				// null, and skips the fallbacks.
				fileInputStream = tileSource.getInputStream(currentTile);

				// Check if we got a file
				if (fileInputStream != null) {
					// Decode the tile
					result = tileSource.getDrawable(fileInputStream);
					// We are done, one way or the other
					return result;
				}

				// Check for lower zoom levels for offline providers
				
				// Test one level up

				fileInputStream = tileSource.getInputStream(new MapTile(currentTile.getZoomLevel()-1,((currentTile.getX())/2),((currentTile.getY())/2)));
				// Parent one level up: for z=10, x=5, y=6 the parent is (9,2,3). With a 256 px
				// parent ddC=128, odd x gives cX=128 and even y gives cY=0, so (128,0)-(256,128)
				// is stretched to 256x256. The height is taken from the width, so tiles are
				// treated as square.
				if (fileInputStream != null) {
				    bigTile = ((BitmapDrawable) tileSource.getDrawable(fileInputStream)).getBitmap();
                    rectDst.set(0, 0, bigTile.getWidth(), bigTile.getWidth());
                    newTile = Bitmap.createBitmap(bigTile.getWidth(), bigTile.getWidth(), Bitmap.Config.ARGB_8888);
                    cTMP = new Canvas(newTile);
                    int ddC = bigTile.getWidth()/2;
                    int cX=((currentTile.getX() & 1)==0) ? 0 : ddC;
                    int cY=((currentTile.getY() & 1)==0) ? 0 : ddC;
                    rectSrc.set(cX, cY, cX+ddC, cY+ddC);
                    cTMP.drawBitmap(bigTile, rectSrc, rectDst, paint);
				    return (Drawable) (new BitmapDrawable(Resources.getSystem(), newTile));
				}

				// Test two levels up
				
				fileInputStream = tileSource.getInputStream(new MapTile(currentTile.getZoomLevel()-2,((currentTile.getX())/4),((currentTile.getY())/4)));
				// Two levels up: z=10, x=5, y=6 reads (8,1,1). The piece is 64 px of a 256 px
				// tile, at cX=64*(5%4)=64 and cY=64*(6%4)=128.
				if (fileInputStream != null) {
				    bigTile = ((BitmapDrawable) tileSource.getDrawable(fileInputStream)).getBitmap();
                    rectDst.set(0, 0, bigTile.getWidth(), bigTile.getWidth());
                    newTile = Bitmap.createBitmap(bigTile.getWidth(), bigTile.getWidth(), Bitmap.Config.ARGB_8888);
                    cTMP = new Canvas(newTile);
                    int ddCcX = bigTile.getWidth()/4;
                    int ddCcY = ddCcX;
                    int cX=(ddCcX*(currentTile.getX()%4));
                    int cY=(ddCcY*(currentTile.getY()%4));
                    rectSrc.set(cX, cY, cX+ddCcX, cY+ddCcY);
                    cTMP.drawBitmap(bigTile, rectSrc, rectDst, paint);
                    return (Drawable) (new BitmapDrawable(Resources.getSystem(), newTile));
				}

				// Test three levels up

				fileInputStream = tileSource.getInputStream(new MapTile(currentTile.getZoomLevel()-3,((currentTile.getX())/8),((currentTile.getY())/8)));
				// Three levels up: the piece is an eighth, 32 px of a 256 px tile. For x=13,
				// 13%8=5 gives cX=160.
				if (fileInputStream != null) {
                    bigTile = ((BitmapDrawable) tileSource.getDrawable(fileInputStream)).getBitmap();
            		rectDst.set(0, 0, bigTile.getWidth(), bigTile.getWidth());
            		newTile = Bitmap.createBitmap(bigTile.getWidth(), bigTile.getWidth(), Bitmap.Config.ARGB_8888);
            		cTMP = new Canvas(newTile);
            		int ddCcX = bigTile.getWidth()/8;
            		int ddCcY = ddCcX;
            		int cX=(ddCcX*(currentTile.getX()%8));
            		int cY=(ddCcY*(currentTile.getY()%8));
            		rectSrc.set(cX, cY, cX+ddCcX, cY+ddCcY);
            		cTMP.drawBitmap(bigTile, rectSrc, rectDst, paint);
            		return (Drawable) (new BitmapDrawable(Resources.getSystem(), newTile));
				}



			} catch (final Throwable e) {
				// Any Throwable, such as a failed decode or a non-bitmap drawable failing the
				// cast, makes the tile unavailable instead of propagating.
				return null;
			} finally {
				// Only the last stream can still be open: each earlier one was either null or led
				// to a return.
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (final Exception e) {
					}
				}
			}



			// We won't ever be able to generate this tile.
			return null;
		}

	}

}
