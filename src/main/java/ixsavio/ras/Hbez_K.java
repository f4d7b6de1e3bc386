/*
 * Activity computing a safe height from a base height (et_P), an obstacle height (et_Pr) and a
 * minimum temperature, with a VFR/IFR radio choice that sets the margin. On the calculate item, it
 * moves the temperature to zero height and rounds the obstacle excess up. It then adds the margin
 * and applies a temperature correction. It reports QFE and QNH values, each rounded up to a step,
 * and sends the text to Rez. The H option picks the constants, and onResume refreshes the unit
 * labels.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Hbez_K extends Activity {
    EditText et_P, et_Pr, et_t_min;

    RadioButton rb_1, rb_2;

    TextView tv_P, tv_Pr, tv_t_min;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finish, calculate and Options break to the shared return true; only unknown ids return
        // false.
        switch (id) {
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_calc:
                StringBuilder SB = new StringBuilder();
                boolean H = IxsaVio.Options.getString("H", "0").equals("1");
                try {
                    SB.append(getString(R.string.st_Dano)).append(":").append("\n")
                            .append(getString(R.string.st_tv_HK_P)).append(" = ").append(et_P.getText()).append(F.getH(this)).append(".").append("\n")
                            .append(getString(R.string.st_tv_HA_Pr)).append(" = ").append(et_Pr.getText()).append(F.getH(this)).append(".").append("\n")
                            .append(getString(R.string.st_tv_HK_to)).append(" = ").append(et_t_min.getText()).append("°").append(F.getT()).append(".").append("\n")
                            .append(getString(R.string.st_Type)).append(" ");
                    // rb_1 is checked in onCreate, so the VFR margin is the default; any other
                    // state of the pair falls through to the IFR margin.
                    double MOC;
                    if (rb_1.isChecked()) {
                        MOC = H ? 330 : 100;
                        SB.append(getString(R.string.st_VFR));
                    } else {
                        MOC = H ? 660 : 200;
                        SB.append(getString(R.string.st_IFR));
                    }
                    // температурный градиент на единицу высоты
                    double gradient = H ? 0.0019812 : 0.0065;
                    SB.append(".").append("\n").append("\n")
                            .append(getString(R.string.st_Resh)).append(":").append("\n");
                    double Hh = Double.parseDouble(et_P.getText().toString());
                    double Hpr = Double.parseDouble(et_Pr.getText().toString());
                    double Taero = F.toT(Double.parseDouble(et_t_min.getText().toString()), F.getT(), "C");
                    SB.append(getString(R.string.st_MOC)).append(" = ").append(Math.round(MOC)).append(F.getH(this)).append(".").append("\n");
                    // Adding the gradient times the base height moves the entered temperature to
                    // zero height. For example, -10 °C at 200 with H off gives -10 + 0.0065 * 200
                    // = -8.7.
                    double T0 = Taero + gradient * Hh;
                    SB.append("t0 = ");
                    // Only positive values get an explicit plus; negatives carry their own minus,
                    // and zero prints with no sign.
                    if (T0 > 0) SB.append("+");
                    SB.append(F.RoundToStr(T0, 10)).append("°C").append(".").append("\n");
                    // The excess of the obstacle over the base is clamped at 0 and then always
                    // raised to the next step, even when it is already exact. So 150 becomes 160
                    // and 0 becomes 10, with steps of 30 when H is on.
                    double Hkpr = Hpr - Hh;
                    if (Hkpr < 0) Hkpr = 0;
                    if (H) Hkpr = ((int) (Hkpr / 30) * 30 + 30);
                    else Hkpr = ((int) (Hkpr / 10) * 10 + 10);
                    SB.append(getString(R.string.st_dHpr)).append(" = ").append(Math.round(Hkpr)).append(F.getH(this)).append(".").append("\n");
                    // From this point Hkpr includes the margin, so the value printed just above is
                    // the rounded excess alone. With VFR and H off, 160 + 100 = 260.
                    Hkpr = Hkpr + MOC;
                    // The correction grows with the gap between 15 and T0, divided by an absolute
                    // temperature taken at the mid height of the layer. For example, (15 + 8.7) /
                    // (264.3 - 0.0065 * 0.5 * 460) * 260 = 23.7 / 262.8 * 260, about 23. A T0
                    // above 15 makes the correction negative.
                    double dHt = (15 - T0) / (T0 + 273.0 - gradient * 0.5 * (Hkpr + Hh)) * Hkpr;
                    SB.append("\n").append(getString(R.string.st_dHt)).append(" = ");
                    if (dHt > 0) SB.append("+");
                    SB.append(Math.round(dHt)).append(F.getH(this)).append(".").append("\n");
                    double QFE = Hkpr + dHt;
                    SB.append(getString(R.string.st_Hbez_QFE)).append(" = ").append(Math.round(QFE)).append(F.getH(this)).append(".").append("\n");
                    // The value is rounded up to the next 50 (100 with H on), and a full step is
                    // added even on an exact multiple. For example, 283.45 gives (int) 5.67 * 50 +
                    // 50 = 300.
                    if (H) QFE = (((int) (QFE / 100)) * 100 + 100);
                    else QFE = (((int) (QFE / 50)) * 50 + 50);
                    SB.append(getString(R.string.st_Hbez_K_QFE)).append(" = ").append(Math.round(QFE)).append(F.getH(this)).append(".").append("\n");

                    // Adding the base height back makes this the unrounded QFE plus Hh. For
                    // example, 200 + 260 + 23.45 = 483.45, which is printed as 483 and then
                    // rounded up to 500.
                    double QNH = Hh + Hkpr + dHt;
                    SB.append(getString(R.string.st_Hbez_QNH)).append(" = ").append(Math.round(QNH)).append(F.getH(this)).append(".").append("\n");
                    if (H) QNH = (((int) (QNH / 100)) * 100 + 100);
                    else QNH = (((int) (QNH / 50)) * 50 + 50);
                    SB.append(getString(R.string.st_Hbez_K_QNH)).append(" = ").append(Math.round(QNH)).append(F.getH(this)).append(".");
                } catch (Exception e) {
                    // On a parse failure, such as an empty field, the partial text is still shown,
                    // with the error line appended.
                    SB.append("\n").append(getString(R.string.ras_msg_Err));
                }

                Intent intent = new Intent(this, Rez.class);
                intent.putExtra("Title", getString(R.string.menu_H_Hk));
                intent.putExtra("Rez", SB.toString());
                startActivity(intent);
                break;
            case R.id.menu_opt:
                startActivity(new Intent(getBaseContext(), Options.class));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true))
            setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_hbez_k);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_H_Hk);

        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        // The default checked button decides the margin whenever the user never touches the pair.
        rb_1.setChecked(true);

        et_P = findViewById(R.id.et_P);
        et_Pr = findViewById(R.id.et_Pr);
        et_t_min = findViewById(R.id.et_t_min);

        tv_P = findViewById(R.id.tv_P);
        tv_Pr = findViewById(R.id.tv_Pr);
        tv_t_min = findViewById(R.id.tv_t_min);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_P.setText(getString(R.string.st_tv_HK_P).concat(", ").concat(F.getH(this)));
        tv_Pr.setText(getString(R.string.st_tv_HK_Pr).concat(", ").concat(F.getH(this)));
        tv_t_min.setText(getString(R.string.st_tv_HK_to).concat(", ").concat(F.getT()).concat("°"));
    }

}
