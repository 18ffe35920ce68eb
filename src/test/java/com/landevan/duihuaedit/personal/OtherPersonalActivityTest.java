/*
 * Creates a fresh author directly in the server's store, gives it eight novels and opens that
 * author's page, whose grid starts with an author header cell followed by novels. Dragging to the
 * end should load the rest. A later drag should toast that there is no more, without adding cells.
 * While a refresh is pending, reaching the end should start nothing.
 */
package com.landevan.duihuaedit.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.main.Grids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class OtherPersonalActivityTest {

    @Test
    public void authorPageLoadsMoreByLastIdThenSaysNoMore() {
        Store store = TestSupport.server().store();
        Store.User author = new Store.User();
        author.id = store.newId();
        author.account = "author" + author.id;
        author.name = "新作者";
        synchronized (store) {
            store.users.put(author.id, author);
        }
        Grids.addNovels(author.id, "作者作品", 8, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonalActivity.class).putExtra("authorId", author.id);
        OtherPersonalActivity activity = Robolectric.buildActivity(OtherPersonalActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        // Eight novels settle at nine cells, so the extra one is the header; seven means the
        // header plus a first page of six. Waiting for a laid-out child lets the header's name be
        // read.
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() > 0);
        assertEquals("新作者", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_author_name)).getText().toString());

        Grids.dragToEnd(grid);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 9);
        Grids.settle();
        Grids.dragToEnd(grid);
        Grids.settle();
        assertNull(ShadowToast.getLatestToast());
        Grids.dragToEnd(grid);
        TestSupport.await(() -> "暂无更多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, grid.getAdapter().getItemCount());

        // Clears the earlier toast so the last check sees only what the drag after onRefresh
        // produces.
        ShadowToast.reset();
        activity.onRefresh();
        Grids.dragToEnd(grid);                // while the pull is pending the end starts nothing
        assertNull(ShadowToast.getLatestToast());
    }
}
