package ixsavio.gps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Map overlay that draws routes, the actual-track line and the bomb-run lines, and on every
 * non-shadow draw also recomputes the navigation readouts, the light signals and the automatic
 * switching of route points. Most state is static and shared through gps_Map, so the order of
 * steps inside draw matters.
 */
public class overlayRoute extends Overlay {

	/**
	 * Shared with other classes and refilled in place with setCoords on each draw, so any holder
	 * of this reference sees the latest position.
	 */
	protected static GeoPoint cur_GP = new GeoPoint(0.0d, 0.0d);
	private static GeoPoint wp_beg;
	private static GeoPoint wp_end;
	/**
	 * Actual-track points. draw appends the current position through addLFP and joins neighbouring
	 * points with segments.
	 */
	public static ArrayList<GeoPoint> GPs_LFP = new ArrayList<GeoPoint>();
	/**
	 * Bomb-run line points. They are drawn only while active_BP holds, and the last point is the
	 * centre of the radius_KBK circle.
	 */
	private static final ArrayList<GeoPoint> GPs_LBP = new ArrayList<GeoPoint>();
	/**
	 * Previous value of the auto-switch distance d. A value below 1 means "not yet set", so it is
	 * seeded from D_os. It is reset to 0 after every point switch, so the next draw cannot see a
	 * spurious pass.
	 */
	public static double D_last = 0.0d;
	static double D_os;
	static double Co;
	static double S_lbu;
	static double D_os_ppm;
	static boolean bo_T_KPM;

	private final Rect rect2 = new Rect();

	/**
	 * Capture radius in metres for automatic point switching. A pass counts only while d stays
	 * below this value.
	 */
	static int R_auto = 10000;
	/**
	 * Offset subtracted from D_os before the pass test: d = |D_os - D_auto|. With 0, d is simply
	 * the distance to the target point.
	 */
	static int D_auto = 0;

	private int dL_Route = 0;
	private int dL_Rou_Type = 0;

	private final Paint paint = new Paint();
	private final ArrayList<Float> al_points = new ArrayList<Float>();
	private Path path;
	private boolean bo_xron_KPM = true;

	private boolean active_BP;
	private Point[] pts;

	private final Context ctx;
	private final AP ap;
	private final Bitmap bmp_TNV;

	/**
	 * Runs once per map redraw. Besides drawing it updates aa_ILS, the readouts, the signal flags
	 * and the active route and point indices. Early returns skip every later step, including the
	 * update of D_last at the end.
	 */
	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {

		// The shadow pass is skipped, so the computations run once per frame and not twice.
		if (shadow) return;

	    // The screen anchor is computed lazily on the first draw that has valid sizes. h2 is moved
	    // down by scr_Down instead of sitting at the screen centre.
	    if (overlayInfo.h2 < 1) {
	    	overlayInfo.w2 = mapView.getWidth() >> 1;
	    	overlayInfo.h2 = Math.round(mapView.getHeight() * ((gps_Map)mapView.getContext()).scr_Down);
	    }

		if (((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.VISIBLE) {
	    	// With a rotated map the anchor is rotated about the screen centre by the map
	    	// orientation, so fromPixels returns the point actually under the marker.
	    	if (mapView.getMapOrientation() != 0f) {// Поворот карты
				final int halfHeight = mapView.getHeight() >> 1;
				final int halfHeightScaled = overlayInfo.h2 - halfHeight;
				final double rad = Math.toRadians(mapView.getMapOrientation());

	    		gps_Map.cur_GP = (GeoPoint) mapView.getProjection().fromPixels(
	    				Math.round(overlayInfo.w2 + (float)Math.sin(rad)*halfHeightScaled) ,
	    				Math.round(halfHeight + halfHeightScaled*(float)Math.cos(rad)) );
	        } else {
	        	gps_Map.cur_GP = (GeoPoint) mapView.getProjection().fromPixels(overlayInfo.w2, overlayInfo.h2);
	        }
	    }

	    // Определение источника текущих координат
	    if ((gps_Map.cur_W > 2d || !IxsaVio.Options.getBoolean("sw_Plane_Setka",true)) &&
	    		gps_Map.simLoc != null)
    		cur_GP.setCoords(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude());
    	else
    		cur_GP.setCoords(gps_Map.cur_GP.getLatitude(), gps_Map.cur_GP.getLongitude());

	    final Projection pj = mapView.getProjection();
        final Rect rect = pj.getScreenRect();

        // прямоугольник экрана, расширенный на половину размера с каждой стороны
        rect2.set(rect.left - (rect.width()/2), rect.top - (rect.height()/2),
        		rect.right + (rect.width()/2), rect.bottom + (rect.height()/2));

        // A warning about an obstacle is drawn only when a distance is set and either bearing mode
        // or pinning is on. Otherwise a stale warning pin left at the head of the list is dropped.
        if (gps_Map.warn_OBST_D > 0 &&
	    		(gps_Map.mode_OBST_Peleng > 0 || gps_Map.OBST_Zakrep))
	    	draw_warn_OBST(mapView, pj, c, rect);
	    else
	    	if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) gps_Map.zakrep.remove(0);

        // Automatic pins (nearest airfield, nearest point, interval) are cleared on every frame
        // and rebuilt just below. The loop runs backwards so removals do not shift the indices
        // still to visit.
        for (int i = gps_Map.zakrep.size()-1; i >= 0; --i)
            if (gps_Map.zakrep.get(i).isNear_AP() || gps_Map.zakrep.get(i).isNear_WP() || gps_Map.zakrep.get(i).isInterval_BP())
                gps_Map.zakrep.remove(i);

        if (gps_Map.cur_W > 2d && gps_Map.bp_interval != 0 ) set_Inteval_BP(F.getS(ctx));

        if (gps_Map.near_AP_D > 0 && gps_Map.near_AP_H >= gps_Map.cur_H && mapView.getZoomLevel() >= gps_Map.minZ_AP) set_Near_AP_VPP();

        if (gps_Map.near_WP_D > 0 && mapView.getZoomLevel() >= gps_Map.minZ_WP) set_Near_WP();

	    // заполнение массивов для вывода информации о закрепах
        if (gps_Map.zakrep.size() > 0) {
        	// The three-digit prefix "000".."999" is used as a sort key for aa_ILS rows, and the
        	// trailing rows use "-01". Above 999 pins the prefix grows wider and the ordering
        	// breaks.
        	String ind = "";
        	gps_Map.aa_ILS.clear();
    		for (int i = 0; i < gps_Map.zakrep.size(); i++) {
    			final ZAKREP z = gps_Map.zakrep.get(i);
    			if (i < 10)
    				ind = "00" + i;
    			else if (i < 100)
    				ind = "0" + i;
    			else
    				ind = String.valueOf(i);

    			if (z.isNear_AP() || z.isNear_WP() || z.isInterval_BP())
    				gps_Map.aa_ILS.add(ind + z.get_Name());
    			else {
    				// The bearing to the pin is corrected by dM. The variable angle is later
    				// reused in case 7 to hold fuel flow.
    				double angle = F.to360(cur_GP.bearingTo(z.GP) - gps_Map.dM);
    				final double distance = cur_GP.distanceTo(z.GP);
    				final String warn;
    				if (z.isWarn()) warn = "◬"; else warn = "☼";
    				// With several pins, each pin gets the compact rows chosen by get_Vid. A
    				// single pin gets the longer bo_Lock_WP layout.
    				if (gps_Map.zakrep.size() > 1) {
	    			    for (int j = 0; j < gps_Map.num_item_zakrep; j++) {
	    			        switch (z.get_Vid(j)) {
	    			        case 1: // указание курса на закреп
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + "◄" + warn + Math.round(angle) + "°");
	    			        	break;

	    			        case 2: // указание обратного пеленга
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + "►" +	warn +
	    			        			Math.round(F.to360(z.GP.bearingTo(cur_GP) - gps_Map.dM)) + "°");
	    			        	break;

	    			        case 3: //Угол возврата// определение куда повернуть самолет для возврата на закреп по кратчайшему расстоянию, R - вправо или L - влево

	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        			(angle < 180 ? ctx.getString(R.string.GPS_st_R) + Math.round(angle) :
	    			        				ctx.getString(R.string.GPS_st_L) + Math.round(360 - angle)) + "°");
	    			        	break;

	    			        case 4: //Расстояние
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        			F.RoundToStr(F.toS(distance, "m",
	    			        					F.getS(ctx)),10));
	    			        	break;

	    			        case 5: // Время
	    			        	double speed = gps_Map.cur_W;
	    			        	// Below 2 m/s, or when the user forces it, the configured default
	    			        	// speed is used. A speed of 0 shows dashes, which avoids division
	    			        	// by zero.
	    			        	if (gps_Map.cur_W < 2d ||
	    			        			IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        			speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
	    			        	if (speed > 0)
	    			        		gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        				F.TimeToStr(distance/speed/3600d,gps_Map.f_Time));
	    			        	else
	    			        		gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn + "-:--:--");
	    			        	break;

	    			        case 6: // ETA
	    			        	speed = gps_Map.cur_W;

	    			        	if (gps_Map.cur_W < 2d ||
	    			        			IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        			speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
	    			        	if (speed > 0) {
	    			        		double eta = gps_Map.cur_T_hour + distance/speed/3600d;
	    			        		// The arrival time wraps to 0..24 h. For example, 23.5 plus
	    			        		// 1.0 gives 0.5.
	    			        		while (eta >= 24d)
	    			        			eta -= 24d;
	    			        		gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        				F.TimeToStr(eta, gps_Map.f_Time, true));
	    			        	} else
	    			        		gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn + "--:--:--");
	    			        	break;

	    			        case 7: // Расход топлива; angle далее хранит расход
	    			        	speed = gps_Map.cur_W;
	    			        	if (gps_Map.cur_W < 2 ||
	    			        			IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        			speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
	                            if (gps_Map.N_rou_Active > -1)
	                                 angle = gps_Map.routes.get(gps_Map.N_rou_Active).ppms
	                                 	.get(gps_Map.N_ppm_Active).Gt;
	                            else
	                            	angle = gps_Map.default_Gt_route;
	                            // A flow below 1 is treated as not set and is replaced with the
	                            // route default. gt_km means flow per kilometre, otherwise per
	                            // hour: for example, 50 per km times 12000 m divided by 1000 gives
	                            // 600.
	                            if (angle < 1)
	                            	angle = gps_Map.default_Gt_route;

	                            if (gps_Map.gt_km)
	                                gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	                                		F.GtToStr(angle*distance/1000,mapView.getContext()));
	                            else if (speed > 0)
	                                gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	                                		F.GtToStr(angle*distance/speed/3600,mapView.getContext()));
	                            else
	                            	gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn + "---");
	    			        	break;
	    			        }
	    			    }
    				} else {
	    			    if (gps_Map.bo_Lock_WP[0])
	                        gps_Map.aa_ILS.add(ind + z.get_Name() + warn);

	    			    if (gps_Map.bo_Lock_WP[1]) // указание курса на закреп
                        	gps_Map.aa_ILS.add(ind + ctx.getString(R.string.st_PP) + warn + Math.round(angle) + "°");

	    			    if (gps_Map.bo_Lock_WP[2]) // указание обратного пеленга
		                    gps_Map.aa_ILS.add(ind + ctx.getString(R.string.st_OP) + warn +
		                    		Math.round(F.to360(z.GP.bearingTo(cur_GP) - gps_Map.dM)) + "°");

		                //Угол возврата// определение куда повернуть самолет для возврата на закреп
		                //по кратчайшему расстоянию, R - вправо или L - влево
		                double ku=F.to360(angle-gps_Map.cur_K+gps_Map.dM);
		                if (gps_Map.bo_Lock_WP[3])
		                	gps_Map.aa_ILS.add(ind + ctx.getString(R.string.st_KU) + warn +
		                			(ku < 180 ? ctx.getString(R.string.GPS_st_R) + Math.round(ku) :
		                				ctx.getString(R.string.GPS_st_L) + Math.round(360 - ku)) + "°");

		                //Расстояние
		                if (gps_Map.bo_Lock_WP[4])
		                	gps_Map.aa_ILS.add(ind + "D=" + warn +
		                			F.RoundToStr(F.toS(distance, "m",
		                					F.getS(ctx)),10));

	                    // Время
		                if (gps_Map.bo_Lock_WP[5]) {
		                    double speed = gps_Map.cur_W;
		                    if (gps_Map.cur_W < 2 ||
		                    		IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        	speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
		                    // In this layout both time rows require more than 2 m/s, so they are
		                    // hidden rather than shown with dashes.
		                    if (speed > 2) gps_Map.aa_ILS.add(ind + "t=" + warn +
		                    		F.TimeToStr(distance/speed/3600d,gps_Map.f_Time));
		                }

		                // ETA
		                if (gps_Map.bo_Lock_WP[6]) {
		                    double speed = gps_Map.cur_W;
		                    if (gps_Map.cur_W < 2 ||
		                    		IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        	speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
		                    if (speed > 2) {
		                        double eta = gps_Map.cur_T_hour + distance/speed/3600d;
		                        while (eta >= 24d)
		                            eta -= 24d;
		                        gps_Map.aa_ILS.add(ind + "T=" + warn +
		                        		F.TimeToStr(eta, gps_Map.f_Time));
		                    }
		                }

	                    // Расход топлива
	                    if (gps_Map.bo_Lock_WP[7]) {
	                        double speed = gps_Map.cur_W;
	                        if (gps_Map.cur_W < 2 ||
	                        		IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        	speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
	                        double vspomTopl;
	                        if (gps_Map.N_rou_Active > -1)
	                             vspomTopl = gps_Map.routes.get(gps_Map.N_rou_Active).ppms
	                             	.get(gps_Map.N_ppm_Active).Gt;
	                        else
	                        	vspomTopl = gps_Map.default_Gt_route;
	                        if (vspomTopl < 1)
	                        	vspomTopl = gps_Map.default_Gt_route;

	                        if (gps_Map.gt_km)
	                            gps_Map.aa_ILS.add(ind + ctx.getString(R.string.st_Gt_short) + warn +
	                            		F.GtToStr(vspomTopl*distance/1000,mapView.getContext()));
	                        else if (speed > 0)
	                            gps_Map.aa_ILS.add(ind + ctx.getString(R.string.st_Gt_short) + warn +
	                            		F.GtToStr(vspomTopl*distance/speed/3600,mapView.getContext()));
	                    }
    				}
                }
    		}
    		// The width is rewrapped here only when the "time at point" block will not rewrap it
    		// later in this same draw.
    		if (gps_Map.N_ppm_T_zad < 0)
    			((gps_Map)mapView.getContext()).setWrapWidthILS();

        } else if (gps_Map.aa_ILS.getCount() > 0)
        		gps_Map.aa_ILS.clear();

        // With no route of any kind there is nothing to navigate, so every step below is skipped.
        if (gps_Map.routes.size() < 1 && gps_Map.hp_Route == null && gps_Map.ils_Route == null) return;

		active_BP = (gps_Map.GP_TNV != null && gps_Map.GP_NBP != null);

		// Inactive routes are drawn first, so the active one is painted over them. dL_Route and
		// dL_Rou_Type carry each route's offset into draw_Lines_Route and are reset afterwards.
		for (int i = 0; i < gps_Map.routes.size(); i++) // ========== ЛЗП неактивных маршрутов
			if (i != gps_Map.N_rou_Active && gps_Map.routes.get(i).vis) {
				dL_Route = gps_Map.routes.get(i).dx;
				dL_Rou_Type = gps_Map.routes.get(i).dx_type;
        		draw_Lines_Route(gps_Map.routes.get(i).GPs_LZP, mapView, pj, rect2, c, gps_Map.routes.get(i).polosa, false);
        		drawRoute(gps_Map.routes.get(i).ppms, mapView, pj, rect, c, i); // Точки неактивного маршрута
        	}

		dL_Route = 0;
		dL_Rou_Type = 0;

		if (gps_Map.dp_Route != null) {
		    draw_Lines_Route(gps_Map.dp_Route.GPs_LZP, mapView, pj, rect2, c, gps_Map.dp_Route.polosa
		    		, gps_Map.N_rou_Active < 0);
	        drawRoute(gps_Map.dp_Route.ppms, mapView, pj, rect, c, -1);
	    }

		if (gps_Map.hp_Route != null) {
		    draw_Lines_Route(gps_Map.hp_Route.GPs_LZP, mapView, pj, rect, c, gps_Map.hp_Route.polosa,
	    			gps_Map.N_rou_Active < 0);
		    drawRoute(gps_Map.hp_Route.ppms, mapView, pj, rect, c, -2);
		}

		if (gps_Map.ils_Route != null) { // ================ ЛЗП ILS
		    draw_Lines_Route(gps_Map.ils_Route.GPs_LZP, mapView, pj, rect, c, gps_Map.ils_Route.polosa,
	    			gps_Map.N_rou_Active < 0);
		    drawRoute(gps_Map.ils_Route.ppms, mapView, pj, rect, c, -3);
		}

		if (gps_Map.N_rou_Active > -1) { // ============ ЛЗП активного маршрута
			dL_Route = gps_Map.routes.get(gps_Map.N_rou_Active).dx;
			dL_Rou_Type = gps_Map.routes.get(gps_Map.N_rou_Active).dx_type;
    		draw_Lines_Route(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP, mapView, pj, rect2, c,
    				gps_Map.routes.get(gps_Map.N_rou_Active).polosa, true);
    		drawRoute(gps_Map.routes.get(gps_Map.N_rou_Active).ppms, mapView, pj, rect, c, gps_Map.N_rou_Active); // Точки активного маршрута
    	}

		ArrayList<PPM> ppms = null;
		boolean bo_ILS_Pr = false;

    // ================ текущие и изменяемые данные =======================================

    	if (gps_Map.N_rou_Active < 0) {
    		// Priority of the active path when no regular route is active: direct-to path
    		// (dp_Route), then hp_Route, then ILS. Only ILS sets bo_ILS_Pr.
    		if (gps_Map.dp_Route != null) { // определение, какой путь активен
    			ppms=gps_Map.dp_Route.ppms;
    		}
    		else if (gps_Map.hp_Route != null) {
    			ppms=gps_Map.hp_Route.ppms;
    		} else if (gps_Map.ils_Route != null) {
    			ppms=gps_Map.ils_Route.ppms;
    			bo_ILS_Pr = true;
    		}
    	} else {
    		ppms=gps_Map.routes.get(gps_Map.N_rou_Active).ppms;
    	}
        if (ppms == null || ppms.size() < 1) return;

        // The bomb-run overlay is shown only before passing the target point. Each segment is
        // drawn twice, first in its colour and width and then as a 1 px black centre line.
        if (active_BP && gps_Map.N_ppm_Active <= gps_Map.N_ppm_Target) {
			for (int i = 1; i < GPs_LBP.size(); i++) {
				pts = F.getCrossRect(pj.toPixels(GPs_LBP.get(i), null), pj.toPixels(GPs_LBP.get(i-1), null), rect);
				if (pts[0] != null && pts[1] != null) {
					paint.setStrokeWidth(gps_Map.width_LBP);
					paint.setColor(gps_Map.color_LBP);
					c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
					paint.setStrokeWidth(1);
		        	paint.setColor(Color.BLACK);
		        	c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
				}
			}

			final Point ot = pj.toPixels(ppms.get(gps_Map.N_ppm_Target).GP, null);
	    	pts = F.getCrossRect(pj.toPixels(gps_Map.GP_TNV, null), ot, rect);
	    	if (pts[0] != null && pts[1] != null) {
	    		paint.setStrokeWidth(gps_Map.width_A);
	    		paint.setColor(gps_Map.color_A);
	    		c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
	    	}

	    	final Point o = pj.toPixels(gps_Map.GP_TNV, null);
	    	if (rect.contains(o.x, o.y)) {
	    		paint.setAlpha(255);
	    		c.drawBitmap(bmp_TNV, o.x - bmp_TNV.getWidth()/2f, o.y - bmp_TNV.getHeight()/2f, paint);
	    	}

	    	if (gps_Map.bo_desant_1 || gps_Map.bo_desant_2)

	    		if (gps_Map.radius_KBK > 0) {// окружность радиусом radius_KBK вокруг последней точки LBP
	    			path.rewind();
	    			al_points.clear();
	    			Point p1 = null;
	    			// 31 vertices with a 12° step close the circle, since 30 × 12 gives 360. Path
	    			// fills the whole circle, while the outline keeps only the parts clipped to
	    			// the screen, via al_points.
	    			for (int i=0; i<31; ++i) {
	    				final GeoPoint gp = GPs_LBP.get(GPs_LBP.size()-1).destinationPoint(gps_Map.radius_KBK,i*12);
	    				final Point p = pj.toPixels(gp, null);
	    				if (i < 1)
	    					path.moveTo(p.x, p.y);
	    				else
	    					path.lineTo(p.x, p.y);
	    				final Point p2 = pj.toPixels(gp, null);
	    				if (i >= 1) {
	    					pts = F.getCrossRect(p1, p2, rect);
	    					if (pts[0] != null && pts[1] != null) {
	    						al_points.add((float)pts[0].x);
	    						al_points.add((float)pts[0].y);
	    						al_points.add((float)pts[1].x);
	    						al_points.add((float)pts[1].y);
	    					}
	    				}
	    				p1 = p2;
	    			}

	    			paint.setColor(IxsaVio.Options.getInt("color_R_KBK", 0x20FF8000));
	    			// Fill is drawn only when the colour is translucent; an opaque colour would
	    			// hide the map, so only the outline remains.
	    			if (paint.getAlpha() < 255) {
	    				paint.setStyle(Paint.Style.FILL);
	    				path.setFillType(Path.FillType.WINDING);
	    				c.drawPath(path, paint);
	    			}
	    			paint.setStyle(Paint.Style.STROKE);
	    			paint.setStrokeWidth(7);
	    			paint.setAlpha(255);

	    			final float[] f = new float[al_points.size()];
	    			int t = 0;
	    			for (Float flt : al_points)
	    				f[t++] = (flt != null ? flt : Float.NaN);
	    			c.drawLines(f, paint);
	    		}

	    	// Each calculator that is present replaces the list with its results. If several are
	    	// on, the last one in this order wins.
	    	if (gps_Map.bo_desant_1 && ((gps_Map)mapView.getContext()).f_d_Desant_1.show_Rez) {
	    		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
	    		gps_Map.aa_ILS.addAll(((gps_Map)mapView.getContext()).f_d_Desant_1.ils_Rez);
	    	}
	    	if (gps_Map.bo_desant_2 && ((gps_Map)mapView.getContext()).f_d_Desant_2.show_Rez) {
	    		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
	    		gps_Map.aa_ILS.addAll(((gps_Map)mapView.getContext()).f_d_Desant_2.ils_Rez);
	    	}
	    	if (gps_Map.bo_bomba && ((gps_Map)mapView.getContext()).f_d_Bomba.show_Rez) {
	    		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
	    		gps_Map.aa_ILS.addAll(((gps_Map)mapView.getContext()).f_d_Bomba.ils_Rez);
	    	}
	    	if (gps_Map.bo_tar_point && ((gps_Map)mapView.getContext()).f_d_Tar.show_Rez) {
	    		if (gps_Map.aa_ILS.getCount() > 0) gps_Map.aa_ILS.clear();
	    		gps_Map.aa_ILS.addAll(((gps_Map)mapView.getContext()).f_d_Tar.ils_Rez);
	    	}

	    	if (gps_Map.aa_ILS.getCount() > 0)
	    		((gps_Map)mapView.getContext()).setWrapWidthILS();
	    }

		// Start of the leg: the current position for point 0, otherwise the previous point. Its
		// dop_GP (the turn point) is used when the turn type calls for it.
		if (gps_Map.N_ppm_Active < 1) {
			wp_beg = cur_GP;
		}
		else {
	    	if (((gps_Map.cur_V_route > 0l && ppms.get(gps_Map.N_ppm_Active - 1).Turn == 0) ||
	    			ppms.get(gps_Map.N_ppm_Active - 1).Turn==2) && ppms.get(gps_Map.N_ppm_Active - 1).dop_GP != null)
	    		wp_beg = ppms.get(gps_Map.N_ppm_Active - 1).dop_GP;
	    	else
	    		wp_beg = ppms.get(gps_Map.N_ppm_Active - 1).GP;
	    }

    	// For the last two ILS points the end of the leg stays on the point itself. In the other
    	// cases the end is moved back along the incoming leg by the distance to dop_GP, so the leg
    	// ends at the start of the turn.
    	if ((!bo_ILS_Pr || gps_Map.N_ppm_Active < ppms.size() - 2) &&
    			((gps_Map.cur_V_route < 0l && ppms.get(gps_Map.N_ppm_Active).Turn == 0) ||
    					ppms.get(gps_Map.N_ppm_Active).Turn == 3) &&
    					gps_Map.N_ppm_Active > 0 && ppms.get(gps_Map.N_ppm_Active).dop_GP != null)
    		wp_end=ppms.get(gps_Map.N_ppm_Active).GP.destinationPoint(
    				ppms.get(gps_Map.N_ppm_Active).GP.distanceTo(ppms.get(gps_Map.N_ppm_Active).dop_GP),
    						ppms.get(gps_Map.N_ppm_Active).GP.bearingTo(
    			    		ppms.get(gps_Map.N_ppm_Active - 1).dop_GP != null ?
    			    				ppms.get(gps_Map.N_ppm_Active - 1).dop_GP : ppms.get(gps_Map.N_ppm_Active - 1).GP));
    	else
    		wp_end = ppms.get(gps_Map.N_ppm_Active).GP;

        double lbuScale_ILS3 = 0d;
        boolean ils_zerk = false;

        // On the bomb run the leg is replaced by NBP→TNV. The cross-track deviation from the
        // original leg is kept in lbuScale_ILS3 when BP_LBU_LBP is off.
        if (gps_Map.N_ppm_Active == gps_Map.N_ppm_Target && active_BP) {
        	if (!IxsaVio.Options.getBoolean("BP_LBU_LBP", true))
        		lbuScale_ILS3 = wp_beg.distanceTo(cur_GP)*Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP)-wp_beg.bearingTo(wp_end)));

        	wp_beg = gps_Map.GP_NBP;
        	wp_end = gps_Map.GP_TNV;
        } else if (bo_ILS_Pr && ppms.size() == 2) {
        	lbuScale_ILS3 = ppms.get(0).dop_GP.distanceTo(cur_GP)*Math.sin(Math.toRadians(
        			ppms.get(0).dop_GP.bearingTo(cur_GP)-ppms.get(0).dop_GP.bearingTo(ppms.get(1).GP)));

        	if (IxsaVio.Options.getBoolean("LBU_Zerkalo", true)) {
        		Co = ppms.get(0).dop_GP.bearingTo(ppms.get(1).GP) - gps_Map.cur_K;
        		while (Co < 0) { Co += 360; }
        		if (Co > 90d && Co < 270d) lbuScale_ILS3 *= -1d;
        		ils_zerk = true;
        	}
        }

    	addLFP(cur_GP);	// Добавить текущую точку в линию фактического пути

    	for (int i = 1; i < GPs_LFP.size(); i++) {
    		final Point p1 = pj.toPixels(GPs_LFP.get(i), null);
    		final Point p2 = pj.toPixels(GPs_LFP.get(i-1), null);
    		// When the difference in x is more than half the map width, the segment crosses the
    		// antimeridian. Point p1 is shifted by one world width, so no line is drawn across the
    		// whole screen.
    		if (p2.x - p1.x > (pj.get_mapSize() >> 1)) p1.offset(pj.get_mapSize(),0);
    		if (p2.x - p1.x < -(pj.get_mapSize() >> 1)) p1.offset(-pj.get_mapSize(),0);
    		pts = F.getCrossRect(p1, p2, rect);
    		if (pts[0] != null && pts[1] != null) {
    			paint.setColor(gps_Map.color_Peleng);
    			paint.setStrokeWidth(gps_Map.width_LFP);
    			c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
                paint.setStrokeWidth(1);
                paint.setColor(Color.BLACK);
                c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
    		}
    	}

    	if (gps_Map.beep_Mode == 1 || gps_Map.beep_Mode == 3 ||
    			gps_Map.vibro_Mode == 1 || gps_Map.vibro_Mode == 3) {
    		final double dA = wp_end.distanceTo(cur_GP);
    		// Vibration fires once, when the distance crosses vibro_D from outside to inside. D_os
    		// must be stored afterwards, or the alarm would repeat or never fire.
    		if (dA <= gps_Map.vibro_D && D_os >= gps_Map.vibro_D)
    			((gps_Map)mapView.getContext()).start_Vibro();
    		D_os = dA;
    	} else D_os = wp_end.distanceTo(cur_GP);

		D_os_ppm = ppms.get(gps_Map.N_ppm_Active).GP.distanceTo(cur_GP);
		if (((gps_Map)mapView.getContext()).get_D_Time_PPM(IxsaVio.Options.getBoolean("cbp_GPS_TOT",true)))
			((gps_Map)mapView.getContext()).start_Vibro();

		if (gps_Map.N_ppm_T_zad >= 0) { // время в точке
			if (gps_Map.bo_Tzad_list) {
				if (ppms.get(gps_Map.N_ppm_T_zad).Name.length()<9)
		    		gps_Map.aa_ILS.add("-01" + ppms.get(gps_Map.N_ppm_T_zad).Name + "⧗");
		    	else
		    		gps_Map.aa_ILS.add("-01" + ppms.get(gps_Map.N_ppm_T_zad).Name.substring(0, 8) + "⧗");
			}
			double t_zad = ppms.get(gps_Map.N_ppm_T_zad).t_zad;
			if (!ppms.get(gps_Map.N_ppm_T_zad).t_zad_abs) {
				if (gps_Map.bo_Tzad_list) gps_Map.aa_ILS.add("-01Ч "+"⧗"+(t_zad > 0 ? "+" : "")+
						F.TimeToStr(t_zad,3));
				t_zad += gps_Map.time_4_parad;
			}
			// The target time is normalised to 0..24, and a dt below -12 h is taken as the next
			// day. For example, 0.5 at target minus 23.5 now gives -23, plus 24 gives 1 h.
			if (t_zad>=24d) t_zad -= 24d;
			if (t_zad<0d) t_zad += 24d;
			double dt = t_zad - gps_Map.cur_T_hour;
			if (dt < -12d) dt += 24d;

			// The required speed is computed only for a target time up to 12 h ahead: distance /
			// dt / 3600 gives m/s. A dt of exactly 0 gives infinity.
			if (dt >= 0d && dt <= 12d) {
				final double w = (gps_Map.N_ppm_T_zad == gps_Map.N_ppm_Active ? D_os_ppm :
					ppms.get(gps_Map.N_ppm_T_zad).d_ost)/dt/3600d;

				double timePpm = ppms.get(gps_Map.N_ppm_T_zad).t_ost - dt;

				final double dV = F.toV(w-gps_Map.cur_W,"m/s",F.getV(ctx));
				String W = String.valueOf(Math.round(F.toV(w,"m/s",F.getV(ctx))));
				String dW = (dV > 0 ? "+" : "") + Math.round(dV);

				if (gps_Map.bo_Tzad_dW)
					gps_Map.s_dW = dW; else gps_Map.s_dW = W;
				if (gps_Map.bo_Tzad_list) {
					gps_Map.aa_ILS.add("-01T=⧗"+F.TimeToStr(t_zad,3,true));
					gps_Map.aa_ILS.add("-01Δt=⧗"+(timePpm > 0 ? "+" : "")+F.TimeToStr(timePpm,3));
					gps_Map.aa_ILS.add("-01Δ" + ctx.getString(R.string.GPS_W) + "=⧗" + dW);
					gps_Map.aa_ILS.add("-01" + ctx.getString(R.string.W_potreb) + "=⧗" + W);
				}
			} else {
				if (gps_Map.bo_Tzad_list)
					gps_Map.aa_ILS.add("-01⧗" + ctx.getString(R.string.st_Time_Out));
				if (!gps_Map.s_dW.isEmpty()) gps_Map.s_dW = "";
			}
			((gps_Map)mapView.getContext()).setWrapWidthILS();
		} else if (!gps_Map.s_dW.isEmpty()) gps_Map.s_dW = "";

		    double obstacleDistance_TP = wp_beg.distanceTo(cur_GP),
		    obstacleDistance_Route = (gps_Map.N_ppm_Active < 1 ? D_os
		    		: ppms.get(gps_Map.N_ppm_Active - 1).S);

		    if (D_last < 1d)
		    	D_last = D_os;

		    Co = wp_beg.bearingTo(wp_end);

		    if (lbuScale_ILS3 != 0d)
		        S_lbu = lbuScale_ILS3;
		    else
		        S_lbu = obstacleDistance_TP*Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP)-Co));

		    // With mirroring on, when flying against the leg course the sign is flipped, so left
		    // and right match the view from the cockpit.
		    if (IxsaVio.Options.getBoolean("LBU_Zerkalo",true)) {
		    	double dK = Co - gps_Map.cur_K;
		    	while (dK < 0d) { dK += 360d; }
		        if (dK > 90d && dK < 270d && !ils_zerk)
		            S_lbu *= -1d;
		    }

		    double ort = cur_GP.bearingTo(wp_end);

		    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppms.size() - 2)
		    	gps_Map.ils_Route.set_LZP(mapView.getContext(), true);
		    else if ((gps_Map.cur_V_route != 0l && ppms.get(gps_Map.N_ppm_Active).Turn == 0) ||
		    		ppms.get(gps_Map.N_ppm_Active).Turn > 1)
		    	if (IxsaVio.Options.getBoolean("GPS_Auto_Prolet",false))
		    		if ((int)D_os / 10000 != (int)D_last / 10000) {
		    			if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0)
		    				gps_Map.ils_Route.set_LZP(mapView.getContext(), true);
		    			else gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(mapView.getContext());
		    		}
		//Расчет рек. вертик. скорости
		    if (D_os != 0d && gps_Map.cur_W> 2d) {
		    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 &&
		    			gps_Map.N_ppm_Active == ppms.size() - 1) {// с учетом расстояния D_PTP
		    		double currH = 0;
		    		switch (gps_Map.mode_ILS) {
						case 1:
							currH = gps_Map.cur_H + gps_Map.dH;
							break;
						case 2:
							currH = gps_Map.cur_H_bar;
							break;
						case 3:
							currH = gps_Map.cur_H_bar - ppms.get(gps_Map.N_ppm_Active).U;
							break;
						default:
							currH = gps_Map.cur_H;
							break;
					}
		    		gps_Map.Vy_r = (ppms.get(gps_Map.N_ppm_Active).H - currH)*gps_Map.cur_W/(D_os + gps_Map.D_PTP);
		    	} else {         //до следующей точки
		    		final double currH = (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH;
		    		gps_Map.Vy_r = (ppms.get(gps_Map.N_ppm_Active).H - currH)*gps_Map.cur_W/D_os;
		    	}
		    } else gps_Map.Vy_r = 0d;

		    double dsh = 0d;
		    if (gps_Map.GP_opor != null && !IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) // Опорная точка
		        dsh = (gps_Map.GP_opor.getLongitude() - wp_beg.getLongitude()) *
		        Math.sin(Math.toRadians(gps_Map.GP_opor.getLatitude() + wp_beg.getLatitude()) / 2d);

		    // For an orbit the second value is the bank angle for a coordinated turn: atan(W² / (R
		    // × g)). For example, W=50, R=500 gives atan(0.51), about 27°.
		    if (gps_Map.R_Orbita>0 && ppms.size()<2) {// Полет по орбите
		    	((gps_Map)mapView.getContext()).setBearing( F.to360(Co-gps_Map.dM + dsh),
		    			Math.toDegrees(Math.atan(gps_Map.cur_W*gps_Map.cur_W/gps_Map.R_Orbita/9.80665d)) );
		    } else
		    ((gps_Map)mapView.getContext()).setBearing( F.to360(Co-gps_Map.dM + dsh),
		    		F.to360(ort-gps_Map.dM + overlayInfo.dA_2));

		    // Co becomes the angle between the course of the leg and the bearing to its end,
		    // including a convergence correction. From 90° on the point is behind, and with the
		    // options on xron_kpm shows negative distance.
		    Co -= (wp_beg.getLongitude() - wp_end.getLongitude()) *
		    		Math.sin(Math.toRadians(wp_beg.getLatitude() + wp_end.getLatitude()) / 2d) + ort;
		    while (Co < (double)-180) { Co += 360;}
		    while (Co > (double)180) { Co -= 360;}
		    Co = Math.abs(Co);
		    int xron_kpm=1;
		    if (Co>=90d && ((gps_Map.ils_Route != null && IxsaVio.Options.getBoolean("ILS_Minus_D",false)) ||
		    		(gps_Map.N_rou_Active > -1 && IxsaVio.Options.getBoolean("route_Minus_D",false)))) xron_kpm=-1;

		    if (gps_Map.N_rou_Active > -1 ||
				(gps_Map.ils_Route != null && gps_Map.N_ppm_Active < ppms.size() - 2)) {
		    	double d_ostRoute = D_os;
		    	if (IxsaVio.Options.getBoolean("dist_LUR_PPM",false))d_ostRoute = D_os_ppm;

			    if (gps_Map.R_Orbita > 0 && ppms.size() < 2) ((gps_Map)mapView.getContext()).
			    	setDistance("D ", (double)gps_Map.R_Orbita, d_ostRoute);
			    else
			    switch (IxsaVio.Options.getInt("GPS_Tablo_D",0)) {
                	case 0:
                    	((gps_Map)mapView.getContext()).setDistance("D ",obstacleDistance_Route,d_ostRoute*xron_kpm);
                    	break;
                	case 1:
                    	((gps_Map)mapView.getContext()).setDistance("D ",
	                		Math.sqrt(d_ostRoute*d_ostRoute-
			                		S_lbu*S_lbu)*xron_kpm, d_ostRoute*xron_kpm);
                    	break;
                	case 2: // гипотенуза
                    	((gps_Map)mapView.getContext()).setDistance("D ",
	                		Math.sqrt((obstacleDistance_TP*obstacleDistance_TP) - (S_lbu*S_lbu)),
	                		d_ostRoute*xron_kpm);
                    	break;
                	case 3:
                    	((gps_Map)mapView.getContext()).setDistance("D ", obstacleDistance_TP, d_ostRoute*xron_kpm);
                    	break;
                	case 4:
                    	if (gps_Map.N_ppm_Target > -1)
                    	((gps_Map)mapView.getContext()).setDistance("D ", ppms.get(gps_Map.N_ppm_Target).d_ost, d_ostRoute*xron_kpm);
                    	else
                    		((gps_Map)mapView.getContext()).setDistance("D ", 50000000d, d_ostRoute*xron_kpm);
                    	break;
                	case 5:
                    	((gps_Map)mapView.getContext()).setDistance("D ", ppms.get(ppms.size()-1).d_ost, d_ostRoute*xron_kpm);
                    	break;
			    }
		    } else if (gps_Map.dp_Route != null || gps_Map.hp_Route != null)
		    	((gps_Map)mapView.getContext()).setDistance("D ",obstacleDistance_Route*xron_kpm, D_os*xron_kpm);
		    else
		    	if (gps_Map.ils_Route != null) {
		    		double d_ostRoute;
		    		if (ppms.size() >= 3 && gps_Map.N_ppm_Active != ppms.size()-1)
		    			d_ostRoute = D_os;
		    		else
		    			d_ostRoute = ppms.get(ppms.size()-1).GP.distanceTo(cur_GP);

		    		double value;
		    		boolean bo_radius = false;
		    		switch(IxsaVio.Options.getInt("ILS_D_Field_Value",0)) {
		    			case 1:
		    				value = xron_kpm*Math.sqrt((d_ostRoute*d_ostRoute) - (S_lbu*S_lbu));
		    				break;
		    			case 2:
		    				// Turn radius at bank Kren: W² / (g × tan(Kren)). For example, W=60,
		    				// Kren=30° gives about 636 m. A Kren of 0 gives infinity.
		    				value = (gps_Map.cur_W > 2d ? gps_Map.cur_W*
		    						gps_Map.cur_W/9.80665d/Math.tan(Math.toRadians(ppms.get(ppms.size()-2).Kren)) : 0d);
		    				bo_radius = true;
		    				break;
		    			default:
		    				value = xron_kpm*d_ostRoute;
		    		}

		    		double ras;
		    		switch(IxsaVio.Options.getInt("ILS_D_Field_Ras",1)) {
	    				case 0:
	    					ras = xron_kpm*d_ostRoute;
	    					break;
	    				case 2:
	    					ras = (gps_Map.cur_W > 2d ? gps_Map.cur_W*
	    							gps_Map.cur_W/9.80665d/Math.tan(Math.toRadians(ppms.get(ppms.size()-2).Kren)) : 0d);
	    					break;
	    				default:
	    					ras = xron_kpm*Math.sqrt((d_ostRoute*d_ostRoute) - (S_lbu*S_lbu));
		    		}

		    		if (bo_radius)
		    			((gps_Map)mapView.getContext()).setDistance("R ", ras, value);
		    		else
		    			((gps_Map)mapView.getContext()).setDistance("D ", ras, value);
		    	}

		    //Курс
		    double ku = ort - gps_Map.cur_K;
		    // Normalises to -180..180, so the sign gives the turn side L or R.
		    if (ku < (double)-180) ku += 360;
		    if (ku > (double)180) ku -= 360;
		    ((gps_Map)mapView.getContext()).setCourse(F.to360(gps_Map.cur_K - gps_Map.dM + overlayInfo.dA_2),
		    		(ku<0d ? ctx.getString(R.string.GPS_st_L) : ctx.getString(R.string.GPS_st_R))+
		    		F.RoundToStr(Math.abs(ku),10)+"°");

		    if (gps_Map.R_Orbita > 0 && ppms.size() < 2)
		    	S_lbu = Math.signum(ku)*(gps_Map.R_Orbita - D_os); //LBU в метрах
		    if (((gps_Map)mapView.getContext()).mode_LBU)
		    	((gps_Map)mapView.getContext()).setLBU(F.toS(S_lbu, "m", F.getS(ctx)));
		    else
		    	((gps_Map)mapView.getContext()).setLBU(ku);

		    // Время полета до точки
		    double d_H = D_os;
		    if (((gps_Map.cur_V_route < 0l && ppms.get(gps_Map.N_ppm_Active).Turn == 0) ||
		    		ppms.get(gps_Map.N_ppm_Active).Turn==3) && IxsaVio.Options.getBoolean("time_LUR_PPM",true))
		    	d_H = D_os_ppm;

		    double t_rel = -1d, t_abs = -1d;
		    if (gps_Map.cur_W > 2d) {
		    	// Time in hours is metres / 3600 / m/s. For example, 36000 m at 50 m/s gives 0.2
		    	// h.
		    	t_rel = d_H/3600/gps_Map.cur_W;
		    	t_abs = gps_Map.cur_T_hour + t_rel;
		    	while (t_abs > 24d)
		    		t_abs -= 24d;
		    }

		    ((gps_Map)mapView.getContext()).setTime(t_rel, t_abs,0);
		    int color_flag=0;
		    if (gps_Map.N_ppm_Active <= gps_Map.N_ppm_Target) {
		    	if (gps_Map.cur_W > 2d) {
		    		t_rel = ppms.get(gps_Map.N_ppm_Target).t_ost;
		    		t_abs = gps_Map.cur_T_hour + t_rel;
		    		while (t_abs > 24d)
		    			t_abs -= 24d;
		    	}
		    	else
		    		t_abs = -1d;
		    	color_flag = 4;
		    } else if (bo_T_KPM) {
		    	if (gps_Map.cur_W > 2d) {
		    		t_rel = ppms.get(ppms.size() - 1).t_ost;
		    		t_abs = gps_Map.cur_T_hour + t_rel;
		    		while (t_abs > 24d)
		    			t_abs = t_abs - 24d;
		    	}
		    	else
		    		t_abs = -1d;
		    	color_flag = -4;
		    } else {
		    	t_rel = -1d;
		    	t_abs = -1d;
		    	color_flag = 4;
		    }
		    ((gps_Map)mapView.getContext()).setTime(t_rel, t_abs,color_flag);

		    ((gps_Map)mapView.getContext()).set_Gt();
			boolean bo_visible = false;

		    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 &&
		    		gps_Map.N_ppm_Active == ppms.size() - 1) {
                // On the last ILS point d_H is reused as the distance minus Gt of the point. It
                // drives the RWE signals below.
                d_H = D_os - ppms.get(gps_Map.N_ppm_Active).Gt;
                bo_visible = true;
		    }

		    // Световые сигналы: выключение
			if ((((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 || ((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 ||
					((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3) &&
					((Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) ||
					(gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) ||
					D_os > Math.max(Math.max(gps_Map.D_Sign_1,gps_Map.D_Sign_2),gps_Map.D_Sign_3))) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 = false;
				bo_visible = true;
			}

			if ((((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 || ((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 ||
					((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3) &&
					((Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) ||
					Math.abs(S_lbu) < Math.min(Math.min(gps_Map.D_Sign_B_1,gps_Map.D_Sign_B_2),gps_Map.D_Sign_B_3))) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 = false;
				bo_visible = true;
			}

			if ((((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 || ((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 ||
					((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3) &&
					(Co >= 90 || gps_Map.N_rou_Active > -1 ||
					d_H > Math.max(Math.max(gps_Map.D_Sign_RWE_1,gps_Map.D_Sign_RWE_2),gps_Map.D_Sign_RWE_3))) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 = false;
				bo_visible = true;
			}

			// Световые сигналы: включение
			if (!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 && D_os < gps_Map.D_Sign_1 && xron_kpm > 0 &&
					!(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 = false;

				bo_visible = true;
			} if (Math.abs(S_lbu) > gps_Map.D_Sign_B_1 && gps_Map.D_Sign_B_1 > 0d && !(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) &&
					!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 = false;

				bo_visible = true;
			}

			if (d_H<gps_Map.D_Sign_RWE_1 &&
		    		Co < 90 && !((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 = true;
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 = false;
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 = false;

		    	bo_visible = true;
		    }

			if (!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 && gps_Map.D_Sign_2 > 0d && D_os < gps_Map.D_Sign_2 && xron_kpm > 0 &&
					!(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 = false;

				bo_visible = true;
			}
			if (Math.abs(S_lbu) > gps_Map.D_Sign_B_2 && gps_Map.D_Sign_B_2 > 0d && !(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) &&
					!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 = false;

				bo_visible = true;
			}

			if (d_H<gps_Map.D_Sign_RWE_2 &&
					Co < 90 && !((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 = false;

				bo_visible = true;
			}

			// Signal 3 also fires after passing the point (xron_kpm < 0), unless switching off on
			// reverse heading is enabled.
			if (!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 && gps_Map.D_Sign_3 > 0d &&
					(D_os < gps_Map.D_Sign_3 || xron_kpm < 0 && !IxsaVio.Options.getBoolean("sw_Svet_Off", false)) &&
					!(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 = true;

				bo_visible = true;
			}
			if (Math.abs(S_lbu) > gps_Map.D_Sign_B_3 && gps_Map.D_Sign_B_3 > 0d && !(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) &&
					!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 = true;

				bo_visible = true;
			}

			if (d_H<gps_Map.D_Sign_RWE_3 &&
					Co < 90 && !((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 = true;

				bo_visible = true;
			}
		    if (bo_visible) ((gps_Map)mapView.getContext()).scr_FL.invalidate();

    if (gps_Map.hp_Route != null) return;

    // Passing point 4 of an ILS jumps straight to the last point. It returns here, so the generic
    // auto-switch below cannot advance once more in the same frame.
    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.ils_Route.go_4PT && gps_Map.n_Prolet_PPM < 3) // проход 4П ИЛС
    	{gps_Map.N_ppm_Active = ppms.size() - 1;
    	gps_Map.ils_Route.go_4PT = false;
    	gps_Map.ils_Route.set_LZP(mapView.getContext(), true);
    	if (IxsaVio.Options.getBoolean("sw_ChO_PPM",true)) ((gps_Map)mapView.getContext()).set_GP_opor();
    	((gps_Map)mapView.getContext()).set_Near_Target();
    	((gps_Map)mapView.getContext()).setTitleText();
    	((gps_Map)mapView.getContext()).setH();
    	D_last = 0d;
    	return;
    } else if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 && gps_Map.N_ppm_Active == ppms.size() - 2)
    		return;

    // A pass is detected when d has started to grow (D_last - d < 0) inside R_auto, which marks
    // the closest approach.
    double d = Math.abs(D_os - D_auto);

    // At the end of a direct-to path the flight returns to the route and point saved when the path
    // was built. Auto-switching is blocked while the marker is shown in flight.
    if ((gps_Map.dp_Route != null && gps_Map.n_Prolet_PPM < 3 &&
    		d < R_auto && D_last - d	 < 0 && gps_Map.N_ppm_Active == ppms.size() - 1) &&
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.INVISIBLE ||
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.VISIBLE && gps_Map.cur_W < 2d))) {
    			// возврат к маршруту, с которого был построен dp_Route
    			gps_Map.N_rou_Active = gps_Map.dp_Route.rou_Active;
    			gps_Map.N_ppm_Active = gps_Map.dp_Route.ppm_Active;
    			gps_Map.dp_Route = null;
    			gps_Map.routes.get(gps_Map.N_rou_Active).set_LZP(mapView.getContext());
    			((gps_Map)mapView.getContext()).set_Near_Target();
    			((gps_Map)mapView.getContext()).setTitleText();
    			D_last = 0d;
    			((gps_Map)mapView.getContext()).setH();
    			return;
    	}
    if (gps_Map.N_ppm_Active < ppms.size() - 1)
    	if (!bo_xron_KPM) bo_xron_KPM = true;

    if (gps_Map.n_Prolet_PPM < 3 &&
    		d < R_auto && D_last - d < 0 &&	(gps_Map.N_ppm_Active != gps_Map.N_ppm_Target || gps_Map.n_Prolet_PPM != 2) &&
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.INVISIBLE ||
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.VISIBLE && gps_Map.cur_W < 2d))) {
    	// автоматическая смена точек при пролете; построение ИЛС по имени точки
    	if (gps_Map.N_rou_Active > -1 && gps_Map.N_ppm_Active > -1 && gps_Map.nav_dbs != null) {
    		// Point names like APT(...)RWY(...), in Latin or Cyrillic letters, create an ILS
    		// approach to that airfield runway. Databases are tried in order, and the first one
    		// where the airfield is found ends the draw, whether or not the runway matched.
    		final Matcher m = Pattern.compile("[A\u0410][P\u042D][T\u0420][(\\[{](.+?)[)\\]}][R\u0412][W\u041F][Y\u041F][(\\[{](.+?)[)\\]}]")
    				.matcher(ppms.get(gps_Map.N_ppm_Active).Name);
    		if (m.find()) {
    			for (int n = 0; n < gps_Map.nav_dbs.size(); n++) {
    				final Cursor cursor = gps_Map.nav_dbs.get(n).
    				rawQuery("SELECT rwes FROM airports WHERE iD LIKE ? LIMIT 1", new String[] { m.group(1) });
    				if (!cursor.moveToFirst()) {
    					cursor.close();
    					continue;
    				}
    				ap.set_rwes(cursor.getBlob(0));
    				for (RWE rwe : ap.rwes())
    					if (rwe.iD.equals(m.group(2))) {
    						D_last = 0d;
    						((gps_Map)mapView.getContext()).create_ILS(rwe, 0, m.group(1), true, true);
    						break;
    					}
    				cursor.close();
    				if (((gps_Map.bo_xron_GPS && !gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    						gps_Map.xron_time != null && gps_Map.cur_W > 2d &&
    						bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    						rec_DB_trk_Or_xron(false, 2);
    				return;
    			}
    		}
    	}

    	// At the last point of a route with a prepared ILS, control passes to the ILS. The route
    	// and point are saved in ils_Route so the flight can return to them.
    	if (gps_Map.N_rou_Active > -1 && gps_Map.N_ppm_Active == ppms.size() - 1 &&
    			gps_Map.n_Prolet_PPM < 3 && gps_Map.ils_Route != null){
    			if (((gps_Map.bo_xron_GPS && !gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    			gps_Map.xron_time != null && gps_Map.cur_W > 2d &&
    			bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    			rec_DB_trk_Or_xron(false, 2);
    			bo_xron_KPM = false;
    			gps_Map.ils_Route.rou_Active = gps_Map.N_rou_Active;
    			gps_Map.ils_Route.ppm_Active = gps_Map.N_ppm_Active;
    			gps_Map.N_rou_Active = -1;
    			if (IxsaVio.Options.getBoolean("ILS_To_Torec",false))
    				((gps_Map)mapView.getContext()).set_Near_PPM();
    			else if (IxsaVio.Options.getBoolean("route_AutoSet",false))
    				((gps_Map)mapView.getContext()).set_Near_PPM();
    			else
    				gps_Map.N_ppm_Active = 0;
    	} else if (gps_Map.N_ppm_Active == ppms.size() - 1 && gps_Map.n_Prolet_PPM == 0 && gps_Map.routes.size() > 1) {
    		if (((gps_Map.bo_xron_GPS &&
    		    		!gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    		    		gps_Map.xron_time != null && gps_Map.cur_W > 2d &&
    		    		gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    		    		rec_DB_trk_Or_xron(false, 2);
    		int _rou = gps_Map.N_rou_Active;
    		((gps_Map)mapView.getContext()).stopRoute(true);
    		// Moves cyclically to the next visible route. When no route is visible this loop never
    		// ends.
    		do {
    			if (++_rou == gps_Map.routes.size()) _rou = 0;
    		} while (!gps_Map.routes.get(_rou).vis);// пропускать не отображаемые на карте маршруты

    		gps_Map.N_rou_Active = _rou;
    		if (IxsaVio.Options.getBoolean("route_AutoSet",false))
    			((gps_Map)mapView.getContext()).set_Near_PPM();

    		((gps_Map)mapView.getContext()).iv_PPM_Plus.setVisibility(ImageView.VISIBLE);
    		((gps_Map)mapView.getContext()).iv_PPM_Minus.setVisibility(ImageView.VISIBLE);
    	} else {
    		if (((gps_Map.bo_xron_GPS &&
    				!gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    				gps_Map.xron_time != null && gps_Map.cur_W > 2d && gps_Map.N_rou_Active > -1 &&
    				bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    				rec_DB_trk_Or_xron(false, 2);
    		// At the last point the index stays. bo_xron_KPM is cleared, so the pass at that point
    		// is recorded only once.
    		if (gps_Map.N_ppm_Active < ppms.size() - 1) {
    			gps_Map.N_ppm_Active++;
    		} else if (bo_xron_KPM) bo_xron_KPM = false;
    	}
    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0)
    		gps_Map.ils_Route.set_LZP(mapView.getContext(), true);

	    if (IxsaVio.Options.getBoolean("sw_ChO_PPM",true)) ((gps_Map)mapView.getContext()).set_GP_opor();
	    ((gps_Map)mapView.getContext()).set_Near_Target();
	    ((gps_Map)mapView.getContext()).setTitleText();
	    ((gps_Map)mapView.getContext()).setH();
	    D_last = 0d;
	    return;
    }
    // Stored for the next frame's comparison only when no switch happened and the draw was not
    // left earlier.
    D_last = d;
	}

}
