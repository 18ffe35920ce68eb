/*
 * Clips are fetched on EventBus's background threads, so init must run first to keep the
 * application context and subscribe. Both event types then funnel into fetch, which looks for the
 * cache file named by the URL's MD5 and downloads only when that file is missing. The status is
 * applied on the main thread, so subscribers to the posted ChatMessage see the change there.
 * Downloads go to a per-thread temporary file that is renamed into place, so a partly written body
 * is not left under the cache name.
 */
package com.landevan.duihuaedit.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landevan.duihuaedit.novel.bean.ChatMessage;
import com.paiba.app000005.common.http.HttpPostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import de.greenrobot.event.EventBus;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps voice clips in the app's cache, one file per URL, and fetches them when a DownloadEvent or a
 * PlayRequest asks for one, setting the message's status: 6 ready, 5 failed, and posting the message
 * when it is set.
 */
public class AudioFileManager {
    private static final AudioFileManager INSTANCE = new AudioFileManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context context;

    public static class DownloadEvent {
        public final String url;
        public final ChatMessage chat;

        public DownloadEvent(String url, ChatMessage chat) {
            this.url = url;
            this.chat = chat;
        }
    }

    public static class PlayRequest {
        public final String id;
        public final ChatMessage chat;

        public PlayRequest(String id, ChatMessage chat) {
            this.id = id;
            this.chat = chat;
        }
    }

    public static AudioFileManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called for every path, so the directory is made again if the cache was cleared.
     */
    File audioDir() {
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns null for a null or empty URL, which fetch reports as failure (5).
     */
    public String getLocalPath(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x left-pads the digest with zeros, so a digest starting with zero bytes still
            // yields a 32-character name.
            return new File(audioDir(), String.format("%032x", new BigInteger(1, md5))).getAbsolutePath();
        } catch (Exception e) {
            // Any failure of the digest is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void onEventAsync(DownloadEvent event) {
        fetch(event.url, event.chat);
    }

    /**
     * A PlayRequest's id is used as the clip URL, just like a DownloadEvent's url.
     */
    public void onEventAsync(PlayRequest event) {
        fetch(event.id, event.chat);
    }

    private void fetch(String url, final ChatMessage chat) {
        String path = getLocalPath(url);
        // Short-circuits: an existing file counts as ready without any network, and download runs
        // only when the path is valid and no file exists yet.
        final boolean ok = path != null && (new File(path).exists() || download(url, new File(path)));
        // onEventAsync runs off the main thread, so the status write and the post are moved to it.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                chat.type = ok ? 6 : 5;
                EventBus.getDefault().post(chat);
            }
        });
    }

    private boolean download(String url, File file) {
        // The thread-id suffix keeps two concurrent downloads of the same URL from writing the
        // same temporary file.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
        // try-with-resources closes the response on every path, including the early false for a
        // non-2xx status.
        try (Response response = HttpPostRequest.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The clip gets its cache name only after the whole body is written; the result of
            // renameTo decides success.
            return tmp.renameTo(file);
        } catch (Exception e) {
            // Any network or I/O exception drops the partial temporary file and reports failure.
            tmp.delete();
            return false;
        }
    }
}
