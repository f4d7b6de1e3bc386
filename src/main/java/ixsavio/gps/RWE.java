/*
 * Holds one runway end as public fields, filled by whatever code builds the airport. The
 * constructor leaves GP null and marks both courses as not set.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

//// Торец ВПП (хранится в blob airports.rwes, см. AP.bytes_rwes)
public class RWE {
    public String iD, UNG, Info; // обозначение ("09L"), глиссада ("ILS" или угол), инфо
    public GeoPoint GP; // порог
    public double H, IK; // высота порога, м; истинный курс
    public int L, dL, MK; // длина, смещение порога, м; магнитный курс

    /**
     * IK и MK больше 360 - "не задан": импорт вычисляет их сам.
     */
    public RWE() {
        iD = "";
        UNG = "";
        Info = "";
        H = 0;
        L = 0;
        dL = 0;
        IK = 999;
        MK = 999;
    }
}
