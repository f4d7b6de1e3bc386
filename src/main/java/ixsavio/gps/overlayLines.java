/*
 * Draws several layers over an osmdroid map in one pass: OZI raster maps, an elevation-shaded
 * grid, up to two limit boundaries around the current position, a predicted turn arc and an area
 * outline. draw() reads its inputs from static fields of gps_Map and from the gps_Map activity
 * hosting the MapView, and it publishes the visible radius and bounds in static fields. The limit
 * and turn-arc layers share GPs_Path: a builder fills it with geographic points, then drawPath or
 * the arc loop joins consecutive points into screen segments, so each builder must run just before
 * its drawing. Turn prediction keeps the previous time, heading and radii across redraws to derive
 * a turn radius from the change in heading.
 */
package ixsavio.gps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;

class overlayLines extends Overlay {

    private Projection projection;
    private Paint paint = new Paint();
    /**
     * Half the distance between the north-east and south-west screen corners, recomputed on every
     * draw.
     */
    static int dist_r;
    private Rect rect;
    private Point pt1, pt2;
    private Point[] pts;
    /**
     * Point list shared by the builders, drawPath and the turn arc; it is cleared and refilled
     * before each use.
     */
    private static ArrayList<GeoPoint> GPs_Path = new ArrayList<>();
    private static GeoPoint GP=new GeoPoint(0.0, 0.0), cur_GP = new GeoPoint(0.0, 0.0);
    /**
     * The last two turn radii; their mean is drawn, which smooths the radius between redraws.
     */
    private double[] array_R = new double[]{0,0};
    private long path_last_time=0;
    private double path_last_kurs=0, path_last_radius=0;
    /**
     * Bounds reached by moving dist_r from the map centre north, south, east and west, so they
     * enclose the whole screen.
     */
    static double lat_Nord, lat_South, lon_East, lon_West;


    overlayLines() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // Everything is drawn in the non-shadow pass only.
        if (shadow) return;

        // drawPath reads projection and rect, so both must be set here before any limit line is
        // drawn.
        projection = mapView.getProjection();
        rect = projection.getScreenRect();

        // The simulated location is used only when iv_To is visible, the sw_Plane_Setka option is
        // off and simLoc exists; otherwise the live position is used.
        if ( (((gps_Map)mapView.getContext()).iv_To.getVisibility() == View.VISIBLE) && !IxsaVio.Options.getBoolean("sw_Plane_Setka",true) && gps_Map.simLoc != null ) {
            cur_GP.setCoords(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude());
        }
        else
            cur_GP.setCoords(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());

        dist_r = ((GeoPoint) projection.getNorthEast()).distanceTo((GeoPoint) projection.getSouthWest()) / 2;

        GP.setCoords(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
        lat_Nord = GP.destinationPoint(dist_r, 0).getLatitude();
        lat_South = GP.destinationPoint(dist_r, 180).getLatitude();
        lon_East = GP.destinationPoint(dist_r, 90).getLongitude();
        lon_West = GP.destinationPoint(dist_r, 270).getLongitude();

        if (gps_Map.ozi_maps!=null && gps_Map.ozi_maps.size()>0) {
            for (OZI_MAP map: gps_Map.ozi_maps) {
                map.draw(canvas, (GeoPoint) projection.getNorthEast(), (GeoPoint) projection.getSouthWest(), rect);
            }
        }



        if (IxsaVio.Options.getBoolean("Ele_Maps_Visual", false)
                && gps_Map.alt_dbs!=null && gps_Map.alt_dbs.size()>0) {

            paint.setStyle(Paint.Style.FILL);

            int st = ((gps_Map) mapView.getContext()).h_map_step;
            int st2 = st/2;
            double elev;

            for (int i = st2; i < rect.bottom; i = i + st) {
                for (int j = st2; j < rect.right; j = j + st) {
                    GP = (GeoPoint) projection.fromPixels(j, i);
                    // This starting value stays when no elevation database's bounds contain the
                    // point.
                    elev = 9999.0;
                    for (int k=0; k<gps_Map.alt_dbs.size(); k++) {
                        if (GP.getLongitude() < gps_Map.alt_dbs.get(k).lon_min ||
                                GP.getLongitude() > gps_Map.alt_dbs.get(k).lon_max ||
                                GP.getLatitude() < gps_Map.alt_dbs.get(k).lat_min ||
                                GP.getLatitude() > gps_Map.alt_dbs.get(k).lat_max) continue;
                        // Height above terrain. The loop stops at the first database giving a
                        // value at or below the top threshold; otherwise the last covering
                        // database's value stands.
                        elev = gps_Map.cur_H - gps_Map.alt_dbs.get(k).getAlt(GP);
                        if (elev <= ((gps_Map) mapView.getContext()).h_map_ele[0]) break;
                    }
                    // Cells higher above terrain than h_map_ele[0] stay unpainted.
                    if (elev > ((gps_Map) mapView.getContext()).h_map_ele[0]) {
                        continue;
                    }
                    // Thresholds are tested from h_map_ele[1] down, so a value between
                    // h_map_ele[2] and h_map_ele[1] gets h_map_color[1], and anything at or below
                    // h_map_ele[4] gets h_map_color[4].
                    if (elev > ((gps_Map) mapView.getContext()).h_map_ele[1]) {
                        paint.setColor(((gps_Map) mapView.getContext()).h_map_color[0]);
                    } else if (elev > ((gps_Map) mapView.getContext()).h_map_ele[2]) {
                        paint.setColor(((gps_Map) mapView.getContext()).h_map_color[1]);
                    } else if (elev > ((gps_Map) mapView.getContext()).h_map_ele[3]) {
                        paint.setColor(((gps_Map) mapView.getContext()).h_map_color[2]);
                    } else if (elev > ((gps_Map) mapView.getContext()).h_map_ele[4]) {
                        paint.setColor(((gps_Map) mapView.getContext()).h_map_color[3]);
                    } else paint.setColor(((gps_Map) mapView.getContext()).h_map_color[4]);
                    // Each square is centred on the sampled pixel (j, i).
                    canvas.drawRect(j - st2, i - st2,
                            j + st2, i + st2, paint);

                }
            }
        }

        double ray=0;
        // In line mode two lines parallel to the heading are drawn, offset ray to the left and to
        // the right; otherwise a circle of radius ray is drawn around cur_GP.
        if ((ray=IxsaVio.Options.getFloat("Ogr1_D", 0)) >0) {
            if (IxsaVio.Options.getBoolean("Ogr1_Line", true)) {
                crealeLineOgr(cur_GP.destinationPoint(ray, (float) (gps_Map.cur_K-90.0) ));
                drawPath(canvas, IxsaVio.Options.getInt("Ogr1_W",7), IxsaVio.Options.getInt("color_Ogr1", Color.TRANSPARENT+0x4000FF00));
                crealeLineOgr(cur_GP.destinationPoint(ray, (float) (gps_Map.cur_K+90.0) ));
            }
            else crealeCircleOgr((float)ray);
            // Draws whichever path was built last: the right-hand line or the circle.
            drawPath(canvas, IxsaVio.Options.getInt("Ogr1_W",7), IxsaVio.Options.getInt("color_Ogr1", Color.TRANSPARENT+0x4000FF00));
        }
        // Same as the first limit, with its own option keys and default colour.
        if ( (ray=IxsaVio.Options.getFloat("Ogr2_D", 0)) >0) {
            if (IxsaVio.Options.getBoolean("Ogr2_Line", true)) {
                crealeLineOgr(cur_GP.destinationPoint(ray, (float) (gps_Map.cur_K-90.0) ));
                drawPath(canvas, IxsaVio.Options.getInt("Ogr2_W",7), IxsaVio.Options.getInt("color_Ogr2", Color.TRANSPARENT+0x40FF8000));
                crealeLineOgr(cur_GP.destinationPoint(ray, (float) (gps_Map.cur_K+90.0) ));
            }
            else crealeCircleOgr((float)ray);
            drawPath(canvas, IxsaVio.Options.getInt("Ogr2_W",7), IxsaVio.Options.getInt("color_Ogr2", Color.TRANSPARENT+0x40FF8000));
        }


        // Predicted turn path
        if (gps_Map.bo_path && gps_Map.cur_W>2
                && ((gps_Map) mapView.getContext()).iv_To.getVisibility() == View.INVISIBLE) {

            GPs_Path.clear();

            // Time and heading are taken as deltas since the previous draw that reached this
            // block, and the stored values are updated at once.
            double delta_time = (double) (gps_Map.cur_T_mc - path_last_time) / 1000; //seconds
            path_last_time = gps_Map.cur_T_mc;

            double delta_kurs = gps_Map.cur_K - path_last_kurs;
            path_last_kurs = gps_Map.cur_K;

            // Wraps the heading change into -180..180, so a turn from 350 to 10 gives +20 rather
            // than -340.
            if (delta_kurs > 180) delta_kurs = delta_kurs - 360;
            if (delta_kurs < -180) delta_kurs = delta_kurs + 360;

            GPs_Path.add(cur_GP); // Начальная путевая точка

            double radius = 0;

            //============================================
            // Рассчитываем радиус разворота самолета:
            if ((delta_kurs != 0) && (delta_time < 3)) {
                // Radius is arc length over turn angle, signed by turn direction. For example,
                // delta_time 1, cur_W 50 and delta_kurs 5 give 50 / 0.0873 ≈ 573. Gaps of 3 s or
                // more are ignored.
                radius = delta_time * (gps_Map.cur_W / Math.toRadians(delta_kurs));
            }

            // Length of the arc to draw: dist_All_Scr/2.5 plus a twentieth of that, which is 0.42
            // × dist_All_Scr.
            double Dist_kov = overlayInfo.dist_All_Scr/2.5 //m
                    + (overlayInfo.dist_All_Scr/2.5)/20;




            // One zero radius right after a nonzero one leaves the pair unchanged. Two zeros in a
            // row set both entries to zero. A nonzero radius after a zero fills both entries with
            // it.
            if ((radius != 0) || (path_last_radius == 0)) {
                array_R[0] = (path_last_radius != 0) ? array_R[1] : radius;
                array_R[1] = radius;
            }
            path_last_radius = radius;

            radius = (array_R[0]+array_R[1]) / 2;
            // No arc is drawn unless both stored radii are nonzero and turn the same way.
            if( (array_R[0] == 0) || (array_R[1] == 0) || (Math.signum(array_R[0]) != Math.signum(array_R[1])) ) {
                radius = 0;
            }

            double znak = Math.signum(radius);
            radius = Math.abs(radius);

            if (radius > 0) {

                // Radii too large for the current screen scale, adjusted by sens_Path, are not
                // drawn.
                if (radius < (overlayInfo.dist_All_Scr/6.0f)*gps_Map.sens_Path) {

                    // Caps the arc angle at 3.3 radians, so the arc never goes much beyond a half
                    // circle.
                    if (Dist_kov > radius*3.3) Dist_kov = radius*3.3;

                    double Alf_kov = Dist_kov/radius;
                    double Alf_ = Alf_kov/30;

                    // Steps the turned angle in 30 equal parts. The endpoint is added separately,
                    // because floating steps may stop short of Alf_kov.
                    for (double i_kur = Alf_; i_kur < Alf_kov; i_kur = i_kur + Alf_) {

                        // On a circle tangent to the heading, turning by angle θ gives a chord of
                        // 2r·sin(θ/2) at bearing heading + θ/2, with the side taken from znak.
                        GPs_Path.add(cur_GP.destinationPoint(2 * radius * Math.sin(i_kur / 2.0),
                                     (float) (gps_Map.cur_K + Math.toDegrees(i_kur)/2 * znak)));
                    }

                    // добавляем конечную точку:
                    GPs_Path.add(cur_GP.destinationPoint(2*radius*Math.sin(Alf_kov/2.0),
                              (float) (gps_Map.cur_K + Math.toDegrees(Alf_kov)/2 * znak)));

                    // Рисуем
                    for (int i = 1; i < GPs_Path.size(); i++) {

                        pt1 = projection.toPixels(GPs_Path.get(i), null);
                        pt2 = projection.toPixels(GPs_Path.get(i-1), null);

                        // Each segment is drawn wide in the path colour, then a 1-pixel black line
                        // is drawn along its centre.
                        paint.setColor(gps_Map.color_Path);
                        paint.setStrokeWidth(gps_Map.width_Path);
                        canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
                        paint.setStrokeWidth(1);
                        paint.setColor(Color.BLACK);
                        canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);

                    }
                }
                else {
                    // Радиус огромен, очищаем путь:
                    GPs_Path.clear();
                }
            } else {
                // Радиус нулевой, очищаем путь:
                GPs_Path.clear();
            }
        }



        if (gps_Map.area_AXP!=null) {

            paint.setTextSize(gps_Map.size_Font_WP);
            paint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < gps_Map.area_AXP.GPs.length-1; i++) {
                // Only consecutive points with equal altitude values are joined, so a change in
                // that value breaks the outline.
                if (gps_Map.area_AXP.GPs[i].getAltitude()==gps_Map.area_AXP.GPs[i+1].getAltitude()) {
                    pt1 = projection.toPixels(gps_Map.area_AXP.GPs[i], null);
                    pt2 = projection.toPixels(gps_Map.area_AXP.GPs[i + 1], null);
                    // F.getCrossRect gives the two endpoints to draw against the screen rect; a
                    // null in either means the segment is skipped.
                    pts = F.getCrossRect(pt1, pt2, rect);
                    if (pts[0]!=null && pts[1]!=null) {
                        paint.setColor(gps_Map.area_AXP.color);
                        paint.setStrokeWidth(gps_Map.area_AXP.width);
                        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                        paint.setStrokeWidth(1);
                        paint.setColor(Color.BLACK);
                        canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                    }
                }
            }
        }

    }

    /**
     * Joins consecutive points of GPs_Path using the projection and rect set by the current draw,
     * with the same wide-plus-black-centre style as the other layers.
     */
    private void drawPath(Canvas canvas,int width_P, int color) {
        for (int i = 1; i < GPs_Path.size(); i++) {
            pt1 = projection.toPixels(GPs_Path.get(i), null);
            pt2 = projection.toPixels(GPs_Path.get(i-1), null);
            pts = F.getCrossRect(pt1, pt2, rect);
            if (pts[0]!=null && pts[1]!=null) {
                paint.setStrokeWidth(width_P);
                paint.setColor(color);
                canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                paint.setStrokeWidth(1);
                paint.setColor(Color.BLACK);
                canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
            }
        }
    }

    /**
     * Builds a straight line through GP_ along the heading, from 100 km behind to 100 km ahead,
     * with points at 50 km so it is split into four shorter segments for clipping.
     */
    private void crealeLineOgr(GeoPoint GP_) {
        GPs_Path.clear();
        GPs_Path.add(GP_.destinationPoint(100*1000, (float) (gps_Map.cur_K-180)));
        GPs_Path.add(GP_.destinationPoint(50*1000, (float) (gps_Map.cur_K-180)));
        GPs_Path.add(GP_);
        GPs_Path.add(GP_.destinationPoint(50*1000, (float) (gps_Map.cur_K)));
        GPs_Path.add(GP_.destinationPoint(100*1000, (float) (gps_Map.cur_K)));
    }

    /**
     * Builds 61 points at bearings 0, 6, …, 360 degrees; the last repeats the first, closing the
     * circle with 60 segments.
     */
    private void crealeCircleOgr(float ray) {
        GPs_Path.clear();
        for (int i=0; i<61; i++) {
            GPs_Path.add(cur_GP.destinationPoint(ray, i*6 ));
        }
    }

}
