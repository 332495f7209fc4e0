package com.syridex.englishnew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.common.util.ResourceUtil;
import com.syridex.zuoyehe.R;

import java.util.List;

/**
 * Lists downloaded books, showing cover, name and publisher, and forwards delete-icon taps and row
 * taps to a listener by position. Until a listener is set, rows are bound with no click handlers.
 */
public class DownloadedBookAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<BookListData.BookBean> books;
    private DownloadedBookListener listener;

    public DownloadedBookAdapter(List<BookListData.BookBean> books) {
        this.books = books;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ResourceUtil.getInflater().inflate(R.layout.item_list_book_download, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final BookListData.BookBean book = books.get(position);

        ((SimpleDraweeView) holder.getView(R.id.sdv_cover)).setImageURI(book.getIcon());
        ((TextView) holder.getView(R.id.tv_info)).setText(book.getItem_name());
        ((TextView) holder.getView(R.id.tv_version)).setText(book.getPublish());

        // Handlers are attached only when a listener exists, and each captures the position it was
        // bound with.
        if (null != listener) {
            holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Calls notifyDataSetChanged() right after storing the listener.
     */
    public void setListener(DownloadedBookListener listener) {
        this.listener = listener;
        // Rebinding the visible rows is what attaches click handlers to rows shown before the
        // listener existed.
        notifyDataSetChanged();
    }

    public interface DownloadedBookListener {

        void onItemClick(int position);

        void onDeleteClick(int position);
    }
}
