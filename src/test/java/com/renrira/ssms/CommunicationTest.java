/*
 * Runs the communication screens end to end against the StubServer. A staff member composes a
 * message with a voice clip, a student opens it, plays the clip and replies, and the staff member
 * then sees the reply under date separators. Other tests cover the first message of an empty
 * thread, a microphone that fails to prepare, a read-only school communication, and required
 * fields on compose. Screens are chained by taking the next started intent from a shadow and
 * building that activity from it. Server state is read or changed directly through server.table to
 * set up an old timestamp or a closed thread.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import mediastub.MediaStoreProvider;

public class CommunicationTest extends AppTestBase {

    /** Opens the latest thread of a list screen, as a tap on it does. */
    private CommunicationDetailActivity openLatest(Class<? extends CommunicationListActivity> screen, String subject) {
        // visible() attaches the views to a shown window; without it texts() sees nothing, because
        // isShown is false.
        CommunicationListActivity list = Robolectric.buildActivity(screen).setup().visible().get();
        ListView threads = list.findViewById(R.id.list);
        // The subject appearing means the thread list has loaded from the server, so position 0
        // can be tapped safely.
        waitFor(() -> texts(list).contains(subject));
        // A null view still reaches the list's item click listener for position 0.
        threads.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        CommunicationDetailActivity detail = Robolectric.buildActivity(CommunicationDetailActivity.class, intent).setup().visible().get();
        RecyclerView messages = detail.findViewById(R.id.messages_recycler_view);
        // Messages load asynchronously; one bound child shows that at least one message is on
        // screen.
        waitFor(() -> messages.getChildCount() > 0);
        return detail;
    }

    @Test
    public void staffComposesWithAudioStudentRepliesStaffSeesReply() throws Exception {
        signIn("sunita", "sunita123");
        // With the permission already granted, recording starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommunicationListActivity list = Robolectric.buildActivity(CommunicationListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(Menu.FIRST);
        ComposeCommunicationActivity compose = Robolectric.buildActivity(ComposeCommunicationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        Spinner types = compose.findViewById(R.id.communication_type);
        // The type spinner reaching three entries marks that the screen's server data has loaded.
        waitFor(() -> types.getCount() == 3);

        // The contact book answers a student and a department with one staff member.
        compose.findViewById(R.id.contact_icon).performClick();
        ContactDataHolder holder = new ContactDataHolder();
        holder.addStudent(new Gson().fromJson("{pk: 1, name: 'Aarav Sharma'}", Student.class));
        holder.addDepartment(new Gson().fromJson("{pk: 1, name: 'Accounts', staff: [{pk: 3, name: 'Rajesh Kumar'}]}", Department.class));
        // The contact book is not run here; its start is popped and reused as the request, and 201
        // is answered with a holder under "contacts", as the book itself does in ContactSmsTest.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), 201, new Intent().putExtra("contacts", holder));
        // Staff names come before student names in the recipients field.
        assertEquals("Rajesh Kumar, Aarav Sharma", ((TextView) compose.findViewById(R.id.contact_list)).getText().toString());

        // Hold the record button and release it; the test supplies the recorded bytes.
        View record = compose.findViewById(R.id.record_fab);
        // A long press starts recording, and the ACTION_UP event (all times and coordinates zero)
        // stops it.
        record.performLongClick();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        String clip = ((TextView) compose.findViewById(R.id.name)).getText().toString();
        // The name field holds the clip's file name; writing three bytes under that name in the
        // external cache gives the upload known content.
        Files.write(new File(compose.getExternalCacheDir(), clip).toPath(), new byte[]{1, 2, 3});
        ((TextView) compose.findViewById(R.id.subject)).setText("Sports day");
        ((TextView) compose.findViewById(R.id.message)).setText("Bring your kit");
        compose.findViewById(R.id.send_btn).performClick();
        // The screen finishes once sending succeeds, so the toast is checked only after that.
        waitFor(compose::isFinishing);
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());

        JsonObject thread = server.table("communications").get(0).getAsJsonObject();
        // The order is asserted exactly: pk 2, then the picked student pk 1, then the staff member
        // pk 3.
        assertEquals("[2,1,3]", thread.get("users").toString());
        JsonObject sent = thread.getAsJsonArray("messages").get(0).getAsJsonObject();
        String path = sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("path").getAsString();
        // storedFile returns the uploaded bytes, which shows the clip reached the server
        // unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, server.storedFile(path));
        // Two days old, so that a reply today gets a date separator of its own.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L;
        // 2 × 86,400,000 ms is 172,800,000 ms earlier; the stored JSON is changed in place, so
        // later reads of the thread see the older time.
        sent.addProperty("time_stamp", twoDaysAgo);

        signIn("aarav", "aarav123");
        CommunicationDetailActivity detail = openLatest(CommunicationListActivity.class, "Sports day");
        assertTrue(texts(detail).contains("Bring your kit"));
        // The clip is fetched from the server into the downloads, then played; a second tap stops it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Every source is reported as 1000 ms long with no preparation delay, so playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageButton play = detail.findViewById(R.id.play_pause_button);
        play.performClick();
        waitFor(detail::isPlayingMedia);
        play.performClick();
        assertFalse(detail.isPlayingMedia());
        EditText text = detail.findViewById(R.id.message_edit_view);
        text.setText("I will");
        detail.findViewById(R.id.send_btn).performClick();
        // The new message is added at once with status 10, before the server answers; the row
        // shows "Sent" only after the reply arrives.
        assertEquals(10, ((ChatMessage) detail.messages.get(detail.messages.size() - 1)).getMessageStatus());
        waitFor(() -> texts(detail).contains("Sent"));
        // Once the school closes the thread, a reply is refused and marked failed.
        thread.addProperty("editable", false);
        text.setText("Thanks");
        detail.findViewById(R.id.send_btn).performClick();
        waitFor(() -> texts(detail).contains("Failed"));

        signIn("sunita", "sunita123");
        // texts() walks depth first, in screen order, so a date separator's index plus one is the
        // first message under it; "Thanks" failed, was never stored, and so is absent.
        List<String> shown = texts(openLatest(CommunicationListActivity.class, "Sports day"));
        assertEquals(shown.indexOf(Util.formatDate(new Date(twoDaysAgo), "dd MMM yyyy")) + 1, shown.indexOf("Bring your kit"));
        assertEquals(shown.indexOf(Util.formatDate(new Date(), "dd MMM yyyy")) + 1, shown.indexOf("I will"));
        assertEquals(-1, shown.indexOf("Thanks"));
    }

    @Test
    public void firstMessageOfAnEmptyThreadReachesTheList() throws Exception {
        signIn("sunita", "sunita123");
        // A thread with pk 9 and an empty messages array is added straight into the server's
        // table.
        server.table("communications").add(JsonParser.parseString("{pk: 9, subject: 'Bus', editable: true, users: [2], messages: []}"));
        CommunicationDetailActivity detail = Robolectric.buildActivity(CommunicationDetailActivity.class,
                new Intent().putExtra("communication_pk", "9")).setup().get();
        waitFor(() -> "Messages Not Found...".equals(ShadowToast.getTextOfLatestToast()));
        // A one-element array lets the anonymous observer add to a count the test reads
        // afterwards.
        int[] inserted = {0};
        detail.messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        ((EditText) detail.findViewById(R.id.message_edit_view)).setText("Hello");
        detail.findViewById(R.id.send_btn).performClick();
        // A single send into the empty list must insert exactly two items in total, counted across
        // all insert notifications.
        assertEquals(2, inserted[0]);
    }

    /** A busy microphone: prepare fails, and start on an unprepared recorder throws. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // raise throws a checked IOException from a method that does not declare one.
            CommunicationTest.<RuntimeException>raise(new IOException("microphone busy"));
        }

        @Implementation
        protected void start() {
            // Like the platform recorder, start on a recorder that was never successfully prepared
            // throws.
            if (getState() != STATE_PREPARED) throw new IllegalStateException("start before prepare");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T {
        throw (T) t;
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneRecordsNothing() throws Exception {
        signIn("sunita", "sunita123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComposeCommunicationActivity compose = Robolectric.buildActivity(ComposeCommunicationActivity.class,
                new Intent().putExtra("canSendAttachment", true)).setup().get();
        CommunicationDetailActivity detail = Robolectric.buildActivity(CommunicationDetailActivity.class,
                new Intent().putExtra("communication_pk", "1")).setup().get();
        for (Activity screen : new Activity[]{compose, detail}) {
            // Compose records from record_fab and the detail screen from record_btn; the same
            // gesture is tried on both.
            View record = screen.findViewById(screen == compose ? R.id.record_fab : R.id.record_btn);
            record.performLongClick();
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // The chronometer going back to GONE marks the end of the failed attempt; no
            // attachment row may have been added.
            waitFor(() -> screen.findViewById(R.id.chronometer).getVisibility() == View.GONE);
            assertEquals(0, ((ViewGroup) screen.findViewById(R.id.compose_attach_container)).getChildCount());
        }
    }

    @Test
    public void schoolCommunicationOpensReadOnly() throws Exception {
        signIn("aarav", "aarav123");
        // "Annual day" comes from the seed data for the school list.
        CommunicationDetailActivity detail = openLatest(SchoolCommunicationListActivity.class, "Annual day");
        assertTrue(texts(detail).containsAll(List.of("Annual day", "Parents are welcome.")));
        // Hiding the typing area is what makes the thread read-only.
        assertEquals(View.GONE, detail.findViewById(R.id.type_message_area).getVisibility());
    }

    @Test
    public void emptyComposeFieldsAreRequired() throws Exception {
        signIn("sunita", "sunita123");
        ComposeCommunicationActivity compose = Robolectric.buildActivity(ComposeCommunicationActivity.class).setup().get();
        // A send with nothing filled in flags all three fields at once.
        compose.findViewById(R.id.send_btn).performClick();
        for (int id : new int[]{R.id.contact_list, R.id.subject, R.id.message})
            assertEquals("This field is required", String.valueOf(((TextView) compose.findViewById(id)).getError()));
        // Back from the contact book with nobody chosen, a recipient is still required.
        compose.findViewById(R.id.contact_icon).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), 201, new Intent().putExtra("contacts", new ContactDataHolder()));
        ((TextView) compose.findViewById(R.id.subject)).setText("Sports day");
        ((TextView) compose.findViewById(R.id.message)).setText("Bring your kit");
        compose.findViewById(R.id.send_btn).performClick();
        assertEquals("This field is required", String.valueOf(((TextView) compose.findViewById(R.id.contact_list)).getError()));
        // No communication may reach the server while validation fails.
        assertEquals(0, server.table("communications").size());
    }
}
