package ixsavio.gps;

import org.osmdroid.util.GeoPoint;

/**
 * Запомненные поставленые метки на карте
 */
public class LABEL {
    /**
     * Type chooses the label template; GP and tr_GP stay null until the label is placed.
     */
    public int Type; // Имя шаблона метки
    //Type = 0= УС и ОС
    //Type = 1= УПП и ОПП
    //Type = 2= ВС
    public int D; // 0- ДРЛ, 1- координаты
    public int n_ppm;
    public boolean posle_PPM;
    public boolean show_D_Time;
    /**
     * False means negative and true means positive, per the 0/1 note.
     */
    public boolean ppm_Vy; // 0 - отрицательное; 1 - положительное
    public String Text_1, Text_2; // Текст
    public double d_ost, t_ost, gt_ost;
    public GeoPoint GP; // точка
    public GeoPoint tr_GP; // точка

    public LABEL() {
        Type = 0;
        D = 0;
        n_ppm = 0;
        posle_PPM = true;
        show_D_Time = true;
        ppm_Vy = false;
        Text_1 = "";
        Text_2 = "";
        d_ost = 0;
        t_ost = 0;
        gt_ost = 0;
        GP = null;
        tr_GP = null;
    }
}
