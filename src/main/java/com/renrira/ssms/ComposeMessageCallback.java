/*
 * Retrofit callback for the compose upload: every outcome hides the activity's progress, and only
 * success deletes the local recordings, shows a "Message Sent" toast and closes the screen, while
 * failures keep the clips for another try.
 */
package com.renrira.ssms;

import android.content.Context;

import com.google.gson.JsonObject;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

class ComposeMessageCallback extends CallbackHandlerImpl<JsonObject> {

    private final ComposeCommunicationActivity activity;

    ComposeMessageCallback(ComposeCommunicationActivity activity, Context context, boolean isHandleProgressbar, boolean isHandleError, Class clazz) {
        super(context, isHandleProgressbar, isHandleError, clazz);
        this.activity = activity;
    }

    @Override
    protected void failure(Throwable throwable) {
        activity.showProgress(false);
    }

    @Override
    protected void failure(Response<ZResponse> zResponseResponse) {
        activity.showProgress(false);
    }

    @Override
    protected void success(JsonObject jsonObject) {
        activity.showProgress(false);
        // Files go only after the server accepted them; finish follows, so the list is not used
        // again.
        activity.deleteAttachments();
        Util.showToast(activity, "Message Sent");
        activity.finish();
    }
}
