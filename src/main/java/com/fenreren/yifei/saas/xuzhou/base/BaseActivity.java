package com.fenreren.yifei.saas.xuzhou.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Description：所有界面的基类，按 setLayout -> initViews -> initDatas -> initActions 的顺序初始化
 */
public abstract class BaseActivity extends Activity {
    public Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setLayout(), since subclasses already use it there.
        instance = this;
        setContentView(setLayout());
        initViews();
        initDatas();
        initActions();
    }

    /**
     * 返回界面的布局 id
     */
    public abstract int setLayout();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void initActions();
}
