/*
 * Four callbacks, none returning a value, through which a downloader reports back to its caller.
 */
package interfaces;

/**
 * Told how a download goes: each part's start, the overall percentage, the end of the whole file,
 * or a failure.
 */
public interface DownloadListener {

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onError();
}
