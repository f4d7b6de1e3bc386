/*
 * Draws an osmdroid map overlay that paints a cross when GPS accuracy is poor and a minute or
 * distance tick grid. In the same per-frame pass it refreshes text views of the hosting gps_Map
 * activity: the scale, the position and route line, the course fields and the wind. Its inputs
 * come from static fields of gps_Map and from IxsaVio.Options. Results go back into gps_Map
 * statics such as dist_Scr, H_rel and dH, and into this class's public statics for other classes.
 * The map view's context must be a gps_Map, because nearly every step casts it to one. w2 and h2
 * are computed only while h2 is below 1, and every later draw reuses them.
 */
package ixsavio.gps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.ras.dA;

/**
 * One Paint and one StringBuilder are reused on every draw. Settings such as typeface and text
 * alignment therefore carry over from one draw call to the next unless the code sets them again.
 */
public class overlayInfo extends Overlay {
        private Paint paint = new Paint();
        private StringBuilder infoText;
        /**
         * w2 is half the view width in pixels, for example 360 for a 720-pixel-wide view. It is
         * the x of every grid tick and the horizontal rotation pivot.
         */
        public static int w2;
        /**
         * h2 is the view height times scr_Down, for example 1000 × 0.75 = 750. It is the y of the
         * grid origin, and values below 1 mark it as not yet computed.
         */
        public static int h2;
        /**
         * GP_format is passed as the format argument to F.GeoPointToStr when the position text is
         * built.
         */
        static int GP_format=1;
        /**
         * dist_All_Scr is the latitude span of the visible box measured along the current
         * longitude, as the int that distanceTo returns here.
         */
        static int dist_All_Scr;
        public static double angleDiff;
        public static double dA_2; // угол схождения для других классов (= angleDiff)

        overlayInfo(){

            // Anti-aliasing is set once here, so lines and text drawn by every later call are
            // smoothed.
            paint.setAntiAlias(true);
            infoText = new StringBuilder();
        }

        /**
         * The steps run in a fixed order within a frame. First the cross and the scale are drawn
         * from the projection, then the grid, then the heights, info text, course, wind and time
         * views. The grid needs the dist value computed near the top of this method.
         */
        @Override public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Returning on the shadow pass means the drawing and the view updates run once per
            // frame instead of twice.
            if (shadow){return;}

             Projection proj = mapView.getProjection();

            // This lazy initialisation depends on the view having its real size at the first
            // non-shadow draw. If that size is 0, h2 stays 0 and the block runs again on the next
            // draw.
            if (h2 < 1){
                 w2 = mapView.getWidth() >> 1;
                 h2 = Math.round(mapView.getHeight() * ((gps_Map)mapView.getContext()).scr_Down);
            }

            // These two corner objects are changed below (their longitudes are overwritten), so
            // they serve only this calculation.
            GeoPoint gP1 = (GeoPoint) proj.getNorthEast();
            GeoPoint gP2 = (GeoPoint) proj.getSouthWest();

            // The cross appears only when the current accuracy value exceeds the allowed maximum
            // and the show_krest flag is on. Its colour comes from options (default 0xB0FF2020)
            // and its stroke is a thirtieth of Screen_FL.diagonal.
            if (gps_Map.cur_Acc>gps_Map.max_Acc && gps_Map.show_krest) {
                paint.setColor(IxsaVio.Options.getInt("color_Krest_poor_GPS",0xB0FF2020));
                paint.setStrokeWidth(Screen_FL.diagonal/30f);
                Point p1=proj.toPixels(gP1,null);
                Point p2=proj.toPixels(gP2,null);
                // The first line joins the NE and SW corners. The second swaps the y values, so
                // together they form an X across the whole view.
                canvas.drawLine(p1.x,p1.y,p2.x,p2.y,paint);
                canvas.drawLine(p1.x,p2.y,p2.x,p1.y,paint);
            }

            // Both corners get the current longitude, so distanceTo measures only the north–south
            // extent. For example, corners at latitudes 55.01 and 54.99 give about 2224 m.
            gP1.setLongitude(gps_Map.cur_GP.getLongitude());
            gP2.setLongitude(gps_Map.cur_GP.getLongitude());

            dist_All_Scr =  gP1.distanceTo(gP2);
            // dist is the ground distance covered by h2 pixels. For example, 2000 m with scr_Down
            // 0.75 gives 1500.
            double dist = dist_All_Scr * ((gps_Map)mapView.getContext()).scr_Down;


            // dist_Scr is the ground distance from the pixel (w2, h2) to the map centre. It is 0
            // when h2 is exactly half the height.
            gps_Map.dist_Scr = ((GeoPoint) mapView.getProjection().fromPixels(w2, h2)).distanceTo(mapView.getMapCenter());


            if (((gps_Map)mapView.getContext()).tv_Scale.getVisibility()==View.VISIBLE) {
                // With scale_OSM the label shows the zoom level, such as "Z-14", and adds "(A)"
                // when auto_zoom is on. Otherwise it shows a distance.
                if (gps_Map.scale_OSM) {
                    ((gps_Map)mapView.getContext()).tv_Scale.setText(String.format(Locale.ROOT,((gps_Map)mapView.getContext()).auto_zoom?"Z-%d(A)":"Z-%d", mapView.getZoomLevel()));
                }else {
                    // The value from F.toS for dist is shown rounded through F.Round with 1000
                    // when it is below 1. That short form has no unit and no "(A)", because the
                    // ternary's second branch holds the whole concatenation.
                    double scaleDist = F.toS(dist, "m", F.getS(mapView.getContext()));
                    ((gps_Map) mapView.getContext()).tv_Scale.setText(scaleDist < 1. ? String.valueOf(F.Round(scaleDist, 1000)) : Math.round(scaleDist) + F.getS(mapView.getContext())+(((gps_Map)mapView.getContext()).auto_zoom?"(A)":""));
                }
            }



/*============================ Минутная сетка ===================================*/

            double n_hour=0;
            double n_min=0;
            double n_sec=0;
            // The minute grid needs n_Minute_S above 1, iv_To hidden and cur_W above 2. If this
            // test fails, the distance grid below is tried only when n_Minute_S is exactly 1.
            if (gps_Map.n_Minute_S>1 && ((gps_Map)mapView.getContext()).iv_To.getVisibility()== View.INVISIBLE && gps_Map.cur_W>2) {
                // Расстояние в пикселях, проходимое за минуту
                double step = 60.*gps_Map.cur_W * h2 / dist;
                // A tick spacing must fit at least one tick below the top of the view and be
                // larger than h2/25. For example, with h2 750 and dist 1500, cur_W 10 gives step
                // 300 and draws, but cur_W 50 gives 1500 and draws nothing.
                if (step>h2/25f && step<h2) {

                    // The decimal hour is split into its parts. For example, 13.7625 gives hour
                    // 13, minute 45 and 45 seconds.
                    n_hour=Math.floor(gps_Map.cur_T_hour);
                    n_min=(gps_Map.cur_T_hour-n_hour)*60.;
                    n_sec=(n_min-Math.floor(n_min))*60.;
                    n_min=Math.floor(n_min);


                    double dhm = 0;
                    // In clock mode (n_Minute_S above 2) every tick moves down by the elapsed
                    // fraction of the current minute, so ticks land on whole clock minutes. For
                    // example, 45 s with step 300 gives dhm 225, so the first tick is at h2 − 75.
                    if (gps_Map.n_Minute_S > 2) {
                        dhm = n_sec / 60. * step;
                    }

                    paint.setColor(gps_Map.color_min_m);
                    paint.setTextSize(gps_Map.size_Font_Min_S);
                    paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                    // Bold is switched back to normal after the loop because the Paint is shared
                    // with later draws.
                    if (gps_Map.bo_min_m_bold) { paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); }

                    // centerY is the rotation pivot. The matching reverse rotation after the loop
                    // must use this same point.
                    int centerY=mapView.getHeight() >> 1;
                    int y = (int) (h2 - step + dhm);
                    // Отображать сетку в системе курса
                    if (gps_Map.bo_sever) {
                        // In course mode the grid turns by cur_K. Otherwise it cancels the map's
                        // own orientation, so the grid stays upright on screen.
                        canvas.rotate((float)gps_Map.cur_K, w2, centerY);
                    } else {
                        canvas.rotate(-mapView.getMapOrientation(), w2, centerY);
                    }
                    int min=1;
                    // The loop ends because step is above h2/25, and therefore positive. Each pass
                    // moves y up by step until it reaches the top edge or goes past it.
                    while (y > 0) {
                        canvas.drawLine(w2 - gps_Map.len_Line_Min_S, y, w2 + gps_Map.len_Line_Min_S, y, paint);
                        String str;
                        if (gps_Map.n_Minute_S>2){

                            // Clock labels add min whole minutes to the current time and subtract
                            // 24 while the result exceeds 24. For example, 13:45 with min 1 gives
                            // 13.7667, which shows as 13:46.
                            double time = n_hour + (n_min + min) / 60.;
                            while (time > 24) {
                                time = time - 24;
                            }
                            str = F.TimeToStr(time,2, true);
                        }else{
                            // In count mode the label is the minute count, with R.string.st_m
                            // appended when bo_min_m_razm is set.
                            str=min+ (gps_Map.bo_min_m_razm?mapView.getContext().getString(R.string.st_m):"");
                        }


                        // When the grid is turned by a course between 90 and 270 degrees, each
                        // label is turned a further 180 degrees about a point 7 pixels left of the
                        // tick. This keeps the text upright, and it is turned back straight after.
                        if (gps_Map.bo_sever && gps_Map.cur_K > 90 && gps_Map.cur_K < 270) {
                            canvas.rotate(180, w2 - gps_Map.len_Line_Min_S - 7, y);
                            canvas.drawText(str, w2 - gps_Map.len_Line_Min_S - 7, y, paint);
                            canvas.rotate(-180, w2 - gps_Map.len_Line_Min_S - 7, y);
                        }else{
                            canvas.drawText(str, w2 + gps_Map.len_Line_Min_S + 7, y, paint);
                        }

                        // min numbers the ticks from 1 upward, and y moves one step further from
                        // the origin.
                        min++;
                        y=(int)(y-step);
                    }

                    // This rotation back is made about (w2, centerY), the same pivot as the
                    // forward rotation, so the canvas comes back to its start.
                    if (gps_Map.bo_sever) {
                        canvas.rotate((float)-gps_Map.cur_K, w2, centerY);
                    } else {
                        canvas.rotate(mapView.getMapOrientation(), w2, centerY);
                    }
                    // The typeface is reset here only on the path where it was set to bold, so the
                    // two stay paired.
                    if (gps_Map.bo_min_m_bold) { paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)); }
                }
            }
/*============================ Дистанционная сетка ==============================*/

            else if (gps_Map.n_Minute_S==1) {
                float distance, distance_ppm;
                float step_dis = 0, x, y, delta_S;
                float i_dis;

                // distance holds the value from F.toS for dist. It is divided by 1000 when the "S"
                // option equals "1", and the step table below is read in those same units.
                distance = (float) F.toS(dist, "m", F.getS(mapView.getContext()));
                if (IxsaVio.Options.getString("S","0").equals("1")) {distance = distance / 1000; }
                // delta_S is pixels per unit of distance. If distance is 0 the float division
                // gives infinity, and the step range check below then rejects the grid.
                delta_S = h2 / distance;

                // The table picks a round tick interval from the visible distance. For example,
                // 3.4 gives 0.5, which places ticks at 0.5 to 3.0.
                if (distance < 1.1) {
                    step_dis = 0.1f;
                }else if (distance < 2.1) {
                    step_dis = 0.2f;
                }else if (distance < 5.1) {
                    step_dis = 0.5f;
                }else if (distance < 11) {
                    step_dis = 1f;
                }else if (distance < 21) {
                    step_dis = 2f;
                }else if (distance < 26) {
                    step_dis = 2.5f;
                }else if (distance < 51) {
                    step_dis = 5f;
                }else if (distance < 110) {
                    step_dis = 10f;
                }else if (distance < 210) {
                    step_dis = 20f;
                }else if (distance < 260) {
                    step_dis = 25f;
                }else if (distance < 510) {
                    step_dis = 50f;
                }else{
                    step_dis = 100f;
                }

                // For example, with h2 750 and distance 3.4, delta_S is about 220.6, so step is
                // about 110.3 pixels.
                float step = delta_S*step_dis;
                if (step>h2/25f && step<h2) {

                    paint.setColor(gps_Map.color_min_d);
                    paint.setTextSize(gps_Map.size_Font_Min_S);
                    paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                    if (gps_Map.bo_min_d_bold) {
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    }

                    int centerY = mapView.getHeight() >> 1;
                    // Отображать сетку в системе курса
                    if (gps_Map.bo_sever) {
                        // In course mode the pivot depends on iv_To. It is centerY when iv_To is
                        // hidden and h2 when it is shown, and the reverse rotation below repeats
                        // the same choice.
                        if (((gps_Map)mapView.getContext()).iv_To.getVisibility()== View.INVISIBLE) {
                            canvas.rotate((float) gps_Map.cur_K, w2, centerY);
                        } else {
                            canvas.rotate((float) gps_Map.cur_K, w2, h2);
                        }
                    } else {
                        canvas.rotate(- mapView.getMapOrientation(),  w2, centerY);
                    }

                    // Подпись первой отметки равна шагу сетки, отметки идут вверх от h2
                    distance_ppm = step_dis;
                    float offset = step;
                    // Ticks sit at h2 − offset while offset stays below h2, so none is drawn at or
                    // above the top edge.
                    while (offset < h2) {

                        y = h2 - offset;
                        x=w2 - gps_Map.len_Line_Min_S;
                        // infoText serves here as a reusable label buffer and is cleared before
                        // each tick. It is cleared again before the info line is built further
                        // down.
                        infoText.setLength(0);
                        canvas.drawLine(x, y, w2 + gps_Map.len_Line_Min_S, y, paint);

                        // A value whose fractional part exceeds 0.05 is formatted through
                        // F.RoundToStr with 10, such as 2.5. Otherwise it is rounded to a whole
                        // number, such as 3.
                        infoText.append(distance_ppm%1>0.05 ? F.RoundToStr(distance_ppm,10) : Math.round(distance_ppm));
                        if (gps_Map.bo_min_d_razm) {infoText.append(F.getS(mapView.getContext()));}
                        // Alignment is set back to LEFT because the side labels below leave the
                        // shared Paint set to CENTER.
                        if (gps_Map.bo_bok_d_label) {paint.setTextAlign(Paint.Align.LEFT);}

                        if (gps_Map.bo_sever && gps_Map.cur_K>90 && gps_Map.cur_K<270) {
                            canvas.rotate(180,w2 - gps_Map.len_Line_Min_S, y);
                            canvas.drawText(infoText.toString(), w2 - gps_Map.len_Line_Min_S+3, y, paint);
                            canvas.rotate(-180,w2 - gps_Map.len_Line_Min_S, y);
                        } else {
                            canvas.drawText(infoText.toString(), w2 + gps_Map.len_Line_Min_S + 3, y, paint);
                        }

                        // Side ticks mirror the vertical spacing horizontally along y = h2. The
                        // left tick at w2 − offset is drawn only while it stays right of x = 0;
                        // the right tick at w2 + offset has no such check.
                        i_dis=w2 - offset;
                        if (gps_Map.bo_bok_d_line && i_dis>0) {
                            canvas.drawLine(i_dis, h2 - gps_Map.len_Line_Min_S, i_dis, h2 + gps_Map.len_Line_Min_S, paint);
                            if (gps_Map.bo_bok_d_label) {
                                paint.setTextAlign(Paint.Align.CENTER);
                                if (gps_Map.bo_sever && gps_Map.cur_K>90 && gps_Map.cur_K<270) {
                                    canvas.rotate(180, i_dis, h2 - gps_Map.len_Line_Min_S);
                                    // In the flipped case the label is drawn at three tick lengths
                                    // above h2 instead of one. This is because the 180-degree turn
                                    // about the tick top moves it to the other side.
                                    canvas.drawText(infoText.toString(), i_dis, h2 - gps_Map.len_Line_Min_S*3-3, paint);
                                    canvas.rotate(-180, i_dis, h2 - gps_Map.len_Line_Min_S);
                                } else {
                                    canvas.drawText(infoText.toString(), i_dis, h2 - gps_Map.len_Line_Min_S-3, paint);
                                }
                            }
                            i_dis=w2 + offset;
                            canvas.drawLine(i_dis, h2 - gps_Map.len_Line_Min_S, i_dis, h2 + gps_Map.len_Line_Min_S, paint);
                            if (gps_Map.bo_bok_d_label) {
                                if (gps_Map.bo_sever && gps_Map.cur_K>90 && gps_Map.cur_K<270) {
                                    canvas.rotate(180, i_dis, h2 - gps_Map.len_Line_Min_S);
                                    canvas.drawText(infoText.toString(), i_dis, h2 - gps_Map.len_Line_Min_S*3-3, paint);
                                    canvas.rotate(-180, i_dis, h2 - gps_Map.len_Line_Min_S);
                                } else {
                                    canvas.drawText(infoText.toString(), i_dis, h2 - gps_Map.len_Line_Min_S-3, paint);
                                }
                            }
                        }

                        // The label value and the pixel offset grow in step, so each tick's label
                        // matches its distance from h2.
                        distance_ppm+=step_dis;
                        offset+=step;
                    }

                    // The rotation back uses the same pivot and the opposite angle of the forward
                    // rotation above for each branch.
                    if (gps_Map.bo_sever) {
                        if (((gps_Map)mapView.getContext()).iv_To.getVisibility()== View.INVISIBLE) {
                            canvas.rotate((float) -gps_Map.cur_K, w2, centerY);
                        } else {
                            canvas.rotate((float) -gps_Map.cur_K, w2, h2);
                        }
                    } else {
                        canvas.rotate(mapView.getMapOrientation(), w2, centerY);
                    }
                    // This reset is paired with the bold setting above it, because the Paint is
                    // shared with later draws.
                    if (gps_Map.bo_min_d_bold) { paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)); }
                }
            }

//========================== Вывод масштаба, времени до цели и разницы магн. курса и курса
            ((gps_Map)mapView.getContext()).viewScale();

            double lat=gps_Map.cur_GP.getLatitude();
            double lon=gps_Map.cur_GP.getLongitude();
            // The loop takes the negated getAlt of each height source in turn and stops at the
            // first below 9000. If every source gives 9000 or more, H_rel keeps the last value.
            // With no source list it is set to 9999.
            if (gps_Map.alt_dbs!=null) {
            // Берётся первая база высот, давшая значение меньше 9000
            gps_Map.H_rel = 9999;
            for (int i = 0; i < gps_Map.alt_dbs.size() ; i++) {
                gps_Map.H_rel = -gps_Map.alt_dbs.get(i).getAlt(lat, lon);
                if (gps_Map.H_rel < 9000) {break;}
            }
            }else{
                gps_Map.H_rel = 9999;
            }
            // Only types 1 and 3 copy H_rel into dH, and a value of 9000 or more gives 0 instead.
            if ((gps_Map.type_H == 1) || (gps_Map.type_H == 3)) {
                if (gps_Map.H_rel < 9000) {
                    gps_Map.dH = gps_Map.H_rel;
                } else {
                    gps_Map.dH = 0;
                }
            }
                ((gps_Map)mapView.getContext()).setH();


// Вывод информации о текущей позиции и названии поворотного пункта

            infoText.setLength(0);
            // The coordinate prefix is on by default and uses GP_format.
            if (IxsaVio.Options.getBoolean("sw_GPS_cur_GP",true)) {
                infoText.append(F.GeoPointToStr(lat,lon,GP_format)).append(" ");
            }
            // With GPS_Info_Route the text names the route as a whole; otherwise it names the
            // active point. In both cases the order of checks is active route, then dp_Route, then
            // hp_Route, then ils_Route.
            if (IxsaVio.Options.getBoolean("GPS_Info_Route",false)) {
                    if (gps_Map.N_rou_Active > -1) {
                        // When R_Orbita is positive and the route has fewer than two points, its
                        // first point's name is shown. Otherwise the route's file name without
                        // directories is shown, or R.string.without_Name when the name is empty.
                        if (gps_Map.R_Orbita>0 && gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size() < 2) {
                            infoText.append(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).Name);
                        } else {
                            infoText.append(gps_Map.routes.get(gps_Map.N_rou_Active).name.length()>0 ? new File(gps_Map.routes.get(gps_Map.N_rou_Active).name).getName() : (mapView.getContext().getString(R.string.without_Name)));
                        }
                    } else if (gps_Map.dp_Route != null) {
                        // dp_Route names its point through its own rou_Active and ppm_Active
                        // indices into gps_Map.routes.
                        infoText.append(mapView.getContext().getString(R.string.st_MKzad_On)).append(": ").append(gps_Map.routes.get(gps_Map.dp_Route.rou_Active).ppms.get(gps_Map.dp_Route.ppm_Active).Name);
                    } else if (gps_Map.hp_Route != null) {
                        infoText.append(mapView.getContext().getString(R.string.GPS_Hold_Pattern)).append(": ").append(gps_Map.hp_Route.name);
                    } else if (gps_Map.ils_Route != null) {
                        if (gps_Map.ils_Route.name.isEmpty()) {
                            // With no file name, an ILS route is labelled from its last point: the
                            // name, "-", R.string.st_VPP and the point's th value.
                            infoText.append(gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).Name).append("-").append(mapView.getContext().getString(R.string.st_VPP)).append(gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size() - 1).th);
                        } else {
                            infoText.append(new File(gps_Map.ils_Route.name).getName());
                        }
                    }
            }else{
                if (gps_Map.N_rou_Active > -1) {
                    // This branch indexes every route type with gps_Map.N_ppm_Active, except
                    // hp_Route, which shows its name.
                    infoText.append(gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(gps_Map.N_ppm_Active).Name);
                } else if (gps_Map.dp_Route != null) {
                    infoText.append(gps_Map.dp_Route.ppms.get(gps_Map.N_ppm_Active).Name);
                } else if (gps_Map.hp_Route != null) {
                    infoText.append(gps_Map.hp_Route.name);
                } else if (gps_Map.ils_Route != null) {
                    infoText.append(gps_Map.ils_Route.ppms.get(gps_Map.N_ppm_Active).Name);
                }
            }
            ((gps_Map)mapView.getContext()).tv_Info.setText(infoText);
/*================================== КУРС ==========================================*/
            if (gps_Map.GP_opor!=null){
                // With no GP_opor the angle is 0, so every course text below gets no correction
                // from it.
                angleDiff = dA.get_dA(gps_Map.GP_opor, gps_Map.cur_GP);
            }else{
                angleDiff = 0;
            }
            dA_2 = angleDiff;
            // Type 0 writes tv_dM only when GP_opor exists. Otherwise the view keeps its previous
            // text. For example, 2.34 shows as "+2.3°".
            if (IxsaVio.Options.getInt("sw_Type_Kurs", 0)==0 && gps_Map.GP_opor!=null) {
                ((gps_Map)mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", angleDiff));
            }

            // Type 1 takes dM from GP_opor's altitude field when GP_opor exists. Otherwise it
            // calls set_dM with latitude, longitude and cur_H/1000, then shows dM plus angleDiff.
            if (IxsaVio.Options.getInt("sw_Type_Kurs", 0)==1){
                // Если есть текущий оорный, то получаем магн. скл. из ОП, иначе, базовое по координатам и высоте
                if (gps_Map.GP_opor!=null){
                    gps_Map.dM=gps_Map.GP_opor.getAltitude();
                }else{
                    ((gps_Map)mapView.getContext()).set_dM(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude(), gps_Map.cur_H/1000);
                }
                ((gps_Map)mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", gps_Map.dM+angleDiff));
            }
            // Type 2 shows the negated dM plus angleDiff.
            if (IxsaVio.Options.getInt("sw_Type_Kurs", 0)==2){
                ((gps_Map)mapView.getContext()).tv_dM.setText(String.format(Locale.ROOT, "%+.1f\u00b0", -gps_Map.dM+angleDiff));
            }

            // The course is set here only when there is no active route and no ILS route, as cur_K
            // − dM + angleDiff passed through F.to360.
            if (gps_Map.N_rou_Active<0 && gps_Map.ils_Route==null) {
                ((gps_Map) mapView.getContext()).setCourse(F.to360(gps_Map.cur_K - gps_Map.dM + angleDiff), "");
            }


/*================================== ВЕТЕР ==========================================*/

            if (gps_Map.bo_auto_vet || gps_Map.bo_auto_US) {
                VETER v_Vet = ((gps_Map) mapView.getContext()).cur_Vet;
                // With no wind value available, the view shows the plain R.string.st_Wind text
                // instead.
                if (v_Vet!=null){

                StringBuilder texts=new StringBuilder();

                if (gps_Map.bo_auto_vet){

                    // Speeds below 0.5 show the calm text instead of a direction and speed.
                    if (v_Vet.get_U()<0.5){
                        texts.append(mapView.getContext().getString(R.string.st_Calm));
                    }else{
                        if (gps_Map.bo_auto_full) {
                            texts.append(F.getVeter(mapView.getContext())).append("=").append(String.format(Locale.ROOT, "%1$.0f\u00b0, U=%2$.0f" + F.getU(mapView.getContext()), F.toVeter(v_Vet.get_Az(), "nav",F.getVeter(mapView.getContext())), F.toU(v_Vet.get_U(), "m/s", F.getU(mapView.getContext()))));
                        }else {
                            texts.append(String.format(Locale.ROOT, "%1$.0f\u00b0/%2$.0f", F.toVeter(v_Vet.get_Az(), "nav",F.getVeter(mapView.getContext())), F.toU(v_Vet.get_U(), "m/s",F.getU(mapView.getContext()))));
                        }
                    }
                }
                if (gps_Map.bo_auto_US){
                    double US,VP;
                    // The third side comes from the law of cosines. For example, cur_W 50, U 10
                    // and dK 0 give sqrt(2500 + 100 − 1000) = 40.
                    double dK = v_Vet.get_Az() - gps_Map.cur_K;
                    // Третья сторона треугольника скоростей по теореме косинусов
                    VP = Math.sqrt(gps_Map.cur_W * gps_Map.cur_W + v_Vet.get_U() * v_Vet.get_U() - 2 * gps_Map.cur_W * v_Vet.get_U() * Math.cos(Math.toRadians(dK)));

                    // After normalising, angles above 180 are folded into 0–180 and the sign is
                    // kept in a. For example, 300 becomes 60 with a = −1.
                    dK = F.to360(dK);
                    double a=1;
                    if (dK>180) {
                        a=-1;
                        dK=180-(dK-180);
                    }

                    // Если ветер есть и скорость не нулевая
                    if (v_Vet.get_U()>0 && VP>0) {
                        // The angle is 180 − dK minus the angle opposite cur_W, with the sign
                        // restored. For example, W 50, U 10 and dK 90 give VP ≈ 50.99, an opposite
                        // angle of about 78.69, and US ≈ 11.3. The zero checks avoid dividing by
                        // zero.
                        US = a*(180 - dK - Math.toDegrees(Math.acos((v_Vet.get_U()* v_Vet.get_U() + VP * VP - gps_Map.cur_W * gps_Map.cur_W) / 2 / v_Vet.get_U() / VP)));
                    } else {
                        US = 0;
                    }

                    // The newline separates the two parts. The trim before setText removes it when
                    // the wind part is absent.
                    texts.append("\n");

                    if (gps_Map.bo_auto_full) {
                        texts.append(mapView.getContext().getString(R.string.st_Vist)).append("=").append(String.format(Locale.ROOT, "%1$.0f"+F.getV(mapView.getContext()) + ", " + mapView.getContext().getString(R.string.st_USf) + "=%2$+.0f\u00b0", F.toV(VP, "m/s", F.getV(mapView.getContext())), US));
                    }else{
                        texts.append(String.format(Locale.ROOT,"%1$.0f/%2$+.0f\u00b0", F.toV(VP, "m/s", F.getV(mapView.getContext())), US));
                    }
                }

                ((gps_Map)mapView.getContext()).tv_Vet.setText(texts.toString().trim());
                // The text turns to the old colour when the wind sample is older than
                // auto_veter_T_act, unless lock_auto_vet is set.
                if ((gps_Map.cur_T_mc-v_Vet.get_T())>gps_Map.auto_veter_T_act && !gps_Map.lock_auto_vet) {
                    ((gps_Map)mapView.getContext()).tv_Vet.setTextColor(gps_Map.color_auto_veter_old);
                } else {
                    ((gps_Map)mapView.getContext()).tv_Vet.setTextColor(gps_Map.color_auto_veter_act);
                }
                }else{
                    ((gps_Map)mapView.getContext()).tv_Vet.setText(mapView.getContext().getString(R.string.st_Wind));
                }

            } else {
                ((gps_Map)mapView.getContext()).tv_Vet.setText("");
            }


/*================================== Время ========================================*/

            if (((gps_Map)mapView.getContext()).iv_To.getVisibility()== View.VISIBLE) {
                ((gps_Map)mapView.getContext()).tv_Time.setText(((gps_Map)mapView.getContext()).getD_Az_t(gps_Map.cur_GP));
                ((gps_Map)mapView.getContext()).set_T_Sun(false);
            } else {
                // With iv_To shown, set_T_Sun(false) runs on every frame. With it hidden,
                // set_T_Sun(false) runs only while bo_calc_sun is off.
                if (!gps_Map.bo_calc_sun) {((gps_Map)mapView.getContext()).set_T_Sun(false);}

            }


        }


    }
