/*
 * Takes the values typed into the form, echoes them into a text report, derives several angles and
 * values from them, and either shows the report in Rez or, when the launching Intent's Mode extra
 * contains "W", hands back only the rounded W value as the activity result and finishes. onCreate
 * binds the views and reads Mode, and onResume rebuilds the captions. The options menu runs the
 * calculation, opens Options, or asks Vist for a value, which onActivityResult writes into etV.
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

public class NTS extends Activity 
{
	EditText etU, etS, etV, etGt, etZMPU, etVeter;
	TextView tvS, tvV, tvGt, tvVeter, tvU;
	String st, Mode;
	Intent intent;
	/**
	 * These working values live in fields rather than locals, so W still holds its last computed
	 * value when the Mode "W" branch reads it.
	 */
	double W, V, S, U, US, t, Gt, H, HB;
	int UV, ZMPU;

	/**
	 * Item ids start at Menu.FIRST and are consecutive. MENU_GET_VIST also serves as the request
	 * code that onActivityResult checks.
	 */
	private static final int MENU_RAS = Menu.FIRST;
	private static final int MENU_GET_VIST = Menu.FIRST + 1;
	private static final int MENU_OPT = Menu.FIRST + 2;
	private static final int MENU_BACK = Menu.FIRST + 3;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
		menu.add(0, MENU_GET_VIST, 0, "Получить Vист");
		menu.add(0, MENU_OPT, 0, R.string.st_Opt);
		menu.add(0, MENU_BACK, 0, R.string.st_Back);
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case MENU_RAS:
				try
				{
					// Empty wind and U fields are set to "0" on screen so the parsing below
					// doesn't throw on them. This also makes the U test in the later condition
					// always pass, so only an empty etV skips the solution block.
					if (etVeter.getText().toString().length() < 1) etVeter.setText("0");
					if (etU.getText().toString().length() < 1) etU.setText("0");
					// The report opens with the given values exactly as typed. The S and Gt lines
					// appear only when those fields are filled.
					st = getString(R.string.st_Dano) + ":\n" + getString(R.string.GPS_ZMPU) + " = " + etZMPU.getText().toString() + "°.\n";
					
					if (etS.getText().toString().length() > 0)
						st += "S = " + etS.getText().toString() + F.getS(this) + ".\n";
					
					st += getString(R.string.st_Vist) + " = " + etV.getText().toString() + F.getV(this) + ".\n";
					
					if (etGt.getText().toString().length() > 0)
						st += "Gt = " + etGt.getText().toString() + F.getGt(this) + ".\n";
					
					st += getString(R.string.st_Wind) + " = " + etVeter.getText().toString() + "°" + F.getVeter(this) +  ".\nU = " + etU.getText().toString() + F.getU(this) + ".\n\n" + getString(R.string.st_Resh) + ":\n";
					
					// An empty or non-integer ZMPU throws here, and the catch then appends the
					// error text to the givens and sets W to 0.
					ZMPU = Integer.parseInt(etZMPU.getText().toString());
					HB = Double.parseDouble(etVeter.getText().toString());
					HB = F.toVeter(HB, F.getVeter(this), "нав");
					// UV is the rounded wind value minus ZMPU, passed through F.to360. For
					// example, HB 270 and ZMPU 180 give 90.
					UV = (int) Math.round(HB) - ZMPU;
					UV = F.to360(UV);
					st = st + "УВ = " + UV + "°";
					
					if (etV.getText().toString().length() > 0 && etU.getText().toString().length() > 0)
					{
						V = Double.parseDouble(etV.getText().toString());
						V = F.toV(V, F.getV(this), "км/ч");
						U = Double.parseDouble(etU.getText().toString());
						U = F.toU(U, F.getU(this), "км/ч");
					
					// With UV = 90, U = 50 and V = 200, the ratio is 0.25 and US ≈ 0.2527 rad
					// (about 14.48°). If U/V·sin(UV) exceeds 1 in magnitude, Math.asin returns NaN
					// instead of throwing, and that NaN carries into W and the report.
					US = Math.asin(U / V * Math.sin(Math.toRadians(UV)));
					
					st += (".\nУС = " + ((US > 0) ? "+" : "") + F.Round(Math.toDegrees(US), 10));
					
					// Continuing the example, 200·cos(14.48°) + 50·cos(90°) ≈ 193.6.
					W = V * Math.cos(US) + U * Math.cos(Math.toRadians(UV));
					st += ("°.\n" + getString(R.string.GPS_W) + " = " + Math.round(F.toV(W, "км/ч", F.getV(this))) + F.getV(this));
					
					// ZMPU is reused for the result: US rounded to whole degrees is subtracted, so
					// 14.48° takes 14 off.
					ZMPU -= Math.round(Math.toDegrees(US));
					st += (".\nMKсл = " + F.to360(ZMPU) + "°");
					
					if (etS.getText().toString().length() > 0)
					{
						S = Double.parseDouble(etS.getText().toString());
						S = F.toS(S, F.getS(this), "км");
						// A W of 0 makes t infinite or NaN rather than raising an exception.
						t = S / W;
						// The second TimeToStr argument is the lpTime option plus 2, so the
						// default "1" passes 3.
						st += (".\ntпол = " + F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2));
						
						if (etGt.getText().toString().length() > 0)
						{
							Gt = Double.parseDouble(etGt.getText().toString());
							Gt = F.toGt(Gt, F.getGt(this), "кг/ч");
							// Gt is multiplied by t before F.toG, so the printed figure depends on
							// both S and Gt.
							Gt *= t;
							Gt = F.toG(Gt, "кг", F.getG(this));
							st += (".\nGтопл = " + Math.round(Gt) + F.getG(this));
						}
					}
					}
					st += ".";
				}
				catch (Exception e) {st += getString(R.string.ras_msg_Err); W = 0;}
				
				// With "W" in Mode the report is dropped, and only the rounded W goes to the
				// caller as RESULT_OK. After a failed calculation that W was reset to 0 first.
				if (Mode.contains("W"))
				{
					intent = new Intent(this, Rez.class);
					intent.putExtra("W", String.valueOf(Math.round(F.toV(W, "км/ч", F.getV(this)))));
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					// Otherwise the title and full report go to Rez, and this screen stays open
					// beneath it.
					intent = new Intent(this, Rez.class);
					intent.putExtra("Title", getString(R.string.menu_Navig_NTS));
					intent.putExtra("Rez", st);
					startActivity(intent);
				}
				return true;
				
			// Vist is started for a result with Mode "Get", and its answer arrives in
			// onActivityResult.
			case MENU_GET_VIST:
				intent = new Intent(this, Vist.class);
				intent.putExtra("Mode", "Get");
				startActivityForResult(intent, MENU_GET_VIST);
				return true;
				
			case MENU_OPT:
				startActivity(new Intent(getBaseContext(), Options.class));
				return true;
				
			case MENU_BACK:
				finish();
				return true;
		}
		return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// The theme has to be set before super.onCreate and setContentView to apply to the
		// inflated views.
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_nts);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_NTS);
        
        // With no extras, getExtras() returns null and the call throws. The catch turns that into
        // an empty Mode, which leads to the report path.
        try {Mode = getIntent().getExtras().getString("Mode");} catch (Exception e) {Mode = "";}
        
        etZMPU = (EditText)findViewById(R.id.et_ZMPU);
        etS = (EditText)findViewById(R.id.etNTS_S);
        etV = (EditText)findViewById(R.id.etNTS_V);
        etGt = (EditText)findViewById(R.id.etNTS_Gt);
        etVeter = (EditText)findViewById(R.id.etNTS_Veter);
        etU = (EditText)findViewById(R.id.etNTS_U);
        tvS = (TextView)findViewById(R.id.tvNTS_S);
        tvV = (TextView)findViewById(R.id.tvNTS_V);
        tvGt = (TextView)findViewById(R.id.tvNTS_Gt);
        tvVeter = (TextView)findViewById(R.id.tvNTS_Veter);
        tvU = (TextView)findViewById(R.id.tvNTS_U);
	}
	
	@Override
    protected void onResume() 
    {
    	super.onResume();
    	// Captions are rebuilt on every resume, so after returning from Options they show what F
    	// now returns.
    	tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
    	tvV.setText(getString(R.string.st_tvNTS_V).concat(", ").concat(F.getV(this)));
    	tvGt.setText(getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt(this)));
    	tvVeter.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
    	tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(this)));
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only a RESULT_OK reply to the Vist request is used. Its "Vist" extra replaces etV's text
        // and is parsed on the next calculation.
        if (requestCode == MENU_GET_VIST && resultCode == RESULT_OK)
        {
	        st = data.getStringExtra("Vist");
	        etV.setText(st);
	    }
    }
}
