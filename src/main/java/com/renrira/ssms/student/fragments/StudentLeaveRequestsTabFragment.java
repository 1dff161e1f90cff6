/*
 * Lists the student's leave requests in a RecyclerView, loading them a page at a time through
 * studentLeaveRequests. When the adapter asks for more, the next page is fetched while hasMoreData
 * holds. The fragment is also the LeaveCanceller passed to the adapter: cancelLeave sends the
 * cancel request, and on success resetLeaves clears the list and reloads from the first page. The
 * fields page, limit and hasMoreData are shared by every request and its callbacks, and each load
 * ends by calling removeItem(null) on the adapter.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.StudentLeaveRequestAdapter;
import com.renrira.ssms.student.iface.LeaveCanceller;
import com.renrira.ssms.student.model.LeaveRequest;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class StudentLeaveRequestsTabFragment extends BaseFragment implements LeaveCanceller {

    private StudentLeaveRequestAdapter mAdapter;
    /**
     * The request offset is page * limit, and page advances each time a request is sent and steps
     * back when it fails, so the next load asks for the same slice.
     */
    int limit = 20;
    int page = 0;
    /**
     * Becomes false once a page returns fewer than limit rows; with limit 20, a page of 7 rows
     * marks the end of the list.
     */
    boolean hasMoreData = true;

    public StudentLeaveRequestsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leave_requests_fragment, container, false);

        init(view);

        RecyclerView requestList = view.findViewById(R.id.request_list_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        requestList.setLayoutManager(llm);
        requestList.setHasFixedSize(true);
        // Reset for each new view, because the fragment instance can outlive its view and would
        // otherwise resume from a later offset.
        limit = 20;
        page = 0;
        hasMoreData = true;
        // Load-more callback from the adapter: it fetches the next page, or when nothing is left
        // it removes the null item so the list stops waiting.
        mAdapter = new StudentLeaveRequestAdapter(getContext(), requestList, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData(false);
            } else {
                mAdapter.removeItem(null);
            }
        }, this);
        requestList.setAdapter(mAdapter);

        // Only this first load and resetLeaves show the progress indicator; scroll-triggered loads
        // pass false.
        fetchData(true);

        return view;
    }

    public void resetLeaves() {
        limit = 20;
        page = 0;
        hasMoreData = true;
        mAdapter.resetItems(new ArrayList<>());
        fetchData(true);
    }

    private void fetchData(boolean showProgress) {
        Student student = Util.getStudent(getContext());
        AppService apiService = ServiceLoader.createService(AppService.class);
        // The offset is page * limit, so page 0 asks for rows 0 to 19 and page 1 for rows 20 to
        // 39.
        Call<ZResponse> call = apiService.studentLeaveRequests("mobile", student.getToken(), page* limit, limit);
        page++;
        if (showProgress)
            showProgress(true);
        call.enqueue(new CallbackHandlerImpl<LeaveRequest[]>(getActivity(), true, true, LeaveRequest[].class) {

            @Override
            protected void failure(Throwable throwable) {
                if (showProgress)
                    showProgress(false);
                page--;
                // Takes the loading footer away, so the next scroll to the end asks again.
                mAdapter.removeItem(null);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (showProgress)
                    showProgress(false);
                page--;
                mAdapter.removeItem(null);
            }

            @Override
            protected void success(LeaveRequest[] data) {
                if (showProgress)
                    showProgress(false);
                // Marks leave-request notifications as seen, using the context from
                // getValidContext.
                student.updateNotificationStatus(getValidContext(), "LeaveRequest");
                mAdapter.removeItem(null);
                // New rows are appended after the null item is removed, so the list grows in page
                // order.
                mAdapter.addItems(new ArrayList<>(Arrays.asList(data)));
                hasMoreData = limit == data.length;
            }
        });
    }

    @Override
    public void cancelLeave(LeaveRequest leaveRequest) {
        Student student = Util.getStudent(getContext());
        AppService apiService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> zResponseCall = apiService.cancelLeave("mobile", student.getToken(), leaveRequest.getPk());
        showProgress(true);
        zResponseCall.enqueue(new CallbackHandlerImpl<JsonObject>(getContext(), true, true, JsonObject.class) {
            @Override
            protected void failure(Throwable e) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                showProgress(false);
            }

            @Override
            protected void success(JsonObject data) {
                showProgress(false);
                // Clears the list and fetches from page 0 again, so the list is loaded afresh
                // after the cancel.
                resetLeaves();
            }
        });
    }
}
