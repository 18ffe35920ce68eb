/*
 * Schedules one reconnect 3 seconds after a disconnect, on a single background thread.
 */
package platform.push.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 服务端要求重连时，稍后重新请求地址并连接
 */
public class IMHeartBeatManager {
    private static final long RECONNECT_DELAY_MS = 3000;
    private static final IMHeartBeatManager INSTANCE = new IMHeartBeatManager();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> reconnect;

    public static IMHeartBeatManager instance() {
        return INSTANCE;
    }

    public synchronized void onMsgServerDisconn() {
        // A new disconnect cancels the pending reconnect and restarts the delay, so disconnects 1
        // s apart give one reconnect 3 s after the last; cancel(false) lets a reconnect already
        // running finish.
        if (reconnect != null) {
            reconnect.cancel(false);
        }
        reconnect = timer.schedule(new Runnable() {
            @Override
            public void run() {
                IMSocketManager.instance().reconnectMsg();
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
