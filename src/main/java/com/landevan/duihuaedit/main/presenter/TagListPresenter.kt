package com.landevan.duihuaedit.main.presenter

import com.landevan.duihuaedit.main.viewinterface.MainView

/** The novels of one tag (the view's channel type is the tag id). */
class TagListPresenter : MainPresenter() {
    override fun path(): String = "/book/tag_list"

    /**
     * No channel parameter is sent; the channel type goes out as tag_id.
     */
    override fun params(view: MainView, page: String, type: String): HashMap<String, String> =
        hashMapOf("tag_id" to view.getChannelType(), "page" to page, "type" to type)
}
