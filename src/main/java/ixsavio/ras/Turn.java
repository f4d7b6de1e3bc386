/*
 * Computes turn radius, path, time, rate and load factor from bank, ground speed and turn angle.
 * For turns under 180° it adds two more distances, then shows the report in Rez. The angle field
 * is normalised first and written back rounded. After that, speed is converted once, and the
 * distance, time and rate fields are reused for successive quantities. Settings come from the
 * default SharedPreferences kept in the Options field, and speed can be fetched from the Vist
 * activity.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.R;

public class Turn extends Activity {
  /**
   * Default shared preferences, loaded in onCreate before the theme is chosen and read again for
   * the "lpTime" setting passed to F.TimeToStr.
   */
  SharedPreferences Options;
  String result;
  TextView tvV;
  EditText etV, etK, etUR;
  Double turnAngle;
  double speed, rate, time, distance, radius, bank;
  /**
   * Added beside the inflated menu items; it is also the request code checked in onActivityResult.
   */
  private static final int MENU_GET_VIST = 2;
  Intent intent;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.ras_3_item, menu);
    menu.add(Menu.NONE, MENU_GET_VIST, Menu.NONE, "Получить Vист");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_calc:
        result = "";
        try {
          // An empty angle defaults to 360, a full turn.
          if (etUR.getText().toString().trim().length() < 1) {
            etUR.setText("360");
          }
          // Text containing "-" is evaluated as an expression. The absolute value, after F.to360,
          // is folded to at most 180, so 270 becomes 90; an expression that cannot be evaluated
          // gives 360.
          if (etUR.getText().toString().contains("-")) {
            turnAngle = F.Solve(etUR.getText().toString());
            if (turnAngle != null) {
              // угл ьне более 180
              turnAngle = F.to360(Math.abs(turnAngle));
              if (turnAngle > 180) {
                turnAngle = 360 - turnAngle;
              }
            } else turnAngle = 360.0;
          } else {
            // угл ьне более 360
            turnAngle = F.to360(Double.parseDouble(etUR.getText().toString()));
          }
          // 1 градус минимум
          if (turnAngle < 1) {
            // An angle under 1° is replaced by a full 360° turn.
            turnAngle = 360.0;
          }
          // Written back rounded, so the given-data text shows the angle actually used.
          etUR.setText(String.valueOf(Math.round(turnAngle)));
          result = getString(R.string.st_Dano) + ":\n" +
              "Крен = " + etK.getText().toString() + "°.\n" +
              getString(R.string.GPS_W) + " = " + etV.getText().toString() +
              F.getV(this) + ".\n" +
              "УР = " + etUR.getText().toString() + "°.\n\n" +
              getString(R.string.st_Resh) + ":\n";

          // радиус
          bank = Double.parseDouble(etK.getText().toString());
          speed = F.toV(Double.parseDouble(etV.getText().toString()),
              F.getV(this),
              "m/s");
          // Radius is speed squared over F.G over tan(bank), with speed obtained from the "m/s"
          // conversion call.
          radius = speed * speed / F.G / Math.tan(Math.toRadians(bank));
          result = result + "R = " +
              F.Round(F.toS(radius, "m",F.getS(this)), 1000) +
              F.getS(this) + ".\n";
          // путь за разворот
          distance = radius * 2 * Math.PI * turnAngle / 360;
          // Path is the arc for the turn angle; with R 1000 and 90° it is 2π·1000·90/360 ≈ 1570.8.
          result = result + "S р-та = " +
              F.Round(F.toS(distance, "m",F.getS(this)), 1000) +
              F.getS(this) + ".\n";
          // время
          time = (distance / speed) / 3600;
          // Distance over speed is divided by 3600 before it is passed to F.TimeToStr.
          result = result + "t р-та = " +
              F.TimeToStr(time,
                  Integer.parseInt(Options.getString("lpTime", "1")) + 2) +
              ".\n";
          // угловая
          rate = (turnAngle / time) / 3600;
          // The 3600 is applied back: 90° over a time of 0.01 gives 90 / 0.01 / 3600 = 2.5 °/s,
          // and the same rate is also shown in radians per second.
          result = result + "w р-та = " +
              F.Round(rate, 10) + "°/сек = " +
              F.Round(Math.toRadians(rate), 10000) + "рад/сек.\n";
          // перегрузка
          rate = 1 / Math.cos(Math.toRadians(bank));
          // rate is reused for 1 / cos(bank); a 60° bank gives 2.
          result = result + "ny = " +
              F.Round(rate,100) + "g.\n";
          // Если УР меньше 180
          if (turnAngle < 180) {
            // ЛУР
            distance = radius * Math.tan(Math.toRadians(turnAngle / 2));
            // With R 1000 and a 90° turn, tan(45°) gives 1000.
            result = result + "ЛУР = " +
                F.Round(F.toS(distance, "m",F.getS(this)), 1000) +
                F.getS(this) + ".\n";
            // t ЛУР
            time = (distance / speed) / 3600;
            result = result + "t ЛУР = " +
                F.TimeToStr(time,
                Integer.parseInt(Options.getString("lpTime", "1")) + 2) +
                ".\n";
            // БУР
            distance = distance * Math.sin(Math.toRadians(turnAngle));
            // BUR is the previous distance times sin(turn angle); for 90° it stays 1000.
            result = result + "БУР = " +
                F.Round(F.toS(distance, "m",F.getS(this)), 1000) +
                F.getS(this) + ".\n";
          }
        } catch (Exception e) {
          // A parse failure appends the error message to whatever text was built, and Rez is still
          // started with it.
          result += getString(R.string.ras_msg_Err);
        }
        intent = new Intent(Turn.this, Rez.class);
        intent.putExtra("Title", getString(R.string.menu_Manevr_Turn));
        intent.putExtra("Rez", result);
        startActivity(intent);
        return true;

      case MENU_GET_VIST:
        intent = new Intent(this, Vist.class);
        intent.putExtra("Mode", "Get");
        // получить
        startActivityForResult(intent, MENU_GET_VIST);
        return true;

      case R.id.menu_opt:
        intent = new Intent(this, Options.class);
        startActivity(intent);
        return true;

      case R.id.menu_back:
        finish();
        return true;
    }
    return false;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    Options = PreferenceManager.getDefaultSharedPreferences(this);
    if (Options.getBoolean("DarkTheme", true)) {
      setTheme(R.style.DarkTheme);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ras_turn);
    // Не допускать затухания экрана
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle(R.string.menu_Manevr_Turn);
    etK = (EditText) findViewById(R.id.etTurn_K);
    etV = (EditText) findViewById(R.id.etTurn_V);
    etUR = (EditText) findViewById(R.id.etTurn_UR);
    tvV = (TextView) findViewById(R.id.tvTurn_V);
  }

  @Override
  protected void onResume() {
    super.onResume();
    tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
  }

  @Override
  protected void onActivityResult(
      int requestCode,
      int regultCode,
      Intent data) {
    // Only a successful Vist reply to this request code is used; its "Vist" extra is copied into
    // the speed field.
    if ((regultCode == Activity.RESULT_OK) && (requestCode == MENU_GET_VIST)) {
      result = data.getStringExtra("Vist");
      etV.setText(result);
    }
  }
}
