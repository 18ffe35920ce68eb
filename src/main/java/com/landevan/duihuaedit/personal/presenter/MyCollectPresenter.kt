/*
 * Loads collected novels page by page into the view's list and deletes the marked ones. The mode
 * is read once per request: "new" replaces the list, anything else appends, and the callback ends
 * the matching refresh or load-more.
 */
package com.landevan.duihuaedit.personal.presenter

import com.landevan.duihuaedit.personal.bean.CollectObject
import com.landevan.duihuaedit.personal.viewinterface.MyCollectView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback
import platform.http.callback.SimpleResponseListener
import platform.http.error.HttpError
import platform.http.result.HttpResult

/** The user's collection: pages of collected novels, and deleting the marked ones. */
class MyCollectPresenter {
    private var view: MyCollectView? = null

    fun attachView(view: MyCollectView) {
        this.view = view
    }

    fun loadData() {
        val view = view ?: return
        val type = view.getType()
        val params = hashMapOf("page" to view.getLastParam(), "type" to type)
        HttpPostRequest("/user/my_collect").post(params, object : JsonCallback<CollectObject>() {
            override fun onSuccess(data: CollectObject) {
                view.setCreateObject(data)
                if (type == "new") view.getDataList().clear()
                view.getDataList().addAll(data.list)
                view.notifityDataChanged()
                // loadState 1 keeps loading more on, and the edit control shows only while the
                // list holds at least one novel.
                if (data.loadState == 1) view.haveLoadMore() else view.noLoadMore()
                if (view.getDataList().isEmpty()) view.hideEdit() else view.showEdit()
            }

            override fun onFailed(result: HttpResult) {
                super.onFailed(result)
                failed()
            }

            override fun onError(error: HttpError) {
                super.onError(error)
                failed()
            }

            private fun failed() {
                // A failed page leaves rows already shown in place and reports nothing; only an
                // empty list reports the failure.
                if (view.getDataList().isEmpty()) view.getCollectFail()
            }

            override fun onFinish() {
                if (type == "new") view.stopRefresh() else view.stopLoadMore()
            }
        })
    }

    fun deleteCollects() {
        val view = view ?: return
        // The marked ids are copied, so marks changed during the request do not change which rows
        // go; marks "4" and "9" are sent as "4,9".
        val ids = ArrayList(view.getDelete())
        HttpPostRequest("/user/del_collect").post(hashMapOf("ids" to ids.joinToString(",")), object : SimpleResponseListener() {
            override fun onSuccess() {
                // Rows with those collect ids are removed and their marks cleared only on success;
                // a failed request changes nothing.
                view.getDataList().removeAll { it.collectId in ids }
                view.getDelete().removeAll(ids)
                view.notifityDataChanged()
                if (view.getDataList().isEmpty()) view.deleteEndAndNoData()
            }
        })
    }
}
