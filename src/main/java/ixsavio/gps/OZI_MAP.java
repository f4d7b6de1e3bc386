/*
 * A raster map overlay that is georeferenced by four pixel corners and two geographic corners. The
 * constructor can straighten a skewed bitmap, works out pixels per degree, and extrapolates the
 * geographic extent of the whole image. pixs holds an ARGB copy of the pixels. setCrop and setMask
 * change only its alpha and then rebuild the bitmap from it, and draw copies the part of the
 * bitmap inside the view onto the canvas.
 */
package ixsavio.gps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.osmdroid.util.GeoPoint;

// класс растровой эходной карты
public class OZI_MAP {
    private String Name; // имя ЭК
    Paint paint; // кисть
    private int w, h; // ширина и высота картинки ЭК
    private int[] pixs;
    private double px_per_grd, py_per_grd; // количество пикселей х и у в 1 градусе
    private boolean crop; // состояние обрезки
    private boolean vis; // видимость
    private int mask;
    private Rect rect; // прямоугольная маска видимой части ЭК
    private Rect clip; // прямоугольная маска неотображаемой части ЭК
    private double[] LatLon; // крайние точки ЭК {lat2,lon1,lat1,lon2}
    private Bitmap bmp_Map; // картинка ЭК

    /**
     * tran holds four x,y pixel pairs, taken clockwise from top-left judging by dst, and only
     * ll0[0], ll0[1], ll0[4] and ll0[5] are read.
     */
    OZI_MAP(String name, Bitmap bmp_Map, double[] ll0, int[] tran) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        vis = true;
        crop = false;
        Name = name;
        w = bmp_Map.getWidth();
        h = bmp_Map.getHeight();
        // If the corners are unusable (negative, or collapsed in x), the bitmap is kept as it is.
        if (tran[2] < 0 || tran[6] < 0 || tran[0] == tran[6] || tran[2] == tran[4]) {
            this.bmp_Map = bmp_Map;
        } else { // проложме точки координатной сетки
            final Matrix mt = new Matrix();
            final int x1 = Math.min(tran[0], tran[6]);
            final int x2 = Math.max(tran[2], tran[4]);
            final int y1 = Math.min(tran[1], tran[3]);
            final int y2 = Math.max(tran[5], tran[7]);
            float[] src = new float[]{
                    tran[0], tran[1], tran[2], tran[3], tran[4], tran[5], tran[6], tran[7]
            };
            float[] dst = new float[]{
                    x1, y1, x2, y1, x2, y2, x1, y2};
            // Maps the four skewed corners onto the axis-aligned rectangle x1..x2 by y1..y2.
            mt.setPolyToPoly(src, 0, dst, 0, 4);
            this.bmp_Map = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            final Canvas cVs = new Canvas(this.bmp_Map);
            cVs.drawBitmap(bmp_Map, mt, paint);
            // Writes the rectangle corners back into the caller's tran, so the code below sees the
            // straightened grid.
            tran[0] = x1;
            tran[1] = y1;
            tran[4] = x2;
            tran[5] = y2;
        }
        // From here on, pixs is the only source of pixels: both setCrop and setMask edit it, so
        // their alpha changes carry over from call to call.
        pixs = new int[w * h];
        this.bmp_Map.getPixels(pixs, 0, w, 0, 0, w, h);
        rect = new Rect(0, 0, 0, 0);
        clip = new Rect(tran[0], tran[1], tran[4], tran[5]);
        // Example: tran[0]=100, tran[4]=1100, ll0[1]=30, ll0[5]=32 gives 1000/2 = 500 px per
        // degree.
        px_per_grd = (tran[4] - tran[0]) / (ll0[5] - ll0[1]);
        // Latitude falls as the row number grows, so this is negative. Example: tran[1]=50,
        // tran[5]=450, ll0[0]=56, ll0[4]=55 gives 400/-1 = -400.
        py_per_grd = (tran[5] - tran[1]) / (ll0[4] - ll0[0]);
        // Extrapolates the grid to the bitmap edges. With the numbers above and h=500, LatLon[0] =
        // 56 + 50/400 = 56.125 (the top row) and LatLon[2] = 55 - 50/400 = 54.875 (the bottom
        // row).
        LatLon = new double[]{
                ll0[0] - tran[1] / py_per_grd,
                ll0[1] - tran[0] / px_per_grd,
                ll0[4] + (h - tran[5]) / py_per_grd,
                ll0[5] + (w - tran[4]) / px_per_grd};
    }

    public String getName() {
        return Name;
    }

    public boolean getVis() {
        return vis;
    }

    public boolean getCrop() {
        return crop;
    }

    /**
     * When crop is on, pixels outside clip get alpha 0 and those inside become opaque. When it is
     * off, every pixel becomes opaque, which also clears any mask.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
        if (!bmp_Map.isMutable()) bmp_Map = bmp_Map.copy(bmp_Map.getConfig(), true);
        int x, y;
        int col;
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) {
                col = w * y + x;
                if (this.crop) {
                    if (clip.contains(x, y)) pixs[col] |= 0xff000000;
                    else pixs[col] &= 0xffffff;
                } else pixs[col] |= 0xff000000;
            }
        bmp_Map = Bitmap.createBitmap(pixs, w, h, Bitmap.Config.ARGB_4444);
    }

    public void setVis(boolean vis) {
        this.vis = vis;
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * A pixel becomes transparent when its red, green and blue are all above mask, and opaque
     * otherwise. Example: mask 200 hides (210,220,230) but keeps (210,190,230). Pixels cropped
     * away stay transparent.
     */
    public void setMask(int mask) {
        this.mask = mask;
        if (!bmp_Map.isMutable()) bmp_Map = bmp_Map.copy(bmp_Map.getConfig(), true);
        int x, y;
        int col;
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) {
                col = w * y + x;
                if (crop && !clip.contains(x, y)) continue;
                if (Color.red(pixs[col]) > mask && Color.green(pixs[col]) > mask && Color.blue(pixs[col]) > mask)
                    pixs[col] &= 0xffffff;
                else pixs[col] |= 0xff000000;
            }
        bmp_Map = Bitmap.createBitmap(pixs, w, h, Bitmap.Config.ARGB_4444);
    }

    public int getMask() {
        return mask;
    }

    public void draw(Canvas canvas, GeoPoint lt, GeoPoint rb, Rect rect) {
        draw(canvas, lt.getLatitude(), lt.getLongitude(), rb.getLatitude(), rb.getLongitude(), rect);
    }

    public void draw(Canvas canvas, double lat1, double lon1, double lat2, double lon2, Rect rect) {
        // The caller passes the view's north-east and south-west corners (lon1 east, lon2 west);
        // the map is drawn when the view overlaps its extent.
        if (vis && !(lat2 > LatLon[0] || lat1 < LatLon[2] || lon1 < LatLon[1] || lon2 > LatLon[3])) {
            // Turns the view corners into a source rectangle in pixels. Example: px_per_grd=500,
            // LatLon[1]=30, lon2=30.5 gives left=250, and py=-400, LatLon[0]=56.125, lat1=56 gives
            // top=50.
            this.rect.set(
                    (int) ((lon2 - LatLon[1]) * px_per_grd),
                    (int) ((lat1 - LatLon[0]) * py_per_grd),
                    w - 1 - (int) ((LatLon[3] - lon1) * px_per_grd),
                    h - 1 - (int) ((LatLon[2] - lat2) * py_per_grd));
            canvas.drawBitmap(
                    bmp_Map,
                    this.rect,
                    rect,
                    paint);
        }
    }
}
