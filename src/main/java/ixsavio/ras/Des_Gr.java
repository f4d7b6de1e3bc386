/*
 * Computes where to start dropping cargo relative to the target. It uses height, course, wind, the
 * cargo's descent rate and the given Ao and height loss. ras converts every input to metres,
 * metres per second and the мет wind form. It builds the offset as east/north metres and hands it
 * to Des_Par.point for bearing, distance, and lateral and longitudinal parts. Parse errors end the
 * output with the error message after the echoed data.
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
 * Точка выброски грузов (frag_Dialog_Desant_1.getGP_Des с заданными Ao и dH): раскрытие на
 * H - 50 - dH, снос = Hраскр / Vy * U, затем смещение по ветру на U*3 + 2 (t стабилизации 3 с).
 */
public class Des_Gr extends Activity {
    EditText etH, etMPU, etVet, etU, etAo, etHPad, etVy;
    TextView tvH, tvMPU, tvVet, tvU, tvAo, tvHPad, tvVy;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Spec_ParG, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_des_gr);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_ParG);
        etH = findViewById(R.id.etDGr_H);
        etMPU = findViewById(R.id.etDGr_MPU);
        etVet = findViewById(R.id.etDGr_Vet);
        etU = findViewById(R.id.etDGr_U);
        etAo = findViewById(R.id.etDGr_Ao);
        etHPad = findViewById(R.id.etDGr_HPad);
        etVy = findViewById(R.id.etDGr_Vy);
        tvH = findViewById(R.id.tv_DGr_H);
        tvMPU = findViewById(R.id.tv_DGr_MPU);
        tvVet = findViewById(R.id.tv_DGr_Vet);
        tvU = findViewById(R.id.tv_DGr_U);
        tvAo = findViewById(R.id.tv_DGr_Ao);
        tvHPad = findViewById(R.id.tv_DGr_HPad);
        tvVy = findViewById(R.id.tv_DGr_Vy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
        tvMPU.setText(R.string.GPS_ZMPU);
        tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
        tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(this)));
        tvAo.setText("Ao, ".concat(F.getH(this)));
        tvHPad.setText(getString(R.string.st_tv_DGr_HPad).concat(", ").concat(F.getH(this)));
        tvVy.setText("Vy, ".concat(getString(R.string.st_ms)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append("H = ").append(etH.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.GPS_ZMPU)).append(" = ").append(etMPU.getText()).append("°.\n")
                    .append(getString(R.string.st_Wind)).append(" = ").append(etVet.getText()).append("°").append(F.getVeter(this))
                    .append(".\nU = ").append(etU.getText()).append(F.getU(this)).append(".\n")
                    .append("Ao = ").append(etAo.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_DGr_HPad)).append(" = ").append(etHPad.getText()).append(F.getH(this)).append(".\n")
                    .append("Vy = ").append(etVy.getText()).append(getString(R.string.st_ms)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            double MPU = Double.parseDouble(etMPU.getText().toString());
            // The wind angle is converted to the мет form before it becomes the direction of the
            // drift offset below.
            double Vet = F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "мет");
            double U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "м/с");
            double Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(this), "м");
            // Opening height is H minus 50 m minus the entered height loss; abs keeps it
            // non-negative if the two exceed H. Example: H = 800 with no loss gives 750 m.
            double Hr = Math.abs(H - 50 - F.toH(Double.parseDouble(etHPad.getText().toString()), F.getH(this), "м"));
            // Drift is the descent time Hr/Vy times the wind speed; with Vy = 5 and U = 4 m/s, 750
            // m gives 600 m.
            double S = Hr / Double.parseDouble(etVy.getText().toString()) * U;
            double v = Math.toRadians(Vet), k = Math.toRadians(MPU);
            // x points east and y north. The point moves along the wind angle by the drift less
            // U*3 + 2, and back along the course by Ao; in the example that is 600 − 12 − 2 = 586
            // m along the wind angle.
            double x = (S - U * 3 - 2) * Math.sin(v) - Ao * Math.sin(k), y = (S - U * 3 - 2) * Math.cos(v) - Ao * Math.cos(k);
            // Hr and the drift are shown rounded to whole units of the chosen height unit.
            SB.append(getString(R.string.st_tv_DPar_Hr)).append(" = ").append(Math.round(F.toH(Hr, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_Des_Snos)).append(" = ").append(Math.round(F.toH(S, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(Des_Par.point(this, x, y, MPU));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
