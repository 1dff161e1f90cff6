/*
 * Shows one scrolling list of profiles and picks a grid or a linear layout from the column count
 * that newInstance stores in the fragment arguments and onCreate reads back. The inner adapter
 * reads the fragment's fields directly: it uses the student list whenever that list is non-null,
 * and the staff list otherwise. The lists and the listener come through setters rather than
 * arguments, so they must be supplied before rows are bound.
 */
package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.StaffProfile;
import com.renrira.ssms.model.StudentProfile;

import java.util.List;

/**
 * Lists student or staff profiles (whichever list it is given); a tap hands the profile's id to the
 * listener.
 */
public class UsersListFragment extends BaseFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1, which gives a linear layout, when the fragment has no arguments.
     */
    private int mColumnCount = 1;
    private List<StudentProfile> studentList;
    private List<StaffProfile> staffList;
    private OnUsersListFragmentInteractionListener mListener;

    /**
     * More than one column lays the profiles out in a grid; any other value gives a list.
     */
    public static UsersListFragment newInstance(int columnCount) {
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root must be a RecyclerView for this cast to succeed.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_users_list, container, false);
        // For example, 3 gives a three-span grid, while 1 or 0 gives a vertical list.
        view.setLayoutManager(mColumnCount > 1 ? new GridLayoutManager(getContext(), mColumnCount) : new LinearLayoutManager(getContext()));
        view.setAdapter(new UsersAdapter());
        return view;
    }

    public void setStudentList(List<StudentProfile> studentList) {
        this.studentList = studentList;
    }

    public void setStaffList(List<StaffProfile> staffList) {
        this.staffList = staffList;
    }

    public void setOnListFragmentInteractionListener(OnUsersListFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives student_profile_pk for a student row and pk for a staff row.
     */
    public interface OnUsersListFragmentInteractionListener {
        void onSelect(long id);
    }

    private class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            long id;
            // A non-null student list takes priority, even if a staff list was also set.
            if (studentList != null) {
                StudentProfile student = studentList.get(position);
                id = student.getStudent_profile_pk();
                holder.name.setText(student.getName());
                holder.detail.setText(student.getClass_name());
            } else {
                StaffProfile staff = staffList.get(position);
                id = staff.getPk();
                holder.name.setText(staff.getName());
                holder.detail.setText(staff.getDesignation());
            }
            // The lambda captures this row's id; the listener must be set before any tap.
            holder.itemView.setOnClickListener(v -> mListener.onSelect(id));
        }

        @Override
        public int getItemCount() {
            // Follows the same priority as binding, and gives 0 rows when neither list is set.
            if (studentList != null)
                return studentList.size();
            return staffList == null ? 0 : staffList.size();
        }

        /**
         * Holds the name and detail views found once per inflated row, so binding only sets their
         * text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView detail;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                detail = view.findViewById(R.id.detail);
            }
        }
    }
}
