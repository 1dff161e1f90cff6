/*
 * Home screen once a user is stored. On a fresh start it loads the dashboard fragment and fetches
 * both the notifications and the current app version. onCreateOptionsMenu builds the menu from the
 * user's server menus, filtered through SCREENS, and records each listed menu in shownMenus.
 * onOptionsItemSelected reads shownMenus to launch the mapped activity. The notification count is
 * saved in default shared preferences under BADGE_COUNT, so onResume can redraw the badge without
 * a request.
 */
package com.renrira.ssms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Notification;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DialogAppVersionWarningUtils;
import com.renrira.ssms.util.DialogNotificationUtils;
import com.renrira.ssms.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The home: toolbar, dashboard and an options menu of the user's menus. On opening it shows the
 * unseen notifications and warns when the server has a newer app version.
 */
public class MainActivity extends BaseActivity {
    /**
     * The screen each menu (Constants.MenuIdentifier) opens; a menu without a screen here is not
     * listed.
     */
    private static final Map<Integer, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        // Each area adds one line per menu whose screen it joins.
        SCREENS.put(Constants.MenuIdentifier.COMMUNICATION, CommunicationListActivity.class);
        // Both communication menus lead to one list flow; the school subclass only returns false
        // from isCommunication.
        SCREENS.put(Constants.MenuIdentifier.SCHOOL_COMMUNICATION, SchoolCommunicationListActivity.class);
        SCREENS.put(Constants.MenuIdentifier.MY_PROFILE, com.renrira.ssms.student.MyProfileActivity.class);
        SCREENS.put(Constants.MenuIdentifier.STUDENT_LIST, com.renrira.ssms.staff.StudentListActivity.class);
        SCREENS.put(Constants.MenuIdentifier.MY_LEAVE_REQUESTS, com.renrira.ssms.student.LeaveRequestsActivity.class);
        SCREENS.put(Constants.MenuIdentifier.WEEKLY_TESTS, com.renrira.ssms.student.WeeklyTestsActivity.class);
        SCREENS.put(Constants.MenuIdentifier.EXAM_RESULT, com.renrira.ssms.student.ExamResultActivity.class);
        SCREENS.put(Constants.MenuIdentifier.CLASS_TEST, ClassTestOverviewActivity.class);
        SCREENS.put(Constants.MenuIdentifier.MY_ATTENDANCE, com.renrira.ssms.student.StudentAttendanceActivity.class);
        SCREENS.put(Constants.MenuIdentifier.EXPENSE_BOOK, com.renrira.ssms.staff.ExpenseBookActivity.class);
        SCREENS.put(Constants.MenuIdentifier.STUDENT_BIRTHDAYS, com.renrira.ssms.staff.StudentBirthdayActivity.class);
        SCREENS.put(Constants.MenuIdentifier.STAFF_BIRTHDAY, com.renrira.ssms.staff.StaffBirthdayActivity.class);
        SCREENS.put(Constants.MenuIdentifier.EVENT_CALENDAR, EventTypesActivity.class);
        SCREENS.put(Constants.MenuIdentifier.HOMEWORK, com.renrira.ssms.student.HomeworkActivity.class);
        SCREENS.put(Constants.MenuIdentifier.DOWNLOADS, DownloadsActivity.class);
        SCREENS.put(Constants.MenuIdentifier.VIDEO_GALLERY, VideoGalleryActivity.class);
        SCREENS.put(Constants.MenuIdentifier.FEE, com.renrira.ssms.student.OnlineFeePaymentActivity.class);
        // Keys are server menu ids. A key put twice keeps only the last screen, because
        // HashMap.put overwrites.
        SCREENS.put(Constants.MenuIdentifier.SMS, ComposeSmsActivity.class);
    }

    /**
     * Maps each listed item's id to the server menu behind it; it is rebuilt every time the
     * options menu is created.
     */
    private final Map<Integer, User.Menu> shownMenus = new HashMap<>();
    private TextView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored user the rest of setup is skipped, so badgeView stays null and showBadge
        // returns without doing anything.
        if (!Util.isLoggedIn(this)) return;
        setContentView(R.layout.activity_main);
        badgeView = findViewById(R.id.notification_badge);
        User user = Util.getUser(this);
        // Falls back to the app name when the user has no school.
        setupGenericToolbar(user.getSchool() != null ? user.getSchool().getName() : getString(R.string.app_name), true, false);
        // Only on a fresh start. After recreation the fragment manager restores the dashboard
        // itself, and the notification and version dialogs are not shown again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, DashboardFragment.newInstance()).commit();
            showUnseenNotifications(user);
            checkAppVersion(user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the count saved by the last notification fetch. It defaults to 0, which keeps the
        // badge hidden, when nothing was saved.
        showBadge(PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.BADGE_COUNT, 0));
    }

    /**
     * Shows the count of unseen notifications next to the title; none hides it.
     */
    public void showBadge(int count) {
        if (badgeView == null) return;
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void showUnseenNotifications(User user) {
        ServiceLoader.createService(AppService.class).notifications(Constants.DEFAULT_PLATFORM, user.getToken())
                .enqueue(new CallbackHandlerImpl<Notification[]>(this, false, false, Notification[].class) {
                    @Override
                    protected void success(Notification[] notifications) {
                        // The count is saved before it is drawn, so a later onResume shows the
                        // same number.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt(Constants.BADGE_COUNT, notifications.length).apply();
                        showBadge(notifications.length);
                        // The isFinishing check stops a dialog from opening on an activity that is
                        // closing, where its window could not attach.
                        if (notifications.length == 0 || isFinishing()) return;
                        new DialogNotificationUtils(MainActivity.this).showDialog(Arrays.asList(notifications));
                        // Shown once: the server marks them seen.
                        Set<String> types = new LinkedHashSet<>();
                        for (Notification notification : notifications) types.add(notification.getType());
                        user.updateNotificationStatus(MainActivity.this, types.toArray(new String[0]));
                    }
                });
    }

    private void checkAppVersion(User user) {
        ServiceLoader.createService(AppService.class).appVersion(Constants.DEFAULT_PLATFORM, user.getToken())
                .enqueue(new CallbackHandlerImpl<JsonObject>(this, false, false, JsonObject.class) {
                    @Override
                    protected void success(JsonObject version) {
                        // Only a server version_code strictly above the installed one shows the
                        // warning: server 13 against installed 12 warns, 12 against 12 does
                        // nothing. The required flag goes to the dialog, and version_name is the
                        // text it shows.
                        if (version.get("version_code").getAsInt() > installedVersionCode() && !isFinishing()) {
                            new DialogAppVersionWarningUtils(MainActivity.this, version.get("required").getAsBoolean())
                                    .showDialog(version.get("version_name").getAsString());
                        }
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private int installedVersionCode() {
        try {
            // The int versionCode is compared directly with the server's integer version_code.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a miss becomes an
            // unchecked exception rather than a made-up version.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = Util.getUser(this);
        // Cleared on each build, so ids from an earlier user or menu list can never be matched.
        shownMenus.clear();
        if (user != null && user.getMenus() != null) {
            int order = 0;
            for (User.Menu item : user.getMenus()) {
                // Server menus without a mapped screen are skipped. order counts only the listed
                // items, so it stays contiguous: with menus X (unmapped), Y, Z, Y gets 0 and Z
                // gets 1.
                if (!SCREENS.containsKey(item.getId())) continue;
                shownMenus.put(item.getId(), item);
                menu.add(Menu.NONE, item.getId(), order++, item.getName());
            }
        }
        // Returning true shows the menu even when no items were added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        User.Menu menu = shownMenus.get(item.getItemId());
        // Ids not recorded in shownMenus fall through to the default handling.
        if (menu == null) return super.onOptionsItemSelected(item);
        // The target screen receives the menu's display name and its options as extras.
        startActivity(new Intent(this, SCREENS.get(menu.getId()))
                .putExtra("menu_name", menu.getName())
                .putExtra("options", menu.getOptions()));
        return true;
    }
}
