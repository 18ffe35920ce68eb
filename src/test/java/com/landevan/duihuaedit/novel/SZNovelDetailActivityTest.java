/*
 * Tests the novel detail screen. For the stored novel "1" it checks the fields shown, that the
 * comment count opens the comment screen, and that start reading opens the reader and closes this
 * screen. For an id not yet stored it checks that the screen shows its reload view, and that a tap
 * after the novel is stored loads it.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SZNovelDetailActivityTest {

    private static SZNovelDetailActivity open(String novelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SZNovelDetailActivity.class).putExtra("novel_id", novelId);
        return Robolectric.buildActivity(SZNovelDetailActivity.class, intent).setup().get();
    }

    private static String text(SZNovelDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheNovelAndStartReadingOpensTheReader() {
        // The returned server is unused here; the call only comes before the screen is opened.
        TestSupport.server();
        SZNovelDetailActivity activity = open("1");
        // The details load asynchronously, so the test waits for a non-empty title before checking
        // fields.
        TestSupport.await(() -> text(activity, R.id.tv_novel_name).length() > 0);
        assertEquals("教室里的秘密", text(activity, R.id.tv_novel_name));
        assertEquals("作者阿兰", text(activity, R.id.tv_author));
        assertEquals("放学后的教室，总有人留下纸条。", text(activity, R.id.tv_novel_des));
        // The read count may be any digits, but the comment count must have no leading zero, so
        // novel "1" must have at least one comment.
        assertTrue(text(activity, R.id.tv_read_num).matches("\\d+"));
        assertTrue(text(activity, R.id.tv_comment_num).matches("[1-9]\\d*"));

        activity.findViewById(R.id.tv_comment_num).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("novel_id"));

        activity.findViewById(R.id.tv_start_read).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1", read.getStringExtra("novel_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureShowsReloadWhichLoadsAgain() {
        Store store = TestSupport.server().store();
        // A fresh id that no novel has yet, so the first load fails and the reload view appears.
        String id = store.newId();
        SZNovelDetailActivity activity = open(id);
        View reload = activity.findViewById(R.id.loadFail);
        TestSupport.await(() -> reload.getVisibility() == View.VISIBLE);

        Store.Novel novel = new Store.Novel();
        novel.id = id;
        novel.owner = "2";
        novel.title = "迟到的作品";
        // Stored under the same id, with the store lock held because the server reads novels on
        // its own threads.
        synchronized (store) {
            store.novels.put(id, novel);
        }
        reload.performClick();
        // The reload view hides only after the second load succeeds, and then the late novel's
        // title is shown.
        TestSupport.await(() -> reload.getVisibility() == View.GONE);
        assertEquals("迟到的作品", text(activity, R.id.tv_novel_name));
    }
}
