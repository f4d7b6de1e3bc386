package ixsavio.gps;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;

// Route overlay: the band, the route lines with their frames and the distance or time markers along the route.
public class overlayRoute extends Overlay
{
    private int dL_Route = 0;   // interval between markers
    private int dL_Rou_Type = 0;    // marker mode (5..8 draw markers)
    private final Paint paint = new Paint();
    private Path path;
    private Point[] pts;   //prom var

    private void draw_Lines_Route(ArrayList<GeoPoint> points, MapView osmv, Projection T, Rect pic_Rect, Canvas canvas,
    			int width, boolean ACT_PPM)
    {
        if (points.size()<2) return;

        boolean draw_ACT_PPM = false;
        Point left_Left=null, right_Right=null; double bearing=0;
        for (int i = 0; i<points.size(); i++)
        {
            Point rt = T.toPixels(points.get(i),null);
            Point rt_next;
            if (i<points.size()-1)
                rt_next = T.toPixels(points.get(i+1),null);
            else
                rt_next = rt;
            // If two consecutive points are more than half the world width apart in pixels, this
            // point is shifted by one world width, so the segment crosses the 180° meridian
            // instead of running across the whole map.
            if (rt.x - rt_next.x >T.get_mapSize()/2) rt.offset(-T.get_mapSize(), 0);
            if (rt.x - rt_next.x <-T.get_mapSize()/2) rt.offset(T.get_mapSize(), 0);

            // Altitude carries a PPM number here. Points with altitude 0 leave the flag as it is,
            // so the highlight lasts from the active PPM point until the next numbered point.
            if (ACT_PPM && points.get(i).getAltitude()>0 && points.get(i).getAltitude()== gps_Map.N_ppm_Active) 
            	draw_ACT_PPM = true;
            if (ACT_PPM && points.get(i).getAltitude()>0 && points.get(i).getAltitude()!= gps_Map.N_ppm_Active) 
            	draw_ACT_PPM = false;
            
            // The segment is clipped to the visible rectangle. If either end is null, nothing of
            // it is visible.
            pts = F.getCrossRect(rt, rt_next, pic_Rect);
            if (pts[0]!=null&&pts[1]!=null)
            {
                // draw band
                if (width>0)
                {
                    paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Polosa", 0x20FF6000));
                    paint.setStyle       (Paint.Style.FILL);
                    path.setFillType     (Path.FillType.WINDING);
                    GeoPoint gp = (GeoPoint) T.fromPixels(pts[0].x,pts[0].y);
                    // The last point has no next point, so it keeps the bearing of the previous
                    // segment.
                    if (i<points.size()-1)
                        bearing   = points.get(i).bearingTo(points.get(i+1));
                    // The band edges lie width metres to each side of the visible segment start,
                    // perpendicular to the leg.
                    Point left_Right = T.toPixels(gp.destinationPoint(width,bearing+90), null);
                    Point right_Left = T.toPixels(gp.destinationPoint(width,bearing-90), null);
                    // A band piece joins the previous pair of edge points to the current pair, so
                    // the first visible point only stores its corners.
                    if (left_Left!=null)
                    {
                        path.rewind();
                        path.moveTo(left_Left.x, left_Left.y);
                        path.lineTo(right_Right.x, right_Right.y);
                        path.lineTo(right_Left.x, right_Left.y);
                        path.lineTo(left_Right.x, left_Right.y);
                        canvas.drawPath(path, paint);
                    }
                    else
                    {
                        left_Left = new Point();
                        right_Right = new Point();
                    }
                    left_Left.set(left_Right.x, left_Right.y);
                    right_Right.set(right_Left.x, right_Left.y);
                }

                // The last point only closes the band, because no line starts from it.
                if (i == points.size()-1) continue;
                
                if (draw_ACT_PPM)
                {
                    paint.setColor(gps_Map.color_Act_PPM);
                    paint.setStrokeWidth(gps_Map.width_Act_PPM);
                }
                else
                {
                    paint.setColor(gps_Map.color_Route);
                    paint.setStrokeWidth(gps_Map.width_LZP);
                }
                canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);

                // draw lines
                paint.setColor(gps_Map.color_Frame);
                paint.setStrokeWidth(gps_Map.width_Frame);

                int route_Lines_Frame = IxsaVio.Options.getInt("route_Lines_Frame", 0);
                if (route_Lines_Frame != 0)
                {
                    float dX,dY;
                    double  ang;
                    switch (route_Lines_Frame)
                    {
                        case 1:
                            if (!draw_ACT_PPM)
                                canvas.drawLine(pts[0].x, pts[0].y,	pts[1].x, pts[1].y, paint);
                            else
                            {
                                ang = Math.atan2(pts[1].y - pts[0].y, pts[1].x - pts[0].x) + Math.PI/2;
                                dX= (float)Math.cos(ang)* gps_Map.width_Act_PPM/2;
                                // Adding the sign moves each frame line one pixel further out, so
                                // it does not overlap the coloured stroke.
                                dX+= Math.signum(dX);
                                dY= (float)Math.sin(ang)* gps_Map.width_Act_PPM/2;
                                dY+= Math.signum(dY);
                                canvas.drawLine(pts[0].x + dX, pts[0].y + dY,pts[1].x + dX, pts[1].y + dY, paint);
                                canvas.drawLine(pts[0].x - dX, pts[0].y - dY,pts[1].x - dX, pts[1].y - dY, paint);
                            }
                            break;
                        case 2://"stripes"
                        	ang = Math.atan2(pts[1].y -pts[0].y, pts[1].x -pts[0].x) + Math.PI/2;
                        	dY = (float) Math.sin(ang)/2*(draw_ACT_PPM? gps_Map.width_Act_PPM: gps_Map.width_LZP);
                        	dY+= Math.signum(dY);
                        	dX = (float) Math.cos(ang)/2*(draw_ACT_PPM? gps_Map.width_Act_PPM: gps_Map.width_LZP);
                        	dX+= Math.signum(dX);
                            canvas.drawLine(pts[0].x + dX, pts[0].y + dY,pts[1].x + dX, pts[1].y + dY, paint);
                            canvas.drawLine(pts[0].x - dX, pts[0].y - dY,pts[1].x - dX, pts[1].y - dY, paint);
                            break;
                    }
                }
                else
                    canvas.drawLine(pts[0].x, pts[0].y,pts[1].x, pts[1].y, paint);
            }
            else
            {
                // Forgetting the corners after an invisible segment keeps the band from bridging
                // the gap with one stretched piece.
                left_Left = null;
                right_Right = null;
            }
        }

        int pos=0;                                  // position of the next marker from the beginning of the route
        int pos_To=0;                               // route length up to the end of the current segment
        int pos2 = -1;								// offset to the first marker of the active PPM, -1 when unused
        double curTime = 0;                         // current time
        GeoPoint geoPoint;

        // draw marker distance/time along the route
        if ((dL_Route>0 && dL_Rou_Type>4) || (gps_Map.cur_W>2 && dL_Rou_Type>6 && ACT_PPM))
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));
            paint.setTextSize(gps_Map.size_Font_Min_S);
            paint.setStrokeWidth(gps_Map.width_Line_Min_S);
            paint.setTextAlign(Paint.Align.LEFT);

            int L_T;

            switch (dL_Rou_Type)
            {
                // Distances are measured from the route end. pos counts metres from the last
                // point, and the offset seg_Len-pos_To+pos is taken from point ii toward ii-1.
                // Example: a first segment of 1000 m with pos 300 gives a marker 300 m from the
                // end point.
                case 5:     // down (to da start)
                    for (int ii=points.size()-1; ii>0; ii--)
                    {
                        geoPoint = points.get(ii);
                        int seg_Len = geoPoint.distanceTo(points.get(ii-1));
                        pos_To+=seg_Len;
                        double angle = points.get(ii).bearingTo(points.get(ii-1));
                        float angle1 = F.to360((float) angle + 180);
                        for(; pos<pos_To; pos+=dL_Route)
                        {
                        	Point sd = T.toPixels(points.get(ii).destinationPoint(seg_Len-pos_To+pos, angle), null);
                            // pos 0 is skipped, so no marker is drawn at the route end itself.
                            // Markers outside the picture are not drawn, but they still advance
                            // pos.
                            if ((pos>0)&&(pic_Rect.contains(sd.x, sd.y)))
                            {
                                // The canvas is rotated about the marker so the tick lies across
                                // the leg. Every rotation is undone below in reverse order.
                                canvas.rotate(angle1, sd.x, sd.y);
                                canvas.drawLine(sd.x-gps_Map.len_Line_Min_S, sd.y,
                                	sd.x + gps_Map.len_Line_Min_S, sd.y, paint);
                                // The label is turned by 180° when, with the map orientation
                                // added, it would otherwise read upside down.
                                if ((F.to360(angle1 + osmv.getMapOrientation() + 90)) > 180)
                                {
                                    canvas.rotate(180, sd.x, sd.y);
                                }
            					double dist = F.toS(pos, "m", 
            							F.getS(osmv.getContext()));
            					// Whole values are printed without a decimal place, others with
            					// one.
            					if (dist==(int)dist)
            						 canvas.drawText(String.format(Locale.ROOT,"%.0f",dist),
            								sd.x +gps_Map.len_Line_Min_S+7,sd.y, paint);
            					else
           							 canvas.drawText(String.format(Locale.ROOT,"%.1f",dist),
           									 sd.x+ gps_Map.len_Line_Min_S+7,sd.y, paint);
                                if ((F.to360(osmv.getMapOrientation() + angle1 + 90)) > 180)
                                {
                                    canvas.rotate(-180, sd.x, sd.y);
                                }
                                canvas.rotate(-angle1, sd.x, sd.y);
                            }
                        }
                    }
                    break;
                // Same as case 5, but pos counts metres from the first point along the route.
                case 6:     // distance from the start
                    for (int ii=0; ii<points.size()-1; ii++)
                    {
                        geoPoint = points.get(ii);
                        int seg_Len = geoPoint.distanceTo(points.get(ii+1));
                        pos_To+=seg_Len;
                        double angle = points.get(ii).bearingTo(points.get(ii+1));
                        float angle1 = F.to360((float) angle + 180);
                        for(; pos<pos_To; pos+=dL_Route)
                        {
                        	Point sd = T.toPixels(points.get(ii).destinationPoint(seg_Len-pos_To+pos, angle), null);
                            if ((pos>0)&&(pic_Rect.contains(sd.x, sd.y)))
                            {
                                canvas.rotate(angle1, sd.x, sd.y);
                                canvas.drawLine(sd.x-gps_Map.len_Line_Min_S, sd.y,
                                		sd.x + gps_Map.len_Line_Min_S, sd.y, paint);
                                if ((F.to360(angle1 + osmv.getMapOrientation() + 90)) > 180)
                                {
                                    canvas.rotate(180, sd.x, sd.y);
                                }
            					 double dist = F.toS(pos, "m", 
               							F.getS(osmv.getContext()));
           						if (dist==(int)dist)
           							 canvas.drawText(String.format(Locale.ROOT,"%.0f",dist),
           									 sd.x+ gps_Map.len_Line_Min_S+7,sd.y, paint);
           						else  canvas.drawText(String.format(Locale.ROOT,"%.1f",dist),
           								sd.x+ gps_Map.len_Line_Min_S+7,sd.y, paint);
                                if ((F.to360(angle1 + osmv.getMapOrientation() + 90)) > 180)
                                {
                                    canvas.rotate(-180, sd.x, sd.y);
                                }
                                canvas.rotate(-angle1, sd.x, sd.y);
                            }
                        }
                    }
                    break;
                case 7:     // CUR_PPM
                	// The interval is rebuilt here on every draw. Legs before the active PPM keep
                	// it at 0 and are skipped.
                	dL_Route = 0;
                	for (int ii = 0; ii < points.size() - 1; ii++) 
                	{
                		// Only points numbered after the active PPM set the spacing. L_T is that
                		// number minus one, used as the index into ppms.
                		if (points.get(ii).getAltitude() > gps_Map.N_ppm_Active) 
                		{
                			L_T = (int) points.get(ii).getAltitude()-1;
                			double S = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).S;
                			double t_pol = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).t_pol;
                			// Since curTime grows by 1/60 per marker, this spacing is the distance
                			// covered in one minute. Example: S 12000 with t_pol 0.5 gives 400.
                			dL_Route = (int) (S / t_pol / 60);
                            if (L_T== gps_Map.N_ppm_Active) 
                            {
                            	// R is the remaining time in minutes. curTime starts at its whole
                            	// minutes, expressed in hours.
                            	double R = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).t_ost * 60;
                                curTime = (int) R / 60.0;
                                // pos2 is the fraction of the minute that is left, scaled by the
                                // spacing. Example: R 7.4 gives curTime 7/60 and pos2
                                // 0.6·dL_Route.
                                pos2 = (int) (dL_Route * (1 - R + (int) R));
                            }
                        }
                        // A leg with spacing below 1 would never advance pos, so it is skipped.
                        if (dL_Route < 1) continue;

                        GeoPoint p1 = points.get(ii);                   // cur point
                        int seg_Len = p1.distanceTo(points.get(ii+1));
                        pos_To += seg_Len;                              // cur route pos
                        double angle = points.get(ii).bearingTo(points.get(ii+1));    // cur angle
                        float angle1 = F.to360((float)angle + 180);     // angle of text
                    	Point sd;
                        // pos is carried over from earlier legs, so marker spacing continues
                        // across the turn points.
                        for (;pos<pos_To;)
                        {
                        	sd = T.toPixels(points.get(ii).destinationPoint(seg_Len - pos_To + pos, angle), null);
                        	if ((pos>0)&&(pic_Rect.contains(sd.x, sd.y)))
                            {
                                canvas.rotate(angle1, sd.x, sd.y);
                                canvas.drawLine(sd.x-gps_Map.len_Line_Min_S, sd.y,
                	                	sd.x + gps_Map.len_Line_Min_S, sd.y, paint);
                                if ((F.to360(osmv.getMapOrientation() + angle1 + 90)) > 180)
                                {
                                    canvas.rotate(180, sd.x, sd.y);
                                }
                                canvas.drawText(F.TimeToStr(curTime,2), sd.x +gps_Map.len_Line_Min_S+7,
                	                	sd.y, paint);
                                if ((F.to360(osmv.getMapOrientation() + angle1 + 90)) > 180)
                                {
                                    canvas.rotate(-180, sd.x, sd.y);
                                }
                                canvas.rotate(-angle1, sd.x, sd.y);
                            }
                            // pos2 is applied only once, for the first step after the active PPM.
                            // After that it is reset to -1 and the regular spacing is used.
                            if (pos2<0)
                            	pos+=dL_Route;
                            else
                            {
                                pos+=pos2;
                                pos2=-1;
                            }
                            curTime+=1.0/60;
                        }
                    }
                    break;
                // Same as case 7, but the labels show clock time: the current hour is added to the
                // remaining time.
                case 8:                     // CUR_T
                	dL_Route = 0;
                    for (int ii = 0; ii < points.size() - 1; ii++) 
                    {
                    	if (points.get(ii).getAltitude() > gps_Map.N_ppm_Active) 
                    	{
                            L_T = (int) points.get(ii).getAltitude()-1;
                            double S = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).S;
                            double t_pol = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).t_pol;
                            dL_Route = (int) (S / t_pol / 60);
                            if (L_T== gps_Map.N_ppm_Active) 
                            {
                                double R = (gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).t_ost
                                		+ gps_Map.cur_T_hour%24) * 60;
                                curTime = (int) R / 60.0;
                                pos2 = (int) (dL_Route * (1 - R + (int) R));
                            }
                        }
                        if (dL_Route < 1) continue;
                        
                        GeoPoint p1 = points.get(ii);                   // the start point
                        int seg_Len = p1.distanceTo(points.get(ii+1));
                        pos_To += seg_Len;                              // current route-position
                        double angle = points.get(ii).bearingTo(points.get(ii+1));    // current direction
                        float angle1 = F.to360((float)angle + 180);
                        Point sd;
                    	for (;pos<pos_To;)
                        {
                    		sd = T.toPixels(points.get(ii).destinationPoint(seg_Len - pos_To + pos, angle), null);
                        	if ((pos>0)&&(pic_Rect.contains(sd.x, sd.y)))
                            {
                                canvas.rotate(angle1, sd.x, sd.y);
                                canvas.drawLine(sd.x-gps_Map.len_Line_Min_S, sd.y,
                	                	sd.x + gps_Map.len_Line_Min_S, sd.y, paint);
                                if ((F.to360(angle1 + osmv.getMapOrientation() + 90)) > 180)
                                {
                                    canvas.rotate(180, sd.x, sd.y);
                                }
                                canvas.drawText(F.TimeToStr(curTime,2), sd.x +gps_Map.len_Line_Min_S+7,
                	                	sd.y, paint);
                                if ((F.to360(angle1 + osmv.getMapOrientation() + 90)) > 180)
                                {
                                    canvas.rotate(-180, sd.x, sd.y);
                                }
                                canvas.rotate(-angle1, sd.x, sd.y);
                            }
                            if (pos2<0)
                            	pos+=dL_Route;
                            else
                            {
                                pos+=pos2;
                                pos2=-1;
                            }
                            curTime+=1.0/60;
                            // The time wraps past midnight back to 0..24 hours.
                            if (curTime>=24) curTime=curTime%24;
                        }
                    }
                    break;
                default:
                	break;
            }
        }
    }
    
}
