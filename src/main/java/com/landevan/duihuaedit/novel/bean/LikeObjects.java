package com.landevan.duihuaedit.novel.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

import java.util.ArrayList;
import java.util.List;

/** The novels recommended at the end of a chapter. */
public class LikeObjects {
    /**
     * Starts empty; ReadOverHolder has three slots to show them.
     */
    public List<NovelObject> novels = new ArrayList<>();
}
