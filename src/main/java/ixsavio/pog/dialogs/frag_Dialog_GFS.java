/*
 * Lists the GFS forecast times held for one waypoint and, when one is picked, opens Rez with a
 * long text report for that time. init puts the input bundle and waypoint into static fields
 * before the dialog is shown. onCreateDialog parses the bundle's "GFS" JSON, whose keys are times
 * laid out as yyyyMMddHH, into one flat Bundle per key. It builds each list line with UTC, local
 * and airfield time and stores a pressure trend in each Bundle. getGFS then turns the picked
 * Bundle into the report, section by section, and onSaveInstanceState writes the bundle and
 * waypoint back so a recreated dialog can rebuild them.
 */
package ixsavio.pog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.gps.WP;
import ixsavio.gps.gps_Map;
import ixsavio.ras.Rez;

/**
 * Dialog data lives in static fields, so a later init call replaces what an already open dialog
 * reads when an item is clicked.
 */
public class frag_Dialog_GFS extends DialogFragment {

    /**
     * Copy of the bundle given to init, holding the "GFS" JSON, the list title and the "begin"
     * text put before each report; shared by every instance and replaced by each init or restore.
     */
    static Bundle bun;
    /**
     * Waypoint the forecast is for; its Sign, Freq, H and GP feed the titles, the airfield-time
     * columns, QFE and the sun times in getGFS.
     */
    static WP curWP;
    JSONObject j_all;
    /**
     * Set true by init and by a list click, and false by the Close button.
     */
    static public boolean visible;
    /**
     * One flattened Bundle per JSON key, added in the same order as the list lines, so a clicked
     * item index selects its Bundle directly.
     */
    ArrayList<Bundle> al_JSON;
    /**
     * Chooses Syn_share over Syn_eng for the pressure-system line in getGFS.
     */
    boolean bo_ru;
    /**
     * Levels listed at the end of the report. A negative entry means its wind and temperature are
     * parsed out of the WIND_T text at the absolute level; a positive entry reads the ddd_FL,
     * ff_FL and TMP_FL keys named with that level.
     */
    int[] list_FL={-10,-20,-30,-50,-60,-80,-100,-140,-180,240,310,350,390};
    /**
     * Parses the dd.MM.yyyy text built from each key so the day name can be formatted; getGFS
     * expects Day_p in the same layout.
     */
    SimpleDateFormat sdf_data = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the statics may not hold this dialog's data, so the bundle and waypoint
        // are rebuilt from the keys onSaveInstanceState wrote; missing keys give empty strings and
        // zeros.
        if(savedInstanceState!=null) {
            bun=new Bundle(savedInstanceState);
            curWP=new WP();
            curWP.Sign=bun.getString("wp_iD", "");
            curWP.Name=bun.getString("wp_Name", "");
            curWP.Freq=bun.getString("wp_Freq", "");
            curWP.GP =new GeoPoint(bun.getDouble("wp_Lat", 0), bun.getDouble("wp_Lon", 0));
            curWP.H =bun.getInt("wp_H", 0);
        }

        String qu=IxsaVio.Options.getString("Lang", "ru");
        // A null option counts as not Russian.
        bo_ru = qu!=null && qu.contains("ru");

        ArrayList<String> al = new ArrayList<>();
        try {
            // Any failure in this block, such as bad JSON, a key shorter than ten characters, or a
            // non-numeric hour or QNH, lands in the catch, which empties the list so the dialog
            // shows only the no-internet message.
            j_all =new JSONObject(bun.getString("GFS", "{}"));
            Iterator<String> keys=j_all.keys();
            al_JSON=new ArrayList<Bundle>();
            int prev_QNH=0;
            SimpleDateFormat sdf=new SimpleDateFormat("EE", Locale.getDefault());
            while(keys.hasNext()){
                String key=keys.next();
                // A value that is not an object gives an empty Bundle, so al_JSON still gets one
                // entry per key and stays aligned with al.
                Bundle b=parse_JSON(j_all.optJSONObject(key));
                al_JSON.add(b);
                StringBuilder sb_time=new StringBuilder();
                // The first eight key characters are reordered into dd.MM.yyyy and characters 8
                // and 9 give the UTC hour.
                double usb_Time=Integer.parseInt(key.substring(8,10));
                sb_time.append(key.substring(6,8)).append(".").append(key.substring(4,6)).append(".").append(key.substring(0,4));
                Date day=sdf_data.parse(sb_time.toString());
                // The line starts with the date, the short day name and the UTC hour.
                if(day!=null) sb_time.append(", ").append(sdf.format(day)).append(", ").append(F.TimeToStr(usb_Time,2,true)).append(getString(R.string.wx_time_UTC)).append("\n");
                else {
                    al.add(getString(R.string.st_No_Data));
                    continue;
                }
                // getRawOffset leaves out daylight saving, so this is standard zone time. Example:
                // hour 21 with offset +3 gives 24, wrapped to 0 with the plus-day mark; hour 0
                // with offset -5 gives -5, wrapped to 19 with the minus-day mark. Only one day of
                // wrap is handled.
                int diff = TimeZone.getDefault().getRawOffset();
                float utc = diff / 3600000.0f;
                usb_Time= usb_Time + utc;
                String sDay="";
                if (usb_Time>=24) {
                    usb_Time = usb_Time - 24;
                    sDay=getString(R.string.plus_Day);
                }
                if (usb_Time<0) {
                    usb_Time = usb_Time + 24;
                    sDay=getString(R.string.minus_Day);
                }
                sb_time.append(F.TimeToStr(usb_Time,2,true)).append(getString(R.string.wx_time_loc)).append(sDay);
                // When the waypoint has Freq, F.parseTime turns it into an hour offset for
                // airfield time, and the wrap starts again from the UTC hour, not from the local
                // time.
                if(!curWP.Freq.isEmpty()) {
                    usb_Time=Integer.parseInt(key.substring(8,10));
                    double ws=F.parseTime(curWP.Freq);
                    usb_Time+=ws;
                    sDay="";
                    if (usb_Time>=24) {
                        usb_Time = usb_Time - 24;
                        sDay=getString(R.string.plus_Day);
                    }
                    if (usb_Time<0) {
                        usb_Time = usb_Time + 24;
                        sDay=getString(R.string.minus_Day);
                    }
                    sb_time.append(", ").append(F.TimeToStr(usb_Time,2,true)).append(getString(R.string.wx_time_airfield)).append(sDay);
                }
                // prev_QNH holds the last QNH seen, so BARO_TR is the change from it; the first
                // entry gets no trend. Example: 1012 then 1015 stores 3 on the second entry.
                // Integer.parseInt means a decimal QNH throws and empties the whole list.
                String sQNH=al_JSON.get(al_JSON.size()-1).getString("QNH", "");
                if(!sQNH.isEmpty()) {
                    int QNH=Integer.parseInt(sQNH);
                    if(al_JSON.size()>1) al_JSON.get(al_JSON.size()-1).putString("BARO_TR", String.valueOf(QNH-prev_QNH));
                    prev_QNH=QNH;
                }
                String mtaf=al_JSON.get(al_JSON.size()-1).getString("MINITAF", "");
                // A MINITAF summary, when present, goes on its own line under the times.
                if(!mtaf.isEmpty()) sb_time.append("\n").append(mtaf);
                al.add(sb_time.toString());
            }
        } catch (Exception e) {
            al.clear();
        }
        final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        // Falls back to the waypoint Sign when the bundle has no "title".
        builder.setTitle(getString(R.string.Pog_GFS_Title)+" "+bun.getString("title", curWP.Sign));


        if(al.isEmpty()){
            // Reached when the JSON had no keys or any step above threw.
            builder.setMessage(R.string.st_Pog_No_Internet_Error);
        } else {
            builder.setItems(al.toArray(new String[0]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    visible=true;
                    Intent intent = new Intent(getActivity(), Rez.class);
                    intent.putExtra("Title", "GFS - "+curWP.Sign+" "+curWP.Name);
                    // The report is bun's "begin" text followed by getGFS for the Bundle at the
                    // clicked index, which relies on al and al_JSON sharing one order.
                    intent.putExtra("Rez", bun.getString("begin","")+getGFS(al_JSON.get(item)));
                    // The class is compared exactly, so a subclass of gps_Map does not get its
                    // bo_activity flag set.
                    if (getActivity().getClass().equals(gps_Map.class)) {
                        ((gps_Map) getActivity()).bo_activity = true;
                    }
                    startActivity(intent);
                }
            });
        }
        builder.setNegativeButton(R.string.st_Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                visible=false;
                dialog.cancel();
            }
        });
        builder.setCancelable(false);

        return builder.create();


    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys here must match those read back in onCreateDialog; bun is copied in as well so
        // "GFS", "title" and "begin" survive recreation.
        outState.putAll(bun);
        outState.putString("wp_iD", curWP.Sign);
        outState.putString("wp_Name", curWP.Name);
        outState.putString("wp_Freq", curWP.Freq);
        outState.putDouble("wp_Lat",curWP.GP.getLatitude());
        outState.putDouble("wp_Lon",curWP.GP.getLongitude());
        outState.putInt("wp_H",curWP.H);

    }

    /**
     * Must run before the dialog is shown, since onCreateDialog reads bun and curWP without null
     * checks when there is no saved state. The bundle is copied; the waypoint object is kept as
     * given.
     */
    public static void init(Bundle bundle, WP wp){
        bun=new Bundle(bundle);
        curWP=wp;
        visible=true;
    }

    /**
     * Flattens one level of a JSON object into string entries; nested objects or arrays are stored
     * as their JSON text by optString.
     */
    Bundle parse_JSON(JSONObject j){
        Bundle b=new Bundle();
        if(j==null) return b;
        Iterator<String> keys=j.keys();
        while(keys.hasNext()){
            String key=keys.next();
            b.putString(key, j.optString(key));
        }
        return b;
    }

    /**
     * Builds the report for one flat forecast Bundle. usb_Time is reused for hour, wind speed,
     * visibility, temperature and index values, and ws for gusts and level winds, so each section
     * sets them before use. A missing key skips its section or marks it unknown; number parse
     * failures are not caught here.
     */
    String getGFS(Bundle bu){
        StringBuilder sb = new StringBuilder();
        String day,sd;
        double usb_Time,ws;
        // A missing Hour_p defaults to 0, but an empty stored hour or an empty Day_p turns the
        // whole report into the no-place message.
        String sHour=bu.getString("Hour_p", "0");
        day = bu.getString("Day_p", "");
        if (day.isEmpty() || sHour.isEmpty()) return getString(R.string.st_Pog_No_Place);

        // Same local-time wrap as the list lines: hour plus raw zone offset, folded into 0..24
        // with a day mark.
        usb_Time = Double.parseDouble(sHour);
        int diff = TimeZone.getDefault().getRawOffset();
        float utc = diff / 3600000.0f;
        usb_Time = usb_Time + utc;

        String sDay="";
        if (usb_Time>=24) {
            usb_Time = usb_Time - 24;
            sDay=getString(R.string.plus_Day);
        }
        if (usb_Time<0) {
            usb_Time = usb_Time + 24;
            sDay=getString(R.string.minus_Day);
        }

        // The raw Hour_p text is shown before :00, so a stored 6 prints as 6:00(UTC).
        sb.append(getString(R.string.gfs_Forecast_on)).append(" ").append(bu.getString("Day_p","")).append(", ").append(sHour);
        sb.append(":00(UTC), ").append(F.TimeToStr(usb_Time,2,true)).append(getString(R.string.wx_time_loc)).append(sDay);

        if(!curWP.Freq.isEmpty()) {
            usb_Time=Double.parseDouble(sHour);
            ws=F.parseTime(curWP.Freq);
            usb_Time=usb_Time+ws;

            sDay="";
            if (usb_Time>=24) {
                usb_Time = usb_Time - 24;
                sDay=getString(R.string.plus_Day);
            }
            if (usb_Time<0) {
                usb_Time = usb_Time + 24;
                sDay=getString(R.string.minus_Day);
            }
            sb.append(", ").append(F.TimeToStr(usb_Time,2,true)).append(getString(R.string.wx_time_airfield)).append(sDay);

        }
        sb.append(".").append("\n");

        if(bo_ru)
        { String s=bu.getString("Syn_share","").trim();
            if(!s.isEmpty()) sb.append("\n").append(getString(R.string.gfs_Baro_system)).append(" ").append(s).append(".");}
        else
        { String s=bu.getString("Syn_eng","").trim();
            if(!s.isEmpty()) sb.append("\n").append(getString(R.string.gfs_Baro_system)).append(" ").append(s).append(".");}
        // usb_Time now holds the mean wind and ws the gust, both in m/s; a missing value counts as
        // 0.
        sd = bu.getString("ff","").trim();
        usb_Time=0;
        if(!sd.isEmpty()) usb_Time=Double.parseDouble(sd);

        sd = bu.getString("gg","").trim();
        ws=0;
        if(!sd.isEmpty()) ws=Double.parseDouble(sd);

        sd = bu.getString("ddd", "").trim();
        sb.append("\n").append(getString(R.string.st_Wind)).append(": ");
        // Zero speed is tested first, so a missing ff prints calm even when a direction is stored.
        if (usb_Time==0) sb.append(getString(R.string.st_Calm));
        else if (sd.isEmpty()) sb.append(getString(R.string.wx_wind_no_dir));
        else if (sd.contains("НСТ") || sd.contains("VRB")) sb.append(getString(R.string.wx_wind_vrb));
        else sb.append(sd).append("°");
        if (usb_Time!=0) {
            sb.append(" - ");
            // A negative speed is printed as unknown; a positive one is rounded and shown in m/s
            // with km/h and knots from F.toU.
            if (usb_Time<0) sb.append(getString(R.string.wx_wind_no_speed));
            else sb.append(Math.round(usb_Time)).append(getString(R.string.st_ms)).append(" (").append(
                    Math.round(F.toU(usb_Time, "m/s", "km/h"))).append(getString(R.string.st_kmh)).append(", ").append(
                    Math.round(F.toU(usb_Time, "m/s", "kt"))).append(getString(R.string.st_kt)).append(")");
        }
        sb.append(".");

        // Gusts are printed only when above zero.
        if (ws>0) sb.append(" ").append(getString(R.string.wx_wind_gusts)).append(" ").append(Math.round(ws)).append(getString(R.string.st_ms)).append(" (").append(Math.round(
                F.toU(ws, "m/s", "km/h"))).append(getString(R.string.st_kmh)).append(", ").append(Math.round(
                F.toU(ws, "m/s", "kt"))).append(getString(R.string.st_kt)).append(")").append(".");

        sd = bu.getString("SQ","").trim();
        if(!sd.isEmpty())
        {
            // SQ is printed as a maximum wind in the same three units.
            usb_Time = Double.parseDouble(sd);
            sb.append("\n").append(getString(R.string.gfs_max_u)).append(" ").append(Math.round(usb_Time)).append(getString(R.string.st_ms)).append(" (").append(Math.round(
                    F.toU(usb_Time, "m/s", "km/h"))).append(getString(R.string.st_kmh)).append(", ").append(Math.round(
                    F.toU(usb_Time, "m/s", "kt"))).append(getString(R.string.st_kt)).append(")").append(".");
        }


        sd=bu.getString("VIS_str", "").trim();
        if(!sd.isEmpty()) {
            sb.append("\n").append(getString(R.string.wx_vis_vis)).append(" ");
            // KM is checked before M because a KM value also ends with M. Examples: 5KM gives
            // 5000, 800M gives 800, and a bare 9999 stays 9999; 9999 or more prints as more than
            // 10 km.
            usb_Time= sd.endsWith("KM") ? Integer.parseInt(sd.substring(0, sd.length()-2)) * 1000 : sd.endsWith("M") ? Integer.parseInt(sd.substring(0, sd.length()-1)) : Integer.parseInt(sd);
            if (usb_Time>=9999) sb.append(getString(R.string.wx_more_10km)).append(getString(R.string.st_km));
            else sb.append(Math.round(usb_Time)).append(getString(R.string.st_m));
            sb.append(".");
        }
        sd=bu.getString("tempo_vis_str", "").trim();
        if(!sd.isEmpty()) {
            sb.append("\n").append(getString(R.string.gfs_vis_min)).append(" ");
            // Same unit parsing and 9999 cut-off as VIS_str, labelled as minimum visibility.
            usb_Time=sd.endsWith("KM") ? Integer.parseInt(sd.substring(0, sd.length()-2)) * 1000 : sd.endsWith("M") ? Integer.parseInt(sd.substring(0, sd.length()-1)) : Integer.parseInt(sd);
            if (usb_Time>=9999) sb.append(getString(R.string.wx_more_10km)).append(getString(R.string.st_km));
            else sb.append(Math.round(usb_Time)).append(getString(R.string.st_m));
            sb.append(".");
        }
        sd=bu.getString("weather_str", "").trim();
        if (!sd.isEmpty()) {//текущая погода
            sb.append("\n").append(getString(R.string.wx_events)).append(" ").append(F.WX(sd, getResources()));
            // tempo_w is shown only when weather_str is present.
            sd=bu.getString("tempo_w","").trim();
            if (!sd.isEmpty()) sb.append(" ").append(getString(R.string.wx_tempo)).append(" ").append(F.WX(sd, getResources()));
        }

        // The three layers are joined with no separator; the regex splits them again because each
        // layer ends with digits/digits and the next begins with a letter or space.
        String clouds=bu.getString("cloud_low","").trim()+bu.getString("cloud_mid","").trim()+bu.getString("clouds_h_str","").trim();
        sb.append("\n").append(getString(R.string.wx_clouds));

        if (!clouds.isEmpty()) {
            // Group 1 is the run of capitals and spaces before the heights, groups 2 and 3 the
            // lower and upper heights. Each word test needs a trailing space, so a word written
            // straight against the digits, as in SCT007, adds no label.
            Pattern patt = Pattern.compile("([A-Z ]+?)(\\d{2,5})/(\\d{2,5})", Pattern.DOTALL);
            Matcher matcher = patt.matcher(clouds);
            //SCT007/020...BKN020/042...OVC045/142...FEW145/190...SCT190/250
            while (matcher.find()) {
                sb.append(" ");
                sd=matcher.group(1);
                if(sd!=null && sd.contains("FEW ")) sb.append(getString(R.string.gfs_few_clouds));
                if(sd!=null && sd.contains("SCT ")) sb.append(getString(R.string.gfs_sct_clouds));
                if(sd!=null && sd.contains("BKN ")) sb.append(getString(R.string.gfs_bkn_clouds));
                if(sd!=null && sd.contains("OVC ")) sb.append(getString(R.string.gfs_ovc_clouds));
                if(sd!=null && sd.contains("ISOL ")) sb.append(getString(R.string.gfs_isol_clouds));
                if(sd!=null && sd.contains("OCNL ")) sb.append(getString(R.string.gfs_ocnl_clouds));
                if(sd!=null && sd.contains("FRQ ")) sb.append(getString(R.string.gfs_frq_clouds));
                sb.append(", ");
                if(sd!=null && sd.contains("CI ")) sb.append(getString(R.string.gfs_cloud_ci));
                if(sd!=null && sd.contains("CS ")) sb.append(getString(R.string.gfs_cloud_cs));
                if(sd!=null && sd.contains("AC ")) sb.append(getString(R.string.gfs_cloud_ac));
                if(sd!=null && sd.contains("AS ")) sb.append(getString(R.string.gfs_cloud_as));
                if(sd!=null && sd.contains("SC ")) sb.append(getString(R.string.gfs_cloud_sc));
                if(sd!=null && sd.contains("ST ")) sb.append(getString(R.string.gfs_cloud_st));
                if(sd!=null && sd.contains("NS ")) sb.append(getString(R.string.gfs_cloud_ns));
                // The leading space keeps TCU from also being labelled as CU; TCU has its own test
                // below.
                if(sd!=null && sd.contains(" CU ")) sb.append(getString(R.string.gfs_cloud_cu));
                if(sd!=null && sd.contains("TCU ")) sb.append(getString(R.string.gfs_cloud_tcu));
                if(sd!=null && sd.contains("CB ")) sb.append(getString(R.string.gfs_cloud_cb));
                sb.append(", ");
                sd=matcher.group(2);
                int h1 = 0;
                if (sd!=null && !sd.isEmpty())h1 = Integer.parseInt(sd);
                sd=matcher.group(3);
                int h2 = 0;
                if (sd!=null && !sd.isEmpty())h2 = Integer.parseInt(sd);
                // Example: BKN SC 020/042 gives the broken and SC labels, then heights 20 and 42
                // labelled in metres.
                sb.append(String.format(Locale.getDefault(), getString(R.string.gfs_h1_h2), h1, getString(R.string.st_m), h2, getString(R.string.st_m))).append(".");
            }
        } else sb.append(" ").append(getString(R.string.gfs_sky_clear));

        //Опасные явления на маршруте
        sd=bu.getString("FR","").trim();
        if(!sd.isEmpty()) {
            // FR text is printed as given, without decoding.
            sb.append("\n").append(getString(R.string.gfs_events_flight)).append(" ").append(sd).append(".");
        }

        sd = bu.getString("t_air","").trim();
        // 300 marks a missing temperature; usb_Time keeps the air temperature until the QNH
        // section reads it for QFE, so nothing in between may reuse it.
        usb_Time=300;
        sb.append("\n").append(getString(R.string.tl_Razm_T)).append(": ");
        if (!sd.isEmpty()) {
            usb_Time=Double.parseDouble(sd);
            if (usb_Time>0) sb.append("+");
            sb.append(sd).append("°C");
        } else sb.append(getString(R.string.wx_wind_no_tem));

        sd = bu.getString("Td2m","").trim(); //ТОЧКА РОСЫ
        sb.append(" ").append(getString(R.string.wx_Td)).append(" ");
        // The plus sign is added only when the air temperature is above zero and the dew point has
        // no leading minus.
        if (!sd.isEmpty()) { if (usb_Time>0 && !sd.startsWith("-")) sb.append("+"); sb.append(sd).append("°C"); }
        else sb.append(getString(R.string.wx_wind_no_tem));
        sb.append(".");

        sd = bu.getString("RH2m","").trim();
        if (!sd.isEmpty()) sb.append("\n").append(getString(R.string.wx_Rh)).append(" ").append(sd).append("%").append(".");

        sd = bu.getString("HFZLVL","").trim();
        // A value starting with S is left out.
        if(!sd.isEmpty() && !sd.startsWith("S")) {
            sb.append("\n").append(getString(R.string.wx_H_t0)).append(" ");
            sb.append(sd).append(getString(R.string.st_m)).append(".");
        }
        sd=bu.getString("ICE_","").trim();
        if(!sd.isEmpty()) {
            // Only the first match is used. Example: MOD FL050/FL120 gives base 50 and top 120,
            // each shown through F.FL, then (FL50-FL120) as leading zeros drop; SEV SFC/FL080
            // leaves group 3 empty, so h1 is 0 and the bracket reads (SFC-FL80).
            Pattern patt = Pattern.compile("(FBL|MOD|SEV) (SFC|FL)(\\d{0,3}?)/FL(\\d{2,3})", Pattern.DOTALL);
            Matcher matcher = patt.matcher(sd);
            if (matcher.find()) {
                sb.append("\n").append(getString(R.string.gfs_ice)).append(" ");
                sd=matcher.group(1);
                if(sd!=null && sd.contains("FBL")) sb.append(getString(R.string.gfs_ice_fbl));
                if(sd!=null && sd.contains("MOD")) sb.append(getString(R.string.gfs_ice_mod));
                if(sd!=null && sd.contains("SEV")) sb.append(getString(R.string.gfs_ice_sev));
                sb.append(" ");
                sd=matcher.group(3);
                int h1 = 0;
                if (sd!=null && !sd.isEmpty())h1 = Integer.parseInt(sd);
                sd=matcher.group(4);
                int h2 = 0;
                if (sd!=null && !sd.isEmpty())h2 = Integer.parseInt(sd);
                sb.append(String.format(Locale.getDefault(), getString(R.string.gfs_h1_h2), F.FL(h1), getString(R.string.st_m), F.FL(h2), getString(R.string.st_m)));
                sb.append(" (");
                if(h1<1) sb.append(matcher.group(2));
                else sb.append("FL").append(h1);
                sb.append("-").append("FL").append(h2).append(")").append(".");
            }
        }

        sd = bu.getString("QNH","").trim();
        sb.append("\n").append(getString(R.string.wx_QNH)).append(" ");
        if(!sd.isEmpty()) {
            // QFE is added only when the air temperature was known (usb_Time below 300), the
            // waypoint has a Sign and the rasMETAR option is on.
            double QNH=Double.parseDouble(sd);
            sb.append(sd).append(getString(R.string.st_gPa)).append(", ").append(F.Round(F.toP(QNH, "гПа", "мм.рт.ст."), 10)).append(getString(R.string.st_mm)).append(", ").append(F.Round(F.toP(QNH, "гПа", "inHg"), 100)).append(getString(R.string.st_inHg)).append(".");
            if(usb_Time<300 && !curWP.Sign.isEmpty() && IxsaVio.Options.getBoolean("rasMETAR", true)){
                // The height is divided by 18400 scaled by 1 + 0.003665·T. Example: H 184 at T 0
                // gives an exponent of 0.01, so QNH 1013 becomes about 989.9.
                double QFE = QNH / Math.pow(10, (curWP.H / ((0.003665 * usb_Time + 1) * 18400)));  //переводим QNH в QFE
                sb.append("\n").append(String.format(getString(R.string.wx_QFE), curWP.H)).append(" ").append(F.Round(QFE, 10)).append(getString(R.string.st_gPa)).append(", ").append(F.Round(F.toP(QFE, "гПа", "мм.рт.ст."), 10)).append(getString(R.string.st_mm)).append(", ").append(F.Round(F.toP(QFE, "гПа", "inHg"), 100)).append(getString(R.string.st_inHg)).append(".");
            }

        } else sb.append(getString(R.string.wx_wind_no_P)).append(".");
        // BARO_TR comes from onCreateDialog and is absent on the first entry; zero prints as
        // unchanged, and a rise gets an explicit plus before each of the three units.
        sd = bu.getString("BARO_TR","").trim();
        if(!sd.isEmpty()) {
            sb.append("\n").append(getString(R.string.wx_baro_trend)).append(" ");
            usb_Time=Double.parseDouble(sd);
            if(usb_Time!=0) {
                if(usb_Time>0) sb.append("+");
                sb.append(sd).append(getString(R.string.st_gPa3h)).append(", ");
                if(usb_Time>0) sb.append("+");
                sb.append(F.Round(F.toP(usb_Time, "гПа", "мм.рт.ст."), 10)).append(getString(R.string.st_mm3h)).append(", ");
                if(usb_Time>0) sb.append("+");
                sb.append(F.Round(F.toP(usb_Time, "гПа", "inHg"), 100)).append(getString(R.string.st_inHg3h)).append(".");
            } else sb.append(getString(R.string.wx_not_change));
        }

        sd = bu.getString("p_count","").trim();
        // p_count and ACPCP_LCA are printed as stored, with the per-3-hour mm label.
        if(!sd.isEmpty()) sb.append("\n").append(getString(R.string.gfs_osadki)).append(" ").append(sd).append(getString(R.string.st_mm3h)).append(".");

        sd = bu.getString("ACPCP_LCA","").trim();
        if(!sd.isEmpty()) sb.append("\n").append(getString(R.string.gfs_osadki_max)).append(" ").append(sd).append(getString(R.string.st_mm3h)).append(".");

        sd=bu.getString("TURB_","").trim();
        if(!sd.isEmpty()) {
            Pattern patt = Pattern.compile("(FBL|MOD|SEV) (SFC|FL)(\\d{0,3}?)/FL(\\d{2,3})", Pattern.DOTALL);
            Matcher matcher = patt.matcher(sd);
            if (matcher.find()) {
                sb.append("\n").append(getString(R.string.gfs_turbu)).append(" ");
                sd=matcher.group(1);
                if(sd!=null && sd.contains("FBL")) sb.append(getString(R.string.gfs_turbu_fbl));
                if(sd!=null && sd.contains("MOD")) sb.append(getString(R.string.gfs_turbu_mod));
                if(sd!=null && sd.contains("SEV")) sb.append(getString(R.string.gfs_turbu_sev));
                sb.append(" ");
                sd=matcher.group(3);
                int h1 = 0;
                if (sd!=null && !sd.isEmpty())h1 = Integer.parseInt(sd);
                sd=matcher.group(4);
                int h2 = 0;
                if (sd!=null && !sd.isEmpty())h2 = Integer.parseInt(sd);
                sb.append(String.format(Locale.getDefault(), getString(R.string.gfs_h1_h2), F.FL(h1), getString(R.string.st_m), F.FL(h2), getString(R.string.st_m)));
                sb.append(" (");
                if(h1<1) sb.append(matcher.group(2));
                else sb.append("FL").append(h1);
                sb.append("-").append("FL").append(h2).append(")").append(".");
            }
        }

        // Bands are below 20, 20 to 25, then steps of 5 up to 40, then above 40. Example: 28 falls
        // in the band above 25 up to 30 and picks gfs_k_index_3.
        sd=bu.getString("K","").trim();
        if(!sd.isEmpty()) {
            usb_Time=Double.parseDouble(sd);
            sb.append("\n").append(getString(R.string.gfs_k_index)).append(" ").append(sd).append(" ");
            if(usb_Time<20) sb.append(getString(R.string.gfs_k_index_1));
            if(usb_Time>=20 && usb_Time<=25) sb.append(getString(R.string.gfs_k_index_2));
            if(usb_Time>25 && usb_Time<=30) sb.append(getString(R.string.gfs_k_index_3));
            if(usb_Time>30 && usb_Time<=35) sb.append(getString(R.string.gfs_k_index_4));
            if(usb_Time>35 && usb_Time<=40) sb.append(getString(R.string.gfs_k_index_5));
            if(usb_Time>40) sb.append(getString(R.string.gfs_k_index_6));
        }

        sd=bu.getString("LI_publ","").trim();
        if(!sd.isEmpty()) {
            // The chain tests from the top, so each value takes the first bound it exceeds: 4 or
            // more picks label 1, and -6 or less falls to label 11. Example: -2.5 fails >-1 and
            // >-2, passes >-3, and gets gfs_LI_index_7.
            usb_Time=Double.parseDouble(sd);
            sb.append("\n").append(getString(R.string.gfs_LI_index)).append(" ").append(sd).append(" ");
            if(usb_Time>=4) sb.append(getString(R.string.gfs_LI_index_1));
            else if (usb_Time>2) sb.append(getString(R.string.gfs_LI_index_2));
            else if (usb_Time>1) sb.append(getString(R.string.gfs_LI_index_3));
            else if (usb_Time>0) sb.append(getString(R.string.gfs_LI_index_4));
            else if (usb_Time>-1) sb.append(getString(R.string.gfs_LI_index_5));
            else if (usb_Time>-2) sb.append(getString(R.string.gfs_LI_index_6));
            else if (usb_Time>-3) sb.append(getString(R.string.gfs_LI_index_7));
            else if (usb_Time>-4) sb.append(getString(R.string.gfs_LI_index_8));
            else if (usb_Time>-5) sb.append(getString(R.string.gfs_LI_index_9));
            else if (usb_Time>-6) sb.append(getString(R.string.gfs_LI_index_10));
            else sb.append(getString(R.string.gfs_LI_index_11));
        }

        sd=bu.getString("Faust","").trim();
        if(!sd.isEmpty()) {
            usb_Time=Double.parseDouble(sd);
            sb.append("\n").append(getString(R.string.gfs_f_index)).append(" ").append(sd).append(" ");
            // A positive value picks gfs_f_index_2; anything else reuses the gfs_k_index_1 text.
            if(usb_Time>0) sb.append(getString(R.string.gfs_f_index_2));
            else sb.append(getString(R.string.gfs_k_index_1));
        }

        sd=bu.getString("PTS_","").trim();
        // PTS_ is printed as a percentage.
        if(!sd.isEmpty()) sb.append("\n").append(getString(R.string.gfs_groza_R100)).append(" ").append(sd).append("%").append(".");


        // WIND_T is read once here and searched again for each negative level below.
        sd=bu.getString("WIND_T","").trim();
        sb.append("\n").append("\n").append(getString(R.string.gfs_events_H)).append(" ");
        for(int e : list_FL){
            // ws -1 and t 300 mark unknown speed and temperature until a source fills them.
            ws=-1;
            String ddd="";
            int t=300;
            if(e<0) { // получаем данные из WIND_T
                // Example: level -50 builds the pattern for FL50, so WIND_T text FL50 270/12MPS
                // MS05 gives direction 270, speed 12 m/s and temperature -5, as M marks a negative
                // value and P a positive one. The space after the level keeps FL10 from matching
                // FL100.
                Matcher matcher=Pattern.compile("FL"+-e+" (\\d{3}|НСТ|VRB)/(\\d{2,3})MPS ([MP])S(\\d{2})", Pattern.DOTALL).matcher(sd);
                if(matcher.find()){
                    String sff=matcher.group(2);
                    // Converted to km/h so both branches share the km/h display below; ff_FL
                    // values for positive levels are therefore shown as km/h as stored.
                    if(sff!=null && !sff.isEmpty()) { ws=Integer.parseInt(sff); ws=F.toU(ws, "m/s", "km/h");  }//км/ч
                    sff=matcher.group(4);
                    if(sff!=null && !sff.isEmpty()) {
                        t=Integer.parseInt(sff);
                        sff=matcher.group(3);
                        if(sff!=null && sff.contains("M")) t=-t;
                    }
                    sff=matcher.group(1);
                    if(sff!=null) ddd=sff;
                }
            } else { ddd=bu.getString("ddd_FL"+e,"").trim();
                // Missing keys give -1, which is shown as unknown speed. An empty stored value
                // leaves ws at -1 as well.
                sd = bu.getString("ff_FL"+e,"-1").trim();
                if(!sd.isEmpty()) ws = Integer.parseInt(sd);
            }
            // The level is shown as a height through F.FL and again as FL with its absolute value.
            sb.append("\n").append("H=").append(F.FL(Math.abs(e))).append(getString(R.string.st_m)).append("(").append("FL").append(Math.abs(e)).append(")").append(" ").append(getString(R.string.st_Wind)).append(" ");
            // Zero prints calm, -1 from either branch prints unknown speed, and any other value
            // prints direction and speed.
            if (ws==0) sb.append("-").append(" ").append(getString(R.string.st_Calm));
            else if (ddd.isEmpty()) sb.append(getString(R.string.wx_wind_no_dir));
            else if (ddd.contains("НСТ") || ddd.contains("VRB")) sb.append(getString(R.string.wx_wind_vrb));
            else sb.append(ddd).append("°");
            if (ws!=0) {
                sb.append(" - ");
                if (ws<0) sb.append(getString(R.string.wx_wind_no_speed));
                else sb.append(Math.round(ws)).append(getString(R.string.st_kmh)).append(" (").append(Math.round(F.toU(ws, "km/h", "m/s"))).append(getString(R.string.st_ms)).append(", ").append(Math.round(F.toU(ws, "km/h", "kt"))).append(getString(R.string.st_kt)).append(")");
            }
            if(e>0){
                // A missing or empty TMP_FL gives 300, and any t above 100 prints as no
                // temperature; for negative levels t comes from WIND_T or stays at 300.
                sd = bu.getString("TMP_FL" + e, "300").trim();
                if(sd.isEmpty()) t=300;
                else t=Integer.parseInt(sd);
            }
            sb.append(".").append(" ").append("t=");
            if(t>100) sb.append(getString(R.string.wx_wind_no_tem));
            else {
                if (t>0) sb.append("+");
                sb.append(Math.round(t)).append("°C");
            }
            sb.append(".");
        }


        if (IxsaVio.Options.getBoolean("rasMETAR", true)) {

            // Day_p is read as dd.MM.yyyy by fixed positions, so any other layout throws here.
            day = bu.getString("Day_p","");
            int day_num=Integer.parseInt(day.substring(0, 2));
            int mon=Integer.parseInt(day.substring(3, 5));
            int year=Integer.parseInt(day.substring(6));

            // F.Voshod and F.Zahod are each called with offset 0, then the raw zone offset in
            // hours, then the airfield offset when Freq is set; only the text before the first
            // comma of each result is shown.
            String[] sd_str=F.Voshod(curWP.GP, day_num, mon, year, 0).split(",");
            sb.append("\n").append("\n").append(getString(R.string.st_Vos)).append(" (").append(day).append(")").append(" - ").append(sd_str[0]).append(getString(R.string.wx_time_UTC)).append(", ");
            sd_str=F.Voshod(curWP.GP, day_num, mon, year, (double)TimeZone.getDefault().getRawOffset() / 3600000).split(",");
            sb.append(sd_str[0]).append(getString(R.string.wx_time_loc));

            if (!curWP.Freq.isEmpty()) {
                sd_str=F.Voshod(curWP.GP, day_num, mon, year, F.parseTime(curWP.Freq)).split(",");
                sb.append(", ").append(sd_str[0]).append(getString(R.string.wx_time_airfield));
            }
            sb.append(".");
            sd_str=F.Zahod(curWP.GP, day_num, mon, year, 0).split(",");
            sb.append("\n").append(getString(R.string.st_Zax)).append(" (").append(day).append(")").append(" - ").append(sd_str[0]).append(getString(R.string.wx_time_UTC)).append(", ");
            sd_str=F.Zahod(curWP.GP, day_num, mon, year, (double)TimeZone.getDefault().getRawOffset() / 3600000).split(",");
            sb.append(sd_str[0]).append(getString(R.string.wx_time_loc));

            if (!curWP.Freq.isEmpty()) {
                sd_str=F.Zahod(curWP.GP, day_num, mon, year, F.parseTime(curWP.Freq)).split(",");
                sb.append(", ").append(sd_str[0]).append(getString(R.string.wx_time_airfield));
            }
            sb.append(".");
        }
        // The info and remark texts always close the report, whatever sections came before.
        sb.append("\n").append("\n").append(getString(R.string.gfs_info)).append("\n").append(getString(R.string.gfs_remark));

        return sb.toString();
    }



}
