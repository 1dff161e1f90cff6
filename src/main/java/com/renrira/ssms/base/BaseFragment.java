/*
 * Base fragment that requires its host activity to implement OnFragmentNeedsContextListener, and
 * uses it to run code against the activity's Context. It manages three progress displays: a tinted
 * progress_indicator from the layout toggled by showProgress(boolean), a ProgressBar built in code
 * and inserted next to the hideable app_form view, and a DialogProgressBarUtils dialog.
 * onViewCreated inserts the code-built bar only if init or setHideableView has already set the
 * hideable view, so that must happen before onViewCreated runs.
 */
package com.renrira.ssms.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.util.DialogProgressBarUtils;
import com.renrira.ssms.util.Util;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    public OnFragmentNeedsContextListener needsContextListener;

    protected DialogProgressBarUtils progressBarUtils;
    private ProgressBar mProgressView, progressBar;
    private View hideableView;
    private String title;
    /**
     * Saved in onAttach and used by getValidContext when getContext returns null.
     */
    private Context parentActivityContext;

    public void init(View view) {
        mProgressView = view.findViewById(R.id.progress_indicator);
        if (mProgressView != null) {
            mProgressView.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(Util.getColor(getContext(), R.color.colorPrimaryFast), PorterDuff.Mode.MULTIPLY));
        }
        hideableView = view.findViewById(R.id.app_form);
    }

    /**
     * Does nothing while the fragment is detached.
     */
    public void runOnParentContext(BaseFragment.OnContextRunnableListener contextRunnableListener) {
        if (needsContextListener != null)
            needsContextListener.onContextNeed(contextRunnableListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // A new ProgressBar is created each time the fragment's view is created.
        setUpProgressBar(context);
        if (hideableView != null) {
            // The bar goes right after the form in the same parent and starts hidden, with the
            // form visible.
            addProgressBarAbove(hideableView);
            hideProgressBar();
        }
    }

    private void setUpProgressBar(Context context) {
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        // Wrap-content layout params of CoordinatorLayout type, centred, meant for a
        // CoordinatorLayout parent.
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordinatorLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(coordinatorLayoutParams);
    }

    private void addProgressBarAbove(View view) {
        ViewGroup viewParent = (ViewGroup) view.getParent();
        // index + 1 places the bar after the form among its siblings; for example, if app_form is
        // child 0, the bar becomes child 1 and draws above it.
        int index = viewParent.indexOfChild(view);
        viewParent.addView(progressBar, index + 1);
    }

    /**
     * Needs init to have found both progress_indicator and app_form. The form becomes INVISIBLE
     * and keeps its space, unlike showProgressBar, which uses GONE.
     */
    public void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        hideableView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBarUtils != null && progressBarUtils.isShowing()) {
            progressBarUtils.hide();
        }
    }

    /**
     * The dialog is built with getValidContext, so it can still be created when getContext returns
     * null; a dialog that is already showing keeps its title.
     */
    public void showProgress(String title) {
        if (progressBarUtils == null)
            progressBarUtils = new DialogProgressBarUtils(this.getValidContext());
        if (!progressBarUtils.isShowing()) {
            progressBarUtils.show(title);
        }
    }

    protected void showProgressBar() {
        if (hideableView != null && progressBar != null) {
            hideableView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (hideableView != null && progressBar != null) {
            hideableView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivityContext = context;
        // The throw means every attached BaseFragment has a host it can reach through
        // runOnParentContext.
        if (context instanceof OnFragmentNeedsContextListener)
            needsContextListener = (OnFragmentNeedsContextListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentNeedsContextListener");
    }

    /**
     * Prefers the live context and falls back to the one saved in onAttach; the result is null
     * only if the fragment was never attached.
     */
    protected Context getValidContext() {
        Context contextNonNull = getContext();
        if (contextNonNull == null)
            contextNonNull = parentActivityContext;
        return contextNonNull;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        needsContextListener = null;
    }

    protected void setHideableView(View hideableView) {
        this.hideableView = hideableView;
    }

    public String getTitle() {
        // An unset title reads as an empty string.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnFragmentInteractionListener {
        void finishActivity();
    }

    public interface OnFragmentNeedsContextListener {
        void onContextNeed(OnContextRunnableListener contextRunnableListener);
    }

    public interface OnContextRunnableListener {
        void runOn(Context context);
    }
}
