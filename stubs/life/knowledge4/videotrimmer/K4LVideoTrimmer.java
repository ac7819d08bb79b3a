// Stand-in for the video trimmer library's view: the video with two seek bars for the start and
// end of the cut; the cut itself is done with isoparser on a background thread.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

import life.knowledge4.videotrimmer.a.d;

public class K4LVideoTrimmer extends LinearLayout {

    private final VideoView videoView;
    private final TextView info;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri source;
    private String destinationPath;
    private int maxDurationMs;
    private d listener;

    /**
     * Two plain SeekBars stand in for the library's range bar over a strip of frame thumbnails;
     * nothing here draws thumbnails.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        info = new TextView(context);
        addView(info);
        startBar = new SeekBar(context);
        addView(startBar);
        endBar = new SeekBar(context);
        addView(endBar);
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(d listener) {
        this.listener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Both bars span the whole video in ms; the end starts at the longest allowed cut.
     */
    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uri.getPath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int durationMs = duration == null ? 0 : Integer.parseInt(duration);
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(0);
        endBar.setProgress(Math.min(durationMs, maxDurationMs));
    }

    /**
     * Shows the loaded video at the start of the cut.
     */
    public void e() {
        videoView.seekTo(startBar.getProgress());
    }

    /**
     * Cuts the chosen range into a new file in the destination folder.
     */
    public void a() {
        final long start = startBar.getProgress();
        final long end = endBar.getProgress();
        final File out = new File(destinationPath + "trim_" + System.currentTimeMillis() + ".mp4");
        listener.a();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cut(new File(source.getPath()), out, start, end);
                    report(Uri.fromFile(out), null);
                } catch (Exception e) {
                    out.delete();
                    report(null, e.toString());
                }
            }
        }).start();
    }

    /**
     * Cancels the trim.
     */
    public void b() {
        listener.b();
    }

    /**
     * Releases the player.
     */
    public void d() {
        videoView.stopPlayback();
    }

    private void report(final Uri result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.a(result);
                } else {
                    listener.a(error);
                }
            }
        });
    }

    /**
     * Keeps start before end and the range within the longest allowed cut, moving the other bar.
     */
    private final SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar == startBar && (endBar.getProgress() < progress || endBar.getProgress() - progress > maxDurationMs)) {
                endBar.setProgress(Math.min(progress + maxDurationMs, endBar.getMax()));
            } else if (bar == endBar && (startBar.getProgress() > progress || progress - startBar.getProgress() > maxDurationMs)) {
                startBar.setProgress(Math.max(progress - maxDurationMs, 0));
            }
            info.setText(startBar.getProgress() / 1000f + " s - " + endBar.getProgress() / 1000f + " s");
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * Every track is cut from the last sync sample at or before start, so the video begins on a
     * key frame, up to end.
     */
    private static void cut(File src, File dst, long startMs, long endMs) throws IOException {
        // isoparser can loop forever on data that is no MP4, so the file must open with an ftyp box.
        byte[] header = new byte[8];
        RandomAccessFile file = new RandomAccessFile(src, "r");
        try {
            file.readFully(header);
        } finally {
            file.close();
        }
        if (!"ftyp".equals(new String(header, 4, 4, "ISO-8859-1"))) {
            throw new IOException("Not an MP4 file: " + src);
        }
        FileDataSourceImpl dataSource = new FileDataSourceImpl(src);
        try {
            Movie movie = MovieCreator.build(dataSource);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new LinkedList<Track>());
            double start = startMs / 1000.0;
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = syncTimeBefore(track, start);
                }
            }
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                long time = 0;
                int from = -1;
                int to = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (from < 0 && time / timescale >= start) from = i;
                    if (time / timescale < endMs / 1000.0) to = i + 1;
                    time += durations[i];
                }
                if (from >= 0 && to > from) {
                    movie.addTrack(new CroppedTrack(track, from, to));
                }
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("Nothing to cut in " + src);
            }
            Container container = new DefaultMp4Builder().build(movie);
            FileOutputStream stream = new FileOutputStream(dst);
            try {
                container.writeContainer(stream.getChannel());
            } finally {
                stream.close();
            }
        } finally {
            dataSource.close();
        }
    }

    private static double syncTimeBefore(Track track, double start) {
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        double result = 0;
        long time = 0;
        int s = 0;
        for (int i = 0; i < durations.length && s < sync.length; i++) {
            if (sync[s] == i + 1) {
                if (time / timescale > start) break;
                result = time / timescale;
                s++;
            }
            time += durations[i];
        }
        return result;
    }
}
