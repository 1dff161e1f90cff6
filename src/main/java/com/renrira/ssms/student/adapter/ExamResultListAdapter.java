/*
 * Backs a sticky-header list of exam results, with one row per assessment and headers grouped by
 * exam term. getView and getHeaderView bind rows and headers through recycled holders and store
 * the item position in view tags. The adapter itself is the click listener, and onClick reads that
 * tag back to open either the assessment result screen or the term screen. Rows and headers share
 * one position space: the underlying result list.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.AssessmentResultActivity;
import com.renrira.ssms.student.ExamTermActivity;
import com.renrira.ssms.student.model.StudentExamResult;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ExamResultListAdapter extends ArrayAdapter<StudentExamResult> implements StickyListHeadersAdapter, View.OnClickListener {

    private LayoutInflater mInflater;
    private final Context mContext;

    public ExamResultListAdapter(Context context, List<StudentExamResult> studentResults) {
        super(context, R.layout.exam_result_item, studentResults);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stable ids come from each result's pk, consistent with hasStableIds below.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getPk();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.exam_result_item, viewGroup, false);
            holder = new ViewHolder();
            holder.examName = convertView.findViewById(R.id.exam_name);
            holder.examGrade = convertView.findViewById(R.id.exam_grade);
            holder.examMarks = convertView.findViewById(R.id.exam_marks);
            // Set once per inflated row; the listener finds the current item through the tag
            // refreshed on each bind.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentExamResult examResult = getItem(position);
        holder.examName.setText(examResult.getName());
        // A null grade hides the grade view, and it is made visible again on rebind because rows
        // are recycled.
        if (examResult.getGrade() == null) {
            holder.examGrade.setVisibility(View.GONE);
        } else {
            holder.examGrade.setVisibility(View.VISIBLE);
            holder.examGrade.setText(String.format("Grade: %s", examResult.getGrade()));
        }
        // Shows marks, maximum and percentage; for example, 45, 50 and 90.0 give "45/50 (90.0)".
        holder.examMarks.setText(String.format("%s/%s (%s)", examResult.getMarks(), examResult.getMax_marks(), examResult.getPer()));
        // onClick uses this position tag on exam_name to find the result behind a tapped row.
        holder.examName.setTag(position);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.exam_list_header, viewGroup, false);
            holder = new HeaderViewHolder();
            holder.termName = convertView.findViewById(R.id.exam_list_header_exam_name);
            holder.termGradeView = convertView.findViewById(R.id.exam_result_grade);
            holder.termGradeLabelView = convertView.findViewById(R.id.exam_result_grade_label);
            holder.termExamMarks = convertView.findViewById(R.id.exam_result_marks);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        StudentExamResult.TermResult termResult = getItem(position).getTerm();
        holder.termGradeView.setTag(position);
        holder.termName.setTag(position);
        holder.termName.setText(termResult.getName());
        // Headers without a term grade get no click listener, and any listener left on a recycled
        // header is cleared.
        if (termResult.getGrade() == null) {
            holder.termGradeView.setVisibility(View.GONE);
            holder.termGradeLabelView.setVisibility(View.GONE);
            holder.termName.setOnClickListener(null);
        } else {
            holder.termGradeLabelView.setVisibility(View.VISIBLE);
            holder.termGradeView.setVisibility(View.VISIBLE);
            holder.termGradeView.setText(termResult.getGrade());
            holder.termName.setOnClickListener(this);
        }
        holder.termExamMarks.setText(String.format("%s/%s (%s)", termResult.getMarks(), termResult.getMax_marks(), termResult.getPer()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getTerm().getPk();
    }

    @Override
    public void onClick(View v) {
        TextView view = v.findViewById(R.id.exam_name);
        if (view != null) {
            int position = (int) view.getTag();
            long assessmentPk = getItem(position).getPk();
            Intent intent = new Intent(mContext, AssessmentResultActivity.class);
            // The extra carries the pk of the result at the tagged position; the header branch
            // carries that item's term pk instead.
            intent.putExtra("assessment_pk", assessmentPk);
            mContext.startActivity(intent);
        } else {
            view = v.findViewById(R.id.exam_list_header_exam_name);
            if (view != null) {
                int position = (int) view.getTag();
                long termPk = getItem(position).getTerm().getPk();
                Intent examTermIntent = new Intent(mContext, ExamTermActivity.class);
                examTermIntent.putExtra("term_pk", termPk);
                mContext.startActivity(examTermIntent);
            }
        }
    }

    private static class ViewHolder {
        TextView examName;
        TextView examGrade;
        TextView examMarks;
        public ImageView image;
    }

    private static class HeaderViewHolder {
        TextView termName;
        TextView termGradeView;
        TextView termGradeLabelView;
        TextView termExamMarks;
    }
}
