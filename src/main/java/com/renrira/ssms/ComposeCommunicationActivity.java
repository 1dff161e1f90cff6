/*
 * Lets a user compose and send a communication: a type chosen from a spinner loaded from the
 * server, a subject and a message, plus recipients for non-student users and, when the caller
 * allows it, voice clips recorded by long-pressing a button. Each clip is written to the external
 * cache, shown as a row that plays or deletes it, and kept in audioFiles at the same index as its
 * row in the attachment container. Send validates the fields, builds a JSON commData part and one
 * "Audio" part per file, and hands the upload to ComposeMessageCallback. Recorder and player are
 * released in onStop, and going back deletes the recorded files.
 */
package com.renrira.ssms;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.CommunicationType;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposeCommunicationActivity extends BaseActivity {

    private static final String LOG_TAG = "ComposeAudioRecordTest";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the microphone request.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Path of the recording in progress. prepareTempFilePath sets it before each recording, and
     * the touch handler reads it to attach the file once the button is released. It is null when
     * the recorder could not start or stop, so nothing is attached.
     */
    private static String fileName = null;
    /**
     * True when the role is null or anything other than "student"; it decides whether recipients
     * are shown, validated and sent as students and staffs arrays.
     */
    private boolean isThisActivityForStaff = false;
    /**
     * Set when a long press starts recording and cleared when the finger lifts, so a second long
     * press cannot start another recorder and a plain tap is ignored by the touch listener.
     */
    private boolean isLongClickActivated = false;

    private View attachmentPlaceholder;
    private LinearLayout composeMessageAttachmentContainer;
    private HorizontalScrollView composeMessageAttachmentScrollView;
    private Chronometer chronometer;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * In milliseconds, so 60 000 gives a 60 second limit, after which the recorder's info listener
     * stops the recording.
     */
    private final int MAX_RECORD_DURATION = 60 * 1000;
    private TextView contactList;
    /**
     * Contacts picked in the contact book; it is sent there, replaced by what comes back, and its
     * user and student lists supply the pks on send.
     */
    private ContactDataHolder dataHolder;

    /**
     * Refreshed on every resume and on each permission result; a long press only records while it
     * is true.
     */
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = { Manifest.permission.RECORD_AUDIO };

    /**
     * Index of the row whose icon shows stop, or -1 when nothing plays; stopTrack uses it to reset
     * that row.
     */
    private int lastPlayedIndex = -1;
    /**
     * Parallel to the children of composeMessageAttachmentContainer: entry i is the file of row i,
     * so every add and remove must touch both at the same index.
     */
    private List<File> audioFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_communication);
        setupGenericToolbar("Compose");
        Spinner spinner = findViewById(R.id.communication_type);
        TextView subject = findViewById(R.id.subject);
        TextView message = findViewById(R.id.message);
        View receipientLayout = findViewById(R.id.receipient_layout);
        View attachmentsLayout = findViewById(R.id.attachments_layout);
        View sendBtn = findViewById(R.id.send_btn);
        TextView contactIcon = findViewById(R.id.contact_icon);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setVisibility(View.GONE);
        contactList = findViewById(R.id.contact_list);
        attachmentPlaceholder = findViewById(R.id.attachment_placeholder);
        composeMessageAttachmentContainer = findViewById(R.id.compose_attach_container);
        composeMessageAttachmentScrollView = findViewById(R.id.compose_attach_scroll_view);

        // Clears any rows from the layout so the container starts aligned with the empty
        // audioFiles list.
        composeMessageAttachmentContainer.removeAllViews();

        FloatingActionButton recordFab = findViewById(R.id.record_fab);

        // The extra defaults to false, so without it no recording button, popup or touch handling
        // is set up.
        boolean canSendAttachment = getIntent().getBooleanExtra("canSendAttachment", false);

        if(canSendAttachment) {
            attachmentsLayout.setVisibility(View.VISIBLE);
            recordFab.setVisibility(View.VISIBLE);
        } else {
            attachmentsLayout.setVisibility(View.GONE);
            recordFab.setVisibility(View.GONE);
        }

        User user = Util.getUser(getBaseContext());

        // Without a stored user the screen stays visible but no types are loaded and Send is never
        // wired.
        if(user == null) return;

        isThisActivityForStaff = (user.getRole() == null || !user.getRole().equalsIgnoreCase("student"));

        if(isThisActivityForStaff) receipientLayout.setVisibility(View.VISIBLE);
        else receipientLayout.setVisibility(View.GONE);

        if(dataHolder == null) dataHolder = new ContactDataHolder();


        if(canSendAttachment) {
            // Animates the button towards twice its size on a long press and is reversed back to
            // normal size on release.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(recordFab,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 2f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f)
            );
            animator.setRepeatMode(ObjectAnimator.REVERSE);

            // Returning true consumes the long press so the click listener does not also run when
            // it ends.
            recordFab.setOnLongClickListener(v -> {
                if (permissionToRecordAccepted && !isLongClickActivated) {
                    isLongClickActivated = true;
                    startRecordingWithChronometer();
                    animator.setInterpolator(new OvershootInterpolator(3));
                    animator.setDuration(250);
                    animator.start();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
                }
                return true;
            });

            // Popup window
            View content = getLayoutInflater().inflate(R.layout.content_record_message, null, false);

            // A short hint shown under the button on a plain tap.
            PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(4);
            }

            Runnable popupWindowDismiss = popupWindow::dismiss;
            recordFab.setOnClickListener(v -> {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(recordFab);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                // Each tap posts a dismissal one second later on the main thread.
                handler.postDelayed(popupWindowDismiss, 1000);
            });

            // Finishes a recording started by the long press when the finger lifts or the gesture
            // is cancelled. A plain tap leaves isLongClickActivated false and is ignored here.
            recordFab.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();

                // ACTION_CANCEL is handled as well so a gesture taken over elsewhere still stops
                // the recording.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isLongClickActivated) {
                    isLongClickActivated = false;
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(150);
                    animator.reverse();
                    stopRecodingWithChronometer();
                    // fileName is null after a failed prepare or stop, which makes
                    // addAudioAttachment return without adding a row.
                    addAudioAttachment(fileName == null ? null : new File(fileName));
                    // Posted so the scroll runs after the new row is laid out, bringing the newest
                    // clip at the right end into view.
                    composeMessageAttachmentScrollView.post(() -> composeMessageAttachmentScrollView.fullScroll(View.FOCUS_RIGHT));
                }

                // super here is the activity, not the button; when it returns false the button
                // still handles the event itself, which its click and long-click listeners need.
                return super.onTouchEvent(event);
            });
        }

        AppService service = ServiceLoader.createService(AppService.class);
        // Both failure overrides are empty, so on error the spinner simply stays without items.
        service.communicationTypes("mobile", user.getToken()).enqueue(new CallbackHandlerImpl<CommunicationType[]>(this, true, true, CommunicationType[].class) {
            @Override
            protected void success(CommunicationType[] response) {
                ArrayAdapter<CommunicationType> adapter = new ArrayAdapter<CommunicationType>(ComposeCommunicationActivity.this, android.R.layout.simple_spinner_item, response) {
                    @Override
                    public long getItemId(int position) {
                        // Makes the item id the type's pk, so getSelectedItemId on send yields the
                        // pk directly.
                        return response[position].getPk();
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            @Override
            protected void failure(Throwable throwable) {
            }

            @Override
            protected void failure(retrofit2.Response<ZResponse> response) {
            }
        });


        sendBtn.setOnClickListener(v -> {
            //call API
            boolean valid;
            if(isThisActivityForStaff) {
                // Staff must also have a non-empty recipient field, which onActivityResult fills.
                valid = validateTextFields(contactList, subject, message);
            } else {
                valid = validateTextFields(subject, message);
            }

            if (!valid) return;

            String subject_ = subject.getText().toString().trim();
            String message_ = message.getText().toString().trim();

            JSONObject commData = new JSONObject();

            if(isThisActivityForStaff) {
                JSONArray studentPks = new JSONArray();
                // Pks come from whatever the contact book last returned.
                for (Student student : dataHolder.getStudents()) {
                    studentPks.put(student.getPk());
                }

                JSONArray staffPks = new JSONArray();
                for (User user_ : dataHolder.getUserList()) {
                    staffPks.put(user_.getPk());
                }
                try {
                    commData.put("students", studentPks);
                    commData.put("staffs", staffPks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // With no selection, as when the types never loaded, getSelectedItemId gives
                // AdapterView.INVALID_ROW_ID.
                commData.put("communication_type_pk", spinner.getSelectedItemId());
                commData.put("subject", subject_);
                commData.put("message", message_);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, RequestBody> dataPart = new HashMap<>();
            // The whole JSON goes as one string part named commData next to the file parts.
            dataPart.put("commData", Util.createPartFromString(commData.toString()));

            List<MultipartBody.Part> parts = new ArrayList<>();

            for(File audioFile : audioFiles) {
                // getFileExtensionFromUrl takes the text after the last dot, "amr" for clips made
                // here, and MimeTypeMap maps it to a type for the file's request body.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(audioFile.getAbsolutePath()));
                RequestBody requestFile = Util.prepareRequestBody(audioFile, mime);
                // Every clip goes under the same form field name "Audio", told apart by its file
                // name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("Audio", audioFile.getName(), requestFile);
                parts.add(body);
            }

            // ComposeMessageCallback hides the progress again on success and on both failure
            // paths.
            showProgress(true);
            // The activity is passed twice: once for the callback's own calls and once as its
            // context.
            service.composeCommunication("mobile", user.getToken(), dataPart, parts).enqueue(new ComposeMessageCallback(this, this, true, true, JsonObject.class));
        });

        contactIcon.setOnClickListener(v -> {
            Intent intent = new Intent(ComposeCommunicationActivity.this, ContactBookCommunicationActivity.class);
            intent.putExtra("contacts", dataHolder);
            // The result is matched on resultCode CONTACT_LIST in onActivityResult, so the contact
            // book must return CONTACT_LIST as its result code.
            startActivityForResult(intent, Constants.Requests.CONTACT_LIST);
        });
    }

    @Override
    public void onBackPressed() {
        // Unsent recordings would otherwise stay in the external cache after the screen closes.
        deleteAttachments();
        super.onBackPressed();
    }

    private void addAudioAttachment(File audioFile) {
        // Null arrives when the recording failed to prepare or stop.
        if(audioFile == null) return;

        // The row and the file are added together so they share the same index.
        View audioAttachment = prepareAudioAttachment(audioFile.getName());
        composeMessageAttachmentContainer.addView(audioAttachment);
        audioFiles.add(audioFile);

        updateAttachmentPlaceholderTextVisibility();
    }

    private View prepareAudioAttachment(String name) {
        View audioAttachment = getLayoutInflater().inflate(R.layout.layout_audio_compose, composeMessageAttachmentContainer, false);
        ImageButton closeButton = audioAttachment.findViewById(R.id.close_button);
        TextView nameView = audioAttachment.findViewById(R.id.name);

        audioAttachment.setOnClickListener(v -> {
            // The index is looked up at click time rather than captured, because deleting an
            // earlier row shifts later ones left.
            int index = composeMessageAttachmentContainer.indexOfChild(audioAttachment);
            playTrackAt(index);
        });

        nameView.setText(name);

        closeButton.setOnClickListener(v -> {
            int index = composeMessageAttachmentContainer.indexOfChild(audioAttachment);
            deleteAudioAttachmentAt(index, true);
        });

        return audioAttachment;
    }

    /**
     * Stops playback first, while lastPlayedIndex still points at the right view. Then removes the
     * view and the file at the same index so the two lists stay aligned, and deletes the file.
     */
    private void deleteAudioAttachmentAt(int index, boolean removeFile) {
        stopTrack();
        composeMessageAttachmentContainer.removeViewAt(index);
        File file = audioFiles.remove(index);

        if(removeFile) file.delete();

        updateAttachmentPlaceholderTextVisibility();
    }

    private void updateAttachmentPlaceholderTextVisibility() {
        // The placeholder text shows only while there is no clip.
        if(audioFiles.isEmpty()) attachmentPlaceholder.setVisibility(View.VISIBLE);
        else attachmentPlaceholder.setVisibility(View.GONE);
    }

    private void playTrackAt(int index) {
        // Index comes from indexOfChild, which lines up with audioFiles while both are changed
        // together.
        File audioFile = audioFiles.get(index);
        // Only one track plays at a time; an earlier player, playing or not (as after a failed
        // prepare), is released before a new one replaces the player field.
        if(player != null) stopTrack();

        if (audioFile != null) {
            // When the clip ends, stopTrack resets the icon and releases the player.
            startPlaying(audioFile, mp -> stopTrack());
            View audioAttachment = composeMessageAttachmentContainer.getChildAt(index);
            if(audioAttachment != null) {
                ImageView imageView = audioAttachment.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.ic_stop);
            }
        }

        // Set after startPlaying so the completion callback's stopTrack finds this row.
        lastPlayedIndex = index;
    }

    private void stopTrack() {
        // getChildAt(-1) returns null, so with nothing marked as playing only the index is reset
        // and stopPlaying is not called.
        View audioAttachment = composeMessageAttachmentContainer.getChildAt(lastPlayedIndex);
        if(audioAttachment != null) {
            ImageView imageView = audioAttachment.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.ic_play);
            stopPlaying();
        }
        lastPlayedIndex = -1;
    }

    /**
     * Checks every field instead of stopping at the first, so each empty one gets an error; focus
     * ends on the last empty field. With subject empty and message filled it returns false and
     * focuses subject.
     */
    private boolean validateTextFields(TextView... views) {
        boolean cancel = false;

        for (TextView tv : views) {
            String subject_ = tv.getText().toString().trim();
            if (TextUtils.isEmpty(subject_)) {
                tv.setError(getString(R.string.error_field_required));
                tv.requestFocus();
                cancel = true;
            } else {
                tv.setError(null);
            }
        }

        return !cancel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume because the permission can be changed in system settings while
        // the screen is away.
        permissionToRecordAccepted = PermissionChecker.checkSelfPermission(this, permissions[0]) == PermissionChecker.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // Only the first result is read since only RECORD_AUDIO is requested.
            permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    private void startPlaying(File file, MediaPlayer.OnCompletionListener onCompletionListener) {
        // A fresh player per clip; after a failed prepare it stays in the field unstarted until
        // the next playTrackAt or onStop releases it.
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(onCompletionListener);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopPlaying() {
        if(player != null) {
            player.release();
            player = null;
        }
    }

    private void prepareTempFilePath() {
        // Record to the external cache directory
        fileName = getExternalCacheDir().getAbsolutePath();
        String timestamp = Util.appendTimestamp("AUDIO");
        // The path is the external cache directory plus "/" + timestamp + ".amr".
        fileName += "/"+ timestamp +".amr";
    }

    private void startRecording() {
        // Created before prepareTempFilePath so the new fileName is the one given to
        // setOutputFile.
        recorder = new MediaRecorder();
        prepareTempFilePath();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // AMR_NB writes the AMR file that the .amr name, and so the upload's MIME type, declare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setMaxDuration(MAX_RECORD_DURATION);
        recorder.setOutputFile(fileName);
        // Any info event, including the limit being reached, stops and releases the recorder. For
        // a 60 second clip it stops here; the later finger lift then finds recorder null, leaves
        // fileName set and still attaches the file.
        recorder.setOnInfoListener((mediaRecorder, i, i1) -> {
            stopRecording();
        });

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing can be recorded, as when the microphone is busy: no start and no attachment.
            recorder.release();
            recorder = null;
            fileName = null;
            return;
        }

        // Reached only after prepare succeeded, which start requires.
        recorder.start();
    }

    private void stopRecording() {
        if(recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, such as after a very
                // short press. Catching it lets release still run; the invalid file is dropped so
                // it is not attached.
                recorder.stop();
            }
            catch (Exception e) {
                e.printStackTrace();
                new File(fileName).delete();
                fileName = null;
            }

            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen during a recording releases the recorder without stop.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        chronometer.stop();
        // stopTrack resets the playing row and releases its player; the check below releases a
        // player with no row marked as playing.
        stopTrack();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Package-private so ComposeMessageCallback can remove the uploaded files; the list itself is
     * kept.
     */
    final void deleteAttachments() {
        for(File file : audioFiles) {
            file.delete();
        }
    }

    /**
     * The recorder is stopped first so fileName is settled before the caller attaches it.
     */
    private void stopRecodingWithChronometer() {
        stopRecording();
        chronometer.stop();
        chronometer.setVisibility(View.GONE);
    }

    private void startRecordingWithChronometer() {
        startRecording();
        chronometer.setVisibility(View.VISIBLE);
        // Base set to now so the display counts from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // Clears only the IME_FLAG_NO_ENTER_ACTION bit and keeps the other options the base set.
        editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The holder is replaced only when the returned intent carries one.
        if(resultCode == Constants.Requests.CONTACT_LIST) {
            if (data != null) {
                dataHolder = data.getParcelableExtra("contacts");
                if(dataHolder != null) {
                    List<User> userList = dataHolder.getUserList();
                    List<Student> studentList = dataHolder.getStudents();
                    StringBuilder sb = new StringBuilder();
                    contactList.setError(null);

                    // Every name is followed by ", " because the builder is non-empty once a name
                    // is added. Users [A] and students [B] give "A, B, ".
                    for (User user : userList) {
                        sb.append(user.getName());
                        if (!sb.toString().equals(""))
                            sb.append(", ");
                    }

                    for (Student student : studentList) {
                        sb.append(student.getName());
                        if (!sb.toString().equals(""))
                            sb.append(", ");
                    }

                    // With nobody chosen, "Recipient" is shown in the hint color: the field is left
                    // empty and shows it as its hint, so validation refuses the send.
                    if (sb.toString().length() == 0)
                        sb.append("Recipient");

                    // Drops the final ", ", so "A, B, " becomes "A, B".
                    if (!sb.toString().equals("Recipient") && sb.length() > 0)
                        sb = new StringBuilder(sb.substring(0, sb.length() - 2));

                    // Empty text when nobody is chosen, so staff validation fails until recipients
                    // are picked.
                    contactList.setText(userList.isEmpty() && studentList.isEmpty() ? "" : sb.toString());
                    // Chosen names are drawn in black.
                    contactList.setTextColor(!sb.toString().equals("Recipient") ? Color.BLACK : contactList.getHintTextColors().getDefaultColor());
                }
            }
        }
    }
}
