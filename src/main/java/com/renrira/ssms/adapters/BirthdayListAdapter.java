/*
 * Lists people as two-line rows, with the name above the detail, and groups them under sticky
 * headers, one per day. getHeaderId and getHeaderView both read the same "date" string of a row.
 * Rows that share that string therefore share a header, which works only while rows with the same
 * date sit next to each other.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Upcoming birthdays (name, detail, next birthday's date) under one header per day. The list must be ordered by
 * date.
 */
public class BirthdayListAdapter extends ArrayAdapter<JsonObject> implements StickyListHeadersAdapter {

    public BirthdayListAdapter(Context context, List<JsonObject> users) {
        super(context, android.R.layout.simple_list_item_2, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both of its text views are overwritten below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        JsonObject user = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.get("name").getAsString());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(user.get("detail").getAsString());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The grey background is set only when the header view is inflated, so recycled
            // headers keep it.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            convertView.setBackgroundResource(R.color.material_grey_100);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Util.formatDate(java.sql.Date.valueOf(getItem(position).get("date").getAsString()), "d MMMM, EEEE"));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The hash of the raw date string serves as the header id, so equal strings get one
        // header. Two different dates would share a header only if their hashes collided.
        return getItem(position).get("date").getAsString().hashCode();
    }
}
