/*
 * Holds one waypoint row as public fields. The constructor sets every string to "" and the numbers
 * to 0 but leaves GP null until the creator assigns it.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

//// Путевые точки (ПТ, РНТ, препятствия) - строка таблицы wps
public class WP {
    public GeoPoint GP; // точка; высота используется как служебный флаг при отрисовке
    public String Name, Sign, Freq, Type, Usage, Info; // имя, позывной, частота, тип, эшелоны, инфо
    public int H; // высота препятствия, м
    public int show; // 0 - значок и надпись, 1 - значок, 2 - надпись, 3 - скрыт (show/10 - тип линии)

    public WP() {
        Name = "";
        Sign = "";
        Freq = "";
        Type = "";
        Usage = "";
        Info = "";
        H = 0;
        show = 0;
    }
}
