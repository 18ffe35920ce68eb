package com.landevan.duihuaedit.personal.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

import java.util.ArrayList;

/** One page of the user's collection. loadState 1 = another page follows. */
public class CollectObject {
    public int pageNo;
    public int loadState;
    /**
     * Starts empty, so a page without a list adds nothing.
     */
    public ArrayList<NovelObject> list = new ArrayList<>();
}
