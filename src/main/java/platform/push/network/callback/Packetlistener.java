/*
 * Base for one request's callback; its construction time and timeout in milliseconds let
 * ListenerQueue call onTimeout when the reply is late.
 */
package platform.push.network.callback;

/**
 * 请求回调，超过 timeout 毫秒未收到回包时回调 onTimeout
 */
public abstract class Packetlistener {
    final long timeout;
    final long createTime = System.currentTimeMillis();

    public Packetlistener(long timeout) {
        this.timeout = timeout;
    }

    public abstract void onSuccess(Object response);

    public abstract void onFaild();

    public abstract void onTimeout();
}
