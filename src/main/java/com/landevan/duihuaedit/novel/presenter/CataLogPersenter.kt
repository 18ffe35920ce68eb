/*
 * Posts the novel id to /book/catalog. On success it replaces the contents of the view's own list,
 * reports the new size and asks the view to refresh. attachView must run first, or loadData does
 * nothing.
 */
package com.landevan.duihuaedit.novel.presenter

import com.landevan.duihuaedit.novel.bean.CataLogsObject
import com.landevan.duihuaedit.novel.viewinterface.CataLogView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback

/** Loads a novel's chapter list into the catalog. */
class CataLogPersenter {
    private var view: CataLogView? = null

    fun attachView(view: CataLogView) {
        this.view = view
    }

    fun loadData() {
        // The local copy makes the reply reach the view that was attached when the request began.
        val view = this.view ?: return
        val params = HashMap<String, String>()
        params["novel_id"] = view.getNovelId()
        HttpPostRequest("/book/catalog").post(params, object : JsonCallback<CataLogsObject>() {
            override fun onSuccess(data: CataLogsObject?) {
                view.getList().clear()
                view.getList().addAll(data!!.list)
                view.showCount(view.getList().size)
                view.notification()
            }
        })
    }
}
