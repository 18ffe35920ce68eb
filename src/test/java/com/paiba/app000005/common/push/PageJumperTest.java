package com.paiba.app000005.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageJumperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns and removes the next activity start Robolectric recorded for the application, or
     * null when the jump started none.
     */
    private Intent jump(String link) {
        PageJumper.jump(app, link);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachPageOpensItsScreenWithTheQueryAsExtras() {
        String[] routes = {"main main.MainActivity", "tag main.TagListActivity", "search main.SearchActivity",
                "detail novel.SZNovelDetailActivity", "read novel.NovelReadActivity", "comment novel.NovelCommentActivity",
                "info novel.NovelInfoActivity", "edit novel.NovelEditActivity", "cover novel.UploadCoverActivity",
                "author personal.OtherPersonalActivity", "mycreate personal.MyCreateActivity",
                "mycollect personal.MyCollectActivity", "login ..account.LoginActivity", "charge ..charge.ChargeActivity"};
        for (String r : routes) {
            // Each route is a host, then a class. A leading '..' stands for the
            // com.paiba.app000005 package, so 'login ..account.LoginActivity' becomes
            // 'com.paiba.app000005.account.LoginActivity'. Any other class gets
            // com.landevan.duihuaedit. prefixed.
            String[] route = r.replace(" ..", " com.paiba.app000005.").split(" ");
            // The empty chapter_id checks that a parameter with no value arrives as an empty
            // string, not null.
            Intent intent = jump("landevan://" + route[0] + "?novel_id=7&chapter_id=");
            String name = route[1].startsWith("com.") ? route[1] : "com.landevan.duihuaedit." + route[1];
            assertEquals(name, intent.getComponent().getClassName());
            assertEquals("7", intent.getStringExtra("novel_id"));
            assertEquals("", intent.getStringExtra("chapter_id"));
        }
    }

    @Test
    public void webLinkOpensTheWebScreenAndOtherLinksNothing() {
        Intent intent = jump("https://example.org/a?b=1");
        assertEquals("com.paiba.app000005.SZWebshellActivity", intent.getComponent().getClassName());
        assertEquals("https://example.org/a?b=1", intent.getStringExtra("url"));
        assertEquals(null, jump("landevan://nowhere"));
    }
}
