/*
 * Binds the student's leave requests into list rows. The base adapter receives the list, the data
 * and the load-more listener, and this class only creates and fills the item rows. The cancel
 * button hands the row's request to the LeaveCanceller passed in.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.student.iface.LeaveCanceller;
import com.renrira.ssms.student.model.LeaveRequest;
import com.renrira.ssms.util.Util;

import java.util.List;

/**
 * The student's leave requests: dates, reason and status; a pending one offers a cancel action.
 */
public class StudentLeaveRequestAdapter extends AbstractRecyclerViewFooterAdapter<LeaveRequest> {

    private final LeaveCanceller leaveCanceller;

    public StudentLeaveRequestAdapter(Context context, RecyclerView recyclerView, List<LeaveRequest> dataSet,
                                      OnLoadMoreListener onLoadMoreListener, LeaveCanceller leaveCanceller) {
        super(context, recyclerView, dataSet, onLoadMoreListener);
        this.leaveCanceller = leaveCanceller;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.leave_request_item, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        LeaveRequest leave = getItem(position);
        // Both ends use the "dd MMM yyyy" pattern, giving text shaped like "dd MMM yyyy - dd MMM
        // yyyy" with the device locale's month names.
        h.dates.setText(String.format("%s - %s", Util.formatDate(leave.getFrom_date(), "dd MMM yyyy"),
                Util.formatDate(leave.getTo_date(), "dd MMM yyyy")));
        h.reason.setText(leave.getReason());
        h.status.setText(leave.getStatus());
        // Visibility is set on each bind because holders are reused; without it, a pending row's
        // visible button would carry over to a later request that is not pending.
        h.cancel.setVisibility(leave.isPending() ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so it captures the request now in this row, not
        // one bound to the holder earlier.
        h.cancel.setOnClickListener(v -> leaveCanceller.cancelLeave(leave));
    }

    /**
     * Looks up the four views once per inflated row, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dates;
        final TextView reason;
        final TextView status;
        final View cancel;

        ViewHolder(View view) {
            super(view);
            dates = view.findViewById(R.id.leave_dates);
            reason = view.findViewById(R.id.leave_reason);
            status = view.findViewById(R.id.leave_status);
            cancel = view.findViewById(R.id.cancel_leave);
        }
    }
}
