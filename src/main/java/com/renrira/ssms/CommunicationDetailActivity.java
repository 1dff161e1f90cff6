/*
 * Shows one communication thread as a list of messages grouped by day, and lets the user reply
 * with text and short voice clips. onCreate builds the list and, when the app setting allows
 * attachments, wires the record button: a long press records from the microphone into a cache
 * file, and lifting the finger stops it and adds the file as a playable chip in the compose strip.
 * onPostCreate loads the thread from the server and wires the send button. Sending appends the
 * message locally with a sending status, uploads the text and clips as a multipart request, and
 * updates the status when the reply arrives. The fileName, recorder, player and audioFiles fields
 * are shared by recording, preview playback and sending, and addAudioAttachment and
 * deleteAudioAttachmentAt keep audioFiles index-aligned with the chips.
 */
package com.renrira.ssms;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.Interfaces.OnUploadListener;
import com.renrira.ssms.adapters.CommunicationDetailMessagesAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CommunicationDetailActivity extends BaseActivity {

    /**
     * Key of the thread, parsed from the "communication_pk" string extra and sent with both the
     * load and each reply.
     */
    private long communicationPk;
    private RecyclerView messagesRecyclerView;

    /**
     * Wraps the messages list, which insertMessage also changes, so every change to that list must
     * be followed by a notify call on this adapter.
     */
    CommunicationDetailMessagesAdapter messagesAdapter;
    /**
     * Read from the "isCommunication" extra, default true. False selects the school communication
     * endpoint and hides the compose area.
     */
    private boolean isCommunication;
    private User user;

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Path of the current or last recording. It is static, so every instance of this activity
     * shares it. prepareTempFilePath sets it, and a failed prepare or stop clears it to null,
     * which addAudioAttachment treats as nothing to attach.
     */
    private static String fileName;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the microphone request.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;


    private EditText messageEditText;
    private LinearLayout composeMessageAttachmentContainer;
    private HorizontalScrollView composeMessageAttachmentScrollView;
    /**
     * 1000 × 60 × 1 = 60000 ms, passed to setMaxDuration.
     */
    private final int MAX_RECORD_DURATION = 1000 * 60 * 1; // 1 min
    /**
     * Refreshed in onResume and after the permission dialog. The long press records only while
     * this is true.
     */
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private Chronometer chronometer;
    /**
     * Index in the compose strip of the chip whose button shows the stop icon, or -1 when no chip
     * does.
     */
    private int lastPlayedIndex = -1;
    /**
     * Recorded files waiting to be sent, in the same order as the chips in
     * composeMessageAttachmentContainer.
     */
    private List<File> audioFiles = new ArrayList<>();
    /**
     * True from the long press that started recording until the next up or cancel event, so that
     * only that event stops and attaches.
     */
    boolean isInLongGesture = false;

    /**
     * Adapter rows: ChatMessage items, each day's first message preceded by a Long timestamp that
     * serves as a date separator.
     */
    ArrayList<Object> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_detail);


        setupGenericToolbar("", true, true);


        // Long.parseLong throws if the extra is missing or not numeric, so callers must pass the
        // key as a decimal string.
        communicationPk = Long.parseLong(getIntent().getStringExtra("communication_pk"));
        user = Util.getUser(getBaseContext());
        // Defaults to true. False hides the compose area at the end of onCreate.
        boolean editable = getIntent().getBooleanExtra("editable", true);
        isCommunication = getIntent().getBooleanExtra("isCommunication", true);
        AppSetting appSetting = Util.getAppSetting(this);
        // Without a stored AppSetting, the record button stays hidden and unwired.
        boolean sendAttachment = false;
        if (appSetting != null) {
            sendAttachment = appSetting.isSend_comm_attachment();
        }


        messagesRecyclerView = findViewById(R.id.messages_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesRecyclerView.setLayoutManager(linearLayoutManager);
        messagesRecyclerView.setHasFixedSize(true);

        messagesAdapter = new CommunicationDetailMessagesAdapter(this, messages);
        messagesRecyclerView.setAdapter(messagesAdapter);
        composeMessageAttachmentContainer = findViewById(R.id.compose_attach_container);
        composeMessageAttachmentScrollView = findViewById(R.id.compose_attach_scroll_view);
        final ImageButton recordButton = findViewById(R.id.record_btn);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setVisibility(View.GONE);

        if (sendAttachment) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
        }
        if (sendAttachment) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // The popup is inflated once and reused on every tap.
            View contentView = layoutInflater.inflate(R.layout.content_record_message, null, false);
            PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 2f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f);
            ObjectAnimator.ofPropertyValuesHolder(recordButton, pvhX, pvhY).setRepeatMode(ObjectAnimator.REVERSE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(4);
            }
            final Runnable dismis = popupWindow::dismiss;
            recordButton.setOnClickListener(view -> {
                // The y offset is minus twice the button height, so the hint shows above the
                // button instead of under it.
                popupWindow.showAsDropDown(recordButton, 0, -(recordButton.getHeight() * 2));
                // A short tap only shows the hint for one second, because recording needs a long
                // press.
                new Handler(Looper.getMainLooper()).postDelayed(dismis, 1000);
            });
            // Long press starts recording and lifting the finger, or a cancelled gesture, ends it,
            // so ACTION_UP and ACTION_CANCEL only act once a long gesture is active.
            recordButton.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if (isInLongGesture) {
                        isInLongGesture = false;
                        // The stop work runs back on the UI thread because it touches the
                        // chronometer and adds a chip view.
                        AsyncTask.execute(() -> {
                            runOnUiThread(() -> {
                                stopRecodingWithChronometer();
                                addAudioAttachment(fileName);
                                // The scroll is posted so that it runs after the new chip is laid
                                // out, keeping the newest clip in view.
                                composeMessageAttachmentScrollView.post(() -> composeMessageAttachmentScrollView.fullScroll(View.FOCUS_RIGHT));
                            });
                        });
                    }
                }
                return super.onTouchEvent(motionEvent);
            });
            recordButton.setOnLongClickListener(view -> {
                // Without permission the long press asks for it instead of recording, and the user
                // must long press again once it is granted.
                if (permissionToRecordAccepted && !isInLongGesture) {
                    isInLongGesture = true;
                    startRecordingWithChronometer();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
                }
                return true;
            });
        }
        setHideableView(findViewById(R.id.app_form));
        setProgressBarView(findViewById(R.id.progress_indicator));
        // School threads and non-editable threads are both read-only, so the typing area is
        // removed.
        if (isSchoolCommunicationActivity() || !editable) {
            findViewById(R.id.type_message_area).setVisibility(View.GONE);
        }
    }

    private void stopRecodingWithChronometer() {
        stopRecording();
        chronometer.stop();
        chronometer.setVisibility(View.GONE);
    }

    private void startRecordingWithChronometer() {
        startRecording();
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the display count from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    public boolean isSchoolCommunicationActivity() {
        return !isCommunication;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a permission granted or revoked in system settings is picked
        // up.
        permissionToRecordAccepted = PermissionChecker.checkSelfPermission(this, permissions[0]) == PermissionChecker.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // Only the first result is read, since the request asks for the single
                // RECORD_AUDIO permission.
                permissionToRecordAccepted  = grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * Prepares asynchronously, and playback begins in the prepared callback, so the call returns
     * before any sound starts.
     */
    private void startPlaying(String path, MediaPlayer.OnCompletionListener listener) {
        player = new MediaPlayer();
        try {
            player.setOnCompletionListener(listener);
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> mp.start());
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    /**
     * Prepares synchronously. On an IOException or a playback error the completion listener is
     * still called, so the caller can reset its controls the same way as after a normal end.
     */
    public void startPlaying(FileDescriptor fd, MediaPlayer.OnCompletionListener listener) {
        player = new MediaPlayer();
        try {
            player.setDataSource(fd);
            player.setOnCompletionListener(listener);
            player.setOnErrorListener((mp, what, extra) -> {
                if (listener != null) {
                    listener.onCompletion(mp);
                    return true;
                }
                return false;
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            if(listener != null){
                listener.onCompletion(player);
            }
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    /**
     * playTrackAt uses this overload. Unlike the FileDescriptor overload, a failed prepare here
     * only logs and leaves player set.
     */
    public void startPlaying(File file, MediaPlayer.OnCompletionListener listener) {
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(listener);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    public boolean isPlayingMedia(){
        return player != null && player.isPlaying();
    }

    public void stopPlaying() {
        // Release frees the native player, and nulling the field lets isPlayingMedia and
        // playTrackAt see that nothing is held.
        if(player != null) {
            player.release();
            player = null;
        }
    }

    private void prepareTempFilePath() {
        fileName = getExternalCacheDir().getAbsolutePath();
        String appendTimestamp = Util.appendTimestamp("AUDIO");
        // The .amr extension is what the send button later turns into a MIME type through
        // MimeTypeMap.
        fileName = fileName + "/" + appendTimestamp  +".amr";
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        prepareTempFilePath();
        // MediaRecorder needs source, then output format, then encoder, then output file, before
        // prepare. AMR_NB writes the AMR file that the .amr name, and so the upload's MIME type,
        // declare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // Together with the info listener below, this ends the recording after one minute even if
        // the finger is still down.
        recorder.setMaxDuration(MAX_RECORD_DURATION);
        recorder.setOutputFile(fileName);
        // When an info event such as the duration limit arrives, the recorder is stopped and
        // released here. The later finger lift then finds recorder null and still attaches
        // fileName, while the chronometer keeps running until that lift.
        recorder.setOnInfoListener((mr, what, extra) -> {
            stopRecording();
        });
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            // Nothing can be recorded, as when the file cannot be created: no start and no
            // attachment.
            recorder.release();
            recorder = null;
            fileName = null;
            return;
        }
        // Starts only after a successful prepare, so recorder is non-null from here until
        // stopRecording or onStop.
        recorder.start();
    }

    private void stopRecording() {
        if(recorder != null) {
            try {
                // stop throws when almost nothing was recorded, for example on a very short press;
                // the catch lets release still run, and drops the invalid file so it is not attached.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                new File(fileName).delete();
                fileName = null;
            }
            // Released whether or not stop succeeded, so the microphone is freed in both cases.
            recorder.release();
            recorder = null;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Frees any recorder or player still held when the activity leaves the screen. stopTrack
        // runs first so the chip icon is reset while lastPlayedIndex is still valid.
        if(recorder != null){
            recorder.release();
            recorder = null;
        }
        chronometer.stop();
        stopTrack();
        if(player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final AppService service = ServiceLoader.createService(AppService.class);
        View sendBtn = findViewById(R.id.send_btn);
        messageEditText = findViewById(R.id.message_edit_view);
        sendBtn.setOnClickListener(view -> {
            Editable editable = messageEditText.getText();
            String msg = "";
            if (editable != null) {
                msg = editable.toString().trim();
            }

            // Sends when the trimmed text is non-empty or at least one clip is waiting.
            // Whitespace-only text with no clips does nothing.
            if (!TextUtils.isEmpty(msg) || !audioFiles.isEmpty()) {
                List<ChatMessage.Attachment> attachments = new ArrayList<>();
                for (File audioFile : audioFiles) {
                    // For a recorded "….amr" path the extension is "amr", and MimeTypeMap gives
                    // the matching audio MIME type for the upload.
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(audioFile.getAbsolutePath());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                    // The local absolute path is stored as the attachment location, so that
                    // sendMessage can open the file to upload it.
                    attachments.add(new ChatMessage.Attachment(mimeType, audioFile.getAbsolutePath(), Constants.PK_NULL, audioFile.getName()));
                }
                ChatMessage message = new ChatMessage();
                message.setMessage(msg);
                message.setAttachments(attachments.toArray(new ChatMessage.Attachment[0]));
                message.setTimeStamp(new Date().getTime());
                message.setSelf(true);
                // 10: sending
                message.setMessageStatus(10);
                // The compose area is cleared before the upload. audioFiles is emptied, but the
                // files stay on disk because the message's attachments still point at them.
                emptyMessageArea();
                // With notify true, the adapter is told about the one or two rows added: the
                // message, plus a separator on a new day.
                insertMessage(message, true);
                scrollToMessage(messagesAdapter.getItemCount() - 1, false);

                sendMessage(message, new OnUploadListener<ChatMessage>() {
                    @Override
                    public void onUploadFinished(boolean success, ChatMessage response) {
                        // 11: sent, 12: failed
                        if (success) {
                            message.setMessageStatus(11);
                            // On success the local attachment paths are replaced by the
                            // attachments the server returns.
                            message.setAttachments(response.getAttachments());
                        } else message.setMessageStatus(12);
                        // The row index is looked up when the reply arrives instead of being
                        // captured at send time, so it matches the list at that moment.
                        int i = messages.lastIndexOf(message);
                        messagesAdapter.notifyItemChanged(i);
                    }
                });
            }
        });

        // The progress bar is hidden on each of the three callback paths below.
        showProgressBar(true);

        (isSchoolCommunicationActivity()
                ? service.schoolCommunicationDetail("mobile", user.getToken(), communicationPk)
                : service.communicationDetail("mobile", user.getToken(), communicationPk))
                .enqueue(new CallbackHandlerImpl<ChatMessage[]>(this, true, true, ChatMessage[].class) {
            @Override
            protected void failure(Throwable t) {
                showProgressBar(false);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                showProgressBar(false);
            }

            @Override
            protected void success(ChatMessage[] messages) {
                showProgressBar(false);

                // Loaded messages already exist on the server, so each is given the sent status
                // 11.
                for (ChatMessage message : messages) {
                    message.setMessageStatus(11);
                }
                if (messages.length == 0) {
                    Util.showToast(CommunicationDetailActivity.this, "Messages Not Found...");
                }else {
                    // The first message's subject becomes the toolbar title.
                    setToolbarTitle(messages[0].getSubject());
                    // insertMessage without notify adds each row silently, and a single
                    // notifyDataSetChanged then covers the whole batch.
                    CommunicationDetailActivity.this.insertMessages(Arrays.asList(messages));
                    messagesAdapter.notifyDataSetChanged();
                    scrollToMessage(messagesAdapter.getItemCount() - 1, false);
                }
            }
        });
    }

    public void scrollToMessage(int index) {
        scrollToMessage(index, true);
    }
    /**
     * With smooth true the scroll is posted, so it runs after pending layout; false scrolls at
     * once. An index of -1, as from an empty adapter, is ignored.
     */
    public void scrollToMessage(int index, boolean smooth) {
        Runnable action = () -> messagesRecyclerView.scrollToPosition(index);
        if (index != -1) {
            if (smooth) {
                messagesRecyclerView.post(action);
            } else action.run();
        }
    }

    public void sendMessage(final ChatMessage message, OnUploadListener<ChatMessage> onUploadListener) {
        AppService service = ServiceLoader.createService(AppService.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The thread key and the typed text go in one JSON object.
            jsonObject.put("communication_pk", communicationPk);
            jsonObject.put("message", message.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<MultipartBody.Part> medias = new ArrayList<>();
        // Every clip becomes a form part named "Audio" carrying the file's name, so all clips
        // share one field name.
        for (ChatMessage.Attachment attachment : message.getAttachments()) {
            File file = new File(attachment.getAttachment());
            RequestBody requestFile = Util.prepareRequestBody(file, attachment.getMimeType());
            MultipartBody.Part part = MultipartBody.Part.createFormData("Audio", file.getName(), requestFile);
            medias.add(part);
        }
        Map<String, RequestBody> params = new HashMap<>();
        // The JSON text goes as the "commData" part alongside the file parts.
        params.put("commData", Util.createPartFromString(jsonObject.toString()));
        service.replyCommunication("mobile",user.getToken(), params, medias).enqueue(new CallbackHandlerImpl<ChatMessage>(
                this, true, true, ChatMessage.class
        ) {
            @Override
            protected void failure(Throwable t) {
                // Both failure paths report false with a null response, so onUploadFinished must
                // not read the response unless success is true.
                onUploadListener.onUploadFinished(false, null);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                onUploadListener.onUploadFinished(false, null);
            }

            @Override
            protected void success(ChatMessage m) {
                onUploadListener.onUploadFinished(true, m);
            }
        });
    }

    private void insertMessage(ChatMessage message) {
        insertMessage(message, false);
    }

    /**
     * Adds a Long separator before the message when its day (dd-MM-yyyy) differs from the last
     * message's day. On the same day one row is added; on a new day, or in an empty thread, two
     * rows are added and notifyItemRangeInserted gets count 2 from the old size.
     */
    private void insertMessage(ChatMessage message, boolean notify) {
        // Every insertion in this class ends with a ChatMessage, so the last row is a message and
        // the instanceof check passes.
        int pos = messages.size() - 1;
        if (pos >= 0) {
            Object o = messages.get(pos);
            if (o instanceof ChatMessage) {
                long lastDate = ((ChatMessage) o).getTimeStamp();
                long newDate = message.getTimeStamp();
                // Example: a last message at 23:50 and a new one at 00:10 the next day give
                // different dd-MM-yyyy texts, so a separator row is added first. Two messages on
                // the same date add only the message.
                String lastDateText = Util.formatDate(new Date(lastDate), "dd-MM-yyyy");
                String newDateText = Util.formatDate(new Date(newDate), "dd-MM-yyyy");
                // i is the old size, which is the index of the first inserted row.
                int i = messages.size();
                if (lastDateText.equals(newDateText)) {
                    messages.add(message);
                } else {
                    // a timestamp entry acts as a date separator
                    messages.add(message.getTimeStamp());
                    messages.add(message);
                }
                if (notify) {
                    int count = messages.size() - i;
                    messagesAdapter.notifyItemRangeInserted(i, count);
                }
            }
        } else {
            // In an empty list, the first message always gets a separator in front of it.
            messages.add(message.getTimeStamp());
            messages.add(message);
            if (notify) {
                messagesAdapter.notifyItemRangeInserted(0, 2);
            }
        }
    }

    private void insertMessages(List<ChatMessage> newMessages) {
        for (ChatMessage message : newMessages) {
            insertMessage(message);
        }
    }

    private void updateScrollViewVisibility() {
        // The strip is hidden whenever no chip is left.
        if (composeMessageAttachmentContainer.getChildCount() <= 0) {
            composeMessageAttachmentScrollView.setVisibility(View.GONE);
        } else {
            composeMessageAttachmentScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void addAudioAttachment(String audioPath) {
        // fileName is null if no recording has ever been started or the last one failed.
        if(audioPath == null) return;
        View root = prepareAudioAttachment();
        composeMessageAttachmentContainer.addView(root);
        // The file is appended right after its chip, so both lists keep the same index.
        audioFiles.add(new File(audioPath));
        updateScrollViewVisibility();
    }

    private View prepareAudioAttachment() {
        View root = getLayoutInflater().inflate(R.layout.layout_audio, composeMessageAttachmentContainer, false);
        ImageButton playPauseButton = root.findViewById(R.id.play_pause_button);
        ImageButton closeButton = root.findViewById(R.id.close_button);
        playPauseButton.setOnClickListener(view -> {
            // The index is looked up on each tap instead of being captured, because removing an
            // earlier chip shifts the later ones.
            int index = composeMessageAttachmentContainer.indexOfChild(root);
            playTrackAt(index);
        });
        closeButton.setOnClickListener(view -> {
            int index = composeMessageAttachmentContainer.indexOfChild(root);
            // delete true also removes the file, since the discarded clip will not be sent.
            deleteAudioAttachmentAt(index, true);
        });
        return root;
    }

    private void emptyMessageArea() {
        // stopTrack runs before the chips are removed, while lastPlayedIndex still points at an
        // existing chip.
        stopTrack();
        messageEditText.setText(null);
        composeMessageAttachmentContainer.removeAllViews();
        audioFiles.clear();
        updateScrollViewVisibility();
    }

    private void deleteAudioAttachmentAt(int index, boolean delete) {
        // Stopping first resets lastPlayedIndex, so that after the removal shifts the chips it
        // does not mark the wrong one.
        stopTrack();
        composeMessageAttachmentContainer.removeViewAt(index);
        File file = audioFiles.remove(index);
        if (delete) {
            file.delete();
        }
        updateScrollViewVisibility();
    }

    @Override
    public void onBackPressed() {
        // Unsent recordings are deleted from the cache when the user backs out of the thread.
        deleteAttachments();
        super.onBackPressed();
    }

    private void deleteAttachments() {
        // There is no increment: remove(0) shifts the rest down, so the loop runs until the list
        // is empty.
        for (int i = 0; i < audioFiles.size(); ) {
            File file = audioFiles.remove(i);
            file.delete();
        }
    }

    private void playTrackAt(int index) {
        File file = audioFiles.get(index);
        // Any playing clip is stopped instead of starting a new one, so a tap on another clip only
        // stops the current one; a player left by a failed prepare is released the same way.
        if (player != null) {
            stopTrack();
        } else if (file != null) {
            // On completion stopTrack resets the icon and releases the player, so the next tap can
            // start playback again.
            startPlaying(file, mediaPlayer -> {
                stopTrack();
            });
            View childAt = composeMessageAttachmentContainer.getChildAt(index);
            if (childAt != null) {
                ImageButton playPauseButton = childAt.findViewById(R.id.play_pause_button);
                // The button shows the stop icon while its clip plays, and stopTrack restores the
                // play icon.
                playPauseButton.setImageResource(R.drawable.ic_stop);
            }
            lastPlayedIndex = index;
        }
    }

    private void stopTrack() {
        // getChildAt returns null for -1 or an out-of-range index, so when no clip is marked the
        // player is left alone and only the index is reset.
        View childAt = composeMessageAttachmentContainer.getChildAt(lastPlayedIndex);
        if (childAt != null) {
            ImageButton playPauseButton = childAt.findViewById(R.id.play_pause_button);
            playPauseButton.setImageResource(R.drawable.ic_play);
            stopPlaying();
        }
        // Reset even when no chip was found, so the next stopTrack does not reach a stale chip.
        lastPlayedIndex = -1;
    }
}
