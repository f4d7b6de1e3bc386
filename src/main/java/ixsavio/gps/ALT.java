package ixsavio.gps;

import java.io.File;
import java.io.RandomAccessFile;

import org.osmdroid.util.GeoPoint;

//// кэш для Альта
public class ALT {
    private RandomAccessFile raf;
    private int col, row;
    private double dA; // размер пикселя в градусах
    double lat_min, lon_min, lat_max, lon_max;

    /**
     * Header is five big-endian doubles at offsets 0..32 (col, row, lat_min, lon_min, dA);
     * elevation samples start at byte 40.
     */
    ALT(File alt) {
        try {
            raf = new RandomAccessFile(alt, "r");
            raf.seek(0);
            col = (int) raf.readDouble(); // кол-во стобцов кэша
            raf.seek(8);
            row = (int) raf.readDouble(); // кол-во строк кэша
            raf.seek(16);
            lat_min = raf.readDouble(); // маленькая широта
            raf.seek(24);
            lon_min = raf.readDouble(); // маленькая долгота
            raf.seek(32);
            dA = raf.readDouble(); //размр пикселя в градусах эходной карты высот
            // Extent is derived from cell count times cell size, e.g. row 100 and dA 0.01 give
            // lat_max = lat_min + 1.0.
            lat_max = lat_min + row * dA; // большая широта
            lon_max = lon_min + col * dA; // большая долгота
        } catch (Exception e) {
            // On any read failure raf stays null and col is -1, so every later getAlt lands in its
            // catch and returns -9999.
            raf = null;
            col = -1;
        }
    }

    public double getAlt(double x, double y) {
        // x - широта
        // y - долгота
        try {
            // строки кэша идут от большой широты к маленькой, 2 байта на точку, 40 байт заголовка
            final long pos = (long) (row - (x - lat_min) / dA) * col + (long) ((y - lon_min) / dA);
            raf.seek(pos * 2 + 40);
            return raf.readShort();
        } catch (Exception e) {
            // -9999 is the no-data value for a missing file or a failed seek or read; points
            // outside the grid are not range-checked.
            return -9999.0;
        }
    }

    public double getAlt(GeoPoint gp) {
        return getAlt(gp.getLatitude(), gp.getLongitude());
    }

    public double get_dA() {
        return dA;
    }
}
