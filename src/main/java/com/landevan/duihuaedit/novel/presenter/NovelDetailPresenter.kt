/*
 * Fetches a novel's detail from /book/detail, with a loading indicator around the request. Success
 * shows the data, both failure paths call loadFail, and hideLoading runs in onFinish.
 */
package com.landevan.duihuaedit.novel.presenter

import com.landevan.duihuaedit.main.bean.NovelObject
import com.landevan.duihuaedit.novel.viewinterface.NovelDetailView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback
import platform.http.error.HttpError
import platform.http.result.HttpResult

class NovelDetailPresenter {
    private var view: NovelDetailView? = null

    fun attachView(view: NovelDetailView) {
        this.view = view
    }

    fun loadData() {
        val view = view ?: return
        view.showLoading()
        // A null novelId is sent as an empty id instead of skipping the request.
        val params = hashMapOf("novel_id" to (view.novelId ?: ""))
        HttpPostRequest("/book/detail").post(params, object : JsonCallback<NovelObject>() {
            override fun onSuccess(data: NovelObject) {
                view.showData(data)
                view.loadSuccess()
            }

            override fun onFailed(result: HttpResult) {
                // super runs first, so the callback's default handling happens before the view is
                // told of the failure.
                super.onFailed(result)
                view.loadFail()
            }

            override fun onError(error: HttpError) {
                super.onError(error)
                view.loadFail()
            }

            override fun onFinish() {
                view.hideLoading()
            }
        })
    }
}
