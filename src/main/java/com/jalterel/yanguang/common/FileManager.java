/*
 * Holds one shared instance built from the Context first passed to init; later init calls return
 * it unchanged, and getInstance throws until init has run. getOkHttpPath returns an okhttp folder
 * inside the app cache directory.
 */
package com.jalterel.yanguang.common;

import android.content.Context;

/**
 * 用于管理文件的初始化
 */

public class FileManager {

    private Context mContext;
    private static FileManager instance;

    private FileManager(Context context){
        mContext =context;
    }

    public static FileManager getInstance(){
        if(instance == null){
            throw new NullPointerException("请先调用init()方法初始化ESFileManager。");
        }
        return instance;
    }

    public static FileManager init(Context context){
        if(instance == null){
            instance =new FileManager(context);
        }
        return instance;
    }

    /**
     * 获取okhttp的缓存路径
     */
    public String getOkHttpPath(){
        String okHttpPath = mContext.getCacheDir().getPath();
        return okHttpPath + "/okhttp/";
    }


}
