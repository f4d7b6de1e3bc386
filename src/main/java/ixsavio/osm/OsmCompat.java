/*
 * Wraps osmdroid's two-argument destinationPoint so callers can also store an altitude value in
 * the resulting point.
 */
package ixsavio.osm;

import org.osmdroid.util.GeoPoint;

/** Замена destinationPoint(dist, bearing, alt) изменённого osmdroid. */
public final class OsmCompat {
    /** Точка на расстоянии dist (м) по азимуту brg; alt записывается в высоту точки (подпись РЛС). */
    public static GeoPoint destinationPoint(GeoPoint from, double dist, double brg, double alt) {
        GeoPoint p = from.destinationPoint(dist, (float) brg);
        p.setAltitude(alt);
        return p;
    }
}
