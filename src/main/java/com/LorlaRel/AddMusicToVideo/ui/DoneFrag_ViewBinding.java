/*
 * Connects DoneFrag to its inflated layout. The constructor looks up flMain, videoView and
 * ivPlayPause by id, stores them in the fragment's fields, and gives the play/pause icon, the
 * parent view and the five share buttons debouncing click listeners that forward to
 * DoneFrag.onClick. The clickable views are kept in fields so unbind can detach their listeners.
 * unbind works only once: it clears the fragment's view fields and listeners so the fragment stops
 * referencing the old layout.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.AddMusicToVideo.R;

public class DoneFrag_ViewBinding implements Unbinder {

    /**
     * Fragment being bound. It is set to null by unbind, which is how a second unbind is detected.
     */
    private DoneFrag target;

    /**
     * Views that received click listeners, kept so that unbind can remove those listeners.
     */
    private View viewIvPlayPause;
    private View viewParent;
    private View viewShare;
    private View viewShareInsta;
    private View viewShareWhatsapp;
    private View viewShareFacebook;
    private View viewShareTwitter;

    /**
     * findRequiredView throws when an id is missing from source, and the quoted text names the
     * field or method in that error. DebouncingOnClickListener filters rapid repeated clicks
     * before calling doClick.
     */
    public DoneFrag_ViewBinding(final DoneFrag target, View source) {
        this.target = target;

        View view;
        target.flMain = Utils.findRequiredView(source, R.id.flMain, "field 'flMain'");
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
        // ivPlayPause is both a field and a click target, so one lookup serves both; castView
        // checks that it is an ImageView.
        view = Utils.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onClick'");
        target.ivPlayPause = Utils.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
        viewIvPlayPause = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The parent view and the share buttons are only click targets, so no fragment field
        // receives them.
        viewParent = Utils.findRequiredView(source, R.id.parent, "method 'onClick'");
        viewParent.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewShare = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
        viewShare.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewShareInsta = Utils.findRequiredView(source, R.id.shareInsta, "method 'onClick'");
        viewShareInsta.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewShareWhatsapp = Utils.findRequiredView(source, R.id.sharewhatsapp, "method 'onClick'");
        viewShareWhatsapp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewShareFacebook = Utils.findRequiredView(source, R.id.shareFacebook, "method 'onClick'");
        viewShareFacebook.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewShareTwitter = Utils.findRequiredView(source, R.id.shareTwitter, "method 'onClick'");
        viewShareTwitter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clears target first so that a repeated call throws, then nulls the fragment's view fields
     * and detaches every listener.
     */
    @Override
    public void unbind() {
        DoneFrag target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flMain = null;
        target.videoView = null;
        target.ivPlayPause = null;

        viewIvPlayPause.setOnClickListener(null);
        viewIvPlayPause = null;
        viewParent.setOnClickListener(null);
        viewParent = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewShareInsta.setOnClickListener(null);
        viewShareInsta = null;
        viewShareWhatsapp.setOnClickListener(null);
        viewShareWhatsapp = null;
        viewShareFacebook.setOnClickListener(null);
        viewShareFacebook = null;
        viewShareTwitter.setOnClickListener(null);
        viewShareTwitter = null;
    }
}
