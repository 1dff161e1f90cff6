/*
 * Base activity for screens that need a logged-in user: onCreate and onResume send the user to
 * login when Util.isLoggedIn is false, and otherwise register the activity in AppInfo as current
 * until it pauses or is destroyed. It offers two progress styles: a dialog through
 * DialogProgressBarUtils, and an inline ProgressBar swapped with a form view that subclasses hand
 * in through setters. Most setupGenericToolbar overloads pass defaults on to the four-argument
 * version, which sets up the toolbar and title. It also serves as the Context provider for
 * attached BaseFragments and runs a listener once a requested runtime permission is granted.
 */
package com.renrira.ssms.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renrira.ssms.Interfaces.OnPermissionGrantedListener;
import com.renrira.ssms.R;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.AppInfo;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DialogProgressBarUtils;
import com.renrira.ssms.util.Util;

public class BaseActivity extends AppCompatActivity implements BaseFragment.OnFragmentNeedsContextListener {

    protected Toolbar toolbar;
    /**
     * Created lazily by the first showProgress(String) call and null until then.
     */
    protected DialogProgressBarUtils progressBarUtils;
    private View appForm;
    private ProgressBar mProgressBar;
    private OnPermissionGrantedListener permissionGrantedListener;

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void setupDrawer() {
    }

    /**
     * The "menu_name" intent extra wins over menuName unless it is absent or preferTitle is set. A
     * null menuName becomes "".
     */
    protected void setupGenericToolbar(String menuName, boolean hideStudentInfo, boolean showHomeAsUp, boolean preferTitle) {
        String fromIntent = getIntent().getStringExtra("menu_name");

        if (fromIntent == null || preferTitle)
            menuName = menuName == null ? "" : menuName;
        else
            menuName = fromIntent;

        toolbar = findViewById(R.id.toolbar);
        setUpToolbarAsActionBar(toolbar, showHomeAsUp);
        setToolbarTitle(menuName);
        // class_name and down_arrow may be missing from the toolbar layout, so each one is hidden
        // only if it is found.
        if (hideStudentInfo) {
            View className = toolbar.findViewById(R.id.class_name);
            View downArrow = toolbar.findViewById(R.id.down_arrow);
            if (className != null)
                className.setVisibility(View.GONE);
            if (downArrow != null)
                downArrow.setVisibility(View.GONE);
        }

    }

    /**
     * When the toolbar has an app_title view, the text goes there and the action bar's own title
     * is blanked so it does not show twice; otherwise the activity title is used.
     */
    protected void setToolbarTitle(String menuName) {
        TextView toolbarTitle = getTitleView();
        if (toolbarTitle != null) {
            toolbarTitle.setText(menuName);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } else
            setTitle(menuName);
    }

    /**
     * Defaults: student info hidden, home arrow shown, and the menu_name extra allowed to override
     * the title.
     */
    protected void setupGenericToolbar(String toolbarTitle) {
        setupGenericToolbar(toolbarTitle, true);
    }

    /**
     * The only overload that can set preferTitle, which makes the given title win over the
     * menu_name extra.
     */
    protected void setTitle(String toolbarTitle, boolean preferTitle) {
        setupGenericToolbar(toolbarTitle, true, true, preferTitle);
    }

    protected void setupGenericToolbar(String toolbarTitle, boolean hideStudentInfo, boolean showHomeAsUp) {
        setupGenericToolbar(toolbarTitle, hideStudentInfo, showHomeAsUp, false);
    }

    protected void setupGenericToolbar(String toolbarTitle, boolean hideStudentInfo) {
        setupGenericToolbar(toolbarTitle, hideStudentInfo, true, false);
    }

    /**
     * Ignores the menu_name extra. An empty toolbarTitle falls back to setTitle, while an empty
     * subTitle leaves the subtitle view as it is.
     */
    protected void setupGenericToolbar(String toolbarTitle, String subTitle, String imageUrl) {

        toolbar = findViewById(R.id.toolbar);
        setUpToolbarAsActionBar(toolbar, true);

        TextView title = getTitleView();
        if (title != null && !TextUtils.isEmpty(toolbarTitle)) {
            title.setText(toolbarTitle);
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        } else
            setTitle(toolbarTitle);

        TextView subtitle = getSubtitleView();
        if (subtitle != null && !TextUtils.isEmpty(subTitle)) {
            subtitle.setText(subTitle);
            if (getSupportActionBar() != null)
                getSupportActionBar().setSubtitle("");
        }

        ImageView imageView = getImageView();
        if (imageView != null) {
            // The user_circle placeholder is shown while the image loads.
            Glide.with(this).load(imageUrl).placeholder(R.drawable.user_circle).into(imageView);
        }
    }

    /**
     * A layout with no toolbar view leaves the activity's default action bar untouched.
     */
    private void setUpToolbarAsActionBar(Toolbar toolbar, boolean showHomeAsUp) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
            }
        }
    }

    /**
     * BaseFragment.onAttach requires its host to implement this; the fragment's callback runs at
     * once, with this activity as the Context.
     */
    @Override
    public void onContextNeed(BaseFragment.OnContextRunnableListener listener) {
        listener.runOn(BaseActivity.this);
    }

    /**
     * These lookups need toolbar to be set, which happens in the setupGenericToolbar overloads.
     */
    protected ImageView getImageView() {
        return toolbar.findViewById(R.id.image);
    }

    protected TextView getSubtitleView() {
        return toolbar.findViewById(R.id.app_sub_title);
    }

    protected TextView getTitleView() {
        return toolbar.findViewById(R.id.app_title);
    }

    public String getTitleText() {
        return "";
    }

    public void hideProgress() {
        // No dialog call is made once the activity is finishing.
        if (progressBarUtils != null && !isFinishing() && progressBarUtils.isShowing()) {
            progressBarUtils.hide();
        }
    }

    /**
     * When the dialog is already showing, nothing happens, so a second call with a different title
     * does not replace the first title.
     */
    public void showProgress(String title) {
        if (progressBarUtils == null)
            progressBarUtils = new DialogProgressBarUtils(this);
        if (!isFinishing() && !progressBarUtils.isShowing()) {
            progressBarUtils.show(title);
        }
    }

    /**
     * Acts only after both setProgressBarView and setHideableView have supplied views; otherwise
     * it does nothing.
     */
    public void showProgressBar(boolean show) {
        if (mProgressBar != null && appForm != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            appForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Dismisses any progress dialog whenever the activity stops, whether or not it is
        // finishing.
        if (progressBarUtils != null)
            progressBarUtils.hide();
        super.onStop();
    }

    /**
     * The boolean form drives the dialog with an empty title, not the inline ProgressBar.
     */
    public void showProgress(boolean show) {
        if (show)
            showProgress("");
        else
            hideProgress();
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
        // Login is checked again on every resume, so a session that ended while the activity was
        // in the background sends the user to login, and this activity is then not registered in
        // AppInfo.
        if (!Util.isLoggedIn(this)) {
            Util.goToLogin(this);
            return;
        }
        AppInfo.INSTANCE.setCurrentActivity(this);

    }

    public void setProgressBarView(ProgressBar progressBarView) {
        mProgressBar = progressBarView;
    }

    public void setHideableView(View hideableView) {
        appForm = hideableView;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean userLoggedIn = Util.isLoggedIn(this);
        // The keyboard stays hidden on entry whether or not the user is logged in.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Returning here skips base-URL setup and AppInfo registration; a subclass's onCreate
        // still runs its own code after super.onCreate returns.
        if (!userLoggedIn) {
            Util.goToLogin(this);
            return;
        }

        // A missing base URL is filled from the base_url string resource first, and only then is
        // ServiceLoader.recreate called.
        String url = Util.getBaseUrl();
        if (url == null) {
            Util.setBaseUrl(this.getResources().getString(R.string.base_url));
            ServiceLoader.recreate();
        }
        AppInfo.INSTANCE.setCurrentActivity(this);
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the most recent listener is kept. It runs at once if the permission is already held,
     * otherwise after the result arrives. Request code REQUEST_PERMISSIONS must match
     * onRequestPermissionsResult.
     */
    public void checkPermission(String permission, OnPermissionGrantedListener listener) {
        this.permissionGrantedListener = listener;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, Constants.Requests.REQUEST_PERMISSIONS);
        } else {
            callPermissionGrantedListener();
        }
    }

    /**
     * Does nothing when no listener has been given.
     */
    private void callPermissionGrantedListener() {
        if (permissionGrantedListener != null)
            permissionGrantedListener.onPermissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.Requests.REQUEST_PERMISSIONS:
                // Only the first result is checked, matching the one-permission array sent by
                // checkPermission; an empty array, as from a cancelled request, shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPermissionGrantedListener();
                } else {
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
