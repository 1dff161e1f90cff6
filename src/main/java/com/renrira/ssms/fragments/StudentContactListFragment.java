/*
 * Builds the student picker: a spinner of class sections loaded from the server, and a
 * multiple-choice list of the chosen section's students that is loaded again on each selection.
 * Selecting a spinner entry calls fetchStudents, which sets the whole-class box from the holder
 * and requests that section's students; the answer replaces both the students array and the list,
 * then re-ticks the students found in the holder. Taps on the list and on the box write straight
 * into the ContactDataHolder and look up classSections and students by position, so those arrays
 * must stay in step with what the spinner and the list show.
 */
package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrira.ssms.ContactDataHolder;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Students tab of the contact book: the class sections from the server in a spinner and, for the
 * chosen class, its students with check boxes. Ticking "whole class" adds the class section itself.
 * What is already in the ContactDataHolder comes in ticked.
 */
public class StudentContactListFragment extends BaseFragment {

    private ContactDataHolder dataHolder;
    /**
     * Both arrays start empty rather than null, so lookups and loops have something to work on
     * before the answers arrive.
     */
    private ClassSection[] classSections = new ClassSection[0];
    private Student[] students = new Student[0];
    private ListView studentList;
    private CheckBox wholeClass;

    public static StudentContactListFragment newInstance() {
        return new StudentContactListFragment();
    }

    public void setContactDataList(ContactDataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_contact_list, container, false);
        Spinner classList = view.findViewById(R.id.class_sections);
        wholeClass = view.findViewById(R.id.check_class);
        studentList = view.findViewById(R.id.list_students);
        // Multiple-choice mode makes the list keep each row's checked state, which the click
        // listener reads back.
        studentList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        studentList.setOnItemClickListener((parent, v, position, id) -> {
            // By the time the listener runs, the tap has already toggled the row, so isItemChecked
            // gives the new state.
            if (studentList.isItemChecked(position))
                dataHolder.addStudent(students[position]);
            else
                dataHolder.removeStudent(students[position]);
        });
        wholeClass.setOnClickListener(v -> {
            // The section comes from the spinner's current position, which indexes the same array
            // the spinner was filled from.
            ClassSection classSection = classSections[classList.getSelectedItemPosition()];
            if (wholeClass.isChecked())
                dataHolder.addClassSection(classSection);
            else
                dataHolder.removeClassSection(classSection);
        });
        // Spinner also reports its first entry once an adapter is set, so the first section's
        // students load without a tap.
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                fetchStudents(classSections[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        User user = Util.getUser(getContext());
        ServiceLoader.createService(AppService.class).classSections("mobile", user.getToken())
                .enqueue(new CallbackHandlerImpl<ClassSection[]>(getContext(), false, true, ClassSection[].class) {
                    @Override
                    protected void success(ClassSection[] data) {
                        // classSections is stored before the adapter is set, so spinner positions
                        // match array indexes by the time a selection fires.
                        classSections = data;
                        List<String> names = new ArrayList<>();
                        for (ClassSection classSection : data) names.add(classSection.getName());
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(classList.getContext(), android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        classList.setAdapter(adapter);
                    }
                });
        return view;
    }

    private void fetchStudents(ClassSection classSection) {
        // classChosen stays true once any section in the holder has the same pk as the chosen one.
        boolean classChosen = false;
        for (ClassSection chosen : dataHolder.getClassSections())
            classChosen |= chosen.getPk() == classSection.getPk();
        // setChecked does not run the box's click listener, so the holder is not changed here.
        wholeClass.setChecked(classChosen);
        User user = Util.getUser(getContext());
        // Students are requested by the chosen section's pk.
        ServiceLoader.createService(AppService.class).classStudents("mobile", user.getToken(), classSection.getPk())
                .enqueue(new CallbackHandlerImpl<Student[]>(getContext(), false, true, Student[].class) {
                    @Override
                    protected void success(Student[] data) {
                        // students is replaced before the new adapter goes in, so row positions
                        // index the new array.
                        students = data;
                        List<String> names = new ArrayList<>();
                        for (Student student : data) names.add(student.getName());
                        // Each answer installs a fresh adapter built from the student names.
                        studentList.setAdapter(new ArrayAdapter<>(studentList.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
                        // Rows whose pk is in the holder are ticked; for example, if the student
                        // with pk 12 is at index 3, row 3 is ticked. setItemChecked does not fire
                        // the click listener, so the holder stays as it is.
                        for (int i = 0; i < data.length; i++)
                            for (Student chosen : dataHolder.getStudents())
                                if (chosen.getPk() == data[i].getPk()) studentList.setItemChecked(i, true);
                    }
                });
    }
}
