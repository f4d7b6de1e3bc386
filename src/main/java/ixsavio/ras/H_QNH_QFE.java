/*
 * Solves the barometric relation between QNH, QFE and height: from any two of the three entered
 * values it computes the third and shows all three in several units. Live readings can fill the
 * inputs. onResume registers for GPS and network location and for the pressure sensor, and their
 * callbacks keep cur_H and cur_P and show them on two buttons. Tapping a button copies its reading
 * into the height or QFE field. onPause removes both registrations, and the calculation runs from
 * the calc menu item.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class H_QNH_QFE extends Activity implements LocationListener, SensorEventListener,OnClickListener {

	EditText etH, ett, etQNH, etQFE;
	TextView tvH, tvt, tvQNH, tvQFE, tvConv;
	static String s_ZPT = ", ";
	Button bt_H, bt_P;
	int dec = 10;
	/**
	 * cur_H holds the latest location altitude and cur_P the latest sensor value plus dP. t holds
	 * the temperature on input and is later reused for height per pressure unit. H uses -9999 as
	 * "not entered".
	 */
	double cur_H, cur_P, t, QNH, QFE, H,dP;
	LocationManager LM_QNH;
	SensorManager sensorManager = null;
	Sensor sensor = null;
	
	public void onCreate(Bundle savedInstanceState) {
    	if(IxsaVio.Options.getBoolean("DarkTheme",true)) this.setTheme(R.style.DarkTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_qnh);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle (R.string.menu_H_QNH);

  	  	etH = (EditText)findViewById(R.id.etQNH_H);
		ett= (EditText)findViewById(R.id.etQNH_t);
		etQNH= (EditText)findViewById(R.id.etQNH_Ppr);
		etQFE= (EditText)findViewById(R.id.etQNH_Paer);

		tvH = (TextView)findViewById(R.id.tvQNH_H);
		tvt = (TextView)findViewById(R.id.tvQNH_t);
		tvQNH = (TextView)findViewById(R.id.tvQNH_Ppr);
		tvQFE = (TextView)findViewById(R.id.tvQNH_Paer);
		tvConv = (TextView)findViewById(R.id.tvQNH_Conv);

		bt_H = (Button)findViewById(R.id.bt_H);
	    bt_H.setOnClickListener(this);
	    bt_P = (Button)findViewById(R.id.bt_P);
	    bt_P.setOnClickListener(this);
	}

	public void btQNH_H_OnClick( View v) {
	   	etH.getText().clear();
    }   
	public void btQNH_t_OnClick( View v) {
	   	ett.getText().clear();
    }   
	public void btQNH_Ppr_OnClick( View v) {
	   	etQNH.getText().clear();
    }   
	public void btQNH_Paer_OnClick( View v) {
	   	etQFE.getText().clear();
    }   
	// пункты меню
	public boolean onCreateOptionsMenu(Menu m) {
		MenuInflater i=getMenuInflater();
		i.inflate(R.menu.ras_3_item, m);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_calc:
			try {
		        InputMethodManager imm = (InputMethodManager) getSystemService(
		        		this.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(tvConv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Reset before each run: QNH and QFE of 0 and H of -9999 mark empty fields. t defaults to
		// 15 in "C", and that default is written back into an empty temperature field.
		QNH=0;QFE=0;H=-9999;t=15;
		StringBuilder sb = new StringBuilder();
		if(ett.getText().toString().length()>0) t=F.toT(Double.parseDouble(ett.getText().toString()), F.getT(),"C");
		else ett.setText(String.valueOf(F.toT(t, "C", F.getT())));
		if(etQNH.getText().length()>0) QNH=F.toP(Double.parseDouble(etQNH.getText().toString()), F.getP(this), "\u0433\u041f\u0430");
		if(etQFE.getText().length()>0) QFE=F.toP(Double.parseDouble(etQFE.getText().toString()), F.getP(this), "\u0433\u041f\u0430");
		if(etH.getText().length()>0) H=F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "\u043c");
			//Вычисляем QNH и QFE
		if(H>-5000 & QFE>0 & QNH>0)
		{
			//заданы все три величины
			 myToast.make_Red(H_QNH_QFE.this, getString(R.string.st_tvSWt_Info).trim() , Toast.LENGTH_SHORT).show();
			 tvConv.setText("");
			 return true;
		}
		if(H<-5000 & QFE>0 & QNH>0)
		{
			//H
			 H=18400*(1+0.003665*t)*Math.log10(QNH/QFE);
			 // t is reused here as height per unit of pressure difference, 108.9/13 ≈ 8.38 in the
			 // example, and it is printed later as dH/1.
			 t=H/(QNH-QFE);
			 etH.setText(String.valueOf(F.Round(F.toH(H, "\u043c", F.getH(this)),10)));
		}
		if(QNH<1 & H>-5000 & QFE>0)
		{
        // Inverse of the same formula, run only when QNH was left empty (0).
        QNH=(Math.pow(10,(H/(18400*(1+0.003665*t)))))*(QFE);
		t=H/(QNH-QFE);
		etQNH.setText(String.valueOf(F.Round(F.toP(QNH, "\u0433\u041f\u0430", F.getP(this)),100)));
		}
		if(QFE<1 & H>-5000 & QNH>0)
		{
        // QFE is QNH divided by the same power of ten.
        QFE=QNH/Math.pow(10,(H/(18400*(1+0.003665*t))));
		t=H/(QNH-QFE);
		etQFE.setText(String.valueOf(F.Round(F.toP(QFE, "\u0433\u041f\u0430", F.getP(this)),100)));
		}
		// All three values are positive here only if a branch above filled the one missing value.
		// With two or more fields empty, the else branch shows the info toast.
		if (H>-5000 & QFE>0 & QNH>0)
		{
		// The last dH line scales t by 1013.25/760 to give height per millimetre unit, so 8.38
		// becomes ≈ 11.17.
		sb.append("QNH = ").append(Math.round(QNH)).append(getString(R.string.st_gPa)).append(s_ZPT)
		.append(F.Round(F.toP(QNH, "\u0433\u041f\u0430", "\u043c\u043c.\u0440\u0442.\u0441\u0442."),10)).append(getString(R.string.st_mm)).append(s_ZPT)
		.append(F.Round(F.toP(QNH, "\u0433\u041f\u0430", "inHg"),100)).append(getString(R.string.st_inHg)).append(".\nQFE = ")
		.append(Math.round(QFE)).append(getString(R.string.st_gPa)).append(s_ZPT)
		.append(F.Round(F.toP(QFE, "\u0433\u041f\u0430", "\u043c\u043c.\u0440\u0442.\u0441\u0442."),10)).append(getString(R.string.st_mm)).append(s_ZPT)
		.append(F.Round(F.toP(QFE, "\u0433\u041f\u0430", "inHg"),100)).append(getString(R.string.st_inHg)).append(".\nH = ")
		.append(Math.round(H)).append(getString(R.string.st_m)).append(s_ZPT)
		.append(Math.round(F.toH(H, "\u043c", "ft"))).append(getString(R.string.st_ft)).append(".\ndH/1")
		.append(getString(R.string.st_gPa)).append(" = ").append(F.Round(t,100)).append(getString(R.string.st_m)).append(".\ndH/1")
		.append(getString(R.string.st_mm)).append(" = ").append(F.Round((t/760)*1013.25,100)).append(getString(R.string.st_m)).append(".");
		tvConv.setText(sb);
		}
		else {
			 myToast.make_Red(H_QNH_QFE.this, getString(R.string.st_tvSWt_Info).trim() , Toast.LENGTH_SHORT).show();
		}
		}
		catch (Exception e)
		{
			 // Any parse failure, such as non-numeric text, ends here, and fields already written
			 // by a branch keep their new values.
			 myToast.make_Red(H_QNH_QFE.this, R.string.ras_msg_Err , Toast.LENGTH_SHORT).show();
		}
	    break;
	    case R.id.menu_opt:
	    	Intent intent = new Intent(getBaseContext(), Options.class);
	    	startActivity(intent);
	     break;
	    case R.id.menu_back:
	    	finish();
	     break;
	    default:
	    	// Items not handled here return false so the framework can handle them.
	    	return false;
	    }
	  return true;
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.bt_H:
	    	 // Copies the latest location altitude, which is 0 until a fix arrives after onResume.
	    	 etH.setText(String.valueOf(Math.round(F.toH(cur_H, "m", F.getH(this)))));
	      break;
	    case R.id.bt_P:
	    	// Puts the corrected sensor reading into the QFE field, rounded with the dec value
	    	// chosen in onResume.
	    	etQFE.setText(String.valueOf(F.Round(F.toP(cur_P, "hPa", F.getP(this)),dec)));
	      break;
	    }
	  }

	  //геопозиция
	@Override
	public void onLocationChanged(Location location) {
	    double Hgps=location.getAltitude();  
	    cur_H=Hgps;
	    bt_H.setText(String.valueOf(Math.round(Hgps)).concat(getString(R.string.st_m)));
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	//  датчик давления
	@Override
	public void onSensorChanged(SensorEvent event) {
		double Paer=event.values[0];  
		// dP is the "baro_dP" offset read in onResume and is added to each raw reading; for
		// TYPE_PRESSURE, values[0] is in hPa.
		cur_P=Paer+dP;
	    bt_P.setText(F.RoundToStr(F.toP(cur_P, "hPa", F.getP(this)),dec).concat(F.getP(this)));
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//геопозиция
		LM_QNH = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Maps the "P" option values 0, 1 and 2 to a dec of 10, 0 and 100. Any other value keeps
        // the previous dec.
        switch (Integer.parseInt(IxsaVio.Options.getString("P","0"))) { 
        case 0: dec=10; break;
        case 1: dec=0; break; 
        case 2: dec=100; break; 
        }
        // The readings are reset so the buttons don't insert values taken before the pause.
        cur_P = 0;
        cur_H = 0; 
        if (LM_QNH != null) 
        { try
        { List<String> srvcs = LM_QNH.getAllProviders(); 
        // Each provider is requested only if the device has it and it is enabled. Both use the
        // "GPS_Freq_Update" interval (default 500 ms) with no minimum distance and deliver to
        // onLocationChanged.
        if(srvcs.contains(LocationManager.GPS_PROVIDER))
        {
        if (LM_QNH.isProviderEnabled(LocationManager.GPS_PROVIDER)) LM_QNH.requestLocationUpdates( LocationManager.GPS_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update",500), 0, this); 
        } 
        if (srvcs.contains(LocationManager.NETWORK_PROVIDER))
        {
        if (LM_QNH.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) LM_QNH.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, IxsaVio.Options.getInt("GPS_Freq_Update",500), 0, this); 
        }  
		} catch (SecurityException e) {
			// Without location permission the manager is dropped, so onPause skips removeUpdates.
			LM_QNH=null;
		} 
        }
        dP = IxsaVio.Options.getFloat("baro_dP", 0);
        //baro
        if(sensorManager == null || sensor == null){
            sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
            if(sensorManager!=null){
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if ( sensor != null)
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } 
        }

// Labels are refreshed on every resume so unit changes made in Options appear.
tvH.setText(getString(R.string.tv_QNH_H).concat(s_ZPT).concat(F.getH(this)));
tvt.setText(getString(R.string.st_tv_HD_t0).concat(s_ZPT).concat(F.getT()).concat("\u00b0"));
tvQNH.setText(getString(R.string.tv_QNH_P_pr).concat(s_ZPT).concat(F.getP(this)));
tvQFE.setText(getString(R.string.tv_QNH_P_aer).concat(s_ZPT).concat(F.getP(this)));    
	}

	@Override
	protected void onPause() {
		super.onPause();
		//геопозиция
		if (LM_QNH != null) LM_QNH.removeUpdates(this); 
		//baro	  
	   if(sensorManager!=null){
			 sensorManager.unregisterListener(this);
		 }
		sensor=null;
	}
	
}
