/*
 * A view on which the user signs by touch. All strokes build up in one Path, and onDraw and
 * getSignatureBitmap both paint that Path with the same Paint. A touch down starts a new subpath,
 * and moves and the lift extend it with straight segments. The lift also tells the listener that
 * something was signed. clear empties the path and reports onClear. The exported bitmap paints the
 * path on white, so the image does not depend on the view's background.
 */
package com.fenreren.yifei.saas.xuzhou.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description：手写签名板
 */
public class SignatureView extends View {
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private OnSignedListener mListener;

    public interface OnSignedListener {
        void onSigned();

        void onClear();
    }

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3dp wide strokes
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getActionMasked strips the pointer index, so secondary-pointer downs and ups fall to
        // default. Only the first pointer's coordinates are used.
        switch (event.getActionMasked()) {
            // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
            // that follow.
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                if (mListener != null) {
                    mListener.onSigned();
                }
                break;
            default:
                // For other actions, such as cancel, this returns false and skips the invalidate
                // below.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 清空签名
     */
    public void clear() {
        mPath.reset();
        invalidate();
        if (mListener != null) {
            mListener.onClear();
        }
    }

    /**
     * 白底加签名笔迹的图片，大小与控件相同
     */
    public Bitmap getSignatureBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            // Not laid out yet: use the screen width and half of it as height.
            width = getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080-pixel-wide screen gives a 1080×540 bitmap.
            height = width / 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The same Paint as on screen, so the exported strokes match the displayed ones in width
        // and colour.
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }
}
