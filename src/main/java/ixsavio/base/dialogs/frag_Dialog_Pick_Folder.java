/*
 * Lets the user browse device folders and confirm one as the IxsaVio base folder, the map tile
 * folder or the airport folder. initFolder must set the static type and starting path before the
 * dialog is shown; onResume then fills the list, and each row tap changes st_path and calls
 * put_Data_in_Adapter to rebuild the rows and the path field. On API 19 and above the root "/"
 * lists a fixed set of storage entries instead of the real directory. OK takes the text in the
 * path field, creates that folder if needed, then updates the static paths, preference summaries
 * and saved options for the chosen type.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ixsavio.osm.OpenStreetMapTileProviderConstants;

import ixsavio.base.Files;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_Opt_General;
import ixsavio.base.myToast;

/**
 * Folder browser for picking the IxsaVio folder, the map tile folder or the airport folder. The
 * type and starting path are static and must be set with initFolder before the dialog is shown.
 */
public class frag_Dialog_Pick_Folder extends DialogFragment {

    /**
     * Current folder, given a trailing separator by onResume, the row handlers, the SD button and
     * the OK handler; being static it outlives each dialog instance.
     */
    static String st_path;
    static int type;  // 0 - ixsavio folder, 1 - OSM Tile folder, 2 - Airport folder

    EditText et_Path;
    Button bt_SD;

    ListView lv_Folders;
    SimpleAdapter sa_Folders;

    /**
     * Rows shown by the list; each map has a "text" name and an "image" code of 0 for the up row
     * or 1 for a folder.
     */
    ArrayList<Map<String, Object>> dataFolder = new ArrayList<>();
    /**
     * Entries shown in place of the real listing when st_path is "/", built once per dialog and
     * only on API 19 and above.
     */
    ArrayList<Map<String, Object>> dataRoot;
    Map<String, Object> row;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_pickfolder,
                new LinearLayout(getActivity()), false);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Keeps the dialog at least 90% of the visible window height, e.g. 1800 px visible gives a
        // 1620 px minimum.
        dialog.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

        dataRoot = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 19) {
            row = new HashMap<>();
            row.put("text", "mnt");
            row.put("image", 1);
            dataRoot.add(row);
            row = new HashMap<>();
            row.put("text", "sdcard");
            row.put("image", 1);
            dataRoot.add(row);
            // Each app-specific external files dir is cut down to its storage root without the
            // leading slash, e.g. /storage/emulated/0/Android/data/pkg/files gives
            // storage/emulated/0, so picking it at "/" builds /storage/emulated/0/. A null entry
            // or a path without /Android/data throws, which only shows the red error toast and
            // skips that row.
            for (File file : dialog.getContext().getExternalFilesDirs(null)) {
                row = new HashMap<>();
                try {
                    String st = file.getAbsolutePath();
                    st = st.substring(1, st.indexOf("/Android/data"));
                    row.put("text", st);
                    row.put("image", 1);
                    dataRoot.add(row);
                } catch (Exception e) {
                    myToast.make_Red(dialog.getContext(), R.string.st_Error, myToast.LONG).show();
                }
            }
        }

        et_Path = dialog.findViewById(R.id.et_PickFolder_path);

        Button bt_Info = dialog.findViewById(R.id.bt_Info);
        bt_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder info;
                if (Build.VERSION.SDK_INT >= 19) {
                    File[] files = v.getContext().getExternalFilesDirs(null);
                    info = new StringBuilder(getString(R.string.opt_Pick_Folder_a44_Hi_1));
                    // Null entries are skipped, since storage that is not currently available
                    // appears as null in this array.
                    for (File file : files) if (file != null) info.append("\n").append(file.getPath());
                    info.append("\n").append(getString(R.string.opt_Pick_Folder_a44_Hi_2));
                } else
                    info = new StringBuilder(getString(R.string.opt_Pick_Folder_a44_Lo));
                myToast.make_Blue(v.getContext(), info.toString(), myToast.LONG).show();
            }
        });

        bt_SD = dialog.findViewById(R.id.bt_Auto_SD);
        if (Build.VERSION.SDK_INT < 19) bt_SD.setVisibility(View.INVISIBLE);
        bt_SD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 19) {
                    File[] files = v.getContext().getExternalFilesDirs(null);
                    String last = null;
                    // Only the last non-null directory is kept; its final segment is then cut off,
                    // so .../Android/data/pkg/files becomes .../Android/data/pkg/ and the list
                    // jumps there.
                    for (File file : files) {
                        if (file != null) last = file.getPath();
                    }
                    if (last == null) return;
                    st_path = last;
                    st_path = st_path.substring(0, st_path.lastIndexOf(File.separator)) + File.separator;
                    put_Data_in_Adapter();
                }
            }
        });

        lv_Folders = dialog.findViewById(R.id.lv_PickFolder);

        sa_Folders = new SimpleAdapter(getActivity(), dataFolder,
                R.layout.item_pickfolder, new String[]{"image", "text"},
                new int[]{R.id.iv, R.id.tv}) {
            @Override
            public void setViewImage(ImageView v, int value) {
                // The default binding runs first, then the 0 or 1 code is replaced by the up or
                // folder icon.
                super.setViewImage(v, value);
                if (value == 0) {
                    v.setImageResource(R.drawable.ic_up_folder);
                }
                if (value == 1) {
                    v.setImageResource(R.drawable.ic_folder);
                }
            }
        };

        lv_Folders.setAdapter(sa_Folders);

        lv_Folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {

                // The image code is stored as an Integer and read back through its string form; 0
                // marks the up row.
                int ico = Integer.parseInt("" + dataFolder.get(position).get("image"));

                // Tapping up at "/" or at a path ending in mnt/ only warns; the navigation below
                // still runs.
                if ((st_path.length() < 2 || st_path.endsWith("mnt/")) && ico < 1)
                    myToast.make_Red(getActivity(), R.string.pick_file_Root_Folder, myToast.LONG).show();
                if (ico < 1) {
                    // st_path ends with a separator, so the first cut only drops it and the second
                    // drops the last folder, e.g. /storage/emulated/0/ becomes /storage/emulated.
                    // If that folder cannot be listed, later passes climb further until a listable
                    // folder or a path of at most one character is reached; the separator appended
                    // afterwards turns an empty result into /.
                    while (true) {
                        st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
                        if (st_path.contains(File.separator))
                            st_path = st_path.substring(0, st_path.lastIndexOf(File.separator));
                        if (!(new File(st_path).listFiles() == null && st_path.length() > 1))
                            break;
                    }
                    st_path = st_path + File.separator;
                } else
                    st_path = st_path + dataFolder.get(position).get("text") + File.separator;
                put_Data_in_Adapter();
            }
        });

        String st_dialog = "";
        // Unknown types fall back to the IxsaVio-folder title; tile and airport picking remove the
        // SD and info buttons from the layout entirely.
        switch (type) {
            case 0:
            default:
                st_dialog = getString(R.string.st_Opt_pathIxsaVio);
                break;
            case 1:
                st_dialog = getString(R.string.st_Opt_path_Tiles);
                bt_SD.setVisibility(View.GONE);
                bt_Info.setVisibility(View.GONE);
                break;
            case 2:
                st_dialog = getString(R.string.st_Opt_path_AP);
                bt_SD.setVisibility(View.GONE);
                bt_Info.setVisibility(View.GONE);
                break;
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(st_dialog)
                .setView(dialog)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Create the folder if it does not exist

                                st_path = et_Path.getText().toString();
                                if (!st_path.endsWith(File.separator))
                                    st_path = st_path + File.separator;

                                File folder = new File(st_path);
                                boolean success = true;
                                // An existing folder counts as success; only a failed mkdirs shows
                                // the error and skips every update below.
                                if (!folder.exists()) success = folder.mkdirs();
                                if (!success)
                                    myToast.make_Red(getActivity(), R.string.error_Create_Folder, Toast.LENGTH_SHORT).show();
                                else {
                                    switch (type) {
                                        // Changing the base folder also moves the airport and tile
                                        // folders beneath it, e.g. /sdcard/IxsaVio/ gives
                                        // /sdcard/IxsaVio/GPSMap/Airports and
                                        // /sdcard/IxsaVio/GPSMap/Tiles, both without a trailing
                                        // separator.
                                        case 0:
//***** Ixsavio Folder
                                            if (frag_Opt_General.pathIxsaVio != null)
                                                frag_Opt_General.pathIxsaVio.setSummary(st_path);
                                            IxsaVio.pathIxsaVio = st_path;
                                            // Called only after IxsaVio.pathIxsaVio already holds
                                            // the new folder.
                                            Files.checkFolder();
                                            // write in preference
                                            IxsaVio.Options.edit().putString("pathIxsaVio", st_path).apply();
                                            //
                                            // If ixsavio folder change then children subfiles folder also change !!!
                                            //
                                            // Change Airports location
                                            IxsaVio.path_AP = st_path + "GPSMap/Airports";
                                            if (frag_Opt_General.path_AP != null)
                                                frag_Opt_General.path_AP.setSummary(IxsaVio.path_AP);
                                            IxsaVio.Options.edit().putString("path_AP", IxsaVio.path_AP).apply();
                                            // Change Tiles location
                                            st_path = st_path + "GPSMap/Tiles";
                                            OpenStreetMapTileProviderConstants.TILE_PATH_BASE = new File(st_path);
                                            // The osmdroid tile cache is pointed at the same File
                                            // so the map library reads and writes tiles in the new
                                            // location too.
                                            org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(OpenStreetMapTileProviderConstants.TILE_PATH_BASE);
                                            if (frag_Opt_General.path_Tiles != null)
                                                frag_Opt_General.path_Tiles.setSummary(st_path);
                                            IxsaVio.Options.edit().putString("path_Tiles", st_path).apply();
                                            break;
                                        case 1:
//***** Folder for OSM Tiles
                                            if (frag_Opt_General.path_Tiles != null)
                                                frag_Opt_General.path_Tiles.setSummary(st_path);
                                            OpenStreetMapTileProviderConstants.TILE_PATH_BASE = new File(st_path);
                                            org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(OpenStreetMapTileProviderConstants.TILE_PATH_BASE);
                                            // write in preference
                                            IxsaVio.Options.edit().putString("path_Tiles", st_path).apply();
                                            break;
                                        case 2:
//***** Folder for Airport zip files
                                            if (frag_Opt_General.path_AP != null)
                                                frag_Opt_General.path_AP.setSummary(st_path);
                                            // In this case the stored path keeps its trailing
                                            // separator, unlike the airport path derived in case
                                            // 0.
                                            IxsaVio.path_AP = st_path;
                                            // write in preference
                                            IxsaVio.Options.edit().putString("path_AP", st_path).apply();
                                            break;
                                    }
                                }
                            }
                        })

                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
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
        // Without an initFolder call st_path is null and the list stays empty; otherwise a
        // trailing separator is ensured because row taps append names directly.
        if (st_path != null) {
            if (!st_path.endsWith(File.separator)) st_path = st_path + File.separator;
            put_Data_in_Adapter();
        }
    }

    /**
     * Rebuilds dataFolder from st_path: the root rows at "/" on API 19 and above, otherwise an up
     * row followed by the sorted subfolder names, with plain files left out. An unreadable folder
     * yields only the up row. It ends by notifying the adapter and copying st_path into the edit
     * field.
     */
    void put_Data_in_Adapter() {

        dataFolder.clear();

        if ((st_path.equals("/")) && (Build.VERSION.SDK_INT >= 19)) {
            dataFolder.addAll(dataRoot);
        } else {
            row = new HashMap<>();
            row.put("text", "...");
            row.put("image", 0);
            dataFolder.add(row);

            ArrayList<String> folders = new ArrayList<>();

            if (new File(st_path).listFiles() != null) {

                for (File file : new File(st_path).listFiles()) {
                    if (!file.isFile()) folders.add(file.getName());
                }
            }

            Collections.sort(folders);

            for (String folder : folders) {
                row = new HashMap<>();
                row.put("text", folder);
                row.put("image", 1);
                dataFolder.add(row);
            }
        }
        sa_Folders.notifyDataSetChanged();
        et_Path.setText(st_path);
    }

    /**
     * Must run before the dialog is shown, since onCreateDialog and onResume read both statics; s
     * need not end with a separator.
     */
    public static void initFolder(int t, String s) {
        type = t;
        st_path = s;
    }
}
