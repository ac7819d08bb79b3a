/*
 * Shows the page at the "url" argument in a WebView and hides the activity's action bar. onCreate
 * reads the url from the bundle built by newArguments. onViewCreated then checks connectivity
 * through ShareHelper. With no network it shows the tvNoInternet text and loads nothing. Otherwise
 * it configures the WebView, shows the progress bar until the page reports 100 percent progress,
 * and loads the url.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.utils.ShareHelper;

public class WebviewFrag extends Fragment {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.tvNoInternet)
    TextView tvNoInternet;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private String url;

    public static Bundle newArguments(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        View root = layoutInflater.inflate(R.layout.frag_webview, viewGroup, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The early return leaves the WebView unconfigured and the progress bar in its layout
        // state.
        if (!ShareHelper.getInstance().isNetworkAvailable(getActivity())) {
            tvNoInternet.setVisibility(View.VISIBLE);
            return;
        }

        tvNoInternet.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar is hidden only at exactly 100, so a page that never finishes loading
                // leaves it visible.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with an initial scale of 1 percent opens the page zoomed out as far as
        // the WebView allows, and built-in zoom lets the user zoom in.
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be a bundle carrying "url", as newArguments builds, or this line
        // throws a NullPointerException.
        url = getArguments().getString("url");
    }
}
