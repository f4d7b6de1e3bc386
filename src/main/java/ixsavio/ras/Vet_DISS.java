/*
 * Computes the wind from a drift angle, the actual track, true airspeed and ground speed. ras
 * derives the heading as track minus drift and passes heading, track and both speeds to
 * F.getVet_W. It prints the heading, element 1 of the result as dU, and elements 2 and 3 as wind
 * direction and speed through Vet_W.wind. The inputs are written back before parsing, so they
 * remain visible when the error line is appended.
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
 * Ветер по углу сноса от ДИСС, фактическому путевому углу, V ист и W (как frag_Dialog_Vet_DISS):
 * курс = ФМПУ - УС.
 */
public class Vet_DISS extends Activity {
    EditText etUS, etZMPU, etV, etW;
    TextView tvV, tvW;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Vet_W.menu(this, item, R.string.menu_Navig_DISS, this::ras) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_vet_diss);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Navig_DISS);
        etUS = findViewById(R.id.etDISS_US);
        etZMPU = findViewById(R.id.et_ZMPU);
        etV = findViewById(R.id.etDISS_V);
        etW = findViewById(R.id.etDISS_W);
        tvV = findViewById(R.id.tv_VetDISS_V);
        tvW = findViewById(R.id.tv_VetDISS_W);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvV.setText(getString(R.string.st_Vist).concat(", ").concat(F.getV(this)));
        tvW.setText(getString(R.string.GPS_W).concat(", ").concat(F.getV(this)));
    }

    String ras() {
        StringBuilder SB = new StringBuilder(getString(R.string.st_Dano)).append(":\n");
        try {
            SB.append(getString(R.string.st_USf)).append(" = ").append(etUS.getText()).append("°.\n")
                    .append(getString(R.string.GPS_FMPU)).append(" = ").append(etZMPU.getText()).append("°.\n")
                    .append(getString(R.string.st_Vist)).append(" = ").append(etV.getText()).append(F.getV(this)).append(".\n")
                    .append(getString(R.string.GPS_W)).append(" = ").append(etW.getText()).append(F.getV(this)).append(".\n\n")
                    .append(getString(R.string.st_Resh)).append(":\n");
            // Kc holds the value read from the track field.
            double Kc = Double.parseDouble(etZMPU.getText().toString());
            // Heading = track − drift: track 100° with drift +7 gives 93°, and track 3° with drift
            // +7 gives −4 before F.to360.
            double MK = F.to360(Kc - Double.parseDouble(etUS.getText().toString()));
            // The argument order matches Vet_W.ras: heading, track, airspeed, ground speed. The
            // speeds go through Vet_W.V, so an empty or non-numeric field throws before F.getVet_W
            // is called.
            double[] Vb = F.getVet_W(MK, Kc, Vet_W.V(this, etV), Vet_W.V(this, etW));
            // Element 0 is not printed here, because drift is an input on this screen.
            SB.append("MKсл = ").append(Math.round(MK)).append("°.\n")
                    .append("dU = ").append(Math.round(F.toV(Vb[1], "км/ч", F.getV(this)))).append(F.getV(this)).append(".\n")
                    .append(Vet_W.wind(this, Vb[2], Vb[3]));
        } catch (Exception e) {
            SB.append("\n").append(getString(R.string.ras_msg_Err));
        }
        return SB.toString();
    }
}
