/*
 * Generic ListView adapter over a list owned by the caller. getView gets a ViewHolder for the row
 * layout and passes it to conver together with the item at that position. add and updateDatas
 * change that same list and then ask the view to redraw.
 */
package com.fenreren.yifei.saas.xuzhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Description：通用列表适配器，子类只需在 conver 中绑定数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list. It is changed in place, never replaced, so the caller keeps seeing
     * what the adapter shows.
     */
    private List<T> datas;
    private int layoutId;

    public BaseListAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    /**
     * Called for every row that getView builds or reuses, so it should set every view in the row.
     */
    public abstract void conver(ViewHolder holder, int position, T item);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        conver(holder, position, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 用新数据替换列表内容并刷新
     */
    public void updateDatas(List<T> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 追加一条数据并刷新
     */
    public void add(T item) {
        datas.add(item);
        // notifyDataSetChanged makes the ListView call getCount and getView again.
        notifyDataSetChanged();
    }
}
