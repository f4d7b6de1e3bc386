/*
 * Main screen of the app: on startup it loads settings, theme, language and storage paths, asks
 * for runtime permissions, and restores the recent-calculations list from preferences. It then
 * switches android.R.id.content between two fragments: the main grid, whose tile index reaches
 * exe_Command, and the navigation-calculator menu, which is filled by the handleMessage callback
 * of handlerCalc. handlerCalc receives a menu or calculator title string and either refills the
 * menu list or records the title with addToLast and starts the matching calculator activity. The
 * static fields are set in onCreate and read by other classes, so onCreate must run before
 * anything uses them.
 */
package ixsavio.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import ixsavio.osm.OpenStreetMapTileProviderConstants;

import ixsavio.gps.dialogs.frag_Dialog_Pick_File;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Xron;
import ixsavio.pog.Pog;
import ixsavio.ras.BP180;
import ixsavio.ras.BPdog;
import ixsavio.ras.Bomb;
import ixsavio.ras.Des_Gr;
import ixsavio.ras.Des_Par;
import ixsavio.ras.Des_Sport;
import ixsavio.ras.GK;
import ixsavio.ras.GK_A_S;
import ixsavio.ras.Glissada;
import ixsavio.ras.Gradient;
import ixsavio.ras.H_DPRM;
import ixsavio.ras.H_QNH_QFE;
import ixsavio.ras.Hbez_A;
import ixsavio.ras.Hbez_E;
import ixsavio.ras.Hbez_K;
import ixsavio.ras.Hbez_M;
import ixsavio.ras.Krug;
import ixsavio.ras.MagVar;
import ixsavio.ras.NTS;
import ixsavio.ras.RGor;
import ixsavio.ras.Rez;
import ixsavio.ras.RubVoz;
import ixsavio.ras.SWt;
import ixsavio.ras.Sek;
import ixsavio.ras.Sun;
import ixsavio.ras.Time;
import ixsavio.ras.Turn;
import ixsavio.ras.Vet_2US;
import ixsavio.ras.Vet_2W;
import ixsavio.ras.Vet_3W;
import ixsavio.ras.Vet_DISS;
import ixsavio.ras.Vet_W;
import ixsavio.ras.Vist;
import ixsavio.ras.VstSun;
import ixsavio.ras.Zmey;
import ixsavio.ras.dA;
import ixsavio.ras.dH_Vy;
import ixsavio.ras.drop_V;
import ixsavio.ras.na_PPM_po_LBU;
import ixsavio.ras.na_ot_RNT;

public class IxsaVio extends Activity implements LoaderManager.LoaderCallbacks<String> {
    /**
     * Titles of recent calculations, newest first and at most 10; addToLast keeps it in step with
     * the preference keys last_Calc0..last_Calc9.
     */
    public static ArrayList<String> 			calcLast;			// последнем список
    /**
     * Shared default preferences; setLang can also fill it when it is called before onCreate.
     */
    public static SharedPreferences 			Options;			// Настройки и остальное
    public static String						version;
    /**
     * Root folder ending in a separator; the tile, airport and Routes paths are built by appending
     * to it.
     */
    public static String						pathIxsaVio;		// Общий путь для всех файлов
    /**
     * Airport folder; it falls back to pathIxsaVio + GPSMap/Airports when the stored folder no
     * longer exists.
     */
    public static String 						path_AP;			// Путь к файлам аэропортов
    /**
     * Null until onCreate runs; it is created on the UI thread, so its messages are handled there.
     */
    public static Handler 						handlerCalc;		// Хендлер основных расчетов

    /**
     * Set to null by exe_Command case 5 so that onResume builds a new instance on return.
     */
    frag_MainGrid 		f_mainGrid = new frag_MainGrid();
    /**
     * Its adapter holds the current menu list, and menuRs records which menu is shown;
     * onBackPressed uses menuRs to decide where Back goes.
     */
    frag_NavCalc 		f_navCalc = new frag_NavCalc();

    /**
     * Statics and the theme are set up before super.onCreate, because a theme has to be applied
     * before the activity's views are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options is loaded first because the theme choice and every path below are read from it.
        Options = PreferenceManager.getDefaultSharedPreferences(IxsaVio.this); // Настройки программы
        // The instanceof check installs the crash handler only once, so recreating the activity
        // does not stack handlers.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, true)); // Журнал сбоев для Error_Send
        // DarkTheme defaults to true, so a fresh install starts with the dark style.
        if (Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme); // Темная тема
        super.onCreate(savedInstanceState);

        // The screen stays on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Вкл экран

        // Runtime permissions exist only from Android 6.0 (API 23); older systems grant them at
        // install.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one of the seven permissions is missing, all seven are requested together
            // under request code 911, which onRequestPermissionsResult matches.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.INTERNET) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.BLUETOOTH) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED)
            {
                // Проверка на разрешения
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        911);
            }
        }

        // Проверка настроек, устанавливаем язык ...
        setLang(IxsaVio.this);

        // Получаем список папок
        pathIxsaVio = Options.getString("pathIxsaVio", Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "IxsaVio" + File.separator);
        // Путь к плиткам карт
        OpenStreetMapTileProviderConstants.TILE_PATH_BASE = new File(
                Options.getString("path_Tiles", pathIxsaVio + "GPSMap/Tiles"));
        // A stored tile path that no longer exists is removed from preferences, so the default
        // under pathIxsaVio is used now and on later starts.
        if (!OpenStreetMapTileProviderConstants.TILE_PATH_BASE.exists()) {
            Options.edit().remove("path_Tiles").apply();
            OpenStreetMapTileProviderConstants.TILE_PATH_BASE =
                    new File(pathIxsaVio + "GPSMap/Tiles");
        }
        // osmdroid is given the resolved tile folder as its cache, so the map reads tiles from the
        // same place.
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(OpenStreetMapTileProviderConstants.TILE_PATH_BASE);
        // Путь к аэродромам
        path_AP = Options.getString("path_AP", pathIxsaVio + "GPSMap/Airports");
        // Same fallback rule as for tiles: a missing stored folder is dropped from preferences and
        // replaced by the default.
        if (!new File(path_AP).exists()) {
            Options.edit().remove("path_AP").apply();
            path_AP = pathIxsaVio + "GPSMap/Airports";
        }

        // Runs after pathIxsaVio, the tile path and path_AP are resolved, since the folder check
        // depends on them.
        Files.checkFolder();// Проверяем папки и настройки

        // The list is rebuilt on every onCreate from the saved keys.
        calcLast = new ArrayList<>(); // Последние расчёты, не более 10

        // Reads last_Calc0..last_Calc9 in order and skips missing keys, so gaps close up; if only
        // keys 0 and 3 exist, the list is [key0, key3].
        for (int z = 0; z < 10; z++) {
            String la = Options.getString("last_Calc" + z, null);
            if (la != null) calcLast.add(la);
        }

        // Дополнительно проверяем загружать ли URL в асинхронном режиме
        if (!Options.getBoolean("link_Maps_Auto", false) && getLoaderManager()
                .initLoader(0, null, IxsaVio.this).isReset())
            getLoaderManager().initLoader(0, null, IxsaVio.this).forceLoad();

        // The version label comes from the installed package info of ixsavio.base.
        try {
            version = "IxsaVio v." + getPackageManager().getPackageInfo("ixsavio.base", 0).versionName;
        } catch (Exception e) {
            // On any lookup failure the label is empty instead of the app failing to start.
            version = "";
        }


        // Основной хандлер
        handlerCalc = new Handler(new Handler.Callback() {
            // The message's obj carries a menu or calculator title, compared with localized
            // strings. Menu titles refill f_navCalc's list and return early. Any other title is
            // first stored in the recent list and then checked against each calculator title. A
            // title that matches nothing is still added to the recent list. It returns false in
            // every case.
            @Override
            public boolean handleMessage(Message msg) {
                String com;
                // A message with no obj shows the top menu, the same as sending menu_Navig.
                if (msg.obj == null) com = getString(R.string.menu_Navig);
                else com = (String) msg.obj;

                // Если фрагмент не зарегистрирован, то новый
                if (f_navCalc == null || f_navCalc.adapter == null)
                    f_navCalc = new frag_NavCalc();

                // Главное меню
                if (com.equals(getString(R.string.menu_Navig))) {
                    // The top menu lists the five calculator groups plus Back; the group menus
                    // below follow the same pattern and set menuRs to their own title.
                    setTitle(R.string.menu_Navig);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_Calc_Navig));
                    f_navCalc.adapter.add(getString(R.string.menu_Calc_Manevr));
                    f_navCalc.adapter.add(getString(R.string.menu_Calc_H));
                    f_navCalc.adapter.add(getString(R.string.menu_Calc_Spec));
                    f_navCalc.adapter.add(getString(R.string.menu_Calc_Other));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Navig;
                    return false;
                }

                // Навигация
                if (com.equals(getString(R.string.menu_Calc_Navig))) {
                    setTitle(com);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_NTS));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_TAS));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_DISS));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_VetW));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_Vet2US));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_Vet2W));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_Vet3W));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_dA));
                    f_navCalc.adapter.add(getString(R.string.menu_Navig_dM));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Calc_Navig;
                    return false;
                }
                // Маневрирование
                if (com.equals(getString(R.string.menu_Calc_Manevr))) {
                    setTitle(com);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Krug));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Glissada));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Turn));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Zmey));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Gradient));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_SWt));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_dH));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_naRNT));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_LBU));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_Drop_V));
                    f_navCalc.adapter.add(getString(R.string.menu_Manevr_R));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Calc_Manevr;
                    return false;
                }
                // Высоты
                if (com.equals(getString(R.string.menu_Calc_H))) {
                    setTitle(com);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_H_QNH));
                    f_navCalc.adapter.add(getString(R.string.menu_H_DPRM));
                    f_navCalc.adapter.add(getString(R.string.menu_H_Ha));
                    f_navCalc.adapter.add(getString(R.string.menu_H_Hk));
                    f_navCalc.adapter.add(getString(R.string.menu_H_Hm));
                    f_navCalc.adapter.add(getString(R.string.menu_H_He));
                    f_navCalc.adapter.add(getString(R.string.menu_H_FL));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Calc_H;
                    return false;
                }
                // Поражение
                if (com.equals(getString(R.string.menu_Calc_Spec))) {
                    setTitle(com);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_ParP));
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_ParG));
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_ParS));
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_Bomb));
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_BPdog));
                    f_navCalc.adapter.add(getString(R.string.menu_Spec_BP180));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Calc_Spec;
                    return false;
                }
                // Прочее
                if (com.equals(getString(R.string.menu_Calc_Other))) {
                    setTitle(com);
                    f_navCalc.adapter.clear();
                    f_navCalc.adapter.add(getString(R.string.menu_Other_Calc));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_Sek));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_Sun));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_VstSun));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_GK));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_GK_A_S));
                    f_navCalc.adapter.add(getString(R.string.menu_Other_Dmax));
                    f_navCalc.adapter.add(getString(R.string.st_Back));
                    f_navCalc.menuRs = R.string.menu_Calc_Other;
                    return false;
                }

                // Only calculator titles reach this point, so group menus never enter the recent
                // list.
                addToLast(com);  // Добавляем в "Послединие"

                // The checks are independent ifs, so a title starts one activity only as long as
                // no two resource strings are equal.
                if (com.equals(getString(R.string.menu_Navig_NTS)))
                    startActivity(new Intent(IxsaVio.this, NTS.class));
                if (com.equals(getString(R.string.menu_Navig_TAS)))
                    startActivity(new Intent(IxsaVio.this, Vist.class));
                if (com.equals(getString(R.string.menu_Navig_DISS)))
                    startActivity(new Intent(IxsaVio.this, Vet_DISS.class));
                if (com.equals(getString(R.string.menu_Navig_VetW)))
                    startActivity(new Intent(IxsaVio.this, Vet_W.class));
                if (com.equals(getString(R.string.menu_Navig_Vet2US)))
                    startActivity(new Intent(IxsaVio.this, Vet_2US.class));
                if (com.equals(getString(R.string.menu_Navig_Vet2W)))
                    startActivity(new Intent(IxsaVio.this, Vet_2W.class));
                if (com.equals(getString(R.string.menu_Navig_Vet3W)))
                    startActivity(new Intent(IxsaVio.this, Vet_3W.class));
                if (com.equals(getString(R.string.menu_Navig_dA)))
                    startActivity(new Intent(IxsaVio.this, dA.class));
                if (com.equals(getString(R.string.menu_Navig_dM)))
                    startActivity(new Intent(IxsaVio.this, MagVar.class));
                if (com.equals(getString(R.string.menu_Manevr_Krug)))
                    startActivity(new Intent(IxsaVio.this, Krug.class));
                if (com.equals(getString(R.string.menu_Manevr_Glissada)))
                    startActivity(new Intent(IxsaVio.this, Glissada.class));
                if (com.equals(getString(R.string.menu_Manevr_Turn)))
                    startActivity(new Intent(IxsaVio.this, Turn.class));
                if (com.equals(getString(R.string.menu_Manevr_Zmey)))
                    startActivity(new Intent(IxsaVio.this, Zmey.class));
                if (com.equals(getString(R.string.menu_Manevr_Gradient)))
                    startActivity(new Intent(IxsaVio.this, Gradient.class));
                if (com.equals(getString(R.string.menu_Manevr_SWt)))
                    startActivity(new Intent(IxsaVio.this, SWt.class));
                if (com.equals(getString(R.string.menu_Manevr_dH)))
                    startActivity(new Intent(IxsaVio.this, dH_Vy.class));
                if (com.equals(getString(R.string.menu_Manevr_naRNT)))
                    startActivity(new Intent(IxsaVio.this, na_ot_RNT.class));
                if (com.equals(getString(R.string.menu_Manevr_LBU)))
                    startActivity(new Intent(IxsaVio.this, na_PPM_po_LBU.class));
                if (com.equals(getString(R.string.menu_Manevr_Drop_V)))
                    startActivity(new Intent(IxsaVio.this, drop_V.class));
                if (com.equals(getString(R.string.menu_Manevr_R)))
                    startActivity(new Intent(IxsaVio.this, RubVoz.class));
                if (com.equals(getString(R.string.menu_H_QNH)))
                    startActivity(new Intent(IxsaVio.this, H_QNH_QFE.class));
                if (com.equals(getString(R.string.menu_H_DPRM)))
                    startActivity(new Intent(IxsaVio.this, H_DPRM.class));
                if (com.equals(getString(R.string.menu_H_Ha)))
                    startActivity(new Intent(IxsaVio.this, Hbez_A.class));
                if (com.equals(getString(R.string.menu_H_Hk)))
                    startActivity(new Intent(IxsaVio.this, Hbez_K.class));
                if (com.equals(getString(R.string.menu_H_Hm)))
                    startActivity(new Intent(IxsaVio.this, Hbez_M.class));
                if (com.equals(getString(R.string.menu_H_He)))
                    startActivity(new Intent(IxsaVio.this, Hbez_E.class));
                // Builds a flight-level table as text and shows it in Rez instead of opening a
                // calculator screen.
                if (com.equals(getString(R.string.menu_H_FL))) {
                    StringBuilder rs = new StringBuilder();
                    // For h = 1..20, it pairs FL(20h − 10) for tracks 0°–179° with FL(20h) for
                    // 180°–359°; h = 1 gives FL10 and FL20, h = 20 gives FL390 and FL400. The
                    // extra space pads two-digit levels (h < 6 for the first column, h < 5 for the
                    // second) so the columns line up with three-digit ones.
                    for (int h = 1; h < 21; h++) {
                        rs.append("FL").append(h * 2 * 10 - 10).append((h < 6) ? " " : "")
                                .append(" ( 0°").append(" - 179° )").append(" - ")
                                .append(F.FL(h * 2 * 10 - 10)).append("м.\n")
                                .append("FL").append(h * 2 * 10).append((h < 5) ? " " : "")
                                .append(" (180°").append("-359°)").append(" - ")
                                .append(F.FL(h * 2 * 10)).append("м.\n");
                    }
                    // Above FL400 the step becomes 40: for h = 1..9 it pairs FL(40h + 370) with
                    // FL(40h + 390), from FL410/FL430 up to FL730/FL750.
                    for (int h = 1; h < 10; h++) {
                        rs.append("FL").append(h * 4 * 10 + 370)
                                .append(" ( 0°").append(" - 179° )").append(" - ")
                                .append(F.FL(h * 4 * 10 + 370)).append("м.\n")
                                .append("FL").append(h * 4 * 10 + 390)
                                .append(" (180°").append("-359°)").append(" - ")
                                .append(F.FL(h * 4 * 10 + 390)).append("м.\n");
                    }
                    // Closing line telling the reader the table goes on.
                    rs.append("и т.д. ...");
                    // Rez receives the text under the extras Title and Rez.
                    Intent i = new Intent(IxsaVio.this, Rez.class);
                    i.putExtra("Title", getString(R.string.menu_H_FL));
                    i.putExtra("Rez", rs.toString());
                    startActivity(i);
                }
                if (com.equals(getString(R.string.menu_Spec_ParP)))
                    startActivity(new Intent(IxsaVio.this, Des_Par.class));
                if (com.equals(getString(R.string.menu_Spec_ParG)))
                    startActivity(new Intent(IxsaVio.this, Des_Gr.class));
                if (com.equals(getString(R.string.menu_Spec_ParS)))
                    startActivity(new Intent(IxsaVio.this, Des_Sport.class));
                if (com.equals(getString(R.string.menu_Spec_Bomb)))
                    startActivity(new Intent(IxsaVio.this, Bomb.class));
                if (com.equals(getString(R.string.menu_Spec_BPdog)))
                    startActivity(new Intent(IxsaVio.this, BPdog.class));
                if (com.equals(getString(R.string.menu_Spec_BP180)))
                    startActivity(new Intent(IxsaVio.this, BP180.class));
                if (com.equals(getString(R.string.menu_Other_Calc)))
                    startActivity(new Intent(IxsaVio.this, Time.class));
                if (com.equals(getString(R.string.menu_Other_GK)))
                    startActivity(new Intent(IxsaVio.this, GK.class));
                if (com.equals(getString(R.string.menu_Other_GK_A_S)))
                    startActivity(new Intent(IxsaVio.this, GK_A_S.class));
                if (com.equals(getString(R.string.menu_Other_Sek)))
                    startActivity(new Intent(IxsaVio.this, Sek.class));
                if (com.equals(getString(R.string.menu_Other_Sun)))
                    startActivity(new Intent(IxsaVio.this, Sun.class));
                if (com.equals(getString(R.string.menu_Other_VstSun)))
                    startActivity(new Intent(IxsaVio.this, VstSun.class));
                if (com.equals(getString(R.string.menu_Other_Dmax)))
                    startActivity(new Intent(IxsaVio.this, RGor.class));

                return false;
            }
        });
    }

    /**
     * Handles only request 911 from onCreate; other request codes go only to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 911) {
            for (int i : grantResults) // Если хотя бы одного запрета - ОШИБКА
                if (i != PackageManager.PERMISSION_GRANTED) {
                    // A single denied permission closes the activity after a red toast.
                    myToast.make_Red(IxsaVio.this,
                            "Sorry, the app was not allowed to permissons. Closed.",
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            // Reached when nothing was denied, which includes an empty grantResults array, so the
            // green toast also appears in that case.
            myToast.make_Green(IxsaVio.this, "The app was allowed to permissons.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the main grid on each resume unless the calculator menu is currently attached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Builds the grid again after exe_Command case 5 has cleared it.
        if (f_mainGrid == null) f_mainGrid = new frag_MainGrid();

        // Using replace rather than add keeps only one fragment in android.R.id.content.
        if (!f_navCalc.isAdded()) getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, f_mainGrid).commit();
    }

    // На главный экран
    @Override
    public void onBackPressed() {
        // Back from the grid closes any open gps_Map navigation databases and nulls the array
        // before leaving the activity.
        if (f_mainGrid.isVisible()) {
            // Null entries in the array are skipped.
            if (gps_Map.nav_dbs != null) for (SQLiteDatabase t : gps_Map.nav_dbs) if (t != null) t.close();
            gps_Map.nav_dbs = null;
            super.onBackPressed();
        } else if (f_navCalc.isAdded()) {
            // From the top calculator menu Back returns to the grid; from a group menu it goes to
            // the top menu through startCalc.
            if (f_navCalc.menuRs == R.string.menu_Navig) getFragmentManager()
                    .beginTransaction().replace(android.R.id.content, f_mainGrid).commit();
            else f_navCalc.startCalc(getString(R.string.menu_Navig));
        }
    }

    // Добавляем в список последних действий
    public static void addToLast(String name) {
        // Blank or whitespace-only titles are ignored; otherwise the title is stored trimmed.
        if (name.trim().length() < 1) return;
        // A LinkedHashSet keeps insertion order and drops duplicates, so a repeated title moves to
        // the front instead of appearing twice.
        Set<String> set = new LinkedHashSet<>();
        set.add(name.trim());
        // The new title is followed by at most the first nine old entries, so the list stays at 10
        // or fewer; [A, B, C] plus B gives [B, A, C].
        for (int i = 0; i < calcLast.size(); i++) if (i <= 8) set.add(calcLast.get(i));
        calcLast.clear();
        calcLast.addAll(set);
        // Each index is written back to last_Calc + index, matching the keys onCreate reads.
        for (int i = 0; i < calcLast.size(); i++)
            Options.edit().putString("last_Calc" + i, calcLast.get(i)).apply();
    }

    /**
     * Static so other screens can apply the saved language to their own Context.
     */
    public static void setLang(Context context) {
        // Fills Options when this runs before onCreate has set it.
        if (Options == null) Options = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = Options.getString("Lang", "ru"); // По умолчанию русский
        // The default is "ru", and an empty stored value also falls back to Russian.
        Locale loc = !lang.isEmpty() ? new Locale(lang) : new Locale("ru");
        Locale.setDefault(loc);
        Configuration conf = context.getResources().getConfiguration();
        // setLocale and setLayoutDirection exist from API 17; older versions set the public locale
        // field instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(loc);
            conf.setLayoutDirection(loc);
        }
        else conf.locale = loc;
        // Pushes the changed configuration into this context's resources, so strings read
        // afterwards use the chosen language.
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }

    // Команды главного экрана
    void exe_Command(int ii) {
        // Runs one main-screen action picked by index 0–7; any other value does nothing.
        switch (ii) {
            case 0: {
                // Закрываем базы и открываем карту
                if (gps_Map.nav_dbs != null) for (SQLiteDatabase t : gps_Map.nav_dbs) if (t != null) t.close();
                // The databases are closed before the map opens, and the route list is cleared so
                // the map starts with no route.
                gps_Map.nav_dbs = null;
                gps_Map.routes.clear();
                startActivity(new Intent(IxsaVio.this, gps_Map.class));
                break;
            }
            // Clears the routes, then opens the file picker in mode 0 on the Routes folder under
            // pathIxsaVio.
            case 1: { // Выбор файла маршрута
                gps_Map.routes.clear();
                // The picker is configured through the static init before the dialog instance is
                // created and shown.
                frag_Dialog_Pick_File.init(0, pathIxsaVio + "Routes" + File.separator);
                (new frag_Dialog_Pick_File()).show(getFragmentManager(), "frag_Dialog_Pick_File");
                break;
            }
            case 2: {
                // menuRs is reset first so the calculator menu always opens at its top level.
                f_navCalc.menuRs = R.string.menu_Navig; // Вначале
                getFragmentManager().beginTransaction().replace(android.R.id.content, f_navCalc).commit();
                break;
            }
            // Последние расчеты, стоит ли показывать
            case 3: {
                // With no recent titles, no dialog is shown.
                if (calcLast.size() < 1) return;
                // Each list item is a stored title. Tapping one sends it through
                // f_navCalc.startCalc, the same route as choosing it from the menu. Because the
                // dialog is not cancelable, it closes only through an item or the Cancel button.
                AlertDialog.Builder b = new AlertDialog.Builder(IxsaVio.this)
                        .setTitle(R.string.menu_Last_Calc)
                        .setItems(calcLast.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                f_navCalc.startCalc(calcLast.get(item));
                            }
                        }).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setCancelable(false);
                // The dialog is created and shown each time, from the current contents of
                // calcLast.
                b.create().show();
                break;
            }
            case 4: {
                // Opens the Pog screen.
                startActivity(new Intent(IxsaVio.this, Pog.class));
                break;
            }
            case 5: {
                // Opens the Options screen; clearing f_mainGrid makes onResume create a new grid
                // when the user comes back.
                startActivity(new Intent(IxsaVio.this, Options.class));
                f_mainGrid = null;
                break;
            }
            case 6: {
                startActivity(new Intent(IxsaVio.this, gps_Xron.class));
                break;
            }
            case 7: {
                // Closes the navigation databases the same way as leaving with Back, then finishes
                // the activity.
                if (gps_Map.nav_dbs != null) for (SQLiteDatabase t: gps_Map.nav_dbs) if (t != null) t.close();
                gps_Map.nav_dbs = null;
                finish();
                break;
            }
            default: break;
        }
    }

    /**
     * Loader id 0 is started from onCreate only when link_Maps_Auto is false. initLoader returns
     * the existing loader if there is one, and forceLoad runs only if that loader is in the reset
     * state.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The loader receives this context together with the shared preferences.
        return new load_URL_Tile(this, Options);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }
}
