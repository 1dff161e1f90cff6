/*
 * Backs a sticky-header list of class tests grouped under month-and-year headers. getView binds
 * each test through a recycled holder and shows either a marks-and-percentage block or a coloured
 * status label. The choice depends on the test status and the student's attendance status.
 * getHeaderView and getHeaderId both derive the header from the test date formatted as "MMMM
 * yyyy", so tests in the same month share a header.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.ClassTestOverviewActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ClassTest;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StudentClassTestAdapter extends ArrayAdapter<ClassTest> implements StickyListHeadersAdapter {

    /**
     * When true, rows show the subject name; otherwise the subject view is hidden.
     */
    private boolean isRecentTests;
    private LayoutInflater mInflater;
    private final Context mContext;

    public StudentClassTestAdapter(Context context, List<ClassTest> list, boolean isRecentTests) {
        super(context, R.layout.class_test_item, list);
        mContext = context;
        this.isRecentTests = isRecentTests;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are test pks, consistent with hasStableIds.
        return getItem(position).getTestPk();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.class_test_item, parent, false);
            holder = new ViewHolder();
            holder.testName = convertView.findViewById(R.id.test_name);
            holder.subject = convertView.findViewById(R.id.subject);
            holder.teacher = convertView.findViewById(R.id.teacher_name);
            holder.status = convertView.findViewById(R.id.status);
            holder.dateView = convertView.findViewById(R.id.date_view);
            holder.rankLayout = convertView.findViewById(R.id.rank_view_layout);
            holder.marksPercentLayout = convertView.findViewById(R.id.marks_percent_layout);
            holder.rank = convertView.findViewById(R.id.rank_view);
            holder.percentage = convertView.findViewById(R.id.percentage);
            holder.marks = convertView.findViewById(R.id.marks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassTest classTest = getItem(position);
        holder.testName.setText(classTest.getTestName());
        // Both views are reset on every bind because a recycled row may still carry the previous
        // test's visibility.
        holder.marksPercentLayout.setVisibility(View.GONE);
        holder.status.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the rank's space, so rows without a rank stay aligned.
        if (!TextUtils.isEmpty(classTest.getRank())) {
            holder.rank.setText(classTest.getRank());
            holder.rankLayout.setVisibility(View.VISIBLE);
        } else {
            holder.rankLayout.setVisibility(View.INVISIBLE);
        }

        // Marks can only appear when the test status equals "Result Declared", ignoring case and
        // surrounding spaces; getTestStatus must not return null.
        if (classTest.getTestStatus().trim().equalsIgnoreCase("Result Declared")) {
            if ("Present".equalsIgnoreCase(classTest.getStatus())) {
                holder.marksPercentLayout.setVisibility(View.VISIBLE);
                // A present student's row shows marks and no status.
                holder.status.setVisibility(View.INVISIBLE);
                // Marks that cannot be parsed hide the marks layout again.
                try {
                    holder.marks.setText(String.format("%s / %s", ClassTestOverviewActivity.marksFormatter.parse(classTest.getMarkObtained()), ClassTestOverviewActivity.marksFormatter.parse(classTest.getMaxMarks())));
                    // The doubled percent sign prints a literal one, giving text such as "(72 %)".
                    holder.percentage.setText(String.format("(%s %%)", ClassTestOverviewActivity.marksFormatter.parse(classTest.getPercentage())));
                } catch (Exception ex) {
                    holder.marksPercentLayout.setVisibility(View.GONE);
                }
            } else {
                // Any other non-empty status, such as absence, shows on a red background; an empty
                // status leaves the label invisible.
                if (!TextUtils.isEmpty(classTest.getStatus())) {
                    holder.status.setText(classTest.getStatus());
                    holder.status.setBackgroundResource(R.drawable.square_view_red);
                } else {
                    holder.status.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Before results are declared, the test status itself is shown on a lime background.
            holder.status.setText(classTest.getTestStatus());
            holder.status.setBackgroundResource(R.drawable.square_view_lime);
        }
        // isRecentTests is fixed for each adapter, so hiding the subject never needs undoing on
        // recycled rows.
        if (isRecentTests) {
            holder.subject.setText(classTest.getSubjectName());
        } else {
            holder.subject.setVisibility(View.GONE);
        }
        holder.teacher.setText(String.format("By: %s", classTest.getStaffName()));
        holder.dateView.setText(Util.formatDate(classTest.getTestDate(), "dd MMM yyyy"));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.weekly_test_list_header, parent, false);
            holder = new HeaderViewHolder();
            holder.title = convertView.findViewById(R.id.weekly_test_list_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        ClassTest c = getItem(position);
        // Headers show only the month and year, for example "March 2024" for any test dated that
        // month.
        String date = Util.formatDate(c.getTestDate(), "MMMM yyyy");
        holder.title.setText(date);
        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        // The header id is the hash of the same "MMMM yyyy" string shown in the header, so
        // consecutive tests in one month share a header.
        return Util.formatDate(getItem(position).getTestDate(), "MMMM yyyy").hashCode();
    }

    public static class ViewHolder {
        TextView testName;
        TextView subject;
        TextView teacher;
        TextView status;
        TextView rank;
        TextView marks;
        TextView percentage;
        TextView dateView;
        View rankLayout;
        View marksPercentLayout;
    }

    private static class HeaderViewHolder {
        public TextView title;
    }
}
