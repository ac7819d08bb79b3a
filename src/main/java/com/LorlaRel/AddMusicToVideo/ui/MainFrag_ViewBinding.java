/*
 * Connects MainFrag's @BindView fields to views in the inflated layout and forwards clicks from
 * nine views to MainFrag.onClick, which switches on the view id. The constructor is reached
 * through ButterKnife.bind(this, rootView) in onCreateView. It looks up each id and fails with an
 * exception naming the field or method when the layout lacks that id. Click sources are kept in
 * their own fields so unbind can detach every listener, and unbind also nulls the fragment's view
 * fields; a second unbind throws.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.component.CustomVideoView;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

public class MainFrag_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private MainFrag target;

  /**
   * These references exist only so unbind can remove the click listeners.
   */
  private View viewIvPlayPause;

  private View viewProgressBarButton;

  private View viewCropMusic;

  private View viewParent;

  private View viewEditVideo;

  private View viewIvMuteA;

  private View viewIvFullA;

  private View viewIvMuteV;

  private View viewIvFullV;

  public MainFrag_ViewBinding(final MainFrag target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts; the quoted text names the field in the error
    // message if either step fails.
    target.flMain = Utils.findRequiredViewAsType(source, R.id.flMain, "field 'flMain'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", CustomVideoView.class);
    // ivPlayPause is both a field and a click source, so it is found once and then cast with
    // castView.
    view = Utils.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = Utils.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    viewIvPlayPause = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks, then passes the clicked view
    // to onClick, whose id picks the case.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.circleLoadingView = Utils.findRequiredViewAsType(source, R.id.circleLoadingView, "field 'circleLoadingView'", AnimatedCircleLoadingView.class);
    target.cont = Utils.findRequiredViewAsType(source, R.id.cont, "field 'cont'", RelativeLayout.class);
    // progressBarButton and cropMusic are plain View fields, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.progressBarButton, "field 'progressBarButton' and method 'onClick'");
    target.progressBarButton = view;
    viewProgressBarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    target.sbVolumeAudio = Utils.findRequiredViewAsType(source, R.id.sbVolumeAudio, "field 'sbVolumeAudio'", SeekBar.class);
    target.sbVolumeVideo = Utils.findRequiredViewAsType(source, R.id.sbVolumeVideo, "field 'sbVolumeVideo'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.cropMusic, "field 'cropMusic' and method 'onClick'");
    target.cropMusic = view;
    viewCropMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    // parent, editVideo and the four volume buttons have no field in MainFrag; they are bound only
    // for clicks.
    view = Utils.findRequiredView(source, R.id.parent, "method 'onClick'");
    viewParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.editVideo, "method 'onClick'");
    viewEditVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMuteA, "method 'onClick'");
    viewIvMuteA = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFullA, "method 'onClick'");
    viewIvFullA = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMuteV, "method 'onClick'");
    viewIvMuteV = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivFullV, "method 'onClick'");
    viewIvFullV = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainFrag target = this.target;
    // A second call throws instead of running on fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from keeping views after unbinding.
    target.flMain = null;
    target.videoView = null;
    target.ivPlayPause = null;
    target.progressBar = null;
    target.circleLoadingView = null;
    target.cont = null;
    target.progressBarButton = null;
    target.sbVolumeAudio = null;
    target.sbVolumeVideo = null;
    target.cropMusic = null;

    // Each listener is removed before its reference is dropped, since these fields are the only
    // handle on those views here.
    viewIvPlayPause.setOnClickListener(null);
    viewIvPlayPause = null;
    viewProgressBarButton.setOnClickListener(null);
    viewProgressBarButton = null;
    viewCropMusic.setOnClickListener(null);
    viewCropMusic = null;
    viewParent.setOnClickListener(null);
    viewParent = null;
    viewEditVideo.setOnClickListener(null);
    viewEditVideo = null;
    viewIvMuteA.setOnClickListener(null);
    viewIvMuteA = null;
    viewIvFullA.setOnClickListener(null);
    viewIvFullA = null;
    viewIvMuteV.setOnClickListener(null);
    viewIvMuteV = null;
    viewIvFullV.setOnClickListener(null);
    viewIvFullV = null;
  }
}
