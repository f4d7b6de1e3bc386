/*
 * Builds tile URLs from the base URL. Base URLs containing one particular host get a folder path,
 * and any other gets x, y and z query parameters.
 */
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

//  Реализует загрузку тайлов

public class XYTileSourceGenSHtab extends OnlineTileSourceBase {

    public XYTileSourceGenSHtab(String aName, int minZoomLevel, int maxZoomLevel, int tileSizePixels, String pImageFilenameEnding,
            String... alltUrls) {
        super(aName, minZoomLevel, maxZoomLevel, tileSizePixels, pImageFilenameEnding, alltUrls);
    }

    @Override
    public String getTileURLString(MapTile tile) {
        String addStr=""; // необходим для различия адресации source и url1
        if(getBaseUrl().contains("203.0.113.95")) {
            // Zoom is shifted by one, and x and y are grouped into folders of 1024. Zoom 9,
            // x=2050, y=700 gives "z10/2/x2050/0/y700" plus the ending.
            addStr = "z"+(tile.getZoomLevel()+1)+"/"+(tile.getX()/1024)+"/x"+tile.getX()+"/"+(tile.getY()/1024)+"/y"+tile.getY()+imageFilenameEnding();
        } else {
            addStr = "x=" + tile.getX() + "&y=" + tile.getY()+ "&z=" + tile.getZoomLevel();
        }
        return getBaseUrl() + addStr;
    }

}
