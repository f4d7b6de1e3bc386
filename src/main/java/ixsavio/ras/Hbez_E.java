/*
 * Activity that reads a reference height, a minimum temperature and a pressure from three text
 * fields. When the calculate menu item is chosen, it builds a worded step-by-step result: a fixed
 * margin, a pressure correction, a temperature-scaled total, and two level numbers found by
 * stepping. The finished text goes to Rez through the "Title" and "Rez" intent extras. The H
 * option, read on every calculation, switches the constants and the level search. onResume
 * relabels the fields with the current unit suffixes.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Hbez_E extends Activity {
    EditText et_Pr, et_P, et_t_min;
    /**
     * Holds the intent for the result screen; it is replaced on every calculation, so it only
     * refers to the latest launch.
     */
    Intent intent;
    TextView tv_Pr, tv_P, tv_t_min;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_calc) {
            StringBuilder SB = new StringBuilder();
            // H is read at calculation time rather than in onCreate, so a change made in Options
            // applies to the next calculation without restarting this screen.
            boolean H = IxsaVio.Options.getString("H", "0").equals("1");
            // Any parse failure, such as an empty field throwing NumberFormatException, stops the
            // steps at that point; the partial text built so far is still sent to Rez with the
            // error message appended.
            try {
                SB.append(getString(R.string.st_Dano)).append(":").append("\n")
                        .append(getString(R.string.st_tv_HE_R)).append(" = ").append(et_Pr.getText()).append(F.getH(this)).append(".").append("\n")
                        .append(getString(R.string.st_tv_HM_to)).append(" = ").append(et_t_min.getText()).append("°").append(F.getT()).append(".").append("\n")
                        .append(getString(R.string.st_tv_HE_P)).append(" = ").append(et_P.getText()).append(F.getP(this)).append(".").append("\n")
                        .append("\n")
                        .append(getString(R.string.st_Resh)).append(":").append("\n");

                int MOC = H ? 2000 : 600;
                SB.append(getString(R.string.st_MOC)).append(" = ").append(MOC).append(F.getH(this)).append(".").append("\n");

                // The entered pressure is converted to millimetres of mercury, and a value below
                // 760 gives a positive correction. With H off, 750 yields (760 - 750) * 11 = 110;
                // a pressure above 760 makes the correction negative.
                double dHb = (760 - F.toP(Double.parseDouble(et_P.getText().toString()), F.getP(this), "мм.рт.ст.")) * (H ? 36.09 : 11.0);  // коррекция на рабочее атмосф.давление
                SB.append(getString(R.string.st_dH_baro)).append(" = ").append(Math.round(dHb)).append(F.getH(this)).append(".").append("\n");

                // The sum is scaled by 285 over the absolute temperature, so colder air raises it.
                // For example, 500 + 600 + 110 = 1210 at -15 °C gives 1210 * 285 / 258, about
                // 1337.
                double QNE = (Double.parseDouble(et_Pr.getText().toString()) + MOC + dHb) * (285.0 / (F.toT(Double.parseDouble(et_t_min.getText().toString()), F.getT(), "C") + 273.0));
                SB.append(getString(R.string.st_Hbez_QNE)).append(" = ").append(Math.round(QNE)).append(F.getH(this)).append(".").append("\n");

                int i;
                // The search starts at 10 and steps by 20, so only the levels 10, 30, 50 and so on
                // can come out. With H on, a QNE of 4500 compares i against 45 and stops at 50,
                // the first value not below it. With H off, the test compares F.FL(i) against QNE
                // instead.
                if (H) {
                    i = 10;
                    while (i < (QNE / 100)) {
                        i = i + 20;
                    }
                } else {
                    i = 10;
                    while (F.FL(i) < QNE) {
                        i = i + 20;
                    }
                }
                SB.append(getString(R.string.st_Hbez_FL_QNE_0)).append(i).append(" (").append(F.FL(i)).append(getString(R.string.st_m)).append(")").append(".").append("\n");

                // This is the same search starting from 20, so it gives the even-tens levels 20,
                // 40, 60. A QNE of 4500 with H on stops at 60, because 40 is still below 45.
                if (H) {
                    i = 20;
                    while (i < (QNE / 100)) {
                        i = i + 20;
                    }
                } else {
                    i = 20;
                    while (F.FL(i) < QNE) {
                        i = i + 20;
                    }
                }
                SB.append(getString(R.string.st_Hbez_FL_QNE_180)).append(i).append(" (").append(F.FL(i)).append(getString(R.string.st_m)).append(")").append(".");
            } catch (Exception e) {
                SB.append("\n").append(getString(R.string.ras_msg_Err));
            }

            intent = new Intent(this, Rez.class);
            intent.putExtra("Title", getString(R.string.menu_H_He));
            intent.putExtra("Rez", SB.toString());
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_opt) {
            startActivity(new Intent(getBaseContext(), Options.class));
            return true;
        }
        if (id == R.id.menu_back) {
            finish();
            return true;
        }
        // Items not handled here return false so the framework can process them.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true))
            setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_hbez_e);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_H_He);

        et_Pr = findViewById(R.id.et_Pr);
        et_t_min = findViewById(R.id.et_t_min);
        et_P = findViewById(R.id.et_P);

        tv_Pr = findViewById(R.id.tv_Pr);
        tv_t_min = findViewById(R.id.tv_t_min);
        tv_P = findViewById(R.id.tv_P);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from the Options screen opened through the menu, so
        // the labels pick up a changed unit suffix.
        tv_Pr.setText(getString(R.string.st_tv_HE_R).concat(", ").concat(F.getH(this)));
        tv_t_min.setText(getString(R.string.st_tv_HM_to).concat(", ").concat(F.getT()).concat("°"));
        tv_P.setText(getString(R.string.st_tv_HE_P).concat(", ").concat(F.getP(this)));
    }

}
