/*
 * Tells single taps from double taps on views. A tap starts a timer lasting db_Tap ms (default
 * 250). A second tap on the same view id before the timer fires reports onDoubleClick and cancels
 * it; if the timer fires first, onSingleClick runs on the UI thread of the gps_Map activity. A tap
 * on a different view while waiting reports a single click for the earlier view at once, then
 * starts timing the new one.
 */
package ixsavio.gps;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import ixsavio.base.IxsaVio;

/**
 *  Вспомогательный класс. Отличие событий однократное и двукратное
 *
 */

abstract class OnDBClickListener implements View.OnClickListener {
    private Timer timer;
    private int id;
    private boolean dbTime;

    public OnDBClickListener() {
        timer = null;
        id = -1;
        dbTime = false;
    }

    @Override
    public void onClick(View view) {
        if (id != view.getId()) {
            if (dbTime) {
                onSingleClick(id);
                timer.cancel();
                timer.purge();
            }
            id = view.getId();
            startTimer(view);
        } else if (dbTime) {
            onDoubleClick(id);
            dbTime = false;
            timer.cancel();
            timer.purge();
        } else startTimer(view);
    }

    private void startTimer(final View view) {
        dbTime = true;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer thread, so dbTime is shared between that thread and the UI
                // thread.
                dbTime = false;
                ((gps_Map) view.getContext()).runOnUiThread(
                        new Runnable() {
                            public void run() {
                                onSingleClick(id);
                            }
                        });
            }
        }, IxsaVio.Options.getInt("db_Tap", 250));
    }

    abstract void onSingleClick(int id);

    abstract void onDoubleClick(int id);
}
