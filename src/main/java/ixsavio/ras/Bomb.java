/*
 * Estimates bomb fall time, forward throw and trail by integrating the trajectory with air drag.
 * calc first finds the drag coefficient at which a fall from 2000 m at 40 m/s lasts the given Tx.
 * It then drops the bomb from the entered speed and height with that coefficient. fall does the
 * numeric integration in both steps. ras converts the inputs, calls calc and derives the angles
 * and slant range from its results.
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
 * Бомбометание по классической формуле: падение с сопротивлением воздуха (плотность по СА),
 * коэффициент сопротивления подбирается по характеристическому времени бомбы Tx
 * (время падения с 2000 м при 40 м/с). Выдаёт время падения T, относ A и отставание.
 */
public class Bomb extends Activity {
    EditText etV, etH, etT;
    TextView tvV, tvH, tvT;

    /**
     * mode 0 - с сопротивлением воздуха, иное - в пустоте; V - км/ч, H - м, Tx - с.
     * Возвращает {T, с; A, м; отставание V*T - A, м}.
     */
    public static double[] calc(int mode, double V, double H, double Tx) {
        // k stays 0 unless the search runs, which gives a fall in vacuum. hi = 0.01 is the search
        // ceiling, so a Tx longer than the fall at k = 0.01 ends with k close to 0.01.
        double k = 0, lo = 0, hi = 0.01;
        // Tx не больше времени падения в пустоте - сопротивления нет
        if (mode == 0 && Tx > Math.sqrt(2 * 2000 / F.G)) {
            // Bisection over [lo, hi]: forty halvings shrink the interval to 0.01/2^40. It relies
            // on fall time growing with k, raising lo while the fall is still too short.
            for (int i = 0; i < 40; i++) {
                k = (lo + hi) / 2;
                if (fall(40, 2000, k)[0] < Tx) lo = k; else hi = k;
            }
        }
        // Speed goes from km/h to m/s; r[1] is the horizontal distance covered while falling.
        double[] r = fall(V / 3.6, H, k);
        // Trail is the distance the aircraft flies in T minus the bomb's throw. Example: 100 m/s,
        // T = 20 s and A = 1900 m give 100 m.
        return new double[]{r[0], r[1], V / 3.6 * r[0] - r[1]};
    }

    // Падение с высоты H при горизонтальной скорости V (м/с): ускорение сопротивления k*rho/rho0*|v|*v
    private static double[] fall(double V, double H, double k) {
        double x = 0, y = H, vx = V, vy = 0, t = 0, dt = 0.01;
        // An H of 0 or less skips the loop and returns zero time and distance.
        while (y > 0) {
            // rho is the standard-atmosphere density ratio at height y, 1 at the ground. The drag
            // acceleration is k*rho*|v| times each velocity component, opposing the motion.
            double rho = Math.pow(1 - 2.25577e-5 * y, 4.2559), v = Math.hypot(vx, vy), vx0 = vx, vy0 = vy;
            vx -= k * rho * v * vx * dt;
            vy -= (F.G + k * rho * v * vy) * dt;
            // Position uses the average of the old and new velocity. When a full step would pass
            // below ground, f scales it so y lands exactly on 0: y = 0.3 and dy = -0.5 give f =
            // 0.6, and t gains 0.006 s.
            double dy = (vy0 + vy) / 2 * dt, f = y + dy < 0 ? y / -dy : 1; // последний шаг - до земли
            x += (vx0 + vx) / 2 * dt * f;
            y += dy * f;
            t += dt * f;
        }
        return new double[]{t, x};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Spec_Bomb, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_bomb);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_Bomb);
        etV = findViewById(R.id.etBomb_V);
        etH = findViewById(R.id.etBomb_H);
        etT = findViewById(R.id.etBomb_T);
        tvV = findViewById(R.id.tv_Bomb_V);
        tvH = findViewById(R.id.tv_Bomb_H);
        tvT = findViewById(R.id.tv_Bomb_T);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvV.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
        tvT.setText(getString(R.string.st_tv_Bomb_T).concat(", ").concat(getString(R.string.st_sek)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.GPS_W)).append(" = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append("H = ").append(etH.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_Bomb_T)).append(" = ").append(etT.getText()).append(getString(R.string.st_sek)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // Height is converted to metres, the unit that calc and the angles below use.
            double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            // mode 0 selects drag, and the speed from Vet_W.V goes in as the km/h that calc
            // expects.
            double[] r = calc(0, Vet_W.V(this, etV), H, Double.parseDouble(etT.getText().toString()));
            // Φ is atan2(A, H), the angle from the vertical to the impact point; γ is the same for
            // the trail. D is the slant range to the impact point.
            SB.append("T = ").append(F.Round(r[0], 10)).append(getString(R.string.st_sek)).append(".\n")
                    .append("A = ").append(F.Round(F.toS(r[1], "м", F.getS(this)), 1000)).append(F.getS(this)).append(".\n")
                    .append("Δ = ").append(F.Round(F.toS(r[2], "м", F.getS(this)), 1000)).append(F.getS(this)).append(".\n")
                    .append("Φ = ").append(F.Round(Math.toDegrees(Math.atan2(r[1], H)), 100)).append("°.\n")
                    .append("γ = ").append(F.Round(Math.toDegrees(Math.atan2(r[2], H)), 100)).append("°.\n")
                    .append("D накл. = ").append(F.Round(F.toS(Math.hypot(r[1], H), "м", F.getS(this)), 1000)).append(F.getS(this)).append(".");
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
