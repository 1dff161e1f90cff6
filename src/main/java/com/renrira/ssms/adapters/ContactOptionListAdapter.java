/*
 * Lists contact people, each with a name and mobile number, inside a dialog. A tap on a row opens
 * the dialler with that number and then dismisses the dialog. The adapter therefore needs the
 * dialog that shows it.
 */
package com.renrira.ssms.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.util.Constants;

import java.util.List;

/**
 * Rows of contact people; tapping one opens the dialler with the person's number and closes the
 * dialog.
 */
public class ContactOptionListAdapter extends RecyclerView.Adapter<ContactOptionListAdapter.ViewHolder> {
    private final Context context;
    private final List<JsonObject> contacts;
    private final Dialog dialog;

    public ContactOptionListAdapter(Context context, List<JsonObject> contacts, Dialog dialog) {
        this.context = context;
        this.contacts = contacts;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contact_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JsonObject contact = contacts.get(position);
        // The mobile number is read once and captured by the click listener below, so a tap dials
        // the number of the row as it was bound.
        String mobile = contact.get(Constants.Contact.Mobile).getAsString();
        holder.name.setText(contact.get(Constants.Contact.Name).getAsString());
        holder.mobile.setText(mobile);
        holder.itemView.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the number in the dialler; the user still places the call,
            // and no calling permission is needed.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
            // The dialog is closed once the dialler has been started, so going back returns to the
            // screen beneath it.
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        // A null contact list gives zero rows instead of throwing.
        return contacts == null ? 0 : contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, mobile;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            mobile = view.findViewById(R.id.contact_mobile);
        }
    }
}
