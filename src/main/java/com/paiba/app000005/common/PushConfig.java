package com.paiba.app000005.common;

import com.bmy.bmynovel.R;
import com.paiba.app000005.account.AccountManager;

public class PushConfig {
    /** The server address: system property app.server.url if set, else the string resource server_url. */
    public static String getBaseUrl() {
        String url = System.getProperty("app.server.url");
        // Needs AccountManager.init to have run first, for the context.
        return url != null ? url : AccountManager.getContext().getString(R.string.server_url);
    }
}
