/*
 * Lists the .log files found directly in the app's base folder as a multiple-choice list, and lets
 * the user delete them all or send them to an email app through a share chooser. onCreateDialog
 * scans the folder once into al_err_files, which backs the list adapter and is read by all three
 * click handlers, so list positions map to indexes in that list. The bt_Set_All button attaches
 * every listed file, while the positive button attaches only the checked rows; both then build the
 * same kind of intent. onResume runs after the dialog exists and closes it with a red toast when
 * the scan found no logs.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_Error_Send extends DialogFragment {
    /**
     * Holds bare file names, not paths, and is shared by the adapter and every handler, so its
     * sorted order must stay fixed while the dialog is shown.
     */
    ArrayList<String> al_err_files = new ArrayList<>();
    EditText            et_Text_1;
    ListView            lv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View root = li.inflate(R.layout.dialog_error_send, new LinearLayout(getActivity()), false);

        // Cleared so that a repeated onCreateDialog call on the same fragment does not append each
        // name a second time.
        al_err_files.clear();
        // Only bare names come back, so every later path is built by appending a name to
        // pathIxsaVio, which must already end with a separator.
        String[] files = (new File(IxsaVio.pathIxsaVio)).list();
        // File.list returns null when the folder is missing or unreadable; the empty array then
        // leaves the list empty, and onResume closes the dialog.
        if (files == null) files = new String[0];
        for (String file : files) {
            if (file.endsWith(".log")) al_err_files.add(file);
        }
        // Natural String order is case-sensitive, so "B.log" sorts before "a.log".
        Collections.sort(al_err_files);

        lv = root.findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, al_err_files));

        et_Text_1 = root.findViewById(R.id.et_Text_1);


        Button bt = root.findViewById(R.id.bt_Del_All);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report opens with the st_Route_Del heading and gains one line per file, e.g.
                // two files where the second fails give the heading, "a.log - " plus st_Ok, and
                // "b.log - " plus st_Error.
                StringBuilder s = new StringBuilder(getActivity().getString(R.string.st_Route_Del));
                for (String str : al_err_files) {
                    // Every listed file is deleted, whichever rows are checked; delete returns
                    // false instead of throwing when it fails.
                    if (new File(IxsaVio.pathIxsaVio + str).delete()) {
                        s.append("\n").append(str).append(" - ").append(getActivity().getString(R.string.st_Ok));
                    } else {
                        s.append("\n").append(str).append(" - ").append(getActivity().getString(R.string.st_Error));
                    }
                }
                // The colour is chosen by searching the finished text for the st_Error word, so a
                // single failure turns the whole report red.
                if (s.toString().contains(getActivity().getString(R.string.st_Error))) {
                    myToast.make_Red(getActivity(), s.toString(), myToast.SHORT).show();
                } else {
                    myToast.make_Green(getActivity(), s.toString(), myToast.SHORT).show();
                }
                // The dialog closes right after deleting, so the list is never shown again with
                // stale names.
                getDialog().cancel();
            }
        });

        bt = root.findViewById(R.id.bt_Set_All);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from every entry in al_err_files, ignoring the checkboxes.
                ArrayList<Uri> files = new ArrayList<>();
                for (String file : al_err_files) {
                    files.add(Uri.parse("file://" + IxsaVio.pathIxsaVio + file));
                }
                // Empty only when the scan found no logs.
                if (files.size() < 1) {
                    myToast.make_Red(getActivity(), R.string.st_Not_Select, myToast.LONG).show();
                } else {
                    Intent intent;
                    // One file uses ACTION_SEND with a single Parcelable stream; two or more use
                    // ACTION_SEND_MULTIPLE with the list, because each action expects a different
                    // EXTRA_STREAM type.
                    if (files.size() == 1) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) files.get(0));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    }
                    // The message/rfc822 type steers the chooser toward email apps; recipient and
                    // subject are fixed, and the body is whatever the user typed in et_Text_1.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"errors@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - Error Log");
                    intent.putExtra(Intent.EXTRA_TEXT, et_Text_1.getText().toString());
                    startActivity(Intent.createChooser(intent, getString(R.string.st_Share)));
                }

            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pr_Err_Send)
                .setView(root)
                .setPositiveButton(R.string.st_Send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ArrayList<Uri> files = new ArrayList<>();
                        // get(i) returns false for positions that were never checked, so they are
                        // skipped; e.g. with rows 0 and 2 checked out of three, two URIs are built
                        // and ACTION_SEND_MULTIPLE is used.
                        SparseBooleanArray sbArray = lv.getCheckedItemPositions();
                        for (int i = 0; i < al_err_files.size(); i++) {
                            if (sbArray.get(i)) {
                                files.add(Uri.parse("file://" + IxsaVio.pathIxsaVio + al_err_files.get(i)));
                            }
                        }

                        if (files.size() < 1) {
                            myToast.make_Red(getActivity(), R.string.st_Not_Select, myToast.LONG).show();
                        } else {
                            Intent intent;
                            if (files.size() == 1) {
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) files.get(0));
                            } else {
                                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                            }
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"errors@mail.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - Error Log");
                            intent.putExtra(Intent.EXTRA_TEXT, et_Text_1.getText().toString());
                            startActivity(Intent.createChooser(intent, getString(R.string.st_Share)));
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateDialog, so getDialog() already exists; with no logs, the user sees
        // the toast and the dialog closes at once.
        if (al_err_files.size() < 1) {
            myToast.make_Red(getActivity(), R.string.st_Not_Err_Files, myToast.LONG).show();
            getDialog().cancel();
        }
    }

}
