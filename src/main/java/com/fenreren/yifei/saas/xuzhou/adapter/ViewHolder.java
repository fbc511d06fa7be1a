/*
 * Wraps one inflated row layout for a list adapter. get either inflates a new row or takes back
 * the holder stored in a recycled row's tag. getView caches child lookups by id, and the set
 * methods fill those children and return the holder so calls can chain. The row view and the
 * holder point at each other through the tag, so the holder lives as long as the row.
 */
package com.fenreren.yifei.saas.xuzhou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

/**
 * Description：适配器组件
 */
public class ViewHolder {
    SparseArray<View> mViews;
    private View mConvertView;
    private int position;
    private Context context;
    /**
     * Both widths are worked out from App.ctx each time a holder is built, and integer division
     * truncates. For example, if the screen is 1080 px and 36 dp comes to 108 px, mWidth is (1080
     * - 108) / 3 = 324.
     */
    int screenWidth = Utils.getWidthInPx(App.ctx);
    int mWidth = (screenWidth - Utils.dip2px(App.ctx,36))/3;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.mViews = new SparseArray();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.context = context;
        this.mConvertView.setTag(this);
    }

    /**
     * On reuse the layoutId is not applied, so a recycled row keeps the layout it was first
     * inflated with. A convertView whose tag is not a ViewHolder makes the cast throw.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public <T extends View> T getView(int viewId) {
        View view = this.mViews.get(viewId);
        if (view == null) {
            // A missing id stores null, so the next call searches again. The unchecked cast throws
            // at the caller if the view is of another type.
            view = this.mConvertView.findViewById(viewId);
            this.mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = this.getView(viewId);
        tv.setText(text);
        return this;

    }


    public ViewHolder setImage(int viewId, String url, int sign) {
        ImageView iv = this.getView(viewId);
        // Glide draws a dark gray gradient until the URL loads, and decodes the image at 0.6 of
        // the target size.
        Glide.with(context)
                .load(url)
                .placeholder(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Color.rgb(80, 80, 80), Color.rgb(48, 48, 48)}))
                .sizeMultiplier(0.6f)
                .into(iv);
        return this;
    }
    public ViewHolder setLocalImage(int viewId, String url, int sign) {
        ImageView iv = this.getView(viewId);
        Glide.with(context)
                .load(url)
                .placeholder(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Color.rgb(80, 80, 80), Color.rgb(48, 48, 48)}))
                .sizeMultiplier(0.6f)
                .into(iv);
        return this;
    }
    public ViewHolder setIconImage(int viewId, int iconId) {
        ImageView iv = this.getView(viewId);
        Glide.with(context)
                .load(iconId)
                .into(iv);
        return this;
    }
    public View getConvertView() {
        return this.mConvertView;
    }
}
