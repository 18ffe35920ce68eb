/*
 * Abstract description of the push address server, plus the shared instance that PushStarter.start
 * assigns.
 */
package platform.push;

import java.util.Map;

/**
 * 推送地址请求所需的信息：地址服务器的协议、主机、端口、路径和公共参数
 */
public abstract class InfoProvider {
    public static InfoProvider provider;

    public abstract Map<String, String> getCommonInfo();

    public abstract String getScheme();

    public abstract String getHost();

    public abstract int getPort();

    public abstract String getPath();
}
