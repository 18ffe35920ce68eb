package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's own rules the app's jobs rest on: paying for chapters, the shelf, paging and publishing. */
public class StubServerTest {
    private StubServer server;
    private String auth = "";

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        JSONObject login = post("/user/login", "account", "test").getJSONObject("data");
        auth = "user_id=" + login.getString("user_id") + "&token=" + login.getString("token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pricedChapterIsShownOnlyOncePaidFromTheBalance() throws Exception {
        JSONObject locked = chapter("2");
        assertEquals("1", locked.getString("needCharge"));
        assertTrue(locked.getJSONArray("contents").isEmpty());
        assertEquals(20001, post("/book/consume", "novel_id", "1", "chapter_id", "2", "remind", "1").getIntValue("code"));

        server.store().setBalance("1", 15);
        JSONObject remind = chapter("2");
        assertEquals("0", remind.getString("needCharge"));
        assertEquals("1", remind.getString("needConsume"));
        assertTrue(remind.getJSONArray("contents").isEmpty());

        JSONObject paid = post("/book/consume", "novel_id", "1", "chapter_id", "2", "remind", "1");
        assertEquals(5, paid.getJSONObject("data").getIntValue("balance"));
        JSONObject open = chapter("2");
        assertEquals("0", open.getString("needConsume"));
        assertEquals(3, open.getJSONArray("contents").size());
        // paying again takes nothing more
        assertEquals(5, post("/book/consume", "novel_id", "1", "chapter_id", "2", "remind", "1")
                .getJSONObject("data").getIntValue("balance"));

        auth = "";
        JSONObject guest = chapter("2");
        assertEquals("0", guest.getString("loggedIn"));
        assertEquals("1", guest.getString("needCharge"));
    }

    @Test
    public void novelGoesOnTheShelfOnce() throws Exception {
        assertEquals(0, post("/bookshelf/add", "novel_id", "1").getIntValue("code"));
        JSONObject again = post("/bookshelf/add", "novel_id", "1");
        assertEquals(20004, again.getIntValue("code"));

        JSONArray shelf = post("/user/my_collect", "page", "1", "type", "new").getJSONObject("data").getJSONArray("list");
        assertEquals("1", shelf.getJSONObject(0).getString("novelId"));
        post("/user/del_collect", "ids", shelf.getJSONObject(0).getString("collectId"));
        assertEquals(0, post("/bookshelf/add", "novel_id", "1").getIntValue("code"));

        auth = "";
        assertEquals(10001, post("/bookshelf/add", "novel_id", "2").getIntValue("code"));
    }

    @Test
    public void publishedNovelsAndCommentsArePaged() throws Exception {
        String last = null;
        for (int i = 0; i < 5; i++) {
            JSONObject saved = post("/book/save_chapter", "novel_id", "", "uuid", "u" + i, "chapter_id", "", "type", "",
                    "roles", "[{\"id\":1,\"name\":\"A\"}]", "contents", "[{\"type\":1,\"message\":{\"roleId\":1,\"text\":\"hi\"}}]");
            last = saved.getJSONObject("data").getString("novelId");
            String cover = "{\"image\":{\"url\":\"" + server.baseUrl() + "/files/cover4.png\"}}";
            assertEquals(0, post("/book/publish", "novel_id", last, "name", "新作" + i, "cover", cover, "intro", "").getIntValue("code"));
        }
        JSONObject first = post("/book/feed", "page", "1", "type", "new", "channel", "").getJSONObject("data");
        assertEquals(1, first.getIntValue("hasMore"));
        assertEquals(6, first.getJSONArray("list").size());
        assertEquals(last, first.getJSONArray("list").getJSONObject(0).getString("novelId"));
        JSONObject second = post("/book/feed", "page", "2", "type", "next", "channel", "").getJSONObject("data");
        assertEquals(0, second.getIntValue("hasMore"));
        assertEquals(2, second.getJSONArray("list").size());

        for (int i = 0; i < 10; i++) post("/comment/add", "novel_id", "1", "comment", "c" + i);
        JSONObject page = post("/comment/list", "novel_id", "1", "type", "new", "last_id", "0").getJSONObject("data");
        assertEquals(1, page.getIntValue("hasMore"));
        assertEquals("c9", page.getJSONArray("list").getJSONObject(0).getString("content"));
        String cursor = page.getJSONArray("list").getJSONObject(9).getString("commentId");
        JSONObject rest = post("/comment/list", "novel_id", "1", "type", "next", "last_id", cursor).getJSONObject("data");
        assertEquals(0, rest.getIntValue("hasMore"));
        assertEquals(2, rest.getJSONArray("list").size());
        assertEquals("读者小白", rest.getJSONArray("list").getJSONObject(0).getString("replyName"));
    }

    private JSONObject chapter(String id) throws Exception {
        return post("/book/chapter", "novel_id", "1", "chapter_id", id).getJSONObject("data");
    }

    private JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder(auth);
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JSON.parseObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }
}
