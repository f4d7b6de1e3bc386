package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;
import ixsavio.gps.gps_Map;

/**
 * Estimates where on a straight flight the sunrise or sunset line is crossed, assuming the event
 * moves linearly along the route between the two aerodromes.
 */
public class VstSun extends Activity  {
	
    WP		apVil = new WP();
	WP		apPril = new WP(); 
	
	EditText		etTVil; //Время вылета (STD)
	EditText		etTPril; //Время прилета (STA)
	EditText		etVosVil; //Восход/заход на аэр.вылета
	EditText		etVosPril; //Восход/заход на аэр.прилета
	EditText		etS; //Расстояние полета
	EditText		etW; //Средняя W полета
	TextView		tvS; //Размерность S в tv
	TextView		tvW; //Размерность W в tv
	MultiAutoCompleteTextView mactvAP;
	public static ArrayAdapter<String> adapter;
	Intent			intent;
	String			st; //Для строки результата
	String[]		stSplit; //Для применения сплит
	double			tVil; //Время вылета с 2-хразрядным десятичным форматом часов
	double			tPril; //Время прилета с 2-хразрядным десятичным форматом часов
	double			tPol; //Время полета с 2-хразрядным десятичным форматом часов
	double			tSVil; //Время восхода/захода на аэродроме вылета с 2-хразрядным десятичным форматом часов
	double			tSPril; //Время восхода/захода на аэродроме прилета с 2-хразрядным десятичным форматом часов
	int				f_Time; //Формат времени
	double			t1; //sun_время полета 1
	double			t2; //sun_время полета 2
	double			speed; //W полета средняя
	double			distance; //Расстояние полета
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.ras_3_item, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.menu_back:
			finish();
			return true;

		case R.id.menu_calc:
			try
			{
				tPol = 0;
				speed = 0;
				st = ""; //ошибка до "Дано" - только её текст
				// Distance is converted to km and speed to km/h, so tPol comes out in decimal
				// hours.
				distance = F.toS(Double.parseDouble(etS.getText().toString()), F.getS(this), "км");
				// Speed is optional; without it, or at 0, tPol stays 0 and the arrival time must come from
				// etTPril.
				if (etW.getText().toString().length() > 0) 
				{
					speed = F.toV(Double.parseDouble(etW.getText().toString()), F.getV(this), "км/ч");
					if (speed != 0) tPol = distance / speed;
				}

				tVil = F.parseTime(etTVil.getText().toString());
				// An entered arrival time overrides the one derived from speed, and speed is then
				// recomputed from distance and block time.
				tPril = tVil + tPol;
				while(tPril > 24) tPril = tPril - 24;

				if (etTPril.getText().toString().length() > 0)
				{				
					tPril = F.parseTime(etTPril.getText().toString());
					// Wraps past midnight, e.g. departure 22.5 and arrival 1.0 give 1.0 - 22.5 +
					// 24 = 2.5 h.
					tPol = tPril - tVil;
					while(tPol < 0) tPol = tPol + 24;
					speed = distance / tPol;
				}

				st = getString(R.string.st_Dano) + ":\n" +
						"Время вылета = " + F.TimeToStr(tVil, f_Time) + ".\n" +
						"Время прилета = " + F.TimeToStr(tPril, f_Time) + ".\n" +
						"Восход/Заход на аэр. вылета = " + etVosVil.getText().toString() + ".\n" +
						"Восход/Заход на аэр. прилета = " + etVosPril.getText().toString() + ".\n" +
						"Расстояние полета = " + etS.getText().toString() + F.getS(this) + ".\n" +
						"Средняя W полета = " + String.valueOf(Math.round(F.toV(speed, "км/ч", F.getV(this)))) + F.getV(this) + ".\n\n" +
						getString(R.string.st_Resh) + ":\n";
				// These are parsed after the "given" text is built, so a bad sun time still leaves
				// the inputs in the report before the error message.
				tSVil = F.parseTime(etVosVil.getText().toString());
				tSPril = F.parseTime(etVosPril.getText().toString());
				st = st + "t пол = " + F.TimeToStr(tPol, f_Time);
				
				// Offsets are folded into -12..+12 h so an event just after midnight counts as
				// soon, not 23 h away: 0.5 - 23.5 = -23 becomes +1.
				t1 = tSVil - tVil;
				while(t1 < -12) t1 = t1 + 24;
				while(t1 > 12) t1 = t1 - 24;
				t2 = tSPril - tPril;
				while(t2 < -12) t2 = t2 + 24;
				while(t2 > 12) t2 = t2 - 24;

				// A crossing needs the event still ahead at departure (t1 > 0) and already past at
				// arrival (t2 < 0); equal signs mean the whole leg is on one side of the
				// terminator.
				if ((t1 > 0) && (t2 < 0)) //На аэр. вылета событие ещё впереди, а на аэр. прилета уже прошло, то есть оно происходит в полете
				{
					t1 = tSVil - tVil;
					while(t1 < -12) t1 = t1 + 24;
					while(t1 > 12) t1 = t1 - 24;
					// Both offsets are taken as magnitudes so the split is proportional, e.g. 1 h
					// ahead and 3 h behind puts the meeting at 1/(1+3) = 25% of the distance.
					t1 = Math.abs(t1);
					t2 = tSPril - tPril;
					while(t2 < -12) t2 = t2 + 24;
					while(t2 > 12) t2 = t2 - 24;
					t2 = Math.abs(t2);
					// Overwrites distance; from here it holds only the part flown up to the
					// meeting point.
					distance = distance * (t1 / (t1 + t2)); //Расстояние до места встречи с терминатором
					st = st + ".\nS до места встречи = " + Math.round(F.toS(distance, "км", F.getS(this))) + F.getS(this);
					// Uses the speed from either branch above; with no speed and no arrival time
					// speed is 0 and the calculation ends with the error text.
					if (speed == 0) throw new ArithmeticException();
					t1 = distance / speed; //Время полета до места встречи
					// tVil is reused as the clock time of the meeting, wrapped to stay within 24
					// h.
					tVil = tVil + t1;
					while(tVil > 24) tVil = tVil - 24;				
					st = st + ".\nT места встречи = " + F.TimeToStr(tVil, f_Time);
					st = st + ".\nt1 (tпол. до места встречи) = " + F.TimeToStr(t1, f_Time);
					st = st + ".\nt2 (tпол. после места встречи) = " + F.TimeToStr(tPol - t1, f_Time) + ".";
				}
				else
				{
					st = st + "\n" + "Точка встречи с Солнцем не найдена. Весь полет проходит днем/ночью.";
				}
			}
			catch (Exception e) 
			{
				// Any parse or conversion failure appends an error text, and the partial report is
				// still shown.
				st = st + getString(R.string.ras_msg_Err);
			}

			intent = new Intent(this, Rez.class);
			intent.putExtra("Title",getString(R.string.menu_Other_VstSun));			
			intent.putExtra("Rez",st);
			startActivity(intent);
			return true;

		case R.id.menu_opt:
			startActivity(new Intent(this, Options.class));
			return true;
		}
		return false;
	}
	
    /**
     * Fills the autocomplete list with "code name", or "code name1 name2" when columns 2 and 3
     * differ, from every loaded navigation database.
     */
    public void setAdapter()
	{
	  //Наполним набор данных вариантами
	   adapter.clear();
	   for (int i=0; i<gps_Map.nav_dbs.size();i++) //Последовательно проходим по всем открытым БД
	   {
		   SQLiteDatabase	nav_db = gps_Map.nav_dbs.get(i); 
		   Cursor curs = nav_db.rawQuery("SELECT * FROM airports", null);
		   if (curs.moveToFirst())
		   {
			   do  //В этой БД проходим по всем аэродромам и заносим в массив
			   {
				   if (curs.getString(2).equals(curs.getString(3)))
				   {
					   adapter.add(curs.getString(1) + " " + curs.getString(2));
				   }
				   else 
				   {
					   adapter.add(curs.getString(1) + " " + curs.getString(2) + " " + curs.getString(3));
				   }
			   } while (curs.moveToNext());
		   }
		   curs.close();
	   }
	   adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if ( IxsaVio.Options.getBoolean("DarkTheme", true) ) this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_vstr_sun);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Other_VstSun);
		
		etTVil = (EditText)findViewById(R.id.etVst_TVil);
		etTPril = (EditText)findViewById(R.id.etVst_TPril);
		etVosVil = (EditText)findViewById(R.id.etVst_VosVil);
		etVosPril = (EditText)findViewById(R.id.etVst_VosPril);
		etS = (EditText)findViewById(R.id.etVst_S);
		etW = (EditText)findViewById(R.id.etVst_W);
		tvS = (TextView)findViewById(R.id.tv_Vst_S);
		tvW = (TextView)findViewById(R.id.tv_Vst_W);
		// Static so that other code can refill the list without holding this activity.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
		mactvAP = (MultiAutoCompleteTextView)findViewById(R.id.mactv_Vst_AP);
      	mactvAP.setAdapter(adapter);
      	mactvAP.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

      	mactvAP.setOnItemClickListener(new OnItemClickListener() 
	    {
       	@Override
	   	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
      		// Expects exactly two aerodromes separated by one comma, departure first; a trailing
      		// comma from the tokenizer is dropped first.
      		st = mactvAP.getText().toString().trim();
			if (st.endsWith(",")) st = st.substring(0, st.length()-1);
			stSplit = st.split(",");
			if (stSplit.length == 2) //Только одна запятая
			{
				//Так, ищем первый аэродром
				apVil = new WP();
				apVil.GP = new GeoPoint(0d, 0d);
				for (int i=0; i<gps_Map.nav_dbs.size() && apVil.Name.length()<1;i++) //Последовательно проходим по всем открытым БД
				{
					SQLiteDatabase	nav_db = gps_Map.nav_dbs.get(i); 
					Cursor curs = nav_db.rawQuery("SELECT * FROM airports", null);
					if (curs.moveToFirst()) 
					{
						do  //В этой БД проходим по всем аэродромам
						{
							// Matches when the typed token contains the sign (column 1) or the
							// name (column 2); the first match in the first database that has one
							// is kept.
							if (stSplit[0].contains(curs.getString(1)) || stSplit[0].contains(curs.getString(2))) //Нашли
							{
								apVil.Sign = curs.getString(1);
								apVil.Name = curs.getString(2);
								apVil.H = curs.getInt(6);
								apVil.GP.setLatitude(curs.getDouble(4));
								apVil.GP.setLongitude(curs.getDouble(5));
								curs.close();
								// Break leaves only the row loop; the outer loop then stops
								// because apVil has a name.
								break;
							}
						} while (curs.moveToNext());
					}
					curs.close();
				}
				// An empty name means no match in any database, so distance is not filled.
				if (apVil.Name.length()<1) return; 
				apPril = new WP();
				apPril.GP = new GeoPoint(0d, 0d);
				for (int i=0; i<gps_Map.nav_dbs.size() && apPril.Name.length()<1;i++) //Последовательно проходим по всем открытым БД
				{
					SQLiteDatabase	nav_db = gps_Map.nav_dbs.get(i); 
					Cursor curs = nav_db.rawQuery("SELECT * FROM airports", null);
					if (curs.moveToFirst()) 
					{
						do  //В этой БД проходим по всем аэродромам
						{
							if (stSplit[1].contains(curs.getString(1)) || stSplit[1].contains(curs.getString(2))) //Нашли
							{
								apPril.Sign = curs.getString(1);
								apPril.Name = curs.getString(2);
								apPril.H = curs.getInt(6);
								apPril.GP.setLatitude(curs.getDouble(4));
								apPril.GP.setLongitude(curs.getDouble(5));
								curs.close();
								break;
							}
						} while (curs.moveToNext());
					}
					curs.close();
				}
				if (apPril.Name.length()<1) return; 
				// Great-circle distance in metres from GeoPoint, converted to the user's distance
				// unit.
				etS.setText(String.valueOf(F.toS(apVil.GP.distanceTo(apPril.GP), "м", F.getS(view.getContext()))));
				
			}
        }
		});
	   }
	   
	@Override
	protected void onResume()
	{
		super.onResume();
		String lp = IxsaVio.Options.getString("lpTime", "1");
		// The stored time-format choice is offset by 2 to form the format code passed to
		// F.TimeToStr; 3 is the fallback.
		if (lp != null) f_Time = Integer.parseInt(lp) + 2;
		else f_Time = 3;
		tvS.setText(getString(R.string.st_tv_Vst_S).concat(", ").concat(F.getS(this)));
		tvW.setText(getString(R.string.st_tv_Vst_W).concat(", ").concat(F.getV(this)));
		
	   // Without loaded databases the loader dialog is shown instead; the adapter stays empty
	   // until a later resume.
	   if (gps_Map.nav_dbs == null) //Навигационные БД не загружены
	   {
		   	Bundle state =  new Bundle();
			state.putBoolean("nav", true);
			state.putBoolean("AP", true);
			state.putBoolean("WP", false);
			state.putBoolean("Area", false);
			frag_Dialog_Load_Objects.init(state);
			new frag_Dialog_Load_Objects().show(getFragmentManager(), "frag_Dialog_Load_Objects");
	   }
	   else setAdapter();
	}
	   
	public void  btn_Vst_Vos_onClick(View v)
    {
		// Both aerodromes must be resolved first, otherwise their GeoPoints are not set.
		if ((apVil.Name.length()<1) || (apPril.Name.length()<1)) return;
		stSplit = F.Voshod(apVil.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
				Calendar.getInstance().get(Calendar.MONTH) + 1, 
				Calendar.getInstance().get(Calendar.YEAR), 
				((double)TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 3600000d).split(",");
		// Only the first comma-separated field of the result is used.
		etVosVil.setText(stSplit[0]);		
		stSplit = F.Voshod(apPril.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
				Calendar.getInstance().get(Calendar.MONTH) + 1, 
				Calendar.getInstance().get(Calendar.YEAR), 
				((double)TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 3600000d).split(",");
		etVosPril.setText(stSplit[0]);
    }

	public void  btn_Vst_Zax_onClick(View v)
    {
		if ((apVil.Name.length()<1) || (apPril.Name.length()<1)) return;
		stSplit = F.Zahod(apVil.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
				Calendar.getInstance().get(Calendar.MONTH) + 1, 
				Calendar.getInstance().get(Calendar.YEAR), 
				((double)TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 3600000d).split(",");
		etVosVil.setText(stSplit[0]);		
		stSplit = F.Zahod(apPril.GP, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
				Calendar.getInstance().get(Calendar.MONTH) + 1, 
				Calendar.getInstance().get(Calendar.YEAR), 
				((double)TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 3600000d).split(",");
		etVosPril.setText(stSplit[0]);
    }
	
	public void  btn_Vst_Clear_onClick(View v)
    {
		mactvAP.setText("");
    }
}
