/*
 * Feeds a list view with the rows of one dialogue chapter, or with a single full-height page when
 * the chapter object says the chapter must be paid for. The host fills the adapter through
 * setters: context, content list, role map, lead id, chapter object, comments, recommendations,
 * activity and novel id. getCount and getItemViewType read the chapter object's needCharge,
 * needConsume and loggedIn flags to pick between the content rows and one login, charge or
 * consumption-reminder page. Content rows are typed by message type and by whether the speaker is
 * the lead. getView inflates a layout for that type and caches a holder in the view's tag. Its
 * click handlers send HTTP posts, jump to pages or post EventBus events, and the end-of-chapter
 * row writes collect, like and share results back into the shared chapter object.
 */
package com.landevan.duihuaedit.novel.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.paiba.app000005.SZWebshellActivity
import com.paiba.app000005.account.AccountManager
import com.paiba.app000005.common.PushConfig
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.push.PageJumper
import com.paiba.app000005.common.share.ShareUtil
import com.paiba.app000005.common.utils.BookshelfUtil
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView
import com.umeng.analytics.MobclickAgent
import com.landevan.duihuaedit.common.OnNoRepeatClickListener
import com.landevan.duihuaedit.common.utils.AudioFileManager
import com.landevan.duihuaedit.common.utils.DensityUtils
import com.landevan.duihuaedit.common.widget.AudioRenderView
import com.landevan.duihuaedit.common.widget.photoviewpager.PhotoViewPagerManager
import com.landevan.duihuaedit.common.widget.photoviewpager.SZPhotoViewPagerActivity
import com.landevan.duihuaedit.novel.NovelReadActivity
import com.landevan.duihuaedit.novel.bean.ChatMessage
import com.landevan.duihuaedit.novel.bean.CommentReplyEvent
import com.landevan.duihuaedit.novel.bean.CommentsObject
import com.landevan.duihuaedit.novel.bean.Comment
import com.landevan.duihuaedit.novel.bean.CountResponse
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import com.landevan.duihuaedit.novel.bean.LikeObjects
import com.landevan.duihuaedit.novel.bean.RefreshEvent
import de.greenrobot.event.EventBus
import me.panpf.sketch.process.RoundRectImageProcessor
import me.panpf.sketch.request.DisplayOptions
import platform.face.FaceParser
import platform.http.callback.JsonCallback
import platform.http.callback.SimpleResponseListener
import platform.http.result.HttpResult
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no data of its own until the setters run, and none of the setters calls
 * notifyDataSetChanged, so the caller must refresh the list after changing data.
 */
class NovelReadAdapter : BaseAdapter() {
    /**
     * Used to inflate layouts, read colors and start activities, so it must be set before the list
     * asks for any view.
     */
    private var context: Context? = null

    /**
     * The twelve view types are consecutive integers from 0 (CONSTAR_TEXT) to 11
     * (SHOW_CONSUMPTION_REMIND). getViewTypeCount must stay equal to their number, because a list
     * view requires every type to fall below that count.
     */
    private val CONSTAR_TEXT = 0
    private val CONSTAR_IMG = CONSTAR_TEXT + 1
    private val LEAD_TEXT = CONSTAR_IMG + 1
    private val LEAD_IMG = LEAD_TEXT + 1
    private val ASIDE_TEXT = LEAD_IMG + 1
    private val ASIDE_IMG = ASIDE_TEXT + 1
    private val READ_OVER = ASIDE_IMG + 1
    private val AUDIO_MINE = READ_OVER + 1
    private val AUDIO_OTHER = AUDIO_MINE + 1
    private val SHOW_LOGIN = AUDIO_OTHER + 1
    private val SHOW_CHARGE = SHOW_LOGIN + 1
    private val SHOW_CONSUMPTION_REMIND = SHOW_CHARGE + 1
    /**
     * Compared with each message's roleId, converted to Long, to choose the lead variants
     * (LEAD_TEXT, LEAD_IMG, AUDIO_MINE) over the other variants.
     */
    private var leadId: Long = 0

    /**
     * Holds the inverse of the reminder checkbox state and is passed to the activity when the
     * confirm button is tapped. Each bind of the reminder page resets it.
     */
    private var consumptionRemind = false

    /**
     * The chapter's messages in display order; getItem indexes into it directly by list position.
     */
    private var list: ArrayList<DuiHuaObject.Content>? = null
    /**
     * Keyed by roleId.toString(). A message whose role is missing makes the lookups throw, and the
     * catch in getView then shows a blank view for that row.
     */
    private var role: HashMap<String, DuiHuaObject.Role>? = null
    private var commentsObject: CommentsObject? = null
    private var likeObject: LikeObjects? = null
    /**
     * getItemViewType dereferences this with !!, so it must be set before the list lays out any
     * row.
     */
    private var duihuaObject: DuiHuaObject? = null
    /**
     * Sent as the novel_id parameter of the share, like and bookshelf requests made from the
     * end-of-chapter row.
     */
    private var novel_id: String = ""

    /**
     * Supplies the host for the share dialog and receives the consumption reminder confirmation.
     */
    private var activity: NovelReadActivity? = null

    fun getActivity(): NovelReadActivity? {
        return activity
    }

    fun setActivity(activity: NovelReadActivity?) {
        this.activity = activity
    }

    fun getLikeObject(): LikeObjects? {
        return likeObject
    }

    fun setLikeObject(likeObject: LikeObjects?) {
        this.likeObject = likeObject
    }

    fun getCommentsObject(): CommentsObject? {
        return commentsObject
    }

    fun setCommentsObject(commentsObject: CommentsObject?) {
        this.commentsObject = commentsObject
    }

    override fun getViewTypeCount(): Int {
        // Equals the number of type constants: SHOW_CONSUMPTION_REMIND is 11, so 12 types.
        return 12
    }

    fun getDuihuaObject(): DuiHuaObject? {
        return duihuaObject
    }

    fun setDuihuaObject(duihuaObject: DuiHuaObject?) {
        this.duihuaObject = duihuaObject
    }

    fun getNovel_id(): String {
        return novel_id
    }

    fun setNovel_id(novel_id: String) {
        this.novel_id = novel_id
    }

    fun getLeadId(): Long {
        return leadId
    }

    fun setLeadId(leadId: Long) {
        this.leadId = leadId
    }

    fun getRole(): HashMap<String, DuiHuaObject.Role>? {
        return role
    }

    fun setRole(role: HashMap<String, DuiHuaObject.Role>?) {
        this.role = role
    }

    fun getList(): ArrayList<DuiHuaObject.Content>? {
        return list
    }

    /**
     * Only stores the reference, so rows change after the caller mutates this list or replaces it
     * and then notifies the adapter.
     */
    fun setList(list: ArrayList<DuiHuaObject.Content>?) {
        this.list = list
    }

    fun getContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * Branches on the row type. The list view only hands back a convertView of that same type, so
     * each branch can cast view.tag to its own holder class. The whole body sits in one try block:
     * any exception, such as a missing role, a null field or a failed cast, is printed, and an
     * empty View(context) is returned so the rest of the list still draws.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        try {
            val type = getItemViewType(position)

            if (type == CONSTAR_TEXT) {
                // The holder is built once, when the layout is inflated, and stored in the tag.
                // Later binds reuse the looked-up child views instead of searching the tree again.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_constar_text, null).also {
                            val holder = ConstarTextHolder()
                            holder.headImage = it.findViewById(R.id.civ_head)
                            holder.nameText = it.findViewById(R.id.tv_user_name)
                            holder.contentText = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as ConstarTextHolder
                val content = getItem(position) as DuiHuaObject.Content
                // Avatar and name come from the role map entry for the message's roleId, with a
                // default head image as the placeholder.
                ImageLoader.display(holder.headImage, role!![content.message.roleId.toString()]!!.avatar, R.drawable.default_user_head_view)
                holder.nameText!!.text = role!![content.message.roleId.toString()]!!.name
                // The message text goes through FaceParser before display, so what is shown is the
                // parser's result rather than the raw string.
                holder.contentText!!.text = FaceParser.getInstance().parse(context, content.message.text)
                // This reader never shows the edit icon, so it is hidden on every bind, including
                // on recycled views.
                holder.editImage!!.visibility = View.GONE

                return view
            } else if (type == CONSTAR_IMG) {
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_constar_img, null).also {
                            val holder = ConstarImgHolder()
                            holder.headImage = it.findViewById(R.id.civ_head)
                            holder.nameText = it.findViewById(R.id.tv_user_name)
                            holder.contentImage = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as ConstarImgHolder
                val content = getItem(position) as DuiHuaObject.Content
                // A fresh options object is built on each bind. It sets a failure image, a
                // rounded-corner processor with radius 16 and GIF decoding, and the view is
                // switched to show download progress.
                val options = DisplayOptions()

                options.setErrorImage(R.drawable.icon_load_img_fail)
                holder.contentImage!!.setShowDownloadProgressEnabled(true)
                options.setProcessor(RoundRectImageProcessor(16f))
                options.setDecodeGifImage(true)
                holder.contentImage!!.setOptions(options)

                val cover = content.message.cover

                // The thumbnail is sized and loaded only when both its width and height are
                // non-zero. A zero dimension gives no aspect ratio, so the view falls back to
                // wrap_content and shows the failure drawable instead.
                if (cover.thumb.height != 0) {
                    if (cover.thumb.width != 0) {
                        setImageParam(holder.contentImage!!, cover.thumb.width, cover.thumb.height)
                        holder.contentImage!!.setAspectUrl(cover.thumb.url)
                    } else {
                        // The size is reset here because a recycled view may still carry the fixed
                        // width and height from an earlier thumbnail.
                        val lp = holder.contentImage!!.layoutParams
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        holder.contentImage!!.layoutParams = lp
                        holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                    }
                } else {
                    val lp = holder.contentImage!!.layoutParams
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.contentImage!!.layoutParams = lp
                    holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                }

                ImageLoader.display(holder.headImage, role!![content.message.roleId.toString()]!!.avatar, R.drawable.default_user_head_view)
                holder.nameText!!.text = role!![content.message.roleId.toString()]!!.name
                holder.editImage!!.visibility = View.GONE
                // Tapping opens the photo viewer on the original-size image rather than the
                // thumbnail. The shared manager list is cleared first so that it holds only this
                // one URL, which matches the start index of 0.
                holder.contentImage!!.setOnClickListener {
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)
                    val intent = Intent(context, SZPhotoViewPagerActivity::class.java)
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }
                return view
            } else if (type == LEAD_TEXT) {
                // Fills the same fields as the CONSTAR_TEXT branch, but uses the lead's layout.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_lead_text, null).also {
                            val holder = LeadTextHolder()
                            holder.headImage = it.findViewById(R.id.civ_head)
                            holder.nameText = it.findViewById(R.id.tv_user_name)
                            holder.contentText = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as LeadTextHolder
                val content = getItem(position) as DuiHuaObject.Content
                ImageLoader.display(holder.headImage, role!![content.message.roleId.toString()]!!.avatar, R.drawable.default_user_head_view)
                holder.nameText!!.text = role!![content.message.roleId.toString()]!!.name
                holder.contentText!!.text = FaceParser.getInstance().parse(context, content.message.text)
                holder.editImage!!.visibility = View.GONE
                return view
            } else if (type == LEAD_IMG) {
                // Mirrors the CONSTAR_IMG branch field for field, with the lead's image layout.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_lead_img, null).also {
                            val holder = LeadImgHolder()
                            holder.headImage = it.findViewById(R.id.civ_head)
                            holder.nameText = it.findViewById(R.id.tv_user_name)
                            holder.contentImage = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as LeadImgHolder
                val content = getItem(position) as DuiHuaObject.Content
                ImageLoader.display(holder.headImage, role!![content.message.roleId.toString()]!!.avatar, R.drawable.default_user_head_view)
                holder.nameText!!.text = role!![content.message.roleId.toString()]!!.name

                val options = DisplayOptions()
                options.setErrorImage(R.drawable.icon_load_img_fail)
                holder.contentImage!!.setShowDownloadProgressEnabled(true)
                options.setProcessor(RoundRectImageProcessor(16f))
                options.setDecodeGifImage(true)
                holder.contentImage!!.setOptions(options)

                val cover = content.message.cover

                if (cover.thumb.height != 0) {
                    if (cover.thumb.width != 0) {
                        setImageParam(holder.contentImage!!, cover.thumb.width, cover.thumb.height)
                        holder.contentImage!!.setAspectUrl(cover.thumb.url)
                    } else {
                        val lp = holder.contentImage!!.layoutParams
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        holder.contentImage!!.layoutParams = lp
                        holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                    }
                } else {
                    val lp = holder.contentImage!!.layoutParams
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.contentImage!!.layoutParams = lp
                    holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                }

                holder.editImage!!.visibility = View.GONE
                holder.contentImage!!.setOnClickListener {
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)
                    val intent = Intent(context, SZPhotoViewPagerActivity::class.java)
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }
                return view
            } else if (type == ASIDE_TEXT) {
                // Narration rows have no speaker, so only the text and edit icon are bound and the
                // role map is not read.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_aside_text, null).also {
                            val holder = AsideTextHolder()
                            holder.contentText = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as AsideTextHolder
                val content = getItem(position) as DuiHuaObject.Content
                holder.editImage!!.visibility = View.GONE
                holder.contentText!!.text = FaceParser.getInstance().parse(context, content.message.text)
                return view
            } else if (type == ASIDE_IMG) {
                // Narration image rows share the thumbnail sizing, fallback and full-screen click
                // logic of the speaker image rows, without avatar or name.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_duihua_aside_img, null).also {
                            val holder = AsideImgHolder()
                            holder.contentImage = it.findViewById(R.id.tv_content)
                            holder.editImage = it.findViewById(R.id.iv_edit)
                            it.tag = holder
                        }

                val holder = view.tag as AsideImgHolder
                val content = getItem(position) as DuiHuaObject.Content

                holder.editImage!!.visibility = View.GONE

                val options = DisplayOptions()
                options.setErrorImage(R.drawable.icon_load_img_fail)
                holder.contentImage!!.setShowDownloadProgressEnabled(true)
                options.setProcessor(RoundRectImageProcessor(16f))
                options.setDecodeGifImage(true)
                holder.contentImage!!.setOptions(options)

                val cover = content.message.cover

                if (cover.thumb.height != 0) {
                    if (cover.thumb.width != 0) {
                        setImageParam(holder.contentImage!!, cover.thumb.width, cover.thumb.height)
                        holder.contentImage!!.setAspectUrl(cover.thumb.url)
                    } else {
                        val lp = holder.contentImage!!.layoutParams
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        holder.contentImage!!.layoutParams = lp
                        holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                    }
                } else {
                    val lp = holder.contentImage!!.layoutParams
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.contentImage!!.layoutParams = lp
                    holder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                }

                holder.contentImage!!.setOnClickListener {
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)
                    val intent = Intent(context, SZPhotoViewPagerActivity::class.java)
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }

                return view
            } else if (type == AUDIO_MINE) {
                // Audio rows are built by audioMsgRender, which returns an AudioRenderView; its
                // edit icon is hidden afterward for the same reason as the other rows.
                val render = audioMsgRender(position, convertView, parent, true)
                (render as AudioRenderView).editImg.visibility = View.GONE
                return render
            } else if (type == AUDIO_OTHER) {
                val render = audioMsgRender(position, convertView, parent, false)
                (render as AudioRenderView).editImg.visibility = View.GONE
                return render
            } else if (type == READ_OVER) {

                // The end-of-chapter row. It binds collect, like and share state, the
                // continue-reading block, up to three recommended novels and the comment list, all
                // read from the adapter's shared objects.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.item_read_over, null).also {
                            val holder = ReadOverHolder()
                            holder.collectIcon = it.findViewById(R.id.iv_collect)
                            holder.collectCount = it.findViewById(R.id.tv_collect_num)
                            holder.likeIcon = it.findViewById(R.id.iv_zan)
                            holder.likeCount = it.findViewById(R.id.tv_zan_num)
                            holder.shareIcon = it.findViewById(R.id.iv_share)
                            holder.shareCount = it.findViewById(R.id.tv_share_num)
                            holder.likeLayout = it.findViewById(R.id.ll_like)
                            holder.novel1Layout = it.findViewById(R.id.rl_collection_novel1)
                            holder.novel1Cover = it.findViewById(R.id.iv_collection_novel1_cover)
                            holder.novel1Name = it.findViewById(R.id.tv_collection_novel1_name)
                            holder.novel1Author = it.findViewById(R.id.tv_collection_novel1_click)
                            holder.novel2Layout = it.findViewById(R.id.rl_collection_novel2)
                            holder.novel2Cover = it.findViewById(R.id.iv_collection_novel2_cover)
                            holder.novel2Name = it.findViewById(R.id.tv_collection_novel2_name)
                            holder.novel2Author = it.findViewById(R.id.tv_collection_novel2_click)
                            holder.novel3Layout = it.findViewById(R.id.rl_collection_novel3)
                            holder.novel3Cover = it.findViewById(R.id.iv_collection_novel3_cover)
                            holder.novel3Name = it.findViewById(R.id.tv_collection_novel3_name)
                            holder.novel3Author = it.findViewById(R.id.tv_collection_novel3_click)
                            holder.novel1Serial = it.findViewById(R.id.tv_collection_novel1_multi)
                            holder.novel2Serial = it.findViewById(R.id.tv_collection_novel2_multi)
                            holder.novel3Serial = it.findViewById(R.id.tv_collection_novel3_multi)
                            holder.commentsContainer = it.findViewById(R.id.ll_comment)
                            holder.moreComment = it.findViewById(R.id.tv_more_comment)
                            holder.secondText = it.findViewById(R.id.tv_second)
                            holder.continueLayout = it.findViewById(R.id.ll_continue_read)
                            holder.novelName = it.findViewById(R.id.tv_novel_name)
                            holder.chapterName = it.findViewById(R.id.tv_chapter_name)
                            holder.continueText = it.findViewById(R.id.tv_continue_read)
                            holder.statusText = it.findViewById(R.id.tv_status)
                            it.tag = holder
                        }

                val holder = view.tag as ReadOverHolder

                // The second-chance text appears only when continueRead is 0. Tapping it sends a
                // logged-out user to login; a logged-in user jumps to continueUrl.
                if (duihuaObject != null) {
                    if (duihuaObject!!.continueRead == 0) {
                        holder.secondText.visibility = View.VISIBLE
                        holder.secondText.setOnClickListener(object : OnNoRepeatClickListener() {

                            override fun onNoRepeatClick(v: View?) {
                                if (!AccountManager.getInstance().isLogin) {
                                    AccountManager.getInstance().jumpToLogin(context)
                                } else {
                                    PageJumper.jump(context, duihuaObject!!.continueUrl)
                                }
                            }

                        })
                    } else {
                        holder.secondText.visibility = View.GONE
                    }
                } else {
                    holder.secondText.visibility = View.GONE
                }

                // A collected chapter shows the filled icon with a white count, and any other
                // value shows the empty icon with a grey count; the like block below follows the
                // same pattern.
                if (duihuaObject!!.collected == 1) {
                    holder.collectIcon.setImageResource(R.drawable.icon_read_collect)
                    holder.collectCount.setTextColor(context!!.resources.getColor(R.color.c_ffffff))
                } else {
                    holder.collectIcon.setImageResource(R.drawable.icon_read_uncollect)
                    holder.collectCount.setTextColor(context!!.resources.getColor(R.color.c_999999))
                }

                if (duihuaObject!!.liked == 1) {
                    holder.likeIcon.setImageResource(R.drawable.icon_read_zan)
                    holder.likeCount.setTextColor(context!!.resources.getColor(R.color.c_ffffff))
                } else {
                    holder.likeIcon.setImageResource(R.drawable.icon_read_unzan)
                    holder.likeCount.setTextColor(context!!.resources.getColor(R.color.c_999999))
                }

                // likeCount and collectCount are converted with toString, while shareCount is
                // assigned as it stands.
                holder.likeCount.text = duihuaObject!!.likeCount.toString()
                holder.shareCount.text = duihuaObject!!.shareCount
                holder.collectCount.text = duihuaObject!!.collectCount.toString()

                // Only a successful share reports to the server: it posts user id, token and novel
                // id to the share endpoint, then writes the returned count into both the chapter
                // object and the row. Cancel and failure do nothing.
                holder.shareIcon.setOnClickListener {
                    if (duihuaObject != null) {
                        ShareUtil.getInstance().share(activity as Activity?, duihuaObject!!.shareInfo.title, duihuaObject!!.shareInfo.content, duihuaObject!!.shareInfo.url, duihuaObject!!.shareInfo.image, object : ShareUtil.ShareCallback {
                            override fun onShareSuccess() {
                                val paramsMap = HashMap<String, String>()
                                paramsMap["user_id"] = AccountManager.getInstance().userId
                                paramsMap["token"] = AccountManager.getInstance().token
                                paramsMap["novel_id"] = novel_id

                                HttpPostRequest("/book/share").post(paramsMap, object : JsonCallback<CountResponse>() {
                                    override fun onSuccess(response: CountResponse?) {
                                        // Storing the count in duihuaObject keeps it after the row
                                        // is rebound, because the rebind reads the count from that
                                        // object.
                                        duihuaObject!!.shareCount = response!!.count
                                        holder.shareCount.text = duihuaObject!!.shareCount
                                    }
                                })
                            }

                            override fun onShareCancel() {
                            }

                            override fun onShareFail() {
                            }
                        })
                    }
                }

                // With hasNext equal to 1, the continue block shows the next novel and chapter
                // names, and the status line uses the first string. Any other value, or a missing
                // chapter object, hides the block and uses the second string.
                if (duihuaObject != null) {
                    if (duihuaObject!!.hasNext == 1) {
                        holder.continueLayout.visibility = View.VISIBLE
                        holder.continueText.setOnClickListener { }
                        holder.novelName.text = duihuaObject!!.nextNovelName
                        holder.chapterName.text = duihuaObject!!.nextChapterName
                        holder.statusText.text = "- 本章已完结 -"
                    } else {
                        holder.continueLayout.visibility = View.GONE
                        holder.statusText.text = "- 已完结 -"
                    }
                } else {
                    holder.continueLayout.visibility = View.GONE
                    holder.statusText.text = "- 已完结 -"
                }


                // Recommendations appear only when likeObject has at least one novel, the chapter
                // object exists, and hasNext is 0, which means there is no next chapter to
                // continue to.
                if (likeObject != null) {
                    if (likeObject!!.novels.size != 0 && duihuaObject != null) {
                        if (duihuaObject!!.hasNext == 0) {
                            holder.likeLayout.visibility = View.VISIBLE

                            // Slots are filled by index, so the first three novels map to slots 1,
                            // 2 and 3, and any novel beyond the third is not shown. A status of 1
                            // shows the serial badge on that slot.
                            if (likeObject!!.novels!!.size > 0) {
                                // The cover URL is read with !! on cover and image, so a novel
                                // without either throws, and the catch replaces the whole row with
                                // a blank view.
                                ImageLoader.display(holder.novel1Cover, likeObject!!.novels[0].cover!!.image!!.url, R.drawable.icon_book_default)
                                holder.novel1Name.text = likeObject!!.novels[0].title
                                holder.novel1Author.text = likeObject!!.novels[0].author
                                holder.novel1Layout.setOnClickListener {
                                    PageJumper.jump(context, likeObject!!.novels[0].id)
                                }
                                if (likeObject!!.novels[0].status == 1) {
                                    holder.novel1Serial.visibility = View.VISIBLE
                                    holder.novel1Serial.text = "连载"
                                } else {
                                    holder.novel1Serial.visibility = View.GONE
                                }
                            }

                            if (likeObject!!.novels!!.size > 1) {
                                ImageLoader.display(holder.novel2Cover, likeObject!!.novels[1].cover!!.image!!.url, R.drawable.icon_book_default)
                                holder.novel2Name.text = likeObject!!.novels[1].title
                                holder.novel2Author.text = likeObject!!.novels[1].author
                                holder.novel2Layout.setOnClickListener {
                                    PageJumper.jump(context, likeObject!!.novels[1].id)
                                }
                                if (likeObject!!.novels[1].status == 1) {
                                    holder.novel2Serial.visibility = View.VISIBLE
                                    holder.novel2Serial.text = "连载"
                                } else {
                                    holder.novel2Serial.visibility = View.GONE
                                }
                            }

                            if (likeObject!!.novels!!.size > 2) {
                                ImageLoader.display(holder.novel3Cover, likeObject!!.novels[2].cover!!.image!!.url, R.drawable.icon_book_default)
                                holder.novel3Name.text = likeObject!!.novels[2].title
                                holder.novel3Author.text = likeObject!!.novels[2].author
                                holder.novel3Layout.setOnClickListener {
                                    PageJumper.jump(context, likeObject!!.novels[2].id)
                                }
                                if (likeObject!!.novels[2].status == 1) {
                                    holder.novel3Serial.visibility = View.VISIBLE
                                    holder.novel3Serial.text = "连载"
                                } else {
                                    holder.novel3Serial.visibility = View.GONE
                                }
                            }

                            // Unused slots are made INVISIBLE rather than GONE so that the filled
                            // slots keep their positions. For example, a size of 2 shows slots 1
                            // and 2 and keeps the space of slot 3. A size outside 1 to 3 leaves
                            // visibility as the layout or an earlier bind set it.
                            when (likeObject!!.novels.size) {
                                1 -> {
                                    holder.novel1Layout.visibility = View.VISIBLE
                                    holder.novel2Layout.visibility = View.INVISIBLE
                                    holder.novel3Layout.visibility = View.INVISIBLE
                                }
                                2 -> {
                                    holder.novel1Layout.visibility = View.VISIBLE
                                    holder.novel2Layout.visibility = View.VISIBLE
                                    holder.novel3Layout.visibility = View.INVISIBLE
                                }
                                3 -> {
                                    holder.novel1Layout.visibility = View.VISIBLE
                                    holder.novel2Layout.visibility = View.VISIBLE
                                    holder.novel3Layout.visibility = View.VISIBLE
                                }
                            }

                        } else {
                            holder.likeLayout.visibility = View.GONE
                        }
                    } else {
                        holder.likeLayout.visibility = View.GONE
                    }
                } else {
                    holder.likeLayout.visibility = View.GONE
                }

                // The container is emptied before refilling. Without this, a recycled row would
                // stack new comment views under the old ones on each bind.
                if (commentsObject != null) {
                    if (commentsObject!!.list.size != 0) {
                        holder.moreComment.visibility = View.VISIBLE

                        holder.commentsContainer.removeAllViews()
                        holder.commentsContainer.visibility = View.VISIBLE

                        // A title view is added first, inflated against the container so that it
                        // gets proper layout params, followed by one inflated item per comment.
                        holder.commentsContainer.addView(LayoutInflater.from(context).inflate(R.layout.useless_comment_title, holder.commentsContainer, false))

                        for (i in 0 until commentsObject!!.list.size) {
                            val itemView = LayoutInflater.from(context).inflate(R.layout.novel_detail_activity_comments_item_2, null)
                            val comment = commentsObject!!.list[i]
                            // The comment's index in commentsObject.list is passed as the position
                            // that a reply event will carry.
                            setComment(itemView, comment, i)
                            holder.commentsContainer.addView(itemView)
                        }

                    } else {
                        holder.moreComment.visibility = View.GONE
                        holder.commentsContainer.visibility = View.GONE
                    }
                } else {
                    holder.moreComment.visibility = View.GONE
                    holder.commentsContainer.visibility = View.GONE
                }

                // Jumps to the comments page URL from the chapter object, whether or not any
                // comments are shown.
                holder.moreComment.setOnClickListener {
                    PageJumper.jump(context, duihuaObject!!.commentsInfo.url)
                }

                // Does nothing if the chapter is already collected. Otherwise it asks
                // BookshelfUtil to add the novel.
                holder.collectIcon.setOnClickListener {
                    if (duihuaObject!!.collected == 1) {
                        return@setOnClickListener
                    }
                    BookshelfUtil.addToBookshelf(novel_id, object : SimpleResponseListener() {
                        override fun onSuccess() {
                            onAddSuccess()
                        }

                        override fun onFailed(result: HttpResult) {
                            // Result code 20004 is handled exactly like success, so the icon, the
                            // toast and the collected flag update just as on a normal add. Other
                            // failures go to the listener's default handling.
                            if (result.code == 20004) {
                                onAddSuccess()
                            } else {
                                super.onFailed(result)
                            }
                        }

                        private fun onAddSuccess() {
                            ToastUtil.show("已加入书架")
                            holder.collectIcon.setImageResource(R.drawable.icon_read_collect)
                            holder.collectCount.setTextColor(context!!.resources.getColor(R.color.c_ffffff))
                            // Setting collected to 1 makes later taps return early and makes a
                            // rebind show the collected icon.
                            duihuaObject!!.collected = 1
                        }
                    })
                    // The analytics event is recorded on each tap that passes the collected check,
                    // before the request finishes and whatever its result.
                    MobclickAgent.onEvent(context, "DUIHUA_COLLECT")
                }


                // The same like endpoint is called whether the chapter is liked or not. After
                // success, the local flag flips from its value before the call, and the count
                // comes from the response.
                holder.likeIcon.setOnClickListener {
                    val paramsMap = HashMap<String, String>()
                    paramsMap["user_id"] = AccountManager.getInstance().userId
                    paramsMap["token"] = AccountManager.getInstance().token
                    paramsMap["novel_id"] = novel_id

                    HttpPostRequest("/book/like").post(paramsMap, object : JsonCallback<CountResponse>() {
                        override fun onSuccess(response: CountResponse?) {
                            // The toast, icon and color follow the previous liked value. For
                            // example, liked 1 becomes 0 with the empty icon and the grey count.
                            if (duihuaObject!!.liked == 1) {
                                ToastUtil.show("取消点赞")
                                holder.likeIcon.setImageResource(R.drawable.icon_read_unzan)
                                holder.likeCount.setTextColor(context!!.resources.getColor(R.color.c_999999))
                                duihuaObject!!.liked = 0
                            } else {
                                ToastUtil.show("点赞成功")
                                holder.likeIcon.setImageResource(R.drawable.icon_read_zan)
                                holder.likeCount.setTextColor(context!!.resources.getColor(R.color.c_ffffff))
                                duihuaObject!!.liked = 1
                            }
                            duihuaObject!!.likeCount = response!!.count
                            holder.likeCount.text = duihuaObject!!.likeCount
                        }
                    })
                }
                return view
            } else if (type == SHOW_LOGIN) {
                // The paywall branches post a RefreshEvent each time this row is bound, including
                // on rebinds of a recycled view.
                EventBus.getDefault().post(RefreshEvent())
                // Inflating with parent and attachToRoot false gives the root view layout params
                // from the parent. The apply block below needs those params to exist.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.duihua_read_show_login, parent, false).also { view ->
                            view.layoutParams.apply {
                                // The page height is the list's measured height minus 54dp, so a
                                // single paywall row fills the visible list area less that margin.
                                height = parent!!.measuredHeight - DensityUtils.dip2px(context, 54f)
                            }
                            val holder = ReadLoginHolder()
                            holder.priceText = view.findViewById(R.id.show_login_price_text_view)
                            holder.loginButton = view.findViewById(R.id.show_login_login_button)
                            holder.loginButton.setOnClickListener {
                                PageJumper.jump(context, "landevan://login")
                            }

                            holder.firstChargeText = view.findViewById(R.id.show_login_first_charge_text_view)
                            holder.firstChargeImage = view.findViewById(R.id.show_login_first_charge_image_view)
                            holder.firstChargeImage.setOnClickListener {
                                // Jumps only when the first-charge schema is present and not
                                // empty; otherwise the tap is ignored.
                                if (duihuaObject != null && duihuaObject?.firstChargeInfo != null && duihuaObject?.firstChargeInfo?.schema != null && duihuaObject?.firstChargeInfo?.schema?.isNotEmpty()!!) {
                                    PageJumper.jump(context, duihuaObject?.firstChargeInfo?.schema!!)
                                }
                            }

                            view.tag = holder
                        }

                val holder = view.tag as ReadLoginHolder
                // Texts are bound only when the chapter object exists. chapterPrice and
                // firstChargeDesc resolve against it inside apply.
                duihuaObject?.apply {
                    holder.priceText.text = "本章价格：%s书豆".format(chapterPrice)
                    holder.firstChargeText.text = firstChargeDesc

                    // The first-charge picture is shown only when its URL is non-empty. Otherwise
                    // the image becomes INVISIBLE, which keeps its space in the layout.
                    if (duihuaObject?.firstChargeInfo?.let { duihuaObject?.firstChargeInfo?.pic }?.isNotEmpty() == true) {
                        holder.firstChargeImage.visibility = View.VISIBLE
                        ImageLoader.display(holder.firstChargeImage, duihuaObject?.firstChargeInfo?.pic!!)
                    } else {
                        holder.firstChargeImage.visibility = View.INVISIBLE
                    }
                }

                return view
            } else if (type == SHOW_CHARGE) {
                EventBus.getDefault().post(RefreshEvent())
                // Same sizing and inflation as the login page, with extra buttons for VIP,
                // charging and the first-charge offer.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.duihua_read_show_charge, parent, false).also { view ->
                            view.layoutParams.apply {
                                height = parent!!.measuredHeight - DensityUtils.dip2px(context, 54f)
                            }
                            val holder = ReadShowChargeHolder()
                            holder.balanceText = view.findViewById(R.id.show_charge_balance_text_view)
                            holder.priceText = view.findViewById(R.id.show_charge_price_text_view)
                            holder.levelText = view.findViewById(R.id.show_charge_level_text_view)
                            holder.discountText = view.findViewById(R.id.show_charge_discount_text_view)
                            holder.vipButton = view.findViewById(R.id.show_charge_vip_button)
                            holder.vipButton.setOnClickListener {
                                val intent = Intent()
                                intent.setClass(context!!, SZWebshellActivity::class.java)
                                // The web shell gets the base URL from PushConfig with the current
                                // user id and token appended as uid and token query parameters.
                                intent.putExtra("url", String.format("%s?uid=%s&token=%s", PushConfig.getBaseUrl(), AccountManager.getInstance().userId, AccountManager.getInstance().token))
                                context?.startActivity(intent)
                            }
                            holder.chargeButton = view.findViewById(R.id.show_charge_charge_button)
                            holder.chargeButton.setOnClickListener {
                                PageJumper.jump(context, "landevan://charge")
                            }
                            holder.firstChargeText = view.findViewById(R.id.show_charge_first_charge_text_view)
                            holder.firstChargeImage = view.findViewById(R.id.show_charge_first_charge_image_view)
                            holder.firstChargeImage.setOnClickListener {
                                if (duihuaObject != null && duihuaObject?.firstChargeInfo != null && duihuaObject?.firstChargeInfo?.schema != null && duihuaObject?.firstChargeInfo?.schema?.isNotEmpty()!!) {
                                    PageJumper.jump(context, duihuaObject?.firstChargeInfo?.schema!!)
                                }
                            }
                            view.tag = holder
                        }

                val holder = view.tag as ReadShowChargeHolder
                duihuaObject?.apply {
                    holder.balanceText.text = "账户余额：%s书豆 %s书券".format(balance, couponCount)
                    holder.priceText.text = "本章价格：%s书豆".format(chapterPrice)
                    // isDiscount is compared as the string "1". A discount shows the discountRate
                    // text and hides the level text; otherwise the level text shows vipPrice and
                    // the discount text is hidden.
                    if (duihuaObject?.isDiscount == "1") {
                        holder.levelText.visibility = View.INVISIBLE
                        holder.discountText.text = "%s折".format(duihuaObject?.discountRate)
                        holder.discountText.visibility = View.VISIBLE
                    } else {
                        holder.levelText.text = "VIP%s无法享受折扣价格".format(duihuaObject?.vipPrice)
                        holder.levelText.visibility = View.VISIBLE
                        holder.discountText.visibility = View.INVISIBLE
                    }
                    holder.firstChargeText.text = firstChargeDesc

                    if (duihuaObject?.firstChargeInfo?.let { duihuaObject?.firstChargeInfo?.pic }?.isNotEmpty() == true) {
                        holder.firstChargeImage.visibility = View.VISIBLE
                        ImageLoader.display(holder.firstChargeImage, duihuaObject?.firstChargeInfo?.pic!!)
                    } else {
                        holder.firstChargeImage.visibility = View.INVISIBLE
                    }
                }

                return view
            } else if (type == SHOW_CONSUMPTION_REMIND) {
                EventBus.getDefault().post(RefreshEvent())
                // The consumption-reminder page, shown to logged-in users when needConsume is "1".
                // Its checkbox and confirm button work together through consumptionRemind.
                val view = convertView
                        ?: LayoutInflater.from(context).inflate(R.layout.duihua_read_show_consumption_remind, parent, false).also { view ->
                            view.layoutParams.apply {
                                height = parent!!.measuredHeight - DensityUtils.dip2px(context, 54f)
                            }
                            val holder = ReadShowConsumptionRemindHolder()
                            holder.balanceText = view.findViewById(R.id.show_consumption_remind_balance_text_view)
                            holder.priceText = view.findViewById(R.id.show_consumption_remind_price_text_view)
                            holder.discountText = view.findViewById(R.id.show_charge_discount_text_view)
                            holder.vipButton = view.findViewById(R.id.show_consumption_remind_vip_button)
                            holder.vipButton.setOnClickListener {
                                val intent = Intent()
                                intent.setClass(context!!, SZWebshellActivity::class.java)
                                intent.putExtra("url", String.format("%s?uid=%s&token=%s", PushConfig.getBaseUrl(), AccountManager.getInstance().userId, AccountManager.getInstance().token))
                                context?.startActivity(intent)
                            }
                            holder.confirmButton = view.findViewById(R.id.show_consumption_remind_confirm_button)
                            // Passes true together with the current consumptionRemind value to the
                            // activity, and only when an activity has been set.
                            holder.confirmButton.setOnClickListener {
                                if (activity != null) {
                                    activity!!.updateConsumptionRemind(true, consumptionRemind)
                                }
                            }
                            holder.checkBox = view.findViewById(R.id.consumption_remind_checkbox)
                            // Stores the inverse of the checkbox, so a checked box leaves
                            // consumptionRemind false.
                            holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                                consumptionRemind = !isChecked
                            }
                            holder.firstChargeText = view.findViewById(R.id.consumption_remind_first_charge_text_view)
                            holder.firstChargeImage = view.findViewById(R.id.consumption_remind_first_charge_image_view)
                            holder.firstChargeImage.setOnClickListener {
                                if (duihuaObject != null && duihuaObject?.firstChargeInfo != null && duihuaObject?.firstChargeInfo?.schema != null && duihuaObject?.firstChargeInfo?.schema?.isNotEmpty()!!) {
                                    PageJumper.jump(context, duihuaObject?.firstChargeInfo?.schema!!)
                                }
                            }
                            view.tag = holder
                        }

                val holder = view.tag as ReadShowConsumptionRemindHolder
                duihuaObject?.apply {
                    holder.balanceText.text = "账户余额：%s书豆 %s书券".format(balance, couponCount)
                    holder.priceText.text = "本章价格：%s书豆".format(chapterPrice)
                    if (duihuaObject?.isDiscount == "1") {
                        holder.discountText.text = "%s折".format(duihuaObject?.discountRate)
                        holder.discountText.visibility = View.VISIBLE
                    } else {
                        holder.discountText.visibility = View.INVISIBLE
                    }
                    // Each bind resets the flag to false and checks the box. If that changes the
                    // box, the listener runs and also yields false, so flag and box agree after
                    // binding.
                    consumptionRemind = false
                    holder.checkBox.isChecked = !consumptionRemind
                    holder.firstChargeText.text = firstChargeDesc

                    if (duihuaObject?.firstChargeInfo?.let { duihuaObject?.firstChargeInfo?.pic }?.isNotEmpty() == true) {
                        holder.firstChargeImage.visibility = View.VISIBLE
                        ImageLoader.display(holder.firstChargeImage, duihuaObject?.firstChargeInfo?.pic!!)
                    } else {
                        holder.firstChargeImage.visibility = View.INVISIBLE
                    }
                }

                return view
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when an exception was caught or the type matched no branch; an empty view keeps
        // the list drawing.
        return View(context)
    }

    /**
     * Fills one inflated comment item: avatar, name, content, time and like state. Tapping the
     * item posts a CommentReplyEvent carrying the comment id, user id, index and name for a
     * logged-in user, or sends a logged-out user to login.
     */
    fun setComment(view: View, comment: Comment, position: Int) {
        val avatar = view.findViewById<CircleImageView>(R.id.comments_item_user_avatar_image_view)
        val name = view.findViewById<TextView>(R.id.comments_item_user_name_text_view)
        val content = view.findViewById<TextView>(R.id.comments_item_comments_text_view)
        val time = view.findViewById<TextView>(R.id.comments_item_time_text_view)
        val likeButton = view.findViewById<TextView>(R.id.comments_item_like_button)
        ImageLoader.display(avatar, comment.avatar, R.drawable.default_user_head_view)
        name.text = comment.name

        // A comment without replyName shows only the parsed content. Otherwise a prefix with the
        // grey reply name comes first and the parsed content is appended after it.
        if (TextUtils.isEmpty(comment.replyName)) {
            content.text = FaceParser.getInstance().parse(context, comment.content)
        } else {
            // replyName is HTML-encoded before Html.fromHtml, so any markup in a name is shown as
            // literal text instead of being parsed.
            content.text = Html.fromHtml("回复<font color='#999999'>" + TextUtils.htmlEncode(comment.replyName) + "</font>：")
            content.append(FaceParser.getInstance().parse(context, comment.content))
        }
        time.text = comment.time
        if (comment.liked == 1) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_like_button_checked, 0, 0, 0)
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_like_button_not_checked, 0, 0, 0)
        }

        // A count of 0 or less leaves the like button text empty, so only the drawable is shown.
        if (comment.likeCount > 0) {
            likeButton.text = comment.likeCount.toString() + ""
        } else {
            likeButton.text = ""
        }

        likeButton.setOnClickListener { }
        view.setOnClickListener {
            if (AccountManager.getInstance().isLogin) {
                val event = CommentReplyEvent()
                event.commentId = comment.commentId
                event.userId = comment.userId
                event.position = position
                event.name = comment.name
                EventBus.getDefault().post(event)
            } else {
                AccountManager.getInstance().jumpToLogin(context)
            }
        }
    }

    /**
     * Returns null when the list is missing or empty; otherwise it indexes directly, which throws
     * for a position outside the list.
     */
    override fun getItem(position: Int): Any? {
        return if (list == null || list!!.size == 0) {
            null
        } else {
            list!![position]
        }
    }

    /**
     * A paywall flag of "1" gives exactly one row, whatever the list holds, and needCharge is
     * checked before needConsume. Otherwise the count is the list size, or 0 when the list is
     * missing.
     */
    override fun getCount(): Int {
        return if (duihuaObject?.needCharge == "1") {
            1
        } else if (duihuaObject?.needConsume == "1") {
            1
        } else if (list == null || list!!.size == 0) {
            0
        } else {
            list!!.size
        }
    }

    /**
     * The id is just the position, so ids are not stable across data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Paywall flags override message types for every position. needCharge "1" gives SHOW_LOGIN
     * unless loggedIn is "1", in which case it gives SHOW_CHARGE. needConsume "1" gives
     * SHOW_CONSUMPTION_REMIND only when loggedIn is "1", and SHOW_LOGIN otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if (duihuaObject!!.needCharge == "1") {
            if (duihuaObject!!.loggedIn != "1") {
                SHOW_LOGIN
            } else {
                SHOW_CHARGE
            }
        } else if (duihuaObject!!.needConsume == "1") {
            if (duihuaObject!!.loggedIn == "1") {
                SHOW_CONSUMPTION_REMIND
            } else {
                SHOW_LOGIN
            }
        } else {
            // Message type 1 is text, 2 is image, 3 is audio, 101 is narration text and -1 is the
            // end row; any other value falls through to ASIDE_IMG. For example, type 2 with a
            // roleId equal to leadId gives LEAD_IMG, which is 3.
            val content = getItem(position) as DuiHuaObject.Content

            if (content.type == 1) {
                if (content.message.roleId.toLong() == leadId) {
                    LEAD_TEXT
                } else {
                    CONSTAR_TEXT
                }
            } else if (content.type == 2) {
                if (content.message.roleId.toLong() == leadId) {
                    LEAD_IMG
                } else {
                    CONSTAR_IMG
                }
            } else if (content.type == 3) {
                if (content.message.roleId.toLong() == leadId) {
                    AUDIO_MINE
                } else {
                    AUDIO_OTHER
                }
            } else if (content.type == 101) {
                ASIDE_TEXT
            } else if (content.type == -1) {
                READ_OVER
            } else {
                ASIDE_IMG
            }
        }
    }

    /**
     * Scales a thumbnail so its longer side is at most 200dp, keeping the aspect ratio with
     * integer division. With 200dp equal to 600px, 1200x800 becomes 600x400 and 300x900 becomes
     * 200x600, while 400x300 stays unchanged.
     */
    fun setImageParam(imageView: ImageView, w: Int, h: Int) {
        val lp = imageView.layoutParams

        // A wide image over the limit is capped on width. A tall image, including one whose width
        // is over 200dp but smaller than its height, reaches the height check below, because its
        // height is then over the limit too.
        if (w > DensityUtils.dip2px(context, 200f) && w >= h) {
            lp.width = DensityUtils.dip2px(context, 200f)
            lp.height = DensityUtils.dip2px(context, 200f) * h / w
        } else {
            if (h > DensityUtils.dip2px(context, 200f)) {
                lp.width = DensityUtils.dip2px(context, 200f) * w / h
                lp.height = DensityUtils.dip2px(context, 200f)
            } else {
                lp.width = w
                lp.height = h
            }
        }

        imageView.layoutParams = lp
    }

    /**
     * Builds a new ChatMessage on each bind from the message's audio URL, length and status and
     * from the speaker's avatar and name. It then binds that message into a reused or newly
     * created AudioRenderView.
     */
    private fun audioMsgRender(position: Int, convertView: View?, parent: ViewGroup?, isMine: Boolean): View {
        val chat = ChatMessage()
        val content = list!![position]
        chat.bean.audioUrl = content.message.audio.url
        chat.bean.duration = content.message.audio.length
        val roleInfo = role!![content.message.roleId.toString()]!!
        chat.bean.user.avatarUrl = roleInfo.avatar
        chat.bean.user.name = roleInfo.name

        // A recycled view is cast directly to AudioRenderView; the list view hands back only views
        // of the same audio type here.
        val view: AudioRenderView = if (convertView == null) AudioRenderView.createView(context, parent, isMine) else convertView as AudioRenderView
        // setMine is called on reuse as well, because a recycled view may have been created for
        // the other side.
        view.setMine(isMine)
        // The audio status becomes the chat type that the render view is bound with.
        chat.type = content.message.audio.status
        if (chat.type == 4) {
            // status 4 asks for the audio to be downloaded again
            EventBus.getDefault().post(AudioFileManager.DownloadEvent(chat.bean.audioUrl, chat))
        }
        view.messageFailed.setOnClickListener { }
        view.setBtnImageListener(object : AudioRenderView.ButtonImageListener {
            // Starting playback sets the chat type to 7 and asks the whole list to redraw.
            override fun onImageStart() {
                chat.type = 7
                notifyDataSetChanged()
            }

            override fun onImageStop() {
            }
        })
        // Binding comes last, after the type and listeners are set, so bindData sees the final
        // state of the message.
        view.bindData(chat, context)
        return view
    }
}
