/*
 * Computes a return point from fuel, consumption rate, speed, bank and optional wind, and shows
 * the worked solution in the Rez activity. onCreate binds the input fields and onResume refreshes
 * the unit labels. The calculate menu item reads every field, runs the arithmetic and appends each
 * step to the result text before it starts Rez. The get-speed menu item starts Vist for a result,
 * and onActivityResult writes the returned speed into the speed field. The result field holds the
 * report text and is also reused to carry that returned speed.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class RubVoz extends Activity {

  /**
   * Input fields; etVet and etU may be left empty, and they are filled with 0 before calculating.
   */
  EditText
      etGt, etGtZem, etZMPU,
      etKr, etV, etVet, etU,
      etdGt;
  Intent intent;
  String result;
  TextView
      tvGt, tvV, tvdGt,
      tvVet, tvU, tvGtZem;
  /**
   * Working values of the last calculation. dtRubVoz first holds the time from GR / dGt and is
   * later overwritten with the wind coefficient. vet first holds the wind direction and then its
   * difference from ZMPU.
   */
  double
      s,
      dtRubVoz,
      vet,
      Gt_Garant, GtVzlPos,
      dGt, GR, Vrub,
      Urub;
  /**
   * Menu ids start at Menu.FIRST; MENU_GET_VIST is also the request code that onActivityResult
   * checks.
   */
  private static final int MENU_RAS = Menu.FIRST + 0;
  private static final int MENU_GET_VIST = Menu.FIRST + 1;
  private static final int MENU_OPT = Menu.FIRST + 2;
  private static final int MENU_BACK = Menu.FIRST + 3;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, MENU_RAS, Menu.NONE, R.string.st_Ras);
    menu.add(Menu.NONE, MENU_GET_VIST, Menu.NONE, "Получить Vист");
    menu.add(Menu.NONE, MENU_OPT, Menu.NONE, R.string.st_Opt);
    menu.add(Menu.NONE, MENU_BACK, Menu.NONE, R.string.st_Back);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_RAS:
        try {
          // Empty wind fields become "0" so parseDouble succeeds and the given-data text shows 0;
          // a zero wind speed then skips the wind section at the Urub check.
          if (etVet.getText().toString().length() < 1) {
            etVet.setText("0");
          };
          if (etU.getText().toString().length() < 1) {
            etU.setText("0");
          }
          // The given-data part is built from the raw field text before any parsing, so it still
          // appears in the report when parsing fails later.
          result = "Дано:\n" +
              "Gтопл(общ) = " + etGt.getText().toString() +
              F.getG(this) + ".\n" +
              "dGt = " + etdGt.getText().toString() +
              F.getGt(this) + ".\n" +
              "Gтопл(зем+взл+пос+н.ост.) = " + etGtZem.getText().toString() +
              F.getG(this) + ".\n" +
              "ЗМПУ(ср) = " + etZMPU.getText().toString() + "°.\n" +
              "Vист = " + etV.getText().toString() + F.getV(this) + ".\n" +
              "Крен = " + etKr.getText().toString() + "°.\n" +
              "Ветер(ср) = " + etVet.getText().toString() + "°" +
              F.getVeter(this) + ".\n" +
              "U(ср) = " + etU.getText().toString() + F.getU(this) + ".\n\n" +

              "Решение:\n";

          // Each input goes through its F.to* call with the settings unit from the matching F.get*
          // and a fixed unit string, and the arithmetic below uses the values that come back.
          Gt_Garant = F.toG(
              (Double.parseDouble(etGt.getText().toString())),
              F.getG(this),
              "кг");
          GtVzlPos = Double.parseDouble(etGtZem.getText().toString());
          GtVzlPos = F.toG(
              GtVzlPos, F.getG(this),
              "кг");
          dGt = F.toGt(
              (Double.parseDouble(etdGt.getText().toString())),
              F.getGt(this),
              "кг/ч");
          Vrub = F.toV(
              (Double.parseDouble(etV.getText().toString())),
              F.getV(this),
              "км/ч");
          vet = F.toVeter(
              (Double.parseDouble(etVet.getText().toString())),
              F.getVeter(this),
              "нав");
          Urub = F.toU(
              (Double.parseDouble(etU.getText().toString())),
              F.getU(this),
              "км/ч");

          // GR is total minus dGt minus ground fuel; for example 10000 - 2000 - 1500 gives 6500.
          GR = Gt_Garant - dGt - GtVzlPos;
          result = result + "Gтопл.расп. = " +
              F.Round(
              F.toG(
                  GR, "кг", F.getG(this)),
              10) +
              F.getG(this)
              ;
          // With GR 6500 and dGt 2000, dtRubVoz is 3.25.
          dtRubVoz = GR / dGt;
          result = result + ".\nВремя полета = " +
              F.TimeToStr(dtRubVoz,
              Integer.parseInt(IxsaVio.Options.getString("lpTime", "1")) + 2);

          // Distance is speed times that time; 400 times 3.25 gives 1300.
          s = Vrub * dtRubVoz;
          result = result + ".\nS полета шт. = " +
              F.Round(
              F.toS(
                  s, "км", F.getS(this)),
              10) +
              F.getS(this);

          // VrubVs^2 / 12.96 / 9.80665 / 1000 * pi / tg(кр)
          double Sred = Vrub * Vrub /
              12.96 / F.G / 1000 * Math.PI /
              Math.tan(Math.toRadians(Double.parseDouble(etKr.getText().toString())));
          // Sred from the formula above depends only on speed and the bank angle in etKr.
          result = result + ".\nS р-та / 2 = " +
              F.Round(
              F.toS(
                  Sred, "км", F.getS(this)),
              10) +
              F.getS(this);

          // Sруб = (Sрвоз - Sред) / 2
          Sred = (s - Sred) / 2;
          // Sred now holds half of what remains of s after subtracting the turn figure; with s
          // 1300 and a turn figure of 10 it is 645.
          result = result + ".\nS руб.воз. шт. = " +
              F.Round(
                  F.toS(
                  Sred, "км", F.getS(this)),
              10) +
              F.getS(this);

          // Wind correction runs only for a positive wind speed. vet becomes wind direction minus
          // ZMPU, and Urub becomes its cosine projection, so equal directions keep the full speed
          // and a 180° difference flips its sign.
          if (Urub > 0) {
            vet = vet - Float.parseFloat(etZMPU.getText().toString());
            Urub = Urub * Math.cos(Math.toRadians(vet));
            result = result + ".\nUэкв = " + Math.round(F.toU(Urub, "км/ч", F.getU(RubVoz.this))) +
                F.getU(RubVoz.this);
            // коэффициент
            dtRubVoz = (1 - (Math.pow((Urub / Vrub), 2)));
            // K = 1 - (Urub / Vrub)^2; with Urub 80 and Vrub 400 the ratio is 0.2, K is 0.96 and
            // is shown as 96%, and the half distance from above is multiplied by it.
            result = result + ".\nK = " + F.Round(100 * dtRubVoz, 10) + "%.\nS руб.воз. = " +
                F.Round(
                F.toS(
                    Sred * dtRubVoz, "км", F.getS(this)
                ), 10) +
                F.getS(this);
          }
          result += ".";

        } catch (Exception e) {
          // Any parse failure, such as an empty or non-numeric field, stops the calculation; the
          // text built so far gets the error message appended, and Rez is still started with it.
          result = result + getString(R.string.ras_msg_Err);
        }

        // Rez receives the title and the report through the "Title" and "Rez" extras.
        intent = new Intent(RubVoz.this, Rez.class);
        intent.putExtra("Title", "Результат расчета рубежа возврата");
        intent.putExtra("Rez", result);
        startActivity(intent);
        return true;

      case MENU_GET_VIST:
        // Vist is started in "Get" mode for a result, and its reply arrives in onActivityResult.
        intent = new Intent(this, Vist.class);
        intent.putExtra("Mode", "Get");
        startActivityForResult(intent, MENU_GET_VIST);
        return true;

      case MENU_OPT:
        intent = new Intent(getBaseContext(), Options.class);
        startActivity(intent);
        return true;
      case MENU_BACK:
        finish();
        return true;
    }
    return false;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme comes from the "DarkTheme" preference, which defaults to true, and is set before
    // super.onCreate and setContentView so the layout uses it.
    if (IxsaVio.Options.getBoolean("DarkTheme", true)) {
      setTheme(R.style.DarkTheme);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ras_rub_voz);
    // Не допускать затухания экрана
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setTitle("Данные для расчета рубежа возврата");
    etGt = (EditText) findViewById(R.id.etRub_Gt);
    etdGt = (EditText) findViewById(R.id.etRub_dGt);
    etGtZem = (EditText) findViewById(R.id.etRub_Gt_Zem);
    etZMPU = (EditText) findViewById(R.id.et_ZMPU);
    etV = (EditText) findViewById(R.id.etRub_V);
    etKr = (EditText) findViewById(R.id.etRub_Kr);
    etVet = (EditText) findViewById(R.id.etRub_Vet);
    etU = (EditText) findViewById(R.id.etRub_U);
    tvGt = (TextView) findViewById(R.id.tv_Rub_Gt);
    tvdGt = (TextView) findViewById(R.id.tv_Rub_dGt);
    tvGt = (TextView) findViewById(R.id.tv_Rub_Gt);
    tvGtZem = (TextView) findViewById(R.id.tv_Rub_Gt_Zem);
    tvV = (TextView) findViewById(R.id.tv_Rub_V);
    tvVet = (TextView) findViewById(R.id.tv_Rub_Vet);
    tvU = (TextView) findViewById(R.id.tv_Rub_U);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Labels are rebuilt on every resume, so units changed in the Options activity appear when the
    // user returns.
    tvGt.setText(
        getString(R.string.isr_tv_GToplivo).concat(", ").concat(F.getG(this)));
    tvdGt.setText(
        getString(R.string.tl_Razm_Gt).concat(", ").concat(F.getGt((this))));
    tvGt.setText(
        getString(R.string.isr_tv_GToplivo).concat(", ").concat(F.getG(this)));
    tvGtZem.setText(
        getString(R.string.st_tv_Rub_Gt_Zem).concat(", ").concat(F.getG(this)));
    tvV.setText(
        getString(R.string.st_tvNTS_V).concat(", ").concat(F.getV(this)));
    tvVet.setText(
        getString(R.string.st_tv_Rub_Vet).concat(", ").concat(F.getVeter(this)));
    tvU.setText(
        getString(R.string.st_tv_Rub_U).concat(", ").concat(F.getU(this)));
  }

  @Override
  protected void onActivityResult(
      int requestCode,
      int regultCode,
      Intent data) {
    // Only a successful Vist reply to this request code is used; its "Vist" extra is copied into
    // the speed field.
    if ((requestCode == MENU_GET_VIST) && (regultCode == Activity.RESULT_OK)) {
      result = data.getStringExtra("Vist");
      etV.setText(result);
    }
  }

}
