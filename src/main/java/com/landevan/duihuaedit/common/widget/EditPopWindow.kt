/*
 * Inflates the pop_edit layout into a wrap-content popup and forwards taps on its four text views
 * to the matching EditListener callback, while a tap on the rl layout dismisses the popup. A
 * listener must be assigned before any action view is tapped, because each click handler
 * dereferences it with !!.
 */
package com.landevan.duihuaedit.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.bmy.bmynovel.R

class EditPopWindow(context:Context) :PopupWindow() {

    var editListener : EditListener? =null
    var tvEdit : TextView? = null
    var tvShangCha : TextView? = null
    var tvXiaCha : TextView? = null
    var tvDeletd : TextView? = null
    var rl : RelativeLayout? = null

    init{
        var view = LayoutInflater.from(context).inflate(R.layout.pop_edit,null)
        contentView=view
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        tvEdit = view.findViewById<View>(R.id.tv_edit) as TextView
        tvShangCha = view.findViewById<View>(R.id.tv_shangcha) as TextView
        tvXiaCha = view.findViewById<View>(R.id.tv_xiacha) as TextView
        tvDeletd = view.findViewById<View>(R.id.tv_delete) as TextView
        rl = view.findViewById<View>(R.id.rl) as RelativeLayout
        rl!!.setOnClickListener { dismiss() }

        tvEdit!!.setOnClickListener { editListener!!.edit() }
        tvShangCha!!.setOnClickListener { editListener!!.shangCha() }
        tvXiaCha!!.setOnClickListener { editListener!!.xiaCha() }
        tvDeletd!!.setOnClickListener { editListener!!.delete() }



    }

    /**
     * Has one callback per action view. The popup never dismisses itself after calling one, so
     * implementations decide whether to call dismiss.
     */
    interface EditListener{

        fun edit()

        fun shangCha ()

        fun xiaCha ()

        fun delete ()

    }


}
