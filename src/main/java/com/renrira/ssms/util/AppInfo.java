package com.renrira.ssms.util;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide state: the application context (set by CustomApplication) and the activity now in
 * front.
 */
public enum AppInfo {
    INSTANCE;

    private Context context;
    private Activity currentActivity;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
