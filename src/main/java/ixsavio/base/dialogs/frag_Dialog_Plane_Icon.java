/*
 * Lets the user pick a PNG icon from the GPSMap/Icons folder, or the default entry, and a size,
 * with a live preview. The size seek bar and the icon list save their choice to IxsaVio.Options at
 * once and redraw the preview through Screen_FL.getPlane, so there is no cancel step; Close only
 * refreshes the GPS options summary. Tapping the preview frame toggles its background between
 * white and black, and the load button passes an icon pack download to frag_Dialog_Load_Files.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.frag_Opt_GPS;
import ixsavio.gps.Screen_FL;

public class frag_Dialog_Plane_Icon extends DialogFragment {

    FrameLayout fl_plane;
    /**
     * Preview background only; it is never saved.
     */
    int b_color;    // white, black
    SeekBar sb;
    ImageView iv;
    TextView tv_sb;
    Button bt_Load;
    ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_gps_plane_icon,
                new LinearLayout(getActivity()), false);

        tv_sb = dialog.findViewById(R.id.tv_plane_Size);

        fl_plane = dialog.findViewById(R.id.fl_plane);
        fl_plane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (b_color == Color.WHITE) {
                    b_color = Color.BLACK;
                } else {
                    b_color = Color.WHITE;
                }
                fl_plane.setBackgroundColor(b_color);
            }
        });

        b_color = Color.WHITE;

        iv = dialog.findViewById(R.id.iv_plane_Vid);

        iv.setImageBitmap(Screen_FL.getPlane(IxsaVio.Options.getString("icon_Plane_Name", "default"),
                getActivity()));

        sb = dialog.findViewById(R.id.sbPlane_Size);
        // Size is stored as a fraction and the bar works in thousandths, so the default 0.05 sets
        // progress 50 and the label shows 5%.
        sb.setProgress((int) (IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f) * 1000));
        // The label falls back to the translated default name, while the preview lookup falls back
        // to the literal "default".
        tv_sb.setText((IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default))) +
                " (" + F.Round((IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f)) * 100, 10) + "%)");
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is saved immediately before the preview is rebuilt, so the bitmap
                // reflects the new size; progress 75 stores 0.075, and the label percentage is
                // built from 75 / 10 = 7.5.
                IxsaVio.Options.edit().putFloat("icon_Plane_Size", progress / 1000f).apply();
                iv.setImageBitmap(Screen_FL.getPlane(IxsaVio.Options.getString("icon_Plane_Name", "default"),
                        seekBar.getContext()));
                tv_sb.setText((IxsaVio.Options.getString("icon_Plane_Name",
                        getString(R.string.st_Default))) + " ("
                        + F.Round(progress / 10d, 10) + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ArrayList<String> items = new ArrayList<>();
        File ff = new File(IxsaVio.pathIxsaVio + "GPSMap/Icons");
        String[] fl = ff.list();
        if (fl != null) {
            for (String s : fl) {
                // Only .png names are listed; a missing or unreadable folder gives null and leaves
                // just the default entry.
                if (s.endsWith(".png")) items.add(s);
            }
        }
        Collections.sort(items);
        // The default entry goes first after sorting, so position 0 selects it, and choosing it
        // stores the translated default text as the icon name.
        items.add(0, getString(R.string.st_Default));
        ListView lv_Type = dialog.findViewById(R.id.lv_plane_Name);
        adapter = new ArrayAdapter<>
                (getActivity()
                        , android.R.layout.simple_list_item_1
                        , items.toArray(new String[0]));
        lv_Type.setAdapter(adapter);
        lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name is saved at once; the size is unchanged and read back only for
                // the label.
                IxsaVio.Options.edit().putString("icon_Plane_Name", adapter.getItem(position)).apply();
                iv.setImageBitmap(Screen_FL.getPlane(adapter.getItem(position), view.getContext()));
                tv_sb.setText((IxsaVio.Options.getString("icon_Plane_Name",
                        getString(R.string.st_Default))) + " ("
                        + F.Round(
                                (IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f)) * 100, 10) + "%)");
            }
        });

        bt_Load = dialog.findViewById(R.id.bt_Load);
        bt_Load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> files = new ArrayList<>();

                // The archive target lies in the same Icons folder the list scans, but the list is
                // built only when the dialog is created.
                urls.add("https://downloads.example/download/icons_pack.zip");
                files.add(IxsaVio.pathIxsaVio + "GPSMap/Icons/icons_pack.zip");

                Bundle bundle = new Bundle();
                bundle.putInt("id", 0);
                bundle.putBoolean("close", true);
                bundle.putStringArrayList("urls", urls);
                bundle.putStringArrayList("files", files);

                // The bundle carries one URL and one target file at matching indexes and reaches
                // the download dialog through its static init before that dialog is shown.
                frag_Dialog_Load_Files.init(bundle);
                (new frag_Dialog_Load_Files()).show(getFragmentManager(), "frag_Dialog_Load_Files");
            }

        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tl_p_GPS_plane_Icon)
                .setView(dialog)
                .setPositiveButton(R.string.st_Close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The summary truncates the percentage with an int cast, so a size
                                // of 0.057 shows 5% here while the label is built from 5.7.
                                if (frag_Opt_GPS.p_GPS_plane_Icon != null)
                                    frag_Opt_GPS.p_GPS_plane_Icon.setSummary(getString(R.string.st_Opt_CurValue) + " - "
                                            + IxsaVio.Options.getString("icon_Plane_Name", getString(R.string.st_Default))
                                            + " (" + (int) (IxsaVio.Options.getFloat("icon_Plane_Size", 0.05f) * 100) + "%)");
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create();
    }
}
