/*
 * Gives magnetic declination and field components through Android's GeomagneticField, for one
 * moment fixed at construction: either now or noon UTC of a given date. Each dM or calculate call
 * builds a new field for its point and keeps it in f. The getters then describe the last point
 * computed, and calling them before any dM or calculate throws NullPointerException, because f is
 * still null.
 */
package ixsavio.gps;

import android.hardware.GeomagneticField;

import org.osmdroid.util.GeoPoint;

import java.util.Calendar;
import java.util.TimeZone;

//// Магнитное склонение (модель WMM через GeomagneticField); dM > 0 - восточное: МК = ИК - dM
public class GeoMag {
    /**
     * Fixed per instance, so every point is computed for the same moment.
     */
    private final long time; // дата расчета, мс UTC
    private GeomagneticField f;

    public GeoMag() {
        this(0);
    }

    /** model - индекс из dM_opt; в списке одна модель (WMM) */
    public GeoMag(int model) {
        // The model argument does not affect the result here, and the time is taken from the
        // system clock.
        time = System.currentTimeMillis();
    }

    /** month - с нуля, как DatePicker.getMonth() */
    public GeoMag(int day, int month, int year, int model) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes seconds and milliseconds, so the same date always gives the same time.
        // Month 0 is January.
        c.clear();
        c.set(year, month, day, 12, 0);
        time = c.getTimeInMillis();
    }

    /** h - высота, км */
    public void calculate(double lat, double lon, double h, int flag) {
        // GeomagneticField takes altitude in meters, so kilometers are multiplied by 1000.
        f = new GeomagneticField((float) lat, (float) lon, (float) (h * 1000d), time);
    }

    public double dM(double lat, double lon, double h) {
        calculate(lat, lon, h, 1);
        // Declination in degrees, positive east.
        return f.getDeclination();
    }

    public double dM(double lat, double lon) {
        return dM(lat, lon, 0d);
    }

    public double dM(GeoPoint gp, double h) {
        return dM(gp.getLatitude(), gp.getLongitude(), h);
    }

    public double dM(GeoPoint gp) {
        return dM(gp.getLatitude(), gp.getLongitude(), 0d);
    }

    public double getDeclination() { return f.getDeclination(); }

    // составляющие поля, нТл
    public double getIntensity() { return f.getFieldStrength(); }

    /**
     * getX, getY and getZ are the north, east and downward components from GeomagneticField.
     */
    public double getBx() { return f.getX(); }

    public double getBy() { return f.getY(); }

    public double getBz() { return f.getZ(); }
}
