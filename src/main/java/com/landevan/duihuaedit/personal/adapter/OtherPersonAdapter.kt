/*
 * RecyclerView adapter over an OtherPersonObject: with no data it shows nothing, otherwise a
 * header row followed by one row per work.
 */
package com.landevan.duihuaedit.personal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.main.adapter.MainAdapter
import com.landevan.duihuaedit.personal.bean.OtherPersonObject
import com.paiba.app000005.common.utils.ImageLoader

/** An author's page: the author across both columns at 0, then the works as in the feed grid. */
class OtherPersonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: OtherPersonObject? = null

    fun setData(data: OtherPersonObject?) {
        this.data = data
    }

    /**
     * One more than the number of works, for the header, so 4 works give 5 rows; 0 while no data
     * is set.
     */
    override fun getItemCount(): Int = data?.let { it.body.list.size + 1 } ?: 0

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            return MainAdapter.NovelHolder(inflater.inflate(R.layout.item_novel_grid, parent, false))
        }
        val view = inflater.inflate(R.layout.item_other_person_head, parent, false)
        (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = data ?: return
        if (holder is MainAdapter.NovelHolder) {
            // Row positions are one past the work index because the header takes position 0.
            holder.bind(data.body.list[position - 1])
            return
        }
        // Any holder that is not a work row is the header, filled with the author's avatar and
        // name.
        ImageLoader.display(holder.itemView.findViewById<ImageView>(R.id.civ_author_head), data.body.avatar, R.drawable.default_user_head_view)
        holder.itemView.findViewById<TextView>(R.id.tv_author_name).text = data.body.name
    }
}
