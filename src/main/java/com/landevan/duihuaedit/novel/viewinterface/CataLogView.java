/*
 * Contract for a catalog screen: it owns the entry list, shows a count and redraws when notified.
 */
package com.landevan.duihuaedit.novel.viewinterface;

import com.landevan.duihuaedit.novel.bean.CataLogsObject;

import java.util.ArrayList;

public interface CataLogView {
    void showCount(int count);

    ArrayList<CataLogsObject.CatLog> getList();

    void notification();

    String getNovelId();
}
