/*
 * Signs in, seeds eight novels for the test account and opens the my-works screen, which should
 * show the first six titles. Clicking the XListView's last row, its load-more footer, should then
 * append the next two titles in seeded order.
 */
package com.landevan.duihuaedit.personal;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.main.Grids;
import com.limxing.xlistview.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyCreateActivityTest {

    @Test
    public void myWorksLoadTheNextPageFromTheFooter() {
        TestSupport.signIn();
        Store store = TestSupport.server().store();
        String me = store.userByAccount("test").id;
        List<String> titles = Grids.addNovels(me, "我的作品", 8, null);
        // Counts every novel the account owns in the store, not just the eight seeded here. The
        // expected size after the second page is therefore capped at two pages of six: min(mine,
        // 12).
        long mine = store.novels.values().stream().filter(n -> n.owner.equals(me)).count();
        MyCreateActivity activity = Robolectric.buildActivity(MyCreateActivity.class).setup().get();
        XListView list = activity.findViewById(R.id.listview);
        TestSupport.await(() -> activity.getDataList().size() == 6);
        assertEquals(titles.subList(0, 6), Grids.titles(activity.getDataList()));

        ListAdapter rows = list.getAdapter();
        rows.getView(rows.getCount() - 1, null, list).performClick();
        TestSupport.await(() -> activity.getDataList().size() == Math.min(mine, 12));
        assertEquals(titles.subList(6, 8), Grids.titles(activity.getDataList().subList(6, 8)));
    }
}
