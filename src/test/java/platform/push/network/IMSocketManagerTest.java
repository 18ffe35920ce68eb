/*
 * Checks the push socket manager end to end against the test server. Before each test a Recorder
 * goes on the default EventBus, the user signs in, and the test waits for the socket login.
 * Afterwards the recorder is removed and the manager reset, so the next test connects afresh. The
 * tests cover a comment reply pushed to its author, a dropped connection, a connect with a stale
 * token, and the address request going over TLS when the base URL is https.
 */
package platform.push.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landevan.duihuaedit.TestSupport;
import com.paiba.app000005.account.AccountManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import platform.push.PushStarter;
import platform.push.entity.LongLinkConnectObject;
import platform.push.event.LoginEvent;
import platform.push.event.MsgEvent;
import platform.push.event.SocketEvent;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;

@RunWith(RobolectricTestRunner.class)
public class IMSocketManagerTest {
    /**
     * EventBus delivers each posted event to onEvent methods for its type and its supertypes, so
     * onEvent(Object) records every event. The copy-on-write list lets the test iterate while
     * events are added from other threads.
     */
    public static class Recorder {
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void connect() {
        EventBus.getDefault().register(recorder);
        TestSupport.signIn();
        TestSupport.await(() -> recorder.events.contains(LoginEvent.LOGIN_OK));
    }

    @After
    public void disconnect() {
        EventBus.getDefault().unregister(recorder);
        IMSocketManager.instance().reset();
    }

    @Test
    public void replyToTheUsersCommentArrivesAsPushMessage() throws Exception {
        AccountManager account = AccountManager.getInstance();
        // The signed-in user comments first. A second account then replies to that comment, which
        // should reach the first user as a push.
        String commentId = post("/comment/add", "user_id", account.getUserId(), "token", account.getToken(),
                "novel_id", "1", "comment", "写得真好").getString("commentId");
        JSONObject other = post("/user/login", "account", "push-replier");
        post("/comment/add", "user_id", other.getString("user_id"), "token", other.getString("token"),
                "novel_id", "1", "comment", "谢谢", "reply_comment_id", commentId);

        TestSupport.await(() -> pushMessage() != null);
        MsgEvent<?> event = pushMessage();
        assertEquals(ChannelType.PUSH, event.type);
        assertEquals("谢谢", ((PushMessage) event.msg).content);
        assertEquals("landevan://comment?novel_id=1", ((PushMessage) event.msg).link);
    }

    @Test
    public void droppedConnectionPostsDisconnected() {
        TestSupport.server().push().dropAll();

        // the status is set before the event is posted, so wait for the event
        TestSupport.await(() -> recorder.events.contains(SocketEvent.MSG_SERVER_DISCONNECTED));
        assertEquals(SocketEvent.MSG_SERVER_DISCONNECTED, IMSocketManager.instance().getSocketStatus());
        assertFalse(IMSocketManager.instance().isSocketConnect());
    }

    @Test
    public void aRefusedConnectIsNoLogin() {
        // Keeps the last connect event seen during sign-in and copies its address and conn_id with
        // a bad token, so only the token differs.
        LongLinkConnectObject issued = null;
        for (Object e : recorder.events) {
            if (e instanceof IMSocketManager.LongLinkConnectEvent) issued = ((IMSocketManager.LongLinkConnectEvent) e).object;
        }
        LongLinkConnectObject stale = new LongLinkConnectObject();
        stale.ip = issued.ip;
        stale.port = issued.port;
        stale.conn_id = issued.conn_id;
        stale.token = "expired";
        // Cleared so the LOGIN_OK check sees only what follows the stale connect.
        recorder.events.clear();
        EventBus.getDefault().post(IMSocketManager.instance().new LongLinkConnectEvent(stale));

        TestSupport.await(() -> recorder.events.contains(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED));
        assertFalse(recorder.events.contains(LoginEvent.LOGIN_OK));
    }

    @Test
    public void anHttpsServerIsAskedForTheAddressOverTls() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Times accept out after ten seconds, so a missing request fails the test instead of
            // hanging.
            server.setSoTimeout(10_000);
            // PushStarter.start asks this URL for the socket address; the test reads only the
            // first byte the client sends.
            System.setProperty("app.server.url", "https://127.0.0.1:" + server.getLocalPort());
            PushStarter.start();
            try (Socket request = server.accept()) {
                assertEquals(0x16, request.getInputStream().read());   // a TLS handshake, not "GET"
            }
        } finally {
            System.setProperty("app.server.url", TestSupport.server().baseUrl());
        }
    }

    /**
     * Returns the first recorded MsgEvent that carries a PushMessage, or null before one arrives.
     */
    private MsgEvent<?> pushMessage() {
        for (Object e : recorder.events) {
            if (e instanceof MsgEvent && ((MsgEvent<?>) e).msg instanceof PushMessage) return (MsgEvent<?>) e;
        }
        return null;
    }

    /**
     * Posts the name/value pairs as a form straight to the test server with a separate client,
     * asserts the answer's code is 0 and returns its data object. Fields must come in pairs.
     */
    private static JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + path).post(form.build()).build();
        JSONObject answer = JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
        assertEquals(0, (int) answer.getInteger("code"));
        return answer.getJSONObject("data");
    }
}
