/*
 * Lets the user assign one command per tap kind to each map control. Edits go into an in-memory
 * table, com, which is filled from get_Command when the dialog opens and written back to Options
 * only on Save. The control spinner picks a row, and three tap spinners show and edit that row's
 * three entries. show_Control copies a row into the spinners, and the spinners' listeners copy
 * selections back. Values equal to the resource default are removed rather than stored.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Команды (индексы R.array.list_Commands) на короткое, долгое и двойное касание каждого элемента
 * карты (R.array.list_Controls). Ключи "comm_"+элемент+"_"+касание (0 короткое, 1 долгое,
 * 2 двойное); без ключа действует R.array.default_short_tap / default_long_tap / default_double_tap.
 */
public class frag_Dialog_Command extends DialogFragment {

    /**
     * Indexed by tap kind; each referenced int array needs one entry per item of list_Controls, or
     * get_Command and set_Default index past its end.
     */
    static final int[] defaults = {R.array.default_short_tap, R.array.default_long_tap, R.array.default_double_tap};
    int[][] com; // [элемент][касание]
    Spinner sp_Control;
    Spinner[] sp_Tap = new Spinner[3];

    /** Команда для элемента control и касания tap (0 короткое, 1 долгое, 2 двойное) */
    public static int get_Command(Context ctx, int control, int tap) {
        // For example, control 2 with a long tap reads "comm_2_1" and falls back to element 2 of
        // default_long_tap.
        return IxsaVio.Options.getInt("comm_" + control + "_" + tap,
                ctx.getResources().getIntArray(defaults[tap])[control]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_command, new ScrollView(getActivity()), false);
        int n = getResources().getStringArray(R.array.list_Controls).length;
        com = new int[n][3];
        // Every saved or default value is copied up front, so switching controls never reads
        // Options again and Cancel discards all edits.
        for (int c = 0; c < n; c++) for (int t = 0; t < 3; t++) com[c][t] = get_Command(getActivity(), c, t);

        sp_Control = v.findViewById(R.id.sp_Control);
        sp_Control.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.list_Controls)));
        int[] id_sp = {R.id.sp_Short_Tap, R.id.sp_Long_Tap, R.id.sp_Double_Tap};
        for (int t = 0; t < 3; t++) {
            final int tap = t;
            sp_Tap[t] = v.findViewById(id_sp[t]);
            sp_Tap[t].setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.list_Commands)));
            // Starts from row 0 because the control spinner initially selects position 0.
            sp_Tap[t].setSelection(com[0][t]);
            sp_Tap[t].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> p, View view, int pos, long id) {
                    // Writes into the row of whichever control is selected; a programmatic
                    // setSelection from show_Control reports back the value it just took from com,
                    // leaving the row unchanged.
                    com[sp_Control.getSelectedItemPosition()][tap] = pos;
                }

                public void onNothingSelected(AdapterView<?> p) {
                }
            });
        }
        sp_Control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View view, int pos, long id) {
                // Redraws the three tap spinners from the newly selected row.
                show_Control();
            }

            public void onNothingSelected(AdapterView<?> p) {
            }
        });

        // по умолчанию для выбранного элемента
        v.findViewById(R.id.bt_Default).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resets only the in-memory row; Save is still needed to persist it.
                set_Default(sp_Control.getSelectedItemPosition());
                show_Control();
            }
        });
        // по умолчанию для всех элементов
        v.findViewById(R.id.bt_All_Default).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                for (int c = 0; c < com.length; c++) set_Default(c);
                show_Control();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_GPS_Tablo_Command)
                .setView(v)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (int c = 0; c < com.length; c++)
                            for (int t = 0; t < 3; t++) {
                                // A value matching its default removes the key, so the stored
                                // entry follows the resource default again; any other value is
                                // stored as an int, each through its own editor.
                                if (com[c][t] == getResources().getIntArray(defaults[t])[c])
                                    IxsaVio.Options.edit().remove("comm_" + c + "_" + t).apply();
                                else IxsaVio.Options.edit().putInt("comm_" + c + "_" + t, com[c][t]).apply();
                            }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    void set_Default(int c) {
        // With c = 3, for example, com[3][0..2] become element 3 of the short, long and double
        // default arrays.
        for (int t = 0; t < 3; t++) com[c][t] = getResources().getIntArray(defaults[t])[c];
    }

    void show_Control() {
        int c = sp_Control.getSelectedItemPosition();
        for (int t = 0; t < 3; t++) sp_Tap[t].setSelection(com[c][t]);
    }
}
