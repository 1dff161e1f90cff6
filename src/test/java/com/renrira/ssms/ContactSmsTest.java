/*
 * Drives SMS composition as a staff user. The home menu opens the compose screen, its contact icon
 * opens the contact book, and the book's result is fed back to compose with receiveResult. That
 * result is code 201 with a ContactDataHolder under "contacts". The tests check the recipients
 * text, template filling, required fields, the server refusing an unknown class section, and the
 * rows that land in sms_queue. A third test works the book alone: search filtering, select all,
 * the choice surviving a recreate, and a reopened book ticking an earlier selection.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.stubserver.StubServer;
import com.renrira.ssms.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class ContactSmsTest extends AppTestBase {

    private ComposeSmsActivity openSms() throws Exception {
        signIn("sunita", "sunita123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(home).clickMenuItem(Constants.MenuIdentifier.SMS);
        Intent opened = shadowOf(home).getNextStartedActivity();
        ComposeSmsActivity sms = Robolectric.buildActivity(ComposeSmsActivity.class, opened).setup().visible().get();
        // getLatestDialog must be non-null here, so the screen is expected to show a dialog while
        // loading; the wait ends when that dialog is dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return sms;
    }

    /** Opens the contact book from the contact icon, as the screen does. */
    private Intent contactBookIntent(ComposeSmsActivity sms) {
        sms.findViewById(R.id.contact_icon).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        // This checks that the icon opens the contact book, so the intent reused as the result
        // request is the right one.
        assertEquals(ContactBookCommunicationActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void staffSendsTemplateSmsToPickedClassStudentsAndDepartment() throws Exception {
        ComposeSmsActivity sms = openSms();
        Intent request = contactBookIntent(sms);
        ContactBookCommunicationActivity book = Robolectric.buildActivity(ContactBookCommunicationActivity.class, request).setup().visible().get();
        Spinner classes = book.findViewById(R.id.class_sections);
        ListView students = book.findViewById(R.id.list_students);
        // Two students are listed before the class is changed; three after selecting the second
        // section, which shows the new class's list has loaded.
        waitFor(() -> students.getCount() == 2);
        // Ticking the whole class puts "Class 5-A" into the recipients alongside the individual
        // students.
        book.findViewById(R.id.check_class).performClick();
        classes.setSelection(1);
        waitFor(() -> students.getCount() == 3);
        students.performItemClick(null, 0, 0);
        students.performItemClick(null, 1, 1);
        book.viewPager.setCurrentItem(1);
        ListView departments = book.findViewById(R.id.list_departments);
        waitFor(() -> departments.getCount() == 2);
        ((CheckBox) departments.getAdapter().getView(0, null, departments).findViewById(R.id.check_department)).performClick();
        book.findViewById(R.id.ok_action).performClick();
        assertEquals(201, shadowOf(book).getResultCode());
        // The book's own result code and intent are handed back to compose, so the real selection
        // is used.
        shadowOf(sms).receiveResult(request, 201, shadowOf(book).getResultIntent());

        TextView recipients = sms.findViewById(R.id.contact_list);
        // The department's staff member comes first, then the class, then the two ticked students.
        assertEquals("Sunita Rana, Class 5-A, Kabir Singh, Meera Nair", recipients.getText().toString());
        sms.findViewById(R.id.template_action).performClick();
        ListView templates = sms.findViewById(R.id.list_templates);
        // Picking the second template fills the subject ("PTM") and the content, which the queued
        // rows below start with.
        templates.performItemClick(null, 1, 1);
        assertEquals("PTM", ((EditText) sms.findViewById(R.id.sms_subject)).getText().toString());
        sms.findViewById(R.id.ok_action).performClick();
        waitFor(() -> "SMS has been queued for processing".equals(ShadowToast.getTextOfLatestToast()));

        Set<String> mobiles = new HashSet<>();
        for (JsonElement e : server.table("sms_queue")) {
            mobiles.add(e.getAsJsonObject().get("mobile").getAsString());
            assertTrue(e.getAsJsonObject().get("content").getAsString().startsWith("Parent-teacher meeting"));
        }
        // The set removes duplicates, so the separate size check below also catches a mobile
        // number queued twice.
        assertEquals(Set.of("9816011111", "9816022221", "9816033331", "9816044441", "9816000101"), mobiles);
        assertEquals(5, server.table("sms_queue").size());
    }

    @Test
    public void emptyFieldsAreRequiredAndRefusalIsShown() throws Exception {
        // Overriding the templates route makes it fail with status 500 and a message.
        server.route("api/smsTemplates", r -> {
            throw new StubServer.ApiException(500, "Server busy");
        });
        ComposeSmsActivity sms = openSms();
        // Without templates the dropdown opens empty.
        sms.findViewById(R.id.template_action).performClick();
        // The failed template load leaves the dropdown empty instead of breaking the screen.
        assertEquals(0, ((ListView) sms.findViewById(R.id.list_templates)).getCount());
        TextView recipients = sms.findViewById(R.id.contact_list);
        EditText content = sms.findViewById(R.id.sms_content);
        sms.findViewById(R.id.ok_action).performClick();
        assertEquals("This field is required", String.valueOf(recipients.getError()));
        assertEquals("This field is required", String.valueOf(content.getError()));
        // Back from the contact book with nobody chosen, a recipient is still required.
        shadowOf(sms).receiveResult(contactBookIntent(sms), 201, new Intent().putExtra("contacts", new ContactDataHolder()));
        content.setText("Holiday tomorrow");
        sms.findViewById(R.id.ok_action).performClick();
        assertEquals("This field is required", String.valueOf(recipients.getError()));

        // A class section the server does not know: it refuses to queue.
        ContactDataHolder holder = new ContactDataHolder();
        // pk 99 is a section the server does not know.
        holder.addClassSection(new Gson().fromJson("{pk: 99, name: 'Class 1-Z'}", ClassSection.class));
        shadowOf(sms).receiveResult(contactBookIntent(sms), 201, new Intent().putExtra("contacts", holder));
        content.setText("Holiday tomorrow");
        sms.findViewById(R.id.ok_action).performClick();
        waitFor(() -> "Failed to queue SMS for Processing".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request queues nothing at all.
        assertEquals(0, server.table("sms_queue").size());
    }

    @Test
    public void staffSearchSelectAllAndReopenedSelectionComesTicked() throws Exception {
        signIn("sunita", "sunita123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactBookCommunicationActivity.class);
        // The controller is kept so that the activity can be recreated later.
        ActivityController<ContactBookCommunicationActivity> controller = Robolectric.buildActivity(ContactBookCommunicationActivity.class, intent).setup().visible();
        ContactBookCommunicationActivity book = controller.get();
        book.viewPager.setCurrentItem(1);
        ListView departments = book.findViewById(R.id.list_departments);
        ListView categories = book.findViewById(R.id.list_categories);
        waitFor(() -> departments.getCount() == 2 && categories.getCount() == 2);
        ((EditText) book.findViewById(R.id.search)).setText("acc");
        assertEquals(1, departments.getCount());
        assertEquals(0, categories.getCount());
        // Select all acts only on the filtered rows, which is why just one staff member is chosen
        // below.
        book.findViewById(R.id.select_all).performClick();
        // A rotation keeps the choice, and the restored tabs take new ones.
        book = controller.recreate().get();
        ListView students = book.findViewById(R.id.list_students);
        waitFor(() -> students.getCount() == 2);
        students.performItemClick(null, 0, 0);
        book.findViewById(R.id.ok_action).performClick();
        ContactDataHolder chosen = shadowOf(book).getResultIntent().getParcelableExtra("contacts");
        assertEquals("Rajesh Kumar", chosen.getUserList().get(0).getName());
        assertEquals(1, chosen.getUserList().size());
        // One staff member from select all and one student from the tap after recreate, so both
        // tabs kept or took their choices.
        assertEquals(1, chosen.getStudents().size());

        // The earlier selection is passed back in the same intent, as compose does when the book
        // is reopened.
        book = Robolectric.buildActivity(ContactBookCommunicationActivity.class, intent.putExtra("contacts", chosen)).setup().visible().get();
        book.viewPager.setCurrentItem(1);
        ListView reopened = book.findViewById(R.id.list_departments);
        waitFor(() -> reopened.getCount() == 2);
        assertFalse(((CheckBox) reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.check_department)).isChecked());
        // The department that matched "acc" sits at position 1 in the unfiltered list, and only it
        // comes back ticked.
        assertTrue(((CheckBox) reopened.getAdapter().getView(1, null, reopened).findViewById(R.id.check_department)).isChecked());
        book.findViewById(R.id.deselect_all).performClick();
        assertTrue(chosen.getUserList().isEmpty());
    }
}
