/*
 * Loads a list from the server one page at a time and shows it in a RecyclerView. A subclass
 * supplies the adapter, the paged call and the array class. The first page is fetched in onCreate
 * and each later page from the adapter's load-more callback. The page counter advances on every
 * request, and hasMoreData records whether the last page was full.
 */
package com.renrira.ssms.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;

/**
 * A list from the server, a page of LIMIT at a time as it is scrolled to its end.
 */
public abstract class PagedListActivity<T> extends BaseActivity {

    /**
     * Page size, used both as the request's limit and as the count that marks a full page.
     */
    public static final int LIMIT = 10;
    private AbstractRecyclerViewFooterAdapter<T> adapter;
    /**
     * The index of the next page to request; it is raised when a request is sent, not when it
     * succeeds.
     */
    private int page;
    private boolean hasMoreData = true;

    protected abstract AbstractRecyclerViewFooterAdapter<T> createAdapter(RecyclerView list, OnLoadMoreListener onLoadMore);

    protected abstract Call<ZResponse> pageCall(String token, int offset, int limit);

    protected abstract Class<T[]> pageClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paged_list);
        setupGenericToolbar(getTitleText());
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // When the last page was short, the null item is removed instead of fetching again, so the
        // list ends without a further request.
        adapter = createAdapter(list, () -> {
            if (hasMoreData)
                fetch();
            else
                adapter.removeItem(null);
        });
        list.setAdapter(adapter);
        fetch();
    }

    private void fetch() {
        User user = Util.getUser(this);
        // The offset is page times LIMIT before the increment: the first call asks for offset 0,
        // the second for 10, the third for 20.
        pageCall(user.getToken(), page++ * LIMIT, LIMIT)
                .enqueue(new CallbackHandlerImpl<T[]>(this, false, true, pageClass()) {
                    @Override
                    protected void success(T[] data) {
                        // The null item is removed before the new rows are appended, so those rows
                        // follow the earlier ones directly.
                        adapter.removeItem(null);
                        adapter.addItems(new ArrayList<>(Arrays.asList(data)));
                        // A short page ends the paging. For example, 7 rows are fewer than 10, so
                        // there is no more data. A last page of exactly 10 rows costs one more
                        // request, which returns an empty array.
                        hasMoreData = data.length == LIMIT;
                    }
                });
    }
}
