/*
 * Runs one of three jobs on a loader thread, chosen by Bundle flags. It can export records from a
 * list of SQLite object files to KML, GPX, a comma-separated waypoint file, a UDB-style text file
 * or TXT blocks. It can import such text files into one freshly cleared .pnd database. Or it can
 * open every .pnd and .pna file in the GPSMap folder into the shared lists on gps_Map. Export
 * takes precedence over import, and import over loading. Progress and the final summary go to the
 * static handler of frag_Dialog_Load_Objects whenever it is set. The import parsers share the
 * als_Obj line buffer, the cur_2 counter, the pos index and the open db_txt, so they must run in
 * sequence on this one thread.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;

public class load_Objects extends AsyncTaskLoader<String> {
    private final Resources res;
    /**
     * Target of every import insert. It is opened only by createDB in the import branch, so the
     * add_* helpers that write to it can run only after that point.
     */
    private SQLiteDatabase db_txt;

    /**
     * The export flag is tested first in loadInBackground. When it is set, import and loading
     * never run in the same call, even if their flags are set too.
     */
    private boolean bo_import;
    /**
     * The nav and alt loads are independent ifs, so both can run in one call. nav runs first, and
     * if the GPSMap folder cannot be listed it returns before alt is tried.
     */
    private boolean bo_nav;
    private boolean bo_alt;
    private boolean bo_export;
    /**
     * These filters are checked only in txt_check_and_add_Obj, so they affect TXT, UDB-style and
     * KML imports. The waypoint-file and GPX imports call add_WP_to_DB directly and ignore bo_WP.
     */
    private boolean bo_AP, bo_WP, bo_Area;
    /**
     * Selects the export format: 0 TXT, 1 UDB-style text, 2 comma-separated .wpt, 3 KML, 4 GPX.
     * Any other value, including the default -1, writes no file and returns an empty summary.
     */
    private int type_exp;
    /**
     * als_Obj holds the lines of one text object; its first line must carry the block marker that
     * txt_check_and_add_Obj dispatches on. al_files holds the database paths to export or the text
     * files to import.
     */
    private ArrayList<String> als_Obj, al_files;
    /**
     * Raw KML text inserted once after the document name. The styleUrl ids written for waypoints,
     * airports and runways refer to styles defined in this text.
     */
    private String st_kml_styles;
    /**
     * name_pnd is a file name inside GPSMap that createDB clears and fills. name_exp is a base
     * name; each export branch appends its own extension.
     */
    private String name_pnd, name_exp;
    /**
     * Scratch airport shared by the KML export, the UDB-style export, the TXT export and the
     * column migration. Each use overwrites its fields, so it carries no state between records.
     */
    AP ap;
    GeoMag gm;
    /**
     * Scratch array reused by the KML parser and add_Area. It is only valid right after the split
     * that fills it.
     */
    private String[] stSplit;
    /**
     * Reset to 0 for each imported file and pre-incremented by every per-object handler, so the
     * first object of a file reports 1.
     */
    private int cur_2;    // Счетчик обработанных объектов
    /**
     * Shared index kept as a field rather than a local. Many loops reuse it, and the .wpt export
     * uses it as the running record number, so code that changes pos must not run inside another
     * loop that is counting with it.
     */
    private int pos;

    /**
     * Reads all options from the Bundle. With a null Bundle every flag stays false and type_exp
     * stays 0, so loadInBackground reaches its end with an empty summary and does nothing.
     */
    public load_Objects(Context context, Bundle b) {
        super(context);
        res = context.getResources();

        ap = new AP();
        // Preset because the export later calls ap.GP.setCoords, which needs an existing point to
        // update.
        ap.GP = new GeoPoint(0.0, 0.0);
        gm = new GeoMag();

        // Загружаем стили для kml-экспорта
        try {
            // The styles are read from the app assets once per loader rather than once per export
            // pass.
            st_kml_styles = Files.readStream(context.getAssets().open("styles_kml.txt"));
        } catch (IOException e) {
            // With the asset missing, the KML is still written, but without any style definitions.
            st_kml_styles = "";
        }

        if (b != null){
            // Defaults when a key is absent: import and export false, nav true, alt false, AP, WP
            // and Area true, type_exp -1, name_pnd "import_file.pnd", name_exp empty.
            bo_import   = b.getBoolean("import", false);
            bo_export   = b.getBoolean("export", false);
            type_exp   = b.getInt("type_exp", -1);
            al_files    = b.getStringArrayList("al_files");
            name_pnd   = b.getString("file_pnd", "import_file.pnd");
            name_exp     = b.getString("file_exp", "");
            bo_nav  = b.getBoolean("nav", true);
            bo_alt  = b.getBoolean("alt", false);
            bo_AP   = b.getBoolean("AP", true);
            bo_WP   = b.getBoolean("WP", true);
            bo_Area = b.getBoolean("Area", true);
        }
    }

    @Override
    public String loadInBackground() {
        File dir, file;
        String[] files;
        StringBuilder sb = new StringBuilder();

        // *************************** Загрузка объектов *****************************************
        if (bo_export){
            // ---------------------------------- ЭКСПОРТИРУЕМ объекты --------------------------------------
            if (al_files.size()<1) {
                // An empty file list is reported with the GPS_Null_List_DB text both to the dialog
                // and as the result. No file is written.
                endLoad(res.getString(R.string.GPS_Null_List_DB));
                return res.getString(R.string.GPS_Null_List_DB);
            }
            // ------------ GOOGLE EARTH EXPORT-------------------
            if (type_exp==3) {
                // Изпользуем KML-файлы
                XmlSerializer xml = Xml.newSerializer();
                // The whole document is built in memory and written to disk only after
                // endDocument. A failure part-way therefore leaves any earlier file with this name
                // untouched.
                StringWriter string_w = new StringWriter();
                try {
                    // The output goes to GPSMap under IxsaVio.pathIxsaVio. If the parent folder is
                    // missing and cannot be created, the export stops with an Error line before
                    // anything is serialized.
                    file = new File(IxsaVio.pathIxsaVio+"GPSMap/"+name_exp+".kml");
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
                        sb.append(name_exp).append(".kml - ").append(res.getString(R.string.st_Error)).append("\n");
                        endLoad(sb.toString().trim());
                        return sb.toString().trim();
                    }
                    // The serializer and the raw string_w.write calls share one StringWriter. Each
                    // xml.flush() before a raw write pushes the serializer's pending output out
                    // first, so the line break lands after the previous tag. Dropping a flush
                    // would misplace the layout text.
                    xml.setOutput(string_w);
                    xml.startDocument("UTF-8", true);
                    xml.flush();

                    // Line breaks and the Files.getTab text for the current depth are written raw
                    // between serializer events. The serializer itself adds no layout, so the
                    // file's structure comes entirely from these writes.
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "kml");
                    xml.attribute("", "xmlns", "http://earth.google.com/kml/2.2");
                    xml.attribute("", "creator", IxsaVio.version);
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "Document");
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    xml.text("Export from PND files");
                    xml.endTag("", "name");
                    xml.flush();

                    // The style text goes in raw, so it is not escaped by the serializer and must
                    // already be valid KML.
                    string_w.write("\r\n"+Files.getTab(xml.getDepth())+st_kml_styles);
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    // The first of three top-level folders: Waypoints, Airports, Areas. Each
                    // folder loops over every file in al_files again and reopens it.
                    xml.startTag("", "Folder");
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    xml.text("Waypoints");
                    xml.endTag("", "name");

                    // ---------------------------------------- запишем wpt из базы ------------
                    String type;
                    StringBuilder sb_desc;
                    // SELECT * is read by position, so the indices follow the wps layout from
                    // createDB: 1 Name, 2 Sign, 3 Freq, 4 Type, 5 Usage, 6 Lat, 7 Lon, 8 H.
                    // Reordering that table's columns would shift every field here.
                    for (int i=0; i<al_files.size(); i++) {
                        Cursor cur = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null).
                                rawQuery("SELECT * FROM wps", null);

                        // A type 0 message starts a new file section. It carries the file name
                        // plus section label, the file index cur_1 out of tot_1, and resets cur_2
                        // to 0.
                        if (frag_Dialog_Load_Objects.handler != null){
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("type", 0);
                            b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.st_navWPT));
                            b.putInt("cur_1", i);
                            b.putInt("tot_1", al_files.size());
                            b.putInt("cur_2", 0);
                            msg.setData(b);
                            frag_Dialog_Load_Objects.handler.sendMessage(msg);
                        }

                        if (cur.moveToFirst()){
                            do {
                                // A type 1 message per row carries only cur_2, set to the 0-based
                                // cursor position.
                                if (frag_Dialog_Load_Objects.handler != null){
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putInt("type", 1);
                                    b.putInt("cur_2", cur.getPosition());
                                    msg.setData(b);
                                    frag_Dialog_Load_Objects.handler.sendMessage(msg);
                                }

                                // The description uses the same key=value keys that add_WP reads
                                // back. kml_check_Placemark returns a Point description unchanged
                                // when it contains "GP=", so a re-imported file restores these
                                // fields. Example:
                                // "Name=ABC\nType=NDB\nUsage=BOTH\nH=120.0\nGP=59.9 30.5".
                                sb_desc = new StringBuilder();
                                sb_desc.append("Name=").append(cur.getString(1)).append("\n");
                                // ID and Freq lines appear only for non-empty Sign and Freq. Name,
                                // Type, Usage, H and GP are always written.
                                if (cur.getString(2).length()>0){
                                    sb_desc.append("ID=").append(cur.getString(2)).append("\n");
                                }
                                sb_desc.append("Type=").append(cur.getString(4)).append("\n");
                                sb_desc.append("Usage=").append(cur.getString(5)).append("\n");
                                if (cur.getString(3).length()>0){
                                    sb_desc.append("Freq=").append(cur.getString(3)).append("\n");
                                }
                                sb_desc.append("H=").append(cur.getDouble(8)).append("\n");
                                sb_desc.append("GP=").append(cur.getDouble(6)).append(" ").append(cur.getDouble(7));

                                // The upper-cased Type is compared with each fixed name. The names
                                // are distinct, so at most one test matches. Any other type keeps
                                // this default value.
                                type = "#wpt_user.png";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("FIX"))        type = "#wpt_fix";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("FIX-NR"))    type = "#wpt_fix_nr";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("NDB"))        type = "#wpt_ndb";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("NDB-DME"))        type = "#wpt_ndb_dme";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("VOR"))        type = "#wpt_vor";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("DME"))        type = "#wpt_dme";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("VOR-DME"))    type = "#wpt_vor_dme";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("OPRM"))        type = "#wpt_oprm";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("OPRS"))        type = "#wpt_oprs";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("RSBN"))        type = "#wpt_rsbn";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("RNAV"))        type = "#wpt_rnav";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("RNAV-NR"))    type = "#wpt_rnav_nr";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("WPT"))        type = "#wpt_wpt";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TWPT"))        type = "#wpt_twpt";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TACAN"))        type = "#wpt_tacan";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("VORTAC"))        type = "#wpt_vortac";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("OBST"))        type = "#wpt_obst";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("OBST-LT"))        type = "#wpt_wps/obst_lt";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("DESANT"))        type = "#wpt_desant";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TARGET"))        type = "#wpt_target";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-L"))        type = "#wpt_town_l";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-M"))        type = "#wpt_town_m";
                                if (cur.getString(4).toUpperCase(Locale.getDefault()).equals("TOWN-S"))        type = "#wpt_town_s";

                                // Each Placemark follows the same flush, raw break, tag pattern.
                                // Name, description, style and one Point are written inside it.
                                xml.flush();
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Placemark");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "name");
                                xml.text(cur.getString(1));
                                xml.endTag("", "name");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "description");
                                xml.text(sb_desc.toString().trim());
                                xml.endTag("", "description");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "styleUrl");
                                xml.text(type);
                                xml.endTag("", "styleUrl");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Point");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "coordinates");
                                // KML coordinates are lon,lat,alt, so column 7 comes before column
                                // 6 and altitude is always 0. Example: Lat 59.9 and Lon 30.5
                                // become "30.5,59.9,0".
                                xml.text(cur.getDouble(7)+","+cur.getDouble(6)+","+0);
                                xml.endTag("", "coordinates");
                                xml.flush();

                                // Before endTag, getDepth still counts the element being closed.
                                // Subtracting one lines the closing tag up with its opening tag.
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Point");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Placemark");

                            } while(cur.moveToNext());
                        }
                        // The cursor is closed per file before the next file is opened.
                        cur.close();
                    }

                    xml.flush();
                    // The Waypoints folder is closed at depth minus one for the same alignment
                    // reason as Point and Placemark.
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "Folder");
                    // ---------------------------------------- закончим запись WPT ------------

                    // ---------------------------------------- запишем Airports ------------
                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    // Airports get their own folder. This pass reopens every file and reads the
                    // airports table.
                    xml.startTag("", "Folder");
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    xml.text("Airports");
                    xml.endTag("", "name");

                    for (int i=0; i<al_files.size(); i++) {
                        // Airport columns by position: 1 iD, 2 Name, 3 Town, 4 Lat, 5 Lon, 6 H, 7
                        // Type, 8 Usage, 9 Info, 10 Com, 11 UTC, 12 show, 13 rwes blob.
                        Cursor cur = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null).
                                rawQuery("SELECT * FROM airports", null);

                        if (frag_Dialog_Load_Objects.handler != null){
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("type", 0);
                            b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.st_AirField));
                            b.putInt("cur_1", i);
                            b.putInt("tot_1", al_files.size());
                            b.putInt("cur_2", 0);
                            msg.setData(b);
                            frag_Dialog_Load_Objects.handler.sendMessage(msg);
                        }

                        if (cur.moveToFirst()){
                            do {
                                if (frag_Dialog_Load_Objects.handler != null){
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putInt("type", 1);
                                    b.putInt("cur_2", cur.getPosition());
                                    msg.setData(b);
                                    frag_Dialog_Load_Objects.handler.sendMessage(msg);
                                }

                                // The shared ap is refilled for each row. ap.set_rwes receives the
                                // blob so that ap.rwes() supplies this airport's runway ends for
                                // the placemarks written after it.
                                ap.iD = cur.getString(1);
                                ap.Name = cur.getString(2);
                                ap.Town = cur.getString(3);
                                ap.GP.setCoords(cur.getDouble(4), cur.getDouble(5));
                                ap.H = cur.getInt(6);
                                ap.Type = cur.getString(7);
                                ap.Usage = cur.getString(8);
                                ap.Info = cur.getString(9);
                                ap.Com = cur.getString(10);
                                ap.UTC = cur.getString(11);
                                ap.show = cur.getInt(12);
                                ap.set_rwes(cur.getBlob(13));

                                // The description always contains "Town=" and "GP=". The KML
                                // import recognises an airport by "Town=", and add_AP reads the
                                // keys back.
                                sb_desc = new StringBuilder();
                                sb_desc.append("ID=").append(ap.iD).
                                        append("\nName=").append(ap.Name).
                                        append("\nTown=").append(ap.Town).
                                        append("\nType=").append(ap.Type);
                                if (!ap.Usage.isEmpty()) sb_desc.append("\nUsage=").append(ap.Usage);
                                if (!ap.Info.isEmpty()) sb_desc.append("\nInfo=").append(ap.Info);
                                sb_desc.append("\nGP=").append((float) ap.GP.getLatitude()).append(" ").append((float) ap.GP.getLongitude()).append("\n").
                                        append("H=").append((float) ap.H).
                                        append("\nUTC=").append(cur.getString(11)).
                                        append("\nshow=").append(cur.getInt(12));
                                // Each line of the Com column becomes a numbered key. Example:
                                // "ATIS: 124.35\nTWR: 118.1" gives "COM1=ATIS: 124.35" and
                                // "COM2=TWR: 118.1". An empty Com still yields one empty "COM1="
                                // line, because split returns one empty element.
                                String [] st = cur.getString(10).split("\n");
                                for (pos=0; pos<st.length; pos++) {
                                    sb_desc.append("\nCOM").append(pos+1).append("=").append(st[pos]);
                                }
                                xml.flush();
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Placemark");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "name");
                                xml.text(cur.getString(1));
                                xml.endTag("", "name");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "description");
                                xml.text(sb_desc.toString().trim());
                                xml.endTag("", "description");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "styleUrl");
                                // The style id is chosen by get_Icon_AP from the raw Type and
                                // Usage columns.
                                xml.text(get_Icon_AP(cur.getString(7), cur.getString(8)));
                                xml.endTag("", "styleUrl");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Point");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "coordinates");
                                // Lon (column 5) comes before Lat (column 4), as KML requires.
                                xml.text(cur.getDouble(5)+","+cur.getDouble(4)+","+0);
                                xml.endTag("", "coordinates");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Point");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Placemark");

                                // Every runway end of the airport becomes its own Point placemark
                                // right after the airport, named by rwe.iD, described by rwe.Info
                                // and styled "#vpp". An airport with no ends produces only its own
                                // placemark.
                                for (RWE rwe : ap.rwes()){
                                    xml.flush();
                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "Placemark");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "name");
                                    xml.text(rwe.iD);
                                    xml.endTag("", "name");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "description");
                                    xml.text(rwe.Info);
                                    xml.endTag("", "description");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "styleUrl");
                                    xml.text("#vpp");
                                    xml.endTag("", "styleUrl");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "Point");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                    xml.startTag("", "coordinates");
                                    // Runway coordinates also use lon,lat,0 order, taken from the
                                    // end's GeoPoint.
                                    xml.text(rwe.GP.getLongitude()+","+rwe.GP.getLatitude()+","+0);
                                    xml.endTag("", "coordinates");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                    xml.endTag("", "Point");
                                    xml.flush();

                                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                    xml.endTag("", "Placemark");
                                }

                            } while(cur.moveToNext());
                        }
                        // The cursor is closed per file; the airport fields stay in the shared ap
                        // until the next row overwrites them.
                        cur.close();
                    }

                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "Folder");
                    // ---------------------------------------- закончим запись Airports ------------

                    // ---------------------------------------- запишем Areas ------------
                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    // The third folder holds areas, drawn as styled lines.
                    xml.startTag("", "Folder");
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    xml.text("Areas");
                    xml.endTag("", "name");

                    // One point list is reused for all rows and cleared before each blob is
                    // decoded.
                    ArrayList<GeoPoint> gps = new ArrayList<>();
                    StringBuilder sb_gps;
                    for (int i=0; i<al_files.size(); i++) {
                        // Area columns by position: 1 Name, 2 Type, 3 Info, 4 Lat, 5 Lon, 6 width,
                        // 7 color, 13 gps blob.
                        Cursor cur = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null).
                                rawQuery("SELECT * FROM areas", null);

                        if (frag_Dialog_Load_Objects.handler != null){
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("type", 0);
                            b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.db_Own_Area));
                            b.putInt("cur_1", i);
                            b.putInt("tot_1", al_files.size());
                            b.putInt("cur_2", 0);
                            msg.setData(b);
                            frag_Dialog_Load_Objects.handler.sendMessage(msg);
                        }

                        if (cur.moveToFirst()){
                            do {
                                if (frag_Dialog_Load_Objects.handler != null){
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putInt("type", 1);
                                    b.putInt("cur_2", cur.getPosition());
                                    msg.setData(b);
                                    frag_Dialog_Load_Objects.handler.sendMessage(msg);
                                }

                                // The description contains "GP.Name=". kml_check_Placemark then
                                // uses this text as the area block on re-import instead of
                                // building one.
                                sb_desc = new StringBuilder();
                                sb_desc.append("Name=").append(cur.getString(1)).append("\n");
                                sb_desc.append("Type=").append(cur.getString(2)).append("\n");
                                if (cur.getString(3).length()>0){
                                    sb_desc.append("Info=").append(cur.getString(3)).append("\n");
                                }
                                sb_desc.append("GP.Name=").append(cur.getDouble(4)).append(" ").append(cur.getDouble(5)).append("\n");

                                // Считаем координаты полигона
                                byte [] param = cur.getBlob(13);
                                // The blob holds float pairs, latitude then longitude, 8 bytes per
                                // point, as add_Area_to_DB writes them. Example: 24 bytes give 3
                                // points. A blob of 4 to 7 bytes runs out during the first read,
                                // the IOException clears the list, and an empty coordinate list is
                                // exported.
                                ByteArrayInputStream bais = new ByteArrayInputStream(param);
                                DataInputStream dis = new DataInputStream(bais);
                                gps.clear();
                                try {
                                    int count = dis.available();
                                    int l=0;
                                    if (count>3) {
                                        for (l=0; l<count; l+=8){
                                            gps.add(new GeoPoint(dis.readFloat(), dis.readFloat()));
                                        }
                                    }
                                } catch (IOException e) {
                                    gps.clear();
                                }

                                xml.flush();
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Placemark");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "name");
                                xml.text(cur.getString(1));
                                xml.endTag("", "name");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "description");
                                xml.text(sb_desc.toString().trim());
                                xml.endTag("", "description");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "Style");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "LineStyle");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "color");
                                // The colour keeps the low six hex digits of the stored int, with
                                // "ff" forced as alpha. Example: 0xFF484848 gives "ff484848",
                                // substring(2) gives "484848", and the result is "ff484848".
                                xml.text("ff"+Integer.toHexString(cur.getInt(7)).substring(2));
                                xml.endTag("", "color");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "width");
                                // Width is halved with integer division. kml_check_Placemark
                                // doubles it and adds one, so a stored 7 exports as 3 and imports
                                // back as 7.
                                xml.text(String.valueOf(cur.getInt(6)/2));
                                xml.endTag("", "width");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "LineStyle");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Style");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                // Areas are written as a LineString through the stored points in
                                // stored order. The ring closes only if the stored points repeat
                                // the first one.
                                xml.startTag("", "LineString");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "coordinates");

                                // Each point is "lon,lat,0" followed by a space, and the trailing
                                // space is trimmed. Two points give "30.5,59.9,0 31.0,60.0,0".
                                sb_gps = new StringBuilder();
                                for (pos=0; pos<gps.size(); pos++) {
                                    sb_gps.append(gps.get(pos).getLongitude());
                                    sb_gps.append(",").append(gps.get(pos).getLatitude());
                                    sb_gps.append(",").append(0);
                                    sb_gps.append(" ");
                                }

                                xml.text(sb_gps.toString().trim());
                                xml.endTag("", "coordinates");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "LineString");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "Placemark");

                            } while(cur.moveToNext());
                        }
                        cur.close();
                    }

                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "Folder");
                    // ---------------------------------------- закончим запись Areas ------------
                    // ---------------------------------------- завершаем Document ----------------------
                    xml.flush();
                    // Document and kml are closed in reverse order of opening, each aligned at
                    // depth minus one.
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "Document");
                    // ---------------------------------------- завершаем kml --------------------------------
                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "kml");

                    // The text reaches disk only here, after every section has been serialized
                    // without an exception.
                    xml.endDocument();
                    // ------------------ Записываем kml в файл -------------------
                    Files.writeFile(file, string_w.toString());
                } catch (Exception e) {
                    // Any exception while building or writing reports one Error line and returns
                    // at once, skipping the success line below.
                    sb.append(name_exp).append(".kml - ").append(res.getString(R.string.st_Error)).append("\n");
                    endLoad(sb.toString().trim());
                    return sb.toString().trim();
                }

                // The success line names the base name with the .kml extension.
                sb.append(name_exp).append(".kml - ").append(res.getString(R.string.st_Ok)).append("\n");
            }

            // ------------GPX EXPORT-------------------
            if (type_exp==4){
                // The GPX export follows the same in-memory serializer and raw line-break pattern
                // as the KML export, but writes waypoints only.
                XmlSerializer xml = Xml.newSerializer();
                StringWriter string_w = new StringWriter();
                try {
                    xml.setOutput(string_w);
                    xml.startDocument("UTF-8", true);
                    xml.flush();

                    string_w.write("\r\n");
                    // The root element carries a namespace and a creator made from IxsaVio.version
                    // and a fixed suffix.
                    xml.startTag("", "gpx");
                    xml.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
                    xml.attribute("", "creator", IxsaVio.version+" - http://maker.example/app.htm");
                    xml.flush();

                    string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                    xml.startTag("", "name");
                    // The GPX name element is the export base name.
                    xml.text(name_exp);
                    xml.endTag("", "name");

                    // ---------------------------------------- запишем wpt из базы ------------
                    for (int i=0; i<al_files.size(); i++) {
                        // Only the wps table of each file goes into the GPX file; airports and
                        // areas are not read here.
                        Cursor cur = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null).
                                rawQuery("SELECT * FROM wps", null);

                        if (frag_Dialog_Load_Objects.handler != null){
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("type", 0);
                            b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.st_navWPT));
                            b.putInt("cur_1", i);
                            b.putInt("tot_1", al_files.size());
                            b.putInt("cur_2", 0);
                            msg.setData(b);
                            frag_Dialog_Load_Objects.handler.sendMessage(msg);
                        }

                        if (cur.moveToFirst()){
                            do {
                                if (frag_Dialog_Load_Objects.handler != null){
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putInt("type", 1);
                                    b.putInt("cur_2", cur.getPosition());
                                    msg.setData(b);
                                    frag_Dialog_Load_Objects.handler.sendMessage(msg);
                                }

                                xml.flush();
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "wpt");
                                // Latitude and longitude come from columns 6 and 7 through F.Round
                                // with 100000000.
                                xml.attribute("", "lat", ""+F.Round(cur.getDouble(6),100000000));
                                xml.attribute("", "lon", ""+F.Round(cur.getDouble(7), 100000000));
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "name");
                                xml.text(cur.getString(1));
                                xml.endTag("", "name");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                // id, type, usage and freq are extra child tags beyond the
                                // standard waypoint fields. gpx_check_and_add_Obj matches them by
                                // name prefix, so they survive a round trip.
                                xml.startTag("", "id");
                                xml.text(cur.getString(2));
                                xml.endTag("", "id");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "type");
                                xml.text(cur.getString(4));
                                xml.endTag("", "type");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "usage");
                                xml.text(cur.getString(5));
                                xml.endTag("", "usage");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "freq");
                                xml.text(cur.getString(3));
                                xml.endTag("", "freq");
                                xml.flush();

                                string_w.write("\r\n"+Files.getTab(xml.getDepth()));
                                xml.startTag("", "ele");
                                // ele is written from the H column as its raw string. On import it
                                // goes through Float.parseFloat and is rounded.
                                xml.text(cur.getString(8));
                                xml.endTag("", "ele");

                                xml.flush();
                                string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                                xml.endTag("", "wpt");
                            } while(cur.moveToNext());
                        }
                        cur.close();
                    }

                    xml.flush();
                    string_w.write("\r\n"+Files.getTab(xml.getDepth()-1));
                    xml.endTag("", "gpx");

                    xml.endDocument();
                    // ------------------ Записываем gpx в файл
                    file = new File(IxsaVio.pathIxsaVio+"GPSMap/"+name_exp+".gpx");
                    Files.writeFile(file, string_w.toString());
                } catch (Exception e) {
                    sb.append(name_exp).append(".gpx - ").append(res.getString(R.string.st_Error)).append("\n");
                    endLoad(sb.toString().trim());
                    return sb.toString().trim();
                }

                sb.append(name_exp).append(".gpx - ").append(res.getString(R.string.st_Ok)).append("\n");
            }

            // ------------OZI EXPORT-------------------
            if (type_exp==2){
                // The header lines and the fixed values in each record are constants. On import,
                // wpt_check_and_add_Obj skips the header lines because their fields do not parse
                // as coordinates.
                StringBuilder sb_20 = new StringBuilder("OziExplorer Waypoint File Version 1.1\nWGS 84\nReserved 2\n\n");

                double dlat=0, dlon=0;
                String name;
                // pos numbers the records from 1 and keeps counting across all files, so numbers
                // do not restart per file.
                pos=1;
                for (String al_file : al_files) {
                    Cursor cur = SQLiteDatabase.openOrCreateDatabase(al_file, null).
                            rawQuery("SELECT * FROM wps", null);

                    if (cur.moveToFirst()) {
                        do {
                            // Одна строка на точку, поля через запятую
                            //---- number ---- 1
                            sb_20.append(pos).append(",");
                            //---- name ---- 2
                            name = cur.getString(1).replaceAll(",", ".");
                            // Commas separate fields in this format, so commas in a name become
                            // dots. Example: "A,B" becomes "A.B".
                            sb_20.append(name).append(",");
                            //---- Lat ---- 3
                            dlat = cur.getDouble(6);
                            sb_20.append(dlat).append(",");
                            //---- Lon ---- 4
                            dlon = cur.getDouble(7);
                            sb_20.append(dlon).append(",");
                            // After lat (index 2) and lon (index 3) come an empty field 4,
                            // constants at 5 to 9, the text at 10, zeros at 11 to 13 and the
                            // rounded H at 14. These are the indices that wpt_check_and_add_Obj
                            // reads.
                            sb_20.append(",");
                            sb_20.append(70).append(",");
                            sb_20.append(1).append(",");
                            sb_20.append(4).append(",");
                            sb_20.append(0).append(",");
                            sb_20.append(0xFFFF).append(",");
                            //---- Text ---- 11
                            sb_20.append("TYPE=").append(cur.getString(4)).append(";");
                            // The text field packs TYPE, USAGE, ID and FREQ as key=value pairs
                            // split by semicolons. The import splits field 10 on ";" to read them
                            // back.
                            sb_20.append("USAGE=").append(cur.getString(5)).append(";");
                            sb_20.append("ID=").append(cur.getString(2)).append(";");
                            sb_20.append("FREQ=").append(cur.getString(3)).append(",");
                            sb_20.append(0).append(",");
                            sb_20.append(0).append(",");
                            sb_20.append(0).append(",");
                            //---- height ----
                            sb_20.append(Math.round(cur.getDouble(8)));
                            //---- end ----
                            sb_20.append("\n");
                            // The record number is advanced only after the record line is
                            // complete.
                            pos++;
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }

                try {
                    //Создаем объект файла из имени
                    file = new File(IxsaVio.pathIxsaVio+"GPSMap/"+name_exp+".wpt");
                    // The file is written in cp1251, the same charset the import reads with.
                    // OutputStreamWriter replaces characters that cp1251 cannot encode.
                    FileOutputStream os = new FileOutputStream(file);
                    OutputStreamWriter writer = new OutputStreamWriter(os, "cp1251");
                    writer.write(sb_20.toString());
                    writer.close();
                } catch (Exception e) {
                    sb.append(name_exp).append(".wpt - ").append(res.getString(R.string.st_Error)).append("\n");
                    endLoad(sb.toString().trim());
                    return sb.toString().trim();
                }

                sb.append(name_exp).append(".wpt - ").append(res.getString(R.string.st_Ok)).append("\n");
            }

            // ------------UDB EXPORT-------------------
            if (type_exp==1) {
                // a_names is shared by all files and by both NAME and ID values, so a value can be
                // taken only once in the whole output file.
                StringBuilder sb_20 = new StringBuilder();
                HashSet<String> a_names = new HashSet<>();
                String name;

                for (int i=0; i<al_files.size(); i++) {
                    // One handle per file serves both the wps and airports queries; areas are not
                    // exported in this format.
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null);

                    // ******** WAYPOINTS ********
                    Cursor cur = db.rawQuery("SELECT * FROM wps", null);
                    if (frag_Dialog_Load_Objects.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("msg", new File(al_files.get(i)).getName() + ": " + res.getString(R.string.st_navWPT));
                        b.putInt("cur_1", i);
                        b.putInt("tot_1", al_files.size());
                        b.putInt("cur_2", 0);
                        msg.setData(b);
                        frag_Dialog_Load_Objects.handler.sendMessage(msg);
                    }

                    if (cur.moveToFirst()) {
                        do {
                            if (frag_Dialog_Load_Objects.handler != null) {
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("type", 1);
                                b.putInt("cur_2", cur.getPosition());
                                msg.setData(b);
                                frag_Dialog_Load_Objects.handler.sendMessage(msg);
                            }

                            // Each waypoint is a NAVAID_BEGIN ... NAVAID_END block. On import the
                            // TXT branch splits on NAVAID_BEGIN and hands the block to
                            // addNavGPS_WP.
                            sb_20.append("NAVAID_BEGIN\n");
                            // Имена и идентификаторы должны быть уникальными
                            name = cur.getString(1);
                            // add returns false for a value already taken, so "+" is appended
                            // until it is new. Example: three waypoints named "ABC" get "ABC",
                            // "ABC+", "ABC++".
                            while (!a_names.add(name)) {
                                name = name + "+";
                            }
                            sb_20.append("NAME=").append(name).append("\n");
                            // With an empty Sign, the already de-duplicated name is reused as ID
                            // without being added again, so NAME and ID are equal.
                            if (cur.getString(2).length() > 0) {
                                name = cur.getString(2);
                                while (!a_names.add(name)) {
                                    name = name + "+";
                                }
                            }
                            sb_20.append("ID=").append(name).append("\n");
                            sb_20.append("TYPE=");
                            // Types are reduced to three: anything containing "VOR" (also
                            // "VOR-DME" and "VORTAC") becomes VOR, then anything containing "NDB"
                            // becomes NDB, and everything else becomes FIX.
                            if (cur.getString(4).contains("VOR")) {
                                sb_20.append("VOR");
                            } else if (cur.getString(4).contains("NDB")) {
                                sb_20.append("NDB");
                            } else {
                                sb_20.append("FIX");
                            }
                            sb_20.append("\n");
                            sb_20.append("USAGE=").append(cur.getString(5)).append("\n");
                            if (cur.getString(3).length() > 0)
                                sb_20.append("FREQ=").append(cur.getString(3)).append("\n");
                            // The coordinates are written as plain doubles under the POSN.LAT and
                            // POSN.LON keys that addNavGPS_WP reads.
                            sb_20.append("POSN.LAT=").append(cur.getDouble(6)).append("\n");
                            sb_20.append("POSN.LON=").append(cur.getDouble(7)).append("\n");
                            sb_20.append("NAVAID_END\n\n");
                        } while (cur.moveToNext());
                    }
                    cur.close();

                    // ******** AIRPORTS ********
                    cur = db.rawQuery("SELECT * FROM airports", null);
                    if (frag_Dialog_Load_Objects.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("msg", new File(al_files.get(i)).getName() + ": " + res.getString(R.string.st_AirField));
                        b.putInt("cur_1", i);
                        b.putInt("tot_1", al_files.size());
                        b.putInt("cur_2", 0);
                        msg.setData(b);
                        frag_Dialog_Load_Objects.handler.sendMessage(msg);
                    }

                    if (cur.moveToFirst()) {
                        do {
                            if (frag_Dialog_Load_Objects.handler != null) {
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("type", 1);
                                b.putInt("cur_2", cur.getPosition());
                                msg.setData(b);
                                frag_Dialog_Load_Objects.handler.sendMessage(msg);
                            }

                            // Each airport is an ARPT_BEGIN ... ARPT_END block, handled on import
                            // by addNavGPS_AP.
                            sb_20.append("ARPT_BEGIN").
                                    append("\nID=").append(cur.getString(1)).
                                    append("\nNAME=").append(cur.getString(2)).
                                    append("\nTYPE=").append(cur.getString(7));
                            if (cur.getString(8).length() > 0)
                                sb_20.append("\nUSAGE=").append(cur.getString(8));
                            if (cur.getString(9).length() > 0)
                                sb_20.append("\nINFO=").append(cur.getString(9));
                            // The float casts shorten the printed digits. MAG_VAR is the negated
                            // gm.dM value at the airport passed through F.Round with 100. ELEV is
                            // a rounded int followed by ELEV.UNITS=M, so addNavGPS_AP skips its
                            // unit conversion.
                            sb_20.append("\nPOSN.LAT=").append((float) cur.getDouble(4)).
                                    append("\nPOSN.LON=").append((float) cur.getDouble(5)).
                                    append("\nMAG_VAR=").append(F.Round(-gm.dM(cur.getDouble(4), cur.getDouble(5)), 100)).
                                    append("\nELEV=").append((int) Math.round(cur.getDouble(6))).
                                    append("\nELEV.UNITS=M");

                            // Each Com line yields COM<n>.TYPE from the text before the first
                            // colon, plus COM<n>.FREQ and COM<n>.UNITS=M when a three-digit number
                            // is found. Example: "ATIS: 124.35" gives TYPE "ATIS" and FREQ
                            // "124.35".
                            if (cur.getString(10).length() > 0) {
                                String[] st = cur.getString(10).split("\n");
                                for (pos = 0; pos < st.length; pos++) {
                                    Pattern pt = Pattern.compile("(.+?):");
                                    Matcher mt = pt.matcher(st[pos]);
                                    if (mt.find())
                                        sb_20.append("\nCOM").append(pos + 1).append(".TYPE=").append(mt.group(1));
                                    // The frequency pattern is three digits, an optional dot and
                                    // up to three more digits. A line without a colon, such as
                                    // "TWR 118.1", still gets FREQ "118.1" but no TYPE.
                                    pt = Pattern.compile("\\d\\d\\d\\.?\\d?\\d?\\d?");
                                    mt = pt.matcher(st[pos]);
                                    if (mt.find())
                                        sb_20.append("\nCOM").append(pos + 1).append(".FREQ=").append(mt.group()).
                                                append("\nCOM").append(pos + 1).append(".UNITS=M");
                                }
                            }

                            // Полосы парами торцов: LO и HI
                            ap.set_rwes(cur.getBlob(13));
                            // Runway ends are taken in pairs, even index as LO and odd index as
                            // HI, numbered (pos/2)+1. Four ends give RWY1 from ends 0 and 1 and
                            // RWY2 from ends 2 and 3. An odd last end gives a runway with only a
                            // LO side.
                            for (pos = 0; pos < ap.rwes().length; pos += 2) {
                                RWE rwe1 = ap.rwes()[pos];
                                RWE rwe2 = null;
                                if ((pos + 1) < ap.rwes().length) rwe2 = ap.rwes()[pos + 1];
                                // LEN comes from the LO end's L. WIDTH is always 50 and SURFACE is
                                // always UNKNOWN. INFO joins both ends as "id: info".
                                sb_20.append("\nRWY").append((pos / 2) + 1).append(".LEN=").append(rwe1.L).
                                        append("\nRWY").append((pos / 2) + 1).append(".WIDTH=50").
                                        append("\nRWY").append((pos / 2) + 1).append(".UNITS=M").
                                        append("\nRWY").append((pos / 2) + 1).append(".SURFACE=UNKNOWN").
                                        append("\nRWY").append((pos / 2) + 1).append(".INFO=").append(rwe1.iD).append(":").append(" ").append(rwe1.Info);
                                if (rwe2 != null)
                                    sb_20.append(" ").append(rwe2.iD).append(":").append(" ").append(rwe2.Info);

                                // The LO side writes ID, MAG_HDG from MK, position, and ELEV with
                                // ELEV.UNITS=M, which are the keys addNavGPS_AP parses.
                                sb_20.append("\nRWY").append((pos / 2) + 1).append(".LO.ID=").append(rwe1.iD).
                                        append("\nRWY").append((pos / 2) + 1).append(".LO.MAG_HDG=").append(rwe1.MK).
                                        append("\nRWY").append((pos / 2) + 1).append(".LO.POSN.LAT=").append((float) rwe1.GP.getLatitude()).
                                        append("\nRWY").append((pos / 2) + 1).append(".LO.POSN.LON=").append((float) rwe1.GP.getLongitude()).
                                        append("\nRWY").append((pos / 2) + 1).append(".LO.ELEV=").append((float) rwe1.H).
                                        append("\nRWY").append((pos / 2) + 1).append(".LO.ELEV.UNITS=M");
                                // PATTERN follows letters in the end id: "09L" gives L and "27R"
                                // gives R. An id containing both letters gets both lines.
                                if (rwe1.iD.contains("R"))
                                    sb_20.append("\nRWY").append((pos / 2) + 1).append(".LO.PATTERN=R");
                                if (rwe1.iD.contains("L"))
                                    sb_20.append("\nRWY").append((pos / 2) + 1).append(".LO.PATTERN=L");

                                // The HI side is written only when a paired second end exists.
                                if (rwe2 != null) {
                                    sb_20.append("\nRWY").append((pos / 2) + 1).append(".HI.ID=").append(rwe2.iD).
                                            append("\nRWY").append((pos / 2) + 1).append(".HI.MAG_HDG=").append(rwe2.MK).
                                            append("\nRWY").append((pos / 2) + 1).append(".HI.POSN.LAT=").append((float) rwe2.GP.getLatitude()).
                                            append("\nRWY").append((pos / 2) + 1).append(".HI.POSN.LON=").append((float) rwe2.GP.getLongitude()).
                                            append("\nRWY").append((pos / 2) + 1).append(".HI.ELEV=").append((float) rwe2.H).
                                            append("\nRWY").append((pos / 2) + 1).append(".HI.ELEV.UNITS=M");
                                    if (rwe2.iD.contains("R"))
                                        sb_20.append("\nRWY").append((pos / 2) + 1).append(".HI.PATTERN=R");
                                    if (rwe2.iD.contains("L"))
                                        sb_20.append("\nRWY").append((pos / 2) + 1).append(".HI.PATTERN=L");
                                }
                            }
                            // The airport block ends with ARPT_END and a blank line.
                            sb_20.append("\nARPT_END\n\n");
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }

                try {
                    // All airports and waypoints from all files go into one file named with the
                    // ".udb.txt" suffix.
                    Files.writeFile(IxsaVio.pathIxsaVio+"GPSMap/"+name_exp+".udb.txt", sb_20.toString());
                } catch (IOException e) {
                    sb.append(name_exp).append(".txt - ").append(res.getString(R.string.st_Error)).append("\n");
                    endLoad(sb.toString().trim());
                    return sb.toString().trim();
                }

                sb.append(name_exp).append(".txt - ").append(res.getString(R.string.st_Ok)).append("\n");

            }

            // ------------TXT EXPORT-------------------
            if (type_exp == 0) {
                // The TXT format writes WP_BEG, AP_BEG and AREA_BEG blocks separated by blank
                // lines, which the TXT import splits on and sends to add_WP, add_AP and add_Area.
                StringBuilder sb_20 = new StringBuilder();

                for (int i=0; i<al_files.size(); i++) {
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(al_files.get(i), null);
                    Cursor cur = db.rawQuery("SELECT * FROM wps", null);

                    if (frag_Dialog_Load_Objects.handler != null){
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.st_navWPT));
                        b.putInt("cur_1", i);
                        b.putInt("tot_1", al_files.size());
                        b.putInt("cur_2", 0);
                        msg.setData(b);
                        frag_Dialog_Load_Objects.handler.sendMessage(msg);
                    }

                    if (cur.moveToFirst()){
                        do {
                            if (frag_Dialog_Load_Objects.handler != null){
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("type", 1);
                                b.putInt("cur_2", cur.getPosition());
                                msg.setData(b);
                                frag_Dialog_Load_Objects.handler.sendMessage(msg);
                            }
                            // The WP block uses the keys add_WP reads. ID and Freq appear only
                            // when non-empty; GP is "lat lon".
                            sb_20.append("WP_BEG\n");
                            sb_20.append("Name=").append(cur.getString(1)).append("\n");
                            if (cur.getString(2).length()>0) sb_20.append("ID=").append(cur.getString(2)).append("\n");
                            sb_20.append("Type=").append(cur.getString(4)).append("\n");
                            sb_20.append("Usage=").append(cur.getString(5)).append("\n");
                            if (cur.getString(3).length()>0) sb_20.append("Freq=").append(cur.getString(3)).append("\n");
                            sb_20.append("H=").append(cur.getDouble(8)).append("\n");
                            sb_20.append("GP=").append(cur.getDouble(6)).append(" ").append(cur.getDouble(7)).append("\n\n");
                        } while(cur.moveToNext());
                    }
                    cur.close();

                    cur = db.rawQuery("SELECT * FROM airports", null);
                    if (frag_Dialog_Load_Objects.handler != null){
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.st_AirField));
                        b.putInt("cur_1", i);
                        b.putInt("tot_1", al_files.size());
                        b.putInt("cur_2", 0);
                        msg.setData(b);
                        frag_Dialog_Load_Objects.handler.sendMessage(msg);
                    }
                    if (cur.moveToFirst()){
                        do {
                            if (frag_Dialog_Load_Objects.handler != null){
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("type", 1);
                                b.putInt("cur_2", cur.getPosition());
                                msg.setData(b);
                                frag_Dialog_Load_Objects.handler.sendMessage(msg);
                            }

                            // The AP block keys match add_AP. Usage and Info are written only when
                            // non-empty; GP is float "lat lon" and H is the raw double.
                            sb_20.append("AP_BEG").
                                    append("\nID=").append(cur.getString(1)).
                                    append("\nName=").append(cur.getString(2)).
                                    append("\nTown=").append(cur.getString(3)).
                                    append("\nType=").append(cur.getString(7));
                            if (cur.getString(8).length()>0) sb_20.append("\nUsage=").append(cur.getString(8));
                            if (cur.getString(9).length()>0) sb_20.append("\nInfo=").append(cur.getString(9));
                            sb_20.append("\nGP=").append((float)cur.getDouble(4)).append(" ").append((float)cur.getDouble(5)).append("\n");
                            sb_20.append("H=").append(cur.getDouble(6));
                            // Runway ends are numbered RWE1, RWE2, ... in stored order, using pos
                            // from 1 so the keys start at 1.
                            ap.set_rwes(cur.getBlob(13));
                            for (pos=1; pos<ap.rwes().length+1; pos+=1){
                                RWE rwe = ap.rwes()[pos-1];

                                // Обработка данных по полосам
                                sb_20.append("\nRWE").append(pos).append(".ID=").append(rwe.iD);
                                // Only one "lat lon" point is written per end. add_AP then takes
                                // L, tTRK and mTRK from their own keys instead of computing them
                                // from a second point.
                                sb_20.append("\nRWE").append(pos).append(".GP=").append((float)rwe.GP.getLatitude()).append(" ").append((float)rwe.GP.getLongitude());
                                sb_20.append("\nRWE").append(pos).append(".H=").append((float)rwe.H);
                                sb_20.append("\nRWE").append(pos).append(".L=").append(rwe.L);
                                sb_20.append("\nRWE").append(pos).append(".dL=").append(rwe.dL);
                                // tTRK carries IK and mTRK carries MK; add_AP reads them back
                                // through its ".TTRK=" and ".MTRK=" tests.
                                sb_20.append("\nRWE").append(pos).append(".tTRK=").append((float)rwe.IK);
                                sb_20.append("\nRWE").append(pos).append(".mTRK=").append(rwe.MK);
                                sb_20.append("\nRWE").append(pos).append(".UNG=").append(rwe.UNG);
                                sb_20.append("\nRWE").append(pos).append(".Info=").append(rwe.Info);
                            }
                            // Each Com line becomes its own "COM=" line; add_AP joins them back
                            // with line breaks.
                            if (cur.getString(10).length()>0) {String st[] = cur.getString(10).split("\n");
                                for(String aSt : st) {
                                    sb_20.append("\nCOM=").append(aSt);
                                }
                            }
                            if (cur.getString(11).length()>0) sb_20.append("\nUTC=").append(cur.getString(11));
                            // show is written only when its string form is non-empty.
                            if (cur.getString(12).length()>0) sb_20.append("\nshow=").append(cur.getInt(12));
                            sb_20.append("\n").append("\n");
                        } while (cur.moveToNext());
                    }
                    cur.close();

                    cur = db.rawQuery("SELECT * FROM areas", null);
                    if (frag_Dialog_Load_Objects.handler != null){
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("msg", new File(al_files.get(i)).getName()+": "+res.getString(R.string.db_Own_Area));
                        b.putInt("cur_1", i);
                        b.putInt("tot_1", al_files.size());
                        b.putInt("cur_2", 0);
                        msg.setData(b);
                        frag_Dialog_Load_Objects.handler.sendMessage(msg);
                    }
                    if (cur.moveToFirst()){
                        do {
                            if (frag_Dialog_Load_Objects.handler != null){
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("type", 1);
                                b.putInt("cur_2", cur.getPosition());
                                msg.setData(b);
                                frag_Dialog_Load_Objects.handler.sendMessage(msg);
                            }
                            // The AREA block uses the keys add_Area reads: Name, Type, optional
                            // Info, GP.Name, Width and Color.
                            sb_20.append("AREA_BEG");
                            sb_20.append("\nName=").append(cur.getString(1));
                            sb_20.append("\nType=").append(cur.getString(2));
                            if (cur.getString(3).length()>0) sb_20.append("\nInfo=").append(cur.getString(3));
                            sb_20.append("\nGP.Name=").append((float)cur.getDouble(4)).append(" ").append((float)cur.getDouble(5));
                            sb_20.append("\nWidth=").append(cur.getString(6));
                            // Color is "#" plus the upper-case hex of the stored int. Example:
                            // 0xFF484848 gives "#FF484848", which Color.parseColor in add_Area
                            // reads back.
                            sb_20.append("\nColor=").append("#").append(Integer.toHexString(cur.getInt(7)).toUpperCase());
                            // Считаем координаты полигона
                            byte [] param = cur.getBlob(13);
                            // One "GP=lat lon" line is written per decoded point. The IOException
                            // is ignored, so any points read before a short blob ends stay in the
                            // text.
                            ByteArrayInputStream bais = new ByteArrayInputStream(param);
                            DataInputStream dis = new DataInputStream(bais);
                            try {
                                int count = dis.available();
                                int l=0;
                                if (count>3) {
                                    for (l=0; l<count; l+=8){
                                        sb_20.append("\nGP=").append(dis.readFloat()).append(" ").append(dis.readFloat());
                                    }
                                }
                            } catch (IOException ignored) {
                            }
                            // The blank line after each block separates it from the next one; the
                            // import itself splits on the marker lines.
                            sb_20.append("\n").append("\n");
                        } while(cur.moveToNext());
                    }
                    cur.close();
                }

                try {
                    // TXT output goes to GPSMap as the base name plus ".txt", written in one call.
                    Files.writeFile(IxsaVio.pathIxsaVio+"GPSMap/"+name_exp+".txt", sb_20.toString());
                } catch (IOException e) {
                    sb.append(name_exp).append(".txt - ").append(res.getString(R.string.st_Error)).append("\n");
                    endLoad(sb.toString().trim());
                    return sb.toString().trim();
                }

                sb.append(name_exp).append(".txt - ").append(res.getString(R.string.st_Ok)).append("\n");
            }

            // After the selected format has run, the accumulated status lines are both sent and
            // returned.
            endLoad(sb.toString().trim());
            return sb.toString().trim();

            // ------------ Завершаем EXPORT-------------------
        } else if (bo_import) {
            // *************************** ИМПОРТИРУЕМ объекты *****************************************
            // Выполняем импорт объектов в файл PND
            File[] file_txt = new File[al_files.size()];
            // The paths are turned into File objects once so the loop below can use getName for
            // both dispatch and messages.
            for (int i=0; i<al_files.size(); i++) {
                file_txt[i] = new File(al_files.get(i));
            }

            // An empty list stops the import before createDB, so no target file is created or
            // cleared.
            if (file_txt.length<1) {
                endLoad(res.getString(R.string.GPS_Null_List_DB));
                return res.getString(R.string.GPS_Null_List_DB);
            }

            // createDB clears every table of the target file, so importing under an existing name
            // replaces its contents. All inserts from all files share one transaction.
            db_txt = createDB(IxsaVio.pathIxsaVio +"GPSMap/"+ name_pnd);
            db_txt.beginTransaction();

            // One line buffer serves every file and every parser, and is cleared per object.
            als_Obj = new ArrayList<>();
            for (int i=0; i<file_txt.length; i++) {
                // A type 0 message per file reports its name and the file index out of the file
                // count, and resets cur_2.
                if (frag_Dialog_Load_Objects.handler != null){
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", file_txt[i].getName());
                    b.putInt("cur_1", i);
                    b.putInt("tot_1", file_txt.length);
                    b.putInt("cur_2", 0);
                    msg.setData(b);
                    frag_Dialog_Load_Objects.handler.sendMessage(msg);
                }
                // Buffer and object counter restart for each file, so nothing from the previous
                // file leaks into the first object.
                als_Obj.clear();cur_2=0;

                // ------------- Файлы TXT -----------------
                if (file_txt[i].getName().endsWith(".txt")){
                    // The TXT branch covers both the TXT export format and the UDB-style format,
                    // since all their markers are tested here.
                    BufferedReader in;
                    try {
                        in = new BufferedReader(new FileReader(file_txt[i]));
                        String s;
                        // A marker line flushes the lines gathered so far, then starts the next
                        // block. Example: "WP_BEG", "Name=A", "GP=59.9 30.5", "", "WP_BEG" sends
                        // the first four lines to txt_add_Obj when the second marker arrives.
                        while ((s = in.readLine()) != null) {
                            // Определяем по наличию ключевых строк начало нового блока
                            if (s.contains("ARPT_BEGIN") || s.contains("NAVAID_BEGIN") || s.contains("AP_BEG") ||
                                    s.contains("WP_BEG") || s.contains("AREA_BEG")) {
                                // A buffer of one line is not flushed; it simply continues into
                                // the next block. Header lines before the first marker do get
                                // flushed, but their first line carries no marker, so
                                // txt_check_and_add_Obj adds nothing.
                                if (als_Obj.size()>1)
                                    txt_add_Obj(sb, file_txt[i].getName());
                            }
                            // Every line, the marker included, joins the current block.
                            als_Obj.add(s);
                        }

                        //  -------------------   Прогоним еще и по оставшейся коллекции
                        if (als_Obj.size()>0)
                            txt_add_Obj(sb, file_txt[i].getName());
                        // The block still open at end of file is flushed above before the reader
                        // is closed.
                        in.close();
                        // Ok is reported for the file even when some blocks were rejected, because
                        // txt_add_Obj adds its own Error line for each rejected block.
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Ok)).append("\n");
                    } catch (IOException e1) {
                        // Reaches here on a read failure or on a failure to write
                        // error_import.log. Objects inserted before the failure stay in the
                        // transaction.
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Error)).append("\n");
                    }
                }

                // ----------------- Файлы OZI -----------------
                if (file_txt[i].getName().endsWith(".wpt")){
                    try {
                        // The comma-separated waypoint file is read in Cp1251, the charset the
                        // export writes. Every line, the header included, goes to
                        // wpt_check_and_add_Obj.
                        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file_txt[i]),"Cp1251"));
                        String s;
                        while ((s = in.readLine()) != null) {
                            wpt_check_and_add_Obj(s);
                        }
                        in.close();
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Ok)).append("\n");
                    } catch (IOException e1) {
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Error)).append("\n");
                    }
                }


                // ----------------- Файлы GPX -----------------
                if (file_txt[i].getName().endsWith(".gpx")){
                    try {
                        // The GPX file is parsed into a DOM tree in memory.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new FileInputStream(file_txt[i]));
                        // Точки, точки маршрутов и точки треков
                        NodeList nl = doc.getElementsByTagName("wpt");
                        // Points from wpt, rtept and trkpt elements are all imported as plain
                        // waypoints, in that order.
                        for (int j = 0; j < nl.getLength(); j++) {
                            gpx_check_and_add_Obj(nl.item(j));
                        }

                        nl = doc.getElementsByTagName("rtept");
                        for (int j = 0; j < nl.getLength(); j++) {
                            gpx_check_and_add_Obj(nl.item(j));
                        }

                        nl = doc.getElementsByTagName("trkpt");
                        for (int j = 0; j < nl.getLength(); j++) {
                            gpx_check_and_add_Obj(nl.item(j));
                        }

                        // Ok is added only when all three element lists were processed without an
                        // exception.
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Ok)).append("\n");
                    } catch (Exception e) {
                        // Any exception, such as malformed XML, a missing lat attribute or an
                        // empty ele, marks the file Error. Points inserted before the failure stay
                        // in the transaction.
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Error)).append("\n");
                    }
                }

                // ----------------- Файлы KML -----------------
                if (file_txt[i].getName().endsWith(".kml")){
                    try {
                        // The KML is scanned as text line by line rather than parsed as XML, so
                        // the parser relies on the tag names appearing literally.
                        BufferedReader in = new BufferedReader(new FileReader(file_txt[i]));
                        String ln;
                        StringBuilder sbp = new StringBuilder();
                        StringBuilder sb_area = new StringBuilder();
                        // Lines before the first line containing "<Placemark" are skipped.
                        ln = in.readLine();
                        while (ln != null){
                            if (ln.contains("<Placemark")) break;
                            ln = in.readLine();
                        }

                        // The buffer starts at the opening tag, so text before it on that line is
                        // dropped.
                        if (ln!=null) sbp.append(ln.substring(ln.indexOf("<Placemark")));
                        while ((ln = in.readLine()) != null){
                            // When a line opens a new placemark, only the text before the tag
                            // joins the current buffer. The rest is used to start the next buffer
                            // after this one is processed.
                            if (ln.contains("<Placemark")){
                                sbp.append(ln.substring(0, ln.indexOf("<Placemark")));
                            } else sbp.append(ln).append("\n");
                            // Найдем начало обекта
                            if (sbp.indexOf("<Placemark") < 0) {
                                continue;
                            }
                            // И завершающий тег
                            if ((sbp.indexOf("</Placemark>")<0)) {
                                // Objects are processed only once the buffer holds both an opening
                                // and a closing tag; until then lines keep accumulating.
                                continue;
                            }
                            // Здесь уже полный объект
                            String st_obj = kml_check_Placemark(sbp.toString());
                            if (!st_obj.isEmpty()) {
                                // Text containing "Town=" is an airport. It is held in sb_area,
                                // not inserted at once, so that later "RWE" objects can still be
                                // added to it.
                                if (st_obj.contains("Town=")){
                                    // Здесь список AP
                                    if (sb_area.length()>0){
                                        // A new airport first flushes the pending one as an AP_BEG
                                        // block through txt_check_and_add_Obj.
                                        als_Obj.clear();
                                        stSplit = sb_area.toString().split("\n");
                                        als_Obj.add("AP_BEG");
                                        als_Obj.addAll(Arrays.asList(stSplit));
                                        sb_area.delete(0, sb_area.length());
                                        txt_check_and_add_Obj();
                                    }
                                    // The new airport's lines become the pending airport.
                                    sb_area.append(st_obj);
                                } else if (st_obj.contains("RWE") && sb_area.length()>0){
                                    sb_area.append("\n").append(st_obj);
                                } else {
                                    // Area blocks already start with "AREA_BEG", so no header line
                                    // is added for them.
                                    if (st_obj.contains("AREA_BEG")) {
                                        // Any pending airport is flushed first, so database rows
                                        // keep the order of the file.
                                        if (sb_area.length() > 0) {
                                            als_Obj.clear();
                                            stSplit = sb_area.toString().split("\n");
                                            als_Obj.add("AP_BEG");
                                            als_Obj.addAll(Arrays.asList(stSplit));
                                            sb_area.delete(0, sb_area.length());
                                            txt_check_and_add_Obj();
                                        }
                                        als_Obj.clear();
                                        stSplit = st_obj.split("\n");
                                        als_Obj.addAll(Arrays.asList(stSplit));
                                        txt_check_and_add_Obj();
                                    } else {
                                        // Everything else becomes a waypoint. A pending airport is
                                        // flushed first for the same ordering reason.
                                        if (sb_area.length() > 0) {
                                            als_Obj.clear();
                                            stSplit = sb_area.toString().split("\n");
                                            als_Obj.add("AP_BEG");
                                            als_Obj.addAll(Arrays.asList(stSplit));
                                            sb_area.delete(0, sb_area.length());
                                            txt_check_and_add_Obj();
                                        }
                                        als_Obj.clear();
                                        stSplit = st_obj.split("\n");
                                        // A WP_BEG header routes the lines to add_WP, which reads
                                        // the Name, Type, Usage, H and GP keys that
                                        // kml_check_Placemark produced.
                                        als_Obj.add("WP_BEG");
                                        als_Obj.addAll(Arrays.asList(stSplit));
                                        txt_check_and_add_Obj();
                                    }
                                }
                            }

                            // The processed buffer is reset whether or not an object was produced.
                            sbp.delete(0, sbp.length());
                            if (ln.contains("<Placemark")) {
                                sbp.append(ln.substring(ln.indexOf("<Placemark")));
                            } else {
                                // Seeding a bare "<Placemark>" keeps the opening check satisfied,
                                // so the next object's lines accumulate up to its closing tag. The
                                // regexes later need only the inner name, description and
                                // coordinates tags.
                                sbp.append("<Placemark>");
                            }
                        }
                        // An airport still pending at end of file is inserted here; otherwise the
                        // last airport of a file would be lost.
                        if (sb_area.length()>0) { als_Obj.clear(); als_Obj.add("AP_BEG"); als_Obj.addAll(Arrays.asList(sb_area.toString().split("\n"))); txt_check_and_add_Obj(); } // последний аэродром файла
                        in.close();
                        // Ok is reported once the scan reaches end of file.
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Ok)).append("\n");
                    } catch (IOException e) {
                        sb.append(file_txt[i].getName()).append(" - ").append(res.getString(R.string.st_Error)).append("\n");
                    }
                }
            }

            // Завершаем делать базу
            db_txt.setTransactionSuccessful();
            // The transaction is committed even when some files reported Error, so everything
            // parsed before a failure is kept.
            db_txt.endTransaction();
            // The import database is closed here; gps_Map.nav_dbs is not changed by an import.
            db_txt.close();
            endLoad(sb.toString().trim());
            return sb.toString().trim();
        }



        // *************************** ЗАГРУЖАЕМ объекты *****************************************
        // Загружаем объекты из файловой базы PND
        if (bo_nav){
            // Only names ending in ".pnd", in any letter case, are listed. list returns null when
            // GPSMap is missing or unreadable.
            files = new File(IxsaVio.pathIxsaVio +"GPSMap").list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename)
                { return filename.toLowerCase().endsWith(".pnd"); }
            });
            // A folder that cannot be listed ends the whole call, so an alt load requested in the
            // same call does not run.
            if (files==null){
                endLoad(res.getString(R.string.GPS_Null_List_DB));
                return res.getString(R.string.GPS_Null_List_DB);
            }

            // Создаем массив для работы с базой
            if (gps_Map.nav_dbs==null) gps_Map.nav_dbs = new ArrayList<>();
            else {
                // Зачистим загруженные базы
                for (SQLiteDatabase db : gps_Map.nav_dbs) if (db!=null) db.close();
                // Previously opened databases are closed before the list is emptied, so a reload
                // does not keep the old handles open.
                gps_Map.nav_dbs.clear();
            }

            // The folder path is rebuilt here because dir was left unassigned by the branches
            // above.
            dir = new File(IxsaVio.pathIxsaVio +"GPSMap");
            for (String filename : files) {
                file = new File(dir + File.separator + filename);
                if (!file.isDirectory()) {
                    sb.append(file.getName()).append(" - ");
                    // Each .pnd file is opened, or created if absent, and kept open in
                    // gps_Map.nav_dbs for later queries.
                    if (gps_Map.nav_dbs.add(SQLiteDatabase.openOrCreateDatabase(file.getPath(), null))){
                        sb.append(res.getString(R.string.st_Ok)).append("\n");
                    } else {
                        sb.append(res.getString(R.string.st_Error)).append("\n");
                    }
                }
            }
            // Проверим насчет наличия колонок rwes и поработаем по переносу данных в новые столбцы по полосам
            for (SQLiteDatabase db : gps_Map.nav_dbs){
                // A one-row query is enough to read the column names. A table without rwes is in
                // the old layout, where runway ends live in a separate rwy_ends table.
                Cursor cur = db.rawQuery("SELECT * FROM airports LIMIT 1", null);
                if (cur.getColumnIndex("rwes")<0){
                    // Переименовываем имеющиеся таблицы для проведения манипуляций
                    String sql = "ALTER TABLE airports RENAME TO airports_old;";
                    // The old table is renamed first, so the new airports table can take its name
                    // while the rows are still readable.
                    db.execSQL(sql);
                    // Создаем новую таблицу для получающихся объектов
                    sql = "create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "iD TEXT, Name TEXT, Town TEXT, Lat REAL, Lon REAL, H INTEGER, Type TEXT, Usage TEXT, Info TEXT, Com TEXT, " +
                            "UTC TEXT, show INTEGER, rwes BLOB, lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL);";
                    // The new layout matches createDB's airports table column for column, so the
                    // positional reads in the export work on migrated files too.
                    db.execSQL(sql);
                    // Зачищаем новую таблицу
                    sql="delete from airports";db.execSQL(sql);
                    // Clearing the sequence lets the copied _id values stand as they were.
                    // rwy_ends.id_ap therefore still points at the right airport after the copy.
                    sql="delete from sqlite_sequence where name = 'airports'";db.execSQL(sql);
                    // Пробуем скопировать аэродромы из прошлой базы
                    sql="INSERT INTO airports(_id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, show, " +
                            "lat_max, lat_min, lon_max, lon_min) " +
                            "SELECT _id, iD, Name, Town, Lat, Lon, H, Type, Usage, Info, Com, UTC, show, " +
                            "lat_max, lat_min, lon_max, lon_min " +
                            "FROM airports_old;";
                    // All columns except rwes are copied; rwes is filled per airport below.
                    db.execSQL(sql);
                    // Переносим ВПП из таблицы rwy_ends в столбец rwes
                    Cursor cur_ap = db.rawQuery("SELECT _id FROM airports_old", null);
                    // One list and one ContentValues are reused for every airport.
                    ArrayList<RWE> a_rwy = new ArrayList<>();
                    ContentValues cv = new ContentValues();
                    if (cur_ap.moveToFirst()){
                        do {
                            int id_ap_old = cur_ap.getInt(0);
                            // Runway end columns by position: 2 iD, 3 Lat, 4 Lon, 5 H, 6 L, 7 UNG,
                            // 8 MK, 9 IK, 10 dL, 11 Info.
                            cur = db.rawQuery("SELECT * FROM rwy_ends WHERE id_ap = "+id_ap_old, null);
                            if (cur.moveToFirst()){
                                a_rwy.clear();
                                do {
                                    RWE rwy = new RWE();
                                    rwy.iD = cur.getString(2);
                                    double Lat = cur.getDouble(3);
                                    double Lon = cur.getDouble(4);
                                    rwy.GP = new GeoPoint(Lat, Lon);
                                    rwy.H = cur.getDouble(5);
                                    rwy.L = cur.getInt(6);
                                    rwy.UNG = cur.getString(7);
                                    rwy.MK = cur.getInt(8);
                                    rwy.IK = cur.getDouble(9);
                                    rwy.dL = cur.getInt(10);
                                    rwy.Info = cur.getString(11);
                                    a_rwy.add(rwy);
                                } while(cur.moveToNext());

                                // Записываем в базу
                                ap.set_rwes(a_rwy);
                                // The shared ap packs the list into the blob format that
                                // ap.set_rwes later reads in the export.
                                cv.put("rwes", ap.bytes_rwes());
                                // Only airports with at least one runway end are updated; the
                                // others keep an empty rwes.
                                db.update("airports", cv, "_id = "+id_ap_old, null);
                                cur.close();
                            }
                        } while(cur_ap.moveToNext());
                    }
                    cur_ap.close();

                    // Удаляем ненужные таблицы
                    sql = "DROP TABLE airports_old;";
                    // The old tables are dropped only after every airport has been copied and
                    // given its runway blob.
                    db.execSQL(sql);
                    sql = "DROP TABLE rwy_ends;";
                    db.execSQL(sql);
                }
            }
        }


        // ------------ Загружаем объекты из файловой базы ПНА -------------------------------
        if (bo_alt){
            // Only names ending in ".pna", in any letter case, are listed.
            files = new File(IxsaVio.pathIxsaVio +"GPSMap").list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename)
                { return filename.toLowerCase().endsWith(".pna"); }
            });
            if (files==null){
                endLoad(res.getString(R.string.GPS_Null_List_DB));
                return res.getString(R.string.GPS_Null_List_DB);
            }

            // Создаем массив для работы с базой
            if (gps_Map.alt_dbs==null) gps_Map.alt_dbs = new ArrayList<>();

            // Зачистим загруженные базы
            gps_Map.alt_dbs.clear();

            // Unlike the nav list, the old alt entries are cleared without any close call.
            dir = new File(IxsaVio.pathIxsaVio +"GPSMap");
            for (String filename : files) {
                file = new File(dir + File.separator + filename);
                if (!file.isDirectory()) {
                    sb.append(file.getName()).append(" - ");
                    // Each .pna file is wrapped in a new ALT object and added to gps_Map.alt_dbs.
                    if (gps_Map.alt_dbs.add(new ALT(file))){
                        sb.append(res.getString(R.string.st_Ok)).append("\n");
                    } else {
                        sb.append(res.getString(R.string.st_Error)).append("\n");
                    }
                }
            }
        }

        // After nav and alt, the status lines for all opened files are sent and returned.
        endLoad(sb.toString().trim());
        return sb.toString().trim();
    }

    // объект в базу; ошибочный - в error_import.log для исправлений руками, импорт идёт дальше
    private void txt_add_Obj(StringBuilder sb, String name) throws IOException {
        // Any exception thrown while adding one block is caught here. The block's lines are
        // appended to error_import.log under IxsaVio.pathIxsaVio in List.toString form, followed
        // by a blank line, and one Error line naming the file is added to the summary. The buffer
        // is then cleared so the next block starts empty. Only an IOException from writing the log
        // reaches the caller.
        try {
            txt_check_and_add_Obj();
        } catch (Exception e) {
            Files.writeFile(new File(IxsaVio.pathIxsaVio, "error_import.log"), als_Obj.toString().concat("\n\n"), true);
            sb.append(name).append(" - ").append(res.getString(R.string.st_Error)).append("\n");
            als_Obj.clear();
        }
    }

    private void txt_check_and_add_Obj() {
        // The first line decides the object kind. Callers pass at least one line, because get(0)
        // on an empty list would throw.
        String s = als_Obj.get(0);
        if (frag_Dialog_Load_Objects.handler != null){
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 1);
            // cur_2 counts objects in the current file and is reported through a type 1 message.
            b.putInt("cur_2", ++cur_2);
            msg.setData(b);
            frag_Dialog_Load_Objects.handler.sendMessage(msg);
        }

        // The tests are separate ifs, but the markers do not contain one another, so exactly one
        // or none of them runs. Example: "ARPT_BEGIN" contains neither "AP_BEG" nor "WP_BEG". A
        // block whose kind is switched off by its flag is dropped.
        if (s.contains("ARPT_BEGIN") && bo_AP) addNavGPS_AP(als_Obj);
        if (s.contains("NAVAID_BEGIN") && bo_WP) addNavGPS_WP(als_Obj);
        if (s.contains("AP_BEG") && bo_AP) add_AP(als_Obj);
        if (s.contains("WP_BEG") && bo_WP) add_WP(als_Obj);
        if (s.contains("AREA_BEG") && bo_Area) add_Area(als_Obj);

        // The buffer is cleared here; txt_add_Obj clears it only on failure.
        als_Obj.clear();
    }

    /**
     * Parses one line of the comma-separated waypoint format into a waypoint and inserts it into
     * db_txt. Fields are read by index: 1 name, 2 lat, 3 lon, 10 text, 14 height.
     */
    private void wpt_check_and_add_Obj(String s) {
        if (frag_Dialog_Load_Objects.handler != null){
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 1);
            b.putInt("cur_2", ++cur_2);
            msg.setData(b);
            frag_Dialog_Load_Objects.handler.sendMessage(msg);
        }

        // A plain comma split is used, so a comma inside any field shifts every later index.
        String[] st = s.split(",");
        WP wp = new WP();
        try {
            // A line whose fields 2 and 3 are not numbers is skipped without a message; this drops
            // the header lines and blank lines.
            wp.GP = new GeoPoint(Double.parseDouble(st[2].trim()), Double.parseDouble(st[3].trim()));
        } catch (Exception e) {return;}
        // The name is taken untrimmed, exactly as it stands between the commas.
        wp.Name = st[1];

        // Проверим возможное наличие данных
        if (st.length<5){
            // A short line, fewer than five fields, gets FIX and BOTH as defaults.
            wp.Type = "FIX";
            wp.Usage = "BOTH";
        } else {
            // Height comes from field 14 and is rounded. Values below 700 are stored as 0.
            wp.H = Math.round(Float.parseFloat(st[14].trim()));
            if (wp.H < 700) wp.H = 0;

            // Field 10 holds TYPE=, USAGE=, FREQ= and ID= pairs split by semicolons, the layout
            // the .wpt export writes.
            st = st[10].split(";");
            if (st.length>0){
                for (String aSt : st) {
                    // Keys are matched by upper-case prefix and the value is everything after the
                    // first "=". Unknown pairs are ignored.
                    if (aSt.toUpperCase(Locale.getDefault()).startsWith("TYPE")) {
                        wp.Type = aSt.substring(aSt.indexOf("=") + 1);
                    } else if (aSt.toUpperCase(Locale.getDefault()).startsWith("USAGE")) {
                        wp.Usage = aSt.substring(aSt.indexOf("=") + 1);
                    } else if (aSt.toUpperCase(Locale.getDefault()).startsWith("FREQ")) {
                        wp.Freq = aSt.substring(aSt.indexOf("=") + 1);
                    } else if (aSt.toUpperCase(Locale.getDefault()).startsWith("ID")) {
                        wp.Sign = aSt.substring(aSt.indexOf("=") + 1);
                    }
                }
            }
        }

        // An empty name is replaced by one built from the N/S and E/W letters and F.RoundToStr of
        // latitude and longitude.
        if (wp.Name.isEmpty()) wp.Name = (wp.GP.getLatitude()<0? "S":"N").
                concat(F.RoundToStr(wp.GP.getLatitude(),10)).
                concat(wp.GP.getLongitude()<0? "W":"E").
                concat(F.RoundToStr(wp.GP.getLongitude(),10));
        // An id of -1 makes add_WP_to_DB insert a new row.
        add_WP_to_DB(db_txt, wp, -1);
    }

    /**
     * Turns one GPX point element into a waypoint in db_txt. The lat and lon attributes are
     * required; child tags fill the other fields.
     */
    private void gpx_check_and_add_Obj(Node node) {
        if (frag_Dialog_Load_Objects.handler != null){
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 1);
            b.putInt("cur_2", ++cur_2);
            msg.setData(b);
            frag_Dialog_Load_Objects.handler.sendMessage(msg);
        }
        WP wp = new WP();
        // A missing lat or lon attribute throws; the GPX branch catches this and marks the whole
        // file Error.
        wp.GP = new GeoPoint(
                Double.parseDouble(node.getAttributes().getNamedItem("lat").getNodeValue()) ,
                Double.parseDouble(node.getAttributes().getNamedItem("lon").getNodeValue())
            );

        // Проверим вложенные теги точки
        NodeList nl = node.getChildNodes();
        // Child tags are matched by name prefix. An element with no text leaves an empty string,
        // except ele, whose parse error propagates to the GPX branch.
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().startsWith("name")) {
                try{wp.Name = nl.item(i).getFirstChild().getNodeValue();}catch (Exception e){wp.Name="";}
            }
            if (nl.item(i).getNodeName().startsWith("id")) {
                try{wp.Sign = nl.item(i).getFirstChild().getNodeValue();}catch (Exception e){wp.Sign="";}
            }
            if (nl.item(i).getNodeName().startsWith("type")) {
                try{wp.Type = nl.item(i).getFirstChild().getNodeValue();}catch (Exception e){wp.Type="";}
            }
            if (nl.item(i).getNodeName().startsWith("usage")) {
                try{wp.Usage = nl.item(i).getFirstChild().getNodeValue();}catch (Exception e){wp.Usage="";}
            }
            if (nl.item(i).getNodeName().startsWith("freq")) {
                try{wp.Freq = nl.item(i).getFirstChild().getNodeValue();}catch (Exception e){wp.Freq="";}
            }
            if (nl.item(i).getNodeName().startsWith("ele")) {
                // ele is parsed as a float and rounded into H.
                wp.H = Math.round(Float.parseFloat(nl.item(i).getFirstChild().getNodeValue()));
            }
        }

        // An empty name gets the same coordinate-based name as in the waypoint-file import.
        if (wp.Name.isEmpty()) wp.Name = (wp.GP.getLatitude()<0? "S":"N").
                concat(F.RoundToStr(wp.GP.getLatitude(),10)).
                concat(wp.GP.getLongitude()<0? "W":"E").
                concat(F.RoundToStr(wp.GP.getLongitude(),10));
        // Every point is inserted as a new row; repeated points are not merged.
        add_WP_to_DB(db_txt, wp, -1);
    }

    /**
     * Converts the raw text of one placemark into a key=value block for the import. It returns an
     * "AREA_BEG" block for lines, a waypoint or airport body for points, and an empty string when
     * no coordinates are found.
     */
    private String kml_check_Placemark(String st_obj) {
        if (frag_Dialog_Load_Objects.handler != null){
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 1);
            b.putInt("cur_2", ++cur_2);
            msg.setData(b);
            frag_Dialog_Load_Objects.handler.sendMessage(msg);
        }

        // Считаем описательную часть в строку
        String s="";
        // DOTALL lets the description span several lines. Without a description, s stays empty and
        // parsing continues.
        Pattern p = Pattern.compile("<description>(.*?)</description>",Pattern.DOTALL);
        Matcher mt = p.matcher(st_obj);
        if (mt.find()) s = mt.group(1);

        if (s==null) return "";

        // Считаем имя объекта
        StringBuilder sb = new StringBuilder();
        // A name, when present, becomes the "Name=" line; without one the block simply has no name
        // line.
        p = Pattern.compile("<name>(.*?)</name>",Pattern.DOTALL);
        mt = p.matcher(st_obj);
        if (mt.find()) sb.append("Name=").append(mt.group(1));

        // Считаем координаты
        StringBuilder sb_gp = new StringBuilder();
        // Without a coordinates element the method returns an empty string, which the caller
        // skips.
        p = Pattern.compile("<coordinates>(.+?)</coordinates>",Pattern.DOTALL);
        mt = p.matcher(st_obj);
        if (mt.find()) {
            // Tuples are split on spaces and line breaks. Each tuple is "lon,lat[,alt]".
            String[] st = mt.group(1).split("[ \n]");
            // A line or ring needs more than one tuple and a LineString or LinearRing tag
            // somewhere in the text.
            if (st.length>1 && (st_obj.contains("LineString") || st_obj.contains("LinearRing"))) {
                p = Pattern.compile("<color>(.*?)</color>",Pattern.DOTALL);
                mt = p.matcher(st_obj);
                if (mt.find()) {
                    // The KML colour text is copied as it is behind "#"; add_Area reads it with
                    // Color.parseColor and falls back to 0xFF484848 if that fails.
                    sb_gp.append("Color=#").
                            append(mt.group(1)).
                            append("\n");
                } else {
                    sb_gp.append("Color=#ff484848\n");
                }
                p = Pattern.compile("<width>(.+?)</width>",Pattern.DOTALL);
                mt = p.matcher(st_obj);
                if (mt.find()) {
                    try {
                        // Width becomes width*2+1, the inverse of the export's halving. Example: 3
                        // gives 7. A non-numeric or missing width gives 7.
                        sb_gp.append("Width=").
                                append((Integer.parseInt(mt.group(1)) * 2) + 1).
                                append("\n");
                    } catch (NumberFormatException e) {
                        sb_gp.append("Width=7\n");
                    }
                } else {
                    sb_gp.append("Width=7\n");
                }

                // Each tuple with at least two parts becomes "GP=lat lon", with the order swapped
                // back. Example: "30.5,59.9,0" gives "GP=59.9 30.5".
                for (String aSt : st) {
                    stSplit = aSt.split(",");
                    if (stSplit.length > 1) sb_gp.append("GP=").
                            append(stSplit[1].trim()).
                            append(" ").
                            append(stSplit[0].trim()).
                            append("\n");
                }
                // A description carrying "GP.Name=" came from this app's export. It replaces the
                // name line and is used as the area's fields, followed by the new Color, Width and
                // GP lines.
                if (s.contains("GP.Name=")){
                    sb.delete(0, sb.length());
                    sb.append("AREA_BEG\n").append(s).append("\n").append(sb_gp);
                } else {
                    // Other descriptions go into Info, and the type is set to UNKNOW.
                    sb.insert(0, "AREA_BEG\n").append("\nInfo=").append(s).append("\n").append("Type=UNKNOW").append(sb_gp);
                }
            }
            // A Point uses only the first tuple; one without a latitude part yields an empty
            // result.
            if ((st.length>0) && (st_obj.contains("Point"))) {
                stSplit = st[0].split(",");
                if (stSplit.length<=1) return "";

                sb_gp.append("GP=").append(stSplit[1].trim()).append(" ").append(stSplit[0].trim()).append("\n");
                // A description that already has "GP=" is returned as it is, so exported waypoints
                // and airports keep all their fields.
                if (s.contains("GP=")) return s.trim();
                // Other points become FIX waypoints with Usage BOTH, H=0 and the parsed position.
                sb.append("\nType=FIX").append("\nUsage=BOTH").append("\nH=0").append("\n").append(sb_gp);
            }
            // A text that matched neither branch returns only its name line, or an empty string if
            // it had no name.
            return sb.toString().trim();
        }

        return "";
    }

    /**
     * Opens or creates the database file, makes sure the five tables exist, then empties them. The
     * export and load code read these tables with SELECT * by position, so the column order here
     * is a contract.
     */
    public static SQLiteDatabase createDB(String destPathName){
        String sql;

        // Создаем базу и если есть - пересоздаем таблицы
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(destPathName, null);

        // WPS ----- table wps ----------------------

        sql = "create table if not exists wps (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT, Sign TEXT, Freq TEXT, Type TEXT, Usage TEXT," +
                "Lat REAL, Lon REAL, H INTEGER, Info TEXT, show INTEGER);";
        // wps columns: 1 Name, 2 Sign, 3 Freq, 4 Type, 5 Usage, 6 Lat, 7 Lon, 8 H, 9 Info, 10
        // show.
        db.execSQL(sql);
        // Tables that already exist keep their schema but lose all rows.
        sql="delete from wps";db.execSQL(sql);
        // Removing the sqlite_sequence entry restarts AUTOINCREMENT, so the first new row gets _id
        // 1 again.
        sql="delete from sqlite_sequence where name = 'wps'";db.execSQL(sql);

        // AWS ----- table aws ----------------------

        sql = "create table if not exists aws (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT, Type INTEGER, Usage TEXT, Info TEXT, P1 TEXT, P2 TEXT, " +
                "Lat1 REAL, Lon1 REAL, Lat2 REAL, Lon2 REAL, color INTEGER, width INTEGER," +
                " show INTEGER);";
        // aws gets the same create, empty and sequence-reset treatment as wps.
        db.execSQL(sql);
        sql="delete from aws";db.execSQL(sql);
        sql="delete from sqlite_sequence where name = 'aws'";db.execSQL(sql);

        // Airports ----- table airports ----------------------

        sql = "create table if not exists airports (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "iD TEXT, Name TEXT, Town TEXT, Lat REAL, Lon REAL, H INTEGER, Type TEXT, Usage TEXT, " +
                "Info TEXT, Com TEXT, UTC TEXT, show INTEGER, rwes BLOB, " +
                "lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL);";
        // The airports layout is the same one the column migration creates, including the rwes
        // blob and the four bounding-box columns.
        db.execSQL(sql);
        sql="delete from airports";db.execSQL(sql);
        sql="delete from sqlite_sequence where name = 'airports'";db.execSQL(sql);

        // Areas ----- table areas ----------------------

        sql = "create table if not exists areas (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT, Type TEXT, Info TEXT, Lat REAL, Lon REAL," +
                "width INTEGER, color INTEGER, show INTEGER, lat_max REAL, lat_min REAL, lon_max REAL, lon_min REAL, gps BLOB);";
        // The areas blob column gps is last, at position 13, where the exports read it.
        db.execSQL(sql);
        sql="delete from areas";db.execSQL(sql);
        sql="delete from sqlite_sequence where name = 'areas'";db.execSQL(sql);

        // Holds ----- table holds ----------------------

        sql = "create table if not exists holds (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT, Lat REAL, Lon REAL, MK REAL, DT INTEGER, V REAL, " +
                "Kren INTEGER, Info TEXT, show INTEGER);";
        // holds is created and emptied like the other tables, although no import path here fills
        // it.
        db.execSQL(sql);
        sql="delete from holds";db.execSQL(sql);
        sql="delete from sqlite_sequence where name = 'holds'";db.execSQL(sql);

        return db;
    }

    /**
     * Writes one waypoint: an id below 0 inserts a new row, any other id updates the row with that
     * _id.
     */
    public static void add_WP_to_DB(SQLiteDatabase db_txt, WP wp, int id) {
        // Empty Type and Usage are stored as FIX and BOTH, and the defaults are written back into
        // the passed waypoint.
        if (wp.Type.length()<1) wp.Type = "FIX";
        if (wp.Usage.length()<1) wp.Usage = "BOTH";

        ContentValues cv = new ContentValues();
        cv.put("Name", wp.Name);
        cv.put("Sign", wp.Sign);
        cv.put("Type", wp.Type);
        cv.put("Usage", wp.Usage);
        cv.put("Freq", wp.Freq);
        cv.put("Lat", wp.GP.getLatitude());
        cv.put("Lon", wp.GP.getLongitude());
        cv.put("H", wp.H);
        cv.put("Info", wp.Info);
        cv.put("show", wp.show);

        // Работаем с базами объектов -----------------------------
        if (id<0) {
            // Inserts from the importers always pass -1, so they always create new rows.
            db_txt.insert("wps", null, cv);
        } else {
            // Обновляем существующую запись
            db_txt.update("wps", cv, "_id = "+id, null);
        }
    }

    /**
     * Same insert-or-update rule as add_WP_to_DB, for the aws table.
     */
    public static void add_AW_to_DB(SQLiteDatabase db, AW new_aw, int id) {
        ContentValues cv = new ContentValues();
        cv.put("Name", new_aw.Name);
        // The boolean way_2 is stored in Type as 2 for true and 1 for false.
        cv.put("Type", new_aw.way_2?2:1);
        cv.put("Usage", new_aw.Usage);
        cv.put("Info", new_aw.Info);
        cv.put("P1", new_aw.P1);
        cv.put("P2", new_aw.P2);
        cv.put("Lat1", new_aw.GP1.getLatitude());
        cv.put("Lon1", new_aw.GP1.getLongitude());
        cv.put("Lat2", new_aw.GP2.getLatitude());
        cv.put("Lon2", new_aw.GP2.getLongitude());
        cv.put("color", new_aw.color);
        cv.put("width", new_aw.width);
        cv.put("show", new_aw.show);

        // Работаем с базами объектов -----------------------------
        if (id<0) {
            db.insert("aws", null, cv);
        } else {
            // Обновляем существующую запись
            db.update("aws", cv, "_id = "+id, null);
        }
    }

    /**
     * Same insert-or-update rule, for the holds table.
     */
    public static void add_Hold_to_DB(SQLiteDatabase db, HOLD new_hold, int id) {
        ContentValues cv = new ContentValues();
        cv.put("Name", new_hold.Name);
        cv.put("Lat", new_hold.GP.getLatitude());
        cv.put("Lon", new_hold.GP.getLongitude());
        cv.put("MK", new_hold.MK);
        cv.put("DT", new_hold.DT);
        cv.put("Kren", new_hold.Kren);
        cv.put("V", new_hold.V);
        cv.put("Info", new_hold.Info);
        cv.put("show", new_hold.show);

        // Работаем с базами объектов -----------------------------
        if (id<0) {
            db.insert("holds", null, cv);
        } else {
            // Обновляем существующую запись
            db.update("holds", cv, "_id = "+id, null);
        }
    }

    /**
     * Writes one airport with its runway blob, plus a bounding box that covers the airport point
     * and every runway end that has a position.
     */
    public static void add_AP_to_DB(SQLiteDatabase db, AP ap, int id) {
        ContentValues cv = new ContentValues();
        cv.put("iD", ap.iD);
        cv.put("Name", ap.Name);
        cv.put("Town", ap.Town);
        cv.put("Lat", ap.GP.getLatitude());
        cv.put("Lon", ap.GP.getLongitude());
        cv.put("H", ap.H);
        cv.put("Type", ap.Type);
        cv.put("Usage", ap.Usage);
        cv.put("Info", ap.Info);
        cv.put("Com", ap.Com);
        cv.put("UTC", ap.UTC);
        cv.put("show", ap.show);

        cv.put("rwes", ap.bytes_rwes());
        // The box starts at the airport point and grows only through ends whose GP is not null.
        double lat_max = ap.GP.getLatitude();
        double lat_min = ap.GP.getLatitude();
        double lon_max = ap.GP.getLongitude();
        double lon_min = ap.GP.getLongitude();
        for (RWE rwe : ap.rwes()){
            if (rwe.GP!=null) {
                lat_max = Math.max(lat_max, rwe.GP.getLatitude());
                lat_min = Math.min(lat_min, rwe.GP.getLatitude());
                lon_max = Math.max(lon_max, rwe.GP.getLongitude());
                lon_min = Math.min(lon_min, rwe.GP.getLongitude());
            }
        }
        cv.put("lat_max", lat_max);
        cv.put("lat_min", lat_min);
        cv.put("lon_max", lon_max);
        cv.put("lon_min", lon_min);

        // Работаем с базами объектов -----------------------------
        if (id<0) {
            db.insert("airports", null, cv);
        } else {
            // Обновляем существующую запись
            db.update("airports", cv, "_id = "+id, null);
        }
    }

    /**
     * Writes one area. Long edges are split into extra points, the bounding box is computed, and
     * the points are packed as a float blob. An area with no points is not written.
     */
    public static void add_Area_to_DB(SQLiteDatabase db, AREA area, long id) {
        if (area.GPs == null || area.GPs.length<1) return;
        ContentValues cv = new ContentValues();
        cv.put("Name", area.Name);
        cv.put("Type", area.Type);
        cv.put("Info", area.Info);
        cv.put("Lat", area.GP.getLatitude());
        cv.put("Lon", area.GP.getLongitude());
        cv.put("width", area.width);
        cv.put("color", area.color);
        cv.put("show", area.show);

        // Начинаем добавлять дополнительные точки внутри многоугольника, если расстояние между которыми очень велико
        ArrayList<GeoPoint> gps1 = new ArrayList<>();
        GeoPoint gp1, gp2;
        double dbearing;
        // Intermediate points are spaced every 50000 metres along each edge.
        int step = 50000; // 50км
        int distance_between_poins = 0;
        // The list starts with the first point, and each edge adds its intermediate points plus
        // its end point. With a single point the loop never runs, so GPs becomes empty and an
        // empty blob is stored.
        for (int i=0; i<area.GPs.length-1; i++) {
            gp1 = area.GPs[i];gp2 = area.GPs[i+1];
            if (i<1) gps1.add(gp1);
            // 1) Находим расстояние и направление между соседними точками
            distance_between_poins = gp1.distanceTo(gp2);
            dbearing = gp1.bearingTo(gp2);
            // 2) Добавляем промежуточные точки через каждые step метров
            for (int j=step; j<distance_between_poins; j+=step){
                gps1.add(gp1.destinationPoint(j, (float) (dbearing)));
            }
            gps1.add(gp2);
        }

        // Сбрасываем все добавления в исходный массив
        area.GPs = gps1.toArray(new GeoPoint[0]);

        // The box starts at the area's centre point GP, so it always contains that point even if
        // it lies outside the polygon.
        double lat_max = area.GP.getLatitude();
        double lat_min = area.GP.getLatitude();
        double lon_max = area.GP.getLongitude();
        double lon_min = area.GP.getLongitude();

        for (int i = 0; i< area.GPs.length; i++) {
            lat_max = Math.max(lat_max, area.GPs[i].getLatitude());
            lat_min = Math.min(lat_min, area.GPs[i].getLatitude());
            lon_max = Math.max(lon_max, area.GPs[i].getLongitude());
            lon_min = Math.min(lon_min, area.GPs[i].getLongitude());
        }

        // Зона через линию перемены дат или через полюс - расширяем границы
        if (lon_max>140 && lon_min<-140){
            lon_min = -180;lon_max = 180;
        }
        // Points beyond 70 north and 70 south at once widen the latitude range to the full
        // -90..90.
        if (lat_max>70 && lat_min<-70){
            lat_min = -90;lat_max = 90;
        }

        cv.put("lat_max", lat_max);
        cv.put("lat_min", lat_min);
        cv.put("lon_max", lon_max);
        cv.put("lon_min", lon_min);

        // Работаем с геоданными -----------------------------
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each point is written as a latitude float followed by a longitude float, 8 bytes per
        // point: the layout the exports decode.
        if (area.GPs.length>0){
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i=0; i< area.GPs.length; i++){
                try {
                    dos.writeFloat((float) area.GPs[i].getLatitude());
                    dos.writeFloat((float) area.GPs[i].getLongitude());
                } catch (IOException e) {
                    // On a write failure the buffer is replaced, so an empty blob is stored.
                    baos = new ByteArrayOutputStream();
                    break;
                }
            }
        }
        cv.put("gps", baos.toByteArray());

        // Работаем с базами объектов -----------------------------
        if (id<0) {
            // An id below 0 inserts; any other id updates the row with that _id.
            db.insert("areas", null, cv);
        } else {
            // Обновляем существующую запись
            db.update("areas", cv, "_id = "+id, null);
        }
    }

    /**
     * Builds one airport from a UDB-style ARPT_BEGIN block and inserts it into db_txt when an ID
     * is present. Lengths and heights count as feet unless the block carries the matching UNITS=M
     * line.
     */
    private void addNavGPS_AP(ArrayList<String> a){
        // Runway n (from 1) has its LO end in slot 2(n-1) and its HI end in the next slot.
        // Example: RWY2 uses slots 2 and 3.
        RWE[] rwes = new RWE[30];
        AP ap = new AP();
        ap.GP = new GeoPoint(0.0, 0.0);
        boolean lenght_meters[] = new boolean[15];
        Arrays.fill(lenght_meters, false);
        boolean height_meters[] = new boolean[15];
        Arrays.fill(height_meters, false);
        int width[] = new int[15];
        Arrays.fill(width, 0);
        // Set to 1 by ELEV.UNITS=M; while 0, the airport height is converted from feet.
        int apH_meters   = 0;

        // Collects the COM lines as "TYPE: FREQ (ID)" entries, one per line.
        StringBuilder st_com = new StringBuilder();

        // Считываем строки и заполняем объект
        for (String s : a) {
            // The line is matched by upper-case prefix and the value is whatever follows the first
            // "=".
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("ID")) {
                ap.iD = s.substring(s.indexOf("=") + 1).trim();
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("NAME")) {
                ap.Name = s.substring(s.indexOf("=") + 1).trim();
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TYPE")) {
                ap.Type = s.substring(s.indexOf("=") + 1).trim();
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("INFO")) {
                // Literal backslash-n sequences in the text become real line breaks.
                ap.Info = s.substring(s.indexOf("=") + 1).replaceAll("\\\\n", "\n");
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("ELEV=")) {
                // Matching "ELEV=" exactly keeps "ELEV.UNITS=M" out of this branch.
                ap.H = Math.round(Float.parseFloat(s.substring(s.indexOf("=") + 1)));
            } else if (s.trim().
                    toUpperCase(Locale.getDefault()).
                    equals("ELEV.UNITS=M")) {
                apH_meters = 1;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("POSN.LAT")) {
                // Latitude and longitude arrive on separate lines and go through F.parseDeg into
                // the preset point.
                ap.GP.setLatitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("POSN.LON")) {
                ap.GP.setLongitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
            } else if (s.toUpperCase(Locale.getDefault()).startsWith("COM")) {
                // Комплексное по коммуникациям 1....N
                // COM1.TYPE=ATIS
                // COM1.FREQ=124.35
                // COM3.ID=SBU

                if (s.toUpperCase(Locale.getDefault()).contains(".TYPE")) {
                    // A TYPE line starts a new entry, FREQ is appended to it and ID is added in
                    // brackets. Example: COM1.TYPE=ATIS, COM1.FREQ=124.35 and COM1.ID=SBU give
                    // "ATIS: 124.35 (SBU)".
                    if (st_com.length()>0) st_com.append("\n");
                    st_com.append(s.substring(s.indexOf("=") + 1)).append(": ");
                    // The continue ends the handling of COM lines here, so they never reach the
                    // runway branch.
                    continue;
                }
                if (s.toUpperCase(Locale.getDefault()).contains(".FREQ")
                        ) {
                    st_com.append(s.substring(s.indexOf("=") + 1));
                    continue;
                }
                if (s.toUpperCase(Locale.getDefault()).contains(".ID")) {
                    st_com.append(" (").append(s.substring(s.indexOf("=") + 1)).append(")");
                    continue;
                }
            }

            if (s.toUpperCase(Locale.getDefault()).startsWith("RWY")) {
                // Это обобщенная строка по полосе
                // RWY2.LEN=2850
                pos = Integer.parseInt(s.substring(3, s.indexOf("."))) - 1;
                // The digits between "RWY" and the first dot give the runway number. Example:
                // "RWY2.LEN=2850" gives substring "2", so pos becomes 1 and then 2. LEN itself has
                // no branch below, so L is later computed from the end positions.
                pos *= 2;
                // Both ends are created as soon as any line of the runway appears, each with a
                // zero point to be filled by the POSN lines.
                if (rwes[pos] == null){
                    rwes[pos] = new RWE();
                    rwes[pos].GP = new GeoPoint(0.0, 0.0);
                }
                if (rwes[pos+1] == null){
                    rwes[pos+1] = new RWE();
                    rwes[pos+1].GP = new GeoPoint(0.0, 0.0);
                }
                // INFO is shared by both ends.
                if (s.toUpperCase(Locale.getDefault()).
                        contains(".INFO")) {
                    // RWY1.INFO=...
                    rwes[pos].Info = rwes[pos+1].Info = s.substring(s.indexOf("=") + 1);
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".WIDTH")) {
                    // RWY2.WIDTH=50
                    width[pos+1] = 							Math.round(Float.parseFloat(s.substring(s.indexOf("=") + 1)));
                    // The runway width is stored for both ends.
                    width[pos] = width[pos+1];
                } else if (s.toUpperCase(Locale.getDefault()).
                        endsWith(".UNITS=M") && ! s.toUpperCase(Locale.getDefault()).contains("ELEV")) {
                    // RWY1.UNITS=M
                    lenght_meters[pos+1] = true;
                    // A UNITS=M line without ELEV marks the width of both ends as metres.
                    // ELEV.UNITS lines are left to the per-end height flags.
                    lenght_meters[pos] = true;
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.ID")) {
                    // RWY1.HI.ID=09
                    rwes[pos+1].iD = s.substring(s.indexOf("=") + 1);
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.MAG_HDG")) {
                    // RWY1.HI.MAG_HDG=90
                    rwes[pos+1].MK = (int) Math.round(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.DL")) {
                    // RWY2.HI.DL=20
                    rwes[pos+1].dL = 			Math.round(Float.parseFloat(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.GS")) {
                    // RWY1.HI.GS=ILS
                    rwes[pos+1].UNG = s.substring(s.indexOf("=") + 1);
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.ELEV=")) {
                    // RWY1.HI.ELEV=34
                    rwes[pos+1].H = Float.parseFloat(s.substring(s.indexOf("=") + 1));
                } else if (s.toUpperCase(Locale.getDefault()).
                        endsWith(".HI.ELEV.UNITS=M")) {
                    // RWY1.HI.ELEV.UNITS=M
                    height_meters[pos + 1] = true;
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.POSN.LAT")) {
                    // RWY1.HI.POSN.LAT=58.7985988
                    rwes[pos + 1].GP.setLatitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".HI.POSN.LON")) {
                    // RWY1.HI.POSN.LON=58.7985988
                    rwes[pos + 1].GP.setLongitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.ID")) {
                    // RWY1.LO.ID=27
                    rwes[pos].iD = s.substring(s.indexOf("=") + 1);
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.MAG_HDG")) {
                    // RWY1.LO.MAG_HDG=270
                    rwes[pos].MK = (int) Math.round(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.GS")) {
                    // RWY1.LO.GS=ILS
                    rwes[pos].UNG = s.substring(s.indexOf("=") + 1);
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.DL")) {
                    // RWY2.LO.DL=20
                    rwes[pos].dL = 			Math.round(Float.parseFloat(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.ELEV=")) {
                    // RWY1.LO.ELEV=34
                    rwes[pos].H = Float.parseFloat(s.substring(s.indexOf("=") + 1));
                } else if (s.toUpperCase(Locale.getDefault()).
                        endsWith(".LO.ELEV.UNITS=M")) {
                    // RWY1.LO.ELEV.UNITS=M
                    height_meters[pos] = true;
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.POSN.LAT")) {
                    // RWY1.LO.POSN.LAT=58.7985988
                    rwes[pos].GP.setLatitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                } else if (s.toUpperCase(Locale.getDefault()).
                        contains(".LO.POSN.LON")) {
                    // RWY1.LO.POSN.LON=58.7985988
                    rwes[pos].GP.setLongitude(F.parseDeg(s.substring(s.indexOf("=") + 1)));
                }
            }
        }

        // обязательные параметры
        if (ap.iD.length() > 0) {
            // Only an airport with an ID is stored, with Type defaulting to "User". Without
            // ELEV.UNITS=M, H goes through F.toH from "ft" to "m".
            if (ap.Type.length() < 1) ap.Type = "User";
            // Конвертируем значения в метрику, если нужно
            if (apH_meters == 0) ap.H = Math.round((float) F.toH(ap.H, "ft", "m"));

            // Обработаем полосы ******************************
            pos = 0;
            // Pairs are processed until the first empty LO slot, so a gap in runway numbers leaves
            // later runways out of this step, though they are still stored below.
            while(rwes[pos] != null){
                // L is computed only when it is still below 1, as the distance to the opposite
                // end; IK is set from the bearing to that end only while above 360.
                if (rwes[pos].L < 1) rwes[pos].L = rwes[pos].GP.distanceTo(rwes[pos+1].GP);
                if (rwes[pos].IK > 360) rwes[pos].IK = rwes[pos].GP.bearingTo(rwes[pos+1].GP);
                // MK is set only while above 360, from IK minus gm.dM at the opposite end and
                // passed through F.to360.
                if (rwes[pos].MK > 360) rwes[pos].MK = F.to360((int) Math.round(rwes[pos].IK - gm.dM(rwes[pos+1].GP)));
                // Heights are converted from feet unless their end carried ELEV.UNITS=M; widths
                // unless the runway carried UNITS=M.
                if (! height_meters[pos]) rwes[pos].H = F.toH(rwes[pos].H, "ft", "m");
                if (! lenght_meters[pos]) width[pos] = Math.round((float) F.toH(width[pos], "ft", "m"));

                if (rwes[pos+1].L < 1) rwes[pos+1].L = rwes[pos+1].GP.distanceTo(rwes[pos].GP);
                if (rwes[pos+1].IK > 360) rwes[pos+1].IK = rwes[pos+1].GP.bearingTo(rwes[pos].GP);
                if (rwes[pos+1].MK > 360) rwes[pos+1].MK = F.to360((int) Math.round(rwes[pos+1].IK - gm.dM(rwes[pos].GP)));
                if (! height_meters[pos+1]) rwes[pos+1].H = F.toH(rwes[pos+1].H, "ft", "m");
                if (! lenght_meters[pos+1]) width[pos+1] = Math.round((float) F.toH(width[pos+1], "ft", "m"));

                // Info is rebuilt with length and width in front. Example: iD "09", L 2500 and
                // width 45 give "RWY09: L-2500m, W-45m, " followed by the old info.
                rwes[pos].Info = "RWY".concat(rwes[pos].iD).
                        concat(": L-"+rwes[pos].L).
                        concat("m, W-"+width[pos]).
                        concat("m, ").
                        concat(rwes[pos  ].Info);
                rwes[pos+1].Info = "RWY".concat(rwes[pos+1].iD).
                        concat(": L-"+rwes[pos+1].L).
                        concat("m, W-"+width[pos+1]).
                        concat("m, ").
                        concat(rwes[pos+1].Info);

                // The loop steps by two, one runway pair at a time.
                pos+=2;
            }

            // Empty slots are dropped, so the stored list holds only the ends that appeared in the
            // block.
            ArrayList<RWE> tmp_rwe = new ArrayList<>();
            for (RWE runway : rwes) {
                if (runway != null) tmp_rwe.add(runway);
            }
            ap.set_rwes(tmp_rwe);
            // The collected COM entries become the airport's Com text, trimmed of its leading line
            // break.
            ap.Com = st_com.toString().trim();

            // Always inserted as a new row into the import database.
            add_AP_to_DB(db_txt, ap, -1);// Запишем найденный РД и закругляемся
        }
    }

    /**
     * Builds one waypoint from a UDB-style NAVAID_BEGIN block and inserts it only when a name was
     * found.
     */
    private void addNavGPS_WP(ArrayList<String> a_from_txt) {
        WP wp = new WP();
        wp.GP = new GeoPoint(0.0, 0.0);

        // Считываем строки и заполняем объект
        for (String s : a_from_txt) {
            // The value is everything after the first "=", trimmed. Lines without "=" yield the
            // whole line, which no key test then matches.
            String st = s.substring(s.indexOf("=") + 1).trim();

            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("NAME")) {
                wp.Name = st;
                continue;
            }
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TYPE")) {
                wp.Type = st;
                continue;
            }
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("USAGE")) {
                wp.Usage = st;
                continue;
            }
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("FREQ")) {
                wp.Freq = st;
                continue;
            }
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("ID")) {
                // ID fills Sign. ID and the POSN lines have no continue, but their prefixes cannot
                // match the same line twice.
                wp.Sign = st;}
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("POSN.LAT")) {
                // Position parts arrive on separate lines and go through F.parseDeg into the
                // preset zero point.
                wp.GP.setLatitude(F.parseDeg(st));}
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("POSN.LON")) {
                wp.GP.setLongitude(F.parseDeg(st));}
        }

        // A block without a name is dropped without an error line.
        if (wp.Name.length()>0){
            // Запишем найденный WPT и закругляемся
            add_WP_to_DB(db_txt, wp, -1);
        }
    }

    /**
     * Builds one airport from a TXT AP_BEG block, including RWE<n>.* runway lines, and inserts it
     * when both GP and ID are present.
     */
    private void add_AP(ArrayList<String> a_from_txt){
        AP ap = new AP();
        // RWE numbers 1 to 30 map to slots 0 to 29.
        RWE rwe[] = new RWE[30];

        StringBuilder st_com = new StringBuilder();

        // Считываем строки и заполняем объект
        for (String s : a_from_txt) {
            // The value is taken after the first "=" and trimmed.
            String st = s.substring(s.indexOf("=") + 1).trim();

            // The else-if order makes each prefix claim its line; INFO is tested before ID and H
            // before GP. A new key starting with one of these prefixes would be taken by that
            // branch.
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("NAME")) {
                ap.Name = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TYPE")) {
                ap.Type = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("USAGE")) {
                ap.Usage = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TOWN")) {
                ap.Town = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("INFO")) {
                // Literal backslash-n sequences in Info become real line breaks.
                ap.Info = st.replaceAll("\\\\n", "\n").trim();
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("ID")) {
                ap.iD = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("H")) {
                // H is parsed as a float and rounded.
                ap.H = Math.round(Float.parseFloat(st));
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("GP")) {
                // GP comes from F.parseGP. If the result is null the airport is skipped at the
                // end.
                ap.GP = F.parseGP(st);
            }

            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("COM")) {
                // Every COM line adds one line to the Com text, with literal backslash-n sequences
                // expanded.
                st_com.append("\n").append(st.replaceAll("\\\\n", "\n"));
            }

            // Runway lines are numbered from 1; the number is read between "RWE" and the first
            // dot.
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("RWE")) {
                // Переходим к работе с полосами
                pos = Integer.parseInt(s.substring(3, s.indexOf("."))) - 1;
                // An end is created on its first line, so its fields keep whatever defaults the
                // RWE constructor sets until a later line fills them.
                if (rwe[pos] == null) {rwe[pos] = new RWE();}
                if (s.toUpperCase(Locale.getDefault()).
                        contains(".ID")) {
                    // The ".ID" test runs before the numbered-prefix tests, so the end id is set
                    // whatever the number.
                    rwe[pos].iD = st;
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".GP")
                        ) {
                    // GP may hold one point or two separated by a comma. The first is this end's
                    // position; a second one, when present, is used to compute L, IK and MK.
                    String[] gps = st.split(",");
                    if (gps.length > 0) rwe[pos].GP = F.parseGP(gps[0].trim());

                    if (gps.length > 1) {
                        GeoPoint temp_gp = F.parseGP(gps[1].trim());
                        // An unparsable second point skips the remaining tests for this line and
                        // leaves L, IK and MK as they are.
                        if (temp_gp==null) continue;

                        // определим угол и длину полосы
                        if (rwe[pos].L < 1) rwe[pos].L = rwe[pos].GP.distanceTo(temp_gp);
                        // L, IK and MK are replaced only while still unset (L below 1, IK or MK
                        // above 360), so values read from the block are kept.
                        if (rwe[pos].IK > 360) rwe[pos].IK = rwe[pos].GP.bearingTo(temp_gp);
                        if (rwe[pos].MK > 360) rwe[pos].MK = F.to360((int) Math.round(rwe[pos].IK - gm.dM(temp_gp)));
                    }
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".H")) {
                    rwe[pos].H = Float.parseFloat(st);
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".L")) {
                    // L is rounded from a float; a later L line overwrites any value computed from
                    // a GP pair.
                    rwe[pos].L = Math.round(Float.parseFloat(st));
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".MTRK=")) {
                    // MK goes through F.parseDeg and is then rounded to an int.
                    rwe[pos].MK = (int) Math.round(F.parseDeg(st));
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".TTRK=")) {
                    rwe[pos].IK = F.parseDeg(st);
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".UNG=")) {
                    rwe[pos].UNG=st;
                }

                if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".DL=")) {
                    // dL and INFO are tested in a separate chain, so they are checked even after
                    // one of the tests above has matched.
                    rwe[pos].dL=Integer.parseInt(st);
                } else if (s.toUpperCase(Locale.getDefault()).
                        startsWith("RWE" + (pos + 1) + ".INFO=")) {
                    // Info gets a line break and "RWY<id>: " in front, using whatever id has been
                    // read so far.
                    rwe[pos].Info="\nRWY"+rwe[pos].iD+": "+st;
                }
            }
        }

        // обязательные параметры
        if (ap.GP == null || ap.iD.length() < 1) return;

        // The airport must have a GP and a non-empty ID; otherwise it has already been dropped
        // without an error line.
        ap.Com = st_com.toString().trim();
        // Empty slots are dropped before the runway list is stored.
        ArrayList<RWE> tmp_rwe = new ArrayList<>();
        for (RWE runway : rwe) {
            if (runway != null) tmp_rwe.add(runway);
        }
        ap.set_rwes(tmp_rwe);

        // Запишем найденный РД и закругляемся
        add_AP_to_DB(db_txt, ap, -1);
    }

    /**
     * Builds one waypoint from a TXT WP_BEG block and inserts it only when its GP parses.
     */
    private void add_WP(ArrayList<String> a) {
        WP wp = new WP();

        // Считываем строки и заполняем объект
        for (String s : a) {
            if (s.toUpperCase(Locale.getDefault()).
                    startsWith("NAME")) {
                // Values other than GP are taken untrimmed after the first "=".
                wp.Name = s.substring(s.indexOf("=") + 1);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TYPE")) {
                wp.Type = s.substring(s.indexOf("=") + 1);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("USAGE")) {
                wp.Usage = s.substring(s.indexOf("=") + 1);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("FREQ")) {
                wp.Freq = s.substring(s.indexOf("=") + 1);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("ID")) {
                wp.Sign = s.substring(s.indexOf("=") + 1);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("H")) {
                // H is parsed as a float and rounded; a non-numeric value throws, and txt_add_Obj
                // logs the block.
                wp.H = Math.round(Float.parseFloat(s.substring(s.indexOf("=") + 1)));
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("GP")) {
                // GP must parse through F.parseGP, or the block is dropped below.
                wp.GP = F.parseGP(s.substring(s.indexOf("=") + 1).trim());
            }
        }
        // Проверим наличие данных
        if (wp.Name.isEmpty() && wp.GP!=null) wp.Name = (wp.GP.getLatitude()<0? "S":"N").
                concat(F.RoundToStr(wp.GP.getLatitude(),10)).
                concat(wp.GP.getLongitude()<0? "W":"E").
                concat(F.RoundToStr(wp.GP.getLongitude(),10));

        // обязательные параметры
        if (wp.GP==null) return;

        // Запишем найденный WPT и закругляемся
        add_WP_to_DB(db_txt, wp, -1);
    }

    /**
     * Builds one area from an AREA_BEG block: a polygon from the GP lines, or a circle when R is
     * given. It then derives a centre point if needed and writes the area through add_Area_to_DB.
     */
    private void add_Area(ArrayList<String> a) {
        AREA area = new AREA();

        // All "GP=" values are joined with commas, then split again after the loop.
        StringBuilder sb = new StringBuilder();
        int i;

        // Считываем строки и заполняем объект
        for (String s : a) {
            // The value is taken after the first "=" and trimmed.
            String st = s.substring(s.indexOf("=") + 1).trim();

            // Spaces are removed before the test, so "GP = 59.9 30.5" also counts. "GP.NAME=" does
            // not start with "GP=" and falls to its own branch.
            if (s.toUpperCase(Locale.getDefault()).
                    replaceAll(" ", "").
                    startsWith("GP=")) {
                if (sb.length()>0) sb.append(",");
                sb.append(st);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("NAME")) {
                // NAME is tested before GP.NAME, but "GP.NAME" does not start with "NAME", so the
                // two do not collide.
                area.Name = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("GP.NAME")) {
                // An empty GP.Name leaves GP null, so the centre is computed from the points
                // instead.
                if (st.length()<1) continue;
                area.GP = F.parseGP(st);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("TYPE")) {
                // Type is taken after a fixed five characters, so it expects exactly "Type=" with
                // no spaces.
                area.Type = s.substring(5);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("INFO")) {
                area.Info = st;
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("WIDTH")) {
                // A non-numeric Width throws, and txt_add_Obj logs the block.
                area.width = Integer.parseInt(st);
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("COLOR")) {
                // Color accepts any Color.parseColor text, such as "#FF484848"; anything else
                // gives 0xFF484848.
                try{area.color = Color.parseColor(st);}catch (Exception e){area.color = 0xFF484848;}
            } else if (s.toUpperCase(Locale.getDefault()).
                    startsWith("RGB")) {
                // RGB accepts three values (r,g,b) or four (a,r,g,b); any other count leaves the
                // colour unchanged.
                stSplit = st.split(",");
                if (stSplit.length == 3)
                    area.color = Color.rgb(Integer.parseInt(stSplit[0]), Integer.parseInt(stSplit[1]),  Integer.parseInt(stSplit[2]));
                if (stSplit.length == 4)
                    area.color = Color.argb(Integer.parseInt(stSplit[0]), Integer.parseInt(stSplit[1]), Integer.parseInt(stSplit[2]), Integer.parseInt(stSplit[3]));
            } else if (s.toUpperCase(Locale.getDefault()).
                    replaceAll(" ", "").
                    startsWith("R=")) {
                // R is the circle radius; spaces are removed before the test so "R =" also
                // matches.
                area.radius = Double.parseDouble(st);
            }
        }

        // обязательные параметры
        if (area.Name.length()<1) return;

        // The joined GP text is split back into one "lat lon" per entry. With no GP lines this
        // yields one empty entry.
        stSplit = sb.toString().trim().split(",");
        area.GPs = new GeoPoint[stSplit.length];
        for (i=0; i<stSplit.length; i++) {
            area.GPs[i] = F.parseGP(stSplit[i].trim());
        }

        // With a radius, the first point is the centre and 61 points are placed every 6 degrees
        // from 0 to 360, so the last point closes the circle on the first.
        if (area.radius>0 && area.GPs[0]!=null){
            // Строим окружность из 61 точки через каждые 6 градусов
            GeoPoint gp = area.GPs[0];
            area.GPs = new GeoPoint[61];
            for (i=0; i<61; i++){
                // destinationPoint takes the distance from area.radius and the bearing i*6.
                area.GPs[i] = gp.destinationPoint(area.radius, i*6);
            }
        }

        // The centre is the plain average of the points. Example: (59,30) and (61,32) give
        // (60,31). Null points add nothing, but they still count in the divisor.
        if (area.GP==null){
            // Считаем центровую точку полигона
            double lat = 0, lon = 0;
            for (i=0; i<area.GPs.length; i++){
                if (area.GPs[i]!=null) {
                    lat += area.GPs[i].getLatitude();
                    lon += area.GPs[i].getLongitude();
                }
            }
            area.GP = new GeoPoint(lat/area.GPs.length, lon/area.GPs.length);
        }

        // Запишем найденную зону и закругляемся
        add_Area_to_DB(db_txt, area, -1);
    }

    /**
     * Chooses a KML style id from the airport Type and Usage. The tests run in order and the first
     * match wins, so combined CIV and MIL types are checked before single ones.
     */
    private String get_Icon_AP(String type, String usage) {
        type = type.toUpperCase(Locale.getDefault());
        usage = usage.toUpperCase(Locale.getDefault());

        // Example: Type "CIV/MIL" with Usage "HEL" gives "#ap_civ_mil_hel". Type "MIL" with Usage
        // "SEA" gives "#ap_mil_sea".
        if (type.contains("CIV") && type.contains("MIL") && usage.contains("HEL")) return "#ap_civ_mil_hel";
        if (type.contains("CIV") && type.contains("MIL") && usage.contains("SEA")) return "#ap_civ_mil_sea";
        if (type.contains("CIV") && type.contains("MIL")) return "#ap_civ_mil";
        if (type.contains("CIV") && usage.contains("HEL")) return "#ap_civ_hel";
        if (type.contains("CIV") && usage.contains("SEA")) return "#ap_civ_sea";
        if (type.contains("CIV")) return "#ap_civ";
        if (type.contains("MIL") && usage.contains("SEA")) return "#ap_mil_sea";
        if (type.contains("MIL") && usage.contains("HEL")) return "#ap_mil_hel";
        if (type.contains("MIL")) return "#ap_mil";
        if (type.contains("USER") && usage.contains("SEA")) return "#ap_user_sea";
        if (type.contains("USER") && usage.contains("HEL")) return "#ap_user_hel";
        if (type.contains("DOS")) return "#ap_dos";
        if (type.contains("AON")) return "#ap_aon";

        // Everything unmatched, including a USER type without SEA or HEL, gets the default id.
        return "#ap_user";
    }
    /**
     * Сообщаем диалогу о завершении загрузки
     */
    private void endLoad(String msg){
        // The final message carries end=true and the summary under end_data. It is skipped when no
        // dialog handler is set.
        if (frag_Dialog_Load_Objects.handler != null){
            Message msg_hndl = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", msg);
            msg_hndl.setData(b);
            frag_Dialog_Load_Objects.handler.sendMessage(msg_hndl);
        }
    }
}
