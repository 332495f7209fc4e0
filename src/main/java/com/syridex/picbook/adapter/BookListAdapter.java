/*
 * Binds book rows for the shelf screen and forwards taps, by the row's current adapter position,
 * to the listener set through setOnItemClickListener.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.corenew.base.BaseApplication;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.core.image.ImageUtil;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.JZBooks;

import java.util.List;

/**
 * Adapter that shows one list row per book with its cover, level line and title. Every holder it
 * creates is an BaseViewHolder, so the cast in onBindViewHolder holds.
 */
public class BookListAdapter extends RecyclerView.Adapter {

    private List<JZBooks.JZBook> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateBookHolder(parent, viewType);
    }

    public BookListAdapter(List<JZBooks.JZBook> books) {
        this.books = books;
    }


    /**
     * The listener is attached once per created holder and reads getAdapterPosition at tap time
     * rather than the bound position, so it stays correct after the list changes. With no listener
     * set, taps do nothing.
     */
    public BaseViewHolder inflateBookHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(BaseApplication.context).inflate(R.layout.pb_list_item_book_new, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindBook(BaseViewHolder holder, int position) {
        ImageUtil.display(books.get(position).cover, (ImageView) holder.getView(R.id.book_cover));
        // The level is framed by fixed text, so a level of 3 shows as 美国分级阅读绘本——3等级.
        holder.setText(R.id.book_level, "美国分级阅读绘本——" + books.get(position).level+"等级");
        holder.setText(R.id.book_name,books.get(position).title);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return books == null ? 0 : books.size();
    }

    private BookListItemClickListener itemClickListener;

    public void setOnItemClickListener(BookListItemClickListener l) {
        itemClickListener = l;
    }

    public interface BookListItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null is ignored and the old list stays shown; a new list rebinds every row.
     */
    public void setBooks(List<JZBooks.JZBook> books) {
        if (books != null) {
            this.books = books;
            this.notifyDataSetChanged();
        }
    }

}
