/*
 * Draws navigation objects over an osmdroid map on each frame: airspace areas, radar lines from
 * gps_Map.radars, runway touch points, airways, bearing lines from gps_Map.pelengs, recorded and
 * viewed tracks, waypoints and obstacles, holding patterns and airports. The constructor decodes
 * the icons once and scales them to a fraction of the screen diagonal. draw() skips the shadow
 * pass, passes the visible latitude and longitude bounds held in overlayLines to drawObj, and then
 * may draw the plane bitmap on top. drawObj handles one layer after another, each gated by a zoom
 * threshold and gps_Map flags, so later layers paint over earlier ones. Most layers query every
 * enabled SQLite database in gps_Map.nav_dbs, project rows to pixels and clip segments to the
 * screen with F.getCrossRect. All layers share one Paint, Path, bounds Rect and scratch points, so
 * each layer sets the paint properties it relies on before drawing.
 */
package ixsavio.gps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Keeps the scaled icons and the scratch drawing objects as fields, so draw calls reuse them
 * rather than building them again each frame.
 */
public class overlayObj extends Overlay{
	/**
	 * Scratch screen points shared by every layer and by draw(); in the area outline loop pt2
	 * carries the previous vertex into pt1.
	 */
	private Point pt1,pt2;
	private final Paint paint = new Paint();
	private final Path path = new Path();
	private final Rect bounds = new Rect();
	/**
	 * Obstacles held back during the waypoint layer when obstacle thinning is on; the list is
	 * cleared at the start of that layer and drawn after all databases are read.
	 */
	private final ArrayList<WP> al_OBST = new ArrayList<WP>();
	/**
	 * Scratch GeoPoint for airway label midpoints and track ribbons; the airway layer replaces it
	 * with the point returned by destinationPoint, and the track layers test it for null before
	 * calling setCoords.
	 */
	private GeoPoint GP = new GeoPoint(0d,0d);
	/**
	 * Reused for every airport row instead of a new object per row; its GP is created in the
	 * constructor because the airport loop only calls setCoords on it.
	 */
	private final AP ap = new AP();
	private Bitmap bmpFix,bmpFix_nr,bmpWpt,bmpTwpt,bmpRNAV,bmpRNAV_nr,bmpHOLD_R,bmpHOLD_L;
	/**
	 * Obstacle icon size as a fraction of the screen diagonal; it also scales the distance used to
	 * thin out crowded obstacles in the waypoint layer.
	 */
	private final float koef_OBST;
	private Bitmap bmpOBST,bmpOBST_L,bmpOPRS,bmpOPRM,bmpRSBN,bmpNDB,bmpNDB_DME,bmpVOR,bmpDME,bmpVOR_DME,bmpTACAN,bmpVORTAC,
	bmpDesant,bmpTarget,bmpUser,bmpTown_S,bmpTown_M,bmpTown_L,
		bmpAP_civ,bmpAP_mil,bmpAP_civ_mil,bmpAP_civ_hel,bmpAP_mil_hel,bmpAP_civ_mil_hel,bmpAP_civ_sea,bmpAP_mil_sea,
		bmpAP_civ_mil_sea,bmpAP_dos,bmpAP_aon,bmpAP_user,bmpAP_user_hel,bmpAP_user_sea;
	/**
	 * Orders waypoints by height H from low to high, so the thinning pass compares each obstacle
	 * only with obstacles of equal or greater height.
	 */
	private final Comparator<WP> comp_WP_H;
	
	
	overlayObj(Context context) {
		// Must not be null, since drawObj calls ap.GP.setCoords for each airport row.
		ap.GP = new GeoPoint(0d,0d);
		
		// Winding fill makes a self-crossing area outline fill fully instead of leaving alternate
		// holes.
		path.setFillType(Path.FillType.WINDING);
		paint.setAntiAlias(true);

		// Screen diagonal in pixels, the base for every icon size; for 1080x1920 it is
		// sqrt(1166400+3686400) ≈ 2202.9.
		float dist= (float) Math.sqrt
			(context.getResources().getDisplayMetrics().widthPixels*context.getResources().getDisplayMetrics().widthPixels
		  		+context.getResources().getDisplayMetrics().heightPixels*context.getResources().getDisplayMetrics().heightPixels);
		
		// Icon side is a percent of the diagonal taken from options; with the default 1.19 and a
		// 2202.9 px diagonal, round(26.2) gives 26 px for fix, waypoint and RNAV icons.
		int i=Math.round(IxsaVio.Options.getFloat("size_icon_WP", 1.19f)*dist/100);
		// Each icon is decoded at resource size and then swapped for a square copy i by i pixels;
		// the field keeps only the scaled bitmap.
		bmpFix= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.fix);
		bmpFix= Bitmap.createScaledBitmap(bmpFix,i,i,false);
		bmpFix_nr= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.fix_nr);
		bmpFix_nr= Bitmap.createScaledBitmap(bmpFix_nr,i,i,false);
		bmpWpt= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.wpt);
		bmpWpt= Bitmap.createScaledBitmap(bmpWpt,i,i,false);
		bmpTwpt= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.twpt);
		bmpTwpt= Bitmap.createScaledBitmap(bmpTwpt,i,i,false);
		bmpRNAV= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rnav);
		bmpRNAV=Bitmap.createScaledBitmap(bmpRNAV,i,i,false);
		bmpRNAV_nr= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rnav_nr);
		bmpRNAV_nr=Bitmap.createScaledBitmap(bmpRNAV_nr,i,i,false);

		// Holding icons use their own factor; the default 3.0 gives round(66.1) = 66 px on a
		// 2202.9 px diagonal.
		i=Math.round(IxsaVio.Options.getFloat("size_icon_Hold", 3.0f)*dist/100);
        bmpHOLD_R= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.hold_r);
        bmpHOLD_R=Bitmap.createScaledBitmap(bmpHOLD_R,i,i,false);
        bmpHOLD_L= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.hold_l);
        bmpHOLD_L=Bitmap.createScaledBitmap(bmpHOLD_L,i,i,false);

		// Stored as a fraction, so the default 1.39 becomes 0.0139 and is reused for the thinning
		// distance in the waypoint layer.
		koef_OBST=IxsaVio.Options.getFloat("size_icon_OBST", 1.39f)/100;

		// Obstacle icon side: 0.0139 × 2202.9 ≈ 30.6, rounded to 31 px.
		i=Math.round(koef_OBST*dist);
		bmpOBST= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.obst);
		bmpOBST=Bitmap.createScaledBitmap(bmpOBST,i,i,false);
		bmpOBST_L= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.obst_lt);
		bmpOBST_L=Bitmap.createScaledBitmap(bmpOBST_L,i,i,false);

		// Radio navaid, drop, target and user icons share one size; the default 1.54 gives about
		// 34 px on a 2202.9 px diagonal.
		i=Math.round(IxsaVio.Options.getFloat("size_icon_RNT", 1.54f)*dist/100);
		bmpOPRS= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.oprs);
		bmpOPRS=Bitmap.createScaledBitmap(bmpOPRS,i,i,false);
		bmpOPRM= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.oprm);
		bmpOPRM=Bitmap.createScaledBitmap(bmpOPRM,i,i,false);
		bmpRSBN= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rsbn);
		bmpRSBN=Bitmap.createScaledBitmap(bmpRSBN,i,i,false);
		bmpNDB= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ndb);
		bmpNDB=Bitmap.createScaledBitmap(bmpNDB,i,i,false);
		bmpNDB_DME= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ndb_dme);
		bmpNDB_DME=Bitmap.createScaledBitmap(bmpNDB_DME,i,i,false);
		bmpVOR= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vor);
		bmpVOR=Bitmap.createScaledBitmap(bmpVOR,i,i,false);
		bmpDME= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.dme);
		bmpDME=Bitmap.createScaledBitmap(bmpDME,i,i,false);
		bmpVOR_DME= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vor_dme);
		bmpVOR_DME=Bitmap.createScaledBitmap(bmpVOR_DME,i,i,false);
		bmpTACAN= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.tacan);
		bmpTACAN=Bitmap.createScaledBitmap(bmpTACAN,i,i,false);
		bmpVORTAC= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vortac);
		bmpVORTAC=Bitmap.createScaledBitmap(bmpVORTAC,i,i,false);
		bmpDesant= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.desant);
		bmpDesant=Bitmap.createScaledBitmap(bmpDesant,i,i,false);
		bmpTarget= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.target);
		bmpTarget=Bitmap.createScaledBitmap(bmpTarget,i,i,false);
		bmpUser= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.user);
		bmpUser=Bitmap.createScaledBitmap(bmpUser,i,i,false);

		// Town icons; the default 1.57 gives about 35 px on a 2202.9 px diagonal.
		i=Math.round(IxsaVio.Options.getFloat("size_icon_Town", 1.57f)*dist/100);
		bmpTown_S= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_s);
		bmpTown_S=Bitmap.createScaledBitmap(bmpTown_S,i,i,false);
		bmpTown_M= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_m);
		bmpTown_M=Bitmap.createScaledBitmap(bmpTown_M,i,i,false);
		bmpTown_L= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_l);
		bmpTown_L=Bitmap.createScaledBitmap(bmpTown_L,i,i,false);

        // Airport icons; the default 1.75 gives round(38.55) = 39 px on a 2202.9 px diagonal. This
        // width also offsets the bearing-line labels in the peleng layer.
        i=Math.round((IxsaVio.Options.getFloat("size_icon_AP", 1.75f)*dist)/100);
		bmpAP_civ= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ);
		bmpAP_civ=Bitmap.createScaledBitmap(bmpAP_civ,i,i,false);
		bmpAP_mil= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil);
		bmpAP_mil=Bitmap.createScaledBitmap(bmpAP_mil,i,i,false);
		bmpAP_civ_mil= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil);
		bmpAP_civ_mil=Bitmap.createScaledBitmap(bmpAP_civ_mil,i,i,false);
		bmpAP_civ_hel= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_hel);
		bmpAP_civ_hel=Bitmap.createScaledBitmap(bmpAP_civ_hel,i,i,false);
		bmpAP_mil_hel= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil_hel);
		bmpAP_mil_hel=Bitmap.createScaledBitmap(bmpAP_mil_hel,i,i,false);
		bmpAP_civ_mil_hel= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil_hel);
		bmpAP_civ_mil_hel=Bitmap.createScaledBitmap(bmpAP_civ_mil_hel,i,i,false);
		bmpAP_civ_sea= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_sea);
		bmpAP_civ_sea=Bitmap.createScaledBitmap(bmpAP_civ_sea,i,i,false);
		bmpAP_mil_sea= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil_sea);
		bmpAP_mil_sea=Bitmap.createScaledBitmap(bmpAP_mil_sea,i,i,false);
		bmpAP_civ_mil_sea= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil_sea);
		bmpAP_civ_mil_sea=Bitmap.createScaledBitmap(bmpAP_civ_mil_sea,i,i,false);
		bmpAP_dos= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_dos);
		bmpAP_dos=Bitmap.createScaledBitmap(bmpAP_dos,i,i,false);
		bmpAP_aon= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_aon);
		bmpAP_aon=Bitmap.createScaledBitmap(bmpAP_aon,i,i,false);
		bmpAP_user= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user);
		bmpAP_user=Bitmap.createScaledBitmap(bmpAP_user,i,i,false);
		bmpAP_user_hel= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user_hel);
		bmpAP_user_hel=Bitmap.createScaledBitmap(bmpAP_user_hel,i,i,false);
		bmpAP_user_sea= BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user_sea);
		bmpAP_user_sea=Bitmap.createScaledBitmap(bmpAP_user_sea,i,i,false);

        // Subtracting heights returns a negative value when o1 is lower, so Collections.sort puts
        // the lowest obstacle first.
        comp_WP_H = new Comparator<WP>() {
            @Override
            public int compare(WP o1, WP o2) {
                return o1.H - o2.H;
            }
        };
    }

	/**
	 * Picks the label text colour for a waypoint type by substring tests on the upper-cased type,
	 * so branch order decides overlaps: "VOR-DME" and "VORTAC" contain "DME" or "TAC" and get the
	 * DME colour, never the radio navaid colour, and "FIX-NR" falls under FIX. Types that match no
	 * branch, such as WPT or TOWN-S, get the general text colour.
	 */
	private int getColorWP(final String Type) {
		String st=Type.toUpperCase(Locale.getDefault());
		if (st.contains("DME")||st.contains("TAC")||st.equals("RSBN"))
			return IxsaVio.Options.getInt("color_GPS_DME_Nadpis", -16744448);
		else if (st.contains("NDB")||st.contains("VOR")||st.contains("OPRS")||st.contains("OPRM")) 
			return IxsaVio.Options.getInt("color_GPS_RNT_Nadpis", -8364032);
		else if (st.contains("FIX")) 
			return IxsaVio.Options.getInt("color_GPS_FIX_Nadpis", -8388480);
		else if (st.contains("RNAV")) 
			return IxsaVio.Options.getInt("color_GPS_RNAV_Nadpis", -49152);
		else if (st.contains("TWPT")) 
			return IxsaVio.Options.getInt("color_GPS_TWPT_Nadpis", -16760577);
		else if (st.contains("OBST")) 
			return IxsaVio.Options.getInt("color_GPS_OBST_Nadpis", -8388480);
		else
	    	return  IxsaVio.Options.getInt("color_GPS_Text_Nadpis", -8388480);		
    }
	
    /**
     * Uses the same branch order as getColorWP for the label background, so a type's text and
     * background always come from the same category.
     */
    private int getColorFon(final String Type) {
    	String st=Type.toUpperCase(Locale.getDefault());
		if (st.contains("DME")||st.contains("TAC")||st.equals("RSBN"))
			return IxsaVio.Options.getInt("color_GPS_Fon_DME", -2139062144);
		else if (st.contains("NDB")||st.contains("VOR")||st.contains("OPRS")||st.contains("OPRM")) 
			return IxsaVio.Options.getInt("color_GPS_Fon_RNT", -2139062144);
		else if (st.contains("FIX")) 
			return IxsaVio.Options.getInt("color_GPS_Fon_FIX", -2139062144);
		else if (st.contains("RNAV")) 
			return IxsaVio.Options.getInt("color_GPS_Fon_RNAV", -2139062144);
		else if (st.contains("TWPT")) 
			return IxsaVio.Options.getInt("color_GPS_Fon_TWPT", -2139062144);
		else if (st.contains("OBST")) 
			return IxsaVio.Options.getInt("color_GPS_Fon_OBST", -2139062144);
		else
	    	return  IxsaVio.Options.getInt("color_GPS_Fon_Nadpis", -2139062144);
    }
	
/**
 * Unlike the colour methods this matches the whole upper-cased type, so "fix-nr" finds bmpFix_nr
 * but "FIX NR" or any unknown type gets bmpUser.
 */
private Bitmap getWP_bmp(final String Type){
	Bitmap bmp;
	String st=Type.toUpperCase(Locale.getDefault());
	if (st.equals("FIX")) 
		bmp=bmpFix;
	else if (st.equals("FIX-NR")) 
		bmp=bmpFix_nr;
	else if (st.equals("NDB")) 
		bmp=bmpNDB;
	else if (st.equals("NDB-DME")) 
		bmp=bmpNDB_DME;
	else if (st.equals("VOR")) 
		bmp=bmpVOR;
	else if (st.equals("DME"))
		bmp=bmpDME;
	else if (st.equals("VOR-DME")) 
		bmp=bmpVOR_DME;
	else if (st.equals("OPRM")) 
		bmp=bmpOPRM;
	else if (st.equals("OPRS")) 
		bmp=bmpOPRS;
	else if (st.equals("RSBN")) 
		bmp=bmpRSBN;
	else if (st.equals("RNAV")) 
		bmp=bmpRNAV;
	else if (st.equals("RNAV-NR")) 
		bmp=bmpRNAV_nr;
	else if (st.equals("WPT")) 
		bmp=bmpWpt;
	else if (st.equals("TWPT")) 
		bmp=bmpTwpt;
	else if (st.equals("TACAN")) 
		bmp=bmpTACAN;
	else if (st.equals("VORTAC")) 
		bmp=bmpVORTAC;
	else if (st.equals("OBST")) 
		bmp=bmpOBST;
	else if (st.equals("OBST-LT")) 
		bmp=bmpOBST_L;
	else if (st.equals("DESANT")) 
		bmp=bmpDesant;
	else if (st.equals("TARGET")) 
		bmp=bmpTarget;
	else if (st.equals("TOWN-S")) 
		bmp=bmpTown_S;
	else if (st.equals("TOWN-M")) 
		bmp=bmpTown_M;
	else if (st.equals("TOWN-L")) 
		bmp=bmpTown_L;
	else 
		bmp=bmpUser;

	return bmp;
}

/**
 * Chooses the airport icon from the Type and Use strings. Combined civil-and-military types are
 * tested first so the single CIV branch cannot catch them. For CIV types HEL is tested before SEA,
 * while for MIL types SEA comes first. Example: Type "CIV/MIL", Use "HEL" gives bmpAP_civ_mil_hel.
 * A USER type whose Use has neither HEL nor SEA reaches DOS and AON and then falls back to
 * bmpAP_user.
 */
private Bitmap getAP_bmp(final String Type, final String Use){
	String t=Type.toUpperCase(Locale.getDefault());
	String u=Use.toUpperCase(Locale.getDefault());
	if (t.contains("CIV") && t.contains("MIL") && (u.contains("HEL")))
		return bmpAP_civ_mil_hel;
	else if (t.contains("CIV") && t.contains("MIL") && (u.contains("SEA")))
			return bmpAP_civ_mil_sea;
	else if (t.contains("CIV") && t.contains("MIL"))
		return bmpAP_civ_mil;
	else if (t.contains("CIV") && u.contains("HEL"))
		return bmpAP_civ_hel;
	else if (t.contains("CIV") && u.contains("SEA"))
		return bmpAP_civ_sea;
	else if (t.contains("CIV"))
		return bmpAP_civ;
	else if (t.contains("MIL") && u.contains("SEA"))
		return bmpAP_mil_sea;
	else if (t.contains("MIL") && u.contains("HEL"))
		return bmpAP_mil_hel;
	else if (t.contains("MIL"))
		return bmpAP_mil;
	else if (t.contains("USER") && u.contains("SEA"))
		return bmpAP_user_sea;
	else if (t.contains("USER") && u.contains("HEL"))
		return bmpAP_user_hel;
	else if (t.contains("DOS"))
		return bmpAP_dos;
	else if (t.contains("AON"))
		return bmpAP_aon;
	else
		return bmpAP_user;
}

	/**
	 * Maps the tens digit of a show code to a dash pattern whose on and off lengths are multiples
	 * of the line width. Example: style 3 with width 3 gives 6 on, 3 off, 3 on, 3 off. Style 0 or
	 * any value above 7 returns null, and setPathEffect(null) draws a solid line.
	 */
	private DashPathEffect getDashEffect(int m_show, int n_width ) {
		switch (m_show) {
		case 1: 
			return new  DashPathEffect(new float[]{n_width,n_width},0);
		case 2: 
			return new  DashPathEffect(new float[]{n_width*2,n_width*2},0);
		case 3: 
			return new  DashPathEffect(new float[]{n_width*2,n_width,n_width,n_width},0);
		case 4: 
			return new  DashPathEffect(new float[]{n_width*4,n_width*2},0);
		case 5: 
			return new  DashPathEffect(new float[]{n_width*4,n_width*2,n_width*2,n_width*2},0);
		case 6: 
			return new  DashPathEffect(new float[]{n_width*5,n_width*2,n_width,n_width*2},0);
		case 7: 
			return new  DashPathEffect(new float[]{n_width*5,n_width*2,n_width,n_width*2,n_width,n_width*2},0);
		default: 
			return null;
		}
	}

	/**
	 * Draws nothing on the shadow pass, then the object layers, then the plane marker last so it
	 * sits above them.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		final Projection projection=mapView.getProjection();
		final Rect rect=projection.getScreenRect();
		// The visible bounds come from static fields of overlayLines rather than from this
		// projection.
		drawObj(mapView,projection,rect,canvas,overlayLines.lat_South,overlayLines.lat_Nord,overlayLines.lon_West,overlayLines.lon_East);

//si plane
		if (((gps_Map)mapView.getContext()).scr_FL.show_Plane && !IxsaVio.Options.getBoolean("sw_Plane_Setka", true)
				&& (((gps_Map)mapView.getContext()).iv_To.getVisibility()==View.VISIBLE) && (gps_Map.simLoc!=null)) { 
			// The plane is drawn at the simulated location. The canvas is turned about that point,
			// by the course cur_K in north-up mode and otherwise against the map rotation. It is
			// turned back right after drawing so later overlays see an unrotated canvas.
			pt1 = projection.toPixels(new GeoPoint(gps_Map.simLoc.getLatitude(), gps_Map.simLoc.getLongitude()), null);
			if (gps_Map.bo_sever) canvas.rotate((float)gps_Map.cur_K,pt1.x,pt1.y);
			else canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);
			canvas.drawBitmap(((gps_Map)mapView.getContext()).scr_FL.bmp_Plane, pt1.x-((gps_Map)mapView.getContext()).scr_FL.bmp_Plane.getWidth()/2f, pt1.y-((gps_Map)mapView.getContext()).scr_FL.bmp_Plane.getHeight()/2f, paint);
			if (gps_Map.bo_sever) canvas.rotate(-(float)gps_Map.cur_K,pt1.x,pt1.y);
			else canvas.rotate(mapView.getMapOrientation(),pt1.x,pt1.y);
		}
	}

	
	
/**
 * Draws all object layers for the view bounds given in degrees. When lon_West is above 0 and
 * lon_East below 0 the view crosses the 180° meridian. The track, waypoint and holding queries
 * then split the longitude test in two. Example: west 170 and east -170 give "Lon BETWEEN 170 AND
 * 180 OR Lon BETWEEN -180 AND -170".
 */
private void drawObj(MapView mapView, Projection projection, Rect rect, Canvas canvas, double lat_South, double lat_Nord, double lon_West, double lon_East) {
	// Collects clipped outline segments as x1,y1,x2,y2 runs for a single drawLines call per area.
	ArrayList<Float> al=new ArrayList<Float>();
	Cursor cursor;
	float[] fmas;
	String st;
	Point[] pt;

	
	// Areas
	if ((mapView.getZoomLevel()>=gps_Map.minZ_Area) && (gps_Map.nav_dbs!=null)&& (gps_Map.bo_dbs!=null)){
		st="";
		if (gps_Map.bo_Area[0]) st += "Type LIKE 'FI%' OR Type LIKE 'UI%' OR ";
		if (gps_Map.bo_Area[1]) st += "Type LIKE 'FV%' OR ";
		if (gps_Map.bo_Area[2]) st += "Type LIKE 'D%' OR ";
		if (gps_Map.bo_Area[3]) st += "Type LIKE 'P%' OR ";
		if (gps_Map.bo_Area[4]) st += "Type LIKE 'R%' OR ";
		if (gps_Map.bo_Area[5]) st += "Type LIKE 'M%' OR ";		
		if (gps_Map.bo_Area[6]) st += "Type LIKE 'CTR' OR ";
		if (gps_Map.bo_Area[7]) st += "Type LIKE 'CTA' OR ";
		if (gps_Map.bo_Area[8]) st += "Type LIKE 'TMA' OR ";
		if (gps_Map.bo_Area[9]) st += "Type LIKE 'UN%' OR ";
		if (gps_Map.bo_Area[10]) st += "Type LIKE 'USER' OR ";
		if (st.length()>1) {
			paint.setTextSize(gps_Map.size_Font_Area);
			if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			paint.setTextAlign(Align.CENTER);
			// Example: with only bo_Area[6] set, st becomes " AND (Type LIKE 'CTR')".
			st=" AND ("+st.substring(0, st.length()-4)+")";
			// bo_dbs runs parallel to nav_dbs, so database i is read only when its flag is set.
			for (int i=0;i<gps_Map.nav_dbs.size();i++){
				if (!gps_Map.bo_dbs[i]) continue;
				// Selects areas whose stored bounding box overlaps the view on both axes.
				cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT _id, Name, Lat, Lon, width, color, show, lat_max, lat_min, lon_max, lon_min, gps FROM areas WHERE lon_max > "+
						lon_West+" AND lon_min < "+lon_East+" AND lat_max > "
							+lat_South+" AND lat_min < "+lat_Nord+st, null);
				if (cursor.moveToFirst()) {
					do {
						// Skips rows whose lon_max equals 180 when the east edge of the view lies
						// between 0 and 140 or the west edge between -140 and 0.
						if (((lon_East>0)&&(lon_East<140) || (lon_West<0)&&(lon_West>-140)) && (cursor.getDouble(9)==Double.valueOf(180))) continue;
						// Skips rows whose lat_max equals 90 when the north edge lies between 0
						// and 70 or the south edge between -70 and 0.
						if (((lat_Nord>0)&&(lat_Nord<70) || (lat_South<0)&&(lat_South>-70)) && (cursor.getDouble(7)==Double.valueOf(90))) continue;
						// The units digit of show sets visibility: 3 hides the row, 0 and 1 draw
						// the outline, 0 and 2 draw the name. The tens digit picks the dash style.
						// Example: show 32 gives dash style 3 with the name only.
						if (cursor.getInt(6)%10!=3){// show!=3
							if (cursor.getInt(6)%10<2){// show
								int width=cursor.getInt(4);
								paint.setPathEffect(getDashEffect(cursor.getInt(6)/10, width));

								// Path and segment list are reset for each area so shapes from
								// earlier rows are not drawn again.
								path.rewind();
								al.clear();
								try {
									// The gps blob is a run of float pairs, latitude then
									// longitude, 8 bytes per vertex. More than 15 bytes means at
									// least two vertices, so a lone point draws nothing.
									DataInputStream t = new DataInputStream(new ByteArrayInputStream(cursor.getBlob(11)));
									if (t.available()>15) for (int h=0,aval=t.available();h<aval;h+=8) {
										// pt1 takes the previous vertex; on the first pass it may
										// hold a point from another layer, but it is used only
										// when h > 0.
										pt1=pt2;
										double lat=t.readFloat();
										double lon=t.readFloat();
										// The fill path uses the raw projected points, while the
										// stroked outline below uses the wrap-corrected and
										// clipped points.
										pt2 = projection.toPixels(new GeoPoint(lat, lon), null);
										if (h==0) path.moveTo(pt2.x, pt2.y);
										else {
											path.lineTo(pt2.x, pt2.y);
											// Wrap correction: if the two vertices are more than
											// half a world width apart in x, pt1 is shifted by one
											// world width so the segment takes the short way
											// across the 180° meridian. Example: zoom 3 with
											// 256-pixel tiles gives a 2048 px world; pt1.x 2000
											// and pt2.x 30 differ by 1970 > 1024, so pt1.x becomes
											// -48.
											if (pt1.x-pt2.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
											if (pt1.x-pt2.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
											if (pt2.x-pt1.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
											if (pt2.x-pt1.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
											// Keeps only the part of the segment that
											// F.getCrossRect returns with both ends set; otherwise
											// the segment adds nothing to the outline.
											pt=F.getCrossRect(pt1, pt2, rect);
											if ((pt[0]!=null)&&(pt[1]!=null)) {
												al.add((float)pt[0].x); al.add((float)pt[0].y);
												al.add((float)pt[1].x); al.add((float)pt[1].y); 
											}
										}
									}
								} catch (IOException e) {
									// A read error drops the partial shape, so only the name, if
									// enabled, is drawn for that row.
									al.clear();
									path.rewind();
								}
								// An area colour with alpha below 255 is filled translucently; an
								// opaque colour gives an outline only.
								paint.setColor(cursor.getInt(5));
								if (paint.getAlpha()<255){
									paint.setStyle(Style.FILL);
									canvas.drawPath(path, paint);
								}
								paint.setStyle(Style.STROKE);
								paint.setStrokeWidth(width);
								// The outline is always opaque, even when the fill was
								// translucent.
								paint.setAlpha(255);
								// drawLines needs a float array; each group of four values is one
								// clipped segment.
								fmas = new float[al.size()];
								for (int j=0;j<al.size();j++){
									fmas[j] = al.get(j)!=null ? al.get(j) : Float.NaN;
								}
								canvas.drawLines(fmas, paint);
							}
							// The name is drawn at the row's Lat/Lon only when that point is on
							// screen. The canvas is counter-rotated so the text stays upright on a
							// rotated map, and is restored afterwards.
							if (cursor.getInt(6)%10!=1) {// nm
								double lat=cursor.getDouble(2);
								double lon=cursor.getDouble(3);
								pt1=projection.toPixels(new GeoPoint(lat, lon), null);
								if (rect.contains(pt1.x,pt1.y)){
									String name=cursor.getString(1);
									paint.setColor(gps_Map.color_Fon_Nadpis);
									paint.setStyle(Style.FILL);
									paint.getTextBounds(name, 0, name.length(), bounds);
									canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);
									// The background box sits above the anchor point, padded by
									// d_fon at the sides and by d_fon2 above the text.
									canvas.drawRect(pt1.x-bounds.width()/2f-gps_Map.d_fon, pt1.y-1-gps_Map.d_fon2-bounds.height(), pt1.x+bounds.width()/2f+gps_Map.d_fon, pt1.y-1, paint);
									paint.setColor(cursor.getInt(5));
									paint.setAlpha(255);
									canvas.drawText(name, pt1.x, pt1.y-1-gps_Map.d_fon, paint);
									canvas.rotate(mapView.getMapOrientation(),pt1.x,pt1.y);	
								}
							}
						}						
					} while (cursor.moveToNext());
				}		cursor.close();
			}
		} 
		// Clears the dash effect so later layers draw solid unless they set their own.
		paint.setPathEffect(null);
	}
		
		
	// RLS________________
	if (mapView.getZoomLevel()>=gps_Map.minZ_RLS){
		// Each radar holds polylines of GeoPoints and uses the same show code scheme as areas:
		// units digit for visibility, tens digit for dash style.
		if (gps_Map.radars.size()>0) {
			if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));			
			for (RLS rls:gps_Map.radars){
				if ((rls.GPs==null)||(rls.GPs.size()<1)) continue;
				if (rls.get_show()%10==3) continue;
				int width=rls.get_width();
				paint.setStrokeWidth(width);
				paint.setPathEffect(getDashEffect(rls.get_show()/10, width));
				// The label code sits inside this loop too, so it runs only for units digit 0;
				// digit 2 draws neither lines nor labels for radars.
				if (rls.get_show()%10<2) for (int i=0;i<rls.GPs.size();i++){
					paint.setColor(rls.get_color());

					for (int j=0;j<rls.GPs.get(i).length-1;j++){
						pt1=projection.toPixels(rls.GPs.get(i)[j], null);
						pt2=projection.toPixels(rls.GPs.get(i)[j+1], null);
						// Only pt1 is wrap-corrected here, by the same half-world rule used for
						// area outlines.
						if (pt1.x-pt2.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
						if (pt1.x-pt2.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
						pt=F.getCrossRect(pt1, pt2, rect);
						if ((pt[0]!=null)&&(pt[1]!=null)) canvas.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, paint);
					}
					if ((rls.get_show()%10!=1)) {
						// A non-negative altitude on the first point of a polyline is shown as a
						// rounded value with a degree sign. It is placed at the second-to-last
						// point and aligned with the last segment.
						if (rls.GPs.get(i)[0].getAltitude()>=0){
							int r1=rls.GPs.get(i).length;
							pt1=projection.toPixels(rls.GPs.get(i)[r1-2], null);
							if (rect.contains(pt1.x,pt1.y)){
								double dR=rls.GPs.get(i)[r1-2].bearingTo(rls.GPs.get(i)[r1-1]);
								// Turning by bearing−90 lays the text along the segment. When the
								// on-screen direction exceeds 180° it turns by bearing+90 so the
								// text does not read upside down. Example: bearing 270 on an
								// unrotated map gives 270 > 180, so f = 360.
								float f=F.to360(mapView.getMapOrientation()+dR)>180 ? (float)dR+90 : (float)dR-90;
								// r1 is reused as the gap between the label and the line, twice
								// the line width.
								r1=2*width;
								canvas.rotate(f, pt1.x, pt1.y);
								paint.setTextAlign(Align.LEFT);
								if (rls.get_dM()) paint.setTextSize(gps_Map.size_Font_Route_MK);
								else paint.setTextSize(gps_Map.size_Font_Route_IK);
								paint.setColor(gps_Map.color_Route_Fon_K);
								paint.setStyle(Style.FILL);
									st=Math.round(rls.GPs.get(i)[0].getAltitude())+"\u00B0";
									paint.getTextBounds(st, 0, st.length(), bounds);
									float ww=r1+bounds.width();
									float w1=bounds.height();
									// Flipped labels sit below and to the left of the point, the
									// others above and to the right, so the box stays on the same
									// side of the line.
									if (F.to360(mapView.getMapOrientation()+dR)>180){
										canvas.drawRect(pt1.x-ww-2, pt1.y-2+r1, pt1.x-r1+2, pt1.y+w1+r1+2f, paint);
										if (rls.get_dM()) paint.setColor(gps_Map.color_Route_Text_MK);
										else paint.setColor(gps_Map.color_Route_Text_IK);
										canvas.drawText(st, pt1.x-ww, pt1.y+w1+r1, paint);
									} else {
										canvas.drawRect(pt1.x+r1-2, pt1.y-w1-r1-2f, pt1.x+ww+2f, pt1.y+2-r1, paint);
										if (rls.get_dM()) paint.setColor(gps_Map.color_Route_Text_MK);
										else paint.setColor(gps_Map.color_Route_Text_IK);
										canvas.drawText(st, pt1.x+r1-2, pt1.y-r1, paint);
									}
									canvas.rotate(-f, pt1.x, pt1.y);
							}
							//------мили сегмента ----
							if (i>=rls.GPs.size()-1)
								for (int j=1;j<rls.GPs.get(i).length-1;j++){
									// Distance marks go only on the last polyline of a radar, at
									// inner vertices j, with the value get_dR()·j converted from
									// metres to the user unit.
									pt1=projection.toPixels(rls.GPs.get(i)[j], null);
									if (rect.contains(pt1.x,pt1.y)){
										// Adding 90 here and then ±90 below turns the text across
										// the line rather than along it.
										double dR=rls.GPs.get(i)[j].bearingTo(rls.GPs.get(i)[j+1])+90d;
										float f=(float)(F.to360(mapView.getMapOrientation()+dR)>180? dR+90 : dR-90);
										canvas.rotate(f, pt1.x, pt1.y);
										paint.setTextSize(gps_Map.size_Font_Route_S);
										paint.setColor(gps_Map.color_Route_Fon_S);
										paint.setStyle(Style.FILL);
										paint.setTextAlign(Align.LEFT);
										double rst=rls.get_dR()*j;
										rst=F.toS(rst, "m", F.getS(mapView.getContext()));
										// Drops needless decimals: 5.0 prints as "5", 2.5 as
										// "2.5", and anything finer as two decimals, e.g. "2.25".
										if (rst==(int)rst) st=String.format(Locale.ROOT,"%.0f"+F.getS(mapView.getContext()),rst); 
										else if (rst*10d==(int)(rst*10d)) st=String.format(Locale.ROOT,"%.1f"+F.getS(mapView.getContext()),rst);
										else st=String.format(Locale.ROOT,"%.2f"+F.getS(mapView.getContext()),rst);
										paint.getTextBounds(st, 0, st.length(), bounds);
										float wp=r1+bounds.width();
										float htext=bounds.height()/2f;
										// Directions in (90,270] on screen put the label on the
										// left side so it reads left to right.
										if ((F.to360(mapView.getMapOrientation()+dR)>90) && (F.to360(mapView.getMapOrientation()+dR)<=270)){
											canvas.drawRect(pt1.x-wp-2, pt1.y-htext-2, pt1.x-r1+2, pt1.y+htext+2, paint);
											paint.setColor(gps_Map.color_Route_Text_S);
											canvas.drawText(st, pt1.x-wp-width/2f, pt1.y+htext, paint); 
										} else {
											canvas.drawRect(pt1.x+r1-2, pt1.y-htext-2, pt1.x+wp+2, pt1.y+htext+2, paint);
											paint.setColor(gps_Map.color_Route_Text_S);
											canvas.drawText(st, pt1.x+r1-width/4f, pt1.y+htext, paint); 
										}
										canvas.rotate(-f, pt1.x, pt1.y);
									}
								}
						}
					}
				}				
			}
			paint.setPathEffect(null);
		}
	}

		// TouchPoints Runway________________
		if  ((gps_Map.touch_RWEs!=null)&&(gps_Map.touch_RWEs.size()>0)){
				// Runway touch points are drawn at every zoom with the user icon and their iD
				// above it. The label uses the general waypoint text colour.
				paint.setTextSize(gps_Map.size_Font_WP);
				if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				paint.setTextAlign(Align.CENTER);
				for (RWE rwe:gps_Map.touch_RWEs) {
					pt1=projection.toPixels(rwe.GP, null);
					if (rect.contains(pt1.x,pt1.y)){
						paint.getTextBounds(rwe.iD, 0, rwe.iD.length(), bounds);
						canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);

						canvas.drawBitmap(bmpUser, pt1.x-bmpUser.getWidth()/2f, pt1.y-bmpUser.getHeight()/2f, paint);
						paint.setColor(gps_Map.color_Fon_Nadpis);
						paint.setStyle(Style.FILL);
						// The label box sits just above the icon, whose top edge is pt1.y minus
						// half its height.
						canvas.drawRect(pt1.x-bounds.width()/2f-2, pt1.y-bmpUser.getHeight()/2f-5-bounds.height(), pt1.x+bounds.width()/2f+2, pt1.y-bmpUser.getHeight()/2f-1, paint);
						paint.setColor(IxsaVio.Options.getInt("color_GPS_Text_Nadpis", -8388480));
						canvas.drawText(rwe.iD, pt1.x, pt1.y-bmpUser.getHeight()/2f-3, paint);
						canvas.rotate(mapView.getMapOrientation(),pt1.x,pt1.y);
					}
				}


		}
	
	//airway
	if ((mapView.getZoomLevel()>=gps_Map.minZ_AW) && (gps_Map.nav_dbs!=null)&& (gps_Map.bo_dbs!=null)){
		// The airway filter starts with ")" because the query text ends inside an open "(Lat1 < …
		// OR Lat2 < …" group, which this closes before ANDing the usage terms.
		st="";
		if (gps_Map.bo_AW[0]) st += "Usage LIKE 'LO%' OR ";
		if (gps_Map.bo_AW[1]) st += "Usage LIKE 'HI%' OR ";
		if (gps_Map.bo_AW[2]) st += "Usage LIKE 'BOTH' OR ";
		if (gps_Map.bo_AW[3]) st += "Usage LIKE 'ROU%' OR ";
		if (gps_Map.bo_AW[4]) st += "Usage LIKE 'USER' OR ";
		if (st.length()>1) {
				paint.setTextSize(gps_Map.size_Font_AW);
				if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				paint.setTextAlign(Align.CENTER);
				st=") AND ("+st.substring(0, st.length()-4)+")";
				GeoPoint gp1=new GeoPoint(0,0), gp2=new GeoPoint(0,0);
				
				for (int i=0;i<gps_Map.nav_dbs.size();i++){
					if (!gps_Map.bo_dbs[i]) continue;
					// Selects segments with at least one endpoint beyond each edge of the view, so
					// segments crossing the view with both ends outside are still found. This
					// query does not split ranges at the 180° meridian.
					cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Type, Lat1, Lon1, Lat2, Lon2, width, color, show FROM aws WHERE (Lon1 > "
							+lon_West+" OR Lon2 >"+lon_West+") AND (Lon1 < "+lon_East+" OR Lon2 < "+lon_East+") AND (Lat1 > "
							+lat_South+" OR Lat2 > "+lat_South+") AND (Lat1 < "+lat_Nord+" OR Lat2 < "+lat_Nord+st, null);
					if (cursor.moveToFirst()) {
						do {
							if (cursor.getInt(8)%10!=3){
								int width=cursor.getInt(6);
								paint.setPathEffect(getDashEffect(cursor.getInt(8)/10, width));

								double lat=cursor.getDouble(2);
								double lon=cursor.getDouble(3);
								gp1.setCoords(lat, lon);
								lat=cursor.getDouble(4);
								lon=cursor.getDouble(5);
								gp2.setCoords(lat,lon);
								double dR=gp1.bearingTo(gp2);
								// Segment length in metres, used both to split the line into steps
								// and to place the label at the midpoint.
								int r=gp1.distanceTo(gp2);
								int col=cursor.getInt(7);
								int col_n=~col;
								if (cursor.getInt(8)%10 < 2) {
									paint.setColor(col);
									paint.setStrokeWidth(width);
									pt1=projection.toPixels(gp1, null);
									// Segments longer than 15 km are drawn as 15 km steps along
									// the initial bearing from gp1, and the last step always ends
									// at gp2. Example: r = 40000 gives steps to 15 km and 30 km,
									// then 30 km to gp2. For shorter segments the loop is skipped
									// and only the closing segment below is drawn.
									if (r>15000)
										for (int i2=0;i2<r-15000;i2+=15000){
											pt2=projection.toPixels(gp1.destinationPoint(i2+15000, (float) (dR)), null);

											if (pt1.x-pt2.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
											if (pt1.x-pt2.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);

											pt=F.getCrossRect(pt1, pt2, rect);
											if ((pt[0]!=null)&&(pt[1]!=null)) {
												canvas.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, paint);
												pt1=pt2;
											}
										}
										pt2=projection.toPixels(gp2, null);

										if (pt1.x-pt2.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
										if (pt1.x-pt2.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);

										pt=F.getCrossRect(pt1, pt2, rect);
										if ((pt[0]!=null)&&(pt[1]!=null)) canvas.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, paint);
								}
								if (cursor.getInt(8)%10!=1) {
									// The label sits at the midpoint and is turned perpendicular
									// to the bearing from there to gp2, flipped when it would read
									// upside down.
									GP=gp1.destinationPoint(r/2f, (float) (dR));
									pt1=projection.toPixels(GP, null);
									float f=(float) GP.bearingTo(gp2);
									if (F.to360(mapView.getMapOrientation()+f)>180) f+=90;
									else f-=90;
									canvas.rotate(f, pt1.x, pt1.y);
									paint.setStyle(Style.FILL);
									paint.setColor(col);
									paint.setTextAlign(Align.CENTER);
									String label;
									// A Type of 1 adds an arrow pointing from gp1 toward gp2 as
									// seen on screen. Example: an on-screen direction of 90° gives
									// "NAME▶", and 200° gives "◀NAME".
									if (cursor.getInt(1) == 1){
										dR = F.to360(mapView.getMapOrientation() + dR);
										if ((dR >= 0) && (dR<180)) label = cursor.getString(0)+"\u25B6";
										else label = "\u25C0" +cursor.getString(0); 
									}
									else label = cursor.getString(0);
									paint.getTextBounds(label, 0, label.length(), bounds);
									float w1=bounds.width()/2f;
									float w2=bounds.height()/2f;
									// The box is filled with the line colour, then the inverted
									// colour is used for the text.
									canvas.drawRect(pt1.x-w1-gps_Map.d_fon, pt1.y-w2-gps_Map.d_fon, pt1.x+w1+gps_Map.d_fon, pt1.y+w2+gps_Map.d_fon, paint);
									paint.setColor(col_n);
									paint.setAlpha(255);
									canvas.drawText(label, pt1.x, pt1.y+w2, paint);
									canvas.rotate(-f, pt1.x, pt1.y);
								}
							}
						} while (cursor.moveToNext());
					}		cursor.close();
				}
			} 
	paint.setPathEffect(null);
	}
	
	
	//peleng
	if (mapView.getZoomLevel()>=gps_Map.minZ_Peleng){
		// Draws each bearing line as a polyline with its own colour, width and dash style; lines
		// with fewer than two points are skipped.
		if (gps_Map.pelengs.size()>0) for (AREA area:gps_Map.pelengs) {
			if (area.GPs.length<2) continue;
			paint.setColor(area.color);
			paint.setStrokeWidth(area.width);
			paint.setPathEffect(getDashEffect(area.show/10, area.width));
			for (int i=0;i<area.GPs.length-1;i++){
				pt1=projection.toPixels(area.GPs[i], null);
				pt2=projection.toPixels(area.GPs[i+1], null);
				if (pt1.x-pt2.x>TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(-TileSystem.MapSize(projection.getZoomLevel()), 0);
				if (pt1.x-pt2.x<-TileSystem.MapSize(projection.getZoomLevel())/2) pt1.offset(TileSystem.MapSize(projection.getZoomLevel()), 0);
				pt=F.getCrossRect(pt1, pt2, rect);
				if ((pt[0]!=null)&&(pt[1]!=null)) canvas.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, paint);
			}
			// radius > 0 turns on distance ticks every radius metres along the straight line from
			// the first to the last point. km stops them one spacing before the end. Example:
			// 10000 m with radius 2000 gives km = 8000 and ticks at 2000, 4000, 6000 and 8000 m.
			if (area.radius>0){
				paint.setStyle(Style.FILL);
				paint.setTextSize(gps_Map.size_Font_Min_S);
				paint.setStrokeWidth(gps_Map.width_Line_Min_S);
				paint.setTextAlign(Align.LEFT);
				int n=(int)area.radius;
				int km=area.GPs[0].distanceTo(area.GPs[area.GPs.length-1])-n;
				final float f=(float) (area.GPs[0].bearingTo(area.GPs[area.GPs.length-1]));
				for (int j=0;j<km;j+=n){
					pt1=projection.toPixels(area.GPs[0].destinationPoint((double)j+n, f), null);
					if (!mapView.getProjection().getScreenRect().contains(pt1.x, pt1.y)) continue;
					// Turning by bearing+180 makes the horizontal tick cross the line. The extra
					// 180° turn below keeps the number from reading upside down.
					float m=F.to360((180+f));
					canvas.rotate(m, pt1.x, pt1.y);
					canvas.drawLine(pt1.x-gps_Map.len_Line_Min_S, pt1.y, pt1.x+gps_Map.len_Line_Min_S, pt1.y, paint);
					if (F.to360(m+mapView.getMapOrientation()+90)>180)
						canvas.rotate(180, pt1.x, pt1.y);
					double rst=F.toS(j+n, "m", F.getS(mapView.getContext()));
					if (rst==(int)rst) st=String.format(Locale.ROOT,"%.0f",rst);
					else st=String.format(Locale.ROOT,"%.1f",rst);
					canvas.drawText(st, pt1.x+gps_Map.len_Line_Min_S+7, pt1.y, paint);
					
					if (F.to360(m+mapView.getMapOrientation()+90)>180)
						canvas.rotate(-180, pt1.x, pt1.y);
					canvas.rotate(-m, pt1.x, pt1.y);	
				}
			}
			// Draws an arrowhead at the last point when it is on screen; pt1 is set inside the
			// condition. d points from the tip back toward the previous point. The head's apex is
			// 12·width back and its wings ±3·width to the side. Adding signum gives at least one
			// pixel, so a thin line still gets a visible head.
			if ((area.Type.contains("Arrow"))&&(rect.contains((pt1=projection.toPixels(area.GPs[area.GPs.length-1], null)).x,pt1.y))){
				pt2=projection.toPixels(area.GPs[area.GPs.length-2], null);
				double d=Math.atan2(pt2.y-pt1.y, pt2.x-pt1.x);
				float h=12*area.width*(float)Math.sin(d); h+=Math.signum(h);
				float w=12*area.width*(float)Math.cos(d); w+=Math.signum(w);
				pt2.set(Math.round(pt1.x+w),Math.round(pt1.y+h));
				h=3*area.width*(float)Math.sin(d+Math.PI/2); h+=Math.signum(h);
				w=3*area.width*(float)Math.cos(d+Math.PI/2); w+=Math.signum(w);
				paint.setStrokeWidth(area.width/2f);
				canvas.drawLine(pt1.x, pt1.y, pt2.x+w, pt2.y+h, paint);
				canvas.drawLine(pt1.x, pt1.y, pt2.x-w, pt2.y-h, paint);
				
				// MPS adds a second chevron whose apex is 6·width back from the tip and whose
				// wings reach to 18·width back.
				if (area.Type.contains("MPS")) {
					h=6*area.width*(float)Math.sin(d); h+=Math.signum(h);
					w=6*area.width*(float)Math.cos(d); w+=Math.signum(w);
					pt2.set(Math.round(pt1.x+w),Math.round(pt1.y+h));
					
					h=12*area.width*(float)Math.sin(d); h+=Math.signum(h);
					w=12*area.width*(float)Math.cos(d); w+=Math.signum(w);
					pt1.set(Math.round(pt2.x+w),Math.round(pt2.y+h));
					
					h=3*area.width*(float)Math.sin(d+Math.PI/2); h+=Math.signum(h);
					w=3*area.width*(float)Math.cos(d+Math.PI/2); w+=Math.signum(w);
					canvas.drawLine(pt2.x, pt2.y, pt1.x+w, pt1.y+h, paint);
					canvas.drawLine(pt2.x, pt2.y, pt1.x-w, pt1.y-h, paint);
				}
			}

			// Az writes the name at the first point, aligned with the first segment, with an arrow
			// glyph showing direction. The text is offset by the airport icon width so it clears
			// an icon drawn at that point.
			if (area.Type.contains("Az")){
				pt1=projection.toPixels(area.GPs[0], null);
				double dR=area.GPs[0].bearingTo(area.GPs[1]);
				float f=F.to360(mapView.getMapOrientation()+dR)>180 ? (float)dR+90 : (float)dR-90;
				canvas.rotate(f, pt1.x, pt1.y);
				paint.setTextAlign(Align.LEFT);
				paint.setTextSize(gps_Map.size_Font_Route_IK);
				paint.setColor(gps_Map.color_Route_Fon_K);
				paint.setStyle(Style.FILL);
				double a=F.to360(mapView.getMapOrientation()+dR);
				if (a<180){ if (area.Type.contains("MPS")) st=area.Name+"\u21C9";  else st="\u2190"+area.Name;}
				else {if (area.Type.contains("MPS")) st="\u21C7"+area.Name;  else st=area.Name+"\u2192";}
				paint.getTextBounds(st, 0, st.length(), bounds);
				float wp=bounds.width();
				float htext=bounds.height();
				int m=bmpAP_civ.getWidth();
				a=F.to360(mapView.getMapOrientation()+dR);
				if (a>180){
					canvas.drawRect(pt1.x-m-wp-2, pt1.y-2+gps_Map.width_LZP, pt1.x-m+2, pt1.y+htext+gps_Map.width_LZP+2, paint);
				} else {
					canvas.drawRect(pt1.x+m-2, pt1.y-htext-gps_Map.width_LZP-2, pt1.x+m+wp+2, pt1.y+2-gps_Map.width_LZP, paint);
				}
				paint.setColor(area.color);
				a=F.to360(mapView.getMapOrientation()+dR);
				if (a>180){
					canvas.drawText(st, pt1.x-m-wp, pt1.y+htext+gps_Map.width_LZP, paint);
				} else {
					canvas.drawText(st, pt1.x+m, pt1.y-gps_Map.width_LZP, paint); 
				}
				canvas.rotate(-f, pt1.x, pt1.y);
			}

		}
		paint.setPathEffect(null);
	}
	
	// Tracks_____________
	if ((gps_Map.trk_cache!=null)&&(!IxsaVio.Options.getBoolean("track_Rec_Vis", false))) {
		// Draws the cached track unless track_Rec_Vis is set. Each row holds a point and the
		// previous point in last_Lat/last_Lon. A last_Lat above 360 means no previous point is
		// drawn from. The longitude test is split when the view crosses 180°.
		if ((lon_West<=0) || (lon_East>=0))
			cursor = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN "+lat_South+" AND "+lat_Nord+
				" AND Lon BETWEEN "+lon_West+" AND "+lon_East, null);
		else
	    	cursor = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN "+lat_South+" AND "+lat_Nord+
					" AND (Lon BETWEEN "+lon_West+" AND 180 OR Lon BETWEEN -180 AND "+lon_East+")", null);
				
		if (cursor.moveToFirst()) {
			paint.setColor(IxsaVio.Options.getInt("color_GPS_Track", Color.MAGENTA));
			boolean bo=IxsaVio.Options.getBoolean("track_Point", true);
			int w=IxsaVio.Options.getInt("track_Width", 7);
			int polosa=IxsaVio.Options.getInt("track_Polosa", 0);
			// In point mode each fix is a filled circle of radius w with a 1 px stroke; in line
			// mode segments are drawn w pixels wide.
			if (bo) paint.setStrokeWidth(1);
			else paint.setStrokeWidth(w);
			paint.setStyle(Style.FILL);
			do {
				// A positive track_Polosa draws a ribbon: a quadrilateral reaching polosa metres
				// to each side of the segment from the previous fix to the current one.
				if ((polosa>0)&&(cursor.getDouble(2)<360)) {
					if (GP==null) GP=new GeoPoint(cursor.getDouble(2),cursor.getDouble(3));
		    			else GP.setCoords(cursor.getDouble(2),cursor.getDouble(3));
		    		double dR=GP.bearingTo(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
		    		// These local points hide the pt1/pt2 fields only inside this block, so the
		    		// fields still work for the fix drawing below.
		    		Point pt1=projection.toPixels(GP.destinationPoint(polosa, (float) (dR+90)), null);
		    		Point pt2=projection.toPixels(GP.destinationPoint(polosa, (float) (dR-90)), null);
		    		GP.setCoords(cursor.getDouble(0), cursor.getDouble(1));
		    		Point pt3=projection.toPixels(GP.destinationPoint(polosa, (float) (dR+90)), null);
		    		Point pt4=projection.toPixels(GP.destinationPoint(polosa, (float) (dR-90)), null);
		    		path.rewind();
		    		path.moveTo(pt1.x, pt1.y); path.lineTo(pt2.x, pt2.y); path.lineTo(pt4.x, pt4.y); path.lineTo(pt3.x, pt3.y);
					paint.setColor(IxsaVio.Options.getInt("color_GPS_Trk_Polosa", 553582688));
					paint.setStyle(Style.FILL);
					canvas.drawPath(path, paint);
		    		paint.setColor(IxsaVio.Options.getInt("color_GPS_Track", Color.MAGENTA));
				}
				pt1 = projection.toPixels(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)), null);
				if (bo) canvas.drawCircle(pt1.x, pt1.y, w, paint);
				else if (!(cursor.getDouble(2) > 360)) { 
					pt2 = projection.toPixels(new GeoPoint(cursor.getDouble(2), cursor.getDouble(3)), null); 
					canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	}
	// Draws the viewed track in its own colour, with the same point, line and ribbon rules as the
	// cached track.
	if (gps_Map.trk_view!=null){
		if (IxsaVio.Options.getBoolean("track_Start_Show", false)) {
			// The first row returned marks the start of the track; track_Start_Show draws a ring
			// of radius 2·w there when it is on screen.
			cursor = gps_Map.trk_view.rawQuery("SELECT Lat, Lon FROM trk LIMIT 0,1", null);
			if (cursor.moveToFirst()) pt1 = projection.toPixels(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)), null);
				else pt1=null;
		cursor.close();
		} else pt1=null;
		
		if ((lon_West<=0) || (lon_East>=0))
			cursor = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN "+lat_South+" AND "+lat_Nord+
				" AND Lon BETWEEN "+lon_West+" AND "+lon_East, null);
		else
	    	cursor = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN "+lat_South+" AND "+lat_Nord+
					" AND (Lon BETWEEN "+lon_West+" AND 180 OR Lon BETWEEN -180 AND "+lon_East+")", null);
		if (cursor.moveToFirst()) {
			paint.setColor(IxsaVio.Options.getInt("color_GPS_Track_View", Color.BLUE));
			boolean bo=IxsaVio.Options.getBoolean("track_Point", true);
			int w=IxsaVio.Options.getInt("track_Width", 7);
			int polosa=IxsaVio.Options.getInt("track_Polosa", 0);
			if ((pt1!=null))
				if (rect.contains(pt1.x,pt1.y)){
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(w);
					canvas.drawCircle(pt1.x,pt1.y, w*2, paint);
				}
			if (bo) paint.setStrokeWidth(1);
			else paint.setStrokeWidth(w);
			paint.setStyle(Style.FILL);
			do {
				if ((polosa>0)&&(cursor.getDouble(2)<360)) {
					if (GP==null) GP=new GeoPoint(cursor.getDouble(2),cursor.getDouble(3));
		    			else GP.setCoords(cursor.getDouble(2),cursor.getDouble(3));
		    		double dR=GP.bearingTo(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
		    		Point pt1=projection.toPixels(GP.destinationPoint(polosa, (float) (dR+90)), null);
		    		Point pt2=projection.toPixels(GP.destinationPoint(polosa, (float) (dR-90)), null);
		    		GP.setCoords(cursor.getDouble(0), cursor.getDouble(1));
		    		Point pt3=projection.toPixels(GP.destinationPoint(polosa, (float) (dR+90)), null);
		    		Point pt4=projection.toPixels(GP.destinationPoint(polosa, (float) (dR-90)), null);
		    		path.rewind();
		    		path.moveTo(pt1.x, pt1.y); path.lineTo(pt2.x, pt2.y); path.lineTo(pt4.x, pt4.y); path.lineTo(pt3.x, pt3.y);
					paint.setColor(IxsaVio.Options.getInt("color_GPS_Trk_Polosa", 553582688));
					canvas.drawPath(path, paint);
		    		paint.setColor(IxsaVio.Options.getInt("color_GPS_Track_View", Color.BLUE));
				}
				pt1 = projection.toPixels(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)), null);
				if (bo) canvas.drawCircle(pt1.x, pt1.y, w, paint);
				else if (!(cursor.getDouble(2) > 360)) { 
					pt2 = projection.toPixels(new GeoPoint(cursor.getDouble(2), cursor.getDouble(3)), null); 
					canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	}
	
	// WP_________________
	if ((mapView.getZoomLevel()>=gps_Map.minZ_WP)&&(gps_Map.nav_dbs!=null)&& (gps_Map.bo_dbs!=null)){
		// Waypoint usage filter built like the area filter; TWPT entries are further gated by
		// bo_WP[6] and minZ_TWPT, and obstacles by minZ_OBST.
		st="";
		if (gps_Map.bo_WP[0]) st += "Usage LIKE 'LO%' OR ";
		if (gps_Map.bo_WP[1]) st += "Usage LIKE 'HI%' OR ";
		if (gps_Map.bo_WP[2]) st += "Usage LIKE 'BOTH' OR ";
		if (gps_Map.bo_WP[3]) st += "Usage LIKE 'TERM%' OR ";
		if (gps_Map.bo_WP[4]) st += "Usage LIKE 'RNAV' OR ";
		if (gps_Map.bo_WP[5]) st += "Usage LIKE 'LAND' OR ";
		if (st.length()>1)
		{
			int dist_obst=0;
			if (((gps_Map)mapView.getContext()).bo_smart_obst) {
				// When smart obstacle thinning is on, dist_obst is the minimum spacing in metres,
				// scaled from overlayLines.dist_r and the obstacle icon factor; otherwise 0
				// disables thinning.
				dist_obst=Math.round(2.5f*overlayLines.dist_r*koef_OBST);
				al_OBST.clear();
			}
			paint.setTextSize(gps_Map.size_Font_WP);
			if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			paint.setTextAlign(Align.CENTER);
			st=" AND ("+st.substring(0, st.length()-4)+")";
			for (int i=0;i<gps_Map.nav_dbs.size();i++){
				if (!gps_Map.bo_dbs[i]) continue;
				if ((lon_West<=0) || (lon_East>=0))
					cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN "
							+lat_South+" AND "+lat_Nord+" AND Lon BETWEEN "+lon_West+" AND "+lon_East+st, null);
				else
					cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN "
							+lat_South+" AND "+lat_Nord+" AND (Lon BETWEEN "+lon_West+" AND 180 OR Lon BETWEEN -180 AND "+lon_East+")"+st, null);
					if (cursor.moveToFirst()) {
						do {
							String Type=cursor.getString(3);
							if ((!gps_Map.bo_WP[6] && Type.contains("TWPT")) || (Type.contains("TWPT") && (mapView.getZoomLevel()<gps_Map.minZ_TWPT))
									|| (Type.contains("OBST") && (mapView.getZoomLevel()<gps_Map.minZ_OBST))) continue; 
							// While thinning is on, obstacles are only collected here and drawn
							// after every database has been read, so thinning covers all databases
							// together.
							if ((dist_obst>0)&&(Type.contains("OBST"))) {
								WP wp=new WP();
								wp.Name=cursor.getString(0);
								wp.Type=Type; wp.GP=new GeoPoint(cursor.getDouble(5), cursor.getDouble(6));
								wp.H=cursor.getInt(7);
								wp.show=cursor.getInt(8);
								al_OBST.add(wp);
								continue;
							}
							// Waypoint show codes: 3 hides the row, below 2 draws the icon,
							// anything but 1 draws the label.
							if (cursor.getInt(8)!=3){
								pt1=projection.toPixels(new GeoPoint(cursor.getDouble(5), cursor.getDouble(6)), null);
								canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);
								Bitmap Bmp=getWP_bmp(Type);
								float tty;
								// Sets the icon's top so the map point lies 60/72 of the height
								// down for lit obstacles, 52/72 for other obstacles, 65/72 for
								// drop points, and at the centre otherwise. Example: a 31 px
								// obstacle icon starts about 22.4 px above the point.
								if (Type.contains("OBST-LT")) tty=pt1.y-Bmp.getHeight()*60f/72f;
									else if (Type.contains("OBST")) tty=pt1.y-Bmp.getHeight()*52f/72f;
										 else if (Type.contains("DESAN")) tty=pt1.y-Bmp.getHeight()*65f/72f;
											  else tty=pt1.y-Bmp.getHeight()/2f; 
																				
								if (cursor.getInt(8) < 2) canvas.drawBitmap(Bmp, pt1.x - Bmp.getWidth() / 2f, tty, paint);
								if (cursor.getInt(8) != 1) {
									String title;
									if (cursor.getString(2).isEmpty()) title = cursor.getString(0);
									else {
										int rnt;
										// Rows with a frequency take their label layout from
										// title_RNT_term for TERM usage and title_RNT_enr
										// otherwise. Codes: 5 frequency, 4 sign, 3 sign and
										// frequency, 1 name and sign, 0 all three. Any other value
										// shows the name.
										if (cursor.getString(4).toUpperCase(Locale.getDefault()).startsWith("TERM"))
											rnt=((gps_Map)mapView.getContext()).title_RNT_term;
										else rnt=((gps_Map)mapView.getContext()).title_RNT_enr;
										switch (rnt) {
											case 5:
												title = cursor.getString(2);
												break;
											case 4:
												title = cursor.getString(1);
												break;
											case 3:
												title = cursor.getString(1) + " " + cursor.getString(2);
												break;
											case 1:
												title = cursor.getString(0) + " " + cursor.getString(1);
												break;
											case 0:
												title = cursor.getString(0) + " " + cursor.getString(1) + " "
														+ cursor.getString(2);
												break;
											default:
												title = cursor.getString(0);
										}
									}
									paint.getTextBounds(title, 0, title.length(), bounds);
									float w1 = bounds.width() / 2f;
									paint.setColor(getColorFon(Type));

									paint.setStyle(Style.FILL);
									// The label box sits just above the icon top tty, so the text
									// never overlaps the icon.
									canvas.drawRect(pt1.x - w1 - gps_Map.d_fon, tty - 1 - gps_Map.d_fon2 - bounds.height(),
											pt1.x + w1 + gps_Map.d_fon, tty - 1, paint);
									paint.setColor(getColorWP(Type));
									canvas.drawText(title, pt1.x, tty - 1 - gps_Map.d_fon, paint);
								}
								canvas.rotate(mapView.getMapOrientation(),pt1.x,pt1.y);
							}
						} while (cursor.moveToNext());
					}		cursor.close();
			}
			if (dist_obst>0) {
				Comparator<WP> comp_WP_H=this.comp_WP_H;
			    if (comp_WP_H!=null) {
					// After sorting from lowest to highest, every obstacle with any later obstacle
					// within dist_obst metres gets altitude 1 as a hidden mark. The last in the
					// list is never marked. Example: A at 100 and B at 150, 50 m apart with
					// dist_obst 200: A is hidden, B is drawn. With equal heights, the one sorted
					// first is hidden.
					Collections.sort(al_OBST, comp_WP_H);
					// obstacles too close to a higher one stay hidden
					for (int i1=0;i1<al_OBST.size();i1++)
								for (int i2=i1+1;i2<al_OBST.size();i2++)
									if (al_OBST.get(i1).GP.distanceTo(al_OBST.get(i2).GP)<dist_obst){
										al_OBST.get(i1).GP.setAltitude(1);
										break;
									}
					for (int i1=0;i1<al_OBST.size();i1++) {
						WP wp=al_OBST.get(i1);
						// A new GeoPoint built from latitude and longitude has altitude 0, so only
						// obstacles marked by the pass above, or with show 3, are skipped.
						if ((wp.GP.getAltitude()>0) || (wp.show==3)) continue;
						pt1 = projection.toPixels(wp.GP, null);
						paint.getTextBounds(wp.Name, 0, wp.Name.length(), bounds);
						canvas.rotate(-mapView.getMapOrientation(), pt1.x, pt1.y);
						Bitmap Bmp = getWP_bmp(wp.Type);
						float tty;
						if (wp.Type.contains("OBST-LT")) tty=pt1.y-Bmp.getHeight()*60f/72f;
						else tty=pt1.y-Bmp.getHeight()*52f/72f;
						if (wp.show < 2) canvas.drawBitmap(Bmp, pt1.x - Bmp.getWidth() / 2f, tty, paint);
						if (wp.show!=1) {
							paint.setColor(getColorFon(wp.Type));
							paint.setStyle(Style.FILL);
							canvas.drawRect(pt1.x - bounds.width() / 2f - gps_Map.d_fon, tty - 1 - gps_Map.d_fon2 - bounds.height()
									, pt1.x + bounds.width() / 2f + gps_Map.d_fon, tty - 1, paint);
							paint.setColor(getColorWP(wp.Type));
							canvas.drawText(wp.Name, pt1.x, tty - 1 - gps_Map.d_fon, paint);
						}
						canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
					}
			    }

			} 
		}
	}
	
	// HOLD______
					if (gps_Map.bo_Area[11] && (mapView.getZoomLevel()>=gps_Map.minZ_Hold)  && (gps_Map.nav_dbs!=null)&& (gps_Map.bo_dbs!=null)){
						// Holding patterns are drawn when bo_Area[11] is set; each is rotated to
						// its course MK.
						paint.setTextSize(gps_Map.size_Font_WP);
						if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
						paint.setTextAlign(Align.CENTER);
						for (int i=0;i<gps_Map.nav_dbs.size();i++){
							if (gps_Map.bo_dbs[i]) {
								if ((lon_West<=0) || (lon_East>=0))
									cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Lat, Lon, MK, show FROM holds WHERE Lat BETWEEN "
											+lat_South+" AND "+lat_Nord+" AND Lon BETWEEN "+lon_West+" AND "+lon_East, null);
								else
										cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT Name, Lat, Lon, MK, show FROM holds WHERE Lat BETWEEN "
												+lat_South+" AND "+lat_Nord+" AND (Lon BETWEEN "+lon_West+" AND 180 OR Lon BETWEEN -180 AND "+lon_East+")", null);


								if (cursor.moveToFirst()) {
									do {
										if (cursor.getInt(4)!=3){
											pt1=projection.toPixels(new GeoPoint(cursor.getDouble(1), cursor.getDouble(2)), null);
											float IK=cursor.getFloat(3);
											canvas.rotate(IK,pt1.x,pt1.y);
											Bitmap Bmp;
											// A course of 360 or more selects the left-turn icon
											// and anything lower the right-turn icon. The canvas
											// is turned by the full value, so 450 draws the left
											// icon turned 90°.
											if (IK<360) Bmp=bmpHOLD_R; else Bmp=bmpHOLD_L;
											float tty=pt1.y-Bmp.getHeight()/2f;
											if (cursor.getInt(4) < 2) canvas.drawBitmap(Bmp, pt1.x - Bmp.getWidth() / 2f, tty, paint);
											canvas.rotate(-IK,pt1.x,pt1.y);

											// The label is not turned with the course; it is only
											// counter-rotated against the map so it stays upright.
											if (cursor.getInt(4) != 1) {
												canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);
												st = cursor.getString(0);
												paint.getTextBounds(st, 0, st.length(), bounds);
												float w1 = bounds.width() / 2f;
												paint.setColor(IxsaVio.Options.getInt("color_GPS_Fon_Hold", -2139062144));
												paint.setStyle(Style.FILL);
												canvas.drawRect(pt1.x - w1 - gps_Map.d_fon, tty - 1 - gps_Map.d_fon2 - bounds.height()
														, pt1.x + w1 + gps_Map.d_fon, tty - 1, paint);
												paint.setColor(IxsaVio.Options.getInt("color_GPS_Hold_Nadpis", -16744193));
												canvas.drawText(st, pt1.x, tty - 1 - gps_Map.d_fon, paint);
												canvas.rotate(mapView.getMapOrientation(), pt1.x, pt1.y);
											}
										}
									} while (cursor.moveToNext());
								}
								cursor.close();
							}
						}
					}
	//AP_________________
	if ((mapView.getZoomLevel()>=gps_Map.minZ_AP)&&(gps_Map.nav_dbs!=null)&& (gps_Map.bo_dbs!=null)){
				// Airports are read with their runways; airport_not_Visible drops a row before its
				// remaining columns are read.
				paint.setTextSize(gps_Map.size_Font_AP);
				if (gps_Map.bo_bold_GPS) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				paint.setTextAlign(Align.CENTER);
				for (int i=0;i<gps_Map.nav_dbs.size();i++){
					if (!gps_Map.bo_dbs[i]) continue;
					if ((lon_West<=0) || (lon_East>=0)) 
						cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Name, Town, Lat, Lon, Type, Usage, show, rwes FROM airports WHERE lon_max > "
								+lon_West+" AND lon_min < "+lon_East+" AND lat_max > "+lat_South+" AND lat_min < "+lat_Nord, null);
					else
						cursor = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Name, Town, Lat, Lon, Type, Usage, show, rwes FROM airports WHERE lon_max > "
									+lon_West+" OR lon_min < "+lon_East+" AND lat_max > "+lat_South+" AND lat_min < "+lat_Nord, null);
					if (cursor.moveToFirst()) {
						do {
							ap.Type=cursor.getString(5);
							ap.Usage=cursor.getString(6);
							if (gps_Map.airport_not_Visible(ap.Type, ap.Usage) ) continue;
							ap.iD=cursor.getString(0);
							ap.Name=cursor.getString(1);
							ap.Town=cursor.getString(2);
							ap.GP.setCoords(cursor.getDouble(3),cursor.getDouble(4));
							ap.show=cursor.getInt(7);
							// The units digit of show controls runways: 3 hides them, 2 drops the
							// runway line, 1 drops the runway-end label. The tens digit, used
							// further down, controls the airport icon and name in the same way.
							int show=ap.show%10;
							ap.set_rwes(cursor.getBlob(8));
							boolean not_bmp=true;
							// Runways are drawn only from minZ_RWE. not_bmp turns false as soon as
							// the airport has a runway here, which suppresses the airport icon so
							// it does not cover them.
							if ((mapView.getZoomLevel()>=gps_Map.minZ_RWE)&&(show!=3)){
								paint.setStrokeWidth(projection.metersToEquatorPixels(115f));
								int TNV=IxsaVio.Options.getInt("radius_TNV", 0);
								// Runway-end labels are lifted by half the radius_TNV option above
								// the runway end.
								float nh=TNV/2f;
								if (ap.rwes().length>0) for (RWE rwe:ap.rwes()){
									not_bmp=false;
									pt2=projection.toPixels(rwe.GP, null);
									// Each runway is a line from one end, of length L along its
									// heading IK. Only ends with IK below 180 draw it, so a runway
									// with two ends gets one line. An airport with a single end
									// draws it regardless.
									if (show!=2 && (rwe.IK<180 || ap.rwes().length==1)) {
										paint.setColor(-1069267900);
										paint.setStrokeWidth(20);
										pt=F.getCrossRect(pt2,projection.toPixels(rwe.GP.destinationPoint(rwe.L,(float) (rwe.IK)),null),rect);
										if ((pt[0]!=null)&&(pt[1]!=null)) canvas.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, paint);
									}
									if (show!=1){
										canvas.rotate(-mapView.getMapOrientation(),pt2.x,pt2.y);
										paint.setStyle(Style.FILL);
										paint.getTextBounds(rwe.iD, 0, rwe.iD.length(), bounds);
										paint.setColor(IxsaVio.Options.getInt("color_GPS_Fon_RWY_END", -1056964609));
										canvas.drawRect(pt2.x-bounds.width()/2f-gps_Map.d_fon, pt2.y-nh-1-gps_Map.d_fon2-bounds.height(), pt2.x+bounds.width()/2f+gps_Map.d_fon, pt2.y-nh-1, paint);
											
										paint.setColor(IxsaVio.Options.getInt("color_GPS_Text_RWY_END", Color.BLUE));

										canvas.drawText(rwe.iD, pt2.x, pt2.y-nh-1-gps_Map.d_fon, paint);
										canvas.rotate(mapView.getMapOrientation(),pt2.x,pt2.y);
									}
								}
							}
							// The tens digit now decides the airport icon and name, drawn only
							// when the airport's reference point is on screen.
							show=ap.show/10;
							if ((show!=3)&&(rect.contains((pt1=projection.toPixels(ap.GP, null)).x,pt1.y))){
								canvas.rotate(-mapView.getMapOrientation(),pt1.x,pt1.y);
								paint.setStyle(Style.FILL);
								float nh=0;
								if (not_bmp && (show < 2)) {
									paint.setAlpha(255);
									Bitmap Bmp = getAP_bmp(ap.Type, ap.Usage);
									canvas.drawBitmap(Bmp, pt1.x - Bmp.getWidth() / 2f, pt1.y - Bmp.getHeight() / 2f, paint);
									// nh lifts the name above the icon; with no icon drawn it
									// stays 0 and the name sits right above the point.
									nh = Bmp.getHeight() / 2f;
								}

									if (show != 1) {
										// title_AP codes: 5 name, 4 name and iD, 3 name and town,
										// 2 iD and town, 1 iD and name, 0 all three. Any other
										// value shows the iD.
										switch (((gps_Map)mapView.getContext()).title_AP) {
											case 5:
												st = ap.Name;
												break;
											case 4:
												st = ap.Name + " " + ap.iD;
												break;
											case 3:
												st = ap.Name + " " + ap.Town;
												break;
											case 2:
												st = ap.iD + " " + ap.Town;
												break;
											case 1:
												st = ap.iD + " " + ap.Name;
												break;
											case 0:
												st = ap.iD + " " + ap.Name + " " + ap.Town;
												break;
											default:
												st = ap.iD;
										}
										paint.getTextBounds(st, 0, st.length(), bounds);
										paint.setColor(IxsaVio.Options.getInt("color_GPS_Fon_AP", -2139062144));
										canvas.drawRect(pt1.x - bounds.width() / 2f - gps_Map.d_fon, pt1.y - nh - 1 - gps_Map.d_fon2 - bounds.height()
												, pt1.x + bounds.width() / 2f + gps_Map.d_fon, pt1.y - nh - 1, paint);
										paint.setColor(IxsaVio.Options.getInt("color_GPS_AP_Nadpis", Color.MAGENTA));
										canvas.drawText(st, pt1.x, pt1.y - nh - 1 - gps_Map.d_fon, paint);
									}
									canvas.rotate(mapView.getMapOrientation(),pt1.x,pt1.y);
								}
						} while (cursor.moveToNext());
					}		cursor.close();
				}
	}

}

		
}
