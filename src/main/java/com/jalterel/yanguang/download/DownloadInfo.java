package com.jalterel.yanguang.download;

/**
 * One download task, keyed by its url. State: 0 none, 1 waiting, 2 downloading, 3 paused,
 * 4 finished, 5 error. Progress is a fraction from 0 to 1.
 */
public class DownloadInfo {

    final String url;
    final String targetPath;
    volatile int state;
    volatile float progress;
    volatile DownloadListener listener;
    /** The run that currently owns the task; an older run stops when it is replaced. */
    volatile Object run;

    DownloadInfo(String url, String targetPath) {
        this.url = url;
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
