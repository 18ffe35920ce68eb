package com.landevan.duihuaedit.common.utils;

import java.io.File;

public class AudioFileUtils {

    /** A new file for the user's next recording, beside the cached clips. */
    public static String getAudioPath(String userId) {
        File dir = AudioFileManager.getInstance().audioDir();
        // The record_ prefix and timestamp keep recordings apart from earlier ones and from
        // MD5-named clips.
        return new File(dir, "record_" + userId + "_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
    }
}
