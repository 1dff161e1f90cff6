/*
 * Shows students and staff in two tabs and returns the chosen contacts to its caller. One
 * ContactDataHolder, taken from the "contacts" extra or from saved state, is handed to each tab
 * fragment, whether Pager creates the fragment or the fragment manager restores it. The OK action
 * puts that same holder into the result intent. The ViewPager and TabLayout are linked both ways:
 * swiping selects a tab, and selecting a tab moves the pager.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.fragments.StaffContactListFragment;
import com.renrira.ssms.fragments.StudentContactListFragment;
import com.renrira.ssms.util.Constants;

public class ContactBookCommunicationActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private Pager adapter;
    private StaffContactListFragment staffContactListFragment;
    private StudentContactListFragment studentContactListFragment;
    /**
     * Both tab fragments are handed this one holder, and it is saved in onSaveInstanceState. The
     * object returned on OK is this one.
     */
    private ContactDataHolder dataHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book);
        // Never null, so the tab fragments always receive a holder. After a rotation the saved
        // holder keeps the choices made so far.
        dataHolder = savedInstanceState == null ? getDataHolder(getIntent()) : savedInstanceState.getParcelable("contacts");
        // Tab fragments restored after a rotation skip Pager.getItem, so they get the holder here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudentContactListFragment) ((StudentContactListFragment) fragment).setContactDataList(dataHolder);
            if (fragment instanceof StaffContactListFragment) ((StaffContactListFragment) fragment).setContactDataList(dataHolder);
        }
        TextView textView = findViewById(R.id.ok_action);
        textView.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("contacts", dataHolder);
            // CONTACT_LIST is the result code ComposeSmsActivity checks. Leaving through back or home
            // sets no result, so the caller keeps its previous selection.
            setResult(Constants.Requests.CONTACT_LIST, returnIntent);
            finish();
        });
        setupGenericToolbar("Contacts Detail");
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Students"));
        tabLayout.addTab(tabLayout.newTab().setText("Staff"));
        viewPager = findViewById(R.id.pager);

        // The page count comes from the two tabs added just above, so those tabs must exist before
        // Pager is built.
        adapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("contacts", dataHolder);
    }

    /**
     * Returns the holder from the "contacts" extra, or a new empty one when the extra is missing,
     * so callers never get null.
     */
    public ContactDataHolder getDataHolder(Intent intent) {
        ContactDataHolder dataHolder = intent.getParcelableExtra("contacts");
        if (dataHolder == null) {
            return new ContactDataHolder();
        } else {
            return dataHolder;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Positions follow the tab order: 0 is Students and 1 is Staff. Each getItem call creates a
     * new fragment, stores it in the matching field and gives it the shared holder.
     */
    public class Pager extends FragmentStatePagerAdapter {
        private int tabCount;
        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            //Returning the current tabs
            switch (position) {
                case 0:
                    studentContactListFragment = StudentContactListFragment.newInstance();
                    studentContactListFragment.setContactDataList(dataHolder);
                    return studentContactListFragment;
                case 1:
                    staffContactListFragment = new StaffContactListFragment();
                    staffContactListFragment.setContactDataList(dataHolder);
                    return staffContactListFragment;
                // Reached only for positions past 1. With tabCount 2 the pager asks only for 0 and
                // 1.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
