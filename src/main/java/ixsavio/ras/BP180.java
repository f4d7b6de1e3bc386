/*
 * Computes when, and how far from takeoff, each aircraft of a group starts its 180° join-up turn.
 * ras reads the inputs, echoes them as the given data, then prints one line per aircraft.
 * Vet_W.menu calls ras when the menu asks for a result. Any parse failure or invalid input ends
 * the text with the error message after the echoed data.
 */
package ixsavio.ras;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Сбор группы из n самолётов разворотом на 180°: взлёт с интервалом To, в боевом порядке интервал Tbp.
 * Ведомый k (взлетел через k*To) разворачивается через tk = t - k*(To - Tbp)/2 после взлёта,
 * ведущий - через t = (n - 1)*(To - Tbp)/2 (последний разворачивается сразу).
 */
public class BP180 extends Activity {
    EditText etn, etTo, etTbp, etV;
    TextView tvn, tvTo, tvTbp, tvV;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to Vet_W.menu with ras as the result producer; items it doesn't handle
        // fall back to the superclass.
        return Vet_W.menu(this, item, R.string.menu_Spec_BP180, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_bp_180);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_BP180);
        etn = findViewById(R.id.etBP180_n);
        etTo = findViewById(R.id.etBP180_To);
        etTbp = findViewById(R.id.etBP180_Tbp);
        etV = findViewById(R.id.etBP180_V);
        tvn = findViewById(R.id.tv_BP180_n);
        tvTo = findViewById(R.id.tv_BP180_To);
        tvTbp = findViewById(R.id.tv_BP180_Tbp);
        tvV = findViewById(R.id.tv_BP180_V);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvn.setText(R.string.st_tv_BP_n);
        tvTo.setText(getString(R.string.st_tv_BP_To).concat(", ").concat(getString(R.string.st_sek)));
        tvTbp.setText(getString(R.string.st_tv_BP_Tbp).concat(", ").concat(getString(R.string.st_sek)));
        tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_tv_BP_n)).append(" = ").append(etn.getText()).append(".\n")
                    .append(getString(R.string.st_tv_BP_To)).append(" = ").append(etTo.getText()).append(getString(R.string.st_sek)).append(".\n")
                    .append(getString(R.string.st_tv_BP_Tbp)).append(" = ").append(etTbp.getText()).append(getString(R.string.st_sek)).append(".\n")
                    .append("V = ").append(etV.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            int n = Integer.parseInt(etn.getText().toString());
            double To = Double.parseDouble(etTo.getText().toString()), Tbp = Double.parseDouble(etTbp.getText().toString());
            double V = Vet_W.V(this, etV);
            // Leader's delay. Example: n = 3, To = 30 s and Tbp = 10 s give t = 2*20/2 = 20 s.
            double t = (n - 1) * (To - Tbp) / 2;
            // At least two aircraft and a non-negative t, i.e. To not below Tbp, are required; the
            // throw jumps to the error text.
            if (n < 2 || t < 0) throw new IllegalArgumentException();
            for (int k = 0; k < n; k++) {
                // Continuing the example, aircraft 1, 2 and 3 turn after 20, 10 and 0 s; the last
                // always gets 0.
                double tk = t - k * (To - Tbp) / 2;
                // V is treated as km/h, so V*tk/3600 is km before conversion to the chosen
                // distance unit, and tk/3600 gives hours for TimeToStr.
                SB.append(k + 1).append(": t = ").append(F.TimeToStr(tk / 3600, 3)).append(", S = ")
                        .append(F.Round(F.toS(V * tk / 3600, "км", F.getS(this)), 100)).append(F.getS(this)).append(".\n");
            }
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
