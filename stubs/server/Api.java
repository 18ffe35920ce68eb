// Stand-in for the app's server: shapes shared by the handler classes (links as the app's PageJumper routes).
package server;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.*;

abstract class Api {
    final StubServer server;
    final Store store;

    Api(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    abstract void install();

    static String readLink(String novelId, String chapterId) {
        return "landevan://read?novel_id=" + novelId + "&chapter_id=" + chapterId;
    }

    static String commentLink(String novelId) {
        return "landevan://comment?novel_id=" + novelId;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** {url, width, height} of a file the server holds (0 when it can't tell). */
    JSONObject image(String url) {
        int w = 0, h = 0;
        byte[] bytes = url == null ? null : server.file(url);
        if (bytes != null) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return obj("url", url == null ? "" : url, "width", w, "height", h);
    }

    /** The chapter the user goes on with: where they stopped, else the first. */
    Store.Chapter current(Store.Novel n, Store.User u) {
        Store.Chapter c = u == null ? null : n.chapter(String.valueOf(u.lastRead.get(n.id)));
        return c != null ? c : n.chapters.isEmpty() ? null : n.chapters.get(0);
    }

    JSONObject novel(Store.Novel n) {
        Store.User owner = store.users.get(n.owner);
        List<JSONObject> tags = new ArrayList<>();
        for (String t : n.tags) {
            String link = "landevan://tag?tag_id=" + t;
            tags.add(obj("id", link, "name", store.tags.get(t)));
        }
        long comments = store.comments.stream().filter(x -> x.novel.equals(n.id)).count();
        return obj("novelId", n.id, "id", "landevan://detail?novel_id=" + n.id, "title", n.title, "description", n.intro,
                "cover", obj("image", image(n.cover)), "author", owner.name,
                "authorId", "landevan://author?authorId=" + owner.id, "authorHead", owner.avatar,
                "readNum", String.valueOf(n.readNum), "commentNum", String.valueOf(comments),
                "commentId", commentLink(n.id), "tags", tags, "status", n.status, "published", n.published ? 1 : 0,
                "chapterNum", n.chapters.size());
    }

    JSONObject share(Store.Novel n) {
        String url = server.baseUrl() + "/book/detail?novel_id=" + n.id;
        return obj("title", n.title, "text", "《" + n.title + "》" + n.intro + " " + url, "content", n.intro,
                "url", url, "image", n.cover);
    }

    /** Published novels (or all, for the owner's own list), newest first. */
    List<Store.Novel> novels(java.util.function.Predicate<Store.Novel> filter) {
        List<Store.Novel> list = new ArrayList<>();
        for (Store.Novel n : store.novels.values()) if (filter.test(n)) list.add(n);
        list.sort((a, b) -> Long.compare(b.updated, a.updated));
        return list;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    /** Items after the one whose id is the cursor ("" or unknown = from the start). */
    static <T> List<T> after(List<T> all, String cursor, java.util.function.Function<T, String> id, int size) {
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (id.apply(all.get(i)).equals(cursor)) from = i + 1;
        return all.subList(from, Math.min(from + size, all.size()));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
