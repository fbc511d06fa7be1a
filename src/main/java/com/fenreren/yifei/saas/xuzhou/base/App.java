/*
 * Application that holds a static context and a list of registered activities, which exit finishes
 * together.
 */
package com.fenreren.yifei.saas.xuzhou.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：全局 Application，保存全局 context 和需要统一关闭的 activity
 */
public class App extends Application {
    /**
     * Stays null until onCreate runs, and is then set to the Application rather than to an
     * activity.
     */
    public static Context ctx;
    private static App instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ctx = this;
    }

    public static App getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps only one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有登记过的 activity（退出登录时调用）
     */
    public void exit() {
        // Works on a copy, since a finishing activity may call removeActivity itself.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Clearing afterwards empties the list even if some activity did not remove itself.
        activities.clear();
    }
}
