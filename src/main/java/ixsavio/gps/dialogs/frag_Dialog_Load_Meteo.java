/*
 * Shows a dialog that runs a weather loader, follows its progress through a static Handler and
 * then lets the user pick a forecast time. The first load runs with an empty bundle. When it ends,
 * the handler turns the returned JSON page into one list row per key, giving the UTC and local
 * time. Tapping a row starts a second load with the row index and the three switch states. When
 * that load ends, the handler updates a gps_Route host, may open the file dialog, and closes. The
 * bundle, title, message and list rows survive rotation through onSaveInstanceState.
 */
package ixsavio.gps.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.base.dialogs.frag_Dialog_Load_Files;
import ixsavio.base.myToast;
import ixsavio.gps.gps_Map;
import ixsavio.gps.gps_Route;
import ixsavio.gps.load_Meteo;

/**
 * Диалог загрузки метео
 *
 */

public class frag_Dialog_Load_Meteo extends DialogFragment
        implements LoaderManager.LoaderCallbacks<String> {


    ProgressBar pb_Msg;
    TextView tv_Msg;
    Switch sw_Vet, sw_U, sw_t;
    ListView lv;
    ArrayAdapter<String> adapter;

    String st_title;
    /**
     * Loader arguments: a "pos" key of zero or more marks a request for a chosen time, and its
     * absence marks the first request for the whole route.
     */
    Bundle bun;
    /**
     * Replaced on each onCreateDialog, so messages reach the dialog created last; results are read
     * only from its messages, never from onLoadFinished.
     */
    public static Handler handler;


    /**
     * Parses the day.month.year string rebuilt from each JSON key; sdf_ee then formats that date
     * as a short weekday name in the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf_data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf_ee = new SimpleDateFormat("EE", Locale.getDefault());


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v;
        @SuppressLint("InflateParams") LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") LinearLayout dialogView = new LinearLayout(getActivity());
        v = inflater.inflate(R.layout.dialog_route_meteo, dialogView, false);
        pb_Msg = (ProgressBar) v.findViewById(R.id.pb_Msg);
        tv_Msg = (TextView) v.findViewById(R.id.tv_Msg);
        lv = (ListView) v.findViewById(R.id.lv);
        sw_Vet = (Switch) v.findViewById(R.id.sw_Vet);
        sw_U = (Switch) v.findViewById(R.id.sw_U);
        sw_t = (Switch) v.findViewById(R.id.sw_T);

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // A fresh bundle holds only the chosen row and switch states, so the handler takes
                // the per-stage branch when this load ends.
                bun = new Bundle();
                bun.putInt("pos", pos);
                bun.putBoolean("Vet", sw_Vet.isChecked());
                bun.putBoolean("U", sw_U.isChecked());
                bun.putBoolean("t", sw_t.isChecked());
                st_title = getString(R.string.st_Tl_Dialog_pd_hor);
                getDialog().setTitle(st_title);
                setVisibility(0);
                adapter.clear();
                startLoad();

            }

        });


        bun = new Bundle();
        st_title = getString(R.string.GPS_Load_Dialog_Title);

        // рисуем сохранённое при перевороте
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            // Restores the loader arguments, so a request for a chosen time keeps its "pos" after
            // rotation.
            bun.putAll(savedInstanceState);

            tv_Msg.setText(bun.getString("msg", ""));
            ArrayList<String> lst = bun.getStringArrayList("lv");
            // Rows are saved only when the list had any, so their absence means a load was still
            // running.
            if (lst != null) {
                for (String lv : lst) adapter.add(lv);
                setVisibility(1);
            } else {
                setVisibility(0);
                // initLoader without forceLoad reconnects to the loader kept by LoaderManager
                // instead of starting a new request.
                getLoaderManager().initLoader(0, bun, this);
            }

            st_title = bun.getString("title");

        } else {      // запускаем загрузку

            setVisibility(0);
            startLoad();

        }


        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {


                // Messages that arrive after the dialog is gone are ignored.
                if (getDialog() == null) return false;

                tv_Msg.setText(msg.getData().getString("msg", ""));

                Iterator<String> it_Json;
                TimeZone tz;
                double tim = 0;


                // Only a message with a non-empty "end" value goes further; any other message just
                // updates the text line.
                if (msg.getData().getString("end", "").length() < 1) return false;

                // если не спрашиваем погоду по часам, а берём на весь маршрут, то вот там её и прорисуем
                if (bun.getInt("pos", -1) < 0) {
                    st_title = msg.getData().getString("page");
                    if (st_title == null || st_title.isEmpty()) {
                        myToast.make_Red(getActivity(), getString(R.string.st_Pog_No_Internet_Error), Toast.LENGTH_SHORT).show();
                        st_title = "";
                        getDialog().cancel();
                        return false;
                    } else try {

                        // Each key is read as yyyyMMddHH: characters 0–4 year, 4–6 month, 6–8 day,
                        // 8–10 UTC hour. A key that is too short or does not parse throws into the
                        // catch below, which drops the whole list and cancels the dialog.
                        it_Json = new JSONObject(st_title).keys();

                        StringBuilder stb;
                        Date date;

                        while (it_Json.hasNext()) {
                            // st_title is reused here as the current key and gets the real title
                            // only after the loop.
                            st_title = it_Json.next();
                            tim = Integer.parseInt(st_title.substring(8, 10));
                            stb = new StringBuilder(st_title.substring(6, 8)).append(".").append(st_title.substring(4, 6)).append(".").append(st_title.substring(0, 4));

                            date = sdf_data.parse(stb.toString());

                            if (date != null) {

                                // Each row reads date, weekday and UTC time, then local time with
                                // any day-shift label.
                                stb.append(", ").append(sdf_ee.format(date)).append(", ").append(F.TimeToStr(tim, 2, true)).append(getString(R.string.wx_time_UTC)).append("\n");

                            } else {
                                adapter.add(getString(R.string.st_No_Data));
                                continue;
                            }

                            // Adds the zone's raw offset in hours. Example: hour 21 with +3 h
                            // gives 24, which becomes 0 with the plus-day label; hour 1 with −5 h
                            // gives −4, which becomes 20 with the minus-day label.
                            tz = TimeZone.getDefault();
                            tim += tz.getRawOffset() / (3600.0f * 1000.0f); // переводим в местное


                            String ss = "";
                            if (tim >= 24) {
                                ss = getString(R.string.plus_Day);
                                tim -= 24;
                            }
                            if (tim < 0) {
                                ss = getString(R.string.minus_Day);
                                tim += 24;
                            }
                            stb.append(F.TimeToStr(tim, 2, true)).append(getString(R.string.wx_time_loc)).append(ss);


                            adapter.add(stb.toString());

                        }

                    } catch (Exception e) {
                        myToast.make_Red(getActivity(), getString(R.string.st_Pog_No_Internet_Error), Toast.LENGTH_SHORT).show();
                        st_title = "";
                        getDialog().cancel();
                        return false;
                    }

                    // Switches to the list view, which also shows the switches, under the
                    // time-choice title.
                    adapter.notifyDataSetChanged();

                    setVisibility(1);
                    st_title = getString(R.string.st_Tl_Dialog_Meteo);

                    getDialog().setTitle(st_title);

                } else {  // погоду запросили по Этапам и её уже запихнули в ppm. Теперь выходим и рисуем то, что получилось.
                    // Runs only for an exact gps_Route host: it clears need_Save, calls set_LZP
                    // and puts the point data back into the activity.
                    if (getActivity().getClass().equals(gps_Route.class)) {
                        ((gps_Route) getActivity()).need_Save = false;
                        ((gps_Route) getActivity()).route.set_LZP(getActivity());
                        ((gps_Route) getActivity()).put_PPM_to_Data();
                    }


                    // Opens the file dialog only when the active route has a name; its arguments
                    // go through the static init rather than setArguments.
                    if (!gps_Map.routes.get(gps_Map.N_rou_Active).name.isEmpty()) {

                        Bundle args = new Bundle();
                        args.putInt("id", 4);
                        args.putInt("mode", 0);
                        frag_Dialog_Load_Files.init(args);

                        DialogFragment dlg = new frag_Dialog_Load_Files();
                        dlg.show(getFragmentManager(), "frag_Dialog_Load_Files");

                    }

                    // The dialog closes whether or not the file dialog was opened.
                    getDialog().cancel();

                    return false;

                }


                return false;

            }
        });


        // Not cancelable, so only the Cancel button or the handler closes it; Cancel destroys
        // loader 0 before closing.
        return new AlertDialog.Builder(getActivity()).setView(v).setTitle(st_title).
                setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        getLoaderManager().destroyLoader(0);
                        dialog.cancel();

                    }
                }).setCancelable(false).
                create();


    }

    /**
     * bun goes in first, so the title and msg written after it replace any same-named keys it
     * carried from an earlier restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putAll(bun);
        savedInstanceState.putString("title", st_title);
        savedInstanceState.putString("msg", tv_Msg.getText().toString());

        if (adapter.getCount() > 0) {
            ArrayList<String> lst = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++)
                lst.add(adapter.getItem(i));
            savedInstanceState.putStringArrayList("lv", lst);
        }

    }

    /**
     * initLoader reuses an existing loader 0 and ignores the new bundle, so this relies on loader
     * 0 having been destroyed; forceLoad then starts the work at once.
     */
    void startLoad() {
        getLoaderManager().initLoader(0, bun, this).forceLoad();
    }


    /**
     * 0 shows the progress bar and message, 1 shows the list and switches, and any other value
     * changes nothing.
     */
    void setVisibility(int vis) {

        switch (vis) {
            case 0:

                tv_Msg.setVisibility(View.VISIBLE);
                pb_Msg.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                sw_Vet.setVisibility(View.GONE);
                sw_U.setVisibility(View.GONE);
                sw_t.setVisibility(View.GONE);
                break;

            case 1:

                tv_Msg.setVisibility(View.GONE);
                pb_Msg.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                sw_Vet.setVisibility(View.VISIBLE);
                sw_U.setVisibility(View.VISIBLE);
                sw_t.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {


        // Each loader gets the bundle passed to initLoader, which is bun at that moment.
        return new load_Meteo(getActivity(), args);
    }


    @Override
    public void onLoadFinished(Loader<String> loader, String data) {

        // Destroys loader 0 so the next startLoad creates a new loader with the current bundle.
        getLoaderManager().destroyLoader(0);

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
}
