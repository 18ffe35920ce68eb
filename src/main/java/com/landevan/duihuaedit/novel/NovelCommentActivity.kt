/*
 * Shows one novel's comments with a box for writing a new comment or a reply. CommentPresenter is
 * attached in onCreate and loads pages by reading this activity's getType, getLastParam and
 * getNovelId, then fills the shared list and calls back to stop refreshing, switch load-more and
 * redraw the adapter. Tapping another user's row makes it the reply target and restores that
 * target's draft from cachedTexts, while a touch on the list saves the draft and goes back to a
 * plain comment. Sending is blocked by isPub until the post finishes, then the list reloads from
 * the top, as it also does after a LoginEvent.
 */
package com.landevan.duihuaedit.novel

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.limxing.xlistview.view.XListView
import com.paiba.app000005.account.AccountManager
import de.greenrobot.event.EventBus
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.account.bean.LoginEvent
import com.landevan.duihuaedit.common.utils.SoftKeyboardStateHelper
import com.landevan.duihuaedit.common.widget.FaceRelativeLayout
import com.landevan.duihuaedit.novel.adapter.CommentAdapter
import com.landevan.duihuaedit.novel.bean.Comment
import com.landevan.duihuaedit.novel.bean.CommentsObject
import com.landevan.duihuaedit.novel.presenter.CommentPresenter
import com.landevan.duihuaedit.novel.viewinterface.CommentView
import platform.face.FaceParser
import platform.http.callback.SimpleResponseListener

class NovelCommentActivity : SZBaseActivity(), XListView.IXListViewListener, CommentView {
    private val title: TextView by ViewFinder.find(this, R.id.common_title_bar_title_text_view)
    private val back: ImageButton by ViewFinder.find(this, R.id.common_title_bar_left_button)
    private val listView: XListView by ViewFinder.find(this, R.id.listview)
    private val ivCover: ImageView by ViewFinder.find(this, R.id.comments_novel_cover_image_view)
    private val tvName: TextView by ViewFinder.find(this, R.id.comments_novel_name_text_view)
    private val tvAuthor: TextView by ViewFinder.find(this, R.id.tv_author)
    private val mFaceRelativeLayout: FaceRelativeLayout by ViewFinder.find(this, R.id.FaceRelativeLayout)
    private val editText: EditText by ViewFinder.find(this, R.id.ed_dis_detail)
    private val send: TextView by ViewFinder.find(this, R.id.bt_dis_detail_pub)
    private var comments: CommentsObject? = null
    private var adapter = CommentAdapter()
    private var presenter = CommentPresenter()
    /**
     * One list is shared by the adapter and, through getDataList, the presenter, so rows are
     * changed in place and shown through notifityDataChanged.
     */
    private var list = ArrayList<Comment>()
    /**
     * Read by the presenter through getType: "new" reloads from the top, "next" asks for the page
     * after getLastParam.
     */
    private var refreshType = "new"
    /**
     * Set only by the SoftKeyboardStateHelper callbacks, so it reflects the measured keyboard, not
     * focus.
     */
    private var isShowKeyBord = false

    /**
     * Guards against a second send while a post is in flight; the send button sets it and the
     * post's onFinish clears it.
     */
    var isPub = false
    // Unsent input, keyed by "<novelId>_<commentId>"
    var cachedTexts = HashMap<String, String>()
    /**
     * An empty string means no reply target; for novel "42" the plain-comment draft key is "42_"
     * and a reply to comment "7" uses "42_7".
     */
    var currentCommentId = ""
    private var replyComment: Comment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        initviews()
        // The first loadData runs with refreshType still at its initial "new".
        presenter.attachView(this)
        presenter.loadData()
        // Registered for the activity's lifetime so onEventMainThread receives LoginEvent until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initviews() {
        val mContext = this
        // Inflated with listView only for layout params, then added to the list's parent so the
        // list can show it when empty.
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.comment_empty_view, listView, false)
        (listView.parent as ViewGroup).addView(emptyView)
        listView.emptyView = emptyView
        editText.hint="写下你的评论"
        title.text = "评论"
        back.setOnClickListener {
            finish()
        }
        adapter.setContext(mContext)
        adapter.setList(list)
        listView.adapter = adapter
        listView.setXListViewListener(this)
        mFaceRelativeLayout.setOnhideSoftKeyboardListener(object : FaceRelativeLayout.OnHideSoftKeyboardListener {
            override fun onHideSoftKeyboard() {
                hideSoftKeyboard()
            }

            override fun onFaceInput(spannableString: SpannableString) {
            }

        })
        // Sends only when logged in, the box is not empty and no post is in flight; a logged-out
        // tap starts login instead.
        send.setOnClickListener {
            if (AccountManager.getInstance().isLogin) {
                if (!TextUtils.isEmpty(editText.text.toString())) {
                    if (!isPub) {
                        isPub = true
                        pubComment()
                    }
                }
            } else {
                AccountManager.getInstance().login(this)
            }
        }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            // Any scroll state change while the keyboard is up drops focus from the box.
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (isShowKeyBord) {
                    editText.clearFocus()
                }
            }
        })
        // Position 0 is skipped and the others are shifted by one, so a tap at position 3 reads
        // list[2]; tapping one's own comment does nothing.
        listView.setOnItemClickListener { parent, view, position, id ->
            if (0 != position) {
                if (!AccountManager.getInstance().isLogin) {
                    AccountManager.getInstance().login(this)
                } else {
                    if (!AccountManager.getInstance().userId.equals(list[position - 1].userId)) {
                        if (isShowKeyBord && editText.text.isNotEmpty()) {
                            // Saves the draft for the comment being left before switching, so each
                            // reply target keeps its own unsent text. The list's touch handler has
                            // already saved and cleared the box, so an empty box saves nothing.
                            val text = editText.text.toString()
                            cachedTexts.put(this.getNovelId() + "_" + currentCommentId, text)
                        }
                        // Focus is requested before the target changes; the focus listener brings
                        // up the keyboard.
                        editText.requestFocus()
                        currentCommentId = list[position - 1].commentId
                        // A missing draft gives an empty box; the text is run through FaceParser
                        // so saved face codes show as faces.
                        val str = cachedTexts.get(this.getNovelId() + "_" + currentCommentId)
                        editText.setText(FaceParser.getInstance().parse(this, str ?: ""))
                        editText.setSelection(editText.text.toString().length)
                        editText.hint = "回复" + list[position - 1].name
                        replyComment = list[position - 1]
                        this.showshowSoftKeyboard()
                    }
                }
            }
        }
        // On touch-down with the face panel or keyboard showing, the draft is stored under the
        // current key and the box goes back to a plain comment. Returning false lets the list
        // still scroll and handle item clicks, which is why the item click later sees an empty
        // box.
        listView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (mFaceRelativeLayout.isFaceShowing()) {
                    hideSoftKeyboard()
                    val text = editText.text.toString()
                    cachedTexts.put(this.getNovelId() + "_" + currentCommentId, text)
                    currentCommentId = ""
                    editText.setText("")
                    editText.hint = "写下你的评论"
                } else if (isShowKeyBord) {
                    hideSoftKeyboard()
                    val text = editText.text.toString()
                    cachedTexts.put(this.getNovelId() + "_" + currentCommentId, text)
                    currentCommentId = ""
                    editText.setText("")
                    editText.hint = "写下你的评论"
                }
            }
            false
        }


        // Closing the keyboard clears focus, so the next tap on the box gains focus again and
        // reopens it.
        SoftKeyboardStateHelper(findViewById(R.id.ll_root)).setOnSoftKeyboardListener(object : SoftKeyboardStateHelper.OnSoftKeyboardListener {
            override fun onSoftKeyboardOpened(keyboardHeight: Int) {
                isShowKeyBord = true
            }

            override fun onSoftKeyboardClosed() {
                editText.clearFocus()
                isShowKeyBord = false
            }
        })
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showshowSoftKeyboard()
            }

        }
        // When logged in with neither keyboard nor face panel open and no reply target, the
        // plain-comment draft is restored before focusing. Returning false keeps normal touch
        // handling for the box.
        editText.setOnTouchListener { v, event ->
            if (event.action==MotionEvent.ACTION_DOWN) {
                if (AccountManager.getInstance().isLogin) {
                    if (!mFaceRelativeLayout.isFaceShowing() && !isShowKeyBord) {
                        if (currentCommentId == "") {
                            val str = cachedTexts.get(this.getNovelId() + "_" + currentCommentId)
                            editText.setText(FaceParser.getInstance().parse(this, str ?: ""))
                            // The cursor is moved to the end of the restored text 200 ms later
                            // rather than at once.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    editText.setSelection(editText.text.toString().length)
                                }
                            }, 200)
                            editText.hint = "写下你的评论"
                            // null marks "no reply target", so pubComment sends no reply fields.
                            replyComment = null
                        }
                    }
                    editText.requestFocus()
                } else {
                    AccountManager.getInstance().login(this)
                }
            }
            false
        }
    }

    /**
     * Posts the text in the box. Reply fields are added only when replyComment is set, and they
     * are read from that comment, which a reload of list does not change.
     */
    fun pubComment() {
        var map = HashMap<String, String>()
        map.put("user_id", AccountManager.getInstance().userId)
        map.put("token", AccountManager.getInstance().token)
        map.put("novel_id", this.getNovelId())
        map.put("comment", editText.text.toString())
        val reply = replyComment
        if (reply != null) {
            map.put("reply_user_id", reply.userId)
            map.put("reply_comment_id", reply.commentId)
        }
        // The reply fields were read from replyComment before the request, so later changes to the
        // target do not alter this post.
        HttpPostRequest("/comment/add").post(map, object : SimpleResponseListener() {
            override fun onFinish() {
                super.onFinish()
                isPub = false
            }

            override fun onSuccess() {
                // The reply target ends with the post, and the posted text is no draft any more.
                replyComment = null
                // currentCommentId is read when the success arrives, so the draft removed is the
                // one for the key current at that moment.
                cachedTexts.remove(getNovelId() + "_" + currentCommentId)
                ToastUtil.show("发表成功")
                mFaceRelativeLayout.hideFace()
                editText.setText("")
                hideSoftKeyboard()
                // Reloads from the top and scrolls to the first row so the new comment can be
                // seen.
                refreshType = "new"
                presenter.loadData()
                listView.setSelection(0)
                editText.hint = "写下你的评论"
            }
        })
    }

    fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides only when the input method is active for this box.
        if (imm.isActive(editText)) {
            imm.hideSoftInputFromWindow(editText?.getWindowToken(), 0)
        }
    }

    override fun getType(): String {
        return refreshType
    }

    override fun getDataList(): ArrayList<Comment> {
        return list
    }

    override fun stopRefresh() {
        listView.stopRefresh(true)
    }

    override fun stopLoadMore() {
        listView.stopLoadMore()

    }

    override fun notifityDataChanged() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The last loaded comment's id is the paging cursor, so ids ending in "88" ask for what
     * follows "88"; before setComments or with no rows, "0" is returned.
     */
    override fun getLastParam(): String {
        if (comments != null) {
            if (list.size != 0) {
                return list[list.size - 1].commentId
            }
        }
        return "0"
    }

    /**
     * Turns off pull-to-load-more once the presenter reports no further pages; haveLoadMore turns
     * it back on.
     */
    override fun noLoadMore() {
        listView.setPullLoadEnable(false)
    }

    override fun haveLoadMore() {
        listView.setPullLoadEnable(true)
    }

    /**
     * Expects a non-null object, since the !! throws on null; the header shows its cover, with a
     * default image, plus the name and author.
     */
    override fun setComments(commentsObject: CommentsObject?) {
        this.comments = commentsObject
        ImageLoader.display(ivCover, commentsObject!!.cover, R.drawable.icon_book_default)
        tvAuthor.text = commentsObject.author
        tvName.text = commentsObject.name
    }

    override fun onRefresh() {
        // The type is set before loadData so the presenter reads "new" for a pull-down refresh.
        refreshType = "new"
        presenter.loadData()
    }

    override fun onLoadMore() {
        // "next" makes the presenter fetch the page after getLastParam's id.
        refreshType = "next"
        presenter.loadData()
    }

    override fun getNovelId(): String {
        // Read from the launching intent's "novel_id" extra on each call; it feeds the request,
        // the draft keys and the post.
        return intent.getStringExtra("novel_id")
    }

    fun onEventMainThread(event: LoginEvent) {
        // A login anywhere reloads from the top so the list is fetched again after the login.
        refreshType = "new"
        presenter.loadData()
    }

    fun showshowSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the keyboard even without a direct touch, and the face panel is closed
        // so only one input panel shows.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        mFaceRelativeLayout.hideFace()
    }
}
