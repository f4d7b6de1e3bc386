/*
 * Builds a non-cancelable dialog of settings for the active route, routes.get(N_rou_Active), which
 * must exist when the dialog is created. The bt_PNG button starts the Sput activity with names
 * derived from the route's name. OK saves dH to preferences and gives an unnamed route a
 * timestamped .gpx name. It then packs dX, dH and both switch states into a Bundle and hands it to
 * frag_Dialog_Load_DB through that class's static init before showing it.
 */
package ixsavio.gps.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_DB;
import ixsavio.pog.Sput;

import static ixsavio.gps.gps_Map.N_rou_Active;
import static ixsavio.gps.gps_Map.routes;

public class frag_Dialog_Prof_Fly extends DialogFragment {


    Button bt_PNG;
    Switch sw_PNG, sw_CSV;
    EditText et_dX, et_dH;
    /**
     * The pattern puts hyphens between hours, minutes and seconds because the formatted time
     * becomes part of a file name.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss",
            Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_prof_fly,
                new LinearLayout(getActivity()), false);

        bt_PNG = (Button) layout.findViewById(R.id.bt_PNG);
        bt_PNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(getActivity(), Sput.class);
                // Every ".gpx" in the name is replaced by ".png". A name without ".gpx" passes
                // through unchanged.
                in.putExtra("fName",
                        (routes.get(N_rou_Active).name).replace(".gpx", ".png"));
                in.putExtra("URL", "");
                in.putExtra("Start", "");
                in.putExtra("End", "");
                in.putExtra("Begin", "");
                in.putExtra("offLine", true);
                // The title is the text after the last File.separator. When there is no separator,
                // lastIndexOf gives -1 and the whole name is used.
                in.putExtra("Title",
                        routes.get(N_rou_Active).name.substring(
                                routes.get(N_rou_Active).name.lastIndexOf(File.separator)+1));
                startActivity(in);
            }
        });

        sw_PNG = (Switch) layout.findViewById(R.id.sw_Prof_PNG);
        sw_CSV = (Switch) layout.findViewById(R.id.sw_Prof_CSV);

        et_dH = (EditText) layout.findViewById(R.id.et_dH);
        // "1000" is used when no "Prof_dH" has been saved yet.
        et_dH.setText(IxsaVio.Options.getString("Prof_dH", "1000"));

        // Получаем общую протяжённость маршрута
        int s = 0;
        // Sums S over every ppms entry except the last. With one or no entries, the loop never
        // runs and s stays 0.
        for (int i = 0; i < routes.get(N_rou_Active).ppms.size() - 1; i++)
            s += routes.get(N_rou_Active).ppms.get(i).S;
        et_dX = (EditText) layout.findViewById(R.id.et_Freq);
        // This is integer division, e.g. s = 10000 gives "2", and any s under 4000 gives "0".
        et_dX.setText(String.valueOf(s / 4000));


                return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.GPS_Route_Prof)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        routes.get(N_rou_Active).set_LZP(getActivity());

                        // An empty name becomes pathIxsaVio + "Routes/r-" + timestamp + ".gpx".
                        // This happens after set_LZP and before the dialog for loading is shown.
                        if (routes.get(N_rou_Active).name.length() < 1)
                            routes.get(N_rou_Active).name = IxsaVio.pathIxsaVio + "Routes/r-" +
                                    df.format(Calendar.getInstance().getTimeInMillis()) + ".gpx";

                        // An empty dH or dX becomes "0" so the saved option and parseInt below
                        // always have a value; a non-numeric value still throws in parseInt.
                        if (et_dH.getText().length() < 1) et_dH.setText("0");
                        if (et_dX.getText().length() < 1) et_dX.setText("0");

                        // Only dH is saved. dX is worked out again from the route each time the
                        // dialog opens.
                        IxsaVio.Options.edit().putString("Prof_dH", et_dH.getText().toString()).apply();

                        Bundle args = new Bundle();
                        args.putInt("id", 7);
                        // Whatever the user typed in either field is parsed here.
                        args.putInt("dX", Integer.parseInt(et_dX.getText().toString()));
                        args.putInt("dH", Integer.parseInt(et_dH.getText().toString()));
                        args.putBoolean("bo_PNG", sw_PNG.isChecked());
                        args.putBoolean("bo_CSV", sw_CSV.isChecked());

                        // init must come before show, since it is how frag_Dialog_Load_DB receives
                        // this Bundle.
                        frag_Dialog_Load_DB.init(args);
                        new frag_Dialog_Load_DB().show(getFragmentManager(), "frag_Dialog_Load_DB");
                    }
                })
                .setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
    }
}
