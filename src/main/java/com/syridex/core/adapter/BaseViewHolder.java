/*
 * RecyclerView holder that caches each findViewById result by id in a SparseArray, so repeated
 * lookups while binding a row search the view tree once. ViewHolder also uses it for ListView
 * rows.
 */
package com.syridex.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * A RecyclerView row that remembers the views it has looked up.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A null result is stored too, but the check above treats it as missing, so an id that
            // is not in the row is searched again on every call.
            views.put(id, view);
        }
        return (T) view;
    }

    public View getView() {
        return itemView;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }
}
