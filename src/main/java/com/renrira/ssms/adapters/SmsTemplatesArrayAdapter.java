/*
 * Shows each SMS template as a two-line row, with the template's name in the first line and its
 * text in the second.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.model.SmsTemplate;

import java.util.List;

/**
 * Dropdown rows of SMS templates: the name over the template text.
 */
public class SmsTemplatesArrayAdapter extends ArrayAdapter<SmsTemplate> {

    public SmsTemplatesArrayAdapter(Context context, List<SmsTemplate> templates) {
        // The built-in two-line layout provides text1 and text2, which getView fills.
        super(context, android.R.layout.simple_list_item_2, templates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout; only the two texts are replaced.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        SmsTemplate template = getItem(position);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(template.getName());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(template.getTemplate());
        return rowView;
    }
}
