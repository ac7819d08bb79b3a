/*
 * Robolectric tests of MainActivity's launch and of what its home screen buttons and handleAction
 * lead to. Most tests build a fresh activity with setupActivity; those that need files use
 * TestMedia.startWithStorage. Network loss is set through the ConnectivityManager shadow before
 * the activity is built, because the banners and the privacy page depend on it once they are
 * shown. The rate-prompt test shows that the launch count carries over between activity instances
 * within one test.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The app's start and what the home screen and MainActivity's other actions lead to. start() is
 * what the README's start command runs: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Home screen shows:");
        // Prints every text found under the container, which is what the home screen shows, as the
        // start command's output.
        for (String text : TestMedia.texts(activity.findViewById(R.id.container))) {
            System.out.println("  [" + text + "]");
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
        assertTrue(activity.findViewById(R.id.btnNewProject).isShown());
        assertTrue(activity.findViewById(R.id.btnPrivacyPolicy).isShown());
        // Home runs full screen with the action bar hidden.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The activity's own banner stays gone; the banner shown is the one in the home layout
        // inside the container.
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertTrue(activity.findViewById(R.id.container).findViewById(R.id.adView).isShown());
    }

    private static void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to the code that checks it.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutNetworkNoBannerShows() {
        noNetwork();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.container).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void ratePromptShowsOnTheThirdLaunch() {
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MainActivity.class);
        // No dialog after two launches; the third launch shows it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startClearsOldTempFiles() throws Exception {
        // Created in the temp directory before launch; the launch in startWithStorage must delete
        // both the file and its folder.
        File old = new File(FileHelper.getInstance().getTempDirectory(), "IMG_old.mp3");
        assertTrue(old.createNewFile());
        TestMedia.startWithStorage();
        assertFalse(old.exists());
        assertFalse(old.getParentFile().exists());
    }

    private static SubActivity openPrivacyPolicy() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestMedia.click(activity.findViewById(R.id.btnPrivacyPolicy));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        // The privacy button opens WebviewFrag in SubActivity, named through the intent action.
        assertEquals(WebviewFrag.class.getName(), intent.getAction());
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    @Test
    public void privacyPolicyLoadsItsPage() {
        SubActivity sub = openPrivacyPolicy();
        WebView page = sub.findViewById(R.id.webView);
        assertEquals(sub.getString(R.string.privacyPolicyUrl), shadowOf(page).getLastLoadedUrl());
        // When online, the notice stays gone and the policy URL is loaded, and SubActivity's
        // banner is gone too.
        assertEquals(View.GONE, sub.findViewById(R.id.tvNoInternet).getVisibility());
        assertEquals(View.GONE, sub.adView.getVisibility());
    }

    @Test
    public void privacyPolicyWithoutNetworkShowsOnlyTheNotice() {
        noNetwork();
        SubActivity sub = openPrivacyPolicy();
        assertTrue(sub.findViewById(R.id.tvNoInternet).isShown());
        // When offline, no URL is loaded at all.
        assertNull(shadowOf((WebView) sub.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void audioResultOpensTheEditorWithThatMusic() throws Exception {
        MainActivity activity = TestMedia.startWithStorage();
        TestMedia.openEditor(activity, TestMedia.video("clip.mp4", 1, false));
        File music = TestMedia.audio(new File(activity.getExternalCacheDir(), "m"), "a.mp3", 2);
        // Request code 204 delivers music to the open editor.
        activity.onActivityResult(204, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        TestMedia.idle();
        MainFrag editor = (MainFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A merge before the video is prepared does not start, so the progress bar stays hidden.
        shadowOf(activity).clickMenuItem(R.id.action_merge);
        assertFalse(editor.progressBar.isShown());
        // Once the video is prepared, the music chosen through 204 plays.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        TestMedia.idle();
        assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(editor, "audioPlayer")).isPlaying());
    }

    @Test
    public void cameraInsertsAnImageRowAndStartsTheCapture() {
        MainActivity activity = TestMedia.startWithStorage();
        // CAMERA inserts a new image row titled New_Picture and passes its URI as the capture
        // output, with request code 202.
        activity.handleAction("CAMERA");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri row = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is a row under the external images table.
        assertTrue(row.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("New_Picture", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.TITLE));
    }

    @Test
    public void galleryCreationsAsksForStorage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Gallery creations also needs storage first, through the same 101 request as a new
        // project.
        activity.handleAction("ACTION_GALLERY_CREATIONS");
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
