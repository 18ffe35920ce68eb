/*
 * Shows each paragraph of a list as a row with its HTML-rendered content, its dialog count and an
 * edit button that jumps to the paragraph's target. Rows are recycled through a holder cached in
 * the view tag, and the list must be set before the adapter is queried.
 */
package com.landevan.duihuaedit.novel.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bmy.bmynovel.R
import com.paiba.app000005.common.push.PageJumper
import com.landevan.duihuaedit.novel.bean.NovelInfoBean

class NovelParagraphAdapter:BaseAdapter(){
    /**
     * Must be assigned before getCount or getView run, since both dereference it with !! and throw
     * on null.
     */
    var list:ArrayList<NovelInfoBean.Paragraph>?=null
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder:ViewHolder
        var view = convertView
        // A fresh row is inflated and its holder stored in the tag, while a recycled row reuses
        // that holder.
        if (view == null){
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_novel_info_chapter,null)
            holder = ViewHolder()
            holder.tvName = view!!.findViewById(R.id.tv_chapter_name) as TextView
            holder.tvDialogNum = view.findViewById(R.id.tv_dialog_num) as TextView
            holder.tvEdit = view.findViewById(R.id.tv_edit) as TextView
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        var paragraph = list!![position]
        holder.tvName.text = Html.fromHtml(paragraph.content)
        holder.tvDialogNum.text = paragraph.dialogNum
        // The listener is replaced on every bind, so a recycled row jumps to its current paragraph
        // rather than an earlier one.
        holder.tvEdit.setOnClickListener {
            PageJumper.jump(parent!!.context,paragraph.target)
        }
        return view
    }

    override fun getItem(position: Int): Any? {
        // Only an empty list yields null here, and a null list falls through to !! and throws.
        if (list?.size == 0){
            return null
        }
        return list!!.get(position)
    }

    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    open class ViewHolder{
        lateinit var tvName:TextView
        lateinit var tvDialogNum:TextView
        lateinit var tvEdit:TextView
    }
}
