/*
 * Lets the user view and set a time of day kept in the shared static gps_Map.time_4_parad as
 * fractional hours, and switch the shared flag bo_parad. Three pickers show hours, minutes and
 * seconds, and any picker change rebuilds the hours value from them. The ±30 s buttons work the
 * other way round: they change the stored value first and then copy it back into the pickers.
 * Flipping the flag invalidates the map view so it redraws.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.gps_Map;

import static ixsavio.gps.gps_Map.bo_parad;
import static ixsavio.gps.gps_Map.time_4_parad;

public class frag_Dialog_Parad extends DialogFragment implements NumberPicker.OnValueChangeListener {
    /**
     * Two-digit labels "00" to "59", filled in onCreateDialog and shared by the minute and second
     * pickers, so a value of 5 shows as "05".
     */
    String[] sTime = new String[60];
    /**
     * Last split of the formatted time, reused by both step buttons.
     */
    String[] stSp;
    NumberPicker np_Hour;
    NumberPicker np_Min;
    NumberPicker np_Sec;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view_in_ddlg = inflater.inflate(R.layout.dialog_parad, new LinearLayout(getActivity()), false);

        for (int i = 0; i < 60; i++) sTime[i] = (i < 10 ? "0" : "") + i;

        np_Hour = (NumberPicker) view_in_ddlg.findViewById(R.id.np_Hour);
        np_Hour.setMinValue(0);
        np_Hour.setMaxValue(23);
        np_Hour.setOnValueChangedListener(this);
        np_Min = (NumberPicker) view_in_ddlg.findViewById(R.id.np_Min);
        np_Min.setMinValue(0);
        np_Min.setMaxValue(59);
        np_Min.setDisplayedValues(sTime);
        np_Min.setOnValueChangedListener(this);
        np_Sec = (NumberPicker) view_in_ddlg.findViewById(R.id.np_Sec);
        np_Sec.setMinValue(0);
        np_Sec.setMaxValue(59);
        np_Sec.setDisplayedValues(sTime);
        np_Sec.setOnValueChangedListener(this);

        // The formatted time must split into three integer fields (hour, minute, second), or the
        // indexing or parseInt below throws. setValue does not fire onValueChange, so loading the
        // pickers leaves time_4_parad unchanged.
        stSp = F.TimeToStr(time_4_parad, 3).split(":");
        np_Hour.setValue(Integer.parseInt(stSp[0]));
        np_Min.setValue(Integer.parseInt(stSp[1]));
        np_Sec.setValue(Integer.parseInt(stSp[2]));

        // Step back by 30 seconds, wrapping around midnight
        Button bt_M = (Button) view_in_ddlg.findViewById(R.id.bt_M);
        bt_M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 30 s is 30/3600 ≈ 0.00833 h. From 0.005 h (00:00:18) the result is about
                // -0.00333, which the next line wraps to 23.99667, i.e. 23:59:48.
                time_4_parad = time_4_parad - (30. / 3600);
                if (time_4_parad < 0.0) time_4_parad = time_4_parad + 24.0;

                stSp = F.TimeToStr(time_4_parad, 3).split(":");
                np_Hour.setValue(Integer.parseInt(stSp[0]));
                np_Min.setValue(Integer.parseInt(stSp[1]));
                np_Sec.setValue(Integer.parseInt(stSp[2]));
            }
        });

        // Step forward by 30 seconds, wrapping around midnight
        Button bt_P = (Button) view_in_ddlg.findViewById(R.id.bt_P);
        bt_P.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time_4_parad = time_4_parad + (30. / 3600);
                // The >= also wraps exactly 24.0. From 23.995 h (23:59:42) the sum is 24.00333,
                // which becomes 0.00333, i.e. 00:00:12.
                if (time_4_parad >= 24.0) time_4_parad = time_4_parad - 24.0;
                stSp = F.TimeToStr(time_4_parad, 3).split(":");
                np_Hour.setValue(Integer.parseInt(stSp[0]));
                np_Min.setValue(Integer.parseInt(stSp[1]));
                np_Sec.setValue(Integer.parseInt(stSp[2]));
            }
        });

        Button bt_Sec0 = (Button) view_in_ddlg.findViewById(R.id.bt_Sec0);
        bt_Sec0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setValue does not call onValueChange, so the time is rebuilt here from hours and
                // minutes only: 12:30:45 becomes 12 + 30/60 = 12.5.
                np_Sec.setValue(0);
                time_4_parad = np_Hour.getValue() + np_Min.getValue() / 60.;
            }
        });

        AlertDialog.Builder ddlg_Parad = new AlertDialog.Builder(getActivity());
        ddlg_Parad.setTitle(R.string.menu_Fly_Parad).setView(view_in_ddlg);
        // The label and action are fixed from bo_parad when the dialog is built, so the button
        // offers the opposite of the current state.
        if (bo_parad)
            ddlg_Parad.setNegativeButton(R.string.st_Disable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    bo_parad = false;
                    ((gps_Map) getActivity()).mapView.invalidate();
                }
            });
        else
            ddlg_Parad.setNegativeButton(R.string.st_Enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    bo_parad = true;
                    ((gps_Map) getActivity()).mapView.invalidate();
                }
            });

        // Close only cancels the dialog. time_4_parad has already been updated live, so there is
        // nothing left to commit.
        ddlg_Parad.setPositiveButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return ddlg_Parad.setCancelable(false).create();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any picker change rebuilds the whole time, e.g. 12:30:45 gives 12 + 0.5 + 0.0125 =
        // 12.5125 hours. All three pickers share this listener, so a seconds change alone is
        // picked up at once.
        time_4_parad = 0.0 + np_Hour.getValue() + np_Min.getValue() / 60. + np_Sec.getValue() / 3600.;
    }
}
