package com.landevan.duihuaedit.main.bean;

import java.util.ArrayList;

/** One page of a novel grid (feed, tag, search). hasMore 1 = another page follows. */
public class MainObject {
    public int page;
    public int hasMore;
    public String title;
    /**
     * Starts empty rather than null.
     */
    public ArrayList<NovelObject> list = new ArrayList<>();
}
