/*
 * A stopwatch driven by a Handler. t0 holds the elapsedRealtime start, and the tick Runnable
 * repaints the current reading every 100 ms while t0 is not negative. Start_onClick toggles
 * between running and stopped, and Res_onClick closes a lap and restarts the count. Both paths go
 * through lap, which copies the elapsed time and the wall-clock span into the last-lap views.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ixsavio.base.F;
import ixsavio.base.IxsaVio;
import ixsavio.base.Options;
import ixsavio.base.R;

/**
 * Секундомер: Старт/Стоп, Круг - текущий отрезок уходит в "последний" и отсчёт начинается заново.
 */
public class Sek extends Activity {
    TextView tvCur, tvCurOpis, tvLast, tvLastOpis;
    Button btStart;
    long t0 = -1; // начало отсчёта, elapsedRealtime; -1 - стоит
    long tStart; // время суток старта, мс
    /**
     * The Handler is created while the activity is constructed, so tick runs on that same thread
     * and can update the views.
     */
    final Handler handler = new Handler();
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Setting t0 to -1 ends the loop: the pending tick returns here without posting itself
            // again.
            if (t0 < 0) return;
            // The reading uses elapsedRealtime, so changes to the wall clock do not affect it.
            tvCur.setText(str(SystemClock.elapsedRealtime() - t0));
            handler.postDelayed(this, 100);
        }
    };
    /**
     * Item ids start at Menu.FIRST, and any other id makes onOptionsItemSelected return false.
     */
    private static final int MENU_OPT = Menu.FIRST;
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
        if (item.getItemId() == MENU_OPT) {
            startActivity(new Intent(getBaseContext(), Options.class));
            return true;
        }
        if (item.getItemId() == MENU_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (IxsaVio.Options.getBoolean("DarkTheme", true)) setTheme(R.style.DarkTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ras_sek);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.menu_Other_Sek);
        tvCur = findViewById(R.id.tv_Sek_Cur);
        tvCurOpis = findViewById(R.id.tv_Sek_Cur_Opis);
        tvLast = findViewById(R.id.tv_Sek_Last);
        tvLastOpis = findViewById(R.id.tv_Sek_Last_Opis);
        btStart = findViewById(R.id.bt_Start);
        // Shows the zero reading before the first start.
        tvCur.setText(str(0));
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the loop does not keep running after the activity is
        // destroyed.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    static String str(long ms) {
        // Milliseconds become hours for F.TimeToStr, which is passed 4 as its second argument.
        // Example: 90000 ms becomes 0.025.
        return F.TimeToStr(ms / 3600000d, 4);
    }

    static String clock(long ms) {
        // Locale.ROOT keeps the digit format fixed; the time zone is the one SimpleDateFormat uses
        // by default.
        return new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    // Старт / Стоп
    public void Start_onClick(View v) {
        if (t0 < 0) {
            // The monotonic start drives the count, while tStart keeps the wall-clock time for
            // display only.
            t0 = SystemClock.elapsedRealtime();
            tStart = System.currentTimeMillis();
            tvCurOpis.setText(getString(R.string.st_Sek_Start).concat(" ").concat(clock(tStart)));
            btStart.setText(R.string.st_Sek_Stop);
            handler.post(tick);
        } else {
            // Stopping saves the final segment as the last lap before t0 is cleared.
            lap();
            t0 = -1;
            btStart.setText(R.string.st_Sek_Start);
        }
    }

    // Круг: отрезок в "последний", отсчёт заново
    public void Res_onClick(View v) {
        // Ignored while stopped, so a lap is never measured from t0 = -1.
        if (t0 < 0) return;
        lap();
        t0 = SystemClock.elapsedRealtime();
        tStart = System.currentTimeMillis();
        tvCurOpis.setText(getString(R.string.st_Sek_Start).concat(" ").concat(clock(tStart)));
    }

    private void lap() {
        // dt is measured from the monotonic start, but the shown span adds it to the wall-clock
        // tStart, so the end time is tStart + dt rather than a fresh clock reading.
        long dt = SystemClock.elapsedRealtime() - t0;
        tvCur.setText(str(dt));
        tvLast.setText(str(dt));
        tvLastOpis.setText(clock(tStart).concat(" - ").concat(clock(tStart + dt)));
    }
}
