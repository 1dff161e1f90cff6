/*
 * Holds four selection lists matched by pk and carries them across Android components by writing
 * each list into the Parcel as a JSON string. The getters return the live lists, so a caller
 * changing them changes the same selection that the add and remove methods maintain. getUserList
 * joins the staff of the selected departments and categories into one list.
 */
package com.renrira.ssms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.DepartmentCat;
import com.renrira.ssms.model.Student;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recipients chosen in the contact book: students, class sections, departments and department
 * categories. The staff of the chosen departments and categories are the users. Items are matched
 * by pk, so adding one twice keeps a single entry.
 */
public class ContactDataHolder implements Parcelable {
    private List<Student> students = new ArrayList<>();
    private List<ClassSection> classSections = new ArrayList<>();
    private List<Department> departments = new ArrayList<>();
    private List<DepartmentCat> categories = new ArrayList<>();

    public ContactDataHolder() {
    }

    /**
     * Reads the four strings in the same order writeToParcel wrote them: students, class sections,
     * departments, categories. The strings are positional, so swapping two would parse one list's
     * JSON as another list's type.
     */
    protected ContactDataHolder(Parcel in) {
        Gson gson = new Gson();
        students = gson.fromJson(in.readString(), new TypeToken<List<Student>>() {}.getType());
        classSections = gson.fromJson(in.readString(), new TypeToken<List<ClassSection>>() {}.getType());
        departments = gson.fromJson(in.readString(), new TypeToken<List<Department>>() {}.getType());
        categories = gson.fromJson(in.readString(), new TypeToken<List<DepartmentCat>>() {}.getType());
    }

    /**
     * Parcelable requires this static CREATOR; the framework calls createFromParcel when it
     * rebuilds the holder.
     */
    public static final Creator<ContactDataHolder> CREATOR = new Creator<ContactDataHolder>() {
        @Override
        public ContactDataHolder createFromParcel(Parcel in) {
            return new ContactDataHolder(in);
        }

        @Override
        public ContactDataHolder[] newArray(int size) {
            return new ContactDataHolder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = new Gson();
        dest.writeString(gson.toJson(students));
        dest.writeString(gson.toJson(classSections));
        dest.writeString(gson.toJson(departments));
        dest.writeString(gson.toJson(categories));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    public List<Student> getStudents() {
        return students;
    }

    public List<ClassSection> getClassSections() {
        return classSections;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public List<DepartmentCat> getCategories() {
        return categories;
    }

    /**
     * The staff of every chosen department and category, each user once.
     */
    public List<User> getUserList() {
        // Keyed by user pk, so a staff member found in several departments or categories appears
        // only once. LinkedHashMap keeps the first-seen position, but a later put replaces the
        // stored value: a user in department A and in category B stays at A's position and holds
        // B's User object.
        Map<Object, User> users = new LinkedHashMap<>();
        for (Department department : departments)
            for (User user : department.getStaff()) users.put(user.getPk(), user);
        for (DepartmentCat category : categories)
            for (User user : category.getStaff()) users.put(user.getPk(), user);
        return new ArrayList<>(users.values());
    }

    public void addStudent(Student student) {
        // Removing by pk first makes add an upsert. Re-adding a student replaces the old entry and
        // moves it to the end of the list.
        removeStudent(student);
        students.add(student);
    }

    public void removeStudent(Student student) {
        // Drops every entry whose pk equals the given student's; if no pk matches, nothing
        // changes.
        students.removeIf(s -> s.getPk() == student.getPk());
    }

    public void addClassSection(ClassSection classSection) {
        removeClassSection(classSection);
        classSections.add(classSection);
    }

    public void removeClassSection(ClassSection classSection) {
        classSections.removeIf(c -> c.getPk() == classSection.getPk());
    }

    public void addDepartment(Department department) {
        removeDepartment(department);
        departments.add(department);
    }

    public void removeDepartment(Department department) {
        departments.removeIf(d -> d.getPk() == department.getPk());
    }

    public void addCategory(DepartmentCat category) {
        removeCategory(category);
        categories.add(category);
    }

    public void removeCategory(DepartmentCat category) {
        categories.removeIf(c -> c.getPk() == category.getPk());
    }
}
