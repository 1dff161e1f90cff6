/*
 * Turns a Retrofit answer carrying a raw body into one of three callbacks. onResponse parses the
 * envelope from the success body or the error body. It calls success only for an HTTP success
 * whose envelope status is true; otherwise it calls failure(Response), showing a toast first when
 * asked. Network errors go to failure(Throwable).
 */
package com.renrira.ssms.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrira.ssms.model.ZResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Like CallbackHandlerImpl for a call answering a raw body: the body is read as a ZResponse
 * envelope and, with status true, its data converted to T for success. Otherwise failure(Response)
 * or failure(Throwable), with the server's message as a toast when isHandleError is set.
 */
public abstract class CallbackHandler<T> implements Callback<ResponseBody> {

    private static final String TAG = "CallbackHandler";
    /**
     * Dates inside the data are parsed with the server's default date format.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat(Constants.DateFormat.SERVER_DEFAULT).create();

    private final Context context;
    private final boolean isHandleError;
    private final Class<T> clazz;

    public CallbackHandler(Context context, boolean isHandleError, Class<T> clazz) {
        this.context = context;
        this.isHandleError = isHandleError;
        this.clazz = clazz;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ZResponse envelope = null;
        // A refused call still has its error body read, so the server's message can be shown.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        try {
            // string() consumes the body, so it can be read only once, here.
            if (body != null)
                envelope = gson.fromJson(body.string(), ZResponse.class);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unreadable answer", e);
        }
        if (response.isSuccessful() && envelope != null && envelope.isStatus()) {
            success(gson.fromJson(envelope.getData(), clazz));
            return;
        }
        // Falls back to the HTTP code, for example "Something went wrong (500)", when no envelope
        // or message could be read.
        if (isHandleError)
            Util.showToast(context, envelope != null && envelope.getMessage() != null ? envelope.getMessage() : "Something went wrong (" + response.code() + ")");
        failure(response);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (isHandleError)
            Util.showToast(context, "Could not reach the server: " + t.getMessage());
        failure(t);
    }

    /**
     * Subclasses override both failure methods to react; the defaults only log.
     */
    protected void failure(Throwable t) {
        Log.w(TAG, "Call failed", t);
    }

    protected void failure(Response<ResponseBody> response) {
        Log.w(TAG, "Call refused: " + response.code());
    }

    protected abstract void success(T data);
}
