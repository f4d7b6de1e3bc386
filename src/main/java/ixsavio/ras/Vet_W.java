/*
 * Holds one wind calculator plus static helpers that every calculator in this package calls. The
 * instance part reads heading, track, true airspeed and ground speed, passes them to F.getVet_W,
 * and prints drift, dU and wind. menu routes the shared three-item options menu and calls a
 * screen's ras supplier only when calculate is chosen, sending the text to Rez. V parses a speed
 * field, and wind formats a direction and speed in both navigational and meteorological form.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Supplier;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;

/**
 * Ветер по курсу, путевому углу, V ист и W (как в frag_Dialog_Vet_MK_W, но путь вводится).
 * Здесь же общие куски расчётов ветра и выдача в Rez для остальных калькуляторов ветра.
 */
public class Vet_W extends Activity {
    EditText etMK, etZMPU, etV, etW;
    TextView tvMK, tvV, tvW;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menu(this, item, R.string.menu_Navig_VetW, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_vet_w);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_VetW);
        etMK = findViewById(R.id.etVetW_MK);
        etZMPU = findViewById(R.id.et_ZMPU);
        etV = findViewById(R.id.etVetW_V);
        etW = findViewById(R.id.etVetW_W);
        tvMK = findViewById(R.id.tv_VetW_MK);
        tvV = findViewById(R.id.tv_VetW_V);
        tvW = findViewById(R.id.tv_VetW_W);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvMK.setText(R.string.st_tv_MK);
        tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
        tvW.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_tv_MK)).append(" = ").append(etMK.getText()).append("°.\n")
                    .append(getString(R.string.GPS_FMPU)).append(" = ").append(etZMPU.getText()).append("°.\n")
                    .append(getString(R.string.st_Vist)).append(" = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append(getString(R.string.GPS_W)).append(" = ").append(etW.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double[] Vb = F.getVet_W(Double.parseDouble(etMK.getText().toString()),
                    Double.parseDouble(etZMPU.getText().toString()), V(this, etV), V(this, etW));
            // Only values above zero get an explicit plus sign, and negative ones keep their own
            // minus. Math.round(−4.6) prints −5, zero prints as 0, and a value in (0, 0.5) prints
            // as +0.
            SB.append(getString(R.string.st_USf)).append(" = ").append(Vb[0] > 0 ? "+" : "").append(Math.round(Vb[0])).append("°.\n")
                    .append("dU = ").append(Math.round(F.toV(Vb[1], "км/ч", F.getV(this)))).append(F.getV(this)).append(".\n")
                    .append(wind(this, Vb[2], Vb[3]));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }

    // ---- общее для калькуляторов ras ----

    // Меню ras_3_item: Расчёт -> текст "Дано/Решение" в Rez, Настройки, Назад
    static boolean menu(Activity a, MenuItem item, int title, Supplier<String> ras) {
        // Returns true for each of the three handled items so the caller skips its super call; any
        // other item returns false and goes to super.onOptionsItemSelected.
        int id = item.getItemId();
        if (id == R.id.menu_calc) {
            Intent intent = new Intent(a, Rez.class);
            intent.putExtra("Title", a.getString(title));
            // ras.get() runs the calculation at this point, on the UI thread. Its full text,
            // including any error line, travels as the Rez extra, so Rez opens even when the
            // calculation failed.
            intent.putExtra("Rez", ras.get());
            a.startActivity(intent);
            return true;
        }
        if (id == R.id.menu_opt) {
            // No result is awaited here; calculators that show units rebuild their labels in
            // onResume when they come back.
            a.startActivity(new Intent(a.getBaseContext(), Options.class));
            return true;
        }
        if (id == R.id.menu_back) {
            // Only the calling calculator is finished.
            a.finish();
            return true;
        }
        return false;
    }

    // Скорость из поля в единицах настроек -> км/ч
    static double V(Context c, EditText et) {
        // Double.parseDouble throws NumberFormatException on an empty field, text, or a comma
        // decimal separator, and each caller's catch turns that into the error line.
        return F.toV(Double.parseDouble(et.getText().toString()), F.getV(c), "км/ч");
    }

    // Направление ветра (нав) и скорость ветра (км/ч) -> текст
    static String wind(Context c, double nav, double U) {
        // The meteorological value is nav + 180 put through the same F.to360 call as the
        // navigational value. U must be in the "км/ч" units that Vet_W.V produces, because that is
        // the source unit given to F.toU.
        return c.getString(R.string.st_Wind) + " = " + Math.round(F.to360(nav)) + "°(" + c.getString(R.string.st_nav)
                + ") = " + Math.round(F.to360(nav + 180)) + "°(" + c.getString(R.string.st_met) + ").\nU = "
                + Math.round(F.toU(U, "км/ч", F.getU(c))) + F.getU(c) + ".";
    }
}
