/*
 * A VideoView that tells an optional listener when start or pause is called, and that can set
 * volume through a MediaPlayer supplied from outside. The listener is called only after the
 * superclass call returns. setVolume does nothing until setMediaPlayer has been given a player.
 */
package com.LorlaRel.AddMusicToVideo.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {


    /**
     * Stays null until setMediaPlayer is called; the view never obtains a player by itself.
     */
    private MediaPlayer mediaPlayer;
    private PlayPauseListener playPauseListener;

    /**
     * Both shorter constructors chain to the three-argument one, with null attributes and style 0.
     */
    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null)
            playPauseListener.onPause();
    }

    public void setVolume(float volume) {
        // The same value goes to both channels, so 0.5f sets left and right to 0.5f.
        if (mediaPlayer != null)
            mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null)
            playPauseListener.onPlay();
    }

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }
}
