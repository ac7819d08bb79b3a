/*
 * Robolectric tests of MainFrag, the editor hosted by MainActivity. openPlaying builds the state
 * most tests share. Storage is ready, and the editor is open on a two-second clip. The video's
 * prepared listener is fired by hand with a MediaPlayer the test keeps for volume checks. Music
 * then arrives as a result on request code 301 with a volume extra, and the editor's private
 * audioPlayer is read back by reflection. The tests drive touches, seek bars, buttons and back
 * presses, and check both players, the play/pause icon and the container. The new-project tests
 * start from a bare activity to cover the storage request, the video picker and a gallery that
 * gives content only.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.LorlaRel.AddMusicToVideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

/**
 * The editor: opened by a new project, its preview, the two volumes, and leaving it with back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private MainActivity activity;
    private MainFrag editor;
    /**
     * The player handed to the video's prepared listener; its shadow records the volumes the
     * editor sets on it.
     */
    private MediaPlayer videoPlayer;
    /**
     * The editor's own music player, read by reflection once the music result has been handled.
     */
    private MediaPlayer musicPlayer;

    /** The editor on a playing video, with the music chosen at 75 % volume. */
    private void openPlaying() throws Exception {
        activity = TestMedia.startWithStorage();
        editor = TestMedia.openEditor(activity, TestMedia.video("clip.mp4", 2, true));
        videoPlayer = new MediaPlayer();
        // The shadow VideoView never prepares on its own; this call starts playback and gives the
        // editor a player to set volumes on.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(videoPlayer);
        File music = TestMedia.audio(Environment.getExternalStorageDirectory(), "song.mp3", 5);
        // 301 is the music request code; the 0.75 volume extra later shows up as seek bar progress
        // 75 and as a player volume of 0.75.
        activity.onActivityResult(301, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)).putExtra("volume", 0.75f));
        // Lets work posted to the main looper by the result run before audioPlayer is read.
        shadowOf(Looper.getMainLooper()).idle();
        musicPlayer = ReflectionHelpers.getField(editor, "audioPlayer");
    }

    @Test
    public void newProjectAsksForStorageThenOpensThePickedVideoSizedByItsRotation() throws Exception {
        // A plain setup without storage granted, so the button has to ask for permission first.
        activity = Robolectric.setupActivity(MainActivity.class);
        TestMedia.click(activity.findViewById(R.id.btnNewProject));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // The next started activity, if any, is not the video picker, because permission has not
        // been granted yet.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        // Granting in the shadow application and then delivering the result mirrors the user
        // accepting the dialog.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 201 is the request code for picking a video.
        assertEquals(201, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        File video = TestMedia.video("portrait.mp4", 1, false);
        // A 90-degree rotation turns the 1920 by 1080 frame into a portrait, so the
        // width-to-height ratio must come out as 1080 to 1920.
        TestMedia.describe(video, 1920, 1080, 90, 1000);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(Looper.getMainLooper()).idle();
        editor = (MainFrag) activity.getSupportFragmentManager().findFragmentByTag(MainFrag.class.getName());
        assertEquals(video.getPath(), shadowOf(editor.videoView).getVideoPath());
        ViewGroup.LayoutParams size = editor.flMain.getLayoutParams();
        assertTrue(size.height > 0);
        // For example, a height of 1600 needs a width of 1600 * 1080 / 1920 = 900, within 1.
        assertEquals(size.height * 1080 / 1920, size.width, 1);
    }

    /** A gallery that gives its videos as content only, with no file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before
         * setupContentProvider.
         */
        static File video;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void videoGivenAsContentThatIsNoImageOpensNothing() throws Exception {
        // With invalid image data disallowed, decoding a stream that is not an image fails, which
        // is the case this test drives.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Gallery.video = TestMedia.video("clip.mp4", 1, false);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity = TestMedia.startWithStorage();
        TestMedia.click(activity.findViewById(R.id.btnNewProject));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The URI points at the Gallery provider registered above, so the picked video exists only
        // as content.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/1")));
        shadowOf(Looper.getMainLooper()).idle();
        // No editor is added for content that cannot be decoded.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainFrag.class.getName()));
    }

    @Test
    public void tapTogglesPlaybackAndIconAndTheMusicFollows() throws Exception {
        openPlaying();
        assertTrue(editor.videoView.isPlaying());
        assertTrue(musicPlayer.isPlaying());
        assertNull(editor.ivPlayPause.getDrawable());

        // An ACTION_UP on the video view toggles playback like a tap on the icon, and both players
        // pause together.
        editor.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(editor.videoView.isPlaying());
        assertFalse(musicPlayer.isPlaying());
        assertEquals(R.drawable.selector_play, shadowOf(editor.ivPlayPause.getDrawable()).getCreatedFromResId());

        TestMedia.click(editor.ivPlayPause);
        assertTrue(editor.videoView.isPlaying());
        assertTrue(musicPlayer.isPlaying());

        // Advancing the looper by one second lets the shadow music player move past position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(musicPlayer.getCurrentPosition() > 0);
        // When the video ends, the music stops and is rewound to 0.
        shadowOf(editor.videoView).getOnCompletionListener().onCompletion(videoPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(musicPlayer.isPlaying());
        assertEquals(0, musicPlayer.getCurrentPosition());
    }

    @Test
    public void barsAndButtonsSetBothVolumes() throws Exception {
        openPlaying();
        assertEquals(75, editor.sbVolumeAudio.getProgress());
        assertEquals(0.75f, shadowOf(musicPlayer).getLeftVolume(), 0.001);
        // Once music is chosen, the video's own sound starts at 0.
        assertEquals(0f, shadowOf(videoPlayer).getLeftVolume(), 0.001);

        // Seek bar progress is a percent, so 40 becomes 0.4.
        editor.sbVolumeVideo.setProgress(40);
        assertEquals(0.4f, shadowOf(videoPlayer).getLeftVolume(), 0.001);
        // The full and mute buttons jump to 1 and 0; checking the right channel shows that both
        // channels are set.
        clickAndIdle(R.id.ivFullV);
        assertEquals(1f, shadowOf(videoPlayer).getRightVolume(), 0.001);
        clickAndIdle(R.id.ivMuteV);
        assertEquals(0f, shadowOf(videoPlayer).getRightVolume(), 0.001);

        clickAndIdle(R.id.ivMuteA);
        assertEquals(0f, shadowOf(musicPlayer).getLeftVolume(), 0.001);
        clickAndIdle(R.id.ivFullA);
        assertEquals(1f, shadowOf(musicPlayer).getRightVolume(), 0.001);
        editor.sbVolumeAudio.setProgress(30);
        assertEquals(0.3f, shadowOf(musicPlayer).getLeftVolume(), 0.001);
    }

    private void clickAndIdle(int id) {
        TestMedia.click(activity.findViewById(id));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheEditor() throws Exception {
        openPlaying();
        // The first press shows the press-again toast and stays in the editor.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pressBackAgainToExit), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a new first press and
        // the editor stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(editor, activity.getSupportFragmentManager().findFragmentById(R.id.container));

        // Only 1500 ms after the last press, still inside the window, so this press leaves for
        // HomeFrag and releases the music player, leaving it in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(musicPlayer).getState());
    }
}
