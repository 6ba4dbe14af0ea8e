/*
 * Hands each binding client a new MyMusicControl binder, which declares no methods of its own. No
 * method of the class changes the MediaPlayer or the status field after construction.
 */
package com.jalterel.yanguang.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class PlayerService extends Service {
    private MediaPlayer mediaPlayer = new MediaPlayer();//播放音乐的对象
    private int playStatus = 3;//播放状态 //1:播放中 2:暂停中 3:停止中

    private MyMusicControl mControl;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind replaces the previous mControl with a fresh binder.
        mControl = new MyMusicControl();
        return mControl;
    }

    public class MyMusicControl extends Binder implements Serializable {

    }

}
