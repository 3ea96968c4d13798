/*
 * Application subclass that prepares process-wide state at startup. onCreate sets the static
 * context, creates the storage root, configures push, analytics, StrictMode and hot-fix/crash
 * reporting, and starts one background thread. That thread seeds default printer settings,
 * decrypts the FTP configuration into static fields, runs AppInitializer, and then deletes table
 * and background-image files that no template refers to. Other code reaches the context through
 * getContext() and the FTP values through the static fields once that thread has run.
 */
package utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import db.PrinterSettings;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.gprinter.service.SendDeviceInfoThread;
import com.handset.GPLabelPro.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.util.TextFileReader;

public class App extends Application {

    /**
     * These are the values linkState can hold; it starts at DISLINK.
     */
    public static final int DISLINK = 0;

    public static final int LINKING = 1;

    public static final int LINKED = 2;

    public int linkState = DISLINK;

    private static final String TAG = "AppUtils";

    public static String FTP_SERVICE_IP;
    public static int FTP_SERVICE_PORT;
    public static String FTP_TEM_PASSWORD;
    public static String FTP_TEM_USERNAME;
    public static String FTP_ERROR_LOG_PASSWORD;
    public static String FTP_ERROR_LOG_USERNAME;
    public static String FTP_TEM_EN_USERNAME;
    public static String PRINT_MODE = "";
    public String TITLE;
    public static boolean CONNECTED = false;
    public String DEVICE_NAME;
    public static String CONN_BLUETOOTH_NAME;
    /**
     * Assigned in onCreate, so getContext() returns null before that point. The cleanup steps on
     * the background thread read it after it is set.
     */
    private static Context mContext;


    public static Context getContext() {
        return mContext;
    }

    /**
     * Writes one default row to escsetting only when the table is empty. On a freshly returned
     * cursor, isAfterLast is true only when there are no rows, so later starts keep whatever
     * settings were saved.
     */
    private void initEscDb() {
        String col[] = {"width", "copy", "beep", "cash", "cutter"};
        Cursor cursor = PrinterSettings.query(this, "escsetting", col);
        if (cursor.isAfterLast()) {
            ContentValues data = new ContentValues(1);
            data.put(col[0], 58);
            data.put(col[1], 1);
            data.put(col[2], 0);
            data.put(col[3], 0);
            data.put(col[4], 0);
            PrinterSettings.insert(this, "escsetting", data);
        }
        cursor.close();
        // The cursor is closed before PrinterSettings itself is closed.
        PrinterSettings.close();
    }

    /**
     * Each field is a hex string turned into bytes and decrypted with the same key bytes, then
     * converted to a String. The port's text goes through Integer.parseInt.
     */
    private void initFtp() {
        byte[] keyBytes = "YOUR_FTP_CONFIG_KEY".getBytes();

        FTP_SERVICE_IP = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("162871E70595BA4D6E5F07118ADFC7A7"), keyBytes));
        FTP_SERVICE_PORT = Integer.parseInt(new String(CipherUtils.decrypt(CipherUtils.hexToBytes("65CEEE144F568E23"), keyBytes)));
        FTP_TEM_PASSWORD = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("E2D722448E1660CF181D662917CF41B5"), keyBytes));
        FTP_TEM_USERNAME = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("E2ED70ED03E4ECD423FC5FEC80B9FC54"), keyBytes));
        FTP_ERROR_LOG_PASSWORD = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("365D8C40489470729D31F00AB245DBAC"), keyBytes));
        FTP_ERROR_LOG_USERNAME = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("364D05FB79F4EF1B17801AF12DF787D2"), keyBytes));
        FTP_TEM_EN_USERNAME = new String(CipherUtils.decrypt(CipherUtils.hexToBytes("E2ED70ED03E4ECD4B4EDE058AAE1F66B"), keyBytes));
    }

    private void initTscDb() {
        String col[] = {"size", "gap", "gap_offset", "speed", "density", "shift", "reference_x", "reference_y",
                "print", "left_offset", "top_offset", "all_size", "tear", "cutter", "cash", "beep"};
        Cursor cursor = PrinterSettings.query(this, "tscsetting", col);
        // After moveToFirst, isAfterLast is true only when the query returned no rows, so the
        // defaults are inserted just once.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            ContentValues data = new ContentValues(12);
            data.put(col[0], 6);
            data.put(col[1], 2);
            data.put(col[2], 0);
            data.put(col[3], 3);
            data.put(col[4], 4);
            data.put(col[5], 0);
            data.put(col[6], 0);
            data.put(col[7], 0);
            data.put(col[8], 1);
            data.put(col[9], 0);
            data.put(col[10], 0);
            // all_size stores every entry of array_label_size with a "|" after each one, including
            // the last. For example, the entries "a" and "b" are stored as "a|b|".
            String str[] = getResources().getStringArray(R.array.array_label_size);
            Log.e("str.length", String.valueOf(str.length));
            StringBuilder sb = new StringBuilder(100);
            for (String string : str) {
                sb.append(string).append("|");
            }
            data.put(col[11], sb.toString());
            data.put(col[12], 2);
            data.put(col[13], 0);
            data.put(col[14], 0);
            data.put(col[15], 0);
            PrinterSettings.insert(this, "tscsetting", data);
        }
        cursor.close();
        PrinterSettings.close();
    }

    //删除无用背景图
    private void removeUselessBackground() {
        try {
            List<String> list = new ArrayList<>();
            //临时文件
            File file = new File(getFilesDir().getPath() + java.io.File.separator + "TemporaryFile" +
                    java.io.File.separator + "Temporary.plist");
            if (file.exists()) {
                //存在
                String backgroundName = PrinterUtil.readBackground(getContext(), file.getPath());
                if (!backgroundName.isEmpty()) {
                    Log.d(TAG, "removeUselessBackground: 临时文件背景图不为空");
                    list.add(backgroundName);
                }
            }
            //专属模板中用到的背景图
            File rootFile = new File(FilePaths.dedicatedDir);
            if (rootFile.exists()) {
                File filenames[] = rootFile.listFiles();
                if (filenames.length > 0) {
                    for (File file1 : filenames) {
                        // Files that are not .plist yield "" and are skipped, as are templates
                        // whose background name is empty.
                        String name = file1.getName().endsWith(".plist") ? PrinterUtil.readBackground(getContext(), file1.getPath()) : "";
                        if (!name.isEmpty()) {
                            list.add(name);
                        }
                    }
                }
            }
            if (list != null && list.size() > 0) {
                Log.d(TAG, "removeUselessBackground: 存在以下背景图：" + list.size());
                //背景图目录
                File cropFolder = new File(FilePaths.cropDir);
                if (cropFolder.exists()) {
                    File filenames[] = cropFolder.listFiles();
                    if (filenames.length > 0) {
                        for (File file1 : filenames) {
                            // i counts the list entries that differ from this file's name, and the
                            // file is deleted only when i reaches the list size, meaning no entry
                            // matched. With the list ["a.png","b.png"], "c.png" reaches 2 on the
                            // second entry and is deleted. "a.png" only reaches 1, so it is kept.
                            int i = 0;
                            for (String string : list) {
                                if (!file1.getName().equals(string)) {
                                    i += 1;
                                    if (i == list.size()) {
                                        //删除文件
                                        Log.d(TAG, "removeUselessBackground: 删除无用背景图文件：" + file1.getName());
                                        FileUtils.deleteFile(file1.getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "removeUselessBackground: 无背景图，删除背景图目录");
                //删除背景图目录
                FileUtils.deleteDirectory(FilePaths.cropDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除无用表格
    private void removeUselessTable() {
        try {
            List<String> list = new ArrayList<>();
            //存在labelPro
            if (new File(FilePaths.configDir + File.separator + "labelPro.config").exists()) {
                String str = TextFileReader.read(FilePaths.configDir + File.separator + "labelPro.config");
                byte[] datas = Base64.decode(str, Base64.DEFAULT);
                String json = new String(datas);
                //有色带表格
                list = GsonHolder.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            }
            //存在传统
            if (new File(FilePaths.configDir + File.separator + "normal.config").exists()) {
                String str = TextFileReader.read(FilePaths.configDir + File.separator + "normal.config");
                byte[] datas = Base64.decode(str, Base64.DEFAULT);
                String json = new String(datas);
                //无色带表格
                List<String> listTemp = GsonHolder.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                for (int i = 0; i < listTemp.size(); i++) {
                    list.add(listTemp.get(i));
                }
            }
            //存在更多标签模板目录
            File rootFile = new File(FilePaths.rootDir);
            if (rootFile.exists()) {
                File filenames[] = rootFile.listFiles();
                for (int i = 0; i < filenames.length; i++) {
                    if (filenames[i].getPath().endsWith(".plist")) {
                        List<String> listTemp = PrinterUtil.readTableFileNames(getContext(), filenames[i].getPath());
                        for (int j = 0; j < listTemp.size(); j++) {
                            list.add(listTemp.get(j));
                        }
                    }
                }
            }
            //存在专属模板
            File dedicatedFolder = new File(FilePaths.dedicatedDir);
            if (dedicatedFolder.exists()) {
                File dedicatedFiles[] = dedicatedFolder.listFiles();
                for (int i = 0; i < dedicatedFiles.length; i++) {
                    if (dedicatedFiles[i].getPath().endsWith(".plist")) {
                        List<String> listTemp = PrinterUtil.readTableFileNames(getContext(), dedicatedFiles[i].getPath());
                        for (int j = 0; j < listTemp.size(); j++) {
                            list.add(listTemp.get(j));
                        }
                    }
                }
            }
            Log.d(TAG, "removeUselessTable: 含有表格个数：" + list.size());
            //表格目录
            File tableFolder = new File(FilePaths.tableDir);
            // If tableDir does not exist, listFiles returns null and the loop throws. The catch
            // below prints the exception and nothing is deleted.
            File filenames[] = tableFolder.listFiles();
            for (File file : filenames) {
                int i = 0;
                for (String str : list) {
                    if (!file.getName().equals(str)) {
                        i += 1;
                    }
                }
                // A file survives only if at least one list entry equals its name; duplicate
                // entries do not change that.
                if (i == list.size()) {
                    Log.d(TAG, "removeUselessTable: 删除无用表格 ： " + file.getName());
                    //删除文件
                    FileUtils.deleteSingleFile(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Beta.installTinker();
    }


    //函数入口
    @Override
    public void onCreate() {
        super.onCreate();
        // 调试模式，在控件显示的log中，能够看到相关日志
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        mContext = getApplicationContext();
        File file = new File(FilePaths.rootDir);
        if (!file.exists()) {
            file.mkdir();
        }
        DEVICE_NAME = "";
        CONN_BLUETOOTH_NAME = "";
        // The settings, FTP and cleanup steps run in this order on a separate thread while
        // onCreate continues. Code that reads the FTP fields early can therefore still see null
        // and 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initEscDb();
                initTscDb();
                initFtp();
                AppInitializer.init(getContext());
                removeUselessTable();
                removeUselessBackground();
            }
        }).start();
        SendDeviceInfoThread.isChecked(true);

        com.umeng.analytics.b_2.a(this, com.umeng.analytics.b_2.a_2.E_UM_NORMAL);

        setStrictMode();
        // Bugly 热更新设置
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canNotifyUserRestart = true;
        Beta.canAutoPatch = true;
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * The thread policy permits everything, so disk and network calls on the main thread are not
     * flagged. The VM policy detects all of its checks and only logs violations.
     */
    @TargetApi(9)
    protected void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll().penaltyLog().build());
    }
}
