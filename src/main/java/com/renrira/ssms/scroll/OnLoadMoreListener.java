package com.renrira.ssms.scroll;

/**
 * Told by {@link AbstractRecyclerViewFooterAdapter} when the list is scrolled to its end and the
 * loading footer shows.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
