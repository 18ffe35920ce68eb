/*
 * Opens the tag screen for tag id 2 and checks its title and first page of novels, then follows
 * the header into search and searches by keyword.
 */
package com.landevan.duihuaedit.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    @Test
    public void tagShowsItsTitleAndNovelsAndItsHeadOpensTheSearch() {
        // Seven novels carry tag 2; the grid shows the newest six on its first page.
        List<String> titles = Grids.addNovels("2", "悬疑新作", 7, "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class).putExtra("tag_id", "2");
        TagListActivity activity = Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        TestSupport.await(() -> grid.getAdapter().getItemCount() > 0);
        // The title is the server's name for tag 2, not the id passed in the intent.
        assertEquals("悬疑", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(titles.subList(0, 6), Grids.titles(activity.getList()));

        activity.findViewById(R.id.rl_head).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The started intent is replayed into a real SearchActivity, so the search runs against
        // the same server.
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText keyword = searchActivity.findViewById(R.id.et_search);
        keyword.setText("悬疑新作");
        // Every title is the keyword plus an index, 悬疑新作0 to 悬疑新作6, so all seven match.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = searchActivity.findViewById(R.id.recylerview);
        TestSupport.await(() -> found.getAdapter().getItemCount() == 7);
    }
}
