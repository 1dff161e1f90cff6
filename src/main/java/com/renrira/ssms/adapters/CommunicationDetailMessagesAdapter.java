/*
 * Binds a chat thread held as one mixed list: Long entries are timestamps drawn as date
 * separators, and ChatMessage entries are drawn as bubbles. Each audio attachment gets a play
 * button. togglePlay and stop keep at most one button marked as playing, through the playingButton
 * field. The actual playback is handed to the activity's startPlaying and stopPlaying. A clip is
 * played from its recorded file, from a copy already in the folder, or after a download, in that
 * order of checks.
 */
package com.renrira.ssms.adapters;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.CommunicationDetailActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Date;
import java.util.List;

/**
 * Rows of a communication thread: a Long entry is a date separator, a ChatMessage a message
 * bubble (own messages on the right) with its status and audio clips, which play and stop on tap.
 */
public class CommunicationDetailMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType chooses between these two values by the entry's class, and
     * onCreateViewHolder inflates the layout that matches.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_MESSAGE = 1;
    /**
     * Downloaded clips are kept under Downloads/ssms_<school id>/Communication.
     */
    private static final String FOLDER = "Communication";

    /**
     * Owns the media player; this adapter only decides what to play and when to stop.
     */
    private final CommunicationDetailActivity activity;
    /**
     * Holds Long and ChatMessage entries only; any other type would fail the cast in
     * onBindViewHolder.
     */
    private final List<Object> messages;
    /**
     * The button of the clip now playing, or null when none plays; its icon is the only one
     * showing stop.
     */
    private ImageButton playingButton;

    public CommunicationDetailMessagesAdapter(CommunicationDetailActivity activity, List<Object> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position) instanceof Long ? TYPE_DATE : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DATE)
            return new DateViewHolder(inflater.inflate(R.layout.communication_date_item, parent, false));
        return new MessageViewHolder(inflater.inflate(R.layout.communication_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = messages.get(position);
        // Date rows stop here; every other holder is a MessageViewHolder whose entry is a
        // ChatMessage.
        if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).date.setText(Util.formatDate(new Date((Long) item), "dd MMM yyyy"));
            return;
        }
        MessageViewHolder h = (MessageViewHolder) holder;
        ChatMessage message = (ChatMessage) item;
        ((LinearLayout) h.itemView).setGravity(message.isSelf() ? Gravity.END : Gravity.START);
        h.bubble.setBackgroundResource(message.isSelf() ? R.color.comm_own_message : R.color.white);
        h.message.setText(message.getMessage());
        // A message with only attachments has null or empty text, so the text view is hidden
        // instead of leaving an empty gap.
        h.message.setVisibility(message.getMessage() == null || message.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
        h.time.setText(Util.formatDate(new Date(message.getTimeStamp()), "hh:mm a"));
        // Status is shown only on own messages. A status of 10 reads "Sending", 12 reads "Failed"
        // and any other value reads "Sent".
        h.status.setVisibility(message.isSelf() ? View.VISIBLE : View.GONE);
        h.status.setText(message.getMessageStatus() == 10 ? "Sending" : message.getMessageStatus() == 12 ? "Failed" : "Sent");

        // Holders are recycled, so the previous message's clips are removed before this message's
        // clips are added.
        h.attachments.removeAllViews();
        for (ChatMessage.Attachment attachment : message.getAttachments()) {
            View audio = LayoutInflater.from(activity).inflate(R.layout.layout_audio, h.attachments, false);
            audio.findViewById(R.id.close_button).setVisibility(View.GONE);
            ImageButton button = audio.findViewById(R.id.play_pause_button);
            // Each listener captures its own attachment and button, so a tap always acts on the
            // clip in that row.
            button.setOnClickListener(v -> togglePlay(attachment, button));
            h.attachments.addView(audio);
        }
    }

    /**
     * A tap on the playing clip stops it; a tap on another clip stops the playing one and starts
     * the tapped one.
     */
    private void togglePlay(ChatMessage.Attachment attachment, ImageButton button) {
        // stop() clears playingButton, so whether this button was the one playing has to be read
        // before calling it.
        boolean wasPlaying = button == playingButton;
        stop();
        // A second tap on the playing clip only stops it. Any other tap goes on to start the
        // tapped clip.
        if (wasPlaying) return;
        playingButton = button;
        button.setImageResource(R.drawable.ic_stop);
        // When the clip ends, stop resets the icon to play and clears playingButton.
        MediaPlayer.OnCompletionListener onDone = mp -> stop();
        // PK_NULL: a clip of a message still being sent, played from the recorded file.
        if (attachment.getPk() == Constants.PK_NULL) {
            activity.startPlaying(new File(attachment.getAttachment()), onDone);
        } else if (FileFinder.findFile(activity, attachment.getName(), attachment.getMimeType(), attachment.getPk(), FOLDER)) {
            activity.startPlaying(FileFinder.getFileDescriptor(activity, attachment.getName(), attachment.getMimeType(), attachment.getPk(), FOLDER), onDone);
        } else {
            // The file name is passed twice, once for the lookup and once as the last argument.
            DownloadFileAsync download = new DownloadFileAsync(activity, attachment.getName(), attachment.getMimeType(), attachment.getPk(), FOLDER, attachment.getName());
            download.setDownloadUpdateListener(new DownloadFileAsync.OnDownloadUpdateListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    // the stop icon already shows that the clip is on its way
                }

                @Override
                public void onDownloadComplete(FileDescriptor file) {
                    // The download can finish after the user has stopped this clip or started
                    // another one. Playing only while this button is still marked avoids starting
                    // a clip nobody asked for.
                    if (button == playingButton) activity.startPlaying(file, onDone);
                }
            });
            download.execute(attachment.getAttachment());
        }
    }

    /**
     * Stops playback and resets the marked button's icon. It is safe to call when nothing plays,
     * because playingButton is then null.
     */
    private void stop() {
        activity.stopPlaying();
        if (playingButton != null) playingButton.setImageResource(R.drawable.ic_play);
        playingButton = null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView date;

        DateViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final View bubble;
        final TextView message;
        final TextView time;
        final TextView status;
        final LinearLayout attachments;

        MessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.bubble);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);
            attachments = itemView.findViewById(R.id.attachments);
        }
    }
}
