/*
 * onCreate gives the adapter the activity, the novel id, the shared content list and the role map.
 * It then starts three independent loads: the chapter, the recommendations and the newest
 * comments, each filling its own part of the adapter and redrawing it. Later events start the same
 * loads again. A pull to refresh, a chapter picked in the catalog, a paid chapter or a sign-in
 * reloads the chapter. A sent comment reloads the comment list. EventBus also delivers reply
 * targets, audio status and refresh stops on the main thread, from onCreate until onDestroy.
 */
package com.landevan.duihuaedit.novel

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bmy.bmynovel.R
import com.paiba.app000005.account.AccountManager
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.account.bean.LoginEvent
import com.landevan.duihuaedit.novel.adapter.NovelReadAdapter
import com.landevan.duihuaedit.novel.bean.ChatMessage
import com.landevan.duihuaedit.novel.bean.CommentReplyEvent
import com.landevan.duihuaedit.novel.bean.CommentsObject
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import com.landevan.duihuaedit.novel.bean.LikeObjects
import com.landevan.duihuaedit.novel.bean.RefreshEvent
import de.greenrobot.event.EventBus
import platform.http.callback.JsonCallback
import platform.http.callback.SimpleResponseListener

/**
 * Reads one chapter (extras novel_id, chapter_id) with NovelReadAdapter: its lines and end panel, or
 * the login, charge or consumption-remind panel of a chapter that is not paid for yet.
 */
class NovelReadActivity : SZBaseActivity() {
    /**
     * Delegated through ViewFinder; none of these views is read before setContentView in onCreate.
     */
    private val titleText: TextView by ViewFinder.find(this, R.id.common_title_bar_title_text_view)
    private val back: ImageButton by ViewFinder.find(this, R.id.common_title_bar_left_button)
    private val catalog: TextView by ViewFinder.find(this, R.id.common_title_bar_right_text_view)
    private val refreshLayout: SwipeRefreshLayout by ViewFinder.find(this, R.id.srl_read)
    private val listView: ListView by ViewFinder.find(this, R.id.listview)
    private val editText: EditText by ViewFinder.find(this, R.id.ed_comment)
    private val send: TextView by ViewFinder.find(this, R.id.tv_send)
    private val adapter = NovelReadAdapter()
    /**
     * The adapter holds this same list and role map, so loadChapter refills them in place and then
     * only notifies.
     */
    private val list = ArrayList<DuiHuaObject.Content>()
    /**
     * Roles are keyed by their id turned into a string.
     */
    private val roles = HashMap<String, DuiHuaObject.Role>()
    private var novelId = ""
    private var chapterId = ""
    /**
     * The comment being answered; set by a CommentReplyEvent and cleared once a comment is sent.
     */
    private var reply: CommentReplyEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novel_read)
        novelId = intent.getStringExtra("novel_id") ?: ""
        chapterId = intent.getStringExtra("chapter_id") ?: ""
        back.setOnClickListener { finish() }
        catalog.visibility = View.VISIBLE
        catalog.setText(R.string.read_catalog)
        catalog.setOnClickListener {
            val intent = Intent(this, CataLogActivity::class.java)
            intent.putExtra("novel_id", novelId)
            intent.putExtra("chapter_id", chapterId)
            intent.putExtra("novel_name", adapter.getDuihuaObject()?.novelName)
            // onActivityResult checks only for result code 200 and a chapter_id, not for request
            // code 100.
            startActivityForResult(intent, 100)
        }
        adapter.setContext(this)
        adapter.setActivity(this)
        adapter.setNovel_id(novelId)
        // The lead role has id 1, as in the editor.
        adapter.setLeadId(1L)
        adapter.setList(list)
        adapter.setRole(roles)
        listView.adapter = adapter
        // A pull reloads only the chapter, not the recommendations or the comments.
        refreshLayout.setOnRefreshListener { loadChapter() }
        send.setOnClickListener { sendComment() }
        EventBus.getDefault().register(this)
        loadChapter()
        loadRecommend()
        loadComments()
    }

    override fun onDestroy() {
        // Unsubscribes before teardown so EventBus no longer holds or calls this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun loadChapter() {
        // The spinner turns on for every chapter load, the first one included, and turns off in
        // onFinish.
        refreshLayout.isRefreshing = true
        val params = HashMap<String, String>()
        params["novel_id"] = novelId
        params["chapter_id"] = chapterId
        HttpPostRequest("/book/chapter").post(params, object : JsonCallback<DuiHuaObject>() {
            override fun onSuccess(data: DuiHuaObject?) {
                // A null body leaves the current chapter on screen.
                if (data == null) return
                // Cleared first so that roles from an earlier chapter do not linger.
                roles.clear()
                for (role in data.roles) {
                    roles[role.id.toString()] = role
                }
                list.clear()
                list.addAll(data.contents)
                // The end panel follows the last line.
                list.add(DuiHuaObject.Content().apply { type = -1 })
                titleText.text = data.chapterName
                adapter.setDuihuaObject(data)
                adapter.notifyDataSetChanged()
                // Jumps back to the first line, since a reload may bring a different chapter.
                listView.setSelection(0)
            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout.isRefreshing = false
            }
        })
    }

    private fun loadRecommend() {
        val params = HashMap<String, String>()
        params["novel_id"] = novelId
        HttpPostRequest("/book/recommend").post(params, object : JsonCallback<LikeObjects>() {
            override fun onSuccess(data: LikeObjects?) {
                // A null result is handed on as well; this load touches only the adapter's
                // recommendation part.
                adapter.setLikeObject(data)
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun loadComments() {
        val params = HashMap<String, String>()
        params["novel_id"] = novelId
        // Asks for the newest comments from the start, with last_id 0; this same call refreshes
        // the list after a comment is sent.
        params["type"] = "new"
        params["last_id"] = "0"
        HttpPostRequest("/comment/list").post(params, object : JsonCallback<CommentsObject>() {
            override fun onSuccess(data: CommentsObject?) {
                adapter.setCommentsObject(data)
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Pays for the chapter from the balance (the remind flag says whether to ask again before the
     * next paid chapter), then reloads the chapter when reload is set.
     */
    fun updateConsumptionRemind(reload: Boolean, remind: Boolean) {
        val params = HashMap<String, String>()
        params["novel_id"] = novelId
        params["chapter_id"] = chapterId
        params["remind"] = if (remind) "1" else "0"
        HttpPostRequest("/book/consume").post(params, object : SimpleResponseListener() {
            override fun onSuccess() {
                // Without reload the payment is made and the screen stays as it is.
                if (reload) {
                    loadChapter()
                }
            }
        })
    }

    private fun sendComment() {
        // Signing in comes first, and the typed text stays in the field until then.
        if (!AccountManager.getInstance().isLogin) {
            AccountManager.getInstance().login(this)
            return
        }
        val text = editText.text.toString()
        // Empty text is not sent, but text made only of spaces is.
        if (TextUtils.isEmpty(text)) return
        val params = HashMap<String, String>()
        params["novel_id"] = novelId
        params["comment"] = text
        // A pending reply adds the target user and comment ids; without one, only the novel id and
        // text are sent.
        reply?.let {
            params["reply_user_id"] = it.userId
            params["reply_comment_id"] = it.commentId
        }
        HttpPostRequest("/comment/add").post(params, object : SimpleResponseListener() {
            override fun onSuccess() {
                ToastUtil.show("发表成功")
                // After success the reply target, text and hint are reset, and the comment list is
                // loaded again.
                reply = null
                editText.setText("")
                editText.setHint(R.string.read_comment_hint)
                loadComments()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200 && data != null) {
            // A result without a chapter_id keeps the current chapter and skips the reload.
            chapterId = data.getStringExtra("chapter_id") ?: return
            loadChapter()
        }
    }

    fun onEventMainThread(event: CommentReplyEvent) {
        reply = event
        // The hint names the user being answered, and focus moves to the field.
        editText.hint = "回复" + event.name
        editText.requestFocus()
    }

    fun onEventMainThread(event: RefreshEvent) {
        // Only stops the spinner; nothing is reloaded.
        refreshLayout.isRefreshing = false
    }

    /** A clip the adapter asked for is fetched (6) or failed (5): its lines keep that status. */
    fun onEventMainThread(chat: ChatMessage) {
        // Matches voice lines (type 3) by clip URL, so every line that uses the same clip gets the
        // status: if two lines play one URL, both change to 6 or 5.
        list.filter { it.type == 3 && it.message.audio?.url == chat.bean.audioUrl }.forEach { it.message.audio.status = chat.type }
        adapter.notifyDataSetChanged()
    }

    /** After signing in from the login panel, the chapter is asked for again. */
    fun onEventMainThread(event: LoginEvent) {
        loadChapter()
    }
}
