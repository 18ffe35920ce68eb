/*
 * Keeps the signed-in user's id and token in the private "account" preferences and sends users to
 * the login screen through PageJumper. init must run before any other call, because prefs and
 * getContext read the static context it sets.
 */
package com.paiba.app000005.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.paiba.app000005.common.push.PageJumper;

/** The signed-in user (user_id and token), kept in SharedPreferences. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept, so this static field holds no Activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Signed in means only a non-empty user_id; the token is not checked.
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return prefs().getString("user_id", "");
    }

    public String getToken() {
        return prefs().getString("token", "");
    }

    public void save(String userId, String token) {
        prefs().edit().putString("user_id", userId).putString("token", token).apply();
    }

    public void login(Context ctx) {
        PageJumper.jump(ctx, "landevan://login");
    }

    public void jumpToLogin(Context ctx) {
        login(ctx);
    }
}
