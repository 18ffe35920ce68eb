/*
 * Tests the chapter editor's voice recording and voice playback under Robolectric against the
 * in-process test server. setUp signs in and uploads a clip. It stores a novel with one role and
 * one chapter whose only line is a voice line pointing at that clip, then opens the editor on that
 * chapter, waits for the line to load and clicks the audio button. The tests press and release the
 * record button, feed fake microphone samples, and tap the voice bubble to play or stop it. They
 * then check the content list, the server's file store and the local audio cache. tearDown clears
 * the fake microphone and stops the shared player so neither carries into the next test.
 */
package com.landevan.duihuaedit.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.TestSupport;
import com.landevan.duihuaedit.common.utils.AudioFileManager;
import com.landevan.duihuaedit.novel.audio.AudioPlayer;
import com.landevan.duihuaedit.novel.bean.DuiHuaObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NovelEditVoiceTest {
    /**
     * The test server's shared data; writes to it are wrapped in synchronized on the store because
     * the server reads it from its own threads.
     */
    private Store store;
    private String url;
    private NovelEditActivity activity;

    @Before
    public void setUp() {
        TestSupport.signIn();
        store = TestSupport.server().store();
        // The returned url is both the clip url of the stored line and the key for the local cache
        // path; setUp writes nothing to that path, so the line starts with no local file.
        url = TestSupport.server().saveFile("a.wav", "RIFF-voice".getBytes());
        Store.Novel novel = new Store.Novel();
        novel.id = store.newId();
        novel.owner = store.userByAccount("test").id;
        novel.roles = JSON.parseArray("[{\"id\":1,\"name\":\"甲\",\"avatar\":\"\"}]");
        Store.Chapter chapter = new Store.Chapter();
        chapter.id = store.newId();
        // A single type 3 line spoken by role 1, the novel's only role, with a clip length of 3,
        // which differs from the length a fresh recording gets.
        chapter.contents = JSON.parseArray("[{\"type\":3,\"message\":{\"roleId\":1,\"audio\":{\"url\":\"" + url + "\",\"length\":3}}}]");
        novel.chapters.add(chapter);
        synchronized (store) {
            store.novels.put(novel.id, novel);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelEditActivity.class)
                .putExtra("novel_id", novel.id).putExtra("chapter_id", chapter.id).putExtra("edit_type", "0");
        activity = Robolectric.buildActivity(NovelEditActivity.class, intent).setup().get();
        // The chapter loads asynchronously, so the tests must wait until the stored line is in the
        // list before touching it.
        TestSupport.await(() -> activity.getContentList().size() == 1);
        activity.findViewById(R.id.btn_audio).performClick();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // AudioPlayer is a process-wide instance, so a clip still playing after one test would
        // otherwise be seen as playing in the next.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Sends the event straight to the record button with equal down and event times at (10, 10),
     * so only the action differs between a press and a release.
     */
    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.record_voice_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Lifts the finger; the recorder thread ends and writes its file before the 200 ms message. */
    private void release() {
        touch(MotionEvent.ACTION_UP);
        // The recorder thread runs on the real clock, so real time has to pass first; idleFor only
        // advances the paused main looper, and idling before the wait would deliver the delayed
        // message too early.
        runFor(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View bubble() {
        ListView list = activity.findViewById(R.id.listview);
        // Asks the adapter for a new row view at position 0 instead of reusing the row on screen,
        // so each call is bound to the current data, including a url changed by the test.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Waits on wall-clock time; for example, runFor(300) returns once the clock is more than 300
     * ms past the start.
     */
    private void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestSupport.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void shortPressInsertsNothing() {
        // Counts the server's files beforehand so the final assertion can show that nothing was
        // uploaded.
        int files = store.files.size();
        // A press released at once, with no audio source set, is too short to keep.
        touch(MotionEvent.ACTION_DOWN);
        release();
        // The record HUD is the latest dialog, and the resource its background was created from
        // tells which state it shows.
        View hud = ShadowDialog.getLatestDialog().findViewById(R.id.sound_volume_bk);
        assertEquals(R.drawable.tt_sound_volume_short_tip_bk, shadowOf(hud.getBackground()).getCreatedFromResId());
        // The extra half second gives any late insert or upload time to appear, so the equal
        // counts show that nothing was added, not merely that it has not arrived yet.
        runFor(500);
        assertEquals(1, activity.getContentList().size());
        assertEquals(files, store.files.size());
    }

    @Test
    public void recordedClipBecomesVoiceLineWithItsLength() throws Exception {
        // Each read sleeps 20 ms, so recording takes real time, and fills every 16-bit sample with
        // the same loud value, which must drive the volume image to level 07.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Steps two bytes per sample; the bound i + 1 < offset + size stops before a lone
                // trailing byte when the size is odd.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = 0x30;      // 30000, little-endian
                    data[i + 1] = 0x75;
                }
                return size;
            }
        });
        touch(MotionEvent.ACTION_DOWN);
        Dialog hud = ShadowDialog.getLatestDialog();
        TextView seconds = hud.findViewById(R.id.sound_volume_text);
        // Waits until the HUD's seconds counter shows 1, so releasing now gives the new line a
        // length of 1.
        TestSupport.await(() -> "1".equals(seconds.getText().toString()));
        ImageView volume = hud.findViewById(R.id.sound_volume_img);
        assertEquals(R.drawable.tt_sound_volume_07, shadowOf(volume.getDrawable()).getCreatedFromResId());
        release();
        // The new line is appended after the stored one, so the list grows to 2 and the recording
        // sits at index 1.
        TestSupport.await(() -> activity.getContentList().size() == 2);

        DuiHuaObject.Content line = activity.getContentList().get(1);
        assertEquals(3, line.type);
        assertEquals(1L, line.message.roleId);
        assertEquals(1, line.message.audio.length);
        // The bytes on the server and the local file under the uploaded url must match, so the
        // recording is cached under its upload url; the RIFF header marks a WAV container.
        byte[] uploaded = TestSupport.server().file(line.message.audio.url);
        File cached = new File(AudioFileManager.getInstance().getLocalPath(line.message.audio.url));
        assertTrue(Arrays.equals(uploaded, Files.readAllBytes(cached.toPath())));
        assertEquals("RIFF", new String(uploaded, 0, 4));
    }

    @Test
    public void tappingThePlayingBubbleStopsIt() throws Exception {
        // Playback needs a local file, so the clip is written into the cache path;
        // ShadowMediaPlayer needs media info for that data source, here a 5000 ms duration and no
        // preparation delay.
        String path = AudioFileManager.getInstance().getLocalPath(url);
        Files.write(new File(path).toPath(), "RIFF-voice".getBytes());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View bubble = bubble();
        // The animation is taken from the same row view that gets clicked, so its running state
        // follows that bubble's playback.
        AnimationDrawable anim = (AnimationDrawable) bubble.findViewById(R.id.audio_antt_view).getBackground();

        bubble.findViewById(R.id.message_layout).performClick();
        // Playback and the animation start asynchronously, so the test waits for both.
        TestSupport.await(() -> AudioPlayer.getInstance().isPlaying() && anim.isRunning());
        assertEquals(path, AudioPlayer.getInstance().getPlayingPath());

        // The sensor callback is called directly, not through the sensor manager; afterwards the
        // audio manager must be in call mode with the speakerphone off while the clip keeps
        // playing.
        activity.onSensorChanged(SensorEventBuilder.newBuilder()       // something near: the earpiece
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)).setValues(new float[]{0f}).build());
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        // A second tap on the playing bubble stops both the player and the animation at once,
        // which is why no wait comes before the assertions.
        bubble.findViewById(R.id.message_layout).performClick();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertFalse(anim.isRunning());
    }

    @Test
    public void missingFileShowsNotFoundAndItsMarkerFetchesIt() {
        // setUp wrote no local copy of the clip, so the row shows the failure marker, and tapping
        // the bubble only toasts without playing.
        View bubble = bubble();
        View marker = bubble.findViewById(R.id.message_state_failed);
        assertEquals(View.VISIBLE, marker.getVisibility());
        bubble.findViewById(R.id.message_layout).performClick();
        assertEquals(activity.getString(R.string.notfound_audio_file), ShadowToast.getTextOfLatestToast());
        assertFalse(AudioPlayer.getInstance().isPlaying());

        // Tapping the marker fetches the clip into the local cache path; the wait ends once that
        // file exists.
        marker.performClick();
        File cached = new File(AudioFileManager.getInstance().getLocalPath(url));
        TestSupport.await(cached::exists);

        // The toast record is reset so the next assertion sees a new toast, not the one from the
        // earlier tap.
        ShadowToast.reset();
        activity.getContentList().get(0).message.audio.url = "";   // a line whose clip has no url
        bubble().findViewById(R.id.message_layout).performClick();
        assertEquals(activity.getString(R.string.notfound_audio_file), ShadowToast.getTextOfLatestToast());
    }
}
