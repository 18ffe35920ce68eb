/*
 * Holds a chapter list in public fields. list starts as an empty ArrayList, so a fresh object
 * iterates nothing.
 */
package com.landevan.duihuaedit.novel.bean;

import java.util.ArrayList;

/** A novel's chapter list. */
public class CataLogsObject {
    public ArrayList<CatLog> list = new ArrayList<>();

    public static class CatLog {
        public String chapterId;
        public String title;
    }
}
