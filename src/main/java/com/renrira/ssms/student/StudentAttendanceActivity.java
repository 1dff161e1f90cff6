/*
 * Builds an attendance list whose title and request come from two hooks, title and lectureCall.
 * StudentAttendanceDetailActivity overrides both to list one subject's dated lectures. Both hooks
 * run inside onCreate, so an override may read the intent but no state set later. The Lecture
 * array in the response is appended to the summary adapter as it arrives.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.ListView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.StudentAttendanceSummaryAdapter;
import com.renrira.ssms.student.model.Lecture;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The signed-in student's lectures attended out of delivered, one row per subject.
 */
public class StudentAttendanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setupGenericToolbar(title());
        StudentAttendanceSummaryAdapter adapter = new StudentAttendanceSummaryAdapter(this, new ArrayList<>());
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        lectureCall(ServiceLoader.createService(AppService.class), Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<Lecture[]>(this, true, true, Lecture[].class) {
                    @Override
                    protected void success(Lecture[] lectures) {
                        adapter.addAll(lectures);
                    }
                });
    }

    protected String title() {
        return "Attendance";
    }

    /**
     * By default asks for the per-subject summary of the token's student.
     */
    protected Call<ZResponse> lectureCall(AppService service, String token) {
        return service.attendanceSummary("mobile", token);
    }
}
