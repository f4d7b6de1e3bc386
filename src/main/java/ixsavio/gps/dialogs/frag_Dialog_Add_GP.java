/*
 * Shows a dialog that adds or edits points in the shared list frag_Dialog_Add_Area.al_GPs. Each
 * point is either a single point, a run of points along an arc around a centre, or one point
 * reached from a centre by azimuth and distance. Callers set the static id_view and id_edit
 * through init before the dialog is created. set_View hides or shows fields for the mode picked in
 * the spinner. On save the positive button writes into al_GPs and then posts an empty Message to
 * h_Data_to_GPs so the owner can refresh.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_Add_GP extends DialogFragment
{
  /**
   * These fields are static, so they outlive a single dialog instance. GP_format is a 1-based
   * index into R.array.GP_opt that is also passed to F.DegToStr. id_edit is the al_GPs index to
   * overwrite, or below zero to append. id_view is the al_GPs index used to prefill a new point,
   * or below zero to use the current GPS position.
   */
  static int GP_format = 0, id_view, id_edit;
  Spinner sp_type;
  RadioButton rb_1, rb_2;
  EditText etLat, etLon, et_1, et_2, et_R;
  TextView tv_1, tv_2, tv_R, tv_Info;

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_area_gps, new LinearLayout(getActivity()), false);
    // Set format GPS Coordinte
    String s = IxsaVio.Options.getString("lpGP", "0");
    // The stored preference is a 0-based choice, so "0" becomes format 1, and a missing or empty
    // value also falls back to 1.
    if ((s == null) || s.isEmpty()) GP_format = 1; else
      GP_format = Integer.parseInt(s) + 1;

    rb_1   = (RadioButton) layout.findViewById(R.id.rb_1);
    rb_2   = (RadioButton) layout.findViewById(R.id.rb_2);
    etLat  = (EditText) layout.findViewById(R.id.et_Lat);
    etLon  = (EditText) layout.findViewById(R.id.et_Lon);
    tv_1   = (TextView) layout.findViewById(R.id.tv_1);
    tv_2   = (TextView) layout.findViewById(R.id.tv_2);
    et_1   = (EditText) layout.findViewById(R.id.et_1);
    et_2   = (EditText) layout.findViewById(R.id.et_2);
    et_R   = (EditText) layout.findViewById(R.id.et_R);
    tv_R   = (TextView) layout.findViewById(R.id.tv_R);
    tv_R.setText(getString(R.string.DB_Duga_R).concat(", ").concat(F.getS(getActivity())));
    tv_Info= (TextView) layout.findViewById(R.id.tv_Info);
    sp_type= (Spinner)  layout.findViewById(R.id.sp_Type);
    // Both the closed spinner and its drop-down rows are built by super.getView, so they share one
    // layout and are restyled to 18-size yellow text.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mode_add_Area)) {
              @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
                  TextView item = (TextView) super.getView(pos, cnvtView, prnt);
                  item.setTextSize(18);item.setTextColor(Color.YELLOW);
                  return item;
              }
              @Override public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
                  TextView item = (TextView) super.getView(pos, cnvtView, prnt);
                  item.setTextSize(18);
                  item.setTextColor(Color.YELLOW);
                  return item;
              }
          };
    sp_type.setAdapter(adapter);
    sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                   set_View(arg2);
                }
                public void onNothingSelected(AdapterView<?> arg0) {}
              });
    // convert GPS Coordinte
    Button bt = (Button) layout.findViewById(R.id.bt_Convert_GP);
    bt.setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format-1]));
    bt.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         // Steps through formats 1 → 2 → 5 → 1, skipping 3 and 4: from 2 the
                         // increment gives 3, which jumps to 5, and from 5 it gives 6, which wraps
                         // to 1.
                         GP_format = GP_format +1;
                         if (GP_format==3) GP_format = 5;
                         if (GP_format==6) GP_format = 1;
                         ((Button)v).setText(String.format(getString(R.string.DB_convert_GP), getResources().getStringArray(R.array.GP_opt)[GP_format-1]));
                         // An empty field is seeded with "0" so that F.parseDeg has something to
                         // convert.
                         if (etLat.getText().length() < 1) etLat.setText("0");
                         if (etLon.getText().length() < 1) etLon.setText("0");
                         etLat.setText(F.DegToStr(F.parseDeg(etLat.getText().toString()), GP_format, false));
                         etLon.setText(F.DegToStr(F.parseDeg(etLon.getText().toString()), GP_format, false));
                    }});

    Button btS = (Button) layout.findViewById(R.id.bt_Lat_Clr);
    btS.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {etLat.setText("");}});
    btS = (Button) layout.findViewById(R.id.bt_Lon_Clr);
    btS.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {etLon.setText("");}});

    // Restores the values written by onSaveInstanceState under the same keys, including the static
    // indices, so a recreated dialog keeps what the user typed.
    if ((savedInstanceState != null) && (savedInstanceState.size() > 0)){
      etLat.setText(savedInstanceState.getString("etLat", ""));
      etLon.setText(savedInstanceState.getString("etLon", ""));
      et_1. setText(savedInstanceState.getString("etAo", ""));
      et_2. setText(savedInstanceState.getString("etAk", ""));
      et_R. setText(savedInstanceState.getString("etR", ""));
      id_view  = savedInstanceState.getInt("id_view", -1);
      id_edit  = savedInstanceState.getInt("id_edit", -1);
      sp_type. setSelection(savedInstanceState.getInt("sp_type", 0));
    }
    // Editing an existing point is only allowed in point mode, whatever spinner position was
    // restored.
    if (id_edit > -1) sp_type. setSelection(0);
    set_View(sp_type.getSelectedItemPosition());
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (id_edit < 0) {
      builder.setTitle(R.string.GPS_Add_WP_Dialog_Title);
      if (id_view > -1) {
       // Each prefill runs only when the field is empty, so restored text is never overwritten.
       if (etLat.getText().length() < 1)
           etLat.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_view).getLatitude(), GP_format, false));
       if (etLon.getText().length() < 1)
           etLon.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_view).getLongitude(), GP_format, false));
      } else {
       if (etLat.getText().length() < 1)
           etLat.setText(F.DegToStr(gps_Map.cur_GP.getLatitude(), GP_format, false));
       if (etLon.getText().length() < 1)
           etLon.setText(F.DegToStr(gps_Map.cur_GP.getLongitude(), GP_format, false));
      }
    }else{
      builder.setTitle(R.string.GPS_Edit_WP_Dialog_Title);
      if (etLat.getText().length() < 1)
        etLat.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_edit).getLatitude(), GP_format, false));
      if (etLon.getText().length() < 1)
        etLon.setText(F.DegToStr(frag_Dialog_Add_Area.al_GPs.get(id_edit).getLongitude(), GP_format, false));
    }
    builder.setView(layout);
    builder.setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int id) {
                   // An empty coordinate shows an error toast and adds nothing.
                   if ((etLat.getText().length() < 1) || (etLon.getText().length() < 1)) {
                     myToast.make_Red(getActivity(), R.string.st_Error, myToast.LONG).show();
                     return;
                   }
                   // The latitude and longitude entered here act as the point itself, or as the
                   // centre for the arc and azimuth modes.
                   GeoPoint gp = new GeoPoint(F.parseDeg(etLat.getText().toString()),
                                              F.parseDeg(etLon.getText().toString()));
                   ArrayList<GeoPoint> al_Temp = new ArrayList<GeoPoint>();
                   switch (sp_type.getSelectedItemPosition()) {
                     case 0: // point
                       if (id_edit < 0) frag_Dialog_Add_Area.al_GPs.add(gp); else
                           frag_Dialog_Add_Area.al_GPs.set(id_edit, gp);
                       break;
                     case 1: // arc
                       // Radius is required for an arc, but empty bearings default to 0 and 360,
                       // which gives a full ring.
                       if (et_R.getText().length() < 1) {
                             myToast.make_Red(getActivity(), R.string.st_Error, myToast.LONG).show();
                             return;
                       }
                       double  R, B1, B2, dB;
                       B1 = (et_1.getText().length() < 1) ? 0.0   : Double.parseDouble(et_1.getText().toString());
                       B2 = (et_2.getText().length() < 1) ? 360.0 : Double.parseDouble(et_2.getText().toString());
                       R  = (et_R.getText().length() < 1) ? 10000 : Double.parseDouble(et_R.getText().toString());
                       // Converts the radius with F.toS, using the unit label from F.getS and "m",
                       // before it goes to destinationPoint.
                       R  = F.toS(R, F.getS(getActivity()), "m");
                       // swap start and end bearings so the arc is always built clockwise
                       if (!rb_1.isChecked()) { dB = B1; B1 = B2 + dB - dB; B2 = dB;}
                       // Keeps the sweep increasing across north. For example, B1=350 and B2=20
                       // gives B2=380, so the loop emits 350, 354, …, 378, and F.to360 wraps these
                       // bearings back into range.
                       if (B2 < B1) B2 += 360.0;
                       dB = B1;
                       // do-while guarantees the start bearing is emitted even when B1 equals B2.
                       // In that case the line after the loop adds the same bearing again.
                       do
                         {
                           al_Temp.add(gp.destinationPoint(R, (float) (F.to360(dB))));
                           dB = dB + 4.0;
                         } while (dB < B2);
                         // The exact end bearing is always appended, because the 4° steps rarely
                         // land on it. With 0 and 360 this closes the ring with a point equal to
                         // the first.
                         al_Temp.add(gp.destinationPoint(R, (float) (F.to360(B2))));
                       // restore counter-clockwise order
                       if (!rb_1.isChecked()) Collections.reverse(al_Temp);
                       frag_Dialog_Add_Area.al_GPs.addAll(al_Temp);
                       break;
                    case 2: // radius - az/d
                    if ((et_1.getText().length() < 1) || (et_2.getText().length() < 1)) {
                          myToast.make_Red(getActivity(), ixsavio.base.R.string.st_Error, myToast.LONG).show();
                          return;
                    }
                      double Az = 0.0;
                      // When the second radio is checked, the entered azimuth is offset by the
                      // value GM.dM gives for gps_Map.ppm_end.GP. The cast requires the host
                      // activity to be gps_Map.
                      if (!rb_1.isChecked())
                        Az = ((gps_Map) getActivity()).GM.dM(gps_Map.ppm_end.GP);
                      double D = F.toS(Double.parseDouble(et_2.getText().toString()),
                                                             F.getS(getActivity()), "m");
                      Az += Double.parseDouble(et_1.getText().toString());
                      // Azimuth mode always appends and never uses id_edit, which is consistent
                      // with editing being forced into point mode.
                      frag_Dialog_Add_Area.al_GPs.add(gp.destinationPoint(D, (float) (Az)));
              }

            // The handler is optional, so the save goes ahead even when no owner is listening.
            if (frag_Dialog_Add_Area.h_Data_to_GPs != null)
                frag_Dialog_Add_Area.h_Data_to_GPs.sendMessage(new Message());
        }});
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }});
    // Back presses and outside touches do not close the dialog, so only Save or Cancel end it.
    builder.setCancelable(false);
    return builder.create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The keys must match those read back in onCreateDialog.
      outState.putString ("etLat", etLat.getText().toString());
      outState.putString ("etLon", etLon.getText().toString());
      outState.putString ("etAo",  et_1.getText().toString());
      outState.putString ("etAk",  et_2.getText().toString());
      outState.putString ("etR",   et_R.getText().toString());
      outState.putInt    ("id_view", id_view);
      outState.putInt    ("id_edit", id_edit);
      outState.putInt    ("sp_type", sp_type.getSelectedItemPosition());
  }

  /**
   * Switches field visibility and labels for spinner position n: 0 for point, 1 for arc, 2 for
   * azimuth/distance. Any edit forces mode 0.
   */
  void set_View(int n) {
    if (id_edit > -1) { sp_type. setSelection(0); n = 0;}
    switch (n) {
    case 0://point
          rb_1.setVisibility(View.GONE);
          rb_2.setVisibility(View.GONE);
          tv_1. setVisibility(View.GONE);
          et_1. setVisibility(View.GONE);
          tv_2. setVisibility(View.GONE);
          et_2. setVisibility(View.GONE);
          tv_R. setVisibility(View.GONE);
          et_R. setVisibility(View.GONE);
          // In edit mode the info text shows the 1-based number of the point being edited.
          if (id_edit < 0) tv_Info.setText(R.string.DB_Info_Point); else
                           tv_Info.setText(String.format(getString(R.string.DB_Info_Edit), id_edit+1));
          break;
    case 1://arc
          rb_1.setVisibility(View.VISIBLE);
          // In arc mode rb_1 means clockwise, and the save code reads rb_1.isChecked() as the
          // direction.
          rb_1.setText(R.string.st_CW);
          rb_2.setVisibility(View.VISIBLE);
          rb_2.setText(R.string.st_CCW);
          tv_1. setVisibility(View.VISIBLE);
          tv_1. setText(R.string.DB_Duga_Ao);
          et_1. setVisibility(View.VISIBLE);
          tv_2. setVisibility(View.VISIBLE);
          tv_2. setText(R.string.DB_Duga_Ak);
          et_2. setVisibility(View.VISIBLE);
          tv_R. setVisibility(View.VISIBLE);
          et_R. setVisibility(View.VISIBLE);
          tv_Info.setText(R.string.DB_Info_Duga);
          break;
    case 2://Az & D
          rb_1.setVisibility(View.VISIBLE);
          rb_1.setText(R.string.st_IstAz);
          rb_2.setVisibility(View.VISIBLE);
          rb_2.setText(R.string.st_MagAz);
          // Each time this mode is shown, the radio choice is reset from the sw_Type_Kurs option,
          // with value 1 selecting rb_2. Any earlier manual choice is replaced.
          if (IxsaVio.Options.getInt("sw_Type_Kurs", 0) == 1) rb_2.setChecked(true); else
                                                                      rb_1.setChecked(true);
          tv_1. setVisibility(View.VISIBLE);
          tv_1. setText(R.string.radius_Route_Az);
          et_1. setVisibility(View.VISIBLE);
          tv_2. setVisibility(View.VISIBLE);
          tv_2. setText(getString(R.string.radius_Route_D).concat(", ").concat(F.getS(getActivity())));
          et_2. setVisibility(View.VISIBLE);
          tv_R. setVisibility(View.GONE);
          et_R. setVisibility(View.GONE);
          tv_Info.setText(R.string.DB_Info_Azm);
          break;
      }
  }

   /**
    * Must be called before the dialog is created, because onCreateDialog reads these statics to
    * pick the title, the prefill source and whether to edit. A value of -1 means none.
    */
   public static void init(int _id_view, int _id_edit) {
      id_view = _id_view;
      id_edit = _id_edit;
  }
}
