package com.renrira.ssms.student.model;

/**
 * One assessment's (or, in a result screen, one subject's) marks, with the term it belongs to.
 */
public class StudentExamResult {

    private long pk;
    private String name;
    private String grade;
    private String marks;
    private String max_marks;
    private String per;
    private TermResult term;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getGrade() {
        return grade;
    }

    public String getMarks() {
        return marks;
    }

    public String getMax_marks() {
        return max_marks;
    }

    public String getPer() {
        return per;
    }

    public TermResult getTerm() {
        return term;
    }

    /**
     * A term's totals over its assessments. The grade is null until the term's result is declared.
     */
    public static class TermResult {

        private long pk;
        private String name;
        private String grade;
        private String marks;
        private String max_marks;
        private String per;

        public long getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getGrade() {
            return grade;
        }

        public String getMarks() {
            return marks;
        }

        public String getMax_marks() {
            return max_marks;
        }

        public String getPer() {
            return per;
        }
    }
}
