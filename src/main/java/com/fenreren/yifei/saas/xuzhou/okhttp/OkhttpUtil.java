/*
 * Posts string parameters as a URL-encoded form through one shared OkHttpClient and hands the
 * outcome to a CallBackUtil on the Android main thread. The call is queued asynchronously, so
 * OkHttp's own threads run the request. Each outcome is posted through a main-looper Handler: a
 * transport failure, a failure to read the body, or the finished body text. As a result, the
 * callback methods may touch views. The HTTP status is not checked here, so any answer whose body
 * can be read arrives through onResponse.
 */
package com.fenreren.yifei.saas.xuzhou.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description：网络请求工具
 */
public class OkhttpUtil {
    // One client for the whole app, so connections and threads are shared.
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 以表单方式异步提交 params，结果回到主线程
     */
    public static void okHttpPost(String url, Map<String, String> params, final CallBackUtil callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        // Bound to the main looper, not to the caller's thread, so the callbacks land on the UI
        // thread whichever thread called okHttpPost.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The body is read here, on OkHttp's thread, so network I/O stays off the UI
                // thread; the posted Runnable only carries the finished string.
                final String body;
                try {
                    // string() reads the whole body and closes the response.
                    body = response.body().string();
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(call, e);
                        }
                    });
                    // Returning here makes a failed read report onFailure only, without also
                    // calling onResponse.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(body);
                    }
                });
            }
        });
    }
}
