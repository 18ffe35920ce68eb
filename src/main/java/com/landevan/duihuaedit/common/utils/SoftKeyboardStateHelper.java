package com.landevan.duihuaedit.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Watches a root view's visible height and reports when the soft keyboard opens or closes. */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final View rootView;
    private OnSoftKeyboardListener listener;
    private boolean opened;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // Hidden height is the root height minus the visible frame. For example, a 1920px root
        // with 1100px visible gives 820px.
        int heightDiff = rootView.getRootView().getHeight() - (visible.bottom - visible.top);
        // More than 100dp hidden at the bottom is taken as the keyboard, less as system bars.
        boolean open = heightDiff > 100 * rootView.getResources().getDisplayMetrics().density;
        // Only changes are reported. With no listener the state is not updated, so the first
        // layout after a listener is set reports the current state.
        if (open == opened || listener == null) {
            return;
        }
        opened = open;
        if (open) {
            listener.onSoftKeyboardOpened(heightDiff);
        } else {
            listener.onSoftKeyboardClosed();
        }
    }
}
