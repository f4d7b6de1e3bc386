/*
 * Applies a temperature correction to three approach heights and prints each one as a correction,
 * a QFE and a QNH value. onResume refreshes the labels. ras parses all five heights and the
 * temperature before it computes anything, so a single bad field stops the whole solution, with
 * the error message placed after the given block.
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
 * Высоты пролёта ДПРМ, БПРМ и высота круга по прибору с температурной поправкой (формула Hbez_K):
 * T0 = t + 0.0065*Hвпп, dHt = (15 - T0) / (T0 + 273 - 0.0065*(H + Hвпп)/2) * H.
 * Высоты заданы над порогом ВПП; PTP - превышение порога над уровнем аэродрома (QFE).
 */
public class H_DPRM extends Activity {
    /**
     * ras reads etHD, etHB, etHKr, etHvpp and etPTP by the fixed indices 0 to 4 and reads ett0 on
     * its own.
     */
    EditText etHD, etHB, etHKr, etHvpp, etPTP, ett0;
    TextView tvHD, tvHB, tvHKr, tvHvpp, tvPTP, tvt0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_H_DPRM, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_h_dprm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_H_DPRM);
        etHD = findViewById(R.id.etHD_HD);
        etHB = findViewById(R.id.etHD_HB);
        etHKr = findViewById(R.id.etHD_HKr);
        etHvpp = findViewById(R.id.etHD_H_VPP);
        etPTP = findViewById(R.id.etHD_PTP);
        ett0 = findViewById(R.id.etHD_t0);
        tvHD = findViewById(R.id.tv_HD_HD);
        tvHB = findViewById(R.id.tv_HD_HB);
        tvHKr = findViewById(R.id.tv_HD_HKr);
        tvHvpp = findViewById(R.id.tv_HD_H_VPP);
        tvPTP = findViewById(R.id.tv_HD_PTP);
        tvt0 = findViewById(R.id.tv_HD_t0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvHD.setText(getString(R.string.st_tv_HD_HD).concat(", ").concat(F.getH(this)));
        tvHB.setText(getString(R.string.st_tv_HD_HB).concat(", ").concat(F.getH(this)));
        tvHKr.setText(getString(R.string.st_tv_HD_HKr).concat(", ").concat(F.getH(this)));
        tvHvpp.setText(getString(R.string.st_tv_HD_H_VPP).concat(", ").concat(F.getH(this)));
        tvPTP.setText(getString(R.string.st_tv_HD_PTP).concat(", ").concat(F.getH(this)));
        tvt0.setText(getString(R.string.st_tv_HD_t0).concat(", ").concat(F.getT()).concat("°"));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            // names and et must stay aligned index by index. Entries 0 to 2 are the heights to
            // correct, 3 is the runway height and 4 is PTP, and later code reads them by those
            // fixed indices.
            int[] names = {R.string.st_tv_HD_HD, R.string.st_tv_HD_HB, R.string.st_tv_HD_HKr, R.string.st_tv_HD_H_VPP, R.string.st_tv_HD_PTP};
            EditText[] et = {etHD, etHB, etHKr, etHvpp, etPTP};
            double[] h = new double[5];
            for (int i = 0; i < 5; i++)
                SB.append(getString(names[i])).append(" = ").append(et[i].getText()).append(F.getH(this)).append(".\n");
            SB.append(getString(R.string.st_tv_HD_t0)).append(" = ").append(ett0.getText()).append("°").append(F.getT()).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // All five heights are parsed before any result line is written, so one bad value
            // gives no partial solution.
            for (int i = 0; i < 5; i++) h[i] = F.toH(Double.parseDouble(et[i].getText().toString()), F.getH(this), "м");
            // T0 is the result of F.toT with "C", raised by 0.0065 for each unit of h[3]. Example:
            // t = -15 and h[3] = 0 give T0 = -15.
            double T0 = F.toT(Double.parseDouble(ett0.getText().toString()), F.getT(), "C") + 0.0065 * h[3];
            SB.append("t0 = ").append(T0 > 0 ? "+" : "").append(F.RoundToStr(T0, 10)).append("°C.\n");
            // Only the first three entries are corrected; h[3] and h[4] serve only as inputs to
            // the formula.
            for (int i = 0; i < 3; i++) {
                // H adds h[4] to the height entered over the threshold; both the correction and
                // the QFE line use this sum.
                double H = h[i] + h[4];
                // Example: T0 = -15, h[3] = 0 and H = 500 give dHt = 30 / (258 - 0.0065 * 250) *
                // 500 = 30 / 256.375 * 500 ≈ 58.5, so QFE ≈ 559 and QNH adds h[3]. A T0 above 15
                // makes dHt negative.
                double dHt = (15 - T0) / (T0 + 273.0 - 0.0065 * 0.5 * (H + h[3])) * H;
                SB.append("\n").append(getString(names[i])).append(":\n")
                        .append(getString(R.string.st_dHt)).append(" = ").append(dHt > 0 ? "+" : "").append(Math.round(F.toH(dHt, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                        .append("QFE = ").append(Math.round(F.toH(H + dHt, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                        .append("QNH = ").append(Math.round(F.toH(H + dHt + h[3], "м", F.getH(this)))).append(F.getH(this)).append(".\n");
            }
        } catch (Exception e) {
            // Any parse failure leaves only the given block, followed by the error message.
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
