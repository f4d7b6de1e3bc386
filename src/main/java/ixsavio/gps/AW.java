/*
 * Holds one route segment between two named ends, with its display settings. The constructor fills
 * every field, so a new segment has no null members.
 */
package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

//// Участок воздушной трассы - строка таблицы aws
public class AW {
    public String Name, P1, P2, Usage, Info; // имя, имена концов, эшелоны, инфо
    public GeoPoint GP1, GP2; // концы участка
    public boolean way_2; // двустороннее движение (Type 2), одностороннее - Type 1
    /**
     * color is ARGB. show packs line type times 10 plus show mode, the way load_aopaDB writes it.
     */
    public int color, width, show;

    public AW() {
        Name = "";
        P1 = "";
        P2 = "";
        Usage = "";
        Info = "";
        GP1 = new GeoPoint(0d, 0d);
        GP2 = new GeoPoint(0d, 0d);
        way_2 = false;
        color = 0xF00000FF; // как color_def_AW
        width = 7;
        show = 0;
    }
}
