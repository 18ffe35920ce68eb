/*
 * Shows the user's collected novels in a pull-to-refresh list, with an edit mode for ticking
 * entries to delete. The activity is the view for MyCollectPresenter. Before each
 * presenter.loadData call it sets refreshType, and it exposes that choice through getType and
 * getLastParam. The adapter is given the same list and deleteList instances that getDataList and
 * getDelete return. Paging info arrives through setCreateObject, and that paging info then decides
 * whether load-more stays enabled.
 */
package com.landevan.duihuaedit.personal

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView

import com.bmy.bmynovel.R
import com.limxing.xlistview.view.XListView
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.common.utils.DialogUtils
import com.landevan.duihuaedit.common.widget.LoadFailView
import com.landevan.duihuaedit.main.bean.NovelObject
import com.landevan.duihuaedit.personal.adapter.MyCollectAdapter
import com.landevan.duihuaedit.personal.bean.CollectObject
import com.landevan.duihuaedit.personal.presenter.MyCollectPresenter
import com.landevan.duihuaedit.personal.viewinterface.MyCollectView

class MyCollectActivity : SZBaseActivity(), XListView.IXListViewListener, MyCollectView {

    private val title: TextView by ViewFinder.find(this, R.id.common_title_bar_title_text_view)
    private val back: ImageButton by ViewFinder.find(this, R.id.common_title_bar_left_button)
    private val listview: XListView by ViewFinder.find(this, R.id.listview)
    private val loadFail: LoadFailView by ViewFinder.find(this, R.id.load_fail)
    private val tvEdit: TextView by ViewFinder.find(this, R.id.common_title_bar_right_text_view)
    private val tvDelete: TextView by ViewFinder.find(this, R.id.tv_delete)

    private var adapter = MyCollectAdapter()
    private var presenter = MyCollectPresenter()
    private var list = ArrayList<NovelObject>()
    /**
     * Stays null until setCreateObject runs; the edit toggle dereferences it with !!, so it must
     * be set before that button is tapped.
     */
    private var myCreateObject: CollectObject? = null //分页信息
    private var page = 0
    /**
     * "new" restarts from page 1; "next" continues after myCreateObject.pageNo.
     */
    private var refreshType = "new"   //当前正在进行的刷新方式
    /**
     * Holds the collectId of each ticked row, in tap order.
     */
    private var deleteList = ArrayList<String>() //需要删除的项目


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        initViews()

        // Attaching first gives the presenter this view before the first load is requested.
        presenter.attachView(this)
        presenter.loadData()
    }

    fun initViews() {
        title.setText("我的收藏")

        back.setOnClickListener{
            finish()
        }

        // The adapter gets the activity's own list instances, so later edits to them show up on
        // notifyDataSetChanged.
        adapter.context = this
        adapter.list = list
        adapter.deleteList = deleteList

        listview.setAdapter(adapter)
        listview.setXListViewListener(this)
        tvEdit.setTextColor(0xFF333333.toInt())
        tvEdit.setText("编辑")

        loadFail.setReloadListener(object : LoadFailView.OnReloadListener{
            override fun onReload() {
                refreshType = "new"
                presenter.loadData()
            }
        })

        // Entering edit mode clears earlier picks and turns off both pull gestures so the rows
        // stay put while picking. Leaving it turns refresh back on, and turns load-more back on
        // only when loadState is 1.
        tvEdit.setOnClickListener{
            if(adapter.editStatus){
                tvEdit.setText("编辑")
                adapter.editStatus = false
                tvDelete.visibility = View.GONE
                listview.setPullRefreshEnable(true)
                if(myCreateObject!!.loadState == 1){
                    listview.setPullLoadEnable(true)
                }else{
                    listview.setPullLoadEnable(false)
                }
            }else{
                tvEdit.setText("取消")
                adapter.editStatus = true
                tvDelete.visibility = View.VISIBLE
                deleteList.clear()
                listview.setPullRefreshEnable(false)
                listview.setPullLoadEnable(false)

            }
            adapter.notifyDataSetChanged()
        }

        // positions are shifted by one because of the list header
        listview.setOnItemClickListener{ adapterView, view, i, l ->
            if(adapter.editStatus){
                val radioButton = view.findViewById(R.id.iv_choose) as RadioButton
                // The radio button and deleteList are flipped together, so a second tap on a row
                // removes the id it added.
                if(radioButton.isChecked){
                    radioButton.isChecked = false
                    deleteList.remove(getDataList()[i - 1].collectId)
                }else {
                    radioButton.isChecked = true
                    deleteList.add(getDataList()[i - 1].collectId)
                }
            }else{
                // Outside edit mode a tap opens that row's novel by novelId.
                PageJumper.startNovel(this, getDataList()[i - 1].novelId)
            }
        }

        tvDelete.setOnClickListener{
            // Deletion runs only from the dialog's confirm button; the ids involved are the ones
            // getDelete returns.
            DialogUtils.showDialog(this,"","是否确定删除？",DialogInterface.OnClickListener { dialogInterface, i ->
                presenter.deleteCollects()
            })
        }
    }

    override fun getType(): String {
        return refreshType
    }

    override fun getDataList(): ArrayList<NovelObject> {
        return list
    }

    override fun stopRefresh() {
        listview.stopRefresh(true)
    }

    override fun stopLoadMore() {
        listview.stopLoadMore()
    }

    override fun notifityDataChanged() {
        adapter.notifyDataSetChanged()
    }


    /**
     * Also stores the result in page. With refreshType "next" and pageNo 3, page becomes 4 and "4"
     * is returned; with "new" or no paging info yet, "1" is returned.
     */
    override fun getLastParam(): String {
        if (refreshType == "new" || myCreateObject == null) {
            page = 0
        } else {
            page = myCreateObject!!.pageNo
        }
        return (++page).toString()
    }

    override fun noLoadMore() {
        listview.setPullLoadEnable(false)
    }

    override fun haveLoadMore() {
        listview.setPullLoadEnable(true)
    }

    /**
     * Any delivered result hides the failure view and shows the list again, even when createObject
     * is null.
     */
    override fun setCreateObject(createObject: CollectObject?) {
        loadFail.visibility = View.GONE
        listview.visibility = View.VISIBLE
        this.myCreateObject = createObject
    }

    /**
     * refreshType is set before loadData so getType and getLastParam report the matching mode.
     */
    override fun onRefresh() {
        refreshType = "new"
        presenter.loadData()
    }

    override fun onLoadMore() {
        refreshType = "next"
        presenter.loadData()
    }

    override fun getDelete(): ArrayList<String> {
        return deleteList
    }

    /**
     * Swaps the list for the failure view, whose reload restarts from page 1.
     */
    override fun getCollectFail() {
        loadFail.visibility = View.VISIBLE
        listview.visibility = View.GONE
    }

    override fun showEdit() {
        tvEdit.visibility = View.VISIBLE
    }

    override fun hideEdit() {
        tvEdit.visibility = View.GONE
    }

    /**
     * Resets the edit UI much like leaving edit mode, but keeps the edit button hidden and leaves
     * load-more as it was.
     */
    override fun deleteEndAndNoData() {
        tvEdit.visibility = View.GONE
        tvEdit.setText("编辑")
        adapter.editStatus = false
        tvDelete.visibility = View.GONE
        listview.setPullRefreshEnable(true)
    }


}
