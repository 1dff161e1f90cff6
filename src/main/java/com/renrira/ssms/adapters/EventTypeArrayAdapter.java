/*
 * Shows event types as a plain, non-filterable list of names, one row per item of the list passed
 * in. Row ids come from each type's pk.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.EventTypes;

import java.util.List;

public class EventTypeArrayAdapter extends ArrayAdapter<EventTypes> {

    private List<EventTypes> eventTypesList = null;
    Context mContext;
    private LayoutInflater mInflater;

    public EventTypeArrayAdapter(Context context, List<EventTypes> eventTypesList) {
        super(context, -1, eventTypesList);
        this.mContext = context;
        this.eventTypesList = eventTypesList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Uses the pk as the id so the true answer of hasStableIds is backed by a value of the
        // item itself.
        return getItem(position).getPk();
    }

    @Override
    public int getCount() {
        return eventTypesList.size();
    }

    @Override
    public EventTypes getItem(int position) {
        return eventTypesList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView.
        View rowView = mInflater.inflate(R.layout.event_type_layout, parent, false);
        TextView typeView = rowView.findViewById(R.id.event_type_value);
        EventTypes eventType = getItem(position);
        // A null entry shows as an empty row rather than failing.
        typeView.setText(eventType != null ? eventType.getName() : "");

        return rowView;
    }
}
