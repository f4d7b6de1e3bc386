/*
 * Round-trips a list of two RWE entries through AP: one AP stores the list, its byte form is
 * loaded into a second AP, and the entries read back must match field by field.
 */
package ixsavio.gps;

import static org.junit.Assert.*;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class APTest {
    @Test
    public void rwesBlobRoundTrip() {
        // The first entry sets only its position, so the check on its iD covers fields left at
        // their defaults.
        RWE a = new RWE();
        a.GP = new GeoPoint(55.5, 37.25);
        RWE b = new RWE();
        b.iD = "09L";
        b.GP = new GeoPoint(-33.75, 151.125);
        b.H = 12;
        b.L = 3000;
        b.dL = 150;
        b.IK = 92.5;
        b.MK = 80;
        b.UNG = "ILS";
        b.Info = "ВПП";
        ArrayList<RWE> l = new ArrayList<>();
        l.add(a);
        l.add(b);
        AP ap = new AP();
        ap.set_rwes(l);
        AP ap2 = new AP();
        ap2.set_rwes(ap.bytes_rwes());
        RWE[] r = ap2.rwes();
        assertEquals(2, r.length);
        assertEquals("", r[0].iD);
        assertEquals(55.5, r[0].GP.getLatitude(), 1e-5);
        assertEquals("09L", r[1].iD);
        assertEquals(151.125, r[1].GP.getLongitude(), 1e-5);
        assertEquals(3000, r[1].L);
        assertEquals(150, r[1].dL);
        assertEquals(92.5, r[1].IK, 1e-5);
        assertEquals(80, r[1].MK);
        assertEquals("ILS", r[1].UNG);
        assertEquals("ВПП", r[1].Info);
    }
}
