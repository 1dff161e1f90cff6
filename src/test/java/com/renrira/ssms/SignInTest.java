/*
 * Checks sign-in, the forgotten-password dialog and the redirect from home against the stub
 * server's seeded users. signInForm and askMobile each build a fresh LoginActivity, fill in its
 * fields and press its button. The tests then wait for a toast, a finishing activity or a new
 * dialog. Finally they read back what was stored on the device through Util or in server.db, which
 * holds the seeded users and the SMS queue.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SignInTest extends AppTestBase {

    /**
     * Checks that the username, "Sign in" and "Forgot password?" are on screen before clicking, so
     * a changed form fails here rather than later in the test.
     */
    private LoginActivity signInForm(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        assertTrue(texts(activity).containsAll(Arrays.asList(username, "Sign in", "Forgot password?")));
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /**
     * Takes the intent off the shadow's queue; with nothing started, getNextStartedActivity gives
     * null and the chained call throws.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Unlike a search that checks isShown, this matches a view with that exact text whether or not
     * it is visible, and returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The asking dialog is returned so callers can tell it apart from a later dialog or check that
     * it stayed open.
     */
    private Dialog askMobile(String mobile) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgot_password).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.mobile_no_value)).setText(mobile);
        ask.findViewById(R.id.ok_button).performClick();
        return ask;
    }

    /**
     * Index 0 is the account signed in as "aarav", as the token comparison in
     * signInStoresUserAndOpensHome relies on.
     */
    private JsonObject seededUser(int index) {
        return server.db.getAsJsonArray("users").get(index).getAsJsonObject();
    }

    @Test
    public void signInStoresUserAndOpensHome() {
        LoginActivity activity = signInForm("aarav", "aarav123");
        // The sign-in answer arrives asynchronously; the activity finishing itself is the sign
        // that the reply was handled.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        Student student = Util.getStudent(activity);
        assertEquals("Aarav Sharma", student.getName());
        assertEquals("Rakesh Sharma", student.getFather_name());
        assertEquals(seededUser(0).get("token").getAsString(), student.getToken());

        // Signed in, the launcher goes straight on to the home.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No wait is needed: with a user already stored, the redirect and finish happen during
        // setup itself.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(again));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = signInForm("aarav", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in leaves no user stored on the device.
        assertNull(Util.getUser(activity));
        assertTrue(activity.findViewById(R.id.app_form).isShown());
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() throws Exception {
        LoginActivity activity = signInForm("aarav", "");
        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.username)).getError());
        // The pause and the idle give any request time to be answered; the absent toast and the
        // token still JSON null then show that nothing reached the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(seededUser(0).get("token").isJsonNull());
    }

    @Test
    public void forgotPasswordResendsToPickedStudent() {
        Dialog ask = askMobile("9816011111");
        // Waits for a second dialog, distinct from the asking one, that lists the students
        // registered with that number.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Aarav Sharma") != null);
        View row = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Aarav Sharma");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();

        waitFor(() -> "Password sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 0 is the first message queued; its content carries the seeded plain password.
        JsonObject sms = server.db.getAsJsonArray("sms_queue").get(0).getAsJsonObject();
        assertEquals("9816011111", sms.get("mobile").getAsString());
        assertTrue(sms.get("content").getAsString().contains("password is aarav123"));
    }

    @Test
    public void unknownMobileShowsServerMessage() {
        Dialog ask = askMobile("9000000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No student is registered with mobile number 9000000000", ShadowToast.getTextOfLatestToast());
        // An unknown number leaves the asking dialog open.
        assertTrue(ask.isShowing());
    }

    @Test
    public void homeWithoutStoredUserGoesToSignIn() {
        // With no user stored, home redirects to sign-in and finishes during setup.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }
}
