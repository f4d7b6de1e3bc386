/*
 * Computes where to start dropping static-line parachutists relative to the target. ras derives Ao
 * from aircraft speed and stabilization time, then the opening height and drift, and forms an
 * east/north offset. point turns any such offset into bearing, distance and lateral and
 * longitudinal parts, and Des_Gr uses it too. Parse errors end the output with the error message.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Context;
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
 * Точка выброски парашютистов с принудительным раскрытием (frag_Dialog_Desant_1.getGP_Des с
 * автоматическими Ao и dH): Ao по W и t стабилизации, раскрытие на H - 50 - 35t, снос = Hраскр / 5 м/с * U,
 * точка смещается против ветра на снос, назад по пути на Ao и по ветру на U*t + 2.
 */
public class Des_Par extends Activity {
    EditText etH, etMPU, etW, etVet, etU, ett;
    TextView tvH, tvMPU, tvW, tvVet, tvU, tvt;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Spec_ParP, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_des_par);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Spec_ParP);
        etH = findViewById(R.id.etDPar_H);
        etMPU = findViewById(R.id.etDPar_MPU);
        etW = findViewById(R.id.etDPar_W);
        etVet = findViewById(R.id.etDPar_Vet);
        etU = findViewById(R.id.etDPar_U);
        ett = findViewById(R.id.etDPar_t);
        tvH = findViewById(R.id.tv_DPar_H);
        tvMPU = findViewById(R.id.tv_DPar_MPU);
        tvW = findViewById(R.id.tv_DPar_W);
        tvVet = findViewById(R.id.tv_DPar_Vet);
        tvU = findViewById(R.id.tv_DPar_U);
        tvt = findViewById(R.id.tv_DPar_t);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
        tvMPU.setText(R.string.GPS_ZMPU);
        tvW.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
        tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
        tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(this)));
        tvt.setText(getString(R.string.st_tv_DPar_t).concat(", ").concat(getString(R.string.st_sek)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append("H = ").append(etH.getText()).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.GPS_ZMPU)).append(" = ").append(etMPU.getText()).append("°.\n")
                    .append("W = ").append(etW.getText()).append(F.getV(this)).append(".\n")
                    .append(getString(R.string.st_Wind)).append(" = ").append(etVet.getText()).append("°").append(F.getVeter(this))
                    .append(".\nU = ").append(etU.getText()).append(F.getU(this)).append(".\n")
                    .append(getString(R.string.st_tv_DPar_t)).append(" = ").append(ett.getText()).append(getString(R.string.st_sek)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            double MPU = Double.parseDouble(etMPU.getText().toString());
            // W is turned into m/s; the Ao formula below uses both W and W*3.6.
            double W = Vet_W.V(this, etW) / 3.6;
            double Vet = F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "мет");
            double U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "м/с");
            double t = Double.parseDouble(ett.getText().toString());
            // Example for 180 km/h (W = 50 m/s) and t = 3 s: this first value is 420 − 180 = 240.
            double Ao = 420 - W * 3.6;
            // Continuing: 240²/848 ≈ 67.9 and sqrt(50*9.72) ≈ 22.0, so (208 − 67.9 + 22.0)*(0.25 +
            // 0.45) + 35 ≈ 148.5 m.
            Ao = (208 - Ao * Ao / 848 + Math.sqrt(W * 9.72)) * (0.25 + 0.15 * t) + W * 0.7;
            // Opening height subtracts 50 m and 35 m per second of t, so H = 800 and t = 3 give
            // 645 m. Drift assumes a 5 m/s descent, so U = 4 gives 516 m.
            double Hr = Math.abs(H - 50 - 35 * t), S = Hr / 5 * U;
            double v = Math.toRadians(Vet), k = Math.toRadians(MPU);
            // Same layout as Des_Gr with t in place of 3 s: 516 − 12 − 2 = 502 m along the wind
            // angle, minus Ao along the course.
            double x = (S - U * t - 2) * Math.sin(v) - Ao * Math.sin(k), y = (S - U * t - 2) * Math.cos(v) - Ao * Math.cos(k);
            SB.append("Ao = ").append(Math.round(F.toH(Ao, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_DPar_Hr)).append(" = ").append(Math.round(F.toH(Hr, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(getString(R.string.st_tv_Des_Snos)).append(" = ").append(Math.round(F.toH(S, "м", F.getH(this)))).append(F.getH(this)).append(".\n")
                    .append(point(this, x, y, MPU));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }

    // Точка начала выброски относительно цели (x - на восток, y - на север, м): пеленг, удаление,
    // боковое (вправо +) и продольное (вперёд по пути +) смещения, как в frag_Dialog_Desant_1
    static String point(Context c, double x, double y, double MPU) {
        // A is the bearing of the point from north, clockwise, because atan2 takes x (east) first;
        // it lies in -180..180 until F.to360.
        double D = Math.hypot(x, y), A = Math.toDegrees(Math.atan2(x, y));
        // Projects the offset onto the course, with A − MPU as the angle off track. Example: a
        // point 100 m due south (x = 0, y = −100) with MPU = 0 gives A = 180, LAT ≈ 0 and LON =
        // −100.
        double LAT = D * Math.sin(Math.toRadians(A - MPU)), LON = D * Math.cos(Math.toRadians(A - MPU));
        // The signs pick the labels and only magnitudes are printed; distances go from metres to
        // the chosen unit before rounding.
        return "A = " + Math.round(F.to360(A)) + "°.\nD = " + F.Round(F.toS(D, "м", F.getS(c)), 1000) + F.getS(c) + ".\n"
                + c.getString(LAT < 0 ? R.string.GPS_st_L : R.string.GPS_st_R) + " = " + F.Round(F.toS(Math.abs(LAT), "м", F.getS(c)), 1000) + F.getS(c) + ".\n"
                + c.getString(LON < 0 ? R.string.GPS_st_NL : R.string.GPS_st_PL) + " = " + F.Round(F.toS(Math.abs(LON), "м", F.getS(c)), 1000) + F.getS(c) + ".";
    }
}
