/*
 * Shows one novel's details and its paragraph list, fetched page by page from /book/getNovelInfo
 * for the id passed in the "novel_id" extra. Every load goes through loadData. onResume,
 * pull-to-refresh and the long-press delete ask for a fresh first page with loadType "new".
 * Pulling up asks for the "next" page after the last paragraph held. A fresh answer redraws the
 * header through showHead and replaces the rows, while a next answer appends to them.
 */
package com.landevan.duihuaedit.novel

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bmy.bmynovel.R
import com.limxing.xlistview.view.XListView
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.common.utils.DialogUtils
import com.landevan.duihuaedit.novel.adapter.NovelParagraphAdapter
import com.landevan.duihuaedit.novel.bean.NovelInfoBean
import platform.http.callback.JsonCallback
import platform.http.callback.SimpleResponseListener
import android.content.DialogInterface
import java.util.HashMap

class NovelInfoActivity : SZBaseActivity(), XListView.IXListViewListener {
    private val title by ViewFinder.find<TextView>(this, R.id.common_title_bar_title_text_view)
    private val back by ViewFinder.find<ImageButton>(this, R.id.common_title_bar_left_button)
    private val listView by ViewFinder.find<XListView>(this, R.id.listview)
    private val tvAddChapter by ViewFinder.find<TextView>(this, R.id.tv_add_chapter)


    /**
     * These header views are bound in initView from the inflated head layout, so nothing may read
     * them before onCreate has called it.
     */
    lateinit var ivNovelCover: ImageView
    lateinit var tvNovelName: TextView
    lateinit var tvNovelDes: TextView
    lateinit var tvNovelNum: TextView
    lateinit var tvNovelEdit: TextView
    lateinit var tv_read_num: TextView
    lateinit var ll_tags: LinearLayout
    lateinit var totalPar: TextView

    /**
     * Holds the latest getNovelInfo response. loadData clears it before each request, so onFinish
     * can tell whether this request produced data.
     */
    private var info: NovelInfoBean?= null
    var isRefresh = false
    private val adapter = NovelParagraphAdapter()
    private val list:ArrayList<NovelInfoBean.Paragraph> = ArrayList()
    /**
     * Either "new" for the first page or "next" for the page after the last held paragraph. It is
     * set just before each loadData call.
     */
    private var loadType = "new"
    var dnovel_id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novel_info)
        initView()
        // The first load is started by onResume, which runs after onCreate, and its onFinish hides
        // the loading dialog shown here.
        dnovel_id = intent.getStringExtra("novel_id")
        showLoadingDialog()
    }

    private fun initView(){
        title.text = "作品信息"
        back.setOnClickListener {
            finish()
        }
        adapter.list = list
        listView.setAdapter(adapter)
        listView.setPullRefreshEnable(true)
        listView.setPullLoadEnable(true)
        listView.setXListViewListener(this)

        val head = LayoutInflater.from(this).inflate(R.layout.head_novel_info,null)
        ivNovelCover = head.findViewById(R.id.iv_cover) as ImageView
        tvNovelName =  head.findViewById(R.id.tv_novel_name) as TextView
        tvNovelDes = head.findViewById(R.id.tv_novel_des) as TextView
        tvNovelNum = head.findViewById(R.id.tv_num) as TextView
        tvNovelEdit = head.findViewById(R.id.tv_edit) as TextView
        tv_read_num = head.findViewById(R.id.tv_read_num) as TextView
        ll_tags = head.findViewById(R.id.ll_tags) as LinearLayout
        totalPar = head.findViewById(R.id.tv_total_par_num) as TextView
        listView.addHeaderView(head)


        // Position i is taken as list[i-2], so position 2 deletes list[0].
        listView.setOnItemLongClickListener { adapterView, view, i, l ->
            // The header and footer rows hold no paragraph to delete.
            if (i - 2 !in list.indices) return@setOnItemLongClickListener false
            DialogUtils.showDialog(this, "", "是否删除？", DialogInterface.OnClickListener { di, which ->
                val map = java.util.HashMap<String, String>()
                map["dnovel_id"] = dnovel_id
                map["chapter_id"] = list[i-2].chapterId
                showLoadingDialog()
                // The add-chapter link stays blocked while the delete is in flight and is freed in
                // onFinish, whether the delete succeeded or not.
                tvAddChapter.isClickable = false
                HttpPostRequest("/book/delParagraphToNovel").post(map, object : SimpleResponseListener() {
                    override fun onSuccess() {
                        // A successful delete reloads from the first page, which also refreshes
                        // the header and the total count.
                        loadType = "new"
                        loadData()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        tvAddChapter.isClickable = true
                        hideLoadingDialog()
                    }
                })

            }, null, "确定", "取消")
            true
        }
    }

    override fun onRefresh() {
        loadType = "new"
        loadData()
    }

    override fun onLoadMore() {
        loadType = "next"
        loadData()
    }


    override fun onResume() {
        super.onResume()
        loadType = "new"
        loadData()
    }
    fun loadData(){

        if(isRefresh){
            return
        }
        val map = HashMap<String,String>()
        map["dnovel_id"] = dnovel_id
        map["type"] = loadType
        // A fresh load, or any load with nothing held yet, sends an empty last id. Otherwise the
        // last held paragraph is the cursor: with 20 rows held, it sends list[19].chapterId.
        if(loadType == "new" || list.size == 0) map["last_chapter_id"] = ""
        else{
            map["last_chapter_id"] = list[list.size - 1].chapterId
        }
        info = null
        // Each answer is handled as the load that asked for it, even if another load started since.
        val type = loadType
        HttpPostRequest("/book/getNovelInfo").post(map,object :JsonCallback<NovelInfoBean>(){
            override fun onSuccess(novelInfo: NovelInfoBean?) {
                info = novelInfo
            }

            override fun onFinish() {
                super.onFinish()
                isRefresh = false
                // A failed or empty response leaves info null: the spinner and the pull states end
                // and the list keeps its old rows.
                if(info == null) {
                    hideLoadingDialog()
                    listView.stopRefresh(false)
                    listView.stopLoadMore()
                    return
                }
                if(type == "new") {
                    hideLoadingDialog()
                    showHead()
                    // Clearing only after a successful fresh answer keeps the old rows on screen
                    // until the new ones arrive.
                    list.clear()
                    listView.stopRefresh(true)
                }else{
                    listView.stopLoadMore()
                }
                // Missing or empty items add nothing, so a next load that returns no rows leaves
                // the list as it was.
                info!!.paragraphs!!.items?.run {
                    if (size > 0) {
                        list.addAll(this)
                    }
                }
                // When no paragraphs are left at all, for example after deleting the last one, the
                // screen closes.
                if(list.size == 0){
                    finish()
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Fills the header from info, so it must only run after a non-null response. novel, its cover
     * image and paragraphs must all be present, or the !! throws.
     */
    fun showHead(){
        val bean = info!!
        val novel = bean.novel
       ImageLoader.display(ivNovelCover,novel!!.cover!!.image!!.url,R.drawable.icon_book_default)
        tvNovelName.text = novel.title
        tvNovelDes.text = novel.description
        tvNovelNum.text = Html.fromHtml(novel.numHtml)
        tv_read_num.text = novel.readNum
        if(novel.tags.size>0) {
            ll_tags.visibility = View.VISIBLE
            // Old tag views are removed first because showHead runs on every fresh load and would
            // otherwise stack duplicate tags.
            ll_tags.removeAllViews()
            //将所有标签拼接到标签容器里
            val inflater = LayoutInflater.from(this)
            novel.tags.forEach { tag ->
                //创建标签View,设置标签view的内容
                val view = inflater.inflate(R.layout.item_search_result_tag, null)
                val tvTag = view.findViewById(R.id.tv_tag) as TextView
                tvTag.text = tag.name

                view.setOnClickListener {
                    PageJumper.jump(this@NovelInfoActivity,tag.id)
                }
                //将标签view添加到标签容器里
                ll_tags.addView(view)

            }

        }else{
            ll_tags.visibility = View.GONE
        }

        // The edit link is rebound on every fresh load, so it always opens the editUrl of the
        // latest response.
        tvNovelEdit.setOnClickListener {
            PageJumper.jump(this,novel.editUrl)
        }

        totalPar.text = bean.paragraphs!!.total

        tvAddChapter.setOnClickListener {
            // bean is the response shown here; showHead runs again on every fresh load, so the link follows it.
            PageJumper.jump(this@NovelInfoActivity,bean.addChapterUrl)
        }



    }
}
