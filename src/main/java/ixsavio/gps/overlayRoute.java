package ixsavio.gps;

import static android.graphics.Bitmap.Config.ARGB_8888;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;
import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.ras.Vist;

/**
 * Map overlay that draws routes, the actual-track line and the bomb-run lines, and on every
 * non-shadow draw also recomputes the navigation readouts, the light signals and the automatic
 * switching of route points. Most state is static and shared through gps_Map, so the order of
 * steps inside draw matters.
 * Map overlay that draws routes, waypoint markers, distance ticks, course captions and labels. It
 * keeps one Paint, two Rects and the static wp_beg/wp_end as scratch state, so drawing is not
 * reentrant and each block must set the paint fields it relies on.
 * Map overlay that draws route markers from bitmaps built once in the constructor, and keeps the
 * densified point lists for the leg to wp_end and the NBP-to-TNV leg.
 */
// Route overlay: the band, the route lines with their frames and the distance or time markers along the route.
public class overlayRoute extends Overlay {
	private static final String st_R = "R ";
	/**
	 * Start of the leg that cross-track and course are measured from. drawRoute also writes it
	 * while placing leg marks and captions, so draw assigns it only after its last drawRoute call,
	 * and that order must be kept.
	 */
	private static GeoPoint wp_beg;
	/**
	 * End of the active leg, returned by get_WP_end and read by addLFP. Inside drawRoute it is
	 * scratch for caption placement, so between a drawRoute call and draw's own assignment it
	 * holds a caption point rather than a leg end.
	 */
	private static GeoPoint wp_end;

	/**
	 * Position that all readouts and fixed-point bearings are computed from. It is one GeoPoint
	 * whose coordinates draw overwrites in place each frame, so anything holding the reference
	 * follows it: wp_beg on the first leg, and the value get_WP_end returns before wp_end is set.
	 */
	protected static GeoPoint cur_GP = new GeoPoint(0.0d, 0.0d);
	
	/**
	 * Scratch text bounds for names, captions and label boxes; every use calls getTextBounds or
	 * set before reading it.
	 */
	private final Rect bounds = new Rect();
	/**
	 * Scratch bounds for a label's distance/time box, kept apart from bounds because the main box
	 * size stored in bounds is still needed after the distance and time strings are measured.
	 */
	private final Rect bounds_d_t = new Rect();
	/**
	 * Screen rectangle grown by half its width and height on each side. Inactive, dp and active
	 * route lines are clipped to it so segments just off screen are still drawn, while hp and ILS
	 * lines use the plain screen rectangle.
	 */
	private final Rect rect2 = new Rect();
    /**
     * Read by drawRoute for types 1 to 4 and by draw_Lines_Route for types 5 and 6. Types 3 and 4
     * replace it with one minute of flight and types 7 and 8 with metres per minute, so draw sets
     * it again before every route.
     */
    private int dL_Route = 0; // шаг отметок на участке маршрута, м
    /**
     * Values 1 to 4 are drawn per leg in drawRoute (distance or running number, backward or
     * forward). Values 5 to 8 are drawn along the whole line in draw_Lines_Route (distance from
     * end or start, minute marks or clock-time marks).
     */
    private int dL_Rou_Type = 0; // тип отметок на участках маршрута (0 - нет)
	/**
	 * Value of |D_os − D_auto| from the previous frame's switching check. Zero means it was just
	 * reset after a switch; draw then seeds it with D_os before comparing, so the first frame
	 * after a switch does not look like growing distance.
	 */
	public static double D_last = 0.0d;

	/**
	 * Capture radius in metres for automatic point switching: a switch needs |D_os − D_auto| below
	 * this value.
	 */
	static int R_auto = 10000;
	/**
	 * Metres subtracted from D_os before the switching test, which moves the switching spot that
	 * far from the point; with 0 the test uses D_os itself.
	 */
	static int D_auto = 0;
    /**
     * Zero or less disables the ILS ticks.
     */
    static int dL_ILS = 0; // шаг отсечек на участке ILS
    /**
     * Zero or less disables the bomb-run ticks.
     */
    static int dL_BP = 0; // шаг отсечек на БП
	/**
	 * Shared Path used by the constructor, the drop-circle ring and the route band. Each user
	 * rewinds it first, and a fill type set by one user stays in place for the next.
	 */
	private Path path;
	/**
	 * Single Paint shared by every drawing step. Colour, alpha, style, width, text size, typeface
	 * and alignment all persist between steps, so each block sets what it relies on, and the text
	 * blocks restore CENTER alignment when done. setColor also resets alpha, which is why setAlpha
	 * calls come after setColor.
	 */
	private final Paint paint = new Paint();		//для прорисовок
    private final Bitmap bmp_tPPM; // точка маршрута с целью
    private final Bitmap bmp_bPPM; // текущая цель при бомбометании
    private final Bitmap bmp_dPPM; // текущая цель при десантировании
    private final Bitmap bmp_ILS; // точка ILS
    private final Bitmap bmp_TNV; // точка ТНВ
    private final Bitmap bmp_tPPM_A; // точка маршрута с целью на активном маршруте
    private final Bitmap bmp_PPM; // точка маршрута
    /**
     * Offset for course captions: the PPM radius plus the dPx_MK_Label option, so captions can sit
     * beyond the edge of the PPM bitmap, which is drawn with the radius alone.
     */
    private final int r_ppm; // радиус круга ППМ
	/**
	 * Display kinds of the obstacle fixed point. They are saved when that entry is removed and
	 * reused when a new obstacle entry is created, so the choice survives the entry vanishing and
	 * coming back.
	 */
	private final int[] obst_vids = {1,2,3,4};
	/**
	 * Clipped segment returned by F.getCrossRect; callers draw only when both endpoints are
	 * non-null.
	 */
	private Point[] pts;							//для прорисовок
	/**
	 * Flattened x0,y0,x1,y1 coordinates of the clipped drop-circle edges, for Canvas.drawLines.
	 */
	private final ArrayList<Float> al_points = new ArrayList<>();
	/**
	 * Allows one timing record when the last route point is passed. It is cleared after that pass
	 * and set again once the active point is before the last one.
	 */
	private boolean bo_xron_KPM = true;
	private final Context ctx;
	private final AP ap;						//переменная для вычисления координат аэропортов и ВПП
	/**
	 * Actual-track line from the current position to wp_end, rebuilt every frame by addLFP.
	 */
	public static ArrayList<GeoPoint> GPs_LFP = new ArrayList<GeoPoint>();
	/**
	 * Bomb-run line from GP_NBP to GP_TNV, filled only by addLBP; draw reads it but never rebuilds
	 * it.
	 */
	private static final ArrayList<GeoPoint> GPs_LBP = new ArrayList<GeoPoint>();
	/**
	 * Metres from cur_GP to wp_end at the last draw; it is also the previous value used to detect
	 * crossing the vibration threshold.
	 */
	static double D_os;
	/**
	 * Scratch angle in degrees. It starts as the leg bearing wp_beg→wp_end and then becomes the
	 * angle between the leg and the bearing to wp_end, folded into 0..180. The light-signal rules
	 * treat 90 or more as the end being abeam or behind.
	 */
	static double Co;
	/**
	 * Cross-track offset in metres. Its sign gives the side and may be flipped by the mirror
	 * options.
	 */
	static double S_lbu;
	/**
	 * Metres from cur_GP to the active point's own GP, ignoring any dop_GP offset that wp_end may
	 * use.
	 */
	static double D_os_ppm;
	/**
	 * When set and the target point has been passed, the second time readout shows the time to the
	 * last route point with colour flag −4.
	 */
	static boolean bo_T_KPM;
    private boolean active_BP; // высчитанное значение необходимости показа БП
	static final String st_D = "D ";
	
	
	/**
	 * Builds every marker bitmap once, sized from the screen diagonal unless an option gives a
	 * radius. On a 1080×2400 screen the diagonal is about 2632 px, so the default PPM radius is
	 * 2632/75 ≈ 35 px (a 70×70 bitmap). TNV and ILS default to 2632/121 ≈ 22 px, and the drop and
	 * bomb markers to 2632/84 ≈ 31 px.
	 */
	public overlayRoute(Context inCtx) {
		ctx = inCtx;
		ap = new AP();
		ap.GP = new GeoPoint(0.0, 0.0);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// Diagonal in pixels from the display metrics, so default marker sizes scale with the
		// device screen.
		float diag = (float) Math.sqrt((ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels
				+ ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels));
		int rppm=IxsaVio.Options.getInt("radius_PPM", 0);
		// A zero or negative option value falls back to the diagonal-based default.
		if(rppm<1) rppm=Math.round(diag/75);
		// r_ppm is fixed here from the PPM radius; rppm is reused below for the other bitmaps.
		r_ppm=rppm+IxsaVio.Options.getInt("dPx_MK_Label", 0);
		//======== graphics for "PPM" =================
		bmp_PPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		// Each round marker is a filled disc in a configurable colour with a one-pixel black ring.
		// The ring radius is rppm−1 so the stroke stays inside the bitmap.
		Canvas cns=new Canvas(bmp_PPM);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_PPM", 0x40ffff00));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		cns.drawCircle(rppm, rppm, rppm-1, paint);
		//======== graphics for "tPPM" =================
		bmp_tPPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns = new Canvas(bmp_tPPM);
		// Rotating the canvas leaves a circle unchanged; the active variant below relies on the
		// same rotation to turn its cross into an X.
		cns.rotate(45, rppm, rppm);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_Tar", 0x40ff0000));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		cns.drawCircle(rppm, rppm, rppm-1, paint);
		//======== graphics for "tPPM" ACTIVE =================
		bmp_tPPM_A = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns = new Canvas(bmp_tPPM_A);
		// The two rectangles drawn below form a plus centred on the bitmap; with the 45° rotation
		// they appear as an X over the disc.
		cns.rotate(45, rppm, rppm);	
		paint.setColor(IxsaVio.Options.getInt("color_GPS_Tar", 0x40ff0000));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		cns.drawRect(rppm*0.75f, rppm*0.25f, rppm*1.25f, rppm*1.75f, paint);
		cns.drawRect(rppm*0.25f, rppm*0.75f, rppm*1.75f, rppm*1.25f, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		cns.drawCircle(rppm, rppm, rppm-1, paint);
		//======== graphics for "TNV" =================
		rppm=IxsaVio.Options.getInt("radius_TNV", 0);
		if(rppm<1) rppm=Math.round(diag/121);
		bmp_TNV = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns=new Canvas(bmp_TNV);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_TNV", 0x400000ff));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		cns.drawCircle(rppm, rppm, rppm-1, paint);
		//======== graphics for "ILS" =================
		rppm=IxsaVio.Options.getInt("radius_ILS", 0);
		if(rppm<1) rppm=Math.round(diag/121);
		bmp_ILS = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns=new Canvas(bmp_ILS);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_ILS", 0x4000ff00));
		paint.setStyle(Paint.Style.FILL);
		// Eight vertices that alternate between the four edge midpoints and inner points offset
		// r/3 from the centre on both axes, giving a four-pointed star. The path is filled, then
		// rebuilt identically and stroked in black.
		path= new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(rppm, 0);
		path.lineTo(rppm/3f+rppm, rppm*2/3f);
		path.lineTo(rppm*2, rppm);
		path.lineTo(rppm/3f+rppm, rppm/3f+rppm);
		path.lineTo(rppm, rppm*2);
		path.lineTo(rppm*2/3f, rppm/3f+rppm);
		path.lineTo(0, rppm);
		path.lineTo(rppm*2/3f, rppm*2/3f);
		path.lineTo(rppm, 0);
		cns.drawPath(path, paint);
		path.rewind();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		path.moveTo(rppm, 0);
		path.lineTo(rppm/3f+rppm, rppm*2/3f);
		path.lineTo(rppm*2, rppm);
		path.lineTo(rppm/3f+rppm, rppm/3f+rppm);
		path.lineTo(rppm, rppm*2);
		path.lineTo(rppm*2/3f, rppm/3f+rppm);
		path.lineTo(0, rppm);
		path.lineTo(rppm*2/3f, rppm*2/3f);
		path.lineTo(rppm, 0);
		cns.drawPath(path, paint);
		//======== graphics for "dPPM" =================
		rppm=Math.round(diag/84);
		bmp_dPPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns=new Canvas(bmp_dPPM);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		path.rewind();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.rewind();
		// A downward triangle under the upper half of an oval forms a pin whose tip is at the
		// bottom centre of the bitmap; sweeping 180° from −180° traces the top half.
		path.moveTo(rppm*0.25f, rppm*2/3f);
		path.lineTo(rppm*1.75f, rppm*2/3f);
		path.lineTo(rppm, rppm*2);
		path.lineTo(rppm*0.25f, rppm*2/3f);
		path.addArc(new RectF(rppm*0.25f, 0, rppm*1.75f, rppm*4/3f), -180, 180);
		// setColor(RED) gives full alpha, so the translucency has to be applied after it.
		paint.setAlpha(64);
		cns.drawPath(path, paint);
		path.rewind();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// The outline points are pulled in by one or two pixels so the stroke is not cut off at
		// the bitmap edge.
		path.moveTo(rppm*0.25f+1, rppm*2/3f);
		path.lineTo(rppm*1.75f-2, rppm*2/3f);
		path.lineTo(rppm, rppm*2-2);
		path.lineTo(rppm*0.25f+1, rppm*2/3f);
		path.addArc(new RectF(rppm*0.25f+1, 1, rppm*1.75f-2, rppm*4/3f-1), -180, 180);
		paint.setAlpha(255);
		cns.drawPath(path, paint);
		//======== graphics for "bPPM" =================
		bmp_bPPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		// Bomb marker: a rectangle above a circle, with the same size and colours as the drop
		// marker.
		cns=new Canvas(bmp_bPPM);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		path= new Path();
		path.addRect(rppm*0.5f, 0, rppm*1.5f, rppm*2/3f, Path.Direction.CW);
		path.addArc(new RectF(rppm*0.5f, rppm*2/3f, rppm*1.5f, rppm*2), 0, 360);
		paint.setAlpha(64);
		cns.drawPath(path, paint);
		path.rewind();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		path.addRect(rppm*0.5f, 0, rppm*1.5f, rppm*2/3f, Path.Direction.CW);
		path.addArc(new RectF(rppm*0.5f, rppm*2/3f, rppm*1.5f, rppm*2), 0, 360);
		paint.setAlpha(255);
		cns.drawPath(path, paint);
	}
	/**
	 * Returns the end of the active leg, or the live cur_GP object before draw has set one. The
	 * field itself is returned, not a copy.
	 */
	static GeoPoint get_WP_end(){
		if(wp_end!=null){
			return (wp_end);
		}else{
			return(cur_GP);
		}
	}
	
	/**
	 * Fills GPs_LFP with inGP, then points every 50 km along the initial bearing from inGP to
	 * wp_end, then wp_end. A 120 km distance gives inGP, 50 km, 100 km and wp_end; under 50 km
	 * gives just the two ends. It needs wp_end already set, which draw does first.
	 */
	private void addLFP(GeoPoint inGP){
		GeoPoint gp;
		int dist;
		double brn;
		int dMax=50000;
		GPs_LFP.clear();
		GPs_LFP.add(inGP);
		dist=inGP.distanceTo(wp_end);
		brn=inGP.bearingTo(wp_end);
		for (int i = dMax; i < dist; i+=dMax) {
			gp=inGP.destinationPoint(i, (float) (brn));
			GPs_LFP.add(gp);
		}
		GPs_LFP.add(wp_end);
	}
	/**
	 * Rebuilds GPs_LBP from GP_NBP to GP_TNV with intermediate points every 4 km; the list stays
	 * empty when either point is null. A 10 km distance gives NBP, 4 km, 8 km and TNV.
	 */
	public static void addLBP(){
		GPs_LBP.clear();
		if((gps_Map.GP_NBP!=null)&&(gps_Map.GP_TNV!=null)){
			GPs_LBP.add(gps_Map.GP_NBP);
			int dist=gps_Map.GP_NBP.distanceTo(gps_Map.GP_TNV);
			double brn=gps_Map.GP_NBP.bearingTo(gps_Map.GP_TNV);
			int dMax=4000;
			for (int i = dMax; i < dist; i+=dMax) {
				GeoPoint gp = gps_Map.GP_NBP.destinationPoint(i, (float) (brn));
				GPs_LBP.add(gp);
			}
			GPs_LBP.add(gps_Map.GP_TNV);
		}

	}

	/**
	 * Runs once per frame and does both drawing and navigation work, in this order: position,
	 * fixed points and their lines, route lines and markers, bomb-run and track lines, leg
	 * geometry and readouts, light signals, then automatic switching. Several early returns end
	 * the frame and skip everything after them.
	 */
	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {

		// Skipping the shadow pass keeps the state updates below to one run per frame.
		if (shadow) return;

	    // The screen anchor is set once, on the first frame with a height set: half the width, and
	    // the height scaled by scr_Down. A 1600 px high view with scr_Down 0.7 gives h2 = 1120.
	    if (overlayInfo.h2 < 1) {
	    	overlayInfo.w2 = mapView.getWidth() >> 1;
	    	overlayInfo.h2 = Math.round(mapView.getHeight() * ((gps_Map)mapView.getContext()).scr_Down);
	    }

		// While iv_To is visible, gps_Map.cur_GP is set to the map point under the anchor. On a
		// rotated map the anchor's offset from the view centre is rotated too: at 90° with a 320
		// px offset, the point read is 320 px right of w2 at mid-height.
		if (((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.VISIBLE) {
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

	    // From here on every computation reads cur_GP. Its coordinates were just copied from
	    // simLoc when simLoc exists and either the speed is above 2 m/s or sw_Plane_Setka is off;
	    // otherwise they come from gps_Map.cur_GP.
	    final Projection pj = mapView.getProjection();
        final Rect rect = pj.getScreenRect();

        // прямоугольник экрана, расширенный на половину размера с каждой стороны
        rect2.set(rect.left - (rect.width()/2), rect.top - (rect.height()/2),
        		rect.right + (rect.width()/2), rect.bottom + (rect.height()/2));

        // An obstacle warning is built only when a warning distance is set and either a bearing
        // line or an obstacle fixed point is wanted. Otherwise a leftover warning entry is removed
        // from index 0, where draw_warn_OBST keeps it.
        if (gps_Map.warn_OBST_D > 0 &&
	    		(gps_Map.mode_OBST_Peleng > 0 || gps_Map.OBST_Zakrep))
	    	draw_warn_OBST(mapView, pj, c, rect);
	    else
	    	if (gps_Map.zakrep.size() > 0 && gps_Map.zakrep.get(0).isWarn()) gps_Map.zakrep.remove(0);

        // Entries for which isNear_AP, isNear_WP or isInterval_BP is true are dropped every frame,
        // and set_Inteval_BP, set_Near_AP_VPP and set_Near_WP add fresh ones just below. Walking
        // from the end keeps the indexes valid while removing.
        for (int i = gps_Map.zakrep.size()-1; i >= 0; --i)
            if (gps_Map.zakrep.get(i).isNear_AP() || gps_Map.zakrep.get(i).isNear_WP() || gps_Map.zakrep.get(i).isInterval_BP())
                gps_Map.zakrep.remove(i);

        // Interval entries need more than 2 m/s because their distance or time is derived from
        // cur_W.
        if (gps_Map.cur_W > 2d && gps_Map.bp_interval != 0 ) set_Inteval_BP(F.getS(ctx));

        // Nearby airports are listed only while cur_H is at or below near_AP_H and the zoom is
        // high enough; nearby waypoints only need the zoom.
        if (gps_Map.near_AP_D > 0 && gps_Map.near_AP_H >= gps_Map.cur_H && mapView.getZoomLevel() >= gps_Map.minZ_AP) set_Near_AP_VPP();

        if (gps_Map.near_WP_D > 0 && mapView.getZoomLevel() >= gps_Map.minZ_WP) set_Near_WP();

	    // заполнение массивов для вывода информации о закрепах
        if (gps_Map.zakrep.size() > 0) {
        	// Each line gets a three-digit zero-padded index in front: 7 becomes "007" and 42
        	// becomes "042", while 100 and up are used as is.
        	String ind = "";
        	// The readout list is rebuilt from scratch on every frame that has fixed points.
        	gps_Map.aa_ILS.clear();
    		for (int i = 0; i < gps_Map.zakrep.size(); i++) {
    			final ZAKREP z = gps_Map.zakrep.get(i);
    			if (i < 10)
    				ind = "00" + i;
    			else if (i < 100)
    				ind = "0" + i;
    			else
    				ind = String.valueOf(i);

    			// These generated entries show only their name; the other fixed points get
    			// bearing, distance and time lines.
    			if (z.isNear_AP() || z.isNear_WP() || z.isInterval_BP())
    				gps_Map.aa_ILS.add(ind + z.get_Name());
    			else {
    				// Bearing from the aircraft to the fixed point, less dM, passed through
    				// F.to360. In the fuel case below the same variable is reused for the Gt
    				// value.
    				double angle = F.to360(cur_GP.bearingTo(z.GP) - gps_Map.dM);
    				final double distance = cur_GP.distanceTo(z.GP);
    				final String warn;
    				if (z.isWarn()) warn = "◬"; else warn = "☼";
    				// With several fixed points, each one shows the kinds stored in its
    				// num_item_zakrep slots. With only one, the global bo_Lock_WP flags choose its
    				// lines instead.
    				if (gps_Map.zakrep.size() > 1) {
	    			    for (int j = 0; j < gps_Map.num_item_zakrep; j++) {
	    			        switch (z.get_Vid(j)) {
	    			        case 1: // указание курса на закреп
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + "◄" + warn + Math.round(angle) + "°");
	    			        	break;

	    			        // Reverse bearing, taken from the fixed point back to the aircraft.
	    			        case 2: // указание обратного пеленга
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + "►" +	warn +
	    			        			Math.round(F.to360(z.GP.bearingTo(cur_GP) - gps_Map.dM)) + "°");
	    			        	break;

	    			        case 3: //Угол возврата// определение куда повернуть самолет для возврата на закреп по кратчайшему расстоянию, R - вправо или L - влево

	    			        	// Angle of the fixed point relative to cur_K. A value under 180 is
	    			        	// shown as a right turn, anything else as a left turn of 360 minus
	    			        	// it, so 300 is shown as left 60°.
	    			        	final double ku_Z = F.to360(angle-gps_Map.cur_K+gps_Map.dM);
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        			(ku_Z < 180 ? ctx.getString(R.string.GPS_st_R) + Math.round(ku_Z) :
	    			        				ctx.getString(R.string.GPS_st_L) + Math.round(360 - ku_Z)) + "°");
	    			        	break;

	    			        case 4: //Расстояние
	    			        	gps_Map.aa_ILS.add(ind + z.get_Name() + " " + warn +
	    			        			F.RoundToStr(F.toS(distance, "m",
	    			        					F.getS(ctx)),10));
	    			        	break;

	    			        // Time to go in hours is metres / speed / 3600, so 36 km at 100 m/s is
	    			        // 0.1 h. Below 2 m/s, or when the option forces it, lock_WP_W is used
	    			        // instead, and a zero speed gives a placeholder.
	    			        case 5: // Время
	    			        	double speed = gps_Map.cur_W;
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
	    			        		// Clock time of arrival, wrapped into the same day: 23.5 h
	    			        		// plus 1.0 h gives 0.5 h.
	    			        		double eta = gps_Map.cur_T_hour + distance/speed/3600d;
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
	                            // The value comes from the active route point's Gt, or from
	                            // default_Gt_route when no route is active or the point's value is
	                            // below 1.
	                            if (gps_Map.N_rou_Active > -1)
	                                 angle = gps_Map.routes.get(gps_Map.N_rou_Active).ppms
	                                 	.get(gps_Map.N_ppm_Active).Gt;
	                            else
	                            	angle = gps_Map.default_Gt_route;
	                            if (angle < 1)
	                            	angle = gps_Map.default_Gt_route;

	                            // With gt_km the value is multiplied by the distance in km;
	                            // otherwise by the flight time in hours, which needs a positive
	                            // speed. For example, 3 over 12 km gives 36.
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
	    			    // Single fixed point: flags 0 to 7 switch on the name, bearing, reverse
	    			    // bearing, turn angle, distance, time, ETA and Gt lines respectively.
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
		                    // Here the time line needs more than 2 m/s even after the
		                    // default-speed fallback; otherwise nothing is added.
		                    double speed = gps_Map.cur_W;
		                    if (gps_Map.cur_W < 2 ||
		                    		IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        	speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
		                    if (speed > 2) gps_Map.aa_ILS.add(ind + "t=" + warn +
		                    		F.TimeToStr(distance/speed/3600d,gps_Map.f_Time));
		                }

		                // ETA
		                if (gps_Map.bo_Lock_WP[6]) {
		                    double speed = gps_Map.cur_W;
		                    if (gps_Map.cur_W < 2 ||
		                    		IxsaVio.Options.getBoolean("lock_WP_Use_Default_W", false))
	    			        	speed = IxsaVio.Options.getFloat("lock_WP_W", 0);
		                    // Same 2 m/s rule for the ETA line, which wraps past 24 h as in the
		                    // multi-point case.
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
    		// Without a required-time point the list width is updated here; otherwise it is
    		// updated after the time lines are added further down.
    		if (gps_Map.N_ppm_T_zad < 0)
    			((gps_Map)mapView.getContext()).setWrapWidthILS();

        } else if (gps_Map.aa_ILS.getCount() > 0)
        		gps_Map.aa_ILS.clear();

        // Without any route nothing more is drawn or computed, and the fixed-point lines built
        // above stay as they are.
        if (gps_Map.routes.size() < 1 && gps_Map.hp_Route == null && gps_Map.ils_Route == null) return;

		// Computed before drawRoute runs, because drawRoute reads it to choose the target marker
		// and the bomb-run ticks and labels.
		active_BP = (gps_Map.GP_TNV != null && gps_Map.GP_NBP != null);

		// Inactive visible routes are drawn first so later ones paint over them. The mark step and
		// type reach drawRoute and draw_Lines_Route through the fields dL_Route and dL_Rou_Type,
		// so they are set per route just before the calls.
		for (int i = 0; i < gps_Map.routes.size(); i++) // ========== ЛЗП неактивных маршрутов
			if (i != gps_Map.N_rou_Active && gps_Map.routes.get(i).vis) {
				dL_Route = gps_Map.routes.get(i).dx;
				dL_Rou_Type = gps_Map.routes.get(i).dx_type;
        		draw_Lines_Route(gps_Map.routes.get(i).GPs_LZP, mapView, pj, rect2, c, gps_Map.routes.get(i).polosa, false);
        		drawRoute(gps_Map.routes.get(i).ppms, mapView, pj, rect, c, i); // Точки неактивного маршрута
        	}

		// Zero disables the leg marks and along-line marks for the dp, hp and ILS routes.
		dL_Route = 0;
		dL_Rou_Type = 0;

		// Special routes are highlighted as active only when no numbered route is active. The typ
		// argument −1, −2 or −3 tells drawRoute which special route it is drawing.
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

		// The active route is drawn last so it sits on top.
		if (gps_Map.N_rou_Active > -1) { // ============ ЛЗП активного маршрута
			dL_Route = gps_Map.routes.get(gps_Map.N_rou_Active).dx;
			dL_Rou_Type = gps_Map.routes.get(gps_Map.N_rou_Active).dx_type;
    		draw_Lines_Route(gps_Map.routes.get(gps_Map.N_rou_Active).GPs_LZP, mapView, pj, rect2, c,
    				gps_Map.routes.get(gps_Map.N_rou_Active).polosa, true);
    		drawRoute(gps_Map.routes.get(gps_Map.N_rou_Active).ppms, mapView, pj, rect, c, gps_Map.N_rou_Active); // Точки активного маршрута
    	}

		// Point list the readouts follow: the active numbered route, else the dp, hp or ILS route
		// in that order of preference. bo_ILS_Pr records that the ILS list was chosen.
		ArrayList<PPM> ppms = null;
		boolean bo_ILS_Pr = false;

    // ================ текущие и изменяемые данные =======================================

    	if (gps_Map.N_rou_Active < 0) {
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
        // No point list, or an empty one, ends the frame here, since the code below indexes ppms
        // by N_ppm_Active.
        if (ppms == null || ppms.size() < 1) return;

        // The bomb run is shown until the target point has been passed. Each LBP segment is drawn
        // thick in its own colour and then again as a one-pixel black centre line; an empty
        // GPs_LBP draws nothing.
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

			// Line from TNV to the target route point, clipped to the screen.
			final Point ot = pj.toPixels(ppms.get(gps_Map.N_ppm_Target).GP, null);
	    	pts = F.getCrossRect(pj.toPixels(gps_Map.GP_TNV, null), ot, rect);
	    	if (pts[0] != null && pts[1] != null) {
	    		paint.setStrokeWidth(gps_Map.width_A);
	    		paint.setColor(gps_Map.color_A);
	    		c.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
	    	}

	    	final Point o = pj.toPixels(gps_Map.GP_TNV, null);
	    	// Alpha is reset because the previous colour may have been translucent, and drawBitmap
	    	// applies the paint's alpha.
	    	if (rect.contains(o.x, o.y)) {
	    		paint.setAlpha(255);
	    		c.drawBitmap(bmp_TNV, o.x - bmp_TNV.getWidth()/2f, o.y - bmp_TNV.getHeight()/2f, paint);
	    	}

	    	// The radius circle below is the body of this if, so it is drawn only in a drop mode
	    	// and only with a positive radius_KBK.
	    	if (gps_Map.bo_desant_1 || gps_Map.bo_desant_2)

	    		if (gps_Map.radius_KBK > 0) {// окружность радиусом radius_KBK вокруг последней точки LBP
	    			path.rewind();
	    			al_points.clear();
	    			Point p1 = null;
	    			// 31 points at 12° steps run from bearing 0 to 360 and close the ring. The
	    			// full ring goes into path for the fill, while only the parts of its edges
	    			// that cross the screen are collected for the outline.
	    			for (int i=0; i<31; ++i) {
	    				final GeoPoint gp = GPs_LBP.get(GPs_LBP.size()-1).destinationPoint(gps_Map.radius_KBK,i*12);
	    				final Point p = pj.toPixels(gp, null);
	    				if (i < 1)
	    					path.moveTo(p.x, p.y);
	    				else
	    					path.lineTo(p.x, p.y);
	    				// p2 is the same point projected again; p1 carries it into the next step
	    				// as the previous vertex.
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
	    			// The alpha of the option colour decides the fill: a translucent colour is
	    			// filled as well as outlined, while an opaque one is only outlined.
	    			if (paint.getAlpha() < 255) {
	    				paint.setStyle(Paint.Style.FILL);
	    				path.setFillType(Path.FillType.WINDING);
	    				c.drawPath(path, paint);
	    			}
	    			paint.setStyle(Paint.Style.STROKE);
	    			paint.setStrokeWidth(7);
	    			paint.setAlpha(255);

	    			// drawLines needs a primitive array, so each boxed value is copied and any
	    			// null would become NaN.
	    			final float[] f = new float[al_points.size()];
	    			int t = 0;
	    			for (Float flt : al_points)
	    				f[t++] = (flt != null ? flt : Float.NaN);
	    			c.drawLines(f, paint);
	    		}

	    	// A dialog with results ready replaces the fixed-point lines with its own. The four
	    	// checks run in order and each one clears the list, so when several are ready the last
	    	// one wins.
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

		// Leg start is the aircraft itself before the second point. Otherwise it is the previous
		// point, or that point's dop_GP when it has Turn 2, or Turn 0 with a positive cur_V_route.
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

    	// The leg end is normally the active point. It is moved onto the inbound leg when the
    	// point has a dop_GP and Turn 3 (or Turn 0 with a negative cur_V_route), is not the first
    	// point, and is not one of the last two of a chosen ILS list. The moved end lies the
    	// GP→dop_GP distance from the point toward the previous point's end, the same construction
    	// drawRoute uses for TNV markers.
    	if ((!bo_ILS_Pr || gps_Map.N_ppm_Active < ppms.size() - 2) &&
    			((gps_Map.cur_V_route < 0l && ppms.get(gps_Map.N_ppm_Active).Turn == 0) ||
    					ppms.get(gps_Map.N_ppm_Active).Turn == 3) &&
    					gps_Map.N_ppm_Active > 0 && ppms.get(gps_Map.N_ppm_Active).dop_GP != null)
    		wp_end=ppms.get(gps_Map.N_ppm_Active).GP.destinationPoint(
    				ppms.get(gps_Map.N_ppm_Active).GP.distanceTo(ppms.get(gps_Map.N_ppm_Active).dop_GP),
    						(float) (ppms.get(gps_Map.N_ppm_Active).GP.bearingTo(
    			    		ppms.get(gps_Map.N_ppm_Active - 1).dop_GP != null ?
    			    				ppms.get(gps_Map.N_ppm_Active - 1).dop_GP : ppms.get(gps_Map.N_ppm_Active - 1).GP)));
    	else
    		wp_end = ppms.get(gps_Map.N_ppm_Active).GP;

        double lbuScale_ILS3 = 0d;
        boolean ils_zerk = false;

        // On the target leg with a bomb run, the leg becomes NBP→TNV. If BP_LBU_LBP is off, the
        // cross-track is first taken against the ordinary leg and kept in lbuScale_ILS3 so that it
        // wins later. Cross-track is distance × sin(bearing difference), so 5000 m at 30° off
        // gives 2500 m.
        if (gps_Map.N_ppm_Active == gps_Map.N_ppm_Target && active_BP) {
        	if (!IxsaVio.Options.getBoolean("BP_LBU_LBP", true))
        		lbuScale_ILS3 = wp_beg.distanceTo(cur_GP)*Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP)-wp_beg.bearingTo(wp_end)));

        	wp_beg = gps_Map.GP_NBP;
        	wp_end = gps_Map.GP_TNV;
        } else if (bo_ILS_Pr && ppms.size() == 2) {
        	// Two-point ILS: cross-track is measured on the line from the first point's dop_GP to
        	// the final point, so that dop_GP must be set for this list.
        	lbuScale_ILS3 = ppms.get(0).dop_GP.distanceTo(cur_GP)*Math.sin(Math.toRadians(
        			ppms.get(0).dop_GP.bearingTo(cur_GP)-ppms.get(0).dop_GP.bearingTo(ppms.get(1).GP)));

        	// ILS mirroring: when the course minus the heading lies between 90° and 270°, the sign
        	// flips, and ils_zerk stops the general mirror below from flipping it back. Course 180
        	// with heading 20 gives 160, so the sign flips.
        	if (IxsaVio.Options.getBoolean("LBU_Zerkalo", true)) {
        		Co = ppms.get(0).dop_GP.bearingTo(ppms.get(1).GP) - gps_Map.cur_K;
        		while (Co < 0) { Co += 360; }
        		if (Co > 90d && Co < 270d) lbuScale_ILS3 *= -1d;
        		ils_zerk = true;
        	}
        }

    	// addLFP reads wp_end, so this call must follow the final wp_end assignment above.
    	addLFP(cur_GP);	// Добавить текущую точку в линию фактического пути

    	for (int i = 1; i < GPs_LFP.size(); i++) {
    		final Point p1 = pj.toPixels(GPs_LFP.get(i), null);
    		final Point p2 = pj.toPixels(GPs_LFP.get(i-1), null);
    		// Near the antimeridian, neighbouring points can project a whole world apart. When x
    		// jumps by more than half the world width, p1 is shifted one world width toward p2, so
    		// with a 2048 px world a 1900 px jump triggers the shift.
    		if (p2.x - p1.x > (TileSystem.MapSize(pj.getZoomLevel()) >> 1)) p1.offset(TileSystem.MapSize(pj.getZoomLevel()),0);
    		if (p2.x - p1.x < -(TileSystem.MapSize(pj.getZoomLevel()) >> 1)) p1.offset(-TileSystem.MapSize(pj.getZoomLevel()),0);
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

    	// With beep or vibro mode 1 or 3, vibration starts once as the distance crosses vibro_D
    	// inward. With vibro_D 2000, a previous 2050 m and a current 1980 m trigger it; the next
    	// frame at 1950 m does not.
    	if (gps_Map.beep_Mode == 1 || gps_Map.beep_Mode == 3 ||
    			gps_Map.vibro_Mode == 1 || gps_Map.vibro_Mode == 3) {
    		final double dA = wp_end.distanceTo(cur_GP);
    		if (dA <= gps_Map.vibro_D && D_os >= gps_Map.vibro_D)
    			((gps_Map)mapView.getContext()).start_Vibro();
    		D_os = dA;
    	} else D_os = wp_end.distanceTo(cur_GP);

		// Distance to the point itself, used by readouts that should ignore the dop_GP offset.
		D_os_ppm = ppms.get(gps_Map.N_ppm_Active).GP.distanceTo(cur_GP);
		// get_D_Time_PPM, given the cbp_GPS_TOT option, may also request vibration.
		if (((gps_Map)mapView.getContext()).get_D_Time_PPM(IxsaVio.Options.getBoolean("cbp_GPS_TOT",true)))
			((gps_Map)mapView.getContext()).start_Vibro();

		// Required time over a point. A relative time has time_4_parad added; the result is
		// wrapped into 0..24 h, and dt = target − now gains 24 h when it is below −12 h. Only 0 ≤
		// dt ≤ 12 h yields a required speed.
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
			// 25.0 becomes 1.0 and −0.5 becomes 23.5.
			if (t_zad>=24d) t_zad -= 24d;
			if (t_zad<0d) t_zad += 24d;
			double dt = t_zad - gps_Map.cur_T_hour;
			// A target of 0.5 h at 23.5 h gives −23, which is corrected to +1 h.
			if (dt < -12d) dt += 24d;

			if (dt >= 0d && dt <= 12d) {
				// Required speed in m/s from the remaining distance and dt. The distance is to the
				// point itself when it is the active one, otherwise its d_ost; 36 km in 0.25 h
				// needs 40 m/s.
				final double w = (gps_Map.N_ppm_T_zad == gps_Map.N_ppm_Active ? D_os_ppm :
					ppms.get(gps_Map.N_ppm_T_zad).d_ost)/dt/3600d;

				// Planned time to the point minus the time left until the required time.
				double timePpm = ppms.get(gps_Map.N_ppm_T_zad).t_ost - dt;

				// Speed change needed, converted from m/s by F.toV. s_dW shows either this
				// difference or the required speed itself.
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

		    // obstacleDistance_TP is the distance from the leg start to the aircraft;
		    // obstacleDistance_Route is the previous point's S, or D_os on the first leg.
		    double obstacleDistance_TP = wp_beg.distanceTo(cur_GP),
		    obstacleDistance_Route = (gps_Map.N_ppm_Active < 1 ? D_os
		    		: ppms.get(gps_Map.N_ppm_Active - 1).S);

		    if (D_last < 1d)
		    	D_last = D_os;

		    // Leg bearing; it is later reduced to the off-leg angle.
		    Co = wp_beg.bearingTo(wp_end);

		    // An override from the bomb-run or ILS block wins. Otherwise cross-track is measured
		    // against wp_beg→wp_end: 8000 m from the start at 10° off the leg gives about 1389 m.
		    if (lbuScale_ILS3 != 0d)
		        S_lbu = lbuScale_ILS3;
		    else
		        S_lbu = obstacleDistance_TP*Math.sin(Math.toRadians(wp_beg.bearingTo(cur_GP)-Co));

		    // General mirror: the sign flips when the leg bearing minus the heading lies between
		    // 90° and 270°, unless the ILS block has already mirrored it.
		    if (IxsaVio.Options.getBoolean("LBU_Zerkalo",true)) {
		    	double dK = Co - gps_Map.cur_K;
		    	while (dK < 0d) { dK += 360d; }
		        if (dK > 90d && dK < 270d && !ils_zerk)
		            S_lbu *= -1d;
		    }

		    // Bearing from the aircraft to the leg end, used for the course readout and for the
		    // off-leg angle.
		    double ort = cur_GP.bearingTo(wp_end);

		    // On the ILS leg before the final point, the ILS lines are rebuilt every frame.
		    // Otherwise, with GPS_Auto_Prolet on and a point whose Turn is above 1 (or 0 with a
		    // non-zero cur_V_route), they are rebuilt whenever D_os crosses a 10 km boundary:
		    // 20100 m then 19900 m give 2 and 1.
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
		    	// Recommended vertical speed = (H − height) × cur_W / distance, so a difference of
		    	// 600 at 50 m/s over 30 km gives 1 m/s. On the final ILS point the height source
		    	// follows mode_ILS and the distance is extended by D_PTP.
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
		    		// Height source for ordinary legs: cur_H when type_H is below 2, otherwise
		    		// cur_H_bar, plus dH.
		    		final double currH = (gps_Map.type_H < 2 ? gps_Map.cur_H : gps_Map.cur_H_bar) + gps_Map.dH;
		    		gps_Map.Vy_r = (ppms.get(gps_Map.N_ppm_Active).H - currH)*gps_Map.cur_W/D_os;
		    	}
		    } else gps_Map.Vy_r = 0d;

		    double dsh = 0d;
		    // Correction added to the shown leg course when GP_opor is set and sw_ChO_PPM is off:
		    // the longitude difference between GP_opor and the leg start times the sine of their
		    // mean latitude.
		    if (gps_Map.GP_opor != null && !IxsaVio.Options.getBoolean("sw_ChO_PPM", true)) // Опорная точка
		        dsh = (gps_Map.GP_opor.getLongitude() - wp_beg.getLongitude()) *
		        Math.sin(Math.toRadians(gps_Map.GP_opor.getLatitude() + wp_beg.getLatitude()) / 2d);

		    // In orbit mode on a single-point list, the second value is atan(cur_W² / (R_Orbita ×
		    // F.G)) in degrees instead of the bearing to the point.
		    if (gps_Map.R_Orbita>0 && ppms.size()<2) {// Полет по орбите
		    	((gps_Map)mapView.getContext()).setBearing( F.to360(Co-gps_Map.dM + dsh),
		    			Math.toDegrees(Math.atan(gps_Map.cur_W*gps_Map.cur_W/gps_Map.R_Orbita/F.G)) );
		    } else
		    ((gps_Map)mapView.getContext()).setBearing( F.to360(Co-gps_Map.dM + dsh),
		    		F.to360(ort-gps_Map.dM + overlayInfo.dA_2));

		    // Off-leg angle: the leg bearing, corrected by the longitude difference times the sine
		    // of the mean latitude of the leg ends, minus the bearing to the end, folded into
		    // 0..180. A leg of 90° with a bearing of 95° and no correction gives −5, then 5°.
		    Co -= (wp_beg.getLongitude() - wp_end.getLongitude()) *
		    		Math.sin(Math.toRadians(wp_beg.getLatitude() + wp_end.getLatitude()) / 2d) + ort;
		    while (Co < (double)-180) { Co += 360;}
		    while (Co > (double)180) { Co -= 360;}
		    Co = Math.abs(Co);
		    int xron_kpm=1;
		    // With the minus-distance option for ILS or routes, distances are shown negative once
		    // the end is abeam or behind.
		    if (Co>=90d && ((gps_Map.ils_Route != null && IxsaVio.Options.getBoolean("ILS_Minus_D",false)) ||
		    		(gps_Map.N_rou_Active > -1 && IxsaVio.Options.getBoolean("route_Minus_D",false)))) xron_kpm=-1;

		    // Numbered route, or an ILS before its last two points. GPS_Tablo_D chooses the first
		    // distance value, and in the switch cases the second value is the remaining distance
		    // (to the point itself with dist_LUR_PPM) times xron_kpm.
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
                	// Distance to go along track by Pythagoras: 5000 m away and 3000 m off track
                	// gives 4000 m.
                	case 1:
                    	((gps_Map)mapView.getContext()).setDistance("D ",
	                		Math.sqrt(d_ostRoute*d_ostRoute-
			                		S_lbu*S_lbu)*xron_kpm, d_ostRoute*xron_kpm);
                    	break;
                	// Distance along track from the leg start, by the same rule.
                	case 2: // гипотенуза
                    	((gps_Map)mapView.getContext()).setDistance("D ",
	                		Math.sqrt((obstacleDistance_TP*obstacleDistance_TP) - (S_lbu*S_lbu)),
	                		d_ostRoute*xron_kpm);
                    	break;
                	case 3:
                    	((gps_Map)mapView.getContext()).setDistance("D ", obstacleDistance_TP, d_ostRoute*xron_kpm);
                    	break;
                	// Distance to the target point, or a 50 000 km placeholder when there is no
                	// target.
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
		    		// ILS_D_Field_Value picks straight distance (default), along-track (1), or a
		    		// radius cur_W² / (F.G × tan Kren) of the second-to-last point (2), which also
		    		// switches the prefix to "R ". ILS_D_Field_Ras picks the other value the same
		    		// way, with along-track as its default.
		    		switch(IxsaVio.Options.getInt("ILS_D_Field_Value",0)) {
		    			case 1:
		    				value = xron_kpm*Math.sqrt((d_ostRoute*d_ostRoute) - (S_lbu*S_lbu));
		    				break;
		    			case 2:
		    				value = (gps_Map.cur_W > 2d ? gps_Map.cur_W*
		    						gps_Map.cur_W/F.G/Math.tan(Math.toRadians(ppms.get(ppms.size()-2).Kren)) : 0d);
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
	    							gps_Map.cur_W/F.G/Math.tan(Math.toRadians(ppms.get(ppms.size()-2).Kren)) : 0d);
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
		    // Relative bearing wrapped into −180..180: a bearing of 10° at a heading of 350° gives
		    // −340, then +20, shown as right 20°.
		    if (ku < (double)-180) ku += 360;
		    if (ku > (double)180) ku -= 360;
		    ((gps_Map)mapView.getContext()).setCourse(F.to360(gps_Map.cur_K - gps_Map.dM + overlayInfo.dA_2),
		    		(ku<0d ? ctx.getString(R.string.GPS_st_L) : ctx.getString(R.string.GPS_st_R))+
		    		F.RoundToStr(Math.abs(ku),10)+"°");

		    // In orbit mode the cross-track becomes R_Orbita minus D_os, signed by the side of ku.
		    if (gps_Map.R_Orbita > 0 && ppms.size() < 2)
		    	S_lbu = Math.signum(ku)*(gps_Map.R_Orbita - D_os); //LBU в метрах
		    if (((gps_Map)mapView.getContext()).mode_LBU)
		    	((gps_Map)mapView.getContext()).setLBU(F.toS(S_lbu, "m", F.getS(ctx)));
		    else
		    	((gps_Map)mapView.getContext()).setLBU(ku);

		    // Время полета до точки
		    double d_H = D_os;
		    // Time to go uses the distance to the point itself on a Turn 3 leg (or Turn 0 with a
		    // negative cur_V_route) when time_LUR_PPM is on.
		    if (((gps_Map.cur_V_route < 0l && ppms.get(gps_Map.N_ppm_Active).Turn == 0) ||
		    		ppms.get(gps_Map.N_ppm_Active).Turn==3) && IxsaVio.Options.getBoolean("time_LUR_PPM",true))
		    	d_H = D_os_ppm;

		    double t_rel = -1d, t_abs = -1d;
		    // Hours = metres / 3600 / speed, so 18 km at 50 m/s is 0.1 h. At 2 m/s or less both
		    // values stay −1. This first setTime gives the time to the point, and a second call
		    // with a colour flag follows.
		    if (gps_Map.cur_W > 2d) {
		    	t_rel = d_H/3600/gps_Map.cur_W;
		    	t_abs = gps_Map.cur_T_hour + t_rel;
		    	while (t_abs > 24d)
		    		t_abs -= 24d;
		    }

		    ((gps_Map)mapView.getContext()).setTime(t_rel, t_abs,0);
		    int color_flag=0;
		    // Second time pair: to the target while it has not been passed (flag 4), else to the
		    // last point when bo_T_KPM is set (flag −4), else blanks (flag 4). The chosen point's
		    // t_ost is used as the time to go.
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
			// Light signals come in three groups of three levels: distance (bo_Sign), cross-track
			// (bo_Sign_B) and ILS (bo_Sign_RWE). A whole group is switched off first, then levels
			// are switched on, and bo_visible collects any change so the flight screen is redrawn
			// once. The distance group goes off when the end is abeam or behind with sw_Svet_Off,
			// in ILS mode, or beyond its largest threshold.
			boolean bo_visible = false;

		    // On the final ILS point, d_H is reduced by that point's Gt before the ILS checks, and
		    // bo_visible is set, so the screen is redrawn on every frame in this state.
		    if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0 &&
		    		gps_Map.N_ppm_Active == ppms.size() - 1) {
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

			// The cross-track group goes off when back inside its smallest threshold, or when the
			// end is abeam or behind with sw_Svet_Off.
			if ((((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 || ((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 ||
					((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3) &&
					((Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) ||
					Math.abs(S_lbu) < Math.min(Math.min(gps_Map.D_Sign_B_1,gps_Map.D_Sign_B_2),gps_Map.D_Sign_B_3))) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_2 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_B_3 = false;
				bo_visible = true;
			}

			// The ILS group goes off when the end is abeam or behind, when a numbered route is
			// active, or when d_H exceeds its largest threshold.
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

			// ILS levels switch on as d_H drops under each threshold, only in ILS mode and only
			// with the end ahead.
			if (d_H<gps_Map.D_Sign_RWE_1 &&
		    		Co < 90 && !((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 && gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0) {
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_1 = true;
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_2 = false;
		    	((gps_Map)mapView.getContext()).scr_FL.bo_Sign_RWE_3 = false;

		    	bo_visible = true;
		    }

			// The on-steps run level 1, 2, 3 per group, and each one clears the other two levels
			// of its group, so within one frame the last level whose condition holds is the one
			// left on. With D_os under D_Sign_1 and D_Sign_2 but not D_Sign_3, level 1 is set and
			// then replaced by level 2.
			if (!((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 && gps_Map.D_Sign_2 > 0d && D_os < gps_Map.D_Sign_2 && xron_kpm > 0 &&
					!(Co >= 90 && IxsaVio.Options.getBoolean("sw_Svet_Off",false)) && gps_Map.N_rou_Active > -1) {
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_1 = false;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_2 = true;
				((gps_Map)mapView.getContext()).scr_FL.bo_Sign_3 = false;

				bo_visible = true;
			}
			// Cross-track levels switch on when |S_lbu| exceeds each positive threshold. With
			// thresholds of 100, 200 and 300 m, an offset of 250 m leaves level 2 on after this
			// frame.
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

			// Level 3 also switches on when xron_kpm is negative and sw_Svet_Off is off, because
			// && binds before ||.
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

    // The hp route has no automatic switching.
    if (gps_Map.hp_Route != null) return;

    // When go_4PT is raised and switching is automatic (n_Prolet_PPM below 3), the active point
    // jumps to the ILS final point, the display is refreshed and the frame ends.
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

    // Switching test value: 850 m of D_os with D_auto 0 gives 850. A switch needs it inside R_auto
    // and larger than on the last frame (D_last − d < 0), so 800 m followed by 850 m switches.
    double d = Math.abs(D_os - D_auto);

    // A dp route flown to its last point returns to the route and point saved in dp_Route. Like
    // every switch, it needs iv_To hidden, or visible with less than 2 m/s.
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
    // The last-point record is re-armed once the active point is before the last one.
    if (gps_Map.N_ppm_Active < ppms.size() - 1)
    	if (!bo_xron_KPM) bo_xron_KPM = true;

    // General switch; it is not taken on the target point when n_Prolet_PPM is 2.
    if (gps_Map.n_Prolet_PPM < 3 &&
    		d < R_auto && D_last - d < 0 &&	(gps_Map.N_ppm_Active != gps_Map.N_ppm_Target || gps_Map.n_Prolet_PPM != 2) &&
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.INVISIBLE ||
    		(((gps_Map)mapView.getContext()).iv_To.getVisibility() == ImageView.VISIBLE && gps_Map.cur_W < 2d))) {
    	// автоматическая смена точек при пролете; построение ИЛС по имени точки
    	if (gps_Map.N_rou_Active > -1 && gps_Map.N_ppm_Active > -1 && gps_Map.nav_dbs != null) {
    		// A point name with two bracketed fields after the letter groups, such as
    		// APT(id)RWY(id), with (, [ or { around each field, builds an ILS approach instead of
    		// moving on. Each literal letter also accepts one other character given as a Unicode
    		// escape. The first field is the airport iD and the second the runway iD.
    		final Matcher m = Pattern.compile("[A\u0410][P\u042D][T\u0420][(\\[{](.+?)[)\\]}][R\u0412][W\u041F][Y\u041F][(\\[{](.+?)[)\\]}]")
    				.matcher(ppms.get(gps_Map.N_ppm_Active).Name);
    		if (m.find()) {
    			// Databases are searched in order. The first one holding the airport row ends the
    			// frame after its runway search, whether or not a runway matched, so later
    			// databases are not queried.
    			for (int n = 0; n < gps_Map.nav_dbs.size(); n++) {
    				final Cursor cursor = gps_Map.nav_dbs.get(n).
    				rawQuery("SELECT rwes FROM airports WHERE iD LIKE ? LIMIT 1", new String[] { m.group(1) });
    				// No such airport in this database: close the cursor and try the next one.
    				if (!cursor.moveToFirst()) {
    					cursor.close();
    					continue;
    				}
    				ap.set_rwes(cursor.getBlob(0));
    				for (RWE rwe : ap.rwes())
    					if (rwe.iD.equals(m.group(2))) {
    						// D_last is reset as after any switch, then the approach is built for
    						// that runway.
    						D_last = 0d;
    						((gps_Map)mapView.getContext()).create_ILS(rwe, 0, m.group(1), true, true);
    						break;
    					}
    				cursor.close();
    				// A timing record is written when recording is on for the current source (GPS
    				// or simulator timer), xron_time exists, the speed is above 2 m/s, and both
    				// bo_xron_KPM and bo_xron_PPM allow it.
    				if (((gps_Map.bo_xron_GPS && !gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    						gps_Map.xron_time != null && gps_Map.cur_W > 2d &&
    						bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    						rec_DB_trk_Or_xron(false, 2);
    				return;
    			}
    		}
    	}

    	// Last point of a numbered route while an ILS route exists: control passes to the ILS. The
    	// route and point are saved in ils_Route and N_rou_Active becomes −1; the starting ILS
    	// point comes from set_Near_PPM when ILS_To_Torec or route_AutoSet is on, else it is 0.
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
    		// Last point with n_Prolet_PPM 0 and more than one route: record, stop this route,
    		// move cyclically to the next visible route, and start at point 0 or at the one
    		// set_Near_PPM picks.
    		if (((gps_Map.bo_xron_GPS &&
    		    		!gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    		    		gps_Map.xron_time != null && gps_Map.cur_W > 2d &&
    		    		gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    		    		rec_DB_trk_Or_xron(false, 2);
    		int _rou = gps_Map.N_rou_Active;
    		((gps_Map)mapView.getContext()).stopRoute(true);
    		// Moves cyclically to the next visible route. When no route is visible this loop stops
    		// after one full cycle.
    		int n_Try = 0;
    		do {
    			if (++_rou == gps_Map.routes.size()) _rou = 0;
    		} while (!gps_Map.routes.get(_rou).vis && ++n_Try < gps_Map.routes.size());// пропускать не отображаемые на карте маршруты

    		gps_Map.N_rou_Active = _rou;
    		if (IxsaVio.Options.getBoolean("route_AutoSet",false))
    			((gps_Map)mapView.getContext()).set_Near_PPM();
    		else
    			gps_Map.N_ppm_Active = 0;

    		((gps_Map)mapView.getContext()).iv_PPM_Plus.setVisibility(ImageView.VISIBLE);
    		((gps_Map)mapView.getContext()).iv_PPM_Minus.setVisibility(ImageView.VISIBLE);
    	} else {
    		// Otherwise the active point advances by one; on the last point only bo_xron_KPM is
    		// cleared, so the record is not written again.
    		if (((gps_Map.bo_xron_GPS &&
    				!gps_Map.bo_simTimer) || (gps_Map.bo_xron_Sim && gps_Map.bo_simTimer)) &&
    				gps_Map.xron_time != null && gps_Map.cur_W > 2d && gps_Map.N_rou_Active > -1 &&
    				bo_xron_KPM && gps_Map.bo_xron_PPM) ((gps_Map)mapView.getContext()).
    				rec_DB_trk_Or_xron(false, 2);
    		if (gps_Map.N_ppm_Active < ppms.size() - 1) {
    			gps_Map.N_ppm_Active++;
    		} else if (bo_xron_KPM) bo_xron_KPM = false;
    	}
    	// Every switch that reaches here refreshes the ILS lines, anchor point, target, title and
    	// height, and resets D_last.
    	if (gps_Map.ils_Route != null && gps_Map.N_rou_Active < 0)
    		gps_Map.ils_Route.set_LZP(mapView.getContext(), true);

	    if (IxsaVio.Options.getBoolean("sw_ChO_PPM",true)) ((gps_Map)mapView.getContext()).set_GP_opor();
	    ((gps_Map)mapView.getContext()).set_Near_Target();
	    ((gps_Map)mapView.getContext()).setTitleText();
	    ((gps_Map)mapView.getContext()).setH();
	    D_last = 0d;
	    return;
    }
    // No switch: this frame's value is kept for the next comparison.
    D_last = d;
	}

    /**
     * Draws one point list: TNV marks, point markers and names, ILS and bomb-run ticks, per-leg
     * marks, leg captions and labels. For the active route it then rebuilds the climb and descent
     * labels. typ is the route index, or −1 dp, −2 hp, −3 ILS as passed by draw; the method writes
     * wp_beg, wp_end, dL_Route, Mk and the labels lists of r as side effects.
     */
    private void drawRoute(ArrayList<PPM> r, MapView mapView, Projection projection, Rect screenRect, Canvas canvas, int typ)
    {
        // Below minZ_Rou the points are not drawn; the route lines are drawn separately by
        // draw_Lines_Route.
        if (mapView.getZoomLevel()<gps_Map.minZ_Rou) return;

        int nx=0;
        Point point_Map_p1;
        float N1, N, w_txt, w;
        // верх значка ППМ для подписи; если значок не нарисован, остается последнее вычисленное значение
        float Mk=0;
        double DD, T;
        double gTxt=0, D1=0; // gTxt - пройденная дистанция, D1 - дистанция до окончания маршрута
        String D_txt;

        // D1 starts as the sum of every S and loses one S per caption as the captions are drawn.
        for (int k=0;k<r.size();k++) D1=D1+r.get(k).S;

        while (nx < r.size()){
            // отображение точки ТНВ для точек с признаком dop_GP
            if (r.get(nx).dop_GP!=null && !((typ==-2) && (nx==r.size()-1))){
                // Offset TNV position on the inbound leg, built the same way draw builds wp_end;
                // this branch reads point nx−1.
                if ((gps_Map.cur_V_route<0 && r.get(nx).Turn==0) || (r.get(nx).Turn==3))
                    point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(r.get(nx).GP.distanceTo(r.get(nx).dop_GP),
                            (float) (r.get(nx).GP.bearingTo((r.get(nx - 1).dop_GP != null) ? r.get(nx - 1).dop_GP : r.get(nx - 1).GP))), null);
                else point_Map_p1 = projection.toPixels(r.get(nx).dop_GP, null);

                if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) canvas.drawBitmap(bmp_TNV,
                        point_Map_p1.x - bmp_TNV.getWidth() / 2f, point_Map_p1.y - bmp_TNV.getHeight() / 2f, paint);
            }

            // получим координаты точки на экране
            point_Map_p1 = projection.toPixels(r.get(nx).GP, null);

            // Only points on screen get a marker. The canvas is turned by −orientation around the
            // point so bitmaps and names stay upright, and it is turned back with the same pivot
            // before the block ends.
            if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                canvas.rotate(-mapView.getMapOrientation(), point_Map_p1.x, point_Map_p1.y);

                // прозрачность маркера
                paint.setAlpha(255);

                // рисуем текущую точку ППМ
                if ((typ == gps_Map.N_rou_Active) && (nx == gps_Map.N_ppm_Target)) {
                    // Current target of the active route: the drop or bomb marker in those modes
                    // with a bomb run, else the active target marker. Mk records the marker top
                    // for the name box.
                    if (active_BP && (gps_Map.bo_desant_1 || gps_Map.bo_desant_2)) {
                        canvas.drawBitmap(bmp_dPPM, point_Map_p1.x - bmp_dPPM.getWidth() / 2f,
                                point_Map_p1.y - bmp_dPPM.getHeight() / 2f, paint);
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
                    canvas.drawBitmap(bmp_tPPM, point_Map_p1.x - bmp_tPPM.getWidth() / 2f,
                            point_Map_p1.y - bmp_tPPM.getHeight() / 2f, paint);
                    Mk = point_Map_p1.y - bmp_tPPM.getHeight() / 2f;
                }
                // рисуем точку ППМ
                if ((typ > -2) && (!r.get(nx).target)) {
                    // Numbered and dp routes get the target marker or the plain marker; hp and ILS
                    // points get neither.
                    canvas.drawBitmap(bmp_PPM, point_Map_p1.x - bmp_PPM.getWidth() / 2f,
                            point_Map_p1.y - bmp_PPM.getHeight() / 2f, paint);
                    Mk = point_Map_p1.y - bmp_PPM.getHeight() / 2f;
                }
                // рисуем точки ILS, кроме последней
                if ((typ==-3) && (nx<r.size()-1)) {
                    // ILS star on every ILS point except the final one.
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
                    // Name box: text height plus d_fon2 above Mk−1, and text width plus d_fon on
                    // each side; the text baseline sits d_fon above the marker top.
                    paint.setTextSize(gps_Map.size_Font_PPM);
                    paint.setColor(gps_Map.color_PPM_Fon);
                    paint.setStyle(Paint.Style.FILL);
                    // получаем ширину текста
                    paint.getTextBounds(r.get(nx).Name,0, r.get(nx).Name.length(), bounds);
                    w_txt=bounds.width()/2f;

                    canvas.drawRect(point_Map_p1.x-w_txt-gps_Map.d_fon,Mk-1-gps_Map.d_fon2-bounds.height()
                            ,point_Map_p1.x+w_txt+gps_Map.d_fon,Mk-1,paint);
                    // рисуем текст
                    paint.setColor(gps_Map.color_PPM_Text);
                    canvas.drawText(r.get(nx).Name, point_Map_p1.x, Mk-1-gps_Map.d_fon, paint);
                }
                canvas.rotate(mapView.getMapOrientation(), point_Map_p1.x, point_Map_p1.y);
            }

            // рисуем отсечки ILS (только когда ILS не показан на экране полета)
            if ((typ==-3) && (nx==r.size()-1) && (dL_ILS>0) && !((gps_Map) mapView.getContext()).scr_FL.show_ILS)
            {
                // ILS ticks run from the final point outward along Kren+180. With S_Seg = Vet −
                // dL_ILS, a Vet of 10000 and a step of 2000 put ticks at 2, 4, 6 and 8 km, so none
                // lands on the far end.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_ILS_Labels", -12558336));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);
                int S_Seg=r.get(nx).Vet-dL_ILS;
                float kren=(float)r.get(nx).Kren;
                DD=0;
                while (DD<S_Seg){
                    DD=DD+dL_ILS;
                    point_Map_p1=projection.toPixels(r.get(nx).GP.destinationPoint(DD, (float) (r.get(nx).Kren+180.0)), null);

                    if (mapView.getProjection().getScreenRect().contains(point_Map_p1.x,point_Map_p1.y)){
                        // The rotation lays the tick across the line. The extra 180° turn keeps
                        // the number readable when it would be upside down, and both turns are
                        // undone in reverse order.
                        canvas.rotate(kren,point_Map_p1.x,point_Map_p1.y);
                        // рисуем отсечку
                        canvas.drawLine(point_Map_p1.x - gps_Map.len_Line_Min_S, point_Map_p1.y, point_Map_p1.x + gps_Map.len_Line_Min_S,point_Map_p1.y, paint);
                        // рисуем дистанцию
                        if (F.to360(kren+mapView.getMapOrientation()+90f)>180f) canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                        double toS=F.toS(DD, "m", F.getS(mapView.getContext()));
                        // A whole F.toS result prints without decimals; any other prints with one
                        // decimal.
                        if (toS==(int)toS) canvas.drawText(String.format(Locale.ROOT, "%.0f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                        else canvas.drawText(String.format(Locale.ROOT, "%.1f", toS), point_Map_p1.x + gps_Map.len_Line_Min_S + 7,point_Map_p1.y, paint);
                        if (F.to360(kren+mapView.getMapOrientation()+90f)>180f) canvas.rotate(-180f, point_Map_p1.x, point_Map_p1.y);

                        canvas.rotate(-kren,point_Map_p1.x,point_Map_p1.y);
                    }
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // A bold typeface from a name box must not carry into the ticks and captions below.
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // рисуем отсечки на БП
            if ((typ>-1) && (nx==gps_Map.N_ppm_Active) && (nx==gps_Map.N_ppm_Target) && (dL_BP>0) && (active_BP))
            {
                // Bomb-run ticks on the active target leg, counted from TNV back toward NBP with
                // the same spacing rule as the ILS ticks.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_BP_Labels", -8364032));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);
                int S_Seg=gps_Map.GP_TNV.distanceTo(gps_Map.GP_NBP)-dL_BP;
                T=gps_Map.GP_TNV.bearingTo(gps_Map.GP_NBP);
                N=F.to360((float)T+180f);
                DD=0;
                while (DD<S_Seg){
                    DD=DD+dL_BP;
                    point_Map_p1=projection.toPixels(gps_Map.GP_TNV.destinationPoint(DD, (float) (T)), null);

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
                // Per-leg marks on numbered routes, from the second point on, for types 1 to 4.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", -12558336));
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);

                PPM prev=r.get(nx-1);
                // The leg starts at the previous point's dop_GP when it has one.
                GeoPoint prev_end=(prev.dop_GP!=null) ? prev.dop_GP : prev.GP;

                // Types 3 and 4 space the marks cur_W×60 apart when cbp_GPS_TOT is on and cur_W
                // exceeds 2 m/s, so 60 m/s gives marks every 3600 m. Otherwise prev.V/3.6 is used,
                // passed through Vist.TAS when prev.th gives a positive value from F.toT, then
                // corrected with prev.U at the angle Vet − K.
                seg_Marks: if (dL_Rou_Type>2)
                {
                    double TAS;
                    if (IxsaVio.Options.getBoolean("cbp_GPS_TOT", true) && (gps_Map.cur_W>2)) TAS=gps_Map.cur_W;
                    else // иначе пробуем рассчитать значение
                    {
                        double V_ist=prev.V/3.6;
                        // With a planned speed under 1 m/s no marks are drawn on this leg.
                        if (V_ist<1) { dL_Route=0; break seg_Marks; }
                        double T_ist=-1;
                        if (prev.th.length()>0)
                            T_ist=F.toT(Double.parseDouble(prev.th), F.getT(), "K");
                        if (T_ist>0) {
                            if (gps_Map.dVsj) TAS=Vist.TAS(V_ist, prev.H, T_ist, 0.0, false, null);
                            else TAS=Vist.TAS(V_ist, prev.H, T_ist, 0.0, true, null);
                        }
                        else TAS=V_ist;
                        if (prev.U!=0) {
                            double angle=F.to360(prev.Vet-prev.K);
                            // Correction formula: TAS·cos(asin(U/TAS·sin a)) + U·cos a.
                            TAS=TAS*Math.cos(Math.asin(prev.U/TAS*Math.sin(Math.toRadians(angle))))
                                    +prev.U*Math.cos(Math.toRadians(angle));
                        }
                    }
                    dL_Route=(int)(TAS*60); // 1 минута полета
                }

                switch (dL_Rou_Type){
                    // Type 1 labels distances measured back from this point toward the previous
                    // leg end, and type 2 measures forward from that end. Types 3 and 4 do the
                    // same with running mark numbers instead of distances. As with the ILS ticks,
                    // no mark lands on or past the far end.
                    case 1: // дистанция от текущей точки назад
                        if (dL_Route>=1){
                            int S_Seg=r.get(nx).GP.distanceTo(prev_end)-dL_Route;
                            T=r.get(nx).GP.bearingTo(prev_end);
                            N=F.to360((float)T+180f);
                            DD=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(DD, (float) (T)), null);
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
                            wp_beg=prev_end;
                            int S_Seg=r.get(nx).GP.distanceTo(wp_beg)-dL_Route;
                            T=wp_beg.bearingTo(r.get(nx).GP);
                            N=F.to360((float)T+180f);
                            DD=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                point_Map_p1 = projection.toPixels(wp_beg.destinationPoint(DD, (float) (T)), null);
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
                            int kmz=0;
                            while (DD<S_Seg){
                                DD=DD+dL_Route;
                                kmz++;
                                point_Map_p1 = projection.toPixels(r.get(nx).GP.destinationPoint(DD, (float) (T)), null);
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
                                point_Map_p1 = projection.toPixels(wp_beg.destinationPoint(DD, (float) (T)), null);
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
                                (float) (r.get(nx+1).GP.bearingTo((r.get(nx).dop_GP!=null)? r.get(nx).dop_GP : r.get(nx).GP)));
                    else
                        wp_end=r.get(nx+1).GP;
                }
                else wp_end=r.get(nx+1).GP;
                // находим точку отображения
                point_Map_p1 = projection.toPixels(wp_end=wp_beg.destinationPoint(wp_beg.distanceTo(wp_end)/100.0*gps_Map.place_S, (float) (r.get(nx).K)), null);

                // находим угол поворота текста
                N1=(float)wp_end.bearingTo(r.get(nx+1).GP);
                // The caption sits place_S percent of the way from the leg start along K, so 50 on
                // a 20 km leg gives 10 km, and wp_end was reassigned to that point in the
                // expression above. The text is turned 90° from the bearing to the next point,
                // with the sign chosen so it reads left to right.
                if (F.to360(mapView.getMapOrientation()+N1)>180f) N1=N1+90; else N1=N1-90;
                canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);
                // рисуем подложку
                paint.setTextSize(gps_Map.size_Font_Route_S);
                paint.setColor(gps_Map.color_Route_Fon_S);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);

                // Up to three figures joined by "/": this point's S, the running sum of S
                // including it, and the remaining sum excluding it. The last two appear only for
                // numbered and dp routes. With S values of 10, 20 and 0 km, the first caption
                // reads 10/10/20.
                D_txt="";
                // длина текущего участка
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S", false))
                    D_txt=D_txt+ String.format(Locale.ROOT,(IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false) ? "%.1f" : "%.0f"), F.toS(r.get(nx).S, "m", F.getS(ctx)));
                // расстояние, пройденное с начала маршрута (включая текущий участок)
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false))
                    if (typ>-2){
                        gTxt=gTxt+r.get(nx).S;
                        D_txt=D_txt+ String.format(Locale.ROOT,(D_txt.length()>0) ? "/%.0f" : "%.0f", F.toS(gTxt, "m", F.getS(ctx)));
                    }
                // расстояние, оставшееся до конца маршрута (без текущего участка)
                if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false))
                    if (typ>-2){
                        D1=D1-r.get(nx).S;
                        D_txt=D_txt+ String.format(Locale.ROOT,(D_txt.length()>0) ? "/%.0f" : "%.0f", F.toS(D1, "m", F.getS(ctx)));
                    }

                paint.getTextBounds(D_txt,0, D_txt.length(), bounds);
                w_txt=bounds.width()/2f; w=bounds.height()/2f;
                canvas.drawRect(point_Map_p1.x-w_txt-2f,point_Map_p1.y-w-2f,point_Map_p1.x+w_txt+2f,point_Map_p1.y+w+2f,paint);
                // рисуем текст
                paint.setColor(gps_Map.color_Route_Text_S);
                canvas.drawText(D_txt, point_Map_p1.x, point_Map_p1.y+w, paint);
                canvas.rotate(-N1,point_Map_p1.x,point_Map_p1.y);
                Mk=w;
            }

            // рисуем истинный курс (текущий участок)
            if (IxsaVio.Options.getBoolean("sw_Route_Show_IK", false) && (nx<r.size()-1) && ((typ!=-2) || (nx!=r.size()-2)))
            {
                // находим точку отображения
                point_Map_p1 = projection.toPixels(wp_beg, null);

                // Caption at the leg start, set r_ppm beside the marker and width_LZP off the
                // line. Its side and arrow flip when the map orientation would turn the text
                // upside down.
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
                // The shown value is K minus what GM.dM returns at the leg start for cur_H/1000.
                // This box sits on the opposite side of the line from the K caption box.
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
                // Route labels with D ≥ 0 are turned along this point's K, or the previous point's
                // when posle_PPM is false. The text box is as wide as the wider of Text_1 and
                // Text_2 and as high as a "0" (taller for Type 3); the distance/time box goes on
                // the opposite side.
                int dXX= IxsaVio.Options.getInt("dPx_Label", 0);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextSize(gps_Map.size_Font_Label);
                paint.setStyle(Paint.Style.FILL);

                for (int k=0;k<r.get(nx).labels.size();k++){
                    if (r.get(nx).labels.get(k).D>=0)
                    {
                        point_Map_p1 = projection.toPixels(r.get(nx).labels.get(k).GP, null);
                        if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                            N1=(float)(r.get(nx).labels.get(k).posle_PPM?r.get(nx).K:r.get(nx-1).K);
                            canvas.rotate(N1,point_Map_p1.x,point_Map_p1.y);

                            // печатаем подложку
                            paint.setColor(IxsaVio.Options.getInt("color_label_Fon",-2134851392));
                            paint.getTextBounds(r.get(nx).labels.get(k).Text_1,0, r.get(nx).labels.get(k).Text_1.length(), bounds);
                            float w1=bounds.width();
                            paint.getTextBounds(r.get(nx).labels.get(k).Text_2,0, r.get(nx).labels.get(k).Text_2.length(), bounds);
                            w1=Math.max(w1,bounds.width());
                            paint.getTextBounds("0",0,1,bounds);
                            if (r.get(nx).labels.get(k).Type!=3) bounds.set(0,0,(int)w1,bounds.height());
                            else bounds.set(0,0,(int)w1,bounds.height()+gps_Map.width_Label*3/2);
                            float h1=gps_Map.width_LZP/2f+1, w2=gps_Map.width_Label/2f+1;
                            canvas.drawRect(point_Map_p1.x+h1+dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                    point_Map_p1.x+bounds.width()+h1*2+w2*2+dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);

                            String
                                    D_min_txt="", T_min_txt="";
                            if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)) {
                                // Below 100 000 m the distance is shown rounded with
                                // F.RoundToStr(…, 10), and above that as a whole number.
                                // label_D_PPM appends the distance to the next point (posle_PPM)
                                // or to this one.
                                D_min_txt="" + ((r.get(nx).labels.get(k).d_ost < 100000) ? F.RoundToStr(F.toS(r.get(nx).labels.get(k).d_ost, "m", F.getS(mapView.getContext())),10) : Math.round(F.toS(r.get(nx).labels.get(k).d_ost, "m", F.getS(mapView.getContext()))));
                                if (IxsaVio.Options.getBoolean("label_D_PPM", false)) {
                                    int D_ppm=(r.get(nx).labels.get(k).posle_PPM) ? r.get(nx).labels.get(k).GP.distanceTo(r.get(nx+1).GP) : r.get(nx).labels.get(k).GP.distanceTo(r.get(nx).GP);
                                    D_min_txt=D_min_txt+"/"+
                                            (D_ppm<100000 ? F.RoundToStr(F.toS(D_ppm,"m", F.getS(mapView.getContext())),10) :
                                                    Math.round(F.toS(D_ppm,"m", F.getS(mapView.getContext()))));
                                }
                                D_min_txt=D_min_txt + F.getS(mapView.getContext());

                                // Clock time wrapped past midnight, unless bo_Time_OVP asks for
                                // time to go; dashes at 2 m/s or less.
                                if (gps_Map.cur_W>2) {
                                    if (!gps_Map.bo_Time_OVP) {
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
                                bounds_d_t.set(0, 0, w3, bounds.height());
                                canvas.drawRect(point_Map_p1.x-bounds_d_t.width()-h1*2-w2*2-dXX,point_Map_p1.y-bounds.height()-w2-2f,
                                        point_Map_p1.x-h1-dXX,point_Map_p1.y+bounds.height()+w2+2f,paint);
                            }


                            // печатаем Text_1
                            paint.setColor(IxsaVio.Options.getInt("color_label_Text_1",Color.BLACK));

                            // If the label would read upside down, the canvas is turned 180° and
                            // the alignments and sides are swapped; the second 180° turn restores
                            // it.
                            if (F.to360(N1+mapView.getMapOrientation()+90f)>180f) {
                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(r.get(nx).labels.get(k).Text_1, point_Map_p1.x - h1 - 2 - dXX, point_Map_p1.y + bounds.height() + w2 - 1, paint);

                                paint.setColor(IxsaVio.Options.getInt("color_label_Text_2",Color.BLACK));
                                canvas.drawText(r.get(nx).labels.get(k).Text_2, point_Map_p1.x-h1-2-dXX, point_Map_p1.y-w2-1, paint);

                                if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)){
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",Color.BLUE));
                                    canvas.drawText(T_min_txt, point_Map_p1.x+h1+2+dXX, point_Map_p1.y+bounds_d_t.height()+w2-1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",Color.BLUE));
                                    canvas.drawText(D_min_txt, point_Map_p1.x+h1+2+dXX, point_Map_p1.y-w2-1, paint);
                                }
                                canvas.rotate(180f, point_Map_p1.x, point_Map_p1.y);
                            } else {
                                paint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText(r.get(nx).labels.get(k).Text_1, point_Map_p1.x+h1+1+dXX, point_Map_p1.y-w2-1, paint);

                                paint.setColor(IxsaVio.Options.getInt("color_label_Text_2",Color.BLACK));
                                canvas.drawText(r.get(nx).labels.get(k).Text_2, point_Map_p1.x+h1+1+dXX, point_Map_p1.y+bounds.height()+w2-1, paint);

                                if (r.get(nx).labels.get(k).show_D_Time && (r.get(nx).labels.get(k).d_ost>0)){
                                    paint.setTextAlign(Paint.Align.RIGHT);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",Color.BLUE));
                                    canvas.drawText(D_min_txt, point_Map_p1.x-h1-1-dXX, point_Map_p1.y-w2-1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",Color.BLUE));
                                    canvas.drawText(T_min_txt, point_Map_p1.x-h1-1-dXX, point_Map_p1.y+bounds_d_t.height()+w2-1, paint);
                                }
                            }

                            // Leader line and symbol by Type: 1 an arrow up, 2 an arrow down, 3 a
                            // double line in the RPU colour without the single leader, 4 a short
                            // vertical bar. w1 is the symbol's x offset.
                            paint.setStrokeWidth(gps_Map.width_Label);
                            w1=h1+(bounds.width()+gps_Map.width_Label*2+gps_Map.width_LZP+2+dXX);

                            if (r.get(nx).labels.get(k).Type!=3){
                                paint.setColor(IxsaVio.Options.getInt("color_GPS_Label_Line", -1073741824));
                                w2=bounds.height()*2;
                                canvas.drawLine(point_Map_p1.x+dXX,point_Map_p1.y,point_Map_p1.x+w1,point_Map_p1.y,paint);
                            } else {
                                paint.setColor(IxsaVio.Options.getInt("color_label_RPU",-16728064));
                            }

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
                            Mk=w2;
                        }
                    }
                }
            }

            // рисуем метки на БП (если есть)
            if ((typ>-1) && (nx==gps_Map.N_ppm_Active) && (nx==gps_Map.N_ppm_Target) && (mapView.getZoomLevel()>=gps_Map.minZ_Lbl)
                    && (active_BP))
            {
                // Bomb-run labels come from the five fixed slots of labels_BP, each with its own
                // font, colours and width, turned toward TNV. Distance and time use
                // size_Font_Label and normal type, so size and typeface are set again before
                // Text_1.
                int dXX= IxsaVio.Options.getInt("dPx_Label", 0);
                for (int k=0;k<5;k++){
                    if (gps_Map.labels_BP[k].show)
                    {
                        point_Map_p1 = projection.toPixels(gps_Map.labels_BP[k].GP, null);
                        if (screenRect.contains(point_Map_p1.x,point_Map_p1.y)) {
                            paint.setTextSize(gps_Map.labels_BP[k].font_size);

                            if (gps_Map.labels_BP[k].bold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            else paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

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
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T", Color.BLUE));
                                    canvas.drawText(T_min_txt, point_Map_p1.x + h1 + 2 + dXX, point_Map_p1.y + bounds_d_t.height() - w2 + 1, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D",Color.BLUE));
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
                                    paint.setColor(IxsaVio.Options.getInt("color_label_D", Color.BLUE));
                                    canvas.drawText(D_min_txt, point_Map_p1.x - h1 - 1 - dXX, point_Map_p1.y - w2 * 3, paint);
                                    paint.setColor(IxsaVio.Options.getInt("color_label_T",Color.BLUE));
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

            // Climb and descent labels of the active route are regenerated each frame; the loop
            // above removed the previous ones by their ppm_Vy flag. For every point with a Vy, dh
            // is H + dH minus HH. No label is made when height is already changing at more than
            // half of Vy in that direction, or when |dh| is under 10.
            for (nx=1;nx<r.size();nx++){
                // нужно ли вообще ставить метку для текущей точки
                if (r.get(nx).Vy==0) continue;
                double dh=r.get(nx).H+r.get(nx).dH-HH;
                if ((dh<0) && (gps_Map.cur_Vy<-r.get(nx).Vy/2)) continue;
                if ((dh>0) && (gps_Map.cur_Vy>r.get(nx).Vy/2)) continue;
                if (Math.abs(dh)<10) continue;

                // дистанция от точки, на которой нужно начать смену высоты
                double D_lbl=Math.abs(dh)/r.get(nx).Vy*((gps_Map.W_Label>0)?gps_Map.W_Label:gps_Map.cur_W)+r.get(nx).dD;
                // The lead distance |dh|/Vy × (W_Label or cur_W) + dD is walked back one S at a
                // time. dh 600 at Vy 5 and 60 m/s gives 7200 m; with S of 5 km on the point before
                // and 8 km before that, the label goes on that earlier leg, 5800 m from its start.
                for (int k=nx-1;k>=0;k--){
                    D_lbl=D_lbl-r.get(k).S;
                    if (D_lbl>0) continue;
                    if (r.get(k).labels==null) r.get(k).labels=new ArrayList<>();
                    // создаем метку
                    LABEL LL = new LABEL();
                    // Descent labels are Type 2, with the name and any dD as Text_1. Climb labels
                    // are Type 1, with the figures as Text_1; a set W_Label adds its speed to
                    // those figures.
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
                    // ppm_Vy marks the label for removal on the next pass.
                    LL.D=(int)Math.abs(D_lbl);
                    LL.posle_PPM=true;
                    LL.show_D_Time=true;
                    LL.ppm_Vy=true;

                    // The label starts from the leg's dop_GP in the Turn 2 case (or Turn 0 with a
                    // positive cur_V_route), and from the point itself otherwise.
                    if ((gps_Map.cur_V_route>0 && r.get(k).Turn==0) || (r.get(k).Turn==2)){
                        wp_beg=(r.get(k).dop_GP!=null) ? r.get(k).dop_GP : r.get(k).GP;
                        LL.GP=wp_beg.destinationPoint(LL.D, (float) (wp_beg.bearingTo(r.get(k + 1).GP)));
                    } else LL.GP=r.get(k).GP.destinationPoint(LL.D, (float) (r.get(k).GP.bearingTo(r.get(k + 1).GP)));
                    LL.n_ppm=nx;

                    r.get(k).labels.add(LL);
                    break;
                }
            }
        }
    }

	/**
	 * Looks up obstacles in a box around the aircraft and keeps the nearest as the warning fixed
	 * point at index 0 of zakrep. Obstacles where cur_H − H exceeds warn_OBST_dH are ignored. In
	 * mode 2 every remaining one gets a thin line, and the nearest gets a full-width line whenever
	 * the mode is above 0.
	 */
	private void draw_warn_OBST(MapView mapView, Projection pj, Canvas canvas, Rect drawingBoundingBox) {
		if (gps_Map.nav_dbs == null) 	return;
		// Search box half-size: warn_OBST_D times 360 divided by the constant, the same degree
		// offset for latitude and longitude.
		double lat_r=cur_GP.getLatitude()-gps_Map.warn_OBST_D*360/4.00750166E07;
		double lat_l=cur_GP.getLatitude()+gps_Map.warn_OBST_D*360/4.00750166E07;
		double lon_b=cur_GP.getLongitude()-gps_Map.warn_OBST_D*360/4.00750166E07;
		double lon_t=cur_GP.getLongitude()+gps_Map.warn_OBST_D*360/4.00750166E07;
		double lat, lon;
		ZAKREP nowdo;
		// An existing warning entry is reused in place. Its GP starts at a box corner and its name
		// is cleared, and that empty name signals "nothing found" after the loop.
		if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()){
			nowdo=gps_Map.zakrep.get(0);
			nowdo.GP.setLatitude(lat_l);
			nowdo.GP.setLongitude(lon_b);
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
					// Obstacles far enough below the aircraft are skipped.
					if (gps_Map.cur_H-c.getInt(3)>gps_Map.warn_OBST_dH) continue;
					lat=c.getDouble(1);
					lon=c.getDouble(2);
					if (gps_Map.mode_OBST_Peleng==2){
						p2=pj.toPixels(new GeoPoint(lat,lon),null);
						pts=F.getCrossRect(p1,p2,drawingBoundingBox);
						if(pts[0]==null||pts[1]==null) continue;
						canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, paint);
					}
					// Starting from the box corner, any obstacle no farther than the current
					// candidate takes over, including ties.
					if (cur_GP.distanceTo(new GeoPoint(lat,lon))<=cur_GP.distanceTo(nowdo.GP)){
						nowdo.set_Name(c.getString(0));
						nowdo.GP.setLatitude(lat);
						nowdo.GP.setLongitude(lon);
					}
				} while (c.moveToNext());
			c.close();
		}
		// No obstacle qualified: the entry's kinds are remembered and the entry is removed.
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
			// With the fixed-point option, an existing entry keeps its kinds; a new entry takes
			// the remembered kinds through get_Valid_Vid and is inserted at index 0.
			if (gps_Map.OBST_Zakrep){
				if (gps_Map.zakrep.size()>0&&gps_Map.zakrep.get(0).isWarn()) {
					for (int i=0;i<4;i++){
						nowdo.set_Vid(i,gps_Map.zakrep.get(0).get_Vid(i));
					}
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
	 * Adds bp_count interval entries; the do-while adds one even when bp_count is below 1. A
	 * positive bp_interval is in seconds: the third entry at 30 s gives 90 s, shown as "1:30✈ "
	 * and then the distance 90 × cur_W. A negative interval is in metres: −5000 at 100 m/s shows
	 * 5000 m and then "0:50".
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
				s1.append(k).append("\u2708 ").append(F.RoundToStr(F.toS((double)j*gps_Map.cur_W,"m",u), 10)).append(u);
				gps_Map.zakrep.add(new ZAKREP(s1.toString(),4));
			}else{
				j=-i*gps_Map.bp_interval;
				s1.append(F.RoundToStr(F.toS((double)j,"m",u), 10)).append(u).append("\u2708 ");
				// Seconds needed to cover j metres at cur_W, rounded; draw calls this only above 2
				// m/s.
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

	/**
	 * Adds one fixed point per runway of each airport in the box around gps_Map.cur_GP (not this
	 * class's cur_GP) that airport_not_Visible lets through, named iD=⊙ plus the runway iD.
	 * Airports without runways are added only with sw_AP_no_VPP. bo_dbs can switch databases off,
	 * and null means every database is searched.
	 */
	private void set_Near_AP_VPP(){
		if (gps_Map.nav_dbs == null) return;
		double lat_r=gps_Map.cur_GP.getLatitude()-gps_Map.near_AP_D*360/4.00750166E07;
		double lat_l=gps_Map.cur_GP.getLatitude()+gps_Map.near_AP_D*360/4.00750166E07;
		double lon_b=gps_Map.cur_GP.getLongitude()-gps_Map.near_AP_D*360/4.00750166E07;
		double lon_t=gps_Map.cur_GP.getLongitude()+gps_Map.near_AP_D*360/4.00750166E07;
		for (int i = 0; i < gps_Map.nav_dbs.size(); i++) {
			if (gps_Map.bo_dbs==null||gps_Map.bo_dbs[i]==true) {
				Cursor c = gps_Map.nav_dbs.get(i).rawQuery("SELECT iD, Lat, Lon, Type, Usage, rwes FROM airports WHERE Lat BETWEEN " +
								lat_r + " AND " + lat_l + " AND Lon BETWEEN " + lon_b + " AND " + lon_t,null);
				if (c.moveToFirst()) {
					do {
						ap.Type=c.getString(3);
						ap.Usage=c.getString(4);
						if (gps_Map.airport_not_Visible(ap.Type,ap.Usage)) continue;
						ap.iD=c.getString(0);
						ap.GP.setCoords(c.getDouble(1),c.getDouble(2));
						// ap is reused for every row, so its fields are overwritten row by row.
						ap.set_rwes(c.getBlob(5));
						if (ap.rwes().length>0) {
							for (RWE r:ap.rwes()) {
								gps_Map.zakrep.add(new ZAKREP(ap.iD+"=\u2299"+r.iD,new GeoPoint(r.GP),2));
							}
						} else {
							if (IxsaVio.Options.getBoolean("sw_AP_no_VPP",false)) 			//показывать АП без ВПП
								gps_Map.zakrep.add(new ZAKREP(ap.iD+"=\u2299??",ap.GP,2));
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}
	/**
	 * Adds waypoints in the box whose upper-cased Type equals the near_WP_Type option string, as
	 * kind 3 fixed points.
	 */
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
						if (c.getString(1).toUpperCase().equals(s))
							gps_Map.zakrep.add(new ZAKREP(c.getString(0)+"\u272A?",
									new GeoPoint(c.getDouble(2),c.getDouble(3)),3));
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}

    /**
     * Draws a route's line points: an optional band, the line in the route or active colour, a
     * frame over it, then marks of types 5 to 8. A point's altitude carries a route-point number:
     * a positive altitude equal to N_ppm_Active starts the active highlight and any other positive
     * one ends it. Types 7 and 8 use altitude − 1 as an index into the active route's ppms.
     */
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
            // Same world-wrap shift as the track line, applied here to rt.
            if (rt.x - rt_next.x >TileSystem.MapSize(T.getZoomLevel())/2) rt.offset(-TileSystem.MapSize(T.getZoomLevel()), 0);
            if (rt.x - rt_next.x <-TileSystem.MapSize(T.getZoomLevel())/2) rt.offset(TileSystem.MapSize(T.getZoomLevel()), 0);

            if (ACT_PPM && points.get(i).getAltitude()>0 && points.get(i).getAltitude()== gps_Map.N_ppm_Active) 
            	draw_ACT_PPM = true;
            if (ACT_PPM && points.get(i).getAltitude()>0 && points.get(i).getAltitude()!= gps_Map.N_ppm_Active) 
            	draw_ACT_PPM = false;
            
            pts = F.getCrossRect(rt, rt_next, pic_Rect);
            if (pts[0]!=null&&pts[1]!=null)
            {
                // draw band
                if (width>0)
                {
                    // Band of `width` metres on each side. At the clipped start of each segment
                    // two points are set perpendicular to the segment bearing, and a quad joins
                    // them to the pair from the previous point. The first visible point only
                    // stores its pair, and an off-screen segment clears the pair so the band is
                    // not bridged across the gap.
                    paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Polosa", 0x20FF6000));
                    paint.setStyle       (Paint.Style.FILL);
                    path.setFillType     (Path.FillType.WINDING);
                    GeoPoint gp = (GeoPoint) T.fromPixels(pts[0].x,pts[0].y);
                    if (i<points.size()-1)
                        bearing   = points.get(i).bearingTo(points.get(i+1));
                    Point left_Right = T.toPixels(gp.destinationPoint(width, (float) (bearing+90)), null);
                    Point right_Left = T.toPixels(gp.destinationPoint(width, (float) (bearing-90)), null);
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

                // The last point only closes the band; it has no segment of its own.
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
            // Types 5 and 6 need a positive dL_Route. Types 7 and 8 also enter on the active route
            // above 2 m/s and compute their own spacing.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));
            paint.setTextSize(gps_Map.size_Font_Min_S);
            paint.setStrokeWidth(gps_Map.width_Line_Min_S);
            paint.setTextAlign(Paint.Align.LEFT);

            int L_T;

            switch (dL_Rou_Type)
            {
                // Marks every dL_Route from the route end backward, labelled with the distance
                // from the end; position 0 is skipped. The offset within a segment is seg_Len −
                // pos_To + pos, so segments of 3000 and 4000 m with a 1000 m step put marks at
                // 1000 and 2000 m, then 3000 m at their shared point.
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
                        	Point sd = T.toPixels(points.get(ii).destinationPoint(seg_Len-pos_To+pos, (float) (angle)), null);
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
                // The same marks, counted from the route start forward.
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
                        	Point sd = T.toPixels(points.get(ii).destinationPoint(seg_Len-pos_To+pos, (float) (angle)), null);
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
                // Minute marks spaced S / t_pol / 60 per leg, starting with the leg whose altitude
                // is N_ppm_Active + 1; earlier points are skipped without advancing pos_To. With
                // t_ost giving R = 15.5, curTime starts at 15 min and pos2 is half a step. The
                // pass at pos 0 draws nothing, so the first mark sits half a step on labelled 16
                // min, with later marks one step and one minute apart.
                case 7:     // CUR_PPM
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
                            	double R = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(L_T).t_ost * 60;
                                curTime = (int) R / 60.0;
                                pos2 = (int) (dL_Route * (1 - R + (int) R));
                            }
                        }
                        // A spacing under 1 m would never move pos forward, so such legs are
                        // skipped.
                        if (dL_Route < 1) continue;

                        GeoPoint p1 = points.get(ii);                   // cur point
                        int seg_Len = p1.distanceTo(points.get(ii+1));
                        pos_To += seg_Len;                              // cur route pos
                        double angle = points.get(ii).bearingTo(points.get(ii+1));    // cur angle
                        float angle1 = F.to360((float)angle + 180);     // angle of text
                    	Point sd;
                        for (;pos<pos_To;)
                        {
                        	sd = T.toPixels(points.get(ii).destinationPoint(seg_Len - pos_To + pos, (float) (angle)), null);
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
                // Clock-time variant: R adds the current hour modulo 24, and labels wrap at 24 h.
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
                    		sd = T.toPixels(points.get(ii).destinationPoint(seg_Len - pos_To + pos, (float) (angle)), null);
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
