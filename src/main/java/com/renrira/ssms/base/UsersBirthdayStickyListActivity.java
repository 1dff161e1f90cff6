/*
 * Abstract BaseActivity for a paged birthday list shown in a StickyListHeadersListView. onCreate
 * sets the layout and toolbar, wires infinite scrolling, calls the initialize hook and then loads
 * the first page through fetchServerData. Later pages load when InfiniteScrollListener calls
 * loadMore, but only while hasMoreData is true. Subclasses call setHasMoreData(false) once no more
 * data is left, and supply the adapter through setStickyListAdapter.
 */
package com.renrira.ssms.base;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.renrira.ssms.R;
import com.renrira.ssms.adapters.InfiniteScrollListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class UsersBirthdayStickyListActivity extends BaseActivity {

    private StickyListHeadersListView birthdayList;
    private ListAdapter birthdayListAdapter;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_birthday_new);
        setupGenericToolbar(activityTitle());
        internalInitialization();
        initialize();
        fetchServerData();
    }

    private void internalInitialization() {
        birthdayList = findViewById(R.id.sticky_list);
        birthdayList.setFitsSystemWindows(true);
        // loadMore ignores its page and count arguments, so each subclass's fetchServerData must
        // track its own paging state.
        birthdayList.setOnScrollListener(new InfiniteScrollListener(20) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData)
                    fetchServerData();
            }
        });
    }

    public void initialize() {
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public final void setStickyListAdapter(StickyListHeadersAdapter adapter) {
        birthdayList.setAdapter(adapter);
    }

    public String activityTitle() {
        return "";
    }

    public abstract void fetchServerData();

}
