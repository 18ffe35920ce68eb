package com.landevan.duihuaedit.common.utils;

import android.content.Context;

public class DurationWidthUtils {

    /** A voice bubble's width: longer clips get wider bubbles, up to 60 s. */
    public static int getWidth(int seconds, Context context) {
        // 60dp plus 2.5dp per second: 10 s gives 85dp; 60 s or more gives 210dp.
        return DensityUtils.dip2px(context, 60 + Math.min(seconds, 60) * 2.5f);
    }
}
