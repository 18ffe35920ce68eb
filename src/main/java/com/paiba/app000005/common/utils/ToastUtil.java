/*
 * Shows short toasts from anywhere using the application context stored by init, which must run
 * before the first show.
 */
package com.paiba.app000005.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void show(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
