package com.renrira.ssms.student;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.student.adapter.EndLessAdapter;
import com.renrira.ssms.util.Constants;

import retrofit2.Call;

/**
 * The student's homework, one page per day for the last DAYS days, opening on today.
 */
public class HomeworkActivity extends BaseActivity {

    private static final int DAYS = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        setupGenericToolbar("Homework");
        ViewPager pager = findViewById(R.id.homework_pager);
        pager.setAdapter(new EndLessAdapter(this, DAYS, pager));
        pager.setCurrentItem(DAYS - 1);
    }

    /**
     * The call for the homework of count days starting offset days back; flag asks for the
     * attachments too.
     */
    public Call<ZResponse> getServiceCall(AppService appService, User user, int offset, int count, boolean flag) {
        return appService.homework(Constants.DEFAULT_PLATFORM, user.getToken(), offset, count, flag);
    }
}
