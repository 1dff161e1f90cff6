/*
 * Plugs downloads into PagedListActivity. pageCall turns the token, offset and limit it is given
 * into an AppService.downloads request, and pageClass names the array type each page is converted
 * to. DownloadAdapter shows the rows and receives the load-more listener.
 */
package com.renrira.ssms;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.DownloadAdapter;
import com.renrira.ssms.base.PagedListActivity;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The downloads menu: the school's downloads, paged.
 */
public class DownloadsActivity extends PagedListActivity<Download> {

    @Override
    public String getTitleText() {
        return "Downloads";
    }

    @Override
    protected AbstractRecyclerViewFooterAdapter<Download> createAdapter(RecyclerView list, OnLoadMoreListener onLoadMore) {
        // Starts with an empty list, which later pages fill; onLoadMore is passed straight through
        // to the adapter.
        return new DownloadAdapter(this, list, new ArrayList<>(), onLoadMore);
    }

    @Override
    protected Call<ZResponse> pageCall(String token, int offset, int limit) {
        return ServiceLoader.createService(AppService.class).downloads(Constants.DEFAULT_PLATFORM, token, offset, limit);
    }

    @Override
    protected Class<Download[]> pageClass() {
        return Download[].class;
    }
}
