/*
 * Collects an export file name, an output format from a spinner and a choice of .pnd files from
 * the GPSMap subfolder, then passes them in a Bundle to frag_Dialog_Load_Objects, which it shows
 * next. onCreateDialog scans the folder once into slNames, and that sorted order gives the list
 * positions the export handler reads back. The format is sent as the spinner position, so its
 * meaning follows the order of the export_Format array.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Load_Objects;

public class frag_Dialog_Export_DB extends DialogFragment {
    EditText            et_Name;
    ListView            lv_pnd;
    ArrayList<String>   slNames;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_export_db, new LinearLayout(getActivity()), false);

        et_Name = view.findViewById(R.id.et_Name);
        // Default base name, which the user may edit; it is passed on exactly as typed, with no
        // extension added here.
        et_Name.setText("export_file");

        final Spinner sp_Type = view.findViewById(R.id.sp_Type);
        // The anonymous subclass styles the rows: the closed spinner shows 18sp yellow text, and
        // dropdown rows show 18sp text.
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.export_Format)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View return_View = super.getView(position, convertView, parent);
                ((TextView) return_View).setTextSize(18);
                ((TextView) return_View).setTextColor(Color.YELLOW);
                return return_View;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows are built with the base getView rather than the override above, so
                // they get the size change but not the yellow colour.
                View return_Dropdown_View = super.getView(position, convertView, parent);
                ((TextView) return_Dropdown_View).setTextSize(18);
                return return_Dropdown_View;
            }
        };
        sp_Type.setAdapter(adapterSpinner);

        // pathIxsaVio is joined directly to the subfolder name, so it has to end with a separator.
        String folder = IxsaVio.pathIxsaVio + "GPSMap";
        slNames = new ArrayList<>();
        String[] fileNames = (new File(folder)).list();
        // A missing GPSMap folder gives null here; the list then stays empty and an export sends
        // an empty al_files.
        if (fileNames == null) fileNames = new String[0];
        for (String file : fileNames) {
            if (file.endsWith(".pnd")) slNames.add(file);
        }
        Collections.sort(slNames);

        lv_pnd = view.findViewById(R.id.lv_PND);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, slNames);
        lv_pnd.setAdapter(adapter);
        // Fills the checked-state array for every position so valueAt(i) below matches position i
        for (int i = 0; i < slNames.size(); i++) lv_pnd.setItemChecked(i, false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pr_BD_Export)
                .setView(view)
                .setPositiveButton(R.string.st_Export, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ArrayList<String> files = new ArrayList<>();
                        for (int i = 0; i < slNames.size(); i++) {
                            // The path needs an explicit "/" after GPSMap because the folder
                            // string above was built without a trailing separator.
                            if (lv_pnd.getCheckedItemPositions().valueAt(i)) files.add(IxsaVio.pathIxsaVio + "GPSMap/" + slNames.get(i));
                        }
                        Bundle b = new Bundle();
                        // The three flags mark this request as an export, with nav and find
                        // switched off.
                        b.putBoolean("nav", false);
                        b.putBoolean("find", false);
                        b.putBoolean("export", true);
                        b.putString("file_exp", et_Name.getText().toString());
                        b.putInt("type_exp", sp_Type.getSelectedItemPosition());
                        b.putStringArrayList("al_files", files);
                        // init is a static call made before the new instance is created and shown,
                        // so the loader gets its settings through it and not through setArguments.
                        frag_Dialog_Load_Objects.init(b);
                        DialogFragment dialog_Load_Objects = new frag_Dialog_Load_Objects();
                        // AlertDialog buttons dismiss their dialog, so this dialog closes as the
                        // loader opens under its class-name tag.
                        dialog_Load_Objects.show(getFragmentManager(), "frag_Dialog_Load_Objects");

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
}
