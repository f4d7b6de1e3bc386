/*
 * Computes two distances on a sphere from a radius and two heights typed into the form, and shows
 * them as a report in Rez. onCreate prefills the radius field, and onResume relabels the captions.
 * The options menu starts the calculation, opens Options, or closes the screen.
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

public class RGor extends Activity
{
	EditText etHo, etHp, etR;
	TextView tvHo, tvHp, tvR;
	String st;
	Intent intent;
	double d, Hp, Ho, Rz;

	/**
	 * Menu ids are the plain values 1, 2 and 3 rather than offsets from Menu.FIRST, whose value is
	 * also 1.
	 */
	private static final int MENU_RAS = 1;
	private static final int MENU_OPT = MENU_RAS + 1;
	private static final int MENU_BACK = MENU_RAS + 2;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RAS, 0, R.string.st_Ras);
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
					// Only the object height defaults to "0". Empty R or Hp fields still throw
					// during parsing and end in the error text.
					if (etHo.getText().toString().length() < 1) etHo.setText("0");
					
					st = getString(R.string.st_Dano) + ":\nR = " + etR.getText().toString() + F.getS(this) + ".\nH абс. наша = " + etHp.getText().toString() + F.getH(this) + ".\nH абс. объекта = " + etHo.getText().toString() + F.getH(this) + ".\n\n" + getString(R.string.st_Resh) + ":\n";
					
					Rz = Double.parseDouble(etR.getText().toString());
					Rz = F.toS(Rz, F.getS(this), "км");
					
					Hp = Double.parseDouble(etHp.getText().toString());
					Hp = F.toH(Hp, F.getH(this), "м");
					
					Ho = Double.parseDouble(etHo.getText().toString());
					Ho = F.toH(Ho, F.getH(this), "м");
					
					// Rz·acos(Rz/(Rz+h)) is the arc on a sphere of radius Rz from the point
					// beneath height h to where a tangent from that height touches the sphere,
					// with Hp divided by 1000 before use. For example, Rz 6371 and Hp/1000 = 1
					// give acos(0.999843) ≈ 0.01772 rad, so d ≈ 112.9.
					d = Rz * (Math.acos(Rz / (Rz + Hp / 1000)));
					st = st + "Видимый горизонт = " + Math.round(F.toS(d, "км", F.getS(this))) + F.getS(this) + ".\n";
					
					// The object's arc is added to the first arc. With Ho left at 0, acos(1) is 0,
					// so both reported values are equal.
					d = d + Rz * (Math.acos(Rz / (Rz + Ho / 1000)));
					st = st + "Радиогоризонт = " + Math.round(F.toS(d, "км", F.getS(this))) + F.getS(this) + ".";
				}
				catch (Exception e) {st = st + getString(R.string.ras_msg_Err);}
				
				intent = new Intent(this, Rez.class);
				intent.putExtra("Title", getString(R.string.menu_Other_Dmax));
				intent.putExtra("Rez", st);
				startActivity(intent);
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
		if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_r_gor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Other_Dmax);
        
        etR = (EditText)findViewById(R.id.etRG_R);
        Rz = F.toS(Rz, F.getS(this), "км");
        // The radius field starts as 6371 passed through F.toS from "км" to the current setting,
        // then rounded.
        etR.setText(String.valueOf(Math.round(F.toS(6371, "км", F.getS(this)))));
        
        etHp = (EditText)findViewById(R.id.etRG_Hp);
        etHo = (EditText)findViewById(R.id.etRG_Ho);
        
        tvR = (TextView)findViewById(R.id.tv_RG_R);
        tvHp = (TextView)findViewById(R.id.tv_RG_Hp);
        tvHo = (TextView)findViewById(R.id.tv_RG_Ho);
	}
	
	@Override
    protected void onResume() 
    {
    	super.onResume();
        // Captions are rebuilt on each resume so they follow settings changed in Options.
        tvR.setText(getString(R.string.st_tv_RG_R).concat(", ").concat(F.getS(this)));
        tvHp.setText(getString(R.string.st_tv_RG_Hp).concat(", ").concat(F.getH(this)));
        tvHo.setText(getString(R.string.st_tv_RG_Ho).concat(", ").concat(F.getH(this)));
    }
}
