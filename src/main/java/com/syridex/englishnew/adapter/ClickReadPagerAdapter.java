/*
 * Pager adapter that inflates one container per book page and loads the page image from its local
 * path into a zoomable ClickReadBookView. It also sets the page's track data on that view. Each
 * live page is kept in holders with its position, so the host can cancel animations on other
 * pages, reset one page, or trigger a track on a page by position. destroyItem clears the page
 * view and drops it from holders.
 */
package com.syridex.englishnew.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syridex.corenew.base.BaseApplication;
import com.syridex.englishnew.bean.ClickReadBookData;
import com.syridex.englishnew.ui.ClickReadBookView;
import com.syridex.zuoyehe.R;

import java.util.ArrayList;
import java.util.List;

public class ClickReadPagerAdapter extends PagerAdapter {

    private List<ClickReadBookData.BookPage> pages;
    /**
     * Contains only the pages the pager has instantiated and not yet destroyed. A lookup for a
     * page the pager has dropped therefore finds nothing and does nothing.
     */
    private List<PageHolder> holders;

    public ClickReadPagerAdapter(List<ClickReadBookData.BookPage> pages) {
        this.pages = pages;
        holders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the container view itself as the page key, so the check is by
        // identity.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        for (PageHolder pageHolder : holders) {
            if (pageHolder.container == object) {
                // Rects are cleared before the view leaves the container.
                pageHolder.pageView.clearRects();
                // The loop breaks right after this removal, so the for-each loop never advances
                // over the changed list.
                holders.remove(pageHolder);
                container.removeView(pageHolder.container);
                break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ClickReadBookData.BookPage page = pages.get(position);
        ViewGroup pageContainer = (ViewGroup) LayoutInflater.from(BaseApplication.context).inflate(R.layout.list_clickbook_page, container, false);
        ClickReadBookView pageView = (ClickReadBookView) pageContainer.findViewById(R.id.zoomableView);
        // Long-press detection is turned off on each page view before it is shown.
        pageView.setIsLongpressEnabled(false);
        pageView.setController(Fresco.newDraweeControllerBuilder().setUri(page.page_local_path).build());
        // The page view is given its position along with the track info.
        pageView.setData(position, page.track_info);
        container.addView(pageContainer);
        // Registered after the view is added, so the holder refers to a page that is already
        // attached.
        holders.add(new PageHolder(position, pageContainer, pageView));
        return pageContainer;
    }

    public void pauseOthers(int position) {
        if (null != holders) {
            for (PageHolder pageHolder : holders) {
                // Cancels animations on every live page except the one at position, for example
                // when the pager settles on a new page.
                if (pageHolder.position != position) {
                    pageHolder.pageView.cancelAnimation();
                }
            }
        }
    }

    public void resumePage(int position) {
        if (null != holders) {
            for (PageHolder pageHolder : holders) {
                if (pageHolder.position == position) {
                    // Only the first holder matching the position is reset.
                    pageHolder.pageView.reset();
                    break;
                }
            }
        }
    }

    public void updatePageTrack(int position, int track) {
        if (null != holders) {
            for (PageHolder pageHolder : holders) {
                if (pageHolder.position == position) {
                    pageHolder.pageView.onTrackClick(track, 2);
                    break;
                }
            }
        }
    }

    private static final class PageHolder {
        public int position;
        public ViewGroup container;
        public ClickReadBookView pageView;

        public PageHolder(int position, ViewGroup container, ClickReadBookView pageView) {
            this.position = position;
            this.container = container;
            this.pageView = pageView;
        }
    }
}
