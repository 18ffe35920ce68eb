/*
 * Checks that the home feed pages in sixes, that a pull-to-refresh during a page load is dropped
 * while one afterwards reloads the first page, and that the header opens search.
 */
package com.landevan.duihuaedit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void feedPagesAtTheBottomDropsAPullMeanwhileAndTakesOneAfter() {
        // Thirteen titles by user 2, newest first, fill two full pages with one left over.
        List<String> titles = Grids.addNovels("2", "首页作品", 13, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipRefresh);
        // Waiting for child views as well gives the drag below something to scroll.
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 6 && grid.getChildCount() > 0);
        assertEquals(titles.subList(0, 6), Grids.titles(activity.getList()));

        Grids.dragToEnd(grid);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_load).getVisibility());
        // This pull comes while the next page loads: the spinner is turned off and the pending
        // type stays next.
        swipe.setRefreshing(true);
        activity.onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals("next", activity.getRefreshType());
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(titles.subList(0, 12), Grids.titles(activity.getList()));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_load).getVisibility());

        // Paging has finished, so this refresh is taken and cuts the list back to the first six.
        activity.onRefresh();
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals(titles.subList(0, 6), Grids.titles(activity.getList()));

        activity.findViewById(R.id.rl_head).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
