/*
 * Keeps one MediaPlayer behind a process-wide singleton. play stops whatever is running, prepares
 * the file synchronously and starts it. stop releases the player and tells the one registered
 * listener. play, stop, the getters and the listener setter are synchronized on the instance, so
 * they do not interleave across threads.
 */
package com.landevan.duihuaedit.novel.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one voice clip at a time. */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private String playingPath;
    private PlayStopListener playStopListener;

    public interface PlayStopListener {
        void onStop();
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(String path) throws IOException {
        // Stopping first means the listener's onStop fires for the old clip before the new one
        // starts.
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        // prepare blocks until the file is ready. If it or setDataSource throws IOException,
        // player and playingPath stay null, as stop left them.
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer.start();
        player = mediaPlayer;
        playingPath = path;
    }

    public synchronized void stop() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        playingPath = null;
        if (playStopListener != null) {
            playStopListener.onStop();
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized String getPlayingPath() {
        return playingPath;
    }

    public synchronized void setPlayStopListener(PlayStopListener listener) {
        playStopListener = listener;
    }

    /** MODE_NORMAL plays on the speaker, MODE_IN_CALL on the earpiece. */
    public void switchMode(int mode, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mode);
        audioManager.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
    }
}
