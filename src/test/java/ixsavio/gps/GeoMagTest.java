package ixsavio.gps;

import static org.junit.Assert.*;

import android.hardware.GeomagneticField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GeoMagTest {
    @Test
    public void declinationAsGeomagneticField() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2024, 5, 15, 12, 0);
        GeoMag gm = new GeoMag(15, 5, 2024, 0); // месяц с нуля
        // Москва на 10 км и Сидней у земли
        GeomagneticField f = new GeomagneticField(55.75f, 37.6f, 10000f, c.getTimeInMillis());
        assertEquals(f.getDeclination(), gm.dM(new GeoPoint(55.75, 37.6), 10), 1e-4);
        gm.calculate(55.75, 37.6, 10, 1);
        assertEquals(f.getFieldStrength(), gm.getIntensity(), 1e-2);
        assertEquals(f.getZ(), gm.getBz(), 1e-2);
        f = new GeomagneticField(-33.9f, 151.2f, 0f, c.getTimeInMillis());
        assertEquals(f.getDeclination(), gm.dM(-33.9, 151.2), 1e-4);
        assertTrue(gm.dM(-33.9, 151.2) > 10); // восточное склонение
    }
}
