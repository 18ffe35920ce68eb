// Stand-in for the app's server: writing calls (novel info, chapter editing and saving, cover, publishing, uploads).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class EditApi extends Api {
    static final int CHAPTERS = 10;

    EditApi(StubServer server) {
        super(server);
    }

    @Override
    void install() {
        server.route("/book/getNovelInfo", r -> {
            Store.Novel n = r.novel("dnovel_id");
            JSONObject novel = novel(n);
            novel.put("numHtml", "共<font color='#fc6b8a'>" + n.chapters.size() + "</font>章");
            novel.put("editUrl", "landevan://cover?novel_id=" + n.id + "&type=0");
            String cursor = r.get("type").equals("new") ? "" : r.get("last_chapter_id");
            List<JSONObject> items = new ArrayList<>();
            for (Store.Chapter c : after(n.chapters, cursor, c -> c.id, CHAPTERS)) {
                items.add(obj("chapterId", c.id, "content", "<b>" + c.title + "</b>",
                        "dialogNum", c.contents.size() + "句",
                        "target", "landevan://edit?novel_id=" + n.id + "&chapter_id=" + c.id + "&edit_type=0"));
            }
            return obj("novel", novel, "paragraphs", obj("items", items, "total", String.valueOf(n.chapters.size())),
                    "addChapterUrl", "landevan://edit?novel_id=" + n.id + "&chapter_id=&edit_type=1");
        });
        server.route("/book/delParagraphToNovel", r -> {
            Store.Novel n = r.ownNovel("dnovel_id");
            if (!n.chapters.removeIf(c -> c.id.equals(r.get("chapter_id")))) throw new StubServer.Fail(10003, "章节不存在");
            n.updated = store.tick();
            return obj();
        });
        server.route("/book/chapter_edit", r -> {
            Store.Novel n = r.ownNovel("novel_id");
            if (r.get("type").equals("1") || r.get("chapter_id").isEmpty()) return obj("roles", n.roles, "contents", new JSONArray());
            Store.Chapter c = n.chapter(r.get("chapter_id"));
            if (c == null) throw new StubServer.Fail(10003, "章节不存在");
            return obj("roles", n.roles, "contents", c.contents, "title", c.title);
        });
        server.route("/book/save_chapter", this::save);
        server.route("/book/brief", r -> {
            Store.Novel n = r.ownNovel("novel_id");
            return obj("name", n.title, "intro", n.intro, "cover", obj("image", image(n.cover)));
        });
        server.route("/book/publish", r -> {
            Store.Novel n = r.ownNovel("novel_id");
            String name = r.get("name");
            if (name.isEmpty() || name.length() > 15) throw new StubServer.Fail(10002, "作品名需为1-15字");
            String cover = "";
            try {
                JSONObject o = JSON.parseObject(r.get("cover"));
                if (o != null && o.getJSONObject("image") != null) cover = o.getJSONObject("image").getString("url");
            } catch (JSONException ignored) {
            }
            if (cover == null || cover.isEmpty()) throw new StubServer.Fail(10002, "请上传封面");
            n.title = name;
            n.cover = cover;
            n.intro = r.get("intro");
            for (int i = 0; i < store.acts.size(); i++) {
                JSONObject act = store.acts.getJSONObject(i);
                if (act.getString("id").equals(r.get("act_id")) && !n.tags.contains(act.getString("tag"))) n.tags.add(act.getString("tag"));
            }
            n.published = true;
            n.updated = store.tick();
            server.push().rollNews("《" + n.title + "》发布了", "landevan://detail?novel_id=" + n.id);
            return obj("shareInformation", share(n));
        });
        server.route("/book/act_list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < store.acts.size(); i++) {
                list.add(obj("id", store.acts.getJSONObject(i).getString("id"), "name", store.acts.getJSONObject(i).getString("name")));
            }
            return list;
        });
        server.route("/upload/user_pic", r -> obj("image", image(upload(r))));
        server.route("/upload/audio", r -> obj("url", upload(r), "length", r.getInt("length", 0)));
    }

    private String upload(StubServer.Req r) throws StubServer.Fail {
        StubServer.Upload f = r.files.get("uploadfile");
        if (f == null || f.bytes.length == 0) throw new StubServer.Fail(10002, "没有文件");
        return server.saveFile(f.fileName, f.bytes);
    }

    private JSONObject save(StubServer.Req r) throws StubServer.Fail {
        Store.User u = r.login();
        String uuid = r.get("uuid");
        JSONArray roles, contents;
        try {
            roles = JSON.parseArray(r.get("roles").isEmpty() ? "[]" : r.get("roles"));
            contents = JSON.parseArray(r.get("contents"));
        } catch (JSONException e) {
            throw new StubServer.Fail(10002, "内容格式不对");
        }
        if (contents == null || contents.isEmpty()) throw new StubServer.Fail(10002, "内容不能为空");
        for (int i = 0; i < contents.size(); i++) {         // a stored voice line is one the reader must fetch: status 4
            JSONObject m = contents.getJSONObject(i).getJSONObject("message");
            if (contents.getJSONObject(i).getIntValue("type") == 3 && m != null && m.getJSONObject("audio") != null) m.getJSONObject("audio").put("status", 4);
        }
        Store.Novel n = null;
        if (!r.get("novel_id").isEmpty()) {
            n = r.ownNovel("novel_id");
        } else {
            for (Store.Novel x : store.novels.values()) if (!uuid.isEmpty() && uuid.equals(x.uuid) && x.owner.equals(u.id)) n = x;
            if (n == null) {
                n = new Store.Novel();
                n.id = store.newId();
                n.uuid = uuid;
                n.owner = u.id;
                n.title = r.get("title").isEmpty() ? "未命名作品" : r.get("title");
                n.published = false;
                store.novels.put(n.id, n);
            }
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < roles.size(); i++) if (roles.getJSONObject(i).getLongValue("id") > 0) kept.add(roles.get(i));
        if (!kept.isEmpty()) n.roles = kept;
        Store.Chapter c = null;
        if (!r.get("chapter_id").isEmpty()) {
            c = n.chapter(r.get("chapter_id"));
            if (c == null) throw new StubServer.Fail(10003, "章节不存在");
        } else {
            for (Store.Chapter x : n.chapters) if (!uuid.isEmpty() && uuid.equals(x.uuid)) c = x;
            if (c == null) {
                c = new Store.Chapter();
                c.id = store.newId();
                c.uuid = uuid;
                c.title = "第" + (n.chapters.size() + 1) + "章";
                n.chapters.add(c);
            }
        }
        c.contents = contents;
        n.updated = store.tick();
        return obj("novelId", n.id, "chapterId", c.id, "published", n.published ? 1 : 0, "shareInformation", share(n));
    }
}
