/*
 * Fetches all exam results for the signed-in student's token in one request and hands the array to
 * ExamResultListAdapter, which backs the sticky-header list. There is no paging: the list starts
 * empty and is filled once when the response arrives.
 */
package com.renrira.ssms.student;

import android.os.Bundle;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.ExamResultListAdapter;
import com.renrira.ssms.student.model.StudentExamResult;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The signed-in student's assessment results under one header per term.
 */
public class ExamResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticky_list);
        setupGenericToolbar("Exam Result");
        ExamResultListAdapter adapter = new ExamResultListAdapter(this, new ArrayList<>());
        ((StickyListHeadersListView) findViewById(R.id.sticky_list)).setAdapter(adapter);
        ServiceLoader.createService(AppService.class).examResults("mobile", Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<StudentExamResult[]>(this, true, true, StudentExamResult[].class) {
                    @Override
                    protected void success(StudentExamResult[] results) {
                        // The adapter was built with an empty list, so this single addAll brings
                        // in every result at once.
                        adapter.addAll(results);
                    }
                });
    }
}
