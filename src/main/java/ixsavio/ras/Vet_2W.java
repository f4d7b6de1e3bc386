/*
 * Finds the wind from true airspeed and two pairs of track angle and ground speed. Each
 * ground-speed vector becomes east/north components. The wind vector's end must lie V away from
 * both ends, so ras intersects two circles of radius V and keeps the candidate with the smaller
 * magnitude before formatting it with Vet_W.wind. The inputs are written back first. A parse
 * error, coincident ends, or circles that do not meet all produce the error line.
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
 * Ветер по V ист и двум парам (путевой угол, W). Вектор ветра u лежит на расстоянии V от обоих
 * векторов путевой скорости P1, P2: пересечение двух окружностей, берём меньший ветер.
 */
public class Vet_2W extends Activity {
    EditText etV, etW1, etZ1, etW2, etZ2;
    TextView tvV, tvW1, tvW2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Navig_Vet2W, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_vet_2w);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_Vet2W);
        etV = findViewById(R.id.etVet2W_V);
        etW1 = findViewById(R.id.etVet2W_W1);
        etZ1 = findViewById(R.id.etVet2W_Z1);
        etW2 = findViewById(R.id.etVet2W_W2);
        etZ2 = findViewById(R.id.etVet2W_Z2);
        tvV = findViewById(R.id.tv_Vet2W_V);
        tvW1 = findViewById(R.id.tv_Vet2W_W1);
        tvW2 = findViewById(R.id.tv_Vet2W_W2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
        tvW1.setText(getString(R.string.GPS_W).concat("1, ").concat(F.getV(this)));
        tvW2.setText(getString(R.string.GPS_W).concat("2, ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_Vist)).append(" = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append("ФМПУ1 = ").append(etZ1.getText()).append("°, W1 = ").append(etW1.getText()).append(F.getV(this)).append(".\n")
                    .append("ФМПУ2 = ").append(etZ2.getText()).append("°, W2 = ").append(etW2.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double V = Vet_W.V(this, etV), W1 = Vet_W.V(this, etW1), W2 = Vet_W.V(this, etW2);
            double z1 = Math.toRadians(Double.parseDouble(etZ1.getText().toString()));
            double z2 = Math.toRadians(Double.parseDouble(etZ2.getText().toString()));
            // x is the east component and y the north component, because the angle runs clockwise
            // from north. Track 90° with W = 400 gives x = 400 and y ≈ 0.
            double x1 = W1 * Math.sin(z1), y1 = W1 * Math.cos(z1), x2 = W2 * Math.sin(z2), y2 = W2 * Math.cos(z2);
            // d is the distance between the two ground-speed vector ends, which is the chord
            // shared by both circles.
            double d = Math.hypot(x2 - x1, y2 - y1);
            // нет пересечения (d > 2V) или совпадающие точки - ошибка
            if (d < 1e-9 || d > 2 * V) throw new ArithmeticException();
            // h is the distance from the chord's midpoint to either intersection, by Pythagoras
            // with hypotenuse V and leg d/2. (nx, ny) is the unit normal to the chord. For
            // example, V = 400 and d = 480 give h = √(160000 − 57600) = 320. When d = 2V, h = 0
            // and both candidates fall on the midpoint.
            double h = Math.sqrt(V * V - d * d / 4), nx = -(y2 - y1) / d, ny = (x2 - x1) / d;
            double ux = (x1 + x2) / 2 + h * nx, uy = (y1 + y2) / 2 + h * ny;
            double vx = (x1 + x2) / 2 - h * nx, vy = (y1 + y2) / 2 - h * ny;
            // Both intersections satisfy the equations, and only the one nearer the origin is
            // kept. On a tie, u stays.
            if (Math.hypot(vx, vy) < Math.hypot(ux, uy)) { ux = vx; uy = vy; }
            // East is passed first to atan2, so the angle comes out as a bearing clockwise from
            // north.
            SB.append(Vet_W.wind(this, Math.toDegrees(Math.atan2(ux, uy)), Math.hypot(ux, uy)));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
