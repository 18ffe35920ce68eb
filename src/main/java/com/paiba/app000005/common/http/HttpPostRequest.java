/*
 * Sends a form POST to the server and turns the JSON answer into callback calls on the main
 * thread. Each post copies the caller's params, adds the signed-in user's user_id and token, and
 * builds a plain form body, or a multipart one when files are given. The answer is parsed on the
 * OkHttp worker thread, and for code 0 the result of cb.parse goes to deliver. On the main thread
 * exactly one of deliver, onFailed or onError then runs, followed by onFinish.
 */
package com.paiba.app000005.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.paiba.app000005.account.AccountManager;
import com.paiba.app000005.common.PushConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import platform.http.callback.HttpCallback;
import platform.http.error.HttpError;
import platform.http.result.HttpResult;

/** POSTs to the server at PushConfig.getBaseUrl() + path and reads the answer {"code":0,"msg":"…","data":…}. */
public class HttpPostRequest {
    /**
     * One client is shared by every request, with 10 seconds to connect and 20 seconds to read.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String path;

    public HttpPostRequest(String path) {
        this.path = path;
    }

    public <T> void post(Map<String, String> params, HttpCallback<T> cb) {
        post(params, Collections.<String, File>emptyMap(), cb);
    }

    public <T> void post(Map<String, String> params, Map<String, File> files, final HttpCallback<T> cb) {
        // A copy, so the added user fields never change the caller's map.
        Map<String, String> fields = new HashMap<>(params);
        AccountManager account = AccountManager.getInstance();
        if (account.isLogin()) {
            // Keys the caller set are kept, so an explicit user_id or token wins; a signed-out
            // user sends neither.
            if (!fields.containsKey("user_id")) fields.put("user_id", account.getUserId());
            if (!fields.containsKey("token")) fields.put("token", account.getToken());
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // Null values are left out of the body rather than sent as empty fields.
                if (e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getValue() != null) multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                // Each file is sent under its map key, with its own file name, as
                // application/octet-stream.
                multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            body = multipart.build();
        }
        Request request = new Request.Builder().url(PushConfig.getBaseUrl() + path).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new HttpError(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject envelope = JSON.parseObject(response.body().string());
                    final int code = envelope.getIntValue("code");
                    final String msg = envelope.getString("msg");
                    // The data is parsed here, off the main thread, and only for code 0; a missing
                    // code reads as 0.
                    final T data = code == 0 ? cb.parse(envelope) : null;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) cb.deliver(data);
                            else cb.onFailed(new HttpResult(code, msg));
                            cb.onFinish();
                        }
                    });
                } catch (Exception e) {
                    // An unreadable body or a parse failure in cb.parse is reported through
                    // onError, not onFailed.
                    fail(new HttpError("bad answer from " + path, e));
                } finally {
                    // The response is closed on every path, whether its body was read or reading
                    // it failed.
                    response.close();
                }
            }

            private void fail(final HttpError error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(error);
                        cb.onFinish();
                    }
                });
            }
        });
    }
}
