/*
 * Reads a heading, wind, speeds, distances, bank angles and an angle from a form. When the calc
 * menu item is chosen, it works out headings, turn radii, straight legs and times for a first leg,
 * four turns, the straight after the fourth turn and the final descent, and appends each result as
 * a line of a text report. onCreate binds the views and restores earlier entries and spinner
 * positions from IxsaVio.Options, and onResume rebuilds the unit labels. A calculation that
 * finishes writes the entries back, and the report, or the text so far plus an error message,
 * opens in Rez.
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

/**
 * View references are bound once in onCreate and read only when a menu item is handled, so
 * onCreate must have run before any calculation.
 */
public class Krug extends Activity {
    /**
     * etMK, etVet and etU are the only inputs that are neither restored in onCreate nor saved
     * after a calculation, so they start empty each time the activity is created.
     */
    EditText etMK,etVet,etU,etH,etL,etD4,etD1,etVd,etVv,etV1,etV2,etV3,etV4,etVg,etK1,etK2,etK3,etK4,et_DPRM,et_UNG;
    TextView tvVet,tvU,tvH,tvL,tvD4,tvD1,tvVd,tvVv,tvV1,tvV2,tvV3,tvV4,tvVg,tv_DPRM;
    /**
     * spV position 0 puts the second leg at MK-90 and the fourth at MK+90; any other position
     * mirrors both and flips the sign of several drift terms. spT position 0 builds the first leg
     * from etVv and etV1, otherwise from etVd. Any spR position above 0 adds the intermediate
     * lines.
     */
    Spinner spV,spT,spR;
    Intent intent;
    /**
     * Report text that the calc handler builds up piece by piece; it is reassigned at the start of
     * every calculation, so earlier reports never leak into a new one.
     */
    String st;
    /**
     * Derived from the lpTime preference plus 2 and passed to each F.TimeToStr call.
     */
    int f_time;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ras_3_item, menu);
		return true;
	}
    @Override 
	public boolean onOptionsItemSelected(MenuItem item){
		// Returning true marks the item as handled; items not matched fall through to false.
		switch (item.getItemId()) {
		case R.id.menu_back:
			finish();return true;
		case R.id.menu_opt:
			// On return from Options, onResume runs again and refreshes every unit label.
			startActivity(new Intent(getBaseContext(), Options.class));
			return true;
		case R.id.menu_calc:
			// All parsing and math sit in one try, so a bad entry anywhere ends the calculation
			// but the report screen still opens.
			try{
				st=IxsaVio.Options.getString("lpTime", "1");
				// A stored "1" gives f_time = 3; a null value gives 3 as well.
				if(st!=null)f_time=Integer.parseInt(st)+2;
				else f_time=3;
				// The header echoes the raw text of MK, wind and U before anything is parsed, so
				// it shows even when parsing fails later.
				st=getString(R.string.st_Dano)+":\n"+
						"МК пос. = "+etMK.getText().toString()+"°, "+spV.getSelectedItem().toString()+".\n"+
						getString(R.string.st_Wind)+" = "+etVet.getText().toString()+"°"+F.getVeter(Krug.this)+".\n"+
						"U = "+etU.getText().toString()+F.getU(Krug.this)+".\n\n"+
						getString(R.string.st_Resh)+":\n";
				
				// Double.parseDouble throws on empty or non-numeric text, which sends control to
				// the catch. Each value goes through F with a fixed target label ("км/ч", "км",
				// "м"), and every formula below assumes those units.
				double f_MK=Double.parseDouble(etMK.getText().toString());
				double f_Ves=F.toVeter(Double.parseDouble(etVet.getText().toString()),F.getVeter(Krug.this),"нав");
				double f_U=F.toU(Double.parseDouble(etU.getText().toString()),F.getU(Krug.this),"км/ч");
				double f_H=F.toH(Double.parseDouble(etH.getText().toString()),F.getH(Krug.this),"м");
				double f_L=F.toS(Double.parseDouble(etL.getText().toString()),F.getS(Krug.this),"км");
				double f_DPRM=F.toS(Double.parseDouble(et_DPRM.getText().toString()),F.getS(Krug.this),"км");
				double f_D4=F.toS(Double.parseDouble(etD4.getText().toString()),F.getS(Krug.this),"км");
				// The et_UNG text goes through F.parseTime and is turned into radians; it is later
				// used directly in tan and cos.
				double f_tng=Math.toRadians(F.parseTime(et_UNG.getText().toString()));
				double f_D1=F.toS(Double.parseDouble(etD1.getText().toString()),F.getS(Krug.this),"км");
				double f_Vdprm=F.toV(Double.parseDouble(etVd.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_Vvzl=F.toV(Double.parseDouble(etVv.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_V1=F.toV(Double.parseDouble(etV1.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_V2=F.toV(Double.parseDouble(etV2.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_V3=F.toV(Double.parseDouble(etV3.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_V4=F.toV(Double.parseDouble(etV4.getText().toString()),F.getV(Krug.this),"км/ч");
				double f_Vgl=F.toV(Double.parseDouble(etVg.getText().toString()),F.getV(Krug.this),"км/ч");
				// Bank angles stay in degrees and are converted only inside each radius formula.
				double f_K1=Double.parseDouble(etK1.getText().toString());
				double f_K2=Double.parseDouble(etK2.getText().toString());
				double f_K3=Double.parseDouble(etK3.getText().toString());
				double f_K4=Double.parseDouble(etK4.getText().toString());
				
				// Splits U into a component along MK (f_Upk) and across it (f_Ubk). Example: U =
				// 40 at a relative angle of 60° gives f_Upk = 20 and f_Ubk ≈ 34.64.
				double f_Uk=F.to360(f_Ves-f_MK);
				double f_Upk=f_U*Math.cos(Math.toRadians(f_Uk));
				double f_Ubk=f_U*Math.sin(Math.toRadians(f_Uk));
				// The sign of f_Upk only picks the label; the printed value is the magnitude.
				st+=(f_Upk>0?"U попутная = ":"U встречная = ")+
						F.Round(Math.abs(F.toU(f_Upk,"км/ч",F.getU(Krug.this))),10)+F.getU(Krug.this)+".\n"+
						"U боковая = "+F.Round(Math.abs(F.toU(f_Ubk,"км/ч",F.getU(Krug.this))),10)+F.getU(Krug.this)+".\n";
				double R1;
				if(spT.getSelectedItemPosition()<1){
					// Every radius in this method uses the same form, W squared over a constant
					// times tan of the bank, so doubling W makes R four times larger.
					double Ra1=f_V1+f_Upk;
					// turn radius, km: W^2 / (3.6^2 * g * tg(bank))
					R1=Ra1*Ra1/12.96/F.G/Math.tan(Math.toRadians(f_K1))/1000.;
					double S1=f_Vvzl+f_Upk;
					// asin returns NaN when |f_Ubk| exceeds the speed; the NaN carries through the
					// later sums, and Math.round(NaN) prints 0.
					double f_wSh=Math.toDegrees(Math.asin(f_Ubk/f_Vvzl));
					if(spR.getSelectedItemPosition()>0){
						st+="\nMK взл. шт. = "+Math.round(f_MK)+
								"°.";
						st+="\nУС взл. = "+(f_wSh>0?"+":"")+F.Round(f_wSh,10)+
								"°.";
						st+="\nW взл. = "+Math.round(F.toV(S1,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+
								".";
						st+="\nR1 = "+F.Round(F.toS(R1,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
								".";
					}
					st+="\nМК взл. = "+Math.round(F.to360(f_MK-f_wSh))+
							"°.";
					// This branch prints only a text note for t1, not a computed time.
					st+="\nt1 = до высоты начала 1-го р-та.\n";
				}else{
					// Here etVd alone supplies both the radius speed and the time speed.
					double S1=f_Vdprm+f_Upk;
					double f_wSh=Math.toDegrees(Math.asin(f_Ubk/f_Vdprm));
					R1=S1*S1/12.96/F.G/Math.tan(Math.toRadians(f_K1))/1000;
					if(spR.getSelectedItemPosition()>0){
						// The raw etMK text is printed instead of a rounded value.
						st+="\nMK1 шт. = "+ etMK.getText().toString() +"°.";
						st+="\nУС1 = "+(f_wSh>0?"+":"")+F.Round(f_wSh,10)+
								"°.";
						st+="\nW1 = "+Math.round(F.toV(S1,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+
								".";
						st+="\nR1 = "+F.Round(F.toS(R1,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
								".";
					}
					st+="\nМК1 = "+Math.round(F.to360(f_MK-f_wSh))+
							"°.";
					// Distance in km divided by speed in km/h gives hours. For example, D1 = 10
					// and S1 = 200 give 0.05 for F.TimeToStr.
					st+="\nt1 = "+F.TimeToStr(f_D1/S1,f_time)+
							".\n";
				}
				
				double f_MPk,f_Wv,f_KUR2;
				// The second leg is perpendicular to MK, so its drift comes from the along
				// component f_Upk rather than f_Ubk.
				double f_sh2=Math.toDegrees(Math.asin(f_Upk/f_V2));
				if(spV.getSelectedItemPosition()<1){
					f_MPk=F.to360(f_MK-90);
					f_Wv=f_V2-f_Ubk;
				}else{
					f_MPk=F.to360(f_MK+90);
					f_sh2=-1*f_sh2;
					f_Wv=f_V2+f_Ubk;
				}
				double f_R2=f_Wv*f_Wv/12.96/F.G/Math.tan(Math.toRadians(f_K2))/1000;
				// The straight part of the second leg is L minus both radii. Example: L = 10, R1 =
				// 2, R2 = 2.5 gives 5.5; if the radii add up to more than L, the value goes
				// negative and is printed as is.
				double f_S=f_L-R1-f_R2;
				// Example: f_S = 5.5, R1 = 2, D1 = 5.5 gives atan(1) = 45°, so KUR2 is 225 on spV
				// position 0 and 135 otherwise.
				double f_sh=Math.toDegrees(Math.atan((f_S+R1)/(f_D1+R1)));
				if(spV.getSelectedItemPosition()<1){
					f_KUR2=(double)270-f_sh;
				}else{
					f_KUR2=f_sh+90;
				}
				if(spR.getSelectedItemPosition()>0){
					st+="\nMK2 шт. = "+Math.round(f_MPk)+
							"°.";
					st+="\nУС2 = "+(f_sh2>0?"+":"")+F.Round(f_sh2,10)+
							"°.";
					st+="\nW2 = "+Math.round(F.toV(f_Wv,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+
							".";
					st+="\nR2 = "+F.Round(F.toS(f_R2,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
							".";
					st+="\nS2 = "+F.Round(F.toS(f_S,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
							".";
					// KUR2 values are printed only for spT above 0.
					if(spT.getSelectedItemPosition()>0){
						st+="\nКУР2 шт. = "+Math.round(F.to360(f_KUR2))+"°.";
					}
				}
				st+="\nМК2 = "+Math.round(F.to360(f_MPk-f_sh2))+
						"°.";
				if(spT.getSelectedItemPosition()>0){
					st+="\nКУР2 = "+Math.round(F.to360(f_KUR2+f_sh2))+
							"°.";
					st+="\nМПР2 = "+Math.round(F.to360(f_MPk+f_KUR2))+
							"°.";
				}
				st+="\nt2 = "+F.TimeToStr(f_S/f_Wv,f_time)+
						".\n";
				
				// The third leg runs opposite to MK, so the along wind is subtracted from V3 and
				// the drift sign is reversed.
				double f_MK3=F.to360(f_MK-180);
	    		double f_wSh3=Math.toDegrees(Math.asin(f_Ubk/f_V3))*-1;
	    		double f_W3=f_V3-f_Upk;
	    		double f_kurTr;
	    		if(spV.getSelectedItemPosition()<1){
	    			f_kurTr=270;
	    		}else{
	    			f_kurTr=90;
	    		}
				if(spR.getSelectedItemPosition()>0){
					st+="\nMK3 шт. = "+Math.round(f_MK3)+
							"°.";
					st+="\nУС3 = "+(f_wSh3>0?"+":"")+F.Round(f_wSh3,10)+
							"°.";
					st+="\nW3 = "+Math.round(F.toV(f_W3,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+
							".";
					st+="\nКУР тр. шт. = "+Math.round(f_kurTr)+
							"°.";
				}
				st+="\nМК3 = "+Math.round(F.to360(f_MK3-f_wSh3))+
						"°.";
				st+="\nКУР тр. = "+Math.round(F.to360(f_kurTr+f_wSh3))+
						"°.";
				st+="\nМПР тр. = "+Math.round(F.to360(f_MK3+f_kurTr))+
						"°.\n";
	    		double f_W4;
	    		if(spV.getSelectedItemPosition()<1){
	    			f_W4=f_V4+f_Ubk;
	    		}else{
	    			f_W4=f_V4-f_Ubk;
	    		}
	    		double R3=f_W3*f_W3/12.96/F.G/Math.tan(Math.toRadians(f_K3))/1000;
	    		double R4=f_W4*f_W4/12.96/F.G/Math.tan(Math.toRadians(f_K4))/1000;
	    		// Example: D4 = 15, R4 = 2, R3 = 2.5, DPRM = 4 gives f_DS3 = 10.5; its angle
	    		// against L then sets KUR3 in the same mirrored 270-minus or 90-plus pattern as
	    		// KUR2.
	    		double f_DS3=f_D4+R4-R3-f_DPRM;
	    		double f_wPm3=Math.toDegrees(Math.atan(f_DS3/f_L));
	    		double f_MPR3;
	    		if(spV.getSelectedItemPosition()<1){
					f_MPR3=270-f_wPm3;
				}else{
					f_MPR3=f_wPm3+90;
				}
				if(spR.getSelectedItemPosition()>0){
					st+="\nS3 = "+F.Round(F.toS(f_DS3,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
							".";
					st+="\nR3 = "+F.Round(F.toS(R3,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
							".";
					st+="\nКУР3 шт. = "+Math.round(f_MPR3)+
							"°.";
				}
				st+="\nКУР3 = "+Math.round(F.to360(f_MPR3+f_wSh3))+
						"°.";
				st+="\nМПР3 = "+Math.round(F.to360(f_MK3+f_MPR3))+
						"°.";
				st+="\nt3 = "+F.TimeToStr(f_DS3/f_W3,f_time)+
						".\n";
				
				double f_sh4=Math.toDegrees(Math.asin(f_Upk/f_V4));
				double f_MK4,f_Wr4;
				if(spV.getSelectedItemPosition()<1){
					f_MK4=F.to360(f_MK+90);
					f_sh4=-1*f_sh4;
					f_Wr4=f_V4+f_Ubk;
				}else{
					f_MK4=F.to360(f_MK-90);
					f_Wr4=f_V4-f_Ubk;
				}
    			// S3 extends the third straight by R3, and dKUR4 is the angle whose tangent is R4
    			// over that distance.
    			double S3=f_DS3+R3;
	    		double f_dKUR4=Math.toDegrees(Math.atan(R4/S3));
	    		double f_KUR4;
	    		if(spV.getSelectedItemPosition()<1){
					f_KUR4=f_dKUR4+270;
				}else{
					f_KUR4=90-f_dKUR4;
				}
				if(spR.getSelectedItemPosition()>0){
	    			st+="\nMK4 шт. = "+Math.round(f_MK4)+
							"°.";
	    			st+="\nУС4 = "+(f_sh4>0?"+":"")+F.Round(f_sh4,10)+
							"°.";
	    			st+="\nW4 = "+Math.round(F.toV(f_Wr4,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+
							".";
					st+="\nR4 = "+F.Round(F.toS(R4,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+
							".";
					st+="\ndКУР4 шт. = "+F.Round(f_dKUR4,10)+"°.";
					st+="\nКУР4 шт. = "+Math.round(f_KUR4)+"°.";
					st+="\nМПР4 шт. = "+Math.round(F.to360(f_MK4+f_KUR4))+"°.";
				}
				// drift of the fourth turn caused by the crosswind
				double f_wUg=Math.toDegrees(Math.atan(f_Ubk*(Math.PI*R4/2/f_Wr4)/S3));
				st+="\nМК4 = "+Math.round(F.to360(f_MK4-f_sh4))+
						"°.";
				st+="\n\u0394\u041a\u0423\u04204 = "+F.Round(f_wUg,10)+
						"°.";
				st+="\n\u041a\u0423\u04204 = "+Math.round(F.to360(f_KUR4+f_wUg+f_sh4))+
						"°.";
				st+="\n\u041c\u041f\u04204 = "+Math.round(F.to360(f_MK4+f_KUR4+f_wUg))+
						"°.\n";
				
				double f_wShGP=Math.toDegrees(Math.asin(f_Ubk/f_V4));
				double f_WGP=f_V4+f_Upk;
				// H is in metres, so /1000 gives km. For example, H = 400 with tan of the angle
				// equal to 0.05 gives 8 km, which is taken off D4 for the final straight.
				double f_Dtvg=f_H/1000/Math.tan(f_tng);
				if(spR.getSelectedItemPosition()>0){
	    			st+="\nMK шт. после 4-го р-та = "+
	    					Math.round(f_MK)+"°.";
	    			st+="\nУС после 4-го р-та = "+
	    					(f_wShGP>0?"+":"")+F.Round(f_wShGP,10)+
							"°.";
	    			st+="\nW после 4-го р-та = "+
	    					Math.round(F.toV(f_WGP,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+".";
					st+="\nD твг = "+
							F.Round(F.toS(f_Dtvg,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+".";
					st+="\nS ГП после 4-го р-та = "+
							F.Round(F.toS(f_D4-f_Dtvg,"км",F.getS(Krug.this)),1000)+F.getS(Krug.this)+".";
				}
				st+="\nМК после 4-го р-та = "+
						Math.round(F.to360(f_MK-f_wShGP))+
						"°.";
				st+="\nt ГП после 4-го р-та = "+
						F.TimeToStr((f_D4-f_Dtvg)/f_WGP,f_time)+".\n";
				
				double f_wShGl=Math.toDegrees(Math.asin(f_Ubk/f_Vgl));
				// Only the horizontal part of the descent speed, Vgl·cos(angle), is added to the
				// along wind.
				double f_Wgl=f_Vgl*Math.cos(f_tng)+f_Upk;
				if(spR.getSelectedItemPosition()>0){
					st+="\nMK пос. шт. = "+Math.round(f_MK)+"°.";
					st+="\nУС гл. = "+(f_wShGl>0?"+":"")+F.Round(f_wShGl,10)+"°.";
					st+="\nW гл. = "+Math.round(F.toV(f_Wgl,"км/ч",F.getV(Krug.this)))+F.getV(Krug.this)+".";
				}
				st+="\nМК пос. = "+Math.round(F.to360(f_MK-f_wShGl))+
						"°.";
				// Vertical speed comes out in km/h, and /3.6 turns it into m/s before F.toVy with
				// "m/s". Example: Wgl = 180 and tan = 0.05 give 9 km/h, which is 2.5 m/s.
				double f_Vy=f_Wgl*Math.tan(f_tng);
				st+="\nVy гл. = "+Math.round(F.toVy(f_Vy/3.6,"m/s",F.getVy(Krug.this)))+F.getVy(Krug.this)+
						".";
				
				// Saving happens only when every step above has finished, and each key matches a
				// read in onCreate; each put opens its own editor and applies it on its own.
				IxsaVio.Options.edit().putInt("spR", spR.getSelectedItemPosition()).apply();
				IxsaVio.Options.edit().putInt("spV", spV.getSelectedItemPosition()).apply();
				IxsaVio.Options.edit().putInt("spT", spT.getSelectedItemPosition()).apply();
				IxsaVio.Options.edit().putString("etH", etH.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etL", etL.getText().toString()).apply();
				IxsaVio.Options.edit().putString("et_DPRM", et_DPRM.getText().toString()).apply();
				IxsaVio.Options.edit().putString("et_UNG", et_UNG.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etD4", etD4.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etD1", etD1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVd", etVd.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVv", etVv.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV1", etV1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV2", etV2.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV3", etV3.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etV4", etV4.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etVg", etVg.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK1", etK1.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK2", etK2.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK3", etK3.getText().toString()).apply();
				IxsaVio.Options.edit().putString("etK4", etK4.getText().toString()).apply();
			}catch(Exception e){
				// Any exception stops the remaining steps, and the message is appended after
				// whatever text was built so far.
				st+=getString(R.string.ras_msg_Err);
			}
			
			// Rez receives the report under the extras "Title" and "Rez".
			intent = new Intent(this,Rez.class);
			intent.putExtra("Title", getString(R.string.menu_Manevr_Krug));
			intent.putExtra("Rez", st);
			startActivity(intent);
			return true;
		}
		return false;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The theme is set before super.onCreate and setContentView so the layout inflates with
    	// it; it defaults to dark when nothing is stored.
    	if(IxsaVio.Options.getBoolean("DarkTheme", true))
    		setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_krug);
        // Keeps the display on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Manevr_Krug);
        spV = (Spinner) findViewById(R.id.sp_Vid);
        // Restores the spinner positions saved by the last calculation that finished, with 0 when
        // none exists.
        spV.setSelection(IxsaVio.Options.getInt("spV", 0));
        spT = (Spinner) findViewById(R.id.spKR_Tip);	
        spT.setSelection(IxsaVio.Options.getInt("spT", 0));
        spR = (Spinner) findViewById(R.id.spKR_Ras);
        spR.setSelection(IxsaVio.Options.getInt("spR", 0));
        
        etMK=(EditText) findViewById(R.id.etKR_MK);
        etVet=(EditText) findViewById(R.id.etKR_Vet);
        etU=(EditText) findViewById(R.id.etKR_U);
        etH=(EditText) findViewById(R.id.etKR_H);
        etH.setText(IxsaVio.Options.getString("etH", ""));
        etL=(EditText) findViewById(R.id.etKR_L);
        etL.setText(IxsaVio.Options.getString("etL", ""));
        et_DPRM=(EditText) findViewById(R.id.et_DPRM);
        // Only et_DPRM and et_UNG have non-empty defaults ("4" and "2:40"); the other restored
        // fields default to empty text.
        et_DPRM.setText(IxsaVio.Options.getString("et_DPRM", "4"));
        et_UNG=(EditText) findViewById(R.id.et_UNG);
        et_UNG.setText(IxsaVio.Options.getString("et_UNG", "2:40"));
        etD4=(EditText) findViewById(R.id.etKR_D4);
        etD4.setText(IxsaVio.Options.getString("etD4", ""));
        etD1=(EditText) findViewById(R.id.etKR_D1);
        etD1.setText(IxsaVio.Options.getString("etD1", ""));
        etVd=(EditText) findViewById(R.id.etKR_Vdprm);
        etVd.setText(IxsaVio.Options.getString("etVd", ""));
        etVv=(EditText) findViewById(R.id.etKR_Vvzl);
        etVv.setText(IxsaVio.Options.getString("etVv", ""));
        etV1=(EditText) findViewById(R.id.etKR_V1);
        etV1.setText(IxsaVio.Options.getString("etV1", ""));
        etV2=(EditText) findViewById(R.id.etKR_V2);
        etV2.setText(IxsaVio.Options.getString("etV2", ""));
        etV3=(EditText) findViewById(R.id.etKR_V3);
        etV3.setText(IxsaVio.Options.getString("etV3", ""));
        etV4=(EditText) findViewById(R.id.etKR_V4);
        etV4.setText(IxsaVio.Options.getString("etV4", ""));
        etVg=(EditText) findViewById(R.id.etKR_Vgl);
        etVg.setText(IxsaVio.Options.getString("etVg", ""));
        etK1=(EditText) findViewById(R.id.etKR_K1);
        etK1.setText(IxsaVio.Options.getString("etK1", ""));
        etK2=(EditText) findViewById(R.id.etKR_K2);
        etK2.setText(IxsaVio.Options.getString("etK2", ""));
        etK3=(EditText) findViewById(R.id.etKR_K3);
        etK3.setText(IxsaVio.Options.getString("etK3", ""));
        etK4=(EditText) findViewById(R.id.etKR_K4);
        etK4.setText(IxsaVio.Options.getString("etK4", ""));
        // These label views get their text in onResume, not here.
        tvVet=(TextView) findViewById(R.id.tv_KR_Vet);
        tvU=(TextView) findViewById(R.id.tv_KR_U);
        tvH=(TextView) findViewById(R.id.tv_KR_H);
        tvL=(TextView) findViewById(R.id.tv_KR_L);
        tv_DPRM=(TextView) findViewById(R.id.tv_DPRM);
        tvD4=(TextView) findViewById(R.id.tv_KR_D4);
        tvD1=(TextView) findViewById(R.id.tv_KR_D1);
        tvVd=(TextView) findViewById(R.id.tv_KR_Vdprm);
        tvVv=(TextView) findViewById(R.id.tv_KR_Vvzl);
        tvV1=(TextView) findViewById(R.id.tv_KR_V1);
        tvV2=(TextView) findViewById(R.id.tv_KR_V2);
        tvV3=(TextView) findViewById(R.id.tv_KR_V3);
        tvV4=(TextView) findViewById(R.id.tv_KR_V4);
        tvVg=(TextView) findViewById(R.id.tv_KR_Vgl);
    }
	
	@Override
    protected void onResume(){
		super.onResume();
		// Labels are rebuilt on every resume, so they reflect whatever F's unit getters return at
		// that moment, including after returning from Options.
		tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(Krug.this)));
		tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(Krug.this)));
		tvH.setText(getString(R.string.st_tv_KR_H).concat(", ").concat((F.getH(Krug.this))));
		tvL.setText(getString(R.string.st_tv_KR_L).concat(", ").concat(F.getS(Krug.this)));
		tv_DPRM.setText(getString(R.string.st_tv_DPRM).concat(", ").concat(F.getS(Krug.this)));
		tvD4.setText(getString(R.string.st_tv_KR_D4).concat(", ").concat((F.getS(Krug.this))));
		tvD1.setText(getString(R.string.st_tv_KR_D1).concat(", ").concat((F.getS(Krug.this))));
		tvVd.setText(getString(R.string.st_tv_KR_Vdprm).concat(", ").concat(F.getV(Krug.this)));
		tvVv.setText(getString(R.string.st_tv_KR_Vvzl).concat(", ").concat(F.getV(Krug.this)));
		tvV1.setText(getString(R.string.st_tv_KR_V1).concat(", ").concat(F.getV(Krug.this)));
		tvV2.setText(getString(R.string.st_tv_KR_V2).concat(", ").concat(F.getV(Krug.this)));
		tvV3.setText(getString(R.string.st_tv_KR_V3).concat(", ").concat(F.getV(Krug.this)));
		tvV4.setText(getString(R.string.st_tv_KR_V4).concat(", ").concat(F.getV(Krug.this)));
		tvVg.setText(getString(R.string.st_tv_KR_Vgl).concat(", ").concat(F.getV(Krug.this)));
	}
}
