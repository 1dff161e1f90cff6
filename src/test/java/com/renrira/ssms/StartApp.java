/*
 * Runs the app once for a look rather than as a check. start brings up the server and registers
 * the media provider, then builds whichever activity the manifest marks as launcher. If a user is
 * given, it fills the first two visible input fields and presses sign in, then builds the activity
 * that started, if any. Between steps, settle drains the main looper for a fixed time. Afterwards
 * it prints what is on screen and draws the decor view into a PNG, and the finally block stops the
 * server even when a step throws.
 */
package com.renrira.ssms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrira.ssms.stubserver.StubServer;

import mediastub.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: brings up the school server stand-in on the port R.string.base_url names, starts the
 * manifest's launcher in Robolectric, prints the texts that show and saves a screenshot under
 * target/. With -Dstart.user and -Dstart.password it signs in as that user first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        // Routes the app's media store calls to the in-memory provider, since Robolectric supplies
        // none of its own.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        try {
            // Resolving the launch intent from the manifest means the start follows whichever
            // activity is declared as launcher.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            settle();
            String user = System.getProperty("start.user");
            if (user != null) {
                List<EditText> fields = new ArrayList<>();
                collect(activity.getWindow().getDecorView(), fields);
                // The first two visible input fields in tree order are taken as username and
                // password; with fewer than two, get throws IndexOutOfBoundsException.
                fields.get(0).setText(user);
                fields.get(1).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.sign_in_button).performClick();
                settle();
                // Null when sign-in started nothing, for example after a rejected password, in
                // which case the sign-in screen itself is printed and drawn.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    settle();
                }
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // The picture takes the decor view's laid-out size at the 411 by 891 dp qualifier; a
            // zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory the run starts from.
            File out = new File("target/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("== screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the server's answers run until the screen settles. */
    private static void settle() throws InterruptedException {
        // A fixed 150 rounds of idling plus 10 ms sleeps allow at least about 1.5 seconds for
        // server replies on other threads to post back; nothing checks whether the screen has
        // actually stopped changing.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Each shown text, an empty field as its hint in brackets. */
    private static void print(View view) {
        // isShown is false under any hidden ancestor, so a hidden subtree prints nothing even
        // though the walk still enters it.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (text.length() > 0) System.out.println(text.getText());
            else if (text.getHint() != null) System.out.println("[" + text.getHint() + "]");
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                print(((android.view.ViewGroup) view).getChildAt(i));
    }

    private static void collect(View view, List<EditText> into) {
        // Fields are added depth first in child order, which fixes which field counts as first and
        // second.
        if (view instanceof EditText && view.isShown()) into.add((EditText) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), into);
    }
}
