/*
 * Parses the configured base URL once and installs an InfoProvider whose scheme, host and port
 * come from it, with the fixed path /push/addr. It then resets the socket manager and asks it for
 * message-server addresses.
 */
package platform.push;

import com.paiba.app000005.account.AccountManager;
import com.paiba.app000005.common.PushConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import platform.push.network.IMSocketManager;

/**
 * 登录后启动推送长连接：协议和地址取自服务器地址设置，公共参数是登录用户的 user_id 和 token
 */
public class PushStarter {

    public static void start() {
        // HttpUrl.get throws IllegalArgumentException for a malformed base URL, before the
        // provider is replaced.
        final HttpUrl base = HttpUrl.get(PushConfig.getBaseUrl());
        InfoProvider.provider = new InfoProvider() {
            @Override
            public Map<String, String> getCommonInfo() {
                Map<String, String> info = new HashMap<>();
                AccountManager account = AccountManager.getInstance();
                // Read on each call, so the current login is used; when logged out the map is
                // empty.
                if (account.isLogin()) {
                    info.put("user_id", account.getUserId());
                    info.put("token", account.getToken());
                }
                return info;
            }

            @Override
            public String getScheme() {
                return base.scheme();
            }

            @Override
            public String getHost() {
                return base.host();
            }

            @Override
            public int getPort() {
                // HttpUrl supplies the scheme's default port when the URL names none, e.g. 443 for
                // https.
                return base.port();
            }

            @Override
            public String getPath() {
                return "/push/addr";
            }
        };
        IMSocketManager.instance().reset();
        IMSocketManager.instance().reqMsgServerAddrs();
    }
}
