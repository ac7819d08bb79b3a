/*
 * Hosts a single screen chosen by the intent's action, which carries a fragment class name, and
 * passes the intent extras along as that screen's arguments. A banner ad loads only when the
 * network is available and the screen is not WebviewFrag; otherwise the ad view is removed from
 * layout. The options menu then shows the done items for DoneFrag or the trim items for
 * VideoTrimFrag.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.ShareHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SubActivity extends BaseActivity {
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private String action;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar starts hidden; screens that want it, such as MainFrag, show it
        // themselves.
        getSupportActionBar().hide();
        action = getIntent().getAction();
        Bundle args = getIntent().getExtras();

        if (ShareHelper.getInstance().isNetworkAvailable(this) && !action.equals(WebviewFrag.class.getName())) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        showFragment(this.action, null, args);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (action.equals(DoneFrag.class.getName())) {
            setDoneMenuVisible(true);
        } else if (action.equals(VideoTrimFrag.class.getName())) {
            setTrimMenuVisible(true);
        }
        return true;
    }
}
