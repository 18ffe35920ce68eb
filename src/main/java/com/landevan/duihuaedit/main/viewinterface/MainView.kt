/*
 * The screen side of MainPresenter. It owns the novel list and the paging state the presenter
 * reads. It receives the presenter's calls to redraw, report failure and end loading.
 */
package com.landevan.duihuaedit.main.viewinterface

import com.landevan.duihuaedit.main.bean.MainObject
import com.landevan.duihuaedit.main.bean.NovelObject

interface MainView {
    fun getList(): ArrayList<NovelObject>
    fun getRefreshType(): String
    fun notifityDataChanged(index: Int)
    fun getChannelType(): String
    fun getLastLoadParameter(): String
    fun setMainObject(mainObject: MainObject?)
    fun showLoadDialog()
    fun hideDialog()
    fun hideLoadFail()
    fun loadFinish()
    fun fail()
    fun stopRefresh()
    fun notifty()
}
