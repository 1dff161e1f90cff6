/*
 * Sets up process-wide state at startup: it loads multidex support, gives AppInfo the application
 * context and registers the notification badge receiver.
 */
package com.renrira.ssms;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.renrira.ssms.receivers.NotificationBadgeUpdateReceiver;
import com.renrira.ssms.util.AppInfo;

/**
 * Custom Application Class to handle any Application Specific Tasks
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.INSTANCE.setContext(this);

        String packageName = getPackageName();
        // The action is the package name plus ".Notification". The receiver instance is not kept
        // in a field, so it stays registered for the life of the process.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(new NotificationBadgeUpdateReceiver(), new IntentFilter(packageName + ".Notification"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // before other app code runs.
        MultiDex.install(this);
    }
}
