/*
 * Host activity for the app's fragments. onCreate offers the rating dialog, binds the toolbar and
 * banner, loads an ad when a network is available, shows HomeFrag and empties the temporary
 * directory. handleAction records the requested action and, if storage permission is held,
 * launches the video picker or image capture; when permission is granted later,
 * onRequestPermissionsResult runs the recorded action again. In onActivityResult, results for
 * codes 201 and 204 store the video or audio path and then show MainFrag with both paths, while
 * 301 and 302 hand new audio or video to the MainFrag already shown.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.FileHelper;
import com.LorlaRel.AddMusicToVideo.utils.PermissionHelper;
import com.LorlaRel.AddMusicToVideo.utils.ShareHelper;
import com.apprating.library.dialog.RateDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends BaseActivity {

    private String videoPath;
    private String audioPath;

    /**
     * Last action passed to handleAction, kept so that a permission grant can run it again.
     */
    protected String pendingAction;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.adView)
    AdView adView;

    private FileHelper fileHelper;
    private ShareHelper shareHelper;

    /**
     * Runs only when storage permission is already held. Files directly inside the temp directory
     * are deleted before the directory itself; any exception is printed and ignored.
     */
    private void deleteTempFiles() {

        if (PermissionHelper.getInstance().checkStoragePermission(this)) {

            try {

                File tempDir = fileHelper.getTempDirectory();

                if (tempDir.exists()) {

                    if (tempDir.isDirectory()) {

                        for (File child : tempDir.listFiles()) {

                            child.delete();
                        }
                    }

                    tempDir.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null action is ignored. The action is stored before the permission check so that the grant
     * callback can run it again.
     */
    public void handleAction(String action) {

        if (action == null) return;
        pendingAction = action;

        // This check is not chained to the ones below, but no other branch matches "EDIT", so at
        // most one branch acts.
        if (action.equals("EDIT")) {

            if (PermissionHelper.getInstance().checkStoragePermission(this)) {

                shareHelper.launchVideoPicker(this);
            }
        }

        if (action.equals("CAMERA")) {

            if (PermissionHelper.getInstance().checkStoragePermission(this)) {

                fileUri = shareHelper.captureImage(this);
            }
        } else if (action.equals("ACTION_GALLERY_CREATIONS")) {

            PermissionHelper.getInstance().checkStoragePermission(this);
        }
    }

    /**
     * Shows the banner only when the caller asks for it and a network is available; in every other
     * case it is GONE.
     */
    public void setAdVisible(boolean visible) {

        if (!visible || !ShareHelper.getInstance().isNetworkAvailable(this)) {
            adView.setVisibility(View.GONE);

        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A path picked under code 201 becomes the video path. A null path ends here, and a non-OK
        // result for this code reaches the final else and returns.
        if ((requestCode == 201) && (resultCode == RESULT_OK)) {

            String mediaPath = fileHelper.getPathFromIntent(this, data);
            if (mediaPath == null) return;

            videoPath = mediaPath;

        } else if (requestCode == 204) {

            // For 204 the audio path is reset even when the result is not OK, so MainFrag is then
            // opened with a null audio path.
            audioPath = null;
            if (resultCode == RESULT_OK) {

                String mediaPath = fileHelper.getPathFromIntentData(this, data);
                if (mediaPath != null) audioPath = mediaPath;
            }

        } else if ((requestCode == 301) && (resultCode == RESULT_OK)) {

            // For 301 the volume extra defaults to 1.0 and loop to true when absent; the result is
            // dropped if MainFrag is not found under its class-name tag.
            if ((data == null) || (data.getData() == null)) return;

            // This local shadows the audioPath field, so the field keeps its value.
            String audioPath = data.getData().getPath();
            float audioVolume = data.getFloatExtra("volume", 1.0f);
            boolean loopAudio = data.getBooleanExtra("loop", true);

            if (audioPath != null) {

                MainFrag mainFrag = (MainFrag) getSupportFragmentManager().findFragmentByTag(MainFrag.class.getName());
                if (mainFrag != null) {
                    mainFrag.playWithAudio(audioPath, audioVolume, loopAudio);
                }
            }
            return;

        } else if ((requestCode == 302) && (resultCode == RESULT_OK)) {

            if ((data == null) || (data.getData() == null)) return;

            // This local shadows the videoPath field, so the field keeps its value; the new path
            // goes only to MainFrag.changeVideo.
            String videoPath = data.getData().getPath();

            if (videoPath != null) {

                MainFrag mainFrag = (MainFrag) getSupportFragmentManager().findFragmentByTag(MainFrag.class.getName());
                if (mainFrag != null) {
                    mainFrag.changeVideo(videoPath);
                }
            }
            return;

        } else {
            return;
        }

        // Reached only after a 201 result with a path, or any 204 result; every other branch
        // returns earlier.
        Bundle args = MainFrag.newArgs(videoPath, audioPath);
        showFragment(MainFrag.class.getName(), HomeFrag.class.getName(), args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new RateDialog.Builder(this, getPackageName())
                .setDefaults()
                .setThreshold(3)
                .setSupportEmail(getString(R.string.emailSupport))
                .show();

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        shareHelper = ShareHelper.getInstance();
        fileHelper = FileHelper.getInstance();

        if (!ShareHelper.getInstance().isNetworkAvailable(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // HomeFrag is shown on every onCreate, and the temporary files are cleared after it.
        showFragment(HomeFrag.class.getName(), null, null);
        deleteTempFiles();
    }

    /**
     * Codes 101, 102 and 103 are handled alike: if the first permission was granted, the pending
     * action runs again. An empty grantResults, as delivered for an interrupted request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 101:
            case 102:
            case 103:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleAction(pendingAction);
                }
                break;
        }
    }
}
