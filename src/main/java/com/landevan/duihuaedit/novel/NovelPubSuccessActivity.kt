/*
 * Shows the publish-success screen and reads a ShareInformation from the launching intent's
 * "share" extra. It makes the close icon finish the activity and the copy button place the share
 * text on the clipboard. The other share views are bound but get no listeners here.
 */
package com.landevan.duihuaedit.novel

import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ToastUtil
import com.paiba.app000005.common.utils.ViewFinder
import com.landevan.duihuaedit.account.bean.ShareInformation

class NovelPubSuccessActivity : SZBaseActivity() {

    private val ivClose: ImageView by ViewFinder.find(this, R.id.iv_close)

    private val tv_share_qq: TextView by ViewFinder.find(this, R.id.tv_share_qq)

    private val tv_share_kongjian: TextView by ViewFinder.find(this, R.id.tv_share_kongjian)

    private val tv_share_pengyou: TextView by ViewFinder.find(this, R.id.tv_share_pengyou)

    private val tv_share_weixin: TextView by ViewFinder.find(this, R.id.tv_share_weixin)

    private val tv_share_weibo: TextView by ViewFinder.find(this, R.id.tv_share_weibo)

    private val tv_share_fuzhi: TextView by ViewFinder.find(this, R.id.tv_share_fuzhi)

    private var shareInformation: ShareInformation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pub_success)
        this.initData()
        this.initListener()
    }

    private fun initData(){
        // The non-null cast throws if the "share" extra is missing or of another type, so every
        // launcher must supply one.
        shareInformation = intent.getSerializableExtra("share") as ShareInformation
    }

    private fun initListener(){
        ivClose.setOnClickListener { finish() }
        tv_share_fuzhi.setOnClickListener {
            // This is the older text-based ClipboardManager, whose text property replaces the
            // clipboard content with plain text.
            val cmb = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            // The !! relies on initData having stored the extra during onCreate.
            cmb.text = shareInformation!!.text
            ToastUtil.show("复制成功")
        }
    }
}
