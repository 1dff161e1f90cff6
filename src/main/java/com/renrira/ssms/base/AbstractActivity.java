/*
 * Base activity that turns the layout's toolbar into the action bar with custom title views, tints
 * a progress indicator and swaps it with the main form, and registers itself in AppInfo as the
 * current activity while it is in front. onCreate first makes sure a base URL is set, rebuilding
 * ServiceLoader when it was missing; onPostCreate then looks up the toolbar, progress indicator
 * and form once the subclass's layout exists. Subclasses override getTitleText and getSubtitleText
 * to fill the title views. Unlike BaseActivity in this package, it does no login check.
 */
package com.renrira.ssms.base;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrira.ssms.R;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.AppInfo;
import com.renrira.ssms.util.Util;

public class AbstractActivity extends AppCompatActivity {

    private static final int MSG_RECREATE = 101;
    protected Toolbar toolbar;
    private View appForm;
    private ProgressBar mProgressView;
    /**
     * Created on the thread that constructs the activity; a MSG_RECREATE message removes the
     * notification_user_pk extra before recreate, so the rebuilt activity does not see that extra
     * again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECREATE) {
                getIntent().removeExtra("notification_user_pk");
                recreate();
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs in onPostCreate, after the subclass has called setContentView in onCreate, so the
        // toolbar and other views can be found.
        setupDrawer();

        mProgressView = findViewById(R.id.progress_indicator);

        if (mProgressView != null) {
            // The getColor overload that takes a Theme exists only from API 23 (M); older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryFast, getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
            } else {
                mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryFast), PorterDuff.Mode.MULTIPLY);
            }
        }
        appForm = findViewById(R.id.app_form);
    }

    protected void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TextView subtitle = getSubtitleView();
            TextView appTitle = getTitleView();
            if (appTitle != null)
                appTitle.setText(getTitleText());
            if (subtitle != null)
                subtitle.setText(getSubtitleText());
            // Blanking the built-in title and subtitle leaves the custom TextViews as the only
            // visible text.
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        }
    }

    protected String getTitleText() {
        return "";
    }

    protected String getSubtitleText() {
        return "";
    }

    /**
     * Both lookups need a non-null toolbar; setupDrawer calls them only inside its null check.
     */
    protected TextView getSubtitleView() {
        return toolbar.findViewById(R.id.app_sub_title);
    }

    protected TextView getTitleView() {
        return toolbar.findViewById(R.id.app_title);
    }

    /**
     * Does nothing when the layout has no progress_indicator; when it has one, app_form is
     * expected to exist as well.
     */
    protected void showProgress(boolean show) {
        if (mProgressView != null) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            appForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Clears AppInfo only while it still points at this activity, so another activity that has
     * already registered is not unregistered.
     */
    private void clearReferences() {
        if (this.equals(AppInfo.INSTANCE.getCurrentActivity()))
            AppInfo.INSTANCE.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume because onPause cleared the reference.
        AppInfo.INSTANCE.setCurrentActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = Util.getBaseUrl();
        // A missing base URL is filled from the base_url string resource first, and only then is
        // ServiceLoader.recreate called, so the recreate sees the new URL.
        if (url == null) {
            Util.setBaseUrl(this.getResources().getString(R.string.base_url));
            ServiceLoader.recreate();
        }
        AppInfo.INSTANCE.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in setupDrawer acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
