/*
 * Shows the weekly tests for one subject in a sticky-header list, using the subject pk and subject
 * name from the fragment arguments. An InfiniteScrollListener calls fetchData for the next page
 * while hasMoreData holds. Each successful page is appended to the adapter. Tapping a row opens
 * WeeklyTestDetailActivity with that test and the subject name. The fields page and hasMoreData
 * are shared by the scroll callback and the request callbacks, and failed requests are reported
 * back to the listener through loadFailed.
 */
package com.renrira.ssms.student.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrira.ssms.R;
import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.WeeklyTest;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.WeeklyTestDetailActivity;
import com.renrira.ssms.student.adapter.WeeklyTestAdapter;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WeeklyTestSubjectTabFragment extends BaseFragment {

    private WeeklyTestAdapter weeklyTestAdapter;

    /**
     * Also the row count that marks a full page; page * pageSize is the offset, so page 2 starts
     * at item 16.
     */
    private int pageSize = 8;
    private int page = 0;
    private boolean hasMoreData = true;
    private InfiniteScrollListener scrollListener;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.weekly_test_subject_fragment, container, false);

        init(view);

        StickyListHeadersListView weeklyTestListView = view.findViewById(R.id.weekly_test_list);
        weeklyTestListView.setFitsSystemWindows(true);
        // Needs arguments with subject_name; the tapped test is taken from the adapter by the list
        // position.
        weeklyTestListView.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent detailIntent = new Intent(getContext(), WeeklyTestDetailActivity.class);
            WeeklyTest weeklyTest = weeklyTestAdapter.getItem(position);
            detailIntent.putExtra("data", weeklyTest);
            detailIntent.putExtra("subject", getArguments().getString("subject_name"));
            getContext().startActivity(detailIntent);
        });

        weeklyTestAdapter = new WeeklyTestAdapter(getContext(), new ArrayList<WeeklyTest>());
        weeklyTestListView.setAdapter(weeklyTestAdapter);
        // The page and item count passed to loadMore are ignored; this fragment's page field
        // drives the request offset.
        weeklyTestListView.setOnScrollListener(scrollListener = new InfiniteScrollListener(1) {
            @Override
            public void loadMore(final int page, final int totalItemCount) {
                if (hasMoreData) {
                    fetchData(false);
                }
            }
        });

        // Paging starts again with each new view: a tab swiped out of reach loses its view but
        // keeps this instance, and leftover values would resume from a later offset.
        page = 0;
        hasMoreData = true;
        this.fetchData(true);

        return view;
    }

    private void fetchData(final boolean showProgress) {
        User user = Util.getUser(getContext());
        // The subject pk comes from the arguments on every call, so each page is for the same
        // subject.
        int classSubjectPk = getArguments().getInt("subject_pk");
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> weeklyTestCall = appService.weeklyTest("mobile", user.getToken(), classSubjectPk, page * pageSize, pageSize);
        // Advanced at send time, before any reply arrives, and stepped back when the request fails,
        // so the next scroll asks for the same page.
        page++;

        if (showProgress) showProgress(true);
        weeklyTestCall.enqueue(new CallbackHandlerImpl<WeeklyTest[]>(getActivity(), true, true, WeeklyTest[].class) {
            @Override
            protected void failure(Throwable throwable) {
                if (showProgress) showProgress(false);
                page--;
                // Tells the listener that the load did not complete, so scrolling can ask again.
                scrollListener.loadFailed();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (showProgress) showProgress(false);
                page--;
                scrollListener.loadFailed();
            }

            @Override
            protected void success(WeeklyTest[] items) {
                if (showProgress) showProgress(false);
                // Marks the three weekly-test notification kinds as seen whenever a page arrives,
                // even an empty one.
                runOnParentContext(context -> user.updateNotificationStatus(context, "WeeklyTests", "WeeklyUpcomingTest", "WeeklyTestResult"));
                if (items != null && items.length > 0) {
                    weeklyTestAdapter.addAll(Arrays.asList(items));
                    weeklyTestAdapter.notifyDataSetChanged();

                    // A page with fewer than 8 tests stops further loads; for example, 8, 8 and
                    // then 3 items ends paging after the third request.
                    hasMoreData = pageSize == items.length;
                } else {
                    // Page is already 1 after the first request was sent, so the toast appears
                    // only when the first page is empty; an empty later page shows nothing and
                    // leaves hasMoreData unchanged.
                    if (page == 1) {
                        runOnParentContext(context -> Util.showToast(context, "No weekly test scheduled.", Toast.LENGTH_SHORT));
                    }
                }
            }
        });
    }
}
