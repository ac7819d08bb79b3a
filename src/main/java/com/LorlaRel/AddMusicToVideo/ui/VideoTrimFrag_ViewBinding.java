/*
 * Binds the VideoTrimFrag fields to views found by ID in the inflated root, and clears them again
 * on unbind. ButterKnife.bind in the fragment creates this binding, and the fragment's code then
 * depends on both fields being non-null.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.LorlaRel.AddMusicToVideo.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

public class VideoTrimFrag_ViewBinding implements Unbinder {
  private VideoTrimFrag target;

  public VideoTrimFrag_ViewBinding(VideoTrimFrag target, View source) {
    this.target = target;

    // If the ID is missing from the layout, ButterKnife's findRequired helpers throw an
    // IllegalStateException instead of leaving the field null.
    target.mVideoTrimmer = Utils.findRequiredViewAsType(source, R.id.videoTrimView, "field 'mVideoTrimmer'", K4LVideoTrimmer.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  public void unbind() {
    VideoTrimFrag target = this.target;
    // A second unbind call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTrimmer = null;
    target.progressBar = null;
  }
}
