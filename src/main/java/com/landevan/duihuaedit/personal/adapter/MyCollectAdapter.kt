/*
 * Binds a list of NovelObject entries to recycled list rows that show a cover, title, description,
 * tag chips, author and read count. getView reuses the row it is given and finds its ViewHolder
 * through the view tag, or inflates a new row and attaches a fresh holder. It then passes the
 * row's NovelObject to ViewHolder.setData. Every setData call reads the adapter's editStatus and
 * deleteList, so rows already on screen keep their old state until they are bound again. context
 * must be set before rows are built, because it is used for inflating.
 */
package com.landevan.duihuaedit.personal.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.bmy.bmynovel.R
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView
import com.landevan.duihuaedit.main.bean.NovelObject

/**
 * Rows show a selection mark while editStatus is true. deleteList holds the collectIds of the rows
 * marked for removal.
 */
class MyCollectAdapter : BaseAdapter() {

    /**
     * Matched against each row's collectId with contains, so a duplicate entry adds nothing and
     * each lookup scans the whole list.
     */
    var deleteList = ArrayList<String>()
    var context: Context? = null
    /**
     * getCount and getItem both treat a null list the same as an empty one: no rows.
     */
    var list: ArrayList<NovelObject>? = null

    var editStatus = false

    override fun getView(position: Int, converView: View?, parent: ViewGroup?): View {
        val view: View
        var holder: ViewHolder
        if (converView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_collect, null)
            holder = ViewHolder(view)
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            view.tag = holder
        } else {
            view = converView
            holder = view.tag as ViewHolder
        }

        // getItem returns null only when there are no rows, and then getCount is 0, so this cast
        // is not reached with null.
        val novel = getItem(position) as NovelObject
        holder.setData(novel)

        return view
    }

    override fun getItem(position: Int): Any? {
        return if (list == null || list?.size == 0) null else list!![position]
    }

    override fun getCount(): Int {
        return if (list == null || list?.size == 0) 0 else list!!.size
    }

    /**
     * Positions double as ids, so an item's id changes whenever items before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder constructor(var view: View) {

        var imCheck = view.findViewById(R.id.iv_choose) as RadioButton
        var imNovelCover = view.findViewById(R.id.iv_novel_cover) as ImageView
        var tvNovelName = view.findViewById(R.id.tv_novel_name) as TextView
        var tvDes = view.findViewById(R.id.tv_novel_des) as TextView
        var tv_read_num = view.findViewById(R.id.tv_read_num) as TextView

        var ll_tags = view.findViewById(R.id.ll_tags) as LinearLayout
        private var ll_author = view.findViewById(R.id.ll_author) as LinearLayout
        private var ci_author_head = view.findViewById(R.id.ci_author_head) as CircleImageView
        private var tv_author_name = view.findViewById(R.id.tv_author_name) as TextView

        fun setData(data: NovelObject) {
            // Taps go to the row rather than the button, so the check state here only mirrors
            // deleteList.
            imCheck.isClickable = false
            if (editStatus) {
                imCheck.visibility = View.VISIBLE
                imCheck.isChecked = deleteList.contains(data.collectId)
            } else {
                imCheck.visibility = View.GONE
                imCheck.isChecked = false
            }
            val cover: String? = data.cover?.image?.url
            ImageLoader.display(imNovelCover, cover, R.drawable.icon_book_default)
            tvNovelName.text = data.title
            tvDes.text = data.description

            if (data.tags.isNotEmpty()) {
                ll_tags.visibility = View.VISIBLE
                // Clearing first stops a recycled row from piling up chips. For example, a row
                // that had 3 tags and is rebound to a novel with 2 ends with 2 chips, not 5.
                ll_tags.removeAllViews()
                for (tag in data.tags) {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_search_result_tag, null)
                    val tv = view.findViewById(R.id.tv_tag) as TextView
                    tv.text = tag.name
                    view.setOnClickListener {
                        PageJumper.jump(context, tag.id)
                    }
                    ll_tags.addView(view)
                }
            } else {
                // The container is only hidden, so chips from an earlier binding stay inside it.
                ll_tags.visibility = View.GONE
            }
            // author and readNum are parsed as HTML, so any markup in them shows as styled text.
            tv_author_name.text = Html.fromHtml(data.author)
            tv_read_num.text = Html.fromHtml(data.readNum)

            // The listener is replaced on each bind, so a recycled row opens the current novel's
            // authorId.
            ll_author.setOnClickListener {
                PageJumper.jump(context, data.authorId)
            }
            ImageLoader.display(ci_author_head, data.authorHead)
        }
    }
}
