/*
 * A centred text view that shows the load-failed message. A tap anywhere on it is turned into
 * onReload for the listener set through setReloadListener. A tap before any listener is set does
 * nothing.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bmy.bmynovel.R;

/** Shown when a load fails; a tap asks the screen to load again. */
public class LoadFailView extends TextView {
    private OnReloadListener reloadListener;

    public interface OnReloadListener {
        void onReload();
    }

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.load_fail_reload);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing.
     */
    public void setReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }
}
