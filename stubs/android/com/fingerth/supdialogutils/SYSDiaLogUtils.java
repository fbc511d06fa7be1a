// Stand-in for the supdialogutils library's SYSDiaLogUtils (library not available):
// a plain android.app.ProgressDialog.
package com.fingerth.supdialogutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

@SuppressWarnings("deprecation")
public class SYSDiaLogUtils {
    public enum SYSDiaLogType { IosType }

    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, SYSDiaLogType type, String message,
                                          boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dismissProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
