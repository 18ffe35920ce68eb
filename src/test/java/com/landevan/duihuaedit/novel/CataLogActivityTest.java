/*
 * Drives the chapter list: setUp stores a novel with three chapters, and open() starts the screen
 * on the first one. The tests check which picks return a chapter to the caller and which only
 * finish.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CataLogActivityTest {
    /**
     * A new novel per test, in the fresh server that TestSupport.server() gives each test.
     */
    private Store.Novel novel;

    @Before
    public void setUp() {
        Store store = TestSupport.server().store();
        novel = new Store.Novel();
        novel.id = store.newId();
        // The chapters are titled 第1章 to 第3章 and keep this order in the novel.
        for (int i = 1; i <= 3; i++) {
            Store.Chapter c = new Store.Chapter();
            c.id = store.newId();
            c.title = "第" + i + "章";
            novel.chapters.add(c);
        }
        store.novels.put(novel.id, novel);
    }

    /**
     * Opens at chapter 0 and waits until the list holds all three chapters.
     */
    private CataLogActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CataLogActivity.class)
                .putExtra("novel_id", novel.id).putExtra("chapter_id", novel.chapters.get(0).id);
        CataLogActivity activity = Robolectric.buildActivity(CataLogActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.getList().size() == 3);
        return activity;
    }

    @Test
    public void pickingAnotherChapterReturnsIt() {
        CataLogActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals("共3章", ((TextView) activity.findViewById(R.id.tv_chapter_num)).getText().toString());
        // The row of the chapter passed in is marked selected.
        assertTrue(list.getAdapter().getView(0, null, list).isSelected());

        // Position 2 is the third chapter; picking it sets result 200 with that chapter's id and
        // finishes.
        list.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(novel.chapters.get(2).id, shadowOf(activity).getResultIntent().getStringExtra("chapter_id"));
    }

    @Test
    public void theSameChapterOrCloseJustFinish() {
        // Picking chapter 0, the one already open, and tapping close both finish with
        // RESULT_CANCELED and return no chapter.
        CataLogActivity activity = open();
        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A second activity is needed because the first is already finishing.
        CataLogActivity other = open();
        other.findViewById(R.id.rl_close).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
