/*
 * Tests the chapter list screen of one novel against the test server. The first test stores a
 * two-chapter novel and waits for both rows. It checks that the header does not delete, that a
 * failed load-more keeps the rows, and that adding a chapter still starts the editor. It then
 * deletes chapters one at a time until the screen closes. The second test checks that a failed
 * first load dismisses the spinner dialog without closing the screen.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.main.Grids;
import com.landevan.duihuaedit.novel.bean.NovelInfoBean;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NovelInfoActivityTest {

    @Test
    public void aDeleteReloadsWithoutTheRowAndTheLastOneClosesTheScreen() {
        TestSupport.signIn();
        Store store = TestSupport.server().store();
        Store.Novel novel = new Store.Novel();
        novel.id = store.newId();
        novel.owner = store.userByAccount("test").id;
        novel.title = "两段的故事";
        for (String title : new String[]{"第一段", "第二段"}) {
            Store.Chapter chapter = new Store.Chapter();
            chapter.id = store.newId();
            chapter.title = title;
            novel.chapters.add(chapter);
        }
        // Sets the novel's update tick before storing it, under the store lock, where the server
        // reads it.
        novel.updated = store.tick();
        synchronized (store) {
            store.novels.put(novel.id, novel);
        }
        // The second chapter's id is kept so that, after the first row is deleted, the test can
        // check which chapter remains.
        String second = novel.chapters.get(1).id;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelInfoActivity.class).putExtra("novel_id", novel.id);
        NovelInfoActivity activity = Robolectric.buildActivity(NovelInfoActivity.class, intent).setup().get();
        XListView list = activity.findViewById(R.id.listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestSupport.await(() -> rows.getCount() == 2);
        assertEquals("两段的故事", ((TextView) activity.findViewById(R.id.tv_novel_name)).getText().toString());
        // Position 1 is the novel info header; a long press there returns false, so it offers no
        // delete.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));   // the info header deletes nothing

        // The server url is a global system property, so pointing it at an unreachable port makes
        // only this request fail; it is restored after Grids.settle so later requests reach the
        // server again.
        System.setProperty("app.server.url", "http://127.0.0.1:1");   // 加载更多 fails: the rows stay
        activity.onLoadMore();
        Grids.settle();
        System.setProperty("app.server.url", TestSupport.server().baseUrl());
        assertEquals(2, rows.getCount());
        activity.findViewById(R.id.tv_add_chapter).performClick();   // still opens a new chapter of this novel
        // The add-chapter button starts the editor with edit_type "1", which differs from the "0"
        // the voice test uses to open an existing chapter.
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("edit_type"));

        // Deleting the first row must leave the second chapter as the only row, both on screen and
        // in the store.
        deleteRow(list);
        TestSupport.await(() -> rows.getCount() == 1);
        assertEquals(second, ((NovelInfoBean.Paragraph) rows.getItem(0)).chapterId);
        assertEquals(1, novel.chapters.size());
        assertFalse(activity.isFinishing());

        // Deleting the last remaining chapter must close the screen.
        deleteRow(list);
        TestSupport.await(activity::isFinishing);
        assertTrue(novel.chapters.isEmpty());
    }

    @Test
    public void aFailedFirstLoadEndsTheSpinner() {
        // Every request fails here, so the spinner shown for the first load must be dismissed and
        // the screen must stay open.
        System.setProperty("app.server.url", "http://127.0.0.1:1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelInfoActivity.class).putExtra("novel_id", "1");
        NovelInfoActivity activity = Robolectric.buildActivity(NovelInfoActivity.class, intent).setup().get();
        Grids.settle();
        System.setProperty("app.server.url", TestSupport.server().baseUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Long-presses the first paragraph (row 2, after the two headers) and confirms 是否删除？. */
    private void deleteRow(XListView list) {
        // The listener is called directly, not through a touch, and the confirm dialog's positive
        // button then carries out the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
