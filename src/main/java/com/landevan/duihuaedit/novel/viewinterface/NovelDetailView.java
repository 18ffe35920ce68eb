package com.landevan.duihuaedit.novel.viewinterface;

import com.landevan.duihuaedit.main.bean.NovelObject;

/**
 * The novel detail screen: showData fills it, and loadFail or loadSuccess ends the load.
 */
public interface NovelDetailView {
    /** The novel_id extra; getParams() is taken by ContextWrapper. */
    String getNovelId();

    void showData(NovelObject novel);

    void loadFail();

    void loadSuccess();

    void showLoading();

    void hideLoading();
}
