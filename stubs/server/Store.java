// Stand-in for the app's server: the state it keeps (users, novels, chapters, comments, shelf, files), seeded from seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class User {
        public String id, account, name, avatar;
        public int balance;
        public boolean autoBuy;
        public final Set<String> paid = new HashSet<>();            // chapter ids
        public final Map<String, String> lastRead = new HashMap<>(); // novel id -> chapter id
    }

    public static class Chapter {
        public String id, uuid, title;
        public int price;
        public JSONArray contents = new JSONArray();
    }

    public static class Novel {
        public String id, uuid, owner, title = "", intro = "", cover = "";
        public int status = 1, readNum, shares;
        public boolean published = true;
        public long updated;
        public final List<String> tags = new ArrayList<>();
        public final Set<String> likes = new HashSet<>();
        public JSONArray roles = new JSONArray();
        public final List<Chapter> chapters = new ArrayList<>();

        public Chapter chapter(String id) {
            for (Chapter c : chapters) if (c.id.equals(id)) return c;
            return null;
        }
    }

    public static class Comment {
        public String id, novel, user, content, reply = "";
        public long time;
        public final Set<String> likes = new HashSet<>();
    }

    public static class Collect {
        public String id, user, novel;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> tags = new LinkedHashMap<>();
    public final JSONArray acts = new JSONArray();
    public final Map<String, Novel> novels = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Collect> shelf = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final AtomicLong clock = new AtomicLong();

    public synchronized String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public long tick() {
        return clock.incrementAndGet();
    }

    /** Sets what no request may change (billing is not rebuilt): for tests. */
    public synchronized void setBalance(String userId, int balance) {
        users.get(userId).balance = balance;
    }

    public User userByAccount(String account) {
        for (User u : users.values()) if (u.account.equals(account)) return u;
        return null;
    }

    public User signedIn(String userId, String token) {
        return userId != null && token != null && userId.equals(tokens.get(token)) ? users.get(userId) : null;
    }

    void load(String seedText) {
        JSONObject seed = JSON.parseObject(seedText);
        for (JSONObject o : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
            User u = new User();
            u.id = o.getString("id");
            u.account = o.getString("account");
            u.name = o.getString("name");
            u.avatar = o.getString("avatar");
            users.put(u.id, u);
        }
        for (JSONObject o : seed.getJSONArray("tags").toJavaList(JSONObject.class)) tags.put(o.getString("id"), o.getString("name"));
        acts.addAll(seed.getJSONArray("acts"));
        for (JSONObject o : seed.getJSONArray("novels").toJavaList(JSONObject.class)) {
            Novel n = new Novel();
            n.id = o.getString("id");
            n.owner = o.getString("owner");
            n.title = o.getString("title");
            n.intro = o.getString("intro");
            n.cover = o.getString("cover");
            n.status = o.getIntValue("status");
            n.readNum = o.getIntValue("readNum");
            n.published = !Integer.valueOf(0).equals(o.getInteger("published"));
            n.tags.addAll(o.getJSONArray("tags").toJavaList(String.class));
            n.roles = o.getJSONArray("roles");
            for (JSONObject co : o.getJSONArray("chapters").toJavaList(JSONObject.class)) {
                Chapter c = new Chapter();
                c.id = co.getString("id");
                c.title = co.getString("title");
                c.price = co.getIntValue("price");
                c.contents = co.getJSONArray("contents");
                n.chapters.add(c);
            }
            n.updated = tick();
            novels.put(n.id, n);
        }
        for (JSONObject o : seed.getJSONArray("comments").toJavaList(JSONObject.class)) {
            Comment c = new Comment();
            c.id = o.getString("id");
            c.novel = o.getString("novel");
            c.user = o.getString("user");
            c.content = o.getString("content");
            c.reply = o.getString("reply") == null ? "" : o.getString("reply");
            c.time = o.getLongValue("time");
            comments.add(c);
        }
        for (JSONObject o : seed.getJSONArray("shelf").toJavaList(JSONObject.class)) {
            Collect c = new Collect();
            c.id = newId();
            c.user = o.getString("user");
            c.novel = o.getString("novel");
            shelf.add(c);
        }
    }
}
