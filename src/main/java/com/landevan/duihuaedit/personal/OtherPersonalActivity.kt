package com.landevan.duihuaedit.personal

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bmy.bmynovel.R
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.common.widget.LoadFailView
import com.landevan.duihuaedit.personal.adapter.OtherPersonAdapter
import com.landevan.duihuaedit.personal.bean.OtherPersonObject
import platform.http.error.HttpError
import platform.http.callback.JsonCallback

/**
 * Shows an author's page in a two-column staggered grid. The first page loads on create and on
 * pull-to-refresh through getData, and further pages are appended through getMoreData when a
 * downward scroll stops on the last item. The refresh flag is set before each request and cleared
 * in its onFinish, so swipe and scroll triggers are ignored while one is pending.
 */
class OtherPersonalActivity :SZBaseActivity(),SwipeRefreshLayout.OnRefreshListener{
    private val recylerview: RecyclerView by ViewFinder.find(this, R.id.recylerview)
    private val iv_back: View by ViewFinder.find(this, R.id.iv_back)
    private val swipeRefreshLayout: SwipeRefreshLayout by ViewFinder.find(this, R.id.swipRefresh)
    var adapter  = OtherPersonAdapter()
    var authorId = ""//当前页面用户id
    private var data: OtherPersonObject? = null//第一次加载的用户信息model
    /**
     * True while a request started from here is pending; onRefresh and the scroll listener check
     * it before starting another load.
     */
    private var refresh = false
    var firstCome = true
    /**
     * Set from whether the latest response held any items; an empty page stops paging and shows
     * the "暂无更多" toast instead.
     */
    private var hasMore:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_person)
        initView()
        // Must be read before getData, which sends it as the "author" parameter.
        authorId = intent.getStringExtra("authorId")
        refresh = true
        getData()
    }

    fun initView(){
        iv_back.setOnClickListener { finish() }
        val layoutmanager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recylerview.layoutManager = layoutmanager
        recylerview.setPadding(0, 0, 0, 0)
        // data is still null at this point; the adapter receives the loaded model in getData's
        // onSuccess.
        adapter.setData(data)
        recylerview.adapter = adapter
        recylerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //RecyclerView滚动状态变化，例如静止（SCROLL_STATE_IDLE）、拖动（SCROLL_STATE_DRAGGING）或惯性滚动（SCROLL_STATE_SETTLING）
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Skips paging while any load is pending, so the same page is not requested twice.
                if (refresh)return
                val layoutManager:StaggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                //newState 是当前的状态，分别有三状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//SCROLL_STATE_IDLE时，即暂停滚动，已经停留在某一个item上
                    val positions = IntArray(layoutManager.getSpanCount()) //创建一个数组用来存放StaggeredGridLayoutManager中的列数个元素
                    layoutManager.findLastVisibleItemPositions(positions) //将每一列最后一个可见的item的位置存放入数组中
                    // Takes the largest last-visible position across both columns, e.g. [8, 9]
                    // gives 9, which matches itemCount - 1 when there are 10 items.
                    val pos = getMaxElem(positions)

                    // Also requires the last scroll step to have been downward, so stopping at the
                    // bottom after scrolling up does not load a page.
                    if (pos == layoutManager.getItemCount() - 1 && scrollDown) {
                        if (hasMore) {
                            refresh = true
                            getMoreData()
                        }else {
                            ToastUtil.show("暂无更多")
                        }
                    }

                }

            }

            //不光上下滚动坐标（dy），左右滚动坐标（dx）也会大于0。向下滚动，dy是大于0的，向右滚动，dx值大于0。正负一决定滚动方向，二决定滚动趋势快慢
            var scrollDown:Boolean = false
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Records the direction of the most recent scroll step for onScrollStateChanged to
                // read when scrolling stops.
                scrollDown = dy > 0
            }

        })
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setDistanceToTriggerSync(100)
        swipeRefreshLayout.setProgressViewEndTarget(false, 200) //显示，缩小动画
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED) //设置菊花颜色
    }

    private fun getMaxElem(arr: IntArray): Int {
        val size = arr.size
        // Running maximum: an empty array returns Integer.MIN_VALUE, and for [3, 7, 5] only 3 and
        // 7 pass the filter, giving 7.
        var maxVal = Integer.MIN_VALUE
        (0 until size).asSequence()
                .filter { arr[it] > maxVal }
                .forEach { maxVal = arr[it] }
        return maxVal
    }

    override fun onRefresh() {
        // While a load is pending, the swipe spinner is dismissed at once and no second request is
        // sent.
        if (refresh){
            swipeRefreshLayout.isRefreshing = false
            return
        }
        refresh = true
        getData()
    }

    fun getData(){
        val params = HashMap<String, String>()
        params["author"] = authorId
        HttpPostRequest("/user/author_page").post(params, object : JsonCallback<OtherPersonObject>() {
            override fun onSuccess(result: OtherPersonObject) {
                (findViewById<View>(R.id.lf_reload) as LoadFailView).visibility = View.GONE
                hasMore = result.body.list.size != 0
                data = result
                adapter.setData(data)
                adapter.notifyDataSetChanged()
                firstCome = true
            }

            override fun onFinish() {
                super.onFinish()
                // Clears the busy flag and stops the spinner so later swipe or scroll triggers can
                // start a new load.
                refresh = false
                swipeRefreshLayout.isRefreshing = false
            }

            override fun onError(e: HttpError?) {
                // Shows the load-fail view, whose reload button calls getData again, unless
                // firstCome is false.
                if (!firstCome)return
                val loadFailView = findViewById<View>(R.id.lf_reload) as LoadFailView
                loadFailView.visibility = View.VISIBLE
                loadFailView.setReloadListener(object : LoadFailView.OnReloadListener {
                    override fun onReload() {
                        getData()
                    }

                })
            }

        })
    }

    fun getMoreData(){
        val params = HashMap<String, String>()
        params["author"] = authorId
        // The paging cursor is the lastId of the last loaded item, falling back to an empty string
        // when none is loaded.
        val last_id = data?.body?.list?.lastOrNull()?.lastId ?: ""
        params["last_id"] = last_id
        HttpPostRequest("/user/author_page").post(params, object : JsonCallback<OtherPersonObject>() {
            override fun onFinish() {
                super.onFinish()
                // Only the busy flag is cleared here, since paging never shows the swipe spinner.
                refresh = false
            }

            override fun onSuccess(result: OtherPersonObject) {
                hasMore = result.body.list.size != 0
                // Item count before appending; requires a model loaded by getData, because the !!
                // throws on a null data or list.
                val positionStart = data?.body?.list?.size!!
                // New items go into the same model the adapter already holds, and then only the
                // inserted range is announced, not a full rebind.
                data?.body?.list?.addAll(result.body.list)
                adapter.setData(data)
                adapter.notifyItemRangeInserted(positionStart+1, result.body.list.size)
            }

        })
    }

}
