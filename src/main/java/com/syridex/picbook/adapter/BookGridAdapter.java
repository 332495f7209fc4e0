/*
 * Grid adapter that shows only each book's cover and reports taps to an optional listener with the
 * row's current adapter position.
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

public class BookGridAdapter extends RecyclerView.Adapter {

    private List<JZBooks.JZBook> books;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGridBook((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateGridHolder(parent, viewType);
    }

    public BookGridAdapter(List<JZBooks.JZBook> books) {
        this.books = books;
    }


    public BaseViewHolder inflateGridHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, since RecyclerView adds the row itself.
        // The click listener is bound once per holder and reads the position at tap time, so it
        // stays correct after items move.
        final View itemView = LayoutInflater.from(BaseApplication.context).inflate(R.layout.pb_list_item_book, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored. During removal the position can be
                // RecyclerView.NO_POSITION (-1) and is passed on as is.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindGridBook(BaseViewHolder holder, int position) {
        ImageUtil.display(books.get(position).cover, (ImageView) holder.getView(R.id.book_cover));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return books == null ? 0 : books.size();
    }

    private BookGridItemClickListener itemClickListener;

    public void setOnItemClickListener(BookGridItemClickListener l) {
        itemClickListener = l;
    }

    public interface BookGridItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A null list is ignored and the old rows stay; otherwise every row is rebound.
     */
    public void setBooks(List<JZBooks.JZBook> books) {
        if (books != null) {
            this.books = books;
            this.notifyDataSetChanged();
        }
    }

}
