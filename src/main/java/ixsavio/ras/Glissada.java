/*
 * Computes a descent along a straight path from height H over distance L with wind. The outputs
 * are the path angle, the along-track and cross wind, the drift angle, the heading to hold, the
 * ground speed, the vertical speed and the time. onResume refreshes the labels each time the
 * activity resumes, and ras turns the six fields into the given/solution text for Vet_W.menu.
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
 * Снижение по глиссаде с высоты H на удалении L (блок глиссады Krug): угол = atan(H/L),
 * W = V*cos(угол) + U попутная, УС = asin(U боковая / V), МК = MKпос - УС, Vy = W*tg(угол), t = L/W.
 */
public class Glissada extends Activity {
    /**
     * Six inputs; each has a matching label below that is filled in onResume.
     */
    EditText etH, etL, etV, etMK, etVet, etU;
    TextView tvH, tvL, tvV, tvMK, tvVet, tvU;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Manevr_Glissada, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_glissada);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Manevr_Glissada);
        etH = findViewById(R.id.etGlis_H);
        etL = findViewById(R.id.etGlis_L);
        etV = findViewById(R.id.etGlis_V);
        etMK = findViewById(R.id.etGlis_MK);
        etVet = findViewById(R.id.etGlis_Vet);
        etU = findViewById(R.id.etGlis_U);
        tvH = findViewById(R.id.tv_Glis_H);
        tvL = findViewById(R.id.tv_Glis_L);
        tvV = findViewById(R.id.tv_Glis_V);
        tvMK = findViewById(R.id.tv_Glis_MK);
        tvVet = findViewById(R.id.tv_Glis_Vet);
        tvU = findViewById(R.id.tv_Glis_U);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvH.setText(getString(R.string.st_tv_H).concat(", ").concat(F.getH(this)));
        tvL.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
        tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
        tvMK.setText(R.string.st_tv_MK);
        tvVet.setText(getString(R.string.st_tv_Veter).concat(", ").concat(F.getVeter(this)));
        tvU.setText(getString(R.string.st_tv_U).concat(", ").concat(F.getU(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append("H = ").append(etH.getText()).append(F.getH(this)).append(".\n")
                    .append("L = ").append(etL.getText()).append(F.getS(this)).append(".\n")
                    .append("V = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append(getString(R.string.st_tv_MK)).append(" = ").append(etMK.getText()).append("°.\n")
                    .append(getString(R.string.st_Wind)).append(" = ").append(etVet.getText()).append("°").append(F.getVeter(this))
                    .append(".\nU = ").append(etU.getText()).append(F.getU(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // H is read with "м" and L with "км", so tng later divides H by 1000 to put both in
            // the same unit before taking the ratio.
            double H = F.toH(Double.parseDouble(etH.getText().toString()), F.getH(this), "м");
            double L = F.toS(Double.parseDouble(etL.getText().toString()), F.getS(this), "км");
            // V comes from Vet_W.V rather than a plain parse; it is then combined with U and
            // converted back with "км/ч", so it is used in the same unit as U.
            double V = Vet_W.V(this, etV);
            double MK = Double.parseDouble(etMK.getText().toString());
            // The wind direction is read in the "нав" form, and Vet - MK below gives the wind
            // angle measured from the course.
            double Vet = F.toVeter(Double.parseDouble(etVet.getText().toString()), F.getVeter(this), "нав");
            double U = F.toU(Double.parseDouble(etU.getText().toString()), F.getU(this), "км/ч");
            // tng holds the path angle itself in radians, not its tangent. Example: H 300 м and L
            // 10 км give atan(0.3 / 10) ≈ 0.03 rad, printed as about 1.72°.
            double tng = Math.atan(H / 1000 / L);
            // The wind is split against the course: Upk is the along-track part, printed as tail
            // wind when positive, and Ubk is the cross part. Example: Vet = MK gives Upk = U and
            // Ubk = 0; Vet = MK + 90 gives Upk = 0 and Ubk = U.
            double Upk = U * Math.cos(Math.toRadians(Vet - MK)), Ubk = U * Math.sin(Math.toRadians(Vet - MK));
            // The drift angle comes from the cross part and the airspeed. The ground speed is V
            // times the cosine of the path angle plus the along-track wind. Example: V 200, Upk 20
            // and a 1.72° path give W ≈ 200 * 0.9995 + 20 ≈ 219.9.
            double US = Math.toDegrees(Math.asin(Ubk / V)), W = V * Math.cos(tng) + Upk;
            // The sign of Upk only selects the label, and both wind parts are printed as absolute
            // values. Vy divides W * tan by 3.6, which takes км/ч to м/с, to match the "m/s" given
            // to F.toVy. t is L / W, км over км/ч, and lpTime + 2 is passed to F.TimeToStr.
            SB.append(getString(R.string.st_tv_UNG)).append(" = ").append(F.DegToStr(Math.toDegrees(tng), 2, true)).append(".\n")
                    .append(Upk > 0 ? "U попутная = " : "U встречная = ").append(F.Round(Math.abs(F.toU(Upk, "км/ч", F.getU(this))), 10)).append(F.getU(this)).append(".\n")
                    .append("U боковая = ").append(F.Round(Math.abs(F.toU(Ubk, "км/ч", F.getU(this))), 10)).append(F.getU(this)).append(".\n")
                    .append("УС = ").append(US > 0 ? "+" : "").append(F.Round(US, 10)).append("°.\n")
                    .append("МК пос. = ").append(Math.round(F.to360(MK - US))).append("°.\n")
                    .append("W гл. = ").append(Math.round(F.toV(W, "км/ч", F.getV(this)))).append(F.getV(this)).append(".\n")
                    .append("Vy гл. = ").append(F.Round(F.toVy(W * Math.tan(tng) / 3.6, "m/s", F.getVy(this)), 10)).append(F.getVy(this)).append(".\n")
                    .append("t = ").append(F.TimeToStr(L / W, Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2)).append(".");
        } catch (Exception e) {
            // A bad field, or a non-numeric lpTime setting, leaves the text at the point of
            // failure with the error message after it.
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
