/*
 * Lists files from AttachmentData entries, each with a name and an icon chosen by MIME type. Each
 * row shows a download button or an open button, depending on whether FileFinder finds the file in
 * the adapter's folder. This check is repeated on every bind, so a redrawn row reflects the folder
 * at that moment. Clicks on either button reach onAttachmentClick, which delegates to
 * DownloadClickListener with the same name, type, id and folder.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renrira.ssms.R;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.AttachmentData;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.Util;

import java.util.List;

/**
 * Rows of stored files, each with a download button, or an open button once the file is in the
 * folder. Both buttons hand their click to onAttachmentClick through a
 * HomeworkAttachmentClickListener.
 */
public class HomeworkAttachmentAdapter extends ArrayAdapter<AttachmentData> {

    /**
     * The folder that FileFinder searches for downloaded copies; it is also passed on to
     * DownloadClickListener.
     */
    private final String folder;

    public HomeworkAttachmentAdapter(Context context, List<AttachmentData> attachments, String folder) {
        super(context, R.layout.add_homework_attachment, attachments);
        this.folder = folder;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup group) {
        // The holder lives in the row's tag, so findViewById runs only when a row is first
        // inflated.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_homework_attachment, group, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachmentData data = getItem(position);
        String name = data.getOriginal_file_name();
        // A missing content type becomes "" so that the icon lookup and the file search never
        // receive null.
        String type = data.getCtype() == null ? "" : data.getCtype();
        holder.fileNameView.setText(name);
        Util.setIconByMimeType(getContext(), holder.mimeTypeView, type);
        // For example, a file already downloaded hides the download button and shows the open
        // button; a file not found shows the reverse.
        boolean downloaded = FileFinder.findFile(getContext(), name, type, data.getPk(), folder);
        holder.downloadButton.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        holder.openButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind because a recycled row must act on its current
        // entry. Both buttons share that listener.
        HomeworkAttachmentClickListener listener = new HomeworkAttachmentClickListener(this, group, holder, data,
                position, name, data.getUrl(), data.getPk(), type);
        holder.downloadButton.setOnClickListener(listener);
        holder.openButton.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Opens the file when it is there, otherwise downloads it, after which the row's open button
     * takes the place of the clicked one.
     */
    public void onAttachmentClick(ViewGroup group, ViewHolder holder, AttachmentData data, int position, String name,
                                  String url, long id, String type, View v) {
        // Of the arguments, only the name, type, id, url and the clicked view reach
        // DownloadClickListener.
        new DownloadClickListener(getContext(), name, type, id, folder, url).onClick(v);
    }

    public static class ViewHolder {
        final TextView fileNameView;
        final TextView mimeTypeView;
        final ImageButton downloadButton;
        final View openButton;

        ViewHolder(View view) {
            fileNameView = view.findViewById(R.id.file_name);
            mimeTypeView = view.findViewById(R.id.mime_type_icon);
            downloadButton = view.findViewById(R.id.download_button);
            openButton = view.findViewById(R.id.button_open);
        }
    }
}
