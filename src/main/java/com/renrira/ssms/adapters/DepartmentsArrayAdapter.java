/*
 * Lists departments as checkable rows, with a text filter and select-all and deselect-all actions,
 * and mirrors every selection into a shared ContactDataHolder. filter empties the live list given
 * to the constructor and refills it from the copy kept by setOriginalList. It therefore needs
 * setOriginalList first, or it shows nothing. The holder set through setContactDataList is used by
 * selectAll, deselectAll and every checkbox change, so it must be in place before any of those
 * run.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrira.ssms.ContactDataHolder;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Department;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DepartmentsArrayAdapter extends ArrayAdapter<Department> {

    /**
     * This is the backing list shared with the base ArrayAdapter, so filter's clear and add calls
     * change the rows it reports.
     */
    private List<Department> departmentsList = null;
    Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Department> originalList;
    private ContactDataHolder contactDataList;

    public DepartmentsArrayAdapter(Context context, List<Department> departmentsList) {
        super(context, -1, departmentsList);
        this.mContext = context;
        this.departmentsList = departmentsList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lower-cases both the query and each name with the default locale, then keeps the departments
     * whose name contains the query. For example "acc" keeps "Accounts". Blank text brings back
     * the full copy, and a department with a null name is dropped for any non-empty query.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        departmentsList.clear();
        if (charText.length() == 0) {
            if(originalList != null) {
                departmentsList.addAll(originalList);
            }
        } else {
            if(originalList != null) {
                for (Department department : originalList) {
                    if(department.getName() != null && department.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        departmentsList.add(department);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a separate list from the array so the filtered list can be cleared without losing the
     * full set.
     */
    public void setOriginalList(Department[] departments) {
        this.originalList = new ArrayList<>();
        Collections.addAll(originalList, departments);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Uses the department's pk as the row id, consistent with hasStableIds returning true.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getPk();
    }

    @Override
    public int getCount() {
        return departmentsList.size();
    }

    /**
     * Works only on the departments that pass the current filter; hidden ones keep their previous
     * state.
     */
    public void selectAll() {
        for (Department dept : departmentsList) {
            dept.setChecked(true);
            contactDataList.addDepartment(dept);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Department dept : departmentsList) {
            dept.setChecked(false);
            contactDataList.removeDepartment(dept);
        }
        notifyDataSetChanged();
    }

    @Override
    public Department getItem(int position) {
        return departmentsList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.departments_layout, parent, false);
        TextView departmentName = rowView.findViewById(R.id.department_name);
        CheckBox checkBox = rowView.findViewById(R.id.check_department);
        // The item is read again by the bound position when the box is toggled, and the holder
        // gains or loses it to match the new state.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Department currentDepartment = getItem(position);
            currentDepartment.setChecked(isChecked);
            if (isChecked) {
                contactDataList.addDepartment(currentDepartment);
            } else {
                contactDataList.removeDepartment(currentDepartment);
            }
        });
        Department department = getItem(position);
        departmentName.setText(department != null ? department.getName() : "");
        // Because the listener was attached first, this call fires it whenever it changes the
        // box's state, so a checked department is passed to addDepartment again on each bind.
        checkBox.setChecked(department.isChecked());
        return rowView;
    }

    public void setContactDataList(ContactDataHolder contactDataList) {
        this.contactDataList = contactDataList;
    }
}
