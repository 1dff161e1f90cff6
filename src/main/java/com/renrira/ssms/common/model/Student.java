/*
 * Extends User with the student's profile fields, such as the parents' details, contact numbers
 * and registration numbers. All fields have getters. Only the two parent image fields can be
 * changed after the object is built.
 */
package com.renrira.ssms.common.model;

/**
 * The signed-in student: the user with the student's own profile, as the login answer gives it.
 * A staff user's answer has none of these fields.
 */
public class Student extends User {

    /**
     * This is separate from User's pk and identifies the student's profile rather than the user.
     */
    private long student_profile_pk;
    private String address;
    private String board_reg_no;
    private String cast;
    private String category;
    /**
     * No field carries a naming annotation, so a mapper that matches JSON keys to field names
     * needs keys spelled exactly like these. That includes the mixed styles, such as classIncharge
     * beside class_incharge_mobile_no.
     */
    private String classIncharge;
    private String class_incharge_mobile_no;
    private String email;
    private String father_image;
    private String father_name;
    private String father_phone;
    private String father_salutation;
    /**
     * The date of birth is kept as a ready-made display string, not parsed into a date.
     */
    private String formatted_dob;
    private String house;
    private String marital_status;
    private String mobile;
    private String mother_image;
    private String mother_name;
    private String mother_phone;
    private String mother_salutation;
    private String phone;
    private String roll_no;
    private String sr_no;

    public long getStudent_profile_pk() {
        return student_profile_pk;
    }

    public String getAddress() {
        return address;
    }

    public String getBoard_reg_no() {
        return board_reg_no;
    }

    public String getCast() {
        return cast;
    }

    public String getCategory() {
        return category;
    }

    public String getClassIncharge() {
        return classIncharge;
    }

    public String getClass_incharge_mobile_no() {
        return class_incharge_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getFather_image() {
        return father_image;
    }

    /**
     * One of the only two setters in the class; other code can replace the father's image after
     * the profile has been loaded.
     */
    public void setFather_image(String father_image) {
        this.father_image = father_image;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_phone() {
        return father_phone;
    }

    public String getFather_salutation() {
        return father_salutation;
    }

    public String getFormatted_dob() {
        return formatted_dob;
    }

    public String getHouse() {
        return house;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMother_image() {
        return mother_image;
    }

    /**
     * Like setFather_image, this lets the mother's image be replaced while every other field stays
     * as it was received.
     */
    public void setMother_image(String mother_image) {
        this.mother_image = mother_image;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_phone() {
        return mother_phone;
    }

    public String getMother_salutation() {
        return mother_salutation;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public String getSr_no() {
        return sr_no;
    }
}
