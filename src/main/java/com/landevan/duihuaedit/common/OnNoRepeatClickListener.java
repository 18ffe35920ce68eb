package com.landevan.duihuaedit.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a tap on to onNoRepeatClick only when the previous one it passed on
 * is at least MIN_INTERVAL ms old, so a quick double tap acts once.
 */
public abstract class OnNoRepeatClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    /**
     * Starting at -MIN_INTERVAL lets the first tap pass even when elapsedRealtime is still small.
     */
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped tap does not move lastClick, so the window counts from the last tap passed on.
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onNoRepeatClick(v);
    }

    public abstract void onNoRepeatClick(View v);
}
