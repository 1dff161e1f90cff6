package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renrira.ssms.Interfaces.IProgressIndicator;
import com.renrira.ssms.base.AbstractActivity;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.DialogAskMobileNo;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * The launcher: a signed-in user goes on to the home screen; anyone else signs in here or asks for
 * the password again ("forgot password").
 */
public class LoginActivity extends AbstractActivity implements IProgressIndicator, BaseFragment.OnFragmentNeedsContextListener {

    private EditText usernameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Util.isLoggedIn(this)) {
            goToHome();
            return;
        }
        setContentView(R.layout.activity_login);
        usernameView = findViewById(R.id.username);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> attemptLogin());
        findViewById(R.id.forgot_password).setOnClickListener(v -> new DialogAskMobileNo(this, this).showDialog());
    }

    /**
     * Checks both fields (an empty one shows an error and nothing is sent), then asks the server;
     * the answer is stored as the signed-in user.
     */
    private void attemptLogin() {
        usernameView.setError(null);
        passwordView.setError(null);
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();

        EditText focusView = null;
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
        }
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.error_field_required));
            focusView = usernameView;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        showProgress(true);
        AppService service = ServiceLoader.createService(AppService.class);
        // A staff user's answer simply has none of the student's profile fields.
        service.login("mobile", username, password).enqueue(new CallbackHandlerImpl<Student>(this, false, true, Student.class) {
            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                showProgress(false);
            }

            @Override
            protected void success(Student user) {
                showProgress(false);
                Util.updateUser(LoginActivity.this, user);
                goToHome();
            }
        });
    }

    private void goToHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void showProgress(String message) {
        showProgress(true);
    }

    @Override
    public void hideProgress() {
        showProgress(false);
    }

    /**
     * After a resent password the password field is cleared for the new one.
     */
    @Override
    public void callback(boolean success) {
        if (success) {
            passwordView.setText("");
            passwordView.requestFocus();
        }
    }

    @Override
    public void onContextNeed(BaseFragment.OnContextRunnableListener listener) {
        listener.runOn(this);
    }
}
