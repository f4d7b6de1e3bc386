/*
 * Drives calculator activities under Robolectric with the Russian locale, so expected fragments
 * and the error text are the Russian resource strings. calc() fills fields by resource name,
 * presses the calculate menu item and returns the text sent to Rez. calculators() runs every CASES
 * row through calc() and collects all mismatches before a single assertion. The other tests cover
 * the calculators that write results back into their own fields or show a toast, such as SWt,
 * H_QNH_QFE, Time and dH_Vy. They also cover the launcher path from the home grid, Rez itself and
 * the Sek stopwatch. toast() is public so the weather test can read toasts the same way.
 */
package ixsavio.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Calculators started as IxsaVio starts them: fields filled, "Расчёт" pressed, the text sent to Rez
 * checked against values worked out by hand from the formulas (default units: km/h, km, m, m/s,
 * navigational wind). Each case: an input set (a second one where it takes another branch), then the
 * first field emptied -> error text (not where a note says the empty field reads as 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class CalcTest {

    /**
     * Its root becomes the app path in setUp, so each test starts with empty folders.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * commit() writes synchronously, so the path is stored before IxsaVio is built on the next
     * line.
     */
    @Before
    public void setUp() {
        // калькуляторы запускаются из главного окна: оно готовит папки и настройки
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pathIxsaVio", tmp.getRoot() + "/").commit();
        Robolectric.buildActivity(IxsaVio.class).setup();
    }

    // class, field ids, values of set 1, expected in the text[, values of set 2, expected][, note: empty field reads as 0]
    static final Object[][] CASES = {
        {Vet_W.class, "etVetW_MK et_ZMPU etVetW_V etVetW_W", "0 0 100 90", "Ветер = 180°(нав)|U = 3м/с",
                "0 10 100 100", "УС = +10°|Ветер = 95°(нав)|U = 5м/с"},
        {Vet_DISS.class, "etDISS_US et_ZMPU etDISS_V etDISS_W", "0 0 100 110", "MKсл = 0°|Ветер = 0°(нав)|U = 3м/с"},
        {Vet_2US.class, "etVet2US_V etVet2US_Z1 etVet2US_US1 etVet2US_Z2 etVet2US_US2", "360 0 5.7106 90 0", "Ветер = 90°(нав)|U = 10м/с"},
        {Vet_2W.class, "etVet2W_V etVet2W_Z1 etVet2W_W1 etVet2W_Z2 etVet2W_W2", "360 0 358.2 90 396", "Ветер = 90°(нав)|U = 10м/с"},
        {Vet_3W.class, "etVet3W_Z1 etVet3W_W1 etVet3W_Z2 etVet3W_W2 etVet3W_Z3 etVet3W_W3", "0 358.2 90 396 270 324",
                "Vист = 360км/ч|Ветер = 90°(нав)|U = 10м/с"},
        {dA.class, "etdA_Lat1 etdA_Lon1 etdA_Lat2 etdA_Lon2", "55 30 55 40", "dA = -8.2°"},
        {Glissada.class, "etGlis_H etGlis_L etGlis_V etGlis_MK etGlis_Vet etGlis_U", "300 6 250 90 270 10",
                "W гл. = 214км/ч|Vy гл. = 3.0м/с|t = 0:01:41"},
        {Gradient.class, "et_Gr etGr_W", "5 200", "= 2.86°|Vy = 2.8м/с"},
        {drop_V.class, "etDrop_V1 etDrop_V2 etDrop_D", "360 180 1", "t = 0:00:13|a = 3.75"},
        {H_DPRM.class, "etHD_HD etHD_HB etHD_HKr etHD_H_VPP etHD_PTP etHD_t0", "200 60 500 0 0 -15", "= +23м.\nQFE = 223м|QFE = 559м"},
        {Bomb.class, "etBomb_V etBomb_H etBomb_T", "720 2000 20", "T = 20.2с|A = 4.039км|Δ = 0.0км", "144 2000 21", "T = 21.0с"},
        {Des_Par.class, "etDPar_H etDPar_MPU etDPar_W etDPar_Vet etDPar_U etDPar_t", "1000 0 180 180 0 3",
                "Ao = 148м|= 845м|A = 180°|Недолет = 0.15км"},
        {Des_Gr.class, "etDGr_H etDGr_MPU etDGr_Vet etDGr_U etDGr_Ao etDGr_HPad etDGr_Vy", "1000 90 270 5 200 100 5",
                "= 850м|A = 90°|Перелет = 0.633км", "1000 90 270 0 200 100 5", "A = 270°|Недолет = 0.202км"},
        {Des_Sport.class, "etDSp_H etDSp_HOP etDSp_MPU etDSp_Ao etDSp_Vy_pad etDSp_Vet_pad etDSp_U_pad etDSp_Vy_sn etDSp_Vet_sn etDSp_U_sn",
                "3000 1000 0 150 50 180 10 5 180 5", "A = 0°|Перелет = 1.25км", "3000 1000 0 150 50 180 0 5 180 0", "A = 180°|Недолет = 0.15км"},
        {BP180.class, "etBP180_n etBP180_To etBP180_Tbp etBP180_V", "3 60 20 360",
                "1: t = 0:00:40, S = 4.0км|2: t = 0:00:20, S = 2.0км|3: t = 0:00:00"},
        {BPdog.class, "etBPdog_n etBPdog_To etBPdog_Tbp etBPdog_Tr etBPdog_Tt etBPdog_V etBPdog_dV", "2 60 20 0 0 360 36",
                "2: t = 0:06:40, S = 44.0км|= 0:07:40"},
        {Sun.class, "etSun_B etSun_L etSun_H etSun_IK", "0 0 0 90", "~Восход: [56]:"},
        {GK_A_S.class, "etGK_A_S_Lat1 etGK_A_S_Lon1 etGK_A_S_Lat2 etGK_A_S_Lon2 etGK_A_S_Az etGK_A_S_S", "0 0 0 1 _ _",
                "A = 90.0°|S = 111.3", "0 0 _ _ 0 111.32", "2: 1.0000"},
        // existing calculators
        {Hbez_E.class, "et_Pr et_t_min et_P", "500 15 760", "QNE = 1089м"},
        {RGor.class, "etRG_R etRG_Hp etRG_Ho", "6371 1000 0", "Видимый горизонт = 113км"},
        {Zmey.class, "etZmey_V etZmey_K etZmey_Uo etZmey_GP etZmey_Vkr etZmey_Kolvo", "360 30 30 10 10 1", "R = 1.766км|ny = 1.15g|Lo = 5.264км"},
        {NTS.class, "et_ZMPU etNTS_S etNTS_V etNTS_Gt etNTS_Veter etNTS_U", "0 100 360 _ 0 10", "УВ = 0°"},
        {Turn.class, "etTurn_K etTurn_V etTurn_UR", "30 360 180", "R = 1.766км|S р-та = 5.549км|t р-та = 0:00:55", "45 500 90", "R = 1.967км|S р-та = 3.09км"},
        {Hbez_K.class, "et_Pr et_t_min et_P", "300 15 200", "Hбез (QFE) = 209м"},
        {Hbez_A.class, "et_Pr et_t_min et_P", "1300 15 1000", "MOC) = 300м", "100 -10 990", "t0 = -3.6°C|= 21м|Hбез (QFE) = 321м"},
        {Hbez_M.class, "et_Pr et_t_min", "300 15", "MOC) = 300м.\n"},
        {Vist.class, "et_H et_Vpr et_Vist et_M et_T et_dV", "3000 300 _ _ 0 0", "Vист = 349км/ч", "empty H reads as 0"},
        {RubVoz.class, "etRub_Gt etRub_dGt etRub_Gt_Zem et_ZMPU etRub_V etRub_Kr etRub_Vet etRub_U", "3000 1000 500 0 400 30 0 10",
                "Время полета = 1:30:00|S полета шт. = 600.0км"},
        {na_PPM_po_LBU.class, "etLBU et_ZMPU etLBU_MK etLBU_So etLBU_Spr", "2 0 0 100 20", "БУ = -5.7°"},
        {na_ot_RNT.class, "et_ZMPU etRNT_MPR etRNT_MK etRNT_So etRNT_Spr", "10 8 10 100 20", "ДП = 2.0°", "350 355 350 100 50", "ДП = -5.0°"},
        {Krug.class, "etKR_MK etKR_Vet etKR_U etKR_H etKR_L et_DPRM et_UNG etKR_D4 etKR_D1 etKR_Vdprm etKR_Vvzl etKR_V1 etKR_V2 etKR_V3 etKR_V4 etKR_Vgl etKR_K1 etKR_K2 etKR_K3 etKR_K4",
                "90 0 0 400 2.5 4 2:40 12 4 300 250 300 300 300 300 250 30 30 30 30", "МК пос. = 90°|Vy гл. = 3м/с"},
        {VstSun.class, "etVst_S etVst_W etVst_TVil etVst_TPril etVst_VosVil etVst_VosPril", "600 600 5:00 _ 5:30 5:40",
                "S до места встречи = 360км|T места встречи = 5:36:00"},
        {MagVar.class, "etdM_B etdM_L etdM_H etdM_MK", "55.75 37.6 0 100",
                "dM = +12.4|ИК = 112.4°", "empty field reads as 0"}, // Moscow ~ +12.4° (WMM); ИК = МК + dM
        {GK.class, "etGK_Lat etGK_Lon", "55 37", "Y = 7372", "empty field reads as 0"},
    };

    /**
     * Ids and values are split on single spaces and paired by index, so a value list shorter than
     * the id list throws. The token "_" stands for an empty field, and ids are resolved by name in
     * the ixsavio.base package at runtime.
     */
    static <T extends Activity> String calc(Class<T> c, String ids, String vals) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        String[] id = ids.split(" "), v = vals.split(" ");
        for (int i = 0; i < id.length; i++)
            ((EditText) a.findViewById(a.getResources().getIdentifier(id[i], "id", "ixsavio.base"))).setText(v[i].equals("_") ? "" : v[i]);
        // both menu styles: ras_3_item (menu_calc) and programmatic (MENU_RAS = 1)
        if (!shadowOf(a).clickMenuItem(R.id.menu_calc)) shadowOf(a).clickMenuItem(1);
        Intent i = shadowOf(a).getNextStartedActivity();
        // A calculator that only shows a toast starts nothing; "no Rez" then contains neither the
        // expected text nor the error text, so the caller records a failure.
        if (i == null) return "no Rez";
        assertEquals(Rez.class.getName(), i.getComponent().getClassName());
        assertTrue(i.hasExtra("Title"));
        return i.getStringExtra("Rez");
    }

    @Test
    public void calculators() {
        // This is the error text every failing calculation must produce; with the ru qualifier it
        // is the Russian string.
        String err = RuntimeEnvironment.getApplication().getString(R.string.ras_msg_Err);
        // Mismatches are gathered here so that one run reports every broken calculator; comparing
        // the buffer to "" prints them all in the assertion message.
        StringBuilder fail = new StringBuilder();
        for (Object[] k : CASES) {
            @SuppressWarnings("unchecked") Class<Activity> c = (Class<Activity>) k[0];
            // Value sets sit at odd-free indices 2, 4 and so on, each followed by its
            // expectations. A 4-element row runs one set, and a 6-element row runs two. A
            // 5-element row ending in a note runs only s = 2, because 5 < 5 fails.
            for (int s = 2; s + 1 < k.length; s += 2) {
                String r = calc(c, (String) k[1], (String) k[s]);
                // Each '|'-separated fragment must appear in the result, and any result holding
                // the error text fails them all. A fragment starting with "~" is a regex matched
                // with (?s) so it may span lines; for example, "~Восход: [56]:" accepts either
                // digit.
                for (String e : ((String) k[s + 1]).split("\\|"))
                    if (r.contains(err) || !(e.isEmpty() || r.contains(e) || e.startsWith("~") && r.matches("(?s).*" + e.substring(1) + ".*")))
                        fail.append(c.getSimpleName()).append(" set ").append(s / 2).append(" '").append(e).append("':\n").append(r).append("\n\n");
            }
            // An odd length means a trailing note saying the empty field reads as 0, so the
            // empty-field error check is skipped for that row.
            if (k.length % 2 == 1) continue;
            // Only the first value token is replaced, e.g. "0 0 100 90" becomes "_ 0 100 90",
            // which leaves the first field empty.
            String r = calc(c, (String) k[1], ((String) k[2]).replaceFirst("^\\S+", "_"));
            // The error may be the whole text or sit on its own line after other lines, such as
            // the listed inputs.
            if (!r.equals(err) && !r.contains("\n" + err)) fail.append(c.getSimpleName()).append(" empty field:\n").append(r).append("\n\n");
        }
        assertEquals("", fail.toString());
    }

    /**
     * This expects the latest toast's view to be a ViewGroup whose first child is the message
     * TextView; with no toast shown it throws rather than returning.
     */
    public static String toast() {
        return ((TextView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void fieldSolvers() {
        String err = RuntimeEnvironment.getApplication().getString(R.string.ras_msg_Err);
        // SWt solves S from V and t through the menu, while its two solve buttons fill t or V in
        // place; results land in the fields, not in Rez.
        SWt w = Robolectric.buildActivity(SWt.class).setup().get();
        w.etV.setText("360"); w.ett.setText("0:10");
        shadowOf(w).clickMenuItem(R.id.menu_calc);
        assertEquals("60.0", w.etS.getText().toString()); // 360 km/h * 1/6 h
        w.etS.setText("100"); w.etV.setText("400");
        w.T_Solve_OnClick(null);
        assertEquals("0:15:00", w.ett.getText().toString()); // 100 / 400 h
        // With S and V both empty nothing can be solved, and the error comes as a toast.
        w.etS.setText(""); w.etV.setText("");
        w.V_Solve_OnClick(null);
        assertEquals(err, toast());

        // Whichever of H, QNH and QFE is left empty gets filled: first QNH from H and QFE, then H
        // from the two pressures.
        H_QNH_QFE q = Robolectric.buildActivity(H_QNH_QFE.class).setup().get();
        EditText H = q.findViewById(R.id.etQNH_H), t = q.findViewById(R.id.etQNH_t),
                QNH = q.findViewById(R.id.etQNH_Ppr), QFE = q.findViewById(R.id.etQNH_Paer);
        H.setText("184"); t.setText("0"); QFE.setText("1000");
        shadowOf(q).clickMenuItem(R.id.menu_calc);
        assertEquals("1023.29", QNH.getText().toString()); // 1000 * 10^(184/18400) = 1023.293 (pressure unit from settings)
        H.setText(""); QNH.setText("1023.293");
        shadowOf(q).clickMenuItem(R.id.menu_calc);
        assertEquals("184.0", H.getText().toString()); // 18400 * lg(1023.29/1000)
        // A non-numeric pressure gives the error toast and no result.
        QFE.setText("x");
        shadowOf(q).clickMenuItem(R.id.menu_calc);
        assertEquals(err, toast());
        // IxsaVio.Options is a static settings object, so the °F switch holds for the rest of this
        // test.
        IxsaVio.Options.edit().putString("T", "1").apply(); // °F: 32 °F = 0 °C, тот же QNH
        H.setText("184"); t.setText("32"); QNH.setText(""); QFE.setText("1000");
        shadowOf(q).clickMenuItem(R.id.menu_calc);
        assertEquals("1023.29", QNH.getText().toString());
        Vist v = Robolectric.buildActivity(Vist.class).setup().get(); // две скорости из трёх - подсказка
        ((EditText) v.findViewById(R.id.et_Vpr)).setText("300");
        ((EditText) v.findViewById(R.id.et_Vist)).setText("349");
        shadowOf(v).clickMenuItem(R.id.menu_calc);
        // With two of the three speeds filled, the hint asks for only one.
        assertTrue(toast(), toast().contains("одно"));

        // Time adds clock values: 1:30 + 0:45 = 2:15:00.
        Time tm = Robolectric.buildActivity(Time.class).setup().get();
        tm.etTime.setText("1:30+0:45");
        tm.btnTime_Ras_onClick(null);
        assertTrue(tm.tvTime.getText().toString().endsWith(": 2:15:00"));
        // An empty expression ends the output with the generic error string, not ras_msg_Err.
        tm.etTime.setText("");
        tm.btnTime_Ras_onClick(null);
        assertTrue(tm.tvTime.getText().toString().endsWith(RuntimeEnvironment.getApplication().getString(R.string.st_Error)));
        tm.etCalc.setText("2*3+12*3"); // "2*3" стоит и внутри "12*3"
        // Expected 6 + 36 = 42, which holds only if each product is evaluated on its own.
        tm.btnCalc_Ras_onClick(null);
        assertTrue(tm.tvOtv.getText().toString(), tm.tvOtv.getText().toString().endsWith(": 42.0"));
        tm.etTime.setText("1:30"); tm.etMani.setText("."); // цена - не число: время без денег
        tm.btnTime_Ras_onClick(null);
        assertTrue(tm.tvTime.getText().toString().endsWith(": 1:30:00"));
    }

    // скорость 0 и нет времени прилета: место встречи не посчитать, текст ошибки
    @Test
    public void vstSunWithoutSpeed() {
        String r = calc(VstSun.class, "etVst_S etVst_W etVst_TVil etVst_TPril etVst_VosVil etVst_VosPril", "600 0 5:00 _ 5:30 4:40");
        // Only the end is checked, because the text may carry other lines before the error.
        assertTrue(r, r.endsWith(RuntimeEnvironment.getApplication().getString(R.string.ras_msg_Err)));
    }

    // Home grid cell 2 -> calculator lists -> a calculator opens and is added to the "last
    // calculations" list that cell 3 shows
    @Test
    public void launcherOpensCalculatorAndListsItLast() {
        IxsaVio m = Robolectric.buildActivity(IxsaVio.class).setup().get();
        // Idling after each click lets posted work, such as fragment transactions and list
        // filling, run before the next lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        m.findViewById(R.id.tv_mainGrid_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Items are found by label, not position, first the navigation group and then the wind
        // calculator; the list view is fetched again because the submenu replaces it.
        for (int item : new int[]{R.string.menu_Calc_Navig, R.string.menu_Navig_VetW}) {
            android.widget.ListView lv = m.findViewById(android.R.id.list);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            @SuppressWarnings("unchecked") int pos = ((android.widget.ArrayAdapter<String>) lv.getAdapter()).getPosition(m.getString(item));
            shadowOf(lv).performItemClick(pos);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(Vet_W.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // IxsaVio.calcLast is static, and the calculator just opened is its first entry.
        assertEquals(m.getString(R.string.menu_Navig_VetW), IxsaVio.calcLast.get(0));
        for (int i = 0; i < 2; i++) { // submenu -> top list -> home grid
            m.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Pending back-stack pops are applied so the home grid is showing again before cell 3 is
        // clicked.
        m.getFragmentManager().executePendingTransactions();
        m.findViewById(R.id.tv_mainGrid_3).performClick();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.menu_Navig_VetW), d.getListView().getAdapter().getItem(0));
    }

    @Test
    public void rezShowsResult() {
        // Rez shows the Title extra as the window title and the Rez extra as the body text.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Rez.class).putExtra("Title", "T1").putExtra("Rez", "Дано:\nx");
        Activity a = Robolectric.buildActivity(Rez.class, i).setup().get();
        assertEquals("T1", a.getTitle().toString());
        assertEquals("Дано:\nx", ((TextView) a.findViewById(R.id.tvRez)).getText().toString());
    }

    @Test
    public void dH_Vy_fillsEmptyField() {
        // For H = 1200 m and Vy = 10 m/s, t = 120 s = 0:02:00, and S = 360 km/h × 2 min = 12 km.
        dH_Vy a = Robolectric.buildActivity(dH_Vy.class).setup().get();
        a.etH.setText("1200"); a.etV.setText("360"); a.etVy.setText("10");
        shadowOf(a).clickMenuItem(R.id.menu_calc);
        assertEquals("12.0", a.etS.getText().toString());
        assertEquals("t = 0:02:00", a.tvt.getText().toString());
        // Now t = 30 km / 360 km/h = 5 min = 300 s, and H = 300 s × 5 m/s = 1500 m.
        a.etS.setText("30"); a.etVy.setText("5");
        a.findViewById(R.id.btdH_H).performClick(); // clears H and solves it
        assertEquals("1500", a.etH.getText().toString());
        // Clearing V leaves two unknowns once the button clears H as well.
        a.etV.setText("");
        a.findViewById(R.id.btdH_H).performClick(); // two empty fields -> error, H stays empty
        assertEquals("", a.etH.getText().toString());
    }

    @Test
    public void sek_measuresIntervals() {
        // No clock time passes between the second and third presses, so the later reading of 65.5
        // s covers only the last advance.
        Sek a = Robolectric.buildActivity(Sek.class).setup().get();
        a.findViewById(R.id.bt_Start).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        a.findViewById(R.id.bt_Start).performClick();
        assertEquals("0:00:05.0", a.tvLast.getText().toString());
        a.findViewById(R.id.bt_Start).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(65500));
        a.findViewById(R.id.bt_Res_S).performClick();
        assertEquals("0:01:05.5", a.tvLast.getText().toString());
    }
}
