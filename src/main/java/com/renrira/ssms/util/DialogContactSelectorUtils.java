/*
 * Shows a list of contacts, given as JSON objects, in a reusable themed dialog backed by a
 * vertical RecyclerView. The adapter receives the dialog itself along with the context and the
 * list.
 */
package com.renrira.ssms.util;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.adapters.ContactOptionListAdapter;

import java.util.List;

public class DialogContactSelectorUtils {

    private Dialog mDialog;
    private Context activity;


    public DialogContactSelectorUtils(Context activity) {
        this.activity = activity;
    }

    public void showDialog(List<JsonObject> staffs) {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
        }

        mDialog.setContentView(R.layout.dialog_contact_selector);
        mDialog.show();

        RecyclerView recyclerView =  mDialog.findViewById(R.id.contact_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize declares that changes to the adapter's content do not resize the
        // RecyclerView itself, letting it skip a full layout pass on such changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ContactOptionListAdapter(activity, staffs, mDialog));
    }

    /**
     * mDialog is null until showDialog has run.
     */
    public void dismissDialog(){
        mDialog.dismiss();
    }

}
