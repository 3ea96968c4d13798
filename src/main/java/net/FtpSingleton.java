/*
 * Wraps one Apache Commons FTPClient behind a process-wide singleton to list, fetch and upload
 * template files on an FTP server. Connection settings live in static fields that getInstance
 * overwrites on every call, while the instance itself is built once. Each public operation calls
 * connectAndLogin with whatever settings are current, then logs out and disconnects. downloadFile
 * instead expects an already connected client and is driven by pullFileToTemp. Listings are maps
 * with key_name and key_path entries, reordered by sortByIndex when names carry an "@" index.
 */
package net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import utils.NetworkUtils;

public class FtpSingleton {
    private static FtpSingleton instance = null;
    /**
     * Shared by all methods. getClient creates it lazily; connectAndLogin calls getClient first,
     * so the field is set before any other method uses it directly.
     */
    private static FTPClient ftpClient = null;
    private static String username;
    private static String password;
    private static String host;
    private static int port;

    /**
     * Target for what=1800 after a successful autoPrint upload in uploadToDirectory; setHandler
     * must be called before such an upload.
     */
    private Handler handler;
   /**
    * Reorders entries by the number after the first "@" in key_name, placing index N at position
    * N-1. For example, key_names "b@2" and "a@1" come back as [a@1, b@2]. The text after "@" must
    * be a plain integer or parseInt throws NumberFormatException. An index outside 1..size leaves
    * its slot with a null name and path, and a repeated index keeps the later entry. The given
    * list is cleared and refilled, so the caller gets the same list object back.
    */
   private static List<Map<String,String>> sortByIndex(List<Map<String,String>> mlist){
        String[] names=new String[mlist.size()];
        String[] paths=new String[mlist.size()];
        for (int i=0;i<mlist.size();i++){
            String[] nameParts=mlist.get(i).get("key_name").split("@");
            int index=Integer.parseInt(nameParts[1]);
            // The inner loop only confirms that index lies in 1..size before storing at index-1.
            for (int j=1;j<=mlist.size();j++){
                if (index==j){
                    Log.i("FtpDebug","j-->"+j);
                    names[j-1]=mlist.get(i).get("key_name");
                    paths[j-1]=mlist.get(i).get("key_path");
                    break;
                }
            }
        }
        mlist.clear();
       Log.i("FtpDebug","length-->"+names.length);
        for ( int i=0;i<names.length;i++){
            Map<String,String> map=new HashMap<>();
            map.put("key_name",names[i]);
            map.put("key_path",paths[i]);
            mlist.add(map);
        }
        return mlist;
    }


    public FtpSingleton() {


        // An IOException here is printed and swallowed; later operations reconnect on their own
        // anyway.
        try {
            connectAndLogin();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FtpSingleton getInstance(String username, String pwd, String hostUrl, int ftpPort) {
        // Settings are replaced even when the instance already exists, so new values take effect
        // at the next connectAndLogin rather than on any open connection.
        FtpSingleton.username = username;
        password = pwd;
        host = hostUrl;
        port = ftpPort;
        if (instance == null) {
            instance = new FtpSingleton();
        }
        Log.d("FtpSingleton","getInstance: " + username);
        Log.d("FtpSingleton","getInstance: " + "***");
        Log.d("FtpSingleton","getInstance: " + host);
        Log.d("FtpSingleton","getInstance: " + port);


        return instance;
    }

    private FTPClient getClient(){
        if (ftpClient == null) {
            ftpClient = new FTPClient();
        }

        return ftpClient;
    }

    /**
     * Connects and logs in. Only after a successful login does it switch control encoding to UTF-8
     * (if the server accepts OPTS UTF8), enter local passive mode and set binary type so files
     * such as PNGs transfer byte for byte. A failed login returns without an exception.
     */
    private void connectAndLogin() throws IOException {
        FTPClient client = getClient();
        // InetAddress.getByName resolves the host name and can throw UnknownHostException, an
        // IOException.
        client.connect(InetAddress.getByName(host), port);


        // 判断回复代码是否成功
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            // 断开连接
            ftpClient.disconnect();
        }

        // 登录
        if (ftpClient.login(username, password)) {
            // 服务器支持UTF8模式
            if (FTPReply.isPositiveCompletion(ftpClient.sendCommand("OPTS UTF8", "ON"))) {
                // 开启本地UTF编码模式
                ftpClient.setControlEncoding("UTF-8");
            }
            // 设置被动模式
            ftpClient.enterLocalPassiveMode();

            // 设置以二进制方式传输
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);


        }
    }

    /**
     * True when the name contains any of a fixed set of substrings; used for the TSC filter in
     * listRemoteFiles.
     */
    private boolean matchesFileFilter(String filename) {
        return filename.contains("标签") || filename.contains("国家电网") || filename.contains("固定资产") || filename.contains("合格证") || filename.contains("珠宝专用") || filename.contains("医疗腕带");
    }

    /**
     * Returns 0 when no network is available, 1 when both the .png and the .plist are already
     * local or were fetched, and -1 otherwise. remoteFilePath is expected to end in the
     * six-character ".plist". For "/tpl/a.plist", it fetches "/tpl/a.png" into dedicatedDir/a.png
     * and the plist into dedicatedDir/a.plist. Local names use the text before the first dot.
     */
    public int pullFileToTemp(Context context, String remoteFilePath) throws IOException {
        int res = 0;
        int result = 0;
        if (NetworkUtils.isNetworkAvailable(context)) {
            File remoteFile = new File(remoteFilePath);
            Log.d("FtpSingleton","pullFileInTemp: =" + remoteFilePath);
            File plistTarget = new File(utils.FilePaths.dedicatedDir + File.separator + remoteFile.getName());
            File pngTarget = new File(utils.FilePaths.dedicatedDir + File.separator + new File(remoteFilePath).getName().split("\\.")[0] + ".png");

            if (plistTarget.exists() && pngTarget.exists()) {
                result = 1;
            } else {
                try {
                    connectAndLogin();
                    Log.i("FtpDebug",remoteFilePath.substring(0, remoteFilePath.length() - 6) + ".png" + "-" + new File(remoteFilePath).getName().split("\\.")[0] + ".png");

                    pngTarget = new File(utils.FilePaths.dedicatedDir + File.separator + new File(remoteFilePath).getName().split("\\.")[0] + ".png");
                    if (!pngTarget.exists()) {//下载远程的png
                        boolean pngRes = downloadFile(remoteFilePath.substring(0, remoteFilePath.length() - 6) + ".png",
                                utils.FilePaths.dedicatedDir,
                                utils.FilePaths.dedicatedDir + File.separator + new File(remoteFilePath).getName().split("\\.")[0] + ".png");
                        // res records the png outcome: 1 fetched, -1 failed, and 0 if not
                        // attempted because the file already existed.
                        res = pngRes ? 1 : -1;
                    }
                    plistTarget = new File(utils.FilePaths.dedicatedDir + File.separator + new File(remoteFilePath).getName().split("\\.")[0] + ".plist");
                    if (!plistTarget.exists()) {//下载远程的plist
                        // With a png already present, the plist outcome alone decides; with a
                        // fetched png, both must succeed.
                        boolean fileRes = downloadFile(remoteFilePath.substring(0, remoteFilePath.length() - 6) + ".plist",
                                utils.FilePaths.dedicatedDir,
                                utils.FilePaths.dedicatedDir + File.separator + new File(remoteFilePath).getName().split("\\.")[0] + ".plist");
                        // A failed png download above stays a failure.
                        res = fileRes && res != -1 ? 1 : 0;
                    }

                } catch (Exception e) {
                    // An exception keeps res at its last value; one thrown before either download
                    // leaves 0, which becomes -1.
                    e.printStackTrace();
                } finally {
                    // Logout and disconnect in finally, so every call starts from a fresh
                    // connectAndLogin.
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                if (res == 1) {
                    result = 1;
                } else {
                    result = -1;
                }
            }
        }

        return result;
    }

    /**
     * Lists the server root "/" and keeps names passing the type filter: TSC uses
     * matchesFileFilter and ESC a single substring. Any other type gives an empty list.
     */
    public List<String> listRemoteFiles(String type) throws IOException {
        List<String> filterList = new ArrayList<>();
        connectAndLogin();
        FTPFile[] files = ftpClient.listFiles("/");
        for (FTPFile file : files) {
            if (type.equals("TSC")) {
                if (matchesFileFilter(file.getName())) {
                    filterList.add(file.getName());
                }
            } else if (type.equals("ESC")) {
                if (file.getName().contains("票据")) {
                    filterList.add(file.getName());
                }
            }
        }

        ftpClient.logout();
        ftpClient.disconnect();

        return filterList;
    }

    /**
     * Builds one record per kept entry of pathName. Names containing ".png" are skipped. ".plist"
     * names are always kept, with key_name lacking the extension and key_path the full name. Other
     * names are kept by type and by the device locale's country: under CN, TSC keeps every name,
     * while other countries use different substrings.
     */
    public List<Map<String, String>> listFileEntries(String pathName, String type, Context context) throws IOException {
        connectAndLogin();
        List<Map<String, String>> files = new ArrayList<>(20);
        Log.e("FtpSingleton", "pathName->" + pathName);
        FTPFile[] ftpFiles = ftpClient.listFiles(pathName);
        Log.e("长度：", ftpFiles.length+"");
        // Country code of the current configuration locale, e.g. "CN", chooses which filter set
        // applies.
        String country=context.getResources().getConfiguration().locale.getCountry();
        for (FTPFile ftpFile:ftpFiles) {
            if (ftpFile.getName().contains(".png"))
                continue;
            Map<String, String> fileRecord = new HashMap<>();
            String name=ftpFile.getName();
            if (name.endsWith(".plist")) {
                fileRecord.put("key_name", name.substring(0, name.length() - 6));
                fileRecord.put("key_path", ftpFile.getName());
                files.add(fileRecord);
            }else if (country.equals("CN")) {
                if (type.equals("TSC")) {
                        fileRecord.put("key_name", ftpFile.getName());
                        fileRecord.put("key_path", ftpFile.getName());
                        files.add(fileRecord);
                } else if (type.equals("ESC")) {
                    if (ftpFile.getName().contains("票据")) {
                        fileRecord.put("key_name", ftpFile.getName());
                        fileRecord.put("key_path", ftpFile.getName());
                        files.add(fileRecord);
                    }
                }
            }else {
                if (type.equals("TSC")) {
                    if (ftpFile.getName().contains("label")) {
                        fileRecord.put("key_name", ftpFile.getName());
                        fileRecord.put("key_path", ftpFile.getName());
                        files.add(fileRecord);
                    }
                }else if (type.equals("ESC"))
                    if (ftpFile.getName().contains("bills")) {
                        fileRecord.put("key_name", ftpFile.getName());
                        fileRecord.put("key_path", ftpFile.getName());
                        files.add(fileRecord);
                    }
            }
        }

        ftpClient.logout();
        ftpClient.disconnect();
        // Only the first entry's key_path is checked for "@"; when it has one, the whole list goes
        // through sortByIndex, which parses key_name.
        if (files.size()>0){
            if (files.get(0).get("key_path").contains("@")){
                files=sortByIndex(files);
            }
            return files;
        }else {
            return files;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 上传文件到FTP
     */
    public void uploadFile(File file) {

        // Connects and logs in directly rather than through connectAndLogin, then requires both
        // the login result and a positive reply code.
        FTPClient ftpClient = getClient();
        try {
            ftpClient.connect(host, port);
            boolean loggedIn = ftpClient.login(username, password);
            int reply = ftpClient.getReplyCode();//判断登录成功
            if (loggedIn && FTPReply.isPositiveCompletion(reply)) {
                // makeDirectory returns false when the folder already exists; that result is only
                // printed, and the following changeWorkingDirectory decides where the file is
                // stored.
                boolean madeDir = ftpClient.makeDirectory(utils.FilePaths.rootRelativeDir);
                System.out.println("创建文件夹：" + madeDir);

                boolean changedDir = ftpClient.changeWorkingDirectory(utils.FilePaths.rootRelativeDir);
                //创建文件夹后立刻changeWorkingDirectory到文件夹，否则创建的文件路径就有点问题了
                System.out.println("改变工作目录：" + changedDir);

                //***********下面上传文件是将文件转为输入流*************************
                ftpClient.setBufferSize(1024);    //缓冲区大小
                ftpClient.setControlEncoding("utf-8");//设置编码
                ftpClient.enterLocalPassiveMode();   //本地被动模式  （ftp特有模式）
                // The listing is only printed for diagnostics and does not affect the upload.
                FTPFile[] ftpFiles = ftpClient.listFiles();      //列出目录里的所有文件
                System.out.println("files -> " + ftpFiles.length);
                for (FTPFile remoteFile : ftpFiles) {
                    System.out.print("文件 -> " + remoteFile.getName() + "\t");
                }
                System.out.println("文件是否存在：" + file.exists() + "\tpath -> " + file.getPath() + "\tsize -> " + file.length());
                FileInputStream inputStream = new FileInputStream(file);

                // Stored under the local file's name in rootRelativeDir; the local copy is deleted
                // only when storeFile reports success.
                boolean stored = ftpClient.storeFile(file.getName(), inputStream);
                System.out.println("上传结果-> " + stored);
                if (stored) {
                    file.delete();
                }


                // Logout and disconnect happen only inside the logged-in branch.
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            Log.e("FtpSingleton", "ftp连接时异常", e);
        }
    }

    /**
     * Uploads localPath into the remote directory remote, joined with File.separator ("/" on
     * Android). If the local file is missing, it returns after connecting without logging out. A
     * stored file with autoPrint set posts what=1800 to handler; otherwise only a log line records
     * the outcome.
     */
    public void uploadToDirectory(String remote, String localPath, String type, boolean autoPrint) throws IOException {

        System.out.println(localPath);
        connectAndLogin();
        File localFile = new File(localPath);
        if (localFile.exists()) {
            //新建FileInputStream对象，构建文本输入流个字节输入流关联
            ftpClient.setBufferSize(1024);
            ftpClient.setControlEncoding("utf-8");
            ftpClient.enterLocalPassiveMode();
            FileInputStream inputStream = new FileInputStream(localFile);

            boolean changedDir = ftpClient.changeWorkingDirectory(type.equals("TSC") ? (remote + File.separator) : remote + File.separator);

            if (changedDir) {
                boolean stored = ftpClient.storeFile(localFile.getName(), inputStream);
                if (stored && autoPrint) {
                    handler.obtainMessage(1800, "上传成功").sendToTarget();
                }
                Log.i("FtpDebug", changedDir + "-" + autoPrint + "-" + stored);
            }
            inputStream.close();
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }


    /**
     * Requires a connected, logged-in client, as pullFileToTemp provides. listFiles on the remote
     * path must yield exactly one entry, or it returns false. An existing smaller local file is
     * resumed from its length via setRestartOffset and opened for appending. A local file as large
     * as the remote, or larger, returns false. The stream is drained in 1 KB chunks, and
     * completePendingCommand's result is returned.
     */
    public boolean downloadFile(String remote, String localDir, String localFile) throws IOException {
        FTPFile[] ftpFiles = ftpClient.listFiles(remote);
        if (ftpFiles.length != 1) {
            System.out.println("远程文件不存在");
            return false;
        }
        //创建本地文件夹
        File mkFile = new File(localDir);
        if (!mkFile.exists()) {
            mkFile.mkdirs();
        }
        long remoteFileSize = ftpFiles[0].getSize();
        File localF = new File(localFile);
        //本地存在文件，进行断点下载
        if (localF.exists()) {
            long localSize = localF.length();
            //判断本地文件大小是否大于远程文件大小
            if (localSize >= remoteFileSize) {
                System.out.println("本地文件大于远程文件，下载中止");
                return false;
            }

            //进行断点续传
            FileOutputStream out = new FileOutputStream(localF, true);
            ftpClient.setRestartOffset(localSize);   //断点续传,偏移量从文件末尾起
            InputStream in = ftpClient.retrieveFileStream(remote);
            byte[] bytes = new byte[1024];
            // Example: a 250000-byte remote gives onePercent 2500, and resuming from 50000 bytes
            // starts currentProgress at 20. The max with 1 avoids dividing by zero for files under
            // 100 bytes.
            long onePercent = Math.max(remoteFileSize / 100, 1);
            long currentProgress = localSize / onePercent;
            int c;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                localSize += c;
                long percent = localSize / onePercent;
                if (percent > currentProgress) {
                    // Only a rise onto a multiple of 10 is printed.
                    if (percent % 10 == 0) {
                        System.out.println("下载进度：" + percent);
                    }
                    currentProgress = percent;
                }
            }
            in.close();
            out.close();

            // Must follow retrieveFileStream before the client sends another command; it reads the
            // server's final transfer reply.
            boolean completed = ftpClient.completePendingCommand();
            if (completed) {
                System.out.println("下载成功");

            } else {
                System.out.println("下载失败");

            }
            return completed;
        } else {
            if (!localF.exists()) {
                localF.createNewFile();
            }
            //获取输出流，将其存入本地文件
            OutputStream out = new FileOutputStream(localF);
            //得到一个指定的，给出从服务器恢复的指示
            InputStream in = ftpClient.retrieveFileStream(remote);
            byte[] bytes = new byte[1024];
            // Same percentage arithmetic as the resume branch, starting from 0 bytes.
            long onePercent = Math.max(remoteFileSize / 100, 1);
            long downloadedSize = 0;
            long currentProgress = 0;
            int c;

            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                downloadedSize += c;
                long percent = downloadedSize / onePercent;
                if (percent > currentProgress) {   //每隔10%打印一次
                    if (percent % 10 == 0) {
                        System.out.println("下载进度：" + percent);
                    }
                    currentProgress = percent;
                }
            }
            in.close();
            out.close();
            boolean completed = ftpClient.completePendingCommand();
            if (completed) {
                Log.d("FtpSingleton", "download: 下载成功");
            } else {
                Log.d("FtpSingleton", "download: 下载失败");
            }
            return completed;
        }
    }

    /**
     * Counts entries in the directory named by type, relative to the login directory; returns 0
     * when changing into it fails.
     */
    public int countFiles(String type)
            throws IOException {
        int size = 0;
        connectAndLogin();
        boolean changedDir = ftpClient.changeWorkingDirectory(type + File.separator);
        if (changedDir) {
            size = ftpClient.listFiles().length;
            System.out.println(size);
        }

        ftpClient.logout();
        ftpClient.disconnect();
        return size;
    }


    /**
     * 从ftp把模板文件下载到本目录的Template文件夹下
     */
    public boolean downloadToTemplate(Context context, String remoteFilePath) throws IOException {
        // Copies the remote file into filesDir/Template under the same name, returning false when
        // retrieval fails or an IOException is caught. FileOutputStream creates no parent folders,
        // so Template must already exist.
        boolean downloaded = false;

        try {
            connectAndLogin();

            File remoteFile = new File(remoteFilePath);
            File localFile = new File(context.getFilesDir() + File.separator + "Template", remoteFile.getName());

            OutputStream out = new FileOutputStream(localFile);

            downloaded = getClient().retrieveFile(remoteFile.getPath(), out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not retrieval succeeded, releasing the connection for the next call.
            ftpClient.logout();
            ftpClient.disconnect();
        }

        return downloaded;
    }
}
