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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileLeaveTest extends AppTestBase {

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private <A extends Activity> A open(Class<A> screen, String options) {
        return open(screen, new Intent().putExtra("options", options));
    }

    @Test
    public void myProfileShowsSeededFieldsAndPreviewsAParentsPhoto() throws Exception {
        signIn("student");
        MyProfileActivity profile = open(MyProfileActivity.class, (String) null);
        List<String> shown = texts(profile);
        for (String text : new String[]{"Mr. Rakesh Sharma", "Mrs. Anita Sharma", "SR-1041", "12", "Sunita Rana", "Red"})
            assertTrue(text, shown.contains(text));
        for (int row : new int[]{R.id.board_reg_no_view, R.id.cast_view, R.id.phone_view, R.id.marital_status_view})
            assertEquals(View.GONE, profile.findViewById(row).getVisibility());

        profile.findViewById(R.id.incharge_mobile).performClick();
        assertEquals("tel:9816000101", shadowOf(profile).getNextStartedActivity().getDataString());
        // Not allowed to update: the photo previews, and a tap on the preview shows it full screen.
        profile.findViewById(R.id.mother_image).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        ((ViewGroup) preview.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0).performClick();
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertTrue(texts(open(ProfilePictureActivity.class, full)).contains("Anita Sharma"));
    }

    @Test
    public void replacesAParentsPhoto() throws Exception {
        signIn("student");
        MyProfileActivity profile = open(MyProfileActivity.class, "{\"updateGuardianImage\": true}");
        profile.findViewById(R.id.father_image).performClick();
        Intent update = shadowOf(profile).getNextStartedActivityForResult().intent;
        UpdateStudentImageActivity updater = open(UpdateStudentImageActivity.class, update);
        assertTrue(texts(updater).contains("Rakesh Sharma"));
        updater.findViewById(R.id.choose_image).performClick();
        Intent picker = shadowOf(updater).getNextStartedActivityForResult().intent;

        File picked = new File(profile.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(updater).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(updater::isFinishing);
        assertEquals(207, shadowOf(updater).getResultCode());
        String path = server.db.getAsJsonArray("student_profiles").get(0).getAsJsonObject().get("father_image").getAsString();
        assertEquals(server.url(path), shadowOf(updater).getResultIntent().getStringExtra("file"));
        shadowOf(profile).receiveResult(update, 207, shadowOf(updater).getResultIntent());

        ImageView reopened = open(MyProfileActivity.class, (String) null).findViewById(R.id.father_image);
        waitFor(() -> {
            Drawable shown = reopened.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == Color.RED;
        });
    }

    @Test
    public void staffOpensAStudentsProfileAndDialsAParent() throws Exception {
        signIn("staff");
        StudentListActivity list = open(StudentListActivity.class, (String) null);
        ListView students = list.findViewById(R.id.list);
        waitFor(() -> students.getCount() == 3);
        students.performItemClick(null, 1, 1);
        StudentProfileActivity profile = open(StudentProfileActivity.class, shadowOf(list).getNextStartedActivity());
        List<String> shown = texts(profile);
        assertTrue(shown.contains("Mrs. Kavita Verma"));
        assertTrue(shown.contains("diya"));
        profile.findViewById(R.id.mother_contact).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9816022222", dial.getDataString());
    }

    @Test
    public void pagesLeavesAndCancelsAPendingOne() throws Exception {
        signIn("student");
        LeaveRequestsActivity leaves = open(LeaveRequestsActivity.class, (String) null);
        RecyclerView rows = leaves.findViewById(R.id.request_list_rv);
        StudentLeaveRequestAdapter adapter = (StudentLeaveRequestAdapter) rows.getAdapter();
        waitFor(() -> adapter.getItemCount() == 20);
        rows.scrollBy(0, 100_000);
        waitFor(() -> adapter.getItemCount() == 25 && adapter.getItem(24) != null);

        LeaveRequest newest = adapter.getItem(0);
        rows.scrollToPosition(0);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first).contains("Pending"));
        first.findViewById(R.id.cancel_leave).performClick();
        waitFor(() -> adapter.getItemCount() == 20 && "Cancelled".equals(adapter.getItem(0).getStatus()));
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_leave).getVisibility());

        // The server refuses to cancel a leave that is no longer pending.
        ((StudentLeaveRequestsTabFragment) ((FragmentActivity) leaves).getSupportFragmentManager().getFragments().get(0)).cancelLeave(newest);
        waitFor(() -> "Only a pending leave can be cancelled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagesWeeklyTestsOfASubjectAndOpensOne() throws Exception {
        signIn("student");
        WeeklyTestsActivity tests = open(WeeklyTestsActivity.class, (String) null);
        ViewPager pager = tests.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        StickyListHeadersListView maths = tests.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.weekly_test_list);
        waitFor(() -> maths.getCount() == 8);
        maths.setSelection(7);
        waitFor(() -> maths.getCount() == 10);
        maths.getWrappedList().performItemClick(null, 9, 0);
        WeeklyTestDetailActivity detail = open(WeeklyTestDetailActivity.class, shadowOf(tests).getNextStartedActivity());
        assertTrue(texts(detail).containsAll(List.of("Mathematics", "Fractions", "12", "20")));

        pager.setCurrentItem(2);
        waitFor(() -> "No weekly test scheduled.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
