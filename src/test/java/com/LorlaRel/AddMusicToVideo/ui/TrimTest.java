/*
 * Drives the trim screen end to end under Robolectric, using real ffmpeg through TestMedia. Each
 * test starts MainActivity with storage permission, opens the editor on a generated video, taps
 * the edit button and builds SubActivity from the intent MainActivity started for result. The
 * tests cover a real cut, the cancel menu item, a file that is not a video, and external storage
 * where no folder can be made. Each one checks the result code, and where there is one, the
 * resulting file or the latest toast.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.LorlaRel.AddMusicToVideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * Trimming the editor's video in SubActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    /**
     * Set by openTrimmer for every test; trim keeps the started request so its result can be
     * handed back to MainActivity.
     */
    private MainActivity activity;
    private MainFrag editor;
    private ShadowActivity.IntentForResult trim;
    private SubActivity trimmer;

    private void openTrimmer(File video) {
        activity = TestMedia.startWithStorage();
        editor = TestMedia.openEditor(activity, video);
        TestMedia.click(activity.findViewById(R.id.editVideo));
        trim = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(302, trim.requestCode);
        assertEquals(VideoTrimFrag.class.getName(), trim.intent.getAction());
        // Robolectric records the started activity but does not launch it, so SubActivity is built
        // and set up by hand from the captured intent.
        trimmer = Robolectric.buildActivity(SubActivity.class, trim.intent).setup().get();
    }

    @Test
    public void trimCutsTheChosenRangeAndTheEditorSwitchesToIt() throws Exception {
        File video = TestMedia.video("long.mp4", 4, true);
        openTrimmer(video);
        VideoTrimFrag frag = (VideoTrimFrag) trimmer.getSupportFragmentManager().findFragmentByTag(VideoTrimFrag.class.getName());
        // Child 3 is the end bar, because the trimmer view adds the video, the info text, the
        // start bar and then the end bar.
        SeekBar end = (SeekBar) frag.mVideoTrimmer.getChildAt(3);
        // The bars count milliseconds of the 4000 ms that describe() registered, so 2000 cuts the
        // first two seconds; with a key frame every second the start stays at 0.
        end.setProgress(2000);

        shadowOf(trimmer).clickMenuItem(R.id.action_trim);
        // The cut runs on a background thread and posts its result to the main looper, so the
        // looper is advanced until the activity finishes.
        TestMedia.waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        File cut = new File(shadowOf(trimmer).getResultIntent().getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AddMusic/.Temp"), cut.getParentFile());
        // The 0.15 s tolerance allows for the cut falling on sample boundaries; the source keeps
        // its full 4 s.
        assertEquals(2.0, TestMedia.duration(cut), 0.15);
        assertEquals(4.0, TestMedia.duration(video), 0.15);

        // Delivers the trimmer's result as MainActivity would get it; the editor must then play
        // the cut file.
        shadowOf(activity).receiveResult(trim.intent, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        assertEquals(cut.getPath(), shadowOf(editor.videoView).getVideoPath());
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        openTrimmer(TestMedia.video("clip.mp4", 1, false));
        shadowOf(trimmer).clickMenuItem(R.id.action_cancel);
        // Runs what the cancel posted before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trimmer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
    }

    @Test
    public void brokenVideoShowsTheErrorAndReturnsNothing() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not a video at all");
        }
        // The shadow retriever reports a 3 s video, so the trimmer opens normally and the failure
        // only shows once the cut reads the file itself.
        TestMedia.describe(broken, 320, 240, 0, 3000);
        openTrimmer(broken);
        shadowOf(trimmer).clickMenuItem(R.id.action_trim);
        TestMedia.waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void noTempFolderShowsTheErrorAndReturnsNothing() throws Exception {
        File video = TestMedia.video("clip.mp4", 1, false);
        // Storage moves below a plain file only after the video exists, so the video is still
        // readable but the temp folder cannot be created.
        TestMedia.storageWithoutFolders();
        openTrimmer(video);
        // The trimmer finishes during setup, without the trim item ever being tapped.
        assertTrue(trimmer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertEquals(trimmer.getString(R.string.noStorage), ShadowToast.getTextOfLatestToast());
    }
}
