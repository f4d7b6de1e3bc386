package ixsavio.osm;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Статика плиток, которую держал изменённый osmdroid; константы osmdroid 5.6.5 доступны через предка.
 */
public class OpenStreetMapTileProviderConstants
        extends org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants {
    /** Папка кэша плиток (настройка "path_Tiles"). */
    public static File TILE_PATH_BASE;
    /** Открытая база кэша плиток (null - нет). */
    public static SQLiteDatabase db;
    /** Тип кэша: 0 - файлы в TILE_PATH_BASE, 1 - db (x, y, 17-z), 2 - db mbtiles. */
    public static int type_cache;
}
