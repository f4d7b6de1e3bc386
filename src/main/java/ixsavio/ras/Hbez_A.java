/*
 * Builds a safe-height report from the heights in et_P and et_Pr and the temperature in et_t_min.
 * It adds a margin chosen by radio button, applies a temperature correction, rounds up, and gives
 * a relative (QFE) and an absolute (QNH) result. The radio buttons also switch the info text. The
 * calc menu item writes the inputs and every step into one text and hands it to the Rez activity
 * as the "Title" and "Rez" extras.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Hbez_A extends Activity implements OnClickListener {
    
    EditText et_P , et_Pr , et_t_min;
    TextView tv_P , tv_Pr , tv_t_min , tv_Info;
    RadioButton rb_1,rb_2,rb_3;
    Intent intent;
	
	public void onCreate(Bundle savedInstanceState) {
    	if(IxsaVio.Options.getBoolean("DarkTheme",true)) this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_hbez_a);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle (R.string.menu_H_Ha);
		
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        rb_1.setOnClickListener(this);
        rb_2.setOnClickListener(this);
        rb_3.setOnClickListener(this);
        rb_1.setChecked(true);
        
        et_P = (EditText)findViewById(R.id.et_P);
        et_Pr = (EditText)findViewById(R.id.et_Pr);
        et_t_min = (EditText)findViewById(R.id.et_t_min);
        tv_P = (TextView)findViewById(R.id.tv_P);
        tv_Pr = (TextView)findViewById(R.id.tv_Pr);
        tv_t_min = (TextView)findViewById(R.id.tv_t_min);
        tv_Info = (TextView)findViewById(R.id.tv_Info);
	}

	//пункты меню
	public boolean onCreateOptionsMenu(Menu m) {
		MenuInflater i=getMenuInflater();
		i.inflate(R.menu.ras_3_item, m);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_calc:
	        StringBuilder sb = new StringBuilder();
	        // HinM is true only when the "H" option is "1". It selects the larger margins and k =
	        // 0.0019812, which is 0.0065*0.3048.
	        boolean HinM = IxsaVio.Options.getString("H","0").equals("1") ? true : false;
	        //расчет 
	        double P_dH = 1000, k=0.0065;
	        try {
	        sb.append(getString(R.string.st_Dano)).append(":").append("\n");
	        sb.append(getString(R.string.st_tv_HK_P)).append(" = ").append(et_P.getText()).append(F.getH(this)).append(".").append("\n");
	        sb.append(getString(R.string.st_tv_HA_Pr)).append(" = ").append(et_Pr.getText()).append(F.getH(this)).append(".").append("\n");
	        sb.append(getString(R.string.st_tv_HK_to)).append(" = ").append(et_t_min.getText()).append("\u00b0").append(F.getT()).append(".").append("\n");
	        sb.append(getString(R.string.st_Type)).append(" ");
			// Margin P_dH: rb_1 and rb_2 give 1000 with HinM and 300 without. rb_3, reached when
			// neither of the others is checked, gives 2000 or 600.
			if(rb_1.isChecked()) 
			{
		        sb.append (getString(R.string.st_Ravnina));
			if(!HinM) P_dH = 300; 
			}
			else if(!rb_2.isChecked())
			{
				sb.append (getString(R.string.st_Gora));
				if(HinM) P_dH = 2000; else P_dH = 600; 	
			}
			else
			{
				sb.append(getString(R.string.st_Holm));
				if(!HinM) P_dH = 300;
			}
			if (HinM) k=0.0019812;
			sb.append(".").append("\n").append("\n").append(getString(R.string.st_Resh)).append(":").append("\n");
			
	        double P_h = Double.parseDouble(et_P.getText().toString());
	        double P_hp = Double.parseDouble(et_Pr.getText().toString());
	        double t_min = F.toT(Double.parseDouble(et_t_min.getText().toString()),F.getT(), "C");
			
	        sb.append(getString(R.string.st_MOC)).append(" = ").append(Math.round(P_dH))
			.append(F.getH(this)).append(".").append("\n");
	        // t0 extrapolates the entered temperature over P_h using the rate k per height unit.
	        double t0 = t_min + k*P_h;
	        sb.append("t0 = ").append(F.RoundToStr(t0,10)).append("\u00b0C").append(".");
	        double dH = P_hp-P_h;
	        // A negative difference is clamped to 0, so only the margin is applied.
	        if (dH<0) dH=0;
	        double P_h1 = dH + P_dH;
	        
	        // Example without HinM (k 0.0065, rb_1, margin 300), with P_h 200, P_hp 350 and t_min
	        // -15. t0 is -13.7 and P_h1 is 450. The correction is 450*28.7/(259.3-2.1125) ≈ 50.2.
	        double P_hm = P_h1*((15-t0)/(273+t0-k*0.5*(P_h1+P_h)));
	        sb.append("\n").append(getString(R.string.st_dHt)).append(" = ").append(Math.round(P_hm)).append(F.getH(this)).append(".").append("\n");
	        P_h1+=P_hm;
	        sb.append(getString(R.string.st_Hbez_QFE)).append(" = ").append(Math.round(P_h1)).append(F.getH(this)).append(".").append("\n");
	        double P_h2 = P_h1;
	        // Always rounds up a whole step, even from an exact multiple. With step 100, 1200
	        // becomes 1300; with step 50, 500.2 becomes 550.
	        if (HinM) P_h2 = 100 * (int)(P_h2/100) + 100;
	        else  P_h2 = 50 * (int)(P_h2/50) + 50;  
	        
	        sb.append(getString(R.string.st_Hbez_AP_QFE)).append(" = ").append(Math.round(P_h2)).append(F.getH(this)).append(".").append("\n");
	        // The absolute variant adds P_h as well; the example gives 700.2, which rounds to 750.
	        P_h1 = dH + P_h + P_dH + P_hm;
	        sb.append(getString(R.string.st_Hbez_QNH)).append(" = ").append(Math.round(P_h1)).append(F.getH(this)).append(".").append("\n");
	        P_h2 = P_h1;
	        if (HinM) P_h2 = 100 * (int)(P_h2/100) + 100;
	        else  P_h2 = 50 * (int)(P_h2/50) + 50;  
	        
	        sb.append(getString(R.string.st_Hbez_AP_QNH)).append(" = ").append(Math.round(P_h2)).append(F.getH(this)).append(".");
	        
	        }
	        catch (Exception e) {
	        	// On a parse error, the report built so far is still sent to Rez with the error
	        	// text appended.
	        	sb.append("\n").append(getString(R.string.ras_msg_Err));
			}
	        intent = new Intent(this, Rez.class); 
	        intent.putExtra("Title", getString(R.string.menu_H_Ha)); 
	        //передаем в форму
	        intent.putExtra("Rez",sb.toString()); 
	        startActivity(intent);
	        break;
	    case R.id.menu_opt:
	    	Intent intent = new Intent(getBaseContext(), Options.class);
	    	startActivity(intent);
	     break;
	    case R.id.menu_back:
	    	finish();
	     break;
	    default:
	    	return false;
	    }
	  return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
tv_P.setText(getString(R.string.st_tv_HK_P).concat(", ").concat(F.getH(this)));
tv_Pr.setText(getString(R.string.st_tv_HA_Pr).concat(", ").concat(F.getH(this)));
tv_t_min.setText(getString(R.string.st_tv_HK_to).concat(", ").concat(F.getT()).concat("\u00b0"));
    	// Sets the same info text for the checked button that onClick sets when it is tapped.
    	if (rb_1.isChecked()) {
    		tv_Info.setText(R.string.info_Ravnina);
    	}
    	else if (rb_2.isChecked()) {
    		tv_Info.setText(R.string.info_Holm);
    	}
    	else {
    		tv_Info.setText(R.string.info_Gora);	
    	}
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {    
	    case R.id.rb_1:
    		tv_Info.setText(R.string.info_Ravnina);
	      break;
	    case R.id.rb_2:
    		tv_Info.setText(R.string.info_Holm);
	      break;
	    case R.id.rb_3:
    		tv_Info.setText(R.string.info_Gora);
	      break;
	  }
 }
	
}
