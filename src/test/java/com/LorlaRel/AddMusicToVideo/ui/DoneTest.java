/*
 * Robolectric tests of DoneFrag hosted in SubActivity, started the same way
 * BaseActivity.openFragment would start it. The intent's action is the fragment class name, and
 * its extras come from DoneFrag.createArguments. openDone clears FileProvider's static cache and
 * writes a test video under external storage through TestMedia. It then builds the activity and
 * finds the fragment by its class-name tag. Each test then checks one path: toggling playback, the
 * generic share, sharing to a specific app, or the done menu item.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;

import com.LorlaRel.AddMusicToVideo.R;

import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The done screen on a finished video: playback, sharing and the way home.
 */
@RunWith(RobolectricTestRunner.class)
public class DoneTest {

    private File video;
    private SubActivity sub;
    private DoneFrag done;

    @Before
    public void openDone() throws Exception {
        // FileProvider keeps its roots across tests; each test has its own external storage.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The path relative to storage is what the share test expects the content URI's path to
        // end with.
        video = TestMedia.video("AddMusic/Vid_done.mp4", 1, true);
        // The activity from startWithStorage only serves as the intent's context here; calling it
        // first prepares storage before SubActivity is built.
        Intent intent = new Intent(TestMedia.startWithStorage(), SubActivity.class)
                .setAction(DoneFrag.class.getName()).putExtras(DoneFrag.createArguments(video.getPath()));
        // setup runs the lifecycle up to resume and visible, so the fragment transaction has run
        // before the lookup below.
        sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        done = (DoneFrag) sub.getSupportFragmentManager().findFragmentByTag(DoneFrag.class.getName());
    }

    @Test
    public void playsTheVideoAndTogglesPlayback() {
        assertEquals(video.getPath(), shadowOf(done.videoView).getVideoPath());
        // The shadow VideoView never prepares on its own, so firing its prepared listener by hand
        // is what starts playback.
        shadowOf(done.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(done.videoView.isPlaying());
        // While the video plays the icon has no drawable; after the pause tap it becomes
        // selector_play.
        assertNull(done.ivPlayPause.getDrawable());
        TestMedia.click(done.ivPlayPause);
        assertFalse(done.videoView.isPlaying());
        assertEquals(R.drawable.selector_play, shadowOf(done.ivPlayPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareOpensAChooserWithTheFileProviderUri() {
        TestMedia.click(sub.findViewById(R.id.share));
        // The share button must start a chooser that wraps the real send intent.
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("com.LorlaRel.AddMusicToVideo.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/AddMusic/Vid_done.mp4"));
    }

    @Test
    public void appShareGoesToTheInstalledAppElseSaysItIsMissing() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is installed, so its button starts an intent aimed at it, while the
        // other three buttons find nothing.
        shadowOf(sub.getPackageManager()).installPackage(whatsapp);
        TestMedia.click(sub.findViewById(R.id.sharewhatsapp));
        assertEquals("com.whatsapp", shadowOf(sub).getNextStartedActivity().getPackage());

        // buttons[i] is expected to show messages[i] when its app is missing.
        int[] buttons = {R.id.shareInsta, R.id.shareFacebook, R.id.shareTwitter};
        int[] messages = {R.string.instagram_not_installed, R.string.facebook_not_installed, R.string.twitter_not_installed};
        for (int i = 0; i < buttons.length; i++) {
            TestMedia.click(sub.findViewById(buttons[i]));
            // No activity starts; instead the message appears as text somewhere in the window's
            // view tree, which TestMedia.texts collects.
            assertNull(shadowOf(sub).getNextStartedActivity());
            assertTrue(TestMedia.texts(sub.getWindow().getDecorView()).contains(sub.getString(messages[i])));
        }
    }

    @Test
    public void doneItemReturnsHome() {
        // Goes through BaseActivity.onOptionsItemSelected, which calls DoneFrag.returnToHome.
        shadowOf(sub).clickMenuItem(R.id.action_done);
        Intent home = shadowOf(sub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the started MainActivity drop the activities above an existing instance
        // of it, such as this SubActivity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
