/*
 * Reads the GPX file named by the "name" argument, takes every trkpt element, and writes its
 * latitude and longitude plus any speed, course, ele and time children into the trk table of
 * view_trk.db. That database is opened into the shared gps_Map.trk_view field. The table is
 * emptied and its AUTOINCREMENT counter reset before the inserts, so _id starts again at 1 for
 * each load. Progress and the final result go to frag_Dialog_Load_Files.handler when one is set.
 * The static work flag lets another thread stop the loop, in which case the rows already inserted
 * are kept.
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class load_GPX_trk extends AsyncTaskLoader<String> {

    private String f_trk = "";	//исходный файл с треком
    private String st_err;
    private String st_ok;

    /**
     * Volatile so a clear from another thread is seen by the loop; the constructor sets it to
     * true, so each new loader drops any earlier stop request.
     */
    public static volatile boolean work;
    public load_GPX_trk(Context context, Bundle args) {
        super(context);
        if (args!=null) f_trk = args.getString("name", "");
        st_err = context.getString(R.string.st_Error);
        st_ok = context.getString(R.string.st_Ok);
        work = true;
    }

    @Override
    public String loadInBackground() {
        String res = "";
        // Keeps only the file name for messages, e.g. "/sd/Tracks/a.gpx" gives "a.gpx"; with no
        // separator, lastIndexOf gives -1, the start becomes 0 and the whole path is kept.
        String msg = f_trk.substring(f_trk.lastIndexOf(File.separator)+1);
        try {
            // The whole document is parsed into memory, and getElementsByTagName finds trkpt at
            // any depth; a parse or read failure goes straight to the catch.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(f_trk));
            NodeList nod_trkpt = doc.getElementsByTagName("trkpt");

            //создать базу данных трека для записи
            gps_Map.trk_view = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio + "Tracks" + File.separator + "view_trk.db", null);
            gps_Map.trk_view.execSQL("create table if not exists trk (_id INTEGER PRIMARY KEY AUTOINCREMENT,Lat REAL, Lon REAL, last_Lat REAL, last_Lon REAL, W TEXT, K TEXT, H TEXT, UTC TEXT);");
            gps_Map.trk_view.execSQL("CREATE INDEX IF NOT EXISTS indx_lat ON trk (Lat)");
            gps_Map.trk_view.execSQL("CREATE INDEX IF NOT EXISTS indx_lon ON trk (Lon)");
            // Both deletes run before the transaction, so the table is already empty even if a
            // later insert fails.
            gps_Map.trk_view.execSQL("delete from trk");
            gps_Map.trk_view.execSQL("delete from sqlite_sequence where name = 'trk'");

            ContentValues cv = new ContentValues();
            // All inserts share one transaction; the catch ends it without
            // setTransactionSuccessful, which rolls back every row added by this load.
            gps_Map.trk_view.beginTransaction();
            // A type 0 message sets up the dialog: file name, first counter at 0 of the point
            // count, second counter at 1 of 1.
            if (frag_Dialog_Load_Files.handler != null) {
                Message msg_h = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 0); //обнулить строку значений
                b.putString("msg", msg);
                b.putInt("cur_1", 0);
                b.putInt("tot_1", nod_trkpt.getLength());
                b.putInt("cur_2", 1);
                b.putInt("tot_2", 1);
                msg_h.setData(b);
                frag_Dialog_Load_Files.handler.sendMessage(msg_h);
            }
            // Each row also stores the previous point, so it describes a segment; the first row
            // gets 400.0 in last_Lat and last_Lon because no earlier point exists.
            double last_lat = 400.0;
            double last_lon = 400.0;
            for (int ii=0; ii<nod_trkpt.getLength(); ii++){
                // The same ContentValues is reused, so clearing it keeps W, K, H or UTC of one
                // point from passing to a later point that lacks them.
                cv.clear();
                cv.put("last_Lat", last_lat);
                cv.put("last_Lon", last_lon);
                // A trkpt without a lat or lon attribute makes getNamedItem return null, and the
                // call on it throws into the catch.
                last_lat = Double.parseDouble(nod_trkpt.item(ii).getAttributes().getNamedItem("lat").getNodeValue());
                last_lon = Double.parseDouble(nod_trkpt.item(ii).getAttributes().getNamedItem("lon").getNodeValue());
                cv.put("Lat", last_lat);
                cv.put("Lon", last_lon);
                NodeList nod_ext = nod_trkpt.item(ii).getChildNodes();
                // Only direct children are checked, by name prefix, and each value is taken as
                // text from the child's first node.
                for (int jj=0; jj<nod_ext.getLength(); jj++){
                    if (nod_ext.item(jj).getNodeName().startsWith("speed"))  //W
                        cv.put("W", nod_ext.item(jj).getFirstChild().getNodeValue());
                    if (nod_ext.item(jj).getNodeName().startsWith("course"))  //K
                        cv.put("K", nod_ext.item(jj).getFirstChild().getNodeValue());
                    if (nod_ext.item(jj).getNodeName().startsWith("ele"))  //H
                        cv.put("H", nod_ext.item(jj).getFirstChild().getNodeValue());
                    if (nod_ext.item(jj).getNodeName().startsWith("time"))  //UTC
                        cv.put("UTC", nod_ext.item(jj).getFirstChild().getNodeValue());
                }
                if (frag_Dialog_Load_Files.handler != null) {
                    Message msg_h = new Message();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    // cur_1 is the zero-based index, so for 10 points the last progress message
                    // sends 9.
                    b.putInt("cur_1", ii);
                    msg_h.setData(b);
                    frag_Dialog_Load_Files.handler.sendMessage(msg_h);
                }
                // The stop check runs before the insert, so the point just read is dropped while
                // all earlier ones are committed.
                if (!work) {
                    gps_Map.trk_view.setTransactionSuccessful();  //записать изменения
                    gps_Map.trk_view.endTransaction();
                    msg += " - " + st_ok;
                    endLoad("break:\n"+msg);
                    return "break:\n"+msg;
                }
                gps_Map.trk_view.insert("trk", null, cv);		//записываем данные

            }
            gps_Map.trk_view.setTransactionSuccessful();  //записать изменения
            gps_Map.trk_view.endTransaction();

            msg += " - " + st_ok;
            res = "okLoad:\n"+msg;
        } catch (Exception e) {
            // Guards the cases where the failure came before the database was opened or before the
            // transaction began.
            if (gps_Map.trk_view != null && gps_Map.trk_view.isOpen() && gps_Map.trk_view.inTransaction())
                gps_Map.trk_view.endTransaction();
            msg += " - " + st_err;
            res = "Load:\n"+msg;
        }

        endLoad(res);
        return res;
    }

    /**
     * Sends the end message carrying the result string; with no handler the result is only
     * returned.
     */
    private void endLoad(String res) {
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
