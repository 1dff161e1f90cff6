/*
 * Plugs video galleries into PagedListActivity. The overrides give the toolbar title, a
 * VideoGalleryAdapter for the RecyclerView, the AppService.videoGalleries request for each offset
 * and limit, and the array type each page is converted to.
 */
package com.renrira.ssms;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.VideoGalleryAdapter;
import com.renrira.ssms.base.PagedListActivity;
import com.renrira.ssms.model.VideoGallery;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The video gallery menu: the school's video galleries, paged; a tap opens the gallery's videos.
 */
public class VideoGalleryActivity extends PagedListActivity<VideoGallery> {

    @Override
    public String getTitleText() {
        return "Video Gallery";
    }

    @Override
    protected AbstractRecyclerViewFooterAdapter<VideoGallery> createAdapter(RecyclerView list, OnLoadMoreListener onLoadMore) {
        return new VideoGalleryAdapter(this, list, new ArrayList<>(), onLoadMore);
    }

    @Override
    protected Call<ZResponse> pageCall(String token, int offset, int limit) {
        // Each page request sends the default platform, the user's token, and the offset and limit
        // that pageCall receives.
        return ServiceLoader.createService(AppService.class).videoGalleries(Constants.DEFAULT_PLATFORM, token, offset, limit);
    }

    @Override
    protected Class<VideoGallery[]> pageClass() {
        return VideoGallery[].class;
    }
}
