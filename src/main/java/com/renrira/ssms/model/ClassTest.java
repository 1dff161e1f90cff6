package com.renrira.ssms.model;

import java.util.Date;

/**
 * A class test as one student sees it: the test's status, the student's status and, once the
 * result is declared, the student's marks and rank.
 */
public class ClassTest {

    private long testPk;
    private String testName;
    private String subjectName;
    private String staffName;
    private Date testDate;
    private String testStatus;
    private String status;
    private String markObtained;
    private String maxMarks;
    private String percentage;
    private String rank;

    public long getTestPk() {
        return testPk;
    }

    public String getTestName() {
        return testName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getStaffName() {
        return staffName;
    }

    public Date getTestDate() {
        return testDate;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getMarkObtained() {
        return markObtained;
    }

    public String getMaxMarks() {
        return maxMarks;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getRank() {
        return rank;
    }
}
