/*
 * Binds each NovelObject to a grid cell with cover, title and author. Each holder finds its three
 * views once, and bind refreshes them for whatever row the holder is given.
 */
package com.landevan.duihuaedit.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.main.bean.NovelObject
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.utils.ImageLoader

/** The novel grid: cover, name and author; a tap opens the novel's link. */
class MainAdapter : RecyclerView.Adapter<MainAdapter.NovelHolder>() {
    private var list: ArrayList<NovelObject> = ArrayList()

    /**
     * Keeps the caller's list itself, not a copy, so the caller changes it and then calls a notify
     * method; setData alone does not redraw.
     */
    fun setData(list: ArrayList<NovelObject>) {
        this.list = list
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelHolder =
        NovelHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_novel_grid, parent, false))

    override fun onBindViewHolder(holder: NovelHolder, position: Int) = holder.bind(list[position])

    class NovelHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cover: ImageView = view.findViewById(R.id.iv_cover)
        private val name: TextView = view.findViewById(R.id.tv_novel_name)
        private val author: TextView = view.findViewById(R.id.tv_author)

        fun bind(novel: NovelObject) {
            // Safe calls pass null instead of throwing when the cover, image or url is missing,
            // with the default book drawable given as the fallback.
            ImageLoader.display(cover, novel.cover?.image?.url, R.drawable.icon_book_default)
            name.text = novel.title
            author.text = novel.author
            // The click listener is set again on every bind, because recycled holders move between
            // novels.
            itemView.setOnClickListener { PageJumper.jump(it.context, novel.id) }
        }
    }
}
