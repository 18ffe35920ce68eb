/*
 * The form starts from the extras. The name and picture URL are trimmed, the name hint is numbered
 * from role_num, and tapping the picture opens the photo picker. A picked photo is uploaded at
 * once, and head becomes the server's URL, so the result carries the uploaded URL rather than a
 * local path. Done refuses a blank name and otherwise returns the role to the caller.
 */
package com.landevan.duihuaedit.novel

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bmy.bmynovel.R
import com.landevan.duihuaedit.personal.UserPicResult
import com.paiba.app000005.common.http.HttpPostRequest
import com.paiba.app000005.common.uibase.SZBaseActivity
import com.paiba.app000005.common.utils.ImageLoader
import com.paiba.app000005.common.utils.ToastUtil
import platform.http.callback.JsonCallback
import platform.photo.picker.PhotoPicker
import java.io.File

/**
 * Creates or edits a role of the dialogue editor: a name and a picture picked and uploaded.
 * Extras role_id, role_name, role_head, role_num; answers 200 with role_id, role_name, role_head.
 */
class CreateRoleActivity : SZBaseActivity() {
    /**
     * The picture URL sent back; it is empty unless set from the extras or by an upload.
     */
    private var head = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_role)
        setBaseFeatureEnabled(false)
        val headImage = findViewById<ImageView>(R.id.civ_role_head)
        val nameEdit = findViewById<EditText>(R.id.et_role_name)
        val rightText = findViewById<TextView>(R.id.common_title_bar_right_text_view)
        findViewById<TextView>(R.id.common_title_bar_title_text_view).setText(R.string.edit_role_title)
        findViewById<ImageView>(R.id.common_title_bar_left_button).setOnClickListener { finish() }

        // A missing extra leaves head empty, and ImageLoader is given the default head drawable as
        // fallback.
        head = intent.getStringExtra("role_head")?.trim() ?: ""
        nameEdit.setText(intent.getStringExtra("role_name")?.trim())
        // With role_num 2 the hint is formatted with 3; a missing extra gives 1.
        nameEdit.hint = getString(R.string.edit_role_name_hint, intent.getIntExtra("role_num", 0) + 1)
        ImageLoader.display(headImage, head, R.drawable.default_user_head_view)
        headImage.setOnClickListener { PhotoPicker.pick(this) }

        rightText.setText(R.string.edit_role_done)
        rightText.visibility = TextView.VISIBLE
        rightText.setOnClickListener {
            val name = nameEdit.text.toString().trim()
            // A blank name only shows a toast and keeps the screen open.
            if (name.isEmpty()) {
                ToastUtil.show(getString(R.string.edit_role_name_empty))
            } else {
                val data = Intent()
                // role_id is passed back unchanged, and is 0 when the caller sent none.
                data.putExtra("role_id", intent.getLongExtra("role_id", 0))
                data.putExtra("role_name", name)
                data.putExtra("role_head", head)
                // Uses 200 as the result code rather than RESULT_OK.
                setResult(200, data)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PhotoPicker.handleResult(requestCode, resultCode, data, object : PhotoPicker.PhotoPickerCallback {
            override fun onPicked(paths: List<String>) {
                val params = HashMap<String, String>()
                params["type"] = "head"
                val files = HashMap<String, File>()
                // Only the first picked path is uploaded, sent as the form field uploadfile with
                // type head.
                files["uploadfile"] = File(paths[0])
                // The loading dialog stays up until the request's onFinish hides it.
                showLoadingDialog()
                HttpPostRequest("/upload/user_pic").post(params, files, object : JsonCallback<UserPicResult>() {
                    override fun onSuccess(data: UserPicResult) {
                        // The new URL replaces head, so Done returns the uploaded picture; the
                        // view is looked up again because the one found in onCreate is local to
                        // that method.
                        head = data.image.url
                        ImageLoader.display(findViewById<ImageView>(R.id.civ_role_head), head, R.drawable.default_user_head_view)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoadingDialog()
                    }
                })
            }
        })
    }
}
