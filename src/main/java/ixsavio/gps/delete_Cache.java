/*
 * Deletes the tile cache folder of the map's current tile source in a background loader. It first
 * counts every file and folder, then deletes depth-first, children before their parent. A progress
 * message goes out every 100 entries, and a final message carries "ok" or "break". Clearing the
 * static work flag stops at the next entry and leaves the rest in place.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.File;

import ixsavio.osm.OpenStreetMapTileProviderConstants;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

/**
 * Удаление кэша плиток текущей карты (папка TILE_PATH_BASE/<имя источника>) в фоне,
 * с прогрессом в frag_Dialog_Load_DB (id 5).
 */
public class delete_Cache extends AsyncTaskLoader<String> {
    public static volatile boolean work;
    private final File dir;
    private int n, all;

    public delete_Cache(Context context) {
        super(context);
        // The context is cast to gps_Map, so this loader must be created from that activity. The
        // folder name is the current tile source's name.
        dir = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
                ((gps_Map) context).mapView.getTileProvider().getTileSource().name());
    }

    @Override
    public String loadInBackground() {
        work = true;
        // The total includes the folder itself. For example, a folder with 3 files counts 4, one
        // for each delete call.
        all = count(dir);
        n = 0;
        String s = delete(dir) ? "ok" : "break";
        send("end_data", s);
        return s;
    }

    private int count(File f) {
        File[] fs = f.listFiles();
        // Starts at 1 for f itself. listFiles returns null for a plain file, which therefore
        // counts as 1.
        int c = 1;
        if (fs != null) for (File x : fs) c += count(x);
        return c;
    }

    // Рекурсивно, с прерыванием по work
    private boolean delete(File f) {
        File[] fs = f.listFiles();
        // A false from any child returns at once, skipping the remaining siblings and the parent.
        if (fs != null) for (File x : fs) if (!delete(x)) return false;
        if (!work) return false;
        f.delete();
        // n counts visited entries whether or not delete succeeded, so it reaches all only after a
        // full pass.
        if (++n % 100 == 0) send(null, f.getName());
        return true;
    }

    private void send(String key, String s) {
        if (frag_Dialog_Load_DB.handler == null) return;
        Message msg = new Message();
        Bundle b = new Bundle();
        // A non-null key makes the end message. Otherwise a progress message is sent with type 0,
        // the last name, and n against all.
        if (key != null) {
            b.putBoolean("end", true);
            b.putString(key, s);
        } else {
            b.putInt("type", 0);
            b.putString("msg", s);
            b.putInt("cur_1", n);
            b.putInt("cur_2", all);
        }
        msg.setData(b);
        frag_Dialog_Load_DB.handler.sendMessage(msg);
    }
}
