/*
 * Reads the JSON "options" extra and passes a single boolean argument, "updateGuardianImage", to
 * the hosted SProfileDetailTabFragment.
 */
package com.renrira.ssms.student;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.student.fragments.SProfileDetailTabFragment;

/**
 * The signed-in student's profile; the menu's options decide whether parents' photos may be
 * updated ("updateGuardianImage").
 */
public class MyProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setupGenericToolbar("My Profile");
        if (savedInstanceState == null) {
            JsonObject options = new Gson().fromJson(getIntent().getStringExtra("options"), JsonObject.class);
            Bundle arguments = new Bundle();
            // The argument is false when the options are missing, the key is absent or its value
            // is false; options of {} give false.
            arguments.putBoolean("updateGuardianImage", options != null && options.has("updateGuardianImage")
                    && options.get("updateGuardianImage").getAsBoolean());
            SProfileDetailTabFragment fragment = new SProfileDetailTabFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
