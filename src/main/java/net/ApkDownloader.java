/*
 * Downloads an APK over HTTP into the public Downloads folder, showing progress in one status-bar
 * notification and forwarding it to a caller's Handler. It also offers a blocking GET helper that
 * returns a response body as a string. startApkDownload posts the notification and stores the
 * handler, builder, manager and target file in static fields. It then hands a DownloadModel to the
 * DownloadTask singleton, whose anonymous listener reads those statics as progress, completion or
 * failure arrives. Because all this state is static, a second call replaces the fields the first
 * download's listener still reads, so only one download at a time is tracked.
 */
package net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.handset.GPLabelPro.R;

import interfaces.DownloadListener;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

import model.DownloadModel;

import utils.DownloadTask;
import utils.HttpClientHolder;

public class ApkDownloader {

    public static Handler handler;
    public static DownloadTask downloader;

    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder notificationBuilder;
    public static Notification notification;
    /**
     * Last percentage pushed to the notification; onProgress compares against it so the
     * notification and handler only hear about changed values. It is not reset between downloads.
     */
    public static int lastProgress = 0;
    public static File downloadTarget;

    //执行GET请求返回 body 字符串
    public static String fetchBody(String url) {
        final Response response;
        String bodyStr = null;
        try {
            // execute() is synchronous, so this blocks the calling thread and must not run on
            // Android's main thread.
            response = HttpClientHolder.getClient().newCall(new Request.Builder().url(url).get().build()).execute();


            if (response != null && response.isSuccessful()) {
                // Only a 2xx status reaches here; any other status, or an IOException, leaves
                // bodyStr null.
                bodyStr = response.body().string();
                response.close();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        return bodyStr;
    }


    //创建通知栏，下载apk，下载完成后在通知栏提供安装入口
    public static void startApkDownload(final Context context, final Handler statusHandler, String downloadFileName, String downloadPath) {
        // Resolves to <external storage>/Download/<downloadFileName>; onFinish builds the install
        // intent from this file and onError deletes it.
        downloadTarget = new File(new File(Environment.getExternalStorageDirectory().getPath(),
                Environment.DIRECTORY_DOWNLOADS),
                downloadFileName);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Max 100, not indeterminate: a determinate bar that onProgress later fills with 0–100
        // values.
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setTicker(context.getString(R.string.str_ticker_gprinter_update));
        notificationBuilder.setContentText(context.getString(R.string.str_notif_content_text));
        notification = notificationBuilder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every update uses the same id, 134, so each notify replaces this notification instead of
        // adding another.
        notificationManager.notify(134, notification);

        handler = statusHandler;
        downloader = DownloadTask.getInstance();
        // The model pairs the target file with downloadPath as the URL, and is then passed to
        // prepare before download starts.
        DownloadModel model = new DownloadModel.Builder().setFile(downloadTarget).setUrl(downloadPath).build();
        downloader.prepare(model);
        downloader.download(new DownloadListener() {
            @Override
            public void onStart() {
                Log.d("HttpUtils", "onStart: 开始下载");
            }

            @Override
            public void onFinish() {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(downloadTarget.getPath())));
                // setDataAndType replaces the data given to the constructor and adds the Android
                // package MIME type, so ACTION_VIEW opens the installer for this file.
                intent.setDataAndType(Uri.fromFile(new File(downloadTarget.getPath())), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 135, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action installAction = new NotificationCompat.Action(R.mipmap.ic_launcher,
                        context.getString(R.string.str_ticker_gprinter_update),
                        pendingIntent);
                notificationBuilder.addAction(installAction);
                // A max of 0 removes the progress bar now that the transfer has ended.
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText(context.getString(R.string.str_notif_download_complete));
                notificationManager.notify(134, notificationBuilder.build());

                // The caller's handler gets what=135 with the file path as obj, and only then is
                // the task released.
                handler.obtainMessage(135, downloadTarget.getPath()).sendToTarget();
                downloader.release();
            }

            @Override
            public void onProgress(int progress) {
                // Repeated identical percentages are dropped, so the notification is rebuilt at
                // most once per distinct value.
                if (lastProgress != progress) {
                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(134, notificationBuilder.build());
                    lastProgress = progress;
                    statusHandler.obtainMessage(136, progress).sendToTarget();
                }

            }

            @Override
            public void onError() {
                // The handler is told first (what=137, no obj); the partial file is deleted
                // afterwards so a failed download leaves nothing in Downloads.
                handler.obtainMessage(137).sendToTarget();
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText(context.getString(R.string.str_notif_download_failure));
                notificationManager.notify(134, notificationBuilder.build());
                downloader.release();
                if (downloadTarget.exists()) {
                    downloadTarget.delete();
                }
            }
        });
    }
}
