/*
 * Writes GPX 1.1 files in the background, either for one or all of the map's routes or for the
 * recorded track held in a database table. The loader reads `mode` and a file name from its
 * arguments, then `loadInBackground` picks the routes or the track and calls `save_Route` or
 * `save_TRK` for each file. Each call builds the whole document in memory with an `XmlSerializer`
 * and writes it only at the end. Progress, cancellation through the static `work` flag, and a
 * final summary reach `frag_Dialog_Load_Files.handler` as `Message` bundles. Route files can also
 * carry the map's pins, bearing lines and radar zones as extra elements inside `rte`.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/**
 * Returns a text summary with one "file - Ok" or "file - Error" line per file written, plus a
 * leading status prefix.
 */
public class save_GPX extends AsyncTaskLoader<String> {
    /**
     * Cancellation flag, set to true by each new instance and read between elements and points; it
     * is static and volatile, so code on another thread can clear it to stop any running save.
     */
    public static volatile boolean work;
    /**
     * Full path of the track file, taken from the "name" argument and used only in mode 2;
     * `save_TRK` adds ".gpx" to it in place.
     */
    private String f_trk;
    /**
     * Picks what to save: 0 saves the active route, 1 saves every named route, 2 saves the track.
     * With no arguments it stays 0.
     */
    private int mode;
    /**
     * Same list object as `gps_Map.zakrep`, not a copy, or null when pins are not to be saved; the
     * same holds for the next two fields with their own lists.
     */
    private final ArrayList<ZAKREP> zakrep;
    private final ArrayList<AREA> pelengs;
    private final ArrayList<RLS> radars;
    /**
     * Used to read the Ok and Error strings that the summary is built from and checked against.
     */
    Resources res;

    /**
     * Reads the arguments, then fixes once which extra map objects go into route files; later
     * changes to the options do not affect this instance.
     */
    public save_GPX(Context context, Bundle args) {
        super(context);
        res = context.getResources();
        if (args != null) {
            f_trk = args.getString("name", "");
            mode = args.getInt("mode", 0);
        }
        // Pins are kept only for route modes (0 or 1), when the "route_Save_ZT" option is on, and
        // when the map has at least one pin; otherwise the field is null and `save_Route` skips
        // the block.
        if (mode < 2 && IxsaVio.Options.getBoolean("route_Save_ZT", false) && gps_Map.zakrep.size() > 0) {
            zakrep = gps_Map.zakrep;
        }
        else {
            zakrep = null;
        }
        if (mode < 2 && IxsaVio.Options.getBoolean("route_Save_Peleng", false) && gps_Map.pelengs.size() > 0) {
            pelengs = gps_Map.pelengs;
        }
        else {
            pelengs = null;
        }
        if (mode < 2 && IxsaVio.Options.getBoolean("route_Save_RLS", false) && gps_Map.radars.size() > 0) {
            radars = gps_Map.radars;
        }
        else {
            radars = null;
        }
        // Set here rather than when loading starts, so a cancel issued before this instance was
        // built is cleared.
        work = true;
    }
    @Override
    public String loadInBackground() {
        StringBuilder result = new StringBuilder("Save:\n");
        switch (mode) {
            case 0:
                // Mode 0 picks one route by priority: the active route index first, then the route
                // active in `dp_Route`, then the ILS route. If none of these is set, nothing is
                // appended and only the prefix decides the result.
                if (gps_Map.N_rou_Active > -1) {
                    // Progress is reported as file 1 of 1.
                    result.append(save_Route(gps_Map.routes.get(gps_Map.N_rou_Active), 1, 1, false));
                }
                else if (gps_Map.dp_Route != null) {
                    result.append(save_Route(gps_Map.routes.get(gps_Map.dp_Route.rou_Active), 1, 1, false));
                }
                else if (gps_Map.ils_Route != null) {
                    // Only the ILS route is saved with `ils` true, which adds a `rou_type`
                    // element.
                    result.append(save_Route(gps_Map.ils_Route, 1, 1, true));
                }
                break;
            case 1:
                // The loop index is passed as the file number, so progress runs 0 to count-1 for
                // ordinary routes, and the ILS route gets count+1 of count+1.
                int count = gps_Map.routes.size();
                for (int ii = 0; ii < count; ii++) {
                    // Routes with an empty name are skipped, but their index still counts toward
                    // the progress numbers.
                    if (!gps_Map.routes.get(ii).name.isEmpty())
                        result.append(save_Route(gps_Map.routes.get(ii), ii, count, false));
                    // Stops after the current route once saving is cancelled.
                    if (!work)
                        break;
                }
                // The ILS route is still passed on after a cancel, but `save_Route` then returns
                // an empty string as soon as it reaches its first `work` check.
                if (gps_Map.ils_Route != null && !gps_Map.ils_Route.name.isEmpty()) {
                    result.append(save_Route(gps_Map.ils_Route, count + 1, count + 1, true));
                }
                break;
            case 2:
                // Mode 2 writes the track; any other mode value appends nothing.
                result.append(save_TRK());
                break;
        }
        // The prefix tells the receiver whether saving was cancelled or finished without errors
        if (!work) result.insert(0, "break");
        else if (!result.toString().contains(res.getString(R.string.st_Error))) result.insert(0, "ok");
        // The handler gets the same trimmed text that the loader returns.
        endLoad(result.toString().trim());
        return result.toString().trim();
    }
    /**
     * Builds a `gpx/trk/trkseg` document with one `trkpt` for each row of the cached track table,
     * then writes it to `f_trk`. On cancel it returns an empty string and writes no file.
     */
    private String save_TRK() {
        Cursor c;
        XmlSerializer nebo = Xml.newSerializer();
        String txt;
        StringWriter writer = new StringWriter();
        // Example: "/data/trip" becomes "/data/trip.gpx"; a name that already ends in ".gpx" is
        // left as it is.
        if (!f_trk.endsWith(".gpx")) f_trk = f_trk + ".gpx";
        File File_Track = new File(f_trk);
        try {
            nebo.setOutput(writer);
            nebo.startDocument("UTF-8", true);
            // Each flush before a direct `writer.write` pushes the serializer's pending output
            // first, so the hand-written line breaks and indents land after the tags they follow.
            nebo.flush();
            writer.write("\r\n");
            nebo.startTag("", "gpx");
            nebo.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            nebo.attribute("", "creator", IxsaVio.version);
            nebo.flush();
            // The indent depth comes from the serializer's current nesting, so each new tag is
            // indented one step deeper than its open parent.
            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
            nebo.startTag("", "trk");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
            nebo.startTag("", "name");
            // Only the file name, without its folder, goes into the track name.
            nebo.text(File_Track.getName());
            nebo.endTag("", "name");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
            nebo.startTag("", "trkseg");
            // The column order sets the indexes read below: 0 Lat, 1 Lon, 2 W, 3 K, 4 H, 5 UTC.
            c = gps_Map.trk_cache.rawQuery("SELECT Lat, Lon, W, K, H, UTC FROM trk", null);
            if (c.moveToFirst()) {
                // Progress message type 0 opens a file: a name, a row total for the first bar, and
                // 1 of 1 for the file bar.
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 0);
                    b.putString("msg", File_Track.getName());
                    b.putInt("cur_1", 0);
                    b.putInt("tot_1", c.getCount());
                    b.putInt("cur_2", 1);
                    b.putInt("tot_2", 1);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
                do {
                    // On cancel the document is closed and the method returns before
                    // `Files.writeFile`, so a partial track never reaches disk and nothing is
                    // added to the summary.
                    if (!work) {
                        nebo.endDocument();
                        return "";
                    }
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "trkpt");
                    // Both coordinates go through `F.Round` with 100000000 before being turned
                    // into strings.
                    nebo.attribute("", "lat", "" + F.Round(c.getDouble(0), 100000000));
                    nebo.attribute("", "lon", "" + F.Round(c.getDouble(1), 100000000));
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "time");
                    // The mapping is time from UTC, speed from W, course from K and elevation from
                    // H, with each value written as the string the cursor returns.
                    nebo.text(c.getString(5));
                    nebo.endTag("", "time");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "speed");
                    nebo.text(c.getString(2));
                    nebo.endTag("", "speed");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "course");
                    nebo.text(c.getString(3));
                    nebo.endTag("", "course");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "ele");
                    nebo.text(c.getString(4));
                    nebo.endTag("", "ele");
                    nebo.flush();
                    // Depth minus one, because the serializer still counts `trkpt` as open until
                    // `endTag`, so the closing tag lines up with its opening tag.
                    writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                    nebo.endTag("", "trkpt");
                    if (frag_Dialog_Load_Files.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        // Progress type 1 updates only the first bar, with the row's zero-based
                        // cursor position.
                        b.putInt("cur_1", c.getPosition());
                        msg.setData(b);
                        frag_Dialog_Load_Files.handler.sendMessage(msg);
                    }
                } while (c.moveToNext());
                c.close();
            }
            // With an empty table the loop is skipped and an empty `trkseg` is still written to
            // the file.
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
            nebo.endTag("", "trkseg");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
            nebo.endTag("", "trk");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
            nebo.endTag("", "gpx");
            nebo.endDocument();
            txt = writer.toString();
            // The file is written only after the whole document is built, so an error while
            // building leaves any existing file untouched.
            Files.writeFile(File_Track, txt);
        }
        catch (Exception e) {
            // Any exception while building or writing turns into an Error line, which also blocks
            // the "ok" prefix.
            return File_Track.getName().concat(" - ").concat(res.getString(R.string.st_Error)).concat("\n");
        }
        return File_Track.getName().concat(" - ").concat(res.getString(R.string.st_Ok)).concat("\n");
    }
    /**
     * Writes one route as a `gpx/rte` document, with its points, their labels and, when set, the
     * shared pins, bearing lines and radar zones. `iter` and `count_routes` only feed the progress
     * message.
     */
    private String save_Route(ROUTE route, int iter, int count_routes, boolean ils) {
        XmlSerializer nebo = Xml.newSerializer();
        String txt;
        StringWriter writer = new StringWriter();
        // The name is changed on the route object itself, so the new name stays after saving.
        // Example: "/maps/r 12:30" becomes "/maps/r 12-30.gpx".
        if (!route.name.endsWith(".gpx")) route.name = route.name + ".gpx";
        route.name = route.name.replaceAll(":", "-");
        File File_Route = new File(route.name);
        try {
            // A name without a folder part has no parent and gives an Error line; a missing folder
            // is created, and a failed `mkdirs` also gives an Error line.
            if (File_Route.getParentFile() == null
                    || (!File_Route.getParentFile().exists() && !File_Route.getParentFile().mkdirs()))
                return File_Route.getName().concat(" - ").concat(res.getString(R.string.st_Error)).concat("\n");
            nebo.setOutput(writer);
            nebo.startDocument("UTF-8", true);
            nebo.flush();
            writer.write("\r\n");
            nebo.startTag("", "gpx");
            nebo.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            nebo.attribute("", "creator", IxsaVio.version);
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
            // Announces this file with its point count; for a route this is sent before the
            // document body, after the `gpx` header.
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                b.putString("msg", File_Route.getName());
                b.putInt("cur_1", 0);
                b.putInt("tot_1", route.ppms.size());
                b.putInt("cur_2", iter);
                b.putInt("tot_2", count_routes);
                msg.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
            nebo.startTag("", "rte");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
            nebo.startTag("", "name");
            nebo.text(File_Route.getName());
            nebo.endTag("", "name");
            // Example: the ILS route gets `rou_type` SID; other routes get no such element.
            if (ils) {
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "rou_type");
                nebo.text("SID");
                nebo.endTag("", "rou_type");
            }
            // The lane, dx_type and dx elements are written only when their values are greater
            // than zero, so zero or negative values leave them out.
            if (route.polosa > 0) {
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "lane");
                nebo.text(String.valueOf(route.polosa));
                nebo.endTag("", "lane");
            }
            if (route.dx_type > 0) {
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "dx_type");
                nebo.text(String.valueOf(route.dx_type));
                nebo.endTag("", "dx_type");
            }
            if (route.dx > 0) {
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "dx");
                nebo.text(String.valueOf(route.dx));
                nebo.endTag("", "dx");
            }
            for (int jj = 0; jj < route.ppms.size(); jj++) {
                // The cancel check is at the top of each point, so a route with no points is
                // written in full even after a cancel.
                if (!work) {
                    nebo.endDocument();
                    return "";
                }
                PPM ppm = route.ppms.get(jj);
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "rtept");
                // Coordinates are cast to float before being turned into text, which keeps about
                // seven significant digits.
                nebo.attribute("", "lat", String.valueOf((float) ppm.GP.getLatitude()));
                nebo.attribute("", "lon", String.valueOf((float) ppm.GP.getLongitude()));
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "name");
                // An empty name is written as a single space, so the element never has empty text;
                // `th` and the label texts below get the same treatment.
                nebo.text(ppm.Name.length() < 1 ? " " : ppm.Name);
                nebo.endTag("", "name");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "speed");
                // The stored speed goes through `F.toV` with "km/h" and "m/s", then through
                // `F.Round` with 1000.
                nebo.text(String.valueOf(F.Round(F.toV(ppm.V, "km/h", "m/s"), 1000)));
                nebo.endTag("", "speed");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "ele");
                nebo.text(String.valueOf(ppm.H));
                nebo.endTag("", "ele");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "vy");
                nebo.text((F.Round(ppm.Vy, 1000)) + "");
                nebo.endTag("", "vy");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "dh");
                nebo.text(String.valueOf(ppm.dH));
                nebo.endTag("", "dh");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "dd");
                nebo.text(String.valueOf(ppm.dD));
                nebo.endTag("", "dd");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "kren");
                nebo.text((ppm.Kren) + "");
                nebo.endTag("", "kren");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "turn");
                nebo.text((ppm.Turn) + "");
                nebo.endTag("", "turn");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                // The t_zad and t_abs pair is written only when the absolute value of `t_zad` is
                // below 24; for example, 23 or -5 is written, while 24 is left out.
                if (Math.abs(ppm.t_zad) < 24) {
                    nebo.startTag("", "t_zad");
                    nebo.text(String.valueOf(ppm.t_zad));
                    nebo.endTag("", "t_zad");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "t_abs");
                    nebo.text(String.valueOf(ppm.t_zad_abs));
                    nebo.endTag("", "t_abs");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                }
                // Unlike the other children, `gt` needs no flush and indent before it, because
                // both branches above already end with one.
                nebo.startTag("", "gt");
                nebo.text(String.valueOf(ppm.Gt));
                nebo.endTag("", "gt");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "th");
                nebo.text(ppm.th.length() < 1 ? " " : ppm.th);
                nebo.endTag("", "th");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "vet");
                nebo.text(String.valueOf(ppm.Vet));
                nebo.endTag("", "vet");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "u");
                nebo.text(String.valueOf(F.Round(ppm.U, 1000)));
                nebo.endTag("", "u");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "hr_min");
                nebo.text(String.valueOf(ppm.Hr_min));
                nebo.endTag("", "hr_min");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "hr_max");
                nebo.text(String.valueOf(ppm.Hr_max));
                nebo.endTag("", "hr_max");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "dh_pr");
                nebo.text(String.valueOf(ppm.dHpr));
                nebo.endTag("", "dh_pr");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "tar");
                nebo.text(String.valueOf(ppm.target));
                nebo.endTag("", "tar");
                nebo.flush();
                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                nebo.startTag("", "vis");
                nebo.text(String.valueOf(ppm.vis_Name));
                nebo.endTag("", "vis");
                nebo.flush();
                // Labels are optional; a null list writes no `mark` elements.
                if (ppm.labels != null) {
                    for (int kk = 0; kk < ppm.labels.size(); kk++) {
                        if (!work) {
                            nebo.endDocument();
                            return "";
                        }
                        // Labels with `ppm_Vy` set are left out of the file.
                        if (!ppm.labels.get(kk).ppm_Vy) {
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "mark");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "type");
                            nebo.text(String.valueOf(ppm.labels.get(kk).Type));
                            nebo.endTag("", "type");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            // A label with a stored point is saved by its latitude and longitude;
                            // one without is saved by its distance `D`.
                            if (ppm.labels.get(kk).tr_GP != null) {
                                nebo.startTag("", "lat");
                                nebo.text(String.valueOf((float) ppm.labels.get(kk).tr_GP.getLatitude()));
                                nebo.endTag("", "lat");
                                nebo.flush();
                                writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                                nebo.startTag("", "lon");
                                nebo.text(String.valueOf((float) ppm.labels.get(kk).tr_GP.getLongitude()));
                                nebo.endTag("", "lon");
                            }
                            else {
                                nebo.startTag("", "dist");
                                nebo.text(String.valueOf(ppm.labels.get(kk).D));
                                nebo.endTag("", "dist");
                            }
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "posle");
                            nebo.text(String.valueOf(ppm.labels.get(kk).posle_PPM));
                            nebo.endTag("", "posle");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "text_1");
                            nebo.text(ppm.labels.get(kk).Text_1.length() < 1 ? " " : ppm.labels.get(kk).Text_1);
                            nebo.endTag("", "text_1");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "text_2");
                            nebo.text(ppm.labels.get(kk).Text_2.length() < 1 ? " " : ppm.labels.get(kk).Text_2);
                            nebo.endTag("", "text_2");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                            nebo.startTag("", "d_time");
                            nebo.text(String.valueOf(ppm.labels.get(kk).show_D_Time));
                            nebo.endTag("", "d_time");
                            nebo.flush();
                            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                            nebo.endTag("", "mark");
                            nebo.flush();
                        }
                    }
                }
                // Closes the point at its own indent; this write happens whether or not any marks
                // were written.
                writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                nebo.endTag("", "rtept");
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    // Reports the zero-based index of the point just finished.
                    b.putInt("cur_1", jj);
                    msg.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg);
                }
            }
            // Pins, bearing lines and radar zones go inside `rte`, after all points, in every
            // route file of this save; for the ILS route too.
            if (zakrep != null) {
                for (int jj = 0; jj < zakrep.size(); jj++) {
                    if (!work) {
                        nebo.endDocument();
                        return "";
                    }
                    // Pins flagged as a warning, near AP, near WP or interval BP are skipped, so
                    // only the remaining pins are saved.
                    if (zakrep.get(jj).isWarn() || zakrep.get(jj).isNear_AP() || zakrep.get(jj).isNear_WP() || zakrep.get(jj).isInterval_BP()) {
                        continue;
                    }
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "pin");
                    // The pin name is an attribute of `pin`; its four kinds follow as vid_1 to
                    // vid_4, from indexes 0 to 3.
                    nebo.attribute("", "name", zakrep.get(jj).get_Name());
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "vid_1");
                    nebo.text(zakrep.get(jj).get_Vid(0) + "");
                    nebo.endTag("", "vid_1");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "vid_2");
                    nebo.text(zakrep.get(jj).get_Vid(1) + "");
                    nebo.endTag("", "vid_2");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "vid_3");
                    nebo.text(zakrep.get(jj).get_Vid(2) + "");
                    nebo.endTag("", "vid_3");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "vid_4");
                    nebo.text(zakrep.get(jj).get_Vid(3) + "");
                    nebo.endTag("", "vid_4");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lat");
                    nebo.text((float) zakrep.get(jj).GP.getLatitude() + "");
                    nebo.endTag("", "lat");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lon");
                    nebo.text((float) zakrep.get(jj).GP.getLongitude() + "");
                    nebo.endTag("", "lon");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                    nebo.endTag("", "pin");
                }
            }
            if (pelengs != null) {
                for (int jj = 0; jj < pelengs.size(); jj++) {
                    if (!work) {
                        nebo.endDocument();
                        return "";
                    }
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "peleng");
                    nebo.attribute("", "name", pelengs.get(jj).Name);
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "type");
                    nebo.text(pelengs.get(jj).Type);
                    nebo.endTag("", "type");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "info");
                    nebo.text(pelengs.get(jj).Info);
                    nebo.endTag("", "info");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lat_beg");
                    // The begin point is the first element of `GPs` and the end point is the last,
                    // so a single-point line writes the same point twice.
                    nebo.text((float) pelengs.get(jj).GPs[0].getLatitude() + "");
                    nebo.endTag("", "lat_beg");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lon_beg");
                    nebo.text((float) pelengs.get(jj).GPs[0].getLongitude() + "");
                    nebo.endTag("", "lon_beg");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lat_end");
                    nebo.text((float) pelengs.get(jj).GPs[pelengs.get(jj).GPs.length - 1].getLatitude() + "");
                    nebo.endTag("", "lat_end");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lon_end");
                    nebo.text((float) pelengs.get(jj).GPs[pelengs.get(jj).GPs.length - 1].getLongitude() + "");
                    nebo.endTag("", "lon_end");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "color");
                    // The color is written as uppercase hex with no padding; for example,
                    // 0xFFFF0000 gives "#FFFF0000" and 0x0000FF00 gives "#FF00".
                    nebo.text(String.format("#%s", Integer.toHexString((pelengs.get(jj).color)).toUpperCase()));
                    nebo.endTag("", "color");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "width");
                    nebo.text(pelengs.get(jj).width + "");
                    nebo.endTag("", "width");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "show");
                    nebo.text(pelengs.get(jj).show + "");
                    nebo.endTag("", "show");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "mark");
                    // The `radius` field is written under the tag name `mark`, the same name used
                    // for point labels.
                    nebo.text(pelengs.get(jj).radius + "");
                    nebo.endTag("", "mark");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                    nebo.endTag("", "peleng");
                }
            }
            if (radars != null) {
                for (int jj = 0; jj < radars.size(); jj++) {
                    if (!work) {
                        nebo.endDocument();
                        return "";
                    }
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    // Each radar zone is written as an `rls` element holding its position, azimuth
                    // range and step, range and step, and drawing style.
                    nebo.startTag("", "rls");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "info");
                    nebo.text(radars.get(jj).Info);
                    nebo.endTag("", "info");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lat");
                    nebo.text((float) radars.get(jj).get_GP().getLatitude() + "");
                    nebo.endTag("", "lat");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "lon");
                    nebo.text((float) radars.get(jj).get_GP().getLongitude() + "");
                    nebo.endTag("", "lon");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "az_beg");
                    nebo.text(radars.get(jj).get_beg_Az() + "");
                    nebo.endTag("", "az_beg");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "az_end");
                    nebo.text(radars.get(jj).get_end_Az() + "");
                    nebo.endTag("", "az_end");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "da");
                    nebo.text(radars.get(jj).get_dAz() + "");
                    nebo.endTag("", "da");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "max_r");
                    nebo.text(radars.get(jj).get_R() + "");
                    nebo.endTag("", "max_r");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "dr");
                    nebo.text(radars.get(jj).get_dR() + "");
                    nebo.endTag("", "dr");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "color");
                    // Same unpadded uppercase hex form as the bearing-line color.
                    nebo.text(String.format("#%s", Integer.toHexString((radars.get(jj).get_color())).toUpperCase()));
                    nebo.endTag("", "color");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "width");
                    nebo.text(radars.get(jj).get_width() + "");
                    nebo.endTag("", "width");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "show");
                    nebo.text(radars.get(jj).get_show() + "");
                    nebo.endTag("", "show");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth()));
                    nebo.startTag("", "dm");
                    nebo.text(radars.get(jj).get_dM() + "");
                    nebo.endTag("", "dm");
                    nebo.flush();
                    writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
                    nebo.endTag("", "rls");
                }
            }
            // Closes `rte` and then `gpx`, each one level back from the serializer's current
            // depth.
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
            nebo.endTag("", "rte");
            nebo.flush();
            writer.write("\r\n" + Files.getTab(nebo.getDepth() - 1));
            nebo.endTag("", "gpx");
            nebo.endDocument();
            txt = writer.toString();
            // The whole text is written in one call, and only after the document is complete.
            Files.writeFile(File_Route, txt);

        }
        catch (Exception e) {
            // Covers errors from the serializer, from the route data and from the file write
            // alike; the message names only the file, not its folder.
            return File_Route.getName().concat(" - ").concat(res.getString(R.string.st_Error)).concat("\n");
        }
        return File_Route.getName().concat(" - ").concat(res.getString(R.string.st_Ok)).concat("\n");
    }

    /**
     * Sends the final message with `end` set and the summary text; with no handler set, the
     * summary is only returned from `loadInBackground`.
     */
    private void endLoad(String result) {
        if (frag_Dialog_Load_Files.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", result);
            msg.setData(b);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
        }
    }
}
