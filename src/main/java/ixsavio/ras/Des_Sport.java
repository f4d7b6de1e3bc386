/*
 * Computes the release point for sport parachutists from heights, wind and descent rates entered
 * in ten fields. onCreate binds the fields and labels, and onResume fills the labels. ras builds
 * the text of the given data and the solution, which Vet_W.menu receives as this::ras. The drift
 * in free fall and the drift under the canopy become two vectors, which are summed, moved back by
 * Ao along MPU, and handed to Des_Par.point together with MPU.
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
 * Точка выброски спортсменов (frag_Dialog_Desant_2.getGP_Des): снос в свободном падении
 * (H - Hоп) / Vy пад * U пад по ветру пад., под куполом Hоп / Vy сн * U сн по ветру сн.,
 * Ao - назад по пути.
 */
public class Des_Sport extends Activity {
    /**
     * Each wind-related input comes as a _pad and a _sn variant, one for each layer in the class
     * comment.
     */
    EditText etH, etHOP, etMPU, etAo, etVy_pad, etVy_sn, etVet_pad, etU_pad, etVet_sn, etU_sn;
    /**
     * Labels paired one to one with the fields above; their text is set in onResume, not in the
     * layout.
     */
    TextView tvH, tvHOP, tvMPU, tvAo, tvVy_pad, tvVy_sn, tvVet_pad, tvU_pad, tvVet_sn, tvU_sn;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to Vet_W.menu with the title and ras as the source of the result text;
        // when it returns false the item falls through to the platform handling.
        return Vet_W.menu(this, item, R.string.menu_Spec_ParS, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView or the layout inflates
        // with the default theme; an unset preference counts as dark.
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_des_sport);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_ParS);
        etH = findViewById(R.id.etDSp_H);
        etHOP = findViewById(R.id.etDSp_HOP);
        etMPU = findViewById(R.id.etDSp_MPU);
        etAo = findViewById(R.id.etDSp_Ao);
        etVy_pad = findViewById(R.id.etDSp_Vy_pad);
        etVy_sn = findViewById(R.id.etDSp_Vy_sn);
        etVet_pad = findViewById(R.id.etDSp_Vet_pad);
        etU_pad = findViewById(R.id.etDSp_U_pad);
        etVet_sn = findViewById(R.id.etDSp_Vet_sn);
        etU_sn = findViewById(R.id.etDSp_U_sn);
        tvH = findViewById(R.id.tv_DSp_H);
        tvHOP = findViewById(R.id.tv_DSp_HOP);
        tvMPU = findViewById(R.id.tv_DSp_MPU);
        tvAo = findViewById(R.id.tv_DSp_Ao);
        tvVy_pad = findViewById(R.id.tv_DSp_Vy_pad);
        tvVy_sn = findViewById(R.id.tv_DSp_Vy_sn);
        tvVet_pad = findViewById(R.id.tv_DSp_Vet_pad);
        tvU_pad = findViewById(R.id.tv_DSp_U_pad);
        tvVet_sn = findViewById(R.id.tv_DSp_Vet_sn);
        tvU_sn = findViewById(R.id.tv_DSp_U_sn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are filled here rather than in onCreate, so they are rebuilt every time the
        // activity returns to the foreground, for example after the options screen.
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
        tvHOP.setText(getString(R.string.st_tv_DSp_HOP).concat(", ").concat(F.getH(this)));
        tvMPU.setText(R.string.GPS_ZMPU);
        tvAo.setText("Ao, ".concat(F.getH(this)));
        tvVy_pad.setText(getString(R.string.st_tv_DSp_pad).concat(": Vy, ").concat(getString(R.string.st_ms)));
        tvVy_sn.setText(getString(R.string.st_tv_DSp_sn).concat(": Vy, ").concat(getString(R.string.st_ms)));
        tvVet_pad.setText(getString(R.string.st_tv_DSp_pad).concat(": ").concat(getString(R.string.st_tv_Veter)).concat(", ").concat(F.getVeter(this)));
        tvU_pad.setText(getString(R.string.st_tv_DSp_pad).concat(": U, ").concat(F.getU(this)));
        tvVet_sn.setText(getString(R.string.st_tv_DSp_sn).concat(": ").concat(getString(R.string.st_tv_Veter)).concat(", ").concat(F.getVeter(this)));
        tvU_sn.setText(getString(R.string.st_tv_DSp_sn).concat(": U, ").concat(F.getU(this)));
    }

    String ras() {
        // The given block is appended before any parsing, so when a field is empty or not a number
        // the user still sees what was typed, followed by the error message.
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append("H = ").append(etH.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_DSp_HOP)).append(" = ").append(etHOP.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.GPS_ZMPU)).append(" = ").append(etMPU.getText()).append("°.\n")
                    .append("Ao = ").append(etAo.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_DSp_pad)).append(": Vy = ").append(etVy_pad.getText()).append(getString(R.string.st_ms))
                    .append(", ").append(getString(R.string.st_Wind)).append(" = ").append(etVet_pad.getText()).append("°").append(F.getVeter(this))
                    .append(", U = ").append(etU_pad.getText()).append(F.getU(this)).append(".\n")
                    .append(getString(R.string.st_tv_DSp_sn)).append(": Vy = ").append(etVy_sn.getText()).append(getString(R.string.st_ms))
                    .append(", ").append(getString(R.string.st_Wind)).append(" = ").append(etVet_sn.getText()).append("°").append(F.getVeter(this))
                    .append(", U = ").append(etU_sn.getText()).append(F.getU(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // Each height is passed to F.toH with the F.getH setting and "м"; the drifts go back
            // through F.toH with the two unit arguments swapped before they are printed.
            double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            double Hop = F.toH(Double.parseDouble(etHOP.getText().toString()), F.getH(this), "м");
            double MPU = Double.parseDouble(etMPU.getText().toString());
            double Ao = F.toH(Double.parseDouble(etAo.getText().toString()), F.getH(this), "м");
            // Wind directions are read in the "мет" form and turned into radians for sin and cos,
            // while MPU stays in degrees because Des_Par.point receives it that way.
            double Vp = Math.toRadians(F.toVeter(Double.parseDouble(etVet_pad.getText().toString()), F.getVeter(this), "мет"));
            double Vs = Math.toRadians(F.toVeter(Double.parseDouble(etVet_sn.getText().toString()), F.getVeter(this), "мет"));
            // Each drift is the layer height divided by the descent rate, times the wind speed.
            // Example: H 1000, Hop 600, Vy pad 50 and U pad 10 give Sp = 400 / 50 * 10 = 80; Hop
            // 600, Vy sn 5 and U sn 4 give Ss = 600 / 5 * 4 = 480.
            double Sp = (H - Hop) / Double.parseDouble(etVy_pad.getText().toString())
                    * F.toU(Double.parseDouble(etU_pad.getText().toString()), F.getU(this), "м/с");
            double Ss = Hop / Double.parseDouble(etVy_sn.getText().toString())
                    * F.toU(Double.parseDouble(etU_sn.getText().toString()), F.getU(this), "м/с");
            // x uses sine and y uses cosine, so an angle of 0 lies along +y and 90° along +x. Ao
            // is subtracted along MPU. Example: Sp 80 at wind 90°, Ss 480 at wind 0° and Ao 100 at
            // MPU 0 give x = 80 and y = 480 - 100 = 380.
            double k = Math.toRadians(MPU);
            double x = Sp * Math.sin(Vp) + Ss * Math.sin(Vs) - Ao * Math.sin(k), y = Sp * Math.cos(Vp) + Ss * Math.cos(Vs) - Ao * Math.cos(k);
            SB.append(getString(R.string.st_tv_Des_Snos)).append(" (").append(getString(R.string.st_tv_DSp_pad)).append(") = ")
                    .append(Math.round(F.toH(Sp, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_Des_Snos)).append(" (").append(getString(R.string.st_tv_DSp_sn)).append(") = ")
                    .append(Math.round(F.toH(Ss, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(Des_Par.point(this, x, y, MPU));
        } catch (Exception e) {
            // A parse failure ends the solution at that point; the partial text is kept and the
            // error message is appended to it.
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
