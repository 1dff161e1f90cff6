package com.renrira.ssms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renrira.ssms.MainActivity;
import com.renrira.ssms.util.AppInfo;
import com.renrira.ssms.util.Constants;

/**
 * Keeps the unseen-notification count the broadcast carries (extra Constants.BADGE_COUNT), and
 * shows it on the home when the home is the current screen.
 */
public class NotificationBadgeUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int count = intent.getIntExtra(Constants.BADGE_COUNT, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Constants.BADGE_COUNT, count).apply();
        if (AppInfo.INSTANCE.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) AppInfo.INSTANCE.getCurrentActivity()).showBadge(count);
        }
    }
}
