/*
 * Robolectric tests of the home screen (MainActivity) against the base class's fake server. Each
 * test signs in, builds the activity, waits for the widget container to fill, and then reads
 * figures and dialogs from the texts on screen. The figure tests first record the current figures,
 * then add rows to the server and open a fresh home screen, so they compare differences rather
 * than depend on the seed's counts. A dialog is found as the latest dialog Robolectric tracked,
 * matched by a view id only it contains, and started activities are read back from the activity's
 * shadow.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrira.ssms.student.OnlineFeePaymentActivity;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * Builds a new, visible MainActivity and polls until the widget container has at least one
     * child, since figures read earlier would be missing; each call makes a separate instance, so
     * a call after changing server rows builds the screen afresh.
     */
    private MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.widget_container)).getChildCount() > 0);
        return home;
    }

    /** The value beside a label in the card with the given title. */
    private static String figure(Activity home, String title, String label) {
        // Works on the flat list of texts in screen order: it cuts at the first occurrence of the
        // title, then takes the text right after the label's first occurrence from there, e.g.
        // [Students, 3, Student strength, Students, 40] gives 40, not 3; a missing title makes
        // subList(-1, …) throw, and a missing label gives index -1 + 1 = 0, the title itself.
        List<String> shown = texts(home);
        List<String> card = shown.subList(shown.indexOf(title), shown.size());
        return card.get(card.indexOf(label) + 1);
    }

    /**
     * Gson's parseString is lenient, which is why the single-quoted JSON used throughout these
     * tests parses.
     */
    private void add(String table, String json) {
        server.table(table).add(JsonParser.parseString(json));
    }

    /**
     * Null unless the latest dialog is both showing and holds the given view, so a wait on a
     * non-null result skips any other dialog still recorded as latest.
     */
    private static Dialog dialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    @Test
    public void staffHomeFiguresFollowTheRecords() throws Exception {
        // The seed's student count and today's collection are read before any rows are added, so
        // the later asserts check the change.
        signIn("sunita", "sunita123");
        MainActivity home = openHome();
        List<String> shown = texts(home);
        assertTrue(shown.contains("Our school")); // title from the widget's options
        assertFalse(shown.contains("My attendance"));
        int students = Integer.parseInt(figure(home, "Student strength", "Students"));
        String fee = figure(home, "Fee collection today", "Collected");

        // Date of birth is today minus twelve years, so the new student falls into today's
        // birthdays as well as the strength count.
        add("people", "{'pk': 99, 'kind': 'student', 'name': 'Zoya Khan', 'detail': 'Class 5 A', 'dob': '"
                + server.today.minusYears(12) + "'}");
        // This attendance list sits inside the dashboard_records object rather than a table that
        // add() reaches, so it is appended there directly; the row marks the new person (pk 99)
        // absent.
        server.db.getAsJsonObject("dashboard_records").getAsJsonArray("attendance")
                .add(JsonParser.parseString("{'date': 0, 'person_pk': 99, 'status': 'absent'}"));
        // A 2500 cash voucher credited to tuition fee and dated today, which must show as
        // collected.
        add("account_vouchers", "{'pk': 99, 'date': '" + server.today + "', 'debit': 'Cash', 'credit': 'Tuition Fee', 'amount': 2500}");
        home = openHome();
        assertEquals(String.valueOf(students + 1), figure(home, "Student strength", "Students"));
        assertEquals("Class 5 A", figure(home, "Student birthdays today", "Zoya Khan"));
        assertEquals("Class 5 A", figure(home, "Absent students today", "Zoya Khan"));
        // Before the voucher nothing was collected; after it the amount shows with the rupee sign
        // and a thousands separator.
        assertEquals("₹ 0", fee);
        assertEquals("₹ 2,500", figure(home, "Fee collection today", "Collected"));
    }

    @Test
    public void studentHomeShowsOwnAttendanceAndNotificationsOnce() throws Exception {
        signIn("aarav", "aarav123");
        MainActivity home = openHome();
        assertFalse(texts(home).contains("Student strength"));
        // Own counts are recorded first so the lecture and leave rows added below can be checked
        // as increments.
        String absent = figure(home, "My attendance", "Absent");
        String onLeave = figure(home, "My attendance", "On leave");
        String total = figure(home, "My attendance", "Total");

        // The two unseen notifications page by page: the birthday wish first, with its name.
        waitFor(() -> dialogWith(R.id.pager_introduction) != null);
        Dialog dialog = dialogWith(R.id.pager_introduction);
        ViewPager pager = dialog.findViewById(R.id.pager_introduction);
        // One pager page per unseen notification; the seed has two.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Aarav Sharma"));
        // Next must move the pager to page 1, where the finish button becomes visible; finishing
        // dismisses the dialog.
        dialog.findViewById(R.id.btn_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_finish).getVisibility());
        dialog.findViewById(R.id.btn_finish).performClick();
        assertFalse(dialog.isShowing());
        // Marked seen on the server; the badge follows the broadcast.
        TextView badge = home.findViewById(R.id.notification_badge);
        // Re-evaluated on each poll and loops over every notification row, so a single unseen row
        // keeps it false.
        waitFor(() -> {
            for (JsonElement n : server.table("notifications")) if (!n.getAsJsonObject().get("seen").getAsBoolean()) return false;
            return !badge.isShown();
        });
        // One new unseen notification for user 1; updateNotificationStatus is called directly so
        // the badge must update to 1 on the open screen without reopening it.
        add("notifications", "{'pk': 9, 'user_pk': 1, 'type': 'Homework', 'seen': false}");
        Util.getUser(home).updateNotificationStatus(home, "LeaveRequest");
        waitFor(() -> badge.isShown() && badge.getText().toString().equals("1"));

        // Missed yesterday, inside an approved leave: on leave. Missed today, on a pending leave
        // of one's own and an approved one of another student: absent.
        add("student_leaves", "{'pk': 97, 'student_pk': 1, 'from_date': '" + server.today.minusDays(2) + "', 'to_date': '" + server.today.minusDays(1) + "', 'status': 'Approved'}");
        add("student_leaves", "{'pk': 98, 'student_pk': 1, 'from_date': '" + server.today + "', 'to_date': '" + server.today + "', 'status': 'Pending'}");
        add("student_leaves", "{'pk': 99, 'student_pk': 2, 'from_date': '" + server.today + "', 'to_date': '" + server.today + "', 'status': 'Approved'}");
        // Each missed lecture adds one to Total, giving the +2 asserted below, split as one absent
        // and one on leave.
        add("lecture_attendance", "{'student_pk': 1, 'subject_pk': 1, 'subject': 'English', 'date': '" + server.today.minusDays(1) + "', 'present': false}");
        add("lecture_attendance", "{'student_pk': 1, 'subject_pk': 1, 'subject': 'English', 'date': '" + server.today + "', 'present': false}");
        // Paid is asserted as exactly ₹ 5,000, not as a change from a recorded figure.
        add("fee_orders", "{'order_id': 'ORD9', 'student_pk': 1, 'fee_type': 'general fee', 'amount': 5000, 'status': 'paid'}");
        home = openHome();
        assertEquals(String.valueOf(Integer.parseInt(absent) + 1), figure(home, "My attendance", "Absent"));
        assertEquals(String.valueOf(Integer.parseInt(onLeave) + 1), figure(home, "My attendance", "On leave"));
        assertEquals(String.valueOf(Integer.parseInt(total) + 2), figure(home, "My attendance", "Total"));
        assertEquals("₹ 5,000", figure(home, "Fee summary", "Paid"));
    }

    @Test
    public void newerServerVersionWarnsAndUpdateGoesToStore() throws Exception {
        // The version row is changed before sign-in and opening home, so the home screen sees
        // version 29 as required; the installed version appears as 28 in the message.
        JsonObject version = server.db.getAsJsonObject("app_version");
        version.addProperty("version_code", 29);
        version.addProperty("version_name", "29");
        version.addProperty("required", true);
        signIn("sunita", "sunita123");
        MainActivity home = openHome();
        waitFor(() -> dialogWith(R.id.update_app_button) != null);
        Dialog dialog = dialogWith(R.id.update_app_button);
        // The first text in the dialog's window must carry both version numbers.
        assertTrue(texts(dialog.getWindow().getDecorView()).get(0).contains("older version (28) of app. Latest version is (29)"));
        // With required set, the skip button must be gone, leaving update as the only choice.
        assertEquals(View.GONE, dialog.findViewById(R.id.skip_button).getVisibility());
        dialog.findViewById(R.id.update_app_button).performClick();
        // Only the intent's action is checked, not where it points.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void instituteContactIsDialled() throws Exception {
        signIn("sunita", "sunita123");
        MainActivity home = openHome();
        // The widget's action button opens the contact dialog; its list must show two rows before
        // the second is tapped.
        home.findViewById(R.id.widget_action).performClick();
        waitFor(() -> dialogWith(R.id.contact_list_rv) != null);
        Dialog dialog = dialogWith(R.id.contact_list_rv);
        RecyclerView contacts = dialog.findViewById(R.id.contact_list_rv);
        waitFor(() -> contacts.getChildCount() == 2);
        // Tapping a contact row starts a dial intent with that contact's tel: URI and must dismiss
        // the dialog.
        contacts.getChildAt(1).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9816000002", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuPickOpensItsScreenWithExtras() throws Exception {
        signIn("aarav", "aarav123");
        MainActivity home = openHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // performIdentifierAction returns false for an absent item, so the true here also shows
        // the fee item exists in the student's menu.
        assertNull(toolbar.getMenu().findItem(Constants.MenuIdentifier.LOGOUT)); // no screen joined
        assertTrue(toolbar.getMenu().performIdentifierAction(Constants.MenuIdentifier.FEE, 0));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineFeePaymentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Pay Fee Online", opened.getStringExtra("menu_name"));
        // The options extra is a JSON string; its fee_heads array must hold two entries.
        assertEquals(2, JsonParser.parseString(opened.getStringExtra("options")).getAsJsonObject().getAsJsonArray("fee_heads").size());
    }
}
