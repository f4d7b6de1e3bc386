/*
 * Merges several GPX track files into one. Each input is parsed with DOM, and every trkpt is
 * copied with its lat, lon, time, speed, course and ele into a single trk/trkseg, which is then
 * written to the named file. The output is built in one StringWriter that is shared by an
 * XmlSerializer and by raw writes adding line breaks and indentation between elements. Progress
 * and the final result go to the static handler of frag_Dialog_Load_DB when it exists, and the
 * loader's own return value is always empty.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;

@SuppressWarnings("deprecation")
public class concat_TRK extends AsyncTaskLoader<String> {
	
    /**
     * ТРЕК
     * Объединение всех TRK в один (*.gpx). Запуск потока.
     */
	
	private ArrayList<String> al_names = new ArrayList<String>();
	/**
	 * Output path. Only its last path segment becomes the track name, and .gpx is appended if it
	 * is missing.
	 */
	private String sName ="";
	
	public concat_TRK(Context context, Bundle bd){
		super(context);
		if(bd!=null){
			this.sName = bd.getString("name", "");
			// If the bundle has no list_trk entry, al_names becomes null and the merge loop
			// throws, which is reported as error.
			this.al_names = bd.getStringArrayList("list_trk");
		}		
	}	
	
	@Override
	public String loadInBackground() {	
		String res = "";
		// Without an output name nothing is read or written, and the dialog gets error.
		if(sName.length()<1){
			endLoad("error"); return "";
		}
		// For example, route becomes route.gpx, so the later deletion check compares inputs
		// against the final path.
		if(!sName.endsWith(".gpx")) sName = sName + ".gpx";
		try {
			XmlSerializer sr 										= Xml.newSerializer();
			StringWriter w 											= new StringWriter();
			sr.setOutput(w);
			sr.startDocument("UTF-8", true);
			// Flushing closes the pending start tag before raw text is appended to the same
			// writer, so the line breaks land after the serializer's output and not inside a tag.
			sr.flush();
			w.write("\r\n");
			sr.startTag("", "gpx");
			sr.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
			sr.attribute("", "creator", IxsaVio.version + " - http://nav-software.example/app.htm");
			sr.flush();
			// Indentation follows the serializer depth: after gpx opens the depth is 1, so trk is
			// indented one level.
			w.write("\r\n" + Files.getTab(sr.getDepth()));
			// TRK
			sr.startTag("", "trk");
			sr.flush();
			w.write("\r\n" + Files.getTab(sr.getDepth()));
			sr.startTag("", "name");
			// lastIndexOf returns -1 when there is no separator, so +1 keeps the whole name, and
			// /data/a.gpx gives a.gpx.
			sr.text(sName.substring(sName.lastIndexOf(File.separator)+1));
			sr.endTag("", "name");
			sr.flush();
			w.write("\r\n" + Files.getTab(sr.getDepth()));
			sr.startTag("", "trkseg");
			// Source files are deleted only after the merged output has been written.
			for(String dir_trk:al_names){
				// The handler is static and may be absent, so every message is guarded. Type 0
				// starts a progress line naming the source file, with its counters at 0.
				Handler handler = frag_Dialog_Load_DB.handler;
				if (handler != null) {
					Message mess = new Message(); Bundle data = new Bundle();
					data.putInt("type", 0);
					data.putString("msg", 
							"TRK - "+dir_trk.substring(dir_trk.lastIndexOf(File.separator)+1)+": ");		
					data.putInt("cur_1", 0);
					data.putInt("cur_2", 0);
					mess.setData(data);
					frag_Dialog_Load_DB.handler.sendMessage(mess);
				}
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				InputStream inStream=new FileInputStream(dir_trk);
				Document doc = docBuilder.parse(inStream);
				String att_lat = "", att_lot = "";
				String val_speed = "", val_course = "", val_ele = "", val_time = "";
				NodeList trkpt_Nodes = null;
				// getElementsByTagName collects trkpt elements in document order across every
				// track and segment of the source, so they are all flattened into the one output
				// segment.
				trkpt_Nodes = doc.getElementsByTagName("trkpt");		
				for (int j=0; j<trkpt_Nodes.getLength(); j++) {
					// A trkpt without lat or lon makes getNamedItem return null and throws, which
					// aborts the whole merge before anything is written or deleted.
					att_lat = trkpt_Nodes.item(j).getAttributes().getNamedItem("lat").getNodeValue();
					att_lot = trkpt_Nodes.item(j).getAttributes().getNamedItem("lon").getNodeValue();
					NodeList trkpt_Child = trkpt_Nodes.item(j).getChildNodes();
					for (int g=0; g<trkpt_Child.getLength(); g++) {
						// Children are matched by name prefix, and their first child is taken as
						// the text, so an empty element has no child and throws.
						if (trkpt_Child.item(g).getNodeName().startsWith("speed")) {
							val_speed = trkpt_Child.item(g).getFirstChild().getNodeValue();
						}
						if (trkpt_Child.item(g).getNodeName().startsWith("course")) {
							val_course = trkpt_Child.item(g).getFirstChild().getNodeValue();
						}
						if (trkpt_Child.item(g).getNodeName().startsWith("ele")) {
							val_ele = trkpt_Child.item(g).getFirstChild().getNodeValue();
						}
						if (trkpt_Child.item(g).getNodeName().startsWith("time")) {
							val_time = trkpt_Child.item(g).getFirstChild().getNodeValue();
						}
					}
					
					Handler handler_p = frag_Dialog_Load_DB.handler;
					if (handler_p != null) {
						Message mess = new Message(); Bundle data = new Bundle();
						// Type 1 updates progress as j of the point count of the current file,
						// with j counted from zero.
						data.putInt("type", 1);
						data.putInt("cur_1", j);
						data.putInt("cur_2", 
								trkpt_Nodes.getLength());				
						mess.setData(data);
						frag_Dialog_Load_DB.handler.sendMessage(mess);
					}
					
					sr.flush();
					w.write("\r\n" + Files.getTab(sr.getDepth()));
					sr.startTag("", "trkpt");
					sr.attribute("", "lat", att_lat);
					sr.attribute("", "lon", att_lot);
					sr.flush();
					w.write("\r\n" + Files.getTab(sr.getDepth()));
					sr.startTag("", "time"); sr.text(val_time); sr.endTag("", "time");
					sr.flush();
					w.write("\r\n" + Files.getTab(sr.getDepth()));
					sr.startTag("", "speed"); sr.text(val_speed); sr.endTag("", "speed");
					sr.flush();
					w.write("\r\n" + Files.getTab(sr.getDepth()));
					sr.startTag("", "course"); sr.text(val_course); sr.endTag("", "course");
					sr.flush();
					w.write("\r\n" + Files.getTab(sr.getDepth()));
					sr.startTag("", "ele"); sr.text(val_ele); sr.endTag("", "ele");
					sr.flush();
					// The depth still counts the trkpt being closed, so one level less puts its
					// end tag in line with the opening tag. The closing tags below use the same
					// rule.
					w.write("\r\n" + Files.getTab(sr.getDepth()-1));				
					sr.endTag("", "trkpt");
				}
				
			}
			sr.flush();
			w.write("\r\n" + Files.getTab(sr.getDepth()-1));
			sr.endTag("", "trkseg");
			sr.flush();
			w.write("\r\n" + Files.getTab(sr.getDepth()-1));
			sr.endTag("", "trk");
			sr.flush();
			w.write("\r\n" + Files.getTab(sr.getDepth()-1));
			sr.endTag("", "gpx");
			sr.endDocument();
			// The whole merged document is held in memory and written to disk only here.
			Files.writeFile(sName, w.toString());
			for(String dir_trk:al_names){
				// Inputs are deleted except one equal to the output path, so merging into an
				// existing input file keeps the result.
				if(!new File(dir_trk).equals(new File(sName))) Files.deleteDirOrFile(new File(dir_trk));
			}
			res = "ok";
		} catch (Exception e) { res="error"; }
		// The outcome reaches the dialog as end_data and not through the loader's return value.
		endLoad(res);
		return "";
	}
    	
    
    
    private void endLoad(String val){
    	Handler handler = frag_Dialog_Load_DB.handler;
    	if (handler != null) {
    		Message mess = new Message(); Bundle data = new Bundle();
    		data.putBoolean("end", true);
    		data.putString("end_data", val);
    		mess.setData(data);
    		frag_Dialog_Load_DB.handler.sendMessage(mess);
    	}
    }
}
