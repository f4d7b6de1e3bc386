/*
 * Checks how ROUTE.set_LZP turns a list of PPM waypoints into per-leg distance S and course K,
 * turn points dop_GP and the drawn line GPs_LZP. osmdroid's GeoPoint distanceTo and bearingTo
 * serve as the reference values. Every test builds the same three-point route through route(turn),
 * changing only the turn mode, and then reads the computed fields. The cases are straight legs, a
 * fly-over turn, turn mode 0 taken from shared preferences, a runway approach rebuilt with the
 * two-argument set_LZP, and a list whose last element is the same object as an earlier one.
 */
package ixsavio.gps;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ixsavio.base.F;

@RunWith(RobolectricTestRunner.class)
public class ROUTETest {
    /**
     * Robolectric application; set_LZP takes it, and the mode-0 test writes its preferences
     * through the same context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // три ППМ: на север 20 км, затем на восток 20 км; V 360 км/ч, крен 30° -> R = 100²/g/tg30 ≈ 1766 м
    private ROUTE route(int turn) {
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        double[][] c = {{55.0, 37.0}, {55.18, 37.0}, {55.18, 37.31}};
        for (double[] p : c) {
            PPM ppm = new PPM();
            ppm.GP = new GeoPoint(p[0], p[1]);
            ppm.V = 360;
            ppm.Kren = 30;
            ppm.Turn = turn;
            r.ppms.add(ppm);
        }
        // set_LZP reads every point already in ppms, so it runs only after the loop has added all
        // three.
        r.set_LZP(ctx);
        return r;
    }

    /**
     * Sums great-circle distances between consecutive points, so the drawn line can be compared
     * with the sum of leg lengths S; an empty or one-point list gives 0.
     */
    private static double length(ArrayList<GeoPoint> l) {
        double s = 0;
        for (int i = 1; i < l.size(); i++) s += l.get(i - 1).distanceTo(l.get(i));
        return s;
    }

    @Test
    public void straightLegsMatchOsmdroid() {
        // With Turn 1 no turn point is built, so each leg equals osmdroid exactly and the line is
        // just the three waypoints.
        ROUTE r = route(1);
        for (int i = 0; i < 2; i++) {
            PPM a = r.ppms.get(i), b = r.ppms.get(i + 1);
            assertEquals(a.GP.distanceTo(b.GP), a.S);
            assertEquals(a.GP.bearingTo(b.GP), a.K, 1e-9);
        }
        assertEquals(0, r.ppms.get(2).S);
        assertNull(r.ppms.get(1).dop_GP);
        assertEquals(3, r.GPs_LZP.size());
        // The altitude of each GPs_LZP point is read as a tag: here the three waypoints carry 1, 2
        // and 0.
        assertEquals(1, r.GPs_LZP.get(0).getAltitude(), 0);
        assertEquals(2, r.GPs_LZP.get(1).getAltitude(), 0);
        assertEquals(0, r.GPs_LZP.get(2).getAltitude(), 0);
    }

    @Test
    public void flyOverTurnEndsOnLegToNextPoint() {
        ROUTE r = route(2);
        PPM mid = r.ppms.get(1);
        assertNotNull(mid.dop_GP);
        // правый разворот на 90°: ТНВ в стороне от ППМ не дальше 2R, курс участка - от ТНВ
        double R = 100 * 100 / F.G / Math.tan(Math.toRadians(30));
        // A 90° right turn flown over the point ends beside it: the turn point is more than R away
        // but inside the turn circle's diameter 2R, and east of the point.
        assertTrue(mid.GP.distanceTo(mid.dop_GP) < 2 * R && mid.GP.distanceTo(mid.dop_GP) > R);
        assertEquals(mid.dop_GP.bearingTo(r.ppms.get(2).GP), mid.K, 1e-9);
        assertTrue(mid.dop_GP.getLongitude() > mid.GP.getLongitude());
        assertTrue(r.GPs_LZP.size() > 4); // дуга
        // The arc shortens the path, so leg lengths S must be measured along the drawn line
        // (within 5 m), while leg 0 still reaches the point itself (within 1 m).
        assertEquals(length(r.GPs_LZP), r.ppms.get(0).S + r.ppms.get(1).S, 5);
        assertEquals(r.ppms.get(0).GP.distanceTo(mid.GP), r.ppms.get(0).S, 1);
    }

    @Test
    public void turnZeroFollowsProletModeLur() {
        // Turn 0 takes speed and bank from these preferences; commit writes them before route()
        // calls set_LZP, and the test expects the lead-turn geometry from these values.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("GPS_V_Prolet", -360).putLong("GPS_Kr_Prolet", 30).commit();
        ROUTE r = route(0);
        PPM mid = r.ppms.get(1);
        // ЛУР при 90°: R·tg45° = R, ТНВ - на выходном участке
        double R = 100 * 100 / F.G / Math.tan(Math.toRadians(30));
        assertEquals(R, mid.GP.distanceTo(mid.dop_GP), 10);
        assertEquals(mid.GP.bearingTo(r.ppms.get(2).GP), mid.GP.bearingTo(mid.dop_GP), 0.1);
        // ЛЗП срезает угол: 2R по прямым заменяются четвертью окружности
        double sum = r.ppms.get(0).GP.distanceTo(mid.GP) + mid.GP.distanceTo(r.ppms.get(2).GP);
        // Worked number: a quarter circle of length πR/2 replaces 2R of straight legs, so the line
        // is shorter by (2 − π/2)·R ≈ 0.43 × 1766 ≈ 760 m, within 30 m.
        assertEquals(sum - (2 - Math.PI / 2) * R, length(r.GPs_LZP), 30);
        assertEquals(length(r.GPs_LZP), r.ppms.get(0).S + r.ppms.get(1).S, 5);
    }

    @Test
    public void ilsKeepsRunwayAndPutsTurnPointOnFinal() {
        ROUTE r = route(2);
        PPM thr = r.ppms.get(2);
        thr.Vet = 8000; // Д4
        thr.Kren = 90; // посадочный курс
        r.ppms.get(1).dop_GP = null; // как frag_Dialog_Add_PPM при смене Д4
        // The second argument rebuilds the approach: the previous point's turn point lands 8000 m
        // from the threshold, its leg course is the runway course 90 (within 0.5°), the third-last
        // line point is tagged 2 and the line ends exactly on the threshold.
        r.set_LZP(ctx, true);
        PPM p4 = r.ppms.get(1);
        assertEquals(8000, thr.GP.distanceTo(p4.dop_GP), 1);
        assertEquals(90, p4.K, 0.5);
        assertEquals(2, r.GPs_LZP.get(r.GPs_LZP.size() - 3).getAltitude(), 0);
        assertEquals(thr.GP.getLongitude(), r.GPs_LZP.get(r.GPs_LZP.size() - 1).getLongitude(), 1e-9);
    }

    @Test
    public void holdLastPointSharedWithFixKeepsItsLeg() {
        ROUTE r = route(2);
        r.ppms.add(r.ppms.get(1)); // как схема ожидания: P1, fix, P2, fix (тот же объект)
        // Recomputed after the append: the shared object is now also last in the list, yet it must
        // keep the turn point, nonzero leg and course it gets as the middle point.
        r.set_LZP(ctx);
        PPM fix = r.ppms.get(1);
        assertNotNull(fix.dop_GP);
        assertTrue(fix.S > 0);
        assertEquals(fix.dop_GP.bearingTo(r.ppms.get(2).GP), fix.K, 1e-9);
    }
}
