package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

public class AREA { // ЗП - залы полётов
    public String Type; // тип
    public String Name; // имя
    public String Info; // инфо
    public double radius; // радиус
    public int width; // ширина линии
    public int color; // цвет
    public int show; // статус зоны 0 - не нарисована, 1 - нарисована - и надписи
    public GeoPoint GP; // центр
    public GeoPoint[] GPs; // точки

    public AREA() {
        Type = "";
        Name = "";
        Info = "";
        radius = 0;
        // Default line width 7 and opaque grey colour; GP and GPs stay null until the caller sets
        // them.
        width = 7;
        color = 0xffb8b8b8;
        show = 0;
    }
}
