package com.renrira.ssms.util;

import android.content.Context;

import com.renrira.ssms.R;

/**
 * Keys the app hands to outside services.
 */
public class ContentProvider {

    public static String getYoutubeApiKey(Context context) {
        return context.getString(R.string.youtube_api_key);
    }
}
