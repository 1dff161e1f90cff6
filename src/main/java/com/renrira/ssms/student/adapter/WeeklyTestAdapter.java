/*
 * Fills rows for a list with sticky headers. Each test row shows its topic, date and result. Each
 * row's header id comes from its test month, so rows of one month share a header.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.WeeklyTest;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Weekly tests of one subject under sticky month headers; a test shows its marks once they are in,
 * its status otherwise.
 */
public class WeeklyTestAdapter extends ArrayAdapter<WeeklyTest> implements StickyListHeadersAdapter {

    public WeeklyTestAdapter(Context context, List<WeeklyTest> list) {
        super(context, R.layout.weekly_test_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.weekly_test_item, parent, false);
        }
        // The result column shows "obtained / max", for example "18 / 25", once marks_obtained is
        // non-empty, and shows the status while it is null or empty.
        WeeklyTest test = getItem(position);
        ((TextView) convertView.findViewById(R.id.test_name)).setText(test.getTopic());
        ((TextView) convertView.findViewById(R.id.date_view)).setText(Util.formatDate(test.getTest_date(), "dd MMM yyyy"));
        ((TextView) convertView.findViewById(R.id.marks)).setText(TextUtils.isEmpty(test.getMarks_obtained())
                ? test.getStatus() : String.format("%s / %s", test.getMarks_obtained(), test.getMax_marks()));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.weekly_test_list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.weekly_test_list_title)).setText(monthOf(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of the same month hash to the same id. The sticky list starts a new header where
        // consecutive ids differ, so a month appears under a single header only when its tests are
        // adjacent in the list.
        return monthOf(position).hashCode();
    }

    /**
     * Formats the test date as full month name and year, in the default locale.
     */
    private String monthOf(int position) {
        return Util.formatDate(getItem(position).getTest_date(), "MMMM yyyy");
    }
}
