package com.landevan.duihuaedit.novel.viewinterface

import com.landevan.duihuaedit.novel.bean.Comment
import com.landevan.duihuaedit.novel.bean.CommentsObject

/**
 * Comments of the novel from getNovelId(); each refresh or load-more ends with its own stop call.
 */
interface CommentView {
    /** "new" reloads from the first page, "next" appends the page after getLastParam(). */
    fun getType(): String

    fun getDataList(): ArrayList<Comment>

    fun stopRefresh()

    fun stopLoadMore()

    fun notifityDataChanged()

    fun getLastParam(): String

    fun noLoadMore()

    fun haveLoadMore()

    fun setComments(commentsObject: CommentsObject?)

    fun getNovelId(): String
}
