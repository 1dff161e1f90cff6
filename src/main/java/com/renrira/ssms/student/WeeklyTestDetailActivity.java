/*
 * Displays one WeeklyTest passed as a Serializable "data" extra: its topic, date formatted as "dd
 * MMM yyyy", maximum and obtained marks, and status. The subject name from the intent is the
 * toolbar title, and nothing is fetched from the server.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.WeeklyTest;
import com.renrira.ssms.util.Util;

/**
 * One weekly test (extra "data") of the subject in the extra "subject".
 */
public class WeeklyTestDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_test_detail);
        // The cast is needed because getSerializableExtra returns Serializable; any other type
        // under "data" would throw ClassCastException here.
        WeeklyTest test = (WeeklyTest) getIntent().getSerializableExtra("data");
        setupGenericToolbar(getIntent().getStringExtra("subject"), true, true, true);
        ((TextView) findViewById(R.id.test_name)).setText(test.getTopic());
        ((TextView) findViewById(R.id.date_view)).setText(Util.formatDate(test.getTest_date(), "dd MMM yyyy"));
        ((TextView) findViewById(R.id.max_marks)).setText(test.getMax_marks());
        ((TextView) findViewById(R.id.marks)).setText(test.getMarks_obtained());
        ((TextView) findViewById(R.id.status)).setText(test.getStatus());
    }
}
