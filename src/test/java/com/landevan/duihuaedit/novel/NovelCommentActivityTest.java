/*
 * Exercises the comment screen on a novel owned by user 2 that starts with two comments, one by
 * user 2 and one by the test account. The tests post a comment with a face, reply to another
 * user's comment across a reload, and send while signed out. open() records its controller, which
 * tearDown destroys, so each test must call open().
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.common.widget.FaceRelativeLayout;
import com.paiba.app000005.account.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NovelCommentActivityTest {
    private Store store;
    private Store.Novel novel;
    /**
     * User 2's comment, the one the reply test expects its reply to target.
     */
    private Store.Comment others;
    private ActivityController<NovelCommentActivity> controller;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        novel = new Store.Novel();
        novel.id = store.newId();
        novel.owner = "2";
        store.novels.put(novel.id, novel);
        others = comment("2", "作者的评论");
        // A comment by the test account, so the list holds two rows from the start.
        comment(store.userByAccount("test").id, "我的评论");
    }

    @After
    public void tearDown() {
        // controller is set only by open(); a test that never opened the screen would fail here.
        controller.pause().stop().destroy();
    }

    private Store.Comment comment(String user, String text) {
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.novel = novel.id;
        c.user = user;
        c.content = text;
        store.comments.add(c);
        return c;
    }

    private NovelCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelCommentActivity.class).putExtra("novel_id", novel.id);
        controller = Robolectric.buildActivity(NovelCommentActivity.class, intent).setup();
        NovelCommentActivity activity = controller.get();
        // Both stored comments must load before a test acts on the list.
        TestSupport.await(() -> activity.getDataList().size() == 2);
        return activity;
    }

    @Test
    public void aPostedCommentWithAFaceComesBackFirst() {
        TestSupport.signIn();
        NovelCommentActivity activity = open();
        EditText input = activity.findViewById(R.id.ed_dis_detail);
        FaceRelativeLayout bar = activity.findViewById(R.id.FaceRelativeLayout);
        input.setText("新评论");
        // The cursor sits after the third character, the end of the text, so the face goes after
        // it.
        input.setSelection(3);
        activity.findViewById(R.id.btn_face).performClick();
        assertTrue(bar.isFaceShowing());
        ((GridView) activity.findViewById(R.id.face_grid)).performItemClick(null, 0, 0);
        // One ImageSpan: the face shows as an image while its text form stays in the Editable, as
        // the later toString check shows.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        touch(activity.findViewById(R.id.listview));    // keeps the draft and clears the box
        assertEquals("", input.getText().toString());
        touch(input);                                   // closes the face panel
        touch(input);                                   // brings the draft back
        assertEquals("新评论[微笑]", input.getText().toString());

        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
        // After posting, the list reloads with three comments, and the new one is at index 0.
        TestSupport.await(() -> activity.getDataList().size() == 3);
        assertEquals("新评论[微笑]", activity.getDataList().get(0).content);
        touch(input);                                   // a posted draft does not come back
        assertEquals("", input.getText().toString());
    }

    private static void touch(View view) {
        // Sends only ACTION_DOWN at (1,1) with zero times; no up event follows, so the screen must
        // react on the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void aReplyGoesToAnothersCommentOnly() {
        TestSupport.signIn();
        NovelCommentActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        EditText input = activity.findViewById(R.id.ed_dis_detail);
        // The first click leaves the plain hint, so no reply target is set; the second picks user
        // 2's comment and puts its author's name in the hint.
        list.performItemClick(null, 1, 0);
        assertEquals("写下你的评论", input.getHint().toString());
        list.performItemClick(null, 2, 0);
        String author = store.users.get("2").name;
        assertEquals("回复" + author, input.getHint().toString());
        comment("2", "新来的评论");                       // a reload before sending shifts the rows
        activity.onRefresh();
        TestSupport.await(() -> activity.getDataList().size() == 3);

        input.setText("回复内容");
        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
        TestSupport.await(() -> activity.getDataList().size() == 4);
        // The stored reply still points at others although its row moved, so the target is held as
        // the comment, not as a row position.
        assertEquals(others.id, store.comments.get(store.comments.size() - 1).reply);
        // The posted reply comes first in the reloaded list and carries the author's name.
        assertEquals(author, activity.getDataList().get(0).replyName);
    }

    @Test
    public void signedOutSendGoesToSignIn() {
        // Saving empty values leaves no account signed in.
        TestSupport.signOut();
        NovelCommentActivity activity = open();
        ((EditText) activity.findViewById(R.id.ed_dis_detail)).setText("游客评论");
        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
        // Sending while signed out starts LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
