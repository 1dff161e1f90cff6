package com.renrira.ssms.extended;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles a ZResponse answer: with status true its data is converted to T (dates as
 * "yyyy-MM-dd") and handed to success; a false status or an HTTP error goes to
 * failure(Response), a network error to failure(Throwable). With isHandleError the server's
 * message (or the network error) shows as a toast; with isHandleProgressbar the progress of a
 * BaseActivity context is hidden when the answer arrives.
 */
public abstract class CallbackHandlerImpl<T> implements Callback<ZResponse> {

    private static final String TAG = "CallbackHandlerImpl";
    private static final Gson gson = new GsonBuilder().setDateFormat(Constants.DateFormat.SERVER_DEFAULT).create();

    private final Context context;
    private final boolean isHandleProgressbar;
    private final boolean isHandleError;
    private final Class<T> clazz;

    public CallbackHandlerImpl(Context context, boolean isHandleProgressbar, boolean isHandleError, Class<T> clazz) {
        this.context = context;
        this.isHandleProgressbar = isHandleProgressbar;
        this.isHandleError = isHandleError;
        this.clazz = clazz;
    }

    @Override
    public void onResponse(Call<ZResponse> call, Response<ZResponse> response) {
        hideProgress();
        ZResponse body = response.body();
        if (response.isSuccessful() && body != null && body.isStatus()) {
            success(gson.fromJson(body.getData(), clazz));
            return;
        }
        if (body == null && response.errorBody() != null) {
            try {
                body = gson.fromJson(response.errorBody().string(), ZResponse.class);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Unreadable error answer", e);
            }
        }
        if (isHandleError) {
            String message = body != null && body.getMessage() != null ? body.getMessage() : "Something went wrong (" + response.code() + ")";
            Util.showToast(context, message);
        }
        failure(response);
    }

    @Override
    public void onFailure(Call<ZResponse> call, Throwable t) {
        hideProgress();
        if (isHandleError)
            Util.showToast(context, "Could not reach the server: " + t.getMessage());
        failure(t);
    }

    private void hideProgress() {
        if (isHandleProgressbar && context instanceof BaseActivity)
            ((BaseActivity) context).hideProgress();
    }

    protected void failure(Throwable t) {
        Log.w(TAG, "Call failed", t);
    }

    protected void failure(Response<ZResponse> response) {
        Log.w(TAG, "Call refused: " + response.code());
    }

    protected abstract void success(T data);
}
