/*
 * Solves speed, distance or time from the other two, and treats the empty field as the unknown.
 * Each Solve button clears its own field and calls solve. The calculate menu item calls solve with
 * the fields as they stand, and the Clear buttons only empty a field. When the activity is started
 * with a Mode containing "Get", a speed found by solve is returned to the caller in the "W" extra
 * and the activity closes.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class SWt extends Activity {

  /**
   * Read from the starting intent's extras; it is empty when there are no extras, so the contains
   * check in solve has a string to test.
   */
  String Mode;
  EditText etV, etS, ett;
  TextView tvV, tvS;
  /**
   * Working values of the last solve, held after their F conversion calls.
   */
  double speed, time, distance;
  Intent intent;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.ras_3_item, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_calc:
        solve();
        return true;
      case R.id.menu_opt:
        intent = new Intent(getBaseContext(), Options.class);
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
    if (IxsaVio.Options.getBoolean("DarkTheme", true)) {
      setTheme(R.style.DarkTheme);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ras_swt);
    // Не допускать затухания экрана
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle(R.string.menu_Manevr_SWt);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      Mode = extras.getString("Mode");}
    else {
      Mode = "";}
    etV = (EditText) findViewById(R.id.etSWt_V);
    etS = (EditText) findViewById(R.id.etSWt_S);
    ett = (EditText) findViewById(R.id.etSWt_t);
    tvV = (TextView) findViewById(R.id.tvSWt_V);
    tvS = (TextView) findViewById(R.id.tvSWt_S);
  }

  @Override
  protected void onResume() {
    super.onResume();
    tvV.setText(getString(R.string.st_tv_V).concat(", ").concat(F.getV(this)));
    tvS.setText(getString(R.string.tl_Razm_S).concat(", ").concat(F.getS(this)));
  }

  public void V_Clear_OnClick(View v) {
    etV.getText().clear();
  }

  /**
   * Clearing before solve makes speed the empty field, so solve computes it; the S and T solve
   * buttons below do the same for their own fields.
   */
  public void V_Solve_OnClick(View v) {
    etV.getText().clear();
    solve();
  }

  public void S_Clear_OnClick(View v) {
    etS.getText().clear();
  }

  public void S_Solve_OnClick(View v) {
    etS.getText().clear();
    solve();
  }

  public void T_Clear_OnClick(View v) {
    ett.getText().clear();
  }

  public void T_Solve_OnClick(View v) {
    ett.getText().clear();
    solve();
  }

  /**
   * Checks the fields in the order speed, distance, time and solves for the first empty one. If a
   * second field is also empty, it reaches a parse call and throws, which shows the red error
   * toast.
   */
  void solve() {
    try {
      if (etV.getText().toString().length() == 0) {
        // задан путь и время
        distance = F.toS(Double.parseDouble(etS.getText().toString()),
            F.getS(this),
            "км");
        time = F.parseDeg(ett.getText().toString());
        // Speed is distance over time; 300 over 1.5 gives 200 before the conversion call and
        // Math.round.
        speed = F.toV(distance / time,
            "км/ч",
            F.getV(this));
        etV.setText(String.valueOf(Math.round(speed)));
        // Only this branch returns a value to the caller, and only in "Get" mode.
        if (Mode.contains("Get")) {
          intent = new Intent(SWt.this, Rez.class);
          intent.putExtra("W", etV.getText().toString());
          setResult(RESULT_OK, intent);
          finish();
        }
        return;

      }
      if (etS.getText().toString().length() == 0) {
        // задана путевая скорость и время
        speed = F.toV(Double.parseDouble(etV.getText().toString()),
            F.getV(this),
            "км/ч");
        time = F.parseDeg(ett.getText().toString());
        distance = F.toS(speed * time,
            "км",
            F.getS(this));
        etS.setText(String.valueOf(F.Round(distance,1000)));
        return;
      }
      if (ett.getText().toString().length() == 0) {
        // задана путевая скорость и путь
        speed = F.toV(Double.parseDouble(etV.getText().toString()),
            F.getV(this),
            "км/ч");
        distance = Double.parseDouble(etS.getText().toString());
        distance = F.toS(distance,
            F.getS(this),
            "км");
        // путь = скорость*время
        time = distance / speed;
        // Time is distance over speed; 300 over 200 gives 1.5, which F.TimeToStr formats for the
        // field.
        ett.setText(F.TimeToStr(time,
            Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2));
        return;
      }
      // Reached when no field is empty, so there is no unknown to solve for; a blue toast shows
      // the hint text.
      myToast.make_Blue(this,
          getString(R.string.st_tvSWt_Info),
          Toast.LENGTH_SHORT).show();

    } catch (Exception e) {
      myToast.make_Red(this,
          getString(R.string.ras_msg_Err),
          Toast.LENGTH_SHORT).show();
    }
  }
}
