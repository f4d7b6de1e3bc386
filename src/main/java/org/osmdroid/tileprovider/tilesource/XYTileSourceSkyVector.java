/*
 * Builds tile URLs whose first path part counts down from a maximum chosen by the source name,
 * followed by x and y.
 */
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

//  Загрузка тайлов со скай вектора

public class XYTileSourceSkyVector extends OnlineTileSourceBase {

    private String stName;
    public XYTileSourceSkyVector(String aName, int minZoomLevel, int maxZoomLevel, int tileSizePixels, String pImageFilenameEnding,
            String... alltUrls) {
        super(aName, minZoomLevel, maxZoomLevel, tileSizePixels, pImageFilenameEnding, alltUrls);
        stName=aName;
    }

    @Override
    public String getTileURLString(MapTile tile) {
        // Names with Hi start at 20 and others at 22, and VFR overrides both with 23. At zoom 5
        // the default gives 22-10=12.
        String sMax=stName.contains("Hi") ? "20" : "22";
        if(stName.contains("VFR")) sMax="23";
        return getBaseUrl() + (Integer.parseInt(sMax)-tile.getZoomLevel()*2)+"/"+tile.getX()+"/"+tile.getY()+imageFilenameEnding();
    }

}
