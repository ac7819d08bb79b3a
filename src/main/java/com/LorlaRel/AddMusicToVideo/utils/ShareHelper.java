/*
 * Starts other apps through intents: a video picker, the camera writing into a new media store
 * image entry, and send intents for a video file. A send goes either to one named package or
 * through a system chooser. The per-app share methods first check that the target package is
 * installed, otherwise show a short Snackbar, and return whether sharing was attempted. Picker and
 * camera results come back to the calling activity's onActivityResult under request codes 201 and
 * 202. Those two calls cast the context, so it must be an AppCompatActivity.
 */
package com.LorlaRel.AddMusicToVideo.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.LorlaRel.AddMusicToVideo.R;

import java.io.File;

public class ShareHelper {

    private static ShareHelper instance;

    public final String photoFolder = "Photos";
    public final String videoFolder = "Videos";
    public final String musicFolder = "Music";
    public final String appsFolder = "Apps";
    public final String filesFolder = "Files";

    public static ShareHelper getInstance() {
        if (instance == null)
            instance = new ShareHelper();

        return instance;
    }

    private ShareHelper() {
    }

    public void launchVideoPicker(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The cast sits inside the try. A context that is not an activity throws
        // ClassCastException, which is caught, and no picker opens.
        try {
            ((AppCompatActivity) context).startActivityForResult(intent, 201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareFile(Context context, String path, String packageName) {

        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            File file = new File(path);
            // The authority is the app package name plus ".fileProvider" and must match a declared
            // FileProvider. A path outside that provider's configured roots makes getUriForFile
            // throw IllegalArgumentException, which is not among the exceptions caught here.
            final Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));

            // With a package the intent goes straight to that app. If the app has no matching
            // activity, the resulting ActivityNotFoundException is caught below.
            if (packageName != null) {
                shareIntent.setPackage(packageName);
                context.startActivity(shareIntent);
                return;
            }

            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_using)));

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Uri captureImage(Context context) {

        // An image row is inserted first so the camera writes the full-size photo to that URI. The
        // caller reads the photo back from the returned URI.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New_Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, context.getString(R.string.app_name));
        Uri imageUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            ((AppCompatActivity) context).startActivityForResult(intent, 202);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return imageUri;
    }

    /**
     * True means the package was found and shareFile was called. shareFile can still fail quietly
     * inside its own catch. The three methods below follow the same pattern with other package
     * names.
     */
    public boolean shareToWhatsapp(Context context, String videoPath, View view) {

        if (isAppInstalled(context, "com.whatsapp")) {
            shareFile(context, videoPath, "com.whatsapp");
            return true;
        } else {
            showSnackbar(view, context.getString(R.string.whatsapp_not_installed));
            return false;
        }

    }

    public boolean shareToTwitter(Context context, String videoPath, View view) {

        if (isAppInstalled(context, "com.twitter.android")) {
            shareFile(context, videoPath, "com.twitter.android");
            return true;
        } else {
            showSnackbar(view, context.getString(R.string.twitter_not_installed));
            return false;
        }

    }

    public boolean shareToFacebook(Context context, String videoPath, View view) {

        if (isAppInstalled(context, "com.facebook.katana")) {
            shareFile(context, videoPath, "com.facebook.katana");
            return true;
        } else {
            showSnackbar(view, context.getString(R.string.facebook_not_installed));
            return false;
        }

    }

    public boolean shareToInstagram(Context context, String videoPath, View view) {

        if (isAppInstalled(context, "com.instagram.android")) {
            shareFile(context, videoPath, "com.instagram.android");
            return true;
        } else {
            showSnackbar(view, context.getString(R.string.instagram_not_installed));
            return false;
        }

    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used.
     */
    public boolean isAppInstalled(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * A null view skips the message silently.
     */
    public void showSnackbar(View view, String text) {
        if (view != null)
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Returns false for a null context, for no active network (getActiveNetworkInfo returns null),
     * or for any exception.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            if (context != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
