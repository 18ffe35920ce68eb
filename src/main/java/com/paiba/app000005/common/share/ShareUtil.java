/*
 * Builds a plain-text share whose text is content, a newline and then url, and whose subject and
 * chooser title are both title.
 */
package com.paiba.app000005.common.share;

import android.app.Activity;
import android.content.Intent;

/** Hands the share text to the system share sheet. */
public class ShareUtil {
    private static final ShareUtil INSTANCE = new ShareUtil();

    public interface ShareCallback {
        void onShareSuccess();

        void onShareCancel();

        void onShareFail();
    }

    public static ShareUtil getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String title, String content, String url, String image, ShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        // With no activity, or no app able to take the share, the callback gets onShareFail and
        // nothing opens.
        if (activity == null || send.resolveActivity(activity.getPackageManager()) == null) {
            callback.onShareFail();
            return;
        }
        activity.startActivity(Intent.createChooser(send, title));
        // Success is reported as soon as the chooser starts, before the user picks an app or sends
        // anything.
        callback.onShareSuccess();
    }
}
