/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the profile, student
 * list, leave request and weekly test screens. Screens open through open(), which can pass a JSON
 * options string as the "options" extra, and tests chain screens by feeding each started intent
 * into the next build. The photo tests go through the update screen, the server's stored file and
 * a recreated activity, then check the shown image by one pixel. The paging tests add a row that
 * makes one page request fail, remove it, and scroll again to show that the next page still loads.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renrira.ssms.staff.StudentListActivity;
import com.renrira.ssms.staff.StudentProfileActivity;
import com.renrira.ssms.student.LeaveRequestsActivity;
import com.renrira.ssms.student.MyProfileActivity;
import com.renrira.ssms.student.WeeklyTestDetailActivity;
import com.renrira.ssms.student.WeeklyTestsActivity;
import com.renrira.ssms.student.adapter.StudentLeaveRequestAdapter;
import com.renrira.ssms.student.fragments.StudentLeaveRequestsTabFragment;
import com.renrira.ssms.student.model.LeaveRequest;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileLeaveTest extends AppTestBase {

    /**
     * Built, set up and made visible, so views are laid out before the test reads them.
     */
    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Callers pass (String) null to choose this overload, which opens the screen with a null
     * options extra.
     */
    private <A extends Activity> A open(Class<A> screen, String options) {
        return open(screen, new Intent().putExtra("options", options));
    }

    @Test
    public void myProfileShowsSeededFieldsAndPreviewsAParentsPhoto() throws Exception {
        signIn("student");
        MyProfileActivity profile = open(MyProfileActivity.class, (String) null);
        List<String> shown = texts(profile);
        // Each seeded value must appear among the shown texts; the value doubles as the assertion
        // message, naming any that is missing.
        for (String text : new String[]{"Mr. Rakesh Sharma", "Mrs. Anita Sharma", "SR-1041", "12", "Sunita Rana", "Red"})
            assertTrue(text, shown.contains(text));
        // These detail rows must be hidden for this student.
        for (int row : new int[]{R.id.board_reg_no_view, R.id.cast_view, R.id.phone_view, R.id.marital_status_view})
            assertEquals(View.GONE, profile.findViewById(row).getVisibility());

        // Tapping the in-charge mobile starts an intent whose data is a tel: URI.
        profile.findViewById(R.id.incharge_mobile).performClick();
        assertEquals("tel:9816000101", shadowOf(profile).getNextStartedActivity().getDataString());
        // Not allowed to update: the photo previews, and a tap on the preview shows it full screen.
        profile.findViewById(R.id.mother_image).performClick();
        // The latest dialog is the preview; the first child of its custom area is tapped, and the
        // intent it starts builds ProfilePictureActivity.
        Dialog preview = ShadowDialog.getLatestDialog();
        ((ViewGroup) preview.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0).performClick();
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertTrue(texts(open(ProfilePictureActivity.class, full)).contains("Anita Sharma"));
    }

    @Test
    public void replacesAParentsPhoto() throws Exception {
        signIn("student");
        // With updateGuardianImage set, a tap on the father's photo starts the update screen for a
        // result; that request is kept so its code can be fed back after recreation.
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent().putExtra("options", "{\"updateGuardianImage\": true}")).setup().visible();
        MyProfileActivity profile = controller.get();
        profile.findViewById(R.id.father_image).performClick();
        ShadowActivity.IntentForResult update = shadowOf(profile).getNextStartedActivityForResult();
        UpdateStudentImageActivity updater = open(UpdateStudentImageActivity.class, update.intent);
        assertTrue(texts(updater).contains("Rakesh Sharma"));
        // Choosing an image starts a picker for a result; its reply is simulated with a file URI
        // to an 8×8 red PNG written to the cache directory.
        updater.findViewById(R.id.choose_image).performClick();
        Intent picker = shadowOf(updater).getNextStartedActivityForResult().intent;

        File picked = new File(profile.getCacheDir(), "red.png");
        Files.write(picked.toPath(), redPng());
        shadowOf(updater).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The updater finishes by itself after the pick; its result code and file extra are
        // checked against the path now recorded in student_profiles, turned into a full URL.
        waitFor(updater::isFinishing);
        assertEquals(207, shadowOf(updater).getResultCode());
        String path = server.db.getAsJsonArray("student_profiles").get(0).getAsJsonObject().get("father_image").getAsString();
        assertEquals(server.url(path), shadowOf(updater).getResultIntent().getStringExtra("file"));
        controller.recreate(); // the screen turned while the photo was picked
        // The result goes to the recreated instance, not the old one, and must still update the
        // stored student, read through the old instance's context.
        shadowOf(controller.get()).callOnActivityResult(update.requestCode, 207, shadowOf(updater).getResultIntent());
        assertEquals(server.url(path), Util.getStudent(profile).getFather_image());

        // A fresh profile screen must load the new photo; polling allows for the image to arrive
        // after the screen is built.
        ImageView reopened = open(MyProfileActivity.class, (String) null).findViewById(R.id.father_image);
        waitFor(() -> isRed(reopened));
    }

    /**
     * An 8×8 ARGB bitmap filled red and PNG-encoded; PNG is lossless, so the quality of 100 has no
     * effect.
     */
    private static byte[] redPng() {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Checks pixel (1, 1) of a bitmap drawable; a null or non-bitmap drawable counts as not red,
     * so a wait keeps polling.
     */
    private static boolean isRed(ImageView image) {
        Drawable shown = image.getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == Color.RED;
    }

    @Test
    public void staffOpensAStudentsProfileAndDialsAParent() throws Exception {
        signIn("staff");
        StudentListActivity list = open(StudentListActivity.class, (String) null);
        ListView students = list.findViewById(R.id.list);
        // Three students must be listed before position 1, the second, is clicked; its profile
        // must show the mother's name and the user name.
        waitFor(() -> students.getCount() == 3);
        students.performItemClick(null, 1, 1);
        Intent diya = shadowOf(list).getNextStartedActivity();
        StudentProfileActivity profile = open(StudentProfileActivity.class, diya);
        List<String> shown = texts(profile);
        assertTrue(shown.contains("Mrs. Kavita Verma"));
        assertTrue(shown.contains("diya"));
        profile.findViewById(R.id.mother_contact).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9816022222", dial.getDataString());

        // Where photos are editable, a father's new photo shows as his, though the screen turned meanwhile.
        ActivityController<StudentProfileActivity> editing = Robolectric.buildActivity(StudentProfileActivity.class,
                new Intent(diya).putExtra("options", "{\"editable\": true}")).setup().visible();
        // With editable set, the father's photo starts an update for a result; the activity is
        // recreated before the result arrives, and the result carries the URL of a red PNG stored
        // on the server.
        editing.get().findViewById(R.id.father_image).performClick();
        int request = shadowOf(editing.get()).getNextStartedActivityForResult().requestCode;
        editing.recreate();
        String photo = server.url(server.storeFile(redPng(), "red.png", "image/png"));
        shadowOf(editing.get()).callOnActivityResult(request, 207, new Intent().putExtra("file", photo));
        ImageView father = editing.get().findViewById(R.id.father_image);
        waitFor(() -> isRed(father));
    }

    @Test
    public void pagesLeavesAndCancelsAPendingOne() throws Exception {
        signIn("student");
        LeaveRequestsActivity leaves = open(LeaveRequestsActivity.class, (String) null);
        RecyclerView rows = leaves.findViewById(R.id.request_list_rv);
        StudentLeaveRequestAdapter adapter = (StudentLeaveRequestAdapter) rows.getAdapter();
        // The first page holds 20 leaves.
        waitFor(() -> adapter.getItemCount() == 20);
        JsonObject undated = new JsonObject(); // the server fails on it, once
        undated.addProperty("student_pk", 1);
        server.table("student_leaves").add(undated);
        // A very large scroll reaches the list's end and asks for the next page, which must fail
        // with the 500 toast.
        rows.scrollBy(0, 100_000);
        waitFor(() -> "Something went wrong (500)".equals(ShadowToast.getTextOfLatestToast()));
        // With the row removed, scrolling back a little and to the end again retries; the adapter
        // must then hold 25 rows with a non-null item at 24.
        server.table("student_leaves").remove(undated);
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 100_000);
        waitFor(() -> adapter.getItemCount() == 25 && adapter.getItem(24) != null);

        // The newest leave is kept so it can be cancelled a second time once it is no longer
        // pending.
        LeaveRequest newest = adapter.getItem(0);
        rows.scrollToPosition(0);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first).contains("Pending"));
        // Cancelling must reload the list to its first 20 rows, with that leave now Cancelled and
        // its cancel button hidden.
        first.findViewById(R.id.cancel_leave).performClick();
        waitFor(() -> adapter.getItemCount() == 20 && "Cancelled".equals(adapter.getItem(0).getStatus()));
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_leave).getVisibility());

        // The server refuses to cancel a leave that is no longer pending.
        ((StudentLeaveRequestsTabFragment) ((FragmentActivity) leaves).getSupportFragmentManager().getFragments().get(0)).cancelLeave(newest);
        // Calling cancelLeave directly on the first fragment with the kept leave must bring the
        // server's refusal text as a toast.
        waitFor(() -> "Only a pending leave can be cancelled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagesWeeklyTestsOfASubjectAndOpensOne() throws Exception {
        signIn("student");
        WeeklyTestsActivity tests = open(WeeklyTestsActivity.class, (String) null);
        ViewPager pager = tests.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The first fragment's list must show 8 tests before position 7 is selected, which reaches
        // the end and asks for more.
        StickyListHeadersListView maths = tests.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.weekly_test_list);
        waitFor(() -> maths.getCount() == 8);
        JsonObject undated = new JsonObject(); // the server fails on it, once
        undated.addProperty("subject_pk", 1);
        server.table("weekly_tests").add(undated);
        maths.setSelection(7);
        waitFor(() -> "Something went wrong (500)".equals(ShadowToast.getTextOfLatestToast()));
        server.table("weekly_tests").remove(undated);
        // Selecting 0 and then 7 retries the page, giving 10 rows; the click on wrapped-list
        // position 9 opens the detail screen.
        maths.setSelection(0);
        maths.setSelection(7);
        waitFor(() -> maths.getCount() == 10);
        maths.getWrappedList().performItemClick(null, 9, 0);
        WeeklyTestDetailActivity detail = open(WeeklyTestDetailActivity.class, shadowOf(tests).getNextStartedActivity());
        assertTrue(texts(detail).containsAll(List.of("Mathematics", "Fractions", "12", "20")));

        // Page 2 has no tests and must show the empty toast.
        pager.setCurrentItem(2, false);
        waitFor(() -> "No weekly test scheduled.".equals(ShadowToast.getTextOfLatestToast()));
        pager.setCurrentItem(0, false); // Mathematics, its view made again, lists from the first page
        // Looked up by the android:switcher tag that FragmentPagerAdapter gives page 0, as the
        // earlier list reference belongs to the view that was destroyed; the failure message
        // prints the count.
        StickyListHeadersListView again = tests.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.weekly_test_list);
        waitFor(() -> again.getCount() > 0);
        assertTrue("tests listed: " + again.getCount(), again.getCount() >= 8);
    }
}
