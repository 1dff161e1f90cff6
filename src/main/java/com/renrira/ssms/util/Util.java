/*
 * Static helpers around one private preferences file, which holds the signed-in user as JSON and
 * the server's base URL. updateUser writes the user, and getUser, getStudent, getAppSetting and
 * isLoggedIn read it back. getBaseUrl, setBaseUrl and relative paths in getUrlFromBucket need
 * AppInfo's context to be set first. The remaining helpers format numbers and dates, build request
 * parts and start intents.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renrira.ssms.LoginActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.AppSetting;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Shared helpers: the stored user and settings, the server's base URL, formatting and small
 * view and intent chores.
 */
public class Util {

    /**
     * The user JSON and the base URL both live in this one preferences file.
     */
    private static final String PREFERENCES = "ssms";
    private static final String USER = "user";
    private static final Gson gson = new Gson();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static User getUser(Context context) {
        String json = preferences(context).getString(USER, null);
        // Fields of the stored JSON that User lacks are skipped, so a stored Student still reads
        // as a User.
        return json == null ? null : gson.fromJson(json, User.class);
    }

    /**
     * The signed-in student with the profile, or null when nobody or a staff user is signed in.
     */
    public static Student getStudent(Context context) {
        User user = getUser(context);
        if (user == null || !"student".equalsIgnoreCase(user.getRole()))
            return null;
        // Parses the same stored JSON again as a Student, so the profile fields written by
        // updateUser come back.
        return gson.fromJson(preferences(context).getString(USER, null), Student.class);
    }

    public static AppSetting getAppSetting(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getSettings();
    }

    /**
     * Stores the signed-in user with all the fields of its class (a Student keeps its profile);
     * null signs the user out.
     */
    public static void updateUser(Context context, User user) {
        // A null value removes the key, so getUser returns null afterwards; apply updates memory
        // at once and writes to disk later.
        preferences(context).edit().putString(USER, user == null ? null : gson.toJson(user)).apply();
    }

    public static boolean isLoggedIn(Context context) {
        User user = getUser(context);
        return user != null && user.getToken() != null;
    }

    /**
     * Opens the sign-in screen as a new task and closes the calling activity.
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the old back
        // stack so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    public static String getBaseUrl() {
        // Null until setBaseUrl has stored a value.
        return preferences(AppInfo.INSTANCE.getContext()).getString(Constants.URL, null);
    }

    public static void setBaseUrl(String url) {
        preferences(AppInfo.INSTANCE.getContext()).edit().putString(Constants.URL, url).apply();
    }

    /**
     * A stored file path ("media/...") as a full URL on the server; full URLs and null pass as
     * they are.
     */
    public static String getUrlFromBucket(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://"))
            return path;
        String base = getBaseUrl();
        // The leading slash is dropped, so with a base ending in "/" the paths "/media/a.jpg" and
        // "media/a.jpg" give the same URL.
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String formatNumber(double number) {
        // Groups thousands and keeps at most two decimals, using the default locale's symbols:
        // 1234.567 gives "1,234.57" and 1000 gives "1,000".
        return new DecimalFormat("#,##0.##").format(number);
    }

    public static String formatRupee(Context context, double amount) {
        return formatRupee(context, formatNumber(amount));
    }

    public static String formatRupee(Context context, String amount) {
        // Only prefixes the rupee sign; the text is not reformatted.
        return "₹ " + amount;
    }

    public static String formatDate(Date date, String pattern) {
        // Creates a new formatter per call, because SimpleDateFormat holds mutable state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static <T> T convert(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Uri generateUriFromFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * Gives a list inside a scrolling parent the height of all its rows.
     */
    public static void updateListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        // The adapter must be set; each row is built fresh, without reuse, only to measure it.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers: three 40-pixel rows with a 1-pixel divider give 122, and an
        // empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static String appendTimestamp(String prefix) {
        // Locale.US keeps the digits ASCII, and the milliseconds tell apart names made within the
        // same second.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static RequestBody prepareRequestBody(File file, String mimeType) {
        // A null type falls back to a generic binary type.
        return RequestBody.create(MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType), file);
    }

    public static RequestBody createPartFromString(String value) {
        // The value is sent as a multipart/form-data part.
        return RequestBody.create(MultipartBody.FORM, value);
    }

    /**
     * Shows a short label for a file's kind in place of the icon font's glyph.
     */
    public static void setIconByMimeType(Context context, TextView view, String mimeType) {
        // mimeType must not be null; lowercasing it first makes "IMAGE/PNG" match the image test.
        String type = mimeType.toLowerCase(Locale.US);
        // PDF is tested first and with contains, so "application/pdf" is caught before the prefix
        // tests.
        if (type.contains("pdf"))
            view.setText("PDF");
        else if (type.startsWith("image"))
            view.setText("IMG");
        else if (type.startsWith("audio"))
            view.setText("AUD");
        else if (type.startsWith("video"))
            view.setText("VID");
        else
            view.setText("FILE");
    }

    public static void openLink(Context context, String link) {
        // When no app can open the link, the user gets a toast instead of a crash.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app can open " + link);
        }
    }

    public static void goToAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        // Tries the store app's market scheme first, and falls back to the store's web page when
        // no app handles it.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
