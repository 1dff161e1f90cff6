package com.renrira.ssms.extended;

import android.content.Context;
import android.view.View;

import com.renrira.ssms.R;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.FileFinder;

/**
 * Download or open button of an attachment row: opens the file when it is already in the folder,
 * otherwise downloads it; once downloaded, the row shows its open button in place of the clicked
 * one.
 */
public class DownloadClickListener implements View.OnClickListener {

    private final Context context;
    private final String fileName;
    private final String contentType;
    private final long pk;
    private final String folder;
    private final String url;

    public DownloadClickListener(Context context, String fileName, String contentType, long pk, String folder, String url) {
        this.context = context;
        this.fileName = fileName;
        this.contentType = contentType;
        this.pk = pk;
        this.folder = folder;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        new DownloadFileAsync(context, fileName, contentType, (int) pk, pk, folder, fileName) {
            @Override
            protected void onPostExecute(String fileUrl) {
                super.onPostExecute(fileUrl);
                showOpenButton(v);
            }
        }.execute(url);
    }

    private void showOpenButton(View clicked) {
        View openButton = ((View) clicked.getParent()).findViewById(R.id.button_open);
        if (openButton != null && openButton != clicked
                && FileFinder.findFile(context, fileName, contentType, pk, folder)) {
            clicked.setVisibility(View.GONE);
            clicked.setOnClickListener(null);
            openButton.setVisibility(View.VISIBLE);
            openButton.setOnClickListener(this);
        }
    }
}
