package com.renrira.ssms.service;

import androidx.core.content.ContextCompat;

import com.renrira.ssms.util.AppInfo;
import com.renrira.ssms.util.Util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on the current base URL. Callbacks run on the main thread.
 */
public class ServiceLoader {

    private static Retrofit retrofit;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Util.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(AppInfo.INSTANCE.getContext()))
                    .build();
        }
        return retrofit.create(serviceClass);
    }

    /**
     * Drops the built Retrofit, so that the next service uses the base URL set since.
     */
    public static synchronized void recreate() {
        retrofit = null;
    }
}
