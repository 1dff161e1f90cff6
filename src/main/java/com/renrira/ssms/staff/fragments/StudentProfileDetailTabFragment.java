/*
 * Displays the details of one student profile that the host passes in through fragment arguments,
 * and can optionally let the user change the parents' photos. onCreate reads the profile and the
 * display flags. onCreateView fills each labelled row and hides any row whose value is missing.
 * When the editable flag is set, tapping a parent photo launches UpdateStudentImageActivity and
 * remembers which parent was tapped. Otherwise it shows an enlarged preview dialog.
 * onActivityResult uses that remembered choice to load the returned image into the matching
 * ImageView, and onSaveInstanceState keeps the choice across recreation.
 */
package com.renrira.ssms.staff.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.Constants;

public class StudentProfileDetailTabFragment extends Fragment {


    /**
     * Required profile read from the "student" argument; onCreate throws if it is absent, so every
     * later method can dereference it without a null check.
     */
    private StudentProfile student;
    /**
     * Defaults to true, so address, email and every phone row appear unless the caller passes
     * "show_contact" as false.
     */
    private boolean showContact = true;
    /**
     * Defaults to true, so the user name and password rows appear unless "show_credential" is
     * false.
     */
    private boolean showCredential = true;
    /**
     * Kept as a field, like motherImage, so onActivityResult can reload the photo after the view
     * has been built.
     */
    private ImageView fatherImage;
    private ImageView motherImage;
    /**
     * Defaults to false; when true, tapping a parent photo opens the image editor instead of a
     * preview dialog, even if no photo exists yet.
     */
    private boolean editable;
    /**
     * Records which parent photo the pending edit targets: true for the father, false for the
     * mother. It is saved in onSaveInstanceState because the fragment may be recreated while the
     * editor is open, and the result must still reach the right ImageView.
     */
    private boolean isUpdatingFatherImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments at all, student stays null and the check below throws, so
        // arguments are mandatory.
        Bundle bundle = getArguments();
        if (bundle != null) {
            student = bundle.getParcelable("student");
            showContact = bundle.getBoolean("show_contact", true);
            showCredential = bundle.getBoolean("show_credential", true);
            editable = bundle.getBoolean("editable", false);
        }
        if (student == null) {
            throw new RuntimeException("Student Object can't be null");
        }
        // Restores the pending-edit target; on a fresh start the field keeps its default of false.
        if (savedInstanceState != null) {
            isUpdatingFatherImage = savedInstanceState.getBoolean("isUpdatingFatherImage");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUpdatingFatherImage", isUpdatingFatherImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row below comes in pairs: a container View whose visibility is toggled and a
        // TextView that receives the value. Hiding the container removes the label together with
        // the text.
        View view = inflater.inflate(R.layout.student_profile_detail_fragment, container, false);
        View fatherContactView = view.findViewById(R.id.father_contact_view);
        View motherContactView = view.findViewById(R.id.mother_contact_view);
        View mobileLayout = view.findViewById(R.id.mobile_layout);

        View phoneLayout = view.findViewById(R.id.phone_layout);
        View dobView = view.findViewById(R.id.dob_view);
        View fatherNameView = view.findViewById(R.id.father_name_view);
        View motherNameView = view.findViewById(R.id.mother_name_view);

        View addressView = view.findViewById(R.id.address_view);
        View rollNoView = view.findViewById(R.id.roll_no_view);
        View classInchargeView = view.findViewById(R.id.class_incharge_view);

        View boardRegNoView = view.findViewById(R.id.board_reg_no_view);
        View srNoView = view.findViewById(R.id.sr_no_view);
        TextView boardRegNo = view.findViewById(R.id.board_reg_no);
        TextView srNo = view.findViewById(R.id.sr_no);
        View emailView = view.findViewById(R.id.email_view);
        View userLayout = view.findViewById(R.id.user_layout);
        View passwordLayout = view.findViewById(R.id.password_layout);
        TextView password = view.findViewById(R.id.password);
        TextView user = view.findViewById(R.id.user);
        TextView email = view.findViewById(R.id.email);
        TextView classIncharge = view.findViewById(R.id.class_incharge);
        TextView rollNo = view.findViewById(R.id.roll_no);
        TextView visitorAddress = view.findViewById(R.id.visitor_address);
        TextView motherName = view.findViewById(R.id.mother_name);
        TextView fatherName = view.findViewById(R.id.father_name);
        TextView dob = view.findViewById(R.id.dob);
        TextView contact = view.findViewById(R.id.contact);
        TextView phone = view.findViewById(R.id.phone);
        TextView fatherContact = view.findViewById(R.id.father_contact);
        TextView motherContact = view.findViewById(R.id.mother_contact);

        View categoryView = view.findViewById(R.id.category_view);
        TextView category = view.findViewById(R.id.category);
        View maritalStatusView = view.findViewById(R.id.marital_status_view);
        TextView maritalStatus = view.findViewById(R.id.marital_status);
        View castView = view.findViewById(R.id.cast_view);
        TextView cast = view.findViewById(R.id.cast);
        fatherImage = view.findViewById(R.id.father_image);
        motherImage = view.findViewById(R.id.mother_image);
        // A listener is attached only when there is a photo to show or when editing is allowed.
        // With no father photo in read-only mode, tapping the thumbnail does nothing.
        if ((student.getFather_image() != null && !student.getFather_image().isEmpty())
                || editable) {
            fatherImage.setOnClickListener(v -> {
                if (editable) {
                    Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                    intent.putExtra("image", student.getFather_image());
                    intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                    intent.putExtra("parent_name", student.getFather_name());
                    intent.putExtra("title", "Update Father Image");
                    intent.putExtra("isFatherImage", true);
                    intent.putExtra("editable", editable);
                    // Must be set before the editor starts so that onActivityResult, and any saved
                    // state in between, knows to update fatherImage.
                    isUpdatingFatherImage = true;
                    startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
                } else {
                    // Read-only path: a dialog shows the photo fitted inside at most 500 by 700
                    // pixels. Tapping that enlarged image opens ProfilePictureActivity with the
                    // image and the father's name as its caption.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    ImageView iView = new ImageView(getContext());
                    iView.setOnClickListener(v1 -> {
                        Intent imageIntent = new Intent(getContext(), ProfilePictureActivity.class);
                        imageIntent.putExtra("image", student.getFather_image());
                        imageIntent.putExtra("imageInfo", student.getFather_name());
                        getContext().startActivity(imageIntent);
                    });
                    iView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(getContext())
                            .load(student.getFather_image())
                            .placeholder(R.drawable.ic_user)
                            .fitCenter()
                            .override(500, 700)
                            .into(iView);
                    builder.setView(iView);
                    AlertDialog ad = builder.create();
                    ad.show();
                }

            });
        }
        // Mirrors the father branch, using the mother's photo, name and title.
        if ((student.getMother_image() != null && !student.getMother_image().isEmpty())
                || editable) {
            motherImage.setOnClickListener(v -> {
                if (editable) {
                    Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                    intent.putExtra("image", student.getMother_image());
                    intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                    intent.putExtra("parent_name", student.getMother_name());
                    intent.putExtra("title", "Update Mother Image");
                    intent.putExtra("editable", editable);
                    // false routes the editor result to motherImage in onActivityResult.
                    isUpdatingFatherImage = false;
                    startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    ImageView iView = new ImageView(getContext());
                    iView.setOnClickListener(v1 -> {
                        Intent imageIntent = new Intent(getContext(), ProfilePictureActivity.class);
                        imageIntent.putExtra("image", student.getMother_image());
                        imageIntent.putExtra("imageInfo", student.getMother_name());
                        getContext().startActivity(imageIntent);
                    });
                    iView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(getContext())
                            .load(student.getMother_image())
                            .placeholder(R.drawable.ic_user)
                            .fitCenter()
                            .override(500, 700)
                            .into(iView);
                    builder.setView(iView);
                    AlertDialog ad = builder.create();
                    ad.show();
                }
            });
        }
        // Thumbnails are loaded whether or not a click listener was attached; the ic_user
        // placeholder is shown while the image loads.
        Glide.with(getContext())
                .load(student.getFather_image())
                .placeholder(R.drawable.ic_user)
                .into(fatherImage);
        Glide.with(getContext())
                .load(student.getMother_image())
                .placeholder(R.drawable.ic_user)
                .into(motherImage);
        // Text rows count as present only when the value is non-null and not blank after trimming.
        // For example, a father name of "   " hides the row.
        if (student.getFather_name() != null && student.getFather_name().trim().length() > 0) {
            // The salutation is prefixed with one space. For example, salutation "Mr." and name
            // "Rao" produce "Mr. Rao".
            fatherName.setText(String.format("%s %s", student.getFather_salutation(), student.getFather_name()));
            fatherNameView.setVisibility(View.VISIBLE);
        } else {
            fatherNameView.setVisibility(View.GONE);
        }
        if (student.getMother_name() != null && student.getMother_name().trim().length() > 0) {
            motherName.setText(String.format("%s %s", student.getMother_salutation(), student.getMother_name()));
            motherNameView.setVisibility(View.VISIBLE);
        } else {
            motherNameView.setVisibility(View.GONE);
        }
        if (student.getBoard_reg_no() != null && student.getBoard_reg_no().trim().length() > 0) {
            boardRegNo.setText(student.getBoard_reg_no());
            boardRegNoView.setVisibility(View.VISIBLE);
        } else {
            boardRegNoView.setVisibility(View.GONE);
        }
        if (student.getSr_no() != null && student.getSr_no().trim().length() > 0) {
            srNo.setText(student.getSr_no());
            srNoView.setVisibility(View.VISIBLE);
        } else {
            srNoView.setVisibility(View.GONE);
        }
        if (student.getClassIncharge() != null && student.getClassIncharge().trim().length() > 0) {
            classIncharge.setText(student.getClassIncharge());
            classInchargeView.setVisibility(View.VISIBLE);
        } else {
            classInchargeView.setVisibility(View.GONE);
        }
        // The roll number is an int, so presence means a positive value: 12 shows "12", while 0 or
        // any negative value hides the row.
        if (student.getRoll_no() > 0) {
            rollNo.setText(String.valueOf(student.getRoll_no()));
            rollNoView.setVisibility(View.VISIBLE);
        } else {
            rollNoView.setVisibility(View.GONE);
        }
        if (student.getFormatted_dob() != null && student.getFormatted_dob().trim().length() > 0) {
            dob.setText(student.getFormatted_dob());
            dobView.setVisibility(View.VISIBLE);
        } else {
            dobView.setVisibility(View.GONE);
        }
        // When contacts are hidden, the else branch below collapses all six contact rows, so none
        // of the per-field checks run.
        if (showContact) {
            if (student.getAddress() != null && student.getAddress().trim().length() > 0) {
                visitorAddress.setText(student.getAddress());
                addressView.setVisibility(View.VISIBLE);
            } else {
                addressView.setVisibility(View.GONE);
            }
            if (student.getEmail() != null && student.getEmail().trim().length() > 0) {
                email.setText(student.getEmail());
                emailView.setVisibility(View.VISIBLE);
            } else {
                emailView.setVisibility(View.GONE);
            }
            if (student.getMobile() != null && student.getMobile().trim().length() > 0) {
                contact.setText(student.getMobile());
                mobileLayout.setVisibility(View.VISIBLE);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. For example, mobile "9876543210" becomes the URI "tel:9876543210".
                contact.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getMobile()));
                    startActivity(intent);
                });
            } else {
                mobileLayout.setVisibility(View.GONE);
            }
            // Unlike the other rows, this check uses TextUtils.isEmpty without trimming, so a
            // phone value of only spaces still shows the row and its dial action.
            if (!TextUtils.isEmpty(student.getPhone())) {
                phone.setText(student.getPhone());
                phoneLayout.setVisibility(View.VISIBLE);
                phone.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getPhone()));
                    startActivity(intent);
                });
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
            // Father and mother phone rows work like the mobile row: each shows the number and
            // opens the dialer with it when tapped.
            if (student.getFather_phone() != null && student.getFather_phone().trim().length() > 0) {
                fatherContact.setText(student.getFather_phone());
                fatherContactView.setVisibility(View.VISIBLE);
                fatherContact.setOnClickListener(v1 -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getFather_phone()));
                    startActivity(intent);
                });
            } else {
                fatherContactView.setVisibility(View.GONE);
            }
            if (student.getMother_phone() != null && student.getMother_phone().trim().length() > 0) {
                motherContact.setText(student.getMother_phone());
                motherContactView.setVisibility(View.VISIBLE);
                motherContact.setOnClickListener(v1 -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getMother_phone()));
                    startActivity(intent);
                });
            } else {
                motherContactView.setVisibility(View.GONE);
            }

        } else {
            fatherContactView.setVisibility(View.GONE);
            motherContactView.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }
        if (student.getCategory() != null && student.getCategory().trim().length() > 0) {
            category.setText(student.getCategory());
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }
        if (student.getCast() != null && student.getCast().trim().length() > 0) {
            cast.setText(student.getCast());
            castView.setVisibility(View.VISIBLE);
        } else {
            castView.setVisibility(View.GONE);
        }
        // When a marital status is present only its text is set, and the row keeps the visibility
        // it has in the layout. It is hidden explicitly only when the value is missing or blank.
        if (student.getMarital_status() != null && student.getMarital_status().trim().length() > 0) {
            maritalStatus.setText(student.getMarital_status());
        } else {
            maritalStatusView.setVisibility(View.GONE);
        }
        // Credentials are displayed as plain text when shown; with showCredential false, both the
        // user name and password rows are always hidden.
        if (showCredential) {
            if (student.getUser_name() != null && student.getUser_name().trim().length() > 0) {
                user.setText(student.getUser_name());
                userLayout.setVisibility(View.VISIBLE);
            } else {
                userLayout.setVisibility(View.GONE);
            }
            if (student.getPassword() != null && student.getPassword().trim().length() > 0) {
                password.setText(student.getPassword());
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordLayout.setVisibility(View.GONE);
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the result code equals Constants.Requests.EDIT_IMAGE and an Intent
        // came back. The "file" extra is loaded into the parent image chosen by
        // isUpdatingFatherImage at click time.
        if (resultCode == Constants.Requests.EDIT_IMAGE && data != null) {
            Glide.with(getContext())
                    .load(data.getStringExtra("file"))
                    .placeholder(R.drawable.ic_user)
                    .into(isUpdatingFatherImage ? fatherImage : motherImage);
        }
    }
}
