/*
 * Shows a two-column staggered grid of NovelObject items for one tag, with paging at the bottom
 * and pull-to-refresh. The activity attaches itself to TagListPresenter and exposes its state
 * through the MainView overrides: the shared list, the refresh type, the next page number and the
 * tag id taken from the intent. The callbacks then store the response, update the adapter and end
 * the load. The refresh flag blocks overlapping loads: scroll and swipe handlers set it before
 * calling loadData, and hideDialog or stopRefresh clears it.
 */
package com.landevan.duihuaedit.main

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.bmy.bmynovel.R
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ViewFinder
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView
import com.landevan.duihuaedit.account.bean.LogoutEvent
import com.landevan.duihuaedit.common.utils.SpUtils
import com.landevan.duihuaedit.common.widget.LoadFailView
import com.landevan.duihuaedit.main.adapter.MainAdapter
import com.landevan.duihuaedit.main.bean.MainObject
import com.landevan.duihuaedit.main.bean.NovelObject
import com.landevan.duihuaedit.main.presenter.TagListPresenter
import com.landevan.duihuaedit.main.viewinterface.MainView
import com.landevan.duihuaedit.novel.manager.NovelEditManager
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.HashMap

class TagListActivity : SZBaseActivity(), SwipeRefreshLayout.OnRefreshListener, MainView {
    /**
     * Recomputed and overwritten on every getLastLoadParameter call.
     */
    var page: Int = 0
    /**
     * True while a load is in progress; the scroll handler and onRefresh do nothing while it is
     * set.
     */
    private var refresh = false
    /**
     * Latest response, null until setMainObject runs; it supplies the page number and the hasMore
     * flag.
     */
    private var mainObject: MainObject? = null
    private val recylerview: RecyclerView by ViewFinder.find(this, R.id.recylerview)
    private val isLoad: TextView by ViewFinder.find(this, R.id.tv_load)
    private val reload: LoadFailView by ViewFinder.find(this, R.id.lf_reload)
    private val swipeRefreshLayout: SwipeRefreshLayout by ViewFinder.find(this, R.id.swipRefresh)
    private val tvTitle: TextView by ViewFinder.find(this, R.id.tv_title)
    /**
     * The same instance is given to the adapter and returned by getList, so items added to it show
     * up after the notify calls.
     */
    private var list: ArrayList<NovelObject> = ArrayList()
    var adapter: MainAdapter = MainAdapter()
    /**
     * "new" is set on swipe refresh and "next" when the list is scrolled to its end.
     */
    private var refreshType: String = "new"
    private var presenter = TagListPresenter()

    private val civHead: CircleImageView by ViewFinder.find(this, R.id.civ_user)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_tag)
        setBaseFeatureEnabled(false)

        initView()
        presenter.attachView(this)
        // Retry requests data again and reloads through the presenter.
        reload.setReloadListener(object : LoadFailView.OnReloadListener {
            override fun onReload() {
                requestData()
                presenter.loadData()
            }
        })

        presenter.loadData()
        // Set after the first load starts, so scroll paging and swipe stay ignored until a hide or
        // stop callback clears it.
        refresh = true
        requestData()
        // Registration lets onEventMainThread receive LogoutEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    fun initView() {
        val mLayoutManager1 = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        recylerview.layoutManager = mLayoutManager1
        recylerview.setPadding(0,0,0,0)
        adapter!!.setData(list)
        recylerview.adapter = adapter
        recylerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records whether the last scroll moved down, so reaching the end by scrolling up does
            // not load a page.
            internal var scrolledDown: Boolean = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (refresh)
                    return


                val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each span reports its own last visible item. With 2 spans at [18, 19] and
                    // itemCount 20, the max is 19, which equals itemCount - 1, so the end has been
                    // reached.
                    val lastVisiblePositions = layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.spanCount))
                    if (getMaxElem(lastVisiblePositions) == layoutManager.itemCount - 1 && scrolledDown) {
                        // Paging happens only when the last response had hasMore equal to 1.
                        if (mainObject!!.hasMore == 1) {
                            refresh = true
                            refreshType = "next"
                            presenter.loadData()
                            isLoad.visibility = View.VISIBLE
                        }
                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledDown = dy > 0
            }
        })

        civHead.setOnClickListener {
            SZBaseActivity.gotoSearch(it.context)
        }
        findViewById<View>(R.id.rl_head).setOnClickListener { SZBaseActivity.gotoSearch(it.context) }
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setDistanceToTriggerSync(100)

        swipeRefreshLayout.setProgressViewEndTarget(false, 200)
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED)
        findViewById<View>(R.id.ll_back).setOnClickListener { finish() }

    }


    // Largest value in arr, or Integer.MIN_VALUE when arr is empty.
    private fun getMaxElem(arr: IntArray): Int {
        val n = arr.size
        var max = Integer.MIN_VALUE

        (0..n - 1).asSequence().filter { it -> arr[it] > max }.forEach { max = arr[it] }
        return max
    }

    override fun getList(): ArrayList<NovelObject> {
        return list
    }

    override fun getRefreshType(): String {
        return refreshType
    }

    /**
     * Announces a single insertion at index instead of redrawing the whole list.
     */
    override fun notifityDataChanged(index: Int) {
        adapter!!.notifyItemInserted(index)
    }

    /**
     * Returns "1" before any response; after a response with page 3 it returns "4".
     */
    override fun getLastLoadParameter(): String {
        if (mainObject == null) {
            page = 1
        } else {
            page = mainObject!!.page + 1
        }
        return page.toString()
    }


    override fun setMainObject(mainObject: MainObject?) {
        this.mainObject = mainObject
        // The screen title comes from each response.
        tvTitle.text = mainObject!!.title
    }




    /**
     * Only shows the reload view; hideLoadFail hides it again.
     */
    override fun showLoadDialog() {
        reload.visibility = View.VISIBLE
    }

    /**
     * Ends a page load by hiding the bottom loading text and clearing the refresh flag.
     */
    override fun hideDialog() {
        isLoad.visibility = View.GONE
        refresh = false

    }


    fun onEventMainThread(event: LogoutEvent) {
        civHead.visibility = View.INVISIBLE
    }

    override fun hideLoadFail() {
        reload.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Tag id from the "tag_id" extra; returns an empty string when the intent or the extra is
     * missing.
     */
    override fun getChannelType(): String {
        val intent = intent
        if (intent != null) {
            val ret = intent.getStringExtra("tag_id")
            return ret ?: ""
        }
        return ""
    }

    override fun loadFinish() {
        hideLoadingDialog()
    }

    override fun fail() {
        hideLoadingDialog()
    }

    override fun onResume() {
        super.onResume()
        // Any key saved under fail_edit_novel is dropped from NovelEditManager each time the screen
        // resumes; an empty or absent value skips parsing.
        val string = SpUtils.getString("fail_edit_novel", "")
        if (!TextUtils.isEmpty(string)) {
            val map = JSONObject.parseObject(
                string, object : TypeReference<HashMap<String, Any>>() {

                }
            )
            for (key in map.keys) {
                NovelEditManager.removeNovelEdit(key)
            }
        }

    }

    override fun onRefresh() {
        // A swipe during a load is dropped, and its spinner is turned off at once.
        if (refresh) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        refreshType = "new"
        refresh = true
        presenter.loadData()
    }

    /**
     * Ends a swipe refresh and allows new loads again.
     */
    override fun stopRefresh() {
        swipeRefreshLayout!!.isRefreshing = false
        refresh = false
    }


    /**
     * Redraws every item; used when the list changes in more than a single insertion.
     */
    override fun notifty() {
        adapter!!.notifyDataSetChanged()
    }


}
