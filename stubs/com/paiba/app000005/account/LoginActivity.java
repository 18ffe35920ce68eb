// Stand-in for the sign-in service: signs the local test account in at the stand-in server.
package com.paiba.app000005.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landevan.duihuaedit.account.bean.LoginEvent;
import com.paiba.app000005.common.http.HttpPostRequest;

import java.util.HashMap;

import de.greenrobot.event.EventBus;
import platform.http.callback.JsonCallback;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("登录中…");
        setContentView(text);
        HashMap<String, String> params = new HashMap<>();
        params.put("account", "test");
        new HttpPostRequest("/user/login").post(params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                AccountManager.getInstance().save(data.getString("user_id"), data.getString("token"));
                EventBus.getDefault().post(new LoginEvent());
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }
}
