/*
 * Checks the student and staff report screens of the app under Robolectric against the stub
 * server's seeded data. Each test signs in as a role and builds a screen with open, then waits
 * until the texts it expects are on that screen. For screens reached by a click, follow first
 * confirms which activity the click started and then builds it from that same intent. The tests
 * cover exam results with their assessment and term pages, class tests by month, attendance by
 * subject, the expense book and its guard against students, birthday paging and event types.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.ssms.staff.ExpenseBookActivity;
import com.renrira.ssms.staff.StaffBirthdayActivity;
import com.renrira.ssms.staff.StudentBirthdayActivity;
import com.renrira.ssms.student.AssessmentResultActivity;
import com.renrira.ssms.student.ExamResultActivity;
import com.renrira.ssms.student.ExamTermActivity;
import com.renrira.ssms.student.StudentAttendanceActivity;
import com.renrira.ssms.student.StudentAttendanceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Config(qualifiers = "w411dp-h891dp")
public class ResultExpenseTest extends AppTestBase {

    /**
     * Builds the screen from the intent and runs it through its start-up lifecycle, so any extras
     * the intent carries reach the screen; a plain new Intent gives none.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Waits until every text shows on the screen. */
    private void waitForTexts(Activity a, String... expected) {
        // containsAll passes only once each expected string equals some collected text, so order
        // and repeats in the list do not matter.
        waitFor(() -> texts(a).containsAll(Arrays.asList(expected)));
    }

    /**
     * Walks the view tree depth first and returns the first shown TextView whose whole text equals
     * the given one. Hidden views and partial matches are skipped, and null comes back when
     * nothing matches, so a caller that dereferences the result fails with NullPointerException on
     * a missing text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view and opens the screen it starts, checking which one that is. */
    private <T extends Activity> T follow(Activity from, View click, Class<T> screen) {
        click.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    @Test
    public void examResultsByTermOpenAnAssessmentAndATerm() throws Exception {
        signIn("student");
        ExamResultActivity results = open(ExamResultActivity.class, new Intent());
        // Term 1 is declared (graded); Term 2 is not.
        waitForTexts(results, "Term 1", "A2", "180.5/200 (90.25)", "Periodic Test 1", "Grade: A1", "37/40 (92.5)",
                "Half Yearly", "Grade: A2", "143.5/160 (89.69)", "Term 2", "15/20 (75)");
        // The click goes to the label's parent, the row holding it, rather than to the label
        // itself.
        View row = (View) find(results.getWindow().getDecorView(), "Periodic Test 1").getParent();
        AssessmentResultActivity assessment = follow(results, row, AssessmentResultActivity.class);
        waitForTexts(assessment, "Periodic Test 1", "English", "Grade: A2", "18/20 (90)", "Mathematics", "Grade: A1", "19/20 (95)");
        // The assessment intent was already taken off the queue by the previous follow, so the
        // next intent here is the one the Term 1 click starts.
        ExamTermActivity term = follow(results, find(results.getWindow().getDecorView(), "Term 1"), ExamTermActivity.class);
        waitForTexts(term, "Term 1", "English", "86/100 (86)", "Mathematics", "94.5/100 (94.5)");
    }

    @Test
    public void classTestsByMonthShowMarksOnlyForDeclaredResults() throws Exception {
        signIn("student");
        ClassTestOverviewActivity tests = open(ClassTestOverviewActivity.class, new Intent());
        waitForTexts(tests, "April 2026", "Cells and tissues", "Scheduled", "March 2026", "Poetry recital", "Absent",
                "Algebra quiz", "21 / 25", "(84 %)", "2", "By: Sunita Rana", "05 Mar 2026");
        // Only "21 / 25" has a spaced slash, because dates such as "05 Mar 2026" do not, so a
        // count of 1 means no other test shows marks.
        long marks = texts(tests).stream().filter(t -> t.contains(" / ")).count();
        assertEquals(1, marks);
        // One row shown in turn for the absent test, the ranked one and the scheduled one.
        ListAdapter adapter = ((StickyListHeadersListView) tests.findViewById(R.id.sticky_list)).getAdapter();
        View row = adapter.getView(1, null, null);
        // Passing the same row back as convertView makes the adapter rebind it, so the checks
        // below also catch a rank or status left visible from the previous position.
        adapter.getView(2, row, null);
        assertEquals("rank", View.VISIBLE, row.findViewById(R.id.rank_view_layout).getVisibility());
        assertNotEquals("status", View.VISIBLE, row.findViewById(R.id.status).getVisibility());
        adapter.getView(0, row, null);
        assertEquals("status", View.VISIBLE, row.findViewById(R.id.status).getVisibility());
    }

    @Test
    public void attendanceBySubjectOpensTheSubjectsDatedLectures() throws Exception {
        signIn("student");
        StudentAttendanceActivity summary = open(StudentAttendanceActivity.class, new Intent());
        waitForTexts(summary, "English", "2/3", "Mathematics", "3/3");
        ListView list = summary.findViewById(R.id.list);
        // Child 1 is the second row laid out on screen, which is Mathematics in the order waited
        // for above.
        StudentAttendanceDetailActivity detail = follow(summary, list.getChildAt(1), StudentAttendanceDetailActivity.class);
        waitForTexts(detail, "Mathematics", "2026-04-01", "2/2", "2026-04-02", "1/1");
        // A dated row opens nothing.
        ((ListView) detail.findViewById(R.id.list)).getChildAt(0).performClick();
        // The detail screen has its own shadow with an empty queue, so null means this click
        // started no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void expensesByAccountWithTotalsThenByDate() throws Exception {
        signIn("staff");
        ExpenseBookActivity book = open(ExpenseBookActivity.class, new Intent());
        waitForTexts(book, "Account", "Electricity", "₹ 4500", "Salary", "₹ 30000", "Stationery", "₹ 2000",
                "Chalk and registers", "₹ 1200", "Printer paper", "₹ 800");
        assertFalse(texts(book).contains("Fee received")); // a receipt, not an expense
        book.findViewById(R.id.group_by_date).performClick();
        waitForTexts(book, "Date", "2026-04-01", "₹ 5700", "2026-04-02", "2026-04-03");
    }

    @Test
    public void theExpenseBookIsForStaffOnly() throws Exception {
        signIn("student");
        open(ExpenseBookActivity.class, new Intent());
        // The guard answers through a toast, so the test waits on the latest toast text rather
        // than on any screen content.
        waitFor(() -> "Only for staff".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void birthdaysPageByTwenty() throws Exception {
        signIn("staff");
        StudentBirthdayActivity students = open(StudentBirthdayActivity.class, new Intent());
        StickyListHeadersListView list = students.findViewById(R.id.sticky_list);
        // The first page of 20 brings the last one, 5 more, as the list's end is in reach.
        waitFor(() -> list.getCount() == 25);
        List<String> shown = texts(students);
        assertTrue(shown.contains("Student Birthdays"));
        // Matches a birthday date line of the form day number, month word, comma, weekday, for
        // example "5 May, Friday".
        assertTrue(shown.stream().anyMatch(t -> t.matches("\\d+ \\w+, \\w+day")));
        // The staff list is opened directly in the same test, without any click from the student
        // screen.
        StaffBirthdayActivity staff = open(StaffBirthdayActivity.class, new Intent());
        waitForTexts(staff, "Sunita Rana", "Teacher", "Rajesh Kumar", "Accountant", "Meena Joshi");
    }

    @Test
    public void eventTypesAreListed() throws Exception {
        signIn("staff");
        EventTypesActivity events = open(EventTypesActivity.class, new Intent());
        waitForTexts(events, "Holiday", "Examination", "Sports", "Parent-Teacher Meeting");
    }
}
