/*
 * Each test gets a fresh StubServer on a port the system picks; the app's base URL is pointed at
 * it and the service layer is rebuilt, and the server is stopped after the test. Sign-in goes
 * through the app's own login call, so the stored user is whatever the server's seed data returns.
 * The looper is paused, so callbacks posted to the main thread run only when waitFor idles it.
 * Tests must therefore poll through waitFor instead of asserting straight after a click. The texts
 * helpers flatten a view tree into its visible strings for content checks.
 */
package com.renrira.ssms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.stubserver.StubServer;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the school server stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, and url("") gives the base address that
        // matches it.
        server = StubServer.start(0);
        Util.setBaseUrl(server.url(""));
        // Called after setBaseUrl so that services created from here on are built for this test's
        // server.
        ServiceLoader.recreate();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the first seeded user of the role ("student" or "staff"). */
    protected Student signIn(String role) throws Exception {
        // Users are scanned in seed order and the first whose role matches exactly
        // (case-sensitive) is used; if none matches, the test fails with an AssertionError.
        for (JsonElement element : server.db.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (role.equals(user.get("role").getAsString()))
                return signIn(user.get("username").getAsString(), user.get("password").getAsString());
        }
        throw new AssertionError("no seeded " + role);
    }

    /** Signs in through the server's login endpoint and stores the user as LoginActivity does. */
    protected Student signIn(String username, String password) throws Exception {
        // execute() runs the call synchronously on the test thread, so no looper idling is needed;
        // if the login reply is not a success, Retrofit's body() is null and the next line throws.
        ZResponse body = ServiceLoader.createService(AppService.class).login("mobile", username, password).execute().body();
        Student user = new Gson().fromJson(body.getData(), Student.class);
        // Calling signIn again overwrites the stored user, which is how a test switches between
        // staff and student.
        Util.updateUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the idle and the condition check, so a condition that
        // comes true late still gets one last look; with 10 ms sleeps this is about a thousand
        // polls.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                // The sleep gives the network threads time to finish and post their callbacks
                // before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so hidden rows are skipped;
        // subclasses such as EditText and Button count as TextView and contribute their text.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    protected static List<String> texts(Activity activity) {
        // The decor view holds the whole window, so this includes toolbar titles as well as
        // content.
        return texts(activity.getWindow().getDecorView());
    }
}
