/*
 * Computes the meridian convergence angle between a reference point and a current point. The
 * public static get_dA holds the formula. ras parses four degree fields, builds two GeoPoints, and
 * prints the result with one decimal and a forced sign. Menu handling and the result screen are
 * shared through Vet_W.menu.
 */
package ixsavio.ras;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import org.osmdroid.util.GeoPoint;

import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Угол схождения меридианов между опорной и текущей точками (формула gps_Route):
 * dA = (Lопор - L) * sin((Bопор + B) / 2).
 */
public class dA extends Activity {
    /**
     * Fields 1 hold the reference point and fields 2 the current one, and get_dA is sign-sensitive
     * to that order.
     */
    EditText etLat1, etLon1, etLat2, etLon2;

    // Поправка к курсу от опорного меридиана, градусы (overlayInfo прибавляет её к курсу)
    public static double get_dA(GeoPoint opor, GeoPoint cur) {
        // The longitude difference is scaled by the sine of the mean latitude. Reference 60°N 30°E
        // and current 60°N 40°E give (30 − 40)·sin 60° ≈ −8.7°. At a mean latitude of 0 the result
        // is always 0, and swapping the points flips only the sign.
        return (opor.getLongitude() - cur.getLongitude())
                * Math.sin(Math.toRadians((opor.getLatitude() + cur.getLatitude()) / 2));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Navig_dA, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_da);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_dA);
        etLat1 = findViewById(R.id.etdA_Lat1);
        etLon1 = findViewById(R.id.etdA_Lon1);
        etLat2 = findViewById(R.id.etdA_Lat2);
        etLon2 = findViewById(R.id.etdA_Lon2);
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_tv_dA_Opor)).append(": ").append(etLat1.getText()).append(" ").append(etLon1.getText()).append(".\n")
                    .append(getString(R.string.st_tv_dA_Cur)).append(": ").append(etLat2.getText()).append(" ").append(etLon2.getText()).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            double[] v = new double[4];
            EditText[] et = {etLat1, etLon1, etLat2, etLon2};
            for (int i = 0; i < 4; i++) {
                // Each value is parsed before its field is tested for emptiness. The first empty
                // field or NaN stops the loop with NumberFormatException.
                v[i] = F.parseDeg(et[i].getText().toString().trim());
                if (et[i].getText().toString().trim().isEmpty() || Double.isNaN(v[i])) throw new NumberFormatException();
            }
            // Locale.ROOT keeps a dot as the decimal separator whatever the device language, and
            // %+ prints the sign for positive values too, as in +8.7.
            SB.append("dA = ").append(String.format(Locale.ROOT, "%+.1f", get_dA(new GeoPoint(v[0], v[1]), new GeoPoint(v[2], v[3])))).append("°.");
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
