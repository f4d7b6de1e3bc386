/*
 * Converts each listed ASCII grid text file into a binary .pna file under GPSMap. The first six
 * lines of a file are its header, and every later line is a row of values. The output holds ncols
 * and nrows, then yllcorner, xllcorner and cellsize as doubles, then every grid value as a short
 * in file order. Progress and the final result go to the static handler of frag_Dialog_Load_Files,
 * and the static work flag lets other code stop the job.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

@SuppressWarnings("deprecation")
public class convert_ASC extends AsyncTaskLoader<String> {
	
    /**
     * РЕЛЬЕФ
     * Преобразование массива *.asc в *.pna. На вход массив путей к файлам *.asc, на выход возвращаем строку "ok", "break" или "error".
     * Запуск в потоке.
     */
	
	public static volatile boolean work = false;	// для остановки потока.
	
	/**
	 * Read from the files entry. Without a bundle it stays null, the loop throws, and the result
	 * is error.
	 */
	private ArrayList<String> al_file_paths;
	
	public convert_ASC(Context context, Bundle bundle) {
		super(context);
		if(bundle!=null){ al_file_paths = bundle.getStringArrayList("files"); }
		// Setting the shared flag here means that creating a new loader clears any earlier stop
		// request.
		work = true;
	}
	
	@Override
	public String loadInBackground(){
		String loadData = "ok";
		try{
			for(int i=0; i<al_file_paths.size(); i++){
				File in 				= new File(al_file_paths.get(i));
				// For example, dem.asc becomes dem.pna in the GPSMap folder under the app path.
				String fileOut 			= IxsaVio.pathIxsaVio+"GPSMap/"+in.getName().replace(".asc", ".pna"); 
				BufferedReader br 		= new BufferedReader(new FileReader(in));
				RandomAccessFile out 	= new RandomAccessFile(fileOut, "rw");
				String s 				= "";
				// Line counter: -6 to -1 are the header lines and 0 upward are data rows, so the
				// switch picks each header field by its position.
				int i2					= -6;
				double real_x 			= 0; 
				double real_y 			= 0; 
				double xres 			= 0;
				while ((s = br.readLine()) != null){
					switch(i2){
						// Header lines are read in a fixed order with the keyword stripped, so a
						// header in another order fails to parse or stores the wrong fields.
						case -6:{
							out.writeDouble(Double.parseDouble(s.replace("ncols", "").trim()));} break;		// ncols
						case -5:{
							String nrows = s.replace("nrows", "").trim();						// nrows	 
							Handler handler = frag_Dialog_Load_Files.handler;
							if (handler != null) {
								Message mess = new Message(); Bundle data = new Bundle();
								data.putInt("type", 0);
								data.putString("msg", in.getName());
								data.putInt("cur_1", 0);
								// nrows is the total for the per-file counter, and the file index
								// is the second counter.
								data.putInt("tot_1", Integer.parseInt(nrows));		
								data.putInt("cur_2", i+1);
								data.putInt("tot_2", al_file_paths.size());
								mess.setData(data);
								frag_Dialog_Load_Files.handler.sendMessage(mess);
							}	
							out.writeDouble(Double.parseDouble(nrows));} break;			
						case -4:{
							real_x = Double.parseDouble(s.replace("xllcorner", "").trim());} break; 			// xllcorner
						case -3:{
							real_y = Double.parseDouble(s.replace("yllcorner", "").trim());} break;				// yllcorner
						case -2:{
							xres = Double.parseDouble(s.replace("cellsize", "").trim());} break;					// cellsize		
						// The text of the sixth header line is not read. The corner and cell size
						// are written here, with y before x.
						case -1:{
							out.writeDouble(real_y);
							out.writeDouble(real_x);
							out.writeDouble(xres);} break;		// real y, x, xres
						default:{
							Handler handler = frag_Dialog_Load_Files.handler;
							if (handler != null) {
								Message mess = new Message(); Bundle data = new Bundle();
								data.putInt("type", 1);
								// cur_1 is the zero-based row index.
								data.putInt("cur_1", i2);
								mess.setData(data);
								frag_Dialog_Load_Files.handler.sendMessage(mess);
							}	
							String[] all = s.trim().split("\\s+");
							// Values are rounded to whole units.
							for(String value:all){ out.writeShort((short)Math.round(Float.parseFloat(value.trim()))); }
						}
					}
					// Checked after every line. A stop closes and deletes the partial output, and
					// the result is break only when that deletion succeeds.
					if(!work){
						out.close();
						String res="ok";
						if(Files.deleteDirOrFile(fileOut)) res = "break"; 
						endLoad(res);
						return res;
					}
					i2 = i2+1;
				}
				out.close();
				loadData = "ok";
			}
		}
		catch (Exception e) { loadData = "error"; }
		// Any parse or IO failure ends the remaining files with error, while outputs already
		// finished stay on disk.
		endLoad(loadData);
		return loadData;
	}

	private void endLoad(String val){
		Handler handler = frag_Dialog_Load_Files.handler;
		if (handler != null) {
			Message mess = new Message(); Bundle data = new Bundle();
			data.putBoolean("end", true);
			data.putString("end_data", val);
			mess.setData(data);
			frag_Dialog_Load_Files.handler.sendMessage(mess);
		}
	}	
}
