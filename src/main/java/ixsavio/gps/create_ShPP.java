/*
 * Renders a latitude/longitude box into a PNG chart on a loader thread. loadInBackground creates a
 * w×h bitmap and paints a white, black or map-tile background. It then overlays
 * navigation-database objects through draw_Obj, draws route lines and point annotations through
 * draw_Lines_Route and drawRoute, and writes the bitmap to s_name. Every geographic position goes
 * through GP_toPixels, which depends on the box corners and px_per_grad set in the constructor, so
 * those fields must be fixed before drawing starts. Tiles come from getDBTile or getOnlineTile
 * depending on the map view's tile source; styling comes from IxsaVio.Options, static gps_Map
 * fields and icons pre-scaled in the constructor. Progress and the final status string go to the
 * static frag_Dialog_Load_Files.handler whenever it is set.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.osmdroid.tileprovider.MapTile;
import ixsavio.osm.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.DBTileSource;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * Loader whose result string is either "ok" followed by the output path or a localized error text;
 * the same string is also posted to the progress dialog through endLoad before it is returned.
 */
public class create_ShPP extends AsyncTaskLoader<String> {

    public static volatile boolean work;
    /**
     * Resources of the creating context, used for the status, error and progress strings.
     */
    final private Resources res;
    /**
     * Tile source of the caller's map view, captured once at construction; its name decides
     * between database and online tile fetching for the tile background.
     */
    private final ITileSource tileSource;
    /**
     * When true, draw_Obj overlays the database objects, range rings, bearings and track before
     * the routes are drawn; routes are drawn either way.
     */
    private boolean bo_obj;
    /**
     * Output file path; a null or empty value makes loadInBackground fail at once with the generic
     * error string.
     */
    private String s_name;
    /**
     * Output size in pixels, tile zoom level, alpha applied to the background fill and to every
     * tile, and background mode: 0 white, 1 black, 2 map tiles, and any other value leaves the
     * freshly created bitmap transparent.
     */
    private int w, h, zoom, alpha, fon_mode;
    /**
     * Geographic box in degrees and the horizontal scale in pixels per degree of longitude;
     * GP_toPixels also uses this scale for the vertical axis.
     */
    private float lat_min, lat_max, lon_min, lon_max, px_per_grad;
    /**
     * Tile count per axis at the chosen zoom, used by the tile index formulas of the tile
     * background in both directions.
     */
    private int z2;
    /**
     * Object from the calling map activity whose dM value at a leg's start point is subtracted
     * from the leg course for the MK labels.
     */
    private final GeoMag GM;
    /**
     * Distance unit string from F.getS; it is passed to F.toS to convert metres for display and
     * appended to some labels.
     */
    private String s_km;
    /**
     * Pixel gap between a route point and its course labels: 35, the radius of the 70-pixel point
     * markers, plus the dPx_MK_Label option.
     */
    private int r_ppm;
    /**
     * Pre-rendered 70×70 markers for ordinary route points and for points flagged as target.
     */
    private Bitmap bmp_PPM, bmp_tPPM;
    /**
     * Navigation icons decoded from resources and scaled once to 20, 25 or 30 pixels square, so
     * the drawing passes only blit them and their heights set the label offsets.
     */
    private Bitmap bmpFix, bmpFix_nr, bmpWpt, bmpTwpt, bmpRNAV, bmpRNAV_nr, bmpHOLD_R, bmpHOLD_L,
            bmpOBST, bmpOBST_L, bmpOPRS, bmpOPRM, bmpRSBN, bmpNDB, bmpNDB_DME, bmpVOR, bmpDME, bmpVOR_DME,
            bmpTACAN, bmpVORTAC, bmpDesant, bmpTarget, bmpUser, bmpTown_S, bmpTown_M, bmpTown_L, bmpAP_civ,
            bmpAP_mil, bmpAP_civ_mil, bmpAP_civ_hel, bmpAP_mil_hel, bmpAP_civ_mil_hel, bmpAP_civ_sea, bmpAP_mil_sea,
            bmpAP_civ_mil_sea, bmpAP_dos, bmpAP_aon, bmpAP_user, bmpAP_user_hel, bmpAP_user_sea;
    /**
     * Orders waypoints by ascending H; used to sort the collected obstacles before thinning.
     */
    private Comparator<WP> comp_WP_H;
    /**
     * Label format selectors copied from the map activity: title_RNT_term and title_RNT_enr choose
     * the waypoint caption for terminal and other usages, title_AP the airport caption.
     */
    private int title_RNT_term, title_RNT_enr, title_AP;
    /**
     * When true, obstacles are collected and thinned by distance instead of being drawn as they
     * are read.
     */
    private boolean bo_smart_obst;
    /**
     * Single airport record reused for every database row in draw_Obj; its fields are overwritten
     * on each row, so nothing may keep a reference to it between rows.
     */
    private final AP ap;

    /**
     * Reads drawing parameters from extras and state from the context, which must be a gps_Map
     * because it is cast without a check. When extras are null or empty, s_name stays null, so
     * loadInBackground stops at its first check before any of the unset bitmaps, bounds or the
     * comparator are used.
     */
    public create_ShPP(Context context, Bundle extras){
        super(context);

        res = context.getResources();
        ap = new AP();     // для ускорения обработки ап
        // The reused airport needs its GeoPoint created here, because draw_Obj only calls
        // setCoords on it for each row.
        ap.GP = new GeoPoint(0, 0);

        // The context cast means this loader must be created by the gps_Map activity; its map view
        // supplies the tile source read later by the tile background.
        this.tileSource = ((gps_Map)context).mapView.getTileProvider().getTileSource();
        // параметры из bundle
        if (extras != null && !extras.isEmpty()) {
            this.s_name = extras.getString("name","");
            this.bo_obj = extras.getBoolean("obj", true);
            this.w      = extras.getInt("w", 2121);
            this.h      = extras.getInt("h", 1500);
            this.zoom   = extras.getInt("z", 10);
            this.alpha  = extras.getInt("alpha", 255);
            this.fon_mode = extras.getInt("fon_mode", 0);

            this.lat_min = extras.getFloat("Lat_Min", 400F);
            this.lat_max = extras.getFloat("Lat_Max", -400F);
            this.lon_min = extras.getFloat("Lon_Min", 400F);
            this.lon_max = extras.getFloat("Lon_Max", -400F);
            // Pixels per degree of longitude; for example w 2121 over a 10-degree span gives
            // 212.1. GP_toPixels divides the same value by cos(latitude) for the vertical axis.
            this.px_per_grad = w / (lon_max - lon_min);
            // Zoom 10 gives 1024 tiles per axis, the factor used when converting between tile
            // indices and degrees.
            this.z2 = 1 << zoom;    // = 2 в степени zoom

            this.s_km = F.getS(context);
            this.r_ppm = IxsaVio.Options.getInt("dPx_MK_Label", 0) + 35;
            // заранее отрисовать ТПУ и ПШПУ
            bmp_PPM = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp_PPM);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(IxsaVio.Options.getInt("color_GPS_PPM", 0x40FFFF00));
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(35, 35, 35, p);
            p.setColor(Color.BLACK);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            p.setAlpha(255);
            canvas.drawCircle(35, 35, 34, p);
            // ПШПУ
            bmp_tPPM = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp_tPPM);
            canvas.rotate(45, 35, 35);
            p.setColor(IxsaVio.Options.getInt("color_GPS_Tar", 0x40FF0000));
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(35, 35, 35, p);
            canvas.drawRect(26.25F, 8.75F, 43.75F, 61.25F, p);
            canvas.drawRect(8.75F, 26.25F, 61.25F, 43.75F, p);
            p.setColor(Color.BLACK);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            p.setAlpha(255);
            canvas.drawCircle(35, 35, 34, p);
            // ППМ
            bmpFix     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.fix);
            bmpFix     = Bitmap.createScaledBitmap(bmpFix, 20, 20, false);
            bmpFix_nr  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.fix_nr);
            bmpFix_nr  = Bitmap.createScaledBitmap(bmpFix_nr, 20, 20, false);
            bmpWpt     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.wpt);
            bmpWpt     = Bitmap.createScaledBitmap(bmpWpt, 20, 20, false);
            bmpTwpt    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.twpt);
            bmpTwpt    = Bitmap.createScaledBitmap(bmpTwpt, 20, 20, false);
            bmpRNAV    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rnav);
            bmpRNAV    = Bitmap.createScaledBitmap(bmpRNAV, 20, 20, false);
            bmpRNAV_nr = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rnav_nr);
            bmpRNAV_nr = Bitmap.createScaledBitmap(bmpRNAV_nr, 20, 20, false);
            bmpHOLD_R  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.hold_r);
            bmpHOLD_R  = Bitmap.createScaledBitmap(bmpHOLD_R, 30, 30, false);
            bmpHOLD_L  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.hold_l);
            bmpHOLD_L  = Bitmap.createScaledBitmap(bmpHOLD_L, 30, 30, false);
            bmpOBST    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.obst);
            bmpOBST    = Bitmap.createScaledBitmap(bmpOBST, 20, 20, false);
            bmpOBST_L  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.obst_lt);
            bmpOBST_L  = Bitmap.createScaledBitmap(bmpOBST_L, 20, 20, false);
            bmpOPRS    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.oprs);
            bmpOPRS    = Bitmap.createScaledBitmap(bmpOPRS, 25, 25, false);
            bmpOPRM    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.oprm);
            bmpOPRM    = Bitmap.createScaledBitmap(bmpOPRM, 25, 25, false);
            bmpRSBN    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.rsbn);
            bmpRSBN    = Bitmap.createScaledBitmap(bmpRSBN, 25, 25, false);
            bmpNDB     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ndb);
            bmpNDB     = Bitmap.createScaledBitmap(bmpNDB, 25, 25, false);
            bmpNDB_DME = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ndb_dme);
            bmpNDB_DME = Bitmap.createScaledBitmap(bmpNDB_DME, 25, 25, false);
            bmpVOR     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vor);
            bmpVOR     = Bitmap.createScaledBitmap(bmpVOR, 25, 25, false);
            bmpDME     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.dme);
            bmpDME     = Bitmap.createScaledBitmap(bmpDME, 25, 25, false);
            bmpVOR_DME = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vor_dme);
            bmpVOR_DME = Bitmap.createScaledBitmap(bmpVOR_DME, 25, 25, false);
            bmpTACAN   = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.tacan);
            bmpTACAN   = Bitmap.createScaledBitmap(bmpTACAN, 25, 25, false);
            bmpVORTAC  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.vortac);
            bmpVORTAC  = Bitmap.createScaledBitmap(bmpVORTAC, 25, 25, false);
            bmpDesant  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.desant);
            bmpDesant  = Bitmap.createScaledBitmap(bmpDesant, 25, 25, false);
            bmpTarget  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.target);
            bmpTarget  = Bitmap.createScaledBitmap(bmpTarget, 25, 25, false);
            bmpUser    = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.user);
            bmpUser    = Bitmap.createScaledBitmap(bmpUser, 25, 25, false);
            bmpTown_S  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_s);
            bmpTown_S  = Bitmap.createScaledBitmap(bmpTown_S, 20, 20, false);
            bmpTown_M  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_m);
            bmpTown_M  = Bitmap.createScaledBitmap(bmpTown_M, 20, 20, false);
            bmpTown_L  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.town_l);
            bmpTown_L  = Bitmap.createScaledBitmap(bmpTown_L, 20, 20, false);
            bmpAP_civ      = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ);
            bmpAP_civ      = Bitmap.createScaledBitmap(bmpAP_civ, 25, 25, false);
            bmpAP_mil      = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil);
            bmpAP_mil      = Bitmap.createScaledBitmap(bmpAP_mil, 25, 25, false);
            bmpAP_civ_mil  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil);
            bmpAP_civ_mil  = Bitmap.createScaledBitmap(bmpAP_civ_mil, 25, 25, false);
            bmpAP_civ_hel  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_hel);
            bmpAP_civ_hel  = Bitmap.createScaledBitmap(bmpAP_civ_hel, 25, 25, false);
            bmpAP_mil_hel  = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil_hel);
            bmpAP_mil_hel  = Bitmap.createScaledBitmap(bmpAP_mil_hel, 25, 25, false);
            bmpAP_civ_mil_hel = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil_hel);
            bmpAP_civ_mil_hel = Bitmap.createScaledBitmap(bmpAP_civ_mil_hel, 25, 25, false);
            bmpAP_civ_sea     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_sea);
            bmpAP_civ_sea     = Bitmap.createScaledBitmap(bmpAP_civ_sea, 25, 25, false);
            bmpAP_mil_sea     = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_mil_sea);
            bmpAP_mil_sea     = Bitmap.createScaledBitmap(bmpAP_mil_sea, 25, 25, false);
            bmpAP_civ_mil_sea = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_civ_mil_sea);
            bmpAP_civ_mil_sea = Bitmap.createScaledBitmap(bmpAP_civ_mil_sea, 25, 25, false);
            bmpAP_dos = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_dos);
            bmpAP_dos = Bitmap.createScaledBitmap(bmpAP_dos, 25, 25, false);
            bmpAP_aon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_aon);
            bmpAP_aon = Bitmap.createScaledBitmap(bmpAP_aon, 25, 25, false);
            bmpAP_user = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user);
            bmpAP_user = Bitmap.createScaledBitmap(bmpAP_user, 25, 25, false);
            bmpAP_user_hel = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user_hel);
            bmpAP_user_hel = Bitmap.createScaledBitmap(bmpAP_user_hel, 25, 25, false);
            bmpAP_user_sea = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ap_user_sea);
            bmpAP_user_sea = Bitmap.createScaledBitmap(bmpAP_user_sea, 25, 25, false);
            // компаратор для сортировки препятствий по высоте
            comp_WP_H = new Comparator<WP>() {
                @Override
                public int compare(WP o1, WP o2) {
                    return o1.H - o2.H;
                }
            };
        }

        // параметры из вызвавшей активити
        this.title_RNT_term  = ((gps_Map)context).title_RNT_term;
        this.title_RNT_enr   = ((gps_Map)context).title_RNT_enr;
        this.title_AP        = ((gps_Map)context).title_AP;
        this.bo_smart_obst   = ((gps_Map)context).bo_smart_obst;
        this.GM = ((gps_Map)context).GM;

    }

    /**
     * Runs the whole render on the loader thread: checks the path, allocates the bitmap, paints
     * the background, then overlays objects, routes and the ILS route in that order so later
     * layers cover earlier ones, and finally writes a PNG. Each exit calls endLoad with the same
     * string it returns: "ok" plus the path on success, otherwise a localized error text.
     */
    @Override
    @SuppressWarnings("all")
    public String loadInBackground() {
        Bitmap bmp;
        Canvas map;
        Drawable map_tile;

        // Checked first so no bitmap is allocated for a missing path; this is also the exit taken
        // when the constructor received no extras.
        if (s_name == null || s_name.isEmpty()) {
            String s = res.getString(R.string.st_Error);
            endLoad(s);
            return s;
        }

        // создать bitmap и canvas
        try {
            // An ARGB_8888 bitmap takes 4 bytes per pixel, about 12.7 MB at the default 2121×1500,
            // so Throwable is caught to turn an OutOfMemoryError into the error_Create_Bitmap
            // message.
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            String s = res.getString(R.string.error_Create_Bitmap);
            endLoad(s);
            return s;
        }
        // One anti-aliased Paint is shared by every drawing step; each step sets the color, style,
        // size, alignment and path effect it needs, and anything a step does not reset carries
        // over into the next one.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        map = new Canvas(bmp);

        // нарисовать фон
        Point pt_a = new Point(0, 0);
        Point pt_b = new Point(0, 0);
        // Modes 0 and 1 flood the bitmap with white or black at the chosen alpha; mode 2 only sets
        // a white color and relies on the tiles, so pixels no tile covers stay transparent.
        switch (fon_mode){
            case 0:
                p.setARGB(alpha, 255, 255, 255);
                map.drawPaint(p);
                break;
            case 1:
                p.setARGB(alpha, 0, 0, 0);
                map.drawPaint(p);
                break;
            case 2:
                p.setARGB(alpha, 255,255,255);  // цвет подложки
                // Slippy-map tile indices: the west edge gives the first column and the north edge
                // (lat_max) the first row, since rows grow southward. Example: zoom 10 and lon_min
                // 30 give floor(210/360·1024) = 597.
                int tx = (int) Math.floor( (lon_min + 180.0F) / 360.0F * z2 );
                double lat_r = Math.toRadians(lat_max);
                int ty = (int) Math.floor( (1.0D - Math.log(Math.tan(lat_r) + 1.0D / Math.cos(lat_r)) / Math.PI) / 2.0D * z2);

                // Adding 1 turns tx2 and ty2 into exclusive bounds that still include the tiles
                // holding the east and south edges, so the loops cover the whole box.
                int tx2 = (int) Math.floor( (lon_max + 180.0F) / 360.0F * z2 ) + 1;
                lat_r = Math.toRadians(lat_min);
                int ty2 = (int) Math.floor( (1.0D - Math.log(Math.tan(lat_r) + 1.0D / Math.cos(lat_r)) / Math.PI) / 2.0D * z2) + 1;

                // Total tile count, sent as the inner progress total of stage 1 of 4; the variable
                // is then reset and reused as the per-tile progress index.
                int i_cnt = (tx2 - tx) * (ty2 - ty);
                // Type 0 messages start a stage with its text, inner total and stage number; the
                // type 1 messages inside the loop only update cur_1.
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", res.getString(R.string.paint_ShPP_Map));
                    b.putInt("cur_1", 0);
                    b.putInt("tot_1", i_cnt);
                    b.putInt("cur_2", 1);
                    b.putInt("tot_2", 4);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                // получить и нарисовать тайлы
                i_cnt = 0;
                MapTile mapTile = new MapTile(0, 0, 0);
                for (int tmp_x = tx; tmp_x < tx2; tmp_x ++) {
                    for (int tmp_y = ty; tmp_y < ty2; tmp_y ++) {
                        if (frag_Dialog_Load_Files.handler != null) {   // логирование прогресса
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("type", 1);
                            b.putInt("cur_1", i_cnt);
                            msg.setData(b);
                            frag_Dialog_Load_Files.handler.sendMessage(msg);
                            // The counter only advances when a handler exists, since it serves
                            // nothing but the progress messages.
                            i_cnt++;
                        }
                        mapTile = new MapTile(zoom, tmp_x, tmp_y);
                        // A source named DBTiles is read from its local database with a
                        // coarser-zoom fallback; any other source is looked up in the tile cache
                        // and downloaded when missing.
                        if (tileSource.name().equals("DBTiles")) {
                            map_tile = getDBTile(mapTile);
                        } else {
                            map_tile = getOnlineTile(mapTile);
                        }
                        if (map_tile != null) {
                            // The tile's north-west and south-east corners are turned back into
                            // degrees with the inverse tile formulas (latitude atan(sinh(π −
                            // 2π·y/z2)), longitude x/z2·360 − 180) and then into chart pixels, so
                            // each tile is stretched to the chart's own projection rather than
                            // drawn at its native pixel size.
                            GP_toPixels((float) Math.toDegrees(Math.atan(Math.sinh(Math.PI - tmp_y * Math.PI * 2.0D / z2))), (float)tmp_x / z2*360.0F-180.0F, pt_a);
                            GP_toPixels((float) Math.toDegrees(Math.atan(Math.sinh(Math.PI - (tmp_y + 1) * Math.PI * 2.0D / z2))), (float)(tmp_x + 1) / z2*360.0F-180.0F, pt_b);
                            map_tile.setBounds(pt_a.x, pt_a.y, pt_b.x, pt_b.y);
                            // setAlpha on the drawable applies the background alpha to the tile
                            // image itself, since mode 2 paints no opaque fill underneath.
                            map_tile.setAlpha(alpha);
                            map_tile.draw(map);
                        }
                    }
                }
        }

        // нарисовать объекты
        if (bo_obj){
            // The box corners are passed as doubles because draw_Obj concatenates them into its
            // SQL range filters.
            draw_Obj(map, p, lat_min, lat_max, lon_min, lon_max);
        }

        // нарисовать маршруты
        for (ROUTE r : gps_Map.routes){
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                b.putString("msg", res.getString(R.string.GPS_Route).concat(" - ").concat(r.name.substring(r.name.lastIndexOf(File.separatorChar) + 1)));
                b.putInt("cur_1", 0);
                b.putInt("tot_1", r.GPs_LZP.size());
                b.putInt("cur_2", 3);
                b.putInt("tot_2", 4);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            draw_Lines_Route(r.GPs_LZP, map, p, r.dx, r.dx_type, r.polosa);
            // Mode 0 draws point markers, per-leg distance ticks and every label kind.
            drawRoute(r.ppms, map, p, r.dx, r.dx_type, 0);
        }
        // нарисовать маршрут ILS
        if (gps_Map.ils_Route != null){
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                b.putString("msg", res.getString(R.string.GPS_Route).concat(" - ").concat(gps_Map.ils_Route.name.substring(gps_Map.ils_Route.name.lastIndexOf(File.separatorChar) + 1)));
                b.putInt("cur_1", 0);
                b.putInt("tot_1", gps_Map.ils_Route.GPs_LZP.size());
                b.putInt("cur_2", 3);
                b.putInt("tot_2", 4);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            draw_Lines_Route(gps_Map.ils_Route.GPs_LZP, map, p, gps_Map.ils_Route.dx, gps_Map.ils_Route.dx_type, gps_Map.ils_Route.polosa);
            // Mode -3 leaves out the point markers, the per-leg ticks and the passed/remaining
            // distance parts, and skips the leg-length label of the second-to-last leg; course
            // labels and callouts are still drawn.
            drawRoute(gps_Map.ils_Route.ppms, map, p, gps_Map.ils_Route.dx, gps_Map.ils_Route.dx_type, -3);
        }

        // вывести ShPP в файл
        try {
            if (frag_Dialog_Load_Files.handler != null) {   // логирование
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                b.putString("msg", res.getString(R.string.save_to_file));
                b.putInt("cur_1", 0);
                b.putInt("tot_1", 100);
                b.putInt("cur_2", 4);
                b.putInt("tot_2", 4);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            // The file is overwritten if it exists; Android ignores the quality argument for the
            // lossless PNG format.
            FileOutputStream fos = new FileOutputStream(new File(s_name));
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex){
            String s = res.getString(R.string.st_Error);
            endLoad(s);
            return s;
        }

        // Success is "ok" immediately followed by the output path, for example "okchart.png" when
        // s_name is "chart.png".
        String s = "ok" + s_name;
        endLoad(s);
        return  s;
    }

    /**
     * Maps a position to chart pixels with a local scale: x grows with longitude from lon_min, y
     * grows with latitude below lat_max, and the vertical scale is stretched by 1/cos(latitude).
     * Example: px_per_grad 212.1, lat_max 61 and Lat 60 give y = 1·212.1/0.5 ≈ 424. Results are
     * rounded integers; points outside the box get negative or oversized coordinates and fall
     * outside the canvas.
     */
    private void GP_toPixels(final float Lat, final float Lon, Point pt) {
        pt.set(Math.round( (Lon - lon_min) * px_per_grad ),
                Math.round( (lat_max - Lat) * px_per_grad / (float) Math.cos(Math.toRadians(Lat)) ));
    }
    /**
     * Convenience overload; the GeoPoint's double coordinates are narrowed to float before
     * conversion.
     */
    private void GP_toPixels(GeoPoint GP, Point pt) {
        GP_toPixels((float) GP.getLatitude(), (float) GP.getLongitude(), pt);
    }



    /**
     * Annotates the points of one route: markers, names, per-leg distance ticks, leg-distance, IK
     * and MK labels, and per-point label callouts. i selects what is drawn: markers and
     * passed/remaining distances need i above -2, the per-leg ticks need i of 0 or more, and i
     * equal to -2 hides the course labels of the second-to-last leg. Every canvas rotation is
     * undone right after its drawing, so the matrix is back to identity before each next step.
     */
    private void  drawRoute(ArrayList<PPM> ppms, Canvas canvas, Paint paint, int dx, int dx_type, int i) {
        // параметры точек..
        Point pt = new Point(0, 0);
        Rect r_name = new Rect();
        float k_fon = 0;
        Rect r = new Rect();
        int S = 0;
        int S_SUM = 0;
        double _S = 0;
        // Sum of all S values, counted down leg by leg to produce the remaining-distance label.
        for (int t = 0; t < ppms.size(); t++) {
            _S += ppms.get(t).S;
        }
        double _S_ob = 0;   // пройденная дистанция

        // цикл по точкам
        double aK = 0.0;    // поправка к курсу
        for (int j = 0; j < ppms.size(); j++) {

            // pt is reused by every conversion in this iteration, so each later step recomputes it
            // before use.
            GP_toPixels(ppms.get(j).GP, pt);

            // пушпул
            paint.setAlpha(255);
            // k_fon records the top edge of the marker just drawn so the name box can sit directly
            // above it; when no marker is drawn (i of -2 or less), k_fon keeps whatever value the
            // previous point's drawing left in it.
            if ((i > -2) && (ppms.get(j).target)) {
                canvas.drawBitmap(bmp_tPPM, (float) pt.x - (float) bmp_tPPM.getWidth() / 2F, (float) pt.y - (float) bmp_tPPM.getHeight() / 2F, paint);
                k_fon = pt.y - (float) bmp_tPPM.getHeight() / 2F;
            }
            // ппм
            if ((i > -2) && (!ppms.get(j).target)) {
                canvas.drawBitmap(bmp_PPM, (float) pt.x - (float) bmp_PPM.getWidth() / 2F, (float) pt.y - (float) bmp_PPM.getHeight() / 2F, paint);
                k_fon = pt.y - (float) bmp_PPM.getHeight() / 2F;
            }

            // вывести имя
            if (ppms.get(j).vis_Name) {
                // определить размеры прямогульника фона
                if (gps_Map.bo_bold_PPM) {
                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                paint.setTextSize(gps_Map.size_Font_PPM);
                paint.setColor(gps_Map.color_PPM_Fon);
                paint.setStyle(Paint.Style.FILL);
                paint.getTextBounds(ppms.get(j).Name, 0, ppms.get(j).Name.length(), r_name);
                // The background box spans the text width plus d_fon on each side and ends one
                // pixel above k_fon; the text baseline sits d_fon above the box bottom.
                canvas.drawRect(pt.x - r_name.width()/2F - gps_Map.d_fon, k_fon - 1 - gps_Map.d_fon2 - r_name.height(),
                        pt.x + r_name.width()/2F + gps_Map.d_fon, k_fon - 1, paint);
                // отрисовать имя
                paint.setColor(gps_Map.color_PPM_Text);
                canvas.drawText(ppms.get(j).Name, pt.x, k_fon - 1 - gps_Map.d_fon, paint);
            }

            // отрисовать сегменты
            if ((i > -1) && ((j > 0)) && ((dx_type > 0) && (dx_type < 3))) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));     // Зеленый
                paint.setTextSize(gps_Map.size_Font_Min_S);
                paint.setStrokeWidth(gps_Map.width_Line_Min_S);
                paint.setTextAlign(Paint.Align.LEFT);

                // Both counters restart for each leg, so tick values count from the leg's own
                // reference point, not along the whole route.
                S = 0; S_SUM = 0;
                switch (dx_type) {
                    case 1: {
                        if (dx >= 1) {
                            // S_SUM is the leg length minus one step, so no tick lands on or
                            // beyond the far end. Example: a 20 000 m leg with dx 10 000 gives
                            // S_SUM 10 000 and a single tick at 10 000; a 25 000 m leg gives ticks
                            // at 10 000 and 20 000. The previous point's dop_GP replaces its GP
                            // when present.
                            S_SUM = ppms.get(j).GP.distanceTo(ppms.get(j - 1).dop_GP != null ? ppms.get(j - 1).dop_GP : ppms.get(j - 1).GP) - dx;
                            // отсчет от текущей точки назад
                            GeoPoint _GP = ppms.get(j).GP;
                            GeoPoint _GP2 = (ppms.get(j - 1).dop_GP != null) ? ppms.get(j - 1).dop_GP : ppms.get(j - 1).GP;
                            // gK points back from the current point toward the previous one; routK
                            // is the opposite bearing and turns each tick across the leg.
                            double gK = _GP.bearingTo(_GP2);
                            float routK = F.to360((float)gK + 180.0F);
                            while (S < S_SUM) {
                                S = S + dx;
                                GP_toPixels(_GP.destinationPoint(S, (float) (gK)), pt);
                                // After the canvas is turned by routK about the tick point, the
                                // horizontal line drawn next lies across the leg, and the number
                                // beside it follows the same turned axis.
                                canvas.rotate(routK, pt.x, pt.y);
                                canvas.drawLine(pt.x - gps_Map.len_Line_Min_S, pt.y, pt.x + gps_Map.len_Line_Min_S, pt.y, paint);
                                float angle = 0 + routK + 90f;
                                // When routK + 90 normalizes above 180 the number would read
                                // upside down, so the canvas is turned another 180° for the text
                                // and turned back right after.
                                if (F.to360(angle) > 180) {
                                    canvas.rotate(180, pt.x, pt.y);
                                }
                                // F.toS converts metres into the display unit; whole values print
                                // without decimals and others with one, so 10.0 prints "10" and
                                // 12.5 prints "12.5".
                                double x1 = F.toS(S, "m", s_km);
                                if (x1 == (int) x1)
                                    canvas.drawText(String.format(Locale.ROOT,"%.0f", x1), pt.x + gps_Map.len_Line_Min_S + 7, pt.y, paint);
                                else
                                    canvas.drawText(String.format(Locale.ROOT,"%.1f", x1), pt.x + gps_Map.len_Line_Min_S + 7, pt.y, paint);
                                if (F.to360(angle) > 180) {
                                    canvas.rotate(-180, pt.x, pt.y);
                                }
                                // Undoing routK last restores the matrix exactly, because the
                                // optional 180° turn has already been reversed.
                                canvas.rotate(-routK, pt.x, pt.y);
                            }
                        }
                        break;
                    }
                    // Type 2 uses the same spacing rule as type 1, with the reference point at the
                    // leg start, so the first tick sits dx after the previous point and values
                    // grow toward the current point.
                    case 2: {
                        if (dx >= 1) {
                            S_SUM = ppms.get(j).GP.distanceTo(ppms.get(j - 1).dop_GP != null ? ppms.get(j - 1).dop_GP : ppms.get(j - 1).GP) - dx;
                            // отсчет от предыдущей точки вперед
                            GeoPoint _GP = (ppms.get(j - 1).dop_GP != null) ? ppms.get(j - 1).dop_GP : ppms.get(j - 1).GP;
                            double gK = _GP.bearingTo(ppms.get(j).GP);
                            float routK = F.to360((float)gK + 180.0F);
                            while (S < S_SUM) {
                                S = S + dx;
                                GP_toPixels(_GP.destinationPoint(S, (float) (gK)), pt);
                                canvas.rotate(routK, pt.x, pt.y);
                                canvas.drawLine(pt.x - gps_Map.len_Line_Min_S, pt.y, pt.x + gps_Map.len_Line_Min_S, pt.y, paint);
                                float angle = 0 + routK + 90f;
                                if (F.to360(angle) > 180) {
                                    canvas.rotate(180, pt.x, pt.y);
                                }
                                double x1 = F.toS(S, "m", s_km);
                                if (x1 == (int) x1)
                                    canvas.drawText(String.format(Locale.ROOT,"%.0f", x1), pt.x + gps_Map.len_Line_Min_S + 7, pt.y, paint);
                                else
                                    canvas.drawText(String.format(Locale.ROOT,"%.1f", x1), pt.x + gps_Map.len_Line_Min_S + 7, pt.y, paint);
                                if (F.to360(angle) > 180) {
                                    canvas.rotate(-180, pt.x, pt.y);
                                }
                                canvas.rotate(-routK, pt.x, pt.y);
                            }
                        }
                    }
                }
                // Restores the centre alignment that the name, distance and callout drawing rely
                // on.
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // отрисовать S
            // точка с учетом РСБН
            GeoPoint _GP = ppms.get(j).dop_GP != null ? ppms.get(j).dop_GP : ppms.get(j).GP;
            // Leg labels start at the current point's dop_GP when present. The block runs when any
            // of the three distance options is on, and only for points that begin a following leg.
            if (IxsaVio.Options.getBoolean("sw_Route_Show_S", false) || IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false) || IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false))
                if (j < ppms.size() - 1) {
                    if ((i > -2) || (j != ppms.size() - 2)) {       // не выводить для предпоследнего отрезка служебного маршрута
                        GeoPoint _GP_next;
                        // The leg end used for placement is moved along the leg toward the current
                        // point by the next point's GP-to-dop_GP distance when its Turn is 3, or
                        // when cur_V_route is negative and its Turn is 0; otherwise the next
                        // point's GP is used.
                        if (((gps_Map.cur_V_route < 0) && (ppms.get(j + 1).Turn == 0)) || (ppms.get(j + 1).Turn == 3)) {
                            if (ppms.get(j + 1).dop_GP != null) {
                                // получить смещенную точку
                                _GP_next = ppms.get(j + 1).GP.destinationPoint(
                                        ppms.get(j + 1).GP.distanceTo(ppms.get(j + 1).dop_GP),
                                        (float) (ppms.get(j + 1).GP.bearingTo(ppms.get(j).dop_GP != null ? ppms.get(j ).dop_GP : ppms.get(j ).GP)));
                            } else {
                                _GP_next = ppms.get(j + 1).GP;
                            }
                        } else {
                            _GP_next = ppms.get(j + 1).GP;
                        }
                        // расчет точки вывода
                        GeoPoint _GP_S = _GP.destinationPoint(_GP.distanceTo(_GP_next) / 100.0D * (double)gps_Map.place_S, (float) (ppms.get(j ).K));
                        GP_toPixels(_GP_S, pt);
                        // угол для вращения
                        float angle = 0 + (float)(_GP_S.bearingTo(ppms.get(j + 1).GP));
                        if (F.to360(angle) > 180) {
                            angle = 0 + angle + 90F;
                        } else {
                            angle = 0 + angle - 90F;
                        }
                        canvas.rotate(angle,
                                pt.x,
                                pt.y);

                        // Parts are joined with "/" in the order leg length, distance passed,
                        // distance remaining, each included only when its option is on; the last
                        // two also need i above -2.
                        String strInfo = "";

                        // настроить стиль текста
                        paint.setTextSize(gps_Map.size_Font_Route_S);
                        paint.setColor(gps_Map.color_Route_Fon_S);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextAlign(Paint.Align.CENTER);

                        // сведения о S
                        if (IxsaVio.Options.getBoolean("sw_Route_Show_S", false)) {
                            // длина участка
                            strInfo = strInfo + String.format(Locale.ROOT,
                                    !IxsaVio.Options.getBoolean("sw_Route_Show_S_Dec", false) ? "%.0f" : "%.1f",
                                    F.toS(ppms.get(j ).S, "m", s_km));
                        }
                        if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Ob", false) && (i > -2)) {
                            // пройденная дистанция
                            _S_ob = _S_ob + ppms.get(j ).S;
                            strInfo = strInfo.concat(String.format(Locale.ROOT,
                                    strInfo.length() > 0 ? "/%.0f" : "%.0f",
                                    F.toS(_S_ob, "m", s_km)));
                        }
                        if (IxsaVio.Options.getBoolean("sw_Route_Show_S_Os", false) && (i > -2))
                        {
                            // оставшаяся дистанция
                            _S = _S - ppms.get(j ).S;
                            strInfo = strInfo.concat(String.format(Locale.ROOT,
                                    strInfo.length() > 0 ? "/%.0f" : "%.0f",
                                    F.toS(_S, "m", s_km)));
                        }

                        // определить размеры и нарисовать прямоугольник
                        paint.getTextBounds(strInfo, 0, strInfo.length(), r);
                        // последняя высота подписи (используется при выводе имени точки)
                        k_fon = r.height()/2F;
                        // The box is padded 2 pixels around the text and centred on the label
                        // point; the baseline at pt.y plus half the text height centres the text
                        // vertically.
                        canvas.drawRect((float)pt.x - r.width()/2F - 2, (float)pt.y - k_fon - 2,
                                pt.x + r.width()/2F + 2, pt.y + k_fon + 2, paint);
                        // нанести текст
                        paint.setColor(gps_Map.color_Route_Text_S);
                        canvas.drawText(strInfo, pt.x, pt.y + k_fon, paint);

                        // вернуть линейку в исходное положение
                        canvas.rotate(-angle, pt.x, pt.y);
                    }
                }

            // ИК
            if (IxsaVio.Options.getBoolean("sw_Route_Show_IK", false))
            {
                // Course labels are skipped for the last point, which begins no leg, and for the
                // second-to-last point when i is -2.
                if ((j < ppms.size() - 1) && ( !((i == -2) && (j == ppms.size() - 2)) )) {
                    // смещение точки
                    GP_toPixels(_GP, pt);
                    // получить угол для вращения
                    float k;
                    // Rotating by K − 90 or K + 90 lays the text along the leg and keeps it
                    // upright, the same rule used for the distance labels.
                    if (F.to360(ppms.get(j ).K) > 180) {
                        k = (float)ppms.get(j ).K + 90F;
                    } else {
                        k = (float)ppms.get(j ).K - 90F;
                    }
                    // вращение
                    canvas.rotate(k, pt.x, pt.y);
                    // настроить paint и стиль текста
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(gps_Map.size_Font_Route_IK);
                    paint.setColor(gps_Map.color_Route_Fon_K);
                    paint.setStyle(Paint.Style.FILL);

                    String strKurs = "";
                    // текст для отрисовки
                    if (F.to360(ppms.get(j ).K + aK) < 180) {
                        strKurs = ((IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec",
                                false)) ? F.RoundToStr(ppms.get(j ).K, 10) : (Math.round( ppms.get(j ).K ))) + "°→";
                    } else {
                        strKurs = ((IxsaVio.Options.getBoolean("sw_Route_Show_IK_Dec",
                                false)) ? ("←".concat(String.valueOf(F.RoundToStr(ppms.get(j ).K, 10)))) : ("←".concat(String.valueOf(Math.round(ppms.get(j ).K))))) + "°";
                    }
                    // определить размеры и нарисовать прямоугольник
                    paint.getTextBounds(strKurs, 0, strKurs.length(), r);
                    float wdt = r.width();
                    float hgt = r.height();
                    k_fon = hgt;

                    // In the turned frame the IK box goes below the line and left of the point for
                    // courses above 180, above it and to the right otherwise; width_LZP keeps it
                    // clear of the route line and r_ppm clear of the marker. The MK block uses the
                    // opposite vertical side, so the two labels do not overlap.
                    if (F.to360(ppms.get(j ).K + aK) > 180) {

                        canvas.drawRect(pt.x + 0 - r_ppm - wdt - 2, pt.y + 0 - 2 + gps_Map.width_LZP,
                                pt.x + 0 - r_ppm + 2, pt.y + 0 + hgt + gps_Map.width_LZP + 2, paint);


                    } else {

                        canvas.drawRect(pt.x + 0 + r_ppm - 2, pt.y + 0 - hgt - gps_Map.width_LZP - 2,
                                pt.x + 0 + r_ppm + wdt + 2, pt.y + 0 + 2 - gps_Map.width_LZP, paint);
                    }
                    // нанести текст
                    paint.setColor(gps_Map.color_Route_Text_IK);
                    if (F.to360(ppms.get(j ).K + aK) > 180) {
                        canvas.drawText(strKurs, pt.x + 0 - r_ppm - wdt, pt.y + 0 + hgt + gps_Map.width_LZP, paint);
                    } else {
                        canvas.drawText(strKurs, pt.x + 0 + r_ppm, pt.y + 0 - gps_Map.width_LZP, paint);
                    }

                    // вернуть линейку в исходное положение
                    canvas.rotate(-k, pt.x, pt.y);
                    // вернуть исходный paint
                    paint.setTextAlign(Paint.Align.CENTER);
                }
            }

            // МК
            if (IxsaVio.Options.getBoolean("sw_Route_Show_MK", false)) {
                // Same placement rules as the IK label, on the other side of the route line.
                if ((j < ppms.size() - 1) && !((i == -2) && (j == ppms.size() - 2))) {
                    // смещение точки
                    GP_toPixels(_GP, pt);
                    // получить угол для вращения
                    float k;
                    if (F.to360(ppms.get(j ).K + aK) > 180) {
                        k = (float)ppms.get(j ).K + 90;
                    } else {
                        k = (float)ppms.get(j ).K - 90;
                    }
                    // вращение
                    canvas.rotate(k, pt.x, pt.y);
                    // настроить paint и стиль текста
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(gps_Map.size_Font_Route_MK);
                    paint.setColor(gps_Map.color_Route_Fon_K);

                    String strKurs = "";
                    // MK value: the leg course K minus GM.dM at the leg start, normalised by
                    // F.to360.
                    float _m = (float) F.to360(ppms.get(j ).K - GM.dM(_GP));
                    // текст для отрисовки
                    if (F.to360(ppms.get(j ).K + aK) < 180) {
                        strKurs = (IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec",
                                false) ? F.RoundToStr(_m, 10) : (Math.round(_m))) + "°→";
                    } else {
                        strKurs = (IxsaVio.Options.getBoolean("sw_Route_Show_MK_Dec",
                                false) ? ("←".concat(F.RoundToStr(_m, 10))) : ("←".concat(String.valueOf(Math.round(_m))))) + "°";
                    }
                    // определить размеры и нарисовать прямоугольник
                    paint.getTextBounds(strKurs, 0, strKurs.length(), r);
                    float wdt = r.width();
                    float hgt = r.height();
                    k_fon = hgt;

                    if (F.to360(ppms.get(j ).K + aK) > 180) {

                        canvas.drawRect(pt.x + 0 - r_ppm - wdt - 2, pt.y + 0 - hgt - gps_Map.width_LZP - 2,
                                pt.x + 0 - r_ppm + 2, pt.y + 0 + 2 - gps_Map.width_LZP, paint);


                    } else {

                        canvas.drawRect(pt.x + 0 + r_ppm - 2, pt.y + 0 - 2 + gps_Map.width_LZP,
                                pt.x + 0 + r_ppm + wdt + 2, pt.y + 0 + hgt + gps_Map.width_LZP + 2, paint);
                    }
                    // нанести текст
                    paint.setColor(gps_Map.color_Route_Text_MK);
                    if (F.to360(ppms.get(j ).K + aK) > 180) {
                        canvas.drawText(strKurs, pt.x + 0 - r_ppm - wdt, pt.y + 0 - gps_Map.width_LZP, paint);
                    } else {
                        canvas.drawText(strKurs, pt.x + 0 + r_ppm, pt.y + 0 + hgt + gps_Map.width_LZP, paint);
                    }

                    // вернуть линейку в исходное положение
                    canvas.rotate(-k, pt.x, pt.y);
                    // вернуть исходный paint
                    paint.setTextAlign(Paint.Align.CENTER);
                }
            }

            // Each callout is drawn across the leg it lies on, with its text block to one side of
            // the point and an optional distance/time panel on the other.
            if (ppms.get(j ).labels != null) {
                // сдвиг от линии маршрута
                int dx_label = IxsaVio.Options.getInt("dPx_Label", 0);
                float rr;
                Rect m = new Rect();
                Rect dt = new Rect();
                // Callouts use the normal typeface and their own font size regardless of the style
                // the name labels set earlier.
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextSize(gps_Map.size_Font_Label);

                paint.setStyle(Paint.Style.FILL);

                // отрисовка сведений
                for (int k1 = 0; k1 < ppms.get(j).labels.size(); k1++) {
                    // Labels with a negative D are skipped entirely.
                    if (ppms.get(j ).labels.get(k1).D >= 0) {
                        GP_toPixels(ppms.get(j ).labels.get(k1).GP, pt);
                        // угол для вращения
                        rr = (float)(ppms.get(j ).labels.get(k1).posle_PPM ? ppms.get(j ).K : ppms.get(j - 1).K);

                        // The rotation angle is the course of the leg after the point (posle_PPM)
                        // or of the leg before it, which reads the previous point's K and so needs
                        // j above 0 for such labels.
                        canvas.rotate(rr,
                                pt.x,
                                pt.y);

                        // определить габариты текста
                        paint.setColor(IxsaVio.Options.getInt("color_label_Fon", 0x80C0C0C0));
                        // The text block width is the wider of Text_1 and Text_2; its height comes
                        // from the glyph "0", so both lines use the same line height.
                        paint.getTextBounds(ppms.get(j ).labels.get(k1).Text_1, 0, ppms.get(j).labels.get(k1).Text_1.length(), m);
                        float wdt_1 = m.width();
                        paint.getTextBounds(ppms.get(j ).labels.get(k1).Text_2, 0, ppms.get(j).labels.get(k1).Text_2.length(), m);
                        wdt_1 = Math.max(wdt_1, m.width());
                        String sss = "0";
                        paint.getTextBounds(sss, 0, 1, m);
                        float hgt_1 = m.height();
                        // для типа 3 - увеличенная высота
                        if (ppms.get(j ).labels.get(k1).Type == 3) {
                            // Type 3 (double line) gets an extra 1.5·width_Label of height so its
                            // text clears the two lines drawn at ±width_Label.
                            hgt_1 = hgt_1 + gps_Map.width_Label * 3 / 2;
                            m.set(0, 0, (int) wdt_1, (int) hgt_1);
                        } else {
                            m.set(0, 0, (int) wdt_1, (int) hgt_1);
                        }
                        int i_sh1 = 1;  // задел на ширину линии
                        // нарисовать "подложку" под текст
                        float ii = gps_Map.width_LZP / 2.0F + i_sh1;
                        float rr2 = gps_Map.width_Label / 2.0F + i_sh1;
                        k_fon = rr2;
                        canvas.drawRect(pt.x + ii + dx_label, pt.y - m.height() - rr2 - 2, pt.x + m.width()  + ii * 2 + rr2 * 2 + dx_label,
                                pt.y + 0 + m.height() + rr2 + 2, paint);
                        // вывод времени, если включено
                        String z_2 = "", z_1 = "";
                        // The left-hand panel appears only when show_D_Time is set and d_ost is
                        // positive. Distances under 100 000 m keep one decimal, larger ones are
                        // rounded.
                        if ((ppms.get(j ).labels.get(k1).show_D_Time) && (ppms.get(j ).labels.get(k1).d_ost > 0))
                        {
                            // вывод дистанции до метки + дистанции до ппм
                            z_2 = String.valueOf(ppms.get(j ).labels.get(k1).d_ost < 100000 ? F.RoundToStr(F.toS(ppms.get(j ).labels.get(k1).d_ost,
                                    "m", s_km), 10) : Math.round(F.toS(ppms.get(j ).labels.get(k1).d_ost,
                                    "m", s_km)));

                            // The optional second distance runs from the label to the next point
                            // for labels after the point, otherwise to the current point.
                            if (IxsaVio.Options.getBoolean("label_D_PPM", false)) {
                                int D = ppms.get(j ).labels.get(k1).posle_PPM ? ppms.get(j ).labels.get(k1).GP.distanceTo(ppms.get(j + 1).GP) : ppms.get(j ).labels.get(k1).GP.distanceTo(ppms.get(j ).GP);
                                z_2 = z_2 + "/" + (D < 100000 ? F.RoundToStr(F.toS(D, "m", s_km), 10) : Math.round(F.toS(D, "m", s_km)));
                            }
                            z_2 = z_2 + s_km;

                            // вывод времени
                            if (gps_Map.cur_W > 2.0) {
                                // Clock time is the current hour plus t_ost, wrapped into 0–24;
                                // for example 22.5 + 3.0 gives 25.5 and then 1.5. With bo_Time_OVP
                                // the remaining duration t_ost is shown instead, and when cur_W is
                                // 2.0 or less dashes take the place of the time.
                                if (!gps_Map.bo_Time_OVP) {
                                    double T = gps_Map.cur_T_hour + ppms.get(j ).labels.get(k1).t_ost;
                                    while (T >= 24D) {
                                        T -= 24D;
                                    }
                                    z_1 = F.TimeToStr(T, gps_Map.f_Time, true);
                                } else {
                                    z_1 = F.TimeToStr(ppms.get(j ).labels.get(k1).t_ost, gps_Map.f_Time);
                                }
                            } else {
                                if (!gps_Map.bo_Time_OVP) {
                                    z_1 = "--:--:--";
                                } else {
                                    z_1 = "-:--:--";
                                }
                            }
                            // рисуем фон под этим делом
                            paint.getTextBounds(z_2, 0, z_2.length(), dt);
                            int wwdd = dt.width();
                            paint.getTextBounds(z_1, 0, z_1.length(), dt);
                            // The panel width is the wider of the distance and time strings, and
                            // its height matches the text block on the other side.
                            dt.set(0, 0, Math.max(wwdd, dt.width()), m.height());
                            canvas.drawRect(pt.x - dt.width()  - ii * 2 - rr2 * 2 - dx_label, pt.y   - m.height()  - rr2 - 2, pt.x - ii - dx_label,
                                    pt.y + 0 + m.height() + rr2 + 2, paint);
                        }
                        // нанести текст
                        paint.setColor(IxsaVio.Options.getInt("color_label_Text_1", 0xff000000));
                        // When rr + 90 normalizes above 180 the text would be upside down, so the
                        // canvas is turned 180° and the alignments swap: drawing left of the point
                        // in the turned frame lands on the box filled to the right before the
                        // turn, and Text_1 still ends up above the line on screen.
                        if (F.to360(rr + 90F) > 180) {
                            canvas.rotate(180F, pt.x, pt.y);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(ppms.get(j ).labels.get(k1).Text_1, (float)pt.x - ii - 2F - dx_label,
                                    (float)pt.y + m.height() + rr2 - i_sh1, paint);
                            paint.setColor(IxsaVio.Options.getInt("color_label_Text_2", 0xff000000));
                            canvas.drawText(ppms.get(j ).labels.get(k1).Text_2, (float)pt.x - ii - 2F - dx_label,
                                    (float)pt.y - rr2 - i_sh1, paint);
                            if ((ppms.get(j ).labels.get(k1).show_D_Time) && (ppms.get(j ).labels.get(k1).d_ost > 0))
                            {
                                // время
                                paint.setTextAlign(Paint.Align.LEFT);
                                paint.setColor(IxsaVio.Options.getInt("color_label_T", 0xff0000ff));
                                canvas.drawText(z_1, (float)pt.x + ii + 2F + dx_label,
                                        (float)pt.y + (float)dt.height() + rr2 - i_sh1, paint);
                                paint.setColor(IxsaVio.Options.getInt("color_label_D", 0xff0000ff));
                                // дистанция
                                canvas.drawText(z_2, (float)pt.x + ii + 2F + dx_label,
                                        (float)pt.y - rr2 - i_sh1, paint);
                            }
                            // The second 180° turn cancels the first before the line drawing
                            // shared by both branches.
                            canvas.rotate(180F, pt.x, pt.y);
                        } else {
                            paint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(ppms.get(j ).labels.get(k1).Text_1, (float)pt.x + ii + i_sh1 + dx_label,
                                    (float)pt.y - rr2 - i_sh1, paint);
                            paint.setColor(IxsaVio.Options.getInt("color_label_Text_2", 0xff000000));
                            canvas.drawText(ppms.get(j ).labels.get(k1).Text_2, (float)pt.x + ii + i_sh1 + dx_label,
                                    (float)pt.y + (float)m.height() + rr2 - i_sh1, paint);
                            if ((ppms.get(j ).labels.get(k1).show_D_Time) && (ppms.get(j ).labels.get(k1).d_ost > 0))
                            {
                                // дистанция
                                paint.setTextAlign(Paint.Align.RIGHT);
                                paint.setColor(IxsaVio.Options.getInt("color_label_D", 0xff0000ff));
                                canvas.drawText(z_2, (float)pt.x - ii - i_sh1 - dx_label,
                                        (float)pt.y - rr2 - i_sh1, paint);
                                // время
                                paint.setColor(IxsaVio.Options.getInt("color_label_T", 0xff0000ff));
                                canvas.drawText(z_1, (float)pt.x - ii - i_sh1 - dx_label,
                                        (float)pt.y + (float)dt.height() + rr2 - i_sh1, paint);
                            }
                        }

                        //  отрисовать линию -----|
                        paint.setStrokeWidth(gps_Map.width_Label);
                        // ll is the offset of the callout's far end from the point: the text width
                        // plus two label-line widths, the route width and padding.
                        float ll = ii + ((float)(m.width()  + gps_Map.width_Label * 2 + gps_Map.width_LZP + 2 + dx_label));

                        if (ppms.get(j ).labels.get(k1).Type != 3) {    // не двойная линия
                            paint.setColor(IxsaVio.Options.getInt("color_GPS_Label_Line", 0xc0000000));
                            // For single-line callouts the end mark is twice the text height; type
                            // 3 keeps its enlarged height and draws no centre line.
                            hgt_1 = m.height() * 2.0F;
                            k_fon = hgt_1;
                            canvas.drawLine((float)pt.x + (float)dx_label, pt.y + 0, pt.x + ll, pt.y + 0, paint);
                        } else {
                            paint.setColor(IxsaVio.Options.getInt("color_label_RPU", 0xFF00C000));
                        }
                        // окончание линии, в зависимости от типа метки
                        switch (ppms.get(j ).labels.get(k1).Type) {
                            // End marks: 1 a vertical stroke with an upward arrowhead, 2 the same
                            // pointing down, 3 two parallel lines at ±width_Label, 4 a centred
                            // vertical bar; any other type gets only the plain line.
                            case 1:     // стрелка вверх
                                canvas.drawLine(pt.x + ll, pt.y - hgt_1, (float)pt.x + ll, pt.y + 0, paint);
                                canvas.drawLine(pt.x + ll, pt.y - hgt_1, (float)pt.x - 7 + ll, (float)pt.y - m.height(), paint);
                                canvas.drawLine(pt.x + ll, pt.y - hgt_1, (float)pt.x + 7 + ll, (float)pt.y - m.height(), paint);
                                break;
                            case 2:     // стрелка вниз
                                canvas.drawLine((float)pt.x + ll, pt.y + 0, pt.x + ll, pt.y + hgt_1, paint);
                                canvas.drawLine((float)pt.x + ll, pt.y + hgt_1, (float)pt.x - 7 + ll, (float)pt.y + m.height(), paint);
                                canvas.drawLine((float)pt.x + ll, pt.y + hgt_1, (float)pt.x + 7 + ll, (float)pt.y + m.height(), paint);
                                break;
                            case 3:     // двойная линия
                                canvas.drawLine((float)pt.x + (float)dx_label, pt.y - gps_Map.width_Label, pt.x + ll, pt.y - gps_Map.width_Label, paint);
                                canvas.drawLine((float)pt.x + (float)dx_label, pt.y + gps_Map.width_Label, pt.x + ll, pt.y + gps_Map.width_Label, paint);
                                break;
                            case 4:     // |
                                canvas.drawLine(((float)pt.x + ll), pt.y - hgt_1 / 2.0F, (float)pt.x + ll, pt.y + hgt_1 / 2.0F, paint);
                                break;
                        }
                        // вернуть линейку в исходное положение
                        canvas.rotate(-rr, pt.x, pt.y);
                        paint.setTextAlign(Paint.Align.CENTER);
                    }
                }
            }
        }
    }

    /**
     * Draws one route polyline: an optional translucent band polosa metres to each side, the route
     * line, an optional frame, and for dx_type 5 or 6 distance ticks counted continuously along
     * the whole line. Fewer than two points draw nothing. A progress message reports each point
     * index.
     */
    private void draw_Lines_Route(ArrayList<GeoPoint> GPs, Canvas map, Paint paint, int dx, int dx_type, int polosa) {
        // проверки
        if (GPs.size() < 2) {
            return;
        }


        Path route = new Path();                  // полоса отклонения
        Point pt_A = new Point(0, 0);             // текущая точка
        Point pt_B = new Point(0, 0);             // следующая точка
        Point pt_PL = null;                   // левая граница полосы отклонения
        Point pt_PR = null;                   // правая граница полосы отклонения
        Point pt_Pa = new Point(0, 0);         // левая граница полосы отклонения текущей точки
        Point pt_Pb = new Point(0, 0);         // правая граница полосы отклонения текущей точки
        double k_otp;
        // Bearing to the next point; at the last point it is not updated, so the band's final edge
        // reuses the last leg's direction.
        double azi = 0;     // азимут на следующую точку

        for (int j = 0; j < GPs.size(); j++) {
            if (frag_Dialog_Load_Files.handler != null) {   // логирование прогресса
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putInt("cur_1", j);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            GeoPoint _GP = GPs.get(j);
            GP_toPixels(_GP, pt_A);
            if (j < GPs.size() - 1) {
                GP_toPixels(GPs.get(j + 1), pt_B);
            } else {
                // At the last point there is no next point; pt_B only aliases pt_A here and is
                // never drawn, because the loop continues right after the band step.
                pt_B = pt_A;
            }

            // нарисовать полосу отклонения
            if (polosa > 0) {
                paint.setColor(IxsaVio.Options.getInt("color_GPS_Route_Polosa", 0x20FF6000));
                paint.setStyle(Paint.Style.FILL);
                route.setFillType(Path.FillType.WINDING);
                // азимут на следующую точку
                if (j < GPs.size() - 1) {
                    azi = _GP.bearingTo(GPs.get(j + 1));
                }
                // получить граничные точки полосы
                GP_toPixels(_GP.destinationPoint(polosa, (float) (azi + 90D)), pt_Pa);
                GP_toPixels(_GP.destinationPoint(polosa, (float) (azi - 90D)), pt_Pb);
                // создать путь и нарисовать полосу отклонения
                if (pt_PL != null) {
                    route.rewind();
                    route.moveTo(pt_PL.x, pt_PL.y);
                    route.lineTo(pt_PR.x,  pt_PR.y);
                    route.lineTo(pt_Pb.x, pt_Pb.y);
                    route.lineTo(pt_Pa.x,  pt_Pa.y);
                    map.drawPath(route, paint);
                } else {
                    pt_PL = new Point();
                    pt_PR = new Point();
                }
                pt_PL.set(pt_Pa.x, pt_Pa.y);
                pt_PR.set(pt_Pb.x,  pt_Pb.y);
            }

            if (j == GPs.size() - 1) {
                continue;
            }

            // The route line is drawn with width_LZP first, then the frame color and width are set
            // for the frame drawn on top.
            paint.setColor(gps_Map.color_Route);
            paint.setStrokeWidth(gps_Map.width_LZP);
            map.drawLine(pt_A.x, pt_A.y, pt_B.x, pt_B.y, paint);
            paint.setColor(gps_Map.color_Frame);
            paint.setStrokeWidth(gps_Map.width_Frame);

            // Frame modes 0 and 1 draw one frame line along the route, mode 2 two lines offset by
            // half width_Act_PPM on either side, and any other value no frame.
            switch (IxsaVio.Options.getInt("route_Lines_Frame", 0)) {
                case 0:
                case 1: {
                    map.drawLine(pt_A.x, pt_A.y, pt_B.x, pt_B.y, paint);       // РПВ
                    break;
                }
                case 2:
                {
                    // две линии по краям на расстоянии половины ширины
                    k_otp = Math.atan2((double) pt_B.y - (double) pt_A.y, (double) pt_B.x - (double)pt_A.x) + Math.PI / 2D;
                    float x = (float)Math.sin(k_otp) * (float)gps_Map.width_Act_PPM / 2.0F;
                    float y = x + Math.signum(x);
                    float xx = (float)Math.cos(k_otp) * (float)gps_Map.width_Act_PPM / 2.0F;
                    float yy = xx + Math.signum(xx);

                    // рисуем линии
                    map.drawLine(pt_A.x + yy, pt_A.y + y, pt_B.x + yy, pt_B.y + y, paint);      // РПВ+
                    map.drawLine(pt_A.x - yy, pt_A.y - y, pt_B.x - yy, pt_B.y - y, paint);      // РПВ-
                    break;
                }
            }
        }

        // отрисовка отметок дистанции
        if ((dx > 0) && ((dx_type > 4) && (dx_type < 7))) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(IxsaVio.Options.getInt("color_PPM_Segments", 0xFF406000));     // Зеленый
            paint.setTextSize(gps_Map.size_Font_Min_S);
            paint.setStrokeWidth(gps_Map.width_Line_Min_S);
            paint.setTextAlign(Paint.Align.LEFT);
            float k = 0;        // угол вращения
            int S_SUM = 0;
            int tz = 0;
            switch (dx_type) { // 6 - от начала линии, 5 - от конца
                case 6: {

                    String st = "";
                    for (int c = 0; c < GPs.size() - 1; c++) {
                        // S_SUM is the cumulative distance to the end of segment c, so distance(c,
                        // c+1) − S_SUM + tz is tz's offset into this segment. Example: segments of
                        // 8 000 and 7 000 m with dx 5 000 put ticks at 5 000 in the first segment
                        // and at 10 000, 2 000 m into the second; 15 000 equals the total and is
                        // not drawn.
                        S_SUM = S_SUM +  GPs.get(c).distanceTo(GPs.get(c + 1));
                        double gK = GPs.get(c).bearingTo(GPs.get(c + 1));
                        float routK = F.to360((float)gK + 180F);
                        while (tz < S_SUM) {
                            GP_toPixels(GPs.get(c).destinationPoint((double)GPs.get(c).distanceTo(GPs.get(c + 1)) - (double)S_SUM + (double)tz, (float) (gK)), pt_A);
                            if (tz > 0) {
                                map.rotate(routK, pt_A.x, pt_A.y);
                                map.drawLine(pt_A.x - gps_Map.len_Line_Min_S, pt_A.y, pt_A.x + gps_Map.len_Line_Min_S, pt_A.y, paint);
                                k = 0 + routK + 90;
                                if (F.to360(k) > 180) {
                                    map.rotate(180, pt_A.x, pt_A.y);
                                }
                                double x1 = F.toS(tz, "m", s_km);
                                if (x1 == (int)x1)
                                    st = String.format(Locale.ROOT,"%.0f", x1);
                                else
                                    st = String.format(Locale.ROOT,"%.1f", x1);
                                map.drawText(st, pt_A.x + gps_Map.len_Line_Min_S + 7, pt_A.y, paint);
                                if (F.to360(k) > 180) {
                                    map.rotate(-180, pt_A.x, pt_A.y);
                                }
                                map.rotate(-routK, pt_A.x, pt_A.y);
                            }
                            // tz carries over between segments, so the spacing stays even across
                            // vertices.
                            tz = tz + dx;
                        }
                    }
                    break;
                }
                case 5: {

                    String st = "";
                    // Type 5 walks the points backwards with the same arithmetic, so values count
                    // from the last point.
                    for (int c = GPs.size() - 1; c > 0; c--) {
                        S_SUM = S_SUM +  GPs.get(c).distanceTo(GPs.get(c - 1));
                        double gK = GPs.get(c).bearingTo(GPs.get(c - 1));
                        float routK = F.to360((float)gK + 180F);
                        while (tz < S_SUM) {
                            GP_toPixels(GPs.get(c).destinationPoint((double)GPs.get(c).distanceTo(GPs.get(c - 1)) - (double)S_SUM + (double)tz, (float) (gK)), pt_A);
                            if (tz > 0) {
                                map.rotate(routK, pt_A.x, pt_A.y);
                                map.drawLine(pt_A.x - gps_Map.len_Line_Min_S, pt_A.y, pt_A.x + gps_Map.len_Line_Min_S, pt_A.y, paint);
                                k = 0 + routK + 90;
                                if (F.to360(k) > 180) {
                                    map.rotate(180, pt_A.x, pt_A.y);
                                }
                                double x1 = F.toS(tz, "m", s_km);
                                if (x1 == (int)x1)
                                    st = String.format(Locale.ROOT,"%.0f", x1);
                                else
                                    st = String.format(Locale.ROOT,"%.1f", x1);
                                map.drawText(st, pt_A.x + gps_Map.len_Line_Min_S + 7, pt_A.y, paint);
                                if (F.to360(k) > 180) {
                                    map.rotate(-180, pt_A.x, pt_A.y);
                                }
                                map.rotate(-routK, pt_A.x, pt_A.y);
                            }
                            tz = tz + dx;
                        }
                    }
                    break;
                }
            }
        }
    }


    // получить рисунок тайла с заданным ключом x,y,z (при отсутствии - из тайла меньшего масштаба)
    private Drawable getDBTile(MapTile tile) {
        // Falls back through up to three coarser zoom levels: the tile at zoom−1, −2 or −3 that
        // contains this one is cropped to the part covering it and enlarged to full size. Any
        // failure, including a drawable that is not a BitmapDrawable, returns null and the tile is
        // left blank.
        Drawable dr = null;
        Rect rct = new Rect();
        Rect rct2 = new Rect();
        Paint p = new Paint();
        InputStream input = null;
        try {
            // Each later lookup happens only after the previous stream came back null, so the
            // single close in the finally block covers whichever stream was opened.
            input = ((DBTileSource)tileSource).getInputStream(tile);
            if (input != null) {
                dr = tileSource.getDrawable(input);
            } else {
                int tz0 =  tile.getZoomLevel() - 1;
                MapTile mapTile0 = new MapTile(tz0, tile.getX() / 2, tile.getY() / 2);
                input = ((DBTileSource) tileSource).getInputStream(mapTile0);
                if (input != null) {
                    dr = tileSource.getDrawable(input);
                    Bitmap bmp1 = ((BitmapDrawable) dr).getBitmap();
                    int tw = bmp1.getWidth();
                    int tw2 = tw / 2;
                    rct2.set(0, 0, tw, tw);
                    Bitmap bmp2 = Bitmap.createBitmap(tw, tw, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp2);
                    // At zoom−1 the parent is x/2, y/2 and the tile is the half chosen by the low
                    // bit; x 13 is odd, so the crop starts at tw/2.
                    int xa = ((tile.getX() & 1) == 0) ?  0 : tw2;
                    int ya = ((tile.getY() & 1) == 0) ?  0 : tw2;
                    rct.set(xa, ya, xa + tw2, ya + tw2);
                    c.drawBitmap(bmp1, rct, rct2, p);
                    // Resources.getSystem() supplies display metrics for the new drawable; the
                    // crop is stretched back to tw×tw, which takes the tile to be square.
                    dr = new BitmapDrawable(Resources.getSystem(), bmp2);
                } else {
                    tz0 = tile.getZoomLevel() - 2;
                    mapTile0 = new MapTile(tz0, tile.getX() / 4, tile.getY() / 4);
                    input = ((DBTileSource)tileSource).getInputStream(mapTile0);
                    if (input != null) {
                        dr = tileSource.getDrawable(input);
                        Bitmap bmp1 = ((BitmapDrawable)dr).getBitmap();
                        int tw = bmp1.getWidth();
                        int tw4 = tw / 4;
                        rct2.set(0, 0, tw, tw);
                        Bitmap bmp2 = Bitmap.createBitmap(tw, tw, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bmp2);
                        // At zoom−2 the tile is one of 4×4 parts; x 13 gives parent 3 and part 13
                        // % 4 = 1, so the crop starts at tw/4.
                        int xa = tw4 * (tile.getX() % 4);
                        int ya = tw4 * (tile.getY() % 4);
                        rct.set(xa, ya, xa + tw4, ya + tw4);
                        c.drawBitmap(bmp1, rct, rct2, p);
                        dr = new BitmapDrawable(Resources.getSystem(), bmp2);
                    } else {
                        tz0 = tile.getZoomLevel() - 3;
                        mapTile0 = new MapTile(tz0, tile.getX() / 8, tile.getY() / 8);
                        input = ((DBTileSource)tileSource).getInputStream(mapTile0);
                        if (input != null) {
                            dr = tileSource.getDrawable(input);
                            Bitmap bmp1 = ((BitmapDrawable)dr).getBitmap();
                            int tw = bmp1.getWidth();
                            int tw8 = tw / 8;
                            rct2.set(0, 0, tw, tw);
                            Bitmap bmp2 = Bitmap.createBitmap(tw, tw, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(bmp2);
                            // At zoom−3 it is one of 8×8 parts; x 13 gives parent 1 and part 5, so
                            // the crop starts at 5·tw/8.
                            int xa = tw8 * (tile.getX() % 8);
                            int ya = tw8 * (tile.getY() % 8);
                            rct.set(xa, ya, xa + tw8, ya + tw8);
                            c.drawBitmap(bmp1, rct, rct2, p);
                            dr = new BitmapDrawable(Resources.getSystem(), bmp2);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable also covers an OutOfMemoryError from the bitmap copy and a
            // ClassCastException when the source is not a DBTileSource.
            dr = null;
        } finally {
            try {
                if (input != null) input.close();
            } catch (Exception ignored) {}
        }
        return dr;
    }

    // получить тайл онлайн-источника (из кэша или с сервера)
    private Drawable getOnlineTile(MapTile mapTile) {
        // Looks the tile up in the cache storage selected by type_cache and, on a miss, downloads
        // it from the source's tile URL; the downloaded tile is not written to any cache here.
        // Returns null on a miss combined with any download failure.
        Drawable cachedOrNull = null;
        // получить кэш
        int type_cache = OpenStreetMapTileProviderConstants.type_cache;
        // Sources whose name contains "Yandex" are looked up in the file cache whatever type_cache
        // says.
        if (tileSource.name().contains("Yandex")) type_cache = 0;

            // ранее кешированые
            switch (type_cache) {
                // хранение в файловой системе
                case 0: {
                    // File cache layout: TILE_PATH_BASE plus the source's relative tile path with
                    // a ".tile" suffix.
                    File file = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
                            tileSource.getTileRelativeFilenameString(mapTile) + ".tile");
                    // проверка наличия файла тайла
                    if (file.exists()) {
                        try {
                            // A LowMemoryException leaves cachedOrNull null, so the code falls
                            // through to the download.
                            cachedOrNull = tileSource.getDrawable(file.getPath());
                        } catch (BitmapTileSourceBase.LowMemoryException ignored) {
                        }
                    }
                    break;
                }
                // хранение тайлов в sqlite- базе
                case 1: {
                    // получить тайл из db
                    if (OpenStreetMapTileProviderConstants.db != null) {
                        String sx = Integer.toString(mapTile.getX());
                        String sy = Integer.toString(mapTile.getY());
                        // This table stores zoom inverted as 17 − zoom; zoom 10 is looked up as z
                        // 7.
                        String sz = Integer.toString(17 - mapTile.getZoomLevel());
                        String[] columns = {"image"};
                        String[] selectionArgs = {sx,sy,sz};
                        // The coordinates are bound as selection arguments rather than
                        // concatenated into the query text.
                        Cursor cur = OpenStreetMapTileProviderConstants.db.query("tiles", columns, "x" + "=? and " + "y" + "=? and " + "z" + "=?", selectionArgs, null, null, null);
                        if (cur.getCount() != 0) {
                            cur.moveToFirst();
                            try {
                                cachedOrNull = tileSource.getDrawable(new ByteArrayInputStream(cur.getBlob(0)));
                            } catch (BitmapTileSourceBase.LowMemoryException ignore) {
                            }
                        }
                        cur.close();
                    }
                    break;
                }
                // хранение кэша в sqlite (tile_column, tile_row, zoom_level)
                case 2: {
                    // получить тайл из db
                    if (OpenStreetMapTileProviderConstants.db != null) {
                        String sx = Integer.toString(mapTile.getX());
                        // Rows in this table count from the bottom, so y is flipped: at zoom 10
                        // (1024 rows) tile row 300 is stored as 723.
                        String sy = Integer.toString((int)Math.pow(2d, mapTile.getZoomLevel()) - mapTile.getY() - 1);
                        String sz = Integer.toString(mapTile.getZoomLevel());
                        String[] columns = {"tile_data"};
                        String[] selectionArgs = {sx,sy,sz};
                        Cursor cur = OpenStreetMapTileProviderConstants.db.query("tiles", columns, "tile_column" + "=? and " + "tile_row" + "=? and " + "zoom_level" + "=?", selectionArgs, null, null, null);
                        if (cur.getCount() != 0) {
                            cur.moveToFirst();
                            try {
                                cachedOrNull = tileSource.getDrawable(new ByteArrayInputStream(cur.getBlob(0)));
                            } catch (BitmapTileSourceBase.LowMemoryException ignore) {
                            }
                        }
                        cur.close();
                    }
                    break;
                }
            }
            // либо null, либо тайл в виде объекта Drawable
            if (cachedOrNull != null) {
                return cachedOrNull;
            }
            // загрузить тайл с сервера
            try {
                // The tile URL comes from the online source; a source of another kind throws
                // ClassCastException here, which the catch turns into null.
                HttpURLConnection connection = (HttpURLConnection) new URL(((OnlineTileSourceBase)tileSource).getTileURLString(mapTile)).openConnection();
                // Identity encoding asks the server for an uncompressed response, so the stream
                // can be decoded directly.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                InputStream is = connection.getInputStream();
                try {
                    return tileSource.getDrawable(is);
                } finally {
                    // Stream and connection are released even when decoding throws.
                    is.close();
                    connection.disconnect();
                }
            } catch (Exception ignored) {}
        return null;
    }

    // эффект штриховой линии по типу n и толщине i
    private DashPathEffect getDashEffect(int n, int i) {
        // Patterns alternate on and off lengths scaled by the line width i; for example n 3 with i
        // 2 gives 4 on, 2 off, 2 on, 2 off. Any other n, including 0, returns null, which clears
        // the effect and gives solid lines. Callers pass the tens digit of a show code as n.
        switch (n) {
            case 1: {
                return new DashPathEffect(new float[] { i, i }, 0f);
            }
            case 2: {
                return new DashPathEffect(new float[] { 2 * i, 2 * i }, 0f);
            }
            case 3: {
                return new DashPathEffect(new float[] { 2 * i, i, i, i }, 0f);
            }
            case 4: {
                return new DashPathEffect(new float[] { 4 * i, 2 * i }, 0f);
            }
            case 5: {
                return new DashPathEffect(new float[] { 4 * i, 2 * i, 2 * i, 2 * i }, 0f);
            }
            case 6: {
                return new DashPathEffect(new float[] { 5 * i, 2 * i, i, 2 * i }, 0f);
            }
            case 7: {
                return new DashPathEffect(new float[] { 5 * i, 2 * i, i, 2 * i, i, 2 * i }, 0f);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Background color of a waypoint label by type. The tests run in order with substring matches,
     * so "NDB-DME" and "VORTAC" take the DME color before the NDB/VOR test; a type matching none
     * gets color_GPS_Fon_Nadpis.
     */
    private int getColorFon(String tp) {
        tp = tp.toUpperCase(Locale.getDefault());
        if (tp.contains("DME")||tp.contains("TAC")||tp.equals("RSBN")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_DME", 0x80808080);
        }
        if (tp.contains("NDB")||tp.contains("VOR")||tp.contains("OPRS")||tp.contains("OPRM")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_RNT", 0x80808080);
        }
        if (tp.contains("FIX")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_FIX", 0x80808080);
        }
        if (tp.contains("RNAV")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_RNAV", 0x80808080);
        }
        if (tp.contains("TWPT")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_TWPT", 0x80808080);
        }
        if (tp.contains("OBST")) {
            return IxsaVio.Options.getInt("color_GPS_Fon_OBST", 0x80808080);
        }
        return IxsaVio.Options.getInt("color_GPS_Fon_Nadpis", 0x80808080);
    }
    /**
     * Icon by exact upper-cased type, unlike the substring tests of the color methods; any type
     * not listed gets bmpUser.
     */
    private Bitmap getWP_bmp(String tp) {
        tp = tp.toUpperCase(Locale.getDefault());
        if(tp.equals("FIX"))
            return bmpFix;
        if (tp.equals("FIX-NR"))
            return bmpFix_nr;
        if (tp.equals("NDB"))
            return bmpNDB;
        if (tp.equals("NDB-DME"))
            return bmpNDB_DME;
        if (tp.equals("VOR"))
            return bmpVOR;
        if (tp.equals("DME"))
            return bmpDME;
        if (tp.equals("VOR-DME"))
            return bmpVOR_DME;
        if (tp.equals("OPRM"))
            return bmpOPRM;
        if (tp.equals("OPRS"))
            return bmpOPRS;
        if (tp.equals("RSBN"))
            return bmpRSBN;
        if (tp.equals("RNAV"))
            return bmpRNAV;
        if (tp.equals("RNAV-NR"))
            return bmpRNAV_nr;
        if (tp.equals("WPT"))
            return bmpWpt;
        if (tp.equals("TWPT"))
            return bmpTwpt;
        if (tp.equals("TACAN"))
            return bmpTACAN;
        if (tp.equals("VORTAC"))
            return bmpVORTAC;
        if (tp.equals("OBST"))
            return bmpOBST;
        if (tp.equals("OBST-LT"))
            return bmpOBST_L;
        if (tp.equals("DESANT"))
            return bmpDesant;
        if (tp.equals("TARGET"))
            return bmpTarget;
        if (tp.equals("TOWN-S"))
            return bmpTown_S;
        if (tp.equals("TOWN-M"))
            return bmpTown_M;
        if (tp.equals("TOWN-L"))
            return bmpTown_L;
        return bmpUser;     // для прочих типов
    }
    /**
     * Same order and substring rules as getColorFon, returning text colors instead of background
     * colors.
     */
    private int getColorWP(String tp) {
        tp = tp.toUpperCase(Locale.getDefault());
        if (tp.contains("DME")||tp.contains("TAC")||tp.equals("RSBN")) {
            return IxsaVio.Options.getInt("color_GPS_DME_Nadpis", 0xFF008000);
        }
        if (tp.contains("NDB")||tp.contains("VOR")||tp.contains("OPRS")||tp.contains("OPRM")) {
            return IxsaVio.Options.getInt("color_GPS_RNT_Nadpis", 0xFF806000);
        }
        if (tp.contains("FIX")) {
            return IxsaVio.Options.getInt("color_GPS_FIX_Nadpis", 0xFF800080);
        }
        if (tp.contains("RNAV")) {
            return IxsaVio.Options.getInt("color_GPS_RNAV_Nadpis", 0xFFFF4000);
        }
        if (tp.contains("TWPT")) {
            return IxsaVio.Options.getInt("color_GPS_TWPT_Nadpis", 0xFF0040FF);
        }
        if (tp.contains("OBST")) {
            return IxsaVio.Options.getInt("color_GPS_OBST_Nadpis", 0xFF800080);
        }
        return IxsaVio.Options.getInt("color_GPS_Text_Nadpis", 0xFF800080);
    }
    /**
     * Icon chosen from airport type and usage by substring tests in a fixed order: combined CIV
     * and MIL first, then CIV, MIL, USER, DOS and AON. HEL is tested before SEA for CIV types and
     * SEA before HEL for MIL and USER. Example: type "CIV/MIL" with usage "HEL SEA" gives
     * bmpAP_civ_mil_hel. Anything unmatched, including USER without HEL or SEA, gets bmpAP_user.
     */
    private Bitmap getAP_bmp(String tp, String us) {
        tp = tp.toUpperCase(Locale.getDefault());
        us = us.toUpperCase(Locale.getDefault());
        if (tp.contains("CIV") && tp.contains("MIL") && us.contains("HEL"))
            return bmpAP_civ_mil_hel;
        if (tp.contains("CIV") && tp.contains("MIL") && us.contains("SEA"))
            return bmpAP_civ_mil_sea;
        if (tp.contains("CIV") && tp.contains("MIL"))
            return bmpAP_civ_mil;
        if (tp.contains("CIV") && us.contains("HEL"))
            return bmpAP_civ_hel;
        if (tp.contains("CIV") && us.contains("SEA"))
            return bmpAP_civ_sea;
        if (tp.contains("CIV"))
            return bmpAP_civ;
        if (tp.contains("MIL") && us.contains("SEA"))
            return bmpAP_mil_sea;
        if (tp.contains("MIL") && us.contains("HEL"))
            return bmpAP_mil_hel;
        if (tp.contains("MIL"))
            return bmpAP_mil;
        if (tp.contains("USER") && us.contains("SEA"))
            return bmpAP_user_sea;
        if (tp.contains("USER") && us.contains("HEL"))
            return bmpAP_user_hel;
        if (tp.contains("DOS"))
            return bmpAP_dos;
        if (tp.contains("AON"))
            return  bmpAP_aon;

        return bmpAP_user;
    }

    /**
     * Draws database and user objects in a fixed order, each layer over the earlier ones: areas,
     * range rings, airways, bearings, the track, waypoints with thinned obstacles, holding
     * patterns and airports. It posts stage 2 of 4 with eight inner steps. Areas, rings and
     * airways read their show code the same way: units digit 3 hides the item, 1 draws the
     * geometry only, 2 the label only, 0 both, and the tens digit picks the dash pattern.
     */
    private void draw_Obj(Canvas map, Paint p, double lat_min_grad,  double lat_max_grad, double lon_min_grad,  double lon_max_grad) {
        Path path = new Path();
        Rect r_name = new Rect();
        // выведем сообщение о начале отрисовки
        if (frag_Dialog_Load_Files.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 0);
            b.putString("msg", res.getString(R.string.paint_obj_ShPP));
            b.putInt("cur_1", 0);
            b.putInt("tot_1", 8);
            b.putInt("cur_2", 2);
            b.putInt("tot_2", 4);
            msg.setData(b);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }

        // s1 is reused as the SQL filter builder for several layers and later as label text for
        // waypoints and holds.
        String s1 = "";
        Point pt_a = new Point(0, 0);
        Point pt_b = new Point(0, 0);

        // вывести зоны
        if ((gps_Map.nav_dbs != null) && (gps_Map.bo_dbs != null)) {
            // определим ключ выбранных зон
            if (gps_Map.bo_Area[0]) {s1 = s1 + "Type LIKE 'FI%' OR Type LIKE 'UI%' OR ";}
            if (gps_Map.bo_Area[1]) {s1 = s1 + "Type LIKE 'FV%' OR ";}
            if (gps_Map.bo_Area[2]) {s1 = s1 + "Type LIKE 'D%' OR ";}
            if (gps_Map.bo_Area[3]) {s1 = s1 + "Type LIKE 'P%' OR ";}
            if (gps_Map.bo_Area[4]) {s1 = s1 + "Type LIKE 'R%' OR ";}
            if (gps_Map.bo_Area[5]) {s1 = s1 + "Type LIKE 'M%' OR ";}
            if (gps_Map.bo_Area[6]) {s1 = s1 + "Type LIKE 'CTR' OR ";}
            if (gps_Map.bo_Area[7]) {s1 = s1 + "Type LIKE 'CTA' OR ";}
            if (gps_Map.bo_Area[8]) {s1 = s1 + "Type LIKE 'TMA' OR ";}
            if (gps_Map.bo_Area[9]) {s1 = s1 + "Type LIKE 'UN%' OR ";}
            if (gps_Map.bo_Area[10]) {s1 = s1 + "Type LIKE 'USER' OR ";}
            // A non-empty filter means at least one area class is selected; the trailing " OR " (4
            // characters) is cut and the rest wrapped as an AND clause. Example: only bo_Area[6]
            // gives " AND (Type LIKE 'CTR')".
            if (s1.length() > 1) {
                // лог
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    b.putInt("cur_1", 1);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                s1 = s1.substring(0, s1.length() - 4);
                s1 = " AND (" + s1 + ")";
                p.setTextSize(gps_Map.size_Font_Area);
                if (gps_Map.bo_bold_GPS) {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                p.setTextAlign(Paint.Align.CENTER);

                // вывод зон
                for (int dbs = 0; dbs < gps_Map.nav_dbs.size();dbs ++) {
                    if (gps_Map.bo_dbs[dbs]) {
                        // Bounding-box overlap: an area is read when its own box intersects the
                        // chart box; only databases flagged in bo_dbs are queried.
                        Cursor cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT _id, Name, Lat, Lon, width, color, show, lat_max, lat_min, lon_max, lon_min, gps FROM areas " +
                                "WHERE lon_max > " + lon_min_grad + " AND lon_min < " + lon_max_grad + " AND lat_max > " + lat_min_grad + " AND lat_min < " + lat_max_grad +
                                s1, null);

                        boolean bb = false;
                        if (cur.moveToFirst()) {
                            do {
                                // не строить зоны, охватывающие всю долготу или полюс
                                bb = ((((lon_max_grad > 0.0) && (lon_max_grad < 140)) || ((lon_min_grad < 0.0) && (lon_min_grad > -140)))
                                        && (cur.getDouble(9) == 180.0)) || ((((lat_max_grad > 0.0) && (lat_max_grad < 70)) || ((lat_min_grad < 0.0)
                                        && (lat_min_grad > -70))) && (cur.getDouble(7) == 90.0));
                                // An area is skipped when its lon_max is exactly 180 while the
                                // chart's east edge lies between 0 and 140 or its west edge
                                // between −140 and 0, or when its lat_max is exactly 90 while the
                                // chart's north edge lies between 0 and 70 or its south edge
                                // between −70 and 0.
                                if (bb) continue;
                                // Units digit 3 hides the area; below 2 the outline is drawn; any
                                // value except 1 adds the name.
                                if ((cur.getInt(6) % 10) != 3) {
                                    if ((cur.getInt(6) % 10) < 2) {
                                        int i3 = cur.getInt(4);
                                        p.setPathEffect(getDashEffect(cur.getInt(6) / 10, i3));
                                        path.rewind();
                                        // читаем из координат
                                        try {
                                            // The gps blob is a sequence of float pairs, latitude
                                            // then longitude, 8 bytes per vertex; Java evaluates
                                            // the two readFloat arguments left to right, so the
                                            // first is the latitude. More than 15 bytes, that is
                                            // at least two vertices, are needed; 24 bytes give a
                                            // three-vertex path.
                                            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(cur.getBlob(11)));
                                            int available = stream.available();
                                            if (available > 15) {
                                                int n = 0;
                                                while (n < available) {
                                                    GP_toPixels(stream.readFloat(), stream.readFloat(), pt_b);
                                                    n += 8;
                                                    // n is 8 only after the first vertex, which starts
                                                    // the path; every later vertex extends it.
                                                    if (n < 9) {
                                                        path.moveTo(pt_b.x, pt_b.y);
                                                    } else {
                                                        path.lineTo(pt_b.x, pt_b.y);
                                                    }
                                                    pt_a.set(pt_b.x, pt_b.y);
                                                }
                                            } else {
                                                path.rewind();
                                            }
                                        } catch (IOException e) {
                                            path.rewind();
                                        }

                                        // A color with alpha below 255 first fills the polygon
                                        // translucently; the outline is then drawn with the same
                                        // color at full opacity.
                                        p.setColor(cur.getInt(5));
                                        if (p.getAlpha() < 255) {
                                            p.setStyle(Paint.Style.FILL);
                                            map.drawPath(path, p);
                                        }
                                        p.setStyle(Paint.Style.STROKE);
                                        p.setStrokeWidth(i3);
                                        p.setAlpha(255);
                                        map.drawPath(path, p);
                                    }
                                    // The name goes above the area's Lat/Lon point on a
                                    // color_Fon_Nadpis box, in the area's color forced opaque.
                                    if ((cur.getInt(6) % 10) != 1) {
                                        // определить экранную точку
                                        GP_toPixels((float) cur.getDouble(2), (float) cur.getDouble(3), pt_a);
                                        // вывод наименования зоны
                                        String name = cur.getString(1);
                                        p.setColor(gps_Map.color_Fon_Nadpis);
                                        p.setStyle(Paint.Style.FILL);
                                        p.getTextBounds(name, 0, name.length(), r_name);
                                        map.drawRect(pt_a.x - (r_name.width() / 2F) - gps_Map.d_fon, pt_a.y - 1 - gps_Map.d_fon2 - r_name.height(),
                                                pt_a.x + (r_name.width() / 2F) + gps_Map.d_fon, pt_a.y - 1, p);
                                        // нанести текст
                                        p.setColor(cur.getInt(5));
                                        p.setAlpha(255);
                                        map.drawText(name, pt_a.x, pt_a.y - 1 - gps_Map.d_fon, p);
                                    }
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
            }
            // Clears the dash pattern so later layers start with solid lines.
            p.setPathEffect(null);
        }

        // дальномерные кольца
        if (gps_Map.radars.size() > 0) {
            // лог
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putInt("cur_1", 2);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            if (gps_Map.bo_bold_GPS) {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // Each radar holds a list of point arrays; each array is drawn as a polyline in the
            // radar's color and width.
            for (RLS c_rls : gps_Map.radars) {      // цикл по РЛС
                if (c_rls.GPs != null && c_rls.GPs.size() >= 1) {
                    // настроим параметры выводимой дальности
                    int ii = c_rls.get_show() % 10;
                    // Units digit 3 hides the radar and 1 draws it without labels; the tens digit
                    // picks the dash pattern.
                    if (ii == 3) continue;
                    int wd = c_rls.get_width();
                    p.setStrokeWidth((float) wd);
                    p.setPathEffect(getDashEffect(c_rls.get_show() / 10, wd));
                    int _i = 0;
                    if (ii < 2) {
                        for (int i = 0; i < c_rls.GPs.size(); i++) {
                            // цикл по дальности
                            p.setColor(c_rls.get_color());          // основной цвет

                            for (int j = 0; j < c_rls.GPs.get(i).length - 1; j++) {
                                GP_toPixels(c_rls.GPs.get(i)[j], pt_a);
                                GP_toPixels(c_rls.GPs.get(i)[j + 1], pt_b);
                                map.drawLine(pt_a.x, pt_a.y, pt_b.x, pt_b.y, p);
                            }
                            // вывод подписи
                            if ((ii != 1) && ((c_rls.GPs.get(i)[0].getAltitude() >=  0D))) {
                                // A non-negative altitude on an array's first point is printed
                                // with a degree sign beside the array's second-to-last point; a
                                // negative altitude suppresses that label.
                                _i = c_rls.GPs.get(i).length;
                                GP_toPixels(c_rls.GPs.get(i)[_i - 2], pt_a);
                                _i -= 2;
                                double k = c_rls.GPs.get(i)[_i].bearingTo(c_rls.GPs.get(i)[_i + 1]) + 0;
                                float r;
                                // Same upright-text rule as the route course labels: bearing + 90
                                // for bearings above 180, − 90 otherwise.
                                if (F.to360(k) > 180) {
                                    r = (float) k + 90F;
                                } else {
                                    r = (float) k - 90F;
                                }
                                int w2 = c_rls.get_width() * 2;
                                map.rotate(r, pt_a.x, pt_a.y);
                                p.setTextAlign(Paint.Align.LEFT);
                                // настроить стиль текста
                                if (c_rls.get_dM()) {
                                    // get_dM selects the MK or the IK font size here and the
                                    // matching text color below.
                                    p.setTextSize(gps_Map.size_Font_Route_MK);
                                } else {
                                    p.setTextSize(gps_Map.size_Font_Route_IK);
                                }
                                p.setColor(gps_Map.color_Route_Fon_K);
                                p.setStyle(Paint.Style.FILL);
                                String sr = Math.round(c_rls.GPs.get(i)[0].getAltitude()) + "°";
                                p.getTextBounds(sr, 0, sr.length(), r_name);
                                float sL = r_name.width() + (float) w2;
                                float sH = r_name.height();
                                // определить размеры и нарисовать прямоугольник
                                if (F.to360(k) > 180) {
                                    map.drawRect(pt_a.x + 0 - sL - 2.0F, pt_a.y - 2 + (float) w2,
                                            pt_a.x + 0 - w2 + 2.0F, pt_a.y + sH + (float) w2 + 2.0F, p);
                                    if (c_rls.get_dM()) {
                                        p.setColor(gps_Map.color_Route_Text_MK);
                                    } else {
                                        p.setColor(gps_Map.color_Route_Text_IK);
                                    }
                                    map.drawText(sr, pt_a.x + 0F - sL, pt_a.y + 0F + sH + (float) w2, p);
                                } else {
                                    map.drawRect(pt_a.x + 0F + (float) w2 - 2.0F, pt_a.y + 0F - sH - (float) w2 - 2.0F,
                                            pt_a.x + 0F + sL + 2.0F, pt_a.y + 0F + 2.0F - (float) w2, p);
                                    if (c_rls.get_dM()) {
                                        p.setColor(gps_Map.color_Route_Text_MK);
                                    } else {
                                        p.setColor(gps_Map.color_Route_Text_IK);
                                    }
                                    map.drawText(sr, pt_a.x + 0F + (float) w2 - 2.0F, pt_a.y + 0F - (float) w2, p);
                                }
                                // вернуть линейку в исходное положение
                                map.rotate(-r, pt_a.x, pt_a.y);

                                // подписи дальностей - только для последнего набора
                                if (i < c_rls.GPs.size() - 1) { continue;}
                                // Range labels: point j2 of the last array is labelled j2·get_dR
                                // metres in the display unit; its first and last points get no
                                // label.
                                for (int j2 = 1; j2 < c_rls.GPs.get(i).length-1; j2++) {
                                    GP_toPixels(c_rls.GPs.get(i)[j2], pt_a);
                                    double d = c_rls.GPs.get(i)[j2].bearingTo(c_rls.GPs.get(i)[j2 + 1]) + 90.0D;
                                    // d is the segment bearing plus 90, so routK equals either the
                                    // bearing or the bearing plus 180, chosen by the same
                                    // above-180 test as elsewhere.
                                    float routK = (float) (F.to360(d) > 180 ? d + 90.0D : d - 90.0D);
                                    // вращаем
                                    map.rotate(routK, pt_a.x, pt_a.y);
                                    // настроить стиль
                                    p.setTextSize(gps_Map.size_Font_Route_S);
                                    p.setColor(gps_Map.color_Route_Fon_S);
                                    p.setStyle(Paint.Style.FILL);
                                    p.setTextAlign(Paint.Align.LEFT);
                                    double x1 = F.toS(j2 * c_rls.get_dR(), "m", s_km);
                                    String strInfo;
                                    // Up to two decimals, trimmed: 3.0 prints "3", 2.5 prints
                                    // "2.5" and 1.25 prints "1.25", each followed by s_km.
                                    if (x1 == (int) x1) {
                                        strInfo = String.format(Locale.ROOT,"%.0f".concat(s_km), x1);
                                    } else if ((10.0 * x1) == (int) (10.0 * x1)) {
                                        strInfo = String.format(Locale.ROOT,"%.1f".concat(s_km), x1);
                                    } else {
                                        strInfo = String.format(Locale.ROOT,"%.2f".concat(s_km), x1);
                                    }

                                    // определить размеры
                                    p.getTextBounds(strInfo, 0, strInfo.length(), r_name);
                                    float sL2 = ((float) r_name.width() + (float) w2);
                                    float sH2 = (float) r_name.height() / 2.0F;
                                    // рисуем фон и текст
                                    if ((F.to360(d) > 90) && (F.to360(d) <= 270)) {
                                        map.drawRect(pt_a.x + 0F - sL2 - 2.0F, pt_a.y + 0 - sH2 - 2F, pt_a.x - w2 + 2, pt_a.y + 0 + sH2 + 2F, p);
                                        p.setColor(gps_Map.color_Route_Text_S);
                                        map.drawText(strInfo, pt_a.x + 0F - sL2 - (float) wd / 2F, pt_a.y + 0F + sH2, p);
                                    } else {
                                        map.drawRect(pt_a.x + w2 - 2, pt_a.y + 0 - sH2 - 2F, pt_a.x + 0F + sL2 + 2F, pt_a.y + 0 + sH2 + 2F, p);
                                        p.setColor(gps_Map.color_Route_Text_S);
                                        map.drawText(strInfo, pt_a.x + w2 - ((float) wd / 4F), pt_a.y + 0F + sH2, p);
                                    }
                                    // вернуть линейку в исходное положение
                                    map.rotate(-routK, pt_a.x, pt_a.y);
                                }
                            }
                        }
                    }
                }
            }
            p.setPathEffect(null);
        }

        // воздушные трассы
        if ((gps_Map.nav_dbs != null) && (gps_Map.bo_dbs != null)) {
            s1 = "";
            // определим ключ выбранных трасс
            if (gps_Map.bo_AW[0]) {
                s1 = s1 + "Usage LIKE 'LO%' OR ";
            }
            if (gps_Map.bo_AW[1]) {
                s1 = s1 + "Usage LIKE 'HI%' OR ";
            }
            if (gps_Map.bo_AW[2]) {
                s1 = s1 + "Usage LIKE 'BOTH' OR ";
            }
            if (gps_Map.bo_AW[3]) {
                s1 = s1 + "Usage LIKE 'ROU%' OR ";
            }
            if (gps_Map.bo_AW[4]) {
                s1 = s1 + "Usage LIKE 'USER' OR ";
            }

            // As with areas, the trailing " OR " is cut; the clause begins with ")" because the
            // query text below leaves its last latitude condition open.
            if (s1.length() > 1) {
                // лог
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    b.putInt("cur_1", 3);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                s1 = s1.substring(0, s1.length() - 4);
                s1 = ") AND (" + s1 + ")";
                p.setTextSize(gps_Map.size_Font_AW);
                if (gps_Map.bo_bold_GPS) {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                p.setTextAlign(Paint.Align.CENTER);
                String name = "";
                GeoPoint _GP1 = new GeoPoint(0D, 0D);
                GeoPoint _GP2 = new GeoPoint(0D, 0D);
                for (int dbs = 0; dbs < gps_Map.nav_dbs.size();dbs ++) {
                    // An airway is read when, for each side of the box, at least one endpoint lies
                    // on its inner side, which also keeps airways that cross the box with both
                    // ends outside it.
                    if (gps_Map.bo_dbs[dbs]) {
                        // генерация запроса
                        Cursor cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Type, Lat1, Lon1, Lat2, Lon2, width, color, show" +
                                " FROM aws WHERE (Lon1 > " + lon_min_grad + " OR " + "Lon2 >" + lon_min_grad + ") AND (Lon1 < " + lon_max_grad +
                                " OR " + "Lon2 < " + lon_max_grad + ") AND (Lat1 > " + lat_min_grad + " OR Lat2 > " + lat_min_grad +
                                ") AND (Lat1 < " + lat_max_grad + " OR Lat2 < " + lat_max_grad + s1, null);

                        if (cur.moveToFirst()) {
                            do {
                                if ((cur.getInt(8) % 10) == 3) continue; // скрытые
                                // получить рабочие параметры
                                int ii = cur.getInt(6);
                                p.setPathEffect(getDashEffect(cur.getInt(8) / 10, ii));
                                _GP1.setCoords(cur.getDouble(2), cur.getDouble(3));
                                _GP2.setCoords(cur.getDouble(4), cur.getDouble(5));
                                double azi = _GP1.bearingTo(_GP2);
                                // distanceTo returns whole metres here; the value drives both the
                                // chunking and the label midpoint.
                                int dist = _GP1.distanceTo(_GP2);
                                int _i = cur.getInt(7);
                                p.setColor(cur.getInt(7));
                                if ((cur.getInt(8) % 10) < 2) {
                                    p.setStrokeWidth(ii);
                                    GP_toPixels(_GP1, pt_a);
                                    // длинные трассы - отрезками по 15 км
                                    if (dist > 15000) {
                                        // Long airways are drawn as a chain of 15 km steps along
                                        // the bearing from the start, so the drawn line follows
                                        // the great-circle path through the chart projection.
                                        // Example: 40 000 m gives steps to 15 000 and 30 000, then
                                        // a final piece to the end point.
                                        double dd = 0D;
                                        while (dd < (double)dist - 15000D) {
                                            dd = dd + 15000D;
                                            GP_toPixels(_GP1.destinationPoint(dd, (float) (azi)), pt_b);
                                            map.drawLine(pt_a.x, pt_a.y, pt_b.x, pt_b.y, p);
                                            pt_a.set(pt_b.x, pt_b.y);
                                        }
                                    }
                                    // получить точку на экране и нарисовать отрезок
                                    GP_toPixels(_GP2, pt_b);
                                    map.drawLine(pt_a.x, pt_a.y, pt_b.x, pt_b.y, p);
                                }
                                if ((cur.getInt(8) % 10) != 1) {
                                    // середина отрезка
                                    GeoPoint _GPm = _GP1.destinationPoint(dist / 2.0F, (float) (azi));
                                    GP_toPixels(_GPm, pt_a);
                                    // получить угол вращения и установить систему
                                    float f_kursRas = (float) _GPm.bearingTo(_GP2);
                                    if (F.to360(0F + f_kursRas) > 180F) {
                                        f_kursRas = f_kursRas + 90F;
                                    } else {
                                        f_kursRas = f_kursRas - 90F;
                                    }
                                    map.rotate(f_kursRas,
                                            pt_a.x,
                                            pt_a.y);
                                    p.setStyle(Paint.Style.FILL);
                                    p.setColor(_i);
                                    // для односторонних трасс - стрелка направления
                                    name = cur.getString(0);
                                    // Type 1 marks a one-way airway: bearings from 0 up to 180
                                    // append a right arrow, others prepend a left arrow, matching
                                    // the text direction after the upright turn.
                                    if (cur.getInt(1) == 1) {
                                        if ((azi >= 0) && (azi < 180)) {
                                            name = name.concat("▶");
                                        } else {
                                            name = "◀".concat(name);
                                        }
                                    }
                                    p.setTextAlign(Paint.Align.CENTER);
                                    p.getTextBounds(name, 0, name.length(), r_name);
                                    // определим размеры,нарисуем прямоугольник
                                    float sL = ((float) r_name.width() / 2F);
                                    float sH = ((float) r_name.height() / 2F);

                                    map.drawRect(pt_a.x - sL - gps_Map.d_fon, pt_a.y - sH - gps_Map.d_fon,
                                            pt_a.x + sL + gps_Map.d_fon, pt_a.y + sH + gps_Map.d_fon, p);
                                    // нанести текст
                                    p.setColor(~_i);
                                    p.setAlpha(255);
                                    map.drawText(name, pt_a.x, pt_a.y + sH, p);
                                    // вернуть линейку в исходное положение
                                    map.rotate(-f_kursRas, pt_a.x, pt_a.y);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
            }
            p.setPathEffect(null);
        }

        // пеленги
        if (gps_Map.pelengs.size() > 0) {
            // Each bearing line needs at least two points; its color, width and tens-digit dash
            // pattern come from the AREA record.
            for ( AREA pel : gps_Map.pelengs ) {
                if(pel.GPs.length < 2)  continue;
                // лог
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    b.putInt("cur_1", 4);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                p.setColor(pel.color);
                p.setStrokeWidth(pel.width);
                p.setPathEffect(getDashEffect(pel.show / 10, pel.width));
                // нарисовать линию пеленга
                for (int j = 0; j < pel.GPs.length - 1; j++) {
                    GP_toPixels(pel.GPs[j], pt_a);
                    GP_toPixels(pel.GPs[j + 1], pt_b);
                    map.drawLine(pt_a.x, pt_a.y, pt_b.x, pt_b.y, p);
                }
                if (pel.radius > 0) { // нарисовать шкалу дальности
                    // настроить стиль линейки
                    p.setStyle(Paint.Style.FILL);
                    p.setTextSize(gps_Map.size_Font_Min_S);
                    p.setStrokeWidth(gps_Map.width_Line_Min_S);
                    p.setTextAlign(Paint.Align.LEFT);
                    float k = 0;
                    // расчет суммарного S
                    int S_SUM = pel.GPs[0].distanceTo(pel.GPs[pel.GPs.length - 1]) - (int)pel.radius;
                    float routK = (float) pel.GPs[0].bearingTo(pel.GPs[pel.GPs.length - 1]);
                    int S = 0;
                    while (S < S_SUM) {
                        S = S + (int)pel.radius;
                        GP_toPixels(pel.GPs[0].destinationPoint((double) S, routK), pt_a);
                        float k2 = F.to360(180F + routK);
                        map.rotate(k2, pt_a.x, pt_a.y);
                        map.drawLine(pt_a.x - gps_Map.len_Line_Min_S, pt_a.y, pt_a.x + gps_Map.len_Line_Min_S, pt_a.y, p);
                        k = 0 + k2 + 90F;
                        if (F.to360(k) > 180) {
                            map.rotate(180, pt_a.x, pt_a.y);
                        }
                        double x1 = F.toS(S, "m", s_km);
                        String st;
                        if (x1 == (int)x1)
                            st = String.format(Locale.ROOT,"%.0f", x1);
                        else
                            st = String.format(Locale.ROOT,"%.1f", x1);
                        map.drawText(st, pt_a.x + gps_Map.len_Line_Min_S + 7, pt_a.y, p);
                        if (F.to360(k) > 180) {
                            map.rotate(-180, pt_a.x, pt_a.y);
                        }
                        map.rotate(-k2, pt_a.x, pt_a.y);
                    }
                }

                if (pel.Type.contains("Arrow")) { // стрелка на конце
                    // получить позицию стрелки
                    GP_toPixels(pel.GPs[pel.GPs.length - 1], pt_a);
                    // k_otp is the screen angle from the end point back toward the previous point;
                    // the arrowhead base lies 12·width along it and the wings 3·width to either
                    // side, each offset pushed one pixel outward by signum.
                    GP_toPixels(pel.GPs[pel.GPs.length - 2], pt_b);
                    // получить угол отклонения
                    double k_otp = Math.atan2((double)pt_b.y - (double)pt_a.y, (double)pt_b.x - (double)pt_a.x);
                    // определить координаты основания
                    float x = (float)Math.sin(k_otp) * 12F * pel.width;
                    float y = x + Math.signum(x);
                    x = (float)Math.cos(k_otp) * 12F * pel.width;
                    float xx = x + Math.signum(x);
                    pt_b.set(Math.round(pt_a.x + xx), Math.round(pt_a.y + y));
                    // перпендикуляр
                    x = (float)Math.sin(k_otp + Math.PI / 2) * 3F * pel.width;
                    y = x + Math.signum(x);
                    x = (float)Math.cos(k_otp + Math.PI / 2) * 3F * pel.width;
                    xx = x + Math.signum(x);
                    // рисуем стрелу
                    p.setStrokeWidth(pel.width / 2F);
                    map.drawLine(pt_a.x, pt_a.y, pt_b.x + xx, pt_b.y + y, p);
                    map.drawLine(pt_a.x, pt_a.y, pt_b.x - xx, pt_b.y - y, p);

                    // MPS adds a second arrowhead whose tip sits 6·width back from the end and
                    // whose wings reach 12·width further back.
                    if (pel.Type.contains("MPS")) { // вторая стрелка
                        // определить основание
                         x = (float)Math.sin(k_otp) * 6F * pel.width;
                         y = x + Math.signum(x);
                        xx = (float)Math.cos(k_otp) * 6F * pel.width;
                        xx = xx + Math.signum(xx);
                        pt_b.set(Math.round(pt_a.x + xx), Math.round(pt_a.y + y));
                        // получить вершину
                        x = (float)Math.sin(k_otp) * 12F * pel.width;
                        y = x + Math.signum(x);
                        xx = (float)Math.cos(k_otp) * 12F * pel.width;
                        xx = xx + Math.signum(xx);
                        pt_a.set(Math.round(pt_b.x + xx), Math.round(pt_b.y + y));
                        // перпендикуляр
                        x = (float) Math.sin(k_otp + Math.PI / 2) * 3F * pel.width;
                        y = x + Math.signum(x);
                        xx = (float)Math.cos(k_otp + Math.PI / 2) * 3F * pel.width;
                        xx = xx + Math.signum(xx);

                        map.drawLine(pt_b.x, pt_b.y, pt_a.x + xx, pt_a.y + y, p);
                        map.drawLine(pt_b.x, pt_b.y, pt_a.x - xx, pt_a.y - y, p);
                    }

                }
                if (pel.Type.contains("Az")) { // указатель азимута

                    // получить экранную точку
                    GP_toPixels(pel.GPs[0], pt_a);
                    // вычислить угол для вращения и повернуть линейку
                    double _K = pel.GPs[0].bearingTo(pel.GPs[1]);
                    double _M = _K + 0D;
                    float k;

                    if (F.to360(_M) > 180) {
                        k = (float)_K + 90F;
                    } else {
                        k = (float)_K - 90F;
                    }
                    map.rotate(k, pt_a.x, pt_a.y);
                    // настроить paint
                    p.setTextAlign(Paint.Align.LEFT);
                    p.setTextSize(gps_Map.size_Font_Route_IK);
                    p.setColor(gps_Map.color_Route_Fon_K);
                    p.setStyle(Paint.Style.FILL);

                    String strKurs = "";
                    // текст для отрисовки
                    if (F.to360(_M) < 180) {
                        if (pel.Type.contains("MPS")) {
                            strKurs = pel.Name.concat("⇉");
                        } else {
                            strKurs = "←".concat(pel.Name);
                        }
                    } else {
                        if (pel.Type.contains("MPS")) {
                            strKurs = "⇇".concat(pel.Name);
                        } else {
                            strKurs = pel.Name.concat("→");
                        }
                    }
                    // определить размеры и нарисовать прямоугольник
                    p.getTextBounds(strKurs, 0, strKurs.length(), r_name);
                    float wdt_1 = r_name.width();
                    float hgt_1 = r_name.height();
                    // The airport icon width, 25 pixels after scaling, serves as the gap between
                    // the point and the label. The arrow character and its side depend on whether
                    // the first-to-second bearing is below 180 and on MPS.
                    int po5 = bmpAP_civ.getWidth();

                    if (F.to360(_M) > 180) {
                        map.drawRect(pt_a.x + 0 - po5 - wdt_1 - 2, pt_a.y + 0 - 2 + gps_Map.width_LZP,
                                pt_a.x + 0 - po5 + 2, pt_a.y + 0 + hgt_1 + gps_Map.width_LZP + 2, p);
                    } else {
                        map.drawRect(pt_a.x + 0 + po5 - 2, pt_a.y + 0 - hgt_1 - gps_Map.width_LZP - 2,
                                pt_a.x + 0 + po5 + wdt_1 + 2, pt_a.y + 0 + 2 - gps_Map.width_LZP, p);
                    }
                    // нанести текст
                    p.setColor(pel.color);
                    if (F.to360(_M) > 180) {
                        map.drawText(strKurs, pt_a.x + 0 - po5 - wdt_1, pt_a.y + 0 + hgt_1 + gps_Map.width_LZP, p);
                    } else {
                        map.drawText(strKurs, pt_a.x + 0 + po5, pt_a.y + 0 - gps_Map.width_LZP, p);
                    }
                    // вернуть линейку в исходное положение
                    map.rotate(-k, pt_a.x, pt_a.y);

                }
            }
            p.setPathEffect(null);
        }

        // рисуем трек
        if (gps_Map.trk_view != null) {
            // лог
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putInt("cur_1", 5);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            // The start circle uses the first row of the trk table as stored, independent of the
            // chart box.
            if (IxsaVio.Options.getBoolean("track_Start_Show", false)) {
               Cursor cur =  gps_Map.trk_view.rawQuery("SELECT Lat, Lon FROM trk LIMIT 0,1", null);
               if (cur.moveToFirst()){
                     GP_toPixels((float) cur.getDouble(0),
                             (float) cur.getDouble(1), pt_b);
               } else {
                     pt_b = null;
               }
               cur.close();
            } else {
                pt_b = null;
            }

            // открыть курсор
            Cursor cur;
            // A west edge east of 0 with an east edge west of 0 means the box crosses the 180°
            // meridian, so the longitude test is split into two ranges.
            if ((lon_min_grad > 0.0) && (lon_max_grad < 0.0)) { // по линии перемены дат
                cur = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " +
                        lat_min_grad + " AND " + lat_max_grad + " AND (Lon BETWEEN " + lon_min_grad + " AND 180 OR " + "Lon BETWEEN -180 AND " + lon_max_grad + ")", null);
            } else
            cur = gps_Map.trk_view.rawQuery("SELECT Lat, Lon, last_Lat, last_Lon FROM trk WHERE Lat BETWEEN " + lat_min_grad + " AND " +
                    lat_max_grad + " AND Lon BETWEEN " + lon_min_grad + " AND " + lon_max_grad, null);

            if (cur.moveToFirst()) {
                p.setColor(IxsaVio.Options.getInt("color_GPS_Track_View", 0xFF0000FF));
                // track_Point draws each track point as a filled circle of radius track_Width with
                // a 1-pixel stroke; otherwise segments are drawn with track_Width as line width.
                boolean pt = IxsaVio.Options.getBoolean("track_Point", true);
                int tw = IxsaVio.Options.getInt("track_Width", 7);
                int wdt = IxsaVio.Options.getInt("track_Polosa", 0);
                // нарисовать точку старта трека
                if (pt_b != null) {
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(tw);
                    map.drawCircle(pt_b.x,  pt_b.y, tw * 2, p);
                } else {
                    pt_b = new Point(0, 0);
                }
                // нарисовать текущий трэк
                if (pt) {
                    p.setStrokeWidth(1);
                } else {
                    p.setStrokeWidth(tw);
                }
                p.setStyle(Paint.Style.FILL);
                Point PL = new Point(0, 0), PR = new Point(0, 0);
                Point pl1 = new Point(0, 0), pl2 = new Point(0, 0);
                // бежим по точкам
                GeoPoint _GP = null;
                do {
                    // Each row carries its own previous point in last_Lat and last_Lon, so
                    // segments and band pieces need no state from earlier rows; a previous
                    // latitude of 360 or more skips the band.
                    if ((wdt > 0) && (cur.getDouble(2) < 360.0D)) {
                        // точки полосы отклонения на предыдущей точке
                        if (_GP == null) {
                            _GP = new GeoPoint(cur.getDouble(2), cur.getDouble(3));
                        } else {
                            _GP.setCoords(cur.getDouble(2), cur.getDouble(3));
                        }
                        // The band piece is a quad whose corners lie track_Polosa metres to each
                        // side of the previous and current points, across the previous-to-current
                        // bearing.
                        double azi = _GP.bearingTo(new GeoPoint(cur.getDouble(0), cur.getDouble(1)));
                        GP_toPixels(_GP.destinationPoint(wdt, (float) (azi + 90D)), PL);
                        GP_toPixels(_GP.destinationPoint(wdt, (float) (azi - 90D)), PR);
                        // вторая пачка точек полосы отклонения
                        _GP.setCoords(cur.getDouble(0), cur.getDouble(1));
                        GP_toPixels(_GP.destinationPoint(wdt, (float) (azi + 90D)), pl1);
                        GP_toPixels(_GP.destinationPoint(wdt, (float) (azi - 90D)), pl2);
                        path.rewind();
                        path.moveTo(PL.x,  PL.y);
                        path.lineTo(PR.x,  PR.y);
                        path.lineTo(pl2.x, pl2.y);
                        path.lineTo(pl1.x, pl1.y);
                        p.setColor(IxsaVio.Options.getInt("color_GPS_Trk_Polosa", 0x20FF0060));
                        map.drawPath(path, p);
                        p.setColor(IxsaVio.Options.getInt("color_GPS_Track_View", 0xFF0000FF));
                    }

                    // продолжаем отрисовкой сегмента трека
                    GP_toPixels((float) cur.getDouble(0), (float) cur.getDouble(1), pt_b);
                    // Without track_Point a line joins the point to its stored previous point
                    // unless that latitude is above 360.
                    if (pt) {
                        map.drawCircle(pt_b.x, pt_b.y, tw, p);
                    } else if (!(cur.getDouble(2) > 360.0D)) {
                        GP_toPixels((float) cur.getDouble(2), (float) cur.getDouble(3), pt_a); // предыдущая точка
                        // рисуем сегмент
                        map.drawLine(pt_b.x, pt_b.y, pt_a.x, pt_a.y, p);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        // точки (wps)
        if (gps_Map.nav_dbs != null && gps_Map.bo_dbs != null) {
            ArrayList<WP> mWPS = new ArrayList<>();
            pt_b = new Point(0, 0);
            String waypointsCommand = "";
            s1 = "";

            // определим ключ выбранных точек
            if (gps_Map.bo_WP[0]) {s1 = "Usage LIKE 'LO%' OR ";}  waypointsCommand = waypointsCommand + s1;
            s1 = "";
            if (gps_Map.bo_WP[1]) {s1 = "Usage LIKE 'HI%' OR ";} waypointsCommand = waypointsCommand + s1;
            s1 = "";
            if (gps_Map.bo_WP[2]) {s1 = "Usage LIKE 'BOTH' OR ";} waypointsCommand = waypointsCommand + s1;
            s1 = "";
            if (gps_Map.bo_WP[3]) {s1 = "Usage LIKE 'TERM%' OR ";} waypointsCommand = waypointsCommand + s1;
            s1 = "";
            if (gps_Map.bo_WP[4]) {s1 = "Usage LIKE 'RNAV' OR ";} waypointsCommand = waypointsCommand + s1;
            s1 = "";
            if (gps_Map.bo_WP[5]) {s1 = "Usage LIKE 'LAND' OR ";} waypointsCommand = waypointsCommand + s1;

            if (waypointsCommand.length() > 1) {
                // лог
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    b.putInt("cur_1", 6);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                int i4;     // минимальное расстояние между выводимыми препятствиями
                // With smart obstacles, i4 is the thinning distance in metres derived from
                // overlayLines.dist_r; 0 disables thinning, and obstacles are then drawn with the
                // other points.
                if (bo_smart_obst) {
                    i4 = Math.round(overlayLines.dist_r * 2.5F * 30.0F);
                    mWPS.clear();
                } else {
                    i4 = 0;
                }
                waypointsCommand = waypointsCommand.substring(0, waypointsCommand.length() - 4);
                waypointsCommand = " AND (" + waypointsCommand + ")";
                p.setTextSize(gps_Map.size_Font_WP);
                if (gps_Map.bo_bold_GPS) {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                p.setTextAlign(Paint.Align.CENTER);

                // запросы к базам данных
                for (int dbs = 0; dbs < gps_Map.nav_dbs.size();dbs ++) {
                    if (gps_Map.bo_dbs[dbs]) {
                        Cursor cur;
                        // Same meridian split as the track query.
                        if ((lon_min_grad> 0.0) && (lon_max_grad < 0.0)) { // по линии перемены дат
                            cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN " +
                                    lat_min_grad + " AND " + lat_max_grad + " AND (Lon BETWEEN " + lon_min_grad + " AND 180 OR " + "Lon BETWEEN -180 AND " + lon_max_grad + ")"
                                    + waypointsCommand, null);
                        } else
                            cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Sign, Freq, Type, Usage, Lat, Lon, H, show FROM wps WHERE Lat BETWEEN " +
                                lat_min_grad + " AND " + lat_max_grad + " AND Lon BETWEEN " + lon_min_grad + " AND " + lon_max_grad
                            + waypointsCommand, null);
                        // бежим по курсору
                        if (cur.moveToFirst()) {
                            do {
                                // получить текущий Тип
                                String waypointType = cur.getString(3);
                                // пропустим виртуальные, если необходимо
                                if (!gps_Map.bo_WP[6] && waypointType.contains("TWPT")) {
                                    continue;
                                }
                                // Obstacles are only collected here and pass no show check yet; a
                                // show of 3 is applied after thinning.
                                if ((i4 > 0) && (waypointType.contains("OBST"))) {
                                    // препятствия выводятся позже, после прореживания
                                    WP WP = new WP();
                                    WP.Name = cur.getString(0);
                                    WP.Type = waypointType;
                                    WP.GP = new GeoPoint(cur.getDouble(5), cur.getDouble(6));
                                    WP.H = cur.getInt(7);
                                    WP.show = cur.getInt(8);
                                    mWPS.add(WP);
                                    continue;
                                }
                                int show = cur.getInt(8);
                                if (show == 3) continue;
                                // получить экранные параметры точки
                                GP_toPixels((float) cur.getDouble(5), (float) cur.getDouble(6), pt_b);
                                Bitmap bmp = getWP_bmp(waypointType);
                                // определить смещение
                                float x;
                                // Obstacle and DESAN icons are placed so the point falls 52/72,
                                // 60/72 or 65/72 of the way down the icon; other icons are centred
                                // on the point.
                                if (waypointType.contains("OBST-LT")) {
                                    x = (float)bmp.getHeight() * 60F / 72F;
                                } else if (waypointType.contains("OBST")) {
                                    x = (float)bmp.getHeight() * 52F / 72F;
                                } else if (waypointType.contains("DESAN")) {
                                    x = (float)bmp.getHeight() * 65F / 72F;
                                } else {
                                    x = bmp.getHeight() / 2.0F;
                                }
                                float y = (float)pt_b.y - x;
                                if (show < 2) {
                                    map.drawBitmap(bmp, (float)pt_b.x - bmp.getWidth() / 2.0F, y, p);
                                }
                                if (show != 1) {
                                    // Points without a frequency show only the name; otherwise the
                                    // format is title_RNT_term for usages starting with TERM and
                                    // title_RNT_enr for the rest: 0 name, sign and frequency, 1
                                    // name and sign, 3 sign and frequency, 4 sign, 5 frequency,
                                    // any other value the name.
                                    if (cur.getString(2).isEmpty()) {        // без частоты - только имя
                                        s1 = cur.getString(0);
                                    } else {
                                        int L;
                                        if (cur.getString(4).toUpperCase(Locale.getDefault()).startsWith("TERM")) {
                                            L = title_RNT_term;
                                        } else {
                                            L = title_RNT_enr;
                                        }

                                        switch (L) {
                                            case 0:
                                                s1 = cur.getString(0).concat(" ").concat(cur.getString(1)).concat(" ").concat(cur.getString(2));
                                                break;
                                            case 1:
                                                s1 = cur.getString(0).concat(" ").concat(cur.getString(1));
                                                break;
                                            case 3:
                                                s1 = cur.getString(1).concat(" ").concat(cur.getString(2));
                                                break;
                                            case 4:
                                                s1 = cur.getString(1);
                                                break;
                                            case 5:
                                                s1 = cur.getString(2);
                                                break;
                                            default:
                                                s1 = cur.getString(0);
                                                break;
                                        }
                                    }

                                    p.getTextBounds(s1, 0, s1.length(), r_name);
                                    float u = (float) r_name.width() / 2F;
                                    p.setColor(getColorFon(waypointType));
                                    p.setStyle(Paint.Style.FILL);
                                    // определить габариты прямоугольника
                                    y = y - 1F;
                                    map.drawRect(pt_b.x - u - gps_Map.d_fon, y - gps_Map.d_fon2 - (float)r_name.height(),
                                            (float)pt_b.x + u + gps_Map.d_fon, y, p);
                                    // нанести текст
                                    p.setColor(getColorWP(waypointType));
                                    map.drawText(s1, pt_b.x, y - gps_Map.d_fon, p);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }
                // отрисовка препятствий
                if (i4 > 0 && mWPS.size() > 0) {
                    Comparator<WP> comp = comp_WP_H;
                    if (comp != null) {
                        Collections.sort(mWPS,comp);
                        // скрыть препятствия, рядом с которыми есть более высокие
                        for (int i = 0; i < mWPS.size(); i ++) {
                            for (int tr = i + 1; tr < mWPS.size(); tr ++) {
                                WP w1 = mWPS.get(i);
                                WP w2 = mWPS.get(tr);
                                if (w1.GP.distanceTo(w2.GP) < i4) {
                                    mWPS.get(i).GP.setAltitude(1.0D);
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i < mWPS.size(); i++) {
                            WP w1 = mWPS.get(i);
                            // GeoPoints built from latitude and longitude start at altitude 0, so
                            // only the marked obstacles are skipped.
                            if (w1.GP.getAltitude() > 0.0D) {
                                continue;
                            }
                            if (w1.show == 3) continue;
                            // определить позицию точки
                            GP_toPixels(w1.GP, pt_b);
                            // определить размеры текста
                            p.getTextBounds(w1.Name, 0, w1.Name.length(), r_name);
                            Bitmap bmp = getWP_bmp(w1.Type);
                            // определить смещение
                            float x =   w1.Type.contains("OBST-LT") ? ((float)bmp.getHeight() * 60F / 72F) : ((float)bmp.getHeight() * 52F / 72F);
                            float y = (float)pt_b.y - x;
                            if (w1.show < 2) map.drawBitmap(bmp, (float)pt_b.x - bmp.getWidth() / 2.0F, y, p);
                            // нанести текст
                            if (w1.show != 1) {
                                p.setColor(getColorFon(w1.Type));
                                p.setStyle(Paint.Style.FILL);
                                // определить габариты прямоугольника
                                y = y - 1F;
                                map.drawRect(pt_b.x - (float)r_name.width() / 2F - gps_Map.d_fon, y - gps_Map.d_fon2 - (float)r_name.height(),
                                        (float)pt_b.x + (float)r_name.width() / 2F + gps_Map.d_fon, y, p);
                                // нанести текст
                                p.setColor(getColorWP(w1.Type));
                                map.drawText(w1.Name, pt_b.x, y - gps_Map.d_fon, p);
                            }
                        }
                    }
                }
            }
        }

        // -----------------------| отрисовка зон ожидания
        if ((gps_Map.bo_Area[11]) && (gps_Map.nav_dbs != null) && (gps_Map.bo_dbs != null)) {
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putInt("cur_1", 7);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            p.setTextSize(gps_Map.size_Font_WP);
            if (gps_Map.bo_bold_GPS) {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            p.setTextAlign(Paint.Align.CENTER);
            // запросы к базам данных
            for (int dbs = 0; dbs < gps_Map.nav_dbs.size();dbs ++) {
                if (gps_Map.bo_dbs[dbs]) {
                    Cursor cur;
                    if ((lon_min_grad > 0.0) && (lon_max_grad < 0.0)) { // по линии перемены дат
                        cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Lat, Lon, MK, show FROM holds WHERE Lat BETWEEN " +
                            lat_min_grad + " AND " + lat_max_grad + " AND (Lon BETWEEN " + lon_min_grad + " AND 180 OR " + "Lon BETWEEN -180 AND " + lon_max_grad + ")", null);
                    } else
                        cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT Name, Lat, Lon, MK, show FROM holds WHERE Lat BETWEEN " +
                            lat_min_grad + " AND " + lat_max_grad + " AND Lon BETWEEN " + lon_min_grad + " AND " + lon_max_grad, null);
                    // бежим по курсору
                    if (cur.moveToFirst()) {
                        do {
                            int show = cur.getInt(4);
                            if (show == 3) continue;

                            GP_toPixels((float) cur.getDouble(1), (float) cur.getDouble(2), pt_b);
                            // получить рабочий курс
                            float azi = cur.getFloat(3);
                            map.rotate(azi, pt_b.x, pt_b.y);
                            // правая или левая схема
                            Bitmap bmp;
                            if (azi < 360.0) {
                                bmp = bmpHOLD_R;
                            } else {
                                bmp =  bmpHOLD_L;
                            }
                            float y = (float)pt_b.y - (float) bmp.getHeight() / 2F;

                            if (show < 2)
                            {
                                map.drawBitmap(bmp, (float)pt_b.x - (float)bmp.getWidth() / 2f, y, p);
                            }
                            // вернуть в исходное
                            map.rotate(-azi, pt_b.x, pt_b.y);
                            // The name is drawn after the rotation is undone, so it stays
                            // horizontal above the icon.
                            if (show != 1) {
                            // определим размеры текста
                            s1 = cur.getString(0);
                            p.getTextBounds(s1, 0, s1.length(), r_name);
                            float u = (float) r_name.width() / 2F;
                            p.setColor(IxsaVio.Options.getInt("color_GPS_Fon_Hold", 0x80808080));
                            p.setStyle(Paint.Style.FILL);
                            // определить габариты прямоугольника
                            y = y - 1F;
                            map.drawRect(pt_b.x - u - gps_Map.d_fon, y - gps_Map.d_fon2 - (float)r_name.height(),
                                        (float)pt_b.x + u + gps_Map.d_fon, y, p);
                            // нанести текст
                            p.setColor(IxsaVio.Options.getInt("color_GPS_Hold_Nadpis", 0xFF0080FF));
                            map.drawText(s1, pt_b.x, y - gps_Map.d_fon, p);
                            }
                        } while (cur.moveToNext());

                    }
                    cur.close();
                }
            }
        }

        // -------------| отрисовка аэродромов
        if ((gps_Map.nav_dbs != null) && (gps_Map.bo_dbs != null)) {
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putInt("cur_1", 8);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            p.setTextSize(gps_Map.size_Font_AP);
            if (gps_Map.bo_bold_GPS) {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            p.setTextAlign(Paint.Align.CENTER);
            // запросы к базам данных
            for (int dbs = 0; dbs < gps_Map.nav_dbs.size();dbs ++) {
                if (gps_Map.bo_dbs[dbs]) {
                    Cursor cur;
                    if ((lon_min_grad > 0.0) && (lon_max_grad < 0.0)) { // по линии перемены дат
                        cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT iD, Name, Town, Lat, Lon, Type, Usage, show, rwes FROM airports WHERE lon_max > " +
                                lon_min_grad + " OR " + "lon_min < " + lon_max_grad + " AND lat_max > " + lat_min_grad + " AND lat_min < " + lat_max_grad, null);
                    } else {
                        cur = gps_Map.nav_dbs.get(dbs).rawQuery("SELECT iD, Name, Town, Lat, Lon, Type, Usage, show, rwes FROM airports WHERE lon_max > " +
                            lon_min_grad + " AND lon_min < " + lon_max_grad + " AND lat_max > " + lat_min_grad + " AND lat_min < " + lat_max_grad, null);
                    }

                    // бежим по курсору
                    if (cur.moveToFirst()) {
                        do {
                            // получить параметры и проверить, нужно ли выводить
                            ap.Type = cur.getString(5);
                            ap.Usage = cur.getString(6);

                            // Type and usage are read first so hidden airports skip the runway
                            // blob and the other reads.
                            if (gps_Map.airport_not_Visible(ap.Type, ap.Usage)) continue;

                            ap.iD    = cur.getString(0);
                            ap.Name  = cur.getString(1);
                            ap.Town   = cur.getString(2);
                            ap.GP.setCoords(cur.getDouble(3), cur.getDouble(4));
                            ap.set_rwes(cur.getBlob(8));
                            ap.show = cur.getInt(7);
                            // The units digit of show controls runways: 3 hides them, 2 drops the
                            // runway lines, 1 drops the runway-end names.
                            int tm = (ap.show % 10);

                            // при выводе ВПП иконка аэродрома не рисуется
                            boolean bo_draw_AP = true;
                            // Runways are drawn only at zoom minZ_RWE or above; when at least one
                            // runway end exists, the airport icon is left out.
                            if ((zoom >= gps_Map.minZ_RWE) &&  (tm != 3)) {
                                // смещение подписи ВПП
                                float rwy_radius = IxsaVio.Options.getInt("radius_TNV", 0) / 2.0F;
                                if (ap.rwes().length > 0) {
                                    for (RWE rwe : ap.rwes()) {

                                        if (tm != 2) {
                                            // Only ends whose course IK is below 180 draw the
                                            // runway, so a pair of opposite ends yields one line;
                                            // an airport with a single end draws it regardless.
                                            // The line runs L metres from the end along IK, 20
                                            // pixels wide.
                                            if ((rwe.IK < 180.0D) || (ap.rwes().length == 1)) {
                                                // отрисовка ВПП на карте
                                                p.setColor(0xC0404040);
                                                p.setStrokeWidth(20);
                                                GP_toPixels(rwe.GP, pt_a);
                                                GP_toPixels(rwe.GP.destinationPoint(rwe.L, (float) (rwe.IK)), pt_b);
                                                map.drawLine(pt_b.x, pt_b.y, pt_a.x,  pt_a.y, p);
                                            }
                                        }

                                        if (tm != 1) {
                                            // нанести iD ВПП
                                            GP_toPixels(rwe.GP, pt_a);
                                            p.setStyle(Paint.Style.FILL);
                                            p.getTextBounds(rwe.iD, 0, rwe.iD.length(), r_name);
                                            p.setColor(IxsaVio.Options.getInt("color_GPS_Fon_RWY_END", 0xc0ffffff));
                                            // The runway-end name sits above the end point, lifted
                                            // by half the radius_TNV option.
                                            map.drawRect(pt_a.x - (r_name.width() / 2F) - gps_Map.d_fon, pt_a.y - rwy_radius - 1F - gps_Map.d_fon2 - r_name.height(),
                                                    pt_a.x + (r_name.width() / 2F) + gps_Map.d_fon, pt_a.y - rwy_radius - 1F, p);
                                            // нанести текст
                                            p.setColor(IxsaVio.Options.getInt("color_GPS_Text_RWY_END", 0xff0000ff));
                                            map.drawText(rwe.iD, pt_a.x, pt_a.y - rwy_radius - 1F - gps_Map.d_fon, p);
                                        }

                                    }
                                    bo_draw_AP = false;
                                }
                            }

                            // отрисовка
                            tm = ap.show / 10;
                            // The tens digit of show controls icon and label: 3 hides both, 1
                            // drops the label, 2 or more drops the icon.
                            if (tm == 3) continue;
                            p.setStyle(Paint.Style.FILL);

                            float hh;
                            if ((bo_draw_AP) && (tm < 2)) {
                                // получить экранную точку
                                GP_toPixels(ap.GP, pt_b);
                                // нарисовать иконку ап
                                p.setAlpha(255);
                                Bitmap bmp = getAP_bmp(ap.Type, ap.Usage);
                                map.drawBitmap(bmp, pt_b.x - (float)bmp.getWidth() / 2.0F, pt_b.y - (float)bmp.getHeight() / 2.0F, p);
                                // hh lifts the label above the icon; without an icon it is 0 and
                                // the label box ends one pixel above pt_b.
                                hh = (float) bmp.getHeight() / 2.0F;
                            } else {
                                hh = 0F;
                            }

                            if (tm != 1) {
                                // нанести подпись ап
                                s1 = "";
                                // Label format from title_AP: 0 id, name and town; 1 id and name;
                                // 2 id and town; 3 name and town; 4 name and id; 5 name; any other
                                // value the id.
                                switch (title_AP) {
                                    case 0: s1 = ap.iD.concat(" ").concat(ap.Name).concat(" ").concat(ap.Town); break;
                                    case 1: s1 = ap.iD.concat(" ").concat(ap.Name); break;
                                    case 2: s1 = ap.iD.concat(" ").concat(ap.Town); break;
                                    case 3: s1 = ap.Name.concat(" ").concat(ap.Town); break;
                                    case 4: s1 = ap.Name.concat(" ").concat(ap.iD); break;
                                    case 5: s1 = ap.Name; break;
                                    default:
                                        s1 = ap.iD;
                                }
                                p.getTextBounds(s1, 0, s1.length(), r_name);
                                p.setColor(IxsaVio.Options.getInt("color_GPS_Fon_AP", 0x80808080));
                                map.drawRect(pt_b.x - ((float)r_name.width() / 2F) - gps_Map.d_fon, pt_b.y - hh - 1F - gps_Map.d_fon2 - (float)r_name.height(),
                                        pt_b.x + ((float)r_name.width() / 2F) + gps_Map.d_fon, pt_b.y - hh - 1F, p);
                                // нанести текст
                                p.setColor(IxsaVio.Options.getInt("color_GPS_AP_Nadpis", 0xffff00ff));
                                map.drawText(s1, pt_b.x, pt_b.y - hh - 1F - gps_Map.d_fon, p);
                            }
                        } while (cur.moveToNext());

                    }
                    cur.close();
                }
            }
        }
        // Leaves the shared paint with the normal typeface for the route drawing that follows.
        p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Posts a message flagged end with the result string as end_data; when no handler is
     * registered the result reaches only the loader's caller through the return value.
     */
    private void endLoad(String res){
        if (frag_Dialog_Load_Files.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", res);
            msg.setData(b);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }
    }
}
