/*
 * Carries a student's profile between screens as a Parcelable. writeToParcel writes the pk as a
 * long, the roll number as an int, then the other twenty-three text fields in one string array.
 * The Parcel constructor, reached through CREATOR, reads them back in exactly that order. There
 * are no setters, so the getters give read-only access and no field changes after construction.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student's profile as the server sends it: in the staff's student list (handed to the profile
 * screen in a Bundle) and in the forgot-password picker.
 */
public class StudentProfile implements Parcelable {

    private long student_profile_pk;
    private String name;
    private String class_name;
    private int roll_no;
    private String formatted_dob;
    private String sr_no;
    private String board_reg_no;
    private String father_salutation;
    private String father_name;
    private String father_phone;
    private String father_image;
    private String mother_salutation;
    private String mother_name;
    private String mother_phone;
    private String mother_image;
    private String address;
    private String classIncharge;
    private String email;
    private String mobile;
    private String phone;
    private String category;
    private String cast;
    private String marital_status;
    private String user_name;
    private String password;

    /**
     * Reads the long, then the int, then the string array, mirroring writeToParcel; a change to
     * that order or to the array's order shifts every later value into the wrong field, e.g. with
     * one name dropped from the written array, class_name would receive the date of birth text.
     */
    protected StudentProfile(Parcel in) {
        student_profile_pk = in.readLong();
        roll_no = in.readInt();
        // The array must hold twenty-three entries; a shorter one makes the last reads below throw
        // ArrayIndexOutOfBoundsException.
        String[] values = in.createStringArray();
        int i = 0;
        name = values[i++];
        class_name = values[i++];
        formatted_dob = values[i++];
        sr_no = values[i++];
        board_reg_no = values[i++];
        father_salutation = values[i++];
        father_name = values[i++];
        father_phone = values[i++];
        father_image = values[i++];
        mother_salutation = values[i++];
        mother_name = values[i++];
        mother_phone = values[i++];
        mother_image = values[i++];
        address = values[i++];
        classIncharge = values[i++];
        email = values[i++];
        mobile = values[i++];
        phone = values[i++];
        category = values[i++];
        cast = values[i++];
        marital_status = values[i++];
        user_name = values[i++];
        // Index 22, the last entry; it is not incremented because nothing follows.
        password = values[i];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two numbers go first and outside the array, so the constructor can read them with
        // readLong and readInt before createStringArray.
        dest.writeLong(student_profile_pk);
        dest.writeInt(roll_no);
        // Same order as the constructor reads them.
        dest.writeStringArray(new String[]{name, class_name, formatted_dob, sr_no, board_reg_no,
                father_salutation, father_name, father_phone, father_image, mother_salutation,
                mother_name, mother_phone, mother_image, address, classIncharge, email, mobile, phone,
                category, cast, marital_status, user_name, password});
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android unpacks the profile from a Bundle or Parcel through this static field, so it must
     * keep this name and stay public.
     */
    public static final Creator<StudentProfile> CREATOR = new Creator<StudentProfile>() {
        @Override
        public StudentProfile createFromParcel(Parcel in) {
            return new StudentProfile(in);
        }

        @Override
        public StudentProfile[] newArray(int size) {
            // Empty slots for Parcel's array reading; each entry stays null until filled.
            return new StudentProfile[size];
        }
    };

    public long getStudent_profile_pk() {
        return student_profile_pk;
    }

    public String getName() {
        return name;
    }

    public String getClass_name() {
        return class_name;
    }

    /**
     * 0 when the roll number was never set, since the field is a primitive int.
     */
    public int getRoll_no() {
        return roll_no;
    }

    public String getFormatted_dob() {
        return formatted_dob;
    }

    public String getSr_no() {
        return sr_no;
    }

    public String getBoard_reg_no() {
        return board_reg_no;
    }

    public String getFather_salutation() {
        return father_salutation;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_phone() {
        return father_phone;
    }

    public String getFather_image() {
        return father_image;
    }

    public String getMother_salutation() {
        return mother_salutation;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_phone() {
        return mother_phone;
    }

    public String getMother_image() {
        return mother_image;
    }

    public String getAddress() {
        return address;
    }

    public String getClassIncharge() {
        return classIncharge;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getCategory() {
        return category;
    }

    public String getCast() {
        return cast;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }
}
