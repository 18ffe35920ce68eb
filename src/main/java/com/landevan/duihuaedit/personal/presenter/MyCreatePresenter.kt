/*
 * Loads the user's works page by page into the view's list. The mode from lastParam decides
 * between replacing and appending, and which loading indicator ends.
 */
package com.landevan.duihuaedit.personal.presenter

import com.landevan.duihuaedit.personal.bean.CreateObject
import com.landevan.duihuaedit.personal.viewinterface.MyCreateView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback

/** The signed-in user's works, a page at a time; an empty page ends loading more. */
class MyCreatePresenter {
    private var view: MyCreateView? = null

    fun attachView(view: MyCreateView) {
        this.view = view
    }

    fun loadData() {
        val view = view ?: return
        val type = view.lastParam
        // The page number comes from the view's type and the "new"/"next" mode from its lastParam,
        // matching MyCreateView's documented getters.
        val params = hashMapOf("page" to view.type, "type" to type)
        HttpPostRequest("/user/my_create").post(params, object : JsonCallback<CreateObject>() {
            override fun onSuccess(data: CreateObject) {
                view.setCreateObject(data)
                if (type == "new") view.dataList.clear()
                view.dataList.addAll(data.list)
                view.notifityDataChanged()
                // Loading more stays on until a page arrives with no works.
                if (data.list.isEmpty()) view.noLoadMore() else view.haveLoadMore()
            }

            override fun onFinish() {
                if (type == "new") view.stopRefresh() else view.stopLoadMore()
            }
        })
    }
}
