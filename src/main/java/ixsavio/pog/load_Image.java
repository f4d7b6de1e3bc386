/*
 * Downloads one file to the path in "fName" in the background, reporting progress and the final
 * result to frag_Dialog_Load_Files.handler and always returning "". A URL containing
 * orm.mipt.ru:8000 takes the radar path: a page supplies a timestamp, three PNG layers are
 * fetched, overlaid and saved as one PNG. Any other URL may first be resolved by scanning a page
 * for a line holding both Start and End, then the file is streamed to disk with kilobyte progress.
 * The static work flag, set true by the constructor, can stop the streamed copy, and failures are
 * reported as "error " plus the file name.
 */
package ixsavio.pog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

public class load_Image  extends AsyncTaskLoader<String>

{
	 /**
	  * Holds the file path, URL, Start and End markers and Begin prefix read from the bundle.
	  */
	 private MAP map;
	 private String msg_Title = "";
	 /**
	  * Volatile and static so a false written from another thread ends the copy loop at its next
	  * buffer; it is shared by all instances, and each new loader resets it to true.
	  */
	 public volatile static boolean work;
	 private boolean bo_offLine;
	 
	/**
	 * Sends an "end" message carrying end_data; with no handler set, nothing is sent and the
	 * result is lost.
	 */
	private void endLoad(String end_data){
		if(frag_Dialog_Load_Files.handler != null){ 
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putBoolean("end", true);
			b.putString("end_data", end_data);
			msg.setData(b);
			frag_Dialog_Load_Files.handler.sendMessage(msg);
		}			
	}	

	public load_Image(Context context, Bundle b) {
		super(context);
		map = new MAP();
		map.sName = b.getString("fName");
		map.sURL = b.getString("URL");
		map.sStart = b.getString("Start");
		map.sEnd = b.getString("End");
		map.sBegin = b.getString("Begin");
		msg_Title = b.getString("Title");
		bo_offLine = b.getBoolean("offLine", false);
		
		work = true;
	}

	@Override
	public String loadInBackground() {	

		// Offline mode does no network work and reports the file name just as a successful load
		// does.
		if(bo_offLine){
			endLoad(map.sName);
			return "";
		};		

		// the radar server delivers separate layers that are combined into one picture
		if(map.sURL != null && map.sURL.contains("orm.mipt.ru:8000")){
				// Type 0 messages carry the title and a step count out of 2 in cur_2/tot_2; cur_1
				// stays at 0 of 100 on this path.
				try {
					//// Обрабатываем сайт  
					if(frag_Dialog_Load_Files.handler != null){ 
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("msg", msg_Title);  					
						b.putInt("cur_1", 0); b.putInt("tot_1", 100);
						b.putInt("cur_2", 0); b.putInt("tot_2", 2);
						msg.setData(b);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					};	
					URL u = new URL(map.sURL);					
					HttpURLConnection urlc = (HttpURLConnection)u.openConnection();
					InputStream is = urlc.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader reader=new BufferedReader(isr);	 int mo=0,da=0,ho=0,mi=0,ye=0;
					String s = map.sURL;
					// The port is everything after the first "port" in the URL, so a URL ending in
					// port12 gives 12; a non-numeric tail throws and ends as an error.
					s = s.substring(s.indexOf("port")+4);
					int i_Port = Integer.parseInt(s);

					while((s=reader.readLine())!=null) {
						// Each matching line has all non-digits stripped, so "'minute': 5," gives
						// 5; a later match overwrites an earlier one.
						if (s.contains("'year':")) ye = Integer.parseInt(s.replaceAll("\\D",""));
						if (s.contains("'month':")) mo = Integer.parseInt(s.replaceAll("\\D",""));
						if (s.contains("'day':")) da = Integer.parseInt(s.replaceAll("\\D",""));
					    if (s.contains("'hour':")) ho = Integer.parseInt(s.replaceAll("\\D",""));
					    if (s.contains("'minute':")) mi = Integer.parseInt(s.replaceAll("\\D",""));
					}
					urlc.disconnect();reader.close();

					//// Обрабатываем картинки (границы и названия)
					URL url = new URL("http://orm.mipt.ru/archive/port"+i_Port+"/borders.png");
					Bitmap borders = BitmapFactory.decodeStream(url.openStream());
					if(frag_Dialog_Load_Files.handler != null){ 
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("msg", msg_Title);  					
						b.putInt("cur_1", 0); b.putInt("tot_1", 100);
						b.putInt("cur_2", 1); b.putInt("tot_2", 2);
						msg.setData(b);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					};
					url = new URL("http://orm.mipt.ru/archive/port"+i_Port+"/placenames.png");
					Bitmap placenames = BitmapFactory.decodeStream(url.openStream());
					if(frag_Dialog_Load_Files.handler != null){ 
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("msg", msg_Title);  					
						b.putInt("cur_1", 0); b.putInt("tot_1", 100);
						b.putInt("cur_2", 1); b.putInt("tot_2", 2);
						msg.setData(b);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					};
					// The radar frame name is year_month_day_hour_minute from the page, without
					// zero padding.
					url = new URL("http://orm.mipt.ru/archive/port"+i_Port+"/"+ye+"_"+mo+"_"+da+"_"+ho+"_"+mi+".png");
					Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
					if(frag_Dialog_Load_Files.handler != null){ 
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("msg", msg_Title);  					
						b.putInt("cur_1", 0); b.putInt("tot_1", 100);
						b.putInt("cur_2", 2); b.putInt("tot_2", 2);
						msg.setData(b);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					};
					//// Наложение всего этого
					Bitmap out = borders.copy(Bitmap.Config.ARGB_8888, true);
					Canvas cn = new Canvas(out);
					Paint pt = new Paint();

					pt.setAlpha(160);
					pt.setAntiAlias(true);
					cn.drawBitmap(bitmap, (out.getWidth()-bitmap.getWidth())/2.0f, (out.getHeight()-bitmap.getHeight())/2.0f, pt);	

					pt.setAlpha(0xFF);
					cn.drawBitmap(placenames, (out.getWidth()-placenames.getWidth())/2.0f, (out.getHeight()-placenames.getHeight())/2.0f, pt);
					float y = out.getHeight()-2;
					pt.setTextSize(16);
					pt.setColor(Color.YELLOW);
					// The timestamp goes bottom-left in yellow with two-digit day, month, hour and
					// minute, so day 5 and month 3 start "05.03.".
					cn.drawText((da<10 ? "0" : "")+da+"."+(mo<10 ? "0" : "")+mo+"."+ye+
								" "+(ho<10 ? "0" : "")+ho+":"+(mi<10 ? "0" : "")+mi+"msk" , 2, y, pt);

					
					File file = new File(map.sName);
					FileOutputStream fos = new FileOutputStream(file);
					// PNG is lossless, so the quality value 93 has no effect.
					out.compress(Bitmap.CompressFormat.PNG, 93, fos);
					fos.flush();
					fos.close();
					endLoad(map.sName);
					return "";
				} catch (Exception e) {
					endLoad("error "+map.sName);
					return "";
				}

				
		} else {
			try {

				//// Обрабатываем сайт 
				if(frag_Dialog_Load_Files.handler != null){ 
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("type", 0);
					b.putString("msg", msg_Title);  					
					b.putInt("cur_1", 0); b.putInt("tot_1", 100);
					b.putInt("cur_2", 0); b.putInt("tot_2", 2);
					msg.setData(b);
					frag_Dialog_Load_Files.handler.sendMessage(msg);
				};						
				URL u = new URL(map.sURL);

				// A scan happens only when both Start and End are non-empty; otherwise the given
				// URL is downloaded directly.
				if(map.sStart.length()>0 && map.sEnd.length()>0){ // грузим пока не найдем строку, содержащую начало и конец адреса
					HttpURLConnection urlc = (HttpURLConnection)u.openConnection();
					InputStream is = urlc.getInputStream();
					InputStreamReader isr=new InputStreamReader(is);
					BufferedReader reader=new BufferedReader(isr);	
					String s="";
					int i=0,ii=0,ii2=0;

					// Lines are read until one contains both markers; at end of stream s is null.
					do{
						if((s=reader.readLine())==null)break;				
					}while (!(s.contains(map.sStart) && s.contains(map.sEnd)));
					urlc.disconnect();reader.close();

					if(s==null) {
						endLoad("error "+map.sName);
						return "";
					}else{
						// Waits two seconds before the second request.
						Thread.sleep(2000);
						i=s.indexOf(map.sStart);
						ii=s.indexOf(map.sEnd,i);
						ii2=ii+map.sEnd.length();
						String ss="";
						ss = map.sBegin + s.substring(i,ii2);
						u=new URL(ss);						
					}
				}

					HttpURLConnection hcon = (HttpURLConnection) u.openConnection();
					// Identity encoding keeps the content length equal to the bytes read, so tot_1
					// in kilobytes matches cur_1; an unknown length of -1 gives tot_1 of 0.
					hcon.setRequestProperty("Accept-Encoding", "identity");
					InputStream inputStream = hcon.getInputStream();
					int lengthOfFile = hcon.getContentLength();

					String fpath = map.sName;

					File file = new File(fpath);
					FileOutputStream fos = new FileOutputStream(file);
					if(frag_Dialog_Load_Files.handler != null){ 
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("msg", msg_Title);  					
						b.putInt("cur_1", 0); b.putInt("tot_1", lengthOfFile/1024);
						b.putInt("cur_2", 2); b.putInt("tot_2", 2);
						msg.setData(b);
						frag_Dialog_Load_Files.handler.sendMessage(msg);
					};						
					byte[] buf = new byte[4096];
					int len;
					int len2 = 0;
					// Copies in 4 KB chunks, sending a type 1 message with the kilobytes written
					// so far after each chunk.
					while ((len = inputStream.read(buf)) > 0) {
						fos.write(buf, 0, len);
						len2 +=len;
						if(frag_Dialog_Load_Files.handler != null){ 
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("type", 1);
							b.putInt("cur_1", len2/1024); 
							msg.setData(b);
							frag_Dialog_Load_Files.handler.sendMessage(msg);
						};
						// A cleared work flag closes the streams and reports the file name, the
						// same message as a completed load.
						if(!work) {
							fos.flush();
							inputStream.close();
							fos.close();
							hcon.disconnect();		
							endLoad(map.sName);
							return "";
						};
					}
					fos.flush();
					inputStream.close();
					fos.close();
					hcon.disconnect();

				endLoad(map.sName);
				return "";
			} catch (Exception e) {
				endLoad("error "+map.sName);
				return "";
			}
		}
	}
 }
