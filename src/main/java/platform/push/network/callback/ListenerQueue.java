/*
 * Keeps callbacks for requests awaiting a reply, keyed by sequence number, and expires them on a
 * background timer. A sender pushes a Packetlistener under its seqNo and the reply handler pops it
 * with the same number. onStart schedules checkTimeout once a second; onDestory cancels it and
 * drops every pending callback. An expired callback is removed before its onTimeout runs, so a
 * late reply pops null.
 */
package platform.push.network.callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 等待回包的请求回调，按序列号存取；连接期间每秒检查超时
 */
public class ListenerQueue {
    private static final ListenerQueue INSTANCE = new ListenerQueue();
    private final Map<Long, Packetlistener> listeners = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> check;

    public static ListenerQueue instance() {
        return INSTANCE;
    }

    public synchronized void onStart() {
        // Synchronized with onDestory, so repeated starts schedule only one check.
        if (check == null) {
            check = timer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkTimeout();
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    public synchronized void onDestory() {
        if (check != null) {
            check.cancel(false);
            check = null;
        }
        listeners.clear();
    }

    public void push(long seqNo, Packetlistener listener) {
        if (listener != null) {
            // A repeated seqNo replaces the earlier listener, which can then no longer be reached
            // here.
            listeners.put(seqNo, listener);
        }
    }

    public Packetlistener pop(long seqNo) {
        return listeners.remove(seqNo);
    }

    void checkTimeout() {
        long now = System.currentTimeMillis();
        List<Packetlistener> expired = new ArrayList<>();
        for (Iterator<Packetlistener> it = listeners.values().iterator(); it.hasNext(); ) {
            Packetlistener listener = it.next();
            // Age counts from the listener's construction, not from push: with timeout 3000 built
            // at t=0, the listener expires on the first check after t=3000.
            if (now - listener.createTime > listener.timeout) {
                it.remove();
                expired.add(listener);
            }
        }
        for (Packetlistener listener : expired) {
            listener.onTimeout();
        }
    }
}
