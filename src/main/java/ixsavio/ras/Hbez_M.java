/*
 * Activity computing a lowest level from a reference height and a minimum temperature, with three
 * radio buttons choosing a terrain class that sets the margin. On the calculate item, it adds the
 * margin to the height, scales the result by 285 over the absolute temperature, and sends the
 * worded result to Rez. Each radio click and every onResume set tv_Info to the hint text for the
 * checked class, keeping the hint matched to the selection. The H option selects the larger set of
 * margins.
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
import android.widget.RadioButton;
import android.widget.TextView;

import ixsavio.base.F;
import ixsavio.base.Options;
import ixsavio.base.IxsaVio;
import ixsavio.base.R;

public class Hbez_M extends Activity implements View.OnClickListener {
    EditText et_Pr, et_t_min;
    TextView tv_Pr, tv_t_min;

    Intent intent;
    RadioButton rb_1, rb_2, rb_3;

    TextView tv_Info;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ras_3_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_calc:
                StringBuilder SB = new StringBuilder();
                try {
                    // H is read inside the try on each calculation, so a change made in Options
                    // applies the next time.
                    boolean H = IxsaVio.Options.getString("H", "0").equals("1");
                    SB.append(getString(R.string.st_Dano)).append(":").append("\n")
                            .append(getString(R.string.st_tv_HE_R)).append(" = ").append(et_Pr.getText()).append(F.getH(this)).append(".").append("\n")
                            .append(getString(R.string.st_tv_HM_to)).append(" = ").append(et_t_min.getText()).append("°").append(F.getT()).append(".").append("\n")
                            .append(getString(R.string.st_Type)).append(" ");

                    int MOC;
                    // rb_1 and rb_2 give the same margin and differ only in the printed type name;
                    // the final else also covers the case where no button is checked.
                    if (rb_1.isChecked()) {
                        MOC = 1000;
                        SB.append(getString(R.string.st_Ravnina));
                        if (!H) MOC = 300;
                    } else if (rb_2.isChecked()) {
                        MOC = 1000;
                        SB.append(getString(R.string.st_Holm));
                        if (!H) MOC = 300;
                    } else {
                        MOC = 2000;
                        SB.append(getString(R.string.st_Gora));
                        if (!H) MOC = 600;
                    }
                    // The level is (height + margin) * 285 / (temperature in °C + 273). For
                    // example, 400 with a margin of 300 at -20 °C gives 700 * 285 / 253, about
                    // 788.5, which is rounded to 789. Temperatures above 12 °C make the factor
                    // smaller than 1.
                    SB.append("\n").append("\n")
                            .append(getString(R.string.st_Resh)).append(":").append("\n")
                            .append(getString(R.string.st_MOC)).append(" = ").append(Math.round(MOC)).append(F.getH(this)).append(".").append("\n")

                            .append(getString(R.string.st_Hbez_Low_FL)).append(" = ")
                            .append(Math.round((Double.parseDouble(et_Pr.getText().toString()) + MOC) * (285.0 / (F.toT(Double.parseDouble(et_t_min.getText().toString()), F.getT(), "C") + 273.0))))
                            .append(F.getH(this)).append(".");
                } catch (Exception e) {
                    // If a field is empty or not a number, the text built so far is still sent,
                    // with the error message appended.
                    SB.append("\n").append(getString(R.string.ras_msg_Err));
                }
                // The intent field is overwritten on every calculation and refers only to the
                // latest result launch.
                intent = new Intent(this, Rez.class);
                intent.putExtra("Title", getString(R.string.menu_H_Hm));
                intent.putExtra("Rez", SB.toString());
                startActivity(intent);
                break;
            case R.id.menu_opt:
                startActivity(new Intent(getBaseContext(), Options.class));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true))
            setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_hbez_m);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_H_Hm);

        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rb_1.setOnClickListener(this);
        rb_2.setOnClickListener(this);
        rb_3.setOnClickListener(this);
        // setChecked does not go through onClick, so tv_Info is only filled once onResume runs
        // after onCreate.
        rb_1.setChecked(true);

        et_Pr = findViewById(R.id.et_Pr);
        et_t_min = findViewById(R.id.et_t_min);

        tv_Pr = findViewById(R.id.tv_Pr);
        tv_t_min = findViewById(R.id.tv_t_min);
        tv_Info = findViewById(R.id.tv_Info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_Pr.setText(getString(R.string.st_tv_HE_R).concat(", ").concat(F.getH(this)));
        tv_t_min.setText(getString(R.string.st_tv_HM_to).concat(", ").concat(F.getT()).concat("°"));
        // The hint is rebuilt from whichever button is checked, which covers both the first start
        // and a restored selection; when neither of the first two is checked, the third hint is
        // shown.
        if (rb_1.isChecked()) tv_Info.setText(R.string.info_Ravnina);
        else {
            if (rb_2.isChecked()) tv_Info.setText(R.string.info_Holm);
            else tv_Info.setText(R.string.info_Gora);
        }
    }


    @Override
    public void onClick(View to) {
        // Only the three radio buttons register this listener, and any other id leaves tv_Info
        // unchanged.
        int i = to.getId();
        switch (i) {
            case R.id.rb_1:
                tv_Info.setText(R.string.info_Ravnina);
                break;
            case R.id.rb_2:
                tv_Info.setText(R.string.info_Holm);
                break;
            case R.id.rb_3:
                tv_Info.setText(R.string.info_Gora);
        }
    }
}
