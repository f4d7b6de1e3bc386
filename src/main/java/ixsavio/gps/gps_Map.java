/*
 * Runs the moving-map screen: it builds the tile provider and MapView, stacks the overlays and a
 * drawing layer over it, and turns each position fix into shared state and panel text. Fixes from
 * the device receiver, an external receiver or the once-a-second simulator all end in
 * changeLocation, which updates the public static cur_* fields, remaining distances, wind and the
 * map centre. Preferences are copied into static fields by load_Options in onCreate and on every
 * onResume. Route, approach and marker changes mutate the static lists and active indices, then
 * refresh the title and panel cells. Menu items, numbered commands and taps all lead into
 * exe_Command and menu_Action.
 */
package ixsavio.gps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import org.osmdroid.tileprovider.DBTileProvider;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSourceBing;
import org.osmdroid.tileprovider.tilesource.XYTileSourceGenSHtab;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.YandexTilesOverlay;
import ixsavio.osm.OpenStreetMapTileProviderConstants;
import ixsavio.osm.TileCacheDB;
import ixsavio.osm.TileSourceFactory;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.XYTileSourceSkyVector;
import org.osmdroid.views.overlay.Overlay;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Date;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.bluetooth.EXT_GPS;
import ixsavio.gps.bluetooth.EXT_Location;
import ixsavio.gps.bluetooth.GPS_ChangeLocationListener;
import ixsavio.gps.bluetooth.GPS_NMEAListener;
import ixsavio.gps.dialogs.frag_Dialog_AP_Pic;
import ixsavio.gps.dialogs.frag_Dialog_AXP;
import ixsavio.gps.dialogs.frag_Dialog_Awerage_Wind;
import ixsavio.gps.dialogs.frag_Dialog_Bomba;
import ixsavio.gps.dialogs.frag_Dialog_Desant_1;
import ixsavio.gps.dialogs.frag_Dialog_Desant_2;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.dialogs.frag_Dialog_Sim;
import ixsavio.gps.dialogs.frag_Dialog_Sputnik;
import ixsavio.gps.dialogs.frag_Dialog_Target_Point;
import ixsavio.gps.dialogs.frag_Dialog_View_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Add_AP;
import ixsavio.gps.dialogs.frag_Dialog_Add_AW;
import ixsavio.gps.dialogs.frag_Dialog_Add_Area;
import ixsavio.gps.dialogs.frag_Dialog_Add_Hold;
import ixsavio.gps.dialogs.frag_Dialog_Add_RLS;
import ixsavio.gps.dialogs.frag_Dialog_Add_WP;
import ixsavio.gps.dialogs.frag_Dialog_Cache_Map_Del;
import ixsavio.gps.dialogs.frag_Dialog_Create_Cache;
import ixsavio.gps.dialogs.frag_Dialog_Create_Route;
import ixsavio.gps.dialogs.frag_Dialog_Date_Time;
import ixsavio.gps.dialogs.frag_Dialog_Del_RLS;
import ixsavio.gps.dialogs.frag_Dialog_Find;
import ixsavio.gps.dialogs.frag_Dialog_Fly_Orbita;
import ixsavio.gps.dialogs.frag_Dialog_Hold_Active;
import ixsavio.gps.dialogs.frag_Dialog_Fly_MK_zad;
import ixsavio.gps.dialogs.frag_Dialog_Move_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Multi_Route;
import ixsavio.gps.dialogs.frag_Dialog_NavCalc;
import ixsavio.gps.dialogs.frag_Dialog_Near_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Otnosit_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Packet_Del;
import ixsavio.gps.dialogs.frag_Dialog_Parad;
import ixsavio.gps.dialogs.frag_Dialog_Peleng;
import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.dialogs.frag_Dialog_Polosa;
import ixsavio.gps.dialogs.frag_Dialog_Prof_Fly;
import ixsavio.gps.dialogs.frag_Dialog_Prolet;
import ixsavio.gps.dialogs.frag_Dialog_Put_Label;
import ixsavio.gps.dialogs.frag_Dialog_QFE_Fakt;
import ixsavio.gps.dialogs.frag_Dialog_Razrez_GPS;
import ixsavio.gps.dialogs.frag_Dialog_Save_List;
import ixsavio.gps.dialogs.frag_Dialog_SeekBar;
import ixsavio.gps.dialogs.frag_Dialog_Set_Map;
import ixsavio.gps.dialogs.frag_Dialog_Show_Obj;
import ixsavio.gps.dialogs.frag_Dialog_Sync_H;
import ixsavio.gps.dialogs.frag_Dialog_TT;
import ixsavio.gps.dialogs.frag_Dialog_Tzad_PPM;
import ixsavio.gps.dialogs.frag_Dialog_Vet_DISS;
import ixsavio.gps.dialogs.frag_Dialog_Vet_MK_W;
import ixsavio.pog.dialogs.frag_Dialog_GFS;
import ixsavio.pog.Pog;
import ixsavio.base.dialogs.frag_Dialog_BT_GPS;
import ixsavio.base.dialogs.frag_Dialog_Command;
import ixsavio.base.dialogs.frag_Dialog_Fly_Route;
import ixsavio.base.dialogs.frag_Dialog_ILS_Opt;
import ixsavio.base.dialogs.frag_Dialog_IShR;
import ixsavio.base.dialogs.frag_Dialog_Ki_13;
import ixsavio.base.dialogs.frag_Dialog_Lock_WP;
import ixsavio.base.dialogs.frag_Dialog_Minute_S;
import ixsavio.base.dialogs.frag_Dialog_Night_Mode;
import ixsavio.base.dialogs.frag_Dialog_Setka;
import ixsavio.base.dialogs.frag_Dialog_Svetofor;
import ixsavio.base.dialogs.frag_Dialog_Uprav_DB;
import ixsavio.base.dialogs.frag_Dialog_Vid_Route;
import ixsavio.base.dialogs.frag_Dialog_View_GPSMap;
import ixsavio.base.dialogs.frag_Dialog_table_GPS;
import ixsavio.base.ind_Panel;
import ixsavio.pog.dialogs.frag_Dialog_Load_Meteo;

/**
 * Карта: положение ВС, маршруты, базы навигации, оверлеи и табло.
 */
public class gps_Map extends Activity implements LocationListener, SensorEventListener,
        GPS_ChangeLocationListener, GPS_NMEAListener {

    // ===== Положение, время =====
    public static GeoPoint cur_GP = new GeoPoint(0d, 0d);
    /**
     * Filled by changeLocation from the current Location: cur_W in m/s and cur_K in degrees as
     * Location reports them, cur_Acc in metres (compared with max_Acc to hide the plane).
     * cur_T_hour is the local clock time of the fix as fractional hours, so 14:30:36 gives 14 +
     * 30/60 + 36/3600 = 14.51.
     */
    public static double cur_H, cur_K, cur_W, cur_Vy, cur_Acc, max_Acc = 21, cur_T_hour, dist_Scr;
    /**
     * Epoch milliseconds of the last fix. 0 means no fix yet: the first climb-rate step is then
     * skipped and the UTC label falls back to the system clock.
     */
    public static long cur_T_mc;
    /**
     * Each entry is a climb rate in m/s for one fix interval. changeLocation shifts the array
     * left, writes the newest rate into index 4 and averages all five into cur_Vy, so right after
     * start the zero-filled slots pull the average down.
     */
    public static double[] Vy = new double[5]; // буфер высот для Vy, м (по секундам)
    /**
     * The only Location changeLocation reads. Real fixes replace it, and sim_Step moves it in
     * place, so the simulator continues from the last real position. Being static, it survives
     * activity recreation.
     */
    public static Location simLoc;
    /**
     * Backing list of sa_GPS. It holds one map per panel cell with keys Z (header), S (second
     * line) and V (value), and setInd_Panel rebuilds it.
     */
    public static ArrayList<Map<String, String>> listGPS = new ArrayList<>();
    // ===== Высота, давление, склонение =====
    public static double dH, H_rel = 9999, cur_H_bar, cur_P, Po = 1013.25, baro_To = 288.15, dM;
    /**
     * Below 2 the GPS height cur_H is used, otherwise the barometric cur_H_bar. The value 4 also
     * sets bo_H_baro_GPS and makes onSensorChanged ignore the device pressure sensor.
     */
    public static int type_H;
    public static boolean bo_H_baro_GPS;
    /**
     * The altitude slot of this point carries a declination value (GM.dM or the GP_opor_dM
     * option), not a height.
     */
    public static GeoPoint GP_opor;
    // ===== Маршруты =====
    public static ArrayList<ROUTE> routes = new ArrayList<>();
    /**
     * N_rou_Active indexes routes, with -1 meaning none. N_ppm_Active indexes the active route's
     * points, or ils_Route's points when no route is active. N_ppm_Target and N_ppm_T_zad are the
     * first target and the first timed point from the active one on, -1 if none.
     */
    public static int N_rou_Active = -1, N_ppm_Active = 0, N_ppm_Target = -1, N_ppm_T_zad = -1;
    /**
     * ils_Route is the approach built by create_ILS. dp_Route and hp_Route are temporary routes
     * that stopRoute always drops; dp_Route may carry rou_Active/ppm_Active, which
     * stopRoute(false) uses to return to the main route.
     */
    public static ROUTE ils_Route, dp_Route, hp_Route;
    /**
     * ppm_end is the point picked by set_PPM_end_Here for the commands that act at a point. Routes
     * get copies of it through copy_PPM_end, never the object itself.
     */
    public static PPM ppm_beg, ppm_end;
    public static long cur_V_route, cur_Kr_route;
    /**
     * default_Gt_route stands in for a point's fuel rate in set_Gt when the point has none; both
     * values come from load_Options.
     */
    public static float default_V_route, default_Gt_route;
    public static double default_kren;
    /**
     * n_Prolet_PPM is parsed from a string preference (empty means 0); stopRoute(true) resets
     * R_Orbita to 0.
     */
    public static int n_Prolet_PPM, R_Orbita, mode_ILS, bp_interval, bp_count;
    /**
     * time_4_parad is added to a point's t_zad only while bo_parad is set (see get_D_Time_PPM).
     */
    public static double D_PTP = 200, Vy_r, time_4_parad, W_Label;
    /**
     * bo_ILS is set by create_ILS from its planki argument and cleared by stopRoute(true).
     */
    public static boolean bo_parad, bo_ILS;
    public static String s_dW = "";
    // ===== БП: бомбометание, десантирование, цель =====
    public static boolean bo_bomba, bo_desant_1, bo_desant_2, bo_tar_point;
    /**
     * GP_TNV and GP_NBP are shared points used by the BP features.
     */
    public static GeoPoint GP_TNV, GP_NBP;
    public static int radius_KBK;
    /**
     * Always exactly five entries. The static block creates them once and load_Options overwrites
     * their fields from the label_BP_<k>_ options.
     */
    public static LABEL_BP[] labels_BP = new LABEL_BP[5];
    // ===== Базы, файлы =====
    public static ArrayList<SQLiteDatabase> nav_dbs;
    public static ArrayList<ALT> alt_dbs;
    public static boolean[] bo_dbs;
    /**
     * trk_cache is open only while a track is being recorded (exe_Command 53, or track_Auto in
     * onCreate). xron_time is opened once per process in onCreate.
     */
    public static SQLiteDatabase trk_view, trk_cache, xron_time;
    public static ArrayList<OZI_MAP> ozi_maps;
    /**
     * nameMap is either a tile-source name or the path of a local tile database; LoadMap also
     * stores it in the options.
     */
    public static String nameMap = "", s_name_layer = "";
    // ===== Объекты на карте =====
    public static ArrayList<ZAKREP> zakrep = new ArrayList<>();
    public static int num_item_zakrep = 1;
    /**
     * Sized from R.array.bo_GPS_Info. Index 0 is never returned as a row kind by get_Valid_Vid;
     * kinds run from 1 to length-1.
     */
    public static boolean[] bo_Lock_WP;
    public static ArrayList<AREA> pelengs = new ArrayList<>();
    public static ArrayList<RLS> radars = new ArrayList<>();
    /**
     * Marks added by mark() and menu_add_mark; the iv_Mark double-tap may remove the last one.
     */
    public static ArrayList<RWE> touch_RWEs = new ArrayList<>();
    public static AREA area_AXP;
    /**
     * Static, so it outlives the activity; onCreate replaces it with a new adapter bound to the
     * current list view.
     */
    public static ArrayAdapter<String> aa_ILS;
    // ===== Фильтры показа =====
    public static boolean[] bo_Airport, bo_WP = new boolean[7], bo_Area = new boolean[12], bo_AW = new boolean[5];
    // ===== Вид =====
    public static int minZ_AP, minZ_Area, minZ_AW, minZ_Hold, minZ_Lbl, minZ_OBST, minZ_Peleng, minZ_PPM,
            minZ_RLS, minZ_Rou, minZ_RWE, minZ_TWPT, minZ_WP;
    /**
     * Colours read in load_Options, each with a built-in default when the option is unset.
     */
    public static int color_Route, color_Act_PPM, color_Peleng, color_LBP, color_A, color_Frame, color_Route_Fon_K,
            color_Route_Fon_S, color_Route_Text_IK, color_Route_Text_MK, color_Route_Text_S, color_Fon_Nadpis,
            color_Path, color_PPM_Fon, color_PPM_Text, color_auto_veter_act, color_auto_veter_old, color_min_m,
            color_min_d, color_OBST_Peleng;
    /**
     * Line widths and spacings from load_Options. d_fon2 is always twice d_fon, f_Time is the
     * lpTime option plus 2, and the minute-mark sizes fall back to density-scaled defaults.
     */
    public static int width_LZP, width_Act_PPM, width_LFP, width_LBP, width_A, width_Label, width_Frame, width_Path,
            width_OBST_Peleng, width_Line_Min_S, len_Line_Min_S, d_fon, d_fon2, place_S, n_Minute_S, f_Time = 3;
    /**
     * Pixel sizes. The size_Font_AP to Min_S values go through fontSize (scaledDensity); the Route
     * and Label sizes are option values times density.
     */
    public static float size_Font_AP, size_Font_Area, size_Font_AW, size_Font_WP, size_Font_PPM, size_Font_Min_S,
            size_Font_Route_S, size_Font_Route_MK, size_Font_Route_IK, size_Font_Label, sens_Path;
    /**
     * Flags from load_Options. gt_km picks whether fuel rates are per km or per hour in set_Ost;
     * bo_sever keeps the map north-up instead of turning it with the course.
     */
    public static boolean bo_bold_GPS, bo_bold_PPM, bo_min_m_bold, bo_min_d_bold, bo_min_m_razm, bo_min_d_razm,
            bo_bok_d_line, bo_bok_d_label, gt_km, dVsj, scale_OSM, bo_sever, bo_Time_OVP, bo_path;
    // ===== Сигналы и поведение =====
    public static double D_Sign_1, D_Sign_2, D_Sign_3, D_Sign_B_1, D_Sign_B_2, D_Sign_B_3, D_Sign_RWE_1,
            D_Sign_RWE_2, D_Sign_RWE_3, near_AP_D, near_AP_H, near_WP_D, warn_OBST_D, warn_OBST_dH, vibro_D;
    /**
     * Behaviour switches from load_Options. bo_simTimer is the exception: it is only cleared by
     * onDestroy when the activity is not being recreated.
     */
    public static boolean OBST_Zakrep, show_krest, bo_auto_vet, bo_auto_US, bo_auto_full, lock_auto_vet,
            bo_xron_GPS, bo_xron_Sim, bo_xron_PPM, bo_simTimer, bo_Tzad_dW, bo_Tzad_list, bo_calc_sun;
    /**
     * vibro_Mode and beep_Mode are bit flags. Any nonzero value enables that output in
     * start_Vibro, and bit 2 enables the timed-point alarm in get_D_Time_PPM.
     */
    public static int mode_OBST_Peleng, vibro_Mode, beep_Mode;
    /**
     * In milliseconds; the default 600000 is ten minutes.
     */
    public static long auto_veter_T_act = 600000;

    static {
        // The labels exist before any instance is created, so load_Options can write their fields
        // without null checks.
        for (int k = 0; k < 5; k++) labels_BP[k] = new LABEL_BP();
    }

    // ===== Экземпляр =====
    public MapView mapView;
    /**
     * scr_FL draws the grid, approach and plane layer above the map.
     */
    public Screen_FL scr_FL;
    public ImageView iv_To, iv_PPM_Plus, iv_PPM_Minus, iv_Mark, iv_Compas;
    public TextView tv_dM, tv_Info, tv_LBU_L, tv_LBU_R, tv_Scale, tv_Time, tv_Vet, tv_FL, tv_Acc, tv_UTC, tv_Power, tv_curK;
    ListView lv_GPS_ILS;
    GridView gv_GPS;
    SimpleAdapter sa_GPS;
    /**
     * GM is rebuilt on every load_Options call from the dM option.
     */
    public GeoMag GM;
    public VETER cur_Vet;
    public LocationManager LM_gps;
    /**
     * Created in onCreate and run only in simulator mode.
     */
    public CountDownTimer simTimer;
    /**
     * raf_dm is opened at most once, while the check_file_dM option is on; step_dm holds the first
     * byte of that file.
     */
    public RandomAccessFile raf_dm;
    public int step_dm, type_H_ras, title_AP, title_RNT_enr, title_RNT_term, h_map_step;
    /**
     * Fraction of the map height at which the aircraft sits; 0.67 places it two thirds of the way
     * down.
     */
    public float scr_Down = 0.67f;
    /**
     * bo_activity is set just before a child activity is started, so onPause and the following
     * onResume keep the receivers and sensors running across it.
     */
    public boolean auto_zoom, bo_smart_obst, mode_LBU = true, bo_activity;
    /**
     * Epoch milliseconds set through menu_t_vzl and menu_t_pos; T_vzl 0 hides the flight-time
     * cell.
     */
    public long T_vzl, T_pos;
    /**
     * Five colour/threshold pairs for the height map, filled from options in load_Options.
     */
    public int[] h_map_color = new int[5];
    public double[] h_map_ele = new double[5];
    /**
     * Its time zone is set to UTC before every track write, so the trailing 'Z' matches the value.
     */
    public SimpleDateFormat df_Track = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
    /**
     * These dialog instances are kept and reused by menu_Action, so their entries persist between
     * openings.
     */
    public frag_Dialog_Bomba f_d_Bomba;
    public frag_Dialog_Desant_1 f_d_Desant_1;
    public frag_Dialog_Desant_2 f_d_Desant_2;
    public frag_Dialog_Target_Point f_d_Tar;
    public frag_Dialog_AP_Pic f_d_AP_Pic;
    public frag_Dialog_GFS f_d_GFS;
    public frag_Dialog_Awerage_Wind f_d_Awerage_Wind = new frag_Dialog_Awerage_Wind();
    /**
     * The last simulator dialog seen by sim_Step, used when no simulator dialog is currently
     * attached.
     */
    frag_Dialog_Sim f_d_Sim;

    SharedPreferences Options;
    /**
     * Prefix for panel options: "ind" in portrait and "ind_land" in landscape. Cells are read as
     * st_ind+n, and the panel mode as st_ind+"mode_gvGPS".
     */
    String st_ind = "ind";
    /**
     * Null while the device receiver is used; start_GPS creates it and stop_GPS drops it.
     */
    EXT_GPS ext_GPS;
    SensorManager sm;
    overlayLines o_Lines;
    overlayObj o_Obj;
    overlayRoute o_Route;
    overlayInfo o_Info;
    /**
     * When set, course and/or speed are recomputed from consecutive fixes in onLocationChanged
     * instead of taken from the receiver.
     */
    boolean Kurs_po_GP, W_po_GP;
    /**
     * A copy of the previous real fix, used only for those recomputations.
     */
    Location last_Loc;
    /**
     * Bounds applied to the zoom chosen by auto_zoom in changeLocation.
     */
    int min_Auto_Zoom, max_Auto_Zoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme must be applied before super.onCreate and setContentView for them to
        // affect the inflated views.
        IxsaVio.setLang(this);
        Options = IxsaVio.Options;
        if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        // GPS_Screen_Mode 1 locks portrait, 2 locks landscape, and any other value leaves
        // orientation free.
        if (Options.getInt("GPS_Screen_Mode", 0) == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Options.getInt("GPS_Screen_Mode", 0) == 2) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Options.getBoolean("cbp_GPS_FullScreen", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // карта может открыться и без главного экрана (восстановление процесса)
        if (IxsaVio.pathIxsaVio == null) IxsaVio.pathIxsaVio = Options.getString("pathIxsaVio",
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "IxsaVio" + File.separator);

        // The layout with the panel on the right is used only in landscape with land_tablo_Right.
        // The same test picks the option prefix st_ind, so portrait and landscape keep separate
        // panel layouts.
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean right = land && Options.getBoolean("land_tablo_Right", false);
        setContentView(right ? R.layout.gps_map_r : R.layout.gps_map);
        st_ind = land ? "ind_land" : "ind";

        mapView = findViewById(R.id.mapView);
        // scr_FL is added right above the map in the same parent, so it draws over the tiles while
        // any later siblings stay on top.
        scr_FL = new Screen_FL(this, null); // экран сетки/ИЛС/самолёта поверх карты
        ViewGroup fl = (ViewGroup) mapView.getParent();
        fl.addView(scr_FL, fl.indexOfChild(mapView) + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv_To = findViewById(R.id.iv_To);
        iv_PPM_Plus = findViewById(R.id.iv_PPM_Plus);
        iv_PPM_Minus = findViewById(R.id.iv_PPM_Minus);
        tv_dM = findViewById(R.id.tv_dM);
        tv_Info = findViewById(R.id.tv_Info);
        tv_LBU_L = findViewById(R.id.tv_LBU_L);
        tv_LBU_R = findViewById(R.id.tv_LBU_R);
        tv_Scale = findViewById(R.id.tv_Scale);
        tv_Time = findViewById(R.id.tv_Time);
        tv_Vet = findViewById(R.id.tv_Vet);
        tv_FL = findViewById(R.id.tv_FL);
        tv_Acc = findViewById(R.id.tv_Acc);
        tv_UTC = findViewById(R.id.tv_UTC);
        tv_Power = findViewById(R.id.tv_Power);
        tv_curK = findViewById(R.id.tv_curK);
        lv_GPS_ILS = findViewById(R.id.lv_GPS_ILS);
        gv_GPS = findViewById(R.id.gv_GPS);

        // The row colour prefix is chosen from the symbols in the text: the ∠ rows get
        // color_KGS_ILS_, rows with ⊗ get color_BP_Info_, and all others get color_GPS_ILS_.
        aa_ILS = new ArrayAdapter<String>(this, R.layout.item_gps_ils) {
            // строка: ключ порядка из 3 знаков (закрепы, "-01" время, "-10" БП; у строк захода "∠" его нет), подпись, знак, расчёт
            public View getView(int pos, View cv, ViewGroup g) {
                TextView tv = (TextView) super.getView(pos, cv, g);
                String s = getItem(pos), z = Options.getString("size_GPS_ZT_Font", "0");
                boolean kgs = s.contains("∠");
                String k = kgs ? "color_KGS_ILS_" : s.contains("⊗") ? "color_BP_Info_" : "color_GPS_ILS_";
                // Strips the three-character order key only when it is present. The ∠ rows have no
                // key and are left unchanged.
                if (s.matches("(\\d{3}|-\\d\\d).*")) s = s.substring(3);
                int i = s.length();
                // i ends up at the first marker symbol. For "012Pole ⊗ 5 km" the key is stripped
                // and everything from ⊗ on gets the calc colour; with no marker i equals the
                // length and nothing is coloured.
                for (char c : "∠⊗⧗◬☼".toCharArray()) if (s.indexOf(c) > -1) i = Math.min(i, s.indexOf(c));
                SpannableString ss = new SpannableString(s);
                ss.setSpan(new ForegroundColorSpan(Options.getInt(k + "calc", kgs ? 0xFFFFE000 : 0xFF00FFFF)), i, s.length(), 0);
                tv.setText(ss);
                tv.setTextColor(Options.getInt(k + "text", Color.WHITE));
                tv.setBackgroundColor(Options.getInt(k + "fon", kgs ? 0xC0007500 : 0xC00000FF));
                // An empty size or "0" keeps the layout's text size.
                if (!z.isEmpty() && !z.equals("0")) tv.setTextSize(Float.parseFloat(z));
                return tv;
            }
        };
        lv_GPS_ILS.setAdapter(aa_ILS);
        // The static list is cleared before a new adapter binds to it; setInd_Panel then fills one
        // map per cell.
        listGPS.clear();
        sa_GPS = new SimpleAdapter(this, listGPS, right ? R.layout.item_gv_gps_r : R.layout.item_gv_gps,
                new String[]{"Z", "S", "V"}, new int[]{R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value}) {
            // как превью ind_Panel: цвета color_Cell_<индикатор>_* (иначе color_GPS_*), шрифт и жирность Tablo_Port/Land_* (у S - как у Z)
            public View getView(int pos, View cv, ViewGroup g) {
                View v = super.getView(pos, cv, g);
                // The cell shows the indicator stored under st_ind+pos, which defaults to pos
                // itself. Each colour is looked up for that indicator first, then under the
                // general color_GPS_ key, then taken from the built-in defaults.
                String c = "color_Cell_" + Options.getInt(st_ind + pos, pos) + "_", t = st_ind.equals("ind_land") ? "Land_" : "Port_";
                String[] n = {"Zag", "Solve", "Value"};
                int[] id = {R.id.tv_GPS_Zag, R.id.tv_GPS_Solve, R.id.tv_GPS_Value}, text = {Color.YELLOW, Color.CYAN, Color.WHITE},
                        fon = {0xC0808080, 0xC0808080, 0xC00000FF};
                for (int i = 0; i < 3; i++) {
                    TextView tv = v.findViewById(id[i]);
                    String f = i < 2 ? "Zag" : "Val";
                    tv.setTextColor(Options.getInt(c + n[i] + "_text", Options.getInt("color_GPS_" + n[i] + "_text", text[i])));
                    tv.setBackgroundColor(Options.getInt(c + n[i] + "_fon", Options.getInt("color_GPS_" + n[i] + "_fon", fon[i])));
                    tv.setTypeface(null, Options.getBoolean("tablo_" + t + f + "_Bold", false) ? Typeface.BOLD : Typeface.NORMAL);
                    if (Options.getInt("Tablo_" + t + "Font_" + f, 0) > 0) tv.setTextSize(Options.getInt("Tablo_" + t + "Font_" + f, 0));
                }
                return v;
            }
        };
        gv_GPS.setAdapter(sa_GPS);
        // Must run after the list, grid, time and LBU views are found, because it attaches
        // listeners to each of them.
        set_Taps();

        // следование за ВС / ручной режим; переключение ППМ
        iv_To.setOnClickListener(new View.OnClickListener() {
            // Hiding iv_To returns to follow mode, because changeLocation treats a visible iv_To
            // as cursor mode.
            public void onClick(View v) { iv_To.setVisibility(View.INVISIBLE); changeLocation(); }
        });
        iv_PPM_Plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { step_PPM(1); }
        });
        iv_PPM_Minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { step_PPM(-1); }
        });
        // The step buttons stay hidden until a route is active; add_PPM_to_Route and fly_On show
        // them.
        if (N_rou_Active < 0) { iv_PPM_Plus.setVisibility(View.INVISIBLE); iv_PPM_Minus.setVisibility(View.INVISIBLE); }
        // кнопка метки (frag_Dialog_Mark): касание - метка, второе касание - "mark_2_Tap" (1 - ещё метка, 2 - удалить последнюю)
        iv_Mark = findViewById(R.id.iv_Mark);
        iv_Compas = findViewById(R.id.iv_Compas);
        // A double tap does what mark_2_Tap says: 1 adds another mark, 2 removes the last one, any
        // other value only redraws.
        iv_Mark.setOnClickListener(new OnDBClickListener() {
            void onSingleClick(int id) { mark(); }
            void onDoubleClick(int id) {
                int t = Options.getInt("mark_2_Tap", 0);
                if (t == 1) mark();
                if (t == 2 && !touch_RWEs.isEmpty()) touch_RWEs.remove(touch_RWEs.size() - 1);
                mapView.invalidate();
            }
        });

        // The overlays are created once here and added again by LoadMap to every replacement
        // MapView.
        o_Lines = new overlayLines();
        o_Obj = new overlayObj(this);
        o_Route = new overlayRoute(this);
        o_Info = new overlayInfo();
        // Resetting h2 makes the info overlay recompute the aircraft's screen point.
        overlayInfo.h2 = 0;

        LM_gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A countdown of Long.MAX_VALUE ticking every 1000 ms acts as an endless one-second timer;
        // each tick advances the simulator by one second.
        simTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long l) { sim_Step(1d); }
            public void onFinish() { }
        };
        // bo_simTimer is static and survives a configuration change, so the simulation restarts
        // after rotation.
        if (bo_simTimer) simTimer.start();
        try {
            // On a first start simLoc is seeded from the passive provider's last fix. Without
            // location permission it stays null, and nothing moves until a fix arrives.
            if (simLoc == null) simLoc = LM_gps.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) { simLoc = null; }

        // load_Options styles the views found above, so it must follow them. onResume calls it
        // again after LoadMap, which reapplies the tile colours to the replacement MapView.
        load_Options();
        f_d_Awerage_Wind.load();
        nameMap = Options.getString("nameMap", "MapNik (OSM)");
        LoadMap(nameMap);
        // Zoom and centre come from the values onPause stores, so the map reopens where it was
        // left.
        mapView.getController().setZoom(Options.getInt("zoom_Map", 10));
        cur_GP = new GeoPoint(Options.getFloat("cur_Lat", 0f), Options.getFloat("cur_Lon", 0f));
        mapView.getController().setCenter(cur_GP);

        // АХР восстанавливается из настроек
        if (Options.getBoolean("AXP", false)) {
            // The AREA fields are reused to hold the AXP settings: Info, Type and Name carry
            // strings, radius comes from AXP_Zax, and width and color come from the line options.
            area_AXP = new AREA();
            area_AXP.GP = new GeoPoint(F.parseDeg(Options.getString("AXP_Lat", "0")), F.parseDeg(Options.getString("AXP_Lon", "0")));
            area_AXP.Info = Options.getString("AXP_IK", "0"); // курс, длина и ширина как в диалоге АХР
            area_AXP.Type = Options.getString("AXP_L", "1000");
            area_AXP.Name = Options.getString("AXP_W", "1000");
            area_AXP.radius = Double.parseDouble(Options.getString("AXP_Zax", "25"));
            area_AXP.width = Options.getInt("AXP_Line", 7);
            area_AXP.color = Options.getInt("AXP_Color", 0x800000FF);
            frag_Dialog_AXP.init();
        }
        // 400 is an unset marker, since a real latitude never exceeds 90.
        if (Options.getFloat("GP_opor_Lat", 400f) < 400) {
            GP_opor = new GeoPoint(Options.getFloat("GP_opor_Lat", 0), Options.getFloat("GP_opor_Lon", 0));
            GP_opor.setAltitude(Options.getFloat("GP_opor_dM", 0));
        }
        // хронометраж
        try {
            // The chronometry database is opened once per process, and CREATE TABLE IF NOT EXISTS
            // leaves an existing log intact.
            if (xron_time == null) {
                new File(IxsaVio.pathIxsaVio + "Tracks").mkdirs();
                xron_time = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "xron.db", null);
                xron_time.execSQL("CREATE TABLE IF NOT EXISTS xron (_id INTEGER PRIMARY KEY AUTOINCREMENT, Time INTEGER, Type INTEGER)");
            }
            // With track_Auto on, recording starts at launch into the same file exe_Command 53
            // uses.
            if (trk_cache == null && Options.getBoolean("track_Auto", false)) {
                trk_cache = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "cache_trk.db", null);
                trk_cache.execSQL("CREATE TABLE IF NOT EXISTS trk (Lat REAL, Lon REAL, last_Lat REAL, last_Lon REAL, W REAL, K REAL, H REAL, UTC TEXT)");
            }
        } catch (Exception e) { xron_time = null; }
        // The navigation databases load only once per process; the static list persists across
        // recreation.
        if (nav_dbs == null) load_nav_dbs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Options are reread on every return, so changes made in the settings screen take effect
        // without recreating the map.
        load_Options();
        // The panel cells are rebuilt before changeLocation writes into them below.
        setInd_Panel();
        // After a child screen the receivers were never stopped, so only the flag is reset.
        if (bo_activity) bo_activity = false; // возврат из дочернего экрана: приём не прерывался
        else {
            start_GPS();
            // The pressure listener is registered only when the device has a pressure sensor.
            Sensor s = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (s != null) sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
        }
        setTitleText();
        setH();
        changeLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers stop only when the map itself is being left, not when a child screen opens
        // over it.
        if (!bo_activity) { // уход с карты (не дочерний экран)
            stop_GPS();
            if (sm != null) sm.unregisterListener(this);
        }
        // Zoom and the current point are saved on every pause; onCreate restores them.
        Options.edit().putInt("zoom_Map", mapView.getZoomLevel()).putFloat("cur_Lat", (float) cur_GP.getLatitude())
                .putFloat("cur_Lon", (float) cur_GP.getLongitude()).apply();
    }

    @Override
    protected void onDestroy() {
        // The timer and receivers are stopped unconditionally on destroy.
        simTimer.cancel();
        stop_GPS();
        if (sm != null) sm.unregisterListener(this);
        // During a configuration change the flag is kept, so the new instance restarts the
        // simulator in onCreate.
        if (!isChangingConfigurations()) bo_simTimer = false; // при повороте экрана имитация продолжается
        super.onDestroy();
    }

    // ===================== Настройки =====================
    float fontSize(SharedPreferences o, String key) {
        // An unset, empty or "0" option gives the 14 sp default. The result is in pixels, so "0"
        // on a display with scaledDensity 2 gives 28.
        String s = o.getString(key, "0");
        float f = (s == null || s.isEmpty()) ? 0 : Float.parseFloat(s);
        return (f > 0 ? f : 14f) * getResources().getDisplayMetrics().scaledDensity; // 0 - размер по умолчанию
    }

    void load_Options() {
        SharedPreferences o = Options;
        // All display settings are copied into static fields here, so overlays and dialogs read
        // fields instead of preferences while drawing.
        minZ_AP = o.getInt("minZ_AP", 7); minZ_Area = o.getInt("minZ_Area", 8); minZ_AW = o.getInt("minZ_AW", 8);
        minZ_Hold = o.getInt("minZ_Hold", 9); minZ_Lbl = o.getInt("minZ_Label", 9); minZ_OBST = o.getInt("minZ_OBST", 11);
        minZ_Peleng = o.getInt("minZ_Peleng", 8); minZ_PPM = o.getInt("minZ_PPM_Name", 9); minZ_RLS = o.getInt("minZ_RLS", 8);
        minZ_Rou = o.getInt("minZ_Route", 9); minZ_RWE = o.getInt("minZ_RWE", 12); minZ_TWPT = o.getInt("minZ_TWPT", 9);
        minZ_WP = o.getInt("minZ_WP", 9);
        color_Route = o.getInt("color_GPS_Route", 0x60FFFF00); color_Act_PPM = o.getInt("color_GPS_Act_PPM", 0x60FFFF00);
        color_Peleng = o.getInt("color_GPS_Peleng", 0x6000FFFF); color_LBP = o.getInt("color_GPS_LBP", 0x60FF0000);
        color_A = o.getInt("color_GPS_A", 0x30000000); color_Frame = o.getInt("color_GPS_Line_Frame", 0xFF000000);
        color_Route_Fon_K = o.getInt("color_GPS_Route_Fon_K", 0xC0FFFFFF); color_Route_Fon_S = o.getInt("color_GPS_Route_Fon_S", 0xC0FFFFFF);
        color_Route_Text_IK = o.getInt("color_GPS_Route_Text_IK", 0xFF0000FF); color_Route_Text_MK = o.getInt("color_GPS_Route_Text_MK", 0xFFFF0000);
        color_Route_Text_S = o.getInt("color_GPS_Route_Text_S", 0xFF000000); color_Fon_Nadpis = o.getInt("color_GPS_Fon_Nadpis", 0x80808080);
        color_Path = o.getInt("color_GPS_Path", 0xA0FF00FF); color_PPM_Fon = o.getInt("color_GPS_PPM_Fon", 0xC0FFFFFF);
        color_PPM_Text = o.getInt("color_GPS_PPM_Nadpis", 0xFF000000); color_auto_veter_act = o.getInt("color_Auto_Veter_act", Color.WHITE);
        color_auto_veter_old = o.getInt("color_Auto_Veter_old", Color.GRAY); color_min_m = o.getInt("color_GPS_Minute_S", 0xFF0000FF);
        color_min_d = o.getInt("color_GPS_Distance_S", 0xFF404000); color_OBST_Peleng = o.getInt("color_OBST_Peleng", 0xF0FF00F0);
        width_LZP = o.getInt("width_LZP", 7); width_Act_PPM = o.getInt("width_Act_PPM", 7); width_LFP = o.getInt("width_LFP", 7);
        width_LBP = o.getInt("width_LBP", 7); width_A = o.getInt("width_A", 7); width_Label = o.getInt("width_Label", 7);
        width_Frame = o.getInt("width_Frame", 1); width_Path = o.getInt("Path_Width", 7); width_OBST_Peleng = o.getInt("width_OBST_Peleng", 15);
        float dens = getResources().getDisplayMetrics().density;
        // Values below 1 mean unset and fall back to density-based sizes: at density 3 the line is
        // 6 px wide and 24 px long.
        width_Line_Min_S = o.getInt("width_Line_Min_S", 0); if (width_Line_Min_S < 1) width_Line_Min_S = Math.round(2 * dens);
        len_Line_Min_S = o.getInt("len_Line_Min_S", 0); if (len_Line_Min_S < 1) len_Line_Min_S = Math.round(8 * dens);
        d_fon = o.getInt("ramka_Fon", 2); d_fon2 = 2 * d_fon; place_S = o.getInt("place_S", 50);
        size_Font_AP = fontSize(o, "size_GPS_AP_Font"); size_Font_Area = fontSize(o, "size_GPS_Area_Font");
        size_Font_AW = fontSize(o, "size_GPS_AW_Font"); size_Font_WP = fontSize(o, "size_GPS_WP_Font");
        size_Font_PPM = fontSize(o, "size_GPS_PPM_Font"); size_Font_Min_S = fontSize(o, "size_GPS_Min_S_Font");
        size_Font_Route_S = o.getInt("size_Route_S_Font", 12) * dens; size_Font_Route_MK = o.getInt("size_Route_MK_Font", 12) * dens;
        size_Font_Route_IK = o.getInt("size_Route_IK_Font", 12) * dens; size_Font_Label = o.getInt("size_Font_Label", 12) * dens;
        bo_bold_GPS = o.getBoolean("bold_Font_GPS", false); bo_bold_PPM = o.getBoolean("bold_Font_PPM", false);
        n_Minute_S = o.getInt("n_Minute_S", 0); bo_min_m_bold = o.getBoolean("min_m_bold", false);
        bo_min_d_bold = o.getBoolean("min_d_bold", false); bo_min_m_razm = o.getBoolean("min_m_razm", false);
        bo_min_d_razm = o.getBoolean("min_d_razm", true); bo_bok_d_line = o.getBoolean("bok_d_line", false);
        bo_bok_d_label = o.getBoolean("bok_d_label", false);
        String s = o.getString("lpTime", "1");
        // The list value is shifted by two, so "1" gives format 3; an empty value also gives 3.
        f_Time = (s == null || s.isEmpty()) ? 3 : Integer.parseInt(s) + 2;
        String gt = F.getGt(this);
        // The fuel unit decides how set_Ost reads a fuel rate: per kilometre when the unit names
        // km, otherwise per hour.
        gt_km = gt.contains("км") || gt.contains("km");
        s = o.getString("dVsj", "0");
        // dVsj is true when the option is unset, empty or "0".
        dVsj = s == null || s.isEmpty() || s.equals("0");
        scale_OSM = o.getBoolean("sw_OSM_Scale", false);
        // Stored as a percentage, so 72 becomes 0.72.
        bo_path = o.getBoolean("GPS_Path", false); sens_Path = o.getFloat("Path_Sens", 72) / 100f;
        D_Sign_1 = o.getFloat("Svet_Sign_1_D", 0); D_Sign_2 = o.getFloat("Svet_Sign_2_D", 0); D_Sign_3 = o.getFloat("Svet_Sign_3_D", 0);
        D_Sign_B_1 = o.getFloat("Svet_Sign_1_B", 0); D_Sign_B_2 = o.getFloat("Svet_Sign_2_B", 0); D_Sign_B_3 = o.getFloat("Svet_Sign_3_B", 0);
        D_Sign_RWE_1 = o.getFloat("Svet_Sign_RWE_1_D", 0); D_Sign_RWE_2 = o.getFloat("Svet_Sign_RWE_2_D", 0);
        D_Sign_RWE_3 = o.getFloat("Svet_Sign_RWE_3_D", 0);
        near_AP_D = o.getFloat("near_AP_VPP_D", 0); near_AP_H = o.getFloat("near_AP_VPP_H", 0); near_WP_D = o.getFloat("near_WP_D", 0);
        warn_OBST_D = o.getFloat("Sign_OBST_D", 0); warn_OBST_dH = o.getFloat("Sign_OBST_dH", 0);
        OBST_Zakrep = o.getBoolean("sw_OBST_Zakrep", true); mode_OBST_Peleng = o.getInt("mode_OBST_Peleng", 0);
        vibro_Mode = o.getInt("mode_Vibro", 0); beep_Mode = o.getInt("mode_Beep", 0); vibro_D = o.getFloat("vibro_D", 0);
        show_krest = o.getBoolean("sw_Krest_Show", false);
        s = o.getString("etp_Max_Acc", "21");
        max_Acc = (s == null || s.isEmpty()) ? 21 : Double.parseDouble(s);
        bo_auto_vet = o.getBoolean("auto_veter_On", false); bo_auto_US = o.getBoolean("auto_veter_US", false);
        bo_auto_full = o.getBoolean("auto_veter_Full", false); auto_veter_T_act = o.getLong("auto_veter_T_act", 600000);
        bo_xron_GPS = o.getBoolean("xron_GPS", false); bo_xron_Sim = o.getBoolean("xron_Sim", false);
        bo_xron_PPM = o.getBoolean("xron_PPM", true);
        bo_Tzad_dW = o.getBoolean("fly_Tz_dW", true); bo_Tzad_list = o.getBoolean("list_Tzad", true);
        // Barometric-from-GPS mode (4) is kept as a separate flag for quick checks elsewhere.
        type_H = o.getInt("type_H", 0); bo_H_baro_GPS = type_H == 4; type_H_ras = o.getInt("type_H_ist", 0);
        cur_V_route = o.getLong("GPS_V_Prolet", 0); cur_Kr_route = o.getLong("GPS_Kr_Prolet", 0);
        default_V_route = o.getFloat("GPS_Prolet_W", 0f); default_Gt_route = o.getFloat("GPS_Prolet_Gt", 0f);
        s = o.getString("et_GPS_Prolet_K", "0");
        default_kren = (s == null || s.isEmpty()) ? 0 : Double.parseDouble(s);
        s = o.getString("lp_Prolet_PPM", "0");
        n_Prolet_PPM = (s == null || s.isEmpty()) ? 0 : Integer.parseInt(s);
        D_PTP = o.getFloat("D_PTP", 200); mode_ILS = o.getInt("mode_ILS", 0);
        num_item_zakrep = o.getInt("num_item_zakrep", 1);
        // The route overlay reads these through its static fields.
        overlayRoute.R_auto = o.getInt("ppm_R_auto", 10000); overlayRoute.D_auto = o.getInt("ppm_D_auto", 0);
        overlayRoute.dL_ILS = o.getInt("dX_labels_ILS", 0); overlayRoute.dL_BP = o.getInt("dX_labels_BP", 0);
        overlayRoute.bo_T_KPM = o.getBoolean("route_T_KPM", false);
        s = o.getString("lpGP", "0");
        // The stored list index is zero-based, while GP_format starts at 1.
        overlayInfo.GP_format = ((s == null || s.isEmpty()) ? 0 : Integer.parseInt(s)) + 1;
        // подписи БП
        for (int k = 0; k < 5; k++) {
            LABEL_BP l = labels_BP[k];
            String p = "label_BP_" + k + "_";
            l.Type = o.getInt(p + "Type", 0); l.D = o.getInt(p + "D", 0); l.width = o.getInt(p + "W_Line", 7);
            l.Text_1 = o.getString(p + "Text_1", ""); l.Text_2 = o.getString(p + "Text_2", "");
            l.font_size = o.getFloat(p + "Font", 14f); l.show_D_Time = o.getBoolean(p + "D_Time", true);
            l.bold = o.getBoolean(p + "Bold", false); l.show = o.getBoolean(p + "Show", false);
            l.color_text_1 = o.getInt("color_Label_BP_" + k + "_Text_1", 0xffff0000);
            l.color_text_2 = o.getInt("color_Label_BP_" + k + "_Text_2", 0xffff0000);
            l.color_line = o.getInt("color_Label_BP_" + k + "_Line", 0xff400000);
        }
        // These filter arrays are reallocated on every call, sized from their resource arrays,
        // with everything enabled by default.
        bo_Lock_WP = new boolean[getResources().getStringArray(R.array.bo_GPS_Info).length];
        for (int i = 0; i < bo_Lock_WP.length; i++) bo_Lock_WP[i] = o.getBoolean("lock_WP" + i, true);
        bo_Airport = new boolean[getResources().getStringArray(R.array.Airport).length];
        for (int i = 0; i < bo_Airport.length; i++) bo_Airport[i] = o.getBoolean("Airport" + i, true);
        for (int i = 0; i < bo_WP.length; i++) bo_WP[i] = o.getBoolean("Usage" + i, true);
        for (int i = 0; i < bo_Area.length; i++) bo_Area[i] = o.getBoolean("Area" + i, true);
        for (int i = 0; i < bo_AW.length; i++) bo_AW[i] = o.getBoolean("Airway" + i, true);
        // The option stores the paths of disabled databases, so a newly opened database is enabled
        // unless its path is in that set.
        if (nav_dbs != null) {
            Set<String> off = o.getStringSet("nav_DB", new HashSet<String>());
            bo_dbs = new boolean[nav_dbs.size()];
            for (int i = 0; i < bo_dbs.length; i++) bo_dbs[i] = !off.contains(nav_dbs.get(i).getPath());
        }
        // экземпляр
        GM = new GeoMag(Integer.parseInt(o.getString("dM", "0")));
        // Course mode 2 replaces the declination with the fixed Type_Kurs_dA value.
        if (o.getInt("sw_Type_Kurs", 0) == 2) dM = o.getFloat("Type_Kurs_dA", 0);
        // The declination file is opened once and read-only; its first byte becomes step_dm. Any
        // failure leaves both unset.
        if (raf_dm == null && o.getBoolean("check_file_dM", false)) try {
            raf_dm = new RandomAccessFile(new File(IxsaVio.pathIxsaVio + "magvar.pnt"), "r");
            raf_dm.seek(0);
            step_dm = raf_dm.readByte();
        } catch (Exception e) { raf_dm = null; step_dm = 0; }
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Separate portrait and landscape percentages; the default 67 gives 0.67.
        scr_Down = o.getFloat(land ? "scr_Down_Land" : "scr_Down", 67) / 100f;
        // The aircraft's screen point must be recomputed after scr_Down changes.
        overlayInfo.h2 = 0;
        auto_zoom = o.getBoolean("auto_Zoom_Map", false);
        min_Auto_Zoom = o.getInt("min_Auto_Zoom", 7); max_Auto_Zoom = o.getInt("max_Auto_Zoom", 16);
        bo_smart_obst = o.getBoolean("sw_Smart_OBST", false);
        mode_LBU = o.getBoolean("LBU_LBU", true);
        title_AP = o.getInt("title_AP", 6); title_RNT_enr = o.getInt("title_RNT_enroute", 2);
        title_RNT_term = o.getInt("title_RNT_terminal", 4);
        h_map_step = o.getInt("HMap_Maps_Step", 30);
        int[] hc = {0x200000FF, 0x60FFDD00, 0x60FF8000, 0x60FF0000, 0x60FF00FF};
        float[] he = {100, 70, 40, 10, 0};
        for (int i = 0; i < 5; i++) {
            h_map_color[i] = o.getInt("color_HMap_Sign_" + i, hc[i]);
            h_map_ele[i] = o.getFloat("HMap_Sign_" + i + "_dH", he[i]);
        }
        // поля экрана: цвета (frag_Opt_Color), размеры шрифта (size_Font), видимость
        tv_Style(tv_Scale, "Scale", 0xFF000000, 0x80FFFFFF, "size_GPS_Scale_Font");
        tv_Style(tv_LBU_L, "LBU", Color.WHITE, 0xC00000FF, "size_GPS_LBU_Font");
        tv_Style(tv_LBU_R, "LBU", Color.WHITE, 0xC00000FF, "size_GPS_LBU_Font");
        tv_Style(tv_Time, "Time", Color.WHITE, 0xC00000FF, "size_GPS_Time_Font");
        tv_Style(tv_Info, "Info", 0xFFFFFF00, 0xC00000FF, "size_GPS_Info_Font");
        tv_Scale.setVisibility(o.getBoolean("cbp_GPS_Scale", true) ? View.VISIBLE : View.INVISIBLE);
        tv_Time.setVisibility(o.getBoolean("cbp_GPS_Time", true) ? View.VISIBLE : View.INVISIBLE);
        tv_Style(tv_FL, "FL", Color.WHITE, 0xC000A000, null);
        tv_FL.setVisibility(o.getBoolean("sw_GPS_Info_FL", false) ? View.VISIBLE : View.GONE);
        tv_Acc.setVisibility(o.getBoolean("cbp_GPS_Acc", true) ? View.VISIBLE : View.GONE);
        tv_UTC.setVisibility(o.getBoolean("cbp_GPS_UTC", false) ? View.VISIBLE : View.GONE);
        tv_Power.setVisibility(o.getBoolean("sw_Bat", false) ? View.VISIBLE : View.GONE);
        iv_Compas.setVisibility(o.getBoolean("cbp_GPS_Compas", true) ? View.VISIBLE : View.GONE);
        // текущий МК под шкалой КИ-13 (frag_Dialog_Ki_13)
        tv_Style(tv_curK, "curK", 0xFFFF00FF, Color.WHITE, null);
        // The current-course label under the scale is shown only when both the scale and its label
        // option are on.
        tv_curK.setTextSize(o.getInt("ki_13_Size_Font_Cur_MK", 18));
        tv_curK.setTranslationY(o.getInt("ki_13_Cur_MK_dPx", 0));
        tv_curK.setVisibility(o.getBoolean("sw_Ki_13", false) && o.getBoolean("sw_Ki_13_curK", false) ? View.VISIBLE : View.GONE);
        // Rebuilds the fast-menu strip, because its commands and look may have changed.
        set_Fast_Menu();
        tv_dM.setBackgroundColor(o.getInt("color_GPS_dM_fon", 0x80000000));
        mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(o.getInt("color_GPS_Tile_fon", 0xFFD8D0D0));
        mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(o.getInt("color_GPS_Tile_line", 0xFFC8C0C0));
        tv_Vet.setBackgroundColor(o.getInt("color_Auto_Veter_fon", 0));
        tv_Vet.setTextSize(o.getInt("Auto_Veter_font_size", 14));
        for (TextView tv : new TextView[]{tv_LBU_L, tv_LBU_R})
            tv.setTypeface(null, o.getBoolean("LBU_Bold_Font", false) ? Typeface.BOLD : Typeface.NORMAL);
        iv_Mark.setVisibility(o.getBoolean("GPS_btn_Mark", false) ? View.VISIBLE : View.GONE);
        // размер кнопок, % ширины экрана (0 - по умолчанию)
        float bs = o.getFloat(land ? "img_Button_Size_L" : "img_Button_Size_P", 0);
        // A nonzero size is a percentage of screen width: 12 on a 1080 px screen gives
        // round(129.6) = 130 px, used for both width and height.
        for (ImageView iv : new ImageView[]{iv_To, iv_PPM_Plus, iv_PPM_Minus, iv_Mark})
            if (bs > 0) iv.getLayoutParams().width = iv.getLayoutParams().height = Math.round(bs * getResources().getDisplayMetrics().widthPixels / 100);
        // ночной режим (frag_Dialog_Night_Mode) на всё поле карты: 1 - затемнение цветом, 2 - фильтр цвета, 3 - инверсия
        int nm = o.getInt("Night_Mode", 0), nc = o.getInt("color_GPS_Night_Mode", 0xFF003040);
        Paint np = new Paint();
        // Mode 1 multiplies the image by the colour, and mode 2 keeps the darker of the two per
        // channel.
        if (nm == 1 || nm == 2) np.setColorFilter(new PorterDuffColorFilter(nc, nm == 1
                ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.DARKEN));
        // Each RGB channel becomes 255 minus its value while alpha is kept, which inverts the
        // picture.
        if (nm == 3) np.setColorFilter(new ColorMatrixColorFilter(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
        ((View) scr_FL.getParent()).setLayerType(nm > 0 ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, np);
        Kurs_po_GP = o.getBoolean("Kurs_po_GP", false);
        W_po_GP = o.getBoolean("W_po_GP", false);
    }

    void tv_Style(TextView tv, String name, int text, int fon, String size) {
        // The name argument selects the color_GPS_<name>_text and _fon options.
        tv.setTextColor(Options.getInt("color_GPS_" + name + "_text", text));
        tv.setBackgroundColor(Options.getInt("color_GPS_" + name + "_fon", fon));
        // A null size key, or an unset, empty or "0" option, leaves the text size unchanged.
        String s = size == null ? null : Options.getString(size, "0");
        if (s != null && !s.isEmpty() && !s.equals("0")) tv.setTextSize(Float.parseFloat(s));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, because the hidden navigation bar comes
        // back after user interaction.
        if (hasFocus && Options.getBoolean("sw_GPS_Hide_Nav_Button", false)) // 4096 = SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 4096);
    }

    // ===================== Карта =====================
    /**
     * Загрузка подложки по имени (онлайн-источник) или по пути к файлу (.mbtiles/.sqlitedb).
     * В osmdroid 5.6.5 поставщик плиток задаётся только в конструкторе MapView, поэтому вид заменяется.
     */
    public void LoadMap(String name) {
        // The name is saved immediately, so a restart reopens the same map even if tile setup
        // fails later.
        nameMap = name;
        Options.edit().putString("nameMap", name).apply();
        MapTileProviderBase provider;
        boolean yandex = name.startsWith("Yandex");
        File f = new File(name);
        // Closes the cache database of the previous online source before a new provider is built.
        if (OpenStreetMapTileProviderConstants.db != null) OpenStreetMapTileProviderConstants.db.close();
        OpenStreetMapTileProviderConstants.db = null;
        // The cache type is stored on the shared constants and also used locally: 0 stores tile
        // files, 1 and 2 store a single database file.
        int type = OpenStreetMapTileProviderConstants.type_cache = Options.getInt("cache_Type", 0);
        // An existing file path means a local tile database; any other string is treated as a
        // source name.
        if (f.isFile()) provider = new DBTileProvider(f);
        else { // онлайн-источник; кэш плиток в папке TILE_PATH_BASE: 0 (и Яндекс) - файлы <имя источника>/z/x/y.ext.tile, 1/2 - база <имя>.sqlitedb/.mbtiles
            ITileSource ts = tileSource(name);
            IRegisterReceiver rr = new SimpleRegisterReceiver(getApplicationContext());
            // The database cache is used only for types 1 and 2 and never when the yandex flag is
            // set. Its file is named after the source, e.g. a source "X" with type 1 uses
            // X.sqlitedb under TILE_PATH_BASE.
            TileCacheDB cdb = type > 0 && !yandex ? new TileCacheDB(new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
                    ts.name() + (type == 1 ? ".sqlitedb" : ".mbtiles")), type, ts) : null;
            // The array consults its modules in order, so cached tiles come first and the
            // downloader runs only for misses. The downloader writes into the same database cache
            // or, without one, through a TileWriter into tile files.
            provider = new MapTileProviderArray(ts, rr, new MapTileModuleProviderBase[]{cdb != null ? cdb : new MapTileFilesystemProvider(rr, ts),
                    new MapTileDownloader(ts, cdb != null ? cdb : new TileWriter(), new NetworkAvailabliltyCheck(getApplicationContext()))});
        }
        // The offline option stops network downloads, while cached tiles still show.
        provider.setUseDataConnection(!Options.getBoolean("cbp_GPS_Offline", false));

        MapView old = mapView;
        MapView mv = new MapView(this, provider);
        mv.setId(R.id.mapView);
        mv.setMultiTouchControls(true);
        mv.setTilesScaledToDpi(Options.getBoolean("tiles_Scaled_DPI", false));
        // The replacement takes the old view's position and layout params in the parent and keeps
        // its zoom and centre. The old provider is then detached.
        if (old != null) {
            ViewGroup p = (ViewGroup) old.getParent();
            int i = p.indexOfChild(old);
            p.removeView(old);
            p.addView(mv, i, old.getLayoutParams());
            mv.getController().setZoom(old.getZoomLevel());
            mv.getController().setCenter(old.getMapCenter());
            old.getTileProvider().detach();
        }
        // From here on, every other method reaches the new view through this field.
        mapView = mv;
        // после смены размеров карты точка ВС на экране (overlayInfo.w2/h2) считается заново
        mv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Layout passes that keep the same size are ignored, so the aircraft point is
                // recomputed only after a real resize.
                if (b - t == ob - ot && r - l == or - ol) return;
                overlayInfo.h2 = 0;
                // Recentres only in follow mode and only once a position is known.
                if (iv_To.getVisibility() != View.VISIBLE && simLoc != null) setMapCenter();
            }
        });
        // сдвиг карты пальцем - режим курсора (карта не следует за ВС)
        mv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Dragging switches to cursor mode by showing iv_To. Returning false leaves the
                // event to the map, so panning still works.
                if (e.getAction() == MotionEvent.ACTION_MOVE) iv_To.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // For sources with the yandex flag the normal tile overlay is switched off, and those
        // tiles are drawn by their own overlay on the same provider.
        if (yandex) {
            mv.getOverlayManager().getTilesOverlay().setEnabled(false);
            mv.getOverlays().add(new YandexTilesOverlay(provider));
        }
        // порядок: слои и линии, объекты БД, маршруты, информация (overlayRoute задаёт cur_GP для overlayInfo)
        mv.getOverlays().add(o_Lines);
        mv.getOverlays().add(o_Obj);
        mv.getOverlays().add(o_Route);
        mv.getOverlays().add(o_Info);
        // Added last, so it sits on top of the other overlays for touch handling.
        mv.getOverlays().add(o_Tap); // касания карты - объект или команда
        mv.invalidate();
    }

    ITileSource tileSource(String name) {
        // The three fixed-name sources fall through to the code below when their factory field is
        // null.
        switch (name) {
            case "MapNik (OSM)": return TileSourceFactory.MAPNIK;
            case "OpenTopoMap": return TileSourceFactory.OpenTopo;
            case "SkyVector_Hi": if (TileSourceFactory.SkyVector_Hi != null) return TileSourceFactory.SkyVector_Hi; break;
            case "SkyVector_Lo": if (TileSourceFactory.SkyVector_Lo != null) return TileSourceFactory.SkyVector_Lo; break;
            case "SkyVector_VFR": if (TileSourceFactory.SkyVector_VFR != null) return TileSourceFactory.SkyVector_VFR; break;
        }
        // The zoom maximum is 11 for names ending in "Hi" and 12 otherwise. The link option uses
        // only the part after the first ten characters, so a name ending "_VFR" reads link_VFR.
        if (name.startsWith("SkyVector")) return new XYTileSourceSkyVector(name, 1,
                name.endsWith("Hi") ? 11 : 12, 256, ".jpg", Options.getString("link_" + name.substring(10), ""));
        // адрес сервера остальных карт - настройка "link_<имя карты>", без неё - адрес по умолчанию:
        // открытые серверы Bing, Google (x=&y=&z=), CartoDB; ГенШтаб - сервер из XYTileSourceGenSHtab (плитки в папках)
        // через имя хоста с его адресом; прочие - примерные хосты
        String def;
        switch (name) {
            case "BingMap": case "BingSat": def = "http://ak.dynamic.t0.tiles.virtualearth.net/comp/ch/"; break;
            case "GoogleMap": def = "http://mt0.google.com/vt/lyrs=m&"; break;
            case "GoogleTopo": def = "http://mt0.google.com/vt/lyrs=p&"; break;
            case "GoogleSat": def = "http://mt0.google.com/vt/lyrs=s&"; break;
            case "GoogleHybrid": def = "http://mt0.google.com/vt/lyrs=y&"; break;
            case "CartoDB_Light": def = "http://a.basemaps.cartocdn.com/light_all/"; break;
            case "CartoDB_Dark": def = "http://a.basemaps.cartocdn.com/dark_all/"; break;
            case "GenSHtab_Multi": def = "http://203.0.113.95.example/multi/"; break;
            case "GenSHtab_20km": def = "http://203.0.113.95.example/20km/"; break;
            case "GenSHtab_10km": def = "http://203.0.113.95.example/10km/"; break;
            case "GenSHtab_5km": def = "http://203.0.113.95.example/5km/"; break;
            case "GenSHtab_1km": def = "http://203.0.113.95.example/1km/"; break;
            case "GSH_TopoMapper": def = "http://topomapper.example/"; break;
            case "GosGisCentr_2km": def = "http://gosgiscentr.example/2km/"; break;
            case "GosGisCentr_1km": def = "http://gosgiscentr.example/1km/"; break;
            case "GosGisCentr_500m": def = "http://gosgiscentr.example/500m/"; break;
            case "ARCGIS_Nav": def = "http://arcgis.example/nav/"; break;
            case "ARCGIS_Sat": def = "http://arcgis.example/sat/"; break;
            case "PHK_2016_exCCCP": def = "http://phk.example/2016/"; break;
            case "PHK_2019_exCCCP": def = "http://phk.example/2019/"; break;
            case "MVL_Russia": def = "http://mvl.example/russia/"; break;
            case "BAI_Online": def = "http://bai.example/"; break;
            case "Topo_MSR (OSM)": def = "http://topo-msr.example/"; break;
            case "YandexMap": def = "http://yandex.example/map/"; break;
            case "YandexSat": def = "http://yandex.example/sat/"; break;
            default: def = "";
        }
        // A user-set link_<name> option overrides the built-in server; unlisted names default to
        // an empty string.
        String url = Options.getString("link_" + name, def);
        // The prefix decides the tile-source class and zoom range: 1–19 for the first group, 1–18
        // for the rest.
        if (name.startsWith("Bing")) return new XYTileSourceBing(name, 1, 19, 256, ".jpeg", url);
        if (name.startsWith("GenSHtab") || name.startsWith("GSH") || name.startsWith("GosGisCentr") || name.startsWith("Google"))
            return new XYTileSourceGenSHtab(name, 1, 18, 256, ".png", url);
        return new XYTileSource(name, 1, 18, 256, ".png", new String[]{url});
    }

    /** Открыть навигационные базы (*.pnd) и базы высот (*.pna). */
    public void load_nav_dbs() {
        Bundle bun = new Bundle();
        bun.putBoolean("nav", true);
        // Elevation databases are requested only if they were never loaded; the loader dialog does
        // the opening.
        bun.putBoolean("alt", alt_dbs == null);
        frag_Dialog_Load_Objects.init(bun);
        new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
    }

    public static boolean airport_not_Visible(String Type, String Usage) {
        // Airports are treated as visible until the filter array exists with at least six entries.
        if (bo_Airport == null || bo_Airport.length < 6) return false;
        String t = Type == null ? "" : Type.toUpperCase(Locale.ROOT);
        String u = Usage == null ? "" : Usage.toUpperCase(Locale.ROOT);
        // Usage is checked before Type, so a heliport with a military type follows the heliport
        // filter.
        if (u.contains("HEL")) return !bo_Airport[3];
        if (u.contains("SEA")) return !bo_Airport[4];
        if (t.contains("USER")) return !bo_Airport[5];
        // CIVMIL is tested before MIL because "CIVMIL" also contains "MIL"; a CIVMIL airfield uses
        // index 2, not 1.
        if (t.contains("CIVMIL")) return !bo_Airport[2];
        if (t.contains("MIL")) return !bo_Airport[1];
        return !bo_Airport[0];
    }

    // ===================== Положение =====================
    void start_GPS() {
        int type = Options.getInt("type_GPS", 0); // 0 - GPS устройства, 1 BT, 2 USB, 3 UDP
        // The update interval in milliseconds, shared by all receiver types.
        long freq = Options.getInt("GPS_Freq_Update", 500);
        if (type == 0) {
            try {
                // A minimum distance of 0 asks for every update. Missing permission or a missing
                // provider are ignored, so the map simply gets no fixes.
                LM_gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, freq, 0, this);
            } catch (SecurityException | IllegalArgumentException e) { /* нет разрешения или приёмника */ }
        } else {
            // This activity is passed as all three constructor arguments.
            ext_GPS = new EXT_GPS(this, this, this);
            // The Bluetooth receiver starts only when its availability check passes.
            if (type == 1) { if (ext_GPS.is_BT_PossibleEnabled()) ext_GPS.start_BT_GPS(freq); } // задаёт gps_device
            else if (type == 2) ext_GPS.start_USB_GPS(freq);
            else ext_GPS.start_UDP_GPS(freq);
        }
    }

    void stop_GPS() {
        // Both sources are stopped, so it does not matter which one was running; dropping ext_GPS
        // makes start_GPS build a fresh one.
        LM_gps.removeUpdates(this);
        if (ext_GPS != null) ext_GPS.stop_GPS();
        ext_GPS = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While simulating, real fixes are dropped so they cannot overwrite simLoc, which sim_Step
        // moves.
        if (bo_simTimer) return; // в режиме имитации реальные данные не используются
        // Course is derived when forced or when the fix has none, and speed only when forced. For
        // example, 120 m covered in 2 s gives a speed of 60 m/s. Fixes with no time advance keep
        // their own values.
        if (last_Loc != null && (Kurs_po_GP || W_po_GP || !location.hasBearing())) {
            double dt = (location.getTime() - last_Loc.getTime()) / 1000d;
            if (dt > 0) {
                if (Kurs_po_GP || !location.hasBearing()) location.setBearing(last_Loc.bearingTo(location));
                if (W_po_GP) location.setSpeed((float) (last_Loc.distanceTo(location) / dt));
            }
        }
        // A copy is kept, so later changes to the delivered object do not alter the previous-fix
        // reference.
        last_Loc = new Location(location);
        simLoc = location;
        changeLocation();
        // Every real fix is also offered to the track recorder.
        rec_DB_trk_Or_xron(true, 0);
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    @Override public void onProviderEnabled(String provider) { }
    @Override public void onProviderDisabled(String provider) { }

    @Override
    public void on_GPS_ChangeLocation(EXT_Location l) { onLocationChanged(l); }

    @Override
    public void on_GPS_StopLocation() { cur_W = 0; changeLocation(); }

    @Override
    public void on_GPS_NMEA_String(String s) { } // строки NMEA карте не нужны (BARO - через set_Hb_from_P)

    @Override
    public void on_GPS_ChangeSputnik(ArrayList<SPUTNIK> list) { frag_Dialog_Sputnik.set_Sputniki(list); }

    /** Обработка текущего положения (реального или имитации): cur_*, табло, карта. */
    public void changeLocation() {
        Location l = simLoc;
        // Follow mode is on whenever iv_To is hidden; in cursor mode cur_GP stays at the cursor
        // point.
        boolean follow = iv_To.getVisibility() != View.VISIBLE;
        if (l != null) {
            if (follow) cur_GP = new GeoPoint(l.getLatitude(), l.getLongitude()); // иначе cur_GP - точка курсора
            // In simulation speed and course are always taken, because the simulated Location
            // carries no has-flags check here.
            if (l.hasSpeed() || bo_simTimer) cur_W = l.getSpeed();
            if (l.hasBearing() || bo_simTimer) cur_K = l.getBearing();
            cur_Acc = l.getAccuracy();
            if (l.hasAltitude() || bo_simTimer) {
                // dt is the time since the previous fix in seconds. The climb-rate step is skipped
                // for the first fix or when time did not advance. For example, 1000 m then 1010 m
                // one second later puts 10 m/s into Vy[4].
                double h = l.getAltitude(), dt = cur_T_mc > 0 ? (l.getTime() - cur_T_mc) / 1000d : 0;
                if (dt > 0) {
                    System.arraycopy(Vy, 1, Vy, 0, 4);
                    Vy[4] = (h - cur_H) / dt;
                    cur_Vy = (Vy[0] + Vy[1] + Vy[2] + Vy[3] + Vy[4]) / 5d;
                }
                // cur_H is updated only after the rate step, so (h - cur_H) uses the previous
                // height.
                cur_H = h;
            }
            if (l.getTime() > 0) {
                cur_T_mc = l.getTime();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(cur_T_mc);
                cur_T_hour = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60d
                        + (c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) / 1000d) / 3600d;
            }
            // Called after course, speed, accuracy and time are updated, because it samples
            // exactly these.
            calc_Auto_Veter();
            // Remaining distances use the real fix position, not cur_GP, so they stay correct in
            // cursor mode.
            set_Ost(new GeoPoint(l.getLatitude(), l.getLongitude()));
            // One tile is 256 px and 2^z tiles span the equator's length times cos(latitude). The
            // zoom is chosen so the map height covers W·300 m. At latitude 0, with 1024 px and 100
            // m/s: log2(40075016·1024/256/30000) ≈ log2(5343) ≈ 12.4, so zoom 12, then clamped to
            // the min/max bounds.
            if (auto_zoom && cur_W > 2) {
                // ~ 5 минут полёта на экран
                int z = (int) Math.round(Math.log(40075016d * Math.cos(Math.toRadians(cur_GP.getLatitude()))
                        * mapView.getHeight() / 256d / (cur_W * 300d)) / Math.log(2));
                mapView.getController().setZoom(Math.max(min_Auto_Zoom, Math.min(max_Auto_Zoom, z)));
            }
            if (follow) {
                // The map turns so the course points up, unless north-up is set.
                mapView.setMapOrientation(bo_sever ? 0f : (float) -cur_K);
                setMapCenter();
            }
        }
        setCell(6, getString(R.string.GPS_W) + " " + F.getV(this), "", String.valueOf(Math.round(F.toV(cur_W, "m/s", F.getV(this)))));
        setCell(3, "Vy " + F.getVy(this), "", F.RoundToStr(F.toVy(cur_Vy, "m/s", F.getVy(this)), 10));
        // Flight time runs from T_vzl to T_pos if that is set, otherwise to the current fix time,
        // converted to hours.
        if (T_vzl > 0) setCell(8, getString(R.string.map_T_pol), F.TimeToStr(cur_T_hour, f_Time),
                F.TimeToStr(((T_pos > 0 ? T_pos : cur_T_mc) - T_vzl) / 3600000d, f_Time));
        // Only when no route of any kind is active do the course cell and time label show the
        // current course and clock.
        if (N_rou_Active < 0 && ils_Route == null && dp_Route == null && hp_Route == null) {
            setCourse(F.to360(cur_K - dM + overlayInfo.dA_2), "");
            if (iv_To.getVisibility() != View.VISIBLE) tv_Time.setText(F.TimeToStr(cur_T_hour, f_Time));
        }
        setH();
        // самолёт при известном положении: "sw_Plane_Not" - без самолёта, "sw_Plane_Hide" - скрыт при точности хуже max_Acc (как перекрестие)
        scr_FL.show_Plane = l != null && !Options.getBoolean("sw_Plane_Not", false) && !(Options.getBoolean("sw_Plane_Hide", false) && cur_Acc > max_Acc);
        iv_Compas.setRotation(mapView.getMapOrientation()); // стрелка на север
        // Shows the magnetic course by subtracting the declination.
        tv_curK.setText(Math.round(F.to360(cur_K - dM)) + F.s_GRD);
        // поля эшелона, точности, времени UTC и заряда батареи (видимость - load_Options)
        tv_FL.setText(String.format(Locale.ROOT, "FL%03d", Math.round(((type_H < 2 ? cur_H : cur_H_bar) + dH) / 30.48)));
        tv_Acc.setText("±" + Math.round(F.toH(cur_Acc, "m", F.getH(this))) + F.getH(this));
        SimpleDateFormat utc = new SimpleDateFormat("HH:mm:ss 'UTC'", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        tv_UTC.setText(utc.format(new Date(cur_T_mc > 0 ? cur_T_mc : System.currentTimeMillis())));
        // Registering a null receiver returns the sticky battery intent without subscribing; it is
        // queried only while the label is visible.
        Intent bat = tv_Power.getVisibility() == View.VISIBLE ? registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) : null;
        // Percent is level·100/scale, with scale floored at 1; level 45 on scale 50 shows 90%.
        if (bat != null) tv_Power.setText(bat.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / Math.max(bat.getIntExtra(BatteryManager.EXTRA_SCALE, 100), 1) + "%");
        mapView.invalidate();
        if (scr_FL != null) scr_FL.invalidate();
    }

    // ===================== Авто-ветер =====================
    final ArrayList<double[]> vet_GS = new ArrayList<>(); // время, Wx (восток), Wy (север), курс

    /**
     * Ветер по развороту: векторы путевой скорости при постоянной истинной лежат на окружности,
     * её центр - вектор ветра (навигационное направление). Окно не короче auto_veter_T_min,
     * разворот в нём не меньше auto_veter_UO.
     */
    void calc_Auto_Veter() {
        // Any failed precondition (speed under 2 m/s, poor accuracy, too low) empties the sample
        // window, so a wind fit never spans such gaps.
        if (!(bo_auto_vet || bo_auto_US) || cur_W < 2 || cur_Acc > Options.getInt("auto_veter_Acc_Max", 12)
                || (type_H < 2 ? cur_H : cur_H_bar) + dH < Options.getFloat("auto_veter_H_min", 0)) { vet_GS.clear(); return; }
        double k = Math.toRadians(cur_K);
        // Bearings run clockwise from north, so sin gives the east component and cos the north
        // component.
        vet_GS.add(new double[]{cur_T_mc, cur_W * Math.sin(k), cur_W * Math.cos(k), cur_K});
        long t_min = Options.getLong("auto_veter_T_min", 15000);
        while (vet_GS.size() > 3 && cur_T_mc - vet_GS.get(1)[0] >= t_min) vet_GS.remove(0);
        double turn = 0;
        // (Δ + 540) % 360 − 180 wraps each course change into −180..180, so a turn from 350° to
        // 10° counts as 20°, not 340°.
        for (int i = 1; i < vet_GS.size(); i++) turn += Math.abs((vet_GS.get(i)[3] - vet_GS.get(i - 1)[3] + 540) % 360 - 180);
        int n = vet_GS.size();
        // A fit needs at least three points, a full t_min window and at least auto_veter_UO
        // degrees of accumulated turn.
        if (n < 3 || cur_T_mc - vet_GS.get(0)[0] < t_min || turn < Options.getFloat("auto_veter_UO", 20)) return;
        // МНК: x²+y² = A·x + B·y + C, центр (A/2, B/2)
        double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, sz = 0, sxz = 0, syz = 0;
        for (double[] v : vet_GS) {
            double z = v[1] * v[1] + v[2] * v[2];
            sx += v[1]; sy += v[2]; sxx += v[1] * v[1]; syy += v[2] * v[2]; sxy += v[1] * v[2];
            sz += z; sxz += v[1] * z; syz += v[2] * z;
        }
        // These are the normal equations of the circle fit; A and B are solved by Cramer's rule,
        // replacing the matching column with (sxz, syz, sz).
        double d = det(sxx, sxy, sx, sxy, syy, sy, sx, sy, n);
        // A near-zero determinant, such as samples on a straight line, gives no circle, and the
        // previous wind stays.
        if (Math.abs(d) < 1e-9) return;
        double a = det(sxz, sxy, sx, syz, syy, sy, sz, sy, n) / d / 2, b = det(sxx, sxz, sx, sxy, syz, sy, sx, sz, n) / d / 2;
        // atan2(east, north) turns the centre vector into a bearing from north, and its length is
        // the wind speed in m/s.
        cur_Vet = new VETER(F.to360(Math.toDegrees(Math.atan2(a, b))), Math.hypot(a, b), cur_T_mc);
    }

    static double det(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
        // A 3×3 determinant of rows (a, b, c), (d, e, f), (g, h, i), expanded along the first row.
        return a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
    }

    /** Центр карты так, чтобы ВС было в точке (w2, h2) экрана. */
    public void setMapCenter() {
        int h = mapView.getHeight();
        // Before the first layout the height is 0, so the point is simply centred.
        if (h < 1) { mapView.getController().setCenter(cur_GP); return; }
        // сдвиг в пикселях карты "вверх по экрану" (по курсу при повороте карты)
        int z = mapView.getZoomLevel(), d = Math.round(h * scr_Down) - h / 2;
        double k = Math.toRadians(bo_sever ? 0 : cur_K);
        // The centre is moved d pixels ahead along the course in world pixels at the current zoom.
        // y is subtracted because pixel y grows southward, which leaves the aircraft d pixels
        // below the middle.
        Point p = TileSystem.LatLongToPixelXY(cur_GP.getLatitude(), cur_GP.getLongitude(), z, null);
        mapView.getController().setCenter(TileSystem.PixelXYToLatLong((int) Math.round(p.x + d * Math.sin(k)),
                (int) Math.round(p.y - d * Math.cos(k)), z, null));
    }

    /** Шаг имитатора полёта, dt в секундах. */
    void sim_Step(double dt) {
        frag_Dialog_Sim s = (frag_Dialog_Sim) getFragmentManager().findFragmentByTag("frag_Dialog_Sim");
        // The attached simulator dialog is preferred; otherwise the last one seen keeps driving
        // after it is closed.
        if (s != null) f_d_Sim = s; else s = f_d_Sim; // параметры последнего открытого имитатора
        if (s == null || simLoc == null) return;
        if (s.bo_Kren || s.bo_AP) // вираж с креном: ω = g·tg(γ)/W
            s.IK = (float) F.to360(s.IK + Math.toDegrees(F.G * Math.tan(Math.toRadians(s.Kren)) / Math.max(s.W, 1f)) * dt);
        if (s.bo_Vy || s.bo_AP) s.H += s.Vy * dt;
        // Moves W·dt metres along the simulated heading from the current point.
        GeoPoint p = new GeoPoint(simLoc.getLatitude(), simLoc.getLongitude()).destinationPoint(s.W * dt, s.IK);
        simLoc.setLatitude(p.getLatitude());
        simLoc.setLongitude(p.getLongitude());
        simLoc.setAltitude(s.H);
        simLoc.setSpeed(s.W);
        simLoc.setBearing(s.IK);
        // Advancing the time by dt gives changeLocation a positive interval for the climb-rate
        // step.
        simLoc.setTime(simLoc.getTime() + Math.round(dt * 1000));
        changeLocation();
        rec_DB_trk_Or_xron(true, 0);
    }

    // ===================== Давление =====================
    @Override
    public void onSensorChanged(SensorEvent event) {
        // In mode 4 the device pressure sensor is ignored.
        if (type_H != 4) set_Hb_from_P(event.values[0]);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Static and synchronized, so calls from different threads are serialized on the class.
     */
    public static synchronized void set_Hb_from_P(float P) {
        cur_P = P;
        // 0.0065 is the standard-atmosphere temperature lapse in K/m. The height is measured from
        // the level where pressure equals Po at base temperature baro_To.
        cur_H_bar = (baro_To - Math.pow(Po * Math.pow(baro_To, F.sP) / cur_P, F.msP)) / 0.0065;
    }

    // ===================== Табло =====================
    /** Заполняет ячейку табло, где стоит индикатор ind (настройка st_ind+n). */
    void setCell(int ind, String z, String s, String v) {
        // Finds the first cell whose stored indicator equals ind, defaulting to the cell's own
        // index. If no cell shows that indicator nothing is written.
        for (int n = 0; n < listGPS.size(); n++)
            if (Options.getInt(st_ind + n, n) == ind) {
                Map<String, String> m = listGPS.get(n);
                m.put("Z", z); m.put("S", s); m.put("V", v);
                sa_GPS.notifyDataSetChanged();
                return;
            }
    }

    void setInd_Panel() {
        // Modes 5–8 give two rows of mode−4 columns and 9–12 three rows of mode−8 columns; above
        // 12 it is 4×3, and lower modes give one row of mode cells. The default 8 gives 4 columns
        // and 8 cells, and 0 hides the panel.
        int mode = Options.getInt(st_ind + "mode_gvGPS", 8), cols = mode, cells = mode;
        if (mode > 4 && mode < 9) { cols = mode - 4; cells = cols * 2; }
        else if (mode > 8 && mode <= 12) { cols = mode - 8; cells = cols * 3; }
        else if (mode > 12) { cols = 4; cells = 12; }
        boolean land = st_ind.equals("ind_land");
        // In landscape the panel is always one column.
        gv_GPS.setNumColumns(land ? 1 : Math.max(cols, 1));
        gv_GPS.setVisibility(cells > 0 ? View.VISIBLE : View.GONE);
        listGPS.clear();
        for (int n = 0; n < cells; n++) {
            HashMap<String, String> m = new HashMap<>();
            m.put("Z", ""); m.put("S", ""); m.put("V", "");
            listGPS.add(m);
        }
        sa_GPS.notifyDataSetChanged();
        // The rebuilt cells are empty, so the time and course cells get their placeholder dashes
        // at once.
        setTime(-1, -1, 0);
        setBearing(-1, -1);
    }

    /** Метка текущего места (frag_Dialog_Mark): "mark_btn_Mode" 0 - только метка, 1 - и точка в базе "name_Mark_DB", 2 - и диалог точки. */
    void mark() {
        RWE m = new RWE();
        m.GP = new GeoPoint(cur_GP.getLatitude(), cur_GP.getLongitude());
        int n = Options.getInt("mark_WP_Name", 0); // имя: 0 - номер, 1 - время, 2 - дата и время
        // Names are prefix plus number, time, or date and time: with prefix "M-" and three marks
        // already present, the next is "M-4".
        m.iD = Options.getString("mark_WP_Name_Prefix", "M-") + (n == 0 ? String.valueOf(touch_RWEs.size() + 1)
                : new SimpleDateFormat(n == 1 ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        touch_RWEs.add(m);
        mapView.invalidate();
        int mode = Options.getInt("mark_btn_Mode", 2), dbs = -1;
        if (mode == 0) return;
        // Databases are matched by File equality with name_Mark_DB; if several match, the last one
        // is used.
        for (int i = 0; nav_dbs != null && i < nav_dbs.size(); i++)
            if (new File(nav_dbs.get(i).getPath()).equals(new File(Options.getString("name_Mark_DB", "")))) dbs = i;
        if (dbs < 0) { myToast.make_Red(this, R.string.DB_not_Set, Toast.LENGTH_LONG).show(); return; }
        // Mode 2 opens the point dialog with the mark's position and name; mode 1 writes the point
        // directly below.
        if (mode == 2) {
            Bundle b = new Bundle();
            b.putInt("dbs", dbs);
            b.putDouble("Lat", m.GP.getLatitude());
            b.putDouble("Lon", m.GP.getLongitude());
            b.putString("name", m.iD);
            frag_Dialog_Add_WP.init(b);
            show(new frag_Dialog_Add_WP());
            return;
        }
        WP wp = new WP();
        wp.GP = m.GP;
        wp.Name = m.iD;
        // The point height is the current GPS height rounded to metres.
        wp.H = (int) Math.round(cur_H);
        wp.Type = Options.getString("mark_WP_Type", "USER").replace('/', '-').replace('_', '-'); // как frag_Dialog_Add_WP.type_Code
        wp.Usage = "BOTH";
        wp.show = 1;
        load_Objects.add_WP_to_DB(nav_dbs.get(dbs), wp, -1);
    }

    public void setDistance(String prefix, double d1, double d2) {
        String u = F.getS(this);
        // A prefix starting with "R" goes to cell 11, anything else to cell 5.
        setCell(prefix.startsWith("R") ? 11 : 5, prefix + u, dist_Str(d1, u), dist_Str(d2, u));
    }

    String dist_Str(double d, String u) {
        // Distances of 50 000 km or more are treated as no value and shown as dashes.
        if (Math.abs(d) >= 50000000d) return F.s_3MNS;
        double v = F.toS(d, "m", u);
        // Values under 100 units keep the finer RoundToStr form unless GPS_Round_D forces whole
        // numbers.
        return Math.abs(v) < 100 && !Options.getBoolean("GPS_Round_D", false) ? F.RoundToStr(v, 100) : String.valueOf(Math.round(v));
    }

    /** t_rel, t_abs в часах (-1 = нет); colorFlag 0 - до ППМ, 4 - до цели, -4 - до КПМ. */
    public void setTime(double t_rel, double t_abs, int colorFlag) {
        // GPS_Round_Time switches to time format 2; otherwise f_Time from options is used.
        int p = Options.getBoolean("GPS_Round_Time", false) ? 2 : f_Time; // округление до минут
        String a = t_abs < 0 ? F.s_TIME_TIRE : F.TimeToStr(t_abs, p);
        String r = t_rel < 0 ? F.s_TIME_TIRE : F.TimeToStr(t_rel, p);
        if (colorFlag == 0) {
            setCell(0, getString(R.string.GPS_RTF), a, r);
            // The big time label follows only in follow mode; bo_Time_OVP picks remaining time
            // over arrival time.
            if (iv_To.getVisibility() != View.VISIBLE) tv_Time.setText(bo_Time_OVP ? r : a);
        } else setCell(4, getString(colorFlag < 0 ? R.string.GPS_Tkpm : R.string.GPS_Tc), a, r);
    }

    /** Заданный курс (ЗМПУ) и крен / угол; (-1,-1) - сброс. */
    public void setBearing(double course, double second) {
        // A negative course resets the cell to dashes.
        if (course < 0) setCell(1, getString(R.string.GPS_ZMPU), F.s_3MNS, F.s_3MNS);
        else setCell(1, getString(R.string.GPS_ZMPU), F.RoundToStr(second, 10) + F.s_GRD, k_Str(course));
    }

    /** Курс в градусах: до десятых или целый ("GPS_Round_MK"). */
    String k_Str(double k) {
        // Rounding before % 360 makes 359.6 show as 0 instead of 360.
        return (Options.getBoolean("GPS_Round_MK", false) ? String.valueOf(Math.round(k) % 360) : F.RoundToStr(k, 10)) + F.s_GRD;
    }

    public void setCourse(double course, String ku) {
        setCell(2, getString(R.string.GPS_FMPU), ku, k_Str(course));
    }

    /** ЛБУ: в единицах расстояния (mode_LBU, с единицей при "LBU_km") или в градусах; знак - сторона. */
    public void setLBU(double v) {
        // A distance value is shown as RoundToStr(|v|, 100), with the unit when LBU_km is on. An
        // angle is shown as a rounded whole degree.
        String s = mode_LBU ? F.RoundToStr(Math.abs(v), 100) + (Options.getBoolean("LBU_km", true) ? F.getS(this) : "") : Math.round(Math.abs(v)) + F.s_GRD;
        boolean left = v < 0;
        // The mirror option swaps the side, so a negative value then shows on the right.
        if (Options.getBoolean("LBU_Zerkalo", false)) left = !left;
        tv_LBU_L.setText(left ? Options.getString("LBU_Left", F.s_L_ARW) + s : "");
        tv_LBU_R.setText(left ? "" : s + Options.getString("LBU_Right", F.s_R_ARW));
    }

    public void setH() {
        // Whichever height type_H selects, dH is added; the S field shows "GPS" or "P"
        // accordingly.
        double h = (type_H < 2 ? cur_H : cur_H_bar) + dH;
        setCell(7, "H " + F.getH(this), type_H < 2 ? "GPS" : "P", String.valueOf(Math.round(F.toH(h, "m", F.getH(this)))));
    }

    /** Остаток топлива на активном ППМ. */
    public void set_Gt() {
        ROUTE r = N_rou_Active > -1 ? routes.get(N_rou_Active) : null;
        // Without an active route or with an out-of-range point, the cell is cleared.
        if (r == null || N_ppm_Active < 0 || N_ppm_Active >= r.ppms.size()) { setCell(10, "Gt", "", ""); return; }
        PPM p = r.ppms.get(N_ppm_Active);
        // Shows the point's planned rate (or the route default) and the fuel remaining to that
        // point as set_Ost computed it.
        setCell(10, "Gt", F.GtToStr(p.Gt > 0 ? p.Gt : default_Gt_route, this), F.GtToStr(p.gt_ost, this));
    }

    /** Время восхода и захода Солнца в текущей точке. */
    public void set_T_Sun(boolean force) {
        // The result is cached after one calculation in follow mode. In cursor mode the flag stays
        // false, so later calls recompute for the cursor point.
        if (bo_calc_sun && !force) return;
        Calendar c = Calendar.getInstance();
        // The local offset in hours includes daylight time at this moment.
        double tz = TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 3600000d;
        // Calendar months are zero-based, hence the +1.
        int d = c.get(Calendar.DAY_OF_MONTH), m = c.get(Calendar.MONTH) + 1, y = c.get(Calendar.YEAR);
        setCell(9, getString(R.string.map_T_Sun), F.TimeToStr(F.Vos_Hour(cur_GP, d, m, y, tz), f_Time),
                F.TimeToStr(F.Zah_Hour(cur_GP, d, m, y, tz), f_Time));
        bo_calc_sun = iv_To.getVisibility() != View.VISIBLE;
    }

    public void viewScale() {
        // Shows the on-screen distance dist_Scr with the zoom level as the value.
        setCell(11, "R " + F.getS(this), dist_Str(dist_Scr, F.getS(this)), String.valueOf(mapView.getZoomLevel()));
    }

    public void setTitleText() {
        String t = getString(R.string.app_name);
        if (N_rou_Active > -1 && N_rou_Active < routes.size()) {
            ROUTE r = routes.get(N_rou_Active);
            // Shows only the file name of the route path, or a placeholder for an unnamed route.
            t = r.name.isEmpty() ? getString(R.string.without_Name) : new File(r.name).getName();
            if (N_ppm_Active > -1 && N_ppm_Active < r.ppms.size()) // заголовок "маршрут: ППМ" или только ППМ ("GPS_Title_Route")
                t = (Options.getBoolean("GPS_Title_Route", true) ? t + ": " : "") + r.ppms.get(N_ppm_Active).Name;
        } else if (ils_Route != null && N_ppm_Active < ils_Route.ppms.size()) t = ils_Route.ppms.get(N_ppm_Active).Name;
        setTitle(t);
    }

    /** Ширина списка lv_GPS_ILS по самой длинной строке. */
    public void setWrapWidthILS() {
        int w = 0;
        // Each row is measured unconstrained in a plain TextView; the widest row plus 8 px becomes
        // the list width, and an empty list gets width 0.
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < aa_ILS.getCount(); i++) {
            tv.setText(aa_ILS.getItem(i));
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            w = Math.max(w, tv.getMeasuredWidth());
        }
        lv_GPS_ILS.getLayoutParams().width = aa_ILS.getCount() > 0 ? w + 8 : 0;
        lv_GPS_ILS.requestLayout();
    }

    /** "D/Az/t" от ВС до точки. */
    public String getD_Az_t(GeoPoint gp) {
        // Builds distance, magnetic bearing and, above 2 m/s, time to the point: 30 km at 100 m/s
        // adds 0.083 h, about 5 minutes.
        double d = cur_GP.distanceTo(gp);
        String s = F.s_D + dist_Str(d, F.getS(this)) + F.getS(this) + F.s_SLESH
                + Math.round(F.to360(cur_GP.bearingTo(gp) - dM)) + F.s_GRD;
        if (cur_W > 2) s += F.s_SLESH + F.TimeToStr(d / cur_W / 3600d, f_Time);
        return s;
    }

    public void set_dM(double lat, double lon, double hKm) {
        // Declination at the given point from the current model.
        dM = GM.dM(lat, lon, hKm);
    }

    // ===================== Маршрут =====================
    void step_PPM(int d) {
        // Without an active route, stepping works on the approach route.
        ROUTE r = N_rou_Active > -1 ? routes.get(N_rou_Active) : ils_Route;
        if (r == null) return;
        // The index is clamped to the list: on a three-point route with point 2 active, +1 stays
        // at 2.
        N_ppm_Active = Math.max(0, Math.min(r.ppms.size() - 1, N_ppm_Active + d));
        // Resetting D_last makes the route overlay start its distance tracking afresh for the new
        // point.
        overlayRoute.D_last = 0;
        // With sw_ChO_PPM on, the reference point follows the new active point.
        if (Options.getBoolean("sw_ChO_PPM", true)) set_GP_opor();
        set_Near_Target();
        setTitleText();
        mapView.invalidate();
    }

    /** Остановка: true - всё (и список маршрутов, если один маршрут), false - временные маршруты. */
    public void stopRoute(boolean all) {
        if (all) {
            // With multi-route off the route list is emptied too; otherwise the routes stay and
            // only activation is cleared.
            if (!Options.getBoolean("route_Multi", false)) routes.clear();
            N_rou_Active = -1; N_ppm_Target = -1; N_ppm_T_zad = -1; // активный ППМ нового маршрута задаёт вызвавший
            ils_Route = null; bo_ILS = false; R_Orbita = 0;
            iv_PPM_Plus.setVisibility(View.INVISIBLE);
            iv_PPM_Minus.setVisibility(View.INVISIBLE);
        } else if (dp_Route != null && dp_Route.rou_Active > -1 && dp_Route.rou_Active < routes.size()) {
            N_rou_Active = dp_Route.rou_Active; // возврат на маршрут
            N_ppm_Active = dp_Route.ppm_Active;
        }
        dp_Route = null;
        hp_Route = null;
        overlayRoute.D_last = 0;
        // The stored LFP points are cleared along with the temporary routes.
        overlayRoute.GPs_LFP.clear();
        setBearing(-1, -1);
        setTime(-1, -1, 0);
        tv_LBU_L.setText("");
        tv_LBU_R.setText("");
        setTitleText();
    }

    /** Остаток от ВС (gp) до точек активного маршрута: d_ost, м; t_ost, ч (при W > 2 м/с); gt_ost - топливо по расходу Gt участков, кг. */
    void set_Ost(GeoPoint gp) {
        if (N_rou_Active < 0 || N_rou_Active >= routes.size()) return;
        ArrayList<PPM> p = routes.get(N_rou_Active).ppms;
        double d = 0, gt = 0;
        // Walks from the active point to the end, accumulating distance, time and fuel into each
        // point.
        for (int i = Math.max(N_ppm_Active, 0); i < p.size(); i++) {
            // The first leg is the live distance to the active point; later legs use S stored on
            // the leg's start point.
            double s = i == N_ppm_Active ? gp.distanceTo(p.get(i).GP) : p.get(i - 1).S; // расход участка - у его начальной точки
            d += s;
            // Fuel rate is per km when gt_km, so 2 kg/km over 50 km adds 100 kg; otherwise it is
            // per hour and needs speed above 2 m/s, else the leg adds nothing.
            gt += p.get(Math.max(i - 1, 0)).Gt * (gt_km ? s / 1000 : cur_W > 2 ? s / cur_W / 3600 : 0);
            p.get(i).d_ost = d;
            // Time stays 0 at speeds of 2 m/s or less.
            p.get(i).t_ost = cur_W > 2 ? d / cur_W / 3600 : 0;
            p.get(i).gt_ost = gt;
        }
    }

    /** Ближайший ППМ активного маршрута становится активным. */
    public void set_Near_PPM() {
        // Without an active route the approach route is searched.
        ROUTE r = N_rou_Active > -1 ? routes.get(N_rou_Active) : ils_Route;
        if (r == null || r.ppms.isEmpty()) return;
        int best = 0;
        double dmin = Double.MAX_VALUE;
        for (int i = 0; i < r.ppms.size(); i++) {
            double d = cur_GP.distanceTo(r.ppms.get(i).GP);
            if (d < dmin) { dmin = d; best = i; }
        }
        // если ближайший уже позади (угол с участком > 90°) - следующий
        if (best < r.ppms.size() - 1 && best > 0) {
            // a is the angle between the bearing from the aircraft to the point and the inbound
            // leg. With the leg heading east (90°) and the aircraft east of the point, the bearing
            // is 270°, a is 180°, and the point counts as passed.
            double a = Math.abs(F.to360(cur_GP.bearingTo(r.ppms.get(best).GP) - r.ppms.get(best - 1).GP.bearingTo(r.ppms.get(best).GP)));
            if (a > 90 && a < 270) best++;
        }
        N_ppm_Active = best;
    }

    /** Ближайшая цель и ППМ с заданным временем, начиная с активного ППМ. */
    public void set_Near_Target() {
        N_ppm_Target = -1;
        N_ppm_T_zad = -1;
        if (N_rou_Active < 0 || N_rou_Active >= routes.size()) return;
        ArrayList<PPM> p = routes.get(N_rou_Active).ppms;
        for (int i = Math.max(N_ppm_Active, 0); i < p.size(); i++) {
            // Only the first target and the first timed point at or after the active point are
            // kept.
            if (N_ppm_Target < 0 && p.get(i).target) N_ppm_Target = i;
            if (N_ppm_T_zad < 0 && p.get(i).t_zad < 24) N_ppm_T_zad = i; // 30 - времени нет (PPM())
        }
    }

    /** Опорная точка для угла схождения - активный ППМ (sw_ChO_PPM) или из настроек. */
    public void set_GP_opor() {
        if (Options.getBoolean("sw_ChO_PPM", true) && N_rou_Active > -1 && N_rou_Active < routes.size()
                && N_ppm_Active > -1 && N_ppm_Active < routes.get(N_rou_Active).ppms.size()) {
            // The point is copied, and its altitude slot receives the declination there.
            GP_opor = new GeoPoint(routes.get(N_rou_Active).ppms.get(N_ppm_Active).GP);
            GP_opor.setAltitude(GM.dM(GP_opor));
        } else if (Options.getFloat("GP_opor_Lat", 400f) < 400) {
            GP_opor = new GeoPoint(Options.getFloat("GP_opor_Lat", 0), Options.getFloat("GP_opor_Lon", 0));
            GP_opor.setAltitude(Options.getFloat("GP_opor_dM", 0));
        } else GP_opor = null;
    }

    public void set_Default_Param_PPM(PPM p) {
        p.V = Options.getFloat("PPM_default_V", 0f);
        p.H = Options.getFloat("PPM_default_H", 0f);
        p.Gt = Options.getFloat("PPM_default_Gt", 0f);
        p.Kren = Options.getFloat("PPM_default_Kren", 0f);
        p.Turn = Options.getInt("PPM_default_Turn", 0);
        p.vis_Name = Options.getBoolean("PPM_default_Vis_Name", false);
    }

    /**
     * The point gets the default parameters, and its position is copied, so later changes to
     * ppm_end do not move route points.
     */
    PPM copy_PPM_end() {
        PPM p = new PPM();
        set_Default_Param_PPM(p);
        p.GP = new GeoPoint(ppm_end.GP);
        p.Name = ppm_end.Name;
        return p;
    }

    /** Добавить выбранную точку ppm_end в активный маршрут (или в новый); end - в конец. */
    public void add_PPM_to_Route(boolean end) {
        // With no active route a new one is appended and activated at point 0.
        if (N_rou_Active < 0) {
            ROUTE r = new ROUTE();
            r.ppms = new ArrayList<>();
            routes.add(r);
            N_rou_Active = routes.size() - 1;
            N_ppm_Active = 0;
        }
        ROUTE r = routes.get(N_rou_Active);
        // Inserting at N_ppm_Active puts the new point at the active index, so it becomes the
        // active point.
        if (end || r.ppms.isEmpty()) r.ppms.add(copy_PPM_end());
        else r.ppms.add(N_ppm_Active, copy_PPM_end());
        r.set_LZP(this);
        iv_PPM_Plus.setVisibility(View.VISIBLE);
        iv_PPM_Minus.setVisibility(View.VISIBLE);
        set_Near_Target();
        setTitleText();
    }

    /** Полёт на выбранную точку ppm_end от текущего места. */
    public void fly_On() {
        // Everything is stopped first, so the direct route replaces any active navigation.
        stopRoute(true);
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        PPM p0 = new PPM();
        set_Default_Param_PPM(p0);
        // The first point is the current position (or cursor point), so the first leg starts here.
        p0.GP = new GeoPoint(cur_GP);
        p0.Name = "";
        r.ppms.add(p0);
        r.ppms.add(copy_PPM_end());
        r.set_LZP(this);
        // Inserted at index 0 and activated there, with point 1 as the destination.
        routes.add(0, r);
        N_rou_Active = 0;
        N_ppm_Active = 1;
        // Switches to follow mode so the map tracks the aircraft.
        iv_To.setVisibility(View.INVISIBLE);
        iv_PPM_Plus.setVisibility(View.VISIBLE);
        iv_PPM_Minus.setVisibility(View.VISIBLE);
        set_GP_opor();
        set_Near_Target();
        setTitleText();
        setH();
    }

    /**
     * Заход на ВПП: ils_Route из точек входа и торца. type 0 - с прямой (ILS_D),
     * иначе - по коробочке (ILS_BK_*): 4 разворота на стороне zax_BK_R.
     */
    public void create_ILS(RWE rwe, int type, String apId, boolean auto, boolean planki) {
        // back is the reciprocal of the landing course, i.e. toward the final approach.
        double ik = rwe.IK, back = F.to360(ik + 180);
        GeoPoint thr = new GeoPoint(rwe.GP);
        // A positive dL moves the threshold forward along the landing course.
        if (rwe.dL > 0) thr = thr.destinationPoint(rwe.dL, (float) ik);
        ROUTE r = new ROUTE();
        r.ppms = new ArrayList<>();
        if (type > 0) {
            // The pattern side is 90° right or left of the landing course, depending on zax_BK_R.
            double side = F.to360(ik + (Options.getBoolean("zax_BK_R", false) ? 90 : -90));
            int sh = Options.getInt("ILS_BK_Sh", 12000);
            // Point 1 lies beyond the threshold along the landing course and point 4 on the
            // extended centreline behind it. Points 2 and 3 are those two moved sideways: with
            // defaults 10 km ahead, 21 km back and 12 km out.
            GeoPoint p1 = thr.destinationPoint(Options.getInt("ILS_BK_1_D", 10000), (float) ik);
            GeoPoint p4 = thr.destinationPoint(Options.getInt("ILS_BK_4_D", 21000), (float) back);
            r.ppms.add(ils_PPM(p1, "1", Options.getFloat("ILS_BK_1_V", 300), Options.getInt("ILS_BK_1_Kren", 20)));
            r.ppms.add(ils_PPM(p1.destinationPoint(sh, (float) side), "2", Options.getFloat("ILS_BK_2_V", 300), Options.getInt("ILS_BK_2_Kren", 20)));
            r.ppms.add(ils_PPM(p4.destinationPoint(sh, (float) side), "3", Options.getFloat("ILS_BK_3_V", 300), Options.getInt("ILS_BK_3_Kren", 20)));
            r.ppms.add(ils_PPM(p4, "4", Options.getFloat("ILS_BK_4_V", 300), Options.getInt("ILS_BK_4_Kren", 20)));
        } else r.ppms.add(ils_PPM(thr.destinationPoint(Options.getInt("ILS_D", 30000), (float) back), "ILS",
                Options.getFloat("ILS_V", 300), Options.getInt("ILS_Kren", 20)));
        // The threshold point carries the runway height and the runway's iD, with zero bank.
        PPM t = ils_PPM(thr, apId, Options.getFloat("ILS_V", 300), 0);
        t.H = rwe.H;
        t.th = rwe.iD;
        r.ppms.add(t);
        // The runway-end point is at least 1000 m past the threshold, even for shorter lengths.
        PPM e = ils_PPM(thr.destinationPoint(Math.max(rwe.L, 1000), (float) ik), apId, 0, 0);
        e.H = rwe.H;
        e.th = rwe.iD;
        r.ppms.add(e);
        // A manual approach clears everything first. An automatic one saves the active route and
        // point on the approach, then deactivates the route.
        if (!auto) stopRoute(true);
        else if (N_rou_Active > -1) { r.rou_Active = N_rou_Active; r.ppm_Active = N_ppm_Active; N_rou_Active = -1; }
        ils_Route = r;
        ils_Route.set_LZP(this, true);
        bo_ILS = planki;
        N_ppm_Active = 0;
        // Automatic approaches, or ILS_To_Torec, start at the nearest approach point instead of
        // point 0.
        if (Options.getBoolean("ILS_To_Torec", false) || auto) set_Near_PPM();
        setTitleText();
        mapView.invalidate();
    }

    PPM ils_PPM(GeoPoint gp, String name, double v, double kren) {
        PPM p = new PPM();
        p.GP = gp;
        p.Name = name;
        p.V = v;
        // Every approach point gets the ILS_H altitude; create_ILS then overrides it for the
        // runway points.
        p.H = Options.getFloat("ILS_H", 300);
        p.Kren = kren;
        return p;
    }

    /**
     * Holding the index of the point already signalled makes the alarm fire once per timed point.
     */
    int n_T_Alarm = -1; // ППМ с заданным временем, по которому сигнал уже был

    /** Сигнал по времени (режимы 2, 3): наступило заданное время ближайшего ППМ с t_zad (byTOT - "cbp_GPS_TOT"). */
    public boolean get_D_Time_PPM(boolean byTOT) {
        // The alarm needs byTOT, bit 2 in either signal mode, an active route and a valid timed
        // point not yet signalled.
        if (!byTOT || (vibro_Mode & 2) == 0 && (beep_Mode & 2) == 0 || N_rou_Active < 0 || N_ppm_T_zad < 0
                || N_ppm_T_zad >= routes.get(N_rou_Active).ppms.size() || n_T_Alarm == N_ppm_T_zad) return false;
        double tz = routes.get(N_rou_Active).ppms.get(N_ppm_T_zad).t_zad + (bo_parad ? time_4_parad : 0);
        // The window is half an hour from the set time: for 10.25 (10:15) it fires any time up to
        // 10:45.
        if (cur_T_hour < tz || cur_T_hour > tz + 0.5) return false;
        n_T_Alarm = N_ppm_T_zad;
        return true;
    }

    /** Вибрация и/или звук: vibro_Povtor сигналов по vibro_dT мс. */
    public void start_Vibro() {
        int n = Math.max(Options.getInt("vibro_Povtor", 3), 1);
        long t = Options.getInt("vibro_dT", 500);
        if (vibro_Mode > 0) {
            // Pattern: no initial delay, then alternating on/off of t ms; n = 3, t = 500 gives
            // {0,500,500,500,500,500}, three pulses, not repeated.
            long[] pat = new long[n * 2];
            for (int i = 0; i < pat.length; i++) pat[i] = t;
            pat[0] = 0;
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) v.vibrate(pat, -1);
        }
        if (beep_Mode > 0) try {
            // One tone lasting t·n ms, 1500 ms with the defaults; failures to get audio are
            // ignored.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP2, (int) (t * n));
        } catch (RuntimeException e) { /* звук недоступен */ }
    }

    /** Индекс последней использованной базы: диалоги добавления объектов пишут в key путь базы. */
    public int get_Last_DB_Use(String key, int def) {
        // Returns the database whose path matches the stored option. Otherwise it returns def when
        // def is a valid index, else 0.
        String path = Options.getString(key, "");
        for (int i = 0; nav_dbs != null && i < nav_dbs.size(); i++) if (nav_dbs.get(i).getPath().equals(path)) return i;
        return (nav_dbs == null || def < 0 || def >= nav_dbs.size()) ? 0 : def;
    }

    // ===================== Закрепы =====================
    /** Вид строки закрепа, разрешённый в bo_Lock_WP (1..7), начиная с заданного. */
    public int get_Valid_Vid(int vid) {
        // Kinds run from 1 to n. The search starts at vid and wraps, so with n = 7 and vid 6 it
        // tries 6, 7, 1, 2… If no kind is allowed, vid comes back unchanged.
        int n = bo_Lock_WP.length - 1;
        for (int i = 0; i < n; i++) {
            int v = (vid - 1 + i) % n + 1;
            // The v > 0 guard skips the 0 that vid 0 yields on the first pass.
            if (v > 0 && bo_Lock_WP[v]) return v;
        }
        return vid;
    }

    public void check_All_Valid_Vids() {
        for (ZAKREP z : zakrep)
            for (int i = 0; i < 4; i++) z.set_Vid(i, get_Valid_Vid(z.get_Vid(i)));
    }

    // ===================== Трек, хронометраж =====================
    /** trk - точка трека в trk_cache, иначе запись типа type в журнал xron. */
    public void rec_DB_trk_Or_xron(boolean trk, int type) {
        try {
            if (trk) {
                // Nothing is recorded unless a track is open, a position exists and speed is at
                // least 1 m/s.
                if (trk_cache == null || simLoc == null || cur_W < 1) return;
                // Each row stores the previous point too; the first row uses the current point for
                // both.
                GeoPoint last = last_trk == null ? cur_GP : last_trk;
                df_Track.setTimeZone(TimeZone.getTimeZone("UTC"));
                trk_cache.execSQL("INSERT INTO trk (Lat, Lon, last_Lat, last_Lon, W, K, H, UTC) VALUES (?,?,?,?,?,?,?,?)",
                        new Object[]{cur_GP.getLatitude(), cur_GP.getLongitude(), last.getLatitude(), last.getLongitude(),
                                cur_W, cur_K, cur_H, df_Track.format(cur_T_mc)});
                // Copies the point so later changes to cur_GP do not alter the stored previous
                // point.
                last_trk = new GeoPoint(cur_GP);
            } else if (xron_time != null)
                xron_time.execSQL("INSERT INTO xron (Time, Type) VALUES (?,?)", new Object[]{cur_T_mc, type});
        } catch (Exception e) { /* база занята или закрыта */ }
    }

    GeoPoint last_trk;

    public void stop_TRK(boolean del) {
        if (trk_cache == null) return;
        // The path is read before closing, because it is needed for the optional delete.
        String path = trk_cache.getPath();
        trk_cache.close();
        trk_cache = null;
        last_trk = null;
        if (del) new File(path).delete();
    }

    // ===================== Команды =====================
    public void viewDialog_Obj(HashMap<String, Object> m) {
        // The map keys match those produced by obj().
        frag_Dialog_View_Obj.init((Integer) m.get("dbs"), (Integer) m.get("Vid"), (Integer) m.get("Num"));
        new frag_Dialog_View_Obj().show(getFragmentManager(), "frag_Dialog_View_Obj");
    }

    /** Команды карты (номер строки R.array.list_Commands). */
    public void exe_Command(int com) {
        switch (com) {
            // Command numbers are positions in R.array.list_Commands; those not handled here are
            // looked up in COM_MENU.
            case 1: iv_To.setVisibility(View.INVISIBLE); changeLocation(); break; // центр на самолете
            case 2: bo_sever = !bo_sever; changeLocation(); break;
            case 3: mapView.getController().zoomIn(); break;
            case 4: mapView.getController().zoomOut(); break;
            case 8: frag_Dialog_Find.init(0, -1, N_rou_Active); show(new frag_Dialog_Find()); break;
            case 10: case 11: // открыть / сохранить маршрут
                // Saving a route needs an active route; com − 10 gives mode 0 for open and 1 for
                // save.
                if (com == 11 && N_rou_Active < 0) break;
                frag_Dialog_Pick_File.init(com - 10, IxsaVio.pathIxsaVio + "Routes");
                show(new frag_Dialog_Pick_File());
                break;
            case 18: step_PPM(1); break;
            case 19: step_PPM(-1); break;
            case 20: set_PPM_end_Here(); fly_On(); break; // лететь на точку
            case 26: bo_auto_vet = !bo_auto_vet; Options.edit().putBoolean("auto_veter_On", bo_auto_vet).apply(); break;
            case 54: case 55: // открыть / сохранить трек
                // com − 52 gives modes 2 and 3 for opening and saving a track.
                frag_Dialog_Pick_File.init(com - 52, IxsaVio.pathIxsaVio + "Tracks");
                show(new frag_Dialog_Pick_File());
                break;
            case 56: stop_TRK(true); break;
            case 9: show(new frag_Dialog_IShR()); break;
            case 15: show(new frag_Dialog_Vid_Route()); break;
            case 16: show(new frag_Dialog_Fly_Route()); break;
            case 24: show(new frag_Dialog_ILS_Opt()); break;
            case 43: show(new frag_Dialog_Ki_13()); break;
            case 41: // прогноз GFS в точке касания или ВС: загрузчик id 4 показывает f_d_GFS
                WP w = new WP();
                // The GFS request uses the tapped point or, without a tap, the current one.
                w.GP = set_PPM_end_Here();
                w.Name = ppm_end.Name;
                Bundle g = new Bundle();
                g.putInt("id", 4);
                g.putString("name", w.Name);
                g.putString("url", "https://www.avia-meteo.ru/?m=jsn_wt_ga&Lat=" + w.GP.getLatitude() + "&Lon=" + w.GP.getLongitude());
                frag_Dialog_Load_Meteo.init(g, w);
                show(new frag_Dialog_Load_Meteo());
                break;
            case 22: // орбита вокруг точки
                frag_Dialog_Fly_Orbita o = new frag_Dialog_Fly_Orbita();
                o.init(getString(R.string.GPS_Point_Here) + "-", set_PPM_end_Here());
                show(o);
                break;
            case 23: // зона ожидания у точки
                set_PPM_end_Here();
                frag_Dialog_Hold_Active.init(ppm_end.Name, ppm_end.GP, -1);
                show(new frag_Dialog_Hold_Active());
                break;
            case 35: show(new frag_Dialog_Lock_WP()); break;
            case 36: show(new frag_Dialog_table_GPS()); break;
            // bo_activity is set before the child screen starts, so onPause keeps the receivers
            // running.
            case 37: bo_activity = true; startActivity(new Intent(this, ind_Panel.class)); break;
            case 38: if (N_rou_Active > -1) show(new frag_Dialog_Prof_Fly()); break;
            case 40: bo_activity = true; startActivity(new Intent(this, Pog.class)); break;
            case 53: // запись трека: начать / остановить
                // Toggles recording: an open track is closed and kept; otherwise a new track file
                // is opened.
                if (trk_cache != null) { stop_TRK(false); break; }
                new File(IxsaVio.pathIxsaVio + "Tracks").mkdirs();
                trk_cache = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "cache_trk.db", null);
                trk_cache.execSQL("CREATE TABLE IF NOT EXISTS trk (Lat REAL, Lon REAL, last_Lat REAL, last_Lon REAL, W REAL, K REAL, H REAL, UTC TEXT)");
                break;
            case 57: bo_activity = true; startActivity(new Intent(this, gps_Xron.class)); break;
            case 60: show(new frag_Dialog_BT_GPS()); break;
            case 61: show(new frag_Dialog_Night_Mode()); break;
            case 63: // полный экран
                Options.edit().putBoolean("cbp_GPS_FullScreen", !Options.getBoolean("cbp_GPS_FullScreen", false)).apply();
                // Recreating the activity lets onCreate apply the full-screen window flag.
                recreate();
                break;
            case 67: show(new frag_Dialog_Setka()); break;
            case 68: show(new frag_Dialog_Minute_S()); break;
            case 70: show(new frag_Dialog_Uprav_DB()); break;
            case 79: show(new frag_Dialog_View_GPSMap()); break;
            case 82: show(new frag_Dialog_Svetofor()); break;
            case 64: // офлайн-режим карты
                Options.edit().putBoolean("cbp_GPS_Offline", !Options.getBoolean("cbp_GPS_Offline", false)).apply();
                // The map is rebuilt so the new provider picks up the changed offline flag.
                LoadMap(nameMap);
                break;
            case 71: load_nav_dbs(); break;
            case 80: bo_activity = true; startActivity(new Intent(this, ixsavio.base.Options.class)); break;
            case 84: finish(); break;
            case 85: // к началу загруженного трека
                if (trk_view == null) return;
                Cursor c = trk_view.rawQuery("SELECT Lat, Lon FROM trk LIMIT 1", null);
                if (c.moveToFirst()) {
                    iv_To.setVisibility(View.VISIBLE);
                    mapView.getController().setCenter(new GeoPoint(c.getDouble(0), c.getDouble(1)));
                }
                c.close();
                break;
            default:
                // COM_MENU holds (command, menu id) pairs; a matching command runs that menu item.
                for (int i = 0; i < COM_MENU.length; i += 2) if (COM_MENU[i] == com) menu_Action(COM_MENU[i + 1]);
        }
    }

    // ===================== Меню карты и касания =====================
    /** Команды list_Commands, открывающие пункт меню: пары (номер команды, id пункта). */
    static final int[] COM_MENU = {5, R.id.menu_set_map, 6, R.id.menu_show_obj, 7, R.id.menu_near_obj, 12, R.id.menu_create_route_aw,
            13, R.id.menu_multi_route, 14, R.id.menu_tt, 17, R.id.menu_stop_route, 21, R.id.menu_fly_mk, 25, R.id.menu_vet_mk_w,
            27, R.id.menu_sync_h, 28, R.id.menu_add_mark, 29, R.id.menu_del_mark, 30, R.id.menu_add_peleng, 31, R.id.menu_del_peleng,
            32, R.id.menu_add_rls, 33, R.id.menu_add_zt, 34, R.id.menu_del_zt, 39, R.id.menu_razrez, 42, R.id.menu_navcalc,
            44, R.id.menu_bomba, 45, R.id.menu_add_des, 46, R.id.menu_desant_2, 47, R.id.menu_target_point, 48, R.id.menu_prolet,
            49, R.id.menu_parad, 50, R.id.menu_axp, 51, R.id.menu_polosa, 52, R.id.menu_add_label, 58, R.id.menu_sim,
            59, R.id.menu_sputnik, 62, R.id.menu_vet_diss, 65, R.id.menu_create_cache, 66, R.id.menu_del_cache, 69, R.id.menu_layers, 72, R.id.menu_packet_del,
            73, R.id.menu_add_wp, 74, R.id.menu_add_ap, 75, R.id.menu_add_area, 76, R.id.menu_add_hold, 77, R.id.menu_add_aw,
            78, R.id.menu_fast, 81, R.id.menu_add_there, 83, R.id.menu_qfe_fakt};
    /**
     * Set by map taps and cleared after each tap command, so commands started any other way act at
     * cur_GP.
     */
    GeoPoint gp_Tap; // точка касания карты для команды (иначе - cur_GP)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gps_map, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Route-dependent items are disabled without an active route, and the timed-point item
        // also needs a timed point.
        boolean rou = N_rou_Active > -1 && N_rou_Active < routes.size();
        for (int id : new int[]{R.id.menu_tt, R.id.menu_move_ppm, R.id.menu_prolet, R.id.menu_bomba, R.id.menu_add_des,
                R.id.menu_desant_2, R.id.menu_target_point, R.id.menu_tzad_ppm})
            menu.findItem(id).setEnabled(rou && (id != R.id.menu_tzad_ppm || N_ppm_T_zad > -1));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Map items are handled here; anything else goes to the default handling.
        return menu_Action(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    void show(DialogFragment d) {
        // The tag is the class's simple name, which is how sim_Step finds the open simulator
        // dialog.
        d.show(getFragmentManager(), d.getClass().getSimpleName());
    }

    /** Точка для команд "здесь": касание карты или курсор (центр в режиме iv_To) как выбранный объект ppm_end. */
    GeoPoint set_PPM_end_Here() {
        // A new object each time, so earlier routes or dialogs holding ppm_end keep their own
        // copy.
        ppm_end = new PPM();
        set_Default_Param_PPM(ppm_end);
        // A copy of the tapped point, or of cur_GP, which in cursor mode is the cursor point.
        ppm_end.GP = new GeoPoint(gp_Tap != null ? gp_Tap : cur_GP);
        ppm_end.Name = getString(R.string.GPS_Point_Here);
        return ppm_end.GP;
    }

    /** Пункт меню карты (id из R.menu.gps_map); false - не пункт карты. */
    public boolean menu_Action(int id) {
        switch (id) {
            case R.id.menu_add_wp: case R.id.menu_add_ap: case R.id.menu_add_aw: case R.id.menu_add_area: case R.id.menu_add_hold:
                // Adding objects needs at least one database; otherwise a red toast is shown.
                if (nav_dbs == null || nav_dbs.isEmpty()) {
                    myToast.make_Red(this, R.string.DB_error_create_Obj, myToast.LONG).show();
                    break;
                }
                GeoPoint gp = set_PPM_end_Here();
                Bundle b = new Bundle();
                // id -1 tells the add dialogs to create a new object in the last used database.
                b.putInt("dbs", get_Last_DB_Use("last_DB_Use", 0));
                b.putInt("id", -1);
                b.putDouble("Lat", gp.getLatitude());
                b.putDouble("Lon", gp.getLongitude());
                if (id == R.id.menu_add_wp) { frag_Dialog_Add_WP.init(b); show(new frag_Dialog_Add_WP()); }
                if (id == R.id.menu_add_ap) { frag_Dialog_Add_AP.init(b); show(new frag_Dialog_Add_AP()); }
                if (id == R.id.menu_add_aw) { frag_Dialog_Add_AW.init(b); show(new frag_Dialog_Add_AW()); }
                if (id == R.id.menu_add_area) { frag_Dialog_Add_Area.init(b); show(new frag_Dialog_Add_Area()); }
                if (id == R.id.menu_add_hold) { frag_Dialog_Add_Hold.init(b); show(new frag_Dialog_Add_Hold()); }
                break;
            case R.id.menu_add_there: frag_Dialog_Otnosit_Obj.init(set_PPM_end_Here()); show(new frag_Dialog_Otnosit_Obj()); break;
            case R.id.menu_add_label: set_PPM_end_Here(); show(new frag_Dialog_Put_Label()); break;
            case R.id.menu_add_peleng: set_PPM_end_Here(); show(new frag_Dialog_Peleng()); break;
            case R.id.menu_add_rls: frag_Dialog_Add_RLS.init(set_PPM_end_Here(), ppm_end.Name); show(new frag_Dialog_Add_RLS()); break;
            case R.id.menu_fly_mk:
                set_PPM_end_Here();
                // An existing direct route is stopped, which returns to its parent route, before a
                // new course is set.
                if (dp_Route != null) stopRoute(false);
                show(new frag_Dialog_Fly_MK_zad());
                break;
            case R.id.menu_add_mark: // метка касания (прямоугольник, профиль, зона)
                RWE m = new RWE();
                m.GP = set_PPM_end_Here();
                touch_RWEs.add(m);
                break;
            case R.id.menu_del_mark: touch_RWEs.clear(); break;
            case R.id.menu_del_peleng: pelengs.clear(); break;
            case R.id.menu_add_zt:
                set_PPM_end_Here();
                ZAKREP z = new ZAKREP(ppm_end.Name, ppm_end.GP, 0);
                // The four rows of a new pin get the first allowed kinds, starting from kinds 1 to
                // 4.
                for (int i = 0; i < 4; i++) z.set_Vid(i, get_Valid_Vid(i + 1));
                // Pins are inserted at the front, so the newest gets index 0.
                zakrep.add(0, z);
                break;
            // Rows in aa_ILS carry pin indices, so they are cleared together with the pins.
            case R.id.menu_del_zt: zakrep.clear(); aa_ILS.clear(); break;
            case R.id.menu_del_rls: show(new frag_Dialog_Del_RLS()); break;
            case R.id.menu_create_route_aw: case R.id.menu_create_route_wp: case R.id.menu_create_route_str:
                frag_Dialog_Create_Route.init(id == R.id.menu_create_route_aw ? 0 : id == R.id.menu_create_route_wp ? 1 : 2);
                show(new frag_Dialog_Create_Route());
                break;
            case R.id.menu_multi_route: show(new frag_Dialog_Multi_Route()); break;
            case R.id.menu_tt: show(new frag_Dialog_TT()); break;
            case R.id.menu_move_ppm: show(new frag_Dialog_Move_PPM()); break;
            case R.id.menu_tzad_ppm: show(new frag_Dialog_Tzad_PPM()); break;
            case R.id.menu_polosa: show(new frag_Dialog_Polosa()); break;
            case R.id.menu_prolet: show(new frag_Dialog_Prolet()); break;
            case R.id.menu_parad: show(new frag_Dialog_Parad()); break;
            case R.id.menu_stop_route: stopRoute(true); break;
            case R.id.menu_vet_diss: show(new frag_Dialog_Vet_DISS()); break;
            case R.id.menu_vet_mk_w: show(new frag_Dialog_Vet_MK_W()); break;
            case R.id.menu_awerage_wind: show(f_d_Awerage_Wind); break;
            case R.id.menu_sync_h: show(new frag_Dialog_Sync_H()); break;
            case R.id.menu_qfe_fakt: show(new frag_Dialog_QFE_Fakt()); break;
            case R.id.menu_axp: show(new frag_Dialog_AXP()); break;
            // расчеты БП хранятся в карте: их результаты рисует overlayRoute
            case R.id.menu_bomba: show(f_d_Bomba = f_d_Bomba != null ? f_d_Bomba : new frag_Dialog_Bomba()); break;
            case R.id.menu_add_des: show(f_d_Desant_1 = f_d_Desant_1 != null ? f_d_Desant_1 : new frag_Dialog_Desant_1()); break;
            case R.id.menu_desant_2: show(f_d_Desant_2 = f_d_Desant_2 != null ? f_d_Desant_2 : new frag_Dialog_Desant_2()); break;
            case R.id.menu_target_point: show(f_d_Tar = f_d_Tar != null ? f_d_Tar : new frag_Dialog_Target_Point()); break;
            case R.id.menu_navcalc: show(new frag_Dialog_NavCalc()); break;
            case R.id.menu_razrez: show(new frag_Dialog_Razrez_GPS()); break;
            case R.id.menu_set_map: show(new frag_Dialog_Set_Map()); break;
            case R.id.menu_layers: show_Layers(); break;
            case R.id.menu_show_obj: show(new frag_Dialog_Show_Obj()); break;
            case R.id.menu_near_obj: show(new frag_Dialog_Near_Obj()); break;
            case R.id.menu_create_cache: show(new frag_Dialog_Create_Cache()); break;
            case R.id.menu_del_cache: show(new frag_Dialog_Cache_Map_Del()); break;
            case R.id.menu_packet_del: show(new frag_Dialog_Packet_Del()); break;
            case R.id.menu_save_list: show(new frag_Dialog_Save_List()); break;
            case R.id.menu_t_vzl: case R.id.menu_t_pos:
                frag_Dialog_Date_Time.init(id == R.id.menu_t_vzl ? T_vzl : T_pos, id == R.id.menu_t_vzl ? 5 : 6);
                show(new frag_Dialog_Date_Time());
                break;
            case R.id.menu_sim: show(new frag_Dialog_Sim()); break;
            case R.id.menu_sputnik: show(new frag_Dialog_Sputnik()); break;
            case R.id.menu_fast: show_Fast_Menu(); break;
            default: return false;
        }
        // Every handled item ends with a redraw; unknown ids return false without one.
        mapView.invalidate();
        return true;
    }

    /** Быстрое меню: команды из "com_Fast_Menu" (номера list_Commands через запятую). */
    void show_Fast_Menu() {
        // An unset option splits into one empty string, which falls back to the normal options
        // menu.
        final String[] com = Options.getString("com_Fast_Menu", "").split(",");
        if (com[0].isEmpty()) { openOptionsMenu(); return; }
        String[] all = getResources().getStringArray(R.array.list_Commands), names = new String[com.length];
        // Each number indexes R.array.list_Commands, e.g. "3,4" shows the names of commands 3 and
        // 4.
        for (int i = 0; i < com.length; i++) names[i] = all[Integer.parseInt(com[i])];
        new AlertDialog.Builder(this).setTitle(R.string.GPS_Fast).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) { exe_Command(Integer.parseInt(com[which])); }
        }).show();
    }

    /** Панель быстрого меню на карте ("show_F_Menu_P"/"_L"; вид - frag_Dialog_opt_F_Menu). */
    void set_Fast_Menu() {
        LinearLayout ll = findViewById(R.id.ll_F_Menu);
        ll.removeAllViews();
        String[] com = Options.getString("com_Fast_Menu", "").split(","), all = getResources().getStringArray(R.array.list_Commands);
        // The strip shows only when commands are set and the option for the current orientation is
        // on.
        boolean show = !com[0].isEmpty() && Options.getBoolean(st_ind.equals("ind_land") ? "show_F_Menu_L" : "show_F_Menu_P", false);
        ll.setVisibility(show ? View.VISIBLE : View.GONE);
        int fon = Options.getInt("color_F_Menu_Fon", Color.BLACK);
        for (int i = 0; show && i < com.length; i++) {
            final int c = Integer.parseInt(com[i]);
            TextView tv = new TextView(this);
            tv.setText(all[c]);
            tv.setTextSize(Options.getInt("F_Menu_Size_Font", 14));
            tv.setTextColor(Options.getInt("color_F_Menu_Text", Color.WHITE));
            // Transparent mode keeps the colour and sets alpha to 0x80.
            tv.setBackgroundColor(Options.getBoolean("trans_Fast_Menu", false) ? (fon & 0xFFFFFF) | 0x80000000 : fon); // полупрозрачный фон
            tv.setTypeface(null, Options.getBoolean("bold_Fast_Menu", false) ? Typeface.BOLD : Typeface.NORMAL);
            tv.setPadding(12, 8, 12, 8);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { exe_Command(c); }
            });
            ll.addView(tv);
        }
    }

    /** Список слоев карты (ozi_maps); касание строки - действия R.menu.layer_map_cm. */
    void show_Layers() {
        if (ozi_maps == null || ozi_maps.isEmpty()) { myToast.make_Blue(this, R.string.layer_map_Empty, myToast.SHORT).show(); return; }
        ArrayList<String> names = new ArrayList<>();
        for (OZI_MAP m : ozi_maps) names.add(m.getName());
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The dialog is kept so that deleting a layer can close it; the positions in its list
        // would no longer match.
        final AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.menu_layers_Maps).setView(lv).show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, final int pos, long l) {
                final OZI_MAP m = ozi_maps.get(pos);
                PopupMenu pm = new PopupMenu(gps_Map.this, v);
                pm.inflate(R.menu.layer_map_cm);
                pm.getMenu().findItem(R.id.menu_layer_Vis).setChecked(m.getVis());
                pm.getMenu().findItem(R.id.menu_layer_Crop).setChecked(m.getCrop());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.menu_layer_Vis) m.setVis(!m.getVis());
                        if (id == R.id.menu_layer_Crop) m.setCrop(!m.getCrop());
                        if (id == R.id.menu_layer_Alpha || id == R.id.menu_layer_Mask) {
                            // The layer's index and 0 (alpha) or 1 (mask) go to the slider dialog.
                            frag_Dialog_SeekBar.init(item.getTitle().toString(), pos, id == R.id.menu_layer_Alpha ? 0 : 1);
                            show(new frag_Dialog_SeekBar());
                        }
                        if (id == R.id.menu_layer_Del) { ozi_maps.remove(pos); dlg.dismiss(); }
                        mapView.invalidate();
                        return true;
                    }
                });
                pm.show();
            }
        });
    }

    /** Касание строки lv_GPS_ILS: закреп ("000".."999"), расчет БП ("-10...⊗"), заданное время ("-01...⧗"). */
    void ils_Row_Click(View v, int pos) {
        String s = aa_ILS.getItem(pos);
        // Tapping the time row opens the timed-point dialog, but only when a route with a timed
        // point is active.
        if (s.startsWith("-01")) { if (N_rou_Active > -1 && N_ppm_T_zad > -1) show(new frag_Dialog_Tzad_PPM()); return; }
        // "-10" rows give -1 (the BP row), rows with a three-digit key give that pin index (e.g.
        // "012…" gives 12), and all others give -2.
        final int n = s.startsWith("-10") ? -1 : s.matches("\\d{3}.*") ? Integer.parseInt(s.substring(0, 3)) : -2;
        if (n < -1 || n >= zakrep.size()) return; // строки захода (∠) без действий
        // The BP menu is used for the BP row and for pins that are BP intervals.
        final boolean bp = n < 0 || zakrep.get(n).isInterval_BP();
        PopupMenu pm = new PopupMenu(this, v);
        pm.inflate(bp ? R.menu.popup_bp_zakrep : R.menu.popup_zakrep);
        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_zakrep_Center) { iv_To.setVisibility(View.VISIBLE); cur_GP = new GeoPoint(zakrep.get(n).GP); setMapCenter(); }
                if (id == R.id.menu_zakrep_Vid) // следующий разрешенный вид первой строки закрепа
                    zakrep.get(n).set_Vid(0, get_Valid_Vid(zakrep.get(n).get_Vid(0) % (bo_Lock_WP.length - 1) + 1));
                if (id == R.id.menu_zakrep_Del) zakrep.remove(n);
                if (id == R.id.menu_zakrep_Del_All) zakrep.clear();
                if (id == R.id.menu_bp_Open) menu_Action(bo_bomba ? R.id.menu_bomba : bo_desant_1 ? R.id.menu_add_des
                        : bo_desant_2 ? R.id.menu_desant_2 : R.id.menu_target_point);
                if (id == R.id.menu_bp_Hide) {
                    // On the BP row, hiding turns off all four BP modes; on a pin it only clears
                    // bp_interval.
                    if (n < 0) bo_bomba = bo_desant_1 = bo_desant_2 = bo_tar_point = false;
                    else bp_interval = 0;
                }
                // The rows are cleared after any action, because removed pins shift the indices
                // the rows refer to.
                aa_ILS.clear();
                mapView.invalidate();
                return true;
            }
        });
        pm.show();
    }

    /** Касания элементов карты (list_Controls: 0 карта, 1 табло, 2 время, 3 ЛБУ) - команды frag_Dialog_Command. */
    void set_Taps() {
        lv_GPS_ILS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) { ils_Row_Click(v, pos); }
        });
        // Control numbers: 1 is the panel, 2 the time label, 3 the LBU labels. Tap kinds are 0
        // single, 1 long and 2 double.
        gv_GPS.setOnItemClickListener(new OnDBItemClickListener() {
            void onSingleClick(int position) { tap(1, 0); }
            void onDoubleClick(int position) { tap(1, 2); }
        });
        gv_GPS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) { return tap(1, 1); }
        });
        OnDBClickListener db = new OnDBClickListener() {
            // One listener serves three views and tells them apart by the id passed in; everything
            // but tv_Time counts as LBU.
            void onSingleClick(int id) { tap(id == R.id.tv_Time ? 2 : 3, 0); }
            void onDoubleClick(int id) { tap(id == R.id.tv_Time ? 2 : 3, 2); }
        };
        for (final View v : new View[]{tv_Time, tv_LBU_L, tv_LBU_R}) {
            v.setOnClickListener(db);
            v.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) { return tap(v == tv_Time ? 2 : 3, 1); }
            });
        }
    }

    /** Выполнить команду касания tap элемента control; false - команда не назначена. */
    boolean tap(int control, int tap) {
        // A command of 0 or less means none is assigned for that control and tap kind.
        int com = frag_Dialog_Command.get_Command(this, control, tap);
        if (com > 0) exe_Command(com);
        // gp_Tap is cleared even when no command ran, so a later command cannot use a stale tap
        // point.
        gp_Tap = null;
        return com > 0;
    }

    /** Касания самой карты: объект под пальцем ("R_Tap" % экрана, смещение "dX_Tap" px) - View_Obj, иначе команда. */
    final Overlay o_Tap = new Overlay() {
        public void draw(Canvas c, MapView mv, boolean shadow) { }

        GeoPoint at(MotionEvent e, MapView mv) {
            // The point is shifted up by dX_Tap pixels so it lies above the fingertip.
            IGeoPoint p = mv.getProjection().fromPixels((int) e.getX(), (int) e.getY() - Options.getInt("dX_Tap", 6));
            return gp_Tap = new GeoPoint(p.getLatitude(), p.getLongitude());
        }

        public boolean onSingleTapConfirmed(MotionEvent e, MapView mv) {
            GeoPoint gp = at(e, mv);
            // The search radius is the distance to a point R_Tap percent of the shorter side to
            // the right: 10 on a 1080×1920 screen is 108 px.
            IGeoPoint p2 = mv.getProjection().fromPixels((int) e.getX()
                    + Math.min(mv.getWidth(), mv.getHeight()) * Options.getInt("R_Tap", 10) / 100, (int) e.getY() - Options.getInt("dX_Tap", 6));
            HashMap<String, Object> obj = find_Obj(gp, gp.distanceTo(new GeoPoint(p2.getLatitude(), p2.getLongitude())));
            // With no object near, the single-tap command runs with gp_Tap still set.
            if (obj == null) return tap(0, 0);
            gp_Tap = null;
            viewDialog_Obj(obj);
            return true;
        }

        public boolean onLongPress(MotionEvent e, MapView mv) { at(e, mv); return tap(0, 1); }

        public boolean onDoubleTap(MotionEvent e, MapView mv) { at(e, mv); return tap(0, 2); }
    };

    /** Ближайший к gp объект в радиусе r, м: ППМ маршрутов (3), точки захода (5), аэродромы (0), точки (1), зоны ожидания (4). */
    HashMap<String, Object> find_Obj(GeoPoint gp, double r) {
        HashMap<String, Object> best = null;
        // Starting dmin at r means only objects inside the radius are taken, and each nearer hit
        // replaces the last.
        double dmin = r;
        // Route points report the route index in the dbs slot and kind 3; approach points use kind
        // 5.
        for (int i = 0; i < routes.size(); i++)
            for (int k = 0; k < routes.get(i).ppms.size(); k++)
                if (gp.distanceTo(routes.get(i).ppms.get(k).GP) <= dmin) { dmin = gp.distanceTo(routes.get(i).ppms.get(k).GP); best = obj(i, 3, k); }
        for (int k = 0; ils_Route != null && k < ils_Route.ppms.size(); k++)
            if (gp.distanceTo(ils_Route.ppms.get(k).GP) <= dmin) { dmin = gp.distanceTo(ils_Route.ppms.get(k).GP); best = obj(0, 5, k); }
        // Any route or approach hit wins, and the databases are then not searched.
        if (best != null || nav_dbs == null) return best;
        // A degree of latitude is taken as 111 km and longitude is widened by 1/cos(lat), with cos
        // floored at 0.01. 1110 m at latitude 60 gives 0.01° by 0.02°.
        double dLat = r / 111000d, dLon = dLat / Math.max(Math.cos(Math.toRadians(gp.getLatitude())), 0.01);
        String[] box = {String.valueOf(gp.getLatitude() - dLat), String.valueOf(gp.getLatitude() + dLat),
                String.valueOf(gp.getLongitude() - dLon), String.valueOf(gp.getLongitude() + dLon)};
        // The array index doubles as the object kind (0 airports, 1 points, 4 holds); empty slots
        // are skipped.
        String[] tables = {"airports", "wps", "", "", "holds"};
        for (int i = 0; i < nav_dbs.size(); i++) {
            // Databases switched off in bo_dbs are not searched.
            if (bo_dbs != null && i < bo_dbs.length && !bo_dbs[i]) continue;
            for (int t = 0; t < tables.length; t++) {
                if (tables[t].isEmpty()) continue;
                // try-with-resources closes the cursor even when the query fails because a table
                // is missing.
                try (Cursor c = nav_dbs.get(i).rawQuery("SELECT _id, Lat, Lon FROM " + tables[t]
                        + " WHERE Lat BETWEEN ? AND ? AND Lon BETWEEN ? AND ?", box)) {
                    while (c.moveToNext()) {
                        double d = gp.distanceTo(new GeoPoint(c.getDouble(1), c.getDouble(2)));
                        if (d <= dmin) { dmin = d; best = obj(i, t, c.getInt(0)); }
                    }
                } catch (RuntimeException e) { /* в базе нет таблицы */ }
            }
        }
        return best;
    }

    static HashMap<String, Object> obj(int dbs, int vid, int num) {
        // Packs the database index, object kind and row number under the keys viewDialog_Obj
        // reads.
        HashMap<String, Object> m = new HashMap<>();
        m.put("dbs", dbs);
        m.put("Vid", vid);
        m.put("Num", num);
        return m;
    }
}
