package unnamed;

/** Part of the FFmpeg stand-in in stubs/: what FfmpegHelper.execute reports, on the main thread. */
public interface FfmpegResponseHandler {
    void onStart();

    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
