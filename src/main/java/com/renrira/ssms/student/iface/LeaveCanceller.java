package com.renrira.ssms.student.iface;

import com.renrira.ssms.student.model.LeaveRequest;

/**
 * Cancels a pending leave request; the leave list's cancel action calls it.
 */
public interface LeaveCanceller {
    void cancelLeave(LeaveRequest leaveRequest);
}
