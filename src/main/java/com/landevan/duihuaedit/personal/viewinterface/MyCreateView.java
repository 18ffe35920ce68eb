/*
 * Contract that MyCreatePresenter works through: the view owns the list of works, gives the mode
 * and the page, and ends refresh or load-more.
 */
package com.landevan.duihuaedit.personal.viewinterface;

import com.landevan.duihuaedit.main.bean.NovelObject;
import com.landevan.duihuaedit.personal.bean.CreateObject;

import java.util.ArrayList;

public interface MyCreateView {
    /** "new" or "next". */
    String getLastParam();

    ArrayList<NovelObject> getDataList();

    void stopRefresh();

    void stopLoadMore();

    void notifityDataChanged();

    /** The page to load. */
    String getType();

    void noLoadMore();

    void haveLoadMore();

    void setCreateObject(CreateObject createObject);
}
