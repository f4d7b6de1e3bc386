/*
 * Stores a link whose path holds an outdated cycle value and runs the load_URL_Tile loader on the
 * test thread. It then checks that both the stored link and the tile source's base URL now carry
 * the value load_URL_Tile.airac computes for the current time.
 */
package ixsavio.base;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixsavio.osm.TileSourceFactory;

/** Ссылки SkyVector при запуске: цикл AIRAC в сохранённой ссылке заменяется текущим */
@RunWith(RobolectricTestRunner.class)
public class load_URL_TileTest {

    @Test
    public void cycleOfLinkUpdated() {
        SharedPreferences o = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        o.edit().putString("link_Hi", "http://127.0.0.1:8080/hi/1913/").apply();
        // loadInBackground is called directly, so the result string comes back synchronously
        // without any loader manager.
        assertEquals("ok", new load_URL_Tile(RuntimeEnvironment.getApplication(), o).loadInBackground());
        String cur = load_URL_Tile.airac(System.currentTimeMillis());
        assertEquals("http://127.0.0.1:8080/hi/" + cur + "/", o.getString("link_Hi", ""));
        assertEquals("http://127.0.0.1:8080/hi/" + cur + "/", TileSourceFactory.SkyVector_Hi.getBaseUrl());
    }
}
