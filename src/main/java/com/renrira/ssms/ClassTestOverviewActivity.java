/*
 * Builds a sticky-header list around an empty StudentClassTestAdapter, then asks AppService for
 * the user's class tests and appends the returned array to that adapter. The adapter is attached
 * to the list before the request is queued, so rows appear as soon as a successful response
 * arrives. Only success is overridden, so a failed call adds nothing here.
 */
package com.renrira.ssms;

import android.os.Bundle;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ClassTest;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.StudentClassTestAdapter;
import com.renrira.ssms.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The signed-in student's recent class tests, newest first, under one header per month.
 */
public class ClassTestOverviewActivity extends BaseActivity {

    /**
     * Parses the marks texts the server sends ("45.0", "83.33"), so whole marks print without
     * decimals.
     */
    public static final DecimalFormat marksFormatter = new DecimalFormat("0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticky_list);
        setupGenericToolbar("Class Tests");
        StudentClassTestAdapter adapter = new StudentClassTestAdapter(this, new ArrayList<>(), true);
        ((StickyListHeadersListView) findViewById(R.id.sticky_list)).setAdapter(adapter);
        // Util.getUser is dereferenced with no null check, so this screen must only be opened
        // while a user is stored; the user's token goes with the "mobile" platform string.
        ServiceLoader.createService(AppService.class).classTests("mobile", Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<ClassTest[]>(this, true, true, ClassTest[].class) {
                    @Override
                    protected void success(ClassTest[] classTests) {
                        adapter.addAll(classTests);
                    }
                });
    }
}
