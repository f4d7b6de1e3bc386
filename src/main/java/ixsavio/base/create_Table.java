/*
 * Fills magvar.pnt with a grid of values computed by GeoMag, at a step taken from the bundle. The
 * file holds the step as one byte, then c_yh rows of c_xh shorts, each being 100 times magv.dM at
 * that latitude and longitude, rounded. Per-row progress and the final result go to the static
 * handler of frag_Dialog_Load_DB, and clearing the static work flag stops the job and deletes the
 * file.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.RandomAccessFile;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.GeoMag;

@SuppressWarnings("deprecation")
public class create_Table extends AsyncTaskLoader<String> {
	
    /**
     * МАГНИТНЫЕ ОТКЛОНЕНИЯ
     * Создает файл отклонений, запускается в потоке.
     */

	public static volatile boolean work = false;	// для остановки задачи
	
	/**
	 * Cells per degree. It defaults to -1 when absent, which makes the job end with error.
	 */
	private byte step_dM = -1;						// шаг создаваемой таблицы
	private String st_write_dm = "";				// строка для сообщения
	
	public create_Table(Context context, Bundle bundle){
		super(context);	
		if(bundle!=null){ step_dM = bundle.getByte("step_dM", (byte) -1); }		
		st_write_dm = context.getString(R.string.table_write_dM);
		work = true;
	}
	
	@Override
	public String loadInBackground(){
		if(step_dM<1){ endLoad("error"); return "error"; }

		try {
			RandomAccessFile pnt = new RandomAccessFile(IxsaVio.pathIxsaVio+"magvar.pnt", "rw");
			// Truncating here means an older, larger table leaves no trailing bytes.
			pnt.setLength(0);
			// число строк (широта) и столбцов (долгота) таблицы
			int c_yh = step_dM*180; int c_xh = step_dM*360;
			
			Handler handler = frag_Dialog_Load_DB.handler;
			if (handler != null) {
				Message mess = new Message(); Bundle data = new Bundle();
				data.putInt("type", 0);
				data.putString("msg", st_write_dm);			
				data.putInt("cur_1", 0);
				data.putInt("cur_2", c_yh);
				mess.setData(data); frag_Dialog_Load_DB.handler.sendMessage(mess);
			}
			
			// For example, step 2 gives 360 rows of 720 shorts, so the file is 1 + 2*360*720 =
			// 518401 bytes.
			pnt.writeByte(step_dM);	// шаг
		
			for(int y=0; y<c_yh; y++) {
				Handler handler_p = frag_Dialog_Load_DB.handler;
				if (handler_p != null) {
					Message mess = new Message(); Bundle data = new Bundle();
					data.putInt("type", 1);
					data.putInt("cur_1", y);
					data.putInt("cur_2", c_yh);
					mess.setData(data); frag_Dialog_Load_DB.handler.sendMessage(mess);
				}
				// Checked at the start of each row, so a stop takes effect once the row in
				// progress has been written.
				if(!work){
					pnt.close(); Files.deleteDirOrFile(IxsaVio.pathIxsaVio+"magvar.pnt");
					endLoad("break"); return "break";
				}
				
				// Built again for every row from the dM option parsed as an int, so a non-numeric
				// option throws and the job ends with error.
				GeoMag magv = new GeoMag(Integer.parseInt(IxsaVio.Options.getString("dM", "0")));
				
			    for(int i=0; i<c_xh; i++){
			    	// Row y is latitude 180*y/c_yh - 90 and column i is longitude 360*i/c_xh -
			    	// 180. For step 2, y=1 is -89.5 and i=0 is -180, so the grid never reaches +90
			    	// or +180.
			    	pnt.writeShort((short)(int)Math.round(100*magv.dM((90*2d*y/c_yh)-90d, (180*2d*i/c_xh)-180d)));		    		
			    }
			}
			pnt.close(); endLoad("ok"); return "ok";
		} catch (Exception e) { endLoad("error"); return "error"; }		
	}
	
	private void endLoad(String val){
		Handler handler = frag_Dialog_Load_DB.handler;
		if (handler != null) {
			Message mess = new Message(); Bundle data = new Bundle();
			data.putBoolean("end", true);
			data.putString("end_data", val);
			mess.setData(data); frag_Dialog_Load_DB.handler.sendMessage(mess);
		}
	}	
}
