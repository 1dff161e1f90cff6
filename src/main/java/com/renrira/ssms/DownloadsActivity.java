package com.renrira.ssms;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.DownloadAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The downloads menu: the school's downloads, a page of LIMIT at a time as the list is scrolled
 * to its end.
 */
public class DownloadsActivity extends BaseActivity {

    static final int LIMIT = 10;
    private DownloadAdapter adapter;
    private int page;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paged_list);
        setupGenericToolbar("Downloads");
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this, list, new ArrayList<>(), () -> {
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
                .downloads(Constants.DEFAULT_PLATFORM, user.getToken(), page++ * LIMIT, LIMIT)
                .enqueue(new CallbackHandlerImpl<Download[]>(this, false, true, Download[].class) {
                    @Override
                    protected void success(Download[] data) {
                        adapter.removeItem(null);
                        adapter.addItems(new ArrayList<>(Arrays.asList(data)));
                        hasMoreData = data.length == LIMIT;
                    }
                });
    }
}
