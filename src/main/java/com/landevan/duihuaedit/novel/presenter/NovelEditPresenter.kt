/*
 * Drives the dialogue editor through the NovelEditView set by attachView, and every public method
 * returns at once while no view is attached. A chapter opens from its locally saved draft when one
 * exists, otherwise from a /book/chapter_edit request. Both paths go through showChapter, which
 * fills the view's role and content lists in place. Text, image and audio lines are built by
 * newContent and placed by addContent at the view's position. saveDraft and nextStep send the same
 * role and content lists, one locally and one to the server, and a successful save deletes the
 * draft so the next load asks the server again.
 */
package com.landevan.duihuaedit.novel.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.landevan.duihuaedit.account.bean.EditCompleteEvent
import com.landevan.duihuaedit.account.bean.ShareInformation
import com.landevan.duihuaedit.common.utils.AudioFileManager
import com.landevan.duihuaedit.novel.adapter.RoleType
import com.landevan.duihuaedit.novel.bean.DuiHuaObject
import com.landevan.duihuaedit.novel.manager.NovelEditManager
import com.landevan.duihuaedit.novel.viewinterface.NovelEditView
import com.landevan.duihuaedit.personal.UserPicResult
import com.paiba.app000005.common.http.HttpPostRequest
import de.greenrobot.event.EventBus
import platform.http.callback.JsonCallback
import platform.http.error.HttpError
import platform.http.result.HttpResult
import java.io.File

/**
 * The dialogue editor's logic: loads a chapter (or its draft), adds the lines the view hands over,
 * keeps drafts and saves the chapter on the server.
 */
class NovelEditPresenter {
    private var view: NovelEditView? = null

    class SaveResult {
        @JvmField var novelId: String? = null
        @JvmField var shareInformation: ShareInformation? = null
    }

    fun attachView(view: NovelEditView) {
        this.view = view
    }

    /**
     * Draft key shared by loading, saving and the removal after a save; for example, novel 12 and
     * chapter 3 give "12_3".
     */
    private fun draftKey(v: NovelEditView) = v.getNovelId() + "_" + v.getChapterId()

    fun loadData() {
        val v = view ?: return
        val draft = NovelEditManager.getNovelEdit(draftKey(v))
        // A stored draft wins over the server copy and opens without the loading dialog.
        if (!TextUtils.isEmpty(draft)) {
            showChapter(v, JSON.parseObject(draft, DuiHuaObject::class.java))
            return
        }
        val params = HashMap<String, String>()
        params["novel_id"] = v.getNovelId()
        params["chapter_id"] = v.getChapterId()
        params["type"] = v.getType()
        v.showDialog()
        HttpPostRequest("/book/chapter_edit").post(params, object : JsonCallback<DuiHuaObject>() {
            override fun onSuccess(data: DuiHuaObject) {
                showChapter(v, data)
            }

            override fun onFailed(result: HttpResult) {
                super.onFailed(result)
                v.loadFail()
            }

            override fun onError(error: HttpError) {
                super.onError(error)
                v.loadFail()
            }

            // Runs after success, failure or error alike, so the dialog shown above always closes.
            override fun onFinish() {
                super.onFinish()
                v.hideDialog()
            }
        })
    }

    private fun showChapter(v: NovelEditView, data: DuiHuaObject) {
        val roleList = v.getRoleList()
        val roleMap = v.getRoleMap()
        for (role in data.roles) {
            role.selected = if (roleMap.isEmpty()) 1 else 0
            // Inserting at the map's size puts the incoming roles, in order, after the roles
            // already keyed in the map. The first incoming role is selected only when the map
            // started empty, so an empty map and two roles give selected 1, then 0.
            roleList.add(roleMap.size, role)
            roleMap[role.id.toString()] = role
        }
        for (content in data.contents) {
            if (content.type == 3) {
                // 6: cached here and playable; 5: its marker fetches it
                val path = AudioFileManager.getInstance().getLocalPath(content.message.audio.url)
                content.message.audio.status = if (path != null && File(path).exists()) 6 else 5
            }
        }
        // The view's own list is refilled rather than replaced, so anything holding that list sees
        // the loaded lines.
        v.getContentList().clear()
        v.getContentList().addAll(data.contents)
        v.notifyRoleChanged()
        v.notifyContentChanged()
        v.loadSuccess()
    }

    private fun newContent(v: NovelEditView, type: Int, asideType: Int): DuiHuaObject.Content {
        val role = v.getSelectRole()
        val content = DuiHuaObject.Content()
        // With the RoleType.NONEROLE id selected, the line takes asideType and no roleId; any
        // other role gives type and that role's id.
        if (role.id == RoleType.NONEROLE) {
            content.type = asideType
        } else {
            content.type = type
            content.message.roleId = role.id
        }
        return content
    }

    /** Puts the line at the view's position, in place of the line there when updating. */
    private fun addContent(v: NovelEditView, content: DuiHuaObject.Content) {
        val list = v.getContentList()
        // The position is clamped to the list size, so position 7 on 5 lines appends at 5. An
        // update replaces only an existing line, so an update at or past the end inserts instead.
        val position = Math.min(v.getAddPosition(), list.size)
        if (v.isUpdate() && position < list.size) {
            list[position] = content
        } else {
            list.add(position, content)
        }
        // Both flags are reset after every placement, so the next line is a plain insert unless
        // the view sets them again.
        v.setUpdateStatus(false)
        v.setEditStatus(false)
        v.notifyContentChanged()
        v.scrollToPosition(position)
    }

    fun publish() {
        val v = view ?: return
        val content = newContent(v, 1, 101)
        content.message.text = v.getSendText()
        addContent(v, content)
        v.clearEditext()
    }

    fun onUploadFinished() {
        val v = view ?: return
        val pic = JSON.parseObject(v.getSendImg(), UserPicResult::class.java)
        val content = newContent(v, 2, 102)
        content.message.cover.thumb = pic.image
        content.message.cover.original = pic.image
        addContent(v, content)
    }

    fun onAudioLenChanged() {
        val v = view ?: return
        val path = v.getAudioPath() ?: return
        // The line and its role are fixed before the upload starts, so changing the selected role
        // during the upload does not change this line. If the upload fails, no line is added.
        val content = newContent(v, 3, 3)
        val params = HashMap<String, String>()
        params["length"] = v.getAudioTime().toString()
        val files = HashMap<String, File>()
        files["uploadfile"] = File(path)
        v.showDialog()
        HttpPostRequest("/upload/audio").post(params, files, object : JsonCallback<DuiHuaObject.Audio>() {
            override fun onSuccess(data: DuiHuaObject.Audio) {
                // the recorded file becomes the cached copy of its URL
                File(path).renameTo(File(AudioFileManager.getInstance().getLocalPath(data.url)))
                data.status = 6
                content.message.audio = data
                addContent(v, content)
            }

            override fun onFinish() {
                super.onFinish()
                v.hideDialog()
            }
        })
    }

    /**
     * Roles whose id is RoleType.NEWROLE or RoleType.NONEROLE are left out of both the draft and
     * the saved chapter.
     */
    private fun createdRoles(v: NovelEditView) =
            ArrayList(v.getRoleList().filter { it.id != RoleType.NEWROLE && it.id != RoleType.NONEROLE })

    fun saveDraft() {
        val v = view ?: return
        val draft = DuiHuaObject()
        draft.roles = createdRoles(v)
        draft.contents = v.getContentList()
        NovelEditManager.saveNovelEdit(draftKey(v), JSON.toJSONString(draft))
    }

    fun nextStep() {
        val v = view ?: return
        val params = HashMap<String, String>()
        params["novel_id"] = v.getNovelId()
        params["uuid"] = v.getUUID()
        params["chapter_id"] = v.getChapterId()
        params["type"] = v.getType()
        params["roles"] = JSON.toJSONString(createdRoles(v))
        params["contents"] = JSON.toJSONString(v.getContentList())
        v.showDialog()
        HttpPostRequest("/book/save_chapter").post(params, object : JsonCallback<SaveResult>() {
            override fun onSuccess(data: SaveResult) {
                // Dropping the draft here means a later loadData fetches the saved chapter; on
                // failure the draft stays and only the dialog closes.
                NovelEditManager.removeNovelEdit(draftKey(v))
                EventBus.getDefault().post(EditCompleteEvent())
                // a new novel, or an edit of the novel itself, goes on to its cover and name
                if (TextUtils.isEmpty(v.getNovelId()) || v.getType() == "0") {
                    v.gotoUploadCover(data.novelId)
                } else {
                    v.gotoPubSuccess(data.shareInformation)
                }
            }

            override fun onFinish() {
                super.onFinish()
                v.hideDialog()
            }
        })
    }
}
