package com.landevan.duihuaedit.novel.adapter

import android.view.View
import com.landevan.duihuaedit.common.utils.AudioFileManager
import com.landevan.duihuaedit.novel.bean.ChatMessage
import de.greenrobot.event.EventBus

/**
 * Holds the one message it was built for, so each message needs its own listener instance.
 */
class EditClickListener(val message:ChatMessage):View.OnClickListener{
    override fun onClick(v: View) {
        // only a message in state 5 is switched to state 4 and posted as a play request
        if (message.type == 2){
        } else if (message.type == 5){
            message.type = 4
            // The state is set before posting, so subscribers see it already as 4.
            EventBus.getDefault().post(AudioFileManager.PlayRequest(message.bean.audioUrl, message))
        }
    }
}
