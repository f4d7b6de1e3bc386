/*
 * Fetches weather for the active route of gps_Map from a web service as an AsyncTaskLoader, and
 * reports progress through the static handler of frag_Dialog_Load_Meteo. The constructor's Bundle
 * picks the mode. With a negative or absent "pos", it downloads the JSON for the first route point
 * and sends the whole text to the dialog. With pos at zero or above, it downloads each point in
 * turn and takes the section at that index. It then interpolates wind direction, wind speed and
 * temperature between two stored levels at the point's height and writes the results into the
 * route points. Every message carries a "msg" text, and the last message of a run also carries
 * "end".
 */
package ixsavio.gps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import ixsavio.base.F;
import ixsavio.base.R;
import ixsavio.gps.dialogs.frag_Dialog_Load_Meteo;

/**
 * Each instance is fixed to one mode and one set of flags at construction; loadInBackground runs
 * on a worker thread, and its returned string is the loader result.
 */
public class load_Meteo extends AsyncTaskLoader<String> {

    private final Resources res;
    /**
     * Index into names() of each JSON response; a negative value selects the whole-page mode.
     */
    private final int pos_meteo;
    /**
     * Together with bo_U and bo_t, decides whether Vet, U and th of each point are overwritten; a
     * false flag leaves that field as it was.
     */
    private final boolean bo_Vet;
    private final boolean bo_U;
    private final boolean bo_t;
    
    /**
     * Level numbers used as key suffixes such as ddd_FL100; index 0 is the surface and uses the
     * SFC keys instead. The values must rise, so that the downward search in loadInBackground
     * finds the highest level not above a point.
     */
    private final int[] mFL = new int[]{0, 20, 30, 50, 100, 180, 240, 310, 350, 390};


    public load_Meteo(Context context, Bundle bundle) {
        super(context);
        res = context.getResources();

        // A null bundle and missing keys give the same defaults: whole-page mode with all three
        // fields enabled.
        if (bundle != null) {
            pos_meteo = bundle.getInt("pos", -1);
            bo_Vet = bundle.getBoolean("Vet", true);
            bo_U = bundle.getBoolean("U", true);
            bo_t = bundle.getBoolean("t", true);
        }else{
            pos_meteo = -1;
            bo_Vet = true;
            bo_U = true;
            bo_t = true;
        }
    }

    @Override
    public String loadInBackground() {

        StringBuilder stringBuilder = new StringBuilder();

        /*
        Если pos_meteo меньше 0 - грузим всю страницу для первого пункта маршрута
        и передаем ее в frag_Dialog_Load_Meteo
         */

        if (pos_meteo < 0) {

            // Отправим сообщение на экран
            if (frag_Dialog_Load_Meteo.handler != null) {
                // The waiting text goes out before the network call, so the dialog shows it while
                // the request blocks.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", res.getString(R.string.st_Tl_Dialog_pd_spin));
                message.setData(bundle);
                frag_Dialog_Load_Meteo.handler.sendMessage(message);
            }

            // Создаем ссылку для запроса всей страницы
            BufferedReader reader;
            try {
                // The query uses the coordinates of the first point of the active route,
                // concatenated as Java double text.
                URL url = new URL("https://www.avia-meteo.ru/?m=jsn_wt_ga&Lat=" + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.getLatitude() + "&Lon=" + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(0).GP.getLongitude());
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                String line;

                // readLine strips line ends, so each line gets "\n" back and the page keeps its
                // line breaks.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }

                reader.close();
                c.disconnect();
            } catch (IOException e) {
                // On a network failure the partial text is dropped: the empty page makes the
                // dialog show the error and close.
                stringBuilder.setLength(0);
            }

                // Отправим страницу на экран
                if (frag_Dialog_Load_Meteo.handler != null) {
                    // The page travels in the same message as "end", so one message both finishes
                    // the run and delivers the result.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "");
                    bundle.putString("end", "end");
                    bundle.putString("page", stringBuilder.toString());
                    message.setData(bundle);
                    frag_Dialog_Load_Meteo.handler.sendMessage(message);
                }

        } else {
            //    pos_meteo - номер заголовка в json ответе, данные которого нужно обработать

            // Отправим сообщение на экран
            if (frag_Dialog_Load_Meteo.handler != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", res.getString(R.string.st_Dialog_pd_hor_msg));
                message.setData(bundle);
                frag_Dialog_Load_Meteo.handler.sendMessage(message);
            }

            // Ищем метео для каждого пункта по очереди
            BufferedReader reader;
            // Each point gets its own request; a failure is caught per point, reported with that
            // point's Name, and the loop goes on to the next point.
            for (int cikl = 0; cikl < gps_Map.routes.get(gps_Map.N_rou_Active).ppms.size(); cikl++) {

                try {
                    // Возвращает данные в формате json по координатам широта, долгота
                    URL url = new URL("https://www.avia-meteo.ru/?m=jsn_wt_ga&Lat=" + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).GP.getLatitude() + "&Lon=" + gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).GP.getLongitude());
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                    String line;
                    // The builder is reset per point, so the JSON parsed below is only this
                    // point's response; the method therefore returns the most recent response text
                    // that was read.
                    stringBuilder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    c.disconnect();

                    // Отправим сообщение на экран
                    if (frag_Dialog_Load_Meteo.handler != null) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).Name + " - " + res.getString(R.string.st_Ok));
                        message.setData(bundle);
                        frag_Dialog_Load_Meteo.handler.sendMessage(message);
                    }

                    // Переведем результат в json
                    JSONObject js = new JSONObject(stringBuilder.toString());
                    // JSONObject.names returns null for an object with no keys, which is reported
                    // as an error for this point.
                    JSONArray names = js.names();
                    if (names != null) {
                        // An index past the last key is reported as an error for this point rather
                        // than thrown.
                        if ((pos_meteo < names.length())) {
                            // Берем данные для пункта по выбранному заголовку
                            JSONObject js_metar = js.optJSONObject(names.optString(pos_meteo));
                            if (js_metar != null) {
                                PPM routePoint = gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl);

                                // Ищем верхний слой, который не выше высоты пункта
                                int N_layer;
                                // The search walks from the top level down and stops at the first
                                // level whose F.FL height is not above routePoint.H, so N_layer is
                                // the lower bound of the point's band.
                                for (N_layer = 9; N_layer > -1; N_layer--)
                                    if (F.FL(mFL[N_layer]) <= routePoint.H)
                                        break;

                                // The upper bound is the next level, except at level 9, where both
                                // bounds are the same; then layer is 0 and every interpolation
                                // below is skipped, leaving the top-level values.
                                int To_FL = (N_layer > 8 ? 0 : 1) + N_layer;

                                double ddd_FROM = F.FL(mFL[N_layer]);
                                double ddd_To = F.FL(mFL[To_FL]);
                                // layer is the band thickness; the layer > 1 guards below also
                                // keep the later divisions away from zero.
                                double layer = ddd_To - ddd_FROM;

                                // Пустое значение или значение, начинающееся с V, считаем нулем
                                String ddd_s;
                                if (N_layer > 0)
                                    ddd_s = js_metar.optString("ddd_" + "FL" + mFL[N_layer], "");
                                else
                                    ddd_s = js_metar.optString("ddd_" + "SFC", "");
                                double ddd_ = (ddd_s.isEmpty() || ddd_s.startsWith("V")) ? 0 : Double.parseDouble(ddd_s);
                                if (layer > 1) {
                                    String ddd_add = js_metar.optString("ddd_" + "FL" + mFL[To_FL], "");
                                    double layer_add = (ddd_add.isEmpty() || ddd_add.startsWith("V")) ? 0 : Double.parseDouble(ddd_add);
                                    // The difference is wrapped into -180..180 so the turn goes
                                    // the short way. Example: from 350 to 10, push is -340 and
                                    // becomes 20; from 10 to 350, push is 340 and becomes -20.
                                    double layer_push = layer_add - ddd_;
                                    if (layer_push > 180) layer_push = -(360 - layer_push);
                                    if (layer_push < -180) layer_push = 360 - Math.abs(layer_push);

                                    // The value is interpolated linearly by the point's share of
                                    // the band: with H a quarter of the way up, 350 and a push of
                                    // 20 give 355. The result is then passed through F.to360.
                                    ddd_ = ddd_ + ((routePoint.H - ddd_FROM) / layer) * layer_push;
                                    ddd_ = F.to360(ddd_);
                                }

                                // The converted direction is rounded to a whole number before
                                // being stored in Vet.
                                if (bo_Vet)
                                    // Переведем метеоветер в навигационный
                                    routePoint.Vet = (int) Math.round(F.toVeter(ddd_, "\u043c\u0435\u0442", "\u043d\u0430\u0432"));

                                // Скорость ветра
                                double ff_;
                                // A missing speed becomes 0 before parsing. A non-numeric value
                                // throws NumberFormatException, which the outer catch reports as
                                // an error for this point, but Vet may already have been written.
                                if (N_layer > 0)
                                    ff_ = Double.parseDouble(js_metar.optString("ff_" + "FL" + mFL[N_layer], "").equals("") ? "0" : js_metar.optString("ff_" + "FL" + mFL[N_layer], ""));
                                else
                                    ff_ = Double.parseDouble(js_metar.optString("ff_" + "SFC", "").equals("") ? "0" : js_metar.optString("ff_" + "SFC", ""));
                                if (layer > 1) {
                                    double layer_add = Double.parseDouble(js_metar.optString("ff_" + "FL" + mFL[To_FL], "").equals("") ? "0" : js_metar.optString("ff_" + "FL" + mFL[To_FL], ""));
                                    // Speed uses the same fraction of the band as direction, but
                                    // without wraparound.
                                    ff_ = ff_ + ((routePoint.H - ddd_FROM) / layer) * (layer_add - ff_);
                                }

                                if (bo_U) {
                                    // Переведем км/ч в м/с
                                    routePoint.U = F.toU(ff_, "km/h", "m/s");
                                }

                                // Температура, 300 - нет данных
                                double tt_;
                                // 300 marks a missing temperature; any value of 200 or more is
                                // treated as missing below.
                                if (N_layer > 0)
                                    tt_ = Double.parseDouble(js_metar.optString("TMP_" + "FL" + mFL[N_layer], "").equals("") ? "300" : js_metar.optString("TMP_" + "FL" + mFL[N_layer], ""));
                                else
                                    tt_ = Double.parseDouble(js_metar.optString("TMP_" + "SFC", "").equals("") ? "300" : js_metar.optString("TMP_" + "SFC", ""));
                                if (layer > 1) {
                                    double layer_add = Double.parseDouble(js_metar.optString("TMP_" + "FL" + mFL[To_FL], "").equals("") ? "300" : js_metar.optString("TMP_" + "FL" + mFL[To_FL], ""));
                                    // The value is interpolated only when both levels have data.
                                    // If only the lower one does, its value is kept. If the lower
                                    // one is missing, tt_ stays 300 and th is left untouched.
                                    if (layer_add < 200 && tt_ < 200)
                                        tt_ = tt_ + ((routePoint.H - ddd_FROM) / layer) * (layer_add - tt_);
                                }

                                if (bo_t) {
                                    // Записываем температуру, только если данные есть
                                    if (tt_ < 200) {
                                        // Округляем до целых градусов, что бы выдать значение
                                        routePoint.th = String.valueOf(Math.round(F.toT(tt_, "C", F.getT())));
                                    }
                                }
                            } else {
                                // Отправим сообщение на экран
                                if (frag_Dialog_Load_Meteo.handler != null) {
                                    // Reached when the key at pos_meteo exists but its value is
                                    // not a JSON object.
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).Name + " - " + res.getString(R.string.st_Error));
                                    message.setData(bundle);
                                    frag_Dialog_Load_Meteo.handler.sendMessage(message);
                                }
                            }
                        } else {
                            // Отправим сообщение на экран
                            if (frag_Dialog_Load_Meteo.handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).Name + " - " + res.getString(R.string.st_Error));
                                message.setData(bundle);
                                frag_Dialog_Load_Meteo.handler.sendMessage(message);
                            }
                        }
                    } else {
                        // Отправим сообщение на экран
                        if (frag_Dialog_Load_Meteo.handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).Name + " - " + res.getString(R.string.st_Error));
                            message.setData(bundle);
                            frag_Dialog_Load_Meteo.handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Отправим сообщение на экран
                    if (frag_Dialog_Load_Meteo.handler != null) {
                        // This catch covers network, JSON parse, number parse and array index
                        // failures for the current point only.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", gps_Map.routes.get(gps_Map.N_rou_Active).ppms.get(cikl).Name + " - " + res.getString(R.string.st_Error));
                        message.setData(bundle);
                        frag_Dialog_Load_Meteo.handler.sendMessage(message);
                    }
                }
            }

            // Написать на экран сообщение о завершении работы
            if (frag_Dialog_Load_Meteo.handler != null) {
                // Sent after all points, even if each of them failed; in this mode the message
                // carries no "page".
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", "");
                bundle.putString("end", "end");
                message.setData(bundle);
                frag_Dialog_Load_Meteo.handler.sendMessage(message);
            }
        }

        // In whole-page mode this is the page, empty after a failure; otherwise it is the last
        // response read, or empty if the route has no points.
        return stringBuilder.toString();
    }
}
