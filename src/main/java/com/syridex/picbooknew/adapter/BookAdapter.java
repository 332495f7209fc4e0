/*
 * Binds JZBook entries to grid cells showing the cover, a level line and the title, and reports
 * taps through OnItemClickListener. The click handler is attached once per holder and reads
 * getAdapterPosition at click time, so it reports the item currently bound rather than the one at
 * creation.
 */
package com.syridex.picbooknew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.core.image.ImageUtil;
import com.syridex.corenew.base.BaseApplication;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbooknew.R;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private List<JZBooks.JZBook> books;
	private OnItemClickListener listener;

	public BookAdapter(List<JZBooks.JZBook> books) {
		this.books = books;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(BaseApplication.context).inflate(R.layout.pb_list_item_book_new, parent, false);
		final BaseViewHolder holder = new BaseViewHolder(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Taps before a listener is set are ignored, and the reported position is
					// whatever the holder has when the tap happens.
					listener.onItemClick(itemView, holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		ImageUtil.display(books.get(position).cover, (ImageView) holder.getView(R.id.book_cover));
		// The level line wraps the level value in a fixed prefix and suffix.
		holder.setText(R.id.book_level, "美国分级阅读绘本——" + books.get(position).level + "等级");
		holder.setText(R.id.book_name, books.get(position).title);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return books == null ? 0 : books.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setBooks(List<JZBooks.JZBook> books) {
		// A null list is ignored, keeping the previous books on screen; otherwise the whole grid
		// is rebound.
		if (books != null) {
			this.books = books;
			notifyDataSetChanged();
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
