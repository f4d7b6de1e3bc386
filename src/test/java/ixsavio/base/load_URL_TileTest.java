package ixsavio.base;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

import ixsavio.osm.TileSourceFactory;

/** Ссылки SkyVector при запуске: цикл AIRAC в сохранённой ссылке заменяется текущим */
@RunWith(RobolectricTestRunner.class)
public class load_URL_TileTest {

    @Test
    public void cycleOfLinkUpdated() {
        SharedPreferences o = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        o.edit().putString("link_Hi", "http://127.0.0.1:8080/hi/1913/").apply();
        assertEquals("ok", new load_URL_Tile(RuntimeEnvironment.getApplication(), o).loadInBackground());
        String cur = load_URL_Tile.airac(System.currentTimeMillis());
        assertEquals("http://127.0.0.1:8080/hi/" + cur + "/", o.getString("link_Hi", ""));
        assertEquals("http://127.0.0.1:8080/hi/" + cur + "/", TileSourceFactory.SkyVector_Hi.getBaseUrl());
        // 2020 год: 14 циклов, 2014 начался 31.12.2020; 2101 - 28.01.2021
        assertEquals("2014", load_URL_Tile.airac(Instant.parse("2021-01-27T23:00:00Z").toEpochMilli()));
        assertEquals("2101", load_URL_Tile.airac(Instant.parse("2021-01-28T00:00:00Z").toEpochMilli()));
        assertEquals("2401", load_URL_Tile.airac(Instant.parse("2024-01-25T12:00:00Z").toEpochMilli()));
    }
}
