package com.LorlaRel.AddMusicToVideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.h;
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
import com.LorlaRel.AddMusicToVideo.helper.FileHelper;

public class VideoTrimFrag extends h {
    @BindView
    K4LVideoTrimmer mVideoTrimmer;
    @BindView
    View progressBar;

    private String url;
    private boolean deleteVideo;

    private d listener = new d() {
        @Override
        public void a() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void a(Uri cuttedAudioUri) {
            // Everything below is skipped when g() returns null, so the result is then neither set
            // nor delivered.
            if (g() != null) {
                // Posted through runOnUiThread so the view and result updates run on the UI
                // thread.
                g().runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (deleteVideo) {
                            // The source is deleted only when deleteVideo was requested and the
                            // trimmed file is not that same path. A trim that returned its input
                            // therefore does not remove its own output.
                            if (!url.equals(cuttedAudioUri.getPath()))
                                FileHelper.getInstance().deleteFile(url);
                        }

                        mVideoTrimmer.d();
                        Intent intent = new Intent();
                        intent.setData(cuttedAudioUri);
                        g().setResult(Activity.RESULT_OK, intent);
                        g().r_();
                    }
                });
            }
        }

        @Override
        public void a(final String message) {
            if (g() != null) {
                // Unlike the other callbacks, the progress bar is hidden here before posting, on
                // the calling thread.
                progressBar.setVisibility(View.GONE);
                g().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(g(), message, Toast.LENGTH_SHORT).show();
                        mVideoTrimmer.d();
                        g().setResult(Activity.RESULT_CANCELED, null);
                        g().r_();
                    }
                });
            }
        }

        @Override
        public void b() {
            if (g() == null) return;
            g().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    mVideoTrimmer.d();
                    g().setResult(Activity.RESULT_CANCELED, null);
                    g().r_();
                }
            });

        }
    };

    /**
     * The keys must match those read back in f(Bundle).
     */
    public static Bundle newArguments(String url, boolean deleteVideo) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("deleteVideo", deleteVideo);
        return args;
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((BaseActivity) g()).h().b();
        ((BaseActivity) g()).c(true);

        View root = layoutInflater.inflate(R.layout.frag_video_trim, viewGroup, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        mVideoTrimmer.setMaxDuration(120);
        mVideoTrimmer.setOnTrimVideoListener(listener);
        mVideoTrimmer.setVideoURI(Uri.parse(url));
        // The trailing separator lets file names be appended directly to the temp directory path.
        mVideoTrimmer.setDestinationPath(FileHelper.getInstance().getTempDirectory().getPath() + File.separator);
        mVideoTrimmer.setVideoInformationVisibility(true);
        mVideoTrimmer.e();
    }

    public void trimVideo() {
        mVideoTrimmer.a();

    }

    public void cancelTrim() {
        mVideoTrimmer.b();
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        // url is expected to be non-null. It is parsed for the trimmer and, when deleteVideo is
        // true, compared in the completion callback.
        url = c().getString("url");
        deleteVideo = c().getBoolean("deleteVideo");
    }

    /**
     * Undoes the c(true) made when the view was created.
     */
    @Override
    public void t() {
        ((BaseActivity) g()).c(false);
        super.t();
    }
}
