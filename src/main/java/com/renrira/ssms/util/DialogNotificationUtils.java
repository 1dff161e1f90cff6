/*
 * Presents notifications as swipeable pages in a dialog with a row of dot indicators and
 * next/finish buttons. showDialog inflates the layout, builds a ViewPagerAdapter over the list,
 * then creates one dot per page. The class listens to both page changes and clicks: onPageSelected
 * moves the highlighted dot and swaps next for finish on the last page. Tapping finish or the root
 * layout closes the dialog.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renrira.ssms.R;
import com.renrira.ssms.model.Notification;

import java.util.List;

public class DialogNotificationUtils implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager notificationPager;
    private LinearLayout pager_indicator;
    private ViewPagerAdapter mAdapter;

    private ImageButton btnNext, btnFinish;
    /**
     * One dot per adapter page, built by setUiPageViewController; onPageSelected indexes it by
     * page position.
     */
    private ImageView[] dots;

    private int dotsCount;

    private Activity activity;
    private Dialog mDialog;

    public DialogNotificationUtils(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(List<Notification> notifications) {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
        }

        mDialog.setContentView(R.layout.dialog_notifications);
        mDialog.setCancelable(true);
        // The slide animation style is set on the window attributes before show, so the dialog
        // enters with it.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide_u2d;
        mDialog.show();

        notificationPager=mDialog.findViewById(R.id.pager_introduction);
        btnNext=mDialog.findViewById(R.id.btn_next);
        btnFinish=mDialog.findViewById(R.id.btn_finish);

        pager_indicator=mDialog.findViewById(R.id.viewPagerCountDots);

        btnNext.setOnClickListener(this);
        btnFinish.setOnClickListener(this);

        mAdapter = new ViewPagerAdapter(activity, notifications);
        notificationPager.setAdapter(mAdapter);

        notificationPager.setCurrentItem(0);
        notificationPager.setOnPageChangeListener(this);

        mDialog.findViewById(R.id.layout).setOnClickListener(view -> dismissDialog());

        //initialize dots
        setUiPageViewController();

        initDialogButtons();
        // onPageSelected does not fire for the first page shown, so finish is shown here at once
        // for a single notification. With several pages the initial button visibility comes from
        // the layout.
        if (notifications != null && notifications.size() == 1){
            btnNext.setVisibility(View.GONE);
            btnFinish.setVisibility(View.VISIBLE);
        }
    }

    private void initDialogButtons(){
    }

    public void dismissDialog(){
        mDialog.dismiss();
    }

    /**
     * Must run after mAdapter is set, since the dot count comes from it. The layout is re-inflated
     * on each showDialog, so dots go into a fresh empty container. Margins are 4 pixels on each
     * side.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(activity.getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        if (dots.length > 0) {
            dots[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            // Next moves forward by one page, e.g. from page 0 to page 1.
            notificationPager.setCurrentItem(notificationPager.getCurrentItem() < dotsCount ? (notificationPager.getCurrentItem() + 1) : 0);
        } else if (id == R.id.btn_finish) {
            dismissDialog();
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(activity.getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(activity.getResources().getDrawable(R.drawable.selecteditem_dot));
        // On the last page, e.g. position 2 of 3 dots, finish replaces next; any earlier page
        // restores next.
        if (position + 1 == dotsCount) {
            btnNext.setVisibility(View.GONE);
            btnFinish.setVisibility(View.VISIBLE);

        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.GONE);
        }
    }

}
