package com.renrira.ssms.student;

import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.util.Constants;

import retrofit2.Call;

/**
 * Subject-wise marks of the term in the "term_pk" extra, summed over the term's assessments.
 */
public class ExamTermActivity extends AssessmentResultActivity {

    @Override
    protected Call<ZResponse> resultCall(AppService service, String token) {
        return service.termResult("mobile", token, getIntent().getLongExtra(Constants.TERM_PK, 0));
    }
}
