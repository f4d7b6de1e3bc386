/*
 * Holds a pinned point with a name, a fixed category and four output slots. The category is set
 * once and read only through the isX checks, while the name and the vid slots can change.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

//// Закреп: точка в списке ILS/информации с четырьмя полями вывода
public class ZAKREP {
    public GeoPoint GP;
    private String name;
    // 0 - пользовательский, 1 - препятствие, 2 - близкий аэродром, 3 - близкая ПТ, 4 - интервал БП
    private final int type;
    private final int[] vid = new int[4]; // что выводить: 1 курс, 2 обр. пеленг, 3 угол возврата, 4 D, 5 t, 6 ETA, 7 топливо

    public ZAKREP(String name) {
        // A user point at 0,0 with category 0.
        this(name, new GeoPoint(0d, 0d), 0);
    }

    /**
     * Leaves GP null. Only the three-argument form sets it.
     */
    public ZAKREP(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public ZAKREP(String name, GeoPoint gp, int type) {
        this(name, type);
        // Stores a new GeoPoint built from gp rather than the caller's object.
        GP = new GeoPoint(gp);
    }

    public String get_Name() { return name; }

    public void set_Name(String name) { this.name = name; }

    /**
     * n must be 0..3, or ArrayIndexOutOfBoundsException is thrown. Slots start at 0, which is none
     * of the listed codes.
     */
    public int get_Vid(int n) { return vid[n]; }

    public void set_Vid(int n, int v) { vid[n] = v; }

    public boolean isWarn() { return type == 1; }

    public boolean isNear_AP() { return type == 2; }

    public boolean isNear_WP() { return type == 3; }

    public boolean isInterval_BP() { return type == 4; }
}
