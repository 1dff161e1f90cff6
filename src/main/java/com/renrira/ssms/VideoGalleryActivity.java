package com.renrira.ssms;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.VideoGalleryAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.VideoGallery;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The video gallery menu: the school's video galleries, a page of LIMIT at a time as the list is
 * scrolled to its end; a tap opens the gallery's videos.
 */
public class VideoGalleryActivity extends BaseActivity {

    static final int LIMIT = 10;
    private VideoGalleryAdapter adapter;
    private int page;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paged_list);
        setupGenericToolbar("Video Gallery");
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoGalleryAdapter(this, list, new ArrayList<>(), () -> {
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
        ServiceLoader.createService(AppService.class)
                .videoGalleries(Constants.DEFAULT_PLATFORM, user.getToken(), page++ * LIMIT, LIMIT)
                .enqueue(new CallbackHandlerImpl<VideoGallery[]>(this, false, true, VideoGallery[].class) {
                    @Override
                    protected void success(VideoGallery[] data) {
                        adapter.removeItem(null);
                        adapter.addItems(new ArrayList<>(Arrays.asList(data)));
                        hasMoreData = data.length == LIMIT;
                    }
                });
    }
}
