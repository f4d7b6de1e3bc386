/*
 * Loader that moves the three SkyVector tile links to the current AIRAC cycle and rebuilds their
 * tile sources in TileSourceFactory. loadInBackground computes the cycle with airac, then rewrites
 * and saves each saved or default link before replacing the sources. The static work flag is true
 * from construction until that finishes.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;

import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;

import java.util.Calendar;
import java.util.TimeZone;

import ixsavio.osm.TileSourceFactory;

/**
 * Ссылки на плитки SkyVector при запуске (когда "link_Maps_Auto" не задан): в сохранённой ссылке
 * "link_Hi/Lo/VFR" (или в ссылке по умолчанию R.string.link_Skyvector_*) последний сегмент пути -
 * цикл AIRAC (ГГНН, 28 дней); он заменяется текущим, ссылки сохраняются и источники пересоздаются.
 */
public class load_URL_Tile extends AsyncTaskLoader<String> {

    /**
     * Set in the constructor and cleared at the end of loadInBackground. It is volatile so other
     * threads see the change.
     */
    public static volatile boolean work;
    private final SharedPreferences Options;
    private final String[] def_Links;

    public load_URL_Tile(Context context, SharedPreferences Options) {
        super(context);
        this.Options = Options;
        def_Links = new String[]{context.getString(R.string.link_Skyvector_Hi),
                context.getString(R.string.link_Skyvector_Lo), context.getString(R.string.link_Skyvector_VFR)};
        work = true;
    }

    @Override
    public String loadInBackground() {
        String cycle = airac(System.currentTimeMillis());
        String[] keys = {"link_Hi", "link_Lo", "link_VFR"};
        String[] links = new String[3];
        for (int i = 0; i < 3; i++) {
            String s = Options.getString(keys[i], "");
            if (s.isEmpty()) s = def_Links[i];
            // Only a trailing four-digit segment, with or without the final slash, is replaced. A
            // link without one is saved unchanged.
            links[i] = s.replaceAll("/\\d{4}/?$", "/" + cycle + "/");
            Options.edit().putString(keys[i], links[i]).apply();
        }
        // масштабы 1..11 (Hi) и 1..12, как в frag_Dialog_Link_Maps
        TileSourceFactory.SkyVector_Hi = new XYTileSourceSkyVector("SkyVector_Hi", 1, 11, 256, ".jpg", links[0]);
        TileSourceFactory.SkyVector_Lo = new XYTileSourceSkyVector("SkyVector_Lo", 1, 12, 256, ".jpg", links[1]);
        TileSourceFactory.SkyVector_VFR = new XYTileSourceSkyVector("SkyVector_VFR", 1, 12, 256, ".jpg", links[2]);
        work = false;
        return "ok";
    }

    /** Цикл AIRAC на момент t (мс UTC): ГГНН, отсчёт от цикла 2001, начавшегося 02.01.2020 */
    static String airac(long t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2020, Calendar.JANUARY, 2);
        long day = 86400000L, beg = c.getTimeInMillis();
        // floorDiv keeps n correct for times before the reference start, where plain division
        // would round toward zero.
        long n = Math.floorDiv(t - beg, 28 * day); // номер цикла от 2001
        c.setTimeInMillis(beg + n * 28 * day);
        int year = c.get(Calendar.YEAR);
        // циклы, начавшиеся в том же году раньше
        int k = 1;
        // Steps back one cycle at a time while the start stays in the same UTC year, so k ends as
        // the cycle's number within its year. For example, if the cycle two back starts in the
        // previous year, k is 2.
        while (true) {
            c.setTimeInMillis(beg + (n - k) * 28 * day);
            if (c.get(Calendar.YEAR) != year) break;
            k++;
        }
        // year % 100 and k, each zero-padded to two digits, give the four digits that the link
        // regex matches.
        return String.format(java.util.Locale.US, "%02d%02d", year % 100, k);
    }
}
