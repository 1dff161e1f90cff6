/*
 * Maps string keys to dashboard widget objects. A static initializer creates one widget per key
 * when the class is first used. get then hands back that same instance on every lookup, so all
 * callers share it and any state it holds. The map is private and is read only through get after
 * it is filled, so it is never changed later.
 */
package com.renrira.ssms.util;

import com.renrira.ssms.dashboard.widgets.AbsentReportWidget;
import com.renrira.ssms.dashboard.widgets.ExpensesDashboardWidget;
import com.renrira.ssms.dashboard.widgets.FeeSummaryWidget;
import com.renrira.ssms.dashboard.widgets.IncomeDashboardWidget;
import com.renrira.ssms.dashboard.widgets.InstituteInfoDashboardWidget;
import com.renrira.ssms.dashboard.widgets.LiquiditiesDashboardWidget;
import com.renrira.ssms.dashboard.widgets.MyAttendanceDashboardWidget;
import com.renrira.ssms.dashboard.widgets.PaymentsDashboardWidget;
import com.renrira.ssms.dashboard.widgets.PendingStaffLeaveRequestsDashboardWidget;
import com.renrira.ssms.dashboard.widgets.PendingStudentLeaveRequestsDashboardWidget;
import com.renrira.ssms.dashboard.widgets.ReceiptsDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StaffAttendanceDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StaffBirthdaysDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StaffOnLeaveDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StudentAttendanceDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StudentBirthdaysDashboardWidget;
import com.renrira.ssms.dashboard.widgets.StudentStrengthDashboardWidget;
import com.renrira.ssms.dashboard.widgets.SuperWidget;
import com.renrira.ssms.dashboard.widgets.TodayFeeCollectionDashboardWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and is never instantiated in the shown code. Lookup goes through the
 * static get method.
 */
public class DashboardWidgetRegistry {
    /**
     * These keys are the strings callers pass to get. They must match exactly, case and
     * underscores included, because lookup is a plain HashMap key match.
     */
    private static final String ABOUT_INSTITUTE = "about_institute";
    private static final String MY_ATTENDANCE = "my_attendance";
    private static final String STUDENT_STRENGTH =  "student_strength";
    private static final String STAFF_BIRTHDAYS =   "staff_birthdays";
    private static final String STUDENT_BIRTHDAYS =  "student_birthdays";
    private static final String STAFF_ON_LEAVE =   "staff_on_leave";
    private static final String PENDING_STAFF_LEAVE_REQUESTS =  "pending_staff_leave_requests";
    private static final String STAFF_ATTENDANCE =  "staff_attendance";
    private static final String PENDING_STUDENT_LEAVE_REQUESTS =  "pending_student_leave_requests";
    private static final String TODAY_FEE_COLLECTION = "today_fee_collection";
    private static final String STUDENT_ATTENDANCE =  "student_attendance";
    private static final String FEE_SUMMARY =  "fee_summary";
    private static final String RECEIPTS =  "receipts";
    private static final String PAYMENTS =   "payments";
    private static final String EXPENSES =  "expenses";
    private static final String INCOME =  "income";
    private static final String LIQUIDITY =  "liquidity";
    private static final String ABSENT_STUDENTS =  "student_absent_report";

    /**
     * The map is created with the class and filled once in the static block below. Java's class
     * initialization finishes before any thread can call get, so readers always see the full map,
     * even though HashMap itself is not synchronized.
     */
    private static final Map<String, SuperWidget> registry = new HashMap<>();

    static {
        // Each put runs exactly once, so every widget is a single object created when the class
        // loads. Adding a widget means adding a key constant and a put line here. Reusing an
        // existing key would replace the earlier widget, because HashMap keeps only the last value
        // put for a key.
        registry.put(ABOUT_INSTITUTE, new InstituteInfoDashboardWidget());
        registry.put(MY_ATTENDANCE, new MyAttendanceDashboardWidget());
        registry.put(STUDENT_STRENGTH , new StudentStrengthDashboardWidget());
        registry.put(STAFF_BIRTHDAYS ,  new StaffBirthdaysDashboardWidget());
        registry.put(STUDENT_BIRTHDAYS , new StudentBirthdaysDashboardWidget());
        registry.put(STAFF_ON_LEAVE ,  new StaffOnLeaveDashboardWidget());
        registry.put(PENDING_STAFF_LEAVE_REQUESTS, new PendingStaffLeaveRequestsDashboardWidget());
        registry.put(PENDING_STUDENT_LEAVE_REQUESTS, new PendingStudentLeaveRequestsDashboardWidget());
        registry.put(STAFF_ATTENDANCE , new StaffAttendanceDashboardWidget());
        registry.put(STUDENT_ATTENDANCE , new StudentAttendanceDashboardWidget());
        registry.put(TODAY_FEE_COLLECTION , new TodayFeeCollectionDashboardWidget());
        registry.put(FEE_SUMMARY, new FeeSummaryWidget());
        registry.put(LIQUIDITY, new LiquiditiesDashboardWidget());
        registry.put(INCOME, new IncomeDashboardWidget());
        registry.put(EXPENSES, new ExpensesDashboardWidget());
        registry.put(RECEIPTS, new ReceiptsDashboardWidget());
        registry.put(PAYMENTS, new PaymentsDashboardWidget());
        // The constant name and its value differ: the key string callers must pass is
        // "student_absent_report", not "absent_students".
        registry.put(ABSENT_STUDENTS, new AbsentReportWidget());
    }

    /**
     * Returns the shared widget registered for key. It returns null for an unknown key, and also
     * for a null key, since no entry is stored under null. Callers must check for null before
     * using the result.
     */
    public static SuperWidget get(String key) {
        return registry.get(key);
    }
}
