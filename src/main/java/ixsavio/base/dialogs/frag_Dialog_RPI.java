/*
 * Shows a dialog in which the user picks one of seven named profiles from a spinner and ticks FIR
 * entries read from a text file, one per line. Choosing a profile reloads the ticks from the
 * preference "RPI_Text_<position>" by substring matching against the stored text. The rename
 * button edits the profile name kept under "RPI_Prof_<position+1>". On OK, the ticked entries are
 * joined with newlines and sent as a Message to frag_X_Plane_DB.handler, with what set to the
 * profile position. The listeners share sp_Prof, lv and a_FIRs, so a_FIRs must be filled before
 * the spinner gets its listener and first selection.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_X_Plane_DB;

public class frag_Dialog_RPI extends DialogFragment {

    /**
     * The selected position (0 to 6) gives two keys: the name key uses position+1 (1 to 7) and the
     * FIR text key uses the position itself.
     */
    Spinner sp_Prof;
    ListView lv;
    ArrayAdapter<String> a_prof;
    ArrayAdapter<String> a_FIRs;
    EditText et_Ren;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_rpi_own_db, new LinearLayout(getActivity()), false);
        lv = (ListView) view.findViewById(R.id.lv);

        Button bt_Prof_Ren = (Button)view.findViewById(R.id.bt_Prof_Ren);
        bt_Prof_Ren.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new EditText is made on each click and kept in a field so the Save listener
                // below can read it; it is prefilled with the saved name or "<st_Prof> <n>".
                et_Ren = new EditText(getActivity());
                et_Ren.setText(IxsaVio.Options.getString("RPI_Prof_" + (sp_Prof.getSelectedItemPosition()+1), getString(R.string.st_Prof) + " " + (sp_Prof.getSelectedItemPosition()+1)));

                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.st_Ren)
                    .setView(et_Ren)
                    .setIcon(android.R.drawable.ic_menu_edit)
                    .setMessage(R.string.isr_prof_rename)
                    .setPositiveButton(R.string.st_Save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // редактированное имя не должно быть пустым
                            if (et_Ren.getText().toString().length() < 1) return;

                            // The name is stored under the 1-based key, then set_List_Prof
                            // rebuilds the seven spinner entries so the new name shows at once.
                            IxsaVio.Options.edit().putString("RPI_Prof_" + (sp_Prof.getSelectedItemPosition()+1), et_Ren.getText().toString()).apply();
                            set_List_Prof();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create().show();

            }
        });

        sp_Prof = (Spinner) view.findViewById(R.id.sp_Prof);

        // The closed spinner shows its item in light red at text size 18; drop-down rows use text
        // size 22.
        a_prof = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(0xFFFF8080);
                ((TextView) v).setTextSize(18);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(22);
                return v;
            }

        };

        // Tick marks are held by lv per row position, so row i in lv must stay the same entry as
        // item i in a_FIRs.
        a_FIRs = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        try {
            // The path is relative to IxsaVio.pathIxsaVio; a missing or unreadable file ends in
            // the catch below.
            BufferedReader leadsIn = new BufferedReader(new FileReader(IxsaVio.pathIxsaVio + "NavData/XPlaneDB/FIR_country.txt"));
            String Line;
            while ((Line = leadsIn.readLine()) != null) {
                // Blank lines are skipped; a line "A;B" becomes "[ A ] - B", which must stay
                // identical to the saved text for the contains() match below to work.
                if (Line.trim().length() > 0) a_FIRs.add("[ " + Line.replace(";", " ] - ").trim());
            }
            leadsIn.close();

        } catch (IOException e) {
            // A read error clears any lines already added, so the list shows nothing rather than
            // part of the file.
            a_FIRs.clear();
        }

        lv.setAdapter(a_FIRs);

        // a_prof gets its seven names before it is attached and before setSelection, so the
        // selection has items to point at.
        set_List_Prof();
        sp_Prof.setAdapter(a_prof);
        sp_Prof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An unknown key gives "", which leaves every row unticked.
                String FIR = IxsaVio.Options.getString("RPI_Text_" + position, "");

                // a_FIRs is filled above, as setSelection may call this at once (it does under Robolectric).
                for (int i=0; i < a_FIRs.getCount(); i++) {
                    // Every row is unticked first so ticks from the previous profile do not
                    // remain. Example: stored "[ A ] - B\n[ C ] - D" ticks the rows "[ A ] - B"
                    // and "[ C ] - D"; a row also ticks if its text occurs anywhere inside a
                    // longer stored line.
                    lv.setItemChecked(i, false);

                    if (FIR == null || FIR.isEmpty()) continue;

                    String sFIR = a_FIRs.getItem(i);
                    if (sFIR != null && !sFIR.isEmpty() && FIR.contains(sFIR))
                        lv.setItemChecked(i, true);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first selection comes from "n_Prof" and, through the listener above, loads that
        // profile's ticks.
        sp_Prof.setSelection(IxsaVio.Options.getInt("n_Prof", 0));

        Button bt_Del_All = (Button)view.findViewById(R.id.bt_Del_All);
        bt_Del_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticks all rows; Set All below ticks all rows. Neither change is stored until
                // OK.
                for (int i=0; i < a_FIRs.getCount(); i++) lv.setItemChecked(i, false);
            }
        });

        Button bt_Set_All = (Button)view.findViewById(R.id.bt_Set_All);
        bt_Set_All.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i < a_FIRs.getCount(); i++) lv.setItemChecked(i, true);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.db_Own_FIR)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String m_Text = "";
                        // Rows never ticked read as false, so only ticked rows are collected, in
                        // list order.
                        SparseBooleanArray booleanArray = lv.getCheckedItemPositions();
                        for (int i=0; i < a_FIRs.getCount(); i++){
                            if(booleanArray.get(i)) {
                                String sFIR = a_FIRs.getItem(i);
                                // Each entry is followed by "\n" and the final one is removed by
                                // trim(). Example: rows "[ A ] - B" and "[ E ] - F" ticked give "[
                                // A ] - B\n[ E ] - F"; with none ticked the text is "".
                                m_Text += sFIR + "\n";
                            }
                        }

                        // With no handler set, the choice is dropped and the dialog still closes.
                        if(frag_X_Plane_DB.handler != null){
                            Message msg = new Message();
                            msg.obj = m_Text.trim();
                            // The 0-based spinner position, the same number used in the
                            // "RPI_Text_" key.
                            msg.what = sp_Prof.getSelectedItemPosition();
                            frag_X_Plane_DB.handler.sendMessage(msg);
                        }
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public void onResume() {
        super.onResume();
        // onResume runs after onCreateDialog, so this selection from "RPI_Pos" replaces the one
        // from "n_Prof"; if the position changes, the item listener reloads the ticks.
        sp_Prof.setSelection(IxsaVio.Options.getInt("RPI_Pos", 0));
    }

    void set_List_Prof() {
        // There are always seven profiles, keys 1 to 7; a name never saved defaults to "<st_Prof>
        // i", e.g. "<st_Prof> 3" for i = 3.
        a_prof.clear();
        for (int i = 1; i < 8; i++) {
            a_prof.add(IxsaVio.Options.getString("RPI_Prof_" + i, getString(R.string.st_Prof) + " " + i));
        }

        a_prof.notifyDataSetChanged();
    }

}
