/*
 * Adds a novel to the user's bookshelf by posting its id as the novel_id field to /bookshelf/add;
 * the listener receives the server's outcome.
 */
package com.paiba.app000005.common.utils;

import com.paiba.app000005.common.http.HttpPostRequest;

import java.util.HashMap;

import platform.http.callback.SimpleResponseListener;

public class BookshelfUtil {
    public static void addToBookshelf(String novelId, SimpleResponseListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        new HttpPostRequest("/bookshelf/add").post(params, listener);
    }
}
