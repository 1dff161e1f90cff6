/*
 * Shows department categories as checkable rows and keeps a shared ContactDataHolder in step with
 * every check change. The list passed to the constructor is the live backing list, and filter
 * rebuilds it from the separate copy stored by setOriginalList. If setOriginalList has not run
 * yet, filtering leaves the list empty. selectAll, deselectAll and each row's checkbox listener
 * set the item's flag and also add the item to, or remove it from, the holder, so
 * setContactDataList must be called before any of them runs.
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
import com.renrira.ssms.model.DepartmentCat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DepartmentCategoriesArrayAdapter extends ArrayAdapter<DepartmentCat> {

    /**
     * This is the same list object handed to super, so clearing and refilling it here also changes
     * what the base ArrayAdapter sees.
     */
    private List<DepartmentCat> departmentCatList;
    Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DepartmentCat> originalList;
    private ContactDataHolder contactDataList;

    public DepartmentCategoriesArrayAdapter(Context context, List<DepartmentCat> departmentCatList) {
        super(context, -1, departmentCatList);
        this.mContext = context;
        this.departmentCatList = departmentCatList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Matches a case-insensitive substring of each name in the original copy; for example "sci"
     * keeps both "Science" and "Social Sciences". Empty text restores the whole copy, and items
     * whose name is null never match a non-empty query.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        departmentCatList.clear();
        if (charText.length() == 0) {
            if(originalList != null) {
                departmentCatList.addAll(originalList);
            }
        } else {
            if(originalList != null) {
                for (DepartmentCat dc : originalList) {
                    if(dc.getName() != null && dc.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        departmentCatList.add(dc);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the array into a new list, so clearing the displayed list inside filter cannot empty
     * the source it refills from.
     */
    public void setOriginalList(DepartmentCat[] departmentCats) {
        this.originalList = new ArrayList<>();
        Collections.addAll(originalList, departmentCats);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Ids come from each item's pk, which is what the true answer of hasStableIds relies on.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getPk();
    }

    @Override
    public int getCount() {
        return departmentCatList.size();
    }

    /**
     * Only the rows left by the current filter are marked and added to the holder, not the whole
     * original copy.
     */
    public void selectAll() {
        for (DepartmentCat dept : departmentCatList) {
            dept.setChecked(true);
            contactDataList.addCategory(dept);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (DepartmentCat dept : departmentCatList) {
            dept.setChecked(false);
            contactDataList.removeCategory(dept);
        }
        notifyDataSetChanged();
    }

    @Override
    public DepartmentCat getItem(int position) {
        return departmentCatList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.departments_layout, parent, false);
        TextView departmentName = rowView.findViewById(R.id.department_name);
        CheckBox checkBox = rowView.findViewById(R.id.check_department);
        // At toggle time the listener looks the item up again by the bound position, then updates
        // both the item's flag and the holder.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DepartmentCat currentCategory = getItem(position);
            currentCategory.setChecked(isChecked);
            if (isChecked) {
                contactDataList.addCategory(currentCategory);
            } else {
                contactDataList.removeCategory(currentCategory);
            }
        });
        DepartmentCat category = getItem(position);
        departmentName.setText(category != null ? category.getName() : "");
        // The listener is already attached, so if this call changes the box from its inflated
        // state it fires and repeats the matching add or remove on the holder.
        checkBox.setChecked(category.isChecked());
        return rowView;
    }

    public void setContactDataList(ContactDataHolder contactDataList) {
        this.contactDataList = contactDataList;
    }
}
