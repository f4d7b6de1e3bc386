/*
 * Collects an offset, two distances, two angles and a side choice, and on the calculate menu item
 * turns them into a text report shown by the Rez activity. onCreate binds every widget into fields
 * that onOptionsItemSelected later reads, so the menu relies on onCreate having run. The report
 * echoes the inputs, derives БУ and ДП from arctangents, sums them into ПК, and from these gets
 * УСф and МКппм. onResume re-labels the three distance fields with the F.getS suffix each time the
 * screen returns.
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

public class na_PPM_po_LBU  extends Activity {
    Intent intent;
    TextView tvLBU, tvSo, tvSpr;
    EditText etLBU, etMK, etSo, etSpr, etZMPU;
    Spinner spLZP;
    /**
     * bu and dp hold the last computed angles in degrees and st the report text; every calculation
     * overwrites all three before use.
     */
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
	           	// An empty or non-numeric field makes parseDouble throw; the catch appends the
	           	// error text to the partial report and the result screen still opens.
	           	try {
           	    	//Предыстория
           	    	st=getString(R.string.st_Dano)+":\n";
           	    	st+=spLZP.getSelectedItem().toString()+".\n";				
           	    	st+="ЛБУ = "+etLBU.getText().toString()+F.getS(this)+".\n";				
           	    	st+=getString(R.string.GPS_ZMPU)+" = "+etZMPU.getText().toString()+"°"+".\n";			
           	    	st+="МК = "+etMK.getText().toString()+"°"+".\n";				
           	    	st+="S общ. = "+etSo.getText().toString()+F.getS(this)+".\n";				
           	    	st+="S пр. = "+etSpr.getText().toString()+F.getS(this)+".\n\n";				

           	    	st+=getString(R.string.st_Resh)+":\n";				    	    	
           	    	// Offset over S пр. gives БУ, offset over S общ. minus S пр. gives ДП.
           	    	// Example: ЛБУ 2, S пр. 20, S общ. 60 gives atan(0.1) ≈ 5.71° and atan(0.05) ≈
           	    	// 2.86°. A zero divisor does not throw with doubles: it yields ±90°, or NaN
           	    	// when the offset is also zero.
           	    	bu = Math.toDegrees(Math.atan(Double.parseDouble(etLBU.getText().toString())/Double.parseDouble(etSpr.getText().toString())));				    	    	
           	    	dp = Math.toDegrees(Math.atan(Double.parseDouble(etLBU.getText().toString())/(Double.parseDouble(etSo.getText().toString()) - Double.parseDouble(etSpr.getText().toString()))));				    	    	

           	    	// Spinner position 0 makes both angles negative, so the side choice flips the
           	    	// sign of ПК, УСф and МКппм through them.
           	    	if(spLZP.getSelectedItemPosition() == 0) { bu = bu*-1; dp = dp * -1; }					    	    		

           	    	st+="БУ = "+F.Round(bu,10)+"°"+".\n";				
           	    	st+="ДП = "+F.Round(dp,10)+"°";				
           	    	
           	    	double pk;
           	    	pk = bu + dp;
           	    	st+=".\nПК = "+F.Round(pk,10)+"°";				    	    	

           	    	double p7;
           	    	p7 = Double.parseDouble(etZMPU.getText().toString()) - Double.parseDouble(etMK.getText().toString()) + bu;
           	    	
               		// One 360 correction each way brings a sum within [-540, 540] into [-180,
               		// 180]; 350 - 10 + 5 = 345 becomes -15.
               		if (p7 < -180) p7 = p7 + 360;
               		if (p7 > 180) p7 = p7 - 360;				    	    	
               		
               		// Only positive values get an explicit plus; negatives carry their own minus
               		// and zero stays unsigned.
               		st+=".\nУСф = "+(p7>0?"+":"")+F.Round(p7,10)+"°";
           	    	
           	    	double mkppm;
           	    	// ПК is subtracted from МК, then the value goes through F.to360 and is shown
           	    	// rounded to whole degrees.
           	    	mkppm = Double.parseDouble(etMK.getText().toString()) - pk;		
           	    	mkppm = F.to360(mkppm); 
		    	    st+=".\nМКппм = "+Math.round(mkppm)+"°";

				} catch(Exception e) { st+=getString(R.string.ras_msg_Err); }
	   			intent = new Intent(this, Rez.class);
	   			intent.putExtra("Title", getString(R.string.menu_Manevr_LBU));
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
		setContentView(R.layout.ras_lbu_ppm);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setTitle(R.string.menu_Manevr_LBU);
		
		spLZP = (Spinner) findViewById(R.id.sp_LBU);
		spLZP.setSelection(0);
		etLBU = (EditText) findViewById(R.id.etLBU);
		etZMPU = (EditText) findViewById(R.id.et_ZMPU);
		etMK = (EditText) findViewById(R.id.etLBU_MK);
		etSo = (EditText) findViewById(R.id.etLBU_So);
		etSpr = (EditText) findViewById(R.id.etLBU_Spr);
		tvLBU = (TextView) findViewById(R.id.tv_LBU);
		tvSo = (TextView) findViewById(R.id.tv_LBU_So);
		tvSpr= (TextView) findViewById(R.id.tv_LBU_Spr);
   	}
	@Override
	protected void onResume()
	{
		super.onResume();
		tvLBU.setText(getString(R.string.st_tv_LBU).concat(", ").concat(F.getS(this)));
		tvSo.setText(getString(R.string.st_tv_RNT_So).concat(", ").concat(F.getS(this)));
		tvSpr.setText(getString(R.string.st_tv_RNT_Spr).concat(", ").concat(F.getS(this)));   		
	}
}
