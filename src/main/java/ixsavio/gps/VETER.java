/*
 * Immutable value for one computed wind: direction, speed and the time of calculation, all set
 * only in the constructor.
 */
package ixsavio.gps;

//// Рассчитанный (авто) ветер
public class VETER {
    private final double az, u; // направление, град ("nav"); скорость, м/с
    private final long t; // время расчета, мс

    public VETER(double az, double u, long t) {
        this.az = az;
        this.u = u;
        this.t = t;
    }

    public double get_Az() { return az; }

    public double get_U() { return u; }

    public long get_T() { return t; }
}
