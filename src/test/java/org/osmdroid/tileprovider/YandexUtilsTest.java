/*
 * Checks YandexUtils' conversions between lon/lat, Mercator and tile indices. At zooms 3, 10 and
 * 17, the tile found for a fixed point must have corners that enclose it, and a geo-to-Mercator
 * round trip must keep latitude within 1e-7.
 */
package org.osmdroid.tileprovider;

import static org.junit.Assert.*;

import org.junit.Test;

public class YandexUtilsTest {
    /**
     * Returns the {lon, lat} of a tile corner. It sends the tile indices through ReGetTile,
     * truncates the result to whole numbers, then converts back through Mercator to geo.
     */
    private static double[] corner(long x, long y, int z) {
        double[] px = YandexUtils.ReGetTile(new long[]{x, y}, z);
        return YandexUtils.mercatorToGeo(YandexUtils.tileToMercator(new long[]{(long) px[0], (long) px[1]}));
    }

    @Test
    public void tileOfPointContainsPoint() {
        double[] p = {37.6173, 55.7558}; // {lon, lat}
        for (int z : new int[]{3, 10, 17}) {
            long[] t = YandexUtils.getTile(YandexUtils.mercatorToTiles(YandexUtils.geoToMercator(p)), z);
            // The corner of tile (x+1, y+1) is the far corner of tile (x, y). Latitude falls going
            // south, so the latitude checks run opposite to the longitude ones.
            double[] nw = corner(t[0], t[1], z), se = corner(t[0] + 1, t[1] + 1, z);
            assertTrue(nw[0] <= p[0] && p[0] < se[0]);
            assertTrue(nw[1] >= p[1] && p[1] > se[1]);
        }
        double[] back = YandexUtils.mercatorToGeo(YandexUtils.geoToMercator(p));
        assertEquals(p[1], back[1], 1e-7);
    }
}
