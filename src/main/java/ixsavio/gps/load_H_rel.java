/*
 * For each leg of the active route, samples terrain on a grid across a corridor of half-width dL
 * around the track line. The lowest and highest values go into the leg waypoint's Hr_min and
 * Hr_max, and the height of the tallest obstacle in that corridor above the terrain maximum goes
 * into dHpr. Track-line points carry, in their altitude, the 1-based index of the waypoint whose
 * leg starts there; points with zero altitude continue the current leg. Progress and the result go
 * to frag_Dialog_Load_DB's handler. Clearing the static work flag stops the loop, which then
 * returns break.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;

/**
 * Относительные высоты по активному маршруту (id 6): для каждого участка в полосе ±dL от ЛЗП
 * минимум и максимум рельефа (alt_dbs) -> Hr_min, Hr_max, превышение препятствий (wps, Type OBS*)
 * над максимумом рельефа -> dHpr.
 */
public class load_H_rel extends AsyncTaskLoader<String> {
    /**
     * Volatile, so a clear made on another thread is seen by the loader thread.
     */
    public static volatile boolean work;
    private final int dL;
    private static final int STEP = 500; // шаг сетки, м

    public load_H_rel(Context context, Bundle params) {
        super(context);
        // 5000 m is used when there is no bundle or no dL key.
        dL = params != null ? params.getInt("dL", 5000) : 5000;
    }

    @Override
    public String loadInBackground() {
        work = true;
        ROUTE rou = gps_Map.routes.get(gps_Map.N_rou_Active);
        if (rou.ppms.size() < 2 || rou.GPs_LZP.size() < 2) return end("error");
        int n = -1;
        double[] obMax = new double[rou.ppms.size()];
        // -Double.MAX_VALUE marks a waypoint with no obstacle found.
        java.util.Arrays.fill(obMax, -Double.MAX_VALUE);
        for (int i = 0; i < rou.GPs_LZP.size() - 1 && work; i++) {
            GeoPoint a = rou.GPs_LZP.get(i), b = rou.GPs_LZP.get(i + 1);
            // Высота точки ЛЗП > 0 - номер ППМ (с 1), с которого начинается участок
            if (a.getAltitude() > 0) {
                // Example: altitude 3 starts the leg of waypoint index 2, and its extremes are
                // reset here. Later segments of the same leg keep accumulating.
                n = (int) a.getAltitude() - 1;
                PPM p = rou.ppms.get(n);
                p.Hr_min = Double.MAX_VALUE;
                p.Hr_max = -Double.MAX_VALUE;
                p.dHpr = 0;
                progress(p.Name, n, rou.ppms.size() - 1);
            }
            // Segments before the first numbered point belong to no leg and are skipped.
            if (n < 0) continue;
            PPM p = rou.ppms.get(n);
            int S = a.distanceTo(b);
            float K = (float) a.bearingTo(b);
            // Example: S 1200 and dL 5000 give s = 0, 500, 1000 and 21 offsets from -5000 to 5000,
            // so 63 samples. The grid never reaches past s = S.
            for (int s = 0; s <= S; s += STEP)
                for (int d = -dL; d <= dL; d += STEP) {
                    // Negative offsets go to the left at K - 90 and positive ones to the right at
                    // K + 90; offset 0 stays on the line.
                    GeoPoint g = a.destinationPoint(s, K).destinationPoint(Math.abs(d), d < 0 ? K - 90 : K + 90);
                    double h = alt(g);
                    // Values at or below -5000 mean no terrain data, such as the -9999 from alt.
                    if (h > -5000) {
                        p.Hr_min = Math.min(p.Hr_min, h);
                        p.Hr_max = Math.max(p.Hr_max, h);
                    }
                }
            obMax[n] = Math.max(obMax[n], obst(a, b));
        }
        for (int i = 0; i < rou.ppms.size(); i++) {
            PPM p = rou.ppms.get(i);
            // A leg with no valid samples gets 0 for both extremes.
            if (p.Hr_min == Double.MAX_VALUE) { p.Hr_min = 0; p.Hr_max = 0; }
            // Превышение препятствий над максимумом рельефа
            if (obMax[i] > -Double.MAX_VALUE) p.dHpr = Math.max(0, obMax[i] - p.Hr_max);
        }
        return end(work ? "ok" : "break");
    }

    // Высота рельефа в точке по первой базе alt_dbs, где она есть (иначе -9999); и для load_Prof_Trk
    static double alt(GeoPoint g) {
        // Bases are tried in order and the first value above -5000 wins. If none has data, the
        // last base's value is returned, or -9999 when alt_dbs is null or empty.
        double h = -9999;
        if (gps_Map.alt_dbs != null) for (ALT a : gps_Map.alt_dbs) {
            h = a.getAlt(g.getLatitude(), g.getLongitude());
            if (h > -5000) break;
        }
        return h;
    }

    // Наибольшая высота препятствий в полосе участка a-b
    private double obst(GeoPoint a, GeoPoint b) {
        double hMax = -Double.MAX_VALUE;
        if (gps_Map.nav_dbs == null) return hMax;
        // Pads the box by about dL metres: 111000 m per degree of latitude, widened for longitude
        // by 1 / cos of a's latitude. dL 5000 gives about 0.045 degrees of latitude.
        double dLat = dL / 111000.0, dLon = dL / (111000.0 * Math.cos(Math.toRadians(a.getLatitude())));
        String[] args = {String.valueOf(Math.min(a.getLatitude(), b.getLatitude()) - dLat), String.valueOf(Math.max(a.getLatitude(), b.getLatitude()) + dLat),
                String.valueOf(Math.min(a.getLongitude(), b.getLongitude()) - dLon), String.valueOf(Math.max(a.getLongitude(), b.getLongitude()) + dLon)};
        // At least 1, so a zero-length segment still has a valid range.
        int S = Math.max(1, a.distanceTo(b));
        double K = a.bearingTo(b);
        // Every navigation base is searched, and hMax is the highest value across all of them.
        for (android.database.sqlite.SQLiteDatabase db : gps_Map.nav_dbs) {
            Cursor c = db.rawQuery("SELECT Lat, Lon, H FROM wps WHERE Type LIKE 'OBS%' AND Lat BETWEEN ? AND ? AND Lon BETWEEN ? AND ?", args);
            while (c.moveToNext()) {
                GeoPoint o = new GeoPoint(c.getDouble(0), c.getDouble(1));
                double r = a.distanceTo(o), t = Math.toRadians(a.bearingTo(o) - K);
                // Projects the obstacle onto the segment. Example: r 1000 at 30 degrees off track
                // gives along about 866 and cross 500. It is kept only if along is within 0..S and
                // cross is within dL.
                double along = r * Math.cos(t), cross = Math.abs(r * Math.sin(t));
                if (along >= 0 && along <= S && cross <= dL) hMax = Math.max(hMax, c.getDouble(2));
            }
            c.close();
        }
        return hMax;
    }

    // Ход в frag_Dialog_Load_DB: name == null - только счётчики; и для load_Prof_Trk
    static void progress(String name, int cur, int all) {
        // Without an open dialog, progress is dropped silently.
        if (frag_Dialog_Load_DB.handler == null) return;
        Message msg = new Message();
        Bundle b = new Bundle();
        if (name != null) {
            b.putInt("type", 0);
            b.putString("msg", name);
        }
        b.putInt("cur_1", cur);
        b.putInt("cur_2", all);
        msg.setData(b);
        frag_Dialog_Load_DB.handler.sendMessage(msg);
    }

    /**
     * Posts the end flag with the result and returns the same string, so callers can return
     * end(...) directly.
     */
    static String end(String s) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", s);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
        return s;
    }
}
