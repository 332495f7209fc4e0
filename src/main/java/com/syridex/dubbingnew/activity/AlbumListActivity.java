/*
 * Fills the shared album grid by asking the book API for pages of album_list, and shows each album
 * as a cover image and a title. loadData builds the adapter over the base class's list, loadPage
 * hands each answer to onItemsLoaded with its page number, and updateList gives the adapter the
 * list that results.
 */
package com.syridex.dubbingnew.activity;

import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.image.ImageUtil;
import com.syridex.core.adapter.BaseViewHolder;
import com.syridex.dubbingnew.R;
import com.syridex.mark.UnMix;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.rx.ApiCallback;

import java.util.ArrayList;

/**
 * The dubbing albums, a page of album_list at a time, in a two-column grid.
 */
public class AlbumListActivity extends BaseAlbumListActivity {
    private AlbumAdapter adapter;

    /**
     * Filled by Gson from the API's JSON, so title and cover must match its keys.
     */
    public static class Album implements UnMix {
        public String title;
        public String cover;
    }

    @Override
    public void loadData() {
        adapter = new AlbumAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadPage(final int page) {
        ApiRequest.create(this, ApiRequest.TYPE_1, ApiUrls.bookUrl)
                .setType(new TypeToken<ArrayList<Album>>() {
                }.getType())
                .addParams("action", "album_list", "p", String.valueOf(page))
                .execute(new ApiCallback<ArrayList<Album>>() {
                    @Override
                    public void onSuccess(ArrayList<Album> albums) {
                        // Passing page through lets onItemsLoaded tell a first page, which
                        // replaces the list, from later ones, which append.
                        onItemsLoaded(albums, page);
                    }
                });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateList() {
        // Page 1 swaps in a new list object, so the adapter is handed the current list each time
        // instead of keeping the one it was built with.
        adapter.setItems(items);
    }

    private class AlbumAdapter extends BaseListAdapter<Album> {

        AlbumAdapter(ArrayList<Album> albums) {
            super(albums);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_album;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            Album album = (Album) items.get(position);
            ImageUtil.display(album.cover, (ImageView) holder.getView(R.id.album_cover));
            holder.setText(R.id.album_title, album.title);
        }
    }
}
