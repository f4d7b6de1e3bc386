/*
 * Solves for the one missing value among height change, distance, speed and vertical speed, using
 * the rule that the time to cover the distance equals the time to change height. Unlike the report
 * screens, it writes the answer back into the empty field, shows the time in its own label, and
 * uses toasts instead of opening Rez. Either the calculate menu item or a per-field button starts
 * solve, and the button first clears its field so that field becomes the unknown.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;
import ixsavio.base.myToast;

/**
 * Набор/снижение dH на расстоянии S при скорости V с вертикальной Vy (по образцу SWt): пустое поле
 * вычисляется из остальных, t = S/V = dH/Vy.
 */
public class dH_Vy extends Activity {
    EditText etH, etS, etV, etVy;
    TextView tvH, tvS, tvV, tvVy, tvt;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Not routed through Vet_W.menu, because there is no report text: solve fills the form
        // itself.
        int id = item.getItemId();
        if (id == R.id.menu_calc) {
            solve();
            return true;
        }
        if (id == R.id.menu_opt) {
            startActivity(new Intent(getBaseContext(), Options.class));
            return true;
        }
        if (id == R.id.menu_back) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_dh_vy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Manevr_dH);
        etH = findViewById(R.id.etdH_H);
        etS = findViewById(R.id.etdH_S);
        etV = findViewById(R.id.etdH_V);
        etVy = findViewById(R.id.etdH_Vy);
        tvH = findViewById(R.id.tv_dH_H);
        tvS = findViewById(R.id.tv_dH_S);
        tvV = findViewById(R.id.tv_dH_V);
        tvVy = findViewById(R.id.tv_dH_Vy);
        tvt = findViewById(R.id.tv_dH_t);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvH.setText("dH, ".concat(F.getH(this)));
        tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
        tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
        tvVy.setText("Vy, ".concat(F.getVy(this)));
    }

    // Кнопка у поля: очистить это поле и вычислить его
    public void dH_Solve_OnClick(View v) {
        // Any view id other than the first three buttons falls through to clearing etVy.
        int id = v.getId();
        (id == R.id.btdH_H ? etH : id == R.id.btdH_S ? etS : id == R.id.btdH_V ? etV : etVy).getText().clear();
        solve();
    }

    void solve() {
        try {
            EditText[] et = {etH, etS, etV, etVy};
            int empty = -1;
            // When several fields are empty, the last one becomes the unknown. The other empty
            // fields then fail to parse, and the catch shows the error toast.
            for (int i = 0; i < 4; i++) if (et[i].getText().toString().length() == 0) empty = i;
            // With all four fields filled there is no unknown, so only an info toast is shown.
            if (empty < 0) {
                myToast.make_Blue(this, getString(R.string.st_tvSWt_Info), Toast.LENGTH_SHORT).show();
                return;
            }
            // внутренние единицы: м, км, км/ч, м/с
            double H = empty == 0 ? 0 : F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            double S = empty == 1 ? 0 : F.toS(Double.parseDouble(etS.getText().toString()), F.getS(this), "км");
            double V = empty == 2 ? 0 : Vet_W.V(this, etV);
            double Vy = empty == 3 ? 0 : F.toVy(Double.parseDouble(etVy.getText().toString()), F.getVy(this), "м/с");
            double t; // часы
            if (empty == 0) {
                // t is in hours (km over km/h). Vy is in m/s, so the height is Vy·t·3600 metres. S
                // = 30, V = 300 and Vy = 5 give t = 0.1 h and dH = 1800 m.
                t = S / V;
                etH.setText(String.valueOf(Math.round(F.toH(Vy * t * 3600, "м", F.getH(this)))));
            } else if (empty == 1) {
                // H in metres over Vy in m/s gives seconds, and /3600 turns that into hours. H =
                // 1800 and Vy = 5 give t = 0.1 h, and with V = 300 the distance is 30 km.
                t = H / Vy / 3600;
                etS.setText(String.valueOf(F.Round(F.toS(V * t, "км", F.getS(this)), 1000)));
            } else if (empty == 2) {
                t = H / Vy / 3600;
                etV.setText(String.valueOf(Math.round(F.toV(S / t, "км/ч", F.getV(this)))));
            } else {
                t = S / V;
                // H / t gives metres per hour, and /3600 turns that into metres per second.
                etVy.setText(String.valueOf(F.Round(F.toVy(H / t / 3600, "м/с", F.getVy(this)), 10)));
            }
            // Double division by zero does not throw, so a zero speed or zero vertical speed is
            // detected here by testing t. By this point the solved field has already been set.
            if (Double.isNaN(t) || Double.isInfinite(t)) throw new ArithmeticException();
            // The lpTime option, default "1", is parsed and increased by 2 before being passed to
            // F.TimeToStr.
            tvt.setText("t = ".concat(F.TimeToStr(t, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)));
        } catch (Exception e) {
            myToast.make_Red(this, getString(R.string.ras_msg_Err), Toast.LENGTH_SHORT).show();
        }
    }
}
