/*
 * Lists the .pnd files in GPSMap in sorted order. Tapping one stores its full path as
 * "name_Mark_DB" and sends an empty message 0 to frag_Dialog_Mark.handler. With no files, the
 * dialog shows only a message and Cancel.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Выбор навигационной базы (*.pnd в GPSMap), в которую пишутся метки; путь - в "name_Mark_DB".
 */
public class frag_Dialog_Set_DB_Mark extends DialogFragment {
    String[] files;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File dir = new File(IxsaVio.pathIxsaVio + "GPSMap");
        files = dir.list(new FilenameFilter() {
            public boolean accept(File d, String name) {
                // The match ignores case, so "Base.PND" is listed as well.
                return name.toLowerCase().endsWith(".pnd");
            }
        });
        // dir.list returns null when GPSMap is missing; the empty array keeps the sort and the
        // length check working.
        if (files == null) files = new String[0];
        Arrays.sort(files);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_Set_BD_for_Mark)
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (files.length < 1) return b.setMessage(R.string.DB_not_Set).create();
        return b.setItems(files, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // files[i] matches the tapped row because setItems was given this same sorted
                // array.
                IxsaVio.Options.edit().putString("name_Mark_DB", new File(dir, files[i]).getPath()).apply();
                frag_Dialog_Mark.handler.sendEmptyMessage(0);
            }
        }).create();
    }
}
