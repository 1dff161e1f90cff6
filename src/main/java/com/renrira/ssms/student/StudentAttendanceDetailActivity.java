package com.renrira.ssms.student;

import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.util.Constants;

import retrofit2.Call;

/**
 * The dated lectures of the subject in the "subject_pk" extra, titled by "subject_name".
 */
public class StudentAttendanceDetailActivity extends StudentAttendanceActivity {

    @Override
    protected String title() {
        return getIntent().getStringExtra(Constants.SUBJECT_NAME);
    }

    @Override
    protected Call<ZResponse> lectureCall(AppService service, String token) {
        return service.subjectAttendance("mobile", token, getIntent().getLongExtra(Constants.SUBJECT_PK, 0));
    }
}
