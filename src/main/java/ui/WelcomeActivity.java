/*
 * Splash screen that shows a scaled welcome image, checks a remote version list and either offers
 * an update or moves on to MainActivity. onResume starts one check per pass, guarded by
 * checkStarted. It goes to main after 800 ms when storage permission or network is missing.
 * Otherwise MyAsyncTask fetches and parses the list and calls checkForUpdate, which compares it
 * with the installed versionCode and shows a dialog. Accepting reuses an APK already in downloads
 * or downloads one on a background thread. handler messages then drive the progress toast, the
 * install or the fallback to main. installApk only installs archives signed like the installed
 * app.
 */
package ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handset.GPLabelPro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Update;

import net.ApkDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.LogUtils;

import utils.FilePaths;
import utils.FileUtils;
import utils.NetworkUtils;
import utils.PermissionUtils;

public class WelcomeActivity extends RootActivity {
    private List<String> updateContents = new ArrayList<>();
    private LinearLayout rootLayout;
    private ImageView welcomeImage;
    private Bitmap welcomeBitmap;
    public static boolean firstLaunch = true;//在整个工程生命周期中记录

    private net.steamcrafted.loadtoast.LoadToast loadToast;
    private boolean hasStoragePermission = false;
    private boolean checkStarted = false;//本次检查未结束(对话框、下载或跳转未完)时，回到前台不再检查

    /**
     * 检查服务器版本
     */
    private void checkServerVersion() {
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // The URL is the task's single parameter, read as element 0 in doInBackground.
        new MyAsyncTask().execute(new String[]{"http://update.example:8082/LabelApp/LabelAppVersion.json"});
    }

    private void installApk(String apkPath) {
        // A file that fails the signature check is deleted, so a later check downloads again
        // instead of reusing it. The user is sent on to main.
        if (!isSignedAsInstalledApp(apkPath)) {
            new File(apkPath).delete();
            goMain(200);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive is handed to the system installer as a file Uri in a new task.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        startActivity(intent);
        checkStarted = false;//从安装界面返回时重新检查
    }

    /**
     * 136 shows msg.obj as a download percentage. 135 carries the finished APK path in msg.obj and
     * installs it, or asks for install permission first. 137 drops the toast and goes to main.
     * Returning false lets the Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 136:
                    if (loadToast != null) {
                        loadToast.setText("下载进度:" + msg.obj + "%");
                    }
                    break;
                case 135:
                    if (loadToast != null) {
                        loadToast = null;
                    }
                    //下载完自动安装
                    if (canInstallApk()) {
                        installApk((String) msg.obj);
                    } else {
                        openInstallSettings();
                    }
                    break;
                case 137:
                    if (loadToast != null) {
                        loadToast = null;
                    }
                    goMain(200);
                    break;
            }
            return false;
        }
    });
    /**
     * 检查升级
     *
     * @param serverVersionCode 服务器版本
     * @param serverVersionName 服务器版本
     * @param apkName           服务器上的APK名字
     * @throws PackageManager.NameNotFoundException
     */
    private void checkForUpdate(final int serverVersionCode, String serverVersionName, final String apkName, final String orientation) throws PackageManager.NameNotFoundException {
        // The dialog appears only when the server code is strictly greater. For example, installed
        // 12 and server 13 shows it, while server 12 goes to main after 200 ms.
        int curVersionCode = getInstalledPackageInfo().versionCode;
        // A one-element array lets the anonymous listeners change the flag. Both buttons clear it
        // because they navigate themselves, and the dialog still dismisses after a button click,
        // so the dismiss listener must not call goMain a second time.
        final boolean[] goMainOnDismiss = {true};
        LogUtils.info("WelcomeActivity", "当前版本号" + curVersionCode);
        LogUtils.info("WelcomeActivity", "远程升级版本号" + serverVersionCode);
        if (curVersionCode < serverVersionCode) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(getString(R.string.str_find_new_version));
            View view_update_content = View.inflate(context, R.layout.update_content, null);
            TextView update_version = (TextView) view_update_content.findViewById(R.id.update_version);
            update_version.setText(String.format(getString(R.string.str_is_update_the_new_version), serverVersionName));
            ListView update_content = (ListView) view_update_content.findViewById(R.id.update_content);
            // Without content lines the list gets no adapter and stays empty.
            if (updateContents.size() != 0) {
                update_content.setAdapter(new UpdateContentAdapter());
            }
            dialog.setView(view_update_content);
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //这里已跳转，关闭对话框时不再跳转
                    goMainOnDismiss[0] = false;
                    goMain(100);
                }
            })
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goMainOnDismiss[0] = false;
                            //检查apk文件放置路径是否有残留的老版本
                            File oldApk = new File(Environment.DIRECTORY_DOWNLOADS, apkName);
                            File newApk = new File(new File(Environment.getExternalStorageDirectory().getPath(), Environment.DIRECTORY_DOWNLOADS), apkName);
                            if (oldApk.exists()) {
                                if (canInstallApk()) {
                                    installApk(oldApk.getPath());
                                } else {
                                    openInstallSettings();
                                }
                            } else if (newApk.exists()) {//版本匹配
                                if (isApkVersionMatch(newApk, serverVersionCode)) {
                                    if (canInstallApk()) {
                                        installApk(newApk.getPath());
                                    } else {
                                        openInstallSettings();
                                    }
                                } else {//版本不匹配 重新下载
                                    // The download runs on its own thread. Progress, completion
                                    // and failure come back through handler.
                                    showDownloadProgress();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApkDownloader.startApkDownload(context, handler, apkName, orientation);
                                        }
                                    }).start();
                                }
                            } else {//如果安装包没有 直接下载
                                showDownloadProgress();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApkDownloader.startApkDownload(context, handler, apkName, orientation);
                                    }
                                }).start();
                            }
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (goMainOnDismiss[0]) {
                                goMain(200);
                            }
                        }
                    })
                    .show();
        } else {
            goMain(200);
        }
    }

    /**
     * Fails when the archive can't be parsed, has no signatures or declares another package name.
     * Otherwise it compares the full signature arrays with the installed app's; Arrays.equals
     * needs the same count and order.
     */
    private boolean isSignedAsInstalledApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An archive that can't be parsed counts as a mismatch, which leads to a fresh download.
     */
    private boolean isApkVersionMatch(File apkFile, int serverCode) {
        String filePath = apkFile.getPath();
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {//服务器APK版本就是当前APK最新版本
            if (serverCode == packageInfo.versionCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取屏幕的尺寸
     */
    public static int[] getScreenSize(Context context) {
        // Returns the default display's width and height in pixels, in that order.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int[] size = {dm.widthPixels, dm.heightPixels};
        return size;
    }

    /**
     * 装载并调整图片尺寸
     */
    private Bitmap loadScaledBitmap(final int resourceId) {
        // Each ratio divides the larger side by the smaller, so it is at least 1. The larger ratio
        // scales both axes to keep the aspect. For example, a 1080x1920 screen and a 540x960 image
        // give ratios 2 and 2, scaling the image to 1080x1920. Integer division truncates, so 500
        // wide on 1080 gives 2.
        InputStream inputStream = getResources().openRawResource(resourceId);//获取资源图片
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Matrix matrix = new Matrix();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int widthRatio;
        int heightRatio;
        try {
            if (screenWidth > bitmap.getWidth()) {
                widthRatio = screenWidth / bitmap.getWidth();
            } else {
                widthRatio = bitmap.getWidth() / screenWidth;
            }

            if (screenHeight > bitmap.getHeight()) {
                heightRatio = screenHeight / bitmap.getHeight();
            } else {
                heightRatio = bitmap.getHeight() / screenHeight;
            }

            int ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
            matrix.postScale(ratio, ratio);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The matrix is applied to the whole source image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    //检查新版本任务
    class MyAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread; onPostExecute then parses the body on the UI thread.
            return ApkDownloader.fetchBody(((String[]) objects)[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            Log.d("WelcomeActivity", "MyAsyncTask data = " + result);
            try {//服务器数据出错(空数组、非JSON、版本号非数字、缺字段)也直接跳转
                Gson gson = new Gson();
                Update[] updates = gson.fromJson(result, Update[].class);
                // A null parse result skips the update check and goes straight to main.
                if (updates == null) {
                    Log.d("WelcomeActivity", "onPostExecute: 服务器出错，直接跳转");
                    goMain(200);
                    return;
                }
                Update update = updates[0];
                int versionCode = Integer.valueOf(update.getVerCode());
                String versionName = update.getVerName();
                String apkName = new File(update.getApkname()).getName();//只取文件名，路径留在下载目录内
                Log.d("WelcomeActivity", "versionCode = " + versionCode + "\tversionName = " + versionName);
                // The orientation is looked up with a key from a string resource and passed on to
                // the downloader.
                String orientation = update.getOrientation().get(getString(R.string.update_version_orientation));
                try {
                    // Cleared first so a repeated check doesn't append duplicates. The content
                    // lines are parsed separately with org.json, and a failure there only leaves
                    // the list short; the version check still continues.
                    updateContents.clear();
                    JSONArray updatesJson = new JSONArray(result);
                    JSONObject updateJson = updatesJson.getJSONObject(0);
                    JSONArray contentJson = updateJson.getJSONArray("content");
                    for (int i = 0; i < contentJson.length(); i++) {
                        updateContents.add(contentJson.getJSONObject(i).getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (versionCode >= 0) {
                    try {
                        checkForUpdate(versionCode, versionName, apkName, orientation);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (RuntimeException e) {
                Log.d("WelcomeActivity", "onPostExecute: 服务器数据出错，直接跳转", e);
                goMain(200);
            }
        }
    }

    /**
     * 获取安装包的包信息
     *
     * @throws PackageManager.NameNotFoundException
     */
    private PackageInfo getInstalledPackageInfo() throws PackageManager.NameNotFoundException {
        // Flags 0 are enough because only versionCode is read.
        return getPackageManager().getPackageInfo(getPackageName(), 0);
    }

    private boolean canInstallApk() {
        // From Android O the user must allow this app to install packages. Earlier versions need
        // no such grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    private void openInstallSettings() {
        // Opens the unknown-sources page for this package. Request code 110 is handled in
        // onActivityResult.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        startActivityForResult(intent, 110);
    }

    @Override
    public void initView() {
        // context is set before anything that uses it, including the update dialog and goMain.
        context = this;
        setContentView(R.layout.activity_welcom);
        rootLayout = (LinearLayout) findViewById(R.id.ll_welcome);
        welcomeImage = (ImageView) findViewById(R.id.iv_welcome);
        welcomeBitmap = loadScaledBitmap(R.mipmap.app_welcome);//自动适配大小
        welcomeImage.setImageBitmap(welcomeBitmap);
        // Captured here so initData's cleanup knows whether it may touch external storage.
        hasStoragePermission = PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Callers pass 100 after cancel, 200 after a check and 800 when no check ran. The runnable is
     * posted on its own Handler, not on handler, so releaseResources does not cancel it.
     */
    public void goMain(int msDelay) {
        Log.e("WelcomeActivity", "goMain: " + msDelay);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MainActivity.class);
                RootActivity.context.startActivity(intent);
                overridePendingTransition(R.anim.menu_anim, R.anim.wel_anim);
                WelcomeActivity.this.finish();
            }
        }, msDelay);
    }

    @Override
    public void initData() {//清除老旧文件
        if (hasStoragePermission) {
            FileUtils.deleteSingleFile(FilePaths.fontDir + File.separator + "FZSTK.TTF");
            FileUtils.deleteSingleFile(FilePaths.fontDir + File.separator + "STXINGKA.TTF");
            FileUtils.deleteDirectory(FilePaths.dataDir);
            String oldApkPath = new File(Environment.getExternalStorageDirectory().getPath(), Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "GPLabelPro.apk";
            FileUtils.deleteSingleFile(oldApkPath);
        }
    }

    @Override
    public void releaseResources() {
        if (loadToast != null) {
            loadToast = null;
        }
        // Clearing all pending messages keeps download results from being handled after teardown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The welcome bitmap is recycled only once, guarded by isRecycled.
        if (welcomeBitmap != null && !welcomeBitmap.isRecycled()) {
            welcomeBitmap.recycle();
            welcomeBitmap = null;
        }
        if (updateContents != null) {
            updateContents.clear();
            updateContents = null;
        }
        System.gc();

    }

    public void showDownloadProgress() {
        // Reuses an existing toast, resets it to 0% and shifts it one fifth of the screen height
        // down. For example, 1920 px gives 384.
        int[] screenSize = getScreenSize(context);
        if (loadToast == null) {
            loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        }
        loadToast.setText("下载进度:" + "0%");
        loadToast.setTranslationY(screenSize[1] / 5);
        loadToast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 110 from openInstallSettings is handled here. On OK the fixed-name APK in
        // downloads is installed if present, still subject to the signature check. Other result
        // codes do nothing.
        if (requestCode == 110) {
            checkStarted = false;//从安装权限设置返回时重新检查
            if (resultCode == RESULT_OK) {
                File file = new File(new File(Environment.getExternalStorageDirectory().getPath(), Environment.DIRECTORY_DOWNLOADS), "GPLabelPro.apk");
                if (file.exists()) {
                    installApk(file.getPath());
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, getString(R.string.str_lose_install_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the check while the previous one is still showing a dialog, downloading or
        // navigating.
        if (checkStarted) {
            return;
        }
        checkStarted = true;
        // Both storage permission and network are required, since the download is written to
        // external storage.
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && NetworkUtils.isNetworkAvailable(context)) {
            checkServerVersion();
        } else {
            goMain(800);
        }

    }

    /**
     * Rows come from updateContents, which MyAsyncTask fills before checkForUpdate sets this
     * adapter.
     */
    class UpdateContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return updateContents.size();
        }

        @Override
        public Object getItem(int position) {
            return updateContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view_content_item = View.inflate(context, R.layout.update_content_item, null);
            TextView content_item = (TextView) view_content_item.findViewById(R.id.content_update);
            // Rows are numbered from 1, so position 0 shows as "1、" followed by its text.
            content_item.setText((position + 1) + "、" + updateContents.get(position).toString());
            return view_content_item;
        }
    }
}
