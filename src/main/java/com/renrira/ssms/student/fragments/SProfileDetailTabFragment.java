/*
 * Shows a student's profile details and both parents' photos, filling each row from the stored
 * student record and hiding rows whose value is missing. The record is read once in onCreateView
 * and kept in a field, so the photo click handlers and onActivityResult all work on the same
 * object. Tapping a parent photo does one of two things. If the updateGuardianImage argument is
 * set, it opens UpdateStudentImageActivity for a result. Otherwise it shows the photo in a dialog
 * that can open ProfilePictureActivity. When a new photo comes back, onActivityResult writes its
 * URL into the record, passes the record to Util.updateUser and reloads the matching ImageView,
 * with isUpdatingFatherImage linking the tap to its result.
 */
package com.renrira.ssms.student.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

public class SProfileDetailTabFragment extends BaseFragment {

    /**
     * Set in onCreateView from Util.getStudent and stays null when that returns null;
     * onActivityResult then skips the update and the save.
     */
    private Student student;
    /**
     * False when there are no arguments or the key is absent, which makes both photos open the
     * view-only dialog instead of the update screen.
     */
    private boolean updateGuardianImage;
    /**
     * Kept as fields rather than locals so onActivityResult can load the returned photo into
     * whichever view was tapped.
     */
    private ImageView fatherImage;
    private ImageView motherImage;
    /**
     * Records which parent photo started the update screen. Both photos use the same request code,
     * so onActivityResult relies on this flag to pick the image to replace; it is kept in the
     * saved state, so a recreated screen still knows.
     */
    private boolean isUpdatingFatherImage;

    public SProfileDetailTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            updateGuardianImage = arguments.getBoolean("updateGuardianImage", false);
        }
        // Only a recreated fragment restores the flag; a fresh one starts at false, which
        // onActivityResult treats as the mother photo.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.s_profile_detail_fragment, container, false);

        // With no stored student the bare layout is returned: no row is filled or hidden, no click
        // handler is attached and the photos do nothing when tapped.
        student = Util.getStudent(getContext());
        if (student == null) {
            return view;
        }

        View fatherNameView = view.findViewById(R.id.father_name_view);
        View motherNameView = view.findViewById(R.id.mother_name_view);
        View addressView = view.findViewById(R.id.address_view);
        View rollNoView = view.findViewById(R.id.roll_no_view);
        View classInchargeView = view.findViewById(R.id.class_incharge_view);
        View inchargeMobileView = view.findViewById(R.id.incharge_mobile);
        View emailView = view.findViewById(R.id.email_view);
        View contactView = view.findViewById(R.id.contact_view);
        View phoneView = view.findViewById(R.id.phone_view);
        View dobView = view.findViewById(R.id.dob_view);
        View fatherContactView = view.findViewById(R.id.father_contact_view);
        View motherContactView = view.findViewById(R.id.mother_contact_view);
        View categoryView = view.findViewById(R.id.category_view);
        View maritalStatusView = view.findViewById(R.id.marital_status_view);
        View boardRegNoView = view.findViewById(R.id.board_reg_no_view);
        View srNoView = view.findViewById(R.id.sr_no_view);
        View houseView = view.findViewById(R.id.house_view);

        TextView dobText = view.findViewById(R.id.dob);
        TextView fatherName = view.findViewById(R.id.father_name);
        TextView motherName = view.findViewById(R.id.mother_name);
        TextView address = view.findViewById(R.id.address);
        TextView rollNo = view.findViewById(R.id.roll_no);
        TextView classIncharge = view.findViewById(R.id.class_incharge);
        TextView email = view.findViewById(R.id.email);
        TextView contact = view.findViewById(R.id.contact);
        TextView phone = view.findViewById(R.id.phone);
        TextView fatherContact = view.findViewById(R.id.father_contact);
        TextView motherContact = view.findViewById(R.id.mother_contact);
        TextView category = view.findViewById(R.id.category);
        TextView maritalStatus = view.findViewById(R.id.marital_status);
        TextView boardRegNo = view.findViewById(R.id.board_reg_no);
        TextView srNo = view.findViewById(R.id.sr_no);
        TextView house = view.findViewById(R.id.house);

        fatherImage = view.findViewById(R.id.father_image);
        motherImage = view.findViewById(R.id.mother_image);

        // The stored paths are turned into full URLs by Util.getUrlFromBucket and written back
        // into the student, so the intents, dialogs and Glide loads below all read the converted
        // value.
        student.setFather_image(Util.getUrlFromBucket(student.getFather_image()));
        student.setMother_image(Util.getUrlFromBucket(student.getMother_image()));

        // The branch is chosen when the photo is tapped, but updateGuardianImage is only set in
        // onCreate, so it is fixed for the life of the fragment.
        fatherImage.setOnClickListener(v -> {
            if (updateGuardianImage) {
                Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                intent.putExtra("image", student.getFather_image());
                intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                intent.putExtra("parent_name", student.getFather_name());
                intent.putExtra("title", "Update Father Image");
                // Only the father intent carries isFatherImage; the mother intent leaves the extra
                // out.
                intent.putExtra("isFatherImage", true);
                // Always true at this point, because this branch runs only when
                // updateGuardianImage is set.
                intent.putExtra("editable", updateGuardianImage);
                isUpdatingFatherImage = true;
                // onActivityResult only acts when the returned result code is EDIT_IMAGE and data
                // is present.
                startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
            }else {
                // View-only path: a dialog whose content is a single ImageView loaded with the
                // father photo.
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                ImageView imageView = new ImageView(getContext());
                // Tapping the picture inside the dialog opens ProfilePictureActivity with the same
                // URL and the father's name as imageInfo; the dialog itself is not dismissed here.
                imageView.setOnClickListener(v1 -> {
                    Intent intent = new Intent(getContext(), ProfilePictureActivity.class);
                    intent.putExtra("image", student.getFather_image());
                    intent.putExtra("imageInfo", student.getFather_name());
                    getContext().startActivity(intent);
                });
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // override(500, 700) asks Glide for a 500 by 700 pixel target and fitCenter scales
                // the image inside it, keeping its aspect ratio; the user icon shows until loading
                // finishes or if it fails.
                Glide.with(getContext())
                        .load(student.getFather_image())
                        .placeholder(R.drawable.ic_user).fitCenter().override(500, 700)
                        .into(imageView);
                dialogBuilder.setView(imageView);
                dialogBuilder.create().show();
            }
        });

        // Mirrors the father handler with the mother's image and name; clearing
        // isUpdatingFatherImage makes onActivityResult replace the mother photo.
        motherImage.setOnClickListener(v -> {
            if (updateGuardianImage) {
                Intent intent = new Intent(getContext(), UpdateStudentImageActivity.class);
                intent.putExtra("image", student.getMother_image());
                intent.putExtra("student_profile_pk", student.getStudent_profile_pk());
                intent.putExtra("parent_name", student.getMother_name());
                intent.putExtra("title", "Update Mother Image");
                intent.putExtra("editable", updateGuardianImage);
                isUpdatingFatherImage = false;
                startActivityForResult(intent, Constants.Requests.EDIT_IMAGE);
            }else {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                ImageView imageView = new ImageView(getContext());
                imageView.setOnClickListener(v1 -> {
                    Intent intent = new Intent(getContext(), ProfilePictureActivity.class);
                    intent.putExtra("image", student.getMother_image());
                    intent.putExtra("imageInfo", student.getMother_name());
                    getContext().startActivity(intent);
                });
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Glide.with(getContext())
                        .load(student.getMother_image())
                        .placeholder(R.drawable.ic_user).fitCenter().override(500,700)
                        .into(imageView);
                dialogBuilder.setView(imageView);
                dialogBuilder.create().show();
            }
        });

        // The thumbnails are loaded through the context that runOnParentContext passes to the
        // callback, not through getContext().
        runOnParentContext(context -> {
            Glide.with(context).load(student.getFather_image()).placeholder(R.drawable.ic_user).into(fatherImage);
            Glide.with(context).load(student.getMother_image()).placeholder(R.drawable.ic_user).into(motherImage);
        });

        View castView = view.findViewById(R.id.cast_view);
        TextView cast = view.findViewById(R.id.cast);

        // Date of birth, serial number, parent phones, board registration number, category and
        // caste rows are set visible or gone either way; the later rows are only ever hidden,
        // never set visible.
        if (student.getFormatted_dob() != null && student.getFormatted_dob().trim().length() > 0) {
            dobText.setText(student.getFormatted_dob());
            dobView.setVisibility(View.VISIBLE);
        } else {
            dobView.setVisibility(View.GONE);
        }
        if (student.getSr_no() != null && student.getSr_no().trim().length() > 0) {
            srNo.setText(student.getSr_no());
            srNoView.setVisibility(View.VISIBLE);
        } else {
            srNoView.setVisibility(View.GONE);
        }
        if (student.getFather_phone() != null && student.getFather_phone().trim().length() > 0) {
            fatherContact.setText(student.getFather_phone());
            fatherContactView.setVisibility(View.VISIBLE);
        } else {
            fatherContactView.setVisibility(View.GONE);
        }
        if (student.getBoard_reg_no() != null && student.getBoard_reg_no().trim().length() > 0) {
            boardRegNo.setText(student.getBoard_reg_no());
            boardRegNoView.setVisibility(View.VISIBLE);
        } else {
            boardRegNoView.setVisibility(View.GONE);
        }
        if (student.getMother_phone() != null && student.getMother_phone().trim().length() > 0) {
            motherContact.setText(student.getMother_phone());
            motherContactView.setVisibility(View.VISIBLE);
        } else {
            motherContactView.setVisibility(View.GONE);
        }

        if (student.getFather_name() != null && student.getFather_name().trim().length() > 0) {
            // The salutation and name are joined with one space, so salutation "Mr" and name "X"
            // show as "Mr X".
            fatherName.setText(student.getFather_salutation() + " " + student.getFather_name());
        } else {
            fatherNameView.setVisibility(View.GONE);
        }
        if (student.getMother_name() != null && student.getMother_name().trim().length() > 0) {
            motherName.setText(student.getMother_salutation() + " " + student.getMother_name());
        } else {
            motherNameView.setVisibility(View.GONE);
        }
        if (student.getAddress() != null && student.getAddress().trim().length() > 0) {
            address.setText(student.getAddress());
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (student.getRoll_no() != null && student.getRoll_no().trim().length() > 0) {
            rollNo.setText(String.valueOf(student.getRoll_no()));
        } else {
            rollNoView.setVisibility(View.GONE);
        }
        // The dial row is handled only when the incharge name is present; if the name is missing,
        // only classInchargeView is hidden and inchargeMobileView is left untouched.
        if (student.getClassIncharge() != null && student.getClassIncharge().trim().length() > 0) {
            classIncharge.setText(student.getClassIncharge());
            // Only null is checked here, so an empty number still shows the dial row.
            if (student.getClass_incharge_mobile_no() != null) {
                inchargeMobileView.setVisibility(View.VISIBLE);
                inchargeMobileView.setOnClickListener(v -> {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it
                    // does not place the call.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.getClass_incharge_mobile_no()));
                    startActivity(i);
                });
            } else {
                inchargeMobileView.setVisibility(View.GONE);
            }
        } else
            classInchargeView.setVisibility(View.GONE);
        if (student.getEmail() != null && student.getEmail().trim().length() > 0) {
            email.setText(student.getEmail());
        } else {
            emailView.setVisibility(View.GONE);
        }
        // Mobile and phone use TextUtils.isEmpty, which does not trim, so a value of only spaces
        // still shows its row, unlike the trim checks used elsewhere.
        if (!TextUtils.isEmpty(student.getMobile())) {
            contactView.setVisibility(View.VISIBLE);
            contact.setText(student.getMobile());
        } else {
            contactView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(student.getPhone())) {
            phoneView.setVisibility(View.VISIBLE);
            phone.setText(student.getPhone());
        } else {
            phoneView.setVisibility(View.GONE);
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

        if (student.getMarital_status() != null && student.getMarital_status().trim().length() > 0) {
            maritalStatus.setText(student.getMarital_status());
        } else {
            maritalStatusView.setVisibility(View.GONE);
        }
        if (student.getHouse() != null && student.getHouse().trim().length() > 0) {
            house.setText(student.getHouse());
        } else  {
            houseView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, only the result code and the presence of data.
        if (resultCode == Constants.Requests.EDIT_IMAGE && data != null) {
            String fileUrl = data.getStringExtra("file");
            // The returned URL is stored as given, without passing it through
            // Util.getUrlFromBucket, and the whole updated student is handed to Util.updateUser.
            if (fileUrl != null && student != null) {
                if (isUpdatingFatherImage) {
                    student.setFather_image(fileUrl);
                } else {
                    student.setMother_image(fileUrl);
                }
                Util.updateUser(getContext(), student);
            }
            // Runs even when fileUrl is null; the same flag that chose the field to update chooses
            // the ImageView to reload.
            Glide.with(getContext()).load(fileUrl).placeholder(R.drawable.ic_user).into(isUpdatingFatherImage ? fatherImage : motherImage);
        }
    }
}
