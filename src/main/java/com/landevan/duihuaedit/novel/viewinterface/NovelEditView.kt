/*
 * Contract that NovelEditPresenter works through. The view supplies the novel, chapter, type and
 * uuid, the selected role and the pending text, image or audio. It owns the role map, role list
 * and content list, which the presenter changes in place before calling the matching notify
 * method.
 */
package com.landevan.duihuaedit.novel.viewinterface

import com.landevan.duihuaedit.account.bean.ShareInformation
import com.landevan.duihuaedit.novel.bean.DuiHuaObject

interface NovelEditView {
    fun getNovelId(): String
    fun getChapterId(): String
    fun getType(): String
    fun getUUID(): String
    fun getRoleMap(): HashMap<String, DuiHuaObject.Role>
    fun getRoleList(): ArrayList<DuiHuaObject.Role>
    fun getContentList(): ArrayList<DuiHuaObject.Content>
    fun getSelectRole(): DuiHuaObject.Role
    fun getSendText(): String
    fun getSendImg(): String
    fun getAddPosition(): Int
    fun isUpdate(): Boolean
    fun setUpdateStatus(status: Boolean)
    fun setEditStatus(status: Boolean)
    fun getAudioTime(): Int
    /**
     * Null makes an audio upload do nothing.
     */
    fun getAudioPath(): String?
    fun notifyContentChanged()
    fun notifyRoleChanged()
    fun scrollToPosition(position: Int)
    fun selectPositon(position: Int)
    fun clearEditext()
    fun showDialog()
    fun hideDialog()
    fun loadSuccess()
    fun loadFail()
    fun gotoUploadCover(novelId: String?)
    fun gotoPubSuccess(share: ShareInformation?)
}
