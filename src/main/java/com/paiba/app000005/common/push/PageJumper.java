/*
 * Turns a link into an Activity start. The PAGES table maps each host of the app scheme to its
 * screen, web links go to SZWebshellActivity, and any other link is ignored without error.
 */
package com.paiba.app000005.common.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landevan.duihuaedit.main.MainActivity;
import com.landevan.duihuaedit.main.SearchActivity;
import com.landevan.duihuaedit.main.TagListActivity;
import com.landevan.duihuaedit.novel.NovelCommentActivity;
import com.landevan.duihuaedit.novel.NovelEditActivity;
import com.landevan.duihuaedit.novel.NovelInfoActivity;
import com.landevan.duihuaedit.novel.NovelReadActivity;
import com.landevan.duihuaedit.novel.SZNovelDetailActivity;
import com.landevan.duihuaedit.novel.UploadCoverActivity;
import com.landevan.duihuaedit.personal.MyCollectActivity;
import com.landevan.duihuaedit.personal.MyCreateActivity;
import com.landevan.duihuaedit.personal.OtherPersonalActivity;
import com.paiba.app000005.SZWebshellActivity;
import com.paiba.app000005.account.LoginActivity;
import com.paiba.app000005.charge.ChargeActivity;

import java.util.HashMap;
import java.util.Map;

/** Opens landevan://page?extras in its screen (query pairs become string extras) and http(s) links in the web screen. */
public class PageJumper {
    /**
     * Host names of the app scheme, filled once when the class loads; a host missing here makes
     * jump do nothing.
     */
    private static final Map<String, Class<? extends Activity>> PAGES = new HashMap<>();

    static {
        PAGES.put("main", MainActivity.class);
        PAGES.put("tag", TagListActivity.class);
        PAGES.put("search", SearchActivity.class);
        PAGES.put("detail", SZNovelDetailActivity.class);
        PAGES.put("read", NovelReadActivity.class);
        PAGES.put("comment", NovelCommentActivity.class);
        PAGES.put("info", NovelInfoActivity.class);
        PAGES.put("edit", NovelEditActivity.class);
        PAGES.put("cover", UploadCoverActivity.class);
        PAGES.put("author", OtherPersonalActivity.class);
        PAGES.put("mycreate", MyCreateActivity.class);
        PAGES.put("mycollect", MyCollectActivity.class);
        PAGES.put("login", LoginActivity.class);
        PAGES.put("charge", ChargeActivity.class);
    }

    public static void jump(Context context, String link) {
        // A null context or link returns before anything is parsed.
        if (context == null || link == null) return;
        Uri uri = Uri.parse(link);
        Intent intent = new Intent();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // The whole link, query included, is handed over as the "url" extra.
            intent.setClass(context, SZWebshellActivity.class).putExtra("url", link);
        } else if ("landevan".equals(uri.getScheme()) && PAGES.containsKey(uri.getHost())) {
            intent.setClass(context, PAGES.get(uri.getHost()));
            // Each query pair becomes a string extra, so detail?novel_id=12 starts the detail
            // screen with novel_id "12"; a name repeated in the query keeps only its first value.
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
        } else {
            return;
        }
        // Starting an Activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startNovel(Context context, String novelId) {
        // The id is encoded so characters such as & or = stay inside the novel_id value.
        jump(context, "landevan://detail?novel_id=" + Uri.encode(novelId));
    }
}
