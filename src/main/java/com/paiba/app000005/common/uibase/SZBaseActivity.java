package com.paiba.app000005.common.uibase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.paiba.app000005.common.push.PageJumper;

/** The app's base screen: loading dialog, keyboard hiding and the default close transition. */
public class SZBaseActivity extends Activity {
    private ProgressDialog loadingDialog;
    /**
     * On by default; setBaseFeatureEnabled(false) drops the fade on finish.
     */
    private boolean baseFeatureEnabled = true;

    public static void gotoSearch(Context context) {
        PageJumper.jump(context, "landevan://search");
    }

    /** Turns off the base's close transition, for screens that play their own. */
    public void setBaseFeatureEnabled(boolean enabled) {
        baseFeatureEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        // Has to follow super.finish() for the transition to apply.
        if (baseFeatureEnabled) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With nothing focused, the window's own token still lets the keyboard close.
        View view = focus != null ? focus : getWindow().getDecorView();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showLoadingDialog() {
        // Created once and reused; back cannot dismiss it while a load runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中…");
            loadingDialog.setCancelable(false);
        }
        // Skipped while finishing, since a dialog cannot show on a closing window.
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** A page load begins: the loading state shows until onFail or the load's end hides it. */
    public void requestData() {
        showLoadingDialog();
    }

    public void onFail() {
        hideLoadingDialog();
    }
}
