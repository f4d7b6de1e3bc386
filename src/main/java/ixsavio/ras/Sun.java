/*
 * Builds a text report of today's sun times for a point entered by hand, and Vet_W.menu shows that
 * report in Rez when the calculate item is picked. ras first writes back the inputs and the
 * device's current date as the given block. It then parses latitude, longitude and time offset and
 * appends four times from F, plus a line from F.Stvor when the ИК field is filled. Any exception
 * ends the report with the error string, and the lines written before it stay above it.
 */
package ixsavio.ras;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import org.osmdroid.util.GeoPoint;

import java.util.Calendar;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

/**
 * Солнце на сегодня в точке B, L при часовом поясе H (часы, "ч:мм"): рассвет, восход, заход,
 * темнота (F.Rassvet/Voshod/Zahod/Temnota) и, если задан ИК, створ с Солнцем (F.Stvor).
 */
public class Sun extends Activity {
    /**
     * Bound in onCreate; ras reads these fields on every run and never writes to them.
     */
    EditText etB, etL, etH, etIK;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Other_Sun, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated layout
        // does not get it.
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_sun);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Other_Sun);
        etB = findViewById(R.id.etSun_B);
        etL = findViewById(R.id.etSun_L);
        etH = findViewById(R.id.etSun_H);
        etIK = findViewById(R.id.etSun_IK);
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so 1 is added: in March it returns 2 and m becomes
            // 3. The date is always today in the device's default time zone, because the screen
            // has no date field.
            int d = c.get(Calendar.DAY_OF_MONTH), m = c.get(Calendar.MONTH) + 1, y = c.get(Calendar.YEAR);
            SB.append("B = ").append(etB.getText()).append(", L = ").append(etL.getText()).append(".\n")
                    .append(getString(R.string.st_tv_Sun_H)).append(" = ").append(etH.getText()).append(".\n")
                    .append(getString(R.string.st_tv_Sun_Date)).append(" = ").append(d).append(".").append(m).append(".").append(y).append(".\n");
            // ИК is optional. When it is empty, both this line and the alignment result below are
            // skipped.
            if (etIK.getText().length() > 0) SB.append("ИК = ").append(etIK.getText()).append("°.\n");
            SB.append("\n").append(getString(R.string.st_Resh)).append(":\n");
            double B = F.parseDeg(etB.getText().toString().trim()), L = F.parseDeg(etL.getText().toString().trim());
            double tz = F.parseTime(etH.getText().toString().trim());
            // Empty fields are rejected explicitly as well as by the NaN test. Summing B + L + tz
            // lets one isNaN call catch a NaN in any of the three values. The thrown exception
            // reaches the same catch as every other failure.
            if (etB.getText().length() < 1 || etL.getText().length() < 1 || etH.getText().length() < 1
                    || Double.isNaN(B + L + tz)) throw new NumberFormatException();
            GeoPoint gp = new GeoPoint(B, L);
            SB.append(getString(R.string.st_tv_Sun_Rassvet)).append(": ").append(F.Rassvet(gp, d, m, y, tz)).append(".\n")
                    .append(getString(R.string.st_tv_Sun_Voshod)).append(": ").append(F.Voshod(gp, d, m, y, tz)).append(".\n")
                    .append(getString(R.string.st_tv_Sun_Zahod)).append(": ").append(F.Zahod(gp, d, m, y, tz)).append(".\n")
                    .append(getString(R.string.st_tv_Sun_Temnota)).append(": ").append(F.Temnota(gp, d, m, y, tz)).append(".");
            if (etIK.getText().length() > 0) {
                // The F.Stvor result is split on commas, and its first three pieces are printed as
                // a range and a height. If there are fewer than three pieces, the array index
                // throws, and the catch turns that into the error line.
                String[] s = F.Stvor(gp, d, m, y, tz, Double.parseDouble(etIK.getText().toString())).split(",");
                SB.append("\n").append(getString(R.string.st_tv_Sun_Stvor)).append(": ").append(s[0]).append(" - ").append(s[1])
                        .append(", h = ").append(s[2]).append("°.");
            }
        } catch (Exception e) {
            // The error text goes after whatever was already appended, so the inputs written back
            // above stay visible.
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
