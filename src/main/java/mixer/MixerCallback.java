package mixer;

/**
 * Reports from an AudioMixer run. Called on the mixer's background thread.
 */
public interface MixerCallback {

    void onSuccess();

    /**
     * Done part, from 0 to 1; exactly 1 once the output is complete.
     */
    void onProgress(float progress);

    void onFailure();
}
