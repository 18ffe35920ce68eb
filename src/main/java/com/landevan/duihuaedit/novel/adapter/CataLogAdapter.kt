/*
 * Binds a ListView of chapter titles. The owner sets the context, the list and the current chapter
 * id. Each getView call reuses or inflates an item_catalog row and marks the row whose chapterId
 * equals the stored id as selected, coloured c_fc6b8a; every other row gets c_333333.
 */
package com.landevan.duihuaedit.novel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.novel.bean.CataLogsObject

/** Chapter rows of the catalog; the current chapter is shown selected, in the accent colour. */
class CataLogAdapter : BaseAdapter() {
    private var chapterId = ""
    private var context: Context? = null
    private var items = ArrayList<CataLogsObject.CatLog>()

    fun setChapterId(chapterId: String) {
        this.chapterId = chapterId
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, so the owner must do
     * that after setting or changing it.
     */
    fun setList(list: ArrayList<CataLogsObject.CatLog>) {
        items = list
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_catalog, parent, false)
        val title = view.findViewById<TextView>(R.id.tv_chapter_title)
        val item = items[position]
        val current = item.chapterId == chapterId
        title.text = item.title
        title.isSelected = current
        // context!! needs setContext to have run before the first row is drawn.
        title.setTextColor(context!!.resources.getColor(if (current) R.color.c_fc6b8a else R.color.c_333333))
        return view
    }
}
