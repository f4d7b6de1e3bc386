/*
 * Turns a climb or descent gradient in percent and a ground speed into the path angle, the
 * vertical speed and feet per nautical mile. The labels are refreshed in onResume, and ras builds
 * the given/solution text that Vet_W.menu receives.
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
 * Градиент набора/снижения G% при путевой скорости W: угол = atan(G/100), Vy = G/100 * W,
 * G% * 60.76 = фт на морскую милю.
 */
public class Gradient extends Activity {
    EditText etGr, etW;
    TextView tvGr, tvW;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Manevr_Gradient, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_gradient);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Manevr_Gradient);
        etGr = findViewById(R.id.et_Gr);
        etW = findViewById(R.id.etGr_W);
        tvGr = findViewById(R.id.tvGr_Gr);
        tvW = findViewById(R.id.tvGr_W);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvGr.setText(getString(R.string.st_tv_Gr).concat(", %"));
        tvW.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_tv_Gr)).append(" = ").append(etGr.getText()).append("%.\n")
                    .append(getString(R.string.GPS_W)).append(" = ").append(etW.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // G is taken as a plain percentage with no unit conversion, while W is read through
            // Vet_W.V.
            double G = Double.parseDouble(etGr.getText().toString()), W = Vet_W.V(this, etW);
            // G / 100 is the tangent of the path angle, and dividing by 3.6 takes км/ч to м/с for
            // F.toVy. The ft/nm figure ignores the unit settings. Example: G 5 and W 180 give
            // atan(0.05) ≈ 2.86°, Vy = 0.05 * 180 / 3.6 = 2.5, and 5 * 60.76 = 303.8 ft/nm.
            SB.append(getString(R.string.st_tv_UNG)).append(" = ").append(F.Round(Math.toDegrees(Math.atan(G / 100)), 100)).append("°.\n")
                    .append("Vy = ").append(F.Round(F.toVy(G / 100 * W / 3.6, "m/s", F.getVy(this)), 10)).append(F.getVy(this)).append(".\n")
                    .append(F.Round(G * 60.76, 10)).append(" ft/nm.");
        } catch (Exception e) {
            // An empty or non-numeric G or W stops the solution, and the error message follows the
            // given block.
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
