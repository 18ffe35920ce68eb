/*
 * Stores, reads and deletes the draft through SpUtils under one prefixed key, so all three calls
 * must get the same key for a draft. Reads pass "" as the default.
 */
package com.landevan.duihuaedit.novel.manager;

import com.landevan.duihuaedit.common.utils.SpUtils;

/** The editor's local drafts, one JSON text per novel key. */
public final class NovelEditManager {
    /**
     * The prefix keeps these entries apart from other SpUtils keys.
     */
    private static final String PREFIX = "novel_edit_";

    public static void saveNovelEdit(String key, String json) {
        SpUtils.putString(PREFIX + key, json);
    }

    public static String getNovelEdit(String key) {
        return SpUtils.getString(PREFIX + key, "");
    }

    public static void removeNovelEdit(String key) {
        SpUtils.remove(PREFIX + key);
    }
}
