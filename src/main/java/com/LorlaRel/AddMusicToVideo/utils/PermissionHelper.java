/*
 * Checks for permission to write external storage and asks for it when it is missing. Below API 23
 * permissions are granted at install, so the check passes. When a request is made the method
 * returns false at once. The user's answer arrives later in the activity's
 * onRequestPermissionsResult under request code 101, so callers must retry after that.
 */
package com.LorlaRel.AddMusicToVideo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionHelper {

    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();

        return instance;
    }

    private PermissionHelper() {
    }

    private boolean hasPermission(Context context, String permission) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkStoragePermission(Context context)
    {
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The context is cast, so it must be an AppCompatActivity.
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
            return false;
        }

        return true;
    }
}
