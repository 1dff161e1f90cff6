/*
 * Shows the school's name row first, then plain Address, Phone and Email rows, where any absent
 * value shows "0". It then shows the card's action button with a contact dialog when the data
 * carries at least one contact.
 */
package com.renrira.ssms.dashboard.widgets;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.util.DialogContactSelectorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's address and contacts; its contact action lists the contact people to dial.
 */
public class InstituteInfoDashboardWidget extends SuperWidget {
    public InstituteInfoDashboardWidget() {
        super("about_institute", "About the institute");
    }

    @Override
    protected void bind(JsonElement part) {
        JsonObject school = part.getAsJsonObject();
        // The part must be an object with a "name" member; the name becomes the first row, with an
        // empty value beside it.
        addRow(school.get("name").getAsString(), "");
        figures(part, false, "address", "Address", "phone", "Phone", "email", "Email");
        List<JsonObject> contacts = new ArrayList<>();
        // "contacts" is optional, and each of its entries must be a JSON object to be collected.
        if (school.has("contacts")) {
            for (JsonElement contact : school.getAsJsonArray("contacts")) {
                contacts.add(contact.getAsJsonObject());
            }
        }
        // With no contacts the action view is left as the card layout has it; otherwise the click
        // opens a dialog over the list captured here.
        if (!contacts.isEmpty()) {
            View action = card.findViewById(R.id.widget_action);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(v -> new DialogContactSelectorUtils(v.getContext()).showDialog(contacts));
        }
    }
}
