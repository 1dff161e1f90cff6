/*
 * Checks whether a file is already in the app's download area, and opens it for reading. Each
 * public entry point first stores the target name and optional subfolder in static fields. The
 * private helpers then read those fields, so what a helper returns depends on the last entry point
 * called. On Android Q and later, lookup goes through the MediaStore Downloads collection by
 * display name; on older versions it builds a File under the public Downloads directory. Errors
 * are printed and come back as false or null results.
 */
package com.renrira.ssms.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renrira.ssms.common.model.User;

import java.io.File;
import java.io.FileDescriptor;

public class FileFinder {

    /**
     * The name the helpers look up; every findFile, getFileDescriptor and public getFileContentUri
     * call overwrites it.
     */
    private static String filename;
    /**
     * An optional subfolder under the per-school directory; null or blank means none. Only
     * findFile and getFileDescriptor set it.
     */
    private static String mFolder;

    public static boolean findFile(Context context, String filename, String mime_type, long id, String folder) {
        // Both fields must be stored before isFileAlreadyDownloaded runs, because it reads the
        // static fields instead of taking parameters.
        FileFinder.filename = generateFileName(filename, id, mime_type);
        FileFinder.mFolder = folder;
        return isFileAlreadyDownloaded(context);
    }

    public static boolean findFile(Context context, String filename, String mime_type) {
        return findFile(context, filename, mime_type, Constants.PK_NULL);
    }

    public static boolean findFile(Context context, String filename, String mime_type, long id) {
        return findFile(context,filename, mime_type, id, null);
    }

    public static boolean findFile(Context context, String filename, String mime_type, String folder) {
        return findFile(context, filename, mime_type, Constants.PK_NULL, folder);
    }

    private static String generateFileName(String filename, long id, String mimetype) {
        int dotposition = filename.lastIndexOf(".");
        // The extension comes from the MIME type when MimeTypeMap knows it; otherwise it stays
        // empty here and may be taken from the original name below.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype) == null? "": "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
        String suffix = "";

        // The sentinel Constants.PK_NULL means no "_<id>" suffix is added.
        if(id != Constants.PK_NULL) {
            suffix = "_" + id;
        }

        // Only the last dot splits the name from its extension: "report.v2.pdf" with type
        // "application/pdf" and id 42 gives "report.v2_42.pdf". With an unknown type, "notes.xyz"
        // keeps ".xyz"; a name with no dot just gets the suffix and any MIME extension appended.
        if(dotposition != -1) {
            if(ext.isEmpty()){
                ext = "."+filename.substring(dotposition+1);
            }
            return filename.substring(0, dotposition) + suffix + ext;
        }else{
            return filename + suffix + ext;
        }
    }

    private static boolean isFileAlreadyDownloaded(Context context){
        // On Q and later the check uses the display name alone, so the folder plays no part;
        // earlier versions test the file path, which includes the folder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isFileExists(context);
        } else {
            return getFileUrlFor(context, filename).exists();
        }
    }

    private static boolean isFileExists(final Context context){
        boolean result = false;

        final String[] projection = {MediaStore.Downloads.DISPLAY_NAME};
        final String[] selectionArgs = {filename};
        final String selection = MediaStore.Downloads.DISPLAY_NAME + " = ?";

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
            // A null cursor is thrown so the catch below handles it like any failed query, and the
            // result stays false.
            if(cursor == null) {
                throw new NullPointerException("Cursor is Null");
            }

            int displaycol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
            while(cursor.moveToNext()) {
                // Display names are compared exactly, and the loop stops at the first match.
                result = cursor.getString(displaycol).equals(filename);
                if(result) {
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    private static Uri getFileContentUri(Context context) {
        final String[] projection = { MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME } ;
        final String[] selectionArgs = {filename} ;
        final String selection = MediaStore.Downloads.DISPLAY_NAME + " = ?";
        Uri uri = null;

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
            if(cursor == null) {
                throw new NullPointerException("Cursor is Null");
            }

            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            int displayCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(displayCol);

                if(name.equals(filename)) {
                    // The content URI is built from the _ID of the first row whose name matches
                    // exactly; null is returned when nothing matches or the query fails.
                    uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    public static FileDescriptor getFileDescriptor(Context context, String filename, String mime_type, String folder) {
        return getFileDescriptor(context, filename, mime_type, Constants.PK_NULL, folder);
    }

    /**
     * Opens the file read-only ("r") and returns null if the URI cannot be opened.
     */
    public static FileDescriptor getFileDescriptor(Context context, String filename, String mime_type, long id, String folder){
        FileDescriptor fd = null;
        FileFinder.filename = generateFileName(filename, id, mime_type);
        mFolder = folder;

        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = getFileContentUri(context, FileFinder.filename);
        } else {
            // Below Q, Util turns the path from getFileUrlFor, which includes the school directory
            // and folder, into a URI.
            uri = Util.generateUriFromFile(context,
                    getFileUrlFor(context, FileFinder.filename));
        }

        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            fd = pfd.getFileDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fd;
    }

    /**
     * Leaves mFolder unchanged and uses the name as given, without generateFileName.
     */
    public static Uri getFileContentUri(Context context, String filename){
        FileFinder.filename = filename;
        return getFileContentUri(context);
    }

    private static String getAppSpecificPath(Context context){
        User user = Util.getUser(context);
        // Falls back to "school" when no user is stored, giving "ssms_school"; school id 7 with
        // folder " fees " gives "ssms_7/fees".
        String school_id = String.valueOf(user != null ? user.getSchool().getId() : "school");
        String path = "ssms_" + school_id;

        return (mFolder != null && !TextUtils.isEmpty(mFolder.trim())
                ? (path + File.separator + mFolder.trim()) : path);
    }

    private static File getAppSpecificDownloadsDirectory(Context context) {
        final File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the directory is in app-specific external storage under its Downloads
            // subdirectory; earlier versions use the shared public Downloads directory.
            dir = context.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath(context));
        } else {
            dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath(context));
        }

        return dir;
    }

    private static File getFileUrlFor(Context context, final String filename){
        final File path = getAppSpecificDownloadsDirectory(context);
        return new File(path, filename);
    }
}
