/*
 * Lists subject results from a JSON response: its "name" becomes the toolbar title and its
 * "subjects" array fills the list. The request comes from resultCall, which subclasses such as
 * ExamTermActivity override to fetch another result of the same shape. The adapter, row layout and
 * parsing are shared by all of them.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.StudentExamResult;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import retrofit2.Call;

/**
 * Subject-wise marks of the assessment in the "assessment_pk" extra. The server answers the
 * assessment's name and one row per subject.
 */
public class AssessmentResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setupGenericToolbar("Result");
        ArrayAdapter<StudentExamResult> adapter = new ArrayAdapter<StudentExamResult>(this, R.layout.exam_result_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one; a new row is inflated only
                // when none is available.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.exam_result_item, parent, false);
                StudentExamResult subject = getItem(position);
                ((TextView) convertView.findViewById(R.id.exam_name)).setText(subject.getName());
                ((TextView) convertView.findViewById(R.id.exam_grade)).setText(String.format("Grade: %s", subject.getGrade()));
                ((TextView) convertView.findViewById(R.id.exam_marks)).setText(String.format("%s/%s (%s)", subject.getMarks(), subject.getMax_marks(), subject.getPer()));
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        resultCall(ServiceLoader.createService(AppService.class), Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
                    @Override
                    protected void success(JsonObject result) {
                        // The toolbar shows "Result" until the response supplies the assessment's
                        // own name.
                        setToolbarTitle(result.get("name").getAsString());
                        adapter.addAll(new Gson().fromJson(result.get("subjects"), StudentExamResult[].class));
                    }
                });
    }

    /**
     * By default asks for the assessment named by the ASSESSMENT_PK extra; if the extra is
     * missing, 0 is sent.
     */
    protected Call<ZResponse> resultCall(AppService service, String token) {
        return service.assessmentResult("mobile", token, getIntent().getLongExtra(Constants.ASSESSMENT_PK, 0));
    }
}
