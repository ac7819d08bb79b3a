/*
 * Binds the three WebviewFrag view fields to views found by ID in the inflated root, and checks
 * that each has the expected class. unbind sets them back to null and drops the target. The
 * fragment's onViewCreated depends on all three being bound.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.LorlaRel.AddMusicToVideo.R;

public class WebviewFrag_ViewBinding implements Unbinder {
  private WebviewFrag target;

  public WebviewFrag_ViewBinding(WebviewFrag target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not of the given class.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.tvNoInternet = Utils.findRequiredViewAsType(source, R.id.tvNoInternet, "field 'tvNoInternet'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebviewFrag target = this.target;
    // This throws on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.tvNoInternet = null;
    target.progressBar = null;
  }
}
