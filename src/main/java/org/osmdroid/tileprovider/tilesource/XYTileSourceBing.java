/*
 * Builds Bing-style tile URLs: the base URL, the tile's quadkey, then a query that depends on the
 * source name and the app's language option.
 */
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.tileprovider.MapTile;

import ixsavio.base.IxsaVio;

//  Реализует часть загрузки тайлов c BING

public class XYTileSourceBing extends OnlineTileSourceBase {

    private String sName;
    private String sLang;

    public XYTileSourceBing(String aName, int minZoomLevel, int maxZoomLevel, int tileSizePixels, String pImageFilenameEnding,
            String... alltUrls) {
        super(aName, minZoomLevel, maxZoomLevel, tileSizePixels, pImageFilenameEnding, alltUrls);
        sName=aName;
        sLang="?it=";
        // A language option containing ru adds a Russian market parameter.
        if(IxsaVio.Options.getString("Lang","ru").contains("ru")) sLang="?mkt=ru-RU&it=";
   }

    @Override
    public String getTileURLString(MapTile tile) {
        // Names containing Sat ask for "A,G,L"; others ask for "G,L" with hill shading.
        return getBaseUrl() + quadTree(tile) + sLang + (sName.contains("Sat") ? "A,G,L" : "G,L&shading=hill");
    }

    /**
     * One digit per zoom level, high bit first. Zoom 3, x=3, y=5 gives digits 2, 1, 3, so "213".
     * Zoom 0 gives an empty key.
     */
    private String quadTree(MapTile tile) {
        StringBuilder quadKey = new StringBuilder();
        for (int i= tile.getZoomLevel(); i >  0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((tile.getX() & mask) != 0) digit++;
            if ((tile.getY() & mask) != 0) digit += 2;
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

}
