/*
 * Robolectric tests of choosing music in the editor and merging it into the video, with the merged
 * file checked by a real ffprobe run. openEditor prepares a three-second clip, with or without a
 * sound stream. pickMusic goes through the music picker activity on request code 301 and feeds its
 * result back. It then clears the started activities, so merge sees only what the merge itself
 * starts. merge clicks the merge item, waits for the background work to start the done screen, and
 * checks the file's folder, name, streams and length. The failure tests check the progress overlay
 * and its button instead.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.LorlaRel.AddMusicToVideo.R;
import com.ringdroid.RingdroidSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Music for the video, and the merge of both into a new file.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    private MainActivity activity;
    private MainFrag editor;

    /** The editor on a prepared 3 s video. */
    private void openEditor(boolean withSound) throws Exception {
        activity = TestMedia.startWithStorage();
        editor = TestMedia.openEditor(activity, TestMedia.video("clip.mp4", 3, withSound));
        // The shadow view reports 3000 ms, the length the merged file is expected to have later.
        shadowOf(editor.videoView).setDuration(3000);
        // Firing the prepared listener by hand starts playback, because the shadow never prepares
        // on its own.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    /** The music picker lists the Music folder; the file picked plays, looped, with the video. */
    private void pickMusic(File music) {
        TestMedia.click(editor.cropMusic);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(301, pick.requestCode);
        assertEquals(RingdroidSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the same intent, so it sees the request's extras.
        RingdroidSelectActivity picker = Robolectric.buildActivity(RingdroidSelectActivity.class, pick.intent).setup().get();
        ListView list = picker.getListView();
        // Creates the list rows so that item 0 can be clicked; with one file in the Music folder,
        // item 0 is that file.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Clears whatever the result started, so merge's wait sees only the done screen's intent.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static File musicFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    @Test
    public void pickedMusicPlaysLoopedWithTheVideo() throws Exception {
        openEditor(true);
        File music = TestMedia.audio(musicFolder(), "tune.mp3", 1);
        pickMusic(music);
        MediaPlayer player = ReflectionHelpers.getField(editor, "audioPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001);
        // The player plays the picked file's own path.
        assertEquals(DataSource.toDataSource(music.getPath()), shadowOf(player).getDataSource());
    }

    /** Merges the picked music into the editor's video; returns the intent that opens the done screen. */
    private Intent merge() throws Exception {
        // The merge item goes through BaseActivity to MainFrag.onMergeClicked, which shows the
        // progress bar at once.
        shadowOf(activity).clickMenuItem(R.id.action_merge);
        assertTrue(editor.progressBar.isShown());

        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] done = new Intent[1];
        // Polls from the test thread until the background merge starts the done screen; the
        // one-slot array lets the lambda keep the intent.
        TestMedia.waitFor(() -> (done[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(DoneFrag.class.getName(), done[0].getAction());
        File merged = new File(done[0].getStringExtra("videoPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AddMusic"), merged.getParentFile());
        // The name is Vid_ followed by eight digits, an underscore and six digits, then .mp4.
        assertTrue(merged.getName().matches("Vid_\\d{8}_\\d{6}\\.mp4"));
        // csv=p=0 prints one codec type per line, so the file must have exactly one video stream
        // followed by one audio stream.
        assertEquals("video\naudio", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", merged.getPath()));
        // Within 0.2 s of the 3 s video, because the music is cut or padded to the video's length.
        assertEquals(3.0, TestMedia.duration(merged), 0.2);
        return done[0];
    }

    @Test
    public void mergeLoopsShortMusicWritesTheVideoAndOpensTheDoneScreen() throws Exception {
        openEditor(true);
        pickMusic(TestMedia.audio(musicFolder(), "short.mp3", 1));
        Intent done = merge();
        File merged = new File(done.getStringExtra("videoPath"));
        // audioPath now holds the looped copy rather than the picked file: the one-second tune
        // repeated into a temporary mp3 about 3 s long.
        String looped = ReflectionHelpers.getField(editor, "audioPath");
        assertTrue(looped.endsWith(".mp3") && looped.contains(".Temp"));
        assertEquals(3.0, TestMedia.duration(new File(looped)), 0.2);

        // The media shadows need the merged file described before DoneFrag can show it.
        TestMedia.describe(merged, 320, 240, 0, 3000);
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, done).setup().get();
        DoneFrag doneFrag = (DoneFrag) sub.getSupportFragmentManager().findFragmentByTag(DoneFrag.class.getName());
        assertEquals(merged.getPath(), shadowOf(doneFrag.videoView).getVideoPath());
    }

    @Test
    public void silentVideoGetsTheMusicAlone() throws Exception {
        // A video with no sound stream must still give a video and an audio stream, with the audio
        // coming from the music alone.
        openEditor(false);
        pickMusic(TestMedia.audio(musicFolder(), "long.mp3", 5));
        merge();
    }

    @Test
    public void unreadableMusicShowsTheFailureUntilDismissed() throws Exception {
        openEditor(true);
        File broken = new File(musicFolder(), "broken.mp3");
        musicFolder().mkdirs();
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not a sound");
        }
        // Registers the broken file as playable with the media shadows, so picking and preview
        // succeed and only the merge fails on its bytes.
        TestMedia.playable(broken, 5000);
        pickMusic(broken);
        shadowOf(activity).clickMenuItem(R.id.action_merge);
        // On failure the button appears while the progress bar stays, and no done screen starts.
        TestMedia.waitFor(() -> editor.progressBarButton.getVisibility() == View.VISIBLE);
        assertTrue(editor.progressBar.isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the button dismisses the overlay.
        TestMedia.click(editor.progressBarButton);
        assertFalse(editor.progressBar.isShown());
    }

    /** No music, then music that cannot be loaded: either way the merge asks for music. */
    @Test
    public void mergeWithoutMusicThatLoadsAsksForMusic() throws Exception {
        openEditor(true);
        File unloadable = TestMedia.audio(musicFolder(), "unsupported.mp3", 1);
        // The shadow player throws for this path, so the music never loads and every merge has to
        // ask again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unloadable.getPath()), new IOException("unsupported"));
        // Round 0 has no music; round 1 has the unloadable file picked in round 0.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_merge);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.addMusic), ShadowToast.getTextOfLatestToast());
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(301, pick.requestCode);
            assertEquals(RingdroidSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertFalse(editor.progressBar.isShown());
            pickMusic(unloadable);
        }
    }

    /** Without a save folder, or a temp folder for the looped music, the merge shows its failure. */
    @Test
    public void mergeWithoutStorageFoldersShowsTheFailure() throws Exception {
        openEditor(true);
        File music = TestMedia.audio(musicFolder(), "short.mp3", 1);
        // After the music file exists, storage is replaced by one without the folders the merge
        // writes into.
        TestMedia.storageWithoutFolders();
        // With loop false only the save folder is needed; with loop true the temp folder for
        // looped music is needed as well.
        for (boolean loop : new boolean[]{false, true}) {
            // Delivers the music result directly with the loop extra, without going through the
            // picker.
            activity.onActivityResult(301, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)).putExtra("loop", loop));
            shadowOf(activity).clickMenuItem(R.id.action_merge);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, editor.progressBarButton.getVisibility());
            // Dismissing the failure resets the overlay for the next round.
            TestMedia.click(editor.progressBarButton);
        }
    }
}
