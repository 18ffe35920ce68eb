/*
 * Tests bulk removal from the signed-in user's collection. The test replaces that user's shelf
 * with three new novels and waits for all three. In edit mode it marks the first and last rows and
 * deletes, which must leave only the middle one. It then deletes that last one, after which the
 * list is empty and the edit and delete controls are hidden.
 */
package com.landevan.duihuaedit.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.main.Grids;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    /** Taps row i (after the header) as the list does. */
    private static void tap(XListView list, int i) {
        // Adapter positions count the header at 0, so data row i sits at i + 1, and a fresh row
        // view is built for the click.
        View row = list.getAdapter().getView(i + 1, null, list);
        list.performItemClick(row, i + 1, 0);
    }

    private static boolean checked(XListView list, int position) {
        // Takes a raw adapter position including the header, so position 1 is data row 0.
        return ((RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.iv_choose)).isChecked();
    }

    private static void delete(MyCollectActivity activity) {
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingRemovesTheMarkedRowsAndOnlyThem() {
        TestSupport.signIn();
        Store store = TestSupport.server().store();
        String me = store.userByAccount("test").id;
        // Clears the test user's shelf first, so the three new novels are the only entries listed.
        List<String> titles = Grids.addNovels("2", "收藏作品", 3, null);
        synchronized (store) {
            store.shelf.removeIf(c -> c.user.equals(me));
            for (Store.Novel n : store.novels.values()) {
                if (!titles.contains(n.title)) continue;
                Store.Collect c = new Store.Collect();
                c.id = store.newId();
                c.user = me;
                c.novel = n.id;
                store.shelf.add(c);
            }
        }
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        XListView list = activity.findViewById(R.id.listview);
        TextView edit = activity.findViewById(R.id.common_title_bar_right_text_view);
        TestSupport.await(() -> activity.getDataList().size() == 3);
        // The rows must come back in the same order as the titles were added.
        assertEquals(titles, Grids.titles(activity.getDataList()));

        // Edit mode turns the title button into 取消 and shows the delete button.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_delete).getVisibility());
        tap(list, 0);
        tap(list, 2);
        // Row 0 is marked after tapping it, while the untapped middle row, at position 2, stays
        // unmarked.
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 2));
        delete(activity);
        TestSupport.await(() -> activity.getDataList().size() == 1);
        // Only the middle novel survives, both on screen and on the server's shelf, and the edit
        // button stays visible because a row is left.
        assertEquals(Arrays.asList(titles.get(1)), Grids.titles(activity.getDataList()));
        assertEquals(1, store.shelf.stream().filter(c -> c.user.equals(me)).count());
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Deleting the last row empties the list and hides both the edit and delete controls.
        tap(list, 0);
        delete(activity);
        TestSupport.await(() -> activity.getDataList().isEmpty());
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_delete).getVisibility());
    }
}
