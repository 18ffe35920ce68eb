/*
 * Forwards each socket event to the matching IMSocketManager method; SocketThread calls it from
 * its own thread, not the main thread.
 */
package platform.push.network;

import java.nio.ByteBuffer;

/**
 * 把长连接线程的连接、收包和断开交给 IMSocketManager
 */
public class MsgServerHandler {

    public void onConnected() {
        IMSocketManager.instance().onMsgServerConnected();
    }

    public void onConnectFailed() {
        IMSocketManager.instance().onConnectMsgServerFail();
    }

    public void onPacket(ByteBuffer packet) {
        IMSocketManager.instance().packetDispatch(packet);
    }

    public void onDisconnected() {
        IMSocketManager.instance().onMsgServerDisconn();
    }
}
