/*
 * Connects to the given address with a 10-second timeout, then reads frames until closed and hands
 * each one to the handler. A failure is reported once, as a connect failure or a disconnect.
 * Nothing is reported after close has been called, because close sets the flag before closing the
 * socket. Writes from other threads go through sendRequest and are serialised on the output
 * stream.
 */
package platform.push.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import platform.push.entity.LongLinkConnectObject;
import platform.push.network.data.DataBuffer;
import platform.push.network.data.Header;
import platform.push.protobuf.im.Msg;

/**
 * 消息长连接线程：连接、按帧读包，每帧是 Header 加一个 Msg
 */
public class SocketThread implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private final LongLinkConnectObject address;
    private final MsgServerHandler handler;
    private final Socket socket = new Socket();
    private volatile boolean closed;

    public SocketThread(LongLinkConnectObject address, MsgServerHandler handler) {
        this.address = address;
        this.handler = handler;
    }

    @Override
    public void run() {
        DataInputStream in;
        try {
            socket.connect(new InetSocketAddress(address.ip, address.port), CONNECT_TIMEOUT_MS);
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            // A close from another thread also makes connect throw; the flag tells that apart from
            // a real failure.
            if (!closed) {
                close();
                handler.onConnectFailed();
            }
            return;
        }
        handler.onConnected();
        try {
            while (!closed) {
                // End of stream or a reset socket makes readFully throw IOException, which ends
                // the loop through the disconnect path.
                handler.onPacket(readPacket(in));
            }
        } catch (IOException e) {
            if (!closed) {
                close();
                handler.onDisconnected();
            }
        }
    }

    /** 读一帧，返回的缓冲区数组恰是整帧（头是 Msg 不认识的字段，整帧可按 Msg 解码） */
    public static ByteBuffer readPacket(DataInputStream in) throws IOException {
        byte[] head = new byte[Header.SIZE];
        in.readFully(head);
        Header header = new Header();
        header.decode(new DataBuffer(ByteBuffer.wrap(head)));
        // A negative length cannot size the array below, so it is treated as a broken stream.
        if (header.length < 0) {
            throw new IOException("bad packet header");
        }
        // A length of 100 gives an array of Header.SIZE + 100 bytes, with the header copied in
        // front of the body.
        byte[] packet = new byte[Header.SIZE + header.length];
        System.arraycopy(head, 0, packet, 0, Header.SIZE);
        in.readFully(packet, Header.SIZE, header.length);
        return ByteBuffer.wrap(packet);
    }

    public static void writePacket(OutputStream out, Msg msg, Header header) throws IOException {
        // Locking the stream keeps the header and body of concurrent sends from interleaving.
        synchronized (out) {
            out.write(header.encode());
            out.write(Msg.ADAPTER.encode(msg));
            out.flush();
        }
    }

    public boolean sendRequest(Msg msg, Header header) throws IOException {
        if (closed || !socket.isConnected()) {
            return false;
        }
        writePacket(socket.getOutputStream(), msg, header);
        return true;
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isClose() {
        return closed;
    }
}
