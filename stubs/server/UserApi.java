// Stand-in for the app's server: sign-in, my works, my shelf, author pages and comments.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.*;

class UserApi extends Api {
    static final int COMMENTS = 10;

    UserApi(StubServer server) {
        super(server);
    }

    @Override
    void install() {
        server.route("/user/login", r -> {
            String account = r.get("account");
            if (account.isEmpty()) throw new StubServer.Fail(10002, "请输入账号");
            Store.User u = store.userByAccount(account);
            if (u == null) {
                u = new Store.User();
                u.id = store.newId();
                u.account = account;
                u.name = account;
                u.avatar = server.baseUrl() + "/files/avatar1.png";
                store.users.put(u.id, u);
            }
            String token = UUID.randomUUID().toString();
            store.tokens.put(token, u.id);
            return obj("user_id", u.id, "token", token, "name", u.name, "avatar", u.avatar);
        });
        server.route("/user/my_create", r -> {
            Store.User u = r.login();
            int page = r.get("type").equals("new") ? 1 : Math.max(r.getInt("page", 1), 1);
            List<Store.Novel> all = novels(n -> n.owner.equals(u.id));
            List<JSONObject> list = new ArrayList<>();
            for (Store.Novel n : page(all, page, BookApi.PAGE)) {
                JSONObject o = novel(n);
                o.put("id", "landevan://info?novel_id=" + n.id);
                list.add(o);
            }
            return obj("page", page, "hasMore", all.size() > page * BookApi.PAGE ? 1 : 0,
                    "jumpUrl", "landevan://edit?novel_id=&chapter_id=&edit_type=", "list", list);
        });
        server.route("/user/my_collect", r -> {
            Store.User u = r.login();
            int page = r.get("type").equals("new") ? 1 : Math.max(r.getInt("page", 1), 1);
            List<Store.Collect> all = new ArrayList<>();
            for (Store.Collect c : store.shelf) if (c.user.equals(u.id)) all.add(0, c);
            List<JSONObject> list = new ArrayList<>();
            for (Store.Collect c : page(all, page, BookApi.PAGE)) {
                JSONObject o = novel(store.novels.get(c.novel));
                o.put("collectId", c.id);
                list.add(o);
            }
            return obj("pageNo", page, "loadState", all.size() > page * BookApi.PAGE ? 1 : 0, "list", list);
        });
        server.route("/user/del_collect", r -> {
            Store.User u = r.login();
            List<String> ids = Arrays.asList(r.get("ids").split(","));
            int before = store.shelf.size();
            store.shelf.removeIf(c -> c.user.equals(u.id) && ids.contains(c.id));
            return obj("count", before - store.shelf.size());
        });
        server.route("/user/author_page", r -> {
            Store.User a = store.users.get(r.get("author"));
            if (a == null) throw new StubServer.Fail(10003, "作者不存在");
            List<JSONObject> list = new ArrayList<>();
            for (Store.Novel n : after(novels(n -> n.published && n.owner.equals(a.id)), r.get("last_id"), n -> n.id, BookApi.PAGE)) {
                JSONObject o = novel(n);
                o.put("lastId", n.id);
                list.add(o);
            }
            return obj("body", obj("name", a.name, "avatar", a.avatar, "list", list));
        });
        server.route("/comment/list", r -> {
            Store.Novel n = r.novel("novel_id");
            Store.User u = r.user();
            long last = r.get("type").equals("new") ? 0 : r.getInt("last_id", 0);
            List<Store.Comment> all = new ArrayList<>();
            for (Store.Comment c : store.comments) {
                if (c.novel.equals(n.id) && (last <= 0 || Long.parseLong(c.id) < last)) all.add(c);
            }
            all.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
            List<JSONObject> list = new ArrayList<>();
            for (Store.Comment c : page(all, 1, COMMENTS)) list.add(comment(c, u));
            return obj("cover", n.cover, "name", n.title, "author", store.users.get(n.owner).name,
                    "hasMore", all.size() > COMMENTS ? 1 : 0, "list", list);
        });
        server.route("/comment/add", r -> {
            Store.User u = r.login();
            Store.Novel n = r.novel("novel_id");
            if (r.get("comment").isEmpty()) throw new StubServer.Fail(10002, "评论不能为空");
            Store.Comment c = new Store.Comment();
            c.id = store.newId();
            c.novel = n.id;
            c.user = u.id;
            c.content = r.get("comment");
            c.reply = r.get("reply_comment_id");
            c.time = System.currentTimeMillis();
            store.comments.add(c);
            for (Store.Comment x : store.comments) {
                if (x.id.equals(c.reply) && !x.user.equals(u.id)) server.push().push(x.user, u.name + "回复了你", c.content, commentLink(n.id));
            }
            return obj("commentId", c.id);
        });
    }

    private JSONObject comment(Store.Comment c, Store.User u) {
        Store.User by = store.users.get(c.user);
        String replyName = "";
        for (Store.Comment x : store.comments) if (x.id.equals(c.reply)) replyName = store.users.get(x.user).name;
        return obj("commentId", c.id, "userId", by.id, "name", by.name, "avatar", by.avatar, "content", c.content,
                "replyName", replyName, "time", time(c.time), "liked", u != null && c.likes.contains(u.id) ? 1 : 0,
                "likeCount", c.likes.size());
    }
}
