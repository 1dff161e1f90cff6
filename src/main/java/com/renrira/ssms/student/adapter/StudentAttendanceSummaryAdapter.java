/*
 * Shows one row per lecture entry, with attended over delivered counts. A row is labelled with its
 * date when it has one and with the subject name otherwise. Tapping a row without a date opens
 * that subject's attendance detail.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.StudentAttendanceDetailActivity;
import com.renrira.ssms.student.model.Lecture;

import java.util.List;

public class StudentAttendanceSummaryAdapter extends ArrayAdapter<Lecture> {

    public StudentAttendanceSummaryAdapter(Context context, List<Lecture> lectures) {
        super(context, R.layout.student_attendence_summary_item, lectures);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.student_attendence_summary_item, parent, false);
        }
        // The subject name and pk are captured here for the click listener set below.
        Lecture lecture = getItem(position);
        String subjectName = lecture.getSubject_name();
        long subjectPk = lecture.getSubject_pk();
        TextView subjectNameTextView = convertView.findViewById(R.id.lecture_name);
        TextView attendanceTextView = convertView.findViewById(R.id.lecture_attended);
        if (lecture.getDate() == null) {
            subjectNameTextView.setText(String.valueOf(lecture.getSubject_name()));
        } else {
            subjectNameTextView.setText(lecture.getDate());
        }
        // For example, 8 attended out of 10 delivered shows "8/10".
        attendanceTextView.setText(lecture.getLecture_attended()+"/"+lecture.getLecture_delivered());
        // A new listener is set on each bind so that a recycled row opens the current lecture;
        // taps on dated rows do nothing.
        convertView.setOnClickListener(v -> {
            if (lecture.getDate() == null) {
                Intent lecAttIntent = new Intent(getContext(), StudentAttendanceDetailActivity.class);
                lecAttIntent.putExtra("subject_name", subjectName);
                lecAttIntent.putExtra("subject_pk", subjectPk);
                getContext().startActivity(lecAttIntent);
            }
        });
        return convertView;
    }
}
