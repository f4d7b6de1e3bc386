/*
 * Draws a side profile of the open track base: cumulative distance on x, and both the flight
 * height from the trk H column and the terrain from load_H_rel.alt on y. Both are scaled so the
 * highest value sits 1000 px above the baseline at y 1100. The picture is saved as a PNG next to
 * the base file. Its path is returned right after ok through load_H_rel.end, which also signals
 * the progress dialog.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;

import org.osmdroid.util.GeoPoint;

/**
 * Профиль трека (id 8): высота полёта (H трека) и рельеф (alt_dbs) по пройденному расстоянию,
 * рисунок 2000x1200 рядом с базой трека (загруженный trk_view, иначе записываемый trk_cache).
 */
public class load_Prof_Trk extends AsyncTaskLoader<String> {

    public load_Prof_Trk(Context context) {
        super(context);
    }

    @Override
    public String loadInBackground() {
        // A viewed track takes priority over the recording cache.
        SQLiteDatabase db = gps_Map.trk_view != null ? gps_Map.trk_view : gps_Map.trk_cache;
        if (db == null) return load_H_rel.end("error");
        Cursor c = db.rawQuery("SELECT Lat, Lon, H FROM trk", null);
        int n = c.getCount();
        if (n < 2) { c.close(); return load_H_rel.end("error"); }
        float[] d = new float[n], h = new float[n], g = new float[n];
        GeoPoint last = null;
        float hMax = 0;
        for (int i = 0; c.moveToNext(); i++) {
            GeoPoint p = new GeoPoint(c.getDouble(0), c.getDouble(1));
            // Distances add up point to point: segments of 300 and 450 m give 0, 300 and 750.
            d[i] = last == null ? 0 : d[i - 1] + last.distanceTo(p);
            h[i] = (float) c.getDouble(2);
            g[i] = (float) load_H_rel.alt(p);
            hMax = Math.max(hMax, Math.max(h[i], g[i]));
            last = p;
        }
        c.close();
        // When no height is positive, the scale falls back to 1000, which avoids dividing by zero.
        if (hMax <= 0) hMax = 1000;
        // At least 1, so a track that never moves still has a valid divisor.
        float D = Math.max(1, d[n - 1]);

        Bitmap bmp = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(0xFFAAF0FF);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3f);
        canvas.drawLine(0, 1100, 2000, 1100, paint);
        for (int i = 0; i < n; i++) {
            // Example: d 750 over D 1500 gives x 1000; height 500 with hMax 1000 gives y 1100 -
            // 500 = 600.
            float x = 2000f * d[i] / D;
            // Points without terrain data get no terrain bar.
            if (g[i] > -5000) {
                paint.setColor(0xFF8B4512);   // рельеф
                canvas.drawLine(x, 1100f - g[i] * 1000f / hMax, x, 1200, paint);
            }
            if (i > 0) {
                paint.setColor(0xFFFF0080);   // высота полёта
                paint.setStrokeWidth(5f);
                canvas.drawLine(2000f * d[i - 1] / D, 1100f - h[i - 1] * 1000f / hMax, x, 1100f - h[i] * 1000f / hMax, paint);
                paint.setStrokeWidth(3f);
            }
            // Progress is reported every 100 points, with no name, so only the counters change.
            if (i % 100 == 0) load_H_rel.progress(null, i, n);
        }
        String png = db.getPath().replace(".db", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return load_H_rel.end("error");
        }
        // The path follows ok with no separator.
        return load_H_rel.end("ok" + png);
    }
}
