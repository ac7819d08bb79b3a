/*
 * Connects HomeFrag to its layout. The constructor stores adView and gives the new-project and
 * privacy policy buttons debouncing click listeners that forward to HomeFrag.onClick. unbind,
 * allowed once, clears the ad field and detaches both listeners.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.AddMusicToVideo.R;
import com.google.android.gms.ads.AdView;

public class HomeFrag_ViewBinding implements Unbinder {

    /**
     * Fragment being bound; null after unbind, so a second unbind throws.
     */
    private HomeFrag target;

    private View viewNewProject;
    private View viewPrivacyPolicy;

    /**
     * Each findRequiredView call throws if its id is absent from source.
     */
    public HomeFrag_ViewBinding(final HomeFrag target, View source) {
        this.target = target;

        View view;
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
        view = Utils.findRequiredView(source, R.id.btnNewProject, "method 'onClick'");
        viewNewProject = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        viewPrivacyPolicy = Utils.findRequiredView(source, R.id.btnPrivacyPolicy, "method 'onClick'");
        viewPrivacyPolicy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clearing target first marks the binding as done before the fields and listeners are
     * released.
     */
    @Override
    public void unbind() {
        HomeFrag target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adView = null;

        viewNewProject.setOnClickListener(null);
        viewNewProject = null;
        viewPrivacyPolicy.setOnClickListener(null);
        viewPrivacyPolicy = null;
    }
}
