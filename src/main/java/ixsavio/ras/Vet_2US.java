/*
 * Computes the wind from two drift angles measured on two headings at the same true airspeed. ras
 * writes back the inputs and converts the speed through Vet_W.V. It forms track = heading + drift
 * for each leg, solves the 2×2 linear system from the class Javadoc by Cramer's rule, and passes
 * the resulting wind vector to Vet_W.wind. Parse errors and the degenerate case both end in the
 * shared error line.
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
 * Ветер по двум углам сноса, измеренным на двух курсах при одной V ист.
 * Путь d = МК + УС, sin(УС) = U/V*sin(ветер - d): из двух уравнений a*cos(d) - b*sin(d) = V*sin(УС)
 * находим a = U*sin(ветер), b = U*cos(ветер) (ветер навигационный).
 */
public class Vet_2US extends Activity {
    EditText etV, etZ1, etUS1, etZ2, etUS2;
    TextView tvV;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Navig_Vet2US, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_vet_2us);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_Vet2US);
        etV = findViewById(R.id.etVet2US_V);
        etZ1 = findViewById(R.id.etVet2US_Z1);
        etUS1 = findViewById(R.id.etVet2US_US1);
        etZ2 = findViewById(R.id.etVet2US_Z2);
        etUS2 = findViewById(R.id.etVet2US_US2);
        tvV = findViewById(R.id.tv_Vet2US_V);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume rather than once in onCreate, so the label is refreshed each
        // time the screen comes back, for example from Options.
        tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_Vist)).append(" = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append("МК1 = ").append(etZ1.getText()).append("°, ").append(getString(R.string.st_USf)).append("1 = ").append(etUS1.getText()).append("°.\n")
                    .append("МК2 = ").append(etZ2.getText()).append("°, ").append(getString(R.string.st_USf)).append("2 = ").append(etUS2.getText()).append("°.\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double V = Vet_W.V(this, etV);
            double us1 = Double.parseDouble(etUS1.getText().toString()), us2 = Double.parseDouble(etUS2.getText().toString());
            // d1 and d2 are the tracks in radians; for example, heading 90 with drift +5 gives a
            // track of 95°.
            double d1 = Math.toRadians(Double.parseDouble(etZ1.getText().toString()) + us1);
            double d2 = Math.toRadians(Double.parseDouble(etZ2.getText().toString()) + us2);
            // r1 and r2 are the right-hand sides V·sin(drift) of the two equations a·cos(d) −
            // b·sin(d) = r.
            double r1 = V * Math.sin(Math.toRadians(us1)), r2 = V * Math.sin(Math.toRadians(us2));
            // With rows (cos d, −sin d), the determinant is sin d1·cos d2 − cos d1·sin d2 = sin(d1
            // − d2). It vanishes both when the tracks coincide and when they differ by 180°.
            double det = Math.sin(d1 - d2);
            // одинаковые пути - решения нет
            if (Math.abs(det) < 1e-6) throw new ArithmeticException();
            // By Cramer's rule, a = U·sin(wind) and b = U·cos(wind). So atan2(a, b) gives the
            // direction clockwise from north, and hypot(a, b) gives the speed. Zero drift on both
            // legs makes r1 = r2 = 0, hence a = b = 0: calm.
            double a = (r2 * Math.sin(d1) - r1 * Math.sin(d2)) / det;
            double b = (r2 * Math.cos(d1) - r1 * Math.cos(d2)) / det;
            SB.append("ФМПУ1 = ").append(Math.round(F.to360(Math.toDegrees(d1)))).append("°, ФМПУ2 = ")
                    .append(Math.round(F.to360(Math.toDegrees(d2)))).append("°.\n")
                    .append(Vet_W.wind(this, Math.toDegrees(Math.atan2(a, b)), Math.hypot(a, b)));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
