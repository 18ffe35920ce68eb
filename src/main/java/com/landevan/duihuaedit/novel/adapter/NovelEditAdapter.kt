/*
 * Turns a list of DuiHuaObject.Content items into list rows with eight layouts: text, image and
 * audio rows, each shown one way when the message's roleId equals leadId and another way
 * otherwise, plus text and image rows that never look at a role. Avatar and name come from the
 * role map, whose keys are the roleId written as a string. Each row has an edit icon. Tapping it
 * records the row in editPosition and opens one shared EditPopWindow, whose buttons pass that
 * position to the EditListener. Call setContext before initEditPop. Set the list, role map,
 * leadId, popup and listener before rows are shown or tapped. Any failure while building a row
 * yields a blank View instead.
 */
package com.landevan.duihuaedit.novel.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView
import com.landevan.duihuaedit.common.utils.DensityUtils
import com.landevan.duihuaedit.common.widget.AudioRenderView
import com.landevan.duihuaedit.common.widget.DynamicHeightSketchImageView
import com.landevan.duihuaedit.common.widget.EditPopWindow
import com.landevan.duihuaedit.common.widget.photoviewpager.PhotoViewPagerManager
import com.landevan.duihuaedit.common.widget.photoviewpager.SZPhotoViewPagerActivity
import com.landevan.duihuaedit.novel.bean.ChatMessage
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import me.panpf.sketch.process.RoundRectImageProcessor
import me.panpf.sketch.request.DisplayOptions
import platform.face.FaceParser

/**
 * None of the setters below call notifyDataSetChanged, so a caller that swaps the list, role map
 * or leadId must call it for the rows to rebuild.
 */
class NovelEditAdapter : BaseAdapter() {
    /**
     * The eight view-type constants must stay distinct and lie in 0..7, because ListView uses the
     * value returned by getItemViewType as an index into its recycled views and must be told the
     * count by getViewTypeCount.
     */
    private val CONSTAR_TEXT = 0   //文字
    private val CONSTAR_IMG = 1   //图片

    private val LEAD_TEXT = 2   //文字
    private val LEAD_IMG = 3   //图片

    private val ASIDE_TEXT = 4   //文字
    private val ASIDE_IMG = 5   //图片

    /**
     * AUDIO_MINE is chosen when the roleId equals leadId and AUDIO_OTHER otherwise. The choice
     * becomes the isMine flag passed to audioMsgRender, so the two audio layouts are never
     * recycled into each other.
     */
    private val AUDIO_MINE = 6
    private val AUDIO_OTHER = 7

    /**
     * Receives the popup's four actions. The popup callbacks call getEditListener()!!, so a popup
     * tap with no listener set throws.
     */
    private var editListener: EditListener? = null
    /**
     * Index into list of the row whose edit icon was tapped last. Every row's click handler writes
     * it just before showing the shared popup, and the popup callbacks read it when a button is
     * pressed. That is how one popup serves all rows. It starts at 0.
     */
    private var editPosition: Int = 0
    private var editPop: EditPopWindow? = null

    /**
     * Used to inflate rows, convert dp to px, parse faces, create the popup and start the photo
     * viewer. initEditPop requires it to be non-null.
     */
    private var context: Context? = null

    /**
     * A null or empty list gives a count of 0 and no rows.
     */
    private var list: ArrayList<DuiHuaObject.Content>? = null
    /**
     * Keyed by the roleId as a String, so a role with id 42 must be stored under "42". A missing
     * key makes the !! in getView throw. That exception is caught there and the row shows blank.
     */
    private var role: HashMap<String, DuiHuaObject.Role>? = null
    /**
     * Compared with message.roleId to pick the lead or constar layout. It defaults to 0, so before
     * it is set only a roleId of 0 matches.
     */
    private var leadId: Long = 0

    /**
     * Each method receives the current editPosition, which is an index into list.
     */
    interface EditListener{
        fun edit(position:Int)
        fun shangCha(position: Int)
        fun xiaCha(position: Int)
        fun delete(position: Int)
    }


    /**
     * Must equal the number of distinct view-type constants (eight, 0 through 7). A smaller value
     * would let getItemViewType return an index beyond ListView's recycler range.
     */
    override fun getViewTypeCount(): Int {
        return 8
    }

    fun getContext(): Context? {
        return context
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setList(list: java.util.ArrayList<DuiHuaObject.Content>?) {
        this.list = list
    }

    fun getList(): java.util.ArrayList<DuiHuaObject.Content>? {
        return list
    }

    fun getRole(): java.util.HashMap<String, DuiHuaObject.Role>? {
        return role
    }

    fun setRole(role: java.util.HashMap<String, DuiHuaObject.Role>?) {
        this.role = role
    }

    fun getLeadId(): Long {
        return leadId
    }

    fun setLeadId(leadId: Long) {
        this.leadId = leadId
    }

    fun getEditListener(): EditListener? {
        return editListener
    }

    fun setEditListener(editListener: EditListener?) {
        this.editListener = editListener
    }

    fun setEditPosition(editPosition: Int) {
        this.editPosition = editPosition
    }

    fun getEditPosition(): Int {
        return editPosition
    }


    fun getEditPop(): EditPopWindow? {
        return editPop
    }

    fun setEditPop(editPop: EditPopWindow?) {
        this.editPop = editPop
    }

    /**
     * Builds the shared popup and must run after setContext, because context!! throws on null.
     * Calling it again replaces the popup. Click handlers read the editPop field at tap time, so
     * they pick up the new popup without a rebind.
     */
    fun initEditPop() {
        editPop = EditPopWindow(context!!)
        editPop!!.isFocusable = true
        editPop!!.isOutsideTouchable = true
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android releases, hence the empty BitmapDrawable.
        editPop!!.setBackgroundDrawable(BitmapDrawable())
        // Each callback forwards the stored editPosition, not a value captured when the popup was
        // built, and then dismisses the popup.
        editPop!!.editListener = object : EditPopWindow.EditListener {
            override fun edit() {
                getEditListener()!!.edit(editPosition)
                editPop!!.dismiss()
            }

            override fun shangCha() {
                getEditListener()!!.shangCha(editPosition)
                editPop!!.dismiss()
            }

            override fun xiaCha() {
                getEditListener()!!.xiaCha(editPosition)
                editPop!!.dismiss()
            }

            override fun delete() {
                getEditListener()!!.delete(editPosition)
                editPop!!.dismiss()
            }

        }
    }

    /**
     * Returns null when the list is null or empty. Otherwise it indexes the list directly, so a
     * position outside 0..size-1 throws.
     */
    override fun getItem(position: Int): Any? {
        return if (list != null && list!!.isNotEmpty()) {
            list!![position]
        } else {
            null
        }
    }

    /**
     * The id is just the position, so a row's id changes whenever rows before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Example: an item of type 2 whose roleId equals leadId gives LEAD_IMG (3), and with another
     * roleId gives CONSTAR_IMG (1). Type 101 always gives ASIDE_TEXT. Any type not listed, such as
     * 4 or 102, falls through to ASIDE_IMG. Neither of those two aside outcomes reads roleId.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as DuiHuaObject.Content
        return if (item.type == 1) {
            if (item.message.roleId == leadId) {
                LEAD_TEXT
            } else {
                CONSTAR_TEXT
            }
        } else if (item.type == 2) {
            if (item.message.roleId == leadId) {
                LEAD_IMG
            } else {
                CONSTAR_IMG
            }
        } else if (item.type == 3) {
            if (item.message.roleId == leadId) {
                AUDIO_MINE
            } else {
                AUDIO_OTHER
            }
        } else if (item.type == 101) {
            ASIDE_TEXT
        } else {
            ASIDE_IMG
        }
    }

    /**
     * Mirrors getItem: 0 for a null or empty list, otherwise the list size.
     */
    override fun getCount(): Int {
        return if (list != null && list!!.isNotEmpty()) {
            list!!.size
        } else {
            0
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A blank fallback row (see the end) has nothing to bind into, so it is never reused.
        var convertView = convertView?.takeUnless { it.javaClass == View::class.java }
        // Everything in every branch runs inside this try. A thrown exception anywhere skips the
        // row's return and ends at the fallback below.
        try {
            val type = getItemViewType(position)
            if (type == CONSTAR_TEXT) {
                var viewHolder: ConstarTextHolder? = null
                if (convertView == null) {
                    // Inflated with a null parent, so the root's XML layout params are not
                    // applied. ListView gives the row default params.
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_constar_text, null)
                    viewHolder = ConstarTextHolder()
                    viewHolder.headImage = inflaterView.findViewById<View>(R.id.civ_head) as CircleImageView
                    viewHolder.nameText = inflaterView.findViewById<View>(R.id.tv_user_name) as TextView
                    viewHolder.contentText = inflaterView.findViewById<View>(R.id.tv_content) as TextView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                // This cast holds because ListView only passes back convertViews of the same view
                // type, and every view of this type was tagged with a ConstarTextHolder when
                // inflated.
                viewHolder = convertView!!.tag as ConstarTextHolder
                val content = list!![position]
                // The avatar URL comes from the role map, with default_user_head_view as the
                // fallback drawable.
                ImageLoader.display(
                        viewHolder.headImage,
                        role!![content.message.roleId.toString()]!!.avatar,
                        R.drawable.default_user_head_view
                )
                viewHolder.nameText!!.text = role!![content.message.roleId.toString()]!!.name

                // The constar text passes through parse and then parseGift. The lead and aside
                // text rows only go through parse.
                var textContent = FaceParser.getInstance().parse(context, content.message.text)
                textContent = FaceParser.getInstance().parseGift(context, textContent)
                viewHolder.contentText!!.text = textContent

                // The icon is made visible on every bind, whether the view is new or recycled.
                viewHolder.editImage!!.visibility = View.VISIBLE
                // The captured holder gives the popup this row's icon as its anchor. The listener
                // is replaced on every bind, so position always refers to the row currently shown
                // in this view.
                val finalViewHolder = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder.editImage)
                        // The popup is shared and audio rows hide tvEdit. Text and image rows must
                        // set it back to VISIBLE each time, or it would stay hidden after an audio
                        // row was tapped.
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })
                return convertView
            } else if (type == CONSTAR_IMG) {
                var viewHolder: ConstarImgHolder? = null
                if (convertView == null) {
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_constar_img, null)
                    viewHolder = ConstarImgHolder()
                    viewHolder.headImage = inflaterView.findViewById<View>(R.id.civ_head) as CircleImageView
                    viewHolder.nameText = inflaterView.findViewById<View>(R.id.tv_user_name) as TextView
                    viewHolder.contentImage = inflaterView.findViewById<View>(R.id.tv_content) as DynamicHeightSketchImageView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                viewHolder = convertView!!.tag as ConstarImgHolder

                // The item is fetched through getItem here, while the text branch indexes list
                // directly. Both read the same element.
                val content = getItem(position) as DuiHuaObject.Content

                ImageLoader.display(
                        viewHolder.headImage,
                        role!![content.message.roleId.toString()]!!.avatar,
                        R.drawable.default_user_head_view
                )
                viewHolder.nameText!!.text = role!![content.message.roleId.toString()]!!.name

                // A fresh DisplayOptions is built on each bind. It sets a 16-pixel round-corner
                // processor, an error drawable and GIF decoding, and replaces any options left on
                // a recycled view.
                val options = DisplayOptions()
                options.setProcessor(RoundRectImageProcessor(16F))
                options.setErrorImage(R.drawable.icon_load_img_fail)
                options.setDecodeGifImage(true)
                viewHolder.contentImage!!.options = options

                viewHolder.contentImage!!.setShowDownloadProgressEnabled(true)

                viewHolder.editImage!!.visibility = View.VISIBLE
                val finalViewHolder1 = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder1.editImage)
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })

                val cover = content.message.cover
                // A zero thumb width or height means the size is unknown. Layout params are reset
                // to wrap_content, because a recycled view may still carry a fixed size from an
                // earlier row. The error drawable is shown instead of loading the URL.
                if (cover.thumb.height == 0 || cover.thumb.width == 0) {
                    val layoutParams = viewHolder.contentImage!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    viewHolder.contentImage!!.layoutParams = layoutParams
                    viewHolder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                } else {
                    // With known dimensions the view is sized first by setImageParam, then the
                    // thumb URL is loaded into it.
                    setImageParam(viewHolder.contentImage!!, cover.thumb.width, cover.thumb.height)
                    viewHolder!!.contentImage!!.displayImage(cover.thumb.url)
                }

                // The viewer reads the shared PhotoViewPagerManager list, so it is cleared and holds
                // only this cover's original url, opened at index 0.
                viewHolder.contentImage!!.setOnClickListener { v ->
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)

                    var intent  = Intent(context, SZPhotoViewPagerActivity::class.java)
                    // The list was just filled with a single URL, so 0 is the only valid index.
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }
                return convertView
            } else if (type == LEAD_TEXT) {
                var viewHolder: LeadTextHolder? = null
                if (convertView == null) {
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_lead_text, null)
                    viewHolder = LeadTextHolder()
                    viewHolder.headImage = inflaterView.findViewById<View>(R.id.civ_head) as CircleImageView
                    viewHolder.nameText = inflaterView.findViewById<View>(R.id.tv_user_name) as TextView
                    viewHolder.contentText = inflaterView.findViewById<View>(R.id.tv_content) as TextView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                viewHolder = convertView!!.tag as LeadTextHolder
                val content = getItem(position) as DuiHuaObject.Content
                ImageLoader.display(
                        viewHolder.headImage,
                        role!![content.message.roleId.toString()]!!.avatar,
                        R.drawable.default_user_head_view
                )
                viewHolder.nameText!!.text = role!![content.message.roleId.toString()]!!.name
                viewHolder.contentText!!.text = FaceParser.getInstance().parse(context, content.message.text)

                viewHolder.editImage!!.visibility = View.VISIBLE
                val finalViewHolder2 = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder2.editImage)
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })
                return convertView
            } else if (type == LEAD_IMG) {
                var viewHolder: LeadImgHolder? = null
                if (convertView == null) {
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_lead_img, null)
                    viewHolder = LeadImgHolder()
                    viewHolder.headImage = inflaterView.findViewById<View>(R.id.civ_head) as CircleImageView
                    viewHolder.nameText = inflaterView.findViewById<View>(R.id.tv_user_name) as TextView
                    viewHolder.contentImage = inflaterView.findViewById<View>(R.id.tv_content) as DynamicHeightSketchImageView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                viewHolder = convertView!!.tag as LeadImgHolder

                val content = getItem(position) as DuiHuaObject.Content

                ImageLoader.display(
                        viewHolder.headImage,
                        role!![content.message.roleId.toString()]!!.avatar,
                        R.drawable.default_user_head_view
                )

                viewHolder.nameText!!.text = role!![content.message.roleId.toString()]!!.name

                val options = DisplayOptions()
                options.setErrorImage(R.drawable.icon_load_img_fail)
                options.setProcessor(RoundRectImageProcessor(16F))
                options.setDecodeGifImage(true)
                viewHolder.contentImage!!.options = options

                viewHolder.contentImage!!.setShowDownloadProgressEnabled(true)

                val cover = content.message.cover
                if (cover.thumb.height == 0 || cover.thumb.width == 0) {
                    val layoutParams = viewHolder.contentImage!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    viewHolder.contentImage!!.layoutParams = layoutParams
                    viewHolder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                } else {
                    setImageParam(viewHolder.contentImage!!, cover.thumb.width, cover.thumb.height)
                    viewHolder!!.contentImage!!.displayImage(cover.thumb.url)
                }

                viewHolder.editImage!!.visibility = View.VISIBLE
                val finalViewHolder3 = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder3.editImage)
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })

                // Opens the shared photo viewer on this message's original image only, in the same
                // way as the other image rows.
                viewHolder.contentImage!!.setOnClickListener { v ->
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)

                    var intent = Intent(context, SZPhotoViewPagerActivity::class.java)
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }
                return convertView
            } else if (type == ASIDE_TEXT) {
                var viewHolder: AsideTextHolder? = null
                if (convertView == null) {
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_aside_text, null)
                    viewHolder = AsideTextHolder()
                    viewHolder.contentText = inflaterView.findViewById<View>(R.id.tv_content) as TextView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                viewHolder = convertView!!.tag as AsideTextHolder
                val content = getItem(position) as DuiHuaObject.Content

                viewHolder.editImage!!.visibility = View.VISIBLE
                val finalViewHolder4 = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder4.editImage)
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })

                viewHolder.contentText!!.text = FaceParser.getInstance().parse(context, content.message.text)
                return convertView
            } else if (type == ASIDE_IMG) {
                var viewHolder: AsideImgHolder? = null
                if (convertView == null) {
                    val inflaterView = LayoutInflater.from(context).inflate(R.layout.item_duihua_aside_img, null)
                    viewHolder = AsideImgHolder()
                    viewHolder.contentImage = inflaterView.findViewById<View>(R.id.tv_content) as DynamicHeightSketchImageView
                    viewHolder.editImage = inflaterView.findViewById<View>(R.id.iv_edit) as ImageView
                    inflaterView.tag = viewHolder
                    convertView = inflaterView
                }
                viewHolder = convertView!!.tag as AsideImgHolder
                val content = getItem(position) as DuiHuaObject.Content

                viewHolder.editImage!!.visibility = View.VISIBLE
                val finalViewHolder5 = viewHolder
                viewHolder.editImage!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        setEditPosition(position)
                        editPop!!.showAsDropDown(finalViewHolder5.editImage)
                        editPop!!.tvEdit!!.visibility = View.VISIBLE
                    }
                })

                val options = DisplayOptions()
                options.setErrorImage(R.drawable.icon_load_img_fail)
                options.setProcessor(RoundRectImageProcessor(16F))
                options.setDecodeGifImage(true)
                viewHolder.contentImage!!.options = options

                viewHolder.contentImage!!.setShowDownloadProgressEnabled(true)

                val cover = content.message.cover
                if (cover.thumb.height == 0 || cover.thumb.width == 0) {
                    val layoutParams = viewHolder.contentImage!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    viewHolder.contentImage!!.layoutParams = layoutParams
                    viewHolder.contentImage!!.displayResourceImage(R.drawable.icon_load_img_fail)
                } else {
                    setImageParam(viewHolder.contentImage!!, cover.thumb.width, cover.thumb.height)
                    viewHolder!!.contentImage!!.displayImage(cover.thumb.url)
                }

                viewHolder.contentImage!!.setOnClickListener { v ->
                    PhotoViewPagerManager.getInstance().clear()
                    PhotoViewPagerManager.getInstance().imageList.add(content.message.cover.original.url)

                    var intent = Intent(context, SZPhotoViewPagerActivity::class.java)
                    intent.putExtra("bitmaps_index", 0)
                    context!!.startActivity(intent)
                }
                return convertView
            } else if (type == AUDIO_MINE) {
                // audioMsgRender builds or reuses the view and binds the clip. The cast needs that
                // method to return an AudioRenderView, which it does on both paths.
                val view = audioMsgRender(position, convertView, parent, true) as AudioRenderView

                view.editImg!!.visibility = View.VISIBLE
                view.editImg!!.setOnClickListener {
                    setEditPosition(position)
                    editPop!!.showAsDropDown(view.editImg)
                    // Hides the popup's tvEdit for audio rows. Text and image rows set it back to
                    // VISIBLE when their icon is tapped.
                    editPop!!.tvEdit!!.visibility = View.GONE
                }

                return view
            } else if (type == AUDIO_OTHER) {
                val view = audioMsgRender(position, convertView, parent, false) as AudioRenderView

                view.editImg!!.visibility = View.VISIBLE
                view.editImg!!.setOnClickListener {
                    setEditPosition(position)
                    editPop!!.showAsDropDown(view.editImg)
                    editPop!!.tvEdit!!.visibility = View.GONE
                }

                return view
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when the type matched no branch or any step above threw; every exception is
        // printed, and a missing role, a null list or a missing popup shows as an empty row
        // instead of a crash.
        return View(context)
    }

    /**
     * 设置展示图片的大小
     */
    fun setImageParam(imageView: ImageView, width: Int, height: Int) {
        // Caps the larger side at 200dp and keeps the aspect ratio, using integer math with the
        // multiply done before the divide. With dip2px(200) = 400, an 800x600 thumb becomes
        // 400x300 and a 300x900 thumb becomes 133x400. A 500x600 thumb fails the first test
        // because width < height, and gives 333x400. A 300x200 thumb keeps its pixel size.
        val layoutParams = imageView.layoutParams
        // The test width >= height sends square images wider than the cap to this branch. Both
        // sides then become 400 in the example above.
        if (width > DensityUtils.dip2px(context, 200F) && width >= height) {
            layoutParams.width = DensityUtils.dip2px(context, 200F)
            layoutParams.height = DensityUtils.dip2px(context, 200F) * height / width
        } else if (height > DensityUtils.dip2px(context, 200F)){
            layoutParams.width = DensityUtils.dip2px(context, 200F) * width / height
            layoutParams.height = DensityUtils.dip2px(context, 200F)
        } else {
            // Small images keep their thumb size as raw pixels, with no dp scaling.
            layoutParams.width = width
            layoutParams.height = height
        }
        imageView.layoutParams = layoutParams
    }

    /**
     * Builds a new ChatMessage on each bind from the audio URL and length and the role's avatar
     * and name. A missing role throws here, and getView catches it. isMine only matters when a new
     * view is created, because a recycled view keeps the side it was built with.
     */
    private fun audioMsgRender(position: Int, convertView: View?, parent: ViewGroup?, isMine: Boolean): View {
        var chat = ChatMessage()
        val content = list!![position]
        chat.bean.audioUrl = content.message.audio.url
        chat.bean.duration = content.message.audio.length
        chat.bean.user.avatarUrl = role!![content.message.roleId.toString()]!!.avatar
        chat.bean.user.name = role!![content.message.roleId.toString()]!!.name


        var view: AudioRenderView

        if (convertView == null) {
            view = AudioRenderView.createView(context, parent, isMine)
        } else {
            // The cast relies on ListView handing back only views of the same audio type. The
            // blank fallback view is filtered out before this is reached.
            view = convertView as AudioRenderView
        }

        // The view's status comes straight from the message's audio status.
        chat.type = content.message.audio.status
        // A tap on the failure marker fetches the clip again.
        view.messageFailed!!.setOnClickListener(EditClickListener(chat))

        // When playback of the clip starts, chat.type is set to 7 and all rows are rebound. The
        // next getView for this row builds a new ChatMessage whose type is again taken from
        // audio.status.
        view.setBtnImageListener(object : AudioRenderView.ButtonImageListener {
            override fun onImageStart() {
                chat.type = 7
                notifyDataSetChanged()
            }

            override fun onImageStop() {

            }
        })

        // Binds last, after url, duration, user and type are all set on chat.
        view.bindData(chat, context)

        return view
    }
}

/**
 * Each holder is stored as its row's tag. Its fields are filled once at inflation and reused on
 * every later bind of that view. The !! calls in getView assume these lookups found their views.
 */
internal class ConstarTextHolder {  //角色文字
    var headImage: CircleImageView? = null
    var nameText: TextView? = null
    var contentText: TextView? = null
    var editImage: ImageView? = null
}

/**
 * Holds the image in a DynamicHeightSketchImageView under the tv_content id. setImageParam and the
 * zero-dimension fallback size it on each bind.
 */
internal class ConstarImgHolder{   //角色图片
    var headImage: CircleImageView? = null
    var nameText: TextView? = null
    var contentImage: DynamicHeightSketchImageView? = null
    var editImage: ImageView? = null
}


/**
 * Has the same fields as ConstarTextHolder but is filled from the lead layout. Keeping it a
 * separate class keeps the tag casts in getView specific to each view type.
 */
internal class LeadTextHolder{  //主角文字
    var headImage: CircleImageView? = null
    var nameText: TextView? = null
    var contentText: TextView? = null
    var editImage: ImageView? = null
}

/**
 * Has the same fields as ConstarImgHolder, filled from the lead image layout.
 */
internal class LeadImgHolder{   //主角图片
    var headImage: CircleImageView? = null
    var nameText: TextView? = null
    var contentImage: DynamicHeightSketchImageView? = null
    var editImage: ImageView? = null
}


/**
 * Has no avatar or name field, because this layout only shows text and the edit icon.
 */
internal class AsideTextHolder{   //旁白文字
    var contentText: TextView? = null
    var editImage: ImageView? = null
}

/**
 * Has no avatar or name field. The image view uses the same options and sizing as the other image
 * holders.
 */
internal class AsideImgHolder {  //旁白图片
    var contentImage: DynamicHeightSketchImageView? = null
    var editImage: ImageView? = null
}
