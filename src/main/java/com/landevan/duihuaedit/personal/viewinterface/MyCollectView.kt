/*
 * Contract that MyCollectPresenter works through: the view owns the collected list and the ids
 * marked for deleting, and shows the loading state, the edit control and empty results.
 */
package com.landevan.duihuaedit.personal.viewinterface

import com.landevan.duihuaedit.main.bean.NovelObject
import com.landevan.duihuaedit.personal.bean.CollectObject

interface MyCollectView {
    /** "new" or "next". */
    fun getType(): String
    fun getDataList(): ArrayList<NovelObject>
    fun stopRefresh()
    fun stopLoadMore()
    fun notifityDataChanged()
    /** The page to load. */
    fun getLastParam(): String
    fun noLoadMore()
    fun haveLoadMore()
    fun setCreateObject(createObject: CollectObject?)
    fun getDelete(): ArrayList<String>
    fun getCollectFail()
    fun showEdit()
    fun hideEdit()
    fun deleteEndAndNoData()
}
