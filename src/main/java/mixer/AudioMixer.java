package mixer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program on a background thread and reports its progress and result.
 */
public class AudioMixer {

    private AudioMixer() {
    }

    /**
     * Runs ffmpeg with the space-separated args; progress is the output time over durationMs.
     */
    public static void runCommand(String args, final long durationMs, final MixerCallback callback) {
        final List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        command.addAll(Arrays.asList(args.split(" ")));
        new Job(callback) {
            @Override
            void work() throws Exception {
                execute(command, durationMs, callback);
            }
        }.start();
    }

    /**
     * Writes outFile with videoFile's video stream, and its sound at videoVolume mixed with audioFile
     * at audioVolume, cut or padded with silence to the video's length.
     */
    public static void mix(final String videoFile, final String audioFile, final String outFile,
                           final float videoVolume, final float audioVolume, final MixerCallback callback) {
        new Job(callback) {
            @Override
            void work() throws Exception {
                // ffprobe prints the codec type of each stream, then the duration in seconds.
                List<String> probe = output(Arrays.asList("ffprobe", "-v", "error",
                        "-show_entries", "stream=codec_type:format=duration", "-of", "default=nw=1:nk=1", videoFile));
                long durationMs = (long) (Double.parseDouble(probe.get(probe.size() - 1)) * 1000);
                String music = "[1:a]volume=" + audioVolume;
                String filter = probe.contains("audio")
                        ? "[0:a]volume=" + videoVolume + "[v];" + music + "[m];[v][m]amix=inputs=2:duration=longest:normalize=0"
                        : music;
                execute(Arrays.asList("ffmpeg", "-y", "-i", videoFile, "-i", audioFile,
                        "-filter_complex", filter + ",apad[a]", "-map", "0:v", "-map", "[a]",
                        "-c:v", "copy", "-c:a", "aac", "-shortest", outFile), durationMs, callback);
            }
        }.start();
    }

    /**
     * A background run whose exception is reported as a failure.
     */
    private abstract static class Job extends Thread {
        private final MixerCallback callback;

        Job(MixerCallback callback) {
            this.callback = callback;
        }

        abstract void work() throws Exception;

        @Override
        public void run() {
            try {
                work();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure();
            }
        }
    }

    /**
     * ffmpeg's -progress lines give the output time in microseconds. Reports below 1 follow them;
     * 1 and success come only after a zero exit.
     */
    private static void execute(List<String> command, long durationMs, MixerCallback callback) throws Exception {
        List<String> full = new ArrayList<>(command);
        full.addAll(1, Arrays.asList("-nostats", "-progress", "pipe:1"));
        Process process = new ProcessBuilder(full).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("out_time_us=") && durationMs > 0 && !line.endsWith("N/A")) {
                float progress = Long.parseLong(line.substring(12)) / 1000f / durationMs;
                if (progress >= 0 && progress < 1) {
                    callback.onProgress(progress);
                }
            }
        }
        if (process.waitFor() != 0) {
            callback.onFailure();
            return;
        }
        callback.onProgress(1f);
        callback.onSuccess();
    }

    private static List<String> output(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line.trim());
        }
        if (process.waitFor() != 0) {
            throw new Exception("ffprobe failed on " + command.get(command.size() - 1));
        }
        return lines;
    }
}
