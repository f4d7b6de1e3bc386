package ixsavio.gps;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;

public class overlayRoute extends Overlay {

	protected static GeoPoint cur_GP=new GeoPoint(0.0,0.0);
	private final Paint paint = new Paint();		//для прорисовок
	private final AP ap;						//переменная для вычисления координат аэропортов и ВПП
	private Point[] pts;							//для прорисовок
	private final int[] obst_vids = new int[]{1,2,3,4};

	private void draw_warn_OBST(MapView mapView, Projection pj, Canvas canvas, Rect drawingBoundingBox) {
		if (gps_Map.nav_dbs == null) 	return;
		// The offset converts warn_OBST_D (treated as metres) to degrees using one degree per
		// 1/360 of a 40,075,016.6 m circumference; e.g. 10000 gives about 0.0898. The same offset
		// is used for longitude, so the box narrows in ground distance away from the equator.
		double lat_r=cur_GP.getLatitude()-gps_Map.warn_OBST_D*360/4.00750166E07;
		double lat_l=cur_GP.getLatitude()+gps_Map.warn_OBST_D*360/4.00750166E07;
		double lon_b=cur_GP.getLongitude()-gps_Map.warn_OBST_D*360/4.00750166E07;
		double lon_t=cur_GP.getLongitude()+gps_Map.warn_OBST_D*360/4.00750166E07;
		double lat, lon;
		ZAKREP nowdo;
		// A warning entry at the head of zakrep is reused as the running nearest candidate; its
		// start point is the box corner, so any obstacle found inside the box is at least as
		// close.
		if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()){
			nowdo=gps_Map.zakrep.get(0);
			nowdo.GP.setLatitude(lat_l);
			nowdo.GP.setLongitude(lon_b);
			// An empty name marks that no obstacle has been found yet.
			nowdo.set_Name("");
		} else
			nowdo= new ZAKREP("",new GeoPoint(lat_l,lon_b),1);
		Point p1 = pj.toPixels(cur_GP,null);
		Point p2;
		paint.setColor(gps_Map.color_OBST_Peleng);
		paint.setStrokeWidth(gps_Map.width_OBST_Peleng / 3.0F);
		for (int i=0;i< gps_Map.nav_dbs.size();i++) {
			Cursor c = gps_Map.nav_dbs.get(i).rawQuery("SELECT" + " Name, Lat, Lon, H " + "FROM " + "wps" + " WHERE " + "Lat BETWEEN " + lat_r + " AND " + lat_l +
					" AND " + "Lon BETWEEN " + lon_b + " AND " + lon_t + " AND " + "Type" + " LIKE 'OBS%'", null);
			if (c.moveToFirst())
				do {
					// Obstacles lower than the current height by more than warn_OBST_dH are
					// skipped.
					if (gps_Map.cur_H-c.getInt(3)>gps_Map.warn_OBST_dH) continue;
					lat=c.getDouble(1);
					lon=c.getDouble(2);
					if (gps_Map.mode_OBST_Peleng==2){
						p2=pj.toPixels(lat,lon,null);
						pts=F.getCrossRect(p1,p2,drawingBoundingBox);
						// The line is drawn only where the bearing crosses the drawing rectangle.
						if(pts[0]==null||pts[1]==null) continue;
						canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
					}
					// With <=, the last of equally distant obstacles wins.
					if (cur_GP.distanceTo(lat,lon)<=cur_GP.distanceTo(nowdo.GP)){
						nowdo.set_Name(c.getString(0));
						nowdo.GP.setLatitude(lat);
						nowdo.GP.setLongitude(lon);
					}
				} while (c.moveToNext());
			c.close();
		}
		// Without a nearest obstacle the old warning is dropped, but its four view settings are
		// kept in obst_vids for the next warning.
		if (nowdo.get_Name().length()<1) {		//пеленга нет
			if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()) {
				for (int i=0;i<4;i++){
					obst_vids[i]=gps_Map.zakrep.get(0).get_Vid(i);
				}
				gps_Map.zakrep.remove(0);
			}
		} else {
			if (gps_Map.mode_OBST_Peleng>0){
				p2=pj.toPixels(nowdo.GP,null);
				pts=F.getCrossRect(p1,p2,drawingBoundingBox);
				if(pts[0]!=null&&pts[1]!=null) {
					paint.setStrokeWidth(gps_Map.width_OBST_Peleng);
					canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
				}
			}
			if (gps_Map.OBST_Zakrep){
				if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()) {
					for (int i=0;i<4;i++){
						nowdo.set_Vid(i,gps_Map.zakrep.get(0).get_Vid(i));
					}
					// Replacing the head entry keeps the view settings chosen for the previous
					// warning.
					gps_Map.zakrep.set(0,nowdo);
				}else{
					for (int i=0;i<4;i++){
						nowdo.set_Vid(i,((gps_Map)mapView.getContext()).get_Valid_Vid(obst_vids[i]));
					}
					gps_Map.zakrep.add(0,nowdo);
				}
			}else if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()) {
				for (int i=0;i<4;i++){
					obst_vids[i]=gps_Map.zakrep.get(0).get_Vid(i);
				}
				gps_Map.zakrep.remove(0);
			}
		}
	}

	/**
	 * At least one mark is always added, even when bp_count is below 1. A positive bp_interval
	 * gives time steps (shown as m:ss with the distance at cur_W); a negative one gives distance
	 * steps with the time they take.
	 */
	private void set_Inteval_BP(String u) {
		int i=1;
		int j,k;
		long r;
		StringBuilder s1=new StringBuilder();
		do {
			if (gps_Map.bp_interval>0){
				j=i*gps_Map.bp_interval;
				k=j%60;
				s1.append(j / 60).append(":");
				if (k < 10) {
					s1.append("0");
				}
				// For example, j=90 gives "1:30" before the plane sign.
				s1.append(k).append("\u2708 ").append(F.RoundToStr(F.toS((double)j*gps_Map.cur_W,"m",u), 10)).append(u);
				gps_Map.zakrep.add(new ZAKREP(s1.toString(),4));
			}else{
				j=-i*gps_Map.bp_interval;
				s1.append(F.RoundToStr(F.toS((double)j,"m",u), 10)).append(u).append("\u2708 ");
				// A zero cur_W makes this division infinite.
				r=Math.round((double)j/gps_Map.cur_W);
				s1.append(r / 60).append(":");
				r%=60;
				if (r < 10) {
					s1.append("0");
				}
				s1.append(r);
				gps_Map.zakrep.add(new ZAKREP(s1.toString(),4));
			}
			s1.setLength(0);
			i++;
		} while(i<=gps_Map.bp_count);
	}

	private void set_Near_AP_VPP(){
		if (gps_Map.nav_dbs == null) return;
		double lat_r=gps_Map.cur_GP.getLatitude()-gps_Map.near_AP_D*360/4.00750166E07;
		double lat_l=gps_Map.cur_GP.getLatitude()+gps_Map.near_AP_D*360/4.00750166E07;
		double lon_b=gps_Map.cur_GP.getLongitude()-gps_Map.near_AP_D*360/4.00750166E07;
		double lon_t=gps_Map.cur_GP.getLongitude()+gps_Map.near_AP_D*360/4.00750166E07;
		for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
			// A null bo_dbs means every database is used; otherwise bo_dbs needs one entry per
			// database.
			if (gps_Map.bo_dbs==null||gps_Map.bo_dbs[i]==true) {
				Cursor c = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Lat, Lon, Type, Usage, rwes FROM airports WHERE Lat BETWEEN " +
								lat_r + " AND " + lat_l + " AND Lon BETWEEN " + lon_b + " AND " + lon_t,null);
				if (c.moveToFirst()) {
					do {
						ap.Type=c.getString(3);
						ap.Usage=c.getString(4);
						// Only Type and Usage are filled before this check, so a skipped airport
						// leaves the other fields from the previous row.
						if (gps_Map.airport_not_Visible(ap.Type,ap.Usage)) continue;
						ap.iD=c.getString(0);
						ap.GP.setCoords(c.getDouble(1),c.getDouble(2));
						ap.set_rwes(c.getBlob(5));
						if (ap.rwes().length>0) {
							for (RWE r:ap.rwes()) {
								gps_Map.zakrep.add(new ZAKREP(ap.iD+"=\u2299"+r.iD,new GeoPoint(r.GP),2));
							}
						} else {
							// Airports with no runway are listed only when sw_AP_no_VPP is on.
							if (IxsaVio.Options.getBoolean("sw_AP_no_VPP",false)) 			//показывать АП без ВПП
								gps_Map.zakrep.add(new ZAKREP(ap.iD+"=\u2299??",ap.GP,2));
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}
	private void set_Near_WP(){
		if (gps_Map.nav_dbs == null) return;
		double lat_r=gps_Map.cur_GP.getLatitude()-gps_Map.near_WP_D*360/4.00750166E07;
		double lat_l=gps_Map.cur_GP.getLatitude()+gps_Map.near_WP_D*360/4.00750166E07;
		double lon_b=gps_Map.cur_GP.getLongitude()-gps_Map.near_WP_D*360/4.00750166E07;
		double lon_t=gps_Map.cur_GP.getLongitude()+gps_Map.near_WP_D*360/4.00750166E07;
		for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
			if (gps_Map.bo_dbs==null||gps_Map.bo_dbs[i]==true) {
				Cursor c = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Type, Lat, Lon FROM wps WHERE Lat BETWEEN " +
						lat_r + " AND " + lat_l + " AND Lon BETWEEN " + lon_b + " AND " + lon_t, null);
				String s=IxsaVio.Options.getString("near_WP_Type","USER");
				if (c.moveToFirst()) {
					do {
						// The type is compared in upper case with the setting as stored, so that
						// setting must be upper case to match.
						if (c.getString(1).toUpperCase().equals(s))
							gps_Map.zakrep.add(new ZAKREP(c.getString(0)+"\u272A?",
									new GeoPoint(c.getDouble(2),c.getDouble(3)),3));
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}
}
