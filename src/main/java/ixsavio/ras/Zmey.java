/*
 * Computes a zigzag manoeuvre from six fields: speed, bank angle, turn-off angle, straight leg in
 * seconds, roll rate and number of cycles. When the calculate menu item is chosen, it builds a
 * text report of the inputs, then turn radius, turn rate, load factor, base-track length and time,
 * and full path length and time. It passes that report to Rez. The menu is built in code, and
 * onResume keeps the speed unit label in step with the options.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Zmey extends Activity {

    /**
     * Ids shared by onCreateOptionsMenu and onOptionsItemSelected, so they must stay distinct.
     */
    private static final int MENU_RAS = 1;
    private static final int MENU_OPT = 2;
    private static final int MENU_BACK = 3;
	
	EditText		etV; //Скорость
	EditText		etKr; //Градусы крена
	EditText		etUo; //Угол отвалa в градусах
	EditText		etGP; //Прямолинейный участок в сек
	EditText		etVkr;  //Скорость крена град/сек
	EditText		etKolvo; //Количество витков
	TextView		tvV; //Размерность V в tv
	Intent			intent;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0,MENU_RAS,0,R.string.st_Ras);	
		menu.add(0,MENU_OPT,0,R.string.st_Opt);
		menu.add(0,MENU_BACK,0,R.string.st_Back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case MENU_BACK:
			finish();
			return true;

		case MENU_OPT:
			Intent optionsIntent = new Intent(getBaseContext(), Options.class);
			startActivity(optionsIntent);
			return true;

		case MENU_RAS:
		
			intent = new Intent(this, Rez.class);
			intent.putExtra("Title",getString(R.string.menu_Manevr_Zmey));
			
			String st;
			// The inputs section is built before the try, so a parse failure still shows what was
			// entered, followed by the error text.
			st = getString(R.string.st_Dano) + ":\n" +
					"V = " + etV.getText().toString() + F.getV(this) + ".\n" +
					"Крен = " + etKr.getText().toString() + "°.\n" +
					"У отв = " + etUo.getText().toString() + "°.\n" + 
					"Прям. уч. = " + etGP.getText().toString() + getString(R.string.st_sek) + ".\n"+
					"Скорость крена = " + etVkr.getText().toString() + "°/" + getString(R.string.st_sek) + ".\n"+
					"Кол-во витков = " + etKolvo.getText().toString() +  ".\n\n" +
					getString(R.string.st_Resh) + ":\n";
			try
			{
				double v = F.toV(Double.parseDouble(etV.getText().toString()), F.getV(this), "m/s"); //в м/с
				// Turn radius R = v² / (F.G · tan bank); with F.G at 9.81, v = 100 m/s and bank
				// 45° give R ≈ 1019 m. Doubles give Infinity or NaN instead of throwing, so bank 0
				// does not reach the catch.
				double r = (v * v / F.G) / Math.tan(Math.toRadians(Double.parseDouble(etKr.getText().toString()))); //Радиус
				st = st + "R = " + F.Round(F.toS(r, "m", F.getS(this)), 1000) + F.getS(this);
				double wr = v / r; //W в радианах в секунду
				st = st + ".\nw р-та = " + F.Round(Math.toDegrees(wr), 10) + "°/" + getString(R.string.st_sek) + 
						" = " + F.Round(wr, 100000) + "рад/"+ getString(R.string.st_sek);
				//Перегрузка
				st = st + ".\nny = " + F.Round(1 / Math.cos(Math.toRadians(Double.parseDouble(etKr.getText().toString()))), 100) + "g";
				//Длина Lo
				double l0 = 4 * r * Math.sin(Math.toRadians(Double.parseDouble(etUo.getText().toString()))) * Double.parseDouble(etKolvo.getText().toString()) + 
						Double.parseDouble(etGP.getText().toString()) * v * 2 * Math.cos(Math.toRadians(Double.parseDouble(etUo.getText().toString()))) * Double.parseDouble(etKolvo.getText().toString());
				//Время to
				double t0 = l0 / v / 3600d;
				// Lo is the advance along the base course: 4·R·sin(Uo)·n plus 2·GP·v·cos(Uo)·n.
				// Here to = Lo / v converted from seconds to hours.
				st = st + ".\nLo = " + F.Round(F.toS(l0, "m", F.getS(this)), 1000) + F.getS(this)+ ".\nto = " + F.TimeToStr(t0, 3);
				//Длина траектории на разворотах
				double lr = Math.PI * 8 * r * Double.parseDouble(etUo.getText().toString()) / 360 * Double.parseDouble(etKolvo.getText().toString());
				// Turn arcs: four turns of Uo degrees per cycle, 2πR·4·Uo/360·n; Uo = 30 and n = 1
				// give about 2.09·R.
				st = st + ".\nLr = " + F.Round(F.toS(lr, "m", F.getS(this)), 1000) + F.getS(this);
				//Длина траектории вообще
				lr = lr + (Double.parseDouble(etGP.getText().toString()) * 2 * Double.parseDouble(etKolvo.getText().toString()) + Double.parseDouble(etKr.getText().toString()) * 2 * 3 / Double.parseDouble(etVkr.getText().toString()) * Double.parseDouble(etKolvo.getText().toString())) *v;
				// The full path adds two straight legs and six roll-in/out periods of
				// bank/roll-rate seconds per cycle, all flown at v. Bank 30 and roll rate 10 give
				// 18 s per cycle; roll rate 0 gives Infinity.
				st = st + ".\nS = " + F.Round(F.toS(lr, "m", F.getS(this)), 1000) + F.getS(this);
				//Общее время
				double t = lr / v / 3600d;
				// dt is the extra time the manoeuvre takes compared with flying Lo straight.
				st = st + ".\nt = " + F.TimeToStr(t, 3) + ".\ndt = " + F.TimeToStr(t - t0, 3);
			}
			catch (Exception e) 
			{
				// Appended after whatever results were already written, so lines computed before
				// the failing step stay in the report.
				st = st + getString(R.string.ras_msg_Err);
			}
			intent.putExtra("Rez",st);
			startActivity(intent);
			
			return true;
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if ( IxsaVio.Options.getBoolean("DarkTheme", true) ) this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_zmey);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(R.string.menu_Manevr_Zmey);
		
		etV = (EditText)findViewById(R.id.etZmey_V);
		etKr = (EditText)findViewById(R.id.etZmey_K);
		etUo = (EditText)findViewById(R.id.etZmey_Uo);
		etGP = (EditText)findViewById(R.id.etZmey_GP);
		etVkr = (EditText)findViewById(R.id.etZmey_Vkr);
		etKolvo = (EditText)findViewById(R.id.etZmey_Kolvo);
		tvV = (TextView)findViewById(R.id.tv_Zmey_V);		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshed on every resume, so a unit changed in Options shows on return.
		tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
	}	
}
