package ixsavio.gps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.ras.Vist;

/**
 * Map overlay that draws routes, waypoint markers, distance ticks, course captions and labels. It
 * keeps one Paint, two Rects and the static wp_beg/wp_end as scratch state, so drawing is not
 * reentrant and each block must set the paint fields it relies on.
 */
public class overlayRoute extends Overlay {
    private final Context ctx;
    private static GeoPoint wp_beg;
    private static GeoPoint wp_end;
    static int dL_ILS = 0; // шаг отсечек на участке ILS
    static int dL_BP = 0; // шаг отсечек на БП
    private final int r_ppm; // радиус круга ППМ
    private final Bitmap bmp_PPM; // точка маршрута
    private final Bitmap bmp_tPPM; // точка маршрута с целью
    private final Bitmap bmp_tPPM_A; // точка маршрута с целью на активном маршруте
    private final Bitmap bmp_TNV; // точка ТНВ
    private final Bitmap bmp_ILS; // точка ILS
    private final Bitmap bmp_dPPM; // текущая цель при десантировании
    private final Bitmap bmp_bPPM; // текущая цель при бомбометании
    private final Rect bounds = new Rect();
    private final Rect bounds_d_t = new Rect();
    private int dL_Route = 0; // шаг отметок на участке маршрута, м
    private int dL_Rou_Type = 0; // тип отметок на участках маршрута (0 - нет)
    private final Paint paint = new Paint();
    private boolean active_BP; // высчитанное значение необходимости показа БП
    /**
     * Draws one route r; typ picks the mode: -3 ILS points and ticks, -2 suppresses the last
     * point's TNV and some last-segment captions, typ > -1 enables ticks and BP marks, and typ
     * equal to N_rou_Active marks the current target. Afterwards, on the active route, it rebuilds
     * the computed climb/descent labels inside r.
     */
    private void drawRoute(ArrayList<PPM> r, MapView mapView, Projection projection, Rect screenRect, Canvas canvas, int typ)
    {
        // Below the route zoom threshold nothing is drawn and the climb labels are not recomputed
        // either.
        if (mapView.getZoomLevel()<gps_Map.minZ_Rou) return;

        int nx=0;
        Point point_Map_p1;
        float N1, N, w_txt, w;
        // верх значка ППМ для подписи; если значок не нарисован, остается последнее вычисленное значение
        float Mk=0;
        double DD, T;
        double gTxt=0, D1=0; // gTxt - пройденная дистанция, D1 - дистанция до окончания маршрута
        String D_txt;

        // D1 starts as the sum of all segment lengths; the remaining-distance caption subtracts
        // each segment as it is passed. For example, S values 10000, 20000 and 0 give D1 = 30000,
        // which becomes 20000 after the first caption and 0 after the second.
        for (int k=0;k<r.size();k++) D1=D1+r.get(k).S;

        while (nx < r.size()){
            // отображение точки ТНВ для точек с признаком dop_GP
            if (r.get(nx).dop_GP!=null && !((typ==-2) && (nx==r.size()-1))){
                // The rotated-TNV branch reads r.get(nx-1), so an element with dop_GP at index 0
                // and Turn 3, or Turn 0 with a negative cur_V_route, would hit index -1. The TNV
                // is placed at its own distance from GP but on the bearing back toward the
                // previous point.
                if ((gps_Map.cur_V_route<0 && r.get(nx).Turn==0) || (r.get(nx).Turn==3))
                    point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(r.get(nx).GP.distanceTo(r.get(nx).dop_GP),
                            r.get(nx).GP.bearingTo((r.get(nx - 1).dop_GP != null) ? r.get(nx - 1).dop_GP : r.get(nx - 1).GP)), null);
                else point_Map_p1 = projection.toPixels(r.get(nx).dop_GP, null);

                // Only the TNV icon is drawn, centred on the point, with no rotation.
                if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) canvas.drawBitmap(bmp_TNV,
                        point_Map_p1.x - bmp_TNV.getWidth() / 2f, point_Map_p1.y - bmp_TNV.getHeight() / 2f, paint);
            }

            // получим координаты точки на экране
            point_Map_p1 = projection.toPixels(r.get(nx).GP, null);

            // Everything up to the matching rotate back is drawn only for waypoints inside
            // screenRect, in a frame turned against the map orientation so that icons and names
            // stay upright.
            if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                // Must be undone by the opposite rotate at the end of this block; any early exit
                // in between would leave the canvas turned for all later drawing.
                canvas.rotate(-mapView.getMapOrientation(), point_Map_p1.x, point_Map_p1.y);

                // прозрачность маркера
                paint.setAlpha(255);

                // рисуем текущую точку ППМ
                if ((typ == gps_Map.N_rou_Active) && (nx == gps_Map.N_ppm_Target)) {
                    // The current target uses a special icon only when active_BP is set: the
                    // paradrop icon takes priority over the bombing one, and otherwise the
                    // active-target icon is used.
                    if (active_BP && (gps_Map.bo_desant_1 || gps_Map.bo_desant_2)) {
                        canvas.drawBitmap(bmp_dPPM, point_Map_p1.x - bmp_dPPM.getWidth() / 2f,
                                point_Map_p1.y - bmp_dPPM.getHeight() / 2f, paint);
                        // Mk is the top edge of the last drawn icon, and the name plate below is
                        // placed above it.
                        Mk = point_Map_p1.y - bmp_dPPM.getHeight() / 2f;
                    } else if (active_BP && (gps_Map.bo_bomba)) {
                        canvas.drawBitmap(bmp_bPPM, point_Map_p1.x - bmp_bPPM.getWidth() / 2f,
                                point_Map_p1.y - bmp_bPPM.getHeight() / 2f, paint);
                        Mk = point_Map_p1.y - bmp_bPPM.getHeight() / 2f;
                    } else {
                        canvas.drawBitmap(bmp_tPPM_A, point_Map_p1.x - bmp_tPPM_A.getWidth() / 2f,
                                point_Map_p1.y - bmp_tPPM_A.getHeight() / 2f, paint);
                        Mk = point_Map_p1.y - bmp_tPPM_A.getHeight() / 2f;
                    }
                }
                // рисуем цель ППМ
                if ((typ > -2) && (r.get(nx).target) && !((typ == gps_Map.N_rou_Active) && (nx == gps_Map.N_ppm_Target))) {
                    // A target point that is not the current target gets the target icon. Types -2
                    // and -3 never draw target or plain icons.
                    canvas.drawBitmap(bmp_tPPM, point_Map_p1.x - bmp_tPPM.getWidth() / 2f,
                            point_Map_p1.y - bmp_tPPM.getHeight() / 2f, paint);
                    Mk = point_Map_p1.y - bmp_tPPM.getHeight() / 2f;
                }
                // рисуем точку ППМ
                if ((typ > -2) && (!r.get(nx).target)) {
                    // For typ > -2 this branch also fires for the current target when it is not
                    // flagged target, drawing the plain icon over the special one and moving Mk.
                    canvas.drawBitmap(bmp_PPM, point_Map_p1.x - bmp_PPM.getWidth() / 2f,
                            point_Map_p1.y - bmp_PPM.getHeight() / 2f, paint);
                    Mk = point_Map_p1.y - bmp_PPM.getHeight() / 2f;
                }
                // рисуем точки ILS, кроме последней
                if ((typ==-3) && (nx<r.size()-1)) {
                    // On an ILS route every point except the last gets the ILS icon; the last one
                    // is the anchor for the ticks below.
                    canvas.drawBitmap(bmp_ILS, point_Map_p1.x - bmp_ILS.getWidth() / 2f,
                            point_Map_p1.y - bmp_ILS.getHeight() / 2f, paint);
                    Mk = point_Map_p1.y - bmp_ILS.getHeight() / 2f;
                }

                // рисуем подложку под имя ППМ
                if ((r.get(nx).vis_Name) && (mapView.getZoomLevel()>=gps_Map.minZ_PPM))
                {
                    // указываем высоту текста и цвет
                    if (gps_Map.bo_bold_PPM) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // Text alignment is not set here; the name relies on CENTER being left by
                    // earlier blocks, which reset it to CENTER after drawing.
                    paint.setTextSize(gps_Map.size_Font_PPM);
                    paint.setColor(gps_Map.color_PPM_Fon);
                    paint.setStyle(Paint.Style.FILL);
                    // получаем ширину текста
                    paint.getTextBounds(r.get(nx).Name,0, r.get(nx).Name.length(), bounds);
                    w_txt=bounds.width()/2f;

                    // The plate sits with its bottom one pixel above Mk, and its height is the
                    // text height plus d_fon2. If no icon was drawn, Mk may hold a value from an
                    // earlier point or from a caption height.
                    canvas.drawRect(point_Map_p1.x-w_txt-gps_Map.d_fon,Mk-1-gps_Map.d_fon2-bounds.height()
                            ,point_Map_p1.x+w_txt+gps_Map.d_fon,Mk-1,paint);
                    // рисуем текст
                    paint.setColor(gps_Map.color_PPM_Text);
                    // The baseline is d_fon above the plate bottom, so d_fon also pads the sides.
                    canvas.drawText(r.get(nx).Name, point_Map_p1.x, Mk-1-gps_Map.d_fon, paint);
                }
                // Restores the rotation applied before the icons.
                canvas.rotate(mapView.getMapOrientation(), point_Map_p1.x, point_Map_p1.y);
            }

            // рисуем отсечки ILS (только когда ILS не показан на экране полета)
            if ((typ==-3) && (nx==r.size()-1) && (dL_ILS>0) && !((gps_Map) mapView.getContext()).scr_FL.show_ILS)
            {
                // Each tick block sets style, colour, size, stroke and LEFT alignment itself,
                // because the paint state left by earlier blocks is arbitrary.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_ILS_Labels", -12558336));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);
                // Stopping dL_ILS short of Vet prevents a tick at or near the far end. For
                // example, Vet 10000 and dL_ILS 2000 give ticks at 2000, 4000, 6000, 8000 and
                // 10000: the loop condition is checked before the step, so the last tick lands on
                // Vet itself.
                int S_Seg=r.get(nx).Vet-dL_ILS;
                // Kren here serves as the axis bearing; the ticks run along Kren+180, which is
                // outward from the point.
                float kren=(float)r.get(nx).Kren;
                DD=0;
                while (DD<S_Seg){
                    DD=DD+dL_ILS;
                    // The point is projected geographically before the on-screen check, so
                    // off-screen ticks still cost a projection each.
                    point_Map_p1=projection.toPixels(r.get(nx).GP.destinationPoint(DD,r.get(nx).Kren+180.0), null);

                    if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)){
                        // The tick is drawn as a horizontal line in a frame turned by the bearing,
                        // which makes it perpendicular to the track.
                        canvas.rotate(kren,point_Map_p1.x,point_Map_p1.y);
                        // рисуем отсечку
                        canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                        // рисуем дистанцию
                        if (F.to360(kren+mapView.getMapOrientation()+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                        // The distance is converted from metres into the user's unit. A whole
                        // value prints with no decimals and anything else with one, for example 2
                        // or 1.1.
                        double toS=F.toS(DD, "m", F.getS(mapView.getContext()));
                        if (toS==(int)toS) canvas.drawText(String.format(Locale.ROOT, "%.0f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                        else canvas.drawText(String.format(Locale.ROOT, "%.1f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                        if (F.to360(kren+mapView.getMapOrientation()+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                        // Undoes the tick rotation; the rotates must stay paired so that later
                        // drawing is not skewed.
                        canvas.rotate(-kren,point_Map_p1.x,point_Map_p1.y);
                    }
                }
                // Restores CENTER, which the name and distance captions rely on.
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // Clears any BOLD typeface left by the name plate before the following text.
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // рисуем отсечки на БП
            if ((typ>-1) && (nx==gps_Map.N_ppm_Active) && (nx==gps_Map.N_ppm_Target) && (dL_BP>0) && (active_BP))
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_BP_Labels", -8364032));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);
                // Ticks are measured from the TNV toward the NBP, stopping one step short in the
                // same way as the ILS ticks. N is the reverse bearing, used to orient the tick
                // frame.
                int S_Seg=gps_Map.GP_TNV.distanceTo(gps_Map.GP_NBP)-dL_BP;
                T=gps_Map.GP_TNV.bearingTo(gps_Map.GP_NBP);
                N=F.to360((float)T+180f);
                DD=0;
                while (DD<S_Seg){
                    DD=DD+dL_BP;
                    point_Map_p1=projection.toPixels(gps_Map.GP_TNV.destinationPoint(DD,T), null);

                    if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)) {
                        canvas.rotate(N,point_Map_p1.x,point_Map_p1.y);
                        // рисуем отсечку
                        canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S, point_Map_p1.y, paint);
                        // рисуем дистанцию
                        if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                        double toS=F.toS(DD, "m", F.getS(mapView.getContext()));
                        if (toS==(int)toS) canvas.drawText(String.format(Locale.ROOT, "%.0f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7, point_Map_p1.y, paint);
                        else canvas.drawText(String.format(Locale.ROOT, "%.1f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7, point_Map_p1.y, paint);
                        if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                        canvas.rotate(-N,point_Map_p1.x,point_Map_p1.y);
                    }
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // рисуем отметки на участке маршрута
            if ((typ>-1) && (nx>0) && (dL_Rou_Type>0) && (dL_Rou_Type<5))
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", -12558336));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);

                PPM prev=r.get(nx-1);
                // The leg starts at the previous point's dop_GP when it has one, otherwise at its
                // GP.
                GeoPoint prev_end=(prev.dop_GP!=null) ? prev.dop_GP : prev.GP;

                // Types 3 and 4 space the marks one minute of flight apart, so the spacing is
                // recomputed from speed on every leg.
                if (dL_Rou_Type>2)
                {
                    double TAS;
                    // When the option is on and ground speed exceeds 2 m/s, the current ground
                    // speed is used directly.
                    if (IxsaVio.Options.getBoolean("cbp_GPS_TOT", true) && (gps_Map.cur_W>2)) TAS=gps_Map.cur_W;
                    else // иначе пробуем рассчитать значение
                    {
                        double V_ist=prev.V/3.6;
                        // With a planned speed under 1 m/s the break leaves the switch-less if
                        // statement and then the whole while loop, so no later waypoints, labels
                        // or climb marks are drawn in this call.
                        if (V_ist<1) break;
                        double T_ist=-1;
                        // th is parsed as a temperature; a non-numeric string throws
                        // NumberFormatException from onDraw.
                        if (prev.th.length()>0)
                            T_ist=F.toT(Double.parseDouble(prev.th), F.getT(), "K");
                        if (T_ist>0) {
                            // dVsj selects the last flag passed to Vist.TAS; without a positive
                            // temperature, the indicated speed in m/s is used as is.
                            if (gps_Map.dVsj) TAS=Vist.TAS(V_ist, prev.H, T_ist, 0.0, false, null);
                            else TAS=Vist.TAS(V_ist, prev.H, T_ist, 0.0, true, null);
                        }
                        else TAS=V_ist;
                        // Wind correction: the airspeed is projected onto the track and the wind
                        // component along the track is added. If U*sin(angle)/TAS exceeds 1, asin
                        // returns NaN, and dL_Route becomes 0, so no marks are drawn.
                        if (prev.U!=0) {
                            double angle=F.to360(prev.Vet-prev.K);
                            TAS=TAS*Math.cos(Math.asin(prev.U/TAS*Math.sin(Math.toRadians(angle))))
                                    +prev.U*Math.cos(Math.toRadians(angle));
                        }
                    }
                    // For example, 50 m/s gives marks every 3000 m. For types 1 and 2, dL_Route
                    // keeps whatever value was last set elsewhere.
                    dL_Route=(int)(TAS*60); // 1 минута полета
                }

                switch (dL_Rou_Type){
                    case 1: // дистанция от текущей точки назад
                        // A zero or negative step would never advance DD, so the step must be at
                        // least 1 metre.
                        if (dL_Route>=1){
                            // Distances are measured backward from the current point toward the
                            // start of the leg.
                            int S_Seg=r.get(nx).GP.distanceTo(prev_end)-dL_Route;
                            T=r.get(nx).GP.bearingTo(prev_end);
                            N=F.to360((float)T+180f);
                            DD=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(DD,T), null);
                                if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)) {
                                    canvas.rotate(N,point_Map_p1.x,point_Map_p1.y);
                                    // рисуем отсечку
                                    canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                                    // рисуем дистанцию
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                    double toS=F.toS(DD, "m", F.getS(mapView.getContext()));
                                    if (toS==(int)toS) canvas.drawText(String.format(Locale.ROOT, "%.0f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    else canvas.drawText(String.format(Locale.ROOT, "%.1f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                                    canvas.rotate(-N,point_Map_p1.x,point_Map_p1.y);
                                }
                            }
                        }
                        break;
                    case 2: // дистанция от предыдущей точки вперед
                        if (dL_Route>=1){
                            // This overwrites the static wp_beg; it is reassigned after the
                            // switch, before anyone reads it.
                            wp_beg=prev_end;
                            // Measured forward from the leg start, so mark k sits k*dL_Route
                            // metres after the previous point.
                            int S_Seg=r.get(nx).GP.distanceTo(wp_beg)-dL_Route;
                            T=wp_beg.bearingTo(r.get(nx).GP);
                            N=F.to360((float)T+180f);
                            DD=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                point_Map_p1 = projection.toPixels(wp_beg.destinationPoint(DD,T), null);
                                if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)) {
                                    canvas.rotate(N,point_Map_p1.x,point_Map_p1.y);
                                    // рисуем отсечку
                                    canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                                    // рисуем дистанцию
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                    double toS=F.toS(DD, "m", F.getS(mapView.getContext()));
                                    if (toS==(int)toS) canvas.drawText(String.format(Locale.ROOT, "%.0f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    else canvas.drawText(String.format(Locale.ROOT, "%.1f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                                    canvas.rotate(-N,point_Map_p1.x,point_Map_p1.y);
                                }
                            }
                        }
                        break;
                    case 3: // номера отметок от текущей точки назад
                        if (dL_Route>=1){
                            int S_Seg=r.get(nx).GP.distanceTo(prev_end)-dL_Route;
                            T=r.get(nx).GP.bearingTo(prev_end);
                            N=F.to360((float)T+180f);
                            DD=0;
                            // kmz counts marks, including off-screen ones, so numbering stays tied
                            // to distance and not to what is visible.
                            int kmz=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                kmz++;
                                point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(DD,T), null);
                                if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)) {
                                    canvas.rotate(N,point_Map_p1.x,point_Map_p1.y);
                                    // рисуем отсечку
                                    canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                                    // рисуем номер
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                    canvas.drawText(String.valueOf(kmz), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                                    canvas.rotate(-N,point_Map_p1.x,point_Map_p1.y);
                                }
                            }
                        }
                        break;
                    case 4: // номера отметок от предыдущей точки вперед
                        if (dL_Route>=1){
                            wp_beg=prev_end;
                            int S_Seg=r.get(nx).GP.distanceTo(wp_beg)-dL_Route;
                            T=wp_beg.bearingTo(r.get(nx).GP);
                            N=F.to360((float)T+180f);
                            DD=0;
                            int kmz=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                kmz++;
                                point_Map_p1 = projection.toPixels(wp_beg.destinationPoint(DD,T), null);
                                if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)) {
                                    canvas.rotate(N,point_Map_p1.x,point_Map_p1.y);
                                    // рисуем отсечку
                                    canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                                    // рисуем номер
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                    canvas.drawText(String.valueOf(kmz), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                                    if (F.to360(mapView.getMapOrientation()+N+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                                    canvas.rotate(-N,point_Map_p1.x,point_Map_p1.y);
                                }
                            }
                        }
                        break;
                }
                // Restores CENTER after the segment marks.
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // определяем точку начала отрезка для текста
            wp_beg=(r.get(nx).dop_GP!=null) ? r.get(nx).dop_GP : r.get(nx).GP;

            // рисуем дистанцию между точками
            if ((IxsaVio.Options.getBoolean("sw_Route_Show_S", false)
                    || IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false)
                    || IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false)) && (nx<r.size()-1) && ((typ>-2) || (nx!=r.size()-2)))
            {
                // получим точку окончания отрезка
                if ((gps_Map.cur_V_route<0 && r.get(nx+1).Turn==0) || (r.get(nx+1).Turn==3)){
                    if (r.get(nx+1).dop_GP!=null)
                        wp_end=r.get(nx+1).GP.destinationPoint(r.get(nx+1).GP.distanceTo(r.get(nx+1).dop_GP),
                                r.get(nx+1).GP.bearingTo((r.get(nx).dop_GP!=null)? r.get(nx).dop_GP : r.get(nx).GP));
                    else
                        wp_end=r.get(nx+1).GP;
                }
                else wp_end=r.get(nx+1).GP;
                // находим точку отображения
                point_Map_p1 = projection.toPixels(wp_end=wp_beg.destinationPoint(wp_beg.distanceTo(wp_end)/100.0*gps_Map.place_S,r.get(nx).K), null);

                // находим угол поворота текста
                N1=(float)wp_end.bearingTo(r.get(nx+1).GP);
                // The text runs along the leg and is flipped by 180 degrees when it would
                // otherwise appear upside down on screen.
                if (F.to360(mapView.getMapOrientation()+N1)>180f) N1=N1+90; else N1=N1-90;
                canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);
                // рисуем подложку
                paint.setTextSize(gps_Map.size_Font_Route_S);
                paint.setColor(gps_Map.color_Route_Fon_S);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);

                // The parts are joined with '/' in the order leg length, covered distance, then
                // remaining distance.
                D_txt="";
                // длина текущего участка
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S", false))
                    D_txt=D_txt+ String.format(Locale.ROOT,(IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false) ? "%.1f" : "%.0f"), F.toS(r.get(nx).S, "m", F.getS(ctx)));
                // расстояние, пройденное с начала маршрута (включая текущий участок)
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false))
                    if (typ>-2){
                        // gTxt and D1 change only when a caption is drawn. Skipped legs, such as
                        // the second-to-last leg when typ is -2, do not update the running totals.
                        gTxt=gTxt+r.get(nx).S;
                        D_txt=D_txt+ String.format(Locale.ROOT,(D_txt.length()>0) ? "/%.0f" : "%.0f", F.toS(gTxt, "m", F.getS(ctx)));
                    }
                // расстояние, оставшееся до конца маршрута (без текущего участка)
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false))
                    if (typ>-2){
                        D1=D1-r.get(nx).S;
                        D_txt=D_txt+ String.format(Locale.ROOT,(D_txt.length()>0) ? "/%.0f" : "%.0f", F.toS(D1, "m", F.getS(ctx)));
                    }

                // The plate is the text box padded by 2 px and centred on the point. The baseline
                // at y+w centres the text vertically.
                paint.getTextBounds(D_txt,0, D_txt.length(), bounds);
                w_txt=bounds.width()/2f; w=bounds.height()/2f;
                canvas.drawRect(point_Map_p1.x-w_txt-2f,point_Map_p1.y-w-2f,point_Map_p1.x+w_txt+2f,point_Map_p1.y+w+2f,paint);
                // рисуем текст
                paint.setColor(gps_Map.color_Route_Text_S);
                canvas.drawText(D_txt, point_Map_p1.x, point_Map_p1.y+w, paint);
                canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                // Mk is overwritten with half the caption height; a name plate on a later point
                // without an icon would use this value.
                Mk=w;
            }

            // рисуем истинный курс (текущий участок)
            if (IxsaVio.Options.getBoolean("sw_Route_Show_IK", false) && (nx<r.size()-1) && ((typ!=-2) || (nx!=r.size()-2)))
            {
                // находим точку отображения
                point_Map_p1 = projection.toPixels(wp_beg, null);

                // The course caption sits beside the leg start, pushed out by r_ppm so that it
                // clears the waypoint circle. Its side follows the on-screen direction of the leg.
                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180) N1=(float)r.get(nx).K+90;
                else N1=(float)r.get(nx).K-90;
                canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);
                // рисуем подложку
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(gps_Map.size_Font_Route_IK);
                paint.setColor(gps_Map.color_Route_Fon_K);
                paint.setStyle(Paint.Style.FILL);

                // получаем текст
                D_txt=((F.to360(r.get(nx).K+mapView.getMapOrientation())<180) ?
                        ((IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false)) ? F.RoundToStr(r.get(nx).K, 10)+"\u00b0\u2192"  : Math.round(r.get(nx).K)+"\u00b0\u2192"):
                        ((IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec", false)) ? "\u2190"+F.RoundToStr(r.get(nx).K, 10)+"\u00b0"   : "\u2190"+Math.round(r.get(nx).K)+"\u00b0"));

                paint.getTextBounds(D_txt,0, D_txt.length(), bounds);
                w_txt=bounds.width(); w=bounds.height();
                // The true course text goes on one side of the track line, offset by width_LZP,
                // and the magnetic course on the other, so the two never overlap.
                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180)
                    canvas.drawRect(point_Map_p1.x-r_ppm-w_txt-2f,point_Map_p1.y-2+gps_Map.width_LZP,
                            point_Map_p1.x-r_ppm+2,point_Map_p1.y+w+gps_Map.width_LZP+2f,paint);
                else canvas.drawRect(point_Map_p1.x+r_ppm-2,point_Map_p1.y-w-gps_Map.width_LZP-2f,
                        point_Map_p1.x+r_ppm+w_txt+2f,point_Map_p1.y+2-gps_Map.width_LZP,paint);

                // рисуем текст
                paint.setColor(gps_Map.color_Route_Text_IK);
                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180) canvas.drawText(D_txt, point_Map_p1.x-r_ppm-w_txt, point_Map_p1.y+w+gps_Map.width_LZP, paint);
                else canvas.drawText(D_txt, point_Map_p1.x+r_ppm, point_Map_p1.y-gps_Map.width_LZP, paint);

                canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                paint.setTextAlign(Paint.Align.CENTER);
                Mk=w;
            }

            // рисуем магнитный курс (текущий участок)
            if (IxsaVio.Options.getBoolean("sw_Route_Show_MK", false) && (nx<r.size()-1) && ((typ!=-2) || (nx!=r.size()-2)))
            {
                // находим точку отображения
                point_Map_p1 = projection.toPixels(wp_beg, null);

                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180) N1=(float)r.get(nx).K+90;
                else N1=(float)r.get(nx).K-90;
                canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);
                // рисуем подложку
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(gps_Map.size_Font_Route_MK);
                paint.setColor(gps_Map.color_Route_Fon_K);

                // получаем текст
                float mk=(float)F.to360(r.get(nx).K-((gps_Map) mapView.getContext()).GM.dM(wp_beg.getLatitude(), wp_beg.getLongitude(), gps_Map.cur_H / 1000.0));
                D_txt=((F.to360(r.get(nx).K+mapView.getMapOrientation())<180) ?
                        ((IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false)) ? F.RoundToStr(mk, 10)+"\u00b0\u2192" : Math.round(mk)+"\u00b0\u2192"):
                        ((IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec", false)) ? "\u2190"+F.RoundToStr(mk, 10)+"\u00b0" : "\u2190"+Math.round(mk)+"\u00b0"));

                paint.getTextBounds(D_txt,0, D_txt.length(), bounds);
                w_txt=bounds.width(); w=bounds.height();
                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180)
                    canvas.drawRect(point_Map_p1.x-r_ppm-w_txt-2f,point_Map_p1.y-w-gps_Map.width_LZP-2f,
                            point_Map_p1.x-r_ppm+2,point_Map_p1.y+2-gps_Map.width_LZP,paint);
                else canvas.drawRect(point_Map_p1.x+r_ppm-2,point_Map_p1.y-2+gps_Map.width_LZP,
                        point_Map_p1.x+r_ppm+w_txt+2f,point_Map_p1.y+w+gps_Map.width_LZP+2f,paint);
                Mk=w;

                // рисуем текст
                paint.setColor(gps_Map.color_Route_Text_MK);
                if (F.to360(r.get(nx).K+mapView.getMapOrientation())>180) canvas.drawText(D_txt, point_Map_p1.x-r_ppm-w_txt, point_Map_p1.y-gps_Map.width_LZP, paint);
                else canvas.drawText(D_txt, point_Map_p1.x+r_ppm, point_Map_p1.y+w+gps_Map.width_LZP, paint);

                canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                paint.setTextAlign(Paint.Align.CENTER);
            }


            // рисуем метки на маршруте
            if ((r.get(nx).labels!=null) && (mapView.getZoomLevel()>=gps_Map.minZ_Lbl))
            {
                int dXX= IxsaVio.Options.getInt("dPx_Label", 0);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextSize(gps_Map.size_Font_Label);
                paint.setStyle(Paint.Style.FILL);

                for (int k=0;k<r.get(nx).labels.size();k++){
                    if (r.get(nx).labels.get(k).D>=0)
                    {
                        point_Map_p1 = projection.toPixels(r.get(nx).labels.get(k).GP, null);
                        if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                            // A label belongs either to the leg leaving this point or to the leg
                            // arriving at it; for nx = 0 with posle_PPM false this reads
                            // r.get(-1).
                            N1=(float)(r.get(nx).labels.get(k).posle_PPM?r.get(nx).K:r.get(nx-1).K);
                            canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);

                            // печатаем подложку
                            paint.setColor(IxsaVio.Options.getInt("color_label_Fon",-2134851392));
                            paint.getTextBounds(r.get(nx).labels.get(k).Text_1,0, r.get(nx).labels.get(k).Text_1.length(), bounds);
                            float w1=bounds.width();
                            paint.getTextBounds(r.get(nx).labels.get(k).Text_2,0, r.get(nx).labels.get(k).Text_2.length(), bounds);
                            w1=Math.max(w1,bounds.width());
                            paint.getTextBounds("0",0,1,bounds);
                            // Text width is the wider of the two lines. The height comes from the
                            // digit "0", plus extra for type 3 double lines.
                            if (r.get(nx).labels.get(k).Type!=3) bounds.set(0,0,(int)w1,bounds.height());
                            else bounds.set(0,0,(int)w1,bounds.height()+gps_Map.width_Label*3/2);
                            float h1=gps_Map.width_LZP/2f+1, w2=gps_Map.width_Label/2f+1;
                            canvas.drawRect(point_Map_p1.x+h1+dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                    point_Map_p1.x+bounds.width()+h1*2+w2*2+dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);

                            String
                                    D_min_txt="", T_min_txt="";
                            // The left plate with remaining distance and time appears only when
                            // show_D_Time is set and d_ost is positive.
                            if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)) {
                                // Distances under 100000 m get one decimal place; longer ones are
                                // rounded.
                                D_min_txt="" + ((r.get(nx).labels.get(k).d_ost < 100000) ? F.RoundToStr(F.toS(r.get(nx).labels.get(k).d_ost, "m", F.getS(mapView.getContext())),10) : Math.round(F.toS(r.get(nx).labels.get(k).d_ost, "m", F.getS(mapView.getContext()))));
                                if (IxsaVio.Options.getBoolean("label_D_PPM", false)) {
                                    // Distance to the point this label is tied to; for a posle_PPM
                                    // label on the last point, nx+1 is out of range.
                                    int D_ppm=(r.get(nx).labels.get(k).posle_PPM) ? r.get(nx).labels.get(k).GP.distanceTo(r.get(nx+1).GP) : r.get(nx).labels.get(k).GP.distanceTo(r.get(nx).GP);
                                    D_min_txt=D_min_txt+"/"+
                                            (D_ppm<100000 ? F.RoundToStr(F.toS(D_ppm,"m", F.getS(mapView.getContext())),10) :
                                                    Math.round(F.toS(D_ppm,"m", F.getS(mapView.getContext()))));
                                }
                                D_min_txt=D_min_txt + F.getS(mapView.getContext());

                                // The ETA needs ground speed over 2 m/s; otherwise dashes are
                                // shown in the format of the chosen time mode.
                                if (gps_Map.cur_W>2) {
                                    if (!gps_Map.bo_Time_OVP) {
                                        // Clock ETA wraps past midnight; for example, 23.5 + 1.0
                                        // gives 0.5.
                                        double tt=gps_Map.cur_T_hour + r.get(nx).labels.get(k).t_ost;
                                        while (tt>=24) tt=tt-24;
                                        T_min_txt=F.TimeToStr(tt, gps_Map.f_Time, true);
                                    }
                                    else T_min_txt=F.TimeToStr(r.get(nx).labels.get(k).t_ost, gps_Map.f_Time);
                                }
                                else {
                                    if (gps_Map.bo_Time_OVP) T_min_txt="-:--:--";
                                    else T_min_txt="--:--:--";
                                }
                                paint.getTextBounds(D_min_txt, 0, D_min_txt.length(), bounds_d_t);
                                int w3=bounds_d_t.width();
                                paint.getTextBounds(T_min_txt, 0, T_min_txt.length(), bounds_d_t);
                                w3=Math.max(w3,bounds_d_t.width());
                                // The time plate reuses the label height, so both plates line up.
                                bounds_d_t.set(0, 0, w3, bounds.height());
                                canvas.drawRect(point_Map_p1.x-bounds_d_t.width()-h1*2-w2*2-dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                        point_Map_p1.x-h1-dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);
                            }


                            // печатаем Text_1
                            paint.setColor(IxsaVio.Options.getInt("color_label_Text_1",-16777216));

                            // For an upside-down label the canvas is flipped, and the left and
                            // right placements swap along with the alignment.
                            if (F.to360(N1+mapView.getMapOrientation()+90f)>180f) {
                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(r.get(nx).labels.get(k).Text_1, point_Map_p1.x - h1 - 2 - dXX, point_Map_p1.y + bounds.height() + w2 - 1, paint);

                                paint.setColor(IxsaVio.Options.getInt("color_label_Text_2",-16777216));
                                canvas.drawText(r.get(nx).labels.get(k).Text_2, point_Map_p1.x-h1-2-dXX, point_Map_p1.y-w2-1, paint);

                                if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)){
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",-16776961));
                                    canvas.drawText(T_min_txt, point_Map_p1.x+h1+2+dXX, point_Map_p1.y+bounds_d_t.height()+w2-1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",-16776961));
                                    canvas.drawText(D_min_txt, point_Map_p1.x+h1+2+dXX, point_Map_p1.y-w2-1, paint);
                                }
                                // The second 180 degree rotation cancels the first, returning to
                                // the N1 frame before the leader lines.
                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                            } else {
                                paint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText(r.get(nx).labels.get(k).Text_1, point_Map_p1.x+h1+1+dXX, point_Map_p1.y-w2-1, paint);

                                paint.setColor(IxsaVio.Options.getInt("color_label_Text_2",-16777216));
                                canvas.drawText(r.get(nx).labels.get(k).Text_2, point_Map_p1.x+h1+1+dXX, point_Map_p1.y+bounds.height()+w2-1, paint);

                                if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)){
                                    paint.setTextAlign(Paint.Align.RIGHT);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",-16776961));
                                    canvas.drawText(D_min_txt, point_Map_p1.x-h1-1-dXX, point_Map_p1.y-w2-1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",-16776961));
                                    canvas.drawText(T_min_txt, point_Map_p1.x-h1-1-dXX, point_Map_p1.y+bounds_d_t.height()+w2-1, paint);
                                }
                            }

                            paint.setStrokeWidth(gps_Map.width_Label);
                            // w1 is where the leader line ends, just past the text plate.
                            w1=h1+(bounds.width()+gps_Map.width_Label*2+gps_Map.width_LZP+2+dXX);

                            if (r.get(nx).labels.get(k).Type!=3){
                                paint.setColor(IxsaVio.Options.getInt("color_GPS_Label_Line", -1073741824));
                                // For non-type-3 labels w2 becomes the arrow length, twice the
                                // text height, for the shapes below.
                                w2=bounds.height()*2;
                                canvas.drawLine(point_Map_p1.x+dXX,point_Map_p1.y,point_Map_p1.x+w1,point_Map_p1.y,paint);
                            } else {
                                paint.setColor(IxsaVio.Options.getInt("color_label_RPU",-16728064));
                            }

                            // Type 1 is an up arrow, 2 a down arrow, 3 a double line and 4 a
                            // vertical bar.
                            switch (r.get(nx).labels.get(k).Type){
                                case 1:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1, point_Map_p1.y, paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1-7, point_Map_p1.y-bounds.height(), paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1+7, point_Map_p1.y-bounds.height(), paint);
                                    break;
                                case 2:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y, point_Map_p1.x+w1, point_Map_p1.y+w2, paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y+w2, point_Map_p1.x+w1-7, point_Map_p1.y+bounds.height(), paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y+w2, point_Map_p1.x+w1+7, point_Map_p1.y+bounds.height(), paint);
                                    break;
                                case 3:
                                    canvas.drawLine(point_Map_p1.x+dXX, point_Map_p1.y-gps_Map.width_Label, point_Map_p1.x+w1, point_Map_p1.y-gps_Map.width_Label,paint);
                                    canvas.drawLine(point_Map_p1.x+dXX, point_Map_p1.y+gps_Map.width_Label, point_Map_p1.x+w1, point_Map_p1.y+gps_Map.width_Label,paint);
                                    break;
                                case 4:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2/2, point_Map_p1.x+w1, point_Map_p1.y+w2/2,paint);
                                    break;
                            }

                            canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                            paint.setTextAlign(Paint.Align.CENTER);
                            // Mk ends as the last label's w2 and may affect a later name plate.
                            Mk=w2;
                        }
                    }
                }
            }

            // рисуем метки на БП (если есть)
            if ((typ>-1) && (nx==gps_Map.N_ppm_Active) && (nx==gps_Map.N_ppm_Target) && (mapView.getZoomLevel()>=gps_Map.minZ_Lbl)
                    && (active_BP))
            {
                int dXX= IxsaVio.Options.getInt("dPx_Label", 0);
                // labels_BP is read at fixed indexes 0 to 4 and must hold at least five entries.
                for (int k=0;k<5;k++){
                    if (gps_Map.labels_BP[k].show)
                    {
                        point_Map_p1 = projection.toPixels(gps_Map.labels_BP[k].GP, null);
                        if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                            paint.setTextSize(gps_Map.labels_BP[k].font_size);

                            if (gps_Map.labels_BP[k].bold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                            // BP labels are turned to face the TNV.
                            N1 = (float)gps_Map.labels_BP[k].GP.bearingTo(gps_Map.GP_TNV);
                            canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);

                            // печатаем подложку
                            paint.setColor(IxsaVio.Options.getInt("color_label_Fon",-2134851392));
                            paint.getTextBounds(gps_Map.labels_BP[k].Text_1,0, gps_Map.labels_BP[k].Text_1.length(), bounds);
                            float w1=bounds.width();
                            paint.getTextBounds(gps_Map.labels_BP[k].Text_2,0, gps_Map.labels_BP[k].Text_2.length(), bounds);
                            w1=Math.max(w1,bounds.width());
                            paint.getTextBounds("0",0,1,bounds);
                            if (gps_Map.labels_BP[k].Type!=3) bounds.set(0,0,(int)w1,bounds.height());
                            else bounds.set(0,0,(int)w1,bounds.height()+gps_Map.width_Label*3/2);
                            float h1=gps_Map.width_LZP/2f+1, w2=gps_Map.labels_BP[k].width/2f+1;
                            canvas.drawRect(point_Map_p1.x +h1+dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                    point_Map_p1.x +bounds.width()+h1*2+w2*2+dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);

                            String
                                    D_min_txt="", T_min_txt="";
                            if (gps_Map.labels_BP[k].show_D_Time && (gps_Map.labels_BP[k].d_ost>0)) {
                                D_min_txt=""+((gps_Map.labels_BP[k].d_ost < 100000) ? F.RoundToStr(F.toS(gps_Map.labels_BP[k].d_ost, "m", F.getS(mapView.getContext())),10) : Math.round(F.toS(gps_Map.labels_BP[k].d_ost, "m", F.getS(mapView.getContext()))))+F.getS(mapView.getContext());
                                if (gps_Map.cur_W > 2) {
                                    if (!gps_Map.bo_Time_OVP) {
                                        double tt=gps_Map.cur_T_hour + gps_Map.labels_BP[k].t_ost;
                                        while (tt>=24) tt=tt-24;
                                        T_min_txt = F.TimeToStr(tt, gps_Map.f_Time, true);
                                    }
                                    else T_min_txt = F.TimeToStr(gps_Map.labels_BP[k].t_ost, gps_Map.f_Time);
                                } else {
                                    if (gps_Map.bo_Time_OVP) T_min_txt = "-:--:--";
                                    else T_min_txt = "--:--:--";
                                }
                                // The D/T plate is measured with the common label font, not the
                                // label's own size, and the same font is restored before drawing
                                // it.
                                paint.setTextSize(gps_Map.size_Font_Label);
                                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                paint.getTextBounds(D_min_txt, 0, D_min_txt.length(), bounds_d_t);
                                int w3=bounds_d_t.width();
                                paint.getTextBounds(T_min_txt, 0, T_min_txt.length(), bounds_d_t);
                                w3=Math.max(w3,bounds_d_t.width());
                                bounds_d_t.set(0, 0, w3, bounds.height());
                                canvas.drawRect(point_Map_p1.x-bounds_d_t.width()-h1*2-w2*2-dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                        point_Map_p1.x-h1-dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);
                            }

                            // печатаем Text_1
                            paint.setColor(gps_Map.labels_BP[k].color_text_1);
                            paint.setTextSize(gps_Map.labels_BP[k].font_size);
                            if (gps_Map.labels_BP[k].bold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                            if (F.to360(mapView.getMapOrientation()+N1+90f)>180f) {
                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(gps_Map.labels_BP[k].Text_1, point_Map_p1.x - h1 - 2 - dXX, point_Map_p1.y + bounds.height() - w2 + 1, paint);

                                paint.setColor(gps_Map.labels_BP[k].color_text_2);
                                canvas.drawText(gps_Map.labels_BP[k].Text_2, point_Map_p1.x-h1-2-dXX, point_Map_p1.y-w2*3-2, paint);

                                if (gps_Map.labels_BP[k].show_D_Time && (gps_Map.labels_BP[k].d_ost>0)) {
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    paint.setTextSize(gps_Map.size_Font_Label);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T", -16776961));
                                    canvas.drawText(T_min_txt, point_Map_p1.x + h1 + 2 + dXX, point_Map_p1.y + bounds_d_t.height() - w2 + 1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",-16776961));
                                    canvas.drawText(D_min_txt, point_Map_p1.x+h1+2+dXX, point_Map_p1.y-w2*3, paint);
                                }

                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                            } else {
                                paint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText(gps_Map.labels_BP[k].Text_1, point_Map_p1.x+h1+1+dXX, point_Map_p1.y-w2*3, paint);

                                paint.setColor(gps_Map.labels_BP[k].color_text_2);
                                canvas.drawText(gps_Map.labels_BP[k].Text_2, point_Map_p1.x+h1+1+dXX, point_Map_p1.y+bounds.height()-w2+1, paint);

                                if (gps_Map.labels_BP[k].show_D_Time && (gps_Map.labels_BP[k].d_ost>0)) {
                                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    paint.setTextSize(gps_Map.size_Font_Label);
                                    paint.setTextAlign(Paint.Align.RIGHT);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D", -16776961));
                                    canvas.drawText(D_min_txt, point_Map_p1.x - h1 - 1 - dXX, point_Map_p1.y - w2 * 3, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",-16776961));
                                    canvas.drawText(T_min_txt, point_Map_p1.x-h1-1-dXX, point_Map_p1.y+bounds_d_t.height()-w2+1, paint);
                                }
                            }

                            paint.setStrokeWidth(gps_Map.labels_BP[k].width);
                            w1=h1+(bounds.width()+gps_Map.width_Label*2+gps_Map.width_LZP+2+dXX);
                            if (gps_Map.labels_BP[k].Type!=3){
                                paint.setColor(gps_Map.labels_BP[k].color_line);
                                w2=bounds.height()*2;
                                canvas.drawLine(point_Map_p1.x+dXX,point_Map_p1.y,point_Map_p1.x+w1,point_Map_p1.y,paint);
                            } else paint.setColor(IxsaVio.Options.getInt("color_label_RPU",-16728064));

                            switch (gps_Map.labels_BP[k].Type){
                                case 1:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1, point_Map_p1.y, paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1-7, point_Map_p1.y-bounds.height(), paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2, point_Map_p1.x+w1+7, point_Map_p1.y-bounds.height(), paint);
                                    break;
                                case 2:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y, point_Map_p1.x+w1, point_Map_p1.y+w2, paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y+w2, point_Map_p1.x+w1-7, point_Map_p1.y+bounds.height(), paint);
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y+w2, point_Map_p1.x+w1+7, point_Map_p1.y+bounds.height(), paint);
                                    break;
                                case 3:
                                    canvas.drawLine(point_Map_p1.x+dXX, point_Map_p1.y-gps_Map.labels_BP[k].width, point_Map_p1.x+w1,
                                            point_Map_p1.y-gps_Map.labels_BP[k].width,paint);
                                    canvas.drawLine(point_Map_p1.x+dXX, point_Map_p1.y+gps_Map.labels_BP[k].width, point_Map_p1.x+w1,
                                            point_Map_p1.y+gps_Map.labels_BP[k].width,paint);
                                    break;
                                case 4:
                                    canvas.drawLine(point_Map_p1.x+w1, point_Map_p1.y-w2/2, point_Map_p1.x+w1, point_Map_p1.y+w2/2,paint);
                                    break;
                            }

                            canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                            paint.setTextAlign(Paint.Align.CENTER);
                            Mk=w2;
                        }
                    }
                }
            }

            // No other exit advances nx; every path through the body reaches this line.
            nx++;
        }

        // пересчитываем метки начала/окончания набора высоты на активном маршруте
        if ((typ==gps_Map.N_rou_Active) && (gps_Map.cur_W>2) && (mapView.getZoomLevel()>=gps_Map.minZ_Lbl))
        {
            // абсолютная высота+поправка
            double HH=((gps_Map.type_H<2) ? gps_Map.cur_H : gps_Map.cur_H_bar)+gps_Map.dH;

            // предварительно убираем все расчетные метки предыдущей итерации
            for (nx=0;nx<r.size();nx++)
                if (r.get(nx).labels!=null)
                    for (int k = r.get(nx).labels.size()-1; k >= 0; k--)
                        if (r.get(nx).labels.get(k).ppm_Vy) r.get(nx).labels.remove(k);

            // Computed labels are rebuilt each frame: the old ppm_Vy labels were just removed, and
            // a label is placed for each point whose altitude change has to start early.
            for (nx=1;nx<r.size();nx++){
                // нужно ли вообще ставить метку для текущей точки
                if (r.get(nx).Vy==0) continue;
                // dh is the target altitude plus its correction minus the current altitude;
                // positive means a climb.
                double dh=r.get(nx).H+r.get(nx).dH-HH;
                // No mark when already descending, or climbing, faster than half the required
                // rate, or when within 10 m.
                if ((dh<0) && (gps_Map.cur_Vy<-r.get(nx).Vy/2)) continue;
                if ((dh>0) && (gps_Map.cur_Vy>r.get(nx).Vy/2)) continue;
                if (Math.abs(dh)<10) continue;

                // дистанция от точки, на которой нужно начать смену высоты
                double D_lbl=Math.abs(dh)/r.get(nx).Vy*((gps_Map.W_Label>0)?gps_Map.W_Label:gps_Map.cur_W)+r.get(nx).dD;
                // Walks back along the legs until the distance fits inside leg k. If it never
                // fits, no label is made.
                for (int k=nx-1;k>=0;k--){
                    D_lbl=D_lbl-r.get(k).S;
                    if (D_lbl>0) continue;
                    if (r.get(k).labels==null) r.get(k).labels=new ArrayList<>();
                    // создаем метку
                    LABEL LL = new LABEL();
                    if (dh<0) {
                        LL.Type=2;
                        if (r.get(nx).dD!=0) D_txt=((r.get(nx).dD>0) ? "(+" : "(")+F.RoundToStr(F.toS(r.get(nx).dD, "m", F.getS(mapView.getContext())),10)+F.getS(mapView.getContext())+")";
                        else D_txt="";
                        LL.Text_1=r.get(nx).Name+D_txt;
                        if (gps_Map.W_Label<1) LL.Text_2=String.format(Locale.ROOT,"%1.0f/%2.1f",F.toH(r.get(nx).H+r.get(nx).dH, "m", F.getH(mapView.getContext())),F.toVy(r.get(nx).Vy, "m/s", F.getVy(mapView.getContext())));
                        else LL.Text_2=String.format(Locale.ROOT,"%1.0f/%2.0f/%3.1f",F.toH(r.get(nx).H, "m", F.getH(mapView.getContext())),F.toV(gps_Map.W_Label, "m/s", F.getV(mapView.getContext())),F.toVy(r.get(nx).Vy, "m/s", F.getVy(mapView.getContext())));
                    } else {
                        LL.Type=1;
                        if (gps_Map.W_Label<1) D_txt=String.format(Locale.ROOT,"%1.0f/%2.1f",F.toH(r.get(nx).H, "m", F.getH(mapView.getContext())),F.toVy(r.get(nx).Vy, "m/s", F.getVy(mapView.getContext())));
                        else D_txt=String.format(Locale.ROOT,"%1.0f/%2.0f/%3.1f",F.toH(r.get(nx).H, "m", F.getH(mapView.getContext())),F.toV(gps_Map.W_Label, "m/s", F.getV(mapView.getContext())),F.toVy(r.get(nx).Vy, "m/s", F.getVy(mapView.getContext())));
                        LL.Text_1=D_txt;
                        LL.Text_2=r.get(nx).Name;
                    }
                    // The label lies |D_lbl| metres into leg k from its start.
                    LL.D=(int)Math.abs(D_lbl);
                    LL.posle_PPM=true;
                    LL.show_D_Time=true;
                    LL.ppm_Vy=true;

                    // The leg start is moved to dop_GP under the same turn rule as the captions,
                    // but with the opposite sign of cur_V_route.
                    if ((gps_Map.cur_V_route>0 && r.get(k).Turn==0) || (r.get(k).Turn==2)){
                        wp_beg=(r.get(k).dop_GP!=null) ? r.get(k).dop_GP : r.get(k).GP;
                        LL.GP=wp_beg.destinationPoint(LL.D, wp_beg.bearingTo(r.get(k + 1).GP));
                    } else LL.GP=r.get(k).GP.destinationPoint(LL.D, r.get(k).GP.bearingTo(r.get(k + 1).GP));
                    LL.n_ppm=nx;

                    r.get(k).labels.add(LL);
                    break;
                }
            }
        }
    }
}
