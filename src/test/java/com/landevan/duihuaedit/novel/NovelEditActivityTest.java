/*
 * Drives the dialogue editor for a signed-in test account. setUp stores a novel owned by that
 * account, with roles 1 and 2 and one chapter of three lines. open() starts the editor for the
 * given ids, empty ids meaning a new novel, and popup() and send() act on rows and the input. The
 * tests cover the five-line minimum, row binding, role creation, row actions, the next step of a
 * new novel, and the draft kept on back.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.common.widget.EditPopWindow;
import com.landevan.duihuaedit.novel.adapter.NovelEditAdapter;
import com.landevan.duihuaedit.novel.bean.DuiHuaObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NovelEditActivityTest {
    private Store store;
    private Store.Novel novel;
    private Store.Chapter chapter;

    @Before
    public void setUp() {
        // signIn starts the server and signs the test account in before its id is read below.
        TestSupport.signIn();
        store = TestSupport.server().store();
        novel = new Store.Novel();
        novel.id = store.newId();
        novel.owner = store.userByAccount("test").id;
        novel.roles = JSON.parseArray("[{\"id\":1,\"name\":\"甲\",\"avatar\":\"\"},{\"id\":2,\"name\":\"乙\",\"avatar\":\"\"}]");
        chapter = new Store.Chapter();
        chapter.id = store.newId();
        chapter.contents = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            chapter.contents.add(JSON.parseObject("{\"type\":1,\"message\":{\"roleId\":" + (i % 2 + 1) + ",\"text\":\"" + i + "\"}}"));
        }
        novel.chapters.add(chapter);
        synchronized (store) {
            store.novels.put(novel.id, novel);
        }
    }

    /**
     * The last opened editor, kept so the draft test can destroy it.
     */
    private ActivityController<NovelEditActivity> controller;

    /**
     * Empty ids open a new novel, which at once asks for a first role through CreateRoleActivity.
     */
    private NovelEditActivity open(String novelId, String chapterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelEditActivity.class)
                .putExtra("novel_id", novelId).putExtra("chapter_id", chapterId).putExtra("edit_type", "0");
        controller = Robolectric.buildActivity(NovelEditActivity.class, intent).setup();
        return controller.get();
    }

    private NovelEditActivity openChapter() {
        NovelEditActivity activity = open(novel.id, chapter.id);
        TestSupport.await(() -> activity.getContentList().size() == 3);
        return activity;
    }

    /**
     * Types the text and taps publish, which adds, inserts or replaces a line depending on the
     * pending popup action.
     */
    private void send(NovelEditActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.ed_dis_detail)).setText(text);
        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
    }

    private List<String> texts(NovelEditActivity activity) {
        List<String> texts = new ArrayList<>();
        for (DuiHuaObject.Content c : activity.getContentList()) texts.add(c.message.text);
        return texts;
    }

    /** Taps a row's edit button, then one of the popup's actions. */
    private void popup(NovelEditActivity activity, int row, int action) {
        ListView list = activity.findViewById(R.id.listview);
        NovelEditAdapter adapter = (NovelEditAdapter) list.getAdapter();
        // The row view is built straight from the adapter; its edit button opens the adapter's
        // EditPopWindow for that row.
        adapter.getView(row, null, list).findViewById(R.id.iv_edit).performClick();
        EditPopWindow pop = adapter.getEditPop();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(action).performClick();
    }

    @Test
    public void fewerThanFiveLinesKeepNextStepBack() {
        NovelEditActivity activity = openChapter();
        // Clears earlier toasts, so the latest one comes from this tap.
        ShadowToast.reset();
        activity.findViewById(R.id.common_title_bar_right_text_view).performClick();
        // Three lines are under the minimum of five, so no next screen starts.
        assertEquals("内容不得少于5条", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLineOfAnUnknownRoleLeavesTheRowsAfterItBound() {
        NovelEditActivity activity = openChapter();
        ListView list = activity.findViewById(R.id.listview);
        activity.getContentList().get(0).message.roleId = 9L;     // no such role in the novel
        // Row 0's view is passed as convertView for row 2; the check passes only if binding row 0
        // leaves the view fit to show row 2's text "3".
        View blank = list.getAdapter().getView(0, null, list);
        View row = list.getAdapter().getView(2, blank, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void createdRoleIsFirstAndSelected() {
        NovelEditActivity activity = open("", "");
        // The request to CreateRoleActivity carries role_id -1, and the same intent is used to
        // build that activity.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(-1L, create.getLongExtra("role_id", 0));

        CreateRoleActivity role = Robolectric.buildActivity(CreateRoleActivity.class, create).setup().get();
        ((EditText) role.findViewById(R.id.et_role_name)).setText("小红");
        role.findViewById(R.id.civ_role_head).performClick();
        Intent pick = shadowOf(role).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        photos.add(new File("stubs/server/files/avatar1.png").getAbsolutePath());
        shadowOf(role).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("bundle_photos", photos));
        // Saving has to wait for the dialog started by the photo result to close; the avatar
        // checked later begins with the server's base URL.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        role.findViewById(R.id.common_title_bar_right_text_view).performClick();
        assertEquals(200, shadowOf(role).getResultCode());

        // The role's result is fed back to the editor as the answer to its request.
        shadowOf(activity).receiveResult(create, 200, shadowOf(role).getResultIntent());
        DuiHuaObject.Role first = activity.getRoleList().get(0);
        assertEquals("小红", first.name);
        assertTrue(first.avatar.startsWith(TestSupport.server().baseUrl()));
        // selected is 1 for the chosen role, and getSelectRole returns the same object.
        assertEquals(1, first.selected);
        assertEquals(first, activity.getSelectRole());
    }

    @Test
    public void popupActionsLandAtTheirRows() {
        NovelEditActivity activity = openChapter();
        popup(activity, 1, R.id.tv_delete);      // insert before row 1
        send(activity, "a");
        assertEquals(List.of("1", "a", "2", "3"), texts(activity));
        // Rows count in the current list: after the first insert, row 2 is "2", so "b" goes
        // between "2" and "3".
        popup(activity, 2, R.id.tv_edit);        // insert after row 2
        send(activity, "b");
        assertEquals(List.of("1", "a", "2", "b", "3"), texts(activity));
        popup(activity, 0, R.id.tv_shangcha);    // modify row 0
        // Modify loads the row's text into the input, and the next send replaces that row instead
        // of adding one.
        assertEquals("1", ((EditText) activity.findViewById(R.id.ed_dis_detail)).getText().toString());
        send(activity, "c");
        assertEquals(List.of("c", "a", "2", "b", "3"), texts(activity));
        // Row 3 of [c, a, 2, b, 3] is b.
        popup(activity, 3, R.id.tv_xiacha);      // delete row 3
        assertEquals(List.of("c", "a", "2", "3"), texts(activity));
        send(activity, "d");                     // a plain send appends
        assertEquals(List.of("c", "a", "2", "3", "d"), texts(activity));
        // Type 2 makes row 0 a photo line, so modify opens a picker instead of filling the input.
        activity.getContentList().get(0).type = 2;
        popup(activity, 0, R.id.tv_shangcha);    // modify a photo line, then back out of the picker
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        // e is appended: backing out of the picker leaves no pending action.
        send(activity, "e");
        assertEquals(List.of("c", "a", "2", "3", "d", "e"), texts(activity));
    }

    @Test
    public void nextStepOfNewNovelOpensCoverScreen() {
        NovelEditActivity activity = open("", "");
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The role result comes straight back with role_id -1, the name 主角 and no head image.
        shadowOf(activity).receiveResult(create, 200, new Intent().putExtra("role_id", -1L)
                .putExtra("role_name", "主角").putExtra("role_head", ""));
        // Five lines reach the minimum, so the next step goes ahead.
        for (int i = 0; i < 5; i++) send(activity, "第" + i + "句");
        activity.findViewById(R.id.common_title_bar_right_text_view).performClick();
        TestSupport.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadCoverActivity.class.getName(), next.getComponent().getClassName());
        Store.Novel saved = store.novels.get(next.getStringExtra("novel_id"));
        // The saved novel carries the editor's uuid and five lines, and the role sent as -1 is
        // stored with id 1.
        assertEquals(activity.getUUID(), saved.uuid);
        assertEquals(5, saved.chapters.get(0).contents.size());
        assertEquals(1L, saved.roles.getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void draftSavedOnBackComesBack() {
        NovelEditActivity activity = openChapter();
        send(activity, "草稿");
        activity.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog keeps the draft and finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(activity::isFinishing);
        controller.pause().stop().destroy();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // After destroy, the editor must no longer be registered with the SensorManager.
        assertFalse(shadowOf(sensors).hasListener(activity));

        NovelEditActivity again = open(novel.id, chapter.id);
        // The reopened editor shows four lines with the draft last, while the server's chapter
        // still has three, so the draft is kept apart from the stored chapter.
        TestSupport.await(() -> again.getContentList().size() == 4);
        assertEquals(List.of("1", "2", "3", "草稿"), texts(again));
        assertEquals(3, chapter.contents.size());
    }
}
