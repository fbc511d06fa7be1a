/*
 * Dialog with a custom layout; its title text and confirm button are wired here, and its other
 * views are reached through getCustomView. The confirm button reports to the listener with confirm
 * set to true and leaves closing the dialog to the listener.
 */
package com.fenreren.yifei.saas.xuzhou.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.R;

/**
 * Description：医废箱子信息对话框（编号、重量、袋数），"移除"按钮由界面自己处理
 */
public class CommomBoxDialog extends Dialog {
    private View mCustomView;
    private TextView tv_title;
    private OnCloseListener listener;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * content is the title shown until setTitle(String) is called.
     */
    public CommomBoxDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
        // Built here, so callers can look up its views before show().
        mCustomView = LayoutInflater.from(context).inflate(R.layout.dialog_commom_box, null);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mCustomView);
        tv_title = mCustomView.findViewById(R.id.tv_title);
        tv_title.setText(content);
        mCustomView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This class only ever passes true; nothing here calls the listener with false.
                CommomBoxDialog.this.listener.onClick(CommomBoxDialog.this, true);
            }
        });
    }

    public View getCustomView() {
        return mCustomView;
    }

    /**
     * 设置标题，返回自身以便链式调用 show()
     */
    public CommomBoxDialog setTitle(String title) {
        // Replaces the text that was given to the constructor.
        tv_title.setText(title);
        return this;
    }
}
