/*
 * Shows novels in a two-column staggered grid and loads them a page at a time through
 * MainPresenter, which calls back through the MainView methods here. A pull refresh sets
 * refreshType to "new". Reaching the bottom while scrolling down sets it to "next". Both paths
 * then call presenter.loadData(). The refresh flag stops a second load from starting while one is
 * running: it is set before a load and cleared by hideDialog or stopRefresh. mainObject keeps the
 * last response, whose page and hasMore decide the next page number and whether another page is
 * requested.
 */
package com.landevan.duihuaedit.main

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.bmy.bmynovel.R
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView
import com.landevan.duihuaedit.account.bean.LogoutEvent
import com.landevan.duihuaedit.common.utils.SpUtils
import com.landevan.duihuaedit.common.widget.LoadFailView
import com.landevan.duihuaedit.main.adapter.MainAdapter
import com.landevan.duihuaedit.main.bean.MainObject
import com.landevan.duihuaedit.main.bean.NovelObject
import com.landevan.duihuaedit.main.presenter.MainPresenter
import com.landevan.duihuaedit.main.viewinterface.MainView
import com.landevan.duihuaedit.novel.manager.NovelEditManager
import de.greenrobot.event.EventBus

class MainActivity : SZBaseActivity(), SwipeRefreshLayout.OnRefreshListener, MainView {
    private val recylerview: RecyclerView by ViewFinder.find(this, R.id.recylerview)
    private val isLoad: TextView by ViewFinder.find(this, R.id.tv_load)
    private val reload: LoadFailView by ViewFinder.find(this, R.id.lf_reload)
    private val swipeRefreshLayout: SwipeRefreshLayout by ViewFinder.find(this, R.id.swipRefresh)
    private val civHead: CircleImageView by ViewFinder.find(this, R.id.civ_user)
    private val ivSearch: ImageView by ViewFinder.find(this, R.id.iv_search)

    /**
     * The adapter gets this same instance in initView and getList returns it, so the adapter and
     * presenter share one list; replacing the field would leave the adapter showing the old list.
     */
    private var list: ArrayList<NovelObject> = arrayListOf()
    var adapter: MainAdapter = MainAdapter()
    /**
     * "new" asks for a fresh load and "next" for the following page; the presenter reads it
     * through getRefreshType.
     */
    private var refreshType = "new"
    private var presenter: MainPresenter = MainPresenter()
    var page = 0
    /**
     * True while a load is running; scroll-triggered loads and pull refreshes are ignored until
     * hideDialog or stopRefresh clears it.
     */
    private var refresh = false
    private var backLastPressedTime: Long = 0
    var trace: NBSTraceUnit? = null
    /**
     * Null until the presenter first calls setMainObject; getLastLoadParameter and the bottom
     * check read it.
     */
    private var mainObject: MainObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(this.javaClass.name)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        presenter.attachView(this)
        // Retrying from the failure view reruns both loads without touching refresh or
        // refreshType, so the last chosen type is reused.
        reload.setReloadListener(object : LoadFailView.OnReloadListener {
            override fun onReload() {
                requestData()
                presenter.loadData()
            }
        })
        presenter.loadData()
        // Marks the first load as running so scrolling cannot start another before it ends.
        refresh = true
        requestData()
        EventBus.getDefault().register(this)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    fun initView() {
        findViewById<View>(R.id.common_title_bar_left_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                NBSActionInstrumentation.onClickEventEnter(view, this)
                finish()
                NBSActionInstrumentation.onClickEventExit()
            }
        })
        // With two spans, findLastVisibleItemPositions below returns one position per column.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recylerview.setLayoutManager(manager)
        recylerview.setPadding(0, 0, 0, 0)
        adapter.setData(list)
        recylerview.setAdapter(adapter)
        recylerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records whether the latest scroll moved downwards, so reaching the end by scrolling
            // up does not load.
            var isBottom = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, i: Int) {
                if (refresh)
                    return
                val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager

                if (i == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个可见view的位置
                    val lastVisiblePositions = layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.spanCount))
                    // For example, last positions [8, 9] with 10 items give max 9 == 10 - 1, so
                    // the end is reached.
                    if (getMaxElem(lastVisiblePositions) == layoutManager.itemCount - 1) {
                        if (isBottom) {
                            //是否还有更多数据
                            val hasMore = mainObject!!.hasMore
                            // Only hasMore == 1 requests the next page; any other value shows a
                            // no-more toast.
                            if (hasMore == 1) {
                                // refresh is set before loadData so that further idle events
                                // cannot queue a duplicate request; the footer text shows until
                                // hideDialog.
                                refresh = true
                                refreshType = "next"
                                presenter.loadData()
                                isLoad.visibility = View.VISIBLE
                            } else {
                                ToastUtil.show("暂无更多")
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, i: Int, i1: Int) {
                super.onScrolled(recyclerView, i, i1)
                // i1 is the vertical delta, positive when scrolling towards later items.
                isBottom = i1 > 0
            }
        })
        // The avatar, the header row and the search icon all open search.
        civHead.setOnClickListener { SZBaseActivity.gotoSearch(it.context) }
        findViewById<View>(R.id.rl_head).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SZBaseActivity.gotoSearch(view.context)
            }
        })
        ivSearch.setOnClickListener { SZBaseActivity.gotoSearch(it.context) }
        swipeRefreshLayout.setOnRefreshListener(this)
        // Both values are in pixels: a 100 px pull triggers the refresh and the spinner stops 200
        // px down without scaling.
        swipeRefreshLayout.setDistanceToTriggerSync(100)
        swipeRefreshLayout.setProgressViewEndTarget(false, 200)
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED)
    }

    /**
     * 获取一个数组中的最大的元素
     */
    private fun getMaxElem(arr: IntArray): Int {
        val len: Int = arr.size
        // Starting at Int.MIN_VALUE makes an empty array return Int.MIN_VALUE; [3, 5] returns 5.
        var maxElem: Int = Int.MIN_VALUE
        for (i in 0 until len) {
            maxElem = if (arr[i] > maxElem) arr[i] else maxElem
        }
        return maxElem
    }

    override fun getList(): ArrayList<NovelObject> {
        return list
    }

    override fun getRefreshType(): String {
        return refreshType
    }

    override fun notifityDataChanged(index: Int) {
        // Animates only the single row the presenter says was added at index.
        adapter!!.notifyItemInserted(index)
    }

    override fun getChannelType(): String {
        return ""
    }

    override fun getLastLoadParameter(): String {
        // Null gives page 1, otherwise the last page plus one, e.g. page 3 gives "4"; the result
        // is also stored in page.
        page = if (mainObject == null) 1 else mainObject!!.page + 1
        return page.toString()
    }

    override fun setMainObject(mainObject: MainObject?) {
        this.mainObject = mainObject
    }

    override fun showLoadDialog() {
        // Shows the LoadFailView, whose listener from onCreate retries the load.
        reload.visibility = View.VISIBLE
    }

    override fun hideDialog() {
        isLoad.visibility = View.GONE
        // Clearing refresh here allows the next bottom-of-list load.
        refresh = false
    }

    /**
     * EventBus calls this on the main thread for each LogoutEvent while registered; INVISIBLE
     * keeps the avatar's space in the layout.
     */
    fun onEventMainThread(event: LogoutEvent) {
        civHead.visibility = View.INVISIBLE
    }

    override fun hideLoadFail() {
        reload.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun loadFinish() {
        hideLoadingDialog()
    }

    override fun fail() {
        onFail()
    }

    public override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.javaClass.name)
        super.onResume()
        // The stored value is a JSON object of string keys to string values; each key is removed
        // from NovelEditManager and the values are ignored. The stored string is not cleared here,
        // so the same keys are removed on every resume.
        val string = SpUtils.getString("fail_edit_novel", "")
        if (!TextUtils.isEmpty(string)) {
            val map = JSONObject.parseObject(string, object : TypeReference<HashMap<String, String>>() {

            })
            for (key in map.keys) {
                NovelEditManager.removeNovelEdit(key)
            }
        }
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onRefresh() {
        // If a load is already running, only the spinner is dismissed and no request is made.
        if (refresh) {
            swipeRefreshLayout.setRefreshing(false)
            return
        }
        refreshType = "new"
        refresh = true
        presenter.loadData()
    }

    override fun stopRefresh() {
        swipeRefreshLayout.setRefreshing(false)
        // Ends a pull refresh and clears the flag so scrolling can load again.
        refresh = false
    }

    override fun notifty() {
        // Rebinds every row, unlike notifityDataChanged which inserts one.
        adapter!!.notifyDataSetChanged()
    }

    override fun onKeyDown(i: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(i, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.javaClass.name)
        super.onStop()
    }
}
