/*
 * A confirm-style dialog built from the dialog_sweet_alert layout, with a title, a message, a
 * cancel button and a confirm button. Each setter returns the dialog, so texts, listeners and the
 * cancel button's visibility can be chained before show(). Each button calls its listener if one
 * is set and otherwise dismisses the dialog. Once a listener is set, it has to dismiss the dialog
 * itself.
 */
package com.fenreren.yifei.saas.xuzhou.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.R;

/**
 * Description：提示对话框：标题、内容、取消和确定按钮
 */
public class SweetAlertDialog extends Dialog {
    public static final int WARNING_TYPE = 3;

    private TextView mTitleText;
    private TextView mContentText;
    private Button mCancelButton;
    private Button mConfirmButton;
    private OnSweetClickListener mCancelClickListener;
    private OnSweetClickListener mConfirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Only the warning look exists, so alertType does not change anything.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws. Without it
        // the dialog would show the default title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sweet_alert);
        mTitleText = findViewById(R.id.title_text);
        mContentText = findViewById(R.id.content_text);
        mCancelButton = findViewById(R.id.cancel_button);
        mConfirmButton = findViewById(R.id.confirm_button);
        // The listener fields are read at click time rather than captured here, so
        // setCancelClickListener and setConfirmClickListener still take effect after construction.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button just closes the dialog.
                if (mCancelClickListener != null) {
                    // The listener gets this dialog so it can dismiss or change it. The dialog
                    // does not dismiss itself in this branch.
                    mCancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The views exist from the constructor on, so these setters can be called before show().
     */
    public SweetAlertDialog setTitleText(String text) {
        mTitleText.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * 取消按钮默认隐藏
     */
    public SweetAlertDialog showCancelButton(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }
}
