/*
 * Reads a mode choice, three angles and two distances; on the calculate menu item it works out БУ
 * and ДП by one of two proportional formulas picked by the spinner, then ПК, ЛБУ, a side word, УСф
 * and МКппм, and passes the text to the Rez activity. Widgets are bound in onCreate and read by
 * the menu handler, so onCreate must run first.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class na_ot_RNT extends Activity {
    Intent intent;
    TextView tvSo, tvSpr;
    EditText etMK, etMPR, etZMPU, etSo, etSpr;
    Spinner spPol;
    double dp, bu;
    String st;

    private static final int MENU_RAS = 1;
    private static final int MENU_OPT = 2;
    private static final int MENU_BACK = 3;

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
	           	try {
           	    	//Предыстория
           	    	st=getString(R.string.st_Dano)+":\n";
           	    	st+=spPol.getSelectedItem().toString()+".\n";				
           	    	st+=getString(R.string.GPS_ZMPU)+" = "+etZMPU.getText().toString()+"°"+".\n";			
           	    	// The same spinner position that picks the МПС or МПР label also picks the
           	    	// branch below.
           	    	st+=spPol.getSelectedItemPosition()>0?"МПС = ":"МПР = ";				
           	    	st+=etMPR.getText().toString()+"°"+".\n";				
           	    	st+="МК = "+etMK.getText().toString()+"°"+".\n";				
           	    	st+="S общ. = "+etSo.getText().toString()+F.getS(this)+".\n";				
           	    	st+="S пр. = "+etSpr.getText().toString()+F.getS(this)+".\n\n";				

           	    	st+=getString(R.string.st_Resh)+":\n";				    	    	

           	    	// Position 0: ДП is etZMPU minus the entered angle, normalized to [-180, 180],
           	    	// and БУ scales it by (S общ. - S пр.) / S пр. Example: etZMPU 100, angle 94,
           	    	// S общ. 60, S пр. 20 gives ДП 6° and БУ 6 × 40 / 20 = 12°. A zero S пр. gives
           	    	// an infinite or NaN result, not an exception.
           	    	if(spPol.getSelectedItemPosition()<1) {
				    	dp = Double.parseDouble(etZMPU.getText().toString()) - Double.parseDouble(etMPR.getText().toString());
				    	if (dp < -180) dp = dp + 360;
				    	if (dp > 180) dp = dp - 360;				
				    	st+="ДП = "+F.Round(dp,10)+"°";				
				    	bu = (dp * (Double.parseDouble(etSo.getText().toString())-Double.parseDouble(etSpr.getText().toString()))) / Double.parseDouble(etSpr.getText().toString());
				    	st+=".\nБУ = "+F.Round(bu,10)+"°";				
           	    	} else {
				    	bu = Double.parseDouble(etMPR.getText().toString()) - Double.parseDouble(etZMPU.getText().toString());
				    	if (bu < -180) bu = bu + 360;
				    	if (bu > 180) bu = bu - 360;				    	    	
				    	st+="БУ = "+F.Round(bu,10)+"°";				
				    	dp = (bu *  Double.parseDouble(etSpr.getText().toString())) / (Double.parseDouble(etSo.getText().toString())-Double.parseDouble(etSpr.getText().toString()));
				    	st+=".\nДП = "+F.Round(dp,10)+"°";				
           	    	}

           	    	double pk;
           	    	// pk is kept negated: the report shows bu + dp, while the negated value picks
           	    	// the side word and is added to МК below; the example gives pk = -18.
           	    	pk = -1 * (bu + dp);				    	    	
           	    	st+=".\nПК = "+F.Round(-1*pk,10)+"°";				    	    	

           	    	double lbu;
           	    	// Math.abs keeps ЛБУ unsigned; tan(12°) × 20 ≈ 4.25.
           	    	lbu = Math.abs(Math.tan(Math.toRadians(bu)) * Double.parseDouble(etSpr.getText().toString()));				    	    	
           	    	st+=".\nЛБУ = "+F.Round(lbu,1000)+F.getS(this)+".";
           	    	
           	    	st+="\nМы ";
           	    	// pk of 0 adds на, positive левее, negative правее; with pk = -18 the text
           	    	// reads правее.
           	    	if(pk == 0) st+="на"; if(pk>0) st+="левее"; if(pk<0) st+="правее";
           	    	st+=" ЛЗП";

           	    	double p7;
           	    	p7 = Double.parseDouble(etZMPU.getText().toString()) - Double.parseDouble(etMK.getText().toString()) + bu;				    	    	
               		if (p7 < -180) p7 = p7 + 360;
               		if (p7 > 180) p7 = p7 - 360;				    	    	

               		st+=".\nУСф = "+(p7>0?"+":"")+F.Round(p7,10)+"°";
           	    	
           	    	double mkppm;
           	    	// Adding the negated pk subtracts bu + dp from МК before F.to360 and rounding
           	    	// to whole degrees.
           	    	mkppm = Double.parseDouble(etMK.getText().toString()) + pk;		
           	    	mkppm = F.to360(mkppm);
		    	    st+=".\nМКппм = "+Math.round(mkppm)+"°";

				} catch(Exception e) { st+=getString(R.string.ras_msg_Err); }
	   			intent = new Intent(this, Rez.class);
	   			intent.putExtra("Title", getString(R.string.menu_Manevr_naRNT));
	   			intent.putExtra("Rez", st); startActivity(intent);
	            return true;
	        case MENU_OPT:
	        		startActivity(new Intent(getBaseContext(),Options.class));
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
		if(IxsaVio.Options.getBoolean("DarkTheme", true))
			this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_na_ot_rnt);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setTitle(R.string.menu_Manevr_naRNT);
		spPol = (Spinner) findViewById(R.id.sp_RNT);
		spPol.setSelection(0);
		etZMPU = (EditText) findViewById(R.id.et_ZMPU);
		etMPR = (EditText) findViewById(R.id.etRNT_MPR);
		etMK = (EditText) findViewById(R.id.etRNT_MK);
		etSo = (EditText) findViewById(R.id.etRNT_So);
		etSpr = (EditText) findViewById(R.id.etRNT_Spr);
		tvSo = (TextView) findViewById(R.id.tv_RNT_So);
		tvSpr= (TextView) findViewById(R.id.tv_RNT_Spr);
   	}
	@Override
	protected void onResume()
	{
		super.onResume();
		tvSo.setText(getString(R.string.st_tv_RNT_So).concat(", ").concat(F.getS(this)));
		tvSpr.setText(getString(R.string.st_tv_RNT_Spr).concat(", ").concat(F.getS(this)));		
	}
}
