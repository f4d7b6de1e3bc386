/*
 * Tells single taps from double taps on list items by position. A tap starts a timer lasting
 * db_Tap ms (default 250). A second tap on the same position before the timer fires reports
 * onDoubleClick and cancels it; if the timer fires first, onSingleClick runs on the UI thread of
 * the gps_Map activity. A tap on another position while waiting reports a single click for the
 * earlier one immediately.
 */
package ixsavio.gps;

import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

import ixsavio.base.IxsaVio;

/**
 *  Вспомогательный класс. Отличие событий однократное и двукратное
 *
 */

public abstract class OnDBItemClickListener implements AdapterView.OnItemClickListener {
    private Timer timer;
    private int position;
    private boolean dbTime;

    public OnDBItemClickListener() {
        timer = null;
        position = -1;
        dbTime = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (this.position != position) {
            if (dbTime) {
                onSingleClick(this.position);
                timer.cancel();
                timer.purge();
            }
            this.position = position;
            startTimer(view);
        } else if (dbTime) {
            onDoubleClick(this.position);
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
                dbTime = false;
                ((gps_Map) view.getContext()).runOnUiThread(
                        new Runnable() {
                            public void run() {
                                // This reads the position field when the runnable runs on the UI
                                // thread, not when the timer was started.
                                onSingleClick(position);
                            }
                        });
            }
        }, IxsaVio.Options.getInt("db_Tap", 250));
    }

    abstract void onSingleClick(int position);

    abstract void onDoubleClick(int position);
}
