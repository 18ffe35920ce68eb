package com.landevan.duihuaedit.novel.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

/** Name, intro and cover of a novel already published, to prefill the cover form. */
public class NovelBriefResponse {
    public String name;
    public String intro;
    /**
     * There is no default here, unlike most beans, so it may be null.
     */
    public NovelObject.Cover cover;
}
