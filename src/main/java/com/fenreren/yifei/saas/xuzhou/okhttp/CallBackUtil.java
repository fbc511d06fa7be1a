package com.fenreren.yifei.saas.xuzhou.okhttp;

import okhttp3.Call;

/**
 * Description：网络请求回调，OkhttpUtil 会在主线程调用这两个方法
 */
public abstract class CallBackUtil {

    /**
     * 网络错误（连接失败、超时等）
     */
    public abstract void onFailure(Call call, Exception e);

    /**
     * 服务器返回的响应文本
     */
    public abstract void onResponse(String response);

    /**
     * 以字符串形式接收响应的回调，界面里都用这一种
     */
    public abstract static class CallBackString extends CallBackUtil {
    }
}
