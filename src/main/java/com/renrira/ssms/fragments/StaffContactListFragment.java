/*
 * Builds the staff picker view, then starts two independent server calls, one for departments and
 * one for department categories, and each call creates its own adapter when its answer arrives.
 * The search box and the select and deselect buttons act only on the adapters that exist so far,
 * so input given before an answer reaches only the list already loaded. setContactDataList must be
 * called before either answer arrives, because both success handlers read the holder to pre-tick
 * entries and then pass it to their adapters.
 */
package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renrira.ssms.ContactDataHolder;
import com.renrira.ssms.R;
import com.renrira.ssms.adapters.DepartmentCategoriesArrayAdapter;
import com.renrira.ssms.adapters.DepartmentsArrayAdapter;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.DepartmentCat;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Staff tab of the contact book: the departments and department categories from the server, with
 * a search box and select-all / deselect-all. A ticked department or category makes its staff
 * recipients; what is already in the ContactDataHolder comes in ticked.
 */
public class StaffContactListFragment extends BaseFragment {

    /**
     * Selection holder supplied by the caller; the same instance is handed to both adapters.
     */
    private ContactDataHolder dataHolder;
    /**
     * Null until the departments call succeeds, which is why every handler below checks it before
     * use.
     */
    private DepartmentsArrayAdapter departmentsAdapter;
    private DepartmentCategoriesArrayAdapter categoriesAdapter;

    public void setContactDataList(ContactDataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_contact_list, container, false);
        ListView departmentList = view.findViewById(R.id.list_departments);
        ListView categoryList = view.findViewById(R.id.list_categories);
        EditText search = view.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters both lists with the same text.
                if (departmentsAdapter != null) departmentsAdapter.filter(s.toString());
                if (categoriesAdapter != null) categoriesAdapter.filter(s.toString());
            }
        });
        view.findViewById(R.id.select_all).setOnClickListener(v -> {
            // A press before a list has loaded leaves that list out, since its adapter is still
            // null.
            if (departmentsAdapter != null) departmentsAdapter.selectAll();
            if (categoriesAdapter != null) categoriesAdapter.selectAll();
        });
        view.findViewById(R.id.deselect_all).setOnClickListener(v -> {
            if (departmentsAdapter != null) departmentsAdapter.deselectAll();
            if (categoriesAdapter != null) categoriesAdapter.deselectAll();
        });

        User user = Util.getUser(getContext());
        AppService service = ServiceLoader.createService(AppService.class);
        // The user's token authorises both calls; they are enqueued together and may answer in
        // either order.
        service.departments("mobile", user.getToken())
                .enqueue(new CallbackHandlerImpl<Department[]>(getContext(), false, true, Department[].class) {
                    @Override
                    protected void success(Department[] data) {
                        // Pre-ticks by matching pk against the holder, for example a holder
                        // containing department pk 7 ticks the department with pk 7 in the answer.
                        for (Department department : data)
                            for (Department chosen : dataHolder.getDepartments())
                                if (chosen.getPk() == department.getPk()) department.setChecked(true);
                        // The adapter works on a resizable copy of the answer, while
                        // setOriginalList keeps the full array as received.
                        departmentsAdapter = new DepartmentsArrayAdapter(departmentList.getContext(), new ArrayList<>(Arrays.asList(data)));
                        departmentsAdapter.setOriginalList(data);
                        departmentsAdapter.setContactDataList(dataHolder);
                        departmentList.setAdapter(departmentsAdapter);
                    }
                });
        // Categories follow the same steps as departments, with their own adapter and the holder's
        // categories.
        service.departmentCategories("mobile", user.getToken())
                .enqueue(new CallbackHandlerImpl<DepartmentCat[]>(getContext(), false, true, DepartmentCat[].class) {
                    @Override
                    protected void success(DepartmentCat[] data) {
                        for (DepartmentCat category : data)
                            for (DepartmentCat chosen : dataHolder.getCategories())
                                if (chosen.getPk() == category.getPk()) category.setChecked(true);
                        categoriesAdapter = new DepartmentCategoriesArrayAdapter(categoryList.getContext(), new ArrayList<>(Arrays.asList(data)));
                        categoriesAdapter.setOriginalList(data);
                        categoriesAdapter.setContactDataList(dataHolder);
                        categoryList.setAdapter(categoriesAdapter);
                    }
                });
        // The view returns at once; both lists fill in later when their answers arrive.
        return view;
    }
}
