/*
 * Solves a point-to-point problem with osmdroid GeoPoint. When both second-point fields are empty,
 * it finds that point from point 1, an azimuth and a distance; otherwise it finds the azimuth and
 * distance between the two points. ras returns the given/solution text to Vet_W.menu, and
 * coordinates are read through deg, which throws on bad input so the catch in ras reports it.
 */
package ixsavio.ras;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Прямая и обратная геодезические задачи на сфере (osmdroid GeoPoint): если точка 2 не задана -
 * она находится по точке 1, азимуту и расстоянию; иначе находятся азимут и расстояние.
 */
public class GK_A_S extends Activity {
    EditText etLat1, etLon1, etLat2, etLon2, etAz, etS;
    TextView tvS;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Other_GK_A_S, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_gk_a_s);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Other_GK_A_S);
        etLat1 = findViewById(R.id.etGK_A_S_Lat1);
        etLon1 = findViewById(R.id.etGK_A_S_Lon1);
        etLat2 = findViewById(R.id.etGK_A_S_Lat2);
        etLon2 = findViewById(R.id.etGK_A_S_Lon2);
        etAz = findViewById(R.id.etGK_A_S_Az);
        etS = findViewById(R.id.etGK_A_S_S);
        tvS = findViewById(R.id.tv_GK_A_S_S);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
    }

    // Градусы из поля "г:м:с"; пустое или неверное - ошибка
    static double deg(EditText et) {
        // The text is parsed before the emptiness test; a blank field and a NaN result both end in
        // NumberFormatException, which ras catches like any other bad input.
        double d = F.parseDeg(et.getText().toString().trim());
        if (et.getText().toString().trim().isEmpty() || Double.isNaN(d)) throw new NumberFormatException();
        return d;
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            // The output precision for coordinates is the lpGP setting plus one; a non-numeric
            // setting throws here, and only the heading and the error message are shown.
            int p = Integer.parseInt(IxsaVio.Options.getString("lpGP", "0")) + 1;
            // The direct problem is chosen only when both second-point fields are blank. The
            // length test does not trim, so a field holding only spaces counts as filled and is
            // then rejected by deg. Filling just one field selects the inverse branch, which
            // throws on the other, blank one.
            boolean direct = etLat2.getText().length() < 1 && etLon2.getText().length() < 1;
            SB.append("1: ").append(etLat1.getText()).append(" ").append(etLon1.getText()).append(".\n");
            if (direct) SB.append("A = ").append(etAz.getText()).append("°, S = ").append(etS.getText()).append(F.getS(this)).append(".\n");
            else SB.append("2: ").append(etLat2.getText()).append(" ").append(etLon2.getText()).append(".\n");
            SB.append("\n").append(getString(R.string.st_Resh)).append(":\n");
            GeoPoint gp1 = new GeoPoint(deg(etLat1), deg(etLon1));
            if (direct) {
                // destinationPoint takes a distance in metres and an azimuth in degrees, so the
                // distance goes through F.toS with "м" as the target and the azimuth is cast to
                // float.
                GeoPoint gp2 = gp1.destinationPoint(F.toS(Double.parseDouble(etS.getText().toString()), F.getS(this), "м"),
                        (float) deg(etAz));
                SB.append("2: ").append(F.DegToStr(gp2.getLatitude(), p, true)).append(" ").append(F.DegToStr(gp2.getLongitude(), p, true)).append(".");
            } else {
                GeoPoint gp2 = new GeoPoint(deg(etLat2), deg(etLon2));
                // bearingTo is wrapped by F.to360 before rounding. distanceTo returns metres, so
                // it goes to F.toS with "м" as the source unit, and the two results are rounded
                // with 10 and 1000.
                SB.append("A = ").append(F.Round(F.to360(gp1.bearingTo(gp2)), 10)).append("°.\n")
                        .append("S = ").append(F.Round(F.toS(gp1.distanceTo(gp2), "м", F.getS(this)), 1000)).append(F.getS(this)).append(".");
            }
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
