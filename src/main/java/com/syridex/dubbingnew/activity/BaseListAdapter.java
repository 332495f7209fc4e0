/*
 * Base RecyclerView adapter for subclasses that supply a row layout through getLayoutId(); it
 * inflates each row and reports row clicks to an optional listener. The item list only decides the
 * row count, and onBindViewHolder binds nothing here, so a subclass must fill the rows.
 */
package com.syridex.dubbingnew.activity;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.corenew.base.BaseApplication;
import com.syridex.core.adapter.BaseViewHolder;

import java.util.ArrayList;

abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<T> items;
    private OnItemClickListener listener;

    public BaseListAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's context, so the row does
        // not pick up the theme of the hosting screen.
        final View item = LayoutInflater.from(BaseApplication.context).inflate(getLayoutId(), parent, false);
        final BaseViewHolder viewHolder = new BaseViewHolder(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, not when the row is created, so a
                // listener set later still receives clicks on rows that already exist.
                if (listener != null) {
                    // The position is read at click time, so it reflects the row's current place
                    // in the adapter rather than where it was first bound.
                    listener.onItemClick(item, viewHolder.getAdapterPosition());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<T> items) {
        // A null list is ignored, so the old list and its count stay as they were.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int index);
    }

    @LayoutRes
    public abstract int getLayoutId();
}
