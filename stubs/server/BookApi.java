// Stand-in for the app's server: reading calls (feed, tags, search, detail, catalog, chapters, paying, likes, shelf).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class BookApi extends Api {
    static final int PAGE = 6;

    BookApi(StubServer server) {
        super(server);
    }

    @Override
    void install() {
        server.route("/book/feed", r -> {
            String channel = r.get("channel");
            return mainObject(r, "", PAGE, n -> channel.isEmpty() || n.tags.contains(channel));
        });
        server.route("/book/tag_list", r -> {
            String tag = r.get("tag_id");
            if (!store.tags.containsKey(tag)) throw new StubServer.Fail(10003, "标签不存在");
            return mainObject(r, store.tags.get(tag), PAGE, n -> n.tags.contains(tag));
        });
        server.route("/book/search", r -> {
            String k = r.get("keyword");
            if (k.isEmpty()) throw new StubServer.Fail(10002, "请输入关键词");
            return mainObject(r, k, store.novels.size(), n -> n.title.contains(k) || n.intro.contains(k)
                    || store.users.get(n.owner).name.contains(k) || n.tags.stream().anyMatch(t -> store.tags.get(t).contains(k)));
        });
        server.route("/book/detail", r -> {
            Store.Novel n = visible(r);
            Store.Chapter c = current(n, r.user());
            JSONObject o = novel(n);
            o.put("id", readLink(n.id, c == null ? "" : c.id));
            return o;
        });
        server.route("/book/catalog", r -> {
            Store.Novel n = visible(r);
            List<JSONObject> list = new ArrayList<>();
            for (Store.Chapter c : n.chapters) list.add(obj("chapterId", c.id, "title", c.title, "price", c.price));
            return obj("name", n.title, "count", list.size(), "list", list);
        });
        server.route("/book/chapter", this::chapter);
        server.route("/book/consume", r -> {
            Store.User u = r.login();
            Store.Novel n = r.novel("novel_id");
            Store.Chapter c = r.get("chapter_id").isEmpty() ? current(n, u) : n.chapter(r.get("chapter_id"));
            if (c == null) throw new StubServer.Fail(10003, "章节不存在");
            if (c.price > 0 && !u.paid.contains(c.id)) {
                if (u.balance < c.price) throw new StubServer.Fail(20001, "余额不足");
                u.balance -= c.price;
                u.paid.add(c.id);
            }
            u.autoBuy = r.get("remind").equals("0") || r.get("remind").equals("false");
            return obj("balance", u.balance);
        });
        server.route("/book/recommend", r -> {
            Store.Novel n = r.novel("novel_id");
            List<Store.Novel> all = novels(x -> x.published && x != n);
            all.sort((a, b) -> b.readNum - a.readNum);
            List<JSONObject> list = new ArrayList<>();
            for (Store.Novel x : all.subList(0, Math.min(3, all.size()))) list.add(novel(x));
            return obj("novels", list);
        });
        server.route("/book/like", r -> {
            Store.User u = r.login();
            Store.Novel n = r.novel("novel_id");
            if (!n.likes.remove(u.id)) n.likes.add(u.id);
            return obj("count", String.valueOf(n.likes.size()), "liked", n.likes.contains(u.id) ? 1 : 0);
        });
        server.route("/book/share", r -> {
            r.login();
            Store.Novel n = r.novel("novel_id");
            return obj("count", String.valueOf(++n.shares));
        });
        server.route("/bookshelf/add", r -> {
            Store.User u = r.login();
            Store.Novel n = r.novel("novel_id");
            if (collect(u, n) != null) throw new StubServer.Fail(20004, "已在书架");
            Store.Collect c = new Store.Collect();
            c.id = store.newId();
            c.user = u.id;
            c.novel = n.id;
            store.shelf.add(c);
            return obj("collectId", c.id);
        });
    }

    private JSONObject mainObject(StubServer.Req r, String title, int size, Predicate<Store.Novel> filter) {
        int page = r.get("type").equals("new") ? 1 : Math.max(r.getInt("page", 1), 1);
        List<Store.Novel> all = novels(n -> n.published && filter.test(n));
        List<JSONObject> list = new ArrayList<>();
        for (Store.Novel n : page(all, page, size)) list.add(novel(n));
        return obj("page", page, "hasMore", all.size() > page * size ? 1 : 0, "title", title, "list", list);
    }

    /** A novel anyone may read: published, or the signed-in owner's own. */
    private Store.Novel visible(StubServer.Req r) throws StubServer.Fail {
        Store.Novel n = r.novel("novel_id");
        Store.User u = r.user();
        if (!n.published && (u == null || !u.id.equals(n.owner))) throw new StubServer.Fail(10003, "作品未发布");
        return n;
    }

    Store.Collect collect(Store.User u, Store.Novel n) {
        for (Store.Collect c : store.shelf) if (c.user.equals(u.id) && c.novel.equals(n.id)) return c;
        return null;
    }

    private JSONObject chapter(StubServer.Req r) throws StubServer.Fail {
        Store.Novel n = visible(r);
        Store.User u = r.user();
        Store.Chapter c = r.get("chapter_id").isEmpty() ? current(n, u) : n.chapter(r.get("chapter_id"));
        if (c == null) throw new StubServer.Fail(10003, "章节不存在");
        boolean paid = c.price == 0 || u != null && u.paid.contains(c.id);
        if (!paid && u != null && u.autoBuy && u.balance >= c.price) {
            u.balance -= c.price;
            u.paid.add(c.id);
            paid = true;
        }
        boolean charge = !paid && (u == null || u.balance < c.price);
        if (paid) {
            n.readNum++;
            if (u != null) u.lastRead.put(n.id, c.id);
        }
        int i = n.chapters.indexOf(c);
        Store.Chapter next = i + 1 < n.chapters.size() ? n.chapters.get(i + 1) : null;
        long collects = store.shelf.stream().filter(x -> x.novel.equals(n.id)).count();
        return obj("novelId", n.id, "chapterId", c.id, "novelName", n.title, "chapterName", c.title,
                "roles", n.roles, "contents", paid ? c.contents : new JSONArray(),
                "loggedIn", u == null ? "0" : "1", "needCharge", charge ? "1" : "0", "needConsume", !paid && !charge ? "1" : "0",
                "chapterPrice", c.price, "balance", u == null ? 0 : u.balance, "couponCount", 0,
                "isDiscount", "0", "discountRate", "10", "vipPrice", "0", "firstChargeDesc", "", "firstChargeInfo", null,
                "collected", u != null && collect(u, n) != null ? 1 : 0, "liked", u != null && n.likes.contains(u.id) ? 1 : 0,
                "likeCount", String.valueOf(n.likes.size()), "shareCount", String.valueOf(n.shares),
                "collectCount", String.valueOf(collects), "shareInfo", share(n), "commentsInfo", obj("url", commentLink(n.id)),
                "continueRead", next == null ? 1 : 0, "continueUrl", next == null ? "" : readLink(n.id, next.id),
                "hasNext", next == null ? 0 : 1, "nextNovelName", n.title, "nextChapterName", next == null ? "" : next.title);
    }
}
