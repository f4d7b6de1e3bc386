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
 * Сбор группы вдогон: ведущий идёт на V, ведомые догоняют с избытком скорости dV, разгоняясь за Tr
 * и гася избыток за Tt (средний избыток на этих участках dV/2). Ведомому k надо сократить
 * k*(To - Tbp)*V, на это уходит tk = k*(To - Tbp)*V/dV + (Tr + Tt)/2 после его взлёта.
 */
public class BPdog extends Activity {
    EditText etn, etTo, etTbp, etTr, etTt, etV, etdV;
    TextView tvn, tvTo, tvTbp, tvTr, tvTt, tvV, tvdV;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Spec_BPdog, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_bp_dog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_BPdog);
        etn = findViewById(R.id.etBPdog_n);
        etTo = findViewById(R.id.etBPdog_To);
        etTbp = findViewById(R.id.etBPdog_Tbp);
        etTr = findViewById(R.id.etBPdog_Tr);
        etTt = findViewById(R.id.etBPdog_Tt);
        etV = findViewById(R.id.etBPdog_V);
        etdV = findViewById(R.id.etBPdog_dV);
        tvn = findViewById(R.id.tv_BPdog_n);
        tvTo = findViewById(R.id.tv_BPdog_To);
        tvTbp = findViewById(R.id.tv_BPdog_Tbp);
        tvTr = findViewById(R.id.tv_BPdog_Tr);
        tvTt = findViewById(R.id.tv_BPdog_Tt);
        tvV = findViewById(R.id.tv_BPdog_V);
        tvdV = findViewById(R.id.tv_BPdog_dV);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String s = ", ".concat(getString(R.string.st_sek));
        tvn.setText(R.string.st_tv_BP_n);
        tvTo.setText(getString(R.string.st_tv_BP_To).concat(s));
        tvTbp.setText(getString(R.string.st_tv_BP_Tbp).concat(s));
        tvTr.setText(getString(R.string.st_tv_BP_Tr).concat(s));
        tvTt.setText(getString(R.string.st_tv_BP_Tt).concat(s));
        tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
        tvdV.setText("dV, ".concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            String s = getString(R.string.st_sek) + ".\n";
            SB.append(getString(R.string.st_tv_BP_n)).append(" = ").append(etn.getText()).append(".\n")
                    .append(getString(R.string.st_tv_BP_To)).append(" = ").append(etTo.getText()).append(s)
                    .append(getString(R.string.st_tv_BP_Tbp)).append(" = ").append(etTbp.getText()).append(s)
                    .append(getString(R.string.st_tv_BP_Tr)).append(" = ").append(etTr.getText()).append(s)
                    .append(getString(R.string.st_tv_BP_Tt)).append(" = ").append(etTt.getText()).append(s)
                    .append("V = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append("dV = ").append(etdV.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            int n = Integer.parseInt(etn.getText().toString());
            double To = Double.parseDouble(etTo.getText().toString()), Tbp = Double.parseDouble(etTbp.getText().toString());
            double Tr = Double.parseDouble(etTr.getText().toString()), Tt = Double.parseDouble(etTt.getText().toString());
            double V = Vet_W.V(this, etV), dV = Vet_W.V(this, etdV);
            // dV must be positive, which also rules out division by zero in tk.
            if (n < 2 || dV <= 0) throw new IllegalArgumentException();
            for (int k = 1; k < n; k++) {
                // Example: k = 1, To = 30, Tbp = 10, V = 360, dV = 36 and Tr = Tt = 20 give tk =
                // 20*10 + 20 = 220 s.
                double tk = k * (To - Tbp) * V / dV + (Tr + Tt) / 2; // с
                // Distance is V + dV over tk minus the half excess lost while speeding up and
                // slowing down. In the example: 396*220/3600 − 36*40/7200 = 24.2 − 0.2 = 24.0 km.
                SB.append(k + 1).append(": t = ").append(F.TimeToStr(tk / 3600, 3)).append(", S = ")
                        .append(F.Round(F.toS((V + dV) * tk / 3600 - dV * (Tr + Tt) / 7200, "км", F.getS(this)), 100)).append(F.getS(this)).append(".\n");
            }
            // Total time is the last wingman's takeoff delay (n - 1)*To plus his tk; for n = 2 in
            // the example, 30 + 220 = 250 s.
            SB.append(getString(R.string.st_tv_BP_Sbor)).append(" = ")
                    .append(F.TimeToStr(((n - 1) * To + (n - 1) * (To - Tbp) * V / dV + (Tr + Tt) / 2) / 3600, 3)).append(".");
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
