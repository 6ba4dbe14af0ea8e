package com.jalterel.yanguang.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalterel.yanguang.common.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Media downloader: tasks keyed by url, three at a time on background threads, listener calls on
 * the main thread. A file is written as ".tmp" and renamed when complete, so a finished file found
 * on disk counts as a finished task, and a paused one resumes where it stopped.
 */
public class DownloadManager {

    private final Map<String, DownloadInfo> tasks = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String folder;

    DownloadManager(Context context) {
        folder = FileManager.init(context).getOkHttpPath() + "download/";
    }

    /**
     * The task of this url, or a finished one when its file is already on disk, or null.
     */
    public synchronized DownloadInfo getTaskByUrl(String url) {
        DownloadInfo info = tasks.get(url);
        if (info == null && url != null) {
            if (new File(path(url)).isFile()) {
                info = new DownloadInfo(url, path(url));
                info.state = 4;
                info.progress = 1;
                tasks.put(url, info);
            }
        }
        return info;
    }

    /**
     * As getTaskByUrl, but a finished task whose file is gone is dropped and null returned.
     */
    public synchronized DownloadInfo getTaskByUrlAndCheck(String url) {
        DownloadInfo info = getTaskByUrl(url);
        if (info != null && info.state == 4 && !new File(info.targetPath).isFile()) {
            tasks.remove(url);
            return null;
        }
        return info;
    }

    /**
     * Starts a download of url, or for a known url attaches the listener and restarts the task if
     * it is paused or failed.
     */
    public synchronized void addTask(String url, DownloadListener listener) {
        DownloadInfo info = getTaskByUrlAndCheck(url);
        if (info == null) {
            info = new DownloadInfo(url, path(url));
            tasks.put(url, info);
        }
        info.listener = listener;
        if (info.state == 4) {
            tell(info, 4, null, null);
        } else if (info.state != 1 && info.state != 2) {
            start(info);
        }
    }

    public synchronized void removeTask(String url) {
        DownloadInfo info = tasks.remove(url);
        if (info != null) {
            info.run = null;
            new File(info.targetPath + ".tmp").delete();
        }
    }

    /**
     * Pauses every waiting or running task (state 3); addTask resumes one.
     */
    public synchronized void stopAllTask() {
        for (DownloadInfo info : tasks.values()) {
            if (info.state == 1 || info.state == 2) {
                info.run = null;
                info.state = 3;
            }
        }
    }

    /** The target file: the url's hash and its last path segment, in the download folder. */
    private String path(String url) {
        return folder + Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
    }

    private void start(final DownloadInfo info) {
        final Object run = new Object();
        info.run = run;
        info.state = 1;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info, run);
            }
        });
    }

    private void download(DownloadInfo info, Object run) {
        if (!setState(info, run, 2)) return;
        File tmp = new File(info.targetPath + ".tmp");
        HttpURLConnection conn = null;
        try {
            tmp.getParentFile().mkdirs();
            long done = tmp.length();
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code);
            if (code == HttpURLConnection.HTTP_OK) done = 0;
            long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp, done > 0);
            try {
                byte[] buf = new byte[8192];
                int n, shown = -1;
                while (info.run == run && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        info.progress = (float) done / total;
                        if ((int) (info.progress * 100) != shown) {
                            shown = (int) (info.progress * 100);
                            tell(info, 2, null, null);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.run != run) return;
            if (!tmp.renameTo(new File(info.targetPath))) throw new IOException("rename " + tmp);
            info.progress = 1;
            if (setState(info, run, 4)) tell(info, 4, null, null);
        } catch (Exception e) {
            if (setState(info, run, 5)) tell(info, 5, "下载失败", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Sets the state only while this run still owns the task (not paused or removed meanwhile). */
    private synchronized boolean setState(DownloadInfo info, Object run, int state) {
        if (info.run != run) return false;
        info.state = state;
        return true;
    }

    /** Tells the task's current listener, on the main thread, of progress (2), finish (4) or error (5). */
    private void tell(final DownloadInfo info, final int what, final String msg, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = info.listener;
                if (l == null) return;
                if (what == 2) l.onProgress(info);
                else if (what == 4) l.onFinish(info);
                else l.onError(info, msg, e);
            }
        });
    }
}
