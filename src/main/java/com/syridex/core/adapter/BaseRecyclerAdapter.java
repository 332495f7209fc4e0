/*
 * Base ListView adapter. getView gets a recycled or newly inflated row through ViewHolder.get,
 * using the subclass's getLayoutId for that position, then passes the holder and the item to
 * convert to fill it. The item list is shared with subclasses through items and may be null, which
 * counts as empty.
 */
package com.syridex.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list: subclasses name each row's layout and fill its ViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is the recycled row or null, and a new row is inflated from getLayoutId only
        // in the null case.
        ViewHolder holder = ViewHolder.get(convertView, parent, getLayoutId(position));
        convert(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }

    public abstract int getLayoutId(int position);

    public abstract void convert(ViewHolder holder, T item, int position, ViewGroup parent);
}
