/*
 * Fills the title, date, source and link views from the Download object serialized in the intent.
 * Its single attachment, if it has one, goes to a HomeworkAttachmentAdapter tagged "Downloads".
 * The extra must be present, because the title is read at once.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.ssms.adapters.HomeworkAttachmentAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.AttachmentData;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the download in the "download" extra: title, date, source and link, and its file, which
 * downloads or opens from here as from the list.
 */
public class DownloadDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);
        Download download = (Download) getIntent().getSerializableExtra("download");
        setupGenericToolbar(download.getTitle());
        ((TextView) findViewById(R.id.title)).setText(download.getTitle());
        ((TextView) findViewById(R.id.date)).setText(download.getCreated_on() > 0
                ? Util.formatDate(new Date(download.getCreated_on()), "dd MMM yyyy hh:mm a") : "");
        ((TextView) findViewById(R.id.source)).setText(download.getSource());
        ((TextView) findViewById(R.id.link)).setText(download.getLink());
        List<AttachmentData> attachments = new ArrayList<>();
        // TextUtils.isEmpty covers both null and "", so either leaves the list empty. Otherwise
        // Util.convert turns the stored attachment text into one AttachmentData.
        if (!TextUtils.isEmpty(download.getAttachment()))
            attachments.add(Util.convert(download.getAttachment(), AttachmentData.class));
        ListView attachmentList = findViewById(R.id.attachment_list);
        attachmentList.setAdapter(new HomeworkAttachmentAdapter(this, attachments, "Downloads"));
    }
}
