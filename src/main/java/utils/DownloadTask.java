/*
 * Downloads a URL into a local file as five byte ranges fetched in parallel on BackgroundExecutor
 * threads. prepare must set url and file first. download then fetches the total length, pre-sizes
 * the file and starts one downloadRange per part. The parts write at their own offsets in the same
 * file and record progress in one shared long array. The part whose write brings the total to the
 * full length calls onFinish. The instance shared through getInstance holds the HTTP client and
 * the pool, and release drops the client and the shared instance.
 */
package utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import interfaces.DownloadListener;
import model.DownloadModel;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {

    public String url;

    public File file;

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a new
     * task with a fresh client from HttpClientHolder.
     */
    public static DownloadTask instance;

    public OkHttpClient httpClient;

    public BackgroundExecutor threadPool;

    //文件大于20 MB时，计算进度所用的除数
    public int progressDivisor = 1;

    public DownloadTask() {
        if (httpClient == null) {
            httpClient = HttpClientHolder.getClient();
        }
        if (threadPool == null) {
            threadPool = BackgroundExecutor.getInstance();
        }
    }

    public static DownloadTask getInstance() {
        if (instance == null) {
            instance = new DownloadTask();
        }
        return instance;
    }

    /**
     * Each part's counter is cast to int before it is added, so the total is an int.
     */
    private int sumProgress(long[] array) {
        int sum = 0;
        for (int i = 0; i < array.length; i++) {
            sum += (int) array[i];
        }
        return sum;
    }

    /**
     * part is the 1-based part number and selects slot part - 1 in partProgress; each part writes
     * only its own slot.
     */
    public void downloadRange(final int part, final long start, final long end, final long contentLength,
                              final DownloadListener listener, final long[] partProgress) {
        if (threadPool != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    RandomAccessFile output = null;
                    Response response = null;
                    try {
                        // progress holds this part's own byte count; last becomes true only on the
                        // write that makes the total of all parts equal contentLength.
                        int progress = 0;
                        boolean last = false;
                        output = new RandomAccessFile(file, "rw");
                        // Seeking to start makes this part's bytes land at its own offset in the
                        // pre-sized file.
                        output.seek(start);
                        listener.onStart();
                        // The range header is inclusive at both ends, and tag(this) marks the call
                        // with this Runnable.
                        Request request = new Request.Builder().
                                url(url).
                                get().
                                addHeader("RANGE", "bytes=" + start + "-" + end).
                                tag(this).
                                build();
                        response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            InputStream input = response.body().byteStream();
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = input.read(buffer)) != -1) {
                                progress += len;
                                output.write(buffer, 0, len);
                                // Parts finish on their own threads: the slot update and the
                                // total it gives are one step, so one part only sees the end.
                                synchronized (partProgress) {
                                    partProgress[part - 1] = progress;
                                    last = sumProgress(partProgress) == contentLength;
                                }
                                // The int product of sum and 100 overflows above roughly 21 MB, so
                                // larger files divide both sides by 100 first. For 50 MB
                                // (52,428,800 bytes), half done is 26,214,400 / 100 = 262,144,
                                // times 100 = 26,214,400, divided by 524,288 = 50 percent. Without
                                // the divisor, 26,214,400 × 100 exceeds 2,147,483,647.
                                int percent = (int) (sumProgress(partProgress) / progressDivisor * 100 /
                                        (contentLength / progressDivisor));
                                listener.onProgress(percent);
                            }
                            // Only the part that completed the total reports onFinish; the other
                            // parts end silently after closing their resources in finally.
                            if (last) {
                                listener.onFinish();
                                input.close();
                                output.close();
                            }
                        } else {
                            listener.onError();
                        }
                    } catch (Exception e) {
                        // Also a part that starts after another's failure released the client.
                        e.printStackTrace();
                        listener.onError();
                    } finally {
                        // Every part, finished or failed, lets go of its file and its response.
                        try {
                            if (response != null) {
                                response.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void download(final DownloadListener listener) {
        if (threadPool != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The length comes from a full GET of the URL, whose body is closed
                        // unread. A failure yields 0.
                        long contentLength = fetchContentLength();
                        // A length of 0 from the fetch (no such file, or no answer) is a failure.
                        if (contentLength != 0) {
                            // A file already at full length counts as downloaded and finishes.
                            if (file.length() == contentLength) {
                                Log.d("DownloadTaskUtils", "run: 已存在此文件");
                                listener.onFinish();
                            } else {
                                int threadCount = 5;
                                long range = contentLength / threadCount;
                                long remainder = contentLength % threadCount;
                                // Setting the full length up front lets each part seek to any
                                // offset, even before earlier parts have written.
                                RandomAccessFile output = new RandomAccessFile(file, "rw");
                                output.setLength(contentLength);
                                output.close();
                                Log.d("DownloadTaskUtils", "run: contentLength = "
                                        + contentLength / 1024 / 1024 + " MB");
                                // 20 MB is the threshold because the progress formula overflows an
                                // int just above about 21 MB.
                                if (contentLength / 1024 / 1024 > 20) {
                                    progressDivisor = 100;
                                }
                                long[] partProgress = new long[threadCount];
                                for (int i = 0; i < partProgress.length; i++) {
                                    partProgress[i] = 0;
                                }
                                // Split for 103 bytes: range 20 and remainder 3 give 0-20, 21-40,
                                // 41-60, 61-80 and 81-103. Later parts start one past the previous
                                // end, and the last absorbs the remainder.
                                for (int i = 1; i <= threadCount; i++) {
                                    long start = (i - 1) * range;
                                    long end = i * range;
                                    if (i == threadCount) {
                                        end += remainder;
                                    }
                                    if (i != 1) {
                                        start += 1;
                                    }
                                    downloadRange(i, start, end, contentLength, listener, partProgress);
                                }
                            }
                        } else {
                            listener.onError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }
            });
        }
    }


    /**
     * Must run before download. It sets the target URL and file, and creates an empty file when
     * none exists. An IOException is only printed, so the fields may still be set even though the
     * file was not created.
     */
    public void prepare(DownloadModel model) {
        try {
            url = model.getUrl();
            file = model.getFile();
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for an unsuccessful response or an IOException, and the body's reported length
     * otherwise. OkHttp reports an unknown length as -1, not 0.
     */
    public long fetchContentLength() {
        long contentLength = 0;
        Request request = new Request.Builder().url(url).build();
        Response response;
        try {
            response = httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                contentLength = response.body().contentLength();
                response.body().close();
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    /**
     * Drops the client and the shared instance. A part that starts afterwards fails on the missing
     * client and reports onError, and later callers must obtain a new instance through
     * getInstance.
     */
    public void release() {
        if (httpClient != null) {
            httpClient = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
}
