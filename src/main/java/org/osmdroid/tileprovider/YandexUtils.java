/*
 * Converts between geographic coordinates, metres on the WGS-84 ellipsoid in Mercator projection,
 * and global pixel and tile numbers, all measured at zoom 23 with 256-pixel tiles. Geographic
 * points go to metres with geoToMercator, then to pixels with mercatorToTiles, then to tile
 * indices at any zoom with getTile. ReGetTile, tileToMercator and mercatorToGeo run the same chain
 * backwards. The class keeps no state, and each method returns a new array.
 */
package org.osmdroid.tileprovider;

/**
 * Проекция тайлов Яндекса: эллиптический Меркатор (WGS-84). Массивы - {lon, lat} / {x, y}.
 * Пиксели - на максимальном зуме 23 (тайл 256 px).
 */
public class YandexUtils {
    /**
     * With R as the radius, x is simply R times the longitude in radians.
     */
    private static final double R = 6378137d, E = 0.0818191908426d;
    private static final double OFF = 20037508.342789d; // половина экватора, м
    /**
     * At zoom 23 the world is 256·2^23 = 2^31 pixels wide, so OFF·PX_M comes to about 2^30, the
     * pixel column of longitude 0.
     */
    private static final double PX_M = 53.5865938d; // пикселей на метр на зуме 23
    private static final int MAX_Z = 23;

    public static double[] geoToMercator(double[] g) {
        // Latitude is clamped to ±85° before projecting, because the tan term grows without limit
        // as it nears the pole.
        double lat = Math.toRadians(Math.max(-85d, Math.min(85d, g[1])));
        double es = E * Math.sin(lat);
        double y = R * Math.log(Math.tan(Math.PI / 4 + lat / 2) * Math.pow((1 - es) / (1 + es), E / 2));
        return new double[]{R * Math.toRadians(g[0]), y};
    }

    /**
     * The ellipsoid inverse has no closed form, so the spherical latitude is the first guess and
     * ten fixed-point passes refine it; the loop never stops early.
     */
    public static double[] mercatorToGeo(double[] m) {
        double t = Math.exp(-m[1] / R), lat = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 10; i++) { // итерации обратной формулы
            double es = E * Math.sin(lat);
            lat = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), E / 2));
        }
        return new double[]{Math.toDegrees(m[0] / R), Math.toDegrees(lat)};
    }

    public static long[] mercatorToTiles(double[] m) {
        // Pixel y grows southwards, so row 0 is the northern edge at +OFF metres.
        return new long[]{Math.round((OFF + m[0]) * PX_M), Math.round((OFF - m[1]) * PX_M)};
    }

    public static double[] tileToMercator(long[] px) {
        return new double[]{px[0] / PX_M - OFF, OFF - px[1] / PX_M};
    }

    /** номер тайла на зуме zoom по пикселям зума 23 */
    public static long[] getTile(long[] px, int zoom) {
        // The shift is the zoom difference plus 8 tile bits; at zoom 10 it is 21, so pixel 2^30
        // becomes tile 512, the middle of 1024 tiles.
        int sh = MAX_Z - zoom + 8;
        return new long[]{px[0] >> sh, px[1] >> sh};
    }

    /** пиксель (зум 23) северо-западного угла тайла */
    public static double[] ReGetTile(long[] tile, int zoom) {
        // The left shift gives the first pixel of the tile, which is its north-west corner because
        // y runs south.
        int sh = MAX_Z - zoom + 8;
        return new double[]{tile[0] << sh, tile[1] << sh};
    }
}
