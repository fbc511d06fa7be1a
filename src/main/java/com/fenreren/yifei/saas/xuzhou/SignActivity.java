/*
 * Shows a signature pad and, after the user confirms in a dialog, returns the drawn signature to
 * the calling screen as a bitmap shrunk to one tenth of its width and height. The result goes back
 * in the Intent extra under SIGN_PICTURE, and the activity then finishes. On Android 6.0 and later
 * it also asks for external-storage write permission when setting up views. Two helpers can write
 * a bitmap as a JPEG file to the external storage root and ask the media scanner to index it.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.signature.SignatureView;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;

    //签名相关操作
    public static final String SIGN_PICTURE = "sign_picture_address";

    private SignatureView mSignaturePad;
    private Button btn_submit;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Static, so shared by every instance of this activity; addSignatureToGallery sets it to the
     * generated file name, for example "Signature_<current millis>.jpg".
     */
    private static String current_picture_address = "";
    private List<String> mPermissionList = new ArrayList<>();
    private ImageView iv_clear;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The cast needs the header's parent to be a LinearLayout, or a ClassCastException is
        // thrown; the top margin equal to the status bar height keeps the header below the status
        // bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        iv_back = findViewById(R.id.iv_back);
        btn_submit = findViewById(R.id.btn_submit);

        // Runtime permissions exist only from API 23; request code 1 is the case that
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        mSignaturePad = findViewById(R.id.signature_pad);

        iv_clear = findViewById(R.id.iv_clear);
        mSignaturePad.setBackgroundResource(R.mipmap.bg_paper);

        // Both callbacks are empty, so clearing or signing has no side effect beyond the pad
        // itself.
        mSignaturePad.setOnSignedListener(new SignatureView.OnSignedListener() {
            @Override
            public void onClear() {
            }

            @Override
            public void onSigned() {
            }
        });
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("签字出库")
                        .setContentText("确定提交当前签字？")
                        .setCancelText("取消")
                        .setConfirmText("提交")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Captures the pad's current drawing at full view size; the
                                // confirm listener reads it only after the dialog is dismissed.
                                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();

                                Matrix matrix = new Matrix();
                                // Scaling both axes by 0.1 keeps about 1/100 of the pixels: a
                                // 1080x600 capture becomes 108x60.
                                matrix.setScale(0.1f, 0.1f);

                                // The matrix variant of createBitmap applies the scale to the
                                // whole source rectangle; passing true filters the downsample so
                                // strokes are smoothed rather than dropped.
                                Bitmap sign_bitmap = Bitmap.createBitmap(signatureBitmap, 0, 0, signatureBitmap.getWidth(), signatureBitmap.getHeight(), matrix, true);


                                Intent intent = new Intent();
                                // Bitmap is Parcelable, so the scaled bitmap travels inside the
                                // result extras.
                                intent.putExtra(SIGN_PICTURE, sign_bitmap);
                                // The caller reads the bitmap under the SIGN_PICTURE key.
                                setResult(RESULT_OK, intent);
                                // Finishing after setResult delivers RESULT_OK and the intent to
                                // the caller.
                                instance.finish();
                            }
                        })
                        .showCancelButton(true)
                        .show();
            }
        });


        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });
    }

    @Override
    public int setLayout() {
        // Status bar styling is applied here, before the layout id is returned.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_sign;
    }


    /**
     * The stream is closed in finally even if compress throws; it is flushed only when compress
     * reports success. Opening a path that cannot be written throws before the try.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        FileOutputStream stream = new FileOutputStream(photo);
        try {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                stream.flush();
            }
        } finally {
            stream.close();
        }
    }

    public boolean addSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The millisecond timestamp makes each saved name distinct between calls made at
            // different instants.
            current_picture_address = String.format("Signature_%d.jpg", System.currentTimeMillis());
            File photo = new File(Environment.getExternalStorageDirectory(), current_picture_address);
            saveBitmapToJPG(signature, photo);
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            instance.sendBroadcast(mediaScanIntent);
            // Reached only when saving threw no IOException; any IOException leaves the method
            // returning false.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults can be empty when the permission request is interrupted, so it is
                // checked before indexing.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            default:
                break;
        }
        // Passes the callback up to the superclass after the local switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
