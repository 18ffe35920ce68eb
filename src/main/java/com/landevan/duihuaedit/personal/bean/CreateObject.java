package com.landevan.duihuaedit.personal.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

import java.util.ArrayList;

/** One page of the user's works; jumpUrl opens the editor for a new work. */
public class CreateObject {
    public int page;
    public String jumpUrl;
    /**
     * Starts empty; MyCreatePresenter takes an empty list as the last page.
     */
    public ArrayList<NovelObject> list = new ArrayList<>();
}
