/*
 * Shows a dialog that drives a simulated GPS position: it sets a start time, switches the
 * simulation on or off, and adjusts course or bank, speed, and altitude or vertical speed by a
 * chosen step. onCreateDialog builds the views from the public fields and from the static
 * simulation flag in gps_Map. onClick changes values and calls setValue to redraw the labels,
 * onCheckedChanged handles the three switches, and setColorBt paints the buttons. Switching the
 * simulation on writes a new simLoc into gps_Map and starts the activity's simTimer, and switching
 * it off cancels that timer and resets the shared current values. The host activity must be a
 * gps_Map, because the code casts to it.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

@SuppressWarnings("all")
public class frag_Dialog_Sim extends DialogFragment implements View.OnClickListener,Switch.OnCheckedChangeListener{
 Calendar calendar;
 LinearLayout ll_Time;
 NumberPicker np_H,np_M,np_S;
 Switch sw_Sim,sw_Trans,sw_AP;
 boolean trans = false;
 TextView tv_K,tv_W,tv_H;
 Button bt_K_m,bt_K_p,bt_W_m,bt_W_p,bt_H_m,bt_H_p,bt_01,bt_05,bt_1,bt_10,bt_100,bt_1000;
 /**
  * Step used by all six plus and minus buttons; it starts at 10 and is changed only by the six
  * step buttons.
  */
 float delta = 10;

 /**
  * Course in degrees, kept in 0..359 by wrapping.
  */
 public float IK = 0;
 /**
  * Speed, stored in m/s and kept in 0..2000.
  */
 public float W = 50;
 /**
  * Altitude, stored in metres and kept in 0..40000.
  */
 public float H = 1500;
 /**
  * Bank angle; the buttons keep it in -85..85, or in 5..85 while the autopilot is on.
  */
 public float Kren = 0;
 /**
  * Vertical speed; the buttons keep it in -300..300, or in 0.1..300 while the autopilot is on.
  */
 public float Vy = 0;
 public boolean bo_Kren = false;
 public boolean bo_Vy = false;
 public boolean bo_AP  = false;

 @Override
 public Dialog onCreateDialog(Bundle savedInstanceState) {
  View vv = getActivity().getLayoutInflater().inflate(R.layout.dialog_sim, new ScrollView(getActivity()), false);

  ll_Time = vv.findViewById(R.id.ll_Time);

  // Two-digit labels for the minute and second pickers, so 5 shows as "05"; the hour picker keeps
  // plain numbers.
  String[] strs = new String[60];
  for (int i = 0; i < strs.length; i++) strs[i] = (i < 10 ? "0" : "") + String.valueOf(i);

  np_H = vv.findViewById(R.id.np_Hour);
  np_H.setMinValue(0);
  np_H.setMaxValue(23);
  np_M = vv.findViewById(R.id.np_Min);
  np_M.setMinValue(0);
  np_M.setMaxValue(59);
  np_M.setDisplayedValues(strs);
  np_S = vv.findViewById(R.id.np_Sec);
  np_S.setMinValue(0);
  np_S.setMaxValue(59);
  np_S.setDisplayedValues(strs);

  sw_Sim = vv.findViewById(R.id.sw_Sim);
  // The simulation flag is static, so it survives the dialog; a running simulation opens with the
  // switch on and the time row hidden, otherwise the pickers start at the current local time.
  if(gps_Map.bo_simTimer){
   sw_Sim.setChecked(true);
   ll_Time.setVisibility(View.GONE);
  }else{
   sw_Sim.setChecked(false);
   calendar = Calendar.getInstance();
   np_H.setValue(calendar.get(Calendar.HOUR_OF_DAY));
   np_M.setValue(calendar.get(Calendar.MINUTE));
   np_S.setValue(calendar.get(Calendar.SECOND));
  }
  // The listener is attached only after setChecked, so the initial state does not run the start or
  // stop logic.
  sw_Sim.setOnCheckedChangeListener(this);

  sw_Trans = vv.findViewById(R.id.sw_Transparent);
  sw_Trans.setOnCheckedChangeListener(this);
  sw_AP =vv.findViewById(R.id.sw_AP);
  if(bo_AP)sw_AP.setChecked(true);
  sw_AP.setOnCheckedChangeListener(this);

  tv_K =vv.findViewById(R.id.tv_K);
  // When the sw_Type_Kurs option is 1, the course label is coloured red; setValue reads that
  // colour back to choose which course caption to show.
  if(IxsaVio.Options.getInt("sw_Type_Kurs",0)==1)tv_K.setTextColor(Color.RED);
  tv_K.setOnClickListener(this);
  tv_W = vv.findViewById(R.id.tv_W);
  tv_H = vv.findViewById(R.id.tv_H);
  tv_H.setOnClickListener(this);

  bt_K_m = vv.findViewById(R.id.bt_K_m); bt_K_m.setOnClickListener(this);
  bt_K_p = vv.findViewById(R.id.bt_K_p); bt_K_p.setOnClickListener(this);
  bt_W_m = vv.findViewById(R.id.bt_W_m); bt_W_m.setOnClickListener(this);
  bt_W_p = vv.findViewById(R.id.bt_W_p); bt_W_p.setOnClickListener(this);
  bt_H_m = vv.findViewById(R.id.bt_H_m); bt_H_m.setOnClickListener(this);
  bt_H_p = vv.findViewById(R.id.bt_H_p); bt_H_p.setOnClickListener(this);
  bt_01 = vv.findViewById(R.id.bt_01); bt_01.setOnClickListener(this);
  bt_05 = vv.findViewById(R.id.bt_05); bt_05.setOnClickListener(this);
  bt_1  = vv.findViewById(R.id.bt_1); bt_1.setOnClickListener(this);
  bt_10 = vv.findViewById(R.id.bt_10); bt_10.setOnClickListener(this);
  bt_100 = vv.findViewById(R.id.bt_100); bt_100.setOnClickListener(this);
  bt_1000 = vv.findViewById(R.id.bt_1000); bt_1000.setOnClickListener(this);
  setValue();

  // The dialog cannot be cancelled, so only the Close button dismisses it.
  return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.sim_tl_dialog)
          .setView(vv)
                 .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                   dialog.dismiss();
                  }
                 }
          )
          .setCancelable(false)
          .create();
 }
 /**
  * Transparency is reset on each resume; setColorBt is called directly because setChecked(false)
  * on an already unchecked switch does not notify the listener, and this call is where the buttons
  * first get their colours.
  */
 @Override public void onResume() {
  super.onResume();
  trans = false;
  sw_Trans.setChecked(false);
  setColorBt();
 }
 @Override public void onClick(View view) {
  switch (view.getId()) {
   case R.id.bt_K_m:
    // In bank or autopilot mode the course buttons change Kren instead of IK; with the autopilot
    // on, the floor is 5, so Kren 15 with step 10 gives 5, and a second press gives -5, which is
    // clamped back to 5.
    if (bo_Kren || bo_AP) {
     Kren -= delta;
     if(bo_Kren && Kren < -85) Kren = -85;
     if(bo_AP && Kren < 5) Kren = 5;
    } else {
     // Course wraps by adding 360 until it is not negative; for example, 5 minus step 100 gives
     // -95, which becomes 265.
     IK -= delta;
     while (IK < 0) IK += 360;
    }
    setValue();
                break;
   case R.id.bt_K_p:
    if (bo_Kren || bo_AP) {
     Kren += delta;
     if(Kren > 85) Kren = 85;
    } else {
     // For example, 350 plus 10 gives 360, which wraps to 0.
     IK += delta;
     while (IK > 359) IK -= 360;
    }
    setValue();
    break;
   case R.id.bt_W_m:
    // The step is passed through F.toV with the display unit and "m/s" before it is subtracted,
    // and setValue converts W back for display.
    W -= F.toV(delta, F.getV(getActivity()), "m/s");
    if (W < 0) W = 0;
    setValue();
    break;
   case R.id.bt_W_p:
    W += F.toV(delta, F.getV(getActivity()), "m/s");
    if (W > 2000) W = 2000;
    setValue();
    break;
   case R.id.bt_H_m:
    // Vertical-speed mode works like bank mode; with the autopilot on, Vy cannot fall below 0.1.
    if (bo_Vy || bo_AP) {
     Vy -= delta;
     if(bo_Vy && Vy < -300) Vy = -300;
     if(bo_AP && Vy < 0.1) Vy = (float) 0.1;
    } else {
     // Altitude steps are converted by F.toH from the display unit to metres before they are
     // applied.
     H -= F.toH(delta, F.getH(getActivity()), "m");
     if (H < 0) H = 0;
    }
    setValue();
    break;
   case R.id.bt_H_p:
    if (bo_Vy || bo_AP) {
     Vy += delta;
     if(Vy > 300) Vy = 300;
    } else {
     H += F.toH(delta, F.getH(getActivity()), "m");
     if (H > 40000) H = 40000;
    }
    setValue();
    break;
   // The step buttons only change delta and repaint; no value changes until a plus or minus button
   // is pressed.
   case R.id.bt_01:
    delta = (float) 0.1;
    setColorBt();
    break;
   case R.id.bt_05:
    delta = (float) 0.5;
    setColorBt();
    break;
   case R.id.bt_1:
    delta = 1;
    setColorBt();
    break;
   case R.id.bt_10:
    delta = 10;
    setColorBt();
    break;
   case R.id.bt_100:
    delta = 100;
    setColorBt();
    break;
   case R.id.bt_1000:
    delta = 1000;
    setColorBt();
    break;
   // Tapping the course label toggles bank mode; with the autopilot on, bank mode is forced off,
   // otherwise Kren is reset to 0, and the course is rounded to drop any fractional steps.
   case R.id.tv_K:
    bo_Kren = !bo_Kren;
    if(bo_AP)bo_Kren = false;else
    Kren = 0;
    IK = Math.round(IK);
    setValue();
    break;
   // Same toggle for vertical-speed mode; the altitude is rounded to whole metres.
   case R.id.tv_H:
    bo_Vy = !bo_Vy;
    if(bo_AP)bo_Vy = false;else
    Vy = 0;
    H = Math.round(H);
    setValue();
    break;
  }
 }
 @Override
 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  switch (buttonView.getId()) {
   case R.id.sw_Transparent:
    Window window = getDialog().getWindow();
    trans = isChecked;
    if (trans) {
     if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
     // The title is blanked so a transparent dialog shows only its controls.
     getDialog().setTitle("");
    } else {
     if (window != null) window.setBackgroundDrawableResource(android.R.drawable.dialog_holo_dark_frame);
     getDialog().setTitle(R.string.sim_tl_dialog);
    }
    setColorBt();
    break;
   case R.id.sw_Sim:
    // The simulated fix starts at the current map point with accuracy 1, and its time is today's
    // date at the picked time with zero milliseconds; for example, 14:05:30 gives 14:05:30.000
    // local time today.
    if (isChecked) {
     ll_Time.setVisibility(View.GONE);
     gps_Map.simLoc = new Location("gps");
     gps_Map.simLoc.setAccuracy(1);
     gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
     gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
     Calendar c = Calendar.getInstance();
     c.set(Calendar.HOUR_OF_DAY, np_H.getValue());
     c.set(Calendar.MINUTE, np_M.getValue());
     c.set(Calendar.SECOND, np_S.getValue());
     c.set(Calendar.MILLISECOND, 0);
     gps_Map.simLoc .setTime(c.getTimeInMillis());
     gps_Map.bo_simTimer = true;
     ((gps_Map)getActivity()).simTimer.start();
     ((gps_Map)getActivity()).iv_To.setVisibility(View.INVISIBLE);
    }else{
     // Stopping cancels the timer, clears the flag, resets the pickers to now, zeroes the shared
     // course, speed and altitude, and copies Vy[3] into Vy[4].
     ll_Time.setVisibility(View.VISIBLE);
     ((gps_Map)getActivity()).simTimer.cancel();
     gps_Map.bo_simTimer = false;
     calendar = Calendar.getInstance();
     np_H.setValue(calendar.get(Calendar.HOUR_OF_DAY));
     np_M.setValue(calendar.get(Calendar.MINUTE));
     np_S.setValue(calendar.get(Calendar.SECOND));
     ((gps_Map)getActivity()).tv_Time.setText("");

     gps_Map.cur_K = 0;
     gps_Map.cur_W = 0;
     gps_Map.cur_H = 0;
     gps_Map.Vy[4] = gps_Map.Vy[3];
     // simLoc is copied from the last passive fix; a SecurityException or any other exception
     // falls back to a passive-provider location at the current map point.
     try{
      gps_Map.simLoc = new Location(((gps_Map)getActivity()).LM_gps.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
     } catch(SecurityException e){
      gps_Map.simLoc = new Location(LocationManager.PASSIVE_PROVIDER);
      gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
      gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
     }catch(Exception e){
      gps_Map.simLoc = new Location(LocationManager.PASSIVE_PROVIDER);
      gps_Map.simLoc.setLatitude(gps_Map.cur_GP.getLatitude());
      gps_Map.simLoc.setLongitude(gps_Map.cur_GP.getLongitude());
     }
     ((gps_Map)getActivity()).iv_To.setVisibility(View.VISIBLE);
     ((gps_Map)getActivity()).changeLocation();
     ((gps_Map)getActivity()).mapView.setMapOrientation(0);
    }
    ((gps_Map)getActivity()).scr_FL.invalidate();
    break;
   case R.id.sw_AP:
    // Turning the autopilot on turns off both separate modes and presets a bank of 15 and a Vy of
    // 10; turning it off leaves those values as they are.
    bo_AP = isChecked;
    if (isChecked){
     bo_Kren = false;
     Kren = 15;
     bo_Vy = false;
     Vy = 10;
    }
    setValue();
    break;
  }
 }
 /**
  * Each label shows the bank or course, the speed in the display unit rounded to a whole number,
  * and the vertical speed or altitude; the "+" sign appears only for a positive Vy outside the
  * autopilot.
  */
 public void setValue(){
  tv_K.setText(String.format(Locale.ROOT,"%1s=%2.0f\u00b0",
          bo_Kren || bo_AP ? getString(R.string.st_Kren) :
                  tv_K.getCurrentTextColor() == Color.RED ? getString(R.string.GPS_FMPU) : getString(R.string.GPS_FIPU),
          bo_Kren || bo_AP ? Kren : IK));

  tv_W.setText(getString(R.string.GPS_W)
          .concat("=")
          .concat(String.valueOf(Math.round(F.toV(W,"m/s",F.getV(getActivity())))))
          .concat(F.getV(getActivity())));

  tv_H.setText(bo_Vy || bo_AP ? "Vy=" + (Vy > 0 && !bo_AP ? "+" : "") + F.RoundToStr(Vy, 10) + getString(R.string.st_ms):
          "H=" + Math.round(F.toH(H,"m",F.getH(getActivity()))) + F.getH(getActivity()));
 }
 /**
  * In transparent mode the buttons use alpha 64, otherwise they are opaque; every button is reset
  * first and then one is highlighted, for example step 0.5 is not below 0.5 but is below 1.0, so
  * bt_05 is highlighted.
  */
 void setColorBt(){
  int bgcolor;
  int bgcolor_SEL;
  if(trans){
   bgcolor     = Color.argb(64,64,64,64);
   bgcolor_SEL = Color.argb(64,128,64,0);
  }else{
   bgcolor     = Color.argb(255,64,64,64);
   bgcolor_SEL = Color.argb(255,128,64,0);
  }
  bt_K_m.setBackgroundColor(bgcolor);
  bt_W_m.setBackgroundColor(bgcolor);
  bt_H_m.setBackgroundColor(bgcolor);
  bt_K_p.setBackgroundColor(bgcolor);
  bt_W_p.setBackgroundColor(bgcolor);
  bt_H_p.setBackgroundColor(bgcolor);
  bt_01.setBackgroundColor(bgcolor);
  bt_05.setBackgroundColor(bgcolor);
  bt_1.setBackgroundColor(bgcolor);
  bt_10.setBackgroundColor(bgcolor);
  bt_100.setBackgroundColor(bgcolor);
  bt_1000.setBackgroundColor(bgcolor);

  // highlight the button of the current step
  if(delta < 0.5) bt_01.setBackgroundColor(bgcolor_SEL);else
  if(delta < 1.0) bt_05.setBackgroundColor(bgcolor_SEL);else
  if(delta < 10)  bt_1.setBackgroundColor(bgcolor_SEL);else
  if(delta < 100) bt_10.setBackgroundColor(bgcolor_SEL);else
  if(delta < 1000)bt_100.setBackgroundColor(bgcolor_SEL);else
                  bt_1000.setBackgroundColor(bgcolor_SEL);
 }
}
