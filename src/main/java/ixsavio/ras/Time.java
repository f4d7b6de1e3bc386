/*
 * Holds two separate calculators. One evaluates a time expression with F.Solve and can multiply
 * the result by an amount; the other evaluates a general expression and prints the raw number.
 * Both share the time and result fields and write to their own answer TextView. The clear handlers
 * only empty the inputs and leave the last answer on screen.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Time extends Activity {

  /**
   * A boxed Double, because F.Solve reports an expression it cannot evaluate as null.
   */
  Double time;
  EditText etTime, etCalc, etMani;
  String result;
  TextView tvTime, tvOtv;
  private static final int MENU_OPT = Menu.FIRST + 0;
  private static final int MENU_BACK = Menu.FIRST + 1;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, MENU_OPT, Menu.NONE, R.string.st_Opt);
    menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.st_Back);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case MENU_OPT:
        startActivity(new Intent(getBaseContext(), Options.class));
        return true;
      case MENU_BACK:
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
    setContentView(R.layout.ras_time);
    // Не допускать затухания экрана
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle(R.string.menu_Other_Calc);
    etTime = (EditText) findViewById(R.id.etTime);
    etCalc = (EditText) findViewById(R.id.etCalc);
    etMani = (EditText) findViewById(R.id.etTime_Mani);
    tvTime = (TextView) findViewById(R.id.tv_Time_Otvet);
    tvTime.setText("Время: ");
    tvOtv = (TextView) findViewById(R.id.tv_Calc_Otvet);
    tvOtv.setText("Ответ: ");
  }


  public void btnTime_Ras_onClick(View v) {
    double dengi = 0;
    // A missing or non-numeric amount counts as 0, which leaves the money part out.
    if (etMani.getText().toString().length() > 0) {
      try {
        dengi = Double.parseDouble(etMani.getText().toString());
      } catch (NumberFormatException e) {
        dengi = 0;
      }
    }
    time = F.Solve(etTime.getText().toString());
    if (time != null) {
      // For a time of 2.5 and an amount of 100, the money part passes 250 to F.Round.
      result = F.TimeToStr(time,
          Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2) +
          // если есть сумма, то можно посчитать деньги
          ((dengi > 0) ?
              ", Денег = " +
                  F.Round(time*dengi,100) : "");
    } else {
      result = getString(R.string.st_Error);
    }
    tvTime.setText(getString(R.string.st_Time)
        .concat(": ")
        .concat(result));
  }

  public void btnTime_Clear_onClick(View v) {
    etTime.setText("");
    etMani.setText("");
  }

  public void btnCalc_Ras_onClick(View v) {
    time = F.Solve(etCalc.getText().toString());
    if (time != null) {
      // Double.toString prints the value unformatted, for example 2.5.
      result = time.toString();
    } else {
      result = getString(R.string.st_Error);
    }
    tvOtv.setText(getString(R.string.st_Resh)
        .concat(": ")
        .concat(result));
  }

  public void btnCalc_Clear_onClick(View v) {
    etCalc.setText("");
  }

}
