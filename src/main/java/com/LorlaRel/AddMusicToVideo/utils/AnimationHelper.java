/*
 * Plays a one-shot 200 ms pulse animation on a view through the YoYo library and keeps one public
 * flag saying whether a pulse is running. The flag belongs to the single shared instance, so
 * pulses running at the same time on different views share it, and the first one to end or be
 * cancelled clears it. The callback receives null, and only on a normal end.
 */
package com.LorlaRel.AddMusicToVideo.utils;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationHelper {

    public boolean animating;
    private static AnimationHelper instance;

    public static AnimationHelper getInstance() {
        if (instance == null)
            instance = new AnimationHelper();

        return instance;
    }

    private AnimationHelper() {
    }

    public void playPulse(View view, Callback callback) {

        YoYo.with(Techniques.Pulse)
                .duration(200)
                .repeat(0)
                .withListener(new PulseListener(callback))
                .playOn(view);
    }

    private class PulseListener implements Animator.AnimatorListener {

        private Callback callback;

        public PulseListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel clears the flag but does not call the callback.
            animating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            if(callback != null)
                callback.onResult(null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    }
}
