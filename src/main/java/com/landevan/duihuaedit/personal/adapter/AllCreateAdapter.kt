/*
 * List adapter over the novels given by setData; it reuses row views and binds each novel's cover,
 * title, description and read count.
 */
package com.landevan.duihuaedit.personal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.main.bean.NovelObject
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.utils.ImageLoader

/** Rows of the user's works; a tap opens the work's link. */
class AllCreateAdapter(private var context: Context) : BaseAdapter() {
    private var list: ArrayList<NovelObject> = ArrayList()

    fun setContext(context: Context) {
        this.context = context
    }

    fun setData(list: ArrayList<NovelObject>) {
        // The list is kept as passed, not copied, so getCount and getView read the caller's later
        // changes to it.
        this.list = list
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and every field is set again below, so no value from its
        // previous novel remains.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_my_create, parent, false)
        val novel = list[position]
        ImageLoader.display(view.findViewById<ImageView>(R.id.iv_novel_cover), novel.cover?.image?.url, R.drawable.icon_book_default)
        view.findViewById<TextView>(R.id.tv_novel_name).text = novel.title
        view.findViewById<TextView>(R.id.tv_novel_des).text = novel.description
        view.findViewById<TextView>(R.id.tv_read_num).text = novel.readNum
        // The listener is replaced on each bind, so a tap uses the novel now shown in the row.
        view.setOnClickListener { PageJumper.jump(context, novel.id) }
        return view
    }
}
