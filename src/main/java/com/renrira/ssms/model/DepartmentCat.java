package com.renrira.ssms.model;

import com.renrira.ssms.common.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of departments (e.g. teaching staff); when chosen, its staff are recipients.
 */
public class DepartmentCat {
    private int pk;
    private String name;
    private List<User> staff = new ArrayList<>();
    private transient boolean checked;

    public int getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public List<User> getStaff() {
        return staff;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
