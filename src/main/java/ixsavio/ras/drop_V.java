/*
 * Calculates the time and the constant deceleration needed to go from one speed to another over a
 * given distance. ras writes back the inputs, converts the speeds with Vet_W.V and the distance to
 * kilometres, and then appends the time, the deceleration in m/s², and the speed drop per second
 * converted back with F.toV.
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
 * Гашение скорости от V1 до V2 на участке D при равномерном замедлении:
 * t = 2D / (V1 + V2), замедление a = (V1² - V2²) / 2D.
 */
public class drop_V extends Activity {
    EditText etV1, etV2, etD;
    TextView tvV1, tvV2, tvD;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Manevr_Drop_V, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_drop_v);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Manevr_Drop_V);
        etV1 = findViewById(R.id.etDrop_V1);
        etV2 = findViewById(R.id.etDrop_V2);
        etD = findViewById(R.id.etDrop_D);
        tvV1 = findViewById(R.id.tvDrop_V1);
        tvV2 = findViewById(R.id.tvDrop_V2);
        tvD = findViewById(R.id.tvDrop_D);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvV1.setText(getString(R.string.tv_V_drop_V).concat("1, ").concat(F.getV(this)));
        tvV2.setText(getString(R.string.tv_V_drop_V).concat("2, ").concat(F.getV(this)));
        tvD.setText(getString(R.string.tv_D_drop_V).concat(", ").concat(F.getS(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append("V1 = ").append(etV1.getText()).append(F.getV(this)).append(".\n")
                    .append("V2 = ").append(etV2.getText()).append(F.getV(this)).append(".\n")
                    .append("D = ").append(etD.getText()).append(F.getS(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double V1 = Vet_W.V(this, etV1), V2 = Vet_W.V(this, etV2);
            double D = F.toS(Double.parseDouble(etD.getText().toString()), F.getS(this), "км");
            // Under uniform deceleration the mean speed is (V1 + V2)/2, so t = D / mean, in hours.
            // D = 2 km, V1 = 300 and V2 = 200 give 0.008 h, which is 28.8 s.
            double t = 2 * D / (V1 + V2); // часы
            // 12.96 = 3.6² converts km²/h² into m²/s², and D·1000 is in metres. With the same
            // numbers, (90000 − 40000)/12.96/4000 ≈ 0.96 m/s². If V2 exceeds V1 the result is
            // negative, and equal speeds give 0.
            double a = (V1 * V1 - V2 * V2) / 12.96 / (2 * D * 1000); // м/с²
            SB.append("t = ").append(F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).append(".\n")
                    .append("a = ").append(F.Round(a, 100)).append(getString(R.string.st_ms)).append("².\n")
                    .append("dV/dt = ").append(F.Round(F.toV(a * 3.6, "км/ч", F.getV(this)), 10)).append(F.getV(this)).append("/").append(getString(R.string.st_sek)).append(".");
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
