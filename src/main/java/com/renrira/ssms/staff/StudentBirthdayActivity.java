/*
 * Pages through upcoming birthdays for whatever user type userType returns; StaffBirthdayActivity
 * overrides it to "staff". The request's offset is the adapter's current row count, so each page
 * continues after the rows already shown. initialize must run before fetchServerData, because the
 * request reads that count. setHasMoreData tells the base list whether another page may exist.
 */
package com.renrira.ssms.staff;

import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.BirthdayListAdapter;
import com.renrira.ssms.base.UsersBirthdayStickyListActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

/**
 * Students' upcoming birthdays, 20 a page.
 */
public class StudentBirthdayActivity extends UsersBirthdayStickyListActivity {

    private static final int PAGE_SIZE = 20;
    private BirthdayListAdapter adapter;

    @Override
    public String activityTitle() {
        return "Student Birthdays";
    }

    protected String userType() {
        return "student";
    }

    @Override
    public void initialize() {
        adapter = new BirthdayListAdapter(this, new ArrayList<>());
        setStickyListAdapter(adapter);
    }

    @Override
    public void fetchServerData() {
        // With two full pages loaded the adapter holds 40 rows, so the third request asks for 20
        // rows starting at offset 40.
        ServiceLoader.createService(AppService.class)
                .birthdays("mobile", Util.getUser(this).getToken(), userType(), adapter.getCount(), PAGE_SIZE)
                .enqueue(new CallbackHandlerImpl<JsonObject[]>(this, true, true, JsonObject[].class) {
                    @Override
                    protected void success(JsonObject[] users) {
                        // A short page is the last one.
                        setHasMoreData(users.length == PAGE_SIZE);
                        // Rows are appended rather than replaced, because each page continues the
                        // previous one and the next offset depends on this count.
                        adapter.addAll(users);
                    }
                });
    }
}
