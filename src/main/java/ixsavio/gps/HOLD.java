package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

//// Места Ожидания (Холдингы) (МО)
public class HOLD {
    public GeoPoint GP; // точка
    public double MK, V;
    public int Kren, DT; // крен, рассчхода топлива
    public String Name, Info; // имя, инфо
    public int show; // статус холдинга 0 - не нарисован, 1 - нарисован - и надписи
    /**
     * Only MK and V are set here; the other fields keep Java defaults (0 or null).
     */
    public HOLD() {
        MK = 0;
        V = 0;
    }
}
