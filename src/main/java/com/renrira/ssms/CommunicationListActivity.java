/*
 * Lists communication threads that arrive as raw Gson JsonObjects and opens
 * CommunicationDetailActivity for a tapped one. isCommunication() drives the whole screen: it
 * picks the endpoint in onResume, decides whether the compose item is added and is forwarded to
 * the detail screen. A subclass that returns false therefore reuses every step for the school's
 * communications. The views found in onCreate are then driven by each reload's callback.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's communication threads (subject, last message, date); a tap opens the thread, the
 * compose action a new one. SchoolCommunicationListActivity lists the read-only school
 * communications.
 */
public class CommunicationListActivity extends BaseActivity {

    /**
     * Item id of the compose action: added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int COMPOSE = Menu.FIRST;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_list);
        setupGenericToolbar("Communication");
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        // Handed over in onCreate, before onResume's first showProgressBar call, because the
        // lifecycle always runs onCreate first.
        setHideableView(listView);
        setProgressBarView(findViewById(R.id.progress_indicator));
    }

    /**
     * True selects the user's own threads and the compose item; false selects school
     * communications with no compose item. The value is also passed on as the isCommunication
     * extra.
     */
    protected boolean isCommunication() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = Util.getUser(this);
        // With no stored user there is no token to send, so no request is made and the current
        // list stays.
        if (user == null) return;
        // Reloaded on every resume, so a thread just composed or replied to shows at once.
        showProgressBar(true);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = isCommunication()
                ? service.communications("mobile", user.getToken())
                : service.schoolCommunications("mobile", user.getToken());
        // Each thread must carry pk, editable, subject, last_message and time_stamp. These are
        // read by name, and JsonObject.get returns null for a missing key, so calling getAs... on
        // it would throw.
        call.enqueue(new CallbackHandlerImpl<JsonObject[]>(this, false, true, JsonObject[].class) {
            @Override
            protected void success(JsonObject[] threads) {
                showProgressBar(false);
                // An empty array still replaces the adapter with an empty one, so rows from an
                // earlier load are cleared while the empty view shows.
                emptyView.setVisibility(threads.length == 0 ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ThreadAdapter(threads));
                // The listener captures this load's array, so a position always indexes the same
                // threads the adapter was built from.
                listView.setOnItemClickListener((parent, view, position, id) -> open(threads[position]));
            }

            // Both failure paths only stop the progress indicator; whatever adapter the list
            // already had stays shown.
            @Override
            protected void failure(Throwable t) {
                showProgressBar(false);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                showProgressBar(false);
            }
        });
    }

    private void open(JsonObject thread) {
        Intent intent = new Intent(this, CommunicationDetailActivity.class);
        intent.putExtra("communication_pk", thread.get("pk").getAsString());
        intent.putExtra("isCommunication", isCommunication());
        // The editable flag is passed through unchanged from the server's thread data.
        intent.putExtra("editable", thread.get("editable").getAsBoolean());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isCommunication())
            menu.add(Menu.NONE, COMPOSE, Menu.NONE, "Compose").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == COMPOSE) {
            AppSetting setting = Util.getAppSetting(this);
            Intent intent = new Intent(this, ComposeCommunicationActivity.class);
            // A missing app setting counts as no permission, so the compose screen receives false.
            intent.putExtra("canSendAttachment", setting != null && setting.isSend_comm_attachment());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ThreadAdapter extends ArrayAdapter<JsonObject> {
        ThreadAdapter(JsonObject[] threads) {
            super(CommunicationListActivity.this, R.layout.communication_thread_item, threads);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses convertView when the list offers one. Every text view is set again below, so
            // a recycled row never shows an old thread's text.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.communication_thread_item, parent, false);
            JsonObject thread = getItem(position);
            ((TextView) view.findViewById(R.id.subject)).setText(thread.get("subject").getAsString());
            ((TextView) view.findViewById(R.id.last_message)).setText(thread.get("last_message").getAsString());
            ((TextView) view.findViewById(R.id.date)).setText(
                    Util.formatDate(new Date(thread.get("time_stamp").getAsLong()), "dd MMM yyyy"));
            return view;
        }
    }
}
