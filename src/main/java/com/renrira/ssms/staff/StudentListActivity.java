/*
 * Fetches the students for the signed-in user's token and shows one plain text row per student.
 * The fetched array stays captured by the click listener, so a row's position indexes straight
 * into it. The tapped StudentProfile and the "options" string this activity was started with are
 * passed unchanged to StudentProfileActivity.
 */
package com.renrira.ssms.staff;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

/**
 * The school's students for a staff user; a tap opens the student's profile with the menu's options.
 */
public class StudentListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setupGenericToolbar("Students");
        ListView list = findViewById(R.id.list);
        AppService service = ServiceLoader.createService(AppService.class);
        showProgress(true);
        service.students("mobile", Util.getUser(this).getToken()).enqueue(new CallbackHandlerImpl<StudentProfile[]>(this, true, true, StudentProfile[].class) {
            @Override
            protected void success(StudentProfile[] students) {
                String[] rows = new String[students.length];
                for (int i = 0; i < students.length; i++) {
                    // A student named X in class 7B becomes the row "X (7B)".
                    rows[i] = String.format("%s (%s)", students[i].getName(), students[i].getClass_name());
                }
                list.setAdapter(new ArrayAdapter<>(StudentListActivity.this, android.R.layout.simple_list_item_1, rows));
                // Rows were built from the same array in the same order, so position selects the
                // matching profile.
                list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                        new Intent(StudentListActivity.this, StudentProfileActivity.class)
                                .putExtra("student", students[position])
                                .putExtra("options", getIntent().getStringExtra("options"))));
            }
        });
    }
}
