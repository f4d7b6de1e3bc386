/*
 * Builds a user map database from the navigation SQLite file navdb.s3db for the countries chosen
 * in the launch bundle, and runs as an AsyncTaskLoader job. The constructor reads the section
 * flags and turns the bracketed country list into SQL LIKE filters. loadInBackground then runs one
 * cursor pass per enabled section, each inside its own transaction on the output database:
 * airports, enroute and terminal waypoints, NDB and VHF navaids, airways, holds, FIR/UIR areas,
 * controlled airspace and restrictive airspace. Rows are grouped into objects and handed to the
 * load_Objects writers, and progress and the outcome go to frag_Dialog_Load_DB.handler rather than
 * into the loader result, which is always empty. The static flag work is polled on every row; when
 * it is false the current pass commits, closes and deletes the output file and reports a break.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.gps.AP;
import ixsavio.gps.AREA;
import ixsavio.gps.AW;
import ixsavio.gps.GeoMag;
import ixsavio.gps.HOLD;
import ixsavio.gps.RWE;
import ixsavio.gps.WP;
import ixsavio.gps.load_Objects;

/**
 * Holds the section flags and SQL filters that are parsed once from the bundle. Each instance runs
 * one import and reports everything through the dialog's static handler.
 */
public class load_XPlane extends AsyncTaskLoader<String> {
	
	/**
	 * Section switches read from the bundle keys AP, RNT, WP, RNAV, TWPT, AW, Hold, Proh, Dang,
	 * Rest, CTR, CTA, TMA and ZC. When a key is absent, the first five default to true and the
	 * rest to false.
	 */
	private boolean bo_AP,bo_RNT,bo_WP,bo_RNAV,bo_TWPT,bo_AW,bo_Hold,bo_P,bo_D,bo_R,bo_CTR,bo_CTA,bo_TMA,bo_ZC;
    /**
     * After the constructor, sql_FIR holds OR-joined LIKE tests on icao_code and sql_FIR_a holds
     * the same tests on a.icao_code for the joined queries. sql_UIR holds prefix tests on
     * fir_uir_identifier, and sName is the base name of the output .pnd file.
     */
    private String sql_FIR,sql_FIR_a,sql_UIR,sName="";
    /**
     * Resources used for every user-facing label and error text; they are taken from the context
     * in the constructor.
     */
    private Resources res;
   
    /**
     * Cancel flag shared by all instances and polled once per cursor row in every pass. It is
     * volatile so that a false written on another thread is seen by the worker loop.
     */
    public static volatile boolean work;

    /**
     * Copies the options out of the bundle and prebuilds the SQL filters, so loadInBackground only
     * has to read fields.
     */
    public load_XPlane(Context context, Bundle bundle) {
        super(context); 
        // With a null bundle nothing is set: the flags stay false, the SQL strings and res stay
        // null, and work keeps its last value.
        if(bundle!=null) {
	        bo_AP=bundle.getBoolean("AP", true);
	        bo_RNT=bundle.getBoolean("RNT", true);
	        bo_WP=bundle.getBoolean("WP", true);
	        bo_RNAV=bundle.getBoolean("RNAV", true);
	        bo_TWPT=bundle.getBoolean("TWPT", true);
	        bo_AW=bundle.getBoolean("AW", false);
	        bo_Hold=bundle.getBoolean("Hold", false);
	        bo_P=bundle.getBoolean("Proh", false);
	        bo_D=bundle.getBoolean("Dang", false);
	        bo_R=bundle.getBoolean("Rest", false);
	        bo_CTR=bundle.getBoolean("CTR", false);
	        bo_CTA=bundle.getBoolean("CTA", false);
	        bo_TMA=bundle.getBoolean("TMA", false);
	        bo_ZC=bundle.getBoolean("ZC", false);
	        sql_FIR=bundle.getString("FIR", "");
	        sName=bundle.getString("name", "");
	        // The FIR string must contain at least one group written as '[ code ]'. With no group
	        // the builders stay empty, and substring(4) below throws
	        // StringIndexOutOfBoundsException.
	        if(!sql_FIR.isEmpty()) {
	    		StringBuilder sql_template_FIR = new StringBuilder();
	    		StringBuilder sql_template_UIR = new StringBuilder();
	    		// Captures the text between an opening '[ ' and the next ' ]', lazily and across
	    		// line breaks. For example, '[ UU ] [ U ]' yields UU and then U.
	    		Pattern bracks_contents = Pattern.compile("\\[ (.+?) ]",Pattern.DOTALL);
				Matcher match_bracks = bracks_contents.matcher(sql_FIR);
				while(match_bracks.find()) {
					// Single quotes inside a code are doubled so the value stays within the SQL
					// string literal. The closing quote of the FIR test is added after the
					// optional wildcard below.
					sql_template_FIR.append(" OR icao_code LIKE '").append(match_bracks.group(1).replace("'", "''"));
					sql_template_UIR.append(" OR fir_uir_identifier LIKE '").append(match_bracks.group(1).replace("'", "''")).append("%").append("'");
					// A one-letter code becomes a prefix match, so '[ U ]' gives LIKE 'U%', while
					// '[ UU ]' gives the exact LIKE 'UU'. The UIR test always gets the wildcard.
					if(match_bracks.group(1).length()<2)sql_template_FIR.append("%");
					sql_template_FIR.append("'");
                }
				// substring(4) drops the leading ' OR '. For '[ UU ] [ U ]', sql_FIR becomes
				// icao_code LIKE 'UU' OR icao_code LIKE 'U%', and sql_UIR becomes
				// fir_uir_identifier LIKE 'UU%' OR fir_uir_identifier LIKE 'U%'.
				sql_FIR=sql_template_FIR.substring(4);
				// Queries that alias their main table as a need the qualified column, because a
				// joined table such as tbl_enroute_airways also has an icao_code column. The
				// holding pass builds its own qualified copies from sql_FIR.
				sql_FIR_a=sql_FIR.replaceAll("icao_code","a.icao_code");
				sql_UIR=sql_template_UIR.substring(4);
	        }	        
	        res=context.getResources();
	        // Resetting work here lets a new loader run after an earlier import was cancelled.
	        work=true;
        }
    }

    /* Runs on a worker thread */
    @Override public String loadInBackground() {
    	SQLiteDatabase myDB_AP;
    	StringBuilder err = new StringBuilder();
	    // Both checks run before any file is opened, so a missing country list or output name
	    // leaves no empty database behind.
	    if(sql_FIR.isEmpty()) {
	    	String msg = res.getString(R.string.st_Error) + '\n' + res.getString(R.string.ownDB_err_emty_Country);
    		endLoad(msg);
    		return "";
	    }
	    if(sName.isEmpty()) {
	    	String msg = res.getString(R.string.st_Error) + '\n' + res.getString(R.string.DB_null_Name_DB);
    		endLoad(msg);
    		return "";
	    }
    	// Any exception inside this block, whether from SQL, a null column or parsing an option,
    	// ends in the generic read-error message of the outer catch. The output file is then left
    	// with whatever passes were already committed.
    	try {
	        // The output is GPSMap/<sName>.pnd under IxsaVio.pathIxsaVio, and every pass writes
	        // into it through load_Objects.
	        myDB_AP=load_Objects.createDB(IxsaVio.pathIxsaVio+"GPSMap/"+sName+".pnd");
	        // openOrCreateDatabase creates an empty file when navdb.s3db is missing. The first
	        // query on a missing table then throws and lands in the outer catch.
	        SQLiteDatabase myDB_X = SQLiteDatabase.openOrCreateDatabase(IxsaVio.pathIxsaVio+"NavData/XPlaneDB/navdb.s3db", null);
	        String wValue = "";
	        //Загрузка аэропортов
			if (bo_AP) {
		        // Each pass brackets its inserts in one transaction, which is committed as a batch
		        // at endTransaction after setTransactionSuccessful.
		        myDB_AP.beginTransaction();
		        // The left joins repeat each airport once per combination of runway, communication
		        // row and terminal NDB. ORDER BY a.rowid, v.rowid, b.rowid keeps an airport's rows
		        // together, with runways ascending and, within each runway, frequencies ascending;
		        // the dedup checks below rely on this order.
		        String query ="SELECT a.rowid, a.airport_identifier, a.airport_name, a.airport_ref_latitude, a.airport_ref_longitude, a.longest_runway_surface_code, "+
		        	"a.elevation, v.rowid, v.runway_identifier, v.runway_latitude, v.runway_longitude, v.runway_magnetic_bearing, v.runway_true_bearing, "+
		        	"v.landing_threshold_elevation, v.runway_length, v.runway_width, g.gls_approach_slope, b.rowid, b.communication_type, b.communication_frequency, "+
		        	"b.callsign, t.ndb_name FROM tbl_airports a LEFT JOIN tbl_runways v ON a.airport_identifier=v.airport_identifier "+
		        	"LEFT JOIN tbl_gls g ON a.airport_identifier=g.airport_identifier AND v.runway_identifier=g.runway_identifier "+
		        	"LEFT JOIN tbl_airport_communication b ON a.airport_identifier=b.airport_identifier "+
		        	"LEFT JOIN tbl_terminal_ndbnavaids t ON a.airport_identifier=t.airport_identifier "+
		        	"WHERE " + sql_FIR_a + " ORDER BY a.rowid, v.rowid, b.rowid";
		        Cursor myCursor_X = myDB_X.rawQuery(query, null);
		        // getCount counts joined rows, not airports, so the progress maximum is usually
		        // larger than the number of airports written.
		        int max = myCursor_X.getCount();
        		// A type 0 message opens a section in the dialog. It carries a label, cur_1 as the
        		// row total and cur_2 as the cursor position, which is -1 before moveToFirst.
        		if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_Own_AP) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor_X.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        
		        ArrayList<RWE> Rwys = new ArrayList<>();
		        StringBuilder Com = new StringBuilder();
		        // dAP starts null, so the first row only begins an airport. Rwys and Com collect
		        // the parts of the airport currently being built.
		        AP dAP = null;
		        String apRef = "";
		        // The three trackers hold the rowids last seen for the airport, runway and
		        // communication rows. Starting at -1 makes the first airport differ from the
		        // stored rowid.
		        int apID_cur = -1, rwyID_cur = -1, rnvID_cur = -1;
		        if(myCursor_X.moveToFirst())do {
	        		// On cancel the open transaction is committed and closed first, and then the
	        		// database file is deleted, so nothing partial survives. The dialog receives a
	        		// message starting with break.
	        		if(!load_XPlane.work) {
		                myCursor_X.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
		        		myDB_AP.close();
		        	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
	        		// A type 1 message per row updates the dialog's progress with the row total
	        		// and the current cursor position.
	        		if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor_X.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
	        		// A rowid change means the previous airport is complete. It is flushed before
	        		// this row is used to start the next one. The last airport of the cursor is
	        		// flushed after the loop.
	        		if(apID_cur!=myCursor_X.getInt(0)) {
	        			// The null check skips the flush on the first row. An airport with an
	        			// empty identifier is dropped rather than written.
	        			if(dAP!=null&&!dAP.iD.isEmpty()){
	        				if(apRef.isEmpty())dAP.Town=dAP.Name;
	        				else dAP.Town=apRef;
	        				dAP.set_rwes(Rwys);
	        				dAP.Com=Com.toString().trim();
	        				load_Objects.add_AP_to_DB(myDB_AP, dAP, -1);
	        			}
	        			Rwys.clear();
	        			Com.setLength(0);
	        			dAP = new AP();
	        			dAP.iD=myCursor_X.getString(1);
	        			dAP.Name=myCursor_X.getString(2);
	        			dAP.GP=new GeoPoint(myCursor_X.getDouble(3), myCursor_X.getDouble(4));
	        			// The elevation column is multiplied by 0.3048, the feet-to-metre factor,
	        			// and rounded. For example, 1000 gives 304.8 and so 305.
	        			dAP.H=Math.round(myCursor_X.getInt(6)*0.3048F);
	        			dAP.Type="Civ";
	        			// longest_runway_surface_code must be non-null here. W sets Usage to Sea
	        			// and picks the water label; otherwise S gives dirt, U gives hard and
	        			// dirt, and anything else gives hard. The resulting ', label' text stays
	        			// in wValue and is appended to every runway Info of this airport.
	        			wValue=myCursor_X.getString(5);
	        			if(wValue.contains("W")) {
	        				dAP.Usage="Sea";
	        				wValue=", "+res.getString(R.string.vpp_water);
	        			}
	        			else {
	        				if(wValue.contains("S"))wValue=", "+res.getString(R.string.vpp_dirt);
		        			else if(wValue.contains("U"))wValue=", "+res.getString(R.string.vpp_hard)+", "+res.getString(R.string.vpp_dirt);
		        			else wValue=", "+res.getString(R.string.vpp_hard);
	        			}
	        			apID_cur=myCursor_X.getInt(0);
	        			// Starting one below the first row's runway and communication rowids makes
	        			// sure the first runway and the first frequency are taken. A null column
	        			// reads as 0 through getInt and gives -1, and the null checks below then
	        			// skip that column.
	        			rwyID_cur=myCursor_X.getInt(7)-1;
	        			rnvID_cur=myCursor_X.getInt(17)-1;
	        			apRef="";
	        		}	        		    
		    		// A null runway rowid means the airport has no runway row in the join.
		    		if(myCursor_X.getString(7)!=null) {//Загружаем ВПП
		        		// Runway rowids change only between row groups, so != adds each runway
		        		// once. With runways 5 and 6 and frequencies 10 and 11, the rows come as
		        		// (5,10), (5,11), (6,10), (6,11); rwyID_cur starts at 4, so rows one and
		        		// three add runways 5 and 6.
		        		if(rwyID_cur!=myCursor_X.getInt(7)) {
		        			RWE rwy = new RWE();
		        			// The first two characters of runway_identifier are dropped and the
		        			// rest becomes iD, which the Info text below prefixes with RW.
		        			rwy.iD=myCursor_X.getString(8).substring(2);
		        			rwy.GP=new GeoPoint(myCursor_X.getDouble(9), myCursor_X.getDouble(10));
		        			// The magnetic bearing is rounded to whole degrees into MK, while IK
		        			// keeps the true bearing unrounded. The threshold elevation is
		        			// multiplied by 0.3048 but not rounded.
		        			rwy.MK=(int) Math.round(myCursor_X.getDouble(11));
		        			rwy.IK=myCursor_X.getDouble(12);
		        			rwy.H=myCursor_X.getInt(13)*0.3048;
		        			// Without a glide slope value from tbl_gls, UNG falls back to the
		        			// string 3.0.
		        			if(myCursor_X.getString(16)!=null) {
		        				rwy.UNG=String.valueOf(myCursor_X.getDouble(16));
		        			}
		        			else rwy.UNG="3.0";
		        			// Length and width are converted with 0.3048F and rounded. For
		        			// example, 9843 and 148 give L=3000 and W=45, so Info reads RW09:
		        			// L=3000m, W=45m, followed by the surface text.
		        			rwy.L=Math.round(myCursor_X.getInt(14)*0.3048F);
			        		rwy.Info="RW"+rwy.iD+": L="+rwy.L+"m, W="+Math.round(myCursor_X.getInt(15)*0.3048F)+"m"+wValue;
			        		Rwys.add(rwy);
		        			rwyID_cur=myCursor_X.getInt(7);
		        		}
		    		}
	        		// Frequencies are compared with < rather than !=. In the same example
	        		// rnvID_cur starts at 9, so rows one and two add 10 and 11. In the second
	        		// runway group, 10 and 11 are not above 11 and are skipped, so each frequency
	        		// is listed once.
	        		if(myCursor_X.getString(17)!=null) {
						if(rnvID_cur<myCursor_X.getInt(17)) {//Загружаем частоты
							// Each line holds the type, a colon, the frequency passed through
							// F.RoundToStr with 1000, and the callsign in parentheses when
							// present. The trim at flush time removes the trailing newline.
							Com.append(myCursor_X.getString(18)).append(": ").append(F.RoundToStr(myCursor_X.getDouble(19), 1000));
							String callsign=myCursor_X.getString(20);
							if(callsign!=null&&!callsign.isEmpty())Com.append(" ").append("(").append(callsign).append(")");
							Com.append("\n");
							rnvID_cur=myCursor_X.getInt(17);
						}
					}
					// Only the first non-null terminal NDB name is used for the town. Every
					// occurrence of the airport name is removed from it. The name is matched
					// literally, not as a regex.
					if(apRef.isEmpty()&&myCursor_X.getString(21)!=null&&dAP!=null) {
						apRef = myCursor_X.getString(21).replace(dAP.Name, "").trim();
					}
		        } while (myCursor_X.moveToNext());//читаем следующую строку
		        // This flush is needed because the flush inside the loop fires only on a rowid
		        // change, and none comes after the last airport. An empty cursor leaves dAP null,
		        // so nothing is written.
		        if(dAP!=null&&!dAP.iD.isEmpty()){//последний аэродром
		        	dAP.Town=apRef.isEmpty()?dAP.Name:apRef; dAP.set_rwes(Rwys); dAP.Com=Com.toString().trim();
		        	load_Objects.add_AP_to_DB(myDB_AP, dAP, -1);
		        }
		        myCursor_X.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
			}
			if(bo_WP) {//Если надо грузим точки
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
	    		// Each enroute waypoint is joined to every airway point at the same latitude and
	    		// longitude, so a waypoint on three airways yields three rows. A waypoint on no
	    		// airway gives one row with nulls in the b columns.
	    		String query = "SELECT a.rowid, a.waypoint_identifier, a.waypoint_type, a.waypoint_usage, "+
	    				"a.waypoint_latitude, a.waypoint_longitude, b.waypoint_description_code, b.route_type, "+
	    				"b.route_identifier, a.icao_code FROM tbl_enroute_waypoints a LEFT JOIN tbl_enroute_airways b "+
	    				"ON a.waypoint_latitude=b.waypoint_latitude AND a.waypoint_longitude=b.waypoint_longitude WHERE "+
	    				sql_FIR_a;
	    		Cursor myCursor = myDB_X.rawQuery(query, null);
	    		int max = myCursor.getCount();//максимальное количество загружаемых записей
	    		if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_Own_WP) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
	    		// One WP object is reused and overwritten for each waypoint. This assumes
	    		// add_WP_to_DB copies the values it needs. As with airports, the final waypoint is
	    		// flushed after the loop.
	    		WP dWP = new WP();
	    		StringBuilder Info = new StringBuilder();
	    		// curWP holds the rowid of the waypoint being built, and a new rowid flushes the
	    		// previous one. Rows of one waypoint must therefore arrive next to each other.
	    		int curWP=-1;
	    		if(myCursor.moveToFirst())do{//начинаем перебор записей
		        	if (work == false){//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	if(curWP!=myCursor.getInt(0)) {//если начали новую запись
		            	// An empty Name stands for 'nothing pending', so a waypoint read with an
		            	// empty name is never written.
		            	if(!dWP.Name.isEmpty()) {//если запись не пустая
		            		dWP.Info=Info.toString();
		            		load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);//сохраняем
		            		Info.setLength(0);//сброс строки
		            	}
		            	
		            	dWP.Name=myCursor.getString(1);//вставляем данные
		            	dWP.GP=new GeoPoint(myCursor.getDouble(4), myCursor.getDouble(5));
		            	wValue=myCursor.getString(3);
		            	// A null usage is treated like B, so BOTH is the default. H gives HIGH and
		            	// any other code gives LOW.
		            	if(wValue==null||wValue.contains("B"))dWP.Usage="BOTH";
		            	else if(wValue.contains("H")){dWP.Usage="HIGH";}
		            	else{dWP.Usage="LOW";}
		            	dWP.Type=myCursor.getString(6);
		            	// Type starts as RNAV when waypoint_description_code contains C, and as
		            	// RNAV-NR otherwise, including for null or empty codes.
		            	if(dWP.Type==null||dWP.Type.isEmpty()||!dWP.Type.contains("C"))dWP.Type="RNAV-NR";
		            	else dWP.Type="RNAV";
		            	// Info begins as 'icao_code (waypoint_type)', and each row then adds ',
		            	// route'. For example, code XX, type T and routes A1 and B2 end as 'XX
		            	// (T), A1, B2'.
		            	Info.append(myCursor.getString(9)).append(" (").append(myCursor.getString(2)).append(")");
		            	curWP=myCursor.getInt(0);			                
		            }
		        	// The route is read on every row, including the first row of a waypoint, so
		        	// each joined airway adds one name.
		        	wValue=myCursor.getString(8);
		            if(wValue!=null) { 
		              	Info.append(", ").append(wValue);
		            }
		            // A row with no airway, or with a route_type containing O, turns RNAV into
		            // FIX, so RNAV-NR becomes FIX-NR. Once the type starts with FIX, later rows
		            // leave it alone.
		            if(!dWP.Type.startsWith("FIX")&&(myCursor.getString(7)==null||myCursor.getString(7).contains("O"))) {
		              	dWP.Type=dWP.Type.replace("RNAV","FIX");
		            }
	    		}
	    		while(myCursor.moveToNext());
	    		if(!dWP.Name.isEmpty()){dWP.Info=Info.toString();load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);}//последняя точка
	    		myCursor.close();//закрываем курсор
	    		myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
	    	// Terminal waypoints are read in one query and split by the shape of the identifier.
	    	// Either flag enables the pass, and the other flag filters the rows.
	    	if(bo_TWPT||bo_RNAV){
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        // There is no join here, so the unqualified sql_FIR works and each row is one
		        // waypoint.
		        String query ="SELECT region_code, waypoint_identifier, waypoint_name, "+
		        	"waypoint_type, waypoint_latitude, waypoint_longitude FROM tbl_terminal_waypoints "+
		        	"WHERE " + sql_FIR;
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_Own_WP) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        if(myCursor.moveToFirst())do {//начинаем перебор записей
		        	if (work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
			    	// A new WP is made for every row; unlike the enroute pass, there is no
			    	// grouping.
			    	WP dWP = new WP();
			    	dWP.Name=myCursor.getString(1);
			    	// An identifier with five non-digits in a row, such as ABCDE, counts as a
			    	// named RNAV point; identifiers such as AB123 do not. For RNAV points Name
			    	// gets the name column and Sign keeps the identifier.
			    	if((Pattern.compile("\\D{5}").matcher(dWP.Name)).find()) {
			    		// continue inside a do-while jumps to the moveToNext condition, so skipped
			    		// rows still advance the cursor.
			    		if(!bo_RNAV)continue;
			    		dWP.Sign=dWP.Name;
			    		dWP.Name=myCursor.getString(2);
			    		dWP.Type="RNAV";
			    		dWP.Usage="RNAV";
			    	}
			    	else {
			    		if(!bo_TWPT)continue;
			    		// For terminal points the roles swap: Sign gets the name column and Name
			    		// keeps the identifier.
			    		dWP.Sign=myCursor.getString(2);
			    		dWP.Type="TWPT";
			    		dWP.Usage="TERMINAL";
			    	}
			    	dWP.GP=new GeoPoint(myCursor.getDouble(4), myCursor.getDouble(5));
			        // Info is 'region_code, name (type)'. concat throws on a null column, so all
			        // three columns must be non-null.
			        dWP.Info=myCursor.getString(0).concat(", ").concat(myCursor.getString(2)).concat(" (").concat(myCursor.getString(3)).concat(")");
			        load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);//сохраняем
		        } while (myCursor.moveToNext());//читаем следующую строку
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
	    	
	    	// The RNT pass writes three groups in sequence, each in its own transaction: enroute
	    	// NDBs, VHF navaids and terminal NDBs. All three reuse one WP object and one Info
	    	// builder.
	    	if(bo_RNT){
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        // NDBs are joined to airway points at the same coordinates, as the waypoints are.
		        // Ordering by a.rowid groups each NDB, and ordering by b.flightlevel puts its
		        // airway rows in level-code order.
		        String query ="SELECT a.rowid, a.ndb_identifier, a.ndb_name, a.ndb_frequency, b.flightlevel, "+
		        	"a.ndb_latitude, a.ndb_longitude, a.navaid_class, b.route_identifier, a.icao_code "+
		        	"FROM tbl_enroute_ndbnavaids a LEFT JOIN tbl_enroute_airways b "+
		        	"ON a.ndb_latitude=b.waypoint_latitude AND a.ndb_longitude=b.waypoint_longitude "+
		        	"WHERE "+sql_FIR_a+" ORDER BY a.rowid, b.flightlevel";
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_OurAP_RNT) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        WP dWP = new WP();
	    		StringBuilder Info = new StringBuilder();
	    		int curWP=-1;
	    		if(myCursor.moveToFirst())do {//начинаем перебор записей
		        	if(load_XPlane.work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	if(curWP!=myCursor.getInt(0)) {//если начали новую запись
		            	if(!dWP.Name.isEmpty()){//если запись не пустая
		            		dWP.Info=Info.toString();
		            		load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);//сохраняем
		            		Info.setLength(0);//сброс строки
		            		// Usage is cleared after each flush so the checks below start from
		            		// empty for the next NDB. The first NDB starts from whatever a new WP
		            		// holds.
		            		dWP.Usage="";
		           	}
		           	dWP.Name=myCursor.getString(2);//вставляем данные
		           	dWP.Sign=myCursor.getString(1);
		           	dWP.Freq=myCursor.getString(3);
		           	dWP.Type="NDB";
		           	dWP.GP=new GeoPoint(myCursor.getDouble(5), myCursor.getDouble(6));
		           	// Usage is set only from the first row of each NDB. SQLite sorts NULL first,
		           	// then B, H and L, so that row carries the broadest level: null or B gives
		           	// BOTH, otherwise H gives HIGH, otherwise L gives LOW.
		           	wValue=myCursor.getString(4);
		           	if(wValue==null||wValue.contains("B")) {
		    			if(!dWP.Usage.contains("BOTH"))dWP.Usage="BOTH";
	    			}
	    			if(wValue!=null&&wValue.contains("H")) {
	    				if(!dWP.Usage.contains("BOTH")&&!dWP.Usage.contains("HIGH"))dWP.Usage="HIGH";
	    			}
	    			if(wValue!=null&&wValue.contains("L")) {
	    				if(dWP.Usage.isEmpty())dWP.Usage="LOW";
	    			}
	    			// Info begins as 'icao_code (navaid_class)', and route names are added per row
	    			// below, as in the waypoint pass.
	    			Info.append(myCursor.getString(9)).append(" (").append(myCursor.getString(7)).append(")");
	    			curWP=myCursor.getInt(0);
	    		}
		       	wValue=myCursor.getString(8);
		        if(wValue!=null) { 
	              	Info.append(", ").append(wValue);
		        } 
		    } while (myCursor.moveToNext());//читаем следующую строку
		    if(!dWP.Name.isEmpty()){dWP.Info=Info.toString();load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);}//последний
		    myCursor.close();//закрываем курсор
		    myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
			myDB_AP.endTransaction();//закрываем транзакцию
			
			myDB_AP.beginTransaction();//открываем новую транзакцию
		        // VHF navaids use the same airway join and rowid grouping, and navaid_class also
		        // decides the type.
		        query ="SELECT a.rowid, a.vor_identifier, a.vor_name, a.vor_frequency, "+
		        	"a.navaid_class, b.flightlevel, a.vor_latitude, a.vor_longitude, "+
		        	"b.route_identifier, a.icao_code FROM tbl_vhfnavaids a "+
		        	"LEFT JOIN tbl_enroute_airways b ON a.vor_latitude=b.waypoint_latitude "+
		        	"AND a.vor_longitude=b.waypoint_longitude "+
		        	"WHERE "+sql_FIR_a+" ORDER BY a.rowid, b.flightlevel";
		        myCursor = myDB_X.rawQuery(query, null);
		        max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_OurAP_RNT) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        // The NDB pass's state is reset here so that its last NDB, already flushed after
		        // its loop, is not written again as a VOR.
		        Info.setLength(0);//сброс строки
		        dWP.Name="";
		        curWP=-1;
		        if(myCursor.moveToFirst())do {//начинаем перебор записей
		        	if(work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	if(curWP!=myCursor.getInt(0)) {//если начали новую запись
		            	// A pending navaid is written only when it has both a name and a type. An
		            	// empty Type comes from the ' I' class below and drops that navaid.
		            	if(!dWP.Name.isEmpty()&&!dWP.Type.isEmpty()){//если запись не пустая
		            		dWP.Info=Info.toString();
		            		load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);//сохраняем
		            	}
		            	Info.setLength(0);//сброс строки
		            	// navaid_class must be non-null because it feeds Info and the prefix
		            	// tests. Its first two characters, spaces included, pick VOR-DME, DME,
		            	// VOR, VORTAC or TACAN, and anything unmatched becomes NDB.
		            	wValue=myCursor.getString(4);
		            	Info.append(myCursor.getString(9)).append(" (").append(wValue).append(")");
		            	if(wValue.startsWith("VD"))dWP.Type="VOR-DME";
		            	else if(wValue.startsWith(" D"))dWP.Type="DME";
		            	else if(wValue.startsWith("V "))dWP.Type="VOR";
		            	else if(wValue.startsWith("VT"))dWP.Type="VORTAC";
		            	else if(wValue.startsWith(" T"))dWP.Type="TACAN";
		            	else if(wValue.startsWith(" I"))dWP.Type="";
		            	else dWP.Type="NDB";
		            	dWP.Name=myCursor.getString(2);
		            	dWP.Sign=myCursor.getString(1);
		           		dWP.Freq=myCursor.getString(3);
		           		dWP.GP=new GeoPoint(myCursor.getDouble(6), myCursor.getDouble(7));
		           		// Usage follows only the first row's flight level. ORDER BY b.flightlevel
		           		// puts NULL and B first, and both give BOTH.
		           		wValue=myCursor.getString(5);
		           		if(wValue==null||wValue.contains("B"))dWP.Usage="BOTH";
		           		else if(wValue.contains("H"))dWP.Usage="HIGH";
		           		else dWP.Usage="LOW";
		           		curWP=myCursor.getInt(0);
		            }
		        	wValue=myCursor.getString(8);
		            if(wValue!=null) { 
		              	Info.append(", ").append(wValue);
		            }
		        } while (myCursor.moveToNext());//читаем следующую строку
		        if(!dWP.Name.isEmpty()&&!dWP.Type.isEmpty()){dWP.Info=Info.toString();load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);}//последний
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
				
				myDB_AP.beginTransaction();//открываем новую транзакцию
		        // Terminal NDBs are not joined, so each row is written on its own without
		        // grouping.
		        query ="SELECT ndb_name, ndb_identifier, ndb_frequency, "+
		        	"ndb_latitude, ndb_longitude, navaid_class, airport_identifier "+
		        	"FROM tbl_terminal_ndbnavaids "+
		        	"WHERE "+sql_FIR;
		        myCursor = myDB_X.rawQuery(query, null);
		        max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_OurAP_RNT) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        if(myCursor.moveToFirst())
			    do {//начинаем перебор записей
			    	if(work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
			    	// The WP left over from the VOR loop is overwritten field by field. Every
			    	// field this loop assigns is set on each row, so no value of those fields
			    	// carries over from an earlier navaid.
			    	dWP.Name=myCursor.getString(0);
			    	dWP.Sign=myCursor.getString(1);
			   		dWP.Freq=myCursor.getString(2);
			   		dWP.Type="NDB";
		        	dWP.Usage="TERMINAL";
		        	dWP.GP=new GeoPoint(myCursor.getDouble(3), myCursor.getDouble(4));
		        	// Info is 'airport_identifier (navaid_class)'. concat throws
		        	// NullPointerException when either column is null.
		        	dWP.Info=myCursor.getString(6).concat(" (").concat(myCursor.getString(5)).concat(")");
		        	// Rows with an empty name are skipped instead of written.
		        	if(!dWP.Name.isEmpty())load_Objects.add_WP_to_DB(myDB_AP, dWP, -1);//сохраняем
		        } while (myCursor.moveToNext());//читаем следующую строку
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
	    	
	    	// Airways are read for the whole database, not only for the selected countries. Each
	    	// row is a point ordered by route and sequence number. A segment from the previous
	    	// point to this one is stored only if either end lies in a selected country. This is
	    	// checked against the quoted codes in sql_FIR; a one-letter code stored as 'U%'
	    	// matches by the first letter.
	    	if(bo_AW){
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        // The query has no WHERE clause, so every route is read complete. Consecutive rows
		        // of one route then form its segments, and the country test runs per segment in
		        // Java.
		        String query = "SELECT icao_code, route_identifier, waypoint_identifier, waypoint_latitude, "+
		        	"waypoint_longitude, flightlevel, direction_restriction, waypoint_description_code, minimum_altitude1, "+
		        	"maximum_altitude FROM tbl_enroute_airways ORDER BY route_identifier, seqno";
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.st_AWs) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        // dAW carries the forward segment from the previous point (P1, GP1) to the current
		        // one (P2, GP2). dAW2 is only used to write the reversed segment.
		        AW dAW = new AW();
	    		AW dAW2 = new AW();
			    // GP1 and GP2 are created once and later updated with setCoords, so GP1 holds a
			    // copy of the previous point rather than the same object as GP2.
			    dAW.GP1=new GeoPoint(0,0);
		    	dAW.GP2=new GeoPoint(0,0);
		    	// Color, width and show are read from the preferences once for the whole pass. An
		    	// empty width string falls back to 7, and parseInt throws on a non-numeric value,
		    	// which ends in the read-error message.
		    	dAW.color=dAW2.color = IxsaVio.Options.getInt("color_def_AW", 0xF00000FF);
		    	wValue = IxsaVio.Options.getString("width_def_AW", "7");
		    	if(wValue.isEmpty())wValue="7";
				dAW.width=dAW2.width=Integer.parseInt(wValue);				
		    	dAW.show=dAW2.show=IxsaVio.Options.getInt("line_def_Area_AW", 0)*10+IxsaVio.Options.getInt("show_def_Area_AW", 0);
		    	String Info = null;//ограничение направления полета на текущем отрезке
		    	String prev_icao = "";//код страны начальной точки текущего отрезка
		    	if(myCursor.moveToFirst())
		        do {//начинаем перебор записей
		        	if (work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	// Every row first becomes the end point P2, before the code decides whether a
		        	// segment exists.
		        	dAW.P2=myCursor.getString(2);
		        	dAW.GP2.setCoords(myCursor.getDouble(3), myCursor.getDouble(4));
		        	
		        	String wp_icao = myCursor.getString(0);
		        	// An empty P1 marks the first point of a route; the end-of-route branch below
		        	// clears it.
		        	if(dAW.P1.isEmpty()) {//если начали новую запись
		        		dAW.Name=myCursor.getString(1);
		        		dAW.P1=dAW.P2;
		        		// The level text is minimum_altitude1 and maximum_altitude in hundreds,
		        		// using integer division. For example, 5000 and 24500 give FL50-FL245, and
		        		// a null maximum gives just FL50.
		        		wValue=myCursor.getString(8)!=null? "FL" + myCursor.getInt(8)/100: "";
		        		wValue+=myCursor.getString(9)!=null? "-FL" + myCursor.getInt(9)/100: "";
			    	    dAW.GP1.setCoords(dAW.GP2.getLatitude(),dAW.GP2.getLongitude());
				    	dAW.Info=wValue;
		    	        Info=myCursor.getString(6);
		    	        prev_icao=wp_icao;
		        	}
		        	else {
		        		// The country codes of both ends are tested, so a segment from a selected
		        		// country into a neighbouring one is kept. Usage comes from the current
		        		// row's flightlevel.
		        		if(inSelectedFIR(prev_icao)||inSelectedFIR(wp_icao)) {
		        			wValue=myCursor.getString(5);
		                	// Null and codes containing B give BOTH; otherwise H gives HIGH and
		                	// any other code gives LOW.
		                	if(wValue!=null&&!wValue.contains("B")) {
			                	if(wValue.contains("H")){dAW.Usage="HIGH";}
			                	else{dAW.Usage="LOW";}
		            		}
		                	else dAW.Usage="BOTH";
		                	boolean add=true;
		                	// The direction restriction comes from the segment's start point, and
		                	// any non-null value clears way_2. A value containing B writes only
		                	// the reversed copy dAW2 and skips dAW, while a null restriction
		                	// writes dAW with way_2 set.
		                	if(Info!=null) {
		                		dAW.way_2=false;
					    		if(Info.contains("B")) {//если летать можно в обе стороны, то создаем обратный маршрут
					    			// dAW2 takes dAW's GeoPoint objects rather than copies.
					    			// add_AW_to_DB runs right away, before the next setCoords
					    			// changes them.
					    			dAW2.P1=dAW.P2;
					    			dAW2.P2=dAW.P1;
					    			dAW2.GP1=dAW.GP2;
					    			dAW2.GP2=dAW.GP1;
					    			dAW2.Name=dAW.Name;
					    			dAW2.Usage=dAW.Usage;
					    			dAW2.Info=dAW.Info;
					    			dAW2.way_2=false;
					    			load_Objects.add_AW_to_DB(myDB_AP, dAW2, -1);
					    			add=false;
					    		}
				    			
				    		}
			    			else dAW.way_2=true;
		                	if(add)load_Objects.add_AW_to_DB(myDB_AP, dAW, -1);
		        		}
		        		// The second character of waypoint_description_code marks the end of a
		        		// route. An E there clears both names, so the next row starts a new route.
		        		// The column must be non-null and non-empty.
		        		if(myCursor.getString(7).substring(1).startsWith("E")) {//если последняя точка в маршруте
		        			dAW.P2="";
		        			dAW.P1="";
		        		}
		        		else {		        			
		        			// Otherwise the current point becomes the start of the next segment
		        			// and takes this row's levels, direction restriction and country code.
		        			dAW.P1=dAW.P2;
		        			wValue=myCursor.getString(8)!=null? "FL" + myCursor.getInt(8)/100: "";
		        			wValue+=myCursor.getString(9)!=null? "-FL" + myCursor.getInt(9)/100: "";
		            		dAW.GP1.setCoords(dAW.GP2.getLatitude(),dAW.GP2.getLongitude());
				        	dAW.Info=wValue;
				        	Info=myCursor.getString(6);
				        	prev_icao=wp_icao;
		        		}
		        	}
		        } while (myCursor.moveToNext());//читаем следующую строку
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
	    	
	    	if(bo_Hold){
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        // A hold is accepted when the icao_code of the hold itself, or of a VOR, NDB or
		        // enroute waypoint at its coordinates, matches the selection. The same hold can
		        // therefore appear in several rows, and the rows are ordered by name.
		        String query ="SELECT h.duplicate_identifier, h.holding_name, h.waypoint_latitude, "+
		        	"h.waypoint_longitude, h.inbound_holding_course, h.leg_length, h.leg_time, "+
		        	"h.turn_direction, h.minimum_altitude, h.maximum_altitude, h.holding_speed "+
		        	"FROM tbl_holdings h "+
		        	"LEFT JOIN tbl_vhfnavaids v ON v.vor_latitude=h.waypoint_latitude AND v.vor_longitude=h.waypoint_longitude "+
		        	"LEFT JOIN tbl_enroute_ndbnavaids b ON b.ndb_latitude=h.waypoint_latitude AND b.ndb_longitude=h.waypoint_longitude "+
		        	"LEFT JOIN tbl_enroute_waypoints w ON w.waypoint_latitude=h.waypoint_latitude AND w.waypoint_longitude=h.waypoint_longitude "+
		        	"WHERE "+ sql_FIR.replaceAll("icao_code","v.icao_code") + " OR "+ sql_FIR.replaceAll("icao_code","b.icao_code") + " OR "+ 
		        		sql_FIR.replaceAll("icao_code","w.icao_code") + " OR "+ sql_FIR.replaceAll("icao_code","h.icao_code") + " ORDER BY h.holding_name";
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.st_Holds) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        HOLD dHLD = null;
		        wValue="";
		        // curIDs collects the last decimal digit of duplicate_identifier for the current
		        // holding name. Join repeats are therefore written once, while different
		        // duplicates under one name are kept.
		        Set<Integer>curIDs=new HashSet<>();
		        GeoMag gMag = new GeoMag();
		        if(myCursor.moveToFirst())do {//начинаем перебор записей
		        	if(load_XPlane.work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	// The set is cleared whenever the name changes. With rows A/1, A/1, A/2 and
		        	// B/1, the first, third and fourth rows create holds and the second is
		        	// skipped.
		        	if(dHLD==null||!dHLD.Name.equals(myCursor.getString(1)))curIDs.clear();
	        		if(curIDs.add(myCursor.getInt(0)%10)) {
	        			dHLD = new HOLD();
				    	dHLD.Name=myCursor.getString(1);
				       	dHLD.GP=new GeoPoint(myCursor.getDouble(2), myCursor.getDouble(3));
				       	// MK is the inbound course plus gMag.dM at the fix, passed through
				       	// F.to360.
				       	dHLD.MK=F.to360(myCursor.getDouble(4)+gMag.dM(dHLD.GP));
				       	wValue=myCursor.getString(7);
				       	// turn_direction must be non-null. A value containing L adds 360 to MK, so
				       	// left-hand holds carry a raised MK.
				       	if(wValue.contains("L"))dHLD.MK+=360;
				       	// DT is positive for a leg length: the length times 1852, the metres in a
				       	// nautical mile, truncated. It is negative for a leg time taken times 60
				       	// and rounded, so 1.5 gives -90. With neither column, DT is -60.
				       	if(myCursor.getString(5)!=null)dHLD.DT=(int) (myCursor.getDouble(5)*1852.0);
				       	else if(myCursor.getString(6)!=null) {
				       		dHLD.DT=(int) -Math.round(myCursor.getDouble(6)*60.0);
				       	}
				       	else dHLD.DT=-60;
				       	// V is holding_speed times 1.60934, the miles-to-kilometres factor.
				       	// Without a speed it is 450.0.
				       	if(myCursor.getString(10)!=null)dHLD.V=myCursor.getDouble(10)*1.60934;
				       	else dHLD.V=450.0;
				       	// Kren is derived from V with the constant factor and F.G and then
				       	// rounded. Any result above 25 or below 1 is replaced by 25.
				       	dHLD.Kren=Math.round((float) Math.toDegrees(Math.atan(dHLD.V*9.42477798461914/648.0/F.G)));
				       	if(dHLD.Kren>25 || dHLD.Kren <1)dHLD.Kren=25;
				       	// Info shows the limits in hundreds, so 4000 and 14000 give FL40-FL140.
				       	dHLD.Info=(myCursor.getString(8)!=null? "FL" + myCursor.getInt(8)/100: "");
			            dHLD.Info+=myCursor.getString(9)!=null? "-FL" + myCursor.getInt(9)/100: "";
				        dHLD.show=1;
				        // A hold with an empty name is built but not written.
				        if(!dHLD.Name.isEmpty())load_Objects.add_Hold_to_DB(myDB_AP, dHLD, -1);//сохраняем
	        		}
		        } while (myCursor.moveToNext());//читаем следующую строку
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
	    	
	    	// FIR and UIR boundaries are selected through sql_UIR, which matches identifiers that
	    	// start with a selected code.
	    	if(bo_ZC) {
	    		// Style values for these areas are read once. An empty width string becomes 7, and
	    		// the show value packs the line option in the tens.
	    		int colorZ_c=IxsaVio.Options.getInt("color_def_Area_FIR", 0xFF00B000);
	    		String wValAr_c=IxsaVio.Options.getString("width_def_Area_FIR", "7");
	    		if(wValAr_c.isEmpty())wValAr_c="7";
	    		int widthZ_c=Integer.parseInt(wValAr_c);
	    		int typeZ=IxsaVio.Options.getInt("line_def_Area_FIR", 0)*10;
	    		int showZ=typeZ+IxsaVio.Options.getInt("show_def_Area_FIR", 0);
	    		
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        String query ="SELECT fir_uir_identifier, fir_uir_name, fir_uir_indicator, boundary_via, "+
		        	"fir_uir_latitude, fir_uir_longitude, arc_origin_latitude, arc_origin_longitude, arc_distance, "+
		        	"fir_upper_limit, uir_lower_limit, uir_upper_limit "+
		        	"FROM tbl_fir_uir WHERE " + sql_UIR;
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_Own_Area) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        // dAREA and gps_temp_area hold the area being built. bo_finAr true means the next
		        // row starts a new area, so the first row always starts one.
		        AREA dAREA = new AREA();
		        ArrayList<GeoPoint>gps_temp_area = new ArrayList<>();
		        GeoPoint g_temp;
				double gLat = 0.0, gLon = 0.0;
		        boolean bo_finAr=true;//признак начала
		        if(myCursor.moveToFirst())do{//начинаем перебор записей
		        	if(work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	// When the previous boundary ended, that area is finished. Its centre is the
		        	// plain average of its points, and its ring is closed by repeating the first
		        	// point. The final area of the cursor is written after the loop.
		        	if(bo_finAr) {
		        		if(!dAREA.Name.isEmpty()) {
					    	gLat=0.0; gLon=0.0;
							for(GeoPoint geo : gps_temp_area){
								gLat+=geo.getLatitude();
								gLon+=geo.getLongitude();
					    	}
							gLat/=gps_temp_area.size();
					        gLon/=gps_temp_area.size();
					        dAREA.GP=new GeoPoint(gLat, gLon);
					        gps_temp_area.add(gps_temp_area.get(0));
					        dAREA.GPs=gps_temp_area.toArray(new GeoPoint[0]);
					        load_Objects.add_Area_to_DB(myDB_AP, dAREA, -1);
						}
					    gps_temp_area.clear();
				    	dAREA = new AREA();
				    	dAREA.color=colorZ_c;
				    	dAREA.show=showZ;
				    	dAREA.width=widthZ_c;
				    	// The area takes the FIR name, and sName is overwritten with it. The
				    	// output path was already built from the earlier value.
				    	dAREA.Name=myCursor.getString(1);
				    	sName=dAREA.Name;
				    	String svalue=myCursor.getString(0);
				    	// Info starts with the identifier. A FIR then adds fir_upper_limit, and a
				    	// UIR adds uir_lower_limit and uir_upper_limit joined by a dash.
				    	dAREA.Info=svalue+", ";
				    	wValue=myCursor.getString(2);
				    	// fir_uir_indicator must be non-null. Any value containing F makes a FIR,
				    	// and every other value a UIR.
				    	if(wValue.contains("F")) {
				    		dAREA.Type="FIR";
					    	if(myCursor.getString(9)!=null)dAREA.Info+=myCursor.getString(9);
					    }
				    	else{
				    		dAREA.Type="UIR";
				    		if(myCursor.getString(10)!=null)dAREA.Info+=myCursor.getString(10);
				    		if(myCursor.getString(11)!=null)dAREA.Info+="-"+myCursor.getString(11);
				    	}
				    	bo_finAr=false;
		        	}
		        	// boundary_via decides how the row's point joins the ring. RE and LE are
		        	// tested before plain R and L, which they would otherwise match.
		        	String zValue=myCursor.getString(3);
        			// This is an arc that ends the boundary. The point is added, then the arc
        			// around the origin from this point's bearing back to the ring's first point,
        			// and then the first point itself.
        			if(zValue.startsWith("RE")||zValue.startsWith("LE")) {//если через точку, через которую строили дугу
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(6);
        				gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
        				gps_temp_area.add(geoArc1);
        				// L selects the reverse sweep in get_Arc_GP, with decreasing bearing; R
        				// sweeps with increasing bearing.
        				boolean rev = zValue.startsWith("L");
        				// If the ring was empty before this row, get(0) is this same point. Both
        				// bearings are then equal and the arc adds no points.
        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc1), geoArc2.bearingTo(gps_temp_area.get(0)), geoArc2.distanceTo(geoArc1), rev));
    					gps_temp_area.add(gps_temp_area.get(0));
    				}	
				    else if(zValue.startsWith("R")||zValue.startsWith("L")) {//если через точку, через которую не строили дугу
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(6);
        				gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(4);
        				gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc3 = new GeoPoint(gLat1, gLon1);//следующая точка
        				// The extra moveToNext skips that row's cancel check, progress message and
        				// boundary handling; only its E flag is still honoured. An R or L row must
        				// therefore be followed by another row.
        				myCursor.moveToNext();
						if(myCursor.getString(3).contains("E")) {
							bo_finAr=true;
						}
    					gLat1=myCursor.getDouble(4);
        				gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc4 = new GeoPoint(gLat1, gLon1);//точка до следующей	    					
        				gps_temp_area.add(geoArc3);
        				boolean rev = zValue.startsWith("L");
        				// The bearings from the origin to this point and to the next point bound
        				// the sweep, and the radius is the origin's distance to this point. For
        				// example, bearings 90 and 180 with R give points at 94, 98, … 178.
        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc3), geoArc2.bearingTo(geoArc4), geoArc2.distanceTo(geoArc3), rev));
    					// The next row's point closes this arc in the ring, and the main loop's
    					// moveToNext then moves past that row.
    					gps_temp_area.add(geoArc4);
    				}
        			else if(zValue.startsWith("CE")) {//если дуга от центра, то строим дугу
        				double gLat1=myCursor.getDouble(6);
        				double gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc = new GeoPoint(gLat1, gLon1);
        				gps_temp_area.addAll(get_Arc_GP(geoArc, 0, 360, myCursor.getDouble(8)*1852.0, false));
    				}
        			else {
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					g_temp=new GeoPoint(gLat1, gLon1);
    					gps_temp_area.add(g_temp);
        			}
					// An E anywhere in the code marks the last row of the boundary, including the
					// RE, LE and CE rows handled above, so the next row starts a new area.
					if(zValue.contains("E")) {
						bo_finAr=true;
					}
		        } while (myCursor.moveToNext());//читаем следующую строку
		        // add_last_Area writes the final area only when it has a name and at least one
		        // point.
		        add_last_Area(myDB_AP, dAREA, gps_temp_area);//последняя зона
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
	    	}
        
    		// CTR, CTA and TMA share one table and one pass. All matching rows are read, and the
    		// flags are applied only when an area is written.
    		if(bo_CTA||bo_CTR||bo_TMA) {
    		
	        	// Each airspace kind gets its own color, width and packed show value. An empty
	        	// width string becomes 7.
	        	int colorZ_TMA=IxsaVio.Options.getInt("color_def_Area_TMA", 0xFF800080);
				String widthZn_TMA=IxsaVio.Options.getString("width_def_Area_TMA", "7");
				if(widthZn_TMA.isEmpty())widthZn_TMA="7";
				int widthZ_TMA=Integer.parseInt(widthZn_TMA);
				int typeZ_TMA=IxsaVio.Options.getInt("line_def_Area_TMA", 0)*10;
				int showZ_TMA=typeZ_TMA+IxsaVio.Options.getInt("show_def_Area_TMA", 0);
				int colorZ_CTR=IxsaVio.Options.getInt("color_def_Area_CTR", 0xFF800020);
				String widthZn_CTR=IxsaVio.Options.getString("width_def_Area_CTR", "7");
				if(widthZn_CTR.isEmpty())widthZn_CTR="7";
				int widthZ_CTR=Integer.parseInt(widthZn_CTR);
				int typeZ_CTR=IxsaVio.Options.getInt("line_def_Area_CTR", 0)*10;
				int showZ_CTR=typeZ_CTR+IxsaVio.Options.getInt("show_def_Area_CTR", 0);
				int colorZ_CTA=IxsaVio.Options.getInt("color_def_Area_CTA", 0xFF400080);
				String widthZn_CTA=IxsaVio.Options.getString("width_def_Area_CTA", "7");
				if(widthZn_CTA.isEmpty())widthZn_CTA="7";
				int widthZ_CTA=Integer.parseInt(widthZn_CTA);
				int typeZ_CTA=IxsaVio.Options.getInt("line_def_Area_CTA", 0)*10;
				int showZ_CTA=typeZ_CTA+IxsaVio.Options.getInt("show_def_Area_CTA", 0);
				
	    		myDB_AP.beginTransaction();//открываем новую транзакцию
		        String query ="SELECT controlled_airspace_name, airspace_type, airspace_classification, "+
		        	"boundary_via, latitude, longitude, arc_origin_latitude, arc_origin_longitude, arc_distance, "+
		        	"lower_limit, upper_limit "+
		        	"FROM tbl_controlled_airspace WHERE " + sql_FIR;
		        Cursor myCursor = myDB_X.rawQuery(query, null);
		        int max = myCursor.getCount();//максимальное количество загружаемых записей
		        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
                    Message msg = new Message();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putInt("type", 0);
                    msgBundle.putString("msg", res.getString(R.string.db_Own_Area) + ":");
                    msgBundle.putInt("cur_1", max);
                    msgBundle.putInt("cur_2", myCursor.getPosition());
                    msg.setData(msgBundle);
                    frag_Dialog_Load_DB.handler.sendMessage(msg);
                }
		        AREA dAREA = new AREA();
		        ArrayList<GeoPoint> gps_temp_area = new ArrayList<>();
		        GeoPoint g_temp;
				double gLat = 0.0, gLon = 0.0;
		        boolean bo_finAr=true;//признак начала
		        if(myCursor.moveToFirst())do{//начинаем перебор записей
		        	if(work == false) {//Проверяем не прервали ли загрузку
		                myCursor.close();
		                myDB_AP.setTransactionSuccessful();
		                myDB_AP.endTransaction();
	                	myDB_AP.close();
	            	    String pth = myDB_AP.getPath();//путь к БД
				        File fl = new File(pth);
				        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
		        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
		    			endLoad(msg);
		    			return "";//если отменили, то копии не сохраняем
		        	}
		        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
		                Message msg = new Message();
		                Bundle msgBundle = new Bundle();
		                msgBundle.putInt("type", 1);
		                msgBundle.putInt("cur_1", max);
		                msgBundle.putInt("cur_2", myCursor.getPosition());
		                msg.setData(msgBundle);
		                frag_Dialog_Load_DB.handler.sendMessage(msg);
		            }
		        	if(bo_finAr) {
		        		if(!dAREA.Name.isEmpty()) {//если не создаем новую запись
					    	gLat=0.0; gLon=0.0;
							for(GeoPoint geo : gps_temp_area){
								gLat+=geo.getLatitude();
								gLon+=geo.getLongitude();
					    	}
							gLat/=gps_temp_area.size();
					        gLon/=gps_temp_area.size();
					        dAREA.GP=new GeoPoint(gLat, gLon);
					        gps_temp_area.add(gps_temp_area.get(0));
					        dAREA.GPs=gps_temp_area.toArray(new GeoPoint[0]);
					        // An area is kept only if the flag for its type is on, so an unwanted
					        // type is still built but not written.
					        if((dAREA.Type.contains("CTR")&&bo_CTR)||(dAREA.Type.contains("CTA")&&bo_CTA)||(dAREA.Type.contains("TMA")&&bo_TMA))
					        	load_Objects.add_Area_to_DB(myDB_AP, dAREA, -1);
						}
					    gps_temp_area.clear();
				    	dAREA = new AREA();
				    	dAREA.Name=myCursor.getString(0);				    	
				    	// airspace_type must be non-null. M or Q gives CTR, K gives CTA and any
				    	// other value gives TMA, each with its own style.
				    	if(myCursor.getString(1).contains("M")||myCursor.getString(1).contains("Q")) {
				    		dAREA.Type="CTR";
				    		dAREA.width=widthZ_CTR;
				    		dAREA.color=colorZ_CTR;
				    		dAREA.show=showZ_CTR;
				    	}
				    	else if(myCursor.getString(1).contains("K")) {
				    		dAREA.Type="CTA";
				    		dAREA.width=widthZ_CTA;
				    		dAREA.color=colorZ_CTA;
				    		dAREA.show=showZ_CTA;
				    	}
				    	else {
				    		dAREA.Type="TMA";
				    		dAREA.width=widthZ_TMA;
				    		dAREA.color=colorZ_TMA;
				    		dAREA.show=showZ_TMA;
				    	}
				    	// With lower L, upper U and class C, Info reads 'L-U (label-C)'. Missing
				    	// parts are left out.
				    	String svalue="";
				    	if(myCursor.getString(9)!=null)svalue+=myCursor.getString(9);
				    	if(myCursor.getString(10)!=null)svalue+="-"+myCursor.getString(10);
				    	if(myCursor.getString(2)!=null)svalue+=" (" +res.getString(R.string.area_class) + "-"+myCursor.getString(2)+")";
				    	dAREA.Info=svalue;	
				    	bo_finAr=false;
		        	}
		        	String zValue=myCursor.getString(3);
    				if(zValue.startsWith("RE")||zValue.startsWith("LE")) {//если через точку, через которую строили дугу
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(6);
        				gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
        				gps_temp_area.add(geoArc1);
        				boolean rev = zValue.startsWith("L");
        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc1), geoArc2.bearingTo(gps_temp_area.get(0)), geoArc2.distanceTo(geoArc1), rev));
    					gps_temp_area.add(gps_temp_area.get(0));
    				}
    				else if(zValue.startsWith("R")||zValue.startsWith("L")) {//если через точку, через которую не строили дугу
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(6);
        				gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
        				gLat1=myCursor.getDouble(4);
        				gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc3 = new GeoPoint(gLat1, gLon1);//следующая точка
        				myCursor.moveToNext();
						if(myCursor.getString(3).contains("E")) {
							bo_finAr=true;
						}
    					gLat1=myCursor.getDouble(4);
        				gLon1=myCursor.getDouble(5);        				
    					GeoPoint geoArc4 = new GeoPoint(gLat1, gLon1);//точка до следующей	    					
        				gps_temp_area.add(geoArc3);
        				boolean rev = zValue.startsWith("L");
        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc3), geoArc2.bearingTo(geoArc4), geoArc2.distanceTo(geoArc3), rev));
    					gps_temp_area.add(geoArc4);
    				}
        			else if(zValue.startsWith("CE")) {//если дуга от центра, то строим дугу
        				double gLat1=myCursor.getDouble(6);
        				double gLon1=myCursor.getDouble(7);        				
    					GeoPoint geoArc = new GeoPoint(gLat1, gLon1);
        				gps_temp_area.addAll(get_Arc_GP(geoArc, 0, 360, myCursor.getDouble(8)*1852.0, false));
    				}
        			else {
        				double gLat1=myCursor.getDouble(4);
        				double gLon1=myCursor.getDouble(5);        				
    					g_temp=new GeoPoint(gLat1, gLon1);
    					gps_temp_area.add(g_temp);
        			}
    				if(zValue.contains("E")) {
						bo_finAr=true;
					}
		        } while (myCursor.moveToNext());//читаем следующую строку
		        // The last area goes through the same type filter before add_last_Area.
		        if((dAREA.Type.contains("CTR")&&bo_CTR)||(dAREA.Type.contains("CTA")&&bo_CTA)||(dAREA.Type.contains("TMA")&&bo_TMA))add_last_Area(myDB_AP, dAREA, gps_temp_area);//последняя зона
		        myCursor.close();//закрываем курсор
		        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
				myDB_AP.endTransaction();//закрываем транзакцию
				
	    	}
	    	// Prohibited, danger and restricted areas share one pass, like the controlled ones.
	    	// The table's leading icao_code column moves every other column index up by one
	    	// compared with that pass.
	    	if(bo_P||bo_D||bo_R) {
		        	int colorZ_P=IxsaVio.Options.getInt("color_def_Area_P", 0xFFFF0040);
					String widthZn_P=IxsaVio.Options.getString("width_def_Area_P", "7");
					if(widthZn_P.isEmpty())widthZn_P="7";
					int widthZ_P=Integer.parseInt(widthZn_P);
					int typeZ_P=IxsaVio.Options.getInt("line_def_Area_P", 0)*10;
					int showZ_P=typeZ_P+IxsaVio.Options.getInt("show_def_Area_P", 0);
					int colorZ_D=IxsaVio.Options.getInt("color_def_Area_D", 0xFFFF9900);
					String widthZn_D=IxsaVio.Options.getString("width_def_Area_D", "7");
					if(widthZn_D.isEmpty())widthZn_D="7";
					int widthZ_D=Integer.parseInt(widthZn_D);
					int typeZ_D=IxsaVio.Options.getInt("line_def_Area_D", 0)*10;
					int showZ_D=typeZ_D+IxsaVio.Options.getInt("show_def_Area_D", 0);
					int colorZ_R=IxsaVio.Options.getInt("color_def_Area_R", 0xFF0099FF);
					String widthZn_R=IxsaVio.Options.getString("width_def_Area_R", "7");
					if(widthZn_R.isEmpty())widthZn_R="7";
					int widthZ_R=Integer.parseInt(widthZn_R);
					int typeZ_R=IxsaVio.Options.getInt("line_def_Area_R", 0)*10;
					int showZ_R=typeZ_R+IxsaVio.Options.getInt("show_def_Area_R", 0);
					
		    		myDB_AP.beginTransaction();//открываем новую транзакцию
			        String query ="SELECT icao_code, restrictive_airspace_designation, "+
			        	"restrictive_airspace_name, restrictive_type, boundary_via, latitude, "+
			        	"longitude, arc_origin_latitude, arc_origin_longitude, arc_distance, "+
			        	"lower_limit, upper_limit "+
			        	"FROM tbl_restrictive_airspace WHERE " + sql_FIR;
			        Cursor myCursor = myDB_X.rawQuery(query, null);
			        int max = myCursor.getCount();//максимальное количество загружаемых записей
			        if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
	                    Message msg = new Message();
	                    Bundle msgBundle = new Bundle();
	                    msgBundle.putInt("type", 0);
	                    msgBundle.putString("msg", res.getString(R.string.db_Own_Area) + ":");
	                    msgBundle.putInt("cur_1", max);
	                    msgBundle.putInt("cur_2", myCursor.getPosition());
	                    msg.setData(msgBundle);
	                    frag_Dialog_Load_DB.handler.sendMessage(msg);
	                }
			        AREA dAREA = new AREA();
			        ArrayList<GeoPoint>gps_temp_area = new ArrayList<>();
			        GeoPoint g_temp;
					double gLat = 0.0, gLon = 0.0;
			        boolean bo_finAr=true;//признак начала
			        if(myCursor.moveToFirst())do{//начинаем перебор записей
			        	if(work == false) {//Проверяем не прервали ли загрузку
			                myCursor.close();
			                myDB_AP.setTransactionSuccessful();
			                myDB_AP.endTransaction();
		                	myDB_AP.close();
		            	    String pth = myDB_AP.getPath();//путь к БД
					        File fl = new File(pth);
					        SQLiteDatabase.deleteDatabase(fl);//удаляем файл БД
			        	    String msg = "break\n"+res.getString(R.string.DB_null_Name_DB);
			    			endLoad(msg);//если отменили, то копии не сохраняем
			    			return "";
			        	}
			        	if (frag_Dialog_Load_DB.handler != null) {//Передаем в хендлер данные
			                Message msg = new Message();
			                Bundle msgBundle = new Bundle();
			                msgBundle.putInt("type", 1);
			                msgBundle.putInt("cur_1", max);
			                msgBundle.putInt("cur_2", myCursor.getPosition());
			                msg.setData(msgBundle);
			                frag_Dialog_Load_DB.handler.sendMessage(msg);
			            }
			        	if(bo_finAr) {
			        		if(!dAREA.Name.isEmpty()) {//если не создаем новую запись
						    	gLat=0.0; gLon=0.0;
								for(GeoPoint geo : gps_temp_area){
									gLat+=geo.getLatitude();
									gLon+=geo.getLongitude();
						    	}
								gLat/=gps_temp_area.size();
						        gLon/=gps_temp_area.size();
						        dAREA.GP=new GeoPoint(gLat, gLon);
						        gps_temp_area.add(gps_temp_area.get(0));
						        dAREA.GPs=gps_temp_area.toArray(new GeoPoint[0]);
						        // Each type string matches exactly one flag: only Prohibited
						        // starts with P, only Danger starts with D, and only Restricted
						        // contains an uppercase R.
						        if((dAREA.Type.startsWith("P")&&bo_P)||(dAREA.Type.startsWith("D")&&bo_D)||(dAREA.Type.contains("R")&&bo_R))
						        	load_Objects.add_Area_to_DB(myDB_AP, dAREA, -1);
							}
						    gps_temp_area.clear();
					    	dAREA = new AREA();
					    	String pName=myCursor.getString(2);
					    	// Without a name, the area is called icao_code + restrictive_type +
					    	// '-' + designation, so XX, P and 12 give XXP-12.
					    	if(pName==null||pName.isEmpty())dAREA.Name=myCursor.getString(0).concat(myCursor.getString(3)).concat("-").concat(myCursor.getString(1));
					    	else dAREA.Name=pName;
					    	// restrictive_type must be non-null. P is checked before D, and
					    	// anything else is Restricted.
					    	if(myCursor.getString(3).contains("P")) {
					    		dAREA.Type="Prohibited";
					    		dAREA.width=widthZ_P;
					    		dAREA.color=colorZ_P;
					    		dAREA.show=showZ_P;
					    	}
					    	else if(myCursor.getString(3).contains("D")) {
					    		dAREA.Type="Danger";
					    		dAREA.width=widthZ_D;
					    		dAREA.color=colorZ_D;
					    		dAREA.show=showZ_D;
					    	}
					    	else {
					    		dAREA.Type="Restricted";
					    		dAREA.width=widthZ_R;
					    		dAREA.color=colorZ_R;
					    		dAREA.show=showZ_R;
					    	}
					    	// Info is 'lower-upper' when both limits exist, only the lower limit
					    	// when the upper is null, or '-upper' when only the upper is present.
					    	String svalue="";
					    	if(myCursor.getString(10)!=null)svalue+=myCursor.getString(10);
					    	if(myCursor.getString(11)!=null)svalue+="-"+myCursor.getString(11);
					    	dAREA.Info=svalue;
				    	
					    	bo_finAr=false;
			        	}
			        	String zValue=myCursor.getString(4);
	    				if(zValue.startsWith("RE")||zValue.startsWith("LE")) {//если через точку, через которую строили дугу
	        				double gLat1=myCursor.getDouble(5);
	        				double gLon1=myCursor.getDouble(6);        				
	    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
	        				gLat1=myCursor.getDouble(7);
	        				gLon1=myCursor.getDouble(8);        				
	    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
	        				gps_temp_area.add(geoArc1);
	        				boolean rev = zValue.startsWith("L");
	        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc1), geoArc2.bearingTo(gps_temp_area.get(0)), geoArc2.distanceTo(geoArc1), rev));
	    					gps_temp_area.add(gps_temp_area.get(0));
	    				}
	    				else if(zValue.startsWith("R")||zValue.startsWith("L")) {//если через точку, через которую не строили дугу
	        				double gLat1=myCursor.getDouble(5);
	        				double gLon1=myCursor.getDouble(6);        				
	    					GeoPoint geoArc1 = new GeoPoint(gLat1, gLon1);
	        				gLat1=myCursor.getDouble(7);
	        				gLon1=myCursor.getDouble(8);        				
	    					GeoPoint geoArc2 = new GeoPoint(gLat1, gLon1);
	        				gLat1=myCursor.getDouble(5);
	        				gLon1=myCursor.getDouble(6);        				
	    					GeoPoint geoArc3 = new GeoPoint(gLat1, gLon1);//следующая точка
	        				myCursor.moveToNext();
							if(myCursor.getString(4).contains("E")) {
								bo_finAr=true;
							}
	    					gLat1=myCursor.getDouble(5);
	        				gLon1=myCursor.getDouble(6);        				
	    					GeoPoint geoArc4 = new GeoPoint(gLat1, gLon1);//точка до следующей	    					
	        				gps_temp_area.add(geoArc3);
	        				boolean rev = zValue.startsWith("L");
	        				gps_temp_area.addAll(get_Arc_GP(geoArc2, geoArc2.bearingTo(geoArc3), geoArc2.bearingTo(geoArc4), geoArc2.distanceTo(geoArc3), rev));
	    					gps_temp_area.add(geoArc4);
	    				}
	        			else if(zValue.startsWith("CE")) {//если дуга от центра, то строим дугу
	        				double gLat1=myCursor.getDouble(7);
	        				double gLon1=myCursor.getDouble(8);        				
	    					GeoPoint geoArc = new GeoPoint(gLat1, gLon1);
	        				gps_temp_area.addAll(get_Arc_GP(geoArc, 0, 360, myCursor.getDouble(9)*1852.0, false));
	    				}
	        			else {
	        				double gLat1=myCursor.getDouble(5);
	        				double gLon1=myCursor.getDouble(6);        				
	    					g_temp=new GeoPoint(gLat1, gLon1);
	    					gps_temp_area.add(g_temp);
	        			}
	    				if(zValue.contains("E")) {
							bo_finAr=true;
						}
			        } while (myCursor.moveToNext());//читаем следующую строку
			        if((dAREA.Type.startsWith("P")&&bo_P)||(dAREA.Type.startsWith("D")&&bo_D)||(dAREA.Type.contains("R")&&bo_R))add_last_Area(myDB_AP, dAREA, gps_temp_area);//последняя зона
			        myCursor.close();//закрываем курсор
			        myDB_AP.setTransactionSuccessful();//отмечаем, что транзакция завершена успешно
					myDB_AP.endTransaction();//закрываем транзакцию
					
		    	}
	        // The output database is closed only on this normal path. The end message is ok unless
	        // err holds text.
	        try {
	        	myDB_AP.close();
				if(err.length()<1) {
					String msg = "ok";
					endLoad(msg);
				}
				else {
					String msg = res.getString(R.string.st_Error)+'\n'+err.toString();
					endLoad(msg);
				}
        		} 
	        catch (Exception ex) {
	        	String msg = res.getString(R.string.st_Error)+'\n'+res.getString(R.string.file_Read_Error);
				endLoad(msg);
	           }
	    	} catch (Exception ex) {
	        	String msg = res.getString(R.string.st_Error)+'\n'+res.getString(R.string.file_Read_Error);
				endLoad(msg);
	    	}
        // The loader's own result is always empty; listeners read the outcome from the end message
        // instead.
        return "";
    }
    
    /**
     * Returns points on a circle of radius dis around gGP, every 4 degrees strictly between
     * bearing ds and bearing os, with both ends excluded. bo_rev sweeps with decreasing bearing.
     * The callers add the end points themselves.
     */
    private ArrayList<GeoPoint> get_Arc_GP(GeoPoint gGP, double ds, double os, double dis, boolean bo_rev){
    	ArrayList<GeoPoint>r_Ar= new ArrayList<>();
		double d;
		if(bo_rev) {
			// In the reverse sweep, ds is raised by 360 when it is below os, so the walk goes down
			// across north. For example, ds 10 and os 350 become 370 down to 350, giving 366, 362,
			// 358 and 354.
			if (ds < os) ds = ds + 360;
			d = ds - 4.0;
			while (d > os) {
				// osmdroid's destinationPoint places each point dis away from the centre along
				// bearing d, after d is passed through F.to360.
				r_Ar.add(gGP.destinationPoint(dis, (float) (F.to360(d))));
				d -= 4.0;
			}
		}
		else{
			// In the forward sweep, os is raised by 360 when it is below ds. For example, ds 350
			// and os 10 become 350 up to 370, giving 354, 358, 362 and 366. Equal bearings give no
			// points.
			if (os < ds) os = os + 360;
			d = ds + 4.0;
			while (d < os) {
				r_Ar.add(gGP.destinationPoint(dis, (float) (F.to360(d))));
				d += 4.0;
			}
		}
    	return r_Ar;
    }

    /**
     * Sends the final message to the dialog handler, with end set to true and the text in
     * end_data; with no handler registered the outcome is dropped. The texts used are ok, break
     * plus a reason, or an error heading plus details.
     */
    private void endLoad(String msg) {
		//Передаем итог загрузки в хендлер диалога
		if (frag_Dialog_Load_DB.handler != null) {
            Message msgend = new Message();
            Bundle msgendBundle = new Bundle();
            msgendBundle.putBoolean("end", true);
            msgendBundle.putString("end_data", msg);
            msgend.setData(msgendBundle);
            frag_Dialog_Load_DB.handler.sendMessage(msgend);
        }
	}

	/** последняя зона прохода: центр - среднее точек, кольцо замыкается первой точкой */
	private static void add_last_Area(SQLiteDatabase db, AREA a, ArrayList<GeoPoint> gps) {
		// An area with no name or no points is not written, which also covers a pass whose cursor
		// was empty.
		if (a.Name.isEmpty() || gps.isEmpty()) return;
		double lat = 0, lon = 0;
		for (GeoPoint g : gps) { lat += g.getLatitude(); lon += g.getLongitude(); }
		// The centre is the plain mean of the points before the closing point is added, so the
		// first point is not counted twice.
		a.GP = new GeoPoint(lat / gps.size(), lon / gps.size());
		// The closing point is appended to the caller's own list, so the ring is closed in place.
		gps.add(gps.get(0));
		a.GPs = gps.toArray(new GeoPoint[0]);
		load_Objects.add_Area_to_DB(db, a, -1);
	}

	/** код страны входит в выбранные: точное совпадение или однобуквенный префикс 'U%' */
	private boolean inSelectedFIR(String icao) {
		// A code matches either exactly, as a quoted literal in sql_FIR, or by its first letter
		// against a one-letter pattern. With 'UU' and 'U%' selected, UU matches directly, UL
		// matches through 'U%', and AB matches neither. A null code only tests the text 'null'.
		return sql_FIR.contains("'"+icao+"'")
				|| (icao!=null&&!icao.isEmpty()&&sql_FIR.contains("'"+icao.charAt(0)+"%'"));
	}
}
