package com.renrira.ssms.adapters;

import android.widget.AbsListView;

/**
 * Asks for the next page once the list is scrolled within visibleThreshold rows of its end. It
 * asks again only after the list has grown, so each page is requested once, or after
 * loadFailed, so a page whose request failed is asked for again on the next scroll.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    public void loadFailed() {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            loadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
