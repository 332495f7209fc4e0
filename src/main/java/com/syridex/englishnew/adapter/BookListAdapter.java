/*
 * Shows a list of books in which a null entry stands for a "more" row. Each book row shows a cover
 * and name with publisher, plus a control chosen by download_status: a progress ring that cancels,
 * an open icon, or a download icon. Clicks post events carrying the position and book to the
 * shared EventBus instead of calling a listener. updateItemProgress applies the same status rules
 * to a row already on screen without rebinding it. Padding and background are chosen by position
 * so that the rows form one rounded card.
 */
package com.syridex.englishnew.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.ui.RoundProgressBar;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.bookindex.OpenBookEvent;
import com.syridex.englishnew.bookindex.DownloadBookEvent;
import com.syridex.englishnew.bookindex.CancelDownloadEvent;
import com.syridex.englishnew.bookindex.MoreBooksEvent;
import com.syridex.englishnew.bookindex.BindDownloadEvent;
import com.syridex.rx.EventBus;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResourceUtil;
import com.syridex.zuoyehe.R;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * getItemViewType returns this type for any position whose entry is null, not only the first.
     */
    private final int viewTypeMore = 0;
    private final int viewTypeBook = 1;

    /**
     * This is the caller's list itself. The three-argument constructor inserts into it, and
     * getItemCount reads its current size.
     */
    private List<BookListData.BookBean> books;
    private Context context;

    public BookListAdapter(Context context, List<BookListData.BookBean> books) {
        this.context = context;
        this.books = books;
    }

    public BookListAdapter(Context context, List<BookListData.BookBean> books, boolean needMore) {
        if (needMore) {
            // Changes the caller's list: a null at index 0 makes the first row the "more" row and
            // moves every book down one. For example, two books become three rows.
            books.add(0, null);
        }
        this.context = context;
        this.books = books;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than viewTypeMore gets the layout for a book that is not downloaded;
        // the bind step then changes its icon to match the status.
        int layoutId = viewType == viewTypeMore ? R.layout.item_list_book_list_more : R.layout.item_list_book_undownload;
        return new BaseViewHolder(ResourceUtil.getInflater().inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // For the "more" row this is null, and it is only dereferenced inside the book branch.
        final BookListData.BookBean book = books.get(position);

        if (viewTypeBook == viewType) {
            ((SimpleDraweeView) holder.getView(R.id.sdv_cover)).setImageURI(book.getIcon());
            ((TextView) holder.getView(R.id.tv_info)).setText(book.getItem_name() + "\n" + book.getPublish());
            if (BookListData.BookBean.STATUS_DOWNLOADING == book.download_status) {
                final RoundProgressBar progress = (RoundProgressBar) holder.getView(R.id.progress);
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(book.download_progress);
                holder.getView(R.id.iv_download).setVisibility(View.GONE);
                // Posted every time a downloading row is bound, so scrolling that book back into
                // view posts it again.
                EventBus.getInstance().post(new BindDownloadEvent(position, book));
                // While a book is downloading, the progress ring is the only control, and tapping
                // it asks for cancellation.
                progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().post(new CancelDownloadEvent(position, book));
                    }
                });
            } else if (BookListData.BookBean.STATUS_DOWNLOADED == book.download_status) {
                holder.getView(R.id.progress).setVisibility(View.GONE);
                final ImageView download = (ImageView) holder.getView(R.id.iv_download);
                download.setImageResource(R.drawable.ic_diandu_red);
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.onEvent(context, "easyreading_bookenter");
                        EventBus.getInstance().post(new OpenBookEvent(position, book));
                    }
                });
            } else {
                holder.getView(R.id.progress).setVisibility(View.GONE);
                final ImageView download = (ImageView) holder.getView(R.id.iv_download);
                download.setImageResource(R.drawable.ic_download);
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.onEvent(context, "easyreading_download");
                        EventBus.getInstance().post(new DownloadBookEvent(position, book));
                    }
                });
            }
        } else if (viewTypeMore == viewType) {
            holder.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.onEvent(context, "easyreading_suggest_more");
                    EventBus.getInstance().post(new MoreBooksEvent());
                }
            });
        }

        // Each branch sets both padding and background, which clears values a recycled holder kept
        // from another position. A single row gets all corners and padding above and below.
        // Otherwise row 0 gets the top corners, the last row gets the bottom corners, and the
        // others get a flat fill. With three rows, 0 is top, 1 is flat and 2 is bottom.
        if (getItemCount() == 1) {
            holder.itemView.setPadding(0, DensityUtil.dp2px(6), 0, DensityUtil.dp2px(6));
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_r_14);
        } else if (position == 0) {
            holder.itemView.setPadding(0, DensityUtil.dp2px(6), 0, 0);
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_top_r_14);
        } else if (position == books.size() - 1) {
            holder.itemView.setPadding(0, 0, 0, DensityUtil.dp2px(6));
            holder.itemView.setBackgroundResource(R.drawable.bg_blue_bottom_r_14);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.itemView.setBackgroundColor(ResourceUtil.getColor(R.color.book_list_back_blue));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes only from whether the entry is null, so the "more" row needs no
        // separate flag.
        return null == books.get(position) ? viewTypeMore : viewTypeBook;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Updates one row's views in place without a rebind. Unlike onBindViewHolder, status 2 uses
     * btn_diandu, no Analytics events are sent, and no BindDownloadEvent is posted.
     */
    public void updateItemProgress(final int position, final LinearLayoutManager layoutManager) {
        int viewType = getItemViewType(position);
        final BookListData.BookBean book = books.get(position);

        // findViewByPosition returns a view only for a position the layout manager has laid out,
        // so this expects the row to be on screen. Its children are changed directly, and no bind
        // callback runs.
        View itemView = layoutManager.findViewByPosition(position);

        // A "more" row at this position is left unchanged.
        if (viewTypeBook == viewType) {
            if (BookListData.BookBean.STATUS_DOWNLOADING == book.download_status) {
                final RoundProgressBar progress = (RoundProgressBar) itemView.findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(book.download_progress);
                itemView.findViewById(R.id.iv_download).setVisibility(View.GONE);
                progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().post(new CancelDownloadEvent(position, book));
                    }
                });
            } else if (BookListData.BookBean.STATUS_DOWNLOADED == book.download_status) {
                itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                final ImageView download = (ImageView) itemView.findViewById(R.id.iv_download);
                download.setImageResource(R.drawable.btn_diandu);
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().post(new OpenBookEvent(position, book));
                    }
                });
            } else {
                itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                final ImageView download = (ImageView) itemView.findViewById(R.id.iv_download);
                download.setImageResource(R.drawable.ic_download);
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getInstance().post(new DownloadBookEvent(position, book));
                    }
                });
            }
        }
    }
}
