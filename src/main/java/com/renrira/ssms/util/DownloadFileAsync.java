/*
 * Downloads one file from the URL passed to execute, writes it to a MediaStore Downloads entry on
 * Android Q and later or to a plain file under the public Downloads folder on older builds, and
 * then opens it in a viewer or hands it to a listener. onPreExecute first looks for an existing
 * copy. If it finds one, it cancels the task and opens that copy; otherwise it shows a progress
 * dialog and notification when showDialog is set. doInBackground streams the body and publishes
 * percentages, and onProgressUpdate marks the download finished only when 100 arrives.
 * onPostExecute then deletes an unfinished output or opens the finished one, and a user cancel
 * deletes the partial output in onCancelled.
 */
package com.renrira.ssms.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.MimeTypeFilter;

import com.renrira.ssms.R;
import com.renrira.ssms.common.PdfViewerActivity;
import com.renrira.ssms.common.model.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

    /**
     * Set only by the pre-Q output path; onPostExecute uses it being non-null to build the viewer
     * intent from the file instead of looking the name up in MediaStore.
     */
    private File newFile;
    /**
     * MediaStore entry inserted by this download on Q and later; it stays null until the insert
     * succeeds, which lets deleteFile do nothing before then.
     */
    private Uri newFileUri;
    private Context activity;
    private String fileName;
    /**
     * May be replaced inside generateFileName when the original name's extension maps to a
     * different mime type.
     */
    private String fileType;
    /**
     * Kept as given because the Q and later existence check passes it, with the pk and folder, to
     * FileFinder.findFile.
     */
    private final String originalFileName;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private int id;
    /**
     * Becomes true only when a progress value of 100 arrives; onPostExecute uses it to decide
     * whether the output is kept and opened or deleted.
     */
    private boolean fileDownloaded;
    /**
     * When true, a new download starts even if a copy already exists.
     */
    private boolean isAlwaysDownload;
    /**
     * Separates a user cancel from the cancel onPreExecute issues for an existing file, so that
     * only a user cancel makes onCancelled delete the output.
     */
    private boolean isCancelledByUser = false;
    private ProgressDialog pd;
    private final String folder;
    private final long filePk;
    private String title;
    /**
     * When true, progress goes to the dialog and notification and the result opens in a viewer;
     * when false, progress and the result go to the listener.
     */
    private final boolean showDialog;
    private boolean openInbuiltViewer;

    public OnDownloadUpdateListener getDownloadUpdateListener() {
        return downloadUpdateListener;
    }

    public void setDownloadUpdateListener(OnDownloadUpdateListener downloadUpdateListener) {
        this.downloadUpdateListener = downloadUpdateListener;
    }

    /**
     * May be null; it receives progress only when showDialog is false, and the file descriptor
     * through handFileToListener.
     */
    private OnDownloadUpdateListener downloadUpdateListener;

    public DownloadFileAsync(Context activity, String originalFileName, String fileType, int notificationId, long pk, String folder, String title, boolean isAlwaysDownload, boolean showDialog) {
        this.activity = activity;
        this.fileType = fileType;
        this.originalFileName = originalFileName;
        this.title = title;
        // fileType must already be assigned here, because generateFileName may overwrite it.
        this.fileName = generateFileName(originalFileName, pk, fileType);
        this.id = notificationId;
        this.filePk = pk;
        this.folder = folder;
        this.isAlwaysDownload = isAlwaysDownload;
        this.showDialog = showDialog;
        // Read once from the app settings, so a change to the setting does not affect a task
        // already built.
        this.openInbuiltViewer = openInbuiltViewer();
    }

    public DownloadFileAsync(Context activity, String originalFileName, String fileType, int notificationId, long pk, String folder, String title) {
        // Shows the dialog and reuses an existing copy instead of downloading again.
        this(activity, originalFileName, fileType, notificationId, pk, folder, title, false, true);
    }

    public DownloadFileAsync(Context activity, String originalFileName, String fileType, long pk, String folder, String title) {
        // No dialog or notification is used, so progress and the result reach only the listener.
        this(activity, originalFileName, fileType, 0, pk, folder, title, false, false);
    }

    private String generateFileName(String originalFileName, long pk, String fileType){
        // Only the last path component is kept, so any directory parts of the original name are
        // dropped.
        String baseName = new File(originalFileName).getName();
        int lastDot = baseName.lastIndexOf(".");
        // An extension derived from the mime type takes priority over the name's own extension.
        String extnFromMIME = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
        if(extnFromMIME == null)
            extnFromMIME = "";
        else
            extnFromMIME = "."+MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);

        // A pk of Constants.PK_NULL adds no suffix. For example, "docs/report.PDF" with pk 12 and
        // type application/pdf gives "report_12.pdf". With PK_NULL it gives "report.pdf".
        String idSuffix = pk == Constants.PK_NULL ? "" : "_"+pk;

        if (lastDot != -1){
            // When the mime type maps to no extension, the original extension is reused as
            // written, letter case included.
            if(extnFromMIME.isEmpty())
                extnFromMIME = "."+baseName.substring(lastDot+1);

            String extGuessedFromMimes = MimeTypeMap.getSingleton().getMimeTypeFromExtension(baseName.substring(lastDot+1));

            // the extension of the original name decides the stored mime type
            if (extGuessedFromMimes != null)
                if (!MimeTypeFilter.matches(fileType, extGuessedFromMimes))
                    this.fileType = extGuessedFromMimes;

            // Only the last dot splits the name. For example, "archive.tar.gz" with pk 5 and a
            // type that has no mapped extension gives "archive.tar_5.gz".
            return baseName.substring(0, lastDot) +idSuffix+ extnFromMIME;
        }else
            return baseName+idSuffix+extnFromMIME;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        boolean isFileAlreadyDownloaded = isFileAlreadyDownloaded();
        if (isAlwaysDownload || !isFileAlreadyDownloaded){
            if (showDialog) {
                // The notification manager and builder are created only in this branch; later uses
                // of them in onProgressUpdate and onPostExecute depend on showDialog, which leads
                // here.
                mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(activity, getChannelId());
                mBuilder.setContentTitle("Downloading...")
                        .setContentText(fileName)
                        .setSmallIcon(R.drawable.logo);

                pd = new ProgressDialog(activity);
                pd.setTitle("Downloading file. Please wait...");
                pd.setMessage(fileName);
                pd.setMax(100);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // With cancelling by back or outside touch turned off, the Cancel button is the
                // user's way to stop the download.
                pd.setCancelable(false);
                pd.setIndeterminate(false);
                pd.setProgressNumberFormat(null);
                pd.setProgressPercentFormat(null);
                // Both handlers post a cancelled notification and call cancelDownload(true), so
                // onCancelled removes the partial output.
                pd.setOnCancelListener(dialog -> {
                    mBuilder.setContentText(fileName);
                    mBuilder.setContentTitle("Download Cancelled");
                    mBuilder.setProgress(0,0,false);
                    mNotifyManager.notify(id, mBuilder.build());

                    cancelDownload(true);
                    Toast.makeText(activity, "Download Cancelled", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                });
                pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                    mBuilder.setContentText(fileName);
                    mBuilder.setContentTitle("Download Cancelled");
                    mBuilder.setProgress(0,0,false);
                    mNotifyManager.notify(id, mBuilder.build());

                    cancelDownload(true);
                    Toast.makeText(activity, "Download Cancelled", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                });
                pd.show();

                // The channel is registered before the first notify call, so the notification has
                // a channel on API 26 and later.
                createNotificationChannel();

                // Issues the notification
                mBuilder.setProgress(100, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }
        }else {
            // the file is already there, so open it instead of downloading again
            cancel(true);
            Uri uri;
            // Q and later resolve a content uri by the generated name; older builds wrap the file
            // path from getFileUrlFor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                uri = FileFinder.getFileContentUri(activity, fileName);
            else
                uri = Util.generateUriFromFile(activity, getFileUrlFor(fileName));
                if (showDialog) {
                    // Any type containing "pdf" opens in PdfViewerActivity when the setting
                    // selects the inbuilt viewer.
                    if (openInbuiltViewer && (fileType != null && fileType.contains("pdf"))) {
                        openPdfInsideApp(uri);
                        return;
                    } else
                        openIntent(getViewerIntent(uri));
                } else {
                    if (openInbuiltViewer && (fileType != null && fileType.contains("pdf"))) {
                        openPdfInsideApp(uri);
                        return;
                    }
                    // Without a dialog, a non-PDF copy goes to the listener as a file descriptor.
                    handFileToListener(uri);
                }
        }
    }

    /**
     * The flag decides whether onCancelled deletes the partial output. cancel(true) interrupts the
     * worker, and the copy loop also checks isCancelled after each chunk.
     */
    public void cancelDownload(boolean isCancelledByUser){
        this.isCancelledByUser = isCancelledByUser;
        cancel(true);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(getChannelId(), "Downloading", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Q and later ask FileFinder using the original name, type, pk and folder; older builds check
     * whether the computed file exists.
     */
    private boolean isFileAlreadyDownloaded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return FileFinder.findFile(activity, originalFileName, fileType, filePk, folder);
        else
            return getFileUrlFor(fileName).exists();
    }

    /**
     * Builds "ssms_" plus the user's school id, or "ssms_school" when there is no user, then
     * appends the trimmed folder. For example, school 7 with folder " reports " gives
     * "ssms_7/reports".
     */
    private String getAppSpecificPath(){
        User user = Util.getUser(activity);
        String rootPath = "ssms_"+(user != null ? user.getSchool().getId() : "school");
        if (folder != null && !TextUtils.isEmpty(folder.trim()))
            rootPath += File.separator+folder.trim();
        return rootPath;
    }

    /**
     * returns a file path for the folder based on the os version and
     * additional provided root_folder path (e.g. ssms_id etc)
     */
    private File getAppSpecificDownloadsDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getExternalFilesDir can return null when storage is unavailable, which is why the
            // callers check destinationDir for null.
            return activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath());
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath());
        }
    }

    /**
     * returns the file object for the given name inside the app specific downloads directory
     */
    private File getFileUrlFor(String fileName) {
        File destinationDir  = getAppSpecificDownloadsDirectory();
        return new File(destinationDir, fileName);
    }

    @Override
    protected void onCancelled(String s){
        // delete the partly downloaded file when the user cancels, to ensure full download on retry
        if (isCancelledByUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                deleteFile();
            else
                getFileUrlFor(fileName).delete();
        }
        super.onCancelled(s);
    }

    private int deleteFile(){
        // Only the entry this download inserted is deleted, not others of the same display name.
        if (newFileUri == null)
            return 0;
        ContentResolver resolver = activity.getContentResolver();
        return  resolver.delete(newFileUri, null, null);
    }

    @Override
    protected String doInBackground(String... f_url) {
        // A task cancelled in onPreExecute because a copy exists returns here before opening any
        // connection.
        if (isCancelled())
            return null;

        int count;
        HttpURLConnection con = null;
        OutputStream outputStream = null;
        try {

            // Only spaces are percent-encoded; all other characters pass through as given.
            String url = f_url[0].replace(" ", "%20");

            URL urlObject = new URL(url);

            con = (HttpURLConnection) urlObject.openConnection();


            con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            con.setRequestProperty("Accept", "*/*");

            con.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            long lengthOfFile = con.getContentLength();

            int status = con.getResponseCode();
            String responseMessage = con.getResponseMessage();
            // A status outside 200 to 299 throws before any output is created. The catch below
            // shows the message, and onPostExecute then finds fileDownloaded false.
            if (status < HttpURLConnection.HTTP_OK || status > 299) {
                throw new Exception(responseMessage);
            }

            // download the file

            Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);
            InputStream input = con.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(input);

            long total = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                outputStream = getOutputStream(activity);
            else
                outputStream = getOutputStream();

            // A null stream, which means the MediaStore insert failed, skips the copy entirely, so
            // no progress is published and the download counts as unfinished.
            if (outputStream != null) {
                byte data[] = new byte[1024];
                while ((count = bufferedInputStream.read(data)) != -1) {
                    // Cancellation is checked after each read of up to 1024 bytes. Breaking out
                    // leaves a partial output that onCancelled deletes only for a user cancel.
                    if (isCancelled())
                        break;
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    try {
                        // Progress is computed in long arithmetic so large files do not overflow.
                        // For example, 512000 of 1024000 bytes gives 50. Without a known length
                        // (-1, as for a chunked or compressed body) none is published here.
                        if (lengthOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // writing data to file
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                // closing streams
                outputStream.close();
                bufferedInputStream.close();
                // Without a known length, the body read to its end is the whole file.
                if (lengthOfFile <= 0)
                    publishProgress("100");

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Toasts must be shown on the main thread, so the message is posted through a handler
            // on the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> Util.showToast(activity, e.getMessage()));
        }  finally {
            if (con != null)
                con.disconnect();
            // A read or write that throws skips the closes above; the file is closed here (and
            // disconnect releases the input).
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Pre-Q output: creates the directory if needed and returns a stream to a fresh file with the
     * generated name.
     */
    private OutputStream getOutputStream() throws IOException {
        OutputStream outputStream;
        File destinationDir  = getAppSpecificDownloadsDirectory();

        if (destinationDir != null && !destinationDir.exists())
            destinationDir.mkdirs();

        newFile = new File(destinationDir, fileName);

        // Rejects a name that resolves to a file outside destinationDir, such as one with
        // parent-directory segments.
        if (destinationDir != null && !destinationDir.getCanonicalFile().equals(newFile.getCanonicalFile().getParentFile()))
            throw new IOException("Invalid file name: " + fileName);

        // An existing file of the same name is deleted and recreated, so the download replaces it.
        if(newFile.exists() && newFile.isFile())
            Log.e("DownFileAsync::", "File with same name already exists. Override now :"+newFile.delete());

        newFile.createNewFile();
        outputStream = new FileOutputStream(newFile);
        return outputStream;
    }

    /**
     * Q and later output: inserts a Downloads entry with display name, mime type and relative
     * path, then opens a stream to it.
     */
    private OutputStream getOutputStream(Context context) throws FileNotFoundException {
        OutputStream outputStream;
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        String rootPath = getAppSpecificPath();

        // Insert a new entry into the Downloads collection and write into it
        ContentValues contentValues = new ContentValues();
        if (fileType != null)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, fileType);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if (rootPath != null)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + rootPath);
                // The insert returns null on failure, and that null reaches doInBackground, which
                // then skips the copy.
                Uri collection = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

        if (collection == null)
            return null;
        newFileUri = collection;

        // Mode "rwt" opens the entry for writing and truncates any existing content.
        outputStream = resolver.openOutputStream(collection, "rwt");
        return outputStream;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if(!isCancelled()) {
            int value = Integer.parseInt(values[0]);
            if (showDialog) {
                pd.setProgress(value);
                mBuilder.setProgress(100, value, false);
                mNotifyManager.notify(id, mBuilder.build());
            }else {
                if (downloadUpdateListener != null)
                    downloadUpdateListener.onProgressUpdate(value);
            }

            // This is overwritten on every update, so it reflects the last value only. With a
            // length of 1000 bytes, 999 bytes gives 99 and leaves it false; only the full 1000
            // gives 100, because of integer division.
            this.fileDownloaded = value == 100;

        }

    }

    @Override
    protected void onPostExecute(String file_url) {
        if (!isCancelled()) {
            // An unfinished download leaves no part behind for a later look-up to take as whole.
            if (!fileDownloaded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    deleteFile();
                else if (newFile != null)
                    newFile.delete();
            }
            if (showDialog) {
                if (fileDownloaded) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    mBuilder.setContentText(fileName);
                    mBuilder.setContentTitle("Download complete");
                    mBuilder.setProgress(0, 0, false);
                    Uri uri = null;
                    Intent viewerIntent = null;
                    // A non-null newFile means the pre-Q path was taken; otherwise the entry is
                    // looked up by the generated name.
                    if (newFile != null)
                        viewerIntent = getViewerIntent(newFile);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        uri = FileFinder.getFileContentUri(activity, fileName);
                        viewerIntent = getViewerIntent(uri);
                    }

                    if (viewerIntent != null) {
                        // Tapping the completion notification launches the same viewer intent;
                        // FLAG_IMMUTABLE keeps it unchanged.
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, viewerIntent, PendingIntent.FLAG_IMMUTABLE);
                        mBuilder.setContentIntent(pendingIntent);
                        if (openInbuiltViewer && (fileType != null && fileType.contains("pdf")))
                            openPdfInsideApp(newFile != null ? Uri.fromFile(newFile) : uri);
                        else
                            openIntent(viewerIntent);
                    }

                    mNotifyManager.notify(id, mBuilder.build());

                    Toast.makeText(activity.getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity.getApplicationContext(), "Please try later", Toast.LENGTH_SHORT).show();
            }else if (fileDownloaded) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    uri = FileFinder.getFileContentUri(activity, fileName);
                else
                    uri = Util.generateUriFromFile(activity, getFileUrlFor(fileName));
                    if (openInbuiltViewer && (fileType != null && fileType.contains("pdf"))){
                        openPdfInsideApp(uri);
                        return;
                    }
                    handFileToListener(uri);
            }
        }
    }

    /**
     * Opens the file at uri and hands its descriptor to the listener, if any.
     */
    private void handFileToListener(Uri uri) {
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor pfd = null;
        try {
            // If opening fails, the descriptor stays null and is still passed to the listener.
            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
            fileDescriptor = pfd.getFileDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadUpdateListener != null)
            downloadUpdateListener.onDownloadComplete(fileDescriptor);
        // The listener uses the descriptor within the call, so it is closed after it.
        try {
            if (pfd != null)
                pfd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the uri, title and type to PdfViewerActivity as the extras "uri", "title" and
     * "file_type".
     */
    private void openPdfInsideApp(Uri uri) {
        Intent pdViewIntent = new Intent(activity, PdfViewerActivity.class);
        pdViewIntent.putExtra("uri", uri);
        pdViewIntent.putExtra("title", title);
        pdViewIntent.putExtra("file_type", fileType);
        activity.startActivity(pdViewIntent);
    }

    /**
     * When no app can view the type, a toast is shown instead of letting the exception escape.
     */
    private void openIntent(Intent viewerIntent){
        try {
            activity.startActivity(viewerIntent);
        }catch (ActivityNotFoundException e){
            Util.showToast(activity, "File is downloaded but viewer not found");
        }
    }

    private Intent getViewerIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, fileType == null ? "*/*" : fileType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // New intent only requires read permission
        return intent;
    }

    private Intent getViewerIntent(File file) {
        Uri uri = Util.generateUriFromFile(activity, file);
        return getViewerIntent(uri);
    }

    /**
     * True for "default" or "inbuilt", with case ignored; any other setting sends PDFs to an
     * external viewer.
     */
    private boolean openInbuiltViewer() {
        String pdfViewer = Util.getAppSetting(activity).getPdf_viewer();
        return pdfViewer.equalsIgnoreCase("default") || pdfViewer.equalsIgnoreCase("inbuilt");
    }

    /**
     * The builder and the channel must use this same id for download notifications to appear under
     * this channel.
     */
    private String getChannelId(){
        return "Renrira Educare File Downloader Channel";
    }

    public interface OnDownloadUpdateListener{

        /**
         * Called with 0 to 100 only for tasks built without a dialog, and only while the task is
         * not cancelled.
         */
        void onProgressUpdate(int progress);

        /**
         * The default is a no-op, so implementers may handle progress only. The descriptor can be
         * null, and is closed once this call returns.
         */
        default void onDownloadComplete(FileDescriptor file){}
    }
}
