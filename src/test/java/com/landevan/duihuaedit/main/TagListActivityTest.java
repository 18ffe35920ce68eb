package com.landevan.duihuaedit.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        List<String> titles = Grids.addNovels("2", "悬疑新作", 2, "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class).putExtra("tag_id", "2");
        TagListActivity activity = Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        TestSupport.await(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("悬疑", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(titles, Grids.titles(activity.getList().subList(0, 2)));

        activity.findViewById(R.id.rl_head).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.et_search)).setText("悬疑新作1");
        searchActivity.findViewById(R.id.tv_search).performClick();
        RecyclerView found = searchActivity.findViewById(R.id.recylerview);
        TestSupport.await(() -> found.getAdapter().getItemCount() == 1);
    }
}
