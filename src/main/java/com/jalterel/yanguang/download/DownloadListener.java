package com.jalterel.yanguang.download;

/**
 * Callbacks of one download task. The manager calls them on the main thread.
 */
public interface DownloadListener {

    void onProgress(DownloadInfo downloadInfo);

    void onFinish(DownloadInfo downloadInfo);

    void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);
}
