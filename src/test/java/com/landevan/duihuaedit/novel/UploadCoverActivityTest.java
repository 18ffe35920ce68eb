/*
 * Tests the screen that names, describes, covers and publishes a novel. setUp stores an
 * unpublished novel owned by the test user, with a title, an intro and a cover under the server's
 * files. open() starts the screen with a type, and publish() taps the title-bar button and returns
 * the toast it leaves. With type "1" nothing is prefilled. With type "0" the stored fields and a
 * tag are loaded, and publishing updates the novel and opens the success screen with share text.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.account.bean.ShareInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class UploadCoverActivityTest {

    private Store.Novel novel;

    @Before
    public void setUp() {
        TestSupport.signIn();
        Store store = TestSupport.server().store();
        novel = new Store.Novel();
        novel.id = store.newId();
        novel.owner = store.userByAccount("test").id;
        novel.title = "旧名";
        novel.intro = "旧简介";
        // The cover is a url under the server's files, so with type "0" the screen has a cover and
        // its cover check passes.
        novel.cover = TestSupport.server().baseUrl() + "/files/cover1.png";
        novel.published = false;
        novel.updated = store.tick();
        synchronized (store) {
            store.novels.put(novel.id, novel);
        }
    }

    private UploadCoverActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadCoverActivity.class)
                .putExtra("novel_id", novel.id).putExtra("type", type);
        return Robolectric.buildActivity(UploadCoverActivity.class, intent).setup().get();
    }

    private String publish(UploadCoverActivity activity) {
        // Clears earlier toasts so the returned text comes from this tap alone.
        ShadowToast.reset();
        activity.findViewById(R.id.common_title_bar_right_text_view).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishNeedsACoverAndANameOfOneToFifteen() {
        UploadCoverActivity activity = open("1");
        EditText name = activity.findViewById(R.id.et_novel_title);
        name.setText("新名字");
        // Under type "1" no cover is loaded, so publishing fails on the cover even with a valid
        // name.
        assertEquals("请上传封面", publish(activity));

        activity = open("0");
        EditText prefilled = activity.findViewById(R.id.et_novel_title);
        // Waits for the asynchronous prefill before clearing the name, or the prefill could later
        // overwrite the blank.
        TestSupport.await(() -> prefilled.getText().length() > 0);
        prefilled.setText("");
        assertEquals("作品名需为1-15字", publish(activity));
        // Sixteen characters, one over the limit of 15; the empty name and this one both get the
        // same toast.
        prefilled.setText("一二三四五六七八九十一二三四五六");
        assertEquals("作品名需为1-15字", publish(activity));
        assertFalse(activity.isFinishing());
        // Neither failed attempt may close the screen or publish the novel.
        assertFalse(novel.published);
    }

    @Test
    public void typeZeroPrefillsAndPublishOpensTheSuccessScreenWithTheShareText() {
        UploadCoverActivity activity = open("0");
        EditText name = activity.findViewById(R.id.et_novel_title);
        TextView tag = activity.findViewById(R.id.tv_tag);
        // The name and the tag arrive asynchronously, so the test waits for both.
        TestSupport.await(() -> name.getText().length() > 0 && tag.getVisibility() == View.VISIBLE);
        assertEquals("旧名", name.getText().toString());
        assertEquals("旧简介", ((EditText) activity.findViewById(R.id.et_novel_des)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_other).getVisibility());
        assertEquals("夏日征文", tag.getText().toString());

        // Tapping the tag selects it, so after publishing "3" must be among the novel's tags.
        tag.performClick();
        name.setText("新名字");
        publish(activity);
        TestSupport.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelPubSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(novel.published);
        assertEquals("新名字", novel.title);
        assertTrue(novel.tags.contains("3"));
        // The share text reaches the success screen as a serializable extra and must include the
        // new name.
        ShareInformation share = (ShareInformation) next.getSerializableExtra("share");
        assertTrue(share.text.contains("新名字"));

        // The success screen is built from the very intent that was started, and its copy button
        // must put exactly the share text on the clipboard.
        NovelPubSuccessActivity success = Robolectric.buildActivity(NovelPubSuccessActivity.class, next).setup().get();
        success.findViewById(R.id.tv_share_fuzhi).performClick();
        ClipboardManager clipboard = success.getSystemService(ClipboardManager.class);
        assertEquals(share.text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        success.findViewById(R.id.iv_close).performClick();
        assertTrue(success.isFinishing());
    }
}
