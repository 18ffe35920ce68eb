/*
 * A view must be attached first. Each loadData then reads the refresh type and last page parameter
 * from the view, posts params() to path(), and writes the returned page into the view's list.
 * Subclasses swap only path and params, so paging, list handling and failure reporting stay
 * shared. onFinish stops the pull-to-refresh for "new" loads and hides the dialog otherwise.
 */
package com.landevan.duihuaedit.main.presenter

import com.landevan.duihuaedit.main.bean.MainObject
import com.landevan.duihuaedit.main.viewinterface.MainView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback
import platform.http.error.HttpError
import platform.http.result.HttpResult

/** Loads a page of the home feed into the view's list; "new" replaces the list from page 1, "next" appends. */
open class MainPresenter {
    private var view: MainView? = null

    fun attachView(view: MainView) {
        this.view = view
    }

    protected open fun path(): String = "/book/feed"

    protected open fun params(view: MainView, page: String, type: String): HashMap<String, String> =
        hashMapOf("page" to page, "type" to type, "channel" to view.getChannelType())

    fun loadData() {
        // Without an attached view loadData does nothing; the local copy pins the callbacks to the
        // view attached at call time.
        val view = view ?: return
        val type = view.getRefreshType()
        val last = view.getLastLoadParameter()
        // Any type other than "new" takes its page from the view's last load parameter; "new"
        // always asks for page 1.
        val page = if (type == "new") "1" else last
        HttpPostRequest(path()).post(params(view, page, type), object : JsonCallback<MainObject>() {
            override fun onSuccess(data: MainObject) {
                view.setMainObject(data)
                val list = view.getList()
                if (type == "new") {
                    list.clear()
                    list.addAll(data.list)
                    view.notifty()
                } else {
                    // Records where the appended rows begin: with 20 rows and 10 new ones, the
                    // view is told index 20.
                    val start = list.size
                    list.addAll(data.list)
                    view.notifityDataChanged(start)
                }
                view.hideLoadFail()
                view.loadFinish()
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
                // The load dialog is shown only when the list is empty; fail is called either way.
                if (view.getList().isEmpty()) view.showLoadDialog()
                view.fail()
            }

            override fun onFinish() {
                if (type == "new") view.stopRefresh() else view.hideDialog()
            }
        })
    }
}
