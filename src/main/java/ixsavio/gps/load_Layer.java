/*
 * Loads raster map layers from the ZIP archive given by the "path" argument into the shared list
 * gps_Map.ozi_maps, which is emptied first. Every entry is read fully into memory under its
 * uppercased name. A second pass then handles three kinds of description: MAP*.TXT files of
 * key=value lines in blocks closed by END, .MAP files with MMPXY/MMPLL lines, and DOC*.KML files
 * with GroundOverlay elements. A description yields a layer only when it names an image and gives
 * at least corners 1 and 3 in degrees (and in pixels for the first two kinds). That image entry is
 * then decoded into an OZI_MAP. The result is "ok", "error", or "" after a stop through the static
 * work flag; the same outcome goes to frag_Dialog_Load_DB.handler.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;

public class load_Layer extends AsyncTaskLoader<String> {

    /**
     * Archive path from the "path" key; empty when no arguments were given.
     */
    private String f_path;
    private String st_load;
    /**
     * Volatile stop flag polled between entries, lines and overlays; the constructor resets it to
     * true.
     */
    public static volatile boolean work;
    public load_Layer(Context context, Bundle args) {
        super(context);
        if (args!=null) f_path = args.getString("path", "");
        else f_path = "";
        st_load = context.getString(R.string.layer_map_Load);
        work = true;
    }

    @Override
    public String loadInBackground() {
        // An empty path ends at once with "error" and leaves ozi_maps as it was.
        if (f_path.isEmpty()) {
            endLoad("error");
            return "error";
        }

        // A type 0 message starts the dialog with the layer-loading text and both counters at 0.
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 0);
            b.putString("msg", st_load);
            b.putInt("cur_1", 0);
            b.putInt("cur_2", 0);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }

        // Because the list is emptied before anything is read, a failed or stopped load leaves no
        // layers at all.
        if (gps_Map.ozi_maps != null) gps_Map.ozi_maps.clear();      //убираем из памяти
        else gps_Map.ozi_maps = new ArrayList<OZI_MAP>();

        // xy holds pixel x at even and pixel y at odd indices for corners 1 to 4, with -1 meaning
        // not set. wgs84 holds latitude at even and longitude at odd indices, with 200.0 meaning
        // not set; the completeness checks test exactly these markers.
        int[] xy = new int[8];
        Arrays.fill(xy, -1);
        double[] wgs84 = new double [8];
        Arrays.fill(wgs84, 200.0);
        // img, vis, crp, mask and tr collect the settings of the current MAP*.TXT block and are
        // reset after each END. tr and mask are applied only when they differ from 255 and are
        // above 0.
        String img = "";
        boolean vis = true;
        int crp = 0;
        int mask = -1;
        int tr = 255;

        // Two parallel lists: the bytes of each entry and its uppercased name share the same
        // index.
        ArrayList<ByteArrayOutputStream> str_oms = new ArrayList<ByteArrayOutputStream>();
        ArrayList<String> str_fl = new ArrayList<String>();

        try {

            ZipInputStream in = new ZipInputStream(new FileInputStream(f_path));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)  //перебираем файлы в архиве
            {
                // The stop flag is checked once per archive entry.
                if (!work) {
                    gps_Map.ozi_maps.clear();
                    endLoad("break\n");
                    return "";
                }
                ByteArrayOutputStream om = new ByteArrayOutputStream();
                int size;
                byte[] buffer = new byte[16384];
                // read returns -1 at the end of the current entry, so each entry is buffered whole
                // and memory use grows with the archive's unpacked size.
                while ((size = in.read(buffer, 0, buffer.length)) != -1) {
                    om.write(buffer, 0, size);
                }
                str_oms.add(om);
                // Uppercasing lets the uppercased image names taken from descriptions match
                // entries whatever their case.
                str_fl.add(entry.getName().toUpperCase());
            }
            // Since all entries are already buffered, an image can come before or after the
            // description that names it.
            for (int ii = 0; ii < str_fl.size(); ii++) {

                if (str_fl.get(ii).startsWith("MAP") && str_fl.get(ii).endsWith(".TXT")) {
                    // Decoded with the default charset and split on \n; the trim below removes any
                    // \r.
                    String[] mas_map = (new String(str_oms.get(ii).toByteArray())).split("\n");
                    for (String string : mas_map) {
                        if (!work) {
                            gps_Map.ozi_maps.clear();
                            endLoad("break\n");
                            return "";
                        }
                        String pr = string.trim().toUpperCase();
                        // END closes a block; a block without an image, without pixel corners 1
                        // and 3, or without both their coordinates adds no layer.
                        if (pr.startsWith("END")) {
                            if (img.isEmpty() || xy[0] < 0 || xy[4] < 0 || xy[1] < 0 || xy[5] < 0 ||
                                    !(wgs84[0] < 200.0) || !(wgs84[1] < 200.0) || !(wgs84[4] < 200.0) || !(wgs84[5] < 200.0)) {
                                continue;
                            }
                            Bitmap bmp = null;
                            // Finds the image by exact uppercased name. An OutOfMemoryError while
                            // decoding, or data BitmapFactory cannot decode, leaves bmp null, and
                            // the layer is skipped.
                            for (int jj = 0; jj < str_fl.size(); jj++) {
                                if (str_fl.get(jj).equals(img)) {
                                    try {
                                        byte[] by = str_oms.get(jj).toByteArray();
                                        int size = str_oms.get(jj).size();
                                        bmp = BitmapFactory.decodeByteArray(by, 0, size);
                                    } catch (OutOfMemoryError e) {
                                        bmp = null;
                                    }
                                    break;
                                }
                            }
                            if (bmp != null) {
                                gps_Map.ozi_maps.add(new OZI_MAP(img, bmp, wgs84, xy));
                                gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setVis(vis);
                                if (crp != 0)
                                    gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setCrop(true);
                                if (tr != 255)
                                    gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setAlpha(tr);
                                if (mask > 0)
                                    gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setMask(mask);
                            }
                            // Clears the corners and settings so the next block starts from the
                            // not-set markers.
                            Arrays.fill(xy, -1);
                            Arrays.fill(wgs84, 200.0);
                            vis = true;
                            tr = 255;
                            crp = 0;
                            mask = -1;
                        } else {
                            if (pr.startsWith("IMAGE")) {
                                // "IMAGE=MAP1.PNG" gives mas[1] = "MAP1.PNG", already uppercase to
                                // match an entry name.
                                String[] mas = pr.split("=");
                                if (mas.length > 1) img = mas[1];
                            } else if (pr.startsWith("X1")) {
                                // Lines take the form key=pixel=degrees: "X1=0=30.5" puts 0 in
                                // xy[0] and F.parseDeg("30.5") in the longitude slot wgs84[1].
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[0] = Integer.parseInt(mas[1]);
                                    wgs84[1] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("Y1")) {
                                // Y lines fill the pixel y and the latitude slot of their corner,
                                // e.g. Y1 sets xy[1] and wgs84[0].
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[1] = Integer.parseInt(mas[1]);
                                    wgs84[0] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("X2")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[2] = Integer.parseInt(mas[1]);
                                    wgs84[3] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("Y2")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[3] = Integer.parseInt(mas[1]);
                                    wgs84[2] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("X3")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[4] = Integer.parseInt(mas[1]);
                                    wgs84[5] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("Y3")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[5] = Integer.parseInt(mas[1]);
                                    wgs84[4] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("X4")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[6] = Integer.parseInt(mas[1]);
                                    wgs84[7] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("Y4")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 3) {
                                    xy[7] = Integer.parseInt(mas[1]);
                                    wgs84[6] = F.parseDeg(mas[2]);
                                }
                            } else if (pr.startsWith("TRANS")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 1) {
                                    // The value is rounded and clamped to 0..255: "TRANS=127.6"
                                    // gives 128 and "TRANS=300" gives 255.
                                    tr = Math.round(Float.parseFloat(mas[1]));
                                    if (tr < 0) tr = 0;
                                    if (tr > 255) tr = 255;
                                }
                            } else if (pr.startsWith("MASK")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 1) {
                                    // "MASK=300" becomes -1; since only values above 0 are applied
                                    // later, 0 also leaves the mask unset.
                                    mask = Math.round(Float.parseFloat(mas[1]));
                                    if (mask < 0 || mask > 255) mask = -1;  //недопустимое значение маски сбрасываем
                                }
                            } else if (pr.startsWith("VISIB")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 1) {
                                    // A value containing ON or SHOW makes the layer visible; any
                                    // other value, e.g. HIDE, hides it.
                                    if (mas[1].contains("ON") || mas[1].contains("SHOW"))
                                        vis = true;
                                    else vis = false;
                                } else continue;
                            } else if (pr.startsWith("CROP")) {
                                String[] mas = pr.split("=");
                                if (mas.length >= 1) {
                                    // ON or YES sets crp to 1, which later turns on setCrop for
                                    // the layer.
                                    if (mas[1].contains("ON") || mas[1].contains("YES"))
                                        crp = 1;
                                    else crp = 0;
                                }
                            }
                        }
                    }

                }
                else if (str_fl.get(ii).endsWith(".MAP")) {
                    // Each .MAP file starts without an image name and is decoded as cp1251 text.
                    img = "";
                    String[] mas_map = (new String(str_oms.get(ii).toByteArray(), "cp1251")).split("\n");
                    for (String string : mas_map) {
                        if (!work) {
                            gps_Map.ozi_maps.clear();
                            endLoad("break\n");
                            return "";
                        }
                        String pr = string.trim().toUpperCase();
                        // Only the first line ending in a known image extension sets the image;
                        // later ones are ignored once img is set.
                        if (img.isEmpty() && (pr.endsWith(".JPG") || pr.endsWith(".JPEG") || pr.endsWith(".PNG") || pr.endsWith(".GIF"))) {
                            // Only the part after the last \ or / is kept (OZI writes Windows paths), so
                            // the name matches an archive entry that sits at the top level.
                            img = pr.trim().substring(Math.max(pr.lastIndexOf('\\'), pr.lastIndexOf('/')) + 1);
                        } else if (pr.startsWith("MMP")) { //если точки привязки
                            // "MMPXY,2,100,200" sets xy[2]=100 and xy[3]=200; "MMPLL,2,30.25,59.9"
                            // puts 59.9 in wgs84[2] and 30.25 in wgs84[3], since MMPLL gives
                            // longitude first. Point numbers outside 1..4 match no case and are
                            // ignored.
                            String[] mas = pr.split(",");
                            if (mas.length >= 4) {
                                if (mas[0].contains("XY")) {
                                    switch (Integer.parseInt(mas[1])) {
                                        case 1: {
                                            xy[0] = Integer.parseInt(mas[2]);
                                            xy[1] = Integer.parseInt(mas[3]);
                                            break;
                                        }
                                        case 2: {
                                            xy[2] = Integer.parseInt(mas[2]);
                                            xy[3] = Integer.parseInt(mas[3]);
                                            break;
                                        }
                                        case 3: {
                                            xy[4] = Integer.parseInt(mas[2]);
                                            xy[5] = Integer.parseInt(mas[3]);
                                            break;
                                        }
                                        case 4: {
                                            xy[6] = Integer.parseInt(mas[2]);
                                            xy[7] = Integer.parseInt(mas[3]);
                                            break;
                                        }
                                    }
                                }
                                if (mas[0].contains("LL")) {
                                    switch (Integer.parseInt(mas[1])) {
                                        case 1: {
                                            wgs84[0] = F.parseDeg(mas[3]);
                                            wgs84[1] = F.parseDeg(mas[2]);
                                            break;
                                        }
                                        case 2: {
                                            wgs84[2] = F.parseDeg(mas[3]);
                                            wgs84[3] = F.parseDeg(mas[2]);
                                            break;
                                        }
                                        case 3: {
                                            wgs84[4] = F.parseDeg(mas[3]);
                                            wgs84[5] = F.parseDeg(mas[2]);
                                            break;
                                        }
                                        case 4: {
                                            wgs84[6] = F.parseDeg(mas[3]);
                                            wgs84[7] = F.parseDeg(mas[2]);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The same completeness check as for END blocks, applied once after the whole
                    // .MAP file.
                    if (img.isEmpty() || xy[0] < 0 || xy[4] < 0 || xy[1] < 0 || xy[5] < 0 ||
                            !(wgs84[0] < 200.0) || !(wgs84[1] < 200.0) || !(wgs84[4] < 200.0) || !(wgs84[5] < 200.0)) {
                        continue;
                    }
                    Bitmap bmp = null;
                    for (int jj = 0; jj < str_fl.size(); jj++) {
                        if (str_fl.get(jj).equals(img)) {
                            try {
                                byte[] by = str_oms.get(jj).toByteArray();
                                int size = str_oms.get(jj).size();
                                bmp = BitmapFactory.decodeByteArray(by, 0, size);
                            } catch (OutOfMemoryError e) {
                                bmp = null;
                            }
                            break;
                        }
                    }
                    if (bmp != null) {
                        gps_Map.ozi_maps.add(new OZI_MAP(img, bmp, wgs84, xy));
                        // .MAP layers are always visible and get no crop, transparency or mask
                        // settings.
                        gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setVis(true);
                    }
                    Arrays.fill(xy, -1);
                    Arrays.fill(wgs84, 200.0);
                } else if (str_fl.get(ii).startsWith("DOC") && str_fl.get(ii).endsWith(".KML")) {
                    Bitmap bmp;
                    // Each GroundOverlay element is handled in turn, and each inner pattern takes
                    // its first match inside that element.
                    Pattern overlay = Pattern.compile("<GroundOverlay>(.+?)</GroundOverlay>", Pattern.DOTALL | Pattern.MULTILINE);
                    Pattern href = Pattern.compile("href>(.+?)</href", Pattern.DOTALL);
                    Pattern coord = Pattern.compile("coordinates>(.+?)</coordinates", Pattern.DOTALL);
                    Pattern north = Pattern.compile("north>(.+?)</north", Pattern.DOTALL);
                    Pattern south = Pattern.compile("south>(.+?)</south", Pattern.DOTALL);
                    Pattern east = Pattern.compile("east>(.+?)</east", Pattern.DOTALL);
                    Pattern west = Pattern.compile("west>(.+?)</west", Pattern.DOTALL);
                    Matcher mat;
                    Matcher mat_i;
                    String find_key;
                    String st_coord;
                    String[] mas;
                    String doc = new String(str_oms.get(ii).toByteArray());

                    mat = overlay.matcher(doc);
                    while (mat.find()) {
                        if (!work) {
                            gps_Map.ozi_maps.clear();
                            endLoad("break\n");
                            return "";
                        }
                        find_key = mat.group(1);

                        mat_i = href.matcher(find_key);
                        if (mat_i.find()) {
                            // The href is uppercased to match an entry name, e.g. "files/map.jpg"
                            // matches the entry "FILES/MAP.JPG".
                            img = mat_i.group(1).toUpperCase();

                            mas = null;
                            mat_i = coord.matcher(find_key);
                            if (mat_i.find()) {
                                st_coord = mat_i.group(1);
                                // Turns the list into plain comma-separated numbers: "1,2,0 3,4,0
                                // 5,6,0 7,8,0" becomes "1,2,3,4,5,6,7,8,0". The pairs are read in
                                // reverse, so the last pair (7,8) fills corner 1 with latitude 8
                                // and longitude 7, and the trailing 0 is ignored.
                                st_coord = st_coord.trim().replaceAll(",0 ", ",").replaceAll("\n", ",").replaceAll(" ", ",");
                                mas = st_coord.split(",");
                            }
                            if (mas != null && mas.length > 0) {
                                wgs84[0] = F.parseDeg(mas[7]);
                                wgs84[1] = F.parseDeg(mas[6]);
                                wgs84[2] = F.parseDeg(mas[5]);
                                wgs84[3] = F.parseDeg(mas[4]);
                                wgs84[4] = F.parseDeg(mas[3]);
                                wgs84[5] = F.parseDeg(mas[2]);
                                wgs84[6] = F.parseDeg(mas[1]);
                                wgs84[7] = F.parseDeg(mas[0]);

                            } else {
                                // LatLonBox fallback: north sets the latitude of corners 1 and 2,
                                // south of corners 3 and 4, west the longitude of corners 1 and 4,
                                // east of corners 2 and 3.
                                mat_i = north.matcher(find_key);
                                if (mat_i.find()) wgs84[0] = wgs84[2] = F.parseDeg(mat_i.group(1));
                                mat_i = south.matcher(find_key);
                                if (mat_i.find()) wgs84[4] = wgs84[6] = F.parseDeg(mat_i.group(1));
                                mat_i = east.matcher(find_key);
                                if (mat_i.find()) wgs84[3] = wgs84[5] = F.parseDeg(mat_i.group(1));
                                mat_i = west.matcher(find_key);
                                if (mat_i.find()) wgs84[1] = wgs84[7] = F.parseDeg(mat_i.group(1));
                            }
                            // Corners 1 and 3 are needed only in degrees here, since their pixel
                            // positions come from the bitmap.
                            if (img.isEmpty() || !(wgs84[0] < 200.0) || !(wgs84[1] < 200.0) || !(wgs84[4] < 200.0) || !(wgs84[5] < 200.0)) continue;
                            for (int jj = 0; jj < str_fl.size(); jj++) {
                                if (str_fl.get(jj).equals(img)) {
                                    bmp = null;
                                    try {
                                        byte[] by = str_oms.get(jj).toByteArray();
                                        int size = str_oms.get(jj).size();
                                        bmp = BitmapFactory.decodeByteArray(by, 0, size);
                                    } catch (OutOfMemoryError e) {
                                        bmp = null;
                                    }
                                    if (bmp != null) {
                                        // Corner 1 is pinned to pixel (0,0) and corner 3 to the
                                        // last pixel: a 1024x768 image gives xy[4]=1023 and
                                        // xy[5]=767.
                                        xy[1]=0;
                                        xy[0]=0;
                                        xy[4]=bmp.getWidth()-1;
                                        xy[5]=bmp.getHeight()-1;
                                        gps_Map.ozi_maps.add(new OZI_MAP(img, bmp, wgs84, xy));
                                        gps_Map.ozi_maps.get(gps_Map.ozi_maps.size() - 1).setVis(true);
                                    }
                                    break;
                                }
                            }
                            // Reset after every overlay that named an image, so the next one
                            // starts from the not-set markers.
                            Arrays.fill(xy, -1);
                            Arrays.fill(wgs84, 200.0);
                        }
                    }
                }
            }
            // An archive that yields no layer counts as an error even when it was read without
            // problems.
            if (gps_Map.ozi_maps.size()<1) {
                endLoad("error");
                return "error";
            }
        } catch (Exception ex) {
            // Any exception, e.g. an unreadable archive or a number that fails to parse, drops the
            // layers added so far and reports "error".
            gps_Map.ozi_maps.clear();
            endLoad("error");
            return "error";
        }

        endLoad("ok");
        return "ok";
    }

    /**
     * Sends the end message with the result to frag_Dialog_Load_DB.handler when one is set.
     */
    private void endLoad(String res) {
        if (frag_Dialog_Load_DB.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("end", true);
            b.putString("end_data", res);
            msg.setData(b);
            frag_Dialog_Load_DB.handler.sendMessage(msg);
        }
    }
}
