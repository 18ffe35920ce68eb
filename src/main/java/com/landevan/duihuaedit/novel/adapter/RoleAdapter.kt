/*
 * Shows roles in a RecyclerView. setList swaps the whole list and refreshes it. onBindViewHolder
 * picks an icon and label by role id, marks selection and forwards taps and long presses to the
 * listeners set on the adapter, passing the holder's current position.
 */
package com.landevan.duihuaedit.novel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import com.paiba.app000005.common.utils.ImageLoader

/** The editor's role bar: the created roles, then the new-role entry and the narrator. */
class RoleAdapter : RecyclerView.Adapter<RoleAdapter.RoleHolder>() {
    private var list: ArrayList<DuiHuaObject.Role> = ArrayList()
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int)
    }

    class RoleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val head: ImageView = view.findViewById(R.id.civ_role_head)
        val name: TextView = view.findViewById(R.id.tv_role_name)
    }

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list need another notify
     * call before they show.
     */
    fun setList(list: ArrayList<DuiHuaObject.Role>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleHolder {
        return RoleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_role, parent, false))
    }

    override fun onBindViewHolder(holder: RoleHolder, position: Int) {
        val role = list[position]
        // Ids -1 (NEWROLE) and 0 (NONEROLE) get fixed icons and strings and ignore the role's
        // avatar and name; any other id loads role.avatar, with the default head as placeholder.
        when (role.id) {
            RoleType.NEWROLE -> {
                holder.head.setImageResource(R.drawable.icon_add_role)
                holder.name.setText(R.string.edit_new_role)
            }
            RoleType.NONEROLE -> {
                holder.head.setImageResource(R.drawable.icon_aside_role)
                holder.name.setText(R.string.edit_aside_role)
            }
            else -> {
                ImageLoader.display(holder.head, role.avatar, R.drawable.default_user_head_view)
                holder.name.text = role.name
            }
        }
        // Only selected == 1 counts as selected; any other value, such as 0 or 2, shows unselected
        // in c_333333.
        holder.itemView.isSelected = role.selected == 1
        holder.name.setTextColor(holder.itemView.resources.getColor(if (role.selected == 1) R.color.c_fc6b8a else R.color.c_333333))
        // adapterPosition is read at click time, not captured at bind time, so the index stays
        // right after items move. It is RecyclerView.NO_POSITION (-1) while the holder is being
        // removed.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener?.onItemLongClick(it, holder.adapterPosition)
            // Returning true consumes the long press even when no listener is set, so no plain
            // click follows it.
            true
        }
    }
}
