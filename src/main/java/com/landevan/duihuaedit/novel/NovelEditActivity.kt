/*
 * An Android screen for writing a chapter as a list of dialogue entries, where each entry is text,
 * a picture or a voice clip spoken by a chosen role. Button clicks, edit popups, photo uploads and
 * voice recordings only set view state (the selected role, the typed text, the uploaded file JSON,
 * the audio length and addPosition). They then call NovelEditPresenter, which reads that state
 * back through the NovelEditView getters and changes contentList and roleList, which the activity
 * shares with the presenter and both adapters. Roles come back from CreateRoleActivity through
 * onActivityResult. The end of a recording reaches the UI thread as messages on the static
 * uiHandler.
 */
package com.landevan.duihuaedit.novel

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bmy.bmynovel.R
import com.paiba.app000005.account.AccountManager
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.account.bean.ShareInformation
import com.landevan.duihuaedit.common.utils.AudioFileUtils
import com.landevan.duihuaedit.common.utils.DialogUtils
import com.landevan.duihuaedit.common.utils.SoftKeyboardStateHelper
import com.landevan.duihuaedit.common.widget.FaceRelativeLayout
import com.landevan.duihuaedit.common.widget.LoadFailView
import com.landevan.duihuaedit.novel.adapter.NovelEditAdapter
import com.landevan.duihuaedit.novel.adapter.RoleAdapter
import com.landevan.duihuaedit.novel.adapter.RoleType
import com.landevan.duihuaedit.novel.audio.AudioPlayer
import com.landevan.duihuaedit.novel.audio.AudioRecordHandler
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import com.landevan.duihuaedit.novel.presenter.NovelEditPresenter
import com.landevan.duihuaedit.novel.viewinterface.NovelEditView
import com.landevan.duihuaedit.personal.UserPicResult
import platform.http.callback.JsonCallback
import platform.photo.picker.PhotoPicker
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * The activity is the view side of NovelEditPresenter, the touch listener for the record button,
 * and a proximity-sensor listener that switches the audio output while a clip plays.
 */
class NovelEditActivity : SZBaseActivity(), SensorEventListener ,View.OnTouchListener,NovelEditView{
    /**
     * The thread that runs the AudioRecordHandler; a new one is created and started on every
     * ACTION_DOWN of the record button.
     */
    private var audioRecorderThread: Thread? = null
    private var soundVolumeDialog: Dialog? = null
    /**
     * Set to true only by doFinishRecordAudio, once a recording has hit its 60 second cap, and
     * cleared again on the next ACTION_DOWN.
     */
    var isMaxRecord = false

    /**
     * Index in contentList where the presenter puts the next text, picture or voice entry: the
     * list size when appending, the tapped position when editing, or position + 1 after the edit
     * popup's edit action.
     */
    private var addPosition: Int = 0
    var haveShowGuide: Boolean = false
    /**
     * Index into roleList of the highlighted role; it starts at 0, which is the NEWROLE tile until
     * a role has been created.
     */
    private var roleSelectPosition: Int = 0
    /**
     * isEdit and isUpdate mark that the next entry replaces or is inserted at a chosen position
     * rather than appended; the presenter can clear them through setEditStatus and
     * setUpdateStatus.
     */
    var isEdit = false
    private var sensor: Sensor? = null
    private var sensorManager: SensorManager? = null
    var audioLen = 0
    private var soundVolumeText: TextView? = null
    private var soundVolumeLayout: RelativeLayout? = null
    private var isUpdate = false
    /**
     * File path of the most recent recording, handed to the presenter through getAudioPath.
     */
    private var audioSavePath: String? = null
    private var audioRecorderInstance: AudioRecordHandler? = null
    private var isAudio = false
    /**
     * NONEROLE (0) and NEWROLE (-1) are sent to CreateRoleActivity as role_id and compared with
     * the role_id it returns, to tell a first role from later new roles.
     */
    val NONEROLE: Long = 0
    private var soundVolumeImg: ImageView? = null
    /**
     * Finger y position at ACTION_DOWN; y2 is the latest y, so y1 - y2 is how far the finger has
     * slid up.
     */
    protected var y1 = 0f
    var y2 = 0f
    private val ivBack: ImageButton by ViewFinder.find(this, R.id.common_title_bar_left_button)
    private val rightText: TextView by ViewFinder.find(this, R.id.common_title_bar_right_text_view)
    private val tvTitle: TextView by ViewFinder.find(this, R.id.common_title_bar_title_text_view)
    private val listview: ListView by ViewFinder.find(this, R.id.listview)
    private val ivUploadImg: ImageView by ViewFinder.find(this, R.id.iv_upload_img)
    private val roleRecyler: RecyclerView by ViewFinder.find(this, R.id.recycler_view)
    private val mFaceRelativeLayout: FaceRelativeLayout by ViewFinder.find(this, R.id.FaceRelativeLayout)
    private val editText: EditText by ViewFinder.find(this, R.id.ed_dis_detail)
    private val send: TextView by ViewFinder.find(this, R.id.bt_dis_detail_pub)
    private val loadFail: LoadFailView by ViewFinder.find(this, R.id.load_fail)
    private val ivAudio: ImageView by ViewFinder.find(this, R.id.btn_audio)
    private val recordAudioBtn: Button by ViewFinder.find(this, R.id.record_voice_btn)


    /**
     * Both adapters get the same list and map objects that the presenter reads and writes through
     * the getters, so any change to them only shows after a notify call.
     */
    private var contentAdapter: NovelEditAdapter = NovelEditAdapter()
    private var roleAdapter: RoleAdapter = RoleAdapter()

    private var novelId = ""
    private var chapterId = ""

    private var contentList: ArrayList<DuiHuaObject.Content> = ArrayList<DuiHuaObject.Content>()
    /**
     * Created roles keyed by the string form of their id; its size is also the number of created
     * roles, which decides where a new role is inserted in roleList.
     */
    private var roleMap = HashMap<String, DuiHuaObject.Role>()
    /**
     * Created roles come first, followed by the NEWROLE and NONEROLE tiles that initData adds, so
     * a size of 2 means that no role has been created yet.
     */
    private var roleList = ArrayList<DuiHuaObject.Role>()

    val NEWROLE = -1L

    /**
     * JSON text of the last successful picture upload response, read by the presenter through
     * getSendImg.
     */
    private var fileString = ""

    private var presenter = NovelEditPresenter()
    /**
     * Mirror of the edit field, updated on every text change and read by the presenter through
     * getSendText.
     */
    private var sendString = ""
    /**
     * Random id made for a new novel, or when edit_type is "1"; otherwise it stays empty.
     */
    private var uuid = ""
    private var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        // showLoadingDialog and hideLoadingDialog come from SZBaseActivity and are used in pairs
        // around uploads, in the same way as showDialog and hideDialog.
        setBaseFeatureEnabled(false)
        // The presenter is attached before initData and initView, because initView may call
        // presenter.loadData straight away.
        presenter.attachView(this)
        initData()
        initView()
        initAudioHandler();
        initAudioSensor();
    }


    /**
     * The listener is registered here and unregistered in onDestroy; onSensorChanged reacts only
     * while AudioPlayer is playing.
     */
    private fun initAudioSensor() {
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * Builds the full-screen dialog once. onTouch later reuses it for the volume meter, the
     * slide-to-cancel background, and the too-short tip.
     */
    private fun initSoundVolumeDlg() {
        soundVolumeDialog = Dialog(this, R.style.SoundVolumeStyle)
        soundVolumeDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        soundVolumeDialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        soundVolumeDialog!!.setContentView(R.layout.tt_sound_volume_dialog)
        soundVolumeDialog!!.setCanceledOnTouchOutside(true)
        soundVolumeImg = soundVolumeDialog!!.findViewById<View>(R.id.sound_volume_img) as ImageView
        soundVolumeLayout = soundVolumeDialog!!.findViewById<View>(R.id.sound_volume_bk) as RelativeLayout
        soundVolumeText = soundVolumeDialog!!.findViewById<View>(R.id.sound_volume_text) as TextView
    }

    fun showGuide() {

    }

    /**
     * All three extras must be present: assigning a missing one to these non-null String fields
     * throws.
     */
    fun initData() {

        novelId = intent.getStringExtra("novel_id")
        chapterId = intent.getStringExtra("chapter_id")
        type = intent.getStringExtra("edit_type")
        // The two fixed tiles are added in this order and stay at the end of roleList, because
        // created roles are inserted at index roleMap.size, in front of them.
        val defaultRole = DuiHuaObject.Role().apply {
            id = RoleType.NEWROLE
        }
        val noneRole = DuiHuaObject.Role().apply {
            id = RoleType.NONEROLE
            selected = 0
        }
        roleList.add(defaultRole)
        roleList.add(noneRole)
    }

    /**
     * With no novel_id the screen starts a new novel: it makes a uuid and opens CreateRoleActivity
     * at once with request code 100, so the first role is created before anything is written.
     * Otherwise it loads the existing content through the presenter.
     */
    fun initView() {
        if (TextUtils.isEmpty(novelId)) {
            uuid = UUID.randomUUID().toString()
            val intent = Intent(this, CreateRoleActivity::class.java)

            intent.putExtra("role_head", " ")
            intent.putExtra("role_id", NEWROLE)
            intent.putExtra("role_name", " ")
            intent.putExtra("role_num", roleMap.size)
            startActivityForResult(intent, 100)

        } else {
            if(type=="1"){
                uuid = UUID.randomUUID().toString()
            }
            presenter.loadData()
            showGuide()
        }


        // Toggles between typing and voice input: voice mode hides the keyboard, the face panel,
        // the text field and the face button, and shows the hold-to-talk button; isAudio flips on
        // each click.
        ivAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isAudio) {
                    ivAudio.setImageResource(R.drawable.icon_audio)
                    editText.visibility = View.VISIBLE
                    recordAudioBtn.visibility = View.GONE
                    findViewById<View>(R.id.btn_face).visibility = View.VISIBLE
                } else {
                    hideKeyboard()
                    mFaceRelativeLayout.hideFace()
                    ivAudio.setImageResource(R.drawable.icon_keybord)
                    editText.visibility = View.GONE
                    recordAudioBtn.visibility = View.VISIBLE
                    findViewById<View>(R.id.btn_face).visibility = View.GONE
                }
                isAudio = !isAudio
            }

        })

        // Every touch on the record button goes to onTouch below.
        recordAudioBtn.setOnTouchListener(this)

        mFaceRelativeLayout.setOnhideSoftKeyboardListener(object : FaceRelativeLayout.OnHideSoftKeyboardListener {
            override fun onHideSoftKeyboard() {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }

            override fun onFaceInput(ss: SpannableString) {
            }
        })

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                back()
            }

        })

        editText.hint = "创作内容（不得少于5条）"

        tvTitle.text = "编辑"
        rightText.text = "下一步"
        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "Next step" needs at least five entries; below that a toast says that content
                // may not be fewer than 5 entries, matching the hint that notifyContentChanged
                // switches.
                if(contentList.size < 5){
                    ToastUtil.show("内容不得少于5条")
                }else {
                    presenter.nextStep()
                }
            }

        })

        contentAdapter.setContext(this)
        // Lead id 1 is the id onActivityResult gives the first role created while roleList still
        // holds only the two fixed tiles.
        contentAdapter.setLeadId(1L)
        contentAdapter.setList(contentList)
        contentAdapter.setRole(roleMap)
        contentAdapter.initEditPop()
        listview.adapter = contentAdapter

        val roleLayoutManager = LinearLayoutManager(this)
        roleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        roleRecyler.layoutManager = roleLayoutManager
        roleAdapter.setList(roleList)
        roleRecyler.adapter = roleAdapter

        // Tapping the NEWROLE tile opens CreateRoleActivity, tapping the selected role does
        // nothing, and tapping any other role moves the selection to it.
        roleAdapter!!.setOnItemClickListener(object : RoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val roleId = roleList!!.get(position).id
                if (roleId == RoleType.NEWROLE) {

                    val intent = Intent(this@NovelEditActivity, CreateRoleActivity::class.java)
                    intent.putExtra("role_head", " ")
                    // The role_id sent decides the id the returned role gets: NEWROLE (-1) while
                    // no role exists yields id 1, NONEROLE (0) afterwards yields the current time
                    // in milliseconds.
                    if (roleList.size == 2) {
                        intent.putExtra("role_id", NEWROLE)
                    } else {
                        intent.putExtra("role_id", NONEROLE)
                    }
                    intent.putExtra("role_num", roleMap.size)
                    intent.putExtra("role_name", " ")
                    startActivityForResult(intent, 100)
                }else if (roleId == roleList!![roleSelectPosition].id) {

                } else {
                    // The new selection is set before the old one is cleared, and
                    // roleSelectPosition is updated afterwards, so the old index is still valid
                    // when it is cleared.
                    roleList!![position].selected = 1
                    roleList!![roleSelectPosition].selected = 0
                    roleSelectPosition = position
                    roleAdapter!!.notifyDataSetChanged()
                }
            }
        })

        // A long press on a created role reopens CreateRoleActivity with its current avatar, name
        // and real id, so the result takes the update branch of onActivityResult; the two fixed
        // tiles ignore long presses.
        roleAdapter!!.setOnItemLongClickListener(object : RoleAdapter.OnItemLongClickListener {
            override fun onItemLongClick(view: View, position: Int) {
                val roleId = roleList!!.get(position).id

                if (roleId == RoleType.NONEROLE || roleId == RoleType.NEWROLE) {
                    return
                }
                val intent = Intent(this@NovelEditActivity, CreateRoleActivity::class.java)
                intent.putExtra("role_num", roleMap.size)
                intent.putExtra("role_head", roleList!![position].avatar)
                intent.putExtra("role_id", roleId)
                intent.putExtra("role_name", roleList!![position].name)
                startActivityForResult(intent, 100)

            }
        })

        ivUploadImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "No role yet" is detected as the NEWROLE tile being selected while roleList
                // holds only the two fixed tiles; the send button and onTouch use the same check.
                if (roleList[roleSelectPosition].id == RoleType.NEWROLE && roleList!!.size == 2) {
                    ToastUtil.show("请创建角色")
                } else {
                    PhotoPicker.pick(this@NovelEditActivity)
                }
            }

        })

        send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (roleList[roleSelectPosition].id == RoleType.NEWROLE && roleList!!.size == 2) {
                    ToastUtil.show("请创建角色")
                } else if (!TextUtils.isEmpty(editText.text.toString())) {

                    // A plain send appends, so the target is the current end of contentList; in
                    // edit or update mode the position set by the edit popup is kept.
                    if (!isUpdate && !isEdit) {
                        addPosition = contentList.size
                    }

                    // The presenter reads the selected role, sendString and addPosition from the
                    // getters; an empty field sends nothing.
                    presenter.publish()

                }
            }

        })

        loadFail.setReloadListener(object : LoadFailView.OnReloadListener {
            override fun onReload() {
                presenter.loadData()
            }
        })

        listview.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard()
            }

            // Returning false lets the list still scroll and take clicks after the keyboard is
            // hidden.
            false
        }

        // When the keyboard opens while not editing, the list jumps to its end 300 ms later, so
        // the last entries stay visible above the input bar.
        SoftKeyboardStateHelper(findViewById(R.id.rl_root)).setOnSoftKeyboardListener(object : SoftKeyboardStateHelper.OnSoftKeyboardListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                if (!isEdit) {
                    object : Handler() {}.postDelayed(object : Runnable {
                        override fun run() {
                            listview.setSelection(contentList.size)
                        }
                    }, 300)
                }
            }

            override fun onSoftKeyboardClosed() {

            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                sendString = editText.text.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Callbacks from the adapter's edit popup; each of them only sets addPosition and the edit
        // flags, and the actual change happens on the next send, upload or recording.
        contentAdapter.setEditListener(object : NovelEditAdapter.EditListener {
            // Replaces the entry at position: for types 102 and 2 a new picture is picked;
            // otherwise the keyboard opens, types 101 and 1 prefill the field with the old text,
            // and the list scrolls back to the entry 300 ms later.
            override fun shangCha(position: Int) {
                isEdit = true
                addPosition = position
                isUpdate = true

                if (contentList.get(position).type == 102 || contentList.get(position).type == 2) {
                    PhotoPicker.pick(this@NovelEditActivity)

                } else {
                    showKeybord()

                    if (contentList.get(position).type == 101 || contentList.get(position).type == 1) {
                        editText.setText(contentList.get(position).message.text)
                    }

                    editText.postDelayed(object : Runnable {
                        override fun run() {
                            listview.setSelection(position)
                        }
                    }, 300);

                }
            }

            // This action removes the entry at once and refreshes the list and the hint, with no
            // presenter call.
            override fun xiaCha(position: Int) {
                contentList.removeAt(position)
                notifyContentChanged()
            }

            // Inserts in front of the tapped entry: for position 3 the next entry goes to index 3
            // and the old entry moves to 4.
            override fun delete(position: Int) {
                isEdit = true
                showKeybord()
                addPosition = position
            }

            // Inserts after the tapped entry: for position 3 the next entry goes to index 4.
            override fun edit(position: Int) {
                isEdit = true
                showKeybord()
                addPosition = position + 1
            }

        })

        initSoundVolumeDlg()
    }

    /**
     * With no entries and no created roles the screen just closes; otherwise a dialog asks whether
     * to save, where one button saves a draft through the presenter before finishing and the other
     * finishes without saving.
     */
    fun back() {
                if (contentList.size == 0 && roleMap.size == 0) {
                    finish()
                } else {
                    DialogUtils.showConfirm(this, "", "是否保存？", DialogInterface.OnClickListener { di, i ->
                        presenter.saveDraft()
                        finish()
                    },
                            DialogInterface.OnClickListener { di, i ->
                                finish()
                            })
            }
    }

    /**
     * Runs 300 ms later on the UI thread, then focuses the field and asks the input method to show
     * the keyboard.
     */
    fun showKeybord(){
        editText.postDelayed(object :Runnable{
            override fun run() {
                editText.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            }
        }, 300)
    }

    /**
     * Result code 200 carries a role from CreateRoleActivity. Any other result with data is
     * treated as a photo-picker result, and a result without data clears the edit flags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200) {
            showGuide()
            val roleId = data!!.getLongExtra("role_id", 0)
            val roleName = data.getStringExtra("role_name")
            val roleHead = data.getStringExtra("role_head")

            val role = DuiHuaObject.Role()

            // A role_id of NEWROLE or NONEROLE means a new role. For example, with no created
            // roles it is inserted at index 0 and selected, so roleList becomes [role, NEWROLE
            // tile, NONEROLE tile].
            if (roleId == NEWROLE || roleId == NONEROLE) {
                if (roleId == NEWROLE) {
                    role.id = 1
                } else {
                    role.id = System.currentTimeMillis()
                }

                // The old tile is cleared before roleSelectPosition moves, and roleMap.size is
                // read before the put below, so both the insert index and the new selection equal
                // the old role count.
                roleList[roleSelectPosition].selected = 0
                roleSelectPosition = roleMap.size
                role.name = roleName
                role.avatar = roleHead
                role.selected = 1
                roleList.add(roleMap.size, role)
                roleMap[role.id.toString()] = role
            } else {
                // An edit of an existing role renames it and changes its avatar in place, which is
                // why the content adapter is refreshed too: entries show roles through the shared
                // roleMap, and the edited role is also selected.
                if (roleMap.containsKey(roleId.toString())) {
                    for (i in 0..roleList.size - 1) {
                        val role = roleList[i]
                        if (role.id == roleId) {
                            role.name = roleName
                            role.avatar = roleHead
                            roleList[roleSelectPosition].selected = 0
                            role.selected = 1
                            roleSelectPosition = i
                            contentAdapter.notifyDataSetChanged()
                        }
                    }

                }
            }

            roleAdapter.notifyDataSetChanged()
        } else {
            // Only the first picked path is uploaded, as multipart field uploadfile with
            // type=file, under the loading dialog; onFinish hides the dialog whether or not the
            // upload succeeded.
            if (data != null) {
                PhotoPicker.handleResult(requestCode, resultCode, data, object : PhotoPicker.PhotoPickerCallback {
                    override fun onPicked(paths: List<String>) {
                        val bean = HashMap<String, String>()
                        bean.put("type", "file")
                        val file = File(paths.get(0))
                        val file1 = HashMap<String, File>()
                        file1.put("uploadfile", file)

                        showLoadingDialog()

                        HttpPostRequest("/upload/user_pic").post(bean, file1, object : JsonCallback<UserPicResult>() {
                            override fun onSuccess(data: UserPicResult) {
                                // The whole upload response is stored as JSON and read by the
                                // presenter through getSendImg during onUploadFinished.
                                fileString = JSON.toJSONString(data)

                                if (!isUpdate && !isEdit) {
                                    addPosition = contentList.size
                                }

                                presenter.onUploadFinished()
                            }

                            override fun onFinish() {
                                super.onFinish()
                                hideLoadingDialog()
                            }
                        })


                    }
                })

            } else {
                // Picking was cancelled, so the pending replace or insert from the edit popup is
                // dropped and the next entry appends again.
                isUpdate = false
                isEdit = false
            }
        }
    }

    override fun getNovelId(): String {
        return novelId
    }

    override fun getChapterId(): String {
        return chapterId
    }

    override fun getRoleMap(): HashMap<String, DuiHuaObject.Role> {
        return roleMap
    }

    override fun getRoleList(): ArrayList<DuiHuaObject.Role> {
        return roleList
    }

    override fun getContentList(): ArrayList<DuiHuaObject.Content> {
        return contentList
    }

    /**
     * Called by the presenter after changing contentList. At five or more entries the hint drops
     * the minimum-count reminder.
     */
    override fun notifyContentChanged() {
        contentAdapter.notifyDataSetChanged()

        if(contentList.size>=5){
            editText.setHint("创作内容")
        }else{
            editText.setHint("创作内容（不得少于5条）")
        }
    }

    override fun notifyRoleChanged() {
        roleAdapter.notifyDataSetChanged()
    }

    override fun scrollToPosition(position: Int) {
        listview.smoothScrollToPosition(position)
    }

    override fun getAddPosition(): Int {
        return addPosition
    }

    override fun showDialog() {
        showLoadingDialog()
    }

    override fun hideDialog() {
        hideLoadingDialog()
    }

    /**
     * May return one of the fixed tiles; the send, upload and record paths check for the NEWROLE
     * tile with no created roles first.
     */
    override fun getSelectRole(): DuiHuaObject.Role {
        return roleList.get(roleSelectPosition)
    }

    override fun getSendText(): String {
        return sendString
    }

    override fun getSendImg(): String {
        return fileString
    }

    override fun loadSuccess() {
        rightText.visibility = View.VISIBLE
        loadFail.visibility = View.GONE
    }

    override fun loadFail() {
        rightText.visibility = View.INVISIBLE
        loadFail.visibility = View.VISIBLE
    }

    override fun clearEditext() {
        editText.setText("")
    }

    override fun gotoUploadCover(novelId: String?) {

        val intent = Intent(this, UploadCoverActivity::class.java)
        intent.putExtra("novel_id", novelId)
        intent.putExtra("type",type)
        startActivity(intent)
        finish()
    }

    override fun gotoPubSuccess(share: ShareInformation?) {
        val intent = Intent(this, NovelPubSuccessActivity::class.java)
        intent.putExtra("share", share as Serializable?)
        startActivity(intent)
        ToastUtil.show("发布成功")
        finish()
    }

    override fun getUUID(): String {
        return uuid
    }

    override fun setUpdateStatus(status: Boolean) {
        isUpdate = status
    }

    override fun isUpdate(): Boolean {
        return isUpdate
    }

    /**
     * The hardware back key goes through the same save prompt as the title bar back button and is
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?):Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }

    }

    override fun selectPositon(position: Int) {
        listview.setSelection(position)
    }

    override fun getType() = type

    /**
     * Drives hold-to-talk: ACTION_DOWN starts a recording, ACTION_MOVE shows cancel when the
     * finger slides up more than 180 px, and ACTION_UP stops the recording and decides whether to
     * keep it. Returns true only when the touch is refused, so the button's own pressed handling
     * still runs otherwise.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.record_voice_btn) {

            if(roleList[roleSelectPosition].id == RoleType.NEWROLE && roleList.size == 2){
                ToastUtil.show("请创建角色")
                return true
            }

            // The NONEROLE tile cannot record; a toast says that narration does not support voice.
            if (roleList[roleSelectPosition].id == RoleType.NONEROLE ){
                ToastUtil.show("旁白不支持语音")
                return true
            }

            // Any playing clip is stopped first. Recording runs on its own thread until
            // isRecording is set to false on ACTION_UP or when the cap is reached.
            if (event.action == MotionEvent.ACTION_DOWN) {
                isMaxRecord = false
                if (AudioPlayer.getInstance().isPlaying) {
                    AudioPlayer.getInstance().stop()
                }
                y1 = event.y
                recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_pressed)
                recordAudioBtn.setText("松开 结束")
                soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_01)
                soundVolumeImg!!.visibility = View.VISIBLE
                soundVolumeText!!.visibility = View.GONE
                soundVolumeLayout!!.setBackgroundResource(R.drawable.tt_sound_volume_default_bk)
                soundVolumeDialog!!.show()


                audioSavePath = AudioFileUtils.getAudioPath(AccountManager.getInstance().userId)
                audioRecorderInstance = AudioRecordHandler(audioSavePath)

                audioRecorderThread = Thread(audioRecorderInstance)
                audioRecorderInstance!!.isRecording = true
                audioRecorderThread!!.start()

            } else if (event.action == MotionEvent.ACTION_MOVE) {
                y2 = event.y

                // For example, with y1 = 900 and y2 = 700 the finger is 200 px up, which is past
                // 180, so the cancel background shows.
                if (y1 - y2 > 180) {
                    soundVolumeImg!!.visibility = View.GONE
                    soundVolumeLayout!!.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk)
                } else {
                    soundVolumeImg!!.visibility = View.VISIBLE
                    soundVolumeLayout!!.setBackgroundResource(R.drawable.tt_sound_volume_default_bk)
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                var wasRecording = isMaxRecord
                y2 = event.y
                // Clearing the flag is the only stop signal this code gives the recording thread;
                // it does not join the thread.
                if (audioRecorderInstance!!.isRecording) {
                    audioRecorderInstance!!.isRecording = false
                }


                if (soundVolumeDialog!!.isShowing) {
                    soundVolumeDialog!!.dismiss()
                }


                recordAudioBtn.setBackgroundResource(R.drawable.tt_pannel_btn_voiceforward_normal)
                recordAudioBtn.setText("按住 说话")

                // A release more than 180 px above the press point discards the recording: no
                // message is posted and the clip never reaches the presenter.
                if (y1 - y2 <= 180) {


                    // Clips from 0.5 s up to below 60 s are kept; shorter ones show the too-short
                    // tip instead.
                    if (audioRecorderInstance!!.duration >= 0.5) {

                        // A clip already capped at 60 s was ended by doFinishRecordAudio, so
                        // nothing more is posted here.
                        if (audioRecorderInstance!!.duration < 60) {
                            // Message 1 reaches onRecordVoiceEnd on the UI thread 200 ms later,
                            // carrying the duration.
                            val msg = uiHandler.obtainMessage()
                            //指定消息码
                            msg.what = 1
                            msg.obj = audioRecorderInstance!!.duration
                            //发送消息，并延迟200毫秒执行
                            uiHandler.sendMessageDelayed(msg, 200)
                        }


                    } else {//说话时间太短
                        // The same dialog is reused with the short-tip background and shown again
                        // right after being dismissed above.
                        soundVolumeImg!!.visibility = View.GONE
                        soundVolumeLayout!!.setBackgroundResource(R.drawable.tt_sound_volume_short_tip_bk)
                        soundVolumeDialog!!.show()

                        // The Timer runs on a background thread. The task ends its timer after one
                        // run, so each short press leaves at most one pending dismissal, about 700
                        // ms later, and no thread behind.
                        val timer = Timer()

                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                if (soundVolumeDialog!!.isShowing) {
                                    soundVolumeDialog!!.dismiss()
                                }

                                timer.cancel()
                            }
                        }, 700)

                    }
                }
            }
        }
        return false
    }

    /**
     * Ends a recording that hit the cap: it stops the thread and the dialog, fixes duration at 60,
     * and adds the clip at once. That duration makes the later ACTION_UP skip its own end message.
     * Any exception is printed and ignored.
     */
    fun doFinishRecordAudio() {
        try {
            if (audioRecorderInstance!!.isRecording) {
                audioRecorderInstance!!.isRecording = false
            }
            if (soundVolumeDialog!!.isShowing) {
                soundVolumeDialog!!.dismiss()
            }

            audioRecorderInstance!!.duration = 60
            onRecordVoiceEnd(60)
            isMaxRecord = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //录音
    fun onReceiveEllipseTime(ellipse: Int) {
        soundVolumeImg!!.visibility = View.GONE
        soundVolumeText!!.visibility = View.VISIBLE
        soundVolumeText!!.text = "" + ellipse.toString()
    }

    //录音
    //更新音量图标
    private fun onReceiveMaxVolume(voiceValue: Int) {
        // Chooses one of seven meter images by range. For example, a value of 1500 is above 1200
        // and below 2400, so it shows tt_sound_volume_04.
        val db = voiceValue.toDouble()

        if (db < 200.0) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_01)
        } else if (db > 200.0 && voiceValue < 600) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_02)
        } else if (db > 600.0 && voiceValue < 1200) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_03)
        } else if (db > 1200.0 && voiceValue < 2400) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_04)
        } else if (db > 2400.0 && voiceValue < 10000) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_05)
        } else if (db > 10000.0 && db < 28000.0) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_06)
        } else if (db > 28000.0) {
            soundVolumeImg!!.setImageResource(R.drawable.tt_sound_volume_07)
        }
    }

    //更新提交文字的语音秒数
    private fun onRecordVoiceEnd(audioLen: Int) {

        // A recording that is not replacing or inserting appends to the end of contentList.
        if (!isUpdate && !isEdit) {
            addPosition = contentList.size
        }

        // The presenter reads this length and audioSavePath through getAudioTime and getAudioPath
        // during onAudioLenChanged.
        this.audioLen = audioLen

        presenter.onAudioLenChanged()
    }

    override fun getAudioTime(): Int {
        return audioLen
    }

    override fun getAudioPath(): String? {
        return audioSavePath
    }

    override fun setEditStatus(status:Boolean) {
        isEdit = status
    }

    //录音
    protected fun initAudioHandler() {
        // Replaces the static handler on every onCreate, so messages posted through
        // NovelEditActivity.uiHandler reach the newest instance; posting before the first
        // assignment throws, since the property is lateinit.
        uiHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // 录音结束，obj 为录音秒数
                    1 -> onRecordVoiceEnd(msg.obj as Int)
                    // 音量变化
                    3 -> onReceiveMaxVolume(msg.obj as Int)
                    // 达到最长录音时间
                    4 -> doFinishRecordAudio()
                    // Shows the number carried in the message in place of the volume image.
                    5 -> onReceiveEllipseTime(msg.obj as Int)
                }
            }
        }
    }

    /**
     * Only acts while a clip plays: a reading equal to the sensor's maximum range switches
     * AudioPlayer to MODE_NORMAL, and any lower reading switches it to MODE_IN_CALL. Exceptions
     * are swallowed.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        try {
            if (!AudioPlayer.getInstance().isPlaying)
                return

            val range = event!!.values[0]
            if (sensor != null && range == sensor!!.maximumRange) {
                AudioPlayer.getInstance().switchMode(AudioManager.MODE_NORMAL, this)
            } else {
                AudioPlayer.getInstance().switchMode(AudioManager.MODE_IN_CALL, this)
            }

        } catch (e: Exception) {

        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.getInstance().stop()
    }

    /**
     * Unregisters the proximity listener added in initAudioSensor.
     */
    override fun onDestroy() {
        super.onDestroy()
        sensorManager!!.unregisterListener(this)
    }

    companion object {

        /**
         * Static, so code outside an instance can post recording messages; see initAudioHandler
         * for the codes.
         */
        lateinit var uiHandler: Handler
    }

}
