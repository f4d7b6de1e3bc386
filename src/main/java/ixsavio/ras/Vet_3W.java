/*
 * Finds both the wind and the true airspeed from three track/ground-speed pairs. Each pair becomes
 * the end point of a ground-speed vector. All three ends lie V away from the wind vector's end, so
 * ras takes the circumcentre of the three points as the wind and its distance to any of them as V.
 * The loop writes back and parses each pair in turn, so a bad entry stops the report at that line.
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
 * Ветер и V ист по трём парам (путевой угол, W): вектор ветра - центр окружности через три конца
 * векторов путевой скорости, V ист - её радиус.
 */
public class Vet_3W extends Activity {
    /**
     * Index 0..2 matches field numbers 1..3, which lets onCreate, onResume and ras loop over the
     * pairs.
     */
    EditText[] etW = new EditText[3], etZ = new EditText[3];
    TextView[] tvW = new TextView[3];

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Navig_Vet3W, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_vet_3w);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_Vet3W);
        etW[0] = findViewById(R.id.etVet3W_W1);
        etW[1] = findViewById(R.id.etVet3W_W2);
        etW[2] = findViewById(R.id.etVet3W_W3);
        etZ[0] = findViewById(R.id.etVet3W_Z1);
        etZ[1] = findViewById(R.id.etVet3W_Z2);
        etZ[2] = findViewById(R.id.etVet3W_Z3);
        tvW[0] = findViewById(R.id.tv_Vet3W_W1);
        tvW[1] = findViewById(R.id.tv_Vet3W_W2);
        tvW[2] = findViewById(R.id.tv_Vet3W_W3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < 3; i++)
            tvW[i].setText(getString(R.string.GPS_W).concat(String.valueOf(i + 1)).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            double[] x = new double[3], y = new double[3];
            for (int i = 0; i < 3; i++) {
                SB.append("ФМПУ").append(i + 1).append(" = ").append(etZ[i].getText()).append("°, W").append(i + 1)
                        .append(" = ").append(etW[i].getText()).append(F.getV(this)).append(".\n");
                double W = Vet_W.V(this, etW[i]), z = Math.toRadians(Double.parseDouble(etZ[i].getText().toString()));
                // East and north components, with the angle taken clockwise from north.
                x[i] = W * Math.sin(z);
                y[i] = W * Math.cos(z);
            }
            SB.append("\n").append(getString(R.string.st_Resh)).append(":\n");
            // The bracketed sum is twice the signed triangle area, so D is zero exactly when the
            // three ends are collinear.
            double D = 2 * (x[0] * (y[1] - y[2]) + x[1] * (y[2] - y[0]) + x[2] * (y[0] - y[1]));
            // точки на одной прямой - решения нет
            if (Math.abs(D) < 1e-9) throw new ArithmeticException();
            // s0..s2 are the squared distances from the origin. ux and uy are the circumcentre,
            // the point equidistant from all three ends.
            double s0 = x[0] * x[0] + y[0] * y[0], s1 = x[1] * x[1] + y[1] * y[1], s2 = x[2] * x[2] + y[2] * y[2];
            double ux = (s0 * (y[1] - y[2]) + s1 * (y[2] - y[0]) + s2 * (y[0] - y[1])) / D;
            double uy = (s0 * (x[2] - x[1]) + s1 * (x[0] - x[2]) + s2 * (x[1] - x[0])) / D;
            // The radius is measured to the first end, and any end gives the same value up to
            // rounding. Example: ends (400,0), (0,400) and (−400,0) give D = 640000 and centre
            // (0,0), which means calm wind and a radius of 400 in the units Vet_W.V returns.
            SB.append(getString(R.string.st_Vist)).append(" = ").append(Math.round(F.toV(Math.hypot(x[0] - ux, y[0] - uy), "км/ч", F.getV(this))))
                    .append(F.getV(this)).append(".\n").append(Vet_W.wind(this, Math.toDegrees(Math.atan2(ux, uy)), Math.hypot(ux, uy)));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
