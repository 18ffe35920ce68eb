/*
 * Drives HttpPostRequest against the test server and records each callback in events, tagged when
 * it runs off the main looper, so one string comparison checks both the order of the callbacks and
 * their thread. A success answer is parsed into the callback's type. An answer with another code
 * skips onSuccess and toasts the server's message. An unreachable server gives onError. onFinish
 * comes last in each case.
 */
package com.paiba.app000005.common.http;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.landevan.duihuaedit.TestSupport;
import com.paiba.app000005.common.utils.BookshelfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.http.callback.JsonCallback;
import platform.http.callback.SimpleResponseListener;
import platform.http.error.HttpError;

@RunWith(RobolectricTestRunner.class)
public class HttpPostRequestTest {
    /**
     * Target type for JsonCallback: its fields are filled from the answer's data by name, and
     * loggedIn shows whether the server saw the signed-in user.
     */
    public static class Chapter {
        public String chapterName;
        public String loggedIn;
    }

    private final List<String> events = new ArrayList<>();

    private void event(String name) {
        events.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    @Test
    public void answerIsReadIntoTheCallbackTypeWithTheSignedInUserOnTheMainThread() {
        TestSupport.signIn();
        HashMap<String, String> params = new HashMap<>();
        params.put("novel_id", "1");
        params.put("chapter_id", "1");
        // A one-element array lets the anonymous callback hand its result back to the test method.
        final Chapter[] got = new Chapter[1];
        new HttpPostRequest("/book/chapter").post(params, new JsonCallback<Chapter>() {
            @Override
            public void onSuccess(Chapter data) {
                got[0] = data;
                event("success");
            }

            @Override
            public void onFinish() {
                event("finish");
            }
        });
        TestSupport.await(() -> events.size() == 2);
        assertEquals("[success, finish]", events.toString());
        assertEquals("纸条", got[0].chapterName);
        assertEquals("1", got[0].loggedIn);
    }

    @Test
    public void otherCodeGoesToOnFailedWhichToastsTheMessage() {
        // Starts the server and then signs out, so the bookshelf request reaches a live server
        // that answers with its please-log-in message. onFailed is not overridden here, so its
        // default toast is what gets checked.
        TestSupport.server();
        TestSupport.signOut();
        BookshelfUtil.addToBookshelf("1", new SimpleResponseListener() {
            @Override
            public void onSuccess() {
                event("success");
            }

            @Override
            public void onFinish() {
                event("finish");
            }
        });
        TestSupport.await(() -> events.size() == 1);
        assertEquals("[finish]", events.toString());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerGivesOnErrorThenOnFinish() throws Exception {
        TestSupport.server();
        String url = System.getProperty("app.server.url");
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the request's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("app.server.url", "http://127.0.0.1:" + port);
        try {
            new HttpPostRequest("/book/detail").post(new HashMap<>(), new SimpleResponseListener() {
                @Override
                public void onSuccess() {
                    event("success");
                }

                @Override
                public void onError(HttpError e) {
                    event("error");
                }

                @Override
                public void onFinish() {
                    event("finish");
                }
            });
            TestSupport.await(() -> events.size() == 2);
            assertEquals("[error, finish]", events.toString());
        } finally {
            // Restores the base URL so later tests in the same process reach the test server
            // again.
            System.setProperty("app.server.url", url);
        }
    }
}
