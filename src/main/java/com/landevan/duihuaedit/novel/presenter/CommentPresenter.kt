/*
 * Builds the /comment/list request from the view's type, novel id and last id. It then merges the
 * page into the view's list and tells the view whether more pages remain. The refresh and
 * load-more indicators are stopped in onFinish.
 */
package com.landevan.duihuaedit.novel.presenter

import com.landevan.duihuaedit.novel.bean.CommentsObject
import com.landevan.duihuaedit.novel.viewinterface.CommentView
import com.paiba.app000005.common.http.HttpPostRequest
import platform.http.callback.JsonCallback

/** Loads a novel's comments: "new" from the start, "next" after the last loaded comment. */
class CommentPresenter {
    private var view: CommentView? = null

    fun attachView(view: CommentView) {
        this.view = view
    }

    fun loadData() {
        val view = this.view ?: return
        val type = view.getType()
        val params = HashMap<String, String>()
        params["novel_id"] = view.getNovelId()
        params["type"] = type
        // Any type other than "next" sends last_id "0".
        params["last_id"] = if (type == "next") view.getLastParam() else "0"
        HttpPostRequest("/comment/list").post(params, object : JsonCallback<CommentsObject>() {
            override fun onSuccess(data: CommentsObject?) {
                view.setComments(data)
                // Only "new" clears the list first; "next" appends, so 20 loaded comments plus a
                // page of 20 gives 40.
                if (type == "new") {
                    view.getDataList().clear()
                }
                view.getDataList().addAll(data!!.list)
                view.notifityDataChanged()
                if (data.hasMore == 1) view.haveLoadMore() else view.noLoadMore()
            }

            override fun onFinish() {
                view.stopRefresh()
                view.stopLoadMore()
            }
        })
    }
}
