/*
 * Downloads an update APK into a folder named after the version on external storage, on a
 * background thread, then asks a bound client whether to install it. The system installer is
 * started only if the file's package name and signatures match the running app. A client binds,
 * receives an IBinderImple, sets an AutoUpdateCallBack and calls startDownload, which stores the
 * URL, version and notes in fields before the worker thread reads them. The worker and the binder
 * methods share AppContext.isUpdateing, isRunning and interceptFlag. Installation is routed
 * through the handler so that it runs on the looper of the thread that created the service.
 */
package com.jalterel.yanguang.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalterel.yanguang.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class AutoUpdateService extends Service {

    /**
     * Handed to the client along with each notice. installApk posts DOWN_OVER so that installation
     * runs on the handler's thread. noinstallApk does nothing, so the downloaded file stays in
     * place and the next run for the same version notifies again without downloading.
     */
    public interface NoticeCallBack {
        void installApk();
        void noinstallApk();
    }

    /**
     * Invoked from the download thread, not the main thread, so an implementation that touches
     * views must switch threads itself.
     */
    public interface AutoUpdateCallBack {
        void noticeInstallApk(String version, String content, NoticeCallBack callBack);
    }

    /**
     * Stays "" when external storage is not mounted, which makes run() return without downloading.
     * Otherwise it holds savePath plus YanGuang.apk.
     */
    private String apkFilePath = "";
    /**
     * The download is written here first and renamed to apkFilePath only when the stream ends. A
     * partial download therefore never sits under the name that run() treats as a finished APK.
     */
    private String tmpFilePath = "";
    private String apkUrl;
    private String version;
    /**
     * Set and cleared together with AppContext.isUpdateing, but this field is kept for this
     * service instance.
     */
    public boolean isRunning = false;
    /**
     * Incremented once each time installApk starts the installer activity.
     */
    public int noticeUpdateTime = 0;
    /**
     * Runs on updateThread. AppContext.isUpdateing and isRunning are set at the start and cleared
     * on early return, after the notice for an APK already downloaded, after the loop, on
     * exception, or when DOWN_OVER is handled.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            AppContext.isUpdateing = true;
            isRunning = true;
            String apkName = "YanGuang.apk";
            String tmpApk = "YanGuang.tmp";
            // Only a mounted external storage gives a save path; on any other state both file
            // paths keep their earlier values.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                // For example, version "2.1" gives <external root>/yanguang/Update/2.1/, so each
                // version gets its own folder and its own cached APK.
                savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/yanguang/Update/" + version + "/";
                File file = new File(savePath);
                if (!file.exists()) {// 判断文件夹是否存在
                    file.mkdirs();// 创建文件夹
                }
                apkFilePath = savePath + apkName;
                tmpFilePath = savePath + tmpApk;
            }

            if (apkFilePath == null || apkFilePath == "") {
                AppContext.isUpdateing = false;
                isRunning = false;
                return;
            }

            File ApkFile = new File(apkFilePath);

            // 是否已下载更新文件
            if (ApkFile.exists()) {
                // An APK already present for this version skips the download entirely. With no
                // callback set, nothing else happens apart from clearing the flags.
                if(null != autoUpdateCallBack) {
                    autoUpdateCallBack.noticeInstallApk(version, content, new NoticeCallBack() {
                        @Override
                        public void installApk() {
                            handler.sendEmptyMessage(DOWN_OVER);
                        }
                        @Override
                        public void noinstallApk() {
                        }
                    });
                }
                // As after a download, the notice alone does not keep the update running.
                AppContext.isUpdateing = false;
                isRunning = false;
            } else {
                try {
                    File tmpFile = new File(tmpFilePath);
                    // Opening the stream truncates any temp file left by an earlier cancelled or
                    // failed run, so each download starts from byte 0.
                    FileOutputStream fos = new FileOutputStream(tmpFile);

                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    bytes2kb(length);

                    int count = 0;
                    byte buf[] = new byte[1024];

                    // Each read fills up to 1024 bytes and sends one DOWN_UPDATE, which the
                    // handler passes to its default branch. interceptFlag, set by stopDownload, is
                    // checked only after a chunk has been written.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        bytes2kb(count);

                        handler.sendEmptyMessage(DOWN_UPDATE);
                        // A read of -1 marks the end of the stream. The temp file is then renamed
                        // to the APK name. If the rename fails, no notice is sent and the data
                        // stays under the .tmp name.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            if (tmpFile.renameTo(ApkFile)) {
                                if(null != autoUpdateCallBack) {
                                    autoUpdateCallBack.noticeInstallApk(version, content, new NoticeCallBack() {
                                        @Override
                                        public void installApk() {
                                            handler.sendEmptyMessage(DOWN_OVER);
                                        }
                                        @Override
                                        public void noinstallApk() {
                                        }
                                    });
                                }
                            }
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);// 取消下载时停止.

                    // The streams are closed only on the normal path. On an exception, the catch
                    // block clears the folder instead.
                    fos.close();
                    is.close();
                    AppContext.isUpdateing = false;
                    isRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes both the partial temp file and any APK in this version's folder, so
                    // the next start downloads from scratch.
                    deleteDir(savePath);
                    AppContext.isUpdateing = false;
                    isRunning = false;
                }
            }
        }
    };
    private static final int DOWN_UPDATE = 4;
    private static final int DOWN_OVER = 5;
    private boolean interceptFlag = false;
    /**
     * Created without a Looper argument, so it runs handleMessage on the looper of the thread that
     * constructs the service, not on updateThread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The flags are cleared again here because installation follows the user's choice,
                // which may come after run() has already finished.
                case DOWN_OVER:
                    AppContext.isUpdateing = false;
                    isRunning = false;
                    installApk();
                    break;
                default:
                    break;
            }
        }

    };
    private String content;
    private Thread updateThread;
    private String savePath;

    private AutoUpdateCallBack autoUpdateCallBack;

    public AutoUpdateService() {
    }

    public class IBinderImple extends Binder {
        public void setAutoUpdateCallBack(AutoUpdateCallBack callBack) {
            autoUpdateCallBack = callBack;
        }
        public AutoUpdateService getAutoUpdateService() {
            return AutoUpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IBinderImple();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Ignored while AppContext.isUpdateing is true, so a repeated call during a download does not
     * start a second thread. interceptFlag is reset so that an earlier stopDownload does not end
     * the new loop at once.
     */
    public void startDownload(String url, String ver, String content) {
        if(AppContext.isUpdateing == false) {
            apkUrl = url;
            version = ver;
            this.content = content;
            interceptFlag = false;
            updateThread = new Thread(updateRunnable);
            updateThread.start();
        }
    }

    /**
     * Does nothing unless an update is flagged and a thread was started. The loop ends only when
     * it next checks interceptFlag, which leaves the temp file behind for the next start to
     * overwrite.
     */
    public void stopDownload() {
        if(AppContext.isUpdateing == true && null != updateThread) {
            interceptFlag = true;
            updateThread.interrupt();
            AppContext.isUpdateing = false;
            isRunning = false;
        }
    }

    /**
     * A file whose signer does not match is deleted, so the next run for that version downloads
     * again. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
     * context rather than an activity.
     */
    private void installApk() {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }
        if (!hasSameSigner(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        noticeUpdateTime++;
    }

    /**
     * Returns true only when the archive parses, carries signatures, names this app's package, and
     * its signature set equals the installed one, regardless of order. For example, archive {A}
     * against installed {A, B} gives false, and so does any parse failure.
     */
    private boolean hasSameSigner(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes each direct entry of the folder but keeps the folder itself. A missing path returns
     * at once, and File.delete fails on subfolders that are not empty.
     */
    public void deleteDir(String path) {
        File file = new File(path);
        if (!file.exists()) {//判断是否待删除目录是否存在
            return;
        }

        File[] content = file.listFiles();//取出文件夹中的文件或者文件夹
        for (int i = 0; i < content.length; i++) {
            content[i].delete();
        }
    }

    // byte转换kb
    public static String bytes2kb(long bytes) {
        // Sizes are divided with two decimals, rounded up. 1572864 bytes gives 1.5MB, while 512
        // bytes gives 0.01 MB, which fails the check below and becomes 0.5KB.
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        // The test is strictly greater than 1, so exactly 1048576 bytes gives 1.0 MB, falls
        // through, and is reported as 1024.0KB.
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }
}
