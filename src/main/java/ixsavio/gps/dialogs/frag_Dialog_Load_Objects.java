/*
 * Shows a non-cancelable progress dialog for a load_Objects loader whose arguments come from the
 * static init. Progress and the final result arrive as messages on the static handler. Progress
 * messages redraw the bar and text, and an "end" message runs loadFinished, which shows a red or
 * green toast, refreshes state in the host activity and closes the dialog. bun is read without a
 * null check, so init is expected to have run before a first start.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.load_Objects;
import ixsavio.pog.Pog;
import ixsavio.ras.VstSun;

/**
 * Диалог загрузки / выгрузки объектов
 *
 */

public class frag_Dialog_Load_Objects extends DialogFragment
        implements LoaderManager.LoaderCallbacks<String> {

    TextView tv_msg, tv_pb_1_1, tv_pb_1_2;
    ProgressBar pb_1;
    public static Handler handler;
    String st_msg;
    /**
     * Static and shared by all instances; init replaces it, and a restored instance replaces it
     * with its saved state.
     */
    static Bundle bun;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v;
        @SuppressLint("InflateParams") LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") LinearLayout dialogView = new LinearLayout(getActivity());
        v = inflater.inflate(R.layout.dialog_load_objects, dialogView, false);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_pb_1_1 = (TextView) v.findViewById(R.id.tv_pb_1_1);
        tv_pb_1_2 = (TextView) v.findViewById(R.id.tv_pb_1_2);
        pb_1 = (ProgressBar) v.findViewById(R.id.pb_1);


        // After rotation the saved state, which carries the init arguments, replaces them, with
        // "start" set to true.
        if (savedInstanceState != null) {
            // сначала вспомним что здесь было
            setProgress(savedInstanceState);
            bun = new Bundle();
            bun.putAll(savedInstanceState);
        }


        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Messages that arrive after the dialog is gone are ignored.
                if (getDialog() == null) return false;

                // An "end" message finishes the load, and a missing "end_data" is shown as "ok".
                if (msg.getData().getBoolean("end", false))
                    loadFinished(msg.getData().getString("end_data", "ok"));
                else {
                    setProgress(msg.getData());
                }

                return false;

            }
        });

        // "start" is set only in saved state, so a restored dialog reattaches to the running
        // loader, while a first start forces the load.
        if (bun.getBoolean("start", false))
            getLoaderManager().initLoader(0, bun, this);
        else getLoaderManager().initLoader(0, bun, this).forceLoad();


        return new AlertDialog.Builder(getActivity()).setTitle(R.string.GPS_Load_Dialog_Title).setView(v).
                setCancelable(false).
                create();


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // bun goes in first, so the progress keys written after it override any same-named keys it
        // holds; type 0 makes the restore redraw the bar as well as the message.
        savedInstanceState.putAll(bun);

        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("type", 0);
        savedInstanceState.putBoolean("start", true);
        savedInstanceState.putString("msg", tv_msg.getText().toString());
        savedInstanceState.putInt("cur_1", pb_1.getProgress());
        savedInstanceState.putInt("tot_1", pb_1.getMax());


    }


    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {

        return new load_Objects(getActivity(), args);
    }


    @Override
    public void onLoadFinished(Loader<String> loader, String data) {

        getLoaderManager().destroyLoader(0);
    }


    void loadFinished(String data) {

        // The loader may already have been destroyed by onLoadFinished, hence the check.
        if (getLoaderManager().getLoader(0) != null) getLoaderManager().destroyLoader(0);

        // A result containing the error string gets a red toast, and any other result a green one.
        if (data.contains(getString(R.string.st_Error)))
            myToast.make_Red(getActivity(), data, Toast.LENGTH_LONG).show();
        else
            myToast.make_Green(getActivity(), data, Toast.LENGTH_LONG).show();

        if ((!bun.getBoolean("import", false)) && (!bun.getBoolean("export", false))) {

            // если работаю с gps_Map и при этом скачиваю БД, то обновлю отметки баз и настройки

            if ((getActivity().getClass().equals(gps_Map.class)) && bun.getBoolean("nav", false) && gps_Map.nav_dbs != null) {

                // bo_dbs[i] is true when database i's path is absent from the nav_DB preference
                // set. The set is then rewritten with only the paths marked false, dropping
                // entries for files no longer listed. Example: set {A, X} and paths [A, B] give
                // bo_dbs [false, true] and a new set {A}.
                gps_Map.bo_dbs = new boolean[gps_Map.nav_dbs.size()];
                ArrayList<String> lst;

                lst = new ArrayList<>(IxsaVio.Options.getStringSet("nav_DB", new HashSet<String>()));
                for (int i = 0; i < gps_Map.bo_dbs.length; i++)
                    gps_Map.bo_dbs[i] = !lst.contains(gps_Map.nav_dbs.get(i).getPath());

                Set<String> set = new HashSet<>();
                for (int i = 0; i < gps_Map.bo_dbs.length; i++) if (!gps_Map.bo_dbs[i])
                    set.add(gps_Map.nav_dbs.get(i).getPath());

                IxsaVio.Options.edit().putStringSet("nav_DB", set).apply();

                ((gps_Map) getActivity()).mapView.invalidate();
            }

            // A null nav_dbs list gets a red warning toast.
            if (gps_Map.nav_dbs == null)
                myToast.make_Red(getActivity(), R.string.GPS_Null_List_DB, Toast.LENGTH_LONG).show();


            // Pog and VstSun hosts rebuild their list adapters, again only on an exact class
            // match.
            if (getActivity().getClass().equals(Pog.class))
                ((Pog) getActivity()).setAdapter();
            if (getActivity().getClass().equals(VstSun.class))
                ((VstSun) getActivity()).setAdapter();

        }


        // After an import, every open navigation database is closed and the list set to null, so
        // gps_Map.nav_dbs reads as null until refilled.
        if (bun.getBoolean("import", false)) {
            // после импорта закрываем все базы навигации

            if (gps_Map.nav_dbs != null)
                for (SQLiteDatabase sqld : gps_Map.nav_dbs)
                    if (sqld != null) sqld.close();

            gps_Map.nav_dbs = null;

        }

        // Cancels only if the dialog still exists.
        if (getDialog() != null) getDialog().cancel();

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }


    /**
     * Copies the arguments into a new static bundle that the next dialog instance reads.
     */
    public static void init(Bundle bunn) {

        bun = new Bundle();
        bun.putAll(bunn);

    }


    /**
     * Type 0 sets the bar and its labels, then falls through to type 1, which writes the message
     * line; type 1 alone keeps the prefix left in st_msg. Example: cur_1 3 and tot_1 8 give
     * 3/8*100 = 37.5, shown as "38%" and "3/ 8", with the second number padded to width 2. A zero
     * maximum shows "100%".
     */
    void setProgress(Bundle bun) {

        switch (bun.getInt("type", 1)) {
            case 0:
                st_msg = bun.getString("msg", "") + " ";
                pb_1.setIndeterminate(false);
                pb_1.setMax(bun.getInt("tot_1"));
                pb_1.setProgress(bun.getInt("cur_1"));

                if (pb_1.getMax() > 0)
                    tv_pb_1_1.setText(String.valueOf(Math.round((double) pb_1.getProgress() / pb_1.getMax() * 100D)).concat("%"));
                else tv_pb_1_1.setText("100%");
                tv_pb_1_2.setText(String.format(Locale.ROOT, "%1d/%2d", pb_1.getProgress(), pb_1.getMax()));

                // здесь не нужно break; - если стоит тип 0, то сразу нужно запустить и тип 1

            case 1:
                // cur_2 follows the prefix, padded to width 2.
                tv_msg.setText(String.format(Locale.ROOT, "%1s%2d", st_msg, bun.getInt("cur_2")));

                break;

        }
    }

}
