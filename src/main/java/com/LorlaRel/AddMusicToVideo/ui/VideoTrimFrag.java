/*
 * Hosts a video trimmer view for the video at the "url" argument and turns the trimmer's listener
 * callbacks into an activity result. The arguments built by newArguments are read in onCreate, so
 * url and deleteVideo are set before onViewCreated passes the video to the trimmer along with a
 * max duration of 120, the listener and a temp-directory destination. Each listener callback
 * except the no-argument a() hides the progress bar, calls d() on the trimmer, sets a result and
 * finishes the host activity. trimVideo and cancelTrim are for the host to call once the view has
 * been bound.
 */
package com.LorlaRel.AddMusicToVideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.a.d;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.base.BaseActivity;
import com.LorlaRel.AddMusicToVideo.utils.FileHelper;

public class VideoTrimFrag extends Fragment {
    @BindView(R.id.videoTrimView)
    K4LVideoTrimmer mVideoTrimmer;
    @BindView(R.id.progressBar)
    View progressBar;

    private String url;
    private boolean deleteVideo;

    /**
     * The Uri overload returns RESULT_OK with the trimmed Uri as intent data, the String overload
     * shows a toast and returns RESULT_CANCELED, and b() returns RESULT_CANCELED with no data. The
     * Uri and no-argument b() callbacks post all their view work through runOnUiThread, so
     * progressBar and mVideoTrimmer are touched on the UI thread.
     */
    private d listener = new d() {
        @Override
        public void a() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void a(Uri trimmedVideoUri) {
            // Everything below is skipped when getActivity() returns null, so the result is then neither set
            // nor delivered.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The source at url is deleted only when the caller asked for it and the
                        // raw url string differs from the trimmed Uri's path, so the output file
                        // is not deleted when both name the same file.
                        if (deleteVideo) {
                            if (!url.equals(trimmedVideoUri.getPath()))
                                FileHelper.getInstance().deleteFile(url);
                        }

                        mVideoTrimmer.d();
                        Intent intent = new Intent();
                        intent.setData(trimmedVideoUri);
                        // The result is set before finish() so the calling activity receives the
                        // trimmed Uri.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void a(final String message) {
            if (getActivity() != null) {
                // In this overload the progress bar is hidden on the calling thread, before the
                // rest is posted.
                progressBar.setVisibility(View.GONE);
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        mVideoTrimmer.d();
                        getActivity().setResult(Activity.RESULT_CANCELED, null);
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void b() {
            // With no activity attached, no result is set and nothing finishes.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    mVideoTrimmer.d();
                    getActivity().setResult(Activity.RESULT_CANCELED, null);
                    getActivity().finish();
                }
            });

        }
    };

    /**
     * The keys must match those read back in onCreate(Bundle).
     */
    public static Bundle newArguments(String url, boolean deleteVideo) {
        Bundle args = new Bundle();
        // The url is later given to Uri.parse and compared with the trimmed file's path to decide
        // on deletion.
        args.putString("url", url);
        args.putBoolean("deleteVideo", deleteVideo);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((BaseActivity) getActivity()).getSupportActionBar().show();
        ((BaseActivity) getActivity()).setBackEnabled(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = layoutInflater.inflate(R.layout.frag_video_trim, viewGroup, false);
        // This fills mVideoTrimmer and progressBar through VideoTrimFrag_ViewBinding, which
        // onViewCreated and every listener callback rely on.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoTrimmer.setMaxDuration(120);
        mVideoTrimmer.setOnTrimVideoListener(listener);
        mVideoTrimmer.setVideoURI(Uri.parse(url));
        // Without a temp directory there is nowhere to write the trim: report it as an error.
        File tempDirectory = FileHelper.getInstance().getTempDirectory();
        if (tempDirectory == null) {
            // The String callback is called directly, so missing storage shows the noStorage text,
            // returns RESULT_CANCELED and finishes the activity, and no destination is set.
            listener.a(getString(R.string.noStorage));
            return;
        }
        // A separator is appended so the destination is a directory path, for example "/data/tmp"
        // becomes "/data/tmp/".
        mVideoTrimmer.setDestinationPath(tempDirectory.getPath() + File.separator);
        mVideoTrimmer.setVideoInformationVisibility(true);
        mVideoTrimmer.e();
    }

    /**
     * Must be called only after onViewCreated, since it uses the bound mVideoTrimmer.
     */
    public void trimVideo() {
        mVideoTrimmer.a();

    }

    public void cancelTrim() {
        mVideoTrimmer.b();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle such as the one from newArguments, or this line
        // throws a NullPointerException. A missing "deleteVideo" key reads as false.
        url = getArguments().getString("url");
        deleteVideo = getArguments().getBoolean("deleteVideo");
    }

    /**
     * Undoes the setBackEnabled(true) made when the view was created.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).setBackEnabled(false);
        super.onDestroyView();
    }
}
