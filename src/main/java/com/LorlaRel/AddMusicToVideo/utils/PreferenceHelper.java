/*
 * Gives singleton access to the app's private shared preferences file and exposes the folder where
 * new videos are saved.
 */
package com.LorlaRel.AddMusicToVideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static PreferenceHelper instance;
    private final String prefsFileName = "SHARED_PREF";
    private final String firstLaunchKey = "IS_FIRST_LAUNCH";
    private final String stayShootingKey = "STAY_SHOOTING";
    private final String blurBgKey = "BLUR_BG";
    private final String saveDirectoryKey = "SAVE_DIRECTORY_PATH";
    private final String colorKey = "COLOR";
    private final String purchasedKey = "PURCHASED";

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }

        return instance;
    }

    private PreferenceHelper() {
    }

    /**
     * Every call looks up the same file name, so all reads share one store.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public String getSaveDirectoryPath(Context context)
    {
        // The default argument is evaluated on every call, even when a saved path exists, so each
        // call runs getAppDirectory and creates the app folder if it is missing. The result is
        // null when nothing is saved and that folder cannot be made.
        return getPrefs(context).getString(saveDirectoryKey,
                FileHelper.getInstance().getExternalDirectoryPath());
    }

}
