/*
 * Sets up the app's shared helpers when the process starts, then ties the push connection to
 * sign-in. PushOnLogin is subscribed to the default EventBus so that each later LoginEvent starts
 * push. A user who is already signed in gets push started at once. AccountManager is initialised
 * before it is asked whether anyone is logged in.
 */
package com.landevan.duihuaedit

import android.app.Application
import com.landevan.duihuaedit.account.bean.LoginEvent
import com.landevan.duihuaedit.common.utils.AudioFileManager
import com.landevan.duihuaedit.common.utils.SpUtils
import com.paiba.app000005.account.AccountManager
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.utils.ToastUtil
import de.greenrobot.event.EventBus
import platform.push.PushStarter

class DuiHuaApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ToastUtil.init(this)
        ImageLoader.init(this)
        SpUtils.init(this)
        AccountManager.init(this)
        AudioFileManager.getInstance().init(this)
        // Guarded by isRegistered because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(PushOnLogin)) {
            EventBus.getDefault().register(PushOnLogin)
        }
        if (AccountManager.getInstance().isLogin) {
            PushStarter.start()
        }
    }

    /** The push connection starts once the user has signed in. */
    object PushOnLogin {
        fun onEventMainThread(event: LoginEvent) {
            PushStarter.start()
        }
    }
}
