package ixsavio.gps;

import static android.graphics.Bitmap.Config.ARGB_8888;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import ixsavio.base.IxsaVio;

/**
 * Map overlay that draws route markers from bitmaps built once in the constructor, and keeps the
 * densified point lists for the leg to wp_end and the NBP-to-TNV leg.
 */
public class overlayRoute extends Overlay {
	private static final String st_R = "R ";
	private static GeoPoint wp_beg;
	private static GeoPoint wp_end;
	protected static GeoPoint cur_GP = new GeoPoint(0.0, 0.0);
	
	private final Rect bounds = new Rect();
	private final Rect bounds_d_t = new Rect();
	private final Rect rect2 = new Rect();
	private int dL_Route = 0;
	private int dL_Rou_Type = 0;
	public static double D_last = 0;
	static int R_auto = 10000;
	static int D_auto = 0;
	static int dL_ILS = 0;
	static int dL_BP = 0;
	private Path path;
	private final Paint paint = new Paint();
	private final Bitmap bmp_tPPM;
	private final Bitmap bmp_dPPM;
	private final Bitmap bmp_bPPM;
	private final Bitmap bmp_ILS;
	private final Bitmap bmp_TNV;
	private final Bitmap bmp_tPPM_A;
	private final Bitmap bmp_PPM;
    private final int r_ppm;
	private final int[] obst_vids = {1,2,3,4};
	private Point[] pts;
	private final ArrayList<Float> al_points = new ArrayList<>();
	private boolean bo_xron_KPM = true;
	private final Context ctx;
	private final AP ap;
	public static ArrayList<GeoPoint> GPs_LFP = new ArrayList<>();
	private static final ArrayList<GeoPoint> GPs_LBP= new ArrayList<>();
	static double Co, D_os, D_os_ppm, S_lbu;
	static boolean bo_T_KPM;
	private boolean active_BP;
	static final String st_D = "D ";
	
	
	public overlayRoute(Context inCtx) {
		ctx = inCtx;
		ap = new AP();
		ap.GP = new GeoPoint(0.0, 0.0);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// Screen diagonal in pixels; marker sizes scale with it when no radius option is set. For
		// a 1080x1920 screen it is about 2203, so the default PPM radius is round(2203/75) = 29.
		float diag = (float) Math.sqrt((ctx.getResources().getDisplayMetrics().widthPixels * ctx.getResources().getDisplayMetrics().widthPixels
				+ ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().heightPixels));
		int rppm=IxsaVio.Options.getInt("radius_PPM", 0);
		// A radius option below 1 means unset and falls back to the diagonal-based size.
		if(rppm<1) rppm=Math.round(diag/75);
		// The stored radius adds the label offset, but the bitmaps below are sized from rppm
		// alone.
		r_ppm=rppm+IxsaVio.Options.getInt("dPx_MK_Label", 0);
		//======== graphics for "PPM" =================
		bmp_PPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		Canvas cns=new Canvas(bmp_PPM);
		paint.setColor(IxsaVio.Options.getInt("color_GPS_PPM", 0x40ffff00));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);
		// The outline radius is one less than the fill radius so the 1-pixel stroke stays inside
		// the bitmap edge.
		cns.drawCircle(rppm, rppm, rppm-1, paint);
		//======== graphics for "tPPM" =================
		bmp_tPPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
		cns = new Canvas(bmp_tPPM);
		// Rotates the canvas by 45 degrees about the centre; a plain circle looks the same, but
		// any shape added later is drawn turned.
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
		cns.rotate(45, rppm, rppm);	
		paint.setColor(IxsaVio.Options.getInt("color_GPS_Tar", 0x40ff0000));
		paint.setStyle(Paint.Style.FILL);
		cns.drawCircle(rppm, rppm, rppm, paint);
		// The two bars form a cross over the circle and are rotated with the canvas, so this
		// active variant shows an X.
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
		path= new Path();
		// The fill and the outline trace the same eight vertices, a four-pointed star whose inner
		// points sit at one third of the radius off centre.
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
		// The path is rewound and the same shape is traced again for the black outline.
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
		path.moveTo(rppm*0.25f, rppm*2/3f);
		path.lineTo(rppm*1.75f, rppm*2/3f);
		path.lineTo(rppm, rppm*2);
		path.lineTo(rppm*0.25f, rppm*2/3f);
		path.addArc(new RectF(rppm*0.25f, 0, rppm*1.75f, rppm*4/3f), -180, 180);
		// setColor resets alpha, so the fill alpha is set after the colour and then restored to
		// 255 for the outline.
		paint.setAlpha(64);
		cns.drawPath(path, paint);
		path.rewind();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// The outline is inset by 1 to 2 pixels so the stroke is not clipped at the bitmap edge.
		path.moveTo(rppm*0.25f+1, rppm*2/3f);
		path.lineTo(rppm*1.75f-2, rppm*2/3f);
		path.lineTo(rppm, rppm*2-2);
		path.lineTo(rppm*0.25f+1, rppm*2/3f);
		path.addArc(new RectF(rppm*0.25f+1, 1, rppm*1.75f-2, rppm*4/3f-1), -180, 180);
		paint.setAlpha(255);
		cns.drawPath(path, paint);
		//======== graphics for "bPPM" =================
		bmp_bPPM = Bitmap.createBitmap(rppm*2, rppm*2, ARGB_8888);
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
	 * Returns the route end point, or the current position when no end point is set, so callers
	 * never get null.
	 */
	static GeoPoint get_WP_end(){
		if(wp_end!=null){
			return (wp_end);
		}else{
			return(cur_GP);
		}
	}
	
	/**
	 * Rebuilds GPs_LFP as inGP, a point every 50 km along the initial bearing to wp_end, and then
	 * wp_end. Example: a 120 km leg gives points at 0, 50, 100 and 120 km. wp_end must not be null
	 * here.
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
		// Because the test is strict, no intermediate point lands on or past the end, so wp_end is
		// never added twice.
		for (int i = dMax; i < dist; i+=dMax) {
			gp=inGP.destinationPoint(i, brn);
			GPs_LFP.add(gp);
		}
		GPs_LFP.add(wp_end);
	}
	/**
	 * Rebuilds GPs_LBP from NBP to TNV in 4 km steps. If either point is null, the list is left
	 * empty.
	 */
	public static void addLBP(){
		GPs_LBP.clear();
		if((gps_Map.GP_NBP!=null)&&(gps_Map.GP_TNV!=null)){
			GPs_LBP.add(gps_Map.GP_NBP);
			int dist=gps_Map.GP_NBP.distanceTo(gps_Map.GP_TNV);
			double brn=gps_Map.GP_NBP.bearingTo(gps_Map.GP_TNV);
			int dMax=4000;
			for (int i = dMax; i < dist; i+=dMax) {
				GeoPoint gp = gps_Map.GP_NBP.destinationPoint(i, brn);
				GPs_LBP.add(gp);
			}
			GPs_LBP.add(gps_Map.GP_TNV);
		}

	}

}
