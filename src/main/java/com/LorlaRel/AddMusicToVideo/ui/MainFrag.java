/*
 * Lets the user preview a video with a chosen music track and then merge the two into a new MP4.
 * The video plays in videoView while a separate MediaPlayer plays the music, and the play/pause,
 * prepared and completion listeners keep the two in step. Two seek bars set each volume as
 * progress divided by 100. On merge, startMerge first joins enough copies of the music to cover
 * the video when looping is on, then mixAndSave hands both files and both volumes to AudioMixer.
 * Progress callbacks feed the circle view, and reaching 100 percent opens DoneFrag with the output
 * path.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import mixer.AudioMixer;
import mixer.MixerCallback;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.FileHelper;
import com.LorlaRel.AddMusicToVideo.component.CustomVideoView;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.ringdroid.RingdroidSelectActivity;

public class MainFrag extends Fragment {
    @BindView(R.id.flMain)
    FrameLayout flMain;
    @BindView(R.id.videoView)
    CustomVideoView videoView;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.progressBar)
    View progressBar;
    @BindView(R.id.circleLoadingView)
    AnimatedCircleLoadingView circleLoadingView;
    @BindView(R.id.cont)
    RelativeLayout cont;
    @BindView(R.id.progressBarButton)
    View progressBarButton;
    @BindView(R.id.sbVolumeAudio)
    SeekBar sbVolumeAudio;
    @BindView(R.id.sbVolumeVideo)
    SeekBar sbVolumeVideo;
    @BindView(R.id.cropMusic)
    View cropMusic;

    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume; 0 means there
     * is nothing to restore.
     */
    private int savedPosition;
    /**
     * Music file to mix; null when none was chosen or loading it failed, and replaced by the
     * joined file after a looping concat.
     */
    private String audioPath;
    private String videoPath;
    /**
     * Output file of the latest mix, set in mixAndSave before AudioMixer starts; ProgressRunnable
     * opens DoneFrag only when it is non-null.
     */
    private String mergedPath;
    private FileHelper fileHelper;
    private MediaPlayer audioPlayer;
    /**
     * Volumes as seek-bar progress divided by 100, so 45 gives 0.45; they are applied to the
     * players live and also passed to AudioMixer.mix.
     */
    private float audioVolume;
    private float videoVolume;
    private Handler handler;
    /**
     * Set once DoneFrag is opened, so a repeated 100 percent callback can't open it twice;
     * onResume clears it.
     */
    private boolean doneShown;
    private boolean loopAudio;
    /**
     * First laid-out size of flMain, recorded by waitForLayout.
     */
    private Point containerSize;
    /**
     * Displayed video size, with width and height swapped for a 90 or 270 degree rotation.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * A single shared instance that updateProgress creates on first use and reuses after that.
     */
    private ProgressRunnable progressRunnable;
    private Toast exitToast;
    /**
     * True between a first back press and its reset; a second press while it is true leaves the
     * screen.
     */
    private boolean exitPending;

    /**
     * Pushes percent into the circle view on the UI thread; at exactly 100 it waits 4000 ms and
     * then opens DoneFrag.
     */
    private class ProgressRunnable implements Runnable {
        private int percent;

        @Override
        public void run() {
            circleLoadingView.setPercent(percent);
            if (percent == 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay.
                        if (getActivity() == null) {
                            return;
                        }
                        // mergedPath shows a mix was started, and doneShown stops a second 100
                        // callback from opening another DoneFrag.
                        if (mergedPath != null && !doneShown) {
                            progressBar.setVisibility(View.GONE);
                            doneShown = true;
                            ((BaseActivity) getActivity()).openFragment(DoneFrag.class.getName(), DoneFrag.createArguments(mergedPath));
                        }
                    }
                }, 4000);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Resize container by video aspect ratio
    // ----------------------------------------------------------------------
    private Point fitSize(Point currentPoint, Point maxPoint) {
        // Fills the full width first and derives the height from the aspect ratio; if that height
        // is too tall, it fills the height instead. For 1920x1080 into 1080x1920 the ratio is
        // 1.78, which gives 1080x607; for 1080x1920 into 1080x1000, h of 1920 exceeds 1000, so the
        // result is 562x1000.
        float scaleRatio = (float) currentPoint.x / (float) currentPoint.y;
        float w = maxPoint.x;
        float h = w / scaleRatio;
        if (h > maxPoint.y) {
            h = maxPoint.y;
            w = h * scaleRatio;
        }
        // Casting truncates toward zero, so the result never exceeds maxPoint.
        return new Point((int) w, (int) h);
    }

    /**
     * These keys must match the ones read in onCreate().
     */
    public static Bundle newArgs(String videoPath, String audioPath) {
        Bundle args = new Bundle();
        args.putString("pathVid", videoPath);
        args.putString("pathAud", audioPath);
        return args;
    }

    // ----------------------------------------------------------------------
    // Loop audio if audio shorter than video duration
    // ----------------------------------------------------------------------
    private String buildConcatCommand(String inputPath, int n, String outputPath) {
        // Produces an FFmpeg-style argument string: the input repeated n times, one [i:a] label
        // per copy, and a concat filter with no video stream and one audio stream. For a.mp3, n 3
        // and o.mp3 this gives -i a.mp3 -i a.mp3 -i a.mp3 -filter_complex
        // [0:a][1:a][2:a]concat=n=3:v=0:a=1 o.mp3.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("-i ");
            sb.append(inputPath);
            sb.append(" ");
        }
        sb.append("-filter_complex ");
        for (int i = 0; i < n; i++) {
            sb.append("[");
            sb.append(i);
            sb.append(":a]");
        }
        sb.append("concat=n=");
        sb.append(n);
        sb.append(":v=0:a=1 ");
        sb.append(outputPath);
        return sb.toString();
    }

    private void loadVideo() {
        // Exceptions are only logged, so callers carry on; playback starts later from
        // preparedListener.
        try {
            videoView.setVideoPath(videoPath);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    private void updatePlayIcon() {
        // Resource 0 clears the image, so the play icon shows only while the video is paused.
        ivPlayPause.setImageResource(videoView.isPlaying() ? 0 : R.drawable.selector_play);
    }

    /**
     * Does nothing until audioPlayer exists, because its duration decides how many copies to join.
     */
    private void startMerge() {
        if (audioPath == null || audioPlayer == null) return;
        showProgress();

        // Both durations are in milliseconds, and copies is how many back-to-back copies of the
        // music cover the video: a 25000 ms video over a 10000 ms track gives ceil(2.5) = 3.
        final float audioLength = audioPlayer.getDuration();
        float videoLength = videoView.getDuration();
        int copies = (int) Math.ceil(videoLength / audioLength);
        // When one copy is enough, or looping is off, the original track is mixed directly.
        if (copies > 1 && loopAudio) {
            File audioOutFile = fileHelper.createImageFile(".mp3");
            // Without an output file for the joined track, the merge ends in the failure state.
            if (audioOutFile == null) {
                showFailure();
                return;
            }
            final String audioOutPath = audioOutFile.getPath();
            AudioMixer.runCommand(buildConcatCommand(audioPath, copies, audioOutPath), (long) videoLength, new MixerCallback() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks may arrive off the UI thread, so the path swap and the mix
                            // are posted to it; after the swap, audioPath names the joined file.
                            audioPath = audioOutPath;
                            mixAndSave(videoPath, audioPath);
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Concat progress is only logged; the circle keeps the 0 that showProgress set
                    // until mixing reports.
                    int p = (int) (progress * 100);
                    if (p > 100) {
                        p = 0;
                    }
                    Log.d("onProgress", String.valueOf(p));
                }

                @Override
                public void onFailure() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailure();
                        }
                    });
                }
            });

        } else {
            mixAndSave(videoPath, audioPath);
        }
    }

    private void showProgress() {
        // Setup runs only when the overlay is not yet visible, so the second call that mixAndSave
        // makes right after startMerge only resets the percentage to 0.
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBarButton.setVisibility(View.GONE);
            for (int i = 0; i < circleLoadingView.getChildCount(); i++) {
                View view = circleLoadingView.getChildAt(i);
                if (view instanceof TextView) {
                    circleLoadingView.removeView(view);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            circleLoadingView.a();
        }
        updateProgress(0);
    }

    private void showFailure() {
        // The overlay stays up with progressBarButton visible; tapping that button hides both,
        // through onClick.
        circleLoadingView.c();
        progressBarButton.setVisibility(View.VISIBLE);
    }

    private void waitForLayout(final View view) {
        if (view == null) return;
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            // Registers a one-shot listener: on the first global layout it takes the view's own
            // size as the bounding box and resizes flMain to the video's aspect ratio.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener first stops the resize, which causes a new layout,
                        // from running again. removeOnGlobalLayoutListener exists from API 16, and
                        // older releases only have removeGlobalOnLayoutListener.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    containerSize = new Point(view.getWidth(), view.getHeight());
                    resizeFrame(containerSize);
                }
            });
        }
    }

    // ----------------------------------------------------------------------
    // Start audio mix
    // ----------------------------------------------------------------------
    private void mixAndSave(String videoFile, String audioFile) {
        // Runs directly or after a concat; each call creates a new output file and overwrites
        // mergedPath.
        showProgress();
        File mergedFile = fileHelper.createVideoFile(getActivity(), ".mp4");
        if (mergedFile == null) {
            showFailure();
            return;
        }
        mergedPath = mergedFile.getPath();
        // The volumes are read at call time, so seek-bar changes after this point don't affect the
        // output.
        AudioMixer.mix(videoFile, audioFile, mergedPath, videoVolume, audioVolume, new MixerCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                // Scanning runs on the callback's thread; only the circle view call is posted to
                // the UI thread.
                fileHelper.scanMediaFile(getActivity(), mergedPath);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circleLoadingView.b();
                    }
                });
                Log.d("onSuccess", "onSuccess");
            }

            @Override
            public void onProgress(float progress) {
                if (getActivity() == null) {
                    return;
                }
                // Fractions become whole percents, so 0.37 gives 37. Values above 100 drop to 0,
                // and exactly 100 starts the DoneFrag hand-off in ProgressRunnable.
                int p = (int) (progress * 100);
                if (p > 100) {
                    p = 0;
                }
                updateProgress(p);
                Log.d("onProgress", String.valueOf(p));
            }

            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailure();
                    }
                });
                Log.d("onFailure", "onFailure");
            }
        });
    }

    /**
     * Must be called while getActivity() is non-null; the callbacks check this first. Quick calls may
     * collapse into one run that shows the last value.
     */
    private void updateProgress(int p) {
        if (progressRunnable == null) {
            progressRunnable = new ProgressRunnable();
        }
        progressRunnable.percent = p;
        // runOnUiThread runs the runnable at once when already on the UI thread and otherwise
        // posts it.
        getActivity().runOnUiThread(progressRunnable);
    }

    // ----------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().show();
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).setMainFragmentShown(true);
        // setMainFragmentShown(true) above is paired with false in onDestroyView.
        View rootView = inflater.inflate(R.layout.frag_main, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public void resizeFrame(Point maxPoint) {
        // Sets flMain to the largest box with the video's aspect ratio that fits maxPoint;
        // waitForLayout calls it once the layout is known.
        Point p = fitSize(new Point(videoWidth, videoHeight), maxPoint);
        ViewGroup.LayoutParams params = flMain.getLayoutParams();
        params.width = p.x;
        params.height = p.y;
        flMain.setLayoutParams(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Size and rotation are read from the file's metadata before the layout listener is
        // registered, so resizeFrame has them when that listener fires.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int videoRotation;
        // Rotation metadata is read only from API 17; earlier releases assume no rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } else {
            videoRotation = 0;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A 90 or 270 degree rotation shows the stored frame sideways, so 1920x1080 with rotation
        // 90 becomes 1080x1920.
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        waitForLayout(flMain);

        // Listeners are set before loadVideo so the prepared callback reaches preparedListener.
        videoView.setPlayPauseListener(playPauseListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.requestFocus();
        loadVideo();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener consumes every event and toggles playback on finger up, going
                // through onClick so the toggle is ignored while the progress overlay shows.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onClick(ivPlayPause);
                }
                return true;
            }
        });

        // ----------------------------------------------------------------------
        // Volume mixing
        // ----------------------------------------------------------------------
        sbVolumeAudio.setProgress(100);
        // The bars stay disabled until the matching player is prepared. The listener is attached
        // after setProgress, so these starting values do not fire it. They match the defaults set
        // in onCreate().
        sbVolumeAudio.setEnabled(false);
        sbVolumeAudio.setOnSeekBarChangeListener(seekBarListener);

        sbVolumeVideo.setProgress(0);
        sbVolumeVideo.setEnabled(false);
        sbVolumeVideo.setOnSeekBarChangeListener(seekBarListener);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
            float v = (float) value / 100;
            // Audio bar changes are ignored while no music player exists, so audioVolume keeps its
            // value.
            if (seekBar == sbVolumeAudio && audioPlayer != null) {
                audioVolume = v;
                audioPlayer.setVolume(audioVolume, audioVolume);
            } else if (seekBar == sbVolumeVideo) {
                videoVolume = v;
                videoView.setVolume(videoVolume);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private CustomVideoView.PlayPauseListener playPauseListener = new CustomVideoView.PlayPauseListener() {
        @Override
        public void onPlay() {
            // CustomVideoView reports play and pause here so the music follows the video; the
            // isPlaying checks avoid a second start or pause.
            if (audioPlayer != null && !audioPlayer.isPlaying()) {
                audioPlayer.start();
            }
        }

        @Override
        public void onPause() {
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                // Runs each time videoView finishes preparing, including after changeVideo. It
                // hands the player to videoView, applies the current video volume and starts
                // playback.
                videoView.setMediaPlayer(mediaPlayer);
                videoView.setVolume(videoVolume);
                videoView.start();
                // The music player is built only the first time, or after onDestroyView released
                // it; later video reloads keep the existing player.
                if (audioPlayer == null) {
                    prepareAudioPlayer();
                }
                updatePlayIcon();
                // The video bar is enabled only now that a player exists to take the volume.
                sbVolumeVideo.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void playWithAudio(String newAudioPath, float volume, boolean loop) {
        // Restarts both tracks from 0 and rebuilds the music player. audioVolume is set before
        // setProgress, so the new player gets it even though the listener reaches only the old
        // player; a volume of 0.8 puts the bar at 80.
        loopAudio = loop;
        audioVolume = volume;
        sbVolumeAudio.setProgress((int) (audioVolume * 100));
        audioPath = newAudioPath;
        savedPosition = 0;
        videoView.seekTo(savedPosition);
        videoView.start();
        prepareAudioPlayer();
    }

    /**
     * The previous player is stopped and released before a new one is made. If loading fails, the
     * player is released, the music is dropped and the audio bar stays disabled.
     */
    public void prepareAudioPlayer() {
        if (audioPath == null) return;
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        audioPlayer = new MediaPlayer();
        // Volume is applied before preparing so the track starts at audioVolume.
        audioPlayer.setVolume(audioVolume, audioVolume);
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                audioPlayer.start();
                // A fresh player does not loop unless loopAudio is set.
                if (loopAudio) {
                    audioPlayer.setLooping(true);
                }
                sbVolumeAudio.setEnabled(true);
            }
        });
        try {
            audioPlayer.setDataSource(audioPath);
            // prepare() is synchronous, so an unreadable file surfaces as an exception here.
            audioPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            audioPlayer.release();
            audioPlayer = null;
            audioPath = null;
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When the video ends, the music is paused and rewound so the next play starts both
            // from the beginning; music that has already stopped is left alone.
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
                audioPlayer.seekTo(0);
            }
            updatePlayIcon();
        }
    };

    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.cropMusic:
                // Picking music, trimming and toggling playback are blocked while the merge
                // overlay is visible.
                if (progressBar.isShown()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), RingdroidSelectActivity.class);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Started through the activity, so the activity's onActivityResult receives
                // request code 301.
                getActivity().startActivityForResult(intent, 301);
                break;

            // The trim screen's result comes back through BaseActivity with request code 302.
            case R.id.editVideo:
                if (progressBar.isShown()) {
                    return;
                }
                ((BaseActivity) getActivity()).openFragmentForResult(VideoTrimFrag.class.getName(), VideoTrimFrag.newArguments(videoPath, false), 302);
                break;

            case R.id.parent:
            case R.id.ivPlayPause:
                if (progressBar.isShown()) {
                    return;
                }
                togglePlayback();
                break;

            case R.id.progressBarButton:
                // Dismisses the failure state that showFailure leaves.
                progressBarButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;

            case R.id.ivMuteA:
                // Setting a bar fires seekBarListener, which applies the volume; the audio bar has
                // effect only while a music player exists.
                sbVolumeAudio.setProgress(0);
                break;
            case R.id.ivFullA:
                sbVolumeAudio.setProgress(100);
                break;
            case R.id.ivMuteV:
                sbVolumeVideo.setProgress(0);
                break;
            case R.id.ivFullV:
                sbVolumeVideo.setProgress(100);
                break;
        }
    }

    public void changeVideo(String newVideoPath) {
        // Swaps the video and rewinds the music; videoView's prepared callback then restarts
        // playback and keeps the existing music player.
        videoPath = newVideoPath;
        if (audioPlayer != null) {
            audioPlayer.seekTo(0);
        }
        loadVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getArguments().getString("pathVid");
        audioPath = getArguments().getString("pathAud");
        handler = new Handler();
        fileHelper = FileHelper.getInstance();
        // Defaults: music at full volume, video muted, looping on.
        audioVolume = 1;
        videoVolume = 0;
        loopAudio = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows DoneFrag to open again after the user returns here.
        doneShown = false;
        if (savedPosition != 0) {
            // The position saved in onPause() is restored only if it still lies within the video.
            if (videoView.getDuration() >= savedPosition) {
                videoView.seekTo(savedPosition);
            }
            // Cleared so a later resume doesn't seek again.
            savedPosition = 0;
        }
        updatePlayIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing; a saved 0 is treated the same as nothing saved.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    private void togglePlayback() {
        // Only the video is started or paused here; the music follows through playPauseListener.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        updatePlayIcon();
    }

    public void onMergeClicked() {
        // Ignored while a merge is running. Without music it shows a prompt and opens the picker
        // instead of merging, and it pauses playback before the merge starts.
        if (progressBar.isShown()) {
            return;
        }
        if (audioPath == null) {
            Toast.makeText(getActivity(), R.string.addMusic, Toast.LENGTH_SHORT).show();
            onClick(cropMusic);
            return;
        }
        if (videoView.isPlaying()) {
            togglePlayback();
        }
        startMerge();
    }

    public void handleBackPress() {
        if (exitToast == null) {
            exitToast = Toast.makeText(getActivity(), R.string.pressBackAgainToExit, Toast.LENGTH_SHORT);
        }
        exitToast.show();
        // Double-press exit: the first press sets exitPending, and a second press before
        // resetExitRunnable clears it pops the back stack. Each press also posts its own reset
        // 2000 ms later.
        if (exitPending) {
            getFragmentManager().popBackStack();
        } else {
            exitPending = true;
        }
        handler.postDelayed(resetExitRunnable, 2000);
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).setMainFragmentShown(false);
        // preparedListener makes the music player again when the view is created again.
        if (audioPlayer != null) {
            // The field is nulled so that preparedListener rebuilds the player and startMerge
            // treats it as absent.
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    /**
     * Posted by handleBackPress to end the double-press window.
     */
    private Runnable resetExitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };
}
