/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize walks
 * both trees with getFolderSize, adds the byte counts and formats the sum with getFormatSize,
 * while clearAllCache empties both through deleteDir and leaves the two directories in place.
 */
package com.jalterel.yanguang.common;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理: the internal and external cache directories (http cache, video cache, images)
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // A missing external cache dir (null) counts as 0 bytes, because getFolderSize returns 0
        // for null.
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /** deletes what the directory holds, keeping the directory */
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children are emptied first because File.delete removes only an empty directory; a
            // plain file has no listing, so the call returns at once.
            deleteDir(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) size += getFolderSize(f);
        return size;
    }

    /** 如 0KB, 12.5KB, 1.2MB, 1.05GB */
    public static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Input is bytes: 1,572,864 bytes is 1536 KB, is divided once more and prints as 1.5MB,
        // while 500 bytes give 0.49 KB and so "0KB".
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        if (value < 1) return "0KB";
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }
}
