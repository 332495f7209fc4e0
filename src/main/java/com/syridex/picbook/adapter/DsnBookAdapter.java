/*
 * Feeds book data to DsnBookView rows that are built in code rather than inflated, with no click
 * handling.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syridex.corenew.base.BaseApplication;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.ui.DsnBookView;

import java.util.List;

public class DsnBookAdapter extends RecyclerView.Adapter {

    private List<DSNBooks.DSNBook> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDsnBook((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateDsnHolder(parent, viewType);
    }

    public DsnBookAdapter(List<DSNBooks.DSNBook> books) {
        this.books = books;
    }

    public BaseViewHolder inflateDsnHolder(ViewGroup parent, int viewType) {
        // The view is created without a parent or layout params, and the holder wraps it directly.
        DsnBookView view = new DsnBookView(BaseApplication.context);
        return new BaseViewHolder(view);
    }

    /**
     * Each bind hands the whole book object at this position to the holder's row view.
     */
    public void bindDsnBook(BaseViewHolder holder, int position) {
        ((DsnBookView)holder.getView()).setBookData(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * Null is ignored and the old list stays; otherwise all rows are rebound.
     */
    public void setBooks(List<DSNBooks.DSNBook> books) {
        if (books != null) {
            this.books = books;
            this.notifyDataSetChanged();
        }
    }
}
