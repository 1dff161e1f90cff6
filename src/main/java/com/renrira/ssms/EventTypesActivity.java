/*
 * Shows an empty EventTypeArrayAdapter in a plain list, then requests the event types with the
 * stored user's token and appends the returned array when the call succeeds.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.ListView;

import com.renrira.ssms.adapters.EventTypeArrayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.EventTypes;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

/**
 * The school's event types.
 */
public class EventTypesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setupGenericToolbar("Event Calendar");
        EventTypeArrayAdapter adapter = new EventTypeArrayAdapter(this, new ArrayList<>());
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // Util.getUser is dereferenced without a check, so the screen needs a signed-in user
        // before it opens.
        ServiceLoader.createService(AppService.class).eventTypes("mobile", Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<EventTypes[]>(this, true, true, EventTypes[].class) {
                    @Override
                    protected void success(EventTypes[] types) {
                        adapter.addAll(types);
                    }
                });
    }
}
