package com.jalterel.yanguang.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running while media downloads go on, and hands out the one DownloadManager.
 */
public class DownloadService extends Service {

    private static DownloadManager downloadManager;

    /**
     * Creates the manager and starts this service on the first call.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context.getApplicationContext());
            context.startService(new Intent(context, DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
