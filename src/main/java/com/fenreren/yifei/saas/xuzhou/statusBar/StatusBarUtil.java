/*
 * Adjusts an activity's window through its flags and the decor view's system UI visibility.
 * setStatusBar lets the content extend under the status bar and can recolour the bar.
 * setStatusTextColor switches the bar's icons between dark and light.
 */
package com.fenreren.yifei.saas.xuzhou.statusBar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description：状态栏设置（沉浸式、状态栏图标颜色）
 */
public class StatusBarUtil {

    /**
     * 让内容延伸到状态栏下面（界面自己给顶部留出状态栏高度）
     *
     * @param useThemeStatusBarColor   true: 状态栏透明，露出界面顶部的主题色；false: 黑色状态栏
     * @param withoutUseStatusBarColor true: 不改状态栏颜色，只改布局
     */
    public static void setStatusBar(Activity activity, boolean useThemeStatusBarColor, boolean withoutUseStatusBarColor) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and is
        // not translucent, hence the clear and the add before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (!withoutUseStatusBarColor) {
            window.setStatusBarColor(useThemeStatusBarColor ? Color.TRANSPARENT : Color.BLACK);
        }
    }

    /**
     * @param useDart true: 深色状态栏图标（浅色背景用）；false: 浅色图标
     */
    public static void setStatusTextColor(boolean useDart, Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light-status-bar bit, so the layout flags
        // that setStatusBar set stay in place.
        int flags = decorView.getSystemUiVisibility();
        if (useDart) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
