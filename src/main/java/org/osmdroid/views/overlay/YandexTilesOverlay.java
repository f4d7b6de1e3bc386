/*
 * Draws map tiles for the visible area using the tile numbering of YandexUtils rather than the
 * standard scheme. Both corners of the bounding box are converted from geographic coordinates to
 * mercator, to tile coordinates, and then to tile indices at the current zoom. The screen pixel of
 * the first tile's north-west corner is computed once. Tiles are then laid out row by row in
 * 256-pixel steps from that point, so no per-tile projection is done.
 */
package org.osmdroid.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.YandexUtils;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * Класс отображения тайлов Яндекс!
 */
public class YandexTilesOverlay extends TilesOverlay
{

    public YandexTilesOverlay(MapTileProviderBase pTileProvider)
    {
        super(pTileProvider, null);
    }

    // A set of working variables that are reused in draw(...)
    private final Rect mTileRect = new Rect();
    private final Point mTilePos = new Point();


    /**
     * The shadow pass draws nothing.
     */
    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        if (shadow) {
            return;
        }
        final int zoomLevel = mapView.getZoomLevel();
        final Projection pj = mapView.getProjection();
        final BoundingBox boundingBox = mapView.getBoundingBox();

        long numTilesX;
        long numTilesY;



        long[] bboxTilesNW = YandexUtils.getTile(
                YandexUtils.mercatorToTiles(
                        YandexUtils.geoToMercator(new double[]{boundingBox.getLonWest(),boundingBox.getLatNorth()})
                )
                ,zoomLevel);

        long[] bboxTilesSE = YandexUtils.getTile(
                YandexUtils.mercatorToTiles(
                        YandexUtils.geoToMercator(new double[]{boundingBox.getLonEast(),boundingBox.getLatSouth()})
                )
                ,zoomLevel);



        // Both ends are inclusive: NW (10,20) and SE (12,21) give 3 columns and 2 rows, so 6 tiles
        // are needed.
        numTilesX=bboxTilesSE[0]-bboxTilesNW[0]+1;
        numTilesY=bboxTilesSE[1]-bboxTilesNW[1]+1;


        // make sure the cache is big enough for all the tiles
        final int numNeeded = (int)(numTilesX * numTilesY);

        mTileProvider.ensureCapacity(numNeeded);


        // Screen position of the north-west corner of the first tile
        double[] XY_NW_LAuG=YandexUtils.ReGetTile(new long[]{bboxTilesNW[0],bboxTilesNW[1]},zoomLevel);
        // Converts the NW tile index back to its corner, giving a geographic point whose pixel
        // position is where the first tile starts.
        double[] lngLat_NW=YandexUtils.mercatorToGeo(YandexUtils.tileToMercator(new long[]{(long)XY_NW_LAuG[0],(long)XY_NW_LAuG[1]}));
        GeoPoint geoPointNWD=new GeoPoint(lngLat_NW[1],lngLat_NW[0]);

        pj.toPixels(geoPointNWD,mTilePos);


        // Draw all the MapTiles (from the upper left to the lower right)
        for (int y = (int)bboxTilesNW[1]; y <= bboxTilesSE[1]; y++) {
            int a=0;
            for (int x = (int)bboxTilesNW[0]; x <= bboxTilesSE[0]; x++) {

                final MapTile tile = new MapTile(zoomLevel, x, y);
                Drawable currentMapTile = mTileProvider.getMapTile(tile);
                // A tile that is not yet available is skipped, but its slot still advances so
                // later tiles stay aligned.
                if (currentMapTile != null) {

                    mTileRect.set(mTilePos.x, mTilePos.y,
                            mTilePos.x + 256,
                            mTilePos.y + 256);
                    currentMapTile.setBounds(mTileRect);
                    currentMapTile.draw(canvas);
                }
                a++;
                mTilePos.x += 256;
            }
            // Rewinds to the row start: with a = 3 columns, x moves back by 768 pixels before the
            // next row begins.
            mTilePos.x -= a*256;
            mTilePos.y += 256;
        }
    }


}
