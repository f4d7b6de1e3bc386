/*
 * Holds one satellite reported in NMEA. Id, SNR, azimuth and elevation are fixed at construction,
 * while the constellation type and the in-solution flag can be changed afterwards through setters.
 */
package ixsavio.gps;

//// Спутник из NMEA GSV/GSA
public class SPUTNIK {
    private final int iD, snr, az, elev;
    private int type; // 1 $GP, 3 $GL, 4 $QZ, 5 $BD, 6 $GA, 0 - неизвестно
    private boolean use; // используется в решении (GSA)
    /**
     * Taken from the system clock when the object is created, not from the NMEA sentence.
     */
    private final long time = System.currentTimeMillis(); // время приема

    public SPUTNIK(int iD, int type, int snr, int az, int elev, boolean use) {
        this.iD = iD;
        this.type = type;
        this.snr = snr;
        this.az = az;
        this.elev = elev;
        this.use = use;
    }

    public int get_iD() { return iD; }

    public int get_Type() { return type; }

    public void set_Type(int type) { this.type = type; }

    public boolean get_Use() { return use; }

    public void set_Use(boolean use) { this.use = use; }

    public long get_Time() { return time; }

    public int get_SNR() { return snr; }

    public int get_Az() { return az; }

    public int get_Elev() { return elev; }
}
