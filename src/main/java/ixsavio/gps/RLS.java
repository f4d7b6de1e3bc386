package ixsavio.gps;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.osm.OsmCompat;

/**
 * создает массивы маршрутов точек РЛС
 */
public class RLS {
    private GeoPoint GP; // точка РЛС
    /**
     * Azimuths and steps are in degrees; max_R and dR are in metres, as passed to
     * destinationPoint.
     */
    private int Az_0, Az_1, dAz, max_R, dR, show, color, width; // начальный и конечный азимуты отображения РЛС, его шаг, цвет и режим отображения
    private boolean delta_M; // признак влючения магнитного склонения
    public String Info; // подпись к РЛС
    public ArrayList<GeoPoint[]> GPs; // список массивов точек радиолокационного поля РЛС

    public RLS(double lat, double lon, int color, int width) {
        GP = new GeoPoint(lat, lon);
        Az_0 = 0;
        Az_1 = 0;
        dAz = 0;
        max_R = 0;
        dR = 0;
        show = 0;
        this.color = color;
        this.width = width;
    }

    public RLS(double lat, double lon) {
        // создаем радар на значении центра окна
        GP = new GeoPoint(lat, lon);
        Az_0 = 0;
        Az_1 = 0;
        dAz = 0;
        max_R = 0;
        dR = 0;
        show = 0;
        color = 0xff484848;
        width = 7;
    }

    public GeoPoint get_GP() {
        return GP;
    }

    public void set_Lat(double lat) {
        GP.setLatitude(lat);
    }

    public void set_Lon(double lon) {
        GP.setLongitude(lon);
    }

    public int get_beg_Az() {
        return Az_0;
    }

    public void set_beg_Az(int az) {
        Az_0 = az;
    }

    public void set_end_Az(int az) {
        Az_1 = az;
    }

    public int get_end_Az() {
        return Az_1;
    }

    public void set_dAz(int az) {
        dAz = az;
    }

    public int get_dAz() {
        return dAz;
    }

    public void set_R(int r) {
        max_R = r;
    }

    public int get_R() {
        return max_R;
    }

    public void set_dR(int r) {
        dR = r;
    }

    public int get_dR() {
        return dR;
    }

    public void set_dM(boolean d_m) {
        delta_M = d_m;
    }

    public boolean get_dM() {
        return delta_M;
    }

    public void set_show(int show) {
        this.show = show;
    }

    public int get_color() {
        return color;
    }

    public void set_color(int color) {
        this.color = color;
    }

    public int get_show() {
        return show;
    }

    public void set_width(int width) {
        this.width = width;
    }

    public int get_width() {
        return width;
    }

    /**
     * Builds arcs every dR out to max_R, then radial lines every dAz; dR and dAz must be positive
     * or the loops never end.
     */
    public void create_RLS(String name, String dist_Unit) { // создает список массивов точек радиолокационного поля РЛС
        // расчитывает зоны действия РЛС
        ArrayList<GeoPoint> one_RLS_list;
        GeoPoint[] one_RLS_array;
        int dist, ang;
        GPs = new ArrayList<GeoPoint[]>();
        dist = dR;
        GeoMag gm = new GeoMag();
        double d_m = 0;
        if (delta_M) d_m = gm.dM(GP); // магнитское склонение
        boolean whole = false;
        // Equal start and end azimuths mean a full circle; the end is moved up by 360 so the sweep
        // wraps.
        if (Az_0 == Az_1) whole = true;
        if (Az_0 >= Az_1) Az_1 += 360;
        // находим ограничительную дугу
        while (dist <= max_R) // пока не исчерпали дистанцию
        {
            one_RLS_list = new ArrayList<GeoPoint>();
            ang = Az_0;
            do // проходим строку
            {
                // запоминаем текущую точку строки
                one_RLS_list.add(OsmCompat.destinationPoint(GP, dist, ang + d_m, -1));
                ang += 12;
            } while (ang < Az_1);
            // запоминаем последнюю точку строки
            one_RLS_list.add(OsmCompat.destinationPoint(GP, dist, Az_1 + d_m, -1));
            one_RLS_array = one_RLS_list.toArray(new GeoPoint[0]);
            // запоминаем текущую строку точек
            GPs.add(one_RLS_array);
            // увеличиваем дистанцию
            dist += dR;
        }

        // Radials start at 0 and skip angles below Az_0, so only multiples of dAz are drawn, e.g.
        // Az_0 10, dAz 30 starts at 30.
        for (ang = 0; ang <= Az_1; ang += dAz) // проходим радиальные линии
        {
            // On a full circle the radial at Az_0 is skipped because the same line comes back at
            // Az_0 + 360.
            if (ang >= Az_0 && !(ang == Az_0 && whole)) {
                // находим лучу
                one_RLS_list = new ArrayList<GeoPoint>();
                // запоминаем первую точку радиуса
                one_RLS_list.add(OsmCompat.destinationPoint(GP, (double) dR / 2, ang + d_m, F.to360(ang)));
                // внесем в массив значения из радиуса со смещением на 1/2 дистанции от РЛС
                dist = dR;
                do {
                    one_RLS_list.add(OsmCompat.destinationPoint(GP, dist, ang + d_m, F.to360(ang)));
                    dist += dR;
                } while (dist <= max_R);
                // запоминаем последнюю точку радиуса
                one_RLS_list.add(OsmCompat.destinationPoint(GP, max_R + (double) dR / 2, ang + d_m, F.to360(ang)));
                one_RLS_array = one_RLS_list.toArray(new GeoPoint[0]);
                // запоминаем текущий радиус точек
                GPs.add(one_RLS_array);
            }
        }
        // An empty unit leaves only the name; otherwise the range is converted from metres and
        // rounded.
        if (dist_Unit.isEmpty()) Info = name;
        else Info = name + ", " + F.RoundToStr(F.toS(max_R, "m", dist_Unit), 10) + dist_Unit;
    }
}
