/*
 * Manages the file magvar.pnt in the IxsaVio folder. A spinner picks a grid step and shows an
 * estimated size, one button deletes the file, and another passes the step to frag_Dialog_Load_DB
 * to build it. On Close the check_file_dM switch is saved. If the host activity is gps_Map, the
 * activity's step_dm and raf_dm are also reloaded from the file.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

import ixsavio.base.F;
import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;

public class frag_Dialog_table_GPS extends DialogFragment {

    TextView tv_Info;
    Spinner sp_dM;
    Switch sw_dM;

    public frag_Dialog_table_GPS(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View gpsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_table_gps, new LinearLayout(getActivity()), false);

        tv_Info = gpsView.findViewById(R.id.tv_Info);
        sw_dM = gpsView.findViewById(R.id.sw_dM);
        // The switch starts unchecked when check_file_dM was never saved.
        sw_dM.setChecked( IxsaVio.Options.getBoolean("check_file_dM",false));

        sp_dM = gpsView.findViewById(R.id.sp_dM);
        // Both overrides make the text size 22 and set the colour to opaque orange. The drop-down
        // rows are built with super.getView, so they look the same as the closed spinner.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(22);
                tv.setTextColor(0xffff8000);
                return view;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(22);
                tv.setTextColor(0xffff8000);
                return view;
            }
        };
        // Adds ten entries, "1°/1" through "1°/10"; an entry at position p stands for step p+1.
        for(int i=1; i<11;i++) spinnerArrayAdapter.add("1°/".concat(String.valueOf(i)));

        sp_dM.setAdapter(spinnerArrayAdapter);
        sp_dM.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                // Estimates the size as 360·step by 180·step grid points times 2 in megabytes; for
                // position 3, step 4 gives 1440·720·2 = 2,073,600 bytes, about 1.98Mb.
                tv_Info.setText(
                        ("~").concat(
                                F.RoundToStr(
                                        (360.0d*(1d+pos)*180.0d*(1d+pos)*2/1024/1024),
                                        10))
                                .concat("Mb"));
            }
            @Override
            public void onNothingSelected(AdapterView parent) {}
        });
        // Preselects position 3, which is "1°/4".
        sp_dM.setSelection(3);

        Button bt_Del = gpsView.findViewById(R.id.bt_Del);
        bt_Del.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // Shows a green or red toast depending on whether the file was deleted.
            if(Files.deleteDirOrFile(new File(IxsaVio.pathIxsaVio + "magvar.pnt"))){
                myToast.make_Green(getActivity(), R.string.st_Ok, Toast.LENGTH_SHORT).show();
            }else {
                myToast.make_Red(getActivity(), R.string.st_Error, Toast.LENGTH_SHORT).show();
            }
        }});

        Button bt_Create_dM = gpsView.findViewById(R.id.bt_Create_dM);
        bt_Create_dM.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 10);
            // Sends the step as a byte from 1 to 10 along with id 10. init must receive the bundle
            // before the new dialog is shown.
            bundle.putByte("step_dM",(byte)(sp_dM.getSelectedItemPosition()+1));
            frag_Dialog_Load_DB.init(bundle);
            new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
        }});

        return
        new AlertDialog.Builder(getActivity())
        .setTitle(R.string.GPS_table_GPS)
        .setView(gpsView)
        .setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The flag is stored only when checked, and absence reads back as unchecked.
                if(sw_dM.isChecked()){
                    IxsaVio.Options.edit().putBoolean("check_file_dM",true).apply();
                }else {
                    IxsaVio.Options.edit().remove("check_file_dM").apply();
                }
                // The class is compared exactly, so a subclass of gps_Map is skipped.
                if(getActivity().getClass().equals(gps_Map.class)){
                    try {
                        File file = new File(IxsaVio.pathIxsaVio + "magvar.pnt");
                        // Reopens the file read-only and takes its first byte as step_dm. A
                        // missing file or any exception resets step_dm to 0 and raf_dm to null.
                        if (file.exists()) {
                            ((gps_Map) getActivity()).raf_dm = new RandomAccessFile(file, "r");
                            ((gps_Map) getActivity()).raf_dm.seek(0);
                            ((gps_Map) getActivity()).step_dm = ((gps_Map) getActivity()).raf_dm.readByte();
                        }else {
                            ((gps_Map) getActivity()).step_dm = 0;
                            ((gps_Map) getActivity()).raf_dm = null;
                        }
                    }catch (Exception e){
                        ((gps_Map) getActivity()).step_dm = 0;
                        ((gps_Map) getActivity()).raf_dm = null;
                    }
                }
                // Dismisses the dialog only after the switch and the gps_Map state have been
                // updated.
                dialog.dismiss();
            }
        })
        .setCancelable(false)
        .create();
    }

}
