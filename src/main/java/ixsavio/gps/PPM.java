/*
 * A route waypoint: its position, name, flight settings and the remaining distance and time
 * figures. The constructor zeroes the numbers, except t_zad, which starts at 30, marked absolute.
 */
package ixsavio.gps;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * Путевые точки маршрута.
 */
public class PPM {
    public GeoPoint GP, dop_GP;
    public String Name, th;
    public double V, H, Kren, Hr_min, Hr_max, dHpr;
    public double U, Vy, dH, dD, Gt, K, t_pol, d_ost, t_ost, t_zad, gt_ost;
    public boolean vis_Name, target, t_zad_abs;
    public int Turn, Vet, S; // Turn =0 - прямая, =1 - влево, =2 - вправо; Vet=0 - попутный ветер, =1 - встречный ветер
    /**
     * The constructor does not create this list, so it stays null until it is assigned.
     */
    public ArrayList<LABEL> labels;

    public PPM() {
        GP = null;
        dop_GP = null;
        Name = "";
        th = "";
        V = 0;
        H = 0;
        Kren = 0;
        Hr_min = 0;
        Hr_max = 0;
        dHpr = 0;

        Turn = 0;
        U = 0;
        Vet = 0;
        Vy = 0;
        dH = 0;
        dD = 0;
        S = 0;
        Gt = 0;

        d_ost = 0;
        K = 0;
        t_pol = 0;
        t_ost = 0;
        gt_ost = 0;

        vis_Name = true;
        target = false;
        t_zad = 30;
        t_zad_abs = true;
    }
}
