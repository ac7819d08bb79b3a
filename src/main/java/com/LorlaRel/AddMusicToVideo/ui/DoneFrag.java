/*
 * Plays back a finished video whose path arrives in the fragment arguments, and offers share
 * buttons for it. onCreate reads the path. onViewCreated reads the video's width, height and
 * rotation, waits for the first layout pass of flMain, and starts loading the video, which plays
 * once it is prepared. After that layout pass, flMain is resized to the largest box with the
 * video's aspect ratio that fits the measured space. Taps on the video, the play/pause icon or the
 * parent view toggle playback, share taps play a pulse animation before handing the path to
 * ShareHelper, and onPause and onResume save and restore the playback position.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.AnimationHelper;
import com.LorlaRel.AddMusicToVideo.utils.Callback;
import com.LorlaRel.AddMusicToVideo.utils.ShareHelper;

import java.io.IOException;

public class DoneFrag extends Fragment {

    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.flMain)
    View flMain;

    private String videoPath;

    /**
     * Playback position captured by onPause. Zero means there is nothing to restore, so onResume
     * skips the seek, and it resets the field to zero after using it.
     */
    private int savedPosition;
    /**
     * Video dimensions as displayed, swapped in onViewCreated when the stream is rotated by 90 or
     * 270 degrees; computeFitSize takes the aspect ratio from them.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Size of flMain measured by awaitLayout after its first layout pass.
     */
    private Point layoutSize;

    private ShareHelper shareHelper;
    private AnimationHelper animationHelper;

    /**
     * Starts playback as soon as preparation finishes, so the video plays without a tap once
     * loadVideo has set the path, and refreshes the icon to match.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            try {

                videoView.start();
                updatePlayPauseIcon();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * At completion the video is no longer playing, so the icon returns to the play drawable.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            updatePlayPauseIcon();
        }
    };

    /**
     * Defers sizing until the view has been laid out, because getWidth and getHeight are zero
     * before that. The listener removes itself on its first call, so later layout passes,
     * including the one caused by setLayoutParams in applyLayoutSize, do not resize again. The
     * removal method depends on the API level because removeOnGlobalLayoutListener exists only
     * from Jelly Bean.
     */
    private void awaitLayout(final View view) {

        if (view == null) return;
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    layoutSize = new Point(view.getWidth(), view.getHeight());
                    applyLayoutSize(layoutSize);
                }
            });
        }
    }

    /**
     * setVideoPath starts preparation asynchronously; playback begins in preparedListener, not
     * here. Any exception is logged and swallowed, leaving the view without a video.
     */
    private void loadVideo() {

        try {

            videoView.setVideoPath(videoPath);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Picks pause or start from the current state, then refreshes the icon, which reads isPlaying
     * again.
     */
    private void togglePlayPause() {

        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }

        updatePlayPauseIcon();
    }

    private void updatePlayPauseIcon() {

        // Resource 0 clears the image, so the icon is visible only while the video is not playing.
        ivPlayPause.setImageResource(videoView.isPlaying() ? 0 : R.drawable.selector_play);
    }

    /**
     * Plays the pulse on the tapped button and runs the share action only in the animation's
     * callback. The ids here must match the share ids that onClick routes to this method. The
     * generic share passes null where the service-specific ones pass the video view.
     */
    private void dispatchShareClick(View view) {

        animationHelper.playPulse(view, new Callback() {
            @Override
            public void onResult(Object param) {

                switch (view.getId()) {

                    case R.id.share:
                        shareHelper.shareFile(getActivity(), videoPath, null);
                        break;

                    case R.id.sharewhatsapp:
                        shareHelper.shareToWhatsapp(getActivity(), videoPath, videoView);
                        break;

                    case R.id.shareInsta:
                        shareHelper.shareToInstagram(getActivity(), videoPath, videoView);
                        break;

                    case R.id.shareFacebook:
                        shareHelper.shareToFacebook(getActivity(), videoPath, videoView);
                        break;

                    case R.id.shareTwitter:
                        shareHelper.shareToTwitter(getActivity(), videoPath, videoView);
                        break;
                }
            }
        });
    }

    /**
     * Fits the video inside the layout and keeps its aspect ratio. Example: a 1920x1080 video in a
     * 1080x1500 layout gives an aspect of 1.778, width 1080 and height 607, which fits. In a
     * 1080x500 layout the height of 607 exceeds 500, so the height becomes 500 and the width 888.
     * Results are truncated to whole pixels.
     */
    private Point computeFitSize(Point videoSize, Point layoutSize) {

        float videoAspect = (float) videoSize.x / (float) videoSize.y;

        // scale width to fit
        float outputWidth = layoutSize.x;
        float outputHeight = outputWidth / videoAspect;

        // scale height to fit instead
        if (outputHeight > layoutSize.y) {
            outputHeight = layoutSize.y;
            outputWidth = outputHeight * videoAspect;
        }

        return new Point((int) outputWidth, (int) outputHeight);
    }

    public static Bundle createArguments(String videoPath) {

        Bundle args = new Bundle();
        // onCreate reads the path back under this same key.
        args.putString("videoPath", videoPath);

        return args;
    }

    /**
     * Called from the layout listener once flMain has a size; it resizes flMain itself, so the
     * container shrinks to the fitted video box.
     */
    public void applyLayoutSize(Point layoutSize) {

        Point fitSize = computeFitSize(new Point(videoWidth, videoHeight), layoutSize);

        // apply video size
        ViewGroup.LayoutParams layoutParams = flMain.getLayoutParams();
        layoutParams.width = fitSize.x;
        layoutParams.height = fitSize.y;

        flMain.setLayoutParams(layoutParams);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities above
     * it are finished instead of a new instance being stacked on top.
     */
    public void returnToHome() {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments built by createArguments; the path is read under the same key.
        videoPath = getArguments().getString("videoPath");

        shareHelper = ShareHelper.getInstance();
        animationHelper = AnimationHelper.getInstance();
    }

    /**
     * Single click handler for every bound button and for taps on the video. While a pulse
     * animation runs, every click is ignored, so a second tap during the pulse does nothing.
     * ivPlayPause and parent toggle playback, and the five share ids go through
     * dispatchShareClick.
     */
    @OnClick
    protected void onClick(View view) {

        if (animationHelper.animating) return;

        switch (view.getId()) {

            case R.id.ivPlayPause:
            case R.id.parent:
                togglePlayPause();
                break;

            case R.id.share:
            case R.id.sharewhatsapp:
            case R.id.shareInsta:
            case R.id.shareFacebook:
            case R.id.shareTwitter:
                dispatchShareClick(view);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // retrieve video media info
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Width, height and rotation are read here, before layout, so applyLayoutSize already has
        // the dimensions when the layout listener fires.
        retriever.setDataSource(videoPath);
        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // handle apparent rotation
        int rotationDeg = 0;
        // The rotation key is read only from Jelly Bean MR1 on; on earlier versions rotation stays
        // 0 and the stored dimensions are used as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotationDeg = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A 90 or 270 degree rotation shows the frames sideways, so width and height trade places:
        // a 1920x1080 stream rotated 90 degrees displays as 1080x1920.
        if ((rotationDeg == 90) || (rotationDeg == 270)) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        // apply layout size
        awaitLayout(flMain);

        // Listeners are attached before loadVideo so the prepared callback is in place when
        // preparation finishes.
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.requestFocus();

        loadVideo();
        // Every touch on the video is consumed; each finger lift counts as a click on the
        // play/pause icon, so it goes through onClick and its animation guard.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    onClick(ivPlayPause);
                }

                return true;
            }
        });
    }

    /**
     * Shows the action bar titled with the share string and enables back before inflating;
     * ButterKnife.bind then fills the bound views and click handlers through DoneFrag_ViewBinding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getSupportActionBar().show();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.share);
        ((BaseActivity) getActivity()).setBackEnabled(true);

        View view = inflater.inflate(R.layout.frag_done, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the position saved in onPause; a saved value of zero means playback starts from
        // the beginning.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
            savedPosition = 0;
        }

        updatePlayPauseIcon();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stored before pausing so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Turns off the back navigation that onCreateView enabled.
     */
    @Override
    public void onDestroyView() {

        ((BaseActivity) getActivity()).setBackEnabled(false);
        super.onDestroyView();
    }
}
