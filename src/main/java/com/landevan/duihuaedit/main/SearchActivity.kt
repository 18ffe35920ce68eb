/*
 * A search runs when the search button is tapped or the keyboard's action key is pressed. It sends
 * the trimmed keyword and asks for page 1 only. On success the result replaces the contents of the
 * list the adapter was given, and the whole grid is redrawn.
 */
package com.landevan.duihuaedit.main

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.main.adapter.MainAdapter
import com.landevan.duihuaedit.main.bean.MainObject
import com.landevan.duihuaedit.main.bean.NovelObject
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import platform.http.callback.JsonCallback

/** Search: a keyword field and the novels the server finds, in the feed's grid. */
class SearchActivity : SZBaseActivity() {
    private val list = ArrayList<NovelObject>()
    private val adapter = MainAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val grid = findViewById<RecyclerView>(R.id.recylerview)
        grid.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The adapter keeps this same list object, so search only has to refill it and notify.
        adapter.setData(list)
        grid.adapter = adapter
        val keyword = findViewById<EditText>(R.id.et_search)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // The keyword is read at tap time, so the request always uses the current text.
        findViewById<View>(R.id.tv_search).setOnClickListener { search(keyword.text.toString().trim()) }
        // Any editor action starts a search, and returning true marks the action as handled.
        keyword.setOnEditorActionListener { _, _, _ -> search(keyword.text.toString().trim()); true }
    }

    private fun search(keyword: String) {
        // An empty keyword is still sent to the server.
        val params = hashMapOf("keyword" to keyword, "page" to "1")
        HttpPostRequest("/book/search").post(params, object : JsonCallback<MainObject>() {
            override fun onSuccess(data: MainObject) {
                // Clearing first means each search shows only its own results, never the previous
                // search's rows.
                list.clear()
                list.addAll(data.list)
                adapter.notifyDataSetChanged()
            }
        })
    }
}
