/*
 * Binds comments to item_comment rows of a ListView. getView reuses convertView, loads the avatar
 * through ImageLoader with a default head image and fills in name, time and content. The content
 * goes through FaceParser with the adapter's context, so setContext must come before any row is
 * drawn.
 */
package com.landevan.duihuaedit.novel.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.novel.bean.Comment
import com.paiba.app000005.common.utils.ImageLoader
import platform.face.FaceParser

/** Rows of the comment list: avatar, name, time and the text with its faces ("回复<name>：" before a reply). */
class CommentAdapter : BaseAdapter() {
    private var context: Context? = null
    private var items = ArrayList<Comment>()

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Holds the caller's list as it is; no notifyDataSetChanged is issued here.
     */
    fun setList(list: ArrayList<Comment>) {
        items = list
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        val comment = items[position]
        ImageLoader.display(view.findViewById<ImageView>(R.id.iv_avatar), comment.avatar, R.drawable.default_user_head_view)
        view.findViewById<TextView>(R.id.tv_name).text = comment.name
        view.findViewById<TextView>(R.id.tv_time).text = comment.time
        val content = view.findViewById<TextView>(R.id.tv_content)
        // TextUtils.isEmpty treats null and "" alike, so both give a plain comment without the
        // reply prefix.
        if (TextUtils.isEmpty(comment.replyName)) {
            content.text = FaceParser.getInstance().parse(context, comment.content)
        } else {
            // htmlEncode escapes the reply name first, so a name such as "a<b" shows as text
            // instead of being parsed as markup inside the grey font tag.
            content.text = Html.fromHtml("回复<font color='#999999'>" + TextUtils.htmlEncode(comment.replyName) + "</font>：")
            content.append(FaceParser.getInstance().parse(context, comment.content))
        }
        return view
    }
}
