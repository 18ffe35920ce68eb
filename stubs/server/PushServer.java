// Stand-in for the push server: answers /push/addr and keeps the push sockets (frames of platform.push: Header + Msg).
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.squareup.wire.Message;
import okio.ByteString;
import platform.push.network.SocketThread;
import platform.push.network.data.DefaultHeader;
import platform.push.network.data.Header;
import platform.push.network.data.ProtoMapper;
import platform.push.protobuf.im.ErrCode;
import platform.push.protobuf.im.Msg;
import platform.push.protobuf.im.common.ChannelMessage;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.protobuf.im.common.RollNewsMessage;
import platform.push.protobuf.im.connect.ConnectRequest;
import platform.push.protobuf.im.connect.ConnectResponse;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.util.DigestUtil;

public class PushServer {
    private final ServerSocket socket;
    private final String host;
    private final Map<String, String[]> tickets = new HashMap<>(); // conn_id -> {user id, token}
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final AtomicLong mids = new AtomicLong(1L << 32);

    private class Conn {
        final Socket socket;
        volatile String user;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(long mid, Message body) {
            Msg msg = new Msg.Builder().mid(mid).name(ProtoMapper.getProtoName(body)).content(ByteString.of(body.encode())).build();
            Header header = new DefaultHeader();
            header.length = Msg.ADAPTER.encodedSize(msg);
            try {
                OutputStream out = socket.getOutputStream();
                SocketThread.writePacket(out, msg, header);
            } catch (IOException e) {
                close();
            }
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    Msg msg = Msg.ADAPTER.decode(SocketThread.readPacket(in).array());
                    Message body = ProtoMapper.getProtoLite(msg.name, msg.content);
                    if (body instanceof ConnectRequest) {
                        send(msg.mid, new ConnectResponse.Builder().err_code(connect((ConnectRequest) body)).build());
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        ErrCode connect(ConnectRequest req) {
            String[] ticket;
            synchronized (tickets) {
                ticket = tickets.get(req.conn_id);
            }
            Map<String, String> signed = new HashMap<>();
            signed.put("conn_id", String.valueOf(req.conn_id));
            signed.put("token", String.valueOf(req.token));
            if (ticket == null || !ticket[1].equals(req.token) || !DigestUtil.calculateSign(signed).equals(req.sign)) {
                return ErrCode.AUTH_FAILED;
            }
            user = ticket[0];
            return ErrCode.OK;
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    PushServer(StubServer server) throws IOException {
        host = URI.create(server.baseUrl()).getHost();
        socket = new ServerSocket(0, 50, InetAddress.getByName(host));
        Thread accept = new Thread(this::accept, "push-accept");
        accept.setDaemon(true);
        accept.start();
        server.route("/push/addr", r -> {
            Map<String, String> params = new HashMap<>(r.params);
            params.remove("sign");
            if (!DigestUtil.calculateSign(params).equals(r.get("sign"))) throw new StubServer.Fail(10002, "签名错误");
            String userId = r.login().id;
            String connId = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            synchronized (tickets) {
                tickets.put(connId, new String[]{userId, token});
            }
            return Api.obj("ip", host, "port", socket.getLocalPort(), "conn_id", connId, "token", token);
        });
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Conn conn = new Conn(socket.accept());
                conns.add(conn);
                Thread reader = new Thread(conn::read, "push-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void notify(String user, ChannelType channel, Message message) {
        NotifyMessageRequest req = new NotifyMessageRequest.Builder()
                .msg(new ChannelMessage.Builder().channel_type(channel).data(ByteString.of(message.encode())).build())
                .build();
        for (Conn conn : conns) {
            if (conn.user != null && (user == null || user.equals(conn.user))) {
                conn.send(mids.incrementAndGet(), req);
            }
        }
    }

    /** Pushes to the signed-in sockets of a user (e.g. someone replied to their comment). */
    public void push(String userId, String title, String content, String link) {
        notify(userId, ChannelType.PUSH, new PushMessage.Builder().title(title).content(content).link(link).build());
    }

    /** Sends a news line to every signed-in socket (e.g. a novel was published). */
    public void rollNews(String content, String link) {
        notify(null, ChannelType.ROLL_NEWS, new RollNewsMessage.Builder().content(content).link(link).build());
    }

    /** Drops every push socket, as a lost network would. */
    public void dropAll() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    void stop() {
        dropAll();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
