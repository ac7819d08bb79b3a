/*
 * Start screen with a new-project button, a privacy policy button and its own banner ad. While its
 * view exists, the window is fullscreen, the action bar is hidden and the activity's banner is
 * hidden; onDestroyView reverses the window flags and the banner. This fragment's banner loads an
 * ad only when ShareHelper reports a network, and is otherwise removed from the layout. A
 * new-project tap asks MainActivity to run the "EDIT" action, and a privacy tap opens WebviewFrag
 * with the policy URL string.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.ShareHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HomeFrag extends Fragment {

    @BindView(R.id.adView)
    AdView adView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casts assume the host is a MainActivity, which is also a BaseActivity. "EDIT" is the action
     * that MainActivity.handleAction matches to launch the video picker.
     */
    @OnClick
    void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnNewProject:
                ((MainActivity) getActivity()).handleAction("EDIT");
                break;

            case R.id.btnPrivacyPolicy:
                ((BaseActivity) getActivity()).openFragment(WebviewFrag.class.getName(),
                        WebviewFrag.newArguments(getString(R.string.privacyPolicyUrl)));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fullscreen and the hidden activity banner hold only while this screen is shown. onDestroyView
        // reverses both.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, and onDestroyView sets it, so it
        // must be cleared here for fullscreen to take effect.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).setAdVisible(false);

        View view = inflater.inflate(R.layout.frag_home, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a network the ad view is set to GONE, so it takes no space and no ad request is
        // made.
        if (!ShareHelper.getInstance().isNetworkAvailable(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroyView() {

        // Reverses onCreateView: FLAG_FORCE_NOT_FULLSCREEN keeps the screen decorations visible,
        // and the activity banner is shown again if the network allows.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        ((MainActivity) getActivity()).setAdVisible(true);
        super.onDestroyView();
    }
}
