/*
 * Shows a non-cancelable dialog with a multiple-choice list of CSV columns taken from the list_CSV
 * string array. Each row's checked state is loaded from the boolean option "CSV_item"+index, and
 * missing keys count as checked. The user can toggle rows or use the two buttons to check or clear
 * every row. Save writes each row's state back under the same indexed key, and Cancel discards the
 * changes.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Класс для задания параметров файла в CSV:
 * список колонок
 */
public class frag_Dialog_CSV_Default extends DialogFragment {

    /**
     * The listeners and the Save handler all read and write checked states through this field, so
     * it must be assigned before any of them can run.
     */
    ListView lv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // инициализируем диалог
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_csv_default, new LinearLayout(getActivity()), false);

        lv = (ListView) view.findViewById(R.id.lv_CSV);
        // The list uses the array order, and that order defines the option keys, so inserting a
        // column in the middle shifts every saved choice after it.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.list_CSV));

        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // выставим ранее выбранные пунки списка
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The default of true means that on first use every row shows as checked.
            lv.setItemChecked(i, IxsaVio.Options.getBoolean("CSV_item"+i, true));
        }
        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions are never negative, so this applies only to row 0. If a tap
                        // leaves row 0 unchecked, it is checked again and a red toast is shown.
                        if ((position <= 0) && (lv.isItemChecked(position) != true)) {
                            lv.setItemChecked(0, true);
                            myToast.make_Red(getActivity(), R.string.csv_Not_Off_Name_PPM, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        Button bt_Set_All = (Button) view.findViewById(R.id.bt_Set_All);
        bt_Set_All.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                            lv.setItemChecked(i, true);
                        }
                    }
                });
        Button bt_Off_All = (Button) view.findViewById(R.id.bt_Off_All);
        bt_Off_All.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row is cleared here, including row 0; the row 0 check in the click
                        // listener does not run for this button.
                        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                            lv.setItemChecked(i, false);
                        }
                    }
                });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_opt_CSV)
                .setView(view)
                .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                            // A separate edit and apply is made for each row. For example, with
                            // five rows, keys CSV_item0 to CSV_item4 are written.
                            IxsaVio.Options.edit().putBoolean("CSV_item"+i, lv.isItemChecked(i)).apply();
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).create();
    }

}
