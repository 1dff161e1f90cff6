package com.renrira.ssms.dashboard.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.util.Util;

/**
 * A dashboard card: a title and rows of figures built from the widget's own part of the dashboard
 * data, the member of "data" named by the widget's id. Instances are shared (one per id), so each
 * setData starts afresh and drops earlier options.
 */
public abstract class SuperWidget {
    private final String key;
    private final String title;
    private JsonObject data;
    private JsonObject options;
    protected Context context;
    protected View card;
    private LinearLayout rows;

    protected SuperWidget(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public void setData(JsonObject data) {
        this.data = data;
        this.options = null;
    }

    /**
     * Options may rename the card ("title").
     */
    public void setOptions(JsonObject options) {
        this.options = options;
    }

    public boolean shouldShowWidget() {
        return part(data) != null;
    }

    private JsonElement part(JsonObject data) {
        JsonElement part = data == null ? null : data.get(key);
        return part == null || part.isJsonNull() ? null : part;
    }

    public View getView(ViewGroup parent, Context context, JsonObject widgetInfo, JsonObject data) {
        this.context = context;
        card = LayoutInflater.from(context).inflate(R.layout.widget_card, parent, false);
        rows = card.findViewById(R.id.widget_rows);
        JsonElement customTitle = options == null ? null : options.get("title");
        ((TextView) card.findViewById(R.id.widget_title)).setText(customTitle != null ? customTitle.getAsString() : title);
        bind(part(data));
        return card;
    }

    /**
     * Fills the card's rows from the widget's part of the data.
     */
    protected abstract void bind(JsonElement part);

    protected void addRow(String label, String value) {
        View row = LayoutInflater.from(context).inflate(R.layout.widget_row, rows, false);
        ((TextView) row.findViewById(R.id.row_label)).setText(label);
        ((TextView) row.findViewById(R.id.row_value)).setText(value);
        rows.addView(row);
    }

    /**
     * One row per (key, label) pair of the part's members; a missing member shows 0.
     */
    protected void figures(JsonElement part, boolean money, String... keysAndLabels) {
        JsonObject object = part.getAsJsonObject();
        for (int i = 0; i < keysAndLabels.length; i += 2) {
            JsonElement value = object.get(keysAndLabels[i]);
            boolean missing = value == null || value.isJsonNull();
            addRow(keysAndLabels[i + 1], money ? Util.formatRupee(context, missing ? 0 : value.getAsDouble())
                    : missing ? "0" : value.getAsString());
        }
    }

    /**
     * One row per person ({name, detail}), or a single row saying the list is empty.
     */
    protected void people(JsonElement part, String emptyText) {
        JsonArray people = part.getAsJsonArray();
        for (JsonElement person : people) {
            JsonObject o = person.getAsJsonObject();
            addRow(o.get("name").getAsString(), o.has("detail") ? o.get("detail").getAsString() : "");
        }
        if (people.size() == 0) addRow(emptyText, "");
    }

    protected void attendance(JsonElement part) {
        figures(part, false, "present", "Present", "absent", "Absent", "leave", "On leave", "total", "Total");
    }
}
