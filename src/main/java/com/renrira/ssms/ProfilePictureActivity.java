/*
 * Shows the caption extra and uses Glide to load the image extra into a full-size view, with the
 * default user icon shown until the image arrives.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;

/**
 * A profile photo (extra "image") full screen, with its caption (extra "imageInfo").
 */
public class ProfilePictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);
        ((TextView) findViewById(R.id.image_info)).setText(getIntent().getStringExtra("imageInfo"));
        Glide.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.ic_user)
                .into((ImageView) findViewById(R.id.profile_image));
    }
}
