/*
 * Table-of-contents list built from MenuItem entries. Each entry's type picks one of three
 * layouts: a top row, a unit heading, or a title row. A tap on a title row posts its page index as
 * an IntValue on the shared EventBus.
 */
package com.syridex.englishnew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.corenew.base.BaseApplication;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.englishnew.bookindex.pairs.IntValue;
import com.syridex.rx.EventBus;
import com.syridex.zuoyehe.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<MenuItem> items;

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type field, so onCreateViewHolder and onBindViewHolder
        // both switch on the same constants.
        return items.get(position).type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case MenuItem.TYPE_TOP:
                holder = new BaseViewHolder(LayoutInflater.from(BaseApplication.context)
                        .inflate(R.layout.list_clickbook_menu_top, parent, false));
                break;
            case MenuItem.TYPE_UNIT:
                holder = new BaseViewHolder(LayoutInflater.from(BaseApplication.context)
                        .inflate(R.layout.list_clickbook_menu_unit, parent, false));
                break;
            case MenuItem.TYPE_TITLE:
                holder = new BaseViewHolder(LayoutInflater.from(BaseApplication.context)
                        .inflate(R.layout.list_clickbook_menu_title, parent, false));
                break;
            default:
                break;
        }
        // This is null for any type other than the three constants.
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        MenuItem item = items.get(position);
        switch (item.type) {
            case MenuItem.TYPE_TOP:
                // The top row has no text or click handling to bind.
                break;
            case MenuItem.TYPE_UNIT:
                ((TextView) holder.getView(R.id.text)).setText(item.title);
                break;
            case MenuItem.TYPE_TITLE:
                ((TextView) holder.getView(R.id.text)).setText(item.title);
                ((TextView) holder.getView(R.id.page_index)).setText("第" + item.pageIndex + "页");
                // Copied into a final local so the click handler keeps this row's page index.
                final int pageIndex = item.pageIndex;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getInstance().post(new IntValue(pageIndex));
                    }
                });
                break;
        }
    }

    public static class MenuItem {
        public static final int TYPE_TOP = 0;
        public static final int TYPE_UNIT = 1;
        public static final int TYPE_TITLE = 2;

        public int type;
        public String title;
        public int pageIndex;

        /**
         * Used for entries with no page; pageIndex stays 0.
         */
        public MenuItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public MenuItem(int type, String title, int pageIndex) {
            this(type, title);
            this.pageIndex = pageIndex;
        }
    }
}
