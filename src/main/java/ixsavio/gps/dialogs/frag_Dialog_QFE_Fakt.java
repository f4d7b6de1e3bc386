/*
 * Computes QNH and QFE from an altimeter reading, the pressure set on it, the threshold elevation
 * and an optional outside temperature, and shows the result in tv_Info. Fields are filled by hand,
 * by the bt_P button from gps_Map's current pressure and barometric height, or through the static
 * handler. The threshold elevation is prefilled from the last point of the ILS route. Heights are
 * converted to metres and temperature to kelvin before the barometric formula is applied.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

public class frag_Dialog_QFE_Fakt extends DialogFragment{

	TextView tv_Hv, tv_Ht, tv_t, tv_Info;
	EditText et_Hv, et_Pv, et_Ht, et_T;
	Button bt_Calc, bt_Terr;
	/**
	 * Static, so a message posted from elsewhere reaches the threshold field of the most recently
	 * created dialog.
	 */
	static Handler handler;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View frag_View = getActivity().getLayoutInflater().inflate(R.layout.dialog_qfe_fakt, new ScrollView(getActivity()),false);
		tv_Hv = (TextView)frag_View.findViewById(R.id.tv_Hv);
		tv_Hv.setText(getString(R.string.qfe_H_visotomer)+", "+F.getH(getActivity()));
		tv_Ht = (TextView)frag_View.findViewById(R.id.tv_Ht);
		tv_Ht.setText(getString(R.string.qfe_H_torca)+", "+F.getH(getActivity()));
		tv_t = (TextView)frag_View.findViewById(R.id.tv_T);
		tv_t.setText(getString(R.string.st_tv_T)+", "+F.getT()+"°");
		tv_Info = (TextView)frag_View.findViewById(R.id.tv_Info);
		
		et_Hv = (EditText)frag_View.findViewById(R.id.et_Hv);
		et_Pv = (EditText)frag_View.findViewById(R.id.et_Pv);
		et_Ht = (EditText)frag_View.findViewById(R.id.et_Ht);
		et_T  = (EditText)frag_View.findViewById(R.id.et_T);
		// The ILS route's last point height is taken as the threshold elevation, shown in the
		// user's height unit.
		if (gps_Map.ils_Route!=null){
			et_Ht.setText(String.valueOf(Math.round(
					F.toH(gps_Map.ils_Route.ppms.get(gps_Map.ils_Route.ppms.size()-1).H, "m", F.getH(getActivity())))));
		}
		((Button)frag_View.findViewById(R.id.bt_Clear_P)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {et_Pv.setText("");
			}
		});
		((Button)frag_View.findViewById(R.id.bt_Clear_H)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {et_Ht.setText("");
			}
		});
		((Button)frag_View.findViewById(R.id.bt_P)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressure option "P" selects the rounding step: 10 for 0, 100 for 2, and 0 for
				// any other value.
				int step=0, pp = Integer.parseInt(IxsaVio.Options.getString("P", "0"));
				switch (pp){
				case 0: step = 10;break;
				case 2: step = 100;break;
				}
				et_Pv.setText(String.valueOf(F.Round(F.toP(gps_Map.Po, "hPa", F.getP(getActivity())), step)));
				et_Hv.setText(String.valueOf(Math.round(
						F.toH(gps_Map.cur_H_bar, "m", F.getH(getActivity())))));
			}
		});
		// msg.what carries a height in metres, which is written into the threshold field in the
		// user's unit.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				et_Ht.setText(String.valueOf(Math.round(F.toH(msg.what,"m",F.getH(getActivity())))));
				return false;
			}
		});

		bt_Terr = (Button)frag_View.findViewById(R.id.bt_Terr);
		bt_Terr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {frag_Dialog_Hrel_PPM pol_value = new frag_Dialog_Hrel_PPM();
			pol_value.show(getFragmentManager(), "frag_Dialog_Hrel_PPM");
			}
		});
		bt_Calc = (Button)frag_View.findViewById(R.id.bt_Calc);
		bt_Calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Altimeter height and pressure are required; the threshold defaults to 0 m and
				// the temperature to the standard value.
				if ((et_Hv.getText().length() < 1) || (et_Pv.getText().length() < 1)){
					tv_Info.setText(getString(R.string.ras_msg_Err));
					return;
				}
				double Tov=0, Hov = 0, H1, Po, dH;
		    	if (et_T.getText().length() < 1){
		    		// Standard-atmosphere temperature at the current height: 288.15 K minus 6.5 K
		    		// per km, so 1000 m gives 281.65 K.
		    		Tov = 288.15 - gps_Map.cur_H*0.0065d; 
		    	} else {
		    		Tov = F.toT(Double.parseDouble(et_T.getText().toString()), F.getT(), "K");
		    	}
		    	Hov = F.toH(Double.parseDouble(et_Hv.getText().toString()), F.getH(getActivity()), "m");
		    	Po = Double.parseDouble(et_Pv.getText().toString());
		    	if (et_Ht.getText().length() < 1){
		    		H1 = 0;
		    	} else {
		    		H1 = F.toH(Double.parseDouble(et_Ht.getText().toString()), F.getH(getActivity()), "m");
		    	}
		    	// Tсут = Tфакт + стандТемпHбар*(Нфакт-Нсут)
		    	double T1 = Tov + 0.0065*(gps_Map.cur_H - H1);
		    	T1 = F.toT(T1, "K", F.getT());
		    	StringBuilder sb_Out = new StringBuilder();
		    	sb_Out.append("To = ");
		    	if (T1 > 0) sb_Out.append("+");
		    	sb_Out.append(F.RoundToStr(T1, 10))
		    	      .append("°").append(F.getT()).append(" (6.5°/1").append(getString(R.string.st_km));
		    	// The 5.2559 exponent is the standard-atmosphere barometric exponent. Example: Po
		    	// = 1000, dH = 0, Hov = 0, Tov = 288.15 gives QNH = 1000. With H1 = 100 m, QFE =
		    	// 1000·(1 − 0.65/288.15)^5.2559 ≈ 988.2.
		    	dH = (Hov - gps_Map.cur_H);
		    	double Tv = Tov + Hov*0.0065d;
				double QNH = Po*Math.pow(1 - dH*0.0065d/Tv, 5.25587973947229d);
				sb_Out.append(")\nQNH = ")
				  .append(F.RoundToStr(QNH, 100));
				QNH = Po*Math.pow(1 - (dH + H1)*0.0065d/Tv, 5.25587973947229d);
				sb_Out.append("\nQFE = ")
				      .append(F.RoundToStr(QNH, 100));
				tv_Info.setText(sb_Out.toString());
			}
		});

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.GPS_Calc_VetW_Title)
		.setView(frag_View)
		.setNegativeButton(R.string.st_Close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.cancel();
                    }
                })
                .create();
	}
}
