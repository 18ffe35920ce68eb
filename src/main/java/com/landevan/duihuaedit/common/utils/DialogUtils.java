/*
 * Builds and shows two-button alert dialogs in one call, and returns each dialog so the caller can
 * dismiss it. The short form labels its buttons 确定 and 取消 and gives the negative button no action.
 * showConfirm labels its buttons 是 and 否. Both go through the full form.
 */
package com.landevan.duihuaedit.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils {

    public static AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener positive) {
        // A null negative listener still shows the button; tapping it just dismisses the dialog.
        return showDialog(context, title, message, positive, null, "确定", "取消");
    }

    public static AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    public static AlertDialog showConfirm(Context context, String title, String message, DialogInterface.OnClickListener yes,
                                          DialogInterface.OnClickListener no) {
        return showDialog(context, title, message, yes, no, "是", "否");
    }
}
