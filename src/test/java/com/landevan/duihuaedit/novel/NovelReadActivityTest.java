/*
 * Tests the chapter reader on novels each test builds itself. novel() stores a one-chapter novel
 * owned by user "2" at a given price, and open() starts the reader on its first chapter. shows()
 * lays out the list again and again until a wanted text appears, then returns every visible text
 * from that pass. The tests check free reading with the end panel, comments and a voice line; the
 * priced flow when signed out, short of money and able to pay; toggling a like; and collecting
 * from two screens at once.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.paiba.app000005.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NovelReadActivityTest {
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
    }

    /** A novel of the test's own: one chapter with the lead's line, another role's line and an aside. */
    private Store.Novel novel(int price) {
        Store.Novel n = new Store.Novel();
        n.id = store.newId();
        // Owner "2" is not the signed-in test user: the like test counts "2" and the signed-in
        // user as two separate likes.
        n.owner = "2";
        n.title = "读测试";
        n.roles = JSON.parseArray("[{\"id\":1,\"name\":\"甲\"},{\"id\":2,\"name\":\"乙\"}]");
        Store.Chapter c = new Store.Chapter();
        c.id = store.newId();
        c.title = "第一章";
        c.price = price;
        // The chapter holds role 1's line, role 2's line and a type 101 aside that has no roleId.
        c.contents = JSON.parseArray("[{\"type\":1,\"message\":{\"roleId\":1,\"text\":\"甲的话\"}},"
                + "{\"type\":1,\"message\":{\"roleId\":2,\"text\":\"乙的话\"}},{\"type\":101,\"message\":{\"text\":\"旁白\"}}]");
        n.chapters.add(c);
        n.updated = store.tick();
        store.novels.put(n.id, n);
        return n;
    }

    private NovelReadActivity open(Store.Novel n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelReadActivity.class)
                .putExtra("novel_id", n.id).putExtra("chapter_id", n.chapters.get(0).id);
        return Robolectric.buildActivity(NovelReadActivity.class, intent).setup().get();
    }

    /** Lays the list out until it shows the text wanted; returns all the texts it shows. */
    private String shows(NovelReadActivity a, String wanted) {
        ListView list = a.findViewById(R.id.listview);
        StringBuilder seen = new StringBuilder();
        TestSupport.await(() -> {
            // Each pass measures and lays out the list at an exact 480 by 4000, so the ListView
            // builds child rows; the tall height lets rows far down, such as the end panel, get
            // views.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            // The builder is cleared each pass so the returned string holds only the final pass.
            seen.setLength(0);
            texts(list, seen);
            return seen.toString().contains(wanted);
        });
        return seen.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Views that are not visible are skipped along with their children, so hidden panels add
        // nothing; each text is followed by '|'.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String uid() {
        return AccountManager.getInstance().getUserId();
    }

    @Test
    public void freeChapterShowsLinesAndEndPanel() {
        // The chapter is free, so it must be readable while signed out.
        TestSupport.signOut();
        Store.Novel n = novel(0);
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.novel = n.id;
        c.user = "2";
        c.content = "写得真好";
        c.time = System.currentTimeMillis();
        store.comments.add(c);
        String clip = TestSupport.server().saveFile("r.wav", "RIFF-voice".getBytes());
        // The voice line is added after novel() stored the chapter, so it becomes the fourth
        // content item, which the wait below reads at adapter position 3.
        n.chapters.get(0).contents.add(JSON.parseObject("{\"type\":3,\"message\":{\"roleId\":2,\"audio\":{\"url\":\"" + clip + "\",\"length\":2,\"status\":4}}}"));
        NovelReadActivity a = open(n);
        // Waits until the comment shows, then checks every other expected text against the same
        // pass.
        String shown = shows(a, "写得真好");
        for (String s : new String[]{"甲的话", "乙的话", "旁白", "- 已完结 -", "猜你喜欢", "查看全部评论"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The voice line's spinner goes once its clip is fetched.
        ListView list = a.findViewById(R.id.listview);
        TestSupport.await(() -> list.getAdapter().getView(3, null, list).findViewById(R.id.progressBar1).getVisibility() == View.GONE);
    }

    @Test
    public void pricedChapterAsksToSignInChargeOrConfirmAndPays() {
        // The chapter costs 10 and is made before signing out, so the signed-out reader must ask
        // for login instead of showing the lines.
        Store.Novel n = novel(10);
        TestSupport.signOut();
        String shown = shows(open(n), "登录后即可阅读本章");
        assertFalse(shown.contains("甲的话"));

        TestSupport.signIn();
        // Asked each time: no earlier confirmation pays on its own.
        store.users.get(uid()).autoBuy = false;
        // A balance of 0 is below the price of 10, so the reader asks for a top-up and shows no
        // lines.
        store.setBalance(uid(), 0);
        shown = shows(open(n), "余额不足");
        assertFalse(shown.contains("甲的话"));

        // With 25 the price can be paid, so the reader asks for confirmation; after confirming, 25
        // - 10 leaves the balance at 15.
        store.setBalance(uid(), 25);
        NovelReadActivity a = open(n);
        shows(a, "确认购买");
        a.findViewById(R.id.show_consumption_remind_confirm_button).performClick();
        shows(a, "甲的话");
        assertEquals(15, store.users.get(uid()).balance);
    }

    @Test
    public void likeTogglesAndTakesTheServersCount() {
        TestSupport.signIn();
        Store.Novel n = novel(0);
        // A like from user "2" makes the count start at 1; the first click adds the signed-in user
        // for 2 and turns the text white, and the second click removes that like for 1.
        n.likes.add("2");
        NovelReadActivity a = open(n);
        shows(a, "- 已完结 -");
        TextView count = a.findViewById(R.id.tv_zan_num);
        assertEquals("1", count.getText().toString());
        a.findViewById(R.id.iv_zan).performClick();
        TestSupport.await(() -> "2".equals(count.getText().toString()));
        assertEquals(Color.WHITE, count.getCurrentTextColor());
        assertTrue(n.likes.contains(uid()));
        a.findViewById(R.id.iv_zan).performClick();
        TestSupport.await(() -> "1".equals(count.getText().toString()));
        assertFalse(n.likes.contains(uid()));
    }

    @Test
    public void collectingTwiceStaysCollected() {
        TestSupport.signIn();
        Store.Novel n = novel(0);
        // Both screens are opened before either collects, so the second one still shows the novel
        // as not collected.
        NovelReadActivity first = open(n);
        NovelReadActivity second = open(n);
        shows(first, "- 已完结 -");
        shows(second, "- 已完结 -");
        first.findViewById(R.id.iv_collect).performClick();
        TextView firstCount = first.findViewById(R.id.tv_collect_num);
        TestSupport.await(() -> firstCount.getCurrentTextColor() == Color.WHITE);
        // The second screen still shows it uncollected; the server answers 20004, which counts as done.
        second.findViewById(R.id.iv_collect).performClick();
        TextView secondCount = second.findViewById(R.id.tv_collect_num);
        TestSupport.await(() -> secondCount.getCurrentTextColor() == Color.WHITE);
        // Exactly one shelf entry for this novel and user shows that the second request added no
        // duplicate.
        long onShelf = store.shelf.stream().filter(s -> s.novel.equals(n.id) && s.user.equals(uid())).count();
        assertEquals(1, onShelf);
    }
}
