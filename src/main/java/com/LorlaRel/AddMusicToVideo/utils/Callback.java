/*
 * A one-method result hook; AnimationHelper passes null when a pulse ends.
 */
package com.LorlaRel.AddMusicToVideo.utils;

public interface Callback {
    void onResult(Object result);
}
