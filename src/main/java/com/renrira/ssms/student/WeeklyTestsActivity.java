/*
 * Fetches the subject list once when the screen is created and turns it into one pager tab per
 * subject. The pager and the tab strip are linked before any adapter exists, and the adapter is
 * set only in the success callback; the tabs then take their titles from getPageTitle. Each tab's
 * fragment receives the subject's pk and name as arguments.
 */
package com.renrira.ssms.student;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.fragments.WeeklyTestSubjectTabFragment;
import com.renrira.ssms.util.Util;

/**
 * The student's weekly tests, one tab per subject the server lists.
 */
public class WeeklyTestsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_tests);
        setupGenericToolbar("Weekly Tests");
        ViewPager viewPager = findViewById(R.id.view_pager);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        AppService service = ServiceLoader.createService(AppService.class);
        showProgress(true);
        service.subjects("mobile", Util.getUser(this).getToken()).enqueue(new CallbackHandlerImpl<JsonArray>(this, true, true, JsonArray.class) {
            @Override
            protected void success(JsonArray subjects) {
                // An empty array gives an adapter with no pages, and so no tabs.
                viewPager.setAdapter(new SubjectsPagerAdapter(subjects));
            }
        });
    }

    private class SubjectsPagerAdapter extends FragmentPagerAdapter {

        private final JsonArray subjects;

        SubjectsPagerAdapter(JsonArray subjects) {
            // With this behaviour only the visible tab's fragment is resumed; the others stay at
            // most started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.subjects = subjects;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each array element must be an object with an integer pk and a string name, or the
            // conversions throw.
            JsonObject subject = subjects.get(position).getAsJsonObject();
            Bundle arguments = new Bundle();
            arguments.putInt("subject_pk", subject.get("pk").getAsInt());
            arguments.putString("subject_name", subject.get("name").getAsString());
            Fragment fragment = new WeeklyTestSubjectTabFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subjects.get(position).getAsJsonObject().get("name").getAsString();
        }
    }
}
