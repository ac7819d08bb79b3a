/*
 * Builds and resolves media file paths under external storage: an app folder, a temp folder inside
 * it, and time-stamped names for new video and image files. Content URIs become filesystem paths
 * by querying the media DATA column. When that column gives no local path, getPathFromUri decodes
 * the content into a temporary JPEG; otherwise it falls back to the URI's own path. Any resulting
 * path that does not exist on disk is returned as null. The video save folder comes from
 * PreferenceHelper, whose default is this class's app folder path.
 */
package com.LorlaRel.AddMusicToVideo.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    //region Members

    public final String imageExtension = ".jpg";
    public final String videoExtension = ".mp4";
    public final String audioExtension = ".mp3";

    private static FileHelper instance;

    public static FileHelper getInstance() {
        if (instance == null)
            instance = new FileHelper();

        return instance;
    }

    //endregion

    //region Constructor

    private FileHelper() {
    }

    //endregion

    //region Public methods

    public String getExternalDirectoryPath() {
        // getAppDirectory creates the folder if it is missing and returns null when it cannot, so
        // callers get null instead of a path to nothing.
        File file = getAppDirectory();
        if (file != null)
            return file.getPath();

        return null;
    }

    public File createVideoFile(Context context, String extension) {
        // A saved preference wins. Otherwise the default is the app folder path, which is itself
        // null when that folder cannot be created.
        String saveDirectoryPath = PreferenceHelper.getInstance().getSaveDirectoryPath(context);
        File appDir = saveDirectoryPath == null ? null : new File(saveDirectoryPath);

        if (appDir == null) {
            return null;
        }

        // The time stamp has one-second resolution, so two calls within the same second return the
        // same path. The extension is appended as given, so it must include its dot, as
        // videoExtension does.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(appDir.getPath() + File.separator + "Vid_" + timeStamp + extension);
    }

    /**
     * Same naming as createVideoFile, with the prefix IMG_, in the temp directory. Null when that
     * directory cannot be created.
     */
    public File createImageFile(String suffix) {
        File appDir = getTempDirectory();
        if (appDir == null) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        return new File(appDir.getPath() + File.separator + "IMG_" + timeStamp + suffix);
    }

    /**
     * imageExtension is always passed as the suffix, so any temp copy made for this intent ends in
     * .jpg.
     */
    public String getPathFromIntent(Context context, Intent intent) {
        String path = null;
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            path = getPathFromUri(context, uri, imageExtension);
        }
        return path;
    }

    public String getPathFromUri(Context context, Uri uri, String suffix) {
        String path = null;
        Cursor cursor = null;
        try {
            // A failure anywhere in the query, the column read or the temp copy lands in the catch
            // below, leaving path as it was at that point.
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            path = cursor.getString(columnIndex);
            // No local path (or a remote one): decode the content into a temporary JPEG
            if (path == null || path.startsWith("http")) {
                // createTempFile adds a generated part between "temp" and the suffix, so repeated
                // calls do not collide in the external cache dir.
                File file = File.createTempFile("temp", suffix, context.getExternalCacheDir());
                if (file != null) {
                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    // Always written as JPEG, whatever suffix was passed. Content that is no
                    // image gives no path.
                    if (bitmap != null) {
                        path = saveBitmap(bitmap, file.getAbsolutePath());
                        bitmap.recycle();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }


        // Fallback to the URI's path component; for a file URI this is the real filesystem path.
        if (path == null) {
            path = uri.getPath();
        }

        // Drops URI paths that are not real files. A null path passes through as null.
        if (path != null && !new File(path).exists()) {
            return null;
        }

        return path;
    }

    /**
     * Compresses as JPEG at quality 100, whatever extension filePath has. Returns the written
     * path, or null when opening, compressing or closing fails.
     */
    public String saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws.
                fileOutputStream.close();
            }

            return file.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getTempDirectory() {
        // The folder lies inside the app folder. mkdirs creates both levels on demand, and null
        // means it could not be created.
        File dir = new File(Environment.getExternalStorageDirectory(), "AddMusic" + File.separator + ".Temp");
        if (!dir.exists() && !dir.mkdirs())
            return null;

        return dir;
    }

    /**
     * Same lookup as getPathFromUri but without the temp-copy step. Content with no DATA path and
     * no existing URI path gives null, and so does a null intent or data.
     */
    public String getPathFromIntentData(Context context, Intent data) {
        String filePath = null;
        if (data != null && data.getData() != null) {

            Uri uri = data.getData();
            Cursor cursor = null;

            try {
                String[] projection = {MediaStore.MediaColumns.DATA};
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                filePath = cursor.getString(columnIndex);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }

            if (filePath == null) {
                filePath = uri.getPath();
            }

            if (filePath != null && !new File(filePath).exists()) {
                return null;
            }
        }

        return filePath;
    }

    public void scanMediaFile(Context context, String path) {

        // The broadcast asks the media scanner to index the file so other apps can see it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Returns false for a null path, a missing file or a failed delete.
     */
    public boolean deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        }

        return false;
    }

    //endregion

    //region Private Methods

    private File getAppDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "AddMusic");
        if (!directory.exists() && !directory.mkdirs())
            return null;

        return directory;
    }
    //endregion
}
