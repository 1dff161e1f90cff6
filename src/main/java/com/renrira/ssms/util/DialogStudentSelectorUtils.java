/*
 * Shows a tabbed dialog listing student and staff profiles and, when one is picked, asks the
 * server to resend that user's password to the stored mobile number. showDialog wires a TabLayout
 * to a ViewPager whose adapter holds one UsersListFragment per tab, and each fragment reports
 * selections back through onSelect. onSelect enqueues the request, reports the outcome through the
 * IProgressIndicator, and closes the dialog without waiting for the reply.
 */
package com.renrira.ssms.util;

import android.app.Dialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.Interfaces.IProgressIndicator;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.StaffProfile;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.fragments.UsersListFragment;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DialogStudentSelectorUtils implements UsersListFragment.OnUsersListFragmentInteractionListener {

    private Dialog mDialog;
    private AppCompatActivity activity;
    private ViewPager viewPager;

    private RecyclerView recyclerView;
    private IProgressIndicator progressIndicator;
    /**
     * Number the password is sent to; also shown in the progress text.
     */
    private String mobile;

    public DialogStudentSelectorUtils(AppCompatActivity activity, IProgressIndicator progressIndicator, String mobile ) {
        this.activity = activity;
        this.progressIndicator = progressIndicator;
        this.mobile = mobile;
    }

    /**
     * Builds and shows the picker; its pages are added through fragmentManager, which must find the
     * dialog's pager (UsersListDialogFragment passes its child fragment manager).
     */
    public Dialog showDialog(FragmentManager fragmentManager, StaffProfile [] staffs, StudentProfile [] studentProfiles) {
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
        }

        mDialog.setContentView(R.layout.dialog_students);
        mDialog.show();

        TabLayout tabLayout = mDialog.findViewById(R.id.tab_layout);
        viewPager = mDialog.findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The adapter's page count is the tab count read at this moment, not the number of
        // fragments it holds. The lists are set after construction, so the fragments first receive
        // null and are then updated by the setters.
        UsersListPagerAdapter adapter  = new UsersListPagerAdapter(fragmentManager, tabLayout.getTabCount());
        adapter.setStaffList(Arrays.asList(staffs));
        adapter.setStudentProfileList(Arrays.asList(studentProfiles));
        viewPager.setAdapter(adapter);

        mDialog.setOnDismissListener(dialog -> {

        });

        mDialog.setOnCancelListener(dialog -> {

        });
        return mDialog;
    }

    /**
     * Called by either fragment with the chosen user's id; the request carries "mobile", that id
     * and the stored number.
     */
    @Override
    public void onSelect(long id) {
        AppService service = ServiceLoader.createService(AppService.class);

        Call<ZResponse> responseCall = service.resendPassword("mobile", id, this.mobile);
        progressIndicator.showProgress("Sending password on " + mobile);
        // Both failure paths and success hide the progress indicator and report the outcome as a
        // boolean, so the caller learns whether the password was sent.
        responseCall.enqueue(new CallbackHandlerImpl<JsonObject>(activity, true, true, JsonObject.class) {
            @Override
            protected void failure(Throwable t) {
                progressIndicator.hideProgress();
                progressIndicator.callback(false);
            }

            @Override
            protected void failure(Response<ZResponse> errorResponse) {
                progressIndicator.hideProgress();
                progressIndicator.callback(false);
            }

            @Override
            protected void success(JsonObject body) {
                progressIndicator.hideProgress();
                progressIndicator.callback(true);
                Toast.makeText(activity.getApplicationContext(), "Password sent successfully", Toast.LENGTH_LONG).show();
            }
        });
        // Runs right after the request is enqueued, so the dialog is gone before any callback; the
        // outcome shows only through the progress indicator and the toast.
        mDialog.dismiss();
    }

    /**
     * mDialog is null until showDialog has run.
     */
    public void dismissDialog(){
        mDialog.dismiss();
    }

    /**
     * Holds the two fragments at fixed indexes: 0 lists students, 1 lists staff. The setters
     * depend on that order when they cast and forward the lists.
     */
    private class UsersListPagerAdapter extends FragmentPagerAdapter {

        private int tabsCount;
        private final List<BaseFragment> mFragmentList = new ArrayList<>();
        private List<StudentProfile> studentProfileList;
        private List<StaffProfile> staffList;

        public UsersListPagerAdapter(FragmentManager fm, int tabsCount) {
            super(fm);
            this.tabsCount = tabsCount;

            UsersListFragment studentFragment= UsersListFragment.newInstance(-46);
            studentFragment.setStudentList(getStudentProfileList());
            // Both fragments send their selections to the outer class, so a pick on either tab
            // reaches onSelect.
            studentFragment.setOnListFragmentInteractionListener(DialogStudentSelectorUtils.this);

            UsersListFragment staffFragment = UsersListFragment.newInstance(-62);
            staffFragment.setStaffList(getStaffList());
            staffFragment.setOnListFragmentInteractionListener(DialogStudentSelectorUtils.this);

            mFragmentList.add(0, studentFragment);
            mFragmentList.add(1, staffFragment);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void clear(){
            mFragmentList.clear();
        }

        @Override
        public int getCount() {
            return tabsCount;
        }

        public List<StudentProfile> getStudentProfileList() {
            return studentProfileList;
        }

        public void setStudentProfileList(List<StudentProfile> studentProfileList) {
            this.studentProfileList = studentProfileList;
            ((UsersListFragment) mFragmentList.get(0)).setStudentList(studentProfileList);
        }

        public List<StaffProfile> getStaffList() {
            return staffList;
        }

        public void setStaffList(List<StaffProfile> staffList) {
            this.staffList = staffList;
            ((UsersListFragment) mFragmentList.get(1)).setStaffList(staffList);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled Students; every other position, including 1, is Staffs. Because
            // setupWithViewPager links the tabs to the pager, these titles label the tabs once the
            // adapter is set.
            if (position == 0) {
                return "Students";
            } else {
                return "Staffs";
            }
        }
    }

    /**
     * Keeps the pager in step with tab taps, scrolling smoothly to the tapped tab's position;
     * viewPager is null until showDialog runs, hence the check.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener= new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected( TabLayout.Tab tab) {
            if (viewPager != null) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

    };
}
