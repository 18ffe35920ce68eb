package com.landevan.duihuaedit.novel.adapter

/** Ids of the role bar's two fixed entries. */
object RoleType {
    /**
     * Created roles must avoid -1 and 0, or RoleAdapter draws them as these entries.
     */
    const val NEWROLE = -1L
    const val NONEROLE = 0L
}
