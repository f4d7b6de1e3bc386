/*
 * Holds a route as a list of PPM waypoints and builds its track line, the ЛЗП. set_LZP walks the
 * points once, setting each point's course K and turn point dop_GP and appending path points
 * through add. A second loop then derives each leg length S from the lengths recorded in tag_len.
 * add is the only writer of lzp, len and tag_len, so the order of add calls fixes both the line
 * and the distances. turn and arc insert the turn geometry between waypoints, and GPs_LZP receives
 * the finished list only at the end.
 */
package ixsavio.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;

/**
 * Маршрут: список ППМ и линия заданного пути (ЛЗП).
 */
public class ROUTE {
    public ArrayList<PPM> ppms;
    // ЛЗП; высота точки - номер ППМ (с 1), с которого начинается участок, 0 - промежуточная точка
    public ArrayList<GeoPoint> GPs_LZP = new ArrayList<>();
    public String name = ""; // полный путь файла маршрута, "" - без имени
    public boolean vis = true; // показывать на карте
    public boolean go_4PT; // схема захода (SID, 4 разворота)
    public int polosa, dx, dx_type; // полуширина коридора, м; смещение маршрута, м, и его тип
    public int rou_Active = -1, ppm_Active = -1; // куда вернуться после временного маршрута

    /**
     * A working list during set_LZP. It is handed to GPS_LZP only once it is complete.
     */
    private ArrayList<GeoPoint> lzp;
    private double len; // длина ЛЗП по последнюю добавленную точку, м
    /**
     * Indexed by PPM number minus one, and written by add whenever tag is above 0.
     */
    private double[] tag_len; // длина ЛЗП до начала участка каждого ППМ

    /**
     * Builds the track with no ILS runway handling.
     */
    public void set_LZP(Context ctx) {
        set_LZP(ctx, false);
    }

    /**
     * Считает для каждого ППМ длину S и истинный курс K участка до следующего ППМ, точку ТНВ
     * dop_GP и ЛЗП. Разворот: Turn 1 - над ППМ без ТНВ, 2 - пролет ППМ с радиусом R, 3 - с ЛУР,
     * 0 - по режиму пролета (знак GPS_V_Prolet: >0 - R, <0 - ЛУР, 0 - над ППМ).
     * R = V²/(g·tg Крен). Для ILS (isILS) две последние точки (полоса) не меняются; ТНВ
     * предпоследней, если ее нет, ставится на посадочном курсе (Kren последней) на удалении Д4
     * (Vet последней) от порога.
     */
    public void set_LZP(Context ctx, boolean isILS) {
        final SharedPreferences o = PreferenceManager.getDefaultSharedPreferences(ctx);
        // те же значения, что gps_Map.cur_V_route (км/ч, знак - режим) и cur_Kr_route
        final long V_rou = o.getLong("GPS_V_Prolet", 0), Kr_rou = o.getLong("GPS_Kr_Prolet", 0);
        final int n = ppms.size();
        // For example, with ILS and n = 5, n_ILS = 3, so points 3 and 4 form the runway. Without
        // ILS, n_ILS equals n and that branch is never taken.
        final int n_ILS = (isILS && n > 1) ? n - 2 : n; // номер первой точки полосы
        lzp = new ArrayList<>();
        len = 0d;
        // One slot per PPM. For example, with n = 4, tag_len of [0, 1000, 2500] and a final len of
        // 4000, S comes out as 1000, 1500 and 1500, the last leg running to the end of the track.
        tag_len = new double[n];

        GeoPoint beg = null; // начало текущего участка
        for (int i = 0; i < n; i++) {
            final PPM p = ppms.get(i);
            if (i == n_ILS) { // предпоследняя точка ILS: ППМ - ТНВ - порог
                final PPM thr = ppms.get(n - 1);
                // An existing dop_GP is kept. Otherwise the point is placed Vet meters from the
                // threshold on the reciprocal of Kren.
                if (p.dop_GP == null && thr.Vet > 0)
                    p.dop_GP = thr.GP.destinationPoint(thr.Vet, (float) (thr.Kren + 180d));
                add(p.GP, i + 1);
                if (p.dop_GP != null) add(p.dop_GP, 0);
                add(thr.GP, 0);
                // The last leg's course is measured from the turn point when there is one,
                // otherwise from the waypoint.
                p.K = (p.dop_GP != null ? p.dop_GP : p.GP).bearingTo(thr.GP);
                break;
            }
            if (i == n - 1) { // последняя; в схеме ожидания это тот же объект, что и ППМ 1 - его не трогаем
                add(p.GP, 0);
                if (ppms.indexOf(p) < i) break;
                p.dop_GP = null;
                p.K = 0d;
                p.S = 0;
                break;
            }
            // The first point never turns. Tag 1 records its leg as starting at length 0.
            if (i == 0) {
                p.dop_GP = null;
                add(p.GP, 1);
            } else turn(p, ppms.get(i + 1).GP, beg, i, V_rou, Kr_rou);
            // The next leg starts at the turn exit when there is one, so both K and the leg length
            // are measured from there.
            beg = p.dop_GP != null ? p.dop_GP : p.GP;
            p.K = beg.bearingTo(ppms.get(i + 1).GP);
        }
        // S - длина ЛЗП от начала участка до начала следующего (до конца ЛЗП для предпоследнего)
        for (int i = 0; i < n - 1; i++)
            ppms.get(i).S = (int) Math.round((i + 1 < n - 1 ? tag_len[i + 1] : len) - tag_len[i]);
        GPs_LZP = lzp;
    }

    /**
     * True when the waypoint is flown over with a turn radius: Turn 2, or Turn 0 with a positive
     * speed preference.
     */
    private static boolean fly_Over(PPM p, long V_rou) {
        return p.Turn == 2 || (p.Turn == 0 && V_rou > 0);
    }

    private void add(GeoPoint gp, int tag) {
        // len sums the distances between consecutive added points, so it follows the arcs rather
        // than the straight legs.
        if (!lzp.isEmpty()) len += lzp.get(lzp.size() - 1).distanceTo(gp);
        // A new GeoPoint carries the tag as its altitude, so the PPM's own point is not changed.
        lzp.add(new GeoPoint(gp.getLatitude(), gp.getLongitude(), tag));
        if (tag > 0) tag_len[tag - 1] = len;
    }

    // разворот на ППМ p (номер i) с участка от beg на участок к next
    private void turn(PPM p, GeoPoint next, GeoPoint beg, int i, long V_rou, long Kr_rou) {
        // Turn 1, or Turn 0 with a speed of 0, selects neither mode, and the path then goes
        // straight over the waypoint.
        final boolean R_mode = fly_Over(p, V_rou), LUR = p.Turn == 3 || (p.Turn == 0 && V_rou < 0);
        // скорость (км/ч) и крен: для Turn 0 - режима пролета, иначе - ППМ (если не заданы - режима)
        final double V = (p.Turn == 0 || p.V <= 0) ? Math.abs(V_rou) : p.V;
        final double kr = ((p.Turn == 0 && Kr_rou > 0) || p.Kren <= 0) ? Kr_rou : p.Kren;
        // For example, V = 360 km/h and bank 30° give 100² / 9.81 / 0.577, about 1766 m. R is 0
        // when speed or bank is missing, or when the bank is not between 0° and 90°.
        final double R = (V > 0 && kr > 0 && kr < 90) ?
                (V / 3.6d) * (V / 3.6d) / F.G / Math.tan(Math.toRadians(kr)) : 0d;
        final double K_in = beg.bearingTo(p.GP), K_out = p.GP.bearingTo(next);
        // The relative turn is in -180..180, and a positive value means a right turn.
        final double rel = norm180(K_out - K_in);
        final int s = rel < 0 ? -1 : 1; // -1 - влево, 1 - вправо
        p.dop_GP = null;
        // With no radius, a turn under 1°, or neither mode, only the waypoint is added and dop_GP
        // stays null.
        if (R <= 0 || Math.abs(rel) < 1d || !(R_mode || LUR)) {
            add(p.GP, i + 1);
            return;
        }
        if (R_mode) { // пролет ППМ, разворот радиусом R и выход на прямую к next
            add(p.GP, i + 1);
            // The turn center lies R meters to the turn side of the inbound course, abeam the
            // waypoint.
            final GeoPoint C = p.GP.destinationPoint(R, (float) (K_in + s * 90d));
            final double d = C.distanceTo(next);
            // No tangent exists from inside the circle, so only the waypoint is kept and dop_GP
            // stays null.
            if (d <= R) return; // next внутри круга разворота
            // b0 is the bearing from the center back to the waypoint. b1 is the bearing to the
            // tangent point, offset from the bearing to next by acos(R/d). For example, d = 2R
            // gives an offset of 60°.
            final double b0 = K_in - s * 90d, b1 = C.bearingTo(next) - s * Math.toDegrees(Math.acos(R / d));
            // The sweep is normalised to 0..360 in the turn direction, so a turn past 180° is
            // still drawn the long way round.
            arc(C, R, b0, s, norm360(s * (b1 - b0)));
            p.dop_GP = C.destinationPoint(R, (float) b1);
            add(p.dop_GP, 0);
        } else { // ЛУР: разворот до ППМ, вход и выход на удалении R·tg(ΔК/2)
            // Distance from the waypoint to where the fillet arc meets each leg. For example, a
            // 90° turn gives L = R·tan 45° = R.
            final double L = R * Math.tan(Math.toRadians(Math.abs(rel) / 2d));
            // If the arc does not fit in either adjoining leg, the path falls back to passing
            // straight over the waypoint.
            if (L >= beg.distanceTo(p.GP) || L >= p.GP.distanceTo(next)) {
                add(p.GP, i + 1);
                return;
            }
            final GeoPoint E = p.GP.destinationPoint(L, (float) (K_in + 180d));
            add(E, 0);
            // The center lies R to the turn side of the entry point E, and the arc from E sweeps
            // the full turn angle.
            arc(E.destinationPoint(R, (float) (K_in + s * 90d)), R, K_in - s * 90d, s, Math.abs(rel));
            p.dop_GP = p.GP.destinationPoint(L, (float) K_out);
            // The exit point carries the leg tag, so the next leg's length starts at the exit
            // rather than at the waypoint.
            add(p.dop_GP, i + 1);
        }
    }

    // промежуточные точки дуги через 10°
    private void arc(GeoPoint C, double R, double b0, int s, double sweep) {
        // Starts at 10° and stops before the full sweep, because the caller adds both ends. A
        // sweep of 10° or less adds no points.
        for (double a = 10d; a < sweep; a += 10d)
            add(C.destinationPoint(R, (float) (b0 + s * a)), 0);
    }

    private static double norm180(double a) {
        a = norm360(a);
        return a > 180d ? a - 360d : a;
    }

    private static double norm360(double a) {
        // Java % keeps the sign, so negative results are shifted up. For example, -30 becomes 330,
        // which norm180 turns back into -30.
        a %= 360d;
        return a < 0 ? a + 360d : a;
    }
}
